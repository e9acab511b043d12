/*
 * Holds a classic, an enhanced and a JSON query editor, each on its own tab of a tabbed pane, and
 * delegates QueryEditor calls to the selected tab's editor. Switching tabs goes through the tab
 * panels' exit and enter hooks. exit validates the editor being left and saves its query in
 * queryWhenSwitching. enter checks that the query can be shown, tells mode listeners, loads the
 * saved query and clears wasClassic. The classic tab is hidden whenever the enhanced editor
 * reports a non-classic style or setPartialQuery gets an enhanced query. Its classic tab also
 * refuses to show an enhanced query.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.OptionKey;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.iiienv.DesktopOptionBase;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.iiiuser.IIIUserManager;
import com.taltalix.login;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.suite.apps.datasource.MessageKeyConstant;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

class TogglingQueryEditor2 implements QueryEditor  {
  private iiipanel panel;
  private iiitabbedpane tabbedPane;
  /**
   * Written by the tab being left in exit and read by the tab being entered in enter; null until
   * the first exit.
   */
  private PartialQuery queryWhenSwitching;
  /**
   * Set when setPartialQuery forces a move from the classic tab to the enhanced tab; cleared by
   * each enter that succeeds.
   */
  private boolean wasClassic;
  private final EventListenerList listenerList = new EventListenerList();
  
  TogglingQueryEditor2(EditorMode editorMode, boolean describe) {
    milstring ms = milstring.getInstance();
    tabbedPane = new iiitabbedpane();
    tabbedPane.addTab(null, ms.getString("Classic"), null,
        new ClassicModeTabPanel(new ClassicQueryEditor(editorMode.allowsEditing(), describe)));
    ModeTabPanel enhancedTabPanel = new EnhancedModeTabPanel(new EnhancedQueryEditor(editorMode));
    tabbedPane.addTab(null, ms.getString("Enhanced"), null, enhancedTabPanel);
    tabbedPane.addTab(null, ms.getString("JSON"), null, new JsonModeTabPanel(new JsonQueryEditor(editorMode)));
    setDefaultTab(tabbedPane);
    enhancedTabPanel.queryEditor().addChangeListener(new QueryEditor.ChangeListener() {
      @Override
      public void modeChanged(Mode mode) {
      }

      @Override
      public void styleChanged(boolean classic) {
        // Shows the classic tab only while the enhanced editor reports a style the classic editor
        // can display.
        tabbedPane.setVisibleTab(CLASSIC_TAB, classic);
        for (QueryEditor.ChangeListener l : listenerList.getListeners(QueryEditor.ChangeListener.class)) {
          l.styleChanged(classic);
        }
      }
    });
    panel = new iiipanel(new BorderLayout());
    panel.add(tabbedPane, BorderLayout.CENTER);
  }

  private QueryEditor currentEditor() {
    // The cast holds because every tab added in the constructor is a ModeTabPanel.
    return ((ModeTabPanel)tabbedPane.getSelectedComponent()).queryEditor();
  }

  @Override
  public Mode mode() {
    return currentEditor().mode();
  }

  @Override
  public boolean validateQuery(Component dialogOwner) {
    return currentEditor().validateQuery(dialogOwner);
  }

  @Override
  public Optional<InvalidTerm> firstInvalidTerm(boolean ignoreEmpty) {
    return currentEditor().firstInvalidTerm(ignoreEmpty);
  }

  @Override
  public PartialQuery getPartialQuery() {
    return currentEditor().getPartialQuery();
  }

  /**
   * Sets the query in the appropriate editor. The classic tab is shown only
   * for queries without enhanced features. An enhanced query shown while the
   * classic tab is selected switches to the enhanced tab; a later query
   * without enhanced features switches back to the classic tab.
   *
   * @param partialQuery the query to show
   */
  @Override
  public void setPartialQuery(PartialQuery partialQuery) {
    boolean isClassicQuery = !Queries.isEnhanced(partialQuery);
    boolean setToClassic = false;
    // Selecting the enhanced tab goes through exit and enter, and enter clears wasClassic, so the
    // flag is set after the switch.
    if (tabbedPane.getSelectedTab() == CLASSIC_TAB && !isClassicQuery) {
      tabbedPane.setSelectedTab(ENHANCED_TAB);
      wasClassic = true;
    } else if (isClassicQuery && wasClassic) {
      setToClassic = true;
    }
    // For example, an enhanced query hides the classic tab, and a later plain query shows it
    // again.
    tabbedPane.setVisibleTab(CLASSIC_TAB, isClassicQuery);
    currentEditor().setPartialQuery(partialQuery);
    if (setToClassic) {
      tabbedPane.setSelectedTab(CLASSIC_TAB);
      // Entering the tab loads the query taken from the previous tab,
      // so the given query is applied again.
      currentEditor().setPartialQuery(partialQuery);
    }
  }

  @Override
  public void setTargetType(RecordType rectype) {
    // Every tab's editor gets the target type, so a later switch finds it already set.
    int cnt = tabbedPane.getTabCount();
    for (int i=0 ; i<cnt ; i++) {
      ((ModeTabPanel)tabbedPane.getTabAt(i)).queryEditor().setTargetType(rectype);
    }
  }

  @Override
  public void setTargetTypes(RecordType[] rectypes, String key) {
    int cnt = tabbedPane.getTabCount();
    for (int i=0 ; i<cnt ; i++) {
      ((ModeTabPanel)tabbedPane.getTabAt(i)).queryEditor().setTargetTypes(rectypes, key);
    }
  }

  @Override
  public iiipanel getComponent() {
    return panel;
  }

  @Override
  public void addChangeListener(QueryEditor.ChangeListener l) {
    listenerList.add(QueryEditor.ChangeListener.class, l);
  }

  @Override
  public void removeChangeListener(QueryEditor.ChangeListener l) {
    listenerList.remove(QueryEditor.ChangeListener.class, l);
  }

  /**
   * Called only from ModeTabPanel.enter, once the new tab has agreed to show the saved query.
   */
  private void fireModeChanged(Mode mode) {
    for (QueryEditor.ChangeListener l : listenerList.getListeners(QueryEditor.ChangeListener.class)) {
      l.modeChanged(mode);
    }
  }

  /**
   * Wraps one query editor as a tab. Subclasses supply its mode and tab name and may refuse a
   * query through verifyCanDisplay.
   */
  private abstract class ModeTabPanel extends tabpanel {
    private final QueryEditor queryEditor;

    protected ModeTabPanel(QueryEditor queryEditor) {
      this.queryEditor = queryEditor;
      setLayout(new BorderLayout());
      iiipanel queryEditorPanel = queryEditor.getComponent();
      queryEditorPanel.startPanel();
      add(queryEditorPanel, BorderLayout.CENTER);
    }

    private QueryEditor queryEditor() {
      return queryEditor;
    }

    protected abstract Mode mode();

    @Override
    public boolean enter() {
      // A tab that refuses the saved query returns false before telling listeners or changing its
      // editor.
      if (!verifyCanDisplay(queryWhenSwitching)) {
        return false;
      }
      fireModeChanged(mode());
      queryEditor.setPartialQuery(queryWhenSwitching);
      // Any successful entry, whether by the user or from setPartialQuery, forgets an earlier
      // forced move away from classic.
      wasClassic = false;
      return true;
    }

    protected boolean verifyCanDisplay(PartialQuery partialQuery) {
      return true;
    }

    @Override
    public boolean exit() {
      // Validation dialogs are owned by the tabbed pane; an invalid query returns false and leaves
      // queryWhenSwitching unchanged.
      if (!queryEditor.validateQuery(tabbedPane)) {
        return false;
      }
      // The query is saved only after it validates, so the next tab receives a valid query.
      queryWhenSwitching = queryEditor.getPartialQuery();
      return true;
    }
  }

  private class ClassicModeTabPanel extends ModeTabPanel {
    private ClassicModeTabPanel(QueryEditor queryEditor) {
      super(queryEditor);
    }

    @Override
    protected Mode mode() {
      return Mode.CLASSIC;
    }

    @Override
    public Name getTabName() {
      return CLASSIC_TAB;
    }

    @Override
    protected boolean verifyCanDisplay(PartialQuery partialQuery) {
      // Refuses an enhanced query on the classic tab, showing the same message the card-panel
      // editor uses.
      if (Queries.isEnhanced(partialQuery)) {
        milmsgbox dlg = new milmsgbox("Enhanced Query");
        dlg.addMessage(milstring.getInstance().getString("This query uses enhanced features that cannot be displayed in the classic editor."));
        dlg.showDialog(tabbedPane);
        return false;
      }
      return super.verifyCanDisplay(partialQuery);
    }
  }

  private class EnhancedModeTabPanel extends ModeTabPanel {
    private EnhancedModeTabPanel(QueryEditor queryEditor) {
      super(queryEditor);
    }

    @Override
    protected Mode mode() {
      return Mode.ENHANCED;
    }

    @Override
    public Name getTabName() {
      return ENHANCED_TAB;
    }
  }

  private class JsonModeTabPanel extends ModeTabPanel {
    private JsonModeTabPanel(QueryEditor queryEditor) {
      super(queryEditor);
    }

    @Override
    protected Mode mode() {
      return Mode.JSON;
    }

    @Override
    public Name getTabName() {
      return JSON_TAB;
    }
  }

  /**
   * These names identify tabs for setSelectedTab and setVisibleTab, and each tab panel returns its
   * own from getTabName.
   */
  private static final tabpanel.Name CLASSIC_TAB = new tabpanel.Name("Classic");
  private static final tabpanel.Name ENHANCED_TAB = new tabpanel.Name("Enhanced");
  private static final tabpanel.Name JSON_TAB = new tabpanel.Name("JSON");

  /**
   * Selects the product's default tab first; a matching user desktop option then overrides it, and
   * the first match found wins. Only the classic and enhanced tabs can be chosen, so JSON is never
   * the starting tab.
   */
  private void setDefaultTab(iiitabbedpane tabbedPane) {
    tabbedPane.setSelectedTab(
        "true".equals(OptionKey.BOOL_DEFAULT_VIEW_TO_CLASSIC.getDefaultValue()) ? CLASSIC_TAB : ENHANCED_TAB);
    IIIUserManager iIIUserManager = user.getIIIUserManager();
    Collection<IIIUserDesktopOption> iIIUserDesktopOptionList = 
        iIIUserManager.getOptions(login.instance().getUsername(), DesktopOptionBase.Categories.SETTINGS.getCode());
    for (Iterator<IIIUserDesktopOption> itr = iIIUserDesktopOptionList.iterator(); itr.hasNext();) {
      IIIUserDesktopOption iiiUsrDOpt = itr.next();
      if (MessageKeyConstant.DESKTOP_OPTION_BOOL_DEFAULT_VIEW_TO_CLASSIC.getCode().endsWith(iiiUsrDOpt.getCode())) {
        tabbedPane.setSelectedTab("true".equals(iiiUsrDOpt.getValue()) ? 
            CLASSIC_TAB : ENHANCED_TAB);
        break;
      }
    }
  }
}
