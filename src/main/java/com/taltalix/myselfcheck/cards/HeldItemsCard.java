/*
 * Shows the patron's holds in a table loaded from Protocol.getHolds() each time the card is
 * entered. Before rows reach the model, tableModelMapFilter replaces the column headings with
 * localized labels and merges each volume into its title. CustomCellRenderer then draws title and
 * status cells as one or two lines. When the EOs hold-cancel flag is on, a checkbox column, a
 * cancel submit button and a selected-count summary are added. Submitting sends the selected
 * record numbers to the protocol, shows the outcome, and removes rows whose cancellation did not
 * fail. SummaryRightFormatter and valueChanged share a selection count and a count_changed flag.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.AbstractTableCard;
import com.taltalix.myselfcheck.components.CustomTable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class HeldItemsCard extends AbstractTableCard
{
	private Protocol protocol;
	private Color foregroundColor;
	private Color backgroundColor;	
	/**
	 * Holds the selection count from the last SummaryRightFormatter.format call. count_changed
	 * records whether the newest count differed from it, and valueChanged reads it to decide
	 * whether to redisplay the submit button.
	 */
	private int nbrRowsSelected_saved = 0;
	private boolean count_changed = false;

	public HeldItemsCard()
	{
		super("ScanItemCard", Utils.getLoginTimeoutValue());

		protocol = Protocol.getInstance();
		// Besides choosing the title, this flag also sets the global Preference cancel-hold switch
		// and adds the right-hand summary below.
		if (EOs.isPatronCanCancelHolds()) {
			setTitle2Formatter(new DefaultFormatter(Preference.HELD_ITEMS_TABLE_TITLE2));
		}
		else {
			setTitle2Formatter(new DefaultFormatter(Preference.HELD_ITEMS_TABLE_TITLE));
		}
		setSummaryLeftSideFormatter(new SummaryLeftFormatter());
		
		if (EOs.isPatronCanCancelHolds()) {
			Preference.setCanCancelHold(true);
			setSummaryRightSideFormatter(new SummaryRightFormatter());
		}
		pack();
		foregroundColor = Utils.getDefaultForeground();
		backgroundColor = Utils.getDefaultBackground();

		miltable table = getTable();
		CustomCellRenderer customCellRenderer = new CustomCellRenderer();
		// The boolean renderer is needed only when the checkbox column exists. String and Calendar
		// cells always use the custom renderer.
		if (EOs.isPatronCanCancelHolds()) {
			table.setDefaultRenderer(boolean.class, customCellRenderer);
		}
		table.setDefaultRenderer(String.class, customCellRenderer);
		table.setDefaultRenderer(Calendar.class, customCellRenderer);
	}

	public void clear(boolean timeout) {}

	/**
	 * The submit button is shown or hidden on every entry. The holds are then fetched again from
	 * the protocol, so rows removed earlier do not linger from a previous visit.
	 */
	public boolean enter() 
	{
		if(!super.enter()) 
		{
			return false;
		}
		if (EOs.isPatronCanCancelHolds()) {
			displaySubmitButton(Preference.BUTTON_TEXT_CANCEL_HOLDS_2011,
		            new SummaryRightFormatter(),  new SubmitAction());
		}
		else {
			hideSubmitButton();
		}
		Hashtable map = protocol.getHolds();
		loadTable(map);
		refresh();
		return true;
	}

	/**
	 * Returns false only when index appears in the comma-separated list of failed record numbers;
	 * an empty list means nothing failed. For example, with token "3,7", index 7 gives false and
	 * the row is kept, while index 5 gives true and the row is removed. Any non-numeric entry
	 * throws NumberFormatException.
	 */
	private boolean cancelledHolds(int index, String token) {
		if (token.length() == 0) return true;
		String[] fvalue = token.split(",");
		for (String x : fvalue) {
			int itok = Integer.parseInt(x);
			if (index == itok)
				return false;
		}
		
		return true;
	}
	
	private void processHoldCancellation()
	{
		
		miltable table = getTable();
		miltablemodel tm = (miltablemodel) table.getModel();
	    int indexCol = tm.findColumn("_recnum");
	    int checkboxCol = tm.findColumn("checkbox");
		
		// Joins the _recnum values of the selected rows with commas; selected rows whose record
		// numbers are 12 and 40 produce "12,40".
		int[] rows = table.getSelectedRows(); // get only the valid rows selected by the user
		StringBuffer sb1 = new StringBuffer();
		boolean first = true;
		for(int row: rows) {
			if (first) {
				first = false;
			} else {
				sb1.append(',');
			}
			Object index = tm.getValueAt(row, indexCol);
			sb1.append(index);
		}
		
		// get cancelled holds list
		Hashtable htCanTable = protocol.getCancelledHolds(sb1.toString()); 
		// Prompt and row updates happen only when the reply has a count. With status "ok", a count
		// of 999 selects the all-cancelled message, and any other count is shown in the selected
		// message. Otherwise the multi-error message is used for counts above 1, and the
		// single-error message for the rest.
		Object status = htCanTable.get("status");
		Object sCount = htCanTable.get("count");
		int count = 0;
		if (sCount != null) {
			count = Integer.parseInt(sCount.toString());
			if (status.equals("ok")) {
				if (count == 999) {
					this.setPromptMessage(Preference.HOLD_CANCEL_SUCCESS_ALL.getValue());
				} else {
				this.setPromptMessage(Preference.HOLD_CANCEL_SUCCESS_SELECTED.format(new Object[] {sCount}));
				}
			} else {
				if (count > 1)
					this.setPromptMessage(Preference.HOLD_CANCEL_ERROR_MULTI.format(new Object[] {count}), true);
				else
				    this.setPromptMessage(Preference.HOLD_CANCEL_ERROR_ONE.getValue(), true);
			}
			String result = (String) htCanTable.get("failedresult");
			boolean updateTotals = false;
			// Walks rows from last to first so that removeRow does not shift rows not yet visited.
			// A row is removed only when its checkbox is true, a failedresult list came back, and
			// its record number is not in that list. With no failedresult, no row is removed.
			for (int i = tm.getRowCount()-1; i >= 0; i--) 
			{
				String sIndex = (String) tm.getValueAt(i, indexCol);
				Object obj = tm.getValueAt(i, checkboxCol);
				if (obj.equals(true)) {
					if (result != null) {
						if (cancelledHolds(Integer.parseInt(sIndex), result) == true) {
							tm.removeRow(i);
							updateTotals = true;
						}
					}
				}
			}
			// The left summary counts table rows, so it is refreshed only when a row was actually
			// removed.
			if (updateTotals)
				refreshSummaryLeftLabel();
			htCanTable = null;
		}
	}
	
	@Override
	public Hashtable tableModelMapFilter(Hashtable map) {
		String colNames = (String) map.get("names");	
		if (colNames == null)
			return map;
		List<String> list = new ArrayList<String>();
		String[] tokens = colNames.split("\\|");
		for (String token: tokens) {
			list.add(token);
		}
				
		if( EOs.isPatronCanCancelHolds()) {
			list.set(0, " ");
			list.set(1, Preference.TITLE_COLUMN_LABEL.getValue());
			list.set(2, Preference.STATUS_COLUMN_LABEL.getValue());
		} 
		else {
			list.set(0, Preference.TITLE_COLUMN_LABEL.getValue());
			list.set(1, Preference.STATUS_COLUMN_LABEL.getValue());
		}

	    StringBuffer buf = new StringBuffer();
	    Iterator iter = list.iterator();
	
	    String entry = null;
	    while(iter.hasNext()) 
	    {
	        entry = (String) iter.next();
	        if(buf.length() > 0) 
	        {
	            buf.append('|');
	        }
	        buf.append(entry.toString());
	    }
	    map.put("names", buf.toString());	
		
		// Finds the title and _volume positions from "coltypes". Each "row"+i vector then has its
		// title cell replaced by the combined title and volume text from
		// Preference.getTitleVol(title, volume, 2). rowNumber advances with i, so each row is
		// stored back under its own key. Both column types must be present, because an index left
		// at -1 makes row.get throw.
		int rowCount = Integer.parseInt((String) map.get("rows"));
		Vector<String> row;
		int titleColIndex = -1;
		int volumeColIndex = -1;
		int index = 0;
	    String[] coltypes = map.get("coltypes").toString().split("\\|");
	    for ( String coltype : coltypes) {
	    	if ( coltype.equals("title")) {
	    		titleColIndex = index;
	    	}
	    	else if ( coltype.equals("_volume")) {
	    		volumeColIndex = index;
	    	}		    		
	    	index++;
	    }
	    int rowNumber = 0;
		for (int i = 0; i < rowCount ; i++ ) {
			row = (Vector <String>) map.get("row"+i);
			String titleVol = Preference.getTitleVol(row.get(titleColIndex),row.get(volumeColIndex),2);
			row.remove( titleColIndex ); // original title
			row.add( titleColIndex, titleVol );  // add new title+volume strings
			map.put("row"+rowNumber, row); ///add row back to map
			rowNumber++;
			
		}

		return map;
	}
	
	/**
	 * Both weight sets add up to 1.0: 0.10 + 0.55 + 0.35, or 0.70 + 0.30 without the checkbox
	 * column.
	 */
	public void setupTableWeights(miltablemodel model) 
	{		
		if (EOs.isPatronCanCancelHolds()) {
			model.setColumnTypeWeight("checkbox", 0.10f);
			model.setColumnTypeWeight("title", (float) 0.55);
			model.setColumnTypeWeight("status", (float) 0.35); 				
		}
		else {
			model.setColumnTypeWeight("title", (float) 0.70);
			model.setColumnTypeWeight("status", (float) 0.30); 
		}
	}	
	
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);

		if(EOs.isPatronCanCancelHolds()) {
			if(count_changed) 
			{
				displaySubmitButton(Preference.BUTTON_TEXT_CANCEL_HOLDS_2011, 
						new SummaryRightFormatter(), new SubmitAction() );				
			}
		    refreshSummaryRightLabel(); // refreshes the number of holds to cancel label
		}
	}

	/**
	 * Builds a fresh panel with a top and a bottom label for every cell. The background alternates
	 * between odd and even row colours when the table uses alternating colours, and is the default
	 * background otherwise.
	 */
	private class CustomCellRenderer extends DefaultTableCellRenderer
	{
		private Color oddBackground = Utils.getColorCode(Preference.ODD_ROW_BACKGROUND_COLOR);
		private Color evenBackground = Utils.getColorCode(Preference.EVEN_ROW_BACKGROUND_COLOR);
		
		public CustomCellRenderer()
		{

		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if ( value == null ) value = "";
            boolean oddRow = ( row % 2 == 1 );
            boolean useAlternatingColors = ((CustomTable) table).isUsingAlternatingColors();
            int titleCol;
            int statusCol;
            // The checkbox column takes index 0 when cancellation is on, which shifts the title
            // and status columns right by one.
            if (EOs.isPatronCanCancelHolds()) {
            	titleCol = 1;
            	statusCol = 2;
            }
            else {
            	titleCol = 0;
            	statusCol = 1;
            }
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(0,0,0,40));
            
            if ( useAlternatingColors )
            {
                if ( oddRow )
                {
                    panel.setBackground(oddBackground);
                }
                else
                {
                    panel.setBackground(evenBackground);
                }
            }
            else
            {
                panel.setBackground(backgroundColor);
            }
            panel.setForeground(foregroundColor);
			
            JLabel top = new JLabel();
            top.setFont(table.getFont());
            if ( useAlternatingColors )
            {
                if ( oddRow )
                {
                    top.setBackground(oddBackground);
                }
                else
                {
                    top.setBackground(evenBackground);
                }
            }
            else
            {
                panel.setBackground(backgroundColor);
            }
            
            JLabel bottom = new JLabel();
            bottom.setFont(table.getFont());
            
            if ( useAlternatingColors )
            {
                if ( oddRow )
                {
                    bottom.setBackground(oddBackground);
                }
                else
                {
                    bottom.setBackground(evenBackground);
                }
            }
            else
            {
                panel.setBackground(backgroundColor);
            }
            
            // The title is split at word boundaries. Words are added while the trial text plus the
            // width of "MM" still fits the column, and everything from the first word that
            // overflows goes to the bottom label. Example: in a 200-pixel column with "MM" 24
            // pixels wide, a 170-pixel prefix fits, but if the next word brings the total to 190,
            // then 190 + 24 exceeds 200 and wrapping starts there. Only one split is made, so the
            // bottom line is not limited to the column width.
            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(value.toString());
            int start = boundary.first();
            int end = boundary.next();

            FontMetrics fm = getFontMetrics(table.getFont());
            int cellWidth = table.getColumnModel().getColumn(column).getWidth();

            if ( column == titleCol )
            {   
                StringBuffer trial = new StringBuffer();
                StringBuffer real = new StringBuffer();
                
                String dummyStr = "MM";
                int dummyWidth =  SwingUtilities.computeStringWidth(fm, dummyStr);   
                while ( end != BreakIterator.DONE )
                {
                    String word = value.toString().substring(start, end);
                    trial.append(word);
                    int trialWidth = SwingUtilities.computeStringWidth(fm, trial.toString());
                    if ( trialWidth + dummyWidth > cellWidth )
                    {
                        break;
                    }
                    real.append(word);
                    start = end;
                    end = boundary.next();
                }
                
                String topMsg = real.toString();
                String bottomMsg = value.toString().substring(start);       
                
                top.setText(topMsg);
                bottom.setText(bottomMsg);
                
                // With nothing left over, the single label is centred instead of being placed at
                // the top.
                if ( bottom.getText().length() == 0 )
                {
                    panel.add(top, BorderLayout.CENTER);
                }
                else
                {
                    panel.add(top, BorderLayout.NORTH);
                    panel.add(bottom, BorderLayout.CENTER);
                }
            }
            else if ( column == statusCol )
            { 
                // The status is trimmed and split at the first '|' only; "Ready|Pick up soon"
                // shows "Ready" on top and "Pick up soon" below.
                String[] status = value.toString().trim().split("\\|", 2);
   
                top.setText(status[0].toString());
                if ( status.length > 1)
                {
                    bottom.setText(status[1]);
                }
                else
                {
                   bottom.setText("");
                }
                if ( bottom.getText().length() == 0 )
                {
                    panel.add(top, BorderLayout.CENTER);
                }
                else
                {
                    panel.add(top, BorderLayout.NORTH);
                    panel.add(bottom, BorderLayout.CENTER);
                }
            }
            
            if ( useAlternatingColors )
            {
                if ( oddRow )
                {
                    top.setBackground(oddBackground);
                }
                else
                {
                    top.setBackground(evenBackground);
                }
            }
            else
            {
                top.setBackground(backgroundColor);
            }
            top.setForeground(Utils.getDefaultForeground());
            bottom.setForeground(Utils.getDefaultForeground());
            
            return panel;		}
	}
	
	private class SummaryLeftFormatter implements PreferenceFormatter
	{
		public String format()
		{
			// Counts the rows currently in the table, so it drops after rows are removed by a
			// cancellation.
			return Preference.SUMMARY_TEXT_TOTAL_HELD_ITEMS_2011.format(new Object[] {new Integer(getTable().getRowCount())});
		}
	}
	private class SummaryRightFormatter implements PreferenceFormatter
	{
			public String format()
			{
		    	// Besides building the label text, this updates the shared saved count and
		    	// count_changed. For example, a saved count of 2 and a new selection of 3 set
		    	// count_changed to true and the saved count to 3.
		    	miltable table = getTable();
		    	miltablemodel model = (miltablemodel) table.getModel();
				int[] selectedRows = table.getSelectedRows();
				int nbrRowsSelected = 0;
				if (selectedRows != null) {
					nbrRowsSelected = selectedRows.length;
				}
				
				if(nbrRowsSelected_saved != nbrRowsSelected) count_changed = true;
				else count_changed = false;
				
				nbrRowsSelected_saved = nbrRowsSelected;
			
			return Preference.SUMMARY_TEXT_TOTAL_HELD_ITEMS_TO_CANCEL_2011.format(new Object[] {new Integer(nbrRowsSelected)});
		}
	}
	
    private class SubmitAction implements ActionListener
    {
		public void actionPerformed(ActionEvent event)
		{
			// The timer stays stopped while the protocol call runs. No request is sent when
			// nothing is selected, and the timer is restarted in both cases.
			stopTimer();
	    	miltable table = getTable();
			int[] selectedRows = table.getSelectedRows();
			if (selectedRows != null && selectedRows.length != 0 ) {
				processHoldCancellation();
				resetTimer();	
			}
			else {
				resetTimer();
			}
		}
    }	
}
