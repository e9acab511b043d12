/*
 * Supplies a five-column Swing table model: checkbox, one-based row number, title, publisher code
 * and use-viewer flag. The public column constants are the column indices and also index COLNAMES.
 */
package com.taltalix.media;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the digi summary table
 */
public class DigiSummaryTableModel extends AbstractTableModel {
    public static final String VERSION = "150%A% %G% %U%";


    public static final int CHECKBOX_COL = 0;
    public static final int ROW_COL = 1;
    public static final int TITLE_COL = 2;
    public static final int PUBLISHER_CODE_COL = 3;
    public static final int USE_VIEWER_COL = 4;


    /**
     * Header order must match the column constants 0 to 4.
     */
    private static final String[] COLNAMES = {"", "#", "Title", "Publisher Code", "Use Viewer"};

    private Vector m_vData = new Vector();
    private Hashtable m_hSelected = new Hashtable();

    public DigiSummaryTableModel() {
    }

    @Override
    public int getRowCount() {
        // Three rows more than m_vData holds, so an empty vector still shows three rows.
        return m_vData.size() + 3;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return COLNAMES.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int nRow, int nCol) {
        // Apart from the row number, each cell is a fixed value that ignores nRow: unchecked boxes
        // and placeholder text. Row 0 shows "1".
        switch (nCol) {
            case CHECKBOX_COL:
                return Boolean.FALSE;
            case ROW_COL:
                return String.valueOf(nRow + 1);
            case TITLE_COL:
                return "title";
            case PUBLISHER_CODE_COL:
                return "pub code";
            case USE_VIEWER_COL:
                return Boolean.FALSE;
            default:
                return "";
        }
    }

    @Override
    public Class getColumnClass(int nCol) {
        // Boolean columns make a JTable render them as checkboxes.
        switch (nCol) {
            case CHECKBOX_COL:
                return Boolean.class;
            case USE_VIEWER_COL:
                return Boolean.class;
            case ROW_COL:
                return Number.class;
            case TITLE_COL:
                return String.class;
            case PUBLISHER_CODE_COL:
                return String.class;
            default:
                return String.class;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnName()
     */
    @Override
    public String getColumnName(int nCol) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return COLNAMES[nCol];
    }


}
