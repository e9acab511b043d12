/*
 * Renders one resource entry of the advanced search page by reusing the base resource form,
 * changing only that the data is marked as advanced. create reads a template file and returns null
 * if processWebFile rejects it, while createDefault supplies a single div line holding the
 * mfresource token.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFAdvancedSearchResourceWebForm extends MFResourceWebForm {

    private static Logger mLog = Logger
            .getLogger(MFAdvancedSearchResourceWebForm.class.getName());

    private MFAdvancedSearchResourceWebForm(String webfile) {
        super(webfile);
    }

    private MFAdvancedSearchResourceWebForm() {
    }

    public static String getVersion() {
        return "320.5";
    }

    public static MFAdvancedSearchResourceWebForm create(String webfile) {
        MFAdvancedSearchResourceWebForm rwf = null;

        boolean result = processWebFile(webfile);

        if (result) {
            rwf = new MFAdvancedSearchResourceWebForm(webfile);
        }

        if (rwf != null) {
            rwf.createTokenList();
        }
        return rwf;
    }

    public static MFAdvancedSearchResourceWebForm createDefault() {
        MFAdvancedSearchResourceWebForm rwf = new MFAdvancedSearchResourceWebForm();
        rwf.setDefaultFormName("MFAdvancedSearchResource");

        rwf.addToWebForm("<div class=\"mfResource\"><!--{mfresource}--></div>");

        rwf.createTokenList();
        return rwf;
    }

    public void createTokenList() {
        super.createTokenList();
    }

    public String processLine(MFAssortedData mfad) {
        if (mfad != null) {
            // Set before delegating so the base class sees the advanced flag; the caller's own
            // object is modified.
            mfad.setAttribute("advanced");
        }

        return super.processLine(mfad);
    }
}
