/*
 * Turns each incoming call into a protocol exchange. Parameters are parsed into a map, from the
 * query for GET or from body lines for any other method. The request and response are then wrapped
 * and the chain runs. Once the chain returns, the servlet's buffered text, encoded as UTF8, is
 * written to the real output stream, followed by the encoded protocol pairs, and the stream is
 * closed.
 */
package com.taltalix.servlet.filter;

import com.taltalix.connect.Response;
import com.taltalix.servlet.MilprotoRequest;
import com.taltalix.servlet.MilprotoResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public final class MilprotoFilter implements Filter {

	public static final String ENCODING = "UTF8";
	private static Logger logger = null;

	public MilprotoFilter() {
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void destroy() {
		this.filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest hr = (HttpServletRequest) request;

		Map req = parseMilprotoRequest(request);
		MilprotoRequest reqWrapper = new MilprotoRequest(hr, req);

		// Null when the parsed map has no target entry; the value goes to the response wrapper as
		// it is.
		String target = (String) req.get("target");
		MilprotoResponse respWrapper = new MilprotoResponse(
				(HttpServletResponse) response, target);

		BufferedOutputStream out = new BufferedOutputStream(response
				.getOutputStream());

		chain.doFilter(reqWrapper, respWrapper);

		// Text output comes first and protocol bytes follow, which gives the body a fixed layout.
		String s = respWrapper.getServletResponse();
		byte[] b = s.getBytes(ENCODING);
		out.write(b, 0, b.length);

		byte[] buf = respWrapper.getMilprotoResponse();
		if (buf.length > 0) {
			out.write(buf, 0, buf.length);
		}

		out.flush();
		out.close();
	}

	private Map parseMilprotoRequest(ServletRequest req) throws IOException {

		// The comparison is case-sensitive; every other method takes the path that reads the body.
		if (((HttpServletRequest) req).getMethod().equals("GET")) {

			Hashtable map = new Hashtable();
			if (logger == null) {
				logger = Logger.getLogger(MilprotoFilter.class.getName());
			}

			String target = req.getParameter("target");
			if (target == null) {
				if (logger.isDebugEnabled()) {
					logger.debug("target is null");
				}
			}

			Enumeration e = req.getParameterNames();
			while (e.hasMoreElements()) {
				String sName = e.nextElement().toString();
				// getParameter gives only the first value of a repeated name, so each name holds
				// one entry.
				String sValue = req.getParameter(sName);
				map.put(sName, sValue);
				if (logger.isDebugEnabled()) {
					logger.debug("proto:name=" + sName + "=" + sValue);
				}
			}
			return map;
		}

		Vector v = new Vector(200);
		int len = 0;
		len = req.getContentLength();

		ServletInputStream stream = req.getInputStream();
		byte[] buf = new byte[200];

		int nRead = 0;
		ByteArrayOutputStream sBuf = new ByteArrayOutputStream(1024);
		// Lines longer than the buffer arrive in pieces; only a piece ending in '\n' completes a line
		while ((nRead = stream.readLine(buf, 0, 200)) != -1) {

			// Drops the piece's last byte, then adds it back only if it is not '\n'. For a
			// 450-byte line plus '\n', reads of 200, 200 and 51 bytes rebuild exactly 450 bytes; a
			// '\r' before the '\n' stays part of the line.
			sBuf.write(buf, 0, nRead - 1);
			if (buf[nRead - 1] == 0x0A) {
				String sLine = new String(sBuf.toByteArray(), ENCODING);
				sBuf.reset();
				// Reading stops at this marker, which is not stored; a last piece with no '\n' is
				// also dropped.
				if (sLine.equals("end=")) {
					break;
				}
				v.addElement(sLine);
			} else {
				sBuf.write(buf[nRead - 1]);
			}
		}

		Map request = com.taltalix.connect.Response.create(v);

		return request;
	}

	private FilterConfig filterConfig = null;
}
