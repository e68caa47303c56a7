/* Stand-in for RSE (org.eclipse.rse), which is not served here: a set of properties. */
package org.eclipse.rse.core.model;

public interface IPropertySet
{
    IProperty getProperty( String key );
}
