/*
 * Expands a resource group on the simple search page by passing each resource of a category to a
 * resource web form. processLine lets the parent replace the line first. When that yields null it
 * looks up the category named by the line data's value. For the mfresources token it fetches the
 * resource form for this language and account from application scope, runs every template line
 * once per resource and concatenates the output. Lines it does not handle come back unchanged
 * rather than as null.
 */
package com.taltalix.metafind;

import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFSimpleSearchResourceGroupWebForm extends MFResourceGroupWebForm {


	private static Logger mLog = Logger.getLogger(MFSimpleSearchResourceGroupWebForm.class.getName());
  

	private MFSimpleSearchResourceGroupWebForm(String fileName) {
		super(fileName);
	}

	private MFSimpleSearchResourceGroupWebForm() {
		super();
	}

	public static String getVersion() {
		return "320.13";
	}

	public static MFSimpleSearchResourceGroupWebForm create(String fileName) {
		MFSimpleSearchResourceGroupWebForm webForm = null;
		// Null means processWebFile rejected the file, and the token list is built only for a
		// created form.
		if (processWebFile(fileName))
			webForm = new MFSimpleSearchResourceGroupWebForm(fileName);
		if (webForm != null)
			webForm.createTokenList();
		return webForm;
	}

	public static MFSimpleSearchResourceGroupWebForm createDefault() {
		MFSimpleSearchResourceGroupWebForm webForm =
			new MFSimpleSearchResourceGroupWebForm();
		webForm.setDefaultFormName("MFSimpleSearchResourceGroup");		
		webForm.addToWebForm("<b><!--{mfcategorydisplayonly}--></b>");
		webForm.addToWebForm("<!--{mfresources}-->");
		webForm.createTokenList();
		return webForm;
	}
	
	public void createTokenList() {
		super.createTokenList();
		addToken("mfresources", "webform", "mfSimpleSearchResourceWebForm");
	}

	public String processLine(MFAssortedData assortedData) {
		String sReplace = super.processLine(assortedData);
		if (sReplace != null)
			return sReplace;

		String sLanguage = assortedData.getLanguage();
		String sAccountID = assortedData.getAccountID();
		// For example, language "en" and account "42" give the application key
		// "mfSimpleSearchResourceWebForm_en_42".
		String suffix = "_" + sLanguage + "_" + sAccountID;
		Matcher lineMatcher =
			(mCompiledTokenPattern.matcher(assortedData.getWebFormLine()));
		StringBuffer newWebFormLineSB = new StringBuffer();
		if ((lineMatcher != null) && lineMatcher.find()) {
			String sToken = lineMatcher.group(1);
			if (sToken != null) {
				MFToken token = getToken(sToken);
				if (token != null) {
					String categoryName = assortedData.getValue();
					String targetName = assortedData.getTarget();
						
					MFSearchMap mSearchMap =
						MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
					MFCategory category = null;
					if (mSearchMap != null)
						category = mSearchMap.getCategory(categoryName);

					// A category that is missing from this form's account map, hidden or not
					// expandable produces null rather than the original line.
					if (category == null
						|| !category.isDisplayable()
						|| !category.isExpandable())
						return null;
						
					sReplace = matchAndReplace(lineMatcher, token, sLanguage, sAccountID);
					if (sReplace != null)
						return sReplace;
					
					if (token.getType().equals("webform")) {
						lineMatcher.reset();
						if (token.getName().equals("mfresources")) {
							if (token.getTypeAction().equals("mfSimpleSearchResourceWebForm")) {
								MFSimpleSearchResourceWebForm resForm = null;
								if (assortedData.getApplication() != null)
								 	resForm =  (MFSimpleSearchResourceWebForm) assortedData.getApplication().getAttribute("mfSimpleSearchResourceWebForm"+ suffix);
								// Without the resource form the error is logged and the line is
								// returned as-is, so the token text stays in the output.
								if (resForm == null) {
									mLog.error("Could not load mfSimpleSearchResourceWebForm" + suffix + " from application");
									return assortedData.getWebFormLine();
								}
								// a copy carries each resource's display name, target and form line to the resource form
								MFAssortedData data = (MFAssortedData) assortedData.clone();
									
								// The category target is taken from the caller's target before the
								// loop overwrites the copy's target for each resource.
								data.setCategoryTarget(targetName);
								data.setCategory(category);
								List resources = category.getResources();
								mLog.debug("\"" + categoryName + "\" has " + resources.size() + " resources ");
						
								ListIterator iterRes = resources.listIterator();
								while (iterRes.hasNext()) {
									// A fresh iterator per resource replays every template line
									// for each resource, so 3 resources and a 2-line form give 6
									// processLine calls.
									ListIterator iterForm = resForm.getWebForm().listIterator();
									MFResource resource = (MFResource) iterRes.next();
									data.setValue(resource.getDisplayName());
									data.setTarget(resource.getTargetName());
									while (iterForm.hasNext()) {
										data.setWebFormLine((String)iterForm.next());
										String result = resForm.processLine(data);
										// Lines for which the resource form returns null are left
										// out of the group's output.
										if (result != null)
										newWebFormLineSB.append(result);
									}
								}
								return newWebFormLineSB.toString();
							}
						}
					}
				}
			}
		}
		// Reached when there is no token or it is not the mfresources web form, so the line passes
		// through unchanged.
		return assortedData.getWebFormLine();
	}
	
	static Class class$com$iii$metafind$MFSimpleSearchResourceGroupWebForm;
	static Class class$(String className) {
			try {
				return Class.forName(className);
					} catch (ClassNotFoundException classnotfoundexception) {
						throw new NoClassDefFoundError(classnotfoundexception.getMessage());
						         } 
	}
}
