/*
 * Stand-in for the library's central server: Create Lists' saved sorts, list formats and export
 * formats (Saved Sorts, Saved Lists, Saved Exports, and the Save and Apply buttons of Sort, List
 * and Export Records): boolsort*, boollist*, boollistexp* and their count, maximum and delete
 * targets. Each format keeps the settings the client saved with it (the request's keys) and gives
 * them back; [boolformats] holds the formats saved at the start (format=kind|name|template 0 or
 * 1|key=value;...) and max= how many of a kind may be saved. Kept in memory while the stand-in runs.
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SavedFormats extends Part
{
    /** Per kind: its targets' names (init, list, max, set, get, delete) and its list keys. */
    private static final String[][] KINDS = {
        { "sort", "boolsortinit", "boolsortlist", "boolmaxsort", "boolsort_set_sort", "boolsort_get_sort", "booldeletesort", "Sort" },
        { "list", "boollistinit", "boollist_list", "boolmaxlist", "boollist_set_list", "boollist_get_list", "booldeletelist", "List" },
        { "listexp", "boollistexpinit", "boollistexp_list", "boolmaxlistexp", "boollistexp_set_list", "boollistexp_get_list",
          "booldeletelistexp", "ListExp" } };

    /** Per kind, the formats by name: their settings, "template" among them. */
    private final Map<String, Map<String, Map<String, String>>> formats = new HashMap<String, Map<String, Map<String, String>>>();

    SavedFormats(CentralServer server)
    {
        super(server);
        for (String[] kind : KINDS)
            formats.put(kind[0], new LinkedHashMap<String, Map<String, String>>());
        for (String line : data.values("boolformats", "format"))
        {
            String[] t = line.split("\\|", 4);
            if (t.length < 4 || !formats.containsKey(t[0]))
                continue;
            Map<String, String> settings = new LinkedHashMap<String, String>();
            for (String setting : t[3].split(";"))
            {
                int eq = setting.indexOf('=');
                if (eq > 0)
                    settings.put(setting.substring(0, eq), setting.substring(eq + 1));
            }
            settings.put("template", t[2]);
            formats.get(t[0]).put(t[1], settings);
        }
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        for (String[] kind : KINDS)
        {
            int at = java.util.Arrays.asList(kind).indexOf(target);
            if (at > 0 && at < 7)
                return answer(kind, at, request);
        }
        return null;
    }

    private Reply answer(String[] kind, int at, Map<String, Object> request)
    {
        Map<String, Map<String, String>> saved = formats.get(kind[0]);
        int max = CentralServer.parseInt(data.setting("boolformats", "max", "50"), 50);
        String name = Targets.nz(Targets.str(request, "name"));
        switch (at)
        {
        case 1:
            return Reply.ok().put("cnt", saved.size());
        case 2:
        {
            // The formats from start to stop (from 1): names, template flags and what each holds.
            int start = Math.max(1, CentralServer.parseInt(Targets.str(request, "start"), 1));
            int stop = Math.min(saved.size(), CentralServer.parseInt(Targets.str(request, "stop"), saved.size()));
            List<String> names = new ArrayList<String>(saved.keySet());
            List<String> shown = new ArrayList<String>(), templates = new ArrayList<String>(), criteria = new ArrayList<String>();
            for (int i = start; i <= stop; i++)
            {
                Map<String, String> format = saved.get(names.get(i - 1));
                shown.add(names.get(i - 1));
                templates.add(format.get("template"));
                criteria.add(criteria(format));
            }
            return Reply.ok().list(kind[7] + " Names", shown).list("isTemplate", templates).list(kind[7] + " Criteria", criteria);
        }
        case 3:
            return Reply.ok().put("max", max);
        case 4:
        {
            if (name.trim().length() == 0)
                return Reply.error("A saved format needs a name");
            if (!saved.containsKey(name) && saved.size() >= max)
                return Reply.error("No room for another saved format (" + max + " at most)");
            Map<String, String> settings = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> e : request.entrySet())
            {
                String key = e.getKey();
                if (e.getValue() instanceof String && !key.startsWith("_")
                    && !key.equals("target") && !key.equals("name") && !key.equals("pid") && !key.equals("template"))
                    settings.put(key, (String) e.getValue());
            }
            String template = Targets.nz(Targets.str(request, "template"));
            settings.put("template", template.equals("true") || template.equals("1") ? "1" : "0");
            saved.put(name, settings);
            return Reply.ok();
        }
        case 5:
        {
            Map<String, String> format = saved.get(name);
            if (format == null)
                return Reply.error("No saved format " + name);
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : format.entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }
        default:
            if (saved.remove(name) == null)
                return Reply.error("No saved format " + name);
            return Reply.ok();
        }
    }

    /** What a format holds: its sort fields, or the record type and field of each listed field. */
    private static String criteria(Map<String, String> format)
    {
        if (format.containsKey("sort"))
            return format.get("sort");
        List<String> fields = new ArrayList<String>();
        for (int i = 0; format.containsKey("ls_field" + i); i++)
            fields.add(Targets.nz(format.get("ls_rectype" + i)) + "," + format.get("ls_field" + i));
        return String.join(":", fields);
    }
}
