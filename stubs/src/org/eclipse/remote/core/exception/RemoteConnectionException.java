/* Stand-in for org.eclipse.remote.core, which is not served here: a connection failure. */
package org.eclipse.remote.core.exception;

public class RemoteConnectionException extends Exception
{
    public RemoteConnectionException( String message )
    {
        super( message );
    }
}
