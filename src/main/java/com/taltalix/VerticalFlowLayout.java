/*
 * Arranges a container's children in a grid with a fixed number of columns, filling each column
 * top to bottom before moving to the next. Column widths come from each column's widest preferred
 * width, and row heights come from each row's tallest preferred height, so rows line up across
 * columns. The children are read from the container on every call. The alignment settings only
 * move the whole grid within the container, and each child keeps its preferred size.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager {
	/**
	 * Alignments are compared by reference, so LEFT and TOP are the same object, as are RIGHT and
	 * BOTTOM, and one constant serves both axes.
	 */
	public static final Alignment TOP = new Alignment("top");
	public static final Alignment LEFT = TOP;
	public static final Alignment CENTER = new Alignment("center");
	public static final Alignment BOTTOM = new Alignment("bottom");
	public static final Alignment RIGHT = BOTTOM;

	/**
	 * Must be positive, because computeRowCount divides by it and zero throws ArithmeticException.
	 */
	private int nbrCols;
	private Alignment hAlign;
	private Alignment vAlign;
	private int vGap;
	private int hGap;

	public VerticalFlowLayout(int nbrCols, Alignment hAlign, Alignment vAlign,
			int hGap, int vGap) {
		this.nbrCols = nbrCols;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.hGap = hGap;
		this.vGap = vGap;
	}

	public void setHorizontalAlignment(Alignment hAlign) {
		this.hAlign = hAlign;
	}

	public Alignment getHorizontalAlignment() {
		return hAlign;
	}

	public void setVerticalAlignment(Alignment vAlign) {
		this.vAlign = vAlign;
	}

	public Alignment getVerticalAlignment() {
		return vAlign;
	}

	public void setHorizontalGap(int gap) {
		hGap = gap;
	}

	public int getHorizontalGap() {
		return hGap;
	}

	public void setVerticalGap(int gap) {
		vGap = gap;
	}

	public int getVerticalGap() {
		return vGap;
	}

	/**
	 * No per-component state is kept, since every layout pass reads the parent's current children.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	/**
	 * Ceiling division of child count by column count: with 7 children in 3 columns, 7/3 is 2, and
	 * 2*3 is not 7, so the result is 3 rows.
	 */
	private int computeRowCount(Container parent) {
		Component[] components = parent.getComponents();
		int nbrRows = components.length / nbrCols;
		if (nbrRows * nbrCols != components.length)
			nbrRows += 1;
		return nbrRows;
	}

	public Dimension preferredLayoutSize(Container parent) {
		synchronized (parent.getTreeLock()) {
			int nbrRows = computeRowCount(parent);
			Component[] components = parent.getComponents();
			int maxWidth = 0;
			for (int col = 0; col < nbrCols; col++) {
				int width = 0;
				for (int row = 0; row < nbrRows; row++) {
					// Column-major index: with 3 rows, column 1 holds children 3, 4 and 5, and the
					// bounds check skips the empty slots of a short last column.
					int index = (col * nbrRows) + row;
					if (index < components.length) {
						width = Math.max(width, components[index].getPreferredSize().width);
					}
				}
				maxWidth += width;
			}
			// With no children the preferred size stays 0 by 0 and takes no gaps.
			if (nbrRows > 0) {
				maxWidth += (hGap * (nbrCols - 1));
			}
			int maxHeight = 0;
			for (int row = 0; row < nbrRows; row++) {
				int height = 0;
				for (int col = 0; col < nbrCols; col++) {
					int index = (col * nbrRows) + row;
					if (index < components.length) {
						height = Math.max(height, components[index].getPreferredSize().height);
					}
				}
				maxHeight += height;
			}
			if (nbrRows > 0) {
				maxHeight += (vGap * (nbrRows - 1));
			}
			return new Dimension(maxWidth, maxHeight);
		}
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			// Figure max width of each column
			int nbrRows = computeRowCount(parent);
			Component[] components = parent.getComponents();
			int[] widestColWidth = new int[nbrCols];
			for (int col = 0; col < nbrCols; col++) {
				widestColWidth[col] = 0;
			}
			for (int row = 0; row < nbrRows; row++) {
				for (int col = 0; col < nbrCols; col++) {
					int index = (col * nbrRows) + row;
					if (index < components.length) {
						int width = components[index].getPreferredSize().width;
						if (widestColWidth[col] < width) {
							widestColWidth[col] = width;
						}
					}
				}
			}

			// Figure highest height of each row
			int[] highestRowHeight = new int[nbrRows];
			for (int row = 0; row < nbrRows; row++) {
				highestRowHeight[row] = 0;
			}
			for (int col = 0; col < nbrCols; col++) {
				for (int row = 0; row < nbrRows; row++) {
					int index = (col * nbrRows) + row;
					if (index < components.length) {
						int height = components[index].getPreferredSize().height;
						if (highestRowHeight[row] < height) {
							highestRowHeight[row] = height;
						}
					}
				}
			}

			// Compute total width of all components
			int maxWidth = 0;
			// Totals are needed only to offset from the right or bottom or to centre, because left
			// and top alignment start at the insets instead.
			if (hAlign != LEFT) {
				for (int col = 0; col < nbrCols; col++) {
					maxWidth += widestColWidth[col];
				}
				maxWidth += (hGap * (nbrCols - 1));
			}

			// Compute total height of all components
			int maxHeight = 0;
			if (vAlign != TOP) {
				for (int row = 0; row < nbrRows; row++) {
					maxHeight += highestRowHeight[row];
				}
				maxHeight += (vGap * (nbrRows - 1));
			}

			// Figure starting postion of leftmost column
			int currentX;
			if (hAlign == LEFT) {
				currentX = parent.getInsets().left;
			} else {
				currentX = parent.getSize().width - maxWidth;
				if (hAlign == CENTER) {
					// Centring halves the spare space and ignores the insets: a 500-wide container
					// with a 300-wide grid starts at x=100.
					currentX /= 2;
				} else {
					currentX -= parent.getInsets().right;
				}
			}

			// Position each column
			for (int col = 0; col < nbrCols; col++) {
				// Figure position for each component in this column
				int currentY;
				// The start height is recomputed for each column, so every column begins at the
				// same y.
				if (vAlign == TOP) {
					currentY = parent.getInsets().top;
				} else {
					currentY = parent.getSize().height - maxHeight;
					if (vAlign == CENTER) {
						currentY /= 2;
					} else {
						currentY -= parent.getInsets().bottom;
					}
				}

				for (int row = 0; row < nbrRows; row++) {
					int index = (col * nbrRows) + row;
					if (index < components.length) {
						components[index].setBounds(currentX, currentY,
								components[index].getPreferredSize().width,
								components[index].getPreferredSize().height);
						// Advancing by the row's tallest height rather than this child's height
						// keeps rows aligned across columns.
						currentY += highestRowHeight[row] + vGap;
					}
				}
				currentX += widestColWidth[col] + hGap;
			}
		}
	}

	/**
	 * The private constructor limits the values to the constants declared above.
	 */
	public static class Alignment {
		private String name;

		private Alignment(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}
	}

}
