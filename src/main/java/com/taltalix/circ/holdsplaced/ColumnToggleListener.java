/*
 * Right-click listener for the holds table header that swaps a clicked column for its mate. It
 * matches the column against three pairs, records in a panel flag which member of the pair will
 * now show, and hands the swap to the panel's toggleColumn.
 */
package com.taltalix.circ.holdsplaced;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

class ColumnToggleListener
  extends MouseAdapter
 {
 private final ViewHoldsPlacedPanel panel;
 ColumnToggleListener(final ViewHoldsPlacedPanel pPanel )
  {
  panel = pPanel;
 } // end constructor

 //
 // listener for column pairs NNA/NNB, CallNum/Barcode and HoldStatus/ItemStatus
 //
 public void mouseReleased( MouseEvent e )
  {
  final int modifiers = e.getModifiers();
  // Only right-button releases act; other buttons leave the columns as they are.
  if ((modifiers & MouseEvent.BUTTON3_MASK) == 0) return;
  if (panel.m_Table.getRowCount() == 0) return;

  JTableHeader th = panel.m_Table.getTableHeader();
  if (th == null) return;

  int selCol = th.columnAtPoint( e.getPoint() );
  // columnAtPoint returns -1 when the point lies past the last column.
  if (selCol < 0) return;

  // find the mate of the selected column, if it has one
  
  final TableColumn selectedCol = panel.m_TableColModel.getColumn( selCol );
  // Stays null when the clicked column belongs to none of the three pairs.
  TableColumn toggleCol = null;
  // Each flag is set true when the second column of its pair is about to show, so right-clicking
  // the NNA date column sets m_bNNBDateShowing true.
  if (selectedCol.equals( panel.m_NNADateCol )) {
    toggleCol = panel.m_NNBDateCol;
    panel.m_bNNBDateShowing = true;
    }
  else if (selectedCol.equals( panel.m_NNBDateCol )) {
    toggleCol = panel.m_NNADateCol;
    panel.m_bNNBDateShowing = false;
    }
  else if (selectedCol.equals( panel.m_CallNumCol )) {
    toggleCol = panel.m_BarcodeCol;
    panel.m_bBarcodeShowing = true;
    }
  else if (selectedCol.equals( panel.m_BarcodeCol )) {
    toggleCol = panel.m_CallNumCol;
    panel.m_bBarcodeShowing = false;
    }
  else if (selectedCol.equals( panel.m_HoldStatusCol )) {
    toggleCol = panel.m_ItemStatusCol;
    panel.m_bItemStatusShowing = true;
    }
  else if (selectedCol.equals( panel.m_ItemStatusCol )) {
    toggleCol = panel.m_HoldStatusCol;
    panel.m_bItemStatusShowing = false;
    }

  // selCol is the view index of the clicked column in the header.
  panel.toggleColumn( selectedCol, toggleCol, selCol );

  }  // end mouseReleased

 }
