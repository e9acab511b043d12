/*
 * Shows a value as a row of one-character fields on a panel, adding and removing fields as text is
 * set or typed and moving focus between them with the key actions each field reports. One shared
 * index, pos, tracks the focused field: the local focus listener updates it on every focus gain,
 * and the typing, backspace, arrow and enter handlers built in the constructor all act relative to
 * it. Outside focus listeners hear only about focus crossing the panel's edge. Moving past either
 * end, or blanking before the first field, is handed to listeners the owner supplies. Record
 * element validators supply the maximum length and the colour of each range of fields.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.spfld;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;
import com.taltalix.text.SpField;
import com.taltalix.text.Validator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel of single-character fields that are edited in overwrite mode.
 * <p/>
 * Focus events of the child fields are only passed on to the registered
 * focus listeners when focus enters or leaves the panel as a whole.
 */
public class SWOverwriteTextField extends JPanel {
    /**
     * Character fields in display order; entry i is also child component i of the panel, which
     * trimToLength and removePrevField rely on when they remove by index.
     */
    private List<SWSingleCharField> fields;
    /**
     * Index in fields of the field that last gained focus; the typing, backspace and arrow
     * handlers all work from it.
     */
    private int pos;
    /**
     * Upper bound on positions; 0 means no fixed limit, so atLastPos falls back to the field count
     * or the current content.
     */
    private int max;
    private boolean editable;
    /**
     * Outside listeners that get only the events the externalize methods forward when focus
     * crosses the panel's edge.
     */
    private List<FocusListener> focusListeners;
    private List<MouseListener> mouseListeners;
    /**
     * Listeners attached to every child field, including fields that addField creates later.
     */
    private List<FocusListener> localFocusListeners;
    private List<ActionListener> changeListeners;
    /**
     * Shared handlers that addField installs on every field, so all fields drive the same panel
     * state.
     */
    private ActionListener keyActionListener;
    private ActionListener backspaceListener;
    private ActionListener enterListener;
    private ActionListener leftListener;
    private ActionListener rightListener;
    private ActionListener nextFieldListener;
    private ActionListener prevFieldListener;
    private ActionListener blankPrevFieldListener;
    /**
     * Owner-supplied target for the enter key; may stay null, in which case enter does nothing.
     */
    private ActionListener externalEnteredListener;
    /**
     * Characters each field accepts; endChars are added for every field, and beginningChars only
     * for the first field when endChars is also set.
     */
    private String validChars;
    private String endChars;
    private String beginningChars;

    public SWOverwriteTextField() {
        this(0);
    }

    public SWOverwriteTextField(int max) {
        super();
        // Zero gaps so the fields render as one continuous run of text.
        this.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        this.max = max;

        pos = 0;
        fields = new ArrayList<SWSingleCharField>();
        changeListeners = new ArrayList<ActionListener>();
        focusListeners = new ArrayList<FocusListener>();
        mouseListeners = new ArrayList<MouseListener>();
        localFocusListeners = new ArrayList<FocusListener>();
        // Registered before any field exists; addLocalFocusListenersToField copies it onto each
        // field created afterwards.
        this.addLocalFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent e) {
                // did we actually move within our own field?
                Component targetComponent = e.getOppositeComponent();
                // Moving from one child field to another gives a child as the opposite component,
                // so no lost event is passed on; tabbing to another widget does pass it on.
                boolean stillFocused = false;
                if (targetComponent instanceof SWSingleCharField) {
                    if (isChild((SWSingleCharField) targetComponent)) {
                        stillFocused = true;
                    }
                }
                if (!stillFocused) {
                    externalizeFocusLost(e);
                }
            }

