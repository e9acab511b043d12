/*
 * MFSimpleSearchWebForm turns a simple-search HTML template into page HTML. create loads a
 * template file, and createDefault builds a fallback template in memory; both register the tokens
 * the form recognises. processLine is called once per template line. It first lets the parent
 * substitute the line, then replaces the first token it finds with generated HTML: a search-term
 * input, a search-index dropdown, or a nested web form. A nested form is fetched from the
 * application attributes using a "_<language>_<account>" key suffix and is expanded once for each
 * category, or once for each resource of a category. A line with no recognised token comes back
 * unchanged.
 */
package com.taltalix.metafind;

import com.taltalix.html.SelectInput;
import com.taltalix.html.TextInput;

import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * mfSimpleSearchWebForm
 * 
 */
public class MFSimpleSearchWebForm extends MFSearchWebForm {

	/**
	 * Holds the resolved Class for this form; the logger initialiser fills it through class$ on
	 * first use.
	 */
	static Class class$com$iii$metafind$MFSimpleSearchWebForm;

	/**
	 * The logger name is the fully qualified class name, resolved through class$ when the class is
	 * initialised.
	 */
	private static Logger mLog = Logger.getLogger((class$com$iii$metafind$MFSimpleSearchWebForm == null ? (class$com$iii$metafind$MFSimpleSearchWebForm = class$("com.taltalix.metafind.MFSimpleSearchWebForm")) : class$com$iii$metafind$MFSimpleSearchWebForm).getName());

	/**
	 * Private constructor. The class must be created using the create methods.
	 */
	private MFSimpleSearchWebForm() {
	}

	/**
	 * Private constructor. The class must be created using the create methods.
	 * 
	 * @param fileName
	 *            name of the WebFormFile
	 */
	private MFSimpleSearchWebForm(String fileName) {
		super(fileName);
	}

	/**
	 * Create a new webform object using the file name.
	 * 
	 * @param fileName
	 *            WebForm file name.
	 * @return webform wrapper of strings
	 */
	public static MFSimpleSearchWebForm create(String fileName) {
		MFSimpleSearchWebForm webForm = null;
		// When processWebFile reports failure, no form is built and null is returned, so callers
		// must check for null.
		if (processWebFile(fileName) == true) {
			webForm = new MFSimpleSearchWebForm(fileName);
			if (webForm != null) {
				// Tokens are registered before the name comment is added, so a returned form can
				// be passed straight to processLine.
				webForm.createTokenList();
				webForm.addNameComment();
			}
		}
		return webForm;
	}

	/**
	 * Create a default mfSimpleSearchWebForm.
	 * 
	 * @return mfSimpleSearchWebForm with basic tokens loaded.
	 */
	public static MFSimpleSearchWebForm createDefault() {
		MFSimpleSearchWebForm webForm = new MFSimpleSearchWebForm();
		if (webForm != null) {
			webForm.setDefaultFormName("MFSimpleSearch");
			webForm.addToWebForm("<!--{mftoplogo}-->");
			webForm.addToWebForm("<!--{mferrmsg}-->");
			webForm.addToWebForm("<br />");
			webForm.addToWebForm("<!--{mfret2cat}-->&nbsp;");
			webForm.addToWebForm("<!--{mfrethome}-->");
			webForm.addToWebForm("<br />");
			// The text "<account>" is written literally here; only the screens directory comes
			// from MFDirectoryUtil.
			webForm.addToWebForm("<p>You do not have a customized "+MFDirectoryUtil.getMetaFindScreensDirectory()+"<account>/MFSimpleSearch.html.</p>");
			webForm.addToWebForm("<br />");
			webForm.addToWebForm("<!--{mfbotlogo}-->");
			// Unlike create, this path registers tokens but never calls addNameComment.
			webForm.createTokenList();
		}
		return webForm;
	}

	/**
	 * Create a list of html tokens with default and simplesearch specific tokens.
	 * e.g. mfsearchterm, mfsearchindex
	 */
	public void createTokenList() {
		// The parent's tokens are registered first; the four added here extend that set. Where a
		// fourth argument is given, it becomes the token's action option, which processLine
		// resolves through getTokenOption (for example "MF_SEARCHINDEX").
		super.createTokenList();
		addToken("mfsearchterm", "formelement", "input");
		addToken("mfsearchindex", "formelement", "dropdown", "MF_SEARCHINDEX");
		addToken("mfadvsearchlink", "formelement", "button", "MF_ICON_ADVANCED_SEARCH");
		addToken("mfresourcegroup", "webform", "mfSimpleSearchResourceGroupWebForm");
	}

