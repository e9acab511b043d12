/*
 * Loads an HTML form template into memory as a list of lines and resolves the comment tokens
 * written into it, for subclasses that build the search, results and help pages. A constructor
 * looks for the template as given and then under the screens directory, and keeps its lines. The
 * token list is filled through the addToken overloads, and subclasses supply createTokenList and
 * processLine. getTokenFromLine finds a line's token, matchAndReplace looks up its value among the
 * options by language and account, and replace writes that value into the line. The remaining
 * helpers return HTML, html:link tags or JSP scriptlets for token values.
 */
package com.taltalix.metafind;

import com.taltalix.html.CheckboxInput;
import com.taltalix.html.SelectInput;
import com.taltalix.html.TextInput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds one template and the tokens it may contain; every addToken overload keeps the names in
 * mTokens unique.
 */
public abstract class MFBaseWebForm {
    protected static final String MFADVANCEDCATEGORY = "mfAdvancedSearchCategoryWebForm";
    protected static final String MFADVANCEDRESOURCEGROUP = "mfAdvancedSearchResourceGroupWebForm";
    protected static final String MFADVANCEDRESOURCE = "mfAdvancedSearchResourceWebForm";

    protected static final String MFCATEGORY = "mfCategoryWebForm";
    protected static final String MFHELP = "mfHelpWebForm";
    protected static final String MFRESOURCEGROUP = "mfResourceGroupWebForm";
    protected static final String MFRESOURCE = "mfResourceWebForm";
    protected static final String MFRESULTS = "mfResultsWebForm";
    protected static final String MFSIMPLECATEGORY = "mfSimpleSearchCategoryWebForm";
    protected static final String MFSIMPLERESOURCEGROUP = "mfSimpleSearchResourceGroupWebForm"; 
    protected static final String MFSIMPLERESOURCE = "mfSimpleSearchResourceWebForm";

    protected static final String MF_PAGELIMIT_NAME = "pagelimit";
    protected static final String MF_FIELD_NAME = "field";

    protected static final String SUBMIT_INPUT = "<input type=\"submit\" name=\"submit\" value=\"Search\"  onClick=\"return validateUserInput(0);\" />";

    /**
     * Matches a whole token comment such as <!--{MF_HELP}-->, where group 1 is MF_HELP; the group
     * is greedy, so with two tokens on one line it runs from the first '{' to the last '}'.
     */
    protected static final String mTokenPattern = "<!--\\{(.+)\\}-->";
    protected Pattern mCompiledTokenPattern = Pattern.compile(mTokenPattern);

    protected MFOptions mOptions = null;
    private static Logger mLog = Logger.getLogger(MFBaseWebForm.class.getName());
    private String mFormName;
    private String m_sFullFormName;
    private String msLanguage = "eng";
    private String msAccountID = null;
    /**
     * Template lines in file order; stays null when the file was not found, and is empty after the
     * no-argument constructor.
     */
    private List m_listFileContents = null;
    /**
     * Tokens in the order they were added; lookups scan it from the start.
     */
    private List mTokens = new ArrayList();
    private boolean mIsDefaultForm = false;
    
    protected MFBaseWebForm(String fileName) {
	// look for the file as given, then in the screens directory
	m_sFullFormName = getFullFileName(fileName);
	mFormName = fileName;
	mOptions = MFOptions.getInstance();
	
	if (m_sFullFormName != null) {
	    m_listFileContents = MFFileUtil.getFileContents(m_sFullFormName);
	    m_listFileContents.size();
	}
    }


    /**
     * Loads the template first, then sets language and account, so anything the one-argument
     * constructor does runs with the default "eng" and a null account.
     */
    protected MFBaseWebForm(String fileName, String sLanguage, String sAccountID) {
	this (fileName);
	msLanguage = sLanguage;
	msAccountID = sAccountID;
    }

    /**
     * Creates a form with no file: the line list is empty but present, so exists() is true and
     * lines can be added with addToWebForm.
     */
    protected MFBaseWebForm() {
	mOptions = MFOptions.getInstance();
	m_listFileContents = new ArrayList();
	m_sFullFormName = null;
    }

    public abstract void createTokenList();
    public abstract String processLine(MFAssortedData config);

    public static String getVersion() {
        return "320.31";
    }

