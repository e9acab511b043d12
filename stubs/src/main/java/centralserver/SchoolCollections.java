/*
 * Stand-in for the library's central server: the school library collections that circulation's SLS
 * Collections mode sends (target slscollections, its command in PROTO): the list of collections
 * (getcollections, limited to the barcodes that start with limittext), one collection
 * (getsinglecollection) and its items (getitems), a new or changed collection (putcollection) and
 * removing collections (removecollections: an issued one stays); adding items to a collection (testputitem,
 * putitem: an item in another collection moves) and removing them (removeitems); issuing collections to a
 * patron against the units allocated for a period (testcollectionblocks, issuecollections), returning their
 * items (returnitem) and a patron's items out (getpatronitems); a patron's units (getpatronunits,
 * putpatronunits) and their shift by one period (getmostrecentshiftdate, shiftallunits); and the issue and
 * return counts (getusagebounds, getusagecounts). They are kept in [slscollections]:
 * collection=ID|barcode|title|units|status|due date|issue date|patron|note 1|...|note 8|borrower,
 * item=collection ID|item|status; the status is issued or not_issued; units=patron|period 1|period 2|period 3;
 * shifted=date of the last shift; usage=date|collection or item|its ID|issued or returned.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SchoolCollections extends Part
{
    private static final String SECTION = "slscollections";

    SchoolCollections(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("slscollections"))
            return null;
        // The mode's item scans (scanbarcode) only name the item to add or return: none circulates.
        session.circMode = "slscollections";
        String command = Targets.nz(Targets.str(request, "PROTO"));
        String id = Targets.nz(Targets.str(request, "CollectionID"));
        if (command.equals("getcollections"))
        {
            String limit = Targets.str(request, "limittext");
            Reply reply = Reply.ok();
            int rows = 0;
            for (String[] c : collections())
            {
                if (limit != null && !c[1].startsWith(limit.trim()))
                    continue;
                reply.list("row" + rows++, Arrays.asList(c[1], c[0], c[4], String.valueOf(items(c[0]).size()), c[5],
                                                         borrower(c), c[7]));
            }
            return reply.put("total_rows", rows);
        }
        if (command.equals("getsinglecollection"))
        {
            String[] c = collection(id);
            if (c == null)
                return Reply.error("No collection " + id);
            Reply reply = Reply.ok().put("CollectionID", c[0]).put("sBarcode", c[1]).put("sTitle", c[2])
                .put("nUnits", c[3]).put("eStatus", c[4]).put("DueDate", c[5]).put("dateIssued", c[6])
                .put("nItemCount", items(c[0]).size()).put("nPatronName", borrower(c)).put("nPatronRecnum", c[7]);
            for (int i = 1; i <= 8; i++)
                reply.put("sNote" + i, c[7 + i]);
            return reply;
        }
        if (command.equals("getitems"))
        {
            if (collection(id) == null)
                return Reply.error("No collection " + id);
            Reply reply = Reply.ok();
            List<String[]> items = items(id);
            for (int i = 0; i < items.size(); i++)
                reply.list("row" + i, itemRow(items.get(i)));
            return reply.put("total_rows", items.size());
        }
        if (command.equals("putcollection"))
        {
            String[] c;
            if ("true".equals(Targets.str(request, "new")))
            {
                int last = 0;
                for (String[] other : collections())
                    last = Math.max(last, CentralServer.parseInt(other[0], 0));
                c = new String[17];
                Arrays.fill(c, "");
                c[0] = String.valueOf(last + 1);
                c[3] = "0";
                c[4] = "not_issued";
                data.lines(SECTION).add("collection=" + String.join("|", c));
                return Reply.ok().put("CollectionID", c[0]);
            }
            c = collection(id);
            if (c == null)
                return Reply.error("No collection " + id);
            String[] keys = { "sBarcode", "sTitle", "nUnits" };
            for (int i = 0; i < keys.length; i++)
                c[i + 1] = Targets.nz(Targets.str(request, keys[i]));
            for (int i = 1; i <= 8; i++)
                c[7 + i] = Targets.nz(Targets.str(request, "sNote" + i));
            List<String> lines = data.lines(SECTION);
            for (int i = 0; i < lines.size(); i++)
                if (lines.get(i).startsWith("collection=" + id + "|"))
                    lines.set(i, "collection=" + String.join("|", c));
            return Reply.ok().put("CollectionID", id);
        }
        if (command.equals("removecollections"))
        {
            // Each collection that stays is named with the reason, as the mode lists them.
            Reply reply = Reply.ok();
            int errors = 0;
            for (String remove : Targets.list(request, "collections"))
            {
                String[] c = collection(remove);
                String error = c == null ? "no such collection" : c[4].equals("issued") ? "the collection is issued" : null;
                if (error != null)
                {
                    reply.put(remove, error);
                    errors++;
                    continue;
                }
                for (Iterator<String> it = data.lines(SECTION).iterator(); it.hasNext(); )
                {
                    String line = it.next();
                    if (line.startsWith("collection=" + remove + "|") || line.startsWith("item=" + remove + "|"))
                        it.remove();
                }
            }
            return reply.put("total_errors", errors);
        }
        if (command.equals("testputitem") || command.equals("putitem"))
        {
            // An item is in one collection at a time: one in another collection is moved there, once
            // the user agrees (testputitem's transfer), unless it is out with that collection.
            String[] c = collection(id);
            String item = record(Targets.str(request, "item"));
            if (c == null)
                return Reply.error("No collection " + id);
            if (item == null || !item.startsWith("i"))
                return Reply.error("No item record " + Targets.nz(Targets.str(request, "item")));
            String[] owner = null;
            for (String line : data.values(SECTION, "item"))
                if (line.split("\\|", -1)[1].equals(item))
                    owner = collection(line.split("\\|", -1)[0]);
            if (owner != null && owner[0].equals(id))
                return Reply.error("The item is already in this collection.");
            if (owner != null && itemStatus(owner[0], item).equals("issued"))
                return Reply.error("The item is issued with collection " + owner[1] + ".");
            if (command.equals("testputitem"))
            {
                if (owner == null)
                    return Reply.ok();
                return new Reply().put("status", "transfer").list("long_message", Arrays.asList(
                    "The item belongs to collection ID " + owner[0] + (owner[1].isEmpty() ? "" : " (" + owner[1] + ")") + ".",
                    "Move it to collection ID " + id + "?"));
            }
            if (owner != null)
                data.lines(SECTION).remove("item=" + owner[0] + "|" + item + "|" + itemStatus(owner[0], item));
            String[] added = { id, item, "not_issued" };
            data.lines(SECTION).add("item=" + String.join("|", added));
            return Reply.ok().list("row0", itemRow(added)).put("total_rows", 1);
        }
        if (command.equals("removeitems"))
        {
            // Each item that stays is named with the reason, as the collection's table lists them.
            Reply reply = Reply.ok();
            int errors = 0;
            for (String remove : Targets.list(request, "items"))
            {
                String item = record(remove);
                String status = item != null ? itemStatus(id, item) : "";
                String error = status.isEmpty() ? "not in this collection" : status.equals("issued") ? "the item is issued" : null;
                if (error != null)
                {
                    reply.put(remove, error);
                    errors++;
                    continue;
                }
                data.lines(SECTION).remove("item=" + id + "|" + item + "|" + status);
            }
            return reply.put("total_errors", errors);
        }
        if (command.equals("testcollectionblocks") || command.equals("issuecollections"))
        {
            // Issuing takes each collection's units from the patron's units of the period; the test
            // names the collections that are out, or that the units left do not cover (an override
            // lets the issue go on), and a patron with no units allocated.
            String patron = record(Targets.str(request, "patron"));
            int term = CentralServer.parseInt(Targets.str(request, "term"), 1);
            String[] units = units(patron);
            List<String> ids = Targets.list(request, "collections");
            if (patron == null || !patron.startsWith("p"))
                return Reply.error("No patron record " + Targets.nz(Targets.str(request, "patron")));
            if (units == null && command.equals("testcollectionblocks"))
                return new Reply().put("status", "no_override").put("total_errors", ids.size());
            boolean test = command.equals("testcollectionblocks");
            int left = units != null && term >= 1 && term <= 3 ? CentralServer.parseInt(units[term], 0) : 0;
            Reply reply = new Reply();
            int errors = 0;
            for (String issue : ids)
            {
                String[] c = collection(issue);
                String error = c == null ? "no such collection" : c[4].equals("issued") ? "the collection is already issued" : null;
                if (error == null && test && CentralServer.parseInt(c[3], 0) > left)
                    error = "it needs " + c[3] + " units, Period " + term + " has " + Math.max(left, 0) + " left";
                if (error != null)
                {
                    reply.put(issue, error);
                    errors++;
                    continue;
                }
                left -= CentralServer.parseInt(c[3], 0);
            }
            if (test || errors > 0)
                return reply.put("status", errors == 0 ? "ok" : "error").put("total_errors", errors);
            for (String issue : ids)
            {
                String[] c = collection(issue);
                String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                c[4] = "issued";
                c[5] = Targets.nz(Targets.str(request, "duedate"));
                c[6] = now;
                c[7] = patron;
                c[16] = Targets.nz(Targets.str(request, "borrowername"));
                setCollection(c);
                List<String> lines = data.lines(SECTION);
                for (int i = 0; i < lines.size(); i++)
                {
                    if (lines.get(i).startsWith("item=" + issue + "|"))
                    {
                        String[] t = lines.get(i).split("\\|", -1);
                        lines.set(i, "item=" + issue + "|" + t[1] + "|issued");
                        lines.add("usage=" + now + "|item|" + t[1] + "|issued");
                    }
                }
                lines.add("usage=" + now + "|collection|" + issue + "|issued");
            }
            if (units != null && term >= 1 && term <= 3)
            {
                units[term] = String.valueOf(Math.max(left, 0));
                setUnits(units);
            }
            return reply.put("status", "ok").put("total_errors", 0);
        }
        if (command.equals("returnitem"))
        {
            // The item comes back from its collection's borrower; the collection is back once its
            // last issued item is.
            String item = record(Targets.str(request, "item"));
            String[] owner = null;
            for (String line : data.values(SECTION, "item"))
                if (item != null && line.split("\\|", -1)[1].equals(item))
                    owner = collection(line.split("\\|", -1)[0]);
            if (owner == null)
                return Reply.error("The item is not in an SLS collection.");
            if (!itemStatus(owner[0], item).equals("issued"))
                return Reply.error("The item is not issued.");
            String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
            List<String> lines = data.lines(SECTION);
            lines.set(lines.indexOf("item=" + owner[0] + "|" + item + "|issued"), "item=" + owner[0] + "|" + item + "|not_issued");
            lines.add("usage=" + now + "|item|" + item + "|returned");
            boolean out = false;
            for (String[] t : items(owner[0]))
                out |= t[2].equals("issued");
            if (!out)
            {
                owner[4] = "not_issued";
                owner[5] = "";
                owner[7] = "";
                owner[16] = "";
                setCollection(owner);
                lines.add("usage=" + now + "|collection|" + owner[0] + "|returned");
            }
            List<String> record = data.records.get(item);
            List<String> bib = data.records.getOrDefault("b" + Data.field(record, "^:b"), new ArrayList<String>());
            return Reply.ok().list("row0", Arrays.asList(Targets.nz(Targets.varField(record, "b")), Targets.titleOf(bib), owner[1],
                                                         owner[0], owner[4], item, "not_issued"));
        }
        if (command.equals("getpatronitems"))
        {
            // The items out to the patron with their collections.
            String patron = record(Targets.str(request, "patron"));
            Reply reply = Reply.ok();
            int rows = 0;
            for (String[] c : collections())
            {
                if (!c[4].equals("issued") || !c[7].equals(patron))
                    continue;
                for (String[] t : items(c[0]))
                {
                    if (!t[2].equals("issued"))
                        continue;
                    List<String> record = data.records.getOrDefault(t[1], new ArrayList<String>());
                    List<String> bib = data.records.getOrDefault("b" + Data.field(record, "^:b"), new ArrayList<String>());
                    reply.list("row" + rows++, Arrays.asList(c[1], c[5], borrower(c), Targets.nz(Targets.varField(record, "b")),
                                                             Targets.titleOf(bib), t[1], ""));
                }
            }
            return reply.put("total_rows", rows);
        }
        if (command.equals("getpatronunits") || command.equals("putpatronunits"))
        {
            // The units a patron (an institution) may take in each of the three periods.
            boolean put = command.equals("putpatronunits");
            String patron = record(Targets.str(request, put ? "nPatronRecnum" : "patron"));
            if (patron == null || !patron.startsWith("p"))
                return Reply.error("No patron record " + Targets.nz(Targets.str(request, put ? "nPatronRecnum" : "patron")));
            String[] units = units(patron);
            if (units == null)
                units = new String[] { patron, "0", "0", "0" };
            if (put)
            {
                for (int i = 1; i <= 3; i++)
                    units[i] = String.valueOf(CentralServer.parseInt(Targets.str(request, "nTerm" + i), 0));
                setUnits(units);
            }
            return Reply.ok().put("nTerm1", units[1]).put("nTerm2", units[2]).put("nTerm3", units[3]);
        }
        if (command.equals("getmostrecentshiftdate"))
            return Reply.ok().put("dateshifted", data.setting(SECTION, "shifted", ""));
        if (command.equals("shiftallunits"))
        {
            // Each period's units move up one period (the first period's are used up), once for the
            // shift date the caller read: a second shift from the same date is refused.
            if (!Targets.nz(Targets.str(request, "dateshifted")).equals(data.setting(SECTION, "shifted", "")))
                return Reply.error("The units were shifted since " + Targets.nz(Targets.str(request, "dateshifted")));
            List<String> lines = data.lines(SECTION);
            for (int i = 0; i < lines.size(); i++)
            {
                if (lines.get(i).startsWith("units="))
                {
                    String[] t = lines.get(i).split("\\|", -1);
                    lines.set(i, t[0] + "|" + t[2] + "|" + t[3] + "|0");
                }
            }
            data.put(SECTION, "shifted", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
            return Reply.ok();
        }
        if (command.equals("getusagebounds") || command.equals("getusagecounts"))
        {
            // Collections and items issued and returned, by day, within the dates asked (all of them
            // for the bounds).
            String from = Targets.nz(Targets.str(request, "startdate")) + "00000000";
            String to = Targets.nz(Targets.str(request, "enddate")) + "00000000";
            String first = null, last = null;
            int[] counts = new int[4];
            for (String line : data.values(SECTION, "usage"))
            {
                String[] t = Arrays.copyOf(line.split("\\|", -1), 4);
                first = first == null || t[0].compareTo(first) < 0 ? t[0] : first;
                last = last == null || t[0].compareTo(last) > 0 ? t[0] : last;
                if (t[0].substring(0, 8).compareTo(from.substring(0, 8)) >= 0 && t[0].substring(0, 8).compareTo(to.substring(0, 8)) <= 0)
                    counts[(t[1].equals("item") ? 2 : 0) + (t[3].equals("returned") ? 1 : 0)]++;
            }
            if (command.equals("getusagebounds"))
            {
                String today = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                return Reply.ok().put("startdate", first != null ? first : today).put("enddate", last != null ? last : today);
            }
            return Reply.ok().put("collectionissuedcnt", counts[0]).put("collectionreturnedcnt", counts[1])
                .put("itemissuedcnt", counts[2]).put("itemreturnedcnt", counts[3]);
        }
        return null;
    }

    /** An item of a collection as its table shows it: call number, barcode, author, title, status, item. */
    private List<String> itemRow(String[] t)
    {
        List<String> item = data.records.getOrDefault(t[1], new ArrayList<String>());
        List<String> bib = data.records.getOrDefault("b" + Data.field(item, "^:b"), new ArrayList<String>());
        return Arrays.asList(Targets.callNumber(item), Targets.nz(Targets.varField(item, "b")),
                             Targets.nz(Targets.varField(bib, "a")), Targets.titleOf(bib), t[2], t[1]);
    }

    /** The status of an item in a collection, or "" when it is not in it. */
    private String itemStatus(String id, String item)
    {
        for (String[] t : items(id))
            if (t[1].equals(item))
                return Targets.nz(t[2]);
        return "";
    }

    private void setCollection(String[] c)
    {
        List<String> lines = data.lines(SECTION);
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).startsWith("collection=" + c[0] + "|"))
                lines.set(i, "collection=" + String.join("|", c));
    }

    /** A patron's units: patron, period 1, period 2, period 3; null when none are allocated. */
    private String[] units(String patron)
    {
        for (String line : data.values(SECTION, "units"))
            if (line.startsWith(patron + "|"))
                return Arrays.copyOf(line.split("\\|", -1), 4);
        return null;
    }

    private void setUnits(String[] units)
    {
        List<String> lines = data.lines(SECTION);
        for (int i = 0; i < lines.size(); i++)
        {
            if (lines.get(i).startsWith("units=" + units[0] + "|"))
            {
                lines.set(i, "units=" + String.join("|", units));
                return;
            }
        }
        lines.add("units=" + String.join("|", units));
    }

    /** A record ID as the data keys it (type letter and number, with or without its check digit); null when there is none. */
    private String record(String id)
    {
        String key = data.key(id);
        return data.records.containsKey(key) ? key : null;
    }

    /** The collections held, each split into its 17 fields. */
    private List<String[]> collections()
    {
        List<String[]> collections = new ArrayList<String[]>();
        for (String line : data.values(SECTION, "collection"))
            collections.add(Arrays.copyOf(line.split("\\|", -1), 17));
        for (String[] c : collections)
            for (int i = 0; i < c.length; i++)
                c[i] = Targets.nz(c[i]);
        return collections;
    }

    private String[] collection(String id)
    {
        for (String[] c : collections())
            if (c[0].equals(id))
                return c;
        return null;
    }

    /** A collection's items: collection ID, item, status. */
    private List<String[]> items(String id)
    {
        List<String[]> items = new ArrayList<String[]>();
        for (String line : data.values(SECTION, "item"))
        {
            String[] t = Arrays.copyOf(line.split("\\|", -1), 3);
            if (t[0].equals(id))
                items.add(t);
        }
        return items;
    }

    /** Whom an issued collection went to: the borrower named at the issue, else the patron's name. */
    private String borrower(String[] c)
    {
        List<String> record = data.records.get(c[7]);
        return !c[16].isEmpty() ? c[16] : record != null ? Targets.nz(Targets.varField(record, "n")) : "";
    }
}
