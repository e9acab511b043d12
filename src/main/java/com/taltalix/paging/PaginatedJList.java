/*
 * A JList that only accepts a PaginatedListModel and a PaginatedListSelectionModel. The
 * constructor gives the selection model the same data model, so the selection can follow page
 * offsets. The selection getters go through indexes from the lowest to the highest selected one
 * and check each with isSelectedIndexWithoutOffset. They return actual-row indices and look up
 * values with getElementAtActualRow, so the results cover the whole data set and not just the
 * visible page.
 */
package com.taltalix.paging;

import com.taltalix.core.PaginatedPopComboBoxModel;
import com.taltalix.core.PopModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public abstract class PaginatedJList extends JList {

  public PaginatedJList(PaginatedPopComboBoxModel dataModel) {
    super(dataModel);
    // getSelectionModel() here already returns the paginated model, because createSelectionModel
    // below supplies it.
    getSelectionModel().setModel(dataModel);
  }

  @Override
  public PaginatedListModel<PopModel.Entry> getModel() {
    return (PaginatedListModel<PopModel.Entry>) super.getModel();
  }

  @Override
  public void setModel(ListModel model) {
    // Any other model type throws, which keeps the casts in getModel safe to make.
    if (model instanceof PaginatedListModel) {
      super.setModel(model);
    } else {
      throw new RuntimeException("Only instance of PaginatedListModel should be used here");
    }
  }

  @Override
  protected ListSelectionModel createSelectionModel() {
    return new PaginatedListSelectionModel();
  }

  @Override
  public PaginatedListSelectionModel getSelectionModel() {
    return (PaginatedListSelectionModel) super.getSelectionModel();
  }

  @Override
  public void setSelectionModel(ListSelectionModel selectionModel) {
    if (selectionModel instanceof PaginatedListSelectionModel) {
      super.setSelectionModel(selectionModel);
    } else {
      throw new RuntimeException("Only instance of PaginatedListSelectionModel should be used here");
    }
  }

  @Override
  public void clearSelection() {
    // While a page change is in progress, the call does not clear anything; it only resets the
    // flag, so the selection is kept across the page switch.
    if (getModel().isPageChanging()) {
      getModel().setPageChanging(false);
    } else {
      super.clearSelection();
    }
  }

  @Override
  public int[] getSelectedIndices() {
    PaginatedListSelectionModel sm = getSelectionModel();

    int iMin = sm.getMinSelectionIndex();
    int iMax = sm.getMaxSelectionIndex();

    if ((iMin < 0) || (iMax < 0)) {
      return new int[0];
    }

    // This is a temporary array big enough for the whole min..max range, later cut down to the
    // hits. For example, with min 3, max 7 and rows 3 and 5 selected, it holds 5 slots, n ends at
    // 2, and the method returns [3, 5].
    int[] rvTmp = new int[1+ (iMax - iMin)];
    int n = 0;
    for (int i = iMin; i <= iMax; i++) {
      if (sm.isSelectedIndexWithoutOffset(i)) {
        rvTmp[n++] = i;
      }
    }

    int[] rv = new int[n];
    System.arraycopy(rvTmp, 0, rv, 0, n);

    return rv;
  }

  @Override
  public Object[] getSelectedValues() {
    PaginatedListSelectionModel sm = getSelectionModel();
    PaginatedListModel<PopModel.Entry> dm = getModel();

    int iMin = sm.getMinSelectionIndex();
    int iMax = sm.getMaxSelectionIndex();

    if ((iMin < 0) || (iMax < 0)) {
      return new Object[0];
    }

    Object[] rvTmp = new Object[1+ (iMax - iMin)];
    int n = 0;
    for (int i = iMin; i <= iMax; i++) {
      if (sm.isSelectedIndexWithoutOffset(i)) {
        rvTmp[n++] = dm.getElementAtActualRow(i);
      }
    }

    Object[] rv = new Object[n];
    System.arraycopy(rvTmp, 0, rv, 0, n);

    return rv;
  }

  @Override
  public List<PopModel.Entry> getSelectedValuesList() {
    PaginatedListSelectionModel sm = getSelectionModel();
    PaginatedListModel<PopModel.Entry> dm = getModel();

    int iMin = sm.getMinSelectionIndex();
    int iMax = sm.getMaxSelectionIndex();

    if ((iMin < 0) || (iMax < 0)) {
      return Collections.emptyList();
    }

    List<PopModel.Entry> selectedItems = new ArrayList<>();
    for (int i = iMin; i <= iMax; i++) {
      if (sm.isSelectedIndexWithoutOffset(i)) {
        selectedItems.add(dm.getElementAtActualRow(i));
      }
    }
    return selectedItems;
  }

  @Override
  public PopModel.Entry getSelectedValue() {
    int i = getMinSelectionIndex();
    // The lowest selection index is treated as an actual row, so the value can lie on a page other
    // than the one shown.
    return (i == -1) ? null : getModel().getElementAtActualRow(i);
  }
}
