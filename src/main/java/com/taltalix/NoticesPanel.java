package com.taltalix;

import com.taltalix.circ.LocationPanel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.FilePrinter;
import com.taltalix.print.Printer;
import com.taltalix.print.ServerPrintDoc;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.JLabel;
import com.taltalix.resources.IconProxy;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import java.awt.Component;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.FileNotFoundException;
import javax.swing.ListSelectionModel;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import javax.swing.JComponent;
import com.taltalix.print.LocalPrinter;
import javax.print.DocFlavor;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.Color;
import java.awt.Font;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import java.awt.Point;
import java.util.Date;
import java.util.List;
import javax.swing.event.PopupMenuEvent;

/**
 * Panel for notice criteria that can be saved to and loaded from the server as a job. m_NoticesJob
 * holds the criteria as last saved or loaded and is the baseline for change detection. A null
 * m_sKey means the job has never been saved.
 */
//-----------------------------------------------------------------------
class NoticesPanel extends iiipanel implements ActionListener
{
	
	// Panels
	private NoticesTypePanel m_NoticesTypePanel;
	private LocationPanel m_LocationPanel;
	private PullDownLimitsPanel m_PullDownLimitsPanel;	
	private NoticesButtonPanel m_NoticesButtonPanel;
	private PrintTelPanel m_PrintTelPanel;	
	private AddressFormatPanel m_AddressFormatPanel;
	private AddressPanel m_AddressPanel;
	private AutoNoticesPanel m_AutoNoticesPanel;
	private EOGroupsPanel m_EOGroupsPanel;
	private PRChargesPanel m_PRChargesPanel;
	private LimitPtypesPanel m_LimitPtypesPanel;	
	/************************************************************************
	Variable to hold a reference to the NoticesSendPanel (notices, send and
	pend tables) of this form.
	************************************************************************/
	NoticesSendTablePanel m_NoticesSendTablePanel;	

	private JPanel m_NoticesTypeOptionsPanel;
	private JPanel m_OptionCardPanel;
	private JPanel m_BlankPanel;
	private JProgressBar m_ProgressBar;

	// Dialogs	
	private milmsgbox m_Dialog;
	private String m_ErrorMessage;	
	
	private iiisplitpane m_SplitPane;
	private int m_nSplitPaneDividerLocation;

	//
	//  milstring object for resource strings & multi-language support
	//
	public static milstring m_String = milstring.getInstance();
	
	// Init values
	private boolean m_bIsAuthorized;
	private int m_nMaxOverdueLevels;	
	private int m_nHourlyMaxOverdueLevels;
	
	private boolean m_bOfferInnPageSlip;
	
	private boolean m_bHasPrenotice;
	
	private NoticesEOs m_DefaultEOs;
	private NoticesEOs m_NoticesEOs;
	private String m_sCurrentPortlocaName;

	private iiiaction m_CloseAction;
	private iiiaction m_AlignPrinterAction;
	private iiiaction m_PrintAction;
	private iiiaction m_PrepareAction;
	private iiiaction m_SaveAsAction;
	private iiiaction m_SaveAction;
	
	private statusbar m_StatusBar;
	
	private boolean m_bViewOnly;
	
	// following are not final since we change them when we save/load jobs
	private String m_sKey = null;
	private String m_sJobName = "";
	
	private FTPDetails m_FTPDetails;
	private JobFTPPanel m_JobFTPPanel;
	
	private NoticesJob m_NoticesJob;
	private NoticesJob m_DefaultJob;
	
 	private boolean m_bFirstTimeInMode = true;
	
	/**
	 * Read once when the panel is built, and the subpanels decide their layout from it.
	 */
	private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
	
	
	/** Creates a new instance of NoticesPanel */
	public NoticesPanel()
	{
		setName( "NoticesPanel" );

		// Only a status of exactly "ok" loads the init values and builds the child panels; any
		// other status, or none, returns with every panel still null.
		Hashtable h = milnoticesprotocol.doNoticesInit();
		String sStatus = (String)h.get( "status" );
		if( sStatus != null && sStatus.compareTo( "ok" ) == 0 ){
			loadInitValues(h);			
		} else{
			return;
		}
	
		m_NoticesTypePanel = new NoticesTypePanel(this, this, 
			m_DefaultEOs.getOfferItemPageList(), m_DefaultEOs.getOfferBibPageList(), 
			m_bOfferInnPageSlip, m_DefaultEOs.getOfferTNS(), m_bHasPrenotice, 
			m_DefaultEOs.getPromptOrganizationAddress());

		m_LocationPanel = new LocationPanel(m_sCurrentPortlocaName, 363, 
			milnoticesprotocol.isGuru(), milnoticesprotocol.getVersion() == 0 );
			
		m_PullDownLimitsPanel = new PullDownLimitsPanel(this, 
			m_nMaxOverdueLevels, m_nHourlyMaxOverdueLevels, 
			m_DefaultEOs.getBillsAndFinesMinAmount(), m_DefaultEOs.getDisableChangeAddress());

		// Email routing is offered only when the circulation email EO element is non-empty.
		boolean bOfferEmail = milcirceos.getInstance().getEmailEoElement(true, 0).equals("") ? false : true;
		m_NoticesButtonPanel = new NoticesButtonPanel(this, bOfferEmail);
			
		m_PrintTelPanel = new PrintTelPanel(this);
				
		m_AddressFormatPanel = new AddressFormatPanel(this, m_DefaultEOs.getPromptJapaneseFormat(), 
			false, m_DefaultEOs.getPromptOrganizationAddress());
		
		m_AddressPanel = new AddressPanel(m_DefaultEOs.getShowFirmAddress());
		
		boolean bOfferSMS = m_DefaultEOs.getOfferSMS();

		// The offer route button logic is controlled by the eo.
		m_NoticesSendTablePanel = new NoticesSendTablePanel(this, null, 
			m_DefaultEOs.getOfferTNS(), bOfferEmail, bOfferSMS);
		
		m_NoticesTypeOptionsPanel = new JPanel();
		m_OptionCardPanel = new JPanel();
		m_BlankPanel = new JPanel();

		// The automatic notices panel exists only for protocol version 2; pack() and the printer
		// checks rely on this and test for it again.
		if( milnoticesprotocol.getVersion() == 2 )
		{
			m_AutoNoticesPanel = new AutoNoticesPanel(this);
			m_FTPDetails = new FTPDetails();
		}
		if( milnoticesprotocol.isGuru() )
		{
			m_EOGroupsPanel = new EOGroupsPanel(this, m_DefaultEOs.getEOGroup(), this);	
		}
			
		m_PRChargesPanel = new PRChargesPanel(this);			
		
		m_LimitPtypesPanel = new LimitPtypesPanel();
	}
	
	/**
	 * Reads the init reply into m_DefaultEOs and the level and flag fields. Every flag is "1" for
	 * true, and any other number is false.
	 */
	private void loadInitValues(Hashtable h)
	{
		String sOdLvl = (String)h.get( "odues_max_level" );
		String sHrOdLvl = (String)h.get( "hrodues_max_level" );
		
		String sPromptJapf = (String)h.get( "prompt_japanese_format" );
		String sPromptFirm = (String)h.get( "prompt_firm_address" );	
		String sDisableChangeAddress = (String)h.get( "disable_change_address" );		
		String sPromptOrg= (String)h.get( "prompt_organization_address" );
		
		String sCurrentPortlocaName = (String)h.get( "current_portloca_name" );
		String sBillsAndFinesMinAmount = (String)h.get( "min_fine" );
		
		String sOfferItemPageList = (String)h.get( "offer_item_page_list" );
		String sOfferBibPageList = (String)h.get( "offer_bib_page_list" );
		String sOfferInnPageSlip = (String)h.get( "offer_inn_page_slip" );

		String sOfferTNS = (String)h.get( "offer_tns" );
		String sMultMsg = (String)h.get( "mult_msg" );
		String sCheckoutCircText = (String)h.get( "nCheckoutCircText" );
		String sEOGroup = (String)h.get( "nEOGroup" );
		
		String sHasPrenotice = (String)h.get( "bHasPrenotice" );

		// nEOGroup is parsed first because NoticesEOs is built from it. A missing or non-numeric
		// value (parseInt throws NumberFormatException for null too) stops parsing there. Every
		// field after it keeps its default, and if nEOGroup itself fails, m_DefaultEOs stays null.
		try
		{
			int i;
			i = Integer.parseInt( sEOGroup );
			m_DefaultEOs = new NoticesEOs( i );
			
			m_DefaultEOs.setBillsAndFinesMinAmount(sBillsAndFinesMinAmount);			
			
			m_nMaxOverdueLevels = Integer.parseInt( sOdLvl );
			m_nHourlyMaxOverdueLevels = Integer.parseInt( sHrOdLvl );			
			
			i = Integer.parseInt( sPromptJapf );			
			m_DefaultEOs.setPromptJapaneseFormat( i == 1 ? true : false );		
			
			i = Integer.parseInt( sPromptFirm );			
			m_DefaultEOs.setShowFirmAddress( i == 1 ? true : false );

			i = Integer.parseInt( sDisableChangeAddress );	
			m_DefaultEOs.setDisableChangeAddress( i == 1 ? true : false );
			
			i = Integer.parseInt( sPromptOrg );			
			m_DefaultEOs.setPromptOrganizationAddress( i == 1 ? true : false );
			
			i = Integer.parseInt( sOfferItemPageList );			
			m_DefaultEOs.setOfferItemPageList( i == 1 ? true : false );
			
			i = Integer.parseInt( sOfferBibPageList );			
			m_DefaultEOs.setOfferBibPageList( i == 1 ? true : false );
			
			i = Integer.parseInt( sOfferInnPageSlip );			
			m_bOfferInnPageSlip = i == 1 ? true : false;
			
			i = Integer.parseInt( sOfferTNS );			
			m_DefaultEOs.setOfferTNS( i == 1 ? true : false );
			
			m_sCurrentPortlocaName = sCurrentPortlocaName;
			
			i = Integer.parseInt( sMultMsg );			
			m_DefaultEOs.setMultMsg( i == 1 ? true : false );			

			i = Integer.parseInt( sCheckoutCircText );			
			m_DefaultEOs.setCheckoutCircText(i);			

			i = Integer.parseInt( sHasPrenotice );			
			m_bHasPrenotice = i == 1 ? true : false;

		}
		catch( NumberFormatException e )
		{
			//Don't do anything
		}
		
		// Both fields now refer to the same NoticesEOs object, so a change made through either one
		// is seen by both.
		m_NoticesEOs = m_DefaultEOs;
	}	
	
	public void disableCriteriaPanel()
	{
		setEnabled( false );
	}	
	
	public void showEmptyStatusBar()
	{
		m_NoticesSendTablePanel.setEmptyStatusBar();
	}		
	
	/**
	 * Disabling also marks the panel view-only, which makes the address and patron limit dialogs
	 * open read-only with just an OK button.
	 */
	public void setEnabled( boolean bEnable )
	{
		m_bViewOnly = !bEnable;
		// In protocol version 0, Close is enabled only while the criteria are locked; in later
		// versions it always stays enabled.
		if( milnoticesprotocol.getVersion() == 0 )
		{
			m_CloseAction.setEnabled( !bEnable );
		}
		else
		{
			m_CloseAction.setEnabled( true );
		}
		iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
		actionMgr.enableMenu( "Selec&t Printer", bEnable );
		m_NoticesTypePanel.setEnabled( bEnable );
		m_NoticesButtonPanel.setEnabled( bEnable );		
		m_LocationPanel.setEnabled( bEnable );
		
		m_PullDownLimitsPanel.setEnabled( bEnable );
		
		m_PrintTelPanel.setEnabled( bEnable );
	
		// The address format panel is only packed and laid out when one of these prompts is set,
		// so it is only toggled then.
		if( m_NoticesEOs.getPromptJapaneseFormat() ||
			m_NoticesEOs.getPromptOrganizationAddress())
		{
			m_AddressFormatPanel.setEnabled( bEnable );
		}
		
		// The actions may not have been created.
		if (m_PrepareAction != null) {
			m_PrepareAction.setEnabled( bEnable );	
		}
		if (m_SaveAsAction != null) {
			m_SaveAsAction.setEnabled( bEnable );
		}
				
		if (m_SaveAction != null) {
			m_SaveAction.setEnabled( bEnable  );
		}
		if( m_AutoNoticesPanel != null ){
			m_AutoNoticesPanel.setEnabled( bEnable );	
		}
		if( m_EOGroupsPanel != null )
			m_EOGroupsPanel.setEnabled( bEnable );
		m_PRChargesPanel.setEnabled( bEnable );
	}
	
