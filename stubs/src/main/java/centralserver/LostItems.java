/*
 * Stand-in for the library's central server: Mark Lost Items on a patron's Checked-Out Items tab
 * (lostbooks). The items chosen are listed with their bills (the item's price, fixed field 62, and
 * the [circeos] lost_processing_fee and lost_billing_fee, in cents), which Update Bill changes;
 * Add Bills charges each as a replacement charge (type 3) of [fines], takes the item from the
 * patron with the status billed (n), and names the items that holds wait on or that are booked.
 */
package centralserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class LostItems extends Part
{
    /** Each connection's lost items and their bills (item charge, processing fee, billing fee, in cents). */
    private final Map<Session, Map<String, long[]>> bills = new WeakHashMap<Session, Map<String, long[]>>();

    LostItems(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("damagedbooks"))
            return damaged(Targets.nz(Targets.str(request, "recids")));
        if (!target.equals("lostbooks"))
            return null;
        String action = Targets.nz(Targets.str(request, "action"));
        if (action.isEmpty())
        {
            Map<String, long[]> items = new LinkedHashMap<String, long[]>();
            for (String recid : Targets.nz(Targets.str(request, "recids")).split("\\|"))
            {
                List<String> item = data.records.get(data.key(recid));
                if (item == null)
                    continue;
                String price = Targets.nz(Data.field(item, "62:")).trim();
                items.put(data.key(recid), new long[] { price.isEmpty() ? 0 : new BigDecimal(price).movePointRight(2).longValue(),
                    Long.parseLong(data.setting("circeos", "lost_processing_fee", "0")),
                    Long.parseLong(data.setting("circeos", "lost_billing_fee", "0")) });
            }
            bills.put(session, items);
            return table(items);
        }
        Map<String, long[]> items = bills.containsKey(session) ? bills.get(session) : new LinkedHashMap<String, long[]>();
        if (action.equals("updatebill"))
        {
            // recnum|item charge|processing fee|billing fee
            String[] t = Targets.nz(Targets.str(request, "recid")).split("\\|");
            if (t.length < 4 || !items.containsKey(data.key(t[0])))
                return Reply.error("No lost item " + t[0]);
            items.put(data.key(t[0]), new long[] { Long.parseLong(t[1]), Long.parseLong(t[2]), Long.parseLong(t[3]) });
            return Reply.ok();
        }
        if (action.equals("addbills") || action.equals("adddamagedbills"))
        {
            long total = 0;
            List<String> held = new ArrayList<String>();
            for (Map.Entry<String, long[]> e : items.entrySet())
            {
                List<String> item = data.records.get(e.getKey());
                String patron = Data.field(item, "^:p");
                if (patron == null)
                    continue;
                long amount = e.getValue()[0] + e.getValue()[1] + e.getValue()[2];
                FinesPaidLog.addFine(data, "p" + patron, e.getKey(), 3, amount, null);
                item.removeIf(line -> line.startsWith("^:p") || line.startsWith("64:"));
                Data.set(item, "88:", "n");
                total += amount;
                for (String hold : data.values("holds", "hold"))
                {
                    if (hold.split("\\|", -1)[1].equals(e.getKey()) && !held.contains(e.getKey() + "|h"))
                        held.add(e.getKey() + "|h");
                }
                // the item's bookings, which Remove Bookings takes off (removebookings)
                for (String booking : data.values("bookings", "booking"))
                {
                    if (booking.split("\\|", -1)[0].equals(e.getKey()) && !held.contains(e.getKey() + "|b"))
                        held.add(e.getKey() + "|b");
                }
                System.out.println("lost " + e.getKey() + " billed to p" + patron);
            }
            items.clear();
            return Reply.ok().put("amount", total).list("holds_and_bookings", held);
        }
        // unbusy: the list is done with.
        bills.remove(session);
        return Reply.ok();
    }

    /** The lost items as the Lost Items table reads them, the three amounts editable (NONE), the total an amount. */
    private Reply table(Map<String, long[]> items)
    {
        String[] names = { "#", "TITLE", "ITEM CHARGE", "PROCESSING FEE", "BILLING FEE", "AMOUNT", "_recnum", "_barcode" };
        List<List<String>> columns = Reply.columns(names.length);
        for (Map.Entry<String, long[]> e : items.entrySet())
        {
            List<String> item = data.records.get(e.getKey());
            List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
            long[] b = e.getValue();
            String[] row = { String.valueOf(columns.get(0).size() + 1), Targets.titleOf(bib != null ? bib : new ArrayList<String>()),
                             CentralServer.dollars(b[0]), CentralServer.dollars(b[1]), CentralServer.dollars(b[2]), CentralServer.dollars(b[0] + b[1] + b[2]), e.getKey(),
                             Targets.nz(Data.field(item, "b:1:")) };
            Reply.add(columns, row);
        }
        return Reply.table(names, "index|title|NONE|NONE|NONE|amount|_recnum|_barcode", columns);
    }

    /**
     * Mark Damaged Items (damagedbooks): the items chosen, each with its status (code in _itemstat,
     * which the option item_damaged_sts names as damaged), the amount charged for it so far (what its
     * charges of [fines] billed), its price (fixed field 62) as the charge offered and its location.
     */
    private Reply damaged(String recids)
    {
        String[] names = { "BARCODE", "TITLE", "STATUS", "AMOUNT", "_recnum", "_itemstat", "_amount", "_portloca" };
        List<List<String>> columns = Reply.columns(names.length);
        for (String recid : recids.split("\\|"))
        {
            List<String> item = data.records.get(data.key(recid));
            if (recid.isEmpty() || item == null)
                continue;
            List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
            String status = Targets.nz(Data.field(item, "88:"));
            String price = Targets.nz(Data.field(item, "62:")).trim();
            long charged = 0;
            for (String fine : data.values("fines", "fine"))
                charged += fine.split("\\|", -1)[2].equals(data.key(recid)) ? Long.parseLong(fine.split("\\|", -1)[4]) : 0;
            String[] row = { Targets.nz(Data.field(item, "b:1:")), Targets.titleOf(bib != null ? bib : new ArrayList<String>()),
                             server.targets.codeDescription("88", status), CentralServer.dollars(charged), data.key(recid), status,
                             price.isEmpty() ? CentralServer.dollars(0) : price, Targets.nz(Data.field(item, "79:")) };
            Reply.add(columns, row);
        }
        return Reply.table(names, "barcode|title|status|amount|_recnum|_itemstat|_amount|_portloca", columns);
    }
}
