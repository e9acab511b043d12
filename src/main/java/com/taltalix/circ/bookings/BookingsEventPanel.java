/*
 * Shows booking occurrences in a table tab and lets the user add, cancel, print slips for, view
 * the calendar of and modify them, reporting the selected occurrence to listeners through
 * IIIEvents. The events Vector holds two elements per occurrence, a BookingRecord followed by its
 * Integer item count, and the Hashtable maps an event name to a Vector of Integer item record
 * numbers; the inner table model reads and deletes rows in those pairs. The first enter() call
 * builds the model, sort model, table, buttons and popup menu once through init() and pack(), and
 * each call then publishes the selection. Selection changes refresh the buttons and the shared
 * fields holding the selected event name, patron and start time, which the button and popup
 * handlers read. Cancelling asks for confirmation, calls BookingManager, and then removes the
 * model row.
 */
package com.taltalix.circ.bookings;

import com.taltalix.AddEventPanel;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.DefaultSortTableModel;
import com.taltalix.EOFactory;
import com.taltalix.ILSModel;
import com.taltalix.NumberRenderer;
import com.taltalix.ShowRecord;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.iiidialog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as its own button listener, table selection listener and popup listener; the inner table
 * and model classes read m_bPrepBookings and the column constants from this instance.
 */
public class BookingsEventPanel
   extends tabpanel
   implements ActionListener, ListSelectionListener, popuplistener,
              javax.swing.event.PopupMenuListener
{
// ---------------------------------------------------------------------------
// member variables

   private static final milstring m_String = milstring.getInstance();

   /**
    * Set by pack() so the layout is built only once; enter() also uses it to tell the first visit
    * from later ones.
    */
   private boolean             m_bPacked        = false;
   /**
    * Set by init() so the table, model and listeners are created only once.
    */
   private boolean             m_bInited        = false;
   private javax.swing.JPanel  m_ButtonPanel    = new javax.swing.JPanel();
   private javax.swing.JButton m_AddEvent       = computil.getJButton( "Add Event" );
   private javax.swing.JButton m_Cancel         = computil.getJButton( "Cancel" );
   private javax.swing.JButton m_PrintSlips     = computil.getJButton( "Print Slips" );
   private javax.swing.JButton m_EventCalendar  = computil.getJButton( "Event Calendar" );
   private javax.swing.JButton m_Modify         = computil.getJButton( "Modify" );
   private iiidialog           m_ModifyDialog   = null;
   /**
    * Two elements per occurrence: a BookingRecord at index 2n and its Integer item count at 2n+1,
    * so occurrence 3 sits at indexes 6 and 7.
    */
   private Vector              m_Events         = null;
   /**
    * Maps an event name to a Vector of Integer item record numbers, used to build item RecordIDs
    * for cancelling and for the calendar.
    */
   private Hashtable           m_ItemsForEvent  = null;
   /**
    * Unsorted model over the events Vector; view rows must go through m_SortModel.translate before
    * they index it.
    */
   private BookingsEventTableModel im_TableModel  = null;
   private DefaultSortTableModel m_SortModel     = null;
   private BookingsEventTable  m_Table          = null;
   private iiipopupmenu        m_PopupMenu;
   private iiimenuitem         m_ViewPatronMenu;
   private iiimenuitem         m_CancelMenu;
   private iiimenuitem         m_PrintSlipsMenu;

   // columns of the table
   private static final int INDEX_COL      = 0;
   /**
    * Model column indexes; PREP_TIME_COL stays in the model even when prep bookings are off and is
    * then hidden through getColumnType.
    */
   private static final int EVENT_NAME_COL = 1;
   private static final int PATRON_NAME_COL= 2;
   private static final int PREP_TIME_COL  = 3;
   private static final int START_TIME_COL = 4;
   private static final int NUM_OF_ITEMS_COL = 5;

   //Events
   public static final int SUBMIT       = 100;
   /**
    * Ids passed to fireIIIEvent; setOccurenceTabTitle fires the literal 100, which equals SUBMIT.
    */
   public static final int PRINTSLIPS   = 101;
   public static final int MODIFYEVENT  = 102;
   public static final int RELOADTABLE  = 103;
   public static final int CLEAROCCURRENCES = 104;

   /**
    * Limits handed to AddEventPanel when an event is added for a patron.
    */
   private static final int MAX_BOOKINGS_PATRON = 400;
   private static final int MAX_BOOKINGS_ITEM = 400;

   // Values of the selected occurrence, passed in a hashtable with SUBMIT

   private String     m_sEventName;
   /**
    * Refreshed by setOccurenceTabTitle on every selection change and read by the Add Event, Event
    * Calendar and View Patron handlers; cancelOccurence also overwrites the event name and start
    * time.
    */
   private int        m_iPatronRecNum;
   private String     m_sPatronName;
   private MilDenseTimestamp m_mdtBookingFrom;

   /**
    * Date format from envvariables, used by createRow to print timestamps.
    */
   private String     m_sIIIDateFormat;
   /**
    * Controls whether the prep time column is shown and printed.
    */
   private boolean    m_bPrepBookings = false;

// ---------------------------------------------------------------------------
// constructor and initialization

   public BookingsEventPanel(Vector vEvents, Hashtable hItemsForEvent )
   {
      // The occurrence fields stay empty until the first selection is published.
      super();
      m_sEventName = null;
      m_iPatronRecNum = 0;
      m_sPatronName = null;
      m_mdtBookingFrom = null;

      setName( "BookingsEventPanel" );
      this.m_Events = vEvents;
      this.m_ItemsForEvent = hItemsForEvent;

      envvariables env = new envvariables();
      this.m_sIIIDateFormat = env.getDateFmt();

      // The default "false" keeps prep bookings off when the option is absent; "FALSE" also keeps
      // them off, while "true" or any other value turns them on.
      String sPrepBookings = EOFactory.getEOString("prep_bookings", "false");
      if (!sPrepBookings.equalsIgnoreCase("false"))
      {
          m_bPrepBookings = true;
      }
    }

   /**
    * Copies the selected row's BookingRecord values into the occurrence fields and fires them as
    * event 100 in a Hashtable keyed sEventName, iPatronRecNum, sPatronName and mdtBookingFrom.
    * With no selection or empty data, the Hashtable is fired empty and the fields keep their last
    * values.
    */
   private void setOccurenceTabTitle(){

        Hashtable messages = new Hashtable(3);

        int row = m_Table.getSelectedRow();
        if(row>-1)
        {
             // Converts the view row to the model row; the record for model row n is at index 2n
             // of the data Vector.
             row = m_SortModel.translate(row);
             if( row>= 0 )
             {
                    Vector vData = im_TableModel.getTableData();

                    if(!vData.isEmpty()){

                    vData.elementAt(row * 2);
                    BookingRecord BookingRec = (BookingRecord)vData.elementAt(row * 2);

                    m_sEventName = BookingRec.get_sEventName();
                    m_iPatronRecNum = BookingRec.get_iPatronRecNum();
                    m_sPatronName = BookingRec.get_sPatronName();
                    m_mdtBookingFrom = BookingRec.get_mdtBookingFrom();

                    messages.put( "sEventName",m_sEventName );
                    messages.put( "iPatronRecNum", new Integer(m_iPatronRecNum));
                    messages.put( "sPatronName", m_sPatronName );
                    messages.put( "mdtBookingFrom", m_mdtBookingFrom );

                    }
            }

       }

      // Fired whether or not a row was found, so listeners always receive the current state.
      fireIIIEvent(100, messages);

   }

   /**
    * True when the point lies over an existing table row; rowAtPoint returns -1 outside the rows.
    */
   private boolean validRow(Point p)
   {
      int row = m_Table.rowAtPoint(p);
      return (row > -1 && row < m_Table.getRowCount() );
   }

   /**
    * Cancels the bookings of every item listed for the occurrence at model row row, all sharing
    * the occurrence's start time, through one BookingManager call, and returns that call's result;
    * returns false without calling BookingManager when the data Vector is empty.
    */
   private boolean cancelOccurence(int row)
   {

           Vector vData = im_TableModel.getTableData();
           if(!vData.isEmpty()){

         BookingRecord BookingRec = (BookingRecord)vData.elementAt(row * 2);

         m_sEventName = BookingRec.get_sEventName();

         m_mdtBookingFrom = BookingRec.get_mdtBookingFrom();

         // Items come from the event-name Hashtable, so every occurrence with the same event name
         // cancels the same item list.
         Vector itemList = im_TableModel.getItemsForEvent(m_sEventName);
         RecordID recIDList[] = new RecordID[itemList.size()];
         Long bookFromList[] = new Long[itemList.size()];
         for(int i=0; i<recIDList.length; i++)
         {
            int itemRecNum = ((Integer)itemList.elementAt(i)).intValue();
            RecordID recID = new RecordID( RecordType.ITEM, itemRecNum );
            recIDList[i] = recID;
            // The start timestamp's string form is parsed into a Long for each item; each entry
            // pairs with recIDList at the same index.
            bookFromList[i] = new Long(m_mdtBookingFrom.toString());
         }
        return BookingManager.cancelBookings(this,recIDList,bookFromList,true);
        }
        return false;

    }

   /**
    * Asks the user to confirm and then cancels model row row; result 0 is the first (yes) choice,
    * and any other result cancels nothing and returns false.
    */
   private boolean cancelWithConfirmation(int row)
   {
      boolean returnValue = false;
      milmsgbox mb = new milmsgbox("Cancel Occurrence", milmsgbox.YESORNO_DIALOG );
      mb.addMessage( m_String.getString("Cancel this occurrence?") );
      int result = ((Integer) mb.showDialog(this)).intValue();
      switch( result )
      {
         case 0:
            returnValue = cancelOccurence(row);
            // Runs after the cancel attempt whatever its result.
            BookingManager.clearBusiesForPreviousCancel(this);
            return returnValue;

         default:

            return false;
      }


      }

   /**
    * Confirms once for several rows, then translates each view row in rows to its model row and
    * cancels it, returning one result per entry of rows in the same order; if the user declines,
    * every result is false.
    */
   private boolean[] cancelWithConfirmation(int[] rows)
   {
      boolean returnValues[];
      milmsgbox mb = new milmsgbox("Cancel Occurrence", milmsgbox.YESORNO_DIALOG );
      mb.addMessage( m_String.getString("Cancel these occurrences?") );
      int result = ((Integer) mb.showDialog(this)).intValue();
      returnValues = new boolean[rows.length];
      switch( result )
      {
         case 0:
            int row = 0;
            for(int i=0; i<rows.length; i++)
            {
               row = m_SortModel.translate(rows[i]);
               returnValues[i] = cancelOccurence(row);
            }
            // Called once after the whole batch rather than once per row.
            BookingManager.clearBusiesForPreviousCancel(this);
            return returnValues;

         default:
            for(int i=0; i<rows.length; i++)
            {
               returnValues[i] = false;
            } // for
            return returnValues;
      }
   }

   /**
    * Builds one printable row of strings for row rowNum in column order, leaving out the prep
    * column when prep bookings are off.
    */
   private Vector createRow(int rowNum)
   {
      Vector<String> aRow = new Vector<String>();
      Integer index = (Integer)im_TableModel.getValueAt(rowNum, INDEX_COL);
      String eventName = (String)im_TableModel.getValueAt(rowNum, EVENT_NAME_COL);
      String patronName = (String)im_TableModel.getValueAt(rowNum, PATRON_NAME_COL);

      String prepTime;
      Object prepTimeObj = im_TableModel.getValueAt(rowNum, PREP_TIME_COL);
      // The prep column value may be a timestamp or already a string; anything else prints as
      // empty.
      if (prepTimeObj instanceof MilDenseTimestamp)
      {
          prepTime = ((MilDenseTimestamp)prepTimeObj).toIIIFormat(m_sIIIDateFormat);
      }
      else if (prepTimeObj instanceof String)
      {
          prepTime = (String)prepTimeObj;
      }
      else
      {
          prepTime = "";
      }

      String startTime =
         ((MilDenseTimestamp)im_TableModel.getValueAt(rowNum, START_TIME_COL)).
            toIIIFormat(m_sIIIDateFormat);
      Integer numOfItems = (Integer)im_TableModel.getValueAt(rowNum, NUM_OF_ITEMS_COL);
      aRow.add( String.valueOf( index ) );
      aRow.add( eventName );
      aRow.add( patronName );
      if (m_bPrepBookings)
      {
          // A prep time equal to the start time prints as a single space, so only a distinct prep
          // time appears.
          if (prepTime.equals(startTime))
          {
              aRow.add(" ");
          }
          else
          {
              aRow.add(prepTime);
          }
      }
      aRow.add(startTime);
      aRow.add(String.valueOf(numOfItems));
      return aRow;
   }

// ---------------------------------------------------------------------------
// public functions

   protected void decreaseItemCount(int amount)
   {
      // Subtracts amount from the item count of the selected occurrence, which is stored at index
      // 2n+1 for model row n; a count of 5 and an amount of 2 leave 3. The data is pushed back
      // through changeTableData, which fires a data change, and the same view row is then selected
      // again.
      int rowNum = m_Table.getSelectedRow();
      int modelRow = m_SortModel.translate(rowNum);
      Vector vData = im_TableModel.getTableData();
      int count = ((Integer)vData.elementAt(modelRow*2 + 1)).intValue();
      int newCount = count - amount;
      vData.setElementAt(new Integer(newCount), modelRow*2 + 1);
      im_TableModel.changeTableData(vData,im_TableModel.getItemsTableData());
      m_Table.setRowSelectionInterval(rowNum,rowNum);
   }

   /**
    * Replaces the events and the item map, selects the first row when there is one, and scrolls to
    * the top left, since the empty Rectangle sits at the origin.
    */
   public void setEvents(Vector v, Hashtable h )
   {
      if( im_TableModel != null )
         im_TableModel.changeTableData( v, h );
      if( m_Table.getRowCount() > 0 )
         m_Table.setRowSelectionInterval( 0, 0 );
      m_Table.scrollRectToVisible( new Rectangle() );
   }

   /**
    * Builds the chain events Vector, BookingsEventTableModel, DefaultSortTableModel,
    * BookingsEventTable, then wires the buttons and popup menu and returns true; later calls
    * return at once.
    */
   public boolean init()
   {
      if (m_bInited)
         return true;
      else
         m_bInited = true;

      im_TableModel = new BookingsEventTableModel
                         ( m_Events, m_ItemsForEvent );
      m_SortModel = new DefaultSortTableModel( im_TableModel );
      m_Table = new BookingsEventTable( m_SortModel );

      m_Table.setRowSelectionAllowed( true );
      m_Table.getSelectionModel().addListSelectionListener( this );
      if( m_Table.getRowCount() > 0 )
        m_Table.setRowSelectionInterval( 0, 0 );

      m_AddEvent.setMnemonic( 'A' );
      m_AddEvent.addActionListener( this );

      m_Cancel.setMnemonic( 'C' );
      m_Cancel.addActionListener( this );

      m_PrintSlips.setMnemonic( 'P' );
      m_PrintSlips.addActionListener( this );

      m_EventCalendar.setMnemonic( 'l' );
      m_EventCalendar.addActionListener( this );

      m_Modify.setMnemonic( 'M' );
      m_Modify.addActionListener( this );

      // Enabled states here depend only on whether a row is selected; valueChanged later narrows
      // Print Slips, Event Calendar and Modify to a single selected row with items.
      m_Cancel.setEnabled( m_Table.getSelectedRow() >= 0 );
      m_PrintSlips.setEnabled( m_Table.getSelectedRow() >= 0 );
      m_EventCalendar.setEnabled( m_Table.getSelectedRow() >= 0 );
      m_Modify.setEnabled( m_Table.getSelectedRow() >= 0 );

      // The popup opens over the table; popupAction handles the chosen item and
      // popupMenuWillBecomeVisible enables the items.
      m_PopupMenu = new iiipopupmenu();
      m_PopupMenu.addPopupComponent( m_Table );
      m_PopupMenu.addPopupListener( this );
      m_PopupMenu.addPopupMenuListener( this );
      // The ids must match the cases in popupAction.
      m_ViewPatronMenu = new iiimenuitem( m_String.getString("View Patron"), popupevent.VIEW_PATRON );
      m_CancelMenu =
         new iiimenuitem( m_String.getString("Cancel Occurrence"), popupevent.CANCEL_BOOKING );
      m_PrintSlipsMenu = new iiimenuitem( m_String.getString("Print Slips"), popupevent.PRINT_SLIP );
      m_PopupMenu.addMenuItem( m_ViewPatronMenu );
      m_PopupMenu.addMenuItem( m_CancelMenu );
      m_PopupMenu.addMenuItem( m_PrintSlipsMenu );

      statusbar.getStatusBar(this).setStateTray( null );

      return true;
   }

   /**
    * Lays out the buttons above a scrolling table once; it needs init() to have created m_Table
    * first, as enter() ensures.
    */
   public void pack()
   {
      if( m_bPacked )
         return;
      else
         m_bPacked = true;

      setLayout( new java.awt.BorderLayout() );

      m_ButtonPanel.add( m_AddEvent );
      m_ButtonPanel.add( m_Cancel );
      m_ButtonPanel.add( m_PrintSlips );
      m_ButtonPanel.add( m_EventCalendar );
      m_ButtonPanel.add( m_Modify );
      add( m_ButtonPanel, java.awt.BorderLayout.NORTH );

      javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane( m_Table );
      add( scrollPane, java.awt.BorderLayout.CENTER );

   }

   public tabpanel.Name getTabName()
   {
      return tabpanel.BOOKING_EVENT;
   }

   /**
    * The first visit runs init and pack; every visit then republishes the selected occurrence so
    * listeners match the table.
    */
   public boolean enter()
   {
        if (m_bPacked)
        {
           setOccurenceTabTitle();
           return true;
        }
        init();
        pack();
        setOccurenceTabTitle();
        return true;
   }

   public boolean exit()
   {
      return true;
   }

   public void requestFocus()
   {
      if( m_Table != null )
         m_Table.requestFocus();
   }

   /**
    * Prints a header row followed by one row per table row built by createRow; the header includes
    * the prep column only when prep bookings are on, which matches createRow's column set.
    */
   public void printTable()
   {
        // One slot for the header plus one per row; 3 rows need 4 slots.
        final Vector[] aTable = new Vector[m_Table.getRowCount() + 1];
         aTable[0] = new Vector();
         aTable[0].add( im_TableModel.getColumnName(INDEX_COL) );
         aTable[0].add( im_TableModel.getColumnName(EVENT_NAME_COL) );
         aTable[0].add( im_TableModel.getColumnName(PATRON_NAME_COL) );
         if (m_bPrepBookings)
         {
             aTable[0].add( im_TableModel.getColumnName(PREP_TIME_COL) );
         }
         aTable[0].add( im_TableModel.getColumnName(START_TIME_COL) );
         aTable[0].add( im_TableModel.getColumnName(NUM_OF_ITEMS_COL) );
      for( int i=0; i<m_Table.getRowCount(); i++ )
         aTable[i+1] = createRow( i );
      // The printable copies the prebuilt rows into the print data in order.
      milprintable mp = new milprintable()
      {
         public void addPrintData( List prtData )
         {
            for( int i=0; i<aTable.length; i++ )
            {
               prtData.add( aTable[i] );
            }
         }
      };
      milprinter.getStandardPrinter().print( mp );
   }

   /**
    * Delegates to the tabpanel status update and returns false only when that update fails.
    */
   public boolean updateStatusBar( boolean includeMessage, boolean in_bEntered )
   {
      if( ! super.updateStatusBar( includeMessage, in_bEntered ) )
         return false;
      return true;
   }

   /**
    * Dispatches on the button that fired; each branch reads the current table selection or the
    * occurrence fields set by setOccurenceTabTitle.
    */
   public void actionPerformed( ActionEvent e )
   {
      Object source = e.getSource();
      if( source == m_AddEvent )
      {
         int iSelRow = m_Table.getSelectedRow();
         RecordID recId = null;
         PatronRecord prec = null;
         // select prev patron
         if( iSelRow > -1) {
            // With a selection, the patron of the selected occurrence is read so the prompt can
            // start from that patron's name.
            recId = new RecordID( RecordType.PATRON, m_iPatronRecNum );
            prec = (PatronRecord)WorkRec.getRecord( this, recId, WorkRec.Op.READ );
         }
         // try to obtain a new one
         if ( prec != null ) {
            // The prompt text is 'n' followed by the patron name; the read record is closed once
            // the prompt returns.
            recId = BookingManager.promptForPatronRecord (this, 'n' + prec.getName() );
            prec.close();
         }
         else
         {
            recId = BookingManager.promptForPatronRecord (this, "" );
         }

         // Cancelling the patron prompt ends the action with nothing changed.
         if( recId == null) return;
         // The chosen patron is opened for writing and passed to the add-event dialog together
         // with the per-patron and per-item booking limits.
         prec = (PatronRecord)WorkRec.getRecord( this, recId, WorkRec.Op.WRITE );
         AddEventPanel addEventP = new AddEventPanel(prec, true, MAX_BOOKINGS_PATRON, MAX_BOOKINGS_ITEM);


         String sTitle = m_String.getString("Add Event for ");
         // Ensures one space between the looked-up title text and the patron name, whatever the
         // string lookup returns.
         if (!sTitle.endsWith(" "))
         {
             sTitle += " ";
         }
         addEventP.setTitle( sTitle + prec.getName());
         addEventP.showDialog( this );

         // The table is reloaded through RELOADTABLE and the previous view row reselected only
         // when bookings were made.
         if(addEventP.bookingsWereMade())
         {
           fireIIIEvent( RELOADTABLE );
           if(iSelRow >=0)
             m_Table.setRowSelectionInterval( iSelRow, iSelRow );

          }

      }else if( source == m_Cancel ) {
            // retrieve the all selected rows
            int nRows = m_Table.getSelectedRowCount();
            // View indexes of every selected occurrence.
            int[] nRow = m_Table.getSelectedRows();
            int nextRowToHighlight = 0;
            // With one row, the view row is translated here and the model row is passed on; with
            // several, cancelWithConfirmation translates each view row itself.
            if( nRows == 1 )
            {

                int row = m_SortModel.translate(nRow[0]);
                if( cancelWithConfirmation(row) )
                {
                    im_TableModel.removeRow(row);
                }
                nextRowToHighlight = row;
            }
            else
            {
                boolean[] results = cancelWithConfirmation(nRow);
                int rowToRemove = 0;
                ArrayList<Integer> rowList = new ArrayList<Integer>();

                // delete selected bookings in the table
                for( int i = (nRow.length - 1);i >= 0 ;i-- )
                {
                    if (results[i])
                    {
                        // Only rows whose cancel succeeded are collected, as model rows.
                        rowList.add(new Integer(m_SortModel.translate(nRow[i])));
                    }
                } // for
                // Removing from the highest model row down keeps the lower indexes valid; removing
                // rows 1 and 3 in ascending order would shift row 3 to 2 once row 1 was gone.
                Collections.sort(rowList, Collections.reverseOrder());

                for (Iterator it = rowList.iterator(); it.hasNext(); )
                {
                    rowToRemove = ((Integer)it.next()).intValue();
                    im_TableModel.removeRow(rowToRemove);
                }
                // Ends as the lowest removed row, or 0 when nothing was removed.
                nextRowToHighlight = rowToRemove;
            } // else
            // update the table model
            im_TableModel.fireTableDataChanged();

            // A row index past the end moves back one; removing row 4 of 5 leaves 4 rows and
            // selects row 3, and an emptied table gives -1.
            if (nextRowToHighlight >= m_Table.getRowCount())
            {
                nextRowToHighlight--;
            }

            if (nextRowToHighlight >= 0)
            {
                m_Table.setRowSelectionInterval( nextRowToHighlight, nextRowToHighlight );
            }
            else
            {
                // With no row left to select, listeners are told to clear the occurrence details.
                fireIIIEvent(CLEAROCCURRENCES);
            }
      }else if( source == m_PrintSlips ){

         // Slip printing is left to the listeners of PRINTSLIPS.
         fireIIIEvent( PRINTSLIPS );

         return;

      }else if( source == m_EventCalendar ){
       // Item numbers come from the selected event name; valueChanged enables this button only for
       // a single selected row with more than zero items.
       Vector irecnumVector = im_TableModel.getItemsForEvent(m_sEventName);
       StringBuffer itemRecNums = new StringBuffer(" (");
       StringBuffer calendarTitle = new StringBuffer(m_sEventName);
       int itemRecNum = 0;
       // One item opens the item calendar with a title like "Name (12)"; several items open the
       // event calendar with a title like "Name (12,15)".
       if( irecnumVector.size() == 1)
       {
          itemRecNum = ((Integer)irecnumVector.elementAt(0)).intValue();
          RecordID singleID = new RecordID( RecordType.ITEM, itemRecNum );
          itemRecNums.append(String.valueOf(itemRecNum));
          itemRecNums.append(")");
          calendarTitle.append(itemRecNums);
          BookingManager.showItemCalendar(this, singleID, calendarTitle.toString());
       }
       else
       {
          RecordID recID[] = new RecordID[irecnumVector.size()];
          for( int i=0; i<irecnumVector.size(); i++ )
          {
             itemRecNum = ((Integer)irecnumVector.elementAt(i)).intValue();
             RecordID irecid = new RecordID( RecordType.ITEM, itemRecNum );
             recID[i] = irecid;
             itemRecNums.append(String.valueOf(itemRecNum));
             itemRecNums.append(",");
          }

          // Drops the trailing comma left by the loop before closing the parenthesis.
          itemRecNums.delete(itemRecNums.length()- 1, itemRecNums.length());
          itemRecNums.append(")");
          calendarTitle.append(itemRecNums);
          BookingManager.showEventCalendar( this, recID, calendarTitle.toString() );

       }
       return;
      }else if( source == m_Modify ) {
       int sel = m_Table.getSelectedRow();
       fireIIIEvent( MODIFYEVENT );
       // Listeners of MODIFYEVENT may change the selection, so the previously selected view row is
       // selected again afterwards.
       m_Table.setRowSelectionInterval(sel,sel);
      }
   }

   /**
    * Updates the button states for the new selection, republishes the occurrence, and clears the
    * status bar's message and results trays.
    */
   public void valueChanged( ListSelectionEvent e )
   {
      int nRows[] = m_Table.getSelectedRows();
      // Print Slips, Event Calendar and Modify need exactly one selected row; Cancel accepts any
      // number.
      boolean isSelected = nRows != null && nRows.length == 1;
      boolean isAnySelected = nRows != null && nRows.length > 0;
      Integer numOfItems = null;
      if( isSelected )
      {
         numOfItems = (Integer)im_TableModel.getValueAt( m_SortModel.translate(nRows[0]), NUM_OF_ITEMS_COL );
      }
      m_Cancel.setEnabled( isAnySelected );
      m_PrintSlips.setEnabled( isSelected );
      // numOfItems is read only when one row is selected, and the && stops before numOfItems is
      // used in any other case.
      m_EventCalendar.setEnabled( isSelected && numOfItems.intValue() > 0 );
      m_Modify.setEnabled( isSelected && numOfItems.intValue() > 0 );
      setOccurenceTabTitle();
      statusbar.getStatusBar(this).setMessageTray( null );
      statusbar.getStatusBar(this).setResultsTray( null );
   }

   /**
    * Handles popup choices by the ids given to the menu items in init.
    */
   public void popupAction( popupevent e )
   {
      switch( e.getID() )
      {
         case popupevent.VIEW_PATRON: // View Patron
         {
            // Uses the patron recorded for the current selection, not the row under the popup
            // point.
            RecordID recId = new RecordID( RecordType.PATRON,
                                           m_iPatronRecNum );
            WorkRec wrec = WorkRec.getRecord( this,
                                            recId, WorkRec.Op.READ );
            // Shows the patron read-only, with editing, summary, browsing and the media and
            // resource views turned off; the record is closed after the dialog.
            ShowRecord showrec = new ShowRecord();
            ILSModel showmodel = showrec.getILSModel();
            showmodel.enableAllowEdit( false );
            showmodel.enableAllowSummary( false );
            showmodel.enableAllowBrowse( false );
            showmodel.getPolicy().setViewAllowed( RecordType.ALL, ILSModel.MEDIA_VIEW, false );
            showmodel.getPolicy().setViewAllowed( RecordType.ALL, ILSModel.RESOURCE_VIEW, false );
            showrec.showDialog( this, wrec );
            wrec.close();
            break;
         }
         case popupevent.CANCEL_BOOKING: // Cancel
         {
            // Take the events table   row corresponding to the row invoked at the
            // point and cancel that row
            Point p = m_PopupMenu.getPointInvokedAt();
            // The row under the popup point is translated to a model row, which is removed only
            // when its cancel succeeded.
            int selectedRow = m_SortModel.translate(m_Table.rowAtPoint(p));
            if( cancelWithConfirmation( selectedRow ) )
            {
               im_TableModel.removeRow( selectedRow );
               im_TableModel.fireTableDataChanged();
            }
            break;
         }
         case popupevent.PRINT_SLIP: // Print Slips

         // Prints slips for the selection in the same way as the Print Slips button.
         fireIIIEvent( PRINTSLIPS );
         break;
      }// end case
   }

   public void popupMenuCanceled( javax.swing.event.PopupMenuEvent e ){}
   public void popupMenuWillBecomeInvisible( javax.swing.event.PopupMenuEvent e ){}
   public void popupMenuWillBecomeVisible( javax.swing.event.PopupMenuEvent e )
   {
      // Enable the menu items only when the menu was invoked over a valid row.
      Point p = m_PopupMenu.getPointInvokedAt();
      Component ca[] = m_PopupMenu.getComponents();
      // All iiimenuitems in the menu are enabled or disabled together by this one test.
      boolean bEnable = validRow(p);

      for( int i=0; i<ca.length; i++ )
      {
         if( ca[i] instanceof iiimenuitem)
            ((iiimenuitem)ca[i]).setEnabled( bEnable );
      }
      if( !bEnable )
      {
         return;
      }

   }

// ---------------------------------------------------------------------------
// BookingsEventTable class
private class BookingsEventTable
   extends BasicTable
{

   /**
    * Created once in the constructor and shared by every cell.
    */
   javax.swing.table.TableCellRenderer numberCellRenderer;
   javax.swing.table.TableCellRenderer stringCellRenderer;
   javax.swing.table.TableCellRenderer dateCellRenderer;

   /**
    * Receives the sort model that init passes in.
    */
   BookingsEventTable( BasicTableModel tablemodel )
   {
      super( tablemodel );
      numberCellRenderer = new NumberRenderer();
      stringCellRenderer
         = new com.taltalix.table.StringTableCellRenderer();
      dateCellRenderer
         = new com.taltalix.table.DateRenderer();
   }
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -

   public javax.swing.table.TableCellRenderer
      getCellRenderer( int row, int column)
   {

      // The index column renders as a number, timestamp-class columns render as dates, and every
      // other column, the item count included, renders as a string.
      TableCellRenderer renderer;
      if( column == INDEX_COL )
         renderer = numberCellRenderer;
      else if( getColumnClass(column) == MilDenseTimestamp.class )
         renderer = dateCellRenderer;
      else
         renderer = stringCellRenderer;

      return renderer;
   }
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -

}//end BookingsEventTable class

// ---------------------------------------------------------------------------
// BookingsEventTableModel class

private class BookingsEventTableModel
   extends BasicTableModel
{

   /**
    * Holds the Vector and Hashtable given to it, not copies, so removals here change the Vector
    * the panel was created with.
    */
   private Vector im_EventsData = null;
   private Hashtable  im_ItemsForEvent = null;
   public BookingsEventTableModel( Vector Events, Hashtable items)
     {
        im_EventsData = Events;
        im_ItemsForEvent = items;
     }
   /**
    * Swaps in new data and fires a full data change so the views refresh.
    */
   public void changeTableData( Vector Events, Hashtable items)
   {
      im_EventsData = Events;
      im_ItemsForEvent = items;
      fireTableDataChanged();
   }
   public Hashtable getItemsTableData(){
     return im_ItemsForEvent;
   }

    public Vector getTableData(){
     return im_EventsData;
   }


   /**
    * Returns null when the event name has no entry in the Hashtable.
    */
   public Vector getItemsForEvent(String sEvent){

    return (Vector)im_ItemsForEvent.get(sEvent);
   }

   /**
    * Always six model columns; the prep column is hidden through getColumnType rather than
    * removed.
    */
   public int getColumnCount()
   {
      return 6;
   }

   public int getActualRowCount()
   {
      // A Vector of 6 elements gives 3 rows.
      return im_EventsData.size()/2; //Every event is followed by its item count
   }
   // - - - - - - - - - - - - - - - - - - - -

   public void removeRow(int row)
   {
      // After the record at 2n is removed, its count shifts down to 2n, so the second call at the
      // same index removes the count; row 2 removes the elements at 4 and 5.
      im_EventsData.removeElementAt(row * 2); //Every event is followed by its item count
      im_EventsData.removeElementAt(row * 2); //So we have to delete both
   }


   /**
    * Reads model row row from its record at index 2*row and its count at 2*row+1.
    */
   public Object getActualValueAt(int row, int col)
   {

      Object returnValue = null;

        BookingRecord BookingRec = (BookingRecord)im_EventsData.elementAt(row * 2);

      switch( col )
        {
         case INDEX_COL:
            // One-based position, so model row 0 shows 1.
            returnValue = new Integer( row + 1 );
            break;
         case EVENT_NAME_COL:
            returnValue = BookingRec.get_sEventName();
            break;
         case PATRON_NAME_COL:
            returnValue = BookingRec.get_sPatronName();
            break;
         case PREP_TIME_COL:
         {
            MilDenseTimestamp prepTime = BookingRec.get_mdtPreppedFrom();
            MilDenseTimestamp startTime = BookingRec.get_mdtBookingFrom();
            // A prep time that is missing or equal to the start time yields an empty timestamp, so
            // only a distinct prep time is shown.
            if (prepTime != null && !prepTime.equals(startTime))
            {
                returnValue = BookingRec.get_mdtPreppedFrom();
            }
            else
            {
                returnValue = new MilDenseTimestamp("");
            }
            break;

         }
         case START_TIME_COL:
            returnValue = BookingRec.get_mdtBookingFrom();
            break;
         case NUM_OF_ITEMS_COL:
            returnValue = (Integer)im_EventsData.elementAt(row * 2 + 1);
            break;
         default:
            returnValue = "";

        }// end switch

      return returnValue;

    }

   // - - - - - - - - - - - - - - - - - - - -

    public String getColumnName( int col )
   {
      // Headers go through the string lookup; an unknown column gets an empty name.
      String colName = "";

      switch( col )
      {
         case INDEX_COL: // #
            colName = m_String.getString("#");
            break;
         case EVENT_NAME_COL: // Event Name
            colName = m_String.getString("Event Name");
            break;
         case PATRON_NAME_COL: // Patron
            colName = m_String.getString("Patron");
            break;
         case PREP_TIME_COL: // Prep Time
            colName = m_String.getString("Prep Time");
            break;
         case START_TIME_COL: //Booking From Date/Time
            colName = m_String.getString("Start Date/Time");
            break;
         case NUM_OF_ITEMS_COL: // # of Items
            colName = m_String.getString("# of Items");
            break;
         default:
            colName = "";
            break;
      }
    return colName;
   }

   // - - - - - - - - - - - - - - - - - - - -

   /**
    * Returns the type of the specified column; a type starting with an
    * underscore marks the column as hidden.
    */

   public String getColumnType( int col )
   {
      // Reports the prep column as hidden when prep bookings are off; any other column's type is
      // its header name.
      if (col == PREP_TIME_COL)
      {
          if (!m_bPrepBookings)
          {
              return "_hidden";
          }
      }
      return getColumnName(col);
   }

   // - - - - - - - - - - - - - - - - - - - -

   public Class getColumnClass( int col )
   {
      // The index and item count columns are Integer, both time columns are MilDenseTimestamp, and
      // the rest are String; getCellRenderer picks the date renderer from this.
      Class returnValue = String.class;

      switch( col )
      {
         case INDEX_COL: // #
            returnValue = Integer.class;
             break;
         case EVENT_NAME_COL: // Event Name
         case PATRON_NAME_COL: // Patron
            returnValue = String.class;
            break;
         case PREP_TIME_COL: //Prep Time
         case START_TIME_COL:
            returnValue = MilDenseTimestamp.class;
            break;
         case NUM_OF_ITEMS_COL: // # of Items
            returnValue = Integer.class;
            break;
         default:
            returnValue = String.class;
            break;
      }

      return returnValue;
   }

   // - - - - - - - - - - - - - - - - - - - -

    public float getColumnWeight( int col )
   {
      // Relative widths; the item count column falls through to the default of 0.15.
      float weight = 0;

      switch( col )
      {
         case INDEX_COL: // #
            weight = .07F;
            break;
         case EVENT_NAME_COL: // Event Name
              weight = .30F;
            break;
         case PATRON_NAME_COL: // Patron
              weight = .20F;
            break;
         case PREP_TIME_COL: //Prep Time
            weight = 0.3F;
            break;
         case START_TIME_COL:
            weight = 0.3F;
            break;
         default:
            weight = .15F;
            break;
      }
     return weight;

   }

   // - - - - - - - - - - - - - - - - - - - -

   public boolean isColumnHidden( int col )
   {
      // A column is hidden when its type is null or begins with an underscore, as the "_hidden"
      // type from getColumnType does.
      String sColumnType = getColumnType( col );
      return ( sColumnType == null || sColumnType.startsWith("_") );
   }


}//end BookingsEventTableModel class

}//end BookingsEventPanel class