	/**
	 * Builds the whole layout and must run after the constructor has succeeded. Child panels are
	 * packed before their tooltip texts are copied onto the buttons that open them.
	 */
	public void pack()
	{
		Border emptyBorder = BorderFactory.createEmptyBorder( 0, 3, 0, 0 );
		Border innerBorder = BorderFactory.createEtchedBorder();
		setBorder( BorderFactory.createCompoundBorder( innerBorder, emptyBorder ) );
		setLayout( new BorderLayout() );	
		
		m_NoticesTypePanel.pack();
		m_NoticesButtonPanel.pack();	
		m_LocationPanel.pack();	
		m_AddressPanel.pack();
		m_PullDownLimitsPanel.pack();
		m_PrintTelPanel.pack();	
		
		if( m_DefaultEOs.getPromptJapaneseFormat() ||
			m_DefaultEOs.getPromptOrganizationAddress())
		{
			m_AddressFormatPanel.pack();
		}
		
		m_NoticesSendTablePanel.pack();

		if( milnoticesprotocol.getVersion() == 2 )
			m_AutoNoticesPanel.pack();
		if( m_EOGroupsPanel != null )
			m_EOGroupsPanel.pack();
			
		m_PRChargesPanel.pack();
		m_LimitPtypesPanel.pack();		
		
		m_PullDownLimitsPanel.setAddressButtonToolTipText( m_AddressPanel.getToolTipText() );
		m_PRChargesPanel.setLimitPtypeButtonToolTipText( m_LimitPtypesPanel.getToolTipText() );

		JPanel toppanel = new JPanel( new GridBagLayout() );
		toppanel.add( m_NoticesTypePanel, new iiigbc( 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		toppanel.add( m_LocationPanel, new iiigbc( 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		toppanel.add( m_NoticesButtonPanel, new iiigbc( 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		if( milnoticesprotocol.getVersion() == 2 )
		{
			toppanel.add( m_AutoNoticesPanel, new iiigbc( 0, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );	
		}

		//Creating main panel for noticesTypeOptionsPanel
		m_NoticesTypeOptionsPanel.setLayout( new GridBagLayout() );
		
		// Card panel switching between the options panel and a blank panel.
		m_OptionCardPanel.setLayout( new CardLayout() );
		m_OptionCardPanel.add("options", m_NoticesTypeOptionsPanel);
		m_OptionCardPanel.add("blank", m_BlankPanel);
		
		m_NoticesTypeOptionsPanel.setBorder( BorderFactory.createTitledBorder( m_String.getString( "Options" )));

		m_NoticesTypeOptionsPanel.add( m_PRChargesPanel, new iiigbc( 0, 0, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		m_NoticesTypeOptionsPanel.add( m_PullDownLimitsPanel, new iiigbc( 0, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		if( m_DefaultEOs.getPromptJapaneseFormat() ||
			m_DefaultEOs.getPromptOrganizationAddress())
			m_NoticesTypeOptionsPanel.add( m_AddressFormatPanel, new iiigbc( 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) ); 
		m_NoticesTypeOptionsPanel.add( m_PrintTelPanel, new iiigbc( 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );

		if( m_EOGroupsPanel != null )
			toppanel.add( m_EOGroupsPanel, new iiigbc( 1, 0, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL ) );
		// With an EO groups panel, the option cards start one row lower. Version 2 gives them a
		// height of 3 instead of 4.
		toppanel.add( m_OptionCardPanel, new iiigbc( 1, m_EOGroupsPanel != null ? 1 : 0, 2, milnoticesprotocol.getVersion() == 2 ? 3 : 4, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL ) );
			
		m_SplitPane = new iiisplitpane( JSplitPane.VERTICAL_SPLIT, false, 
			toppanel, m_NoticesSendTablePanel );
		m_SplitPane.setResizeWeight(0);

		// The divider location is read straight after the split pane is created, before it is
		// shown.
		m_nSplitPaneDividerLocation = m_SplitPane.getDividerLocation();
		
		add( m_SplitPane, BorderLayout.CENTER );		
		
		// Setting the current index again still fires an ActionEvent, so listeners react to the
		// initial notice type as if the user had just chosen it.
		JComboBox jcb = m_NoticesTypePanel.getComboBox();
		int i = jcb.getSelectedIndex();
		jcb.setSelectedIndex( i );
		
		// The default job is set up only for protocol version 1 and above, after all panels are
		// packed.
		if( milnoticesprotocol.getVersion() >= 1 ){
			initDefaultJob();
		}
	}

	public void refreshPanel()
	{
		m_NoticesTypePanel.addAuthorizedComboBoxItems();
	}
	
	/**
	 * Returns the nearest enclosing JDialog, or null when this panel is not hosted in one.
	 */
	public JDialog getTopLevelJDialog()
	{
		for( Container c = getParent(); c != null; c = c.getParent() )
		{
			if( c instanceof JDialog )
			{
				return (JDialog)c;
			}
		}
		
		return null;
	}	
	
	/**
	 * The model is backed up before reset so that anything other than Save can restore it. Option
	 * 0 keeps the edits. Cancel, closing the dialog, or any other result restores the backup. In
	 * view-only mode, OK is option 0, but nothing could have been edited.
	 */
	private void changeAddress()
	{
		m_AddressPanel.backupModel();
		m_AddressPanel.reset();
		m_Dialog = new milmsgbox( m_String.getString( "Change Address" ),
								  milmsgbox.PLAIN_DIALOG );
		m_Dialog.addObjElement( m_AddressPanel );

		if( !m_bViewOnly )
		{
			m_Dialog.addOptButton( "&Save" );
			m_Dialog.addOptButton( "&Cancel" );
			m_AddressPanel.setEditable( true );
		}
		else
		{
			m_Dialog.addOptButton( "&OK" );
			m_AddressPanel.setEditable( false );
		}
		
		Object oResult = m_Dialog.showDialog( this );
		
		int nOptionNum = ((Integer)oResult).intValue();
		
		switch( nOptionNum )
		{
			// Save
			case 0:
				break;
			// Do not save
			case 1:
			default:
				m_AddressPanel.restoreBackupModel();
				break;
		}
		
		// Refreshed after either outcome so the button tooltip matches the kept address.
		m_PullDownLimitsPanel.setAddressButtonToolTipText( m_AddressPanel.getToolTipText() );				
		m_Dialog = null;
	}			
	
	/**
	 * Same backup, Save and restore rules as changeAddress(), applied to the patron type limits.
	 */
	private void changePtypeLimit()
	{
		m_LimitPtypesPanel.backupModel();
		m_LimitPtypesPanel.reset();
		m_Dialog = new milmsgbox( m_String.getString( "Patron Limit" ),
								  milmsgbox.PLAIN_DIALOG );
		m_Dialog.addObjElement( m_LimitPtypesPanel );

		if( !m_bViewOnly )
		{
			m_Dialog.addOptButton( "&Save" );
			m_Dialog.addOptButton( "&Cancel" );
			m_LimitPtypesPanel.setEditable( true );
		}
		else
		{
			m_Dialog.addOptButton( "&OK" );
			m_LimitPtypesPanel.setEditable( false );
		}
		
		Object oResult = m_Dialog.showDialog( this );
		
		int nOptionNum = ((Integer)oResult).intValue();
		
		switch( nOptionNum )
		{
			// Save
			case 0:
				break;
			// Do not save
			case 1:
			default:
				m_LimitPtypesPanel.restoreBackupModel();
				break;
		}
		
		m_PRChargesPanel.setLimitPtypeButtonToolTipText( m_LimitPtypesPanel.getToolTipText() );		 		
		m_Dialog = null;
	}	
	
	public void setFirstTimeInMode( boolean bFirstTime )
	{
		m_bFirstTimeInMode = bFirstTime;
	}
	
	/**
	 * In automatic mode, a null key starts a fresh FTPDetails and drops any earlier one.
	 */
	public void setKey( String sKey )
	{
		m_sKey = sKey;
		if( m_AutoNoticesPanel != null && m_sKey == null )
		{
			m_FTPDetails = null;
			m_FTPDetails = new FTPDetails();
		}
	}
	
	/**
	 * Loops until the user confirms alignment, cancels printer selection, or declines to pick
	 * another printer. The first call in a mode always goes through printer selection, even when a
	 * valid printer is already set.
	 */
	public void alignPaper()
	{
		boolean bRepeat = true;
		boolean bValidPrinterSelected = false;
		boolean bSelectAgain = false;
		while( bRepeat )
		{
			bValidPrinterSelected = isPrinterSelected();
			if( bSelectAgain || m_bFirstTimeInMode || !bValidPrinterSelected )
			{
				m_bFirstTimeInMode = false;
				if( !bValidPrinterSelected ){
					showChangePrinterSelectionDialog( true );
				
				}
				// After a failed alignment, false is passed so the selection is not treated as
				// already valid. If selection still ends without a usable printer, the loop stops.
				if( !setPrinter( bSelectAgain ? false : bValidPrinterSelected ) ){
					bRepeat = false;
				}
				bSelectAgain = false;
				continue;
			}
			
			m_bFirstTimeInMode = false;
			Hashtable h = milnoticesprotocol.doAlignPrinter();
			String sStatus = (String)h.get( "status" );
			if( sStatus != null && sStatus.compareTo( "ok" ) == 0 )
			{
				milmsgbox msg = new milmsgbox( milmsgbox.YESNOCL_DIALOG );
				msg.addMessage( m_String.getString(  "Is the paper aligned?" ) );
				int result = ((Integer)msg.showDialog( this )).intValue();

				// Results 0 and -2 end the loop; any other answer aligns again.
				if( result == 0 || result == -2 )
				{
					bRepeat = false;
				}
			}
			else
			{
				milmsgbox msg = new milmsgbox( milmsgbox.YESORNO_DIALOG );
				msg.addMessage( m_String.getString( "Failed to align paper on current printer." ) );
				msg.addMessage( m_String.getString( "Select another printer?" ) );
				int result = ((Integer)msg.showDialog( this )).intValue();

				// Result -1 gives up; any other answer reopens printer selection on the next pass.
				if( result == -1 )
				{
					bRepeat = false;
				}
				else
				{
					bSelectAgain = true;
				}
			}
		}
	}
	
	/**
	 * Explains why the current printer is not usable, checking in this order: no printer, FTP
	 * needing a file printer with a filename, automatic mode needing a file or email printer, and
	 * version 2 needing a network printer. With none of these, the box shows with no message
	 * added.
	 */
	private void showChangePrinterSelectionDialog( boolean bDetectFilePrinter )
	{
		milmsgbox msgBox = new milmsgbox( 
			m_String.getString( "$SYSTEM_TYPE Notices" ), milmsgbox.WARNING_DIALOG );
		Printer p = milprinter.getFormPrinter().getPrinter();
		if( p == null ){
			if( bDetectFilePrinter && m_AutoNoticesPanel != null 
				&& m_AutoNoticesPanel.isAutomatic() 
				&& m_AutoNoticesPanel.isSendViaFTP() ){
				msgBox.addMessage( m_String.getString(
					"A file save printer must be selected " ) );
			}
			else if( m_AutoNoticesPanel != null 
				&& m_AutoNoticesPanel.isAutomatic() ){
				msgBox.addMessage( m_String.getString(
					"A file save or email printer must be selected " ) );
			}
			else{
				msgBox.addMessage( m_String.getString( 
					"A printer must be selected to proceed." ) );
			}
		}
		else if( bDetectFilePrinter && m_AutoNoticesPanel != null 
			&& m_AutoNoticesPanel.isAutomatic() 
			&& m_AutoNoticesPanel.isSendViaFTP() 
			&& !( p instanceof FilePrinter 
			&& ((FilePrinter)p).hasFilename() ) ){
			msgBox.addMessage( m_String.getString(
				"A file save printer must be selected " ) );
		}	
		else if( m_AutoNoticesPanel != null 
			&& m_AutoNoticesPanel.isAutomatic() 
			&& !(p instanceof FilePrinter
			&& ((FilePrinter)p).hasFilename())
			&& !( p instanceof EmailPrinter) ){
			msgBox.addMessage( m_String.getString(
				"A file save or email printer must be selected " ) );
		}		
		else if( p.isLocal() && milnoticesprotocol.getVersion() == 2 ){
			msgBox.addMessage( m_String.getString( 
				"A network printer must be selected to proceed." ) );
		}
		
		msgBox.showDialog( this );
	}
	
	public boolean isPrinterSelected()
	{
		return isPrinterSelected( true );
	}
	
	/**
	 * The form printer's parent is set before it is queried. Extra rules apply only in version 2
	 * automatic mode with bDetectFilePrinter set: a local printer is rejected, FTP needs a
	 * FilePrinter with a filename, and otherwise a FilePrinter with a filename or an EmailPrinter
	 * is needed.
	 */
	private boolean isPrinterSelected( boolean bDetectFilePrinter )
	{
		milprinter.getFormPrinter().setParent( AppContext.getAppContext().getMainPanel() );
		Printer p = milprinter.getFormPrinter().getPrinter();
		if( p == null )
		{
			return false;
		}
		else if( milnoticesprotocol.getVersion() == 2
			&& bDetectFilePrinter 
			&& m_AutoNoticesPanel != null 
			&& m_AutoNoticesPanel.isAutomatic() )
		{
			if( p.isLocal() ||
				(m_AutoNoticesPanel.isSendViaFTP() && 
				!( p instanceof FilePrinter && ((FilePrinter)p).hasFilename() ) )
				||
				(!(p instanceof FilePrinter && ((FilePrinter)p).hasFilename())
				&& !( p instanceof EmailPrinter) )
				)
			{
				return false;
			}
		}
		return true;
	}
	
	public boolean setPrinter( boolean bValidPrinterSelected )
	{
		milprinter.getFormPrinter().selectForDocument( new ServerPrintDoc(), bValidPrinterSelected, false );
		return isPrinterSelected();
	}	
	
	public boolean checkLocation()
	{
		if( m_LocationPanel.getProtoString() == null )
		{
			milmsgbox msgbox = new milmsgbox( "Select Location Missing",
										      milmsgbox.WARNING_DIALOG );
			msgbox.addMessage( m_String.getString( "Please select a location." ) );
			msgbox.showDialog( this );
			m_LocationPanel.requestSelectLocationFocus();
			return false;
		}	
		
		return true;
	}
	
	/**
	 * The PR range is checked only for PR charges or PR checkouts notices; other types always
	 * pass.
	 */
	private boolean isRangeOkay()
	{
		if( ( m_NoticesTypePanel.isPRCharges() || m_NoticesTypePanel.isPRCheckouts() )
			&& !m_PRChargesPanel.isRangeValid() )
		{
			return false;
		}			

		return true;
	}
	
	/**
	 * Location, range and printer checks run before prepare or print. Preparing passes !bPrepare,
	 * so the automatic-mode printer rules apply only when printing.
	 */
	private boolean prepareStuff( boolean bPrepare )
	{
		if( !checkLocation() ){
			return false;
		}
		
		if( !isRangeOkay() ){
			return false;
		}
		
		boolean bValidPrinterSelected = false;

		{
			bValidPrinterSelected = isPrinterSelected( !bPrepare );
		
			if( !bValidPrinterSelected || m_bFirstTimeInMode )
			{
				// Only version 0 clears the first-time flag here; later versions reopen printer
				// selection on every prepare and print until the flag is reset elsewhere.
				if( milnoticesprotocol.getVersion() == 0 ){
					m_bFirstTimeInMode = false;
				}
				
				if( !bValidPrinterSelected ){
					showChangePrinterSelectionDialog( !bPrepare );
				}
			
				// Only version 0 passes along whether the current printer is already valid.
				if( !milprinter.getFormPrinter().selectForDocument( new ServerPrintDoc(),
					milnoticesprotocol.getVersion() == 0 ? bValidPrinterSelected : false, 
					true ) ){
					return false;
				}
				
				if( !isPrinterSelected( !bPrepare ) )
				{
					// Another explanation is shown for any version of 1 or above, but for version
					// 0 only when preparing.
					if( milnoticesprotocol.getVersion() == 0 && bPrepare ||
						milnoticesprotocol.getVersion() >= 1 ){
							showChangePrinterSelectionDialog( !bPrepare );
					}
					
					return false;
				}	
			}
		}
		
		return true;
	}	

	
	// returns a nonzero code identifying the first criterion that differs
	// from the current job, or 0 if nothing changed
	private int jobDataChanged() {
		// A job without a key always counts as changed, so closing a never-saved job always
		// prompts.
		if (m_sKey == null)
			return 1;
		if (m_NoticesTypePanel.getProtoString().compareTo(
				m_NoticesJob.getNoticeType()) != 0)
			return 2;
		String sLocPanelValue = m_LocationPanel.getProtoString();
		// A null location from the panel is not compared.
		if ((sLocPanelValue != null)
				&& (sLocPanelValue.compareTo(m_NoticesJob.getLocation()) != 0))
			return 3;
		// Portloca only matters for "current"; setJobFromCriteria stores 0 for every other
		// location.
		if (m_NoticesJob.getLocation().equals("current")
				&& m_LocationPanel.getPortloca() != m_NoticesJob.getPortloca())
			return 4;
		if (m_AddressPanel.getAddressOneProtoString().compareTo(
				m_NoticesJob.getAddressOne()) != 0)
			return 5;
		if (m_AddressPanel.getAddressTwoProtoString().compareTo(
				m_NoticesJob.getAddressTwo()) != 0)
			return 6;
		if (m_AddressPanel.getFirmAddressProtoString().compareTo(
				m_NoticesJob.getFirmAddress()) != 0)
			return 7;
		if (m_PullDownLimitsPanel.getOdProtoString().compareTo(
				m_NoticesJob.getOdueLevel()) != 0)
			return 8;
		if (m_PullDownLimitsPanel.getOd2ndProtoString().compareTo(
				m_NoticesJob.getOdue2ndLevel()) != 0)
			return 9;
		if (m_NoticesButtonPanel.getSortProtoString().compareTo(
				m_NoticesJob.getSort()) != 0)
			return 10;
		// Address format choices count only when the matching prompt is enabled.
		if (m_NoticesEOs.getPromptJapaneseFormat()
				&& ((m_AddressFormatPanel.isJapaneseFormatSelected() != m_NoticesJob
						.getUseJapanese())))
			return 11;
		if (m_NoticesEOs.getPromptOrganizationAddress()
				&& ((m_AddressFormatPanel.isOrganizationAddressSelected() != m_NoticesJob
						.getUseOrganization())))
			return 12;
		if (m_PrintTelPanel.isTelSelected() != m_NoticesJob.getPrintTel())
			return 13;
		if (m_PrintTelPanel.isTotalSelected() != m_NoticesJob.getIncludeTotal())
			return 14;
		// Auto-notice and FTP settings are compared only when that panel exists. m_FTPDetails must
		// then be non-null; setCriteriaFromJob creates it.
		if (m_AutoNoticesPanel != null) {
			if (m_AutoNoticesPanel.isAutomatic() != m_NoticesJob
					.getAutoNoticesOn())
				return 15;
			if (m_AutoNoticesPanel.isMoveAll2Print() != m_NoticesJob
					.getAll2Print())
				return 16;
			if (m_AutoNoticesPanel.isSendViaFTP() != m_NoticesJob
					.getSendViaFTP())
				return 17;
			if (m_FTPDetails.getProtoString().compareTo(
					m_NoticesJob.getFTPData()) != 0)
				return 18;
		}
		milprinter mp = milprinter.getFormPrinter();
		Printer p = mp.getPrinter();
		// With no form printer the output file and printer ID are not compared.
		if (p != null) {
			String sDest = p.getDestination(mp);
			if ((sDest == null) || (!sDest.equals(m_NoticesJob.getOutputFile())))
				return 19;
			if (!p.getPrinterID().equals(m_NoticesJob.getPrinterId()))
				return 20;
		}
		// the EO groups panel may not exist
		if ((m_EOGroupsPanel != null)
				&& ((m_EOGroupsPanel.getCurrentEOGroup() != m_NoticesJob
						.getEOGroup())))
			return 21;
		if (m_PRChargesPanel.getPatronRangeProtoString().compareTo(
				m_NoticesJob.getPatronRange()) != 0)
			return 22;
		if (m_PRChargesPanel.getChargesIncurredAfterProtoString().compareTo(
				m_NoticesJob.getChargeAfterDate().toString()) != 0)
			return 23;
		if (m_PRChargesPanel.getChargesIncurredBeforeProtoString().compareTo(
				m_NoticesJob.getChargeBeforeDate().toString()) != 0)
			return 24;
		if (m_PRChargesPanel.getChargesTransferredAfterProtoString()
				.compareTo(m_NoticesJob.getTransferAfterDate().toString()) != 0)
			return 25;
		if (m_PRChargesPanel.getChargesTransferredBeforeProtoString()
				.compareTo(m_NoticesJob.getTransferBeforeDate().toString()) != 0)
			return 26;
		if (m_PRChargesPanel.getAmountGreaterThanProtoString().compareTo(
				m_NoticesJob.getChargeAmountMin().toUnformattedString()) != 0)
			return 27;
		if (m_PRChargesPanel.getAmountLessThanProtoString().compareTo(
				m_NoticesJob.getChargeAmountMax().toUnformattedString()) != 0)
			return 28;
		if (m_PRChargesPanel.getCheckoutLimitProtoString().compareTo(
				m_NoticesJob.getCheckoutLimit()) != 0)
			return 29;
		// The circ text is compared only for checkout-type notices. The int is turned into a
		// string by concatenating it with "".
		if (m_NoticesTypePanel.isPRCheckouts()
				&& m_PRChargesPanel.getCheckoutCircTextProtoString()
						.compareTo("" + m_NoticesJob.getCheckoutCircText()) != 0)
			return 30;
		if (m_LimitPtypesPanel.getPtypeProtoString().compareTo(
				m_NoticesJob.getPatronPtypeLimit()) != 0)
			return 31;
		if (m_NoticesButtonPanel.getEmailSubject() != m_NoticesJob.getEmailSubjectText())
			return 32;
		return 0;
	}

	private void doCloseFromJob() {
		// if anything has changed, prompt for save before closing
		JDialog d = getTopLevelJDialog();
		if (d == null)
			return;
		int changed = 0;
		if ((changed = jobDataChanged()) > 0) {
			milmsgbox m = new milmsgbox(m_String.getString("Close Job"), milmsgbox.YESNOCL_DIALOG);
			if (m_sKey == null)
				m.addObjElement(new JLabel(m_String.getString("Save new job?")));
			else
				m
						.addObjElement(new JLabel(
								m_String.getString("The data has changed.  Save changes?")));
			Object output = m.showDialog(this);
			// A reply of -1 closes without saving. Yes saves and closes only if the save succeeds.
			// Any other reply leaves the dialog open.
			switch (((Integer) output).intValue()) {
			case -1:
				break;
			case 0: // yes
				if (!saveHandler(false, true))
					return; // stay open if saving failed
				break;
			default:
				return;
			}
		}
		// Clearing the job and name here means the next job starts with no baseline.
		m_NoticesJob = null;
		m_sJobName = "";
		d.hide();
	}
	public void doClose() {
		// Protocol version 0 has no saved jobs, so closing only resets the criteria.
		if (milnoticesprotocol.getVersion() == 0) {
			resetNoticeCriteria();
		} else {
			if (!m_NoticesSendTablePanel.isLoaded())
				doCloseFromJob();
			else
				resetNoticeCriteria();
		}
	}

	// this should return false if, for instance, the user hits cancel
	private boolean confirmJobName(boolean bSaveAs) {
		boolean bRetVal = false;
		milmsgbox m = new milmsgbox((bSaveAs || (m_sKey == null)) ? m_String
				.getString("Save Job As?") : m_String.getString("Save Job?"), 5);
		if (m_JobFTPPanel == null) {
			m_JobFTPPanel = new JobFTPPanel(this);
			m_JobFTPPanel.startPanel();
		}
		// A null name is passed for a new job or "save as", so the field starts empty. FTP details
		// are passed only when notices are automatic and sent via FTP.
		m_JobFTPPanel.setData((m_sKey == null || bSaveAs) ? null : m_sJobName,
				(m_AutoNoticesPanel == null || !m_AutoNoticesPanel
						.isAutomatic() || !m_AutoNoticesPanel.isSendViaFTP()) ? null
						: m_FTPDetails);
		m.addObjElement(m_JobFTPPanel);
		m.addOptButton("&OK");
		m.addOptButton("&Cancel");
		Object output = m.showDialog(this);
		switch (((Integer) output).intValue()) {
		case 0: // OK
			m_sJobName = m_JobFTPPanel.getData(m_sJobName, m_FTPDetails);
			bRetVal = true;
		}
		m = null;
		return bRetVal;
	}

	private void setJobFromCriteria(NoticesJob nj, boolean bUseDefaultFTPData) {
		nj.setNoticeType(m_NoticesTypePanel.getProtoString());
		String sLoc = m_LocationPanel.getProtoString();
		// A null location is stored as "". Any location other than "current" stores portloca 0.
		if (sLoc == null)
			sLoc = "";
		nj.setLocation(sLoc);
		nj
				.setPortloca(sLoc.compareTo("current") == 0 ? m_LocationPanel
						.getPortloca()
						: 0);
		nj.setAddressOne(m_AddressPanel.getAddressOneProtoString());
		nj.setAddressTwo(m_AddressPanel.getAddressTwoProtoString());
		nj.setFirmAddress(m_AddressPanel.getFirmAddressProtoString());
		nj.setOdueLevel(m_PullDownLimitsPanel.getOdProtoString());
		nj.setOdue2ndLevel(m_PullDownLimitsPanel.getOd2ndProtoString());
		nj.setSort(m_NoticesButtonPanel.getSortProtoString());
		nj.setUseJapanese(m_AddressFormatPanel.isJapaneseFormatSelected());
		nj.setUseOrganization(m_AddressFormatPanel
				.isOrganizationAddressSelected());
		nj.setPrintTel(m_PrintTelPanel.isTelSelected());
		nj.setIncludeTotal(m_PrintTelPanel.isTotalSelected());
		nj
				.setAutoNoticesOn(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isAutomatic()
						: false);
		nj
				.setAll2Print(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isMoveAll2Print()
						: false);
		nj
				.setSendViaFTP(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isSendViaFTP()
						: false);
		nj.setJobName(m_sJobName);
		milprinter mp = milprinter.getFormPrinter();
		Printer p = mp.getPrinter();
		nj.setOutputFile(p != null ? p.getDestination(mp) : null);
		nj.setPrinterId(p != null ? p.getPrinterID() : null);
		String s;
		if (m_AutoNoticesPanel != null) {
			// The default job carries no FTP host data or custom commands, so restoring defaults
			// clears them.
			if (bUseDefaultFTPData)
				s = "::::"; // empty FTP data
			else
				s = m_FTPDetails.getProtoString();
		} else
			s = "";
		nj.setFTPData(s);
		nj
				.setFTPCustomCommands(m_AutoNoticesPanel != null ? bUseDefaultFTPData ? ""
						: m_FTPDetails.getCustomCommand()
						: "");
		nj
				.setSchedule(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.getSchedule() : "");
		// we might not have this panel
		if (m_EOGroupsPanel != null)
			nj.setEOGroup(m_EOGroupsPanel.getCurrentEOGroup());
		nj.setPatronRangeType(m_PRChargesPanel.getPatronRangeTypeProtoString());
		nj.setPatronRange(m_PRChargesPanel.getPatronRangeProtoString());
		nj
				.setPatronPtypeLimit(m_LimitPtypesPanel
						.getPtypeProtoString());
		nj
				.setChargeAfterDate(new com.taltalix.util.MilDenseTimestamp(m_PRChargesPanel
						.getChargesIncurredAfterProtoString()));
		nj
				.setChargeBeforeDate(new com.taltalix.util.MilDenseTimestamp(m_PRChargesPanel
						.getChargesIncurredBeforeProtoString()));
		nj
				.setTransferAfterDate(new com.taltalix.util.MilDenseTimestamp(m_PRChargesPanel
						.getChargesTransferredAfterProtoString()));
		nj
				.setTransferBeforeDate(new com.taltalix.util.MilDenseTimestamp(m_PRChargesPanel
						.getChargesTransferredBeforeProtoString()));
		nj
				.setChargeAmountMax(new com.taltalix.connect.money(m_PRChargesPanel
						.getAmountLessThanProtoString()));
		nj
				.setChargeAmountMin(new com.taltalix.connect.money(m_PRChargesPanel
						.getAmountGreaterThanProtoString()));
		nj.setCheckoutLimit(m_PRChargesPanel.getCheckoutLimitProtoString());
		nj.setEmailSubjectText(m_NoticesButtonPanel.getEmailSubject());
		// For checkout notices the panel text must parse as an int; otherwise Integer.parseInt
		// throws NumberFormatException.
		if (nj.getNoticeType().equals("prcheckouts")) {
			int i = Integer.parseInt(m_PRChargesPanel
					.getCheckoutCircTextProtoString());
			nj.setCheckoutCircText(i);
		} else
			nj.setCheckoutCircText(m_NoticesEOs.getCheckoutCircText());
	}

	/**
	 * The defaults are captured once, from the criteria shown on the first call. Later calls
	 * restore that same snapshot.
	 */
	private void initDefaultJob() {
		if (m_DefaultJob == null) {
			m_DefaultJob = new NoticesJob();
			setJobFromCriteria(m_DefaultJob, true);
		}
	}

	public void restoreDefaultCriteria() {
		initDefaultJob();
		// The printer is left unchanged. The EO group is applied.
		setCriteriaFromJob(m_DefaultJob, false, true);
	}

	private void saveJob() {
		// the job data is saved; mirror the current criteria
		m_NoticesJob = null; // make sure
		// A fresh job replaces the baseline, so jobDataChanged compares against what was just
		// saved.
		m_NoticesJob = new NoticesJob();
		setJobFromCriteria(m_NoticesJob, false);
	}

	private void showErrorMessage(String sError) {
		milmsgbox mb = new milmsgbox(m_String.getString("Error"));
		mb.addMessage(sError);
		// we could get a NULL parent but it's probably ok
		mb.showDialog(getTopLevelJDialog());
	}

	final boolean saveHandler(boolean bSaveAs, boolean bExitting) {
		if (!prepareStuff(false))
			return false;	
		if (!confirmJobName(bSaveAs))
			return false; // cancel
		NoticesJob nj = new NoticesJob();
		// we need this here to pass to our server
		setJobFromCriteria(nj, false);
		if ((m_sKey == null) || bSaveAs) {
			// new job or "save as": the server hands back a new key
			Hashtable h = milnoticesprotocol.doNoticesSaveJob(nj, null,
					m_PullDownLimitsPanel.getMinBillsAndFineProtoString());
			// On exit the server reply is not examined, and the caller closes the dialog.
			if (!((m_sKey == null) || bSaveAs) || bExitting)
				return true; // if we're exitting, we're done
			String sStatus = (String) h.get("status");
			// A missing status counts as failure. An error is shown only if the server sent a
			// message.
			if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
				String sError = (String) h.get("error_mesg");
				if (sError != null)
					showErrorMessage(sError);
				return false;
			}
			String sKey = (String) h.get("key");
			if (sKey == null) {
				// if we're expecting a key (but get none), we fail
				return false;
			}
			// The key and baseline change only after the server accepts the job and returns a key.
			m_sKey = sKey;
			saveJob();
			getTopLevelJDialog().setTitle(
					m_String.getString("Notices Job:  ") + m_sJobName);
		} else {
			Hashtable h = milnoticesprotocol.doNoticesUpdateJob(nj, null,
					m_PullDownLimitsPanel.getMinBillsAndFineProtoString(),
					m_sKey);
			String sStatus = (String) h.get("status");
			// A failed update shows the error but still returns true, so a closing dialog still
			// closes.
			if ((sStatus != null) && (sStatus.compareTo("ok") == 0))
				getTopLevelJDialog().setTitle(
						m_String.getString("Notices Job:  ") + m_sJobName);
			else {
				String sError = (String) h.get("error_mesg");
				if (sError != null)
					showErrorMessage(sError);
			}
			// unless exitting, reset our mirrored job
			if (!bExitting) {
				saveJob();
			}
		}
		return true;
	}
	


	final void tryPreparingNotices() {
		if (m_NoticesSendTablePanel != null) {
            if (!prepareStuff(true)) {
                return;
            }
            // The actions are disabled only after a successful load, so a loaded job cannot be
            // prepared or saved again.
            if (m_NoticesSendTablePanel.tryLoading()) {
                if (m_PrepareAction != null) {
                    m_PrepareAction.setEnabled(false);
                }
                if (m_SaveAsAction != null) {
                    m_SaveAsAction.setEnabled(false);
                }
                if (m_SaveAction != null) {
                    m_SaveAction.setEnabled(false);
                }
            }
		}
	}

	private void setCriteriaFromJob(NoticesJob nj, boolean bSetPrinter) {
		setCriteriaFromJob(nj, bSetPrinter, false);
	}

	private void setCriteriaFromJob(NoticesJob nj, boolean bSetPrinter,
			boolean bUpdateCriteriaByEOGroup) {
		m_sJobName = nj.getJobName();
		m_NoticesSendTablePanel.setOfferTNS(m_NoticesEOs.getOfferTNS());
		// The notice type is set before the pull-down limits, because isBillOrFinesType reads the
		// type panel's state.
		m_NoticesTypePanel.setNoticeType(nj.getNoticeType(), this,
				m_NoticesEOs.getOfferItemPageList(), m_NoticesEOs
						.getOfferBibPageList(), m_NoticesEOs.getOfferTNS());
		m_LocationPanel.setLocationValues(nj.getLocation(), nj.getPortloca());
		m_PullDownLimitsPanel.setPullDownLimits(nj.getOdueLevel(), nj
				.getOdue2ndLevel(), m_NoticesEOs.getBillsAndFinesMinAmount(),
				m_NoticesEOs.getDisableChangeAddress(), m_NoticesTypePanel
						.isBillOrFinesType());
		m_NoticesButtonPanel.setSort(nj.getSort());
		m_NoticesButtonPanel.setEmailSubject(nj.getEmailSubjectText());
		m_PrintTelPanel.setPrintTel(nj.getPrintTel(), nj.getIncludeTotal());
		if (m_AddressFormatPanel != null) {
			// Mode is 1 for "prcharges", 2 for "prorgcharges", and 0 for every other type.
			int nMode = 0;
			if (nj.getNoticeType().equals("prcharges"))
				nMode = 1;
			else if (nj.getNoticeType().equals("prorgcharges"))
				nMode = 2;
			m_AddressFormatPanel.setAddressFormats(nj.getUseJapanese(), false, nj
					.getUseOrganization(), m_NoticesEOs
					.getPromptJapaneseFormat(), false, m_NoticesEOs
					.getPromptOrganizationAddress(), nMode);
		}
		m_AddressPanel.setAddressPtypes(nj.getAddressOne(), nj
				.getAddressTwo(), nj.getFirmAddress(), m_NoticesEOs
				.getShowFirmAddress());
		// The tooltip is copied after the address panel is updated, so it shows the new values.
		m_PullDownLimitsPanel.setAddressButtonToolTipText(m_AddressPanel
				.getToolTipText());
		if (m_AutoNoticesPanel != null) {
			m_AutoNoticesPanel.setState(nj.getAutoNoticesOn(), nj.getAll2Print(),
					nj.getSendViaFTP(), nj.getSchedule());
			// The job's FTP data replaces any earlier details.
			m_FTPDetails = null;
			m_FTPDetails = new FTPDetails(nj.getFTPData(), nj.getFTPCustomCommands());
		}
		if (bSetPrinter) {
			milprinter mp = milprinter.getFormPrinter();
			// The printer is switched only if the job's printer ID is found; otherwise the current
			// printer stays.
			Printer p = mp.lookupPrinterByID(nj.getPrinterId());
			if (p != null) {
				p.setDestination(mp, nj.getOutputFile());
				mp.setPrinter(p);
			}
		}
		// The EO group is applied only when requested, and the call then always passes false as
		// its second argument.
		if ((m_EOGroupsPanel != null) && bUpdateCriteriaByEOGroup)
			m_EOGroupsPanel.setEOGroup(nj.getEOGroup(),
					!bUpdateCriteriaByEOGroup, this);
		m_PRChargesPanel.setPRChargesLimits(nj.getPatronRange(),
				nj.getChargeAfterDate().toString(),
				nj.getChargeBeforeDate().toString(),
				nj.getTransferAfterDate().toString(),
				nj.getTransferBeforeDate().toString(),
				nj.getChargeAmountMin().toUnformattedString(), nj
						.getChargeAmountMax().toUnformattedString(),
				nj.getCheckoutLimit(),
				nj.getNoticeType().equals("prcheckouts") ? nj.getCheckoutCircText() : m_NoticesEOs
						.getCheckoutCircText());
		// The ptype tooltip below is copied after this call so it reflects the new range.
		m_LimitPtypesPanel.setPtypeRange(nj.getPatronPtypeLimit());
		m_PRChargesPanel.setLimitPtypeButtonToolTipText(m_LimitPtypesPanel
				.getToolTipText());
	}

	public boolean setCriteriaFromServer(String sKey, boolean bPrepare) {
		// Loading from the server needs protocol version 1 or later; version 0 returns false
		// without loading.
		if (milnoticesprotocol.getVersion() >= 1) {
			// A one-element array to receive the error message when loading fails.
			String[] sArray = new String[1];
			m_NoticesJob = null;
			m_NoticesJob = new NoticesJob();
			if (m_NoticesJob.loadFromServer(sKey, m_nMaxOverdueLevels, sArray)) {
				setCriteriaFromJob(m_NoticesJob, true, true);
				setKey(sKey);
				setFirstTimeInMode(true);
				if (bPrepare) {
					// prepare the loaded job's notices in the background
					iiithread t = new iiithread("saved notices preperation thread") {
						public void run() {
							tryPreparingNotices();
						}
					};
					t.start();
				}
				return true;
			} else {
				showErrorMessage(sArray[0]);
				return false;
			}
		}
		return false;
	}
	
	public boolean quit() {
		return quit(true);
	}

	/**
	 * Always returns true; doGUI and authorization do not change the result.
	 */
	public boolean quit(boolean doGUI) {
		if (doGUI && m_bIsAuthorized) {
		}

		return true;
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		e.getActionCommand();

		// Every type change first hides the type-specific controls and paging-slip setup, and each
		// branch below turns on only what it needs. Without this reset, controls from the
		// previously chosen type would stay visible.
		if (obj == m_NoticesTypePanel.getComboBox()) {
			m_PRChargesPanel.setVisibilityByMode(0);
			m_PullDownLimitsPanel.setOdStuffVisible(false);
            m_PullDownLimitsPanel.setBillsAndFinesStuffVisible(false);
            m_PrintTelPanel.setUpForPagingSlips(false);

            // Paging lists show the "blank" card instead of the options card.
            if (m_NoticesTypePanel.isItemPagingList() || m_NoticesTypePanel.isBibPagingList())
                ((CardLayout)m_OptionCardPanel.getLayout()).show(m_OptionCardPanel, "blank");
            else
                ((CardLayout)m_OptionCardPanel.getLayout()).show(m_OptionCardPanel, "options");
            
            // The address format panel may be absent. Mode 0 is the default, 1 is PR charges and 2
            // is PR organization charges. The same mode drives both the address choice and the
            // checkbox visibility.
            if (m_AddressFormatPanel != null) {
                int nMode = 0;
                if (m_NoticesTypePanel.isPRCharges())
                    nMode = 1;
                else {
                    if (m_NoticesTypePanel.isPROrgCharges())
                        nMode = 2;
                }
                m_AddressFormatPanel.setUseOrganizationAddrByMode(nMode);
                m_AddressFormatPanel.setCheckBoxVisibilityByMode(nMode);
            }

            // The first matching test wins, so the branch order matters. Each branch passes its
            // own send-method code: overdue 0, prenotice 1, print only 3, print and email 2,
            // anything else 0.
            if (m_NoticesTypePanel.isOverdueType()) {
				boolean bIsHourlyOd = m_NoticesTypePanel.isHourlyOdue();
				m_PullDownLimitsPanel.setOdLevels(bIsHourlyOd);
				m_PullDownLimitsPanel.setOdStuffVisible(true);
                m_NoticesSendTablePanel.setAvailableSendMethods(0);
                m_NoticesButtonPanel.offerEmailSubject(true);
			} else if (m_NoticesTypePanel.isPrenoticeType()) {
				boolean bResetPRChargesPanel = false;
                if (bResetPRChargesPanel)
                    m_PRChargesPanel.setPRChargesLimits("", "", "", "", "", "", "", "", 0);
                m_NoticesSendTablePanel.setAvailableSendMethods(1);
                m_NoticesButtonPanel.offerEmailSubject(true);
            } else if (m_NoticesTypePanel.isOnlyPrintOffered()) {
                m_PrintTelPanel.setUpForPagingSlips(m_NoticesTypePanel.isPagingSlip());
                m_NoticesSendTablePanel.setAvailableSendMethods(3);
                // Only print is offered for this type, so no e-mail subject is offered.
                m_NoticesButtonPanel.offerEmailSubject(false);
            } else if (m_NoticesTypePanel.areOnlyPrintAndEmailOffered()) {
				boolean bResetPRChargesPanel = false;
				if (m_NoticesTypePanel.isBillOrFinesType())
					m_PullDownLimitsPanel.setBillsAndFinesStuffVisible(true);
				else if (m_NoticesTypePanel.isPRCharges()) {
					m_PRChargesPanel.setVisibilityByMode(1);
					bResetPRChargesPanel = true;
				} else if (m_NoticesTypePanel.isPROrgCharges()) {
					m_PRChargesPanel.setVisibilityByMode(2);
					bResetPRChargesPanel = true;
				} else if (m_NoticesTypePanel.isPRCheckouts()) {
					m_PRChargesPanel.setVisibilityByMode(3);
					bResetPRChargesPanel = true;
				}

				// Limits are cleared only when a PR charges mode was just shown, so switching
				// between PR types always starts with empty limits.
				if (bResetPRChargesPanel)
					m_PRChargesPanel.setPRChargesLimits("", "", "", "", "", "", "", "", 0);

				m_NoticesSendTablePanel.setAvailableSendMethods(2);
                m_NoticesButtonPanel.offerEmailSubject(true);
			} else {
				m_NoticesSendTablePanel.setAvailableSendMethods(0);
                m_NoticesButtonPanel.offerEmailSubject(true);
            }
			if (m_NoticesTypePanel.isFailedTNS()) {
				m_LocationPanel.setVisible(false);
			} else {
				m_LocationPanel.setVisible(true);
			}
			// Panels were shown or hidden above, so the split pane is reset to recompute its
			// sizes.
			m_SplitPane.resetToPreferredSizes();
		} else if (m_EOGroupsPanel != null && obj == m_EOGroupsPanel.getComboBox()) {
            int nEOGroup = m_EOGroupsPanel.getCurrentEOGroup();
			m_NoticesEOs = null;
			// The shared default instance is reused when its group is chosen. Any other group gets
			// a new NoticesEOs. m_DefaultEOs must be non-null here.
			if (nEOGroup == m_DefaultEOs.getEOGroup()) {
				m_NoticesEOs = m_DefaultEOs;
			} else {
				m_NoticesEOs = new NoticesEOs(nEOGroup);
			}

			// The current criteria are copied into a fresh job and applied back, so they are
			// reapplied after m_NoticesEOs has changed.
			NoticesJob nj = new NoticesJob();
			setJobFromCriteria(nj, false);
			setCriteriaFromJob(nj, false);
		}
	}

	public void prepareForGc() {
	}

    public void setupActions(iiiactionmanager actionMgr) {
        
        // Actions are created once and reused, so repeated setupActions calls register the same
        // instances.
        if (m_CloseAction == null) {
            m_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close", IconProxy.getProxy("tbclosefolder.gif")) {
                public void actionPerformed(ActionEvent e) {
                    doClose();
                }
            };
        }

        if (m_AlignPrinterAction == null) {
            m_AlignPrinterAction = new iiiaction("Align Printer", "&Align Printer", "Align Printer", "Align Printer") {
                public void actionPerformed(ActionEvent e) {
                    alignPaper();
                }
            };
        }

        if (m_PrintAction == null) {
            m_PrintAction = new iiiaction("PrintTable", "&Print Table (Standard Printer)", "Print",
                    "Print Table (Standard Printer)", IconProxy.getProxy("tbprint.gif")) {
                public void actionPerformed(ActionEvent e) {
                    m_NoticesSendTablePanel.printNoticesTable();
                }
            };
        }

        // Save, Save As and Prepare exist only for protocol version 1 and above. This is why
        // removeCriteriaPanelActions checks each action for null.
        if (milnoticesprotocol.getVersion() >= 1) {
            if (m_SaveAsAction == null) {
                m_SaveAsAction = new iiiaction("SaveNoticesJobAs", "&2 Save As", "Save As", "Save As", IconProxy
                        .getProxy("tbsaveas.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        saveHandler(true, false);
                    }
                };
            }

            if (m_SaveAction == null) {
                m_SaveAction = new iiiaction("SaveNotciesJob", "&3 Save", "Save", "Save", IconProxy
                        .getProxy("tbsave.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        saveHandler(false, false);
                    }
                };
            }

            if (m_PrepareAction == null) {
                m_PrepareAction = new iiiaction("PrepareNotices", "&1 Prepare", "Prepare", "Prepare Notices",
                        IconProxy.getProxy("tbprepare.gif")) {
                    public void actionPerformed(ActionEvent e) {
                        tryPreparingNotices();
                    }
                };
            }

            actionMgr.add("&File", m_SaveAction, true);
            actionMgr.add("&File", m_SaveAsAction, true);
            actionMgr.add("&File", m_PrepareAction, true);
        }

        actionMgr.add("&File", m_AlignPrinterAction);
        actionMgr.add("&File", m_PrintAction, true);
        actionMgr.add("&File", m_CloseAction, true);

        // From version 1 on, a Select Printer submenu is built. Otherwise the existing menu of
        // that name is only enabled.
        if (milnoticesprotocol.getVersion() >= 1) {
            actionMgr.createSubMenu("&File", "Selec&t Printer");
            actionMgr.add("Selec&t Printer", new MilActions.SelectPrinterAction("Form Printer", "&Form Printer", milprinter
                    .getFormPrinter()));
        } else {
            actionMgr.enableMenu("Selec&t Printer", true);
        }

        // Close is disabled for protocol version 0. Print always starts disabled.
        m_CloseAction.setEnabled(milnoticesprotocol.getVersion() != 0);
        m_PrintAction.setEnabled(false);
        super.setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr) {
        super.removeActions(actionMgr);
    }

    /**
     * Actions are removed by the id given as the first iiiaction constructor argument. These
     * strings must match those ids exactly, as spelled there.
     */
    public void removeCriteriaPanelActions() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        if (m_CloseAction != null)
            actionMgr.remove("Clear");

        if (m_AlignPrinterAction != null)
            actionMgr.remove("Align Printer");

        if (m_PrintAction != null)
            actionMgr.remove("PrintTable");

        if (m_PrepareAction != null)
            actionMgr.remove("PrepareNotices");

        if (m_SaveAsAction != null)
            actionMgr.remove("SaveNoticesJobAs");

        if (m_SaveAction != null)
            actionMgr.remove("SaveNotciesJob");

        removeActions(actionMgr);
    }
    
    public void resetNoticeCriteria() {
        setEnabled(true);
        m_NoticesSendTablePanel.showLoadCard();
    }
    
    /**
     * This starts the panel on its own in a frame. Closing the window sends the notices close
     * before exiting.
     */
    public static void main(String[] args) {
        mildebug.iiistart(args);
        // As the client's start gives it: the printers loading, and the applet's main panel, in
        // whose frame the panel shows with its actions (as a mode's card is shown)
        com.taltalix.print.PrintServiceLoader.startLoadingPrinterServices();
        final milmainpanel main_panel = new milmainpanel();
        AppContext.getAppContext().setApp(new iiiapplet() {
            { m_mainPanel = main_panel; }
            protected milmainpanel createMainPanel() { return main_panel; }
        });

        NoticesPanel notices_panel = new NoticesPanel();
        iiiframe frame = main_panel.m_Frame = new iiiframe(notices_panel);
        notices_panel.startPanel();
        notices_panel.setupActions(iiiactionmanager.getManager(frame));
        frame.pack();
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                milnoticesprotocol.doNoticesClose();
                System.exit(0);
            }
        });
    }

    //-----------------------------------------------------------------------
    //private inner class to hold displaylabel and protocol-string elements for the combo box
    private class GenericElement {
        public String fullname;
        public String protostring;

        public GenericElement(String fullname, String protostring) {
            // The display name goes through the milstring lookup, while the protocol string is
            // kept as given. toString returns the display name, so a combo box shows it.
            this.fullname = m_String.getString(fullname);
            this.protostring = protostring;
        }

        public String getProtoString() {
            return protostring;
        }

        public String toString() {
            return fullname;
        }
    }

    /**
     * Model index 0 is the plain "None" string, and group entries start at index 1. That is why a
     * match at i is selected as i + 1. An unmatched group leaves "None" selected, and with
     * duplicate numbers the last match wins.
     */
    private static class EOGroupsPanel extends JPanel {
        private DefaultComboBoxModel im_OptionsGroupsModel;
        private JComboBox im_OptionsGroups;
        private boolean im_bPacked;
        
        public EOGroupsPanel(NoticesPanel owner, int nEOGroup, ActionListener parent) {
            im_bPacked = false;
			Vector v = EOGroups.getInstance().getEOGroups();

			im_OptionsGroupsModel = new DefaultComboBoxModel();
			im_OptionsGroupsModel.addElement(m_String.getString("None"));

			int selected_index = 0;
			for (int i = 0; i < v.size(); i++) {
				EOGroups.Entry entry = (EOGroups.Entry) v.get(i);
				int eogroup = entry.getNum();
				if (eogroup == nEOGroup) {
					selected_index = i + 1;
				}
				im_OptionsGroupsModel.addElement(entry);
			}
			im_OptionsGroups = new JComboBox(im_OptionsGroupsModel);
			im_OptionsGroups.setSelectedIndex(selected_index);
            im_OptionsGroups.addActionListener(parent);
        }

        /**
         * The layout is built only once, and later calls return immediately.
         */
        public void pack() {
            if (im_bPacked)
                return;
                
            im_bPacked = true;
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            JLabel OptionsGroupLabel = computil.getJLabel("Set Options Group");
            OptionsGroupLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            OptionsGroupLabel.setLabelFor(im_OptionsGroups);
            OptionsGroupLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            add(OptionsGroupLabel, BorderLayout.WEST);
            add(im_OptionsGroups, BorderLayout.CENTER);
        }

        public JComboBox getComboBox() {
            return im_OptionsGroups;
        }
        
        public void setEnabled(boolean bEnable) {
            im_OptionsGroups.setEnabled(bEnable);
        }
        
        /**
         * An empty selection or the "None" string both mean group 0.
         */
        public int getCurrentEOGroup() {
			Object obj = im_OptionsGroups.getSelectedItem();

            if (obj == null || obj instanceof String)
                return 0;

            return ((EOGroups.Entry) obj).getNum();
        }
        
        /**
         * A group of 0, or one not found, selects "None". The loop starts at 1 to skip the "None"
         * string. With bNoEvent set, the listener is detached around the selection so no action
         * event reaches it. This method always returns true.
         */
        public boolean setEOGroup(int nEOGroup, boolean bNoEvent, ActionListener parent) {
            int selected_index = 0;
            if (nEOGroup != 0) {
			    ComboBoxModel cbm = im_OptionsGroups.getModel();
                for (int i = 1; i < cbm.getSize(); i++) {
				    EOGroups.Entry entry = (EOGroups.Entry) cbm.getElementAt(i);
                    if (nEOGroup == entry.getNum()) {
                        selected_index = i;
                    }
                }
            }

            if (bNoEvent)
                im_OptionsGroups.removeActionListener(parent);
            im_OptionsGroups.setSelectedIndex(selected_index);
            if (bNoEvent)
                im_OptionsGroups.addActionListener(parent);
            return true;
        }
    }

	//-----------------------------------------------------------------------
	
	//-----------------------------------------------------------------------
	//private nested class for notice type panel
	//-----------------------------------------------------------------------
	private static class NoticesTypePanel  extends JPanel
	{

		private SeparatorComboBox         im_NoticeTypeComboBox;
		private boolean                   im_bPacked = false;
		private boolean                   im_bOfferItemPageList = false;
		private boolean                   im_bOfferBibPageList = false;
		private boolean                   im_bOfferInnPageSlip = false;
		private boolean                   im_bOfferTNS = false;
		private boolean                   im_bHasPrenotice = false;
		private boolean                   im_bOfferOrgCharges = false;

		
		private final NoticesPanel        owner;

		public NoticesTypePanel(NoticesPanel owner, final ActionListener parent, boolean bOfferItemPageList, boolean bOfferBibPageList, boolean bOfferInnPageSlip, boolean bOfferTNS, boolean bHasPrenotice, boolean bOfferOrgCharges)
		{
			this.owner = owner;
			im_NoticeTypeComboBox = new SeparatorComboBox();
			im_bOfferItemPageList = bOfferItemPageList;
			im_bOfferBibPageList = bOfferBibPageList;
			im_bOfferInnPageSlip = bOfferInnPageSlip;
			im_bOfferTNS = bOfferTNS;
			im_bHasPrenotice = bHasPrenotice;
			im_bOfferOrgCharges = bOfferOrgCharges;
			addAuthorizedComboBoxItems();
			im_NoticeTypeComboBox.addActionListener(parent);
	    }

		public void addAuthorizedComboBoxItems()
		{
			im_NoticeTypeComboBox.removeAllItems();
			user theUser = user.getCurrentUser();
			boolean bOverdueEntry = false;
			if (owner.m_bDCBMode)
			{
				if (theUser.hasAuthorization(351))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Overdue", "odue"));
					bOverdueEntry = true;
				}
				if (bOverdueEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				if (theUser.hasAuthorization(353))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Recall", "recall"));
					im_NoticeTypeComboBox.addItem(new JSeparator());
				}
				
				boolean bPageSlipEntry = false;
				if (theUser.hasAuthorization(357) && im_bOfferInnPageSlip)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Inn-Reach Paging Slips", "innpageslip"));
					bPageSlipEntry = true;
				}
				if (bPageSlipEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				boolean bHoldsEntry = false;
				if (theUser.hasAuthorization(354))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Pickup Only", "holdpickup"));
					bHoldsEntry = true;
				}
				if (theUser.hasAuthorization(355))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Cancellation Only", "holdcancel"));
					bHoldsEntry = true;
				}
				if ((theUser.hasAuthorization(354)) && (theUser.hasAuthorization(355)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Pickup and Cancellation", "holdboth"));
					bHoldsEntry = true;
				}
				if (bHoldsEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
			}
			else
			{
				if (theUser.hasAuthorization(351))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Overdue", "odue"));
					bOverdueEntry = true;
				}
				if (theUser.hasAuthorization(352))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hourly Overdue", "hrodue"));
					bOverdueEntry = true;
				}
				if (theUser.hasAuthorization(398) && im_bHasPrenotice)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Courtesy", "prenotices"));
					bOverdueEntry = true;
				}
				if (bOverdueEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				if (theUser.hasAuthorization(353))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Recall", "recall"));
					im_NoticeTypeComboBox.addItem(new JSeparator());
				}
				
				boolean bPageSlipEntry = false;
				if (theUser.hasAuthorization(356))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Item Paging Slips", "pageslip"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(358) && im_bOfferItemPageList)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Item Paging List", "itempagelist"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(357) && im_bOfferInnPageSlip)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Inn-Reach Paging Slips", "innpageslip"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(394) && im_bOfferBibPageList)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Title Paging List", "bibpagelist"));
					bPageSlipEntry = true;
				}
				if (bPageSlipEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				boolean bHoldsEntry = false;
				if (theUser.hasAuthorization(354))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Pickup Only", "holdpickup"));
					bHoldsEntry = true;
				}
				if (theUser.hasAuthorization(355))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Cancellation Only", "holdcancel"));
					bHoldsEntry = true;
				}
				if ((theUser.hasAuthorization(354)) && (theUser.hasAuthorization(355)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Pickup and Cancellation", "holdboth"));
					bHoldsEntry = true;
				}
				if (bHoldsEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				
				boolean bFinesEntry = false;
				if (theUser.hasAuthorization(359))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Manual Fines", "manualfines"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(360))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Fines", "fines"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(361))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Bills", "bills"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(362))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Adjustments", "adjustments"));
					bFinesEntry = true;
				}
				if ((theUser.hasAuthorization(359)) && (theUser.hasAuthorization(360)) &&
					(theUser.hasAuthorization(361)) && (theUser.hasAuthorization(362)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("All Bills and Fines", "allbillsfines"));
					bFinesEntry = true;
				}
				if (bFinesEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
			
				boolean bPrchargesEntry = false;
				if (theUser.hasAuthorization(395))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Statement of Charges", "prcharges"));
					bPrchargesEntry = true;
				}
				if (theUser.hasAuthorization(396) && im_bOfferOrgCharges)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Organization Charges", "prorgcharges"));
					bPrchargesEntry = true;
					}
				if (theUser.hasAuthorization(397))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Statement of Checked-out Items", "prcheckouts"));
					bPrchargesEntry = true;
				}
				if (bPrchargesEntry) im_NoticeTypeComboBox.addItem(new JSeparator());

				
				boolean bFailedTnsEntry = false;
				if (im_bOfferTNS)
				{
					if (theUser.hasAuthorization(399))
					{
						im_NoticeTypeComboBox.addItem(owner.new GenericElement("Unsuccessful TNS Overdue", "failedtnsodue"));
						bFailedTnsEntry = true;
					}
					if (theUser.hasAuthorization(400))
					{
						im_NoticeTypeComboBox.addItem(owner.new GenericElement("Unsuccessful TNS Pickup", "failedtnsholdpickup"));
						bFailedTnsEntry = true;
					}
				}

				if (!bFailedTnsEntry && (bOverdueEntry || bPageSlipEntry || bHoldsEntry || bPrchargesEntry))
					im_NoticeTypeComboBox.removeItemAt(im_NoticeTypeComboBox.getItemCount() - 1);
			}

		}
		public boolean isOverdueType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("odue") || sProto.equals("hrodue"))
				return true;
			return false;
		}
		public boolean isPrenoticeType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("prenotices"))
				return true;
			return false;
		}
		public boolean isHourlyOdue()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("hrodue");
			return false;
		}
		public boolean isItemPagingList()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("itempagelist");
			return false;
		}
		public boolean isBibPagingList()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("bibpagelist");
			return false;
		}
		public boolean isPagingSlip()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("innpageslip") || sProto.equals("pageslip"))
				return true;
			return false;
		}
		public boolean isPRCharges()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prcharges");
			return false;
		}
		public boolean isPROrgCharges()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prorgcharges");
			return false;
		}
		public boolean isPRCheckouts()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prcheckouts");
			return false;
		}
		public boolean isFailedTNS()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("failedtnsodue") || sProto.equals("failedtnsholdpickup"))
				return true;
			return false;
		}
		public boolean isOnlyPrintOffered()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("pageslip") || sProto.equals("innpageslip") || sProto.equals("itempagelist") || 
				sProto.equals("bibpagelist") || sProto.equals("failedtnsholdpickup") || sProto.equals("failedtnsodue") )
				return true;
			return false;
		}
		public boolean areOnlyPrintAndEmailOffered()
		{

			boolean retval = false;
			
			if (!this.isBillOrFinesType())
			{
				String sProto = "";
				if ( im_NoticeTypeComboBox.getSelectedItem() != null )
					sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
				if ( sProto.equals("prcharges") || sProto.equals("prorgcharges") || sProto.equals("prcheckouts") )
					return true;
			}
			else
			{
				return true;				
			}
			
			return false;
		}
		public boolean isBillOrFinesType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("manualfines") || sProto.equals("fines") || sProto.equals("bills")
					|| sProto.equals("adjustments") || sProto.equals("allbillsfines"))
				return true;
			return false;
		}
		public String getProtoString()
		{
			return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
		}
		public String getDisplayString()
		{
			return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).toString();
		}
		public JComboBox getComboBox()
		{
			return im_NoticeTypeComboBox;
		}
		public void pack()
		{
			if (!im_bPacked)
			{
				im_bPacked = true;
				setLayout(new BorderLayout());
				setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
				
				JLabel NoticeTypeLabel = computil.getJLabel("&Notice Type");
			    NoticeTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    NoticeTypeLabel.setLabelFor(im_NoticeTypeComboBox);
			    NoticeTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			    
				this.add(NoticeTypeLabel,BorderLayout.WEST);
				this.add(im_NoticeTypeComboBox,BorderLayout.CENTER);
			}
		}
		public void setEnabled(boolean bEnable)
		{
			im_NoticeTypeComboBox.setEnabled(bEnable);
		}
		public boolean setNoticeType(String sNoticeType, final ActionListener parent, boolean bOfferItemPageList, boolean bOfferBibPageList, boolean bOfferTNS)
		{
			if (milnoticesprotocol.isGuru())
			{
				im_NoticeTypeComboBox.removeActionListener(parent);
				im_bOfferItemPageList = bOfferItemPageList;
				im_bOfferBibPageList = bOfferBibPageList;
				im_bOfferTNS = bOfferTNS;
				addAuthorizedComboBoxItems();
				im_NoticeTypeComboBox.addActionListener(parent);
			}
			
			
			ListModel lm = im_NoticeTypeComboBox.getModel();
			boolean retval = false;
			for (int i=0; i<lm.getSize(); i++)
			{
				Object obj = lm.getElementAt(i);
				if (obj instanceof GenericElement)
				{
					if ( ((GenericElement) obj).getProtoString().compareTo(sNoticeType) == 0)
					{
						im_NoticeTypeComboBox.setSelectedIndex(i);
						retval = true;
						break;
					}
				}
			}
			return retval;
		}
	}

