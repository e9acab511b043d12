/*
 * Shows and edits one patron's selector account: place-hold and notify flags, a location, a fund,
 * an institution when more than one account unit exists, and a short note. The popup models live
 * in static fields that every panel shares. They are built once, from fixcode sets, from the
 * server's fund list for each account unit, and from the account-unit names. setRecord loads the
 * account through the Selector, fills the controls and settles write or read-only mode. Edits mark
 * the panel changed and enable Save, and saving copies the controls back into the Selector and
 * posts it. Web-skin and classic combo boxes are chosen at construction, and most selection calls
 * branch on the same skin test.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.record.PatronRecord;
import com.taltalix.sierraweb.ui.SWCustomRenderedPopComboBox;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

/**
 * Holds one Selector for the loaded patron, and that Selector also owns the record lock that
 * clearData releases.
 */
public class SelectorAccountPanel extends iiipanel implements ActionListener
{
	//$ m_PlaceHoldCkbx											Place Holds Checkbox
	private JCheckBox m_PlaceHoldCkbx = computil.getJCheckbox("Place Holds");
	//$ m_NotifyCkbx													Notify Checkbox
	private JCheckBox m_NotifyCkbx = computil.getJCheckbox("Notify");
	//$ m_SaveBtn															Save Button
	private JButton m_SaveBtn = computil.getJButton("&Save");
	//$ m_LocationPopup												Location Popup
	private SierraPopComboBox m_LocationPopup;
	//$ m_FundPopup														Fund Popup
	private SierraPopComboBox m_FundPopup;
	//$ m_InstitutionPopup										Institution/Campus Popup
	private SierraPopComboBox m_InstitutionPopup;
	//$ m_NoteTxt															Note Text
	private iiitextfield m_NoteTxt;
	//$ m_LocationModel												Location Model
	public static PopModel m_LocationModel;
	//$ m_FundModels														Fund Model
	public static PopModel[] m_FundModels;
	//$ m_InstitutionModel										Institution/Campus Model
	public static PopModel m_InstitutionModel = null;

	//$ m_PrintAccountActn										Action to print account
	private iiiaction m_PrintAccountActn;
	//$ m_ActionMgr														Action Manager
	private iiiactionmanager m_ActionMgr;

	//$ m_Patron														Current Patron
	private PatronRecord m_Patron;
	//$ m_String														String Resource manager
	private milstring m_String = milstring.getInstance();

	//$ m_bChanged													Has the panel been changed (true) or not (false)
	private boolean m_bChanged = false;
	//$ m_bWriteMode												Is the panel in Write Mode (true) or Read-Only Mode (false)
	private boolean m_bWriteMode = true;
	//$ m_bNewAccount												Is the user creating a new account
	private boolean m_bNewAccount = true;
	//$ m_Selector														Selector
	private Selector m_Selector = new Selector();
	//$ m_StatusBar														Status Bar
	private statusbar m_StatusBar = statusbar.getStatusBar(this);

