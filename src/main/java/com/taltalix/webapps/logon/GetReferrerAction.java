/*
 * Saves a location to return to in the session under "com.taltalix.referrer". The location comes
 * from the query string when it starts with "url=" or contains "ref=", and in those cases the
 * action forwards to "forward". Otherwise it comes from the Referer header, is stored only when
 * its path lies outside this web application's context path, and the action returns null.
 */
package com.taltalix.webapps.logon;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetReferrerAction extends Action
{
  public static String m_sWebAppName= null;

  public ActionForward execute( ActionMapping mapping,
                                ActionForm form,
                                HttpServletRequest request,
			                          HttpServletResponse response )
                                throws Exception
  {
    // STEP 1: get redirecting location from query string and save it to the session.
    String sURL = request.getQueryString();
    if ( sURL != null )
    {
      // Everything after the prefix is stored as it appears in the raw query string. For example,
      // "url=/a?b=1" stores "/a?b=1".
      if( sURL.startsWith( "url=" ) )
      {
        HttpSession session = request.getSession( );
        System.out.println( "query string = " + sURL );
        session.setAttribute("com.taltalix.referrer", sURL.substring(4)); 
        return mapping.findForward( "forward" );
      }
      int r = sURL.indexOf( "ref=" );
      if( r >= 0 )
      {
        HttpSession session = request.getSession( );
        session.setAttribute( "com.taltalix.referrer", sURL.substring(r+4) );
        return mapping.findForward( "forward" );
      }
    }

    // STEP 2: get redirecting location from referrer and check if it is in 
    //         the same application.

    String referrer;
    Enumeration enumer = request.getHeaders( "Referer" );
    if( enumer.hasMoreElements() )
    {
      referrer = (String)enumer.nextElement();  
    }
    else
    {
      // "/" has no protocol, so parsing it below throws MalformedURLException and the method
      // returns without storing anything.
      referrer = "/";
    }

    // STEP 3: save referrer to session attribute if it does not come from
    //         current web application.

    String sCtxtPath = request.getContextPath( ); 

    URL url;
    try
    {
      url = new URL( referrer );
    }
    catch( MalformedURLException mfe )
    {
      return( null ); 
    }

    String path = url.getPath( );
    if( path == null )
    {
      return( null );
    }

    // Worked example: with context path "/app", a referrer path of "/app/page" is not stored,
    // while "/other/page" is stored.
    if( !path.startsWith( sCtxtPath ) )
    { 
      HttpSession session = request.getSession();
      session.setAttribute("com.taltalix.referrer", referrer); 
    }

    return null;
  }
}
