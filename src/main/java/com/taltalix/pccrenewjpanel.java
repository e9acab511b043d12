/*
 * Runs a keyboard-driven renewal workflow through five prompt cards in a CardLayout: patron
 * barcode, due date, a Y/N hourly flag, an optional hour, and then any number of item barcodes.
 * actionPerformed routes each step by the field's action command. The patron, date and hour stay
 * set between events, so they must be entered before items. Each accepted item is stored as a
 * colon-separated record and added as a table row. Due slips print per item as rows are added, or
 * per patron when a new patron starts or a pccirc event arrives.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

public class pccrenewjpanel extends JPanel
                            implements ActionListener, pccirclistener
{
	private pccpaneltemplatejpanel keyorscanpatronidjpanel;
	private pccpaneltemplatejpanel enterduedatejpanel;
	private pccpaneltemplatejpanel hourlyjpanel;
	private pccpaneltemplatejpanel enterhourjpanel;
	private pccpaneltemplatejpanel keyorscanitemidjpanel;
	private CardLayout cardlayoutmanager;
	/**
	 * These fields hold the renewal in progress and persist across events: the patron is set on a
	 * valid patron scan, the date and hour on their prompts, and the item on each valid item scan.
	 */
	private String currpatronid;
	private String currdate;
	/**
	 * Holds the entered hour, or "-1" when the hourly prompt is answered N; the row builder tests
	 * it against -1.
	 */
	private String currhour;
	private String curritemid;
	
	private JPanel cardsjpanel;
	private JScrollPane renewjscrollpane;
	private JTable renewjtable;
	private pccbasictablemodel pccTable;
	private TableModelEvent event;
	/**
	 * Counts the rows added since the last init; it also sets the scroll offset for the newest
	 * row.
	 */
	private int currentRow;
	/**
	 * Index of the row where the current patron's rows begin; the rows from here up to currentRow
	 * make one per-patron slip.
	 */
	private int currentPatronsFirstRow = 0;

	public pccrenewjpanel ()
	{
		cardsjpanel = new JPanel();
		keyorscanpatronidjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Key or Scan Patron ID Barcode:"));
		enterduedatejpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Enter due date:"));
		hourlyjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Hourly? (Y/N):"));
		enterhourjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Enter hour:"));
		keyorscanitemidjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Key or Scan Item ID Barcode:"));
		
		cardlayoutmanager = new CardLayout ();
		cardsjpanel.setLayout(cardlayoutmanager);
		cardsjpanel.add("keyorscanpatronid",keyorscanpatronidjpanel);
		cardsjpanel.add("enterduedate",enterduedatejpanel);
		cardsjpanel.add("hourly",hourlyjpanel);
		cardsjpanel.add("enterhour",enterhourjpanel);
		cardsjpanel.add("keyorscanitemid",keyorscanitemidjpanel);
		
		// New Patron is off only on the patron card, and New Due Date is off on the patron and
		// due-date cards, because those are the steps the user is already on. Every card sends
		// both buttons to this listener with shared commands.
		keyorscanpatronidjpanel.m_newPatronButton.setEnabled(false);
		enterduedatejpanel.m_newPatronButton.setEnabled(true);
		hourlyjpanel.m_newPatronButton.setEnabled(true);
		enterhourjpanel.m_newPatronButton.setEnabled(true);
		keyorscanitemidjpanel.m_newPatronButton.setEnabled(true);
		keyorscanpatronidjpanel.m_newPatronButton.setActionCommand("newpatron");
		keyorscanpatronidjpanel.m_newPatronButton.addActionListener(this);
		enterduedatejpanel.m_newPatronButton.setActionCommand("newpatron");
		enterduedatejpanel.m_newPatronButton.addActionListener(this);
		hourlyjpanel.m_newPatronButton.setActionCommand("newpatron");
		hourlyjpanel.m_newPatronButton.addActionListener(this);
		enterhourjpanel.m_newPatronButton.setActionCommand("newpatron");
		enterhourjpanel.m_newPatronButton.addActionListener(this);
		keyorscanitemidjpanel.m_newPatronButton.setActionCommand("newpatron");
		keyorscanitemidjpanel.m_newPatronButton.addActionListener(this);
		
		keyorscanpatronidjpanel.m_newDueDateButton.setEnabled(false);
		enterduedatejpanel.m_newDueDateButton.setEnabled(false);
		hourlyjpanel.m_newDueDateButton.setEnabled(true);
		enterhourjpanel.m_newDueDateButton.setEnabled(true);
		keyorscanitemidjpanel.m_newDueDateButton.setEnabled(true);
		keyorscanpatronidjpanel.m_newDueDateButton.setActionCommand("newduedate");
		keyorscanpatronidjpanel.m_newDueDateButton.addActionListener(this);
		enterduedatejpanel.m_newDueDateButton.setActionCommand("newduedate");
		enterduedatejpanel.m_newDueDateButton.addActionListener(this);
		hourlyjpanel.m_newDueDateButton.setActionCommand("newduedate");
		hourlyjpanel.m_newDueDateButton.addActionListener(this);
		enterhourjpanel.m_newDueDateButton.setActionCommand("newduedate");
		enterhourjpanel.m_newDueDateButton.addActionListener(this);
		keyorscanitemidjpanel.m_newDueDateButton.setActionCommand("newduedate");
		keyorscanitemidjpanel.m_newDueDateButton.addActionListener(this);
		
		// Pressing Enter in a field fires that field's own command, which selects the branch in
		// actionPerformed.
		keyorscanpatronidjpanel.inputjtextfield.setActionCommand("keyorscanpatronidenter");
		keyorscanpatronidjpanel.inputjtextfield.addActionListener(this);
		enterduedatejpanel.inputjtextfield.setActionCommand("enterduedateenter");
		enterduedatejpanel.inputjtextfield.addActionListener(this);
		hourlyjpanel.inputjtextfield.setActionCommand("hourlyenter");
		hourlyjpanel.inputjtextfield.addActionListener(this);
		enterhourjpanel.inputjtextfield.setActionCommand("enterhourenter");
		enterhourjpanel.inputjtextfield.addActionListener(this);
		keyorscanitemidjpanel.inputjtextfield.setActionCommand("keyorscanitemidenter");
		keyorscanitemidjpanel.inputjtextfield.addActionListener(this);
		// The patron field starts with "b" and the caret after it, so typed or scanned characters
		// follow that prefix; init and each return to this card repeat the same setup.
		keyorscanpatronidjpanel.inputjtextfield.setText("b");
		cardlayoutmanager.show(cardsjpanel,"keyorscanpatronid");
		keyorscanpatronidjpanel.inputjtextfield.requestFocus();
		keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
		
		// This column order must match the order in which actionPerformed adds elements to each
		// row.
		Vector cnames = new Vector(4);
		cnames.add(pccirc.m_String.getString("Patron Barcode"));
		cnames.add(pccirc.m_String.getString("Item Barcode"));
		cnames.add(pccirc.m_String.getString("Due Date"));
		cnames.add(pccirc.m_String.getString("Date/Time"));
		
		pccTable = new pccbasictablemodel(cnames);
		currentRow = 0;
		
		renewjtable = new JTable(pccTable);
		renewjscrollpane = new JScrollPane(renewjtable);
		
		setLayout(new BorderLayout());
		add("North",cardsjpanel);
		add("Center",renewjscrollpane);
	}
	
	/**
	 * Returns the panel to the patron prompt and empties the table and both row counters, so slip
	 * ranges start again from row 0.
	 */
	public void init ()
	{
		keyorscanpatronidjpanel.inputjtextfield.setText("b");
		cardlayoutmanager.show(cardsjpanel,"keyorscanpatronid");
		keyorscanpatronidjpanel.inputjtextfield.requestFocus();
		keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
		pccTable.clearTable();
		// A whole-table change event makes the JTable redraw after the model is cleared.
		event = new TableModelEvent(pccTable);
		renewjtable.tableChanged(event);
		currentRow = 0;
		currentPatronsFirstRow = 0;
	}
	
	public void prepareForGc()
	{
	}
		
	public void actionPerformed (ActionEvent e)
	{
		String actioncommand = e.getActionCommand();
		String patronID;
		String itemID;
		
  		// Both fields are read before dispatch; only the patron-enter and item-enter branches use
  		// these values.
  		patronID = keyorscanpatronidjpanel.inputjtextfield.getText();
  		itemID = keyorscanitemidjpanel.inputjtextfield.getText();
  		
  		// This test stands apart from the else-if chain below; no later branch matches
  		// "newpatron", so only this block runs for it.
  		if (actioncommand == "newpatron")
  		{
  			// Before switching patrons, a per-patron slip covers the rows from
  			// currentPatronsFirstRow up to currentRow. For example, with 3 and 7 it prints 4 rows,
  			// and the next patron then starts at row 7.
  			if (pcctempstorage.get_value("print_dueslips").equals("one_per_patron"))
        	{
				pccglobalfunctions.printOneSlipPerPatron(pccTable,
														 currentPatronsFirstRow,
														 currentRow - currentPatronsFirstRow);
        		currentPatronsFirstRow = currentRow;
        	}
        	keyorscanpatronidjpanel.inputjtextfield.setText("b");
        	cardlayoutmanager.show(cardsjpanel,"keyorscanpatronid");
        	keyorscanpatronidjpanel.inputjtextfield.requestFocus();
        	keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
        	currpatronid = "";
  		}
  		// New Due Date keeps the current patron and goes back to the due-date card, so the hourly
  		// question and the hour are asked again.
  		if (actioncommand == "newduedate")
  		{
  			keyorscanpatronidjpanel.inputjtextfield.setText("");
        	cardlayoutmanager.show(cardsjpanel,"enterduedate");
        	enterduedatejpanel.inputjtextfield.selectAll();
        	enterduedatejpanel.inputjtextfield.requestFocus();
		}	
  		
  		else if (actioncommand == "keyorscanpatronidenter")
		{        	
			patronID = pccglobalfunctions.validPatronID(patronID);
			
			// An empty result from validPatronID counts as a rejection: the field is reset to its
			// prefix and the prompt stays on this card.
			if (patronID.equals(""))
			{
				keyorscanpatronidjpanel.inputjtextfield.setText("b");
        		keyorscanpatronidjpanel.inputjtextfield.requestFocus();
        		keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
				return;
			} 
			
			currpatronid = patronID;
			keyorscanpatronidjpanel.inputjtextfield.setText("");
			cardlayoutmanager.show(cardsjpanel,"enterduedate");			
			enterduedatejpanel.inputjtextfield.selectAll();
			enterduedatejpanel.inputjtextfield.requestFocus();
		}
		else if (actioncommand == "enterduedateenter")
		{			
			// An invalid date clears the field and keeps the due-date card; a valid one is stored
			// in currdate exactly as typed.
			if (!pccglobalfunctions.validDate(enterduedatejpanel.inputjtextfield.getText()))
			{
				enterduedatejpanel.inputjtextfield.setText("");
				enterduedatejpanel.inputjtextfield.requestFocus();
				return;
			}
			
			currdate = enterduedatejpanel.inputjtextfield.getText();
			cardlayoutmanager.show(cardsjpanel,"hourly");			
			hourlyjpanel.inputjtextfield.selectAll();
			hourlyjpanel.inputjtextfield.requestFocus();
		}
		else if (actioncommand == "hourlyenter")
		{	
			if (!pccglobalfunctions.validYOrN(hourlyjpanel.inputjtextfield.getText()))
			{
				hourlyjpanel.inputjtextfield.setText("");
				hourlyjpanel.inputjtextfield.requestFocus();
				return;
			}
			
			// Y goes to the hour prompt and returns, leaving currhour unchanged until a valid hour
			// is entered; N goes straight to item entry with currhour set to "-1".
			if (pccglobalfunctions.isYes(hourlyjpanel.inputjtextfield.getText()))
			{
        		cardlayoutmanager.show(cardsjpanel,"enterhour");			
        		enterhourjpanel.inputjtextfield.selectAll();
        		enterhourjpanel.inputjtextfield.requestFocus();
        		return;
        	}
			
			keyorscanitemidjpanel.inputjtextfield.setText("b");
			cardlayoutmanager.show(cardsjpanel,"keyorscanitemid");
			// The prompt names the current patron, so the user can see whose items are being
			// renewed.
			keyorscanitemidjpanel.instructionjlabel.setText("Key or Scan Item ID Barcode for "+currpatronid+":");
			keyorscanitemidjpanel.inputjtextfield.requestFocus();
			keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
			currhour = "-1";
		}
		else if (actioncommand == "enterhourenter")
		{			
			if (!pccglobalfunctions.validHour(enterhourjpanel.inputjtextfield.getText()))
			{
				enterhourjpanel.inputjtextfield.setText("");
				enterhourjpanel.inputjtextfield.requestFocus();
				return;
			}
			
			currhour = enterhourjpanel.inputjtextfield.getText();
			keyorscanitemidjpanel.inputjtextfield.setText("b");
			cardlayoutmanager.show(cardsjpanel,"keyorscanitemid");
			keyorscanitemidjpanel.instructionjlabel.setText("Key or Scan Item ID Barcode for "+currpatronid+":");
			keyorscanitemidjpanel.inputjtextfield.requestFocus();
			keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
		}
  		else if (actioncommand == "keyorscanitemidenter")
		{	
			itemID = pccglobalfunctions.validItemID(itemID);
			
			if (itemID.equals(""))
			{
				keyorscanitemidjpanel.inputjtextfield.setText("b");
				keyorscanitemidjpanel.inputjtextfield.requestFocus();
				keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
				return;
			}
				
			curritemid = itemID;
			// Each renewal record joins these fields with colons: "r", the current date and time,
			// the item, the patron, the entered due date and hour, and the statgroup value.
			pcctempstorage.puts_circ("r:"+pccglobalfunctions.getCurrentDateAndTime()+":"+curritemid+":"+currpatronid+":"+pccglobalfunctions.getEnteredDateAndHour(currdate,currhour)+":"+pcctempstorage.get_value("statgroup"));
    		// The item card is shown again, so more items for the same patron can be scanned
    		// without entering the patron or date again.
    		keyorscanitemidjpanel.inputjtextfield.setText("b");
			cardlayoutmanager.show(cardsjpanel,"keyorscanitemid");
			keyorscanitemidjpanel.instructionjlabel.setText("Key or Scan Item ID Barcode for "+currpatronid+":");
			keyorscanitemidjpanel.inputjtextfield.requestFocus();
			keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
			
			// Values go in the column order set in the constructor: patron, item, due date, time
			// of entry.
			Vector rowData = new Vector();
            rowData.addElement(currpatronid);
            rowData.addElement(curritemid);
            
            // The hour of today's calendar is replaced and the minutes are cleared. For example,
            // hour 14 entered at 9:37 shows "<date>, 2:00 PM".
            if (Integer.parseInt(currhour)>-1)
            {
            	SimpleDateFormat tf = new SimpleDateFormat("h:mm a");
				int hour = Integer.parseInt(currhour);
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY,hour);
				cal.set(Calendar.MINUTE,0);
				long millisecHour = cal.getTimeInMillis();
				Time time = new Time(millisecHour);
				StringBuffer buf = new StringBuffer();
				buf.append(currdate);
				buf.append(", ");
				buf.append(tf.format(time));
				rowData.addElement(buf.toString());
			}
            else
            	rowData.addElement(currdate);
            rowData.addElement(pccglobalfunctions.getFormattedCurrentDateAndTime());
            pccTable.addToTable(rowData);
            event = new TableModelEvent(pccTable);
            renewjtable.tableChanged(event);
            // currentRow goes up only after the row is added, so it equals the row count used
            // below for scrolling and slip ranges.
            currentRow++;
            
            if (pcctempstorage.get_value("print_dueslips").equals("one_per_item"))
            {
				pccglobalfunctions.printOneSlipPerItem(rowData);
            	currentPatronsFirstRow = currentRow; // to keep consistant if user 
            										 // changes this setting mid-patron
            }
            
            // scroll to the newest row
			Point pos = renewjscrollpane.getViewport().getViewPosition();
            // The vertical offset is the row count times the row height, and x is kept. For
            // example, after the 5th row with 16-pixel rows, the view moves to y = 80.
            Point newPos = new Point(pos.x,currentRow*renewjtable.getRowHeight());
            renewjscrollpane.getViewport().setViewPosition(newPos);
		}
  	}
  	
  	/**
  	 * Every pccirc event falls to the default case, whatever its ID. Only in per-patron slip mode
  	 * does it print the unfinished patron's rows and reset the panel through init; otherwise it
  	 * does nothing.
  	 */
  	public void pccircAction (pccircevent e)
	{       	
		switch (e.getID())
		{
			default:
        		if (pcctempstorage.get_value("print_dueslips").equals("one_per_patron"))
        		{
					pccglobalfunctions.printOneSlipPerPatron(pccTable,
										 				     currentPatronsFirstRow,
										 				     currentRow - currentPatronsFirstRow);
            		init();							
        		}
        	break;
		}
	}
}
