/* Stand-in for RSE (org.eclipse.rse), which is not served here: finds a host's command subsystem. */
package org.eclipse.rse.shells.ui;

import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.internal.Host;
import org.eclipse.rse.subsystems.shells.core.subsystems.IRemoteCmdSubSystem;

public class RemoteCommandHelpers
{
    public static IRemoteCmdSubSystem getCmdSubSystem( IHost host )
    {
        return ((Host) host).getSubSystem();
    }
}
