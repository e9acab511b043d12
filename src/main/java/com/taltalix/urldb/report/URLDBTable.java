/*
 * A Swing table for a URL report that shows wrapped URL cells and update-status cells, opens the
 * URL under the mouse on a double-click, and offers a right-click menu to view a record or launch
 * a URL. The caller sets which view column holds record text and which columns hold URLs; the
 * mouse handler and the popup menu map a point to a row and column and read those values through
 * getURLAtPoint and getRecordAtPoint. The multiline renderers measure the wrapped text and enlarge
 * the row height while rendering. The popup menu and its two actions are created lazily, then
 * reconfigured for the clicked point each time the menu is shown.
 */
package com.taltalix.urldb.report;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.BrowserLauncher;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.RowSelector;
import com.taltalix.ShowRecord;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJToggleButton;
import com.taltalix.common.record.RecordManager;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.pwrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.table.MultilineTableCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Package-private table over a BasicTableModel that installs its own renderers and editors keyed
 * by column class and handles mouse input itself.
 */
class URLDBTable extends BasicTable
{
    /**
     * View index of the column holding record text; -1 means unset, and getRecordAtPoint then
     * yields "" for every point.
     */
    private int m_recordCol = -1;
    /**
     * View indices of the URL columns; null means no column counts as a URL column. The array is
     * stored by reference, so later changes by the caller affect isURLColumn.
     */
    private int m_urlColumns[];

