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
	
	private String m_sKey = null;
	private String m_sJobName = "";
	
	private FTPDetails m_FTPDetails;
	private JobFTPPanel m_JobFTPPanel;
	
	private NoticesJob m_NoticesJob;
	private NoticesJob m_DefaultJob;
	
 	private boolean m_bFirstTimeInMode = true;
	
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
		
		m_AddressPanel = new AddressPanel(this, m_DefaultEOs.getShowFirmAddress());
		
		boolean bOfferSMS = m_DefaultEOs.getOfferSMS();

		// The offer route button logic is controlled by the eo.
		m_NoticesSendTablePanel = new NoticesSendTablePanel(this, this, null, 
			m_DefaultEOs.getOfferTNS(), bOfferEmail, bOfferSMS);
		
		m_NoticesTypeOptionsPanel = new JPanel();
		m_OptionCardPanel = new JPanel();
		m_BlankPanel = new JPanel();

		// The automatic notices panel exists only for protocol version 2; pack() and the printer
		// checks rely on this and test for it again.
		if( milnoticesprotocol.getVersion() == 2 )
		{
			m_AutoNoticesPanel = new AutoNoticesPanel(this);
			new FTPDetails();
		}
		if( milnoticesprotocol.isGuru() )
		{
			m_EOGroupsPanel = new EOGroupsPanel(this, m_DefaultEOs.getEOGroup(), this);	
		}
			
		m_PRChargesPanel = new PRChargesPanel(this);			
		
		m_LimitPtypesPanel = new LimitPtypesPanel(this);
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
								  5 );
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
								  5 );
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
				milmsgbox msg = new milmsgbox( 6 );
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
				milmsgbox msg = new milmsgbox( 1 );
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
			m_String.getString( "$SYSTEM_TYPE Notices" ), 0 );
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
										      0 );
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
}
