package com.taltalix.calendar;

import com.taltalix.milstring;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/** 
 * This class implements a cell renderer for the booking calendar table.
 * It always renders cells with a single color.  The tooltip text changes 
 * depending on the status of the date it represents.
 */
public class CalendarCellRenderer 
	extends JPanel implements TableCellRenderer, Cloneable
{
	/**
	 * Fields
	 */

	private static milstring m_String = milstring.getInstance();
	/**
	 * The colors are shared by every instance and are set up once, by the first constructor call.
	 */
	private static java.awt.Color m_AvailableColor;
	private static java.awt.Color m_BookedColor;
	private static java.awt.Color m_LibraryClosedColor;
	private static java.awt.Color m_ErrorColor;

	private int m_nStatus;

	/**
	 * Constructor
	 */
	public CalendarCellRenderer()
	{
		// 64 matches none of the status constants, so a renderer built this way shows the error
		// color and the "ERROR" tooltip.
		this(64);
	}
				
	/**
	 * Constructor
	 */
	public CalendarCellRenderer(int status)
	{
		super();

		// initializeColors always leaves m_AvailableColor non-null, so it serves as the "already
		// initialized" flag.
		if (m_AvailableColor == null)
			initializeColors();
		
		setStatus(status);
	}
	
	/**
	 * Sets up the shared status colors from the look and feel
	 */
	private void initializeColors()
	{
		// The look and feel may not define these keys; fixed colors are used then.
		Color availableColor = UIManager.getColor("TextField.background");
		if (availableColor == null)
			availableColor = Color.white;
			
		Color bookedColor = Color.blue;
		
		Color closedColor = UIManager.getColor("Panel.background");
		if (closedColor == null)
			closedColor = Color.lightGray;
		
		m_AvailableColor 	   = availableColor;
		m_BookedColor 		   = bookedColor;
		m_LibraryClosedColor   = closedColor;
		m_ErrorColor		   = Color.red;
	}

	/**
	 * This method implements an abstract method of the TableCellRenderer
	 * interface.  It returns a new renderer for the status held in the value. 
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		int status;
		// Anything other than an Integer, including an empty cell, falls back to the error status.
		if (value instanceof Integer)
			status = ((Integer) value).intValue();
		else
			status = 64;
	
		// A new instance is made for every cell, so each returned component keeps its own status
		// and tooltip.
		CalendarCellRenderer cbr = 
			new CalendarCellRenderer(status);
		return cbr;
	}

	/**
	 * Returns the color that belongs to the current status
	 */
	public java.awt.Color getBackground()
	{
		int status = getStatus();
		switch (status)
		{
		case CalendarTableModel.AVAILABLE:
			return m_AvailableColor;
						
		case CalendarTableModel.BOOKED:
		// A booking in closed hours is drawn like any booking; only the tooltip tells the two
		// apart.
		case CalendarTableModel.LIBRARY_CLOSED_AND_BOOKED:
			return m_BookedColor;
				
		case CalendarTableModel.LIBRARY_CLOSED:
			return m_LibraryClosedColor;
					
		// ERROR (0) and any unknown value are drawn in red.
		default:
			return m_ErrorColor;
		}
	}
		
	/**
	 * Fills the cell with the status color
	 */
	public void paint(Graphics g)
	{
		Dimension size = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);
		
		super.paint(g);
	}

	/**
	 * Sets the status and the matching tooltip text
	 */
	public void setStatus(int status)
	{
		m_nStatus = status;
		// The tooltip texts are keys passed through milstring; only "ERROR" is used as it stands.
		switch (getStatus())
		{
		case CalendarTableModel.AVAILABLE:
			setToolTipText(m_String.getString("Item is available during this time period")); 
			break;
					
		case CalendarTableModel.BOOKED:
			setToolTipText(m_String.getString("Item is not available during this time period")); 
			break;
				
		case CalendarTableModel.LIBRARY_CLOSED:
			setToolTipText(m_String.getString("Library is closed")); 
			break;
					
		case CalendarTableModel.LIBRARY_CLOSED_AND_BOOKED:
			setToolTipText(m_String.getString("Item is booked during this time period although the library is closed.")); 
			break;
						
		default:
			setToolTipText("ERROR"); 
			break;
		}
		
		repaint();
	}

	/**
	 * Returns the current status
	 */
	public int getStatus()
	{
		return m_nStatus;
	}

}
