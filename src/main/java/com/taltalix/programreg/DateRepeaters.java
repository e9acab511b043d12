package com.taltalix.programreg;

import com.taltalix.util.Lists;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.List;

/**
 * Static date repeaters to create enrollment repeats.
 */
public abstract class DateRepeaters
{
    public static MonthRepeaterBuilder monthBuilder() {
        return new MonthRepeaterBuilder();
    }

    /**
     * Setters return the builder so calls can be chained. build() snapshots the current values, so
     * later setter calls don't change repeaters already built.
     */
    public static class MonthRepeaterBuilder
    {
        private int repeatFrequency;                            // monthly repeat frequency
        private boolean isRepeatUntil;                          // repeat until date? Or repeat for instances?
        private Calendar repeatUntilCal;                        // repeats until this date
        private int numberOfMonths;                             // number of months - used when not repeating until a date
        private boolean isDayOfMonth;                           // is repeat date day of month? Or day of week?

        private MonthRepeaterBuilder() {

        }

        /**
         * Private ctor.
         */
        private MonthRepeaterBuilder( MonthRepeaterBuilder copy ) {
            this.repeatFrequency = copy.repeatFrequency;
            this.isRepeatUntil = copy.isRepeatUntil;
            this.repeatUntilCal = copy.repeatUntilCal;
            this.numberOfMonths = copy.numberOfMonths;
            this.isDayOfMonth = copy.isDayOfMonth;
        }

        public MonthRepeaterBuilder setRepeatFrequency(int repeatFrequency) {
            this.repeatFrequency = repeatFrequency;
            return this;
        }

        public MonthRepeaterBuilder setRepeatUntil(boolean repeatUntil) {
            isRepeatUntil = repeatUntil;
            return this;
        }

        public MonthRepeaterBuilder setRepeatUntilCalendar(Calendar repeatUntilCal) {
            this.repeatUntilCal = repeatUntilCal;
            return this;
        }

        public MonthRepeaterBuilder setNumberOfMonths(int numberOfMonths) {
            this.numberOfMonths = numberOfMonths;
            return this;
        }

        public MonthRepeaterBuilder setDayOfMonth(boolean dayOfMonth) {
            isDayOfMonth = dayOfMonth;
            return this;
        }

        public MonthRepeater build() {
            MonthRepeaterBuilder copy = new MonthRepeaterBuilder(this);
            return new MonthRepeater(copy);
        }

    }

    /**
     * Computes repeat start dates from the builder snapshot taken in build().
     */
    public static class MonthRepeater
    {
        private final MonthRepeaterBuilder builder;

        /**
         * Private ctor. Requires MonthRepeaterBuilder object.
         */
        private MonthRepeater( MonthRepeaterBuilder builder ) {
            this.builder = builder;
        }

