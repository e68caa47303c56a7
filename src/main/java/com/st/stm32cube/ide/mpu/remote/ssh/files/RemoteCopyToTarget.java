/*
 * Uploads a list of local paths to one directory on a remote host through the RSE file subsystem,
 * and logs each step to the log file it inherits. The constructor resolves every path to a
 * workspace resource. A path that is not in the workspace gets a temporary linked file inside
 * virtual folders, and the constructor records what it creates. execute finds or creates the host,
 * connects if needed and then calls executeImpl, which runs the upload in a progress dialog. Each
 * shown route ends in cleanup, which deletes the temporary resources and ends the log. The two
 * setters only take effect if called before execute.
 */
package com.st.stm32cube.ide.mpu.remote.ssh.files;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.ThreadHelper;
import com.st.stm32cube.ide.mpu.remote.ssh.shells.RemoteLogger;
import com.st.stm32cube.ide.mpu.remote.ssh.utils.RemoteUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.IProperty;
import org.eclipse.rse.core.model.IPropertySet;
import org.eclipse.rse.core.model.IRSECallback;
import org.eclipse.rse.files.ui.resources.UniversalFileTransferUtility;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.eclipse.rse.subsystems.files.core.model.RemoteFileUtility;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;
import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFileSubSystem;

/**
 * Utility class for copying local files to a remote machine over an SSH
 * connection. The connection is opened if needed.
 *
 */
@SuppressWarnings("restriction")
public class RemoteCopyToTarget extends RemoteLogger
{
    /**
     * One resolved resource per constructor argument, in the same order; a path that cannot be
     * resolved throws before any entry is stored.
     */
    private IResource[]    srcFiles;

    /**
     * Resources created only for this transfer: virtual folders, parents before children, followed
     * by the linked file. cleanup deletes them in this order.
     */
    @SuppressWarnings("PMD.LooseCoupling")
	private ArrayList<IResource> tempResources = new ArrayList<>(); 

    /**
     * Used both to look up the RSE host and in log and progress messages.
     */
    private String inetAddr;

    /**
     * Passed unchanged to getRemoteFileObject, so both relative and absolute remote paths are
     * handled by the subsystem.
     */
    private String destDir;

    private boolean doClean = false;

    private boolean askOverride = false;

    /**
     * True only when execute found no existing host for inetAddr; default credentials are then
     * stored on the connector.
     */
    private boolean hostCreated;

    /**
     *
     * @param inetAddr IP address for target machine
     * @param destDir  the destination folder, relative to home folder or full
     *                 path with respect to '/'
     * @param srcFiles Local files to be copied to remote. See
     *                 {@link UniversalFileTransferUtility} for more info on the
     *                 requested format.
     *
     * @throws FileNotFoundException if a source file cannot be resolved
     */
    public RemoteCopyToTarget( String inetAddr, String destDir, String... srcFiles ) throws FileNotFoundException, CoreException
    {
        this.inetAddr = inetAddr;
        this.destDir = destDir;
        // With no arguments the array is empty, and execute still connects and prepares the
        // destination but uploads nothing.
        this.srcFiles = new IResource[srcFiles.length];
        addToLog( String.format( "SESSION STARTS on '%s'", inetAddr ) );
        addToLog( String.format( "setup transfer for %s into %s", Arrays.toString( srcFiles ), destDir ) );
        // search the IResource corresponding to the argument,
        // @see UniversalFileTransferUtility::uploadResourceFromWorkspace.
        for ( int i = 0; i < srcFiles.length; i++ )
        {
            // findMember takes a workspace-relative path and returns null for anything else, such
            // as an absolute file system path.
            IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember( srcFiles[i] );
            if ( r == null )
            {
                // check for resources outside the workspace
                addToLog( String.format( "'%s' processed as external resource", srcFiles[i] ) );
                // it's a temporary file
                File outsideFile = new File( srcFiles[i] );
                // Maps the external file to a workspace IFile; a null result ends in the
                // FileNotFoundException below.
                r = UniversalFileTransferUtility.getTempFileFor( outsideFile );
                // A temporary resource that already exists is reused as it is and is not recorded,
                // so cleanup leaves it in place.
                if ( r != null && !r.exists() )
                {
                    // The parent must be an IFolder for this cast; createFolder creates any
                    // missing ancestors first.
                    createFolder( (IFolder) r.getParent() );
                    ((IFile)r).createLink( outsideFile.toURI(), IResource.REPLACE, new NullProgressMonitor() );
                    tempResources.add( r );
                }
                if ( r == null )
                {
            		throw new FileNotFoundException( srcFiles[i] );
                }
            }
            else
            {
                addToLog( String.format( "'%s' processed as workspace resource", r.getLocation() ) );
            }
            this.srcFiles[i] = r;
		}
    }

