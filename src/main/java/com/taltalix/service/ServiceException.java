/*
 * An unchecked exception that carries an integer error code along with the usual message and
 * cause. Each constructor takes the code first and stores it, and toString reports the class name,
 * code and message, adding the cause on a new line when one is set.
 */
package com.taltalix.service;

@SuppressWarnings("serial")
public class ServiceException extends RuntimeException {

    private int m_nErrorCode = 0;

    public ServiceException(int errorCode, String message) {
        super(message);
        m_nErrorCode = errorCode;
    }

    public ServiceException(int errorCode, Throwable cause) {
        // Throwable sets the message to the cause's toString here, or to null when the cause is
        // null.
        super(cause);
        m_nErrorCode = errorCode;
    }

    public ServiceException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        m_nErrorCode = errorCode;
    }

    public int getErrorCode() {
        return m_nErrorCode;
    }

    /**
     * Yields e.g. "com.taltalix.service.ServiceException[errorCode=5,message=x]", then a newline and
     * "Caused by:" with the cause's own toString when a cause is set.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append('[');
        buf.append("errorCode=");
        buf.append(getErrorCode());
        buf.append(',');
        buf.append("message=");
        buf.append(getMessage());
        buf.append(']');

        Throwable cause = getCause();
        if (cause != null) {
            buf.append('\n');
            buf.append("Caused by:");
            buf.append(cause);
        }

        return buf.toString();
    }
}
