/*
 * Editable combo box whose model must be a PopModel, showing entries by code, by description or by
 * both through two shared static renderers. Typed keys go through PopKeySelectionManager, which
 * collects characters until a 500 ms pause and matches that prefix against the model. When the
 * typed text equals a complete code, keyedCompleteCode holds back the action event for that
 * selection. Plain setSelectedItem goes through an overload that turns canFireAction off, so
 * listeners are notified only where fireActionEvent is called afterwards, as showPopPanel does.
 * Editors whose component is a PopModelField report errors to this box and get its model, display
 * mode and code-entry setting.
 */
package com.taltalix.core;

import com.taltalix.AppContext;
import com.taltalix.milmsgbox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

/**
 * A combo box component that handles PopModel model.
 */
public class PopComboBox extends JComboBox implements PopModelField.ErrorListener, PopupMenuListener, SierraPopComboBox {
    private static final String uiClassID = "PopComboBoxUI";
    public static final ComboBoxModel EMPTY_MODEL;
    public static ListCellRenderer CODE_RENDERER;
    public static ListCellRenderer DESC_RENDERER;

    static {
        // Registers the UI delegate under the key that getUIClassID returns. Doing it in the
        // static block means it is in place before any constructor installs a UI.
        UIManager.put("PopComboBoxUI", "com.taltalix.plaf.basic.BasicPopComboBoxUI");

        // Shared placeholder model that every box starts with until setPopModel replaces it.
        EMPTY_MODEL = new PopComboBoxModel(DefaultPopModel.EMPTY_MODEL);
        CODE_RENDERER = new PopListCellRenderer(true);
        DESC_RENDERER = new PopListCellRenderer(false);
    }

    /**
     * A null mode is read as CODE by getDisplayMode.
     */
    private PopModelField.DisplayMode displayMode = PopModelField.CODE;

    /**
     * Set by the key selection manager when the typed text equals a whole code. While it is true,
     * fireActionEvent returns early; selectWithKeyChar resets it before and after each keyed
     * selection.
     */
    protected boolean keyedCompleteCode;

    /**
     * False only during setSelectedItem(item, false); the finally block there restores true.
     */
    private boolean canFireAction = true;

    /**
     * Set if typed keys are matched against the entries' codes; otherwise against their
     * descriptions.
     */
    private boolean enteringCodes = true;

    public PopComboBox() {
        super(EMPTY_MODEL);
        super.setEditable(true);
        // Passes the current count back through the override so it becomes odd; JComboBox's
        // default of 8 becomes 9.
        setMaximumRowCount(getMaximumRowCount());
    }

    @Override
    public JComboBox asComponent() {
        return this;
    }

    @Override
    public JComboBox getComponent() {
        return this;
    }

    @Override
    public PopModel getPopModel() {
        return (PopModel) getModel();
    }

    @Override
    public void setPopModel(PopModel model) {
        // Index -1 leaves nothing selected.
        setPopModel(model, -1);
    }

    @Override
    public void setPopModel(PopModel model, int index) {
        // A model that is already a ComboBoxModel is used as it is; any other model is wrapped in
        // PopComboBoxModel, which passes setModel's check because it implements PopModel.
        if (model instanceof ComboBoxModel) {
            setModel((ComboBoxModel) model);
        } else {
            setModel(new PopComboBoxModel(model));
        }
        setSelectedIndex(index);
    }

    public PopModelField.DisplayMode getDisplayMode() {
        if (displayMode == null) {
            return PopModelField.CODE;
        } else {
            return displayMode;
        }
    }

    public void displayCodeDesc() {
        setDisplayMode(PopModelField.CODE_DESC);
    }

    public void displayDesc() {
        setDisplayMode(PopModelField.DESC);
    }

