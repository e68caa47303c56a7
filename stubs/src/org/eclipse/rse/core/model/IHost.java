/* Stand-in for RSE (org.eclipse.rse), which is not served here: a host. */
package org.eclipse.rse.core.model;

public interface IHost
{
    String getName();

    String getHostName();

    void setHostName( String hostName );

    String getDefaultUserId();

    void setDefaultUserId( String userId );
}
