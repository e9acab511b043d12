/*
 * Resource form for the simple search page, rendering the resource set on the line data each time
 * processLine is called. create yields null when processWebFile rejects the file, and
 * createDefault wraps the mfresource token in a div. processLine returns null for missing data or
 * a missing line and otherwise defers to the parent.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFSimpleSearchResourceWebForm extends MFResourceWebForm {

	private static Logger mLog = Logger.getLogger(MFSimpleSearchResourceWebForm.class.getName());
  

	private MFSimpleSearchResourceWebForm(String fileName) {
		super(fileName);
	}

	private MFSimpleSearchResourceWebForm() {
		super();
	}

	public static String getVersion() {
		return "320.4";
	}

	public static MFSimpleSearchResourceWebForm create(String fileName) {
		MFSimpleSearchResourceWebForm webForm = null;
		// The token list is built only for a form that was created, so callers must handle a null
		// result.
		if (processWebFile(fileName))
			webForm = new MFSimpleSearchResourceWebForm(fileName);
		if (webForm != null)
			webForm.createTokenList();
		return webForm;
	}

	public static MFSimpleSearchResourceWebForm createDefault() {
		MFSimpleSearchResourceWebForm webForm =
			new MFSimpleSearchResourceWebForm();
		webForm.setDefaultFormName("MFSimpleSearchResource");
		webForm.addToWebForm(
			"<div class=\"mfResource\"><!--{mfresource}--></div>");
		webForm.createTokenList();
		return webForm;
	}

	public void createTokenList() {
		super.createTokenList();
	}

	public String processLine(MFAssortedData assortedData) {
		// Guarding here keeps null data or lines from reaching the parent and yields null for
		// them.
		if ((assortedData == null) || (assortedData.getWebFormLine() == null))
			return null;
		return super.processLine(assortedData);
	}
	static Class class$com$iii$metafind$MFSimpleSearchResourceWebForm;
	static Class class$(String className) {
			try {
				return Class.forName(className);
					} catch (ClassNotFoundException classnotfoundexception) {
						throw new NoClassDefFoundError(classnotfoundexception.getMessage());
						         } 
	}
}
