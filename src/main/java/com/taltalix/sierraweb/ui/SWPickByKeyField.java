/*
 * A label that works as a single-choice field: each item gets a key binding on the first character
 * of its code, and pressing that key selects the item, shows its label and, when editable, tells
 * action listeners the new code. The item list, the input and action maps, the set of bound key
 * codes and the tooltip are kept in step. Adding an item adds one binding, and clearing the items
 * wipes all bindings and rebuilds them from the remaining list. Focus and single left clicks are
 * wired up only while the field is editable. The foreground turns white on focus and returns to a
 * configurable colour when focus is lost.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SWPickByKeyField extends JLabel {

  private int DEFAULT_SELECT_INDEX = 0;

  /**
   * The list passed to the constructor is stored as is, so addItem and removeAllItems change the
   * caller's list too.
   */
  private List<SelectableItem> items;

  /**
   * Starts at 0, so getSelectedItem returns the first item before any selection is made;
   * removeAllItems sets it to -1, which reads as no selection.
   */
  private int selectedIndex;

  /**
   * Holds the key code of every bound keystroke; filled in addAction and emptied together with the
   * maps in clearActions.
   */
  private Set<Integer> boundKeys = new HashSet<Integer>();

  /**
   * Built as "choices: " followed by the first character of each code in add order, e.g. codes
   * "a1" and "b2" give "choices: ab".
   */
  private StringBuilder tooltip = new StringBuilder();
  private List<ActionListener> listeners = new ArrayList<ActionListener>();
  boolean editable = true;
  private FocusListener focusListener;
  private MouseListener mouseListener;
  private Color unfocusedFg = Color.black;

  /**
   * When true, paint reloads the foreground from the options cache on every paint, overriding the
   * focus colours.
   */
  private boolean isZ39 = false;

  public SWPickByKeyField() {
    this(new ArrayList<SelectableItem>(), true);
  }

  public SWPickByKeyField(List<SelectableItem> items, boolean editable) {
    this.items = items;
    this.editable = editable;
    setBackground(Color.gray);
    setOpaque(true);
    
    focusListener = new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        setForeground(unfocusedFg);
      }
      
      @Override
      public void focusGained(FocusEvent e) {
        setForeground(Color.white);
      }
    };
    
    mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only a single left click is handled: it is consumed and asks for focus, which the key
        // bindings need because they sit in the focused input map.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
          e.consume();
          requestFocusInWindow();
        }
      }
    };
    // A field that is not focusable never receives key events, so a non-editable field also
    // ignores its key bindings.
    if (editable) {
      setFocusable(true);
      addFocusListener(focusListener);
      addMouseListener(mouseListener);
    }
    // Binds keys for any items already in the passed list.
    setupActions(); 
  }
  
  public void setUnfocusedFg(Color fg) {
    this.unfocusedFg  = fg;
  }
  
  public void addActionListener(ActionListener listener) {
    listeners.add(listener);
  }

  /** NOTE: Sends new value as the action command */
  private void notifyListeners(final String newValue) {
    // The listener list is copied before the deferred dispatch, so listeners added in the meantime
    // are not called for this change; the runnable runs later on the event thread.
    final List<ActionListener> currentListeners = new ArrayList<ActionListener>(listeners);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (ActionListener listener : currentListeners) {
          // Each listener gets its own ActionEvent with id 0 and the new code as the action
          // command.
          final ActionEvent evt = new ActionEvent(SWPickByKeyField.this, 0, newValue);
          listener.actionPerformed(evt);
        }
      }
    });
  }
  
  /**
   * Clears everything, then re-adds items one by one so each gets its binding in list order.
   */
  public void setAllItems(List<SelectableItem> items) {
    removeAllItems();
    for (SelectableItem item : items) {
      addItem(item);
    }
  }

  public Object getSelectedItem() {
    return getItemAt(selectedIndex);
  }

  public Object getItemAt(int index) {
    if (index >= 0 && index < items.size()) {
      return items.get(index);
    }
    return null;
  }
  
  public void addItem(SelectableItem item) {
    items.add(item);
    addAction(items.size() - 1);
  }

  public void removeAllItems() {
    items.clear();
    selectedIndex = -1;
    resetActions();
  }

  public int getItemCount() {
    return items.size();
  }

  public boolean isEditable() {
    return editable;
  }

  public boolean isZ39() {
    return isZ39;
  }

  public void setZ39(boolean z39) {
    isZ39 = z39;
  }

  public void setEditable(boolean newEditable) {
    if (newEditable != editable) {
      editable = newEditable;
      if (!editable) {
        setFocusable(false);
        removeFocusListener(focusListener);
        removeMouseListener(mouseListener);
      } else {
        setFocusable(true);
        addFocusListener(focusListener);
        addMouseListener(mouseListener);
      }
    }
  }

  /**
   * The index must lie within the list, otherwise items.get throws. The label text always changes,
   * but listeners hear of it only when the field is editable and notifyChange is true, as with key
   * presses.
   */
  public void setSelectedIndex(int index, boolean notifyChange) {
    selectedIndex = index;
    SelectableItem item = items.get(index);
    super.setText(item.getLabel());
    if (editable && notifyChange) {
      notifyListeners(item.getCode());
    }    
  }
  
  /**
   * Matches with equals and stops at the first hit; with no match the index is left unchanged.
   */
  public void setSelectedItem(Object item) {
    int len = items.size();
    for (int i = 0; i < len; i++) {
      if (items.get(i).equals(item)) {
        selectedIndex = i;
        break;
      }
    }    
  }
  
  public JComponent asComponent() {
    return this;
  }

  /**
   * Returns null for no selection (index -1 or out of range) and also for an item whose code is
   * empty, so an empty code acts as a blank choice.
   */
  public String getSelectedCode() {
    Object item = getSelectedItem();
    if (item == null) {
      return null;
    }
    String code = ((SelectableItem)item).getCode();
    if (code.equals("")) {
      return null;
    }
    return code;
  }

  /**
   * Null or empty codes are ignored; otherwise the first item with an equal code is selected
   * through setSelectedIndex, and no match leaves the selection as it is.
   */
  public void setSelectedCode(String code, boolean notifyChange) {
    if (code == null || code.length() == 0) {
      return;
    }
    int numItems = getItemCount();
    for (int i = 0; i < numItems; i++) {
      SelectableItem item = (SelectableItem)getItemAt(i);
      if (code.equals(item.getCode())) {       
        setSelectedIndex(i, notifyChange);
        break;
      }
    }
  }

  public void setDefaultSelectIndex(int index) {
    DEFAULT_SELECT_INDEX = index;
  }

  private void resetActions() {
    clearActions();
    setupActions();
  }

  private void clearActions() {
    getInputMap().clear();
    getActionMap().clear();
    boundKeys.clear();
    tooltip.setLength(0);
  }

  private void addAction(final int pickIndex) {
    SelectableItem item = items.get(pickIndex);
    String actionName = item.getCode();
    // Uses the upper-cased first character of the code; this throws on an empty code, so every
    // item needs at least one character.
    char codeChar = item.getCode().substring(0, 1).toUpperCase().charAt(0);
    KeyStroke keyStroke;
    if (codeChar == '_') {
      actionName = "underscore";
      // Underscore is bound as shift plus minus; under the web skin with AjaxSwing running, a
      // different raw key code is used with shift.
      if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
        keyStroke = KeyStroke.getKeyStroke(189, KeyEvent.SHIFT_DOWN_MASK);
      } else {
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.SHIFT_DOWN_MASK);
      }
    } else if (codeChar == '~') {
      actionName = "tilde";
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.SHIFT_DOWN_MASK);
    } else if (codeChar == '?') {
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, KeyEvent.SHIFT_DOWN_MASK);
    } else {
      // The char widens to the int key-code overload, so 'A' (65) binds the same key as
      // KeyEvent.VK_A; upper-case letters and digits map straight to their key codes this way.
      keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
    }
    // The action holds the item's position, not the item; removeAllItems rebuilds every binding,
    // so positions stay matched to the list.
    AbstractAction action = new AbstractAction(actionName) {
      public void actionPerformed(ActionEvent ae) {
        setSelectedIndex(pickIndex, true);
      }
    };

    // Items sharing a first character share a keystroke, and the later put replaces the earlier
    // one, so the last such item wins; equal codes also share an action name.
    getInputMap().put(keyStroke, actionName);
    getActionMap().put(actionName, action);
    boundKeys.add(keyStroke.getKeyCode());
    if (tooltip.length() == 0) {
      tooltip.append("choices: ");
    }
    tooltip.append(item.getCode().substring(0, 1));    
    setToolTipText(tooltip.toString());
  }

  private void setupActions() {
    int len = items.size();
    for (int i = 0; i < len; i++) {
      addAction(i);
    }
  }

  /** Enhanced to colorize text after painting. */
  public void paint(Graphics g) {
    super.paint(g);
    // Because this runs after every paint, it also replaces the white focused colour while the
    // flag is set.
    if (isZ39) {
      setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_Z39_COLOR));
    }
    AppContext.colorizeText(this);
  }
}
