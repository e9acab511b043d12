/*
 * Paints and sizes a table header with gradient backgrounds from the JTattoo theme.
 * getPreferredSize adds up the columns' preferred widths and takes its height from
 * getHeaderHeight, which asks column renderers for their preferred height. paint works out which
 * columns the clip covers and paints each of them except the dragged one through paintCell. It
 * then draws the dragged column last, at its dragged offset. Every renderer lookup goes through
 * getHeaderRenderer, which first stores the column index as a client property on the header.
 */
package com.taltalix.sierraweb.ui;

import com.jtattoo.plaf.AbstractLookAndFeel;
import com.jtattoo.plaf.BaseTableHeaderUI;
import com.jtattoo.plaf.JTattooUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SWTableHeaderUI extends BaseTableHeaderUI {

	public static ComponentUI createUI(final JComponent c) {
		return new SWTableHeaderUI();
	}
	
	/**
	 * Columns with their own header renderer are always measured. Columns on the shared default
	 * renderer are measured only until one of them reports a positive height. The tallest wins and
	 * 2 is added, so heights 18 and 20 give 22.
	 */
	private int getHeaderHeight() {
		int height = 0;
		boolean items = false;
		TableColumnModel columnModel = header.getColumnModel();
		
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
		    TableColumn column = columnModel.getColumn(i);
		    if (column.getHeaderRenderer() != null || !items) {
			    Component comp = getHeaderRenderer(i);
				int h = comp.getPreferredSize().height;
				height = Math.max(height, h);
				if (h > 0) items = true;
		    }
		}
		
		height += 2;
		return height;
	}
	
	private Dimension createHeaderSize(long width) {
		// Preferred widths are summed as a long, so a total past Integer.MAX_VALUE is capped here
		// before the cast to int.
		if (width > Integer.MAX_VALUE)
			width = Integer.MAX_VALUE;
		return new Dimension((int) width, getHeaderHeight());
	}
	
	public Dimension getPreferredSize(final JComponent c) {
		long width = 0;
		Enumeration<?> elements = header.getColumnModel().getColumns();
		while (elements.hasMoreElements()) {
			TableColumn column = (TableColumn) elements.nextElement();
			width += column.getPreferredWidth();
		}
		return createHeaderSize(width);
	}

    public void paint(Graphics g, JComponent c) {
        // With no columns there is nothing to paint, and the range logic below would otherwise
        // fall back to column index -1.
        if (header.getColumnModel().getColumnCount() <= 0)
        	return;
        
        boolean ltr = header.getComponentOrientation().isLeftToRight();
        Rectangle clip = g.getClipBounds();
        Point left = clip.getLocation();
        Point right = new Point(clip.x + clip.width - 1, clip.y);
        TableColumnModel cm = header.getColumnModel();
        // In right-to-left order the leftmost clip point belongs to the highest column index, so
        // the two clip corners swap roles.
        int cMin = header.columnAtPoint(ltr ? left : right);
        int cMax = header.columnAtPoint(ltr ? right : left);
        // A result of -1 means that clip corner lies outside every column, so the range is widened
        // to the first or last column.
        if (cMin == -1)
            cMin = 0;
        if (cMax == -1)
            cMax = cm.getColumnCount() - 1;
        TableColumn draggedColumn = header.getDraggedColumn();
        // The walk starts at the leftmost visible cell and moves x to the right by each column's
        // width. For right-to-left that leftmost cell is cMax, hence the descending loop below.
        Rectangle cellRect = header.getHeaderRect(ltr ? cMin : cMax);
        if (ltr) {
            for (int column = cMin; column <= cMax; column++) {
			    TableColumn aColumn = cm.getColumn(column);
			    int columnWidth = aColumn.getWidth();
			    cellRect.width = columnWidth;
			    // The dragged column is skipped here and drawn after the loop, so it paints over
			    // its neighbours.
			    if (aColumn != draggedColumn) {
			        paintCell(g, cellRect, column);
			    }
			    cellRect.x += columnWidth;
            }
        } else {
            for (int column = cMax; column >= cMin; column--) {
			    TableColumn aColumn = cm.getColumn(column);
			    int columnWidth = aColumn.getWidth();
			    cellRect.width = columnWidth;
			    if (aColumn != draggedColumn) {
			        paintCell(g, cellRect, column);
			    }
			    cellRect.x += columnWidth;
            }
        }
        if (draggedColumn != null) {
            // The dragged column's original slot is filled with the parent's background, then the
            // column is drawn again shifted by the drag distance. For example, a slot at x 100
            // dragged by 30 is drawn at x 130.
            int column = viewIndexForColumn(draggedColumn);
            Rectangle r = header.getHeaderRect(column);
            g.setColor(header.getParent().getBackground());
            g.fillRect(r.x, r.y, r.width, r.height);
            r.x += header.getDraggedDistance();
            g.setColor(header.getBackground());
            g.fillRect(r.x, r.y, r.width, r.height);
            paintCell(g, r, column);
        }
        // Renderer components are only borrowed by rendererPane for painting and are detached once
        // all cells are drawn.
        rendererPane.removeAll();
    }
    
	protected Component getHeaderRenderer(int columnIndex) {
	    // The property is rewritten before every renderer call, so whatever reads it sees "_" plus
	    // the index of the column being rendered, e.g. "_3".
	    header.putClientProperty("ajaxswing.table.cellPostfix", "_"+columnIndex);
	    
	    TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
		TableCellRenderer renderer = aColumn.getHeaderRenderer();
		if (renderer == null)
			renderer = header.getDefaultRenderer();
		// Header cells are rendered as row -1, not selected and without focus.
		return renderer.getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);
	}

    protected void paintCell(Graphics g, Rectangle cellRect, int columnIndex) {
        Component c = getHeaderRenderer(columnIndex);
        // The gradient is filled first so the renderer component paints over it. The final true
        // asks rendererPane to validate the component before painting.
        paintBackground(g, cellRect, columnIndex);
        rendererPane.paintComponent(g, c, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    protected void paintBackground(Graphics g, Rectangle cellRect, int columnIndex) {
        Component c = getHeaderRenderer(columnIndex);
        int x = cellRect.x;
        int y = cellRect.y;
        int w = cellRect.width;
        int h = cellRect.height;
        // A disabled renderer never gets the rollover gradient. Otherwise the colors depend on
        // whether the header's frame is active.
        if ((columnIndex == rolloverCol) && c.isEnabled()) {
            JTattooUtilities.fillHorGradient(g, AbstractLookAndFeel.getTheme().getRolloverColors(), x, y, w, h); 
        } else if (JTattooUtilities.isFrameActive(header)) {
            JTattooUtilities.fillHorGradient(g, AbstractLookAndFeel.getTheme().getColHeaderColors(), x, y, w, h); 
        } else {
            JTattooUtilities.fillHorGradient(g, AbstractLookAndFeel.getTheme().getInActiveColors(), x, y, w, h); 
        }
    }

	/**
	 * Linear identity search over the model's view order. It returns -1 when the column is not in
	 * the model.
	 */
	private int viewIndexForColumn(TableColumn aColumn) {
		TableColumnModel cm = header.getColumnModel();
		for (int column = 0; column < cm.getColumnCount(); column++) {
		    if (cm.getColumn(column) == aColumn) {
				return column;
		    }
		}
		return -1;
	}

}
