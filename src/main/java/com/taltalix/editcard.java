/*
 * Provides a Swing panel, shared through getInstance, that edits a check-in card's settings and
 * its BBU, supplement and index edit links, and adds, extrapolates or archives boxes in the card's
 * box table. Callers run setMode with a mode number, the cardlet model and the table, then pack,
 * which reads that model to choose the controls and tabs to show. On OK or Enter, actionPerformed
 * validates the edits or writes the controls back to the card model, then changes boxes according
 * to the mode before firing SUBMIT_ACTION to registered ActionListeners. Escape and Cancel fire
 * ESCAPE_ACTION and QUIT_ACTION; all three first detach the edit links' listeners.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWJTabbedPane;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

class editcard extends iiipanel implements ActionListener, recordlistener, MouseListener
{
	/**
	 * Mode number stored by setMode. It decides which rows packInfoPanel builds, which link pack
	 * shows and what the OK path does. Values 0 through 11 are tested in this class.
	 */
	private			int					m_nMode				= 0;

	public static final String ESCAPE_ACTION	= "ESCAPE_ACTION";
	public static final String QUIT_ACTION = "QUIT_ACTION";
	public static final String SUBMIT_ACTION	= "SUBMIT_ACTION";
	/**
	 * Ceiling on the total number of boxes on a card. addBoxes and extrapolateBoxes refuse any
	 * request that would pass it, and the info panel shows the room that is left under it.
	 */
	public static final int BOXES_LIMIT	= 120;

	/**
	 * Rebuilt on every fireActionEvent call; transient, so it is not serialized with the panel.
	 */
	private				transient ActionEvent	actionEvent			= null;					// passed to added ActionListeners

	private				recordfield			m_RecordField			;
	private				JButton				m_RecordBtn				;				
	private				JCheckBox			m_CreateItem			;
	private				JCheckBox			m_SuppressOpac			;
	private				JCheckBox			m_ArchiveSupplement     ;
	private				JCheckBox			m_ArchiveIndex          ;

	/**
	 * Tab positions in m_TabPane. packTabPanel and actionPerformed use the literals 1 and 2, which
	 * equal SUPPLEMENT_TAB and INDEX_TAB.
	 */
	public final static int BBU_TAB = 0;
	public final static int SUPPLEMENT_TAB = 1;
	public final static int INDEX_TAB = 2;

	public				JTabbedPane			m_TabPane;
	private				editlink			m_EditBBULink			;
	private				editlink			m_EditSupplementLink	;
	private				editlink			m_EditIndexLink			;
	/**
	 * Shared with the caller through setMode, not created here. Nearly every method dereferences
	 * it, so setMode must run before pack, updateView or any OK handling.
	 */
	private				cardletmodel		m_CardletModel			; // will be reference
	/**
	 * Box table handed in by setMode. Selection reads and writes go through it;
	 * adjustBoxesForArchive and extrapolateBoxes do nothing when it is null.
	 */
	private             boxtable			m_Table					; // will be reference
	private				JButton				m_CreateIndexButton;
	private				JButton				m_CreateSupplementButton;
	
	private				JButton				m_OK					;
	private				JButton				m_Cancel				;
	private				combobox			m_Status				;
	private				combobox			m_DisplayFmt			;
	private				JComboBox			m_HoldUpd				;
	private				filterfield			m_CardItems				;
	/**
	 * Item count last applied to the active edit link's view. updateEditBeforeSubmit compares the
	 * field text with it so the view is redrawn only when the number has changed.
	 */
	private				int					m_nCardItems			= 1;
	private             iiitextfield		m_ExtrapNum;

	private             boolean				m_bIsEditable = true;

	/**
	 * Static, so every editcard shares the same code and description tables.
	 */
	private static		milserconst			m_Const = new milserconst();
	private             milstring			m_String = computil.m_String;

	/**
	 * Single instance returned by getInstance; its mode, model and control values carry over from
	 * one use to the next.
	 */
	private static editcard m_Editcard = null;

	// Constructor
	editcard()
	{
		m_nMode = 0;

		// All three edit links report their actions to this panel's actionPerformed, in the same
		// way as the buttons created below.
		m_EditBBULink = new editlink()		;
		m_EditBBULink.addActionListener( this );
		m_EditSupplementLink = new editlink();
		m_EditSupplementLink.addActionListener( this );
		m_EditIndexLink = new editlink();
		m_EditIndexLink.addActionListener( this );
		// The web skin needs its own tabbed pane type; both types are used only through the
		// JTabbedPane API.
		if (!AppContext.isWebSkin())
	        m_TabPane        = new JTabbedPane();
		else
			m_TabPane        = new SWJTabbedPane();
		
		m_CreateIndexButton= computil.getJButton("Create Captions and &Pattern for Indexes");
		m_CreateIndexButton.addActionListener(this);
		m_CreateSupplementButton= computil.getJButton("Create Captions and &Pattern for Supplements");
		m_CreateSupplementButton.addActionListener(this);
		m_OK		= computil.getJButton("&OK");
		m_OK 		.addActionListener	( this );
		m_Cancel	= computil.getJButton("&Cancel");
		m_Cancel	.addActionListener	( this );
		// Starts with an empty label. updateView and recordAction later set it to the order
		// record's name or to "No Order Selected".
		m_RecordBtn = computil.getJButton( "" )		;				
		m_RecordBtn	.addActionListener	( this );

		m_CreateItem	= computil.getJCheckbox("C&reate item during check-in");
		m_SuppressOpac	= computil.getJCheckbox("Suppress OPAC display");
		m_ArchiveSupplement	= computil.getJCheckbox("Include Supplements");
		m_ArchiveSupplement.addActionListener( this );
		m_ArchiveIndex	= computil.getJCheckbox("Include Indexes");
		m_ArchiveIndex.addActionListener( this );

		// The field overrides requestFocus so that giving it focus also opens the order selection
		// dialog. It starts disabled and listens for mouse clicks, so a double-click
		// (mouseClicked) opens the same dialog.
		m_RecordField = new recordfield( RecordType.ORDER )
		{
			public void requestFocus()
			{
				super.requestFocus();
				editcard.this.showBibOrder();
			}
		};	
		m_RecordField.setEnabled(false);
		m_RecordField.addMouseListener( this );

		m_Status = new combobox();
		// The status combobox is filled from the code and description vectors held by m_Const; the
		// display format box below is filled the same way and starts on the code for 'C'.
		Vector vCode = m_Const.getCardStatusCodeVector();
		Vector vDesc = m_Const.getCardStatusDescVector();
		m_Status.setCodeVector( vCode, true);
		m_Status.setDescVector( vDesc );
		m_DisplayFmt = new combobox();
		m_DisplayFmt.setCodeVector( m_Const.getDisplayFmtCodeVector(), true );
		m_DisplayFmt.setDescVector( m_Const.getDisplayFmtDescVector() );
		m_DisplayFmt.setCode( m_Const.toCode('C'));
		// m_HoldUpd exists only when the has_holdupd option is on. Every later use of it checks
		// the same option first, so it is never touched while null.
		if (EOFactory.getEOBoolean("has_holdupd", false)) {
			m_HoldUpd = new SierraJComboBox( m_Const.getHoldUpdDescVector() );
		}
		// Digit-only input. The text must stay in step with m_nCardItems, so both start at 1.
		m_CardItems = new filterfield("0123456789", 5);
		m_CardItems.setInsertMode(true);
		m_CardItems.setAutoSelectAll( true );
		m_CardItems.setText("1");
		m_nCardItems			= 1;

		// Repeat count used when extrapolating. It accepts digits only; extrapolateBoxes treats
		// zero or less as 1.
		m_ExtrapNum = new iiitextfield();
		m_ExtrapNum.setExcludeKeys("|");
		m_ExtrapNum.setAcceptKeys("0123456789");
		m_ExtrapNum.setText("1");

		// Escape and Enter fire on key release while the window has focus. They reach
		// actionPerformed with the ESCAPE_ACTION or SUBMIT_ACTION command, and Enter takes the
		// same path as the OK button.
		registerKeyboardAction( this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), WHEN_IN_FOCUSED_WINDOW );	
		registerKeyboardAction( this, SUBMIT_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER , 0, true), WHEN_IN_FOCUSED_WINDOW );	
		setBorder( BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder( 10,10,10,10 ) ) );

	}


	/**
	 * Builds the panel lazily on the first call. Later calls return the same object, so callers
	 * should call setMode again before each use.
	 */
	public static editcard getInstance()
	{
		if( m_Editcard == null ) {
			m_Editcard = new editcard();
		}
	
		return m_Editcard;
	}

	/**
	 *	Set the editable state of the panel.
	 */
	public void setEditable( boolean bIsEditable ) 
	{
		// Only stores the flag and passes it on to the links. The panel's own controls pick it up
		// when pack calls setEnabled.
		m_bIsEditable = bIsEditable;
		m_EditBBULink.setEditable(m_bIsEditable);
		m_EditSupplementLink.setEditable(m_bIsEditable);
		m_EditIndexLink.setEditable(m_bIsEditable);
	} // end method setEditable

	public int getMode()
	{
		return m_nMode;
	}

	/** Sets the dialog mode and hands it on to the BBU, supplement and
	 *  index edit links that take part in it.
	 */
	public void setMode( int nMode, cardletmodel c, boxtable table ) 
	{
		// Keeps references to the caller's model and table. Mode 1 preloads 24 items on the card;
		// every other mode starts at 1.
		m_nMode				= nMode;
		m_Table = table;
		m_CardletModel		= c; // reference
		if( m_nMode == 1 )
		{
			m_CardItems.setText("24");
			m_nCardItems = 24;
		}
		else
		{
			m_CardItems.setText( "1" );
			m_nCardItems = 1;
		}
		// The BBU link is set up for every mode except 5, 6, 7, 8, 10 and 11. For example, mode 3
		// prepares only this link, and mode 5 skips it.
		if( m_nMode != 5 && m_nMode != 6 &&
		    m_nMode != 7 && m_nMode != 8 && m_nMode != 10 && m_nMode != 11 )
		{
			m_EditBBULink		.setMode( nMode, m_CardletModel.getBBULink(), table );
			m_EditBBULink		.startPanel();
		}
		// The supplement link is set up only when it exists and the mode is not 3, 4, 7 or 8.
		if( m_nMode != 3 && m_nMode != 4 && m_nMode != 7 &&
		    m_nMode != 8 && m_CardletModel.getSupplementLink() != null )
		{
	        System.out.println( "editcard 2:: editsupplementlink.setMode  " + m_CardletModel.getSupplementLink() );
			m_EditSupplementLink.setMode	( nMode, m_CardletModel.getSupplementLink(), table );
			m_EditSupplementLink.startPanel();
		}
		// The index link is set up only when it exists and the mode is not 3, 4, 5 or 6. Mode 7,
		// for example, prepares the index link alone.
		if( m_nMode != 3 && m_nMode != 4 &&
		    m_nMode != 5 && m_nMode != 6 && 
		    m_CardletModel.getIndexLink() != null )
		{
			m_EditIndexLink.setMode( nMode, m_CardletModel.getIndexLink(), table );
			m_EditIndexLink.startPanel();
		}

		// Copies the card model's values into the controls, so the panel reflects the model that
		// was just passed in.
		updateView();
	}
	
	/**
	 * Builds a new panel holding OK and Cancel on each call, because pack and the start methods
	 * call removeAll before adding the toolbar again.
	 */
	private iiipanel packToolbar() 
	{
		iiipanel p = new iiipanel();
		p.add(m_OK);
		p.add(m_Cancel);
		return p;
	}
	
	public void setSuplementSelected()
	{
		m_ArchiveSupplement.setSelected(true);
	}
	
	public void setIndexSelected()
	{
		m_ArchiveIndex.setSelected(true);
	}

	/**
	 * Lays out rows in a GridBag, using y as the next free row. Each branch increments y only
	 * after the last cell of a row, so cells that share y sit side by side.
	 */
	private iiipanel packInfoPanel() 
	{
		int y = 0;
		iiipanel p = new iiipanel();
		p.setLayout(new GridBagLayout());

		// adjust field heights
		AppContext.hideBlackElement(".editcard .iiitextfield div");

		// Mode 2 shows only the repeat count for extrapolation.
		if (m_nMode == 2) 
		{
			p.add(computil.getJLabel("Number of times"), 	new iiigbc(0, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
			p.add(m_ExtrapNum, 								new iiigbc(1, y++,1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));		
		}
		else if (m_nMode == 9)
		{
			p.add(new JLabel(editlink.EXTRAPOLATE_TITLE), new iiigbc(0, y++, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            if( m_CardletModel.getSupplementLink() != null)
			{
				p.add			( m_ArchiveSupplement, new iiigbc(0, y++,1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
				m_ArchiveSupplement.setEnabled	( true);
			}else{
				m_ArchiveSupplement.setEnabled	( false);
				}
			if( m_CardletModel.getIndexLink() != null)
			{
				p.add			( m_ArchiveIndex, new iiigbc(0, y++,1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
				m_ArchiveIndex.setEnabled	( true);
			}
			else{
				m_ArchiveIndex.setEnabled	( false);
				}
			// The repeat count is reset to 1 each time the mode 9 layout is built.
			m_ExtrapNum.setText("1");
		}
		else if (m_nMode != 9)
		{
			// Outside mode 9 both archive checkboxes are disabled, so later tests of isEnabled
			// treat them as absent.
			m_ArchiveSupplement.setEnabled(false);
			m_ArchiveIndex.setEnabled(false);
		}
		// The status row appears only for modes outside 2 through 9, that is 0, 1, 10 and 11. Mode
		// 1 adds the items-on-card field on the same row.
		if (m_nMode != 2 && m_nMode != 9 && m_nMode != 3 && m_nMode != 4 && 
		    m_nMode != 5 && m_nMode != 6 && m_nMode != 7 && m_nMode != 8) 
		{
			p.add(computil.getJLabel("Status"), 		new iiigbc(0, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
			p.add(m_Status, 				  			new iiigbc(1, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));

			if (m_nMode == 1) 
			{
				p.add(computil.getJLabel( "Items on card" ), new iiigbc(2, y, 1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE)); 
			p.add(m_CardItems,      	  		 	 		 new iiigbc(3, y, 1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
			}

			y++;
		} 
		else if (		m_nMode == 4       || m_nMode == 3 
							 || m_nMode == 6 || m_nMode == 5
							 || m_nMode == 8        || m_nMode == 7 ) 
		{
			// Shows the room left under the limit. With 100 boxes already on the card the label
			// ends in "100" subtracted from 120, that is "(Max.   20)".
			String str = m_String.getString("Number of boxes to add (Max.") + "   " + ( BOXES_LIMIT - m_CardletModel.getBoxCnt() ) + ")";
			p.add(computil.getJLabel( str ), new iiigbc(0, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
			p.add(m_CardItems, 				 new iiigbc(1, y++, 1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
		}
		
		// The display format, order record, checkbox and hold-update rows use the same mode test
		// as the status row.
		if (m_nMode != 2 && m_nMode != 9 &&  m_nMode != 4 && m_nMode != 3 && 
			m_nMode != 6 && m_nMode != 5 && m_nMode != 8 && m_nMode != 7) 
		{
			p.add(computil.getJLabel("Display mode"), 											new iiigbc(0, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));		
			p.add(m_DisplayFmt, 																new iiigbc(1, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
			
			p.add(computil.getJLabelFor("&Order record", m_RecordField), 	new iiigbc(2, y, 1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE));		
			p.add(m_RecordBtn, 									new iiigbc(3, y++, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));

			p.add(m_CreateItem, 								new iiigbc(0, y, 2, 1, 50, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
			p.add(m_SuppressOpac,								new iiigbc(3, y++, 1, 1, 50, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));

			if (EOFactory.getEOBoolean("has_holdupd", false)) {
				p.add(computil.getJLabel("Update Holdings?"), 		new iiigbc(0, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
				p.add(m_HoldUpd,									new iiigbc(1, y, 1, 1, 50, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
			}
		}
		return p;
	}

	/**
	 * Reads the SUPPLEMENT_INDEX login option. packTabPanel shows the "Create ..." placeholder
	 * tabs only when it is true.
	 */
	private boolean getShowSupplementAndIndex() {
	      loginOptions MilOpt = optionscache.getInstance();
          boolean bSupplementIndex = MilOpt.getBooleanValue(OptionKey.SUPPLEMENT_INDEX);
          return bSupplementIndex;
    }

	/**
	 * Rebuilds every tab from scratch on each pack. The issues tab always comes first, followed by
	 * an editor or a create-button placeholder for the supplement and index links.
	 */
	private void packTabPanel() 
	{
		m_TabPane.removeAll();
		
		String issueTab = m_String.getString("Issues");
		m_TabPane.addTab(issueTab, null, m_EditBBULink, issueTab);
		m_EditBBULink.setVisible(true);
		
	    boolean bSupplementIndex = getShowSupplementAndIndex();
		
		String supTab = m_String.getString("Supplements");
		if (m_CardletModel.getSupplementLink() == null) {
			// Because && binds tighter than ||, the placeholder appears when the option is on and
			// either the mode is not 2 or 9, or an index link exists. In the second case the
			// placeholder keeps the index tab at position 2.
			if(bSupplementIndex && (m_nMode != 2 && m_nMode != 9 || m_CardletModel.getIndexLink() != null )){
				iiipanel p = new iiipanel();
				p.add(m_CreateSupplementButton);
				m_TabPane.addTab(supTab, null, p, supTab);
			}
		} else {		
			m_TabPane.addTab(supTab, null, m_EditSupplementLink, supTab);
	        // In mode 9 the supplement tab is usable only when its archive checkbox is both
	        // enabled and selected; actionPerformed repacks when the box is toggled.
	        if(m_nMode == 9){
		        if(m_ArchiveSupplement.isEnabled()){
		        	if(m_ArchiveSupplement.isSelected()){
		        		m_TabPane.setEnabledAt(1, true);					// supplement tab
		        	}
		        	else{
		        		m_TabPane.setEnabledAt(1, false);					// supplement tab   
		        	}
		        }
		        else{
		        	m_TabPane.setEnabledAt(1, false);					// supplement tab
		        }
	        }	
		}
		String indexTab = m_String.getString("Indexes");
		if (m_CardletModel.getIndexLink() == null) {
			if(bSupplementIndex && m_nMode != 2 && m_nMode != 9){
				iiipanel p = new iiipanel();
				p.add(m_CreateIndexButton);
				m_TabPane.addTab(indexTab, null, p, indexTab);
			}
		} else {		
			m_TabPane.addTab(indexTab, null, m_EditIndexLink, indexTab);
			// Same rule for the index tab, except that it is also applied only when the
			// SUPPLEMENT_INDEX option is on.
			if(m_nMode == 9 && bSupplementIndex){
		        if(m_ArchiveIndex.isEnabled()){
		        	if(m_ArchiveIndex.isSelected()){
		        		m_TabPane.setEnabledAt(2, true);					// index tab
		        	}
		        	else{
		        		m_TabPane.setEnabledAt(2, false);					// index tab   
		        	}
		        }
		        else{
		        	m_TabPane.setEnabledAt(2, false);					// index tab
		        }
	        }	
		}
        // Each rebuild opens on the issues tab.
        m_TabPane.setSelectedIndex(0);
	}
	
	/**
	 * Maps a hold-update description to its one-letter code. Any text other than the two known
	 * descriptions becomes "n".
	 */
	private String holdUpdDescToCode(String s) {
		if (s.equals(milserconst.ALWAYS_WITH_DIALOG_STR))
			return "d";
		else
		if (s.equals(milserconst.ALWAYS_STR))
			return "a";
		else
			return "n";
	}
	/**
	 * Inverse of holdUpdDescToCode, using only the first character. s must be non-empty, because
	 * charAt(0) throws on an empty string.
	 */
	private String holdUpdCodeToDesc(String s) {
		char c = s.charAt(0);
		if (c == 'd')
			return milserconst.ALWAYS_WITH_DIALOG_STR;	
		else
		if (c == 'a')
			return milserconst.ALWAYS_STR;
		else
			return milserconst.NEVER_STR;
	}
	/**
	 * The card's stored value wins. A card with no value falls back to the auto_holdupd option,
	 * which defaults to "n", so the result handed to holdUpdCodeToDesc is never empty when the
	 * option is missing.
	 */
	private String getDefaultHoldUpdStatus() {
		cardmodel card = m_CardletModel.getCardModel();
		// an existing value for this card takes precedence 
		String sResult = card.getHoldUpd();
		if (sResult == null) {
			sResult = getHoldUpdStatusFromEO(); 
		}
		return sResult;
	}
	private String getHoldUpdStatusFromEO() // handle "new" cards
	{
		return EOFactory.getEOString( "auto_holdupd", "n" );
	}
	
	/**
	 * Replaces the panel contents according to the mode: modes 3 and 4 show the BBU link alone, 5
	 * and 6 the supplement link, 7 and 8 the index link, and all other modes get the tabbed pane.
	 */
	public void pack()
	{
		removeAll();
		setLayout(new BorderLayout());
		
		add(packInfoPanel(), 	BorderLayout.NORTH);
		if (m_nMode == 3 || m_nMode == 4) 
		{
			add(m_EditBBULink, BorderLayout.CENTER);
		} 
		else 
		if (m_nMode == 5 || m_nMode == 6)
		{
			add(m_EditSupplementLink, BorderLayout.CENTER);
			m_EditSupplementLink.setVisible(true);
		}
		else if ( m_nMode == 7 || m_nMode == 8) 
		{
			add(m_EditIndexLink, BorderLayout.CENTER);
			m_EditIndexLink.setVisible(true);
		}
		else 
		{
			packTabPanel();
			add(m_TabPane, 	BorderLayout.CENTER);
		}
		
		add(packToolbar(),		BorderLayout.SOUTH);
		
		// The editable flag is applied after the controls are added. Cancel stays enabled either
		// way.
		setEnabled(m_bIsEditable);

		// After removeAll and re-adding components, the layout must be redone and the panel
		// repainted before the change shows.
		invalidate();
		validate();
		repaint();
	
	}

	/**
	 * Builds a template box from the edit link's current entries. It creates an empty check-in
	 * work record, inserts two fields built from the spec "2" plus the default check-in MARC tag
	 * for "2", wraps them in a boxmodel for linkModel, and hands that box to
	 * editLink.updateBoxModel.
	 */
	private boxmodel createFirstBox( editlink editLink, linkmodel linkModel, int nBox )
	{
		StringBuffer buf = new StringBuffer();
		buf.append  ( "2" );
		
		buf.append  ( varflds.getDefaultMARCTag(com.taltalix.record.RecordType.CHECKIN, "2" ));
		FieldSpec.Var spec = FieldSpecFactory.getVar( buf.toString() );

		WorkRec emptyCheckin = RecordUtils.getEmptyWorkRec(this, com.taltalix.record.RecordType.CHECKIN);
		MARCField fld8		= ( MARCField ) FieldUtils.insertField(emptyCheckin, spec);
		MARCField fld9		= ( MARCField ) FieldUtils.insertField(emptyCheckin, spec);

		boxmodel boxModel = new boxmodel(linkModel, fld8, fld9);
		editLink.updateBoxModel(boxModel);
		return boxModel;
	}

	/** create new box(es) for card model from an active edit link (BBU, 
	 * Supplement or Index).
	 * @param editLink
	 * @param linkModel
	 * @param nBox
	*/
	private boolean addBoxes( editlink editLink, linkmodel linkModel, int nBox )
	{
		// Every exit after this call reaches endCurrentEdit, both the limit warning and the
		// success path, so the record's edit is always closed.
		m_CardletModel.getRecord().coalesceEdits();
		boxmodel firstBox = createFirstBox( editLink, linkModel, nBox ); // template box built from the edit link
		int nBoxCnt = milserconst.parseInt( m_CardItems.getText() );
		
		// Example: 110 boxes on the card plus 24 requested gives 134, which is over 120, so the
		// dialog gives 10 as the maximum and nothing is added.
		if ( nBoxCnt + m_CardletModel.getBoxCnt() > BOXES_LIMIT ) 
		{		
			milmsgbox mb = new milmsgbox( m_String.getString("Add Boxes") );
			mb.addMessage( m_String.getString("Warning: Box count will exceed") + " " + BOXES_LIMIT + "." );
			// The advice names whichever field supplied the count: the "Number of boxes to add"
			// row in modes 3 to 8, or "Items on card" otherwise.
			if( m_nMode == 3 || m_nMode == 4 || m_nMode == 5 || m_nMode == 6
				|| m_nMode == 7 || m_nMode == 8 )
				mb.addMessage( m_String.getString( "Please adjust the 'Number of boxes to add' field." ) );
			else
				mb.addMessage( m_String.getString( "Please adjust the 'Items on card' field." ) );
			mb.addMessage( m_String.getString( "Maximum value allowed is" ) + " " + ( BOXES_LIMIT - m_CardletModel.getBoxCnt() ) + "." );
			mb.showDialog(this);
			m_CardletModel.getRecord().endCurrentEdit();

			return false;
		}

		busyCursor();
		// A start position inside the existing boxes inserts the whole run in a single model call.
		// A position at or past the end appends the boxes one at a time below.
		if (nBox < m_CardletModel.getBoxCnt()) { // insert boxes into existing coverage
			m_CardletModel.insertBoxes(linkModel, nBox, nBoxCnt, firstBox);
		} else {                                 // append additional coverage
			for( int i = 0; i < nBoxCnt; ++i )
			{
				// copy overwrites the new box with the template, so the link and sequence that
				// insertBox assigned are saved first and restored afterwards. Example: nBox 12
				// with 3 boxes fills positions 12, 13 and 14, and boxes 1 and 2 are shifted by
				// adjustBox(1) and adjustBox(2).
				boxmodel boxModel = m_CardletModel.insertBox( linkModel, nBox + i );
				int nLink = boxModel.getLink();
				int nSequence = boxModel.getSequence();
				boxModel.copy( firstBox );	
				boxModel.setLink( nLink );
				boxModel.setSequence( nSequence );
				if( i != 0 ) // first box needs to perserve it's selection from createFirstBox
				{
					boxModel.adjustBox( i );
					boxModel.setNote("");
				}
			}
		}
		unbusyCursor();
		m_CardletModel.getRecord().endCurrentEdit();
		return true;
	}

	/**
	 * Scans the table row by row, so boxes come back in reading order. Cells that are selected but
	 * empty are skipped.
	 */
	private Vector getSelectedBoxModels() {
		Vector v = new Vector();
		for ( int i = 0; i < m_Table.getRowCount(); ++i ) {
			for ( int j = 0; j < m_Table.getColumnCount(); ++j ) {
				if ( m_Table.isCellSelected( i,j ) ) {
					Object m = m_Table.getValueAt(i,j);
					if ( m != null )
						v.addElement( m );
				}
			}
		}
		return v;
	}

	/**
	 * Returns the first selected cell, in row order, whose box belongs to linkModel. A null
	 * linkModel matches any cell, and an empty selected cell also matches, giving null.
	 */
	private boxmodel getFirstSelected( linkmodel linkModel ) {
		for ( int i = 0; i < m_Table.getRowCount(); ++i ) {
			for ( int j = 0; j < m_Table.getColumnCount(); ++j ) {
				if ( m_Table.isCellSelected( i,j ) ) {
					boxmodel b = (boxmodel)m_Table.getValueAt(i,j);
            		if ( b == null || linkModel == null || b.getLinkModel() == linkModel ) {
					    return b;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compares link models by identity. Every element of v must be a boxmodel, because each one is
	 * cast. Returns null when no box of that link is present.
	 */
	private boxmodel getFirstBoxOfLinkModel( Vector v, linkmodel linkModel )
	{
		for( int i = 0; i < v.size(); ++i )
		{
			boxmodel m = (boxmodel)v.elementAt( i );
			linkmodel l = m.getLinkModel();  	
			if ( l == linkModel ) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Start position for new boxes: mode 1 starts at 0, modes 4, 6 and 8 use the sequence of the
	 * first selected box, and every other mode uses the current box count, which makes addBoxes
	 * append.
	 */
	private int getFirstBoxToAdd( linkmodel linkModel )
	{
		switch( m_nMode )
		{
		case 1:
			return 0;
		case 4:
		case 6:
		case 8:
			boxmodel m = getFirstSelected( linkModel );
			return m.getSequence();
		default:
			return m_CardletModel.getBoxCnt();
		}
	}

	/**
	 * Sequences are 1-based and laid out row by row. With 6 columns, sequence 14 gives index 13,
	 * so row 13/6 = 2 and column 13%6 = 1. Boxes whose sequence is below 1 are left out.
	 */
	private void selectBoxes( Vector v )
	{
		Vector vec = new Vector();
		for (int i = 0; i < v.size(); i++) {

			int j = ((boxmodel) v.elementAt(i)).getSequence() - 1;
			if (j >= 0) {
				vec.addElement(
						new Point(j / m_Table.getColumnCount(),
								  j % m_Table.getColumnCount()));
			}
		}
		if (vec.size() > 0)
			m_Table.setCellSelectionInterval(vec);
	}

	/**
	 * Works on the selected boxes in place rather than adding new ones. Each one is reset and
	 * shifted by the difference between a fresh template from its link's editor and the first
	 * selected box of that link.
	 */
	private void adjustBoxesForArchive()
	{
		int[] BBUCoverYmd = null, BBUTransYmd = null, BBUDiff = null;
		int nBBUEnum = 0;
		int[] SupplementCoverYmd = null, SupplementTransYmd = null, SuppDiff = null;
		int nSupplementEnum = 0;
		int[] IndexCoverYmd = null, IndexTransYmd = null, IndexDiff = null;
		int nIndexEnum = 0;

		if( m_Table == null )
			return;
		Vector v = getSelectedBoxModels();
		// Clearing the selection before any change means the table is left with no selection when
		// this method returns.
		m_Table.clearSelection(); // deselect for now, user can see new selection when done
		
		// rules: if the supplement or index checkbox is 'off',
		//    remove those boxes from the set
		Vector toBeRemoved = new Vector();
		for ( int i = 0; i < v.size(); ++i ) {
			boxmodel boxModel = (boxmodel)v.elementAt(i);
			if (boxModel != null) {
				linkmodel linkModel = boxModel.getLinkModel();
				if (linkModel == m_CardletModel.getSupplementLink() &&
						m_ArchiveSupplement.isEnabled() && !m_ArchiveSupplement.isSelected()) {
					toBeRemoved.add(boxModel);
				} else if (linkModel == m_CardletModel.getIndexLink() &&
						m_ArchiveIndex.isEnabled() &&
						!m_ArchiveIndex.isSelected()) {
					toBeRemoved.add(boxModel);
				}
			}
		}
		v.removeAll(toBeRemoved);
		m_CardletModel.deleteBoxes(toBeRemoved);
			//copy cover, trans, and enum info from first added box
		boxmodel m = getFirstBoxOfLinkModel( v, m_CardletModel.getBBULink() );
		if ( m != null ) {
			boxmodel firstBBUBox = createFirstBox( m_EditBBULink, m.getLinkModel(), getFirstBoxToAdd( m.getLinkModel() ) );
			BBUCoverYmd = firstBBUBox.coverDiff( m );
			// Only the BBU cover difference gets the leap-year correction; the supplement and
			// index differences are used as computed.
			updateBBUCoverYmdForLeapYear(BBUCoverYmd, m);
			nBBUEnum = firstBBUBox.enumDiff( m );
			BBUTransYmd = firstBBUBox.transDiff( m );
			BBUDiff = firstBBUBox.getCoverTransDiff();
		}
		if ( m_ArchiveSupplement.isEnabled() && m_ArchiveSupplement.isSelected() ) {
			m = getFirstBoxOfLinkModel( v, m_CardletModel.getSupplementLink() );
			if ( m != null ) {
				boxmodel firstSupplementBox = createFirstBox( m_EditSupplementLink, m.getLinkModel(), getFirstBoxToAdd(  m.getLinkModel() ) );
				if (firstSupplementBox != null) {
					SupplementCoverYmd = firstSupplementBox.coverDiff( m );
					nSupplementEnum = firstSupplementBox.enumDiff( m );
					SupplementTransYmd = firstSupplementBox.transDiff( m );
					SuppDiff = firstSupplementBox.getCoverTransDiff();
				}
			}
		}
		if ( m_ArchiveIndex.isEnabled() && m_ArchiveIndex.isSelected() ) {
			m = getFirstBoxOfLinkModel( v, m_CardletModel.getIndexLink() );
			if ( m != null ) {
				boxmodel firstIndexBox = createFirstBox( m_EditIndexLink, m.getLinkModel(), getFirstBoxToAdd( m.getLinkModel() ) );
				if (firstIndexBox != null) {
					IndexCoverYmd = firstIndexBox.coverDiff( m );
					nIndexEnum = firstIndexBox.enumDiff( m );
					IndexTransYmd = firstIndexBox.transDiff( m );
					IndexDiff = firstIndexBox.getCoverTransDiff();
				}
			}
		}
		//set all copies to empty zero, and ADJUST DATA ACCORDING TO ADDED NUMBER...
		for ( int i = 0; i < v.size(); ++i ) {
			boxmodel boxModel = (boxmodel)v.elementAt(i);
			if (boxModel != null) {
				int nSequence = boxModel.getSequence();
				boxModel.setStatus('E');
				boxModel.setNote("");
				boxModel.setClaims(0);
				boxModel.setCopies(0);
				boxModel.removeAllItemID();
				// extrapolate again from first added box
				linkmodel linkModel = boxModel.getLinkModel();
				if (linkModel == m_CardletModel.getBBULink()) {
					boxModel.adjustBox(BBUCoverYmd, nBBUEnum, BBUTransYmd);
					adjustTransDiff( boxModel, linkModel, BBUDiff );
				} else if (linkModel == m_CardletModel.getSupplementLink()) {
					boxModel.adjustBox(SupplementCoverYmd, nSupplementEnum, SupplementTransYmd);
					adjustTransDiff( boxModel, linkModel, SuppDiff );
				} else if (linkModel == m_CardletModel.getIndexLink()) {
					boxModel.adjustBox(IndexCoverYmd, nIndexEnum, IndexTransYmd);
					adjustTransDiff( boxModel, linkModel, IndexDiff );
				}
			}
		}
	}

	/**
	 * Adds copies of the selected boxes extTimes times and returns false only when the box limit
	 * would be passed. With no table it does nothing and reports success.
	 */
	public boolean extrapolateBoxes()
	{
		int[] BBUCoverYmd = null, BBUTransYmd = null, BBUDiff = null;
		int nBBUEnum = 0;
		int[] SupplementCoverYmd = null, SupplementTransYmd = null, SuppDiff = null;
		int nSupplementEnum = 0;
		int[] IndexCoverYmd = null, IndexTransYmd = null, IndexDiff = null;
		int nIndexEnum = 0;

		if( m_Table == null )
			return true;
		boxmodel m;
		Vector v = getSelectedBoxModels();
		int extTimes = milserconst.parseInt( m_ExtrapNum.getText() );
		if( extTimes <= 0 ) extTimes = 1;
		// Example: 4 selected boxes, 100 on the card and 6 repeats need 124 boxes, which is over
		// 120. The dialog then offers (120 - 100) / 4 = 5 repeats.
		if( extTimes * v.size() + m_CardletModel.getBoxCnt() > BOXES_LIMIT )
		{	
			milmsgbox mb = new milmsgbox( m_String.getString("Add Boxes"), milmsgbox.WARNING_DIALOG );
			mb.addMessage( m_String.getString("Warning: Box count will exceed") + " " + BOXES_LIMIT );
			mb.addMessage( m_String.getString( "Please adjust the Number of times field." ) );
			mb.addMessage( m_String.getString( "Maximum value allowed is " ) + " " + (BOXES_LIMIT - m_CardletModel.getBoxCnt()) / v.size() + "." );
			mb.showDialog(this);
			return false;
		}
		// The differences below come from each link's template compared with its first selected
		// box, and they are applied the same way on every pass.
		m_Table.clearSelection(); // deselect for now, user can see new selection when done
		m = getFirstBoxOfLinkModel( v, m_CardletModel.getBBULink() );
		if ( m != null ) {
			boxmodel firstBBUBox = createFirstBox( m_EditBBULink, m.getLinkModel(), getFirstBoxToAdd( m.getLinkModel() ) );
			BBUCoverYmd = firstBBUBox.coverDiff( m );
			nBBUEnum = firstBBUBox.enumDiff( m );
			BBUDiff = firstBBUBox.getCoverTransDiff();
			BBUTransYmd = firstBBUBox.transDiff( m );
		}
		m = getFirstBoxOfLinkModel( v, m_CardletModel.getSupplementLink() );
		if ( m != null ) {
			boxmodel firstSupplementBox = createFirstBox( m_EditSupplementLink, m.getLinkModel(), getFirstBoxToAdd(  m.getLinkModel() ) );
			if (firstSupplementBox != null) {
				SupplementCoverYmd = firstSupplementBox.coverDiff( m );
				nSupplementEnum = firstSupplementBox.enumDiff( m );
				SuppDiff = firstSupplementBox.getCoverTransDiff();
				SupplementTransYmd = firstSupplementBox.transDiff( m );
			}
		}
		m = getFirstBoxOfLinkModel( v, m_CardletModel.getIndexLink() );
		if ( m != null ) {
			boxmodel firstIndexBox = createFirstBox( m_EditIndexLink, m.getLinkModel(), getFirstBoxToAdd( m.getLinkModel() ) );
			if (firstIndexBox != null) {
				IndexCoverYmd = firstIndexBox.coverDiff( m );
				nIndexEnum = firstIndexBox.enumDiff( m );
				IndexDiff = firstIndexBox.getCoverTransDiff();
				IndexTransYmd = firstIndexBox.transDiff( m );
			}
		}
		// Each pass copies the boxes made by the previous pass, so the generations form a series.
		// Three passes over 2 selected boxes add 6 boxes, each shifted once from its parent.
		Vector v_new = v;
		for( int j = 0; j < extTimes; ++j )
		{
			v = v_new;
			v_new = new Vector();
			for( int i = 0; i < v.size(); ++i )
			{
				m = (boxmodel)v.elementAt(i);
				if ( m != null ) {
					// addBox appends at the end of the card. The sequence it assigns is kept
					// across copy, and the copy is then cleared of status, claims, note, URL, item
					// IDs and copies.
					boxmodel boxModel = m_CardletModel.addBox( m.getLinkModel() );
					int nSequence = boxModel.getSequence();
					boxModel.copy( m );
					boxModel.setStatus('E');
					boxModel.setClaims(0);
					boxModel.setSequence( nSequence );
					boxModel.setNote("");
					boxModel.setUrl("");
					boxModel.removeAllItemID();
					// extrapolate again from first added box
					linkmodel linkModel = boxModel.getLinkModel();
					if (linkModel == m_CardletModel.getBBULink()) {
						boxModel.adjustBox(BBUCoverYmd, nBBUEnum, BBUTransYmd);
						// BBU boxes use the overload that takes the source box, so links with
						// frequency code "z" or "x" keep their parent's own cover-to-trans gap.
						adjustTransDiff( boxModel, m, linkModel, BBUDiff );
					} else if (linkModel == m_CardletModel.getSupplementLink()) {
						boxModel.adjustBox(SupplementCoverYmd, nSupplementEnum, SupplementTransYmd);
						adjustTransDiff( boxModel, linkModel, SuppDiff );
					} else if (linkModel == m_CardletModel.getIndexLink()) {
						boxModel.adjustBox(IndexCoverYmd, nIndexEnum, IndexTransYmd);
						adjustTransDiff( boxModel, linkModel, IndexDiff );
					}
					boxModel.setCopies( 0 );

					v_new.addElement( boxModel );
				}
			}
		}
		// Only the last generation ends up selected, so a further extrapolation continues from the
		// newest boxes.
		selectBoxes( v_new );
		return true;
	}

	/** For frequency codes 'z' and 'x', apply the original box's 
	 * cover/trans difference to the new box.
	*/
	private void adjustTransDiff(boxmodel boxModel, boxmodel oldBox, linkmodel linkModel, int[] diffBuf)
	{
		// For any other code this falls through to the three-argument version, so the template
		// difference is applied only under that method's conditions.
		if (linkModel.getFrequencyCode().equals("z") || linkModel.getFrequencyCode().equals("x")) {
			int[] newDiffs = oldBox.getCoverTransDiff();
			boxModel.adjustTransDiff(newDiffs);
		} else {
			adjustTransDiff(boxModel, linkModel, diffBuf);
		}
	}
	
	private void adjustTransDiff( boxmodel boxModel, linkmodel linkModel, int[] diffBuf )
	{
		// Skips boxes whose link frequency is "t" and boxes with an empty cover date at index 1;
		// every other box receives diffBuf.
		if( !linkModel.getFrequency().equals( "t" ) && boxModel.getCoverDate(1).length() > 0 )
		{
			boxModel.adjustTransDiff( diffBuf );
		}
	}
	
	private char parseChar( String sFld )
	{
	  // The input must be non-empty; charAt(0) throws on an empty string.
	  return sFld.charAt( 0 );
	}


	/**
	 * sAlt is either empty or "alternate " and is spliced into the message before the %0
	 * placeholder, which m_String.format fills with the level label. An sType other than the three
	 * handled values shows the dialog with no message.
	 */
	private void reportEnumError( String sLevel, String sAlt, String sType )
	{
		milmsgbox warning = new milmsgbox( m_String.getString( "Enumeration error" ), milmsgbox.WARNING_DIALOG );
		if ( sType.compareTo( "issue" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot change number of " + sAlt + "enumeration levels for issue model because level %0 still has valid data.", sLevel ) );
		}
		else
		if ( sType.compareTo( "index" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot change number of " + sAlt + "enumeration levels for index model because level %0 still has valid data.", sLevel ) );
		}
		else
		if ( sType.compareTo( "supplement" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot change number of " + sAlt + "enumeration levels for supplement model because level %0 still has valid data.", sLevel ) );
		}
		warning.showDialog(this);
		return;

	}

	/**
	 * Works like reportEnumError, except that the level is a number and is turned into text before
	 * formatting.
	 */
	private void reportCaptionError( int nLevel, String sAlt, String sType )
	{
		milmsgbox warning = new milmsgbox( m_String.getString( "Enumeration error" ), milmsgbox.WARNING_DIALOG );
		if ( sType.compareTo( "issue" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot complete update for issue model because " + sAlt + "enumeration level %0 is missing caption", "" + nLevel ) );
		}
		else
		if ( sType.compareTo( "index" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot complete update for index model because " + sAlt + "enumeration level %0 is missing caption", "" + nLevel ) );
		}
		else
		if ( sType.compareTo( "supplement" ) == 0 )
		{
			warning.addMessage( m_String.format( "Cannot complete update for supplement model because " + sAlt + "enumeration level %0 is missing caption", "" + nLevel ) );
		}
		warning.showDialog(this);
		return;

	}

	/**
	 * Checks the links in the order BBU, supplement, index. For each link it runs the level,
	 * alternate level, caption and alternate caption checks, each of which returns a negative
	 * value when it passes. The first check that fails shows one dialog and stops the whole
	 * validation.
	 */
	public boolean validateUpdate()
	{
		int nLevel = -1;
		if ( m_EditBBULink != null )
		{
			if ((nLevel = m_EditBBULink.levelNotEmptied()) >= 0 )
			{
				// Enumeration errors show the level's label taken from the link model, while
				// caption errors show the raw level number.
				reportEnumError( m_EditBBULink.getLinkModel().getEnumLevel( nLevel ), "", "issue" );
				return false;
			}
			if ((nLevel = m_EditBBULink.altLevelNotEmptied()) >= 0 )
			{
				reportEnumError( m_EditBBULink.getLinkModel().getAltEnumLevel( nLevel ), "alternate ", "issue" );
				return false;
			}
			if ((nLevel = m_EditBBULink.checkCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "", "issue" );
				return false;
			}
			if ((nLevel = m_EditBBULink.checkAltCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "alternate ", "issue" );
				return false;
			}
		}
		if ( m_EditSupplementLink != null )
		{
			if ((nLevel = m_EditSupplementLink.levelNotEmptied()) >= 0 )
			{
				reportEnumError( m_EditSupplementLink.getLinkModel().getEnumLevel( nLevel ), "", "supplement" );
				return false;
			}
			if ((nLevel = m_EditSupplementLink.altLevelNotEmptied()) >= 0 )
			{
				reportEnumError( m_EditSupplementLink.getLinkModel().getAltEnumLevel( nLevel ), "alternate ", "supplement" );
				return false;
			}
			if ((nLevel = m_EditSupplementLink.checkCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "", "supplement" );
				return false;
			}
			if ((nLevel = m_EditSupplementLink.checkAltCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "alternate ", "supplement" );
				return false;
			}
		}
		if ( m_EditIndexLink != null )
		{
			if ((nLevel = m_EditIndexLink.levelNotEmptied()) >= 0 )
			{
				reportEnumError( m_EditIndexLink.getLinkModel().getEnumLevel( nLevel ), "", "index" );
				return false;
			}
			if ((nLevel = m_EditIndexLink.altLevelNotEmptied()) >= 0 )
			{
				reportEnumError( m_EditIndexLink.getLinkModel().getAltEnumLevel( nLevel ), "alternate ", "index" );
				return false;
			}
			if ((nLevel = m_EditIndexLink.checkCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "", "index" );
				return false;
			}
			if ((nLevel = m_EditIndexLink.checkAltCaption()) >= 0 )
			{
				reportCaptionError( nLevel, "alternate ", "index" );
				return false;
			}
		}
		return true;
	}

	public void updateModel()
	{
		// Copies the controls back into the card model. The status is written only when a code is
		// selected, and each edit link writes its own part through updateModel.
		cardmodel Card = m_CardletModel.getCardModel();
		char setFmt = parseChar( m_DisplayFmt.getText() );
        String sStatus = m_Status.getCode(); //was updated in combobox
		if( sStatus.length() > 0 )
			Card.setStatus( sStatus.charAt(0) );
		m_EditBBULink.updateModel();
		m_EditSupplementLink.updateModel();
		m_EditIndexLink.updateModel();
		// The display format is saved and made current only when it differs from the stored
		// permanent format.
		if( setFmt != Card.getPermDispFmt() )  
		{ 
			Card.saveDispFmt( setFmt );
			Card.setDispFmt( setFmt );
		}

		// Writes whatever record ID the order field holds; updateView fills the field from the
		// same card value.
		Card.setOrderRecordID( m_RecordField.getRecordID() );
		Card.setCreateItem( m_CreateItem.isSelected() );
		Card.setSuppressOpac( m_SuppressOpac.isSelected() );
		if (EOFactory.getEOBoolean("has_holdupd", false)) {
			Card.setHoldUpd( holdUpdDescToCode( (String) m_HoldUpd.getSelectedItem()));
		}
	}
	
	public void updateView() 
	{	
		// Reverse of updateModel: it loads the card's status, format, order record, checkboxes
		// and, when the option is on, the hold-update choice.
		m_Status.setCode(m_Const.toCode(m_CardletModel.getCardModel().getStatus()));
		m_DisplayFmt	.setText( "" + m_CardletModel.getCardModel().getPermDispFmt());
		// The range is reset before text is set, so the record ID below is checked against fresh
		// limits.
		m_RecordField	.resetValidRange();											
		RecordID id = m_CardletModel.getCardModel().getOrderRecordID();
		// A card without an order record shows an ORDER RecordID with number 0. The button label
		// then depends on whether the field returns a record ID from that text.
		m_RecordField	.setText( id != null ? id : new RecordID( RecordType.ORDER, 0 ) );
		if( m_RecordField.getRecordID() != null )
			m_RecordBtn.setText( m_RecordField.getRecordID().getName() );
		else
			m_RecordBtn.setText( m_String.getString( "No Order Selected" ) );
		m_CreateItem	.setSelected( m_CardletModel.getCardModel().getCreateItem() );
		m_SuppressOpac	.setSelected( m_CardletModel.getCardModel().getSuppressOpac() );
		if (EOFactory.getEOBoolean("has_holdupd", false)) {
			m_HoldUpd		.setSelectedItem( holdUpdCodeToDesc(  getDefaultHoldUpdStatus() ) );
		}
	}

	/**
	 * Controls the panel's own widgets, not the edit links, which follow setEditable instead.
	 * Cancel is always enabled so a read-only panel can still be closed.
	 */
	public void setEnabled( boolean bValue ) 
	{
		m_Status.setEnabled( bValue );
		m_DisplayFmt.setEnabled( bValue );
		m_RecordField.setEnabled( bValue);				
		m_RecordBtn.setEnabled	( bValue );
		m_CreateItem.setEnabled	( bValue  );
		m_SuppressOpac.setEnabled( bValue  );
		m_OK.setEnabled			( bValue );

		m_Cancel.setEnabled 	( true );
		m_CreateIndexButton.setEnabled	( bValue );
		m_CreateSupplementButton.setEnabled	( bValue );
	}
	
	/**
	 * Opens a modal record viewer limited to choosing an order record. It starts from the card's
	 * order record when that record exists or is new and lies within the account unit, and from
	 * the check-in record's first bib link otherwise.
	 */
	private void showBibOrder()
	{
		iiidialog d = iiidialog.getIiipanelParent( this );
		d.setModal( true );
		RecordID id = m_CardletModel.getCardModel().getOrderRecordID();
		if( id == null || !( RecordUtils.recordExists( id ) || RecordUtils.isNewRecord( id ) ) || !id.isWithinAcctUnit() )
		{
			CheckinRecord crec = m_CardletModel.getRecord();
			id = LinkUtils.getLink( crec, 0, com.taltalix.record.RecordType.BIB );
		}
		WorkRec brec = WorkRec.getRecord( this, id, RecordOp.READ );
		brec.load( true );

		ShowRecord sr = new ShowRecord();
		sr.getILSModel().setDefaultFunction( tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CLAIM );
		sr.setSearchString( "" ); // set initially to show we are coming in new
		sr.setAllowBrowse( false );
		sr.getILSModel().setAllowSelectRectype( RecordType.ORDER );
		sr.setPrimaryLinkType( RecordType.ORDER );
		// Registering this panel routes the choice to recordAction, which closes the viewer; after
		// showDialog returns, the listener is removed and the work record is closed.
		sr.addRecordListener( this );
		sr.showDialog( this, brec, "Select Order Record for Claiming" );
		sr.removeRecordListener( this );
		sr = null;
		brec.close();
		// The parent dialog is fetched again and set modal again once the nested viewer has
		// closed.
		d = iiidialog.getIiipanelParent( this );
		d.setModal( true );
	}

	/**
	 * Adds an index link to the cardlet model and replaces the panel with that link's editor and
	 * the toolbar. It returns the editor so the caller can work with it directly.
	 */
	public editlink startIndexLink()
	{
		removeAll();
		m_CardletModel.addIndexLink();
		m_EditIndexLink.setMode( m_nMode, m_CardletModel.getIndexLink(), m_Table, true );
		m_EditIndexLink.startPanel();
		setLayout( new BorderLayout() );
		add( m_EditIndexLink, BorderLayout.CENTER );
		add( packToolbar(), BorderLayout.SOUTH );
		return m_EditIndexLink;
	}

	/**
	 * Same as startIndexLink, but for the supplement link.
	 */
	public editlink startSupplementLink()
	{
		removeAll();
		m_CardletModel.addSupplementLink();
		m_EditSupplementLink.setMode( m_nMode, m_CardletModel.getSupplementLink(), m_Table, true );
		m_EditSupplementLink.startPanel();
		setLayout( new BorderLayout() );
		add( m_EditSupplementLink, BorderLayout.CENTER );
		add( packToolbar(), BorderLayout.SOUTH );
		return m_EditSupplementLink;
	}

	/**
	 * Called before each of SUBMIT_ACTION, ESCAPE_ACTION and QUIT_ACTION is fired, so the links
	 * stop sending events once the panel is done.
	 */
	public void removeListeners()
	{
		m_EditBBULink.removeListeners();
		m_EditSupplementLink.removeListeners();
		m_EditIndexLink.removeListeners();
	}
	
	/**
	 * Redraws the active link's view only when the box count field differs from the last applied
	 * count; the mode picks the link. In modes other than 3 to 8, m_nCardItems is left unchanged.
	 */
	private void updateEditBeforeSubmit()
	{	
		int nCardItems = milserconst.parseInt( m_CardItems.getText() );
		if( m_nCardItems == nCardItems )
			return;
		if( m_nMode == 3 || m_nMode == 4 )
		{
			m_EditBBULink.updateView(nCardItems, true);
			m_nCardItems = nCardItems;
		}
		else if( m_nMode == 5 || m_nMode == 6 )
		{
			m_EditSupplementLink.updateView(nCardItems, true);
			m_nCardItems = nCardItems;
		}
		else if( m_nMode == 7 || m_nMode == 8 )
		{
			m_EditIndexLink.updateView(nCardItems, true);
			m_nCardItems = nCardItems;
		}
	}

	/**
	 * Branches are tested in order: the create buttons first, then OK or SUBMIT_ACTION, then
	 * ESCAPE_ACTION, Cancel, the record button and the mode 9 archive checkboxes.
	 */
	public void actionPerformed( ActionEvent e )	
	{
		System.out.println( "editcard actionPerformed" );
		Object source = e.getSource();
		String action = e.getActionCommand();
		System.out.println( "source == " + source );
		System.out.println( "action == " + action );
		if( source == m_EditSupplementLink )
			System.out.println( "source == editsupplement " );
		else
			System.out.println( "source != editsupplement " );
		
		if( source == m_CreateSupplementButton )	
		{
			System.out.println( "source == m_CreateSupplementButton" );
			// Swaps the placeholder tab at position 1 for a new supplement editor, selects it and
			// lays the pane out again.
			m_TabPane.removeTabAt(1);
			m_CardletModel.addSupplementLink();
			m_EditSupplementLink.setMode( m_nMode, m_CardletModel.getSupplementLink(), m_Table );
			m_EditSupplementLink.startPanel();
			m_TabPane.insertTab(m_String.getString("Supplement"), null, m_EditSupplementLink, null, 1);
			m_TabPane.setSelectedIndex( 1 );
			m_TabPane.invalidate();
			m_TabPane.validate();
			m_TabPane.repaint();
			// go to supplement tab
		} 
		else 
		if( source == m_CreateIndexButton ) 
		{
			System.out.println( "source == m_CreateIndexButton" );
			// Same swap for the index placeholder at position 2.
			m_TabPane.removeTabAt(2);
			m_CardletModel.addIndexLink();
			m_EditIndexLink.setMode( m_nMode, m_CardletModel.getIndexLink(), m_Table );
			m_EditIndexLink.startPanel();
			m_TabPane.insertTab(m_String.getString("Index"), null, m_EditIndexLink, null, 2);
			m_TabPane.setSelectedIndex( 2 );		
			
			m_TabPane.invalidate();
			m_TabPane.validate();
			m_TabPane.repaint();

			// go to index tab
		}	
		else if (source == 	m_OK		|| action.equals( SUBMIT_ACTION ) ) 
		{
			System.out.println( "editlink actionPerformed m_OK" );
			// Modes 0, 10 and 11 must pass validateUpdate before the model is written. Any branch
			// that returns early leaves the panel open, with its listeners attached and no event
			// fired.
			if (m_nMode == 0
					|| m_nMode == 10 || m_nMode == 11) {
				if (!validateUpdate()) {
					System.out.println( "validateUpdate returns false" );
					return;
				}
				System.out.println( "updaingmodel... " );
				updateModel();
			} else if (m_nMode == 2) {
				updateModel();
				if (!extrapolateBoxes())
					return;
			} else if (m_nMode == 9 ) {
				// Archive adjustment has no failure result, so mode 9 always goes on to submit.
				updateModel();
				adjustBoxesForArchive();
			} else if (m_nMode == 1 || m_nMode == 3 || m_nMode == 4 ) {
				if (m_nMode == 3 || m_nMode == 4)
					updateEditBeforeSubmit();
				updateModel();
				// box cover ranges must be within periodicity in this mode
				if ( m_nMode == 1 ) {
					// In mode 1 every box cover range must be within periodicity: the BBU link is
					// always checked, and the supplement and index links are checked only when
					// they were set to the current mode.
					if( !m_EditBBULink.withinPeriodicity() ||
									( m_EditSupplementLink.getMode() == m_nMode && !m_EditSupplementLink.withinPeriodicity() ) ||
									(m_EditIndexLink.getMode() == m_nMode && !m_EditIndexLink.withinPeriodicity()) ) {
						milmsgbox warningBox = new milmsgbox();
						warningBox.addMessage( m_String.getString("All box cover ranges must be within periodicity.") );
						warningBox.showDialog( this );
						return;
					}
				}
				// In modes 3 and 4, getFirstBoxToAdd(null) accepts any selected box as the insert
				// point.
				if ( !addBoxes( m_EditBBULink, m_CardletModel.getBBULink(), getFirstBoxToAdd(null) ) )
					return;
			} else if (m_nMode == 5 || m_nMode == 6) {
				updateEditBeforeSubmit();
				updateModel();
				if (!addBoxes(m_EditSupplementLink, m_CardletModel.getSupplementLink(),
						getFirstBoxToAdd(null)))
					return;
			} else if (m_nMode == 7 || m_nMode == 8) {
				updateEditBeforeSubmit();
				updateModel();
				if (!addBoxes(m_EditIndexLink, m_CardletModel.getIndexLink(),
                            getFirstBoxToAdd(null)))
								return;
			}

			removeListeners();
			System.out.println( "firing submit_action by editcard actionperformed" );
			fireActionEvent	(  SUBMIT_ACTION );
		}
		else if( action.equals( ESCAPE_ACTION ) )
		{
			removeListeners();
			fireActionEvent	( ESCAPE_ACTION );
		}
		else if (source == m_Cancel)
		{
			removeListeners();
			fireActionEvent(QUIT_ACTION);
		}
		else if (source ==  m_RecordBtn )
			showBibOrder();
		else if (source == m_ArchiveSupplement && m_nMode == 9)
        {
			// Toggling an archive checkbox in mode 9 repacks the panel, so the matching tab's
			// enabled state follows the checkbox.
			System.out.println( "\n>>>>>> disable suplement tab <<<<<<<<<" );
			this.pack();
        }
		else if (source == m_ArchiveIndex && m_nMode == 9)
        {
			System.out.println( "\n>>>>>> disable index tab <<<<<<<<<" );
			this.pack();
        }
	}
	
	/**
	 * Handles only event ID 13 that carries a record ID. The field is set first, and the button
	 * label comes from the ID the field reports back, which can be null. Closing the viewer
	 * returns control to showBibOrder.
	 */
	public void recordAction( recordevent e ) // from showbib
	{
		if( e.getID() == 13 &&
		    e.getRecordID() != null )
		{
			m_RecordField.setText		( e.getRecordID() );
			RecordID recID = m_RecordField.getRecordID();				// get actual
			if( recID != null )
				m_RecordBtn.setText( recID.getName() );
			else
				m_RecordBtn.setText( m_String.getString( "No Order Selected"  ) );
			((ShowRecord)e.getSource()).closeDialog();
		}
	}
		
	/** Notify all listeners that have registered interest for
	 * notification on this event type.
	 * @see EventListenerList
	 */
	protected void fireActionEvent( String sAction )
	{
		// Listeners receive this panel as the event source and the action string as the command.
		actionEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, sAction );
		// The array alternates class and listener, with the class at even indexes, so stepping
		// back by two visits each pair.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event

		for ( int i = listeners.length-2; i>=0; i-=2 )
		{
			if ( listeners[i]==ActionListener.class )
			{
				( (ActionListener)listeners[i+1]).actionPerformed( actionEvent );
			}
		}
	}
	
	/**
	 * Adds an <code>ActionListener</code> to this panel.
	 * @param l  the <code>ActionListener</code> to be added
	 */
	public void addActionListener(ActionListener l)
	{
		// listenerList is shared with the panel base class; only ActionListener entries are
		// notified by fireActionEvent.
		listenerList.add( ActionListener.class, l );
	}


	/**
	 * Removes an <code>ActionListener</code> from this panel.
	 *
	 * @param l     the listener to be removed
	 */
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove( ActionListener.class, l );
	}

	/** Invoked when mouse button had been clicked on a component.
	*/
	public void mouseClicked( MouseEvent e )
	{
		// Double-clicking the order field opens the same order selection dialog as the record
		// button.
		Object source = e.getSource();
		if( source == m_RecordField && e.getClickCount() == 2 )
			showBibOrder();
	}


	/** Invoked when the mouse enters a component.
	*/
	public void mouseEntered( MouseEvent e )
	{
	}


	/** Invoked when the mouse exits a component.
	*/
	public void mouseExited( MouseEvent e )
	{
	}


	/** Invoked when a mouse button has been pressed on a component.
	*/
	public void mousePressed( MouseEvent e )
	{
	}


	/** Invoked when a mouse button has been released on a component.
	*/
	public void mouseReleased( MouseEvent e )
	{
	}

	/**
	 * Corrects the day element of the BBU cover difference at a year end. The year comes from
	 * cover date 0, and the month from cover date 1, or from trans date 1 when the cover month is
	 * empty. Both must be numeric, because parseInt throws otherwise.
	 */
	private void updateBBUCoverYmdForLeapYear( int[] BBUCoverYmd, boxmodel m ) {
		int year = Integer.parseInt( m.getCoverDate( 0 ) );
		int month;
		if ( !"".equals( m.getCoverDate( 1 ) ) ) {
			month = Integer.parseInt( m.getCoverDate( 1 ) );
		} else {
			month = Integer.parseInt( m.getTransDate( 1 ) );
		}
		// For month 12, the day difference goes up by one when the cover year is a leap year and
		// down by one when only the following year is.
		if ( isLeap( year ) && month == 12 ) {
			BBUCoverYmd[2] ++;
		}
		else if ( isLeap( year + 1 ) && month == 12 ) {
			BBUCoverYmd[2] --;
		}
	}

	/**
	 * Gregorian rule: a year divisible by 400 is a leap year, and so is one divisible by 4 but not
	 * by 100. A century year not divisible by 400 is not.
	 */
	private boolean isLeap( int year )
	{
	  if ( ( ( year % 400 ) == 0 ) || ( ( ( year % 4 ) == 0 )
			  && ( ( year % 100 ) != 0 ) ) ) {
		return true;
	  }
	  return false;
	}

}
