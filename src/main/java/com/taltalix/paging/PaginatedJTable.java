/*
 * A JTable that, when given a PaginatedTableModel and a PaginatedListSelectionModel, reports
 * selections as actual data rows and keeps them while the page changes. The constructors and
 * setModel link the selection model to the table model. During a page change, tableChanged and
 * clearSelection check the model's isPageChanging flag so that switching pages neither clears the
 * selection nor loses its anchor and lead.
 */
package com.taltalix.paging;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PaginatedJTable extends JTable {
  public PaginatedJTable(PaginatedTableModel dm) {
    // The cast relies on createDefaultSelectionModel below, which the JTable constructor uses when
    // no selection model is given.
    super(dm);
    ((PaginatedListSelectionModel) selectionModel).setModel(dm);
  }

  public PaginatedJTable(PaginatedTableModel dm, TableColumnModel cm) {
    super(dm, cm);
    ((PaginatedListSelectionModel) selectionModel).setModel(dm);
  }

  public PaginatedJTable(PaginatedTableModel dm, TableColumnModel cm, PaginatedListSelectionModel sm) {
    super(dm, cm, sm);
    // With a null selection model, the table makes its own default one, and that one is not linked
    // here.
    if (sm != null) {
      sm.setModel(dm);
    }
  }

  public PaginatedJTable(TableModel dm) {
    super(dm);
  }

  public PaginatedJTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }

  public PaginatedJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }

  @Override
  public int getSelectedRow() {
    return super.getSelectedRow();
  }

  @Override
  public int[] getSelectedRows() {
    // The paged path runs only when all three conditions hold; otherwise the standard JTable
    // behaviour applies.
    if (dataModel instanceof PaginatedTableModel &&
        ((PaginatedTableModel)dataModel).isPagingEnabled() &&
        selectionModel instanceof PaginatedListSelectionModel) {

      PaginatedListSelectionModel pagingSelectionModel = (PaginatedListSelectionModel) selectionModel;

      int iMin = pagingSelectionModel.getMinSelectionIndex();
      int iMax = pagingSelectionModel.getMaxSelectionIndex();

      if ((iMin == -1) || (iMax == -1)) {
        return new int[0];
      }

      // Indices run from min to max and are checked without the page offset, so each returned
      // value is an actual data row and not a row on the visible page.
      int[] rvTmp = new int[1 + (iMax - iMin)];
      int n = 0;
      for (int i = iMin; i <= iMax; i++) {
        if (pagingSelectionModel.isSelectedIndexWithoutOffset(i)) {
          rvTmp[n++] = i;
        }
      }

      int[] rv = new int[n];
      System.arraycopy(rvTmp, 0, rv, 0, n);
      return rv;
    } else {
      return super.getSelectedRows();
    }
  }

  @Override
  public int getSelectedRowCount() {
    if (dataModel instanceof PaginatedTableModel &&
        ((PaginatedTableModel)dataModel).isPagingEnabled() &&
        selectionModel instanceof PaginatedListSelectionModel) {

      PaginatedListSelectionModel pagingSelectionModel = (PaginatedListSelectionModel) selectionModel;

      int iMin = pagingSelectionModel.getMinSelectionIndex();
      int iMax = pagingSelectionModel.getMaxSelectionIndex();
      int count = 0;

      // This counts in the same way as getSelectedRows, but without building an array.
      for (int i = iMin; i <= iMax; i++) {
        if (pagingSelectionModel.isSelectedIndexWithoutOffset(i)) {
          count++;
        }
      }
      return count;
    } else {
      return super.getSelectedRowCount();
    }
  }

  @Override
  public void setModel(TableModel newModel) {
    super.setModel(newModel);
    if (newModel instanceof PaginatedTableModel && selectionModel instanceof PaginatedListSelectionModel) {
      ((PaginatedListSelectionModel) selectionModel).setModel((PaginatedTableModel) newModel);
    }
  }

  @Override
  public void clearSelection() {
    // While the model reports a page change, the selection is left as it is.
    if (! (dataModel instanceof PaginatedAbstractTableModel && ((PaginatedAbstractTableModel)dataModel).isPageChanging())) {
      super.clearSelection();
    }
  }

  @Override
  protected ListSelectionModel createDefaultSelectionModel() {
    return new PaginatedListSelectionModel();
  }

  /**
   * Selects actual data rows directly, bypassing the page offset. It only works with a paginated
   * selection model.
   */
  public void setRowSelectionIntervalWithoutOffset(int index0, int index1) {
    if (selectionModel instanceof PaginatedListSelectionModel) {
      ((PaginatedListSelectionModel) selectionModel).setSelectionIntervalWithoutOffset(index0, index1);
    } else {
      throw new IllegalStateException("selectionModel isn't PaginatedListSelectionModel");
    }
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    if (dataModel instanceof PaginatedAbstractTableModel && ((PaginatedAbstractTableModel)dataModel).isPageChanging()) {
      ListSelectionModel selectionModel = getSelectionModel();
      ListSelectionModel columnSelectionModel = getColumnModel().getSelectionModel();
      // The row and column anchor and lead are saved before the refresh and put back after it, so
      // that after a page switch they hold the same values as before.
      int anchor = selectionModel.getAnchorSelectionIndex();
      int lead = selectionModel.getLeadSelectionIndex();
      int columnAnchor = columnSelectionModel.getAnchorSelectionIndex();
      int columnLead = columnSelectionModel.getLeadSelectionIndex();

      super.tableChanged(e);

      selectionModel.setAnchorSelectionIndex(anchor);
      selectionModel.setLeadSelectionIndex(lead);
      columnSelectionModel.setAnchorSelectionIndex(columnAnchor);
      columnSelectionModel.setLeadSelectionIndex(columnLead);
    } else {
      super.tableChanged(e);
    }
  }
}
