/*
 * Shows an order record's received-copies fields in a read-only table and lets the user date
 * selected copies as received, then save. updateView rebuilds both m_RecCopies and the table rows
 * in the same order, so a table row index is also the index of its field in m_RecCopies. Receive
 * changes the field and the shown cell together, and the button states follow whether the record
 * is locked and whether anything changed.
 */
package com.taltalix;

import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.RecCopiesField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The "Receive Copies" tab of an order record: lists the order's received-copies (3) fields by
 * location, fund, copy, volume, receive date and item, marks the selected copies received with
 * today's date, and saves the order. Escape sends record event 4 (quit).
 */
public class RecCopyTab extends RecordTabPanel implements ActionListener
{
    private static final String ESCAPE_ACTION = "escape";

    /**
     * Must match the position of the "Rec Date" column added in the constructor, the fifth column.
     */
    private static final int RECDATE_COL = 4;

    private final milstring m_String = milstring.getInstance();
    private final DefaultTableModel m_TableModel;
    private final JTable m_Table;
    private final JScrollPane m_Scrollpane;
    private final JButton m_Receive;
    private final JButton m_Save;
    /**
     * Element i is the field shown in table row i; the list is replaced on each updateView.
     */
    private List m_RecCopies = new Vector();

    public RecCopyTab(ILSModel model)
    {
        super(model);
        Vector columns = new Vector(6);
        columns.add(m_String.getString("Location"));
        columns.add(m_String.getString("Fund"));
        columns.add(m_String.getString("Copies"));
        columns.add(m_String.getString("Volume"));
        columns.add(m_String.getString("Rec Date"));
        columns.add(m_String.getString("Item"));
        // No cell can be edited, so dates change only through Receive.
        m_TableModel = new DefaultTableModel(columns, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        m_Table = new JTable(m_TableModel);
        // Several copies can be selected and received in one click.
        m_Table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_Scrollpane = new JScrollPane(m_Table);
        m_Scrollpane.setBorder(BorderFactory.createEtchedBorder());
        m_Receive = computil.getJButton("&Receive");
        m_Receive.addActionListener(this);
        m_Save = computil.getJButton("&Save");
        m_Save.addActionListener(this);
        // Escape works while focus is anywhere inside the tab; actionPerformed recognises it by
        // the command string.
        registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public tabpanel.Name getTabName()
    {
        return tabpanel.RECCOPY_RECEIVE;
    }

    public void updateTitle(Object value)
    {
        setSierraTabTitle(m_String.getString("Receive Copies"));
        if (value instanceof WorkRec)
            setSierraTabValue(((WorkRec) value).getRecordID().getName());
    }

    public void pack()
    {
        iiipanel northPanel = new iiipanel();
        northPanel.add(m_Receive);
        northPanel.add(m_Save);
        setLayout(new BorderLayout());
        add(northPanel, BorderLayout.NORTH);
        add(m_Scrollpane, BorderLayout.CENTER);
    }

    protected void updateView()
    {
        // Reset first, so a record that is not an order, or has no such fields, shows an empty
        // table instead of the previous record's rows.
        m_RecCopies = new Vector();
        WorkRec rec = getRecord();
        if (rec instanceof OrderRecord)
        {
            List fields = ((OrderRecord) rec).getRecCopiesFields(false);
            if (fields != null)
                m_RecCopies = fields;
        }
        m_TableModel.setRowCount(0);
        for (int i = 0; i < m_RecCopies.size(); i++)
        {
            RecCopiesField fld = (RecCopiesField) m_RecCopies.get(i);
            Vector row = new Vector(6);
            row.add(fld.getSubLocation());
            row.add(fld.getSubFund());
            row.add(fld.getSubCopy());
            row.add(fld.getSubVol());
            row.add(fld.getSubDate());
            row.add(fld.getSubItemRec());
            m_TableModel.addRow(row);
        }
        // A freshly loaded record has nothing unsaved, so Save starts disabled.
        setMenus(false);
    }

    private void setMenus(boolean bChanged)
    {
        WorkRec rec = getRecord();
        // Both buttons need a locked record; Receive also needs at least one row, and Save needs a
        // change.
        boolean bLocked = rec != null && rec.isLocked();
        m_Receive.setEnabled(bLocked && m_TableModel.getRowCount() > 0);
        m_Save.setEnabled(bLocked && bChanged);
    }

    /**
     * Marks each selected copy that has no receive date as received today.
     */
    private void doReceive()
    {
        int[] rows = m_Table.getSelectedRows();
        // The date is fetched once, so every copy received in one click gets the same date.
        String sToday = datefield.calendarToFmtString(datefield.getDateFromServer());
        boolean bChanged = false;
        for (int i = 0; i < rows.length; i++)
        {
            // The table has no sorter, so a selected row index is also the index into m_RecCopies.
            RecCopiesField fld = (RecCopiesField) m_RecCopies.get(rows[i]);
            String sDate = fld.getSubDate();
            // Blank or whitespace-only dates count as empty; a copy that already has a date is
            // skipped. Selecting rows 0 and 2 when only row 2 is dated changes row 0 alone.
            if (sDate == null || sDate.trim().length() == 0)
            {
                fld.setSubfield(RecCopiesField.SUBFLD_RECDATE, 0, sToday);
                m_TableModel.setValueAt(sToday, rows[i], RECDATE_COL);
                bChanged = true;
            }
        }
        // When nothing changed, the buttons keep their current state.
        if (bChanged)
            setMenus(true);
    }

    /**
     * Saves the order, leaving it busy for further editing.
     */
    public boolean doSave()
    {
        WorkRec rec = getRecord();
        if (rec == null)
            return false;
        boolean bSaved = RecordUtils.updateRecord(rec,
            WorkRec.BusyState.LEAVEBUSY,
            new RecordUtils.DefaultUpdateHandler(this));
        // A failed save leaves Save enabled so the user can retry; a successful one disables it.
        setMenus(!bSaved);
        return bSaved;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // The escape command is checked before the buttons, and is ignored while the tab is
        // hidden.
        if (ESCAPE_ACTION.equals(e.getActionCommand()) && isVisible())
        {
            fireRecordEvent(new recordevent(this, 4));
        }
        else if (source == m_Receive)
        {
            doReceive();
        }
        else if (source == m_Save)
        {
            busyCursor();
            doSave();
            unbusyCursor();
        }
    }
}
