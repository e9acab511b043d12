/*
 * Lets the user set or clear the password of the parent digital item. The label shows whether the
 * item has a password. The Save button opens the item for writing, stores the field's text as the
 * password and updates the record. The button is enabled only while the parent is a digital item.
 * The field is cleared on each entry and after each save.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * Sets or clears the password that protects the parent digital item. An empty password clears
 * it.
 */
class DigitalItemSecurityTab extends ILSTabPanel
{
    private JLabel m_stateLbl;
    private JPasswordField m_passwordFld;
    private JButton m_saveBtn;

    DigitalItemSecurityTab()
    {
        super();
        setLayout(new FlowLayout(FlowLayout.LEFT));
        milstring ms = milstring.getInstance();
        setTabTitle(ms.getString("Password"));

        m_stateLbl = new JLabel();
        m_passwordFld = new JPasswordField(20);
        m_saveBtn = computil.getJButton("&Save Password");
        m_saveBtn.addActionListener(e -> savePassword());
        add(new JLabel(ms.getString("Password:")));
        add(m_passwordFld);
        add(m_saveBtn);
        add(m_stateLbl);
    }

    public tabpanel.Name getTabName()
    { return tabpanel.DIGITEM_SECURITY; }

    public boolean enter()
    {
        // Clearing on entry keeps a password typed for one item from carrying over to the next.
        m_passwordFld.setText("");
        updateState();
        updateStatusBar(false, true);
        return true;
    }

    public boolean exit()
    { return true; }

    private void updateState()
    {
        WorkRec.Parent rec = getParentRecord();
        boolean bItem = (rec instanceof DigitalItemRecord);
        milstring ms = milstring.getInstance();
        m_stateLbl.setText(bItem && ((DigitalItemRecord) rec).hasPassword()
            ? ms.getString("The item is protected by a password.")
            : ms.getString("The item has no password."));
        // Matches the type check in savePassword, so Save is offered only where it can act.
        m_saveBtn.setEnabled(bItem);
    }

    private void savePassword()
    {
        WorkRec.Parent parent = getParentRecord();
        if (!(parent instanceof DigitalItemRecord))
            return;

        DigitalItemRecord rec = (DigitalItemRecord)
            RecordManager.Utils.openWrite(this, parent.getRecordID());
        // Only a copy opened as busy for this client may be changed; with any other status the
        // item is in use elsewhere, so the copy is closed and nothing is written.
        if (rec.getStatusType() != RecordStatus.OK_BUSIED)
        {
            milmsgbox dlg = new milmsgbox("Save Password");
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("Cannot save the password:"));
            dlg.addMessage(ms.getString("Item is in use by system."));
            dlg.showDialog(this);
            rec.close();
            return;
        }
        // The text is built from the field's char array, and the field is cleared only after the
        // update and close.
        rec.setPassword(new String(m_passwordFld.getPassword()));
        RecordUtils.updateRecord(rec, this);
        rec.close();
        m_passwordFld.setText("");
        updateState();
    }
}
