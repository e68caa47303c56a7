/* Stand-in for RSE (org.eclipse.rse), which is not served here: told when a background operation ends. */
package org.eclipse.rse.core.model;

import org.eclipse.core.runtime.IStatus;

public interface IRSECallback
{
    void done( IStatus status, Object result );
}
