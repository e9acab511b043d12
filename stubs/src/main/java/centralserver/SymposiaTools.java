/*
 * Stand-in for the library's central server: the content repository program's tools. Its system
 * information (sysinfo with a type: the record counts of the records it holds, the disk of its
 * folder, the digital objects' formats), its subject vocabulary (vocab: the terms of [vocab],
 * term=id|parent id|code|name|description lines, and the collections that use them,
 * collection=term id|record number; added terms and collections change the data) and whether a
 * record is suppressed (as the record views answer it, [suppressed]); the members' roles in the
 * communities and collections (role select: the role fields of the communities and collections,
 * which the stand-in fills from [roles] and their Roles tabs save); a digital object's text (blob
 * saveText and getText, kept as [blobtext ID]); the digital object formats (digifield_get_types_file,
 * [digitypes]: extensions|name|format|kind|MIME type); Tools > Edit Messages' messages file
 * of the program (messages get: the default [messages APP default] or the library's own
 * [messages APP], its XML lines; save keeps the library's own).
 */
package centralserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SymposiaTools extends Part
{
    SymposiaTools(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("symposia_util_is_suppressed"))
        {
            String recnum = Targets.nz(Targets.str(request, "rec_num"));
            List<String> list = data.lines("suppressed");
            boolean suppressed = list != null && list.contains(data.key(recnum));
            return Reply.ok().put("suppressed", String.valueOf(suppressed));
        }
        if (target.equals("digifield_get_types_file"))
            return Reply.ok().list("file", data.lines("digitypes"));
        if (target.equals("messages"))
        {
            String section = "messages " + Targets.nz(Targets.str(request, "app"));
            if ("save".equals(Targets.str(request, "action")))
            {
                data.replace(section, new ArrayList<String>(Targets.list(request, "file")));
                return Reply.ok();
            }
            List<String> file = data.lines(section + ("true".equals(Targets.str(request, "default")) ? " default" : ""));
            return file != null ? Reply.ok().list("file", file) : Reply.ok();
        }
        if (target.equals("blob") && Arrays.asList("saveText", "getText").contains(Targets.str(request, "action")))
        {
            // A digital object's associated text, as the Digital Object tab saves it ([blobtext ID]).
            String section = "blobtext " + Targets.nz(Targets.str(request, "id"));
            if ("saveText".equals(Targets.str(request, "action")))
            {
                data.replace(section, new ArrayList<String>(Targets.list(request, "text")));
                return Reply.ok();
            }
            List<String> text = data.lines(section);
            return text != null ? Reply.ok().list("text", text) : Reply.ok();
        }
        if (target.equals("role") && "select".equals(Targets.str(request, "action")))
        {
            // A member's communities and collections in a role ([roles] role=tag|record|member);
            // a community's collections, which take on its roles.
            String tag = Targets.nz(Targets.str(request, "tag"));
            String record = data.key(Targets.nz(Targets.str(request, "record")));
            List<String> records = new ArrayList<String>();
            synchronized (data)
            {
                if (record.startsWith("m"))
                {
                    // The communities and collections whose role field (the tag, subfield a)
                    // names the member, as their Roles tabs save them; [roles] for those the
                    // stand-in does not hold (without the data service).
                    for (Map.Entry<String, List<String>> owner : data.records.entrySet())
                    {
                        if (owner.getValue() == null || !(owner.getKey().startsWith("u") || owner.getKey().startsWith("k")))
                            continue;
                        for (String line : owner.getValue())
                        {
                            String[] field = line.split(":", 3);
                            if (field.length == 3 && field[0].equals(tag)
                                && Arrays.asList(field[2].split("\\|")).contains("a" + record) && !records.contains(owner.getKey()))
                                records.add(owner.getKey());
                        }
                    }
                    for (String line : data.values("roles", "role"))
                    {
                        String[] role = line.split("\\|");
                        if (role.length == 3 && role[0].equals(tag) && role[2].equals(record) && !records.contains(role[1])
                            && !data.records.containsKey(role[1]))
                            records.add(role[1]);
                    }
                }
                else
                {
                    for (Map.Entry<String, List<String>> child : data.records.entrySet())
                    {
                        if (child.getKey().startsWith("k") && child.getValue() != null && child.getValue().contains("^:" + record))
                            records.add(child.getKey());
                    }
                }
            }
            return Reply.ok().list("records", records);
        }
        return null;
    }

    /** sysinfo of a type: system (records per type), metadata and blob (disk), blobStats. */
    static Reply sysinfo(Data data, String type)
    {
        if (type.equals("system"))
        {
            // Per record type: the last number, how many are held, the most there may be (the
            // sysinfo maxrecords setting) and how many numbers up to the last are not held.
            Map<Character, int[]> counts = new TreeMap<Character, int[]>();
            synchronized (data)
            {
                for (String id : data.records.keySet())
                {
                    if (id.length() < 2 || !Character.isLetter(id.charAt(0)) || !id.substring(1).matches("\\d+"))
                        continue;
                    int number = Integer.parseInt(id.substring(1));
                    int[] c = counts.computeIfAbsent(id.charAt(0), k -> new int[] { Integer.MAX_VALUE, 0, 0 });
                    c[0] = Math.min(c[0], number);
                    c[1] = Math.max(c[1], number);
                    c[2]++;
                }
            }
            String max = data.setting("sysinfo", "maxrecords", "");
            StringBuilder rectypes = new StringBuilder();
            Reply reply = Reply.ok();
            for (Map.Entry<Character, int[]> e : counts.entrySet())
            {
                int[] c = e.getValue();
                rectypes.append(e.getKey());
                reply.list(e.getKey() + "_info", Arrays.asList(String.valueOf(e.getKey()), String.valueOf(c[1]),
                    String.valueOf(c[2]), max, String.valueOf(c[1] - c[0] + 1 - c[2])));
            }
            return reply.put("rectypes", rectypes.toString());
        }
        if (type.equals("metadata") || type.equals("blob"))
        {
            // The disk of the stand-in's folder, as df shows it (in megabytes).
            File folder = new File(".").getAbsoluteFile();
            long mb = 1024 * 1024, size = folder.getTotalSpace() / mb, avail = folder.getUsableSpace() / mb;
            long used = size - avail;
            return Reply.ok().list("info", Arrays.asList("Filesystem Size Used Avail Use% Mounted on",
                type + " " + size + "M " + used + "M " + avail + "M " + (size > 0 ? used * 100 / size : 0) + "% "
                    + folder.getPath()));
        }
        if (type.equals("blobStats"))
        {
            // The digital objects of the digital items (field 3: object id, then subfield d the format), by format.
            Map<String, Integer> formats = new LinkedHashMap<String, Integer>();
            int total = 0, invalid = 0;
            synchronized (data)
            {
                for (Map.Entry<String, List<String>> record : data.records.entrySet())
                {
                    if (!record.getKey().startsWith("d") || record.getValue() == null)
                        continue;
                    for (String line : record.getValue())
                    {
                        String[] field = line.split(":", 3);
                        if (field.length < 3 || !field[0].equals("3"))
                            continue;
                        total++;
                        String[] subfields = field[2].split("\\|");
                        String format = "";
                        for (int i = 1; i < subfields.length; i++)
                        {
                            if (subfields[i].startsWith("d"))
                                format = subfields[i].substring(1).trim().toLowerCase();
                        }
                        if (format.isEmpty())
                            invalid++;
                        else
                            formats.merge(format, 1, Integer::sum);
                    }
                }
            }
            List<String> counts = new ArrayList<String>();
            for (Integer n : formats.values())
                counts.add(String.valueOf(n));
            return Reply.ok().list("formats", new ArrayList<String>(formats.keySet())).list("counts", counts)
                .put("invalid", invalid).put("unknown", 0).put("total", total);
        }
        return Reply.error("The central-server stand-in has no sysinfo of type " + type);
    }

    /** The vocab actions on the [vocab] section. */
    static Reply vocab(Data data, String action, Map<String, Object> request)
    {
        synchronized (data)
        {
            List<String[]> terms = new ArrayList<String[]>();
            for (String line : data.values("vocab", "term"))
                terms.add(line.split("\\|", -1));
            List<String[]> uses = new ArrayList<String[]>();
            for (String line : data.values("vocab", "collection"))
                uses.add(line.split("\\|", -1));
            if (action.equals("open") || action.equals("close"))
                return Reply.ok();
            if (action.equals("findSubterms"))
            {
                String parent = Targets.nz(Targets.str(request, "id"));
                Reply reply = Reply.ok();
                int i = 0;
                for (String[] term : terms)
                {
                    if (!term[1].equals(parent))
                        continue;
                    reply.put(i + "id", term[0]).put(i + "code", term[2]).put(i + "name", term[3]);
                    if (term.length > 4 && term[4].length() > 0)
                        reply.list(i + "desc", Arrays.asList(term).subList(4, term.length));
                    i++;
                }
                return reply.put("cnt", i);
            }
            if (action.equals("findItems"))
            {
                // The digital items of the collections that use the term.
                String id = Targets.nz(Targets.str(request, "id"));
                List<String> items = new ArrayList<String>();
                for (String[] use : uses)
                {
                    if (!use[0].equals(id))
                        continue;
                    for (Map.Entry<String, List<String>> record : data.records.entrySet())
                    {
                        if (record.getKey().startsWith("d") && record.getValue() != null && record.getValue().contains("^:" + use[1])
                            && !items.contains(record.getKey()))
                            items.add(record.getKey());
                    }
                }
                return Reply.ok().list("items", items);
            }
            if (action.equals("findTermPath"))
            {
                String[] term = byName(terms, Targets.str(request, "termName"));
                if (term == null)
                    return Reply.error("No vocabulary term " + Targets.str(request, "termName"));
                List<String> path = new ArrayList<String>();
                for (String[] t = byId(terms, term[1]); t != null; t = byId(terms, t[1]))
                    path.add(0, t[0]);
                return Reply.ok().list("path", path).put("id", term[0]);
            }
            if (action.equals("findTermNames"))
            {
                // The terms the collection uses; expanded, with all their subterms.
                String recnum = data.key(Targets.nz(Targets.str(request, "recnum")));
                boolean expand = "true".equals(String.valueOf(request.get("expand")));
                List<String> names = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                for (String[] use : uses)
                {
                    if (use[1].equals(recnum))
                        ids.add(use[0]);
                }
                for (int i = 0; i < ids.size(); i++)
                {
                    for (String[] term : terms)
                    {
                        if (term[0].equals(ids.get(i)) && !names.contains(term[3]))
                            names.add(term[3]);
                        if (expand && term[1].equals(ids.get(i)) && !ids.contains(term[0]))
                            ids.add(term[0]);
                    }
                }
                return Reply.ok().list("termNames", names);
            }
            if (action.equals("addTerm"))
            {
                String name = Targets.nz(Targets.str(request, "name")).trim();
                if (name.isEmpty())
                    return Reply.error("A term needs a name");
                if (byName(terms, name) != null)
                    return Reply.error("The vocabulary has a term " + name + " already");
                int id = 0;
                for (String[] term : terms)
                    id = Math.max(id, Integer.parseInt(term[0]));
                List<String> lines = new ArrayList<String>(data.lines("vocab"));
                lines.add("term=" + (id + 1) + "|" + Targets.nz(Targets.str(request, "parent")) + "|"
                    + Targets.nz(Targets.str(request, "code")) + "|" + name + "|"
                    + String.join("|", Targets.list(request, "desc")));
                data.replace("vocab", lines);
                return Reply.ok().put("id", id + 1);
            }
            if (action.equals("addTermForCollection"))
            {
                String id = Targets.nz(Targets.str(request, "id"));
                String recnum = data.key(Targets.nz(Targets.str(request, "recnum")));
                if (byId(terms, id) == null)
                    return Reply.error("No vocabulary term " + id);
                List<String> lines = new ArrayList<String>(data.lines("vocab"));
                if (!lines.contains("collection=" + id + "|" + recnum))
                    lines.add("collection=" + id + "|" + recnum);
                data.replace("vocab", lines);
                return Reply.ok();
            }
            if (action.equals("removeTermNameFromCollection"))
            {
                String[] term = byName(terms, Targets.str(request, "termName"));
                String recnum = data.key(Targets.nz(Targets.str(request, "recnum")));
                List<String> lines = new ArrayList<String>(data.lines("vocab"));
                if (term == null || !lines.remove("collection=" + term[0] + "|" + recnum))
                    return Reply.error("The collection " + recnum + " has no term " + Targets.str(request, "termName"));
                data.replace("vocab", lines);
                return Reply.ok();
            }
        }
        System.out.println("unknown target vocab action=" + action);
        return Reply.error("The central-server stand-in has no answer for vocab action " + action);
    }

    private static String[] byId(List<String[]> terms, String id)
    {
        for (String[] term : terms)
        {
            if (term[0].equals(id))
                return term;
        }
        return null;
    }

    private static String[] byName(List<String[]> terms, String name)
    {
        for (String[] term : terms)
        {
            if (term[3].equalsIgnoreCase(Targets.nz(name).trim()))
                return term;
        }
        return null;
    }
}
