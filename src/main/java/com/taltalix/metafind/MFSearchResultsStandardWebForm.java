/*
 * Page template for the standard search-results layout. It is loaded from a file by create or
 * built from fixed HTML lines by createDefault. Placeholders such as <!--{mfsearch}--> are then
 * filled one line at a time by processLine. Each line goes first to the superclass, then to
 * matchAndReplace, and finally to this class's handling of the results block and button icons.
 * Before any line is passed in, the token list must be built.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFSearchResultsStandardWebForm extends MFSearchResultsWebForm {
    private static Logger mLog = Logger.getLogger(MFSearchResultsStandardWebForm.class.getName());

    /**
     * Both constructors are private, so forms come only from the two factory methods, which also
     * build the token list.
     */
    private MFSearchResultsStandardWebForm(String fileName) {
        super(fileName);
    }

    private MFSearchResultsStandardWebForm() {
    }

    /**
     * Returns null when processWebFile rejects the file name. Otherwise the form is built from
     * that file, its token list is created and its name comment is added, in that order.
     */
    public static MFSearchResultsStandardWebForm create(String fileName) {
        MFSearchResultsStandardWebForm webForm = null;
        if (processWebFile(fileName)) {
            webForm = new MFSearchResultsStandardWebForm(fileName);
            if (null != webForm) {
                webForm.createTokenList();
                webForm.addNameComment();
            }
        }
        return webForm;
    }

    /**
     * Needs no file. The lines are appended in page order, and each <!--{name}--> comment marks a
     * spot that processLine later fills. createTokenList runs once, after the last line is added.
     */
    public static MFSearchResultsStandardWebForm createDefault() {
        MFSearchResultsStandardWebForm webForm = new MFSearchResultsStandardWebForm();
        webForm.setDefaultFormName("MFSearchResultsStandard");
        webForm.addToWebForm("<!--{mftoplogo}-->");
        webForm.addToWebForm("<div>");
        webForm.addToWebForm("<span class=\"mfSearchFormActions\">");
        webForm.addToWebForm("<!--{mfrethome}-->");
        webForm.addToWebForm("<!--{mfret2cat}-->");
        webForm.addToWebForm("</span>");
        webForm.addToWebForm("<span class=\"mfPageTitle\">Research Pro Standard Search Results</span>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<div> <!--{mferrmsg}--> </div>");
        webForm.addToWebForm("<div style=\"clear:both;\"></div>");
        webForm.addToWebForm("<div class=\"mfSearchTools\">");
        webForm.addToWebForm("<b class=\"top\">");
        webForm.addToWebForm("<b class=\"b1t\"></b><b class=\"b2t\"></b>");
        webForm.addToWebForm("<b class=\"b3t\"></b><b class=\"b4t\"></b></b>");
        webForm.addToWebForm("<div class=\"mfSearchToolsContent\"> ");
        webForm.addToWebForm("<span class=\"mfSearchToolsLabel\"> Search for:&nbsp; <!--{mfsearchterm}--> ");
        webForm.addToWebForm("as  <!--{mfsearchindex}-->");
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
        webForm.addToWebForm("<div id=\"wrapper\">");
        webForm.addToWebForm("<div id=\"mfStandardStatusPane\"></div>");
        webForm.addToWebForm("<div id=\"mfStandardContentPane\">");
        webForm.addToWebForm("<div id=\"AllResources\"> </div>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<div style=\"clear:both;\"></div>");
        webForm.addToWebForm("<br /><br />");
        webForm.addToWebForm("</div>");
        webForm.addToWebForm("<br />");
        webForm.addToWebForm("<!--{mfbotlogo}-->");
        webForm.addToWebForm("<!-- default MFSearchResultsStandard.html -->");
        webForm.createTokenList();
        return webForm;
    }

    /**
     * Only delegates, so the standard form builds its token list exactly as the base form does.
     */
    public void createTokenList() {
        super.createTokenList();
    }

    /**
     * Returns null only when the data or its line is null. In every other case it returns either a
     * replacement or the original line unchanged.
     */
    public String processLine(MFAssortedData assortedData) {
        if (null == assortedData || null == assortedData.getWebFormLine())
            return null;

        // The layout attribute is set before the superclass is called, so the superclass already
        // sees this request as "standard".
        assortedData.setAttribute("standard");

        // Any non-null result from the superclass wins, and none of the handling below runs.
        String sReplace = super.processLine(assortedData);
        if (null != sReplace)
            return sReplace;
        // find is called only once, so only the first placeholder on a line is looked up here.
        Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());
        StringBuffer sBuffer = new StringBuffer();

        String sAttribute = assortedData.getAttribute();
        if (null == lineMatcher || !lineMatcher.find())
            return assortedData.getWebFormLine();

        String sLanguage = assortedData.getLanguage();
        String sAccountID = assortedData.getAccountID();
        // Group 1 of the token pattern is taken as the placeholder name that getToken looks up.
        String sToken = lineMatcher.group(1);
        if (null == sToken)
            return assortedData.getWebFormLine();

        // Placeholder names with no registered token leave the line as it is.
        MFToken token = getToken(sToken);
        if (null == token)
            return assortedData.getWebFormLine();

        // matchAndReplace gets the next chance; a non-null result ends processing.
        sReplace = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);
        if (null != sReplace)
            return sReplace;

        // For the line "<!--{mfsearchresults}-->", this branch returns the JSP imports followed by
        // the standard-results JSP. That JSP is built with the could-not-connect message for the
        // request's application and language. Nothing else on the line is kept.
        if (token.getType().equals("webform")) {
            if (token.getName().equals("mfsearchresults")) {
                return getSearchResultsImportsJSP() + getSearchResultsStandardJSP(getCouldNotConnectMessage(assortedData.getApplication(), sLanguage), sLanguage, sAccountID);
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
        return("320.17");
    }
}
