/*
 * Stand-in for the library's central server: a patron's resource-sharing items on a system of the
 * resource-sharing network (data-innreach.txt). Each is a virtual item record of an item that
 * another site (its campus) lends to one of this site's patrons, named in [innreach] as
 * virtual=item|patron|lending site. The patron's resource-sharing tab lists them (getinnreach);
 * one that has come without a barcode is given one (insertbarcode: it goes to the patron's
 * holdshelf, at the patron's home library), or one keyed by its record number at check-out is
 * asked for one (getitembarcode), and checked out; Return Item (the check-in mode "unwanted") sends
 * one back to its lending site (getunwantedinfo), after which its entry may be deleted
 * (deleteinnreach: the entry and the virtual record go).
 */
package centralserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class InnReachItems extends Part
{
    InnReachItems(CentralServer server)
    {
        super(server);
    }

    /** The virtual=item|patron|lending site line of an item, split, or null when it is none. */
    static String[] virtual(Data data, String id)
    {
        for (String line : data.values("innreach", "virtual"))
        {
            String[] v = line.split("\\|", -1);
            if (v[0].equals(id) && data.records.get(id) != null)
                return v;
        }
        return null;
    }

    /** How many resource-sharing items the patron has (the tab's count when the patron comes up). */
    static int count(Data data, String patron)
    {
        int n = 0;
        for (String line : data.values("innreach", "virtual"))
        {
            String[] v = line.split("\\|", -1);
            if (v[1].equals(patron) && data.records.get(v[0]) != null)
                n++;
        }
        return n;
    }

    /**
     * An item scanned at the desk that is a resource-sharing item's business: in Return Item it is
     * asked what to print (getunwantedinfo; the cancellation notice only while the patron never had
     * it), any other item refused; at check-out one without a barcode waits for it (getitembarcode).
     * Null for an item the desk circulates as any other.
     */
    static Reply scanned(Data data, Session session, String id)
    {
        List<String> item = data.records.get(id);
        if ("checkin".equals(session.circMode) && session.checkinMode.contains("unwanted"))
        {
            if (virtual(data, id) == null)
                return Targets.scanError("Item " + Targets.nz(Targets.varField(item, "b")) + " is no resource-sharing item");
            session.virtualItem = id;
            return new Reply().put("status", "getunwantedinfo").put("recnum", id)
                              .put("pcancel", String.valueOf(Data.field(item, "^:p") == null));
        }
        if ("checkout".equals(session.circMode) && session.patron != null && virtual(data, id) != null
            && Targets.varField(item, "b") == null)
        {
            session.virtualItem = id;
            return new Reply().put("status", "getitembarcode").put("recnum", id);
        }
        return null;
    }

    /**
     * The slip of an item for its patron (printerdata name=value lines, as the desk's hold and transit slips), with
     * the line that says where it goes.
     */
    private List<String> slip(Session session, String id, String where)
    {
        List<String> item = data.records.get(id);
        List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
        List<String> patron = data.records.get(virtual(data, id)[1]);
        String status = Targets.nz(Data.field(item, "88:"));
        return java.util.Arrays.asList("v_b_title=" + DeskJobs.slipText(bib, "t"), "v_b_author=" + DeskJobs.slipText(bib, "a"),
            "v_b_call_num=" + DeskJobs.slipText(item, "c"), "f_i_loc_s=" + Targets.nz(Data.field(item, "79:")), "v_i_barcode=" + Targets.nz(Targets.varField(item, "b")),
            "v_p_name=" + DeskJobs.slipText(patron, "n"), "v_p_barcode=" + DeskJobs.slipText(patron, "b"),
            "checkin_date=" + new java.text.SimpleDateFormat("MM-dd-yyyy HH:mm").format(new java.util.Date()),
            "login_stat_group=" + session.username, "f_i_itemstat_short=" + status,
            "f_i_itemstat=" + server.targets.codeDescription("88", status), where);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getinnreach"))
        {
            // The patron up's items: title, barcode, status, lending site, due date (when checked out).
            List<List<String>> columns = Reply.columns(7);
            for (String line : data.values("innreach", "virtual"))
            {
                String[] v = line.split("\\|", -1);
                List<String> item = data.records.get(v[0]);
                if (item == null || !v[1].equals(session.patron))
                    continue;
                List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
                String status = Targets.nz(Data.field(item, "88:"));
                String due = Data.field(item, "64:");
                Reply.add(columns, bib != null ? Targets.titleOf(bib) : "", Targets.nz(Targets.varField(item, "b")),
                          server.targets.codeDescription("88", status), v[2],
                          due != null ? Targets.shortDate(due) : "",
                          v[0] + "@" + v[2], status);
            }
            return Reply.table(new String[] { "TITLE", "BARCODE", "STATUS", "LENDING SITE", "DUE DATE", "_recnum", "_itemstat" },
                               "title|barcode|status|location|duedate|_recnum|_itemstat", columns);
        }
        if (target.equals("insertbarcode") || target.equals("getitembarcode"))
        {
            String id = target.equals("insertbarcode") ? data.key(Targets.str(request, "recid")) : session.virtualItem;
            String barcode = Targets.nz(Targets.str(request, "barcode")).trim();
            if (target.equals("getitembarcode"))
                session.virtualItem = null;
            if (id == null || virtual(data, id) == null || "true".equals(Targets.str(request, "cancelprocess")))
                return Targets.scanError("No item checked out");
            for (List<String> other : data.records.values())
            {
                if (other != null && barcode.equalsIgnoreCase(Targets.nz(Targets.varField(other, "b"))))
                    return Targets.scanError("Barcode " + barcode + " is already in use");
            }
            List<String> item = data.records.get(id);
            Data.set(item, "b:1:", barcode);
            System.out.println("barcode " + barcode + " given to " + id);
            if (target.equals("getitembarcode"))
            {
                // Checked out to the patron up as the scanned item would have been.
                Data.set(item, "88:", "-");
                server.targets.checkOut(session, id);
                return Reply.ok().put("recnum", id).list("milrec_fldlist", Targets.recordLines(id, data.records.get(id)));
            }
            // Received: on the holdshelf for the patron, at the patron's home library.
            Data.set(item, "88:", "!");
            String home = server.targets.codeDescription("79", Targets.nz(Data.field(data.records.get(virtual(data, id)[1]), "53:")));
            Reply reply = Reply.ok().list("message", Collections.singletonList(home));
            return "true".equals(Targets.str(request, "printholdslip")) ? reply.put("irholdshelfslip", "true").list("printerdata", slip(session, id, "hold_pickup_loc=" + home)) : reply;
        }
        if (target.equals("getunwantedinfo"))
        {
            String id = session.virtualItem;
            session.virtualItem = null;
            if (id == null || "true".equals(Targets.str(request, "cancelprocess")))
                return Targets.scanError("No item returned").put("type", "ok");
            // Taken back from the patron who had it, and sent to its lending site.
            server.targets.checkIn(session, id, false, false);
            Data.set(data.records.get(id), "88:", "%");
            System.out.println("returned " + id + " to " + virtual(data, id)[2]);
            Reply reply = new Reply().put("type", "ok").put("status", "retdone").put("recnum", id);
            return "true".equals(Targets.str(request, "ptransit")) ? reply.put("transitslip", "true")
                   .list("printerdata", slip(session, id, "transit_message=Return to lending site " + virtual(data, id)[2])) : reply;
        }
        if (target.equals("deleteinnreach"))
        {
            String id = data.key(Targets.str(request, "recid"));
            String[] v = virtual(data, id);
            if (v == null || !"%".equals(Data.field(data.records.get(id), "88:")))
                return Targets.scanError("Only an item returned to its lending site may be deleted");
            List<String> lines = new java.util.ArrayList<String>(data.lines("innreach"));
            lines.remove("virtual=" + String.join("|", v));
            data.replace("innreach", lines);
            List<String> bib = data.records.get("b" + Data.field(data.records.get(id), "^:b"));
            if (bib != null)
                bib.remove("^:" + id);
            data.records.put(id, null);
            System.out.println("deleted virtual item " + id);
            return Reply.ok();
        }
        return null;
    }
}
