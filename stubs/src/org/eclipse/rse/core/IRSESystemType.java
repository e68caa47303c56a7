/* Stand-in for RSE (org.eclipse.rse), which is not served here: a system type. */
package org.eclipse.rse.core;

public interface IRSESystemType
{
    String getId();
}