    /**
     * Uses the same two-step search as getFullFileName, but only reports whether either path
     * exists.
     */
    public static boolean processWebFile (String sFileName) {
	if (MFFileUtil.doesFileExist(sFileName, null) )
	    return true;
	if ( MFFileUtil.doesFileExist(MFDirectoryUtil.getScreensDirectory()+sFileName, null) ) 
	    return true;
	return false;
    }
    
    public String getWebFormAccountID() {
	return msAccountID;
    }
    
    public void setWebFormAccountID( String sAccountID) {
	msAccountID = sAccountID;
    }
 
    public String getWebFormLang() {
	return msLanguage;
    }
    
    public void setWebFormLang(String sLanguage) {
	msLanguage = sLanguage;
    }
    
    public List getWebForm() {
	return m_listFileContents;
    }

    public String getWebFormName() {
	return mFormName;
    }

    public String getWebFormFullName() {
	return m_sFullFormName;
    }

    public long getWebFormLength() {
	if (m_listFileContents != null)
	    return m_listFileContents.size();
	return 0;
    }

    /**
     * True only when there is no resolved file name, the line list is present and
     * setDefaultFormName has set the default flag.
     */
    public boolean isDefault() {
	if ((m_sFullFormName == null) && (m_listFileContents != null) && mIsDefaultForm)
		return true;
	else
		return false;
    }

    /**
     * False only when neither a resolved file name nor a line list is present, as after the file
     * constructors fail to find the file.
     */
    public boolean exists () {
	if (m_sFullFormName == null && m_listFileContents == null)  
	    return false;
	else
	    return true;
    }
    
    public void addToWebForm(String webLine) {
	// Null lines are dropped, and nothing is added when the form has no line list.
	if ((webLine != null) && (m_listFileContents != null)) {
	    m_listFileContents.add(webLine);
	}
    }
    
    /**
     * Inserts the comment before the last line, so it lands ahead of the closing markup; the list
     * must hold at least one line, since size()-1 is -1 on an empty list and List.add then throws
     * IndexOutOfBoundsException.
     */
    public void addNameComment() {
	m_listFileContents.add(m_listFileContents.size()-1, 
			       "\n<!-- this is "+m_sFullFormName+" -->");
    }

    public boolean addToken(String tokenName, String tokenType, 
				String typeAction, String actionOption) {
        // A duplicate name is refused with false and the token already stored is kept.
        MFToken mftoken = getToken(tokenName);
        if (mftoken == null)  {
            mTokens.add(new MFToken(tokenName, tokenType, typeAction, actionOption)); 
	    return true;
	}
	else
	    return false;
    }

    public boolean addToken(String tokenName, String tokenType, 
				String typeAction, String actionOption, boolean likable) {
        MFToken mftoken = getToken(tokenName);
        if (mftoken == null)  {
            mTokens.add(new MFToken(tokenName, tokenType, typeAction, actionOption,likable)); 
	    return true;
	}
	else
	    return false;
    }


    public boolean addToken(String tokenName, String tokenType, 
					     String typeAction) {
        MFToken mftoken = getToken(tokenName);
        if (mftoken == null)  {
            mTokens.add(new MFToken(tokenName, tokenType, typeAction)); 
	    return true;
	}
	else
	    return false;
    }

    public boolean addToken(String tokenName) {
        MFToken mftoken = getToken(tokenName);
        if (mftoken == null)  {
            mTokens.add(new MFToken(tokenName)); 
	    return true;
	}
	else
	    return false;
    }


    /**
     * A null token, or one whose name is already present, is not added and false is returned.
     */
    public boolean addToken(MFToken token) {
    	if ( token != null)
    	{
    		MFToken mftoken = getToken(token.getName());
	        if (mftoken== null)  
	        {
	            mTokens.add(token); 
		    return true;
	        }
    	}
	return false;
    }

    public List getTokens() {
	return this.mTokens;
    }

    /**
     * Linear scan by exact, case-sensitive name; a null name matches nothing and returns null, and
     * every stored token must have a non-null name.
     */
    public MFToken getToken(String name) {

        MFToken token;
        ListIterator iter = mTokens.listIterator();
        while ( iter.hasNext() ) {
            token = (MFToken)iter.next();
            if (token.getName().equals(name) )
                return token;
        }
        return null;
    }

