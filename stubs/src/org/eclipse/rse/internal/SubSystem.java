/* Stand-in for RSE (org.eclipse.rse), which is not served here: the command and file subsystem of
 * a host, over its connector service's JSch session: shell sessions and SFTP. */
package org.eclipse.rse.internal;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rse.core.model.IRSECallback;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFileSubSystem;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCmdSubSystem;

public class SubSystem implements IRemoteCmdSubSystem, IRemoteFileSubSystem
{
    private final ConnectorService connector;

    SubSystem( ConnectorService connector )
    {
        this.connector = connector;
    }

    @Override
    public ConnectorService getConnectorService()
    {
        return connector;
    }

    @Override
    public boolean isConnected()
    {
        return connector.isConnected();
    }

    @Override
    public void checkIsConnected( IProgressMonitor monitor ) throws SystemMessageException
    {
        connector.connect();
    }

    @Override
    public void initializeSubSystem( IProgressMonitor monitor )
    {
        // nothing to set up: each command gets a shell session of its own
    }

    @Override
    public Object[] runCommand( String command, Object context, boolean interpret, IProgressMonitor monitor ) throws Exception
    {
        return new Object[] { new CommandShell( connector.session(), command ) };
    }

    @Override
    public void disconnect()
    {
        connector.disconnect();
    }

    /**
     * In this stub forcePrompt is ignored and no password dialog ever appears, so a host without a
     * saved password for its default user fails to connect, where RSE prompts the user for the
     * password.
     */
    @Override
    public void connect( IProgressMonitor monitor, boolean forcePrompt ) throws SystemMessageException
    {
        connector.connect();
    }

    @Override
    public void connect( boolean forcePrompt, IRSECallback callback )
    {
        Job.create( "Connecting", monitor -> {
            try
            {
                connector.connect();
                callback.done( Status.OK_STATUS, null );
            }
            catch ( SystemMessageException e )
            {
                callback.done( Status.error( e.getMessage(), e ), null );
            }
        } ).schedule();
    }

    @Override
    public IRemoteFile getRemoteFileObject( String path, IProgressMonitor monitor ) throws SystemMessageException
    {
        return sftp( path, sftp -> {
            String absolutePath = path.startsWith( "/" ) ? path : sftp.getHome() + "/" + path;
            return new RemoteFile( this, absolutePath, stat( sftp, absolutePath ) );
        } );
    }

    @Override
    public void createFolders( IRemoteFile folder, IProgressMonitor monitor ) throws SystemMessageException
    {
        sftp( folder.getAbsolutePath(), sftp -> {
            String path = "";
            for ( String name : folder.getAbsolutePath().substring( 1 ).split( "/" ) )
            {
                path += "/" + name;
                if ( stat( sftp, path ) == null )
                {
                    sftp.mkdir( path );
                }
            }
            return null;
        } );
    }

    @Override
    public void delete( IRemoteFile file, IProgressMonitor monitor ) throws SystemMessageException
    {
        sftp( file.getAbsolutePath(), sftp -> delete( sftp, file.getAbsolutePath() ) );
    }

    private Void delete( ChannelSftp sftp, String path ) throws SftpException
    {
        if ( sftp.lstat( path ).isDir() )
        {
            for ( ChannelSftp.LsEntry entry : sftp.ls( path ) )
            {
                if ( !entry.getFilename().equals( "." ) && !entry.getFilename().equals( ".." ) )
                {
                    delete( sftp, path + "/" + entry.getFilename() );
                }
            }
            sftp.rmdir( path );
        }
        else
        {
            sftp.rm( path );
        }
        return null;
    }

    /** Copies a local file's bytes to the remote path. */
    public void upload( File file, String remotePath ) throws SystemMessageException
    {
        sftp( remotePath, sftp -> {
            sftp.put( file.getPath(), remotePath );
            return null;
        } );
    }

    private interface SftpWork<T>
    {
        T run( ChannelSftp sftp ) throws SftpException;
    }

    /** Does the work on the connection's SFTP channel; a failure names the path. */
    private <T> T sftp( String path, SftpWork<T> work ) throws SystemMessageException
    {
        try
        {
            return work.run( connector.sftp() );
        }
        catch ( JSchException | SftpException e )
        {
            throw new SystemMessageException( path + ": " + e.getMessage(), e );
        }
    }

    private static SftpATTRS stat( ChannelSftp sftp, String path ) throws SftpException
    {
        try
        {
            return sftp.stat( path );
        }
        catch ( SftpException e )
        {
            if ( e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE )
            {
                return null;
            }
            throw e;
        }
    }
}
