package com.taltalix.myselfcheck.cards;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.connect.money;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.AbstractTableCard;
import com.taltalix.myselfcheck.components.CustomTable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Patron Pay Card. Optionally displays a "Pay Selected Fines using Credit Card"
 * button. If cardholder has selected any charges that exceeds a designated
 * threshold, then the button is enabled; otherwise, it is disabled. Pressing
 * the button brings up the card for paying fines, by swipe or manually.
 * <p>
 * Within the selectable table, each line item represents a charge.
 * </p>
 */
public class PatronChargesCard extends AbstractTableCard {

	/**
	 * Set on each enter() from canPayFines(); it decides the column layout, the table weights, the
	 * renderer's column positions and whether the right summary is shown.
	 */
	private boolean useECommerce = false;
	private boolean showErrorMsg = false;
	private boolean tableColumnsLocated = false;
	private int checkboxColumn = -1;
	private int titleColumn = -1;
	private int amountColumn = -1;
	private int invoiceColumn = -1;
	private int statusColumn = -1;
	/**
	 * Selection count seen by the last SummaryRightFormatter.format() call; compared on the next
	 * call to set count_changed.
	 */
	private int nbrRowsSelected_saved = 0; 
	private boolean count_changed = false; 
	private Color foregroundColor;
	private Color backgroundColor;

	private Protocol protocol = Protocol.getInstance();
	private Session session = Session.getInstance();

	// =========================================================================
	// Constructors
	// =========================================================================
	public PatronChargesCard() {
		super("ScanItemCard", Utils.getLoginTimeoutValue());

		// needed to make formatters work with instances
		setTitle2Formatter(new TableTitle2Formatter());
		setTitle3Formatter(new TableTitle3Formatter());
		setSummaryLeftSideFormatter(new SummaryLeftFormatter());
		setSummaryRightSideFormatter(new SummaryRightFormatter());

		pack();

		foregroundColor = Utils.getDefaultForeground();
		backgroundColor = Utils.getDefaultBackground();

		// Set custom cell renderers
		miltable table = getTable();
		CustomCellRenderer customCellRenderer = new CustomCellRenderer();
		if (useECommerce) {
			table.setDefaultRenderer(boolean.class, customCellRenderer);
		}
		table.setDefaultRenderer(String.class, customCellRenderer);
	}

