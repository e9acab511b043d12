/*
 * Translation table of key-to-string entries, loaded from the server's "getstrings" request as
 * key=value lines. A missing key falls back to its prefix before the last underscore, and the
 * result is recorded back into the map. Values have surrounding quotes stripped, and for display
 * the first '&' mnemonic marker is removed. formatRaw replaces %0 to %9 placeholders with
 * arguments.
 */
package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.ProtocolMethod;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerConnection;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractStringsResource
    implements Serializable, StringsResource
{
    /**
     * translateRaw writes fallback results into this map, so it must accept puts.
     */
    protected Map entries;

    protected AbstractStringsResource(Map entries)
    {
        this.entries = entries;
    }

    public String translate(String key)
    {
        // An entry that resolves to an empty string is shown as the key itself.
        String value = translateRaw(key);
        if (value.length() == 0)
            value = key;
        return removeMnemonic(value);
    }

    public String format(String formatKey, Object ... args)
    {
        // Works on the raw text, so a '&' in the format is kept.
        return formatRaw(translateRaw(formatKey), args);
    }

    public void addAll(Map newEntries)
    {
        entries.putAll(newEntries);
    }


    /**
     * For example, with only "save" defined, "save_button" misses, recurses to "save" and stores
     * that value under "save_button"; a key with no underscore resolves to itself.
     */
    protected String translateRaw(String key)
    {
        String value = (String)entries.get(key);
        if (value == null)
        {
            // Try the "parent" key, i.e. the part before the last '_'.
            int index;
            if ((index = key.lastIndexOf('_')) > -1)
                value = translateRaw( key.substring(0,index) );
            else
                value = key;
            // Caches the fallback, so later lookups hit the map directly; subclasses can override
            // this to change that.
            handleMissingKey(key, value);
        }

        // Remove any surrounding quotes.
        value = value.trim();
        // Quotes are stripped only when the trimmed text both starts and ends with '"' and is at
        // least two characters long, so "\"ok\"" becomes ok and "\"\"" becomes empty.
        int i = value.indexOf('"');
        if (i == 0)
        {
            i = value.lastIndexOf('"');
            if (i == (value.length()-1) && 1 <= i)
                value = value.substring(1, i);
        }

        return value;
    }

    protected void handleMissingKey(String key, String value)
    {
        entries.put(key, value);
    }

    public static String removeMnemonic(String s)
    {
        // Only the first '&' is removed, so "&File" becomes "File".
        int i = s.indexOf('&');
        if (i < 0)
            return s;
        StringBuffer buf = new StringBuffer(s);
        buf.deleteCharAt(i);
        return buf.toString();
    }

    /**
     * Each % followed by a digit d is replaced by args[d], and \% yields a literal %; for example,
     * "a %0 b %1" with ("x", "y") gives "a x b y".
     */
    public static String formatRaw(String format, Object ... args)
    {
        StringBuffer buf = new StringBuffer();
        int nVarIndex = -1, nArgIndex = -1, nLastIndex = 0;
        try
        {
            while ( (nVarIndex = format.indexOf('%', nLastIndex)) > -1 )
            {
                // Handle the special escape-sequence case.
                if (nVarIndex > 0 && format.charAt(nVarIndex-1) == '\\')
                {
                    // Write the '%' as text, without the backslash.
                    buf.append(format.substring(nLastIndex, Math.max(nLastIndex, nVarIndex - 1)));
                    buf.append('%');
                    nLastIndex = nVarIndex + 1;
                    // Stop if the '%' was the last character.
                    if (format.length() == nLastIndex)
                        break;
                    continue;
                }
                buf.append(format.substring(nLastIndex, nVarIndex));
                // Only the single character after '%' is read as the index, so %0 to %9 are the
                // placeholders that can be addressed.
                nArgIndex = format.charAt(nVarIndex+1) - '0';
                buf.append(args[nArgIndex]);
                nLastIndex = nVarIndex + 2;
            }
        }
        // Missing argument: keep what has been built so far.
        catch (ArrayIndexOutOfBoundsException ae)
        {
        }
        // A '%' with no argument index after it.
        catch (StringIndexOutOfBoundsException se)
        {
            // Emptying the format makes the tail step append nothing.
            format = "";
        }
        // Appends whatever text follows the last handled placeholder.
        if (nLastIndex < format.length())
            buf.append(format.substring(nLastIndex));
        return buf.toString();
    }

    /**
     * A null program is sent as an empty string. A null URL context is treated as empty.
     */
    public static Map loadStrings(ServerConnection conn, String urlContext, String program, String lang)
    {
        Request req = new Request("getstrings");
        req.put("program", (program != null ? program : ""));
        req.put("lang", lang);
        // Posts to the URL context plus "/MILDATA", and createMap parses the reply.
        Response response = Response.create( conn.send(ProtocolMethod.POST, (urlContext != null ? urlContext : "") + "/MILDATA", req) );
        return createMap(response);
    }

    public static Map loadStrings(ApplicationContext context, String lang)
    {
        Map entries = new Hashtable(501);
        // A null context returns an empty map without sending a request.
        if (context == null)
            return entries;

        Request req = new Request("getstrings");
        req.put("program", context.getProgramName());
        // A null lang falls back to the context's own language.
        req.put("lang", (lang != null) ? lang : context.getLanguage());

        Response response = context.sendDataRequest(req);

        return createMap(response);
    }

    private static Map createMap(Response response)
    {
        Map entries = new Hashtable(501);
        // A missing response, or one whose status is not OK, gives an empty map.
        if (response != null && response.statusOK())
        {
            List strings = (List)response.get("strings");
            if (strings != null)
            {
                Iterator iter = strings.iterator();
                while (iter.hasNext())
                {
                    String s = (String)iter.next();
                    int i;
                    // Splits at the first '=', so "a=b=c" maps key a to "b=c"; a line ending in
                    // '=' or containing no '=' maps to an empty string.
                    if ((i = s.indexOf("=")) > -1)
                    {
                        if (i+1 == s.length())
                            entries.put(s.substring(0,i), "");
                        else
                            entries.put(s.substring(0,i), s.substring(i+1));
                    }
                    else
                    {
                        entries.put(s, "");
                    }
                }
            }
        }
        return entries;
    }

    public boolean equals(Object o)
    {
        // Equal when both hold equal entry maps, whatever their subclasses.
        if (!(o instanceof AbstractStringsResource))
            return false;
        AbstractStringsResource other = (AbstractStringsResource)o;
        if (other.entries.equals(this.entries))
            return true;
        return false;
    }
}
