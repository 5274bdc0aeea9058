package modules;

import android.content.Context;

import loader.Loader;
import loader.LoaderRegistry;

/**
 * Base class for modules with an empty default implementation.
 */
public abstract class BaseModule implements Module
{
    /**
     * Empty default, so subclasses override only the hooks they need.
     */
    public void initialize(Context context, Loader loader, LoaderRegistry registry) { }
}
