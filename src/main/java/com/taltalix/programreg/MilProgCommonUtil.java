/*
 * Supplies display formats read from environment settings and turns pipe-separated event strings
 * into EventOccurrence objects. The date and money formats fall back to fixed defaults when their
 * Env variables are unset. The money formatter is built once and kept in a static field.
 * getEventList runs each vector element through getEvent and keeps only the ones that parse.
 */
package com.taltalix.programreg;

import com.taltalix.calendar.EventOccurrence;
import com.taltalix.connect.moneyfmt;
import com.taltalix.local.Env;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MilProgCommonUtil
{

    /**
     * Null until the first getMoneyFormat call; after that the same instance is returned, so later
     * changes to MONEYFMT are not picked up.
     */
    private static moneyfmt      MONEY_FORMAT = null;

    public static String getDateFormat()
    {
        String sDateFmt = Env.getEnv("DATEFMT");
        if (sDateFmt == null || sDateFmt.isEmpty())
        {
            return "mdymo-dy-yr";
        }
        else
        {
            return sDateFmt;
        }
    }


    public static moneyfmt getMoneyFormat()
    {
        if (MONEY_FORMAT != null)
        {
            return MONEY_FORMAT;
        }

        String moneyfmtEnv = Env.getEnv("MONEYFMT");
        String formatString;
        // A MONEYFMT value shorter than three characters counts as unset, so the default format
        // string is used.
        if (moneyfmtEnv == null || moneyfmtEnv.length() < 3)
        {
            formatString = ",.2$";
        }
        else
        {
            formatString = moneyfmtEnv;
        }
        MONEY_FORMAT = new moneyfmt(formatString);
        return MONEY_FORMAT;
    }


    /**
     * Expects "timestamp|duration" with an optional third "conflict" token; any tokens after the
     * third are ignored. Returns null for null or empty input, fewer than two tokens, an invalid
     * timestamp or a duration that is not an integer.
     */
    public static EventOccurrence getEvent(String str)
    {
        if (str == null || str.length() == 0)
            return null;

        iiitok tok = new iiitok(str, "|");

        String str1 = null;
        String str2 = null;
        String conflict = null;
        if (tok.hasMoreTokens())
        {
            str1 = tok.nextToken();
        }
        if (tok.hasMoreTokens())
        {
            str2 = tok.nextToken();
        }
        if (tok.hasMoreTokens())
        {
            conflict = tok.nextToken();
        }

        if (str1 == null || str2 == null)
            return null;

        MilDenseTimestamp tstamp = new MilDenseTimestamp(str1);
        if (!tstamp.isValid())
            return null;

        int duration;
        try
        {
            duration = Integer.parseInt(str2);
        }
        catch (NumberFormatException nf)
        {
            System.err.println("can't covert string to int:" + str2);
            return null;
        }
        EventOccurrence event = new EventOccurrence(tstamp, duration);
        if (conflict != null)
            event.setConflict(conflict);

        return event;
    }


    /**
     * Each element must be a String or the cast throws. Entries that getEvent rejects are skipped,
     * so the list can be shorter than the vector, and it is empty for an empty vector.
     */
    public static List<EventOccurrence> getEventList(Vector eventProtoclDataVector)
    {
        List<EventOccurrence> list = new ArrayList<EventOccurrence>();

        for (int i = 0; i < eventProtoclDataVector.size(); i++)
        {
            String str = (String) eventProtoclDataVector.elementAt(i);
            EventOccurrence event = getEvent(str);
            if (event != null)
                list.add(event);
        }
        return list;
    }

}