    /**
     * @overriding com.taltalix.core.PopModelField#setDisplayMode
     */
    public void setDisplayMode(PopModelField.DisplayMode mode) {
        // Nothing happens when the mode is unchanged. CODE_DESC also uses CODE_RENDERER. The
        // editor is reconfigured afterwards so its text follows the new mode.
        if (mode != displayMode) {
            PopModelField.DisplayMode oldMode = displayMode;
            displayMode = mode;
            if (mode == PopModelField.CODE) {
                setRenderer(CODE_RENDERER);
            } else if (mode == PopModelField.DESC) {
                setRenderer(DESC_RENDERER);
            } else {
                setRenderer(CODE_RENDERER);
            }
            firePropertyChange("displayMode", oldMode, displayMode);
            invalidate();
            if (getEditor() != null) {
                configureEditor(getEditor(), getSelectedItem());
            }
        }
    }

    /**
     * @return true if entered text should be treated as codes
     * This property should be stored in the combo box, not in the editor (PopEdit component)
     * since the editor components are 'volatile' especially in tables; it is very easy to lose their state.
     */
    public boolean isEnteringCodes() {
        return true;
    }

    public PopModel.Entry getSelectedEntry() {
        Object item = getSelectedItem();
        return item instanceof PopModel.Entry ? (PopModel.Entry) item : null;
    }

    public String getSelectedCode() {
        PopModel.Entry entry = getSelectedEntry();
        return entry != null ? entry.getCode() : null;
    }

    public String getCurrentValue() {
        // Returns the selected code only while the editor text is non-empty, so a cleared field
        // gives null even if an entry is still selected.
        JTextComponent tc = (JTextComponent) getEditor().getEditorComponent();
        int len = tc.getDocument().getLength();
        if (len > 0) {
            return getSelectedCode();
        }
        return null;
    }

    public String getText() {
        PopModel.Entry entry = getSelectedEntry();
        if (entry == null) {
            return null;
        }
        // In CODE_DESC mode, code "A1" with description "Alpha" gives "A1  Alpha", joined by two
        // spaces.
        if (getDisplayMode() == PopModelField.CODE) {
            return entry.getCode();
        } else if (getDisplayMode() == PopModelField.DESC) {
            return entry.getDescription();
        } else // CODE_DESC mode. assume code desc
        {
            StringBuffer buf = new StringBuffer();
            buf.append(entry.getCode()).append("  ").append(entry.getDescription());
            return buf.toString();
        }
    }

    /**
     * Internal method, do not use.
     *
     * @param keyChar         key char
     * @param complete        output parameter; complete[0] is set to true when the keyed text matches a complete code
     */
    public boolean selectWithKeyChar(char keyChar, boolean[] complete) {
        // Characters of type UNASSIGNED select nothing.
        if (Character.getType(keyChar) == Character.UNASSIGNED) {
            return false;
        }

        if (keySelectionManager == null) {
            keySelectionManager = createDefaultKeySelectionManager();
        }

        // Both flags are reset first, because selectionForKey sets keyedCompleteCode only on a
        // code match. The result is copied into complete[0] before setSelectedIndex, which runs
        // while the flag still holds back action events, and the flag is cleared afterwards so
        // later selections can fire.
        keyedCompleteCode = false;
        complete[0] = false;

        int index = keySelectionManager.selectionForKey(keyChar, getModel());
        if (index != -1) {
            complete[0] = keyedCompleteCode;
            setSelectedIndex(index);
            keyedCompleteCode = false;
            return true;
        }

        return false;
    }

