/*
 * Blocks cross-site POST requests by checking where each POST says it came from, and lets every
 * other method through unchecked. Init reads the node's host name from the NODEFQHOST environment
 * variable and resolves the set of accepted addresses once. Each POST takes its source from
 * Origin, or from Referer when Origin is absent. The request is refused with 403 unless the source
 * URL's host matches that name or one of those addresses.
 */
package com.taltalix.servlet.filter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public final class CSRFFilter
    implements Filter
{ 
    /*==================================================
      Log4J logger for this class
      ==================================================*/
    private static Logger logger = null;

    /*==================================================
      instance variables
      ==================================================*/
    private FilterConfig filterConfig = null;
    private String fqhost; 
    private InetAddress inetAddr = null;
    /** The node's address, this machine's own and its loopback address, found once at init. */
    private InetAddress[] hostAddrs = null;

    /*==================================================
      Filter interface methods
      ==================================================*/
    public void init(FilterConfig config) throws ServletException {
	this.filterConfig = config;
	// If NODEFQHOST is unset this is null, and the first host comparison in doFilter is then
	// always false.
	fqhost = System.getenv("NODEFQHOST") ; 
	try {
	  inetAddr = InetAddress.getByName(fqhost) ;
	  hostAddrs = new InetAddress[] { inetAddr, InetAddress.getLocalHost(), InetAddress.getLoopbackAddress() };
	}
	catch(Exception e) {
	  // unresolvable host: only the host name comparison is used
	}
    }

    private void refuse(ServletResponse response,String origin)
	throws IOException { 

	// The logger is created on the first refusal and shared by all instances through the static
	// field.
	if(logger==null) {
	  logger = Logger.getLogger("com.taltalix.servlet.filter.CSRFFilter");
	}
	logger.warn("Potential CSRF request from "+(origin==null? "Unknown" : origin));
	HttpServletResponse hres = (HttpServletResponse)response;
	// The chain is not called after this, so the refused request never reaches the servlet.
	hres.sendError(403);
    }

    public void doFilter(ServletRequest req,ServletResponse res,
                         FilterChain filterChain)
	throws IOException,ServletException {

	HttpServletRequest hreq = (HttpServletRequest)req;
	if(hreq.getMethod().equals("POST")){ 
	    String origin = hreq.getHeader("Origin");
	    if (origin == null) 
		origin = hreq.getHeader("Referer");
	    // The literal text "null" is refused just like a missing header.
	    if(origin==null || origin.equals("null")) { 
		refuse(res, origin);
		return;
	    }
	    try { 
		URL originURL = new URL(origin);
		String host = originURL.getHost();
		boolean good = false ;
	 	if(host.equalsIgnoreCase(fqhost)) {
		  good = true ;
	 	}
		else if(hostAddrs != null) {
		  // the node's names and this machine's own and loopback names; other names are not resolved
		  for(InetAddress a : hostAddrs) {
		    if(host.equalsIgnoreCase(a.getHostAddress()) ||
		       host.equalsIgnoreCase(a.getHostName())) {
		      good = true ;
		    }
		  }
		}
		if(!good) {
		    refuse(res, origin);
		    return;
		}
	    }
	    catch(Exception e) {
		refuse(res, origin);
		return;
	    } 
	}
	filterChain.doFilter(req, res);
    }
    
    public void destroy() {
    }
}
