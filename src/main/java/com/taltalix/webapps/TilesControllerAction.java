package com.taltalix.webapps;

import com.taltalix.webapps.resources.SessionResource;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.actions.TilesAction;

/**
 * TilesControllerAction Custom Controller choose the right custom file
 */
public final class TilesControllerAction extends TilesAction {

    /**
     * Process the specified HTTP request and return an <code>ActionForward</code> instance describing where
     * control should be forwarded.
     *   
     *@param context - current component context
     *@param actionMapping - current action mapping
     *@param form - form for this action
     *@param request - current http request 
     *@param response - current http response
     *
     *@exception IOException if an input/output error occurs
     *@exception ServletException if a servlet exception occurs
     */
    public ActionForward execute(ComponentContext context, ActionMapping actionMapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException { 
    	
        // Real file system path of the web application root, used to find the custom form
        // variants.
        String path = getServlet().getServletContext().getRealPath("/");
        
        //get base file info from tile xml 
        String basefile = (String) context.getAttribute("BASEFILENAME");
        //split into directory and file name
		String pathtail = basefile.substring(0, basefile.lastIndexOf("/") + 1);
        String filename = basefile.substring(basefile.lastIndexOf("/") + 1, basefile.length());
        
        // For example, "/forms/patron.html" gives pathtail "/forms/" and filename "patron.html".
        // The leading slash is dropped before appending to the root path, and a name without "/"
        // gives an empty pathtail.
        if (pathtail.length() > 0 && pathtail.charAt(0) == '/') {
            path += pathtail.substring(1);
        } else {
            path += pathtail;
        }    
 
        
        HttpSession session = request.getSession();
        Locale localeLang =
            (Locale) session.getAttribute(SessionResource.LOCALE_NAME);
        String scope = (String) session.getAttribute(SessionResource.SCOPE);
        String ptype = (String) session.getAttribute(SessionResource.PTYPE);
        
        
        // Defaults when the session holds none: scope 0, ptype -1, no language. A non-numeric
        // session value makes parseInt throw NumberFormatException.
        int iScope = 0;
        int iPtype = -1;
        String sLang = "";

        if ( scope != null && scope.length() > 0 )
            iScope = Integer.parseInt( scope );

        if ( ptype != null && ptype.length() > 0 )
            iPtype = Integer.parseInt( ptype );

        // The lang request parameter takes priority over the session locale and also sets the
        // locale for this request. A session language such as "iii_spa" becomes "spa".
        String langParam = request.getParameter("lang");
        // Set the locale language for the scope object
        if ( langParam != null ) {
            sLang = langParam;
            this.setLocale(request, new Locale(sLang));
        } else if (localeLang != null) {
            String lang = localeLang.getLanguage();
            if (lang.startsWith("iii_")) {
                sLang = lang.substring(4);
            } else {
                sLang = lang;
            }
        }
        
        filename = CustomFormUtil.getFormName(path, filename, sLang, iScope, iPtype);
        
		// A "success" forward must be configured for this mapping.
		ActionForward oldForward = actionMapping.findForward("success");
        ActionForward newForward = new ActionForward();
        newForward.setName(oldForward.getName());
        // The path stays relative to the web application, pathtail as given plus the chosen
        // variant name.
        newForward.setPath(pathtail + filename);
       
        return newForward;
    }
}
