package com.taltalix;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class milcalendarpanel extends JPanel {
	private NavigableButton[][] dayButton;
	private NavigableButton buttonSelected;
	// The button which currently has focus
	protected NavigableButton currentButton;

	private int thismonth;
	private int thisyear;
	private int days;
	//calendar object selected
	private Calendar daySelected;
	//title label
	private JLabel m_lbSelDate;
	private JTextField monthField;
	private Hashtable dcloseHT=null;
	private int todayYr, todayMo, todayDy;
	// Dates before calDisabledBefore and from calDisabledAfter onwards are disabled
	private Calendar calDisabledAfter;
	private Calendar calDisabledBefore;
	public static milstring m_String = milstring.getInstance();

	/** To the constructor we pass calendar objects (or null) to mark the range of
	 * dates which should be selectable from the calendar. 
	 * @param calDisabledBefore - mark the earliest date which should be selectable in the calendar
	 * @param calDisabledAfter - mark the latest date which should be selectable in the calendar
	 */
	public milcalendarpanel(Calendar calDisabledBefore, Calendar calDisabledAfter) {
		this(calDisabledBefore, calDisabledAfter, null);  //null is closedht
	}

public milcalendarpanel(Calendar calDisabledBefore, Calendar calDisabledAfter, Hashtable dcloseHT) {
		// init() builds the components first; the limits and closed-day table are assigned next,
		// because setCalendar reads them.
		init();
		this.calDisabledBefore = calDisabledBefore;
		this.calDisabledAfter = calDisabledAfter;
		if (this.calDisabledAfter != null){
		   // This moves a copy of the caller's Calendar forward one day, so isDateDisabled can treat it
		   // as an exclusive bound (>=) and the date passed in stays selectable.
		   this.calDisabledAfter = (Calendar) this.calDisabledAfter.clone();
		   this.calDisabledAfter.add(Calendar.DAY_OF_MONTH, 1);//	Disable from the following day onwards
		}
		this.dcloseHT = dcloseHT;
		// WHEN_IN_FOCUSED_WINDOW fires anywhere in the window, but the handlers do nothing unless
		// a day button holds focus (currentButton is set).
		registerKeyboardAction(
				new ActionListener(){
					public void actionPerformed(ActionEvent evt){
						doUpArrow();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),
				WHEN_IN_FOCUSED_WINDOW);
		registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						doDownArrow();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),
				WHEN_IN_FOCUSED_WINDOW);
		registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						doLeftArrow();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,false),
				WHEN_IN_FOCUSED_WINDOW);
		registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						doRightArrow();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,false),
				WHEN_IN_FOCUSED_WINDOW);
		// start() must come after the limits and dcloseHT are set, since rendering the first month
		// calls isDateDisabled.
		start();
	}
	/** Returns the currently selected calendar button.
	 */
	public NavigableButton getSelectedButton() {
		return this.buttonSelected;
	}
	
	private void doUpArrow() {
		if (currentButton != null) {
			int nRow = currentButton.getRow();
			int nCol = currentButton.getColumn();
			// Row 0 is the top edge. Invisible buttons are blank cells outside the month, so focus
			// never moves onto them.
			if (nRow > 0 && dayButton[nRow - 1][nCol].isVisible()) {
				dayButton[nRow - 1][nCol].requestFocus();
			}
		}
	}
	private void doDownArrow() {
		if (currentButton != null) {
			int nRow = currentButton.getRow();
			int nCol = currentButton.getColumn();
			// The grid has rows 0..5, so row 5 is the bottom edge.
			if (nRow < 5 && dayButton[nRow + 1][nCol].isVisible()) {
				dayButton[nRow + 1][nCol].requestFocus();
			}
		}
	}
	private void doLeftArrow() {
		if (currentButton != null) {
			int nRow = currentButton.getRow();
			int nCol = currentButton.getColumn();
			if (nCol > 0 && dayButton[nRow][nCol - 1].isVisible()) {
				dayButton[nRow][nCol - 1].requestFocus();
			}
		}
	}
	private void doRightArrow() {
		if (currentButton != null) {
			int nRow = currentButton.getRow();
			int nCol = currentButton.getColumn();
			// The grid has columns 0..6, Sunday to Saturday.
			if (nCol < 6 && dayButton[nRow][nCol + 1].isVisible()) {
				dayButton[nRow][nCol + 1].requestFocus();
			}
		}
	}
	private void init()
	{
		setLayout(new GridBagLayout());

		final int nDefFontSize =getFont().getSize();
				
		m_lbSelDate = new JLabel();
		m_lbSelDate.setHorizontalAlignment(JLabel.CENTER);
		m_lbSelDate.setFont(new Font("Serif", Font.BOLD, nDefFontSize+10));
		add(m_lbSelDate, new iiigbc(0, 0));

		iiipanel monthPanel = new iiipanel();
		monthPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		monthPanel.setFont(new Font("Dialog", Font.PLAIN, nDefFontSize));

		final JButton leftYearButton = new JButton("<<");
		leftYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				leftYearButton.getModel().setRollover(false);
				// Turn off paint of mouseover for selected button
				if (buttonSelected != null) {
					buttonSelected.getModel().setRollover(false);
				}
				decrementCalendarByYear();
			}
		});
		monthPanel.add(leftYearButton);

		JButton leftMonthButton = new JButton("<");
		leftMonthButton.setMnemonic(KeyEvent.VK_LEFT);
		leftMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				leftMonthButton.getModel().setRollover(false);
				// Turn off paint of mouseover for selected button
				if (buttonSelected != null) {
					buttonSelected.getModel().setRollover(false);
				}
				decrementCalendarByMonth();
			}
		});
		monthPanel.add(leftMonthButton);

		monthField = new SierraJTextField(16);
		monthField.setEditable(false);
		monthPanel.add(monthField);

		JButton rightMonthButton = new JButton(">");
		rightMonthButton.setMnemonic(KeyEvent.VK_RIGHT);
		rightMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rightMonthButton.getModel().setRollover(false);
				// Turn off paint of mouseover for selected button
				if (buttonSelected != null) {
					buttonSelected.getModel().setRollover(false);
				}
				incrementCalendarByMonth();
			}
		});
		monthPanel.setDoubleBuffered(false);
		monthPanel.add(rightMonthButton);
		
		JButton rightYearButton = new JButton(">>");
		rightYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rightYearButton.getModel().setRollover(false);
				// Turn off paint of mouseover for selected button
				if (buttonSelected != null) {
					buttonSelected.getModel().setRollover(false);
				}
				incrementCalendarByYear();
			}
		});
		monthPanel.add(rightYearButton);

		add(monthPanel, new iiigbc(0, 1));

		String[] dayOfWeek = { 
				m_String.getString("Sun"), 
				m_String.getString("Mon"),
				m_String.getString("Tue"), 
				m_String.getString("Wed"), 
				m_String.getString("Thu"), 
				m_String.getString("Fri"), 
				m_String.getString("Sat") };
		JPanel daysPanel = new JPanel();
		daysPanel.setDoubleBuffered(false);
		// One header row plus six button rows. Cells fill row by row, so dayButton[i][j] sits at
		// grid row i+1, column j.
		daysPanel.setLayout(new GridLayout(7, 7));
		daysPanel.setSize(10, 10);
		for (int i = 0; i < 7; i++) {
			//add the days of week labels
			JLabel l = new JLabel(dayOfWeek[i]);
			l.setHorizontalAlignment(JLabel.CENTER);
			l.setSize(10, 10);
			daysPanel.add(l);
		}
		// Six rows are the most a month can span. Example: a 31-day month starting on Saturday
		// uses 1 + 4*7 + 2 cells.
		dayButton = new NavigableButton[6][7];

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				dayButton[i][j] = new NavigableButton("", i, j);
				dayButton[i][j].addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (buttonSelected != null) {
							buttonSelected.setSelected(false);
							// Turn off paint of mouseover for selected button
							buttonSelected.getModel().setRollover(false);
						}
						NavigableButton b = (NavigableButton) e.getSource();
						//get the date from the label
						String dateStr=b.getText();
						try{
							Integer dateInt=new Integer(dateStr);
							// thismonth is 0-based, which matches GregorianCalendar. A blank label
							// makes parsing fail, and the selection is then cleared.
							daySelected=new GregorianCalendar(thisyear,thismonth,dateInt.intValue());
							buttonSelected = b;
						}catch(java.lang.NumberFormatException en){
							daySelected=null;
							buttonSelected=null;
						}
						//update the title label
						setDateLabel(daySelected);
					}
				});

				dayButton[i][j].setSize(10, 10);
				// Every button starts hidden; setCalendar shows only the cells that hold a date.
				dayButton[i][j].setVisible(false);
				daysPanel.add(dayButton[i][j]);
			}
		}
		add(daysPanel, new iiigbc(0, 2));

		// Page down/up turns the month forward/back, with shift the year
		registerKeyboardAction( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				incrementCalendarByMonth();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0,false),
		WHEN_IN_FOCUSED_WINDOW);

		registerKeyboardAction( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				decrementCalendarByMonth();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0,false),
		WHEN_IN_FOCUSED_WINDOW);
		
		registerKeyboardAction( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				incrementCalendarByYear();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,InputEvent.SHIFT_MASK,false),
		WHEN_IN_FOCUSED_WINDOW);

		registerKeyboardAction( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				decrementCalendarByYear();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,InputEvent.SHIFT_MASK,false),
		WHEN_IN_FOCUSED_WINDOW);
		
		validate();
	}
	private void start(Calendar date)
	{
        //store the selected date
        daySelected=date;
		//update the select date label
		setDateLabel(date);
		//update the current month label
		setMonthString(date);
		// setMonthString must run before setCalendar, because getDaysPerMonth reads thisyear and
		// day clicks read thismonth and thisyear.
		setCalendar(date);
	}
	private void start()
	{
		//the current date is the default date selected
		Calendar todayDate = datefield.getDateFromServer();
		// Today's parts are kept because the closed-days window in isDateDisabled is measured from
		// them.
		todayYr = todayDate.get(Calendar.YEAR);
		todayMo = todayDate.get(Calendar.MONTH);
		todayDy = todayDate.get(Calendar.DATE);
		start(todayDate);
	}		
	/* i_month is Jan = 1
	*    Return 0 -> 6 (Sun = 0, Mon = 1, Tue = 2, Wed = 3 etc.)
	*/

	private int getWeekDay(int i_year, int i_month, int i_day)
	{
		int y1, y2,dow;
		Double y3;
		// Jan and Feb count as months 11 and 12 of the previous year, so the leap day falls at the
		// end. Example: 1 Jan 2024 gives month 11, year 2023, y1=20, y2=23, y3=28, and
		// (1+28+23+5+5-40+49)%7 = 1, which is Monday.
		if (i_month < 3)
			{
				i_month = i_month + 10;
				i_year = i_year - 1;
			}
		else
			i_month = i_month - 2;
		y1 = i_year / 100;
		y2 = i_year % 100;
		y3 = new Double((2.6 * i_month) - 0.1);
		// 49 is a multiple of 7, so it leaves the weekday unchanged. It keeps the sum from going
		// negative, since Java's % keeps the sign of a negative operand.
		dow = (i_day +y3.intValue() + y2 +(y2 / 4) +(y1 / 4) -(y1 * 2) + 49) % 7;
		return dow;
	} //End of getWeekDay method

	public Hashtable getClosedDaysHT() {
		return dcloseHT;
	}

	/** Returns a vector containing strings which correspond to the closed dates that need to
	 * be queried against, or null if there are none. 
	 */
	private Vector getClosedDays(int mo) {	//make sure mo = 0 for jan
		if (this.dcloseHT != null) {
			// Keys are 1-based, "mon1" for January. The value is a comma-separated list of day
			// numbers. A missing or empty value yields null, meaning no closed days.
			String s = (String) dcloseHT.get("mon"+String.valueOf(mo+1));
			if (s == null || s.length() <= 0) return null;
		
			Vector v_days = new Vector();
			StringTokenizer st = new StringTokenizer(s, ",");
			for (int i = 0, n = st.countTokens(); i < n; i++) {
				v_days.addElement(st.nextToken());
			}
			return v_days;
		}
		
		return null;
	}
	
	/** Runs the logic that determines whether a date should be disabled.  First consults the
	 * closed days of the month, if a Hashtable of them was passed in to the constructor; then
	 * dates outside the year starting with the current month are disabled as well.  Then consults
	 * the two Calendar objects (which may be null) that show the limits (if any) of the date
	 * range that the application wishes to make available through this object.
	 */
	private boolean isDateDisabled(int currYr, int currMo, int currDy) {
		Vector closedDays = getClosedDays(currMo);
		// The one-year window applies only to months that have a closed-day entry. Example: if
		// today is 2024-03-15, dates from 2024-03-01 through 2025-03-15 stay open.
		if (closedDays != null) {
			int nextYr = todayYr + 1;
			
			if ( (currYr > nextYr)  ||
				 (currYr == nextYr && currMo > todayMo) ||
				 (currYr == nextYr && currMo == todayMo && currDy > todayDy ) ||
				 
				 (currYr < todayYr) ||
				 (currYr == todayYr && currMo < todayMo) 	){
				return true;
			}
			
			// The comparison is by string, so an entry like "05" or " 5" never matches day 5.
			if (closedDays.contains(String.valueOf(currDy)))
				return true;
		}

		//---If left here, the date isn't closed.  Check the limits of the range:
		if (calDisabledBefore != null) {
			int dbYr = calDisabledBefore.get(Calendar.YEAR);
			int dbMo = calDisabledBefore.get(Calendar.MONTH);
			int dbDy = calDisabledBefore.get(Calendar.DATE);
			// calDisabledBefore is inclusive: that date itself stays enabled.
			if (currYr < dbYr) {
				return true;
			} else if (currYr == dbYr) {
				if (currMo < dbMo) {
					return true;
				} else if (currMo == dbMo && currDy < dbDy) {
					return true;
				}
			}

		}
		if (calDisabledAfter != null) {
			int daYr = calDisabledAfter.get(Calendar.YEAR);
			int daMo = calDisabledAfter.get(Calendar.MONTH);
			int daDy = calDisabledAfter.get(Calendar.DATE);
			if (currYr > daYr) {
				return true;
			} else if (currYr == daYr) {
				if (currMo > daMo) {
					return true;
				} else if (currMo == daMo && currDy >= daDy) {
					return true;
				}
			}

		}
		return false;
	}

	private void setCalendar(Calendar dt) {
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				// Reset all the buttons before any of them are turned back on,
				// to avoid double highlighting on re-render.
				dayButton[i][j].setText("");
				dayButton[i][j].setVisible(false);
				dayButton[i][j].setEnabled(true);
			}
		}
		
		int thisYr = dt.get(Calendar.YEAR);
		int thisMo = dt.get(Calendar.MONTH); //Warning: Month=0 for JAN!
		int selYr = -1, selMo = -1, selDy = -1;
		if (daySelected != null) {
			selMo = daySelected.get(Calendar.MONTH); //Warning: Month=0 for JAN!
			selYr = daySelected.get(Calendar.YEAR); 
			selDy = daySelected.get(Calendar.DATE); 
		}
		//get weekday of the first day of this month
		int dayoffirst = getWeekDay(thisYr, thisMo+1, 1);
		//get the number of days in this month
		int dayspermonth = getDaysPerMonth(thisMo);

		// The old highlight is dropped because the same button may now show a different date.
		if (buttonSelected != null) {
			buttonSelected.setSelected(false);
			buttonSelected = null;
		}
		
		int day = 0;
		// Only the first row starts at the weekday of the 1st; every later row starts at column 0.
		int j = dayoffirst;
		for (int i = 0; i < 6 && day < dayspermonth; i++) {
			for (;j < 7 && day < dayspermonth; j++) {
			
				day++;
				//find the day button and its position
				final NavigableButton i_button = dayButton[i][j];
				//set the text of the button to day
				i_button.setText(Integer.toString(day));
				//make invisible button visible again
				i_button.setVisible(true);
				
				// A disabled date is never highlighted, even if it equals daySelected; in that
				// case buttonSelected stays null.
				if (isDateDisabled(thisYr, thisMo, day)) {
					i_button.setEnabled(false);
				} 
				else if (selMo == thisMo && selYr == thisYr && selDy == day) {
					i_button.setSelected(true);
					buttonSelected = i_button;
				}
			} //for
			j = 0;
		} //for
		// Focusing the selected day sets currentButton, so the arrow keys start from it.
		if (buttonSelected != null) {
			buttonSelected.requestFocus();
		}
	}
	protected void setDateLabel(Calendar dt) {
		m_lbSelDate.setText(datefield.getDateLabel(dt));
	}

	private void setMonthString(Calendar dt) {
		thismonth=dt.get(Calendar.MONTH);
		thisyear=dt.get(Calendar.YEAR);
		monthField.setText(datefield.getMonthLabel(dt));
	}

	private void incrementCalendarByMonth() {
		thismonth++;
		if (thismonth >= 12) {
			thismonth = 0;
			thisyear++;
		}
		// Day 1 always exists in the target month. daySelected is left unchanged, so the selection
		// is kept across months.
		Calendar incDate = new GregorianCalendar(thisyear, thismonth, 1);
		setMonthString(incDate);
		setCalendar(incDate);
	}
	private void incrementCalendarByYear() {
		// Moving by year keeps the month. Example: Feb 2024 becomes Feb 2025, whose length then
		// comes from the updated thisyear.
		thisyear++;
		Calendar incDate = new GregorianCalendar(thisyear, thismonth, 1);
		setMonthString(incDate);
		setCalendar(incDate);
	}

	private void decrementCalendarByMonth() {
		thismonth--;
		if (thismonth < 0) {
			thismonth = 11;
			thisyear--;
		}
		Calendar decDate = new GregorianCalendar(thisyear, thismonth, 1);
		setMonthString(decDate);
		setCalendar(decDate);
	}
	private void decrementCalendarByYear() {
		thisyear--;
		Calendar decDate = new GregorianCalendar(thisyear, thismonth, 1);
		setMonthString(decDate);
		setCalendar(decDate);
	}

	//get the number of days for the specified month of the current year
	//m is Jan = 0, Feb = 1, ..., Dec = 11
	private int getDaysPerMonth(int m) {
		switch (m) {
			case 0 :
				days = 31;
				break; //Jan
			case 1 :
				// The year comes from the thisyear field, not from the Calendar being drawn, so it
				// must be updated first.
				int tempYear= thisyear;
				//Test for leap year for feb: years divisible by 4
				if (tempYear %4 == 0) {
					//Centuries are not leap years, except those divisible by 400
					if (tempYear %100 == 0 && tempYear % 400 != 0) {
						days = 28;
					}
					else {
						days = 29;
					}
				} else {
					days = 28;
				}
				break; //Feb
			case 2 :
				days = 31;
				break; //Mar
			case 3 :
				days = 30;
				break; //Apr
			case 4 :
				days = 31;
				break; //May
			case 5 :
				days = 30;
				break; //Jun
			case 6 :
				days = 31;
				break; //Jul
			case 7 :
				days = 31;
				break; //Aug
			case 8 :
				days = 30;
				break; //Sep
			case 9 :
				days = 31;
				break; //Oct
			case 10 :
				days = 30;
				break; //Nov
			case 11 :
				days = 31;
				break; //Dec
			// Values outside 0..11 fall back to 31 days.
			default :
				days = 31;
		} //switch

		return days;
	} //getdays()

	public void setDateSelected(Calendar date) {
		start(date);
	}

	public Calendar getDateSelected() {
		return this.daySelected;
	}

	public NavigableButton[][] getDayButtons() {
		return this.dayButton;
	}
    public void prepareForGc() {	  
    }
	
    /** Toggle button for a day, which knows its row and column in the day grid
     * and tracks whether it currently has the focus.
     */

    class NavigableButton extends JToggleButton implements FocusListener {
        private int m_Row;
        private int m_Col;
    	
        public NavigableButton(String sLabel, int row, int column) {
        	super(sLabel);
        	m_Row = row;
        	m_Col = column;
        	addFocusListener(this);
        	
        }
        
    	public int getRow() {
    		return m_Row;
    	}
    	public int getColumn() {
    		return m_Col;
    	}
    	
    	/** If the cursor is on this button, set that fact in the calendar's global variable.
    	 */
		public void focusGained(FocusEvent e) {
			// currentButton is only non-null while a day button owns focus; focusLost clears it.
			currentButton = this;
		}
		/** When the cursor leaves this button, we stop accepting this
		 * object to be the global variable which points to the current cursor location
		 */
		public void focusLost(FocusEvent e) {
			currentButton = null;
		}
    	
    }
	
} //class
