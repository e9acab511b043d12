/*
 * Stand-in for the Z39.50 remote catalogues (the databases of [z39dbs]) that the library's central
 * server searches for the record search bar's Remote mode, and for the server's overlay of a local
 * record with a record retrieved from them. Each catalogue's own records are the [z39record DB N]
 * sections (fields as a bib's); the searches sent to them are kept in [z39searches]
 * (search=login|databases|index and term). The databases chosen (getz39tags) and the last search's
 * hits, grouped by heading (getz39recs, z39getnumgroups, z39getnumentries, getz39groupinfo,
 * getz39entriesinfo, getz39entries), belong to the connection, as do its search limits (putz39limits:
 * published in or after and in or before a year, of the 260 field, the record type, fixed field 30,
 * and the language code, fixed field 24), which its searches apply; a hit's record is milrec_z39
 * "B" and its number among all [z39record] sections, its suffix its database code. Automatic
 * overlay (z39_automatic_overlay_recnum) finds the local bib with the retrieved record's title;
 * z39do_overlay gives the local record the retrieved record's MARC fields, keeping its fixed
 * fields, links and local 9XX fields, for the editor to save. A catalogue's update type is its
 * [z39updates] line (1: it takes the library's holdings, 0 where none is given); Update Holdings
 * (update_holdings) on a record of such a catalogue sets the library's holdings in it: an 850 field
 * of the library's OCLC symbol ([illacq oclc] isym), which the record then shows.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

class RemoteCatalogue extends Part
{
    /** The database codes that a connection chose. */
    private final Map<Session, List<String>> chosen = new WeakHashMap<Session, List<String>>();
    /** A connection's last search: "DB|heading" to the [z39record] names it found. */
    private final Map<Session, TreeMap<String, List<String>>> hits = new WeakHashMap<Session, TreeMap<String, List<String>>>();
    /** The search limits a connection sent last: AfterDate, BeforeDate, RecType, LangCode. */
    private final Map<Session, Map<String, Object>> limits = new WeakHashMap<Session, Map<String, Object>>();

    RemoteCatalogue(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        List<String> dbs = data.lines("z39dbs") != null ? data.lines("z39dbs") : new ArrayList<String>();
        if (target.equals("getz39tags"))
        {
            // The remote indexes are the bib indexes of [table indexlabel], but the record number.
            List<String> codes = new ArrayList<String>();
            for (String index : Targets.nz(Targets.str(request, "z39dbs")).split("\\|"))
            {
                int i = CentralServer.parseInt(index, -1);
                if (i >= 0 && i < dbs.size())
                    codes.add(dbs.get(i).split("~")[0]);
            }
            chosen.put(session, codes);
            List<String> tags = new ArrayList<String>();
            for (String line : data.lines("table indexlabel"))
            {
                String[] t = line.split("\\|");
                if (t[0].equals("b") && !t[1].equals("."))
                    tags.addAll(Arrays.asList(t[1], t[2], t[3]));
            }
            return Reply.ok().list("z39tags", tags);
        }
        if (target.equals("putz39limits"))
        {
            limits.put(session, request);
            return Reply.ok();
        }
        if (target.equals("getz39recs"))
        {
            String query = Targets.nz(Targets.str(request, "query"));
            List<String> stats = new ArrayList<String>();
            List<String> codes = chosen.containsKey(session) ? chosen.get(session) : new ArrayList<String>();
            if (query.startsWith("getr") && query.length() > 5)
            {
                // The key is the index tag and the term: a heading of that field starting with the term.
                String tag = query.substring(4, 5);
                String term = normal(query.substring(5));
                TreeMap<String, List<String>> found = new TreeMap<String, List<String>>();
                for (int who = 0; who < codes.size(); who++)
                {
                    int count = 0;
                    for (String name : data.names("z39record"))
                    {
                        String heading = Targets.varField(data.lines("z39record " + name), tag);
                        if (name.startsWith(codes.get(who) + " ") && heading != null && normal(heading).startsWith(term)
                            && within(data.lines("z39record " + name), limits.get(session)))
                        {
                            String group = codes.get(who) + "|" + heading;
                            if (!found.containsKey(group))
                                found.put(group, new ArrayList<String>());
                            found.get(group).add(name);
                            count++;
                        }
                    }
                    stats.add("INPROGRESS|1|" + who + "|" + count + "|" + count + "|Connected\004Search complete, "
                              + count + " found\004\004");
                }
                hits.put(session, found);
                List<String> sent = data.lines("z39searches") != null ? data.lines("z39searches") : new ArrayList<String>();
                sent.add("search=" + session.username + "|" + String.join(",", codes) + "|" + query.substring(4));
                data.replace("z39searches", sent);
            }
            stats.add("COMPLETE");
            return Reply.ok().list("stats", stats);
        }
        TreeMap<String, List<String>> found = hits.containsKey(session) ? hits.get(session) : new TreeMap<String, List<String>>();
        List<String> groups = new ArrayList<String>(found.keySet());
        if (target.equals("z39getnumgroups") || target.equals("z39getnumentries"))
        {
            int entries = 0;
            for (List<String> names : found.values())
                entries += names.size();
            return Reply.ok().list("z39" + target.substring(6), Arrays.asList(String.valueOf(target.endsWith("groups") ? groups.size() : entries)));
        }
        if (target.equals("getz39groupinfo"))
        {
            // Five a group: heading, entries, group number, server, database.
            List<String> info = new ArrayList<String>();
            for (int i = 0; i < groups.size(); i++)
            {
                String code = groups.get(i).split("\\|", 2)[0];
                info.addAll(Arrays.asList(groups.get(i).split("\\|", 2)[1], String.valueOf(found.get(groups.get(i)).size()),
                                          String.valueOf(i + 1), code, database(dbs, code)));
            }
            return Reply.ok().list("z39groupinfo", info);
        }
        if (target.equals("getz39entriesinfo") || target.equals("getz39entries"))
        {
            // Six an entry: the title (the author in a title search), record number, update type,
            // server, database and the heading.
            int group = CentralServer.parseInt(Targets.str(request, "query"), -1);
            List<String> info = new ArrayList<String>();
            for (String name : group >= 0 && group < groups.size() ? found.get(groups.get(group)) : new ArrayList<String>())
            {
                List<String> record = data.lines("z39record " + name);
                String code = name.split(" ")[0];
                String heading = groups.get(group).split("\\|", 2)[1];
                info.addAll(Arrays.asList(Targets.nz(Targets.varField(record, heading.equals(Targets.varField(record, "t")) ? "a" : "t")),
                                          String.valueOf(data.names("z39record").indexOf(name) + 1),
                                          data.setting("z39updates", code, "0"), code, database(dbs, code), heading));
            }
            return Reply.ok().list("z39entries", info);
        }
        if (target.equals("milrec_z39"))
        {
            String name = remote(Targets.str(request, "recnum"));
            if (name == null)
                return Reply.error("No remote record " + Targets.str(request, "recnum"));
            List<String> fields = new ArrayList<String>();
            fields.add("@record_id=b0");
            fields.addAll(data.lines("z39record " + name));
            return Reply.ok().put("milrec_suffix", name.split(" ")[0]).list("milrec_fldlist", fields);
        }
        if (target.equals("update_holdings"))
        {
            String name = remote(Targets.str(request, "recnum"));
            if (name == null)
                return Reply.error("No remote record " + Targets.str(request, "recnum"));
            if (!"1".equals(data.setting("z39updates", name.split(" ")[0], "0")))
                return Reply.error("The remote catalogue " + name.split(" ")[0] + " takes no holdings");
            String holdings = "y:-127:850  |a" + data.setting("illacq oclc", "isym", "");
            List<String> record = new ArrayList<String>(data.lines("z39record " + name));
            if (!record.contains(holdings))
                record.add(holdings);
            data.replace("z39record " + name, record);
            System.out.println("holdings of " + data.setting("illacq oclc", "isym", "") + " kept in " + name);
            return Reply.ok();
        }
        if (target.equals("z39_automatic_overlay"))
        {
            String name = remote(Targets.str(request, "z39recnum"));
            return name != null && name.startsWith(Targets.str(request, "suffix") + " ") ? Reply.ok()
                   : Reply.error("Not a record retrieved from a remote catalogue");
        }
        if (target.equals("z39_automatic_overlay_recnum"))
        {
            // The local bibs with the retrieved record's title.
            String title = normal(Targets.titleOf(Targets.list(request, "milrec_fldlist")));
            List<String> matches = new ArrayList<String>();
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                if (e.getKey().startsWith("b") && e.getValue() != null && normal(Targets.titleOf(e.getValue())).equals(title))
                    matches.add(e.getKey());
            }
            if (matches.size() != 1)
                return new Reply().put("status", matches.isEmpty() ? "NO CANDIDATE" : "MULTIPLE CANDIDATES");
            return new Reply().put("status", "OK").put("recnum", matches.get(0));
        }
        if (target.equals("z39do_overlay"))
        {
            String id = data.key(Targets.str(request, "recnum"));
            List<String> local = data.records.get(id);
            if (local == null)
                return Reply.error("Record " + id + " does not exist");
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
                return Reply.busy(id, holder);
            if ("w".equals(Targets.str(request, "op")))
                data.locks.put(id, session);
            List<String> overlaid = new ArrayList<String>();
            for (String line : local)
            {
                if (!marc(line) || line.split(":", 3)[2].startsWith("9"))
                    overlaid.add(line);
            }
            for (String line : Targets.list(request, "milrec_fldlist"))
            {
                if (marc(line) && !line.split(":", 3)[2].startsWith("9"))
                    overlaid.add(line);
            }
            return Reply.ok().list("milrec_fldlist", overlaid);
        }
        return null;
    }

    /** The [z39record] name of a remote record number ("B2": the second), or null. */
    private String remote(String recnum)
    {
        int n = CentralServer.parseInt(Targets.nz(recnum).replaceFirst("^[Bb]", ""), 0);
        List<String> names = data.names("z39record");
        return n > 0 && n <= names.size() ? names.get(n - 1) : null;
    }

    /** Whether a remote record passes the search limits: a field that a limit names must match it. */
    private static boolean within(List<String> record, Map<String, Object> limits)
    {
        if (limits == null)
            return true;
        java.util.regex.Matcher published = java.util.regex.Pattern.compile("\\d{4}").matcher(Targets.nz(Targets.varField(record, "p")));
        String year = published.find() ? published.group() : "";
        String after = Targets.str(limits, "AfterDate");
        String before = Targets.str(limits, "BeforeDate");
        String type = Targets.str(limits, "RecType");
        String lang = Targets.str(limits, "LangCode");
        return (after == null || !year.isEmpty() && year.compareTo(after.trim()) >= 0)
               && (before == null || !year.isEmpty() && year.compareTo(before.trim()) <= 0)
               && (type == null || type.trim().equalsIgnoreCase(Data.field(record, "30:")))
               && (lang == null || lang.trim().equalsIgnoreCase(Data.field(record, "24:")));
    }

    private static String database(List<String> dbs, String code)
    {
        for (String db : dbs)
        {
            if (db.startsWith(code + "~"))
                return db.substring(code.length() + 1);
        }
        return code;
    }

    /** A MARC variable field line: "tag:-occurrence:MARC tag, indicators and data". */
    private static boolean marc(String line)
    {
        String[] t = line.split(":", 3);
        return t.length == 3 && t[1].startsWith("-");
    }

    private static String normal(String text)
    {
        return Targets.nz(text).toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
