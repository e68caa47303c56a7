/* Stand-in for RSE (org.eclipse.rse), which is not served here: a file or folder on the host. */
package org.eclipse.rse.subsystems.files.core.subsystems;

public interface IRemoteFile
{
    String getAbsolutePath();

    boolean exists();

    boolean isDirectory();
}
