/*
 * Runs the statistics feature's top-level panel. startStatistics opens the statistics database and
 * checks its version. On success it builds the model, the saved-queries/results-files tab pane and
 * the query-setup, result-view and database-error cards; on failure it stores a '|'-separated
 * message that pack shows as plain labels instead of the cards. Card switches come from StatEvent
 * ids sent by StatTopModel, from tab changes and from the Close action. Each switch records the
 * card in m_eCurrentPanel and enables a matching set of Tools menu and toolbar actions.
 * m_bBasicActions chooses between the list-card action set and the result-view action set, and
 * changing sets removes the actions and re-creates them through setupActions. startStatistics must
 * run before pack, setupActions and requestFocus, since those use what it builds.
 */
package com.taltalix.statistics;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.milfileprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.IconProxy;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.DatabaseMetaData;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top level panel that contains the cards for all the statistics questions and
 * results.
 */

@SuppressWarnings("serial")
public class StatTopPanel
    extends iiipanel
    implements ChangeListener
{
  /**
   * Public action names serve both as the displayed name and as the key that remove and setEnabled
   * use on the action manager, so each must stay unique.
   */
  public static final String ACTN_STAT_CLOSE =
      "Close";
  public static final String ACTN_STAT_COPY =
      "Copy Statistics";
  public static final String ACTN_STAT_DELETE =
      "Delete";
  public static final String ACTN_STAT_RENAME =
      "Rename";
  public static final String ACTN_STAT_RESUME =
      "Resume";
  public static final String ACTN_STAT_SUSPEND =
      "Suspend";
  public static final String ACTN_STAT_STOP =
      "Stop";
  public static final String ACTN_STAT_HIDE_ROW =
      "Hide Row";
  public static final String ACTN_STAT_HIDE_COL =
      "Hide Col";
  public static final String ACTN_STAT_RESET =
      "Unformat";
  public static final String ACTN_STAT_EXPORT =
      "Export";
  public static final String ACTN_STAT_PRINT =
      "Print";
  public static final String ACTN_STAT_CLEAR_ITEM =
      "Clear SCAT Item Exception File";
  public static final String ACTN_STAT_CLEAR_BIB =
      "Clear SCAT Bib Exception File";
  /**
   * Variants passed as the accelerated name; each marks one letter with an ampersand, the same
   * form used for the "&Tools" menu name.
   */
  private static final String ACTN_STAT_CLOSE_AC =
      "&Close";
  private static final String ACTN_STAT_COPY_AC =
      "Cop&y Statistics";
  private static final String ACTN_STAT_RENAME_AC =
      "&Rename";
  private static final String ACTN_STAT_RESUME_AC =
      "Resu&me";
  private static final String ACTN_STAT_SUSPEND_AC =
      "S&uspend";
  private static final String ACTN_STAT_STOP_AC =
      "&Stop";
  private static final String ACTN_STAT_HIDE_ROW_AC =
      "Hide Ro&w";
  private static final String ACTN_STAT_HIDE_COL_AC =
      "Hide C&ol";
  /**
   * Shared string lookup used to translate every user-visible message in this class.
   */
  private static transient milstring m_String =
      milstring.getInstance();
  private static final String ACTN_STAT_EXPORT_AC =
      "&Export";
  private static final String ACTN_STAT_CLEAR_ITEM_AC =
      "Clear SCAT &Item Exception File";
  private static final String ACTN_STAT_CLEAR_BIB_AC =
      "Clear SCAT &Bib Exception File";
  /** Parent */
  private final transient Frame m_topFrame;
  // UI Components
  // card panel - top level...................................................
  private transient iiitabpane m_StatTabbedPane;
  /**
   * Created only in startStatistics after the database checks pass; pack installs it as this
   * panel's layout.
   */
  private transient CardLayout m_CardLayoutTop;
  // Panel used to choose (list) the saved queries
  private transient StatChooseQueryPanel m_StatChooseQueryPanel;
  // My contents Panel used to prompt for report variable input values.
  private transient StatQuerySetupPanel m_QuerySetupPanel;
  // Panel used to list the result files in the database for the user
  private transient ChooseResultsFilePanel m_ChooseResultsFilePanel;
  // Panel used to show the contents of a results file
  private transient StatResultViewPanel m_ResultViewPanel;
  // Database error panel
  private transient DatabaseErrorPanel m_DBErrorPanel;
  // Event listener
  private transient StatEventListener m_StatListener;
  // Model
  private transient StatTopModel m_StatTopModel;
  // Menu.....................................................................
  private transient AbstractButton m_jMenuTools;
  /**
   * Stored by setupActions; every enable, disable and remove helper goes through it, so none of
   * them may run before setupActions.
   */
  private transient iiiactionmanager m_ActionMgr;
  private transient iiiaction m_ClearBibAction;
  private transient iiiaction m_ClearItemAction;
  private transient iiiaction m_CloseAction;
  private transient iiiaction m_CopyAction;
  private transient iiiaction m_DeleteAction;
  private transient iiiaction m_ExportAction;
  private transient iiiaction m_HideColAction;
  private transient iiiaction m_HideRowAction;
  private transient iiiaction m_PrintAction;
  private transient iiiaction m_RenameAction;
  private transient iiiaction m_ResetAction;
  private transient iiiaction m_ResumeAction;
  private transient iiiaction m_StopAction;
  private transient iiiaction m_SuspendAction;

  /**
   * Authorization result last applied by requestFocus; it is compared with a fresh check so the
   * cards are rebuilt only when the result changes.
   */
  private transient boolean m_bAuth19State = false;
  /**
   * True while the list-card set (copy, delete, rename, resume, suspend, stop) is installed and
   * false while the result-view set (hide row, hide column, unformat) is. createToolsActions,
   * removeActions and disableAllTools all branch on it.
   */
  private transient boolean m_bBasicActions;

  /**
   * The two hidden flags are combined in doChangeHideIcon to choose which status message to show.
   */
  private transient boolean m_bColumnsAreHidden = false;
  private transient boolean m_bRowsAreHidden = false;


  /**
   * Set by quitMode so the next requestFocus rebuilds the view even when the authorization has not
   * changed.
   */
  private transient boolean m_bWeHaveQuit = false;;

  /**
   * Card ids stored in m_eCurrentPanel; the Print and Close actions branch on them.
   */
  private static final int DB_ERROR = 0;
  private static final int TABBED_CARD = 1;
  private static final int QUERY_SETUP = 2;
  private static final int RESULT_VIEW = 3;

  private transient int m_eCurrentPanel = TABBED_CARD;
  /**
   * Tab indices; they match the order in which startStatistics adds the two tabs.
   */
  private static final int SAVED_QUERIES = 0;
  private static final int RESULTS_FILES = 1;
  /**
   * Static reference to the most recently constructed panel; doChangeHideIcon uses it to find the
   * status bar.
   */
  private static  transient StatTopPanel m_STP;
  /*
   * Tabs
   */
  private static final String m_sSavedQueryTab =
      milstring.getInstance().getString("Saved Queries");
  private static final String m_sResultsTab =
      milstring.getInstance().getString("Results Files");

  private static final String m_sColsHidden =
      milstring.getInstance().getString("Columns are hidden");
  private static final String m_sRowsHidden =
      milstring.getInstance().getString("Rows are hidden");
  private static final String m_sRowsColsHidden =
      milstring.getInstance().getString("Rows and Columns are hidden");

  private transient StatDatabase m_statDatabase;

  /**
   * Null while the database is usable. Otherwise it holds a message whose parts are separated by
   * '|'; pack shows it in place of the cards, and requestFocus then skips the authorization check.
   */
  private transient String m_sDataBaseError = null;

  /**
   * Constructor.
   */
  public StatTopPanel(final Frame frame)
  {
    // Only the frame is recorded here; the database connection and all cards are created later by
    // startStatistics.
    this.m_statDatabase = null;
    this.m_bBasicActions = true;
    this.m_STP =  this;
    this.m_topFrame = frame;
  }
  
  public void clearStatusBar() {
  	  // Empties the message, state and results trays of the status bar that belongs to this panel.
  	  statusbar.getStatusBar(this).setMessageTray(null);
  	  statusbar.getStatusBar(this).setStateTray(null);
  	  statusbar.getStatusBar(this).setResultsTray(null);
  }

  /**
   * Create a menu item for the Tools menu of the menubar.
   * and for the toolbar.
   */
  private void createToolsActions(final iiiactionmanager actionManager)
  {
    // create Tools menu
    actionManager.createMenuAndAddSelectedListener("&Tools",
                                                              new ChangeListener()
    {
      @Override
      public void stateChanged(final ChangeEvent e)
      {
        // Each time the Tools menu selection changes, the clear-exception items are re-enabled
        // according to the current sizes of the server files.
        updateDeleteToolsStatus();
      }
    });
    
    actionManager.createMenuAndAddSelectedListener("&Tools",new ChangeListener() {		
			@Override
			public void stateChanged(ChangeEvent e) {
				updateDeleteToolsStatus();				
			}
		});
    // Build the Tools menu and toolbar items.
    makeCommandAction(actionManager, ACTN_STAT_COPY_AC,
                      ACTN_STAT_COPY);
    // All fourteen actions are created first, and the set not in use is removed below, so the menu
    // ends up holding either the list set or the result-view set. Delete, Unformat and Print pass
    // their plain name as the accelerated name.
    makeCommandAction(actionManager, ACTN_STAT_DELETE,
                      ACTN_STAT_DELETE);
    makeCommandAction(actionManager, ACTN_STAT_RENAME_AC,
                      ACTN_STAT_RENAME);

    makeCommandAction(actionManager, ACTN_STAT_RESUME_AC,
                      ACTN_STAT_RESUME);
    makeCommandAction(actionManager, ACTN_STAT_SUSPEND_AC,
                      ACTN_STAT_SUSPEND);
    makeCommandAction(actionManager, ACTN_STAT_STOP_AC,
                      ACTN_STAT_STOP);

    makeCommandAction(actionManager, ACTN_STAT_HIDE_ROW_AC,
                      ACTN_STAT_HIDE_ROW);
    makeCommandAction(actionManager, ACTN_STAT_HIDE_COL_AC,
                      ACTN_STAT_HIDE_COL);
    makeCommandAction(actionManager, ACTN_STAT_RESET,
                      ACTN_STAT_RESET);

    makeCommandAction(actionManager, ACTN_STAT_EXPORT_AC,
                      ACTN_STAT_EXPORT);
    makeCommandAction(actionManager, ACTN_STAT_PRINT,
                      ACTN_STAT_PRINT);

    makeCommandAction(actionManager, ACTN_STAT_CLOSE_AC,
                      ACTN_STAT_CLOSE);

    makeCommandAction(actionManager, ACTN_STAT_CLEAR_ITEM_AC,
                      ACTN_STAT_CLEAR_ITEM);
    makeCommandAction(actionManager, ACTN_STAT_CLEAR_BIB_AC,
                      ACTN_STAT_CLEAR_BIB);
    // Export, Print, Close and the two clear-exception items are kept in both modes; only the
    // mode-specific actions are removed.
    if (m_bBasicActions)
    {
      actionManager.remove(ACTN_STAT_HIDE_ROW);
      actionManager.remove(ACTN_STAT_HIDE_COL);
      actionManager.remove(ACTN_STAT_RESET);
    }
    else
    {
      actionManager.remove(ACTN_STAT_COPY);
      actionManager.remove(ACTN_STAT_DELETE);
      actionManager.remove(ACTN_STAT_RENAME);

      actionManager.remove(ACTN_STAT_RESUME);
      actionManager.remove(ACTN_STAT_SUSPEND);
      actionManager.remove(ACTN_STAT_STOP);
    }
  }

  public void doStatisticsShutdown()
  {
    // When the query setup panel was never built, for example because startStatistics stopped on a
    // database error, there is nothing to shut down.
    if (m_QuerySetupPanel == null)
    {
      return;
    }
    quitMode();
  }

  /**
   * @return whether the button actually did anything
   */
  public boolean errorPanelButtonAction()
  {
    /*
     * Try to establish a database connection.
     */
    if (reestablishConnection())
    {
      // After a successful reconnection the Saved Queries tab is selected and the tabbed card is
      // shown, which also re-enables the tools according to the user's authorization.
      m_StatTabbedPane.setSelectedIndex(0);
      setCardLayoutStatTabbedPane();

      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Cleanup before exit.
   */
  @Override
	public boolean exit()
  {
	 // The result of the superclass exit is returned unchanged; the status bar is cleared whatever
	 // that result is.
	 boolean bRet = super.exit(); 
	 clearStatusBar();
	
    return bRet;
  }

  /**
   * Create an action for the Tools menu and, where fitting, the toolbar
   *
   * @param sAction one of a set of menu actions
   */
  @SuppressWarnings("serial")
	public void makeCommandAction(final iiiactionmanager manager,
                                final String sAcceleratedAction,
                                final String sAction)
  {
    // Builds one anonymous iiiaction for a known name and keeps it in that action's field. Most
    // branches fall through to manager.add at the end, using addToToolBar. The two clear-exception
    // branches insert into the Tools menu and return early, and an unrecognised name adds nothing.
    iiiaction actionToAdd = null;
    boolean addToToolBar = true;

    if (sAction.equals(ACTN_STAT_COPY))
    {
      m_CopyAction = new iiiaction(sAction, sAcceleratedAction,
                                         sAction, sAction, "copy.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Copy acts only on the Saved Queries tab; it does nothing while the Results Files tab
          // is selected.
          if (getM_StatTabbedPane().getSelectedIndex() == SAVED_QUERIES)
          {
            getM_StatChooseQueryPanel().doCopy();
          }
        }
      };
      actionToAdd = m_CopyAction;
    }
    else if (sAction.equals(ACTN_STAT_DELETE))
    {
      m_DeleteAction = new iiiaction(sAction,
                                           sAcceleratedAction,
                                           sAction, sAction, "delete.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Delete goes to the panel of whichever tab is currently selected; any other index is
          // ignored.
          switch (getM_StatTabbedPane().getSelectedIndex())
          {
          case SAVED_QUERIES:
            getM_StatChooseQueryPanel().doDelete();

            break;

          case RESULTS_FILES:
            getM_ChooseResultsFilePanel().doDelete();

            break;
          default:
        	  break;  
          }
        }
      };
      actionToAdd = m_DeleteAction;
    }
    else if (sAction.equals(ACTN_STAT_RENAME))
    {
      m_RenameAction = new iiiaction(sAction, sAcceleratedAction,
                                           sAction, sAction,
                                           "rename_stats_file.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Rename dispatches by the selected tab in the same way as Delete.
          switch (getM_StatTabbedPane().getSelectedIndex())
          {
          case SAVED_QUERIES:
            getM_StatChooseQueryPanel().doRename();

            break;

          case RESULTS_FILES:
            getM_ChooseResultsFilePanel().doRename();

            break;
          default:
        	  break;
          }
        }
      };
      actionToAdd = m_RenameAction;
    }
    else if (sAction.equals(ACTN_STAT_RESUME))
    {
      // Resume, Suspend and Stop have no icon, appear only in the menu, and act only while the
      // Results Files tab is selected.
      m_ResumeAction = new iiiaction(sAction, sAcceleratedAction, sAction, sAction, (IconProxy)null)
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          if (getM_StatTabbedPane().getSelectedIndex() == RESULTS_FILES)
          {
            getM_ChooseResultsFilePanel().doResume();
          }
        }
      };
      actionToAdd = m_ResumeAction;
      // A false flag keeps this action out of the toolbar when manager.add runs at the end of the
      // method.
      addToToolBar = false;
    }
    else if (sAction.equals(ACTN_STAT_SUSPEND))
    {
      m_SuspendAction = new iiiaction(sAction,
                                            sAcceleratedAction,
                                            sAction, sAction, (IconProxy)null)
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          if (getM_StatTabbedPane().getSelectedIndex() == RESULTS_FILES)
          {
            getM_ChooseResultsFilePanel().doSuspend();
          }
        }
      };
      actionToAdd = m_SuspendAction;
      addToToolBar = false;
    }
    else if (sAction.equals(ACTN_STAT_STOP))
    {
      m_StopAction = new iiiaction(sAction,
                                         sAcceleratedAction,
                                         sAction, sAction, (IconProxy)null)
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          if (getM_StatTabbedPane().getSelectedIndex() == RESULTS_FILES)
          {
            getM_ChooseResultsFilePanel().doStop();
          }
        }
      };
      actionToAdd = m_StopAction;
      addToToolBar = false;
    }
    else if (sAction.equals(ACTN_STAT_HIDE_ROW))
    {
      m_HideRowAction = new iiiaction(sAction, sAcceleratedAction,
                                            sAction, sAction, "hide_row.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // The hide, unformat and export actions call the result view panel without checking the
          // current card; enableToolsResultView is the only place that enables them.
          getM_ResultViewPanel().hideReportRow();
        }
      };
      actionToAdd = m_HideRowAction;
    }
    else if (sAction.equals(ACTN_STAT_HIDE_COL))
    {
      m_HideColAction = new iiiaction(sAction, sAcceleratedAction,
                                            sAction, sAction,
                                            "hide_column.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          getM_ResultViewPanel().hideReportCol();
        }
      };
      actionToAdd = m_HideColAction;
    }
    else if (sAction.equals(ACTN_STAT_RESET))
    {
      m_ResetAction = new iiiaction(sAction, sAcceleratedAction,
                                          sAction, sAction, "unformat.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          getM_ResultViewPanel().resetFormat();
        }
      };
      actionToAdd = m_ResetAction;
    }
    else if (sAction.equals(ACTN_STAT_EXPORT))
    {
      m_ExportAction = new iiiaction(sAction, sAcceleratedAction, sAction, sAction, "export.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          getM_ResultViewPanel().doExport();
        }
      };
      actionToAdd = m_ExportAction;
    }
    else if (sAction.equals(ACTN_STAT_PRINT))
    {
      m_PrintAction = new iiiaction(sAction, sAcceleratedAction, sAction, sAction, "print.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Print chooses its target from the current card: the list of the selected tab, the
          // query setup panel or the report. On the database error card it does nothing.
          switch (getM_eCurrentPanel())
          {
          case TABBED_CARD:
            switch (getM_StatTabbedPane().getSelectedIndex())
            {
            case SAVED_QUERIES:
              getM_StatChooseQueryPanel().printSQList();

              break;

            case RESULTS_FILES:
              getM_ChooseResultsFilePanel().printRFList();

              break;
            }

            break;

          case QUERY_SETUP:
            getM_QuerySetupPanel().printSQPanel();

            break;

          case RESULT_VIEW:
            getM_ResultViewPanel().printReport();

            break;
            
          default:
        	  break;
          }
        }
      };
      
      actionToAdd = m_PrintAction;
    }
    else if (sAction.equals(ACTN_STAT_CLOSE))
    {
      m_CloseAction = new iiiaction(sAction, sAcceleratedAction, sAction, sAction, "close_file.png")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Close cleans up the query setup card, or closes the report and restarts the
          // results-file refresh with loading resumed. In every case it then returns to the tabbed
          // card, which resets the tools.
          switch (getM_eCurrentPanel())
          {
          case QUERY_SETUP:
            getM_QuerySetupPanel().cleanup();

            break;

          case RESULT_VIEW:
            getM_ResultViewPanel().closePanel();
            getM_ChooseResultsFilePanel().startRefreshThread();
            getM_ChooseResultsFilePanel().suspendLoadThread(false);

            break;
          default:
        	  break;
          }

          setCardLayoutStatTabbedPane();
        }
      };
      actionToAdd = m_CloseAction;
    }
    else if (sAction.equals(ACTN_STAT_CLEAR_ITEM))
    {
      // The clear-exception actions use the two-argument constructor, so they have no icon. They
      // are inserted into the Tools menu instead of going through the shared add below.
      m_ClearItemAction = new iiiaction(sAction,
                                              "Clear &Item '" + 
                                              "Call # Not in SCAT Table' File")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          clearExceptionFile("Item");
        }
      };
      manager.insert("&Tools", m_ClearItemAction);

      return;
    }
    else if (sAction.equals(ACTN_STAT_CLEAR_BIB))
    {
      m_ClearBibAction = new iiiaction(sAction,
                                             "Clear &Bib '" + 
                                             "Call # Not in SCAT Table' File")
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          clearExceptionFile("Bib");
        }
      };
      manager.insert("&Tools", m_ClearBibAction);

      return;
    }
    else
    {
      // unknown action, nothing to add
      return;
    }

    // Reached only by the branches that set actionToAdd; branches that return earlier skip it.
    manager.add("&Tools", actionToAdd, addToToolBar);
  }

  /**
   * Create all the contents of the panel.
   */
  @Override
	public void pack()
  {
	  // In error mode the panel shows a centered column of labels: a fixed "Statistics is
	  // Disabled." heading, then one label per '|' token. For example, the not-responding message
	  // from startStatistics produces three lines under the heading.
	  if(m_sDataBaseError != null) {
		  this.setLayout(new GridBagLayout());
		  iiipanel iiip = new iiipanel();
		  iiip.setLayout(new BoxLayout(iiip, BoxLayout.Y_AXIS));
		  this.add(iiip, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.CENTER,
                  10,
                  new Insets(0, 0, 0, 0),
                  1, 1));
		  
		  
          JLabel jLabel = new JLabel(m_String.getString("Statistics is Disabled."));
          
          iiip.add(jLabel);
          
	   StringTokenizer st = new StringTokenizer(m_sDataBaseError,"|");
          
          while (st.hasMoreTokens())
          {
              jLabel = new JLabel(st.nextToken());
              
              iiip.add(jLabel);
          }
          
          return;
	  }
	  
    // The names given to the cards here must match the strings passed to CardLayout.show in the
    // setCardLayout methods.
    this.setLayout(m_CardLayoutTop);

    // The card layout contains 4 sub cards.
    this.add(m_StatTabbedPane, "m_StatTabbedPane");
    this.add(m_ResultViewPanel, "m_ResultViewPanel");
    this.add(m_DBErrorPanel, "m_DBErrorPanel");
    this.add(m_QuerySetupPanel, "m_QuerySetupPanel");
  }

  public void quitMode()
  {
    // stop the refresh of the loading files.
    if (m_ChooseResultsFilePanel != null)
    {
      // Background threads of the results-file list are stopped first, whichever card is showing.
      m_ChooseResultsFilePanel.stopAllResultsThreads();
    }

    // The query setup panel is cleaned up only when its card is the one showing.
    if (m_eCurrentPanel == QUERY_SETUP)
    {
      m_QuerySetupPanel.cleanup();
    }

    // Marks the panel as quit so requestFocus rebuilds on its next call, and tells the model this
    // mode is no longer displayed.
    m_bWeHaveQuit = true;

    if (m_StatTopModel != null)
    {
      m_StatTopModel.set_bThisModeIsDisplayed(false);
    }
  }

  /**
   * @return whether a database connection has been established
   */
  public boolean reestablishConnection()
  {
    // Closes the old connection and ignores any failure. It then drops the references and opens a
    // fresh StatDatabase on the top-level frame; success is judged by isDbOpen, and the outcome is
    // printed to standard output.
    try
    {
        m_statDatabase.m_MySQL_Con.close();
    }
    catch (Exception exp)
    {
    }

    if(m_statDatabase != null) { 
    	m_statDatabase.m_MySQL_Con  = null;
    	m_statDatabase = null;
    }
    
     m_statDatabase = new StatDatabase(getTopLevelFrame());
     
    if (m_statDatabase != null &&  m_statDatabase.isDbOpen() )
    {
      System.out.println(m_String.getString("Statistics: The connection to MySQL has been re-established!"));

      return true;
    }
    else
    {
      System.out.println(m_String.getString("Statistics: The attempt to reconnect to MySQL failed, try again later."));

      return false;
    }
  }

  public void refresh()
  {
    // Forces a new layout pass and a repaint of this panel.
    invalidate();
    validate();
    repaint();
  }

  @Override
	public void removeActions(final iiiactionmanager actionManager)
  {
    // Removes whichever mode-specific set is currently installed, following the same branch as
    // createToolsActions, and then the five shared actions.
    if (m_bBasicActions)
    {
      actionManager.remove(ACTN_STAT_COPY);
      actionManager.remove(ACTN_STAT_DELETE);
      actionManager.remove(ACTN_STAT_RENAME);

      actionManager.remove(ACTN_STAT_RESUME);
      actionManager.remove(ACTN_STAT_SUSPEND);
      actionManager.remove(ACTN_STAT_STOP);
    }
    else
    {
      actionManager.remove(ACTN_STAT_HIDE_ROW);
      actionManager.remove(ACTN_STAT_HIDE_COL);
      actionManager.remove(ACTN_STAT_RESET);
    }

    actionManager.remove(ACTN_STAT_EXPORT);
    actionManager.remove(ACTN_STAT_PRINT);
    actionManager.remove(ACTN_STAT_CLOSE);

    actionManager.remove(ACTN_STAT_CLEAR_ITEM);
    actionManager.remove(ACTN_STAT_CLEAR_BIB);
  }

  /**
   * Focus the panel
   */
  @Override
	public void requestFocus()
  {
    super.requestFocus();
   // When the database is not open, the panel records the DB_ERROR card, logs the failure and
   // returns without touching the cards or the tools.
   if(!m_statDatabase.isDbOpen() ){
    	m_eCurrentPanel = DB_ERROR;
    	iiilog.sysprint("Milstat failed to connect to MySQL Server", true);
    	return;
    }

    // Authorization is read only while there is no database error; otherwise the user is treated
    // as unauthorized.
    final boolean bAuth19Now = (m_sDataBaseError == null) 
    							? setAuth19() : false;
    
    if(m_sDataBaseError != null) {
    	disableAllTools();
    }
    
    // The rebuild is skipped when the panel has not quit and the user was and still is authorized,
    // or whenever the user was and still is unauthorized. For example, a change from unauthorized
    // to authorized, or an authorized user after quitMode, continues to the rebuild.
    if (!m_bWeHaveQuit)
    {
      if (m_bAuth19State && bAuth19Now)
      {
        return;
      }
    }

    if (!m_bAuth19State && !bAuth19Now)
    {
      return;
    }

    // The new state is saved and the quit mark is cleared before the rebuild, so an unchanged
    // state returns early next time.
    m_bAuth19State = bAuth19Now;
    m_bWeHaveQuit = false;

    // The tabbed card is shown first and Saved Queries is selected. The tab pane and the query
    // buttons follow the authorization, and the model is marked displayed before it rebuilds its
    // data.
    setCardLayoutStatTabbedPane();
    m_StatTabbedPane.setSelectedIndex(SAVED_QUERIES);
    m_StatTabbedPane.setEnabled(bAuth19Now);
    m_StatChooseQueryPanel.enableButtons(bAuth19Now);
    m_StatTopModel.set_bThisModeIsDisplayed(true);
    m_StatTopModel.buildDataModel();

    // Authorized users get the list tools, and Saved Queries is selected again. Otherwise a
    // message is printed and every tool is disabled.
    if (bAuth19Now)
    {
      enableToolsChooseQuery();
      m_StatTabbedPane.setSelectedIndex(SAVED_QUERIES);
    }
    else
    {
      System.out.println(m_String.getString("Statistics: Disabled!  This user does not have STATISTICS(19) authorization."));
      disableAllTools();
    }
  }

  public void setCardLayoutDBErrorPanel()
  {
    // On the database error card no tool is available.
    m_eCurrentPanel = DB_ERROR;
    enableToolsDBErrorPanel();
    ((CardLayout)getLayout()).show(this, "m_DBErrorPanel");
  }

  public void setCardLayoutQuerySetupPanel()
  {
    // The query setup panel is given focus before its card is shown.
    m_eCurrentPanel = QUERY_SETUP;
    enableToolsQuerySetup();
    m_QuerySetupPanel.gainFocus();
    ((CardLayout)getLayout()).show(this, "m_QuerySetupPanel");
  }

  public void setCardLayoutStatResultViewPanel()
  {
    // Switching to the result view installs the result-view action set, then hands the panel the
    // result file the model has selected for viewing.
    m_eCurrentPanel = RESULT_VIEW;
    enableToolsResultView();
    m_ResultViewPanel.gainFocus(m_StatTopModel.getStatResultFileForView());
    ((CardLayout)getLayout()).show(this, "m_ResultViewPanel");
  }

  /**
   * Set the model to get the result results file info to display and to pass
   * the user result file name for copying.
   */
  public void setStatTopModel(final StatTopModel statMdl)
  {
    // When a listener already exists and a model is given, the listener is removed from the
    // current model. A listener is created and added only when none exists yet.
    if ((statMdl != null) && (m_StatListener != null))
    {
      m_StatTopModel.removeStatEventListener(m_StatListener);
    }

    if (m_StatListener == null)
    {
      m_StatListener = new StatEventListener()
      {
        @Override
		public void StatAction(final StatEvent evt)
        {
          // Event ids: 20 returns to Saved Queries, 21 shows Results Files, 23 opens the selected
          // result file, 24 shows the database error card, 25 shows query setup, and 60 reports
          // hidden rows or columns. Any other id is ignored.
          switch (evt.getId())
          {
            default:
              break;

            // back to the saved queries tab
            case 20:
              getM_StatTabbedPane().setSelectedIndex(SAVED_QUERIES);
              setCardLayoutStatTabbedPane();
              getM_ChooseResultsFilePanel().stopAllResultsThreads();

              break;

            // show the results files tab
            case 21:
              // Leaving query setup for the results list cleans up that panel, then restarts the
              // list refresh with loading resumed.
              getM_QuerySetupPanel().cleanup();
              getM_StatTabbedPane().setSelectedIndex(RESULTS_FILES);
              setCardLayoutStatTabbedPane();
              getM_ChooseResultsFilePanel().startRefreshThread();
              getM_ChooseResultsFilePanel().suspendLoadThread(false);

              break;

            // show the selected results file
            case 23:
              // Opening a result file stops the list threads, suspends loading, tells the saved
              // queries tab it is hidden and clears the status trays.
              setCardLayoutStatResultViewPanel();
              getM_ChooseResultsFilePanel().stopAllResultsThreads();
              getM_ChooseResultsFilePanel().suspendLoadThread(true);
              getM_StatChooseQueryPanel().tabNoLongerDisplayed();
              //Clear status tray
              clearStatusBar();
              break;
            // database error
            case 24:
              setCardLayoutDBErrorPanel();
              break;

            // query setup
            case 25:
              setCardLayoutQuerySetupPanel();
              break;

            // rows or columns hidden or shown
            case 60:
              doChangeHideIcon(evt);
              break;
          }
        }
      };
      m_StatTopModel.addStatEventListener(m_StatListener);
    }
  }

  /**
   * Updates the status bar message after rows or columns were hidden or shown.
   *
   * @param evt event whose data is 1/2 for rows shown/hidden and 3/4 for
   *            columns shown/hidden
   */
