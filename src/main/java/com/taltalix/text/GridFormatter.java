package com.taltalix.text;


import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
	Helper class used to format <grid> elements for printing or 
	other display. */

public class GridFormatter {

	/**
	 * Finished top-level grids, in the order endGrid closed them. format() prints them in that
	 * same order.
	 */
	private List				grids;
	/**
	 * grid and row are indexed by nesting depth. startGrid increments depth before storing, so
	 * slot 0 is never used and the outermost grid is always grid[1].
	 */
	private Grid[]				grid;
	private Row[]				row;
	private SimpleCell			cell;

	private int					depth = 0;

	/**
	 * A cell in a row. Widths count characters. print only cuts content at the given width and
	 * never pads it, because columns are separated by tabs.
	 */
	private interface Cell {
		int getColumnSpan();
		void setColumnSpan(int colspan);

		int getLines();

		int getPreferredWidth();

		void print(StringBuffer buf, int line, int width);
	}

	
	/**
		No-args constructor. */

	public GridFormatter() {
		grids = new ArrayList();

		// There should be few nested grids!
		grid = new Grid[4];
		// Slot 0 is unused. startGrid grows these arrays when grids nest deeper.
		row = new Row[4];
	}

	/**
		Begin processing a new grid node. */

	public void startGrid() {
		if (depth + 1 >= grid.length) {
			grid = Arrays.copyOf(grid, grid.length * 2);
			row = Arrays.copyOf(row, row.length * 2);
		}
		grid[++depth] = new Grid();
	}

	/**
		Finish processing a grid node. */

	public void endGrid() {

		// A nested grid is ready to be added to the parent grid
		if (depth > 1)
			row[depth-1].add(grid[depth]);  // Add grid to parent row

		// Depth drops only after the nested grid went into row[depth-1]. When depth reaches 0,
		// grid[1] is the finished outermost grid.
		depth--;

		// Grid is ready to be formatted along with other grids
		if (depth == 0)
			grids.add(grid[1]);	 // Add grid to grid list
	}

	/**
		Begin processing a new grid row node. */

	public void startRow() {
		// A nested grid's rows use its own depth, so the parent row at depth-1 stays open until
		// the nested grid ends.
		row[depth] = new Row();
	}

	/**
		Finish processing a grid row node. */

	public void endRow() {
		grid[depth].add(row[depth]);
	}

	/**
		Begin processing a new cell node. */

	public void startCell() {
		cell = new SimpleCell();
	}

	/**
		Finish processing a cell node. */

	public void endCell() {
		// Only one pending cell exists, so cells cannot nest. The cell stays referenced after
		// endCell, so addText still reaches it.
		row[depth].add(cell);
	}

	/**
		Add text to a grid cell. */

	public void addText(String str) {
		// Requires a prior startCell; otherwise cell is null and this throws NullPointerException.
		cell.addText(str);
	}

	/**
		Format a grid, and return a list of lines of text. */

	public List format() {
		List list = new ArrayList();	// the result
		Iterator i = grids.iterator();

		// The easy part: just iterate through the list of grids
		while (i.hasNext())
			((Grid)i.next()).format(list);
		return list;
	}

/*
	A SimpleCell is for holding some text as-is. */

	private static class SimpleCell implements Cell {

		private StringBuffer content = new StringBuffer();
		private int colspan = 1;

		/**
			Empty constructor. */

		private SimpleCell() {
		}

		/**
			Add text to the cell. */

		public void addText(String str) {
			content.append(str);
		}

		/**
			Return the number of columns spanned by this cell. */

		public int getColumnSpan() {
			return colspan;
		}

		/**
			Set the column span for this cell. */

		public void setColumnSpan(int colspan) {
			this.colspan = colspan;
		}

		/**
			Return the number of lines required to display this cell. */

		public int getLines() {
			// A simple cell always takes one line, so a row grows taller only through a nested
			// grid.
			return 1;
		}

		/**
			Return the preferred size of this cell. */

		public int getPreferredWidth() {
			return content.length();
		}

		/**
			Print the indicated line of the cell content. */

		public void print(StringBuffer buf, int line, int width) {
			int contentWidth = 0;

			// Only line 0 has text. On later lines of a taller row this cell prints nothing before
			// the next tab.
			if (line == 0) {
				contentWidth = getPreferredWidth();
				// Longer text is cut, e.g. "blueberry" at width 5 prints "blueb".
				if (contentWidth > width)
					buf.append(content.substring(0, width));
				else
					buf.append(content);
			}
		}

		/**
			Return the text content as a string. */

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Cell('");
			buf.append(content);
			buf.append("')");
			return buf.toString();
		}
	}