    /**
     * Recurses up to the first ancestor that is not a folder, such as the project, and then
     * creates the missing folders top-down as virtual folders. For a/b/c where only a exists, it
     * creates b and then c, and records both in that order.
     */
    protected void createFolder( IFolder folder ) throws CoreException
    {
        IContainer parent = folder.getParent();
        if ( parent instanceof IFolder )
        {
            createFolder( (IFolder) parent );
        }
        if ( !folder.exists() )
        {
            // A virtual folder, so it has no directory on disk.
            folder.create( IResource.VIRTUAL, true, new NullProgressMonitor() );
            tempResources.add( folder );
        }
    }

    /**
     * Sets to clean remote destination dir prior to copying files.
     *
     * @param doClean
     *            <code>true</code> to remove all items from destination before
     *            copying files.
     */
    public void cleanupDestination( boolean doClean )
    {
        this.doClean = doClean;
    }

    /**
     * Sets whether the user is asked before existing files are overridden.
     *
     * @param ask
     *            if it should ask user for override.
     */
    public void askUserForOverride( boolean ask )
    {
        askOverride = ask;
    }

    public void execute()
    {
        try
        {
            // When no host is known for the address, getHost is called again with true, and the
            // result is treated as newly created so that the default user id and password are
            // applied.
            IHost host = RemoteUtil.getHost( inetAddr, false );
            if ( host == null )
            {
                host = RemoteUtil.getHost( inetAddr, true );
                host.setDefaultUserId( RemoteUtil.DEFAULT_USERID );
                hostCreated = true;
            }
            final IRemoteFileSubSystem fileSubSys = RemoteFileUtility.getFileSubSystem( host );
            if ( hostCreated )
            {
                fileSubSys.getConnectorService().setPassword( RemoteUtil.DEFAULT_USERID, RemoteUtil.DEFAULT_PASSWORD, true, true );
            }
            // The SSH timeout property is set to "3" seconds before the connect below, but only if
            // both the property set and the property are present.
            IPropertySet propSet = fileSubSys.getConnectorService().getPropertySet( "SSH Settings" );
            if ( propSet != null )
            {
                IProperty prop = propSet.getProperty( "timeout(sec)" );
                if ( prop != null )
                {
                    prop.setValue( "3" );
                }
            }
            if ( !fileSubSys.isConnected() )
            {
                addToLog( "Connecting..." );
                // On the UI thread the connect is asynchronous. When it succeeds, a Job scheduled
                // 100 ms later runs executeImpl away from the UI thread; doDisconnect is true
                // because this call opened the connection.
                if ( ThreadHelper.isInUiThread() )
                {
                    fileSubSys.connect( false, new IRSECallback()
                    {
                        @Override
                        public void done( IStatus status, Object result )
                            {
                            if ( status.isOK() )
                                {
                                new Job( "Transfering to " + inetAddr )
                                {
                                    @Override
                                    protected IStatus run( IProgressMonitor monitor )
                                        {
                                        addToLog( "Done" );
                                        executeImpl( fileSubSys, true );
                                        return Status.OK_STATUS;
                                        }
                                }.schedule( 100 );
                                }
                            else
                                {
                                // A failed connect uploads nothing, removes the temporary
                                // resources and closes the log.
                                cleanup();
                                }
                            }
                    } );
                }
                else
                {
                    // Off the UI thread the connect blocks, so executeImpl follows directly and
                    // disconnects afterwards.
                    fileSubSys.connect( new NullProgressMonitor(), false );
                    addToLog( "Done." );
                    executeImpl( fileSubSys, true );
                }
            }
            else
            {
                // The connection was already open, so it is left open afterwards.
                executeImpl( fileSubSys, false );
            }
        }
        catch ( SystemMessageException | OperationCanceledException e )
        {
            // Connection errors and cancellation are not written to the plugin log; both catch
            // branches still clean up.
            cleanup();
        }
        catch ( Exception e )
        {
            MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
            cleanup();
        }
    }

