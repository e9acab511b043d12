/*
 * Static helpers for the client: a date string from the server clock, simple URL and HTML encoding
 * and decoding, splitting delimited lines into a map, and a fatal error path that runs only once.
 * The fatal error path keeps its state in three static fields. So setFatalErrorListener and
 * disableSystemExitOnFatal only matter if they are called before the first fatalError, and every
 * later call returns at once.
 */
package com.taltalix;

import com.taltalix.connect.Request;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class iiiutils
{
    /**
     * Receives the message lines in place of the default stderr print and exit; fatalError calls
     * it at most once per run.
     */
    public interface FatalErrorListener
    {
        void fatalErrorOccurred(String[] sMessages);
    }

    private static FatalErrorListener    m_fatalErrorListener;
    private static boolean            m_bEnableSystemExit = true;
    /**
     * Latches true on the first fatalError and is never reset, so every later call does nothing.
     */
    private static boolean            m_bFatalErrorOccurred = false;

    // can't be instantiated
    private iiiutils() {}

    public static String getTodaysDate()
    {
        // The server-supplied calendar is formatted with Date.toString, so the text has that fixed
        // pattern in the JVM's default time zone.
        Calendar cal = datefield.getDateFromServer();

        return cal.getTime().toString();
    }

    public static String text2html(String s)
    {
        return Request.encode(s);
    }

    /**
     * Very simple URL decoder. Url encoding always start with
     * '%` so we can look for occurrences of '%' and then read
     * the next two characters and convert to a hex value.
     */
    public static String html2text(String s)
    {
        if (s == null)
        {
            return "";
        }
        StringBuffer buf = new StringBuffer(s.length());
        int len = s.length();
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            // '+' decodes to a space, so "a+b%41" becomes "a bA".
            if (c == '+')
            {
                buf.append(' ');
            }
            else if (c == '%')
            {
                // Each '%' must be followed by two hex digits; otherwise substring or parseInt
                // throws.
                int value = Integer.parseInt(s.substring(i + 1, i + 3), 16);
                buf.append((char)value);
                // Skips the two hex digits; the loop's own i++ moves past the last one.
                i = i + 2;
            }
            else
            {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Each element must be a String. The key is the text before the first delimiter and the value
     * is everything after it, so with '=' the line "a=b=c" gives key "a" and value "b=c". A line
     * without the delimiter becomes a key with an empty value, and a repeated key keeps the value
     * from its last line.
     */
    static public Map createMap(List lines, char delimiter)
    {
        Map map = new HashMap();
        Iterator i = lines.iterator();
        while (i.hasNext ())
        {
            String str = (String)i.next ();
            int index = str.indexOf(delimiter);
            if (index < 0)
            {
                map.put(str, "");
            }else{
                map.put(str.substring(0, index), str.substring(index + 1));
            }
        }

        return map;
    }

    public static void setFatalErrorListener(FatalErrorListener listener)
    {
        m_fatalErrorListener = listener;
    }

    public static void fatalError()
    {
        milstring ms = milstring.getInstance();
        String[] messages = new String[3];
        messages[0] = ms.getString("The server is not responding.");
        messages[1] = ms.getString("The client must be restarted.");
        messages[2] = ms.getString("If this problem persists, please contact Innovative.");

        fatalError(messages);
    }

    public static void disableSystemExitOnFatal()
    {
        m_bEnableSystemExit = false;
    }
    
    /**
     * With a listener set, the listener alone handles the error: nothing is printed and nothing
     * exits. Otherwise each line goes to stderr. Then, unless exit was disabled, the process ends
     * through AppContext when isWebSkin is true, or through System.exit.
     */
    public static void fatalError(String[] sMessages)
    {
        if (m_bFatalErrorOccurred)
        {
            return;
        }

        // The flag is set before notifying, so a listener that calls fatalError again does not
        // recurse.
        m_bFatalErrorOccurred = true;

        if (m_fatalErrorListener != null)
        {
            m_fatalErrorListener.fatalErrorOccurred(sMessages);
        }
        else
        {
            int len = sMessages.length;
            for (int i=0; i<len; i++)
            {
                System.err.println(sMessages[i]);
            }

            if (m_bEnableSystemExit)
            {
                if (AppContext.isWebSkin())
                {
                    AppContext.exitSierraWeb(true);
                }
                else
                {
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Very simple HTML encoder. Supports only a tiny subset of
     * the HTML specification.
     */
    public static String htmlEncode(String str)
    {
        StringBuffer buf = new StringBuffer(str.length() * 2);
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            // Only these five characters are replaced; "a<b & 'c'" becomes "a&lt;b &#38;
            // &#39;c&#39;".
            if ((ch == '<') || (ch == '>') || (ch == '&') || (ch == '"') || (ch == '\''))
            {
                switch (ch)
                {
                    case '<' :
                        buf.append("&lt;");
                        break;
                    case '>' :
                        buf.append("&gt;");
                        break;
                    case '&' :
                        buf.append("&#38;");
                        break;
                    case '"' :
                        buf.append("&quot;");
                        break;
                    case '\'' :
                        buf.append("&#39;");
                        break;
                }
            }
            else
            {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Very simple HTML unencoder. Supports only a tiny subset of
     * the HTML specification.
     */
    public static String htmlUnEncode(String str)
    {
        StringBuffer buf = new StringBuffer(str.length());
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            if (ch == '&')
            {
                // An '&' with no ';' anywhere after it is copied as a plain character.
                int semi = str.indexOf(';', i+1);
                if (semi == -1)
                {
                    buf.append(ch);
                }
                else
                {
                    // The candidate entity runs from '&' to the nearest following ';', so "x
                    // &lt;y" yields "x <y", and an unrecognised one such as "&nbsp;" is copied
                    // unchanged.
                    String substr = str.substring(i, semi + 1);
                    if (substr.equals("&lt;"))
                    {
                        buf.append("<");
                    }
                    else if (substr.equals("&gt;"))
                    {
                        buf.append(">");
                    }
                    else if (substr.equals("&apos;"))
                    {
                        buf.append("'");
                    }
                    else if (substr.equals("&quot;"))
                    {
                        buf.append("\"");
                    }
                    else if (substr.equals("&amp;"))
                    {
                        buf.append("&");
                    }
                    else
                    {
                        buf.append(substr);
                    }
                    // Jumps to the ';' so that the loop's i++ resumes after the whole sequence.
                    i = semi;
                }
            }
            else
            {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

}
