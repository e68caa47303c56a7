/* Stand-in for org.eclipse.remote.core, which is not served here: a connection's host and login. */
package org.eclipse.remote.core;

public interface IRemoteConnectionHostService
{
    String getHostname();

    void setHostname( String hostname );

    boolean usePassword();

    void setUsePassword( boolean usePassword );

    String getUsername();

    void setUsername( String username );

    String getPassword();

    void setPassword( String password );
}
