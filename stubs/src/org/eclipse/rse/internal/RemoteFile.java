/* Stand-in for RSE (org.eclipse.rse), which is not served here: a file or folder on the host, as it
 * was when looked up. */
package org.eclipse.rse.internal;

import com.jcraft.jsch.SftpATTRS;

import org.eclipse.rse.subsystems.files.core.subsystems.IRemoteFile;

public class RemoteFile implements IRemoteFile
{
    private final SubSystem subSystem;
    private final String absolutePath;
    private final SftpATTRS attributes;

    RemoteFile( SubSystem subSystem, String absolutePath, SftpATTRS attributes )
    {
        this.subSystem = subSystem;
        this.absolutePath = absolutePath;
        this.attributes = attributes;
    }

    public SubSystem getSubSystem()
    {
        return subSystem;
    }

    @Override
    public String getAbsolutePath()
    {
        return absolutePath;
    }

    @Override
    public boolean exists()
    {
        return attributes != null;
    }

    @Override
    public boolean isDirectory()
    {
        return exists() && attributes.isDir();
    }
}
