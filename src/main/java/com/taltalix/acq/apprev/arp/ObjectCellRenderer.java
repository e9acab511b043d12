/*
 * Renders each cell of the approval tree table. Colours are first reset to the table's normal or
 * selection colours, because the renderer is reused for every cell. The old-payment header row is
 * drawn bold, and read-only cells in the first eight columns are greyed. On editable
 * approval-entry rows, problem cells are marked red, and the fund and branch codes are checked
 * against the lookup models passed in.
 */
package com.taltalix.acq.apprev.arp;

import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.acq.apprev.ApprovalEntry;
import com.taltalix.acq.apprev.ApprovalTableModel;
import com.taltalix.core.PopModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * renders the cell of the table based on its role in the tree
 *
 */
public class ObjectCellRenderer extends SierraDefaultTableCellRenderer {
  private final ApprovalTable m_Table;
  private final PopModel m_BranchPopModel;
  private final PopModel m_FundPopModel;
  
  public ObjectCellRenderer(ApprovalTable table, PopModel branchPopModel,PopModel fundPopModel) {
    m_Table = table;
    m_BranchPopModel=branchPopModel;
    m_FundPopModel=fundPopModel;
  }
  
  /**
   * Column 6 is checked against the fund model and column 7 against the branch model; any other
   * column yields null, so only those two columns call it.
   */
  private PopModel getPopModel(int column){
    if (column==6) return m_FundPopModel;
    else if (column==7) return m_BranchPopModel;
    else return null;
  }
  public Component getTableCellRendererComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                int row,
                                                int column) {
    // Number of elements in this row's tree path; read-only rows with more than two are forced to
    // a plain font below.
    int pathCnt = m_Table.getTree().getPathForRow( row ).getPathCount();
    super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
    if (isSelected) {
      setForeground(table.getSelectionForeground());
      setBackground(table.getSelectionBackground());
    }
    else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }
    Object node=m_Table.nodeForRow(row);
    setFont(table.getFont());
    if (node==ApprovalTableModel.OLDPAYMENT_HEADER) {
        Font f = table.getFont();
        setFont( f.deriveFont( Font.BOLD ));
    }
    // This branch wins over the entry checks, so read-only cells up to column 7 never get the red
    // markings.
    if (!m_Table.getModel().isCellEditable(row,column) && column <= 7) { // read-only leading columns are greyed out
      if (pathCnt>2 && node!=ApprovalTableModel.OLDPAYMENT_HEADER) {
        Font f = table.getFont();
        setFont( f.deriveFont( Font.PLAIN ));
      }
      
      // Rows of the blank old-paid node keep the selection or normal colours set above.
      if (node!=ApprovalTableModel.BLANK_OLD_PAID) {
        setBackground(Color.lightGray);
        setForeground(table.getForeground());
      }
    }
    else if (node instanceof ApprovalEntry) {
      ApprovalEntry ae = (ApprovalEntry) node;
      if (column==10 && ae.getAction() != 0) // if there's an action, make the cell background red
        setBackground(Color.red);
      else if (column==1 && ae.getStatus()=='b')
        setForeground(Color.red);
      else if (column==8) {
        // Column 8 is marked red when it is null, empty or starts with a space; the value is cast
        // to String here.
        if (value==null || ((String)value).length()== 0 || ((String)value).charAt(0)==' ')
          setBackground(Color.red);
      }
      else if (column==6 || column==7) {
        // Left-justifies the value to at least five characters, so "ab" becomes "ab   " and null
        // becomes "null ". The lookup uses this padded code, "multi" passes even when it is not
        // listed, and codes starting with "none" are marked red.
        String padded=String.format("%1$-5s", value);
        if (padded==null || 
            (getPopModel(column).getEntry(padded)==null && !padded.equals("multi")) ||
             padded.startsWith("none")) {
          setForeground(Color.red);
        }
      }
    }
    return this;
  }
}
