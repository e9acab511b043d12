package com.taltalix;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The JTable class for the Circulation Item History view. It is constructed
 * with a table model used for fetching data from item records.
 */
class CircHistoryTable extends BasicTable
{
    /**
     * Constructs the CircHistoryTable
     * @param newModel table model used for fetching/displaying data
     */
    public CircHistoryTable(TableModel newModel )
    {
        super(newModel);
        // Column 0 is the model's row-number column. It gets the number renderer and a "#" header.
        setUpNumberColumn(getColumnModel().getColumn(0));
        
        // Reordering is off, so view column positions stay equal to the model's column IDs.
        getTableHeader().setReorderingAllowed(false);

        setupHeader();
        setAutoCreateColumnsFromModel(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeightResizable(false);
        
        doLayout();
    }
    
    /**
     * adds a mouse listener to the table header; clicks are ignored
     */
    private void setupHeader()
    {
        // The adapter overrides only mouseReleased, with an empty body, so header clicks start
        // nothing here.
        getTableHeader().addMouseListener(
            new MouseAdapter()
            {
                public void mouseReleased(MouseEvent e)
                {
                }
            }
        );
    }


    /** sets up display of number column */
    private void setUpNumberColumn(TableColumn numCol)
    {
        NumberRenderer numRenderer = new NumberRenderer();
        numCol.setCellRenderer(numRenderer);
        numCol.setHeaderValue("#");
    }

}