protected void doChangeHideIcon(StatEvent evt) {
	
	// The event data is 1 or 2 for rows shown or hidden, and 3 or 4 for columns shown or hidden.
	// The message reflects both flags: hiding rows (2) and then columns (4) gives "Rows and
	// Columns are hidden", and showing rows again (1) leaves "Columns are hidden". Any other value
	// changes nothing.
	switch(((Integer)evt.getData())) {
	
		case 1:
			setM_bRowsAreHidden(false);
			if(isM_bColumnsAreHidden()) {
				statusbar.getStatusBar(getM_STP()).setMessageTray(
						getMsColshHidden());
			}
			else {
				statusbar.getStatusBar(m_STP).setMessageTray(null);
			}
			break;
		case 2:
			// Each case first updates its own flag and then reads the other flag to choose one of
			// the three messages, or null when nothing is hidden.
			m_bRowsAreHidden = true;
			if(m_bColumnsAreHidden) {
				statusbar.getStatusBar(m_STP).setMessageTray(m_sRowsColsHidden);
			}
			else {
				statusbar.getStatusBar(m_STP).setMessageTray(m_sRowsHidden);
			}
			break;
		case 3:
			m_bColumnsAreHidden = false;
			if(m_bRowsAreHidden) {
				statusbar.getStatusBar(m_STP).setMessageTray(m_sRowsHidden);
			}
			else {
				statusbar.getStatusBar(m_STP).setMessageTray(null);
			}
			break;
		case 4:
			m_bColumnsAreHidden = true;
			if(m_bRowsAreHidden) {
				statusbar.getStatusBar(m_STP).setMessageTray(
						m_sRowsColsHidden);
			}
			else {
				statusbar.getStatusBar(m_STP).setMessageTray(m_sColsHidden);
			}
			break;
			
			
	}
}

  /**
   * Setup the menu items
   */
  @Override
