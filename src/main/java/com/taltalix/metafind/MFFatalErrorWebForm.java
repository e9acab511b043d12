package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFFatalErrorWebForm extends MFBaseWebForm
{
    private static Logger mLog =
        Logger.getLogger( MFFatalErrorWebForm.class );

    private MFFatalErrorWebForm()
    {
        super();
    } // end MFFatalErrorWebForm

    private MFFatalErrorWebForm( String formName )
    {
        super( formName );
    } // end MFFatalErrorWebForm

    /**
     * Create an instance of this class based on the webform contents.
     * Read file and prepare for replacements.
     */
    public static MFFatalErrorWebForm create( String formName )
    {
        MFFatalErrorWebForm webform = null;

        if (MFBaseWebForm.processWebFile( formName )) {
            webform = new MFFatalErrorWebForm( formName );
            if (webform != null)
                webform.createTokenList();
        } // end if

        return( webform );
    } // end create

    /**
     * Create an instance of this class with a default set of webform elements.
     */
    public static MFFatalErrorWebForm createDefault()
    {
        MFFatalErrorWebForm webform =
            new MFFatalErrorWebForm();

        if (webform != null) {
            webform.setDefaultFormName( "MFFatalError" );

            webform.addToWebForm( "<!--{mftoplogo}-->" );
            webform.addToWebForm( "<br />" );
            webform.addToWebForm( "<strong><!--{mferrmsg}--></strong>" );
            webform.addToWebForm( "<br />" );
            webform.addToWebForm( "<!--{mfrethome}-->" );
            webform.addToWebForm( "<br />" );
            webform.addToWebForm( "<!--{mfbotlogo}-->" );

            webform.createTokenList();
        } // end if

        return( webform );
    } // end createDefault

    /**
     * Create the tokens for this page.
     */
    public void createTokenList()
    {
        // theToken, getUseField, theOption

        addToken( "mftoplogo", "wwwoption", "MF_TOPLOGO" );
        addToken( "mfbotlogo", "wwwoption", "MF_BOTLOGO" );

        addToken( "mfret2cat", "formelement", "button", "MF_ICON_RET2CAT" );
        addToken( "mfrethome", "formelement", "button", "MF_ICON_RETHOME" );
        addToken( "mfhelp", "formelement", "button", "MF_ICON_HELP" );
        addToken( "mferrmsg", "formelement", null );
    } // end createTokenList

    /**
     * Process a line of text that has a JSP token within.
     * If there are no tokens or the token does not apply for this
     * page, then the line itself is returned.
     */
    public String processLine( MFAssortedData assortedData )
    {
        String sLine = null;

        if (assortedData != null &&
                assortedData.getWebFormLine() != null) {
            sLine = assortedData.getWebFormLine();
            Matcher m = mCompiledTokenPattern.matcher( sLine );
            String sToken;
            String sTokenOption;
            String sLanguage = null;
            String sAccountID = null;

            if (m != null && m.find()) {
                // Have a token.
                //
                MFToken token = null;

                sLanguage = assortedData.getLanguage();
                sAccountID = assortedData.getAccountID();

                sToken = m.group( 1 );

                if (sToken != null)
                    token = getQualifiedToken( sToken );

                if (token != null) {
                    sLine = matchAndReplace( m, token, sLanguage, sAccountID );

                    if (sLine != null)
                        return( sLine );

                    sLine = assortedData.getWebFormLine();

                    sTokenOption = token.getActionOption();
                    sTokenOption = getTokenOption( sTokenOption, sLanguage, sAccountID );

                    if (token.getName().equals( "mfret2cat" )){
                        sLine = replace( m, token.getName(),
                                         getRet2Cat( sTokenOption, sLanguage ) );
                    }
                    else if (token.getName().equals( "mfhelp" )) {
                        sLine = replace( m, token.getName(), getHelp( sTokenOption ) );
                    }

                    else if (token.getName().equals( "mfrethome" )) {
                        sLine = replace( m, token.getName(), getRetToHome( sTokenOption ) );
                    }

                    else if (token.getName().equals( "mferrmsg" )) {
                        sLine = replace( m, sToken, getErrMsgJSP() );
                    } // end if

                }
                else {
                    sLine = assortedData.getWebFormLine();
                } // end if
            } // end if
        } // end if

        return( sLine );
    } // end processLine


    public static String getVersion() { return (mVersion); }
    private static final String mVersion="320.7";
}
