/*
 * Fills a browse table model with one row per routing group from a milrout object, then sets the
 * totals, the column names and a row-insert event.
 */
package com.taltalix.browse2;

import com.taltalix.browse;
import com.taltalix.indexentryPro;

import java.util.ArrayList;
import java.util.List;

public class RoutDataLoader
{
    browse.milrout m_Milrout;
    /**
     * Constructor for RoutDataLoader.
     */
    public RoutDataLoader(browse.milrout rout)
    {
        m_Milrout = rout;
    }

    /**
     * Adds one entry per routing group to the model.
     * @param model_p the table model to fill
     */
    public void loadEntries(BasicBrowseTableModel model_p)
    {
        boolean bHasOther = false;
        for(int i = 0; i < m_Milrout.getNumGroups(); i++){
            List<String> entries = new ArrayList<String>();
            entries.add(m_Milrout.getInitials(i));
            entries.add(m_Milrout.getName(i));
            indexentryPro routEntry = null;
            if(m_Milrout.getRecordID(i) != null){
                routEntry = new RoutEntryPro(m_Milrout.getRecordID(i).toString(),entries);
                model_p.add(routEntry);
                // bHasOther turns true at the first group that has a record ID and stays true;
                // each later group without one passes that flag to the no-hit factory.
                if(!bHasOther){
                    bHasOther = true;
                }
            } else {
                model_p.add(EntryProFactory.getNoHitEntry(m_Milrout.getName(i),bHasOther));
            }

        }

        // The totals use the model's full row count, which includes any rows it held before this
        // call. The guard skips the event when there are no rows, since the range would be 0 to
        // -1.
        int rows = model_p.getRowCount();
        model_p.setTotalGroups(rows);
        model_p.setTotalEntries(rows);
        model_p.setColumnNames(BrowseTableModel.ROUT_COLUMN_NAMES);
        if(rows > 0){
            model_p.fireTableRowsInserted(0, rows - 1);
        }
    }

}
