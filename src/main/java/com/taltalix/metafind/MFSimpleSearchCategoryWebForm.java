/*
 * Category form for the simple search page, built either from a template file or from a one-line
 * default. create returns null when processWebFile rejects the file, and both factories register
 * tokens before returning. processLine stamps the line data with the attribute "simple" before the
 * parent handles it.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFSimpleSearchCategoryWebForm extends MFCategoryWebForm {

	private static Logger mLog = Logger.getLogger(MFSimpleSearchCategoryWebForm.class.getName());
  

	private MFSimpleSearchCategoryWebForm(String fileName) {
		super(fileName);
	}

	private MFSimpleSearchCategoryWebForm() {
		super();
	}

   public static String getVersion() {
		return "320.6";
	}
	
	public static MFSimpleSearchCategoryWebForm create(String fileName) {
		MFSimpleSearchCategoryWebForm webForm = null;
		// The token list is built only for a form that was actually created.
		if (processWebFile(fileName))
			webForm = new MFSimpleSearchCategoryWebForm(fileName);
		if (webForm != null)
			webForm.createTokenList();
		return webForm;
	}

	public static MFSimpleSearchCategoryWebForm createDefault() {
		MFSimpleSearchCategoryWebForm webForm = new MFSimpleSearchCategoryWebForm();
		webForm.setDefaultFormName("MFSimpleSearchCategory");
		webForm.addToWebForm("<div class=\"mfCategory\"><!--{mfcategory}--></div>");
		webForm.createTokenList();
		return webForm;
	}

	public void createTokenList() {
		super.createTokenList();
	}

	public String processLine(MFAssortedData assortedData) {
		// The attribute is set on the caller's object, so it still reads "simple" after this call
		// returns.
		if (assortedData != null)
			assortedData.setAttribute("simple");
		return super.processLine(assortedData);
	}
	
	static Class class$com$iii$metafind$MFSimpleSearchCategoryWebForm;
	static Class class$(String className) {
			try {
				return Class.forName(className);
					} catch (ClassNotFoundException classnotfoundexception) {
						throw new NoClassDefFoundError(classnotfoundexception.getMessage());
						         } 
	}
}
