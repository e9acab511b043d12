/*
 * List model contract adding paging plus access to the full, unpaged rows by actual index.
 */
package com.taltalix.paging;

import com.taltalix.core.PopModel;

import javax.swing.ListModel;

public interface PaginatedListModel<E> extends ListModel, PaginatedModel {
    int getActualSize();

    PopModel.Entry getElementAtActualRow(int rowIndex);
}
