/* Stand-in for RSE (org.eclipse.rse), which is not served here: a shell session, its lines as they arrive. */
package org.eclipse.rse.subsystems.shells.core.subsystems;

public interface IRemoteCommandShell
{
    int getSize();

    Object getOutputAt( int index );
}
