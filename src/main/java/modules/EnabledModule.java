package modules;

import android.content.Context;

import loader.LoaderBuilder;

/**
 * A module that its caller initializes with a LoaderBuilder.
 */
public interface EnabledModule
{
    void initialize(Context context, LoaderBuilder options);
}