    protected void executeImpl( final IRemoteFileSubSystem fileSubSys, final boolean doDisconnect )
    {
        // ProgressMonitorDialog is a UI widget, so it is created inside the block that
        // runInUiThreadSync runs on the UI thread, whichever thread called executeImpl.
        ThreadHelper.runInUiThreadSync( () -> {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog( null );
            try
            {
                // With fork true and cancelable false, JFace runs the upload on a separate thread,
                // and the dialog offers no cancel button.
                dialog.run( true, false, new IRunnableWithProgress()
                {
                    @Override
                    public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
                    {
                        // Total work equals the number of sources, and each finished upload adds
                        // one unit.
                        monitor.beginTask( String.format( "Transfering data to %s...", inetAddr ), srcFiles.length );
                        try
                        {
                            try
                            {
                                IRemoteFile destFile = fileSubSys.getRemoteFileObject( destDir, monitor );
                                // A destination that is not a directory, including one that does
                                // not exist yet, is created. An existing directory is deleted and
                                // recreated empty only when cleanupDestination(true) was called.
                                if ( !destFile.isDirectory() )
                                {
                                    fileSubSys.createFolders( destFile, monitor );
                                }
                                else if ( doClean )
                                {
                                    fileSubSys.delete( destFile, monitor );
                                    fileSubSys.createFolders( destFile, monitor );
                                }
                                for ( IResource srcFile : srcFiles )
                                {
                                    UniversalFileTransferUtility.uploadResourceFromWorkspace( srcFile, destFile, monitor, askOverride );
                                    addToLog( "Transferred " + srcFile.getName() );
                                    monitor.worked( 1 );
                                }
                            }
                            finally
                            {
                                // Runs even if an upload throws, but only when this object opened
                                // the connection.
                                if ( doDisconnect )
                                {
                                    fileSubSys.disconnect();
                                    addToLog( "Disconnected" );
                                }
                            }
                        }
                        catch ( Exception e )
                        {
                            // Upload errors are logged and swallowed, so the cleanup below still
                            // runs.
                            MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
                        }
                        // Cleans up with the dialog's monitor. The outer finally calls cleanup
                        // again; by then the resources are gone and the log writer is null, so
                        // that second call does nothing.
                        cleanup( monitor );
                        monitor.done();
                    }
                } );
            }
            catch ( InvocationTargetException | InterruptedException e )
            {
                MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
            }
            finally
            {
                cleanup();
            }
        } );
    }

    protected void cleanup()
    {
        cleanup( new NullProgressMonitor() );
    }

    protected void cleanup( IProgressMonitor monitor )
    {
        // Deleting a folder also removes its children, so later entries may no longer exist; the
        // exists check skips them.
        for ( IResource r : tempResources )
        {
            if ( r.exists() )
            {
                try
                {
                    r.delete( true, monitor );
                }
                catch ( CoreException e )
                {
                    MCULoggerPlugin.logException( "com.st.stm32cube.ide.mpu.remote.ssh", e );
                }
            }
        }
        // Closes the log; a later addToLog would open a new writer that appends to the same file.
        endLog();
    }
}
