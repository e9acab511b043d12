/*
 * Builds a vertical strip of month calendars covering one year from a start date, each month a
 * titled MonthPanel stacked in a GridBagLayout. The constructor walks one GregorianCalendar
 * forward day by day, filling a 6-by-7 grid per month. setSelectedDate pushes a date down to every
 * month panel, while a click inside a month arrives at actionPerformed, which clears the
 * previously clicked month. Both paths end in fireActionEvent.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

class StripCalendarPanel extends JPanel implements ActionListener
{
   static final milstring m_String = milstring.getInstance();
   GregorianCalendar calendar;
   List               actionListeners = new ArrayList();
   Calendar           m_StartDate;
   Calendar           m_SelectedDate;
   MonthPanel         m_LastMonthSelected;
   List               m_MonthPanelList = new ArrayList();


   public StripCalendarPanel(Calendar startDate)
   {
      this(null, startDate);
   }

   public StripCalendarPanel(String location, Calendar startDate)
   {
      // Cloning keeps the caller's Calendar unchanged when the time fields are zeroed below.
      startDate = (Calendar)startDate.clone();
      m_StartDate = startDate;
      startDate.set( Calendar.HOUR, 0 );
      startDate.set( Calendar.HOUR_OF_DAY, 0 );
      startDate.set( Calendar.MINUTE, 0 );
      startDate.set( Calendar.SECOND, 0 );

      setLayout(new GridBagLayout());
      // The cursor starts on the 1st of the start month at midnight; the month loop advances it
      // one day at a time, so after each month it already sits on the 1st of the next.
      calendar = new GregorianCalendar(startDate.get(Calendar.YEAR),
                                       startDate.get(Calendar.MONTH),1, 0, 0 ,0);
      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.NORTHWEST;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = 1;
      c.insets     = new Insets(0,5,0,20);
      int limit = 0;
      // A start on the 1st fills 12 whole months, up to the day before the same day next year. Any
      // later start needs a 13th month: a start on March 15 shows March through the following March.
      if( startDate.get(Calendar.DAY_OF_MONTH) == 1 )
      {
         // go ahead and make one less month wide
         limit = 12;
      }
      else
      {
         limit = 13;
      }
      for( int i = 0; i < limit; i++ )
      {
         int month = calendar.get(Calendar.MONTH);
         // Six rows are enough: the worst case, 31 days starting in column 6, fills 37 cells and
         // ends in row 5. Unused cells stay null.
         Calendar[][] days = new Calendar[6][7];
         int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
         // Columns run Sunday to Saturday: DAY_OF_WEEK is 1 for Sunday, so a month starting on a
         // Wednesday (4) begins in column 3.
         int dayCounter = calendar.get(Calendar.DAY_OF_WEEK)-1;
         int week = 0;
         int year = calendar.get(Calendar.YEAR );
         for (int day = 1; day <= daysInMonth; day++)
         {
            days[week][dayCounter] = (Calendar)calendar.clone();
            ++dayCounter;
            if (dayCounter >= 7)
            {
               dayCounter = 0;
               ++week;
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
         }
         // The last month's label takes RELATIVE height and its panel REMAINDER, so together they
         // close the final rows of the layout.
         if( i == (limit-1) )
         {
            c.gridheight = GridBagConstraints.RELATIVE;
         }
         c.fill = GridBagConstraints.HORIZONTAL;
         // Only the month label gets 10 extra pixels above it; the top inset is restored before
         // the month panel is added with the same constraints.
         int saveTop = c.insets.top;
         c.insets.top += 10;
         add( new JLabel(m_String.getString(getMonthName(month)) + " " + year), c );
         c.insets.top = saveTop;
         if( i == (limit-1) )
         {
            c.gridheight = GridBagConstraints.REMAINDER;
         }
         c.fill = GridBagConstraints.BOTH;
         MonthPanel mp = new MonthPanel(location, month, days, startDate);
         mp.addActionListener(this);
         add( mp, c );
         m_MonthPanelList.add(mp);
      }

   }

   /**
    * A date before the start, or more than one year after it (one year or more for a start on the
    * 1st, whose 12 months end the day before), falls back to the start date. Every
    * month panel is updated and listeners are notified. A null argument throws.
    */
   public void setSelectedDate( Calendar selectedDate)
   {
      if( selectedDate.before(m_StartDate) )
      {
         m_SelectedDate = m_StartDate;
      }
      else
      {
         Calendar yearLater = (Calendar)m_StartDate.clone();
         yearLater.add(Calendar.YEAR, 1);
         if( yearLater.before(selectedDate)
             || ( m_StartDate.get(Calendar.DAY_OF_MONTH) == 1 && !selectedDate.before(yearLater) ) )
         {
            m_SelectedDate = m_StartDate;
         }
         else
         {
            m_SelectedDate = selectedDate;
         }
      }

      // The chosen date is passed to every month panel, including those that do not contain it.
      Iterator i = m_MonthPanelList.iterator();
      while( i.hasNext() )
      {
         MonthPanel mp = (MonthPanel)i.next();
         mp.setSelectedDate(m_SelectedDate);
      }
      fireActionEvent();
   }

   public Calendar getSelectedDate()
   {
      return m_SelectedDate;
   }

   private String getMonthName(int month)
   {
      // Cases follow Calendar.MONTH, which counts January as 0; the English name is the key the
      // constructor looks up through m_String, and any other value yields "Unknown".
      switch (month)
      {
         case 0 : return "January";
         case 1 : return "February";
         case 2 : return "March";
         case 3 : return "April";
         case 4 : return "May";
         case 5 : return "June";
         case 6 : return "July";
         case 7 : return "August";
         case 8 : return "September";
         case 9 : return "October";
         case 10: return "November";
         case 11: return "December";
      }
      return "Unknown";
   }

    public void actionPerformed(ActionEvent e)
    {
       MonthPanel mp = (MonthPanel)e.getSource();
       // Clicking a different month clears the old month's selection so it does not keep one; a
       // repeat click in the same month skips the clear.
       if( mp != m_LastMonthSelected && m_LastMonthSelected != null )
       {
          m_LastMonthSelected.clearSelection();
       }
       // The strip's date is taken from the clicked panel without the range check that
       // setSelectedDate applies.
       m_SelectedDate = mp.getSelectedDate();
       m_LastMonthSelected = mp;
       fireActionEvent();
    }

    public void addActionListener(ActionListener listener)
    {
       // Null listeners are ignored so fireActionEvent never calls through a null entry.
       if (listener == null)
       {
          return;
       }
       actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
       if (listener == null)
       {
         return;
       }
       actionListeners.remove(listener);
    }

    public void fireActionEvent()
    {
       ActionEvent e = new ActionEvent(this, 0, "");
       int size = actionListeners.size();
       // Listeners are called from the last added to the first; the event carries id 0 and an
       // empty command.
       for (int i = size-1; i >= 0; i--)
       {
          ActionListener listener = (ActionListener)actionListeners.get(i);
          listener.actionPerformed(e);
       }
    }
}
