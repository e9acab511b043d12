/*
 * JTable subclass for rows from a hiertablemodel. It reports a row choice to registered
 * hiereventlisteners when the user presses Enter or double-clicks, sending a hierevent with the
 * selected row's Vector. It also copies String cells to the system clipboard and shows per-cell
 * tooltips under one static switch for all tables. Column widths are refitted after every model
 * change.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class hiertable extends BasicTable implements KeyListener, MouseListener, MouseMotionListener, TableModelListener, ClipboardOwner
{
    private boolean m_bMouseDragged = false;
    private int m_DragAction = DnDConstants.ACTION_COPY_OR_MOVE;
    private Point m_MouseLocation;
    /**
     * Static, so enableTooltips switches tooltips for every hiertable at once; it starts false, so
     * tooltips stay off until they are enabled.
     */
    private static boolean m_bTooltipsEnabled;
    /**
     * Holds the hiereventlisteners in registration order; fireEvent walks it.
     */
    private Vector m_ListenerList = new Vector();

    /**
     * The no-argument form installs none of the listeners or settings that the model constructor
     * sets up.
     */
    public hiertable()
    {
    }

    public hiertable(hiertablemodel tmodel)
    {
        super((TableModel) tmodel);
        setAutoCreateColumnsFromModel(true);
        addKeyListener(this);
        setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
        // Header listeners let mouseReleased react to header clicks; the table's own key and mouse
        // listeners handle Enter and double-click.
        getTableHeader().addMouseListener(this);
        getTableHeader().addMouseMotionListener(this);
        addMouseListener(this);

    }

    public void disableDragAndDrop()
    {
    }

    //---------------------------------------------------------------
    // public void requestFocus()
    //
    // Event handler for milweb to set the current entry to the
    // beginning of the table.
    //---------------------------------------------------------------
    public void requestFocus()
    {
        super.requestFocus();
        int slctdRow = getSelectedRow();
        if (slctdRow < 0 ) {
            slctdRow = 0;
        }

        // Whatever row was selected, a non-empty table ends with only row 0 selected after taking
        // focus; an empty table's selection is left unchanged.
        if (getRowCount()>0)
        {
            setRowSelectionInterval(0, 0);
        }
    }

    public hiertablemodel getTableModel()
    {
        // Throws ClassCastException if a model that is not a hiertablemodel was set through the
        // inherited setModel(TableModel).
        return (hiertablemodel)getModel();
    }

    public void setModel(hiertablemodel model)
    {
        // Overload with a narrower argument type; the inherited setModel(TableModel) still accepts
        // any model.
        super.setModel(model);
    }

    //---------------------------------------------------------------
    // public void copyValueAt( int row, int column )
    //
    // Copies the value of a particular cell to the system clipboard
    //---------------------------------------------------------------
    public void copyValueAt(int row, int column)
    {
        // Bring up the System clipboard.
        SecurityManager sm = System.getSecurityManager();

        // When a security manager is installed, a denied clipboard permission prints a message and
        // copies nothing.
        if (sm != null)
        {
            try
            {
                sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            }
            catch (SecurityException e)
            {
                System.out.println("Cannot access system clipboard (unauthorized)");
                return;
            }
        }

        Object value = getValueAt(row, column);
        if (value == null)
            return;

        // Only String cells are copied; null and non-String values leave the clipboard untouched.
        // row and column are view indices, as JTable.getValueAt expects.
        if (value instanceof String)
        {
            StringSelection contents = new StringSelection(new String((String)value));
            Toolkit kit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = kit.getSystemClipboard();
            // Passes this table as the clipboard owner, which is why lostOwnership exists.
            clipboard.setContents(contents, this);
            return;
        }

    }

    public void prepareForGc()
    {
    }

    public void clearTableHeaders()
    {
    }

    public static synchronized void enableTooltips(
            boolean b)
    {
        m_bTooltipsEnabled = b;
    }
    /**
     * The tip repeats the text that the cell's renderer would show. It returns null, meaning no
     * tip, when tooltips are off, when the point is outside any cell, or when the renderer is not
     * a JLabel.
     */
    public String getToolTipText(MouseEvent event)
    {
        if (!m_bTooltipsEnabled)
            return null;

        String tipText = null;
        Point p = event.getPoint();
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);

        if (hitColumnIndex != -1 && hitRowIndex != -1)
        {
            TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
            Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
            if (component instanceof JLabel)
                tipText = ((JLabel)component).getText();
        }

        return tipText;
    }

    // Places the tooltip over the cell under the mouse
    public Point getToolTipLocation(MouseEvent event)
    {
        if (!m_bTooltipsEnabled)
            return null;

        Point p = event.getPoint();
        m_MouseLocation = p;
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);
        if (hitColumnIndex != -1 && hitRowIndex != -1)
        {
            Rectangle r = this.getCellRect(hitRowIndex, hitColumnIndex, false);
            return new Point(r.x - 3, r.y - 2);
        }
        return null;
    }

    public JToolTip createToolTip()
    {
        // Returning null when tooltips are off matches getToolTipText, which also gives null then.
        if (!m_bTooltipsEnabled)
            return null;

        JToolTip tip = new JToolTip();
        
        tip.setComponent(this);

        return tip;
    }

    public void keyPressed(KeyEvent e)
    {
        int nKeyCode = e.getKeyCode();
        if (nKeyCode == KeyEvent.VK_ENTER)
        {
            // Consuming the key stops JTable's own Enter binding from moving the selection first,
            // so the row reported is the one the user selected.
            e.consume();
            doSelectNodeAction();
        }
    }

    public void keyReleased(KeyEvent e)
    {


    }
    public void keyTyped(KeyEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
        m_bMouseDragged = true;
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
        // Reacts only when the modifiers are exactly the left button and the release is over a
        // header column; other buttons and modifier combinations fall through the switch.
        switch (e.getModifiers())
        {
            case InputEvent.BUTTON1_MASK:
                if (e.getSource() == getTableHeader())
                {
                    int col = columnAtPoint(e.getPoint());
                    if (col < 0)
                        return;

                    hiertablemodel tm = (hiertablemodel)getModel();
                    clearTableHeaders();
                    break;
                }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * Does nothing when no row is selected. Otherwise the selected view row index goes straight to
     * getRowAt, and the result must be a Vector.
     */
    private void doSelectNodeAction() {
        int nRow = getSelectedRow();
        if (nRow == -1)
            return;
        TableModel model = this.getTableModel();
        Vector vData = (Vector)((hiertablemodel)model).getRowAt(nRow);
        fireEvent(new hierevent(this, 1, vData));
    }
    
    public void mouseClicked(MouseEvent e)
    {
        // Any click count above one, such as a double-click, reports the row; a single click
        // changes the selection only through JTable's own handling.
        if (e.getClickCount() > 1)
            doSelectNodeAction();
    }
    
    public void tableChanged(TableModelEvent e)
    {
        // The superclass updates the table first; the column widths are then refitted to the table
        // width after every kind of change.
        super.tableChanged(e);
        // The column headers may have changed on anything but an update.
        // Note: TableModelEvent.HEADER_ROW == -1 so just check for type != 0

        if (e.getType() != TableModelEvent.UPDATE)
            clearTableHeaders();
        sizeColumnsToFit(-1);
    }

    public void addHierEventListener(hiereventlistener l) {
        m_ListenerList.add(l);
    }
    public void removeHierEventListener(hiereventlistener l) {
        m_ListenerList.remove(l);
    }

    /**
     * Calls the listeners synchronously, in registration order. A listener added twice is called
     * twice, because Vector allows duplicates, and removeHierEventListener removes only the first
     * match.
     */
    private void fireEvent( hierevent e) {
        hiereventlistener listener = null;
        for (int i=0; i<m_ListenerList.size(); i++) {
            listener = (hiereventlistener)m_ListenerList.elementAt(i);
            listener.hiereventAction(e);
        }
    }

    /**
     * Required by ClipboardOwner; losing the clipboard needs no action here.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

}
