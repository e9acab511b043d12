/*
 * Shows the paging lists for the workstation's served location, loads the unfilled entries of one
 * list into a selectable table, and bulk-updates the unscanned items behind the selected rows. The
 * constructor gets the notices manager, resolves the location and reads the status and ICODE2
 * values from the page_unfilled EO setting. pack builds the combo-box panel and then the table
 * panel. The View button copies the chosen report into m_LoadedReport and the table model. Update
 * writes fixed fields 88 and 60 on each eligible item, marks the selected entries processed
 * against m_LoadedReport, and offers a printed summary. Refreshing the list clears the table, so a
 * new load is needed.
 */
package com.taltalix.circ.unfilledpages;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.PortlocaList;
import com.taltalix.SierraJComboBox;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milcircmainpanel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.notices.TitlePagingReport;
import com.taltalix.notices.TitlePagingReportEntry;
import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.client.ClientNoticesManager;
import com.taltalix.portloca;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.FieldException;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.statusbar;
import com.taltalix.table.StringTableCellRenderer;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Listens to its own View and Update buttons and to table selection changes, and serves as the
 * print source for the Print Table action.
 */
public class UnfilledPagesPanel extends iiipanel implements ActionListener,
		milprintable, ListSelectionListener {	
		
   private static milstring m_String  	            = milstring.getInstance ();
   private static String    m_PanelName            = "Unfilled Pages";   
   public static final String PRINT_TABLE_HEADER   = "Unfilled Pages";
   
   private boolean               m_bPacked          = false;
   private String                m_StatusCode;
   /**
    * Value written into fixed field 60 of each updated item; it is the second colon-separated
    * token of the page_unfilled EO setting.
    */
   private String                m_ICODE2;
   private iiiaction             m_PrintActn;
   private iiiaction             m_CloseActn;   
   
   private SelectPagingListPanel m_SelectPagingListPanel;
   private JButton               m_ViewUnfilledPagesBtn;
   private JButton               m_UpdateBtn;
   private ClientNoticesManager  m_Manager;
   private UnfilledPagesTableModel   m_TableModel;
   private BasicTable                m_Table;
   /**
    * Report whose entries are currently in the table. Only loadTable sets it, so it can differ
    * from the combo box once the user picks another list. The print header and the
    * processed-status update both use it.
    */
   private TitlePagingReport         m_LoadedReport;
   
	public static final String NO_PORTLOCA_STR = "No Location Served";
	public static final int    NO_PORTLOCA_INT = -1;	
	
	/*
	 * Current Portloca or Location Served for the Element
	 */	
	protected String m_curLocationName = NO_PORTLOCA_STR;
	/**
	 * While this holds NO_PORTLOCA_INT, refreshComboBox fetches no reports, so the list stays
	 * empty and the View button stays disabled.
	 */
	protected int    m_curLocationNum  = NO_PORTLOCA_INT;		
   
   /**
    * Creates a new instance of UnfilledPagesPanel
    */
   public UnfilledPagesPanel () {
      super (new BorderLayout ());
      // The notices manager is looked up by bean name, and both the table model and the
      // paging-list panel read through it.
      RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
      m_Manager = (ClientNoticesManager)beanFinder.findBeanByName("noticesManager");
      // The location must be resolved before pack creates SelectPagingListPanel, because that
      // panel's constructor fetches reports for m_curLocationNum.
      setCurrentPortloca(); 
     
      m_TableModel         = new UnfilledPagesTableModel (m_Manager);      
      m_Table              = new UnfilledPagesTable (m_TableModel);
      m_Table.setDefaultRenderer (Number.class,  new NumberRenderer ());
      m_Table.setDefaultRenderer (String.class,  new StringTableCellRenderer ());
      m_Table.setDefaultRenderer (Boolean.class, new CheckBoxTableCellRenderer (true));

      String str = EOFactory.getEOString ( "page_unfilled", "");
      if (str != null && !str.equals("")) {
         // The setting is split on ":". With "s:c", m_StatusCode becomes "s" and m_ICODE2 becomes
         // "c". Tokens after the second are ignored, and a single token counts as incorrect.
         StringTokenizer tok = new StringTokenizer (str, ":" );
         if (tok != null  && tok.countTokens() >= 2) {
            m_StatusCode = tok.nextToken();
            m_ICODE2     = tok.nextToken();
         }
         else {
            System.err.println ("Incorrect EO setting: page_unfilled");
         	// When the EO setting is missing or malformed, the location is reset to the sentinel,
         	// so no paging lists load and no update can run.
         	m_curLocationNum = NO_PORTLOCA_INT;
         }
      }
      else {
         System.err.println ("page_unfilled EO not set");
        	m_curLocationNum = NO_PORTLOCA_INT;
      } 
   }

	/**
	 * Reloads the paging lists for the current location. Because the refresh also empties the
	 * table, any loaded entries must be viewed again.
	 */
	public void updatePanel() {
		if(m_SelectPagingListPanel!=null)
			m_SelectPagingListPanel.refreshComboBox();
	}	   
   
    /**
     * Maps the workstation's location description to its code number. A blank description gives
     * the sentinel pair. Otherwise the first PortlocaList entry with an exactly equal description
     * supplies the number. If nothing matches, the description is kept and the number stays at its
     * previous value, which is initially NO_PORTLOCA_INT.
     */
    protected void setCurrentPortloca() {
		portloca ploc = new portloca(milcircmainpanel.m_Protocol);
		
		m_curLocationName = ploc.getDesc();
		
		if (m_curLocationName.trim().length()==0) {
			m_curLocationNum  = NO_PORTLOCA_INT;
			m_curLocationName = NO_PORTLOCA_STR;
		} else  { // find the correct location code number
			Iterator iter = PortlocaList.getInstance().getPortlocas().iterator();
			boolean contSearching = true;
			PortlocaList.Entry tmp = null;
			
			while(iter.hasNext() && contSearching) {
				tmp = (PortlocaList.Entry)iter.next();
				
				if (tmp.getDescription().equals(m_curLocationName)) {
					contSearching = false;
					
					m_curLocationNum = tmp.getNum();
				}
			}
		}
    }	   
   
   /**
    * Gets the panel name as seen on the tabbed pane.
    *
    * @return the panel name
    */
   @Override
	public String getName() {
		return m_PanelName;
   }
   
   @Override
	public void pack() {
      // pack can be called more than once, and this guard keeps the components and listeners from
      // being added twice.
      if (m_bPacked)
         return;

      m_bPacked            = true;

		// getUpperPanel must run first, because getTablePanel reads the report from
		// m_SelectPagingListPanel to set the View button's initial state.
		add(getUpperPanel (), BorderLayout.NORTH);
		add(getTablePanel (), BorderLayout.CENTER);

      // Listeners are attached only after getTablePanel has created the buttons, since the button
      // fields are null before that.
      m_Table.getSelectionModel().addListSelectionListener( this );
      m_ViewUnfilledPagesBtn.addActionListener( this );
      m_UpdateBtn.addActionListener( this );
	}

   @Override
   public void setupActions( iiiactionmanager actionMgr ) {
      // The actions are built once and then re-added on each call. Both start disabled until
      // loadTable finds rows.
      if( m_PrintActn == null ) {
         m_PrintActn = new iiiaction("PrintTable", 
            "&Print Table (Standard Printer)", "Print",
            "Print Table (Standard Printer)", "print.png" ) {
            @Override
            public void actionPerformed( ActionEvent e) {
               doPrint();
            }                
         };
         m_PrintActn.putValue(Action.ACCELERATOR_KEY, 
            KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK)); 
      }
      actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintActn, true );
      m_PrintActn.setEnabled( false );
      
      if( m_CloseActn == null ) {
         m_CloseActn = new iiiaction("Clear", "&Close", "Close",
                 "Close", "close_file.png") {
            @Override
            public void actionPerformed( ActionEvent e) {               
               // Closing empties the table but leaves m_LoadedReport in place, so a later printed
               // update report still shows the last loaded list's name.
               m_CloseActn.setEnabled( false );
               m_TableModel.setTitlePagingReport( null );
               m_TableModel.clear();
               m_TableModel.reload();
            }                
         };
         m_CloseActn.putValue(Action.ACCELERATOR_KEY, 
            KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK)); 
      }
      actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseActn, true );
      m_CloseActn.setEnabled( false );
   }

   @Override
   public void removeActions( iiiactionmanager actionMgr ) {
      if( m_PrintActn != null ) {
         actionMgr.remove( m_PrintActn );
      }
      if( m_CloseActn != null ) {
         actionMgr.remove( m_CloseActn );
      }
   }
  
   @Override
	public void actionPerformed( ActionEvent e) {
      Object src = e.getSource();
      if( src == m_ViewUnfilledPagesBtn ) {
         loadTable();
      }
      else if( src == m_UpdateBtn ) {
         doUpdate();
      }
   }

   @Override
	public void addPrintData( List data ) {
      // The header lines are the title, the current time and, once a report has been loaded, its
      // long name. Two blank lines follow, then the table's header and rows.
      data.add( PRINT_TABLE_HEADER );
      data.add( Calendar.getInstance().getTime().toString());
      TitlePagingReport report = m_LoadedReport;
      if (report != null) {
         data.add( report.getLongname() );
      }
      data.add( "\n" );
      data.add( "\n" );
      m_Table.addPrintData( data );
   }

   @Override
	public void valueChanged( ListSelectionEvent e ) {
      // Intermediate events during a drag are ignored, and only the final selection updates the
      // button.
      if( e.getValueIsAdjusting() ) {
         // Wait until selection has changed.
         return;
      }

      Object src = e.getSource();
      if( src == m_Table.getSelectionModel() ) {
         if( m_Table.getSelectedRowCount() > 0 ) {
            // Update is enabled exactly while at least one row is selected.
            m_UpdateBtn.setEnabled( true );
         }
         else {
            m_UpdateBtn.setEnabled( false );
         }
      }
   }
   
   private JPanel getUpperPanel () {
      // The paging-list panel fills its combo box in its own constructor, and startPanel then lays
      // it out.
      m_SelectPagingListPanel = new SelectPagingListPanel();
      m_SelectPagingListPanel.startPanel();		
      m_SelectPagingListPanel.setBorder (BorderFactory.createCompoundBorder 
         (BorderFactory.createTitledBorder (m_String.getString ("Select Paging List")+" - "+m_curLocationName),
          BorderFactory.createEmptyBorder (5, 5, 5, 5)));

      JPanel upperPanel = new JPanel (new GridLayout (1,3));
      upperPanel.add (m_SelectPagingListPanel);           
      return upperPanel;
   }
   
   private JPanel getTablePanel() {
      m_ViewUnfilledPagesBtn = new JButton( "View Unfilled Pages" );
      m_UpdateBtn = new JButton( "Update" );

      JPanel buttonPanel = new JPanel();
      buttonPanel.add( m_ViewUnfilledPagesBtn );
      buttonPanel.add( m_UpdateBtn );

      TitlePagingReport tpr = m_SelectPagingListPanel.getTitlePagingReport();
      // The View button is enabled only when the combo box yields a report. getTitlePagingReport
      // returns null when no reports were fetched.
      m_ViewUnfilledPagesBtn.setEnabled( tpr != null );
      m_UpdateBtn.setEnabled( false );

      JScrollPane scrollPane = new JScrollPane( m_Table );

      JPanel tablePanel = new JPanel( new GridBagLayout() );
      tablePanel.add( buttonPanel, new iiigbc( 0, 0, 10, GridBagConstraints.NONE ));
      tablePanel.add( scrollPane, new iiigbc( 0, 1, 1, 1, 1.0, 1.0, 10, GridBagConstraints.BOTH));
      return tablePanel;
   }  
   
   private void doPrint() {
      milprinter.getStandardPrinter().print( new PrintDoc(this), true );
   }
   
   private void loadTable() {
      // The report is taken from the combo box at click time, and later combo changes do not
      // affect the table until View is pressed again.
      m_LoadedReport = m_SelectPagingListPanel.getTitlePagingReport();
      m_TableModel.setTitlePagingReport( m_LoadedReport );
      m_TableModel.clear();
      m_TableModel.reload();
      
      int rowNum = m_Table.getRowCount();
      String rowStatus = null;
      // The count is worded in the singular unless it exceeds one. For example, 0 rows gives "0
      // title" and 2 rows gives "2 titles".
      if( rowNum > 1 ) {
         rowStatus = rowNum + " titles";
      }
      else {
         rowStatus = rowNum + " title";
      }
      statusbar sb = statusbar.getStatusBar( this );
      sb.setResultsTray( rowStatus );
      
      // An empty result also shows a notice, and with zero rows both the Print and Close actions
      // end up disabled.
      if( rowNum == 0 ) {
         milmsgbox warning = new milmsgbox( milmsgbox.PLAIN_DIALOG );
         warning.setTitle( "Unfilled Pages" );
         
         warning.addOptButton( "&OK" );
         warning.addMessage( "No unfilled pages to view" );
         warning.showDialog( this );
      }
      if( m_PrintActn != null ) {
         m_PrintActn.setEnabled( rowNum > 0 );
      }
      if( m_CloseActn != null ) {
         m_CloseActn.setEnabled( rowNum != 0 );
      }
   }
   
   private void doUpdate() {
      user curUser = user.getCurrentUser ();
      authfunc requiredAuth = authfunc.getFunction ( 124 );
      // A null authorization result means the user lacks the required function, and the method
      // returns before touching any record.
      if (curUser.getAuthorization (requiredAuth, this) == null) {
         milmsgbox authFailed = new milmsgbox( milmsgbox.PLAIN_DIALOG );
         authFailed.setTitle( "Unfilled Pages" );
         authFailed.addOptButton( "&OK" );
         authFailed.addMessage( "Not authoried to update items" );
         authFailed.showDialog( this );
         return;
      }
      int[] selectedRows = m_Table.getSelectedRows();
      if( selectedRows == null ) {
         m_Table.clearSelection();
         return;
      }

      List<TitlePagingReportEntry> tprSelectedEntries = new ArrayList<TitlePagingReportEntry>(selectedRows.length);
      RecordID recID = null;

      Hashtable<TitlePagingReportEntry,List<String[]>> ht =new Hashtable<TitlePagingReportEntry, List<String[]>> (selectedRows.length);
      int itemsUpdated = 0;
      int itemsNotUpdated = 0;
      int totalItems = 0;
      Vector tmp = null;
      Iterator<TitlePagingReportItem> itemIter = null;
      // First pass, for the confirmation count only. It counts the items with no scan date across
      // the selected entries. For example, entries with 3 and 2 unscanned items give "2 titles
      // selected, 5 items will be updated".
      for( int i : selectedRows ) {
         tmp = (Vector)m_TableModel.getRowObject( i );
         // Each table row object is a Vector whose element 1 holds the report entry for that
         // title.
         TitlePagingReportEntry entry = (TitlePagingReportEntry)tmp.elementAt( 1 );
         tprSelectedEntries.add(entry);
         itemIter = entry.getItems().iterator();
         while( itemIter.hasNext() ) {
            TitlePagingReportItem item = itemIter.next();
            if( item.getDateScanned() == null ) {
               totalItems++;
            }
         }
      }
      
      milmsgbox confDlg = new milmsgbox( "Update Items", milmsgbox.OKORCANCEL_DIALOG );
      String dialogMsg = m_String.format( "%0 titles selected, %1 items will be updated.\n%2: %3\n%4: %5",
                                          String.valueOf( selectedRows.length ), String.valueOf( totalItems ),
                                          fixflds.getName( "88" ), fixcodes.getInstance().getDescription( "88", m_StatusCode ),
                                          fixflds.getName( "60" ), fixcodes.getInstance().getDescription( "60", m_ICODE2 ) );
      confDlg.addMessage( dialogMsg, 100 );
      Integer retVal = (Integer)confDlg.showDialog( this );
      // Anything other than OK, including closing the dialog, abandons the update with no record
      // changed.
      if( retVal.intValue() != milmsgbox.OK_INT.intValue() ) {
         return;
      }
      
      List<RecordKey> updatedKeys = new ArrayList<RecordKey>(tprSelectedEntries.size());
      boolean updateOk = false;
      String updateMsg = null;
      for( TitlePagingReportEntry tpre : tprSelectedEntries ) {
         Collection<TitlePagingReportItem> items = tpre.getItems();
 
         List<String[]> itemDataList = new ArrayList<String[]>(items.size());
         Iterator<TitlePagingReportItem> iter = items.iterator();
         while( iter.hasNext() ) {
            
             TitlePagingReportItem item = iter.next();
             // Items that already have a scan date are skipped entirely and do not appear in the
             // result counts or the printed report.
             if(item.getDateScanned() != null )  //If the item is already filled, no need to update.
                 continue;
             // updateOk is reset for each item so that a success on one item cannot carry over to
             // the next.
             updateOk = false;                
             RecordKey recKey = item.getRecordKey();  

             // Only keys of record type ITEM are opened. Any other record type is counted as not
             // updated.
             if( recKey.asId().getRecordType() == RecordType.ITEM ) {
                 recID = new RecordID( com.taltalix.record.RecordType.ITEM, recKey.asId().getRecordNumber() );
             }
             else {  
                 recID = null;
                 updateMsg = "Not updated";
             }

             if( recID != null ) {    
                 // The record is opened for writing and loaded if needed before its fixed fields
                 // are read.
                 WorkRec workRec = (WorkRec)RecordManager.Utils.openRecord( this, recID, RecordOp.WRITE );
                 if( ! workRec.isLoaded() ) {
                     workRec.load( true );
                 }

                 FieldSpec.Fix itemFixField = workRec.getData().getFixField( Integer.parseInt("88") );  //retrieving the item's status here.....                  
                 // A status of "-" counts as unset. Any other status value leaves the item
                 // untouched.
                 if( itemFixField!=null && !itemFixField.getContent().equals("-" )) { // Status already set, don't modify.
                     updateMsg = "Not updated";
                 }  
                 else { //status not set yet... continue..

                     itemFixField = workRec.getData().getFixField( Integer.parseInt("65") );  //retrieving fixed field 65 here.....                  
                     // A non-empty field 65 also blocks the update. A missing field 65 or an empty
                     // content lets it proceed.
                     if( itemFixField!=null && !itemFixField.getContent().equalsIgnoreCase("") ) { //Field 65 is set, so the item cannot be modified.    
                         updateMsg = "Not updated";
                     }
                     else {   //Ok.. we can go on here.....

                         try {
                             workRec.getData().updateFixField(Integer.parseInt("88"), m_StatusCode );
                             workRec.getData().updateFixField(Integer.parseInt("60"), m_ICODE2 );
                             // Both fields are set in memory first, and updateRecord then saves
                             // them. A false result or a FieldException marks the item as not
                             // updated.
                             updateOk = RecordUtils.updateRecord(workRec, new RecordUtils.DefaultUpdateHandler(this) );
                             if( ! updateOk ) {
                                 updateMsg = "Not updated";
                             }

                         }
                         catch ( FieldException ex ) {
                             updateOk = false;
                             updateMsg = "Not updated";
                         }
                     }
                 }
                 // The record is closed on every path once it has been opened, whether or not it
                 // was saved.
                 workRec.close();
             }

             String[] itemData;
             if( ! updateOk ) {                    
                // Each result row pairs the record type with the record number as one string,
                // followed by the outcome text.
                itemData = new String[] { 
                                          recKey.getRecordType() + String.valueOf( recKey.getRecordNumber()),
                                          updateMsg };
                itemsNotUpdated++;
             }
             else {            
                itemsUpdated++;
                itemData = new String[] { 
                                          recKey.getRecordType() + String.valueOf( recKey.getRecordNumber()),
                                          "Updated" };
             }       
             itemDataList.add( itemData );
         }
         // Every selected entry's key is collected, even when none of its items could be updated.
         updatedKeys.add( tpre.getRecordKey());
         ht.put( tpre, itemDataList );
      }
      // The processed status is sent only when at least one entry was selected, keyed by the code
      // number of the report loaded into the table.
      if (updatedKeys.size() != 0 ) {
         m_Manager.updateTitlePagingReportEntryProcessedStatus( m_LoadedReport.getCodeNum(), updatedKeys, true );
      }
      
      milmsgbox printDlg = new milmsgbox( "Update Results", milmsgbox.PLAIN_DIALOG );
      printDlg.addMessage( m_String.format( "Items updated: %0\nItems not updated: %1",
                                             String.valueOf( itemsUpdated ), String.valueOf( itemsNotUpdated )) );
      printDlg.addOptButton( "Print Report" );      
      printDlg.addOptButton( "Close" );      
      retVal = (Integer)printDlg.showDialog( this );
      // A result of 0 is taken as the Print Report choice, and the report is built from the
      // per-entry results in ht.
      if( retVal == 0 ) {
         printReport( itemsUpdated, itemsNotUpdated, ht );
      }
      m_CloseActn.setEnabled( false );
      m_PrintActn.setEnabled( false );
      // Both actions are disabled, and the list refresh empties the table, so the user must reload
      // before printing or updating again.
      updatePanel();
   }

   private void printReport( final int itemsUpdated, 
                             final int itemsNotUpdated, 
                             final Hashtable ht ) {
      // The loaded report is captured now, so the anonymous printable below prints the list that
      // was loaded at the time of the update.
      final TitlePagingReport loadedReport = m_LoadedReport;
      milprintable mp = new milprintable() {
         private static final int MAX_TITLE_LENGTH = 40;
         private static final String ELLIPSIS = "...";
         // Pads or truncates the first column to a fixed width so the second column lines up. For
         // "Moby Dick" (9 chars) with max 40, it adds 34 spaces to reach 43 characters. A
         // 50-character title is cut to 40 characters plus "...", which also gives 43. Five more
         // spaces follow in both cases, so the second column starts at index 48.
         protected String formatTwoColumn( String first, String second, int maxFirstLen ) {
            StringBuffer strBuf = new StringBuffer( maxFirstLen + second.length() );
            int lengthToUse = first.length() < maxFirstLen ? first.length() : maxFirstLen;                        
            strBuf.append( first.substring( 0, lengthToUse ));
            if( first.length() > maxFirstLen ) {
               strBuf.append( ELLIPSIS );              
            }
            else {               
               for( int i = first.length(); i < maxFirstLen + ELLIPSIS.length(); i++ ) {
                  strBuf.append( " " );
               }
            }
            strBuf.append( "     " );
            strBuf.append( second );
            return strBuf.toString();
         }
         @Override
         public void addPrintData( List data ) {
            milprinter.addCenteredLine( "Unfilled Pages Report", data );
            milprinter.addCenteredLine( Calendar.getInstance().getTime().toString(), data );
            milprinter.addCenteredLine( loadedReport.getLongname(), data );
            data.add( "\n" );
            milprinter.addLeftJustifiedLine( "Summary:", data );
            milprinter.addLeftJustifiedLine( "  Items updated: " + String.valueOf(itemsUpdated), data );
            milprinter.addLeftJustifiedLine( "  Items not updated: " + String.valueOf(itemsNotUpdated), data );  
            data.add( "\n" );
            // Entries print in the Hashtable's key enumeration order, which need not match the
            // order of the selected rows.
            Enumeration<TitlePagingReportEntry> en = ht.keys();
            while( en.hasMoreElements() ) {
               TitlePagingReportEntry entry = en.nextElement();

               milprinter.addLeftJustifiedLine( formatTwoColumn( entry.getTitle(), 
                                                                 entry.getCallNumber(), 
                                                                 MAX_TITLE_LENGTH ), 
                                                data );

               List<String[]> itemDataList = (List<String[]>)ht.get( entry );
               for( int k = 0; k < itemDataList.size(); k++ ) {
                  String[] itemData = itemDataList.get( k );
                  // Item lines are indented by two spaces and use a first-column width of 30, so
                  // the outcome text starts at index 38.
                  data.add( formatTwoColumn( "  " + itemData[0], 
                                             itemData[1], 
                                             MAX_TITLE_LENGTH - 10 ));
               }
            }
         }
      };
      milprinter.getStandardPrinter().print( new PrintDoc(mp), true );
   }

   /**
    * Table with a leading selection column. A click on a Boolean column header toggles select-all
    * instead of sorting, and the selection column is left out of printing.
    */
   private class UnfilledPagesTable extends BasicTable {
      public UnfilledPagesTable() {
         super();
      }
      
      public UnfilledPagesTable( TableModel model ) {
         super( model );
      }
      
      @Override
      public void sortTable( int column ) {
         if( getColumnClass( column ) == Boolean.class ) {
            // If we're sorting a boolean column, we want to
            // tick all the checkboxes if none are ticked (select all)
            // or un-tick all the checkboxes (de-select all).
            if( getRowCount() > 0 ) {
               // If no rows are selected, all rows get selected. If any row is selected, the
               // selection is cleared. An empty table falls through to the normal sort.
               if( getSelectedRowCount() == 0 ) {
                  // If nothing is selected, everything gets selected.
                  setRowSelectionInterval( 0, getRowCount() - 1 );
               }
               else {
                  // Otherwise everything gets de-selected.
                  clearSelection();
               }
               return;
            }
         }
         // Sort the table as usual and keep or reset selections based on if they
         // were all selected.
         BasicTableModel m = (BasicTableModel) getModel();
         // Only a full selection is restored after sorting, and an empty table never counts as
         // fully selected.
         boolean selectedAll = getRowCount() != 0 ? getSelectedRowCount() == getRowCount() : false;
         m.sortModel( column );
         if( selectedAll ) {
            setRowSelectionInterval( 0, getRowCount() - 1 );
         }
      }

      @Override
		public void addPrintData (List prtData) {
         int columns = getColumnCount ();
         if (columns == 0 || prtData == null)
            return;

         // Start at one to skip the selection column.
         Vector columnNames = new Vector(columns - 1);
         // Column 0 is the selection column, so the names and values printed start at index 1.
         // Null cells print as empty strings.
         for( int i = 1; i < columns; i++ ) {
            columnNames.addElement( getColumnName( i ));
         }
         prtData.add (columnNames);

         int rows = getRowCount ();
         for (int row = 0; row < rows; ++row) {
            // Again we start at one to skip the selection column.
            Vector rowData = new Vector(columns - 1);
            for (int col = 1; col < columns; ++col) {
               Object value = getValueAt (row, col);
               if (value != null)
                  rowData.addElement (value.toString ());
               else
                  rowData.addElement ("");
            }
            prtData.add (rowData);
         }
		}

   }

   /**
    * Combo box of paging lists for the current location. The order of the box items matches the
    * order of im_reports, so getTitlePagingReport can map the selected index back to a report.
    */
   private class SelectPagingListPanel extends iiipanel {
      private JComboBox im_pagingList;
      private boolean im_bPacked = false;
      private Collection<TitlePagingReport> im_reports;

      public SelectPagingListPanel() {
         init();
      }
      
      private void init() {
         im_pagingList = new SierraJComboBox();
         im_pagingList.setEditable(false);			
         // The box is filled during construction, while the outer panel is still packing. This is
         // why refreshComboBoxHelper tolerates a null View button.
         refreshComboBox();
      }

      public void refreshComboBox() {
	    	// With the sentinel location, nothing is fetched and im_reports stays null.
	    	if(m_curLocationNum!=NO_PORTLOCA_INT) {
				refreshComboBox(m_curLocationNum);
			}
      }

	  public void refreshComboBox(int portlocaNum) {
		  im_reports = m_Manager.getTitlePagingReportsForLocationGroup(portlocaNum);
		  refreshComboBoxHelper();
      }
	  
      protected void refreshComboBoxHelper() {
         boolean             comboBoxHasStuff = false;
         
         // The box is rebuilt from scratch, and each report is listed by its long name.
         im_pagingList.removeAllItems();
		 Iterator it = im_reports.iterator();
		 while (it.hasNext()) {
			TitlePagingReport report = (TitlePagingReport)it.next();
			im_pagingList.addItem (report.getLongname());
			comboBoxHasStuff = true;
		 }
         statusbar statBar = statusbar.getStatusBar (getMainPanel());
         String msg = null;
         if (statBar != null) {
            // The count is worded in the singular unless it exceeds one, so an empty collection
            // shows "0 paging list".
            if( im_reports.size() > 1 ) {
               msg = im_reports.size() + " paging lists";
            }
            else {
               msg = im_reports.size() + " paging list";
            }
            statBar.setMessageTray( msg );
         }

         // The box and the View button are enabled only when at least one report was added.
         im_pagingList.setEnabled(comboBoxHasStuff);
         if( m_ViewUnfilledPagesBtn != null ) {
            m_ViewUnfilledPagesBtn.setEnabled(comboBoxHasStuff);
         }
         // Every refresh empties the table and drops its report, because the table's rows may
         // belong to a list that is no longer shown.
         m_Table.clearSelection();
         m_TableModel.setTitlePagingReport( null );
         m_TableModel.clear();
         m_TableModel.reload();
		}

      @Override
      public void pack() {
         if (im_bPacked)
            return;

         im_bPacked        = true;

         setLayout (new GridBagLayout());
         add(im_pagingList, new iiigbc(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH ));
      }
      
      public TitlePagingReport getTitlePagingReport() {
         int index = im_pagingList.getSelectedIndex();
         // With no selection, the first report is used.
         if( index < 0 ) {
            index = 0;
         }
         //convert to arraylist
         if( im_reports != null && 
             im_reports instanceof ArrayList && 
             im_reports.size() > index ) {
            return (TitlePagingReport)((ArrayList)im_reports).get( index );
         }
         else {
            return null; 
         }
      }
   }
}
