package com.st.stm32cube.ide.mpu.remote.ssh.shells;

import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.shells.ui.RemoteCommandHelpers;
import org.eclipse.rse.subsystems.shells.core.model.RemoteOutput;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCmdSubSystem;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCommandShell;

/**
 * Utility class to execute a single command on a remote machine over an SSH
 * connection.<br>
 *
 * If the connection was not already open, this class takes care of closing it
 * when done. In order to execute multiple commands use {RemoteCommandHelpers}
 * and related classes/interfaces instead.
 *
 * lines are retrieved when are available (not necessarily when the process ends
 * its execution)
 *
 */
@SuppressWarnings("restriction")
public class RemoteCommandSsh extends RemoteLogger
{

    /** this marker prefixes the command exit code [__EXIT_CODE= <EXIT_CODE>] */
    private static final String      EXIT_MARKER        = "__EXIT_CODE=";

    /** target machine IpAddress */
    public final String              inetAddr;

    /** string command to be executed */
    public final String              command;

    /** output of remote command */
    private final ArrayList<String>  output             = new ArrayList<>();

    /** clients to be notified for newOutput event */
    private final ArrayList<RemoteOuputListener> listeners = new ArrayList<>();

    /** command exit code, only valid after calling execute method */
    private int                      exitCode           = Integer.MIN_VALUE;

    /** unknown command prompt; It will be set during execute method */
    private String                   PROMPT;

    /** internal property */
    private IRemoteCmdSubSystem      cmdSubSys;

    /**
     * this flag tells if the SSH connection was already open before
     * {@link #execute()}
     */
    private boolean                  alreadyConnected   = false;

    /**
     *
     * Instantiates a new SSH command to be executed.
     *
     * @param inetAddr IP address for target machine
     * @param command  command string
     */

    public RemoteCommandSsh( String inetAddr, String command )
    {
        // Both values are put into the remote shell command line and used for prompt detection, so
        // null is rejected early.
        Assert.isNotNull( inetAddr, "inetAddr is null" );
        Assert.isNotNull( command, "command is null" );
        this.inetAddr = inetAddr;
        this.command = command;
    }

    /**
     * Adds a new {@link RemoteOuputListener} listener.
     *
     * @param l
     *            Listener to be added
     */
    public void addOutputListener( RemoteOuputListener l )
    {
        listeners.add( l );
    }

    /**
     * Removes a {@link RemoteOuputListener} listener.
     *
     * @param l
     *            Listener be removed.
     * @return <code>true</code> if the l was removed, <code>false</code>
     *         otherwise
     */
    public boolean removeOutputListener( RemoteOuputListener l )
    {
        return listeners.remove( l );
    }

    /**
     * Get command output strings. The output list is filled after execute method has been
     * invoked.
     *
     * In case of exceptions, the output list may contain only a subset of command output.
     *
     * @return list of all STD_OUT and STD_ERR strings emitted by remote process. list will
     *         be empy before execute has been invoked.
     *
     * @see #execute()
     */
    public String[] getOutput()
    {
        return output.toArray( new String[output.size()] );
    }

    /**
     * Execute the specified command, connecting to the target if needed.
     *
     * @return command exit code.
     * @throws Exception
     */
    public int execute() throws Exception
    {
        return execute( new NullProgressMonitor() );
    }