	/**
	 * A list of cells. Only the first cell may span columns, and that is how a row shorter than
	 * the grid is widened.
	 */
	private static class Row extends ArrayList {

		private int					lines;

		/**
			Return the cell in the indicated column. If the first 
			cell spans multiple columns, return that cell. */

		private Cell getCell(int col) {
			// When the first cell spans, columns under it map to cell 0 and later columns shift
			// back. E.g. with span 3 over 4 columns, column 3 gives cell 3-3+1 = 1. A row with no
			// cells makes get(0) throw.
			Cell firstCell = (Cell)get(0);

			if (col == 0)
				return firstCell;
			if (firstCell.getColumnSpan() > 1) {
				int i = Math.max(0, col - firstCell.getColumnSpan() + 1);
				return (Cell)get(i);
			}
			else
				return (Cell)get(col);
		}

		/**
			Return the number of lines needed to display this row. */

		private int getLines() {
			// The count is cached, and 0 means not yet computed. Cells added after the first call
			// are not counted.
			if (lines == 0) {
				Iterator i = iterator();
				while (i.hasNext())
					lines = Math.max(lines, ((Cell)i.next()).getLines());
			}
			return lines;
		}

		/**
			Adjust the column span of the first cell to match 
			the indicated column count. */

		private void setColumnCount(int cols) {
			// E.g. 4 grid columns and a 2-cell row give the first cell a span of 4-2+1 = 3. Rows
			// already as wide as the grid are left alone.
			if (cols > size())
				// Ok, we have a column-spanning cell
				((Cell)get(0)).setColumnSpan(cols - size() + 1);
		}

		/**
			Set the width on each column in the row. Any column 
			widths previously set are used if they are larger than 
			the column width required by this row. 
			<br/><br/>
			
			We need to take care during this step because of col spans. 
			The col width is set as follows: first use this logic for 
			columns that are not col-spanned. If a col-spanned cell 
			occurs in a column, the cell is measured. If the col-span 
			is one, the cell is treated like a regular column. Otherwise, 
			all spanned columns are grown evenly to make room for the 
			content of the column-spanned cell. */

		private void setColumnWidths(int[] colWidths) {
			// Every row widens the same array in row order, and widths only grow. A spanning cell
			// is spread over the widths the earlier rows produced.
			int cnt = colWidths.length;
			int col, i, cellWidth, cellSpan, totalWidth, extraWidth, extraPerCol;
			Cell cell;
			for (col=0; col<cnt; col++) {
				cell = getCell(col);
				cellWidth = cell.getPreferredWidth();
					
				// This will include char positions needed for columns 
				// spanned by the cell.

				// Not a col-span: set the width in the indicated column
				if (cell.getColumnSpan() == 1)
					colWidths[col] = Math.max(colWidths[col], cellWidth);

				// We handle the col-span case by growing all col widths
				// proportionately to make room for the content.
				else {
					// How wide is it?
					cellSpan = cell.getColumnSpan();
					// The spanned width includes one separator between each pair of columns,
					// matching cellSpacing in Grid.getPreferredWidth.
					totalWidth = 0;
					for (i=0; i<cellSpan; i++) {
						totalWidth += colWidths[col+i];
						if (i+1 < cellSpan)
							totalWidth++;  // Add space for column splitter char
					}

					// E.g. widths 3,3,3 give a total of 3+3+3+2 = 11. A 16-char cell leaves 5
					// extra, 1 per column, and the 2 left over go to the first two columns: 5,5,4.
					extraWidth = cellWidth - totalWidth;

					// Extra space, yea!
					if (extraWidth > 0) {
						// First give each column a piece, and then divide 
						// up the leftover space.
						extraPerCol = extraWidth / cellSpan;
						for (i=0; i<cellSpan; i++)
							colWidths[col+i] += extraPerCol;

						// Leftover: Give one column a piece...
						extraWidth -= extraPerCol * cellSpan;
						// The leftover is less than cellSpan, so col+i stays inside the span.
						for (i=0; i<extraWidth; i++)
							colWidths[col+i]++;
					}

					// Skip any cols spanned by this cell
					col += cellSpan - 1;
				}
			}
		}

		/**
			Print the indicated row. */

