/*
 * Turns lines of a search-results page template into the HTML and JSP source that replaces their
 * tokens. createTokenList registers the token names the page may contain. processLine is then
 * called once per template line. It finds the first token on the line and gives the inherited
 * matchAndReplace the first chance at it. Otherwise it picks markup by token name, then by type
 * and type action, using option text resolved for the current language and account. Much of the
 * output is JSP scriptlet source built by the get...JSP helpers, which reads session and request
 * attributes when the page runs rather than when the line is processed.
 */
package com.taltalix.metafind;

import com.taltalix.html.SelectInput;
import com.taltalix.html.TextInput;
import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * MFSearchResultsWebForm
 * ------------------------------------
 * Web form that replaces the search results page tokens with their HTML/JSP output.
 */
public class MFSearchResultsWebForm extends MFBaseWebForm
{
	/**
	 * Shared by all instances; errors from createSelectInput and getCouldNotConnectMessage are
	 * written here.
	 */
	private static Logger mLog = Logger.getLogger(MFSearchResultsWebForm.class.getName());
    private static final String HIDDEN_SEARCHTYPE = "<input type=\"hidden\" name=\"searchtype\" id=\"searchtype\" value=\"simple\">"; 
    private static final String MFSEARCH_ON_CLICK = " onclick=\"return validateUserInputForSearch(1);\"";
    private static final String MFSEARCH_ON_MOUSE_OVER = " onmouseover=\"this.style.cursor='pointer'\"";
    private static final String MFSEARCH_STYLE = " style=\"border:0;background:transparent;\"";
    
    /**
     * Constructor
     * @param sFile the web form file to use. 
     */
    protected MFSearchResultsWebForm(String sFile)
    {
        super(sFile);
    }

    protected MFSearchResultsWebForm()
    {        
        super();
    }
    
	/**
	 * This is a utility to return the version
	 * 
	 * @return the version of the class.
	 */
	public static String getVersion()
	{
		String sVersion = "320.73";
		return sVersion;
	}	
	
    /**
     * Create the tokens used and add to token list
     */
    public void createTokenList()
    {
        // processLine dispatches a token only if getToken finds it, so each name handled there
        // must be registered here before lines are processed. Names added here but not matched by
        // processLine's branches can still be handled by the inherited matchAndReplace.
        addToken("mftoplogo", "wwwoption", "MF_TOPLOGO");
        addToken("mfbotlogo", "wwwoption", "MF_BOTLOGO");
        // mfsearchquery and mfsearchresults use the "webform" type, so they never enter the
        // "formelement" branch of processLine. mfsearchquery is matched by name there instead.
        addToken("mfsearchquery", "webform", null);
        addToken("mfsearchresults", "webform", null);
        // mferrmsg is handled by name in processLine before any getTypeAction() comparison is
        // made.
        addToken("mferrmsg", "formelement", null);

        // mfnewsearch and mfothersearch are buttons whose markup comes from generated JSP instead
        // of an option string.
        addToken("mfnewsearch", "formelement", "button");
        addToken("mfothersearch", "formelement", "button");
        // The fourth argument is an option key. processLine turns token.getActionOption() into
        // text through getTokenOption for the line's language and account.
        addToken("mfhelp", "formelement", "button", "MF_ICON_HELP");
        addToken("mffirstpage", "formelement", "button", "MF_ICON_PAGING_FIRST");
        addToken("mfprevpage", "formelement", "button", "MF_ICON_PAGING_PREV");
        addToken("mfnextpage", "formelement", "button", "MF_ICON_PAGING_NEXT");
        addToken("mfviewsaved", "formelement", "button", "MF_ICON_VIEWSAVED");
        addToken("mfaddtocart", "formelement", "button", "MF_ICON_ADDTOCART");
        addToken("mfstop", "formelement", "button", "MF_ICON_STOP");
        addToken("mffilter", "formelement", "button", "MF_ICON_FILTER_RESULTS");
        addToken("mfret2cat", "formelement", "button", "MF_ICON_RET2CAT");
        addToken("mfrethome", "formelement", "button", "MF_ICON_RETHOME");        
        addToken("mfsearch", "formelement", "button", "MF_ICON_SEARCH");        
        addToken("mflogoffaccount", "formelement", "button", "MF_ICON_LOGOFFACCOUNT");         
       
        // The "input" and "dropdown" action strings here must match the literals compared against
        // token.getTypeAction() in processLine.
        addToken("mffilterinput", "formelement", "input");
        addToken("mfsearchterm", "formelement", "input");                
        addToken("mflanguage", "formelement", "dropdown", "MF_LANGUAGE");
        addToken("mfsortresults", "formelement", "dropdown", "MF_SORT_RESULTS");        
        addToken("mfrecordview", "formelement", "dropdown", "MF_RECORDVIEW");
        addToken("mfduplicates", "formelement", "dropdown", "MF_REMOVE_DUPES");
        addToken("mfsearchindex", "formelement", "dropdown", "MF_SEARCHINDEX");
        addToken("mfresultsview", "formelement", "dropdown", "MF_RESULTSVIEW");        
    }

