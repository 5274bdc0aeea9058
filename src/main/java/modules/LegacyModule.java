/*
 * Declares both initialize overloads, one taking a loader and registry and one taking builder
 * options, for types implementing both module interfaces.
 */
package modules;

import android.content.Context;

import loader.Loader;
import loader.LoaderBuilder;
import loader.LoaderRegistry;

/**
 * Combines {@link Module} and {@link EnabledModule}.
 */
@Deprecated
public interface LegacyModule extends Module, EnabledModule
{
    void initialize(Context context, Loader loader, LoaderRegistry registry);
    void initialize(Context context, LoaderBuilder options);
}