	/**
	 * The institution row is added, positioned and listened to only when the shared institution
	 * model holds more than one unit, so the same size test is repeated in every method that
	 * touches that popup.
	 */
	public SelectorAccountPanel()
	{
		// Toolbar strip across the top holding the two checkboxes and Save, in that order.
		JPanel toolBar = new JPanel( new iiiflowlayout());

		setLayout( new BorderLayout());
		add( toolBar, "North");

		toolBar.add(m_PlaceHoldCkbx);
		toolBar.add(m_NotifyCkbx);
		toolBar.add(m_SaveBtn);

		// The null layout means the setBounds calls below place every label and field at absolute
		// pixel positions.
		JPanel centerPanel = new JPanel(null);
		centerPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ));

		// The combo type picked here decides which cast is valid later: web-skin code casts the
		// popups to SWPopComboBox and classic code casts them to PopComboBox.
		if ( AppContext.isWebSkin() )
		{
			m_LocationPopup = new SWCustomRenderedPopComboBox();
			m_FundPopup = new SWCustomRenderedPopComboBox();
			m_InstitutionPopup = new SWCustomRenderedPopComboBox();
		}
		else
		{
			m_LocationPopup = new PopComboBox();
			m_FundPopup = new PopComboBox();
			m_InstitutionPopup = new PopComboBox();
		}
		// Must run before the size checks below, because it fills m_InstitutionModel the first
		// time any panel is built.
		initializePopupTextFields();

		JLabel locationLb = computil.getJLabel("Location");
		JLabel fundsLb = computil.getJLabel("Fund");
		JLabel institutionsLb = computil.getJLabel("Institution");
		JLabel noteLb = computil.getJLabel("Note");

		// Each row is 30 pixels below the last. With an institution row the rows start at 15, 45,
		// 75 and 105; without it, location, fund and note sit at 15, 45 and 75.
		int y = 15;
		m_NoteTxt = new iiitextfield( );
		FontMetrics fm = m_NoteTxt.getFontMetrics( m_NoteTxt.getFont());

		if ( m_InstitutionModel.size() > 1 )
		{
			institutionsLb.setBounds(	20, y, 100, 25);
			m_InstitutionPopup.asComponent().setBounds( 120, y, 60, 25);
			y += 30;
		}
		locationLb.setBounds(	20, y, 100, 25);
		m_LocationPopup.asComponent().setBounds( 120, y, 100, 25);
		y += 30;
		fundsLb.setBounds(		20, y, 100, 25);
		// The fund popup is as wide as 25 lowercase 'a' characters in the note field's font.
		m_FundPopup.asComponent().setBounds( 120, y, fm.charWidth('a') * 25, 25);
		y += 30;
		noteLb.setBounds(			20, y, 100, 25);
		m_NoteTxt.setMaxLength(	NOTE_LEN);
		// The note field is sized to fit NOTE_LEN (36) characters, matching the maximum length it
		// accepts.
		m_NoteTxt.setBounds( 	120, y, fm.charWidth('a') * NOTE_LEN, 25);

		if ( m_InstitutionModel.size() > 1 )
		{
			centerPanel.add(institutionsLb);
			centerPanel.add(m_InstitutionPopup.asComponent());
		}
		centerPanel.add(m_LocationPopup.asComponent());
		centerPanel.add(m_FundPopup.asComponent());
		centerPanel.add(m_NoteTxt);
		centerPanel.add(locationLb);
		centerPanel.add(fundsLb);
		centerPanel.add(noteLb);

		add( centerPanel, "Center");

		// Registered last, so listeners are attached only after models and bounds are in place.
		setListeners();
	}

	//******************************************************************
	//m_SaveBtn								- Save button
	//m_bNewAccount						- Is the new account
	//computil:: changeJButton	- uses the given string parameter to replace button label without changing it into a missing-char-bad-looking string
	//postAccount()							- Posts the current information onto the Sierra Server
	// m_bChanged=false					- There are no changes made
	//******************************************************************
	public void actionPerformed(ActionEvent e )
	{
		// Save posts at once. Any other source counts as an edit only while the panel is in write
		// mode, so read-only panels never enable Save.
		Object src = e.getSource();
		if ( src == m_SaveBtn )
		{
			// The label and the new-account flag change after posting only when the post
			// returned "ok".
			postAccount();
			if ( m_bNewAccount && m_Selector.getStatusMessage().equals("ok") )
			{
				computil.changeJButton(m_SaveBtn, "&Save");
				m_bNewAccount = false;
			}
		}
		else if (  m_bWriteMode 	&&
				    			 (	src == m_NoteTxt 	||
				    						src == m_NotifyCkbx 	||
				    						src == m_PlaceHoldCkbx 	||
				    						src instanceof PopComboBox 	||
				    						src instanceof SWPopComboBox
				    			 ))
		{
			m_bChanged = true;
			m_SaveBtn.setEnabled(true );
			if ( src == m_InstitutionPopup )
			{
				// Institution entries are numbered from 1 when several units exist, so popup index
				// 0 (unit "1") maps to m_FundModels[1]. Slot 0 is kept for the fixcode fund list.
				int acct = m_InstitutionPopup.asComponent().getSelectedIndex() + 1;
				m_FundPopup.setPopModel(m_FundModels[acct]);
				// Index 0 is the "none" entry that every fund model built here starts with, so
				// switching units clears the fund choice.
				m_FundPopup.asComponent().setSelectedIndex(0);
			}
		}
	}

	public Selector getSelector()
	{
		return m_Selector;
	}

	public boolean getNotify( )
	{
		return m_NotifyCkbx.isSelected();
	}

	public boolean getPlaceHold( )
	{
		return m_PlaceHoldCkbx.isSelected();
	}

	public void setRecord( PatronRecord prec )
	{
		m_Patron = prec;
		// Mode 1 is the value initAccount treats as a request for write access.
		initAccount( m_Patron.getRecordNumber(), 1 );
	}

	public void setRecord( PatronRecord prec, int mode )
	{
		m_Patron = prec;
		initAccount( m_Patron.getRecordNumber(), mode );
	}

	public void setupActions( iiiactionmanager actionMgr )
	{
		new iiiimageloader();

		m_ActionMgr = actionMgr;

		// Print action for the file menu. Its handler calls print(), which does nothing and
		// returns false while no patron is loaded.
		m_PrintAccountActn = new iiiaction( 	"Standard Printer",
																	"&Print (Standard Printer)",
																	"Print",
																	"Print (Standard Printer)",
																	"print.png" )
		{
			public void actionPerformed( ActionEvent e )
			{
				SelectorAccountPanel.this.print( );
			}
		};
		// Alt+P triggers the same print action.
		m_PrintAccountActn.putValue("AcceleratorKey",  KeyStroke.getKeyStroke( KeyEvent.VK_P,  InputEvent.ALT_MASK ));
		m_ActionMgr.add( iiiactionmanager.FILE_MENU, m_PrintAccountActn, true);

		// The table-print action is switched off while this panel's print action is registered.
		m_ActionMgr.setEnabled( "PrintTable", false );
	}

	public void removeActions( iiiactionmanager actionMgr )
	{
		actionMgr.remove(m_PrintAccountActn);
	}

	/**
	 * Safe to call more than once, because the stored manager is dropped after the first removal.
	 */
	public void removeActions( )
	{
		if ( m_ActionMgr != null )
		{
			m_ActionMgr.remove(m_PrintAccountActn);
			m_ActionMgr = null;
		}
	}

	//******************************************************************
	//boolean hasBeenChanged( )	- get m_bChanged
	//******************************************************************
	public boolean hasBeenChanged( )
	{
		return m_bChanged;
	}

	//******************************************************************
	//**unlockAccountRecord()		- unlock account record
	//m_SaveBtn.setEnabled(false)
	//clearData()
	//m_bChanged = false				- Nothing has changed
	//******************************************************************
	public void clearData()
	{
		// The lock is released first, so any record that was loaded before is unlocked even though
		// the controls are then reset.
		unlockAccountRecord();

		m_SaveBtn.setEnabled(false);

		// Only Save and the two checkboxes are disabled here. The popups and note keep their
		// enabled state until setWriteMode runs.
		m_PlaceHoldCkbx.setEnabled(false);
		m_NotifyCkbx.setEnabled(false);
		if ( AppContext.isWebSkin())
		{
			// correct for 'none ' in the location and fund fixcodes
			if (m_LocationModel != null &&  m_LocationModel.getEntry("none ") != null)
			{
				((SWPopComboBox) m_LocationPopup).setSelectedCode("none " );
			}
			else
			{
				((SWPopComboBox) m_LocationPopup).setSelectedCode("none");
			}

			// Web-skin fund models from the server start with a "none " entry (trailing space),
			// while fixcode-built models use "none". The existing entry is chosen so the selection
			// matches a real code.
			if (((SWPopComboBox) m_FundPopup).getPopModel() != null &&  ((SWPopComboBox) m_FundPopup).getPopModel().getEntry("none ") != null)

			{
				((SWPopComboBox) m_FundPopup).setSelectedCode("none " );
			}
			else
			{
				((SWPopComboBox) m_FundPopup).setSelectedCode("none");
			}
		}
		else
		{
			m_LocationPopup.asComponent().setSelectedItem("none");
			m_FundPopup.asComponent().setSelectedItem("none");
		}
		if ( m_InstitutionModel.size() > 1 )
		{
			// With several units, the institution popup falls back to the application's own
			// account unit.
			int acctunit = AppContext.getAppContext().getAcctunit( );
			if (AppContext.isWebSkin())
			{
				((SWPopComboBox) m_InstitutionPopup).setSelectedCode(String.valueOf(acctunit));
			}
			else
			{
				m_InstitutionPopup.asComponent().setSelectedItem( String.valueOf(acctunit));
			}
		}
		m_NoteTxt.setText( "" );

		// Cleared last, because the selections above may have fired action events that set the
		// flag.
		m_bChanged = false;
	}

	//******************************************************************
	//m_bWriteMode									- save param
	// m_SaveBtn.setEnabled(v)		- enable or disable the Save button
	// m_PlaceHoldsCkbx						- enabled by v
	// m_NotifyCkbx								- enabled by v
	// m_LocationPopup						- enabled by v
	// m_FundsPopup							- enabled by v
	// m_InstitutionPopup				- enabled by v when shown
	// m_NoteTxt									- enabled by v
	//******************************************************************
	public void setWriteMode( boolean v )
	{
		m_SaveBtn.setEnabled(v);

		m_PlaceHoldCkbx.setEnabled(v);
		m_NotifyCkbx.setEnabled(v);
		m_LocationPopup.asComponent().setEnabled(v);
		m_FundPopup.asComponent().setEnabled(v);
		if ( m_InstitutionModel.size() > 1 )
		{
			m_InstitutionPopup.asComponent().setEnabled(v);
		}
		m_NoteTxt.setEnabled(v);

		// The stored flag is what actionPerformed and the note's mouse listener check before
		// treating input as an edit.
		m_bWriteMode = v;
	}

	//******************************************************************
	//postAccount(), computil::changeJButton(), m_bNewAccount=false are same as the Save button handling.
	//******************************************************************
	public void doSave()
	{
		postAccount();
		// Same sequence as the Save button: the "Save New" label returned by initAccount reverts
		// only after a post that reports "ok".
		if ( m_bNewAccount && m_Selector.getStatusMessage().equals("ok") )
		{
			computil.changeJButton(m_SaveBtn, "&Save");
			m_bNewAccount = false;
		}
	}

	public boolean isNewAccount()
	{
		return m_bNewAccount;
	}

	public boolean print()
	{
		if ( m_Patron == null )
			return false;

		milprinter printer = milprinter.getStandardPrinter();
		// The printer is shared, so its parent is borrowed for this dialog and put back
		// afterwards.
		Component savedParent = printer.getParent();
		printer.setParent( this );
		boolean result = printer.print( new SelectorPrintable(), true);
		printer.setParent( savedParent );

		return result;
	}

	public void requestFocus()
	{
		m_PlaceHoldCkbx.requestFocus();
	}

	/**
	 *
	 *
	 * Returns the space that this component requires.
	 *
	 *
	 * @return the space that this component requires.
	 *
	 * @see iiipanel
	 *
	 */
	public Insets insets()
	{
		// No top padding, and 20 pixels on the left, bottom and right.
		return new Insets(0, 20, 20, 20);
	}

	//$ NOTE_LEN			Max Note length
	private final int NOTE_LEN = 36;
	//$ NONE					"none"
	private final String NONE = "none";

	//$ NAME_FIELD_TAG		Name Field tag "n"
	private final String NAME_FIELD_TAG = "n";

	private void setListeners()
	{
		// The note field gets no action listener. Its edits are detected through the mouse and key
		// listeners added below.
		m_SaveBtn.addActionListener(this);
		m_PlaceHoldCkbx.addActionListener(this);
		m_NotifyCkbx.addActionListener(this);
		m_FundPopup.asComponent().addActionListener(this);
		m_LocationPopup.asComponent().addActionListener(this);
		// Guarded like the layout, since the institution popup is never shown with a single unit.
		if ( m_InstitutionModel.size() > 1 )
		m_InstitutionPopup.asComponent().addActionListener(this);

		MouseAdapter ml = new SelectorMouseAdapter();
		m_NoteTxt.addMouseListener(ml);
		m_NoteTxt.addKeyListener( new KeyAdapter()
		{
			// Any key press in the note marks the panel changed and enables Save.
			public void keyPressed( KeyEvent e )
			{
				m_bChanged = true;
				m_SaveBtn.setEnabled(true);
			}
		});
	}

	/**
	 * A click in the note counts as an edit only in write mode.
	 */
	public class SelectorMouseAdapter extends MouseAdapter
	{
		public void mouseClicked( MouseEvent e )
		{
			Object src = e.getSource();
			if (	m_bWriteMode 	&&
						src == m_NoteTxt
					)
			{
				m_bChanged = true;
				m_SaveBtn.setEnabled(true);
			}
		}
	}

	/**
	 * The copy gets a leading "none"/"none" entry and then every entry of the shared fixcode
	 * model, so the fixcode model itself is left unchanged.
	 */
	private PopModel getFixcodesPopModel( String fixnum )
	{
		PopModel m = fixcodes.getInstance( ).getModel( fixnum );
		DefaultPopModel model = new DefaultPopModel( m.size() );
		model.add(new DefaultPopModel.Entry( NONE, NONE ));
		Iterator iter = m.iterator( );
		while ( iter.hasNext( ))
			model.add( (PopModel.Entry)iter.next( ));
		return model;
	}

	private void initializePopupTextFields( )
	{
		// Built at most once for all panels. Later panels reuse the static model.
		if ( m_InstitutionModel == null )
			m_InstitutionModel = getAccountUnitsPopModel( );

		// Location and fund models are rebuilt only when both are null, which is the state
		// reloadFixcodes sets on purpose.
		if ( m_FundModels == null && m_LocationModel == null )
		{
			m_LocationModel = getFixcodesPopModel( "26" );
			int unitCnt = m_InstitutionModel.size();
			// One slot per unit plus slot 0. For three units the slots are 0 to 3: slot 0 comes
			// from fixcode set "12" and slots 1 to 3 come from the server, one per unit number.
			m_FundModels = new PopModel[unitCnt+1];
			m_FundModels[0] = getFixcodesPopModel( "12" );
			for(int i = 1; i <= unitCnt; i++ )
			{
				m_FundModels[i] = getFundsPopupModel( i );
			}
		}
		// Only the institution and location popups get a model here. The fund popup's model is
		// chosen per record in initAccount and on institution changes.
		if ( m_InstitutionModel != null )
		m_InstitutionPopup.setPopModel( m_InstitutionModel );
		m_LocationPopup.setPopModel( m_LocationModel );
	}

	private PopModel getFundsPopupModel( int acct )
	{
		// Get funds data from the server
		milproto.Request req = new milproto.Request("fund");
		// The server answers with a "list" of strings in "code|description" form.
		req.put("acctunit", String.valueOf(acct));
		Map map = new milproto().sendGet(req);
		List codesPair = (List)map.get("list");
		DefaultPopModel model = new DefaultPopModel(codesPair.size() );
		// The web skin marks "none" with a trailing space and an empty description. The classic
		// skin uses "none" for both code and description.
		if ( AppContext.isWebSkin())
		{
			model.add(new DefaultPopModel.Entry( "none ", "" ));
		}
		else
		{
			model.add(new DefaultPopModel.Entry( NONE,NONE ));
		}

		for( Iterator iter = codesPair.iterator(); iter.hasNext(); )
		{
			// A missing part becomes an empty string, so "c1|First" gives code c1 with description
			// First, and "c1" alone gives code c1 with no description.
			StringTokenizer st = new StringTokenizer((String)iter.next(), "|");
			String code = st.hasMoreTokens( ) ? st.nextToken() : "";
			String desc = st.hasMoreTokens( ) ? st.nextToken() : "";
			model.add(new DefaultPopModel.Entry( code, desc));
		}

		return model;
	}

	private PopModel getAccountUnitsPopModel( )
	{
		Map map = milpayprotocol.getInstance( ).getAllAccountUnitsNames( );
		List names = (List)map.get("names");
		// Without a names list, one placeholder unit is used, which keeps the institution popup
		// hidden.
		if ( names == null )
		{
			names = new Vector( 1 );
			names.add( "Unique Account Unit" );
		}
		int cnt = names.size( );
		DefaultPopModel model = new DefaultPopModel( cnt );
		// A single unit gets code "0". With several units the codes run "1" to "n", matching the
		// fund-model slots and the account-unit number parsed in initAccount.
		if ( cnt == 1 )
		{
			model.add( new DefaultPopModel.Entry( "0", names.get( 0 )));
		}
		else
			for( int i = 0; i < cnt; i++ )
			{
				model.add( new DefaultPopModel.Entry( String.valueOf( i+1 ), names.get( i )));
			}

		return model;
	}

	//******************************************************************
	//unlock Account Record
	//m_Selector.unlockRecord()
	//******************************************************************
	private void unlockAccountRecord()
	{
		m_Selector.unlockRecord();
	}

	//******************************************************************
	//post Account to the Sierra DB
	//m_StatusBar - fetched again.
	//m_StatusBar.setStateTray(m_String.getString("SAVING RECORD"))
	//m_Selector::postAccount()
	//******************************************************************
	private void postAccount()
	{
		// Every value is read from the controls at save time, so the Selector carries exactly what
		// is on screen.
		m_Selector.setPlaceHold( m_PlaceHoldCkbx.isSelected() );
		m_Selector.setNotify( m_NotifyCkbx.isSelected() );
		if ( AppContext.isWebSkin( ))
		{
			m_Selector.setLocation(((SWPopComboBox)m_LocationPopup).getSelectedEntry().getCode( ));
			m_Selector.setFund(((SWPopComboBox)m_FundPopup).getSelectedEntry().getCode( ));
		}
		else
		{
			m_Selector.setLocation(((PopComboBox)m_LocationPopup).getSelectedEntry().getCode( ));
			m_Selector.setFund(((PopComboBox)m_FundPopup).getSelectedEntry().getCode( ));
		}

		// An application account unit of 0 always posts unit "0". Otherwise the selected
		// institution's code is posted.
		if ( AppContext.getAppContext().getAcctunit( ) == 0 ) // Standalone
			m_Selector.setAccountUnit( "0" );
		else if (AppContext.isWebSkin( ))
			m_Selector.setAccountUnit( ((SWPopComboBox)m_InstitutionPopup).getSelectedEntry().getCode( ));
		else
			m_Selector.setAccountUnit(((PopComboBox)m_InstitutionPopup).getSelectedEntry().getCode( ));

		m_Selector.setNote( m_NoteTxt.getText( ));
		// Look up the status bar again before use
		m_StatusBar = statusbar.getStatusBar(this);
		m_StatusBar.setStateTray(m_String.getString("SAVING RECORD"));
		m_Selector.postAccount();
		// Only an "ok" status clears the changed flag and disables Save. Any other status is shown
		// as-is and leaves Save enabled for a retry.
		if ( m_Selector.getStatusMessage().equals("ok") )
		{
			m_StatusBar.setResultsTray(m_String.getString("COMPLETED"));
			m_bChanged = false;
			m_SaveBtn.setEnabled(false);
		}
		else
		{
			m_StatusBar.setResultsTray(m_Selector.getStatusMessage());
		}
	}

	//******************************************************************
	//initialize the Account method.
	//clearData() - clear the previous account
	//******************************************************************
	private void initAccount( final int recnum, final int mode)
	{
		// Reset before clearData so the panel does not keep a stale new-account state while
		// loading.
		m_bNewAccount = false;

		final Vector params = new Vector();

		clearData();
		// Look up the status bar again before use
		m_StatusBar = statusbar.getStatusBar(this);
		m_StatusBar.setStateTray(m_String.getString("LOADING SELECTOR"));
		// A load that fails is treated as a new account, and a load that succeeds is treated as an
		// existing one.
		m_bNewAccount = !m_Selector.loadSelector( recnum, mode );

		if ( m_bNewAccount )
		{
			// Opened for entry here; the final mode is decided after both branches.
			setWriteMode(true);
			m_PlaceHoldCkbx.setSelected(false);
			m_NotifyCkbx.setSelected(false);
			if ( AppContext.isWebSkin( ))
			{
				// If webskin and 'none ' exists in location fixcodes, select it
				if (m_LocationModel != null &&  m_LocationModel.getEntry("none ") != null)
				{
					((SWPopComboBox) m_LocationPopup).setSelectedCode("none " );
				}
				else
				{
					((SWPopComboBox) m_LocationPopup).setSelectedCode("none");
				}

			}
			else
				m_LocationPopup.asComponent().setSelectedItem( NONE );
			// A new account uses the application's account unit as its fund slot, or slot 0 for a
			// one-slot array or on any failure.
			int index = 0;
			try
			{
				if ( m_FundModels.length == 1 ) // standalone mode
					index = 0;
				else
					index = AppContext.getAppContext().getAcctunit( );
			}
			catch( Exception e )
			{
				index = 0;
			}
			// The fund model is set before a fund code is selected, because selection is matched
			// against the popup's current model.
			m_FundPopup.setPopModel(m_FundModels[index]);

			// If webskin and 'none ' exists in the fund model, select it
			if ( AppContext.isWebSkin( ))
			{
				if (((SWPopComboBox) m_FundPopup).getPopModel() != null &&  m_FundModels[index].getEntry("none ") != null)

				{
					((SWPopComboBox) m_FundPopup).setSelectedCode("none " );
				}
				else
				{
					((SWPopComboBox) m_FundPopup).setSelectedCode("none");
				}
			}
			else
				m_FundPopup.asComponent().setSelectedItem( NONE);
			if ( m_InstitutionModel.size() > 1 )
			{
				int acctunit = AppContext.getAppContext().getAcctunit( );
				if (AppContext.isWebSkin())
				{
					((SWPopComboBox) m_InstitutionPopup).setSelectedCode(String.valueOf(acctunit));
				}
				else
				{
					m_InstitutionPopup.asComponent().setSelectedItem( String.valueOf( acctunit ));
				}
			}
			m_NoteTxt.setText( "" );

			// The label shows "Save New" until the first successful post changes it back.
			computil.changeJButton(m_SaveBtn, "&Save New");
		}
		else
		{
			// First guess at the mode, from the loaded record. The check after the branches can
			// still force read-only.
			setWriteMode( m_Selector.getMode( ) == 1 );
			m_PlaceHoldCkbx.setSelected(m_Selector.getPlaceHold());
			m_NotifyCkbx.setSelected(m_Selector.getNotify());
			if ( m_InstitutionModel.size( ) > 1 )
			{
				if ( AppContext.isWebSkin( ))
					((SWPopComboBox)m_InstitutionPopup).setSelectedCode(m_Selector.getAccountUnit());
				else
					m_InstitutionPopup.asComponent().setSelectedItem(m_Selector.getAccountUnit());
			}
			int index = 0;
			try
			{
				// For an existing account, the stored unit string picks the fund slot, so "2"
				// selects m_FundModels[2]. A non-numeric unit falls back to slot 0 through the
				// catch.
				if ( m_FundModels.length == 1 ) // standalone mode
					index = 0;
				else
					index = Integer.parseInt(m_Selector.getAccountUnit());
			}
			catch( Exception e )
			{
				index = 0;
			}
			if ( AppContext.isWebSkin( ))
				((SWPopComboBox)m_LocationPopup).setSelectedCode(m_Selector.getLocation());
			else
				m_LocationPopup.asComponent().setSelectedItem(m_Selector.getLocation());

			// Set before the stored fund code is selected, for the same reason as in the
			// new-account branch.
			m_FundPopup.setPopModel(m_FundModels[index]);
			if ( AppContext.isWebSkin( ))
				((SWPopComboBox)m_FundPopup).setSelectedCode(m_Selector.getFund());
			else
				m_FundPopup.asComponent().setSelectedItem(m_Selector.getFund());
			m_NoteTxt.setText(m_Selector.getNote());
		}

		m_StatusBar.setResultsTray( m_Selector.getStatusMessage());

		// Write access needs both a requested mode of 1 and a loaded mode of 1. Anything else
		// leaves the panel read-only whatever the user's rights.
		if ( mode == 1 	&&
				 m_Selector.getMode( ) == 1 )
		{
			setAuthorization();             /// if authorized
		}
		else
		{
			setWriteMode(false);
			m_StatusBar.setResultsTray( m_String.getString("READ ONLY"));
		}
		// Save starts disabled and the changed flag is cleared, undoing whatever the fills above
		// may have set.
		m_SaveBtn.setEnabled( false );

		m_bChanged = false;
	}

	public void reloadFixcodes()
	{
		// Both static models are nulled, which makes the guard in initializePopupTextFields
		// rebuild them. The institution model is kept.
		m_FundModels = null;
		m_LocationModel = null;
		initializePopupTextFields( );
	}

	//******************************************************************
	//set write or read mode from the current user's authorization
	//******************************************************************
	public void setAuthorization()
	{
		// Users with authorization 189 get write mode and everyone else gets read mode, and the
		// status bar reports which.
		if (user.getCurrentUser().hasAuthorization(189))
		{
			setWriteMode(true);
			m_StatusBar.setResultsTray( m_String.getString("WRITE MODE"));
		}
		else
		{
			setWriteMode(false);
			m_StatusBar.setResultsTray( m_String.getString("READ MODE"));
		}
	}

	private void resetAllComponents()
	{
		m_SaveBtn.setEnabled(false);
		m_PlaceHoldCkbx.setEnabled(false);
		m_NotifyCkbx.setEnabled(false);
		// Index 0 is the "none" entry in the location and fund models built here, and the first
		// unit in the institution popup.
		m_LocationPopup.asComponent().setSelectedIndex(0);
		m_FundPopup.asComponent().setSelectedIndex(0);
		m_InstitutionPopup.asComponent().setSelectedIndex(0);
		m_NoteTxt.setText("");
	}

	/**
	 * Output uses the live control values, not the Selector, so edits that are not yet saved
	 * appear on the printout.
	 */
	public class SelectorPrintable implements milprintable
	{
		public void addPrintData( List prtData )
		{
			// Patron name and today's date come first as centered header lines. Each following row
			// is a two-element vector holding a label and a value.
			milprinter.addCenteredLine( m_Patron.getName(), prtData );
			milprinter.addCenteredLine( iiiutils.getTodaysDate(), prtData );
			Vector dataV;
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Selector Account .p"));
			dataV.addElement(String.valueOf(m_Patron.getRecordNumber()));
			prtData.add( dataV );
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Place Holds") + ": ");
			dataV.addElement( m_PlaceHoldCkbx.isSelected( ) ? m_String.getString("YES") : m_String.getString("NO"));
			prtData.add( dataV );
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Notify") + ": ");
			dataV.addElement( m_NotifyCkbx.isSelected( ) ? m_String.getString("YES") : m_String.getString("NO"));
			prtData.add( dataV );
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Location") + ": ");
			// Codes are printed rather than descriptions, for location, fund and institution
			// alike.
			if ( AppContext.isWebSkin( ))
				dataV.addElement(((SWPopComboBox)m_LocationPopup).getSelectedEntry().getCode( ));
			else
				dataV.addElement(((PopComboBox)m_LocationPopup).getSelectedEntry().getCode( ));
			prtData.add( dataV );
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Fund") + ": ");
			if ( AppContext.isWebSkin( ))
				dataV.addElement(((SWPopComboBox)m_FundPopup).getSelectedEntry().getCode( ));
			else
				dataV.addElement(((PopComboBox)m_FundPopup).getSelectedEntry().getCode( ));
			prtData.add( dataV );
			dataV = new Vector( );
			dataV.addElement(m_String.getString("Institution") + ": ");
			if ( AppContext.isWebSkin( ))
				dataV.addElement(((SWPopComboBox)m_InstitutionPopup).getSelectedEntry().getCode( ));
			else
				dataV.addElement(((PopComboBox)m_InstitutionPopup).getSelectedEntry().getCode( ));
			prtData.add( dataV );
		}
	}
}
