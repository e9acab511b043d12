/*
 * Renders one category block of the advanced search page. Each template line goes through
 * processLine with an MFAssortedData whose value names a category, and a line holding the
 * mfresources token is replaced by the output of the per-resource form stored in the servlet
 * context. Instances come from create, which reads a template file, or from createDefault, which
 * uses two built-in lines; both then build the token list. A category that is missing, not
 * displayable or not expandable gives null for every line the base class leaves unhandled, so
 * callers that append only non-null results drop it.
 */
package com.taltalix.metafind;

import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

public class MFAdvancedSearchResourceGroupWebForm extends
        MFResourceGroupWebForm {

    private static Logger mLog = Logger
            .getLogger(MFAdvancedSearchResourceGroupWebForm.class.getName());

    private MFAdvancedSearchResourceGroupWebForm(String webfile) {
        super(webfile);
    }

    private MFAdvancedSearchResourceGroupWebForm() {

    }

    /**
     * Returns null when processWebFile rejects the file, so callers must check the result before
     * use.
     */
    public static MFAdvancedSearchResourceGroupWebForm create(String webfile) {
        MFAdvancedSearchResourceGroupWebForm rgwf = null;

        boolean result = processWebFile(webfile);
        if (result) {
            rgwf = new MFAdvancedSearchResourceGroupWebForm(webfile);
        }

        if (rgwf != null) {
            rgwf.createTokenList();
        }
        return rgwf;
    }

    public static MFAdvancedSearchResourceGroupWebForm createDefault() {
        MFAdvancedSearchResourceGroupWebForm rgwf = new MFAdvancedSearchResourceGroupWebForm();
        rgwf.setDefaultFormName("MFAdvancedSearchResourceGroup");

        rgwf.addToWebForm("<b><!--{mfcategorydisplayonly}--></b>");
        rgwf.addToWebForm("<!--{mfresources}-->");

        rgwf.createTokenList();
        return rgwf;
    }

    /**
     * Adds mfresources as a webform token whose action also names the context attribute prefix
     * that processLine looks up.
     */
    public void createTokenList() {
        super.createTokenList();
        addToken("mfresources", "webform", "mfAdvancedSearchResourceWebForm");
    }

    public String processLine(MFAssortedData mfad) {
        if (mfad != null) {
            // Marked before delegating so the base class sees the advanced flag.
            mfad.setAttribute("advanced");
        }

        // A non-null result from the base class is final and skips all handling below.
        String sResult = super.processLine(mfad);
        if (sResult != null) {

            return sResult;
        }

        String language = mfad.getLanguage();
        String accountID = mfad.getAccountID();
        String accountSuffix = "_" + language + "_" + accountID;
        Matcher matcher = mCompiledTokenPattern.matcher(mfad.getWebFormLine());
        StringBuffer buf = new StringBuffer();

        if (matcher == null || matcher.find() == false) {
            return mfad.getWebFormLine();
        }
        String sToken = matcher.group(1);
        if (sToken == null) {
            return mfad.getWebFormLine();
        }
        MFToken token = getToken(sToken);
        if (token == null) {
            return mfad.getWebFormLine();
        }

        String sCat = mfad.getValue();
        String sCatTarget = mfad.getTarget();


        // The category is looked up in this form's own account search map by the display value the
        // caller placed in mfad.
        MFSearchMap searchmap = MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
        MFCategory category = null;
        if (searchmap != null) {
            category = searchmap.getCategory(sCat);
        }

        // Null here suppresses the line, because the calling loop in MFAdvancedSearchWebForm
        // appends only non-null results.
        if (category == null || !category.isDisplayable()
                || !category.isExpandable()) {
            return null;
        }

        sResult = matchAndReplace(matcher, token, language, accountID);
        if (sResult != null) {
            return sResult;
        }
        if (token.getType().equals("webform")) {
            matcher.reset();
            if (token.getName().equals("mfresources")
                    && token.getTypeAction().equals(
                            "mfAdvancedSearchResourceWebForm")) {
                // The resource form is shared per language and account under a key such as
                // mfAdvancedSearchResourceWebForm_eng_42 for language eng and account 42.
                MFAdvancedSearchResourceWebForm mfasrwf = null;
                if (mfad.getApplication() != null) {
                    mfasrwf = (MFAdvancedSearchResourceWebForm) mfad
                            .getApplication().getAttribute(
                                    "mfAdvancedSearchResourceWebForm"
                                            + accountSuffix);
                }
                if (mfasrwf == null) {
                    mLog.error("Could not load mfResourceWebForm"
                            + accountSuffix + " from application");
                    return mfad.getWebFormLine();
                }
                // A clone keeps the caller's value and target intact while the loop overwrites
                // them for each resource.
                MFAssortedData mfad2 = (MFAssortedData) mfad.clone();
                mfad2.setCategoryTarget(sCatTarget);
                mfad2.setCategory(category);
                List resList = category.getResources();
                mLog.debug("\"" + sCat + "\" has " + resList.size() + " resources ");
                ListIterator itr2 = resList.listIterator();
                // Every line of the resource form is rendered once per resource, so two resources
                // and a three-line form give up to six fragments. The whole matched line,
                // including any text around the token, is replaced by their concatenation.
                while (itr2.hasNext()) {
                    ListIterator itr = mfasrwf.getWebForm().listIterator();
                    MFResource res = (MFResource) itr2.next();
                    mfad2.setValue(res.getDisplayName());
                    mfad2.setTarget(res.getTargetName());
                    while (itr.hasNext()) {
                        mfad2.setWebFormLine((String) itr.next());
                        sResult = mfasrwf.processLine(mfad2);
                        if (sResult != null) {
                            buf.append(sResult);
                        }
                    }
                }
                return buf.toString();
            }
        }

        return mfad.getWebFormLine();
    }

    public static String getVersion() {
        return "320.12";
    }

}
