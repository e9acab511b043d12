package com.taltalix.service.message;

/**
 * An object that tracks the journey (i.e. processing) of a {@link Message
 * message}.
 * 
 * 
 */
public interface MessageTrace {

	/** Called to indicate processing of the message has started. */
	void started();

	/** Called to indicate processing of the message has completed. */
	void finished();
}
