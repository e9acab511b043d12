/*
 * Bundles a Suite2Lookup with the application, suite and language codes given at construction, so
 * they can be passed around together. There are no setters, so these values stay as they were
 * first given.
 */
package com.taltalix.suite2;

public class SuiteLookupManager {
    private Suite2Lookup m_suite2Lookup;
    private String m_appCode;
    private String m_suiteCode;
    private String m_langCode;
    
    public SuiteLookupManager(Suite2Lookup suite2Lookup, String appCode, String suiteCode, String langCode) {
        m_suite2Lookup = suite2Lookup;
        m_appCode = appCode;
        m_suiteCode = suiteCode;
        m_langCode = langCode;
    }
    
    public Suite2Lookup getSuite2Lookup() {
        return m_suite2Lookup;
    }
    public String getAppCode() {
        return m_appCode;
    }
    public String getSuiteCode() {
        return m_suiteCode;
    }
    public String getLangCode() {
        return m_langCode;
    }

}
