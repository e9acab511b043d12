package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components of a container top to bottom, each at its preferred height and
 * as wide as the container, with a fixed gap between them.
 */
public class stacklayout implements LayoutManager {

	/**
	 * Space between two components, in pixels.
	 */
	protected int m_nGap;

	/**
	 * @param nGap space between two components, in pixels
	 */
	public stacklayout(int nGap) {
		m_nGap = nGap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean bPreferred) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int nWidth = 0;
			int nHeight = 0;
			int nVisible = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				Dimension d = bPreferred ? c.getPreferredSize() : c.getMinimumSize();
				nWidth = Math.max(nWidth, d.width);
				nHeight += d.height;
				nVisible++;
			}
			if (nVisible > 1)
				nHeight += m_nGap * (nVisible - 1);
			return new Dimension(nWidth + insets.left + insets.right, nHeight + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int nWidth = parent.getWidth() - insets.left - insets.right;
			int y = insets.top;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component c = parent.getComponent(i);
				if (!c.isVisible())
					continue;
				int nHeight = c.getPreferredSize().height;
				c.setBounds(insets.left, y, nWidth, nHeight);
				y += nHeight + m_nGap;
			}
		}
	}
}
