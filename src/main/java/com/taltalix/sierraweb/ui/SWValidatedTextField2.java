/*
 * Single-line text field for one part of a number, limited to digits plus optionally a minus sign
 * and a group separator by a DocumentFilter that the int constructor installs. Left, Right and
 * Backspace at the edge of the text notify listeners set by the owning SWTextAmountField2 instead
 * of moving the caret or deleting. Under AjaxSwing, where there is no caret position, those keys
 * always notify the listeners. Key releases other than Enter notify change listeners, focus loss
 * notifies the record editor listener, and mouse clicks are forwarded to the parent. replaceText
 * maps browser key codes to characters and replaces the whole text with the typed one.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * JTextField subclass that only accepts numeric input.
 */
public class SWValidatedTextField2 extends JTextField
{
    /**
     * Digits passed to AppContext.filterChars on every paint; the DocumentFilter builds its own
     * patterns instead of using this.
     */
    private static final String VALID_CHARS = "0123456789";

    /**
     * Length limit checked by replaceChar. Only values above zero apply, so the default -1 means
     * no limit. Example: with 3, text "123" makes replaceChar return false.
     */
    private int maxChars = -1;

    /**
     * Decimal point character: replaceChar ignores it, and paint passes it to
     * AppContext.filterDecimal.
     */
    private char decimal = '.';

    /**
     * Group separator, accepted by the DocumentFilter only while containerInFocus is false.
     */
    private char separator = ',';

    /**
     * Owning amount field. It receives forwarded mouse clicks and is the first-choice event source
     * for the record editor listener, so it must be set through setParent before the field is
     * clicked.
     */
    private SWTextAmountField2 parent;

    /**
     * Called when Right is pressed at the end of the text with no selection, or on any Right under
     * AjaxSwing.
     */
    private ActionListener rightActionListener;

    /**
     * Called when Left or Backspace is pressed at position 0 with no selection, or on any Left or
     * Backspace under AjaxSwing.
     */
    private ActionListener leftActionListener;

    /**
     * Notified on focus loss through notifyRecordEditorListener.
     */
    private ActionListener recordEditorListener;

    /**
     * Notified with a null event after each key release other than Enter; the int constructor
     * replaces it with a new empty list as its last step.
     */
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    /**
     * When false, paint right-aligns the field through AppContext.
     */
    private boolean isFractionalPart = false;

    /**
     * Adds '-' to the accepted characters; the patterns accept it at any position and any number
     * of times.
     */
    private boolean allowNegativeValues = false;
    // True while the container the number is part of has focus
    private boolean containerInFocus = false;

    /**
     * Keeps the default document and key bindings. The filter, key actions and listeners set up by
     * the int constructor are not installed here.
     */
    public SWValidatedTextField2()
    {
    }

