package com.taltalix.symposia;

import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Base of the content repository's tabs that list the records linked below the parent record (the
 * sub-communities and collections of a community, the digital items of a collection): one row
 * per linked record with its record number and title.
 */
abstract class LinkedRecordsTab extends ILSTabPanel
{
    private DefaultTableModel m_model;

    LinkedRecordsTab(String sTitle)
    {
        setLayout(new BorderLayout());
        setTabTitle(milstring.getInstance().getString(sTitle));

        milstring ms = milstring.getInstance();
        Vector columns = new Vector();
        columns.add(ms.getString("Record #"));
        columns.add(ms.getString("Title"));
        m_model = new DefaultTableModel(columns, 0)
        {
            public boolean isCellEditable(int row, int column)
            { return false; }
        };
        add(new JScrollPane(new JTable(m_model)), BorderLayout.CENTER);
    }

    /**
     * The links to list for the parent record; the parent is of the type the tab is shown for.
     */
    protected abstract RecordLink[] getLinks(WorkRec.Parent parent);

    /**
     * The title of a linked record, read from the open record.
     */
    protected abstract String getTitle(WorkRec rec);

    public boolean enter()
    {
        m_model.setRowCount(0);
        WorkRec.Parent parent = getParentRecord();
        if (parent != null)
        {
            RecordLink[] links = getLinks(parent);
            for (int i = 0; i < links.length; i++)
            {
                WorkRec rec = (WorkRec) RecordManager.Utils.openRead(this, links[i].getRecordID());
                Vector row = new Vector();
                row.add(links[i].getRecordID().getName());
                row.add(rec.getData() != null ? getTitle(rec) : null);
                rec.close();
                m_model.addRow(row);
            }
        }
        updateStatusBar(false, true);
        return true;
    }

    public boolean exit()
    { return true; }
}
