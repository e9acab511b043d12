/*
 * Represents the outcome of a record operation: one of seven fixed Type constants, an optional
 * message and an optional server Response. Factory methods build a status from a Type, a code
 * string, or a Response whose status and message entries supply type and text; an unknown code or
 * a null response yields ERROR. Types compare by identity since only the constants exist.
 */
package com.taltalix.common.record;

import com.taltalix.connect.Response;

/**
 * RecordStatus represents statuses which can be returned (and errors)
 * for opening Records.
 */
public final class RecordStatus
{
	/**
	 * Each Type pairs a code, returned by toString and matched by getType, with a display name
	 * from getPresentationName.
	 */
	public static final Type OK =
		new Type("ok", "READ-ONLY");
	public static final Type OK_BUSIED =
		new Type("ok (busied)", "LOCKED");
	public static final Type BUSY =
		new Type("busy", "IN USE");
	public static final Type DELETED =
		new Type("deleted", "DELETED");
	public static final Type OTHER_ACCTUNIT =
		new Type("badacctunit", "OUTSIDE OF ACCTUNIT");
	public static final Type OTHER_SCOPE =
		new Type("badscope", "OUTSIDE OF SCOPE");
	public static final Type ERROR =
		new Type("error", "ERROR");

	//~ INNER CLASSES ////////////////////////////////////////////////////

	static public class Type
	{
		private String code;
		private String desc;
	
		private Type(String code, String desc)
		{
			this.code = code;
			this.desc = desc;
		}
	
		//~ METHODS //////////////////////////////////////////////////////////
	
		public String getPresentationName()
		{
			return desc;
		}
	
		public String toString()
		{
			return code;
		}
	}

	//~ CLASS DATA ///////////////////////////////////////////////////////

	private Type m_type;
	private String m_sMessage;
	private Response m_response;

	//~ CONSTRUCTORS /////////////////////////////////////////////////////

	private RecordStatus(Type type, String message)
	{
		this(type, message, null);
	}

	private RecordStatus(Type type, String message, Response response)
	{
		m_type = type;
		m_sMessage = message;
		m_response = response;
	}

	//~ GETTERS / SETTERS ////////////////////////////////////////////////

	public Type getType()
	{
		return m_type;
	}

	public boolean isError()
	{
		return (getType() == ERROR);
	}

	public String getMessage()
	{
		return m_sMessage;
	}

	public Response getResponse()
	{
		return m_response;
	}

	//~ METHODS //////////////////////////////////////////////////////////

	public String getPresentationName()
	{
		return getType().getPresentationName();
	}

	public String toString()
	{
		return getType().toString();
	}

	//---------------------------------------------------------------------

	public static Type getType(String code)
	{
		// Maps a code string to its Type by comparing it with each constant's code; for example
		// busy gives BUSY, while null or an unlisted code such as xyz falls through to ERROR.
		if (code != null)
		{
			if (code.equals(OK.toString()))
			{
				return OK;
			}
			else if (code.equals(BUSY.toString()))
			{
				return BUSY;
			}
			else if (code.equals(DELETED.toString()))
			{
				return DELETED;
			}
			else if (code.equals(OTHER_ACCTUNIT.toString()))
			{
				return OTHER_ACCTUNIT;
			}
			else if (code.equals(OTHER_SCOPE.toString()))
			{
				return OTHER_SCOPE;
			}
		}

		return ERROR;
	}

	public static RecordStatus createStatus(Type type, String message)
	{
		return new RecordStatus(type, message);
	}

	public static RecordStatus createStatus(String code, String message)
	{
		return new RecordStatus(getType(code), message);
	}

	public static RecordStatus createStatus(Response response)
	{
		// A null response gives ERROR with a fixed message; otherwise the status entry, default
		// null, is mapped through getType, so a missing entry also means ERROR.
		if (response == null)
		{
			return createStatus(ERROR, "No response from server.");
		}

		return
			createStatus(
				getType(
					response.getString("status", null)),
					response);
	}

	public static RecordStatus createStatus(Type type, Response response)
	{
		if (response == null)
		{
			return createStatus(ERROR, "No response from server.");
		}

		// The message text comes from the response's message entry, defaulting to null, and the
		// Response itself is kept.
		return
			new RecordStatus(type, response.getString("message", null), response);
	}

	//---------------------------------------------------------------------

	public static boolean sameType(RecordStatus s1, RecordStatus s2)
	{
		// A null status counts as a null type, so two nulls match but a null and a non-null do
		// not.
		Type t1 = (s1 != null ? s1.getType() : null);
		Type t2 = (s2 != null ? s2.getType() : null);

		return (t1 == t2);
	}
}
