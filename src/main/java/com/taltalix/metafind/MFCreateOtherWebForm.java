/*
 * Generates six fixed HTML page templates and writes each one to the screens directory that
 * MFCreateUtil reports: two error pages, a help page, a patron verification form and two search
 * results layouts. The main method first requires at least three arguments and sets up log4j
 * console defaults. It then passes the whole argument array to MFCreateUtil.initialize, which must
 * return true before anything else is read from MFCreateUtil. Each page is built line by line in
 * its own StringBuffer and handed, with its constant file name, to MFCreateUtil.writeWebForm. The
 * pages share no state beyond the directory string. Markers of the form <!--{name}--> are written
 * out untouched as HTML comments, and nothing in this class fills them in.
 */
package com.taltalix.metafind;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Command-line entry point. All the work happens in main, and the constants below are the output
 * file names passed as the second argument to writeWebForm, so renaming one changes the file that
 * is produced.
 */
public class MFCreateOtherWebForm
{
    // create the logger
    private static Logger   mLog = Logger.getLogger(MFCreateOtherWebForm.class.getName());

    //--------------------------------------------------------------------------
    // constants
    //--------------------------------------------------------------------------
    private static final String     STANDARD_RESULTS_WEBFORM = "MFSearchResultsStandard.html";
    private static final String     TABBED_RESULTS_WEBFORM   = "MFSearchResultsTabbed.html";
    private static final String     HELP_WEBFORM             = "MFHelp.html";
    private static final String     PVERIFY_WEBFORM          = "MFPVerify.html";
    private static final String     ERROR_WEBFORM            = "MFError.html";
    private static final String     FATALERROR_WEBFORM       = "MFFatalError.html";

    /**
     * Private so the class is never instantiated; everything is used statically through main.
     */
    private MFCreateOtherWebForm() { 
    }

