package modules;

import android.content.Context;

import loader.Loader;
import loader.LoaderRegistry;

/**
 * A module that its caller initializes with a Loader and a LoaderRegistry.
 */
public interface Module
{
    void initialize(Context context, Loader loader, LoaderRegistry registry);
}
