/*
 * Places up to seven named components of a browse panel: a display area on top, a search row of
 * label, index and text, then controls and a remote, with the results filling what is left.
 * Components are registered only through add(comp, constraint) with the class's string constants,
 * and hidden ones count as absent and take no space. layoutContainer chooses between two
 * arrangements depending on whether the search row plus controls fits the width, mirroring
 * positions for right-to-left containers. getLayoutSize gives the minimum or preferred size from a
 * stacked estimate, and all slot access happens under the AWT tree lock.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * A layout for arranging components in the browse display.
 */
public class BrowseLayout implements LayoutManager2
{
	/**
	 * Constraint values are compared by reference, so callers must pass these constants or equal
	 * string literals, which Java interns to the same object; a string with the same text built at
	 * runtime is rejected.
	 */
	public static final String LABEL = "Search_Label";
	public static final String INDEX = "Index";
	public static final String TEXT = "Text";
	public static final String CONTROLS = "Controls";
	public static final String REMOTE = "Remote";
	public static final String RESULTS = "Results";
	public static final String DISPLAY = "Display";
	/**
	 * There is one slot per constraint; adding a second component with the same constraint
	 * replaces the slot, while the first stays in the container unpositioned.
	 */
	private Component labelComp;
	private Component indexComp;
	private Component textComp;
	private Component controlsComp;
	private Component remoteComp;
	private Component resultsComp;
	private Component displayComp;

	/* Required by LayoutManager2 */
	public void addLayoutComponent(String name, Component comp)
	{
		// Adds by name alone are always rejected, so Container.add(name, comp) fails and
		// components must be added with a constraint object.
		throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
	}

	/* Required by LayoutManager2 */
	public void removeLayoutComponent(Component comp)
	{
		synchronized (comp.getTreeLock())
		{
			// Clears whichever slot holds this exact component; a component held in no slot is
			// ignored.
			if (comp == this.labelComp)
			{
				this.labelComp = null;
			}
			else if (comp == this.indexComp)
			{
				this.indexComp = null;
			}
			else if (comp == this.textComp)
			{
				this.textComp = null;
			}
			else if (comp == this.controlsComp)
			{
				this.controlsComp = null;
			}
			else if (comp == this.remoteComp)
			{
				this.remoteComp = null;
			}
			else if (comp == this.resultsComp)
			{
				this.resultsComp = null;
			}
			else if (comp == this.displayComp)
			{
				this.displayComp = null;
			}
		}
	}

	/* Required by LayoutManager2 */
	public Dimension minimumLayoutSize(Container target)
	{
		return getLayoutSize(target, true);
	}

	/* Required by LayoutManager2 */
	public Dimension preferredLayoutSize(Container target)
	{
		return getLayoutSize(target, false);
	}

