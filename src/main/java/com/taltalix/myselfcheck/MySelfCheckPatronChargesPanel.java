package com.taltalix.myselfcheck;

import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.money;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A panel that displays info about a patron's charges.
 * <p>
 * The charges table contains rows and columns, with
 * the latter consisting of <i>title</i>, <i>amount</i>,
 * <i>status</i>, and <i>invoice</i>.
 * <p>
 * Charges paid in this panel are added to the
 * <i>paid-charges</i> map, whose keys are invoice values
 * and whose values are instances of <code>MySelfCheckCharge</code>.
 */

public class MySelfCheckPatronChargesPanel extends MySelfCheckTablePanel {

	/** Constructor.
	 * <p>
	 * The map entry with key="<b>names</b>" contains
	 * a pipe-delimited string containing the individual names.
	 * <p>
	 * The map entry with key="<b>coltypes</b>" contains
	 * a pipe-delimited string containing the type for
	 * each column entry.  Type values include these strings:<br>
	 * "checkbox", "title", "amount", "_invoice", "status"
	 * <p>
	 * The map entry with key="<b>row#</b>" (e.g., "row0")
	 * contains a Vector with the row values, one per column.
	 *
	 * @param chargesMap map of patron's charges
	 * @param totalCharges total amount of charges
	 * @param paidChargesMap map of paid charges
	 * @param account patron ID
	 * @param precnum patron record number
	 */
	private MySelfCheckPatronChargesPanel(Hashtable chargesMap, money totalCharges, Map paidChargesMap, String account, int precnum) {
		// The second title formats ECOM_MIN_FEE as money. It is read here as a string and later
		// read again with getInt.
		super(MySelfCheckPreferences.getInstance().get("CHARGES_TABLE_TITLE"),
			  milstring.formatRaw(MySelfCheckPreferences.getInstance().get("CHARGES_TABLE_TITLE2"), new Object[] { new money(MySelfCheckPreferences.getInstance().get("ECOM_MIN_FEE")) }));

		MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance();
		// This flag is cleared when busying or the account lookup fails, so later steps treat
		// e-commerce as off.
		boolean myselfcheckEcommEO = MySelfCheckEOs.getInstance().getBoolean("has_myselfcheckecom", false);
		money minFee = null;  // may never be needed, so set using lazy initialization
		boolean displayErrorMessage = false;

		if (myselfcheckEcommEO) {
			System.out.println("ECOMSELFCHECK: has_myselfcheckecom EO IS turned on");
			MySelfCheckProtocol protocol = MySelfCheckProtocol.getInstance();
			if (protocol.busiedAllBilledItems()) {  // make sure all billed items for this patron are busied
				System.out.println("ECOMSELFCHECK: All billed items for patron have been busied");
				// The patron id is replaced by the looked-up account. If the lookup returns null,
				// this.account below stores null.
				account = MySelfCheckCreditCardPaymentProcessor.lookupEcomAcct(account, precnum);
				if (account != null) { // main code
					// Read in the size limits for credit card payments
					int payamountsMinFee = preferences.getInt("ECOM_MIN_FEE");
					// minFee is only set on this path. Because any failure clears
					// myselfcheckEcommEO, minFee is non-null whenever the comparison further down
					// runs.
					minFee = new money(payamountsMinFee);
					// Only display the "Pay fines" button if totalCharges >= payamountsMinFee
					if (totalCharges.compareTo(minFee) >= 0) {
						System.out.println("ECOMSELFCHECK: total charges >= minimum fee");
						// Configure the SUBMIT button so users can submit selected charges
						Icon submitButtonIcon = getIcon(preferences.get("ICON_PAY_FINES_BUTTON"));
						enableSubmitButton(submitButtonIcon, new MySelfCheckPatronChargesPanel.SubmitAction());
					}
					else {
						System.out.println("ECOMSELFCHECK: total charges < minimum fee so Pay Fines button is not displayed");
					}
				}
				else {
					System.out.println("ECOMSELFCHECK: Could not look up vendor account info for this patron in \"ecomaccts\" file");
					myselfcheckEcommEO = false;
					displayErrorMessage = true;
				}
			}
			else {
				System.out.println("ECOMSELFCHECK: Could not busy all billed items for patron");
				myselfcheckEcommEO = false;
				displayErrorMessage = true;
			}
		}
		else {
			System.out.println("ECOMSELFCHECK: has_myselfcheckecom EO IS NOT turned on");
		}

		this.chargesMap = chargesMap;
		this.chargesPaidMap = paidChargesMap;
		this.account = account;
		this.precnum = precnum;

		// Populate the table
		pack(chargesMap);

		// On failure the error message is shown and the second title is left in place. The title
		// is cleared only when e-commerce was never on.
		if (displayErrorMessage) {
			// Ex: Cant pay fines with e-commerce
			String message = preferences.get("ECOM_CANT_PAY_FINES_MESSAGE");
			setErrorMessage(message);
		}
		// Don't display second title if e-commerce is not available
		else if (!myselfcheckEcommEO) {
			setPanelSecondTitle("");
		}

		// Select each row by default so all charges can be paid at once
		if (myselfcheckEcommEO && totalCharges.compareTo(minFee) >= 0) {
			getTable().getSelectionModel().setSelectionInterval(0, getTable().getRowCount()-1);
			// The listener is added after the initial selection is made, so that selection does
			// not trigger it.
			getTable().getSelectionModel().addListSelectionListener(new CustomListSelectionListener());
		}
	}

