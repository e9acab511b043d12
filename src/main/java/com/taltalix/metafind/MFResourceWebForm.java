package com.taltalix.metafind;

import com.taltalix.html.CheckboxInput;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * MFResourceWebForm
 * <br>
 * Web form that renders the resource elements, either as a checkbox or as the resource name.
 */
public class MFResourceWebForm extends MFBaseWebForm
{
  private static Logger mLog = Logger.getLogger( MFResourceWebForm.class.getName() );

  static public String getVersion( ) { return "320.11"; }

  /**
   * MFResourceWebForm Constructor
   * @param fileName is the source file - loadForm will load the WebForm
   */
  protected MFResourceWebForm( String fileName )
  {
    super( fileName );
  }

  /**
   * MFResourceWebForm Constructor
   */
  protected MFResourceWebForm()
  {
  }

  public void createTokenList()
  {
    addToken( "mfresource", "formelement", "checkbox" );
  }

  public String processLine( MFAssortedData assortedData )
  {
    Matcher lineMatcher;

    String sReplace = null;

    // Null data or a null line yields null rather than the line.
    if ( assortedData == null || assortedData.getWebFormLine() == null )
    {
      return null;
    }

    StringBuffer retBuf = new StringBuffer();

    lineMatcher = mCompiledTokenPattern.matcher( assortedData.getWebFormLine() );

    // A line without a token passes through unchanged.
    if ( lineMatcher == null || ! lineMatcher.find() )
    {
      return( assortedData.getWebFormLine() );
    }
    else
    {
      String sLanguage = assortedData.getLanguage();
      String sAccountID = assortedData.getAccountID();

      String sToken = lineMatcher.group( 1 );

      if ( sToken != null )
      {
        MFToken token = this.getToken( sToken );

        if ( token != null )
        {
          MFCategory mfcategory = assortedData.getCategory();
          String resourceName = assortedData.getValue();
          String categoryTarget = assortedData.getCategoryTarget();
          // When there is no separate target, the resource name serves as the checkbox value and
          // ID.
          String targetName = ( assortedData.getTarget() == null ) ? resourceName : assortedData.getTarget();
          sReplace = matchAndReplace( lineMatcher, token, sLanguage, sAccountID );
          boolean mfdefault = false;

          if ( mfcategory != null )
          {
            mfdefault = mfcategory.isDefault();
          }

          if ( sReplace != null && sReplace.length() > 0 )
          {
            if ( token.getTypeAction().equals( "checkbox" ) )
            {
              /* continue here even though we have text value for the token. We need to create the checkbox and
              * then we can replace, ie. we do not want to return here
              */
            }
            else
            {
              return sReplace; // ### RETURN ###
            }
          }
          if ( token.getName().equals( "mfresource" ) )
          {
            if ( token.getTypeAction().equals( "checkbox" ) )
            {

              CheckboxInput cbInput = new CheckboxInput( "target", targetName, resourceName );
              // Prefixing the ID with the category target and the form mode keeps one resource's
              // checkboxes distinct across categories and forms. For example, category "cat" and
              // target "t1" give "catsimplet1" and "catadvancedt1".
              if ( assortedData.getAttribute().equals( "simple" ) )
              {
                cbInput.setID( categoryTarget + "simple" + targetName );
              }
              else if ( assortedData.getAttribute().equals( "advanced" ) )
              {
                cbInput.setID( categoryTarget + "advanced" + targetName );
              }
              else
              {
                cbInput.setID( targetName );
              }

              cbInput.setStyle( "mfResourceCheckbox" );

              // The box is pre-checked only when the containing category is the default one.
              if ( mfdefault )
              {
                mLog.debug( "setting default for " + resourceName + " target " + targetName );
                cbInput.setDefault( targetName );
              }

              return replace( lineMatcher, token.getName(), cbInput.toHTML().toString() );
            }
            else
            {
              return replace( lineMatcher, token.getName(), resourceName );
            }
          }
        }
      }
    }
    // handle any text that was in the line
    return assortedData.getWebFormLine();
  }
}
