package com.taltalix.browse2;

import com.taltalix.indexentryPro;

/**
 * Represents a group of compact entries.  The display configurations
 * should be managed by a CompactRenderer class.
 */

public class CompactGroupPro extends indexentryPro {

    // Expanded status
    public static final int COLLAPSED = 1; // initial value i.e. displays + next the group to indicate has not been expanded
    /**
     * The renderer shows a minus icon only for EXPANDED. COLLAPSED and PENDING both show a plus.
     */
    public static final int EXPANDED = 2;
    /**
     * The renderer shows "(Loading Entries...)" next to a group in this state.
     */
    public static final int PENDING = 3; // waiting for sub-group to be paged in
    protected int m_dEntryCount; // In the compact model, some enties are not loaded yet.
    protected int m_iExpandStatus;
    protected boolean m_bIsLoading = false;

    /**
     * A group made without arguments starts as loading, so it renders "Loading Group..." until
     * cleared.
     */
    public CompactGroupPro() {
         super((String)null);
        m_iExpandStatus = COLLAPSED;
        setIsLoading(true);
     }

    public CompactGroupPro(boolean isLoading) {
         super((String)null);
        m_iExpandStatus = COLLAPSED;
        setIsLoading(isLoading);
     }

    /**
     * Returns empty text here, so the renderer falls back to the facet entry name for phrase
     * groups.
     */
    public String getDisplay() {
         return "";
     }

    public int getExpandStatus() {
         return m_iExpandStatus;
     }

    public void setExpandStatus(final int status) {
         m_iExpandStatus = status;
     }

    public boolean isLoading() {
         return m_bIsLoading;
     }

    public void setIsLoading(final boolean b) {
         m_bIsLoading = b;
     }

    public int getEntryCount() {
        return m_dEntryCount;
    }

    public void setEntryCount(int count) {
        m_dEntryCount = count;
    }
}
