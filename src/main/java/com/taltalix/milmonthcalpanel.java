/*
 * Shows one year's twelve months as a 4x3 grid of toggle buttons, under a bold month-and-year
 * label and a read-only year field between two year-scroll buttons. A month is picked by clicking,
 * or by arrow keys and Enter. The constructor builds the widgets, stores the optional bounds,
 * binds keys, then seeds everything from the server date. setCalendar relabels the grid for the
 * displayed year and disables months outside the bounds through isMonthDisabled. lastCalendarValue
 * is the fallback shown whenever scrolling lands past a bound. The inner button class records the
 * focused button in currentButton, which the arrow handlers read.
 */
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Month selection calendar: shows the twelve months of a year as toggle buttons,
 * with buttons to scroll between years.
 */
public class milmonthcalpanel extends JPanel {
  /**
   * Row-major grid, so month index = row*3 + column; for example [1][2] holds index 5, the sixth
   * entry of monthOfYear.
   */
  private NavigableButton[][] monthButton;
  private NavigableButton buttonSelected;    //The JToggleButton representing the month selected
  protected NavigableButton currentButton;    //The JToggle Representing the month having focus
  /**
   * Restored by the year and month scrolling methods and by doEnter when the requested month or
   * year is out of bounds.
   */
  private Calendar lastCalendarValue;        //Last calendar value, initialized to the current month
  private JButton leftYearButton, rightYearButton;
  /**
   * Written by the click handler and by month stepping; year scrolling reuses it to build the new
   * year's calendar.
   */
  private int thismonth;                    //month currently being displayed calendar
  private int thisyear;                    //year currently being displayed calendar
  private Calendar monthSelected;            //current month selected
  private JLabel m_lbSelDate;
  private JTextField monthField;
  private int todayYr, todayMo;

  /**
   * Exclusive upper bound: the constructor advances it one month, so isMonthDisabled rejects this
   * month and later ones.
   */
  private Calendar calDisabledAfter;
  /**
   * Inclusive lower bound: months before it are rejected, and the bound's own month stays enabled.
   */
  private Calendar calDisabledBefore;

  public static milstring m_String = milstring.getInstance();
  /**
   * Button labels begin with these strings, and the handlers map text back to a month index by
   * matching against this array, so both must agree exactly.
   */
  public static String[] monthOfYear = {m_String.getString("Jan"), m_String.getString("Feb"),
      m_String.getString("Mar"), m_String.getString("Apr"), m_String.getString("May"),
      m_String.getString("Jun"), m_String.getString("Jul"), m_String.getString("Aug"),
      m_String.getString("Sep"), m_String.getString("Oct"), m_String.getString("Nov"),
      m_String.getString("Dec")};

  public milmonthcalpanel(Calendar disabledBefore, Calendar disabledAfter) {

    // init must run first because start writes into the label, field and buttons that init
    // creates.
    init();
    calDisabledBefore = disabledBefore;
    calDisabledAfter = disabledAfter;

    // If disabledAfter is valid, then it is the disabled date that should
    // be disabled, so advance one month
    if (calDisabledAfter != null) {
      // This advances the Calendar object the caller passed in, not a copy. A bound in June
      // becomes July of the same year, leaving June enabled; a bound in December becomes January
      // of the next year.
      calDisabledAfter.add(Calendar.MONTH, 1);
    }

    // Key bindings
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doUpArrow();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doDownArrow();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doLeftArrow();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doRightArrow();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doEnter();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Reads today from the server and shows that year, with today's month as the selection.
    start();
  }

  public void prepareForGc() {
  }

