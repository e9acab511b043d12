/*
 * Shows where the latest catalog load and coverage load stand for one load source, in a Swing tab
 * panel that has detail sub-tabs under a status grid. enter() creates a new CoverageLoadResults,
 * builds the value labels and the layout from it, creates the sub-panels and enters only the
 * selected one. The source combo and the Refresh button both lead to reloadUI(), which asks the
 * same results object again, rewrites the labels, passes the source to every sub-panel and reloads
 * only the selected one. exit() and quit() close the results object, and exit() also detaches
 * listeners and empties the panel, so exit() expects enter() to have run.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.EOFactory;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiitabbedpane;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status grid takes a caption column and a value column for each load type, laid out side by
 * side, with catalog on the left and coverage on the right.
 */
public class CoverageLoadResultsPanel extends tabpanel {
	private static milstring m_String = milstring.getInstance();
	/**
	 * Looked up once when the class loads; enter() and setTabTitles() both use these as the titles
	 * of the last two sub-tabs.
	 */
	private static String TITLES_NOT_UPDATED = m_String.getString("Titles not in file");
	private static String RESOURCES_NOT_UPDATED = m_String.getString("Resources not updated");
	/**
	 * The status text a load gets once it has a start date; it is Completed when it also has an
	 * end date.
	 */
	private static String IN_PROGRESS = m_String.getString("In Progress");
	private static String COMPLETED = m_String.getString("Completed");

	/**
	 * Fixed caption labels, built once in the constructor and added to the grid again on each
	 * enter().
	 */
	private JLabel m_SourceLabel;
	private JLabel m_CatLoadLabel;
	private JLabel m_CatFileLabel;
	private JLabel m_CatStartedLabel;
	private JLabel m_CatFinishedLabel;
	private JLabel m_CatStatusLabel;
	private JLabel m_CatLinesLabel;

	private JLabel m_CovLoadLabel;
	private JLabel m_CovFileLabel;
	private JLabel m_CovStartedLabel;
	private JLabel m_CovFinishedLabel;
	private JLabel m_CovStatusLabel;
	private JLabel m_CovLinesLabel;

	private JComboBox m_SourceCombo;
	private JButton m_RefreshButton;

	/**
	 * Value labels, created in enter() from getLoadParameterInfo and later rewritten in place by
	 * setLabelText(), so the grid does not have to be rebuilt on refresh.
	 */
	private JLabel m_CovLoadStatus;
	private JLabel m_CovFileName;
	private JLabel m_CovStartDate;
	private JLabel m_CovEndDate;
	private JLabel m_CovCount;

	private JLabel m_CatLoadStatus;
	private JLabel m_CatFileName;
	private JLabel m_CatStartDate;
	private JLabel m_CatEndDate;
	private JLabel m_CatCount;

	private JPanel m_TopPanel;
	private JPanel m_CenterPanel;

	private CoverageLoadResults m_LoadResults;
	private CoverageResultsPanel m_CoveragePanel;
	private CatalogResultsPanel m_CatalogPanel;
	private CoverageListener m_CoverageListener;
	private RefreshListener m_RefreshListener;
	private iiitabbedpane m_TabPane;
	private CoverageDeletePanel m_DeletedTitles;
	private ResourcesNotUpdatedPanel m_DeleteResourcePane;
	/**
	 * Read from EOFactory on each enter(); when both are false the catalog sub-panel and its tab
	 * are not created, and each later use of m_CatalogPanel is guarded by the same test.
	 */
	private boolean m_bHasERM;
	private boolean m_bHasTextToHold;

	private MatchDataProxy m_MatchDataProxy;
	/**
	 * True only when enter() built m_SourceCombo; getLoadSource() and exit() test it before they
	 * touch the combo.
	 */
	private boolean m_bShowSourceCombo;

