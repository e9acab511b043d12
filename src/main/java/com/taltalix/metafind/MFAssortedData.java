/*
 * Carries the per-line rendering context passed between the search forms. It holds the servlet
 * context, the language and account that select stored child forms, and the template line being
 * processed. It also holds the value, target, category and category target of the current category
 * or resource. Forms clone it before overwriting value and target for nested rendering, so the
 * caller's copy keeps its own.
 */
package com.taltalix.metafind;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public final class MFAssortedData implements Cloneable {

    private static Logger mLog = Logger.getLogger(MFAssortedData.class.getName());
    private ServletContext mApplication = null;
    /**
     * Both constructors assign language from their argument, so this default is replaced even by
     * null.
     */
    private String mLanguage = "eng";
    private String msAccountID = null;
    private String mWebFormLine = null;
    private String mValue = null;
    private String mTarget = null;
    /**
     * The advanced search forms set this to advanced before delegating to their base classes.
     */
    private String mAttribute = null;

    protected String mCategoryTarget = null;
    protected MFCategory mCategory;

    public MFAssortedData(ServletContext application, String language, String sAccountID) {
        mApplication = application;
        mLanguage = language;
        msAccountID = sAccountID;
    }

    /**
     * Leaves the account ID null until setAccountID is called.
     */
    public MFAssortedData(ServletContext application, String language) {
        mApplication = application;
        mLanguage = language;
    }

    public ServletContext getApplication() {
        return mApplication;
    }

    public String getWebFormLine() {
        return mWebFormLine;
    }

    public void setWebFormLine(String mWebFormLine) {
        this.mWebFormLine = mWebFormLine;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getAccountID() {
        return msAccountID;
    }

    public void setAccountID(String sAccountID) {
        msAccountID = sAccountID;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public String getTarget() {
        return mTarget;
    }

    public void setTarget(String mTarget) {
        this.mTarget = mTarget;
    }

    public String getAttribute() {
        return mAttribute;
    }

    public void setAttribute(String value) {
        this.mAttribute = value;
    }

    public MFCategory getCategory() {
        return mCategory;
    }

    public void setCategory(MFCategory mCategory) {
        this.mCategory = mCategory;
    }

    public String getCategoryTarget() {
        return mCategoryTarget;
    }

    public void setCategoryTarget(String mCategory) {
        this.mCategoryTarget = mCategory;
    }

    /**
     * Object.clone already copies every field, mAttribute included, so the copy shares the same
     * context and category references, and the explicit assignments set the same values again.
     * CloneNotSupportedException cannot arise because the class implements Cloneable; if it did,
     * null would be returned after logging.
     */
    public Object clone() {
        MFAssortedData mfad = null;
        try {
            mfad = (MFAssortedData) super.clone();
            mfad.mApplication = this.mApplication;
            mfad.mLanguage = this.mLanguage;
            mfad.mWebFormLine = this.mWebFormLine;
            mfad.mValue = mValue;
            mfad.mTarget = mTarget;
            mfad.mCategoryTarget = mCategoryTarget;
            mfad.msAccountID = this.msAccountID;
            mfad.mCategory = this.mCategory;
        } catch (CloneNotSupportedException cnse) {
            mLog.error("could not clone");
        }
        return mfad;
    }

    public static String getVersion() {
        return "320.5";
    }
}
