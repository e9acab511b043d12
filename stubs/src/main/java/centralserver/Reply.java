/*
 * Stand-in for the library's central server: one reply in the milproto line form
 * ("begin=", key=value lines, lists between "key=__listbegin__" and "__listend__", "end=").
 */
package centralserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Reply
{
    private final List<String> lines = new ArrayList<String>();

    public Reply put(String key, Object value)
    {
        // Values go out as they are; a line break would end the value early.
        lines.add(key + "=" + String.valueOf(value).replace('\n', ' ').replace('\r', ' '));
        return this;
    }

    public Reply list(String key, Collection<String> items)
    {
        lines.add(key + "=__listbegin__");
        if (items != null)
            lines.addAll(items);
        lines.add("__listend__");
        return this;
    }

    /** The messages of a warning, each "id|type|flag|flags|title|text", for the client to answer. */
    public Reply mesglist(String... messages)
    {
        lines.add("mesglist=__mesglistbegin__");
        lines.addAll(java.util.Arrays.asList(messages));
        lines.add("__mesglistend__");
        return this;
    }

    public String get(String key)
    {
        for (String line : lines)
        {
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1);
        }
        return null;
    }

    public String toText()
    {
        StringBuilder buf = new StringBuilder("begin=\n");
        for (String line : lines)
            buf.append(line).append('\n');
        buf.append("end=\n");
        return buf.toString();
    }

    static Reply ok()
    {
        return new Reply().put("status", "ok");
    }

    static Reply error(String message)
    {
        return new Reply().put("status", "error").put("message", message);
    }

    /** The record is held by another connection's session. */
    static Reply busy(String id, Session holder)
    {
        return new Reply().put("status", "busy").put("message", "Record " + id + " is in use by " + holder.username);
    }

    /** Empty columns for a table reply by columns. */
    static List<List<String>> columns(int n)
    {
        List<List<String>> columns = new ArrayList<List<String>>();
        for (int i = 0; i < n; i++)
            columns.add(new ArrayList<String>());
        return columns;
    }

    /** A row added to the columns. */
    static void add(List<List<String>> columns, String... values)
    {
        for (int i = 0; i < values.length; i++)
            columns.get(i).add(values[i]);
    }

    /** A table by columns, as a miltablemodel reads it: names, coltypes, then a list a column. */
    static Reply table(String[] names, String types, List<List<String>> columns)
    {
        Reply reply = Reply.ok().put("names", String.join("|", names)).put("coltypes", types);
        for (int i = 0; i < names.length; i++)
            reply.list(names[i], columns.get(i));
        return reply;
    }
}
