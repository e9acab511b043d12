/*
 * Builds the browse results table, giving each model column its own renderer, editor and preferred
 * width as the column is added, and refreshing header texts from the model when a
 * BasicBrowseTableModel.STableModelEvent arrives. Per-row heights have a floor that depends on
 * whether the model is in verify-heading mode. In the web skin every row is resized to its tallest
 * rendered cell whenever a column width changes. Tooltips come from the renderer under the mouse,
 * with the event moved into that cell's coordinates, and the nested cell renderer shows an extra
 * column as a text field or, for one named server, a button.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraJTextField;
import com.taltalix.SierraTableHeaderRenderer;
import com.taltalix.browse;
import com.taltalix.computil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class ProBrowseTable extends BasicBrowseTable {

    /**
     * Uniform row height for the desktop skin; the web skin starts at MINIMUM_ROW_HEIGHT instead.
     */
    public final static int DEFAULT_HEIGHT = 50;
    public final static int DEFAULT_HEIGHT_BRIEF = 25;
    /**
     * Floor that the per-row setRowHeight override enforces, dropping to 25 when the model is in
     * verify-heading mode.
     */
    public final static int MINIMUM_ROW_HEIGHT = 113;
    public final static int MINIMUM_ROW_HEIGHT_VERIFY_HEADING = 25;
    private static Logger logger = Logger.getLogger(ProBrowseTable.class);

    public ProBrowseTable(BasicBrowseTableModel model, browse browse) {
        super(model, browse);
        setShowGrid(true);
        // The inherited im_browseRenderer field is given a fields renderer bound to this table and
        // model.
        im_browseRenderer = new ProFieldsRenderer(model, this);
        // setRowHeight(int) is not overridden, so the desktop height of 50 is not raised to the
        // 113 floor; the floor applies only to per-row heights.
        if (AppContext.isWebSkin()) {
            setRowHeight(MINIMUM_ROW_HEIGHT);
        } else {
            setRowHeight(DEFAULT_HEIGHT);
        }
        JTableHeader header = getTableHeader();
        // Header width follows the current total column width; its height is a fixed constant from
        // SierraGUIUtils.
        header.setPreferredSize(new Dimension(getColumnModel().getTotalColumnWidth(),
                SierraGUIUtils.TABLE_HEADER_HEIGHT));

        getTableHeader().setReorderingAllowed(false); // Disables column dragging.

        // Only the web skin recomputes row heights when column widths change.
        if (AppContext.isWebSkin()) {
            addColumnMarginChangedListener(getColumnModel());
        }
    }

    private void addColumnMarginChangedListener(TableColumnModel columnModel) {
        columnModel.addColumnModelListener(new TableColumnModelListener() {

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            // A width change can change how cell text wraps and so each renderer's preferred
            // height.
            public void columnMarginChanged(ChangeEvent e) {
                updateRowHeights();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    /**
     * Each row becomes the largest of the minimum row height and every cell's rendered preferred
     * height; with preferred heights 80, 140 and 60 and a floor of 113, the row gets 140. Every
     * cell is rendered once per call.
     */
    public void updateRowHeights() {
        for (int row = 0; row < getRowCount(); row++) {
            int rowHeight = getMinimumRowHeight();
            for (int column = 0; column < getColumnCount(); column++) {
                Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
                rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
            }
            setRowHeight(row, rowHeight);
        }
    }

    /**
     * Verify-heading mode uses the smaller floor of 25; otherwise the floor is 113.
     */
    public int getMinimumRowHeight() {
        BrowseTableModel model = (BrowseTableModel) getModel();
        return model.isVeryifyHeading() ? MINIMUM_ROW_HEIGHT_VERIFY_HEADING : MINIMUM_ROW_HEIGHT;
    }

    /**
     * The column's model index picks its renderer. For indexes 0 to 3 the same object serves as
     * renderer and editor; any other index gets only the header renderer and keeps its own width.
     */
    public void addColumn(TableColumn aColumn) {
        int index = aColumn.getModelIndex();
        SierraTableHeaderRenderer render = new SierraTableHeaderRenderer();

        switch (index) {
            case 0:
                aColumn.setPreferredWidth(120);
                ProMatTypeRenderer renderer = new ProMatTypeRenderer(
                        (BrowseTableModel) getModel(), this);
                aColumn.setCellRenderer(renderer);
                aColumn.setCellEditor(renderer);
                // Marks the header renderer as the first column and, for an InnViewDataLoader, as
                // centred.
                render.setFirstCol(true);
                if (((BrowseTableModel) getModel()).getLoader() != null &&
                        ((BrowseTableModel) getModel()).getLoader() instanceof InnViewDataLoader) {
                    render.setCenterCol(true);
                }
                break;

            case 1:
                // The column width was set in pixels :  
                if (getModel().getColumnCount() == 4) {
                    // Takes what is left after the availability (110), first (120) and jacket
                    // (100) columns, and also the 200 of column 4 when the model does not have
                    // exactly four columns: a 1000-pixel table gives 670 with four columns and 470
                    // otherwise. Before the table is laid out getWidth() can be 0, which makes
                    // this negative.
                    aColumn.setPreferredWidth(getWidth() - ProAvailabilityRenderer.INITIAL_WIDTH -
                            120 -
                            100);
                } else {
                    aColumn.setPreferredWidth(getWidth() - ProAvailabilityRenderer.INITIAL_WIDTH -
                            120 -
                            100 - 200);
                }
                ProFieldsRenderer renderer2 = new ProFieldsRenderer(
                        (BrowseTableModel) getModel(), this);
                aColumn.setCellRenderer(renderer2);
                aColumn.setCellEditor(renderer2);
                break;

            case 2:
                aColumn.setPreferredWidth(ProAvailabilityRenderer.INITIAL_WIDTH);
                ProAvailabilityRenderer renderer3 = new ProAvailabilityRenderer(
                        (BrowseTableModel) getModel(), this);
                aColumn.setCellRenderer(renderer3);
                aColumn.setCellEditor(renderer3);
                break;

            case 3:
                aColumn.setPreferredWidth(100);
                ProJacketRenderer renderer4 = new ProJacketRenderer(
                        (BrowseTableModel) getModel(), this);

                aColumn.setCellRenderer(renderer4);
                aColumn.setCellEditor(renderer4);
                // Column 3 carries the last-column header flag only when
                // VendWSearchDataLoader.getAWSColumnReqd() returns 0; column 4 sets the flag
                // otherwise.
                if (VendWSearchDataLoader.getAWSColumnReqd() == 0) {
                    render.setLastCol(true);
                }
                break;

            case 4:
                aColumn.setCellRenderer(new BrowseCellRenderer(
                        SwingConstants.LEFT));

                // Column 4 uses the nested left-aligned text renderer with a CustomTableCellEditor
                // and a 200-pixel width.
                aColumn.setCellEditor(new CustomTableCellEditor());
                aColumn.setPreferredWidth(BrowseCellRenderer.INITIAL_WIDTH);
                render.setLastCol(true);
                break;

        }
        aColumn.setHeaderRenderer(render);

        // A header value already set on the column is kept; only a missing one is taken from the
        // model.
        if (aColumn.getHeaderValue() == null) {
            String columnName = getModel().getColumnName(index);
            aColumn.setHeaderValue(columnName);
        }

        this.getColumnModel().addColumn(aColumn);
    }

    /**
     * Sets the column header values when applicable.
     * @param e 
     */
    public void tableChanged(TableModelEvent e) {
        // View index i is used as the model column index, which holds because column dragging is
        // disabled in the constructor.
        super.tableChanged(e);
        if (e instanceof BasicBrowseTableModel.STableModelEvent) {
            int count = getColumnModel().getColumnCount();
            for (int i = 0; i < count; i++) {
                TableColumn col = getColumnModel().getColumn(i);
                col.setHeaderValue(getModel().getColumnName(i));
            }
            getTableHeader().repaint();
        }
    }

    @Override
    public void setRowHeight(int row, int rowHeight) {
        // Heights below the floor are raised to it, and an unchanged height skips the super call
        // and the relayout and repaint that it triggers.
        rowHeight = Math.max(rowHeight, getMinimumRowHeight());
        if (rowHeight != getRowHeight(row)) {
            super.setRowHeight(row, rowHeight);
        }
    }

    @Override
    public JToolTip createToolTip() {
        // Every tooltip shown by this table is a RecordToolTip.
        return new RecordToolTip();
    }

    // Compensate for the extra border pixels that we actually will draw.
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        Border border = getBorder();
        if (border != null) {
            // Adds the border's bottom inset to the preferred height.
            d.height += getBorder().getBorderInsets(this).bottom;
        }
        return d;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        String tip = null;
        //locate the mouse position
        Point p = event.getPoint();

        //get the row and column index at the given point
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);

        // -1 from either lookup means the point lies outside every row or column, so no renderer
        // is consulted.
        if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
            TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
            Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);

            //if the component is a JComponent then get the tooltip
            if (component instanceof JComponent) {
                //convert the event to the renderer's coordinate system
                Rectangle cellRect = getCellRect(hitRowIndex, hitColumnIndex, false);
                // The renderer is not placed at the cell's position, so the point is shifted into
                // cell-local coordinates and a new event is built with the renderer as its source.
                p.translate(-cellRect.x, -cellRect.y);
                MouseEvent newEvent =
                        new MouseEvent(component,
                        event.getID(),
                        event.getWhen(),
                        event.getModifiers(),
                        p.x,
                        p.y,
                        event.getXOnScreen(),
                        event.getYOnScreen(),
                        event.getClickCount(),
                        event.isPopupTrigger(),
                        MouseEvent.NOBUTTON);

                // A fields renderer also receives the cell rectangle; other components get only
                // the translated event.
                if (component instanceof ProFieldsRenderer) {
                    tip = ((ProFieldsRenderer) component).getToolTipText(newEvent, cellRect);
                } else {
                    tip = ((JComponent) component).getToolTipText(newEvent);
                }
            }
        }
        //no tip from the renderer get the default text
        if (tip == null) {
            // With no renderer tip, the table's own tooltip text is used, which may itself be
            // null.
            tip = getToolTipText();
        }

        return tip;
    }

    /**
     * Returns an inner text field, not itself, for most cells; backgrounds are set on both.
     */
    class BrowseCellRenderer extends SierraDefaultTableCellRenderer {

        JTextField numberLabel = new SierraJTextField();
        public final static int INITIAL_WIDTH = 200;

        /** Function: constructor
         *  Setup the renderer to center align.  Also removes the border of the
         *  text field.
         * Description:  */
        public BrowseCellRenderer() {
            // Centres the text and removes the field's border.
            numberLabel.setHorizontalAlignment(SwingConstants.CENTER);
            numberLabel.setBorder(null);
        }

        /** Function: constructor
         *  Setup the renderer to align as specified.  Also removes the border of the
         *  text field.
         * Description:  */
        public BrowseCellRenderer(int alignment) {
            numberLabel.setHorizontalAlignment(alignment);
            numberLabel.setBorder(null);
        }

        /**
         * Parameters:
         *        table     - jtable
         *        value     - value for the column
         *        isSeleted - selected value
         *        hasFocus  - does the row have a focus?
         *        row       - row for the column
         *        column    - column for the row
         * Return Value: component => the text field, or an Amazon.com button
         * Description:  Sets the rendering for the table.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            numberLabel.setText("");
            // Selection colour takes precedence over the no-hit colour, which takes precedence
            // over the normal table background.
            if (isSelected) {
                numberLabel.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
                setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
            } else if (value instanceof NoHitEntryPro) {
                numberLabel.setBackground(SierraColor.TABLE_NOHIT_BACKGROUND);
                setBackground(SierraColor.TABLE_NOHIT_BACKGROUND);
            } else {
                numberLabel.setBackground(SierraColor.TABLE_BACKGROUND);
                setBackground(SierraColor.TABLE_BACKGROUND);
            }

            // In column 4 a non-null value that is not a String must be a VendWSEntryPro, or the
            // cast throws. A server name matching "Amazon.com" in any letter case gets a new
            // button on every call, so that cell never reaches the client-property step.
            if (column == 4) {
                if ((value != null) && !(value instanceof String)) {
                    VendWSEntryPro entry = (VendWSEntryPro) value;
                    if (entry.getServerName().equalsIgnoreCase("Amazon.com")) {
                        JButton btn = computil.getJButton("Go to amazon.com");
                        btn.setText("Go To Amazon.com");
                        return btn;
                    }
                }
            }

            // In the web skin the text field's cssClass is "selected" for selected cells and empty
            // otherwise.
            if (AppContext.isWebSkin()) {
                numberLabel.putClientProperty("cssClass", (isSelected ? "selected" : ""));
            }
            return numberLabel;
        }
    }
}
