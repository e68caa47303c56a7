/*
 * Stand-in for the IDE that hosts the plug-in: starts the OSGi framework (Atomos, on the flat
 * class path) with every bundle on the class path and the workspace given, and runs the SWT
 * display loop on a UI thread of its own. Tracing is on when the system property osgi.debug names
 * an options file, as with Eclipse's -debug.
 */
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.felix.atomos.Atomos;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class Host
{
    private static Display display;

    public static Framework start( File workspace ) throws Exception
    {
        Map<String, String> properties = new HashMap<>( Map.of( "osgi.instance.area", workspace.toURI().toString(),
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory( "osgi" ).toString(),
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT ) );
        if ( System.getProperty( "osgi.debug" ) != null )
        {
            properties.put( "osgi.debug", System.getProperty( "osgi.debug" ) );
        }
        Framework framework = Atomos.newAtomos().newFramework( properties );
        framework.start();
        // Every bundle that is not a fragment is started at once here. Eclipse starts lazily
        // activated bundles only when they are first used.
        for ( Bundle bundle : framework.getBundleContext().getBundles() )
        {
            if ( bundle.getHeaders().get( Constants.FRAGMENT_HOST ) == null )
            {
                try
                {
                    bundle.start();
                }
                catch ( BundleException e )
                {
                    // jface and ui.workbench do not resolve here; their classes load all the same
                }
            }
        }
        startDisplay();
        return framework;
    }

    private static synchronized void startDisplay() throws InterruptedException
    {
        if ( display != null )
        {
            return;
        }
        CountDownLatch started = new CountDownLatch( 1 );
        Thread ui = new Thread( () -> {
            display = Display.getDefault();
            started.countDown();
            while ( !display.isDisposed() )
            {
                if ( !display.readAndDispatch() )
                {
                    display.sleep();
                }
            }
        }, "UI" );
        ui.setDaemon( true );
        ui.start();
        started.await();
    }
}
