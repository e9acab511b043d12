/*
 * Displays one month as a 6-by-7 grid of day buttons built from a caller-supplied Calendar grid,
 * in which null cells become blank labels. Days outside the year that starts at startDate, and
 * in-range days the library schedule reports closed, are disabled and drawn in the warning colour.
 * Every button click goes through actionPerformed, which records the selected button and then
 * re-fires one event, with this panel as source, to the panel's own listeners. setSelectedDate
 * selects a day from code and scrolls the panel into view.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

class MonthPanel extends JPanel  implements ActionListener {
	
	private final static LibrarySchedule m_LibrarySched = LibrarySchedule.getInstance();
	private int m_Month;

	private List actionListeners = new ArrayList();
	private DayButton m_SelectedButton;

	/**
	 * Holds every DayButton in row-major order; setSelectedDate searches only this list, so blank
	 * cells never match.
	 */
	private List m_DaysList = new ArrayList();
	
	/**
	 * Creates a new MonthPanel
	 * MonthPanel - constructor
	 *
	 */
	public MonthPanel(String location, int month, Calendar[][] days, Calendar startDate) {
		DayButton button;
		Calendar cutOffDate;
		Color closedColor = optionscache.getInstance().getColor(OptionKey.TAB_WARNING_COLOR);
		
		// Exclusive end of the bookable window: the same month and day one year after startDate.
		cutOffDate = new GregorianCalendar(startDate.get(Calendar.YEAR) + 1, startDate.get(Calendar.MONTH), 
		   startDate.get(Calendar.DATE), 0, 0, 0);	

		m_Month = month;
		
		setLayout(new GridLayout(6, 7));

		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 7; col++) {

				Calendar thisDay = days[row][col];
				if (thisDay == null)
					add(new JLabel());								
				else {
					button = new DayButton(thisDay);
					add(button);
					button.addActionListener((ActionListener)this);	
					m_DaysList.add(button);
					// In range means startDate <= thisDay < cutOffDate by calendar day, so
					// startDate itself qualifies and the same day one year later does not.
					if (!beforeDate(thisDay, startDate) && beforeDate(thisDay, cutOffDate)) {  
						if (!m_LibrarySched.isOpenOnDate(location, thisDay)) {			
							button.setDisabledForegroundColor(closedColor);
							button.setEnabled(false);
							// Closed in-range days still fire action events, so they can be
							// clicked and reported; out-of-range days below fire nothing.
							button.setFireActionEventWhenNotEnabled(true);
						}
					} else {
						button.setDisabledForegroundColor(closedColor);
						button.setEnabled(false);
						button.setFireActionEventWhenNotEnabled(false);
					}
				}
				

			}
	}
	
	/**
	 * Date comparison without taking time into consideration
	 */
	private boolean beforeDate(Calendar date, Calendar other) {
		// Compares year, then month, then day of month; equal dates give false.
		int a = date.get(Calendar.YEAR);
		int b = other.get(Calendar.YEAR);
		if (a < b)
			return true;
		else if (a > b)
			return false;
		
		a = date.get(Calendar.MONTH);
		b = other.get(Calendar.MONTH);
		if (a < b)
			return true;
		else if (a > b)
			return false;
			
		a = date.get(Calendar.DAY_OF_MONTH);
		b = other.get(Calendar.DAY_OF_MONTH);
		if (a < b)
			return true;
		else 
			return false;
	}	
	
	private void scrollToButton(final DayButton button)
	{
		Runnable r = new Runnable()
			{
				public void run()
				{
					MonthPanel mp = null;
					JViewport vp  = null;
					// mp ends as the outermost MonthPanel beneath the first JViewport; if either
					// is missing, nothing scrolls.
					for (Container c = button; c != null; c = c.getParent())
					{
						if (c instanceof MonthPanel)
							mp = (MonthPanel) c;
						if (c instanceof JViewport)
						{
							vp = (JViewport) c;
							break;
						}
					}
					if (mp == null || vp == null)
						return;
						
					vp.scrollRectToVisible(mp.getBounds());
				}
			};
			
		SwingUtilities.invokeLater(r);

	}

	public void setSelectedDate(Calendar cal)
	{
		// Cleared first, so a date with no matching enabled button leaves no selection.
		clearSelection();
		Iterator i = m_DaysList.iterator();
		while (i.hasNext()) {
			DayButton button = (DayButton) i.next();
			Calendar buttonCal = button.getAssociatedCalendar();
			// Matches year, month and day only and skips disabled buttons, so closed or
			// out-of-range days are never selected here; the first match wins.
			if (button.isEnabled() && cal.get(Calendar.YEAR) == buttonCal.get(Calendar.YEAR) &&
				cal.get(Calendar.MONTH) == buttonCal.get(Calendar.MONTH) && 
				cal.get(Calendar.DAY_OF_MONTH) == buttonCal.get(Calendar.DAY_OF_MONTH)) {
				m_SelectedButton = button;
				button.setSelected(true);
				scrollToButton(button);
				break;
			}
		}
		
	}
	
	public Calendar getSelectedDate() {
		if (m_SelectedButton == null)
			return null;
		return m_SelectedButton.getAssociatedCalendar();
	}
	
	public void clearSelection() {
		if (m_SelectedButton != null) {
			m_SelectedButton.setSelected(false);
			m_SelectedButton = null;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		DayButton button = (DayButton) e.getSource();
	 	// Clicking the already-selected button keeps the selection but still notifies listeners.
	 	if (m_SelectedButton != button) {
			if (m_SelectedButton != null) 
				m_SelectedButton.setSelected(false);
			m_SelectedButton = button;
		}
		fireActionEvent();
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

	private void fireActionEvent()
	{
		
		ActionEvent e = new ActionEvent(this,0,"");
		int size = actionListeners.size();
		// Walks from the last-added listener back to the first, so a listener that removes itself
		// mid-loop does not cause another to be skipped.
		for (int i=size-1; i>=0; i--) {
			ActionListener listener = (ActionListener) actionListeners.get(i);
			listener.actionPerformed(e);
		}
	}
}