public void setupActions(final iiiactionmanager actionMgr)
  {
    // Stores the manager and creates the current action set. Everything is disabled if the
    // database is not open. In list mode with a model, the tabbed card is shown, which enables
    // tools for the selected tab, and then everything is disabled again for an unauthorized user.
    m_ActionMgr = actionMgr;

    createToolsActions(m_ActionMgr);
    // Not recursive in practice: the enableTools methods call setupActions only after making the
    // set basic, and then setCardLayoutStatTabbedPane finds no set to switch.
    if(!m_statDatabase.isDbOpen() ) disableAllTools();
    if (m_bBasicActions)
    {
      if (m_StatTopModel != null)
      {
        setCardLayoutStatTabbedPane();

        if (!m_StatTopModel.get_bAuth19())
        {
          disableAllTools();
        }
      }
    }
  }

  /**
   * Connects to the statistics database and creates all the components of
   * the panel
   */
  public void startStatistics()
  {
    // Runs only once; an existing database object means startup has already happened.
    if (null != m_statDatabase) {
      return;
    }
    m_statDatabase = new StatDatabase(m_topFrame);

	if (m_statDatabase == null) {
		m_sDataBaseError = m_String.getString("Database object creation failed (Call customer service)!");
		return;
	}
    // When the connection fails, possible causes and the loaded driver version are printed, with
    // any failure while reading the version ignored. The stored error text, with '|' between
    // lines, is what pack shows.
    if (!m_statDatabase.isDbOpen() ) {
    	
    	System.out.println("Milstat Connection error, This is usually due to one of the following problems:");
    	System.out.println("1) A firewall has blocked client access to the port in the mysql-connection eo.");
    	System.out.println("2) The MySQL server is not running.");
    	System.out.println("3) The mysql.jar version is not correct.");
    	System.out.println("4) The configured user has insufficient rights to MySQL");
    	
    	try {
    		// Report the version of the loaded mysql driver.
    		DatabaseMetaData meta = m_statDatabase.getConnection().getMetaData();
    		System.out.println("The loaded mysql.jar reports: " + meta.getDriverVersion());
    	} catch (Exception ex)
    	{}
    	 	m_sDataBaseError = 
    	      m_String.getString("The database server is not responding."+
    	      		"|1) A network error could have interrupted the connection."+
    	      		"|2) The database server may not be running.");
        
        return;
      }

    // A non-null result from the version check is the error message; building stops before any
    // card is created.
    m_sDataBaseError = m_statDatabase.checkVersion();
    
    if(m_sDataBaseError != null) return;
    
    // Model
    m_CardLayoutTop = new CardLayout();
    // The layout and the model are created, and the model's event listener attached, before the
    // panels that use them.
    m_StatTopModel = new StatTopModel();
    setStatTopModel(m_StatTopModel);
    // Panel used to choose (list) the saved queries
    m_StatChooseQueryPanel = new StatChooseQueryPanel();
    if(m_statDatabase.isDbOpen() ) {
    	// The saved queries tab is told it is displayed as soon as it exists, because it becomes
    	// the first tab.
    	m_StatChooseQueryPanel.tabDisplayed();
    }
    // My contents Panel used to prompt for report variable input values.
    m_QuerySetupPanel = new StatQuerySetupPanel();
    // Panel used to list the result files in the database for the user
    m_ChooseResultsFilePanel = null;
    m_ChooseResultsFilePanel = new ChooseResultsFilePanel();
    // Panel used to show the contents of a results file
    m_ResultViewPanel = new StatResultViewPanel();
    // Database error panel
    m_DBErrorPanel = new DatabaseErrorPanel(this);

    // The tab order sets the indices SAVED_QUERIES = 0 and RESULTS_FILES = 1. This panel listens
    // for tab changes through stateChanged.
    m_StatTabbedPane = new iiitabpane();
    m_StatTabbedPane.addTab(m_sSavedQueryTab, m_StatChooseQueryPanel);
    m_StatTabbedPane.addTab(m_sResultsTab, m_ChooseResultsFilePanel);
    m_StatTabbedPane.addChangeListener(this);
    // The tab pane is enabled only for an authorized user; setAuth19 also records the result in
    // the model.
    if(m_statDatabase.isDbOpen() ){
    	m_StatTabbedPane.setEnabled(this.setAuth19());
    }
   

   
  }

  /**
   * tabbed window listener
   */
  @Override
	public void stateChanged(final ChangeEvent ce)
  {
    // Reacts only to this panel's tab pane. Saved Queries enables tools by authorization and tells
    // the results list to exit; Results Files enables its tools and tells the list to enter.
    final Object source = ce.getSource();

    if (source == m_StatTabbedPane)
    {
      switch (m_StatTabbedPane.getSelectedIndex())
      {
        case SAVED_QUERIES:
        	if(!m_StatTopModel.get_bAuth19()) {
        			disableAllTools();
        	}
        	else {
        		 enableToolsChooseQuery();
        	}
          m_StatChooseQueryPanel.tabDisplayed();
          m_ChooseResultsFilePanel.exit();

          break;

        case RESULTS_FILES:
   
          enableToolsResultsFile();
          m_StatChooseQueryPanel.tabNoLongerDisplayed();
          m_ChooseResultsFilePanel.enter();

          break;
        default:
      	  break;
      }
    }
  }

  /**
   * Clears the SCAT item or bib exception file on the server after
   * confirmation.
   * @param sRecordType Item or Bib
   */

