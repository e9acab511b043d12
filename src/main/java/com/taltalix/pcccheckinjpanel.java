/*
 * Handles check-in entry. An item barcode typed or scanned into the input field is validated,
 * recorded through pcctempstorage.puts_circ and listed with a timestamp in a scrolling table
 * below. The field is reset to "b" with the caret after it at construction, in init and after
 * every entry, so new input follows that prefix. Cancel, like init, clears the table and the row
 * count.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class pcccheckinjpanel extends JPanel implements ActionListener {

  private pccpaneltemplatejpanel keyorscanitemidjpanel;

  /**
   * Holds a single card, "keyorscanitemid", which every path shows again.
   */
  private CardLayout cardlayoutmanager;

  private String curritemid;

  private JPanel cardsjpanel = new JPanel();
  
  private JScrollPane checkinjscrollpane;

  private JTable checkinjtable;
  
  /**
   * Number of rows added since the last init, used to scroll the table view.
   */
  private int currentRow;

  private pccbasictablemodel pccTable;

  private TableModelEvent event;

  public pcccheckinjpanel() {

    super();

    keyorscanitemidjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Key or Scan Item ID Barcode:"),true);

    cardlayoutmanager = new CardLayout();
    cardsjpanel.setLayout(cardlayoutmanager);
    cardsjpanel.add("keyorscanitemid", keyorscanitemidjpanel);
    keyorscanitemidjpanel.canceljbutton.setEnabled(true);
    keyorscanitemidjpanel.canceljbutton.setActionCommand("cancel");
    keyorscanitemidjpanel.canceljbutton.addActionListener(this);
    keyorscanitemidjpanel.inputjtextfield.setActionCommand("keyorscanitemidenter");
    keyorscanitemidjpanel.inputjtextfield.addActionListener(this);
    keyorscanitemidjpanel.inputjtextfield.setText("b");

    cardlayoutmanager.show(cardsjpanel, "keyorscanitemid");

    keyorscanitemidjpanel.inputjtextfield.requestFocus();
    // Caret position 1 sits just after the one-character prefix, so typed or scanned text is
    // appended to it.
    keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);

    Vector cnames = new Vector(2);
    cnames.add(pccirc.m_String.getString("Item Barcode"));
    cnames.add(pccirc.m_String.getString("Date/Time"));

    pccTable = new pccbasictablemodel(cnames);
    
    currentRow = 0;
    
    checkinjtable = new JTable(pccTable);
    checkinjscrollpane = new JScrollPane(checkinjtable);

    setLayout(new BorderLayout());

    add(BorderLayout.NORTH, cardsjpanel);
    add(BorderLayout.CENTER, checkinjscrollpane);
  }

  public void init() {

    keyorscanitemidjpanel.inputjtextfield.setText("b");
    cardlayoutmanager.show(cardsjpanel, "keyorscanitemid");
    keyorscanitemidjpanel.inputjtextfield.requestFocus();
    keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);

    //Remove all the entries from the table.
    pccTable.clearTable();
    // The model fires no events itself, so a new event is passed straight to the JTable to make it
    // drop the cleared rows.
    event = new TableModelEvent(pccTable);
    checkinjtable.tableChanged(event);

    currentRow = 0;
  }

  public void actionPerformed(ActionEvent e) {

    String actioncommand = e.getActionCommand();
    String itemInput = keyorscanitemidjpanel.inputjtextfield.getText();
    String validItem;

    if(actioncommand == "keyorscanitemidenter") {
      
      // validItemID returns an empty string for rejected input; the field is then reset and
      // nothing is recorded or listed.
      validItem= pccglobalfunctions.validItemID(itemInput);
      
      if(validItem.equals("")) {
        keyorscanitemidjpanel.inputjtextfield.setText("b");
        keyorscanitemidjpanel.inputjtextfield.requestFocus();
        keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
        return;
      } else {
        // The validated ID is written as a colon-separated record of "i", the current date and
        // time, the ID and the stored stat group, and is then added to the table.
        curritemid = validItem;
      }
      
      //Add the transaction to the temporary transaction file.
      pcctempstorage.puts_circ("i:"+pccglobalfunctions.getCurrentDateAndTime()+":"+curritemid+":"+pcctempstorage.get_value("statgroup"));

      keyorscanitemidjpanel.inputjtextfield.setText("b");
      cardlayoutmanager.show(cardsjpanel, "keyorscanitemid");

      keyorscanitemidjpanel.inputjtextfield.requestFocus();
      keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);

      Vector rowData = new Vector();
  
      rowData.addElement(curritemid);
      rowData.addElement(pccglobalfunctions.getFormattedCurrentDateAndTime());
       
      pccTable.addToTable(rowData);
      event = new TableModelEvent(pccTable);
      checkinjtable.tableChanged(event);

      currentRow++; 
      Point pos = checkinjscrollpane.getViewport().getViewPosition();
      // Scrolls to currentRow times the row height while keeping x; for example, after the third
      // check-in with 16-pixel rows the view's top moves to y = 48.
      Point newPos = new Point(pos.x, currentRow * checkinjtable.getRowHeight());
      checkinjscrollpane.getViewport().setViewPosition(newPos);
    }
    
    else if(actioncommand == "cancel") {
      // Reinitialising clears the listed check-ins; init does not touch the records already
      // written through puts_circ.
      init();
    }
    
  }

  public void prepareForGc() {
  }
}
