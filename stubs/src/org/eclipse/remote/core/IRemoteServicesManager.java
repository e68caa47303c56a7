/* Stand-in for org.eclipse.remote.core, which is not served here: the services manager. */
package org.eclipse.remote.core;

public interface IRemoteServicesManager
{
    IRemoteConnectionType getConnectionType( String id );
}
