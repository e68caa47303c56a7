/* Stand-in for RSE (org.eclipse.rse), which is not served here: the command subsystem of a host. */
package org.eclipse.rse.subsystems.shells.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IRemoteCmdSubSystem
{
    boolean isConnected();

    void checkIsConnected( IProgressMonitor monitor ) throws SystemMessageException;

    void initializeSubSystem( IProgressMonitor monitor ) throws SystemMessageException;

    /** Types the command into a new shell session; returns that {@link IRemoteCommandShell}. */
    Object[] runCommand( String command, Object context, boolean interpret, IProgressMonitor monitor ) throws Exception;

    void disconnect() throws Exception;
}