		private void print(StringBuffer buf, int line, int[] colWidths) {
			// No tab follows the last column. Tabs are appended after each cell in either
			// orientation.
			int cnt = colWidths.length;
			int col, i, cellSpan, totalWidth;
			Cell cell;
			for (col=0; col<cnt; col++) {
				cell = getCell(col);

				// Not a col-span: print the cell at the column width
				if (cell.getColumnSpan() == 1)
					cell.print(buf, line, colWidths[col]);

				// Print a col-span cell -- this is tough: the print 
				// command needs to know how wide the column is, but 
				// the width values are column-specific. So, we need 
				// to determine the "virtual" width and pass that 
				// along. And, we have to slip col-splitter chars in 
				// there so that the print() process has an accurate
				// picture -- remember there is no char between this 
				// cell and the next one!
				else {
					// How wide is it?
					cellSpan = cell.getColumnSpan();
					totalWidth = 0;
					for (i=0; i<cellSpan; i++) {
						totalWidth += colWidths[col+i];
						if (i+1 < cellSpan)
							totalWidth++;  // Add space for column splitter char
					}

					// The width passed is the combined span width, separators included.
					cell.print(buf, line, totalWidth);

					// Skip any cols spanned by this cell
					col += cellSpan - 1;
				}

				// Separate cells with a tab
				if (col+1 < cnt) {

					// Text stays in logical order; display handles right to left
					buf.append('\t');
				}
			}
		}

