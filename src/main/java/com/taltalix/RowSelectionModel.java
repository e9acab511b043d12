package com.taltalix;

import com.taltalix.paging.PaginatedListSelectionModel;

/**
 * Selection model that never reports or adds rows its RowSelector marks as unselectable.
 */
public class RowSelectionModel extends PaginatedListSelectionModel
{
    RowSelector m_RowSelector;
    boolean m_bRestoringMode;
    public RowSelectionModel(RowSelector rowSelector)
    {
        m_RowSelector = rowSelector;
    } //end of RowSelectionModel::RowSelectionModel(RowSelector)
    
    public boolean isSelectedIndex(int index)
    {
        if(!m_RowSelector.isRowSelectable(index))
            return false;
        return super.isSelectedIndex(index);
    }
    
    // selects only the selectable rows of the interval, skipping the others
    public void addSelectionInterval(int index0, int index1)
    {
        // Adds the selectable runs separately. For example, 2..6 with row 4 unselectable adds 2..3
        // and 5..6. If index0 > index1, the interval runs from index1 to index0.
        int nLow = Math.min(index0, index1);
        int nHigh = Math.max(index0, index1);
        int nMin = nLow;
        int nSelectionMode = getSelectionMode();
        // Switches to multiple intervals while adding, so each run doesn't replace the one before.
        // The caller's mode is restored afterwards.
        if(nSelectionMode != MULTIPLE_INTERVAL_SELECTION)
            setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
        for(int i = nLow; i<=nHigh; ++i)
            if(!m_RowSelector.isRowSelectable(i))
            {
                if(i>nMin)
                    super.addSelectionInterval(nMin, i-1);
                nMin = i+1;
            }
        if(nMin<=nHigh)
            super.addSelectionInterval(nMin, nHigh);
        // A narrower mode narrows the selection through setSelectionInterval (Java 9 on).
        m_bRestoringMode = true;
        setSelectionMode(nSelectionMode);
        m_bRestoringMode = false;
    } //end of RowSelectionModel::addSelectionInterval(int, int)

    /**
     * Replaces the selection instead of extending it.
     */
    public void setSelectionInterval(int index0, int index1)
    {
        // Narrowing keeps rows already selected, so selectable, by their stored indices.
        if(m_bRestoringMode)
        {
            m_bRestoringMode = false;
            setSelectionIntervalWithoutOffset(index0, index1);
            return;
        }
        clearSelection();
        addSelectionInterval(index0, index1);
    }
    
} //end of class RowSelectionModel
