/*
 * Presents vendor attribute records in an editable table inside a dialog, with Add, Delete, Print,
 * Save and Quit buttons that all report back to this panel's actionPerformed. The table model
 * loads, saves, checks name uniqueness and unlocks the records. Column editors check input before
 * an edit is committed: login names need 4 to 15 characters and must be unique, and passwords need
 * 6 to 15 characters and are encrypted. In the web skin, vendor lists are checked against a lookup
 * model, and check-in ids are chosen from a pop-up list. showDialog must run before show or
 * getDialog are useful, since it creates the dialog and lays out the panel; Delete, Save and Quit
 * first stop any open cell edit so the typed value reaches the model.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordType;
import com.taltalix.text.ListDocument;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.Validator;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * VendorManagerPanel is a panel containing a table in which to manage
 * the elements of the VendorAttrib file.
 */
public class VendorManagerPanel extends iiipanel implements ActionListener, WindowListener, ListSelectionListener,
                                                            milprintable
{

  /**
   * A seemingly empty border for table cells w/o focus, used to 
   * insure that they're the same size as those with focus
   */  
  protected static Border m_NoFocusBorder = new EmptyBorder(1, 1, 1, 1);

  private editable m_Table;
  private VendorManagerTableModel m_TableModel;
  private JButton m_Add;
  private JButton m_Print;
  private JButton m_Save;
  private JButton m_Quit;
  private JButton m_Delete;
  private iiidialog m_Dialog;
  /**
   * Used only in the web skin: when it is a PopModelValidator, setVendorSelectionModel takes its
   * vendor lookup model and search panel from it.
   */
  private Validator m_Validator = Validator.getFixFieldValidator(FieldSpecFactory.getFix("42"));
  
  /**
   * Stays null unless the lookup model has at least one entry, in which case showSearchVendorPanel
   * does nothing.
   */
  private PopPanel m_VendorSearchPanel = null;
  /**
   * Lookup for the codes typed into the web-skin vendor list; while it is null every typed code is
   * rejected as invalid.
   */
  private PopModel m_VendorSearchModel = null;
  
  
  /**
   * Key the dialog was registered under; windowClosing removes it from
   * LimitedAmountAction.dialogMap.
   */
  private String m_Id;

  public VendorManagerPanel()
  {
    super();

    m_Add = addButton("&Add");
    m_Delete = addButton("&Delete");
    m_Print = addButton("&Print");
    m_Save = addButton("&Save");
    m_Quit = addButton("&Quit");

    m_TableModel = new VendorManagerTableModel();
    m_Table = new editable(m_TableModel);
    
    m_Table.setCellSelectionEnabled(true);
    m_Table.setRowHeight(32);
    
    // Both row and column selection changes reach valueChanged, which takes no action.
    m_Table.getSelectionModel().addListSelectionListener(this);
    m_Table.getColumnModel().getSelectionModel().addListSelectionListener(this);
   
    
    // The web skin uses plain text fields for names, passwords and vendor lists and prepares the
    // vendor search lookup; the other skin edits the list column by cell class through the
    // ListDocument renderer and editor.
    if(AppContext.isWebSkin()){
    	m_Table.getColumnModel().getColumn(0).setCellEditor(new SWVendorNameEditor());
    	m_Table.getColumnModel().getColumn(1).setCellEditor(new SWVendorPasswdEditor());
    	m_Table.getColumnModel().getColumn(2).setCellEditor(new SWVendorListEditor());
    	setVendorSelectionModel();
    } else {
        m_Table.getColumnModel().getColumn(0).setCellEditor(new VendorNameEditor());
    	m_Table.getColumnModel().getColumn(1).setCellEditor(new VendorPasswdEditor());
		m_Table.setDefaultRenderer(ListDocument.class, new VendorListRenderer());
		m_Table.setDefaultEditor(ListDocument.class, new VendorListEditor());
    }
           
    // Whatever the skin, column 1 always uses the password renderer and column 3 always edits
    // through the check-in pop-up.
    m_Table.getColumnModel().getColumn(1).setCellRenderer(new VendorPasswdRenderer());
    m_Table.getColumnModel().getColumn(3).setCellEditor(new CopyIdFieldEditor());
    
    m_Table.setAutoCreateColumnsFromModel(true);
    
    // Loads the rows and sets button visibility before the panel is first shown.
    refresh();
  }

  public void pack()
  {
    // pack runs on every showDialog call, so clearing first keeps the buttons and scroll pane from
    // being added twice.
    removeAll();
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout());
    p.add(m_Add);
    p.add(m_Delete);
    p.add(m_Print);
    p.add(m_Save);
    p.add(m_Quit);

    setLayout(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(m_Table);
    add(p, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
  }


  public void actionPerformed(ActionEvent e)
  {
    // The checks are independent ifs, and each button matches at most one of them.
    if (e.getSource() == m_Quit)
    {
      doQuit();
    }
    if (e.getSource() == m_Add)
    {
      doAdd();
    }
    if (e.getSource() == m_Delete)
    {
      // Delete acts only on the selected row; with no selection getSelectedRow gives -1 and
      // nothing happens.
      int row = m_Table.getSelectedRow();
      if (row >= 0)
      {
        doDelete(row);
      }
    }

    if (e.getSource() == m_Save)
    {
      doSave();
    }

    if(e.getSource() == m_Print) {
    	print();
    }
  }

  public void refresh()
  {
    // Add, Delete and Save follow the model's editable flag while Print and Quit stay visible, so
    // a read-only model leaves only those two.
    m_TableModel.reload();

    m_Add.setVisible(m_TableModel.getEditable());
    m_Delete.setVisible(m_TableModel.getEditable());
    m_Save.setVisible(m_TableModel.getEditable());
  }

  private JButton addButton(String name)
  {
    JButton button = computil.getJButton(name);
    button.addActionListener(this);
    return button;
  }
  
  private void doDelete(int nRow)
  {
    // Ending the open edit first pushes any pending value into the model before the row is
    // removed.
    TableCellEditor editor = m_Table.getCellEditor();
    if (editor != null)
      editor.stopCellEditing();
    m_TableModel.deleteEntry(nRow);
  }

  private void doAdd()
  {
    // The new row is appended, so its index is getRowCount() - 1; with 3 rows before, selection
    // and editing move to row 3, column 0, the login name.
    m_TableModel.addVendorAttrib();
    m_Table.changeSelection(m_TableModel.getRowCount() - 1, 0, false, false); // Move to new line
    m_Table.editCellAt(m_TableModel.getRowCount() - 1, 0);  // Edit in new line
  }

  private void doSave()
  {
    // Commits the open cell edit so the typed value is part of the save; a false result from the
    // model brings up a warning dialog.
    TableCellEditor editor = m_Table.getCellEditor();
    if (editor != null)
      editor.stopCellEditing();
    if (!m_TableModel.saveVendorAttribs())
    {
      milmsgbox dlg = new milmsgbox("Warning");
      dlg.addMessage(milstring.getInstance().getString("Your records could not be updated."));
      dlg.showDialog(this);
    }
  }
  public boolean print()
  {
	// Wraps this panel in a PrintDoc with a one-character margin and returns whatever the standard
	// printer reports.
	milprinter printer = milprinter.getStandardPrinter();
    printer.setParent(this);
    
    PrintDoc doc = new PrintDoc(this);
    doc.setCharacterMargin(1);
    return printer.print(doc);
  }
  
  public void addPrintData(List prtData)
  {
	milprinter printer = milprinter.getStandardPrinter();

	// Save the printer settings.
	if(printer.isLocalPrinter() && printer.getPrinter().select(printer, null, true))
	{
	    // When a local printer is selected successfully, its settings are saved under its logical
	    // type before any rows are built.
	    PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
	}
    
    boolean isFortyColumnPrinting = printer.isFortyColumnPrinting();
    
    int rowCount = m_Table.getRowCount();
    int colCount = m_Table.getColumnCount();
    
    Vector v;
    String columnName[] = null;
    
    // Forty-column output has no heading row; each cell is prefixed with its upper-cased heading
    // instead, e.g. a column named Vendors holding A1,B2 prints as VENDORS: A1,B2. Slot 0 of
    // columnName stays null because column 0 is never printed.
    if(isFortyColumnPrinting) {
    	columnName = new String[colCount];
    	for(int col=1; col<colCount; col++) {
    		columnName[col] = m_Table.getColumnName(col).toUpperCase() + ": ";    			    		
    	}
    } else {
	    // Get the column headings.
	    v = new Vector(colCount);
	    // Wide output gets one heading row; column 0, the login name, is skipped here and in the
	    // rows below.
	    for(int col=1; col<colCount; col++) {
	    	v.add(m_Table.getColumnName(col));    		
	    }
	    prtData.add(v);
    }
    
    for(int row=0; row<rowCount; row++) {
    	v = new Vector(colCount);
    	for(int col=1; col<colCount; col++) {
    		Object val = null;
    		// Column 1 holds the password, so it prints as an empty string rather than its stored
    		// value.
    		if(col==1) {
    			val = "";
    		} else {
    			val = m_Table.getValueAt(row,col);
    		}
    		if(isFortyColumnPrinting) {
    			v.add(columnName[col] + val);
    		} else {
    			v.add(val);
    		}
    	}
    	// Each table row becomes one Vector of colCount - 1 cells in prtData.
    	prtData.add(v);
    }
  }

  public void valueChanged(ListSelectionEvent e) {
  }

  /**
   * Runs only in the web skin; the search panel is taken and bound to the lookup model only when
   * that model exists and has entries.
   */
  private void setVendorSelectionModel() {
	  
	  if(m_Validator instanceof PopModelValidator) {
		  m_VendorSearchModel = ((PopModelValidator)m_Validator).getModel();
		  if (null != m_VendorSearchModel && m_VendorSearchModel.size() > 0 ) {
		  	  m_VendorSearchPanel = ((PopModelValidator)m_Validator).getPopPanel();
		  	  m_VendorSearchPanel.setModel(m_VendorSearchModel, -1);
		  }
	  }
  }


  /**
   * Returns null until showDialog has created the dialog.
   */
  public Dialog getDialog() {
	  return m_Dialog;
  }
  
  
  /**
   * One component draws every cell of the list column, so colours and border are reset on each
   * call to keep one cell's selection or focus state from carrying over to the next.
   */
  protected class VendorListRenderer extends ListEditorPane implements TableCellRenderer
  {
    /**
     * Return a special table cell renderer component.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, 
                                                   boolean isSelected, boolean hasFocus, 
                                                   int row, int column)
    {
      if (isSelected) {
        super.setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      } else {
        super.setForeground(table.getForeground());
        super.setBackground(table.getBackground());
      }
     
      if (hasFocus) {
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      }
      else {
        setBorder(m_NoFocusBorder);
      }

      // The cell value must be a ListDocument, or the cast fails.
      setDocument((ListDocument)value);

      return this;
    }
  }
  
  // Editor for the check-in field of a vendor.
  protected class CopyIdFieldEditor extends AbstractCellEditor implements iiieventlistener, TableCellEditor {

	    private PopField im_PopField = new PopField();
	    
	    private CopyIdFieldEditor() {
	    	im_PopField.setManagingFocus(true);
	        im_PopField.setConsumeTab(true);
	        // The pop-up model is restricted to the check-in record type; in the web skin the
	        // field does not allow editing.
	        fldspecpopmodel model = new fldspecpopmodel(2);
	        model.setRectype(RecordType.CHECKIN.getIdentifier(), false);	        
	        im_PopField.setModel(model);
	        if( AppContext.isWebSkin()){
	        	im_PopField.setAllowEdit(false);	        	
	        }
	    }
	    
	    
	    /**
	     * Events from the pop field arrive while editing but take no action here.
	     */
	    public void processiiievent(iiievent e) {
	    }

	    
	    /**
	     * Return a special table cell editor component.
	     */
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	    {
	      im_PopField.setSelectedCode(value);
	      // The listener is added each time editing starts and removed in stopCellEditing or
	      // cancelCellEditing. This keeps one registration per edit instead of one more per activation.
	      im_PopField.addiiieventlistener(this);
	      return im_PopField;
	    }

	    public Object getCellEditorValue()
	    {
	      // The cell receives the code selected in the pop field.
	      return im_PopField.getSelectedCode();
	    }

	    public boolean stopCellEditing()
	    {
	      im_PopField.removeiiieventlistener(this);
	      return super.stopCellEditing();
	    }

	    public void cancelCellEditing()
	    {
	      im_PopField.removeiiieventlistener(this);
	      super.cancelCellEditing();
	    }
	  }
	  
	  protected class VendorListEditor extends abstractcelleditor implements ActionListener, TableCellEditor
	  {
	    private JScrollPane im_ScrollPane;
	    private ListEditorPane im_EditorPane = new ListEditorPane();

	    private VendorListEditor()
	    {
	      im_ScrollPane = new JScrollPane(im_EditorPane);
	      im_EditorPane.addKeyListener(this);
	    }

	    /**
	     * Any action from the list pane, registered only while editing, ends the edit.
	     */
	    public void actionPerformed(ActionEvent e)
	    {
	      stopCellEditing();
	    }

	    /**
	     * Return a special table cell editor component.
	     */
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	    {
	      im_EditorPane.setDocument((ListDocument)value);
	      // The action listener is added per edit and removed in stopCellEditing, keeping one
	      // registration per edit.
	      im_EditorPane.addActionListener(this);
	      // The table shows the scroll pane, not the bare pane, while editing.
	      return im_ScrollPane;
	    }

	    public Object getCellEditorValue()
	    {
	      return (ListDocument)im_EditorPane.getDocument();
	    }

	    public boolean stopCellEditing()
	    {
	      im_EditorPane.removeActionListener(this);
	      return super.stopCellEditing();
	    }
	  }

	  protected class SWVendorListEditor extends abstractcelleditor implements TableCellEditor, KeyListener
	  {
	    private iiitextfield im_EditorPane = new iiitextfield();

	    protected SWVendorListEditor(){
	    	// Right click opens the vendor search panel.
	    	im_EditorPane.addMouseListener(new MouseAdapter() {
	            public void mousePressed(MouseEvent e) {
	                if (e.getButton() == MouseEvent.BUTTON3) {
	                	// The search panel is null when the lookup model was empty, and then the
	                	// right click has no effect.
	                	showSearchVendorPanel(m_VendorSearchPanel, im_EditorPane);	                	
	                	return;
	                }
	            }
	        });
	    }
	    
	    /**
	     * Return a special table cell editor component.
	     */
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	    {	 
	      im_EditorPane.setText((String)value);
	      return im_EditorPane;
	    }

	    public Object getCellEditorValue()
	    {
	      return im_EditorPane.getText();
	    }

	    public boolean stopCellEditing()
	    {

	    	// Without an active edit there is nothing to validate, so false is returned and no
	    	// dialog appears.
	    	if (!m_Table.isEditing()) {
	    		return false;
	    	}
	    	
	    	String text = im_EditorPane.getText();
	    	
	    	// An empty list is allowed.
	    	if( (text!=null) && !text.isEmpty() ) {
		    	String vendorcode = null;
		    	String badVendorCodes = "";
		    	// Each comma-separated code is looked up in the vendor model, and every missing
		    	// code is collected; text A1,ZZ,QQ with only A1 known gives Invalid vendor
		    	// code(s): ZZ,QQ.
		    	iiitok toks = new iiitok(text, ",");
		    	while(toks.hasMoreTokens())
		    	{
		    		vendorcode = toks.nextToken();
		    		PopModel.Entry entry = (null == m_VendorSearchModel) ? null : m_VendorSearchModel.getEntry(vendorcode);
		    		if(null == entry) {
		    			if(badVendorCodes.equals("")) {
		    				badVendorCodes = vendorcode;
		    			} else { 
			    			badVendorCodes += ","+vendorcode;
		    			}
		    		}
		    	}
		    	
		    	if (!badVendorCodes.equals("")) {
		    		invalidVendorCode("Invalid vendor code(s): " + badVendorCodes);
	    			im_EditorPane.requestFocus();
	    			// Returning false keeps the edit open, with focus back in the field, so the
	    			// list can be corrected.
	    			return false;
		    	}
	    	}
	    	
	    	// Empty text, or a list whose codes are all known, commits normally.
	    	return super.stopCellEditing();
	    }

	 
	    
	    private void invalidVendorCode(String sMessage)
	    {
	      milmsgbox dlg = new milmsgbox("Invalid Vendor Code(s)");
	      dlg.addMessage(sMessage);
	      dlg.addMessage("Please specify valid vendor code(s)");
	      dlg.showDialog(im_EditorPane);
	    }
	    
	    // End-Of-Class - SWVendorListEditor
	  }

	  public void showSearchVendorPanel(PopPanel panel, iiitextfield editor) {

		  if(null == panel )
			  return ;
		  
    	// The search panel is shown inside a plain message box with OK and Cancel buttons, and
    	// focus starts in the panel.
    	milmsgbox showSearch = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
    	showSearch.addObjElement(panel);
    	
    	final JButton btn = showSearch.addOptButton("&OK");
    	showSearch.addOptButton("&Cancel");
    	
    	showSearch.setInitFocusElement(panel);
    	// Submitting in the panel acts as pressing OK.
    	panel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the SUBMIT command triggers the click; other panel actions are ignored.
				if (e.getActionCommand().equals("SUBMIT")) { 
					btn.doClick();
			    } 
			}
		});
    	
		// The dialog result is read as an Integer; only 0 goes on, and any other value returns
		// with the text unchanged.
		Object value = showSearch.showDialog(editor);
		
		int vint = ((Integer)value).intValue();
		if (vint != 0) {
		    return;  
		} 
		
		// The chosen code is appended after a comma to existing text, so A1 plus B2 gives A1,B2,
		// while an empty field just gets B2; with no selected entry the text is left alone.
		PopModel.Entry entry  = panel.getSelectedEntry();
		if(null != entry) {					
			String choice = entry.getCode();	
			String text = editor.getText();

			if( (text!=null) && !text.isEmpty() ) {
				editor.setText(text+","+choice);
			} else {
				editor.setText(choice);
			}
		}
    }

	  
	  protected class VendorPasswdRenderer extends iiipasswordfield implements TableCellRenderer
	  {

	    /**
	     * Return a special table cell renderer component.
	     */
	    public Component getTableCellRendererComponent(JTable table, Object value, 
                                                       boolean isSelected, boolean hasFocus, 
                                                       int row, int column)
	    {
	        if (isSelected) {
	            super.setForeground(table.getSelectionForeground());
	            super.setBackground(table.getSelectionBackground());
	          } else {
	            super.setForeground(table.getForeground());
	            super.setBackground(table.getBackground());
	          }
	         
	          if (hasFocus) {
	            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	          }
	          else {
	            setBorder(m_NoFocusBorder);
	          }

	          // The stored value becomes the field's text; colours and border are reset per call
	          // because one instance draws every row.
	          setText((String)value);
	      return this;
	    }
	  }
	  
	  protected class VendorNameEditor extends abstractcelleditor implements TableCellEditor
	  {
	    private iiitextfield im_EditorPane = new iiitextfield();

	    protected VendorNameEditor()
	    {
	      // Input is capped at 15 characters here, and stopCellEditing requires at least 4, so a
	      // committed name has 4 to 15 characters.
	      im_EditorPane.setMaxLength(15);
	      im_EditorPane.addKeyListener(this);
	    }
	    /**
	     * Return a special table cell editor component.
	     */
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
	                                                 int column)
	    {
	      im_EditorPane.setText((String)value);
	      return im_EditorPane;
	    }

	    public Object getCellEditorValue()
	    {
	      return im_EditorPane.getText();
	    }

	    public boolean stopCellEditing()
	    {

	    	if (!m_Table.isEditing()) {
	    		return false;
	    	}

	    	String text = im_EditorPane.getText();
	    	// A name shorter than 4 characters, such as abc, is refused before the uniqueness
	    	// check, and a name the model reports as not unique is refused next; either refusal
	    	// keeps the edit open with focus back in the field.
	    	if(text == null || text.length() < 4) {
	    		invalidVendor("Vendor login name has to be at least 4 characters in length.");
	    		im_EditorPane.requestFocus();
	    		return false;
	    	}else if (!verifyVendor(text)) {
	    		invalidVendor("A user with the name you specified already exists.");
    			im_EditorPane.requestFocus();
    			return false;
	    	} else
	    		return super.stopCellEditing();
	    }

	 
	    
	    private void invalidVendor(String sMessage)
	    {
	      milmsgbox dlg = new milmsgbox("Invalid Vendor Login Name");
	      dlg.addMessage(sMessage);
	      dlg.addMessage("Please specify a different username");
	      dlg.showDialog(im_EditorPane);
	    }
	    
	    // End-Of-Class - VendorNameEditor
	  }

  private class SWVendorNameEditor extends VendorNameEditor implements TableCellEditor, KeyListener {
      private SWVendorNameEditor()
      {
        super();
      }

      /**
       * Enter gets no handling here.
       */
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {

        }
      }
      
      // Typed keys are swallowed.
      public void keyTyped(KeyEvent e) {
    	  // Consuming the typed event keeps typed characters out of the field, while the length
    	  // and uniqueness checks still run when editing stops.
    	  e.consume();
      }
      
  }
  
  protected class VendorPasswdEditor extends abstractcelleditor implements TableCellEditor
  {
    private iiipasswordfield im_EditorPane = new iiipasswordfield();
    /**
     * im_Original holds the stored value and im_Shown holds what the field displayed right after
     * loading it; getCellEditorValue compares against im_Shown to tell whether the password was
     * changed.
     */
    private String im_Original;
    private String im_Shown;

    protected VendorPasswdEditor()
    {
      // The document caps input at 15 characters, and stopCellEditing adds the 6-character
      // minimum.
      iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
      doc.setMaxLength(15);
      im_EditorPane.setDocument(doc);
      
      im_EditorPane.addKeyListener(this);
    }
    /**
     * Return a special table cell editor component.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                 int column)
    {
      im_EditorPane.setText((String)value);
      im_Original = (String)value;
      im_Shown = new String(im_EditorPane.getPassword());
      return im_EditorPane;
    }

    public Object getCellEditorValue()
    {
      String passwd = new String(im_EditorPane.getPassword());
      // An unchanged field returns the stored value as is, so it is not passed through encryptPin
      // again; otherwise non-empty text is encrypted with milstdprotocol.encryptPin and empty text
      // comes back as an empty string.
      if(im_Original != null && passwd.equals(im_Shown))
        return im_Original;
      if(passwd.length() > 0)
        passwd = milstdprotocol.encryptPin(passwd);
      return passwd;
    }


    public boolean stopCellEditing()
    {
      String text = new String(im_EditorPane.getPassword());
      // Fewer than 6 characters, such as abc12, brings up the dialog and keeps the edit open; 6 or
      // more commits.
      if(text != null && text.length() >= 6)
        return super.stopCellEditing();
      else {
        invalidPassword();
        im_EditorPane.requestFocus();
        return false;
      }
    }

    private void invalidPassword() {
      milmsgbox mbox = new milmsgbox("Invalid Password");
      mbox.addMessage("Password needs to be at least 6 characters long and at most 15 characters");
      mbox.showDialog(im_EditorPane);
    }
  }

  protected class SWVendorPasswdEditor extends VendorPasswdEditor implements TableCellEditor, KeyListener
  {
      protected SWVendorPasswdEditor()
        {
          super();
        }
	  
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {

        }
      }
      // Typed keys are swallowed.
      public void keyTyped(KeyEvent e) {
    	  // As in SWVendorNameEditor, consuming typed keys keeps characters out of the password
    	  // field.
    	  e.consume();
      }
  }

  /**
   * Passes the name together with the editing row to the model's uniqueness check.
   */
  private boolean verifyVendor(String sName)
  {
    int row = m_Table.getEditingRow();
    return m_TableModel.verifyUniqueVendor(sName, row);
  }


  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

  /**
   * With DO_NOTHING_ON_CLOSE set in showDialog, closing the window goes through doQuit, which may
   * keep the dialog open; the map entry for m_Id is dropped only when the dialog is no longer
   * visible.
   */
  public void windowClosing(WindowEvent e)
  {
    doQuit();
    if(LimitedAmountAction.dialogMap != null && !m_Dialog.isVisible())
        LimitedAmountAction.dialogMap.remove(m_Id);
  }


  public void doQuit()
  {
    // The open edit is stopped first so that its value counts toward getDataModified.
    TableCellEditor editor = m_Table.getCellEditor();
    if (editor != null)
      editor.stopCellEditing();

    if (m_TableModel.getDataModified())
    {
      // A result of -2 aborts the quit, leaving records locked and the dialog open; 0 saves, even
      // if that fails, before unlocking and closing; any other result closes without saving.
      switch (confirmQuit())
      {
        case -2: return;
        case 0: doSave();
      }
    }
    // Unlocking happens on every path that reaches the close, whether or not anything was saved.
    m_TableModel.unlockVendorAttribs();
    MultiWindowAdapter.closeDialog(m_Dialog);
  }

  private int confirmQuit()
  {
    milmsgbox dlg = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
    milstring m = milstring.getInstance();
    dlg.addMessage(m.getString("WARNING: Records have been changed.") + "  " + 
                   m.getString("Do you want to save changes?"));
    // Button 0 gets initial focus, and its result 0 is the one doQuit treats as save.
    dlg.setInitFocusButton(0);
    Integer result = (Integer)dlg.showDialog(this);
    return result.intValue();
  }

  public void showDialog(Component parent)
  {
    showDialog(parent, null, null);
  }

  public void showDialog(Component parent, Map<String, Dialog> tableMap, String id)
  {
    String sDialogTitle = milstring.getInstance().getString("Vendor Administration");
    // A new dialog is made on each call, owned by the parent's frame and titled from the localized
    // string.
    m_Dialog = new iiidialog(this, JOptionPane.getFrameForComponent(parent), sDialogTitle, false );
    if(m_Dialog.getToolbar() == null) {
    	m_Dialog.setToolbar(new iiitoolbar ());
    }
    // pack lays out the buttons and table before the dialog is sized to 700 by 500.
    pack();
    m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    m_Dialog.addWindowListener(this);
    // MultiWindowAdapter receives the id and map; doQuit closes the dialog through
    // MultiWindowAdapter.closeDialog.
    m_Dialog.addWindowListener(new MultiWindowAdapter(id, tableMap));
    m_Dialog.setIiipanel(this);
    m_Dialog.setSize(700, 500);

    iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
	setupActions(actionMgr);
	
	// Without a map the plain show is used; with one, the map's size is passed to show.
	if (tableMap == null)
		m_Dialog.show();
	else
		m_Dialog.show(tableMap.size());
	// m_Id is set only after showing, and windowClosing reads it.
	setId(id);
  }
  
  private void setId(String id) {
	    this.m_Id = id;
  }
  
  /**
   * Needs a prior showDialog, since m_Dialog is null until then.
   */
  public void show() {
	  m_Dialog.show();
  }

}
