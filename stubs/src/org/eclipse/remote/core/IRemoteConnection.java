/* Stand-in for org.eclipse.remote.core, which is not served here: a saved connection. */
package org.eclipse.remote.core;

public interface IRemoteConnection
{
    String getName();

    <T> T getService( Class<T> service );

    IRemoteConnectionWorkingCopy getWorkingCopy();
}