//-----------------------------------------------------------------------
	
	
	
    
//-----------------------------------------------------------------------
private static class FTPCustomCommand
	extends JTextArea
//-----------------------------------------------------------------------
{
   private final NoticesPanel owner;

   public FTPCustomCommand(NoticesPanel owner)
   {
	   this.owner = owner;
   }
   public void setText(String text)
	{
		String				sDisplayText = "";
		iiitok				tok = new iiitok(text, "\u0001");
		while (tok.hasMoreTokens()) sDisplayText += tok.nextToken() + "\n";
		super.setText(sDisplayText);
	}
	public String getText()
	{
		String sProtoString = "";
		iiitok				tok = new iiitok(super.getText(), "\n");
		while (tok.hasMoreTokens())
			sProtoString += tok.nextToken() + "\u0001";
		return sProtoString;
	}
}
//*************************************************************

	private static class JobFTPPanel extends iiipanel
	{
		/************************************************************************
		JobName TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_JobName;

		/************************************************************************
		FTPSite TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPSite;

		/************************************************************************
		FTPPassword PasswordField. 250 length maximum.
		************************************************************************/
		private iiipasswordfield im_FTPPassword;

		/************************************************************************
		FTPLogin TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPLogin;

		/************************************************************************
		FTPPath TextField. 250 length maximum.
		************************************************************************/
		private iiitextfield im_FTPPath;

		/************************************************************************
		FTPCustomCommand multiline TextField.
		************************************************************************/
		private FTPCustomCommand im_FTPCustomCommand;

		/************************************************************************
		im_ASCIICheckBox CheckBox.
		************************************************************************/
		private JCheckBox im_ASCIICheckBox;

		/************************************************************************
		CustomCommandPanel, used to hold the Custom Command MultiLineTextField.
		************************************************************************/
		private JPanel CustomCommandPanel;

		/************************************************************************
		Label for JobName field.
		************************************************************************/
		private JLabel im_JobNameLabel;

		/************************************************************************
		Label for FTP Site field.
		************************************************************************/
		private JLabel im_FTPSiteLabel;

		/************************************************************************
		Label for FTP Login field.
		************************************************************************/
		private JLabel im_FTPLoginLabel;

		/************************************************************************
		Label for FTP Password field.
		************************************************************************/
		private JLabel im_FTPPasswordLabel;

		/************************************************************************
		Label for FTP Path field.
		************************************************************************/
		private JLabel im_FTPPathLabel;

		/************************************************************************
		Label for ASCII checkbox.
		************************************************************************/
		private JLabel im_ASCIILabel;

		/************************************************************************
		Has the panel been built?
		************************************************************************/
		private boolean im_Packed;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		public JobFTPPanel (NoticesPanel owner)
		{
			this.owner = owner;

			// name of the notice job
			im_JobName = new iiitextfield (30);
			im_JobName.setMaxLength (250);
			im_JobNameLabel = computil.getJLabel (m_String.getString ("Job Name:"));

			// FTP fields exist from protocol version 2 on
			if (milnoticesprotocol.getVersion() >= 2)
			{
				im_FTPSite = new iiitextfield (30);
				im_FTPSite.setMaxLength (250);
				im_FTPSiteLabel = computil.getJLabel (m_String.getString ("FTP Site:"));

				im_FTPLogin = new iiitextfield (30);
				im_FTPLogin.setMaxLength (250);
				im_FTPLoginLabel = computil.getJLabel (m_String.getString ("FTP Login:"));

				im_FTPPassword = new iiipasswordfield
					(new iiidefaultstyleddocument(), "", 30);
				((iiidefaultstyleddocument) im_FTPPassword.getDocument()).setMaxLength (250);
				im_FTPPasswordLabel = computil.getJLabel (m_String.getString ("FTP Password:"));

				im_FTPPath = new iiitextfield (30);
				im_FTPPath.setMaxLength (250);
				im_FTPPathLabel = computil.getJLabel (m_String.getString ("FTP Directory:"));

				im_FTPCustomCommand = new FTPCustomCommand (owner);
				im_FTPCustomCommand.setRows (3);
				im_FTPCustomCommand.setColumns (30);
				im_FTPCustomCommand.setEditable (true);

				CustomCommandPanel = new JPanel (new BorderLayout());

				im_ASCIILabel = computil.getJLabel (m_String.getString ("ASCII"));
				im_ASCIICheckBox = new JCheckBox();
			}
		}

		/************************************************************************
		Clear out all data fields.
		************************************************************************/
		public void clearData()
		{
			im_JobName.setText ("");

			if (milnoticesprotocol.getVersion() >= 2)
			{
				im_FTPSite.setText ("");

				im_FTPLogin.setText ("");

				im_FTPPassword.setText ("");

				// FTPPath
				im_FTPPath.setText ("");

				// FTP Custom Command
				im_FTPCustomCommand.setText ("");

				// IsASCII
				im_ASCIICheckBox.setSelected (false);
			}
		}

		/************************************************************************
		Assign newly read field data.
		@param sJobName
		************************************************************************/
		public void setData (String sJobName, FTPDetails details)
		{
			clearData();

			if (sJobName != null)
			{
				// name of the notice job
				im_JobName.setText (sJobName);
			}

			if (milnoticesprotocol.getVersion() >= 2)
			{
				boolean active = (details != null);
				if (active)
				{
					im_FTPSite.setText (details.getSite());

					im_FTPLogin.setText (details.getLogin());

					im_FTPPassword.setText (details.getPassword());

					// FTPPath
					im_FTPPath.setText (details.getPath());

					// FTP Custom Command
					im_FTPCustomCommand.setText (details.getCustomCommand());

					// IsASCII
					im_ASCIICheckBox.setSelected (details.getASCII());
				}

				// hide the FTP options when there are no FTP details
				im_FTPSite.setVisible (active);
				im_FTPSiteLabel.setVisible (active);

				im_FTPLogin.setVisible (active);
				im_FTPLoginLabel.setVisible (active);

				im_FTPPassword.setVisible (active);
				im_FTPPasswordLabel.setVisible (active);

				im_FTPPath.setVisible (active);
				im_FTPPathLabel.setVisible (active);

				CustomCommandPanel.setVisible (active);
			im_FTPCustomCommand.setVisible (active);

				im_ASCIILabel.setVisible (active);
				im_ASCIICheckBox.setVisible (active);
			}
		}

		/************************************************************************
		Return the job name field, or an empty string if sJobName is null.
		If the FTPDetails object is non-null and the protocol version is 2,
		it is filled with the FTP fields.
		@param sJobName
		************************************************************************/
		public String getData (String sJobName, FTPDetails details)
		{
			if	((milnoticesprotocol.getVersion() == 2) 
			&&	(details != null))
			{
				details.setSite (im_FTPSite.getText());

				details.setLogin (im_FTPLogin.getText());

				String s;

				s = new String (im_FTPPassword.getPassword());
				details.setPassword (s);

				details.setPath (im_FTPPath.getText());

				details.setCustomCommand (im_FTPCustomCommand.getText());

				details.setASCII (im_ASCIICheckBox.isSelected());
			}

			if (sJobName != null)
			{
				sJobName = im_JobName.getText();
			}
			else
			{
				sJobName = "";
			}

			return sJobName;
		}

		/************************************************************************
		Build the gui once.
		************************************************************************/
		public void pack()
		{
			if (im_Packed)
			{
				return;
			}
			im_Packed = true;

			setLayout (new GridBagLayout());

			//
			// panel for input fields
			//
			JPanel p = new JPanel();
			p.setLayout (new GridBagLayout());

			boolean bHasFTP = (milnoticesprotocol.getVersion() == 2);

			// check if the FTPCustomCommand is enabled
			Hashtable ht = milnoticesprotocol.getFTPEOs();
			String sFTPCustomCommand = (String)ht.get ("auton_custom");
			boolean bFTPCustomCommand = false;
			if (sFTPCustomCommand != null)
			{
				int iFTPCustomCommand = Integer.parseInt (sFTPCustomCommand);
				if (iFTPCustomCommand == 1)
				{
					bFTPCustomCommand = true;
				}
			}

			// check if automation is configured as ASCII
			String sASCII = (String)ht.get ("auton_ascii");
			boolean bASCII = false;
			if (sASCII != null)
			{
				int iASCII = Integer.parseInt (sASCII);
				if (iASCII == 1)
				{
					bASCII = true;
				}
			}

			// add the job name to the panel
			addToPanel (p, im_JobNameLabel, 0, 0);
			addToPanel (p, im_JobName, 1, 0);

			if	(bHasFTP)
			{
				addToPanel (p, im_FTPSiteLabel, 0, 1);
				addToPanel (p, im_FTPSite, 1, 1);

				addToPanel (p, im_FTPLoginLabel, 0, 2);
				addToPanel (p, im_FTPLogin, 1, 2);

				addToPanel (p, im_FTPPasswordLabel, 0, 3);
				addToPanel (p, im_FTPPassword, 1, 3);

				addToPanel (p, im_FTPPathLabel, 0, 4);
				addToPanel (p, im_FTPPath, 1, 4);
			}

			add (p, new iiigbc (0,0));

			if	(bHasFTP)
			{
				if	(bFTPCustomCommand)
				{
					JScrollPane jscrollpane = new JScrollPane (im_FTPCustomCommand);
					jscrollpane.setBorder (BorderFactory.createTitledBorder (m_String.getString ("Custom Command")));
					CustomCommandPanel.add (jscrollpane, BorderLayout.CENTER);
					add (CustomCommandPanel, new iiigbc (0,1));
				}

				if	(bASCII)
				{
					JPanel p3 = new JPanel (new BorderLayout());
					p3.add (im_ASCIICheckBox, BorderLayout.WEST);
					p3.add (im_ASCIILabel, BorderLayout.CENTER);
					add (p3, new iiigbc (0,2));
				}
			}
		}

		/************************************************************************
		Add a component to the panel constructed with a grid bag layout.
		@param p
		@param c
		@param x
		@param y
		************************************************************************/
		private void
		addToPanel (JPanel p, Component c, int x, int y)
		{
			int anchor = GridBagConstraints.WEST;
			int fill   = GridBagConstraints.NONE;

			iiigbc gbc =
			new iiigbc (x, y, 1, 1, 0.0, 0.0, anchor, fill);
			p.add (c, gbc);
		}
	}

	private class FTPDetails
	{
		private String im_sSite;
		private String im_sLogin;
		private String im_sPassword;
		private String im_sPath;
		private String im_sCustomCommand;
		private boolean im_bASCII;

		/************************************************************************
		Default string used when initializing the FTPDetails object. It is
		4 delimiter characters.
		************************************************************************/
		public static final String DEFAULT_STR = "::::";

		/************************************************************************
		Parse a ':' delimited string: site, login, password, path, ascii.
		************************************************************************/
		public FTPDetails (String sParseableData, String sCustomCommand)
		{
			im_sSite = "";
			im_sLogin = "";
			im_sPassword = "";
			im_sPath = "";
			im_bASCII = false;
			im_sCustomCommand = "";

			iiitok tok = new iiitok (sParseableData, ":");

			String s = "";
			int    i = 0;
			while (tok.hasMoreTokens())
			{
				s = tok.nextToken();
				switch (i)
				{
					case 1:
					{
						setLogin (s);
						break;
					}

					case 2:
					{
						setPassword (s);
						break;
					}

					case 3:
					{
						setPath (s);
						break;
					}

					case 4:
					{
						setASCII (s);
						break;
					}

					default:
					{
						setSite (s);
						break;
					}
				}
				i++;
			}

			setCustomCommand (sCustomCommand);
		}

		public FTPDetails()
		{
			this (DEFAULT_STR, "");
		}

		/************************************************************************
		The protocol string that represents the FTP details for a job.
		@return
		************************************************************************/
		public String getProtoString()
		{
			StringBuffer sb = new StringBuffer();

			sb.append (im_sSite);  sb.append (":");
			sb.append (im_sLogin); sb.append (":");
			sb.append (im_sPassword); sb.append (":");
			sb.append (im_sPath); sb.append (":");
			sb.append (im_bASCII ? "1" : "0");

			return sb.toString();
		}

		/************************************************************************
		@param sSite
		************************************************************************/
		public void setSite (String sSite)
		{
			if (sSite != null) im_sSite = sSite;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getSite()
		{
			return im_sSite;
		}

		/************************************************************************
		@param sLogin
		************************************************************************/
		public void setLogin (String sLogin)
		{
			if (sLogin != null) im_sLogin = sLogin;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getLogin()
		{
			return im_sLogin;
		}

		/************************************************************************
		@param sPassword
		************************************************************************/
		public void setPassword (String sPassword)
		{
			if (sPassword != null) im_sPassword = sPassword;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getPassword()
		{
			return im_sPassword;
		}

		/************************************************************************
		@param sPath
		************************************************************************/
		public void setPath (String sPath)
		{
			if (sPath != null) im_sPath = sPath;
		}

		/************************************************************************
		@return
		************************************************************************/
		public String getPath()
		{
			return im_sPath;
		}

		/************************************************************************
		Sets the isASCII boolean using the given protocol string.
		@param sASCII
		************************************************************************/
		public void setASCII (String sASCII)
		{
			// only "1" means ASCII
			if (sASCII.compareTo ("1") == 0)
			{
				im_bASCII = true;
			}
			else
			{
				im_bASCII = false;
			}
		}

		/************************************************************************
		Sets the isASCII boolean.
		@param bASCII
		************************************************************************/
		public void setASCII (boolean bASCII)
		{
			im_bASCII = bASCII;
		}

		/************************************************************************
		@return
		************************************************************************/
		public boolean getASCII()
		{
			return im_bASCII;
		}

		public void setCustomCommand (String sCustomCommand)
		{
			if (sCustomCommand != null) im_sCustomCommand = sCustomCommand;
		}

		public String getCustomCommand()
		{
			return im_sCustomCommand;
		}
	}

	private static class AutoNoticesPanel extends JPanel implements ActionListener
	{
		/************************************************************************
		Is the AutoNotices feature enabled?.
		************************************************************************/
		private JCheckBox im_EnabledCheckBox;

		/************************************************************************
		Should we move all auto notices to Print?
		************************************************************************/
		private JCheckBox im_All2PrintCheckBox;

		/************************************************************************
		Should we send auto notices via FTP?
		************************************************************************/
		private JCheckBox im_SendViaFTPCheckBox;

		/************************************************************************
		Button to get to Schedule.
		************************************************************************/
		private JButton im_ScheduleButton;

		private AutoNoticesSchedulePanel im_AutoNoticesSchedulePanel;

		/************************************************************************
		Has the panel been created?
		************************************************************************/
		private boolean	im_bPacked;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		/************************************************************************
		Constructor in charge of initializing all components.
		************************************************************************/
		public AutoNoticesPanel (NoticesPanel owner)
		{
			this.owner = owner;

			im_bPacked = false;

			im_EnabledCheckBox = computil.getJCheckbox ("Enable&d");
			im_All2PrintCheckBox = computil.getJCheckbox ("Mo&ve all notices to Print.");
			im_SendViaFTPCheckBox = computil.getJCheckbox ("Send via F&TP");

			im_All2PrintCheckBox.setSelected (true);

			im_SendViaFTPCheckBox.setSelected (true);

			im_EnabledCheckBox.addActionListener (this);

			im_ScheduleButton  = new JButton (m_String.getString ("Schedule"));
			im_ScheduleButton.addActionListener (this);

			im_AutoNoticesSchedulePanel = new AutoNoticesSchedulePanel (owner);
		}

		/************************************************************************
		Before the panel is displayed on the screen, the pack method should be
		called to construct the gui.
		************************************************************************/
		public void pack()
		{
			if (im_bPacked) return;
			im_bPacked  = true;

			setBorder (BorderFactory.createTitledBorder (m_String.getString ("Auto Notices Settings")));
			setLayout (new GridBagLayout());

			add (im_EnabledCheckBox,	new iiigbc (0,0));
			add (im_All2PrintCheckBox,	new iiigbc (0,1));
			add (im_SendViaFTPCheckBox,	new iiigbc (0,2));

			add (im_ScheduleButton,	new iiigbc (1,1));

			im_AutoNoticesSchedulePanel.pack();
		}

		/************************************************************************
		Enables / disables all components depending on the param.
		************************************************************************/
		public void setEnabled (boolean bEnabled)
		{
			im_EnabledCheckBox.setEnabled (bEnabled);
			im_All2PrintCheckBox.setEnabled (bEnabled);
			im_SendViaFTPCheckBox.setEnabled (bEnabled);
			im_ScheduleButton.setEnabled (bEnabled);

			if (owner.m_NoticesSendTablePanel.isLoaded() == false)
			{
				adjustSettings();
			}
		}

		/************************************************************************
		Set the state of the components.
		@param bFeatureOn
		@param bAll2Print
		@param bSendViaFTP
		@param sSchedule
		@return Always true.
		************************************************************************/
		public boolean setState (boolean bFeatureOn, boolean bAll2Print, boolean bSendViaFTP, String sSchedule)
		{
			im_EnabledCheckBox.setSelected (bFeatureOn);
			im_All2PrintCheckBox.setSelected (bAll2Print);
			im_SendViaFTPCheckBox.setSelected (bSendViaFTP);
			im_AutoNoticesSchedulePanel.setSchedule (sSchedule);

			adjustSettings();
			return true;
		}

		/************************************************************************
		Returns true if the automatic notices feature is turned on.
		@return
		************************************************************************/
		public boolean isAutomatic()
		{
			return (im_EnabledCheckBox.isSelected());
		}

		/************************************************************************
		Should we move all automatic notices straight to the print queue?
		@return
		************************************************************************/
		public boolean isMoveAll2Print()
		{
			return (im_All2PrintCheckBox.isSelected());
		}

		/************************************************************************
		Should we send automatic notices via FTP?
		@return
		************************************************************************/
		public boolean isSendViaFTP()
		{
			return (im_SendViaFTPCheckBox.isSelected());
		}

		/************************************************************************
		Adjust the dependent checkboxes based upon the status of the check
		box.  If AutoNoticeEnable is not selected then its children should
		be disabled.
		************************************************************************/
		private void adjustSettings()
		{
			boolean bEnabled = im_EnabledCheckBox.isSelected();

			im_All2PrintCheckBox.setEnabled (bEnabled);

			im_SendViaFTPCheckBox.setEnabled (bEnabled);

			im_AutoNoticesSchedulePanel.setEditable (bEnabled);
		}

		/************************************************************************
		Allows for the modification of the schedule.
		************************************************************************/
		private void changeSchedule()
		{
			im_AutoNoticesSchedulePanel.backup();

			owner.m_Dialog = new milmsgbox (m_String.getString ("Schedule"), 5);
			owner.m_Dialog.addObjElement (im_AutoNoticesSchedulePanel);

			// save only when the schedule may be edited
			if (im_AutoNoticesSchedulePanel.isEditable())
			{
				owner.m_Dialog.addOptButton ("&Save");
			}
			// cancel
			owner.m_Dialog.addOptButton ("&Cancel");

			// modal show dialog and catch result
			Object output = owner.m_Dialog.showDialog (getRootPane());

			switch ( (Integer)output )
			{
				case 0 :
				{
					// save
					break;
				}
				default   :
				{
					// anything but save restores the previous selection
					im_AutoNoticesSchedulePanel.restore();
					break;
				}
			}

			owner.m_Dialog = null;
		}

		/************************************************************************
		Get the proper protocol string for the schedule.
		@return
		************************************************************************/
		public String getSchedule()
		{
			return im_AutoNoticesSchedulePanel.getProtoString();
		}

		/************************************************************************
		Set comp context dependent state information.
		@param e
		************************************************************************/
		public void actionPerformed (ActionEvent e)
		{
			if (e.getSource().equals (im_EnabledCheckBox))
			{
				if (im_EnabledCheckBox.isSelected())
				{
					// check that user is allowed to activate this checkbox
					// NOTE: user can always deselect this checkbox (even if they are no authorized)
					//
					user theUser = user.getCurrentUser();
					Component c;
					if	(milnoticesprotocol.getVersion() == 0)
					{
						c = owner.getTopLevelFrame();
					}
					else
					{
						c = owner.getTopLevelJDialog();
					}
					if (theUser.getAuthorization (366, c) != null)
					{
						// initialize dependent check boxes
						adjustSettings();
					}
					else
					{
						// user not allowed to enable NoticesAutomatic
						im_EnabledCheckBox.setSelected (false);
					}
				}
				else
				{
					// initialize dependent check boxes
					// even if it is de-selection - this is ok.
					adjustSettings();
				}
			}
			else
			if (e.getSource().equals (im_ScheduleButton))
			{
				changeSchedule();
			}
		}
	}

	/**************************************************************************
	Panel to select the days of the week for automatic notices.
	**************************************************************************/
	private static class AutoNoticesSchedulePanel extends JPanel
	{
		private JList			im_List;
		private DefaultListModel	im_ListModel;
		private int[]			backupSelectArray;
		private JScrollPane		im_ScrollPane;

		/************************************************************************
		Has the panel been created?
		************************************************************************/
		private boolean	im_bPacked;

		/************************************************************************
		Reference to the NoticesPanel.
		************************************************************************/
		private final NoticesPanel	owner;

		public AutoNoticesSchedulePanel (NoticesPanel owner)
		{
			this.owner = owner;

			// days of the week: Monday to Saturday = 1 to 6, Sunday = 0
			im_ListModel = new DefaultListModel();
			im_ListModel.addElement (owner.new GenericElement ("Monday",    "1"));
			im_ListModel.addElement (owner.new GenericElement ("Tuesday",   "2"));
			im_ListModel.addElement (owner.new GenericElement ("Wednesday", "3"));
			im_ListModel.addElement (owner.new GenericElement ("Thursday",  "4"));
			im_ListModel.addElement (owner.new GenericElement ("Friday",    "5"));
			im_ListModel.addElement (owner.new GenericElement ("Saturday",  "6"));
			im_ListModel.addElement (owner.new GenericElement ("Sunday",    "0"));
			im_List = new JList (im_ListModel);

			im_ScrollPane = new JScrollPane (im_List);

			// initialize as needed
			reset();
		}

		public void pack()
		{
			// nothing todo, already built
			if (im_bPacked) return;

			JPanel panel1 = new JPanel (new BorderLayout());
			panel1.setBorder (BorderFactory.createTitledBorder (m_String.getString ("Select Day(s)")));
			panel1.add (im_ScrollPane, BorderLayout.CENTER);
	
			setLayout (new BorderLayout());
			add (panel1, BorderLayout.CENTER);
	
			im_bPacked = true;
		}

		public void reset()
		{
			// select every day
			int[] defaultSchedule = {0,1,2,3,4,5,6};
			im_List.setSelectedIndices (defaultSchedule);
		}

		public void backup()
		{
			backupSelectArray = im_List.getSelectedIndices();
		}

		public void restore()
		{
			im_List.setSelectedIndices (backupSelectArray);
		}

		public void setEditable (boolean bEditable)
		{
			im_List.setEnabled (bEditable);
		}

		public boolean isEditable()
		{
			return (im_List.isEnabled());
		}

		/************************************************************************
		Select the days named in a comma delimited protocol string.
		@param sSchedule Day values, e.g. "0,4,3,1" (Sunday is 0).
		************************************************************************/
		public void setSchedule (String sSchedule)
		{
			int[] indicesToSelect = {-1, -1, -1, -1, -1, -1, -1};
			int   nArrayIndex = 0;
			String sToken = null;

			iiitok tok = new iiitok (sSchedule, ",");
			while (tok.hasMoreTokens())
			{
				sToken = tok.nextToken();

				for (int i = 0; i < im_ListModel.size(); i ++)
				{
					GenericElement element = (GenericElement)im_ListModel.getElementAt (i);
					if (sToken.compareTo (element.getProtoString()) == 0)
					{
						indicesToSelect[nArrayIndex++] = i;
						break;
					}
				}
			}

			im_List.setSelectedIndices (indicesToSelect);
		}

		/************************************************************************
		Obtain a string with all the marked days of the week in proto format,
		each value followed by a comma.
		@return
		************************************************************************/
		public String getProtoString()
		{
			StringBuffer sb = new StringBuffer();
			int[] selectedIndices = im_List.getSelectedIndices();

			for (int i = 0; i < selectedIndices.length; i++)
			{
				GenericElement element = (GenericElement)im_ListModel.getElementAt (selectedIndices[i]);
				sb.append (element.getProtoString());
				sb.append (",");
			}
			return sb.toString();
		}
	}

	
	private static class PullDownLimitsPanel extends JPanel 
		implements ActionListener {
		private JComboBox im_OdLevelComboBox;
		private JComboBox im_Od2ndLevelComboBox;
		private JButton im_AddressButton;
		private JLabel im_OdLevelLabel;
		private JLabel im_OdAdditionalLevelLabel;
		private money im_BillsAndFinesMinAmount;
		private JLabel im_BillsAndFinesLabel;
		
		private boolean im_bPacked;
		private int im_nMaxOdLevels;
		private int im_nHourlyMaxOdLevels;
		private boolean im_bDisableChangeAddress;
		private final NoticesPanel noticesPanel;

		public PullDownLimitsPanel(NoticesPanel noticesPanel,
								   int nMaxOdueLevels, 
								   int nHourlyMaxOverdueLevels,
								   String sBillsAndFinesMinAmount,
								   boolean bDisableChangeAddress) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_nMaxOdLevels = nMaxOdueLevels;
			im_nHourlyMaxOdLevels = nHourlyMaxOverdueLevels;
			im_OdLevelComboBox = new JComboBox();
			setOdLevels(false); // default to daily
			im_Od2ndLevelComboBox = new JComboBox();
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Overdue Items", "all_odue"));
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement(
					"Missing/Claims Returned Only", "only_miss_claim"));
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement(
					"No Missing/Claims Returned", "no_miss_claim"));
			
			im_BillsAndFinesMinAmount = 
				new money(sBillsAndFinesMinAmount);
			
			im_AddressButton = 
				computil.getJButton("&Change Address");
			im_bDisableChangeAddress = bDisableChangeAddress;
			im_AddressButton.setVisible(!im_bDisableChangeAddress);
			im_AddressButton.addActionListener(this);

		}
		
		/**
		 * Clears the list before refilling it, so switching between hourly and daily never mixes
		 * the two sets. Only the daily set has "Recalled Items Only" ("recall").
		 */
		public void setOdLevels(boolean bIsHourly) {
			im_OdLevelComboBox.removeAllItems();
			if (bIsHourly) {
				setHourlyOdLevels();
			} else {
				setDailyOdLevels();
			}
		}
		
		public void setAddressButtonToolTipText(String sNewText) {
			im_AddressButton.setToolTipText(sNewText);
		}
		
		private void setHourlyOdLevels() {
			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Levels", "all"));

			// Set the others
			for (int i = 1; i <= im_nHourlyMaxOdLevels; i++) {
				String sLevelString = 
					NoticesPanel.m_String.format("Level %0 Only", new Object[] {i + ""});
				im_OdLevelComboBox.addItem( 
					noticesPanel.new GenericElement( 
						sLevelString, i + ""));
			}
		}

		private void setDailyOdLevels() {
			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Levels", "all"));

			// Set the others
			for (int i = 1; i <= im_nMaxOdLevels; i++) {
				String sLevelString = NoticesPanel.m_String.format("Level %0 Only", new Object[] {i + ""});
				im_OdLevelComboBox.addItem( 
					noticesPanel.new GenericElement( 
						sLevelString, i + ""));
			}

			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("Recalled Items Only", "recall"));
		}
		


		public String getOdProtoString() {
			return ((GenericElement) im_OdLevelComboBox.getSelectedItem()).getProtoString();
		}

		public String getOd2ndProtoString() {
			return ((GenericElement) im_Od2ndLevelComboBox.getSelectedItem()).getProtoString();
		}
		
		/**
		 * Unformatted, because this value goes into the protocol rather than onto the screen.
		 */
		public String getMinBillsAndFineProtoString() {
			return im_BillsAndFinesMinAmount.toUnformattedString();
		}
		
		/**
		 * Components are added only on the first call. The labels are also created here, so
		 * setEnabled, setOdStuffVisible and setPullDownLimits need pack to have run first.
		 */
		public void pack() {
			if (im_bPacked) {
				return;
			}

			im_bPacked = true;

			setLayout( new GridBagLayout() );
			
			im_OdLevelLabel = 
				computil.getJLabel("&Overdue Level");
			im_OdLevelLabel.setHorizontalAlignment(JLabel.LEFT);
			im_OdLevelLabel.setLabelFor(im_OdLevelComboBox);
			add( im_OdLevelLabel, new iiigbc(0, 0) );

			add( im_OdLevelComboBox, new iiigbc(1, 0) );
			
			im_OdAdditionalLevelLabel = 
				computil.getJLabel("Ove&rdue Status");
			im_OdAdditionalLevelLabel.setHorizontalAlignment(JLabel.LEFT);
			im_OdAdditionalLevelLabel.setLabelFor(im_Od2ndLevelComboBox);
			add( im_OdAdditionalLevelLabel, new iiigbc(0, 1) );
			add( im_Od2ndLevelComboBox, new iiigbc(1, 1) );
			
			String sBillsAndFinesLabel = 
				NoticesPanel.m_String.format(
				  "Bills less than %0 will not be sent",					
					  new Object[] {im_BillsAndFinesMinAmount.toString()});
			im_BillsAndFinesLabel = 
				computil.getJLabel(sBillsAndFinesLabel);
			im_BillsAndFinesLabel.setHorizontalAlignment(JLabel.LEFT);
			add( im_BillsAndFinesLabel,
					new iiigbc(0, 2, 2, 1, 17, 2) );
			// The bills label stays hidden until setPullDownLimits is asked to show it.
			setBillsAndFinesStuffVisible(false); // default to viewing overdues
			
			add( im_AddressButton,
				 new iiigbc(0, 3, 2, 1, 17, 2) );

		}
		
		public void setEnabled(boolean bEnable) {
			im_OdLevelLabel.setEnabled(bEnable);
			im_OdLevelComboBox.setEnabled(bEnable);
			im_Od2ndLevelComboBox.setEnabled(bEnable);
			im_AddressButton.setEnabled(bEnable);
			im_BillsAndFinesLabel.setEnabled(bEnable);
		}

		public void setOdStuffVisible(boolean bVisible) {
			im_OdLevelLabel.setVisible(bVisible);
			im_OdLevelComboBox.setVisible(bVisible);
			im_OdAdditionalLevelLabel.setVisible(bVisible);
			im_Od2ndLevelComboBox.setVisible(bVisible);

		}
		
		public void setBillsAndFinesStuffVisible(boolean bVisible) {
			im_BillsAndFinesLabel.setVisible(bVisible);
		}
		
		/**
		 * The address change itself is left to the owning NoticesPanel.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == im_AddressButton) {
				noticesPanel.changeAddress();
			}
		}
		
		public boolean setPullDownLimits(String sOdueLevel,
										 String sOdue2ndLevel,
										 String sBillsAndFinesAmount,
										 boolean bDisableChangeAddress,
										 boolean bShowBillsAndFinesStuff) 
		{
			// Only in guru mode are the bills amount and the address-button visibility taken from
			// the caller. Otherwise those arguments are ignored and the constructor's values stay.
			if (milnoticesprotocol.isGuru()) {
				if (bShowBillsAndFinesStuff) {
					im_BillsAndFinesMinAmount.setValue(sBillsAndFinesAmount);
					String sBillsAndFinesLabel =
						m_String.format("Bills less than %0 will not be sent",										
												new Object[]{im_BillsAndFinesMinAmount.toString()});
					im_BillsAndFinesLabel.setText(sBillsAndFinesLabel);
					setBillsAndFinesStuffVisible(true);
				}
				
				im_AddressButton.setVisible(!bDisableChangeAddress);
			}

			int i = 0;
			im_OdLevelComboBox.setSelectedIndex(0);
			// The loop does not stop at a match, so if proto strings repeat, the last match wins.
			// If nothing matches, index 0 ("all") stays selected.
			for (; i < im_OdLevelComboBox.getModel().getSize(); i++) {
				if ( ( (GenericElement) 
					   im_OdLevelComboBox.getModel().getElementAt(i)
					  ).getProtoString().compareTo(sOdueLevel) == 0) {
					im_OdLevelComboBox.setSelectedIndex(i);
				}
			}

			im_Od2ndLevelComboBox.setSelectedIndex(0);
			// The bound of 3 matches the three items added to im_Od2ndLevelComboBox in the
			// constructor, so adding a status item there means changing this bound too.
			for (i = 0; i < 3; i++) {
				if ( ( (GenericElement)
					   im_Od2ndLevelComboBox.getModel().getElementAt(i)	  
				     ).getProtoString().compareTo(sOdue2ndLevel) == 0) {
					im_Od2ndLevelComboBox.setSelectedIndex(i);
				}
			}
			return true;
		}
	}

	private static class NoticesButtonPanel extends JPanel
		implements ActionListener {
		private JButton im_Sort;
		private JButton im_EmailSubject;
		
		private boolean im_bPacked;
		private FieldSpecList im_SorterInfo;
		private boolean im_bViewOnly;

		private Vector im_EmailSubjectVector;
		private int im_selectedSubjectIndex;
		private boolean im_bOfferEmail;
		
		private JList im_EmailSubjectList;
		private JScrollPane im_EmailSubjectScrollPane;
		private final NoticesPanel noticesPanel;
		
		public NoticesButtonPanel(NoticesPanel noticesPanel,
								  boolean bOfferEmail) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_bOfferEmail = bOfferEmail;
			
			im_Sort = computil.getJButton("Sort &By");
			im_Sort.addActionListener(this);
			
			im_EmailSubject = computil.getJButton("");
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
       	  	                              new Object[] {NoticesPanel.m_String.getString("Default")}));
			// The mnemonic is set only for protocol version 1 or later.
			if ( milnoticesprotocol.getVersion() >= 1 ) {
				im_EmailSubject.setMnemonic('e');
			}
			im_EmailSubject.addActionListener(this);
			
			im_SorterInfo = new FieldSpecList();
			im_bViewOnly = false;

			loadEmailSubject();
			im_EmailSubjectList = new JList(im_EmailSubjectVector);
			im_EmailSubjectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			im_EmailSubjectScrollPane = new JScrollPane(im_EmailSubjectList);
			// Sets index 0 and the "Default" texts, so a new panel starts with no subject chosen.
			resetEmailSubject();
		}
		
		public void pack() {
			if (im_bPacked) {
				return;
			}
			
			im_bPacked = true;
			setLayout(new FlowLayout());
			add(im_Sort);
			if (im_bOfferEmail)
				add(im_EmailSubject);		
		}
		
		/**
		 * The sort button stays enabled so the sort can still be viewed. im_bViewOnly makes that
		 * dialog read-only, with a single OK button.
		 */
		public void setEnabled(boolean bEnable) {
			im_bViewOnly = !bEnable;
			im_EmailSubject.setEnabled(bEnable);				
		}
		
		public String getSortProtoString() {
			return im_SorterInfo.getMilprotoString();
		}
		
		public void resetSorter() {
			im_SorterInfo.clear();
			im_Sort.setToolTipText(NoticesPanel.m_String.getString("Sort &By"));			
			im_Sort.setText(NoticesPanel.m_String.getString("Sort &By"));
			char cMnemonic = NoticesPanel.m_String.getMnemonic("Sort &By");
			// A mnemonic of char 0 means the string has none, and the button's current one is then
			// kept.
			if (cMnemonic != (char) 0) {
				im_Sort.setMnemonic(cMnemonic);
			}
		}
		
		private String getSomeSortFieldLongNames(
			String sSorterFields, int nMaxDispChars)
		{
			StringBuffer sb = new StringBuffer();
			// sSorterFields is a ":"-separated list of "rectype,field" pairs. Pairs with an empty
			// field are skipped.
			Vector v = iiitok.split(sSorterFields, ":");
			String sName = "";
			
			for (int i = 0; i < v.size(); i++) {
				iiitok tok = new iiitok( (String) v.get(i), "," );
				String sRectype = tok.nextToken();
				String sField = tok.nextToken();
				
				if (sField == null || sField.length() == 0) {
					continue;
				}
				
				FieldSpec fs = FieldSpecFactory.getSpec(sField);
				if (fs instanceof FieldSpec.Var) {
					sName = varflds.getInstance().getName(RecordType.getRecordType(sRectype), sField);
				}
				else if (fs instanceof FieldSpec.Fix) {
					sName = fixflds.getInstance().getName(sField);
				}
				
				if (i > 0) {
					sb.append(", " );
				}
				
				// Two characters are kept back for the "...". With nMaxDispChars of 20, the limit
				// is 18: if "Title, " (7) is already built, a 12-character name gives 19, so "..."
				// is appended and the loop stops.
				if (sb.length() + sName.length() >= nMaxDispChars - 2) {
					sb.append("...");
					break;
				}
				
				sb.append( sName );
			}
			
			return sb.toString();
		}
		
		private void setTexts() {
			String sortString = im_SorterInfo.getMilprotoString();
			// A proto string shorter than two characters counts as no sort, and the default "Sort
			// By" texts come back.
			if (sortString == null || sortString.length() < 2) {
				im_Sort.setToolTipText(NoticesPanel.m_String.getString("Sort &By"));			
				im_Sort.setText(NoticesPanel.m_String.getString("Sort &By"));
				char cMnemonic = NoticesPanel.m_String.getMnemonic("Sort &By");
				if (cMnemonic != (char) 0) {
					im_Sort.setMnemonic(cMnemonic);
				}
				return;
			}
			
			// The tooltip allows 60 characters of field names and the button text only 20, which
			// keeps the button narrow.
			im_Sort.setToolTipText(
				NoticesPanel.m_String.format("Sorted By %0", 
					new Object[] {getSomeSortFieldLongNames(sortString, 60)}) );
			im_Sort.setText(
				NoticesPanel.m_String.format("Sorted By %0", 
					new Object[] {getSomeSortFieldLongNames(sortString, 20)}) );
			char cMnemonic = NoticesPanel.m_String.getMnemonic("Sorted &By %0");
			if (cMnemonic != (char) 0) {
				im_Sort.setMnemonic(cMnemonic);
			}
		}
		
		public boolean setSort(String sSort) {
			// The sorter is cleared first so that setContents starts from an empty list.
			resetSorter();
			im_SorterInfo.setContents(sSort);		
			setTexts();
			return true;
		}
		private void cleanSorterInfo() {
			for(int i = 0; i < im_SorterInfo.getSize(); i++) {
				if (im_SorterInfo.getRectypeAt(i).equals("") 
					|| im_SorterInfo.getFieldAt(i).equals("")) {
					// The post-decrement makes the loop look at index i again, since the following
					// entries shift down by one after the delete.
					im_SorterInfo.delete(i--);
				}
			}
		}
		
		private boolean sort() {
			// sorterpanel is handed im_SorterInfo itself, so this copy is taken through its proto
			// string before the dialog opens. Any answer other than button 0 (Save, or OK when
			// view-only) puts the copy back.
			FieldSpecList backupSorterInfo = 
				new FieldSpecList(im_SorterInfo.getMilprotoString());
			sorterpanel sorterPanel =
				new sorterpanel(RecordType.ITEM, im_SorterInfo);
			
			sorterPanel.startPanel();
			milmsgbox msgBox =
				new milmsgbox(NoticesPanel.m_String.getString("Sort Notices"), 
							  milmsgbox.PLAIN_DIALOG);
			
			sorterPanel.setPreferredSize(new Dimension(400, 400));			

			msgBox.addObjElement(sorterPanel);
			msgBox.setInitFocusElement(sorterPanel);
			
			if (!im_bViewOnly) {
				msgBox.addOptButton("&Save");
				msgBox.addOptButton("&Cancel");
				
				sorterPanel.setEditable(true);
			}
			else {
				msgBox.addOptButton("&OK");
				
				sorterPanel.setEditable(false);
			}

			Object output = msgBox.showDialog(this);
			switch ((Integer) output) {
			case 0:
				cleanSorterInfo();
				
				setTexts();
				sorterPanel.closeSort();
				return true;
			default:
				im_SorterInfo = backupSorterInfo;
				return false;
			}
		}


		private void loadEmailSubject() 
		{
			try
			{
				defxparser emailSubjectParser = new defxparser("emailsubject", true);
				genrecdata data = emailSubjectParser.getGenrecdata();
				Vector rows = data.getRootNode().getGenrecRows();
				genrecnode node = null;
				genrecrow gnrow = null;
				im_EmailSubjectVector = new Vector(rows.size());
				String description = null;

				// Position 0 is always "Default", with proto "0". Defx rows are numbered from 1 by
				// their row position, and only leaf nodes are added.
				im_EmailSubjectVector.addElement(
					noticesPanel.new GenericElement("Default", "0"));

				// Descriptions are taken from each node's string table under the application
				// language.
				String appLang = AppContext.getAppContext().getLanguage();
				for(int i = 0; i < rows.size(); i++) {
					gnrow = (genrecrow)rows.elementAt(i);
					node = gnrow.getGenrecnode(0);
					if (node != null && node.getLeaf()) {
						Hashtable ht = node.getInternationalStringTable();
						description = (String)ht.get(appLang);
						int shownIndex = i + 1;
						im_EmailSubjectVector.addElement(
							noticesPanel.new GenericElement( shownIndex + ". " + description,
									 shownIndex + ""));
					}
				}
			}
			catch (FileNotFoundException e)
			{
				System.err.println("File not found exception caught: " + e.getMessage());
			}
			catch (parsefailedexception e)
			{
				System.err.println("Parse failed exception caught: " + e.getMessage());
			}
			
		}

		private void displayEmailSubject() 
		{
			milmsgbox msgBox =
				new milmsgbox(NoticesPanel.m_String.getString("Email Subject"), 
							  milmsgbox.PLAIN_DIALOG);
			// Preselects the current subject. Only OK (button 0) commits the list selection, and
			// Cancel keeps the old index.
			im_EmailSubjectList.setSelectedIndex(im_selectedSubjectIndex);
			msgBox.addObjElement(im_EmailSubjectScrollPane);
			msgBox.setInitFocusElement(im_EmailSubjectList);
			msgBox.addOptButton("&OK");
			msgBox.addOptButton("&Cancel");

			Object output = msgBox.showDialog(this);
			switch ((Integer) output) {
				case 0:
					setEmailSubject(im_EmailSubjectList.getSelectedIndex());
				break;
				default:
			}		
		}


		public int getEmailSubject() {
			return im_selectedSubjectIndex;
		}
		
		public void resetEmailSubject() {
			im_selectedSubjectIndex = 0;
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
					new Object[] {NoticesPanel.m_String.getString("Default")}));
			im_EmailSubject.setToolTipText(
				NoticesPanel.m_String.getString("Default"));
		}

		/**
		 * Index 0 shows "Default" on the button. Any other index shows its number, and the tooltip
		 * shows that entry's full name.
		 */
		public void setEmailSubject(int nIndex) {
			im_selectedSubjectIndex = nIndex;
			String sIndexText = (nIndex == 0) ? NoticesPanel.m_String.getString("Default") :
					nIndex + "";
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
					new Object[] {sIndexText}));		
			im_EmailSubject.setToolTipText(
				((GenericElement) im_EmailSubjectVector.get(im_selectedSubjectIndex)).toString());
		}
		
		public void offerEmailSubject(boolean bVisible) {		
			im_EmailSubject.setVisible(bVisible);
		}
		
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == im_Sort) {
				sort();
			} else if (source == im_EmailSubject) {
				displayEmailSubject();
			}
		}
	}

	private static class PrintTelPanel extends JPanel {
		private JCheckBox im_PrintTelCheckBox;
		private JCheckBox im_IncludeTotalCheckBox;
		private boolean im_bPacked;
		private final NoticesPanel noticesPanel;

		public PrintTelPanel(NoticesPanel noticesPanel) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_PrintTelCheckBox = 
				computil.getJCheckbox("&Include Telephone Number");
			// In DCB mode the amount-owed checkbox is never created, so every use of it below is
			// guarded by m_bDCBMode.
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox = 
					computil.getJCheckbox("Inc&lude Amount Owed");
			}
		}

		public boolean isTelSelected() {
			return im_PrintTelCheckBox.isSelected();
		}

		public boolean isTotalSelected() {
			// Without the checkbox in DCB mode, the amount owed is never requested.
			if (noticesPanel.m_bDCBMode) { 
				return false;
			} else {
				return im_IncludeTotalCheckBox.isSelected();
			}
		}
		
		public void pack() {
			if (im_bPacked) {
				return;
			}
			
			im_bPacked = true;
			setLayout( new GridBagLayout() );
			
			add( im_PrintTelCheckBox, new iiigbc( 0, 0 ) );
			if (!noticesPanel.m_bDCBMode) {
				add( im_IncludeTotalCheckBox, new iiigbc( 0, 1 ) );
			}
		}
		
		/**
		 * Paging slips hide the amount-owed box and preselect the telephone number. Other notices
		 * clear the telephone selection.
		 */
		public void setUpForPagingSlips(boolean bIsPagingSlip) {
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setVisible( ! bIsPagingSlip );
			}
			im_PrintTelCheckBox.setSelected(bIsPagingSlip);			
		}
		
		public void setEnabled(boolean bEnable) {
			im_PrintTelCheckBox.setEnabled(bEnable);
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setEnabled(bEnable);
			}
		}
		
		public boolean setPrintTel(boolean bPrintTel, 
								   boolean bIncludeTotal) {
			im_PrintTelCheckBox.setSelected(bPrintTel);
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setSelected(bIncludeTotal);
			}
			return true;
		}
	}

    private class AddressPanel extends JPanel
											implements ListSelectionListener,
													   ActionListener{
        public final static String ADDRESS_ONE = "addr1";
        public final static String ADDRESS_TWO = "addr2";
        public final static String FIRM_ADDRESS = "firm";

		private boolean im_bShowFirmAddress;

        private java.util.HashMap im_ButtonModelHash;

        private JList im_List;
        private TypedListModel im_ListModel;
        private TypedListModel im_BackupListModel;

		private JRadioButton im_AddressOne;
        private JRadioButton im_AddressTwo;
        private JRadioButton im_FirmAddress;

        private JScrollPane im_ButtonScrollPane;
        private JScrollPane im_ListScrollPane;

        private ButtonGroup im_ButtonGroup;

		private boolean im_bResettingSelections;

		private String im_sPtype;
        private String im_sToolTipText;
        private int im_nDefaultStringLen;
        private int im_nDefaultToolTipStringLen;
		private boolean im_bPacked;

        /**
         * The unwrapped default label and tooltip lengths measured here become the wrap widths
         * that wrapHtmlString uses later.
         */
        public AddressPanel(boolean bShowFirmAddress) {
			super();
            this.im_bShowFirmAddress = bShowFirmAddress;
            im_ListModel = new TypedListModel(256, ADDRESS_ONE, "47");
			im_List = new JList(im_ListModel);
			// Keyed by ButtonModel because ButtonGroup.getSelection() returns the model, not the
			// button; valueChanged maps it back to ADDRESS_ONE, ADDRESS_TWO or FIRM_ADDRESS.
			im_ButtonModelHash = new java.util.HashMap();

		    im_ButtonGroup = new ButtonGroup();
		    im_sPtype = fixflds.getInstance().getName("47");
            im_AddressOne = new JRadioButton();
            String s = m_String.format(
                "Set %0 for Address <u>1</u> (%1)",
                new Object[]{im_sPtype, "0-255"});
            im_AddressOne.setMnemonic('1');
            im_nDefaultStringLen = s.length();
            im_AddressOne.setText("<html>" + s + "</html>");
			im_ButtonModelHash.put(im_AddressOne.getModel(), ADDRESS_ONE);
            // Address 1 starts selected, so the first list change in pack() is written to the
            // model as ADDRESS_ONE.
            im_AddressOne.setSelected(true);
            im_AddressOne.addActionListener(this);
			im_ButtonGroup.add(im_AddressOne);

			im_AddressTwo =
			    new JRadioButton("<html>" +
			        m_String.format(
                    "Set %0 for Address <u>2</u> (%1)",
                    new Object[]{im_sPtype, m_String.getString("none")}) +
                        "</html>");
            im_AddressTwo.setMnemonic('2');
			im_ButtonModelHash.put(im_AddressTwo.getModel(), ADDRESS_TWO);
			im_AddressTwo.addActionListener(this);
			im_ButtonGroup.add(im_AddressTwo);

			im_FirmAddress =
			    new JRadioButton("<html>" +
			        m_String.format(
                    "Set %0 for <u>F</u>irm Address (%1)",
                    new Object[]{im_sPtype, m_String.getString("none")}) +
                        "</html>");
            im_FirmAddress.setMnemonic('f');
            im_ButtonModelHash.put(im_FirmAddress.getModel(), FIRM_ADDRESS);
            im_FirmAddress.addActionListener(this);
            im_ButtonGroup.add(im_FirmAddress);
            im_FirmAddress.setVisible(im_bShowFirmAddress);

            if (im_bShowFirmAddress) {
                im_sToolTipText = m_String.format(
                    "Address 1 (%0), Address 2 (%1), Firm Address (%2)",
                    new Object[]{"0-255", m_String.getString("none"),
                    m_String.getString("none")});
            } else {
                im_sToolTipText = m_String.format(
                    "Address 1 (%0), Address 2 (%1)",
                    new Object[]{"0-255", m_String.getString("none")});
            }
            im_nDefaultToolTipStringLen = im_sToolTipText.length();
        }
        /**
         * Builds the layout once; later calls return at once because the components may only be
         * added a single time.
         */
        public void pack() {
		    if (im_bPacked) {
		        return;
		    }
		    im_bPacked = true;
            setLayout(new java.awt.BorderLayout());

            JPanel p1 = new JPanel(new java.awt.GridLayout(3, 1));
            p1.add(im_AddressOne);
            p1.add(im_AddressTwo);
            p1.add(im_FirmAddress);

            im_ButtonScrollPane = new JScrollPane(p1);
            im_ButtonScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			im_ButtonScrollPane.setBorder(BorderFactory.createEmptyBorder());
            add(im_ButtonScrollPane, java.awt.BorderLayout.CENTER);

            JPanel p2 = new JPanel();
            p2.setBorder(BorderFactory.createTitledBorder(
				m_String.format("Select %0",
				new Object[]{im_sPtype})));

			im_List.setVisibleRowCount(12);

            im_ListScrollPane = new JScrollPane(im_List);
            p2.add(im_ListScrollPane);

			// The listener is added before the 0-255 selection below, so that selection fires
			// valueChanged and writes every row to the model as the type of the selected button.
			im_List.getSelectionModel().addListSelectionListener(this);
			im_List.getSelectionModel().setSelectionInterval(0, 255);

			add(p2, java.awt.BorderLayout.EAST);

        }
        /**
         * Inserts <br> at spaces so no line runs past the default length; HTML tags such as <u>
         * count toward the length. With a width of 10, "aaaa bbbb cccc" becomes "aaaa
         * bbbb<br>cccc".
         */
        private String wrapHtmlString(String htmlString, boolean bToolTip) {
            int nMaxMessageLen = bToolTip?
                im_nDefaultToolTipStringLen : im_nDefaultStringLen;
            StringBuffer sb = new StringBuffer();
            while (htmlString.length() > nMaxMessageLen) {
                // Finds the last space at or before index nMaxMessageLen, so the piece before it
                // fits the width.
                int placeIt = htmlString.lastIndexOf(' ', nMaxMessageLen);
                if (placeIt > -1) {
                    sb.append(htmlString.substring(0, placeIt));
                    sb.append("<br>");
                    htmlString = htmlString.substring(placeIt + 1);
                    continue;
                } else {
                    // No space fits inside the width, so the text is split at the first later
                    // space and that line runs long.
                    placeIt = htmlString.indexOf(' ');
                    if (placeIt > -1) {
                        sb.append(htmlString.substring(0, placeIt));
                        sb.append("<br>");
                        htmlString = htmlString.substring(placeIt + 1);
                    } else {
                        // No spaces remain, so the rest is kept as one over-long line.
                        break;
                    }
                }
            }
            sb.append(htmlString);
            return sb.toString();
        }
		private void updateDisplayStrings() {
            String sAddress1Range = im_ListModel.getRangeString(ADDRESS_ONE);
            // The <html> wrapper is needed for the <u> mnemonic marks and the <br> breaks to
            // render.
            im_AddressOne.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 for Address <u>1</u> (%1)",
                new Object[]{im_sPtype, sAddress1Range}), false) + "</html>");

            String sAddress2Range = im_ListModel.getRangeString(ADDRESS_TWO);
            im_AddressTwo.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 for Address <u>2</u> (%1)",
				new Object[]{im_sPtype, sAddress2Range}), false) + "</html>");

            // The firm label and the three-part tooltip are built only while the firm address is
            // shown; otherwise the two-address tooltip is used.
            if (im_bShowFirmAddress) {
                String sFirmAddressRange =
                    im_ListModel.getRangeString(FIRM_ADDRESS);
                im_FirmAddress.setText("<html>" + wrapHtmlString(
                    m_String.format("Set %0 for <u>F</u>irm Address (%1)",
					new Object[]{im_sPtype, sFirmAddressRange}), false) +
                        "</html>");
                im_sToolTipText = "<html>" + wrapHtmlString(
                    m_String.format(
                        "Address 1 (%0), Address 2 (%1), Firm Address (%2)",
					    new Object[]{
					        sAddress1Range,
					        sAddress2Range,
					        sFirmAddressRange}),
				    true) + "</html>";
            } else {
                im_sToolTipText = "<html>" + wrapHtmlString(
                    m_String.format(
                        "Address 1 (%0), Address 2 (%1)",
					    new Object[]{sAddress1Range, sAddress2Range}),
				    true) + "</html>";
            }

		}
		public String getToolTipText() {
		    return im_sToolTipText;
        }
        public String getAddressOneProtoString() {
            return im_ListModel.getProtoString(ADDRESS_ONE);
        }
        public String getAddressTwoProtoString() {
            return im_ListModel.getProtoString(ADDRESS_TWO);
        }
        public String getFirmAddressProtoString() {
            return im_ListModel.getProtoString(FIRM_ADDRESS);
        }
		public void setEditable(boolean bValue) {
			im_List.setEnabled(bValue);
			im_AddressOne.setEnabled(bValue);
			im_AddressTwo.setEnabled(bValue);

            // The firm button is enabled only while it is shown.
            if (im_bShowFirmAddress) {
                im_FirmAddress.setEnabled(bValue);
            }
		}
		public void backupModel() {
			im_BackupListModel = im_ListModel.copy();
		}
		/**
		 * Copies into the existing model rather than replacing it, so the JList keeps its model;
		 * the labels are then rebuilt from the restored ranges.
		 */
		public void restoreBackupModel() {
			im_ListModel.copy(im_BackupListModel);
			updateDisplayStrings();
		}
		private void resetListSelection(String sType) {
		/// Set the selections in the list to match
		/// the existing ListModel state for sType
			im_bResettingSelections = true;
			ListSelectionModel sm = im_List.getSelectionModel();
			sm.removeListSelectionListener(this);
			sm.clearSelection();
			int size = im_ListModel.getSize();
			int [] old_selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
				String s = im_ListModel.getDataTypeElementAt(i);
				if (s != null && s.equals(sType)) {
					sm.addSelectionInterval(i, i);
				}
			}
			sm.addListSelectionListener(this);
			im_bResettingSelections = false;
		}
        public void reset() {
			im_AddressOne.setSelected(true);
			resetListSelection(ADDRESS_ONE);
            // The scroll panes exist only after pack(), hence the null checks.
            if (null != im_ButtonScrollPane) {
                im_ButtonScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
			}
            if (null != im_ListScrollPane) {
                im_ListScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
            }
        }
		private void updateListModel(String sType) {
		/// Reset the ListModel for sType from the
		/// current GUI list
			int size = im_ListModel.getSize();
			// One entry per row: 1 if the row is selected, 0 if not; the model takes these flags
			// for sType.
			int [] selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
			    if (im_List.isSelectedIndex(i)) {
					selected_indices[i] = 1;
				} else {
					selected_indices[i] = 0;
				}
			}
			im_ListModel.setDataTypeElements(selected_indices, sType);
		}
        public void valueChanged(ListSelectionEvent e) {
		/// The GUI's list has changed
			if (e.getValueIsAdjusting() || im_bResettingSelections) {
				return;
			}
		    String sType =
		        (String)im_ButtonModelHash.get(im_ButtonGroup.getSelection());
			// sType is null when no radio button is selected, and the model is then left
			// unchanged.
			if (null != sType) {
				updateListModel(sType);
				updateDisplayStrings();
			}
		}
        public boolean setAddressPtypes(
            String sAddressOneRange,
            String sAddressTwoRange,
            String sFirmAddressRange,
			boolean bShowFirmAddress) {

			// Set the String for the Address Ptypes to the Model
			if (milnoticesprotocol.isGuru()) {
                // The firm-address visibility can change here only in the isGuru() case; otherwise
                // the value from the constructor stays.
                im_bShowFirmAddress = bShowFirmAddress;
				im_FirmAddress.setVisible(im_bShowFirmAddress);
			}
		    // The listener is detached while the model is loaded from the range strings, so no
		    // list event writes a selection into the model in the meantime.
		    im_List.getSelectionModel().removeListSelectionListener(this);
            im_ListModel.setDataTypeElements(sAddressOneRange, ADDRESS_ONE);
            im_ListModel.setDataTypeElements(sAddressTwoRange, ADDRESS_TWO);
			// The firm range argument is ignored while the firm address is hidden.
			if (im_bShowFirmAddress) {
				im_ListModel.setDataTypeElements(sFirmAddressRange, FIRM_ADDRESS);
			}
			updateDisplayStrings();
			im_List.getSelectionModel().addListSelectionListener(this);
            // Always returns true.
            return true;
        }
        public void actionPerformed(ActionEvent e) {
		/// Called when the user selects a new Address
		/// Protocol String to be queried
            if (e.getSource() == im_AddressOne) {
				resetListSelection(ADDRESS_ONE);
				im_List.requestFocus();
			} else if (e.getSource() == im_AddressTwo) {
				resetListSelection(ADDRESS_TWO);
				im_List.requestFocus();
			} else {
				resetListSelection(FIRM_ADDRESS);
				im_List.requestFocus();
			}
        }
    }
    private class LimitPtypesPanel extends JPanel
											  implements ListSelectionListener {
        public final static String LIMIT = "limit";
        public final static String UNLIMITED = "unlimited";

        private JList im_List;
        private TypedListModel im_ListModel;
        private TypedListModel im_BackupListModel;

		private JLabel im_PtypeRange;

        private JScrollPane im_ScrollPane;
        private JScrollPane im_ListScrollPane;

		private boolean im_bResettingSelections;

		private String im_sPtype;
        private String im_sToolTipText;
        private int im_nDefaultStringLen;
        private int im_nDefaultToolTipStringLen;
		private boolean im_bPacked;

        public LimitPtypesPanel() {
			super();
            // Every row starts as UNLIMITED, so no row matches LIMIT until the model is changed by
            // a selection or by setPtypeRange.
            im_ListModel = new TypedListModel(256, UNLIMITED, "47");
			im_List = new JList(im_ListModel);

		    im_sPtype = fixflds.getInstance().getName("47");
            im_PtypeRange = new JLabel();
            String s = m_String.format(
                "Set %0 <u>L</u>imit (%1)",
                new Object[]{im_sPtype, "0-255"});
            im_nDefaultStringLen = s.length();
            im_PtypeRange.setText("<html>" + s + "</html>");

            im_sToolTipText = m_String.format("%0 Limit (%1)",
                new Object[]{im_sPtype, m_String.getString("0-255")});
            im_nDefaultToolTipStringLen = im_sToolTipText.length();
        }
        /**
         * Builds the layout once; later calls return at once.
         */
        public void pack() {
		    if (im_bPacked) {
		        return;
		    }
		    im_bPacked = true;
            setLayout(new java.awt.BorderLayout());

            JPanel p1 = new JPanel(new java.awt.GridLayout(1, 1));
            p1.add(im_PtypeRange);

            im_ScrollPane = new JScrollPane(p1);
            im_ScrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			im_ScrollPane.setBorder(BorderFactory.createEmptyBorder());
            add(im_ScrollPane, java.awt.BorderLayout.CENTER);

            JPanel p2 = new JPanel();
            p2.setBorder(BorderFactory.createTitledBorder(
				m_String.format("Select %0",
				new Object[]{im_sPtype})));

			im_List.setVisibleRowCount(12);

            im_ListScrollPane = new JScrollPane(im_List);
            p2.add(im_ListScrollPane);

			// The listener is added before the 0-255 selection below, so every row is written to
			// the model as LIMIT.
			im_List.getSelectionModel().addListSelectionListener(this);
			im_List.getSelectionModel().setSelectionInterval(0, 255);

			add(p2, java.awt.BorderLayout.EAST);
        }
        private String wrapHtmlString(String htmlString, boolean bToolTip) {
            int nMaxMessageLen = bToolTip?
                im_nDefaultToolTipStringLen : im_nDefaultStringLen;
            StringBuffer sb = new StringBuffer();
            // The same wrapping rule as in AddressPanel: break at the last space within the width,
            // else at the first later space, else leave the rest as one line.
            while (htmlString.length() > nMaxMessageLen) {
                int placeIt = htmlString.lastIndexOf(' ', nMaxMessageLen);
                if (placeIt > -1) {
                    sb.append(htmlString.substring(0, placeIt));
                    sb.append("<br>");
                    htmlString = htmlString.substring(placeIt + 1);
                    continue;
                } else {
                    placeIt = htmlString.indexOf(' ');
                    if (placeIt > -1) {
                        sb.append(htmlString.substring(0, placeIt));
                        sb.append("<br>");
                        htmlString = htmlString.substring(placeIt + 1);
                    } else {
                        break;
                    }
                }
            }
            sb.append(htmlString);
            return sb.toString();
        }
		private void updateDisplayStrings() {
            String sPtypeRange = im_ListModel.getRangeString(LIMIT);
            im_PtypeRange.setText("<html>" + wrapHtmlString(
                m_String.format("Set %0 <u>L</u>imit (%1)",
				new Object[]{im_sPtype, sPtypeRange}), false) + "</html>");
            im_sToolTipText = "<html>" + wrapHtmlString(
                m_String.format("%0 Limit (%1)",
			        new Object[]{im_sPtype, sPtypeRange}),
			    true) + "</html>";
		}
		public String getToolTipText() {
		    return im_sToolTipText;
        }
        public String getPtypeProtoString() {
            return im_ListModel.getProtoString(LIMIT);
        }
		public void setEditable(boolean bValue) {
			im_List.setEnabled(bValue);
			im_PtypeRange.setEnabled(bValue);
		}
		public void backupModel() {
			im_BackupListModel = im_ListModel.copy();
		}
		public void restoreBackupModel() {
			im_ListModel.copy(im_BackupListModel);
			updateDisplayStrings();
		}
		private void resetListSelection(String sType) {
		/// Set the selections in the list to match
		/// the existing ListModel state for sType
			im_bResettingSelections = true;
			ListSelectionModel sm = im_List.getSelectionModel();
			sm.removeListSelectionListener(this);
			sm.clearSelection();
			int size = im_ListModel.getSize();
			int [] old_selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
				String s = im_ListModel.getDataTypeElementAt(i);
				if (s != null && s.equals(sType)) {
					sm.addSelectionInterval(i, i);
				}
			}
			sm.addListSelectionListener(this);
			im_bResettingSelections = false;
		}
        /**
         * Reselects exactly the rows the model holds as LIMIT.
         */
        public void reset() {
			resetListSelection(LIMIT);
            // The scroll panes exist only after pack().
            if (null != im_ScrollPane) {
                im_ScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
			}
            if (null != im_ListScrollPane) {
                im_ListScrollPane.getViewport().setViewPosition(
                    new java.awt.Point(0, 0));
            }
        }
		private void updateListModel(String sType) {
		/// Reset the ListModel for sType from the
		/// current GUI list
			int size = im_ListModel.getSize();
			int [] selected_indices = new int[size];
			for (int i = 0; i < size; i++) {
			    if (im_List.isSelectedIndex(i)) {
					selected_indices[i] = 1;
				} else {
					selected_indices[i] = 0;
				}
			}
			im_ListModel.setDataTypeElements(selected_indices, sType);
		}
        public void valueChanged(ListSelectionEvent e) {
		/// The GUI's list has changed
			if (e.getValueIsAdjusting() || im_bResettingSelections) {
				return;
			}
			updateListModel(LIMIT);
			updateDisplayStrings();
		}
        public boolean setPtypeRange(String sRange) {
			// Set the String for the limit range to the Model
			if (milnoticesprotocol.isGuru()) {
			}
		    // The listener is detached while the model is loaded from sRange.
		    im_List.getSelectionModel().removeListSelectionListener(this);
            im_ListModel.setDataTypeElements(sRange, LIMIT);
			updateDisplayStrings();
			im_List.getSelectionModel().addListSelectionListener(this);
            // Always returns true.
            return true;
        }
    }

	
	private static class PRChargesPanel extends JPanel implements ActionListener
	{
		private final NoticesPanel owner;
	
		private milrangepanel im_PatronRangePanel;
		
		private JButton im_LimitPtypeButton;
		
		private JPanel im_ChargesIncurredPanel;
		private JLabel im_ChargesIncurredLabel;
		private JLabel im_ChargesIncurredAfterLabel;
		private datefield im_ChargesIncurredAfter;
		private JLabel im_ChargesIncurredBeforeLabel;
		private datefield im_ChargesIncurredBefore;
		
		private JPanel im_AmountPanel;
		private JLabel im_AmountLabel;
		private JLabel im_AmountGreaterThanLabel;
		private amountfield im_AmountGreaterThan;
		private JLabel im_AmountLessThanLabel;
		private amountfield im_AmountLessThan;
		
		private JPanel im_ChargesTransferredPanel;
		private JLabel im_ChargesTransferredLabel;
		private JLabel im_ChargesTransferredAfterLabel;
		private datefield im_ChargesTransferredAfter;
		private JLabel im_ChargesTransferredBeforeLabel;
		private datefield im_ChargesTransferredBefore;
		
		private JLabel im_CheckoutLimitLabel;
		private JComboBox im_CheckoutLimit;		
		
		private JLabel im_CheckoutCircTextLabel;
		private JComboBox im_CheckoutCircText;
		
		public final static int MODE_INVISIBLE = 0;
		public final static int MODE_CHARGES = 1;
		public final static int MODE_ORG_CHARGES = 2;
		public final static int MODE_CHECKOUT = 3;
	
		private int im_nMode;
		private boolean im_bPacked;
		public PRChargesPanel(NoticesPanel owner)
		{
			this.owner = owner;
			im_PatronRangePanel = new milrangepanel(milrangepanel.Filter.CIRC_NOTICES, false, false);
			im_PatronRangePanel.setRecordType( RecordType.PATRON );
			im_PatronRangePanel.setFilter(milrangepanel.Filter.CIRC_NOTICES);			
			
			fixflds ff = fixflds.getInstance();
			String sPtype = ff.getName("47");
			String s = m_String.format("Limit by %0", new Object[] { sPtype } );
			im_LimitPtypeButton = new JButton(s);
			im_LimitPtypeButton.addActionListener(this);
			
			im_ChargesIncurredLabel = computil.getJLabel(m_String.getString("Charges Incurred:"));
			
			im_ChargesIncurredAfterLabel = computil.getJLabel(m_String.getString("After"));
			im_ChargesIncurredAfter = new datefield();
			
			im_ChargesIncurredBeforeLabel = computil.getJLabel(m_String.getString("Before"));
			im_ChargesIncurredBefore = new datefield();
			
			im_AmountLabel = computil.getJLabel(m_String.getString("Amount Owed:"));
			
			im_AmountGreaterThanLabel = computil.getJLabel(m_String.getString("Greater Than"));
			im_AmountGreaterThan = new amountfield();
			
			im_AmountLessThanLabel = computil.getJLabel(m_String.getString("Less Than"));
			im_AmountLessThan = new amountfield();
			
			im_ChargesTransferredLabel = computil.getJLabel(m_String.getString("Charges Transferred:"));
			
			im_ChargesTransferredAfterLabel = computil.getJLabel(m_String.getString("After"));
			im_ChargesTransferredAfter = new datefield();
			
			im_ChargesTransferredBeforeLabel = computil.getJLabel(m_String.getString("Before"));
			im_ChargesTransferredBefore = new datefield();
			
			im_CheckoutLimitLabel = computil.getJLabel(m_String.getString("Limit to"));
			
			im_CheckoutLimit = new JComboBox();
			im_CheckoutLimit.addItem( owner.new GenericElement("All Items", "0" ) );
			im_CheckoutLimit.addItem( owner.new GenericElement("Overdue Items Only", "1" ) );
			im_CheckoutLimit.addItem( owner.new GenericElement("Recalled Overdue Items Only", "2" ) );
			
			im_CheckoutCircTextLabel = computil.getJLabel(m_String.getString("Circulation Text"));
			im_CheckoutCircText = new JComboBox();
			getCheckoutCircTexts();
		}
		
		private void getCheckoutCircTexts()
		{
			Map h = milnoticesprotocol.getNoticesCheckedOutCirctextChoices();
			String status;
			if( h != null && (status = (String)h.get("status")) != null && status.equals("ok"))
			{
				Vector v = (Vector)h.get("circtext_choices");
				Iterator iter = v.iterator();
				StringTokenizer st;
				while(iter.hasNext())
				{
					// each choice is "name|protostring"
					st = new StringTokenizer( (String)iter.next(), "|");
					// A choice with no '|' makes the second nextToken throw
					// NoSuchElementException. The name part is translated by GenericElement, while
					// the part after '|' is kept as is for the protocol.
					im_CheckoutCircText.addItem( owner.new GenericElement(st.nextToken(), st.nextToken()));	
				}
			}
			else
			{
				// This entry is a plain String, not a GenericElement, so the instanceof checks in
				// setPRChargesLimits never select it.
				im_CheckoutCircText.addItem(m_String.getString("ERROR"));
			}
		}
		
		/**
		 * Labels and fields sit in two matching 2x1 grids, so each label lines up with its field.
		 * The title spans the top.
		 */
		private JPanel getSmallPanel( JLabel mainLabel, JLabel aLabel, JComponent tfa, JLabel bLabel, JComponent tfb )
		{
			Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 0);
			JPanel p = new JPanel();
			p.setBorder( emptyBorder );
			p.setLayout( new BorderLayout() );
			p.add( mainLabel, BorderLayout.NORTH );
			JPanel p2 = new JPanel();
			p2.setLayout( new GridLayout(2, 1) );
			p2.add( aLabel );
			p2.add( bLabel );
			p.add( p2, BorderLayout.WEST );
			JPanel p3 = new JPanel();
			p3.setLayout( new GridLayout(2, 1) );
			p3.add( tfa );
			p3.add( tfb );
			p.add( p3, BorderLayout.CENTER );
			
			return p;
		}
		
		public void pack()
		{
			// Creates the three sub-panels that setVisibilityByMode later shows or hides. So pack
			// must run before setVisibilityByMode is called with any mode other than
			// MODE_INVISIBLE, or that call hits null panels. The flag makes repeat calls do
			// nothing, so components are never added twice.
			if( im_bPacked )
			{
				return;
			}
			im_bPacked = true;
			
			setLayout( new GridBagLayout() );
			
			im_PatronRangePanel.pack();
			
			Dimension d = owner.getPreferredSize();
			
			// Half the owner's preferred width, with the range panel's own height. For example, an
			// 800-pixel-wide owner gives a 400-pixel-wide range panel. The range panel is packed
			// just before this, so its preferred height is read after its contents are in place.
			// Setting the minimum size as well stops GridBagLayout from shrinking it below that
			// width.
			Dimension d2 = new Dimension((int)d.getWidth() / 2, (int)im_PatronRangePanel.getPreferredSize().getHeight());
			im_PatronRangePanel.setPreferredSize(d2);
			im_PatronRangePanel.setMinimumSize(d2);
			add(im_PatronRangePanel, new iiigbc(0, 0, 2,2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_LimitPtypeButton, new iiigbc(0, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_ChargesIncurredPanel = getSmallPanel(im_ChargesIncurredLabel, im_ChargesIncurredAfterLabel, im_ChargesIncurredAfter, im_ChargesIncurredBeforeLabel, im_ChargesIncurredBefore);			
			add(im_ChargesIncurredPanel,new iiigbc(0, 3, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_AmountPanel = getSmallPanel(im_AmountLabel, im_AmountGreaterThanLabel, im_AmountGreaterThan, im_AmountLessThanLabel, im_AmountLessThan);
			add(im_AmountPanel, new iiigbc(1, 3, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_ChargesTransferredPanel = getSmallPanel(im_ChargesTransferredLabel, im_ChargesTransferredAfterLabel, im_ChargesTransferredAfter, im_ChargesTransferredBeforeLabel, im_ChargesTransferredBefore);
			add(im_ChargesTransferredPanel, new iiigbc(0, 6, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_CheckoutLimitLabel.setHorizontalAlignment(JLabel.LEFT);
			im_CheckoutLimitLabel.setLabelFor( im_CheckoutLimit );
			add( im_CheckoutLimitLabel, new iiigbc( 0, 9 ));
			add( im_CheckoutLimit, new iiigbc( 1, 9 ));
			
			im_CheckoutCircTextLabel.setHorizontalAlignment(JLabel.LEFT);
			im_CheckoutCircTextLabel.setLabelFor( im_CheckoutCircText );
			add( im_CheckoutCircTextLabel, new iiigbc( 0, 10 ));
			add( im_CheckoutCircText, new iiigbc( 1, 10 ));						
		}
		
		public void setLimitPtypeButtonToolTipText(String sNewText)
		{
			im_LimitPtypeButton.setToolTipText(sNewText);
		}
		
		public void setEnabled(boolean bEnable)
		{
			im_PatronRangePanel.setEnabled(bEnable);
			im_LimitPtypeButton.setEnabled(bEnable);
			im_ChargesIncurredLabel.setEnabled(bEnable);
			im_ChargesIncurredAfterLabel.setEnabled(bEnable);
			im_ChargesIncurredAfter.setEnabled(bEnable);
			im_ChargesIncurredBeforeLabel.setEnabled(bEnable);
			im_ChargesIncurredBefore.setEnabled(bEnable);
			im_AmountLabel.setEnabled(bEnable);
			im_AmountGreaterThanLabel.setEnabled(bEnable);
			im_AmountGreaterThan.setEnabled(bEnable);
			im_AmountLessThanLabel.setEnabled(bEnable);
			im_AmountLessThan.setEnabled(bEnable);
			im_ChargesTransferredLabel.setEnabled(bEnable);
			im_ChargesTransferredAfterLabel.setEnabled(bEnable);
			im_ChargesTransferredAfter.setEnabled(bEnable);
			im_ChargesTransferredBeforeLabel.setEnabled(bEnable);
			im_ChargesTransferredBefore.setEnabled(bEnable);
			im_CheckoutLimitLabel.setEnabled(bEnable);
			im_CheckoutLimit.setEnabled(bEnable);
			im_CheckoutCircTextLabel.setEnabled(bEnable);
			im_CheckoutCircText.setEnabled(bEnable);
		}
		
		public String getPatronRangeTypeProtoString()
		{
			String range = im_PatronRangePanel.getRangeStr();
			// Only the first character is checked: "R..." maps to "review", anything else
			// (including empty) to "range".
			if( range.length() > 0 && range.charAt( 0 ) == 'R' )
			{
				return "review";
			}
			return "range";
		}
		
		public String getPatronRangeProtoString()
		{
			return im_PatronRangePanel.getRangeStr();
		}
		
		public String getChargesIncurredAfterProtoString()
		{
			return im_ChargesIncurredAfter.getText();
		}
		
		public String getChargesIncurredBeforeProtoString()
		{
			return im_ChargesIncurredBefore.getText();
		}
		
		public String getChargesTransferredAfterProtoString()
		{
			return im_ChargesTransferredAfter.getText();
		}
		
		public String getChargesTransferredBeforeProtoString()
		{
			return im_ChargesTransferredBefore.getText();
		}
		
		/**
		 * Sent in unformatted form, without display formatting.
		 */
		public String getAmountGreaterThanProtoString()
		{
			return im_AmountGreaterThan.getAmount().toUnformattedString();
		}
		
		public String getAmountLessThanProtoString()
		{
			return im_AmountLessThan.getAmount().toUnformattedString();
		}
		
		public String getCheckoutLimitProtoString()
		{
			// Assumes the selected item is a GenericElement, which is always true for this combo
			// because every entry is added as one.
			return ((GenericElement)im_CheckoutLimit.getSelectedItem()).getProtoString();
		}
		
		public String getCheckoutCircTextProtoString()
		{
			return ((GenericElement)im_CheckoutCircText.getSelectedItem()).getProtoString();
		}		

		public boolean isRangeValid()
		{
			boolean bRetval = true;
			// The range is checked only in modes where the range panel is visible. In ORG_CHARGES,
			// where it is hidden, any range passes. An empty range fails with no message. Exactly
			// "R" fails with a dialog, but longer strings starting with 'R' pass.
			if( im_nMode == MODE_CHARGES || im_nMode == MODE_CHECKOUT )
			{
				String sRange = im_PatronRangePanel.getRangeStr();
				if( sRange.length() == 0 )
				{
					bRetval = false;
				}
				else if( sRange.equals("R"))
				{
					milmsgbox m = new milmsgbox("Review Error");
					m.addMessage("No review files exist - please use a range.");
					m.showDialog(im_PatronRangePanel);
					bRetval = false;					
				}
			}
			
			return bRetval;
		}
		
		public void requestPatronRangeFocus()
		{
			im_PatronRangePanel.requestFocus();
		}
		
		public void setVisibilityByMode(int nMode)
		{
			im_nMode = nMode;

			// The mode is stored even when the panel is hidden, because isRangeValid reads it
			// later. Visible parts per mode: CHARGES shows range, limit button, incurred and
			// amount; ORG_CHARGES shows incurred, amount and transferred; CHECKOUT shows range,
			// limit button and the two checkout combos.
			if( im_nMode == MODE_INVISIBLE )
			{
				setVisible(false);
			}
			else
			{
				// Avoids calling setVisible again when the panel is already showing.
				if( !isVisible() )
				{
					setVisible(true);
				}
				
				im_PatronRangePanel.setVisible(im_nMode != MODE_ORG_CHARGES);
				im_LimitPtypeButton.setVisible(im_nMode != MODE_ORG_CHARGES);
				im_ChargesIncurredPanel.setVisible(im_nMode != MODE_CHECKOUT);
				im_AmountPanel.setVisible(im_nMode != MODE_CHECKOUT);	
				im_ChargesTransferredPanel.setVisible(im_nMode == MODE_ORG_CHARGES);
				
				im_CheckoutLimitLabel.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutLimit.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutCircTextLabel.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutCircText.setVisible(im_nMode == MODE_CHECKOUT);				
			}
		}
		
		public boolean setPRChargesLimits(
			String sPatronRange,
			String sChargesIncurredAfter,
			String sChargesIncurredBefore,
			String sChargesTransferredAfter,
			String sChargesTransferredBefore,
			String sAmountGreaterThan,
			String sAmountLessThan,
			String sCheckoutLimit,
			int nCheckoutCircText)
		{
			if( milnoticesprotocol.isGuru() )
			{
			}
			
			im_PatronRangePanel.setRangeStr2( sPatronRange );
			im_ChargesIncurredAfter.setText( sChargesIncurredAfter );
			im_ChargesIncurredBefore.setText( sChargesIncurredBefore );
			im_ChargesTransferredAfter.setText( sChargesTransferredAfter );
			im_ChargesTransferredBefore.setText( sChargesTransferredBefore );
			im_AmountGreaterThan.setText( sAmountGreaterThan );
			im_AmountLessThan.setText( sAmountLessThan );
			
			// now reconcile the protocol data with the combo box entries
			ListModel lm = im_CheckoutLimit.getModel();
			Object obj;
			
			boolean retval = false;
			// Entries are matched by protocol string, not by display text. If nothing matches, the
			// current selection stays as it was. The result is true if either combo matched.
			for( int i = 0; i < lm.getSize(); i++ )
			{
				obj = lm.getElementAt(i);
				// Skips entries that are not GenericElement, such as the "ERROR" placeholder.
				if( obj instanceof GenericElement )
				{
					if( ((GenericElement)obj).getProtoString().compareTo( sCheckoutLimit ) == 0 )
					{
						im_CheckoutLimit.setSelectedIndex( i );
						retval = true;
						break;
					}
				}
			}
			
			lm = im_CheckoutCircText.getModel();
			
			// Turns the number into its decimal text, so it can be compared with protocol strings
			// from the server. For example, 3 becomes "3".
			String sCheckoutCircText = "" + nCheckoutCircText + "";
			for( int i = 0; i < lm.getSize(); i++ )
			{
				obj = lm.getElementAt(i);
				if( obj instanceof GenericElement )
				{
					if( ((GenericElement)obj).getProtoString().compareTo(sCheckoutCircText) == 0 )
					{
						im_CheckoutCircText.setSelectedIndex( i );
						retval = true;
						break;
					}
				}
			}			
			
			return retval;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The ptype limit dialog belongs to the owner, so the click is passed on to it.
			if( e.getSource() == im_LimitPtypeButton )
			{
				owner.changePtypeLimit();
			}
		}
	}
	
	private static class AddressFormatPanel extends JPanel
	{
		private final NoticesPanel owner;
	
		private JCheckBox im_UseJapaneseFormatCheckBox;
		private boolean im_bShowJapaneseCheckBox;

		private JCheckBox im_UseOrganizationAddressCheckBox;
		private boolean im_bShowOrganizationCheckBox;
		
		private JCheckBox im_UseAlternateAddressCheckBox;
		private boolean im_bShowAlternateCheckBox;		
		
		private boolean im_bPacked;
		
		public final static int MODE_NORMAL = 0;
		public final static int MODE_CHARGES = 1;
		public final static int MODE_ORG_CHARGES = 2;
		public AddressFormatPanel(
			NoticesPanel owner,
			boolean bShowJapaneseFormat,
			boolean bShowAlternateAddress,
			boolean bShowOrganizationAddress)
		{
			this.owner = owner;
			
			im_bPacked = false;
			
			im_UseJapaneseFormatCheckBox = computil.getJCheckbox("Use &Japanese Format");
			im_bShowJapaneseCheckBox = bShowJapaneseFormat;
			im_UseJapaneseFormatCheckBox.setSelected( im_bShowJapaneseCheckBox );			
			
			im_UseAlternateAddressCheckBox = computil.getJCheckbox("&Use Alternate Address");
			im_UseAlternateAddressCheckBox.setSelected(im_bShowAlternateCheckBox && true);
			
			im_UseOrganizationAddressCheckBox = computil.getJCheckbox("Use Organi&zation Address");
			im_bShowOrganizationCheckBox = bShowOrganizationAddress;
			im_UseOrganizationAddressCheckBox.setSelected( im_bShowOrganizationCheckBox );
			
			setCheckBoxVisibilityByMode(MODE_NORMAL);
		}
		
		public boolean isJapaneseFormatSelected()
		{
			// A checkbox's state counts only while it is meant to be shown. A hidden box reports
			// false whatever it holds.
			return im_bShowJapaneseCheckBox ? im_UseJapaneseFormatCheckBox.isSelected() : false;
		}
		
		public boolean isAlternateAddressSelected()
		{
			return im_bShowAlternateCheckBox ? im_UseAlternateAddressCheckBox.isSelected() : false;
		}
		
		public boolean isOrganizationAddressSelected()
		{
			return im_bShowOrganizationCheckBox ? im_UseOrganizationAddressCheckBox.isSelected() : false;
		}		
		
		public void pack()
		{
			if( im_bPacked )
			{
				return;
			}
			im_bPacked = true;
			
			setLayout(new GridBagLayout());
			
			int y = 0;
			add( im_UseJapaneseFormatCheckBox, new iiigbc(0, y++));
			add( im_UseAlternateAddressCheckBox, new iiigbc(0, y++) );
			add( im_UseOrganizationAddressCheckBox, new iiigbc(0, y++) );				
		}
		
		public void setEnabled(boolean bEnable)
		{
			im_UseJapaneseFormatCheckBox.setEnabled(bEnable);
			im_UseAlternateAddressCheckBox.setEnabled(bEnable);					
			im_UseOrganizationAddressCheckBox.setEnabled(bEnable);					
		}
		
		/**
		 * The organization checkbox can appear only in MODE_NORMAL. In either charges mode it is
		 * hidden.
		 */
		private void setCheckBoxVisibilityByMode(int nMode)
		{
			im_UseJapaneseFormatCheckBox.setVisible(im_bShowJapaneseCheckBox);
			im_UseAlternateAddressCheckBox.setVisible(im_bShowAlternateCheckBox);
			
			if( nMode == MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setVisible(im_bShowOrganizationCheckBox);
			}
			else
			{
				im_UseOrganizationAddressCheckBox.setVisible(false);					
			}			
		}
		
		public void setUseOrganizationAddrByMode(int nMode)
		{
			if( nMode == MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setSelected(im_bShowOrganizationCheckBox);
			}
			else
			{
				// Not normal: selected for MODE_ORG_CHARGES, cleared for MODE_CHARGES.
				im_UseOrganizationAddressCheckBox.setSelected(nMode != MODE_CHARGES);
			}
		}			
		
		public boolean setAddressFormats(
			boolean bUseJapaneseFormat,
			boolean bUseAlternateAddress,
			boolean bUseOrganizationAddress,
			boolean bShowJapaneseCheckBox,
			boolean bShowAlternateCheckBox,
			boolean bShowOrganizationCheckBox,
			int nMode)
		{
			// Show flags and checkbox visibility change only in guru mode. Otherwise only the
			// selections are applied.
			if( milnoticesprotocol.isGuru() )
			{
				im_bShowJapaneseCheckBox = bShowJapaneseCheckBox;
				im_bShowOrganizationCheckBox = bShowOrganizationCheckBox;

				setCheckBoxVisibilityByMode(nMode);
			}
			im_UseJapaneseFormatCheckBox.setSelected( bUseJapaneseFormat );
			im_UseAlternateAddressCheckBox.setSelected( bUseAlternateAddress );
			
			// In the two charges modes the caller's organization flag is ignored. MODE_CHARGES
			// forces it off and MODE_ORG_CHARGES forces it on, the same as
			// setUseOrganizationAddrByMode.
			if( nMode != MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setSelected(nMode != MODE_CHARGES);
			}
			else
			{
				im_UseOrganizationAddressCheckBox.setSelected( bUseOrganizationAddress );
			}
			
			// Always returns true, so callers cannot tell whether anything changed.
			return true;
		}
	}
	
	class NoticesSendPanel extends JPanel implements ActionListener
	{
		public static final int ALL_SEND_CHOICES = 0;
		public static final int SMS_EMAIL_AND_PRINT_SEND_CHOICES = 1;
		public static final int EMAIL_AND_PRINT_SEND_CHOICES = 2;
		public static final int ONLY_PRINT_SEND_CHOICE = 3;
		public static final int PRINT_OK_YES = 2;
		public static final int EMAIL_OR_SMS_SEND_FAILURE = 1;		
		
		private JButton im_Send;
		private JButton im_ChangeSendMethod;
		private JComboBox im_SendMethod;
		private boolean im_bPacked;
		private int im_nAvailableMethods;
		private int im_nPrintCnt;
		private int im_nEmailCnt;
		private int im_nTelephoneCnt;
		private int im_nSMSCnt;
		private final NoticesPanel owner;
		
		private int im_nStartEntry;
		iiinumberfield im_StartNumber;
		JButton im_OkayButton;	
		
		private boolean im_bOfferTNS;
		private boolean im_bOfferEmail;
		private boolean im_bOfferSMS;
		
		private boolean im_bPrintCleared;
		private boolean im_bEmailCleared;
		private boolean im_bTNSCleared;
		private boolean im_bSMSCleared;		
		
		public NoticesSendPanel( NoticesPanel owner, ActionListener parent, boolean bOfferTNS, boolean bOfferEmail, boolean bOfferSMS )
		{
			this.owner = owner;
			
			im_bPacked = false;
			im_nAvailableMethods = 0;
			
			im_nStartEntry = 1;
			
			im_bPrintCleared = false;
			im_bEmailCleared = false;
			im_bTNSCleared = false;
			im_bSMSCleared = false;
			
			im_bOfferTNS = bOfferTNS;
			im_bOfferEmail = bOfferEmail;
			im_bOfferSMS = bOfferSMS;
			
			im_Send = computil.getJButton("Sen&d Notices");
			// Send actions are handled by the parent listener, not by this panel.
			im_Send.addActionListener( parent );
			
			im_ChangeSendMethod = computil.getJButton("Move To P&rint Queue");
			im_ChangeSendMethod.addActionListener(parent);
			
			im_SendMethod = new JComboBox();
			im_SendMethod.addActionListener(this);
			// The combo reports changes both to this panel and to the parent.
			im_SendMethod.addActionListener(parent);			
		}
		
		public void pack()
		{
			if( im_bPacked )
			{
				return;
			}
			
			im_bPacked = true;
			
			setLayout( new BorderLayout() );
		
			JPanel panel = new JPanel( new FlowLayout() );
			panel.add(im_Send);
			panel.add(im_SendMethod);
			// The offer flags are read only here. Changing them with setOfferTNS after pack does
			// not add or remove the button.
			if( im_bOfferTNS || im_bOfferEmail || im_bOfferSMS )
			{
				panel.add( im_ChangeSendMethod );
			}
			add( panel, "North" );

			// The panel starts disabled once it is laid out. Callers must enable it before
			// sending.
			setEnabled(false);
		}
		
		public void setOfferTNS(boolean bOfferTNS)
		{
			im_bOfferTNS = bOfferTNS;
		}
		
		public String getProtoString()
		{
			// The combo can be empty, and then an empty protocol string is returned instead of a
			// null.
			if( (GenericElement)im_SendMethod.getSelectedItem() != null )
			{
				return ((GenericElement)im_SendMethod.getSelectedItem()).getProtoString();
			}
			else
			{
				return "";
			}
		}
		
		public JComboBox getComboBox()
		{
			return im_SendMethod;
		}
		
		public JButton getChangeButton()
		{
			return im_ChangeSendMethod;
		}
		
		public JButton getSendButton()
		{
			return im_Send;
		}



		/**
		 * Negative counts become 0, and the count of any method that is not offered is forced to
		 * 0.
		 */
		synchronized public void setFileCounts( int nPrintCnt, int nEmailCnt, int nTelephoneCnt, int nSMSCnt ) {
			if( nPrintCnt > 0 )
				im_nPrintCnt = nPrintCnt;
			else
				im_nPrintCnt = 0;
			if( im_bOfferEmail && nEmailCnt > 0 )
				im_nEmailCnt = nEmailCnt;
			else
				im_nEmailCnt = 0;
			if( im_bOfferTNS && nTelephoneCnt > 0 )
				im_nTelephoneCnt = nTelephoneCnt;
			else
				im_nTelephoneCnt = 0;
			if( im_bOfferSMS && nSMSCnt > 0 )
				im_nSMSCnt = nSMSCnt;
			else
				im_nSMSCnt = 0;
		}


		/**
		 * Moves the count of the selected non-print method onto print. Example: 5 email and 3
		 * print give 0 email and 8 print. Print selected leaves all counts as they are.
		 */
		synchronized public void updateFileCounts() {
			if( getProtoString().equals( "email" ) ) {
				im_nPrintCnt += im_nEmailCnt;
				im_nEmailCnt = 0;
			}
			else if( getProtoString().equals( "tns" ) ) {
				im_nPrintCnt += im_nTelephoneCnt;
				im_nTelephoneCnt = 0;
			}
			else if( getProtoString().equals( "sms" ) ) {
				im_nPrintCnt += im_nSMSCnt;
				im_nSMSCnt = 0;
			}
		}


        public void setAvailableSendMethods( int nAvailableMethods ) {
			im_nAvailableMethods = nAvailableMethods;
		}


		private void updateSendMethodIndex() {
			im_ChangeSendMethod.setEnabled( false );
			im_Send.setEnabled( true );

			if( im_nAvailableMethods == 0 ) {
				if( im_bOfferSMS && im_nSMSCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
				} else if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( ( im_bOfferSMS ) ? 1 : 0 );
	            } else if( im_bOfferTNS && im_nTelephoneCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					// The index counts the offered methods ahead of TNS in the list built by
					// setSendMethods (SMS, email, TNS, print). With SMS and email both offered,
					// TNS sits at 2.
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? ((im_bOfferSMS ) ? 2 : 1 ) : ( ( im_bOfferSMS ) ? 1 : 0 ) );
				} else {
					// Example: SMS and TNS offered, email not, gives index 2, the print item. Any
					// change to the item order in setSendMethods must be mirrored in these
					// indices.
					int index = 0;		// print follows every offered method
					if( im_bOfferSMS )
						index++;
					if( im_bOfferEmail )
						index++;
					if( im_bOfferTNS )
						index++;
					im_SendMethod.setSelectedIndex( index );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else if( im_nAvailableMethods == 1 ) {
				if( im_bOfferSMS && im_nSMSCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
				} else if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( ( im_bOfferSMS ) ? 1 : 0 );
	            } else {
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? ((im_bOfferSMS ) ? 2 : 1 ) : ( ( im_bOfferSMS ) ? 1 : 0 ) );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else if( im_nAvailableMethods == 2 ) {
				if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
	            } else {
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? 1 : 0 );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else {
				if( im_nPrintCnt == 0 ) {
					im_Send.setEnabled( false );
					im_SendMethod.setSelectedIndex( 0 );
				}
			}
		}


        /**
         * Both listeners are detached while the list is rebuilt so that removing and adding items
         * fires no send-method events. They are attached again before updateSendMethodIndex so
         * that the final selection does notify this panel and the parent.
         */
        public void setSendMethods( final ActionListener parent ) {
			im_SendMethod.removeActionListener( this );
			im_SendMethod.removeActionListener( parent );
			im_SendMethod.removeAllItems();
			im_SendMethod.setEnabled( true );

			// The value of im_nAvailableMethods limits the list: 0 allows SMS, email, TNS and
			// print; 1 allows SMS, email and print; 2 allows email and print; any other value
			// allows print only. Print is always the last item.
			if( im_nAvailableMethods == 0 ) {
				if( im_bOfferSMS )
					im_SendMethod.addItem( new GenericElement( im_nSMSCnt + " to SMS", "sms" ) );
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				if( im_bOfferTNS )
					im_SendMethod.addItem( new GenericElement( im_nTelephoneCnt + " to TNS", "tns" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else if( im_nAvailableMethods == 1 ) {
				if( im_bOfferSMS )
					im_SendMethod.addItem( new GenericElement( im_nSMSCnt + " to SMS", "sms" ) );
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else if( im_nAvailableMethods == 2 ) {
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else {
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			}
			im_SendMethod.addActionListener( this );
			im_SendMethod.addActionListener( parent );
			updateSendMethodIndex();
		}


		public void resetSendMethodCleared() {
			im_bPrintCleared = false;
			im_bEmailCleared = false;
			im_bTNSCleared = false;
			im_bSMSCleared = false;
		}


		/**
		 * Cases fall through on purpose: 0 checks TNS, SMS, email and print; 1 checks SMS, email
		 * and print; 2 checks email and print; 3 checks print only. Flags are only ever set true
		 * here, except print, which goes back to false when print notices remain.
		 */
		synchronized public void setClearedStateForZeroCounts() {
			switch( im_nAvailableMethods ) {
			case 0:
				if( im_nTelephoneCnt == 0 )
					im_bTNSCleared = true;
			case 1:
				if( im_nSMSCnt == 0 )
					im_bSMSCleared = true;
			case 2:
				if( im_nEmailCnt == 0 )
					im_bEmailCleared = true;
			case 3:
				if( im_nPrintCnt == 0 )
					im_bPrintCleared = true;
				else if( im_nPrintCnt  > 0 )
					im_bPrintCleared = false;
				break;
			default:
				break;
			}
		}


		/**
		 * Values above 2 fall to the last case and only the print flag is checked.
		 */
		public boolean areAllSendMethodsCleared() {
			if( im_nAvailableMethods == 0 )
				return( im_bPrintCleared &&
						im_bEmailCleared &&
						im_bTNSCleared &&
						im_bSMSCleared );
			if( im_nAvailableMethods == 1 )
				return( im_bPrintCleared &&
						im_bEmailCleared &&
						im_bSMSCleared );
			if( im_nAvailableMethods == 2 )
				return( im_bEmailCleared && im_bPrintCleared );
			return( im_bPrintCleared );
		}


		/**
		 * Leaves the list empty and every control disabled, with both listeners attached again for
		 * the next setSendMethods.
		 */
		public void clearSendMethods(final ActionListener parent ) {
			im_SendMethod.removeActionListener( this );
			im_SendMethod.removeActionListener( parent );
			im_SendMethod.removeAllItems();
			im_SendMethod.setEnabled( false );
			im_ChangeSendMethod.setEnabled( false );
			im_Send.setEnabled( false );
			im_SendMethod.addActionListener( this );
			im_SendMethod.addActionListener( parent );
		}


		public void setEnabled( boolean bEnable ) {
			im_Send.setEnabled( bEnable );
			im_ChangeSendMethod.setEnabled( bEnable );
			im_SendMethod.setEnabled( bEnable );
		}


		private int showPrintProgressBar() {
			int nRetVal = 0;

			// Cleared before the task runs so that only an error from this run is shown, and so
			// that finishTask sees a non-null string.
			m_ErrorMessage = "";
			ProgressDialog d = null;

			if ( milnoticesprotocol.getVersion() >= 1 ) {
				d = new ProgressDialog( getTopLevelJDialog(), m_String.getString("$SYSTEM_TYPE Notices"));
			}
			else {
				d = new ProgressDialog( getTopLevelFrame(), m_String.getString("$SYSTEM_TYPE Notices"));
			}

			CompileOrSendNoticesTask task = new CompileOrSendNoticesTask( false );
			d.setTask(task);
			AppContext.getAppContext().getMainPanel().suspendTimeout(true);
			d.pack();
			d.getValue(); // The progress dialog will show itself
			if( m_ErrorMessage.compareTo("") != 0 ) {
				m_Dialog = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), milmsgbox.WARNING_DIALOG );
				m_Dialog.addMessage( m_ErrorMessage );
				m_Dialog.showDialog( this );
				m_Dialog = null;
				m_ErrorMessage = "";
				nRetVal = -1;
			} else if( task.isInterrupted() ) {
				nRetVal = -1;
			}
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);
			// On an error or cancel -1 is returned; otherwise the sent count from the last "ok"
			// poll, or 0 if none arrived.
			return( nRetVal < 0 ? nRetVal : task.getSentNotices() );
		}


		/**
		 * Returns true only when the server supplied a message and the file counts were fetched
		 * again. Each count key must hold a numeric string.
		 */
		private boolean showEmailSMSNotSent() {
			// true = a not-sent message was shown and the file counts were refreshed
			Hashtable  h = milnoticesprotocol.doGetEmailNotSent( getProtoString() == "sms" );
			String sMessage = (String)h.get("message");

			if( sMessage != null ) {
				milmsgbox msgBox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), milmsgbox.WARNING_DIALOG );
				msgBox.addMessage( sMessage );
				msgBox.showDialog( this );

				h = milnoticesprotocol.doGetFileCounts();
				if( h != null ) {
					int nPrintNoticesCnt = Integer.parseInt( (String) h.get("prt_notices_count") );
					int nEmailNoticesCnt = Integer.parseInt( (String) h.get("eml_notices_count") );
					int nTNSNoticesCnt   = Integer.parseInt( (String) h.get("tel_notices_count") );
					int nSMSNoticesCnt   = Integer.parseInt( (String) h.get("sms_notices_count") );
					setFileCounts( nPrintNoticesCnt, nEmailNoticesCnt, nTNSNoticesCnt, nSMSNoticesCnt );
					return( true );
				}
			}
			return( false );
		}


		private boolean showPrintOk( int nSentCount ) {
			String sStatus;
			String sMessage;
			int    result;
			milmsgbox msgBox = new milmsgbox( m_String.getString("Send Notices"), milmsgbox.YESORNO_DIALOG );

			if( getProtoString().equals( "email" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 notices emailed.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all email notices?") );
			}
			else if( getProtoString().equals( "tns" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 items queued for tns delivery.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all tns notices?") );
			}
			else if( getProtoString().equals( "sms" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 SMS notices delivered.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all SMS notices?") );
			}
			else {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 notices printed.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all print notices?") );
			}

			// Result 0 is the first option, which confirms the clear. Any other choice returns
			// false and leaves the counts unchanged.
			result = ((Integer)msgBox.showDialog(this)).intValue();
			if( result == 0 ) {
				busyCursor();
				Hashtable h = milnoticesprotocol.doPrintOkInit( m_sKey );
				unbusyCursor();
				sStatus = (String) h.get( "status" );

				if( sStatus == null ||
				    sStatus.compareTo( "ok" ) != 0 ) {
				    String m_sErrMsg = m_String.getString( "Failed to update records" );
					milmsgbox msgbox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), milmsgbox.WARNING_DIALOG );
					msgbox.addMessage( m_sErrMsg );
					sMessage = (String) h.get( "message" );
					if ( sMessage != null )
						msgbox.addMessage( sMessage );
					msgbox.showDialog( this );
					return( false );
				} else {
					// After the server confirms, only the selected method's count is zeroed and
					// its cleared flag set.
					String s = getProtoString();
					if( s.equals( "email" ) ) {
						im_nEmailCnt = 0;
						im_bEmailCleared = true;
					}
					else if( s.equals( "tns" ) ) {
						im_nTelephoneCnt = 0;
						im_bTNSCleared = true;
					}
					else if( s.equals( "sms" ) ) {
						im_nSMSCnt = 0;
						im_bSMSCleared = true;
					}
					else {
						im_nPrintCnt = 0;
						im_bPrintCleared = true;
					}


				}
			} else {
				return( false );
			}
			return( true );
		}


		private boolean showStartEntryDialog() {
			int    result;
			milmsgbox msgBox = new milmsgbox( m_String.getString("Send notices"), milmsgbox.PLAIN_DIALOG );
			JPanel startNumberPanel = new JPanel( new FlowLayout() );
			JLabel leftText = new JLabel( m_String.getString("Send entries ") );
			JLabel rightText;

			if( getProtoString().equals( "email" ) ) {
				// The entry field is bounded by the selected method's count and starts at "1".
				im_StartNumber = new iiinumberfield( false, im_nEmailCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nEmailCnt + " " + m_String.getString("to email") );
			}
			else if( getProtoString().equals( "tns" ) ) {
				im_StartNumber = new iiinumberfield( false, im_nTelephoneCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nTelephoneCnt + " " + m_String.getString("to tns") );
			}
			else if( getProtoString().equals( "sms" ) ) {
				im_StartNumber = new iiinumberfield( false, im_nSMSCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nSMSCnt + " " + m_String.getString("to SMS") );
			}
			else {
				im_StartNumber = new iiinumberfield( false, im_nPrintCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nPrintCnt + " " + m_String.getString("to print") );
			}
			im_StartNumber.setHorizontalAlignment( SwingConstants.RIGHT );
			startNumberPanel.add( leftText );
			startNumberPanel.add( im_StartNumber );
			startNumberPanel.add( rightText );
			msgBox.addObjElement( startNumberPanel );

			// Support for deactivating of OK Button
			im_OkayButton = computil.getJButton("&OK");
			msgBox.addOptButton( im_OkayButton );
			im_StartNumber.getDocument().addDocumentListener( new DocumentListener()
			{
				public void insertUpdate( DocumentEvent e )
				{
					handle();
				}

				public void removeUpdate( DocumentEvent e )
				{
					handle();
				}

				public void changedUpdate( DocumentEvent e )
				{
					handle();
				}

				private void handle()
				{
					String sText = im_StartNumber.getText();
					int ta = sText.length() == 0 ? 0 : Integer.parseInt( sText );
					// OK is disabled for entry 0 or an entry above the selected method's count.
					// The last test compares against the print count whatever the method.
					if ( ( ta == 0 ) ||
						 ( ( getProtoString().equals( "email" ) ) &&
							( ta > im_nEmailCnt ) ) ||
						 ( ( getProtoString().equals( "tns" ) ) &&
						 	( ta > im_nTelephoneCnt ) ) ||
						 ( ( getProtoString().equals( "sms" ) ) &&
						 	( ta > im_nSMSCnt ) ) ||
						 ( ta > im_nPrintCnt ) ) {
						if ( im_OkayButton.isEnabled() )
							im_OkayButton.setEnabled(false);
					}
					else {
						if ( ! im_OkayButton.isEnabled() )
							im_OkayButton.setEnabled(true);
					}
				}
			});
			msgBox.addOptButton("&Cancel");

			result = ((Integer)msgBox.showDialog(this)).intValue();
			if( result == 0 ) {
				im_nStartEntry = Integer.parseInt( im_StartNumber.getText() );
				return( true );
			}
			return( false );
		}


		/**
		* Returns kind of send.
		* bit 0 (2^0) = Send errors on email send
		* bit 1 (2^1) = Send succeeded on print/graphic notice
		* 	0 = Cancel or other failure
		* 	1 = email send with errors
		* 	2 = print/graphic success
		* 	3 = print success but email send with errors
		*/
		public int send() {
			int    nSentCount;
			String sStatus;
			String sMessage;
			// Decided before any dialog, from the selected method and the form printer as they are
			// at this point.
			boolean bLocalPrinting = getProtoString().equals( "print" ) && milprinter.getFormPrinter().isLocalPrinter();

			if( showStartEntryDialog() ) {
				// reset printer
				milprinter.getFormPrinter().setPrinter( milprinter.getFormPrinter().getPrinter() );

				/* Only use the local printer flavor if we're doing a print operation. */
				boolean bGraphicPrint = bLocalPrinting && (ServerPrintDoc.getDefaultFlavor() == DocFlavor.SERVICE_FORMATTED.PRINTABLE);
				Hashtable  h = milnoticesprotocol.doPrintInit( im_nStartEntry, bGraphicPrint, false );
				sStatus = (String) h.get( "status" );

				if( sStatus == null ||
					sStatus.compareTo( "ok" ) != 0 ) {
					String m_sErrMsg = m_String.getString( "Failed to print notices." );
					milmsgbox msgbox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), milmsgbox.WARNING_DIALOG );
					msgbox.addMessage( m_sErrMsg );
					sMessage = (String) h.get( "message" );
					if ( sMessage != null )
						msgbox.addMessage( sMessage );
					msgbox.showDialog( this );
					return 0;
				} else {
					nSentCount = showPrintProgressBar();
					// Bit 0 of the result is set when a not-sent message was shown, and bit 1 when
					// the clear was confirmed.
					int retval = showEmailSMSNotSent() ? 1 : 0;

					boolean bPrintOk = false;
					if( nSentCount > 0 ) {
						ServerPrintDoc doc = null;
						if (bLocalPrinting) {
							doc = new ServerPrintDoc();
							LocalPrinter lp = (LocalPrinter)milprinter.getFormPrinter().getPrinter();
							// The unset flag is held false only for the duration of this print
							// call and is set true again afterwards.
							lp.setServerPrintDocUnset(false);
							milprinter.getFormPrinter().print(doc);
							lp.setServerPrintDocUnset(true);
						}
						retval += showPrintOk( nSentCount ) ? 2 : 0;
						return( retval );
					} else if( nSentCount == 0 ) {
						retval += showPrintOk( nSentCount ) ? 2 : 0;
						return( retval );
					}
					else {
						milnoticesprotocol.doPrintKill();
					}
				}
			}

			return( 0 );
		}


		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();

			// The change-method button is enabled only for a non-print method that has notices.
			// Send is enabled whenever the selected method has notices.
			if( source == im_SendMethod ) {
				if( ( getProtoString().equals( "email" ) && im_nEmailCnt > 0 ) ||
					( getProtoString().equals( "tns" ) && im_nTelephoneCnt > 0 ) ||
					( getProtoString().equals( "sms" ) && im_nSMSCnt > 0 ) )
					im_ChangeSendMethod.setEnabled( true );
				else
					im_ChangeSendMethod.setEnabled( false );

				if( ( getProtoString().equals( "email" ) && im_nEmailCnt > 0 ) ||
					( getProtoString().equals( "print" ) && im_nPrintCnt > 0 ) ||
					( getProtoString().equals( "tns" ) && im_nTelephoneCnt > 0 ) ||
					( getProtoString().equals( "sms" ) && im_nSMSCnt > 0 ) )
					im_Send.setEnabled( true );
				else
					im_Send.setEnabled( false );
			}
		}
}


	private class CompileOrSendNoticesTask extends ProgressDialog.Task {

		private Hashtable im_Hash;
		private boolean   im_bIsCompileThread;

		private int im_nCount;
		private int im_nTotal;
		private int im_nSentCount = 0;

		private static final int DEFAULT_MAX_ENTRIES = 10000;


		public CompileOrSendNoticesTask(boolean bIsCompileThread)
		{
			im_bIsCompileThread = bIsCompileThread;
		}


	    public Component getComponent() {
			if( im_bIsCompileThread )
		    	return( computil.getJLabel( m_String.getString("Preparing Notices") ));
			else
		    	return( computil.getJLabel( m_String.getString("Sending Notices") ));
	    }


	    /**
	     * With no total yet, one poll is made without sleeping to learn it. If the server still
	     * reports 0, a range of 10000 keeps the progress bar from having an empty range.
	     */
	    public int getMaximumValue() {
			if( im_nTotal == 0 )
				callServer( false );
			if( im_nTotal == 0 )
				im_nTotal = DEFAULT_MAX_ENTRIES;
		    return( im_nTotal );
	    }


		public int getSentNotices() { return( im_nSentCount ); }


		public String callServer( boolean bSleep ) {
			String sStatus;

			if( im_bIsCompileThread )
				im_Hash = milnoticesprotocol.doCompilePoll();
			else
				im_Hash = milnoticesprotocol.doPrintPoll();

			// On "error" the counts are not parsed. The message goes into the outer panel's
			// m_ErrorMessage and the task is marked complete.
			sStatus = (String) im_Hash.get( "status" );
			if( sStatus.compareTo("error") == 0 ) {
				m_ErrorMessage = (String) im_Hash.get( "message" );
				complete = true;
				return(sStatus);
			}
			// Both "count" and "total" must be numeric strings whenever the status is not "error",
			// or parseInt throws.
			im_nCount = Integer.parseInt( (String) im_Hash.get("count") );
			im_nTotal = Integer.parseInt( (String) im_Hash.get("total") );
			if( bSleep ) {
				// Polls that are still running wait 500 ms before the next poll. The final "ok"
				// poll does not wait and picks up sent_count if the server sent it.
				if( sStatus.compareTo("ok") != 0 ) {
					try {
						Thread.sleep( 500 );
					} catch (Exception e) { }
				} else {
					String sSentCount = (String) im_Hash.get( "sent_count" );
					if( sSentCount != null )
						im_nSentCount = Integer.parseInt( sSentCount );
				}
				incrementValue( im_nCount );
			}
			return(sStatus);
		}


		/**
		 * Sets the bar to an absolute position, so callers pass the running count from the server
		 * and not a step.
		 */
		public void incrementValue( int inc ) {
		    setValue( inc );
		}


		public void doTask() {
			String sStatus = "";

			// sStatus starts as "", so the server is always polled at least once. Polling stops on
			// "ok", on "error" or when the task is interrupted.
			while( ( sStatus == null ||
					 ( sStatus.compareTo("ok") != 0 && sStatus.compareTo("error") != 0 )) &&
				   ! isInterrupted() ) {
				sStatus = callServer( true );
			}
		}


		/**
		 * m_ErrorMessage must be non-null here. Compilation is finished only for a compile task
		 * that ended without an error message.
		 */
		public void finishTask() {
			if( im_bIsCompileThread &&
				m_ErrorMessage.equals( "" ) )
				m_NoticesSendTablePanel.finishCompilation();
		}
	}

    /**
     * A tab page whose enter and exit always return true, so switching tabs is never blocked.
     */
    private class NoticesTabPanel extends tabpanel {
        private tabpanel.Name im_TabName;

        public NoticesTabPanel(tabpanel.Name name, String sTitle) {
            im_TabName = name;
            setTabTitle(sTitle);
            setLayout(new BorderLayout());
        }

        public tabpanel.Name getTabName() {
            return im_TabName;
        }

        public boolean enter() {
            return true;
        }

        public boolean exit() {
            return true;
        }

        /**
         * Delegates with false as the second argument.
         */
        public boolean updateStatusBar(boolean bForce) {
            return updateStatusBar(bForce, false);
        }
    }

    /**
     * Card panel: a load card with the Prepare button and a table card with the notice tabs, plus
     * counts kept for each send method.
     */
    class NoticesSendTablePanel extends JPanel implements ActionListener, ChangeListener, PopupMenuListener,
            popuplistener, milprintable {
        private JPanel im_LoadPanel;
        private JPanel im_TablePanel;
        private NoticesTable im_NoticesTable;
        private NoticesErrorTable im_EmailedTable;
        private NoticesErrorTable im_NotPrintedTable;
        private NoticesErrorTable im_BusyTable;
        private NoticesTableModel im_NoticesTableModel;
        private NoticesErrorTableModel im_EmailedTableModel;
        private NoticesErrorTableModel im_NotPrintedTableModel;
        private NoticesErrorTableModel im_BusyTableModel;
        private iiitabbedpane im_NoticesTabbedPane;
        private JScrollPane im_NoticesScrollPane;
        private JScrollPane im_EmailedScrollPane;
        private JScrollPane im_NotPrintedScrollPane;
        private JScrollPane im_BusyScrollPane;
        private JScrollPane im_StatScrollPane;
        private NoticesSendPanel im_NoticesSendPanel;
        private JButton im_Load;
        private CardLayout im_CardLayout;
        private JTextArea im_StatTextArea;
        iiipopupmenu im_PopupMenu;
        private iiimenuitem im_ViewItem;
        private iiimenuitem im_ViewPatron;
        private iiimenuitem im_PrintTable;
        private final String im_sNoticesTab = NoticesPanel.m_String.getString("Notices");
        private final String im_sStatTab = NoticesPanel.m_String.getString("Summary");
        private static final String CTRL_T = "CTRL_T_PRESSED";
        private static final String CTRL_SHIFT_T = "CTRL_SHIFT_T_PRESSED";
        private boolean im_bTableToolTipEnabled = true;
        private boolean im_bLoaded = false;
        private boolean im_bPacked = false;
        private statusbar im_StatusBar;
        /**
         * Item and notice counts are kept per protocol (print, email, TNS, SMS). They are cleared
         * for a protocol after a successful send with it.
         */
        private int im_nPrintItemCnt;
        private int im_nEmailItemCnt;
        private int im_nTNSItemCnt;
        private int im_nSMSItemCnt;
        private int im_nPrintNoticesCnt;
        private int im_nEmailNoticesCnt;
        private int im_nTNSNoticesCnt;
        private int im_nSMSNoticesCnt;
        private boolean im_bEmailCirc = false;
        private int im_nEmailedCnt;
        private int im_nNotPrintedCnt;
        private int im_nBusyCnt;
        private Color im_TabWarningColor = Color.red;
        private iiipanel im_Parent;

        public NoticesSendTablePanel(iiipanel parent, statusbar statusBar, boolean bOfferTNS,
                boolean bOfferEmail, boolean bOfferSMS) {
            im_Parent = parent;
            im_StatusBar = statusBar;
            im_bEmailCirc = bOfferEmail;
            im_LoadPanel = new JPanel(new BorderLayout());
            im_LoadPanel.setName("LoadCard");
            im_TablePanel = new JPanel(new BorderLayout());
            im_TablePanel.setName("TableCard");
            // Only version 0 of the protocol offers a Prepare button. For other versions im_Load
            // stays null.
            if (milnoticesprotocol.getVersion() == 0) {
                im_Load = computil.getJButton("&Prepare Notices");
                im_Load.addActionListener(this);
            }
            // Must come before the scroll pane and popup menu are built, because both take
            // im_NoticesTable.
            loadTable();
            im_NoticesScrollPane = new JScrollPane(im_NoticesTable);
            im_NoticesSendPanel = new NoticesSendPanel(NoticesPanel.this, this, bOfferTNS, bOfferEmail, bOfferSMS);
            im_EmailedTableModel = new NoticesErrorTableModel(0);
            im_NotPrintedTableModel = new NoticesErrorTableModel(2);
            im_BusyTableModel = new NoticesErrorTableModel(1);
            im_EmailedTable = new NoticesErrorTable(im_EmailedTableModel);
            im_NotPrintedTable = new NoticesErrorTable(im_NotPrintedTableModel);
            im_BusyTable = new NoticesErrorTable(im_BusyTableModel);
            im_EmailedScrollPane = new JScrollPane(im_EmailedTable);
            im_NotPrintedScrollPane = new JScrollPane(im_NotPrintedTable);
            im_BusyScrollPane = new JScrollPane(im_BusyTable);
            im_NoticesTabbedPane = new iiitabbedpane();
            im_NoticesTabbedPane.addChangeListener(this);
            im_StatTextArea = new JTextArea();
            im_StatTextArea.setEditable(false);
            im_StatTextArea.setFont(new Font("monospaced", Font.PLAIN, 12));
            im_StatScrollPane = new JScrollPane(im_StatTextArea);
            // The tab warning color comes from the options cache and replaces the red default.
            loginOptions UIData = optionscache.getInstance();
            im_TabWarningColor = UIData.getColor(OptionKey.TAB_WARNING_COLOR);
            // Ctrl+T and Ctrl+Shift+T on key release, while an ancestor of the focused component
            registerKeyboardAction(this, CTRL_T, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            // Same action with Shift added.
            registerKeyboardAction(this, CTRL_SHIFT_T, KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            im_PopupMenu = new iiipopupmenu();
            im_PopupMenu.addPopupComponent(im_NoticesTable);
            im_PopupMenu.addPopupListener(this);
            im_PopupMenu.addPopupMenuListener(this);
            im_ViewItem = new iiimenuitem(NoticesPanel.m_String.getString("View Item"), 1);
            im_ViewPatron = new iiimenuitem(NoticesPanel.m_String.getString("View Patron"), 6);
            im_PrintTable = new iiimenuitem(NoticesPanel.m_String.getString("Print Table"), 2);
            im_PopupMenu.addMenuItem(im_ViewItem);
            im_PopupMenu.addMenuItem(im_ViewPatron);
            im_PopupMenu.addMenuItem(im_PrintTable);
        }

        public void tableChanged() {
            im_NoticesTableModel.tableChanged();
        }

        /**
         * Builds the notices table model and table. Column 0 is capped at 80 pixels with 50
         * preferred, and the table is registered so its tooltips show.
         */
        private void loadTable() {
            im_NoticesTableModel = new NoticesTableModel();
            im_NoticesTable = new NoticesTable(im_NoticesTableModel);
            TableColumnModel columnModel = im_NoticesTable.getColumnModel();
            NoticesTableModel tableModel = im_NoticesTableModel;
            TableColumn tc = columnModel.getColumn(0);
            tc.setMaxWidth(80);
            tc.setPreferredWidth(50);
            ToolTipManager tm = ToolTipManager.sharedInstance();
            tm.registerComponent(im_NoticesTable);
        }

        /**
         * Reads the per-method item and notice counts from the server and passes the notice counts
         * on to the send panel. If the reply is null, nothing changes and the earlier counts stay
         * in place. A missing or non-numeric entry makes Integer.parseInt throw
         * NumberFormatException, and the fields already parsed keep their new values.
         */
        private synchronized Hashtable updateFileCounts() {
            Hashtable h = milnoticesprotocol.doGetFileCounts();
            if (h != null) {
                im_nPrintItemCnt = Integer.parseInt((String) h.get("prt_count"));
                im_nEmailItemCnt = Integer.parseInt((String) h.get("eml_count"));
                im_nTNSItemCnt = Integer.parseInt((String) h.get("tel_count"));
                im_nSMSItemCnt = Integer.parseInt((String) h.get("sms_count"));
                im_nPrintNoticesCnt = Integer.parseInt((String) h.get("prt_notices_count"));
                im_nEmailNoticesCnt = Integer.parseInt((String) h.get("eml_notices_count"));
                im_nTNSNoticesCnt = Integer.parseInt((String) h.get("tel_notices_count"));
                im_nSMSNoticesCnt = Integer.parseInt((String) h.get("sms_notices_count"));
                im_NoticesSendPanel.setFileCounts(im_nPrintNoticesCnt, im_nEmailNoticesCnt, im_nTNSNoticesCnt,
                        im_nSMSNoticesCnt);
            }
            return h;
        }

        /**
         * Must run after a successful compile. File counts are read first because the max-items
         * value comes from the same reply. The table is marked loaded before the send methods, tab
         * title and status bar totals are refreshed.
         */
        private synchronized void finishCompilation() {
            NoticesPanel.this.busyCursor();
            Hashtable h = updateFileCounts();
            if (h != null) {
                int nMaxItemsPerNotice = Integer.parseInt((String) h.get("max_items_per_notice"));
                updateTableCounts(nMaxItemsPerNotice);
                im_NoticesSendPanel.setClearedStateForZeroCounts();
            }
            if (showStatTab(NoticesPanel.this.m_NoticesTypePanel.getProtoString())) {
                h = milnoticesprotocol.doGetStat();
                String sStatus = (String) h.get("status");
                if (sStatus != null && sStatus.compareTo("ok") == 0) {
                    Vector entries = (Vector) h.get("mesgs");
                    if (entries != null) {
                        for (int i = 0; i < entries.size(); i++) {
                            // Lines are appended, not replacing earlier text, one per server
                            // message.
                            im_StatTextArea.append((String) entries.elementAt(i) + "\n");
                        }
                    }
                }
            }
            // The table is refreshed at once only when print is the only method offered.
            if (NoticesPanel.this.m_NoticesTypePanel.isOnlyPrintOffered()) {
                refreshTable(true);
            }
            im_NoticesTableModel.setTableLoaded();
            tableChanged();
            im_NoticesSendPanel.setSendMethods(this);
            refreshTabTitle();
            setStatusBarTotals(im_NoticesSendPanel.getProtoString());
            NoticesPanel.this.unbusyCursor();
        }

        private synchronized void updateTableCounts(int nMaxItemsPerNotice) {
            im_NoticesTableModel.setMaxItemsPerNotice(nMaxItemsPerNotice);
            im_NoticesTableModel.setMultMsg(NoticesPanel.this.m_DefaultEOs.getMultMesg());
        }

        /**
         * Runs the compile task under a progress dialog and returns true only if it ended with no
         * error message and was not interrupted. The session timeout stays suspended while the
         * dialog is up.
         */
        private boolean showCompileProgressBar() {
            // The task reports failure through m_ErrorMessage, so it is cleared first. Otherwise a
            // message left from an earlier run would look like a new failure.
            NoticesPanel.this.m_ErrorMessage = "";
            boolean bCancelled = false;
            ProgressDialog d = null;
            if (milnoticesprotocol.getVersion() >= 1) {
                d = new ProgressDialog(NoticesPanel.this.getTopLevelJDialog(),
                        NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"));
            } else {
                d = new ProgressDialog(NoticesPanel.this.getTopLevelFrame(),
                        NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"));
            }
            CompileOrSendNoticesTask task = new CompileOrSendNoticesTask(true);
            d.setTask(task);
            AppContext.getAppContext().getMainPanel().suspendTimeout(true);
            d.pack();
            d.getValue();
            // Any error message counts as a cancel, even if the task ran to the end. The message
            // is reset once shown so the next run starts empty.
            if (NoticesPanel.this.m_ErrorMessage.compareTo("") != 0) {
                NoticesPanel.this.m_Dialog = new milmsgbox(NoticesPanel.m_String.getString("$SYSTEM_TYPE Notices"), milmsgbox.WARNING_DIALOG);
                NoticesPanel.this.m_Dialog.addMessage(NoticesPanel.this.m_ErrorMessage);
                NoticesPanel.this.m_Dialog.showDialog(this);
                NoticesPanel.this.m_Dialog = null;
                NoticesPanel.this.m_ErrorMessage = "";
                bCancelled = true;
            } else if (task.isInterrupted()) {
                bCancelled = true;
            }
            // The timeout is resumed on both the success and the cancel path.
            AppContext.getAppContext().getMainPanel().suspendTimeout(false);
            return !bCancelled;
        }

        private boolean isFinesOrBillsType(String sNoticeType) {
            return sNoticeType.equals("manualfines") || sNoticeType.equals("fines") || sNoticeType.equals("bills")
                    || sNoticeType.equals("adjustments") || sNoticeType.equals("allbillsfines");
        }

        private boolean isOverdueType(String sNoticeType) {
            return sNoticeType.equals("odue") || sNoticeType.equals("hrodue");
        }

        private boolean isPRChargesType(String sNoticeType) {
            return sNoticeType.equals("prcharges") || sNoticeType.equals("prcheckouts")
                    || sNoticeType.equals("prorgcharges");
        }

        /**
         * A subset of the PR charges types that leaves out prcheckouts. Together with the fines
         * and bills types it decides whether the invoice column shows.
         */
        private boolean isChargesStatementType(String sNoticeType) {
            return sNoticeType.equals("prcharges") || sNoticeType.equals("prorgcharges");
        }

        /**
         * Only fines, bills, overdue and PR charge types get a summary tab and summary text.
         */
        private boolean showStatTab(String sNoticeType) {
            return isFinesOrBillsType(sNoticeType) || isOverdueType(sNoticeType) || isPRChargesType(sNoticeType);
        }

        private boolean isBibPageList() {
            return NoticesPanel.this.m_NoticesTypePanel.getProtoString().equals("bibpagelist");
        }

        public boolean isLoaded() {
            return im_bLoaded;
        }

        /**
         * Does real work only while the panel is not loaded. A cancel or failure leaves im_bLoaded
         * false, so a later call compiles again.
         */
        public boolean load() {
            boolean bSuccessful = true;
            if (!im_bLoaded) {
                if (showStatTab(NoticesPanel.this.m_NoticesTypePanel.getProtoString())) {
                    NoticesTabPanel panel = new NoticesTabPanel(tabpanel.NOTICES_STAT, im_sStatTab);
                    panel.add(im_StatScrollPane, "Center");
                    im_NoticesTabbedPane.add(panel.getTabTitle(), panel);
                }
                im_NoticesTable.showInvoiceColumn(isFinesOrBillsType(NoticesPanel.this.m_NoticesTypePanel.getProtoString())
                        || isChargesStatementType(NoticesPanel.this.m_NoticesTypePanel.getProtoString()));
                NoticesPanel.this.m_PrintAction.setEnabled(true);
                NoticesJob nj = new NoticesJob();
                NoticesPanel.this.setJobFromCriteria(nj, false);
                // A negative result from the table load aborts before any compile runs. The cursor
                // is released here because the shared exit below is skipped.
                if (im_NoticesTableModel.load(this, nj, null, milprinter.getFormPrinter().getPrinter(),
                        NoticesPanel.this.m_PullDownLimitsPanel.getMinBillsAndFineProtoString()) < 0) {
                    NoticesPanel.this.unbusyCursor();
                    im_bLoaded = false;
                    return false;
                }
                bSuccessful = showCompileProgressBar();
                if (bSuccessful) {
                    im_bLoaded = true;
                } else {
                    // The compile is cancelled on the server so no half-built run is left behind.
                    milnoticesprotocol.doCompileKill();
                }
            }
            // Runs even when already loaded, so the busy cursor is always released on this path.
            NoticesPanel.this.unbusyCursor();
            invalidate();
            validate();
            repaint();
            return bSuccessful;
        }

        /**
         * Asks the server to move every notice of the current send method to print. Only on an
         * "ok" status are the local counts moved as well.
         */
        private boolean moveToPrint() {
            NoticesPanel.this.busyCursor();
            Hashtable h = milnoticesprotocol.doChangeSendMethod(im_NoticesSendPanel.getProtoString(), null);
            NoticesPanel.this.unbusyCursor();
            String sStatus = (String) h.get("status");
            if (sStatus != null && sStatus.compareTo("ok") == 0) {
                im_NoticesSendPanel.updateFileCounts();
                im_NoticesSendPanel.setClearedStateForZeroCounts();
                // the moved notices and items now count as print ones
                if (im_NoticesSendPanel.getProtoString().equals("email")) {
                    // Example: 5 email notices with 12 items plus 3 print notices with 7 items
                    // become 8 print notices with 19 items, and email drops to 0.
                    im_nPrintItemCnt += im_nEmailItemCnt;
                    im_nEmailItemCnt = 0;
                    im_nPrintNoticesCnt += im_nEmailNoticesCnt;
                    im_nEmailNoticesCnt = 0;
                } else if (im_NoticesSendPanel.getProtoString().equals("tns")) {
                    im_nPrintItemCnt += im_nTNSItemCnt;
                    im_nTNSItemCnt = 0;
                    im_nPrintNoticesCnt += im_nTNSNoticesCnt;
                    im_nTNSNoticesCnt = 0;
                } else if (im_NoticesSendPanel.getProtoString().equals("sms")) {
                    im_nPrintItemCnt += im_nSMSItemCnt;
                    im_nSMSItemCnt = 0;
                    im_nPrintNoticesCnt += im_nSMSNoticesCnt;
                    im_nSMSNoticesCnt = 0;
                }
                im_NoticesSendPanel.setSendMethods(this);
                im_NoticesTableModel.refresh();
                im_NoticesTable.removeAll();
                return true;
            }
            milmsgbox msgbox = new milmsgbox("WARNING: Failed to move entries", milmsgbox.WARNING_DIALOG);
            msgbox.addMessage("Warning: Failed to move entries");
            String sMessage = (String) h.get("message");
            if (sMessage != null) {
                msgbox.addMessage(sMessage);
            }
            // On failure the panel is disabled before the warning is shown, so it cannot be used
            // again in this state.
            setEnabled(false);
            msgbox.showDialog(this);
            return false;
        }

        /**
         * Any send method other than email or sms gets the telephone wording. The move runs only
         * when the dialog returns 0.
         */
        public void changeSendMethod() {
            milmsgbox moveToPrintQueueWarning = new milmsgbox(NoticesPanel.m_String.getString("Warning"), milmsgbox.YESORNO_DIALOG);
            String mesg = "";
            if (im_NoticesSendPanel.getProtoString().equals("email")) {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all email notices to the print queue?");
            } else if (im_NoticesSendPanel.getProtoString().equals("sms")) {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all SMS notices to the print queue?");
            } else {
                mesg = NoticesPanel.m_String.getString("Are you sure you want to move all telephone notices to the print queue?");
            }
            moveToPrintQueueWarning.addMessage(mesg);
            Object value = moveToPrintQueueWarning.showDialog(this);
            if (((Integer) value).intValue() == 0) {
                moveToPrint();
            }
        }

        public void setAvailableSendMethods(int nAvailableMethods) {
            im_NoticesSendPanel.setAvailableSendMethods(nAvailableMethods);
        }

        /**
         * Finds the status bar on first use. Version 0 of the protocol uses the main frame's bar;
         * later versions use the one found for this component.
         */
        private void initStatusBar() {
            if (im_StatusBar == null) {
                if (milnoticesprotocol.getVersion() == 0) {
                    im_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
                } else {
                    im_StatusBar = statusbar.getStatusBar(this);
                }
            }
        }

        public void setEmptyStatusBar() {
            initStatusBar();
            im_StatusBar.setStateTray(null);
            im_StatusBar.setResultsTray("");
        }

        /**
         * Any method other than email, tns or sms, print included, shows the print totals.
         */
        private void setStatusBarTotals(String sSendMethod) {
            initStatusBar();
            if (sSendMethod.equals("email")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nEmailNoticesCnt + "", im_nEmailItemCnt + ""}));
            } else if (sSendMethod.equals("tns")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nTNSNoticesCnt + "", im_nTNSItemCnt + ""}));
            } else if (sSendMethod.equals("sms")) {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nSMSNoticesCnt + "", im_nSMSItemCnt + ""}));
            } else {
                im_StatusBar.setResultsTray(NoticesPanel.m_String.format("%0 Notices, %1 Items",
                        new Object[]{im_nPrintNoticesCnt + "", im_nPrintItemCnt + ""}));
            }
        }

        public void setTableToolTipEnabled(boolean bEnabled) {
            im_bTableToolTipEnabled = bEnabled;
            BasicTable.enableTooltips(bEnabled);
        }

        public tabpanel.Name getSelectedTab() {
            return im_NoticesTabbedPane.getSelectedTab();
        }

        /**
         * Builds the layout once, and later calls return at once. The card layout is set here, so
         * both cards are added after it and the load card is shown first.
         */
        public void pack() {
            if (im_bPacked) {
                return;
            }
            im_bPacked = true;
            im_NoticesSendPanel.pack();
            im_CardLayout = new CardLayout();
            setLayout(im_CardLayout);
            NoticesTabPanel panel = new NoticesTabPanel(tabpanel.NOTICES_SUMMARY, im_sNoticesTab);
            panel.add(im_NoticesSendPanel, "North");
            panel.add(im_NoticesScrollPane, "Center");
            im_NoticesTabbedPane.add(panel.getTabTitle(), panel);
            // Tab titles start with a count of 0. The title says titles instead of items for the
            // bibpagelist type.
            NoticesTabPanel panel2 = new NoticesTabPanel(tabpanel.NOTICES_NOT_SENT,
                    NoticesPanel.m_String.format(isBibPageList() ? "Titles Not Sent(%0)" : "Items Not Sent(%0)",
                    new Object[]{"0"}));
            panel2.add(im_NotPrintedScrollPane, "Center");
            im_NoticesTabbedPane.add(panel2.getTabTitle(), panel2);
            NoticesTabPanel panel3 = new NoticesTabPanel(tabpanel.NOTICES_BUSY,
                    NoticesPanel.m_String.format("Records In Use(%0)", new Object[]{"0"}));
            panel3.add(im_BusyScrollPane, "Center");
            im_NoticesTabbedPane.add(panel3.getTabTitle(), panel3);
            // The Emails tab exists only when email was offered. The emails entry in the tabbed
            // pane is used only under that same condition.
            if (im_bEmailCirc) {
                NoticesTabPanel panel4 = new NoticesTabPanel(tabpanel.NOTICES_EMAILED,
                        NoticesPanel.m_String.format("Emails(%0)", new Object[]{"0"}));
                panel4.add(im_EmailedScrollPane, "Center");
                im_NoticesTabbedPane.add(panel4.getTabTitle(), panel4);
            }
            // The not-sent and busy tabs get the warning color and start disabled along with the
            // emails tab.
            im_NoticesTabbedPane.setForegroundAt(tabpanel.NOTICES_NOT_SENT, im_TabWarningColor);
            im_NoticesTabbedPane.setForegroundAt(tabpanel.NOTICES_BUSY, im_TabWarningColor);
            if (im_bEmailCirc) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
            }
            im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
            im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);
            im_TablePanel.add(im_NoticesTabbedPane, "Center");
            // The load button exists only under version 0. This check matches the one in the
            // constructor, where the button is created.
            if (milnoticesprotocol.getVersion() == 0) {
                JPanel panel5 = new JPanel();
                panel5.add(im_Load);
                im_LoadPanel.add(panel5, "North");
            }
            add(im_LoadPanel, im_LoadPanel.getName());
            add(im_TablePanel, im_TablePanel.getName());
            im_CardLayout.show(this, im_LoadPanel.getName());
        }

        /**
         * The panel may close fully only when every send method has been cleared.
         */
        public boolean canCloseCompletely() {
            return im_NoticesSendPanel.areAllSendMethodsCleared();
        }

        public void showLoadCard()
        {
            // Nothing here runs before the card layout has been created.
            if (im_CardLayout != null)
            {

                im_CardLayout.show(this, im_LoadPanel.getName());

                // This clears the loaded flag, the protocol's notice data, the summary model and
                // the send methods, so the panel returns to its unloaded state.
                im_bLoaded = false;
                milnoticesprotocol.doNoticesClear();
                im_NoticesTableModel.clear();
                im_NoticesTable.removeAll();

                im_NoticesSendPanel.clearSendMethods(this);
                im_NoticesSendPanel.resetSendMethodCleared();

                // The Emails tab is only touched when im_bEmailCirc is set.
                if (im_bEmailCirc)
                {
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
                }

                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);

                if (im_bEmailCirc)
                {
                    im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_EMAILED, m_String.format("Emails(%0)",
                            new Object[] { "0" }));
                }

                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_NOT_SENT, m_String.format("Items Not Sent(%0)",
                        new Object[] { "0" }));
                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_BUSY, m_String.format("Records In Use(%0)",
                        new Object[] { "0" }));
                // The statistics tab exists only some of the time, so it is removed only when
                // present, and its text is cleared with it.
                if (im_NoticesTabbedPane.getTab(tabpanel.NOTICES_STAT) != null)
                {
                    im_NoticesTabbedPane.removeTabAt(tabpanel.NOTICES_STAT);
                    im_StatTextArea.setText("");
                }

                im_NoticesTabbedPane.setSelectedTab(tabpanel.NOTICES_SUMMARY);

                // The sorter and email subject are reset only for protocol version 0. Other
                // versions keep them across a reload.
                if(milnoticesprotocol.getVersion()==0) {
                    NoticesPanel.this.m_NoticesButtonPanel.resetSorter();
                    NoticesPanel.this.m_NoticesButtonPanel.resetEmailSubject();
                }
                NoticesPanel.this.m_PrintAction.setEnabled(false);

                setEmptyStatusBar();
            }
        }

        public void setOfferTNS(boolean bOfferTNS)
        {
            im_NoticesSendPanel.setOfferTNS(bOfferTNS);
        }

        /**
         * This ignores enable and disable requests, so the panel cannot be disabled through
         * setEnabled.
         */
        public void setEnabled(boolean bEnable)	{	return;	}

        private void refreshTabTitle()
        {
            im_EmailedTableModel.refresh();
            im_nEmailedCnt = im_EmailedTableModel.getRowCount();
            im_EmailedTableModel.tableChanged();
            if ( im_bEmailCirc ) {
                // With no emails, the tab is disabled but keeps its previous title. The Not Sent
                // title, by contrast, is always rewritten, and Records In Use is only retitled
                // when the count is above zero.
                if ( im_nEmailedCnt <= 0 ) {
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, false);
                } else {
                    im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_EMAILED, m_String.format("Emails(%0)", new Object[] { im_nEmailedCnt + "" }));
                    im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_EMAILED, true);
                }
            }
            im_NotPrintedTableModel.refresh();
            im_nNotPrintedCnt =	im_NotPrintedTableModel.getRowCount();
            im_NotPrintedTableModel.tableChanged();
            // The Not Sent label depends on isBibPageList, so the same label choice is repeated
            // when this tab is printed.
            im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_NOT_SENT, m_String.format( (isBibPageList() ? "Titles Not Sent(%0)" : "Items Not Sent(%0)"), new Object[] { im_nNotPrintedCnt + "" }));
            if ( im_nNotPrintedCnt <= 0 ) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, false);
            } else {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_NOT_SENT, true);
            }

            im_BusyTableModel.refresh();
            im_nBusyCnt = im_BusyTableModel.getRowCount();
            im_BusyTableModel.tableChanged();
            if ( im_nBusyCnt <= 0 ) {
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, false);
            } else {
                im_NoticesTabbedPane.setTitleAt(tabpanel.NOTICES_BUSY, m_String.format("Records In Use(%0)", new Object[] { im_nBusyCnt + "" }));
                im_NoticesTabbedPane.setEnabledAt(tabpanel.NOTICES_BUSY, true);
            }
        }

        // ****************************************************************************
        private void refreshTable(boolean bPrintOnly)
        {
            // Print-only mode forces the "print" method regardless of what the send panel has
            // selected. The model and the status bar must be given the same method.
            im_NoticesTableModel.setSendMethod( bPrintOnly ? "print" : im_NoticesSendPanel.getProtoString());
            setStatusBarTotals(bPrintOnly ? "print" : im_NoticesSendPanel.getProtoString());
            // The view is scrolled back to the top before the rows are refreshed.
            im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
            im_NoticesTableModel.refresh();
            im_NoticesTable.removeAll();
        }

        public boolean tryLoading()
        {
            // This does nothing until the card layout exists or while data is already loaded, and
            // it returns false in both cases.
            if(im_CardLayout!=null)
            {	if(!im_bLoaded)
            {
                // The table card is shown before the load runs. A failed load goes back through
                // showLoadCard, which clears everything again.
                im_CardLayout.show(this, im_TablePanel.getName());
                if(load())
                {
                    NoticesPanel.this.disableCriteriaPanel();
                    return true;
                }
                else
                {
                    showLoadCard();
                    return false;
                }
            }}
            return false;
        }

        //actionPerformed
        public void actionPerformed(ActionEvent e)
        {
            Object source = e.getSource();
            int value = 0;

            if (source == im_Load)
            {
                if (NoticesPanel.this.prepareStuff(false) == false)
                    return;

                tryLoading();
            }
            else if (source == im_NoticesSendPanel.getComboBox())
            {
                refreshTable(false);
            }
            else if (source == im_NoticesSendPanel.getSendButton())
            {
                // send() returns a positive value when something was sent. Only then are that
                // protocol's counters cleared and the table rebuilt. A value of 2 skips
                // updateFileCounts.
                if ( (value = im_NoticesSendPanel.send()) > 0)
                {
                    if (im_NoticesSendPanel.getProtoString().equals("email"))
                    {
                        im_nEmailItemCnt = 0;
                        im_nEmailNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("tns"))
                    {
                        im_nTNSItemCnt = 0;
                        im_nTNSNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("sms"))
                    {
                        im_nSMSItemCnt = 0;
                        im_nSMSNoticesCnt = 0;
                    }
                    else if (im_NoticesSendPanel.getProtoString().equals("print"))
                    {
                        im_nPrintItemCnt = 0;
                        im_nPrintNoticesCnt = 0;
                    }

                    if (value != 2)
                    {
                        updateFileCounts();
                    }
                    im_NoticesSendPanel.setSendMethods(this);

                    im_NoticesTableModel.setSendMethod(im_NoticesSendPanel.getProtoString());
                    setStatusBarTotals(im_NoticesSendPanel.getProtoString());

                    im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                    im_NoticesTableModel.refresh();
                    im_NoticesTable.removeAll();
                }
                // Tab titles and counts are refreshed after every send attempt, even one that sent
                // nothing.
                refreshTabTitle();
            }
            else if (source == im_NoticesSendPanel.getChangeButton())
            {
                changeSendMethod();
            }
            else if (e.getActionCommand().equals("CTRL_T_PRESSED"))
            {
                // Ctrl-T moves forward and wraps from the last tab to the first. If the target tab
                // is disabled, the selection stays where it is rather than skipping ahead.
                int index = im_NoticesTabbedPane.getSelectedIndex() + 1;
                if (index >= im_NoticesTabbedPane.getTabCount()) index = 0;
                tabpanel p = im_NoticesTabbedPane.getTabAt(index);
                if (p != null)
                {
                    tabpanel.Name tabName = p.getTabName();
                    if (im_NoticesTabbedPane.isEnabledAt(tabName)) im_NoticesTabbedPane.setSelectedTab(tabName);
                }
            }
            else if (e.getActionCommand().equals("CTRL_SHIFT_T_PRESSED"))
            {
                // Ctrl-Shift-T moves backward and wraps from the first tab to the last. A disabled
                // target leaves the selection unchanged.
                int index = im_NoticesTabbedPane.getSelectedIndex() - 1;
                if (index < 0) index = im_NoticesTabbedPane.getTabCount() - 1;
                tabpanel p = im_NoticesTabbedPane.getTabAt(index);
                if (p != null)
                {
                    tabpanel.Name tabName = p.getTabName();
                    if (im_NoticesTabbedPane.isEnabledAt(tabName)) im_NoticesTabbedPane.setSelectedTab(tabName);
                }
            }
        }

        //stateChanged
        public void stateChanged(javax.swing.event.ChangeEvent e)
        {
            tabpanel.Name nCurrentTabName = getSelectedTab();

            // The error and statistics tabs get their own status text only once data is loaded.
            // Before that, every tab falls through to the summary handling below.
            if (nCurrentTabName == tabpanel.NOTICES_EMAILED && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_EmailedScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                // A negative count is shown as 0.
                im_StatusBar.setResultsTray(m_String.format("%0 Sent",
                        new Object[] { ( im_nEmailedCnt < 0 ) ? ("0") : (im_nEmailedCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_NOT_SENT && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_NotPrintedScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray(m_String.format("%0 Not Sent",
                        new Object[] { ( im_nNotPrintedCnt < 0 ) ? ("0") : (im_nNotPrintedCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_BUSY && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_BusyScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray(m_String.format("%0 In Use",
                        new Object[] { ( im_nBusyCnt < 0 ) ? ("0") : (im_nBusyCnt + "") } ));
            }
            else if (nCurrentTabName == tabpanel.NOTICES_STAT && im_bLoaded)
            {
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                }
                im_StatScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
                im_StatusBar.setResultsTray("");
            }
            else
            {
                // On the summary tab, status bar totals are only refreshed when a print action
                // exists.
                if (NoticesPanel.this.m_PrintAction != null)
                {
                    NoticesPanel.this.m_PrintAction.setEnabled(true);
                    setStatusBarTotals(im_NoticesSendPanel.getProtoString());
                }
                im_NoticesScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 0));
            }
        }

        /**
         * Opens the item record read-only, defaulting to the edit-record tab and with course
         * creation disabled.
         */
        final void doViewItem(String sRecnum)
        {

            // A null or empty record number opens nothing.
            if (sRecnum == null || sRecnum.equals("")) return;
            ShowRecord showRecord = new ShowRecord();
            showRecord.setSelectMode(false);
            showRecord.setAllowBrowse(false);
            showRecord.setViewOnly(true,true);
            showRecord.setViewOnlyHolds(true);
            showRecord.setViewOnlyBookings(true);
            showRecord.setSummaryHideButtons(true);
            showRecord.setPrimaryLinkType(RecordType.HOLD);
            showRecord.getILSModel().setAllowCreateRectype(RecordType.COURSE, false);
            showRecord.getILSModel().enableAutoFire(true);

            RecordID id = RecordID.getRecordID(sRecnum);

            WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);

            RecordStatus status = rec.load();

            // On a load error, a message is shown and the dialog is not opened.
            if (status.isError()) {
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(status.getMessage());
                dlg.showDialog(this);
                return;
            }

            showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.EDIT_RECORD);

            showRecord.showDialog(im_Parent, rec, m_String.getString("View Item"));

            // The record is closed after showDialog returns.
            rec.close();

        }

        /**
         * Opens the patron record read-only, with editing, summary, browsing and the media and
         * resource views turned off.
         */
        final void doViewPatron(String sRecnum)
        {

            if (sRecnum == null || sRecnum.equals("")) return;

            ShowRecord showRecord = new ShowRecord();
            showRecord.getILSModel().enableAllowEdit(false);
            showRecord.getILSModel().enableAllowSummary(false);
            showRecord.getILSModel().enableAllowBrowse(false);
            showRecord.getILSModel().getPolicy().setViewAllowed(
                    RecordType.ALL,
                    ILSModel.MEDIA_VIEW,false);
            showRecord.getILSModel().getPolicy().setViewAllowed(
                    RecordType.ALL,
                    ILSModel.RESOURCE_VIEW, false);
            showRecord.setSelectMode(false);
            showRecord.setViewOnly(true,true);
            showRecord.setViewOnlyHolds(true);
            showRecord.setSummaryHideButtons(true);

            RecordID id = RecordID.getRecordID(sRecnum);

            WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);

            RecordStatus status = rec.load();

            if (status.isError()) {
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(status.getMessage());
                dlg.showDialog(this);
                return;
            }

            showRecord.showDialog(im_Parent, rec, m_String.getString("View Patron"));

            rec.close();
        }

        // returns the summary table's value in the given column of the row under the point, or "" if none
        public String getDataAtPoint(Point p, int column)
        {
            int row = im_NoticesTable.rowAtPoint(p);
            Object value;
            if ((value = ((NoticesTableModel) im_NoticesTable.getModel()).getValueAt(row, column)) != null)
            {
                // The model value is cast to String. Any other type in this column would throw a
                // ClassCastException.
                return (String) value;
            }
            return "";
        }

        public boolean validRow(Point p)
        {
            int row = im_NoticesTable.rowAtPoint(p);
            // rowAtPoint returns -1 when the point is not over a row, which fails this check.
            return (row>-1 && row<im_NoticesTable.getRowCount());
        }

        //popupMenuWillBecomeVisible
        public	void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
            Point p = im_PopupMenu.getPointInvokedAt();
            Component[] ca = im_PopupMenu.getComponents();

            // Every menu item is enabled only when the popup was opened over a real row.
            boolean bEnable = validRow(p);
            for(int i=0; i<ca.length; i++)
            {
                if(ca[i] instanceof iiimenuitem)
                    ((iiimenuitem)ca[i]).setEnabled(bEnable);
            }
            // The View Item entry is then disabled again when column 8 of that row holds no
            // viewable item.
            if((im_ViewItem !=null))
            {
                String recId = getDataAtPoint(im_PopupMenu.getPointInvokedAt(),
                        8);

                // an item record number of i0 means there is no item to view
                if(recId==null || recId.compareTo("i0")==0)
                {
                    im_ViewItem.setEnabled(false);
                }
            }
        }

        //popupMenuWillBecomeInvisible
        public	void popupMenuWillBecomeInvisible(PopupMenuEvent e)	{}

        //popupMenuCanceled
        public	void popupMenuCanceled(PopupMenuEvent e)	{}

        //popupAction
        public	void popupAction(popupevent e)
        {
            // Popup IDs: 1 views the patron (column 9), 2 prints the current tab, and 6 views the
            // item (column 8). Other IDs are ignored.
            int nPopupeventID = e.getID();
            switch(nPopupeventID)
            {
                case	1:
                {
                    // The patron view runs inside an authorizedaction handler, which is triggered
                    // directly with a null event.
                    authorizedaction action = new authorizedaction()
                    {
                        protected java.util.Set getAuthorizedFunctions()
                        {
                            return java.util.Collections.EMPTY_SET;
                        }

                        public void doAction(ActionEvent e)
                        {
                            doViewPatron(getDataAtPoint(im_PopupMenu.getPointInvokedAt(), 9));
                        }
                    };
                    action.actionPerformed(null);
                    break;
                }
                case	2:
                {
                    printNoticesTable();
                    break;
                }
                case	6:
                {
                    // The item view is wrapped in an authorizedaction in the same way as the
                    // patron view.
                    authorizedaction action = new authorizedaction()
                    {
                        protected java.util.Set getAuthorizedFunctions()
                        {
                            return java.util.Collections.EMPTY_SET;
                        }

                        public void doAction(ActionEvent e)
                        {
                            doViewItem(getDataAtPoint(im_PopupMenu.getPointInvokedAt(), 8));
                        }
                    };
                    action.actionPerformed(null);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        // ****************************************************************
        public void addPrintData(List prtData)
        {
            final tabpanel.Name nCurrentTabName = getSelectedTab();
            Date today;
            int nbrCols = 0;
            BasicTable table = null;
            BasicTableModel tablemodel = null;

            if (nCurrentTabName == tabpanel.NOTICES_SUMMARY)
            {
                String name = "";
                // The heading uses the job name for protocol versions other than 0 when a job
                // exists, and otherwise uses the notice type's display string.
                if(milnoticesprotocol.getVersion()!=0 && NoticesPanel.this.m_NoticesJob!=null)
                    name = NoticesPanel.this.m_NoticesJob.getJobName();
                else
                    name = NoticesPanel.this.m_NoticesTypePanel.getDisplayString();
                // print out the actual data in this table
                prtData.add(m_String.format("Notices Table Information - %0", new Object[]{name}));
                // The summary print always takes the first 10 columns of the model. The popup
                // reads item and patron record numbers from columns 8 and 9, which fall inside
                // this range.
                nbrCols = 10;
                table = im_NoticesTable;
                tablemodel = im_NoticesTableModel;
                today = new Date();
                prtData.add(today.toString());

                // set the actual column names
                Vector columnNames = new Vector(nbrCols);
                for (int index = 0; index < nbrCols; ++index)
                {
                    columnNames.add(tablemodel.getColumnName(index));
                }

                // set the actual data
                int nbrRows = table.getRowCount();
                // Each summary row is printed vertically as one (column name, value) pair per
                // column, followed by a blank spacer line. The column names are never added to the
                // output as a header.
                for (int row = 0; row < nbrRows; ++row)
                {
                    for (int col = 0; col < nbrCols; ++col)
                    {
                        Vector rowData = new Vector();
                        rowData.add(columnNames.get(col).toString());
                        rowData.add(tablemodel.getValueAt(row, col).toString());
                        prtData.add(rowData);
                    }
                    Vector v = new Vector();
                    v.add("");	// blank spacer line
                    prtData.add(v);
                }
            }
            else if (nCurrentTabName == tabpanel.NOTICES_STAT)
            {
                prtData.add(m_String.getString("Summary"));
                // StringTokenizer merges consecutive newlines, so blank lines in the summary text
                // are not printed.
                final StringTokenizer tokens = new StringTokenizer(im_StatTextArea.getText(), "\n");
                while (tokens.hasMoreTokens())
                {
                    prtData.add(tokens.nextToken());
                }
                return;
            }
            else	// all other tabs are error tables
            {
                // print out the data in this table

                // set the title
                if (nCurrentTabName == tabpanel.NOTICES_EMAILED)
                {
                    prtData.add(m_String.getString("Emails"));
                    nbrCols = 2;
                    table = im_EmailedTable;
                    tablemodel = im_EmailedTableModel;
                }
                else if (nCurrentTabName == tabpanel.NOTICES_NOT_SENT)
                {
                    prtData.add(m_String.getString(isBibPageList() ? "Titles Not Sent" : "Items Not Sent"));
                    nbrCols = 2;
                    table = im_NotPrintedTable;
                    tablemodel = im_NotPrintedTableModel;
                }
                else if (nCurrentTabName == tabpanel.NOTICES_BUSY)
                {
                    prtData.add(m_String.getString("Records In Use"));
                    nbrCols = 2;
                    table = im_BusyTable;
                    tablemodel = im_BusyTableModel;
                }
                today = new Date();
                prtData.add(today.toString());

                // set the actual column names
                Vector columnNames = new Vector(nbrCols);
                for (int index = 0; index < nbrCols; ++index)
                {
                    columnNames.add(tablemodel.getColumnName(index));
                }

                prtData.add(columnNames);

                // set the actual data
                Vector v = null;
                int nbrRows = table.getRowCount();
                for (int row = 0; row < nbrRows; ++row)
                {
                    Vector rowVectorList = new Vector();
                    for (int col = 0; col < nbrCols; ++col)
                    {
                        final String value = tablemodel.getValueAt(row, col).toString();
                        final StringTokenizer tokens = new StringTokenizer(value, "\n");
                        // A cell holding several newline-separated lines is spread over several
                        // print rows, aligned by line number across columns. For example, a row
                        // whose cells are "A\nB" and "C" prints as ["A","C"] then ["B",""],
                        // followed by the blank spacer row.
                        int lineNbr = 1;
                        while (tokens.hasMoreTokens())
                        {
                            // The first column to reach a given line number creates that print
                            // row, padded with empty strings. Later columns fill their slot in the
                            // existing row.
                            if (lineNbr > rowVectorList.size())
                            {
                                v = new Vector(nbrCols);
                                for (int i = 0; i < nbrCols; ++i)
                                {
                                    v.add("");
                                }
                                rowVectorList.add(v);
                            }
                            else
                            {
                                v = (Vector)rowVectorList.get(lineNbr - 1);
                            }
                            v.set(col, tokens.nextToken());
                            ++lineNbr;
                        }
                    }
                    v = new Vector(nbrCols);
                    for (int i = 0; i < nbrCols; ++i)
                    {
                        v.add("");
                    }
                    rowVectorList.add(v);
                    int size = rowVectorList.size();
                    for (int i = 0; i < size; ++i)
                    {
                        prtData.add(rowVectorList.get(i));
                    }
                }
            }
        }

        // ****************************************************************
        // the user can actually print out the notice tabs information
        public void printNoticesTable()
        {
            // The standard printer's current printer is applied again before the document is
            // printed.
            milprinter.getStandardPrinter().setPrinter(milprinter.getStandardPrinter().getPrinter());
            // The document is built from this panel, which implements milprintable.
            PrintDoc pd = new PrintDoc(this);
            milprinter.getStandardPrinter().print(pd);
        }
}
}
