/*
 * Holds a servlet's text output in memory and gathers protocol key-value pairs into a Request
 * built for the given target. The filter reads both once the servlet has run: the text through
 * getServletResponse and the encoded pairs through getMilprotoResponse.
 */
package com.taltalix.servlet;

import com.taltalix.connect.ByteWriter;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class MilprotoResponse extends HttpServletResponseWrapper {

	private Request m_MilprotoRequest;

	private CharArrayWriter m_OutputWriter;

	public MilprotoResponse(HttpServletResponse response, String targetName) {
		super(response);

		m_MilprotoRequest = new Request(targetName);
		m_OutputWriter = new CharArrayWriter();
	}

	/**
	 * Each call wraps the same buffer, so text from every writer handed out ends up in one place.
	 */
	public PrintWriter getWriter() {
		return new PrintWriter(m_OutputWriter);
	}

	public String getServletResponse() {
		return m_OutputWriter.toString();
	}

	public void putMilproto(Object key, String val) {
		m_MilprotoRequest.put(key, val);
	}

	public void putMilproto(Object key, List value) {
		m_MilprotoRequest.put(key, value);
	}

	public void putMilproto(Object key, int n) {
		m_MilprotoRequest.put(key, n);
	}

	public void putMilproto(Object key, boolean b) {
		m_MilprotoRequest.put(key, b);
	}

	/**
	 * Writes the pairs with the POST separator, adds the end marker and one more separator, then
	 * copies the writer's bytes into an array of exactly that size; nothing written gives an empty
	 * array.
	 */
	public byte[] getMilprotoResponse() {
		ByteWriter writer = new ByteWriter();
		writer.reset();
		ProtocolMethod method = ProtocolMethod.POST;

		m_MilprotoRequest.write(method.getSeparator(), writer);

		writer.write(method.getEnd());
		writer.write(method.getSeparator());

		writer.finish(false);

		int bytesLen = writer.size();
		byte[] buf = new byte[bytesLen];

		if (bytesLen > 0) {
			writer.copyInto(buf, 0);
		}

		return buf;
	}
}
