package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashSet;
import java.util.Set;

/*
com.taltalix.FormLayout creates form-style layouts which have a 2 column layout
with optional spanning components.  A non-spanning component is paired with
the component added right after it, and the two share a row, each in a
separate column.  A spanning component gets a row of its own.

In practice, this looks like:
Label:	[....]
[  Config Panel .... ]
Label:	[....]
*/

public class FormLayout implements LayoutManager2 {
	/**
	 * Can be used as a constraint for addComponent to indicate a spanning component.
	 * Example:  add (x, FormLayout.SPAN);
	 */
	public static final Object SPAN = new Object();

	private int		hgap;	// Horizontal space between components in same row.
	private int		vgap;	// Vertical space between the top of 2 rows.
	private Set spanComponents = new HashSet();	// Set of spanning components.

	public FormLayout() {
		// Default gaps are 5 pixels horizontally and vertically.
		this (5, 5);
	}

	public FormLayout (int hgap, int vgap) {
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * The only allow constraint is SPAN
	 */
	public void addLayoutComponent (Component c, Object constraints) {
		// The match is by identity, so any other constraint, including null, leaves the component
		// non-spanning.
		if (constraints == SPAN) {
			spanComponents.add (c);
		}
	}

	/**
	 * Components added by name are always non-spanning.
	 */
	public void addLayoutComponent (String name, Component c) {}

	/**
	 * Remove a component from the layout manager's list of knowns.
	 */
	public void removeLayoutComponent (Component c) {
		spanComponents.remove (c);
	}

	/**
	 * Compute the minimum size dimensions for the container.  The width of the
	 * container is the max width of any row.  The height is the sum
	 * of the minimum heights of each span or non-spanning pair.
	 */
	public Dimension minimumLayoutSize (Container target) {
		// The tree lock keeps the component list from changing while it is measured.
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension (0, 0);
			int cnt = target.getComponentCount();
			for (int i = 0; i < cnt; i++) {
				Component c1 = target.getComponent(i);
				// An invisible first component is skipped alone, so its partner is measured as the
				// start of a new pair.
				if (c1 == null || !c1.isVisible()) continue;
				Component c2 = null;
				if (! isSpan (c1)) {
					// A non-spanning component always takes the next index as its partner. A
					// non-spanning last component has no partner and is dropped.
					if (++i >= cnt) break;
					c2 = target.getComponent(i);
					// An invisible partner drops the whole pair, because i has already moved past
					// it.
					if (c2 == null || !c2.isVisible()) continue;
				}

				Dimension d1 = c1.getMinimumSize();
				// For a span, the -hgap width cancels the hgap added below, so a span row counts
				// only its own width.
				Dimension d2 = (c2 != null) ? c2.getMinimumSize() : new Dimension (- hgap, 0);
				dim.width = Math.max (dim.width, d1.width + d2.width + hgap);
				dim.height += Math.max (d1.height, d2.height);
				if (i > 0) dim.height += vgap;
			}
			// Add in the container's insets.
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			return dim;
		}
	}

