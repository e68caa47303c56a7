/*
 * Stand-in for org.eclipse.remote.core, which is not served here: a connection, its working copy
 * and its host service in one.
 */
package org.eclipse.remote.internal.core;

import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteConnectionHostService;
import org.eclipse.remote.core.IRemoteConnectionWorkingCopy;

public class RemoteConnection implements IRemoteConnectionWorkingCopy, IRemoteConnectionHostService
{
    private final RemoteServicesManager type;
    private final String name;
    private String hostname;
    private boolean usePassword;
    private String username;
    private String password;

    RemoteConnection( RemoteServicesManager type, String name )
    {
        this.type = type;
        this.name = name;
    }

    RemoteConnection( RemoteConnection other )
    {
        this( other.type, other.name );
        hostname = other.hostname;
        usePassword = other.usePassword;
        username = other.username;
        password = other.password;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public <T> T getService( Class<T> service )
    {
        return service.isInstance( this ) ? service.cast( this ) : null;
    }

    @Override
    public IRemoteConnectionWorkingCopy getWorkingCopy()
    {
        return new RemoteConnection( this );
    }

    /**
     * Each save stores a fresh copy in the manager's in-memory map, so connections obtained
     * earlier keep their old values and nothing outlasts the manager, unlike org.eclipse.remote,
     * which updates the original and persists it.
     */
    @Override
    public IRemoteConnection save()
    {
        return type.save( this );
    }

    @Override
    public String getHostname()
    {
        return hostname;
    }

    @Override
    public void setHostname( String hostname )
    {
        this.hostname = hostname;
    }

    @Override
    public boolean usePassword()
    {
        return usePassword;
    }

    @Override
    public void setUsePassword( boolean usePassword )
    {
        this.usePassword = usePassword;
    }

    @Override
    public String getUsername()
    {
        return username;
    }

    @Override
    public void setUsername( String username )
    {
        this.username = username;
    }

    @Override
    public String getPassword()
    {
        return password;
    }

    @Override
    public void setPassword( String password )
    {
        this.password = password;
    }
}
