/*
 * Serves a variable field's content as a single-line text field, using the field itself as its
 * component. It reports that it is never expanded, never needs a reload and always wants
 * validation. Selecting all text and moving focus both go through AppContext, so the field works
 * under AjaxSwing and on the desktop alike.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SWVarFieldTextContent extends JTextField implements SWVarFieldContent {
    private Integer maxLength;

    SWVarFieldTextContent() {
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public JComponent asComponent() {
        return this;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void selectAll() {
        // Under AjaxSwing the selection is handed to AppContext.selectText with start 0 and the
        // text length as both end and caret, so the text "abc" gives (0, 3, 3).
        if (!AjaxSwingManager.isAjaxSwingRunning()) {
            super.selectAll();
        } else {
            // use a less direct way to selectAll for ajax text fields
            AppContext.selectText(this, 0, getText().length(), getText().length());
        }
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public Map<String, String> getExpandedText() {
        return null;
    }

    @Override
    public void addChangeActionListener(final ActionListener listener) {
        // Every insert, remove or attribute change in the current document calls the listener with
        // a null event, so listeners must not read it. A document set later with setDocument is
        // not watched.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                listener.actionPerformed(null);
            }
        });
    }

    @Override
    public boolean shouldReload() {
        return false;
    }

    @Override
    public void focusOnComponent() {
        AppContext.requestFocusInWindowForComponent(asComponent());
    }

    @Override
    public boolean shouldValidate() {
        return true;
    }

    @Override
    public void scrollIntoView(boolean force) {
        // The field's own bounds, in its own coordinates, are scrolled into view whatever the
        // value of force.
        scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
    }
}