protected void clearExceptionFile(final String sRecordType)
  {
   
    // Asks for a Yes or No confirmation with initial focus on button 0; any answer other than Yes
    // returns without deleting.
    milmsgbox msgbox =
      new milmsgbox (
                    m_String.getString("Confirmation"), milmsgbox.YESORNO_DIALOG);
    msgbox.addMessage("Item".equals(sRecordType)  ?
                      m_String.getString("Do you want to"
                                         + " clear the scat item exception file?")
    				    : m_String.getString("Do you want to"
                                             + " clear the scat bib exception file?"));
    msgbox.setInitFocusButton(0);

    final Integer result =
      (Integer)msgbox.showDialog(this);

    if (result.equals(milmsgbox.YES_INT)!=true)
    {
      return;
    }

    // "Item" selects the item exception file and any other value selects the bib file. The outcome
    // of the server delete is printed to standard output.
    if (milfileprotocol.deleteFileFromServer
    		("Item".equals(sRecordType) ? "scatitemexceptions" : "scatbibexceptions"
             ,null))
    {
      System.out.println("Cleared the " + sRecordType + " exception " +
                         "file on the server");
    }
    else
    {
      System.out.println("The " + sRecordType + " exception file on " +
                         "the server, was not cleared or did not " + "exist");
    }
  }

  private void disableAllTools()
  {
    // Disables whichever mode-specific set is installed, plus the five shared actions; m_ActionMgr
    // must already be set.
    if (m_bBasicActions)
    {
      m_ActionMgr.setEnabled(ACTN_STAT_COPY, false);
      m_ActionMgr.setEnabled(ACTN_STAT_DELETE, false);
      m_ActionMgr.setEnabled(ACTN_STAT_RENAME, false);

      m_ActionMgr.setEnabled(ACTN_STAT_RESUME, false);
      m_ActionMgr.setEnabled(ACTN_STAT_SUSPEND, false);
      m_ActionMgr.setEnabled(ACTN_STAT_STOP, false);
    }
    else
    {
      m_ActionMgr.setEnabled(ACTN_STAT_HIDE_ROW, false);
      m_ActionMgr.setEnabled(ACTN_STAT_HIDE_COL, false);
      m_ActionMgr.setEnabled(ACTN_STAT_RESET, false);
    }

    m_ActionMgr.setEnabled(ACTN_STAT_EXPORT, false);
    m_ActionMgr.setEnabled(ACTN_STAT_PRINT, false);
    m_ActionMgr.setEnabled(ACTN_STAT_CLOSE, false);

    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_ITEM, false);
    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_BIB, false);
  }

  private void enableToolsChooseQuery()
  {
    // Reinstalls the list action set if the result-view set is active, so the setEnabled calls
    // below find their actions.
    if (m_bBasicActions == false)
    {
      removeActions(m_ActionMgr);
      m_bBasicActions = true;
      setupActions(m_ActionMgr);
    }

    // On the Saved Queries tab, copy, delete, rename, print and the clear items are enabled; the
    // result-file controls, export and close are disabled.
    m_ActionMgr.setEnabled(ACTN_STAT_COPY, true);
    m_ActionMgr.setEnabled(ACTN_STAT_DELETE, true);
    m_ActionMgr.setEnabled(ACTN_STAT_RENAME, true);

    m_ActionMgr.setEnabled(ACTN_STAT_RESUME, false);
    m_ActionMgr.setEnabled(ACTN_STAT_SUSPEND, false);
    m_ActionMgr.setEnabled(ACTN_STAT_STOP, false);

    m_ActionMgr.setEnabled(ACTN_STAT_EXPORT, false);
    m_ActionMgr.setEnabled(ACTN_STAT_PRINT, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLOSE, false);

    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_ITEM, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_BIB, true);
  }

  private void enableToolsDBErrorPanel()
  {
    disableAllTools();
  }

  private void enableToolsQuerySetup()
  {
    if (m_bBasicActions == false)
    {
      removeActions(m_ActionMgr);
      m_bBasicActions = true;
      setupActions(m_ActionMgr);
    }

    // In query setup only Print, Close and the two clear-exception items stay enabled.
    m_ActionMgr.setEnabled(ACTN_STAT_COPY, false);
    m_ActionMgr.setEnabled(ACTN_STAT_DELETE, false);
    m_ActionMgr.setEnabled(ACTN_STAT_RENAME, false);

    m_ActionMgr.setEnabled(ACTN_STAT_RESUME, false);
    m_ActionMgr.setEnabled(ACTN_STAT_SUSPEND, false);
    m_ActionMgr.setEnabled(ACTN_STAT_STOP, false);

    m_ActionMgr.setEnabled(ACTN_STAT_EXPORT, false);
    m_ActionMgr.setEnabled(ACTN_STAT_PRINT, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLOSE, true);

    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_ITEM, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_BIB, true);
  }

  private void enableToolsResultsFile()
  {
    if (m_bBasicActions == false)
    {
      removeActions(m_ActionMgr);
      m_bBasicActions = true;
      setupActions(m_ActionMgr);
    }

    // Copy is disabled on Results Files, and Delete there depends on the authorization stored in
    // the model.
    m_ActionMgr.setEnabled(ACTN_STAT_COPY, false);

    if (m_StatTopModel.get_bAuth19() == false)
    {
      m_ActionMgr.setEnabled(ACTN_STAT_DELETE, false);
    }
    else
    {
      m_ActionMgr.setEnabled(ACTN_STAT_DELETE, true);
    }

    // Rename, the result-file controls, Print and the clear items are enabled; Export and Close
    // are not.
    m_ActionMgr.setEnabled(ACTN_STAT_RENAME, true);

    m_ActionMgr.setEnabled(ACTN_STAT_RESUME, true);
    m_ActionMgr.setEnabled(ACTN_STAT_SUSPEND, true);
    m_ActionMgr.setEnabled(ACTN_STAT_STOP, true);

    m_ActionMgr.setEnabled(ACTN_STAT_EXPORT, false);
    m_ActionMgr.setEnabled(ACTN_STAT_PRINT, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLOSE, false);

    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_ITEM, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_BIB, true);
  }

  private void enableToolsResultView()
  {
    // Always rebuilds the actions with the result-view set, even if that set is already installed.
    removeActions(m_ActionMgr);
    m_bBasicActions = false;
    setupActions(m_ActionMgr);

    m_ActionMgr.remove(ACTN_STAT_COPY);

    // Only the report actions, Export, Print and Close are enabled in the result view.
    m_ActionMgr.setEnabled(ACTN_STAT_HIDE_ROW, true);
    m_ActionMgr.setEnabled(ACTN_STAT_HIDE_COL, true);
    m_ActionMgr.setEnabled(ACTN_STAT_RESET, true);

    m_ActionMgr.setEnabled(ACTN_STAT_EXPORT, true);
    m_ActionMgr.setEnabled(ACTN_STAT_PRINT, true);
    m_ActionMgr.setEnabled(ACTN_STAT_CLOSE, true);
  }

  private boolean setAuth19()
  {
    // Reads authorization 19 for the current user, stores it in the model and returns the stored
    // value.
    final user CurrUser = user.getCurrentUser();
    m_StatTopModel.set_bAuth19(CurrUser.hasAuthorization(19));

    return m_StatTopModel.get_bAuth19();
  }

  /**
   * Setup action listener for requested card and select the card.
   * 0 = SAVED_QUERIES = Panel used to choose (list) the saved queries
   * 1 = RESULTS_FILES = Panel used to list the result files in the
   *     database for the user
   */
  protected void setCardLayoutStatTabbedPane()
  {
    // Marks the tabbed card as current, sets the tools for the selected tab, clears the status
    // trays and then shows the card.
    m_eCurrentPanel = TABBED_CARD;

    switch (m_StatTabbedPane.getSelectedIndex())
    {
      case SAVED_QUERIES:
        // An unauthorized user sees the Saved Queries tab with every tool disabled.
        if (m_StatTopModel.get_bAuth19() == false)
        {
          disableAllTools();
        }
        else
        {
          enableToolsChooseQuery();
        }

        m_StatChooseQueryPanel.tabDisplayed();

        break;

      case RESULTS_FILES:
        enableToolsResultsFile();
        m_StatChooseQueryPanel.tabNoLongerDisplayed();

        break;
      default:
    	  break;
    }
    //Clear status tray
    clearStatusBar();
    
    ((CardLayout)getLayout()).show(this, "m_StatTabbedPane");
  }

  /**
   * Enables/disables the clear item and bib menu items based on whether 
   * the item and bib files on the server are not empty, respectively.
   */

