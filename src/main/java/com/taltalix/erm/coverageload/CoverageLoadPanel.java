/*
 * Builds a two-tab panel that hosts a load panel and a results panel sharing one MatchDataProxy,
 * and passes action setup, action removal and authorization on to them. The constructor creates
 * both children, and the results panel receives the proxy obtained from the load panel. The tabbed
 * pane exists only after pack runs, so setupActions and setAuthorization return early until then.
 * Action calls reach only the child whose tab is selected, while setAuthorization and quit reach
 * both children.
 */
package com.taltalix.erm.coverageload;

import com.taltalix.EOFactory;
import com.taltalix.ElectronicHoldings;
import com.taltalix.OptionKey;
import com.taltalix.erm.MatchDataProxy;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.GridLayout;

/**
 * The Panel for coverage load in ERM.
 *
 */
public class CoverageLoadPanel extends iiipanel {

  ElectronicHoldings               m_LoadPanel;
  CoverageLoadResultsPanel         m_ResultsPanel;
  iiitabbedpane                    m_TabbedPane;
  /**
   * Taken from the load panel in the constructor and handed to the results panel, so both tabs
   * work against the same proxy.
   */
  MatchDataProxy                   m_MatchDataProxy;

  private static final String      HAS_ERMCONSORT         = "has_ermconsort";
  private static final String      HAS_WBCONSORT          = "has_wbconsort";

   
  public CoverageLoadPanel() {
    m_LoadPanel = new ElectronicHoldings();
    m_MatchDataProxy = m_LoadPanel.getMatchDataProxy();
    m_ResultsPanel = new CoverageLoadResultsPanel(m_MatchDataProxy);
  }

  public void pack() {
    milstring mstring = milstring.getInstance();

    m_TabbedPane = new iiitabbedpane();
    m_TabbedPane.add(mstring.getString("Load"), m_LoadPanel);
    m_TabbedPane.add(mstring.getString("View Results"), m_ResultsPanel);

    // A one-by-one grid makes the tabbed pane fill the whole panel.
    setLayout(new GridLayout(1, 1));
    add(m_TabbedPane);
    
    // The panel opens on the load tab, and quit resets it to the same tab.
    m_TabbedPane.setSelectedTab(tabpanel.COVERAGE_LOAD);
  }

  public void setupActions(iiiactionmanager actionManager) {
    if (m_TabbedPane == null) {
      return;
    }

    tabpanel.Name tabName = m_TabbedPane.getSelectedTab();

    if (tabName == tabpanel.COVERAGE_LOAD) {
      m_LoadPanel.setupActions(actionManager);
    } else if (tabName == tabpanel.COVERAGE_RESULTS) {
      m_ResultsPanel.setupActions(actionManager);
    }
  }

  /**
   * Unlike setupActions, this has no null check on the tabbed pane, so it expects pack to have run
   * first.
   */
  public void removeActions(iiiactionmanager actionManager) {
    tabpanel.Name tabName = m_TabbedPane.getSelectedTab();

    if (tabName == tabpanel.COVERAGE_LOAD) {
      m_LoadPanel.removeActions(actionManager);
    }
    
    if (tabName == tabpanel.COVERAGE_RESULTS) {
      m_ResultsPanel.removeActions(actionManager);
    }
  }
  
  public void setAuthorization() {
    if (m_TabbedPane == null) {
      return;
    }

    // Check the authorization for the module
    user currentUser = user.getCurrentUser();
    boolean bCatalogLoadAuth = currentUser.hasAuthorization(491);
    boolean bCoverageLoadAuth = currentUser.hasAuthorization(556);
    boolean bHasERMConsort    = EOFactory.getEOBoolean(HAS_ERMCONSORT,false);
    boolean bHasWBConsort     = EOFactory.getEOBoolean(HAS_WBCONSORT,false);
       
    // Without either of the two authorizations the results tab is disabled, whatever the
    // consortium settings are.
    if (!bCatalogLoadAuth && !bCoverageLoadAuth) {
      m_TabbedPane.setEnabledAt(tabpanel.COVERAGE_RESULTS, false);
    } else if ( !bHasERMConsort && !bHasWBConsort) {
        // single user mode, it has authorization to view results
        m_TabbedPane.setEnabledAt(tabpanel.COVERAGE_RESULTS, true);
    } else { // consortia, check the ERM database option
      loginOptions managerOpts = optionscache.getInstance();
      String db = managerOpts.getValue(OptionKey.ERM_DB);

      // In consortium mode the results tab is disabled only when the ERM database option is
      // exactly "none"; otherwise its enabled state is left as it was.
      if (db.equals("none")) {
        m_TabbedPane.setEnabledAt(tabpanel.COVERAGE_RESULTS, false);
      }
    }

    // The children apply their own authorization after the tab state is set, and this happens in
    // every branch.
    m_LoadPanel.setAuthorization();
    m_ResultsPanel.setAuthorization();
  }

  public void quit() {
    // Like removeActions, this expects pack to have created the tabbed pane.
    m_TabbedPane.setSelectedTab(tabpanel.COVERAGE_LOAD);
    m_LoadPanel.quit();
    m_ResultsPanel.quit();
  }
}
