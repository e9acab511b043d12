package com.taltalix.acq.apprev;

import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * <B>Approvals</B> is the monster panel for both info entry and report creation.
 *
 *
 */
public class MilApprev extends iiipanel implements ChangeListener, ActionListener{

  /**
   * Key used to set selection id for import tab
   */
  public static final String IMPORT_TAB = "Import";
  /**
   * Key used to set selection id for preview tab
   */
  public static final String PREVIEW_TAB = "Preview";
  /** Key used to set selection id for reports tab */
  public static final String REPORTS_TAB = "Reports";
  /**
   * Key used to set selection id for acceptances and rejections tab
   */
  public static final String APPROVALS_TAB = "AcceptReject";

  /**
   * Panel for accepting/rejecting approval data
   */
  private ApprovalTab m_Approvals = new ApprovalTab();

  /** Processing Approval Vendor Data panel
   */
  private ProcessVendorDataTab    m_AppgetTab = new ProcessVendorDataTab();

  /** Approval reports (venid, rejection and accceptances messages)
   */
  private AppgetReportTab     m_ReportTab = new AppgetReportTab();

  private String      m_CurrentTab;

  private iiiactionmanager m_ActnMgr;


  /**
   * Tab panel holding all the other tabs
   */
  public iiitabpane      m_TabPane;


  /** Construct approval panel */
  public MilApprev() {

    // Both panels report back through actionPerformed, which switches tabs in response to their
    // commands.
    m_AppgetTab.addActionListener( this );
    m_Approvals.addActionListener( this );

    m_TabPane = new iiitabpane();
    m_TabPane.addTab( IMPORT_TAB, IMPORT_TAB, null, m_AppgetTab );
    m_TabPane.addTab( APPROVALS_TAB, "Accept/Reject", null, m_Approvals );
    m_TabPane.addTab( REPORTS_TAB, REPORTS_TAB, null, m_ReportTab );

    setLayout( new BorderLayout() );
    add( m_TabPane, BorderLayout.CENTER );

    m_Approvals.pack();
    m_AppgetTab.pack();
    m_ReportTab.pack();

    m_TabPane.addChangeListener( this );
    // The listener is added only after all tabs exist, so building the tabs fires no change
    // events. The initial value matches the first tab added, so the first stateChanged tears down
    // the Import tab.
    m_CurrentTab = IMPORT_TAB;
  }



  /** Once is visible, load shipping information */
  public void loadShipments() {
    if( isAuthorized() )
      m_AppgetTab.loadShipments();
    // Import is selected even when the user lacks authorization; only the shipment load is
    // skipped.
    m_TabPane.setSelectedIndex( IMPORT_TAB );
  }



  /** Once data passed to approval, change to the approval tab */
  public void actionPerformed( ActionEvent ae ) {

    // Sources are matched by identity and commands by exact string, so any other command is
    // ignored.
    if( ae.getSource() == m_Approvals ) {
      if( ae.getActionCommand().equals( "VENID_UPDATED" )) {
        m_TabPane.setSelectedIndex( REPORTS_TAB );
        m_ReportTab.setSelectedReport( "venid.msg" );
      }
    }

    if( ae.getSource() == m_AppgetTab ) {
      if( ae.getActionCommand().equals( "PROCESS" )) {
        List      justproc;
        // The processed list is handed over before the switch, so the Approvals tab already has it
        // when stateChanged shows its Invoices panel.
        justproc = m_AppgetTab.getJustProcessedInvoices();
        m_Approvals.setJustProcessed( justproc );
        m_TabPane.setSelectedIndex( APPROVALS_TAB );
      } else if ( ae.getActionCommand().equals( "INVOICE" )) {
        m_TabPane.setSelectedIndex( APPROVALS_TAB );
      }
    }
  }




  /** Handles when folder changes */
  public void stateChanged( ChangeEvent e ) {

    // At this point m_CurrentTab still names the tab being left. Its cleanup must run before the
    // new id is read on the line that overwrites m_CurrentTab.
    if( APPROVALS_TAB.equals( m_CurrentTab )) {
      m_Approvals.quit();
      if( m_ActnMgr != null )
        m_Approvals.removeActions();
    }

    if( IMPORT_TAB.equals( m_CurrentTab ))
      m_AppgetTab.removeActions();

    if( REPORTS_TAB.equals( m_CurrentTab ))
      m_ReportTab.removeActions();

    statusbar.getStatusBar( this ).setMessageTray( null );
    m_CurrentTab = m_TabPane.getSelectedId();

    // Import and Reports re-register actions only if an action manager was already supplied
    // through setupActions.
    if( m_CurrentTab.equals( IMPORT_TAB )) {
      if( m_ActnMgr != null )
        setupActions( m_ActnMgr );
      m_AppgetTab.loadShipments();

    } else if( APPROVALS_TAB.equals( m_CurrentTab )) {
      m_Approvals.showPanel( "Invoices" );

    } else if( REPORTS_TAB.equals( m_CurrentTab )) {
      if( m_ActnMgr != null )
        setupActions( m_ActnMgr );

      m_ReportTab.loadAppTable();
    }
  }


  /**
   * Associates an <code>iiiactionmanager</code> with the panel.
   * @param actionMgr the <code>iiiactionmanager</code> to set.
   */
  public void setupActions( iiiactionmanager actionMgr ) {

    // The manager is kept so that later tab changes can register actions again. Only the current
    // tab's panel gets actions.
    m_ActnMgr = actionMgr;
    if( APPROVALS_TAB.equals( m_CurrentTab ))
      m_Approvals.setupActions();
    else if( IMPORT_TAB.equals( m_CurrentTab ))
      m_AppgetTab.setupActions();

    if( REPORTS_TAB.equals( m_CurrentTab ))
      m_ReportTab.setupActions();
  }



  /**
   * Removes the action related to this tab's panel.
   *
   */
  public void removeActions( iiiactionmanager actionMgr ) {
    if( m_TabPane.getSelectedId().equals( APPROVALS_TAB ))
      m_Approvals.removeActions();

    else if( m_TabPane.getSelectedId().equals( IMPORT_TAB ))
      m_AppgetTab.removeActions();

    else if( m_TabPane.getSelectedId().equals( REPORTS_TAB ))
      m_ReportTab.removeActions();
  }



  /** Safety measure to quit the added panel */
  public boolean quit() {
    if( APPROVALS_TAB.equals( m_CurrentTab ))
      m_Approvals.quit();

    // Resetting to Import means the next tab change tears down the Import tab, whichever tab is
    // showing.
    m_CurrentTab = IMPORT_TAB;
    statusbar.getStatusBar( this ).setMessageTray( null );
    return true;
  }



  /**
   * Sets up authorizations for this tab.
   */
  public void setAuthorization() {
    boolean         bAuth;

    // Only the Import panel itself is disabled; the Approvals and Reports tabs are disabled as
    // tabs.
    bAuth = user.getCurrentUser().hasAuthorization( 84 );
    m_AppgetTab.setEnabled( bAuth );
    m_TabPane.setEnabledAt( APPROVALS_TAB, bAuth );
    m_TabPane.setEnabledAt( REPORTS_TAB, bAuth );
  }



  /**
   * Method for checking whether or not permission have been granted to current
   * user.
   * @return <code>boolean</code> of whether or not the current user is authorized
   */
  private boolean isAuthorized() {
    return user.getCurrentUser().hasAuthorization( 84 );
  }
}
