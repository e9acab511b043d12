/*
 * Describes the outcome of a connection attempt as a Type plus an optional message, cause and
 * server Response. The createError factories map either a message text or a Response's "error"
 * field onto one of the shared Type constants. The connected and disconnected statuses are shared
 * singletons.
 */
package com.taltalix.common.connect;

public class ConnectionStatus
{
	private Type m_type;
	private String m_message;
	private Throwable m_cause;
	private Response m_response;

	private ConnectionStatus(Type type, String message)
	{
		m_type = type;
		m_message = message;
	}

	public static ConnectionStatus createError(String msg)
	{
		return createError(msg, null);
	}

	public static ConnectionStatus createError(String msg, Throwable cause)
	{
		// Only the exact text "All ports in use" counts as a missing license; any other message,
		// even one differing only in case, becomes ERROR, and a null msg throws
		// NullPointerException.
		Type type = msg.equals("All ports in use") ? ERROR_NOLICENSE : ERROR;

		ConnectionStatus stat = new ConnectionStatus(type, msg);
		stat.setCause(cause);

		return stat;
	}
	
	public static ConnectionStatus createError(Response resp)
	{
		// If getString yields the empty default, no Type description matches and the status stays
		// ERROR.
		String errmsg = resp.getString("error", "");
		Type type = ERROR;

		// Linear search by description: for example "ERR_NOLICENSE" selects ERROR_NOLICENSE and
		// "OK" selects CONNECTED, but "DISCONNECTED" is not in ALL_TYPES and still gives ERROR.
		for( int i = 0; i < ALL_TYPES.length; i++ ) {
			if( ALL_TYPES[i].getDescription().equals(errmsg) ) {
				type = ALL_TYPES[i];
				break;
			}
		}

		// Only the generic ERROR case gets a message; recognised types carry a null message, so
		// callers must use the Type or the Response.
		String msg = type == ERROR ? "Login failed" : null;
		ConnectionStatus stat = new ConnectionStatus(type, msg);
		stat.setResponse(resp);

		return stat;
	}

	public Type getType()
	{
		return m_type;
	}

	public String getMessage()
	{
		return m_message;
	}

	public Throwable getCause()
	{
		return m_cause;
	}
	private void setCause(Throwable cause)
	{
		m_cause = cause;
	}
	
	public Response getResponse()
	{
		return m_response;
	}
	
	private void setResponse(Response resp)
	{
		m_response = resp;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("Status[");
		buf.append("type=");
		buf.append(getType());
		buf.append(",");
		buf.append("message=");
		buf.append(getMessage());
		if( getCause() != null ) {
			buf.append(",");
			buf.append("cause=");
			buf.append(getCause().getMessage());
		}
		buf.append("]");

		return buf.toString();
	}

	public static class Type
	{
		private String im_sDescription;

		private Type(String desc)
		{
			im_sDescription = desc;
		}

		public String getDescription()
		{
			return im_sDescription;
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Type[");
			buf.append(getDescription());
			buf.append("]");

			return buf.toString();
		}
	}

	public static final Type CONNECTED = new Type("OK");
	public static final Type DISCONNECTED = new Type("DISCONNECTED");
	
	public static final Type ERROR = new Type("ERROR");
	public static final Type ERROR_MISMATCH = new Type("ERR_MISMATCH");
	public static final Type ERROR_NOLICENSE = new Type("ERR_NOLICENSE");
	public static final Type ERROR_NOLOGIN = new Type("ERR_NOLOGIN");
	public static final Type ERROR_NONMIL = new Type("ERR_NOTMIL");
	public static final Type INVALID_ACCTUNIT = new Type("ERR_ACCTUNIT");
	public static final Type INVALID_EXTLUSER = new Type("ERR_EXTLUSER");
	public static final Type INVALID_INITIALS = new Type("ERR_INITIALS");
	public static final Type INVALID_MEMBUSER = new Type("ERR_MEMBUSER");
	public static final Type INVALID_USERNAME = new Type("ERR_USERNAME");

	/**
	 * Lookup table for createError(Response); a new Type must be added here to be recognised from
	 * a server error string.
	 */
	private static final Type[] ALL_TYPES = {
		CONNECTED,
		ERROR,
		ERROR_MISMATCH,
		ERROR_NOLICENSE,
		ERROR_NOLOGIN,
		ERROR_NONMIL,
		INVALID_ACCTUNIT,
		INVALID_EXTLUSER,
		INVALID_INITIALS,
		INVALID_MEMBUSER,
		INVALID_USERNAME
	};
	
	/**
	 * Shared instances with null message, cause and response, so toString prints message=null for
	 * them.
	 */
	public static final ConnectionStatus STATUS_DISCONNECTED = new ConnectionStatus(DISCONNECTED, null);
	public static final ConnectionStatus STATUS_CONNECTED = new ConnectionStatus(CONNECTED, null);
}