	/* Required by LayoutManager2 */
	public void addLayoutComponent(Component comp, Object constraints)
	{
		synchronized (comp.getTreeLock())
		{
			// The identity test matches the interned literal, which is the same object as the
			// constant with that text.
			if (constraints == "Search_Label")
			{
				this.labelComp = comp;
			}
			else if (constraints == "Index")
			{
				this.indexComp = comp;
			}
			else if (constraints == "Text")
			{
				this.textComp = comp;
			}
			else if (constraints == "Controls")
			{
				this.controlsComp = comp;
			}
			else if (constraints == "Remote")
			{
				this.remoteComp = comp;
			}
			else if (constraints == "Results")
			{
				this.resultsComp = comp;
			}
			else if (constraints == "Display")
			{
				this.displayComp = comp;
			}
			else
			{
				// Null or any other value throws, and the component is left out of every slot.
				throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + constraints);
			}
		}
	}

	/* Required by LayoutManager2 */
	public Dimension maximumLayoutSize(Container target)
	{
		// No upper bound, so the container may grow without limit.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/* Required by LayoutManager2 */
	public float getLayoutAlignmentX(Container parent)
	{
		return 0.5f;
	}

	/* Required by LayoutManager2 */
	public float getLayoutAlignmentY(Container parent)
	{
		return 0.5f;
	}

	/* Required by LayoutManager2 */
	public void invalidateLayout(Container target)
	{
	}

	/* Required by LayoutManager2 */
	public void layoutContainer(Container target)
	{
		synchronized (target.getTreeLock())
		{
			Insets insets = target.getInsets();
			int top = insets.top;
			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
			int right = target.getWidth() - insets.right;
			// The container's orientation decides which edge the search row starts from; each
			// branch below mirrors x positions on it.
			boolean ltr = computil.isLeftToRight(target);

			/* Our LayoutManager uses two modes:
			 * 1. Label, index and search text go on one line; controls and remote go on the line(s) below.
			 * 2. The controls go on the line with label, index and search text. The remote goes on its own line.
			 */
			Dimension label = getPreferredSize(LABEL);
			Dimension index = getPreferredSize(INDEX);
			Dimension text = getPreferredSize(TEXT);
			Dimension controls = getPreferredSize(CONTROLS);
			// Sizes come from visible components only; a hidden or absent one counts as 0x0 and
			// adds nothing to the width test below.
			Dimension display = getPreferredSize(DISPLAY);
			Component c = null;
			int availWidth = right - left;
			// The remote and results are left out, so the test asks whether label, index, text and
			// controls fit side by side. Example: 80+120+200+150 = 550 against 500 available width
			// chooses mode 1.
			int totalWidth = label.width + index.width + text.width + controls.width;
			Component c1;

			if (totalWidth > availWidth)
			{ // Mode 1: We have too little horizontal space.
				// The display sits at the top at its preferred size against the leading edge, and
				// each row below is pushed down by display.height.
				if ((c1 = getChild(DISPLAY)) != null)
				{
					c1.setSize(display.width, display.height);

					int displayLeft;

					if (ltr)
					{
						displayLeft = left;
					}
					else
					{
						displayLeft = right - display.width;
					}
					c1.setBounds(displayLeft, top, display.width, display.height);
				}

				// In mode 1 the row height leaves out the controls because they move to a later
				// line.
				int firstHeight = Math.max(Math.max(index.height, text.height), label.height);
				int indexLeft;

				if (ltr)
				{
					indexLeft = left;
				}
				else
				{
					indexLeft = right;
				}

				/* Layout label, index and search text. */
				if ((c1 = getChild(LABEL)) != null)
				{
					c1.setSize(label.width, label.height);

					if (ltr)
					{
						indexLeft = left;
					}
					else
					{
						indexLeft = right - label.width;
					}
					// The label is placed at the row's top, while the index and text below are
					// centered vertically in the row.
					c1.setBounds(indexLeft, top + display.height, label.width, label.height);
				}

				if ((c1 = getChild(INDEX)) != null)
				{
					c1.setSize(index.width, index.height);
					// This offset centers the index in the row: with a row height of 30 and an
					// index height of 20 it is 5.
					int x = (firstHeight - index.height) / 2;

					if (ltr)
					{
						indexLeft = left + label.width;
					}
					else
					{
						indexLeft = right - index.width - label.width;
					}
					c1.setBounds(indexLeft, top + display.height + x, index.width, index.height);
				}

				if ((c1 = getChild(TEXT)) != null)
				{
					int x = (firstHeight - text.height) / 2;// top of text
					// The text box stretches over the remaining width less a 5-pixel gap; with 500
					// available, label 80 and index 120 it gets 295. The width goes negative when
					// label and index alone exceed the available width.
					int w = availWidth - label.width - index.width - 5; // Fill available width with text box.
					int textLeft;
					c1.setSize(w, text.height);

					if (ltr)
					{
						textLeft = left + label.width + index.width;
					}
					else
					{
						// In right-to-left the text starts 5 pixels in from the left inset, so the
						// gap falls on the left side.
						textLeft = left + 5;
					}
					c1.setBounds(textLeft, top + display.height + x, w, text.height);
				}

				/* Layout controls and remote on their own line. */
				top += firstHeight + display.height;

				Dimension remote = getPreferredSize(REMOTE);

				if ((controls.width + remote.width) < availWidth)
				{ // We have enough room to pack them onto one line.
					// When both fit, the free space goes in front, so the controls and remote end
					// flush with the right edge in either orientation. With 500 available,
					// controls 150 and remote 100, delta is 250 and the controls start at left +
					// 250.
					int delta = availWidth - (controls.width + remote.width);
					int secondHeight = Math.max(controls.height, remote.height);

					if ((c1 = getChild(CONTROLS)) != null)
					{
						Dimension d = controls;
						c1.setSize(d.width, d.height);
						c1.setBounds(left + delta, top, d.width, d.height);
					}

					if ((c1 = getChild(REMOTE)) != null)
					{
						Dimension d = remote;
						c1.setSize(d.width, d.height);
						c1.setBounds(left + delta + controls.width, top, d.width, d.height);
					}
					top += secondHeight;
				}
				else
				{ // Not enough room for both, place on separate lines.
					// Each gets its own line, right-aligned in both orientations, and top moves
					// down by its height.
					if ((c1 = getChild(CONTROLS)) != null)
					{
						Dimension d = controls;
						c1.setSize(d.width, d.height);
						c1.setBounds(right - d.width, top, d.width, d.height);
						top += d.height;
					}

					if ((c1 = getChild(REMOTE)) != null)
					{
						Dimension d = remote;
						c1.setSize(d.width, d.height);
						c1.setBounds(right - d.width, top, d.width, d.height);
						top += d.height;
					}
				}
			}
			else
			{ // Mode 2: everything but the remote fits on one line.
				if ((c = getChild(DISPLAY)) != null)
				{
					c.setSize(display.width, display.height);

					int displayLeft;

					if (ltr)
					{
						displayLeft = left;
					}
					else
					{
						displayLeft = right - display.width;
					}
					c.setBounds(displayLeft, top, display.width, display.height);
				}

				// The spare width, never negative in this branch, goes to the text box so the row
				// fills the width exactly.
				int delta = availWidth - totalWidth;
				// This row includes the controls, so all four share one height and each is
				// centered in it.
				int firstHeight = Math.max(Math.max(label.height, controls.height), Math
							.max(index.height, text.height));
				// left0 and right0 act as cursors: left-to-right placement advances left0 past
				// each component, and right-to-left placement pulls right0 back.
				int left0 = left;
				int right0 = right;

				if ((c = getChild(LABEL)) != null)
				{
					c.setSize(label.width, label.height);

					int labelLeft;

					if (ltr)
					{
						labelLeft = left0;
						left0 += label.width;
					}
					else
					{
						labelLeft = right0 - label.width;
						right0 -= label.width;
					}
					c.setBounds(labelLeft, top + display.height, label.width, label.height);
				}

				if ((c = getChild(INDEX)) != null)
				{
					c.setSize(index.width, index.height);

					int x = (firstHeight - index.height) / 2;

					int indexLeft;

					if (ltr)
					{
						indexLeft = left0;
						left0 += index.width;
					}
					else
					{
						indexLeft = right0 - index.width;
						right0 -= index.width;
					}
					c.setBounds(indexLeft, top + display.height + x, index.width, index.height);
				}

				if ((c = getChild(TEXT)) != null)
				{
					// Keeps the text at least 5 pixels from the container's x origin; in
					// right-to-left this can move left0 off left even though nothing was placed
					// from the left.
					left0 = Math.max(left0, 5);

					int x = (firstHeight - text.height) / 2;

					// Example: with 500 available, label 80, index 120, text 200 and controls 50,
					// delta is 50 and the text box is 250 wide.
					int w = text.width + delta;
					c.setSize(w, text.height);

					int textLeft;

					if (ltr)
					{
						textLeft = left0;
						left0 += w;
					}
					else
					{
						textLeft = right0 - w;
						right0 -= w;
					}
					c.setBounds(textLeft, top + display.height + x, w, text.height);
				}

				if ((c = getChild(CONTROLS)) != null)
				{
					c.setSize(controls.width, controls.height);

					/* If there were no components in the first LTR or RTL layout, switch layouts for remaining components. */
					if (left0 == left)
					{
						// The orientation flips when left0 never moved. In left-to-right this
						// means no label, index or text was placed, so the controls go to the
						// right edge. In right-to-left it happens when the left inset is at least
						// 5 or no text is visible, which puts the controls at the left edge,
						// opposite the label.
						ltr = !ltr;
					}

					int x = (firstHeight - controls.height) / 2;

					int controlLeft;

					if (ltr)
					{
						controlLeft = left0;
						left0 += controls.width;
					}
					else
					{
						controlLeft = right0 - controls.width;
						right0 -= controls.width;
					}
					c.setBounds(controlLeft, top + display.height + x, controls.width, controls.height);
				}
				// The row height is added once, after every row member is placed.
				top += firstHeight + display.height;
				if ((c = getChild(REMOTE)) != null)
				{
					Dimension d = c.getPreferredSize();
					// setBounds on the next line also sets the size, so the remote ends at its
					// preferred width, right-aligned on its own line.
					c.setSize(right - d.width, d.height);
					c.setBounds(right - d.width, top, d.width, d.height);
					top += d.height;
				}
			}

			// The results take the full available width and all height below the rows; that height
			// is bottom minus the rows' total, which is zero or less when the rows already fill
			// the container.
			if ((c = getChild(RESULTS)) != null)
			{
				c.setSize(availWidth, bottom - top);
				c.setBounds(left, top, availWidth, bottom - top);
			}
		}
	}

	/**
	 * If the component is hidden, assume it is not in the container, so return null.
	 */
	private Component getChild(Object constraints)
	{
		Component comp = null;
		// Compared by reference, as in addLayoutComponent; any other object yields null.
		if (constraints == LABEL)
		{
			comp = this.labelComp;
		}
		else if (constraints == INDEX)
		{
			comp = this.indexComp;
		}
		else if (constraints == TEXT)
		{
			comp = this.textComp;
		}
		else if (constraints == CONTROLS)
		{
			comp = this.controlsComp;
		}
		else if (constraints == REMOTE)
		{
			comp = this.remoteComp;
		}
		else if (constraints == RESULTS)
		{
			comp = this.resultsComp;
		}
		else if (constraints == DISPLAY)
		{
			comp = this.displayComp;
		}
		// Hidden components count as absent, so every caller skips them.
		return comp != null && comp.isVisible() ? comp : null;
	}

	private Dimension getPreferredSize(Object constraints)
	{
		Component comp = getChild(constraints);
		// Absent or hidden slots give 0x0, so the arithmetic in layoutContainer needs no null
		// checks.
		Dimension result = (comp != null) ? comp.getPreferredSize() : new Dimension(0, 0);
		return result;
	}

	/**
	 * Stacks rows vertically: the display, the search row at the height of its tallest member,
	 * then controls, remote and results, each on its own line, which matches mode 1's
	 * separate-lines case rather than mode 2. Width is the widest row compared against the
	 * horizontal insets; height also adds the insets.
	 */
	private Dimension getLayoutSize(Container target, boolean minimum)
	{
		synchronized (target.getTreeLock())
		{
			Dimension dim = new Dimension(0, 0);
			Insets insets = target.getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			Component c = null;
			int labelW = 0;
			int labelH = 0;
			int indexW = 0;
			int indexH = 0;
			int textW = 0;
			int textH = 0;
			int displayW = 0;
			int displayH = 0;
			
			if ((c = getChild(DISPLAY)) != null)
			{
				// The minimum flag selects the minimum or the preferred size of each component, so
				// one method serves both minimumLayoutSize and preferredLayoutSize.
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				displayW = d.width;
				displayH = d.height;
			}
			dim.width = Math.max(displayW, dim.width);
			dim.height += displayH;
			
			if ((c = getChild(LABEL)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				labelW = d.width;
				labelH = d.height;
			}
			if ((c = getChild(INDEX)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				indexW = d.width;
				indexH = d.height;
			}
			if ((c = getChild(TEXT)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				textW = d.width;
				textH = d.height;
			}
			// The search row's width is the sum of its three members; the controls are not added
			// to it here.
			dim.width = Math.max(labelW + indexW + textW, dim.width);

			int maxHeight = Math.max(labelH, indexH);
			maxHeight = Math.max(maxHeight, textH);
			dim.height += maxHeight;

			if ((c = getChild(CONTROLS)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				dim.width = Math.max(d.width, dim.width);
				dim.height += d.height;
			}
			if ((c = getChild(REMOTE)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				dim.width = Math.max(d.width, dim.width);
				dim.height += d.height;
			}
			if ((c = getChild(RESULTS)) != null)
			{
				Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
				dim.width = Math.max(d.width, dim.width);
				dim.height += d.height;
			}
			return dim;
		}
	}
}
