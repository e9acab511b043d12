package com.taltalix.text;

import com.taltalix.RecordEditorPane;

import java.awt.Rectangle;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Position;

/**
 * The caret of a record editor. It knows which positions of the record are editable, keeps
 * the dot of an editable editor on an editable position, and can be told to leave the view
 * alone (while a document is swapped) or to skip the editable checks (while fields are sorted
 * or contents replaced).
 */
public class RecordCaret extends DefaultCaret
{
    private boolean adjustVisibility = true;
    private boolean replacing = false;
    private boolean sorting = false;
    private boolean dotValid = false;

    public RecordCaret() {
    }

    /**
     * The editor this caret is installed in, or null.
     */
    public RecordEditorPane getEditor() {
        return getComponent() instanceof RecordEditorPane ? (RecordEditorPane) getComponent() : null;
    }

    /**
     * True once a dot has been set in the editor's current document.
     */
    public boolean dotIsValid() {
        return dotValid && getComponent() != null
            && getDot() <= getComponent().getDocument().getLength();
    }

    public void setAdjustVisibility(boolean b) {
        adjustVisibility = b;
    }

    public boolean isAdjustVisibility() {
        return adjustVisibility;
    }

    /**
     * While replacing, the dot is taken where it is put, since the contents are about to change.
     */
    public void setReplacing(boolean b) {
        replacing = b;
    }

    public boolean isReplacing() {
        return replacing;
    }

    /**
     * While sorting, editable positions are not checked.
     */
    public void setSorting(boolean b) {
        sorting = b;
    }

    public boolean isSorting() {
        return sorting;
    }

    @Override
    protected void adjustVisibility(Rectangle nloc) {
        if (adjustVisibility) {
            super.adjustVisibility(nloc);
        }
    }

    /**
     * Whether the element at the offset can be edited.
     */
    public boolean isEditable(int offs) {
        RecordEditorPane editor = getEditor();
        if (editor == null || offs < 0 || offs > editor.getDocument().getLength()) {
            return false;
        }
        RecordElement elem = editor.getRecordElement(offs);
        return elem != null && elem.isEditable();
    }

    /**
     * The first editable position from offs in the given direction (SwingConstants.EAST or
     * SOUTH go forward, WEST or NORTH backward), offs itself included; -1 when there is none.
     */
    public int getNextEditablePositionFrom(int offs, int direction, Position.Bias bias) {
        RecordEditorPane editor = getEditor();
        if (editor == null) {
            return -1;
        }
        int len = editor.getDocument().getLength();
        int step = (direction == SwingConstants.WEST || direction == SwingConstants.NORTH) ? -1 : 1;
        for (int pos = Math.max(0, Math.min(offs, len)); pos >= 0 && pos <= len; pos += step) {
            if (isEditable(pos)) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Moves the dot; in an editable editor a dot on a non-editable position goes on to the next
     * editable one (forward, else backward), unless fields are being sorted or replaced.
     */
    @Override
    public void setDot(int dot, Position.Bias bias) {
        RecordEditorPane editor = getEditor();
        if (editor != null && editor.isEditable() && !sorting && !replacing && !isEditable(dot)) {
            int pos = getNextEditablePositionFrom(dot, SwingConstants.EAST, bias);
            if (pos < 0) {
                pos = getNextEditablePositionFrom(dot, SwingConstants.WEST, bias);
            }
            if (pos >= 0) {
                dot = pos;
            }
        }
        dotValid = true;
        super.setDot(dot, bias);
    }

    /**
     * Validates the field the dot is in, as when the caret leaves it. Returns false if the field
     * refuses to be left.
     */
    public boolean exitCurrentField() {
        RecordEditorPane editor = getEditor();
        if (editor == null || !dotIsValid()) {
            return true;
        }
        javax.swing.text.NavigationFilter filter = editor.getNavigationFilter();
        if (filter instanceof NavigationFilter) {
            return ((NavigationFilter) filter).exitCurrentField(editor, getDot());
        }
        return true;
    }
}
