/* Stand-in for org.eclipse.remote.core, which is not served here: a connection being edited. */
package org.eclipse.remote.core;

import org.eclipse.remote.core.exception.RemoteConnectionException;

public interface IRemoteConnectionWorkingCopy extends IRemoteConnection
{
    IRemoteConnection save() throws RemoteConnectionException;
}
