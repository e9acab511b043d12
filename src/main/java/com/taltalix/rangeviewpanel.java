/*
 * Panel that lets a user pick record types and a range, runs a server search over that range, and
 * fills a results table with the returned groups. A record-type panel, a range panel and a table
 * panel are wired to this class as listeners. Their events update record types or change the table
 * filter, and a record CREATE event builds a search string and starts the search. Two threads then
 * run: one animates a progress monitor until m_nProgress is pushed past its maximum, the other
 * polls the protocol, loads groups and reports results. quit() sets m_bQuit and joins the search
 * thread, which checks the flag through doQuit().
 */
package com.taltalix;

import com.taltalix.bool.boolquery;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.editor.ClassicQueryEditor;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.resources.IconProxy;
import com.taltalix.util.iiitok;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

class rangeviewpanel extends iiipanel
                     implements recordlistener,
							    iiieventlistener
{
       /**
        * Event ids this panel fires to its own listeners: UPDATE_RECTYPES carries the new
        * record-type collection, and HAS_CHANGED is sent when the table reports id 0.
        */
       public static final int UPDATE_RECTYPES = 0;
       public static final int HAS_CHANGED = 1;

       public static milstring m_String = milstring.getInstance();
       /**
        * Appended after the display field in search strings that getSearchString builds for ranges
        * starting with neither "I" nor ".".
        */
       public static String FULL_DISPLAY = "F";
       /**
        * Separator placed between that display marker and the rest of the range string.
        */
       private static String Delim = "\001";
       private static iiiimageloader m_ImageLoader = iiiimageloader.getInstance();

       private iiiaction m_LimitAction;
       private iiiaction m_DeleteAction;
       private EventListenerList m_ListenerList = new EventListenerList();
       /**
        * First character of the last filter or range string. 'R' makes clearSearch and
        * updateRecordTypes leave the table alone. It defaults to the zero char, which is not 'R'.
        */
       private char m_cSearchType;
       /**
        * Shared progress counter: the animation thread advances it, and the search thread or
        * doQuit ends the animation by setting it to twice the monitor's maximum.
        */
       private int m_nProgress;
       private Thread m_SearchThread = null;
       /**
        * Set by quit() so the running search thread stops at its next doQuit check or group block.
        * It is cleared again by doQuit and by quit after the join.
        */
       private boolean m_bQuit = false;
       private rectypeselectionpanel m_RecTypePanel;
       private milrangepanel m_RangePanel;
       private globalupdaterangetablepanel m_TablePanel;
       
       private ProgressMonitor m_ProgressMonitor;
       /**
        * Cursor captured at construction and restored when a search finishes or is quit.
        */
       private Cursor m_OldCursor = getCursor();

       private iiiaction m_PrintActn;

       /**
        * Lets setupActions disable the three actions only on its first call, so later
        * re-registration keeps their current enabled state.
        */
       private boolean m_bFirst = true;

   // a query object to restrict the search
   //------------------------------------------------
 
   private boolquery m_Boolquery;
	

       /**
        * Wires the three child panels to this class as record and event listeners and starts the
        * range panel on BIB records with the global-update filter. It also sets the table filter
        * to "I", starts with an empty limit query and lays the panels out.
        */
       rangeviewpanel()
       {
          m_RecTypePanel = new rectypeselectionpanel();
          m_RecTypePanel.addiiieventlistener(this);
   
          m_RangePanel = new milrangepanel(milrangepanel.Filter.GLOBAL_UPDATE, true);

          m_RangePanel.setRecordType(RecordType.BIB);
          m_RangePanel.setFilter(milrangepanel.Filter.GLOBAL_UPDATE);
          m_RangePanel.startPanel();

          m_RangePanel.addRecordListener(this);
          m_RangePanel.addiiieventlistener(this);

          m_TablePanel = new globalupdaterangetablepanel();
          m_TablePanel.addRecordListener(this);
          m_TablePanel.addiiieventlistener(this);

          m_TablePanel.filterChanged("I");

	  // create a query object
          //-------------------------------------------------------------------
	 
	  m_Boolquery = new boolquery();
	  
          pack();
       }

       public void setRecordType(RecordType rectype)
       {
          // Wraps the single type so both setters go through the record-type panel's selection.
          setRecordTypes(Collections.singleton(rectype));
       }

       public void setRecordTypes(Collection rectypes)
       {
          m_RecTypePanel.setSelectedTypes(rectypes);
       }

       public Vector<String> getRange()
       {
          return(m_TablePanel.getRange());
       }

       /**
        * Blocks the caller until the search thread returns. The flag is reset afterwards so the
        * next search is not stopped at once. An interruption is only printed, and the table is
        * cleared after the join.
        */
       public void quit()
       {
          try
       	   {
                if (m_SearchThread != null)
                {
                     m_bQuit = true;
                     m_SearchThread.join();
                     m_bQuit = false;
                }
          }
          catch ( InterruptedException e)
          {
                System.out.println (e);
          }

          clear();
       }

       /**
        * Empties the table's groups and row counts; recordAction calls this before each new
        * search.
        */
       public void clear()
       {
       	  // clear previous table information
       	  //---------------------------------

          m_TablePanel.insertGroups(new Vector());
		  m_TablePanel.setRowCount(0, 0, false);
       }

       /**
        * Same as clear, but leaves the table untouched when the current search type is 'R'.
        */
       public void clearSearch()
       {
          if (m_cSearchType != 'R')
          {
       	     m_TablePanel.insertGroups(new Vector());
		     m_TablePanel.setRowCount(0, 0, false);
          }
       }

       public Vector getFldops()
       {
          return(m_TablePanel.getFldops());
       }

       public void updateRecordTypes()
       {
          m_RangePanel.updateRecordTypes();
       }

       /**
        * The range panel always gets the new types; the table gets them only when the search type
        * is not 'R'.
        */
       public void updateRecordTypes(Collection rectypes)
       {
          m_RangePanel.updateRecordTypes(rectypes);

          if (m_cSearchType != 'R')
          {
		 System.out.println("CHAR == "+m_cSearchType);
             m_TablePanel.updateRecordTypes(rectypes);
          }

       }

       public void setAuthorization(user theUser)
       {
          m_RecTypePanel.setAuthorization(theUser);
       }

       public char getMARCType()
       {
          return(m_TablePanel.getMARCType());
       }
   /**
    * Builds the string passed to startSearch from the range string. Strings starting with "I" pass
    * unchanged. For example, "Xabc" with display field "d" becomes "XdF" + Delim + "abc". Returns
    * null when a "." range holds an invalid record ID, which recordAction reports as an invalid
    * search string.
    */
   private String getSearchString(String sRangeStr, String sRangeDisplayFld)
   {
	   StringTokenizer st = new StringTokenizer(sRangeStr);

	   // get range string
	   //-----------------

	   String sTemp;

	   if (sRangeStr.startsWith("I"))
	   {
	       sTemp = sRangeStr;
	   }
	   else if (sRangeStr.startsWith(".")) 
	   {
           // A dash past index 2 splits a "." range into head and tail. For example, ".b100-200"
           // gives head ".b100" and tail "b" + "200" = "b200", so the tail borrows the head's
           // second character before it is validated.
           int nDiv = sRangeStr.indexOf('-');
           String sHead = null, sTail = null; 
           if (nDiv > 2) {
               sHead = sRangeStr.substring(0, nDiv);
               sTail = sHead.charAt(1) + sRangeStr.substring(nDiv+1);
           } else {
               sHead = sRangeStr;
           }
           StringBuffer sb = new StringBuffer();
           if (!RecordID.isValid(sHead, true, sb))
               return null;
           if (sTail != null && !RecordID.isValid(sTail, true, sb))
               return null;
           // The head is rebuilt as a full ID string, while the tail contributes only its record
           // number after the dash.
           sTemp = "." + (RecordID.Utils.createID(ApplicationContext.Registry.lookup(), sHead,
                   true, true)).toString();
           if (sTail != null)
           {
               sTemp += ("-" + (RecordID.Utils.createID(ApplicationContext.Registry.lookup(), sTail, true, true)).getRecordNumber());
           }
	}
	   else
	   {
	       sTemp = sRangeStr.substring(0,1) + sRangeDisplayFld + 
					 FULL_DISPLAY + Delim + 
					 sRangeStr.substring(1);
	   }

	   return(sTemp);
   }

       /**
        * Puts the record-type panel above the range panel at the top and lets the table fill the
        * rest.
        */
       public void pack()
       {
          setLayout(new java.awt.BorderLayout());
          javax.swing.JPanel northpanel = new JPanel();

	  northpanel.setLayout(new java.awt.BorderLayout());
          northpanel.add(m_RecTypePanel,java.awt.BorderLayout.NORTH );
          northpanel.add(m_RangePanel,java.awt.BorderLayout.SOUTH );

          add(northpanel,java.awt.BorderLayout.NORTH);
          add(m_TablePanel,java.awt.BorderLayout.CENTER);
       }

    /**
     * Creates the Limit, Remove and Print actions once and registers them on every call. Limit and
     * Remove go to the Tools menu and Print to the File menu. The table panel then adds its own
     * actions and refreshes the status bar.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        if (m_LimitAction == null)
	    {
                m_LimitAction = new iiiaction("Limit", "&Limit","Limit","Limit", (IconProxy)null)
		    {
			public void actionPerformed(ActionEvent e)
			{
					// invoke an editor
					//-----------------------------------------

								showBoolquerypanel();

					//-----------------------------------------

			}
		    }; // EO inline constructor
	    } // EO if lim action
	
	actionMgr.add("&Tools", m_LimitAction, false);

	if (m_DeleteAction == null)
        {
                m_DeleteAction = new iiiaction("RemoveRecord",
                                                                                                                                "&Remove Record From List",
                                                                                                                                "Remove", "Remove",
                                                                                                                                "delete.png")
                {
                        public void actionPerformed(ActionEvent e)
                        {
                            removeRecordsFromFile();
                        }
                };
        }
        actionMgr.add("&Tools", m_DeleteAction , true);
		
       if (m_PrintActn == null)
       {
          m_PrintActn = new iiiaction("PrintTable",
					   "&Print (Standard Printer)",
					   "Print", "Print (Standard Printer)", "print.png")
          { 
	      public void actionPerformed(ActionEvent e)
	      {
		  rangeviewpanel.this.print();
              }
          };
       }

       actionMgr.add(iiiactionmanager.FILE_MENU,m_PrintActn,true);

       // On the first setup no search has run yet, so all three actions start disabled;
       // recordAction enables them.
       if (m_bFirst)
        {
                m_LimitAction.setEnabled(false);
                m_PrintActn.setEnabled(false);
                m_DeleteAction.setEnabled(false);
                m_bFirst = false;
        }

       // delegate action's to table panel
       //----------------------------------

		m_TablePanel.setupActions(actionMgr);
        m_TablePanel.updateStatusBar();
    }
		
     /**
      * Undoes setupActions, including the table's actions, and clears the status bar's state and
      * results trays.
      */
     public void removeActions(iiiactionmanager actionMgr)
       {
               actionMgr.remove(m_LimitAction);
		      if (m_PrintActn != null) 
                 { 
                       actionMgr.remove(m_PrintActn,true);
		   }
                 if (m_DeleteAction != null)
                   {
                      actionMgr.remove(m_DeleteAction);
                  }
               m_TablePanel.removeActions(actionMgr);
                statusbar sb = statusbar.getStatusBar(this);
                sb.setStateTray(null);
                sb.setResultsTray(null);
        }

       
       public void requestFocus()
       {
          m_RangePanel.requestFocus();
       }

       /**
        * Keeps the table and range panel in step with this panel's enabled state.
        */
       public void setEnabled(boolean bEnabled)
       {
              super.setEnabled(bEnabled);
           m_TablePanel.setEnabled(bEnabled);

           if(bEnabled)
               m_RangePanel.enableObject();
           else
               m_RangePanel.disableObject();

       }

       /**
        * Runs a search when the range or table panel reports a CREATE event. After clearing the
        * table it returns early if the range string is shorter than two characters. Otherwise it
        * builds the search string and starts the search with the current limit query and maximum
        * hits. It then starts the progress animation thread and the polling thread.
        */
       public void recordAction(recordevent e)
       {
	   if ((e.getSource() == m_RangePanel) || (e.getSource() == m_TablePanel))
           {
              if (e.getID() == recordevent.CREATE)
	      {
                 clear();
 
                 // Enable Limit button
                 //--------------------
		 if (m_RangePanel.getRangeStr().length() < 2) {
                     // nothing selected
                     return;
                 }
		m_LimitAction.setEnabled(true);
		m_PrintActn.setEnabled(true);
 
                // Remove is enabled only for review-file ranges coming from the range panel, and
                // only if the user holds authorization 18; any other source or range type disables
                // it.
                boolean bCanRemove = user.getCurrentUser().hasAuthorization(18);
                if (e.getSource() == m_RangePanel) {
                    if (m_RangePanel.getRangeType() == milrangepanel.REVIEW_STR) {
                            m_DeleteAction.setEnabled(bCanRemove);
                    } else  {
                            m_DeleteAction.setEnabled(false);
                    }
                } else {
                    m_DeleteAction.setEnabled(false);
                }
		
                 String sRangeStr = m_RangePanel.getRangeStr();
            String sRangeDisplayFld = m_TablePanel.getCurrentDisplayField();
            String sTemp = getSearchString(sRangeStr, sRangeDisplayFld);
            if (sTemp == null) {
                milmsgbox.doWarning(this, "Warning", m_String.getString("Invalid Search String."));
                return;
            }
            loginOptions userOpt = optionscache.getInstance();
            // Maximum hits is read from the user's options and passed to startSearch. A hit count
            // at or above it puts a "Limited to" message in the table's status bar.
            int nMaxHits = Integer.valueOf(userOpt.getValue(OptionKey.GU_MAX_HITS));
                 
            
          try {   
		      int nHits = milcatprotocol.startSearch(sTemp, m_Boolquery,nMaxHits);
                 // display message iff limited 
                 if (nHits >= nMaxHits)
                    statusbar.getStatusBar(m_TablePanel).setMessageTray
                        ( milstring.getInstance().format("Limited to %0 results", 
                                                         String.valueOf(nHits)) );
                  
                 System.out.println("Search hits = " + nHits);
                 UIManager.put("ProgressBar.background", Color.lightGray);
                 // The monitor's maximum scales with hits. For example, 300 hits give (300+60)/15
                 // = 24 steps, and 0 hits still give 4.
                 m_ProgressMonitor = new ProgressMonitor(this, "Searching...", null, 0, (nHits +60)/15);
                 m_ProgressMonitor.setMillisToDecideToPopup(250);
                 m_ProgressMonitor.setMillisToPopup(500);
          } catch (RuntimeException ex) {
                System.err.println("Failed to start search");
                    milmsgbox msgbox = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                    msgbox.addMessage(m_String.getString("Failed to start search. Contact Innovative to check server logs for errors."));
                    msgbox.showDialog(getParent());
                    msgbox = null;
                    return;
          }
		  
               // For "I" ranges the table's display field becomes the range string's second
               // character, paired with the range panel's search name.
               if (m_RangePanel.getRangeStr().startsWith("I"))
				  m_TablePanel.setCurrentDisplayField(m_RangePanel.getRangeStr().substring(1,2), m_RangePanel.getSearchName());
 
              // Animation thread: it steps the monitor with growing delays rather than tracking
              // real progress. It keeps the session timeout suspended until the loop ends.
              new Thread()
              {
                 public void run()
                 {
                    int nDelay = 35;
                    m_nProgress = 1;
 
                    // suspend the session timeout while the search runs
                    //----------------------------------------------------

                    AppContext.getAppContext().getMainPanel().suspendTimeout(true);

                    while (m_nProgress <= m_ProgressMonitor.getMaximum() &&
                                !m_ProgressMonitor.isCanceled())
                          {
                            // Each step's delay grows by 35 times the fraction done. With a
                            // maximum of 24, step 12 adds 35*12/24 = 17 ms.
                            nDelay += (35*m_nProgress)/m_ProgressMonitor.getMaximum();

                            try { Thread.sleep(nDelay); } catch (InterruptedException ie) { }

                            // Once the counter reaches the maximum it is held just below it. The
                            // loop keeps spinning until the search thread sets m_nProgress to
                            // twice the maximum or the user cancels.
                            if (m_nProgress == m_ProgressMonitor.getMaximum())   m_nProgress--;

                            m_ProgressMonitor.setProgress(m_nProgress++);
                          }
 
                    // On cancel the panel shows the wait cursor and a Loading state, then calls
                    // pollSearch(true) before closing the monitor.
                    if (m_ProgressMonitor.isCanceled())
                    {
                         setCursor(new Cursor(Cursor.WAIT_CURSOR));
                         statusbar.getStatusBar(m_TablePanel).setStateTray("Loading...");
                         milcatprotocol.pollSearch(true);
                    }
                    m_ProgressMonitor.close();

                    // unsuspend timeout
                    //--------------------------------------------------

                    AppContext.getAppContext().getMainPanel().suspendTimeout(false);
                 }

              }.start();

              // Polling thread: it disables the Go button and waits in 50 ms steps until
              // pollSearch(false) returns true. The "status", "groups" and "entries" values of the
              // result table then drive what follows.
              m_SearchThread = new Thread()
              {
                 public void run()
                 {
                    m_RangePanel.setGoButtonEnabled(false);
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
                    while(!milcatprotocol.pollSearch(false))
                    {
                       try { sleep(50); }
                       catch ( InterruptedException ie) { }
                    }
                    
                    // quit() may have been called during polling; doQuit resets the panel state
                    // and the thread ends without touching the table.
                    if (doQuit()) {
                    	return;
                    }

                    Hashtable hSearchResults = milcatprotocol.getSearch();
                    String sStatus = (String) hSearchResults.get("status");

                    if (sStatus != null && sStatus.equals("ok"))
                    {
                       Integer nGroups = Integer.valueOf((String) hSearchResults.get("groups"));
                       Integer nEntries = Integer.valueOf((String) hSearchResults.get("entries"));

                       Vector<String> v = null;
					   Vector<String> v_whole = new Vector<String>();

						// The range string is read again on this thread to choose between loading
						// groups and the no-hit browse.
						String sRangeStrTh = m_RangePanel.getRangeStr();
						String sTempTh = getSearchString(sRangeStrTh, m_TablePanel.getCurrentDisplayField());

					   // Groups are loaded when there are entries or the range is not an "I"
					   // range; an "I" range with zero entries goes to the browse branch below.
					   if (nEntries.intValue() > 0 || !sRangeStrTh.startsWith("I"))
					   {
							statusbar.getStatusBar(m_TablePanel).setStateTray("Loading...");
							int i = 0;
							// Fetches groups in blocks of 50 (0-49, 50-99, ...) until a block is
							// null or empty, 60000 is reached or quit is requested. The second
							// insertGroups argument is true once at least one non-empty block was
							// read.
							for (i=0; i < 60000 && !m_bQuit; i+=50)
							{
								v = milcatprotocol.getGroups(i, i+49);
							   	if (v != null && !v.isEmpty()) {
								    v_whole.addAll(v);
								}
								if (v == null || v.size() == 0) {
								    break;
								}
							}
							v = null;
							m_TablePanel.insertGroups(v_whole, i>0);
							m_TablePanel.setNumberRows(v_whole.size());
							 
							if (doQuit()) {
								return;
							}

							System.out.println("groups = " + nGroups + " entries = " + nEntries);
							m_TablePanel.setRowCount(nGroups, nEntries, true);
							System.out.println("setRowCount");

							// Only non-"I" ranges reach this point with zero entries, and they get
							// a no-matches dialog.
							if (nEntries.intValue() == 0)
							{
							 	milmsgbox msgbox = new milmsgbox("No Matches Found",
																 milmsgbox.WARNING_DIALOG);
		  
				             	msgbox.addMessage(m_String.getString("No records found. Try widening your search parameters"));
				             	msgbox.showDialog(getParent());

			                 	msgbox = null;
							}
					   } 
					   else if (sRangeStrTh.startsWith("I")) // no hits, but browse scanned up or down
                       {
                       		System.out.println("-- No Hits Browse --");
                            // Reruns the search with a lowercase 'i' in place of the first
                            // character and -1 as maximum hits. It waits for that search, then
                            // loads groups 0 to 60000 in one call.
                            milcatprotocol.startSearch('i' + sTempTh.substring(1), m_Boolquery, -1);
                            while(!milcatprotocol.pollSearch(false))
                    		{
                       			try { sleep(50); }
                       				catch ( InterruptedException ie) { }
                    		}
                 			hSearchResults = milcatprotocol.getSearch();
				   	   		nGroups = Integer.valueOf((String) hSearchResults.get("groups"));
						    nEntries = Integer.valueOf((String) hSearchResults.get("entries"));
				       		v = milcatprotocol.getGroups(0, 60000);
                            m_TablePanel.insertGroups(v);
                            m_TablePanel.setRowCount(nGroups, nEntries, false);
					    	// Nonzero groups mean nearby entries were returned. In both branches
					    	// the animation is ended before the dialog appears.
					    	if (nGroups.intValue() != 0) {
								//--- Nearby hits/entries returned
                                m_nProgress= m_ProgressMonitor.getMaximum()*2;
				             	milmsgbox msgbox = new milmsgbox("No Exact Matches Found",
								                                  milmsgbox.WARNING_DIALOG);
				             	msgbox.addMessage(m_String.getString("Nearby Entries Returned"));
								msgbox.showDialog(getParent());
			                 	msgbox = null;
							} else {
								//--- No hits/entries found 
                                m_nProgress= m_ProgressMonitor.getMaximum()*2;
			                 	milmsgbox msgbox = new milmsgbox("No Matches Found",
			                 			 					     milmsgbox.WARNING_DIALOG);
				             	msgbox.addMessage(m_String.getString("Try Widening Your Search Parameters"));
				             	msgbox.showDialog(getParent());
							 	msgbox = null;
							}
                       }
					    // The search type is taken from the range string's first character only
					    // after an ok status, and it is passed to the table.
					    m_cSearchType = sRangeStrTh.charAt(0);

					   m_TablePanel.setSearchType(m_cSearchType);
                                     
                    }
                    else
                    {
					   milmsgbox msgbox = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
		  
				           msgbox.addMessage(m_String.getString("Failed to get search results. Contact Innovative to check server logs for errors."));
				           msgbox.showDialog(getParent());

				           msgbox = null;
				    }
                    
                    // Runs after success or a bad status: it ends the animation, re-enables Go,
                    // restores the cursor and tells the table the search is done.
                    m_nProgress= m_ProgressMonitor.getMaximum()*2;
                    m_RangePanel.setGoButtonEnabled(true);
                    setCursor(m_OldCursor);
					m_TablePanel.searchComplete();
                 }
           };

           m_SearchThread.start();
		   
         }
	} // EO if source is range 
   }

    /**
     * Removes the table's selected records from the bool set whose index getRevFileIndex reads
     * from the range string. It then deletes those rows and restarts the range panel. Nothing
     * happens when no rows are selected.
     */
    private void  removeRecordsFromFile()
    {
        Collection<RecordKey> selectedRecords = m_TablePanel.getRecordKeysFromSelectedRange();
        if (selectedRecords == null || selectedRecords.isEmpty()) {
            return;
        }
        BeanLoader.getBoolManager().removeFromBoolSet(getRevFileIndex(), selectedRecords);
        m_TablePanel.deleteSelectedRows();
        m_RangePanel.doStart();
    }
			
	
    private Hashtable getReviewFileContent(int nRevFile)
    {
            Hashtable revFileContent = new Hashtable();
            int nRecnum = 0;
            int cnt = milstdprotocol.getReviewFileRecordCount(nRevFile);
            List sRecIDs = milstdprotocol.listReviewFileRecords(nRevFile, 1, cnt);
            if ((sRecIDs != null) && (sRecIDs.size() > 0))
            {
                    for(int i=0; i < sRecIDs.size(); i++)
                    {
                        String sLine = (String)sRecIDs.get(i);
                        Vector vLine = iiitok.split(sLine, "|");
                        try {
                            nRecnum = Integer.parseInt((String) vLine.get(1));
                        }
                        catch (NumberFormatException x) {}
                        if (nRecnum > 0) {
                            revFileContent.put(nRecnum, i);
                        }                                
                    }
            }
            return revFileContent;
    }

    /**
     * Returns the number after the first four characters of a review-file range string. Other
     * range types, or a non-numeric suffix, give 0.
     */
    private int getRevFileIndex() {
        int nRevIndex = 0;
        if (m_RangePanel.getRangeType() == milrangepanel.REVIEW_STR) {
            String sRangeStr = m_RangePanel.getRangeStr();
            String sRevIndex = sRangeStr.substring(4);
            try {
                nRevIndex = Integer.parseInt(sRevIndex);
            }
            catch (NumberFormatException x) {}
        }
        return nRevIndex;
    }

  /**
   * Shows the query editor in an OK/Cancel dialog, seeded with the current limit query and
   * offering seven record types. OK (option 0) replaces m_Boolquery with the edited query, and
   * Cancel keeps the old one.
   */
  private void showBoolquerypanel()
  {		
     System.out.println("showBoolquerypanel");

        ClassicQueryEditor editor = new ClassicQueryEditor(true, true);
        editor.setPartialQuery(Queries.asPartial(m_Boolquery.asQuery()));
        editor.setTargetTypes(new RecordType[] {
                RecordType.BIB, RecordType.ORDER, RecordType.CHECKIN, RecordType.AUTHORITY, 
                RecordType.ITEM, RecordType.PATRON, RecordType.COURSE
            }, "bocaipr");
        iiipanel editorPanel = editor.getComponent();
        editorPanel.startPanel();
        editorPanel.setPreferredSize(new Dimension(700, 400));
        milmsgbox msgbox = new milmsgbox("Advanced Limit", milmsgbox.PLAIN_DIALOG);
        msgbox.addOptButton("&OK");
        msgbox.addOptButton("&Cancel");
        msgbox.addObjElement(editorPanel);
        msgbox.setInitFocusElement(editorPanel);

        if (((Integer)msgbox.showDialog(this)).intValue() == 0) {
            PartialQuery partialQuery = editor.getPartialQuery();
            Query query = (partialQuery != null) ? partialQuery.asQuery() : null;
            m_Boolquery = boolquery.buildQuery(query);            
        }

	System.out.println("selected query = " + m_Boolquery);
        String statusMessage = "";
	// The status bar shows "Limited:" only for a non-empty query that validateQuery accepts with
	// -1; otherwise the message tray is set to empty.
	if (m_Boolquery != null && !m_Boolquery.isEmpty()) {
		int status = boolquery.validateQuery(m_Boolquery);
		if (status == -1) { //OK
		    statusMessage = "Limited: " + m_Boolquery;
		}
	}
	statusbar.getStatusBar(this).setMessageTray(statusMessage);

  }

  /**
   * Called by the search thread at its checkpoints. When quit is pending it clears the flag,
   * restores the cursor, ends the progress animation and re-enables Go, and the caller then
   * returns.
   */
  private boolean doQuit()
  {
    if(m_bQuit)
    {
	    m_bQuit=false;
      setCursor(m_OldCursor);
	    m_nProgress= m_ProgressMonitor.getMaximum()*2;
	    m_RangePanel.setGoButtonEnabled(true);
     	return true;
    }
    return false;
  }

       /**
        * Target of the Print action; it delegates to the table panel.
        */
       public boolean print()
       {		
           if(m_TablePanel instanceof iiipanel)
           return( ((iiipanel)m_TablePanel).print() );
                else  
           return(false);
        }
    
    public void addiiieventlistener(iiieventlistener l)
    {
        m_ListenerList.add(iiieventlistener.class, l);
    }

    public void removeiiieventlistener(iiieventlistener l)
    {
        m_ListenerList.remove(iiieventlistener.class, l);
    }

    public void fireAction(int nId)
    {
        fireAction(nId, null, null);
    }


    public void fireAction(int nId, Object Data)
    {
        fireAction(nId, Data, null);
    }


    public void fireAction(int nId, Object Data, AWTEvent e)
    {
        iiievent event = new iiievent(this,
				      nId,
				      Data,
				      e);
        fireAction(event);
    }

    /**
     * EventListenerList stores class and listener in pairs, so the loop steps by two from the end
     * and notifies the most recently added listener first.
     */
    public void fireAction(iiievent Action)
    {
        Object[] listeners = m_ListenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -=2)
        {
            if (listeners[i] == iiieventlistener.class)
            {
                iiieventlistener l = (iiieventlistener)listeners[i + 1];
                l.processiiievent(Action);
            }
        }
    }

    /**
     * Routes child events. A record-type update reapplies the types and fires UPDATE_RECTYPES
     * under a wait cursor. Table id 0 is passed up as HAS_CHANGED. Range id 0 carries a filter
     * string that sets the table filter and search type, and range id 1 carries record types for
     * the table.
     */
    public void processiiievent(iiievent e)
    {
       if ( e.getSource() == m_RecTypePanel &&
            e.getId() == rectypeselectionpanel.UPDATED )
       {				
          Collection rectypes = m_RecTypePanel.getSelectedTypes();		
	   m_RecTypePanel.setCursor(new Cursor(Cursor.WAIT_CURSOR));
          updateRecordTypes(rectypes);
          fireAction(UPDATE_RECTYPES, rectypes);
	  m_RecTypePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
       }

	  // propagate down
	  //----------------------------------------------------------------


          if (e.getSource() == m_TablePanel &&
             e.getId() == 0 )
          {
	   fireAction(HAS_CHANGED);
          }


       if (e.getSource() == m_RangePanel )
       {
          if (e.getId() == 0 )
          {
             m_TablePanel.filterChanged((String)e.getData());
             m_cSearchType = ((String)e.getData()).charAt(0);
             // For filters other than 'R', the selected record types are reapplied to the range
             // and table panels.
             if (m_cSearchType != 'R')
             {
                Collection rectypes = m_RecTypePanel.getSelectedTypes();
             	updateRecordTypes(rectypes);
	       }

          }

          if (e.getId() == 1)
             m_TablePanel.updateRecordTypes((Collection)e.getData());
            
          
       }
	
    }

} // eo rangeviewpanel
