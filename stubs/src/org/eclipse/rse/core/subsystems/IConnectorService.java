/* Stand-in for RSE (org.eclipse.rse), which is not served here: the connection of a host, shared by its subsystems. */
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IPropertySet;

public interface IConnectorService
{
    void setPassword( String userId, String password, boolean persist, boolean propagate );

    IPropertySet getPropertySet( String name );
}
