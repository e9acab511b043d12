/*
 * Runs a keyboard-and-scanner checkout sequence through five input cards held in a CardLayout. The
 * cards ask in turn for the patron barcode, the due date, whether the loan is hourly (yes/no), an
 * hour if it is, and then the item barcode. The item card repeats until a new patron or a new due
 * date is requested. Every Enter in a card's text field, and every click of the shared new-patron
 * and new-due-date buttons, arrives in actionPerformed. That method checks the text through
 * pccglobalfunctions, then either resets the field or stores the value in the curr* fields and
 * shows the next card. Each accepted item writes a colon-separated record through
 * pcctempstorage.puts_circ and adds a row to the table below the cards. currentRow and
 * currentPatronsFirstRow mark which rows still await a due slip when slips print one per patron.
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

public class pcccheckoutjpanel extends JPanel implements ActionListener, pccirclistener
{
	private pccpaneltemplatejpanel keyorscanpatronidjpanel;
	private pccpaneltemplatejpanel enterduedatejpanel;
	private pccpaneltemplatejpanel hourlyjpanel;
	private pccpaneltemplatejpanel enterhourjpanel;
	private pccpaneltemplatejpanel keyorscanitemidjpanel;

	/**
	 * The card names passed to show() must match the names used when the cards are added to
	 * cardsjpanel, or show() displays nothing new.
	 */
	private CardLayout cardlayoutmanager;

	/**
	 * Values accepted so far for the current checkout; they carry over between items, so one
	 * patron, due date and hour apply to every item scanned until one of them is entered again.
	 */
	private String currpatronid;
	private String currdate;
	/**
	 * Either the validated hour text or "-1" for a loan that is not hourly; it is parsed as an int
	 * each time an item is added.
	 */
	private String currhour;
	private String curritemid;

	private JPanel cardsjpanel;
	private JScrollPane checkoutjscrollpane;
	private JTable checkoutjtable;
	private pccbasictablemodel pccTable;
	private TableModelEvent event;
	/**
	 * Number of rows added since the last init, used both as the slip range end and to compute the
	 * scroll position.
	 */
	private int currentRow;
	/**
	 * Index of the first row not yet covered by a printed slip; the rows from here up to
	 * currentRow form the current patron's pending slip.
	 */
	private int currentPatronsFirstRow = 0;

	public pcccheckoutjpanel()
	{
		cardsjpanel = new JPanel();
		keyorscanpatronidjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Key or Scan Patron ID Barcode:"));
		enterduedatejpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Enter due date:"));
		hourlyjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Hourly? (Y/N):"));
		enterhourjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Enter hour:"));
		keyorscanitemidjpanel = new pccpaneltemplatejpanel(pccirc.m_String.getString("Key or Scan Item ID Barcode:"));
		cardlayoutmanager = new CardLayout();
		cardsjpanel.setLayout( cardlayoutmanager );
		cardsjpanel.add( "keyorscanpatronid", keyorscanpatronidjpanel );
		cardsjpanel.add( "enterduedate", enterduedatejpanel );
		cardsjpanel.add( "hourly", hourlyjpanel );
		cardsjpanel.add( "enterhour", enterhourjpanel );
		cardsjpanel.add( "keyorscanitemid", keyorscanitemidjpanel );

		// The new-patron button is disabled only on the patron card; the new-due-date button is
		// disabled on the patron and due-date cards, since both precede a due date being set.
		keyorscanpatronidjpanel.m_newPatronButton.setEnabled( false );
		enterduedatejpanel.m_newPatronButton.setEnabled( true );
		hourlyjpanel.m_newPatronButton.setEnabled( true );
		enterhourjpanel.m_newPatronButton.setEnabled( true );
		keyorscanitemidjpanel.m_newPatronButton.setEnabled( true );
		keyorscanpatronidjpanel.m_newPatronButton.setActionCommand( "newpatron" );
		keyorscanpatronidjpanel.m_newPatronButton.addActionListener( this );
		enterduedatejpanel.m_newPatronButton.setActionCommand( "newpatron" );
		enterduedatejpanel.m_newPatronButton.addActionListener( this );
		hourlyjpanel.m_newPatronButton.setActionCommand( "newpatron" );
		hourlyjpanel.m_newPatronButton.addActionListener( this );
		enterhourjpanel.m_newPatronButton.setActionCommand( "newpatron" );
		enterhourjpanel.m_newPatronButton.addActionListener( this );
		keyorscanitemidjpanel.m_newPatronButton.setActionCommand( "newpatron" );
		keyorscanitemidjpanel.m_newPatronButton.addActionListener( this );

		keyorscanpatronidjpanel.m_newDueDateButton.setEnabled( false );
		enterduedatejpanel.m_newDueDateButton.setEnabled( false );
		hourlyjpanel.m_newDueDateButton.setEnabled( true );
		enterhourjpanel.m_newDueDateButton.setEnabled( true );
		keyorscanitemidjpanel.m_newDueDateButton.setEnabled( true );
		keyorscanpatronidjpanel.m_newDueDateButton.setActionCommand( "newduedate" );
		keyorscanpatronidjpanel.m_newDueDateButton.addActionListener( this );
		enterduedatejpanel.m_newDueDateButton.setActionCommand( "newduedate" );
		enterduedatejpanel.m_newDueDateButton.addActionListener( this );
		hourlyjpanel.m_newDueDateButton.setActionCommand( "newduedate" );
		hourlyjpanel.m_newDueDateButton.addActionListener( this );
		enterhourjpanel.m_newDueDateButton.setActionCommand( "newduedate" );
		enterhourjpanel.m_newDueDateButton.addActionListener( this );
		keyorscanitemidjpanel.m_newDueDateButton.setActionCommand( "newduedate" );
		keyorscanitemidjpanel.m_newDueDateButton.addActionListener( this );

		keyorscanpatronidjpanel.inputjtextfield.setActionCommand( "keyorscanpatronidenter" );
		keyorscanpatronidjpanel.inputjtextfield.addActionListener( this );
		enterduedatejpanel.inputjtextfield.setActionCommand( "enterduedateenter" );
		enterduedatejpanel.inputjtextfield.addActionListener( this );
		hourlyjpanel.inputjtextfield.setActionCommand( "hourlyenter" );
		hourlyjpanel.inputjtextfield.addActionListener( this );
		enterhourjpanel.inputjtextfield.setActionCommand( "enterhourenter" );
		enterhourjpanel.inputjtextfield.addActionListener( this );
		keyorscanitemidjpanel.inputjtextfield.setActionCommand( "keyorscanitemidenter" );
		keyorscanitemidjpanel.inputjtextfield.addActionListener( this );

		// The barcode fields are preset to the single character b with the caret after it, so
		// keyed or scanned characters are appended to it; every return to a barcode card repeats
		// this reset.
		keyorscanpatronidjpanel.inputjtextfield.setText( "b" );
		cardlayoutmanager.show( cardsjpanel, "keyorscanpatronid" );
		keyorscanpatronidjpanel.inputjtextfield.requestFocus();
		keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);

		// Column order here must match the order in which rowData elements are added for each
		// item: patron, item, due date, then the time of checkout.
		Vector cnames = new Vector(4);
		cnames.add(pccirc.m_String.getString("Patron Barcode"));
		cnames.add(pccirc.m_String.getString("Item Barcode"));
		cnames.add(pccirc.m_String.getString("Due Date"));
		cnames.add(pccirc.m_String.getString("Date/Time"));
		pccTable = new pccbasictablemodel(cnames);
		currentRow = 0;
		checkoutjtable = new JTable(pccTable);
		checkoutjscrollpane = new JScrollPane(checkoutjtable);

		this.setLayout( new BorderLayout() );
		this.add( "North", cardsjpanel );
		this.add( "Center", checkoutjscrollpane );
	}

	/**
	 * Returns the panel to the patron card with an empty table and zeroed counters, so later slip
	 * ranges start again at row 0.
	 */
	public void init()
	{
		keyorscanpatronidjpanel.inputjtextfield.setText( "b" );
		cardlayoutmanager.show( cardsjpanel, "keyorscanpatronid" );
		keyorscanpatronidjpanel.inputjtextfield.requestFocus();
		keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
		pccTable.clearTable();
		// A TableModelEvent built from the model alone reports that all rows may have changed, so
		// the JTable repaints after the clear.
		event = new TableModelEvent(pccTable);
		checkoutjtable.tableChanged(event);
		currentRow = 0;
		currentPatronsFirstRow = 0;
	}

	public void prepareForGc()
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		String actioncommand = e.getActionCommand();
		// Both barcode fields are read on every event, even when the command concerns neither of
		// them.
		String patronInput = keyorscanpatronidjpanel.inputjtextfield.getText();
		String itemInput = keyorscanitemidjpanel.inputjtextfield.getText();
		// Starting a new patron first prints the pending slip when one_per_patron is set. For
		// example, with currentPatronsFirstRow 2 and currentRow 5, three rows starting at row 2
		// are printed, and the pending range then restarts at 5.
		if (actioncommand == "newpatron")
		{
			if (pcctempstorage.get_value("print_dueslips").equals("one_per_patron"))
			{
				pccglobalfunctions.printOneSlipPerPatron(pccTable, currentPatronsFirstRow, currentRow-currentPatronsFirstRow);
				currentPatronsFirstRow = currentRow;
			}
			keyorscanpatronidjpanel.inputjtextfield.setText( "b" );
			cardlayoutmanager.show( cardsjpanel, "keyorscanpatronid" );
			keyorscanpatronidjpanel.inputjtextfield.requestFocus();
			keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
			// Clearing the patron ID here leaves the date and hour fields as they were; they are
			// replaced only when those cards are accepted again.
			currpatronid="";
		}
		if (actioncommand == "newduedate")
		{
			keyorscanpatronidjpanel.inputjtextfield.setText( "" );
			cardlayoutmanager.show( cardsjpanel, "enterduedate" );
			enterduedatejpanel.inputjtextfield.selectAll();
			enterduedatejpanel.inputjtextfield.requestFocus();
		}
		else if (actioncommand == "keyorscanpatronidenter")
		{
			// An empty return from validPatronID means the input was rejected; otherwise the
			// returned value, not the raw field text, becomes the current patron.
			String validPatron = pccglobalfunctions.validPatronID( patronInput );
			if ( validPatron.equals("") )
			{
				keyorscanpatronidjpanel.inputjtextfield.setText( "b" );
				keyorscanpatronidjpanel.inputjtextfield.requestFocus();
				keyorscanpatronidjpanel.inputjtextfield.setCaretPosition(1);
				return;
			}
			currpatronid = validPatron;
			keyorscanpatronidjpanel.inputjtextfield.setText( "" );
			cardlayoutmanager.show( cardsjpanel, "enterduedate" );
			enterduedatejpanel.inputjtextfield.selectAll();
			enterduedatejpanel.inputjtextfield.requestFocus();
		}
		else if ( actioncommand == "enterduedateenter" )
		{
			if ( !pccglobalfunctions.validDate(enterduedatejpanel.inputjtextfield.getText()) )
			{
				enterduedatejpanel.inputjtextfield.setText( "" );
				enterduedatejpanel.inputjtextfield.requestFocus();
				return;
			}
			// The due date is stored exactly as typed once validDate accepts it, and it is later
			// shown in the table in that same form.
			currdate = enterduedatejpanel.inputjtextfield.getText();
			cardlayoutmanager.show( cardsjpanel, "hourly" );
			hourlyjpanel.inputjtextfield.selectAll();
			hourlyjpanel.inputjtextfield.requestFocus();
		}
		else if ( actioncommand == "hourlyenter" )
		{
			if ( !pccglobalfunctions.validYOrN(hourlyjpanel.inputjtextfield.getText()) )
			{
				hourlyjpanel.inputjtextfield.setText( "" );
				hourlyjpanel.inputjtextfield.requestFocus();
				return;
			}
			// Only a yes answer leads to the hour card; any other accepted answer skips straight
			// to item entry with no hour.
			if (pccglobalfunctions.isYes(hourlyjpanel.inputjtextfield.getText()))
			{
				cardlayoutmanager.show( cardsjpanel, "enterhour" );
				enterhourjpanel.inputjtextfield.selectAll();
				enterhourjpanel.inputjtextfield.requestFocus();
			}
			else
			{
				keyorscanitemidjpanel.inputjtextfield.setText( "b" );
				cardlayoutmanager.show( cardsjpanel, "keyorscanitemid" );
				keyorscanitemidjpanel.instructionjlabel.setText(
				pccirc.m_String.format("Key or Scan Item ID Barcode for %0:", currpatronid));
				keyorscanitemidjpanel.inputjtextfield.requestFocus();
				keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
				// -1 marks a due date without an hour
				currhour="-1";
			}
		}
		else if ( actioncommand == "enterhourenter" )
		{
			if ( !pccglobalfunctions.validHour(enterhourjpanel.inputjtextfield.getText()) )
			{
				enterhourjpanel.inputjtextfield.setText( "" );
				enterhourjpanel.inputjtextfield.requestFocus();
				return;
			}
			currhour = enterhourjpanel.inputjtextfield.getText();
			keyorscanitemidjpanel.inputjtextfield.setText( "b" );
			cardlayoutmanager.show( cardsjpanel, "keyorscanitemid" );
			keyorscanitemidjpanel.instructionjlabel.setText(
			pccirc.m_String.format("Key or Scan Item ID Barcode for %0:", currpatronid));
			keyorscanitemidjpanel.inputjtextfield.requestFocus();
			keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
		}
		else if ( actioncommand == "keyorscanitemidenter" )
		{
			String validItem = pccglobalfunctions.validItemID( itemInput );
			if ( validItem.equals("") )
			{
				keyorscanitemidjpanel.inputjtextfield.setText( "b" );
				keyorscanitemidjpanel.inputjtextfield.requestFocus();
				keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
				return;
			}
			curritemid = validItem;
			// The record joins, separated by colons, an o: prefix, the current date and time, the
			// item, the patron, the entered due date and hour, and the statgroup setting.
			pcctempstorage.puts_circ( "o:" +
				pccglobalfunctions.getCurrentDateAndTime() + ":" +
				curritemid + ":" +
				currpatronid + ":" +
				pccglobalfunctions.getEnteredDateAndHour( currdate, currhour ) + ":" +
				pcctempstorage.get_value("statgroup"));
			// After a successful scan the item card stays showing, so the next item is checked out
			// to the same patron with the same due date.
			keyorscanitemidjpanel.inputjtextfield.setText( "b" );
			cardlayoutmanager.show( cardsjpanel, "keyorscanitemid" );
			keyorscanitemidjpanel.instructionjlabel.setText(
			pccirc.m_String.format("Key or Scan Item ID Barcode for %0:", currpatronid));
			keyorscanitemidjpanel.inputjtextfield.requestFocus();
			keyorscanitemidjpanel.inputjtextfield.setCaretPosition(1);
			Vector rowData = new Vector();
			rowData.addElement(currpatronid);
			rowData.addElement(curritemid);

			// The hour "-1" fails this test, so a loan that is not hourly shows only the date in
			// the due-date column.
			if (Integer.parseInt(currhour) > -1)
			{
				SimpleDateFormat tf = new SimpleDateFormat("h:mm a");
				int hour = Integer.parseInt(currhour);
				Calendar cal = Calendar.getInstance();
				// The hour is applied to today's calendar date only to format it; for example,
				// hour 15 formats as 3:00 PM.
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long millisecHour = cal.getTimeInMillis();
				Time time = new Time(millisecHour);
				StringBuffer buf = new StringBuffer();
				buf.append(currdate);
				buf.append(", ");
				buf.append(tf.format(time));
				// In "3:00 PM" the last five characters are "00 PM", so positions length-5 to
				// length-3 are the minute digits, which are overwritten with "00".
				buf.replace(buf.length()-5, buf.length()-3, "00");
				rowData.addElement(buf.toString());
			}
			else
				rowData.addElement(currdate);

			rowData.addElement(pccglobalfunctions.getFormattedCurrentDateAndTime());
			pccTable.addToTable(rowData);
			event = new TableModelEvent(pccTable);
			checkoutjtable.tableChanged(event);
			currentRow++;
			// With one_per_item set, a slip prints right away and the pending range moves past
			// this row, so no later per-patron slip repeats it.
			if (pcctempstorage.get_value("print_dueslips").equals("one_per_item"))
			{
				pccglobalfunctions.printOneSlipPerItem(rowData);
				currentPatronsFirstRow = currentRow;
			}
			Point pos = checkoutjscrollpane.getViewport().getViewPosition();
			// Scrolls the view to currentRow times the row height; for example, after 4 rows of 16
			// pixels the view moves to y = 64.
			Point newPos = new Point(pos.x, currentRow*checkoutjtable.getRowHeight());
			checkoutjscrollpane.getViewport().setViewPosition( newPos );
		}
	}

	/**
	 * Every event ID falls to the default case. With one_per_patron set, it prints the pending
	 * slip and then fully resets the panel through init; otherwise it does nothing.
	 */
	public void pccircAction(pccircevent e)
	{
		switch( e.getID() )
		{
		default:
			if (pcctempstorage.get_value("print_dueslips").equals("one_per_patron"))
			{
				pccglobalfunctions.printOneSlipPerPatron(pccTable, currentPatronsFirstRow, currentRow-currentPatronsFirstRow);
				init();
			}
			break;
		}
	}
}
