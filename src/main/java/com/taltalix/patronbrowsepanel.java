/*
 * Lays out a patron browse below a brief record display in a vertical split pane, and shows in
 * that display the record the browse selects. pack builds the components once and must run before
 * startPanel, setSearchText and the action and focus methods, since they use the browse it
 * creates. startPanel runs the first browse with the stored search string and hands the browse's
 * search panel to the parent dialog. Browse events arrive in recordAction: a selection normally
 * reads and loads the record into the display, while a submit or quit is passed on to this panel's
 * own listeners. The loaded patron is kept and closed when another record replaces it or the panel
 * closes.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

public class patronbrowsepanel extends iiipanel
                               implements recordlistener,scriptable,WindowListener
{
	// ----------------------------------------------------------------------------
	private JLabel m_RecordLbl          = null;
	/**
	 * Chosen in pack: a SWRecordEditor when AppContext.isWebSkin() holds, otherwise a
	 * RecordEditorPane.
	 */
	private RecordEditor m_RecDisplay   = null;
	private browse m_Browser            = null;
	private String m_sPanelTitle        = null;
	/**
	 * Blank record of the panel's type holding the brief variable fields, built once on first use
	 * and shown whenever no patron is selected.
	 */
	private WorkRec m_DefaultRecord     = null;
    private RecordType m_Rectype;
	private String m_sSearchString      = null;
	private String m_sPanelName         = null;
	/**
	 * Makes pack build the layout only once.
	 */
	private boolean m_bPacked           = false;
	private iiiaction m_CloseActn;
	/**
	 * The patron currently loaded into the display; it is closed before a different record
	 * replaces it and when the panel closes.
	 */
	private PatronRecord m_Patron;
    /**
     * In this file it only guards the assignment of m_Patron.
     */
    private Object lockObj = new Object();
    /**
     * Set by a browse SUBMIT so that the next SELECTED event leaves the display alone; cleared by
     * that event, by QUIT and by close.
     */
    private RecordID m_SubmittedRecID;
    /**
     * Receives the browse's search panel in setSearchPanel and has it cleared again in close.
     */
    private iiidialog m_Parent;

	// ---------------------------------------------------------------------------
	public patronbrowsepanel(iiidialog parent, RecordType rectype,
                             String sSearchString )
	{
		m_Parent  = parent;
		m_sPanelName = "patronbrowsepanel";
        m_Rectype = rectype;
		m_sSearchString = sSearchString;
	}

    // --------------------------------------------------------------------------
    public void setParent( iiidialog parent )
    {
        m_Parent = parent;
    }

	// --------------------------------------------------------------------------
	public void pack()
	{
		if (m_bPacked)
			return;
		m_bPacked = true;

		setLayout(new BorderLayout());

		// empty placeholder panel at the top
		JPanel p = new JPanel();
        add(p, BorderLayout.NORTH);

		RecordType rectype = m_Rectype;
		m_RecordLbl               = new JLabel();
		List specs                = new Vector();
		editoptions editOptions   = editoptions.sharedInstance();
		// The brief specs list fixed-field entries first, then the variable tags sorted by the
		// display code for this record type.
		specs.addAll(editOptions.getBriefFixDisplay(rectype));
		List tags = new Vector();
        tags.addAll(editOptions.getBriefVarDisplay(rectype));
		recordsorter.sortTags(tags, editOptions.getDispCodeVar(rectype));
		specs.addAll(tags);

		if(AppContext.isWebSkin())
			m_RecDisplay = new SWRecordEditor( true );
		else
			m_RecDisplay         = new RecordEditorPane();

		m_RecDisplay.setBriefDisplay(specs);
		// The label and display must already exist here, since setRecord writes to both; only the
		// variable tags, not the fixed specs, go into the default record.
		setRecord(getDefaultRecord(rectype, tags));

		// Created for patron records; initialBrowse later sets the record types from m_Rectype
		// before browsing.
		m_Browser                 = new browse (new RecordType [] { RecordType.PATRON }, false, false);
        m_Browser.setAllowRecentOptions(false);

		// Record creation and the authority button are turned off in the browse's model.
		m_Browser.getILSModel().setAllowCreateAny(false);
        m_Browser.getILSModel().setDisplayInnAuthBtn(false);

		m_Browser.addRecordListener( this);
		m_Browser.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        m_Browser.setShowAddtionalButton( false );

        JPanel innerPanel = new JPanel( new BorderLayout() );
        innerPanel.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
        innerPanel.add( m_RecordLbl, BorderLayout.NORTH );
		innerPanel.add(new JScrollPane( m_RecDisplay.asComponent()), BorderLayout.CENTER);

        JSplitPane splitPane =
            new JSplitPane( JSplitPane.VERTICAL_SPLIT, innerPanel, m_Browser );
        // A proportional divider location is worked out from the pane's current size, so it is
        // applied on the first resize that gives the pane real height, and the listener then
        // removes itself so later resizes or drags keep their divider position.
        splitPane.addComponentListener( new ComponentAdapter()
        {
            public void componentResized( ComponentEvent e )
            {
                JSplitPane sp = (JSplitPane)e.getComponent();
                if ( sp.getHeight() > 0 )
                {
                    sp.setDividerLocation( 0.2 );
                    sp.removeComponentListener( this );
                }
            }
        });
        // When the split pane grows or shrinks, the top display takes 20% of the change and the
        // browse 80%.
        splitPane.setResizeWeight(0.2);
        this.add( splitPane, BorderLayout.CENTER);
	}


	// ---------------------------------------------------------------------------
	public void startPanel()
	{
		super.startPanel();

		// A null search string browses without a term; any other, including "", is passed to
		// doBrowse.
		initialBrowse(m_Rectype, m_sSearchString);

		// With no search term nothing is selected yet, so the blank default record fills the
		// display.
		if ((m_sSearchString == null) || m_sSearchString.equals(""))
			setRecord(m_DefaultRecord);

		setSearchPanel();
	}


	// ---------------------------------------------------------------------------
	public void setSearchPanel()
	{
		if ( m_Parent != null &&
             m_Browser != null )
            m_Parent.setSearchPanel( m_Browser.getBrowseSearchPanel());
	}

	// ---------------------------------------------------------------------------
	private void setRecord(WorkRec rec)
	{
		// The label shows the record's name, or is cleared when rec is null.
		m_RecordLbl.setText( rec != null ? rec.getRecordID().getName() : null);
		m_RecDisplay.setRecord(rec);
	}

	// ---------------------------------------------------------------------------
	private void updateEditRecDisplay(RecordID recID)
	{
		// A missing ID or record number 0 shows the default record instead of reading one.
		if (recID == null || recID.getRecordNumber() == 0)
		{
			setRecord(m_DefaultRecord);
			return;
		}
		// A loaded patron with a different ID is closed before the new record is read; the same ID
		// is left open.
		if ( m_Patron != null &&
			 m_Patron.isLoaded() &&
	  		( recID == null ||
        !recID.equals( m_Patron.getRecordID()) ) )
		{
            m_Patron.close();
		}

   		// The record is read and loaded before it replaces m_Patron, and the cast fails with
   		// ClassCastException if the record is not a PatronRecord.
   		WorkRec rec = WorkRec.getRecord( this, recID, WorkRec.Op.READ );
		rec.load();
        synchronized ( lockObj )
        {
            m_Patron = (PatronRecord)rec;
        }
		setRecord( rec );
	}

	// ---------------------------------------------------------------------------
	public void setSearchString(String searchString)
	{
		// A null string is ignored and the previous value kept; "" is stored and later makes
		// startPanel show the default record.
		if (searchString == null)
			return;

		m_sSearchString = searchString;
	}

	// ---------------------------------------------------------------------------
	public void setSearchText(String searchText)
	{
		m_Browser.setSearchText(searchText);
	}

	// ---------------------------------------------------------------------------
	private void initialBrowse(RecordType name,String searchString)
	{
		if (searchString == null)
		{
			m_Browser.setRectypes( name );
			m_Browser.doBrowse();
		}
		else
		{
			m_Browser.setRectypes( name );
			m_Browser.doBrowse( searchString );
		}
	}

	// ---------------------------------------------------------------------------
	public browse getBrowse()
	{
		return m_Browser;
	}
	// ---------------------------------------------------------------------------
	public String getTitle()
	{
		// A title that was never set reads as "" rather than null.
		if ( m_sPanelTitle == null )
			m_sPanelTitle = "";
		return m_sPanelTitle;
	}

	@Override
	// ---------------------------------------------------------------------------
	public void setTitle(String title)
	{
		m_sPanelTitle = title;
		setTitle1( m_sPanelTitle );
	}

	// ---------------------------------------------------------------------------
	private WorkRec getDefaultRecord( RecordType rectype, List specs )
	{
		// The record is created on the first call only; later calls return it unchanged and ignore
		// their arguments.
		if (m_DefaultRecord == null)
		{
			m_DefaultRecord = WorkRec.getRecord( this, rectype );
			FieldUtils.insertFields(
				m_DefaultRecord, specs );
		}
		return m_DefaultRecord;
	}


	// --------------------------------------------------------------------
	public void setupActions( iiiactionmanager actionMgr )
	{
		m_Browser.setupActions( actionMgr );
		// Registers the browse's actions first, then this panel's Close entry under the File menu.
		actionMgr.add( iiiactionmanager.FILE_MENU, getCloseAction(), true );
	}

	// --------------------------------------------------------------------
	public void removeActions( iiiactionmanager actionMgr )
	{
		m_Browser.removeActions( actionMgr );
		// The Close action is removed only if getCloseAction has built it.
		if ( m_CloseActn != null )
			actionMgr.remove( m_CloseActn, true);
	}

	private iiiaction getCloseAction()
	{
		// Built once and reused, with Alt+Q as its accelerator; every call enables it again.
		if ( m_CloseActn == null )
		{
			m_CloseActn = new iiiaction( "CloseRecord", "&Close",
									  "Close", "Close", "close_file.png" )
			{
				public void actionPerformed( ActionEvent e )
				{
					patronbrowsepanel.this.close();
				}
            };
			m_CloseActn.putValue( Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
		}
		m_CloseActn.setEnabled( true );
		return m_CloseActn;
	}

	// ---------------------------------------------------------------
	public void close()
	{
		// Closing releases the loaded patron, forgets any pending submit, tells listeners with
		// QUIT and takes the search panel back from the parent dialog.
		if ( m_Patron != null && m_Patron.isLoaded())
		{
            m_Patron.close();
		}
        m_SubmittedRecID = null;
		fireRecordEvent( new recordevent(this, recordevent.QUIT) );

        if ( m_Parent != null )
            m_Parent.setSearchPanel( null );
	}

	// --------------------------------------------------------------------------------
	public void recordAction(recordevent e)
	{
		// Only events whose source is a browse are handled; others are ignored.
		if (e.getSource() instanceof browse)
		{
			switch (e.getID())
			{
				case recordevent.SUBMIT :
					// The displayed patron is closed and the submitted ID remembered before the
					// submit is passed on with the same record ID.
					if ( m_Patron != null && m_Patron.isLoaded())
					{
                        m_Patron.close();
					}
                    m_SubmittedRecID = e.getRecordID();
					fireRecordEvent( new recordevent( this,
                        recordevent.SUBMIT, e.getRecordID()) );
					break;
				case recordevent.SELECTED :
					// The first selection after a submit only clears the flag; later ones update
					// the display.
					if ( m_SubmittedRecID == null )
                        updateEditRecDisplay( e.getRecordID() );
                    else
                        m_SubmittedRecID = null;

					break;
                case recordevent.QUIT :
					// A quit from the browse forgets any pending submit and is passed on as this
					// panel's own QUIT.
					m_SubmittedRecID = null;
					fireRecordEvent( new recordevent( this, recordevent.QUIT ));
					break;
				default :
					break;
			}
		}
	}



	// -----------------------------------------------------------------------
	public void runCommand(testcommand cmd)
	{
		// Test commands go straight to the browse when it exists.
		if ( m_Browser != null )
			m_Browser.runCommand(cmd);
	}

	// --------------------------------------------------------------------------
	public void windowClosing(WindowEvent e)     { close(); }

	// --------------------------------------------------------------------------
	public Component getDefaultFocusComponent()
	{
		// Needs the browse, so it may only be called after pack and before prepareForGc.
		return m_Browser.getDefaultFocusComponent();
	}

	// --------------------------------------------------------------------------
	public void requestFocus()
	{
		m_Browser.requestFocus();
	}

	// --------------------------------------------------------------------------
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	// ---------------------------------------------------------------------------
	public void prepareForGc()
	{
		// The display is emptied before it is dropped, the listener is removed before the browse
		// is torn down, and the default record is closed; afterwards the panel holds no
		// components.
		if ( m_RecDisplay != null )
		{
			setRecord( null );
			m_RecDisplay = null;
		}
		if ( m_Browser != null )
		{
			m_Browser.removeRecordListener( this );
			m_Browser.prepareForGc();
			m_Browser = null;
		}
		if ( m_DefaultRecord != null )
		{
			m_DefaultRecord.close();
			m_DefaultRecord = null;
		}
		if ( this != null )
			this.removeAll();
	}
}
