/*
 * Table cell editor for fund and location rows, where every cell's value is the row's FundLocData.
 * getTableCellEditorComponent records that object and the column and returns a check box, a
 * numeric text field or a PopModel combo box. getCellEditorValue writes the edited value back into
 * the same object according to the remembered column. Losing focus from the numeric field stops
 * editing.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.FundPrefModel;
import com.taltalix.LocationPrefModel;
import com.taltalix.SierraJCheckBox;
import com.taltalix.abstractcelleditor;
import com.taltalix.acq.FundLocData;
import com.taltalix.filter;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiitextfield;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTable;

public class SWFundLocCellEditor extends abstractcelleditor implements FocusListener {

  /**
   * Accepts null or empty input and positive integers only. For example, "12" passes while "0",
   * "-3" and "abc" fail.
   */
  private class myDocumentFilter implements filter {
    public boolean isValid(Object obj) {
      if (obj == null)
        return true;

      String sData = obj.toString();
      if (sData == null || sData.length() == 0)
        return true;

      try {
        int value = Integer.parseInt(sData);
        if (value <= 0)
          return false;
      } catch (Exception ex) {
        return false;
      }
      return true;
    }
  }

  /**
   * Shared combo box for the location column and for all columns other than 0, 2 and 4, reloaded
   * with the matching model each time.
   */
  protected SWPopComboBox m_Field = new SWPopComboBox();

  private iiitextfield m_Value;
  private LocationPrefModel m_LocModel;
  private FundPrefModel m_FundModel;
  private FundLocData m_CurrentData;
  private JCheckBox m_CheckBox;
  /**
   * Column being edited, set by getTableCellEditorComponent and read by getCellEditorValue to
   * choose which property to write.
   */
  private int m_nCurrentColumn;

  public SWFundLocCellEditor(LocationPrefModel Loc, FundPrefModel Fund) {
    m_Field.setForcePopModel(true);
    m_LocModel = Loc;
    m_FundModel = Fund;

    m_Value = new iiitextfield();
    m_Value.addFocusListener(this);
    m_Value.setManagingFocus(true);

    iiidefaultstyleddocument document = (iiidefaultstyleddocument) m_Value.getDocument();
    document.setFilter(new myDocumentFilter());
    document.setNumericInputOnlyMode(true);
    // Together with the filter and numeric-only mode, input is limited to positive integers of at
    // most five digits.
    document.setMaxLength(5);
    m_Value.addKeyListener(this);

    m_CheckBox = new SierraJCheckBox();
  }

  /**
   * Relies on getTableCellEditorComponent having run first, since m_CurrentData is only set there.
   */
  public synchronized Object getCellEditorValue() {
    if (m_nCurrentColumn == 0)
      m_CurrentData.setSelected(m_CheckBox.isSelected());
    else if (m_nCurrentColumn == 4) {
      int value = 0;
      try {
        // An empty field also fails to parse, so clearing it stores 0.
        value = Integer.valueOf(m_Value.getText()).intValue();
      } catch (NumberFormatException formatException) {
        /*
         * non-numeric input is stored as 0
         */
      }
      m_CurrentData.setValue(value);
    } else if (m_nCurrentColumn == 2)
      m_CurrentData.setLocation(m_Field.getSelectedCode());
    else
      m_CurrentData.setFund(m_Field.getSelectedCode());

    return m_CurrentData;
  }

  public synchronized Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
      int column) {
    m_CurrentData = (FundLocData) value;
    m_nCurrentColumn = column;

    if (column == 0) {
      m_CheckBox.setSelected(m_CurrentData.isSelected());
      return m_CheckBox;
    } else if (column == 4) {
      m_Value.setText(String.valueOf(m_CurrentData.getValue()));
      return m_Value;
    } else if (column == 2) {
      int index = m_LocModel.getIndexOf(m_CurrentData.getLocation());
      // A location not found in the model (index below 0) selects the first entry instead.
      m_Field.setModel(m_LocModel, index < 0 ? 0 : index);

    } else {
      int index = m_FundModel.getIndexOf(m_CurrentData.getFund());
      m_Field.setModel(m_FundModel, index < 0 ? 0 : index);
    }

    return m_Field;
  }

  
  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    if(anEvent instanceof MouseEvent 
        && ((MouseEvent)anEvent).getClickCount() == 1) {
      // A single mouse click triggers AppContext.reloadPage before the cell is selected.
      AppContext.reloadPage();
    }
    
    return true;
  }

  public void focusGained(FocusEvent e) {
  }

  public void focusLost(FocusEvent e) {
    // Stopping editing on focus loss commits the typed value without needing Enter.
    stopCellEditing();
  }

}