	/**
	 * Builds only the fixed captions and bolds the two section headings; results, data labels,
	 * layout and sub-panels wait until enter().
	 */
	public CoverageLoadResultsPanel(MatchDataProxy matchdataproxy) {
		milstring mstring = milstring.getInstance();
		m_MatchDataProxy = matchdataproxy;
		m_SourceLabel = new JLabel(mstring.getString("Source:"));
		m_CatStatusLabel = new JLabel(mstring.getString("Status:"));
		m_CatFileLabel = new JLabel(mstring.getString("File:"));
		m_CatStartedLabel = new JLabel(mstring.getString("Started:"));
		m_CatFinishedLabel = new JLabel(mstring.getString("Finished:"));
		m_CatLinesLabel = new JLabel(mstring.getString("Lines Processed:"));
		m_CovStatusLabel = new JLabel(mstring.getString("Status:"));
		m_CovFileLabel = new JLabel(mstring.getString("File:"));
		m_CovStartedLabel = new JLabel(mstring.getString("Started:"));
		m_CovFinishedLabel = new JLabel(mstring.getString("Finished:"));
		m_CovLinesLabel = new JLabel(mstring.getString("Lines Processed:"));
		m_CatLoadLabel = new JLabel(mstring.getString("Catalog Load"));
		m_CatLoadLabel.setFont(m_CatLoadLabel.getFont().deriveFont(Font.BOLD));
		m_CovLoadLabel = new JLabel(mstring.getString("Coverage Load"));
		m_CovLoadLabel.setFont(m_CovLoadLabel.getFont().deriveFont(Font.BOLD));
	}

	public void pack() {
	}

