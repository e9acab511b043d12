/*
 * Sends GET and POST alike to one abstract handler that takes the protocol wrappers instead of the
 * plain servlet objects.
 */
package com.taltalix.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class MilprotoServlet extends HttpServlet {

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// The casts need the request and response to be the wrapper objects that the filter passes
		// down the chain; any other object throws ClassCastException.
		serviceMilproto((MilprotoRequest) request, (MilprotoResponse) response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		serviceMilproto((MilprotoRequest) request, (MilprotoResponse) response);
	}

	abstract public void serviceMilproto(MilprotoRequest req,
			MilprotoResponse res) throws ServletException, IOException;
}
