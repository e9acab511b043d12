/*
 * Keeps one fixed, shared table of URL check outcomes: HTTP status codes and negative codes for
 * connection and lookup failures, each with a localized name, a running hit count and a lazily
 * built check box and menu item. Callers reset and increment the counts while tallying results,
 * then read back the entries that have hits through getUsedErrors. The check box and menu item of
 * one entry show the count before their label and are kept in the same selected state through the
 * entry's itemStateChanged. Because the table is static, its counts and widgets are shared by
 * every user of the class.
 */
package com.taltalix.urlcheck;

import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.table.StringTableCellRenderer;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JTable;

public class URLCheckError implements ItemListener, Comparable {
    private int m_nIndex;
    private String m_sName;
    private int m_nCount;

    private ErrorCheckBox m_CheckBox = null;
    private ErrorCheckBoxMenuItem m_MenuItem = null;

    /**
     * Must stay declared above m_aErrors: static fields initialize in text order, and the table's
     * constructors call m_String, which would still be null if it came later.
     */
    private static final milstring m_String = milstring.getInstance();

    /**
     * Each entry's index is the code it is looked up by; positive codes are HTTP statuses and
     * negative ones the failures named beside them, and no code repeats, so getError's first match
     * is the only one.
     */
    private static URLCheckError[]
        m_aErrors = new URLCheckError[]
                      {
                        new URLCheckError(301, m_String.getString("Moved Permanently")),
                        new URLCheckError(302, m_String.getString("Moved Temporarily")),
                        new URLCheckError(400, m_String.getString("Bad Request")),
                        new URLCheckError(401, m_String.getString("Unauthorized")),
                        new URLCheckError(402, m_String.getString("Payment Required")),
                        new URLCheckError(403, m_String.getString("Forbidden")),
                        new URLCheckError(404, m_String.getString("Not Found")),
                        new URLCheckError(405, m_String.getString("Method Not Allowed")),
                        new URLCheckError(406, m_String.getString("Not Acceptable")),
                        new URLCheckError(407, m_String.getString("Proxy Authentication Required")),
                        new URLCheckError(408, m_String.getString("Timeout")),
                        new URLCheckError(409, m_String.getString("Conflict")),
                        new URLCheckError(410, m_String.getString("Gone")),
                        new URLCheckError(411, m_String.getString("Length Required")),
                        new URLCheckError(412, m_String.getString("Precondition Failed")),
                        new URLCheckError(413, m_String.getString("Request Entity Too Large")),
                        new URLCheckError(414, m_String.getString("Request-URI Too Long")),
                        new URLCheckError(415, m_String.getString("Unsupported Media Type")),
                        new URLCheckError(416, m_String.getString("Requested Ranged Not Satisfiable")),
                        new URLCheckError(417, m_String.getString("Expectation Failed")),
                        new URLCheckError(500, m_String.getString("Internal Service Error")),
                        new URLCheckError(501, m_String.getString("Not Implemented")),
                        new URLCheckError(502, m_String.getString("Bad Gateway")),
                        new URLCheckError(503, m_String.getString("Service Unavailable")),
                        new URLCheckError(504, m_String.getString("Gateway Timeout")),
                        new URLCheckError(505, m_String.getString("HTTP Version Not Supported")),
                        new URLCheckError(-1, m_String.getString("Connection Refused")),
                        new URLCheckError(-2, m_String.getString("Malformed URL")),
                        new URLCheckError(-3, m_String.getString("Host not found")),
                        new URLCheckError(-4, m_String.getString("Connection Timeout")),
                        new URLCheckError(-5, m_String.getString("Host Unreachable")),
                        new URLCheckError(-6, m_String.getString("Timeout")),
                        new URLCheckError(-7, m_String.getString("Network is unreachable")),
                        new URLCheckError(-18, m_String.getString("Item not available")),
                        new URLCheckError(-19, m_String.getString("Try_again_later")),
                        new URLCheckError(-20, m_String.getString("Item has moved")),
                        new URLCheckError(-21, m_String.getString("Gopher Error")),
                        new URLCheckError(-22, m_String.getString("Other")),
                        new URLCheckError(-23, m_String.getString("No URL")),


                      };

    private URLCheckError(int nIndex, String sName) {
        m_nIndex = nIndex;
        m_sName = sName;
    }

    public int getIndex() {
        return m_nIndex;
    }

    public String getName() {
        return m_sName;
    }

    public void resetCount() {
        m_nCount = 0;
    }

    public void incrementCount() {
        ++m_nCount;
    }

    public int getCount() {
        return m_nCount;
    }

    /**
     * Created on the first call and reused afterwards, so each entry has at most one check box; it
     * starts selected.
     */
    public JCheckBox getCheckBox() {
        if (m_CheckBox == null) {
            m_CheckBox = new ErrorCheckBox();
        }
        return m_CheckBox;
    }

    public JCheckBoxMenuItem getMenuItem() {
        if (m_MenuItem == null) {
            m_MenuItem = new ErrorCheckBoxMenuItem();
        }
        return m_MenuItem;
    }

