/*
 * Date picker dialog built on the message box. It shows either a day grid or a month grid, with
 * OK, an optional Blank Date button, and Cancel. getValue turns the chosen button into a Calendar,
 * BLANKDATE or -1. In day mode, once hour holds a value of zero or more, showDialog follows the
 * date choice with a second dialog for the hour. The hour is set by setHourSelected or
 * checkIfHourlyNeeded before showDialog runs.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class mildatedialog extends milmsgbox
{  
	public static milstring m_String = milstring.getInstance();
	/**
	 * Returned for Blank Date, so it can be told apart from -1, which means cancel.
	 */
	public static final int BLANKDATE = -2;
	private milcalendarpanel calPanel;
	private milmonthcalpanel m_MonthPanel;
	private Calendar daySelected;
	private boolean m_bMonthOnly = false;
	private Calendar m_DisabledBeforeCal;
	private boolean m_bBlankDateOpt;
	private JCheckBox cbUseAgain = null;
	/**
	 * -1 means no hour prompt; any value of zero or more makes showDialog ask for an hour after a
	 * date is picked.
	 */
	private int hour = -1;
	
	public mildatedialog(String title)
	{
		this(title, null, null);
	}

	public mildatedialog(String title, Calendar disabledBeforeDate,	Calendar disabledAfterDate)
	{
		this(title, disabledBeforeDate, disabledAfterDate,false);
	}

	public mildatedialog(String title, Calendar disabledBeforeDate, Calendar disabledAfterDate, boolean blankDateOpt)
	{
		this(title, disabledBeforeDate, disabledAfterDate, null, blankDateOpt);
	}

	public mildatedialog(String title, Calendar disabledBeforeDate, Calendar disabledAfterDate, 
		Hashtable disabledDaysht, boolean blankDateOpt)
	{
		super(title, 5);
		
		// The panel gets its own copy of the upper bound, while the lower bound is passed as is.
		Calendar afterCal= (disabledAfterDate != null) ? (Calendar)disabledAfterDate.clone() : null;		
		calPanel = new milcalendarpanel(disabledBeforeDate, afterCal, disabledDaysht);
		
		m_DisabledBeforeCal= disabledBeforeDate;
		calPanel.setDoubleBuffered(false);
		
		milcalendarpanel.NavigableButton buttons[][] = calPanel.getDayButtons();
		// The day grid is 6 rows of 7 buttons. A double-click on an enabled day acts as OK.
		for(int i = 0; i < 6; i++ )
		{
			for(int j = 0; j < 7; j++)
			{				
				buttons[i][j].addMouseListener(new MouseAdapter() 
				{ 
					public void mousePressed(MouseEvent e) 
					{ 
						if ( ((milcalendarpanel.NavigableButton)e.getSource()).isEnabled() ) 
	  						 if ( e.getClickCount()>1) setValue(0); 		
					} 
				} ); 
			}
		}

		addObjElement(calPanel);
		addOptButton("&OK");
		
		if (blankDateOpt)
		{
			m_bBlankDateOpt = blankDateOpt;
			addOptButton("&Blank Date");
		}
		
		addOptButton("&Cancel");

		setQaId("AQASelectDate");
	}
	
	/**
	 * Month-only mode fills m_MonthPanel, not calPanel, so the day-panel methods are meant for the
	 * other constructors.
	 */
	public mildatedialog( String title, 
		Calendar disabledBeforeDate, 
		Calendar disabledAfterDate, 
		boolean blankDateOpt, boolean monthonly)
	{
		super(title, 5);
		m_bMonthOnly = monthonly;
		
		Calendar afterCal= (disabledAfterDate != null) ? (Calendar)disabledAfterDate.clone() : null;		

		m_MonthPanel = new milmonthcalpanel( disabledBeforeDate, afterCal);
		
		m_DisabledBeforeCal= disabledBeforeDate;
		m_MonthPanel.setDoubleBuffered(false);
		
		JToggleButton buttons[][] = m_MonthPanel.getMonthButtons();
		// The month grid is 4 rows of 3 buttons. A double-click, or releasing Enter, on a month
		// acts as OK.
		for(int i = 0; i < 4; i++ )
		{
			for(int j = 0; j < 3; j++)
			{				
				buttons[i][j].addMouseListener(new MouseAdapter() 
				{ 
					public void mousePressed(MouseEvent e) 
					{ 
						if ( ((JToggleButton)e.getSource()).isEnabled() ) 
	  						 if ( e.getClickCount()>1) setValue(0); 		
					} 
				} );
				
				buttons[i][j].addKeyListener(new KeyAdapter()
				{
					public void keyReleased(KeyEvent e)
					{
						if(e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							setValue(0);
						}
					}
				});
			}
		}
		
		addObjElement(m_MonthPanel);
		addOptButton("&OK");
		
		if (blankDateOpt)
		{
			m_bBlankDateOpt = blankDateOpt;
			addOptButton("&Blank Date");
		}
		
		addOptButton("&Cancel");
	}
	
	public void setMonthSelected(Calendar date)
	{
		m_MonthPanel.setMonthSelected(date);
	}
	
	/**
	 * On OK, returns the first day of the panel's last month, for example any day in March gives
	 * March 1 at midnight; other results pass through unchanged.
	 */
	public Object showMonthDialog(Component parent)
	{
		Component c= m_MonthPanel.getSelectedButton();
		if (c!=null)
		{ 
			setInitFocusElement(c);
		}
		Object value= super.showDialog(parent);
		if (value instanceof Calendar) 
		{
			Calendar date= m_MonthPanel.getLastCalValue();
			if (date!=null)
				return new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
		}
		return value;
	}
	
	public void setHourSelected(Calendar date)
	{
		hour = date.get(Calendar.HOUR_OF_DAY);
	}

	public void setHourSelected(int initHour)
	{
		hour = initHour;
	}
	
	public boolean checkIfHourlyNeeded()
	{
		return checkIfHourlyNeeded(-1);
	}

	public boolean checkIfHourlyNeeded(Calendar date)
	{
		return checkIfHourlyNeeded(date.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * An hour prompt is needed only when the day panel's closed-days table maps "hourly" to "yes".
	 * In that case -1 falls back to the server's current hour.
	 */
	public boolean checkIfHourlyNeeded(int initHour)
	{
		Hashtable ht= calPanel.getClosedDaysHT();
		if (ht==null) return false;
		String hourly= (String) ht.get("hourly");
		if (hourly==null) return false;

	    if (hourly.equals("yes") ){
	    	if (initHour==-1)
	    		initHour= datefield.getDateFromServer().get(Calendar.HOUR_OF_DAY);
	    	
	        setHourSelected(initHour); 
	        return true;
	    }
	    return false; 
	}

	public void enableCheckBox(String message)
	{
		cbUseAgain = computil.getJCheckbox((message != null) ? message : "Use this date in rest of check-outs for this patron");
		addObjElement(cbUseAgain);
	}
	/**
	 * enableCheckBox must have been called first, since cbUseAgain starts as null.
	 */
	public boolean getCheckBoxState()
	{
		return cbUseAgain.isSelected();
	}
	
	public void setDateSelected( Calendar date)
	{
		calPanel.setDateSelected(date);
	}

	protected Object getValue(Object selectedValue)
	{
		if (selectedValue != null)
		{
			// Only the first two option buttons are compared. Anything that matches neither is
			// handled like Cancel.
			int vint = 2;
			for (int i = 0;i< 2;i++)
			{
				if (optButtons.elementAt(i).equals(selectedValue))
				{
					vint = i;
			    } 
			}
			// Without the blank option, index 1 is Cancel, so it gives -1.
			if (vint == 1) //blank date
			{
				if (m_bBlankDateOpt) return new Integer(BLANKDATE);
				return new Integer(-1);
			}
			else if (vint==2) //this is for cancel
			{ return new Integer(-1);
			}
			else
			{
				// On OK, the selection is also kept in daySelected for calendarToMilDenseTime.
				if (m_bMonthOnly)
					daySelected = m_MonthPanel.getMonthSelected();
				else 
					daySelected = calPanel.getDateSelected();
				if(daySelected == null)
					return new Integer(-1);
				else
					return daySelected;
			}
		}
		return new Integer(-1);
	}

	/**
	 * For the server's today, the first offered hour is the next full hour; for any other day it
	 * is 0. For example, at 14:20 today this returns 15.
	 */
	private int getStartHour(Calendar date)
	{
		Calendar today= datefield.getDateFromServer();

		if (date.get(Calendar.YEAR) != today.get(Calendar.YEAR) ) return 0; 

		if (date.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR) ) return 0;

		return today.get(Calendar.HOUR_OF_DAY) + 1;
	}

	public Object showDialog(Component parent)
	{
		Component c= calPanel.getSelectedButton();
		if (c!=null)
			setInitFocusElement(c);
		Object value= super.showDialog(parent);
		if (value instanceof Calendar) 
		{
			// With no hour requested, the picked date is returned unchanged.
			if (hour<0) return (Calendar) value;

			Calendar date= (Calendar) value;
			int startHour= getStartHour(date);
			Vector timeSet= new Vector();
			// Labels run from startHour to 23. With startHour 15 the labels are "15:00" to
			// "23:00", which is 9 entries.
			for (int i=startHour; i<24;i++)
				timeSet.addElement(new Integer(i)+":00");

			// The initial selection is index 0 for today; otherwise it is the preset hour, which
			// equals its own index because the list starts at 0.
			milmsgbox timeDialog= new milmsgbox("New HOUR", timeSet, (startHour!=0)? 0 : hour, timeSet.size());
			int picked= ((Integer) timeDialog.showDialog(parent)).intValue();
			// Cancelling the hour dialog cancels the whole result.
			if (picked<0)
				return new Integer(-1);
			else
				hour= picked;
			// The picked value is an index into the list, so the offset is added back. For
			// example, index 2 with startHour 15 gives 17.
			if (hour>=0 && startHour!=0)
				hour+= startHour;

			return new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), hour, 0);
		}
		return value;
	}
	
	public void setupKeyboardAction()
	{
		panel.registerKeyboardAction(new DialogAction("escape"), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW );
		panel.registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setValue(new Integer(0));
			}
		}
		, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),JComponent.WHEN_IN_FOCUSED_WINDOW );
	}	
	
	public void prepareForGc()
	{
	}
	
	/**
	 * Uses the date kept by the last OK in getValue.
	 */
	public String calendarToMilDenseTime()
	{
		return datefield.calendarToMilDenseTime(daySelected);
	}
}
