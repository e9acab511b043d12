package com.taltalix;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This dialog allows a user to pick a number from a list. It manages a
 * filterField for receiving the value of what number they want to use.
 * 
 */
public class PromptEntryNum implements ActionListener {
    milmsgbox m_Editor;
    JPanel m_Panel;
    JLabel m_Label;
    filterfield m_Text;
    final int CANCEL = 1;
    final int LAST = 2;
    private milstring m_String = milstring.getInstance();

    /**
     * Default Constructor. The text field is automatically empty.
     */
    public PromptEntryNum() {
        // Accepts digits only, at most 5 of them, so the value is never negative and never above
        // 99999.
        m_Text = new filterfield("0123456789", 5);
        m_Text.setInsertMode(true);
        m_Text.setAutoSelectAll(true);
        m_Text.setText("");
        m_Text.addActionListener(this);

        m_Panel = new JPanel(new FlowLayout());

        m_Label = new JLabel("");
        m_Panel.add(m_Label);
        m_Panel.add(m_Text);

        // Enter is bound on key release and reaches actionPerformed as OKCOMMAND.
        m_Text.registerKeyboardAction(this, "OKCOMMAND", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /*
     * This method builds the message box required for this dialog. A new
     * message box is built for each call to showDialog.
     */
    private void constructMsgBox() {
        // A fresh message box is built for every attempt. The same panel and field are added to it
        // each time.
        m_Editor = new milmsgbox(milmsgbox.PLAIN_DIALOG);
        m_Editor.addObjElement(m_Panel);

        // Options
        m_Editor.addOptButton(m_String.getString("OK"));
        m_Editor.addOptButton(m_String.getString("Cancel"));

        // Text field that is focusable
        m_Editor.setInitFocusElement(m_Text);
    }

    /**
     * This method shows itself on the display and handles user requests. If the
     * user enters a number less than 1 or greater than the number of records
     * available, it makes them try again. At the point the user presses cancel,
     * execution continues, returning a -1.
     * 
     * @param nLastRow Last Row that is available
     * @param parentComponent used to create a dialog for this method instead of
     *            a component within a browse column.
     * 
     * @return Number of the row selected or -1 canceled.
     */
    public int showDialog(int nLastRow, Component parentComponent) {
        return showDialog(nLastRow, parentComponent, "Move entry to ");
    }

    public int showDialog(int nLastRow, Component parentComponent, String sMessage) {
        // Example: nLastRow 12 gives the title "Enter target row (1-12)".
        String sTitle = m_String.format("Enter target row (1-%0)", "" + nLastRow);
        String sLabel = m_String.getString(sMessage);
        while (true) {
            constructMsgBox();
            // Each attempt, including a retry after an error, starts again from 1.
            m_Text.setText("1");
            m_Label.setText(sLabel);
            m_Editor.setTitle(sTitle);
            Integer result = (Integer) m_Editor.showDialog(parentComponent);

            // Result 1 means Cancel. Any other result is validated as an entry.
            switch (result.intValue()) {
            case CANCEL: {
                    // The user has pushed cancel, exit without moving anything.
                    return -1;
                }
            default: {
                int retval = milserconst.parseInt(m_Text.getText());
                // Out-of-range input, such as 0 or 13 with nLastRow 12, shows an error and prompts
                // again. Only Cancel or a value in 1..nLastRow leaves the loop.
                if (retval < 1 || retval > nLastRow) {
                    String sMsg = m_String.format("Select an entry between 1 and %0", "" + nLastRow);
                    milmsgbox msgbox = new milmsgbox();
                    msgbox.addMessage(sMsg);
                    msgbox.showDialog(parentComponent);
                } else {
                    return retval;
                }
            }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Only the OKCOMMAND binding acts here. Other action events from the field fail the
        // command check.
        if (e.getSource() == m_Text && e.getActionCommand().equals("OKCOMMAND")) {
            m_Editor.setValue(m_String.getString("OK"));

        }

    }
}
