/*
 * Turns the patron-verification login page template into HTML, one template line at a time.
 * `create` loads a named web file, while `createDefault` builds the same layout in memory from
 * fixed markup. Both register the page's tokens so that `processLine` can find `<!--{name}-->`
 * placeholders and swap them for markup. The name, barcode and PIN placeholders become text
 * inputs, the other placeholders become buttons or the error message, and lines without a known
 * token come back unchanged. Two settings decide which input fields appear: the instance flag
 * `m_bEo_patron_pin` and the shared `m_sCheckName` option.
 */
package com.taltalix.metafind;

import com.taltalix.eo;
import com.taltalix.html.TextInput;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFPVerifyWebForm extends MFBaseWebForm {

    private static Logger mLog = Logger.getLogger( MFPVerifyWebForm.class.getName() );
    /**
     * Static, so every instance shares it. The first `processLine` call loads it, and it is never
     * reloaded afterwards.
     */
    private static String m_sCheckName = null;
    /**
     * Read once, when the instance is built. When false, `processLine` leaves mfpin unexpanded and
     * `getPatronSubmit` passes an empty PIN message to the page script.
     */
    boolean m_bEo_patron_pin = eo.getEOBoolean( "patron_pin", false );  //Used for patron session password login page -- mfpin

    public static String getVersion() {
        return "320.11";
    }

    /**
     * Used only by `createDefault`, which supplies the markup itself instead of reading it from a
     * file.
     */
    private MFPVerifyWebForm(){
    }

    private MFPVerifyWebForm(String fileName) {
        super(fileName);
    }

    public static MFPVerifyWebForm create(String fileName) {
        MFPVerifyWebForm webForm = null;
        // Returns null when `processWebFile` rejects the file name, so callers must check the
        // result before using it.
        if (processWebFile(fileName)) {
            webForm = new MFPVerifyWebForm(fileName);
            if (webForm != null) {
                // Registers the tokens that `processLine` resolves through `getQualifiedToken`.
                // Without them, every placeholder line would pass through unchanged.
                webForm.createTokenList();
                webForm.addNameComment();
            }
        }
        return webForm;
    }

    /**
     * Builds the fallback page from fixed markup. Its placeholders are the same tokens that
     * `create` expects to find in a file.
     */
    public static MFPVerifyWebForm createDefault() {
        MFPVerifyWebForm webForm = new MFPVerifyWebForm();
        if (webForm != null) {
            webForm.setDefaultFormName("MFPVerify");
            // Each `<!--{name}-->` comment below names a token from `createTokenList`, and
            // `processLine` replaces it when the page is rendered.
            webForm.addToWebForm("<!-- Default MFPVerify.html from Java Source Code -->");
            webForm.addToWebForm("<!--{mftoplogo}-->");
            webForm.addToWebForm("<div class=\"mfLabel\">My Record Login</div>");
            webForm.addToWebForm("<div class=\"mfLabel\">Please enter the following information:</div>");
            webForm.addToWebForm("<br />");
            webForm.addToWebForm("<font color=\"red\" size=\"+2\"><em><!--{mferrmsg}--></em></font>");
            webForm.addToWebForm("<br /><br />");
            webForm.addToWebForm("<p>&nbsp;</p> ");
            webForm.addToWebForm("<td class=\"mfPVerifyTable\"><table>");
            webForm.addToWebForm("<table>");
            webForm.addToWebForm("<tr>");
            webForm.addToWebForm("<td width=\"18%\"></td>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">For example, type \"Jane Smith\" and then press the RETURN key.</div></td>");
            webForm.addToWebForm("</tr>");
            webForm.addToWebForm("<tr>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">Your name:</div></td>");
            webForm.addToWebForm("<td><!--{mfname}--></td>");
            webForm.addToWebForm("</tr>");
            webForm.addToWebForm("<tr>");
            webForm.addToWebForm("<td>&nbsp;</td>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">For example type 312312... and press Tab on your keyboard.</div></td>");
            webForm.addToWebForm("</tr>");
            webForm.addToWebForm("<tr>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">Your barcode#:</div></td>");
            webForm.addToWebForm("<td><!--{mfbarcode}--></td>");
            webForm.addToWebForm("</tr>");
            webForm.addToWebForm("<tr>");
	    webForm.addToWebForm("<td>&nbsp;</td>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">Please enter your PERSONAL IDENTIFICATION NUMBER and click the button below.</div></td>");
            webForm.addToWebForm("<tr>");
            webForm.addToWebForm("<td><div class=\"mfLabel\">Your PIN:</div></td>");
            webForm.addToWebForm("<td><!--{mfpin}--></td>");
            webForm.addToWebForm("</tr>");
            webForm.addToWebForm("</table>");
            webForm.addToWebForm("<!--{mfpatsubmit}-->");
            webForm.addToWebForm("<!--{mfbotlogo}-->");
            // Unlike `create`, this path registers the tokens but does not call `addNameComment`.
            webForm.createTokenList();
        }
        return webForm;
    }



    /**
     * Four-argument entries also name the option that supplies the button icon, and that option is
     * later passed to `getTokenOption` in `processLine`. The input tokens carry only the element
     * kind "input".
     */
    public void createTokenList(){
        addToken("mftoplogo",    "wwwoption",   "MF_TOPLOGO");
        addToken("mfbotlogo",    "wwwoption",   "MF_BOTLOGO");
        addToken("mfret2cat",    "formelement", "button",    "MF_ICON_RET2CAT");
        addToken("mfrethome",    "formelement", "button",    "MF_ICON_RETHOME");
        addToken("mfhelp",       "formelement", "button",    "MF_ICON_HELP");
        // Has no element kind. `processLine` fills this token from `getErrMsgJSP` rather than from
        // an icon option.
        addToken("mferrmsg",     "formelement", null);
        addToken("mfname",     "formelement", "input");
        addToken("mfbarcode",     "formelement", "input");
        addToken("mfpin",   "formelement", "input");
        addToken("mfpatsubmit",    "formelement", "button",    "MF_ICON_PATSUBMIT");
    }


    /**
     * Wraps the submit icon in a link that runs the page's `validatePVerifyInput` script with
     * three localized messages: no name, no barcode, and no PIN.
     */
    protected String getPatronSubmit(String sIconOption, String sLanguage, String sAccountID) {
        if ((sIconOption != null) && (mOptions != null)) {
            MFOptions mfOptions = MFOptions.getInstance();
            //  When the patron_pin eo is false, only name and barcode are required
            String sPatronNopinMsg = "";
            // Only when PIN entry is enabled does the script get a non-empty PIN message.
            // Otherwise it gets '' as its third argument.
            if (m_bEo_patron_pin) {
                 sPatronNopinMsg =  mfOptions.getOption("MF_PVERIFY_NOPIN_MSG",sLanguage,sAccountID);
            }
            // For an icon "<img ...>" the result has the form `<a href=#
            // onclick="validatePVerifyInput( 'msg1', 'msg2', '' );" ...><img ...></a>` when the
            // PIN flag is false.
            return new StringBuffer().append("<a href=# onclick=\"validatePVerifyInput( '").
                        append(mfOptions.getOption("MF_PVERIFY_NONAME_MSG", sLanguage,sAccountID)).
                        append("', '").
                        append(mfOptions.getOption("MF_PVERIFY_NOBARCODE_MSG", sLanguage,sAccountID)).
                        append("', '").
                        append(sPatronNopinMsg).
                        append("' );\" onmouseover=\"window.status=''; ").
                        append("return true;\">").
                        append(sIconOption).
                        append("</a>").
                        toString();
        }
        // An empty string means the placeholder is replaced by nothing when there is no icon or no
        // options.
        return "";
    }


    /**
     * Returns the rendered line, the line unchanged when it has no known token, or null when there
     * is no data or template line.
     */
    public String processLine(MFAssortedData assortedData){
        /*
         * load the check name parm for the form variant, and only do this once
         */
        if (m_sCheckName == null) {
            // Starts with a null check, so the lookup happens at most once across all instances.
            m_sCheckName = MFOptions.getInstance().
                getOption("MF_FAKE_VERIFYPATRON_IND6");
        }

        if ((assortedData != null) && (assortedData.getWebFormLine() != null)) {
           Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());
            String sReplace = null;
            // Only the first placeholder on a line is examined, so a second token on the same line
            // is left as written.
            if ((lineMatcher != null) && lineMatcher.find()) {
                MFToken token = null;
               String sLanguage = assortedData.getLanguage();
               String sAccountID = assortedData.getAccountID();
                String sToken = lineMatcher.group(1);
                if (sToken != null) {
                    token = getQualifiedToken(sToken);
                }

                if (token != null ) {
                    // Replacements from the base class take precedence, and the cases below run
                    // only when it returns null.
                    sReplace = matchAndReplace(lineMatcher, token, sLanguage,sAccountID);
                    if (sReplace != null) {
                        return sReplace;
                    }

                    // Resolved for every token, although the three input fields below do not use
                    // it.
                    String iconOption = getTokenOption(token.getActionOption(), sLanguage,sAccountID);
                    if (token.getName().equals("mfname") ||
                        token.getName().equals("mfbarcode") ||
                        token.getName().equals("mfpin")){
                        /*
    * if the patron_pin eo is false, the PIN field
    * is left unexpanded in the session login form
    */
                        if ((!m_bEo_patron_pin) && (token.getName().equals("mfpin"))) {
                                 return new StringBuffer().append(assortedData.getWebFormLine()).append("<!-- 'mfpin' not expanded since has_pin eo is false -->").toString();
         
                        }

                        // The check ignores case. An option value of "Yes" leaves the name field
                        // out, while "No" lets it expand into an input.
                        if (m_sCheckName.toLowerCase().charAt(0) == 'y' && token.getName().equals("mfname")) {
                                    return new StringBuffer().append(assortedData.getWebFormLine()).append("<!-- 'mfname' not expanded due to verifypatron setting -->").toString();

			}
                        TextInput searchInput = new TextInput(token.getName());
                        searchInput.setStyle("mfPVerifyInput");
                        searchInput.setID(token.getName());
                        // Barcode and PIN are masked as password fields, and the name is shown in
                        // plain text.
                        if (token.getName().equals("mfbarcode") || token.getName().equals("mfpin")) {
			        searchInput.setType("password");
			}
                        return replace(lineMatcher, token.getName(), searchInput.toHTML().toString());
                    }
                    else if (token.getName().equals("mfret2cat")){
                        sReplace = getRet2Cat(iconOption, sLanguage);
                        return replace(lineMatcher, token.getName(), sReplace);
                    }
                    else if (token.getName().equals("mfhelp")){
                        sReplace = getHelp(iconOption);
                        return replace(lineMatcher, token.getName(), sReplace);
                    }
                    else if (token.getName().equals("mfrethome")){
                        sReplace = getRetToHome(iconOption);
                        return replace(lineMatcher, token.getName(), sReplace);
                   }
                   else if (token.getName().equals("mfpatsubmit")){
                           sReplace = getPatronSubmit(iconOption,sLanguage,sAccountID);               
			   return replace(lineMatcher, token.getName(), sReplace);
                    }
                    else if (token.getName().equals("mferrmsg")){
                        // Replaces the text that was actually matched on the line, using the error
                        // message markup.
                        return replace(lineMatcher, sToken, getErrMsgJSP());
                    }
                }
            }
            // Reached when there is no match, no qualified token, or a token that none of the
            // cases above handle.
            return assortedData.getWebFormLine();
        }
        return null;
    }

    /**
     * Loads a class by name and turns the checked `ClassNotFoundException` into an unchecked
     * `NoClassDefFoundError`.
     */
    static Class class$(String s) {
    try {
        return Class.forName(s);
    } catch(ClassNotFoundException cnf) {
        throw new NoClassDefFoundError(cnf.getMessage());
    }
    }

}
