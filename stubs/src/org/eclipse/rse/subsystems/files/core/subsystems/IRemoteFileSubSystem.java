/* Stand-in for RSE (org.eclipse.rse), which is not served here: the file subsystem of a host. */
package org.eclipse.rse.subsystems.files.core.subsystems;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.rse.core.model.IRSECallback;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public interface IRemoteFileSubSystem
{
    IConnectorService getConnectorService();

    boolean isConnected();

    void connect( IProgressMonitor monitor, boolean forcePrompt ) throws Exception;

    /** Connects in the background, then calls back with an error status on failure. */
    void connect( boolean forcePrompt, IRSECallback callback );

    /** @param path absolute, or relative to the login's home folder */
    IRemoteFile getRemoteFileObject( String path, IProgressMonitor monitor ) throws SystemMessageException;

    /** Creates the folder with its missing parents. */
    void createFolders( IRemoteFile folder, IProgressMonitor monitor ) throws SystemMessageException;

    /** Deletes the file, or the folder with its contents. */
    void delete( IRemoteFile file, IProgressMonitor monitor ) throws SystemMessageException;

    void disconnect() throws Exception;
}
