/*
 * Stand-in for the library's central server: serials routing lists ([routing]). A routee (with patron
 * routing, the patron's record number, else the initials of a routing record, milstdrout_initial) has
 * a short address, a priority, suspend dates and the routed check-in records, one link field each
 * (milstdrout_getlink, milstdrout_savelink); the journal name of a check-in record is the title of
 * the bibliographic record it is attached to (milstdrout_journame, milstdrout_getJournalNames).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SerialRouting extends Part
{
    SerialRouting(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("milstdrout_getlink"))
            return getLink(Targets.nz(Targets.str(request, "initials")).trim());
        if (target.equals("milstdrout_savelink"))
            return saveLink(request);
        if (target.equals("milstdrout_initial"))
        {
            // Routing by staff initials (route_use_patron false): each routing record's initials
            // (its i field), name (n) and record number, in the order of the initials.
            List<String> initials = new ArrayList<String>();
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                if (e.getKey().startsWith("rout"))
                    initials.add(Targets.nz(Data.field(e.getValue(), "i:1:")) + "|" + Targets.nz(Data.field(e.getValue(), "n:1:")) + "|"
                                 + e.getKey().substring(4));
            }
            java.util.Collections.sort(initials);
            return Reply.ok().list("initials", initials);
        }
        if (target.equals("milstdrout_journame"))
        {
            String record = Targets.nz(Targets.str(request, "record"));
            List<String> name = new ArrayList<String>();
            if (journal(record) != null)
                name.add(journal(record));
            return Reply.ok().list(record, name);
        }
        if (target.equals("milstdrout_getJournalNames"))
        {
            List<String> names = new ArrayList<String>();
            for (String id : Targets.list(request, "recIds"))
            {
                if (journal(id) != null)
                    names.add(id + ":" + journal(id));
            }
            return Reply.ok().list("journalNames", names);
        }
        return null;
    }

    /** The routee's settings line (routee=id|short address|priority|suspend from|suspend to) and links. */
    private Reply getLink(String routee)
    {
        if (routee.isEmpty())
            return Reply.error("No routee given");
        Reply reply = Reply.ok();
        List<String> links = new ArrayList<String>();
        for (String line : section())
        {
            if (line.startsWith("routee=" + routee + "|"))
            {
                String[] f = line.split("\\|", -1);
                reply.put("rout_shortaddr", f[1]).put("rout_priority", f[2])
                     .put("rout_suspend_from_date", f[3]).put("rout_suspend_to_date", f[4]);
            }
            else if (line.startsWith("link=" + routee + "|"))
                links.add("z:-127:" + line.substring(("link=" + routee + "|").length()));
        }
        return reply.list("routlinks", links);
    }

    private Reply saveLink(Map<String, Object> request)
    {
        String routee = Targets.nz(Targets.str(request, "initials")).trim();
        if (routee.isEmpty())
            return Reply.error("No routee given");
        List<String> lines = section();
        lines.removeIf(line -> line.startsWith("routee=" + routee + "|") || line.startsWith("link=" + routee + "|"));
        lines.add("routee=" + routee + "|" + Targets.nz(Targets.str(request, "rout_shortaddr")) + "|"
                  + Targets.nz(Targets.str(request, "rout_priority")) + "|"
                  + Targets.nz(Targets.str(request, "rout_suspend_from_date")) + "|"
                  + Targets.nz(Targets.str(request, "rout_suspend_to_date")));
        for (String link : Targets.list(request, "routlinks"))
        {
            // a link field's content starts with its MARC tag and indicators (001 and two blanks)
            lines.add("link=" + routee + "|" + (link.matches("\\d{3}.*") ? link : "001  " + link));
        }
        return Reply.ok();
    }

    private List<String> section()
    {
        List<String> lines = data.lines("routing");
        return lines != null ? lines : new ArrayList<String>();
    }

    /** The title of the bibliographic record that the check-in record is attached to. */
    private String journal(String checkin)
    {
        List<String> fields = data.records.get(data.key(checkin));
        if (fields == null || !data.key(checkin).startsWith("c"))
            return null;
        for (String line : fields)
        {
            List<String> bib = line.startsWith("^:b") ? data.records.get(line.substring(2)) : null;
            for (String field : bib != null ? bib : new ArrayList<String>())
            {
                String[] tokens = field.split(":", 3);
                if (tokens.length == 3 && tokens[0].equals("t"))
                    return (tokens[1].startsWith("-") && tokens[2].length() > 5 ? tokens[2].substring(5) : tokens[2])
                        .replaceAll("\\|[a-z0-9]", " ").replaceAll("[ /:;,.]+$", "").trim();
            }
        }
        return null;
    }
}
