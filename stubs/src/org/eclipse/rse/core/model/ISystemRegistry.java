/* Stand-in for RSE (org.eclipse.rse), which is not served here: the hosts. */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.IRSESystemType;

public interface ISystemRegistry
{
    IHost[] getHosts();

    IHost createHost( IRSESystemType systemType, String name, String hostName, String description ) throws Exception;
}
