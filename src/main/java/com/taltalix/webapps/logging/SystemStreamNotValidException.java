package com.taltalix.webapps.logging;

/**
 * Exception signalling that a system stream is not valid. Its string form
 * includes the cause, if one is set.
 */
public class SystemStreamNotValidException extends Exception {

	/**
	 * Instantiates an instance of this object.
	 * 
	 * @param errMsg Error message to set
	 */
	public SystemStreamNotValidException(String errMsg) {
		super(errMsg);
	}
	
	/**
	 * Instantiates an instance of this object in which case a reference to
	 * the original throwable is set as a cause.
	 * 
	 * @param message Error message to set.
	 * @param cause	  Cause for the original exception.
	 */
	public SystemStreamNotValidException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
    	buf.append(super.toString());
    	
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
