/*
 * PickupSelectionPanel lets the user choose a system-wide report or one for a single pickup
 * location. Create Report first checks that the thresholds file has a matching kind of entry, then
 * runs the generation as a ProgressDialog task. doTask asks the report panel for the report and
 * updates the status bar. finishTask then sets the shared actions by the result, fills the table
 * or shows the error, and releases the re-entry guard. The location combo is enabled only while
 * the pickup-location button is selected.
 */
package com.taltalix.circ.holdthresholds;

import com.taltalix.AppContext;
import com.taltalix.HoldshelfmapSelector;
import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Allows for the selection of the type of report to display, i.e. it is the
    report search panel.  The user can select to create a system-wide report or
    to create a pickup-location specific report.
 */
class PickupSelectionPanel extends JPanel {
    private static final milstring ms = milstring.getInstance();
    /**
     * The report panel is shared with HoldThresholdsPanel; this panel only loads thresholds,
     * generates reports and fills its table.
     */
    private HoldThresholdsReportPanel reportPanel = null;
    private JRadioButton systemwideButton;
    private JRadioButton pickupLocButton;
    private HoldshelfmapSelector pickupLocCombo;
    private JButton createReportButton;
    /**
     * These actions belong to HoldThresholdsPanel; this panel only switches them on and off.
     */
    private Action exportAction;
    private Action printAction;
    private Action closeAction;
    private Map holdshelfMap = null;

    public PickupSelectionPanel(HoldThresholdsReportPanel reportPanel, Action exportAction, Action printAction, Action closeAction) {
	this.reportPanel = reportPanel;
	this.exportAction = exportAction;
	this.printAction = printAction;
	this.closeAction = closeAction;
	pack();
    }
    
    private void pack() {
	JLabel label = computil.getJLabel("View Report For:");
	systemwideButton = computil.getJRadioButton("System-Wide Thresholds");
	pickupLocButton = computil.getJRadioButton("Selected Pickup Location");
	// System-wide is the default, so the combo starts disabled to match; after that the item
	// listener keeps the two in step.
	systemwideButton.setSelected(true);
	pickupLocButton.setSelected(false);
	
	ButtonGroup group = new ButtonGroup();
	group.add(systemwideButton);
	group.add(pickupLocButton);
	
	pickupLocCombo = new HoldshelfmapSelector();
	pickupLocCombo.setEnabled(false);
	// The first entry is selected only when the combo has items.
	if (pickupLocCombo.getItemCount() > 0)
	    pickupLocCombo.setSelectedIndex(0);
	
	createReportButton = computil.getJButton("&Create Report");

	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	// REMAINDER gridwidth puts each component on its own full-width row; the top inset is 10 above
	// the label, 5 above the radio buttons and 20 above the button row.
	c.anchor = GridBagConstraints.NORTH;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.gridheight = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.insets.top = 10;
	c.insets.left = 5;
	c.insets.bottom = 0;
	c.insets.right = 5;

	add(label, c);
	c.insets.top = 5;
	add(systemwideButton, c);
	add(pickupLocButton, c);
	// RELATIVE marks the combo as the next-to-last row and REMAINDER below makes the button panel
	// the last.
	c.gridheight = GridBagConstraints.RELATIVE;
	add(pickupLocCombo, c);
	c.gridheight = GridBagConstraints.REMAINDER;
	c.insets.top = 20;
	c.insets.bottom = 10;
	JPanel buttonPanel = new JPanel(new FlowLayout());
	buttonPanel.add(createReportButton);
	add(buttonPanel, c);

	// Set listeners here
	createReportButton.addActionListener(new CreateReportAction());
	// Listening on one button is enough: the ButtonGroup deselects systemwideButton whenever the
	// other is chosen, so its item event fires both ways.
	systemwideButton.addItemListener(new SystemwideButtonItemListener());
    }

    /** Clears the interface and intermediate data
     */
    public void clear() {
	// Only the actions and the choices are reset here; HoldThresholdsPanel.clear empties the
	// report table separately.
	closeAction.setEnabled(false);
	exportAction.setEnabled(false);
	printAction.setEnabled(false);
	// Selecting systemwideButton fires its item listener, which disables the combo again.
	systemwideButton.setSelected(true);
	if (pickupLocCombo.getItemCount() > 0)
	    pickupLocCombo.setSelectedIndex(0);
    }

    /** Updates the status bar to indicate which pickup location
	or entire system for which report has been generated.
     */
    private void updateStatusBar(String pickupLoc) {
	milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
	statusbar statusBar = statusbar.getStatusBar(mainPanel);
	if (statusBar == null)
	    return;
	String msg = null;
	// A null pickupLoc means a system-wide report, the same meaning doTask gives it.
	if (pickupLoc == null)
	    msg = ms.getString("System-wide report");
	else {
	    // The status shows the holdshelf label rather than the raw code; if "mb" is listed under
	    // "Main Shelf", it reads "Report for Main Shelf".
	    msg = ms.format("Report for %0", HoldThresholdsPanel.pickupLoc2HoldshelfLabel(pickupLoc));
	}
	statusBar.setMessageTray(msg);
    }

