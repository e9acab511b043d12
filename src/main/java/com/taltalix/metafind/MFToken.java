package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
    <p>
    A token is a special string that is found in the search form that provides
    additional information or data during the formatting process.  The token format
    is made up of a name and type.  The name list is mostly predefined and the type
    comes from the following list:
    </p>
    <ul>
    <li>webform</li>
    <li>wwwoption</li>
    <li>formelement</li>
    </ul>
*/
public final class MFToken {

  public final static String OPTION_TYPE = "wwwoption";
  public final static String FORM_ELEMENT_TYPE = "formelement";
  public final static String WEBFORM_TYPE = "webform";
  public final static String NO_TYPE = "no";

  public final static String QUALIFIED_DELIM = ":";

  public final static String ELEMENT_INPUT_TYPE = "input";
  public final static String ELEMENT_RADIO_TYPE = "radio";
  public final static String ELEMENT_CHECKBOX_TYPE = "checkbox";
  public final static String ELEMENT_DROPDOWN_TYPE = "dropdown";
  public final static String ELEMENT_BUTTON_TYPE = "button";

  private final static Logger mLog = Logger.getLogger(MFToken.class.getName());

  private String mTokenName;
  private String mTokenType;
  private String mTypeAction;
  private String mActionOption;
  private boolean mQualified;

//PUBLIC METHODS
  public MFToken(String name, String type, String typeAction) {
    mTokenName = name;
    // The action is never null afterwards. Null becomes "no", so callers can compare
    // getTypeAction() without a null check.
    if (typeAction == null)
       mTypeAction = NO_TYPE;
    else
       mTypeAction = typeAction;
    // The type must be non-null, because isValidType calls equals on it. Any type outside the four
    // known ones is logged and stored as "no".
    if ( isValidType(type) ) {
      mTokenType = type;
    }
    else {
      mLog.error(type + " is not a valid type.  defaulting to none");
      mTokenType = NO_TYPE;
    }
    // The option defaults to "no". The four-argument constructor replaces it only with a non-null
    // value.
    mActionOption = NO_TYPE;
    mQualified=false;
  }

  public MFToken(String name, String type, String typeAction, String option) {
    this(name, type, typeAction);
    if (option != null) {
      mActionOption = option;
    }
  }

  /**
      this constructor also sets whether the token name may carry a qualified part.
   */
  public MFToken(String name, String type, String typeAction, String option, boolean qualified) {
    this(name, type, typeAction, option);
    // Only this constructor can make a token qualified. All others leave it false.
    mQualified = qualified;
  }

  public MFToken(String name) {
    // The type, action and option are all "no", and the token is not qualified.
    this(name, NO_TYPE, null, null);
  }

  public String getName() {
    return mTokenName;
  }

  public String getQualifiedName() {
    return getQualifiedName(mTokenName);
  }

  /**
      This method only works when the qualifed delim exist.  If not, it returns null.
  */
  public String getQualifiedName(String fname) {
    int pos = -1;
    String ret = null;
    // Returns the trimmed text after the first ":". For example, "mfhelp: big" gives "big", and
    // "mfhelp:" gives "". The result is null for an unqualified token, a null name, or a name with
    // no ":".
    if ( isQualified() && (fname != null) && ((pos = fname.indexOf(QUALIFIED_DELIM)) > -1) ) {
      ret = fname.substring(pos+1).trim();
    }
    return ret;
  }

  public String getType() {
    return mTokenType;
  }

  public String getTypeAction() {
    return mTypeAction;
  }

  public String getActionOption() {
    return mActionOption;
  }

  public boolean isQualified() {
    return mQualified;
  }

  /**
     This method determines if the qualified name contains the qualified delim.
   */
  public boolean hasQualified(String fname) {
    // Uses the same conditions as getQualifiedName, so this is true exactly when that returns
    // non-null.
    if (mQualified && (fname != null) && (fname.indexOf(QUALIFIED_DELIM) > -1)) {
      return true;
    }
    return false;
  }

  public void dump() {
     mLog.debug("Name: " + getName() + " Type: " + getType() + " Action: " + 
                getTypeAction() + " Options: " + getActionOption() + " Qualified: " + isQualified() );
  }

  public static String getVersion() { return "320.2"; }

//PRIVATE METHODS
  private boolean isValidType(String aType) {
    if ( !aType.equals(OPTION_TYPE) && !aType.equals(FORM_ELEMENT_TYPE) &&
         !aType.equals(WEBFORM_TYPE) && !aType.equals(NO_TYPE) ) {
      return false;
    }
   return true;
  }

}
