package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.BasicTableModel;
import com.taltalix.amountdata;
import com.taltalix.iiilog;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class BlanketPOTableModel
    extends BasicTableModel {
	
	private final DefaultBPOTableColumn CHECKBOX_COLUMN = new CheckBoxColumn();

	private final DefaultBPOTableColumn ORDER_COLUMN = new OrderNumColumn();

	private final DefaultBPOTableColumn TITLE_COLUMN = new TitleColumn();

	private final DefaultBPOTableColumn AMOUNT_COLUMN = new AmountColumn();

	private final DefaultBPOTableColumn COPY_COLUMN = new CopyColumn();

	private final DefaultBPOTableColumn FUND_COLUMN =  new FundColumn();
	
	private final DefaultBPOTableColumn LINE_COPY_COLUMN = new LineCopyColumn();

	private final DefaultBPOTableColumn LINE_AMOUNT_COLUMN = new LineAmountColumn();
	
	private final DefaultBPOTableColumn MESSAGE_COLUMN = new MessageColumn();

	private static final milstring m_String = milstring.getInstance();

	private final ArrayList COLUMNS = new ArrayList();

	private Vector m_Data; //data in table's format

	private Vector m_MainGroup; //the blanket po lines

	private UpdateNotifier m_Notify; //tell people that our status has changed

    private Invoice m_Invoice; //the invoice object we're working on

	// a class for holding constants
	private static class Lines {
		//distinct instances, compared by identity
		public static final Lines WORKING = new Lines();

		public static final Lines NON_WORKING = new Lines();
	}

	public interface UpdateNotifier {
		public void updateNotify();
	}

	/**
	 * Bridges line updates to the model's notifier. A failed update notifies no one.
	 */
	private class NotificationHandler implements WorkingInvoiceLine.UpdateHandler {
		public void success() {
			updateNotify();
		}

		public void failure() {
			//do nothing...
		}
	}
	
	private abstract static class DefaultBPOTableColumn {
		
		Class getColumnClass() {
			return String.class;
		}
		
		abstract String getColumnName();
		
		abstract float getColumnWeight();
		
		abstract Object getValue(WorkingInvoiceLine.FundEntry e);
		
		void setData(WorkingInvoiceLine.FundEntry e, Object data) {
			//by default do nothing...
		}
		
		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			return false;
		}

		abstract Border getDisplayBorder(WorkingInvoiceLine.FundEntry e);
	}
	
	private class CheckBoxColumn extends DefaultBPOTableColumn {

		private String displayName = "";
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e != null) {
				// A row without an entry shows as unchecked.
				return e.isSelected() ? Boolean.TRUE : Boolean.FALSE;
			}
			return Boolean.FALSE;
		}

		void setData(WorkingInvoiceLine.FundEntry e, Object data) {
			// Values of any other type are ignored.
			if (data instanceof Boolean) {
				e.setSelected(((Boolean) data).booleanValue());
			}
		}

		Class getColumnClass() {
			return Boolean.class;
		}

		float getColumnWeight() {
			return 0.05f;
		}

		String getColumnName() {
			return displayName;
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			return BorderFactory.createEmptyBorder();
		}

		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			// Only primary entries can be checked or unchecked.
			return e.isPrimary();
		}
	}
	
	private class OrderNumColumn extends DefaultBPOTableColumn {
		
		private String displayName = m_String.getString("Order #");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getOrderNum(true);
		}

		float getColumnWeight() {
			return 0.12f;
		}

		String getColumnName() {
			return displayName;
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			// Border index is chosen by the entry and is not the column position. Amount and
			// Amt/Fund share 4, and Copies to Pay and Copies share 3.
			return e.getDisplayBorder(0);
		}
	}
	
	private class TitleColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Title");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getTitle(true);
		}

		float getColumnWeight() {
			return 0.3f;
		}

		String getColumnName() {
			return displayName;
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(1);
		}
	}
	
	private class FundColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Fund");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getFund();
		}

		float getColumnWeight() {
			return 0.075f;
		}

		String getColumnName() {
			return displayName;
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(2);
		}
	}
	
	private class CopyColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Copies to Pay");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			// Zero copies to pay is shown as a blank cell rather than 0.
			if (e == null || e.getCopiesToPay(true) == 0) {
				return null;
			} else {
				return new Integer(e.getCopiesToPay(true));
			}
		}

		Class getColumnClass() {
			return Integer.class;
		}
		
		float getColumnWeight() {
			return 0.07f;
		}

		String getColumnName() {
			return displayName;
		}
		
		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			// Editable only when a positive maximum copy count exists and the entry allows
			// editing.
			return e.getMaxCopy() > 0 && e.isEditable();
		}
		
		void setData(WorkingInvoiceLine.FundEntry e, Object data) {
			if (!(data instanceof Integer)) {
				return;
			}

			// A new handler per edit; on success the model's listener is notified.
			e.setCopy(((Integer) data), new NotificationHandler());
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(3);
		}
	}
	
	private class AmountColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Amount");

		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getTotalAmount(true);
		}

		Class getColumnClass() {
			return amountdata.class;
		}

		float getColumnWeight() {
			// Weights are relative widths and do not sum to 1; this column is wider under the web
			// skin.
			return AppContext.isWebSkin() ? 0.11f : 0.09f;
		}

		String getColumnName() {
			return displayName;
		}

		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			return e.isEditable();
		}

		void setData(WorkingInvoiceLine.FundEntry e, Object data) {
			if (!(data instanceof amountdata)) {
				return;
			}

			e.setAmount(((amountdata) data), new NotificationHandler());
		}

		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(4);
		}
	}
	
	private class LineAmountColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Amt/Fund");

		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getAmount();
		}

		Class getColumnClass() {
			return amountdata.class;
		}

		float getColumnWeight() {
			return 0.09f;
		}

		String getColumnName() {
			return displayName;
		}
		
		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			return false;
		}

		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(4);
		}
	}
	
	private class LineCopyColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Copies");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			// Zero copies is shown as a blank cell rather than 0.
			if (e == null || e.getCopy() == 0) {
				return null;
			} else {
				return new Integer(e.getCopy());
			}
		}

		Class getColumnClass() {
			return Integer.class;
		}
		
		float getColumnWeight() {
			return 0.07f;
		}

		String getColumnName() {
			return displayName;
		}
		
		boolean isEditable(WorkingInvoiceLine.FundEntry e) {
			return false;
		}

		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(3);
		}
	}
	
	private class MessageColumn extends DefaultBPOTableColumn {

		private String displayName = m_String.getString("Message");
		
		Object getValue(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return "";
			}
			return e.getMessage();
		}

		float getColumnWeight() {
			return 0.33f;
		}

		String getColumnName() {
			return displayName;
		}
		
		Border getDisplayBorder(WorkingInvoiceLine.FundEntry e) {
			if (e == null) {
				return null;
			}

			return e.getDisplayBorder(5);
		}
	}

	public BlanketPOTableModel() {
        // Insertion order defines the column index used by every lookup below; reordering these
        // moves the columns on screen.
        COLUMNS.add(CHECKBOX_COLUMN);
        COLUMNS.add(ORDER_COLUMN);
        COLUMNS.add(TITLE_COLUMN);
        COLUMNS.add(AMOUNT_COLUMN);
        COLUMNS.add(COPY_COLUMN);
        COLUMNS.add(FUND_COLUMN);
        COLUMNS.add(LINE_COPY_COLUMN);
        COLUMNS.add(LINE_AMOUNT_COLUMN);
        COLUMNS.add(MESSAGE_COLUMN);
	}

	/**
	 * set the notify callback
	 * @param unn the notification callback
	 */
	public void setUpdateNotifier(UpdateNotifier unn) {
		m_Notify = unn;
	}

	/**
	 * call the notify callback
	 */
	public void updateNotify() {
		if (m_Notify != null) {
			m_Notify.updateNotify();
		}
	}

	/**
	 * returns the value of the given column for the entry at the given row.
	 * If the row or column is out of range, it returns null.
	 *
	 * @param x the row
	 * @param y the column
	 * @return the object at (x,y)
	 */
	public Object getActualValueAt(int x, int y) {
		WorkingInvoiceLine.FundEntry e = getEntryAt(x);
		// Column indexes follow the order COLUMNS was filled in the constructor.
		if (e == null || y < 0 || y >= getColumnCount()) {
			return null;
		}

		return ((DefaultBPOTableColumn) COLUMNS.get(y)).getValue(e);
	}

	/** this saves the value to the entry at the given cell
	 *
	 * @param aValue
	 * @param x
	 * @param y
	 */
	public void setValueAtActualCell(Object aValue, int x, int y) {
		WorkingInvoiceLine.FundEntry e = getEntryAt(x);
		if (e == null || y < 0 || y >= getColumnCount()) {
			return;
		}

		((DefaultBPOTableColumn) COLUMNS.get(y)).setData(e, aValue);

		// Fires even when setData ignored a value of the wrong type.
		this.fireTableDataChanged();
	}

	/**
	 * a table model overriding function that returns
	 * the size of our COLUMNS list.
	 *
	 * @return total number of columns
	 */
	public int getColumnCount() {
		return COLUMNS.size();
	}

	/**
	 * return the column name for the given column
	 *
	 * @param columnID the index of the column
	 * @return the name of the column at columnID
	 */
	public String getColumnName(int columnID) {
		return ((DefaultBPOTableColumn) COLUMNS.get(columnID)).getColumnName();
	}

	/**
	 * What class is the value in the given column?
	 *
	 * @param columnID the index of the column
	 * @return the class of the column at columnID
	 */
	public Class getColumnClass(int columnID) {
		return ((DefaultBPOTableColumn) COLUMNS.get(columnID)).getColumnClass();
	}

	/**
	 * return the relative width of the given column
	 *
	 * @param columnID the index of the column
	 * @return the weight of the column at columnID
	 */
	public float getColumnWeight(int columnID) {
		return ((DefaultBPOTableColumn) COLUMNS.get(columnID)).getColumnWeight();
	}

	/**
	 * get the rowcount off the vector
	 *
	 * @return the size of the vector m_Data
	 */
	public int getActualRowCount() {
		if (m_Data == null) {
			return 0;
		} else {
			return m_Data.size();
		}
	}

	/**
	 * get the number of orders
	 *
	 * @return the number of orders
	 */
	public int getOrdersCount() {
		if (m_MainGroup == null) {
			return 0;
		} else {
			return m_MainGroup.size();
		}
	}

	/**
	 * should this cell be editable?
	 *
	 * @param row the cell's row
	 * @return true if the cell should be editable
	 */

	public boolean isCellEditable(int row, int column) { //row,column
		WorkingInvoiceLine.FundEntry line = getEntryAt(row);
		if (line == null) {
			return false;
		}

		DefaultBPOTableColumn col = (DefaultBPOTableColumn) COLUMNS.get(column); 
		// These guards run before the column's own rule: a missing total amount or a non-positive
		// copies-to-pay count locks the cell. The entry is non-null here, which the columns'
		// isEditable methods depend on.
		if (col == AMOUNT_COLUMN && line.getTotalAmount(true) == null) {
			return false;
		}

		if (col == COPY_COLUMN && line.getCopiesToPay(true) <= 0 ) {
			return false;
		}

		return col.isEditable(line);
	}

	/**
	 * get the entry at index i
	 *
	 * @param i the index of the entry to get
	 * @return the entry at the give index
	 */
	protected WorkingInvoiceLine.FundEntry getEntryAt(int i) {
		// Rows outside getRowCount() yield null, which every caller treats as "no cell".
		if (i < 0 || i >= getRowCount()) {
			return null;
		} else {
			return  (WorkingInvoiceLine.FundEntry) m_Data.get(i);
		}
	}

	/**
	 * load up data from search
	 *
	 * @param search the search data to load
	 * @param inv the invoice to load with
	 * @return true if it all worked
	 */
	public boolean load(BlanketPOWorkspace.SearchData search, Invoice inv) {

		//do search
		Map results = milpayprotocol.getInstance().blanketPOSearch(search.getID());

		// clear the lines ...
		m_Data = new Vector();
		m_MainGroup = new Vector();

		String sStatus = (String) results.get("status");
		if (sStatus != null && sStatus.equals("ok")) {
			// The invoice is only kept on a successful search. Calls that use m_Invoice work
			// against the last successful load.
			m_Invoice = inv;

			//then parse results
			Vector orderRecords = (Vector) results.get("recnums");
			if (orderRecords != null) {
				// Sorting fixes the row order independent of server order. The elements are cast
				// to String below, so they must be mutually comparable.
				Collections.sort(orderRecords);
			}
			debug("results from server: " + orderRecords);

			if (orderRecords != null && orderRecords.size() > 0) {
				Iterator i = orderRecords.iterator();
				while (i.hasNext()) {
					WorkingInvoiceLine InvLine = new WorkingInvoiceLine(false, (String) i.next(), inv);
					m_MainGroup.add(InvLine);
				}

				//go through and get data for the invoiceLine
				refreshData(m_Invoice);
				fireTableDataChanged();
				return true;
			} else {
				// An ok status with no record numbers counts as failure.
				search.setErrorMessage("Search found no match.");
				return false;
			}
		} else { //fail
			String sMessage = (String) results.get("message");
			if (sMessage != null) {
				search.setErrorMessage(sMessage);
			} else {
				search.setErrorMessage("BlanketPO search failure.");
			}

			return false;
		}
	}

	/**
	 * refresh the data. Have the lines repaint themselves, checking against
	 * the max copy number and the current invoice's vendor status
	 *
	 * @param inv the invoice to use
	 */
	public void refreshData(Invoice inv) {
		debug("refreshData");
		if (inv == null) {
			debug("attempt to refresh null invoice error");
			return;
		}

		if (m_Data == null) {
			debug("attempt to refresh null data error");
			return;
		}

		//clear what we have
		m_Data.clear();

		if (m_MainGroup != null && m_MainGroup.size() > 0) {

			//start counting up lines we have
			inv.getIncompleteLine();
			// Start the running count from the invoice's line items minus one for the blanket PO
			// line itself. Each selected line adds its entries cumulatively, in m_MainGroup order,
			// so a line is flagged by what comes before it plus itself. Example: 5 items gives 4;
			// max 10; selected A with 3 entries gives 7, not flagged; selected B with 4 gives 11 >
			// 10, so B is flagged. An unselected line adds nothing but is still checked against
			// the running total.
			int totalLines = inv.getNumLineItem() - 1; //get total lines, minus bpo line
			Vector vendors = new Vector();
			Iterator i = m_MainGroup.iterator();
			while (i.hasNext()) {
				WorkingInvoiceLine InvLine = (WorkingInvoiceLine) i.next();
				//count the entries of the selected lines
				if (InvLine.isSelected()) {
					totalLines += InvLine.getNumEntries();
				}
				InvLine.maxCopiesReached(totalLines > (inv.getMaxItems()), inv);

				//this is more complicated estimation logic....
				//a vendor can come from multiple blanket-po's....
				//so if we have already "used up our vendor" from a previous line,
				//even though THIS line may be good, we still wont accept it....
				//ok, AFTER WE ARE READY, we will create a list of vendors,
				//add to the list each time we see a new vendor.
				//NOTES: once added, remain in list.
				String sVendor = InvLine.getVendor();
				// Lines with no vendor are skipped and never enter the vendor list. The list only
				// grows within one refresh, so a later line whose new vendor is already listed is
				// not marked as changed.
				if (sVendor != null) {
					// While no vendor has been listed, a new vendor is only marked as changed if
					// the invoice already has one. If the vendor is not new, the list stays empty,
					// so the next line is judged by this branch again.
					if (vendors.isEmpty()) {
						if (inv.newVendor(sVendor)) {
							if (inv.hasVendor()) { //can be a new vendor, and the invoice an existing vend
								InvLine.vendorChanged(true);
							}
							vendors.add(sVendor);
						} else {
							InvLine.vendorChanged(false);
						}
					} else { //we have existing vendors
						// Once a vendor is listed, only a new vendor not yet listed is marked as
						// changed, and it is added so later lines with the same vendor are not.
						if (inv.newVendor(sVendor) && !vendors.contains(sVendor)) {
							InvLine.vendorChanged(true);
							vendors.add(sVendor);
						} else {
							InvLine.vendorChanged(false);
						}
					}
				}

				//now grab all of the entries from the line and put into our list
				m_Data.addAll(InvLine.getDisplayEntries());
			}
		}

		// Fires even when there are no lines, so listeners see the cleared state. The early
		// returns above skip both notifications and leave the rows as they were.
		updateNotify();
		fireTableDataChanged();
	}

	/**
	 * check if we can proceed
	 *
	 * @return true if at least one entry is selected and every selected entry is accepted
	 */
	public boolean canProcess() {

		if (m_Data == null || m_Data.size() == 0) { //if nothing here, we cant
			return false;
		}

		//search for the one necessary value -- and reason -- that we can proceed
		boolean hasData = false;
		Iterator i = m_Data.iterator();
		while (i.hasNext()) {
			WorkingInvoiceLine.FundEntry line =  (WorkingInvoiceLine.FundEntry) i.next();
			if (line.isSelected() && line.isAccepted()) {
				hasData = true;
			} else if (line.isSelected() && !line.isAccepted()) { //also, if we find 1 problem, dont proceed
				return false;
			}
		}

		return hasData;
	}


	/**
	 * cancel all active lines. clear our group and data
	 */
	public void cancelAll() {
		// Assumes load() has run; m_MainGroup and m_Data are null before the first load.
		Iterator i = m_MainGroup.iterator();
		while (i.hasNext()) {
			WorkingInvoiceLine line = (WorkingInvoiceLine) i.next();
			line.cancel();
		}
		m_MainGroup.clear();
		m_Data.clear();
		fireTableDataChanged();
	}

	/**
	 * remove the line from the group and entry data
	 *
	 * @param i the cell number that's a part of the line we want cancelled
	 */
	public void cancel(int i) {
		WorkingInvoiceLine.FundEntry entry = getEntryAt(i);
		if (entry != null) {
			// Cancelling an entry cancels its whole owning line, which may remove several rows.
			// The refresh is needed because line counts and vendor flags are cumulative across
			// lines.
			WorkingInvoiceLine line = entry.cancel(); //cancel it, grab its line

			//remove from the non-data group data
			m_MainGroup.remove(line);

			//recheck the maxes because we removed one of us
			refreshData(m_Invoice);
		}
	}

	/**
	 * force the entry out of the "busy" state
	 *
	 * @param i the line number to force
	 */
	public void forceUnbusy(int i) {
		WorkingInvoiceLine.FundEntry entry = getEntryAt(i);
		// Rows are only reloaded when the entry reports that it actually left the busy state.
		if (entry != null && entry.forceUnbusy()) {
			refreshLine(i);
		}
	}

	/**
	 * reload the entry at the given row and refresh the table if it changed
	 */
	public void refreshLine(int i) {
		WorkingInvoiceLine.FundEntry entry = getEntryAt(i);
		if (entry != null && entry.reload(m_Invoice)) {
			refreshData(m_Invoice);
		}
	}

	public void refreshLine(int i, amountdata am) {
		WorkingInvoiceLine.FundEntry entry = getEntryAt(i);
		// Reloads the entry's line with the new amount; rows are only rebuilt when the reload
		// reports a change.
		if (entry != null && entry.m_MainGroup.reload(m_Invoice,am)) {
			refreshData(m_Invoice);
		}
	}

	public void refreshLine(int i, Integer Int) {
		WorkingInvoiceLine.FundEntry entry = getEntryAt(i);
		if (entry != null && entry.m_MainGroup.reload(m_Invoice,Int)) {
			refreshData(m_Invoice);
		}
	}

	/**
	 * get the collection of lines that are used in a finished invoice
	 *
	 * @return a Vector of WorkingInvoiceLines that are used
	 */
	public Vector getWorkingLines() {
		return getLines(Lines.WORKING);
	}

	/**
	 * get the collection of lines that are not working lines
	 *
	 * @return a Vector of WorkingInvoiceLines that are not used
	 */
	public Vector getNonWorkingLines() {
		return getLines(Lines.NON_WORKING);
	}

	/**
	 * using the type constant, go through the m_MainGroup Vector
	 * and search for either the "non-working" (not accepted or not selected) lines
	 * or "used/active" (accepted, and selected) lines
	 *
	 * @param type which type we want
	 * @return Vector of WorkingInvoiceLines based on the type
	 */
	private Vector getLines(Lines type) {
		Vector mainVector = new Vector();
		if (m_MainGroup == null || m_MainGroup.size() == 0) {
			// Returns null when there are no lines at all, but an empty Vector when lines exist
			// and none match; callers must handle both.
			return null;
		}

		//don't want to worry about concurrent mods, so we'll make a clone
		Vector cloneVector = (Vector) m_MainGroup.clone();
		Iterator i = cloneVector.iterator();
		while (i.hasNext()) {
			WorkingInvoiceLine line = (WorkingInvoiceLine) i.next();
			// Lines constants are compared by identity; any value other than WORKING is treated as
			// non-working.
			if (type == Lines.WORKING) {
				//these are COMPLETE lines...
				if (line.isAccepted() && line.isSelected()) {
					mainVector.add(line);
				}
			} else { //Non-Working
				if (!(line.isAccepted() && line.isSelected())) {
					mainVector.add(line);
				}
			}
		}

		return mainVector;
	}
	
	public Border getDisplayBorder(int row, int column) {
		WorkingInvoiceLine.FundEntry e = getEntryAt(row);
		if (e != null && column >= 0 && column < getColumnCount()) {
			return ((DefaultBPOTableColumn) COLUMNS.get(column)).getDisplayBorder(e);
		}
		return null;
	}
	
	private void debug(String str) {
		iiilog.sysprint_abbr(this, "BlanketPOTableModel", str);
	}
}
