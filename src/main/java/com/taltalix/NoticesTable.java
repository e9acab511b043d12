/*
 * Configures a notices table with a fixed column layout. Column 0 gets a number renderer. Column 4
 * is a toggle column whose header shows an icon, and right-clicking that header swaps it with the
 * hidden column 5 in the same position. Column 7 holds invoice data; it is hidden at construction
 * and added or removed through showInvoiceColumn. The hard-coded indices assume the model has at
 * least eight columns and that the column model still matches the model's order when the
 * constructor runs.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class NoticesTable extends BasicTable {
    
    private ImageIcon m_iconToggleHeader;

    private TableColumn m_HiddenTableColumn;
    private TableColumn m_ShownTableColumn;
    private TableColumn m_InvoiceColumn;
    private boolean m_ShowingInvoiceColumn;


    public NoticesTable(TableModel newModel) {
        super(newModel);
        setUpNumberColumn(getColumnModel().getColumn(0));
        getTableHeader().setReorderingAllowed(false);
        setAutoCreateColumnsFromModel(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeightResizable(false);

        //Initialize headers and data for toggle button...
        resourceutil util = resourceutil.getInstance();
        m_iconToggleHeader = new ImageIcon(SierraImage.getInstance().getImage(0, "toggle5.gif"));
        // The header icon is scaled to 14 by 14 pixels so it fits in the header row.
        m_iconToggleHeader.setImage(util.scaleImage(m_iconToggleHeader.getImage(), 14, 14));

        //Put renderer on the header of the toggle column
        setupToggleHeaderRenderer();
        // The header listener is added only here, so each table carries exactly one toggle
        // handler.
        setupHeader();

        TableColumnModel tcm = getColumnModel();
        
        // Hard-coded columns
        m_ShownTableColumn = tcm.getColumn(4);
        m_HiddenTableColumn = tcm.getColumn(5);
        m_InvoiceColumn = tcm.getColumn(7);
        // Removing by reference means the order of the two removals does not matter. After both,
        // the view keeps column 4 as the shown toggle column.
        tcm.removeColumn(m_InvoiceColumn);
        tcm.removeColumn(m_HiddenTableColumn);

        sizeColumnsToFit(-1);
    }

    private void setUpNumberColumn(TableColumn numCol) {
        NumberRenderer numRenderer = new NumberRenderer();
        numCol.setCellRenderer(numRenderer);
    }

    private void setupToggleHeaderRenderer() {
        TableColumnModel tcm = getColumnModel();
        TableColumn toggleColumn = null;
        
        // Hard-coded column
        toggleColumn = tcm.getColumn(4);
        toggleColumn.setHeaderRenderer(new ToggleableHeaderRenderer());
    }

    private void setupHeader() {

        //Add mouselistener to the header so as to catch right-clicks
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {

                //if we are not right-clicking then return...
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
                    return;
                }

                JTableHeader th = getTableHeader();
                if (th == null) {
                    return;
                }

                int selCol = th.columnAtPoint(e.getPoint());
                // A negative index means the click fell outside every column.
                if (selCol < 0) {
                    return;
                }

                TableColumnModel tcm = getColumnModel();
                // The comparison is by identity, so only the currently shown toggle column reacts
                // to the click.
                if(tcm.getColumn(selCol) == m_ShownTableColumn) {
                    tcm.removeColumn(m_ShownTableColumn);
                    // addColumn appends at the end and moveColumn brings it back to selCol. For
                    // example, if the shown column is at 4, it is removed, the hidden one is
                    // appended last, then moved to 4.
                    tcm.addColumn(m_HiddenTableColumn);
                    tcm.moveColumn(tcm.getColumnCount()-1, selCol);

                    //Swap references
                    TableColumn temp = m_HiddenTableColumn;
                    // After the swap, the two fields again mean what their names say, so the next
                    // right-click swaps the columns back.
                    m_HiddenTableColumn = m_ShownTableColumn;
                    m_ShownTableColumn = temp;

                    setupToggleHeaderRenderer();
                    sizeColumnsToFit(-1);
                }
            }
        });

    }

    public void showInvoiceColumn(boolean bShow) {
        TableColumnModel tcm = getColumnModel();
        // The flag starts false. The guard keeps the invoice column from being added twice or
        // removed when it is absent.
        if(bShow && !m_ShowingInvoiceColumn) {
            // The invoice column is appended after every other visible column.
            tcm.addColumn(m_InvoiceColumn);
        } else if(!bShow && m_ShowingInvoiceColumn){
            tcm.removeColumn(m_InvoiceColumn);
        }
        m_ShowingInvoiceColumn = bShow;
        sizeColumnsToFit(-1);
    }

    ////////////////////////////////////////////////////////////
    //////////// ToggleableHeaderRenderer class ///////////////
    ////////////////////////////////////////////////////////////
    private class ToggleableHeaderRenderer extends SierraDefaultTableCellRenderer {

        //Constructor
        public ToggleableHeaderRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.CENTER);
            setHorizontalTextPosition(SwingConstants.LEFT);
            computil.installHeaderCellBorder(this);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus, int row, int column) {

            //Force a bit of header settings onto the component...
            if(table != null) {
                JTableHeader header = table.getTableHeader();
                if(header != null) {
                    setForeground(header.getForeground());
                    setBackground(header.getBackground());
                    setFont(header.getFont());
                    // The icon is set only when a header exists, so a header cell rendered without
                    // one shows text only.
                    setIcon(m_iconToggleHeader);
                }
            }

            setValue(value);

            // The same renderer instance is returned for every header cell it paints.
            return this;
        }

    }

}
