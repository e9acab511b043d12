/*
 * Stand-in for the library's central server: what the tabs of an ERM resource record ask. The
 * records linked to a resource are those whose soft-link field names it (milrec_ermholdsummary);
 * its Contacts tab lists the contacts (k fields, one contact each) of the vendors of its linked
 * orders (erm_getcontacts); its Financial tab counts the linked orders and their payments
 * ([orderpayments]) and totals those paid, or invoiced, in a date range (erm_getaggregateorderinfo).
 * Its Statistics tab's import names the access provider (the resource's field 206, a contact code)
 * by its contact's name (get_access_provider_name, [ndx t]) and gives each title the subject (d)
 * of the bib of its ISSN (022) or title (245) (milerm_get_bib_subject); a month's cost of each
 * title is the year's payments of the linked orders spread over the months and titles
 * (milerm_get_cost_per_resource).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ErmResourceTabs extends Part
{
    ErmResourceTabs(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("get_access_provider_name"))
        {
            String code = Targets.nz(Targets.str(request, "access_provider"));
            for (String line : data.lines("ndx t") != null ? data.lines("ndx t") : new ArrayList<String>())
                if (line.startsWith(code + "|"))
                    return Reply.ok().put("access_provider", Targets.nz(field("t" + line.split("\\|")[1], "t")));
            return Reply.error("No access provider " + code);
        }
        if (target.equals("milerm_get_bib_subject"))
        {
            String issn = Targets.nz(Targets.str(request, "issn")).trim();
            String title = Targets.nz(Targets.str(request, "title")).replaceAll("\\W", "").toLowerCase();
            for (Map.Entry<String, List<String>> bib : data.records.entrySet())
            {
                String subject = bib.getKey().startsWith("b") ? field(bib.getKey(), "d") : null;
                if (subject == null)
                    continue;
                String t = Targets.nz(field(bib.getKey(), "t")).replaceFirst("^\\d{3}..\\|a", "").replaceFirst("\\|.*", "");
                boolean byIssn = issn.length() > 0 && bib.getValue().stream().anyMatch(f -> f.matches("\\w:-?\\d+:022..\\|a" + java.util.regex.Pattern.quote(issn) + "(\\|.*)?"));
                if (byIssn || title.length() > 0 && t.replaceAll("\\W", "").toLowerCase().equals(title))
                    return Reply.ok().put("subject", subject.replaceFirst("^\\d{3}..\\|a", "").replaceAll("\\|[a-z0-9]", " -- "));
            }
            return Reply.ok().put("subject", "");
        }
        if (target.equals("milerm_get_cost_per_resource"))
        {
            // The year's payments of the resource's linked orders (paid date), spread evenly over
            // the months and over the titles sent: one "title id|year|month|cost" entry a title.
            String resource = data.key(Targets.str(request, "resource_recid"));
            if (!resource.startsWith("e") || !data.records.containsKey(resource))
                return Reply.error("No resource record " + resource);
            String year = Targets.nz(Targets.str(request, "year")).trim();
            long total = 0;
            for (String order : ContentRepository.softlinkOwners(data, resource, "o", session.program))
                for (String[] p : data.orderPayments(order))
                    if (p[1].startsWith(year))
                        total += Long.parseLong(p[4].trim());
            List<String> titles = Targets.list(request, "title_list");
            List<String> costs = new ArrayList<String>();
            for (String title : titles)
                costs.add(title.split("\\|")[0] + "|" + year + "|" + Targets.nz(Targets.str(request, "month")).trim() + "|"
                    + String.format("%.2f", total / 100.0 / 12 / titles.size()));
            return Reply.ok().list("data", costs);
        }
        if (!target.equals("milrec_ermholdsummary") && !target.equals("erm_getcontacts")
            && !target.equals("erm_getaggregateorderinfo"))
            return null;
        String resource = data.key(Targets.str(request, "recnum"));
        if (!resource.startsWith("e") || !data.records.containsKey(resource))
            return Reply.error("No resource record " + resource);
        if (target.equals("milrec_ermholdsummary"))
            return Reply.ok().list("recs", ContentRepository.softlinkOwners(data, resource,
                Targets.nz(Targets.str(request, "rectype")), session.program));
        List<String> orders = ContentRepository.softlinkOwners(data, resource, "o", session.program);
        if (target.equals("erm_getcontacts"))
        {
            // One row a vendor: for each of its contacts the vendor record, its name and the
            // contact's parts (split on the multi-line field's delimiter, '$').
            List<String> vendors = new ArrayList<String>();
            for (String order : orders)
            {
                String vendor = vendorRecord(field(order, "v"));
                if (vendor != null && !vendors.contains(vendor))
                    vendors.add(vendor);
            }
            Reply reply = Reply.ok().put("rowcnt", vendors.size());
            for (int i = 0; i < vendors.size(); i++)
            {
                List<String> row = new ArrayList<String>();
                for (String line : data.records.get(vendors.get(i)))
                {
                    if (!line.startsWith("k:"))
                        continue;
                    row.add(vendors.get(i));
                    row.add(Targets.nz(field(vendors.get(i), "t")));
                    for (String part : line.split(":", 3)[2].split("\\$", -1))
                        row.add(part);
                }
                reply.list("row" + i, row);
            }
            return reply;
        }
        // erm_getaggregateorderinfo: payments of the linked orders, by paid (p) or invoice date.
        boolean paid = "p".equals(Targets.str(request, "whichdate"));
        String start = yyyymmdd(Targets.str(request, "startdate"), "00000000");
        String end = yyyymmdd(Targets.str(request, "enddate"), "99999999");
        int examined = 0;
        int payments = 0;
        long total = 0;
        List<String> paidOrders = new ArrayList<String>();
        List<String> lines = data.lines("orderpayments");
        for (String line : lines != null ? lines : new ArrayList<String>())
        {
            // order|paid date|invoice date|invoice number|amount in cents
            String[] p = line.split("\\|");
            if (p.length < 5 || !orders.contains(data.key(p[0])))
                continue;
            examined++;
            String date = paid ? p[1] : p[2];
            if (date.compareTo(start) < 0 || date.compareTo(end) > 0)
                continue;
            payments++;
            total += Long.parseLong(p[4].trim());
            if (!paidOrders.contains(p[0]))
                paidOrders.add(p[0]);
        }
        return Reply.ok().put("ordersexamined", orders.size()).put("paymentsexamined", examined)
            .put("orders", paidOrders.size()).put("payments", payments)
            .put("totalamount", String.format("%d.%02d", total / 100, Math.abs(total % 100)));
    }

    /** The content of a record's first field with the tag, or null. */
    private String field(String record, String tag)
    {
        List<String> lines = data.records.get(record);
        for (String line : lines != null ? lines : new ArrayList<String>())
            if (line.startsWith(tag + ":") && line.split(":", 3).length == 3)
                return line.split(":", 3)[2];
        return null;
    }

    /** The vendor record whose code field (c) holds the code, or null. */
    private String vendorRecord(String code)
    {
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
            if (code != null && e.getKey().startsWith("v") && e.getValue() != null && e.getValue().contains("c:1:" + code))
                return e.getKey();
        return null;
    }

    /** A date the client sends (yyyymmddhhmmss, mm-dd-yy or mm-dd-yyyy) as yyyymmdd; dflt when empty. */
    private static String yyyymmdd(String date, String dflt)
    {
        if (Targets.nz(date).trim().matches("\\d{8,}"))
            return date.trim().substring(0, 8);
        String[] p = Targets.nz(date).trim().split("\\D+");
        if (p.length < 3 || p[0].length() == 0)
            return dflt;
        int year = Integer.parseInt(p[2]);
        if (p[2].length() <= 2)
            year += year < 70 ? 2000 : 1900;
        return String.format("%04d%02d%02d", year, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
    }
}