    // exact name first, otherwise the first token named like the part before ':'
    public MFToken getQualifiedToken(String name) {
	MFToken token = getToken(name);
	if (token == null) {
	    String tName = name;
	    // For "MF_X: 3" the text before ':' is trimmed to "MF_X"; without a colon the name is
	    // searched a second time unchanged, which again finds nothing.
	    int index = name.indexOf(":");
	    if (index > -1)
		tName = name.substring(0, index).trim();
	    ListIterator iter = mTokens.listIterator();
	    while ( iter.hasNext() ) {
		token = (MFToken)iter.next();
		if ( tName.equals(token.getName())) {
		    break;
		}
		// Cleared on each miss, so null is returned when the loop ends without a match.
		token = null;
	    }
	}
	return token;
    }

    public String getTokenTypeAction(String name) {
	String tokenValue = null;
        MFToken token = getToken(name);
        if (token != null) {
	    token.getTypeAction();
            String type = token.getType();
            // For "wwwoption" the type action names an option whose value is returned; for
            // "webform" and "formelement" the type action itself is the value; any other type is
            // logged and gives null.
            if (type.equals("wwwoption") ) {
		String option = token.getTypeAction();
		if (mOptions != null) {
		    tokenValue = mOptions.getOption(option);
		}
	    }
	    else if (type.equals("webform")) {
		tokenValue = token.getTypeAction();
	    }
	    else if (type.equals("formelement")) {
		tokenValue = token.getTypeAction();
	    }
	    else {
		mLog.error("do not know what to do with "+type);
	    }
	}
	else {
	    mLog.error("token "+name + " does not exist");
	}
	return tokenValue;
    }

    /**
     * Same as the one-argument form, except that option lookups use the given language.
     */
    public String getTokenTypeAction(String name, String sLanguage) {
	String tokenValue = null;
        MFToken token = getToken(name);
        if (token != null) {
	    token.getTypeAction();
            String type = token.getType();
            if (type.equals("wwwoption") ) {
		String option = token.getTypeAction();
		if (mOptions != null) {
		    tokenValue = mOptions.getOption(option, sLanguage);
		}
	    }
	    else if (type.equals("webform")) {
		tokenValue = token.getTypeAction();
	    }
	    else if (type.equals("formelement")) {
		tokenValue = token.getTypeAction();
	    }
	    else {
		mLog.error("do not know what to do with "+type);
	    }
	}
	else {
	    mLog.error("token "+name + " does not exist");
	}
	return tokenValue;
    }


    public String getTokenOption(String name) {
	if (mOptions != null) {
	    return mOptions.getOption(name);
	}
	return null;
    }

    public String getTokenOption(String name, String sLanguage) {
	if (mOptions != null) {
	    return mOptions.getOption(name, sLanguage);
	}
	return null;
    }

    /**
     * Returns null when no options were loaded.
     */
    public String getTokenOption(String name, String sLanguage, String sAccountID) {
	if (mOptions != null) {
	    return mOptions.getOption(name, sLanguage, sAccountID);
	}
	return null;
    }

    public String getFullFileName(String sFileName) {
        // Tries the name as given, then the screens directory joined by plain concatenation, so
        // any path separator must already end the directory or start the name.
        if ( MFFileUtil.doesFileExist(sFileName, null) )
            return sFileName;
	if ( MFFileUtil.doesFileExist(MFDirectoryUtil.getScreensDirectory() + sFileName, null) )
            return MFDirectoryUtil.getScreensDirectory() + sFileName;
	else
	    return null;
    }
    
    public void dumpTokens(){
	MFToken token;
        ListIterator iter = mTokens.listIterator();
        while ( iter.hasNext() ) {
	    token = (MFToken)iter.next();
	    mLog.debug("Name: "+token.getName()+" Type: "+token.getType() +" Action:"+token.getTypeAction());
	}
    }
    public void dumpWebForm()
    {
    	String line;
        ListIterator iter = m_listFileContents.listIterator();
        while ( iter.hasNext() ) 
        {
        	line = (String)iter.next();
        	mLog.debug(line);
        }
    }	
    
    /**
     * Sets both names to the given one and marks the form as a default form; the line list is left
     * as it was.
     */
    protected void setDefaultFormName (String name)
    {
    		mFormName = name;
		// lets try treating it as if it did exist
    		m_sFullFormName = name;
    		mIsDefaultForm = true;
    }
    