    /**
     * Runs one generation pass in a fixed order: argument check, initialization, directory check,
     * then six writes. Every failed precondition returns early and normally, so no form is written
     * and no non-zero exit status is set.
     */
    public static void main( String args[] )
    {
        // check arguments
        if ( args == null || args.length < 3 ) {
            // Written to standard output rather than mLog, since BasicConfigurator has not yet run
            // on this path.
            System.out.println("Usage: sAccountID $ICE_HOME $MUSE_HOME $IIIDB htmlDir [mildataHost] [mildataPort]");
            System.out.println("       IIIDB defaults to /iiidb");
            System.out.println("       htmlDir defaults to /http");
            System.out.println("       if output files are on a remote server ");
            System.out.println("       mildataHost is the resolvable name of the host");
            System.out.println("       mildataPort is the port that milwsdata is running");
            return;
        }
        // load the log4j defaults
        BasicConfigurator.configure();

        // read arguments for defaults
        boolean rtn = MFCreateUtil.initialize( MFCreateOtherWebForm.class.getName(), args );
        // print the parms
        MFCreateUtil.dump();

        // check the results
        if ( rtn == false )
        {
            // MFCreateUtil.dump ran before this check, so the parameter values are printed even
            // when initialization failed, which shows what was read before giving up.
            mLog.fatal("...Application NOT initialized successfully");
            return;
        }

        // create other web forms
        
        mLog.info("Generating Web Forms for " + MFCreateUtil.getAccountID() );
        
        //
        // check for a local environment
        String sScreensDir = MFCreateUtil.getScreensDirectory();
        // don't check for a screens directory if running remote
        if( !MFCreateUtil.isRemoteHost() )
        {
            // For a local run, a false result (per the log text, the directory did not exist or
            // could not be created) stops the run before any form is written. For a remote host
            // this check is skipped and the directory string goes to writeWebForm as it is.
            if( MFCreateUtil.checkDirExists(sScreensDir) == false )
            {
                mLog.fatal("directory did not exist or could not be created");
                mLog.fatal("...Application NOT initialized successfully");
                return;
            }
        }
        
        //
        // generate Error Web Form
        //
        StringBuffer    errorWebForm = new StringBuffer();
        // The error and fatal error pages are built from the same nine lines and differ only in
        // their output file name. A layout change made to one must be copied to the other if the
        // two are to stay alike.
        errorWebForm.append("<!--{mftoplogo}-->\n");
        errorWebForm.append("<br />\n");
        errorWebForm.append("<br />\n");
        errorWebForm.append("<strong><!--{mferrmsg}--></strong>\n");
        errorWebForm.append("<br />\n");
        errorWebForm.append("<br />\n");
        errorWebForm.append("<!--{mfhome}-->\n");
        errorWebForm.append("<br />\n");
        errorWebForm.append("<!--{mfbotlogo}-->\n");
        // No result of writeWebForm is checked here; the remaining forms are written in turn
        // regardless.
        MFCreateUtil.writeWebForm(errorWebForm.toString(), ERROR_WEBFORM, sScreensDir);
        
        
        //
        // generate Fatal Error Web Form
        //
        StringBuffer    fatalErrorWebForm = new StringBuffer();
        fatalErrorWebForm.append("<!--{mftoplogo}-->\n");
        fatalErrorWebForm.append("<br />\n");
        fatalErrorWebForm.append("<br />\n");
        fatalErrorWebForm.append("<strong><!--{mferrmsg}--></strong>\n");
        fatalErrorWebForm.append("<br />\n");
        fatalErrorWebForm.append("<br />\n");
        fatalErrorWebForm.append("<!--{mfhome}-->\n");
        fatalErrorWebForm.append("<br />\n");
        fatalErrorWebForm.append("<!--{mfbotlogo}-->\n");

        MFCreateUtil.writeWebForm(fatalErrorWebForm.toString(), FATALERROR_WEBFORM, sScreensDir);
        
        
        //
        // generate Help Web Form
        //
        StringBuffer    helpWebForm = new StringBuffer();
        helpWebForm.append("<!--{mftoplogo}-->\n");
        // The help page holds a message marker and the two search link markers in a navigation
        // area, and its content area has only a fixed heading and a single contact line.
        helpWebForm.append("<!--{mferrmsg}--> <br />\n");
        helpWebForm.append("<div class=\"appNavArea\">\n");
        helpWebForm.append("<!--{mfsimplesearchlink}-->\n");
        helpWebForm.append("<!--{mfadvsearchlink}-->\n");
        helpWebForm.append("</div>\n");
        helpWebForm.append("<div class=\"appContentArea\">\n");
        helpWebForm.append("<h1>Research Pro Help</h1>\n");
        helpWebForm.append("Please contact your librarian.\n");
        
        helpWebForm.append("</div>\n");
        helpWebForm.append("<!--{mfbotlogo}-->\n");

        MFCreateUtil.writeWebForm(helpWebForm.toString(), HELP_WEBFORM, sScreensDir);

        
        //
        // generate PVerify Web Form
        //
        StringBuffer    pverifyWebForm = new StringBuffer();
        // The name, barcode and PIN inputs are not written here. The form only places the mfname,
        // mfbarcode and mfpin markers in a two-column table whose left cells hold the labels, and
        // puts mfpatsubmit after the table.
        pverifyWebForm.append("<!--{mftoplogo}-->\n");
        pverifyWebForm.append("<div class=\"mfLabel\">My Record Login</div>\n");
        pverifyWebForm.append("<div class=\"mfLabel\">Please enter the following information:</div>\n");
        pverifyWebForm.append("<br />\n");
        // The message marker sits inside red, enlarged, emphasised text, so any message put there
        // stands out above the input table.
        pverifyWebForm.append("<font color=\"red\" size=\"+2\"><em><!--{mferrmsg}--></em></font>\n");
        pverifyWebForm.append("<br /><br />\n");
        pverifyWebForm.append("<p>&nbsp;</p> \n");
        pverifyWebForm.append("<td class=\"mfPVerifyTable\"><table>\n");

        pverifyWebForm.append("<table>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td width=\"18%\"></td>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">For example, type \"Prudence Richleau\" and then press the RETURN key.</div></td>\n");
        pverifyWebForm.append("</tr>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">Your name:</div></td>\n");
        pverifyWebForm.append("<td><!--{mfname}--></td>\n");
        pverifyWebForm.append("</tr>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td>&nbsp;</td>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">For example type 94608... and press Tab on your keyboard.</div></td>\n");
        pverifyWebForm.append("</tr>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">Your barcode#:</div></td>\n");
        pverifyWebForm.append("<td><!--{mfbarcode}--></td>\n");
        pverifyWebForm.append("</tr>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td>&nbsp;</td>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">Please enter your PERSONAL IDENTIFICATION NUMBER and click the button below.</div></td>\n");
        pverifyWebForm.append("<tr>\n");
        pverifyWebForm.append("<td><div class=\"mfLabel\">Your PIN:</div></td>\n");
        pverifyWebForm.append("<td><!--{mfpin}--></td>\n");
        pverifyWebForm.append("</tr>\n");
        pverifyWebForm.append("</table>\n");
        pverifyWebForm.append("<!--{mfpatsubmit}-->\n");
        pverifyWebForm.append("<!--{mfbotlogo}-->\n");

        MFCreateUtil.writeWebForm(pverifyWebForm.toString(), PVERIFY_WEBFORM, sScreensDir);

        //
        // generate Tabbed Results Web Form
        //
        StringBuffer    tabbedResultsWebForm = new StringBuffer();
        
        // The tabbed and standard results pages share the same header, search tools box and action
        // links and differ only in the content area below. A change to the shared parts must be
        // made in both blocks.
        tabbedResultsWebForm.append("<!--{mftoplogo}-->\n");
        tabbedResultsWebForm.append("<div>\n");
        tabbedResultsWebForm.append("<span class=\"mfSearchFormActions\">\n");
        tabbedResultsWebForm.append("<!--{mfrethome}-->\n");
        tabbedResultsWebForm.append("<!--{mfret2cat}-->\n");
        tabbedResultsWebForm.append("</span>\n");
        tabbedResultsWebForm.append("<span class=\"mfPageTitle\">Research Pro Tabbed Search Results</span>\n");
        tabbedResultsWebForm.append("</div>\n");
        tabbedResultsWebForm.append("<div> <!--{mferrmsg}--> </div>\n");
        tabbedResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        tabbedResultsWebForm.append("<div class=\"mfSearchTools\">\n");
        // These nested empty b elements get their look only from their CSS classes; the top set
        // here and the bottom set after the box content are kept as matching counterparts.
        tabbedResultsWebForm.append("<b class=\"top\"><b class=\"b1t\"></b><b class=\"b2t\"></b>\n");
        tabbedResultsWebForm.append("<b class=\"b3t\"></b><b class=\"b4t\"></b></b>\n");
        tabbedResultsWebForm.append("<div class=\"mfSearchToolsContent\"> \n");
        tabbedResultsWebForm.append("<span class=\"mfWidgetLabel\"> Search for:&nbsp; <!--{mfsearchterm}-->\n");
        tabbedResultsWebForm.append(" as <!--{mfsearchindex}-->\n");
        tabbedResultsWebForm.append("</span>\n");
        tabbedResultsWebForm.append("<!--{mfsearch}-->\n");
        tabbedResultsWebForm.append("</div>\n");
        tabbedResultsWebForm.append("<b class=\"bottom\">\n");
        tabbedResultsWebForm.append("<b class=\"b4b\"></b><b class=\"b3b\"></b>\n");
        tabbedResultsWebForm.append("<b class=\"b2b\"></b><b class=\"b1b\"></b></b>\n");
        tabbedResultsWebForm.append("</div>\n");
        tabbedResultsWebForm.append("<div>\n");
        tabbedResultsWebForm.append("<span class=\"mfSearchFormActions\">\n");
        tabbedResultsWebForm.append("<!--{mfnewsearch}-->\n");
        tabbedResultsWebForm.append("<!--{mfothersearch}-->\n");
        tabbedResultsWebForm.append("<!--{mfhelp}-->\n");
        tabbedResultsWebForm.append("</span>\n");
        tabbedResultsWebForm.append("</div>\n");
        tabbedResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        tabbedResultsWebForm.append("<div class=\"mfContentArea\">\n");
        tabbedResultsWebForm.append("<span class=\"mfResultsView\">Results Format <!--{mfresultsview}--> </span>\n");
        tabbedResultsWebForm.append("<div class=\"mfCenter\">You searched for:\n");
        tabbedResultsWebForm.append("<span class=\"mfLabel\"> <!--{mfsearchquery}--> </span>\n");
        tabbedResultsWebForm.append("</div>\n");
        // In the tabbed layout the results marker sits inside the content area, just before an
        // empty wrapper div.
        tabbedResultsWebForm.append("<!--{mfsearchresults}-->\n");
        tabbedResultsWebForm.append("<div id=\"wrapper\"> </div>\n");
        tabbedResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        tabbedResultsWebForm.append("<br /><br />\n");
        tabbedResultsWebForm.append("</div>\n");
        tabbedResultsWebForm.append("<br />\n");
        tabbedResultsWebForm.append("<!--{mfbotlogo}-->\n");

        MFCreateUtil.writeWebForm(tabbedResultsWebForm.toString(), TABBED_RESULTS_WEBFORM, sScreensDir);
        
        //
        // generate Standard Results Web Form
        //
        StringBuffer    standardResultsWebForm = new StringBuffer();
        
        standardResultsWebForm.append("<!--{mftoplogo}-->\n");
        standardResultsWebForm.append("<div>\n");
        standardResultsWebForm.append("<span class=\"mfSearchFormActions\">\n");
        standardResultsWebForm.append("<!--{mfrethome}-->\n");
        standardResultsWebForm.append("<!--{mfret2cat}-->\n");
        standardResultsWebForm.append("</span>\n");
        standardResultsWebForm.append("<span class=\"mfPageTitle\">Research Pro Standard Search Results</span>\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<div> <!--{mferrmsg}--> </div>\n");
        standardResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        standardResultsWebForm.append("<div class=\"mfSearchTools\">\n");
        standardResultsWebForm.append("<b class=\"top\">\n");
        standardResultsWebForm.append("<b class=\"b1t\"></b><b class=\"b2t\"></b>\n");
        standardResultsWebForm.append("<b class=\"b3t\"></b><b class=\"b4t\"></b></b>\n");
        standardResultsWebForm.append("<div class=\"mfSearchToolsContent\"> \n");
        // Uses the mfSearchToolsLabel class where the tabbed form uses mfWidgetLabel; apart from
        // the extra line break after the top b element, the rest of the search tools box matches
        // the tabbed one.
        standardResultsWebForm.append("<span class=\"mfSearchToolsLabel\"> Search for:&nbsp; <!--{mfsearchterm}--> \n");
        standardResultsWebForm.append("as  <!--{mfsearchindex}-->\n");
        standardResultsWebForm.append("</span>\n");
        standardResultsWebForm.append("<!--{mfsearch}-->\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<b class=\"bottom\">\n");
        standardResultsWebForm.append("<b class=\"b4b\"></b><b class=\"b3b\"></b>\n");
        standardResultsWebForm.append("<b class=\"b2b\"></b><b class=\"b1b\"></b></b>\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<div>\n");
        standardResultsWebForm.append("<span class=\"mfSearchFormActions\">\n");
        standardResultsWebForm.append("<!--{mfnewsearch}-->\n");
        standardResultsWebForm.append("<!--{mfothersearch}-->\n");
        standardResultsWebForm.append("<!--{mfhelp}-->\n");
        standardResultsWebForm.append("</span>\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        standardResultsWebForm.append("<div class=\"mfContentArea\">\n");
        standardResultsWebForm.append("<span class=\"mfResultsView\">Results Format <!--{mfresultsview}--> </span>\n");
        standardResultsWebForm.append("<div class=\"mfCenter\">You searched for:\n");
        standardResultsWebForm.append("<span class=\"mfLabel\"> <!--{mfsearchquery}--> </span>\n");
        standardResultsWebForm.append("</div>\n");
        // The wrapper holds an empty status pane and a content pane with an empty AllResources
        // div. None of them is filled here; they are only given ids and left empty in the
        // template.
        standardResultsWebForm.append("<div id=\"wrapper\">\n");
        standardResultsWebForm.append("<div id=\"mfStandardStatusPane\"></div>\n");
        standardResultsWebForm.append("<div id=\"mfStandardContentPane\">\n");
        standardResultsWebForm.append("<div id=\"AllResources\"> </div>\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<div style=\"clear:both;\"></div>\n");
        standardResultsWebForm.append("<br /><br />\n");
        standardResultsWebForm.append("</div>\n");
        standardResultsWebForm.append("<br />\n");
        standardResultsWebForm.append("<!--{mfbotlogo}-->\n");
        // Unlike the tabbed form, the results marker comes last, after the bottom logo marker and
        // outside the content area.
        standardResultsWebForm.append("<!--{mfsearchresults}-->\n");

        // This is the last write of the run, after which main returns.
        MFCreateUtil.writeWebForm(standardResultsWebForm.toString(), STANDARD_RESULTS_WEBFORM, sScreensDir);
    }
}
