/*
 * Stand-in for the library's central server: the selection list of acquisitions (milpay_addorder*):
 * the order records in status 1 (selected, field 20) of a review file ("Rbib05") or a record range
 * ("o1000020-1000075"), limited to a location (02) when one is
 * given; their count, a page of them, their price totals (milpay_getseltotalvalues: at any
 * location and at the limit's), and putting them on order (status o, the order date in
 * field 14, and with queuePO the order queued for Print/Send Orders in [claimpr PRINTPOS]); an
 * order's locations and funds with their copies (get_addord_multifundloc, the Selection List tab):
 * the codes of the multi fields 1 (locations) and 2 (funds) where 02 or 12 holds "multi", else the
 * order's 02 and 12 with its copies (05); saving them (save_addord_multifundloc) writes those fields
 * back from the tab's rows, and the status and order date (13) or the purchase-order queue when asked.
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SelectionLists extends Part
{
    /** Per session: the records of the range searched and the location limit. */
    private final Map<Session, List<String>> searched = new HashMap<Session, List<String>>();
    private final Map<Session, String> limits = new HashMap<Session, String>();

    SelectionLists(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("milpay_startStatusOneSearch"))
        {
            String range = Targets.nz(Targets.str(request, "range"));
            List<String> records = new ArrayList<String>();
            if (range.startsWith("R"))
            {
                if (!range.substring(1).matches("bib[0-9]+"))
                    return Reply.error("No review file " + range.substring(1));
                records.addAll(server.soap.bool.records(Integer.parseInt(range.substring(4))));
            }
            else
            {
                // "o1000020-1000075": the type letter, then the first and last record numbers
                Matcher m = Pattern.compile("\\d{7}").matcher(range);
                List<String> ends = new ArrayList<String>();
                while (m.find())
                    ends.add(m.group());
                if (ends.isEmpty() || !Character.isLetter(range.charAt(0)))
                    return Reply.error("No record range in " + range);
                String first = range.charAt(0) + ends.get(0), last = range.charAt(0) + ends.get(ends.size() - 1);
                for (String id : data.records.keySet())
                    if (id.charAt(0) == first.charAt(0) && id.compareTo(first) >= 0 && id.compareTo(last) <= 0)
                        records.add(id);
            }
            searched.put(session, records);
            String limit = Targets.nz(Targets.str(request, "location_limit"));
            limits.put(session, limit.equals("ALL") ? "" : limit);
            return Reply.ok().put("filename", "addorder" + session.pid);
        }
        if (target.equals("get_addord_multifundloc") || target.equals("close_addord_multifundloc")
            || target.equals("save_addord_multifundloc"))
        {
            String id = "o" + Targets.str(request, "recnum");
            List<String> order = data.records.get(id);
            if (order == null)
                return Reply.error("No order " + id);
            Session holder = data.locks.get(id);
            if (target.startsWith("save") && holder != null && holder != session)
                return Reply.busy(id, holder);
            if (target.startsWith("save"))
            {
                save(order, Targets.list(request, "fundloclist"));
                if (Targets.str(request, "status") != null)
                {
                    set(order, "20", Targets.str(request, "status"));
                    set(order, "13", Targets.nz(Targets.str(request, "odate")));
                }
                if ("true".equals(Targets.str(request, "print_po")) && data.lines("claimpr PRINTPOS") != null)
                    data.lines("claimpr PRINTPOS").add("entry=" + id + "|P");
                server.targets.stamp(order, new ArrayList<String>(order));
            }
            return target.startsWith("close") ? Reply.ok() : Reply.ok().list("multifundloc", fundLocs(order));
        }
        if (!target.startsWith("milpay_addorder") && !target.equals("milpay_getseltotalvalues"))
            return null;
        if (target.equals("milpay_addordercleanup"))
        {
            searched.remove(session);
            return Reply.ok();
        }
        if (!searched.containsKey(session))
            return Reply.error("No selection list search was started (milpay_startStatusOneSearch)");
        List<String> selected = selected(session, limits.get(session));
        if (target.equals("milpay_getseltotalvalues"))
            return totals(totals(Reply.ok(), "display", selected(session, "")), "branch", selected);
        if (target.equals("milpay_addordernumrows"))
            return Reply.ok().put("numrows", selected.size()).put("done", "true");
        if (target.equals("milpay_addordergetRecords"))
        {
            int start = CentralServer.parseInt(Targets.str(request, "start"), 0);
            int end = Math.min(selected.size(), CentralServer.parseInt(Targets.str(request, "ends"), selected.size()));
            return Reply.ok().list("records", start < end ? selected.subList(start, end) : new ArrayList<String>());
        }
        if (target.equals("milpay_addorderChangeStatus"))
        {
            // The records are row numbers (from 1) of the list.
            List<String> unprocessed = new ArrayList<String>();
            boolean queue = "true".equals(Targets.str(request, "queuePO"));
            for (String row : Targets.list(request, "records"))
            {
                int n = CentralServer.parseInt(row, 0) - 1;
                if (n < 0 || n >= selected.size())
                {
                    unprocessed.add(row);
                    continue;
                }
                List<String> order = data.records.get(selected.get(n));
                set(order, "20", "o");
                set(order, "14", Targets.nz(Targets.str(request, "orderDate")));
                if (queue && data.lines("claimpr PRINTPOS") != null)
                    data.lines("claimpr PRINTPOS").add("entry=" + selected.get(n) + "|P");
            }
            return unprocessed.isEmpty() ? Reply.ok() : new Reply().put("status", "partial").list("unprocessed", unprocessed);
        }
        return null;
    }

    /** The searched orders still in status 1, at the location limit ("": any). */
    private List<String> selected(Session session, String limit)
    {
        List<String> selected = new ArrayList<String>();
        for (String id : searched.get(session))
        {
            List<String> r = data.records.get(id);
            if (r != null && id.startsWith("o") && r.contains("20:1") && (limit.length() == 0 || r.contains("02:" + limit)))
                selected.add(id);
        }
        return selected;
    }

    /**
     * The orders' totals (PREFIXlistprice, discount, valueadded, eprice): the estimated price (10)
     * times the copies (05, 1 when absent) as list price and E PRICE, no discount or value added.
     */
    private Reply totals(Reply reply, String prefix, List<String> ids)
    {
        long total = 0;
        for (String id : ids)
        {
            List<String> order = data.records.get(id);
            total += AcqAndAdmin.cents(Data.field(order, "10:")) * CentralServer.parseInt(Data.field(order, "05:"), 1);
        }
        return reply.put(prefix + "listprice", CentralServer.dollars(total)).put(prefix + "discount", CentralServer.dollars(0))
                    .put(prefix + "valueadded", CentralServer.dollars(0)).put(prefix + "eprice", CentralServer.dollars(total));
    }

    /** An order's rows "location|fund|copies|row id", one a location or fund of its multi fields. */
    private static List<String> fundLocs(List<String> order)
    {
        String copies = Targets.nz(Data.field(order, "05:"));
        List<String[]> locs = codes(order, "02", "1"), funds = codes(order, "12", "2");
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < Math.max(locs.size(), funds.size()); i++)
        {
            String[] loc = locs.get(Math.min(i, locs.size() - 1)), fund = funds.get(Math.min(i, funds.size() - 1));
            String n = locs.size() > 1 ? loc[1] : funds.size() > 1 ? fund[1] : copies.length() > 0 ? copies : "1";
            rows.add(loc[0] + "|" + fund[0] + "|" + n + "|" + (i + 1));
        }
        return rows;
    }

    /**
     * Writes an order's rows ("location|fund|copies|row id|command", those with command _remove
     * left out): a location or fund that differs between rows becomes "multi" with its codes and
     * copies in the multi field (1 locations, 2 funds, "main 2,west 1"), else the one code; 05 the
     * copies in all.
     */
    private static void save(List<String> order, List<String> rows)
    {
        List<String[]> kept = new ArrayList<String[]>();
        int copies = 0;
        for (String row : rows)
        {
            String[] r = row.split("\\|", -1);
            if (r.length < 3 || (r.length > 4 && r[4].equals("_remove")))
                continue;
            kept.add(r);
            copies += CentralServer.parseInt(r[2], 0);
        }
        String[][] fields = { { "02", "1" }, { "12", "2" } };
        for (int f = 0; f < fields.length; f++)
        {
            List<String> codes = new ArrayList<String>();
            java.util.Set<String> distinct = new java.util.HashSet<String>();
            for (String[] r : kept)
            {
                codes.add((r[f].trim().length() > 5 ? r[f].trim() + ":" : String.format("%-5s", r[f].trim())) + r[2].trim());
                distinct.add(r[f].trim());
            }
            String multiTag = fields[f][1] + ":";
            order.removeIf(line -> line.startsWith(multiTag));
            if (distinct.size() > 1)
            {
                set(order, fields[f][0], "multi");
                order.add(multiTag + "1:" + String.join(",", codes));
            }
            else
                set(order, fields[f][0], kept.isEmpty() ? "none" : kept.get(0)[f].trim());
        }
        set(order, "05", String.valueOf(copies));
    }

    /** The codes and copies of a multi fixed field ("multi": its variable field "main :2,west :1"), or its one code. */
    private static List<String[]> codes(List<String> order, String fixnum, String tag)
    {
        List<String[]> codes = new ArrayList<String[]>();
        String code = Targets.nz(Data.field(order, fixnum + ":"));
        String multi = Data.field(order, tag + ":");
        for (String entry : code.equals("multi") && multi != null ? multi.substring(multi.indexOf(':') + 1).split(",") : new String[0])
        {
            Matcher m = Pattern.compile("(.*?)[:%]*(\\d*)$").matcher(entry);
            if (m.matches() && m.group(1).trim().length() > 0)
                codes.add(new String[] {m.group(1).trim(), m.group(2)});
        }
        if (codes.isEmpty())
            codes.add(new String[] {code, ""});
        return codes;
    }

    private static void set(List<String> fields, String num, String value)
    {
        for (int i = 0; i < fields.size(); i++)
        {
            if (fields.get(i).startsWith(num + ":"))
            {
                fields.set(i, num + ":" + value);
                return;
            }
        }
        fields.add(num + ":" + value);
    }
}