            @Override
            public void focusGained(final FocusEvent e) {
                Object source = e.getSource();
                if (source instanceof SWSingleCharField) {
                    SWSingleCharField field = (SWSingleCharField) source;
                    // Every gain, internal or not, moves pos, so later key handling follows the
                    // field that actually holds focus.
                    setPosAtField(field);
                    boolean newFocus = true;
                    Component targetComponent = e.getOppositeComponent();
                    if (targetComponent instanceof SWSingleCharField) {
                        if (isChild((SWSingleCharField) targetComponent)) {
                            newFocus = false;
                        }
                    }
                    if (newFocus) {
                        externalizeFocusGained(e);
                    }
                }
            }
        });
        // Runs after a character is entered in a field: change listeners are told first, then
        // focus advances.
        this.keyActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                notifyChanged();
                focusNext();
            }
        };
        // On an empty field, or one holding an end char, backspace deletes the previous field;
        // otherwise it blanks the previous field with a space and moves back.
        this.backspaceListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (afterLastChar()) {
                    removePrevField();
                } else {
                    blankPrevField();
                }
                notifyChanged();
            }
        };
        this.enterListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (externalEnteredListener != null) {
                    externalEnteredListener.actionPerformed(e);
                }
            }
        };
        this.leftListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                focusPrev();
            }
        };
        this.rightListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                focusNext();
            }
        };
        // editable starts false, so this call is a change of state and installs the restricted
        // traversal policy.
        this.setEnabled(true);
    }

    /**
     * Whether the given field is one of this panel's character fields.
     */
    public boolean isChild(SWSingleCharField fldToCheck) {
        for (SWSingleCharField fld: fields) {
            if (fld.equals(fldToCheck)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These fluent setters are read only when addField builds a field, and by addKeyTyped, so set
     * them before setText or any other call that creates fields.
     */
    public SWOverwriteTextField limitToChars(final String chars) {
        this.validChars = chars;

        return this;
    }

    public SWOverwriteTextField setEndChars(final String endChars) {
        this.endChars = endChars;

        return this;
    }

    public SWOverwriteTextField setBeginningChars(final String beginningChars) {
        this.beginningChars = beginningChars;

        return this;
    }

    /**
     * Resizes the field list to the text length, then puts one character in each field. Empty text
     * still leaves one field. Example: "AB" with 4 fields and pos 3 trims to 2 fields, fills A and
     * B, then sets pos to 1 and focuses that field.
     */
    public void setText(final String text) {
        int len = text.length();
        this.trimToLength(len);
        for (int i = this.fields.size(); i < len; i++) {
            addField();
        }
        for (int i = 0; i < len; i++) {
            SWSingleCharField field = this.fields.get(i);
            field.setText(String.valueOf(text.charAt(i)));
        }
        if (len == 0) {
            addField();
            len = 1;
        }
        // Keeps pos a valid index after trimming.
        if (this.pos >= len) {
            this.pos = len - 1;
            this.fields.get(this.pos).requestFocusInWindow();
        }
    }

    /**
     * Concatenates each field's text; a blanked field contributes a space.
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (SWSingleCharField field : this.fields) {
            text.append(field.getText());
        }
        return text.toString();
    }

    /**
     * The traversal policy is swapped only when the state changes, while the editable flag is
     * pushed to every existing field each time.
     */
    public void setEnabled(final boolean flag) {
        if (editable != flag) {
            if (flag) {
                this.noTabbing();
            } else {
                this.removeTabbingControl();
            }
        }
        this.editable = flag;
        for (SWSingleCharField field : this.fields) {
            field.setEditable(flag);
        }
    }

    public boolean isEnabled() {
        return this.editable;
    }

    public void setPrevFieldListener(final ActionListener listener) {
        this.prevFieldListener = listener;
    }

    public void setNextFieldListener(final ActionListener listener) {
        this.nextFieldListener = listener;
    }

    public void setBlankPrevFieldListener(final ActionListener listener) {
        this.blankPrevFieldListener = listener;
    }

    public void setEnteredFieldListener(final ActionListener listener) {
        this.externalEnteredListener = listener;
    }

    /**
     * Listeners are also recorded so addField can attach them to fields created later.
     */
    @Override
    public void addMouseListener(final MouseListener mouseListener) {
        super.addMouseListener(mouseListener);
        this.mouseListeners.add(mouseListener);
        for (SWSingleCharField field : this.fields) {
            field.addMouseListener(mouseListener);
        }
    }

    public void addMouseListenersToField(SWSingleCharField field) {
        for (MouseListener mouseListener : this.mouseListeners) {
            field.addMouseListener(mouseListener);
        }
    }

    /**
     * Kept in a local list rather than registered on the panel, so these listeners receive only
     * the boundary events forwarded by the externalize methods.
     */
    public void addFocusListener(FocusListener focusListener) {
        this.focusListeners.add(focusListener);
    }

    private void externalizeFocusGained(FocusEvent e) {
        for (FocusListener focusListener : this.focusListeners) {
            focusListener.focusGained(e);
        }
    }

    private void externalizeFocusLost(FocusEvent e) {
        for (FocusListener focusListener : this.focusListeners) {
            focusListener.focusLost(e);
        }
    }

    private void addLocalFocusListener(FocusListener focusListener) {
        this.localFocusListeners.add(focusListener);
        for (SWSingleCharField field : this.fields) {
            field.addFocusListener(focusListener);
        }
    }

    private void addLocalFocusListenersToField(SWSingleCharField field) {
        for (FocusListener focusListener : this.localFocusListeners) {
            field.addFocusListener(focusListener);
        }
    }

    /**
     * True when the current field is empty or holds an end char, meaning the position sits past
     * the content.
     */
    private boolean afterLastChar() {
        String currentChar = fields.get(this.pos).getText();
        if (currentChar.isEmpty()) {
            return true;
        }
        if (this.endChars != null && this.endChars.indexOf(currentChar) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Three rules, tried in order: with a max, last when pos reaches max-1 (max 5 gives pos 4);
     * when read-only, last at the final field; otherwise last when the current field is past the
     * content.
     */
    private boolean atLastPos() {
        if (this.max > 0) {
            return this.pos >= this.max-1;
        }
        if (!this.editable) {
            return this.pos == this.fields.size()-1;
        }
        return this.afterLastChar();
    }

    /**
     * Works from the end down to len, removing the list entry and the child component at the same
     * index so the two stay aligned; a len at or above the size removes nothing.
     */
    private void trimToLength(int len) {
        for (int i = fields.size() -1; i >= len; i--) {
            fields.remove(i);
            remove(i);
        }
    }

    /**
     * Returns false when the current field holds an ordinary character; otherwise drops every
     * field after pos and returns true.
     */
    private boolean removeAfterEndChar() {
        String currentChar = fields.get(this.pos).getText();
        if (!currentChar.isEmpty() && (this.endChars == null || this.endChars.indexOf(currentChar) < 0)) {
            return false;
        }
        if (this.pos < fields.size() - 1) {
            this.trimToLength(this.pos + 1);
        }
        return true;
    }

    /**
     * The first field accepts valid, beginning and end chars when both extras are set; other
     * fields accept valid plus any end chars. Each field gets the panel colours, the shared
     * handlers and the stored listeners, and revalidate lays out the new child.
     */
    private void addField() {
        SWSingleCharField field;
        if (this.fields.size() == 0 && this.beginningChars != null && this.endChars != null) {
            field = new SWSingleCharField(this.validChars.concat(this.beginningChars).concat(this.endChars));
        } else if (this.endChars != null) {
            field = new SWSingleCharField(this.validChars.concat(this.endChars));
        } else {
            field = new SWSingleCharField(this.validChars);
        }
        field.setDefaultBackground(this.getBackground());
        field.setDefaultForeground(this.getForeground());
        field.addActionListener(keyActionListener);
        field.setBackspaceActionListener(backspaceListener);
        field.setEnterActionListener(enterListener);
        field.setLeftActionListener(leftListener);
        field.setRightActionListener(rightListener);
        addMouseListenersToField(field);
        addLocalFocusListenersToField(field);
        this.fields.add(field);
        this.add(field);
        this.revalidate();
    }

    /**
     * Does not change pos itself; pos moves when the resulting focus gain arrives.
     */
    private void focusPrev() {
        if (this.pos > 0) {
            int nextPos = this.pos - 1;
            this.fields.get(nextPos).requestFocusInWindow();
        } else if (this.prevFieldListener != null) {
            this.prevFieldListener.actionPerformed(null);
        }
    }

    /**
     * With no max, fields are added one at a time as typing reaches the end, so the field count
     * follows the content. At the last position, control passes to the next-field listener. When
     * the current field was blank or held an end char, fields after it are removed first.
     */
    private void focusNext() {
        if (!this.atLastPos()) {
            int nextPos = this.pos + 1;
            if (nextPos == fields.size()) {
                this.addField();
            }
            this.fields.get(nextPos).requestFocusInWindow();
        } else if (this.nextFieldListener != null) {
            boolean isEnd = this.removeAfterEndChar();
            this.nextFieldListener.actionPerformed(null);
            if (isEnd) {
                // Deferred so it runs after the events already queued; it removes the field at pos
                // and all after it, using pos as it stands when the runnable runs.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        trimToLength(pos);
                        revalidate();
                    }
                });
            }
        }
    }

    /**
     * Compares by identity; pos stays unchanged if the field is not found.
     */
    private void setPosAtField(SWSingleCharField field) {
        int len = this.fields.size();
        for (int i = 0; i < len; i++) {
            if (fields.get(i) == field) {
                this.pos = i;
            }
        }
    }

    /**
     * Writes a space rather than removing the field, so the length is kept. At the first field it
     * delegates only when both the prev and blank listeners are set.
     */
    private void blankPrevField() {
        if (this.pos > 0) {
            SWSingleCharField fld = fields.get(this.pos-1);
            fld.setText(" ");
            this.revalidate();
            this.focusPrev();
        } else if (this.prevFieldListener != null && this.blankPrevFieldListener != null) {
            this.blankPrevFieldListener.actionPerformed(null);
        }
    }

    /**
     * pos is decremented first so the same index removes the previous field from both the list and
     * the panel.
     */
    private void removePrevField() {
        if (this.pos > 0) {
            this.pos--;
            this.fields.remove(this.pos);
            this.remove(this.pos);
            this.revalidate();
        } else if (this.prevFieldListener != null && this.blankPrevFieldListener != null) {
            this.blankPrevFieldListener.actionPerformed(null);
        }
    }

    private void removeTabbingControl() {
        this.setFocusTraversalPolicyProvider(false);
        this.setFocusTraversalPolicy(null);
    }

    /**
     * Returns null for after and before, so Tab does not step between character fields, while
     * entering the panel lands on the first component.
     */
    private void noTabbing() {
        this.setFocusTraversalPolicyProvider(true);
        this.setFocusTraversalPolicy(new FocusTraversalPolicy()
        {
            public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                return null;
            }

            public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                return null;
            }

            public Component getFirstComponent(final Container aContainer) {
                return getFirstComponentToFocus();
            }

            public Component getLastComponent(final Container aContainer) {
                return getFirstComponentToFocus();
            }

            public Component getDefaultComponent(final Container aContainer) {
                return getFirstComponentToFocus();
            }
        });
    }

    /**
     * Child component 0, which is the first field; the panel must already hold at least one field.
     */
    public Component getFirstComponentToFocus() {
        return this.getComponent(0);
    }

    /**
     * Listeners receive a null event, so they must not read from it.
     */
    private void notifyChanged() {
        for (ActionListener listener : this.changeListeners) {
            listener.actionPerformed(null);
        }
    }

    public void addChangeActionListener(ActionListener listener) {
        this.changeListeners.add(listener);
    }

    /**
     * The null check covers calls made from the superclass constructor before fields is assigned;
     * fields added later take the colour in addField.
     */
    public void setBackground(final Color bg) {
        super.setBackground(bg);
        if (this.fields != null) {
            for (SWSingleCharField field: this.fields) {
                field.setDefaultBackground(bg);
            }
        }
    }

    public void setForeground(final Color fg) {
        super.setForeground(fg);
        if (this.fields != null) {
            for (SWSingleCharField field: this.fields) {
                field.setDefaultForeground(fg);
            }
        }
    }

    /**
     * Computes max for one element: a length validator's max length, or for variable length the
     * smaller of that and the formatted content's length; for a popup-model validator, the first
     * code's length; otherwise 1. Example: max length 10 with content "ABC" gives 3. A null
     * element leaves max 0, meaning no limit.
     */
    public void setMaxBasedOnElement(RecordElement element) {
        this.max = 0;
        if (element != null) {
            int len = 1;
            Validator v = element.getValidator();
            if (v == null && element instanceof SpField) {
                spfld.Entry entry = ((SpField) element).getSpfldEntry();
                v = Validator.getSpFieldValidator(entry);
            }
            if (v instanceof Validator.LengthValidator) {
                Validator.LengthValidator lv = (Validator.LengthValidator) v;
                len = lv.getMaxLen();
                if (!lv.hasFixedLength()) {
                    String childContent = FieldUtils.getFormattedContent(element);
                    int curLen = childContent.length();
                    if (curLen < len) {
                        len = curLen;
                    }
                }
            } else if (v instanceof PopModelValidator) {
                PopModelValidator pmv = (PopModelValidator) v;
                Set<String> codes = pmv.getModel().codes();
                if (codes.size() > 0) {
                    len = codes.iterator().next().length();
                }
            }
            this.max += len;
        }
    }

    /**
     * Works out each element's length as setMaxBasedOnElement does and colours that many
     * consecutive fields with the foreground and background at the same index. Example: lengths 2
     * and 3 colour fields 0–1, then 2–4. Positions past the field count are skipped, but the
     * counter still advances. fgs and bgs must be at least as long as elements.
     */
    public void setColors(List<RecordElement> elements, List<Color> fgs, List<Color> bgs) {
        int numFields = fields.size();
        int pos = 0;
        int numElements = elements.size();
        for (int i = 0; i < numElements; i++) {
            int len = 1;
            RecordElement element = elements.get(i);
            Validator v = element.getValidator();
            if (v == null && element instanceof SpField) {
                spfld.Entry entry = ((SpField) element).getSpfldEntry();
                v = Validator.getSpFieldValidator(entry);
            }
            if (v instanceof Validator.LengthValidator) {
                Validator.LengthValidator lv = (Validator.LengthValidator) v;
                len = lv.getMaxLen();
                if (!lv.hasFixedLength()) {
                    String childContent = FieldUtils.getFormattedContent(element);
                    int curLen = childContent.length();
                    if (curLen < len) {
                        len = curLen;
                    }
                }
            } else if (v instanceof PopModelValidator) {
                PopModelValidator pmv = (PopModelValidator) v;
                Set<String> codes = pmv.getModel().codes();
                if (codes.size() > 0) {
                    len = codes.iterator().next().length();
                }
            }
            Color fg = fgs.get(i);
            Color bg = bgs.get(i);
            for (int j = 0; j < len; j++) {
                if (pos < numFields) {
                    SWSingleCharField field = fields.get(pos);
                    field.setDefaultForeground(fg);
                    field.setDefaultBackground(bg);
                }
                pos++;
            }
        }
    }

    public void focusOnFirstComponent() {
        this.getFirstComponent().requestFocusInWindow();
    }

    public void focusOnLastComponent() {
        this.getLastComponent().requestFocusInWindow();
    }

    /**
     * Needs at least one field; with none, the index would be -1.
     */
    public void focusAndBlankLastComponent() {
        int numFields = fields.size();
        SWSingleCharField fld = fields.get(numFields - 1);
        fld.setText(" ");
        this.getLastComponent().requestFocusInWindow();
    }

    /**
     * Creates a field when the panel is empty, so callers always get a component back.
     */
    public JComponent getFirstComponent() {
        if (this.fields.size() == 0) {
            this.addField();
        }
        return this.fields.get(0);
    }

    public JComponent getLastComponent() {
        int numFields = fields.size();
        if (numFields == 0) {
            addField();
            return fields.get(0);
        } else {
            return fields.get(numFields - 1);
        }
    }

    public JComponent getCurrentComponent() {
        return this.fields.get(this.pos);
    }

    /**
     * Takes the character from the key char, then lets the raw key codes below override it. The
     * accepted set combines valid, beginning and end chars, whatever the position. A match is
     * passed to setText and focus advances; any other key is ignored.
     */
    public void addKeyTyped(KeyEvent e) {
        String keyTyped = String.valueOf(e.getKeyChar());
        StringBuffer allValidChars = new StringBuffer(this.validChars)
            .append(this.beginningChars != null ? this.beginningChars : "")
            .append(this.endChars != null ? this.endChars : "");
        int keyCode = e.getKeyCode();
        int keyModifiers = e.getModifiersEx();

        // map some key codes directly to their characters
        if (keyCode == 188) {
            keyTyped = ",";
        } else if (keyCode == 189) {
            // Compared for equality, so only shift on its own gives "_"; any other modifier held
            // with it gives "-".
            if (keyModifiers == KeyEvent.SHIFT_DOWN_MASK) {
                keyTyped = "_";
            } else {
                keyTyped = "-";
            }
        } else if (keyCode == KeyEvent.VK_BACK_QUOTE) {
            keyTyped = "~";
        } else if (keyCode == 190) {
            keyTyped = ".";
        } else if (keyCode == 191) {
            keyTyped = "?";
        } else if (keyCode == 220) {
            keyTyped = "|";
        } else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) {
            // keypad numbers
            switch (keyCode) {
                case KeyEvent.VK_NUMPAD0: keyTyped = "0"; break;
                case KeyEvent.VK_NUMPAD1: keyTyped = "1"; break;
                case KeyEvent.VK_NUMPAD2: keyTyped = "2"; break;
                case KeyEvent.VK_NUMPAD3: keyTyped = "3"; break;
                case KeyEvent.VK_NUMPAD4: keyTyped = "4"; break;
                case KeyEvent.VK_NUMPAD5: keyTyped = "5"; break;
                case KeyEvent.VK_NUMPAD6: keyTyped = "6"; break;
                case KeyEvent.VK_NUMPAD7: keyTyped = "7"; break;
                case KeyEvent.VK_NUMPAD8: keyTyped = "8"; break;
                case KeyEvent.VK_NUMPAD9: keyTyped = "9"; break;
            }
        } else if (keyCode == KeyEvent.VK_DECIMAL) {
            keyTyped = ".";
        } else if (keyCode == KeyEvent.VK_SUBTRACT) {
            keyTyped = "-";
        }

        // Substring check against the combined set; since keyTyped is a single character, this is
        // a membership test.
        if (allValidChars.toString().contains(keyTyped)) {
            setText(keyTyped);
            this.focusNext();
        }
    }

    public int getMax() {
        return max;
    }

}