    public String toString() {
        return String.valueOf(m_nIndex);
    }

    public static URLCheckError[] getErrors() {
        return m_aErrors;
    }

    /**
     * Copies, in table order, only the entries with a count above zero; e.g. after two 404 hits
     * and no others it returns a one-element array holding the 404 entry, and with no hits an
     * empty array.
     */
    public static URLCheckError[] getUsedErrors() {
        Vector vErrors = new Vector<URLCheckError>();

        for (int i = 0; i < m_aErrors.length; ++i) {
            if (m_aErrors[i].getCount() > 0) {
                vErrors.add(m_aErrors[i]);
            }
        }

        URLCheckError[] aErrors = new URLCheckError[vErrors.size()];
        vErrors.toArray(aErrors);

        return aErrors;
    }

    /**
     * Linear search by code; an unknown code prints a message and a stack trace and returns a new
     * entry named Unknown that is not added to the table, so its count never shows up in
     * getUsedErrors.
     */
    public static URLCheckError getError(int nIndex) {
        for (int i = 0; i < m_aErrors.length; ++i) {
            if (m_aErrors[i].getIndex() == nIndex) {
                return m_aErrors[i];
            }
        }

        System.out.println("unknown error" + nIndex);
        Thread.currentThread().dumpStack();
        return new URLCheckError(nIndex, m_String.getString("Unknown"));
    }

    // ---------------------------
    // comparable interface
    public int compareTo(Object obj) {
        // Orders by ascending code, so the negative failure codes sort before the HTTP statuses;
        // e.g. -23 against 404 gives -427, a negative result. Any other object type yields -1.
        if (obj instanceof URLCheckError) {
            return this.getIndex() - ((URLCheckError)obj).getIndex();
        }

        return -1;
    }

    // --------------------------
    // ItemListener interface
    public void itemStateChanged(ItemEvent e) {
        // Copies the state of whichever widget changed onto its partner, and only when the two
        // differ, so the event raised by the partner's own change finds them equal and the round
        // trip stops. A partner that has not been built yet is skipped.
        if (e.getSource().equals(m_CheckBox)) {
            if (m_MenuItem != null) {
                if (m_MenuItem.isSelected() != m_CheckBox.isSelected()) {
                    m_MenuItem.setSelected(m_CheckBox.isSelected());
                }
            }
        }
        else if (e.getSource().equals(m_MenuItem)) {
            if (m_CheckBox != null) {
                if (m_CheckBox.isSelected() != m_MenuItem.isSelected()) {
                    m_CheckBox.setSelected(m_MenuItem.isSelected());
                }
            }
        }
    }

// -------------------------------
// ErrorCellRenderer class
    public static class ErrorCellRenderer extends StringTableCellRenderer {
        /**
         * Expects every cell value to be a URLCheckError, since it casts without checking, and
         * adds the entry's name as the tooltip of the cell the superclass built.
         */
        public synchronized Component getTableCellRendererComponent(JTable   table,
                                                                    Object   value,
                                                                    boolean  isSelected,
                                                                    boolean  hasFocus,
                                                                    int      row,
                                                                    int      column)
        {
            JComponent comp = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setToolTipText(((URLCheckError)value).getName());
            return comp;
        }
    }


    // -------------------------------
    // ErrorCheckBox class
    public class ErrorCheckBox extends JCheckBox {
        private boolean im_bInSeletion = false;

        /**
         * Applies the shared component orientation, starts selected and registers the owning entry
         * as its item listener, which keeps it in step with the menu item.
         */
        public ErrorCheckBox() {
            computil.applyComponentOrientation(this);
            setSelected(true);

            setText(m_sName + "(" + m_nIndex + ")");

            addItemListener(URLCheckError.this);

        }
        // count is displayed in the button
        public String getText() {
           
        	// Prefixes the current count each time the text is read, so the stored label stays
        	// name(code) while the shown one follows the count; e.g. three hits on 404 read as 3 :
        	// Not Found(404). If building that text fails, the plain label is returned.
        	try {
                return(String.valueOf(m_nCount) + " : " + super.getText());
            }
            catch (Exception e) {
                return super.getText();
            }
        }

    }

// --------------------------------------
// ErrorCheckBoxMenuItem class
    public class ErrorCheckBoxMenuItem extends JCheckBoxMenuItem {
    	
        /**
         * Same setup as ErrorCheckBox without the orientation call: starts selected, labelled
         * name(code) and listened to by its owning entry.
         */
        public ErrorCheckBoxMenuItem() {
            setSelected(true);

            setText(m_sName + "(" + m_nIndex + ")");

            addItemListener(URLCheckError.this);
        }

        public String getText() {
            // Shows the count before the label in the same way as the check box text.
            try {
                return(String.valueOf(m_nCount) + " : " + super.getText());
            }
            catch (Exception e) {
                return super.getText();
            }
        }




    }
}
