/* Stand-in for RSE (org.eclipse.rse), which is not served here: the hosts, kept with their saved
 * logins in the workspace's metadata as RSE keeps its profiles. The one system type is SSH. */
package org.eclipse.rse.internal;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;

public class SystemRegistry implements ISystemRegistry, IRSECoreRegistry
{
    private static final String SSH = "org.eclipse.rse.systemtype.ssh";

    private final File file = ResourcesPlugin.getWorkspace().getRoot().getLocation()
            .append( ".metadata/.plugins/org.eclipse.rse.core/hosts.properties" ).toFile();

    private final List<Host> hosts = new ArrayList<>();

    public SystemRegistry()
    {
        Properties saved = new Properties();
        if ( file.exists() )
        {
            try ( Reader reader = new FileReader( file ) )
            {
                saved.load( reader );
            }
            catch ( IOException e )
            {
                throw new UncheckedIOException( e );
            }
        }
        for ( String key : saved.stringPropertyNames() )
        {
            if ( key.endsWith( ".hostName" ) )
            {
                String name = key.substring( 0, key.length() - ".hostName".length() );
                Host host = new Host( this, name, saved.getProperty( key ) );
                host.setDefaultUserId( saved.getProperty( name + ".userId" ) );
                ConnectorService connector = host.getSubSystem().getConnectorService();
                connector.userId = saved.getProperty( name + ".passwordUserId" );
                connector.password = saved.getProperty( name + ".password" );
                connector.persist = connector.password != null;
                hosts.add( host );
            }
        }
    }

    /**
     * In this stub every id other than the SSH one gives null, while RSE also knows its other
     * system types, such as the local one.
     */
    @Override
    public IRSESystemType getSystemTypeById( String id )
    {
        return SSH.equals( id ) ? () -> SSH : null;
    }

    @Override
    public synchronized IHost[] getHosts()
    {
        return hosts.toArray( new IHost[0] );
    }

    /**
     * In this stub the system type and the description are dropped, while an RSE host keeps both.
     */
    @Override
    public synchronized IHost createHost( IRSESystemType systemType, String name, String hostName, String description )
    {
        Host host = new Host( this, name, hostName );
        hosts.add( host );
        save();
        return host;
    }

    /** Writes the hosts, with the logins saved to persist. */
    synchronized void save()
    {
        Properties saved = new Properties();
        for ( Host host : hosts )
        {
            saved.setProperty( host.getName() + ".hostName", host.getHostName() );
            if ( host.getDefaultUserId() != null )
            {
                saved.setProperty( host.getName() + ".userId", host.getDefaultUserId() );
            }
            ConnectorService connector = host.getSubSystem().getConnectorService();
            if ( connector.persist )
            {
                saved.setProperty( host.getName() + ".passwordUserId", connector.userId );
                saved.setProperty( host.getName() + ".password", connector.password );
            }
        }
        file.getParentFile().mkdirs();
        try ( Writer writer = new FileWriter( file ) )
        {
            saved.store( writer, "RSE hosts" );
        }
        catch ( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }
}
