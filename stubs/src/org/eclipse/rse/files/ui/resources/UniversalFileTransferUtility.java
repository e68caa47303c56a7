/* Stand-in for RSE (org.eclipse.rse), which is not served here: copies workspace
 * resources to the host, and gives the workspace file that stands for a file outside the workspace. */
package org.eclipse.rse.files.ui.resources;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rse.internal.RemoteFile;
import org.eclipse.rse.internal.SubSystem;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.swt.widgets.Display;

public class UniversalFileTransferUtility
{
    /**
     * @return the file of the temp-files project (created and opened when missing) under folders
     *         for the file's path, that the caller creates and links; null when the file does not
     *         exist
     */
    public static IFile getTempFileFor( File file ) throws CoreException
    {
        if ( !file.exists() )
        {
            return null;
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "RemoteSystemsTempFiles" );
        if ( !project.exists() )
        {
            project.create( null );
        }
        project.open( null );
        return project.getFile( new Path( file.getAbsolutePath() ).setDevice( null ).makeRelative() );
    }

    /**
     * Copies a file to destDir/name, a folder with its contents. With askOverride, the user is
     * asked before a remote file is replaced.
     */
    public static void uploadResourceFromWorkspace( IResource resource, IRemoteFile destDir, IProgressMonitor monitor, boolean askOverride )
            throws CoreException, SystemMessageException
    {
        SubSystem subSystem = ((RemoteFile) destDir).getSubSystem();
        IRemoteFile target = subSystem.getRemoteFileObject( destDir.getAbsolutePath() + "/" + resource.getName(), monitor );
        if ( resource instanceof IContainer )
        {
            subSystem.createFolders( target, monitor );
            for ( IResource member : ((IContainer) resource).members() )
            {
                uploadResourceFromWorkspace( member, target, monitor, askOverride );
            }
        }
        else if ( !askOverride || !target.exists() || askUser( target ) )
        {
            subSystem.upload( resource.getLocation().toFile(), target.getAbsolutePath() );
        }
    }

    private static boolean askUser( IRemoteFile file )
    {
        boolean[] yes = new boolean[1];
        Display.getDefault().syncExec( () -> yes[0] = MessageDialog.openQuestion( null, "Confirm Replace",
                file.getAbsolutePath() + " exists on the target. Replace it?" ) );
        return yes[0];
    }
}
