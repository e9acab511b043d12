/*
 * Holds the state every form field renderer shares: a name, a default value, and ready-made id,
 * class and event attribute fragments. Subclasses set mName in their constructors, callers then
 * apply setters, and each subclass's toHTML appends whichever fragments are non-null. The id,
 * class and event setters store whole attributes with a leading space, so they can follow the name
 * attribute directly.
 */
package com.taltalix.html;

public abstract class BaseInput
{
    public static final String TEXT_TYPE = "text";
    public static final String PASSWORD_TYPE = "password";
    public static final String SELECT_TYPE = "select";
    public static final String SUBMIT_TYPE = "submit";
    public static final String CHECKBOX_TYPE = "checkbox";
    public static final String HIDDEN_TYPE = "hidden";
    public static final String RADIOBUTTON_TYPE = "radio";

    protected String mName;
    protected String mID;
    protected String mTitle = null;
    // NOTE: Default, in this case, is used as a default value.
    //       It has nothing to do with defaultselected/defaultchecked item.
    protected String mDefault;
    protected String mStyle;
    protected String mJS;

    protected BaseInput()
    {}

    /**
     * Each of the three event setters overwrites mJS, so only the last call is rendered;
     * ("onclick", "go", "1") stores onclick="go(1)".
     */
    public void setJavaScript(String onEvent, String jsFunction, String params)
    { mJS = " " + onEvent + "=\"" + jsFunction + "(" + params + ")\"";  }

    public void setJavaScript(String onEvent, String jsFunction)
    { mJS = " " + onEvent + "=\"" + jsFunction + "()\"";  }

    public void setEvent( String onEvent, String action)
    { mJS = " " + onEvent + "=\"" + action + "\"";  }

    public String getDefault() 
    {
	// Null is replaced by "" and stored, so callers that compare against the default or take its
	// length always get a string.
	if (mDefault == null)
	    mDefault = "";

	return mDefault;
    }
    
    public void setDefault(String userDefault) {mDefault = userDefault;}
    
    public String getName() {
	return mName;
    }


    public void setID(String id) {
	mID = " id=\"" + id + "\"";
    }

    public String getID() {
	return mID;
    }

    public void setStyle(String style)
    {  mStyle = " class=\"" + style + "\"";  }

    public String getTitle()
    {  return mTitle;  }

    public void setTitle(String title)
    {  mTitle = title;  }
    
    public abstract void setValue(Object values);
    abstract String getType();
    public abstract StringBuffer toHTML();

    /**
     * Static, so a subclass's own getVersion hides this one rather than overriding it.
     */
    public static String getVersion() {
        return "320.2";
    }
}
