/*
 * A service exception for message handling that carries a numeric error code together with a
 * message, a cause, or both.
 */
package com.taltalix.service.message;

import com.taltalix.service.ServiceException;

public class MessageException extends ServiceException
{
	/**
	 * Codes are grouped: 100 to 107 for dispatch and request problems, 199 as a general code, 200
	 * and 201 for the client, and 300 as an offset.
	 */
	public static final int SERVICE_NOT_SUPPORTED = 100;
	public static final int METHOD_NAME_MISSING = 101;
	public static final int UNKNOWN_METHOD = 102;
	public static final int METHOD_INVOKE_FAILED = 103;
	public static final int REQUEST_PARAM_MISSING = 104;
	public static final int INVALID_REQUEST_PARAM = 105;
	public static final int MARSHAL_EXCEPTION = 106;
	public static final int RESOURCE_NOT_FOUND = 107;
	
	public static final int CLIENT_NOT_ENABLED = 200;
	public static final int CLIENT_EXCEPTION = 201;
	
	public static final int GENERIC_EXCEPTION = 199;
	
	public static final int SERVICE_ERROR_OFFSET = 300;
	
	public MessageException(int errorCode, String message)
	{
		super(errorCode, message);
	}
	public MessageException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
	public MessageException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
