/*
 * Value holder that pairs a count and a type label with a begin and end Calendar. The
 * three-argument form covers a single period by using begin as the end as well.
 */
package com.taltalix.erm;

import java.util.Calendar;

public class MonthlyCount
{
    private Calendar im_Begin;
    private Calendar im_End;
    private int im_Count;
    private String im_CountType;

    public MonthlyCount( Calendar begin, Calendar end, int count, String countType )
    {
        im_Begin = begin;
        im_End = end;
        im_Count = count;
        im_CountType = countType;
    }

    public MonthlyCount( Calendar begin, int count, String countType )
    {
        im_Begin = begin;
        // Both fields refer to the same Calendar object, so changing one changes the other.
        im_End = begin;
        im_Count = count;
        im_CountType = countType;
    }

    public void setCount( int count )
    {
        im_Count = count;
    }

    public int getCount()
    {
        return im_Count;
    }

    public Calendar getBegin()
    {
        return im_Begin;
    }

    public Calendar getEnd()
    {
        return im_End;
    }

    public String getCountType()
    {
        return im_CountType;
    }

    @Override
    public String toString()
    {
        // Calendar.MONTH is zero-based, so a March 2008 begin with count 5 prints "2008-2 : 5".
        return "" + im_Begin.get(Calendar.YEAR) + '-' + im_Begin.get(Calendar.MONTH) + " : " + im_Count;
    }
}
