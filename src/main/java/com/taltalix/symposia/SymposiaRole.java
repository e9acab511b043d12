/*
 * Defines a fixed set of five roles, each pairing a one-character field tag with a raw label that
 * carries an & mnemonic marker. The display label is translated through StringsResource on first
 * request and cached on the instance. The private constructor limits roles to these constants.
 */
package com.taltalix.symposia;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

public class SymposiaRole {
    private char m_cFieldTag;
    private String m_sRawDisplay;
    private String m_sDisplay;

    private SymposiaRole(char cFieldTag, String sRawDisplay) {
        m_cFieldTag = cFieldTag;
        m_sRawDisplay = sRawDisplay;
    }

    public char getFieldTag() {
        return m_cFieldTag;
    }

    public String getRawDisplay() {
        return m_sRawDisplay;
    }

    public String getDisplay() {
        // The first call translates the raw label through the registered application context;
        // later calls return the stored result.
        if (m_sDisplay == null) {
            m_sDisplay = StringsResource.Utils.translate
                (ApplicationContext.Registry.lookup(), getRawDisplay());
        }
        return m_sDisplay;
    }

    public static final SymposiaRole READ = new SymposiaRole('1', "Co&nfidential");
    public static final SymposiaRole SUBMIT = new SymposiaRole('2', "&Submit");
    public static final SymposiaRole REVIEW = new SymposiaRole('3', "&Review");
    public static final SymposiaRole EDIT = new SymposiaRole('4', "&Edit");
    public static final SymposiaRole PUBLISH = new SymposiaRole('5', "&Publish");

    /**
     * Builds a new array on every call, and its order differs from the tag order: tag 2, 3, 5, 4,
     * then 1.
     */
    public static SymposiaRole[] getAllRoles() {
        return new SymposiaRole[] {
            SUBMIT, REVIEW, PUBLISH, EDIT, READ
        };
    }
}
