package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders cells in the view reservations dialog showing graphically
 * what kind of period of time a cell represents.
 */
class CalendarCellRenderer extends JPanel implements TableCellRenderer, Cloneable
{
	private static milstring m_String = milstring.getInstance();

	private static Color m_AvailableColor;

	private static Color m_BookedColor;

	private static Color m_LibraryClosedColor;

	private static Color m_ErrorColor;

	private int m_nStatus;

	/**
	 * Construct a CalendarCellRenderer with the default status.
	 */
	public CalendarCellRenderer()
	{
		// 64 matches no known status, so a default cell shows the error colour and an "ERROR"
		// tooltip.
		this(64);
	}

	/**
	 * Construct a CalendarCellRenderer with the specifed status.
	 */
	public CalendarCellRenderer(int status)
	{
		// The colours are static and are read from the look and feel only on the first
		// construction.
		if (m_AvailableColor == null)
		{
			initializeColors();
		}

		setStatus(status);
	}

	private void initializeColors()
	{
		// Falls back to fixed colours when the look and feel has no value for the key.
		Color availableColor = UIManager.getColor("TextField.background");

		if (availableColor == null)
		{
			availableColor = Color.white;
		}
		Color bookedColor = Color.blue;

		Color closedColor = UIManager.getColor("Panel.background");

		if (closedColor == null)
		{
			closedColor = Color.lightGray;
		}
		m_AvailableColor = availableColor;
		m_BookedColor = bookedColor;
		m_LibraryClosedColor = closedColor;
		m_ErrorColor = Color.red;
	}

	public Component getTableCellRendererComponent(JTable table, Object aValue, boolean isSelected, boolean hasFocus,
				int row, int column)
	{
		int status;

		if (aValue instanceof Integer)
		{
			status = ((Integer) aValue).intValue();
		}
		else
		{
			status = 64;
		}
		// A new renderer is created for every cell, so each cell keeps its own tooltip and colour.
		CalendarCellRenderer component = new CalendarCellRenderer(status);

		return component;
	}

	public Color getBackground()
	{
		switch (getStatus())
		{
		case 1: // available
			return m_AvailableColor;
		case 2: // booked
		// 6 is the booked (2) and closed (4) values combined; booking takes priority for the
		// colour.
		case 6: // booked while the library is closed
			return m_BookedColor;
		case 4: // library closed
			return m_LibraryClosedColor;
		default:
			return m_ErrorColor;
		}
	}

	public void paint(Graphics g)
	{
		Dimension size = getSize();

		/* Manually paint the background of the cell. */
		g.setColor(getBackground());
		// The fill uses the status colour from the overridden getBackground before the panel
		// paints.
		g.fillRect(0, 0, size.width,size.height);
		super.paint(g);
	}

	/**
	 * Set the status of the cell (and update tool tip accordingly).
	 */
	public void setStatus(int status)
	{
		m_nStatus = status;

		switch (getStatus())
		{
		case 1:
			setToolTipText(m_String.getString("Item is available during this time period"));
			break;
		case 2:
			setToolTipText(m_String.getString("Item is not available during this time period"));
			break;
		case 4:
			setToolTipText(m_String.getString("Library is closed"));
			break;
		case 6:
			setToolTipText(m_String.getString("Item is booked during this time period although the library is closed."));
			break;
		default:
			setToolTipText("ERROR");
		}
		repaint();
	}

	public int getStatus()
	{
		return m_nStatus;
	}
}
