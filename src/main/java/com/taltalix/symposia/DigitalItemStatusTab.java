/*
 * Shows the parent digital item's status and transaction history. On each entry the item is handed
 * to the history view, and its status fixed field is formatted into the label at the top. For any
 * other parent the history view keeps its previous record and the status is shown empty.
 */
package com.taltalix.symposia;

import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Shows the status of the parent digital item and its transaction history.
 */
class DigitalItemStatusTab extends ILSTabPanel
{
    private JLabel m_statusLbl;
    private DigitalItemHistoryView m_history;

    DigitalItemStatusTab()
    {
        setLayout(new BorderLayout());
        setTabTitle(milstring.getInstance().getString("Status"));

        m_statusLbl = new JLabel();
        m_statusLbl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_history = new DigitalItemHistoryView();
        add(m_statusLbl, BorderLayout.NORTH);
        // The history view scrolls while the status label stays fixed above it.
        add(new JScrollPane(m_history), BorderLayout.CENTER);
    }

    public tabpanel.Name getTabName()
    { return tabpanel.DIGITEM_STATUS; }

    public boolean enter()
    {
        WorkRec.Parent rec = getParentRecord();
        String sStatus = null;
        if (rec instanceof DigitalItemRecord)
        {
            m_history.setRecord((DigitalItemRecord) rec);
            FixField fld = FieldUtils.getFixField(rec, DigitalItemRecord.STATUS_FLD);
            // A record without the status field leaves the status null, which is shown as an empty
            // value below.
            if (fld != null)
                sStatus = FieldUtils.getFormattedContent(fld);
        }
        m_statusLbl.setText(milstring.getInstance().format("Status: %0", sStatus != null ? sStatus : ""));
        updateStatusBar(false, true);
        return true;
    }

    public boolean exit()
    { return true; }
}