  private void init() {
    // Three stacked rows: the selected-month label at 0, the year scroller at 1, the month grid at
    // 2.
    setLayout(new GridBagLayout());
     //Set font size for the rolling month and year to default font size.
    int nDefFontSize = this.getFont().getSize();
    m_lbSelDate = new JLabel();
    m_lbSelDate.setHorizontalAlignment(SwingConstants.CENTER);
    m_lbSelDate.setFont(new Font("Serif", Font.BOLD, nDefFontSize + 10));
    add(m_lbSelDate, new iiigbc(0, 0));
    //Create the left and right buttons for scrolling years
    iiipanel monthPanel = new iiipanel();
    monthPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    monthPanel.setFont(new Font("Dialog", Font.PLAIN, nDefFontSize));
    leftYearButton = new JButton("<<");
    leftYearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        decrementCalendarByYear();
      }
    });
    monthPanel.add(leftYearButton);

    // Read-only; its text changes only through setMonthString.
    monthField = new SierraJTextField(16);
    monthField.setEditable(false);
    monthPanel.add(monthField);

    rightYearButton = new JButton(">>");
    rightYearButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        incrementCalendarByYear();
      }
    });
    monthPanel.add(rightYearButton);

    add(monthPanel, new iiigbc(0, 1));
    //Set up each of the month buttons
    JPanel monthsPanel = new JPanel();
    monthsPanel.setDoubleBuffered(false);
    monthsPanel.setLayout(new GridLayout(4, 3));
    monthsPanel.setSize(10, 10);
    monthButton = new NavigableButton[4][3];
    int name = 0;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 3; j++) {
        // thisyear is still 0 here, so the labels are placeholders; the buttons stay hidden until
        // setCalendar relabels and shows them.
        monthButton[i][j] = new NavigableButton(monthOfYear[name] + " " + thisyear, i, j);
        monthButton[i][j].addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (buttonSelected != null)
              buttonSelected.setSelected(false);
            final NavigableButton b = (NavigableButton) e.getSource();
            // Recovers the month by matching the text before the first space against monthOfYear;
            // with no match, thismonth keeps its previous value. The grid is not redrawn, only the
            // label and lastCalendarValue change.
            String monthStr = b.getText().split(" ")[0].trim();
            for (int i = 0; i < 12; i++) {
              if (monthStr.equals(monthOfYear[i])) {
                thismonth = i;
                break;
              }
            }
            // Built from the displayed year, so the pick is day 1 of that month in the shown year.
            monthSelected = new GregorianCalendar(thisyear, thismonth, 1);
            buttonSelected = b;
            setMonthLabel(monthSelected);
            setLastCalValue(monthSelected);
          }
        });
        monthButton[i][j].setSize(10, 10);
        monthButton[i][j].setVisible(false);
        monthsPanel.add(monthButton[i][j]);
        name++;
      }
    }

    add(monthsPanel, new iiigbc(0, 2));
    //Hot Keys
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        incrementCalendarByYear();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.SHIFT_MASK, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
    registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        decrementCalendarByYear();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_MASK, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

    validate();
  }

  private void start(Calendar month) {
    monthSelected = month;
     //Set the label with the current date
    setMonthLabel(month);
    //set the month/year string
    setMonthString(month);
    //populate the calendar with dates
    setCalendar(month);
    setLastCalValue(month);
  }

  private void start() {
    // Keeps today's year and month in todayYr and todayMo before showing that date.
    Calendar todayDate = MonthField.getDateFromServer();
    todayYr = todayDate.get(Calendar.YEAR);
    todayMo = todayDate.get(Calendar.MONTH);
    start(todayDate);
  }

  protected void setMonthLabel(Calendar mt) {
    // A null calendar blanks the label instead of failing.
    if (mt == null) {
      m_lbSelDate.setText("");
      return;
    }
    int yr = mt.get(Calendar.YEAR);
    int mo = mt.get(Calendar.MONTH);
    m_lbSelDate.setText(getLongMonth(mo) + " " + yr);
  }

  //UP arrow moves selection up
  private void doUpArrow() {
    // Moves focus and buttonSelected without toggling anything; Enter commits. It wraps: from
    // [0][1] Up goes to [3][1], the bottom of that column.
    if (currentButton != null) {
      int nRow = currentButton.getRow(), nCol = currentButton.getColumn();
      if (nRow > 0 && monthButton[nRow - 1][nCol].isVisible()) {
        buttonSelected = monthButton[nRow - 1][nCol];
        buttonSelected.requestFocus();
      }
      else {
        buttonSelected = monthButton[3][nCol];
        buttonSelected.requestFocus();
      }
    }
  }

  //down arrow moves selection down
  private void doDownArrow() {
    if (currentButton != null) {
      int nRow = currentButton.getRow(), nCol = currentButton.getColumn();
      // Wraps from the bottom row to row 0 of the same column.
      if (nRow < 3 && monthButton[nRow + 1][nCol].isVisible()) {
        buttonSelected = monthButton[nRow + 1][nCol];
        buttonSelected.requestFocus();
      }
      else {
        buttonSelected = monthButton[0][nCol];
        buttonSelected.requestFocus();
      }
    }
  }

  //Moves selection left
  private void doLeftArrow() {
    if (currentButton != null) {
      int nRow = currentButton.getRow(), nCol = currentButton.getColumn();
      // Wraps from column 0 to column 2 of the same row.
      if (nCol > 0 && monthButton[nRow][nCol - 1].isVisible()) {
        buttonSelected = monthButton[nRow][nCol - 1];
        buttonSelected.requestFocus();
      }
      else {
        buttonSelected = monthButton[nRow][2];
        buttonSelected.requestFocus();
      }
    }
  }

  //Moves selection right
  private void doRightArrow() {
    if (currentButton != null) {
      int nRow = currentButton.getRow(), nCol = currentButton.getColumn();
      // Wraps from column 2 to column 0 of the same row.
      if (nCol < 2 && monthButton[nRow][nCol + 1].isVisible()) {
        buttonSelected = monthButton[nRow][nCol + 1];
        buttonSelected.requestFocus();
      }
      else {
        buttonSelected = monthButton[nRow][0];
        buttonSelected.requestFocus();
      }
    }
  }

  private void doEnter() {
    if (buttonSelected == null) {
      return;
    }
    int year = thisyear, month = 0;

    // Matches only the first three characters, so an abbreviation of any other length finds no
    // entry and month stays 0 (January).
    String monthStr = buttonSelected.getText().substring(0, 3);
    for (int i = 0; i < 12; i++) {
      if (monthStr.equals(monthOfYear[i]) == true) {
        month = i;
        break;
      }
    }

    // An allowed month is committed the same way start does it. A disabled one redisplays
    // lastCalendarValue and leaves the selection unchanged.
    if (!isMonthDisabled(year, month)) {
      Calendar calSelected = new GregorianCalendar(year, month, 1);
      monthSelected = calSelected;
      setMonthLabel(calSelected);
      setMonthString(calSelected);
      setCalendar(calSelected);
      setLastCalValue(calSelected);
    }
    else {
      //Reset the calendar to last valid calendar value
      setMonthString(lastCalendarValue);
      setCalendar(lastCalendarValue);

    }
  }

  //------- Utility Methods
  private String getLongMonth(int month) {
    // Takes a 0-based Calendar month; values outside 0..11 fall through to the generic "Month"
    // string.
    switch (month) {
      case 0:
        return m_String.getString("January");
      case 1:
        return m_String.getString("February");
      case 2:
        return m_String.getString("March");
      case 3:
        return m_String.getString("April");
      case 4:
        return m_String.getString("May");
      case 5:
        return m_String.getString("June");
      case 6:
        return m_String.getString("July");
      case 7:
        return m_String.getString("August");
      case 8:
        return m_String.getString("September");
      case 9:
        return m_String.getString("October");
      case 10:
        return m_String.getString("November");
      case 11:
        return m_String.getString("December");
    }
    return m_String.getString("Month");
  }

  private void setMonthString(Calendar mt) {
    //Set the label with the current month/year
    thisyear = mt.get(Calendar.YEAR);
    monthField.setText(" " + thisyear);
  }

  //Increments the calendar
  private void incrementCalendarByMonth() {
    // December rolls to January of the next year. The move is accepted only if the new month
    // compares below the exclusive upper bound; otherwise the last valid view is restored.
    thismonth++;
    if (thismonth >= 12) {
      thismonth = 0;
      thisyear++;
    }
    //Set the label with the current date and month
    Calendar incDate = new GregorianCalendar(thisyear, thismonth, 1);
    if (MonthField.compareCalendars(incDate, calDisabledAfter) < 0) {
      setMonthString(incDate);
      setCalendar(incDate);
      //Set last valid calendar value to current date
      setLastCalValue(incDate);
    }
    else {
      //Reset the calendar to last valid calendar value
      setMonthString(lastCalendarValue);
      setCalendar(lastCalendarValue);

    }
  }

  //Increments the calendar
  private void incrementCalendarByYear() {
    int nDisAfterYear = 0;
    // Stepping forward always makes the previous year reachable again.
    leftYearButton.setEnabled(true);
    thisyear++;
    if (calDisabledAfter != null) {
      nDisAfterYear = calDisabledAfter.get(Calendar.YEAR);
      // Disables forward scrolling when the following year is past the bound year, or when the
      // bound is January of the following year, since that year then has no enabled month.
      if (thisyear + 1 > nDisAfterYear ||
          (calDisabledAfter.get(Calendar.MONTH) == 0 && thisyear + 1 == nDisAfterYear))
        rightYearButton.setEnabled(false);
    }
    // Overshot the bound year: setMonthString restores thisyear from lastCalendarValue, and the
    // button state is then recomputed for that restored year.
    if ((calDisabledAfter != null) && thisyear > nDisAfterYear) {
      //Reset the calendar to last valid calendar value
      setMonthString(lastCalendarValue);
      setCalendar(lastCalendarValue);
      rightYearButton.setEnabled(!(thisyear + 1 > nDisAfterYear ||
          (calDisabledAfter.get(Calendar.MONTH) == 0 && thisyear + 1 == nDisAfterYear)));
    }
    else {
      //Set the label with the current date
      Calendar incDate = new GregorianCalendar(thisyear, thismonth, 1);
      setMonthString(incDate);
      setCalendar(incDate);
    }
  }

  //Decrements the calendar
  private void decrementCalendarByMonth() {
    thismonth--;
    if (thismonth < 0) {
      thismonth = 11;
      thisyear--;
    }

    //Set the label with the current date and month
    Calendar decDate = new GregorianCalendar(thisyear, thismonth, 1);
    // Only a set lower bound can reject the step; the upper bound is not checked when moving
    // backward.
    if (calDisabledBefore != null && MonthField.compareCalendars(decDate, calDisabledBefore) < 0) {
      //Reset the calendar to last valid calendar value
      setMonthString(lastCalendarValue);
      setCalendar(lastCalendarValue);
    }
    else {
      setMonthString(decDate);
      setCalendar(decDate);
      //Set last valid calendar value to current date
      setLastCalValue(decDate);
    }
  }

  //Decrements the calendar
  private void decrementCalendarByYear() {
    int nDisBeforeYear = 0;
    rightYearButton.setEnabled(true);
    thisyear--;
    if (calDisabledBefore != null) {
      nDisBeforeYear = calDisabledBefore.get(Calendar.YEAR);
      // Disables backward scrolling once the previous year would fall before the bound's year.
      if (thisyear - 1 < nDisBeforeYear) leftYearButton.setEnabled(false);
    }
    // Overshot: the last valid year is shown again and the left button is re-derived from it.
    if (calDisabledBefore != null && thisyear < nDisBeforeYear) {
      //Reset the calendar to last valid calendar value
      setMonthString(lastCalendarValue);
      setCalendar(lastCalendarValue);
      leftYearButton.setEnabled(thisyear - 1 >= nDisBeforeYear);
    }
    else {
      Calendar decDate = new GregorianCalendar(thisyear, thismonth, 1);
      setMonthString(decDate);
      setCalendar(decDate);
    }
  }

  public JToggleButton[][] getMonthButtons() {
    // Returns the live array, so changes made by the caller affect the panel.
    return monthButton;
  }

  public void setLastCalValue(Calendar cal) {
    lastCalendarValue = cal;
  }

  public Calendar getLastCalValue() {
    return lastCalendarValue;
  }

  public JToggleButton getSelectedButton() {
    return buttonSelected;
  }

  private boolean isMonthDisabled(int currYr, int currMo) {
    // Both bounds must be set, or nothing is disabled. With the lower bound in March and the
    // advanced upper bound in July of that year: February is disabled, March through June are
    // enabled, and July is disabled.
    if (calDisabledBefore != null && calDisabledAfter != null) {
      int dbYr = calDisabledBefore.get(Calendar.YEAR);
      int dbMo = calDisabledBefore.get(Calendar.MONTH);
      int daYr = calDisabledAfter.get(Calendar.YEAR);
      int daMo = calDisabledAfter.get(Calendar.MONTH);

      if (currYr < dbYr || (currYr == dbYr && currMo < dbMo)) return true;
      if (currYr > daYr || (currYr == daYr && currMo >= daMo)) return true;
    }

    return false;
  }

  /**
   * Sets the calendar for this month
   */
  private void setCalendar(Calendar dt) {
    //reset all month buttons
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 3; j++) {
        monthButton[i][j].setText("");
        monthButton[i][j].setVisible(false);
        // Clears disabling left from the previously shown year before the bounds are applied
        // again.
        monthButton[i][j].setEnabled(true);
      }
    }

    int nMonth = 0;    //month
    int nName, thisYr = dt.get(Calendar.YEAR);
    int thisMo = dt.get(Calendar.MONTH);

    int selYr = -1, selMo = -1;
    if (monthSelected != null) {
      selMo = monthSelected.get(Calendar.MONTH);
      selYr = monthSelected.get(Calendar.YEAR);
    }

    // Clears the toggle state, so after a redraw no button appears pressed, even in the year
    // containing monthSelected.
    if (buttonSelected != null) {
      buttonSelected.setSelected(false);
      buttonSelected = null;
    }

    nName = 0;
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 3; j++) {
        NavigableButton i_button = monthButton[i][j];
        // The text uses the field thisyear while disabling uses dt's year; callers keep them equal
        // by calling setMonthString(dt) first.
        i_button.setText(monthOfYear[nName] + " " + thisyear);
        i_button.setVisible(true);
        // nMonth and nName advance together in both branches, so each tracks the row-major index.
        if (isMonthDisabled(thisYr, nMonth)) {
          i_button.setEnabled(false);
          nMonth++;
          nName++;

        }
        else {
          nMonth++;
          nName++;
        }
      }
    }
  }

  /**
   * Only disables the year buttons when the month falls in a bound year; it never re-enables them,
   * and it defers everything else to start.
   */
  public void setMonthSelected(Calendar month) {
    if (calDisabledBefore != null && calDisabledAfter != null) {
      int nCurrentYear = month.get(Calendar.YEAR);
      int nDisBeforeYear = calDisabledBefore.get(Calendar.YEAR);
      int nDisAfterYear = calDisabledAfter.get(Calendar.YEAR);
      if (nCurrentYear <= nDisBeforeYear) leftYearButton.setEnabled(false);
      if (nCurrentYear >= nDisAfterYear ||
          (calDisabledAfter.get(Calendar.MONTH) == 0 && nCurrentYear == nDisAfterYear - 1))
        rightYearButton.setEnabled(false);
      start(month);
    }
    else start(month);
  }

  public Calendar getMonthSelected() {
    return monthSelected;
  }

  /**
   * This class is used to be able to track which buttons have focus and move the
   * selection with the arrows keys. Also provides getRow() and getColumn() methods
   */
  class NavigableButton extends JToggleButton implements FocusListener {
    /**
     * Grid position fixed at construction, read by the arrow handlers to find neighbours.
     */
    private int m_Row, m_Col;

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

    public void focusGained(FocusEvent e) {
      // Writes the outer panel's currentButton, so the arrow keys always start from the focused
      // button.
      currentButton = this;
    }

    public void focusLost(FocusEvent e) {
      // Cleared on focus loss, so arrows do nothing until a month button regains focus.
      currentButton = null;
    }
  }


}