    public void showPopPanel() {
        PopModel model = getPopModel();
        // With no model or no entries, no dialog is shown.
        if (model == null || model.size() == 0) {
            return;
        }

        final PopPanel popPanel = new PopPanel();
        popPanel.setModel(model, getSelectedIndex());
        final milmsgbox dlg = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
        dlg.addObjElement(popPanel);
        final JButton okButton = dlg.addOptButton("&OK");
        dlg.setDefaultButton(okButton);
        dlg.addOptButton("&Cancel");
        dlg.setInitFocusElement(popPanel);

        popPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                // A "SUBMIT" command from the panel acts as a click on OK.
                if (cmd != null && cmd.equals("SUBMIT")) {
                    okButton.doClick();
                }
            }
        });

        // Response 0 is the first option button added, OK; any other response, such as Cancel,
        // sends focus back to the box.
        int response = ((Integer) dlg.showDialog(PopComboBox.this)).intValue();
        if (response == 0) // OK
        {
            PopModel.Entry entry = popPanel.getSelectedEntry();
            if (entry != null) {
                // setSelectedItem holds back its own action event, so the event is fired
                // explicitly here.
                setSelectedItem(entry);
                fireActionEvent();
            }
        } else {
            requestFocus();
        }
    }

    // ErrorListener - replaceError is invoked so that the list can be dropped.

    public void replaceError(String str, int offs, PopModel.Entry entry) {
        // An editor error drops the list down so an entry can be picked.
        showPopup();
    }

    // Model

    public void setModel(ComboBoxModel model) {
        // Only PopModel models are accepted, because getPopModel and the key selection manager
        // rely on that type.
        if (!(model instanceof PopModel)) {
            throw new IllegalArgumentException("not a PopModel");
        }
        super.setModel(model);
    }

    // Editor

    /**
     * Need to override this to notify the 'EditorField' editor.
     */
    public void setEditor(ComboBoxEditor anEditor) {
        // The error listener moves from the old editor to the new one, so only the current editor
        // reports to this box.
        if (editor != null && editor.getEditorComponent() instanceof PopModelField) {
            PopModelField fld = (PopModelField) editor.getEditorComponent();
            fld.removeErrorListener(this);
        }
        if (anEditor != null && anEditor.getEditorComponent() instanceof PopModelField) {
            PopModelField fld = (PopModelField) anEditor.getEditorComponent();
            fld.addErrorListener(this);
        }
        super.setEditor(anEditor);
    }

    public void configureEditor(ComboBoxEditor editor, Object item) {
        Component comp = editor.getEditorComponent();
        if (comp instanceof PopModelField) {
            PopModelField fld = (PopModelField) comp;
            fld.setModel(getPopModel());
            fld.setDisplayMode(getDisplayMode());
            fld.setEnteringCodes(isEnteringCodes());
        }
        editor.setItem(item);
    }

    // Renderer/KeyListener

    /**
     * Accepts only {@linkplain PopListCellRenderer} instances.
     */
    public void setRenderer(ListCellRenderer renderer) {
        if (!(renderer instanceof PopListCellRenderer)) {
            throw new IllegalArgumentException("cannot set renderer; not a PopListCellRenderer");
        }
        super.setRenderer(renderer);
    }

    /**
     * Sets whether typed keys select an entry by its code (the default) or by its description.
     */
    public void setEnteringCodes(boolean enteringCodes) {
        this.enteringCodes = enteringCodes;
    }

    public void setMaximumRowCount(int rows) {
        // Example: 10 becomes 11.
        if (rows % 2 == 0) {
            rows++; // must be odd
        }
        super.setMaximumRowCount(rows);
    }

    /**
     * PopModel specific selection manager.
     */
    public class PopKeySelectionManager implements ActionListener, KeySelectionManager {
        private Timer im_timer;
        private StringBuffer im_buffer = new StringBuffer();

        public PopKeySelectionManager(int delay) {
            im_timer = new Timer(delay, this);
            im_timer.setRepeats(false);
        }

        public int selectionForKey(char key, ComboBoxModel model) {
            // Each key restarts the timer. If the delay passes with no key, actionPerformed
            // empties the buffer, so the next key starts a new search. Typing "a" then "b" quickly
            // searches "ab"; after a pause, "c" searches "c".
            im_timer.restart();
            im_buffer.append(key);
            String sKey = im_buffer.toString();
            int index = -1;
            if (model instanceof PopModel) {
                PopModel pm = (PopModel) model;
                // The search starts at index 0 and matches against codes or descriptions,
                // depending on enteringCodes.
                index = DefaultPopModel.findMatch(pm, sKey, 0, enteringCodes, false);
                if (index > -1 && enteringCodes) {
                    String sCode = pm.getEntry(index).getCode();
                    // Case and the code's surrounding spaces are ignored, so typed "ab" fully
                    // matches the code "AB ".
                    keyedCompleteCode = sKey.equalsIgnoreCase(sCode.trim());
                }
            }
            return index;
        }

        public void actionPerformed(ActionEvent e) {
            im_buffer.setLength(0);
        }
    }

    /**
     * Adds a PopKeySelectionManager to this combo box.
     */
    protected KeySelectionManager createDefaultKeySelectionManager() {
        // 500 ms is the pause after which typed characters start a new search.
        return (KeySelectionManager) new PopKeySelectionManager(500);
    }

    // Standard JComboBox methods overrides

    /**
     * @overriding javax.swing.JComboBox#setSelectedItem
     */
    public void setSelectedItem(Object item) {
        setSelectedItem(item, false);
    }

    /**
     * Overridden to fire or not fire action events to the listeners.
     * Note: do not toggle the canFireAction flag elsewhere.
     */
    public void setSelectedItem(Object item, boolean fireAction) {
        // canFireAction applies only for this call; the finally block restores it even if the
        // lookup or model throws.
        canFireAction = fireAction;
        try {
            if (item == null || item instanceof PopModel.Entry) {
                dataModel.setSelectedItem(item);
            } else {
                // try to lookup the pop model for the actual matching entry so that code and description matches
                item = ((PopComboBoxModel) dataModel).getEntry(item);
                dataModel.setSelectedItem(item);
            }
            fireActionEvent();
        } finally {
            canFireAction = true;
        }
    }

    /**
     * @overriding javax.swing.JComboBox#selectedItemChanged()
     */
    protected void selectedItemChanged() {
        // A DESELECTED event fires for the previously remembered item and a SELECTED event for the
        // model's new one; a null on either side skips that event.
        if (selectedItemReminder != null) {
            fireItemStateChanged(new ItemEvent(this,
                    ItemEvent.ITEM_STATE_CHANGED,
                    selectedItemReminder,
                    ItemEvent.DESELECTED));
        }

        // set the new selected item.
        selectedItemReminder = getModel().getSelectedItem();

        if (selectedItemReminder != null) {
            fireItemStateChanged(new ItemEvent(this,
                    ItemEvent.ITEM_STATE_CHANGED,
                    selectedItemReminder,
                    ItemEvent.SELECTED));
        }
    }

    /**
     * Overridden to fire this action event only when not keyed and not 'canFireAction' is false.
     *
     * @overriding javax.swing.JComboBox#fireActionEvent
     */
    protected void fireActionEvent() {
        // Events are held back while canFireAction is off or while a keyed complete code is being
        // selected.
        if (!canFireAction || keyedCompleteCode) {
            return;
        }
        super.fireActionEvent();
    }

    /*
     * @overriding java.awt.Component#applyComponentOrientation
     */
    public void applyComponentOrientation(ComponentOrientation orient) {
        super.applyComponentOrientation(orient);
        if (getDisplayMode() == PopModelField.CODE_DESC) {
            // In CODE_DESC mode, CODE_RENDERER is set again after the orientation change.
            setRenderer(CODE_RENDERER);
        }
    }

    /**
     * PopCombo box add logic for SkinContainer support
     *
     * @overriding javax.swing.JComponent#getUIClassID
     */
    public String getUIClassID() {
        // In web skin mode, JComboBox's standard UI class ID is used instead of the PopComboBoxUI
        // key.
        if (AppContext.isWebSkin()) {
            return super.getUIClassID();
        }
        return uiClassID;
    }

    /**
     * Overridden so that requestFocus() is 'proxied' to the editor.
     *
     * @overriding javax.swing.JComboBox#requestFocus
     */
    public void requestFocus() {
        // An editable box with an editor hands focus to the editor component; otherwise focus is
        // requested only if the box is enabled.
        if (isEditable() && getEditor() != null) {
            getEditor().getEditorComponent().requestFocus();
        } else if (isEnabled()) {
            super.requestFocus();
        }
    }

    /**
     * The popup listener methods do nothing.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }
}
