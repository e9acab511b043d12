/*
 * Marks a message header as either a request or a response.
 */
package com.taltalix.service.message;

public enum MessageType {

	REQUEST,
	RESPONSE;
}
