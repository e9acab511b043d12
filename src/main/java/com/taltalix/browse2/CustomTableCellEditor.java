/*
 * Gives the table one shared button as the editor of any cell and remembers that cell's value;
 * pressing the button opens the value's detail page when the value is a VendWSEntryPro with a URL,
 * then ends editing.
 */
package com.taltalix.browse2;

import com.taltalix.BrowserLauncher;
import com.taltalix.computil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * Editor of the web-service column of the browse table: the "Go To Amazon.com" button. Pressing
 * it opens the entry's detail page in the browser.
 */
public class CustomTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private static Logger logger = Logger.getLogger(CustomTableCellEditor.class);

    private final JButton m_button;
    private Object m_value;

    public CustomTableCellEditor() {
        m_button = computil.getJButton("Go to amazon.com");
        m_button.setText("Go To Amazon.com");
        m_button.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // The same button serves every row, so the value is kept here for actionPerformed, which
        // fires later and needs this row's entry.
        m_value = value;
        return m_button;
    }

    public Object getCellEditorValue() {
        return m_value;
    }

    public void actionPerformed(ActionEvent e) {
        if (m_value instanceof VendWSEntryPro) {
            String url = ((VendWSEntryPro) m_value).getDetailPageURL();
            if (url != null) {
                try {
                    BrowserLauncher.openURL(url);
                } catch (Exception ex) {
                    // A browser failure is only logged; editing still stops below.
                    logger.error("cannot open " + url, ex);
                }
            }
        }
        // Runs whether or not a page was opened, so every press ends the edit.
        fireEditingStopped();
    }
}
