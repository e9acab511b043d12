/*
 * Runs the foreign-exchange encumbrance update for a range of order records or for a review file,
 * and shows the server's results in by-fund and by-currency preview tabs, plus an error tab when
 * the reply lists errors. Button presses come to actionPerformed. A Go button clears both
 * processed flags so the run is a preview. A Process button sets both flags so the run updates the
 * database, and may then auto-post. prepareDancingDialog validates the range, then runs
 * startProcess on a worker thread behind a blocking progress dialog. startProcess builds the
 * request, calls milpayprotocol, and sends the reply hashtable to the preview and error panels or
 * to a warning box.
 */
package com.taltalix;

import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.record.RecordType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ForXchgPanel extends	iiipanel
						  implements	ActionListener
{
	public static final tabpanel.Name 	TABNAME1		= new tabpanel.Name("ForXchg by Fund");
	public static final tabpanel.Name 	TABNAME2		= new tabpanel.Name("ForXchg by Currency");
	
	/**
	 * RANGE and REVIEW are compared with the range panel's getRangeIndex to choose between range
	 * and review-file processing.
	 */
	private static final int 				RANGE				=	0;
	private static final int				REVIEW				=	1;
	
	// ForXchgPanel constants
	private static final String		REPORT_BYFUND		= computil.m_String.getString("By Fund");
	private static final String		REPORT_BYCURR		= computil.m_String.getString("By Currency");
	
	private static final String		PROGRESS_TITLE		=	computil.m_String.getString("In Progress");
	private static final String		PROGRESS_TEXT		=	computil.m_String.getString("Processing order records...");
	private static final String[]	aProgressText		=	{ PROGRESS_TEXT };
	
	private static final String		ERROR_TITLE			=	"Error";
	private static final String		ERROR_CODE0			=	computil.m_String.getString("Server Error");
	private static final String		ERROR_CODE00		=	computil.m_String.getString("Problem displaying results by Fund");
	private static final String		ERROR_CODE01		=	computil.m_String.getString("Problem displaying results by Currency");
	private static final String		ERROR_CODE4			=	computil.m_String.getString("Could not allocate memory for process range");			
	private static final String		ERROR_CODE6			=	computil.m_String.getString("Cannot lookup/open invoice session");				
	private static final String		ERROR_CODE7			=	computil.m_String.getString("Invoice session locked");
	private static final String		ERROR_CODE8			=	computil.m_String.getString("Invalid range/review file");
	private static final String		ERROR_CODE9			=	computil.m_String.getString("Error reading/writing to invoice session");

	// Components
	private milrangepanel 		m_Milrangepanel;			// Range selection by order
	private ForXchgPreviewPanel	m_PreviewPanel1;			// ForXchg Preview panel 1
	private ForXchgPreviewPanel	m_PreviewPanel2;			// ForXchg Preview panel 2
	private ForXchgErrorPanel	m_ErrorPanel;				// ForXchg Error panel
	private iiitabbedpane 		m_TabbedPane;				// TabbedPane containing the preview panels
	private JCheckBox			m_OnePercent;				// Report changes only when more than 1%
	/**
	 * Picks which preview panel's actions are installed or removed, and which preview tab
	 * actionPerformed selects.
	 */
	private boolean				m_bReportByFund	=	true;	// True if report by fund, false if by currency

	/**
	 * Set only while a run is in progress; it goes back to null after the progress dialog returns.
	 */
	private DancingBearDialog   m_DancingBearDialog;
	
	public ForXchgPanel()
	{

		m_Milrangepanel	=	new milrangepanel(milrangepanel.Filter.FOREIGN_EXCHANGE);
		m_Milrangepanel.setRecordType(RecordType.ORDER);
		m_Milrangepanel.m_RangePanel.m_GoButton.addActionListener(this);
		m_Milrangepanel.m_ReviewPanel.m_GoButton.addActionListener(this);
		m_Milrangepanel.setFilter(milrangepanel.Filter.FOREIGN_EXCHANGE);
		
		m_TabbedPane	=	new iiitabbedpane();
				
		m_OnePercent = computil.getJCheckbox("Report changes only if encumbrance change is more than 1%?",false);
		m_OnePercent.setMnemonic(KeyEvent.VK_O);
			
		// Anonymous subclasses give each preview its own tab name, which setSelectedTab and
		// setTitleAt use as the tab key.
		m_PreviewPanel1		=	(new ForXchgPreviewPanel(REPORT_BYFUND, true)	{public tabpanel.Name getTabName(){ return TABNAME1; }});
		m_PreviewPanel2		=	(new ForXchgPreviewPanel(REPORT_BYCURR, false)	{public tabpanel.Name getTabName(){ return TABNAME2; }});
		// The error panel joins the tabbed pane only when setErrorTable returns true.
		m_ErrorPanel		=	new ForXchgErrorPanel();
		
		m_PreviewPanel1.m_ProcessBtn.addActionListener(this);
		m_PreviewPanel2.m_ProcessBtn.addActionListener(this);
		
		m_TabbedPane.add(m_PreviewPanel1.getName(), m_PreviewPanel1);
		m_TabbedPane.add(m_PreviewPanel2.getName(), m_PreviewPanel2);

	}
	
	public void pack()
	{
		m_Milrangepanel.startPanel();
		
		JPanel RangePanel = new JPanel(new GridBagLayout());
		
		RangePanel.add(m_Milrangepanel, new iiigbc(1,0,1,1,1.0,0.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL));
		RangePanel.add(m_OnePercent, new iiigbc(1,GridBagConstraints.RELATIVE,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));
		
		setLayout(new GridBagLayout());

		add(RangePanel,		new iiigbc(1, 0,1,1,1.0,0.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL));
		add(m_TabbedPane,	new iiigbc(1,GridBagConstraints.RELATIVE, 1, GridBagConstraints.REMAINDER, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH));
	}
	

	
	public void requestFocus()
	{
		// When review mode is showing, the review panel's record types are refreshed before focus
		// moves. The comparison is by reference, against the REVIEW_STR item.
		if (m_Milrangepanel.m_FilterTypes.getSelectedItem() == milrangepanel.REVIEW_STR) {
			m_Milrangepanel.m_ReviewPanel.updateRecordTypes();
		}
		super.requestFocus();
	}
		
	public void startProcess()
	{
		int 	nUpdateDatabase 	=	0;		// 0:Preview Mode 1:Update Mode//
		int		nOnePercent			=	0;		// Report changes only if encumbrance change is > 1%//
		int		nReviewFileIndex	=	0;		// Index of review file to be processed//	
		int		nRange				=	0;		// 0:Range Processing 1:Review Processing //
		int		nErrorCode			=	0;		// Server error code //
		String	sRangeStr			=	null;	// Range or Review file name to be processed //
		String	sErrorMsg			=	null;	// Client-side server error message//
		
		// Preview (false) or update (true)? If both tables are processed,
		// we're updating. Otherwise, we're previewing.
		if (m_PreviewPanel1.isProcessed() && m_PreviewPanel2.isProcessed()) {
			nUpdateDatabase 	=	1;
		}
		else {
			nUpdateDatabase		=	0;
		}
			
		// Report changes only if encum changes > 1%?
		if (m_OnePercent.isSelected()) {
			nOnePercent			=	1;
		}
		else {
			nOnePercent			=	0;
		}
		
		// Handle Range request
		if (m_Milrangepanel.getRangeIndex() == RANGE) {
			String begin = m_Milrangepanel.m_RangePanel.getRangeStart();
			String end = m_Milrangepanel.m_RangePanel.getRangeStop();
			// Builds the range from the two ends by dropping the last character of the start and
			// the first and last characters of the stop. For example, "o1234x" and "o1300y" give
			// "o1234-1300".
			sRangeStr	=	"".concat(begin.substring(0, begin.length()-1)).
									concat("-").
									concat(end.substring(1, end.length()-1));	
			nRange	=	0;
		}
		// Handle review file request
		else {
			if (m_Milrangepanel.getRangeIndex() == REVIEW) {
				nRange				=	1;	
				nReviewFileIndex	=	m_Milrangepanel.m_ReviewPanel.m_RvFileName.getSelectedIndex();
				
				// bad file
				if ( nReviewFileIndex < 0) {
					milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_CODE8);
					return;
				}
				
				sRangeStr			=	m_Milrangepanel.m_ReviewPanel.m_vRFiles.elementAt(nReviewFileIndex);
					
				if (sRangeStr == null) {
					milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_CODE8);
					return;
				}
			}
		}
		
		//	Request the Exchange Encumbrance Update from the server 
		Hashtable ht = milpayprotocol.getInstance().getForcurEncumUpdate(nRange, nOnePercent, nUpdateDatabase, sRangeStr);
		
		// A null reply is given the generic server-error message.
		if (ht == null) {
			sErrorMsg = ERROR_CODE0;
		}
		else {
			String status = (String)ht.get("status");
			// Only a status of "error" makes the message field an error code. Any other status, or
			// none, is treated as results.
			if (status != null && status.equals("error")) {
				try {
					// A non-numeric code becomes 0, which falls to the generic server error.
					nErrorCode = Integer.parseInt((String)ht.get("message"));
				} catch (NumberFormatException e) {
					nErrorCode = 0;
				}
				
				switch(nErrorCode) {
					case 4:	
						sErrorMsg	=	ERROR_CODE4;
						break;
							
					case 6:
						sErrorMsg	=	ERROR_CODE6;
						break;
					
					case 7:
						sErrorMsg	=	ERROR_CODE7;
						break;
				
					case 8:
						sErrorMsg	=	ERROR_CODE8;
						break;
					
					case 9:
						sErrorMsg	=	ERROR_CODE9;
						break;
					
					default:
						sErrorMsg	=	ERROR_CODE0;
				}
			}
			else {																// Got results, let's process
				// If the by-fund table fails, the by-currency table is not filled. The error table
				// is filled in either case.
				if (!m_PreviewPanel1.setPreviewTable(ht)) {  		// Preview By Fund	
					sErrorMsg	=	ERROR_CODE00;
				}
				else { 
					if (!m_PreviewPanel2.setPreviewTable(ht)) {   	// Preview By Currency
						sErrorMsg	=	ERROR_CODE01;
					}
				}
					
				if (m_ErrorPanel.setErrorTable(ht)) {				// Error Codes, if any	
					
					// clearPanel takes this tab away again before the next run.
					m_TabbedPane.add(m_ErrorPanel.getName(), m_ErrorPanel);
				}
			}
			
			// When the reply gave an error, both Process buttons are disabled and both processed
			// flags cleared, so the next request is sent in preview mode.
			if (sErrorMsg != null) {	// Disable button, display error msg, reset variables
				m_PreviewPanel1.m_ProcessBtn.setEnabled(false);
				m_PreviewPanel2.m_ProcessBtn.setEnabled(false);
				
				m_PreviewPanel1.setProcessed(false);
				m_PreviewPanel2.setProcessed(false);
				milmsgbox.doWarning(getParent(), ERROR_TITLE, sErrorMsg);
				return;
			}
		}
	}
	
	public void clearPanel()
	{
		m_PreviewPanel1.clearPanel();
		m_PreviewPanel2.clearPanel();
		// Clears old error rows first, because setErrorTable appends rather than replaces.
		m_ErrorPanel.clearData();

		if (m_TabbedPane.getTab(m_ErrorPanel.getTabName()) != null) {
			m_TabbedPane.removeTabAt(m_ErrorPanel.getTabName());
		}
		// Gives the range selector back after a Process run disabled it.
		m_Milrangepanel.enable(true);
	}
		
	// Deal with custom table actions
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_bReportByFund) {
			m_PreviewPanel1.setupActions(actionMgr);
		} else {
			m_PreviewPanel2.setupActions(actionMgr);
		}
	}
	
	public void removeActions(iiiactionmanager actionMgr)
	{
		if (m_bReportByFund) {
			m_PreviewPanel1.removeActions(actionMgr);
		} else {
			m_PreviewPanel2.removeActions(actionMgr);
		}
	}
	
	public void setAuthorization()
	{
		// if no authorization, then disable all components
		if (! user.getCurrentUser().hasAuthorization(85)) {
			// Without authorization 85, every nested component is disabled through enableAll. With
			// it, they are enabled and the results are cleared.
			enableAll(this, false);
		} else {
			enableAll(this, true);
			clearPanel();
		}
	}
	
	// Handle button pushes
	public void actionPerformed(ActionEvent e) {
		// Clear panel and display proper tabpanel
		clearPanel();
		
		if (! m_bReportByFund) {
			// Every button press first clears old results and brings the current report's preview
			// tab forward.
			m_TabbedPane.setSelectedTab(m_PreviewPanel2.getTabName());
		} else {
			m_TabbedPane.setSelectedTab(m_PreviewPanel1.getTabName());
		}
		
		// Setting both processed flags makes startProcess send update mode 1 instead of preview
		// mode 0.
		if (e.getSource() == m_PreviewPanel1.m_ProcessBtn || e.getSource() == m_PreviewPanel2.m_ProcessBtn ) {
			// Managed the enabling/disabling of Process Button //
			m_PreviewPanel1.setProcessed(true);
			m_PreviewPanel2.setProcessed(true);
			
			// Change tabname accordingly
			m_TabbedPane.setTitleAt(m_PreviewPanel1.getTabName(), m_PreviewPanel1.getName());
			m_TabbedPane.setTitleAt(m_PreviewPanel2.getTabName(), m_PreviewPanel2.getName());
			
			// The range selector stays disabled while the update and any auto-post run.
			m_Milrangepanel.enable(false);
			
			// Auto-posting runs only after prepareDancingDialog returns, that is, after the update
			// thread has closed the progress dialog; an invalid range runs no update, so it posts
			// nothing and gives the range selector back.
			if (prepareDancingDialog())
				handleAutoPost();
			else
				m_Milrangepanel.enable(true);
		}
		
		// Go buttons clear the processed flags, so startProcess sends preview mode 0. The result
		// of prepareDancingDialog is not needed here, because clearPanel already left the range
		// selector enabled.
		if (e.getSource() == m_Milrangepanel.m_RangePanel.m_GoButton || e.getSource() == m_Milrangepanel.m_ReviewPanel.m_GoButton) {
			m_PreviewPanel1.setProcessed(false);
			m_PreviewPanel2.setProcessed(false);
			
			// Change tabname accordingly
			m_TabbedPane.setTitleAt(m_PreviewPanel1.getTabName(), m_PreviewPanel1.getName());
			m_TabbedPane.setTitleAt(m_PreviewPanel2.getTabName(), m_PreviewPanel2.getName());
			
			prepareDancingDialog();
		}
	}

	private boolean prepareDancingDialog()
	{
		// An invalid range stops here, before the panel is disabled or any thread starts.
		if (!preStartProcess())
			return false;

		setEnabled(false);

		m_DancingBearDialog = new DancingBearDialog(
			this,
			new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")),
			aProgressText,
			PROGRESS_TITLE,
			false);

		// The worker runs the server request and then closes the progress dialog, which releases
		// the blocking showDialog below.
		Thread t = new Thread() {
			public void run() {
				ForXchgPanel.this.startProcess();
				m_DancingBearDialog.closeDialog();
			}	
		};
		
		t.start();
		// blocking
		m_DancingBearDialog.showDialog();
			
		// Reached only after the worker has called closeDialog, so the panel is re-enabled after
		// startProcess has finished.
		m_DancingBearDialog = null;
		setEnabled(true);
		return true;
	}
	
	private void handleAutoPost()
	{
		// Posting runs only when milpaypost.doAutoPost allows it. This panel is passed in as the
		// parent.
		if (milpaypost.doAutoPost()) {
			milpaypost postPanel = new milpaypost();
			postPanel.doPosting(".0milxchng", this);
		}
	}
	
	private boolean preStartProcess()
	{
		// Validate the range and put up a message if it's invalid.
		if (m_Milrangepanel.getRangeIndex() == RANGE) {
			// Only range mode is checked here. A review-file selection is checked later, in
			// startProcess.
			String begin = m_Milrangepanel.m_RangePanel.getRangeStart();
			String end = m_Milrangepanel.m_RangePanel.getRangeStop();
			if (! validRecNums(begin, end)) {
				milmsgbox m = new milmsgbox("Range Error");
				m.addMessage("Invalid record number(s).");
				m.showDialog(getParent());
				return false;
			}
		}
		return true;
	}

	private boolean validRecNums(String begin, String end)
	{
		// A null or empty end on either side is rejected before any character is read.
		if (begin == null || end == null || begin.isEmpty() || end.isEmpty()) {
			return false;
		}
		
		char oRectype = RecordType.ORDER.getIdentifier().charAt(0);

		// Both ends must start with the order record type's identifier character. The range
		// panel's own validRecNums then checks the rest.
		if (begin.charAt(0) != oRectype || end.charAt(0) != oRectype)
			return false;
		
		if (! m_Milrangepanel.m_RangePanel.validRecNums(begin, end))
			return false;
		return true;
	}
	
	/**
	 * Walks the component tree depth-first and sets each child's nested components before the
	 * child itself. A null container returns at once.
	 */
	private void enableAll(Container pc, boolean b)
	{
		if (pc == null)
			return;

		Component cc[] = pc.getComponents();
		for (int i = 0; i < cc.length; i++) {
			if (cc[i] instanceof Container)
				enableAll((Container)cc[i], b);
			cc[i].setEnabled(b);
		}
	}
}
