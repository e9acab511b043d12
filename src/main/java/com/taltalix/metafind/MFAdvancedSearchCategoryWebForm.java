package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 *
 * This class handles the
 * "Advanced Search Category" forms.
 * It wraps the base class, MFCategoryWebForm.
 */
public class MFAdvancedSearchCategoryWebForm extends MFCategoryWebForm {

    private static Logger mLog = Logger.getLogger(MFAdvancedSearchCategoryWebForm.class.getName());

    /** Construct and initialize a class */
    private MFAdvancedSearchCategoryWebForm(String fileName)
    {
        super(fileName);
    }

    private MFAdvancedSearchCategoryWebForm()
   {
       super();
   }
    /**
     * This gets the string version of the class
     * @return a string containing the version information
     */
    public static String getVersion() {
        return "320.7";
    }

    /**
     * This handles the creation of the advanced search category web forms.
     * @param   fileName The name of the web file that contains the information.
     * @return  An object with the information, or null
     */
    public static MFAdvancedSearchCategoryWebForm create(String fileName)
    {
        MFAdvancedSearchCategoryWebForm webForm=null;

        if (processWebFile(fileName)) {
            webForm=new MFAdvancedSearchCategoryWebForm(fileName);
        }
        if (webForm!=null) {
            webForm.createTokenList();
        }
        return webForm;
    }

    /**
     * This handles the creation of the category web forms
     * for invalid and or missing category files.
     *
     * @return  An object with the information
     */
    public static MFAdvancedSearchCategoryWebForm createDefault()
    {
        MFAdvancedSearchCategoryWebForm webForm=null;

        webForm=new MFAdvancedSearchCategoryWebForm();
        if (webForm!=null) {
            webForm.setDefaultFormName("MFAdvancedSearchCategory");
            // The markup must be added before createTokenList, which collects the replacement
            // tokens found in the form.
            webForm.addToWebForm ("<div class=\"mfCategory\"><!--{mfcategory}--></div>");
           	webForm.createTokenList();

       }
        return webForm;
    }


    /**
     * Creates a list of replacement tokens found in the web form
     * using the base class.
     */
    public void createTokenList()
    {
        super.createTokenList();
    }

    /**
     * This returns the complete text line for the condition and or
     * replacement text tokens.
     *
     * @param assortedData the data associated with the category object
     *
     * @return a String with the text value for a line.  This can be null.
    */
    public String processLine(MFAssortedData assortedData)
    {
        // Tags the data as "advanced" before the base class processes it; null is passed on
        // unchanged.
        if (assortedData != null) {
            assortedData.setAttribute("advanced");   // Marks the data as belonging to the advanced search form
        }
        return super.processLine(assortedData);
    }


}
