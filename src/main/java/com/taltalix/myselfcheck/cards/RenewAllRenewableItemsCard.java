/*
 * Renews every renewable item a patron has checked out and shows the outcome in a table with
 * renewed, title and due-date columns. On entry it fetches the checked-out items, and
 * tableModelMapFilter reshapes that map into six columns. Each renewable row is then sent through
 * the protocol, and its renewed cell and due date are filled in from the reply. Successful
 * renewals that return slip data are added to the session's due slip. The column-index fields are
 * shared state: they first point into the source map, then into the reshaped table model.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.AbstractTableCard;
import com.taltalix.myselfcheck.components.CustomTable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class RenewAllRenewableItemsCard extends AbstractTableCard {
		
	/**
	 * Each index stays at -1 until a locate method finds its column type. locateColumns sets them
	 * to positions in the source map, and locateTableModelColumns later overwrites them with
	 * positions in the table model, so the two calls must happen in that order.
	 */
	private int recidColIndex = -1;
	private int dateColIndex = -1;
	private int renewedColIndex = -1;
	private int titleColIndex = -1;
	private int recnumColIndex = -1;
	private int renewableColIndex = -1;
	private int volumeColIndex = -1;
	
	private Protocol protocol = Protocol.getInstance();
	private Session session = Session.getInstance();
	
	private Color foregroundColor;
	private Color backgroundColor;

	/**
	 * Reset to zero before each renewal pass and shown in the right-hand summary.
	 */
	private int nbrItemsRenewed;
	
	public RenewAllRenewableItemsCard() {
		
		// Continuing from this card goes to ScanItemCard, under the same login timeout as the
		// other cards.
		super("ScanItemCard", Utils.getLoginTimeoutValue());
		
		setSummaryLeftSideFormatter(new SummaryLeftFormatter());
		setSummaryRightSideFormatter(new SummaryRightFormatter());
		
		setUsingContinueButton(true);
		
		pack();
		
	}
	
	public void clear(boolean timeout) {
	}
	
	private class SummaryLeftFormatter implements PreferenceFormatter {
		public String format() {
			// The total counts every row in the table, including rows that were not renewable.
			return Preference.SUMMARY_TEXT_TOTAL_ITEMS.format(new Object[] { getTable().getRowCount() });
		}
	}

	private class SummaryRightFormatter implements PreferenceFormatter {
		public String format() {
			return Preference.SUMMARY_TEXT_TOTAL_RENEWED_ITEMS.
				format(new Object[] { nbrItemsRenewed });
		}
	}
	
	/**
	 * Matches on column type strings rather than names, and rescans the table model after loading.
	 * This is needed because the reshaped model orders its columns differently from the source
	 * map.
	 */
	private void locateTableModelColumns() {
		
		miltablemodel model = getTable().getTableModel();

		int colCount = model.getColumnCount();
		
		for (int i = 0; i < colCount; i++) {
			
			String columnType = model.getColumnType(i);
				
			if (columnType.equals("renewed"))
				renewedColIndex = i;
			else if (columnType.equals("_recnum"))
				recidColIndex = i;
			else if (columnType.equals("calendar1"))
				dateColIndex = i;
			else if (columnType.equals("_renewable"))
				renewableColIndex = i;
			else if (columnType.equals("_volume"))
				volumeColIndex = i;
			else if (columnType.equals("title"))
				titleColIndex = i;
			
		}
		
	}
	
	private void dumpTableModel() {
		
		System.out.println();

		miltablemodel tm = getTable().getTableModel();
		
		int nbrCols = tm.getColumnCount();
		
		System.out.println("Names:");
		for (int col = 0; col < nbrCols; col++)
			System.out.println("  " + tm.getColumnName(col));
		
		System.out.println("Types:");
		for (int col = 0; col < nbrCols; col++)
			System.out.println("  " + tm.getColumnType(col));
	
		int nbrRows = tm.getRowCount();
		
		for (int row = 0; row < nbrRows; row++) {
			System.out.println("Row " + row + ":");
			for (int col = 0; col < nbrCols; col++)
				System.out.println("  " + tm.getValueAt(row, col));
		}
		
		System.out.println();
		
	}

	@SuppressWarnings("unchecked")
	private void renewAllRenewableItemsInTable() {
		
		String recId = null;
		
		Hashtable ht = null;
		
		miltable table = getTable();
		
		CustomCellRenderer customCellRenderer = new CustomCellRenderer();
		
		// Cells of class String in this table are drawn by the two-line renderer below.
		table.setDefaultRenderer(String.class, customCellRenderer);

		miltablemodel model =
			(miltablemodel)table.getModel();
		
		// Must run before the loop, because the indices still point into the source map until this
		// call.
		locateTableModelColumns();
		
		// Counts only successful renewals whose reply carries dueslip_data, since the increment
		// sits inside that branch.
		nbrItemsRenewed = 0;
		
		for (int row = 0; row < model.getRowCount(); row++) {
			
			// Boolean.parseBoolean yields true only for "true", ignoring case; any other text
			// counts as not renewable.
			boolean renewable = Boolean.parseBoolean(
					model.getValueAt(row, renewableColIndex).toString());
			
			String title = (String)model.getValueAt(row, titleColIndex);
			String volume = (String)model.getValueAt(row, volumeColIndex);
			
			// The title cell is overwritten in place with the combined title and volume, so the
			// renderer wraps the combined text.
			model.setValueAt(Preference.getTitleVol(title, volume, 4),
					row, titleColIndex);
			
			if (!renewable) {
				
				model.setValueAt(Preference.ITEM_NOT_RENEWED_TABLE_CELL_VALUE.getValue(),
						row, renewedColIndex);
				
				continue;
				
			}
			
			recId = (String)model.getValueAt(row, recidColIndex);
			
			// Sends one renewal request for this item. The reply map decides success, the new due
			// date and any slip data.
			ht = protocol.getRenewedItem(recId);

		    boolean success;
		    
		    // A missing reply and any status other than "ok" are handled the same way: the row is
		    // marked not renewed and keeps its old due date.
		    if (ht == null) 
		    	success = false;
		    else {
		    	Object status = ht.get("status");
		    	success = status != null && status.equals("ok");
		    }
		    
		    if (success) {
		    	
		    	String hiddenDueDate = (String)ht.get("_duedate");
		    	
		    	// The _duedate string from the reply is converted to a Calendar and replaces the
		    	// old due date in the row.
		    	model.setValueAt(new MilDenseTimestamp(hiddenDueDate).toCalendar(), row, dateColIndex);
		    	
		    	// May be null here
		    	
				Object dueslipData = ht.get("dueslip_data");
				
				if (dueslipData != null) {
					
					PatronRecord prec = session.getPatronRecord();

					// For us this is always the patron name (or barcode)
					
					String patronName = Utils.getPatronNameOrBarcode(prec);

					RecordID irecid = RecordID.Utils.createID(null, recId);

					RecordID precid = prec.getRecordID();
				
					// Only the due date, patron name, the two record IDs and the slip data are
					// filled; the other fields are passed as empty strings.
					session.getDueSlip().addDueslipData(
								"", "", "", hiddenDueDate, "", "",
								patronName, irecid,
								dueslipData.toString(), precid);
					
					nbrItemsRenewed++;
					
				}
		    	
		    	model.setValueAt(Preference.ITEM_RENEWED_TABLE_CELL_VALUE.getValue(),
		    			row, renewedColIndex);
		    	
		    } else
		    	model.setValueAt(Preference.ITEM_NOT_RENEWED_TABLE_CELL_VALUE.getValue(),
		    			row, renewedColIndex);
	    
		}		

	}

	public boolean enter() {
		
		if (!super.enter()) {
			return false;
		}
		
		// Get a new list of checked out items, then renew each
		// renewable one and set its status and new due date.
		
		Hashtable map = protocol.getCheckedOutItems();
		
	    // loadTable receives the protocol's map as fetched, and tableModelMapFilter is the hook
	    // that reshapes it.
	    loadTable(map);
	    
	    renewAllRenewableItemsInTable();
	    
		refresh();
		
		return true;
		
	}	

	public void setupTableWeights(miltablemodel model) {
		// The three weights add up to 1.0 and cover only the renewed, title and calendar1 columns.
		// The underscore-prefixed types get no weight here.
		model.setColumnTypeWeight("renewed", 0.20f);
		model.setColumnTypeWeight("title", 0.55f);
		model.setColumnTypeWeight("calendar1", 0.25f);

	}

	/**
	 * Columns are found from the pipe-separated coltypes value, so a type absent from the map
	 * leaves its index unchanged.
	 */
	private void locateColumns(Hashtable map) {

		String namesString = (String)map.get("names");
		new StringTokenizer(namesString, "|");
		
		int index = 0;

		// For example, coltypes "title|_recnum" sets titleColIndex to 0 and recnumColIndex to 1.
		String[] coltypes = map.get("coltypes").toString().
			split("\\|");
	
		for (String coltype : coltypes) {
			
			if (coltype.equals("renewed"))	
				renewedColIndex = index;
			else if (coltype.equals("title"))	
				titleColIndex = index;
			else if (coltype.equals("_recnum"))	
				recnumColIndex = index;
			else if (coltype.equals("calendar1"))	
				dateColIndex = index;
			else if (coltype.equals("_renewable"))	
				renewableColIndex = index;
			else if (coltype.equals("_volume"))	
				volumeColIndex = index;
			
			index++;

		}

	}
	
	@SuppressWarnings("unchecked")
	public Hashtable tableModelMapFilter(Hashtable map) {
		
		// The source-map indices have to be known before any row can be copied.
		locateColumns(map);
	
		Hashtable newMap = new Hashtable();

		// First create the new names key
		  
		newMap.put("names",
				   Preference.RENEWED_COLUMN_LABEL.getValue() +
				   "|" +
				   Preference.TITLE_COLUMN_LABEL.getValue() +
				   "|" +
				   Preference.DUE_DATE_COLUMN_LABEL.getValue() +
				   "|hidden recnum|hidden_renewable|hidden_volume");

		// Next create the column type key
		
		newMap.put("coltypes",
				   "renewed|title|calendar1|_recnum|_renewable|_volume");
		
		// Rows are stored under the keys "row0" up to "row" + (rows - 1), each holding a List of
		// cell values.
		int nbrRows = Integer.parseInt(map.get("rows").toString());

		for (int i = 0; i < nbrRows; i++) {

			String key = "row" + i;
			
			List row = (List)map.get(key);
			
			List newRow = new Vector(5);
			
			// The renewed column starts out blank; it is filled in
			// after the renewal attempt.
			
			newRow.add("");
			
			// Copy order must match the coltypes string above: title, calendar1, _recnum,
			// _renewable, _volume, after the blank renewed cell.
			newRow.add(row.get(titleColIndex));
			newRow.add(row.get(dateColIndex));
			newRow.add(row.get(recnumColIndex));
			newRow.add(row.get(renewableColIndex));
			newRow.add(row.get(volumeColIndex));
			
			newMap.put(key, newRow);
			
		}
		
		locateColumns(map);
		
		return newMap;

	}
	
	@SuppressWarnings("unused")
	private class CustomCellRenderer extends DefaultTableCellRenderer {
		
		private Color oddBackground = Utils.getColorCode(Preference.ODD_ROW_BACKGROUND_COLOR);
		private Color evenBackground = Utils.getColorCode(Preference.EVEN_ROW_BACKGROUND_COLOR);

		public CustomCellRenderer() {
			
			super();
			
		}
		
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			if (value == null)
				value = "";
			
			// Rows are zero-based, so the first row (row 0) takes the even background.
			boolean oddRow = (row % 2) == 1;
			boolean useAlternatingColors = ((CustomTable)table).isUsingAlternatingColors();
			
			// These fixed positions match the first three coltypes set in tableModelMapFilter:
			// renewed, title and calendar1.
			int renewedCol = 0;
			int titleCol = 1;
			int statusCol = 2;
			
			JPanel panel = new JPanel(new BorderLayout());

			panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			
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

		    BreakIterator boundary = BreakIterator.getWordInstance();
		    boundary.setText(value.toString());
		    int start = boundary.first();
		    int end = boundary.next();
			FontMetrics fm = getFontMetrics(table.getFont());
		    // The wrap width is the current pixel width of this column, so the split changes when
		    // the column is resized.
		    int cellWidth = table.getColumnModel().getColumn(column).getWidth();
		    
			if (column == titleCol) {
				
				// Wrap the title: words that fit go on the top line,
				// the rest goes on the bottom line.
				
				StringBuffer trial = new StringBuffer();
				StringBuffer real = new StringBuffer();
				// Leaves a margin of about two wide characters. For example, with a cell width of
				// 200 and "MM" at 30 pixels, a line fits only while its text is at most 170 pixels
				// wide.
				String dummyStr = "MM";
				int dummyWidth = SwingUtilities.computeStringWidth(fm,dummyStr);
				
				// The word iterator also returns spaces and punctuation as segments, so spaces are
				// measured as part of the line.
				while (end != -1) {
					String word = value.toString().substring(start,end);
					trial.append(word);
					int trialWidth = SwingUtilities.computeStringWidth(fm,trial.toString());
					// The first segment that overflows is not appended to the top line. start
					// still points at it, so it begins the bottom text, which takes the rest of
					// the value unwrapped.
					if (trialWidth + dummyWidth > cellWidth) break;
					real.append(word);
					start = end;
					end = boundary.next();
				}
				
				String topMsg = real.toString();
				String bottomMsg = value.toString().substring(start);
				top.setText(topMsg);
				bottom.setText(bottomMsg);
				
				if (bottom.getText().length() == 0)
					panel.add(top, BorderLayout.NORTH);
				else {
										
					panel.add(top, BorderLayout.NORTH);
					panel.add(bottom, BorderLayout.CENTER);
				
				}
				
			} else if (column == statusCol || column == renewedCol) {

				// The split is limited to two parts: "A|B|C" puts "A" on top and "B|C" below.
				String[] status = value.toString().trim().
					split("\\|", 2);
				
				top.setText(status[0].toString());
				
				if (status.length > 1)
					bottom.setText(status[1]);
				else
					bottom.setText("");
				
				// A single-part value is centred on its own; two parts are stacked top and bottom.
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
			} else {
				top.setBackground(backgroundColor);
			}

			// Both labels use the default foreground, not the panel's foregroundColor.
			top.setForeground(Utils.getDefaultForeground());
			bottom.setForeground(Utils.getDefaultForeground());

			return panel;
			
		}
	
	}
	
}