	// =========================================================================
	// Overridden AbstractTableCard Methods
	// =========================================================================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear(boolean timeout) {
	}

	/**
	 * Can this patron pay fines using a credit card?
	 * @return <code>CanPayFinesResponse</code> indicating whether this patron can be allowed or
	 * denied access to the Pay Fines Card, as well as whether an error message
	 * needs to displayed.
	 */
	private CanPayFinesResponse canPayFines() {

		CanPayFinesResponse response = new CanPayFinesResponse();

		// Is e-commerce turned on?
		if (!EOs.isMySelfcheckEcomOn()) {
			response.setUseECommerce(false);
			response.setDisplayErrorMessage(false);
			response.setMinFeeThresholdReached(false);
			return response;
		}

		// Have billed items, if any, been busied?
		if (! protocol.busiedAllBilledItems()) {
			response.setUseECommerce(false);
			response.setDisplayErrorMessage(true);
			response.setMinFeeThresholdReached(false);
			return response;
		}

		// Pulling $ from patron's credit card, so they must have a LIBUSER
		// account
		String libuser = Utils
				.getEcommerceManager()
				.lookupEcomAccountForPatron(
						session.getHomeLib(),
						session.getPatronRecid().getRecordNumber());
		// Without an e-commerce account nothing can be charged, so the card refuses e-commerce and
		// shows the can't-pay message.
		if (libuser == null) {
			response.setUseECommerce(false);
			response.setDisplayErrorMessage(true);
			response.setMinFeeThresholdReached(false);
			return response;
		}

		// has patron's charges' exceeded the minimum fee threshold?
		int payamountsMinFee = Preference.ECOM_MIN_FEE.getIntValue();
		money minFee = new money(payamountsMinFee);
		// Inclusive test: an amount owed exactly equal to the minimum fee counts as reached.
		if (session.getAmountOwed().compareTo(minFee) >= 0) {
			response.setUseECommerce(true);
			response.setMinFeeThresholdReached(true);
		}
		else {
			response.setUseECommerce(false);
			response.setMinFeeThresholdReached(false);
		}

		// Only the early refusals above ask for the error message; reaching this point never shows
		// it, even when the threshold is missed.
		response.setDisplayErrorMessage(false);

		return response;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method has been extended.
	 * </p>
	 */
	@Override
	public boolean enter() {

		// Did our super class accept the call to enter this card?
		if (super.enter() == false)
			return false;

		CanPayFinesResponse response = canPayFines();
		useECommerce = response.isUseECommerce();
		// Publishes the decision globally, not just on this card.
		Preference.setCanPayFine(useECommerce);

		if (useECommerce) {
			displaySubmitButton(Preference.BUTTON_TEXT_PAY_FINES,
					new SummaryRightFormatter(), new PatronChargesCard.SubmitAction());

			String libuser = Utils.getEcommerceManager()
					.lookupEcomAccountForPatron(
							session.getHomeLib(),
							session.getPatronRecid().getRecordNumber());
			// Kept on the session so the account is still available after this card is left.
			session.setLibuser(libuser);
		} else
			hideSubmitButton();

		loadTable(session.getChargesMap());

		if (response.isUseECommerce()) {
			if (response.isMinFeeThresholdReached()) {
				// Every row starts selected, so by default the patron pays all charges. The
				// listener is added after the initial selection, so that first change is not
				// delivered to this registration.
				ListSelectionModel lsm = getTable().getSelectionModel();
				lsm.setSelectionInterval(0, getTable().getRowCount() - 1);
				lsm.removeListSelectionListener(this);
				lsm.addListSelectionListener(this);
			}
		}

		refresh();

		// showErrorMsg is read by TableTitle2Formatter, so the title and the prompt show the same
		// message.
		if (response.isDisplayErrorMessage()) {
			showErrorMsg = true;
			setPromptMessage(
					Preference.ECOM_CANT_PAY_FINES_MESSAGE.getValue(), true);
		} else
			showErrorMsg = false;

		return true;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method has been extended.
	 * </p>
	 */
	@Override
	public Hashtable tableModelMapFilter(Hashtable map) {
		// Get total # rows in the model to be displayed on the table
		int rowCount = Integer.parseInt((String) map.get("rows"));

		// Initialize list to have same number of columns as the column names
		// from the map to be filtered.
		List<String> namesList = new ArrayList<String>();
		// Column names and types are '|'-separated and matched by position, so names[k] labels the
		// column whose type is coltypes[k].
		String[] names = map.get("names").toString().split("\\|");
		for (String name : names)
			namesList.add(name);

		// Get the column types for the map to be filtered.
		int checkboxColIndex = -1;
		int titleColIndex = -1;
		int amountColIndex = -1;
		int volumeColIndex = -1;
		int invoiceColIndex = -1;
		int statusColIndex = -1;
		int index = 0;
		// Any type not found leaves its index at -1, and the row.get() calls below then throw for
		// that column.
		String[] coltypes = map.get("coltypes").toString().split("\\|");
		for (String coltype : coltypes) {
			if (usingSubmitButton())
				if (coltype.equals("checkbox"))
					checkboxColIndex = index;
			if (coltype.equals("title"))
				titleColIndex = index;
			else if (coltype.equals("amount"))
				amountColIndex = index;
			else if (coltype.equals("_volume"))
				volumeColIndex = index;
			if (usingSubmitButton()) {
				if (coltype.equals("_invoice"))
					invoiceColIndex = index;
				else if (coltype.equals("status"))
					statusColIndex = index;
			}

			index++;
		}

		// Table data will be re-organized and hence use this new hashtable to
		// hold the re-organized data.
		Hashtable newMap = new Hashtable();
		for (Object key : map.keySet())
			newMap.put(key, map.get(key));

		// With the submit button the new names are " |<title label>|<amount label>|<invoice
		// name>|<status name>"; without it, only the title and amount labels. The blank first name
		// heads the checkbox column.
		StringBuffer buf = new StringBuffer();
		if (usingSubmitButton()) {
			buf.append(" ");
			buf.append('|');
		}
		buf.append(Preference.TITLE_COLUMN_LABEL.getValue());
		buf.append('|');
		buf.append(Preference.AMOUNT_COLUMN_LABEL.getValue());
		if (usingSubmitButton()) {
			buf.append('|');
			buf.append(namesList.get(invoiceColIndex));
			buf.append('|');
			buf.append(namesList.get(statusColIndex));
		}
		newMap.put("names", buf.toString());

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
			buf.append("_invoice"); // hidden
			buf.append('|');
			// The source type "status" is renamed "_status" here; locateTableModelColumns() looks
			// for "_status".
			buf.append("_status"); // hidden
		}
		newMap.put("coltypes", buf.toString());

		// Build each row of the table's model from the filtered map and place
		// into the re-organized hashtable
		int rowNumber = 0;
		for (int i = 0; i < rowCount; i++) {
			Vector<String> row = (Vector<String>) map.get("row" + i);

			// Build row
			Vector<String> entry = new Vector<String>(6);
			if (usingSubmitButton())
				entry.add(row.get(checkboxColIndex));
			// The volume column is read whether or not the submit button is used, so the source
			// map must always carry "_volume".
			entry.add(Preference.getTitleVol(row.get(titleColIndex),
					row.get(volumeColIndex), 1));
			entry.add(row.get(amountColIndex));
			if (usingSubmitButton()) {
				entry.add(row.get(invoiceColIndex));
				entry.add(row.get(statusColIndex));
			}

			newMap.put("row" + rowNumber, entry);
			rowNumber++;
		}

		return newMap;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This method has been extended.
	 * </p>
	 */
	@Override
	public void setupTableWeights(miltablemodel model) {
		// Weights add up to 1.0 in both layouts; the checkbox column takes its share from title
		// and amount.
		if (useECommerce) {
			model.setColumnTypeWeight("checkbox", 0.10f);
			model.setColumnTypeWeight("title", 0.75f);
			model.setColumnTypeWeight("amount", 0.15f);
		} else {
			model.setColumnTypeWeight("title", 0.80f);
			model.setColumnTypeWeight("amount", 0.20f);
		}
	}

	/**
	 * Removes selected rows from the current table.
	 */
	public void removeSelectedRowsFromTable() {
		locateTableModelColumns();

		// this should never happen, but just in case...
		if (!(checkboxColumn != -1 && invoiceColumn != -1))
			return;

		miltable table = getTable();
		miltablemodel model = table.getTableModel();

		// reverse order to account for previously deleted rows
		for (int i = model.getRowCount() - 1; i >= 0; i--) {
			// Unboxing: a checkbox cell must hold a non-null Boolean or this throws.
			boolean selected = (Boolean) model.getValueAt(i, checkboxColumn);
			if (selected)
				model.removeRow(i);
		}
	}

	/**
	 * Locates the model's table columns needed by the {@link #valueChanged}
	 * method.
	 */
	private void locateTableModelColumns() {
		if (tableColumnsLocated)
			return;

		miltablemodel model = getTable().getTableModel();
		int colCount = model.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			String columnType = model.getColumnType(i);
			if (columnType.equals("checkbox"))
				checkboxColumn = i;
			else if (columnType.equals("title"))
				titleColumn = i;
			else if (columnType.equals("amount"))
				amountColumn = i;
			else if (columnType.equals("_invoice"))
				invoiceColumn = i;
			else if (columnType.equals("_status"))
				statusColumn = i;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * This method has been extended to validate whether or not the submit
	 * button should be enabled.
	 * If the total amount of charges that the cardholder would like to pay
	 * does not reach the e-commerce minimum fee, then the submit button will
	 * be disabled.
	 * </p>
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);

		// 1. empty last pay fines selection
		// 2. repopulate pay fines selection
		// 3. validate whether or not submit button should be enabled.
		session.clearTotalPatronChargesToPay();

		miltable table = getTable();
		miltablemodel model = (miltablemodel) table.getModel();

		int[] selectedRows = table.getSelectedRows();

		// Is anything still selected?
		if (selectedRows == null || selectedRows.length == 0) {
			// No! So disable submit button and exit method
			setSubmitButtonEnabled(false);
			return;
		}

		// Column lookup comes after the empty check, so an empty selection never touches the model
		// columns.
		locateTableModelColumns();

		// Iterate over each selected row and add appropriate info to total
		// charges to pay.
		money total = new money();
		for (int row : selectedRows) {
			String title = (String) model.getValueAt(row, titleColumn);
			String status = (String) model.getValueAt(row, statusColumn);
			String invoice = (String) model.getValueAt(row, invoiceColumn);
			String amount = (String) model.getValueAt(row, amountColumn);
			PatronCharge charge = new PatronCharge(
					Integer.parseInt(invoice != null ? invoice : "0"),
					status,
					title,
					new money(amount),
					new money(amount),
					new money(0L),
					new money(0L));
			session.addPatronChargeToPay(charge);
			total.add(charge.getCharge());
		}

		// Use withdraw limit (e-commerce minimum fee) as the threshold
		int payamountsMinFee = Preference.ECOM_MIN_FEE.getIntValue();
		money minFee = new money(payamountsMinFee);
		// Same inclusive rule as canPayFines(), but applied to the selected rows only. With a
		// minimum of 5.00, selecting 2.00 and 3.00 enables the button.
		setSubmitButtonEnabled(total.compareTo(minFee) >= 0);

		if (useECommerce) {
			// count_changed comes from the last SummaryRightFormatter run, so the button is
			// rebuilt only when the selection count differed at that run.
			// refreshSummaryRightLabel() may update it again.
			if (count_changed)
			{
				displaySubmitButton(Preference.BUTTON_TEXT_PAY_FINES, new SummaryRightFormatter(),
						new PatronChargesCard.SubmitAction());
			}
			refreshSummaryRightLabel();
		}

	}

	// =========================================================================
	// Business Rule Violation Class
	// =========================================================================
	/**
	 * Returns the response required by the client to determine what to do if
	 * any. Is the patron is using an e-commerce fines payment device, thus
	 * impacting whether or not the user will be denied access to the card.
	 */
	private class CanPayFinesResponse {

		boolean useECommerce;
		boolean displayErrorMessage;
		boolean minFeeThresholdReached;

		public void setUseECommerce(boolean b) {
			useECommerce = b;
		}

		public boolean isUseECommerce() {
			return useECommerce;
		}

		public void setDisplayErrorMessage(boolean b) {
			displayErrorMessage = b;
		}

		public boolean isDisplayErrorMessage() {
			return displayErrorMessage;
		}

		public void setMinFeeThresholdReached(boolean b) {
			minFeeThresholdReached = b;
		}

		public boolean isMinFeeThresholdReached() {
			return minFeeThresholdReached;
		}
	}

	// =========================================================================
	// Title2Picker
	// =========================================================================
	/**
	 * Shows the can't-pay-fines message when the patron cannot pay fines
	 * through e-commerce; otherwise the minimum fee title.
	 */
	private class TableTitle2Formatter implements PreferenceFormatter {
		@Override
		public String format() {
			if (showErrorMsg)
				return Preference.ECOM_CANT_PAY_FINES_MESSAGE.getValue();
			else if (! EOs.isMySelfcheckEcomOn())
				return "";
			else {
				// Using new 2011 messaging
				Preference titlePattern = Preference.CHARGES_TABLE_TITLE2_2011;
				money fee = Preference.ECOM_MIN_FEE.getMoneyValue();
				// The fee is passed as a money object, so the pattern's argument decides how it is
				// printed.
				return titlePattern.format(new Object[]{fee});
			}
		}
	}

	// =========================================================================
	// Title3Picker
	// =========================================================================
	private class TableTitle3Formatter implements PreferenceFormatter {
		@Override
		public String format() {
			if (useECommerce == false)
				return "";
			else
				return Preference.CHARGES_TABLE_TITLE3.getValue();
		}
	}

	// =========================================================================
	// SummaryLeftPicker
	// =========================================================================
	private class SummaryLeftFormatter implements PreferenceFormatter {
		@Override
		public String format() {
			miltablemodel tm = (miltablemodel) getTable().getModel();
			int amountColIndex = tm.findColumn("amount");
			// Totals every row, not just the selected ones; compare SummaryRightFormatter.
			money total = new money(0L);
			for (int row = 0; row < tm.getRowCount(); row++) {
				String value = (String) tm.getValueAt(row, amountColIndex);
				money amount = new money(value);
				total.add(amount);
			}
			// Use 2011 preference
			return Preference.SUMMARY_TEXT_TOTAL_CHARGES_2011.format(new Object[]{
					total.toString()
			});
		}
	}

	// =========================================================================
	// SummaryRightPicker
	// =========================================================================
	private class SummaryRightFormatter implements PreferenceFormatter {
		@Override
		public String format() {
			if (useECommerce == false)
				return "";

			miltable table = getTable();
			miltablemodel tm = (miltablemodel) table.getModel();
			int amountColIndex = tm.findColumn("amount");
			money total = new money(0L);
			
			int[] selectedRows = table.getSelectedRows();
			// A null selection array leaves the total at zero and does not update the saved count.
			if (selectedRows != null) {
				int nbrRowsSelected = selectedRows.length;
				
				// Formatting has a side effect: it records the selection count and whether it
				// changed since the previous format.
				if (PatronChargesCard.this.nbrRowsSelected_saved != nbrRowsSelected)
				{
					PatronChargesCard.this.count_changed = true;
				} else {
					PatronChargesCard.this.count_changed = false;
				}
				PatronChargesCard.this.nbrRowsSelected_saved = nbrRowsSelected;
				
				for (int row : selectedRows) {
					String value = (String) tm.getValueAt(row, amountColIndex);
					money amount = new money(value);
					total.add(amount);
				}
			}
			// Use new 2011 messaging
			return Preference.SUMMARY_TEXT_TOTAL_CHARGES_TO_PAY_2011.format(new Object[]{
					total.toString()
			});
		}
	}

	// =========================================================================
	// SubmitActionListener
	// =========================================================================
	/**
	 * Displays the <code>PayFinesWithSwipeCard</code> or the
	 * <code>PayFinesManuallyCard</code>, provided the patron's fines region is
	 * locked; otherwise shows a message that fines can't be paid right now.
	 */
	private class SubmitAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			if (!session.isCurrentPatronFinesRegionLocked()) {
				setPromptMessage(
						Preference.ECOM_CANT_PAY_FINES_TEMPORARILY_MESSAGE
								.getValue(), true);
				return;
			}

			String nextCard;

			// Can cardholder pay fines by swiping their credit card?
			if (EOs.isMySelfcheckSwipeOn())
				nextCard = "PayFinesWithSwipeCard";
			else
				nextCard = "PayFinesManuallyCard";

			getCardPanel().showCard(nextCard);
		}
	}

	// =========================================================================
	// Customer Renderer Class
	// =========================================================================
	/**
	 * A cell-renderer class for this card's miltable object. Rows may use
	 * alternating background colors.
	 * <p>
	 * Line wrapping is performed at the word level and uses the width of the
	 * column to determine when a line should wrap.
	 * </p>
	 */
	private class CustomCellRenderer extends DefaultTableCellRenderer {

		private Color oddBackground = Utils
				.getColorCode(Preference.ODD_ROW_BACKGROUND_COLOR);
		private Color evenBackground = Utils
				.getColorCode(Preference.EVEN_ROW_BACKGROUND_COLOR);

		public CustomCellRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column) {

			if (value == null)
				value = "";

			boolean oddRow = row % 2 == 1;
			boolean useAlternatingColors = ((CustomTable) table)
					.isUsingAlternatingColors();

			int titleCol;
			int amountCol;
			// Hard-coded positions match the column order built in tableModelMapFilter(): with
			// e-commerce the checkbox is column 0, title 1 and amount 2.
			if (useECommerce) {
				titleCol = 1;
				amountCol = 2;
			} else {
				titleCol = 0;
				amountCol = 1;
			}

			// A new panel is built for each cell painted; nothing is reused between calls.
			JPanel panel = new JPanel(new BorderLayout());
			// 40-pixel right padding inside every rendered cell.
			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));

			if (useAlternatingColors) {
				if (oddRow)
					panel.setBackground(oddBackground);
				else
					panel.setBackground(evenBackground);
			} else {
				panel.setBackground(backgroundColor);
			}
			panel.setForeground(foregroundColor);

			JLabel top = new JLabel();
			top.setFont(table.getFont());
			if (useAlternatingColors) {
				if (oddRow)
					top.setBackground(oddBackground);
				else
					top.setBackground(evenBackground);
			} else {
				panel.setBackground(backgroundColor);
			}

			JLabel bottom = new JLabel();
			bottom.setFont(table.getFont());
			if (useAlternatingColors) {
				if (oddRow)
					bottom.setBackground(oddBackground);
				else
					bottom.setBackground(evenBackground);
			} else {
				panel.setBackground(backgroundColor);
			}

			// Word Wrap Text
			BreakIterator boundary = BreakIterator.getWordInstance();
			boundary.setText(value.toString());

			int start = boundary.first();
			int end = boundary.next();
			FontMetrics fm = this.getFontMetrics(table.getFont());
			int cellWidth = table.getColumnModel().getColumn(column).getWidth();
			int trialWidth;

			if (column == titleCol) {
				StringBuffer trial = new StringBuffer();
				StringBuffer real = new StringBuffer();

				String dummyStr = "MM";
				// "MM" width is kept free as a margin. With a 200-pixel column and a 20-pixel
				// "MM", words go on the top line while their running width is at most 180.
				int dummyWidth = SwingUtilities.computeStringWidth(fm, dummyStr);

				// next() returns BreakIterator.DONE (-1) past the end. Word segments include the
				// spaces, so the text is rebuilt with its spacing intact.
				while (end != -1) {
					String word = value.toString().substring(start, end);
					trial.append(word);
					trialWidth = SwingUtilities.computeStringWidth(fm,
							trial.toString());
					if (trialWidth + dummyWidth > cellWidth) {
						break;
					}
					real.append(word);
					start = end;
					end = boundary.next();
				}
				String topMsg = real.toString();
				// Only two lines: everything after the first line goes to the bottom label
				// unwrapped. If the first word alone is too wide, the top line is empty and the
				// whole text is on the bottom.
				String bottomMsg = value.toString().substring(start);

				top.setText(topMsg);
				bottom.setText(bottomMsg);

				if (bottom.getText().length() == 0)
					panel.add(top, BorderLayout.CENTER);
				else {
					panel.add(top, BorderLayout.NORTH);
					panel.add(bottom, BorderLayout.CENTER);
				}
			} // amount column
			else if (column == amountCol) {
				// Amount text splits at the first '|' only. "1.50|Overdue" shows "1.50" over
				// "Overdue"; text with no '|' uses just the top label, centred.
				String amount[] = value.toString().trim().split("\\|", 2);
				top.setText(amount[0].toString());
				if (amount.length > 1)
					bottom.setText(amount[1]);
				else
					bottom.setText("");

				if (bottom.getText().length() == 0)
					panel.add(top, BorderLayout.CENTER);
				else {
					panel.add(top, BorderLayout.NORTH);
					panel.add(bottom, BorderLayout.CENTER);
				}
			}

			if (useAlternatingColors) {
				if (oddRow)
					top.setBackground(oddBackground);
				else
					top.setBackground(evenBackground);
			} else
				top.setBackground(backgroundColor);
			top.setForeground(Utils.getDefaultForeground());
			bottom.setForeground(Utils.getDefaultForeground());
			return panel;
		}
	}

}
