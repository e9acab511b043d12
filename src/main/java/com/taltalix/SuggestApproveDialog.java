/*
 * A modal Swing dialog shows recommendation records in a four-column table and lets the user
 * toggle a per-row notify flag. On a confirmed OK it emails each notified requester, removes every
 * listed record through the payment protocol singleton, and fires an action event to registered
 * listeners. Each row is an i_Entry built from a Suggestion, which looks up the requester's email
 * address and stored notify setting. A row with no email address is inactive, and its notify cell
 * is disabled and not editable. SuggestApprovePrintable builds both the printed list and the
 * per-address email bodies from the same model.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SuggestApproveDialog extends iiidialog implements ListSelectionListener, ActionListener
{
	/**
	 * TITLE is also used as the localization key for the window title and the mode label.
	 */
	public static String TITLE = "Approve Recommendations";
	/**
	 * Action command passed to listeners once the approved records have been removed.
	 */
	public static String REMOVE_APPROVED_SUGGESTIONS = "RemoveApprovedRecommendations";

	private milstring m_String =  milstring.getInstance();
	i_SuggestApproveTableModel m_TableModel;
	JTable m_Table;
	private JButton m_OkBtn = computil.getJButton("&OK");
	private JButton m_PrintBtn  = computil.getJButton("&Print");
	private JButton m_CancelBtn = computil.getJButton("&Cancel");
	/**
	 * Listeners added through addActionListener; fireActionEvent calls them in the order they were
	 * added.
	 */
	private Vector m_Listeners = new Vector();
       
	public SuggestApproveDialog(Frame parentFrame, Vector sugV) 
	{
		super(parentFrame, milstring.getInstance().getString(TITLE), true);

		m_Table = new JTable();
		// The model must be attached before the columns are looked up by index, and setTable does
		// both in that order.
		setTable(sugV);

		setUseLongerLabel(true);
		getModeLabel().setText(computil.m_String.getString(TITLE));

		JScrollPane scrollPane = new JScrollPane(m_Table);
		scrollPane.setSize(new Dimension(500, 300));	
		iiipanel mainPanel = new iiipanel(new BorderLayout());
		mainPanel.add(scrollPane,"Center");
			
		iiipanel barTool = new iiipanel();
		barTool.add(m_OkBtn);
		barTool.add(m_PrintBtn);
		barTool.add(m_CancelBtn);

		mainPanel.add(barTool,"South");
		addListeners();

		setSize(500,300) ;
		setWorkPanel(mainPanel);
	}
	
	/**
	 * Notifications go out while the rows still exist, then the records are removed, listeners are
	 * told and the dialog closes. Declining the confirmation leaves the dialog open with nothing
	 * changed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == m_OkBtn) {
			if (getConfirmation()) {
				sendNotifications();
				removeSuggestions();
				fireActionEvent(REMOVE_APPROVED_SUGGESTIONS);
				dispose();
			}
		} else if (src == m_PrintBtn) {
			print();
		} else if (src == m_CancelBtn) {
			dispose();
		}
	}
	
	public void valueChanged(ListSelectionEvent e) 
	{
	}
	
	public void addActionListener(ActionListener l) 
	{
		m_Listeners.add(l);
	}
	
	public void removeActionListener(ActionListener l) 
	{
		m_Listeners.remove(l);
	}
	
	/**
	 * Builds a single event with this dialog as source and the given command, and hands that same
	 * instance to each listener.
	 */
	private void fireActionEvent(String sAction)
	{
		ActionEvent newAction = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
		for (int i = 0; i < m_Listeners.size(); i++) {
			((ActionListener) m_Listeners.get(i)).actionPerformed(newAction);
		}
	}
	
	/**
	 * Shows a yes/no warning with initial focus on button 0. It returns true only when the result
	 * index is 0, which this code treats as the yes answer.
	 */
	private boolean getConfirmation() 
	{
		milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(  m_String.getString("This action will remove these recommendations from the file.") + "  " +
			m_String.getString("Are you sure you want to proceed?"));
		msgbox.setInitFocusButton(0);
		Integer result = (Integer)msgbox.showDialog(this);
		if (result.intValue() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the block number of every row as a string, whatever its notify or active state, and
	 * removes them all in one call.
	 */
	private void removeSuggestions()
	{
		Vector v = new Vector();
		int cnt = m_Table.getRowCount();
		for (int i = 0; i < cnt; i++) {
			Suggestion s = m_TableModel.getRow(i).getSuggestionRecord();
			v.add(String.valueOf(s.getBlocknum()));
		}
		milpayprotocol.getInstance().removeSuggestions(v);
	}

	/**
	 * Switches the email printer into email mode and sends one message per row that is still
	 * active with notify set. Because the email printable deactivates every notified row with the
	 * same address, each requester gets a single message. For example, if rows 1 and 3 share an
	 * address, row 1's message lists both rows and marks both inactive, so row 3 is skipped.
	 */
	private void sendNotifications()
	{
		milprinter.Email mailPrinter = milprinter.getEmailPrinter();
		mailPrinter.setPrinterToEmail();
		int cnt = m_Table.getRowCount();
		for (int i = 0; i < cnt; i++) {
			i_Entry row = m_TableModel.getRow(i);
			if (row.isActive() && row.getNotify()) {
				mailPrinter.setEmailAddress(row.getEmail());
				mailPrinter.print(new SuggestApprovePrintable(SuggestApprovePrintable.EMAIL, row.getEmail()), false);
			}
		}
	}

	private void addListeners()
	{
		m_OkBtn.addActionListener(this); 
		m_PrintBtn.addActionListener(this); 
		m_CancelBtn.addActionListener(this); 
	}

	/**
	 * Each Suggestion is wrapped in an i_Entry, which does the email and notify lookup per row.
	 * The columns are then configured by the model's index constants, so those constants must
	 * match the model's column order.
	 */
	private void setTable(Vector sugV)
	{
		// set table model
		int cnt = sugV.size();
		m_TableModel = new i_SuggestApproveTableModel();
		for (int i = 0; i < cnt; i++) {
			i_Entry entry = new i_Entry((Suggestion)sugV.get(i));
			m_TableModel.addRow(entry);
			//Don't let highlight all rows which are selectable     
			m_Table.setRowSelectionAllowed(false);
		}

		//attach model to table                  
		m_Table.setModel(m_TableModel);
		//remove ability to reorder the columns            
		m_Table.getTableHeader().setReorderingAllowed(false);

		i_NumberRenderer numberRenderer = new i_NumberRenderer();
		i_CheckBoxRenderer checkboxRenderer = new i_CheckBoxRenderer();
		TableColumn t;

		// Adjust column widths and set renders
		t = m_Table.getColumnModel().getColumn(i_SuggestApproveTableModel.ROW_COL);
		// The row-number column is fixed at 30 px, matching the preferred width of
		// i_NumberRenderer.
		t.setMaxWidth(30);
		t.setPreferredWidth(30);
		t.setCellRenderer(numberRenderer);
		t.setResizable(false);

		// The notify column is fixed at 50 px and drawn by the checkbox renderer.
		t = m_Table.getColumnModel().getColumn(i_SuggestApproveTableModel.NOTIFY_COL);
		t.setMaxWidth(50);
		t.setPreferredWidth(50);
		t.setCellRenderer(checkboxRenderer);
		t.setResizable(false);
		
		t = m_Table.getColumnModel().getColumn(i_SuggestApproveTableModel.SELECTOR_COL);
		t.setPreferredWidth(200);
		t.setResizable(true);
		
		t = m_Table.getColumnModel().getColumn(i_SuggestApproveTableModel.TITLE_COL);
		t.setPreferredWidth(200);
		t.setResizable(true);
   }

	/**
	 * Temporarily makes this dialog the parent of the shared standard printer, then restores the
	 * previous parent. Other callers of that printer keep their own parent, and the print result
	 * is returned.
	 */
	public boolean print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		Component savedParent = printer.getParent();
		printer.setParent(this);
		boolean result = printer.print(new SuggestApprovePrintable(SuggestApprovePrintable.PRINTER, ""), true);
		printer.setParent(savedParent);
		return result;
	}

	/**
	 * Supplies output rows as Vectors of cell strings. PRINTER lists every row with an X or blank
	 * notify mark; EMAIL lists only the notified rows for one address and leaves out the notify
	 * column.
	 */
	public class SuggestApprovePrintable implements milprintable
	{
		public static final int EMAIL = 0;
		public static final int PRINTER = 1;
		
		private int m_Type;
		private String m_Email;
		public SuggestApprovePrintable(int type, String email) 
		{
			m_Email = "";
			m_Type = type;
			m_Email = email;
		}
		
		public void addPrintData(List prtData)
		{
			Vector dataV;
					
			// add headers
			if (m_Type == PRINTER) {
				// The printer header is a centered title and today's date. The email header is an
				// intro sentence followed by a blank line.
				milprinter.addCenteredLine(m_String.getString("Approve Suggestion"), prtData);
				milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
			} else {
				dataV = new Vector();
				dataV.addElement(m_String.getString("The following recommendation(s) have been approved for acquisition by the library:"));
				prtData.add(dataV);
				dataV = new Vector();
				dataV.addElement("");
				prtData.add(dataV);
			}

			// add labels
			dataV = new Vector();
			// Column headers come from the table. In email mode index 1, the notify column, is
			// skipped so the headers line up with data rows that have no notify cell.
			for (int i = 0; i < m_Table.getColumnCount(); i++) {
				// email print omits the notify column
				if (!((m_Type == 0) && (i == 1))) {
					dataV.addElement(m_Table.getColumnName(i));
				}
			}
			prtData.add(dataV);

			// add data
			int k= 1;
			// k counts only the rows that are output, so the numbering has no gaps when rows are
			// skipped. In email mode a row is listed when notify is set and its address equals the
			// target or is null.
			for (int i = 0; i < m_Table.getRowCount(); i++) {
				dataV = new Vector();
				i_Entry row = m_TableModel.getRow(i);
				String sEmail = row.getEmail();
				if ((m_Type != EMAIL) || ((sEmail == null || sEmail.equals(m_Email)) && row.getNotify())) {
					Suggestion s = row.getSuggestionRecord();
					dataV.addElement(""+k);
					if (m_Type != EMAIL) {
						dataV.addElement( row.getNotify().booleanValue()?"X":" " );
					}
					dataV.addElement( s.getName());
					dataV.addElement( s.getTitle());
					prtData.add(dataV);
					k++;
					if (m_Type == EMAIL) {
						// Deactivating a listed row stops sendNotifications from mailing that
						// address again. It also disables the row's checkbox.
						row.setActive(false);
					}
				}
			}		
		}
	}
	
	/**
	 * Draws the row-number cell as a header-bordered toggle button showing the value's text, or an
	 * empty string for null, with a preferred width of 30 px.
	 */
	private class i_NumberRenderer extends SierraJToggleButton implements  TableCellRenderer 
	{
		private i_NumberRenderer() 
		{
			computil.installHeaderCellBorder(this);
		}

		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			d.width = 30;
			return d;
		}

		/* overide */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column)
		{
            // Forced to false so the button never looks pressed, whatever the table selection.
            boolean bSelected = false;
			setSelected(bSelected);
			setText(value != null ? value.toString() : "");			
			return this;
		}
    }

	/**
	 * Draws the notify cell as a centered checkbox in the table's colours, checked from the
	 * Boolean value and disabled when the row is inactive.
	 */
	private class i_CheckBoxRenderer extends SierraJCheckBox implements  TableCellRenderer 
	{
		private i_CheckBoxRenderer() 
		{
			computil.installHeaderCellBorder(this);
		}

		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			d.width = 15;
			return d;
		}

		/* overide */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column)
		{
			setHorizontalAlignment(SwingConstants.CENTER);
			setForeground(table.getForeground());
			setBackground(table.getBackground());
			// The cast relies on the notify column always holding a non-null Boolean, since every
			// i_Entry starts with one.
			setSelected(((Boolean)value).booleanValue());
			setEnabled(m_TableModel.getRow(row).isActive());
			return this;
		}
    }

	/* ----------------------------------------------------------------------
	private class i_MessageRenderer 
	----------------------------------------------------------------------- */
	private class i_MessageRenderer extends SierraJLabel implements  TableCellRenderer 
	{
		JPanel im_EmptyPanel;

		i_MessageRenderer() 
		{			
			im_EmptyPanel = new JPanel();
		}

		/* overide */
		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, 
			int row, int column)
		{
			// if value is null, return an empty panel
			if (value == null) {
				// A null value gets the shared blank panel instead of label text.
				return im_EmptyPanel;
			}

			// set label components			
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		
			// set message
			setText((String)value);
			return this;
		}	
		
	}

	public class i_Entry {
		static final String PATRON_EMAIL_TAG = "z";
		Suggestion m_Suggestion;
		boolean m_Active = true;
		String m_sEmail = null;
		Selector m_Selector;
		Boolean m_Notify = new Boolean(false);
		/**
		 * Loads the Selector for the suggestion's record number and reads the email field of the
		 * patron record with that same number. Without an email address the row becomes inactive
		 * and notify stays false; otherwise notify starts from the selector's stored setting.
		 */
		public i_Entry(Suggestion s) 
		{
			m_Suggestion = s;
			m_Selector = new Selector();
			boolean bNew = !m_Selector.loadSelector(s.getRecnum(), 0);
			RecordID patronID = new RecordID(RecordType.PATRON, s.getRecnum());
			VarField emailFld = PatronRecord.getEmailField_chkBoth(patronID);
			if (emailFld != null) {
				m_sEmail = emailFld.getSubfields().getText();
			}
			if (m_sEmail == null) {
				m_Active = false;
			} else {
				m_Notify =  new Boolean(m_Selector.getNotify());			
			}
		}
		
		public boolean isActive() 
		{
			return m_Active;
		}

		public void setActive(boolean b)
		{
			m_Active = b;
		}

		public String getEmail()
		{
			return m_sEmail;
		}
		
		public String getName()
		{
			return m_Suggestion.getName();	
		}
		
		public String getTitle()
		{
			return m_Suggestion.getTitle();	
		}
		
		public Boolean getNotify()
		{
			return m_Notify;
		}
		
		public void setNotify(boolean b)
		{
			m_Notify =  new Boolean(b);
		}
		
		public Suggestion getSuggestionRecord()
		{
			return m_Suggestion;
		}
	}

	/**
	 * Backs the table with a Vector of i_Entry rows. m_iRowCnt is increased by addRow and reported
	 * as the row count.
	 */
	public class i_SuggestApproveTableModel extends AbstractTableModel
	{
		public static final int ROW_COL = 0;
		public static final int NOTIFY_COL = 1;
		public static final int SELECTOR_COL = 2;
		public static final int TITLE_COL = 3;

		public final Boolean TRUE = new Boolean(true);
		public final Boolean FALSE = new Boolean(false);
		private int m_iColCnt = 0;
		private int m_iRowCnt = 0;
		private Vector m_Rows = new Vector();   
		private String[] COLNAMES = {
			"#",
			m_String.getString("Notify"),
			m_String.getString("Selector"),
			m_String.getString("Title")  };

		public i_SuggestApproveTableModel()
		{
			m_iColCnt = COLNAMES.length;       
		}                              
		
		public int getColumnCount(){ return m_iColCnt; }
		public int getRowCount() { return m_iRowCnt; }

		public Object getValueAt(int row, int col)
		{
		    if(row > m_iRowCnt || row < 0 || col > m_iColCnt || col < 0 )
			        return null; 
		   
		    // The row-number column returns a 1-based string, so row 0 shows "1".
		    switch(col) {
			case ROW_COL:
				return ""+(row+1);
			case NOTIFY_COL:
				return ((i_Entry)m_Rows.get(row)).getNotify();
			case SELECTOR_COL:
				return ((i_Entry)m_Rows.get(row)).getName();
			case TITLE_COL:
				return ((i_Entry)m_Rows.get(row)).getTitle();
			default:
				return "";
		    }
		}

		/**
		 * Only the notify column is written back; values set on other columns are ignored.
		 */
		public void setValueAt(Object obj, int row, int col)
		{
		    if(col == NOTIFY_COL) {
				((i_Entry)m_Rows.get(row)).setNotify(((Boolean)obj).booleanValue());
			}
		}

		public void addRow(i_Entry row)
		{
		    m_Rows.add(row);
		    m_iRowCnt++;             
		}    

		/**
		 * Listener registration does nothing, so listeners added to this model are never stored.
		 */
		public void addTableModelListener(TableModelListener l){}
		
		public Class  getColumnClass(int nColumn)
		{
		    switch(nColumn) {
		    	case ROW_COL: return Number.class;
				case NOTIFY_COL: return Boolean.class;
				case SELECTOR_COL: return String.class;
				case TITLE_COL: return String.class;
				default: return Object.class;
		    }
		}

		public String  getColumnName(int col) { return COLNAMES[col]; }                  
		public void removeTableModelListener(TableModelListener l){}

		/**
		 * Only the notify cell of an active row is editable, so rows without an email address
		 * cannot be toggled.
		 */
		public boolean isCellEditable(int row, int col)
		{
			if (col == NOTIFY_COL && m_TableModel.getRow(row).isActive()) {
				return true;
			}
			return false;
		}

		public i_Entry getRow(int row)
		{
			return (i_Entry)m_Rows.get(row);
		}
		
	}
};
