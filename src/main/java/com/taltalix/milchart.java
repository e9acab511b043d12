/*
 * Draws a bar chart from a milchartdatamodel on a Swing panel. Each paint runs startPanel, which
 * reads the model's maximum value and widest label and derives the scale that bar lengths are
 * divided by. drawChart then paints the title along the bottom, a yellow grid, the model's
 * descriptions and the grid name, and, in horizontal orientation, one bar per element. Elements
 * form groups of getDescriptionCount() rows, each group labelled once at the left. With no model
 * set, paint draws nothing.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class milchart extends JPanel {

	static final int VERTICAL = 0;
	static final int HORIZONTAL = 1;

	static final int SOLID = 0;
	static final int STRIPED = 1;

	private int m_nOrientation;
	String m_sTitle = "";
	Font m_TitleFont;
	FontMetrics m_TitleFontMetrics;
	int m_nTitleHeight = 15;

	private milchartdatamodel m_Model;
	/**
	 * Holds the title colour as an Object; drawChart casts it back to Color.
	 */
	Object olive;
	/**
	 * Divisor applied to every bar length and grid position in drawChart and draw_chart_frame.
	 */
	int m_nScale = 10;
	int m_nMaxLabelWidth = 0;
	int m_nBarWidth;
	int m_nBarSpacing = 10;
	int m_nMaxValue = 0;
	String m_sGridName;

	public void setTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public void setScale(int nScale) {
		m_nScale = nScale;
		// A zero scale would make those divisions fail, so it becomes 1; startPanel passes 0
		// whenever the maximum value is below the panel size.
		if (nScale == 0) {
			m_nScale = 1;
		}
	}

	public void setOrientation(int nOrientation) {
		m_nOrientation = nOrientation;
	}

	public void setMaxValue() {
		if (m_Model == null) {
			return;
		}
		m_nMaxValue = m_Model.getMaxValue();
	}

	public void setMaxLabelWidth() {
		if (m_Model == null) {
			return;
		}

		// The field is only raised, never reset, so it holds the widest label measured in the
		// title font across all calls so far.
		for (int i = 0; i < m_Model.getNumElements(); i++) {
			m_nMaxLabelWidth = Math.max(m_TitleFontMetrics.stringWidth(m_Model.getLabel(i)), m_nMaxLabelWidth);
		}
	}

	public void setModel(milchartdatamodel model) {
		m_Model = model;
	}

	public void setGridName(String sGridName) {
		m_sGridName = sGridName;
	}

	public milchart() {
		m_TitleFont = new Font("Serif", Font.BOLD, 12);
		m_TitleFontMetrics = getFontMetrics(m_TitleFont);
		olive = (Object) new Color(0, 127, 0); // dark olive
		setGridName("Test");
	}

	public void startPanel() {

		if (m_Model == null) {
			return;
		}

		setMaxValue();
		setMaxLabelWidth();

		switch (m_nOrientation) {

			case HORIZONTAL:
				// Integer division: a maximum of 100 on a 500-pixel-wide panel gives 0, turned
				// into 1 by setScale, while 1000 gives 2, so a value of 1000 draws 500 pixels
				// long; bars are as thick as the title font size.
				setScale(m_nMaxValue / size().width);
				m_nBarWidth = m_TitleFont.getSize();
				break;
			case VERTICAL:
			default:
				setScale(m_nMaxValue / size().height);
				m_nBarWidth = m_nMaxLabelWidth;
				// Width fits all bars plus spacing or the title, whichever is wider, plus one font
				// size and 5 pixels; height fits the tallest scaled bar plus three font sizes and
				// 5 pixels.
				setSize(Math.max(m_Model.getNumElements() * (m_nBarWidth + m_nBarSpacing), m_TitleFontMetrics.stringWidth(m_sTitle)) + m_TitleFont.getSize() + 5, m_nMaxValue / m_nScale + 2 * m_TitleFont.getSize() + 5 + m_TitleFont.getSize());
		}
	}

	public void paint(Graphics g) {
		// Scale and sizes are recomputed on every paint, so model changes show on the next
		// repaint.
		startPanel();
		if (m_Model == null) {
			return;
		}
		drawChart(g);
	}

	synchronized public void drawChart(Graphics g) {
		int cx = 0;
		int cy = 0;
		char l[] = new char[1];

		g.setColor( (Color) olive);

		int nTitleWidth = m_TitleFontMetrics.stringWidth(m_sTitle);
		g.setFont(m_TitleFont);
		// The title is centred horizontally, held at x 0 when wider than the panel, and set on the
		// bottom text line.
		g.drawString(m_sTitle, Math.max( (size().width - nTitleWidth) / 2, 0), (size().height - (m_TitleFontMetrics.getDescent() + m_TitleFontMetrics.getLeading())));

		// The frame starts 10 pixels right of the widest label, where horizontal bars begin, and
		// runs the full panel height.
		draw_chart_frame(g, m_nMaxLabelWidth + 10, size().height);

		for (int i = 0; i < m_Model.getDescriptionCount(); i++) {
			if (!m_Model.getDescription(i).equals("")) {
				g.setColor(m_Model.getColor(i));
				// Description i is drawn (count - i) text lines above the bottom line, so the last
				// one sits just above the grid name; an empty description leaves its slot blank.
				g.drawString(m_Model.getDescription(i), 0, (size().height - m_TitleFontMetrics.getLeading() - m_TitleFontMetrics.getDescent() - m_TitleFontMetrics.getHeight() * (m_Model.getDescriptionCount() - i)));
			}
		}

		if (m_sGridName != null) {
			g.setColor(Color.yellow);
			g.drawString(m_sGridName, 0, (size().height - m_TitleFontMetrics.getLeading() - m_TitleFontMetrics.getDescent()));
		}

		for (int i = 0; i < m_Model.getNumElements(); i++) {
			switch (m_nOrientation) {

				case HORIZONTAL:
					// Rows are bar width plus 10 pixels apart, so with a 12-point font, row 3
					// starts at y 66.
					cy = (m_nBarWidth + m_nBarSpacing) * i;
					// a new group starts every getDescriptionCount() elements
					if (i % m_Model.getDescriptionCount() == 0) {
						// Each group restarts at the frame's left edge and gets its label in
						// black; rows inside a group keep the same x and differ only in y.
						cx = m_nMaxLabelWidth + 10;

						g.setColor(Color.black);
						g.drawString(m_Model.getLabel(i), 0, cy + m_TitleFontMetrics.getHeight());

					}
					g.setColor(Color.gray);

					// The gray copy, offset 3 right and 5 down, sits beneath the coloured bar
					// drawn next as a shadow.
					g.fillRect(cx + 3, cy + 5, m_Model.getValue(i) / m_nScale, m_nBarWidth);
					g.setColor(m_Model.getColor(i));

					switch (m_Model.getStyle(i)) {
						case STRIPED:
							int steps = m_Model.getValue(i) / m_nScale / 2;
							for (int j = 0; j < steps; j++) {
								int ys = cx + 2 * j;
								g.drawLine(ys, cy, ys, cy + m_nBarWidth);
							}
							break;
						default:
							g.fillRect(cx, cy, m_Model.getValue(i) / m_nScale, m_nBarWidth);
					}
					if (i > 0) {
						if (i % m_Model.getDescriptionCount() != 0) {
							// For each row after the first in a group, the sum of this value and
							// the previous row's is drawn in gray as a percentage, so 10 and 20
							// give " 30%"; a sum of 0 is left out.
							int total_percent = m_Model.getValue(i - 1) + m_Model.getValue(i);
							if (total_percent > 0) {
								g.setColor(Color.gray);
								g.drawString(" " + total_percent + "%", (cx + 5), (cy + m_TitleFontMetrics.getAscent()));
							}
						}
					}
					break;
				case VERTICAL:
				default:

			}
		}
	}

	public void draw_chart_frame(Graphics g, int x, int y) {

		g.setColor(Color.yellow);

		// Grid lines mark 20, 40, 60 and 80 on a 0 to 100 range and the rectangle spans 0 to 100:
		// at scale 2 the lines fall 10, 20, 30 and 40 pixels right of x, and the rectangle is 50
		// wide.
		for (int i = 20; i < 100; i += 20) {
			g.drawLine(x + i / m_nScale, 0, x + i / m_nScale, y);
		}

		g.drawRect(x, 0, 100 / m_nScale, y);
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		milchart panel = new milchart();

		milchartdatamodel model = new milchartdatamodel();

		milchartdata data = new milchartdata(10, Color.red, "Label1", "Descpt1", milchart.SOLID);
		model.addChartElement(data);

		data = new milchartdata(20, Color.blue, "Label2", "Descpt2", milchart.SOLID);
		model.addChartElement(data);

		data = new milchartdata(50, Color.green, "Label3", "Descpt3", milchart.STRIPED);
		model.addChartElement(data);

		data = new milchartdata(100, Color.pink, "Label4", "Descpt4", milchart.SOLID);
		model.addChartElement(data);

		panel.setModel(model);
		panel.setTitle("Sample User's Test");
		// The scale set here is replaced when startPanel runs: a maximum of 100 over a 500-pixel
		// width gives 0, which becomes 1.
		panel.setScale(2);
		panel.setOrientation(milchart.HORIZONTAL);

		frame.setSize(500, 500);
		panel.setSize(500, 500);
		panel.setPreferredSize(panel.getSize());
		frame.getContentPane().add(panel);
		frame.getContentPane().add(panel);
		panel.startPanel();
		frame.pack();
		frame.setVisible(true);

	}
}
