/*
 * Puts a classic, an enhanced and a JSON query editor on the cards of a card panel, and switches
 * between them with a radio button group. Every QueryEditor call is delegated to whichever card is
 * visible. A switch validates the editor being left and takes its partial query. It then shows the
 * chosen card, tells mode listeners, and loads the query into the new editor. The classic editor
 * cannot show enhanced queries, so choosing it with one sends the user to the enhanced editor
 * instead. Style changes reported by the enhanced editor enable or disable the classic button and
 * are passed on to this editor's own listeners.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Optional;
import com.taltalix.CardPanel;
import com.taltalix.OptionKey;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Queries;
import com.taltalix.computil;
import com.taltalix.iiienv.DesktopOptionBase;
import com.taltalix.iiipanel;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.iiiuser.IIIUserManager;
import com.taltalix.login;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.suite.apps.datasource.MessageKeyConstant;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

class TogglingQueryEditor implements ActionListener, QueryEditor {
  private ClassicQueryEditor classicEditor;
  private EnhancedQueryEditor enhancedEditor;
  private JsonQueryEditor jsonEditor;
  private iiipanel panel;
  private CardPanel togglePanel;
  /**
   * Keeps exactly one of the three radio buttons selected; radioButton registers each button here
   * and adds this as its action listener.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();
  private JRadioButton classicButton;
  private JRadioButton enhancedButton;
  private JRadioButton jsonButton;
  /**
   * Set only by setPartialQuery, and cleared by every switch that completes in actionPerformed.
   */
  private boolean wasClassic;  // was the classic editor displayed before the query was enhanced?
  private final EventListenerList listenerList = new EventListenerList();

  TogglingQueryEditor(EditorMode editorMode, boolean describe) {
    // The classic editor gets only whether editing is allowed, while the other two get the full
    // mode.
    classicEditor = new ClassicQueryEditor(editorMode.allowsEditing(), describe);
    enhancedEditor = new EnhancedQueryEditor(editorMode);
    jsonEditor = new JsonQueryEditor(editorMode);
    panel = new iiipanel(new BorderLayout());
    panel.add(buttonPanel(), BorderLayout.NORTH);
    // The card panel is built after the buttons and before setDefaultTab, because setDefaultTab
    // selects buttons and shows a card on this panel.
    togglePanel = togglePanel();
    setDefaultTab();
    panel.add(togglePanel, BorderLayout.CENTER);
    // Mode changes from the enhanced editor are ignored here; only style changes are acted on and
    // passed on.
    enhancedEditor.addChangeListener(new QueryEditor.ChangeListener() {
      @Override
      public void modeChanged(Mode mode) {
      }

      @Override
      public void styleChanged(boolean classic) {
        classicButton.setEnabled(classic);
        for (QueryEditor.ChangeListener l : listenerList.getListeners(QueryEditor.ChangeListener
            .class)) {
          l.styleChanged(classic);
        }
      }
    });
  }

  private JPanel buttonPanel() {
    classicButton = radioButton("Classic");
    enhancedButton = radioButton("Enhanced");
    jsonButton = radioButton("JSON");
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.add(classicButton);
    panel.add(enhancedButton);
    panel.add(jsonButton);
    return panel;
  }

  private JRadioButton radioButton(String label) {
    JRadioButton button = computil.getJRadioButton(label);
    button.addActionListener(this);
    buttonGroup.add(button);
    return button;
  }

  /**
   * Card names are the Mode enum names, which currentEditor and buttonForCurrentEditor compare
   * against.
   */
  private CardPanel togglePanel() {
    CardPanel panel = new CardPanel();
    iiipanel classicPanel = classicEditor.getComponent();
    classicPanel.startPanel();
    panel.add(classicPanel, QueryEditor.Mode.CLASSIC.name());
    iiipanel enhancedPanel = enhancedEditor.getComponent();
    enhancedPanel.startPanel();
    panel.add(enhancedPanel, QueryEditor.Mode.ENHANCED.name());
    iiipanel jsonPanel = jsonEditor.getComponent();
    jsonPanel.startPanel();
    panel.add(jsonPanel, QueryEditor.Mode.JSON.name());
    return panel;
  }

  private QueryEditor currentEditor() {
    // Any other card name, including null, maps to the classic editor.
    String visibleCard = togglePanel.getVisibleCardName();
    if (QueryEditor.Mode.ENHANCED.name().equals(visibleCard)) {
      return enhancedEditor;
    }
    else if (QueryEditor.Mode.JSON.name().equals(visibleCard)) {
      return jsonEditor;
    }
    else {
      return classicEditor;
    }
  }

  private JRadioButton buttonForCurrentEditor() {
    String visibleCard = togglePanel.getVisibleCardName();
    if (QueryEditor.Mode.ENHANCED.name().equals(visibleCard)) {
      return enhancedButton;
    }
    else if (QueryEditor.Mode.JSON.name().equals(visibleCard)) {
      return jsonButton;
    }
    else {
      return classicButton;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // By the time this runs, the radio selection has already moved, but the old card is still
    // visible. Validation therefore checks the editor being left, and a failure reselects that
    // editor's button.
    if (!validateQuery(panel)) {
      buttonForCurrentEditor().setSelected(true);
      return;
    }
    // The query is read from the old editor before the card changes, so it can be carried into the
    // new one.
    PartialQuery partialQuery = currentEditor().getPartialQuery();
    // For example, with the enhanced card visible, an enhanced query loaded and Classic clicked:
    // neither the enhanced nor the JSON button is selected and the query is enhanced. A message is
    // shown, and enhancedButton.doClick() runs this method again, which keeps the enhanced card
    // and reloads the query.
    Mode modeToShow = QueryEditor.Mode.CLASSIC;
    if (enhancedButton.isSelected()) {
      modeToShow = QueryEditor.Mode.ENHANCED;
    }
    else if (jsonButton.isSelected()) {
      modeToShow = QueryEditor.Mode.JSON;
    }
    else if (Queries.isEnhanced(partialQuery)) {
      milmsgbox dlg = new milmsgbox("Enhanced Query");
      dlg.addMessage(milstring.getInstance().getString("This query uses enhanced features that cannot be displayed in the classic editor."));
      dlg.showDialog(panel);
      enhancedButton.doClick();
      return;
    }
    // Once the card is shown, currentEditor() returns the new editor, so the query below goes to
    // the editor being switched to.
    togglePanel.showCard(modeToShow.name());
    fireModeChanged(modeToShow);
    currentEditor().setPartialQuery(partialQuery);
    // A switch chosen by the user, or run through doClick, forgets any earlier forced move away
    // from classic.
    wasClassic = false;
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
   * Sets the query in the appropriate editor. An enhanced query shown while the classic editor
   * is displayed switches to the enhanced editor; a later query without enhanced features
   * switches back to the classic editor.
   *
   * @param partialQuery the query to show
   */
  @Override
  public void setPartialQuery(PartialQuery partialQuery) {
    // For example, with the classic card visible, an enhanced query arrives. The enhanced click
    // runs actionPerformed, which clears wasClassic, so the flag is set after it. A later plain
    // query is first loaded into the enhanced editor, and the classic click then carries it
    // across.
    boolean isClassicQuery = !Queries.isEnhanced(partialQuery);
    boolean setToClassic = false;
    if (currentEditor() == classicEditor && !isClassicQuery) {
      enhancedButton.doClick();
      wasClassic = true;
    } else if (isClassicQuery && wasClassic) {
      setToClassic = true;
    }
    currentEditor().setPartialQuery(partialQuery);
    if (setToClassic) {
      classicButton.doClick();
    }
  }

  @Override
  public void setTargetType(RecordType rectype) {
    // Every editor gets the target type, not only the visible one, so all cards stay consistent
    // across switches.
    classicEditor.setTargetType(rectype);
    enhancedEditor.setTargetType(rectype);
    jsonEditor.setTargetType(rectype);
  }

  @Override
  public void setTargetTypes(RecordType[] rectypes, String key) {
    classicEditor.setTargetTypes(rectypes, key);
    enhancedEditor.setTargetTypes(rectypes, key);
    jsonEditor.setTargetTypes(rectypes, key);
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
   * Called only from actionPerformed, after the new card is shown.
   */
  private void fireModeChanged(Mode mode) {
    for (QueryEditor.ChangeListener l : listenerList.getListeners(QueryEditor.ChangeListener.class)) {
      l.modeChanged(mode);
    }
  }

  private void setDefaultTab() {
    // The product default is applied first, and a matching user desktop option then overrides it.
    // setSelected fires no action events, so no validation runs here; the card is shown directly.
    if ("true".equals(OptionKey.BOOL_DEFAULT_VIEW_TO_CLASSIC.getDefaultValue())) {
      classicButton.setSelected(true);
    } else {
      enhancedButton.setSelected(true);
    }
    // Looks through the current user's SETTINGS desktop options; the first one whose code is a
    // suffix of the constant's code decides the view.
    IIIUserManager iIIUserManager = user.getIIIUserManager();
    Collection<IIIUserDesktopOption> iIIUserDesktopOptionList = 
        iIIUserManager.getOptions(login.instance().getUsername(), DesktopOptionBase.Categories.SETTINGS.getCode());
    for (Iterator<IIIUserDesktopOption> itr = iIIUserDesktopOptionList.iterator(); itr.hasNext();) {
      IIIUserDesktopOption iiiUsrDOpt = itr.next();
      if (MessageKeyConstant.DESKTOP_OPTION_BOOL_DEFAULT_VIEW_TO_CLASSIC.getCode().endsWith(iiiUsrDOpt.getCode())) {
        if ("true".equals(iiiUsrDOpt.getValue())) {
          classicButton.setSelected(true);
        } else {
          enhancedButton.setSelected(true);
        }
        break;
      }
    }
    // The card follows the radio selection, so JSON is never the starting view.
    togglePanel.showCard((enhancedButton.isSelected() ? QueryEditor.Mode.ENHANCED
        : QueryEditor.Mode.CLASSIC).name());
  }
}
