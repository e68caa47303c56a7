/* Stand-in for RSE (org.eclipse.rse), which is not served here: the entry to the registries. */
package org.eclipse.rse.core;

import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.internal.SystemRegistry;

public class RSECorePlugin
{
    private static SystemRegistry registry;

    public static synchronized ISystemRegistry getTheSystemRegistry()
    {
        if ( registry == null )
        {
            registry = new SystemRegistry();
        }
        return registry;
    }

    public static IRSECoreRegistry getTheCoreRegistry()
    {
        return (IRSECoreRegistry) getTheSystemRegistry();
    }
}
