package com.taltalix.admin.loadtable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextArea;

/**
 * An editor instance for those non-element regions of a load-table entry meant
 * for comments.  Each of these is turned into a line of a file from
 * getContent().
 */
public class CommentEditor
extends JTextArea
implements LineEditor
{
    /**
     * Constructs an instance.
     */
    CommentEditor() {
        setRows(1);
        setLineWrap(false);
        setFont(COMMENT_FONT);

        Color c = getForeground();
        // Alpha 128 draws the comment text at half opacity.
        setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue(), 128));
    }

    public Component getComponent() { return this; }

    public String getContent() {
        // Limit -1 keeps trailing empty lines. Each empty line becomes a bare #, and every other
        // line gets "# ". Example: a, blank, b gives # a, #, # b.
        String[] lines = getText().split("\\R", -1);
        for (int i = 0;  i < lines.length;  ++i) {
            lines[i] = String.format("%s%s", lines[i].length() > 0 ? "# " : "#", lines[i]);
        }

        return String.join("\n", lines);
    }

    public void setContent(String s) {
        setText(s);
        setCaretPosition(0);
    }

    /**
     * Causes a new line with the supplied text to be inserted at the end of the
     * content.
     *
     * @param s  the line of text to add
     */
    void appendLine(String s) {
        // %n is the platform line separator. When the text is empty, the result starts with a
        // blank line.
        setText(String.format("%s%n%s", getText(), s));
    }
}