    /**
     * This goes through each line to find a token and replaces it with the
     *  appropriate value.
     * @param assortedData the data to be processed using the webform
     * @return the processed line
     */
    public String processLine(MFAssortedData assortedData)
    {
        // Returns null when there is no data or no template line, the same result as a line
        // without a known token.
        if ( assortedData != null && assortedData.getWebFormLine() != null )
        {
            // The inherited compiled pattern must capture the token name as group 1, because that
            // group is the key passed to getToken.
            Matcher lineMatcher = (mCompiledTokenPattern).matcher(assortedData.getWebFormLine());
            StringBuffer replaceLineBuff = new StringBuffer();
            String sAttribute = assortedData.getAttribute();
            String sReplace = null;
            if ( lineMatcher != null )
            {
                // first find the matching token
                if ( lineMatcher.find() )
                {
                    String sWebFormLine = null;
                    String sLanguage = assortedData.getLanguage();                    
                    String sAccountID = assortedData.getAccountID();

                    // get token name
                    String sTokenName = lineMatcher.group(1);
                    // When group 1 did not take part in the match, or the token is not registered,
                    // the method falls through to the final null.
                    if ( sTokenName != null )
                    {
                        MFToken token = getToken(sTokenName);
                        if ( token != null )
                        {
                            // The base class gets the first chance at every token. A non-null
                            // result wins, so a token it handles never reaches the name checks
                            // below.
                            sWebFormLine = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);
                            if ( sWebFormLine != null ) return sWebFormLine;

                            // get the option tokenName here for button and dropdown
                            String sOption = getTokenOption(token.getActionOption(), sLanguage, sAccountID);

                            // The query summary is generated JSP that reads the search terms from
                            // the session at page time, so no option text is needed.
                            if ( token.getName().equals("mfsearchquery") )
                            {
                            	sWebFormLine = getSearchQueryJSP();
                                sWebFormLine = replace(lineMatcher, sTokenName, sWebFormLine);
                                return sWebFormLine;
                            }
                            else if ( token.getName().equals("mfsearch") )
                            {
                                // mfsearch is registered as a formelement button but is matched by
                                // name first, so it never reaches the generic button fallback. An
                                // empty option string gets the same treatment as null, and the
                                // literal label "Search" is used.
                                if ( sOption != null && sOption.length() > 0 ) 
                                {
                                    sReplace = new StringBuffer().append("<button type=\"submit\" id=\"").append("mfsearch").append("\" name=\"search\" style=\"border:0;background:transparent;\" onmouseover=\"this.style.cursor='pointer'\">").append(sOption).append("</button>").toString();

                                }
                                else // just use Search
                                {
                                    sReplace = "<button type=\"submit\" id=\"mfsearch\" name=\"search\" style=\"border:0;background:transparent;\" onmouseover=\"this.style.cursor='pointer'\">Search</button>";
                                }
                                sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                return sWebFormLine;
                            }
                            else if ( token.getType().equals("formelement") )
                            {
                                if ( token.getName().equals("mfsearchindex") )
                                {
                                    sOption = getTokenOption(token.getActionOption(), sLanguage, sAccountID);
                                    // The select is built by createSearchIndexInput from the
                                    // option text; the second argument is passed through as it
                                    // stands.
                                    SelectInput input = createSearchIndexInput(sOption, "0");
                                    sWebFormLine = replace(lineMatcher, token.getName(), input.toHTML().toString());
                                    return sWebFormLine;
                                }
                                else if ( token.getName().equals("mfsearchterm") )
                                {
                                    // The text box comes from createSearchTermInput, and its
                                    // toHTML() output replaces the token.
                                    TextInput textinput = createSearchTermInput("9");
                                    sWebFormLine = replace(lineMatcher, token.getName(), textinput.toHTML().toString());
                                    return sWebFormLine;
                                }
                                else if ( token.getName().equals("mferrmsg") )
                                {
                                    // The error message is inserted as JSP, so the text is decided
                                    // when the page runs.
                                    sWebFormLine = replace(lineMatcher, sTokenName, getErrMsgJSP());
                                    return sWebFormLine;
                                }

                                // The action type picks among the input, dropdown and button
                                // families. An input token other than mffilterinput leaves the
                                // line unhandled.
                                if ( token.getTypeAction().equals("input") )
                                {
                                    if ( token.getName().equals("mffilterinput") )
                                    {
                                        // get value from assorted data
                                    	TextInput textinput = new TextInput("mffilterinput", assortedData.getValue());
                                        sWebFormLine = replace(lineMatcher, token.getName(), textinput.toHTML().toString());
                                        return sWebFormLine;
                                    }
                                }
                                else if ( token.getTypeAction().equals("dropdown") )
                                {
                                    // Re-resolves the option for dropdowns. The result is a
                                    // pipe-separated "value,label" list that createSelectInput
                                    // parses.
                                    sOption = getTokenOption(token.getActionOption(), sLanguage, sAccountID);
                                    
                                    if ( token.getName().equals("mflanguage") )
                                    {
                                    	// The language list comes from the servlet application
                                    	// context under the "languagesMap" attribute, not from the
                                    	// option string. The current session language is passed to
                                    	// createLanguageInput.
                                    	LinkedHashMap lLanguagesMap = (LinkedHashMap)assortedData.getApplication().getAttribute("languagesMap");
                                    	SelectInput input = createLanguageInput(lLanguagesMap, sLanguage);
                                        // If no language select could be built, the branch falls
                                        // through and processLine returns null for the line.
                                        if (input != null)
                                        {
                                            // The onchange handler calls the page function
                                            // changeLanguage with
                                            // MFConfigurationServlet.getURLPath(). That path is
                                            // copied into the markup when this line is processed,
                                            // not when the page runs.
                                            input.setEvent("onchange","changeLanguage('"+MFConfigurationServlet.getURLPath()+"')");
                                            sWebFormLine = replace(lineMatcher, token.getName(), input.toHTML().toString());
                                            return sWebFormLine;
                                        }
                                    }                           
                                    else if ( token.getName().equals("mfsortresults") )
                                    {
                                        // A null option makes createSelectInput return null. The
                                        // guard below then lets the line fall through to null
                                        // instead of throwing.
                                        SelectInput selectinput = createSelectInput(sOption, "sortresults");
                                        if (selectinput != null)
                                        {
                                        	// The element id is set equal to the form name so page
                                        	// scripts can find the select by id.
                                        	selectinput.setID("sortresults");
                                            sWebFormLine = replace(lineMatcher, token.getName(), selectinput.toHTML().toString());
                                            return sWebFormLine;                                            
                                        }
                                    }
                                    else if ( token.getName().equals("mfresultsview") )
                                    {
                                        // Like the sort dropdown, but it also installs an onchange
                                        // handler that calls changeResultsView with the URL path
                                        // fixed at generation time.
                                        SelectInput selectinput = createSelectInput(sOption, "resultsview");
                                        if (selectinput != null)
                                        {
                                            selectinput.setEvent("onchange","changeResultsView('"+MFConfigurationServlet.getURLPath()+"')");
                                        	selectinput.setID("resultsview");
                                            sWebFormLine = replace(lineMatcher, token.getName(), selectinput.toHTML().toString());
                                            return sWebFormLine;
                                        }
                                    }                                    
                                    else if ( token.getName().equals("mfrecordview") )
                                    {
                                        SelectInput selectinput = createSelectInput(sOption, "recordview");
                                        if (selectinput != null)
                                        {
                                        	selectinput.setID("recordview");
                                            sWebFormLine = replace(lineMatcher, token.getName(), selectinput.toHTML().toString());
                                            return sWebFormLine;
                                        }
                                    }
                                    else if ( token.getName().equals("mfduplicates") )
                                    {
                                        // The form name and id are "removeduplicates", not the
                                        // token name, so page scripts and the receiving action
                                        // must use that name.
                                        SelectInput selectinput = createSelectInput(sOption, "removeduplicates");
                                        if (selectinput != null)
                                        {
                                        	selectinput.setID("removeduplicates");
                                            sWebFormLine = replace(lineMatcher, token.getName(), selectinput.toHTML().toString());
                                            return sWebFormLine;
                                        }
                                    }                                                                  
                                }
                                else if ( token.getTypeAction().equals("button") )
                                {
                                    // Each button branch below returns. mfviewsaved, mfrethome and
                                    // mfret2cat need option text and otherwise leave the line
                                    // unhandled. mfstop and mflogoffaccount fall back to built-in
                                    // labels. mfhelp passes the option even when it is null.
                                    // mfothersearch and mfnewsearch ignore it. Any other button is
                                    // replaced by the raw option text, or left unhandled when that
                                    // is null.
                                    if ( token.getName().equals("mfviewsaved") )
                                    {
                                        if ( sOption != null )
                                        {
                                            // The saved-results link is built from the option text
                                            // by the inherited getSavedResultsLink.
                                            sReplace = getSavedResultsLink(sOption);
                                            // The script that sets sViewSaved to "true" is placed
                                            // before the link, so the flag is assigned before the
                                            // link markup follows it in the page.
                                            sReplace = new StringBuffer().append(setViewSavedJSP("true")).append(sReplace).toString();
                                            sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                            return sWebFormLine;
                                        }
                                    }
                                    else if ( token.getName().equals("mfrethome") )                                  
                                    {                                    
                                        // The return-home markup comes from the inherited
                                        // getRetToHome. Without option text, the line is left
                                        // unhandled.
                                        if ( sOption != null )
                                        {
                                            sReplace = getRetToHome(sOption);
                                            sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                            return sWebFormLine;
                                        }                                 	
                                    }
                                    else if ( token.getName().equals("mfret2cat") )
                                    {
                                        if ( sOption != null )
                                        {
                                            // Unlike the other link builders, getRet2Cat also
                                            // receives the language.
                                            sReplace = getRet2Cat(sOption, sLanguage);
                                            sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                            return sWebFormLine;
                                        }                                 	
                                    }
                                    else if ( token.getName().equals("mfstop"))
                                    {
                                        // The Struts html:link tag targets the stopSearch action.
                                        // The option text, which can be any markup, becomes the
                                        // link body.
                                        if ( sOption != null )
                                        {
                                            sReplace = new StringBuffer().append("<html:link action=\"stopSearch\" styleId=\"stopSearch\">").append(sOption).append("</html:link>").toString();
                                        }
                                        else
                                        {
                                            // Used when no option is configured, so the stop link
                                            // is always produced for this token.
                                            sReplace = "<html:link action=\"stopSearch\" styleId=\"stopSearch\">Stop Search</html:link>";
                                        }
                                        sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                        return sWebFormLine;
                                    }
                                    else if ( token.getName().equals("mflogoffaccount"))
                                    {
                                        // Links to the logoffAccount action. A built-in label is
                                        // used when the option is null.
                                        if ( sOption != null )
                                        {
                                            sReplace = new StringBuffer().append("<html:link action=\"logoffAccount\">").append(sOption).append("</html:link>").toString();
                                        }
                                        else
                                        {
                                            sReplace = "<html:link action=\"logoffAccount\">End Research Pro Session</html:link>";
                                        }
                                        sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                        return sWebFormLine;
                                    }
                                    
                                    else if (token.getName().equals("mfhelp"))
                                    {	
                                        // getHelp receives sOption even when it is null, so it
                                        // must cope with a missing option itself.
                                        sReplace = getHelp(sOption);
                                        sWebFormLine = replace(lineMatcher, token.getName(), sReplace);
                                        return sWebFormLine;                                    	
                                    }    
                                    else if (token.getName().equals("mfothersearch"))
                                    {	
                                    	// The cross-link to the other search page is decided at
                                    	// page time from session attributes, inside the generated
                                    	// JSP.
                                    	sWebFormLine = getOtherSearchPageJSP();
                                        sWebFormLine = replace(lineMatcher, token.getName(), sWebFormLine);
                                        return sWebFormLine;                                    	
                                    }  
                                    else if (token.getName().equals("mfnewsearch"))
                                    {	
                                    	// The new-search link is also JSP, because the target
                                    	// depends on session state and on the return options.
                                    	sWebFormLine = getSameSearchPageJSP();
                                        sWebFormLine = replace(lineMatcher, token.getName(), sWebFormLine);
                                        return sWebFormLine;                                    	
                                    }                                                             
                                    // all other icons                                    
                                    else if ( sOption != null )
                                    {
                                        // use sOption here if it is not null
                                        sWebFormLine = replace(lineMatcher, token.getName(), sOption);
                                        // Reached by the remaining buttons, such as paging,
                                        // add-to-cart and filter: the configured option text
                                        // itself becomes the markup.
                                        return sWebFormLine;
                                    }
                                }
                            }
                        } // end if ( token != null )
                    } // end if ( sTokenName != null )
                } // end if ( lineMatcher.find() )
            } // end if ( lineMatcher != null )
        }
        // The single "not handled" result, returned for every path above that did not produce
        // output.
        return null;
    }

	/**
     * This creates a select input from a "value,label|value,label" option string.
     * @param sOption the option string
     * @param sName the name of the select input
     * @return a SelectInput built from the option, or null if the option is null
     */
    protected SelectInput createSelectInput(String sOption, String sName)
    {
        // Values and labels are kept in two parallel lists. Entry i of each list describes the
        // same option, so they must always be added together.
        ArrayList<String> sLabelList = new ArrayList<String>();
        ArrayList<String> sValueList = new ArrayList<String>();
        // Only the first well-formed entry sets the default; later entries cannot override it.
        boolean firstOne = true;
        String sDefaultValue = null;
        if ( sOption != null )
        {
            // Empty pieces between pipes are skipped by StringTokenizer, so "a,A||b,B" yields two
            // options. An empty option string yields a select with no options and no default.
            StringTokenizer pipeVals = new StringTokenizer(sOption, "|");
            while (pipeVals.hasMoreTokens())
            {
                String sValue = pipeVals.nextToken();
                // Only the first comma splits value from label, so a label may itself contain
                // commas.
                int commaPos = sValue.indexOf(',');
                if (commaPos > -1)
                {
                    if (firstOne)
                    {
                        // The default is the text after the first comma, the label part, not the
                        // value. For "date,Date|title,Title" the values are [date, title], the
                        // labels are [Date, Title] and the default is "Date".
                        sDefaultValue = sValue.substring(commaPos + 1).trim();
                        firstOne = false;
                    }
                    // Both sides are trimmed, so "date , Date" gives the value "date" and the
                    // label "Date".
                    sValueList.add(sValue.substring(0, commaPos).trim());
                    sLabelList.add(sValue.substring(commaPos + 1).trim());
                }
                else
                {
                    // An entry without a comma is logged and dropped. The remaining entries still
                    // form the select.
                    mLog.error("createSelectInput: invalid option "+sOption +" "+sValue);
                }
            }
            // Built even when every entry was rejected, in which case both lists are empty.
            SelectInput selectinput = new SelectInput(sName, sValueList, sLabelList);
            if (sDefaultValue != null)
            {
                selectinput.setDefault(sDefaultValue);
            }           
            return selectinput;
        }
        // Null only when no option string was given. processLine relies on this to leave the line
        // unhandled.
        return null;
    }
    

    /**
     * This writes out the search query terms.
     * @return the JSP code used to display the searchterms that were used
     */
    protected String getSearchQueryJSP()
    {
        // The text built here is JSP source, so its braces and scriptlet delimiters must balance
        // across all the appends. A block opened in one <% %> section is closed in a later one.
        StringBuffer sSearchQuery = new StringBuffer();
        
        // Every declaration in this fragment compiles into the same method as the rest of the
        // generated page. Any other fragment on the page must therefore not declare the same local
        // names.
        sSearchQuery.append("<%com.taltalix.metafind.MFOptions mfOptions = com.taltalix.metafind.MFOptions.getInstance(); \n");
        sSearchQuery.append("String sLanguage = (String)session.getAttribute(\"language\"); \n");
        sSearchQuery.append("if ( sLanguage == null || sLanguage.equals(\"\") )\n");
        sSearchQuery.append("    sLanguage = (String)request.getParameter(\"language\");\n");
        sSearchQuery.append("String sAccount = (String)session.getAttribute(\"accountid\"); \n");
        sSearchQuery.append("if ( sAccount == null || sAccount.equals(\"\") )\n");
        sSearchQuery.append("    sAccount = (String)request.getParameter(\"accountid\");\n");        
        sSearchQuery.append("String sQuerySearchType = (String)session.getAttribute(\"searchtype\"); \n");
        // The search type is read from the session attribute "searchtype". Only the exact values
        // "advanced" and "simple" produce any output.
        sSearchQuery.append("if ( sQuerySearchType.equals(\"advanced\") ) \n");
        sSearchQuery.append("{ \n");
        sSearchQuery.append("  List sTerms = new ArrayList(); \n");
        sSearchQuery.append("  List sBools = new ArrayList(); \n");
        sSearchQuery.append("  List sIndexes = new ArrayList(); \n");
        // The advanced search keeps three term and index slots and two boolean operators in the
        // session, and all of them are handed to getDisplayForSearchIndex together with
        // "booleanorder".
        sSearchQuery.append("  sTerms.add((String)session.getAttribute(\"searchterm1\")); \n");
        sSearchQuery.append("  sTerms.add((String)session.getAttribute(\"searchterm2\")); \n");
        sSearchQuery.append("  sTerms.add((String)session.getAttribute(\"searchterm3\")); \n");
        sSearchQuery.append("  sIndexes.add((String)session.getAttribute(\"searchindex1\")); \n");
        sSearchQuery.append("  sIndexes.add((String)session.getAttribute(\"searchindex2\")); \n");
        sSearchQuery.append("  sIndexes.add((String)session.getAttribute(\"searchindex3\")); \n");
        sSearchQuery.append("  String sOrder = (String)session.getAttribute(\"booleanorder\"); \n");
        sSearchQuery.append("  sBools.add((String)session.getAttribute(\"boolean1\")); \n");
        sSearchQuery.append("  sBools.add((String)session.getAttribute(\"boolean2\")); \n ");
        // The trailing "\n%>" closes the scriptlet while the if-block is still open. The next
        // append reopens it so the display string can be written with an expression tag.
        sSearchQuery.append("  String sDisplayIndex = mfOptions.getDisplayForSearchIndex(sLanguage, sAccount, sOrder, sIndexes, sTerms, sBools, true);\n%>");

        // The advanced summary is printed only when the first term is non-empty. Terms 2 and 3
        // alone produce nothing.
        sSearchQuery.append("<%String sTerm1 = (String)sTerms.get(0); \n");
        sSearchQuery.append("  if ( sTerm1 != null && sTerm1.length() > 0 ) \n");
        sSearchQuery.append("    { \n");
        
        // output the advanced search terms
        sSearchQuery.append("%>     <%=sDisplayIndex%>\n");
        
        // Closes the term check and then the advanced block, so the simple branch can follow as an
        // else-if in the same Java statement.
        sSearchQuery.append("<%  } \n");
        sSearchQuery.append("} \n");
        // A simple search stores a single term and index under "searchterm" and "searchindex".
        sSearchQuery.append("else if ( sQuerySearchType.equals(\"simple\") ) \n");
        sSearchQuery.append("{ \n");
        sSearchQuery.append("   String sTerm = (String)session.getAttribute(\"searchterm\"); \n");
        sSearchQuery.append("   String sIndex = (String)session.getAttribute(\"searchindex\"); \n");
        sSearchQuery.append("   String sDisplayIndex = mfOptions.getDisplayForSearchIndex(sLanguage, sAccount, sIndex, sTerm);\n%>");

        // Just as in the advanced case, an empty or missing term suppresses the output.
        sSearchQuery.append("<% if ( sTerm != null && sTerm.length() > 0 ) \n");

        // output the simple search terms
        sSearchQuery.append("   { \n");
        // Only the display string built by getDisplayForSearchIndex is written; the raw session
        // values are not printed directly.
        sSearchQuery.append("%>         <%=sDisplayIndex%>\n");
        sSearchQuery.append("<% } \n");
        sSearchQuery.append("}%> \n");

        // The inherited pass-through JSP goes first, followed by the query scriptlets. HTML
        // comments mark where the fragment starts and ends in the generated page.
        return new StringBuffer().append("\n<!-- getSearchQueryJSP -->\n").append(getPassthroughJSP(true)).append(sSearchQuery.toString()).append("\n<!-- end getSearchQueryJSP -->\n").toString();
    }

    /**
     * This writes the New Search JSP.
     * @return the JSP used to write the New Search form out
     */
    protected String getSameSearchPageJSP()
    {
        MFOptions mfForSameOptions  = MFOptions.getInstance();
        
        StringBuffer sOptions = new StringBuffer();
        // The generated code reads language and account only from the session, with no
        // request-parameter fallback. A null language or account is passed straight to getOption.
        sOptions.append("<%String sSearchPage = (String)session.getAttribute(\"searchpage\"); \n");
        sOptions.append("String sSameLanguage = (String)session.getAttribute(\"language\");\n");
        sOptions.append("String sSameAccountID = (String)session.getAttribute(\"accountid\");\n");
        sOptions.append("com.taltalix.metafind.MFOptions mfForSameOptions = com.taltalix.metafind.MFOptions.getInstance(); \n");
        sOptions.append("String mfForSameIconAdvanced = \"\", mfForSameIconSimple = \"\", mfForSameIconNew = \"\"; \n");
        sOptions.append("String mfSameReturnURL = null, mfSameReturn = \"f\"; \n");
        sOptions.append("String theSameURL = null; \n");
        // The icon and return variables start as empty strings and "f". If the options instance is
        // missing, the later branches still run, see non-true return settings and fall back to
        // session-based links.
        sOptions.append("if ( mfForSameOptions != null ) \n");
        sOptions.append("{  \n");
        sOptions.append("  mfForSameIconAdvanced = mfForSameOptions.getOption(\"MF_ICON_ADVANCED_SEARCH\", sSameLanguage, sSameAccountID); \n");
        sOptions.append("  mfForSameIconSimple = mfForSameOptions.getOption(\"MF_ICON_SIMPLE_SEARCH\", sSameLanguage, sSameAccountID); \n");
        sOptions.append("  mfForSameIconNew = mfForSameOptions.getOption(\"MF_ICON_NEW_SEARCH\", sSameLanguage, sSameAccountID); \n");
        sOptions.append("  mfSameReturn = mfForSameOptions.getOption(\"MF_RETURN\", sSameLanguage, sSameAccountID); \n");
        // A return URL is used only when the MF_RETURN option is true according to
        // MFOptions.isTrue.
        sOptions.append("  if ( mfForSameOptions.isTrue(mfSameReturn) ) \n");
        sOptions.append("  {  \n");
        sOptions.append("      mfSameReturnURL = mfForSameOptions.getOption(\"MF_RETURN_URL\", sSameLanguage, sSameAccountID); \n");
        sOptions.append("      if ( mfSameReturnURL == null || mfSameReturnURL.length() == 0 ) \n");
        sOptions.append("      {  \n");
        // With no configured return URL, the fallback is the loadSearchPage action under
        // MFConfigurationServlet.getURLPath(). That path is fixed into the JSP text now, while
        // sSearchPage is appended when the page runs.
        sOptions.append(new StringBuffer().append("          mfSameReturnURL = \"").append(MFConfigurationServlet.getURLPath()).append("/loadSearchPage.do?searchpage=\" + sSearchPage;\n").toString());
        sOptions.append("      }  \n");
        sOptions.append("  }  \n");
        sOptions.append("}%>\n");
        
        // The pass-through JSP is emitted only inside the MF_RETURN-true block. The scriptlet that
        // follows reads sPassthrough, so that variable must be in scope in the generated page.
        StringBuffer sPassMode = new StringBuffer();
        sPassMode.append("<%if ( mfForSameOptions.isTrue(mfSameReturn) )  \n");
        sPassMode.append("{%>  \n");
        sPassMode.append(getPassthroughJSP(false));
        // Anything except a trimmed, case-insensitive "false" counts as pass-through on, including
        // a missing value. For example, " FALSE " turns it off and "no" leaves it on.
        sPassMode.append("<%  if ( sPassthrough == null ||(sPassthrough != null && !sPassthrough.trim().toLowerCase().equals(\"false\")) ) \n");
        sPassMode.append("  { \n");
        sPassMode.append("      if ( mfSameReturnURL != null )  \n");
        // The return URL is used under the "/mfreturn/" prefix. For example, a configured "x/y"
        // becomes the link "/mfreturn/x/y".
        sPassMode.append("          theSameURL = \"/mfreturn/\" + mfSameReturnURL;\n");
        sPassMode.append("  }  \n");
        sPassMode.append("}%>  \n");
        
        StringBuffer sSearchType = new StringBuffer();
        sSearchType.append("<%String sForSamePage = (String)session.getAttribute(\"searchpage\"); \n");
        sSearchType.append("String sForSameType = (String)session.getAttribute(\"searchtype\"); \n");

        // The return link takes precedence over every session-based choice. It exists only when
        // MF_RETURN is true, pass-through is not "false" and a return URL is known.
        sSearchType.append("if ( theSameURL != null ) \n");
        sSearchType.append("{%><a href=\"<%=theSameURL%>\"><%=mfForSameIconNew%></a> <%} \n");
        
        // The "searchpage" attribute is checked before "searchtype". For example, searchpage
        // "advanced" with searchtype "simple" links to the advanced page.
        sSearchType.append("else if ( sForSamePage != null && sForSamePage.equals(\"simple\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"> <%=mfForSameIconNew%></html:link> <%} \n");
        sSearchType.append("else if ( sForSamePage != null && sForSamePage.equals(\"advanced\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=advanced\"> <%=mfForSameIconNew%></html:link> <%} \n");
        // Reached only when "searchpage" is missing or holds neither value. The search type then
        // decides which page is offered again.
        sSearchType.append("else if ( sForSameType != null && sForSameType.equals(\"simple\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"> <%=mfForSameIconNew%></html:link> <%} \n");
        sSearchType.append("else if ( sForSameType != null && sForSameType.equals(\"advanced\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=advanced\"><%=mfForSameIconNew%></html:link> <%} \n");
        
        // With no usable session hints, a new search opens the simple page. Every branch shows the
        // MF_ICON_NEW_SEARCH icon.
        sSearchType.append("else \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"><%=mfForSameIconNew%></html:link> <%}%> \n");
        
        // The three parts must stay in this order. Each later scriptlet uses variables declared by
        // an earlier one: mfForSameOptions, mfSameReturn, mfSameReturnURL and theSameURL.
        return new StringBuffer().append("<!-- getSameSearchPageJSP -->\n").append(sOptions.toString()).append(sPassMode.toString()).append(sSearchType.toString()).append("\n<!-- end getSameSearchPageJSP -->\n").toString();
    }

    /**
     * This writes the other search JSP.
     * @return the JSP used to write the other search form out
     */
    protected String getOtherSearchPageJSP()
    {
        // Local names carry an "Other" prefix, apart from those used by the same-search fragment.
        // Both fragments can then be placed on one page without duplicate declarations in the
        // generated method.
        StringBuffer sOptions = new StringBuffer();
        sOptions.append("<%com.taltalix.metafind.MFOptions mfForOtherOptions = com.taltalix.metafind.MFOptions.getInstance(); \n");
        sOptions.append("String mfForOtherIconAdvanced = \"\", mfForOtherIconSimple = \"\", mfForOtherIconNew = \"\"; \n");
        sOptions.append("String sOtherLanguage = (String)session.getAttribute(\"language\");\n");
        sOptions.append("String sOtherAccountID = (String)session.getAttribute(\"accountid\");\n");        
        sOptions.append("String theOtherURL = null; \n");
        sOptions.append("if ( mfForOtherOptions != null ) \n");
        sOptions.append("{  \n");
        sOptions.append("  mfForOtherIconAdvanced = mfForOtherOptions.getOption(\"MF_ICON_ADVANCED_SEARCH\", sOtherLanguage, sOtherAccountID); \n");
        sOptions.append("  mfForOtherIconSimple = mfForOtherOptions.getOption(\"MF_ICON_SIMPLE_SEARCH\", sOtherLanguage, sOtherAccountID); \n");
        sOptions.append("  mfForOtherIconNew = mfForOtherOptions.getOption(\"MF_ICON_NEW_SEARCH\", sOtherLanguage, sOtherAccountID); \n");        
        sOptions.append("}%>\n");

        // Offers the search page the user is not currently on, with the icon matching the target
        // page.
        StringBuffer sSearchType = new StringBuffer();
        sSearchType.append("<%String sForOtherPage = (String)session.getAttribute(\"searchpage\"); \n");
        sSearchType.append("String sForOtherType = (String)session.getAttribute(\"searchtype\"); \n");

        sSearchType.append("if ( theOtherURL != null ) \n");
        sSearchType.append("{%><a href=\"<%=theOtherURL%>\"><%=mfForOtherIconNew%></a> <%} \n");

        // Searchpage "simple" leads to the advanced page with the advanced icon. "advanced" leads
        // to the simple page with the simple icon.
        sSearchType.append("else if ( sForOtherPage != null && sForOtherPage.equals(\"simple\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=advanced\"><%=mfForOtherIconAdvanced%></html:link> <%} \n");
        sSearchType.append("else if ( sForOtherPage != null && sForOtherPage.equals(\"advanced\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"><%=mfForOtherIconSimple%></html:link> <%} \n");
        // When "searchpage" is missing or unrecognised, the search type picks the opposite page in
        // the same way.
        sSearchType.append("else if ( sForOtherType != null && sForOtherType.equals(\"advanced\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"><%=mfForOtherIconSimple%></html:link> <%} \n");
        sSearchType.append("else if ( sForOtherType != null && sForOtherType.equals(\"simple\") ) \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=advanced\"><%=mfForOtherIconAdvanced%></html:link> <%} \n");
        // With no usable session hints, the link goes to the simple page but shows the generic
        // new-search icon.
        sSearchType.append(" else \n");
        sSearchType.append("{%> <html:link action=\"loadSearchPage.do?searchpage=simple\"><%=mfForOtherIconNew%></html:link> <%}%> \n");
        // Options are declared first and used after, so the two parts must keep this order.
        return new StringBuffer().append("<!-- getOtherSearchPageJSP -->\n").append(sOptions.toString()).append(sSearchType.toString()).append("\n<!-- end getOtherSearchPageJSP -->\n").toString();
    }

	/**
	 * This builds the Imports JSP needed by the search results portion of
	 *  search results jsp.
	 *  
	 * @return the Struts imports used in search results.
	 */
    protected String getSearchResultsImportsJSP()
    {
    	// Directives for the page header. They declare the Struts tag prefixes (bean, html, logic,
    	// tiles) and the iiihtml prefix used by generated tags, and import the classes that the
    	// generated scriptlets refer to by simple name.
    	StringBuffer buff = new StringBuffer();
		buff.append("<%@ taglib uri=\"/WEB-INF/struts-bean.tld\" prefix=\"bean\"%> \n");
		buff.append("<%@ taglib uri=\"/WEB-INF/struts-html.tld\" prefix=\"html\"%> \n");
		buff.append("<%@ taglib uri=\"/WEB-INF/struts-logic.tld\" prefix=\"logic\"%> \n");
		buff.append("<%@ taglib uri=\"/WEB-INF/struts-tiles.tld\" prefix=\"tiles\"%> \n");
		buff.append("<%@ taglib uri=\"/WEB-INF/iii-html.tld\" prefix=\"iiihtml\"%> \n");
        // Fixes the response content type to UTF-8 for the whole generated page.
        buff.append("<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\"%> \n");    
        buff.append("<%@ page import=\"java.util.ArrayList\"%>  \n");
        buff.append("<%@ page import=\"java.util.HashMap\"%>  \n");
        buff.append("<%@ page import=\"java.util.Map\"%>  \n");
        buff.append("<%@ page import=\"java.util.LinkedHashMap\"%>  \n");
        buff.append("<%@ page import=\"java.util.List\"%>  \n");
        buff.append("<%@ page import=\"java.util.ListIterator\"%>  \n");
        buff.append("<%@ page import=\"java.util.Iterator\"%>  \n");
        buff.append("<%@ page import=\"java.util.Set\"%>  \n");
        buff.append("<%@ page import=\"com.taltalix.milstring\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFCommonUtil\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFJavaScriptUtil\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFOptions\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFPageNavigator\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFSearchAction\"%> \n");
        buff.append("<%@ page import=\"com.taltalix.metafind.MFResult\"%>  \n");
        buff.append("<%@ page import=\"com.edulib.ice.util.data.ICERecord\"%> \n");        
    	return buff.toString();
    }

	/**
	 * This builds the searchResults JSP that can display tabs for  
	 *  search results because more than one resource was returned.
	 *  
	 * @param sMessage the message (not used)
	 * @param sLanguage the language to use
	 * @param sAccountID the account to use
	 * @return HTML used for tabbed search results.
	 */
    protected String getSearchResultsTabbedJSP(String sMessage, String sLanguage, String sAccountID)
    {
        // The default record view is read now and copied into the generated JSP as a string
        // literal. At page time, isBrief becomes false only when the "recordview" parameter is
        // absent and that default lacks "brief". The fragment then collects the account (session,
        // then request), page limit, active tab and results page. It writes the resource,
        // start-index and result variables through MFJavaScriptUtil and walks the resource IDs of
        // the session "mfresultsmap", setting the "parms1" and "parms2" request attributes with
        // getStatus and getRecords actions. The session must hold "pagelimit", because intValue()
        // is called on it.
        String sDefaultRecordView = getDefaultSelectOption("MF_RECORD_VIEW", sLanguage, sAccountID);

        // Set the active tab and page navigators
        String sSearchResults = new StringBuffer()
        		.append("<% \n")
        		.append("String sRecordView = (String)request.getParameter(\"recordview\"); \n")
        		.append("boolean isBrief = true; \n")
        		.append("if ( sRecordView == null ) \n")
        		.append("{ \n")
        		.append("    String defaultSelect = \"").append(sDefaultRecordView).append("\"; \n")
        		.append("    if ( defaultSelect.indexOf(\"brief\") < 0 ) \n")
                .append("        isBrief = false; \n")
                .append("} \n")        		
                .append("Integer nPageLimit = (Integer)session.getAttribute(\"pagelimit\"); \n")        				
                .append("String sAccountID = (String)session.getAttribute(\"accountid\"); \n")
                .append("if ( sAccountID == null || sAccountID.equals(\"\") ) \n")
                .append("   sAccountID = (String)request.getParameter(\"accountid\");\n")
                .append("String sAccountPW = (String)session.getAttribute(\"accountpassword\"); \n")
                .append("if ( sAccountPW == null || sAccountPW.equals(\"\") ) \n")
                .append("   sAccountPW = (String)request.getParameter(\"accountpassword\");\n")      
                .append("if ( sAccountPW == null || sAccountPW.equals(\"\") ) \n")
                .append("   sAccountPW = sAccountID;\n")                 
                .append("String sActiveTab = (String)session.getAttribute(\"activetab\"); \n")
                .append("String sSearchType = (String)session.getAttribute(\"searchtype\"); \n")                
                .append("String sResultsPage = (String)session.getAttribute(\"resultspage\"); \n")
                .append("if ( sResultsPage == null ) \n")
                .append("   sResultsPage = (String)request.getParameter(\"resultspage\");\n")                                
                .append("Map navigators = (Map) session.getAttribute(\"mfnavigatormap\"); \n")
                .append("%> \n")
                .append("<%=MFJavaScriptUtil.displayResourceInfo(navigators,sAccountID)%>\n")
                .append("<%=MFJavaScriptUtil.displayStartIndices(navigators,sAccountID)%>\n")                        
                .append("<%=MFJavaScriptUtil.displaySearchResultsVariables(sResultsPage, sActiveTab, sSearchType, sAccountID, sAccountPW, nPageLimit.intValue())%> \n")
                .append("<% \n")
                .append("Map mSearchResults = (Map) session.getAttribute(\"mfresultsmap\"); \n")
                .append("List vResourceIDs = new ArrayList(mSearchResults.keySet()); \n")
                .append("ListIterator resourceIDIter = vResourceIDs.listIterator(); \n")
                .append("for ( int count = 0; resourceIDIter.hasNext(); count++ ) \n") 
                .append("{ \n")                
                .append("    String sResourceID = (String)resourceIDIter.next(); \n")
                .append("    HashMap parms1 = new HashMap(); \n")
                .append("\t parms1.put(\"resource\", sResourceID); \n")
                .append("    parms1.put(\"action\", \"getStatus\"); \n")
                .append("    request.setAttribute(\"parms1\", parms1); \n")
                .append("    HashMap parms2 = new HashMap(); \n")
                .append("\t parms2.put(\"resource\", sResourceID); \n")
                .append("    parms2.put(\"action\", \"getRecords\"); \n")
                .append("    request.setAttribute(\"parms2\", parms2); \n")                                                                                                   
                .append("}%> \n")                
                .toString();
        // Marker comments bracket the generated block so it can be found in the output page.
        return new StringBuffer().append("<!-- getSearchResultsTabbedJSP -->\n").append(sSearchResults).append("<!-- end getSearchResultsTabbedJSP -->\n").toString();
    }

	/**
	 * This builds the searchResults JSP used for a single resource
	 * 
	 * @param sMessage the message (not used)
	 * @param sLanguage the language to use
	 * @param sAccountID the account to use
	 * @return HTML used for single resource search results
	 */    
    protected String getSearchResultsStandardJSP(String sMessage, String sLanguage, String sAccountID)
    {
        // Single-resource variant of the tabbed fragment. The active tab and the only resource ID
        // are fixed to MFResult.ALL, whose navigator is taken from "mfnavigatormap". The request
        // attributes "parms1" and "parms2" are set once for that ID. sLongID falls back to the raw
        // resource ID when no long display name is found.
        String sDefaultRecordView = getDefaultSelectOption("MF_RECORD_VIEW", sLanguage, sAccountID);

        // change according to selected recordview option
        String sSearchResults = new StringBuffer()
        		.append("<% Integer nPageLimit = (Integer)session.getAttribute(\"pagelimit\"); \n")
        		.append("String sAccountID = (String)session.getAttribute(\"accountid\"); \n")
        		.append("if ( sAccountID == null || sAccountID.equals(\"\") ) \n")
        		.append("   sAccountID = (String)request.getParameter(\"accountid\");\n")
        		.append("String sAccountPW = (String)session.getAttribute(\"accountpassword\"); \n")
        		.append("String sSearchType = (String)session.getAttribute(\"searchtype\"); \n")                
        		.append("String sActiveTab = com.taltalix.metafind.MFResult.ALL; \n")
        		.append("String sResultsPage = (String)session.getAttribute(\"resultspage\"); \n")
        		.append("if ( sResultsPage == null ) \n")
        		.append("   sResultsPage = (String)request.getParameter(\"resultspage\");\n")                                
        		.append("String sResourceID = sActiveTab; \n")
        		.append("Map navigators = (Map)session.getAttribute(\"mfnavigatormap\"); \n")
        		.append("MFPageNavigator nav = (MFPageNavigator)navigators.get(MFResult.ALL); \n")
        		.append("%> \n")
        		.append("<%=MFJavaScriptUtil.displayResourceInfo(navigators, sAccountID)%>\n")
        		.append("<%=MFJavaScriptUtil.displayStartIndex(sResourceID, nav)%>\n")        		
        		.append("<%=MFJavaScriptUtil.displaySearchResultsVariables(sResultsPage, sActiveTab, sSearchType, sAccountID, sAccountPW, nPageLimit.intValue())%> \n")                
        		.append("<% \n")
        		.append("Map mSearchResults = (Map)session.getAttribute(\"mfresultsmap\"); \n")
        		.append("List vResourceIDs = new ArrayList(); \n")
        		.append("vResourceIDs.add(sResourceID); \n") 
        		.append("String sRecordView = (String)request.getParameter(\"recordview\"); \n")
        		.append("boolean isBrief = true; \n")
        		.append("if ( sRecordView == null ) \n")
        		.append("{ \n")
        		.append("    String defaultSelect = \"").append(sDefaultRecordView).append("\"; \n")
        		.append("    if ( defaultSelect.indexOf(\"brief\") < 0 ) \n")
        		.append("        isBrief = false; \n")
        		.append("} \n")        		        		
        		.append("HashMap parms1 = new HashMap(); \n")        
        		.append("parms1.put(\"resource\", sResourceID); \n")
        		.append("parms1.put(\"action\", \"getStatus\"); \n")
        		.append("request.setAttribute(\"parms1\", parms1); \n")
        		.append("HashMap parms2 = new HashMap(); \n")
        		.append("parms2.put(\"resource\", sResourceID); \n")
        		.append("parms2.put(\"action\", \"getRecords\"); \n")
        		.append("request.setAttribute(\"parms2\", parms2); \n")
        		.append("String sLongID = MFCommonUtil.convertTargetNameToLongDisplayName(sResourceID, sAccountID); \n") 
        		.append("if ( sLongID == null || sLongID.equals(\"\") ) \n")
        		.append("    sLongID = sResourceID; \n")        		                
        		.append("%> \n")
        		.toString();
        // Marker comments bracket the generated block, as in the tabbed variant.
        return new StringBuffer().append("<!-- getSearchResultsStandardJSP -->\n").append(sSearchResults).append("<!-- end getSearchResultsStandardJSP -->\n").toString();    	
    }

    /**
     * Returns the connection-failure message in the requested language, or the built-in English
     * text when no string table exists for that language.
     */
    protected String getCouldNotConnectMessage(ServletContext application, String sLanguage)
    {
    	String sMessage = "Could not connect to Muse";
    	// The string table is stored in the servlet context under the language followed by
    	// "MilString", as in the generated getMilStringsJSP code.
    	milstring milString  = (milstring)application.getAttribute(sLanguage+"MilString"); 
    	if (milString != null)
    		sMessage = milString.getString("Could not connect to Muse");
    	else
    		mLog.error("milstring is null");
    	return sMessage;
    }
    
    /**
     * This builds a default select option given a tokenname.
     * 
     * @param sTokenName the token used for the option searched from an options file.
     * @param sLanguage the language to use
     * @param sAccountID the account to use
     * @return a string containing the default select option
     */
    private String getDefaultSelectOption(String sTokenName, String sLanguage, String sAccountID)
    {
    	// Reads the option string for this key, language and account from the shared MFOptions
    	// instance.
    	MFOptions mfOptions = MFOptions.getInstance();
        String sOption = mfOptions.getOption(sTokenName, sLanguage, sAccountID);
        // Stays empty when the option is missing, has no entries or its first entry lacks a comma.
        // The generated JSP then sees "" and, because "" contains no "brief", treats the default
        // view as not brief.
        String defaultSelect = "";
        if (sOption != null)
        {
            StringTokenizer pipeVals = new StringTokenizer(sOption, "|");
            // Only the first pipe entry is examined, since that entry is the default.
            String sValue = pipeVals.hasMoreTokens() ? pipeVals.nextToken() : "";
            int commaPos = sValue.indexOf(',');
            if (commaPos > -1)
            {
                // The default is the label part after the comma, as in createSelectInput.
                defaultSelect = sValue.substring(commaPos + 1).trim();
            }
        }
        // Lower-cased so the generated check for "brief" does not depend on case. For example,
        // "brief, Brief View|full,Full" yields "brief view".
        return defaultSelect.trim().toLowerCase();
    }    
            
    /**
     * This sets the view saved JSP depending on the value passed to it.
     * @param value value toggles whether SavedResultsLink icon displays or not
     * @return the javascript code used to display
     */
    protected String setViewSavedJSP(String value)
    {
        // Emits an inline script that sets the page variable sViewSaved. processLine places it in
        // front of the saved-results link.
        StringBuffer sViewSaved = new StringBuffer();
        sViewSaved.append("<script language=\"javascript\" type=\"text/JavaScript\">\n");
        sViewSaved.append("<!-- Hide the JS \n");
        // The value is copied into a JavaScript string literal as it stands; processLine passes
        // "true".
        sViewSaved.append(new StringBuffer().append("sViewSaved = \"").append(value).append("\"; \n").toString());
        sViewSaved.append("// Unhide the JS --> \n");
        sViewSaved.append("</script>");
        return sViewSaved.toString();
    }

    /**
     * This pulls the milStrings values from the application for the current session language.
     * @return the MilStrings JSP used to get the translated strings for the current language.
     *  
     */
    protected String getMilStringsJSP()
    {
        // Emits only declarations: language and account (the account falling back to the request
        // parameter) and the language's string table from the application scope. Later scriptlets
        // on the page can then use milString.
        StringBuffer sMilStrings = new StringBuffer();
        sMilStrings.append("<%\n");
        sMilStrings.append("String sLanguage = (String)session.getAttribute(\"language\"); \n");
        sMilStrings.append("String sAccountID = (String)session.getAttribute(\"accountid\"); \n");
        sMilStrings.append("if ( sAccountID == null || sAccountID.equals(\"\") ) \n");
        sMilStrings.append("   sAccountID = (String)request.getParameter(\"accountid\");\n");        
        // If no table exists for the session language, milString is null in the generated page.
        sMilStrings.append("milstring milString  = (milstring)application.getAttribute(sLanguage + \"MilString\"); \n");
        sMilStrings.append("%>\n"); 
        return sMilStrings.toString();
    }    
}
