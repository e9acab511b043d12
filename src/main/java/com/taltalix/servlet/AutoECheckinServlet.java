/*
 * Receives an EPS shipment document posted directly in the request body, authenticates the vendor
 * with the ID and password carried inside that document, and passes the shipment to ECheckin for
 * processing. service drives the flow: getXMLStream extracts the document text, EPS parses it,
 * doLogin checks it through the shared VendorLoginManager, and sendReply writes an XML EPS_REPLY
 * with status success or failure. Format and read errors become failure replies instead of
 * propagating.
 */
package com.taltalix.servlet;

import com.taltalix.ECheckin;
import com.taltalix.EPS;
import com.taltalix.servlet.util.VendorLoginManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

public class AutoECheckinServlet extends HttpServlet {
    public static final String EPS_START = "<EPS>";
    public static final String EPS_END = "</EPS>";

	public void service(ServletRequest request, ServletResponse response)
		throws ServletException, IOException {
			
		// Starts as success; each failure branch below overwrites both status and msg, and an
		// empty msg leaves the MESSAGE element out of the reply.
		String status = "success";
		String msg = "";		
		try {
		       // construct a request object from request stream
		       InputStream stream = getXMLStream(request);
		       EPS shipment = new EPS(stream);

			// do login
			if (doLogin(shipment, request)) {
			       // The account unit is looked up by the vendor ID from the document and set only
			       // after login succeeds, before the shipment is processed.
			       shipment.setAcctUnit(VendorLoginManager.getInstance().getUserAcctUnit(shipment.getVendorID()));
			       ECheckin.getECheckinInstance().process(shipment);
			} else {
				status = "failure";
				msg = "Invalid login or password";
			}
		} catch (EPS.EPSFormatException exp) {
			status = "failure";
			msg = exp.getMessage();
		} catch (IOException exp) {
			status = "failure";
			msg = "XML upload unsuccessful";
		}
		sendReply(status, msg, request, response);
	}

       // login from XML data
       protected boolean doLogin(EPS shipment, ServletRequest request) {
	   return VendorLoginManager.getInstance().
		   validateSession(shipment.getVendorID(),
				   shipment.getPassword(),
				   (HttpServletRequest)request);
       }

       // write EPS REPLY
       protected void sendReply(String status, String msg,
				ServletRequest request, ServletResponse response)
	   throws ServletException, IOException {
	   
	   HttpServletRequest req = (HttpServletRequest)request;
	   
	   response.setContentType("text/xml; charset=utf-8");

	   // Status and message are written into the reply as they are, and the reply echoes the
	   // request URL inside URL.
	   response.getOutputStream().println("<EPS_REPLY STATUS=\"" + status + "\">");
	   response.getOutputStream().println("<URL>");

	   response.getOutputStream().println(HttpUtils.getRequestURL(req).toString());
	   response.getOutputStream().println("</URL>");
	   if (msg != null && msg.length() > 0) {
	       response.getOutputStream().println("<MESSAGE>");	       
	       response.getOutputStream().println(msg);
	       response.getOutputStream().println("</MESSAGE>");
	   }
	   response.getOutputStream().println("</EPS_REPLY>");
	   
       }

       protected InputStream getXMLStream(ServletRequest request) throws ServletException, IOException {
	   InputStream stream = null;
	   String contentType = request.getContentType();
	   request.getContentLength();
	   // Only a declared content type without "xml" gets the raw stream; a missing type or one
	   // mentioning xml, such as text/xml, goes through the line scan below.
	   if (contentType != null && contentType.indexOf("xml") == -1) {
	       stream = request.getInputStream();
	   } else {
	       StringBuffer sbf = new StringBuffer();
	       boolean startXML = false;
	       BufferedReader bfr = new BufferedReader(new InputStreamReader(request.getInputStream()));
	       String line;
	       while ( (line = bfr.readLine()) != null) {
		   // Lines before the XML declaration or the opening EPS tag are skipped; from there,
		   // lines are joined without separators until a line starting with the closing tag, so
		   // anything after that line is dropped.
		   if (line.trim().startsWith("<?xml") ||
		       line.trim().startsWith(EPS_START)) {
		       startXML = true;
		   }
		   
		   if (startXML) {
		       sbf.append(line);
		   }

		   if (line.trim().startsWith(EPS_END)) {
		       break;
		   }
	       }
	       // getBytes uses the platform default charset, so the EPS parser reads the collected
	       // text re-encoded that way.
	       stream = new ByteArrayInputStream(sbf.toString().getBytes());
	   }
	   return stream;
       }
}
