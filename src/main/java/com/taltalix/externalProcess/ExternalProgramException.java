/*
 * Carries a failed external program's captured standard output and standard error along with the
 * message. toString adds both streams under headings after the usual exception text.
 */
package com.taltalix.externalProcess;

/**
 * Exception that gets thrown when an external program exits with a status code other than 0.
 * 
 */
public class ExternalProgramException extends Exception {

	private String externalCommandStdOut;
	private String externalCommandStdErr;

	/**
	 * Neither stream is checked, so null values are stored as given.
	 */
	public ExternalProgramException(String message, String externalCommandStdOut, String externalCommandStdErr) {
		super(message);
		this.externalCommandStdOut = externalCommandStdOut;
		this.externalCommandStdErr = externalCommandStdErr;
	}

	public String getExternalCommandStdOut() {
		return externalCommandStdOut;
	}

	public String getExternalCommandStdErr() {
		return externalCommandStdErr;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append("\nStandard output stream of the failed program:\n");
		// StringBuffer appends a null stream as the text "null".
		buffer.append(externalCommandStdOut);
		buffer.append("\nStandard error stream of the failed program:\n");
		buffer.append(externalCommandStdErr);
		return buffer.toString();
	}
}
