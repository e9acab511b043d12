/*
 * Lays out a container's children as two-column rows, taking children in consecutive pairs (child
 * 0 with 1, 2 with 3, and so on), where the first of each pair is the label. minimumLayoutSize and
 * preferredLayoutSize stack the row heights and size the width from the pairs' widths.
 * layoutContainer gives the label column a fixed fraction of the container width and the other
 * column the rest, and swaps the columns for right-to-left orientation. A pair is skipped when
 * either child is invisible, and an unpaired last child is never placed.
 */
package com.taltalix.admin.loadtable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class LabelledLayout implements LayoutManager2 {
	/**
	 * Fraction of the full container width given to the label column, e.g. 0.25 on a 400-pixel
	 * container gives 100 pixels.
	 */
	private final float labelWeight;
	private final int hgap = 0;
	private final int vgap = 0;

	public LabelledLayout (float labelWeight) {
		this.labelWeight = labelWeight;
	}
	/**
	 * Constraints and names are not stored, because every size and placement is read from the
	 * children's order in the container.
	 */
	public void addLayoutComponent (Component c, Object constraints) {
	}
	public void addLayoutComponent (String name, Component c) {
	}
	public void removeLayoutComponent(Component comp) {
	}
	public Dimension minimumLayoutSize (Container target) {
		synchronized(target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
	
		        int cnt = target.getComponentCount();
		        for (int i = 0 ; i < cnt ; i += 1) {
		            Component c1 = target.getComponent(i);
		            // When the first child is hidden, the extra increment together with the loop's
		            // own increment skips its partner too, so pairs stay aligned.
		            if (c1 == null || !c1.isVisible()) { i += 1; continue; }

		            Component c2 = null;

		            if (++i >= cnt) break;
		            c2 = target.getComponent(i);
		            // A hidden second child drops the whole row, since i already points past it.
		            if (c2 == null || !c2.isVisible()) continue;

		            Dimension d1 = c1.getMinimumSize();
		            Dimension d2 = (c2 != null)? c2.getMinimumSize() : new Dimension(0, 0);
		            dim.width = Math.max (dim.width, d1.width+d2.width+hgap);
		            dim.height += Math.max(d1.height, d2.height);
		            if (i > 0) dim.height += vgap;
		        }

			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		}
	}
	public Dimension preferredLayoutSize (Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);

			int cnt = target.getComponentCount();
			int pref1 = 0, pref2 = 0, span = 0;
			for (int i = 0 ; i < cnt ; i += 1) {
				Component c1 = target.getComponent(i);
				if (c1 == null || ! c1.isVisible()) { i += 1; continue; }
				if (++i >= cnt) break;
				Component c2 = target.getComponent(i);
				if (c2 == null || ! c2.isVisible()) continue;

				Dimension d1 = c1.getPreferredSize();
				Dimension d2 = c2.getPreferredSize();
				pref1 = Math.max(pref1, d1.width);
				pref2 = Math.max(pref2, d2.width);
				dim.height += Math.max(d1.height, d2.height);
				if (i > 0) dim.height += vgap;
			}
			// span is never changed from 0, so the width is the widest label plus the widest
			// field, which can come from different rows.
			dim.width = Math.max(pref1+pref2+hgap, span);

			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		}
	}
	public Dimension maximumLayoutSize (Container target) {
		// The layout puts no upper limit on the container's size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	public float getLayoutAlignmentX (Container target) {
		return 0.5f;
	}
	public float getLayoutAlignmentY (Container target) {
		return 0.5f;
	}
	public void invalidateLayout (Container target) {
	}
	public void layoutContainer (Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int top = insets.top;
			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
			int right = target.getWidth() - insets.right;

			boolean ltr = target.getComponentOrientation().isLeftToRight();

			int cnt = target.getComponentCount();

			int pref1 = 0, pref2 = 0;
			for (int i = 0; i < cnt; i += 1) {
				Component c1 = target.getComponent(i);
				if (c1 == null || !c1.isVisible()) { i += 1; continue; }
				if (++i >= cnt) break;
				Component c2 = target.getComponent(i);
				if (c2 == null || !c2.isVisible()) continue;
				if (!ltr) {
					Component tmp = c1; c1 = c2; c2 = tmp;
				}
				pref1 = Math.max (pref1, c1.getMinimumSize().width);
				pref2 = Math.max (pref2, c2.getMinimumSize().width);

			}
			int availW = right - left;
			// Whatever the loop above found, the label column ends up at labelWeight of the whole
			// width, insets included, and the field column gets the rest of the inner width. For
			// example, with width 400, no insets and weight 0.25, the label gets 100 and delta
			// brings the field to 300.
			if (ltr) pref1 = (int)(labelWeight * target.getWidth()); else pref2 = (int)(labelWeight * target.getWidth());
			int delta = availW - (pref1 + pref2 + hgap);
			if (ltr) {
				pref2 += delta;
			}
			else {
				pref1 += delta;
			}
			for (int i = 0; i < cnt; i += 1) {
				Component c1 = target.getComponent(i);
				if (++i >= cnt) break;
				Component c2 = target.getComponent(i);
				if (c1 == null || !c1.isVisible() || c2 == null || !c2.isVisible()) continue;
				// Rows take their preferred height and are stacked down from the top inset, with
				// no check against the bottom edge.
				int h = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
				// In right-to-left mode the field is placed in the left slot and the label in the
				// right slot, which matches the width swap above.
				if (!ltr) {
					Component tmp = c1; c1 = c2; c2 = tmp;
				}
				c1.setBounds(left, top, pref1, h);
				c2.setBounds(left + pref1 + hgap, top, pref2, h);
				top += h + vgap;
			}
		}
	}
}