    public SWValidatedTextField2(int cols)
    {
        // Each of the three key overrides looks up the action currently bound to the key, binds
        // the key to a new name, and keeps the old action to call when the caret is away from the
        // edge.
        super(cols);
        // Replace the left arrow action: at the start of the field, notify the left action listener
        // instead of moving the caret.
        String actionName = "_Left";
        Object existingActionName = this.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
        final Action existingLeftAction = this.getActionMap().get(existingActionName);
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), actionName);
        this.getActionMap().put(actionName, new AbstractAction(actionName) {
            public void actionPerformed(ActionEvent e) {
                // The AjaxSwing check runs on every key press, so the same field changes behaviour
                // with the runtime mode.
                if (AjaxSwingManager.isAjaxSwingRunning()) {
                    // No caret position for webskin....
                    if (leftActionListener != null)
                        leftActionListener.actionPerformed(e);
                } else if (getCaretPosition() != 0 || getSelectedText() != null) {
                    existingLeftAction.actionPerformed(e);
                } else {
                    if (leftActionListener != null)
                        leftActionListener.actionPerformed(e);
                }
            }
        });

        // Add a custom action listener to the right arrow key itself
        actionName = "_Right";
        existingActionName = this.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
        final Action existingRightAction = this.getActionMap().get(existingActionName);
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), actionName);
        this.getActionMap().put(actionName, new AbstractAction(actionName) {
            public void actionPerformed(ActionEvent e) {
                if (AjaxSwingManager.isAjaxSwingRunning()) {
                    // No caret position for webskin....
                    if (rightActionListener != null)
                        rightActionListener.actionPerformed(e);
                } else if (getCaretPosition() != getText().length() || getSelectedText() != null) {
                    // Example: with text "123" and the caret at 2, Right moves the caret normally;
                    // with the caret at 3 and nothing selected, control passes to
                    // rightActionListener.
                    existingRightAction.actionPerformed(e);
                } else {
                    if (rightActionListener != null) {
                        rightActionListener.actionPerformed(e);
                    }
                }
            }
        });

        // Add a custom action listener to the backspace key itself
        actionName = "_Backspace";
        existingActionName = this.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
        final Action existingBackspaceAction = this.getActionMap().get(existingActionName);
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), actionName);
        this.getActionMap().put(actionName, new AbstractAction(actionName) {
            public void actionPerformed(ActionEvent e) {
                if (AjaxSwingManager.isAjaxSwingRunning()) {
                    // No caret position for webskin....
                    if (leftActionListener != null)
                        leftActionListener.actionPerformed(e);
                } else if (getCaretPosition() != 0 || getSelectedText() != null) {
                    // Deletes normally when there is a selection or a character before the caret.
                    // At position 0 with no selection nothing is deleted and the left listener is
                    // notified, the same rule as the Left key.
                    existingBackspaceAction.actionPerformed(e);
                } else {
                    if (leftActionListener != null)
                        leftActionListener.actionPerformed(e);
                }
            }
        });

        // The cast relies on JTextField's default document being a PlainDocument. The filter then
        // checks every insert and replace, including those made by setText.
        final PlainDocument doc = (PlainDocument) getDocument();
        doc.setDocumentFilter(new DecimalIntFilter());

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        this.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                notifyRecordEditorListener();
            }
        });

        this.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	// Forwards the same MouseEvent to the parent, so clicks on this part reach the
            	// amount field's mouse listeners.
            	parent.dispatchEvent(e);
			}
        });

        this.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Enter is excluded, so it never fires change listeners; every other key release
                // does, including arrows and keys whose input the filter rejected.
                if (e.getKeyCode() != KeyEvent.VK_ENTER) {
                	notifyChanged();
                }
            }
        });

        changeListeners = new ArrayList<ChangeListener>();
    }

    /**
     * Calls the AppContext helpers after each repaint with the current decimal, maxChars and
     * fraction flag. Changes made through the setters therefore reach the helpers at the next
     * paint, not immediately.
     */
    public void paint(Graphics g)
	{
		super.paint(g);

		AppContext.filterDecimal(this, this.decimal);
		AppContext.filterArrowsAndBackspace(this);
		AppContext.filterChars(this, VALID_CHARS, this.maxChars);
		AppContext.removeFocusOutline(this);
		AppContext.makeInputWidthMatchStyleWidth(this);

		if (!this.isFractionalPart)
			AppContext.rightAlignTextfield(this);
	}

    /**
     *
     * @param b Inform the text field if the container the number is part of has focus
     */
    public void setContainerInFocus(boolean b ) {    	
    	// Read by DecimalIntFilter on each edit: true removes the separator from the accepted
    	// characters.
    	containerInFocus = b;
    }
    
    public void setMaxChars(int m)
    {
        this.maxChars = m;
    }

    public void setDecimal(char d)
    {
        this.decimal = d;
    }

    public void setSeparator(char s)
    {
        this.separator = s;
    }
    
    public void setParent(SWTextAmountField2 comp)
    {
        this.parent = comp;
    }
    
    /**
     * Allow 'minus' sign to be used as part of the value
     */
    public void allowNegativeValues() {
    	allowNegativeValues = true;
    }
    
    /**
     * Adjust width to fit when the field gets focus. Use to show part of a partial number that won't fit into
     * the regular field width.
     * 
     * @param container parent panel
     */
    public void resizeToFitOnFocus(final JComponent container) {
    	// Starts at one column, so the field stays narrow until it first gains focus.
    	setColumns(1);
    	
    	// Each call adds another listener; focus loss is ignored.
    	addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
					// Deferred with invokeLater, so the size is recalculated after the focus event
					// has been handled.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							recalculateSize();
						}
					});
			}
			
			// Sets the preferred width to the container width left over by all other children,
			// minus 5, with a floor of 20, and keeps the current height. Example: a container 200
			// wide with others 60 and 40 wide gives 200 - (100 + 5) = 95. Others totalling 190
			// give 5, which is raised to 20.
			private void recalculateSize() {
				// JTextField swaps the preferred width for a column-based width whenever columns
				// is non-zero, so 0 is needed for the width set below to hold.
				setColumns(0); // default
				Dimension containerSize = container.getSize();
				Dimension wholePartSize = SWValidatedTextField2.this.getSize();
				int usedWidth = 0;
				
				int numComponents = container.getComponentCount();
				for(int i = 0; i < numComponents; i++) {
					Component c = container.getComponent(i);
					if(c != SWValidatedTextField2.this) {
						Dimension size = c.getSize();
						usedWidth += size.width;
					}
				}
				// Provide some cushion to the maximum available size, and make sure it isn't too narrow to cause problems
				int newWidth = Math.max(containerSize.width - (usedWidth + 5), 20);
				Dimension newSize = new Dimension(newWidth, wholePartSize.height);
				SWValidatedTextField2.this.setPreferredSize(newSize);
				
				// Revalidates the container so its layout uses the new preferred size.
				container.revalidate();
			}
		});
    }
    
    public void isFractionalPart(boolean b) {
    	this.isFractionalPart = b;
    }

    public void setLeftActionListener(ActionListener listener) {
        this.leftActionListener = listener;
    }

    public void setRightActionListener(ActionListener listener) {
        this.rightActionListener = listener;
    }

    public void setRecordEditorListener(ActionListener listener)
    {
        this.recordEditorListener = listener;
    }

    public void addChangeListener(ChangeListener listener) {
    	this.changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
    	this.changeListeners.remove(listener);
    }

    public void addDocumentListener(DocumentListener listener) {
    	this.getDocument().addDocumentListener(listener);
    }

    /**
     * Takes the character from the key event and, when the web skin runs under AjaxSwing, maps
     * browser key codes to the assigned characters. The result goes to replaceChar, whose boolean
     * result is discarded.
     */
    public void replaceText(KeyEvent e)
    {
        String keyTyped = String.valueOf(e.getKeyChar());
        int keyCode = e.getKeyCode();
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        {
            // Map browser key codes to the typed characters
            int keyModifiers = e.getModifiersEx(); // Used to distinguish between Minus and Underscore
            if (keyCode == 188)
            {
                keyTyped = ",";
            }
            else if (keyCode == 189)
            {
            	// Shift alone gives the underscore; any other modifier combination, including
            	// none, gives a minus.
            	if (keyModifiers == KeyEvent.SHIFT_DOWN_MASK) {
            		keyTyped = "_";
            	} else {
            		keyTyped = "-";
            	}
            }
            else if (keyCode == KeyEvent.VK_BACK_QUOTE)
            {
                keyTyped = "~";
            }
            else if (keyCode == 190)
            {
                keyTyped = ".";
            }
            else if (keyCode == 191)
            {
                keyTyped = "?";
            }
            else if (keyCode == 220)
            {
                keyTyped = "|";
            }
            else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) {
            	switch (keyCode) {
            		case KeyEvent.VK_NUMPAD0:
            			keyTyped = "0";
            			break;
            		case KeyEvent.VK_NUMPAD1:
            			keyTyped = "1";
            			break;
            		case KeyEvent.VK_NUMPAD2:
            			keyTyped = "2";
            			break;
            		case KeyEvent.VK_NUMPAD3:
            			keyTyped = "3";
            			break;
            		case KeyEvent.VK_NUMPAD4:
            			keyTyped = "4";
            			break;
            		case KeyEvent.VK_NUMPAD5:
            			keyTyped = "5";
            			break;
            		case KeyEvent.VK_NUMPAD6:
            			keyTyped = "6";
            			break;
            		case KeyEvent.VK_NUMPAD7:
            			keyTyped = "7";
            			break;
            		case KeyEvent.VK_NUMPAD8:
            			keyTyped = "8";
            			break;
            		case KeyEvent.VK_NUMPAD9:
            			keyTyped = "9";
            			break;
            	}
            }
            else if (keyCode == KeyEvent.VK_DECIMAL) {
            	keyTyped = ".";
            }
            else if (keyCode == KeyEvent.VK_SUBTRACT) {
            	keyTyped = "-";
            }
        }

        if(keyCode == 39 ) { // Single quote
            keyTyped = "'";
            this.replaceChar(keyTyped);
        } else if(keyCode == 37 ) { // Percent sign
            keyTyped = "%";
            this.replaceChar(keyTyped);
        } else {
            this.replaceChar(keyTyped);
        }
    }

    public JTextComponent getComponent() {
        return this;
    }

    /**
     * Returns true without any change when value is the decimal character, and false when maxChars
     * is positive and already reached. Otherwise it replaces the entire text with value and clears
     * any preferred size. Example: with maxChars 2 and text "45", value "7" returns false; with
     * maxChars -1 the text becomes "7".
     */
    protected boolean replaceChar (String value) {
        final String currentText = getText();
        if (value.equals(String.valueOf(decimal))) {
            return true;
        } else if (maxChars > 0 && currentText.length() >= maxChars) {
            return false;
        }
        // setText goes through DecimalIntFilter.replace, so a value the current pattern rejects
        // beeps and leaves the text as it was; the method returns true either way.
        this.setText(value);
        this.switchToDynamicSizeMode();
        return true;
    }

    /**
     * Sets minimum, preferred and maximum size alike to 14 pixels wide by the preferred height of
     * a JLabel showing "W", so layouts cannot stretch the field.
     */
    protected void switchToFixedSizeMode() {
        JLabel temp = new JLabel("W");
        Dimension size = temp.getPreferredSize();
        Dimension newSize = new Dimension(14, size.height);
        this.setPreferredSize(newSize);
        this.setMinimumSize(newSize);
        this.setMaximumSize(newSize);
    }

    protected void switchToDynamicSizeMode() {
        // Only the preferred size is cleared; minimum and maximum sizes set by
        // switchToFixedSizeMode remain.
        this.setPreferredSize(null);
    }

    /**
     * Called from the focus-lost handler; does nothing when no listener is set.
     */
    private void notifyRecordEditorListener() {
        if (this.recordEditorListener != null) {
            // Use the parent as the event source; if the listener rejects it, fall back to this field.
            try {
                ActionEvent evt = new ActionEvent(this.parent, 0, "");
               	this.recordEditorListener.actionPerformed(evt);
            
            } catch (ClassCastException cce) {
                ActionEvent evt = new ActionEvent(this, 0, "");
                this.recordEditorListener.actionPerformed(evt);
            }
        }
    }
    
    
    /**
     * Listeners receive a null ChangeEvent, so they cannot read a source from it.
     */
    private void notifyChanged() {
		for(ChangeListener listener : changeListeners) {
			listener.stateChanged(null);
		}
	}

    /**
     * Control the allowed input characters
     */
    private class DecimalIntFilter extends DocumentFilter
    {
        /**
         * Checks the existing text with str appended at the end, not at offset, against the whole
         * pattern. Example: not in focus, with separator ',', "1,2" plus "3" gives "1,23" and is
         * inserted. In focus, the separator in "1,23" fails the digits-only pattern and the insert
         * beeps.
         */
        public void insertString(FilterBypass fb, int offset, String str, AttributeSet attrs)
                throws BadLocationException
        {

            String text = fb.getDocument().getText(0, fb.getDocument().getLength());
            text += str;

			String matchString;
			if (SWValidatedTextField2.this.allowNegativeValues)
				if (containerInFocus)
					matchString = "^[-0-9]+$";
				else
					matchString = "^[-0-9" + SWValidatedTextField2.this.separator + "]+$";
			else
				if(containerInFocus)
					matchString = "^[0-9]+$";
				else
					matchString = "^[0-9" + SWValidatedTextField2.this.separator + "]+$";	
            // Because of the + quantifier, an insertion that leaves empty text is rejected; this
            // happens only when both the document and str are empty.
            if (text.matches(matchString))
            {
                super.insertString(fb, offset, str, attrs);
            }
            else
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Only str is checked, not the resulting text. An empty or null str removes the range
         * without inserting anything.
         */
        public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs)
                throws BadLocationException
        {		
        	String matchString;
			if (SWValidatedTextField2.this.allowNegativeValues)
				if (containerInFocus)
					matchString = "^[-0-9]+$";
				else
					matchString = "^[-0-9" + SWValidatedTextField2.this.separator + "]+$";
			else
				if(containerInFocus)
					matchString = "^[0-9]+$";
				else
					matchString = "^[0-9" + SWValidatedTextField2.this.separator + "]+$";
			
            // While containerInFocus is true a separator in str is refused: replacing with "1,000"
            // beeps, while "1000" is accepted.
            if (str == null || str.isEmpty() || str.matches(matchString))
            {
                super.replace(fb, offset, length, str, attrs);
            }
            else
            {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        /**
         * Deletions pass through unchecked.
         */
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            super.remove (fb,  offset,  length);
        }

    }



}
