/*
 * A combo box over a pop model of code and description entries that reports to its own iiievent
 * listeners: id 0 when the selection changes and id 1 when a choice is committed by Enter, by
 * closing the popup after a pick, or through the double-click handler. Models that are not combo
 * models, or any model when forcing is on, are wrapped in a paginated model. Selection can be set
 * by entry, code, view code or raw string. The selected code comes from the entry or, when
 * editable, from the editor text, and may be trimmed. The display mode picks the renderer order
 * and the format getText builds.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.core.PaginatedPopComboBoxModel;
import com.taltalix.core.PopListCellRenderer;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelDoubleClickHandler;
import com.taltalix.core.PopModelField;
import com.taltalix.core.PopModelProvider;
import com.taltalix.core.PopPanel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.milmsgbox;
import com.taltalix.sierraweb.ui.skin.SWComboBox;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class SWPopComboBox extends SWComboBox implements SierraPopComboBox, PopModelProvider, ActionListener {


  /**
   * Chooses the renderer order and the getText format; getDisplayMode treats null as CODE.
   */
  private PopModelField.DisplayMode displayMode = PopModelField.CODE_DESC;
  /**
   * When true, setPopModel wraps the model in a paginated model even when it is already a combo
   * model.
   */
  private boolean forcePopModel = false;
  /**
   * Used by setSelectedIndex for negative indexes; the initial -1 means a negative index just
   * clears the selection.
   */
  private int defaultIndex = -1;
  /**
   * When false, an entry with an empty code reads as a null selected code.
   */
  private boolean supportEmptyCode = false;
  private boolean hideDescAfterSelected = false;
  private String watermark = null;
  /**
   * Non-null while double-click handling is attached to both the editor component and the combo
   * itself.
   */
  private PopModelDoubleClickHandler m_doubleClickHandler;
  
  /**
   * Zero or less means the selected code is not trimmed.
   */
  private int trimToLength = 0;

  /**
   * Set by a pick made in the open popup and cleared on focus loss or once the deferred commit has
   * fired.
   */
  private boolean fireEnterOnSelect = false;
  
  /**
   * Keeps double-click handling when setEditable(false) is called.
   */
  private boolean doubleClickForEditable = false;

  public SWPopComboBox() {
    setRenderer(createRenderer(true));
    addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        // Leaving the field drops a pending enter-on-select, so a pick followed by a focus change
        // is not committed.
        stopFireEnterOnSelect();
      }

      @Override
      public void focusGained(FocusEvent e) {
      }
    });
    // Double-click handling is turned on here whatever the editability.
    enableDoubleClick();
  }

  public SWPopComboBox enableDoubleClickForEditable() {
    doubleClickForEditable = true;
    return this;
  }
  
  public void enableEnter() {
    final String actionName = "_enter";
    asComponent().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionName);
    asComponent().getActionMap().put(actionName, new AbstractAction(actionName) {
      public void actionPerformed(ActionEvent e) {
        // With standard action listeners the event is sent with command "handleenter" and the
        // previous command is restored afterwards; without them, iiievent listeners get id 1 with
        // the selected code instead.
        if (getActionListeners().length > 0) {
          String oldCommand = getActionCommand();
          setActionCommand("handleenter");
          fireActionEvent();
          setActionCommand(oldCommand);
        } else {
          fireAction(1, getSelectedCode());
        }
      }
    });
  }
  
  private SWPopComboBox enableDoubleClick() {
    // The null check keeps the handler from being registered twice.
    if (m_doubleClickHandler == null) {
      m_doubleClickHandler = new PopModelDoubleClickHandler(this, this, this, getEditor().getEditorComponent()) {
        // Vendor codes are not supported here and only produce console output.
        public void onVendorCodeSelected(String code) {
          System.out.println("*** UNSUPPORTED VENDOR CODE SELECTED CALLED");
        }
        public void onModelChanged(PopModel newModel) {
          // A model coming from the handler is installed through setPopModel with index -1, so the
          // default index rule applies.
          setPopModel(newModel);
        }
        public void onViewCodeSelected(String code) {
          // Selects by view code, then commits the same way Enter does.
          setSelectedViewCode(code);

          if (getActionListeners().length > 0) {
            String oldCommand = getActionCommand();
            setActionCommand("handleenter");
            fireActionEvent();
            setActionCommand(oldCommand);
          } else {
            fireAction(1, code);
          }
        }
        public void onCanceled() {
        }
      };
      // Attached to both the editor component and the combo so clicks in either place are seen.
      getEditor().getEditorComponent().addMouseListener(m_doubleClickHandler);
      asComponent().addMouseListener(m_doubleClickHandler);
    }
    return this;
  }
  
  private SWPopComboBox disableDoubleClick() {
    if (m_doubleClickHandler != null) {
      getEditor().getEditorComponent().removeMouseListener(m_doubleClickHandler);
      asComponent().removeMouseListener(m_doubleClickHandler);
      m_doubleClickHandler = null;
    }
    return this;
  }
  
  /**
   * Turning editing on always attaches the handler; turning it off detaches it unless
   * enableDoubleClickForEditable was called.
   */
  public void setEditable(boolean flag) {
    super.setEditable(flag);
    if (flag) {
      enableDoubleClick();
    } else if (doubleClickForEditable == false) {
      disableDoubleClick();
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    // A "SUBMIT" command is passed on to the handler's clickOK.
    if (command != null && command.equals("SUBMIT")) {
      m_doubleClickHandler.clickOK();
    }
  }
  
  public void stopFireEnterOnSelect() {
    fireEnterOnSelect = false;
  }

  public void startFireEnterOnSelect() {
    fireEnterOnSelect = true;
  }
  
  public void enableEnterOnSelectionChange() {
    addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only changes made while the popup is open arm the commit, so changes made while it is
        // closed do not.
        if (isPopupVisible()) {
          startFireEnterOnSelect();
        }
      }
    });
    addPopupMenuListener(new PopupMenuListener() {
      
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }
      
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (fireEnterOnSelect) {
          // The commit waits for pending events, and the flag is checked again inside because a
          // focus loss handled in the meantime clears it.
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              if (fireEnterOnSelect) {
                stopFireEnterOnSelect();
                // id 1 marks a committed pick, as with Enter.
                fireAction(1, getSelectedCode());
              }
            }
          });
        }
      }
      
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }
  
  public SWPopComboBox setDefaultIndex(int index) {
    this.defaultIndex = index;
    return this;
  }
  
  public SWPopComboBox enableSupportEmptyCode() {
    this.supportEmptyCode = true;
    return this;
  }
  
  public SWPopComboBox enableHideDescAfterSelected() {
    this.hideDescAfterSelected = true;
    return this;
  }
  
  public void setWatermark(String s) {
    this.watermark  = s;
  }
  
  /**
   * codeFirst sets the column order; CODE and CODE_DESC use code first and DESC uses description
   * first.
   */
  public PopListCellRenderer createRenderer(boolean codeFirst) {
    return new PopListCellRenderer(codeFirst) {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        PopListCellRenderer r =
            (PopListCellRenderer)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        r.makeTransparent(list);
        if (index < 0) { // this is the list seen as not open:
          // In the closed display the description may be hidden, and the watermark replaces the
          // text only while the selected code is null.
          if (hideDescAfterSelected == true) {
            r.hideDescription();
          }
          if (watermark != null && getSelectedCode() == null) {
            r.displayWatermark(watermark);
          }
        }
        // The renderer's enabled state follows the combo's, and the list font is reset to bold 12
        // on every render.
        setEnabled(SWPopComboBox.this.isEnabled());
        Font f = new Font("", Font.BOLD, 12);
        list.setFont(f);
        
        return r;
      }
    };
  }

  

  public void setForcePopModel(boolean b) {
    forcePopModel = b;
  }

  /**
    * Selects the entry whose view code matches the given code.
    */
  public void setSelectedViewCode(String code) {
    // Null or empty clears the selection.
    if (code == null || code.length() == 0) {
      setSelectedItem(null);
      return;
    }

    // If there's a corresponding pop model, try to match the proper entry:
    ComboBoxModel model = getModel();
    // Only a paginated model is scanned entry by entry for a matching view code, and the cast
    // assumes it holds PopModel.Entry items; other models receive the string, which
    // setSelectedItem converts through the pop model when one exists.
    if (model instanceof PaginatedPopComboBoxModel) {
      PopModel.Entry itemToSelect = null;
      int numItems = getItemCount();
      for (int i = 0; i < numItems; i++) {
        PopModel.Entry item = (PopModel.Entry)getItemAt(i);
        if (code.equals(item.getViewCode())) {
          itemToSelect = item;
          break;
        }
      }
      // With no match a non-editable combo keeps its current selection, while an editable one
      // takes the raw string.
      if (itemToSelect != null) {
        setSelectedItem(itemToSelect);
      } else { // The UI editor doesn't have an entry for the code provided. Editable models can handle.
        if (isEditable()) { // Force model change for editable behavior.
          setSelectedItem(code);
        }
      }

    } else {
      setSelectedItem(code);
    }
  }

  /**
   * Selects the entry whose code matches the given code.
   * */
  public void setSelectedCode(String code) {
    if (code == null || code.length() == 0) {
      setSelectedItem(null);
      return;
    }

    // If there's a corresponding pop model, try to match the proper entry:
    ComboBoxModel model = getModel();
    // Same flow as setSelectedViewCode but compares getCode; the first matching entry wins.
    if (model instanceof PaginatedPopComboBoxModel) {
      PopModel.Entry itemToSelect = null;
      int numItems = getItemCount();
      for (int i = 0; i < numItems; i++) {
        PopModel.Entry item = (PopModel.Entry)getItemAt(i);
        if (code.equals(item.getCode())) {
          itemToSelect = item;
          break;
        }
      }
      if (itemToSelect != null) {
        setSelectedItem(itemToSelect);
      } else { // The UI editor doesn't have an entry for the code provided. Editable models can handle.
        if (isEditable()) { // Force model change for editable behavior.
          setSelectedItem(code);
        }
      }

    } else {
      setSelectedItem(code);
    }
  }
  
  /** Returns the selected code, trimmed to the configured length if one is set. */
  public String getSelectedCode() {
    // Example: with trimToLength 3 a raw code "abcde" becomes "abc", while a code of three
    // characters or fewer is returned unchanged.
    String selectedCode = getRawSelectedCode();
    if (selectedCode != null && trimToLength > 0 && selectedCode.length() > trimToLength) {
      selectedCode = selectedCode.substring(0, trimToLength);
    }
    return selectedCode;
  }
  
  public SWPopComboBox trimSelectedCodeToLength(int trimToLength) {
    this.trimToLength = trimToLength;
    return this;
  }
  
  private String getRawSelectedCode() {
    // For a null, String or entry selection an editable combo returns the editor text, so typed
    // text takes priority over the model's entry; any other item type gives null.
    Object item = getSelectedItem();
    if (item == null) {
      if (isEditable()) {
        return getEditedText();
      }
      return null;
    }
    
    if (item instanceof String) { // selection model may out of sync.
      if (isEditable()) {
        return getEditedText();
      }
      return (String)item;
    }

    if (item instanceof PopModel.Entry) {
      
      String code  = ((PopModel.Entry)item).getCode();
      if (isEditable()) {
        code = getEditedText();
      }
      
      // This also applies to editor text, so an emptied editor reads as null unless empty codes
      // are supported.
      if (supportEmptyCode == false && code.equals("")) {
        return null; // Empty option - blank!
      }
      return code;
    }
    return null;
  }

  private String getEditedText() {
    // Assumes the editor component is a text component.
    final JTextComponent tc = (JTextComponent)getEditor().getEditorComponent();
    return tc.getText();
  }
  
  public void setModel(PopModel model) {
    setPopModel(model);
  }

  public void setModel(PopModel model, int index) {
    setPopModel(model, index);
  }

  /**
    * Sets the model with an index of -1.
    */
  @Override
  public void setPopModel(PopModel model) {
    setPopModel(model, -1);
  }

  @Override
  public void setPopModel(PopModel model, int index) {
    // forcePopModel is checked first, so it overrides the combo-model test below.
    if (forcePopModel) {
      super.setModel(new PaginatedPopComboBoxModel(model));
    } else if (model instanceof ComboBoxModel) {
      super.setModel((ComboBoxModel)model);
    } else {
      super.setModel(new PaginatedPopComboBoxModel(model));
    }

    // Goes through the setSelectedIndex override, so -1 may fall back to the default index and
    // fire id 0.
    setSelectedIndex(index);
  }

  public String getText() {
    // Example: code "m" with description "Main" gives "m  Main" in CODE_DESC mode; a non-entry
    // selection gives null.
    PopModel.Entry entry = getSelectedEntry();
    if (entry == null) {
      return null;
    } else if (getDisplayMode() == PopModelField.CODE) {
      return entry.getCode();
    } else {
      if (getDisplayMode() == PopModelField.DESC) {
        return entry.getDescription();
      } else {            // Default: CODE_DESC
        StringBuilder buf = new StringBuilder();

        buf.append(entry.getCode());
        buf.append("  ");
        buf.append(entry.getDescription());
        return buf.toString();
      }
    }
  }

  public PopModel.Entry getSelectedEntry() {
    // A String or any other non-entry item gives null.
    Object item = getSelectedItem();
    if (item instanceof PopModel.Entry) {
      return (PopModel.Entry)item;
    } else {
      return null;
    }
  }

  @Override
  public void displayCodeDesc() {
    setDisplayMode(PopModelField.CODE_DESC);
  }

  @Override
  public void displayDesc() {
    setDisplayMode(PopModelField.DESC);
  }

  public void setDisplayMode(PopModelField.DisplayMode mode) {
    if (mode != displayMode) {
      PopModelField.DisplayMode oldMode = displayMode;

      displayMode = mode;
      // CODE and the default case both use code first; only DESC changes the order.
      if (mode == PopModelField.CODE) {
        setRenderer(createRenderer(true));
      } else if (mode == PopModelField.DESC) {
        setRenderer(createRenderer(false));
      } else {
        setRenderer(createRenderer(true));
      }
      firePropertyChange("displayMode", oldMode, displayMode);
      invalidate();
      // Reconfiguring the editor with the current item refreshes the value it shows for the new
      // mode.
      if (getEditor() != null) {
        configureEditor(getEditor(), getSelectedItem());
      }
    }
  }

  public PopModelField.DisplayMode getDisplayMode() {
    if (displayMode == null) {
      return PopModelField.CODE;
    } else {
      return displayMode;
    }
  }

  @Override
  public PopModel getPopModel() {
    ComboBoxModel model = getModel();
    // Returns null when the combo model is not itself a PopModel.
    if (model instanceof PopModel) {
      return (PopModel)model;
    } else {
      return null;
    }
  }

  @Override
  public boolean isUseVendorPopModel() {
    // Always false for this combo.
    return false;
  }

  /**
   * Add an <code>iiieventlistener</code> to the listener list.
   *
   * @param l the <code>iiieventlistener</code> to be added
   */
  public void addiiieventlistener(iiieventlistener l) {
    listenerList.add(iiieventlistener.class, l);
  }

  /**
   * Remove an <code>iiieventlistener</code> from the listener list.
   *
   * @param l the <code>iiieventlistener</code> to be removed
   */
  public void removeiiieventlistener(iiieventlistener l) {
    listenerList.remove(iiieventlistener.class, l);
  }

  public void fireAction(int id, Object data, AWTEvent e) {
    fireAction(new iiievent(this, id, data, e));
  }

  public void fireAction(int id, Object data) {
    fireAction(id, data, null);
  }

  /**
   * Notify all listeners that have registered to be notified about the specified event type.
   *
   * @param e information about the event that occurred
   */
  public void fireAction(iiievent e) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();

    // The listener list stores class and listener pairs, so stepping by two from the end visits
    // iiievent listeners newest first, each called synchronously on the calling thread.
    iiieventlistener l;
    // process the listeners last to first, notifying
    // those that are interested in this
    // event

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == iiieventlistener.class) {
        l = (iiieventlistener)listeners[i + 1];
        l.processiiievent(e);
      }
    }
  }

  /**
    * A negative index falls back to the default index when the list has enough items.
    */
  @Override public void setSelectedIndex(int index) {
    // Example: defaultIndex 2 with 3 items turns -1 into 2, selects it and fires id 0 with its
    // code; with only 2 items (2 > 2 fails) nothing happens; with defaultIndex -1 a negative index
    // reaches super as -1, which clears the selection and fires nothing.
    if (index < 0 && getItemCount() > defaultIndex) {
      index = defaultIndex;
      super.setSelectedIndex(index);
    }
    if (index >= 0) {
      super.setSelectedIndex(index);
      // Fires id 0 even when the selected code is null.
      fireAction(0, getSelectedCode());
    }
  }

  /**
   * Overridden to handle a string selection value
   */
  public void setSelectedItem(Object obj) {
    // A string is swapped for the model's entry through getEntry when a pop model is present;
    // otherwise the string itself is selected.
    if (obj instanceof String) {
      // Convert string to entry.
      PopModel model = getPopModel();
      if (model != null) {
        obj = model.getEntry(obj);
      }
    }

    super.setSelectedItem(obj);
    String code = getSelectedCode();

    // id 0 is fired only for a non-null code.
    if (code != null) {
      fireAction(0, code);
    }
  }

  /**
   * Override to apply a bold 12pt font and hide the black element after painting.
   */
  public void paint(Graphics g) {
    super.paint(g);
    Font f = new Font("", Font.BOLD, 12);
    // For this font the style arguments work out to "Plain" for the italic slot and "Bold" for the
    // weight.
    AppContext.setFont(this, f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
        ((f.getStyle() == Font.BOLD || f.getStyle() == Font.BOLD + Font.ITALIC) ? "Bold" : "Plain"));
    AppContext.hideBlackElement(".SWPopComboBox div");
  }
  
  public void showPopPanel() {
    PopModel model = getPopModel();
    // Does nothing without a model or with an empty one.
    if (model == null || model.size() == 0) {
      return;
    }
    
    PopPanel popPanel = new PopPanel();
    // The panel starts at the combo's current index.
    popPanel.setModel(model, getSelectedIndex());
    
    milmsgbox dlg = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
    dlg.addObjElement(popPanel);
    final JButton okButton = dlg.addOptButton("&OK");
    dlg.setDefaultButton(okButton);
    dlg.addOptButton("&Cancel");
    dlg.setInitFocusElement(popPanel);
    
    // A submit from the panel clicks OK
    popPanel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd != null && cmd.equals("SUBMIT")) {
          okButton.doClick();
        }
      }
    });
    
    int response = ((Integer)dlg.showDialog(this)).intValue();
    // Only a response of 0 applies the panel's entry; any other response returns focus to the
    // combo.
    if (response == 0) {
      PopModel.Entry entry = popPanel.getSelectedEntry();
      // With no entry chosen nothing changes and focus is not requested.
      if (entry != null) {
        // Selecting fires id 0 through setSelectedItem, then standard action listeners get an
        // action event.
        setSelectedItem(entry);
        fireActionEvent();
      }
    } else {
      requestFocus();
    }
  } 

  /**
   * Sets a QaId for Ajax Test use.
   * @param qaID
   */
  public void setQaID(String qaID) {
    // The property lives on the current renderer, so it must be set again after setDisplayMode
    // installs a new one.
    ListCellRenderer renderer = getRenderer();
    if (qaID != null && renderer instanceof JComponent)  {
      ((JComponent)getRenderer()).putClientProperty("ajaxswing.qaId",qaID);
    }
  }
}
