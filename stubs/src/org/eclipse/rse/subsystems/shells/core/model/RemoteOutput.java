/* Stand-in for RSE (org.eclipse.rse), which is not served here: a line of a shell session, without its line break. */
package org.eclipse.rse.subsystems.shells.core.model;

public class RemoteOutput
{
    private final String text;

    public RemoteOutput( String text )
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
