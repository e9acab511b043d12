/*
 * Builds the advanced search page line by line. processLine expands tokens for search-term inputs,
 * search-index dropdowns, boolean operator radios and the nested webform tokens, and leaves other
 * lines unchanged. The nested tokens fetch a per-language, per-account child form from the servlet
 * context and run every child template line once per category of the account's search map. Each
 * run gets a cloned MFAssortedData carrying the current category. Category resources are rendered
 * through MFAdvancedSearchResourceWebForm, either by buildAdvancedResources or by the resource
 * group form. The child forms must be stored in the context under the expected keys before
 * rendering, or the token line comes back untouched.
 */
package com.taltalix.metafind;

import com.taltalix.html.RadiobuttonInput;
import com.taltalix.html.SelectInput;
import com.taltalix.html.TextInput;
import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class MFAdvancedSearchWebForm extends MFSearchWebForm {

    private static Logger mLog = Logger.getLogger(MFAdvancedSearchWebForm.class.getName());

    private MFAdvancedSearchWebForm() {

    }

    private MFAdvancedSearchWebForm(String webfile) {
        super(webfile);
    }

    /**
     * Returns null when processWebFile rejects the file; on success the token list is built before
     * the name comment is added.
     */
    public static MFAdvancedSearchWebForm create(String webfile) {
        MFAdvancedSearchWebForm asf = null;

        boolean result = processWebFile(webfile);
        if (result) {
            asf = new MFAdvancedSearchWebForm(webfile);
            if (asf != null) {
                asf.createTokenList();
                asf.addNameComment();
            }
        }
        return asf;
    }

    /**
     * Fallback used without a template file: the page shows logos, the error message and
     * navigation links around a note naming the screens directory path where a customized
     * MFAdvancedSearch.html is expected.
     */
    public static MFAdvancedSearchWebForm createDefault() {
        MFAdvancedSearchWebForm form = new MFAdvancedSearchWebForm();
        if (form != null) {

            form.setDefaultFormName("MFAdvancedSearch");

            form.addToWebForm("<!--{mftoplogo}-->");
            form.addToWebForm("<!--{mferrmsg}-->");
            form.addToWebForm("<br />");

            form.addToWebForm("<!--{mfret2cat}-->&nbsp;");
            form.addToWebForm("<!--{mfrethome}-->");
            form.addToWebForm("<br />");

            form.addToWebForm("<p>You do not have a customized "
                    + com.taltalix.metafind.MFDirectoryUtil.getMetaFindScreensDirectory()
                    + "<account>/MFAdvancedSearch.html.</p>");

            form.addToWebForm("<br />");
            form.addToWebForm("<!--{mfbotlogo}-->");

            form.createTokenList();
        }
        return form;
    }

    /**
     * The fourth argument is an option key, which processLine resolves through getTokenOption for
     * the search-index dropdowns. The numeric suffixes of the term, index and boolean token names
     * become field numbers in the generated controls.
     */
    public void createTokenList() {
        super.createTokenList();
        addToken("mfsimplesearchlink", "formelement", "button", "MF_ICON_SIMPLE_SEARCH");
        addToken("mfbooleanorder", "formelement", "radio");
        addToken("mfboolean1", "formelement", "radio");
        addToken("mfboolean2", "formelement", "radio");
        addToken("mfsearchterm1", "formelement", "input");
        addToken("mfsearchterm2", "formelement", "input");
        addToken("mfsearchterm3", "formelement", "input");
        addToken("mfsearchindex1", "formelement", "dropdown", "MF_SEARCHINDEX");
        addToken("mfsearchindex2", "formelement", "dropdown", "MF_SEARCHINDEX");
        addToken("mfsearchindex3", "formelement", "dropdown", "MF_SEARCHINDEX");

        addToken("mfresourcegroup", "webform", "mfAdvancedSearchResourceGroupWebForm");
    }

    public String processLine(MFAssortedData mfad) {
        // A null context or line yields null, which callers treat as nothing to output.
        if (mfad == null || mfad.getWebFormLine() == null) {
            return null;
        }
        mfad.setAttribute("advanced");
        String sResult = super.processLine(mfad);
        if (sResult != null) {
            return sResult;
        }

        String language = mfad.getLanguage();
        String accountID = mfad.getAccountID();
        String accountSuffix = "_" + language + "_" + accountID;
        // Only the first token match on the line is used; group 1 of the pattern holds its name.
        Matcher matcher = mCompiledTokenPattern.matcher(mfad.getWebFormLine());

        StringBuffer buf = new StringBuffer();
        if (matcher == null || matcher.find() == false) {
            return mfad.getWebFormLine();
        }

        String sToken = matcher.group(1);
        MFToken token = null;
        if (sToken != null) {
            token = getQualifiedToken(sToken);
        }

        // Without a search map for this form's account every line is returned unchanged, including
        // lines whose token needs no categories.
        MFSearchMap searchmap = MFCommonUtil.getSearchMapByAccountID(getWebFormAccountID());
        if (searchmap == null) {
            mLog.error("Could not find searchmap for " + getWebFormAccountID());
            return mfad.getWebFormLine();
        }

        if (token != null) {

            if (token.isQualified()) {
                // A qualified mfresourcegrouponly token names one category directly, and that
                // category's resource list replaces the token. A category that does not exist
                // drops the whole line by returning null.
                if (token.getTypeAction().equals("mfResourceGroupWebForm")
                        && token.getName().equals("mfresourcegrouponly")) {
                    MFCategory category = searchmap.getCategory(token.getQualifiedName(sToken));
                    if (category == null) {
                        return null;
                    }
                    // A category that exists but is not both displayable and expandable falls
                    // through, and the line is returned unchanged.
                    if (category.isDisplayable() && category.isExpandable()) {
                        String buildResRes = buildAdvancedResources(mfad, category);

                        return replace(matcher, token.getName(), buildResRes);
                    }
                }

            }
            else {
                String tokenName = token.getName();
                if (tokenName.startsWith("mfsearchterm")) {
                    // The 12-character prefix mfsearchterm is stripped, so mfsearchterm2 yields
                    // field number 2.
                    String num = token.getName().substring(12);
                    TextInput searchInput = createSearchTermInput(num);
                    return replace(matcher, token.getName().substring(3),
                            searchInput.toHTML().toString());
                } else if (tokenName.startsWith("mfsearchindex")) {
                    // The 13-character prefix mfsearchindex is stripped, so mfsearchindex3 yields
                    // 3. The token's MF_SEARCHINDEX option is resolved for the language and
                    // account to name the index list, and if no dropdown can be built the line is
                    // left unchanged.
                    String num = token.getName().substring(13);
                    String searchIndexName = getTokenOption(token.getActionOption(),
                            language, accountID);
                    SelectInput searchInput = createSearchIndexInput(searchIndexName, num);
                    if (searchInput != null) {
                        return replace(matcher, token.getName(), searchInput.toHTML().toString());
                    }
                } else if (tokenName.equals("mfbooleanorder")) {
                    RadiobuttonInput boolOrder = getBooleanOrderRadio(mfad.getApplication(),
                            language, accountID);
                    return replace(matcher, token.getName(), boolOrder.toHTML().toString());
                } else if (tokenName.startsWith("mfboolean")) {
                    // Stripping the 9-character mfboolean prefix turns mfboolean1 into 1, which
                    // names the radio group boolean1.
                    String relNum = tokenName.substring(9);
                    RadiobuttonInput boolOrder = getBooleanOrderInput(mfad.getApplication(),
                            language, relNum);
                    return replace(matcher, token.getName(), boolOrder.toHTML().toString());
                } else if (token.getType().equals("webform")) {
                    matcher.reset();
                    if (token.getName().equals("mfresourcegroup")) {
                        // The group form is looked up under a key such as
                        // mfAdvancedSearchResourceGroupWebForm_eng_42; if it is absent, the token
                        // line is returned as is.
                        MFAdvancedSearchResourceGroupWebForm mfasrgwf = null;
                        if (mfad.getApplication() != null) {
                            mfasrgwf = (MFAdvancedSearchResourceGroupWebForm) mfad.getApplication()
                                    .getAttribute("mfAdvancedSearchResourceGroupWebForm" + accountSuffix);
                        }

                        if (mfasrgwf == null) {
                            mLog.error("Could not load mfAdvancedSearchResourceGroupWebForm"
                                    + accountSuffix + " from application");
                            return mfad.getWebFormLine();
                        }
                        // iterate over categories and generate output
                        MFAssortedData mfad2 = (MFAssortedData) mfad.clone();
                        ListIterator itr = searchmap.getCategories().listIterator();
                        while (itr.hasNext()) {
                            ListIterator itr2 = mfasrgwf.getWebForm().listIterator();
                            MFCategory temp = (MFCategory) itr.next();
                            if (temp != null) {
                                // Only expandable categories are rendered here; the group form
                                // additionally suppresses unhandled lines for categories that are
                                // not displayable.
                                if (temp.isExpandable()) {
                                    while (itr2.hasNext()) {
                                        mfad2.setWebFormLine((String) itr2.next());
                                        mfad2.setValue(temp.getDisplayName());
                                        mfad2.setTarget(temp.getTargetName());
                                        mfad2.setCategory(temp);
                                        String sResult2 = mfasrgwf.processLine(mfad2);
                                        if (sResult2 != null) {
                                            buf.append(sResult2);
                                        }
                                    }
                                }
                            }
                        }
                        // The whole template line, including text around the token, is replaced by
                        // the concatenated output; with no expandable categories it becomes an
                        // empty string.
                        return buf.toString();
                    } else if (token.getName().equals("mfcategories")) {

                        // Same pattern as the resource group branch, but it covers displayable
                        // categories and uses the category form stored under
                        // mfAdvancedSearchCategoryWebForm plus the suffix.
                        MFAdvancedSearchCategoryWebForm mfasc = null;
                        if (mfad.getApplication() != null) {
                            mfasc = (MFAdvancedSearchCategoryWebForm) mfad.getApplication()
                                    .getAttribute("mfAdvancedSearchCategoryWebForm" + accountSuffix);
                        }

                        if (mfasc == null) {
                            mLog.error("Could not load mfAdvancedSearchCategoryWebForm"
                                    + accountSuffix + " from application");
                            return mfad.getWebFormLine();
                        }
                        // iterate over categories and generate output
                        MFAssortedData mfad2 = (MFAssortedData) mfad.clone();
                        ListIterator itr = searchmap.getCategories().listIterator();
                        while (itr.hasNext()) {
                            ListIterator itr2 = mfasc.getWebForm().listIterator();
                            MFCategory temp = (MFCategory) itr.next();
                            if (temp != null) {
                                if (temp.isDisplayable()) {
                                    while (itr2.hasNext()) {
                                        mfad2.setWebFormLine((String) itr2.next());
                                        mfad2.setValue(temp.getDisplayName());
                                        mfad2.setTarget(temp.getTargetName());
                                        mfad2.setCategory(temp);
                                        String sResult2 = mfasc.processLine(mfad2);
                                        if (sResult2 != null) {
                                            buf.append(sResult2);
                                        }
                                    }
                                }
                            }
                        }
                        return buf.toString();
                    }

                }
            }

        }

        return mfad.getWebFormLine();
    }

    public static String getVersion() {
        return "320.25";
    }

    /**
     * Builds the radio group boolean<num> with values AND, OR and NOT, with AND preselected.
     * Labels come from the language's milstring in the servlet context, and the English words are
     * kept when none is stored. A null language falls back to eng.
     */
    private RadiobuttonInput getBooleanOrderInput(ServletContext context, String language,
            String num) {

        String booleanAnd = "and";
        String booleanOr = "or";
        String booleanNot = "not";
        if (language == null) {
            language = "eng";
        }
        milstring milString = (milstring) context.getAttribute(language + "MilString");
        if (milString != null) {
            booleanAnd = milString.getString("and");
            booleanOr = milString.getString("or");
            booleanNot = milString.getString("not");
        } else {
            mLog.error("getBooleanOrderInput: milstring is null for " + language);
        }

        List labels = new ArrayList();
        labels.add(booleanAnd);
        labels.add(booleanOr);
        labels.add(booleanNot);

        List values = new ArrayList();
        values.add("AND");
        values.add("OR");
        values.add("NOT");

        RadiobuttonInput boolOrder = new RadiobuttonInput("boolean" + num, values, labels);
        boolOrder.setDefault("AND");
        boolOrder.setStyle("mfBoolean");

        return boolOrder;
    }

    /**
     * Builds the booleanorder radio group: value 0 labels the grouping (Term1*Term2)*Term3 and
     * value 1 labels Term1*(Term2*Term3), with 0 preselected. Labels are read from the milstring
     * under those keys, and a null language falls back to eng.
     */
    private RadiobuttonInput getBooleanOrderRadio(ServletContext context, String language,
            String accountID) {
        List labels = new ArrayList();
        List values = new ArrayList();
        values.add("0");
        values.add("1");

        if (language == null) {
            language = "eng";
        }
        milstring milString = (milstring) context.getAttribute(language + "MilString");

        if (milString != null) {
            String order1 = milString.getString("Order1-(Term1*Term2)*Term3");
            labels.add(order1);

            String order2 = milString.getString("Order2-Term1*(Term2*Term3)");
            labels.add(order2);
        } else {
            mLog.error("getBooleanOrderRadio: milstrings is null for " + language);
        }

        RadiobuttonInput rb = new RadiobuttonInput("booleanorder", values, labels);
        rb.setDefault("0");
        rb.setStyle("mfBooleanOrder");
        return rb;
    }

    /**
     * Renders every resource of one category through the resource form and concatenates the
     * results. Null arguments give an empty string, and a missing resource form yields mfad's own
     * line, which the caller then puts in place of the token.
     */
    private String buildAdvancedResources(MFAssortedData mfad, MFCategory category) {
        StringBuffer buf = new StringBuffer();
        if (mfad == null || category == null) {
            return buf.toString();
        }
        String language = mfad.getLanguage();
        String accountID = mfad.getAccountID();
        String accountSuffix = "_" + language + "_" + accountID;
        MFAdvancedSearchResourceWebForm mfasrwf = null;
        if (mfad.getApplication() != null) {
            mfasrwf = (MFAdvancedSearchResourceWebForm) mfad.getApplication().getAttribute(
                    "mfAdvancedSearchResourceWebForm" + accountSuffix);
        }
        if (mfasrwf == null) {
            mLog.error("Could not load mfAdvancedSearchResourceWebForm" + accountSuffix
                    + " from application");
            return mfad.getWebFormLine();
        }
        String targetName = category.getTargetName();
        String displayName = category.getDisplayName();
        MFAssortedData mfad2 = (MFAssortedData) mfad.clone();
        // The clone records the category and its target name, so the resource form sees them
        // alongside each resource's value and target.
        mfad2.setCategoryTarget(targetName);
        mfad2.setCategory(category);
        List resList = category.getResources();

        mLog.debug("\"" + displayName + "\" has " + resList.size() + " resources ");

        ListIterator itr2 = resList.listIterator();
        while (itr2.hasNext()) {
            ListIterator itr = mfasrwf.getWebForm().listIterator();
            MFResource res = (MFResource) itr2.next();
            mfad2.setValue(res.getDisplayName());
            mfad2.setTarget(res.getTargetName());
            // Each resource runs the full resource template, and null results from the resource
            // form are skipped.
            while (itr.hasNext()) {
                mfad2.setWebFormLine((String) itr.next());
                String sResult = mfasrwf.processLine(mfad2);
                if (sResult != null) {
                    buf.append(sResult);
                }
            }
        }
        return buf.toString();
    }

}