	// Add columns and rows from chargesMap
	public Hashtable tableModelMapFilter(Hashtable map) {
		// "rows" must hold a decimal string, or parseInt throws NumberFormatException.
		int rowCount = Integer.parseInt((String) map.get("rows"));
	
		// Create a List version of the pipe-delimited "names" entry
		List namesList = new ArrayList();
		String namesString = (String) map.get("names");
		StringTokenizer tokens = new StringTokenizer(namesString, "|");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			namesList.add(token);
		}
	
		// Get the position (column index) of various column entries
		int checkboxColIndex = -1;
		int titleColIndex = -1;
		int amountColIndex = -1;
		int invoiceColIndex = -1;
		int statusColIndex = -1;
		int index = 0;
		String columnTypesString = (String) map.get("coltypes");
		tokens = new StringTokenizer(columnTypesString, "|");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// The checkbox, invoice and status columns are located only when the submit button is
			// in use. Otherwise they stay -1 and are never read.
			if (usingSubmitButton() && token.equals("checkbox")) {
				checkboxColIndex = index;
			}
			else if (token.equals("title")) {
				titleColIndex = index;
			}
			else if (token.equals("amount")) {
				amountColIndex = index;
			}
			else if (usingSubmitButton() && token.equals("_invoice")) {
				invoiceColIndex = index;
			}
			else if (usingSubmitButton() && token.equals("status")) {
				statusColIndex = index;
			}
			++index;
		}
		
		// Create a new Hashtable to store the newly filtered data.
		// Copy all keys and values from map to newMap;
		// "names", "coltypes", and rows are replaced below
		Hashtable newMap = new Hashtable();
	 	// Every key is copied first, and then names, coltypes and rowN are overwritten. Other keys
	 	// such as "rows" pass through unchanged.
	 	Iterator keys = map.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			newMap.put(key, map.get(key));
		}
		
		// First, re-assign the value of type "names";
		// this contains title and amount, plus a leading "Pay" column
		// and trailing invoice and status columns when the submit button is used
		StringBuffer buf = new StringBuffer();
		if (usingSubmitButton()) {
			buf.append(milstring.getInstance().getString("Pay"));
			buf.append('|');
		}
		// The input coltypes must include title and amount. Otherwise the index stays -1 and
		// get(-1) throws.
		buf.append(namesList.get(titleColIndex));
		buf.append('|');
		buf.append(namesList.get(amountColIndex));
		if (usingSubmitButton()) {
			buf.append('|');
			buf.append(namesList.get(invoiceColIndex));
			buf.append('|');
			buf.append(namesList.get(statusColIndex));
		}
		newMap.put("names", buf.toString());
		
		// Second, re-assign the value of type "coltypes";
		// this contains title and amount, plus checkbox, _invoice
		// and _status when the submit button is used
		buf.setLength(0);
		if (usingSubmitButton()) {
			buf.append("checkbox");
			buf.append('|');
		}
		buf.append("title");
		buf.append('|');
		buf.append("amount");
		if (usingSubmitButton()) {
			buf.append('|');
			buf.append("_invoice");
			buf.append('|');
			// The input type "status" becomes "_status" here, which is the name
			// locateTableModelColumns looks for.
			buf.append("_status");
		}
		newMap.put("coltypes", buf.toString());
	
		// Re-assign the values of rowX;
		// these contain only the two/five columns in the "coltypes" entry
		int rowNumber = 0;
		// Output rows are numbered from 0 in input order, so rowNumber always equals i.
		for (int i=0; i<rowCount; i++) {
			Vector row = (Vector) map.get("row"+i);
			Vector entry = new Vector(2);
			if (usingSubmitButton()) {
				// Cell order must match the coltypes just built: checkbox, title, amount, invoice,
				// status.
				entry.add(row.get(checkboxColIndex));
			}
			entry.add(row.get(titleColIndex));
			entry.add(row.get(amountColIndex));
			if (usingSubmitButton()) {
				entry.add(row.get(invoiceColIndex));
				entry.add(row.get(statusColIndex));
			}
			newMap.put("row"+rowNumber, entry);
			++rowNumber;
		}
		
		return newMap;
	}

	private void removeSelectedRowsFromTable() {
		locateTableModelColumns();
		// Without both a checkbox and an invoice column, nothing is removed.
		if (checkboxColumn == -1 || invoiceColumn == -1) {
			return;
		}
		miltablemodel model = getTable().getTableModel();
		// Rows are walked backwards so that removing one does not shift rows still to be visited.
		for (int i=model.getRowCount()-1; i>=0; i--) {
			Object obj = model.getValueAt(i, checkboxColumn);
			// Rows are removed by their checkbox cell being Boolean.TRUE, not by the table's
			// selection.
			if ((obj instanceof Boolean) && obj.equals(Boolean.TRUE)) {
				model.removeRow(i);
			}
		}
	}

	/** Displays the panel.
	 * <p>
	 * See the constructor above (i.e., the <code>MySelfCheckPatronChargesPanel</code> constructor)
	 * for info about the format of the given hash table.
	 *
	 * @param parent parent window
	 * @param totalAmount total potential amount of payment
	 * @param chargesMap the charges map
	 * @param chargesPaidMap map of paid charges
	 * @param account patron id
	 * @param precnum patron record number
	 */
	public static void displayDialog(Container parent, money totalAmount, Hashtable chargesMap, Map chargesPaidMap, String account, int precnum) {
		Cursor savedCursor = null;
		// The wait cursor is shown only when e-commerce is on, since the constructor then busies
		// items and looks up the account. The cursor is restored before the dialog opens.
		if (MySelfCheckEOs.getInstance().getBoolean("has_myselfcheckecom", false)) {
			savedCursor = parent.getCursor();
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		MySelfCheckPatronChargesPanel panel = new MySelfCheckPatronChargesPanel(chargesMap, totalAmount, chargesPaidMap, account, precnum);
		if (savedCursor != null) {
			parent.setCursor(savedCursor);
		}
		MySelfCheckTablePanel.displayDialog(parent, panel);
	}
	
	private void locateTableModelColumns() {
		if (tableColumnsLocated) {
			return;
		}
		miltablemodel model = getTable().getTableModel();
		int colCount = model.getColumnCount();
		for (int i=0; i<colCount; i++) {
			String columnType = model.getColumnType(i);
			if (columnType.equals("checkbox")) {
				checkboxColumn = i;
			}
			else if (columnType.equals("title")) {
				titleColumn = i;
			}
			else if (columnType.equals("amount")) {
				amountColumn = i;
			}
			else if (columnType.equals("_invoice")) {
				invoiceColumn = i;
			}
			else if (columnType.equals("_status")) {
				statusColumn = i;
			}
		}
	}

	private class SubmitAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			miltable table = MySelfCheckPatronChargesPanel.this.getTable();
			miltablemodel model = (miltablemodel) table.getModel();
			int[] selectedRows = table.getSelectedRows();
			// With no rows selected, Pay does nothing.
			if (selectedRows == null || selectedRows.length == 0) {
				return;
			}
			locateTableModelColumns();
			money total = new money();
			MySelfCheckCharge[] charges = new MySelfCheckCharge[selectedRows.length];
			for (int i=0; i<selectedRows.length; i++) {
				int row = selectedRows[i];

				String title = (String) model.getValueAt(row, titleColumn);
				String status = (String) model.getValueAt(row, statusColumn);
				String invoice = (String) model.getValueAt(row, invoiceColumn);
				String amount = (String) model.getValueAt(row, amountColumn);

				// The invoice cell must parse as an int, or parseInt throws NumberFormatException.
				MySelfCheckCharge charge = new MySelfCheckCharge(Integer.parseInt(invoice), status, title, new money(amount));
				charges[i] = charge;
				total.add(charge.getCharge());
			}

			// Temporarily shut off the timer;
			// we need the user to either cancel or submit the transaction
			if (getTimer() != null) {
				// The timer is stopped while the payment dialog is open and restarted below
				// whatever the outcome.
				getTimer().stop();
			}

			boolean chargesApproved = MySelfCheckPayFinesPanel.displayDialog(MySelfCheckPatronChargesPanel.this, charges, account, precnum);

			// If the payment succeeded, record each selected charge as paid
			// and remove it from the table.
			// When there are no more charges left in the table,
			// call autoClickDoneButton.
			if (chargesApproved) {
				for (int i=0; i<charges.length; i++) {
					// Entries are keyed by invoice, so paying the same invoice again replaces its
					// entry.
					chargesPaidMap.put(charges[i].getInvoice(), charges[i]);
				}
				removeSelectedRowsFromTable();
				// Did we remove all charges?
				if (getTable().getRowCount() == 0) {
					// When the last charge is removed, the panel finishes on its own.
					autoClickDoneButton();
				}
			}

			// The payment dialog has closed, so set the timer again!
			if (getTimer() != null) {
				getTimer().start();
			}
		}
	}

	private class CustomListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			miltable table = MySelfCheckPatronChargesPanel.this.getTable();
			miltablemodel model = (miltablemodel) table.getModel();
			int[] selectedRows = table.getSelectedRows();
			if (selectedRows == null || selectedRows.length == 0) {
				// With nothing selected, the Pay button is hidden.
				setSubmitButtonVisible(false);
				return;
			}
			locateTableModelColumns();
			money total = new money();
			MySelfCheckCharge[] charges = new MySelfCheckCharge[selectedRows.length];
			for (int i=0; i<selectedRows.length; i++) {
				int row = selectedRows[i];

				String title = (String) model.getValueAt(row, titleColumn);
				String status = (String) model.getValueAt(row, statusColumn);
				String invoice = (String) model.getValueAt(row, invoiceColumn);
				String amount = (String) model.getValueAt(row, amountColumn);

				MySelfCheckCharge charge = new MySelfCheckCharge(Integer.parseInt(invoice), status, title, new money(amount));
				charges[i] = charge;
				total.add(charge.getCharge());
			}
			// Read in the size limits for credit card payments
			MySelfCheckPreferences preferences = MySelfCheckPreferences.getInstance();
			// The minimum is re-read on every selection change. Pay is shown only while the
			// selected total is at least that minimum.
			int payamountsMinFee = preferences.getInt("ECOM_MIN_FEE");
			money minFee = new money(payamountsMinFee);

			// Only display the "Pay fines" button if the selected total >= payamountsMinFee
			setSubmitButtonVisible(total.compareTo(minFee) >= 0);
		}
	}

	private Hashtable chargesMap;
	private Map chargesPaidMap;
	private String account;  // patron id
	private int precnum;
	private boolean tableColumnsLocated = false;
	private int checkboxColumn = -1;
	private int titleColumn = -1;
	private int amountColumn = -1;
	private int invoiceColumn = -1;
	private int statusColumn = -1;
}
