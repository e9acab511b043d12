/*
 * Serves the interactive e-checkin page: GET forwards to the ECheckin JSP, and POST handles
 * logout, vendor login and EPS file upload before showing the same page again. doPost parses the
 * multipart body with MultipartRequest, then either logs in from the vendorid and password fields
 * or requires an existing session, and finally processEPS builds an EPS from the uploaded file and
 * hands it to ECheckin. Login state lives in the session managed by VendorLoginManager, and
 * outcomes reach the JSP through the specialMessage and errorMessage request attributes.
 */
package com.taltalix.servlet;

import com.taltalix.ECheckin;
import com.taltalix.EPS;
import com.taltalix.servlet.util.VendorLoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ECheckinServlet extends HttpServlet 
{

    /**
     * Request attribute names read by the JSP: specialMessage carries notices such as success or a
     * login prompt, and errorMessage carries login and upload errors.
     */
    public static final String SPECIALMESSAGE = "specialMessage";
    public static final String ERRORMESSAGE = "errorMessage";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
        super.destroy();
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	
	//
	// Show the e-checkin page
	//
	requestForward(request, response, "/jsp/ECheckin.jsp");
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
	
	//
	//Process the command, if any
	//
	String sCommand = request.getParameter("submit");

	// handle logout
	if (sCommand != null && sCommand.equals("logout")) {
	     VendorLoginManager.getInstance().invalidateSession(request);
	     doGet(request, response);
	     return;
	}

	//
	//Handle the file upload, if any
	//
	MultipartRequest multiRequest;
	try {
	        // Parsing stores uploaded files in the temp directory and limits the body to the
	        // wrapper's default maximum size; any parse error, including an oversized body, is
	        // shown on the page.
	        multiRequest = new MultipartRequest(request);
	} catch (Exception exp) {
	    exp.printStackTrace();

	    request.setAttribute(ECheckinServlet.SPECIALMESSAGE, "Problem receiving file. "
		    + exp.getMessage());
	    
	    requestForward(request, response, "/jsp/ECheckin.jsp");
	    return;
	}

	// process login page or the upload page
	if (multiRequest.getParameter("vendorid") != null) {
	    if (! doLogin(multiRequest, request, response)) {
		// login failed
		requestForward(request, response, "/jsp/ECheckin.jsp");
		return;
	    }
	} else {
	    // Without vendorid, the upload is accepted only if an earlier login already validated the
	    // session.
	    if (! VendorLoginManager.getInstance().isValidSession(request)) {
		request.setAttribute(ECheckinServlet.SPECIALMESSAGE, "Please Login");
		requestForward(request, response, "/jsp/ECheckin.jsp");
		return;
	    }
	}
	// upload EPS file
	processEPS(multiRequest, request, response);
    }

    private void requestForward(HttpServletRequest request,
				HttpServletResponse response,
				String sTarget)
	throws ServletException, IOException
    {	
	// The target is a context-relative path such as /jsp/ECheckin.jsp.
	ServletContext context = getServletConfig().getServletContext();
	RequestDispatcher rd = context.getRequestDispatcher(sTarget);
	rd.forward(request, response);
    }
    //
    //Checks the user name and password; returns true if they are valid.
    //
    private boolean doLogin(MultipartRequest multiRequest, HttpServletRequest request,
			 HttpServletResponse response)
	throws ServletException, IOException
    {
        String sUserName = multiRequest.getParameter("vendorid");
        String sPassword = multiRequest.getParameter("password");
        //
	//Check the username and the password.
	//
	if (sUserName == null || sPassword == null) {
	    request.setAttribute(ECheckinServlet.ERRORMESSAGE, "No login information found");
	   return false;
       } else {
	       if (VendorLoginManager.getInstance().validateSession(sUserName,
							      sPassword,
							      request)) {
		   return true;
	       } else {
		   request.setAttribute(ECheckinServlet.ERRORMESSAGE, "Invalid Login");
		   return false;
	       }
       }
    }
    //
    //Reads the uploaded EPS file and hands it to ECheckin for processing.
    //
    private void processEPS(MultipartRequest multiRequest,
			    HttpServletRequest request,
			    HttpServletResponse response)
	throws ServletException, IOException
    {
	boolean result = false;
	try
	{
	    File file = multiRequest.getFile("file_name");
	    if (file != null) {
		try {		
		    // The user ID comes from the session rather than the form, so it is whoever logged in,
		    // whether in this request or earlier.
		    String  sUserId =    VendorLoginManager.getInstance().getUsername(request);
		    int acctUnit = VendorLoginManager.getInstance().getUserAcctUnit(sUserId);
		    FileInputStream fileIn = new FileInputStream(file);
		    try {
		    EPS shipment =new EPS(fileIn, 
					  sUserId, 
					  file.getName(), 
					  acctUnit);
		    // A false result from process, like an IOException while reading the file, ends in the
		    // "Cannot save file" message below.
		    result = ECheckin.getECheckinInstance().process(shipment);
		    } finally {
			// The stream is closed even when parsing or processing throws.
			fileIn.close();
		    }
		} catch (EPS.EPSFormatException exp) {
		    // Format errors return early with the parser's message and skip the result handling
		    // below.
		    request.setAttribute(ECheckinServlet.ERRORMESSAGE, "Upload UnSuccessful. "
			    		 	+ exp.getMessage());
		    doGet(request, response);
		    return;
		}
	    } else {
		request.setAttribute(ECheckinServlet.ERRORMESSAGE, "No attachment found.");
		doGet(request, response);
		return;
	    }
	} catch (IOException exp) {
	    result = false;
	}
	//
	//Place the result into a request attribute for the page.
	//
	if (result) {
	    request.setAttribute(ECheckinServlet.SPECIALMESSAGE, "Upload Successful.");
	} else {
	    request.setAttribute(ERRORMESSAGE, "Upload UnSuccessful. Cannot save file.");
	}
	doGet(request, response);
    }

    public String getServletInfo() {
        return "ServletInfo";
    }
}
