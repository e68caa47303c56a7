/* Stand-in for RSE (org.eclipse.rse), which is not served here: a shell session on the host,
 * into which the command is typed; a reader thread keeps its lines as they arrive. */
package org.eclipse.rse.internal;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.rse.subsystems.shells.core.model.RemoteOutput;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCommandShell;

public class CommandShell implements IRemoteCommandShell
{
    private final List<RemoteOutput> lines = new CopyOnWriteArrayList<>();

    CommandShell( Session session, String command ) throws JSchException, IOException
    {
        Channel channel = session.openChannel( "shell" );
        BufferedReader reader = new BufferedReader( new InputStreamReader( channel.getInputStream(), StandardCharsets.UTF_8 ) );
        OutputStream typed = channel.getOutputStream();
        channel.connect();
        typed.write( (command + "\n").getBytes( StandardCharsets.UTF_8 ) );
        typed.flush();
        Thread thread = new Thread( () -> {
            try
            {
                // readLine drops "\r", "\n" and "\r\n" alike
                for ( String line = reader.readLine(); line != null; line = reader.readLine() )
                {
                    lines.add( new RemoteOutput( line ) );
                }
            }
            catch ( IOException e )
            {
                // the session was closed
            }
        }, "Shell on " + session.getHost() );
        thread.setDaemon( true );
        thread.start();
    }

    @Override
    public int getSize()
    {
        return lines.size();
    }

    @Override
    public Object getOutputAt( int index )
    {
        return lines.get( index );
    }
}