    URLDBTable(BasicTableModel model)
    {
        super(model);
        // One handler serves as both click and motion listener, so clicks launch URLs and movement
        // updates the hand cursor.
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

//=================
// Record column
//=================

    public void setRecordColumn(int column)
    {
        m_recordCol = column;
    }

    public int getRecordColumn()
    {
        return m_recordCol;
    }

    /**
     * Only the row comes from the point; the value is always read from the record column, so a
     * right-click anywhere in a row finds that row's record. Returns "" for a null point, an unset
     * or out-of-range column, a point below the last row (rowAtPoint gives -1), or a null cell.
     */
    private String getRecordAtPoint(Point p)
    {
        if (p == null) return("");
        int column = getRecordColumn();
        if ((column < 0) || (column >= getColumnCount())) return("");
        String record = "";
        int row = rowAtPoint(p);
        if (row > -1)
        {
            Object value = getValueAt(row, column);
            record = (value != null) ? value.toString() : "";
        }
        return(record);
    }

//===============
// URL column
//===============

    public void setURLColumn(int column)
    {
        // Replaces any earlier set of URL columns with a one-element array.
        setURLColumns(new int[] { column });
    }

    public void setURLColumns(int[] columns)
    {
        m_urlColumns = columns;
    }

    /**
     * Linear scan of the configured indices; a duplicated index does no harm, and -1 from
     * columnAtPoint only matches if -1 was configured.
     */
    private boolean isURLColumn(int column)
    {
        if (m_urlColumns != null)
        {
            for (int i = 0; i < m_urlColumns.length; i++)
            {
                if (m_urlColumns[i] == column) return(true);
            }
        }
        return(false);
    }

    /**
     * Unlike the record lookup, the column under the point must itself be a URL column. An update
     * cell yields its new URL rather than its toString text, so the status cells also launch and
     * show the hand cursor.
     */
    private String getURLAtPoint(Point p)
    {
        if (p == null) return("");
        String url = "";
        int column = columnAtPoint(p);
        if (isURLColumn(column))
        {
            int row = rowAtPoint(p);
            if (row > -1)
            {
                Object value = getValueAt(row, column);
                if (value instanceof URLDBReportUpdate)
                {
                    url = ((URLDBReportUpdate)value).getNewURL();
                }
                else
                {
                    url = (value != null) ? value.toString() : "";
                }
            }
        }
        return(url);
    }

//===========================
// Overridden functionality
//===========================

    public boolean syncCheckBoxSelection()
    {
        return(false);
    }

    /**
     * Appends one list of column names and then one list of strings per row, so 2 columns and 3
     * rows add 4 lists. With zero columns nothing is added; with zero rows only the header is
     * added.
     */
    public void addPrintData(List prtData)
    {
        int columnCnt = getColumnCount();
        if (columnCnt == 0) return;

        // header
        ArrayList<String> columnNames = new ArrayList<String>(columnCnt);
        for (int col = 0; col < columnCnt; col++)
        {
            columnNames.add(getColumnName(col));
        }
        prtData.add(columnNames);

        // rows
        int rowCnt = getRowCount();
        for (int row = 0; row < rowCnt; row++)
        {
            ArrayList<String> rowData = new ArrayList<String>(columnCnt);
            for (int col = 0; col < columnCnt; col++)
            {
                Object value = getValueAt(row, col);
                if (value instanceof Boolean)
                {
                    // Booleans print as "X" for true and a single space for false; other nulls
                    // become "".
                    rowData.add(((Boolean)value).booleanValue() ? "X" : " ");
                }
                else
                {
                    rowData.add((value != null) ? value.toString() : "");
                }
            }
            prtData.add(rowData);
        }
    }

    public void setTableHeader(JTableHeader tableHeader)
    {
        // columns may not be reordered
        if (tableHeader != null)
        {
            // Keeps view columns fixed, because the stored record and URL indices are compared
            // with view indices from columnAtPoint and passed to getValueAt; moving a column would
            // make those indices point at other data.
            tableHeader.setReorderingAllowed(false);
        }
        super.setTableHeader(tableHeader);
    }

//=====================
// Cell renderers
//=====================

    protected void createDefaultRenderers()
    {
        // Base renderers are installed first so the class-specific ones below override them. Row
        // numbers, check boxes, record IDs, URLs and update objects each get their own look.
        super.createDefaultRenderers();
        setDefaultRenderer(Number.class,   new RowCellRenderer());
        setDefaultRenderer(Boolean.class,  new CheckBoxTableCellRenderer(false));
        setDefaultRenderer(RecordID.class, new RecordCellRenderer());
        setDefaultRenderer(URL.class,      new MultilineCellRenderer());
        setDefaultRenderer(URLDBReportUpdate.class, new UpdateCellRenderer());
    }

    /**
     * Shows a row value as a toggle button that looks pressed when the row is selected.
     */
    private static class RowCellRenderer extends SierraJToggleButton implements TableCellRenderer
    {
        private RowCellRenderer()
        {
            computil.installHeaderCellBorder(this);
            // Sizes the button from a five-digit sample, then clears the text; the fixed preferred
            // size stays as measured.
            setText("99999");
            setPreferredSize(getPreferredSize());
            setText("");
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The button is disabled when the table is disabled or when a RowSelector model
            // reports the row as not selectable.
            boolean enable = table.isEnabled();
            if (enable)
            {
                TableModel model = table.getModel();
                if (model instanceof RowSelector)
                {
                    enable = ((RowSelector)model).isRowSelectable(row);
                }
            }
            setEnabled(enable);
            setSelected(isSelected);
            setText((value != null) ? value.toString() : "");
            return(this);
        }
    }

    private static class RecordCellRenderer extends SierraDefaultTableCellRenderer
    {
        private RecordCellRenderer()
        {
            // As with the row renderer, the preferred size is taken from a sample record text and
            // then kept.
            setText("w999999999");
            setPreferredSize(getPreferredSize());
            setText("");
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            setText((value != null) ? value.toString() : "");
            setEnabled(table.isEnabled());
            return(this);
        }
    }

    // wraps text over several lines and grows the row height to fit
    private static class MultilineCellRenderer extends JComponent implements TableCellRenderer
    {
        /**
         * Text for the current cell, replaced on each render call by convertValueToText, which
         * never returns null.
         */
        private String im_sText;

        private MultilineCellRenderer()
        {
            setOpaque(true);
        }

        public String getText()
        {
            return(im_sText);
        }

        public void setText(String s)
        {
            im_sText = s;
        }

        /**
         * Subclasses override this to change the shown text while keeping the wrapping and
         * row-height logic.
         */
        protected String convertValueToText(Object value)
        {
            return((value != null) ? value.toString() : "");
        }

        /**
         * Base cells draw in blue; a null result makes the renderer use the table's own foreground
         * colours instead.
         */
        protected Color getTextForeground()
        {
            return(Color.blue);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText(convertValueToText(value));

            // ensure sufficient row height
            TableColumnModel cm = table.getColumnModel();
            // Wrapping width is the column width minus the column margin; for example, a 200-pixel
            // column with a margin of 1 leaves 199.
            double availWidth = cm.getColumn(column).getWidth() - cm.getColumnMargin();
            if (availWidth > 0)
            {
                // measure the text with the table's graphics object
                Graphics g = table.getGraphics();
                int rowHeight;
                try
                {
                    rowHeight = (int)getRowHeight((Graphics2D)g, (float)availWidth);
                }
                finally
                {
                    if (g != null) g.dispose();
                }
                // Row heights only grow: once a long value has enlarged a row, a shorter value
                // rendered later keeps the taller height. Empty text measures 0 and leaves the row
                // unchanged.
                if (table.getRowHeight(row) < rowHeight)
                {
                    table.setRowHeight(row, rowHeight);
                }
            }

            // Selection colours apply to the background always, and to the foreground only when no
            // fixed text colour is given.
            Color fgColor = getTextForeground();
            if (isSelected)
            {
                if (fgColor == null) fgColor = table.getSelectionForeground();
                setBackground(table.getSelectionBackground());
            }
            else
            {
                if (fgColor == null) fgColor = table.getForeground();
                setBackground(table.getBackground());
            }
            setForeground(fgColor);
            // Same enable rule as the row renderer: disabled table or unselectable row.
            boolean enable = table.isEnabled();
            if (enable)
            {
                TableModel model = table.getModel();
                if (model instanceof RowSelector)
                {
                    enable = ((RowSelector)model).isRowSelectable(row);
                }
            }
            setEnabled(enable);
            return(this);
        }

        /**
         * Splits the text into lines with a LineBreakMeasurer at the given width minus the left
         * and right insets, then adds ascent, descent and leading for each line. Example: two
         * lines, each with ascent 12, descent 3 and leading 1, give 32.
         */
        private float getRowHeight(Graphics2D g2, float width)
        {
            float height = 0;
            String s = getText();
            if (s.length() > 0)
            {
                AttributedString as = new AttributedString(s);
                as.addAttribute(TextAttribute.FONT, g2.getFont());
                AttributedCharacterIterator aci = as.getIterator();
                FontRenderContext frc = g2.getFontRenderContext();
                LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
                Insets insets = getInsets();
                float wrappingWidth = width - insets.left - insets.right;
                while (lbm.getPosition() < aci.getEndIndex())
                {
                    TextLayout textLayout = lbm.nextLayout(wrappingWidth);
                    height += textLayout.getAscent();
                    height += textLayout.getDescent();
                    height += textLayout.getLeading();
                }
            }
            return(height);
        }

        /**
         * Fills the background when opaque, then draws the same wrapped lines as getRowHeight,
         * using the component's width instead of the column width. Each baseline moves down by the
         * ascent before drawing and by descent plus leading after it, so the lines fill the height
         * that was measured.
         */
        protected void paintComponent(Graphics g)
        {
            if (isOpaque())
            {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            Graphics2D g2 = (Graphics2D)g;
            String s = getText();
            if (s.length() > 0)
            {
                AttributedString as = new AttributedString(s);
                as.addAttribute(TextAttribute.FONT, g2.getFont());
                // Colours are set as text attributes, so the TextLayout draws in the renderer's
                // current foreground over its background.
                as.addAttribute(TextAttribute.FOREGROUND, getForeground());
                as.addAttribute(TextAttribute.BACKGROUND, getBackground());
                AttributedCharacterIterator aci = as.getIterator();
                FontRenderContext frc = g2.getFontRenderContext();
                LineBreakMeasurer lbm = new LineBreakMeasurer(aci, frc);
                Insets insets = getInsets();
                float wrappingWidth = getSize().width - insets.left - insets.right;
                float x = insets.left;
                float y = insets.top;
                while (lbm.getPosition() < aci.getEndIndex())
                {
                    TextLayout textLayout = lbm.nextLayout(wrappingWidth);
                    y += textLayout.getAscent();
                    textLayout.draw(g2, x, y);
                    y += (textLayout.getDescent() + textLayout.getLeading());
                    x = insets.left;
                }
            }
        }
    }

    /**
     * Shows an update's status on the first line and its new URL below, wrapped like a URL cell.
     */
    private static class UpdateCellRenderer extends MultilineCellRenderer
    {
        private UpdateCellRenderer()
        {
        }

        /**
         * Statuses are tested in a fixed order and the first match wins: updated, ignored, busy,
         * error, updatable, otherwise "NO CHANGE". An update that is both busy and has an error
         * shows BUSY. A value that is not an update shows "<no update>".
         */
        protected String convertValueToText(Object value)
        {
            if (!(value instanceof URLDBReportUpdate)) return("<no update>");
            URLDBReportUpdate update = (URLDBReportUpdate)value;
            StringBuffer buf = new StringBuffer();
            if (update.isUpdated())
            {
                buf.append("UPDATED: \n");
                buf.append(update.getNewURL());
            }
            else if (update.isIgnored())
            {
                buf.append("NO CHANGE\n");
                buf.append(update.getNewURL());
            }
            else if (update.isBusy())
            {
                buf.append("BUSY\n");
                buf.append(update.getNewURL());
            }
            else if (update.getError() != null)
            {
                buf.append("ERROR\n");
                buf.append(update.getNewURL());
                buf.append('\n');
                // The error case is the only one with a third line, which carries the error text.
                buf.append("MESSAGE: ");
                buf.append(update.getError());
            }
            else if (update.isUpdatable())
            {
                buf.append("CHANGE TO: \n");
                buf.append(update.getNewURL());
            }
            else
            {
                buf.append("NO CHANGE");
            }
            return(buf.toString());
        }

        /**
         * Returning null lets status cells use the table and selection foreground colours instead
         * of blue.
         */
        protected Color getTextForeground()
        {
            return(null);
        }
    }

    /**
     * The editor shows only the new URL, without the status line; any other value edits as empty
     * text.
     */
    private static class UpdateCellEditor extends MultilineTableCellEditor
    {
        protected String convertValueToText(Object value)
        {
            if (value instanceof URLDBReportUpdate)
            {
                return(((URLDBReportUpdate)value).getNewURL());
            }
            return("");
        }
    }

//=================
// Cell editors
//=================

    protected void createDefaultEditors()
    {
        super.createDefaultEditors();
        // Update cells get the URL editor; other classes keep the base editors.
        setDefaultEditor(URLDBReportUpdate.class, new UpdateCellEditor());
    }

//===============
// Mouse input
//===============

    private class MouseHandler implements MouseListener, MouseMotionListener
    {

    //================
    // MouseListener
    //================

        public void mouseClicked(MouseEvent e)
        {
            // An event consumed by another listener is ignored.
            if (e.isConsumed()) return;
            if (SwingUtilities.isLeftMouseButton(e))
            {
                // A double-click with the left button, or any higher click count, launches the URL
                // under the point. Outside URL columns the URL is "" and launchURL does nothing.
                if (e.getClickCount() >= 2)
                {
                    launchURL(getURLAtPoint(e.getPoint()));
                }
            }
            else if (SwingUtilities.isRightMouseButton(e))
            {
                // Focus is requested before the menu is shown, which is built for the clicked
                // point.
                requestFocus();
                Point p = new Point(e.getX(), e.getY());
                showPopupMenu(p);
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            updateCursor(e.getPoint());
        }

        public void mouseExited(MouseEvent e)
        {
            updateCursor(null);
        }

        public void mousePressed(MouseEvent e)
        {
        }

        public void mouseReleased(MouseEvent e)
        {
        }

    //===================
    // MouseMotionListener
    //===================

        public void mouseDragged(MouseEvent e)
        {
        }

        public void mouseMoved(MouseEvent e)
        {
            updateCursor(e.getPoint());
        }

    //================
    // Implementation
    //================

        private void updateCursor(Point p)
        {
            // Shows a hand cursor only over a non-empty URL; a null point, sent when the mouse
            // leaves, restores the default cursor.
            if (p != null)
            {
                String url = getURLAtPoint(p);
                if ((url != null) && (url.length() > 0))
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    return;
                }
            }
            setCursor(Cursor.getDefaultCursor());
        }
    }

//=================
// Pop-up menu
//=================

    private iiipopupmenu m_popupMenu;
    /**
     * Both actions are created once on first use and reconfigured each time the menu opens.
     */
    private ViewRecordAction m_viewRecordActn;
    private LaunchURLAction m_launchURLActn;

    /**
     * The menu is cleared and refilled on every show, so both items carry the record and the URL
     * of the clicked point and are enabled to match.
     */
    protected void showPopupMenu(Point p)
    {
        if (m_popupMenu == null)
        {
            m_popupMenu = new iiipopupmenu();
        }
        m_popupMenu.removeAll();
        m_popupMenu.add(getViewRecordAction(getRecordAtPoint(p)));
        m_popupMenu.add(getLaunchURLAction(getURLAtPoint(p)));
        m_popupMenu.show(this, p.x, p.y);
    }

//===========================
// View Record popup command
//===========================

    private Action getViewRecordAction(String record)
    {
        if (m_viewRecordActn == null)
        {
            m_viewRecordActn = new ViewRecordAction();
        }
        m_viewRecordActn.setRecord(record);
        // Returns the shared action after reconfiguring it for the given record text.
        return(m_viewRecordActn); // single instance reused
    }

    private class ViewRecordAction extends iiiaction
    {
        /**
         * Parsed record ID; null when the text was empty or could not be parsed.
         */
        private RecordID im_recID;

        private ViewRecordAction()
        {
            super("_viewRecord", "Vie&w Record");
        }

        public RecordID getRecord()
        {
            return(im_recID);
        }

        /**
         * Parses the text with RecordID.Utils.createID; on any exception the error is printed and
         * the ID is cleared. Enablement is recomputed every time, so the menu item tracks the
         * latest record.
         */
        public void setRecord(String s)
        {
            if ((s != null) && (s.length() > 0))
            {
                try
                {
                    im_recID = RecordID.Utils.createID(null, s);
                }
                catch (Exception e)
                {
                    System.out.println(e);
                    im_recID = null;
                }
            }
            else
            {
                im_recID = null;
            }
            updateEnabled();
        }

        public void updateEnabled()
        {
            RecordID recID = getRecord();
            // Enabled only with a parsed ID whose record type passes pwrec.canViewRectype.
            setEnabled((recID != null) && pwrec.canViewRectype(recID.getRecordType()));
        }

        public void actionPerformed(ActionEvent e)
        {
            viewRecord(getRecord());
        }
    }

//=========================
// View Record support
//=========================

    private void viewRecord(RecordID recID)
    {
        // Opens the record for reading, shows it in a dialog owned by the nearest iiipanel
        // ancestor, then closes it. Without such an ancestor no dialog appears, but the record is
        // still closed.
        if (recID == null) return;
        WorkRec rec = (WorkRec)RecordManager.Utils.openRead(this, recID);

        // show a popup window with the record
        ShowRecord sr = new ShowRecord();
        for (Component c = getParent(); c != null; c = c.getParent())
        {
            if (c instanceof iiipanel)
            {
                sr.showDialog((iiipanel)c, rec, rec.getRecordType().getTitleDisplay());
                break;
            }
        }

        // must close since openRead was used
        rec.close();
    }

//==========================
// Launch URL popup command
//==========================

    private Action getLaunchURLAction(String url)
    {
        if (m_launchURLActn == null)
        {
            m_launchURLActn = new LaunchURLAction();
        }
        // Same reuse pattern as the record action: one instance, reconfigured per call.
        m_launchURLActn.setURL(url);
        return(m_launchURLActn); // single instance reused
    }

    private class LaunchURLAction extends iiiaction
    {
        private String im_sURL;

        private LaunchURLAction()
        {
            super("_launchURL", "Launch &URL");
            // Starting with "" keeps the URL non-null and the action disabled until a real URL is
            // set.
            setURL("");
        }

        public String getURL()
        {
            return(im_sURL);
        }

        public void setURL(String s)
        {
            // Null is turned into "" so updateEnabled can test the length without a null check.
            im_sURL = (s != null) ? s : "";
            updateEnabled();
        }

        public void updateEnabled()
        {
            // Enabled only when there is some URL text to launch.
            setEnabled(getURL().length() > 0);
        }

        public void actionPerformed(ActionEvent e)
        {
            launchURL(getURL());
        }
    }

    /**
     * Null or empty URLs are ignored. Any Throwable from BrowserLauncher.openURL is printed and
     * reported in an error dialog naming the URL, so a failed launch never reaches the event
     * thread.
     */
    private void launchURL(String url)
    {
        if ((url != null) && (url.length() > 0))
        {
            try
            {
                BrowserLauncher.openURL(url);
            }
            catch (Throwable t)
            {
                System.out.println(t);
                JOptionPane.showMessageDialog(this, "Unable to launch URL: " + url, "Launch URL", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
