/*
 * Page template for the tabbed search-results layout. It is read from a file by create, or
 * assembled from fixed HTML lines by createDefault. processLine fills one placeholder per line,
 * trying the superclass first, then matchAndReplace, then its own tabbed results block and button
 * icons. Every line it handles is tagged "tabbed" so that shared code can tell the layout apart.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFSearchResultsTabbedWebForm extends MFSearchResultsWebForm {
    private static Logger mLog = Logger.getLogger(MFSearchResultsTabbedWebForm.class.getName());

    /**
     * Private constructors force construction through create or createDefault, both of which build
     * the token list.
     */
    private MFSearchResultsTabbedWebForm(String fileName) {
        super(fileName);
    }

    private MFSearchResultsTabbedWebForm() {
    }

    /**
     * A rejected file name gives null. An accepted one yields a form whose token list and name
     * comment are set up before it is returned.
     */
    public static MFSearchResultsTabbedWebForm create(String fileName) {
        MFSearchResultsTabbedWebForm webForm = null;
        if (processWebFile(fileName)) {
            webForm = new MFSearchResultsTabbedWebForm(fileName);
            if (null != webForm) {
                webForm.createTokenList();
                webForm.addNameComment();
            }
        }
        return webForm;
    }

    /**
     * The default page matches the standard one except for its title and a single empty wrapper
     * div. Its token list is built only after the final line is appended.
     */
    public static MFSearchResultsTabbedWebForm createDefault() {
        MFSearchResultsTabbedWebForm webForm = new MFSearchResultsTabbedWebForm();
        webForm.setDefaultFormName("MFSearchResultsTabbed");
        webForm.addToWebForm("<!--{mftoplogo}-->");
        webForm.addToWebForm("<div>");
        webForm.addToWebForm("<span class=\"mfSearchFormActions\">");
        webForm.addToWebForm("<!--{mfrethome}-->");
        webForm.addToWebForm("<!--{mfret2cat}-->");
        webForm.addToWebForm("</span>");
        webForm.addToWebForm("<span class=\"mfPageTitle\">Research Pro Tabbed Search Results</span>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<div> <!--{mferrmsg}--> </div>");
        webForm.addToWebForm("<div style=\"clear:both;\"></div>");
        webForm.addToWebForm("<div class=\"mfSearchTools\">");
        webForm.addToWebForm("<b class=\"top\"><b class=\"b1t\"></b><b class=\"b2t\"></b>");
        webForm.addToWebForm("<b class=\"b3t\"></b><b class=\"b4t\"></b></b>");
        webForm.addToWebForm("<div class=\"mfSearchToolsContent\"> ");
        webForm.addToWebForm("<span class=\"mfWidgetLabel\"> Search for:&nbsp; <!--{mfsearchterm}-->");
        webForm.addToWebForm(" as <!--{mfsearchindex}-->");
        webForm.addToWebForm("</span>");
        webForm.addToWebForm("<!--{mfsearch}-->");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<b class=\"bottom\">");
        webForm.addToWebForm("<b class=\"b4b\"></b><b class=\"b3b\"></b>");
        webForm.addToWebForm("<b class=\"b2b\"></b><b class=\"b1b\"></b></b>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<div>");
        webForm.addToWebForm("<span class=\"mfSearchFormActions\">");
        webForm.addToWebForm("<!--{mfnewsearch}-->"); 
        webForm.addToWebForm("<!--{mfothersearch}-->");
        webForm.addToWebForm("<!--{mfhelp}-->");
        webForm.addToWebForm("</span>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<div style=\"clear:both;\"></div>");
        webForm.addToWebForm("<div class=\"mfContentArea\">");
        webForm.addToWebForm("<span class=\"mfResultsView\">Results Format <!--{mfresultsview}--> </span>");
        webForm.addToWebForm("<div class=\"mfCenter\">You searched for:");
        webForm.addToWebForm("<span class=\"mfLabel\"> <!--{mfsearchquery}--> </span>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<!--{mfsearchresults}-->");
        webForm.addToWebForm("<div id=\"wrapper\"> </div>");
        webForm.addToWebForm("<div style=\"clear:both;\"></div>");
        webForm.addToWebForm("<br /><br />");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<br />");
        webForm.addToWebForm("<!--{mfbotlogo}-->");
        webForm.addToWebForm("<!-- default MFSearchResultsTabbed.html -->");
        webForm.createTokenList();
        return webForm;
    }
    /**
     * Plain delegation to the base form's token-list building.
     */
    public void createTokenList() {
        super.createTokenList();
    }

    /**
     * Null data or a null line returns null. Unhandled lines come back unchanged.
     */
    public String processLine(MFAssortedData assortedData) {
        if (null == assortedData || null == assortedData.getWebFormLine())
            return null;

        // Tagged "tabbed" before the superclass call, so the superclass processes the line as the
        // tabbed layout.
        assortedData.setAttribute("tabbed");

        // A non-null result from the superclass is final.
        String sReplace = super.processLine(assortedData);
        if (null != sReplace)
            return sReplace;
        // Only the first pattern match on the line is examined, because find is called once.
        Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());
        StringBuffer sBuffer = new StringBuffer();

        String sAttribute = assortedData.getAttribute();
        if (null == lineMatcher || !lineMatcher.find())
            return assortedData.getWebFormLine();

        String sLanguage = assortedData.getLanguage();
        String sAccountID = assortedData.getAccountID();
        String sToken = lineMatcher.group(1);
        if (null == sToken)
            return assortedData.getWebFormLine();

        // An unknown placeholder name returns the line untouched.
        MFToken token = getToken(sToken);
        if (null == token)
            return assortedData.getWebFormLine();

        // matchAndReplace is tried before the type checks below.
        sReplace = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);
        if (null != sReplace)
            return sReplace;

        // The mfsearchresults placeholder becomes the JSP imports plus the tabbed-results JSP,
        // built with the could-not-connect message for this application and language. The result
        // replaces the whole line.
        if (token.getType().equals("webform")) {
            if (token.getName().equals("mfsearchresults")) {
                return getSearchResultsImportsJSP() + getSearchResultsTabbedJSP(getCouldNotConnectMessage(assortedData.getApplication(), sLanguage), sLanguage, sAccountID);
            }
        }
        else if (token.getType().equals("formelement") && token.getTypeAction().equals("button")) {
            String iconOption = getTokenOption(token.getActionOption(), sLanguage);
            if (null != iconOption) {
                return replace(lineMatcher, token.getName(), iconOption);
            }
        }

        return assortedData.getWebFormLine();
    }

    public static String getVersion() {
        return("320.18");
    }
}
