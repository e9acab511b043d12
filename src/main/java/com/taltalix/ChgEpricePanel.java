/*
 * Runs the Change Estimated Price screen: a form panel on top and tabs below showing preview
 * results, fund totals and, when present, errors. The Go button and the Process button both lead
 * to actionPerformed, which clears the results, retitles the tabs, sets the preview panel's
 * processed flag and calls prepareDancingDialog. That method shows a progress dialog while a new
 * thread runs startProcess. startProcess checks the dates and the chosen review file, calls the
 * form panel's startProcess, and either turns a numeric error code into a message or fills the
 * three result panels from the returned Hashtable. After a Process run, handleAutoPost may start
 * posting.
 */
package com.taltalix;

import com.taltalix.acq.invoice.milpaypost;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;

public class ChgEpricePanel extends iiipanel implements ActionListener {

	/**
	 * Also used as the print heading by ChgEpriceFundPanel.
	 */
	public static final String PRINT_TITLE = computil.m_String.getString("Change Estimated Price");
	public static final String PREVIEW = computil.m_String.getString("Preview");
	public static final String PROCESS = computil.m_String.getString("Processed");
	private static final String ERROR_TITLE = "Error";
	private static final String ERROR_REVFILE = computil.m_String.getString("No review file");
    private static final String ERROR_SERVER = computil.m_String.getString("Server Error");
    private static final String ERROR_CODE00 = computil.m_String.getString("Problem displaying Eprice Results");
    private static final String ERROR_CODE01 = computil.m_String.getString("Problem displaying Fund Results");
    /**
     * ERROR_CODE1 to ERROR_CODE8 are chosen in startProcess by the numeric code the server returns
     * as "message".
     */
    private static final String ERROR_CODE1 = computil.m_String.getString("Invalid review file");
    private static final String ERROR_CODE2 = computil.m_String.getString("Invalid date");
    private static final String ERROR_CODE3 = computil.m_String.getString("Cannot lookup session");
    private static final String ERROR_CODE4 = computil.m_String.getString("Session locked");
    private static final String ERROR_CODE5 = computil.m_String.getString("Cannot open session");
    private static final String ERROR_CODE6 = computil.m_String.getString("Cannot read session");
    private static final String ERROR_CODE7 = computil.m_String.getString("Error writing to session. Print Error Report.");
    private static final String ERROR_CODE8 = computil.m_String.getString("Fund transactions exceed session limits");

    private static final String PROGRESS_TITLE = computil.m_String.getString("In Progress");
	private static final String PROGRESS_TEXT = computil.m_String.getString("Processing order records...");
	private static final String[] aProgressText = {PROGRESS_TEXT};

	// MAIN APP PANELS
	private ChgEpricePreviewPanel	m_PreviewPanel;
	private ChgEpriceFormPanel	    m_FormPanel;
	private ChgEpriceFundPanel	    m_FundPanel;
	private ChgEpriceErrorPanel	    m_ErrorPanel;

	// WHERE ALL THE APP PANELS ARE INSTANTIATED
	private iiitabbedpane m_TabbedPane = new iiitabbedpane();

	// DANCING BEAR
	private DancingBearDialog	m_DancingBearDialog;


	public ChgEpricePanel () {

			m_FormPanel = new ChgEpriceFormPanel();
			m_PreviewPanel = new ChgEpricePreviewPanel();
			m_FundPanel = new ChgEpriceFundPanel();
			m_ErrorPanel = new ChgEpriceErrorPanel();

			// Only the preview and fund tabs start out in the pane; startProcess adds the error
			// tab when there are errors, and pack places the form panel above the pane.
			m_TabbedPane.add(PREVIEW + " " + m_PreviewPanel.getName(),m_PreviewPanel);
			m_TabbedPane.add(PREVIEW + " " + m_FundPanel.getName(),m_FundPanel);

			// Both buttons report to this panel's actionPerformed, which tells them apart by event
			// source.
			m_PreviewPanel.m_ProcessBtn.addActionListener(this);
			m_FormPanel.m_Milrangepanel.m_ReviewPanel.m_GoButton.addActionListener(this);
	}


	public void pack () {
			setLayout(new GridBagLayout());

			// Add sub panels
			add(m_FormPanel, new iiigbc(1,0,1,1,1,0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL));
			// The form takes row 0 and stretches only horizontally, while the tabbed pane fills
			// the remaining space both ways.
			add(m_TabbedPane, new iiigbc(1,GridBagConstraints.RELATIVE,1,GridBagConstraints.REMAINDER,1,1,GridBagConstraints.SOUTH,GridBagConstraints.BOTH));
	}


	@Override
	public void setupActions(iiiactionmanager actionMgr) {
			m_FormPanel.setupActions(actionMgr);
			m_PreviewPanel.setupActions(actionMgr);
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr) {
		m_FormPanel.removeActions(actionMgr);
		m_PreviewPanel.removeActions(actionMgr);
	}

