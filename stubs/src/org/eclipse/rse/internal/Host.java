/* Stand-in for RSE (org.eclipse.rse), which is not served here: a host, with its connector service and
 * its one subsystem for commands and files. */
package org.eclipse.rse.internal;

import org.eclipse.rse.core.model.IHost;

public class Host implements IHost
{
    private final String name;
    private String hostName;
    private String defaultUserId;
    private final SubSystem subSystem;

    Host( SystemRegistry registry, String name, String hostName )
    {
        this.name = name;
        this.hostName = hostName;
        // One subsystem serves both commands and files here; RSE keeps them apart.
        subSystem = new SubSystem( new ConnectorService( registry, this ) );
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getHostName()
    {
        return hostName;
    }

    @Override
    public void setHostName( String hostName )
    {
        this.hostName = hostName;
    }

    @Override
    public String getDefaultUserId()
    {
        return defaultUserId;
    }

    @Override
    public void setDefaultUserId( String userId )
    {
        defaultUserId = userId;
    }

    public SubSystem getSubSystem()
    {
        return subSystem;
    }
}
