/*
 * Runs a four-tab global update workflow: select records, enter a command macro, preview its
 * effect, then view statistics. The child panels report to this panel through iiievent ids, and
 * processiiievent passes data between them and sets m_bHasChanged so the preview is rebuilt only
 * after the range or the command changes. Each tab switch goes through stateChanged, which removes
 * the leaving tab's actions and installs the arriving tab's. Ctrl+T and Ctrl+Shift+T cycle through
 * the tabs. Listeners may register with this panel and receive the iiievents that fireAction
 * builds.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordType;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

class globalupdatepanel extends iiipanel
	implements javax.swing.event.ChangeListener,
						 iiieventlistener,
						 ActionListener{

	public static final String NEXT_TAB_ACTION = "Next Tab";
	public static final String PREV_TAB_ACTION = "Prev Tab";
	public static String CTRL_T = "CTRL_T_PRESSED";	
	public static String CTRL_SHIFT_T = "CTRL_SHIFT_T_PRESSED";	
	
	private static final String REVIEW_PANEL = "1. Select records";
	private static final String COMMAND_PANEL = "2. Command input";
	private static final String CHANGE_PANEL = "3. Preview";
	private static final String STATUS_PANEL = "Statistics";
	/**
	 * These indices are passed to setSelectedIndex, so they must match the addTab order in the
	 * constructor.
	 */
	private static final int REVIEW = 0;
	private static final int COMMAND = 1;
	private static final int CHANGE = 2;
	private static final int STATUS = 3;

	private static milstring m_String = milstring.getInstance();	
	private iiitabpane m_TabPane;
	private rangeviewpanel m_ReviewPanel;
	private recopeditpanel m_CommandPanel;
	private globalupdatedeltaviewpanel m_ChangePanel;
	private globalupdatesummarypanel m_StatusPanel;
	/**
	 * Actions of m_sCurrentPanel are the ones installed, and m_sToPanel is the tab being switched
	 * to; removeActions reads the first and setupActions the second, so stateChanged updates
	 * m_sCurrentPanel only after both calls.
	 */
	private String m_sCurrentPanel = REVIEW_PANEL;
	private String m_sToPanel = REVIEW_PANEL;
	private boolean m_bPreviewInProgress = false;
	private boolean m_bCancelPreview = false;
	private boolean m_bCancelPending = false;
	/**
	 * Starts true, so the first visit to the preview tab builds a preview.
	 */
	private boolean m_bHasChanged = true;
	/**
	 * Re-entry guard, because calls to setSelectedIndex made while handling a tab change fire
	 * stateChanged again.
	 */
	private boolean m_bInStateChanged = false;

	private EventListenerList m_ListenerList = new EventListenerList();

	globalupdatepanel(){
		m_ReviewPanel = new rangeviewpanel();
		m_CommandPanel = new recopeditpanel();
		m_ChangePanel = new globalupdatedeltaviewpanel();		
		m_StatusPanel = new globalupdatesummarypanel();	

		m_ReviewPanel.addiiieventlistener(this);
		m_CommandPanel.addiiieventlistener(this);
		m_ChangePanel.addiiieventlistener(this);
		// When the current user holds authorization 104, the review panel starts on BIB records.
		if (user.getCurrentUser().hasAuthorization(104))
			m_ReviewPanel.setRecordType(RecordType.BIB);

		m_TabPane = new iiitabpane();
		m_TabPane.addTab(REVIEW_PANEL, REVIEW_PANEL, null, m_ReviewPanel);
		m_TabPane.addTab(COMMAND_PANEL, COMMAND_PANEL, null, m_CommandPanel);
		m_TabPane.addTab(CHANGE_PANEL, CHANGE_PANEL, null, m_ChangePanel);
		m_TabPane.addTab(STATUS_PANEL, STATUS_PANEL, null, m_StatusPanel);
		m_TabPane.addChangeListener(this);

		// The final true makes these key strokes fire on key release rather than on press.
		registerKeyboardAction(this, 
				CTRL_T, 
				KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK, true),	
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		registerKeyboardAction(this, 
				CTRL_SHIFT_T, 
				KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK, true),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		pack();
	}

	public void pack(){
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new BorderLayout());
		add(m_TabPane, BorderLayout.CENTER);
	}

	public void refreshRecTypes() {
		m_ReviewPanel.updateRecordTypes();
	}

	public void setupActions(iiiactionmanager actionMgr){
		if (m_sToPanel.equals(REVIEW_PANEL)) {
			m_ReviewPanel.setupActions(actionMgr);
		}else if (m_sToPanel.equals(COMMAND_PANEL)) {
			m_CommandPanel.setupActions(actionMgr);
		}else if (m_sToPanel.equals(CHANGE_PANEL)) {
			// The preview is rebuilt only when the range or command changed since the last build;
			// the flag is cleared before constructPreview queues its work.
			m_CommandPanel.fireAction(0);
			m_ChangePanel.setupActions(actionMgr);
			if (m_bHasChanged) {
				m_bHasChanged = false;
				constructPreview();
			}
		}else {
			m_StatusPanel.setupActions(actionMgr);
		}
	}

	public void removeActions(iiiactionmanager actionMgr){
		if (m_sCurrentPanel.equals(REVIEW_PANEL)) {
			m_ReviewPanel.removeActions(actionMgr);
		}else if (m_sCurrentPanel.equals(COMMAND_PANEL)) {
			m_CommandPanel.removeActions(actionMgr);
		}else if (m_sCurrentPanel.equals(CHANGE_PANEL)) {
			m_ChangePanel.removeActions(actionMgr);
		}else {
			m_StatusPanel.removeActions(actionMgr);
		}
	}

	private boolean hasAuthorization(){
		return user.getCurrentUser().
				hasAuthorization(184);
	}	

	public void setAuthorization(){
		m_ReviewPanel.setAuthorization(user.getCurrentUser());
		// The whole panel, including the tabs, is enabled only for users holding authorization
		// 184.
		setEnabled(hasAuthorization());
	}

	public void setEnabled(boolean bEnabled){
		super.setEnabled(bEnabled);
		m_ReviewPanel.setEnabled(bEnabled);
		m_TabPane.setEnabled(bEnabled);
	}

	public boolean quit() {
		if (!m_ChangePanel.quit())
			return false;
		if (m_bPreviewInProgress)
			m_bCancelPreview = true;
		//clear global update
    m_TabPane.setSelectedIndex(REVIEW);
		milcatprotocol.clearGUSession();
		m_ReviewPanel.quit();
		m_CommandPanel.clear();
		m_bInStateChanged = false;
		return true;
	}

	/**
	 * Wraps around; with four tabs, index 3 goes to 0.
	 */
	private void gotoNextTab(){
		int index = m_TabPane.getSelectedIndex();
		if (index == m_TabPane.getTabCount()-1)
			m_TabPane.setSelectedIndex(0);
		else
			m_TabPane.setSelectedIndex(index+1);				
	}

	/**
	 * Wraps around the other way; index 0 goes to the last tab, 3.
	 */
	private void gotoPrevTab(){
		int index = m_TabPane.getSelectedIndex();
		if (index == 0)
			m_TabPane.setSelectedIndex(m_TabPane.getTabCount()-1);
		else
			m_TabPane.setSelectedIndex(index-1);				
	}

	/**
	 * The preview is cleared at once, while the loading work is queued with invokeLater and runs
	 * on the event thread after the current event, such as the tab change, finishes.
	 */
	private void constructPreview() {
		m_ChangePanel.clear();
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){

				computil.applyComponentOrientation(m_ChangePanel);

				m_ChangePanel.setEnabledProcessBtn(false);
				m_ChangePanel.busyCursor();
				m_ChangePanel.setStateTray(m_String.getString("loading range..."));

				Vector<String> m_vRange = m_ReviewPanel.getRange();
				recopmacromodel m_Recopmacromodel = m_CommandPanel.getRecopmacro();
				
				// The macro is saved before it is applied by name, since
				// beginApplyRecopMacroOneRecord refers to it only through getMacroName.
				milcatprotocol.saveRecopMacro( m_Recopmacromodel, false );
				m_ChangePanel.setMacroName(m_Recopmacromodel.getMacroName());

				milcatprotocol.addClearCacheExemptions();
				milcatprotocol.setMacroRecords(m_vRange);
				milcatprotocol.beginApplyRecopMacroOneRecord(m_Recopmacromodel.getMacroName(), false);

				m_ChangePanel.setRecIds(m_vRange);
				m_ChangePanel.selectAll();

				// The range size fills the %0 placeholder; a range of 25 ids gives "25 Records".
				m_ChangePanel.setResultsTray(m_String.format("%0 Records",
								new Integer( m_vRange.size())));
				m_ChangePanel.setStateTray(m_String.getString("Complete"));
				m_ChangePanel.unbusyCursor();
				m_ChangePanel.setEnabledProcessBtn(true);
			}
		});
	}

	/**
	 * requestFocus inherited from java.awt.Component
	 */
	public void requestFocus() {
		m_ReviewPanel.requestFocus();
  }

	public void actionPerformed(ActionEvent e){
		String sAction = e.getActionCommand();
		if (sAction.equals(CTRL_T)){
			gotoNextTab();
		}else if (sAction.equals(CTRL_SHIFT_T)){
			gotoPrevTab();
		}
	}

	public void stateChanged(ChangeEvent e){

		if (m_bInStateChanged)
			return;

		m_bInStateChanged = true;
		m_sToPanel = m_TabPane.getSelectedId();
		System.out.println("stateChanged "+ m_sToPanel);
		// Reselecting the tab that is already current does nothing.
		if (m_sCurrentPanel.equals(m_sToPanel)) {
			m_bInStateChanged = false;
			return;
		}

		// While a preview runs, the view snaps back to the preview tab and asks the user to
		// confirm. Any answer other than the first option keeps the preview and stays there.
		// Otherwise the requested tab is selected again by id and the preview is flagged for
		// cancellation.
		if (m_bPreviewInProgress){
			m_TabPane.setSelectedIndex(2);
			m_bCancelPending = true;
			milmsgbox msgbox = new milmsgbox(milmsgbox.YESORNO_DIALOG);
			msgbox.addMessage("Cancel the current command?");
			if (((Integer)msgbox.showDialog(this)).intValue()!=0){
				m_bCancelPending = false;
				m_bInStateChanged = false;
				return;
			}
			m_TabPane.setSelectedIndex(m_sToPanel);
			m_bCancelPreview = true;
			m_bCancelPending = false;
		} 

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		// Without an action manager the switch is abandoned, and m_sCurrentPanel keeps its old
		// value.
		if (actionMgr == null) {
			m_bInStateChanged = false;
			return;
		}

		removeActions(actionMgr);
		// The status trays are cleared so that counts from the tab being left do not linger.
		statusbar.getStatusBar(this).setResultsTray(null); 
		statusbar.getStatusBar(this).setStateTray(null);
		setupActions(actionMgr);

		m_sCurrentPanel = m_sToPanel;
		m_bInStateChanged = false;
	}

	public void processiiievent( iiievent e ) { 
		// Event ids depend on their source. Command panel: 0 copies field operations and the MARC
		// type from the review panel, and 1 marks the preview as stale.
		if (e.getSource() == m_CommandPanel) {
			switch (e.getId()) {
				case 0:
					m_CommandPanel.addFldops(m_ReviewPanel.getFldops ( ) );
					m_CommandPanel.setMARCType(m_ReviewPanel.getMARCType());
					break;
				case 1:
					m_bHasChanged = true;
					break;
			}
		}
		// From the preview panel, id 0 clears the record selection and moves to the statistics
		// tab.
		if (e.getSource() == m_ChangePanel) {
			switch (e.getId()) {
				case 0:
					m_ReviewPanel.clear ( );
					m_TabPane.setSelectedIndex(STATUS);
					break;
			}
		}
		// From the review panel, id 0 carries a Collection of record types for the command panel,
		// and 1 marks the preview as stale.
		if (e.getSource() == m_ReviewPanel) {
			switch (e.getId()) {
				case 0:
					m_CommandPanel.updateRecordTypes((Collection)e.getData ( ) );
					break;
				case 1:
					m_bHasChanged = true;
					break;
			}
		}
	}
	
	public void addiiieventlistener( iiieventlistener l ) { 
		m_ListenerList.add( iiieventlistener.class, l );
	}

  public void removeiiieventlistener( iiieventlistener l ) { 
		m_ListenerList.remove( iiieventlistener.class, l );
	}

	public void fireAction( int nId ) {
		fireAction( nId, null, null);
	}

	public void fireAction( int nId, Object Data ) { 
		fireAction( nId, Data, null); 
	}

	/**
	 * Wraps the id, the data and an optional AWT event into an iiievent whose source is this
	 * panel.
	 */
	public void fireAction( int nId, Object Data, AWTEvent e ) {
		iiievent	event;
		event	= new iiievent( this, nId, Data, e );
		fireAction(	event );
	}

	public void fireAction( iiievent Action ) {
		Object[]	listeners;
		int i;

		listeners = m_ListenerList.getListenerList();
		// EventListenerList stores class and listener pairs in one flat array, so the loop steps
		// by two from the end, and the most recently added listener is notified first.
		for ( i = listeners.length - 2; i >= 0; i -= 2 ) {
			if ( listeners[ i ] == iiieventlistener.class ) {
				iiieventlistener l = (iiieventlistener) listeners[ i + 1 ];
				l.processiiievent(Action);
			}
		}
	}
}
