/*
 * Holds a cron-like job schedule as five bounded integer sets: month, day of month, day of week,
 * hour and minute. Each set is an IntegerSet subclass stored in m_fields and reached through the
 * index of a Field constant. create parses comma-separated strings and silently drops tokens that
 * are not numbers or are out of range, and getString writes each set back in that form, which lets
 * createCopy round-trip through strings. getType and describeFrequency classify the combination as
 * daily, weekly, monthly or yearly, with every other combination counted as manual.
 * describeFrequency also builds a translated phrase from each set's getFrequency text.
 */
package com.taltalix.scheduler;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JobSchedule
{
   /**
    * The Field constructor is private, so these constants are the only instances. Their index
    * picks the slot in m_fields. MAX only sizes the array to five slots and is private, so callers
    * cannot select it as a field.
    */
   public static final Field MONTH = new Field(0);
   public static final Field DAY_OF_MONTH = new Field(1);
   public static final Field DAY_OF_WEEK = new Field(2);
   public static final Field HOUR = new Field(3);
   public static final Field MINUTE = new Field(4);
   private static final Field MAX = new Field(5);

   /**
    * Every accessor below indexes this array by field.getIndex(), so all five slots must be filled
    * (as the constructor does) before any other call.
    */
   private IntegerSet[] m_fields = new IntegerSet[MAX.getIndex()];

   public static class Field
   {
      private int im_nIndex;

      private Field(int n)
      {
         im_nIndex = n;
      }

      private int getIndex()
      {
         return im_nIndex;
      }
   }

   public JobSchedule()
   {
      // Each slot gets the subclass whose range check and formatting suit that field, so add and
      // getFrequency behave differently per field.
      m_fields[MONTH.getIndex()] = new MonthSet();
      m_fields[DAY_OF_MONTH.getIndex()] = new DayOfMonthSet();
      m_fields[DAY_OF_WEEK.getIndex()] = new DayOfWeekSet();
      m_fields[HOUR.getIndex()] = new HourSet();
      m_fields[MINUTE.getIndex()] = new MinuteSet();
   }

   /**
    * A null or empty string leaves that field empty. Each comma token is otherwise parsed and
    * passed to add, which applies the field's range. For example, hour "8,x,25" yields {8}: "x"
    * fails to parse and 25 is outside HourSet's 0..23.
    */
   public static JobSchedule create(String month, String dayOfMonth,
      String dayOfWeek, String hour, String minute)
   {
      JobSchedule schedule = new JobSchedule();
      Field[] fields = { MONTH, DAY_OF_MONTH, DAY_OF_WEEK, HOUR, MINUTE };
      String[] values = { month, dayOfMonth, dayOfWeek, hour, minute };
      for (int i = 0; i < fields.length; i++)
      {
         Field field = fields[i];
         String value = values[i];
         if (value != null && value.length() > 0)
         {
            // Tokens are not trimmed, so " 5" makes Integer.parseInt throw and is skipped.
            // Duplicate tokens collapse in the underlying set.
            String[] tokens = value.split(",");
            for (int j = 0; j < tokens.length; j++)
            {
               try
               {
                  schedule.add(field, Integer.parseInt(tokens[j]));
               }
               catch (NumberFormatException e)
               {
               }
            }
         }
      }
      return schedule;
   }

   /**
    * Copies through the string form. getString returns null for an empty set, and create treats
    * that as empty. Zero-padded values such as "05" parse back to 5.
    */
   static JobSchedule createCopy(JobSchedule srcSchedule)
   {
      return create(srcSchedule.getString(MONTH),
         srcSchedule.getString(DAY_OF_MONTH),
         srcSchedule.getString(DAY_OF_WEEK), srcSchedule.getString(HOUR),
         srcSchedule.getString(MINUTE));
   }

   public boolean isEmpty()
   {
      boolean empty = true;
      // The loop stops at the first non-empty set. The result is true only when all five sets are
      // empty.
      for (int i = 0; i < m_fields.length; i++)
      {
         if (m_fields[i].size() > 0)
         {
            empty = false;
            break;
         }
      }
      return empty;
   }

   public int size(Field field)
   {
      return m_fields[field.getIndex()].size();
   }

   public boolean contains(Field field, int n)
   {
      return m_fields[field.getIndex()].contains(n);
   }

   public void add(Field field, int n)
   {
      m_fields[field.getIndex()].add(n);
   }

   public void remove(Field field, int n)
   {
      m_fields[field.getIndex()].remove(n);
   }

   public void clear(Field field)
   {
      m_fields[field.getIndex()].clear();
   }

   public Iterator iterator(Field field)
   {
      return m_fields[field.getIndex()].iterator();
   }

   public String getString(Field field)
   {
      return m_fields[field.getIndex()].getString();
   }

   public String getFrequency(Field field, StringsResource strings)
   {
      return m_fields[field.getIndex()].getFrequency(strings);
   }

   /**
    * A coded type needs exactly one hour and one minute. Any month makes it YEARLY only with one
    * month, one day of month and no day of week. For example, month {3}, day {15}, hour {9},
    * minute {30} gives YEARLY, while adding a second hour gives MANUAL.
    */
   public Type getType()
   {
      int hours = size(HOUR);
      int minutes = size(MINUTE);
      if (hours != 1 || minutes != 1)
      {
         // special frequency, no coded Type
         return Type.MANUAL;
      }

      int months = size(MONTH);
      int daysOfMonth = size(DAY_OF_MONTH);
      int daysOfWeek = size(DAY_OF_WEEK);

      Type type;
      if (months > 0)
      {
         if (months != 1 || daysOfMonth != 1 || daysOfWeek != 0)
         {
            // special frequency, no coded Type
            return Type.MANUAL;
         }
         return Type.YEARLY;
      }
      // MONTHLY and WEEKLY allow several days: day of month {1,15} with no weekday is MONTHLY.
      // Mixing day of month with day of week is MANUAL.
      if (daysOfMonth > 0)
      {
         if (daysOfWeek == 0)
         {
            type = Type.MONTHLY;
         }
         else
         {
            // special frequency, no coded Type
            return Type.MANUAL;
         }
      }
      else if (daysOfWeek > 0)
      {
         type = Type.WEEKLY;
      }
      else
      {
         type = Type.DAILY;
      }
      return type;
   }

   /**
    * Copies set contents directly rather than through strings. The new instance already holds the
    * right subclass in each slot, so index i pairs like with like and only the HashSet contents
    * are replaced.
    */
   public JobSchedule copy()
   {
      JobSchedule copy = new JobSchedule();
      for (int i = 0; i < m_fields.length; i++)
      {
         copy.m_fields[i].copy(m_fields[i]);
      }
      return copy;
   }

   /**
    * Bounded set of Integers with an inclusive min..max range. The HashSet is created lazily:
    * size() reports 0 without allocating it, while contains, remove, clear and iterator allocate
    * an empty one on first use. add ignores values that fail isValid without any error.
    */
   protected static abstract class IntegerSet
   {
      private Set im_set;
      private int im_nMin;
      private int im_nMax;

      private IntegerSet(int min, int max)
      {
         im_nMin = min;
         im_nMax = max;
      }

      protected boolean isValid(int n)
      {
         return n >= im_nMin && n <= im_nMax;
      }

      /**
       * Pads to two digits for getString, so 5 becomes "05". DayOfWeekSet overrides this to skip
       * padding.
       */
      protected void appendValue(StringBuffer buf, int n)
      {
         if (n < 10)
         {
            buf.append('0');
         }
         buf.append(String.valueOf(n));
      }

      protected Set getSet()
      {
         if (im_set == null)
         {
            im_set = new HashSet();
         }
         return im_set;
      }

      public int size()
      {
         return (im_set != null ? im_set.size() : 0);
      }

      public boolean contains(int n)
      {
         return getSet().contains(new Integer(n));
      }

      public void add(int n)
      {
         if (isValid(n))
         {
            getSet().add(new Integer(n));
         }
      }

      public void remove(int n)
      {
         getSet().remove(new Integer(n));
      }

      public void clear()
      {
         getSet().clear();
      }

      public Iterator iterator()
      {
         return getSet().iterator();
      }

      /**
       * Returns null when empty, which create reads back as an empty field. Otherwise values are
       * sorted ascending and joined with bare commas: {12,5} becomes "05,12".
       */
      public String getString()
      {
         if (size() == 0)
         {
            return null;
         }

         StringBuffer buf = new StringBuffer();
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            if (i > 0)
            {
               buf.append(',');
            }
            appendValue(buf, ((Integer) l.get(i)).intValue());
         }
         return buf.toString();
      }

      public abstract String getFrequency(StringsResource strings);

      /**
       * Allocates a new HashSet so later edits to either set do not affect the other. A null
       * source or one whose set was never allocated leaves this set unallocated, with size 0.
       */
      private void copy(IntegerSet set)
      {
         if (set != null && set.im_set != null)
         {
            im_set = new HashSet();
            im_set.addAll(set.im_set);
         }
         else
         {
            im_set = null;
         }
      }
   }

   private static class MonthSet
      extends IntegerSet
   {
      private MonthSet()
      {
         super(1, 12);
      }

      /**
       * Returns "" when empty, unlike getString's null. Otherwise it joins translated month names
       * in ascending order with ", ", e.g. {12,3} gives March, December.
       */
      public String getFrequency(StringsResource strings)
      {
         if (size() == 0)
         {
            return "";
         }
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         StringBuffer buf = new StringBuffer();
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            int n = ((Integer) l.get(i)).intValue();
            if (buf.length() > 0)
            {
               buf.append(", ");
            }
            buf.append(getMonthName(n, strings));
         }
         return buf.toString();
      }

      private String getMonthName(int i, StringsResource strings)
      {
         String s;
         switch (i)
         {
            // Calendar month constants are zero-based, so adding 1 matches the stored 1..12 range:
            // a stored 1 matches Calendar.JANUARY + 1.
            case Calendar.JANUARY + 1:
               s = "January";
               break;
            case Calendar.FEBRUARY + 1:
               s = "February";
               break;
            case Calendar.MARCH + 1:
               s = "March";
               break;
            case Calendar.APRIL + 1:
               s = "April";
               break;
            case Calendar.MAY + 1:
               s = "May";
               break;
            case Calendar.JUNE + 1:
               s = "June";
               break;
            case Calendar.JULY + 1:
               s = "July";
               break;
            case Calendar.AUGUST + 1:
               s = "August";
               break;
            case Calendar.SEPTEMBER + 1:
               s = "September";
               break;
            case Calendar.OCTOBER + 1:
               s = "October";
               break;
            case Calendar.NOVEMBER + 1:
               s = "November";
               break;
            case Calendar.DECEMBER + 1:
               s = "December";
               break;
            default:
               s = "<unknown>";
         }
         // The English name is used as the lookup key for the strings resource, so the returned
         // text is whatever translate yields for it.
         return strings.translate(s);
      }
   }

   private static class DayOfMonthSet
      extends IntegerSet
   {
      private DayOfMonthSet()
      {
         // The range is 1..31 whatever the month's length. getFrequency below writes unpadded
         // numbers, e.g. {15,1} gives "1, 15".
         super(1, 31);
      }

      public String getFrequency(StringsResource strings)
      {
         if (size() == 0)
         {
            return "";
         }
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         StringBuffer buf = new StringBuffer();
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            int n = ((Integer) l.get(i)).intValue();
            if (buf.length() > 0)
            {
               buf.append(", ");
            }
            buf.append(String.valueOf(n));
         }
         return buf.toString();
      }
   }

   private static class DayOfWeekSet
      extends IntegerSet
   {
      private DayOfWeekSet()
      {
         // The range is 0..6, with 0 mapped to Sunday by getDayName.
         super(0, 6);
      }

      /**
       * Day numbers are single digits, so getString writes them without padding, e.g. "0,6".
       */
      protected void appendValue(StringBuffer buf, int n)
      {
         buf.append(String.valueOf(n));
      }

      public String getFrequency(StringsResource strings)
      {
         if (size() == 0)
         {
            return "";
         }
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         StringBuffer buf = new StringBuffer();
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            int n = ((Integer) l.get(i)).intValue();
            if (buf.length() > 0)
            {
               buf.append(", ");
            }
            // Each day number is turned into a translated weekday name, in ascending order from
            // Sunday.
            buf.append(getDayName(n, strings));
         }
         return buf.toString();
      }

      private String getDayName(int i, StringsResource strings)
      {
         String s;
         switch (i)
         {
            case 0:
               s = "Sunday";
               break;
            case 1:
               s = "Monday";
               break;
            case 2:
               s = "Tuesday";
               break;
            case 3:
               s = "Wednesday";
               break;
            case 4:
               s = "Thursday";
               break;
            case 5:
               s = "Friday";
               break;
            case 6:
               s = "Saturday";
               break;
            default:
               s = "<unknown>";
         }
         return strings.translate(s);
      }
   }

   private static class HourSet
      extends IntegerSet
   {
      private HourSet()
      {
         super(0, 23);
      }

      /**
       * Renders hours on a 12-hour clock without the AM/PM suffix, which describeFrequency
       * appends. 0 becomes "12", 13..23 lose 12, and the result is then padded: 9 gives "09", 15
       * gives "03", and 12 stays "12".
       */
      public String getFrequency(StringsResource strings)
      {
         if (size() == 0)
         {
            return "";
         }
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         StringBuffer buf = new StringBuffer();
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            int n = ((Integer) l.get(i)).intValue();
            if (buf.length() > 0)
            {
               buf.append(", ");
            }
            if (n == 0)
            {
               // 12 AM
               buf.append("12");
            }
            else
            {
               if (n > 12)
               {
                  n -= 12;
               }
               if (n < 10)
               {
                  buf.append('0');
               }
               buf.append(String.valueOf(n));
            }
         }
         return buf.toString();
      }
   }

   private static class MinuteSet
      extends IntegerSet
   {
      private MinuteSet()
      {
         // Minutes run from 0 to 55, further limited by isValid below.
         super(0, 55);
      }

      protected boolean isValid(int n)
      {
         if (!super.isValid(n))
         {
            return false;
         }
         // Only multiples of five pass, so add drops 7 and also 60, which is out of range.
         return (n % 5 == 0);
      }

      public String getFrequency(StringsResource strings)
      {
         if (size() == 0)
         {
            return "";
         }
         List l = new ArrayList(size());
         l.addAll(getSet());
         Collections.sort(l);
         StringBuffer buf = new StringBuffer();
         int cnt = l.size();
         for (int i = 0; i < cnt; i++)
         {
            int n = ((Integer) l.get(i)).intValue();
            if (buf.length() > 0)
            {
               buf.append(", ");
            }
            // Pads to two digits, so 5 shows as "05" after the hour in describeFrequency.
            if (n < 10)
            {
               buf.append('0');
            }
            buf.append(String.valueOf(n));
         }
         return buf.toString();
      }
   }

   /**
    * These are fixed instances compared by identity in the classification code. The name is an
    * untranslated key that describeFrequency passes through strings.translate.
    */
   public static class Type
   {
      public static Type DAILY = new Type("Daily");
      public static Type WEEKLY = new Type("Weekly");
      public static Type MONTHLY = new Type("Monthly");
      public static Type YEARLY = new Type("Yearly");
      public static Type MANUAL = new Type("Manual");

      private String im_sName;

      private Type(String s)
      {
         im_sName = s;
      }

      public String getName()
      {
         return im_sName;
      }

      public String toString()
      {
         StringBuffer buf = new StringBuffer();
         buf.append("JobSchedule.Type[");
         buf.append("name=");
         buf.append(getName());
         buf.append("]");
         return buf.toString();
      }
   }

   /**
    * Repeats getType's branches while building an "at" part (hh:mm AM/PM) and an "on" part. For
    * example, hour {15}, minute {5} and day of week {1,3} give the Weekly type with "Monday,
    * Wednesday" and "03:05 PM". Combinations getType calls MANUAL keep type MANUAL with no "on"
    * text. With several hours or minutes, the "at" part is empty too and only the translated type
    * name is returned.
    */
   static String describeFrequency(JobSchedule sched, ApplicationContext context)
   {
      StringsResource strings = context.getResourceLookup().getStringsResource();
      Type type = Type.MANUAL;
      StringBuffer onBuf = new StringBuffer();
      StringBuffer atBuf = new StringBuffer();
      int hours = sched.size(HOUR);
      int minutes = sched.size(MINUTE);
      if (hours == 1 && minutes == 1)
      {
         atBuf.append(sched.getFrequency(HOUR, strings));
         atBuf.append(':');
         atBuf.append(sched.getFrequency(MINUTE, strings));
         atBuf.append(' ');
         // This reads the single hour held in the set. Below 12 is AM, so 0 shows as "12:.. AM"
         // and 12 as "12:.. PM".
         int hour = ((Integer) sched.iterator(HOUR).next()).intValue();
         atBuf.append(hour < 12 ? "AM" : "PM");

         int months = sched.size(MONTH);
         int daysOfMonth = sched.size(DAY_OF_MONTH);
         int daysOfWeek = sched.size(DAY_OF_WEEK);
         if (months > 0)
         {
            if (months == 1 && daysOfMonth == 1 && daysOfWeek == 0)
            {
               type = Type.YEARLY;
               onBuf.append(sched.getFrequency(MONTH, strings));
               onBuf.append(' ');
               onBuf.append(sched.getFrequency(DAY_OF_MONTH, strings));
            }
         }
         else if (daysOfMonth > 0)
         {
            if (daysOfWeek == 0)
            {
               type = Type.MONTHLY;
               onBuf.append(sched.getFrequency(DAY_OF_MONTH, strings));
            }
         }
         else if (daysOfWeek > 0)
         {
            type = Type.WEEKLY;
            onBuf.append(sched.getFrequency(DAY_OF_WEEK, strings));
         }
         else
         {
            type = Type.DAILY;
         }
      }

      // The format patterns use positional placeholders %0, %1 and %2, filled from the argument
      // array in order.
      String typeName = strings.translate(type.getName());
      if (atBuf.length() == 0)
      {
         return typeName;
      }
      else if (onBuf.length() == 0)
      {
         return strings.format("%0 at %1", new Object[] { typeName, atBuf.toString() });
      }
      else
      {
         return strings.format("%0 on %1 at %2", new Object[] { typeName, onBuf.toString(), atBuf.toString() });
      }
   }
}
