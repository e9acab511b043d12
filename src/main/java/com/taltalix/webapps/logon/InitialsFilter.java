/*
 * Wraps each HTTP request to manage per-session login data and a strings resource held for the
 * current thread. Posts to /login/j_security_check free the session's current login slot in
 * InitialsLoginModule and are redirected to the logoff page without reaching the chain. Other
 * requests copy the session's strings resource to the thread, record the caller's host and
 * initials when a login is known, and apply an optional lang parameter as the session locale.
 * After the chain runs, they save the thread's resource back into the session. The thread's
 * resource and refresh flag are always cleared afterwards, even when the chain throws.
 */
package com.taltalix.webapps.logon;

import com.taltalix.resources.StringsResource;
import com.taltalix.webapps.resources.SessionResource;
import com.taltalix.webapps.resources.WebAppMessageResources;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Sets up the per-thread strings resource and the session's initials and
 * locale for each request, and redirects login submissions to the logoff page.
 */
public class InitialsFilter implements Filter
{

  private static Logger log;
  private static int testCalled = 0;
  
  private ServletContext m_ServletContext;
  
  LoginHandler m_LoginHandler = null;
  
  public InitialsFilter()
  {
  }

  public synchronized void init(FilterConfig filterConfig)
    throws ServletException
  {
  }
  
  /**
   * Creates the shared logger on first use. The static lock makes concurrent requests create it
   * only once.
   */
  private static synchronized Logger getLog()
  {
    if(log == null)
    {
      log = Logger.getLogger(LoginFilter.class);
    }
    
    return(log);
  }

  public void doFilter(ServletRequest request, ServletResponse response,
          FilterChain chain) throws IOException, ServletException
  {
    getLog();
    
    if(request instanceof HttpServletRequest)
    {
      HttpServletRequest req = (HttpServletRequest)request;
      HttpServletResponse res = (HttpServletResponse)response;
      // getSession creates a session if none exists, so a session id is always available for the
      // lookups below.
      HttpSession session = req.getSession();
      
      // A login submission clears the current login of this session and
      // goes to the logoff page.
      if(req.getServletPath().equals("/login/j_security_check"))
      {
        // The shared slot is cleared only if this session currently holds it, and then this
        // session's stored login info is dropped as well.
        InitialsLoginModule.clearCurrentLogin(session.getId());

        // The redirect target is built from the context path. With context "/app", the browser is
        // sent to "/app/logoff/logoff.do", and the submission is not passed down the chain.
        String URL = req.getContextPath() + "/logoff/logoff.do";
        res.sendRedirect(URL);
        
        return;
      }
        
      // It may or may not have a login associated with this session
      
      InitialsLoginModule.LoginUserInfo info = InitialsLoginModule.getLoginUserInfo(session.getId());
        
      StringsResource sr = (StringsResource)session.getAttribute(SessionResource.MILSTRINGS_NAME);
      if(sr != null)
      {
        // The resource saved by an earlier request is installed before the chain runs, so code
        // further down can read it for this request.
        WebAppMessageResources.setThreadStringsResource(sr);
      }
        
      try
      {          
        // setAttribute throws IllegalStateException when the session has been invalidated. The
        // exception is swallowed so the request still proceeds.
        try
        {
          if(info != null)
          {            
            // Recording the host also refreshes nothing in the login timing. Only setSessionId and
            // setLoginStatusType update the last-touched time.
            info.setHostIP(request.getRemoteHost());
            session.setAttribute("initials", info.getInitials());
          }
          
          String lang = request.getParameter("lang");
          if(lang != null && lang.length() > 0)
          {
            // The one-argument Locale treats the whole string as the language, so lang=en gives a
            // locale whose language is "iii_en".
            Locale locale = new Locale("iii_" + lang);
            session.setAttribute("org.apache.struts.action.LOCALE", locale);
            // Marks the thread's strings resource to be reloaded for the new locale during this
            // request.
            WebAppMessageResources.setThreadStringsResourceRefresh(true);
          }            
        }
        catch(IllegalStateException e) { }
          
        chain.doFilter(request, response);

        // The chain may have replaced or created the thread's resource, so it is read again before
        // being saved into the session.
        sr = WebAppMessageResources.getThreadStringsResource();

        // Keep the thread's strings resource in the session for later requests
        try
        {
          if(sr != null)
          {
            session.setAttribute(SessionResource.MILSTRINGS_NAME, sr);
          }
        }
        catch(IllegalStateException e) { }
      }
      finally
      {
        // Clearing both values stops the next request served on this pooled thread from seeing
        // this session's resource or refresh flag.
        WebAppMessageResources.setThreadStringsResourceRefresh(false);
        WebAppMessageResources.setThreadStringsResource(null);
      }
    }
  }


  public void destroy()
  {
  }

}
