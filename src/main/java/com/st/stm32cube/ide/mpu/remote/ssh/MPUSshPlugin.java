/*
 * Eclipse plug-in activator that keeps the started instance in a static field so other code can
 * reach it through getDefault.
 */
package com.st.stm32cube.ide.mpu.remote.ssh;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class MPUSshPlugin extends Plugin
{
    private static MPUSshPlugin plugin;

    @Override
    public void start( BundleContext context ) throws Exception
    {
        super.start( context );
        plugin = this;
    }

    @Override
    public void stop( BundleContext context ) throws Exception
    {
        // Cleared before the base stop runs, so getDefault gives null once stopping begins, just
        // as it does before start.
        plugin = null;
        super.stop( context );
    }

    /**
     * @return the shared instance
     */
    public static MPUSshPlugin getDefault()
    {
        return plugin;
    }
}
