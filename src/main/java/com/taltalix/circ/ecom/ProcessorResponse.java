/*
 * Holds what a transaction execution returned: the response code, message, authorization code and
 * transaction reference as strings, plus a flag saying whether an error condition exists. All
 * values are set once in the constructor and are only read through getters.
 */
package com.taltalix.circ.ecom;

/**
 * A ProcessorResponse object contains information about a 
 * transaction execution.
 */
public class ProcessorResponse {
	private boolean errorConditionExists;
	private String responseCode;
	private String message;
	private String authorizationCode;
	private String transactionReference;
	
	public ProcessorResponse(String responseCode, String message,
		String authorizationCode, String transactionReference,
		boolean errorConditionExists)
	{
		this.responseCode = responseCode;
		this.message = message;
		this.authorizationCode = authorizationCode;
		this.transactionReference = transactionReference;
		this.errorConditionExists = errorConditionExists;
	}
	
	public boolean errorConditionExists() { return errorConditionExists; }
	public String getResponseCode() { return responseCode; }
	public String getMessage() { return message; }
	public String getTransactionReference() { return transactionReference; }
	public String getAuthorizationCode() { return authorizationCode; }
}
