/*
 * Stand-in for org.eclipse.remote.core, which is not served here: the bundle's activator registers
 * the services manager as an OSGi service; its one connection type, "org.eclipse.remote.JSch",
 * keeps named connections in memory.
 */
package org.eclipse.remote.internal.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteConnectionType;
import org.eclipse.remote.core.IRemoteConnectionWorkingCopy;
import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.remote.core.exception.RemoteConnectionException;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class RemoteServicesManager implements BundleActivator, IRemoteServicesManager, IRemoteConnectionType
{
    /**
     * Connections live only in this map and are lost with the manager, unlike org.eclipse.remote,
     * which keeps them in preferences.
     */
    private final Map<String, RemoteConnection> connections = new ConcurrentHashMap<>();

    @Override
    public void start( BundleContext context )
    {
        context.registerService( IRemoteServicesManager.class, this, null );
    }

    @Override
    public void stop( BundleContext context )
    {
    }

    @Override
    public IRemoteConnectionType getConnectionType( String id )
    {
        return "org.eclipse.remote.JSch".equals( id ) ? this : null;
    }

    @Override
    public IRemoteConnection getConnection( String name )
    {
        return connections.get( name );
    }

    @Override
    public IRemoteConnectionWorkingCopy newConnection( String name ) throws RemoteConnectionException
    {
        if ( connections.containsKey( name ) )
        {
            throw new RemoteConnectionException( "A connection named " + name + " exists" );
        }
        return new RemoteConnection( this, name );
    }

    IRemoteConnection save( RemoteConnection workingCopy )
    {
        RemoteConnection saved = new RemoteConnection( workingCopy );
        connections.put( saved.getName(), saved );
        return saved;
    }
}
