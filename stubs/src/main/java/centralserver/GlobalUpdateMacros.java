/*
 * Stand-in for the library's central server: Global Update's command macros (Command input, File >
 * Load (Server), Save (Server), Save As (Server)): the macro names (cat_getmacronames), a macro's
 * field operations (cat_getmacro) and a macro saved under its name (cat_saverecopmacro), kept as
 * [recopmacro NAME] sections, one operation a line, its tokens joined by "^A" (sent joined by
 * CTRL-A, as the client writes them); its preview and apply (cat_applyrecopmacroonerecord,
 * cat_applyMacroToRecords, cat_getApplyPartitionSize) run the add-to-end, add-to-beginning, change and
 * delete operations on the record's fields in the data, counted for its Statistics (cat_getstats:
 * records changed and not, fields changed, by login, from the run's BEGIN); cat_setMacroRecords and
 * clearworkreccache_addExemptions only tell the server which records and commands.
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
            for (int i = fields.size() - 1; i >= 0; i--)
            {
                String field = fields.get(i);
                // a varfield: tag:-127:MARC tag, indicators and content
                String[] parts = field.split(":", 3);
                if (parts.length < 3 || !parts[1].equals("-127") || parts[2].length() < 5
                    || (op[1].length() > 0 && !parts[0].equals(op[1]))
                    || (op[2].length() > 0 && !parts[2].startsWith(op[2])))
                    continue;
                String head = parts[0] + ":" + parts[1] + ":" + parts[2].substring(0, 5);
                String content = parts[2].substring(5);
                String changed = content;
                if (op[0].equals("N"))
                    changed = content + op[14];
                else if (op[0].equals("B"))
                    changed = op[14] + content;
                else if (op[0].equals("C") && op[5].length() > 0)
                    changed = content.replace(op[5], op[14]);
                else if (op[0].equals("D"))
                {
                    fields.remove(i);
                    changes++;
                    continue;
                }
                if (!changed.equals(content))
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
