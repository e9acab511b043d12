package com.taltalix.core;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

/**
 * Used in conjunction with PopComboBox to maintain a text field which 
 * displays code/description pairs chosen from a PopModel.
 *
 */
public class PopModelField extends JTextField {

    public static final String VERSION = "150@(#) PopModelField.java 151.1@(#) 6/24/02 00:33:28";

    /**
     * Enumeration of modes for presenting the code/description pair. 
     * @see #getDisplayMode
     */
    public static class DisplayMode {
        private int id;
        private DisplayMode(int id) {
            this.id = id;
        }
    }
    public static DisplayMode CODE      = new DisplayMode(0);
    public static DisplayMode DESC      = new DisplayMode(1);
    public static DisplayMode CODE_DESC = new DisplayMode(2);
    
    /**
     * Programmatic text is ignored, so the field only ever shows text built by setEntry, which
     * writes through super.setText.
     */
    @Override
	public void setText(String text) {
    }
    
    @Override
	public void setCaret(Caret caret) {
        // Once an AutoSelectCaret is installed, later carets are refused, so the auto-select
        // behaviour cannot be replaced.
        if (getCaret() instanceof AutoSelectCaret) return;
        super.setCaret(caret);
    }

    /**
     * Keymap shared by all PopModelFields.
     */
    protected static Keymap sharedKeymap;
    protected static final String keymapName = "PopModelFieldMap";
     protected static final Action[] defaultActions = {
         new NextVisualPositionAction(
             DefaultEditorKit.forwardAction, false, javax.swing.SwingConstants.EAST),
         new NextVisualPositionAction(
             DefaultEditorKit.backwardAction, false, javax.swing.SwingConstants.WEST),
         new NextVisualPositionAction(
             DefaultEditorKit.selectionForwardAction, true, javax.swing.SwingConstants.EAST),
         new NextVisualPositionAction(
             DefaultEditorKit.selectionBackwardAction, true, javax.swing.SwingConstants.WEST),
         new DeletePrevCharAction(),
         new DeleteNextCharAction(),
    };
    public static class NextVisualPositionAction extends TextAction {
        private boolean select;
        private int direction;
        NextVisualPositionAction(String name, boolean select, int direction) {
            super(name);
            this.select = select;
            this.direction = direction;
        }
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getTextComponent(e);
            if (target != null) {
                Caret caret = target.getCaret();
                int dot = caret.getDot();
                Position.Bias[] bias = new Position.Bias[1];
                Point magicPosition = caret.getMagicCaretPosition();
                try {
                    // The remembered x position is used only for vertical moves. The default
                    // actions move only EAST or WEST.
                    if (magicPosition == null &&
                            (direction == javax.swing.SwingConstants.NORTH || 
                             direction == javax.swing.SwingConstants.SOUTH)) {
                        Rectangle r = target.modelToView(dot);
                        magicPosition = new Point(r.x,r.y);
                    }
                    dot = target.getUI().getNextVisualPositionFrom(
                        target, dot, Position.Bias.Forward, direction, bias);
                    // With AutoSelectCaret both calls still leave the text from the new dot to the
                    // end selected.
                    if (select) {
                        caret.moveDot(dot);
                    } else {
                        caret.setDot(dot);
                    }
                    if (magicPosition != null && (direction == javax.swing.SwingConstants.NORTH || direction == javax.swing.SwingConstants.SOUTH)) {
                        target.getCaret().setMagicCaretPosition(magicPosition);
                    }
                } catch (BadLocationException exc) {
                }
            }
        }
    }
    public static class DeletePrevCharAction extends TextAction {
        DeletePrevCharAction() {
            super("delete-previous");
        }
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getFocusedComponent();
            if (target != null) {
                int pos = target.getCaretPosition();
                if (pos > 0) {
                    // Nothing is deleted here. The text from the previous character to the end is
                    // selected, so the next typed character replaces it. At position 0 it only
                    // beeps.
                    target.setCaretPosition(target.getText().length());
                    target.moveCaretPosition(pos - 1);
                } else {
                    target.getToolkit().beep();
                }
            }
        }
    }
    public static class DeleteNextCharAction extends TextAction {
        DeleteNextCharAction() {
            super("delete-next");
        }
        public void actionPerformed(ActionEvent e) {
            JTextComponent target = getFocusedComponent();
            if (target != null) {
                // Forward delete is never allowed and only beeps.
                target.getToolkit().beep();
            }
        }
    }     
    /**
     * The action names here must equal the names of defaultActions for loadKeymap to bind them.
     * "delete-previous" and "delete-next" are the DeletePrevCharAction and DeleteNextCharAction
     * names.
     */
    protected static JTextComponent.KeyBinding[] bindings = {
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                DefaultEditorKit.forwardAction),
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                DefaultEditorKit.backwardAction),
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionForwardAction),
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK),
                DefaultEditorKit.selectionBackwardAction),
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke("typed \b"),
                DefaultEditorKit.deletePrevCharAction),
        new JTextComponent.KeyBinding(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
                DefaultEditorKit.deleteNextCharAction),
    };

    /**
     * Caret which will automatically keep the PopModelField selected.
     */
    public static class AutoSelectCaret extends DefaultCaret {
    
        /**
         * Set the caret location in the text component.
         */
        @Override
		public void setDot(int dot) {
            // The mark always goes to the end of the text, so any dot leaves everything after it
            // selected. With "Red (A1)" (length 8), setDot(3) selects offsets 3 to 8.
            JTextComponent target = getComponent();
            super.setDot(target.getText().length());
            // When select-all is on, the dot is forced to 0 whatever was asked, so the whole text
            // stays selected.
            if (target instanceof PopModelField && ((PopModelField) target).isSelectAll()) {
                super.moveDot(0);
            } else {
                super.moveDot(dot);
            }
        }

        /**
         * don't set the current position of the caret for the new location, but a mark for
         * the beginning of the selection.
         */
        @Override
		protected void positionCaret(MouseEvent e) {
            int offs;
            JTextComponent comp;
            Point pt;
            Position.Bias[] biasRet = new Position.Bias[1];
    
            comp = getComponent();
            pt = new Point(e.getX(), e.getY());
            offs = comp.getUI().viewToModel(comp, pt, biasRet);
            if (biasRet[0] == null) biasRet[0] = Position.Bias.Forward;
            // A press places the dot through setDot, so the text from the click to the end is
            // selected. Negative offsets are ignored.
            if (offs >= 0) setDot(offs);
        }

        @Override
		protected void moveCaret(MouseEvent e) {
            JTextComponent target = getComponent();
            // While select-all is on, dragging keeps the whole text selected.
            if (target instanceof PopModelField && ((PopModelField) target).isSelectAll()) {
                setDot(0);
            } else {
                super.moveCaret(e);
            }
        }

        /**
         * On a double click with the first mouse button inside a PopComboBox, 
         * displays the pop panel of that combo box if it is enabled.
         */
        @Override
		public void mouseClicked(MouseEvent e) {
            // Only a first-button double click inside an enabled PopComboBox opens its panel. All
            // other clicks get default handling.
            if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) &&
                    e.getClickCount() == 2
                    && getComponent().getParent() instanceof PopComboBox) {
                PopComboBox combo = (PopComboBox) getComponent().getParent();
                if (combo.isEnabled()) {
                    combo.showPopPanel();
                }
            } else {
                super.mouseClicked(e);
            }
        }
    }

    /**
     * Listens for input errors from the PopModelField, i.e. typed text which 
     * does not match any model entry.
     */
    public interface ErrorListener extends EventListener {
        /**
         * Notifies the listener that erroneous text was typed and needs to be 
         * replaced with letters which assure an entry in the model.
         */
        public abstract void replaceError(String text, int offs, PopModel.Entry currentEntry);
    }

    /**
     * Construct a PopModelField given a PopModel and the number of columns (where
     * a 'column' approximates the width of the character 'm').
     */
    public PopModelField(PopModel model, int columns) {
        super(columns);
        // The caret is installed before the model so it is in place when determineSelectAll runs.
        // After this, setCaret ignores other carets.
        setCaret(new AutoSelectCaret());
        setModel(model);
    }

    /**
     * Construct a PopModelField given a PopModel, the number of columns, whether
     * entries are limited to the model and the maximum entry length.
     */
     public PopModelField(PopModel model, int columns,boolean bLimitToList, int iMaxLength) {
        // These override the defaults of true and 5 set by the field initializers.
        this(model, columns);
    	m_bLimitToList = bLimitToList; 
    	m_maxEntryLength = iMaxLength;
    }
     
    /**
     * Accessor method for the PopModel bound to this text field.
     */
    public PopModel getModel() {
        return model;
    }
     
    /**
     * Mutator method for the PopModel bound to this text field.
     */
    public void setModel(PopModel model) {
        this.model = model;
        determineSelectAll();
    }

    /**
     * Accessor method for the PopModel.Entry displayed in this 
     * field.
     */
    public PopModel.Entry getEntry() {
        return entry;
    }

    /**
     * Returns the index of the PopModel.Entry which is displayed in this 
     * field.
     */
    public int getSelectedIndex() {
        // Returns -1 when there is no entry or no model.
        return (entry != null && model != null) ? model.getIndexOf(entry.getCode()) : -1;
    }
     
    /**
     * Mutator method for the PopModel.Entry displayed in this 
     * field.
     */
    public void setEntry(PopModel.Entry entry) {
        // The tooltip is cleared first and shows only the part the display mode hides. CODE_DESC
        // sets none.
        setToolTipText(null);
        if (entry != null) {
            StringBuffer buf = new StringBuffer();
            // Modes are compared by identity. Any mode other than CODE or DESC falls through to
            // the combined formats.
            if (displayMode == CODE) {
                buf.append(entry.getViewCode());
                setToolTipText(entry.getDescription());
            } else                                                                                                                                                                                                                            if (displayMode == DESC) {
                buf.append(entry.getDescription());
                setToolTipText(entry.getCode());
            } else if (isEnteringCodes()) {
                buf.append(entry.getViewCode());
                buf.append(' ');
                buf.append(entry.getDescription());
            } else {
                buf.append(entry.getDescription());
                buf.append(" (");
                buf.append(entry.getViewCode());
                buf.append(')');
            }
            super.setText(buf.toString());
            // Listeners are told only when the entry object changes. Clearing a shown entry with
            // null also tells them.
            if (entry != this.entry) {
                this.entry = entry;
                fireStateChanged();
            }
        } else {
            boolean changed = this.entry != null;
            this.entry = null;
            super.setText("");
            if (changed) fireStateChanged();
        }
    }

    /**
     * Accessor method for the DisplayMode of this field.
     * @see DisplayMode
     */
    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Mutator method for the DisplayMode of this field.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
    }

    private boolean enteringCodes = true;

    /**
     * Returns whether this field accepts codes or descriptions, with
     * or without autocompletion.
     */
    public boolean isEnteringCodes() {
        return enteringCodes;
    }

    /**
     * Sets whether this field accepts codes or descriptions, with
     * or without autocompletion.
     */
    public void setEnteringCodes(boolean b) {
        enteringCodes = b;
        determineSelectAll();
    }

    private boolean m_bSelectAll = false;

    /**
     * Returns whether typed in characters replace an entire code or description.
     */
    public boolean isSelectAll() {
        return m_bSelectAll;
    }

    /**
     * Calculates whether typed in characters replace an entire code or description.
     */
    private void determineSelectAll() {
        // This is judged from entry 0 only and applies only to code entry. It is recomputed only
        // in setModel and setEnteringCodes. An empty or null model turns it off.
        m_bSelectAll = false;
        if (isEnteringCodes()) { // autocomplete
            PopModel model = getModel();
            if (model != null && model.size() > 0) {
                PopModel.Entry entry = model.getEntry(0);
                m_bSelectAll = entry.getCode().length() == 1;
            }
        }
    }

    /** 
     * We need a listenerList for ChangeListeners, ErrorListeners and the subsidiary methods 
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Add a ChangeListener to the list that's notified each time the state changes,
     * in this case when the entry changes.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Remove a ChangeListener from the ChangeListener list
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    protected transient ChangeEvent  changeEvent = null;

    /**
     * Run each ChangeListener's stateChanged() method by calling fireStateChanged.
     */
    protected void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are interested in this event 
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // One ChangeEvent is created lazily and reused for every notification.
                if (changeEvent == null) changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Add a ErrorListener to the list that's notified when an 
     * error is discovered in input.
     */
    public void addErrorListener(ErrorListener l) {
        listenerList.add(ErrorListener.class, l);
    }

    /**
     * Remove a ErrorListener from the ErrorListener list
     */
    public void removeErrorListener(ErrorListener l) {
        listenerList.remove(ErrorListener.class, l);
    }

    /**
     * Run each ErrorListener's replaceError() method by calling fireError.
     * Beeps if there is no ErrorListener.
     */
    protected void fireError(String text, int offs) {
        // Listeners receive the entry shown before the failed input, along with the rejected text
        // and its start offset.
        PopModel.Entry entry = getEntry();
        boolean fired = false;
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those that are interested in this event 
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ErrorListener.class) {
                ((ErrorListener) listeners[i + 1]).replaceError(text, offs, entry);
                fired = true;
            }
        }
        // Without an ErrorListener the user gets only a beep.
        if (!fired) {
            getToolkit().beep();
        }
    }

    /**
     * Replaces the selected text with the given characters and displays the 
     * matching PopModel entry, selecting the autocompleted part.
     * <p>
     * If the new text matches no PopModel entry and the field is limited to the
     * list, the ErrorListeners are notified (or a beep is emitted if there are none)
     * and the field is left unchanged. Otherwise a new entry holding the text is shown.
     */
    @Override
	public void replaceSelection(String text) {
        if (model == null) {
            getToolkit().beep();
            return;
        }
        // The defaults replace the first m_maxEntryLength characters. StringBuffer.replace clamps
        // the end to the text length, so with the default 5 and text "AB", typing "C" gives "C".
        int start = 0, end = m_maxEntryLength;
        StringBuffer buf = new StringBuffer(getText());
        // A selection starting at the maximum length means the field is full. In that case start
        // and end keep their defaults and the typed text replaces the whole entry.
        if (getSelectionStart() == m_maxEntryLength) { // want to leave the selection!!!
            selectAll();
        } else {
            start = getSelectionStart();
            end = getSelectionEnd();
        }

        buf.replace(start, end, text);
        int index = DefaultPopModel.findMatch(model, buf.toString(), 0, isEnteringCodes(), false);
        if (index > -1) {
            PopModel.Entry e = model.getEntry(index);
            setEntry(e);
            if (isSelectAll()) { // want to leave the selection!!!
                selectAll();
            } else {
                // Caret to the end, then back to just after the typed text, so the autocompleted
                // rest stays selected. Typing "A" at 0 into a match "ABC" selects "BC".
                setCaretPosition(getText().length());
                moveCaretPosition(start + text.length());
            }
            // Once the typed text equals the whole code (or description), everything is selected
            // so the next keystroke starts a new entry.
            boolean complete = isEnteringCodes() ? 
                    e.getViewCode().equals(buf.toString()) :
                    e.getDescription().equals(buf.toString());
            if (complete) { // want to leave the selection!!!
                selectAll();
            }
        } else {
        	
        	// With limit-to-list, a non-matching text leaves entry and text unchanged and only
        	// reports the error.
        	if(m_bLimitToList == true){
        	 fireError(buf.toString(), start);
        	}else {
        		
        		// Otherwise the typed text becomes an entry of its own with an empty description.
        		DefaultPopModel.Entry e = new DefaultPopModel.Entry(buf.toString(), "");
        		setEntry(e);
	            if (isSelectAll()) { // want to leave the selection!!!
	                selectAll();
	            } else {
	                setCaretPosition(getText().length());
	                moveCaretPosition(Math.min(start + text.length(), getText().length()));
	            }
	            if (buf.length() == m_maxEntryLength) { // want to leave the selection!!!
	                selectAll();
	            }
        	
        	}
        }
    }
 
    /**
     * Select the entire contents of this text component.
     */
    @Override
	public void selectAll() {
        // This only sets the dot. With AutoSelectCaret, setDot(0) puts the mark at the end, so the
        // whole text ends up selected.
        setCaretPosition(0);
    }
      
    /**
     * Attach the keymap which maps the arrow, backspace and delete 
     * keystrokes to autocompletion actions.
     */
    @Override
	public void setKeymap(Keymap map) {
        if (map == null) {
            super.setKeymap(null);
            // Passing null also clears the shared keymap, so the next field rebuilds it.
            sharedKeymap = null;
        } else {
            // share a single keymap between all these text fields
            if (getKeymap() == null) {
                // Only the first field builds the shared keymap, parented to the map it was given.
                // Later fields reuse it and their own map is dropped. Removing the named keymap
                // first keeps addKeymap from reusing a stale one.
                if (sharedKeymap == null) {
                    removeKeymap(keymapName);
                    sharedKeymap = addKeymap(keymapName, map);
                    loadKeymap(sharedKeymap, bindings, defaultActions);
                }
                map = sharedKeymap;
            }
            super.setKeymap(map);
        }
    }

    private PopModel model;
    private PopModel.Entry entry;
    private DisplayMode displayMode = CODE;
    
    private boolean    m_bLimitToList		= true;
    private int        m_maxEntryLength	= 5;

}
