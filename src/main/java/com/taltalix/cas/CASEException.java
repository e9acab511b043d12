/*
 * An unchecked exception for this package whose toString also prints the cause, on a new line
 * after "Caused by:" with no space in between.
 */
package com.taltalix.cas;

public
class CASEException
    extends RuntimeException
{
    public
    CASEException( String message )
    {
        super( message );
    }


    public
    CASEException( String message,
                   Throwable cause )
    {
        super( message, cause );
    }


    public
    String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( super.toString() );

        Throwable cause = getCause();
        if ( cause != null )
        {
            buf.append( '\n' );
            buf.append( "Caused by:" );
            buf.append( cause );
        }

        return buf.toString();
    }

}
