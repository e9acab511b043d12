package com.taltalix.text;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * A grid of labelled cells (fixed-length fields, special field arrays, address lines). The
 * children of the element come as label/value pairs, a LabelledElement followed by the value it
 * labels; a value without a label is a cell of its own. The cells are put into rows of
 * cellsPerRow cells (a RowElement each, shown by a LabelledRowView) and the rows line their
 * cells up in columns as wide as the widest cell of the column. A cell border set on a value
 * element (RecordConstants.setCellBorder) is painted around it.
 */
public class LabelledGridView extends GridView
{
	/**
	 * Cells per row when none is given.
	 */
	public static final int DEFAULT_CELLS_PER_ROW = 3;

	private static final int DEFAULT_CELL_SPACING = 4;

	protected int cellsPerRow;
	private final boolean brief;
	private int cellSpacing;
	private boolean canScroll = false;

	public LabelledGridView(Element elem)
	{
		this(elem, DEFAULT_CELLS_PER_ROW);
	}

	public LabelledGridView(Element elem, int cellsPerRow)
	{
		this(elem, cellsPerRow, false);
	}

	/**
	 * @param brief true for the brief record display, which draws no grid border and puts no
	 *        space between the cells
	 */
	public LabelledGridView(Element elem, int cellsPerRow, boolean brief)
	{
		super(elem);
		this.cellsPerRow = Math.max(1, cellsPerRow);
		this.brief = brief;
		this.cellSpacing = brief ? 0 : DEFAULT_CELL_SPACING;
	}

	/**
	 * Sets the space in pixels between two cells of a row and between two rows.
	 */
	public void setCellSpacing(int spacing)
	{
		cellSpacing = Math.max(0, spacing);
		preferenceChanged(null, true, true);
	}

	public int getCellSpacing()
	{
		return cellSpacing;
	}

	/**
	 * With canScroll the grid never gets narrower than its columns, so a scroll pane around the
	 * editor scrolls it sideways; without, it may be cut off at the right.
	 */
	public void setCanScroll(boolean canScroll)
	{
		this.canScroll = canScroll;
		preferenceChanged(null, true, false);
	}

	public boolean getCanScroll()
	{
		return canScroll;
	}

	protected Border getGridBorder()
	{
		return brief ? null : super.getGridBorder();
	}

	/**
	 * Groups the children of the element into rows of cellsPerRow cells.
	 */
	protected void loadChildren(ViewFactory f)
	{
		if (f == null)
			return;
		Element e = getElement();
		if (!(e instanceof RecordElement))
		{
			super.loadChildren(f);
			return;
		}
		RecordElement cells = (RecordElement)e;
		int n = cells.getElementCount();
		Vector rowViews = new Vector();
		Vector rowElems = new Vector(2 * cellsPerRow);
		int cellsInRow = 0;
		Element previous = null;
		for (int i = 0; i < n; i++)
		{
			Element child = cells.getElement(i);
			boolean startsCell = (child instanceof LabelledElement)
				|| !(previous instanceof LabelledElement);
			if (startsCell)
			{
				if (cellsInRow == cellsPerRow)
				{
					addRow(f, cells, rowElems, rowViews);
					cellsInRow = 0;
				}
				cellsInRow++;
			}
			rowElems.add(child);
			previous = child;
		}
		addRow(f, cells, rowElems, rowViews);

		View[] added = new View[rowViews.size()];
		rowViews.copyInto(added);
		replace(0, 0, added);
	}

	private static void addRow(ViewFactory f, RecordElement parent, Vector rowElems, Vector rowViews)
	{
		if (rowElems.isEmpty())
			return;
		RecordElement[] elems = new RecordElement[rowElems.size()];
		rowElems.copyInto(elems);
		View v = f.create(new RowElement(parent, elems));
		if (v != null)
			rowViews.add(v);
		rowElems.clear();
	}

	/**
	 * The rows do not match the children of the element one to one, so a change of the
	 * children rebuilds all rows.
	 */
	protected boolean updateChildren(DocumentEvent.ElementChange ec, DocumentEvent e, ViewFactory f)
	{
		replace(0, getViewCount(), null);
		loadChildren(f);
		return true;
	}

	/**
	 * The row holding the offset; the rows do not match the children of the element.
	 */
	protected int getViewIndexAtPosition(int pos)
	{
		int n = getViewCount();
		for (int i = 0; i < n; i++)
		{
			if (pos < getView(i).getEndOffset())
				return i;
		}
		return n - 1;
	}

	/**
	 * The width of each column: the widest cell of that column in any row, border included.
	 */
	int[] getColumnWidths()
	{
		int[] widths = new int[0];
		int n = getViewCount();
		for (int r = 0; r < n; r++)
		{
			View row = getView(r);
			int cnt = row.getViewCount();
			if (cnt > widths.length)
			{
				int[] w = new int[cnt];
				System.arraycopy(widths, 0, w, 0, widths.length);
				widths = w;
			}
			for (int c = 0; c < cnt; c++)
			{
				View cell = row.getView(c);
				Insets in = getCellInsets(cell);
				int w = (int)cell.getPreferredSpan(View.X_AXIS) + in.left + in.right;
				widths[c] = Math.max(widths[c], w);
			}
		}
		return widths;
	}

