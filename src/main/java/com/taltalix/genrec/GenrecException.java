/*
 * Unchecked exception for genrec failures that carries an integer error code alongside the message
 * and cause. The constants define codes 300 to 302, but the constructors accept any int.
 */
package com.taltalix.genrec;

public class GenrecException extends RuntimeException {

	public final static int TYPE_NOT_SUPPORTED=300;
	public final static int ID_NOT_FOUND=301;
	public final static int PARSE_ERROR=302;
	
    /**
     * Set once by each constructor; no setter exists.
     */
    private int m_nErrorCode;
	
    public GenrecException(int cause, String message)
    {
        super(message);
        m_nErrorCode = cause;
    }

    /**
     * When reason is null, the message is null too.
     */
    public GenrecException(int cause, Throwable reason)
    {
        super(reason);
        m_nErrorCode = cause;
    }
    
    public GenrecException(int cause, String message, Throwable reason)
    {
    	super(message, reason);
    	m_nErrorCode = cause;
    }
    
    public int getErrorCode()
    {
        return m_nErrorCode;
    }
    
    /**
     * For example "com.taltalix.genrec.GenrecException[errorCode=302,message=bad]", followed by a new
     * line "Caused by:" and the cause when there is one. With the cause-only constructor, the
     * message is cause.toString().
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append('[');
        buf.append("errorCode=");
        buf.append(getErrorCode());
        buf.append(',');
        buf.append("message=");
        buf.append(getMessage());
        buf.append(']');

        // The cause is null after the message-only constructor, and then only the bracketed line
        // is returned.
        Throwable cause = getCause();
        if (cause != null)
        {
            buf.append('\n');
            buf.append("Caused by:");
            buf.append(cause);
        }

        return buf.toString();
    }

}
