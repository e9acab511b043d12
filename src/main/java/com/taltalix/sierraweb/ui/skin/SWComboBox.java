/*
 * Combo box whose items are SelectableItem objects and whose selection is read and written by item
 * code. Both constructors bind Backspace to reset the selection to a default index that can be
 * changed. enableEnter binds Enter to close an open popup, or else to fire an action event with
 * the command "handleenter". makeEditable turns it into an editable box in which choosing an item
 * writes the item's code into the editor text. While the box is editable, mouse and focus
 * listeners go to the editor component rather than to the box.
 */
package com.taltalix.sierraweb.ui.skin;

import com.taltalix.sierraweb.ui.SelectableItem;
import com.taltalix.sierraweb.ui.SierraComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * ComboBox component that uses SelectableItems for items and codes.
 */
public class SWComboBox extends JComboBox implements SierraComboBox {
    /**
     * Index that Backspace resets the selection to, 0 by default. -1 clears the selection, as
     * Backspace does in an empty box, and in a box with items an index at or past the item count
     * makes setSelectedIndex throw IllegalArgumentException.
     */
    private int DEFAULT_SELECT_INDEX = 0;

    public SWComboBox() {
        super();
        setupActions();
    }

    public SWComboBox(List<SelectableItem> items) {  // does this need to be a custom JCombox instead of based on JComboBox?  than code & label wouldn't be needed
        // The list's items become the initial model in order; a null list throws
        // NullPointerException.
        super(items.toArray());
        setupActions();
    }

    public void enableEnter( ) {
        final String actionName = "_enter";

        // Bound in the WHEN_FOCUSED input map, so Enter acts only while the box itself has focus.
        getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0), actionName);
        getActionMap().put(actionName, new AbstractAction(actionName) {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                if (getActionListeners() != null) {
                    if (isPopupVisible()) {
                        hidePopup();
                    } else {
                        // The command is swapped only for the length of fireActionEvent. Listeners
                        // can tell Enter apart by "handleenter", and later events carry the
                        // previous command again.
                        String oldCommand = getActionCommand();
                        setActionCommand("handleenter");
                        fireActionEvent();
                        setActionCommand(oldCommand);
                    }
                }
            }
        });
    }

    public boolean isMulti() {
        // True only for exactly one item whose code is "multi". An item that is not a
        // SelectableItem throws ClassCastException, and a null code throws NullPointerException.
        return getItemCount() == 1 &&
               ((SelectableItem)getItemAt(0)).getCode().equals("multi");
    }

    public void setAllItems(List<SelectableItem> items) {
        // Existing items are replaced; with the default model, the first item added becomes the
        // selection.
        removeAllItems();
        for (SelectableItem item : items){
            addItem(item);
        }
    }
    
    @Override
    public JComboBox asComponent() {
        return this;
    }

    public JComboBox getComponent() {
        return this;
    }

    public String getCurrentValue() {
        return getSelectedCode();
    }

    public void displayCodeDesc() {}

    public String getSelectedCode() {
        Object item = getSelectedItem();

        if (null == item) {
            return null;
        }

        // In an editable box a typed value is held as a String, so the editor's text is returned
        // as typed: typing "X12" yields "X12".
        if (isEditable() && item instanceof String) {
            JTextComponent tc = (JTextComponent) getEditor().getEditorComponent();
            return tc.getText();
        }

        if (item instanceof SelectableItem) {
            String code = ((SelectableItem)item).getCode();

            // An empty code means no code and gives null, while a null code would throw
            // NullPointerException here; items of any other type also give null.
            if(code.equals(""))
                return null;
            else
                return code;
        }
        return null;
    }

    public void setSelectedCode(String code) {
        // A null or empty code leaves the selection unchanged.
        if (null == code || code.length() == 0) {
            return;
        }

        SelectableItem itemToSelect = null;
        int numItems = getItemCount();

        for(int i = 0; i < numItems; i++) {
            SelectableItem item = (SelectableItem)getItemAt(i);

            // Both sides are trimmed, so "A1 " matches an item coded " A1", and the first match
            // wins. Every item must be a SelectableItem with a non-null code.
            if(code.trim().equals(item.getCode().trim())) {
               itemToSelect = item;
               break;
            }
        }

        if (null != itemToSelect) {
            setSelectedItem(itemToSelect);
        } else if (isEditable()) {
            setSelectedItem(code);
        }
    }

    public void setDefaultSelectIndex(int index) {
        DEFAULT_SELECT_INDEX = index;
    }

    /**
     * @todo Question: should this be set in the skin? Or can clear combo on backspace be skin agnostic?
     */
    private void setupActions() {
        AbstractAction clearAction = new AbstractAction("ClearSelection") {
            public void actionPerformed(ActionEvent ae) {

                // The default index is read when the key is pressed, so a later
                // setDefaultSelectIndex takes effect without rebinding.
                setSelectedIndex(getItemCount() == 0 ? -1 : DEFAULT_SELECT_INDEX); // should the default index be stored in a variable or model class?
            }
        };
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
                          "ClearSelection");
        // Keyed by the action's NAME, which equals the string in the input map, so Backspace finds
        // this action.
        getActionMap().put(clearAction.getValue(Action.NAME), clearAction);

    }

    public void makeEditable() {
        setEditable(true);

        // Each call adds another listener, so calling makeEditable twice writes the code twice.
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == e.SELECTED) {
                    // The code is read at once, while this selection is current, and written
                    // later.
                    final String code = getSelectedCode();
                    // Running after pending events lets the code overwrite what the editor shows
                    // for the item, which for a SelectableItem is its label from toString.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JTextComponent tc = (JTextComponent) getEditor().getEditorComponent();
                            tc.setText(code);
                        }
                    });
                }
            }
        });
    }

    public void addMouseListener(MouseListener listener) {
        // Decided when the listener is added: listeners added before makeEditable stay on the box,
        // later ones go to the editor component.
        if (isEditable()) {
            ComboBoxEditor editor = getEditor();
            Component field = editor.getEditorComponent();
            field.addMouseListener(listener);
        } else {
            super.addMouseListener(listener);
        }
    }

    public void addFocusListener(FocusListener listener) {
        // Same rule as for mouse listeners: the editable state at call time picks the target.
        if (isEditable()) {
            ComboBoxEditor editor = getEditor();
            Component field = editor.getEditorComponent();
            field.addFocusListener(listener);
        } else {
            super.addFocusListener(listener);
        }
    }
}
