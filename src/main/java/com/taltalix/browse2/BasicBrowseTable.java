package com.taltalix.browse2;

import com.taltalix.browse;
import com.taltalix.paging.PaginatedJTable;

/**
 * Base of the browse result tables (ProBrowseTable, CompactBrowseTable). Holds the browse panel
 * that owns the table and the fields renderer the subclass picks. Paging and page-wise selection
 * come from PaginatedJTable, since every browse model is a BasicBrowseTableModel.
 */
public class BasicBrowseTable extends PaginatedJTable {

    /** The browse panel showing this table; rows are submitted through it. */
    protected browse m_browse;

    /** The fields renderer of this table, set by the subclass constructor. */
    protected DefaultProBrowseRenderer im_browseRenderer;

    public BasicBrowseTable(BasicBrowseTableModel model, browse browse) {
        super(model);
        m_browse = browse;
    }
}
