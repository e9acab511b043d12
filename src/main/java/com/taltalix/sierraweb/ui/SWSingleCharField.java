/*
 * A one-character label that acts as a key-driven input. Each character in validChars gets a key
 * binding whose action shows that character and then notifies the registered action listeners on
 * the event thread. Backspace, Enter, Left and Right are passed to one optional listener each.
 * Editability decides whether the field can take focus and whether the focus and mouse listeners
 * are attached. Gaining or losing focus swaps between two colour pairs, and the focused flag
 * records which pair is showing. Under the web skin with AjaxSwing running, several characters are
 * bound to browser key codes and numeric keypad keys instead.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

//the SWSingleCharField considers 3 situations:
//non-editable: nonfocusable
//editable but unfocused: focusable, default color scheme
//editable and focused: focusable, "highlighted" color scheme
public class SWSingleCharField extends SWCenteredLabel {
    
    /**
     * Holds the key code of the main stroke bound for each valid character, plus the Backspace
     * code; clearActions empties it together with the maps.
     */
    private Set<Integer> boundKeys = new HashSet<Integer>();
    /**
     * Built up as "choices: " followed by each bound character in validChars order, so validChars
     * "ab" gives the tooltip "choices: ab".
     */
    private StringBuilder tooltip = new StringBuilder();
    
    /**
     * Listeners receive the accepted character as the event's action command; see notifyListeners.
     */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();
    
    /**
     * Each of these four slots holds at most one listener, replaced by its setter. While a slot is
     * null its key is still consumed by the binding but does nothing.
     */
    private ActionListener backspaceListener;
    private ActionListener enterListener;
    private ActionListener leftListener;
    private ActionListener rightListener;
    
    /**
     * setEditable keeps this flag in step with focusability and with whether focusListener and
     * mouseListener are attached.
     */
    boolean editable = true;
    private FocusListener focusListener;
    private MouseListener mouseListener;
    /**
     * The two unfocused colours and the two focused colours; focused records which pair is
     * currently applied, so the colour setters repaint only for the active state.
     */
    private Color background;
    private Color foreground;
    private Color focusedBackground;
    private Color focusedForeground;
    private boolean focused;
    /**
     * Every character here, including the space, gets its own binding and tooltip entry, in this
     * order.
     */
    protected String validChars = ".,abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789|_ ";
    
    public SWSingleCharField() {
        this(null, true);
    }
    
    public SWSingleCharField(boolean editable) {
        this(null, editable);
    }
    
    public SWSingleCharField(String chars) {
        this(chars, true);
    }
    
    /**
     * editable is assigned before updateCssClassEditable so the CSS class matches the argument. A
     * null chars keeps the default set. setupActions runs last so that it binds the chosen
     * validChars.
     */
    public SWSingleCharField(String chars, boolean editable) {
        this.editable = editable;
        updateCssClassEditable();
        
        //enable ability to limit chars when constructing
        if (chars != null) {
            this.validChars = chars;
        }
        // The starting colours equal the unfocused pair, which matches focused being false.
        setBackground(Color.lightGray);
        setOpaque(true);
        switchToFixedSizeMode();
        focused = false;
        background = Color.lightGray;
        foreground = Color.black;
        focusedBackground = Color.gray;
        focusedForeground = Color.white;
        setFont(optionscache.getInstance().getFont(OptionKey.EDITOR_FONT));
        focusListener = new FocusListener() {
            
            @Override
            public void focusLost(FocusEvent e) {
                setBackground(background);
                setForeground(foreground);
                focused = false;
            }
            
            @Override
            public void focusGained(FocusEvent e) {
                setBackground(focusedBackground);
                setForeground(focusedForeground);
                focused = true;
            }
        };
        mouseListener = new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a single left click requests focus. Double clicks and other buttons are
                // ignored, and the handled click is marked consumed.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                    e.consume();
                    requestFocusInWindow();
                }
            }
        };
        // The bindings live in the default (when-focused) input map, so a non-focusable,
        // non-editable field never reacts to keys. The listeners are attached only here and in
        // setEditable, so they are never added twice.
        if (editable) {
            //we set focusable for this class because of the actions,
            //and we add a focus listener to change colors
            setFocusable(true);
            addFocusListener(focusListener);
            addMouseListener(mouseListener);
        } else {
            setFocusable(false);
        }
        setupActions();
    }
    
    /**
     * Each colour setter stores the colour and applies it at once only if it belongs to the
     * current focus state; otherwise it takes effect at the next focus change.
     */
    public void setDefaultBackground(Color background) {
        this.background = background;
        if (!focused) {
            setBackground(background);
        }
    }
    
    public void setDefaultForeground(Color foreground) {
        this.foreground = foreground;
        if (!focused) {
            setForeground(foreground);
        }
    }
    
    public void setFocusedBackground(Color background) {
        focusedBackground = background;
        if (focused) {
            setBackground(background);
        }
    }
    
    public void setFocusedForeground(Color foreground) {
        focusedForeground = foreground;
        if (focused) {
            setForeground(foreground);
        }
    }
    
    public void setBackspaceActionListener(ActionListener listener) {
        backspaceListener = listener;
    }
    
    public void setEnterActionListener(ActionListener listener) {
        enterListener = listener;
    }
    
    public void setLeftActionListener(ActionListener listener) {
        leftListener = listener;
    }
    
    public void setRightActionListener(ActionListener listener) {
        rightListener = listener;
    }
    
    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }
    
    /**
     * The copy fixes which listeners run at the moment of the call. Each listener gets a new
     * ActionEvent with id 0 and the character as its command, delivered later on the event
     * dispatch thread, so it runs after the key action has returned.
     */
    private void notifyListeners(final String newValue) {
        //make a copy of the listeners in case another listener is added
        //before we get around to doing this invoke later
        final List<ActionListener> currentListeners = new ArrayList<ActionListener>(listeners);
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                for (ActionListener listener : currentListeners) {
                    ActionEvent evt = new ActionEvent(SWSingleCharField.this, 0, newValue);
                    listener.actionPerformed(evt);
                }
            }
        });
    }
    
    public boolean isEditable() {
        return editable;
    }
    
    /**
     * The listeners are attached or removed only on a real change, which stops duplicate listeners
     * when the same value is set twice. The CSS class is refreshed every time.
     */
    public void setEditable(boolean newEditable) {
        //only change the focus/mouse stuff if needed
        if (newEditable != this.editable) {
            this.editable = newEditable;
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
        updateCssClassEditable();
    }

    private void updateCssClassEditable() {
        // Called from the constructor and from setEditable, so the "cssClass" client property
        // follows every change of editability.
        this.putClientProperty("cssClass", (isEditable() ? "editable" : "non-editable"));
    }
    
    public JComponent asComponent() {
        return this;
    }
    
    /**
     * Rebuilds every binding from the current validChars; call it after changing validChars.
     * clearActions also removes the Backspace, Enter, Left and Right bindings, so setupActions has
     * to add them back, and the tooltip restarts from empty.
     */
    public void resetActions() {
        clearActions();
        setupActions();
    }
    
    /**
     * Only this component's own when-focused input map and its action map are cleared.
     */
    private void clearActions() {
        getInputMap().clear();
        getActionMap().clear();
        boundKeys.clear();
        tooltip.setLength(0);
    }
    
    /**
     * The value passed is a primitive char and an int, so Java chooses KeyStroke.getKeyStroke(int
     * keyCode, int modifiers), and the character's value is used as a key code for a key press.
     * This works for letters and digits because 'A'..'Z' and '0'..'9' have the same values as
     * VK_A..VK_Z and VK_0..VK_9.
     */
    private void addAction(char codeChar) {
        String actionName = "_TYPED_" + codeChar;
        // In the web skin the browser key codes are bound instead of the typed characters
        KeyStroke keyStroke;
        if( codeChar == '_' ) {
            // underscore
            actionName = "_underscore_chrome";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 189 -- browser key code for HYPHEN-MINUS, with shift
                keyStroke = KeyStroke.getKeyStroke(189, KeyEvent.SHIFT_DOWN_MASK);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == '-' ) {
            // dash
            actionName = "_dash_chrome";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 189 -- browser key code for HYPHEN-MINUS
                keyStroke = KeyStroke.getKeyStroke(189, 0);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == '~' ) {
            // tilde
            actionName = "_tilde";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 192 -- browser key code for ` ~, with shift
                keyStroke = KeyStroke.getKeyStroke(192, KeyEvent.SHIFT_DOWN_MASK);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == '.' ) {
            // decimal
            actionName = "_decimal";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 190 -- browser key code for PERIOD (normal period, not numpad)
                keyStroke = KeyStroke.getKeyStroke(190, 0);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == ',' ) {
            // comma
            actionName = "_comma";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 188 -- browser key code for COMMA (normal comma, not numpad)
                keyStroke = KeyStroke.getKeyStroke(188, 0);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == '?' ) {
            // question mark
            actionName = "_questionmark_chrome";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 191 -- browser key code for / ?, with shift
                keyStroke = KeyStroke.getKeyStroke(191, KeyEvent.SHIFT_DOWN_MASK);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if ( codeChar == '|' ) {
            // vertical bar
            actionName = "_verticalbar";
            if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                // 220 -- browser key code for BACKSLASH, with shift
                keyStroke = KeyStroke.getKeyStroke(220, KeyEvent.SHIFT_DOWN_MASK);
            } else {
                keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
            }
        } else if( ((int) codeChar) >= 65 && ((int) codeChar) <= 90 ) { // A-Z
            // An uppercase letter is bound to Shift plus its key: 'A' (65) becomes VK_A with
            // SHIFT_DOWN_MASK.
            keyStroke = KeyStroke.getKeyStroke(codeChar, KeyEvent.SHIFT_DOWN_MASK);

        } else if( ((int) codeChar) >= 97 && ((int) codeChar) <= 122 ) { // a-z
            // A lowercase letter is uppercased to get its key code, so 'a' binds the plain VK_A
            // key with no modifier, apart from 'A', which needs Shift.
            keyStroke =
                KeyStroke.getKeyStroke(Character.toUpperCase(codeChar), 0);
        } else {
            keyStroke = KeyStroke.getKeyStroke(codeChar, 0);
        }
        
        
        // The action captures codeChar. Listeners are notified only when addChar accepts the
        // value, so a subclass that returns false stops the notification.
        Action action = new AbstractAction(actionName) {
            
            @Override
            public void actionPerformed(ActionEvent ae) {
                String value = String.valueOf(codeChar);
                if (addChar(value)) {
                    notifyListeners(value);
                }
            }
        };
        // If two valid characters produce the same stroke, the later one replaces the earlier
        // binding in the input map, although both still appear in the tooltip.
        getInputMap().put(keyStroke, actionName);
        getActionMap().put(actionName, action);
        
        // In the web skin, the digits, '-' and '.' also get numeric keypad strokes that point to
        // the same action name, so both keys run one action.
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            if (((int) codeChar) >= 48 && ((int) codeChar) <= 57) {
                // Numeric keypad values '0'-'9'
                switch (codeChar) {
                    case '0':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, 0), actionName);
                        break;
                    case '1':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), actionName);
                        break;
                    case '2':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), actionName);
                        break;
                    case '3':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), actionName);
                        break;
                    case '4':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), actionName);
                        break;
                    case '5':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), actionName);
                        break;
                    case '6':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), actionName);
                        break;
                    case '7':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), actionName);
                        break;
                    case '8':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), actionName);
                        break;
                    case '9':
                        getInputMap().put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), actionName);
                        break;
                    default:
                } // end switch
            } else if ( codeChar == '-' ) {
                // Numeric Keypad key: SUBTRACT
                getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), actionName);
            } else if ( codeChar == '.' ) {
                // Numeric Keypad key: "."
                getInputMap().put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_DECIMAL, 0), actionName);
            }
        }
        // Only the main stroke's key code is recorded; the keypad strokes are not.
        boundKeys.add(keyStroke.getKeyCode());
        // The prefix is added once, when the tooltip is empty, which is after construction or
        // after clearActions.
        if (tooltip.length() == 0) {
            tooltip.append("choices: ");
        }
        tooltip.append(codeChar);
        setToolTipText(tooltip.toString());
    }
    
    /**
     * The four navigation actions look up their listener each time they fire, so a listener set
     * after construction still takes effect. The character bindings are added after the navigation
     * bindings, in validChars order.
     */
    private void setupActions() {
        String actionName = "_Backspace";
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), actionName);
        getActionMap().put(actionName, new AbstractAction(actionName) {
            
            @Override
            public void actionPerformed(ActionEvent ae) {
                if (backspaceListener != null) {
                    backspaceListener.actionPerformed(ae);
                }
            }
        });
        boundKeys.add(KeyEvent.VK_BACK_SPACE);
        
        actionName = "_Enter";
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionName);
        getActionMap().put(actionName, new AbstractAction(actionName) {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (enterListener != null) {
                    enterListener.actionPerformed(e);
                }
            }
        });
        
        actionName = "_Left";
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), actionName);
        getActionMap().put(actionName, new AbstractAction(actionName) {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (leftListener != null) {
                    leftListener.actionPerformed(e);
                }
            }
        });
        
        actionName = "_Right";
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), actionName);
        getActionMap().put(actionName, new AbstractAction(actionName) {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (rightListener != null) {
                    rightListener.actionPerformed(e);
                }
            }
        });
        
        int len = validChars.length();
        for (int i=0; i < len; i++) {
            addAction(validChars.charAt(i));
        }
    }
    
    /**
     * By default this replaces the shown text with the one character and always accepts it.
     * Overrides may check the value, and returning false suppresses the listener notification.
     */
    protected boolean addChar(String value) {
        setText(value);
        return true;
    }
    
    /**
     * Measures a temporary label showing "W" in the editor font one point larger, or in the
     * default label font three points larger when no editor font is set, so a 12-point editor font
     * is measured at 13 points. Setting the minimum, preferred and maximum sizes to that measure
     * stops layouts from stretching or shrinking the field.
     */
    protected void switchToFixedSizeMode() {
        Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
        JLabel temp = new JLabel("W");
        if (f == null) {
            f = temp.getFont();
            temp.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 3));
        } else {
            temp.setFont(new Font(f.getName(), f.getStyle(), f.getSize() + 1));
        }
        Dimension size = temp.getPreferredSize();
        Dimension newSize = new Dimension(size.width, size.height);
        setPreferredSize(newSize);
        setMinimumSize(newSize);
        setMaximumSize(newSize);
    }
    
    /**
     * Only the preferred size is cleared; the minimum and maximum sizes set by
     * switchToFixedSizeMode remain.
     */
    protected void switchToDynamicSizeMode() {
        setPreferredSize(null);
    }
}