    protected MFToken getTokenFromLine( String line ) {
	MFToken token = null;
	String sToken = null;
	Matcher lineMatcher = mCompiledTokenPattern.matcher(line);
	// Only the first match on the line is used, and null is returned when its text names no known
	// token.
	if (lineMatcher.find() ) {
	    sToken = lineMatcher.group(1); 
	    if (sToken != null) {
		token = getToken(sToken);
	    }
	}
	return token;
    }
    
    protected String matchAndReplace (Matcher lineMatcher,  MFToken token, 
				      String sLanguage, String sAccountID) {
	String sReplace = null;
	if (token != null  && lineMatcher != null) {
	    // The token's type action is the option name, resolved for the given language and account;
	    // a null or empty option value makes this return null, leaving the caller to keep or drop
	    // the line.
	    sReplace = getTokenOption(token.getTypeAction(), sLanguage, sAccountID);
	    if (sReplace != null && sReplace.length() > 0) {
		return replace (lineMatcher, token.getName(), sReplace);
	    }
	}
	return null;
    }

    protected String replace (Matcher lineMatcher, String sToken, String sReplace) {
	// Rewinds the matcher so every token on the line is replaced, including the one
	// getTokenFromLine already found.
	lineMatcher.reset();
	StringBuffer buffer = new StringBuffer();
	
	if (lineMatcher != null) {
	    while ( lineMatcher.find() )
	    {
		if (sReplace != null)  
		    lineMatcher.appendReplacement(buffer, sReplace);
		else 
		    lineMatcher.appendReplacement(buffer, "<!-- bad token"+sToken+"-->");
	    }
	    lineMatcher.appendTail(buffer);
	}
	return buffer.toString();
    }


    protected SelectInput createLanguageInput(LinkedHashMap languagesMap, String sLanguage) {
	SelectInput selectinput = null;
	if (languagesMap == null)
	    return null;
	// The map supplies the entries; the select is named and identified "language", and the given
	// language becomes the preselected entry.
	selectinput = new SelectInput("language", languagesMap);
	if (sLanguage != null)
	    selectinput.setDefault(sLanguage);
	selectinput.setID("language");
	return selectinput;
    }

    // this can be an icon too
    protected String getRet2Cat(String iconOption, String sLanguage) {
	String sRet2Cat = "";
	if (iconOption != null && iconOption.length() > 0 && mOptions != null) {
	    sRet2Cat = "<a href=\"http://"+MFCommonUtil.getWebpacHost()+":"+
		MFCommonUtil.getWebpacPort()+"/search*"+sLanguage+"\">"+
		iconOption+"</a>" ;

	}
	return sRet2Cat;
    }

    // this can be an icon too
    protected String getRetToHome(String iconOption) {
	String sRetToHome = "";
	if (iconOption != null && iconOption.length() > 0 && mOptions != null) {
	    // No link is made unless MF_RETHOME_URL is set and non-empty; otherwise the result is "".
	    String sRetHomeURL = mOptions.getOption("MF_RETHOME_URL");
	    if (sRetHomeURL != null && sRetHomeURL.length() > 0) {
		sRetToHome = "<a href=\""+ sRetHomeURL+"\">" +iconOption+"</a>" ;	
	    }
	}
	return sRetToHome;
    }

    protected String getSavedResultsLink(String iconOption) {
	String sReplace = "";
	if (iconOption != null && iconOption.length() > 0) {
	    // Opens viewSavedResults.do under the servlet's URL path in a new window named
	    // SavedResultsWindow; an empty icon gives "".
	    sReplace = "<a href=\"#\" onClick=\"return openNewWindow('"+MFConfigurationServlet.getURLPath()
		+"/viewSavedResults.do', 'SavedResultsWindow', 'yes')\">"+
		iconOption+"</a>";
	}
	return sReplace;
    }


    protected String getSearchLink(String iconOption) {
	String sReplace;
	if (iconOption != null && iconOption.length() != 0) {
	    // Unlike the saved-results link, an empty icon still gives a link, with the text "Search",
	    // so the page always has one.
	    sReplace = "<a href=\"#\" onclick=\"return validateUserInput(1);\">"+iconOption+"</a>";
	}
	else {
	    sReplace = "<a href=\"#\" onclick=\"return validateUserInput(1);\">Search</a>";
	}
	return sReplace;
    }

