/*
 * Shows a patron's checked-out items as a table and, when renewing is enabled, lets the patron
 * tick rows and renew them. On enter(), combineCheckoutLists merges the server's checked-out list
 * with the session's new checkouts, rebuilds every row to one layout, sorts the rows by due date,
 * and hands the result to loadTable. Column indexes live in fields shared by locateColumns,
 * locateTableModelColumns and renewItems. SummaryRightFormatter writes the saved selection count
 * and change flag, and valueChanged reads them to decide whether to show the renew button again.
 * SubmitAction stops the timer, runs renewItems against the server, and then restarts the timer.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Session.CheckOutEntry;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.AbstractTableCard;
import com.taltalix.myselfcheck.components.CustomTable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("unchecked")
public
class
CheckedOutItemsCard
    extends AbstractTableCard
{
    /**
     * Both colours are read from Utils in the constructor; the renderer uses them only when the
     * table is not using alternating row colours.
     */
    private Color foregroundColor;
    private Color backgroundColor;

    //  Members.
    private Protocol protocol       = null;
    private Session  session        = null;
    /**
     * Set once in the constructor and only when both EOs renew flags are on; when true, every
     * rebuilt row gets a leading checkbox column, which shifts the title, due date and record
     * number one column to the right.
     */
    private boolean  canRenew       = false;
    /**
     * Holds -1 until locateTableModelColumns finds the "_recnum" column in the live table model.
     */
    private int      recidColumn    = -1;
    /**
     * Written by locateColumns from the hashtable's "coltypes" and also by locateTableModelColumns
     * from the live model; both look for the "calendar1" type.
     */
    private int      dateColumn     = -1;
    /**
     * These indexes describe the server's row vectors. locateColumns never resets them, so a type
     * missing from a later "coltypes" string keeps its earlier value.
     */
    private	int checkboxColIndex = -1;
    private	int titleColIndex = -1;
    private	int duedateColIndex = -1;
    private	int recnumColIndex = -1;
    private int volumeColIndex = -1;
    /**
     * The previous selection count and the change flag are written only by
     * SummaryRightFormatter.format, and valueChanged reads the flag.
     */
    private int nbrRowsSelected_saved = 0;
    private boolean count_changed = false;
    /**
     * Constructs a CheckedOutItemsCard.
     *
     */
	public CheckedOutItemsCard()
	{
		// The card is built with its name and the login timeout value taken from Utils.
		super("ScanItemCard", Utils.getLoginTimeoutValue());

		protocol = Protocol.getInstance();
		session  = Session.getInstance();

		// set how preference string should be formatted for title1 and summary left
		setTitle1Formatter(new DefaultFormatter(Preference.CHKDOUT_ITEMS_TABLE_TITLE));
		setSummaryLeftSideFormatter(new SummaryLeftFormatter());

        // Renewing needs both flags; if either is off, the card gets only the plain title and no
        // right-hand summary.
        canRenew = EOs.isPatronCanRenewOn() && EOs.isCanRenewOn();
        if (canRenew)
        {
            setTitle2Formatter(new DefaultFormatter(Preference.CHKDOUT_ITEMS_TABLE_TITLE2));
            setSummaryRightSideFormatter(new SummaryRightFormatter());
        }
        else
        {
            setTitle2Formatter(new DefaultFormatter(Preference.CHKDOUT_ITEMS_TABLE_TITLE));
        }
		
        Preference.setCanRenew(canRenew);
		pack();
		
		foregroundColor = Utils.getDefaultForeground();
        backgroundColor = Utils.getDefaultBackground();
        
        // Booleans go through the custom renderer only when a checkbox column exists, while String
        // cells always do, so the title and due date cells get wrapping and row colours.
        miltable table =getTable();
        CustomCellRenderer customCellRenderer = new CustomCellRenderer();
       // only modify these renderers if we are renewing
       if (canRenew){
     	  table.setDefaultRenderer(boolean.class, customCellRenderer);   
       }
       table.setDefaultRenderer(String.class, customCellRenderer);        
	}


	/**
	 * Intentionally blank.
	 * 
	 */
    public
    void
    clear(boolean user_initiated_timeout)
    {
    }


    /**
     * Enter the Checked Out Items screen.
     *
     * @return  True if successful.
     */
	public
	boolean
	enter()
	{
        // If the base class refuses to enter, the method returns before the button or the table is
        // touched.
        if (! super.enter())
        {
            return false;
        }

        if (canRenew){
        	displaySubmitButton(
                    Preference.BUTTON_TEXT_RENEW_2011,
                    new SummaryRightFormatter(),
                    new SubmitAction());        
           }
           else{
           	hideSubmitButton();
           }
		
		// The list passed in is changed in place: combineCheckoutLists removes any new checkout
		// that the server already reports.
		Hashtable ht = combineCheckoutLists(session.getNewCheckoutsList());

		loadTable(ht);
		refresh();

		return true;
	}

	/**
	 * Returns the map unchanged, so no base-class filtering is applied to the rebuilt rows.
	 */
	public Hashtable tableModelMapFilter(Hashtable ht){
		// override the base class method
		return ht;
	}

    private
    Hashtable
    combineCheckoutLists(List<CheckOutEntry> newCheckoutsList)
    {
        // The server result is read through the keys "rows", "coltypes" and "row0".."rowN-1", each
        // row being a Vector of strings.
        Hashtable ht = protocol.getCheckedOutItems();

        // A missing "rows" entry makes parseInt throw NumberFormatException, so the method cannot
        // go on without a row count.
        int nRows = (Integer.parseInt((String) ht.get("rows")));
        
        // This first pass finds the title, volume, due date and record number positions in the
        // server's own column layout.
        locateColumns(ht);

		//
		// build up the map of checkouts for easy lookup
		//

		Map<String, CheckOutEntry> checkoutMap = new HashMap<String, CheckOutEntry>();
		for (CheckOutEntry co : newCheckoutsList)
		{
			// Entries are keyed by record id, so if two entries share an id, the later one
			// replaces the earlier in the map.
			checkoutMap.put(co.getIrecid(), co);
		}

        List<Vector<String>> rowVectors = new ArrayList<Vector<String>>();

        //
        // add rows returned by this initial query first, skipping the
        // rows newly checked out from this client session
        //

        for (int i = 0; i < nRows; ++i)
        {
            // Each server row is read by position using the indexes just found, then copied into a
            // new vector with the fixed layout [checkbox], title and volume, due date, record
            // number.
            Vector<String> rowVector = (Vector) ht.get("row" + i);

            // ensure that the rows always have the same structure
			Vector<String> newRowVector = new Vector<String>(4);

            if (canRenew){
            	newRowVector.add(Boolean.toString(false)); // initial check box state is false
            }

            // use the titleColIndex to set the title and column
            newRowVector.add(Preference.getTitleVol(rowVector.get(titleColIndex), rowVector.get(volumeColIndex), 3));
            newRowVector.add(rowVector.get(duedateColIndex));
            newRowVector.add(rowVector.get(recnumColIndex));
 
			rowVectors.add(newRowVector);
			
			// When a server row's record number matches a new checkout, that checkout is removed
			// from the list, so the loop below does not add the item twice.
			String irecid = (rowVector).get(recnumColIndex);
			CheckOutEntry co = checkoutMap.get(irecid);

			// if we have already seen this entry, then remove it from the list of new checkouts
			if (co != null)
			{
				newCheckoutsList.remove(co);
			}

        }

        //
        // now iterate over the new checkouts and add to the results
        //

        for (CheckOutEntry co : newCheckoutsList)
        {
            Vector<String> cols = new Vector<String>(4);

            if (canRenew){
            	cols.add(Boolean.toString(false)); // initial check box state is false
            }
            
            cols.add(Preference.getTitleVol(co.getHiddenTitle(), co.getHiddenVolume(), 3));
            cols.add(co.getDuedate());
            cols.add(co.getIrecid());
			
			rowVectors.add(cols);
        }
 
        // The sort keys on the due date column, which is index 2 when the checkbox column exists
        // and 1 otherwise. Due dates "300" and "100" sort as 100 then 300. Collections.sort is
        // stable, so rows with equal dates keep their order, server rows before new checkouts.
        Collections.sort(rowVectors, new RowVectorDueDateComparator(canRenew?2:1) );
       		
		// set the column properties and populate the hashtable
		
		ht.put("names", (canRenew?" |":"")+ 
				Preference.TITLE_COLUMN_LABEL.getValue() + "|" + 
				Preference.DUE_DATE_COLUMN_LABEL.getValue() + "|hidden_recnum");

		// "calendar1" marks the due date column and "_recnum" the record number; the old
		// "_duedate" and "_volume" types are gone after this.
		ht.put("coltypes", (canRenew?"checkbox|":"")+ "title|calendar1" + "|_recnum");

		// The rebuilt rows overwrite the keys "row0", "row1" and so on, in sorted order.
		int rowNumber=0;
		for (Vector<String> row : rowVectors){
			ht.put("row"+rowNumber, row);
		    rowNumber++;
		}
		
		// A second pass points the indexes at the rebuilt layout; with renewing on it yields
		// checkbox 0, title 1, calendar1 2 and _recnum 3.
		locateColumns(ht);

        return ht;
    }

    /**
     * The weights add up to 1.0 in both cases, and the checkbox column takes 0.10 of the title's
     * 0.75 share when renewing.
     */
    public void setupTableWeights(miltablemodel model)
    {
        if (canRenew){
        	model.setColumnTypeWeight("checkbox", 0.10f);
        	model.setColumnTypeWeight("title", 0.70f); 
            model.setColumnTypeWeight("calendar1", 0.20f);       	
        }
        else{
        	model.setColumnTypeWeight("title", 0.75f);
        	model.setColumnTypeWeight("calendar1", 0.25f);
        }
    }


    private
    void
    locateColumns(Hashtable ht)
    {
        // Types are matched by exact name; an unknown type is ignored but still moves colIndex on,
        // so later indexes stay right.
        int colIndex = 0;
        String[] colTypes = ht.get("coltypes").toString().split("\\|");

        for (String colType : colTypes)
        {
            if (colType.equals("checkbox")) {
    			checkboxColIndex = colIndex;
            } else if (colType.equals("title")) {
            	titleColIndex = colIndex;
            } else if (colType.equals("_duedate")) {
            	duedateColIndex = colIndex;
            } else if (colType.equals("_recnum")) {
            	recnumColIndex = colIndex;
            } else if (colType.equals("calendar1")) {
            	dateColumn = colIndex;
            } else if (colType.equals("_volume")) {
            	volumeColIndex = colIndex;
            }
           ++colIndex;
        }
    }

    
    private
    void
    locateTableModelColumns()
    {
        // Reads the types from the table model actually shown, rather than from the hashtable used
        // to build it.
        miltablemodel model = getTable().getTableModel();
        int        colCount = model.getColumnCount();

        for (int i = 0; i < colCount; ++i)
        {
            String colType = model.getColumnType(i);
            if (colType.equals("_recnum"))
            {
                recidColumn = i;
            }
            else
            if (colType.equals("calendar1"))
            {
                dateColumn = i;
            }
        }
    }


    /**
     * Renews each selected row on the server. A successful row gets its new due date, loses its
     * selection and adds an entry to the due slip; each failure is counted for the prompt message.
     */
    private
    void
    renewItems()
    {
        miltable       table = getTable();
        miltablemodel model = (miltablemodel) table.getModel();
        int[]      rows = table.getSelectedRows();
        Hashtable  ht   = null;
        boolean    ok;
        Object     o;
        String     irecid           = null;
        String     dueDate          = null;
        Object     dueslipData      = null;
        String     patronName       = null;
        RecordID   recordId         = null;
        RecordID   patronRecordId   = null;
        PatronRecord prec             = null;
        int        nrOfFailedRenews = 0;

        // With nothing selected, only the timer restarts and no prompt message is set.
        if (rows == null || rows.length == 0) /* Nothing to renew? */
        {
            resetTimer();   /* Restart the timer. */
            return;
        }

        // Brings recidColumn and dateColumn up to date with the current model before any cell is
        // read.
        locateTableModelColumns();  /* just in case */

        for (int row : rows)
        {
            irecid = (String) model.getValueAt(row, recidColumn);

            // A null reply, or a "status" that is not "ok", counts as a failed renewal.
            ht = protocol.getRenewedItem(irecid);
            if (ht == null)
            {
                ok = false;
            }
            else
            {
                o  = ht.get("status");
                ok = (o != null  &&  o.equals("ok"));
            }

            if (ok)
            {
            	// update the calendar value
            	dueDate = (String) ht.get("_duedate");
                // The server's dense "_duedate" timestamp is turned into a Calendar before it is
                // stored in the due date column.
                model.setValueAt(new MilDenseTimestamp(dueDate).toCalendar(),
                    row, dateColumn);

                //  Uncheck the successful row.
                table.getSelectionModel().removeSelectionInterval(row, row);

				// append the information to the dueslip
				dueslipData = ht.get("dueslip_data");
				// A due slip entry is added only when the reply carries "dueslip_data", and the
				// patron name comes from the session's patron record.
				if (dueslipData != null)
				{
					prec = session.getPatronRecord();
					patronName = Utils.getPatronNameOrBarcode(prec);
					recordId = RecordID.Utils.createID(null, irecid);
					patronRecordId = prec.getRecordID();
					session.getDueSlip().addDueslipData(
						"", "", "", dueDate, "", "",
						patronName, recordId, dueslipData.toString(),
                        patronRecordId);
				}
            }
            else
            {
                ++nrOfFailedRenews;
            }
        }

        // The prompt depends on the failure count: 0 shows RENEW_SUCCESS, 1 shows RENEW_ERROR_ONE,
        // and 3, for example, shows RENEW_ERROR_MULTI filled with 3. Both failure messages use the
        // two-argument form.
        if (nrOfFailedRenews == 0)
        {
            setPromptMessage(Preference.RENEW_SUCCESS.getValue());
        }
        else
        if (nrOfFailedRenews == 1)
        {
            setPromptMessage(
                Preference.RENEW_ERROR_ONE.getValue(), true);
        }
        else
        {
            setPromptMessage(
                Preference.RENEW_ERROR_MULTI.format(new Object[]{Integer.valueOf(nrOfFailedRenews)}), true);
        }
    }


    /*---------------------------------------------------------------------
     |  Method:   valueChanged()
     |  Purpose:  User has changed row selections in the table.
     |
     |  Pre-conditions:
     |      This object is fully initialized.
     |
     |  Post-conditions:
     |      Returns 'none'.
     |
     |  Parameters:
     |      e            -- The ListSelectionEvent.
     |
     |  Returns:  void
     *-------------------------------------------------------------------*/
    public
    void
    valueChanged(ListSelectionEvent e)
    {
        // The base class handles the event first.
        super.valueChanged(e);

        if (canRenew){
        	// count_changed holds the result of the most recent SummaryRightFormatter.format call;
        	// when that call saw the selection count change, the renew button is displayed again
        	// with a fresh formatter and action.
        	if(count_changed){
        		displaySubmitButton(
                        Preference.BUTTON_TEXT_RENEW_2011,
                        new SummaryRightFormatter(),
                        new SubmitAction());   		
        	}
        	refreshSummaryRightLabel();
        }
    }
    
    /**
     * Each call builds a new panel holding one or two labels, so long titles and two-part due
     * dates can take two lines.
     */
    private class CustomCellRenderer extends DefaultTableCellRenderer
   {
	   // we want to display multiple lines of text here
	   // if it is too long
       private Color oddBackground = Utils.getColorCode(Preference.ODD_ROW_BACKGROUND_COLOR);
       private Color evenBackground = Utils.getColorCode(Preference.EVEN_ROW_BACKGROUND_COLOR);
       public CustomCellRenderer() 
       {
       }


       public Component getTableCellRendererComponent(
                                      JTable table, Object value,
                                      boolean isSelected, boolean hasFocus,
                                      int row, int column) 
       { 
           // A null cell is drawn as an empty string.
           if (value == null){
        	   value = "";
           }
           
           // Rows 1, 3, 5 and so on take the odd colour when the table uses alternating colours.
           boolean oddRow = ((row % 2 == 1));
           boolean useAlternatingColors =	((CustomTable)table).isUsingAlternatingColors(); 
           int titleCol = 0;
           int duedateCol = 1;
       	 // we only have 2 columns without renewing
           if (EOs.isPatronCanRenewOn() && EOs.isCanRenewOn()){
    		   titleCol = 1;
    		   duedateCol = 2;
   		   }
   
      	   JPanel panel = new JPanel(new BorderLayout());
           panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
           if (useAlternatingColors) 
           {  
               if (oddRow) 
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
           if (useAlternatingColors) 
           {  
               if (oddRow) 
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
           if (useAlternatingColors) 
           {  
               if (oddRow) 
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
           // The title is wrapped word by word. Words are added while the text, plus the width of
           // "MM", fits the column. For a 100px column where "MM" is 20px, words go on the top
           // line until the text would pass 80px. The bottom line gets the rest from the first
           // word that did not fit and is not wrapped again.
           BreakIterator boundary = BreakIterator.getWordInstance();
           boundary.setText(value.toString());
           int start = boundary.first();
           int end = boundary.next();
           FontMetrics fm = getFontMetrics(table.getFont());
           // The width is taken from the column model at the column index the renderer receives.
           int cellWidth = table.getColumnModel().getColumn(column).getWidth();
           if (column == titleCol){
            	StringBuffer trial = new StringBuffer();
            	StringBuffer real = new StringBuffer();
            	// reserve some extra width, measured with "MM" as a dummy string
            	String dummyStr = "MM";
            	int dummyWidth = SwingUtilities.computeStringWidth(fm, dummyStr);
           	for (; end != java.text.BreakIterator.DONE; end = boundary.next()) 
           	{
           		String currentWord = value.toString().substring(start,end);
           		trial.append(currentWord);
           		int trialWidth = SwingUtilities.computeStringWidth(fm, trial.toString());
           		if (trialWidth + dummyWidth > cellWidth)
           		{
           			break; // go no further
           		}
           		else
           		{
           			real.append(currentWord);
           		}
           		start = end;
           	}
           
           	String topMsg = real.toString();
           	String bottomMsg = value.toString().substring(start);
           	top.setText(topMsg);
           	bottom.setText(bottomMsg);
            // A title that fits on one line is centred on its own; otherwise the top line goes
            // NORTH and the rest goes CENTER.
            if (bottom.getText().length() == 0){
            	panel.add(top, BorderLayout.CENTER);
            }
            else{
            	panel.add(top, BorderLayout.NORTH);
            	panel.add(bottom, BorderLayout.CENTER);	
            }
            }
           	else if (column == duedateCol){
           		// the due date text may carry a second line after a '|'
           		String[]   duedate = value.toString().trim().split("\\|", 2);
           		top.setText(duedate[0].toString());
           		if (duedate.length > 1){
           			bottom.setText(duedate[1]);
           		}
           		else{
       	    		bottom.setText("");	
       	    	}
           		if (bottom.getText().length() == 0){
                	panel.add(top, BorderLayout.CENTER);
                }
                else{
                	panel.add(top, BorderLayout.NORTH);
                	panel.add(bottom, BorderLayout.CENTER);	
                }
           	}
       
           	// The top label's background is set again after the text is placed, whichever column
           	// this is.
           	if (useAlternatingColors) 
           	{  
           		if (oddRow) 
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
       
            // Both label foregrounds come straight from Utils rather than from the foregroundColor
            // field.
            top.setForeground(Utils.getDefaultForeground());
            bottom.setForeground(Utils.getDefaultForeground());
            return panel;
       }
   }


    /**
     * Format a String describing the total number of checked out items.
     * 
     */
    private class SummaryLeftFormatter
        implements PreferenceFormatter
    {
        public String format()
        {
            // The total is the table's current row count.
            return Preference.SUMMARY_TEXT_TOTAL_CHECKED_OUT_ITEMS_2011
                .format(new Object[]{getTable().getRowCount()});
        }
    }

    /**
     * Format a String describing the number of items to renew.
     * 
     */
    private class SummaryRightFormatter
        implements PreferenceFormatter
    {

        public String format()
        {
        	miltable       table = getTable();
            miltablemodel model = (miltablemodel) table.getModel();

            // The count of selected rows drives both the summary text and the change flag; a null
            // array counts as 0.
            int[]      rows = table.getSelectedRows();
            int nbrRowsSelected = 0;
            if (rows != null){
            	nbrRowsSelected = rows.length;
            }
        	
        	// we only are interested in changes to the rows selected
            // not others in the model
            if (nbrRowsSelected_saved != nbrRowsSelected){
            	count_changed = true;
            }
        	else{
        		count_changed = false;
        	}
            nbrRowsSelected_saved = nbrRowsSelected;
        	
            return Preference.SUMMARY_TEXT_TOTAL_ITEMS_TO_RENEW_2011
                .format(new Object[]{nbrRowsSelected});
        }
    }


    /**
     * Submit the page, which renews the selected items.
     * 
     */
    private
    class  SubmitAction
        implements ActionListener
    {
        /**
         * ActionListener implementation.
         * 
         * @param  event The event associated with the action.
         */
        public
        void
        actionPerformed(ActionEvent event)
        {
            // The login timer is stopped while renewItems makes its server calls and restarted
            // afterwards.
            stopTimer();
            renewItems();
            resetTimer();
        }
    }
    
    /**
     * Orders rows by the long value in one column, ascending; the column is fixed when the
     * comparator is created.
     */
    private class RowVectorDueDateComparator implements Comparator<Vector<String>> 
    {
    	// for checked out items, we expect the date values to be long integers
    	private int dueDateCol;
        public RowVectorDueDateComparator(int dueDateCol)
        {
            this.dueDateCol = dueDateCol;
        }

        public int compare(Vector<String> v1, Vector<String> v2)
        {
        	// A due date that is not a plain long makes parseLong throw NumberFormatException,
        	// which ends the sort.
        	long duedate1 = Long.parseLong(v1.get(dueDateCol)); 
        	long duedate2 = Long.parseLong(v2.get(dueDateCol));
        	// Comparing explicitly gives -1, 0 or 1 with no subtraction, so very large longs
        	// cannot overflow.
        	if (duedate1 > duedate2){
        		return 1;
        	}
        	else if (duedate1 < duedate2){
        		return -1;
        	}
        	return 0;
        }
    }
}
