/* Stand-in for RSE (org.eclipse.rse), which is not served here: a property. */
package org.eclipse.rse.core.model;

public interface IProperty
{
    String getValue();

    void setValue( String value );
}