	@Override
	public void setAuthorization() {
		// User needs the proper privilege.
		// Otherwise, all the components are disabled.
		if(!user.getCurrentUser().hasAuthorization(85)){
			enableAll(this, false);
			return;
		}

		enableAll(this, true);
		clearPanel();
	}


	@Override
	public void actionPerformed(ActionEvent e){
		// Results are cleared before either branch, so tables from an earlier run never stay
		// beside new ones.
		clearPanel();


		// The flag is set before the run, so startProcess passes false as the first argument to
		// the form panel, whereas the Go branch clears it and passes true.
		if (e.getSource() == m_PreviewPanel.m_ProcessBtn) {
			//change tab text for preview and fund panel
			m_TabbedPane.setTitleAt(m_PreviewPanel.getTabName(),PROCESS + " " + m_PreviewPanel.getName());
			m_TabbedPane.setTitleAt(m_FundPanel.getTabName(),PROCESS + " " + m_FundPanel.getName());

			// set processed flag to true
			m_PreviewPanel.setProcessed(true);
			prepareDancingDialog();
			// Auto-post is tried once prepareDancingDialog returns, whatever the outcome of
			// processing.
			handleAutoPost();

		} else if (e.getSource() == m_FormPanel.m_Milrangepanel.m_ReviewPanel.m_GoButton) {
			// reset preview tab title
			m_TabbedPane.setTitleAt(m_PreviewPanel.getTabName(),PREVIEW + " " + m_PreviewPanel.getName());
			// reset fund tab title
			m_TabbedPane.setTitleAt(m_FundPanel.getTabName(),PREVIEW + " " + m_FundPanel.getName());
			// reset processed flag
			m_PreviewPanel.setProcessed(false);
			// call dancing bear
			prepareDancingDialog();
		}
	}


	// call to clear the form
	public void startForm(){
		m_FormPanel.clearForm();
	}




	// call to clears tables
	public void clearPanel(){
		m_PreviewPanel.clearPanel();
		m_ErrorPanel.clearPanel();
		m_FundPanel.clearPanel();

		// remove the error panel if exists
		if (m_TabbedPane.getTab(m_ErrorPanel.getTabName()) != null ) {
			m_TabbedPane.removeTabAt(m_ErrorPanel.getTabName());
		}
	}




	public void startProcess(){

		// Work is done only when all four period dates are filled and each period's first date is
		// strictly before its second; otherwise the one result is the "Invalid date" warning.
		int nReviewFileIndex = -1;
		String sReviewFile = null;
		Hashtable ht = null;
		String status = null;
		int nErrorCode = -1;
		String sErrorMsg = null;

		// all dates entered and each period in order?

		if (!m_FormPanel.m_Period1DateFielda.isDateBlank() &&
				!m_FormPanel.m_Period1DateFieldb.isDateBlank() &&
				!m_FormPanel.m_Period2DateFielda.isDateBlank() &&
				!m_FormPanel.m_Period2DateFieldb.isDateBlank() &&
				datefield.compareCalendars(m_FormPanel.m_Period1DateFielda.getDate(),m_FormPanel.m_Period1DateFieldb.getDate()) < 0 &&
				datefield.compareCalendars(m_FormPanel.m_Period2DateFielda.getDate(),m_FormPanel.m_Period2DateFieldb.getDate()) < 0)
		{



			// check selected review file
			nReviewFileIndex = m_FormPanel.m_Milrangepanel.m_ReviewPanel.m_RvFileName.getSelectedIndex();
			if (nReviewFileIndex < 0) {
				milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_REVFILE);
				return;
			}


			// The list of review file names is indexed in parallel with the combo box selection.
			sReviewFile = (m_FormPanel.m_Milrangepanel.m_ReviewPanel.m_vRFiles).elementAt(nReviewFileIndex);
			if (sReviewFile == null) {
				milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_REVFILE);
				return;
			}

			// process file
			ht = m_FormPanel.startProcess(!m_PreviewPanel.isProcessed(), sReviewFile);

