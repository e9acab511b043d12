/*
 * Shows the MARC tag and the two indicators of one variable field as three small text fields in a
 * row, and writes edited text back into the field's record elements. A value is written when its
 * text field loses focus. The tag is padded or trimmed to three characters and each indicator is
 * cut to one character, and an element is rewritten only when its text changed. Document listeners
 * and paint recolor the fields from their current text. A single field listener is told about
 * focus gains and tag changes, and it is asked whether this panel's field holds the caret, which
 * gates tag recoloring and MARC toggling. hideMarc and showMarc take the row off and put it back,
 * and ignoreFocus mutes the focus handlers while showMarc refills the fields.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;
import com.taltalix.text.MARCIndicator;
import com.taltalix.text.MARCTag;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

public class SWVarFieldMarcPanel extends JPanel {

    private static Logger logger = Logger.getLogger(SWVarFieldMarcPanel.class);

    /**
     * Takes focus back to the variable-field tag when Shift+Tab is pressed in the MARC tag field.
     */
    private SWVarFieldEditorPanel parentPanel;

    /**
     * Single listener that is told of focus gains and tag changes and is asked which field holds
     * the caret; it is null until addFieldListener, and every use checks for null.
     */
    private SWRecordFieldListener fieldListener;

    /**
     * Field whose MARC parts are shown; hideMarc sets it to null, which makes the focus-lost
     * handlers and updateColors return early.
     */
    private VarField element;

    /**
     * Row holding the tag field and the indicator sub-panel, kept so showMarc can add it again
     * after hideMarc's removeAll.
     */
    private JPanel editMarc;

    private JTextField marcTagComponent;
    private JTextField marcInd1Component;
    private JTextField marcInd2Component;

    /**
     * Raised by showMarc while it refills the fields, so focus events fired in between neither
     * write text back nor notify the listener.
     */
    private boolean ignoreFocus = false;

    /**
     * Editor font from the options cache, set on all three fields; the constructor's size choice
     * and paint both allow for it being null.
     */
    private Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);

    /**
     * Column widths per font: a Monospaced editor font gets 5 tag and 2 indicator columns, any
     * other font gets 3 and 1.
     */
    private enum MarcFont {
        MONOSPACED("Monospaced", 5, 2),
        DEFAULT("Default", 3, 1);

        private String fontFamily;
        private int marcTagColumns;
        private int marcIndColumns;

        MarcFont(String fontFamily, int marcTagColumns, int marcIndColumns) {
            this.fontFamily = fontFamily;
            this.marcTagColumns = marcTagColumns;
            this.marcIndColumns = marcIndColumns;
        }

        public String getFontFamily() {
            return fontFamily;
        }

        public int getMarcTagColumns() {
            return marcTagColumns;
        }

        public int getMarcIndColumns() {
            return marcIndColumns;
        }
    }

    /**
     * Builds the MARC tag field and the two indicator fields for the given
     * variable field.
     * 
     * @param element
     * @param editable
     */
    public SWVarFieldMarcPanel(VarField element, boolean editable, SWVarFieldEditorPanel parentPanel) {
        this.parentPanel = parentPanel;

        // The element must be set before createMarcTagComponent, which reads it through getElement
        // and calls it without a null check.
        this.element = element;
        this.setLayout(new BorderLayout());
        editMarc = new JPanel();
        // Zero gaps keep the tag field flush with the indicator sub-panel, whose own layout puts 2
        // pixels between the two indicators.
        editMarc.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        add(editMarc, BorderLayout.PAGE_START);

        JTextField editMarcTag = createMarcTagComponent(editable);
        editMarc.add(editMarcTag);
        setMarcTagComponent(editMarcTag);
        JPanel editMarcInds = new JPanel();
        editMarcInds.setLayout(new FlowLayout(FlowLayout.LEADING, 2, 0));
        editMarc.add(editMarcInds);
        JTextField editMarcInd1 = createMarcIndComponent(editable, element.getMARCIndicator1Element());
        editMarcInds.add(editMarcInd1);
        setMarcInd1Component(editMarcInd1);
        JTextField editMarcInd2 = createMarcIndComponent(editable, element.getMARCIndicator2Element());
        editMarcInds.add(editMarcInd2);
        setMarcInd2Component(editMarcInd2);

        // Sizing comes last because setMarcComponentSize uses all three components, which the
        // setters above have just assigned.
        if (f != null && MarcFont.MONOSPACED.getFontFamily().equals(f.getFamily())) {
            setMarcComponentSize(MarcFont.MONOSPACED);
        } else {
            setMarcComponentSize(MarcFont.DEFAULT);
        }
    }

    @Override
    public void requestFocus() {
        // Focus requests on the panel are passed on to the MARC tag field.
        requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow() {
        return marcTagComponent.requestFocusInWindow();
    }

    public void focusOnPosition(SWFocusPosition focusPosition) {
        // Only the three MARC positions are handled here; any other position is ignored.
        switch (focusPosition) {
        case MARC_TAG:
            marcTagComponent.requestFocusInWindow();
            break;
        case MARC_IND1:
            marcInd1Component.requestFocusInWindow();
            break;
        case MARC_IND2:
            marcInd2Component.requestFocusInWindow();
            break;
        default:
            break;
        }
    }

    public boolean hasElement() {
        return element != null;
    }

    /**
     * Acts only when this panel's field is the one at the caret; otherwise
     * getCurrentElementIfFocused returns null, doc stays null and the method returns.
     */
    public void toggleMARC() {
        int offset = 0;
        RecordDocument doc = null;
        VarField fld = getCurrentElementIfFocused();
        if (fld != null) {
            offset = fld.getStartOffset();
            doc = fld.getRecordDocument();
        }
        // We need a Record Document from which to call the toggle method
        if (doc == null) {
            return;
        }
        // The toggle method is given the field offset.
        int[] pPos = { offset };
        try {
            doc.toggleMARC(pPos, false);
        }
        catch (BadLocationException ble) {}
    }

    /**
     * Clears the element and removes every child, editMarc included; the text fields and their
     * listeners are still referenced, so showMarc can reuse them.
     */
    public void hideMarc() {
        if (element == null)
            return;
        setElement(null);
        removeAll();
    }

    /**
     * The element is assigned before the null check, so passing null also clears the current
     * element and leaves the fields untouched.
     */
    public void showMarc(VarField element, boolean editable) {
        this.element = element;
        if (element == null)
            return;
        ignoreFocus = true;
        // Each part is refilled only when both its text field and its record element exist; a
        // missing element leaves the old text in place.
        if (marcTagComponent != null) {
            MARCTag mtagElement = element.getMARCTagElement();
            if (mtagElement != null) {
                marcTagComponent.setText(mtagElement.getText());
                marcTagComponent.setEnabled(editable);
            }
        }
        if (marcInd1Component != null) {
            MARCIndicator mindElement = element.getMARCIndicator1Element();
            if (mindElement != null) {
                marcInd1Component.setText(mindElement.getText());
                marcInd1Component.setEnabled(editable);
            }
        }
        if (marcInd2Component != null) {
            MARCIndicator mindElement = element.getMARCIndicator2Element();
            if (mindElement != null) {
                marcInd2Component.setText(mindElement.getText());
                marcInd2Component.setEnabled(editable);
            }
        }
        // Puts back the row removed by hideMarc; Swing first removes a component from any parent
        // it already has, so a repeated call does not duplicate it.
        add(editMarc, BorderLayout.PAGE_START);
        ignoreFocus = false;
    }

    /**
     * getElement() must not be null here. The starting colors come from the tag element; with no
     * tag element the field starts empty with default colors.
     */
    public JTextField createMarcTagComponent(boolean editable) {

        final VarField element = this.getElement();
        // Component created for marc tag is a plain JTextField
        // with a gray border, colored after the tag element
        final JTextField editMarcTag = new JTextField(3);
        editMarcTag.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Disabled text keeps the same color as enabled text, so a read-only tag looks like an
        // editable one.
        editMarcTag.setDisabledTextColor(editMarcTag.getForeground());
        final MARCTag mtagElement = element.getMARCTagElement();
        if (mtagElement == null) {
            editMarcTag.setText("");
        } else {
            Color fg = RecordConstants.getForeground(mtagElement);
            Color bg = RecordConstants.getBackground(mtagElement);
            editMarcTag.setText(mtagElement.getText());
            editMarcTag.setForeground(fg);
            editMarcTag.setBackground(bg);
        }

        editMarcTag.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // Need to dynamically adjust the foreground/background colors
                String text = editMarcTag.getText();
                if (text != null) {
                    // The text is padded or trimmed to three characters before the color lookup,
                    // so a partial entry such as "24" is judged as "24 ". Recoloring happens only
                    // while this field holds the caret.
                    text = padTrimMarcTag(text);
                    VarField currentElement = getCurrentElementIfFocused();
                    if (currentElement != null) {
                        MARCTag currentMarcElement = currentElement
                                .getMARCTagElement();
                        if (currentMarcElement != null) {
                            Color fg = RecordConstants
                                    .getForegroundForText(currentMarcElement,
                                            text);
                            Color bg = RecordConstants
                                    .getBackgroundForText(currentMarcElement,
                                            text);
                            
                            editMarcTag.setForeground(fg);
                            editMarcTag.setBackground(bg);
                        }
                    }
                }
            }
        });

        // Tab moves on to the first indicator (or toggles MARC on a blank tag),
        // Shift+Tab goes back to the tag
        editMarcTag.setFocusTraversalKeysEnabled(false);
        // Focus traversal keys are turned off just above, so Tab and Shift+Tab reach this listener
        // as key presses and do not move focus by themselves.
        editMarcTag.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    // Shift+Tab counts only when Shift is the sole modifier. A blank tag means
                    // exactly three spaces, so an empty or shorter text moves on to the first
                    // indicator.
                    if (e.getModifiers() == KeyEvent.SHIFT_MASK)
                        parentPanel.focusOnPosition(SWFocusPosition.TAG);
                    else if (editMarcTag.getText().equals("   "))
                        toggleMARC();
                    else
                        focusOnPosition(SWFocusPosition.MARC_IND1);
                }
            }
        });

        if (editable == false)
            editMarcTag.setEnabled(false);

        return editMarcTag;
    }

    public JTextField createMarcIndComponent(boolean editable,
            MARCIndicator mindElement) {
        // Component created for marc indicator is a SWVarFieldMarcTagIndicator
        // with a gray border, colored after the indicator element
        final JTextField editMarcInd = new SWVarFieldMarcTagIndicator(1);
        editMarcInd.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        editMarcInd.setDisabledTextColor(editMarcInd.getForeground());

        // With a null indicator element the field starts empty with default colors.
        if (mindElement != null) {
            Color fg = RecordConstants.getForeground(mindElement);
            Color bg = RecordConstants.getBackground(mindElement);
            editMarcInd.setText(mindElement.getText());
            editMarcInd.setForeground(fg);
            editMarcInd.setBackground(bg);
        }

        editMarcInd.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // Need to dynamically adjust the foreground/background colors
                updateColors();
            }
        });

        if (editable == false)
            editMarcInd.setEnabled(false);

        return editMarcInd;

    }

    /**
     * Returns the panel's element only when the field listener reports that same object, compared
     * by identity, at the caret; with no element or no listener it returns null.
     */
    private VarField getCurrentElementIfFocused() {
        VarField currentElement = getElement();
        if (currentElement != null && fieldListener != null) {
            final VarField fieldAtCaret = fieldListener.getVarFieldAtCaret();
            // This is "*the*" element
            if (fieldAtCaret == currentElement) {
                return currentElement;
            }
        }
        return null;
    }

    private void setElement(VarField element) {
        this.element = element;
    }

    public VarField getElement() {
        return this.element;
    }

    /**
     * Installs the tag field. On focus loss the tag text is normalized and written, and then the
     * listener is told of the change and the lost focus.
     */
    public void setMarcTagComponent(JTextField c) {
        marcTagComponent = c;
        marcTagComponent.setFont(f);
        marcTagComponent.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                if (ignoreFocus)
                    return;
                String value = marcTagComponent.getText();
                logger.debug("*** Focus Lost for Marc Tag and setting value to ["
                        + value + "]");
                if (element == null)
                    return;
                // The content is captured before the update, so marcChanged receives the text as
                // it was before this edit.
                String origContent = NavigationFilter.getFieldContent(element);
                updateMarcTag(value, false);
                if (fieldListener != null) {
                    fieldListener.marcChanged(element, origContent);
                    fieldListener.focusLostOnField(element);
                }
            }

            public void focusGained(FocusEvent e) {
                if (ignoreFocus)
                    return;
                // Moves the caret to the start, so typing begins at the first tag position.
                marcTagComponent.setCaretPosition(0);
                if (fieldListener != null)
                    fieldListener.focusGainedOnField(element,
                            SWFocusPosition.MARC_TAG);
            }

        });
    }

    public JTextField getMarcTagComponent() {
        return marcTagComponent;
    }

    /**
     * On focus loss an indicator only writes its value; unlike the tag, it does not notify the
     * listener.
     */
    public void setMarcInd1Component(JTextField c) {
        marcInd1Component = c;
        marcInd1Component.setFont(f);
        marcInd1Component.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                if (ignoreFocus)
                    return;
                String value = marcInd1Component.getText();
                logger.debug("*** Focus Lost for Marc Ind1 and setting value to ["
                        + value + "]");
                if (element == null)
                    return;
                updateMarcInd1(value, false);
            }

            public void focusGained(FocusEvent e) {
                if (ignoreFocus)
                    return;
                marcInd1Component.setCaretPosition(0);
                if (fieldListener != null)
                    fieldListener.focusGainedOnField(element,
                            SWFocusPosition.MARC_IND1);
            }

        });

        // Gives the field the CSS class marc-indicator through AjaxSwing's client properties, for
        // the web rendering.
        AjaxSwingProperties.setClientProperty(marcInd1Component, "cssClass", "marc-indicator");
    }

    /**
     * All three fields must already be assigned, or this fails on a null field.
     */
    private void setMarcComponentSize(MarcFont marcFont) {
        marcTagComponent.setColumns(marcFont.getMarcTagColumns());
        marcInd1Component.setColumns(marcFont.getMarcIndColumns());
        marcInd2Component.setColumns(marcFont.getMarcIndColumns());
    }

    public JTextField getMarcInd1Component() {
        return marcInd1Component;
    }

    public void setMarcInd2Component(JTextField c) {
        marcInd2Component = c;
        marcInd2Component.setFont(f);
        marcInd2Component.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                if (ignoreFocus)
                    return;
                String value = marcInd2Component.getText();
                logger.debug("*** Focus Lost for Marc Ind2 and setting value to ["
                        + value + "]");
                if (element == null)
                    return;
                updateMarcInd2(value, false);
            }

            public void focusGained(FocusEvent e) {
                if (ignoreFocus)
                    return;
                marcInd2Component.setCaretPosition(0);
                if (fieldListener != null)
                    fieldListener.focusGainedOnField(element,
                            SWFocusPosition.MARC_IND2);
            }

        });

        AjaxSwingProperties.setClientProperty(marcInd2Component, "cssClass", "marc-indicator");
    }

    public JTextField getMarcInd2Component() {
        return marcInd2Component;
    }

    /**
     * Returns exactly three characters. Longer text is trimmed and then cut or padded, so " 245 "
     * gives "245", "24567" gives "245" and "  2 " gives "2  ". Shorter text is padded untrimmed,
     * so "24" gives "24 " and " 24" stays as it is; empty text gives three spaces.
     */
    private String padTrimMarcTag(String text) {
        int len = text.length();
        if (len > 3) {
            text = text.trim();
            len = text.length();
            if (len > 3)
                text = text.substring(0, 3);
            else
                text = text + "   ".substring(0, 3 - len);
        } else if (len == 0)
            text = "   ";
        else if (len < 3)
            text = text + "   ".substring(0, 3 - len);
        return text;
    }

    /**
     * Writes the normalized three-character text to the tag element; the element must not be null.
     */
    public void updateMarcTag(String replacement, boolean forceupdate) {
        logger.debug("Update marc with " + replacement);
        replacement = padTrimMarcTag(replacement); // 3 characters
        VarField varField = getElement();
        RecordElement contentElement = varField.getMARCTagElement();
        updateElement(contentElement, replacement, forceupdate);
    }

    /**
     * Passes true, so the text is written even when it has not changed.
     */
    public void updateMarcTag(String replacement) {
        updateMarcTag(replacement, true);
    }

    /**
     * Normalizes the text to one character: surrounding blanks are trimmed and the first character
     * is kept, so "  a b" gives "a" and "   " gives a single space.
     */
    public void updateMarcInd1(String replacement, boolean forceupdate) {
        // Getting a new replacement for the indicator element
        logger.debug("Update marc ind with " + replacement);
        VarField varField = getElement();
        RecordElement contentElement = varField.getMARCIndicator1Element();
        // Trim surrounding whitespace from the replacement
        replacement = replacement.trim();
        // Need to determine if there is a replacement value
        if (replacement.length() == 0) {
            // Replacement is blank so use a single space
            replacement = " ";
        } else {
            // Use the first character
            replacement = replacement.substring(0, 1);
        }
        updateElement(contentElement, replacement, forceupdate);
    }

    /**
     * Same normalization as the first indicator, applied to the second indicator's element.
     */
    public void updateMarcInd2(String replacement, boolean forceupdate) {
        VarField varField = getElement();
        RecordElement contentElement = varField.getMARCIndicator2Element();
        // Trim surrounding whitespace from the replacement
        replacement = replacement.trim();
        // Need to determine if there is a replacement value
        if (replacement.length() == 0) {
            // Replacement is blank so use a single space
            replacement = " ";
        } else {
            // Use the first character
            replacement = replacement.substring(0, 1);
        }
        updateElement(contentElement, replacement, forceupdate);
    }

    /**
     * Calls setText only when forceupdate is set or the text differs; an exception thrown by
     * setText is printed and not passed on.
     */
    private void updateElement(RecordElement contentElement,
            String replacement, boolean forceupdate) {
        // Getting current value to possibly change
        String current = contentElement.getText();
        logger.debug("*****  replacing text [" + current + "] with: [" + replacement + "]");
        // Check for a value change
        if (forceupdate || (!current.equals(replacement))) {
            // The value is new so update it
            try {
                contentElement.setText(replacement, true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Attaches the listener to each text field that exists, not to the panel itself, so clicks on
     * the fields reach it; a field not yet created is skipped.
     */
    public void addMouseListener(MouseListener listener) {
        if (marcTagComponent != null) {
            marcTagComponent.addMouseListener(listener);
        }
        if (marcInd1Component != null) {
            marcInd1Component.addMouseListener(listener);
        }
        if (marcInd2Component != null) {
            marcInd2Component.addMouseListener(listener);
        }
    }

    /**
     * Only one field listener is kept; a later call replaces the earlier one.
     */
    public void addFieldListener(SWRecordFieldListener listener) {
        fieldListener = listener;
    }

    public void removeFieldListener() {
        fieldListener = null;
    }

    /**
     * Strips every focus listener from the three fields, the setters' handlers included, so focus
     * changes no longer write values or notify; document, key and mouse listeners stay.
     */
    public void removeUIListeners() {
        if (marcTagComponent != null)
            removeUIListeners(marcTagComponent);
        if (marcInd1Component != null)
            removeUIListeners(marcInd1Component);
        if (marcInd2Component != null)
            removeUIListeners(marcInd2Component);
    }

    private void removeUIListeners(JComponent component) {
        FocusListener[] focusListeners = component.getFocusListeners();
        for (FocusListener l : focusListeners) {
            component.removeFocusListener(l);
        }
    }

    private void updateColors() {

        // The current element is read on each call, so colors follow showMarc's element switch.
        VarField varField = getElement();
        // Nothing to color once the MARC part has been hidden
        if (varField == null)
            return;

        setColorForJTextField(varField.getMARCTagElement(), marcTagComponent);
        setColorForJTextField(varField.getMARCIndicator1Element(),
                marcInd1Component);
        setColorForJTextField(varField.getMARCIndicator2Element(),
                marcInd2Component);
    }

    /**
     * Colors come from the record element together with the field's current text, so unsaved
     * typing shows at once; a null element leaves the colors as they were.
     */
    private void setColorForJTextField(RecordElement recordElement,
            JTextField jTextField) {
        if (recordElement != null) {
            Color fg = RecordConstants.getForegroundForText(recordElement,
                    jTextField.getText());
            Color bg = RecordConstants.getBackgroundForText(recordElement,
                    jTextField.getText());
            jTextField.setForeground(fg);
            jTextField.setBackground(bg);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Recolors on every paint, so the colors follow the current text and element.
        updateColors();

        // Only for a font named serif. The font is reapplied through AppContext with style words:
        // italic from isItalic, and bold when the style equals BOLD (1) or ITALIC+BOLD (3). For
        // example, style 3 gives Italic and Bold.
        if (f != null && f.getName().toLowerCase().equals("serif")) {
            AppContext.setFont(marcTagComponent, f.getName(), Integer
                    .toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
                    (f.getStyle() == Font.BOLD || f.getStyle() == Font.ITALIC + Font.BOLD) ? "Bold" : "Plain");
            AppContext.setFont(marcInd1Component, f.getName(), Integer
                    .toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
                    (f.getStyle() == Font.BOLD || f.getStyle() == Font.ITALIC + Font.BOLD) ? "Bold" : "Plain");
            AppContext.setFont(marcInd2Component, f.getName(), Integer
                    .toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
                    (f.getStyle() == Font.BOLD || f.getStyle() == Font.ITALIC + Font.BOLD) ? "Bold" : "Plain");
        }

        // apply the application's text colorizing
        AppContext.colorizeText(marcTagComponent);
        AppContext.colorizeText(marcInd1Component);
        AppContext.colorizeText(marcInd2Component);


    }

}
