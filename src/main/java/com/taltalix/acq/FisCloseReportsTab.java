/*
 * Builds a tabbed panel of fiscal-close reports whose tabs are chosen by three login options read
 * once in the constructor. pack creates the enabled panels and adds them as tabs, so the panel
 * fields exist only after it runs. When the user switches tabs, stateChanged removes the previous
 * tab's actions from the shared action manager, installs the new tab's actions and records the
 * shown tab in m_currentTab. quit and enterTab reuse that same path.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.acq.stat.VendorStatisticsPanel;
import com.taltalix.hierpanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.sierraweb.ui.SWJTabbedPane;
import com.taltalix.statistics.StatTopPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *	Fiscal Close Reports panel
 *	Displays up to three panels in Tabbed pane, each enabled by an option
 *	1. Milstat statistics
 *	2. Vendor statistics
 *	3. BF Management fund hierarchy report
 *
 **/

public class FisCloseReportsTab extends iiipanel
							 	implements ChangeListener, MilFisCloseMode.TabPanel
{
	/**
	 * Each panel field stays null when its option is off, so the equals checks in doQuit and
	 * stateChanged never match it.
	 */
	private	StatTopPanel 			m_StatPanel;
	private	VendorStatisticsPanel 	m_VendStatPanel;
	private	hierpanel 				m_MgmtReportPanel;
	private boolean                 m_bShowMilstat = false;
	private boolean                 m_bShowManage = false;
	private boolean                 m_bShowVenStat = false;

	private	JTabbedPane 		    m_TabPane;
	/**
	 * Tab whose actions are currently installed; doQuit uses it to remove them before another tab
	 * takes over.
	 */
	private Component               m_currentTab;

	public FisCloseReportsTab()
	{
		super();
		String strTemp;
 		loginOptions lo = optionscache.getInstance();
        strTemp = lo.getValue(OptionKey.FISCAL_CLOSE_DO_MILSTAT, "true");
        // Only the exact string "true" turns a report on; an unset option defaults to "true",
        // while "TRUE" or "yes" hides the report.
        if (strTemp.equals("true"))
            m_bShowMilstat = true;
        strTemp = lo.getValue(OptionKey.FISCAL_CLOSE_DO_MANAGE, "true");
        if (strTemp.equals("true"))
            m_bShowManage = true;
        strTemp = lo.getValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, "true");
        if (strTemp.equals("true"))
            m_bShowVenStat = true;

		if (! AppContext.isWebSkin())
		{
			m_TabPane = new JTabbedPane();
		}
		else
		{
			m_TabPane = new SWJTabbedPane();
		}
	}

	public void quit()
	{
		if (m_currentTab != null)
            doQuit(m_currentTab);
	}

	public void doQuit( Component tab )
	{
		iiiactionmanager mgr = iiiactionmanager.getManager(this);

        if ( tab.equals(m_MgmtReportPanel))
        {
            m_MgmtReportPanel.removeActions(mgr);
        }
        else if ( tab.equals(m_VendStatPanel))
        {
            m_VendStatPanel.removeActions(mgr);
        }
        else if ( tab.equals(m_StatPanel))
        {
            m_StatPanel.removeActions(mgr);
        }
    }

	/** ChangeListener implementation
	 *
	 **/
	public void stateChanged(ChangeEvent e)
	{
 		Component newPanel = m_TabPane.getSelectedComponent();
		iiiactionmanager mgr = iiiactionmanager.getManager(this);

        // Removing the old tab's actions first keeps two panels from holding actions in the
        // manager at once.
        doQuit(m_currentTab);

		// The fund tree is reloaded on every visit and collapsed at the fund root, and when a
		// hierarchy root exists that root is selected.
		if (newPanel.equals(m_MgmtReportPanel))
        {
			m_MgmtReportPanel.setupActions(mgr);
			m_MgmtReportPanel.reloadData();
			m_MgmtReportPanel.requestFocus();
            m_MgmtReportPanel.collapseAtNode(m_MgmtReportPanel.getCurrentFundRootNode());
            if ( m_MgmtReportPanel.getHierRoot() != null)
            {
		        m_MgmtReportPanel.selectNode(m_MgmtReportPanel.getHierRoot(), true);
            }

        }
		else if (newPanel.equals(m_VendStatPanel))
		{
			m_VendStatPanel.setupActions(mgr);
		}
		else if (newPanel.equals(m_StatPanel))
		{
			m_StatPanel.setupActions(mgr);
			m_StatPanel.requestFocus();
		}
        m_currentTab = newPanel;
	}

	/**
	 * Installs only the Statistics panel's actions and authorization; the other tabs get theirs
	 * through stateChanged.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_bShowMilstat)
		{
			m_StatPanel.setupActions(actionMgr);
			m_StatPanel.setAuthorization();
			m_StatPanel.requestFocus();
		}
	}

	public void pack()
	{
		// The listener is detached while tabs are cleared and added, so those changes don't call
		// stateChanged with half-built panels; it is reattached at the end.
		m_TabPane.removeChangeListener(this);
	    removeAll();
		m_TabPane.removeAll();

		// Tabs are added in the fixed order Statistics, Vendor Statistics, Fund Reports, skipping
		// disabled ones; with Milstat off and vendor statistics on, vendor statistics becomes the
		// first tab.
		if (m_bShowMilstat)
		{
			m_StatPanel= new StatTopPanel(getTopLevelFrame());
			m_StatPanel.startStatistics();
			m_StatPanel.startPanel();
			m_StatPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Statistics")));
			m_TabPane.addTab(milstring.getInstance().getString("Statistics"),null,m_StatPanel);
		}

		if ( m_bShowVenStat)
		{
			m_VendStatPanel= new VendorStatisticsPanel();
			m_VendStatPanel.pack();
			m_VendStatPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Vendor Statistics")));
			m_TabPane.addTab(milstring.getInstance().getString("Vendor Statistics"),null,m_VendStatPanel);
		}

		if ( m_bShowManage)
		{
			m_MgmtReportPanel = new hierpanel();
			m_MgmtReportPanel.setShowAdjust(false);
			m_MgmtReportPanel.setShowActivity(false);
			m_MgmtReportPanel.startPanel();
			m_MgmtReportPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Fund Reports")));
			m_TabPane.addTab(milstring.getInstance().getString("Fund Reports"),null,m_MgmtReportPanel);
		}

		this.setLayout(new BorderLayout());
		add(m_TabPane, BorderLayout.CENTER);
		m_TabPane.addChangeListener(this);

        // The first added tab is selected by default, so it becomes the current tab; with no
        // report enabled, m_currentTab keeps its earlier value.
        if ( m_TabPane.getTabCount() > 0)
        {
            m_currentTab = m_TabPane.getSelectedComponent();
        }
	}

	/**
	 * With Milstat on this does the same as setupActions but without setAuthorization. Otherwise
	 * it sets up the selected tab.
	 */
	public void enterTab()
	{
		iiiactionmanager am;
		if (m_bShowMilstat)
		{
		am = iiiactionmanager.getManager(this);
		m_StatPanel.setupActions(am);
		m_StatPanel.requestFocus();
		}
		else if (m_currentTab != null)
		{
			// Replays stateChanged for the selected tab, which removes and then reinstalls that
			// tab's actions.
			stateChanged(null);
		}
	}
    public void exitTab()
    {
    }
}