	private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

	/**
	 * The border set on a cell's element, or null.
	 */
	static Border getCellBorder(View cell)
	{
		AttributeSet attr = cell.getAttributes();
		return (attr != null) ? RecordConstants.getCellBorder(attr) : null;
	}

	Insets getCellInsets(View cell)
	{
		Border b = getCellBorder(cell);
		Component c = getContainer();
		if (b == null || c == null)
			return NO_INSETS;
		return b.getBorderInsets(c);
	}

	public float getMinimumSpan(int axis)
	{
		if (axis == View.X_AXIS && !canScroll)
			return 0;
		return super.getMinimumSpan(axis);
	}

	/**
	 * A cell that changes its width can change the width of its column, so every row lays out
	 * its cells again.
	 */
	public void preferenceChanged(View child, boolean width, boolean height)
	{
		if (width)
		{
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				View row = getView(i);
				if (row instanceof BoxView)
					((BoxView)row).layoutChanged(View.X_AXIS);
			}
		}
		super.preferenceChanged(child, width, height);
	}

	protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
	{
		r = super.calculateMajorAxisRequirements(axis, r);
		int gaps = cellSpacing * Math.max(0, getViewCount() - 1);
		r.minimum += gaps;
		r.preferred += gaps;
		r.maximum += gaps;
		return r;
	}

	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
	{
		int y = 0;
		int n = getViewCount();
		for (int i = 0; i < n; i++)
		{
			View v = getView(i);
			offsets[i] = y;
			spans[i] = (int)v.getPreferredSpan(axis);
			y += spans[i] + cellSpacing;
		}
	}

	/**
	 * One row of a LabelledGridView: its cells side by side, in the columns of the grid.
	 */
	public static class LabelledRowView extends BoxView
	{
		public LabelledRowView(Element elem)
		{
			super(elem, View.X_AXIS);
		}

		private LabelledGridView getGrid()
		{
			View p = getParent();
			return (p instanceof LabelledGridView) ? (LabelledGridView)p : null;
		}

		private Insets getInsets(View cell)
		{
			LabelledGridView grid = getGrid();
			return (grid != null) ? grid.getCellInsets(cell) : NO_INSETS;
		}

		protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
		{
			LabelledGridView grid = getGrid();
			if (grid == null)
				return super.calculateMajorAxisRequirements(axis, r);
			int[] widths = grid.getColumnWidths();
			int total = 0;
			for (int i = 0; i < widths.length; i++)
				total += widths[i];
			total += grid.getCellSpacing() * Math.max(0, widths.length - 1);
			if (r == null)
				r = new SizeRequirements();
			r.minimum = total;
			r.preferred = total;
			r.maximum = Integer.MAX_VALUE;
			r.alignment = 0.0f;
			return r;
		}

		/**
		 * The width of a row is the width of the grid's columns, worked out afresh each time
		 * because it depends on the other rows too.
		 */
		public float getPreferredSpan(int axis)
		{
			if (axis == View.X_AXIS && getGrid() != null)
				return calculateMajorAxisRequirements(axis, null).preferred;
			return super.getPreferredSpan(axis);
		}

		public float getMinimumSpan(int axis)
		{
			if (axis == View.X_AXIS && getGrid() != null)
				return calculateMajorAxisRequirements(axis, null).minimum;
			return super.getMinimumSpan(axis);
		}

		protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
		{
			int height = 0;
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				View v = getView(i);
				Insets in = getInsets(v);
				height = Math.max(height, (int)v.getPreferredSpan(axis) + in.top + in.bottom);
			}
			if (r == null)
				r = new SizeRequirements();
			r.minimum = height;
			r.preferred = height;
			r.maximum = height;
			r.alignment = 0.0f;
			return r;
		}

		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
		{
			LabelledGridView grid = getGrid();
			if (grid == null)
			{
				super.layoutMajorAxis(targetSpan, axis, offsets, spans);
				return;
			}
			int[] widths = grid.getColumnWidths();
			int x = 0;
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				Insets in = getInsets(getView(i));
				int w = (i < widths.length) ? widths[i] : (int)getView(i).getPreferredSpan(axis);
				offsets[i] = x + in.left;
				spans[i] = Math.max(0, w - in.left - in.right);
				x += w + grid.getCellSpacing();
			}
		}

		protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
		{
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				Insets in = getInsets(getView(i));
				offsets[i] = in.top;
				spans[i] = Math.max(0, targetSpan - in.top - in.bottom);
			}
		}

		public void paint(Graphics g, Shape allocation)
		{
			super.paint(g, allocation);
			Component c = getContainer();
			if (c == null)
				return;
			int n = getViewCount();
			for (int i = 0; i < n; i++)
			{
				View cell = getView(i);
				Border b = getCellBorder(cell);
				if (b == null || !cell.isVisible())
					continue;
				Shape s = getChildAllocation(i, allocation);
				if (s == null)
					continue;
				Rectangle r = s.getBounds();
				Insets in = b.getBorderInsets(c);
				b.paintBorder(c, g, r.x - in.left, r.y - in.top,
					r.width + in.left + in.right, r.height + in.top + in.bottom);
			}
		}
	}
}
