/* Stand-in for RSE (org.eclipse.rse), which is not served here: the SSH connection of a host,
 * made with JSch to its host name on the port of the setting ssh.port (22 when unset), as its
 * default user with the saved password; its "SSH Settings" hold the connect timeout. */
package org.eclipse.rse.internal;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IProperty;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class ConnectorService implements IConnectorService, IPropertySet
{
    private final SystemRegistry registry;
    private final IHost host;
    String userId;
    String password;
    boolean persist;
    private final Property timeout = new Property( "10" );
    private Session session;
    private ChannelSftp sftp;

    ConnectorService( SystemRegistry registry, IHost host )
    {
        this.registry = registry;
        this.host = host;
    }

    /**
     * In this stub the propagate argument is ignored; in RSE it also hands the password on to
     * related connector services.
     */
    @Override
    public void setPassword( String userId, String password, boolean persist, boolean propagate )
    {
        this.userId = userId;
        this.password = password;
        this.persist = persist;
        registry.save();
    }

    @Override
    public IPropertySet getPropertySet( String name )
    {
        return "SSH Settings".equals( name ) ? this : null;
    }

    @Override
    public IProperty getProperty( String key )
    {
        return "timeout(sec)".equals( key ) ? timeout : null;
    }

    synchronized boolean isConnected()
    {
        return session != null && session.isConnected();
    }

    synchronized void connect() throws SystemMessageException
    {
        if ( isConnected() )
        {
            return;
        }
        String user = host.getDefaultUserId();
        try
        {
            if ( password == null || !userId.equals( user ) )
            {
                throw new JSchException( "no password saved for " + user );
            }
            Session s = new JSch().getSession( user, host.getHostName(), Integer.getInteger( "ssh.port", 22 ) );
            s.setPassword( password );
            s.setConfig( "StrictHostKeyChecking", "no" );
            s.connect( Integer.parseInt( timeout.getValue() ) * 1000 );
            session = s;
        }
        catch ( JSchException e )
        {
            throw new SystemMessageException( "Cannot connect to " + host.getHostName() + ": " + e.getMessage(), e );
        }
    }

    synchronized Session session()
    {
        return session;
    }

    synchronized ChannelSftp sftp() throws JSchException
    {
        if ( sftp == null )
        {
            sftp = (ChannelSftp) session.openChannel( "sftp" );
            sftp.connect();
        }
        return sftp;
    }

    synchronized void disconnect()
    {
        if ( session != null )
        {
            session.disconnect();
        }
        session = null;
        sftp = null;
    }

    private static class Property implements IProperty
    {
        private String value;

        Property( String value )
        {
            this.value = value;
        }

        @Override
        public String getValue()
        {
            return value;
        }

        @Override
        public void setValue( String value )
        {
            this.value = value;
        }
    }
}