	/**
	 * Process a line of HTML template.
	 * 
	 * @param assortedData
	 *            object containing data to assort.
	 * @return String processed line
	 */
	public String processLine(MFAssortedData assortedData) {

		// Null data or a null template line makes the method return null at the else branch.
		if ((assortedData != null) && (assortedData.getWebFormLine() != null)) {
			// The "simple" attribute is set before the parent runs, so the parent sees it too.
			assortedData.setAttribute("simple");
			// A non-null result from the parent takes precedence, and nothing below is tried.
			String sReplace = super.processLine(assortedData);
			if (sReplace != null) {
				return (sReplace);
			}
			String sLanguage = assortedData.getLanguage();
			String sAccountID = assortedData.getAccountID();
			// For language "eng" and account "acct1" this gives "_eng_acct1", so the category form
			// key becomes "mfSimpleSearchCategoryWebForm_eng_acct1".
			String suffix = new StringBuffer().append("_").append(sLanguage).append("_").append(sAccountID).toString();
			Matcher lineMatcher = mCompiledTokenPattern.matcher(assortedData.getWebFormLine());
			StringBuffer buffer = new StringBuffer();

			if (lineMatcher != null) {
				// Only the first token match on a line is handled.
				if (lineMatcher.find()) {
					String sToken = lineMatcher.group(1);
					MFToken token = null;
					if (sToken != null) {
						token = getQualifiedToken(sToken);
					}

					// The search map comes from the form's own account ID, not the one in
					// assortedData; if it is missing, the line is returned unchanged.
					MFSearchMap mSearchMap = MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
					if (mSearchMap == null) {
						mLog.error(new StringBuffer().append("Could not find searchmap for ").append(getWebFormAccountID()).toString());
						return (assortedData.getWebFormLine());
					}

					if (token != null) {

						if (token.isQualified()) {

							// The only qualified token handled is mfresourcegrouponly with action
							// mfResourceGroupWebForm; any other qualified token falls through to
							// the unchanged line.
							if ((token.getTypeAction().equals("mfResourceGroupWebForm")) && (token.getName().equals("mfresourcegrouponly"))) {
								// Look up the category named by the qualified token.
								MFCategory category = mSearchMap.getCategory(token.getQualifiedName(sToken));
								if (category == null) {
									// An unknown category returns null, so the line produces no
									// output.
									return null;
								}
								// if the category is displayable and expandable, then we need
								// to include its resources.
								if ((category.isDisplayable()) && (category.isExpandable())) {
									String allResources = buildSimpleResources(assortedData, category);
									return (replace(lineMatcher, token.getName(), allResources));
								}
							}
						}

						// no qualifier
						else {
							// mfsearchindex
							if (token.getName().equals("mfsearchindex")) {
								String option = getTokenOption(token.getActionOption(), sLanguage, sAccountID);
								SelectInput selectInput = createSearchIndexInput(option, "0");
								if (selectInput != null) {
									// If no select input is built, control falls through and the
									// unchanged line is returned.
									return (replace(lineMatcher, token.getName(), selectInput.toHTML().toString()));
								}
							}
							// mfsearchterm
							else if (token.getName().equals("mfsearchterm")) {
								TextInput searchInput = createSearchTermInput("0");
								return (replace(lineMatcher, token.getName(), searchInput.toHTML().toString()));
							}
							// nested web forms
							else if (token.getType().equals("webform")) {
								lineMatcher.reset();
								//---------------------------------------
								// mfresourcegroup
								if (token.getName().equals("mfresourcegroup")) {
									MFSimpleSearchResourceGroupWebForm simpleResourceGroup = null;
									if (assortedData.getApplication() != null) {
										simpleResourceGroup = (MFSimpleSearchResourceGroupWebForm) assortedData.getApplication().getAttribute(new StringBuffer()
												.append("mfSimpleSearchResourceGroupWebForm").append(suffix).toString());
									}
									if (simpleResourceGroup == null) {
										mLog.error(new StringBuffer().append("Could not load mfSimpleSearchResourceGroupWebForm").append(suffix).append(" from application").toString());
										return (assortedData.getWebFormLine());
									}
									// One clone serves every category and line; its line, value,
									// target and category are overwritten before each nested call,
									// so the caller's data stays untouched.
									MFAssortedData data = (MFAssortedData) assortedData.clone(); // makes a
									// copy
									ListIterator iterCat = mSearchMap.getCategories().listIterator();
									// Each expandable category runs the whole nested template
									// once. For example, three categories, two of them expandable,
									// with a four-line template make eight processLine calls, and
									// their results are joined.
									while (iterCat.hasNext()) {
										// A fresh iterator is taken for each category so the
										// nested template starts again from its first line.
										ListIterator iterForm = simpleResourceGroup.getWebForm().listIterator();
										MFCategory category = (MFCategory) iterCat.next();
										if (category != null) {
											// if simple search,  only show the expandable categories
											if (category.isExpandable()) {
												while (iterForm.hasNext()) {
													data.setWebFormLine((String) iterForm.next());
													data.setValue(category.getDisplayName());
													data.setTarget(category.getTargetName());
													data.setCategory(category);
													String result = simpleResourceGroup.processLine(data);
													if (result != null) {
														buffer.append(result);
													}
												}
											}
										}
									}
									// Only the joined nested output is returned, so any other text
									// on the original line is dropped.
									return (buffer.toString());
								}
								//---------------------------------------
								// mfcategories
								else if (token.getName().equals("mfcategories")) {
									MFSimpleSearchCategoryWebForm catForm = null;
									if (assortedData.getApplication() != null) {
										catForm = (MFSimpleSearchCategoryWebForm) assortedData.getApplication().getAttribute(new StringBuffer().append("mfSimpleSearchCategoryWebForm").append(suffix).toString());
									}
									if (catForm == null) {
										mLog.error(new StringBuffer().append("Could not load mfSimpleSearchCategoryWebForm").append(suffix).append(" from application").toString());
										return (assortedData.getWebFormLine());
									}
									MFAssortedData data = (MFAssortedData) assortedData.clone(); // makes a
									// copy
									ListIterator iterCat = mSearchMap.getCategories().listIterator();
									while (iterCat.hasNext()) {
										ListIterator iterForm = catForm.getWebForm().listIterator();
										MFCategory category = (MFCategory) iterCat.next();
										if (category != null) {
											// if simple search,  only show the displayable categories
											if (category.isDisplayable()) {
												while (iterForm.hasNext()) {
													data.setWebFormLine((String) iterForm.next());
													data.setValue(category.getDisplayName());
													data.setTarget(category.getTargetName());
													data.setCategory(category);
													String result = catForm.processLine(data);
													if (result != null) {
														buffer.append(result);
													}
												}
											}
										}
									}
									return (buffer.toString());
								}
							} // end webform

						} // no qualifier
					} // end token
				} // finds
			} // end lineMatch
		} else {
			return null;
		}
		// Reached when no token matched or no branch produced a replacement; the line is passed
		// through as is.
		return (assortedData.getWebFormLine());
	}

