/*
 * Stand-in for the library's central server: acquisitions' Recommend mode, the recommendations
 * (suggestions) that staff and selectors made for the library to buy ([selsug]: suggestion=
 * "block|account|time|terminal|selector|title|author|location|fund|recnum|info1|info2|info3",
 * account 1 for a selector account's suggestion). The first connection to open the file
 * (selsug_open) may change it, others only read it until it is closed (selsug_close); the count
 * and pages of the suggestions of one kind (account), filtered by selector name (filtertype 0) or
 * title (1) and sorted on a column (suggestion_count, get_suggest_page), each with the number of
 * catalogue titles that begin with its title, which suggestion_duplicates lists; denied ones are
 * removed by their block numbers (selsug_remove); the selector accounts of the patrons who
 * suggest for a location and fund (account=, getselectorrecord, closeselectorrecord,
 * updateselectorrecord).
 */
package centralserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Recommendations extends Part
{
    private static final String[] COLUMNS = {"block", "account", "suggesttime", "terminal", "selector", "title",
                                              "author", "location", "fund", "recnum"};

    /** The connection that has the suggestion file open for changes. */
    private Session writer;

    Recommendations(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("selsug_open"))
        {
            if (writer == null)
                writer = session;
            return Reply.ok().put("message", writer == session ? "write" : "read");
        }
        if (target.equals("selsug_close"))
        {
            if (writer == session)
                writer = null;
            return Reply.ok();
        }
        if (target.equals("selsug_remove"))
        {
            if (writer != session)
                return Reply.error("The recommendations are open for changes on another connection");
            List<String> blocks = Targets.list(request, "blocklist");
            List<String> lines = data.lines("selsug");
            for (int i = lines.size() - 1; i >= 0; i--)
                if (lines.get(i).startsWith("suggestion=") && blocks.contains(fields(lines.get(i))[0]))
                    lines.remove(i);
            return Reply.ok();
        }
        if (target.equals("suggestion_duplicates"))
        {
            for (String[] s : suggestions())
                if (s[0].equals(Targets.str(request, "block")))
                    return Reply.ok().list("list", duplicates(s[5]));
            return Reply.error("No recommendation " + Targets.str(request, "block"));
        }
        if (target.equals("getselectorrecord") || target.equals("closeselectorrecord")
            || target.equals("updateselectorrecord"))
            return selector(session, target, request);
        if (!target.equals("suggestion_count") && !target.equals("get_suggest_page"))
            return null;
        List<String[]> found = new ArrayList<String[]>();
        String account = Targets.nz(Targets.str(request, "account"));
        String filter = Targets.nz(Targets.str(request, "filter")).toLowerCase();
        int column = "1".equals(Targets.str(request, "filtertype")) ? 5 : 4;
        for (String[] s : suggestions())
            if (s[1].equals(account) && s[column].toLowerCase().contains(filter))
                found.add(s);
        if (target.equals("suggestion_count"))
            return Reply.ok().put("count", found.size());
        final String sort = Targets.str(request, "sortcolumn");
        final boolean down = "0".equals(Targets.str(request, "sortdirection"));
        if (sort != null)
        {
            Collections.sort(found, new Comparator<String[]>()
            {
                public int compare(String[] a, String[] b)
                {
                    int n = sort.equals("duplicates") ? duplicates(a[5]).size() - duplicates(b[5]).size()
                                                      : value(a, sort).compareToIgnoreCase(value(b, sort));
                    return down ? -n : n;
                }
            });
        }
        int start = CentralServer.parseInt(Targets.str(request, "startnumber"), 0);
        int end = Math.min(found.size(), start + CentralServer.parseInt(Targets.str(request, "pagesize"), 20));
        List<String> page = new ArrayList<String>();
        for (int i = start; i < end; i++)
        {
            String[] s = found.get(i);
            // name, title, location, fund, duplicates, block, author, info 1-3, record, time, terminal
            page.add(s[4] + "\001" + s[5] + "\001" + s[7] + "\001" + s[8] + "\001" + duplicates(s[5]).size() + "\001" + s[0]
                     + "\001" + s[6] + "\001" + s[10] + "\001" + s[11] + "\001" + s[12] + "\001" + s[9] + "\001" + s[2]
                     + "\001" + s[3]);
        }
        return Reply.ok().list("page", page);
    }

    /**
     * A patron's selector account: account= "patron record number|place holds|notify|location|
     * fund|accounting unit|note" (1/0 switches), opened for changes (mode 1) by one connection at a
     * time; a patron without one is told so, and Save adds it.
     */
    private Reply selector(Session session, String target, Map<String, Object> request)
    {
        String recnum = Targets.nz(Targets.str(request, "recnum"));
        String id = "p" + recnum;
        List<String> lines = data.lines("selsug");
        int index = -1;
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).startsWith("account=" + recnum + "|"))
                index = i;
        if (target.equals("closeselectorrecord"))
        {
            if (data.locks.get(id) == session)
                data.locks.remove(id);
            return Reply.ok();
        }
        if (target.equals("updateselectorrecord"))
        {
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
                return Reply.busy(id, holder);
            String line = "account=" + recnum + "|" + Targets.nz(Targets.str(request, "placeholds")) + "|"
                          + Targets.nz(Targets.str(request, "notify")) + "|" + Targets.nz(Targets.str(request, "location"))
                          + "|" + Targets.nz(Targets.str(request, "fund")) + "|"
                          + Targets.nz(Targets.str(request, "institution")) + "|" + Targets.nz(Targets.str(request, "note"));
            if (index < 0)
                lines.add(line);
            else
                lines.set(index, line);
            return Reply.ok();
        }
        if (index < 0)
            return Reply.error("No selector account for patron " + id);
        String[] a = lines.get(index).substring("account=".length()).split("\\|", 7);
        Reply reply = Reply.ok();
        if ("1".equals(Targets.str(request, "mode")))
        {
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
                reply = new Reply().put("status", "ok_read");
            else
                data.locks.put(id, session);
        }
        return reply.put("recnum", a[0]).put("placeholds", a[1]).put("notify", a[2]).put("location", a[3])
                    .put("fund", a[4]).put("institution", a[5]).put("note", a.length > 6 ? a[6] : "");
    }

    private static String[] fields(String line)
    {
        String[] s = line.substring("suggestion=".length()).split("\\|", -1);
        String[] all = new String[13];
        for (int i = 0; i < all.length; i++)
            all[i] = i < s.length ? s[i] : "";
        return all;
    }

    private List<String[]> suggestions()
    {
        List<String[]> list = new ArrayList<String[]>();
        for (String line : data.values("selsug", "suggestion"))
            list.add(fields("suggestion=" + line));
        return list;
    }

    private static String value(String[] s, String column)
    {
        for (int i = 0; i < COLUMNS.length; i++)
            if (COLUMNS[i].equals(column))
                return s[i];
        return "";
    }

    /** The numbers of the bibliographic records whose title begins with the suggested title. */
    private List<String> duplicates(String title)
    {
        List<String> dups = new ArrayList<String>();
        String t = title.trim().toLowerCase();
        for (Map.Entry<String, List<String>> r : data.records.entrySet())
        {
            String f = r.getKey().startsWith("b") ? Data.field(r.getValue(), "t:") : null;
            if (f != null && t.length() > 0
                && f.substring(f.indexOf('|') + 2).replaceAll("\\|.", " ").toLowerCase().startsWith(t))
                dups.add(r.getKey().substring(1));
        }
        return dups;
    }
}
