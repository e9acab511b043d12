/*
 * Draws a tooltip whose text is laid out by a JTextArea and stamped onto the tip through a
 * CellRendererPane. The UI builds a new text area from the tip text, font, colours and column
 * count on every paint and every size request, so a change of text or columns shows at the next
 * layout with no extra bookkeeping. With a positive column count the area wraps at word
 * boundaries; otherwise it keeps the text's own line breaks. Preferred, minimum and maximum size
 * are all the area's preferred size plus a 4-pixel margin.
 */
package com.taltalix.core;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tooltip that wraps its text over several lines. With columns set, lines wrap at that many
 * columns; otherwise the text keeps its own line breaks.
 */
public class JMultiLineToolTip extends JToolTip {

	/**
	 * Read again at every paint and size request; zero or below leaves wrapping off.
	 */
	private int m_nColumns = 0;

	public JMultiLineToolTip() {
		// The overridden updateUI installs the multi-line UI here, and again whenever the look and
		// feel changes.
		updateUI();
	}

	public void updateUI() {
		setUI(MultiLineToolTipUI.createUI(this));
	}

	public void setColumns(int columns) {
		m_nColumns = columns;
	}

	public int getColumns() {
		return m_nColumns;
	}

	/**
	 * Paints the tip text through a wrapping text area.
	 */
	private static class MultiLineToolTipUI extends BasicToolTipUI {
		private CellRendererPane m_RendererPane;
		private JTextArea m_TextArea;

		public static ComponentUI createUI(JComponent c) {
			return new MultiLineToolTipUI();
		}

		public void installUI(JComponent c) {
			super.installUI(c);
			// The pane has to be a child of the tooltip so that paintComponent can stamp the text
			// area inside it; uninstallUI removes it again.
			m_RendererPane = new CellRendererPane();
			c.add(m_RendererPane);
		}

		public void uninstallUI(JComponent c) {
			super.uninstallUI(c);
			c.remove(m_RendererPane);
			m_RendererPane = null;
		}

		private JTextArea textArea(JComponent c) {
			JMultiLineToolTip tip = (JMultiLineToolTip) c;
			String text = tip.getTipText();
			// A null tip text gives an empty area instead of a failure.
			JTextArea area = new JTextArea(text != null ? text : "");
			area.setFont(c.getFont());
			area.setForeground(c.getForeground());
			area.setBackground(c.getBackground());
			area.setOpaque(false);
			if (tip.getColumns() > 0) {
				area.setColumns(tip.getColumns());
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				// Let the text area work out the wrapped height for its column width.
				area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
				// Narrows the area to the text's one-line pixel width plus 4 when that is less
				// than the column width, so a short tip is not padded out to the full width; e.g.
				// a 300-pixel column width and a 60-pixel text give a width of 64.
				int width = Math.min(area.getPreferredSize().width,
						c.getFontMetrics(c.getFont()).stringWidth(area.getText()) + 4);
				// Keeps the width positive even if the preferred width comes out as zero.
				area.setSize(Math.max(width, 1), Short.MAX_VALUE);
			}
			return area;
		}

		public void paint(Graphics g, JComponent c) {
			Dimension size = c.getSize();
			m_TextArea = textArea(c);
			// Insets the text by one pixel on each side; the true flag makes the pane validate the
			// area before painting it.
			m_RendererPane.paintComponent(g, m_TextArea, c, 1, 1, size.width - 2, size.height - 2, true);
		}

		public Dimension getPreferredSize(JComponent c) {
			JTextArea area = textArea(c);
			Dimension d = area.getPreferredSize();
			// Leaves room for the one-pixel paint inset on each side, plus one spare pixel per
			// side.
			d.width += 4;
			d.height += 4;
			return d;
		}

		public Dimension getMinimumSize(JComponent c) {
			// Minimum and maximum both equal the preferred size, so a layout can neither stretch
			// nor squeeze the tip.
			return getPreferredSize(c);
		}

		public Dimension getMaximumSize(JComponent c) {
			return getPreferredSize(c);
		}
	}
}
