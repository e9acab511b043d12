/*
 * Answers a session check with a plain text body: "sessionlives" when the HTTP session holds an
 * ICE connection under "iceconnect", otherwise "sessionexpired". It writes straight to the
 * response stream and returns no forward, so Struts renders no page.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.net.ICEConnect;
import com.taltalix.milstring;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;

public class MFVerifySessionAction extends MFAction {

   private final static Logger mLog = Logger.getLogger(MFVerifySessionAction.class.getName());

   public ActionForward execute (
              ActionMapping mapping,
              ActionForm form,
              HttpServletRequest request,
              HttpServletResponse response)
              throws Exception {

      Date requestDateTime = new Date();
      mLog.debug(" ");
      mLog.debug("MFVerifySessionAction.execute(...) at " + requestDateTime.toString () );

      ActionServlet actionServlet = getServlet();
      ServletContext application = actionServlet.getServletContext();
      // getSession(true) creates a session when none exists; such a new session has no
      // "iceconnect" attribute and is reported as expired.
      HttpSession session = request.getSession(true);

      String sLanguage = (String)session.getAttribute("language");
      // Falls back to "eng" when the session holds no language.
      if(sLanguage == null){ sLanguage = "eng";}

      milstring oneLangMilString = (milstring)application.getAttribute(sLanguage + "MilString");

      OutputStream someOutputStream =  response.getOutputStream();

      PrintStream somePrintStream = new PrintStream(someOutputStream);
      ICEConnect iceConnect = (ICEConnect)session.getAttribute("iceconnect");
      if(iceConnect == null){
				mLog.debug("sessionexpired");
				somePrintStream.print("sessionexpired");
      }else{
				mLog.debug("sessionlives");				
				somePrintStream.print("sessionlives");				
      }
      // A null forward tells Struts the response has already been written.
      return null;
   }


 public static String getVersion() { return "320.3"; }

}
