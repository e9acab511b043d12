/*
 * A Swing panel for editing expiration date alerts: how many days before expiration to warn, and
 * whether to show a pop-up. init fills the controls and the getters read them back. Any text edit
 * or checkbox change sets a dirty flag that callers read and reset. The constructor creates the
 * controls, but they are placed on the panel only by pack.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.NumberField;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class PatronDisplayAlertsPanel extends JPanel implements ItemListener,
        DocumentListener {

    private static milstring m_String = milstring.getInstance();

    private JLabel numDaysBeforeExpirationLabel;

    private JTextField numDaysBeforeExpirationFld;

    private JCheckBox showPopupFld;

    /**
     * Guards pack so the controls are added at most once.
     */
    private boolean packed;

    private boolean hasDataChanged = false;

    private JPanel numDaysBeforeExpirationPanel;

    public PatronDisplayAlertsPanel() {
        setBorder(BorderFactory.createTitledBorder(m_String
                .getString("Expiration Date Alerts")));
        setLayout(new FlowLayout(FlowLayout.LEADING));

        numDaysBeforeExpirationLabel = computil
                .getJLabel("Days before expiration:");

        // The control depends on the skin, but both are read only through getText.
        if (AppContext.isWebSkin())
            numDaysBeforeExpirationFld = new NumberField(2);
        else
            numDaysBeforeExpirationFld = new iiinumberfield(true, 99L, "0", 2);
        numDaysBeforeExpirationFld.getDocument().addDocumentListener(this);

        numDaysBeforeExpirationPanel = new JPanel();
        numDaysBeforeExpirationPanel.setLayout(new FlowLayout(
                FlowLayout.LEADING));
        numDaysBeforeExpirationPanel.add(numDaysBeforeExpirationLabel);
        numDaysBeforeExpirationPanel.add(numDaysBeforeExpirationFld);

        showPopupFld = new JCheckBox(m_String
                .getString("Display expiration pop-up"));
        showPopupFld.addItemListener(this);

    }

    /**
     * setText and setSelected can fire the document and item listeners, so hasDataChanged may be
     * true after init unless it is reset with setDataChanged(false).
     */
    public void init(int numDaysBeforeExpiration, boolean showPopup) {
        numDaysBeforeExpirationFld.setText(String
                .valueOf(numDaysBeforeExpiration));
        showPopupFld.setSelected(showPopup);
    }

    /**
     * Empty or non-numeric text gives 0; for example, "" returns 0 and "14" returns 14.
     */
    public int getNumDaysBeforeExpiration() {
        try {
            return Integer.valueOf(numDaysBeforeExpirationFld.getText())
                    .intValue();
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    public boolean getShowPopup() {
        return showPopupFld.isSelected();
    }

    public void setDataChanged(boolean b) {
        hasDataChanged = b;
    }

    public boolean isDataChanged() {
        return hasDataChanged;
    }

    public void itemStateChanged(ItemEvent e) {
        e.getItem();
        hasDataChanged = true;
    }

    /**
     * Switches to a one-column grid, with the days row above the pop-up checkbox; later calls do
     * nothing.
     */
    public void pack() {
        if (packed)
            return;

        setLayout(new GridLayout(0, 1));
        add(numDaysBeforeExpirationPanel);
        add(showPopupFld);

        packed = true;
    }

    /**
     * Attribute-only changes are not counted as edits; inserted and removed text both are.
     */
    public void changedUpdate(DocumentEvent arg0) {
    }

    public void insertUpdate(DocumentEvent arg0) {
        hasDataChanged = true;

    }

    public void removeUpdate(DocumentEvent arg0) {
        hasDataChanged = true;

    }

}
