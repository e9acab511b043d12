package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * A scroll pane that scrolls its view sideways only (toolbars, link rows, titles). There is never
 * a vertical scroll bar: the view is as high as the viewport, and the pane asks for the view's
 * height plus, while the view is wider than the pane, the height of the horizontal scroll bar.
 */
public class HorizontalScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	public HorizontalScrollPane(Component view) {
		super(view, VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Component view = getViewport().getView();
		if (view == null)
			return super.getPreferredSize();
		Dimension viewSize = view.getPreferredSize();
		Insets in = getInsets();
		int height = viewSize.height + in.top + in.bottom;
		int width = viewSize.width + in.left + in.right;
		if (getWidth() > 0 && viewSize.width > getWidth() - in.left - in.right) {
			JScrollBar bar = getHorizontalScrollBar();
			if (bar != null)
				height += bar.getPreferredSize().height;
		}
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		if (isMinimumSizeSet())
			return super.getMinimumSize();
		return new Dimension(0, getPreferredSize().height);
	}
}
