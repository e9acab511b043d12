package com.taltalix.server.util;

import com.taltalix.connect.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * MilprotoUtils collects base functionality common to many protocol handlers.
 * Functionality includes processing client and server messages
 * as well as error handling and logging.
 */
public class MilprotoUtils
{
	private static Logger log = Logger.getLogger(MilprotoUtils.class.getName());

	private static void doLog(String sText)
	{
		log.fine(sText);
	}

	/**
	 * sendOK is called by the protocol handler to indicate that an
	 * OK message should be sent to the client.  For example, if a
	 * method is executed that does not return a response to the user,
	 * then this routine is called to send an OK message back to the
	 * client.
	 * @param out A PrintWriter that contains the output stream to the client
	 * @param sTarget The target string of the received client
	 */
	public static void sendOK(PrintWriter out, String sTarget)
	{
		// A message is "begin=", key=value lines, then "end="; the flush sends it now. sTarget is
		// written unescaped, so a newline in it would add a line.
		out.write("begin=\n");
		out.write("status=ok\n");
		out.write("target=" + sTarget + "\n");
		out.write("end=\n");
		out.flush();
	}

	/**
	 * sendError is called by the protocol handler to indicate that an
	 * ERROR message should be sent to the client.
	 * @param out A PrintWriter that contains the output stream to the client
	 * @param sTarget The target string of the received client
	 * @param sMessage The string message to send regarding this error
	 */
	public static void sendError(PrintWriter out, String sTarget, String sMessage)
	{
		// Same framing as sendOK with an errmsg line added; a newline in sMessage would split it
		// into extra lines.
		out.write("begin=\n");
		out.write("status=error\n");
		out.write("target=" + sTarget + "\n");
		out.write("errmsg=" + sMessage + "\n");
		out.write("end=\n");
		out.flush();
	}

	/**
	 * processServerResponse is called by clients of the protocol handler that
	 * are expecting a return result from the server.  This routine is presented
	 * with a BufferedReader and it parses the input stream looking for a complete
	 * response object.
	 * @param in A BufferedReader that contains the input stream from the server
	 * @return A <code>Map</code> that contains the server's response
	 */
	public static Map processServerResponse(BufferedReader in) throws IOException
	{
		String sLine;
		List lLines = new ArrayList();

		try {
			// Reads until an "end=" line or end of stream; "end=" itself is not passed to
			// Response.create, other lines including "begin=" are. A read error is logged and
			// rethrown.
			while ((sLine = in.readLine()) != null)
			{
				byte[] b = sLine.getBytes("UTF-8");
				sLine = new String(b, 0, b.length, "UTF-8");
				doLog(sLine);
	
				if (sLine.equals("end=")) {
					break;
				}
				lLines.add(sLine);
			}
			return Response.create(lLines);
		}
		catch (IOException postError) {
			doLog(postError.toString());
			throw postError;
		}
	}

	/**
	 * processClientRequest is called by routines that implement the protocol
	 * handler.  This routine is called by the protocol handler to process a
	 * single client request.
	 * @param in A BufferedReader that contains the input stream from the client
	 * @return A <code>Map</code> that contains the client's requested action
	 * and any additional arguments.
	 */
	public static Map processClientRequest(BufferedReader in) throws IOException
	{
		String sMethod = "POST";
		String sRequest = "";
		String sProtocol = "";
		String sInput;
		List lMimeHeaders = new ArrayList();
		Map hResult = new HashMap();
		int nBlankLinesFound = 0;
		int nIndex1, nIndex2, nLine;

		sInput = in.readLine();
		doLog(sInput);
		if (sInput == null)
		{
			return hResult;
		}
		// The request line is "METHOD /target PROTOCOL". The +2 skips the space and the character
		// after it, so "GET /?a=1&b=2 HTTP/1.1" gives request "?a=1&b=2". Without a space the
		// method stays POST.
		nIndex1 = sInput.indexOf(' ');
		nIndex2 = sInput.indexOf(' ', nIndex1 + 1);
		if (nIndex1 >= 0)
		{
			sMethod = sInput.substring(0, nIndex1);
			if (nIndex2 >= 0)
			{
				sRequest = sInput.substring(nIndex1 + 2, nIndex2);
				sProtocol = sInput.substring(nIndex2 + 1);
			} else
			{
				sRequest = sInput.substring(nIndex1 + 2);
			}
		}

		if (sMethod.equals("GET"))
		{
			log.info("Proto type: " + sMethod + ", Req: " + sRequest + ", Proto: " + sProtocol);
			String sLine;
			List lLines = new ArrayList();
			// Splitting on '&' comes before decoding, so an encoded %26 stays inside its value; a
			// leading '?' is dropped, giving "a=1".
			StringTokenizer st = new StringTokenizer(sRequest, "&");
			while (st.hasMoreTokens())
			{
				sLine = URLDecoder.decode(st.nextToken(),"UTF-8");
				if (sLine.startsWith("?"))
				{
					sLine = sLine.substring(1);
				}
				
				lLines.add(sLine);
			}
						
			Response response = Response.create(lLines);

			// Parse header
			while ((sLine = in.readLine()) != null && !sLine.trim().isEmpty())
			{
				if(sLine.startsWith("singularityheader:"))
				{
					response.put("singularityHeader", sLine.substring("singularityheader:".length()).trim());
				}
			}
						
			return response;
		}

		if (sMethod.equals("POST")) {
			nLine = 1;
			// Consumes the POST header block; the first empty line or end of stream ends it.
			while (true) {
				sInput = in.readLine();
				lMimeHeaders.add(sInput);
				if (sInput == null || sInput.equals(""))
				{
					if (++nBlankLinesFound > 0)
					{
						break;
					}
				}
				nLine += 1;
			}
		}

		// Any method other than GET or POST gets an empty map.
		if (!sMethod.equals("POST") && !sMethod.equals("GET")) {
			return hResult;
		}

		Hashtable shMime = new Hashtable();

		int nContentLength = 0;
		String sContentLength = (String) shMime.get("Content-Length");
		if (sContentLength == null)
			sContentLength = (String) shMime.get("Content-length");
		if (sContentLength != null)
			nContentLength = Integer.parseInt(sContentLength);

		// Body lines are read until "end=", as in processServerResponse.
		if (nContentLength <= 0)
		{
			String sLine;
			List lLines = new ArrayList(50);
			try
			{
				while ((sLine = in.readLine()) != null)
				{
					byte[] b = sLine.getBytes("UTF-8");
					sLine = new String(b, 0, b.length, "UTF-8");
					doLog(sLine);
					if (sLine.equals("end=")) {
						break;
					}
					lLines.add(sLine);
				}
				return Response.create(lLines);
			}
			catch (IOException postError)
			{
				doLog(postError.toString());
				throw postError;
			}
		}
		else
		{
			// Get the content as a string
			char[] cBuffer = new char[nContentLength];

			try
			{
				in.read(cBuffer, 0, nContentLength);
				String sPostQuery = new String(cBuffer, 0, nContentLength);
				byte[] b = sPostQuery.getBytes("UTF-8");
				sPostQuery = new String(b, 0, b.length, "UTF-8");
				doLog(sPostQuery);
			}
			catch (IOException postError)
			{
				doLog(postError.toString());
			}
		}
		return hResult;
	}
}
