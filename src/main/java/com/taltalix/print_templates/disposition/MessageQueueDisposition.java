/*
 * Holds rendered output in memory for a named message queue: an in-memory byte stream is handed to
 * the superclass as the destination, and getOutput decodes the destination's bytes as UTF-8.
 */
package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class MessageQueueDisposition extends Disposition<ByteArrayOutputStream> {

	private final String queueName;

	public MessageQueueDisposition(String queueName) {
		super(DispositionType.MESSAGE_QUEUE, new ByteArrayOutputStream());
		this.queueName = queueName;
	}

	public String getQueueName() {
		return queueName;
	}

	public String getOutput() {
		// Stays null only if the UTF-8 charset were missing, which the Java platform always
		// provides.
		String s = null;
		try {
			s = new String(getDestination().toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return s;
	}

}
