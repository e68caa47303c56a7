/*
 * Stand-in for a board: an SSH server on 127.0.0.1 (Apache MINA sshd), port from the setting
 * ssh.port (22 when unset), that takes the board's default login root/root, serves SFTP and answers
 * a shell session as a board's terminal does: a prompt, the echo of the typed line, the line run by
 * /bin/sh on this machine with its stdout and stderr, then the prompt again.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class Board
{
    public static final String PROMPT = "root@board:~# ";

    public static SshServer start( int port ) throws IOException
    {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost( "127.0.0.1" );
        server.setPort( port );
        server.setKeyPairProvider( new SimpleGeneratorHostKeyProvider() );
        server.setPasswordAuthenticator( ( user, password, session ) -> user.equals( "root" ) && password.equals( "root" ) );
        server.setSubsystemFactories( List.of( new SftpSubsystemFactory() ) );
        server.setShellFactory( channel -> new Terminal() );
        server.start();
        return server;
    }

    public static void main( String[] args ) throws Exception
    {
        SshServer server = start( Integer.getInteger( "ssh.port", 22 ) );
        System.out.println( "Board on 127.0.0.1:" + server.getPort() );
        Thread.currentThread().join();
    }

    private static class Terminal implements Command, Runnable
    {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;

        @Override
        public void run()
        {
            try
            {
                BufferedReader typed = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
                write( PROMPT );
                for ( String line = typed.readLine(); line != null; line = typed.readLine() )
                {
                    write( line + "\r\n" );
                    // Each line runs in a fresh /bin/sh. So cd, variables and exit do not carry
                    // over to the next line or end the session, as they would on a board's shell.
                    Process process = new ProcessBuilder( "/bin/sh", "-c", line ).redirectErrorStream( true ).start();
                    process.getOutputStream().close();
                    BufferedReader output = new BufferedReader( new InputStreamReader( process.getInputStream(), StandardCharsets.UTF_8 ) );
                    for ( String outputLine = output.readLine(); outputLine != null; outputLine = output.readLine() )
                    {
                        write( outputLine + "\r\n" );
                    }
                    process.waitFor();
                    write( PROMPT );
                }
                exit.onExit( 0 );
            }
            catch ( IOException | InterruptedException e )
            {
                exit.onExit( 1, e.toString() );
            }
        }

        private void write( String text ) throws IOException
        {
            out.write( text.getBytes( StandardCharsets.UTF_8 ) );
            out.flush();
        }

        @Override
        public void start( ChannelSession channel, Environment env )
        {
            new Thread( this, "Board terminal" ).start();
        }

        @Override
        public void destroy( ChannelSession channel )
        {
        }

        @Override
        public void setInputStream( InputStream in )
        {
            this.in = in;
        }

        @Override
        public void setOutputStream( OutputStream out )
        {
            this.out = out;
        }

        @Override
        public void setErrorStream( OutputStream err )
        {
        }

        @Override
        public void setExitCallback( ExitCallback exit )
        {
            this.exit = exit;
        }
    }
}
