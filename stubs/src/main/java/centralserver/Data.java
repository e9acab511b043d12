/*
 * Stand-in for the library's central server: the data it holds and changes (logins, system
 * options, field and code tables, strings, records and their locks), loaded from a plain text file.
 */
package centralserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data file is a list of sections. A section starts with a line "[kind]" or "[kind name]";
 * the lines after it, up to the next section, belong to it. Lines starting with '#' and empty
 * lines are skipped. ${host}, ${port} and ${dataport} in a line stand for the server's own.
 * Sections read as settings hold key=value lines (a key may repeat); the others are kept as lines.
 */
public class Data
{
    /** Sections by "kind" or "kind name", each as its lines in file order. */
    private final Map<String, List<String>> sections = new LinkedHashMap<String, List<String>>();

    /** Records by record ID ("b1000001"), each as its field lines in the milrec_fldlist form. */
    final Map<String, List<String>> records = new LinkedHashMap<String, List<String>>();

    /** Record locks: record ID to the session that busied it. */
    final Map<String, Session> locks = new HashMap<String, Session>();

    /** File locks (lockfile): file name to the session that locked it. */
    final Map<String, Session> fileLocks = new HashMap<String, Session>();

    /** Option files saved by the client: "login/file" to lines. */
    final Map<String, List<String>> savedOptionFiles = new HashMap<String, List<String>>();

    /** When the data was loaded, the date of the files it holds from the start (bind files). */
    final long loaded = System.currentTimeMillis();

    public static Data load(Reader in, String host, int port, int dataPort) throws IOException
    {
        Data data = new Data();
        Set<String> named = new HashSet<String>();
        BufferedReader reader = new BufferedReader(in);
        List<String> current = null;
        String line;
        while ((line = reader.readLine()) != null)
        {
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            if (current == null && line.startsWith("include="))
            {
                // The shipped data this file adds to: its sections first, this file's lines after theirs.
                InputStream base = Data.class.getResourceAsStream("/centralserver/" + line.substring(8).trim());
                try { data = load(base, host, port, dataPort); }
                finally { base.close(); }
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]"))
            {
                String name = line.substring(1, line.length() - 1).trim();
                Map<String, List<String>> map = name.startsWith("record ") ? data.records : data.sections;
                String key = name.startsWith("record ") ? name.substring("record ".length()).trim() : name;
                current = named.add(name) && map.containsKey(key) ? map.get(key) : new ArrayList<String>();
                map.put(key, current);
                continue;
            }
            if (current == null)
                continue;
            current.add(line.replace("${host}", host)
                            .replace("${port}", String.valueOf(port))
                            .replace("${dataport}", String.valueOf(dataPort)));
        }
        return data;
    }

    /** The record ID as the data keys it: no leading '.', campus or check digit. */
    String key(String recnum)
    {
        String id = Targets.nz(recnum).trim().toLowerCase();
        if (id.startsWith("."))
            id = id.substring(1);
        if (id.indexOf('@') > 0)
            id = id.substring(0, id.indexOf('@'));
        if (!records.containsKey(id) && id.length() > 1 && records.containsKey(id.substring(0, id.length() - 1)))
            id = id.substring(0, id.length() - 1);
        return id;
    }

