/*
 * Shows and edits the patron registration settings table, where each row is one tag, prompt and
 * default held in the shared pcctempstorage regrec arrays. The table model reads and writes those
 * arrays directly, so edits land in that storage at once. applyTableChanges copies the arrays into
 * the prompt settings, and resetTable or init(false) reloads the arrays from them. The model fires
 * no change events, so each change is followed by a repaint.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class pccparametersjpanel extends JPanel
 implements ListSelectionListener, ActionListener
{
 private JTable parametersjtable;
 private pccparameterstablemodel myModel;
 private DefaultListSelectionModel m_ListModel;

 private JButton cleartablebutton;

 public pccparametersjpanel(boolean iseditable_)
 {
  JPanel buttonsjpanel = new JPanel();

  myModel = new pccparameterstablemodel();
  // Editability is fixed at construction; when it is false every cell is read-only.
  myModel.setEditable(iseditable_);
  parametersjtable = new JTable(myModel);
  m_ListModel = new DefaultListSelectionModel();
  parametersjtable.setSelectionModel(m_ListModel);
  parametersjtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

  JScrollPane parametersjscrollpane = new JScrollPane(parametersjtable);
  parametersjscrollpane.setPreferredSize(new Dimension(350, 190));
  parametersjscrollpane.setMinimumSize(new Dimension(300, 100));

  cleartablebutton =
    new JButton(pccirc.m_String.getString("&Clear Patron Registration Settings"));

  cleartablebutton.setMnemonic(pccirc.m_String.getMnemonic("&Clear Patron Registration Settings"));
  cleartablebutton.setActionCommand("cleartablecommand");
  cleartablebutton.addActionListener(this);

  buttonsjpanel.setLayout(new BorderLayout());
  buttonsjpanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

  buttonsjpanel.add("North", cleartablebutton);

  setLayout(new BorderLayout());
  setBorder(BorderFactory.createTitledBorder(pccirc.m_String.getString("Patron Registration Settings:")));
  add("Center", parametersjscrollpane);
  add("South", buttonsjpanel);
 }

 /**
  * init(true) starts from an empty table and init(false) from the current stored prompts. Either
  * way the repaint is needed to show the refreshed arrays.
  */
 public void init(boolean isclear)
 {
  if (isclear)
   myModel.clearTable();
  else
   pccglobalfunctions.copypromptsToregrec();
  parametersjtable.repaint();
 }

 public void setDoneButton(JButton donePressedjbutton_)
 {
 }

 public boolean isValidState()
 {
  return myModel.isValidState();
 }

 public void valueChanged(ListSelectionEvent e)
 {
 }

 public void actionPerformed(ActionEvent e)
 {
  String actioncommand = e.getActionCommand();

  if (actioncommand.equals("cleartablecommand"))
  {
   myModel.clearTable();
   // Dropping the selection leaves no row highlighted after all rows are blanked.
   m_ListModel.clearSelection();
  }

  parametersjtable.repaint();
 }

 public void disposePanel()
 {
  cleartablebutton.removeActionListener(this);

  myModel = null;
  this.removeAll();
 }

 public void applyTableChanges()
 {
  pccglobalfunctions.copyregrecToprompts();
  parametersjtable.repaint();
 }

 public void resetTable()
 {
  pccglobalfunctions.copypromptsToregrec();
  parametersjtable.repaint();
 }

 public class pccparameterstablemodel
  extends AbstractTableModel
 {
  private String[] columnNames =
   { pccirc.m_String.getString("Tag"),
     pccirc.m_String.getString("Prompt"),
     pccirc.m_String.getString("Default") };
  private boolean iseditable = false;
  private boolean isvalidstate = true;
  private String classstring = new String("");

  public Class getColumnClass(int columnIndex)
  {
   // Every column reports String as its class, taken from an empty string instance.
   return classstring.getClass();
  }

  public int getColumnCount()
  {
   return columnNames.length;
  }

  public String getColumnName(int columnIndex)
  {
   return columnNames[columnIndex];
  }

  public int getRowCount()
  {
   // The row count comes from the maximum regrec length, not the number of filled rows, so empty
   // slots show as blank rows where a new tag can be typed.
   return pccglobalfunctions.getmaxregrecLength();
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
   // A row with an empty tag shows blank in every column, whatever its prompt or default hold.
   if (pcctempstorage.regrec_tag[rowIndex].compareTo("") == 0)
    return "";

   if (columnIndex == 0)
    return pcctempstorage.regrec_tag[rowIndex];

   else if (columnIndex == 1)
    return pcctempstorage.regrec_prompt[rowIndex];

   else if (columnIndex == 2)
    return pcctempstorage.regrec_deflt[rowIndex];

   return "error";
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
   if (!iseditable)
    return false;
   // In an editable table the tag column is always editable; prompt and default depend on the
   // row's state.
   if (columnIndex == 0)
     return true;

   return pccglobalfunctions.isEditableParameterState(rowIndex, columnIndex);
  }


  public void setValueAt(Object value, int row, int col)
  {
   int regrec_len = pccglobalfunctions.getregrecLength();

   // Entering an empty string in any column clears the whole row: tag, prompt and default
   // together.
   if ( ((String) value).equals("") )
   {
    pcctempstorage.regrec_tag[row] = "";
    pcctempstorage.regrec_prompt[row] = "";
    pcctempstorage.regrec_deflt[row] = "";
    return;
   }
   if ( !pccglobalfunctions.isValidParameterState((String) value, row, col) )
    return;
   
   if (col == 0)
   {
    // Tags are stored lower-cased, so "P" becomes "p". Setting a tag also replaces the prompt and
    // default with the defaults pccglobalfunctions gives for that row, when it has any.
    pcctempstorage.regrec_tag[row] = ( (String) value ).toLowerCase();
    
    String default_prompt = pccglobalfunctions.getDefaultValueParameterState(row, 1);
    if (default_prompt != null)
     pcctempstorage.regrec_prompt[row] = default_prompt;

    String default_deflt = pccglobalfunctions.getDefaultValueParameterState(row, 2);
    if (default_deflt != null)
     pcctempstorage.regrec_deflt[row] = default_deflt;     
   }

   

   if (col == 1)
    pcctempstorage.regrec_prompt[row] = ( (String) value );
   if (col == 2)
   {
    String original_value = pcctempstorage.get_value("barcode_validity");
    // barcode_validity is set to 0 during the check and restored on both outcomes. A default value
    // is therefore validated without barcode testing, and the stored setting is left as it was.
    pcctempstorage.save_value("barcode_validity", 0); //we want NO TESTING of barcode!
    
    if (!pccglobalfunctions.validPatronField(pcctempstorage.regrec_tag[row], (String) value,""))
    {
     pcctempstorage.save_value("barcode_validity", original_value);
     return;
    }
    else
    {
     pcctempstorage.save_value("barcode_validity", original_value);
     pcctempstorage.regrec_deflt[row] = ( (String) value );
    }
   }
  }

  public void clearTable()
  {
   pccglobalfunctions.clearregrec();
  }

  public void setEditable(boolean edit)
  {
   iseditable = edit;
  }

  public boolean isValidState()
  {
   // isvalidstate is never changed within this model, so this always returns true.
   return isvalidstate;
  }
 }

 public void prepareForGc()
 {
 }
 
}
