package com.taltalix;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout that takes each component's size from getComponentPreferredSize, so a
 * subclass can size the components itself (e.g. give every button the same size).
 * Components flow left to right and wrap to a new row when the container is too narrow.
 */
public class iiiflowlayout extends FlowLayout {

	public iiiflowlayout() {
		super();
	}

	public iiiflowlayout(int align) {
		super(align);
	}

	public iiiflowlayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	/**
	 * The size the component at index is given; by default its preferred size.
	 */
	protected Dimension getComponentPreferredSize(Container parent, int index) {
		return parent.getComponent(index).getPreferredSize();
	}

	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			boolean bFirst = true;
			for (int i = 0; i < target.getComponentCount(); i++) {
				Component c = target.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = getComponentPreferredSize(target, i);
				dim.height = Math.max(dim.height, d.height);
				if (!bFirst)
					dim.width += getHgap();
				bFirst = false;
				dim.width += d.width;
			}
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right + getHgap() * 2;
			dim.height += insets.top + insets.bottom + getVgap() * 2;
			return dim;
		}
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int maxwidth = target.getWidth() - (insets.left + insets.right + getHgap() * 2);
			int nmembers = target.getComponentCount();
			int x = 0, y = insets.top + getVgap();
			int rowh = 0, start = 0;
			boolean ltr = target.getComponentOrientation().isLeftToRight();

			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i);
				if (!m.isVisible())
					continue;
				Dimension d = getComponentPreferredSize(target, i);
				m.setSize(d.width, d.height);
				if ((x == 0) || ((x + d.width) <= maxwidth)) {
					if (x > 0)
						x += getHgap();
					x += d.width;
					rowh = Math.max(rowh, d.height);
				} else {
					moveComponents(target, insets.left + getHgap(), y, maxwidth - x, rowh, start, i, ltr);
					x = d.width;
					y += getVgap() + rowh;
					rowh = d.height;
					start = i;
				}
			}
			moveComponents(target, insets.left + getHgap(), y, maxwidth - x, rowh, start, nmembers, ltr);
		}
	}

	/**
	 * Places the components of one row, [rowStart, rowEnd), shifting them by the alignment.
	 */
	private void moveComponents(Container target, int x, int y, int width, int height,
			int rowStart, int rowEnd, boolean ltr) {
		switch (getAlignment()) {
		case LEFT:
			x += ltr ? 0 : width;
			break;
		case CENTER:
			x += width / 2;
			break;
		case RIGHT:
			x += ltr ? width : 0;
			break;
		case LEADING:
			break;
		case TRAILING:
			x += width;
			break;
		}
		for (int i = rowStart; i < rowEnd; i++) {
			Component m = target.getComponent(i);
			if (!m.isVisible())
				continue;
			int cy = y + (height - m.getHeight()) / 2;
			if (ltr)
				m.setLocation(x, cy);
			else
				m.setLocation(target.getWidth() - x - m.getWidth(), cy);
			x += m.getWidth() + getHgap();
		}
	}
}
