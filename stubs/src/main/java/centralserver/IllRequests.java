/*
 * Stand-in for the library's central server: the interlibrary-loan request file that the request
 * queues (New, Pending, Cancelled, Filled, Returns) query. [illrequests] names the fields of a
 * request (fields=) and holds one request= line each, and the material types that may be requested
 * (material=code:name); a query is a list of rules
 * "bool|left parens|right parens|field number|op|value" (65 and, 79 or; op 0 equals, 1 has, 8 has
 * not) and sort rules "field number,a|d", answered with the asked fields of the matching requests,
 * row by row, in the asked rows. Field numbers are the client's own (milillreq.getFieldNum).
 * The Cancelled and Filled queues' Totals (getilltotals) count the requests of the same query by a group.
 * The circulation desk's ILL tab (getill with a patron up) lists the patron's requests, with the
 * barcode of the item received for each (hrectype i), which Edit Barcode sets or removes
 * (ill_insert_barcode).
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.taltalix.milillreq;

class IllRequests extends Part
{
    IllRequests(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("illpushsuggest3file"))
            // Requests suggested from the web are pushed to the file by the server; the stand-in
            // keeps none.
            return Reply.ok();
        if (target.equals("getillreqmaterial"))
            // The material types that may be requested: "code:name".
            return Reply.ok().list("requestable_material", data.values("illrequests", "material"));
        List<String> names = Arrays.asList(data.setting("illrequests", "fields", "key").split("\\|", -1));
        if (target.equals("getill"))
        {
            // The patron's requests: title, the received item's barcode, and the item in _recnum.
            List<String> titles = new ArrayList<String>(), barcodes = new ArrayList<String>(), items = new ArrayList<String>();
            for (String[] req : ofPatron(data, session.patron))
            {
                String item = at(req, names.indexOf("hrectype")).equals("i") ? "i" + at(req, names.indexOf("hrecnum")) : "";
                titles.add(at(req, names.indexOf("fld_title")));
                barcodes.add(Targets.nz(Data.field(data.records.get(item), "b:1:")));
                items.add(item);
            }
            return Reply.ok().put("value", data.setting("system", "ill", "false"))
                             .put("names", "TITLE|BARCODE|_recnum").put("coltypes", "title|barcode|_recnum")
                             .list("TITLE", titles).list("BARCODE", barcodes).list("_recnum", items);
        }
        if (target.equals("ill_insert_barcode"))
        {
            // The barcode of the ILL item: set (code G), or removed when empty (code D).
            List<String> item = data.records.get(Targets.nz(Targets.str(request, "item_rec_num")));
            if (item == null)
                return Reply.error("No item " + Targets.str(request, "item_rec_num"));
            String barcode = Targets.nz(Targets.str(request, "barcode"));
            item.removeIf(line -> line.startsWith("b:"));
            if (barcode.length() > 0)
                item.add("b:1:" + barcode);
            return Reply.ok().put("code", barcode.length() > 0 ? "G" : "D");
        }
        if (!target.equals("getillrequests") && !target.equals("getilltotals"))
            return null;
        List<String[]> matches = new ArrayList<String[]>();
        for (String line : data.values("illrequests", "request"))
        {
            String[] req = line.split("\\|", -1);
            Boolean result = null;
            for (String rule : Targets.list(request, "query"))
            {
                String[] r = rule.split("\\|", -1);
                if (r.length < 6)
                    continue;
                int field = field(names, r[3]);
                String value = field >= 0 && field < req.length ? req[field] : "";
                boolean match = r[4].equals("0") ? value.equals(r[5])
                              : r[4].equals("1") ? value.contains(r[5])
                              : r[4].equals("8") ? !value.contains(r[5]) : true;
                result = result == null ? match : r[0].equals("79") ? (result || match) : (result && match);
            }
            if (result == null || result)
                matches.add(req);
        }
        if (target.equals("getilltotals"))
            return totals(names, matches, CentralServer.parseInt(Targets.str(request, "total_type"), -1));
        for (final String rule : Targets.list(request, "sort"))
        {
            final int field = field(names, rule.split(",")[0]);
            final boolean down = rule.endsWith(",d");
            if (field >= 0)
                matches.sort((a, b) -> (down ? -1 : 1) * value(a, field).compareTo(value(b, field)));
        }
        List<String> fields = new ArrayList<String>(Arrays.asList("key", "edit_status"));
        for (String f : CentralServer.split(Targets.str(request, "fields")))
        {
            if (!fields.contains(f))
                fields.add(f);
        }
        Reply reply = Reply.ok().put("names", String.join("|", fields)).put("query_total", matches.size());
        int count = 0;
        for (String row : CentralServer.split(Targets.str(request, "rows")))
        {
            int n = CentralServer.parseInt(row, -1);
            if (n < 0 || n >= matches.size())
                continue;
            List<String> values = new ArrayList<String>();
            for (String f : fields)
            {
                int i = names.indexOf(f);
                values.add(i >= 0 && i < matches.get(n).length ? matches.get(n)[i] : "");
            }
            reply.list("row" + count++, values);
        }
        return reply.put("rows", count);
    }

    /** Group field and column of each total type (milillstatpanel: 0-7 cancelled, 8-17 filled requests). */
    private static final String[][] TOTALS = {
        { "date_can", "MonthCancelledTab" }, { "date_req", "MonthRequestedTab" }, { "patron_name", "BorrowerTab" },
        { "patron_ptype", "patron_ptype" }, { "patron_pcode1", "patron_pcode1" }, { "patron_pcode2", "patron_pcode2" },
        { "patron_pcode3", "patron_pcode3" }, { "patron_pcode4", "patron_pcode4" },
        { "date_req", "MonthRequestedTab" }, { "patron_name", "BorrowerTab" }, { "patron_ptype", "patron_ptype" },
        { "patron_pcode1", "patron_pcode1" }, { "patron_pcode2", "patron_pcode2" }, { "patron_pcode3", "patron_pcode3" },
        { "patron_pcode4", "patron_pcode4" }, { "date_fil", "MonthFilledTab" }, { "fld_sname", "SupplierTab" },
        { "fld_issn", "ISSNTab" } };

    /**
     * Totals of the queried requests by a group (a month "MM-YYYY", a requester, a supplier...):
     * cancelled requests by the reason of their removed field ([illoptions] cncl_*), then the
     * total; filled requests with their cost, then the total; and a totals row.
     */
    private Reply totals(List<String> names, List<String[]> matches, int type)
    {
        if (type < 0 || type >= TOTALS.length)
            return Reply.error("No ILL total type " + type);
        boolean filled = type >= 8;
        String[] reasons = { data.setting("illoptions", "cncl_library_had", "l"), data.setting("illoptions", "cncl_not_send", "n"),
                             data.setting("illoptions", "cncl_not_recvd", "r"), data.setting("illoptions", "cncl_rerequested", "a") };
        int group = names.indexOf(TOTALS[type][0]);
        int removed = names.indexOf("removed");
        int cost = names.indexOf("cost");
        java.util.TreeMap<String, double[]> groups = new java.util.TreeMap<String, double[]>();
        double[] sums = new double[5];
        for (String[] req : matches)
        {
            String key = at(req, group);
            if (TOTALS[type][0].startsWith("date_") && key.matches("\\d{6}.*"))
                key = key.substring(4, 6) + "-" + key.substring(0, 4);
            double[] counts = groups.computeIfAbsent(key, k -> new double[5]);
            int column = filled ? 0 : Arrays.asList(reasons).indexOf(at(req, removed));
            String amount = at(req, cost).replaceAll("[^0-9.]", "");
            double add = !filled ? 1 : amount.matches("\\d+(\\.\\d*)?") ? Double.parseDouble(amount) : 0;
            for (double[] c : new double[][] { counts, sums })
            {
                if (column >= 0)
                    c[column] += add;
                c[4]++;
            }
        }
        Reply reply = Reply.ok().put("names", TOTALS[type][1] + (filled ? "|cost|Totals" : "|LIBRARY_HAD|NOT_SENT|NOT_RECVD|REREQUEST|Totals"))
                                .put("rows", groups.size());
        int n = 0;
        for (Map.Entry<String, double[]> e : groups.entrySet())
        {
            List<String> row = new ArrayList<String>(columns(e.getValue(), filled));
            row.add(0, e.getKey());
            reply.list("row" + n++, row);
        }
        return reply.put("total_row", String.join(",", columns(sums, filled)));
    }

    /** A patron's requests ("p1000010"), each split into its fields, in the order of [illrequests] fields=. */
    static List<String[]> ofPatron(Data data, String patron)
    {
        int field = Arrays.asList(data.setting("illrequests", "fields", "key").split("\\|", -1)).indexOf("patron_recnum");
        List<String[]> found = new ArrayList<String[]>();
        for (String line : data.values("illrequests", "request"))
        {
            String[] req = line.split("\\|", -1);
            if (("p" + at(req, field)).equals(patron))
                found.add(req);
        }
        return found;
    }

    private static String at(String[] req, int i)
    {
        return i >= 0 && i < req.length ? req[i] : "";
    }

    private static List<String> columns(double[] counts, boolean filled)
    {
        return filled ? Arrays.asList(String.format("%.2f", counts[0]), String.valueOf((int) counts[4]))
               : Arrays.asList(String.valueOf((int) counts[0]), String.valueOf((int) counts[1]), String.valueOf((int) counts[2]),
                               String.valueOf((int) counts[3]), String.valueOf((int) counts[4]));
    }

    /** The place in the request lines of the field with this number, or -1. */
    private static int field(List<String> names, String number)
    {
        for (int i = 0; i < names.size(); i++)
        {
            if (String.valueOf(milillreq.getFieldNum(names.get(i))).equals(number))
                return i;
        }
        return -1;
    }

    private static String value(String[] req, int field)
    {
        return field < req.length ? req[field] : "";
    }
}
