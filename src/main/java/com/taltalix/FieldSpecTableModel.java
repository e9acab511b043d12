/*
 * Backs an editable Swing table of field specifications, one row per entry in a FieldSpecList,
 * showing a 1-based line number, a record-type string and a field string. Cell reads and writes go
 * straight to the list, and each change is followed by the matching fire call so attached views
 * repaint. Typing "!" into a field cell opens a modal dialog for entering a code against a fixed
 * pattern. The text is checked by setMarcFieldFromText and stored with a leading "!", and invalid
 * text reopens the dialog. Changing the record type empties the list.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JButton;
import javax.swing.JFrame;

public class FieldSpecTableModel extends BasicTableModel {
  
  /**
   * Column indices; their order must match the order of the names built in initializeColumnNames.
   */
  public static final int TERM_NAME_COL = 0;
  public static final int REC_TYPE_COL = 1;
  public static final int FIELD_COL = 2;

  /**
   * Shared by all instances and filled once, on first construction, from milstring lookups;
   * getColumnCount and getColumnName read it, so it must be set before either is called.
   */
  private static String[] COLUMN_NAMES;
  
  /**
   * Shown in the dialog when the stored field holds no "!" code; if the user confirms without
   * changing it, nothing is written back.
   */
  private static final String MARC_FIELD_PROMPT = "tttii|sssss"; 

  private RecordType m_rectype;
  protected FieldSpecList m_fieldSpecList;
  /**
   * When false, isCellEditable rejects every cell, whatever the column or row.
   */
  private boolean m_bIsEditable;
  
  // ---------------------------------------------------------------------------
  public FieldSpecTableModel(FieldSpecList list, boolean bEditable, RecordType rectype)
  // ---------------------------------------------------------------------------
  {
	m_bIsEditable = bEditable;
	m_fieldSpecList = list;
	m_rectype = rectype;
    // Only the first construction builds the names; later calls find COLUMN_NAMES already set and
    // return at once.
    initializeColumnNames();
  }
  
	// ---------------------------------------------------------------------------
	private static synchronized void initializeColumnNames()
	// ---------------------------------------------------------------------------
	{
		// Synchronized, so two models created on different threads cannot both build the array.
		if (COLUMN_NAMES == null)
		{
			milstring ms = milstring.getInstance();
			COLUMN_NAMES = new String[] { ms.getString("Line"),	// line
							              ms.getString("Type"),	// rectype
							              ms.getString("Field") };	// field
		} // if
	} // initializeColumnNames
	
  // ---------------------------------------------------------------------------
  public void setEditable(boolean b)
  // ---------------------------------------------------------------------------
  {
    m_bIsEditable = b;
  } // setEditable
  
  // ---------------------------------------------------------------------------
  public boolean isEditable() { return m_bIsEditable; }
  // ---------------------------------------------------------------------------
  
  // ---------------------------------------------------------------------------
  public void setRecordType(RecordType rectype)
  // ---------------------------------------------------------------------------
  {
    RecordType oldRectype = getRecordType();
    m_rectype = rectype;

    // Identity comparison: passing the same RecordType object keeps the rows, while any other
    // object, even an equal one, discards every row and reloads the view.
    if (m_rectype != oldRectype)
    {
      m_fieldSpecList.clear();
      fireTableDataChanged();
    } // if 
  } // setRecordType
  
  // ---------------------------------------------------------------------------
  public RecordType getRecordType()
  // ---------------------------------------------------------------------------
  {
    return m_rectype;
  } // getRecordType 
  
  // ---------------------------------------------------------------------------
  public int getColumnCount()
  // ---------------------------------------------------------------------------
  {
    return COLUMN_NAMES.length;
  } // getColumnCount
  
  // ---------------------------------------------------------------------------
  public int getActualRowCount()
  // ---------------------------------------------------------------------------
  {
    return m_fieldSpecList.getSize();
  } // getActualRowCount
  
  // ---------------------------------------------------------------------------
  public String getColumnName(int col)
  // ---------------------------------------------------------------------------
  {
    return COLUMN_NAMES[col];
  } // getColumnName
  
  // ---------------------------------------------------------------------------
  public float getColumnWeight(int col)
  // ---------------------------------------------------------------------------
  {
    // The line column gets a fixed narrow weight; every other column uses the base class weight.
    if (col == TERM_NAME_COL)
      return 0.04f;
    else
      return super.getColumnWeight(col);
  } // getColumnWeight

  // ---------------------------------------------------------------------------
  public Object getActualValueAt(int row, int col)
  // ---------------------------------------------------------------------------
  {
    switch (col)
    {
      case TERM_NAME_COL:
        // Row numbers are 1-based, so row 0 shows 1.
        return new Integer(row + 1);
      case REC_TYPE_COL:
        return m_fieldSpecList.getRectypeAt(row);
      default:
        // Any column other than the first two, including FIELD_COL, returns the field string.
        return m_fieldSpecList.getFieldAt(row);
    } // switch
  } // getActualValueAt 

  // ---------------------------------------------------------------------------
  public Class getColumnClass(int col)
  // ---------------------------------------------------------------------------
  {
    return (col == TERM_NAME_COL ? Integer.class : String.class);
  } // getColumnClass 

  // ---------------------------------------------------------------------------
  public boolean isCellEditable(int row, int col)
  // ---------------------------------------------------------------------------
  {
  	// Line column is never editable
  	
  	if (!m_bIsEditable)
  		return false;
  	
  	if (col == TERM_NAME_COL)
  		return false;
  	
  	if (col == FIELD_COL)
  	{
  		// A field can only be typed once the row has a record type; rows whose type is still null
  		// keep the field locked.
  		String t = m_fieldSpecList.getRectypeAt(row);
  		if (t == null)
  			return false;
  	} // if
  
  	return true;
  } // isCellEditable

  // ---------------------------------------------------------------------------
  public void setValueAtActualCell(Object value, int row, int col)
  // ---------------------------------------------------------------------------
  {
    // Null edits are ignored with no update event; any other value must be a String or the cast
    // fails.
    if (value == null)
      return;

    String sValue = (String)value;

    switch (col)
    {
      case REC_TYPE_COL:
        m_fieldSpecList.setRectypeAt(sValue, row);
        break;
      case FIELD_COL:
        // A lone "!" asks for the dialog rather than being stored; the loop repeats until the user
        // cancels, keeps the placeholder, or enters text that passes setMarcFieldFromText.
        if (sValue.equals("!"))
        {
        	boolean passed;
        	do {
        		passed = true;
	          milmsgbox mb = new milmsgbox(milstring.getInstance().getString("MARC FIELD"), 5);
	          String sOldCode = m_fieldSpecList.getFieldAt(row);
	          iiitextfield tf = new iiitextfield();
	          // The dialog opens with the stored code minus its "!", or with the placeholder when
	          // there is none.
	          tf.setText(getTextFromMarcField(sOldCode));
	          mb.addObjElement(tf);
	          JButton btnOK = mb.addOptButton("&OK");
	          JButton btnCancel = mb.addOptButton("&Cancel");
	          mb.assocOKButtonToTextField(btnOK, tf);
	          mb.assocCancelButtonToTextField(btnCancel, tf);
	          // The dialog is parented to the active window, falling back to a new frame when the
	          // application has none.
	          Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	          if (owner == null)
	          	owner = new JFrame();
	          Integer z = (Integer)mb.showDialog(owner);
	          // Index 0 is the OK button, added first; any other result leaves the row unchanged
	          // and ends the loop, since passed is still true.
	          if (z.intValue() == 0)
	          {
	            // They may not have changed the text and we want to send back the same
	            // exact text we were given.
	            if (!tf.getText().equals(MARC_FIELD_PROMPT))
	            {
	            	try
	            	{
		              m_fieldSpecList.setFieldAt(setMarcFieldFromText(tf.getText()), row);
	            	}
	            	catch (Exception e)
	            	{
	            		// Rejected text changes nothing stored and brings the dialog back.
	            		passed = false;
	            	}
	            } // if
	          } // if
        	} while (!passed);
        } // if value entered is '!'
        else
          m_fieldSpecList.setFieldAt(sValue, row);
        break;
      default:
		break;
    } // switch	
	
	// Fired for every column, including the line column, where nothing is written.
	fireTableCellUpdated(row, col);
  } // setValueAtActualCell

  // ---------------------------------------------------------------------------
  public void addRow()
  // ---------------------------------------------------------------------------
  {
    m_fieldSpecList.append_blank();
    // append_blank adds at the end, so the new row's index is taken as getRowCount minus one.
    int row = getRowCount() - 1;
    fireTableRowsInserted(row, row);
  } // addRow
  
  // ---------------------------------------------------------------------------
  public void insertRow(int row)
  // ---------------------------------------------------------------------------
  {
    m_fieldSpecList.insert(row);
    fireTableRowsInserted(row, row);
  } // insertRow

  // ---------------------------------------------------------------------------
  public void deleteRow(int row)
  // ---------------------------------------------------------------------------
  {
		m_fieldSpecList.delete(row);
		fireTableRowsDeleted(row, row);
	} // deleteRow
  
  // ---------------------------------------------------------------------------
  public void update(FieldSpecList list)
  // ---------------------------------------------------------------------------
  {
  	// The incoming list is handed to addAll on the held list rather than replacing it; listeners
  	// then reload every row.
  	m_fieldSpecList.addAll(list);
  	fireTableDataChanged();
  } // update

  // ---------------------------------------------------------------------------
  private String getTextFromMarcField(String s)
  // ---------------------------------------------------------------------------
  {
    // Example: "!245|ab" gives "245|ab"; "245" or a bare "!" gives the placeholder, since the
    // length must exceed one.
    if ((s.length() > 1) && (s.charAt(0) == '!'))
      return s.substring(1);
    else
      return MARC_FIELD_PROMPT;
  } // getTextFromMarcField
  
  // ---------------------------------------------------------------------------
  private String setMarcFieldFromText(String s)
  		throws Exception
  // ---------------------------------------------------------------------------
  {
    char mark = '|';
    int index = s.indexOf(mark);
    // Text before the first '|' (all of it if there is none) may hold only digits, spaces and '?'.
    // Example "245 0|ab": index 5, end 5, checks '2','4','5',' ','0', then 'a','b', and returns
    // "!245 0|ab"; "24X|a" throws at 'X'.
    int end = (index < 0) ? s.length() : index;
    char c;

    for (int i = 0; i < end; ++i)
    {
      c = s.charAt(i);
      
      if (!Character.isDigit(c) && (c != ' ') && (c != '?'))
      	throw new Exception();
    } // for

    if (index > -1)
    {
      int len = s.length();
      
      for (int i = index + 1; i < len; ++i)
      {
        c = s.charAt(i);
        
      	// A second '|' after the first fails here, since it is neither lowercase nor a digit.
      	if (!Character.isLowerCase(c) && !Character.isDigit(c))
      		throw new Exception();
      } // for
    } // if

    // Empty text passes both loops and yields a bare "!", which getTextFromMarcField later shows
    // as the placeholder.
    return "!" + s;
  } // setMarcFieldFromText
  
} // class FieldSpecTableModel