		/**
			Return the row content as a string. */

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Row");
			buf.append(super.toString());
			return buf.toString();
		}
	}

	/**
	 * A list of rows that can itself sit in a row as a cell. Column widths are computed on the
	 * first getPreferredWidth and then kept.
	 */
	private static class Grid extends ArrayList implements Cell {

		private int[]			colWidths;
		private int				cellSpacing = 1;
		private int				colspan = 1;

		/**
			Empty constructor. */

		private Grid() {
		}

		/**
			Format the grid, adding lines of text to the list. */

		private void format(List list) {
			// Widths are fixed after the first measure, so rows added later are not re-measured. A
			// nested grid gets its widths when its parent measures it.
			if (colWidths == null)
				getPreferredWidth();  // Init column width array

			StringBuffer buf = new StringBuffer();
			Row row;
			int lines, i;

			Iterator rows = iterator();
			while (rows.hasNext()) {
				row = (Row)rows.next();

				lines = row.getLines();
				for (i=0; i<lines; i++) {
					buf.setLength(0);
					row.print(buf, i, colWidths);

					// Just one more task: remove unneeded buffer to the right
					trimEnd(buf);

					// Got any content? Sometimes not...
					if (buf.length() > 0)
						list.add(buf.toString());
				}
			}
		}

		/**
		 * Only spaces are stripped, not tabs. An all-space buffer ends at length 0 (i = -1), and
		 * format then drops it.
		 */
		private static void trimEnd(StringBuffer buf) {
			// Find the first non-space char at the end
			int len = buf.length();
			int i;

			for (i=len-1; i>=0; i--)
				if (buf.charAt(i) != ' ')
					break;
			buf.setLength(i+1);
		}

		/**
			Print the indicated line. This should normally be used 
			when this grid represents a sub-grid of a parent grid. */

		public void print(StringBuffer buf, int line) {
			// Maps a grid line to the row holding it. E.g. with rows of 1, 2 and 1 lines, line 2
			// is line 1 of the second row. A line past the total prints nothing. colWidths must
			// already be set.
			Row row;
			int curLine = 0, rowLines;

			Iterator i = iterator();
			while (i.hasNext()) {
				row = (Row)i.next();
				rowLines = row.getLines();
				if (line < curLine + rowLines) {
					row.print(buf, line-curLine, colWidths);
					break;
				}
				curLine += rowLines;
			}
		}

		/**
			Return the number of columns spanned by this cell. */

		public int getColumnSpan() {
			// A short row that starts with a nested grid widens it like any first cell.
			return colspan;
		}

		/**
			Set the column span for this cell. */

		public void setColumnSpan(int colspan) {
			this.colspan = colspan;
		}

		/**
			Return the number of lines required to display this cell. */

		public int getLines() {
			// Rows stack, so heights add here, whereas a row takes the maximum over its cells.
			int lines = 0;

			Iterator i = iterator();
			while (i.hasNext())
				lines += ((Row)i.next()).getLines();
			return lines;
		}

		/**
			Return the preferred size of this cell. This is the sum 
			of the maximum size of each column width. */

		public int getPreferredWidth() {
			int cols = 0, totalWidth = 0, cnt, i;

			// Spans must be set from the column count before widths are measured, because
			// setColumnWidths reads getColumnSpan.
			if (colWidths == null) {
				// Get the maximum number of columns in any row 
				// and set col width array
				Iterator i2 = iterator();
				while (i2.hasNext()) {
					cols = Math.max(cols, ((Row)i2.next()).size());
				}

				// Adjust col-span to the correct number of columns 
				i2 = iterator();
				while (i2.hasNext()) {
					((Row)i2.next()).setColumnCount(cols);
				}

				colWidths = new int[cols];

				// This gives the longest length in each column, 
				// including room for spanning columns.
				i2 = iterator();
				while (i2.hasNext()) {
					((Row)i2.next()).setColumnWidths(colWidths);
				}
			}

			// Finally, add up the column widths.
			cnt = colWidths.length;
			// E.g. widths 8,8,8,9 plus 3 separators give 36. An empty grid has no columns and
			// width 0.
			for (i=0; i<cnt; i++) {
				totalWidth += colWidths[i];
				if (i+1 < cnt)
					totalWidth += cellSpacing; // accomodate # of spaces
			}
			return totalWidth;
		}

		/**
			Print the indicated line. This is the same as the 
			interface print() method as we ignore the width print 
			parameter in this implementation. */

		public void print(StringBuffer buf, int line, int width) {
			// The width is not used, so a nested grid is neither cut nor padded to its column.
			Row row;
			int curLine = 0, rowLines;

			Iterator i = iterator();
			while (i.hasNext()) {
				row = (Row)i.next();
				rowLines = row.getLines();
				if (line < curLine + rowLines) {
					row.print(buf, line-curLine, colWidths);
					break;
				}
				curLine += rowLines;
			}
		}

		/**
			Return the text content as a string. */

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Grid");
			buf.append(super.toString());
			return buf.toString();
		}
	}

	/**
	 * Prints sample grids: plain rows, a spanning first cell, and nested grids.
	 */
	public static void main(String[] args) {
		GridFormatter gf;
		com.taltalix.mildebug.iiistart(args);

		System.out.println("Testing simple grid:");
		System.out.println("====================");
		gf = new GridFormatter();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("one");
		gf.endCell();
		gf.startCell();
		gf.addText("apple");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("two");
		gf.endCell();
		gf.startCell();
		gf.addText("orange");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("three");
		gf.endCell();
		gf.startCell();
		gf.addText("blueberry");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		List l = gf.format();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}

		System.out.println("Testing column spanning:");
		System.out.println("========================");
		gf = new GridFormatter();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("one");
		gf.endCell();
		gf.startCell();
		gf.addText("old");
		gf.endCell();
		gf.startCell();
		gf.addText("red");
		gf.endCell();
		gf.startCell();
		gf.addText("apple");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("three-hundred seventy-five");
		gf.endCell();
		gf.startCell();
		gf.addText("orange");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("three");
		gf.endCell();
		gf.startCell();
		gf.addText("new");
		gf.endCell();
		gf.startCell();
		gf.addText("blue");
		gf.endCell();
		gf.startCell();
		gf.addText("blueberry");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		l = gf.format();
		i = l.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}

		System.out.println("Testing nested grids:");
		System.out.println("=====================");
		gf = new GridFormatter();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("one");
		gf.endCell();
		gf.startCell();
		gf.addText("red");
		gf.endCell();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("alpha");
		gf.endCell();
		gf.startCell();
		gf.addText("first");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("beta");
		gf.endCell();
		gf.startCell();
		gf.addText("second");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("two");
		gf.endCell();
		gf.startCell();
		gf.addText("blue");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		l = gf.format();
		i = l.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}

		System.out.println("Testing complex grid:");
		System.out.println("=====================");
		gf = new GridFormatter();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("a");
		gf.endCell();
		gf.startCell();
		gf.addText("b");
		gf.endCell();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("c");
		gf.endCell();
		gf.startGrid();
		gf.startRow();
		gf.startCell();
		gf.addText("d");
		gf.endCell();
		gf.startCell();
		gf.addText("e");
		gf.endCell();
		gf.startCell();
		gf.addText("f");
		gf.endCell();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("g");
		gf.endCell();
		gf.startCell();
		gf.addText("h");
		gf.endCell();
		gf.startCell();
		gf.addText("i");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("j");
		gf.endCell();
		gf.startCell();
		gf.addText("k");
		gf.endCell();
		gf.startCell();
		gf.addText("long string");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		gf.endRow();
		gf.startRow();
		gf.startCell();
		gf.addText("m");
		gf.endCell();
		gf.startCell();
		gf.addText("n");
		gf.endCell();
		gf.startCell();
		gf.addText("o");
		gf.endCell();
		gf.endRow();
		gf.endGrid();
		l = gf.format();
		i = l.iterator();
		while (i.hasNext()) {
			System.out.println(i.next());
		}
	}
}