    protected String getSimpleSearchLink(String iconOption) {
	String sReplace;
	if (iconOption != null && iconOption.length() > 0) {
	    sReplace = "<html:link action=\"loadSearchPage.do?searchpage=simple\">"+iconOption+"</html:link>";
	}
	else {
	    sReplace = "<html:link action=\"loadSearchPage.do?searchpage=simple\">Simple Search"+"</html:link>";
	}
	return sReplace;
    }

    protected String getAdvSearchLink(String iconOption) {
	String sReplace;
	if (iconOption != null && iconOption.length() > 0) {
	    sReplace = "<html:link action=\"loadSearchPage.do?searchpage=advanced\">"+iconOption+"</html:link>";
	}
	else {
	    sReplace = "<html:link action=\"loadSearchPage.do?searchpage=advanced\">Advanced Search"+"</html:link>";
	}
	return sReplace;
    }

   
    protected String getHelp(String iconOption) {
	String sReplace;
	if (iconOption != null && iconOption.length() > 0) {
	   sReplace = "<html:link forward=\"mfrproHelp\">"+iconOption+"</html:link>";
	}
	else {
	    sReplace = "<html:link forward=\"mfrproHelp\">"+"Help"+"</html:link>";
	}
	return sReplace;
    }

    protected String getErrMsgJSP() {
	// Emitted as JSP, so the error text is read from the request attribute mferrmsg when the page
	// runs, and nothing is printed when it is absent.
	String sReplace = "<%String mfErrMsg = (String)request.getAttribute(\"mferrmsg\");%>"
	    +"<%if (mfErrMsg != null) {%> <%=mfErrMsg%>  <%}%>";
	return sReplace;
    }

    protected String getCategoryCheckBox(String targetName, String displayName, String formType) {
	return getCategoryCheckBox( targetName,  displayName,  formType, false);
    }

    /**
     * formType must be non-null; "simple" and "advanced" add a prefix to the id, so target "art"
     * gets id "simpleart" or "advancedart", and any other type uses "art" with the generic click
     * handler.
     */
    protected String getCategoryCheckBox(String targetName, String displayName, 
					 String formType, boolean mfDefault) {
	CheckboxInput cbInput = new CheckboxInput("target", targetName, displayName);
	if (formType.equals("simple")) {
	    cbInput.setEvent("onClick", "updateSimpleCheckBoxes(this);");
	    cbInput.setID("simple"+targetName);
	}
	else if (formType.equals("advanced")) {
	    cbInput.setEvent("onClick", "updateAdvancedCheckBoxes(this);");
	    cbInput.setID("advanced"+targetName);
	}
	else {
	    cbInput.setEvent("onClick", "updateCheckBoxes(this);");
	    cbInput.setID(targetName);
	}
	cbInput.setStyle("mfCategoryCheckbox");
	// Setting the default to the checkbox's own value marks it checked.
	if (mfDefault)
	    cbInput.setDefault(targetName);
	return cbInput.toHTML().toString();
    }

    protected String getPassthroughJSP(boolean drawHidden) {
	StringBuffer sPassthrough = new StringBuffer();
	// The emitted scriptlet takes passthrough from the request parameter, then a request
	// attribute, then the session, stopping at the first non-null one.
	sPassthrough.append("<%\nString sPassthrough = (String)request.getParameter(\"passthrough\");\n "); 
	sPassthrough.append("if ( sPassthrough == null ) \n"+
			    "    sPassthrough = (String)request.getAttribute(\"passthrough\"); \n ");
	sPassthrough.append("if ( sPassthrough == null ) \n"+
			    "    sPassthrough = (String)session.getAttribute(\"passthrough\"); \n ");
	sPassthrough.append("%>\n");
	// The hidden field is emitted only on request, and at page time only when some passthrough
	// value was found.
	if (drawHidden) {
	    sPassthrough.append("<%if ( sPassthrough != null ) { ");
	    sPassthrough.append("%>\n");
	    // '&' is escaped first so the entities added by the later replacements are not turned into
	    // "&amp;lt;" and the like.
	    sPassthrough.append("    <input type=\"hidden\" name=\"passthrough\" id=\"passthrough\" "+
				"value=\"<%=String.valueOf(sPassthrough).replaceAll(\"&\", \"&amp;\")"+
				".replaceAll(\"<\", \"&lt;\").replaceAll(\">\", \"&gt;\")"+
				".replaceAll(\"\\\"\", \"&quot;\").replaceAll(\"'\", \"&#39;\")%>\"> \n");
	    sPassthrough.append("<%}%>\n");
	}
	return sPassthrough.toString();
    }



