package com.taltalix.oai;

/**
 * Encapsulates an OAI error.
 */
public class OAIError extends RuntimeException {
	
	/*
	 * Error codes taken literally from the specification.
	 */
	private static final String BAD_ARGUMENT = "badArgument";
	/**
	 * Error codes are sent as they are written, so their spelling must not change.
	 */
	private static final String BAD_RESUMPTION_TOKEN = "badResumptionToken";
	private static final String BAD_VERB = "badVerb";
	private static final String CANNOT_DISSEMINATE_FORMAT = "cannotDisseminateFormat";
	private static final String ID_DOES_NOT_EXIST = "idDoesNotExist";
	private static final String NO_RECORDS_MATCH = "noRecordsMatch";
	private static final String NO_METADATA_FORMATS = "noMetadataFormats";
	private static final String NO_SET_HIERARCHY = "noSetHierarchy";
	
	private String m_sErrorCode;
	
	/**
	 * General factory.  Directly create an error with any code.
	 * @param code 	The error code.
	 * @param sMessage 	The message.
	 */
	public static OAIError create(String code, String sMessage) {
		// The code is used exactly as given, with no check against the constants.
		return new OAIError(code, sMessage);
	}
	
	public static OAIError createBadArgument() {
		return new OAIError(
				BAD_ARGUMENT,
				"The request includes an illegal or invalid parameter, or is missing a required parameter.");
	}
	
	public static OAIError createBadVerb() {
		return new OAIError(
				BAD_VERB,
				"Illegal verb");
	}
	
	public static OAIError createNoSets() {
		return new OAIError(
				NO_SET_HIERARCHY,
				"This repository has no sets.");
	}
	
	public static OAIError createNoRecords() {
		return new OAIError(
				NO_RECORDS_MATCH,
				"No matching records found.");
	}
	
	public static OAIError createInvalidFormat() {
		return new OAIError(
				CANNOT_DISSEMINATE_FORMAT,
				"The value of the 'metadataPrefix' parameter is not supported for the requested record(s) or this repository.");
	}
	
	public static OAIError createIDNotExist() {
		return new OAIError(
				ID_DOES_NOT_EXIST,
				"Invalid identifier.");
	}
	
	private OAIError(String code, String message) {
		super(message);
		m_sErrorCode = code;		
	}
	
	/**
	 * Returns the error code.
	 */
	public String getErrorCode() {
		return m_sErrorCode;
	}
	
	/**
	 * Indicates whether the verb-specific request parameters should be
	 * included in the response for this error.
	 * @return True if the verb-specific parameters should be included.
	 */
	public boolean includeRequestParams() {	
		String code = getErrorCode();
		// Only badVerb and badArgument leave out the request parameters.
		return (!BAD_VERB.equals(code) && !BAD_ARGUMENT.equals(code)); 
	}
	
}
