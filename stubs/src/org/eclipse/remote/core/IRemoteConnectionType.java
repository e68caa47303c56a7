/* Stand-in for org.eclipse.remote.core, which is not served here: a connection type. */
package org.eclipse.remote.core;

import org.eclipse.remote.core.exception.RemoteConnectionException;

public interface IRemoteConnectionType
{
    IRemoteConnection getConnection( String name );

    IRemoteConnectionWorkingCopy newConnection( String name ) throws RemoteConnectionException;
}