	/**
	 * Each call opens a new CoverageLoadResults and lays out the panel from scratch, so a call to
	 * exit() should come between two calls to enter().
	 */
	public boolean enter() {
		computil.applyComponentOrientation(this);
		m_LoadResults = new CoverageLoadResults(m_MatchDataProxy);
		m_bShowSourceCombo = false;
		// The source combo is offered only when ERM is present together with CASE or AutoKB, and
		// the source list is non-null and does not hold exactly one entry; a two-entry list shows
		// the combo, a one-entry list hides it.
		if((m_LoadResults.hasCASE() || m_LoadResults.hasAutoKB()) && (m_LoadResults.hasERM())) {
			Object sourceList[] = m_LoadResults.getSourceList();
			if(sourceList != null && sourceList.length != 1){
				m_bShowSourceCombo = true;
				m_SourceCombo = new SierraJComboBox(new DefaultComboBoxModel(sourceList));
				m_CoverageListener = new CoverageListener();
				m_SourceCombo.addActionListener(m_CoverageListener);
			} else {
				m_bShowSourceCombo = false;
			}
		}
		m_RefreshListener = new RefreshListener();
		m_RefreshButton = computil.getJButton("&Refresh");
		m_RefreshButton.addActionListener(m_RefreshListener);
		milstring mstring = milstring.getInstance();
		// This must run after the combo is built, because with the combo shown the source is the
		// item the combo starts with selected.
		CoverageLoadSource loadSource = getLoadSource();
		// Results arrive as a four-element array in the order file name, start, end, lines
		// processed; each index feeds the matching value label.
		String resultsArray[] = m_LoadResults.getLoadParameterInfo(loadSource, CoverageLoadType.CATALOG);
		m_CatFileName = new JLabel(resultsArray[0]);
		m_CatStartDate = new JLabel(resultsArray[1]);
		m_CatEndDate = new JLabel(resultsArray[2]);
		m_CatCount = new JLabel(resultsArray[3]);
		// A missing or empty start date means the load never ran, and the status stays blank. A
		// start date with no end date gives In Progress. Both dates give Completed.
		boolean bNeverRun = m_CatStartDate.getText() == null || m_CatStartDate.getText().equals("");
		boolean bInProgress = m_CatEndDate.getText() == null || m_CatEndDate.getText().equals("");
		String status = bNeverRun ? "" : bInProgress ? CoverageLoadResultsPanel.IN_PROGRESS : CoverageLoadResultsPanel.COMPLETED;
		m_CatLoadStatus = new JLabel(status);
		resultsArray = m_LoadResults.getLoadParameterInfo(loadSource, CoverageLoadType.COVERAGE);
		m_CovFileName = new JLabel(resultsArray[0]);
		m_CovStartDate = new JLabel(resultsArray[1]);
		m_CovEndDate = new JLabel(resultsArray[2]);
		m_CovCount = new JLabel(resultsArray[3]);
		bNeverRun = m_CovStartDate.getText() == null || m_CovStartDate.getText().equals("");
		bInProgress = m_CovEndDate.getText() == null || m_CovEndDate.getText().equals("");
		status = bNeverRun ? "" : bInProgress ? CoverageLoadResultsPanel.IN_PROGRESS : CoverageLoadResultsPanel.COMPLETED;
		m_CovLoadStatus = new JLabel(status);
		// The status grid sits in the North region of a BorderLayout and the sub-tab pane fills
		// the Center.
		setLayout(new BorderLayout());
		GridBagLayout gridbaglayout = new GridBagLayout();
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		m_TopPanel = new JPanel();
		computil.applyComponentOrientation(m_TopPanel);
		m_TopPanel.setLayout(gridbaglayout);
		boolean l2r = computil.isLeftToRight(this);
		// Cells hug the leading edge for the component orientation.
		if(l2r)
			gridbagconstraints.anchor = GridBagConstraints.WEST;
		else
			gridbagconstraints.anchor = GridBagConstraints.EAST;
		// With the combo shown, the first row holds the Source caption in column 0 and the combo
		// in column 1, and Refresh follows in column 2; without the combo, Refresh sits alone in
		// column 2.
		if(m_bShowSourceCombo) {
			gridbagconstraints.weightx = 0.10000000000000001D;
			gridbaglayout.setConstraints(m_SourceLabel, gridbagconstraints);
			m_TopPanel.add(m_SourceLabel);
			gridbagconstraints.weightx = 0.40000000000000002D;
			gridbagconstraints.gridwidth = 1;
			gridbaglayout.setConstraints(m_SourceCombo, gridbagconstraints);
			m_TopPanel.add(m_SourceCombo);
		}
		// The one constraints object is reused for every cell, so each field keeps its last value
		// until set again. Refresh is pinned to column 2, and gridwidth REMAINDER ends the
		// row.
		gridbagconstraints.weightx = 0.5D;
		gridbagconstraints.gridx = 2;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_RefreshButton, gridbagconstraints);
		m_TopPanel.add(m_RefreshButton);
		// Without this reset every later cell would stack in column 2.
		gridbagconstraints.gridx = GridBagConstraints.RELATIVE;
		// The heading row: Catalog Load spans the two catalog columns, and Coverage Load takes
		// what remains of the row.
		gridbagconstraints.weightx = 0.5D;
		gridbagconstraints.gridwidth = 2;
		gridbaglayout.setConstraints(m_CatLoadLabel, gridbagconstraints);
		m_TopPanel.add(m_CatLoadLabel);
		gridbagconstraints.weightx = 0.5D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovLoadLabel, gridbagconstraints);
		m_TopPanel.add(m_CovLoadLabel);
		// Each row below adds four cells in the same pattern: catalog caption and value, then
		// coverage caption and value, weighted 0.1, 0.4, 0.1 and 0.4. The REMAINDER on the
		// coverage value ends the row.
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatStatusLabel, gridbagconstraints);
		m_TopPanel.add(m_CatStatusLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatLoadStatus, gridbagconstraints);
		m_TopPanel.add(m_CatLoadStatus);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CovStatusLabel, gridbagconstraints);
		m_TopPanel.add(m_CovStatusLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovLoadStatus, gridbagconstraints);
		m_TopPanel.add(m_CovLoadStatus);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatFileLabel, gridbagconstraints);
		m_TopPanel.add(m_CatFileLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatFileName, gridbagconstraints);
		m_TopPanel.add(m_CatFileName);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CovFileLabel, gridbagconstraints);
		m_TopPanel.add(m_CovFileLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovFileName, gridbagconstraints);
		m_TopPanel.add(m_CovFileName);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatStartedLabel, gridbagconstraints);
		m_TopPanel.add(m_CatStartedLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatStartDate, gridbagconstraints);
		m_TopPanel.add(m_CatStartDate);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CovStartedLabel, gridbagconstraints);
		m_TopPanel.add(m_CovStartedLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovStartDate, gridbagconstraints);
		m_TopPanel.add(m_CovStartDate);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatFinishedLabel, gridbagconstraints);
		m_TopPanel.add(m_CatFinishedLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatEndDate, gridbagconstraints);
		m_TopPanel.add(m_CatEndDate);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CovFinishedLabel, gridbagconstraints);
		m_TopPanel.add(m_CovFinishedLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovEndDate, gridbagconstraints);
		m_TopPanel.add(m_CovEndDate);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatLinesLabel, gridbagconstraints);
		m_TopPanel.add(m_CatLinesLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CatCount, gridbagconstraints);
		m_TopPanel.add(m_CatCount);
		gridbagconstraints.weightx = 0.10000000000000001D;
		gridbagconstraints.gridwidth = 1;
		gridbaglayout.setConstraints(m_CovLinesLabel, gridbagconstraints);
		m_TopPanel.add(m_CovLinesLabel);
		gridbagconstraints.weightx = 0.40000000000000002D;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(m_CovCount, gridbagconstraints);
		m_TopPanel.add(m_CovCount);
		// Every sub-panel gets the same results object and the same starting source, so all of
		// them read from the connection that exit() and quit() close.
		m_CoveragePanel = new CoverageResultsPanel(m_LoadResults, loadSource);
		m_bHasERM = EOFactory.getEOBoolean("has_erm", false);
		m_bHasTextToHold = EOFactory.getEOBoolean("has_text2hold", false);
		if(m_bHasERM || m_bHasTextToHold)
			m_CatalogPanel = new CatalogResultsPanel(m_LoadResults, loadSource);
		m_DeletedTitles = new CoverageDeletePanel(m_LoadResults, loadSource);
		m_DeleteResourcePane = new ResourcesNotUpdatedPanel(m_LoadResults, loadSource);
		// Tab order is Catalog Updates first when it exists, then Coverage Updates, Titles not in
		// file and Resources not updated, which are the titles setTabTitles() sets again later.
		m_TabPane = new iiitabbedpane();
		if(m_bHasERM || m_bHasTextToHold)
			m_TabPane.add(mstring.getString("Catalog Updates"), m_CatalogPanel);
		m_TabPane.add(mstring.getString("Coverage Updates"), m_CoveragePanel);
		m_TabPane.add(CoverageLoadResultsPanel.TITLES_NOT_UPDATED, m_DeletedTitles);
		m_TabPane.add(CoverageLoadResultsPanel.RESOURCES_NOT_UPDATED, m_DeleteResourcePane);
		m_CenterPanel = new JPanel();
		m_CenterPanel.setLayout(new GridLayout(1, 1));
		m_CenterPanel.add(m_TabPane);
		// These string constraints are the values of BorderLayout.NORTH and BorderLayout.CENTER.
		add(m_TopPanel, "North");
		add(m_CenterPanel, "Center");
		// Only the sub-panel shown at the start is entered here: the catalog one when either flag
		// is set, otherwise the coverage one.
		if(!m_bHasERM && !m_bHasTextToHold) {
			m_TabPane.setSelectedTab(tabpanel.COVERAGE_UPDATES);
			m_CoveragePanel.enter();
		} else {
			m_TabPane.setSelectedTab(tabpanel.CATALOG_UPDATES);
			m_CatalogPanel.enter();
		}
		return true;
	}

	/**
	 * The order counts. removeActions() and clearCurrentTab() both look up the selected sub-tab,
	 * so they must run before m_TabPane.removeAll() clears the tabs. The refresh button is
	 * dereferenced without a check, so enter() must have run first.
	 */
	public boolean exit() {
		if(m_LoadResults != null) {
			m_LoadResults.close();
			m_LoadResults = null;
		}
		// Guarded because m_SourceCombo exists only when enter() decided to show it.
		if(m_bShowSourceCombo)
			m_SourceCombo.removeActionListener(m_CoverageListener);
		m_RefreshButton.removeActionListener(m_RefreshListener);
		removeActions(iiiactionmanager.getManager(this));
		clearCurrentTab();
		m_TabPane.removeAll();
		removeAll();
		return true;
	}

	/**
	 * Names this panel to its host as the coverage results tab.
	 */
	public tabpanel.Name getTabName() {
		return tabpanel.COVERAGE_RESULTS;
	}

	public void setAuthorization() {
	}

	/**
	 * Passes the action setup on to the sub-panel on the selected tab only. It returns early
	 * before enter() has built the tab pane, and an unknown tab name does nothing.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		if(m_TabPane == null)
			return;
		tabpanel.Name tabName = m_TabPane.getSelectedTab();
		if(tabName == tabpanel.CATALOG_UPDATES) {
			if((m_bHasERM || m_bHasTextToHold) && m_CatalogPanel != null)
				m_CatalogPanel.setupActions(actionMgr);
		} else if(tabName == tabpanel.COVERAGE_UPDATES){
			if(m_CoveragePanel != null)
				m_CoveragePanel.setupActions(actionMgr);
		} else if(tabName == tabpanel.DELETED_TITLES){
			if(m_DeletedTitles != null)
				m_DeletedTitles.setupActions(actionMgr);
		} else if(tabName == tabpanel.DELETED_RESOURCES) {
			if(m_DeleteResourcePane != null)
				m_DeleteResourcePane.setupActions(actionMgr);
		}
	}

	/**
	 * Mirror of setupActions(): only the selected sub-panel drops its actions, under the same null
	 * and flag guards.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		if(m_TabPane == null)
			return;
		tabpanel.Name tabName = m_TabPane.getSelectedTab();
		if(tabName == tabpanel.CATALOG_UPDATES) {
			if((m_bHasERM || m_bHasTextToHold) && m_CatalogPanel != null)
				m_CatalogPanel.removeActions(actionMgr);
		} else if(tabName == tabpanel.COVERAGE_UPDATES) {
			if(m_CoveragePanel != null)
				m_CoveragePanel.removeActions(actionMgr);
		} else if(tabName == tabpanel.DELETED_TITLES){
			if(m_DeletedTitles != null)
				m_DeletedTitles.removeActions(actionMgr);
		} else if(tabName == tabpanel.DELETED_RESOURCES){
			if(m_DeleteResourcePane != null)
				m_DeleteResourcePane.removeActions(actionMgr);
		}
	}

	/**
	 * Closes the results object but leaves the components in place; the null check lets quit() and
	 * exit() both run, in either order, without closing twice.
	 */
	public void quit() {
		if(m_LoadResults != null) {
			m_LoadResults.close();
			m_LoadResults = null;
		}
	}

	/**
	 * Both listeners run the same reload; each is kept in a field so exit() can detach it from its
	 * own component.
	 */
	private class CoverageListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			reloadUI();
		}
	} // class CoverageListener

	private class RefreshListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			reloadUI();
		}
	} // class RefreshListener

	/**
	 * With the combo, the selected item is cast to CoverageLoadSource: the CASE and NON_CASE
	 * constants come back as those constants, and any other value, null included, comes back as it
	 * is. Without the combo, the choice is CASE when the results report CASE, otherwise NON_CASE.
	 */
	private CoverageLoadSource getLoadSource() {
		if(m_bShowSourceCombo) {
			final CoverageLoadSource src = (CoverageLoadSource)m_SourceCombo.getSelectedItem();
			if (CoverageLoadSource.CASE.equals(src))
				return CoverageLoadSource.CASE;
			if (CoverageLoadSource.NON_CASE.equals(src))
				return CoverageLoadSource.NON_CASE;
			return src;
		} else {
			if (m_LoadResults.hasCASE())
				return CoverageLoadSource.CASE;
			else
				return CoverageLoadSource.NON_CASE;
		}
	}

	/**
	 * Refreshes in three steps: status labels, then tab titles, then the data of the selected
	 * sub-tab.
	 */
	private void reloadUI() {
		CoverageLoadSource loadSource = getLoadSource();
		setLabelText(loadSource);
		setTabTitles();
		reloadTab(loadSource);
	}

	/**
	 * Sets the last two sub-tab titles back to the fixed texts, using the tab names rather than
	 * indexes.
	 */
	private void setTabTitles() {
		m_TabPane.setTitleAt(tabpanel.DELETED_TITLES, CoverageLoadResultsPanel.TITLES_NOT_UPDATED);
		m_TabPane.setTitleAt(tabpanel.DELETED_RESOURCES, CoverageLoadResultsPanel.RESOURCES_NOT_UPDATED);
	}

	/**
	 * A null source leaves every label as it was. Otherwise both result arrays are read again, and
	 * each status follows the same blank, In Progress or Completed rule as in enter().
	 */
	private void setLabelText(CoverageLoadSource loadSource) {
		if(loadSource == null)
			return;

		String[] resultsArray = m_LoadResults.getLoadParameterInfo(loadSource, CoverageLoadType.CATALOG);
		m_CatFileName.setText(resultsArray[0]);
		m_CatStartDate.setText(resultsArray[1]);
		m_CatEndDate.setText(resultsArray[2]);
		m_CatCount.setText(resultsArray[3]);
		boolean bNeverRun = m_CatStartDate.getText() == null || m_CatStartDate.getText().equals("");
		boolean bInProgress = m_CatEndDate.getText() == null || m_CatEndDate.getText().equals("");
		String status = bNeverRun ? "" : bInProgress ? CoverageLoadResultsPanel.IN_PROGRESS : CoverageLoadResultsPanel.COMPLETED;
		m_CatLoadStatus.setText(status);
		resultsArray = m_LoadResults.getLoadParameterInfo(loadSource, CoverageLoadType.COVERAGE);
		m_CovFileName.setText(resultsArray[0]);
		m_CovStartDate.setText(resultsArray[1]);
		m_CovEndDate.setText(resultsArray[2]);
		m_CovCount.setText(resultsArray[3]);
		bNeverRun = m_CovStartDate.getText() == null || m_CovStartDate.getText().equals("");
		bInProgress = m_CovEndDate.getText() == null || m_CovEndDate.getText().equals("");
		status = bNeverRun ? "" : bInProgress ? CoverageLoadResultsPanel.IN_PROGRESS : CoverageLoadResultsPanel.COMPLETED;
		m_CovLoadStatus.setText(status);
	}

	/**
	 * Every sub-panel gets the new source, but only the one on the selected tab reloads here; the
	 * catalog panel is touched only when the flags say it was created.
	 */
	private void reloadTab(CoverageLoadSource loadSource) {
		tabpanel.Name tabName = m_TabPane.getSelectedTab();
		int ind = m_TabPane.getSelectedIndex();
		System.out.println("m_TabPane.getSelectedIndex(): " + tabName + ", m_TabPane.getSelectedIndex():" + ind);
		if(m_bHasERM || m_bHasTextToHold)
			m_CatalogPanel.setLoadSource(loadSource);
		m_CoveragePanel.setLoadSource(loadSource);
		m_DeletedTitles.setLoadSource(loadSource);
		m_DeleteResourcePane.setLoadSource(loadSource);
		if(tabName == tabpanel.CATALOG_UPDATES) {
			m_CatalogPanel.reload();
		} else if(tabName == tabpanel.COVERAGE_UPDATES) {
			m_CoveragePanel.reload();
		} else if(tabName == tabpanel.DELETED_TITLES) {
			m_DeletedTitles.reload();
		} else if(tabName == tabpanel.DELETED_RESOURCES) {
			m_DeleteResourcePane.reload();
		}
	}

	/**
	 * Calls exit() on the selected sub-panel only, with the same guards as removeActions();
	 * nothing happens before the tab pane exists.
	 */
	private void clearCurrentTab() {
		if(m_TabPane == null)
			return;
		tabpanel.Name tabName = m_TabPane.getSelectedTab();
		if(tabName == tabpanel.CATALOG_UPDATES) {
			if((m_bHasERM || m_bHasTextToHold) && m_CatalogPanel != null)
				m_CatalogPanel.exit();
		} else if(tabName == tabpanel.COVERAGE_UPDATES) {
			if(m_CoveragePanel != null)
				m_CoveragePanel.exit();
		} else if(tabName == tabpanel.DELETED_TITLES) {
			if(m_DeletedTitles != null)
				m_DeletedTitles.exit();
		} else if(tabName == tabpanel.DELETED_RESOURCES) {
			if(m_DeleteResourcePane != null)
				m_DeleteResourcePane.exit();
		}
	}

}