    /**
     * whichOne must be non-null: "9" is the results box, "1" to "3" the numbered advanced boxes,
     * and any other value the simple box named "searchterm".
     */
    protected TextInput createSearchTermInput(String whichOne) {
	TextInput searchTerm = null;
	if (whichOne.trim().equals("9")) {
	    searchTerm = new TextInput("searchterm");
	    searchTerm.setStyle("mfResultsSearchTerm");
	    searchTerm.setID("searchterm");
	}
	else if (whichOne.trim().equals("1")) {
	    searchTerm = new TextInput("searchterm1");
	    searchTerm.setStyle("mfAdvSearchTerm");
	    searchTerm.setID("searchterm1");
	}
	else if (whichOne.trim().equals("2")) {
	    searchTerm = new TextInput("searchterm2");
	    searchTerm.setStyle("mfAdvSearchTerm");
	    searchTerm.setID("searchterm2");
	}
	else if (whichOne.trim().equals("3")) {
	    searchTerm = new TextInput("searchterm3");
	    searchTerm.setStyle("mfAdvSearchTerm");
	    searchTerm.setID("searchterm3");
	}
	else {
	    searchTerm = new TextInput("searchterm");
	    searchTerm.setStyle("mfSimpleSearchTerm");
	    searchTerm.setID("searchterm");
	}
	return searchTerm;
    }

    protected SelectInput createSearchIndexInput (String sOption, String whichOne)
    {
	ArrayList labelList = new ArrayList();
	ArrayList valueList = new ArrayList();
	String defaultValue = null;
	SelectInput selectInput = null;

	// An explicit option string wins; only when none is given is MF_SEARCHINDEX read from the
	// options.
	if (sOption == null && mOptions != null)
	    sOption = mOptions.getOption("MF_SEARCHINDEX");

	if (sOption != null) {
	    boolean firstOne = true;
	    int index;
	    // The option is a '|' list of "value,label" pairs, so "kw, Keyword|ti, Title" gives values
	    // kw and ti, labels Keyword and Title, and default kw; pairs without a comma are logged
	    // and skipped.
	    StringTokenizer tokens = new StringTokenizer( sOption, "|");
	    String nextToken;
	    while (tokens.hasMoreTokens()) {
		nextToken = tokens.nextToken();
		index = nextToken.indexOf(',');
		if (index > -1) {
		    if (firstOne) {
			// Only the first well-formed pair sets the default, so a skipped bad entry at the
			// front does not block it.
			defaultValue = nextToken.substring(0, index).trim();
			firstOne = false;
		    }
		    labelList.add(nextToken.substring(index+1).trim());
		    valueList.add(nextToken.substring(0, index).trim());		
		}
		else {
		    mLog.error("createSearchIndexInput: invalid option "+sOption
				  +" "+nextToken);
		}
	    }
	    
	    // null or "0" gives the plain "searchindex" select; "1" to "3" give numbered ones; any
	    // other value leaves the select null, and null is returned.
	    if (whichOne != null && !whichOne.trim().equals("0")) {
		if (whichOne.trim().equals("1")) {
		    selectInput = new SelectInput("searchindex1",valueList, labelList);
		    selectInput.setID("searchindex1");
		}
		else if (whichOne.trim().equals("2")) {
		    selectInput = new SelectInput("searchindex2",valueList, labelList);
		    selectInput.setID("searchindex2");
		}
		else if (whichOne.trim().equals("3")) {
		    selectInput = new SelectInput("searchindex3", valueList, labelList);	    selectInput.setID("searchindex3");
		}
	    }
	    else {
		selectInput = new SelectInput("searchindex", valueList, labelList);
		selectInput.setID("searchindex");
	    }
	    if (defaultValue != null && selectInput != null)
		selectInput.setDefault(defaultValue);
	}
	// Also null when there is no option string at all, because both the argument and the options
	// lookup were empty.
	return selectInput;
    }

}
