/*
 * Shows the programs a patron is registered or waitlisted for in a table, and lets staff add
 * registrations, cancel selected entries and edit one entry's note and payment details. loadTable
 * queues a fetch from MilProgRegProtocol behind a progress dialog on the Swing event thread and
 * pushes the result into the table. The include-past checkbox switches the fetch flag and reloads.
 * Adding a registration runs a browse dialog over programs and sections through a freshly built
 * ILSPanel and a Registration, then appends one row per seat; exit() puts that ILSPanel's saved
 * settings back. Cancelling and editing open section records for writing, then reload the table
 * and notify MilProgListeners.
 */
package com.taltalix.programreg;

import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.MilActions;
import com.taltalix.ProgressDialog;
import com.taltalix.authorizedaction;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiitoolbar;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.SectionRecord;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   MilProgRegisteredPanel is a panel that displays the programs that a
   patron is registered/waiting to be registered for.
   <p>
    @see com.taltalix.record.SectionRecord
*/

class MilProgRegisteredPanel extends iiipanel implements ActionListener, ListSelectionListener, recordlistener, ItemListener
{
	public static milstring m_String = milstring.getInstance(); //for support of internationalization

	private final static String ERROR = "ERROR";

	JButton m_AddRegistration;	// button to get to ILSPanel to add new section/program
	JButton m_CancelRegistration; // cancel the highlighted program. 
    //      Cancel waitlist rows too.	
	JButton m_ModifyNote; // modify the note
	JCheckBox m_IncludePastSections;
	
	private JScrollPane m_Scrollpane;
    private boolean m_bPacked       = false;
    /**
     * Mirrors the include-past checkbox and is passed to MilProgRegProtocol.getRegistered on each
     * load; exit() resets it to false.
     */
    private boolean m_bIncludePastSections   = false;
    /**
     * Holds the data from the most recent fetch in loadWithProgress, which is then handed to the
     * table's updateModel.
     */
    private Hashtable m_htData;
    private miltable m_Table;
    private miltablemodel m_TableModel;
    private iiipanel m_Parent;
    private iiidialog m_Dialog;
    private iiiaction m_PrintTableActn;
    
    private ILSPanel         m_ILSPanel;
    /**
     * Snapshot of the ILSPanel's model, record types and toggle setting taken in doAddRegistration
     * before it reconfigures the panel, so that exit() can restore them.
     */
    private ILSModel         originalILSModel;
    private RecordType[] originalRectypes;
    private boolean          originalToggleSetting;
    /**
     * Set by doAddRegistration once the snapshot is taken, and cleared by exit() after the
     * restore, so the restore runs at most once per add.
     */
    private boolean bAlteredMilSerBibPanel;
    
	/**
       Constructs a MilProgRegisteredPanel.
       @param parent The RegDeskPanel corresponding to this MilProgRegisteredPanel.
    */
    
	public MilProgRegisteredPanel(iiipanel parent)
	{
		m_Parent = parent;
       	setName("Registered Panel");
		m_sPanelName = "MilProgRegisteredPanel";
		// The anonymous model overrides only the "index" column, so that column is computed from
		// the row position rather than stored.
		m_TableModel = new miltablemodel()
        {
            public Object getActualValueAt(int row, int column)
            {
                // The displayed index is one-based: row 0 shows 1, row 4 shows 5. Because it is
                // computed on each read, the numbering closes up when rows are removed.
                if(column == findColumn("index"))
                {
                    return new Integer(row+1);
                }
                return super.getActualValueAt(row, column);
            }
        };
        m_Table = new miltable(m_TableModel);
        m_Table.getSelectionModel().addListSelectionListener(this);

        // Add Registration goes through an authorizedaction rather than this panel's
        // actionPerformed, so doAddRegistration runs only after the authorization check on
        // getAuthorizedFunctions.
        ActionListener listener =
            new authorizedaction()
            {
                private Set functions;
                protected Set getAuthorizedFunctions()
                {
                    // The function set is created once, on first request, and starts empty;
                    // nothing in this class adds to it.
                    if(functions == null)
                    {
                        functions = new HashSet(2);
                    }
                    return functions;
                }
                public void doAction(ActionEvent e)
                {
                	doAddRegistration();
                }
            };
        
        m_AddRegistration = computil.getJButton("A&dd Registration"	,1.7);
        m_AddRegistration.addActionListener(listener);
        m_AddRegistration.setEnabled(false); //enable once patron is loaded
        
        m_CancelRegistration = computil.getJButton("&Cancel", 1.7);
        m_CancelRegistration.addActionListener(this);
        // Cancel and Modify stay disabled until valueChanged sees a selection and the user has the
        // required authorization.
        m_CancelRegistration.setEnabled(false);
        
        m_ModifyNote = computil.getJButton("&Modify", 1.7);
        m_ModifyNote.addActionListener(this);
        m_ModifyNote.setEnabled(false);
        
        m_IncludePastSections = computil.getJCheckbox("&Include Past Programs");
        m_IncludePastSections.addItemListener(this);
        m_IncludePastSections.setSelected(false);
        
        // Gives the narrow checkbox, index and location columns small layout weights relative to
        // the other columns.
        miltablemodel tm = (miltablemodel)m_Table.getModel();
        tm.setColumnTypeWeight("checkbox", 0.05f);
        tm.setColumnTypeWeight("index", 0.05f);
        tm.setColumnTypeWeight("location", 0.07f);
	}
	