    /** The items checked out to a patron (those that link to it), in the order the data holds them. */
    List<String> itemsOf(String patron)
    {
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : records.entrySet())
        {
            if (e.getKey().startsWith("i") && e.getValue() != null && e.getValue().contains("^:" + patron))
                items.add(e.getKey());
        }
        return items;
    }

    /** An order's payments ([orderpayments]): order, paid date, invoice date, invoice number, amount in cents. */
    List<String[]> orderPayments(String order)
    {
        List<String[]> paid = new ArrayList<String[]>();
        for (String line : lines("orderpayments") != null ? lines("orderpayments") : new ArrayList<String>())
        {
            String[] p = line.split("\\|");
            if (p.length >= 5 && key(p[0]).equals(order))
                paid.add(p);
        }
        return paid;
    }

    /** The ID a new record of the type gets: after the highest of its type held (deleted ones count). */
    String nextId(String rectype)
    {
        int last = 1000000;
        for (String id : records.keySet())
        {
            if (id.startsWith(rectype) && id.length() > rectype.length())
                last = Math.max(last, CentralServer.parseInt(id.substring(rectype.length()), 0));
        }
        return rectype + (last + 1);
    }

    /** The record whose barcode field (b) holds the barcode, or null. */
    String recordByBarcode(String barcode)
    {
        for (Map.Entry<String, List<String>> record : records.entrySet())
        {
            for (String line : record.getValue() != null ? record.getValue() : new ArrayList<String>())
            {
                if (line.startsWith("b:") && line.endsWith(":" + barcode))
                    return record.getKey();
            }
        }
        return null;
    }

    /** The items of a record: an item itself, else the items attached to it. */
    List<List<String>> items(String record)
    {
        List<List<String>> items = new ArrayList<List<String>>();
        for (Map.Entry<String, List<String>> e : records.entrySet())
        {
            if (e.getKey().startsWith("i") && e.getValue() != null
                && (e.getKey().equals(record) || e.getValue().contains("^:" + record)))
                items.add(e.getValue());
        }
        return items;
    }

    /**
     * The loan rule of an item lent to a patron: that of the first line of the loan rule
     * determiner ([genrecfile ruledet]: rule|location|patron types|item types, * for any) that
     * takes the item's location (79), the patron's type (47) and the item's type (61); -1 when none does.
     */
    int loanRule(List<String> item, List<String> patron)
    {
        for (String line : lines("genrecfile ruledet") != null ? lines("genrecfile ruledet") : new ArrayList<String>())
        {
            String[] t = Arrays.copyOf(line.split("\\|", -1), 4);
            if (("*".equals(t[1]) || field(item, "79:") != null && field(item, "79:").equals(t[1])) && inRange(t[2], field(patron, "47:"))
                && inRange(t[3], field(item, "61:")))
                return CentralServer.parseInt(t[0], -1);
        }
        return -1;
    }

    /**
     * A fixed field's value as the server keeps it: an amount (type $ in [table fixfld]) as the data
     * gives it, "12.00" where the client sends "$12.00", and a number or code (type n, a location)
     * without the blanks the client's code lists pad it with.
     */
    String kept(String fixnum, String value)
    {
        for (String line : lines("table fixfld") != null ? lines("table fixfld") : new ArrayList<String>())
        {
            String[] t = line.split("\\|");
            if (t.length > 5 && t[0].equals(fixnum))
                return kept(t, value);
        }
        return value;
    }

    /** kept, for the field of a [table fixfld] line already split. */
    static String kept(String[] fixfld, String value)
    {
        return fixfld.length < 6 ? value : fixfld[5].equals("$") ? value.replaceAll("[$,]", "")
               : fixfld[5].equals("n") ? value.trim() : value;
    }

    /** Whether a code number is in a range of the parameter tables ("0-2", "0,2"; * for any). */
    private static boolean inRange(String range, String code)
    {
        return "*".equals(range) || range != null && code != null
               && new com.taltalix.util.IntegerRange(range).contains(CentralServer.parseInt(code, -1));
    }

    /** The loan days of a loan rule ([genrecfile loanrule]: rule|name|loan days|...), 0 for none. */
    int loanDays(int rule)
    {
        return loanRuleValue(rule, 2);
    }

    /** A column of a loan rule ([genrecfile loanrule]: rule|name|loan days|renewals|overdue fine in cents a day), 0 for none. */
    int loanRuleValue(int rule, int column)
    {
        for (String line : lines("genrecfile loanrule") != null ? lines("genrecfile loanrule") : new ArrayList<String>())
        {
            String[] t = line.split("\\|", -1);
            if (t.length > column && t[0].equals(String.valueOf(rule)))
                return CentralServer.parseInt(t[column], 0);
        }
        return 0;
    }

    /** The rest of a record's first line that starts with prefix ("10:", "^:b"...), or null. */
    static String field(List<String> record, String prefix)
    {
        for (String line : record != null ? record : new ArrayList<String>())
        {
            if (line.startsWith(prefix))
                return line.substring(prefix.length());
        }
        return null;
    }

    /** Sets a record's first line that starts with prefix to prefix and value, or adds the line. */
    static void set(List<String> record, String prefix, String value)
    {
        for (int i = 0; i < record.size(); i++)
        {
            if (record.get(i).startsWith(prefix))
            {
                record.set(i, prefix + value);
                return;
            }
        }
        record.add(prefix + value);
    }

    public static Data load(InputStream in, String host, int port, int dataPort) throws IOException
    {
        return load(new InputStreamReader(in, StandardCharsets.UTF_8), host, port, dataPort);
    }

    /** The lines of a section, or null when the data has no such section. */
    public List<String> lines(String section)
    {
        return sections.get(section);
    }

    /** The key=value lines of a section as a map (the last of a repeated key wins). */
    public Map<String, String> settings(String section)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        List<String> lines = sections.get(section);
        if (lines != null)
        {
            for (String line : lines)
            {
                int index = line.indexOf('=');
                if (index > 0)
                    map.put(line.substring(0, index), line.substring(index + 1));
            }
        }
        return map;
    }

    /** Every value of a key in a settings section, in file order. */
    public List<String> values(String section, String key)
    {
        List<String> values = new ArrayList<String>();
        List<String> lines = sections.get(section);
        if (lines != null)
        {
            for (String line : lines)
            {
                if (line.startsWith(key + "="))
                    values.add(line.substring(key.length() + 1));
            }
        }
        return values;
    }

    public String setting(String section, String key, String dflt)
    {
        String value = settings(section).get(key);
        return value != null ? value : dflt;
    }

    /** The login section for a user name, or null when there is no such login. */
    public Map<String, String> login(String username)
    {
        if (username == null || !sections.containsKey("login " + username))
            return null;
        return settings("login " + username);
    }

    /**
     * The value of a system option from the [eo] lines ("x|program|group|name|type|value"): the
     * entry for the program, else one for any program ("*"), else null.
     */
    public String eo(String name, String program)
    {
        String any = null;
        List<String> lines = sections.get("eo");
        if (lines == null)
            return null;
        for (String line : lines)
        {
            String[] tokens = line.split("\\|", 6);
            if (tokens.length < 6 || !tokens[3].equals(name))
                continue;
            if (program != null && tokens[1].equals(program))
                return tokens[5];
            if (tokens[1].equals("*") && any == null)
                any = tokens[5];
        }
        return any;
    }

    /** The names after "kind " of the sections of a kind ("template b default" gives "b default"), in file order. */
    public List<String> names(String kind)
    {
        List<String> names = new ArrayList<String>();
        for (String section : sections.keySet())
        {
            if (section.startsWith(kind + " "))
                names.add(section.substring(kind.length() + 1));
        }
        return names;
    }

    /** Every system option of the [eo] lines that a program sees: its own entries over those for any program. */
    public Map<String, String> eos(String program)
    {
        Map<String, String> any = new LinkedHashMap<String, String>();
        Map<String, String> own = new LinkedHashMap<String, String>();
        List<String> lines = sections.get("eo");
        if (lines != null)
        {
            for (String line : lines)
            {
                String[] tokens = line.split("\\|", 6);
                if (tokens.length < 6)
                    continue;
                if (program != null && tokens[1].equals(program) && !own.containsKey(tokens[3]))
                    own.put(tokens[3], tokens[5]);
                else if (tokens[1].equals("*") && !any.containsKey(tokens[3]))
                    any.put(tokens[3], tokens[5]);
            }
        }
        any.putAll(own);
        return any;
    }

    /** Removes a section. */
    public void remove(String section)
    {
        sections.remove(section);
    }

    /** Replaces the lines of a section, or adds the section. */
    public void replace(String section, List<String> lines)
    {
        sections.put(section, new ArrayList<String>(lines));
    }

    /** Replaces or adds one key=value line of a settings section. */
    public void put(String section, String key, String value)
    {
        List<String> lines = sections.get(section);
        if (lines == null)
        {
            lines = new ArrayList<String>();
            sections.put(section, lines);
        }
        for (int i = 0; i < lines.size(); i++)
        {
            if (lines.get(i).startsWith(key + "="))
            {
                lines.set(i, key + "=" + value);
                return;
            }
        }
        lines.add(key + "=" + value);
    }
}
