/*
 * Stand-in for the library's central server: Global Update's command macros (Command input, File >
 * Load (Server), Save (Server), Save As (Server)): the macro names (cat_getmacronames), a macro's
 * field operations (cat_getmacro) and a macro saved under its name (cat_saverecopmacro), kept as
 * [recopmacro NAME] sections, one operation a line, its tokens joined by "^A" (sent joined by
 * CTRL-A, as the client writes them); its preview and apply (cat_applyrecopmacroonerecord,
 * cat_applyMacroToRecords, cat_getApplyPartitionSize) run each command of the command list (change,
 * replace or delete subfield, delete, insert, fixed-length and special field, delete duplicate, add to
 * beginning or end, copy, MARC to non-MARC and back) on the record's fields in the data, counted for
 * its Statistics (cat_getstats: records changed and not, fields changed, by login, from the run's
 * BEGIN); cat_setMacroRecords and clearworkreccache_addExemptions only tell the server which records
 * and commands.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GlobalUpdateMacros extends Part
{
    private static final String SEPARATOR = "\001";

    /** The last run's counts, by login: records changed, records not changed, fields changed. */
    private final Map<String, int[]> stats = new java.util.HashMap<String, int[]>();

    GlobalUpdateMacros(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String name = Targets.nz(Targets.str(request, "recopname"));
        if (target.equals("cat_getmacronames"))
            return Reply.ok().put("recopnames", String.join(SEPARATOR, data.names("recopmacro")));
        if (target.equals("cat_getmacro"))
        {
            List<String> lines = data.lines("recopmacro " + name);
            if (lines == null)
                return Reply.error("No macro " + name);
            List<String> fldops = new ArrayList<String>();
            for (String line : lines)
                fldops.add(line.replace("^A", SEPARATOR));
            return Reply.ok().list("fldops", fldops);
        }
        if (target.equals("cat_saverecopmacro"))
        {
            if (name.length() == 0)
                return Reply.error("No macro name");
            List<String> lines = new ArrayList<String>();
            for (String fldop : Targets.list(request, "fldops"))
                lines.add(fldop.replace(SEPARATOR, "^A"));
            data.replace("recopmacro " + name, lines);
            return Reply.ok();
        }
        if (target.equals("cat_setMacroRecords") || target.equals("clearworkreccache_addExemptions"))
            return Reply.ok();
        if (target.equals("cat_getApplyPartitionSize"))
            return Reply.ok().put("size", data.setting("globalupdate", "applypartitionsize", "100"));
        int[] counts = stats.get(session.username);
        if (target.equals("cat_getstats"))
        {
            counts = counts != null ? counts : new int[3];
            return Reply.ok().put("changed", String.valueOf(counts[0])).put("unchanged", String.valueOf(counts[1]))
                             .put("busy", "0").put("fldchanges", String.valueOf(counts[2]));
        }
        if (target.equals("cat_applyMacroToRecords"))
        {
            for (String record : Targets.list(request, "records"))
                count(counts, apply(name, record, true));
            return Reply.ok();
        }
        if (target.equals("cat_applyrecopmacroonerecord"))
        {
            String record = Targets.nz(Targets.str(request, "record"));
            if (record.equals("BEGIN"))
                stats.put(session.username, new int[3]);
            if (record.equals("BEGIN") || record.equals("END"))
                return Reply.ok();
            if (data.lines("recopmacro " + name) == null)
                return Reply.error("No macro " + name);
            boolean doChanges = "true".equals(Targets.str(request, "dochanges"));
            String result = apply(name, record, doChanges);
            if (doChanges)
                count(counts, result);
            return result == null ? Reply.error("No record " + record) : Reply.ok().put("result", result);
        }
        return null;
    }

    /** Counts a record the run changed (its result ends in the number of fields changed). */
    private static void count(int[] counts, String result)
    {
        if (counts == null || result == null)
            return;
        int changes = Integer.parseInt(result.substring(result.lastIndexOf('\004') + 1));
        counts[changes > 0 ? 0 : 1]++;
        counts[2] += changes;
    }

    /** A field's new MARC tag and indicators (op 11 to 13), each kept from was (its first five characters) when not given. */
    private static String head(String[] op, String was)
    {
        return (op[11].length() == 3 ? op[11] : was.substring(0, 3)) + (op[12].length() == 1 ? op[12] : was.substring(3, 4))
            + (op[13].length() == 1 ? op[13] : was.substring(4, 5));
    }

    /**
     * Runs the macro on one record ("recid&tag&len&occur" as the range gives it), on a copy unless
     * doChanges, and gives the preview row: record ID, CTRL-A, its fields (CTRL-B between them),
     * CTRL-D, the range entry, CTRL-D, the number of fields changed.
     */
    private String apply(String name, String entry, boolean doChanges)
    {
        String id = data.key(entry.indexOf('&') >= 0 ? entry.substring(0, entry.indexOf('&')) : entry);
        List<String> record = data.records.get(id);
        List<String> lines = data.lines("recopmacro " + name);
        if (record == null || lines == null)
            return null;
        List<String> fields = doChanges ? record : new ArrayList<String>(record);
        int changes = 0;
        for (String line : lines)
        {
            String[] op = line.split("\\^A", -1);
            if (op.length < 16)
                continue;
            if (op[0].equals("I"))
            {
                // Insert: a field of the new tag, MARC tag and indicators (blank when not given), the replacement its text.
                fields.add((op[10].length() > 0 ? op[10] : "y") + ":-127:" + head(op, "     ") + op[14]);
                changes++;
                continue;
            }
            if (op[0].equals("S"))
            {
                // Change fixed-length field op[1] from op[5] (any when empty or ".") to the replacement.
                for (int i = 0; i < fields.size(); i++)
                {
                    String value = fields.get(i).startsWith(op[1] + ":") ? fields.get(i).substring(op[1].length() + 1) : null;
                    if (value != null && (op[5].length() == 0 || op[5].equals(".") || value.equals(op[5])) && !value.equals(op[14]))
                    {
                        fields.set(i, op[1] + ":" + op[14]);
                        changes++;
                    }
                }
                continue;
            }
            List<String> seen = new ArrayList<String>();
            for (int i = fields.size() - 1; i >= 0; i--)
            {
                String field = fields.get(i);
                String[] parts = field.split(":", 3);
                if (op[0].equals("M") && parts.length == 3 && !parts[1].equals("-127") && !Character.isDigit(parts[0].charAt(0))
                    && (op[1].length() == 0 || parts[0].equals(op[1])))
                {
                    // Non-MARC field to MARC: it takes the new MARC tag and indicators.
                    fields.set(i, parts[0] + ":-127:" + head(op, "     ") + parts[2]);
                    changes++;
                    continue;
                }
                // a varfield: tag:-127:MARC tag, indicators and content
                if (parts.length < 3 || !parts[1].equals("-127") || parts[2].length() < 5
                    || (op[1].length() > 0 && !parts[0].equals(op[1]))
                    || (op[2].length() > 0 && !parts[2].startsWith(op[2]))
                    || (op[3].length() > 0 && parts[2].charAt(3) != op[3].charAt(0))
                    || (op[4].length() > 0 && parts[2].charAt(4) != op[4].charAt(0)))
                    continue;
                String head = parts[0] + ":" + parts[1] + ":" + parts[2].substring(0, 5);
                String content = parts[2].substring(5);
                String changed = content;
                if (op[0].equals("N"))
                    changed = content + op[14];
                else if (op[0].equals("B"))
                    changed = op[14] + content;
                else if ((op[0].equals("C") || op[0].equals("L")) && op[5].length() > 0)
                    changed = content.replace(op[5], op[14]);
                else if (op[0].equals("E") && op[5].length() > 0)
                    changed = content.replaceAll(java.util.regex.Pattern.quote(op[5]) + "[^|]*", "");
                else if (op[0].equals("P") && parts[2].startsWith(op[7]))
                {
                    // Special field: the replacement written at the offset, where the target (any when empty or ".") stands.
                    int at = Math.min(CentralServer.parseInt(op[9], 0), content.length());
                    if (op[5].length() == 0 || op[5].equals(".") || content.startsWith(op[5], at))
                        changed = content.substring(0, at) + op[14] + content.substring(Math.min(content.length(), at + op[14].length()));
                }
                else if (op[0].equals("A"))
                {
                    // MARC field to non-MARC: its MARC tag and indicators go.
                    fields.set(i, parts[0] + ":1:" + content);
                    changes++;
                    continue;
                }
                else if (op[0].equals("O"))
                {
                    // Copy: a copy with the new tag, MARC tag and indicators follows it.
                    fields.add(i + 1, (op[10].length() > 0 ? op[10] : parts[0]) + ":-127:" + head(op, parts[2]) + content);
                    changes++;
                    continue;
                }
                if (op[0].equals("D") || op[0].equals("U") && seen.contains(parts[0] + parts[2]))
                {
                    // Delete; Delete duplicate field: one of two alike (the loop runs from the last).
                    fields.remove(i);
                    changes++;
                    continue;
                }
                seen.add(parts[0] + parts[2]);
                if (op[0].equals("C") && (op[10].length() + op[11].length() + op[12].length() + op[13].length()) > 0)
                    head = (op[10].length() > 0 ? op[10] : parts[0]) + ":-127:" + head(op, parts[2]);
                if (!(head + changed).equals(field))
                {
                    fields.set(i, head + changed);
                    changes++;
                }
            }
        }
        StringBuilder shown = new StringBuilder();
        for (String field : fields)
        {
            String[] parts = field.split(":", 3);
            if (parts.length == 3 && parts[1].equals("-127"))
                shown.append(shown.length() > 0 ? "\002" : "").append(parts[2]);
        }
        return id + SEPARATOR + shown + "\004" + entry + "\004" + changes;
    }
}