	public static String getVersion() {
		return "320.20";
	}

	/**
	 * Generate the html for the resources of the passed in category.
	 * Return all resource html to be displayed.
	 *
	 * @param assortedData object containing data to assort.
	 * @param category MFCategory to processed.
	 * @return All Resources for category.
	 */
	private String buildSimpleResources(MFAssortedData assortedData, MFCategory category) {

		StringBuffer buffer = new StringBuffer();
		if ((assortedData != null) && (category != null)) {
			String sLanguage = assortedData.getLanguage();
			String sAccountID = assortedData.getAccountID();
			String suffix = new StringBuffer().append("_").append(sLanguage).append("_").append(sAccountID).toString();
			MFSimpleSearchResourceWebForm resForm = null;
			if (assortedData.getApplication() != null) {
				resForm = (MFSimpleSearchResourceWebForm) assortedData.getApplication().getAttribute(new StringBuffer().append("mfSimpleSearchResourceWebForm").append(suffix).toString());
			}
			if (resForm == null) {
				mLog.error(new StringBuffer().append("Could not load mfSimpleSearchResourceWebForm").append(suffix).append(" from application").toString());
				// If the resource form is missing, the raw template line is returned, and the
				// caller then uses it as the replacement text.
				return (assortedData.getWebFormLine());
			}

			String targetName = category.getTargetName();
			String displayName = category.getDisplayName();
			MFAssortedData data = (MFAssortedData) assortedData.clone(); // makes a copy
			// The category target and category are set once, while value and target change for
			// each resource below.
			data.setCategoryTarget(targetName);
			data.setCategory(category);
			List resources = category.getResources();
			mLog.debug(new StringBuffer().append("\"").append(displayName).append("\" has ").append(resources.size()).append(" resources ").toString());

			ListIterator iterRes = resources.listIterator();

			// Every resource runs the full resource template. For example, five resources and a
			// three-line template make fifteen processLine calls, appended in resource order.
			while (iterRes.hasNext()) {
				ListIterator iterForm = resForm.getWebForm().listIterator();
				MFResource resource = (MFResource) iterRes.next();
				data.setValue(resource.getDisplayName());
				data.setTarget(resource.getTargetName());

				while (iterForm.hasNext()) {
					data.setWebFormLine((String) iterForm.next()); // each line in the form
					String result = resForm.processLine(data);
					if (result != null) {
						buffer.append(result);
					}
				}
			}
		}
		return (buffer.toString());
	}

	/**
	 * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, so a
	 * failed lookup during the logger initialiser stops class initialisation.
	 */
	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}
}