			// A null table means no usable reply, shown as a server error.
			if (ht ==  null) {
				milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_SERVER);
				return;
			}


			// get status
			status = (String)ht.get("status");
			if (status != null && status.equals("error")) {

				// get error code
				try {
					// A code that is not numeric becomes 0 and falls to the default message; for
					// example, "7" selects ERROR_CODE7.
					nErrorCode = Integer.parseInt((String)ht.get("message"));
				} catch (NumberFormatException e) {
					nErrorCode = 0;
				}

				// get error message
				switch (nErrorCode) {
				case 1:
					sErrorMsg = ERROR_CODE1;
					break;
				case 2:
					sErrorMsg = ERROR_CODE2;
					break;
				case 3:
					sErrorMsg = ERROR_CODE3;
					break;
				case 4:
					sErrorMsg = ERROR_CODE4;
					break;
				case 5:
					sErrorMsg = ERROR_CODE5;
					break;
				case 6:
					sErrorMsg = ERROR_CODE6;
					break;
				case 7:
					sErrorMsg = ERROR_CODE7;
					break;
				case 8:
					sErrorMsg = ERROR_CODE8;
					break;
				default:
					sErrorMsg = ERROR_SERVER;
					break;
				}

			} else {

				// success
				
				// select first preview tab always
				m_TabbedPane.setSelectedTab(m_PreviewPanel.getTabName());

				// Check if there really are records
				// that can be processed
				// if so, enable process button
				// otherwise disable process button

				// If we get here, therefore we've done a preview
				// or process successfully


				// get preview information
				List eprice_info = (List)ht.get("eprice_info");

				// if number of records is 0, skip
				if (eprice_info == null || eprice_info.size() == 0) {
					// set processed flag
					m_PreviewPanel.setProcessed(false);
					// With no records, Process stays off; otherwise it is enabled only when the
					// run was a preview, and it is off after a completed Process.
					m_PreviewPanel.m_ProcessBtn.setEnabled(false);
				} else {
					// do we need to re-enable process button?
					m_PreviewPanel.m_ProcessBtn.setEnabled(!m_PreviewPanel.isProcessed());
				}

				// update preview panel
				if(!m_PreviewPanel.setEpriceTable(eprice_info))
					sErrorMsg = ERROR_CODE00;
				else {
					// display fund information panel
					if(!m_FundPanel.setEpriceFundTable((List)ht.get("eprice_fundtotals")))
						sErrorMsg = ERROR_CODE01;
				}
				// update error panels
				if(m_ErrorPanel.setErrorTable((List)ht.get("eprice_error")))
					// add error panel
					m_TabbedPane.add(m_ErrorPanel.getName(), m_ErrorPanel);

			}

			// A failure from either branch clears the processed flag and disables Process before
			// the warning appears.
			if (sErrorMsg != null) {
				// set processed flag
				m_PreviewPanel.setProcessed(false);
				m_PreviewPanel.m_ProcessBtn.setEnabled(false);

				milmsgbox.doWarning(getParent(), ERROR_TITLE, sErrorMsg);
			}

		} else {
			milmsgbox.doWarning(getParent(), ERROR_TITLE, ERROR_CODE2);


		}
	}



	private void prepareDancingDialog()
	{
		// The preview panel gets the current periods and pay-date choice before the work starts.
		m_PreviewPanel.setTimePeriods(m_FormPanel.m_Period1DateFielda, m_FormPanel.m_Period1DateFieldb,
				m_FormPanel.m_Period2DateFielda, m_FormPanel.m_Period2DateFieldb, m_FormPanel.usePayDate());
		// The panel stays disabled until showDialog returns; the worker thread closes the dialog
		// after startProcess finishes.
		setEnabled(false);
		m_DancingBearDialog =
			new DancingBearDialog(this,new ImageIcon(SierraImage.getInstance().getImage(0,"sierra_spinning.gif")),
				aProgressText,PROGRESS_TITLE,false);

		// Make the actual request in this ugly anonymous inner class thread
		new Thread() {
			public void run() {
				startProcess();
				m_DancingBearDialog.closeDialog();
			}
		}.start();

		// Turn the dancing bear on.
		m_DancingBearDialog.showDialog();
		m_DancingBearDialog = null;
		setEnabled(true);
	}


	private void handleAutoPost() {
		// now call post if auto post is true
		if(milpaypost.doAutoPost())
		{
			milpaypost postPanel = new milpaypost();
			// The posting name is the concatenation ".0chgeprice".
			postPanel.doPosting("." + "0chgeprice", this);

		}
	}


	private void enableAll(Container pc, boolean b) {
		if(pc==null) return;
		Component [] cc = pc.getComponents();
		for(int i=0;i<cc.length;i++) {
			// Child containers are handled before the component itself is enabled or disabled, so
			// the whole tree below this panel is covered.
			if(cc[i] instanceof Container) enableAll((Container)cc[i],b);
			cc[i].setEnabled(b);
		}
	}

	public ChgEpricePreviewPanel getPreviewPanel() {
		return m_PreviewPanel;
	}

	public void setPreviewPanel(ChgEpricePreviewPanel panel) {
		// Replaces only the reference; the tab and Process-button listener set up in the
		// constructor stay on the previous panel.
		m_PreviewPanel = panel;
	}

	public ChgEpriceErrorPanel getErrorPanel() {
		return m_ErrorPanel;
	}

	public void setErrorPanel(ChgEpriceErrorPanel panel) {
		// Replaces only the reference; clearPanel and startProcess will then work on the new
		// panel.
		m_ErrorPanel = panel;
	}





}
