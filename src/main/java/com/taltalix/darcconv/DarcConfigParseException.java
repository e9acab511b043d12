/*
 * Unchecked exception the factory uses to wrap checked I/O and parsing errors, so callers need not
 * declare them.
 */
package com.taltalix.darcconv;

public class DarcConfigParseException extends RuntimeException
{
    public DarcConfigParseException(String msg)
    {
        super(msg);
    }
    
    public DarcConfigParseException(String msg, Throwable t)
    {
        super(msg, t);
    }
    
    public DarcConfigParseException(Throwable t)
    {
        super(t);
    }

}
