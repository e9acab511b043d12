/*
 * Stand-in for the library's central server: the school library collections that circulation's SLS
 * Collections mode sends (target slscollections, its command in PROTO): the list of collections
 * (getcollections, limited to the barcodes that start with limittext), one collection
 * (getsinglecollection) and its items (getitems), a new or changed collection (putcollection) and
 * removing collections (removecollections: an issued one stays). They are kept in
 * [slscollections]: collection=ID|barcode|title|units|status|due date|issue date|patron|note 1|...|note 8,
 * item=collection ID|item|status; the status is issued or not_issued.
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
                                                         patronName(c[7]), c[7]));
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
                .put("nItemCount", items(c[0]).size()).put("nPatronName", patronName(c[7])).put("nPatronRecnum", c[7]);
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
            {
                List<String> item = data.records.getOrDefault(items.get(i)[1], new ArrayList<String>());
                List<String> bib = data.records.getOrDefault("b" + Data.field(item, "^:b"), new ArrayList<String>());
                reply.list("row" + i, Arrays.asList(Targets.callNumber(item), Targets.nz(Targets.varField(item, "b")),
                                                    Targets.nz(Targets.varField(bib, "a")), Targets.titleOf(bib),
                                                    items.get(i)[2], items.get(i)[1]));
            }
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
                c = new String[16];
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
        return null;
    }

    /** The collections held, each split into its 16 fields. */
    private List<String[]> collections()
    {
        List<String[]> collections = new ArrayList<String[]>();
        for (String line : data.values(SECTION, "collection"))
            collections.add(Arrays.copyOf(line.split("\\|", -1), 16));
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

    private String patronName(String patron)
    {
        List<String> record = data.records.get(patron);
        return record != null ? Targets.nz(Targets.varField(record, "n")) : "";
    }
}
