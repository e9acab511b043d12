/*
 * Renders category (resource group) tokens in a web form line, one line at a time. processLine
 * finds the first token on the line, looks up its MFToken and the named category, and gives up
 * unless that category exists and is both displayable and expandable. Generic substitution through
 * matchAndReplace is tried first; otherwise the mfcategory token becomes a category checkbox and
 * mfcategorydisplayonly becomes the plain category name.
 */
package com.taltalix.metafind;

import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * MFResourceGroupWebForm
 * <br>
 * Web form that renders the category (resource group) elements.
 */
public class MFResourceGroupWebForm extends MFBaseWebForm
{
  private static Logger mLog = Logger.getLogger( MFResourceGroupWebForm.class.getName() );

  static public String getVersion( ) { return "320.10"; }

  /**
   * MFResourceGroupWebForm Constructor
   * @param fileName is the source file - loadForm will load the WebForm
   */
  protected MFResourceGroupWebForm( String fileName )
  {
    super( fileName );
  }

  /**
   * MFResourceGroupWebForm Constructor
   */
  protected MFResourceGroupWebForm()
  {
  }

  /**
   * <replaceStr> ELEMENT NAME </replaceStr><typeName> formelement </typeName><typeAction> checkbox </typeAction><defaultValue> </defaultValue>
   */

  public void createTokenList()
  {
    // Registered with no type action, so this token can only ever be replaced by the category name
    // as text.
    addToken( "mfcategorydisplayonly", "formelement", null );
    addToken( "mfcategory",            "formelement", "checkbox" );
  }

  public String processLine( MFAssortedData assortedData )
  {
    if ( assortedData == null )
    {
      return null;
    }

    // Only the first token match on the line is handled; group 1 is the token name used for the
    // lookup below.
    Matcher lineMatcher = mCompiledTokenPattern.matcher( assortedData.getWebFormLine() );
    StringBuffer retBuf = new StringBuffer();

    if ( assortedData != null && lineMatcher.find() )
    {
      String sLanguage = assortedData.getLanguage();
      String sAccountID = assortedData.getAccountID();

      String sToken = lineMatcher.group( 1 );

      if ( sToken != null )
      {
        MFToken token = this.getToken( sToken );

        if ( token != null )
        {
          String sReplace = null;

          String categoryName = assortedData.getValue();
          String targetName = assortedData.getTarget();
          // The search map comes from this form's own account ID, not from the account ID carried
          // in assortedData.
          MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID( getWebFormAccountID() );

          MFCategory category = null;
          if ( mSearchMap != null )
          {
            category = mSearchMap.getCategory( categoryName );
          }

          // A category missing from the search map, or no search map at all, also lands here.
          if ( category == null || ! category.isDisplayable() || ! category.isExpandable() )
          {
          	// do not show unless the category exists and is displayable and expandable
            return null;
          }
          // now handle the specific changes

          sReplace = matchAndReplace( lineMatcher, token, sLanguage, sAccountID );

          // A non-null result from matchAndReplace wins over the formelement handling below.
          if ( sReplace != null )
          {
           return sReplace; // ### RETURN ###
          }
          else if ( token.getType().equals( "formelement" ) )
          {
            if ( token.getName().equals( "mfcategory" ) )
            {
              if ( token.getTypeAction().equals( "checkbox" ) )
              {
                // The checkbox is built from the target, category name and attribute of the
                // incoming data.
                sReplace = replace( lineMatcher, token.getName(), getCategoryCheckBox( targetName, categoryName, assortedData.getAttribute() ) );
              }
              else // not a checkbox
              {
                sReplace = replace( lineMatcher, sToken, categoryName );
              }
            }
            else if ( token.getName().equals( "mfcategorydisplayonly" ) )
            {
              // show only
              sReplace = replace( lineMatcher, sToken, categoryName );
            }
          }
          if ( sReplace != null )
          {
            return sReplace; // ### RETURN ###
          }
        }
      }
    }
    // Returns null when the line has no token, the token is unknown, or no branch produced a
    // replacement.
    return null;
  }
}