    private void clearStatusBar() {
	milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
	statusbar statusBar = statusbar.getStatusBar(mainPanel);
	if (statusBar != null)
	    statusBar.clearAll();
    }

    /** This is the action associated with the 'Create Report' button.
     */
    private class CreateReportAction implements ActionListener {
	/**
	 * creatingReport blocks a second run while one is in progress; every early return and
	 * finishTask clear it. ok carries doTask's result to finishTask.
	 */
	private boolean creatingReport = false;
	private boolean ok = false;

	/**
	 * The thresholds file is reloaded on each call. Any entry whose pickup location is not "<SYS>"
	 * counts, even if it is not for the location in the combo, and an empty file gives false.
	 */
	private boolean checkForPickupLocationThresholds() {
	    HoldThresholdsReportPanel.HoldThresholdsEntry[] entries = reportPanel.loadHoldThresholdsGenrecFile();
	    if (entries.length == 0)
		return false;
	    for (int i = 0; i < entries.length; i++) {
		if (!entries[i].getPickupLoc().equals("<SYS>"))
		    return true;
	    }
	    return false;
	}

	/**
	 * True only when some entry carries the "<SYS>" pickup location.
	 */
	private boolean checkForSystemWideThresholds() {
	    HoldThresholdsReportPanel.HoldThresholdsEntry[] entries = reportPanel.loadHoldThresholdsGenrecFile();
	    if (entries.length == 0)
		return false;
	    for (int i = 0; i < entries.length; i++) {
		if (entries[i].getPickupLoc().equals("<SYS>")) {
		    return true;
		}
	    }
	    return false;
	}

	public void actionPerformed(ActionEvent e) {
	    // A click while a report is still being built is ignored.
	    if (creatingReport == true) {
		return;
	    } else {
		creatingReport = true;
	    }

	    // It is possible to generate one of two reports:
	    // 1) A system-wide report
	    // 2) A pickup location-specific report.
	    final boolean systemwideReport = systemwideButton.isSelected();
	    
	    // Check to see that a value exists in the holdthresholds_genrec file
	    if (systemwideReport) {
		if (!checkForSystemWideThresholds()) {
		    milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
		    mb.addMessage(ms.getString("System-Wide thresholds have not been defined."));
		    mb.showDialog(PickupSelectionPanel.this);
		    creatingReport = false;
		    return;
		}
	    } else {
		if (!checkForPickupLocationThresholds()) {
		    milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
		    mb.addMessage(ms.getString("Pickup location threshold has not been defined."));
		    mb.showDialog(PickupSelectionPanel.this);
		    creatingReport = false;
		    return;
		}
	    }

	    // The progress dialog is parented on the window that holds this panel, cast to Frame.
	    Frame frame = (Frame)milmsgbox.getWindowForComponent(PickupSelectionPanel.this);
	    ProgressDialog pd = new ProgressDialog(frame, "", false, true);
	    ProgressDialog.Task task = new ProgressDialog.Task() {
		    private JLabel m_Label = null;
		    private List m_Report = null;

		    // The dialog is set to indeterminate below, so this maximum never shows as progress.
		    public int getMaximumValue() {
			return 1000;
		    }

		    public Component getComponent() {
			if (m_Label == null) {
			    m_Label = computil.getJLabel("Generating report");
			    Font f = m_Label.getFont();
			    m_Label.setFont(new Font(f.getName(), f.getStyle(), 18));
			}
			return m_Label;
		    }

		    // finishTask reads ok and m_Report as doTask left them. Export, print and close follow
		    // ok, and creatingReport is cleared on both paths so the button works again.
		    public void finishTask() {
			exportAction.setEnabled(ok);
			printAction.setEnabled(ok);
			closeAction.setEnabled(ok);
			if (ok) {
			    if (m_Report != null) {
				reportPanel.updateTable(m_Report);
				reportPanel.reportUnknownMaterialTypes();
			    }
			} else {
			    clearStatusBar();
			    milmsgbox dialog = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
			    dialog.addMessage(reportPanel.getErrorMessage());
			    dialog.showDialog(AppContext.getAppContext().getMainPanel());
			}
			creatingReport = false;
		    }
		    
		    public void doTask() {
			String pickupLoc = null;
			if (!systemwideReport) {
			    // Use the selected pickup location code, cut to five characters.
			    pickupLoc = pickupLocCombo.getSelectedCode();
			    // The selected code is cut to its first five characters; "abcdefg" becomes
			    // "abcde".
			    if (pickupLoc.length() > 5)
				pickupLoc = pickupLoc.substring(0, 5);
			}
			m_Report = reportPanel.generateReport(pickupLoc, true);
			// A null report means failure, and finishTask then shows the report panel's error
			// message.
			ok = (m_Report != null);
			if (ok)
			    updateStatusBar(pickupLoc);
		    }
		};
	    pd.setTask(task);
	    pd.setValue(0);
	    pd.setIndeterminate(true);
	    pd.setSize(320, 85);
	    pd.pack();
	    pd.getValue(); // Show the dialog.
	    AppContext.clickModeBox();
	}
    }
    
    private class SystemwideButtonItemListener implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
	    // The combo is usable only while a specific pickup location is chosen.
	    pickupLocCombo.setEnabled(!systemwideButton.isSelected());
	}
    }
}