    /**
     * Execute the specified command, connecting to the target if needed,
     * allowing to pass a specific {@linkplain IProgressMonitor progress
     * monitor} to be notified for user cancellation.
     *
     * @return command exit code.
     * @throws Exception
     */
    public int execute( IProgressMonitor pm ) throws Exception
    {
        try
        {
            // Creates the host if it is not known, so execute works for any address.
            IHost host = RemoteUtil.getHost( inetAddr, true );
            cmdSubSys = RemoteCommandHelpers.getCmdSubSystem( host );
            // Captured before connecting, so disconnect closes only a connection this command
            // opened.
            alreadyConnected = cmdSubSys.isConnected();
            cmdSubSys.checkIsConnected( pm );
            cmdSubSys.initializeSubSystem( pm );
            // The exit-code echo is appended after ';' so it runs even when the command fails,
            // e.g. "ls /x; echo __EXIT_CODE=$?" ends with "__EXIT_CODE=2".
            Object[] objs = cmdSubSys.runCommand( String.format( "%s; echo %s$?", command, EXIT_MARKER ), null, false, pm );
            addToLog( "NEW SESSION on " + inetAddr + " with command: " + command );
            IRemoteCommandShell cmdShell = (IRemoteCommandShell)objs[0];
            // Waits with no timeout until the shell prints; a cancel through pm returns
            // Integer.MIN_VALUE, as a cancel in the output loop below does.
            while ( cmdShell.getSize() <= 0 )
            {
                if ( pm.isCanceled() )
                {
                    return exitCode;
                }
            	Thread.sleep( 500 );
            }
            // retrieve PROMPT marker (the line preceding the actual output
            // string)
            String out = ((RemoteOutput) cmdShell.getOutputAt( 0 )).getText();
            // only the portion of the first line before the command string
            // is taken as PROMPT.
            int idx = out.indexOf( command.substring( 0, Math.min( command.length(), 40 ) ) );
            // The prompt is the text before the first 40 characters of the command in the echoed
            // first line; at index 0 or not found, PROMPT stays null and only the exit marker ends
            // the loop.
            if ( idx > 0 )
            {
                PROMPT = out.substring( 0, idx );
            }
            else if ( out.startsWith( EXIT_MARKER ) )
            {
                // the command output exit code as prompt
            	exitCode = Integer.parseInt( out.substring( EXIT_MARKER.length() ) );
            	// The whole command already finished inside the first line, so the result is
            	// returned without reading further output.
            	disconnect();
            	return exitCode;
            }
            // the exit marker is retrieved at RemoteCommand termination (inserted
            // at the end of command string following ';' separator)
            // we need to retrieve it (it's part of the command output), but we
            // don't add it to final output.
            int processedOutput = 1;
            boolean endReached = false;
            // A cancel leaves exitCode at Integer.MIN_VALUE, the value returned when no exit
            // marker was seen.
            while ( !endReached && !pm.isCanceled() )
            {
                int size = cmdShell.getSize();
                if ( size > processedOutput )
                {
                    for ( int i = processedOutput; i < size; i++ )
                    {
                        out = ((RemoteOutput) cmdShell.getOutputAt( i )).getText();
                        if ( out.startsWith( EXIT_MARKER ) )
                        {
                            // this marks command termination and carries the
                            // command exit code
                        	exitCode = Integer.parseInt( out.substring( EXIT_MARKER.length() ) );
                        	endReached = true;
                            break;
                        }
                        else if ( out.equals( PROMPT ) )
                        {
                            // we have reached the end of command session
                        	endReached = true;
                            break;
                        }
                        output.add( out );
                        fireNewOutput( out );
                    }
                    // Lines after a break are skipped, which is fine because the loop then ends.
                    processedOutput = size;
                }
                else
                {
                	Thread.sleep( 80 );
                }
            }
        }
        catch ( Exception e )
        {
            // The exception is re-thrown after disconnecting; finally disconnects again, which is
            // harmless because endLog does nothing once the log is closed.
            disconnect();
            throw e;
        }
        finally
        {
            disconnect();
        }
        return exitCode;
    }

    /**
     * Each line is logged first, then passed to listeners on the reading thread, in the order
     * listeners were added.
     */
    private void fireNewOutput( String line )
    {
        addToLog( line );
        listeners.forEach( ( l )->{ l.newOutput( line ); } );
    }

    /**
     * Disconnects the subsystem if the connection was opened by this command,
     * then closes the log.
     */
    private void disconnect() throws Exception
    {
        if ( !alreadyConnected && cmdSubSys != null )
        {
            cmdSubSys.disconnect();
        }
        endLog();
    }
}