	/**
	 * Compute the preferred size dimensions for the container.  The width of the
	 * container is the larger of the widest pair of columns and the widest span.
	 * The height is the sum of the preferred heights of each row.
	 */
	public Dimension preferredLayoutSize (Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension (0, 0);
			int cnt = target.getComponentCount();
			int pref1 = 0;
			int pref2 = 0;
			int span = 0;
 			for (int i = 0; i < cnt; i++) {
				Component c1 = target.getComponent(i);
				if (c1 == null || !c1.isVisible()) continue;
				Dimension d1;
				Dimension d2;
				if (isSpan (c1)) {
					d1 = c1.getPreferredSize();
					d2 = new Dimension (0, 0);
					span = Math.max (span, d1.width);
				} else {
					if (++i >= cnt) break;
					Component c2 = target.getComponent(i);
					if (c2 == null || !c2.isVisible()) continue;
					d1 = c1.getPreferredSize();
					d2 = c2.getPreferredSize();
					pref1 = Math.max (pref1, d1.width);
					pref2 = Math.max (pref2, d2.width);
				}
				dim.height += Math.max (d1.height, d2.height);
				if (i > 0) dim.height += vgap;
			}
			// The form is as wide as the wider of the two pair columns plus hgap and the widest
			// span.
			dim.width = Math.max (pref1 + pref2 + hgap, span);
			// Add in the container's insets.
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			return dim;
		}
	}

	/**
	 * Return the max size.  Arbitrarily set high.
	 */
	public Dimension maximumLayoutSize (Container target) {
		return new Dimension (Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Default to center.
	 */
	public float getLayoutAlignmentX (Container target) {
		return 0.5f;
	}

	/**
	 * Default to center.
	 */
	public float getLayoutAlignmentY (Container target) {
		return 0.5f;
	}

	public void invalidateLayout (Container target) {}

	/**
	 * Layout the container setting each components bounds.  Start at the upper left
	 * of the container taking into account the insets.  Then layout rows.
	 * Each row is either 1 or 2 components.  A row of 1 component is a "span"
	 * and is layed out left to right.  Rows of 2 components are non-spanning and
	 * are layed out right or left based on the orientation.
	 */
	public void layoutContainer (Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int top = insets.top;
 			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
 			int right = target.getWidth() - insets.right;
			int cnt = target.getComponentCount();
			int pref1 = 0;
			int pref2 = 0;
 			for (int i = 0; i < cnt; i++) {
				Component c1 = target.getComponent(i);
				// Spans are skipped without taking a partner; only pairs set the two column
				// widths.
				if (c1 == null || !c1.isVisible() || isSpan (c1)) continue;
				if (++i >= cnt) break;
				Component c2 = target.getComponent(i);
				if (c2 == null || !c2.isVisible()) continue;
				pref1 = Math.max (pref1, c1.getMinimumSize().width);
				pref2 = Math.max (pref2, c2.getMinimumSize().width);
			}
			// How much space is in a row?
			int availW = right - left;
			// Get left to right condition.
			boolean ltr = target.getComponentOrientation().isLeftToRight();
			// Sub control width gets any extra space that is not
			// used by the label AND the space between the label and
			// control.
			int delta = availW - ( pref1 + pref2 + hgap);
			// Delta always goes to the column holding each pair's second component: the right
			// column (pref2) in left-to-right, the left column (pref1) otherwise.
			if (ltr) {
				pref2 += delta;
			} else {
				int t = pref1;
				pref1 = pref2 + delta;
				pref2 = t;
			}
			// Now do the real layout...
			for (int i = 0; i < cnt; i++) {
				Component c1 = target.getComponent(i);
				if (c1 != null && c1.isVisible() && isSpan (c1)) {
					int h = c1.getPreferredSize().height;
					// A span gets the full width between the insets and its preferred height.
					c1.setBounds (left, top, availW, h);
					top += h + vgap;
				} else {
					// Here a hidden or null first component still takes the next index, so its
					// partner is never laid out.
					if (++i >= cnt) return;
					Component c2 = target.getComponent(i);
					// Both members must be visible for the row to take any height.
					if (c1 != null && c1.isVisible() && c2 != null && c2.isVisible()) {
						int h = Math.max (c1.getPreferredSize().height,
											c2.getPreferredSize().height);

						Component c = ltr ? c1 : c2; 
						c.setBounds (left, top, pref1, h);
						c = ltr ? c2 : c1; 
						c.setBounds (left + pref1 + hgap, top, pref2, h);
						top += h + vgap;
					}
				}
			}
		}
	}

	private boolean isSpan (Component c) {
		return spanComponents.contains (c);
	}

	/**
	 * com.taltalix.FormLayout.TwoColumn creates a form like the com.taltalix.FormLayout but
	 * places label/control pairs in one of 2 columns.  Components are paired in
	 * the order they are added.  A pair goes to column 2 when its second component
	 * was added with the COLUMN2 constraint; otherwise it goes to column 1.
	 */
	public static class TwoColumn implements LayoutManager2 {
		/**
		 * Can be used as a constraint for addComponent to indicate a component.
		 * Example:  add (x, TwoColumn.COLUMN1);
		 */
		public static final Object COLUMN1 = new Object();

		/**
		 * Can be used as a constraint for addComponent to indicate a component.
		 * Example:  add (x, TwoColumn.COLUMN2);
		 */
		public static final Object COLUMN2 = new Object();

		private int		hgap;	// Horizontal space between components in same row.
		private int		vgap;	// Vertical space between the top of 2 rows.
		private int		cgap;	// Horizontal space between the 2 columns.
		private Set column1 = new HashSet();	// Set of column 1 components.
		private Set column2 = new HashSet();	// Set of column 2 components.

		public TwoColumn() {
			// Default gaps are 5 pixels within a row, 5 pixels between rows and 10 pixels between
			// columns.
			this (5, 5, 10);
		}

		public TwoColumn (int hgap, int vgap, int cgap) {
			this.hgap = hgap;
			this.vgap = vgap;
			this.cgap = cgap;
		}

		public int getHgap() {
			return hgap;
		}

		public void setHgap (int n) {
			hgap = n;
		}

		public int getVgap() {
			return vgap;
		}

		public void setVgap (int n) {
			vgap = n;
		}

		public int getCgap() {
			return cgap;
		}

		public void setCgap (int n) {
			cgap = n;
		}

		private boolean isCol1 (Component c) {
			return column1.contains (c);
		}

		private boolean isCol2 (Component c) {
			return column2.contains (c);
		}

		/**
		 * The only allow constraints are COLUMN1 or COLUMN2
		 */
		public void addLayoutComponent (Component c, Object constraints) {
			if (constraints == COLUMN1) {
				column1.add (c);
			} else if (constraints == COLUMN2) {
				column2.add (c);
			}
		}

		/**
		 * addLayoutComponent (String name, Component c) is being used as a
		 * convenience for naming.  In this case, the specified component "c"
		 * is automatically assumed to be in COLUMN1.  If you want to add a
		 * component to COLUMN2, then you have to call addComponent (c, COLUMN)
		 * where c is the Component and COLUMN is either COLUMN1 or COLUMN2.
		 */
		public void addLayoutComponent (String name, Component c) {
			addLayoutComponent (c, COLUMN1);
		}

		/**
		 * Remove a component from the layout manager's list of knowns.
		 */
		public void removeLayoutComponent (Component c) {
			column1.remove (c);
			// The component is removed from both sets, whichever constraint it was added with.
			column2.remove (c);
		}

		/**
		 * Compute the minimum size dimensions for the container.  The width of the
		 * container is the sum of the widths of both columns plus the column gap.
		 * The height is the height of the taller column.
		 */
		public Dimension minimumLayoutSize (Container target) {
			synchronized (target.getTreeLock()) {
				// Keep track of the dimensions of both columns.
				Dimension dim1 = new Dimension (0, 0);
				Dimension dim2 = new Dimension (0, 0);
				int cnt = target.getComponentCount();
				for (int i = 0; i < cnt; i++) {
					Component c1 = target.getComponent(i);
					if (c1 == null || !c1.isVisible()) continue;
					if (++i >= cnt) break;
					Component c2 = target.getComponent(i);
					if (c2 == null || !c2.isVisible()) continue;

					Dimension d1 = c1.getMinimumSize();
					Dimension d2 = c2.getMinimumSize();

					// Determine which column we are working on:
					Dimension dim = (isCol2 (c2)) ? dim2 : dim1;
					// The vgap is added only between rows of the same column, never above a
					// column's first row.
					if (dim.height > 0) dim.height += getVgap();
					dim.width = Math.max (dim.width, d1.width + d2.width + getHgap());
					dim.height += Math.max (d1.height, d2.height);
				}
				// We now have the dimensions of 2 columns, produce the overall view.
				Dimension dim = new Dimension (0, 0);
				dim.width = dim1.width + dim2.width + getCgap();	// Add in column space.
				dim.height = Math.max (dim1.height, dim2.height);
				// Add in the container's insets.
				Insets insets = target.getInsets();
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;
				return dim;
			}
		}

		/**
		 * Compute the preferred size dimensions for the container.  The width of the
		 * container is both label widths plus two equal control widths and the gaps.
		 * The height is the height of the taller column.
		 */
		public Dimension preferredLayoutSize (Container target) {
			synchronized (target.getTreeLock()) {
				// Keep track of the dimensions of both columns.
				Dimension dim1 = new Dimension (0, 0);
				Dimension dim2 = new Dimension (0, 0);
				int cnt = target.getComponentCount();
				int label1 = 0;
				int label2 = 0;
				int control = 0;
				// Get the orientation...
				boolean ltr = target.getComponentOrientation().isLeftToRight();

				for (int i = 0; i < cnt; i++) {
					Component c1 = target.getComponent(i);
					if (c1 == null || !c1.isVisible()) continue;
					if (++i >= cnt) break;
					Component c2 = target.getComponent(i);
					if (c2 == null || !c2.isVisible()) continue;

					Dimension d1 = c1.getPreferredSize();
					Dimension d2 = c2.getPreferredSize();

					// Based on the orientation, (the order of c1 and c2),
					// get the label and control...
					Dimension labelD = ltr ? d1 : d2;
					Dimension controlD = ltr ? d2 : d1;

					// Determine which column we are working on:
					Dimension dim;
					if (isCol2 (c2)) {
						dim = dim2;
						label2 = Math.max (label2, labelD.width);
						// One control width is shared by both columns, so both control columns
						// come out equal.
						control = Math.max (control, controlD.width);
					} else {
						dim = dim1;
						label1 = Math.max (label1, labelD.width);
						control = Math.max (control, controlD.width);
					}
					if (dim.height > 0) dim.height += getVgap();
					dim.height += Math.max (labelD.height, controlD.height);
				}
				// We now have the dimensions of 2 columns, produce the overall view.
				Dimension dim = new Dimension (0, 0);
				// Worked example: labels 40 and 50, control 100, hgap 5 and cgap 10 give 10 + 10 +
				// 40 + 50 + 200 = 310.
				dim.width = 2 * getHgap() + getCgap();	// Add in column space.
				// Force the sub columns to be equal...
				dim.width +=  label1 + label2 + 2 * control;
				dim.height = Math.max (dim1.height, dim2.height);
				// Add in the container's insets.
				Insets insets = target.getInsets();
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;
				return dim;
			}
		}

		/**
		 * Return the max size.  Arbitrarily set high.
		 */
		public Dimension maximumLayoutSize (Container target) {
			return new Dimension (Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		/**
		 * Default to center.
		 */
		public float getLayoutAlignmentX (Container target) {
			return 0.5f;
		}

		/**
		 * Default to center.
		 */
		public float getLayoutAlignmentY (Container target) {
			return 0.5f;
		}

		public void invalidateLayout (Container target) {}

		/**
		 * Layout the container setting each components bounds.  Start at the upper left
		 * of the container taking into account the insets.  Then layout rows.
		 * Each row is a pair of 2 components placed in column 1 or column 2, and
		 * the pair is layed out right or left based on the orientation.
		 */
		public void layoutContainer (Container target) {
			synchronized (target.getTreeLock()) {
				Insets insets = target.getInsets();
				int top1, top2;
				top1 = top2 = insets.top;
	 			int bottom = target.getHeight() - insets.bottom;
				int left1, left2;
				left1 = left2 = insets.left;
	 			int right = target.getWidth() - insets.right;
				int cnt = target.getComponentCount();
				int label1 = 0;
				int label2 = 0;
				int control = 0;
				for (int i = 0; i < cnt; i++) {
					Component c1 = target.getComponent(i);
					if (c1 == null || !c1.isVisible()) continue;
					if (++i >= cnt) break;
					Component c2 = target.getComponent(i);
					if (c2 == null || !c2.isVisible()) continue;
					Component lc = target.getComponentOrientation().isLeftToRight() ? c1 : c2;
					Component cc = (lc == c1) ? c2 : c1;
					// Determine which column we are working on:
					if (isCol2 (c2)) {
						// Label widths come from the component in the label slot and the control
						// width from its partner.
						label2 = Math.max (label2, lc.getMinimumSize().width);
					} else {
						label1 = Math.max (label1, lc.getMinimumSize().width);
					}
					control = Math.max (control, cc.getMinimumSize().width);
				}
				// How much space is in a row?
				int availW = right - left1;
				boolean ltr = target.getComponentOrientation().isLeftToRight();

				// The total space (for both columns) is the space for the
				// controls and labels, plus the hgap in between those controls
				// and labels, plus the column gap, plus the hgap in
				// between the controls and labels in column 2.
				int total = 0;
				total += label1 + getHgap() + control;
				total += getCgap();
				total += label2 + getHgap() + control;

				// Sub control width gets any extra space that is not
				// used by the label AND the space between the label and
				// control.
				int delta = availW - total;
				// The extra space is split equally between
				// the 2 control columns.
				control += delta / 2;

				// At this point, we no longer need to track label1/2
				// and control since they all have resolved space.

				// Start positioning column 2...
				left2 = left1 + label1 + getHgap() + control + getCgap();

				// Do the real layout...
				for (int i = 0; i < cnt; i++) {
					Component c1 = target.getComponent(i);
					// Pairs here are fixed by index: an invisible first component still takes its
					// partner with it. In the measuring loop an invisible first component is
					// skipped alone.
					if (++i >= cnt) break;
					Component c2 = target.getComponent(i);
					if (c1 == null || !c1.isVisible() || c2 == null || !c2.isVisible()) continue;

					int h = Math.max (c1.getPreferredSize().height,
										c2.getPreferredSize().height);

					// The left slot of a pair holds c1 in left-to-right and c2 otherwise, and its
					// width is the label width.
					Component c = ltr ? c1 : c2;
					// Determine which column we are working on:
					if (isCol2 (c2)) {
						// N.B. Set label2 in the upper left of column 2.
						c.setBounds (left2, top2, label2, h);
						c = ltr ? c2 : c1;
						// N.B. Set control2 just to the right of label2.
						c.setBounds (left2 + label2 + getHgap(), top2, control, h);
						// Each column keeps its own top, so the two columns fill downward
						// independently.
						top2 += h + getVgap();
					} else {
						// N.B. Set label1 in the upper left of column 1.
						c.setBounds (left1, top1, label1, h);
						c = ltr ? c2 : c1;
						// N.B. Set control1 just to the right of label1.
						c.setBounds (left1 + label1 + getHgap(), top1, control, h);
						top1 += h + getVgap();
					}
				}
			}
		}
	}
}
