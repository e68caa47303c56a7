/* Stand-in for RSE (org.eclipse.rse), which is not served here: the registry of system types. */
package org.eclipse.rse.core;

public interface IRSECoreRegistry
{
    IRSESystemType getSystemTypeById( String id );
}
