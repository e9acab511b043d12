/*
 * A Swing panel for editing a list of record-operation commands held in a recopmacromodel and
 * shown through a recopcommandtable. The table's model wraps the macro model's fldop list, so each
 * add, remove or clear on the macro model only needs a revalidate for the table to show it.
 * Buttons, a right-click popup menu and double-clicks open modal milmsgbox dialogs that build or
 * change fldopmodel entries through one shared fldopeditpanel. Macros can be saved and loaded on
 * the server through milcatprotocol or on local disk through a file chooser. setupActions installs
 * the File-menu actions and runs the first display, and removeActions takes them away again.
 * Changes are announced to registered iiieventlisteners as HAS_CHANGED events.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class recopeditpanel
extends iiipanel
implements ActionListener, popuplistener, MouseListener, ListSelectionListener
{
	/**
	 * Action command strings for the panel buttons and menu actions; removeActions also uses them
	 * to find the registered actions again.
	 */
	public static final String BTN_INSERT_CMD	= "INSERT_CMD";
	public static final String BTN_APPEND_CMD	= "APPEND_CMD";
	public static final String BTN_DELETE_CMD	= "DELETE_CMD";
	public static final String BTN_EDIT_CMD		= "EDIT_CMD";
	public static final String BTN_DUP_CMD		= "DUP_CMD";
	public static final String BTN_CLEAR_CMD	= "CLEAR_CMD";
	public static final String BTN_LOAD_CMD		= "LOAD_CMD";
	public static final String BTN_SAVE_CMD		= "SAVE_CMD";
	public static final String BTN_SAVEAS_CMD	= "SAVEAS_CMD";
	public static final String BTN_SAVEDISK_CMD	= "SAVEDISK_CMD";
    public static final String BTN_LOADDISK_CMD	= "LOADDISK_CMD";

	/**
	 * Event IDs passed to fireAction: UPDATE_TABLE_FLDOPS is sent each time the actions are
	 * installed, and HAS_CHANGED after every edit.
	 */
	public static final int UPDATE_TABLE_FLDOPS	= 0;
	public static final int HAS_CHANGED			= 1;

	// CONSTANTS
	public static milstring m_String = milstring.getInstance();
	
	/**
	 * Popup menu item IDs that popupAction switches on, so every value must stay distinct from the
	 * others and from EDIT_CMD and DEL_CMD.
	 */
	private static final int INS_CHANGE_CMD		= 0;
	private static final int INS_DELETE_CMD		= 1;
	private static final int INS_DELETESUB_CMD  = 13;
	private static final int INS_REPLACESUB_CMD = 14;
	private static final int INS_INSERT_CMD		= 2;
	private static final int INS_SETFIX_CMD		= 3;
	private static final int INS_SPFLD_CMD		= 4;
	private static final int INS_DELETEDUPS_CMD = 5;
	private static final int INS_ADDBEGIN_CMD	= 6;
	private static final int INS_ADDEND_CMD		= 9;
	private static final int INS_COPY_CMD		= 10;
	private static final int INS_TOMARC_CMD		= 11;
	private static final int INS_TONONMARC_CMD	= 12;
	private static final int EDIT_CMD			= 7;
	private static final int DEL_CMD			= 8;
	
    /**
     * Placement codes for displayInsert: at the selected row, just after it, or at the end of the
     * list.
     */
    private static final int INSERT_HERE		= 0;
    private static final int APPEND_HERE		= 1;
    private static final int APPEND_TO_END		= 2;

	// STATICS
	private static iiiimageloader m_ImageLoader	= iiiimageloader.getInstance();
	
	// MEMBERS
	private recopmacromodel m_Recopmacromodel;
	/**
	 * When true, the next setupActions call runs doStart; clear and a non-empty addFldops set it
	 * back to true.
	 */
	private boolean m_bFirstTime		= true;
	
	/**
	 * Holds iiieventlistener registrations as class/instance pairs, which fireAction walks.
	 */
	private EventListenerList m_ListenerList = new EventListenerList();

	private JButton m_InsertBtn;
	private JButton m_AppendBtn;
	private JButton m_DeleteBtn;
	private JButton m_EditBtn;
	private JButton m_DupBtn;
	private JButton m_ClearBtn;
	private iiiaction m_SaveAction;
	private iiiaction m_LoadAction;
	private iiiaction m_SaveServAction;
	private iiiaction m_LoadServAction;
	private iiiaction m_SaveAsAction;
	private iiiaction m_PrintActn;
	private fldopeditpanel m_Fldopeditpanel;
	private iiipopupmenu m_Popupmenu;
	private JScrollPane m_ScrollPane;
	private recopcommandtable m_Recopcommandtable;

    /**
     * Only written by setBibMarcType in this class.
     */
    private String m_sBibMarcType = "";

    /**
     * Record types that fldoptypeChooserPanel checks when deciding whether to enable the
     * special-field choice; it starts out holding only RecordType.BIB.
     */
    private List m_Rectypes = new Vector(3);
    
	
	/** Constructor for a recopeditpanel.
	 */
	public recopeditpanel()
	{
		// The record type is added before anything else, so the chooser panel sees it however
		// early it is built.
		m_Rectypes.add(RecordType.BIB);
        m_Recopmacromodel = new recopmacromodel();
        
		// LAYOUT
		setLayout(new BorderLayout());
		m_InsertBtn = computil.getJButton("A&dd", recopeditpanel.BTN_INSERT_CMD, true );
		m_AppendBtn = computil.getJButton("&Append", recopeditpanel.BTN_APPEND_CMD, true );
		m_DeleteBtn = computil.getJButton("De&lete", recopeditpanel.BTN_DELETE_CMD, true );
		m_EditBtn = computil.getJButton("Ed&it", recopeditpanel.BTN_EDIT_CMD, true );
		m_DupBtn = computil.getJButton("D&uplicate", recopeditpanel.BTN_DUP_CMD, true);
		m_ClearBtn = computil.getJButton("&Clear", recopeditpanel.BTN_CLEAR_CMD, true);

		m_Fldopeditpanel = new fldopeditpanel();

		// ACTION LISTENERS
		m_InsertBtn.addActionListener(this);
		m_AppendBtn.addActionListener(this);		
		m_DeleteBtn.addActionListener(this);		
		m_EditBtn.addActionListener(this);
		m_DupBtn.addActionListener(this);
		m_ClearBtn.addActionListener(this);
		

		// TABLE
		m_Recopcommandtable = new recopcommandtable( new recopcommandtablemodel(m_Recopmacromodel.getFldopmodels() ));
		m_Recopcommandtable.addMouseListener(this);
		m_Recopcommandtable.getSelectionModel().addListSelectionListener(this);
		m_ScrollPane = new JScrollPane(m_Recopcommandtable);

		// POP-UP
		setupPopupMenu();

		// Lays out the buttons and scroll pane, so it has to run after they exist.
		pack();
	}

	public recopmacromodel getRecopmacro() { return m_Recopmacromodel; }

	/**
	 * Resets the panel to an empty, unnamed macro and arms m_bFirstTime, so the next setupActions
	 * call runs doStart again.
	 */
	public void clear()
	{
        m_bFirstTime = true;

        m_Recopmacromodel.setMacroName(recopmacromodel.DEFAULTNAME);
        m_Recopmacromodel.clearFldops();

		// Row 0 still exists after clearing, because the table keeps a trailing empty row beyond
		// the last fldop.
		m_Recopcommandtable.setRowSelectionInterval(0,0);
		m_Recopcommandtable.revalidate();
        
        // Printing is disabled while there are no commands; the print action is only created by
        // setupActions, hence the null check.
        if (m_PrintActn != null) { m_PrintActn.setEnabled(false); }        
	}
		
	/** Add the provided fldops to the Model.  This clears the list, so should only be called
	 *  when the list retrieved from the message is to be loaded.
	 */
	public void addFldops( Vector<fldopmodel> v)
	{
		// Appends each given fldop to the end of the macro model; the model itself is not cleared
		// here.
		for( fldopmodel fom : v )
		{
			m_Recopmacromodel.addFldop(fom);
		}
		
		// For a non-empty argument the caller's vector is emptied after its entries are copied,
		// and the first-time display is armed again.
		if (!v.isEmpty())
		{
            // run the initial display again the next time the panel is shown
			m_bFirstTime = true;
            
            v.clear();
            
            if (m_PrintActn != null) { m_PrintActn.setEnabled(true); }
		} 
	}
	
	public void updateRecordTypes( Collection rectypes )
	{ m_Fldopeditpanel.updateRecordTypes(rectypes); }
	
	public void setMARCType( char cMARCType )
	{ m_Fldopeditpanel.setMARCType( cMARCType ); }
	
	// platform actions
	public void setupActions(iiiactionmanager actionMgr)
	{                
        if (m_PrintActn == null) 
        {
            m_PrintActn = new iiiaction( "PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png")
            {
                public void actionPerformed(ActionEvent e)
                { recopeditpanel.this.print(); }
            };
            // Starts disabled; it is enabled once the table holds commands after an insert, load
            // or non-empty addFldops.
            m_PrintActn.setEnabled(false);
        }
        actionMgr.add(iiiactionmanager.FILE_MENU,m_PrintActn,true);
                
		if ( m_SaveServAction == null )
			m_SaveServAction = new iiiaction( recopeditpanel.BTN_SAVE_CMD, "&Save (Server)" )
			{
				public void actionPerformed( ActionEvent e )
				{                    
                    // A macro still carrying the default name has no server name yet, so Save goes
                    // through Save As to ask for one; otherwise it saves under the current name.
                    if (recopeditpanel.this.m_Recopmacromodel.getMacroName().equals(recopmacromodel.DEFAULTNAME))
                    { recopeditpanel.this.handleSaveAsCmd(); }
                    else { milcatprotocol.saveRecopMacro(recopeditpanel.this.m_Recopmacromodel, true); }
                }
			};
			
		if ( m_LoadServAction == null )
			m_LoadServAction = new iiiaction( recopeditpanel.BTN_LOAD_CMD, "&Load (Server)" )
			{
				public void actionPerformed( ActionEvent e )
				{
                    System.out.println("load (server)");
					recopeditpanel.this.handleLoadCmd();
                }
			};

		if ( m_SaveAction == null )
			m_SaveAction = new iiiaction( recopeditpanel.BTN_SAVEDISK_CMD, "S&ave (Local)" )
			{
				public void actionPerformed( ActionEvent e )
				{
                    System.out.println("save (local)");
					recopeditpanel.this.handleSaveDiskCmd();
				}
			};
			
		if ( m_LoadAction == null )
			m_LoadAction = new iiiaction( recopeditpanel.BTN_LOADDISK_CMD, "L&oad (Local)" )
			{
				public void actionPerformed( ActionEvent e )
                {
                    System.out.println("load locally");

                    recopeditpanel.this.handleLoadDiskCmd();
                }
			};

		if ( m_SaveAsAction == null )
			m_SaveAsAction = new iiiaction( recopeditpanel.BTN_SAVEAS_CMD, "Sa&ve As (Server)" )
			{
				public void actionPerformed( ActionEvent e )
				{
                    System.out.println("saveas");

                    recopeditpanel.this.handleSaveAsCmd();
				}
			};

		actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_LoadAction);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveServAction);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_LoadServAction);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAsAction);
			
		// Fire the action
		fireAction(recopeditpanel.UPDATE_TABLE_FLDOPS);

		// If this is the first time that the macro window has been shown, do its initial display.
		if (m_bFirstTime)
		{
			// The flag is cleared before doStart, which can open a modal Insert dialog.
			m_bFirstTime = false;
			doStart();
		}

		// update the statusbar
		if (!m_Recopmacromodel.getMacroName().equals(recopmacromodel.DEFAULTNAME))
		{ statusbar.getStatusBar(this).setStateTray(m_Recopmacromodel.getMacroName()); }
	}
	
	// platform actions
	public void removeActions(iiiactionmanager actionMgr)
	{
        if (m_PrintActn != null) { actionMgr.remove(m_PrintActn, true); }        
        actionMgr.remove(recopeditpanel.BTN_SAVE_CMD);
		actionMgr.remove(recopeditpanel.BTN_LOAD_CMD);
		actionMgr.remove(recopeditpanel.BTN_SAVE_CMD);
		actionMgr.remove(recopeditpanel.BTN_SAVEAS_CMD);
		actionMgr.remove(recopeditpanel.BTN_SAVEDISK_CMD);
		actionMgr.remove(recopeditpanel.BTN_LOADDISK_CMD);

        statusbar.getStatusBar(this).setStateTray(null);
	}

	/** Do the GUI layout.
	 */
	public void pack()
	{
		setContentTitle("2. Command input");
		
		int 		nAnchor = GridBagConstraints.WEST;
		int 		nFill = GridBagConstraints.NONE;
		
		setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JPanel commandPanel = new JPanel(new BorderLayout());

		buttonPanel.add(m_InsertBtn);
		buttonPanel.add(m_DeleteBtn);
		buttonPanel.add(m_EditBtn);
		buttonPanel.add(m_DupBtn);
		buttonPanel.add(m_ClearBtn);
		
		commandPanel.add(buttonPanel, BorderLayout.NORTH);

		JPanel tablePanel = new JPanel( new BorderLayout());
		commandPanel.add(m_ScrollPane, BorderLayout.CENTER);
		add(commandPanel, BorderLayout.CENTER);
	}
	
    public void setBibMarcType( String sBibMarcType ) 
    {
        m_sBibMarcType = sBibMarcType;
    }

        
	/**
	 * Initial display: updates the buttons and, if the macro is empty, selects the trailing row
	 * and opens the command chooser at once. Otherwise it selects the trailing empty row past the
	 * last fldop; for example, with 4 fldops, rows 0 to 3 hold commands and row 4 is selected.
	 */
	public void doStart()
	{
		System.out.println("DoStart()");

		computil.applyComponentOrientation(this);

		// Besides notifying listeners, this refreshes the enabled state of the Edit, Delete,
		// Duplicate and Clear buttons.
		hasChanged();	/* update table */

		/* if number of fldops == 0, bring up the Insert dialog */
		if( m_Recopmacromodel.numFldops() == 0 )
		{
			m_Recopcommandtable.setRowSelectionInterval(0,0);
			m_Recopcommandtable.revalidate();
			handleInsertCmd();
		}
		else
		{
			m_Recopcommandtable.setRowSelectionInterval(m_Recopmacromodel.numFldops(),m_Recopmacromodel.numFldops());
			m_Recopcommandtable.revalidate();
		}
	}
	
	/**
	 * Builds the right-click menu shown over both the table and its scroll pane. It offers an
	 * Insert submenu with one item per command type plus Edit and Delete, and each item carries an
	 * ID that popupAction maps back to an action.
	 */
	private void setupPopupMenu()
	{
		m_Popupmenu = new iiipopupmenu();
		
		m_Popupmenu.addPopupComponent(m_ScrollPane);
		m_Popupmenu.addPopupComponent(m_Recopcommandtable);
		m_Popupmenu.addPopupListener(this);
		
		iiimenu menuInsert = new iiimenu("Insert");
		menuInsert.addMenuItem(new iiimenuitem("Change variable-length field",recopeditpanel.INS_CHANGE_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Replace Subfield",recopeditpanel.INS_REPLACESUB_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Delete variable-length field",recopeditpanel.INS_DELETE_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Delete Subfield",recopeditpanel.INS_DELETESUB_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Insert variable-length field",recopeditpanel.INS_INSERT_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Change fixed-length field",recopeditpanel.INS_SETFIX_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Change special field",recopeditpanel.INS_SPFLD_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Delete duplicate field",recopeditpanel.INS_DELETEDUPS_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Add to beginning of variable-length field",recopeditpanel.INS_ADDBEGIN_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Add to end of variable-length field",recopeditpanel.INS_ADDEND_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Copy variable-length field",recopeditpanel.INS_COPY_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Change non-MARC field to MARC",recopeditpanel.INS_TOMARC_CMD));
		menuInsert.addMenuItem(new iiimenuitem("Change MARC field to non-MARC",recopeditpanel.INS_TONONMARC_CMD));

		menuInsert.addPopupListener(this);
		m_Popupmenu.add(menuInsert);
		
		m_Popupmenu.addMenuItem(new iiimenuitem("Edit",recopeditpanel.EDIT_CMD));
		m_Popupmenu.addMenuItem(new iiimenuitem("Delete",recopeditpanel.DEL_CMD));
	}

	private void displayInsert(fldopmodel.fldoptype insertType)
	{ displayInsert(insertType, recopeditpanel.INSERT_HERE); }

	/**
	 * Opens a modal editor for a new fldop of the given type and, on OK, places it according to
	 * location. The dialog is rebuilt and shown again for as long as the edit panel rejects the
	 * input; Cancel, or OK with valid input, leaves the loop.
	 */
	private void displayInsert(fldopmodel.fldoptype insertType, int location)
	{
		fldopmodel foModel = new fldopmodel(insertType);
		m_Fldopeditpanel.setModel( foModel );
		
		milmsgbox msgbox;
		while (true)
		{
			// A new milmsgbox is built on each pass, because the previous one has already been
			// shown and closed.
			msgbox = new milmsgbox(insertType.toString() + " " + this.m_String.getString(" (New Command)"), 5);
			JButton b = msgbox.addOptButton("&OK");
			msgbox.addOptButton("&Cancel");
			// The edit panel is given this dialog's OK button on each pass, since the button is
			// new each time.
			m_Fldopeditpanel.setOKButton(b);
			msgbox.addObjElement( m_Fldopeditpanel );
			msgbox.setInitFocusElement(m_Fldopeditpanel);
			if ((Integer) msgbox.showDialog(this) == 0)
			{
				// Invalid input shows the dialog again with the same fldopmodel, so the values
				// already typed are kept.
				if (!m_Fldopeditpanel.validateFldopmodel()) { continue; }
				m_PrintActn.setEnabled(true);
				System.out.println("add to list");

				hasChanged();

				// INSERT_HERE puts the new command at the selected row, pushing the old entry
				// down; with no selection it goes to the top.
				if (location == recopeditpanel.INSERT_HERE)
				{
					// place where currently selected
					if (m_Recopcommandtable.getSelectedRow() >= 0)
					{ m_Recopmacromodel.addFldopAt( foModel, m_Recopcommandtable.getSelectedRow() ); }
					else
					{ m_Recopmacromodel.addFldopAt( foModel, 0 ); }
				}
				else if (location == recopeditpanel.APPEND_HERE)
				{
					// place where currently selected and increment
					if (m_Recopcommandtable.getSelectedRow() >= 0)
					{ m_Recopmacromodel.addFldopAt( foModel, m_Recopcommandtable.getSelectedRow() + 1 ); }
					else
					{ m_Recopmacromodel.addFldop(foModel); }
				}
				else if (location == recopeditpanel.APPEND_TO_END)
				{ m_Recopmacromodel.addFldop(foModel); }
				
				// move the selection down one row
				m_Recopcommandtable.setRowSelectionInterval(
					m_Recopcommandtable.getSelectedRow() + 1, m_Recopcommandtable.getSelectedRow() + 1 );
				m_Recopcommandtable.revalidate();
				
			}
			break;
		}
		msgbox = null;
	}
 
	/**
	 * Asks for confirmation and removes the fldop at the selected row. Nothing happens with no
	 * selection or with the trailing empty row (index equal to numFldops) selected, since that row
	 * has no fldop.
	 */
	private void displayDelete()
	{
		System.out.println( m_Recopcommandtable.getSelectedRow() );
		if (m_Recopcommandtable.getSelectedRow() < 0
			|| m_Recopcommandtable.getSelectedRow() == m_Recopmacromodel.numFldops() )
		{ return; }

		milmsgbox msgbox = new milmsgbox("Delete", milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(m_String.getString("Are you sure?"));
		// Index 0 is the first option button, taken here as Yes.
		if ((Integer) msgbox.showDialog(this) == 0)
		{
			hasChanged();
			System.out.println("remove item");
			m_Recopmacromodel.removeFldopAt( m_Recopcommandtable.getSelectedRow() );
			m_Recopcommandtable.revalidate();
		}
		msgbox = null;
	}

	/**
	 * After confirmation, removes every fldop, disables printing and selects row 0, which is then
	 * the only, empty row.
	 */
	private void displayRemoveAll()
	{
		milmsgbox msgbox = new milmsgbox("Remove All", milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(m_String.getString("Are you sure?"));
		if ((Integer) msgbox.showDialog(this) == 0)
		{
			hasChanged();
			m_PrintActn.setEnabled(false);
			System.out.println( "remove all" );
			m_Recopmacromodel.clearFldops();
			m_Recopcommandtable.setRowSelectionInterval(0,0);
			m_Recopcommandtable.revalidate();
		}
		msgbox = null;
	}

	/**
	 * Opens the shared edit panel on the selected fldop itself rather than on a copy. On OK the
	 * dialog is shown again until the input is valid, after which the table is only revalidated
	 * and repainted.
	 */
	private void displayEdit()
	{
		/* if user has selected a row and it is not the trailing empty row, bring up Edit dialog */
		if (m_Recopcommandtable.getSelectedRow() < 0
			|| m_Recopcommandtable.getSelectedRow() == m_Recopmacromodel.numFldops() )
		{ return; }
			
		// The same object that sits in the list is handed to the edit panel, so no replace step
		// follows OK.
		fldopmodel foModel = m_Recopmacromodel.getFldopAt( m_Recopcommandtable.getSelectedRow() );
		m_Fldopeditpanel.setModel(foModel);

		milmsgbox msgbox;
		while (true)
		{
			msgbox = new milmsgbox(foModel.getType().toString() + " " + this.m_String.getString(" (Editing Command)"), 5);
			JButton b = msgbox.addOptButton("&OK");
			msgbox.addOptButton("&Cancel");
			msgbox.addObjElement( m_Fldopeditpanel);
			msgbox.setInitFocusElement(m_Fldopeditpanel);
			m_Fldopeditpanel.setOKButton(b);
			if ((Integer) msgbox.showDialog(this) == 0)
			{
				if (!m_Fldopeditpanel.validateFldopmodel()) { continue; }
				hasChanged();
				System.out.println( "update list" );
				m_Recopcommandtable.revalidate();
				m_Recopcommandtable.repaint();
			}
			break;
		}
		msgbox = null;
	}

	// dup selected field op
	private void duplicateSelectedFldop()
	{
		/* only when the user has selected a row that is not the trailing empty row */
		if (m_Recopcommandtable.getSelectedRow() < 0
			|| m_Recopcommandtable.getSelectedRow() == m_Recopmacromodel.numFldops() )
		{ return; }

		fldopmodel foModel = m_Recopmacromodel.getFldopAt( m_Recopcommandtable.getSelectedRow() );
			
		if (m_Recopcommandtable.getSelectedRow() >= 0)
		{ m_Recopmacromodel.addFldopAt( (fldopmodel)foModel.clone(), m_Recopcommandtable.getSelectedRow() ); }
		else
		{
			m_Recopmacromodel.addFldopAt( foModel, 0);
		}
		
		hasChanged();
		m_Recopcommandtable.revalidate();
	}

	/**
	 * Asks for a command type with fldoptypeChooserPanel, then opens displayInsert for it at the
	 * selected row. Cancel adds nothing.
	 */
	private void handleInsertCmd()
	{
		milmsgbox msgbox = new milmsgbox( m_String.getString("Choose Command Type"), milmsgbox.PLAIN_DIALOG );
		msgbox.setDefaultButton(msgbox.addOptButton( "&OK" ));
		msgbox.addOptButton("&Cancel");
		
		fldoptypeChooserPanel fotChooserPanel = new fldoptypeChooserPanel();
		msgbox.addObjElement( fotChooserPanel );
		msgbox.setInitFocusElement(fotChooserPanel);
		// The cast unboxes the result of showDialog; 0 is the OK button, which was added first.
		if ((Integer)msgbox.showDialog(this) == 0)
		{ displayInsert(fotChooserPanel.getSelection()); }
		msgbox = null;
	}
	
	
	
	/**
	 * Same as handleInsertCmd, but the new command is always added at the end of the list.
	 */
	private void handleAppendCmd()
	{
		milmsgbox msgbox = new milmsgbox( m_String.getString("Choose Command Type"), milmsgbox.PLAIN_DIALOG );
		msgbox.setDefaultButton( msgbox.addOptButton("&OK") );
		msgbox.addOptButton("&Cancel");
		
		fldoptypeChooserPanel fotChooserPanel = new fldoptypeChooserPanel();
		msgbox.addObjElement( fotChooserPanel );
		msgbox.setInitFocusElement(fotChooserPanel);
		if ((Integer) msgbox.showDialog(this) == 0 )
		{ displayInsert(fotChooserPanel.getSelection(), APPEND_TO_END); }
		msgbox = null;
	}
	
	/**
	 * Fetches the server's macro names, lets the user pick one and replaces the current command
	 * list with that macro's entries. Each entry arrives as a String and is parsed by the
	 * fldopmodel constructor.
	 */
	private void handleLoadCmd()
	{
		Vector vMacroNames = milcatprotocol.getMacroNames();
        System.out.println ("macro names" + vMacroNames);
		milmsgbox msgbox = new milmsgbox( m_String.getString("Load Macro"), milmsgbox.PLAIN_DIALOG );
		msgbox.setDefaultButton(msgbox.addOptButton("&OK"));

		msgbox.addOptButton("&Cancel");
		recopLoadPanel loadPanel = new recopLoadPanel(vMacroNames);
		msgbox.addObjElement( loadPanel );
		msgbox.setInitFocusElement(loadPanel);
		
		if ((Integer) msgbox.showDialog(this) == 0)
		{
			int nSelection = loadPanel.getSelection();
            // A negative index means nothing was picked, for example when the server returned no
            // names; the current macro is then kept.
            if (nSelection >= 0) 
            {
                Vector vMacro = milcatprotocol.getMacro( (String)vMacroNames.elementAt(nSelection) );
                // The old commands are cleared only after a name is chosen, so Cancel leaves the
                // macro untouched.
                m_Recopmacromodel.clearFldops();

                System.out.println("macro " + vMacro);
                // Entries are taken from the front, so they are added in server order while the
                // returned vector is emptied.
                while (vMacro.size() > 0)
                {
                    m_Recopmacromodel.addFldop(new fldopmodel((String)vMacro.remove(0)));
                }
    
                hasChanged();
    
                String sMacroName = (String)vMacroNames.elementAt(nSelection);
                sMacroName.replace('\n',Character.MIN_VALUE);
    
                m_Recopmacromodel.setMacroName(sMacroName);
                m_Recopcommandtable.revalidate();                
                statusbar.getStatusBar(this).setStateTray(m_Recopmacromodel.getMacroName());
                m_PrintActn.setEnabled(true);

                vMacro = null;
            }
		}

		msgbox = null;
		vMacroNames = null;
		loadPanel = null;
	}

	/**
	 * Asks for a macro name, filled in from the server's list by selecting an entry or typed by
	 * hand. It then renames the macro, shows the name in the status bar and saves it to the
	 * server. A null or empty name saves nothing and leaves the old name in place.
	 */
	private void handleSaveAsCmd()
	{
        Vector vMacroNames = milcatprotocol.getMacroNames();

        milmsgbox msgbox = new milmsgbox( m_String.getString("Save (As) ..."), milmsgbox.PLAIN_DIALOG );
        msgbox.addOptButton("&OK");
        msgbox.addOptButton("&Cancel");

        recopSaveAsPanel saveAsPanel = new recopSaveAsPanel(vMacroNames);
        msgbox.addObjElement( saveAsPanel );
        msgbox.setInitFocusElement(saveAsPanel);

        if ((Integer) msgbox.showDialog(this) == 0)
        {
            String sFilename = saveAsPanel.getFilename();
            System.out.println("Save as " + sFilename);

            if (sFilename != null && sFilename.length() > 0)
            {
                m_Recopmacromodel.setMacroName(sFilename);
                statusbar.getStatusBar(this).setStateTray(m_Recopmacromodel.getMacroName());
                milcatprotocol.saveRecopMacro(m_Recopmacromodel, true);
            }
        }

		msgbox = null;
		vMacroNames = null;
		saveAsPanel = null;
	}

	/**
	 * Writes the macro's byte form to a file chosen in a save dialog that opens in the working
	 * directory. An IOException is only reported on standard output, and the model stays as it was
	 * apart from a possible rename.
	 */
	private void handleSaveDiskCmd()
	{
		JFileChooser FileChooser = new SierraJFileChooser(System.getProperty("user.dir") );
		if ( FileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION )
		{
			System.out.println("Saving to " + FileChooser.getSelectedFile().getName() );
			// Only a macro whose name begins with "_rec_op_" takes the chosen file's name; any
			// other name is kept as it is.
			if (	m_Recopmacromodel.getMacroName().startsWith("_rec_op_") )
				m_Recopmacromodel.setMacroName(FileChooser.getSelectedFile().getName() );
			try
			{
				FileOutputStream fileOutputStream = new FileOutputStream(FileChooser.getSelectedFile());
				fileOutputStream.write( m_Recopmacromodel.toByteStream() );
				fileOutputStream.close();
			}
			catch(IOException e)
			{ System.out.println("Invalid File"); }

		}// end if
	}

	/**
	 * Reads a chosen file and hands its text to setMacro, which reports false for content it
	 * rejects; the table is only refreshed when it accepts.
	 */
	private void handleLoadDiskCmd()
	{
		JFileChooser FileChooser = new SierraJFileChooser(System.getProperty("user.dir") );

		if (FileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			System.out.println("Loading " + FileChooser.getSelectedFile().getName() );
			try
			{
				// Only the bytes returned by this single read call into a 10000-byte buffer are
				// turned into text and parsed.
				byte[] b = new byte[10000];
				
				FileInputStream fileInputStream = new FileInputStream(FileChooser.getSelectedFile());
                int nRead;
				// An empty file returns -1 here, so the model is left as it was.
				if ((nRead = fileInputStream.read(b)) != -1)
				{
					if ( m_Recopmacromodel.setMacro( new String( b, 0, nRead ) ) == false)
					{ System.out.println("Invalid File"); }
					else
					{
						hasChanged();
						m_Recopcommandtable.revalidate();
						statusbar.getStatusBar(this).setStateTray(m_Recopmacromodel.getMacroName());
						m_PrintActn.setEnabled(true);
					}
				}
				fileInputStream.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
				System.out.println("Invalid File");
			}
		}
	}

	/**
	 * Called after each change: it notifies listeners with HAS_CHANGED and then refreshes the
	 * button states.
	 */
	private void hasChanged()
	{ fireAction( recopeditpanel.HAS_CHANGED ); updateButtons(); }
	
	/**
	 * Edit, Delete and Duplicate are enabled unless the selection is the last table row, which is
	 * the trailing empty row. For example, with 3 fldops there are 4 rows and selecting row 3
	 * disables them. Clear is enabled only when there is at least one row besides that trailing
	 * row.
	 */
	private void updateButtons()
	{
		boolean bValidSelect =
			(m_Recopcommandtable.getSelectedRow() != m_Recopcommandtable.getRowCount() - 1);
		m_EditBtn.setEnabled( bValidSelect );
		m_DeleteBtn.setEnabled( bValidSelect );
		m_DupBtn.setEnabled( bValidSelect );
		m_ClearBtn.setEnabled( m_Recopcommandtable.getRowCount() > 1 );
	}
	
	public boolean print()
	{ return m_Recopcommandtable.print(); }
	
	// Start of ListSelectionListener
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are skipped, so the buttons update once, when the
		// selection settles.
		if ( e.getValueIsAdjusting() ) return;
		updateButtons();
	}

	// Start of MouseListener
	public void mouseClicked(java.awt.event.MouseEvent e)
	{ if ( e.getClickCount() == 2 ) { displayEdit(); } }
	public void mouseEntered(java.awt.event.MouseEvent e) {}
	public void mouseExited(java.awt.event.MouseEvent e) {}
	public void mousePressed(java.awt.event.MouseEvent e) {}
	public void mouseReleased(java.awt.event.MouseEvent e) {}

	// Start of ActionListener
	public void actionPerformed( java.awt.event.ActionEvent e )
	{
		if ( e.getActionCommand() == recopeditpanel.BTN_INSERT_CMD )
		{ System.out.println("insert"); handleInsertCmd(); }
		else if ( e.getActionCommand() == recopeditpanel.BTN_APPEND_CMD )
		{ System.out.println("append"); handleAppendCmd(); }
		else if ( e.getActionCommand() == recopeditpanel.BTN_DELETE_CMD )
		{ System.out.println("delete"); displayDelete(); }
		else if ( e.getActionCommand() == recopeditpanel.BTN_EDIT_CMD )
		{ System.out.println("edit"); displayEdit(); }
		else if ( e.getActionCommand() == recopeditpanel.BTN_DUP_CMD )
		{ System.out.println("dup"); duplicateSelectedFldop(); }
		else if ( e.getActionCommand() == recopeditpanel.BTN_CLEAR_CMD )
		{ System.out.println("clear"); displayRemoveAll(); }
	}

	// Start of popuplistener 
	public void popupAction( popupevent e )
	{
		System.out.println( e.getID());
		switch ( e.getID() )
		{
			case recopeditpanel.INS_CHANGE_CMD:
				displayInsert(fldopmodel.fldoptype.CHANGE);
				break;
			case recopeditpanel.INS_DELETE_CMD:
				displayInsert(fldopmodel.fldoptype.DELETE);
				break;
			case recopeditpanel.INS_REPLACESUB_CMD:
				displayInsert(fldopmodel.fldoptype.REPLACE_SUB);
				break;
			case recopeditpanel.INS_DELETESUB_CMD:
				displayInsert(fldopmodel.fldoptype.DELETE_SUB);
				break;
			case recopeditpanel.INS_INSERT_CMD:
				displayInsert(fldopmodel.fldoptype.INSERT);
				break;
			case recopeditpanel.INS_SETFIX_CMD:
				displayInsert(fldopmodel.fldoptype.SETFIX);
				break;
			case recopeditpanel.INS_SPFLD_CMD:
				displayInsert(fldopmodel.fldoptype.SPFLD);
				break;
			case recopeditpanel.INS_DELETEDUPS_CMD:
				displayInsert(fldopmodel.fldoptype.DELETEDUPS);
				break;
			case recopeditpanel.INS_ADDBEGIN_CMD:
				displayInsert(fldopmodel.fldoptype.ADDBEGIN);
				break;
			case recopeditpanel.INS_ADDEND_CMD:
				displayInsert(fldopmodel.fldoptype.ADDEND);
				break;
			case recopeditpanel.INS_COPY_CMD:
				displayInsert(fldopmodel.fldoptype.COPY);
				break;
			case recopeditpanel.INS_TOMARC_CMD:
				displayInsert(fldopmodel.fldoptype.TOMARC);
				break;
			case recopeditpanel.INS_TONONMARC_CMD:
				displayInsert(fldopmodel.fldoptype.TONONMARC);
				break;
			case recopeditpanel.EDIT_CMD:
				displayEdit();
				break;
			case recopeditpanel.DEL_CMD:
				displayDelete();
				break;
			default :
				return;
		}
		hasChanged();
		repaint();
	}


	/* public iiieventlistener functions */
	public void addiiieventlistener( iiieventlistener L )
	{ m_ListenerList.add( iiieventlistener.class, L); }

	public void removeiiieventlistener( iiieventlistener L )
	{ m_ListenerList.remove( iiieventlistener.class, L); }


	/**
	 * These overloads fill in null for any data or AWT event not given and build an iiievent with
	 * this panel as its source.
	 */
	public void fireAction( int nID )
	{ fireAction( nID, null, null); }

	public void fireAction( int nID, Object Data)
	{ fireAction( nID, Data, null ); }

	public void fireAction(int nID, Object Data, AWTEvent e)
	{
		iiievent Event = new iiievent(this, nID, Data, e);
		fireAction (Event);
	}

	/**
	 * EventListenerList stores pairs as class then listener, so the loop steps by 2 from the last
	 * pair back to the first. Each listener registered under iiieventlistener.class receives the
	 * event, latest-added first.
	 */
	public void fireAction( iiievent Action)
	{
		// Multicast the Event to all listeners
		// The listener list is set up as { class, instance, class, instance ... }
		Object F[] = m_ListenerList.getListenerList();

		for ( int i = (F.length-2); i >= 0; i-=2 )
		{
			if ( F[i] == iiieventlistener.class )
			{
				iiieventlistener L = (iiieventlistener)F[i+1];
				L.processiiievent( Action );
			}
		}
	}

	/**
	 * Dialog body offering one radio button per command type in a single button group, so exactly
	 * one is selected. The special-field choice is disabled unless the "recs_can_marc" setting
	 * names one of the panel's record types.
	 */
	private class fldoptypeChooserPanel extends JPanel
	{	
		private ButtonGroup im_ButtonGroup;
		private JRadioButton im_ChangeRb;
		private JRadioButton im_ReplaceSubRb;
		private JRadioButton im_DeleteRb;
		private JRadioButton im_DeleteSubRb;
		private JRadioButton im_InsertRb;
		private JRadioButton im_SetFixRb;
		private JRadioButton im_ChangeSPFieldRb;
		private JRadioButton im_DeleteDupsRb;
		private JRadioButton im_AddBeginRb;
		private JRadioButton im_AddEndRb;
		private JRadioButton im_CopyRb;
		private JRadioButton im_ToMarcRb;
		private JRadioButton im_ToNonMarcRb;



		public fldoptypeChooserPanel()
		{
			// 13 rows, one for each radio button added below.
			setLayout(new GridLayout(13,1));
			setBorder(computil.createTitledBorder("Command Choices"));
			im_ButtonGroup = new ButtonGroup();
			im_ChangeRb = computil.getJRadioButton("C&hange variable-length field ");
			im_ReplaceSubRb = computil.getJRadioButton("Replace S&ubfield");
			im_DeleteRb = computil.getJRadioButton("&Delete variable-length field");
			im_DeleteSubRb = computil.getJRadioButton("De&lete Subfield");
			im_InsertRb = computil.getJRadioButton("&Insert variable-length field");
			im_SetFixRb = computil.getJRadioButton("Change &fixed-length field");
			im_ChangeSPFieldRb = computil.getJRadioButton("Change &special field");
			im_DeleteDupsRb = computil.getJRadioButton("D&elete duplicate field");
			im_AddBeginRb = computil.getJRadioButton("Add to &beginning of variable-length field");
			im_AddEndRb = computil.getJRadioButton("Add to e&nd of variable-length field");
			im_CopyRb = computil.getJRadioButton("Co&py variable-length field");
			im_ToMarcRb = computil.getJRadioButton("Change non-MA&RC field to MARC");
			im_ToNonMarcRb = computil.getJRadioButton("Change &MARC field to non-MARC");
			im_ButtonGroup.add(im_ChangeRb);
			im_ButtonGroup.add(im_ReplaceSubRb);
            im_ButtonGroup.add(im_DeleteRb);
			im_ButtonGroup.add(im_DeleteSubRb);
			im_ButtonGroup.add(im_InsertRb);
			im_ButtonGroup.add(im_SetFixRb);
			im_ButtonGroup.add(im_ChangeSPFieldRb);
			im_ButtonGroup.add(im_DeleteDupsRb);
			im_ButtonGroup.add(im_AddBeginRb);
			im_ButtonGroup.add(im_AddEndRb);
			im_ButtonGroup.add(im_CopyRb);
			im_ButtonGroup.add(im_ToMarcRb);
			im_ButtonGroup.add(im_ToNonMarcRb);
			
			add(im_ChangeRb);
			add(im_ReplaceSubRb);
			add(im_DeleteRb);
			add(im_DeleteSubRb);
			add(im_InsertRb);
			add(im_SetFixRb);
			add(im_ChangeSPFieldRb);
			add(im_DeleteDupsRb);
			add(im_AddBeginRb);
			add(im_AddEndRb);
			add(im_CopyRb);
			add(im_ToMarcRb);
			add(im_ToNonMarcRb);
			
			// The setting is read as a string, empty by default. The special-field button stays
			// enabled only if that string contains the text of at least one entry in m_Rectypes.
			String eos = EOFactory.getEO("recs_can_marc", "s", "");
			boolean flag = false;
			for( int i = 0; i < recopeditpanel.this.m_Rectypes.size(); i++ )
			{
				if(eos.indexOf(recopeditpanel.this.m_Rectypes.get(i).toString()) >= 0)
				{
					flag = true;
					break;
				}
			}
			
			if(!flag) { im_ChangeSPFieldRb.setEnabled(false); } 
			
			// Change is preselected, so getSelection has an answer even if the user picks nothing.
			im_ButtonGroup.setSelected(im_ChangeRb.getModel(), true);
		}
		
		/**
		 * Returns the command type whose button is selected, compared by ButtonModel identity, and
		 * falls back to CHANGE if none matches.
		 */
		public fldopmodel.fldoptype getSelection()
		{
			ButtonModel selectedButton = im_ButtonGroup.getSelection();
			if (selectedButton == im_ChangeRb.getModel())
			{ return fldopmodel.fldoptype.CHANGE; }
			else if (selectedButton == im_ReplaceSubRb.getModel())
			{ return fldopmodel.fldoptype.REPLACE_SUB; }
			else if (selectedButton == im_DeleteRb.getModel())
			{ return fldopmodel.fldoptype.DELETE; }
			else if (selectedButton == im_DeleteSubRb.getModel())
			{ return fldopmodel.fldoptype.DELETE_SUB; }
			else if (selectedButton == im_InsertRb.getModel())
			{ return fldopmodel.fldoptype.INSERT; }
			else if (selectedButton == im_SetFixRb.getModel())
			{ return fldopmodel.fldoptype.SETFIX; }
			else if (selectedButton == im_ChangeSPFieldRb.getModel())
			{ return fldopmodel.fldoptype.SPFLD; }
			else if (selectedButton == im_DeleteDupsRb.getModel())
			{ return fldopmodel.fldoptype.DELETEDUPS; }
			else if (selectedButton == im_AddBeginRb.getModel())
			{ return fldopmodel.fldoptype.ADDBEGIN; }
			else if (selectedButton == im_AddEndRb.getModel())
			{ return fldopmodel.fldoptype.ADDEND; }
			else if (selectedButton == im_CopyRb.getModel())
			{ return fldopmodel.fldoptype.COPY; }
			else if (selectedButton == im_ToMarcRb.getModel())
			{ return fldopmodel.fldoptype.TOMARC; }
			else if (selectedButton == im_ToNonMarcRb.getModel())
			{ return fldopmodel.fldoptype.TONONMARC; }
			else { return fldopmodel.fldoptype.CHANGE; }
		}
		
		/**
		 * Focus goes to the first radio button on a later pass of the event thread, after the
		 * current event has been handled, rather than straight away.
		 */
		public void requestFocus()
		{
			// Request the focus later on the event thread.
			Runnable runner = new Runnable()
			{
				public void run()
				{ im_ChangeRb.requestFocus(); }
			};
			SwingUtilities.invokeLater(runner);
		}
	}

	/**
	 * Dialog body listing macro names in a scrolling list, with the first entry preselected;
	 * getSelection returns -1 when the list is empty.
	 */
	private class recopLoadPanel extends JPanel
	{
		private JList im_FileList;
		
		public recopLoadPanel(Vector vMacros)
		{
			setPreferredSize(new Dimension(200,200));
			setLayout(new BorderLayout());
			im_FileList = new JList(vMacros);
			JScrollPane scrollPane = new JScrollPane(im_FileList);
			add(scrollPane, BorderLayout.CENTER);
			im_FileList.setSelectedIndex(0);
		}
	
		public int getSelection()
		{ return im_FileList.getSelectedIndex(); }	
			
		public void requestFocus()
		{ im_FileList.requestFocus(); }	
	}

	/**
	 * Dialog body with the existing macro names above a text field. Choosing a name in the list
	 * copies it into the field, and getFilename returns the field text, which the user may also
	 * type freely.
	 */
	private class recopSaveAsPanel extends JPanel
	{
		private JList im_FileList;
		private JTextField im_Filename;
		
		public recopSaveAsPanel(Vector vMacros)
		{
			setPreferredSize(new Dimension(200,250));
			setLayout(new BorderLayout());
			im_FileList = new JList(vMacros);
			JScrollPane scrollPane = new JScrollPane(im_FileList);
			
			// The listener uses im_Filename, which is created a few lines below; no selection
			// event can occur before then, because the list starts with nothing selected.
			im_FileList.addListSelectionListener( new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						if ( e.getValueIsAdjusting() ) return;
						im_Filename.setText((String)im_FileList.getSelectedValue());
					}
				});
			
			im_Filename = new SierraJTextField();
			add(scrollPane, BorderLayout.CENTER);
			add(im_Filename, BorderLayout.SOUTH);
	
		}
		
		public String getFilename()
		{ return im_Filename.getText(); }	
			
		/**
		 * Focus starts in the name field, so a new name can be typed at once.
		 */
		public void requestFocus()
		{ im_Filename.requestFocus(); }
	}
	

}
