package com.taltalix.calendar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;

/**
 * This class is similar to JLabel, only clickable while in enabled
 * state.  It also does not dip into html; it is simply a day button
 * with a numeric value.  It has a selected state and an associated
 * calendar date.
 */
public class DayButton extends JPanel
{
	/**
	 * Fields
	 */
	private Calendar m_Calendar;
	private String   m_sText;
	private boolean  m_bSelected = false;
	/**
	 * The enabled state is kept here rather than in the JComponent, so isEnabled only reflects
	 * setEnabled calls on this class.
	 */
	private boolean  m_bEnabled  = true;
	private boolean  m_bFireActionEventWhenNotEnabled = false;
	private Color    m_OldForegroundColor;
	private List     actionListeners                  = new ArrayList();

	private Color    m_DisabledForegroundColor;

	private boolean  m_bEventOccured = false;

	/**
	 * Constructor
	 */
	public DayButton(Calendar calendar)
	{
		super();

		m_Calendar = calendar;
		m_sText    = "" + calendar.get(Calendar.DATE);

		final DayButton me = this;
		// A press always selects this button before the listeners run; it never deselects other
		// buttons.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A disabled button reacts only if setFireActionEventWhenNotEnabled(true) was
				// called.
				if (me.isEnabled() || me.getFireActionEventWhenNotEnabled()) {
					setSelected(true);
					// The action id is 1 for a multiple click and 2 for a single click.
					if (e.getClickCount() > 1)
						me.fireActionEvent(1);
					else
						me.fireActionEvent(2);
				}
			}
		});
	}

	/**
	 * Returns the calendar associated with this button
	 */	
	public Calendar getAssociatedCalendar()
	{
		return m_Calendar;
	}
	
	/**
	 * Returns the complementary color
	 */
	private Color invert(Color color)
	{
		// Each channel is mirrored, so white (255, 255, 255) becomes black (0, 0, 0).
		int red   = 255 - color.getRed();
		int green = 255 - color.getGreen();
		int blue  = 255 - color.getBlue();
		return new Color(red, green, blue);
	}
	
	/**
	 * Returns the text color for the current state
	 */
	private Color getActualForegroundColor()
	{
		if (!isEnabled())
			return getDisabledForegroundColor();

		return (m_bSelected 
			? invert(getForeground()) : getForeground());
		
	}
	
	/**
	 * Returns the background color for the current state
	 */
	private Color getActualBackgroundColor()
	{
		// Selection wins over the event highlight.
		if ( m_bSelected)
			return invert(getBackground());
	
		if ( isEventOccured())
			return getEventOccurnedBackGround();
	
		return getBackground();	
	}
	
	/**
	 * if the event is occurred day, this color is background
	 */
	private Color getEventOccurnedBackGround() {
		return Color.YELLOW;
	}
	/**
	 * Paints the background and the centered day number
	 */
	public void paint(Graphics g)
	{
		Dimension size = getSize();
		g.setColor(getActualBackgroundColor());
		g.fillRect(0, 0, size.width, size.height);
		
		// Text
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int x = (size.width - fm.stringWidth(m_sText)) / 2;
		// y is the text baseline: the top inset plus the font ascent.
		int y = getInsets().top + fm.getAscent();
		g.setColor(getActualForegroundColor());
		g.drawString(m_sText, x, y);
	}

	public Insets getInsets()
	{
		// The insets are always fixed at 3 pixels, whatever border is set.
		return new Insets(3, 3, 3, 3);
	}
  
	/**
	 * Size of the text plus the insets
	 */
	public Dimension getPreferredSize()
	{
		Insets    insets = getInsets();
		// Uses Toolkit metrics because no Graphics is available outside painting.
		FontMetrics fm   = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
	  
		int width   	 = fm.stringWidth(m_sText) + insets.left + insets.right;
	  
		int height  = fm.getHeight() + insets.top + insets.bottom;
	  
		return new Dimension(width, height);
	}
  
	/**
	 * The minimum size equals the preferred size, so layouts cannot shrink the button below its
	 * text.
	 */
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public void setSelected(boolean bSelected)
	{
		m_bSelected = bSelected;
		repaint();
	}

	public boolean isSelected()
	{
		return m_bSelected;
	}

	public void setEnabled(boolean bEnabled)
	{
		m_bEnabled = bEnabled;
		repaint();
	}

	public boolean isEnabled()
	{
		return m_bEnabled;
	}

	public void setDisabledForegroundColor(Color color)
	{
		m_DisabledForegroundColor = color;
		repaint();
	}

	/**
	 * Falls back to the normal foreground color if none was set
	 */
	public Color getDisabledForegroundColor()
	{
		if (m_DisabledForegroundColor == null)
			return getForeground();

		return m_DisabledForegroundColor;
	}

	public void setFireActionEventWhenNotEnabled(boolean bSet)
	{
		m_bFireActionEventWhenNotEnabled = bSet;
	}

	public boolean getFireActionEventWhenNotEnabled()
	{
		return m_bFireActionEventWhenNotEnabled;
	}

	public void addActionListener(ActionListener listener)
	{
		if (listener == null)
			return;

		actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		if (listener == null)
			return;

		actionListeners.remove(listener);
	}
	
	/**
	 * Notifies the listeners, last added first.  The id is 1 for a
	 * multiple click and 2 for a single click.
	 */
	private void fireActionEvent(int actionNumber)
	{
		// Listeners run last-added first, each receiving the same event.
		ActionEvent e = new ActionEvent(this, actionNumber, "");
		int nSize = actionListeners.size();
		for (int i = nSize - 1; i >= 0; --i) {
			ActionListener listener = 
				(ActionListener) actionListeners.get(i);
			listener.actionPerformed(e);
		}
	}

	/**
	 * hold, whether the event for this day is occured or not
	 */
	public boolean isEventOccured()
	{
		return m_bEventOccured;
	} 
	
	public void setEventOccured(boolean eventOccured)
	{
		m_bEventOccured = eventOccured;
		repaint();
	}
}
