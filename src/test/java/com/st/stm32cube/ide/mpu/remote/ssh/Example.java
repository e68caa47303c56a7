/*
 * Command-line driver that does the workbench's part: it starts an OSGi framework on a workspace
 * folder (system property workspace, default workspace), runs the startup hook, then runs the one
 * job named by the first argument. Each job calls one entry of the plug-in (a remote command, a
 * copy, a reachability check, IP extraction, a connection lookup or a CRLF conversion) and prints
 * its result. The framework is stopped before the process exits, with status 1 only when the job
 * threw.
 */
package com.st.stm32cube.ide.mpu.remote.ssh;

import com.st.stm32cube.ide.mpu.remote.ssh.files.RemoteCopyToTarget;
import com.st.stm32cube.ide.mpu.remote.ssh.shells.RemoteCommandSsh;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteConnectionHostService;
import org.osgi.framework.launch.Framework;

import stubs.Host;

/**
 * Does the host's part and calls the plug-in's jobs as a calling plug-in would; see README.md.
 */
public class Example
{
    public static void main( String[] args ) throws Exception
    {
        Framework framework = Host.start( new File( System.getProperty( "workspace", "workspace" ) ) );
        // as the workbench does for the org.eclipse.ui.startup extension
        new RemoteUtil().earlyStartup();
        // Any exception from the job is printed and turns into exit status 1; the framework stop
        // below runs in both cases.
        int status = 0;
        try
        {
            job( args );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            status = 1;
        }
        framework.stop();
        framework.waitForStop( 10000 );
        System.exit( status );
    }

    private static void job( String[] args ) throws Exception
    {
        // Arguments after the job name; with no arguments at all this line throws, which main
        // reports as status 1.
        List<String> rest = Arrays.asList( args ).subList( 1, args.length );
        switch ( args[0] )
        {
            case "run":
                RemoteCommandSsh command = new RemoteCommandSsh( args[1], args[2] );
                command.addOutputListener( System.out::println );
                System.out.println( "exit code: " + command.execute() );
                break;
            case "copy":
                boolean clean = rest.contains( "--clean" );
                boolean ask = rest.contains( "--ask" );
                List<String> copy = rest.stream().filter( arg -> !arg.startsWith( "--" ) ).toList();
                RemoteCopyToTarget transfer = new RemoteCopyToTarget( copy.get( 0 ), copy.get( 1 ),
                        copy.subList( 2, copy.size() ).toArray( new String[0] ) );
                transfer.cleanupDestination( clean );
                transfer.askUserForOverride( ask );
                transfer.execute();
                System.out.println( "copy ended: see RemoteCopyToTarget.log in " + System.getProperty( "java.io.tmpdir" ) + ", errors in the workspace's .metadata/.log" );
                break;
            case "reachable":
                RemoteUtil util = new RemoteUtil();
                for ( String address : rest )
                {
                    System.out.println( address + ": " + RemoteUtil.isReachable( address ) + ", cached: " + util.isReachableCached( address ) );
                }
                break;
            case "ips":
                System.out.println( RemoteUtil.extractIpFromOutput( Files.readString( Path.of( args[1] ) ) ) );
                break;
            case "connection":
                // With --create the lookup makes the connection when none exists; none is printed
                // when it still gives null.
                IRemoteConnection connection = RemoteUtil.getHostConnection( args[1], rest.contains( "--create" ) );
                IRemoteConnectionHostService host = connection == null ? null : connection.getService( IRemoteConnectionHostService.class );
                System.out.println( connection == null ? "none"
                        : connection.getName() + ": " + host.getUsername() + "@" + host.getHostname() + ", password login: " + host.usePassword() );
                break;
            case "dos2unix":
                RemoteUtil.dos2unix( args[1] );
                System.out.println( "converted " + args[1] );
                break;
            default:
                // An unknown job name is only reported, so the process still exits with status 0.
                System.out.println( "unknown job " + args[0] + ", see README.md" );
        }
    }
}
