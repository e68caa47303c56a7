package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Logs errors to the platform log under the id of the plug-in that reports them.
 */
public class MCULoggerPlugin
{
    /**
     * The exception's own message, which may be null, becomes the status message.
     */
    public static void logException( String pluginId, Throwable e )
    {
        logException( pluginId, e, e.getMessage() );
    }

    /**
     * pluginId names both the bundle whose log receives the entry and the status's plug-in id.
     */
    public static void logException( String pluginId, Throwable e, String message )
    {
        Platform.getLog( Platform.getBundle( pluginId ) ).log( new Status( IStatus.ERROR, pluginId, message, e ) );
    }
}