        /**
         * Calculates monthly repeat dates. There are two types of monthly repeats:
         * <ul>
         * <li>Repeats on the same day of each month OR
         * <li>Repeats on the same Day-of-Week and Week-Of-Month (as started.)
         * </ul>
         * A lot of special cases are taken into account, such as leap years and the last
         * day of the month.
         * @param calFrom Calendar date to repeat from.
         * @return List<MilDenseTimestamp> A List of start timestamps for each calculated repeat.
         */
        public List<MilDenseTimestamp> getMonthlyRepeats( Calendar calFrom )
        {
            List<MilDenseTimestamp> vStarts = Lists.newArrayList();
            int iRepeatFrequency = builder.repeatFrequency;
            // A frequency below 1 yields no repeats; the month would never advance.
            if ( iRepeatFrequency < 1 )
                return vStarts;

            Calendar calEndDate;
            if ( builder.isRepeatUntil ) {
                calEndDate = builder.repeatUntilCal;
                if ( calEndDate == null )
                    return vStarts ;
                calEndDate = (Calendar)calEndDate.clone();
                // The loops use before() as an exclusive bound. Moving to midnight of the next day
                // makes the until date itself inclusive: until Mar 15 gives an end of Mar 16
                // 00:00:00. The clone keeps the builder's calendar unchanged.
                calEndDate.add( Calendar.DATE, 1 );
            }
            else {
                int iNumberOfMonths = builder.numberOfMonths;
                if ( iNumberOfMonths < 1 )
                    return vStarts;
                // In count mode the start month counts as one. From Jan 31 with 3 months the end
                // is Apr 1. With frequency 1 that gives Feb 28 (29 in a leap year) and Mar 31, two
                // repeats.
                calEndDate = (Calendar)calFrom.clone();
                calEndDate.add( Calendar.MONTH, iNumberOfMonths );
                calEndDate.set( Calendar.DAY_OF_MONTH,  1 );
            }
            calEndDate.set( Calendar.HOUR_OF_DAY, 0 );
            calEndDate.set( Calendar.MINUTE, 0 );
            calEndDate.set( Calendar.SECOND, 0 );
            if ( builder.isDayOfMonth ) {
                // Repeat on Day of each Month:
				Calendar calRepeatDate = (Calendar)calFrom.clone();
				int iMonth = calRepeatDate.get( Calendar.MONTH );
                // The day is reset to 1 before moving months so the move can't overflow. Mar 31
                // set to April would roll to May 1. setRepeatDay then chooses the day.
                calRepeatDate.set( Calendar.DAY_OF_MONTH, 1 );  // set to proper month before repeat
                calRepeatDate.add( Calendar.MONTH, iRepeatFrequency );
				// On some months, can't set current day, must set to last day of month.
				setRepeatDay( calFrom, calRepeatDate );
                while (calRepeatDate.before( calEndDate ) ) {
                    int day = getDayOfMonth( calRepeatDate );
                    if( dayExists( calRepeatDate, day) ) {
                        vStarts.add(new MilDenseTimestamp( calRepeatDate ));
                    }
                    iMonth = calRepeatDate.get( Calendar.MONTH );
                    calRepeatDate.set( Calendar.DAY_OF_MONTH, 1 );  // set to proper month before repeat
					// Month values past 11 roll into the next year, as this calendar is lenient.
					calRepeatDate.set( Calendar.MONTH, iMonth + iRepeatFrequency );
					setRepeatDay( calFrom, calRepeatDate );
                }
            }
            else {
                // Repeat on Day-Of-Week and Week-Of-Month:
			    Calendar calRepeatDate = (Calendar)calFrom.clone();
                int iTargetDayOfWeek = calFrom.get( Calendar.DAY_OF_WEEK );
                // Captures the position, e.g. the 2nd Tuesday, to reproduce in later months.
                int iTargetOrdinal = calFrom.get( Calendar.DAY_OF_WEEK_IN_MONTH  );
				calRepeatDate.add( Calendar.MONTH, iRepeatFrequency );
                // iMonth is the target month. A 5th weekday that a month lacks resolves into the
                // following month, and the check below skips that repeat.
                int iMonth = calRepeatDate.get( Calendar.MONTH );
                calRepeatDate.set( Calendar.DAY_OF_WEEK, iTargetDayOfWeek );
                calRepeatDate.set( Calendar.DAY_OF_WEEK_IN_MONTH, iTargetOrdinal );
                while (calRepeatDate.before( calEndDate ) ) {
                    if ( calRepeatDate.get( Calendar.MONTH ) == iMonth )
                        vStarts.add(new MilDenseTimestamp( calRepeatDate ));
                    else
                        calRepeatDate.add( Calendar.MONTH, -1 );  // back to the target month and year
				    calRepeatDate.set( Calendar.MONTH, iMonth + iRepeatFrequency );
                    // Re-read so a month number past 11 is normalised before the next comparison.
                    iMonth = calRepeatDate.get( Calendar.MONTH );
                    calRepeatDate.set( Calendar.DAY_OF_WEEK, iTargetDayOfWeek );
                    calRepeatDate.set( Calendar.DAY_OF_WEEK_IN_MONTH, iTargetOrdinal );
                }
            }

            return vStarts;
        }

        private boolean dayExists( Calendar calRepeatDate, int day ) {
            return (1 <= day && day <= getLastDayOfMonth( calRepeatDate ) );
        }

        /**
         * Set the repeat day. This takes into account special scenarios, such as the
         * "last day" or "first day" of the month in question.
         * ie: if the day is the last day of the month, then we'd want the same possition
         * in the future months,
         * else if the day is not valid in the month, then we use the last day of the month.
         * @param calFrom Calendar date to repeat from.
         * @param calRepeatDate Calendar date that stores new repeat date.
         */
        private void setRepeatDay( Calendar calFrom, Calendar calRepeatDate ) {
            // The day is always taken from calFrom, not from the previous repeat. So Jan 31 gives
            // Feb 28 and then still Mar 31. The day is kept if it exists in the target month,
            // otherwise the last day is used. calRepeatDate must already be on the target month,
            // since its month decides the maximum.
            int repeatDay;
            int fromDay = getDayOfMonth( calFrom );
            if ( fromDay == getLastDayOfMonth( calFrom ) ) {
                // if from-day is last day of month...
                if ( dayExists( calRepeatDate, fromDay ) )
                    // if from day exists in repeat date, then use from day.
                    repeatDay = fromDay;
                else
                    // if from day doesn't exist in repeat date, then use last day of month
                    repeatDay = getLastDayOfMonth( calRepeatDate );
            }
            else {
                // if from-day is NOT last day of month...
                if ( dayExists( calRepeatDate, fromDay ) )
                    // if from day exists in repeat date, then use from day.
                    repeatDay = fromDay;
                else
                    // if from day doesn't exist in repeat date, then use last day of month
                    repeatDay = getLastDayOfMonth( calRepeatDate );
            }
            calRepeatDate.set( Calendar.DAY_OF_MONTH, repeatDay );
        }

        private int getDayOfMonth( Calendar cal ) {
            return cal.get( Calendar.DAY_OF_MONTH );
        }

        private int getLastDayOfMonth( Calendar cal ) {
            // getActualMaximum accounts for leap years: 29 for February 2024.
            return cal.getActualMaximum( Calendar.DAY_OF_MONTH );
        }

    }

}
