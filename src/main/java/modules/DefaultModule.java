package modules;

import android.content.Context;

import loader.LoaderBuilder;

/**
 * This class can be extended to create custom modules that will be enabled by default.
 */
public abstract class DefaultModule extends BaseModule implements EnabledModule
{
    /**
     * Always enabled. The builder form of initialize does nothing unless a subclass overrides it.
     */
    public boolean isEnabled() { return true; }
    public void initialize(Context context, LoaderBuilder options) { }
}
