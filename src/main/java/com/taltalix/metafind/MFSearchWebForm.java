/*
 * Turns template lines of the search page into HTML by replacing the first token found on each
 * line with generated markup. createTokenList registers the tokens that processLine branches on by
 * type and action. processLine matches a line against the compiled token pattern and resolves the
 * token. It lets the parent's matchAndReplace try first, then handles category checkboxes,
 * dropdowns, icon buttons, the error message and the default-resource list here. A null return
 * means nothing was produced for the line.
 */
package com.taltalix.metafind;

import com.taltalix.html.SelectInput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public abstract class MFSearchWebForm extends MFBaseWebForm {

	private static Logger mLog = Logger.getLogger(MFSearchWebForm.class.getName());

	/**
	 * Used by the mfclear token when no icon option text resolves, giving a plain form reset
	 * button.
	 */
	private static final String RESET_INPUT = "<input type=\"reset\" name=\"clear\" value=\"&nbsp;Clear&nbsp;\" />";
  

	protected MFSearchWebForm(){
		super();
	
	}
	
	protected MFSearchWebForm(String fileName) {
		super(fileName);
	}

	protected MFSearchWebForm(String fileName, String sLanguage, String sAccountID) {
		super(fileName, sLanguage, sAccountID);
	}

	/**
	 * Each entry pairs a token name with a type and an action, such as formelement with dropdown
	 * or button, and processLine branches on these.
	 */
	public void createTokenList() {
		addToken("mftoplogo", "wwwoption", "MF_TOPLOGO");
		addToken("mfbotlogo", "wwwoption", "MF_BOTLOGO");
		addToken("mflanguage", "formelement", "dropdown", "MF_LANGUAGE");
		addToken("mfpagelimit", "formelement", "dropdown", "MF_PAGELIMIT");		
		addToken("mferrmsg", "formelement", (String) null);
		addToken("mfdefaultresources", "formelement", (String) null);
		addToken("mfcategories", "webform", "mfCategoryWebForm");
		addToken("mflogoffaccount", "formelement", "button", "MF_ICON_LOGOFFACCOUNT");
		addToken("mfret2cat", "formelement", "button", "MF_ICON_RET2CAT");
		addToken("mfrethome", "formelement", "button", "MF_ICON_RETHOME");
		addToken("mfhelp", "formelement", "button", "MF_ICON_HELP");
		addToken("mfsearch", "formelement", "button", "MF_ICON_SEARCH");
		addToken("mfclear", "formelement", "button", "MF_ICON_CLEAR");
		addToken("mffavsgroup", "formelement", "button", "MF_ICON_MFFAVS_GROUP");
		addToken("mfcategory", "formelement", "mfCategoryWebForm", "checkbox", true);
		addToken("mfcategorydisplayname", "formelement", "mfCategoryWebForm", (String) null, true);
		addToken("mfresourcegrouponly", "formelement", "mfResourceGroupWebForm", "checkbox", true);
		
		
	}

	/**
	 * Only the first token on the line is handled. Null means no match, an unknown token, or a
	 * branch that yields nothing, such as a hidden category or a favourites button without icon
	 * text.
	 */
	public String processLine(MFAssortedData assortedData) {
		if ((assortedData == null) || (assortedData.getWebFormLine() == null))
			return null;
		Matcher lineMatcher =
			(mCompiledTokenPattern.matcher(assortedData.getWebFormLine()));
		StringBuffer newWebFormLineSB = new StringBuffer();
		String sReplace = null;
		if ((lineMatcher != null) && lineMatcher.find()) {
			MFToken token = null;
			String sLanguage = assortedData.getLanguage();
			String sAccountID = assortedData.getAccountID();
			String sToken = lineMatcher.group(1);
			if (sToken != null)
				token = getQualifiedToken(sToken);
			if (token != null) {
				// The parent's generic replacement wins, and the branches below run only when it
				// returns null.
				sReplace = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);
				if (sReplace != null)
					return sReplace;
				
				// For a qualified token the category name comes from the token text and is looked
				// up in this form's account map, not the account carried by the line data.
				if (token.isQualified()) {
					String categoryName = token.getQualifiedName(sToken);
					MFSearchMap mSearchMap =
						MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
					MFCategory category = null;
					if (mSearchMap != null)
						category = mSearchMap.getCategory(categoryName);
					// A missing category is logged and ends processing; a category that exists but
					// is not displayable falls through to the final null.
					if (category == null) {
						mLog.error(getWebFormFullName() + " could not retrieve category " + categoryName + " from "+sToken);
						return null;
					} else if (category != null && category.isDisplayable()) {
						boolean mfdefault = category.isDefault();
						// Get the 'attribute' which contains the form type.
						String formType = assortedData.getAttribute();
						// The form type comes from the line data's attribute and falls back to
						// "simple" when it is unset.
						if (formType == null) {
							mLog.error(getWebFormFullName()+ " could not retrieve form type default to "+ "simple");
							formType = "simple";
						}
					
						String targetName = category.getTargetName();
						String displayName = category.getDisplayName();
						// A default category is rendered only when it has resources, while a
						// non-default one always is. For example, a default category without
						// resources yields null for both category tokens.
						if (category.isDefaultHasResources() || (! mfdefault)) {
							if (token.getName().equals("mfcategory"))
								return replace(
									lineMatcher,
									token.getName(),
									getCategoryCheckBox(
										targetName,
										displayName,
										formType,
										mfdefault));
							else if (token.getName().equals("mfcategorydisplayname"))
								return replace(lineMatcher, token.getName(), displayName);
						}
					}
				} else if (token.getType().equals("formelement"))
					if (token.getTypeAction().equals("dropdown")) {
						// The dropdown appears only when the application-wide languagesMap holds
						// more than one language. Changing the selection calls the page's
						// changeLanguage script with the servlet URL path.
						if (token.getName().equals("mflanguage")) {
							LinkedHashMap mfLanguagesMap=(LinkedHashMap)assortedData.getApplication().getAttribute("languagesMap");
							if (mfLanguagesMap.size() > 1) {
								SelectInput selectInput =
									createLanguageInput(mfLanguagesMap, sLanguage);
								if (selectInput != null) {
									selectInput.setEvent(
										"onchange",
										"changeLanguage('" +
											MFConfigurationServlet.getURLPath() +
											"')");
									return replace(
										lineMatcher,
										token.getName(),
										selectInput.toHTML().toString());
								}
							}
						}
						else if (token.getName().equals("mfpagelimit")) {
							
									// The option text is resolved for this language and account,
									// then parsed by createPageLimitInput into the select named
									// "pagelimit".
									String pageOption = getTokenOption(token.getActionOption(), sLanguage, sAccountID);
									SelectInput selectInput = createPageLimitInput(pageOption,"pagelimit");
									
									return replace(lineMatcher, token.getName(), selectInput.toHTML().toString());
								}
						
					} else if (token.getTypeAction().equals("button")) {
						// Every button branch resolves its icon option first. In the
						// mflogoffaccount and mfclear branches a null option selects a fixed text
						// link or the reset input.
						String iconOption =
							getTokenOption(token.getActionOption(), sLanguage, sAccountID);
						if (token.getName().equals("mfret2cat")) {
							sReplace = getRet2Cat(iconOption, sLanguage);
							return replace(lineMatcher, token.getName(), sReplace);
						} else if (token.getName().equals("mflogoffaccount")) {
							if (iconOption != null) {

								sReplace =
									"<html:link action=\"logoffAccount\">"
										+ iconOption
										+ "</html:link>";
							} else {
								sReplace =
									"<html:link action=\"logoffAccount\">End Research Pro Session</html:link>";

							}
							return replace(lineMatcher, token.getName(), sReplace);
						}
						else if (token.getName().equals("mfsearch")) {
							sReplace = getSearchLink(iconOption);
						
							// The passthrough fragment is placed before the search link in the
							// same replacement.
							String sPassthrough = getPassthroughJSP(true);
							return replace(
								lineMatcher,
								token.getName(),
								(new StringBuffer())
										.append(sPassthrough)
										.append(sReplace)
										.toString());
						} else if (token.getName().equals("mfclear")) {
							if (iconOption != null) {
								// The icon becomes a link that resets the form mfsearchstrutsform
								// and returns false, so the "#" href does not navigate.
								sReplace =
									new StringBuffer()
										.append(
											"<a href=\"#\" onclick=\"document.mfsearchstrutsform.reset();return false;\">")
										.append(iconOption)
										.append("</a>")
										.toString();
								return replace(lineMatcher, token.getName(), sReplace);
							} else {
								sReplace =
									replace(
										lineMatcher,
										token.getName(),
										RESET_INPUT);
								return sReplace;
							}
						} else if (token.getName().equals("mfhelp")) {
							sReplace = getHelp(iconOption);
							return replace(lineMatcher, token.getName(), sReplace);
						}
						else if (token.getName().equals("mffavsgroup")) {
							// A favourites link is produced only for non-empty icon text;
							// otherwise no branch returns and the method ends with null.
							if (iconOption != null && iconOption.length() > 0) {
								sReplace =
									new StringBuffer()
										.append(
											"<a href=\"#\" onclick=\"save_selections();return false;\">")
										.append(iconOption)
										.append("</a>")
										.toString();
								return replace(lineMatcher, token.getName(), sReplace);
							}
						} else if (token.getName().equals("mfrethome")) {

							sReplace = getRetToHome(iconOption);
							return replace(lineMatcher, token.getName(), sReplace);
						} else if (token.getName().equals("mfadvsearchlink")) {

							sReplace = getAdvSearchLink(iconOption);
							return replace(lineMatcher, token.getName(), sReplace);
						} else if (token.getName().equals("mfsimplesearchlink")) {

							sReplace = getSimpleSearchLink(iconOption);
							return replace(lineMatcher, token.getName(), sReplace);
						} else
							return replace(lineMatcher, token.getName(), iconOption);
					} else {
						// Handles formelement tokens whose action is neither dropdown nor button.
						// The error message JSP or the default resources of the line's account
						// replace the token.
						if (token.getName().equals("mferrmsg"))
							return replace(lineMatcher, sToken, getErrMsgJSP());
						else if (token.getName().equals("mfdefaultresources"))
							return replace(lineMatcher, sToken, getDefaultResources(sAccountID));
					}
			}
		}
		return null;
	}

	public static String getVersion() {
		return "320.39";
	}
	
	
	/**
	 * Parses "values|default". For example, "10,25,50|25" gives labels and values 10, 25 and 50
	 * with 25 preselected. Without a bar the whole string is split on commas and no default is
	 * set, and a null option yields an empty select.
	 */
	private SelectInput createPageLimitInput(String option, String name){
		
		ArrayList labelList = new ArrayList();
		ArrayList valueList = new ArrayList();
		int bar;
		String defaultValue = null;
		if (option != null) {
			// The text after the bar becomes the default and the text before it is tokenized; with
			// no bar, bar is set to the length so the whole string is tokenized.
			if ((bar = option.indexOf('|')) > -1)
				defaultValue = option.substring(bar + 1);
			else
				bar = option.length();
			StringTokenizer tokens =
				new StringTokenizer(option.substring(0, bar), ",");
			while (tokens.hasMoreTokens()) {
				String nextToken = tokens.nextToken();
				labelList.add(nextToken);
				valueList.add(nextToken);
			}
		}
		SelectInput selectInput = new SelectInput(name, valueList, labelList);
		if (defaultValue != null)
			selectInput.setDefault(defaultValue);
		return selectInput;
	}	
	/**
	 * Builds a ",&nbsp;"-separated list of the long display names of default resources in
	 * expandable, displayable categories. Returns an empty string when the search map is missing
	 * or has no categories.
	 */
	private String getDefaultResources(String sAccountID) {
		StringBuffer varResources = new StringBuffer();
		
		MFSearchMap mSearchMap =
			MFCommonUtil.getSearchMapByAccountID(sAccountID);
		if (mSearchMap == null) {
			mLog.error("getDefaultResources: Could get searchmap for " + sAccountID);
		
			return varResources.toString();
		}
		List listCat = mSearchMap.getCategories();
		if (listCat.isEmpty()) {
			mLog.error("no categories for " + sAccountID);
		
			return varResources.toString();
		}
		ListIterator iterCat = listCat.listIterator();
		int nbrCat = listCat.size();
		
		int count = 0;
		HashSet addedNames = new HashSet();
		// Categories are walked in search-map order and their resources in list order, so names
		// appear in that order.
		while (iterCat.hasNext()) {
			MFCategory category = (MFCategory) iterCat.next();
			if (category != null
				&& category.isExpandable()
				&& category.isDisplayable()) {
				List resources = category.getResources();
				ListIterator iterRes = resources.listIterator();
				while (iterRes.hasNext()) {
					MFResource resource = (MFResource) iterRes.next();
					if (resource
						.getDefault()) {
						// The duplicate test compares whole names, so only a name already
						// added is skipped.
						if (addedNames.add(resource.getLongDisplayName())) {
							// The separator goes before every name but the first. For example,
							// category A with defaults X and Y and category B with defaults Y and
							// Z give "X,&nbsp;Y,&nbsp;Z".
							if (count > 0)
								varResources.append(",&nbsp;");
							varResources.append(resource.getLongDisplayName());
							count++;
						}
					}
				}
			}
		}
		return varResources.toString();
	}
	
	static Class class$com$iii$metafind$MFSearchWebForm;
	/**
	 * Loads a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError
	 * carrying the same message.
	 */
	static Class class$(String className) {
			try {
				return Class.forName(className);
					} catch (ClassNotFoundException classnotfoundexception) {
						throw new NoClassDefFoundError(classnotfoundexception.getMessage());
						         } 
	}
}