	public boolean enter()
    {
        return true;
    }
	/**
	 * Leaving the panel unticks the past-programs box, clears the table and status tray, and
	 * restores the ILSPanel that doAddRegistration changed. The cleanup runs only when
	 * super.exit() allows the exit.
	 */
	public boolean exit()
    {
		// The item listener is detached while the box is unticked, so no reload is queued before
		// the table is cleared below.
		m_IncludePastSections.removeItemListener(this);
		m_IncludePastSections.setSelected(false);
		m_IncludePastSections.addItemListener(this);
		m_bIncludePastSections = false;
        boolean ok = super.exit();
        if(ok)
        {
            clearTable();
            // get rid of any message tray.  Sometimes there can be one up.
            statusbar.getStatusBar( this ).setMessageTray( null );
            
            // All three conditions are needed: the flag shows the panel was changed, and the null
            // checks cover an exit before any Add Registration has run.
            if( bAlteredMilSerBibPanel  &&  m_ILSPanel != null  &&  originalILSModel != null )
            {
                // Put the ILSPanel back the way we found it...
            	m_ILSPanel.setILSModel( originalILSModel );
            	m_ILSPanel.setRectypes( originalRectypes );
            	m_ILSPanel.setCanToggleMode( originalToggleSetting );
                
                bAlteredMilSerBibPanel = false;
            }
        }
        return ok;
	}
	/**
	 * The print action is built on the first call only and reused afterwards; each call disables
	 * it again until rows are loaded and registers it in the File menu with Ctrl+P.
	 */
	public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);
        if(m_PrintTableActn == null)
        {
            //TODO: Have it open print dialog instead?
            m_PrintTableActn = 
                new iiiaction("PrintTable", "&Print Table (Standard Printer)",
                    "Print", "Print Table (Standard Printer)", "print.png")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        printTable();
                    }
                };
            m_PrintTableActn.putValue(javax.swing.Action.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        }
        m_PrintTableActn.setEnabled(false);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintTableActn, true);
    }
    /**
     * Only the superclass actions are removed; the print action is left as it is.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
    }

	/**
       Adds a MilProgListener to this MilProgRegisteredPanel's list of listeners.
       @param l MilProgListener to be added to this MilProgRegisteredPanel's listener list
    */
    
    public void addMilProgListener(MilProgListener l)
    { listenerList.add(MilProgListener.class,l); }
    
	/**
       Removes a MilProgListener from this MilProgRegisteredPanel's list of listeners.
       @param l MilProgListener to remove from this MilProgRegisteredPanel's listener list
    */
    
    public void removeMilProgListener(MilProgListener l)
    { listenerList.remove(MilProgListener.class,l); }
    
	/**
       Fires the given MilProgEvent to the registered MilProgListeners.
	   @param e The MilProgEvent to fire.
    */
	
	private void fireEvent(MilProgEvent e)
    {
        // Swing listener lists store class/listener pairs, so stepping back by two from the end
        // visits each listener once, most recently added first.
        MilProgListener listener=null;
        Object[] listeners=listenerList.getListenerList();
        for(int i=listeners.length-2; i>=0; i-=2)
        {
            if(listeners[i]==MilProgListener.class)
            {
                listener=(MilProgListener)listeners[i+1];
                listener.MilProgAction(e);
            }
        }
    }
   	
	/**
	 * StringTokenizer skips empty tokens, so "a,,b" with delimiter "," gives the two elements "a"
	 * and "b".
	 */
	private Vector toVector(String s, String delim)
    {
        StringTokenizer st = new StringTokenizer(s, delim);
        Vector v = new Vector();
        while (st.hasMoreTokens())
        {
            String sToken = st.nextToken();
            v.addElement(sToken);
        }
        return v;
    }
    
	/**
       Adds a row with the data of the specified hashtable to the table.
       <p>
	   @param ht The data provided by this hashtable is added to the existing
	   table data.
	   <p>
	*/

	public synchronized void addTableRow(Hashtable ht)
	{
		// The row is added at once, while enabling print and scrolling to the new last row are
		// queued on the event thread, so they see the row count after this addition.
		m_Table.addRow(ht);
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_PrintTableActn.setEnabled(true);
                    m_Table.scrollToCell(m_Table.getRowCount()-1, 0, true);
                }
            });
    }
    /**
     * loadWithProgress only queues the fetch, so the selection is cleared and the buttons are
     * reset here before the new data arrives. Add needs authorization 770 and a patron not in
     * view-only mode; print is enabled straight away.
     */
    public synchronized void loadTable()
    {
        loadWithProgress();
		m_Table.clearSelection();
        m_CancelRegistration.setEnabled(false);
        m_ModifyNote.setEnabled(false); 
        m_AddRegistration.setEnabled((user.getCurrentUser().hasAuthorization(770)) && !isPatronViewOnly() );
        m_PrintTableActn.setEnabled(true);
    }
    
    private void loadWithProgress()
    {
        // The whole load, including the dialog and the table update, runs later on the Swing event
        // thread rather than on the caller's thread.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    ProgressDialog.Task task =
                        new ProgressDialog.Task()
                        {
                            // The maximum of 10 only sizes the progress range; the dialog is set
                            // to indeterminate below.
                            public int getMaximumValue()
                            {
                                return 10;
                            }
                            public Component getComponent()
                            {
                                return computil.getJLabel("Loading...");
                            }
                            public void doTask()
                            {
								// The only work in the task: fetch the registered and waitlisted
								// rows, with past sections when the checkbox is ticked.
								m_htData = MilProgRegProtocol.getRegistered(m_bIncludePastSections);
                            }
                        };
                    ProgressDialog d =
                        new ProgressDialog(getTopLevelFrame(),
                            "Loading registered courses", false);
                    d.setIndeterminate(true);
                    d.setTask(task);
                    d.pack();
                    d.getValue();
					// The table is refreshed from m_htData only after getValue returns, which is
					// where the task's result is read back.
					m_Table.updateModel(m_htData);
                }
           });
    } //loadWithProgress

    /**
     * Clearing also disables Add, so Add Registration can't be used until loadTable runs again for
     * a patron.
     */
    public void clearTable()
    {
        m_Table.clearTable();
        m_AddRegistration.setEnabled(false);
        m_ModifyNote.setEnabled(false);
        m_CancelRegistration.setEnabled(false);
    }
    
    /**
     * Prints the whole table model with a two-line header: the localized title and the current
     * date and time.
     */
    public synchronized void printTable()
    {
		miltablemodel model = m_Table.getTableModel();
        Vector header = new Vector(2);
        header.add(m_String.getString("Registered programs"));
        Date date = new Date();
        header.add( date.toString() );

        milprinter prt = milprinter.getStandardPrinter();
        // A local printer first asks the user to pick a printer. Cancelling or a failure ends the
        // print with nothing saved; otherwise the choice is saved as the printer for its logical
        // type.
        if( prt.isLocalPrinter() )
        {
            if( ! prt.getPrinter().select(prt, null, true) )
            {
                // User click cancel or it fails.
                return;
            }

            // Save the printer data
            PrinterPrefs.saveCurrentPrinter( prt.getLocalPrinter().getLogicalType(), prt.getLocalPrinter() );
        }
        // Forty-column printers get the narrow layout of the table; all other printers get the
        // wide one.
        PrintDoc doc = prt.isFortyColumnPrinting() ? model.createNarrowPrintDoc(header) : model.createWidePrintDoc(header);
        // One character of margin for the printed doc
        doc.setCharacterMargin(1);

        prt.print(doc, false);
    }

    public void enableObject ()
    {
    }    
    
    /**
     * The checkbox and the three buttons sit in one row above the table, in the order added.
     */
    private iiipanel buttonpanel()
    {
        iiipanel p = new iiipanel();
        p.add(m_IncludePastSections);
        p.add(m_AddRegistration);
        p.add(m_CancelRegistration);
        p.add(m_ModifyNote);
        return p;
    }
    /**
     * Only a RegDeskPanel parent can put the panel in view-only mode; any other parent counts as
     * not view-only.
     */
    private boolean isPatronViewOnly()
    {
        if(m_Parent instanceof RegDeskPanel)
        {
            return ((RegDeskPanel)m_Parent).isPatronViewOnly();
        }
        return false;
    }
    /**
     * The layout is built only on the first call, guarded by m_bPacked. Visibility and enabling
     * are reapplied on every call.
     */
    public void pack()
    {
        if(!m_bPacked)
        {
            m_Scrollpane = new JScrollPane(m_Table);
            m_Scrollpane.setBackground(getBackground());
            setLayout(new BorderLayout());
            add(buttonpanel(), "North");
            add(m_Scrollpane, "Center");
            m_bPacked = true;
        }
        m_Table.setVisible(true);
        m_Table.setEnabled(true);
        m_Scrollpane.setVisible(true);
    }
    
    
	/**
       Each open section's waitlist position is updated based on its current
	   or patron's assumed placement in the waitlist queue 
	   <p>
	   @param section SectionRecord with registrations/waitlists
	*/

	private void updateWaitlistPositions(SectionRecord section)
	{
	    // Columns are looked up by name, so this depends on the data carrying "_recnum", "_date"
	    // and "waitlist" columns.
	    miltablemodel tm = m_Table.getTableModel();
        int recnum_col = tm.findColumn("_recnum");
        int date_col = tm.findColumn("_date");
        int waitlist_col = tm.findColumn("waitlist");

		// Loads the section record before its waitlist queue is read.
		section.load(true);
		int nWaitlistPosition;
		for(int index = 0; index < m_TableModel.getRowCount(); index++)
        {
			String sRecnum = (String)tm.getValueAt(index, recnum_col);
			if(section.getRecordID().compareTo(RecordID.getRecordID(
				sRecnum)) == 0)
			{
				try
				{
					// Registration rows hold non-numeric text in the waitlist column. The parse
					// throws for them, and the empty catch leaves those rows unchanged.
					nWaitlistPosition = Integer.parseInt((String)tm.getValueAt(
						index, waitlist_col));

					// A waitlist entry, not a registration
					if(nWaitlistPosition > 0)
					{

						// Each waitlisted row of this section gets its position recomputed from
						// its registration date, replacing the stale number shown in the table.
						nWaitlistPosition = section.getWaitlistPosition(
							(String)tm.getValueAt(index, date_col));
						tm.setValueAt(nWaitlistPosition + "", index, waitlist_col);
					}
				}
				catch(NumberFormatException e)
				{}
			}
		}
	}
		
	/**
	 * Builds one {row index, section RecordID, waitlist text} triple per selected row, sorted so
	 * that rows of the same section sit next to each other.
	 */
	private List getSortedRegistrationData(miltablemodel tableModel, int[] selRows)
	{
		// The selected rows and other data from them.
		int recnum_col = tableModel.findColumn("_recnum");
		int waitlist_col = tableModel.findColumn("waitlist");
		
		RecordID sectionRecID = null;

		List list = new ArrayList(selRows.length);
		for(int i = 0; i < selRows.length; i++)
		{
			int row = selRows[i];
			
			sectionRecID = RecordID.getRecordID(
				(String)tableModel.getValueAt(row, recnum_col)); 
			String sWaitlistPosition = (String)tableModel.getValueAt(row,
				waitlist_col);
			list.add(new Object[]{
				new Integer(row), sectionRecID, sWaitlistPosition});
		}
		
		// Sort by section, then by waitlist position
		Collections.sort(list, new Comparator()
			{
				// Sections are ordered by RecordID. Within a section the waitlist values are
				// compared as strings, so the order is textual, not numeric.
				public int compare(Object arg0, Object arg1)
				{
					Object[] obj0 = (Object[])arg0;
					Object[] obj1 = (Object[])arg1;
					
					int recIDComparison = ((RecordID)obj0[1]).compareTo(
						(RecordID)obj1[1]);
					
					if(recIDComparison == 0)
					{
						// Compare the waitlist position
						return ((String)obj0[2]).compareTo(
							(String)obj1[2]);
					}
					return recIDComparison;
				}
			});
		return list;
	}
	
    /**
     * Cancels every selected registration or waitlist entry. Each distinct section is opened once
     * for writing, and sorting keeps each section's rows together. The sections stay open until
     * after the table reload and are closed at the end.
     */
    protected void doCancelRegistration()
    {
        miltablemodel tm = m_Table.getTableModel();
        
        RecordID oldSectionRecID = null;
        RecordID sectionRecID = null;

        int[] selRows = m_Table.getSelectedRows();
        SectionRecord section = null;
        List sectionsToBeClosed = null;
        if((selRows != null) && ( selRows.length > 0 ))
        {
			List selectedSortedRegistrationData = getSortedRegistrationData(tm, selRows);

        	sectionsToBeClosed = new ArrayList();
        	// The loop header has no increment; each pass either returns early or reaches the i++
        	// at the bottom.
        	for(int i = 0; i < selectedSortedRegistrationData.size(); )
        	{
	        	Object[] objs = (Object[]) selectedSortedRegistrationData.get(i);
	
				int selectedRow = ((Integer)objs[0]).intValue();
				
	        	sectionRecID = (RecordID) objs[1];
	        	
	        	// Obtain the section record, we can ignore the case where 2 rows refer to a
	        	// waitlisted & a registration entries in the same section
	        	if((oldSectionRecID == null) ||
	        		(oldSectionRecID.getRecordNumber() != sectionRecID.getRecordNumber()))
	        	{
	        		// When the section changes, the previous section record is kept open but
	        		// queued, so it can be closed after the reload.
	        		if(section != null)
	        		{
	        			sectionsToBeClosed.add(section);
	        		}
		        	section = (SectionRecord) RecordManager.Utils.openRecord(
		        		this, sectionRecID, RecordOp.WRITE);
		            oldSectionRecID = sectionRecID;
	        	}
	            // A section that fails to open, or whose busy() reports false, stops the whole
	            // cancel. The current record and every queued record are closed, and rows already
	            // cancelled in earlier passes are not reloaded here.
	            if((section == null) || (section.busy() == false))
	            {
	               	milmsgbox dlg = new milmsgbox("Cannot Cancel Section");
	               	dlg.addMessage(m_String.getString("Cannot cancel section:"));
	               	dlg.addMessage(
	               		m_String.format("Record %0 is in use by the system.",
	               			sectionRecID.toString()));
	    			dlg.showDialog(this);
	    			if(section != null)
	    			{
	                	section.close();
	    			}
	    			for(int closeIndex = 0; closeIndex < sectionsToBeClosed.size(); closeIndex++)
	    			{
	    				((SectionRecord)sectionsToBeClosed.get(closeIndex)).close();
	    			}
	    			return;
	            }
				// Builds the Registration for this one row from its date and waitlist columns and
				// cancels it against the open section.
				Registration registration = getRegistrationDetail(tm, selectedRow,
					sectionRecID);
				registration.cancel();
				i++;
        	} //first for
            // Save this for the end since we need to loop to this again later.
        	if(section != null)
        	{
        		sectionsToBeClosed.add(section);
        	}
            ((RegDeskPanel) m_Parent).refreshCurrentPatron();
			// Reload the table of registrations and waitlist
			loadTable();
        } //if
		else
		{
			return;
		}

		// Do this at the end since we need section records opened
		// during the update of the last record 
		for(int closeIndex = 0; closeIndex < sectionsToBeClosed.size(); closeIndex++)
		{
			((SectionRecord)sectionsToBeClosed.get(closeIndex)).close();
		}
	} 
	
	/**
	 * Each removal shifts the later rows up by one, so the list must be in ascending order. For
	 * rows 2 and 5, row 2 is removed first and then row 5 - 1 = 4.
	 */
	private void removeRows(miltablemodel tm, List toBeRemovedRows)
	{
		Iterator iterator = toBeRemovedRows.iterator();
		int offset = 0;

		while(iterator.hasNext())
		{
			int row = ((Integer)iterator.next()).intValue();

			tm.removeRow(row - offset);
			offset++;
		}
	}
	
	/**
	 * Builds a Registration for the current patron on one table row: the date column gives the
	 * registered date, and the waitlist column decides whether it is a waitlist entry.
	 */
	private Registration getRegistrationDetail(miltablemodel tm, int row,
		RecordID sectionRecID)
	{
        int date_col = tm.findColumn("_date");
        int waitlist_col = tm.findColumn("waitlist");

		Registration registration = Registration.getInstance(this, sectionRecID);
		
		registration.setPatronRecordID(((RegDeskPanel) m_Parent).getCurrentPatron());
		registration.setRegisteredDate((String)tm.getValueAt(row, date_col));
		
		try
		{
			// A positive number marks a waitlist entry. Non-numeric text, such as the registered
			// label, marks a registration. Zero or a negative number leaves the flag as
			// getInstance set it.
			int nWaitlistPosition = Integer.parseInt((String)tm.getValueAt(row,
				waitlist_col));
				
			// A waitlist entry, not a registration
			if(nWaitlistPosition > 0)
			{
				registration.setWaitlist(true);
			}
		}
		catch(NumberFormatException e)
		{
			registration.setWaitlist(false);
		}
		return registration;
	}

    /**
     * Returns at once if setupActions has not yet built the print action. enablePrint is true only
     * for an in-range row with a non-empty "_recnum".
     */
    protected void enableActionsForRow(int row)
    {
        if(m_PrintTableActn == null)
        {
            return;
        }
        boolean enablePrint = false;
        String recnum = null;
        if((row >= 0) && (row < m_Table.getRowCount()))
        {
            recnum = (String)m_TableModel.getValueAt(row, "_recnum");
            if((recnum != null) && (recnum.length() > 0))
            {
                enablePrint = true;
            }
        }
    }
    
    
    /**
       Action performed when Add Registration is selected.
       Opens a browse dialog on programs and sections and adds a table row
       for each seat of a successful registration.
    */
	private boolean doAddRegistration()
	{
        // A new ILSPanel is built on every call. Its starting model, record types and toggle
        // setting are copied first, so that exit() can restore them.
        m_ILSPanel = new ILSPanel(true, "");
        m_ILSPanel.setAlwaysShowBrief(true); 

		// Brief mode & full mode, necessary for proper operation, so we start an ILSPanel
        m_ILSPanel.startPanel();
                
        originalILSModel = new ILSModel( );
        originalILSModel.copyAttributes( m_ILSPanel.getILSModel() );
        originalRectypes = m_ILSPanel.getRectypes();
        originalToggleSetting = m_ILSPanel.getCanToggleMode();

        bAlteredMilSerBibPanel = true;
        // The browse dialog wraps the ILSPanel and is owned by the main panel's top-level frame.
        m_Dialog = new iiidialog(m_ILSPanel, getMainPanel().getTopLevelFrame(), "Browse", true);
        
        // Don't allow creation of authority records, bib records, or users within Registration
        m_ILSPanel.getILSModel().setPrimaryLinkType(RecordType.SECTION);
        m_ILSPanel.getILSModel().setParentRectype(RecordType.PROGRAM);
        
        m_ILSPanel.getILSModel().getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
        m_ILSPanel.getILSModel().getPolicy().setViewAllowed(ILSModel.METADATA_VIEW, false);
        m_ILSPanel.getILSModel().getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);
        // The browse is limited: no media, metadata or resource views and no record creation. The
        // panel runs in single-window mode with Close and browsing always available.
        m_ILSPanel.setCanToggleMode(true);  
		m_ILSPanel.getILSModel().enableCanCreateBib(false);
        m_ILSPanel.getILSModel().enableCanCreateAuthority(false);
        
        m_ILSPanel.getILSModel().enableCanClose(true);

        m_ILSPanel.getILSModel().enableAutoFire(false);    
        
        m_ILSPanel.getILSModel().setAllowFRBR(false);
        
		m_ILSPanel.getILSModel().setForceSingleWindowMode(true);
        m_ILSPanel.getILSModel().enableAlwaysOfferClose(true);
		m_ILSPanel.getILSModel().enableAllowBrowse(true);
        
        m_ILSPanel.getILSModel().setCreateInnAuthBrowse(false);
        m_ILSPanel.getILSModel().setDisplayInnAuthBtn(false);

        m_ILSPanel.getILSModel().setAllowCreateAny(false);

        // Only Program + Section.  We don't need the locations
        RecordType[] rectypes = new RecordType[]{
            RecordType.PROGRAM, RecordType.SECTION};
		m_ILSPanel.setRectypes(rectypes);
		
        // In Section tab, disable All tabs except the detailed view
        // For Program, leave all tabs as is

        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.SECTION_SUMMARY, false);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.MANAGE_SESSIONS, false);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.REGISTER_SECTION, false);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.WAITLIST_SECTION, false);
        m_ILSPanel.getILSModel().setAllowSelectRectype(RecordType.SECTION, false);
        m_ILSPanel.setViewOnly(true);
        m_ILSPanel.setAuthorization();
       
	    // The dialog needs a toolbar before the common actions are created for it.
	    if (m_Dialog.getToolbar() == null)
		{
			m_Dialog.setToolbar(new iiitoolbar());
		}
        MilActions.getInstance().createCommonActions( m_Dialog );
        // Actions are set up only when the ILSPanel already has an action manager.
        if(iiiactionmanager.hasManager(m_ILSPanel))
        {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(m_ILSPanel);
            m_ILSPanel.setupActions(actionMgr);
        }

		if(m_Dialog == null)
		{
			return false;
		}

        m_Dialog.setSearchPanel(m_ILSPanel.getBrowse().getBrowseSearchPanel());
        m_Dialog.setSize(800,600);
        m_Dialog.addWindowListener(m_ILSPanel);
		
		// The Registration starts with no section; the browse dialog supplies the section. Patron
		// reset is turned off for the dialog's lifetime and turned back on at the end.
		Registration registration = Registration.getInstance(this, null);
		registration.setPatronRecordID(((RegDeskPanel) m_Parent).getCurrentPatron());
		registration.setPatronResetOkay(false);

		// Any state change on the Registration hides the browse dialog, ending the browse.
		ChangeListener changeListener = new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					m_Dialog.setVisible(false);
				}
			};
		registration.addChangeListener(changeListener);
        // Record events are listened to only while the dialog is shown, so a QUIT event in
        // recordAction can close it; the listener is removed right after.
        m_ILSPanel.addRecordListener(this);
		// More KLUDGE to help out ILSPanel
       	m_ILSPanel.requestFocus(); // This helps get the save and clear buttons in a useful state.
        m_Dialog.setVisible(true);
        // The steps from here detach from the ILSPanel, clear its search, close it and turn its
        // section tabs, editing and record creation back on.
        m_ILSPanel.removeRecordListener(this);
        m_ILSPanel.clearSearchText(); 
        m_ILSPanel.close();
        
        // Turn off all keybindings related to this thing
        m_ILSPanel.removeActions(iiiactionmanager.getManager(this));
        m_ILSPanel.updateStatusBar();
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.SECTION_SUMMARY, true);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.MANAGE_SESSIONS, true);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.REGISTER_SECTION, true);
        m_ILSPanel.getILSModel().setAllowEditTab(tabpanel.WAITLIST_SECTION, true);

        m_ILSPanel.getILSModel().setAllowCreateRectype(RecordType.PROGRAM, true);
        m_ILSPanel.getILSModel().setAllowCreateRectype(RecordType.SECTION, true);
        m_ILSPanel.getILSModel().enableAllowEdit(true);
        m_ILSPanel.setViewOnly(false);

		
        // The change listener is removed after the dialog is emptied, so a later registration
        // change no longer affects this dialog.
        m_Dialog.removeAll();
		registration.removeChangeListener(changeListener);
		
		// A successful registration adds one row per seat, numbered by the row count so far: with
		// 3 existing rows and 2 seats, "#" becomes 4 and then 5. The patron is then refreshed and
		// a receipt printed.
		if(registration.isSuccessful())
			{
				//for each seat, add a row to the table 
				for(int index = 0; index < registration.getSeats(); index++)
				{
					Hashtable ht = registration.getRegDeskHashtable(index);
					int newIndex = m_TableModel.getRowCount() + 1;
                    ht.put("#", newIndex + "");
                    addTableRow(ht);
					
				}
			((RegDeskPanel)m_Parent).refreshCurrentPatron();
			
			//print receipt
			registration.printReceipt();
			}


		registration.setPatronResetOkay(true);
		return true;
	}
	
	/**
        Invoked when an action occurs.
        <p>
    	@param e The ActionEvent that occurred.
    */

    public void actionPerformed(ActionEvent e)
    {
        // Only Cancel and Modify come here, since Add has its own listener. After either one, a
        // SCANBARCODEPANELFOCUS event goes to the MilProgListeners.
        Object source=e.getSource();
		
		if(source==m_CancelRegistration)
		{
			doCancelRegistration();
			//This event tells the listeners that the table data is changed
			fireEvent(new MilProgEvent( this, MilProgEvent.SCANBARCODEPANELFOCUS, null));
			return;
		}
		if(source==m_ModifyNote)
		{
			modifyRegWaitEntry();
			fireEvent(new MilProgEvent( this, MilProgEvent.SCANBARCODEPANELFOCUS, null));
			return;
		}
	}

	/**
	 * Edits the one selected registration or waitlist entry. It locates the matching field in the
	 * section record, gathers program cost, payment details and patron name, and shows them in
	 * PRRegWaitEditPanel.
	 */
	private void modifyRegWaitEntry()
	{
        miltablemodel tm = m_Table.getTableModel();
		
		
		int row = m_Table.getSelectedRow();
	
		if((row < 0) || (row >= m_TableModel.getRowCount()))
       	{
			return;
		}
	
    	
		
		int recnumCol = tm.findColumn("_recnum");
		int date_col = tm.findColumn("_date");
		int wait_list = tm.findColumn("waitlist");
		
		RecordID sectionRecID = RecordID.Utils.createID(null, (String)tm.getValueAt(row, recnumCol));
		SectionRecord sectionRec = (SectionRecord) RecordManager.Utils.openRecord(this, 
            sectionRecID, RecordOp.WRITE);
		
		// The edit goes ahead only when the section opens for writing and busy() reports true;
		// otherwise the record is closed and a warning is shown.
		if((sectionRec == null) || (sectionRec.busy() == false))
		{
			if(sectionRec != null)
				sectionRec.close();
			milmsgbox.doWarning(this, m_String.getString("Busy Record"), m_String.getString("Section record is busy."));
			return;
		}
		
		String regDate = (String)tm.getValueAt(row, date_col);
		boolean waitlisted = false;
		String waitlistStr = (String)tm.getValueAt(row, wait_list);
		List regs;
		// A waitlist cell equal to the localized "Registered" text, ignoring case, selects the
		// section's registration fields; anything else selects its waitlist fields.
		if(waitlistStr.compareToIgnoreCase(m_String.getString("Registered")) == 0)
			regs = sectionRec.getRegistrationFields();
		else
		{
			regs = sectionRec.getWaitlistFields();
			waitlisted = true;
		}
		SubfieldContainerField regWaitFld = null;
		
		// Find the entry whose registration date matches the row
		for (int i = 1; i <= regs.size(); i++)
		{
			regWaitFld = (SubfieldContainerField)(regs.get(i - 1));
			if(regDate.equals(SectionRecord.getSubfieldContent(regWaitFld,'b')))
				break;
			regWaitFld = null;
		}
		if(regWaitFld == null)
		{
			sectionRec.close();
			return;
		}
		
		MilProgRegWaitUnit theFld = new MilProgRegWaitUnit(regWaitFld);
		RecordID patronID = RecordID.Utils.createID(null, theFld.getPatronSoftlink());
		String paidDate = theFld.getDatePaid();
		// The list order is fixed: note, status, program cost, amount paid, pay method, pay note,
		// paid date, registration date, patron name. setData receives it in this order.
		ArrayList entry = new ArrayList();
		entry.add(theFld.getRegNote());
		entry.add(waitlisted ? "Waitlisted" : "Registered");
		RecordID programRecId = sectionRec.getParentID();
		ProgramRecord progRec = (ProgramRecord) RecordManager.Utils.openRecord(this, 
            programRecId, RecordOp.READ);
		PatronRecord patronRec = (PatronRecord) RecordManager.Utils.openRecord(this, 
            patronID, RecordOp.READ);	
		// A program that fails to open gives a cost of "0", and a patron that fails to open gives
		// an empty name, rather than stopping the edit.
		entry.add(progRec != null ? progRec.getCost() : "0");
		entry.add(new money(theFld.getAmtPaid()).toString());
		entry.add(theFld.getPayMethod());
		entry.add(theFld.getPayNote());
		entry.add(paidDate);
		entry.add(regDate);
		entry.add(patronRec != null ? patronRec.getName() : "");
		
		PRRegWaitEditPanel editPanel = new PRRegWaitEditPanel();
		editPanel.setData(sectionRecID, patronID, entry, waitlisted);
		boolean updated = editPanel.prompt(this);
		editPanel.cleanup();
		// Every record opened here is closed after the prompt returns, whether or not the entry
		// was changed.
		sectionRec.close();
		if(progRec != null)
			progRec.close();
		if(patronRec != null)
			patronRec.close();
		// Only a confirmed change reloads the table, after a half-second pause; an interrupted
		// pause is ignored.
		if(updated) {
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException ie) {}
			loadTable();
		}
	}
    
    /**
     * In view-only mode all three buttons are disabled, whatever is selected.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if(isPatronViewOnly())
        {
            m_CancelRegistration.setEnabled(false);
            m_ModifyNote.setEnabled(false);
            m_AddRegistration.setEnabled(false);
            return;
        }
        
        
        
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
        if((firstRow >= 0) && (lastRow >= 0))
        {

            miltablemodel tm = m_Table.getTableModel();
            // cancelableCol is -1 and is never reassigned, so the first selected row sets
            // enableCancel and ends the loop.
            int cancelableCol = -1;
            boolean enableCancel = false;
            
            for(int row = firstRow; row <= lastRow; row++)
            {
                if(lsm.isSelectedIndex(row))
                {
                    if(cancelableCol < 0)
                    {
                        enableCancel = true;
                        break;
                    }
                    Object value = tm.getValueAt(row, cancelableCol);
                    enableCancel = (value == null) ||
                        (value != null && value.equals("true"));
                    if(enableCancel)
                    {
                        break;
                    }
                }
            }

            // Modify needs exactly one selected row: a selection from rows 2 to 4 gives firstRow
            // != lastRow and disables it.
            boolean enableModify = true;
            if (firstRow >= 0 && firstRow != lastRow)
			{
				enableModify = false;
			}
                       

            // Both buttons also need authorization 770 for the current user.
            m_CancelRegistration.setEnabled(enableCancel && (user.getCurrentUser().hasAuthorization(770)));
            m_ModifyNote.setEnabled (enableModify && (user.getCurrentUser().hasAuthorization(770)));
        }
        else
        {
            m_CancelRegistration.setEnabled(false);
            m_ModifyNote.setEnabled (false);
        }
    }
    
	/**
       Action performed when RecordEvents corresponding to the RecordManager
       are fired.
       @param e The RecordEvent that occurred.
    */
    
	public void recordAction(recordevent e)
    {
        // Only the QUIT event is acted on; all other record event IDs are ignored.
        switch(e.getID())
        {
            case recordevent.QUIT:
			
            // A QUIT event closes the browse dialog opened by doAddRegistration.
            if(m_Dialog != null)
			{
				m_Dialog.setVisible(false);
			}
            break;
            
        }
    }
    
    /**
     * Ticking or unticking the box updates the flag and reloads at once. exit() detaches this
     * listener while it unticks the box, so no reload happens then.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object source = e.getItemSelectable();
        if( source == m_IncludePastSections )
        {
            if(e.getStateChange() == ItemEvent.SELECTED)
            {
            	m_bIncludePastSections = true;
            }
            else  if(e.getStateChange() == ItemEvent.DESELECTED)
            {
            	m_bIncludePastSections = false;
            }
			loadTable();
        }
    }
}