protected void updateDeleteToolsStatus()
  {
    // Each file's size is requested from the server on every call, which means on every Tools menu
    // state change. Only a size above zero enables the matching clear item.
    final boolean bEnableClearItem = 
        (milfileprotocol.getFileSizeFromServer("scatitemexceptions", null) > 0);

    final boolean bEnableClearBib =
        (milfileprotocol.getFileSizeFromServer("scatbibexceptions", null) > 0);

    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_ITEM, bEnableClearItem);
    m_ActionMgr.setEnabled(ACTN_STAT_CLEAR_BIB, bEnableClearBib);
  }
/**
 * @return the m_StatTabbedPane
 */
public iiitabpane getM_StatTabbedPane()
{
  return m_StatTabbedPane;
}
/**
 * @return the m_StatChooseQueryPanel
 */
public StatChooseQueryPanel getM_StatChooseQueryPanel()
{
  return m_StatChooseQueryPanel;
}
/**
 * @return the m_ChooseResultsFilePanel
 */
public ChooseResultsFilePanel getM_ChooseResultsFilePanel()
{
  return m_ChooseResultsFilePanel;
}
/**
 * @return the m_ResultViewPanel
 */
public StatResultViewPanel getM_ResultViewPanel()
{
  return m_ResultViewPanel;
}
/**
 * @return the m_eCurrentPanel
 */
public int getM_eCurrentPanel()
{
  return m_eCurrentPanel;
}
/**
 * @return the m_QuerySetupPanel
 */
public StatQuerySetupPanel getM_QuerySetupPanel()
{
  return m_QuerySetupPanel;
}
/**
 * @return the m_bRowsAreHidden
 */
public boolean isM_bRowsAreHidden()
{
    return m_bRowsAreHidden;
}
/**
 * Used by doChangeHideIcon when rows are shown again.
 */
public void setM_bRowsAreHidden(boolean rowsAreHidden)
{
    m_bRowsAreHidden = rowsAreHidden;
}
/**
 * @return the m_bColumnsAreHidden
 */
public boolean isM_bColumnsAreHidden()
{
    return m_bColumnsAreHidden;
}
/**
 * Returns the most recently constructed panel, which doChangeHideIcon uses as the status-bar
 * owner.
 */
public static StatTopPanel getM_STP()
{
    return m_STP;
}
public static String getMsColshHidden()
{
    // Returns the translated "Columns are hidden" message used by doChangeHideIcon.
    return m_sColsHidden;
}

}
