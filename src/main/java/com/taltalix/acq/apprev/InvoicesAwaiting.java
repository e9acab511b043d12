/*
 * Shows a table of invoices awaiting acceptance and lets the user pick one for processing. The
 * invoice list comes from milpayprotocol and is parsed into InvoiceID rows stored in m_InvIDAry,
 * which the panel, the table model and the cell renderer all read by row index. refresh() loads
 * the list on a worker thread behind a modal busy dialog, then restores a selection set through
 * setJustProcessed. The Select button checks the line-item limit and any duplicate warning, then
 * fires a "Select" ActionEvent to registered listeners. pack() must run to lay out the components,
 * and setupActions/removeActions add and remove the Tools menu actions.
 */
package com.taltalix.acq.apprev;

import com.google.common.base.Strings;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.acq.invoice.InvoiceUtil;
import com.taltalix.acq.invoice.WorkRecInvoice;
import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.stacklayout;
import com.taltalix.statusbar;
import com.taltalix.user;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * Invoices Awaiting Acceptance panel
 */
public class InvoicesAwaiting extends iiipanel
	implements ActionListener, milprintable, ListSelectionListener {

	private JLabel m_Title;
	private combobox m_Payfiles;
	private JButton m_SelectBtn;
	private JTable m_Table;
	private AppInvTableModel m_TableModel;
	private iiiaction m_PrintAction, m_DeleteAction, m_UpdateCheckinAction;
	private milstring m_String = milstring.getInstance();
	/**
	 * Table rows, indexed by table row; null when the server returned no invoices, which makes the
	 * model report zero rows.
	 */
	private InvoiceID[] m_InvIDAry;
	/**
	 * Holds filenames compared with InvoiceID.m_sFilename; it is read by the next refresh() and
	 * then set back to null.
	 */
	private List m_justProcessed; // Used to restore the row selection after refresh.
	/**
	 * Read once in the constructor; when non-empty, setupActions adds the Update ID action and
	 * removeActions removes it.
	 */
	private String m_sVendidFld;

	private static String ONEDUPINVMSG = "A possible duplicate invoice was found";
	private static String MOREDUPINVMSG = "More than one possible duplicate invoice was found";
	private static String VENDOR = "Vendor:";
	private static String INVOICE_NUMBER = "Invoice number:";
	private static String INVOICE_DATE = "Invoice date:";
	private static String INVOICE_TOTAL = "Invoice total:";

	// Maximum number of line items an invoice may have to be selected
	public static final int LINE_ITEM_LIMIT = 500;

	/**
	 * Each string is passed three times to the iiiaction constructor and is also the key that
	 * removeActions uses to remove the action.
	 */
	public static final String
		ACTN_PRINT = "&Print", ACTN_DELETE = "&Delete", ACTN_UPDATECHK = "&Update ID";

	/**
	 * The model returns the InvoiceID object itself for this column; it lies beyond the four
	 * headers, so it is read only straight from the model.
	 */
	public static final int
		INVID_COLUMN = 4;

	/**
	 * The empty first header sits over the 1-based row number that getActualValueAt builds for
	 * column 0.
	 */
	public static final String[]
		m_ColumnHeader = { "", "Invoice #", "Vendor", "# items" };


	public InvoicesAwaiting()
	{
		m_Title = computil.getJLabel("Invoices awaiting acceptance");
		m_Title.setFont(new Font(m_Title.getFont().getName(), Font.BOLD, 16));
		m_Payfiles = new combobox();
		m_SelectBtn = computil.getJButton("Select");
		m_SelectBtn.addActionListener(this);
		m_TableModel = new AppInvTableModel();
		m_Table = new BasicTable( m_TableModel );
		m_Table.getSelectionModel().addListSelectionListener(this);
		m_Table.setDefaultRenderer(Object.class, new AwaitingInvoiceCellRenderer());
		// Only creates and wires the components here; pack() places them in the panel.
		getPaySessions();
		m_sVendidFld = EOFactory.getEOString("venid_fld", "");
	}

	/**
	 * Fills the session combo with the current user's sessions. The selected code is read before
	 * the vectors are replaced, so it survives a reload; when nothing was selected, the first
	 * session is used. For example, with no selection and codes [A, B], A becomes selected; with
	 * no codes at all, the code is set to an empty string.
	 */
	private void getPaySessions()
	{
		Vector vCode = new Vector();
		Vector vDesc = new Vector();
		milpayprotocol.getInstance().getSessionList(vCode, vDesc, user.getCurrentUser().getInitials(), true);
		String code = m_Payfiles.getCode();
		if (Strings.isNullOrEmpty(code) && !vCode.isEmpty())
			code = (String) vCode.elementAt(0);

		m_Payfiles.setCodeVector(vCode, true);
		m_Payfiles.setDescVector(vDesc);
		m_Payfiles.setCode(code == null ? "" : code);
	}


    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while the selection is still changing, so the status tray is
        // updated once per change.
        if (e.getValueIsAdjusting())
            return;
        if (m_Table.getSelectedRowCount() != 1) {
            m_SelectBtn.setEnabled(false);
            statusbar.getStatusBar(this).clearAll();
        } else {
            m_SelectBtn.setEnabled(true);
			int row = m_Table.getSelectedRow();
			if (row >= 0 && row < m_Table.getRowCount()) {
				InvoiceID id = m_InvIDAry == null ? null : m_InvIDAry[row];
				// The line-item warning takes precedence over the duplicate warning, matching the
				// order used in actionPerformed.
				if (id != null && id.m_nItemCnt > LINE_ITEM_LIMIT) {
					statusbar.getStatusBar(this).setMessageTray(m_String.getString("Invoice exceeds "+ LINE_ITEM_LIMIT +" line item limit"));
				} else if (checkdup(row) != null) {
					// checkdup returned non-null, so m_InvIDAry exists and id is not null here.
					int dupCnt = id.getDupCount();
					if ( dupCnt == 1)
						statusbar.getStatusBar(this).setMessageTray(m_String.getString(ONEDUPINVMSG));
					else
						statusbar.getStatusBar(this).setMessageTray(m_String.getString(MOREDUPINVMSG));
				}
				else
					statusbar.getStatusBar(this).clearAll();
			}
        }
    }

	/**
	 * Remember the list of just processed invoice names
	 * @param processed The list of just processed invoice names
	 */
	public void setJustProcessed(List processed) {
		m_justProcessed = processed;
	}

	/**
	 * Select the first row that was in the list of just processed invoice names
	 * @param processed The list of just processed invoice names
	 * @return The first selected row, or -1 if no rows were selected
	 */
	private int selectFirstProcessed(List processed) {
		// Scans table rows in order and returns the first row whose filename is in the list, so
		// table order wins over list order. For example, rows [a, b, c] with processed [c, b] give
		// 1.
		if (m_InvIDAry == null)
			return -1;
		int numOfInvoices = m_InvIDAry.length;
		int numOfProcessed = processed.size();
		for (int i = 0; i < numOfInvoices; i++) {
			String name = m_InvIDAry[i].m_sFilename;
			for (int j = 0; j < numOfProcessed; j++) {
				if (((String)processed.get(j)).equals(name)) {
					System.out.println("\n selected invoice name: " + name + ", i: " + i);
					return i;
				}
			}
		}
		return -1;
	}

    /**
     * Returns the row's highlight color, which the renderer and both selection checks use. The
     * result is null for an out-of-range row, an empty list, a row without duplicates, or a row
     * with duplicates that was given no color.
     */
    private Color checkdup(int row){
    	if (row >= 0 && row < m_Table.getRowCount() && m_InvIDAry != null ) {
			InvoiceID id = m_InvIDAry[row];
			if ( id.getDupCount() > 0 )
				return id.getHighlightColor();
    	}

    	return null;
    }

	/**
	 * Returns true to let the selection go ahead. A row without duplicates returns true with no
	 * dialog. A single duplicate is shown as a label/value grid, and several duplicates are shown
	 * as a single message.
	 */
	private boolean showDialog(int row)
	{
		InvoiceID id = m_InvIDAry[row];
		int dupCnt = id.getDupCount();
		if (  dupCnt > 0 ) {
			milmsgbox msgbox = new milmsgbox(m_String.getString("Duplicate Invoice"), milmsgbox.PLAIN_DIALOG);

			if ( dupCnt == 1) {
				msgbox.addMessage(m_String.getString(ONEDUPINVMSG));
				List dups = id.getDupInvoices();
				String dup = (String)dups.get(0);

				Object rows[][] = null;
				String cols[] = {"1", "2"};

				// A duplicate with an "ap" prefix is looked up in this list;
				// otherwise it is loaded as an invoice record.
				if (dup.startsWith("ap")) {
					// Looks for the duplicate's filename among the listed rows; when nothing
					// matches, id still refers to the selected row.
					int leng = m_InvIDAry.length;
					for(int i=0; i<leng; i++){
						if(dup.compareTo(m_InvIDAry[i].getFile()) == 0){
							id = m_InvIDAry[i];
							break;
						}
					}
					Object theRows[][] = {
						{m_String.getString(VENDOR), id.getVendor()},
						{m_String.getString(INVOICE_NUMBER), id.getInvoiceNum()},
						{m_String.getString(INVOICE_DATE), id.getInvoiceDate()}
					};
					rows = theRows;
				} else {
					WorkRecInvoice invrec = InvoiceUtil.loadInvoice(this, dup);
					Object theRows[][] = {
						{m_String.getString(VENDOR), invrec.getVendor()},
						{m_String.getString(INVOICE_NUMBER), invrec.getInvoiceNum()},
						{m_String.getString(INVOICE_DATE), invrec.getInvoiceDate(true)},
						{m_String.getString(INVOICE_TOTAL), invrec.getTotal()}
					};
					rows = theRows;
					// unbusy() is called only after the record's values have been copied into the
					// rows.
					invrec.unbusy();
				}
				// A two-column grid that is disabled, so the details cannot be edited or selected.
				JTable table = new JTable(rows, cols);
				table.setShowGrid(false);
				table.setEnabled(false);
				msgbox.addObjElement(table);
			}
			else
				msgbox.addObjElement(m_String.getString(MOREDUPINVMSG));

			msgbox.addOptButton("&Continue");
			msgbox.addOptButton("&Return to Invoice List");
			Integer result = (Integer)msgbox.showDialog(this);
			// A result of 0 lets the selection proceed; any other result returns false.
			if (result.intValue() != 0)
				return false;
		}
	return true;
	}


	public void refresh()
	{
		// Modal busy dialog shown while the invoice list loads
		final String mesg = m_String.getString("Loading list of invoices");
		// The cast requires the panel's window to be a Frame or to be absent.
		final JDialog dialog = new JDialog((Frame) SwingUtilities.getWindowAncestor(this), mesg, true);
		JPanel panel = new JPanel();
		panel.setLayout( new BorderLayout());
		dialog.setContentPane(panel);
		panel.add( new JLabel(mesg), BorderLayout.NORTH);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		panel.add(progressBar, BorderLayout.CENTER);

		// prevent the dialog from being closed
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setLocationRelativeTo(this);
		dialog.pack();

        // The load runs off the event thread so that the modal dialog can paint and block input
        // while the list is fetched. The dialog is closed on the event thread, so a quick load
        // closes it only once setVisible(true) below has shown it.
        new Thread() {
            public void run() {
                m_TableModel.loadInvoiceList();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        dialog.setVisible(false);
                        dialog.dispose();
                    }
                });
            }
        }.start();

        // Being modal, this call blocks until the worker's invokeLater disposes the dialog, so the
        // code below runs only after the list has loaded.
        dialog.setVisible(true);

		if (m_justProcessed != null) {

			// The selection is restored against the freshly loaded rows; m_justProcessed is
			// cleared so this happens only once.
			int firstProcessed = selectFirstProcessed(m_justProcessed);
			if (firstProcessed >= 0 && firstProcessed < m_Table.getRowCount())
				m_Table.setRowSelectionInterval(firstProcessed, firstProcessed);
			m_justProcessed = null;
		}

		// The session list is reloaded on every refresh, keeping the current code when one is set.
		getPaySessions();
	}


	/*
	 * milprintable support
	 */
	public void addPrintData(List prtData)
	{
		if (m_Table == null)
			return;

      	// Adds the header names first, then one Vector of strings per row; the table reports the
      	// four visible columns, so the InvoiceID column is never printed.
      	int rowCount = m_Table.getRowCount();
		int colCount = m_Table.getColumnCount();
		Vector v = new Vector(colCount);
		for (int col = 0; col < colCount; col++)
			v.add(m_Table.getColumnName(col));
		prtData.add(v);
		for (int row = 0; row < rowCount; row++)
		{
			v = new Vector(colCount);
			for (int col = 0; col < colCount; col++)
				v.add(m_Table.getValueAt(row, col).toString());
			prtData.add(v);
		}
	}

	private void doPrint()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		// When select returns false, nothing is printed.
		if (!printer.select(true, true))
			return;
 		printer.print(new PrintDoc(this));
	}

	void doQuit()
	{
		// After this the model reports zero rows until the next load.
		m_InvIDAry = null;
	}

	/**
	 * Sends the filenames of the selected rows to updateApprevVenid, then fires "VENID_UPDATED"
	 * whatever the outcome; rows without an InvoiceID are skipped.
	 */
	private void updateCheckins()
	{
		int rows[] = m_Table.getSelectedRows();
        int length = rows.length;
		int row = -1;

        ArrayList names = new ArrayList(length);
        for (int n = 0; n < length; n++ ) {

			InvoiceID id = (InvoiceID) m_TableModel.getValueAt(rows[n], INVID_COLUMN);
			if(id == null) continue;
			names.add(id.getFile());
		}

		milpayprotocol.getInstance().updateApprevVenid( names);
		fireActionEvent( "VENID_UPDATED");

	}

	/*
	 * Delete the selected rows from m_InvIDAry[].
	 * If any selected row is outside the range (0..rowCount-1),
	 * nothing is deleted.
	 */
	void deleteSelectedRow() {
		// Unlike doDelete, this sends no delete request; it removes the rows locally and then
		// reloads the session list.
		int []rows = m_Table.getSelectedRows();
		if (rows == null || rows.length == 0)
			return;
		int oldleng=m_InvIDAry.length;
		for (int i = 0; i < rows.length; i++){
			if ( (rows[i] < 0) || (rows[i]>=oldleng) ){
				return;
			}
		}
		m_TableModel.removeRows(rows);
		getPaySessions();
	}

	/*
	 * Delete the selected invoice from Acquisitions
     */
	private void doDelete()
	{
		int rows[] = m_Table.getSelectedRows();
        int length = rows.length;
		int row = -1;

        if (length == 0) {
            showErrorDialog(m_String.getString("Please select at least one invoice."));
			return;
		}
		// Every selected row must be valid
		for (int i = 0; i < length; i++)
		{
			row = rows[i];
			if ((row < 0) || (row >= m_Table.getRowCount())) {
				String msg = "Invalid row "+(row+1)+" selected.";
				showErrorDialog(m_String.getString(msg));
				return;
			}
		}
		// Builds the 1-based row list for the messages; for example, selected rows {0, 2} give "1,
		// 3".
		String nums = ""+(rows[0]+1);
		for(int j=1; j<length; j++) {
			nums += ", "+(rows[j]+1);
		}

		// message box to ask the user to delete the selected invoice
		milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m_String.getString("Delete invoice(s) NO. " + nums+ "?"));
		int result = (Integer)mb.showDialog(this);
		// Any result other than 0 cancels the deletion.
		if (result != 0)
			return;

        ArrayList names = new ArrayList(length);
        for (int n = 0; n < length; n++ ) {

			InvoiceID id = (InvoiceID) m_TableModel.getValueAt(rows[n], INVID_COLUMN);
			if(id == null) continue;
			names.add(id.getFile());
		}

		Map response = milpayprotocol.getInstance().deleteApprevInvoice( names);
		String status = (String) response.get("status");
		// Rows are removed locally only when the server reports status "ok"; otherwise they stay
		// and an error is shown.
		if ( status == null || ! status.equals("ok") ) {
			showErrorDialog(m_String.getString("Failed to delete invoice(s) NO. " + nums));
		}
		else
			m_TableModel.removeRows(rows);
	}


	public void setupActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.createMenu("&Tools");

		// Each action is created once and reused, so repeated setup and removal add the same
		// objects.
		if (m_UpdateCheckinAction == null) {
			m_UpdateCheckinAction = new iiiaction(ACTN_UPDATECHK, ACTN_UPDATECHK, ACTN_UPDATECHK,
												  "Update vendor subscription IDs", "update_requests.png") {
				public void actionPerformed(ActionEvent e) {
					updateCheckins();
				}
			};
		}
		// add UPDATECHK action only if a vendor ID field is configured
		if (m_sVendidFld != null && m_sVendidFld.length() > 0) {
			actionMgr.add("&Tools", m_UpdateCheckinAction, true);
		}

		if (m_PrintAction == null) {
			m_PrintAction = new iiiaction(ACTN_PRINT, ACTN_PRINT, ACTN_PRINT,
												  "Print", "print.png") {
				public void actionPerformed(ActionEvent e) {
					doPrint();
				}
			};
		}
		actionMgr.add("&Tools", m_PrintAction, true);

		if (m_DeleteAction == null) {
			m_DeleteAction = new iiiaction(ACTN_DELETE, ACTN_DELETE, ACTN_DELETE,
												  "Delete", "delete.png") {
				public void actionPerformed(ActionEvent e) {
					doDelete();
				}
			};
		}
		actionMgr.add("&Tools", m_DeleteAction, true);
	}

	public void removeActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.removeMenu("&Tools");
		actionMgr.remove(ACTN_PRINT);
		actionMgr.remove(ACTN_DELETE);
		if (m_sVendidFld != null && m_sVendidFld.length() > 0) {
			actionMgr.remove(ACTN_UPDATECHK);
		}
	}

	public void pack()
	{
		iiipanel p = new iiipanel();
		p.setLayout(new stacklayout(5));
		p.add(m_Title);
		JPanel jp = new JPanel();
		jp.add(m_SelectBtn);
		// Starts disabled; valueChanged enables it only when exactly one row is selected.
		m_SelectBtn.setEnabled(false);
		p.add(jp);
		iiipanel p1 = new iiipanel();
		p1.add(computil.getJLabelFor("&Session", m_Payfiles));
		p1.add(m_Payfiles);
		p.add(p1);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane( m_Table );
		add(sp, BorderLayout.CENTER);
	}

	// ActionListener implementation
	public void actionPerformed(ActionEvent e)
	{
		// Only the Select button is handled; menu actions use their own listeners.
		if (e.getSource() == m_SelectBtn) {
			int row = m_Table.getSelectedRow();
			if (row >= 0 && row < m_Table.getRowCount()) {

				InvoiceID id = null;
				if (m_InvIDAry != null)
					id = m_InvIDAry[row];
				if (id != null && id.m_nItemCnt > LINE_ITEM_LIMIT) {
					showErrorDialog( m_String.getString("The selected invoice has more than "+ LINE_ITEM_LIMIT +" line items.") + " " +
								m_String.getString("Please remove the selected invoice and ask the vendor to divide it into multiple invoices."));
				} else if (checkdup(row) != null) {
					// For a highlighted duplicate, "Select" is fired only if the user chooses to
					// continue in the dialog.
					if (showDialog(row))
						fireActionEvent("Select");
				}
				else
					fireActionEvent("Select");
			}
			else
				showErrorDialog(m_String.getString("Please select an invoice."));
		}
	}

	private void showErrorDialog(String sMsg)
	{
		milmsgbox m = new milmsgbox(m_String.getString("Error Processing Invoice"), milmsgbox.WARNING_DIALOG);
		m.addMessage(sMsg);
		m.showDialog(this);
	}

	/*
	 * Getters
	*/
	public String getPayfile()
	{
		return m_Payfiles.getCode();
	}

	public InvoiceID getSelectedInvoice()
	{
		// With no selection the row is -1 and is passed to the model unchanged.
		int row = m_Table.getSelectedRow();
		InvoiceID id = (InvoiceID) m_TableModel.getValueAt(row, INVID_COLUMN);
		return id;
	}


	// ActionListener/ActionEvent support
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	protected void fireActionEvent(String sAction)
	{
		ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds class/listener pairs, so it steps by two from the end and
		// notifies each ActionListener in turn.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener)listeners[i + 1]).actionPerformed(actionEvent);
			}
		}
	}
 // A single row object, a container for new row data
  public static class InvoiceID {
		String m_sFilename;
		String m_sVendCode;
		String m_sInvoiceNum;
		int    m_nItemCnt;
		String m_invDate;
		Color  m_ShouldHighlight = null;
		ArrayList m_DupInvoices;

		/**
		 * dupStr is split on ", " exactly. If any duplicate name starts with 'n', the row is
		 * colored red; for example, "n12, ap3" gives two duplicates and red. An empty or null
		 * dupStr leaves m_DupInvoices null, so getDupCount returns 0.
		 */
		public InvoiceID(String filename, String vendcode, String invNum, int itemCnt, String date, String dupStr )
		{
			m_sFilename = filename;
			m_sVendCode = vendcode;
			m_sInvoiceNum = invNum;
			m_nItemCnt = itemCnt;
			m_invDate = date;
			if ( dupStr != null && dupStr.length() > 0) {
				m_DupInvoices = new ArrayList();
				List list = Arrays.asList(dupStr.split(", "));
				m_DupInvoices.addAll(list);
				int size = m_DupInvoices.size();

				for (int i = 0; i < size; i++) {
					if ( ((String)m_DupInvoices.get(i)).charAt(0) == 'n') {
						m_ShouldHighlight = Color.red;
					}
				}
			}
		}

		public String getFile() {
			return m_sFilename;
		}

		public String getVendor() {
			return m_sVendCode;
		}

		public String getInvoiceNum() {
			return m_sInvoiceNum;
		}

		/**
		 * Returns the line-item count, the same value checked against LINE_ITEM_LIMIT.
		 */
		public int getInvoiceCount() {
			return m_nItemCnt;
		}

		public String getInvoiceDate() {
			return m_invDate;
		}

	public List getDupInvoices() {
			return m_DupInvoices;
		}

		public int getDupCount() {
			if ( m_DupInvoices == null )
				return 0;

			return m_DupInvoices.size();
		}

		public void setShouldHighlight(Color c)
		{
			m_ShouldHighlight = c;
		}

	    public Color getHighlightColor() {

			if (m_ShouldHighlight != null)
				return m_ShouldHighlight;

			return null;
		}
	}


 /* Table Model */

	private class AppInvTableModel extends BasicTableModel
	{
		// Reload the invoice list and notify the table
		void loadInvoiceList()
		{
            // Each entry in "invoices" is a "|"-separated string of filename, vendor, invoice
            // number, item count, date and duplicates, in that order. For example, "f1|V|I7|3|d|x,
            // y" gives 3 items and duplicates [x, y]. The count goes through Integer.parseInt.
            Map resp = milpayprotocol.getInstance().getApprevInvoices();
			List l = (List) resp.get("invoices");

            if ( l != null && l.size() > 0) {

				m_InvIDAry = new InvoiceID[l.size()];
				// Only the keys are checked. Among rows that have duplicates, the first row with a
				// given invoice number keeps its color, and each later row with that number turns
				// blue, even over red.
				Map dupsMap = new HashMap();

				for(int i=0; i<l.size(); i++){
					String str = (String)l.get(i);
					iiitok tok = new iiitok(str, "|");
					InvoiceID newInvID = new InvoiceID(tok.nextToken(), tok.nextToken(), tok.nextToken(), Integer.parseInt(tok.nextToken()),tok.nextToken(),tok.nextToken());
					m_InvIDAry[i] = newInvID;

					if (newInvID.getDupCount() > 0 ) {
						String invnum = newInvID.getInvoiceNum();

						if ( !dupsMap.containsKey(invnum)) {
							dupsMap.put(invnum, newInvID.getDupInvoices());
						} else {
								newInvID.setShouldHighlight(Color.blue);
						}
					}
				}
			} else {
				m_InvIDAry = null;
			}

			// The %0 to %3 placeholders are filled from the response totals and limits in the
			// order given.
			String msg = m_String.format("%0 invoices awaiting acceptance with %1 line items. Maximum %2 invoices, %3 items.",
											resp.get("total_inv"),
											resp.get("total_items"),
											resp.get("max_invoices"),
											resp.get("max_items"));
            statusbar.getStatusBar(InvoicesAwaiting.this).setMessageTray(msg);
			fireTableDataChanged();
		}

		public int getColumnCount()
		{
			return m_ColumnHeader.length;
		}

		public int getActualRowCount()
		{
			return m_InvIDAry == null ? 0 : m_InvIDAry.length;
		}

		public String getColumnName(int column)
		{
			return m_String.getString(m_ColumnHeader[column]);
		}

		public Object getActualValueAt(int row, int column)
		{
			if (m_InvIDAry == null)
				return "";

			InvoiceID id = m_InvIDAry[row];
			switch (column) {
				// Column 0 is the 1-based row number, and column 4 returns the InvoiceID object
				// itself.
				case 0: return ""+(row+1);
				case 1: return id.m_sInvoiceNum;
				case 2: return id.m_sVendCode;
				case 3: return ""+id.m_nItemCnt;
				case 4: return id;
			}
			return "";

		}

		public float getColumnWeight(int column)
		{
			// The row-number column gets a weight of .065 and every other column gets .3.
			if (column == 0)
				return .065f;
			return .3f;
		}

		/**
		 * Rebuilds all colors with the same rules as loadInvoiceList, starting from null. For
		 * example, if the first row with invoice number X is deleted, the next row with X loses
		 * its blue and goes back to red or no color.
		 */
		private void refreshHighLighting() {

			Set dups = new HashSet();

			for (int i=0; i<m_InvIDAry.length; i++) {
				InvoiceID oneInvID = m_InvIDAry[i];
				oneInvID.setShouldHighlight(null);
				if (oneInvID.getDupCount() > 0 ) {
					int size = oneInvID.m_DupInvoices.size();
					for (int j = 0; j < size; j++) {
						if ( ((String)oneInvID.m_DupInvoices.get(j)).charAt(0) == 'n') {
							oneInvID.setShouldHighlight(Color.red);
							break;
						}
					}
					String invnum = oneInvID.getInvoiceNum();

					if ( ! dups.contains(invnum)) {
						dups.add(invnum);
					} else {
							oneInvID.setShouldHighlight(Color.blue);
					}

				}
			}
		}

		void removeRows(int[] rows) {
			if (rows == null || rows.length == 0)
				return;
			int oldleng=m_InvIDAry.length;
			// All indices are validated before anything changes, so one bad index leaves the list
			// untouched.
			for (int i = 0; i < rows.length; i++){
				if ( (rows[i] < 0) || (rows[i]>=oldleng) ){
					return;
				}
			}
			// Table selections hold distinct indices, so the new length equals the kept count. For
			// example, removing {1, 3} from 5 rows keeps old rows 0, 2 and 4 in order.
			int newlength= oldleng - rows.length;
			InvoiceID newInvIDAry[] = new InvoiceID[newlength];
			int newind = 0;
			for(int oldind=0; oldind<oldleng; oldind++){
				boolean docopy = true;
				for (int j =0; j<rows.length; j++) {
					int tobedeleted = rows[j];
					if ( tobedeleted == oldind ) {
						docopy = false;
						break;
					}
				}
				if (docopy) {
					newInvIDAry[newind] = m_InvIDAry[oldind];
					newind++;
				}
			}
			m_InvIDAry = newInvIDAry;
			refreshHighLighting();
			fireTableDataChanged();
		}
	}

	private class AwaitingInvoiceCellRenderer extends SierraDefaultTableCellRenderer
	{
		// Colors the invoice number column of possible duplicates.
		public Component getTableCellRendererComponent(JTable table,
							       Object value,
							       boolean isSelected,
							       boolean hasFocus,
							       int row,
							       int column) {
			super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			Color color = checkdup(row);
			// The renderer component is reused for every cell, so background and foreground are
			// reset each time rather than left over from the previous cell.
			setBackground(table.getBackground());

			// Only the invoice-number column (1) takes the duplicate color.
			if ( color != null && column == 1) {
				setForeground(color);
			} else {
				setForeground(table.getForeground());
			}

			if (isSelected) {
				setBackground(table.getSelectionBackground());

				if (color != null && column == 1) {
					// On a selected row, the darker color keeps the number visible against the
					// selection background.
					setForeground(color.darker());
				} else {
					setForeground(table.getSelectionForeground());
				}
			}

			return this;
		}
	}
}
