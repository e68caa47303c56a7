/* Stand-in for RSE (org.eclipse.rse), which is not served here: finds a host's file subsystem. */
package org.eclipse.rse.subsystems.files.core.model;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.internal.Host;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFileSubSystem;

public class RemoteFileUtility
{
    public static IRemoteFileSubSystem getFileSubSystem( IHost host )
    {
        return ((Host) host).getSubSystem();
    }
}
