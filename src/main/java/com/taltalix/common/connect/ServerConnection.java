package com.taltalix.common.connect;

import java.util.List;

// ============================================================================================================

/*
 * This interface is the contract for a ServerConnection.
 */
public interface ServerConnection
{
	/**
	 * Sends a GET request to the server and returns an associated Response instance.
	 */
	public Response sendGet(Request request, String processName);

	/**
	 * Sends a POST request to the server and returns an associated Response instance.
	 */
	public Response sendPost(Request request, String processName);

	/**
	 * Transmits a request to the server and returns a list of lines of text for its response.
	 */
	public List send(ProtocolMethod method, String processName, Request request);

	/**
	 * Close this connection.
	 */
	public void close();
}
