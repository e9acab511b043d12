/*
 * Draws a fixed-size panel with a localized message followed by zero to three dots, a count that
 * advances every 400 milliseconds. The constructor measures the message, sizes the panel and
 * starts a Swing Timer whose ClockTimerAction rebuilds the painted string and requests a repaint.
 * paintComponent draws that string, or the bare message before the first tick, and stop() halts
 * the timer for good.
 */
package com.taltalix;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A Panel that shows a message to the user indicating that we're performing work
 * on their behalf. This panel includes an animation to help reduce the perception
 * that the system is doing nothing.
 *
 */
public class BusyStatusPanel extends JPanel
{
	public static milstring m_String = milstring.getInstance();

	private int height = 0;
	private int width = 0;
	private int padding = 0;
	private String text = "";
	private String paintingString = null;
	private Timer clockTimer = null;

	/**
	 * Construct a BusyStatusPanel with the given label and no padding.
	 *
	 */
	public BusyStatusPanel(String label)
	{
		this(label, 0);
	}

	public BusyStatusPanel(String label, int padding)
	{
		this.text = m_String.getString(label);

		this.padding = padding;

		setBackground(SierraColor.PROC_DIALOG_BACKGROUND);

		setFont(SierraGUIUtils.PROC_DIALOG_FONT);

		FontRenderContext frc = new FontRenderContext(null, false, false);

		Rectangle2D r = getFont().getStringBounds(text + " ... ", frc);

		// Measured with " ... " appended so the longest frame fits; the padding is counted on both
		// sides.
		height = (int) r.getHeight() + 20 + (padding * 2);
		width = (int) r.getWidth() + 57 + (padding * 2);

		synchronized (BusyStatusPanel.class)
		{
			// clockTimer is an instance field that is still null here, so each panel gets its own
			// timer.
			if (clockTimer == null)
			{
				clockTimer = new Timer(400, null);

				clockTimer.start();
			}
			clockTimer.addActionListener(new ClockTimerAction());
		}
		JDialog dialog = new JDialog();

		setBorder(dialog.getRootPane().getBorder());
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;

		g2d.setFont(getFont());

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		g2d.setColor(SierraColor.PROC_DIALOG_FOREGROUND);

		g2d.drawString(paintingString == null ? this.text : paintingString, 35 + this.padding, getFont().getSize() + 10.0F + padding);
	}

	public void stop()
	{
		if (clockTimer != null)
		{
			clockTimer.stop();

			// Nulling the field makes later calls do nothing, and nothing restarts the timer.
			clockTimer = null;
		}
	}

	private class ClockTimerAction implements ActionListener
	{
		private int ticks = 0;

		public void actionPerformed(ActionEvent e)
		{
			paintingString = text + " ";

			// The dot count cycles 0, 1, 2, 3 as ticks grows, so one cycle spans four ticks, or
			// 1.6 seconds.
			for (int i = 0; i < ticks % 4; i++)
			{
				paintingString += ".";
			}
			ticks++;

			repaint();
		}

	}

}
