package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 *  Summary of class functionality:  process error webform in order to form a proper webform
 *
 */

public class MFErrorWebForm extends MFBaseWebForm {

    private static Logger mLog = Logger.getLogger( MFErrorWebForm.class.getName() );


    // when using factory method
    private MFErrorWebForm() {
        super();
    }


    private MFErrorWebForm( String fileName )  {
        super( fileName );
    }


    /** Method to create template class for html files
     *
     * @param sFile - name of file
     * @return MFErrorWebForm
     *
     */
    public static MFErrorWebForm create( String sFile ) {

        MFErrorWebForm webForm = null;

        // Returns null when processWebFile() rejects the file.
        if ( processWebFile( sFile )  ) {

            webForm = new MFErrorWebForm( sFile );
            if ( webForm != null ) {
                webForm.createTokenList();
            }
        }

        return webForm;
    }


    /** Method to create pre-defined default template class for html files
     *
     * @return MFErrorWebForm
     *
     */
    public static MFErrorWebForm createDefault() {

        MFErrorWebForm webForm;

        // The default form puts one token per line, which matches processLine() handling only the
        // first token on a line.
        webForm = new MFErrorWebForm();
        if  ( webForm != null ) {
            webForm.setDefaultFormName( "MFError" );
            webForm.addToWebForm( "<!--{mftoplogo}-->" );
            webForm.addToWebForm( "<br />" );
            webForm.addToWebForm( "<strong><!--{mferrmsg}--></strong>");
            webForm.addToWebForm( "<br />" );
            webForm.addToWebForm( "<!--{mfrethome}-->" );
            webForm.addToWebForm( "<br />" );
            webForm.addToWebForm( "<!--{mfbotlogo}-->" );
            webForm.createTokenList();
        }

        return webForm;
    }


    /** Method to create list of all token values
     *
     */
    public void createTokenList() {

        addToken( "mftoplogo", "wwwoption", "MF_TOPLOGO" );
        addToken( "mfbotlogo", "wwwoption", "MF_BOTLOGO" );

        addToken( "mfret2cat",  "formelement", "button", "MF_ICON_RET2CAT" );
        addToken( "mfrethome",  "formelement", "button", "MF_ICON_RETHOME" );


        addToken( "mfhelp",     "formelement", "button", "MF_ICON_HELP" );


        // mferrmsg has no option name; its replacement comes from getErrMsgJSP().
        addToken( "mferrmsg",   "formelement",  null );



    }


    /** Method to process an individual line, and return a new String version
     *
     * @param assortedData - webform line together with language and account
     * @return String - contents of line data if successful, return null if webfile line is null.
     */
    public String processLine( MFAssortedData assortedData ) {

        // Returns null for a null argument or line. Lines without a known token come back
        // unchanged.
        if ( assortedData == null  || assortedData.getWebFormLine() == null ) {
            return  null;
        }

        Matcher lineMatcher =  mCompiledTokenPattern.matcher( assortedData.getWebFormLine() );

        StringBuffer sBuffer = new StringBuffer();

        MFToken token = null;

        String sReplace = null;

        if ( lineMatcher != null ) {

            // Only the first token match is examined, so a second token on the same line is left
            // as is.
            if ( lineMatcher.find() ) {

                String sLanguage  = assortedData.getLanguage();
                String sAccountID = assortedData.getAccountID();

                String rawToken = lineMatcher.group(1);

                if ( rawToken != null ) {
                    token = getQualifiedToken( rawToken );
                }

                if ( token != null ) {

                    // A non-null result from matchAndReplace() takes precedence over the
                    // form-specific tokens below.
                    sReplace = matchAndReplace( lineMatcher, token, sLanguage, sAccountID );
                    if ( sReplace != null ) {
                        return sReplace;
                    }

                    String iconOption =  getTokenOption( token.getActionOption(), sLanguage, sAccountID  );

                    if ( token.getName().equals( "mfret2cat" ) ) {

                        sReplace = getRet2Cat( iconOption, sLanguage );
                        return  replace( lineMatcher, token.getName(), sReplace );

                    } else if ( token.getName().equals( "mfhelp" ) ) {

                        sReplace = getHelp( iconOption );
                        return  replace( lineMatcher, token.getName(), sReplace );

                    } else if ( token.getName().equals( "mfrethome" ) ) {

                        sReplace = getRetToHome( iconOption );
                        return  replace( lineMatcher, token.getName(), sReplace );

                    } else if ( token.getName().equals( "mferrmsg" ) ) {

                        // The replacement targets the raw matched token text rather than
                        // token.getName().
                        return replace( lineMatcher, rawToken, getErrMsgJSP() );

                    }
                }
            }

        }

        return assortedData.getWebFormLine();
    }


    /** Method to get the current version
     *
     */
    public static String getVersion() {
        return "320.1";
    }

}
