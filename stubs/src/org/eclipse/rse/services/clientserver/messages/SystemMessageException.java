/* Stand-in for RSE (org.eclipse.rse), which is not served here: a failed remote operation. */
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception
{
    public SystemMessageException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
