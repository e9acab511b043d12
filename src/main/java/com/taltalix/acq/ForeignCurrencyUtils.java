package com.taltalix.acq;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.moneyfmt;

/**
 * This class can hold various utility methods for working
 * with multi-catalog foreign currency.
 *
 **/

public final class ForeignCurrencyUtils
{
    private ForeignCurrencyUtils()
    {
    } // do not allow instantiation

    /**
     * This locates the index of the amount in a single string
     * which is made up of a currency code and an amount. The amount
     * may have formatting characters such as decimal points and
     * thousands separators in it, as well as currency sign characters.
     * The return value is the index of the start of the amount,
     * or -1 if no code of one to three characters precedes it.
     *
     **/
    private static int indexOfAmount(final String s)
    {
        int loc = -1;

        for (int i = 0; i < s.length(); i++)
        {
            if (Character.isDigit(s.charAt(i)))
            {
                if (i > 0 && ('-' == s.charAt(i-1)))
                {
                    --i;
                }

                if (0 != i)
                {
                    if (i <= 3)
                    {
                        loc = i;
                    }
                }
                break;
            }
        }
        return loc;
    }

    /**
     * This parses the foreign currency code out of a
     * single string which contains both it and the
     * foreign currency amount.  If a code is not found,
     * an empty string is returned; this is not considered
     * a failure.
     *
     **/
    public static String parseCurrencyCode(final String s)
    {
        String sCode = "";

        if (s != null && s.length() > 0)
        {
            int i = indexOfAmount(s);
            if (i > 0)
                sCode = s.substring(0, i);
        }
        return sCode;
    }

    /**
     * This parses the foreign currency amount out of a single
     * string which contains both it and the foreign currency
     * code.
     *
     **/
    public static String parseAmount(final String s)
    {
        String sAmount = "";

        if (s != null && s.length() > 0)
        {
            int i = indexOfAmount(s);
            if (i > 0)
                sAmount = s.substring(i);
        }
        return sAmount;
    }

    /**
     * Given a valid code, get a moneyfmt that is appropriate
     * for the currency of the code.  Without a code, the local
     * format is returned; if the server lookup fails, a format
     * is built from the code alone.
     *
     **/
    public static moneyfmt getFormat(ApplicationContext context, String sCode)
    {
        // The account unit is sent with the code, so the format lookup is tied to that unit.
        final int iAcctunit = context.getAcctunit();

        // The literal "Local Currency" is treated like a missing code.
        if (sCode == null || sCode.length() == 0 || sCode.equals("Local Currency"))
            return moneyfmt.getLocalFormat();

        Request req = new Request("forcur_fmt");
        req.put("code", sCode);
        req.put("acctunit", iAcctunit);

        Response response = context.sendDataRequest(req);
        // A response with no status counts as an error. In that case the format is built from the
        // code alone.
        final String sStatus = response.getString("status", "error");
        return sStatus.equals("error")? moneyfmt.getFormat(sCode) : moneyfmt.getFormat(response);
    }
}
