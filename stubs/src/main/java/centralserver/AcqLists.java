/*
 * Stand-in for the library's central server: the targets and SOAP operations of acquisitions,
 * Create Lists, record ranges and the cataloguing searches that have no answer in Targets or Soap.
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AcqLists extends Part
{
    AcqLists(CentralServer server)
    {
        super(server);
    }

    /** The records a range scan (range_set_state) walks, by login, and how far it has come. */
    private final Map<String, List<String>> scans = new HashMap<String, List<String>>();
    private final Map<String, Integer> scanned = new HashMap<String, Integer>();
    /** The function of each login's scan (range_set_state mode). */
    private final Map<String, String> modes = new HashMap<String, String>();

    /** The part that tells which orders Claim/Cancel finds. */
    private AcqAndAdmin claims()
    {
        for (Part part : server.parts)
        {
            if (part instanceof AcqAndAdmin)
                return (AcqAndAdmin) part;
        }
        throw new IllegalStateException("No AcqAndAdmin part");
    }

    /** The e-journal holdings files being uploaded (target case), by upload id, as their bytes. */
    private final Map<String, java.io.ByteArrayOutputStream> uploads = new HashMap<String, java.io.ByteArrayOutputStream>();
    /** The holdings files saved, one line each: id|affiliation|compression|bytes|release date. */
    final List<String> holdingsFiles = new ArrayList<String>();

    /** Global Update's last search, by login: its groups, each "heading|marc tag|record ids". */
    private final Map<String, List<String[]>> searches = new HashMap<String, List<String[]>>();

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("case"))
            return holdings(request);
        if (target.equals("spcodes"))
        {
            // The codes of the MARC special fields (fixed-length fields by position): [spcodes],
            // one table line each (ClientModes answers the fields themselves).
            List<String> lines = data.lines(target);
            return Reply.ok().list("file", lines != null ? lines : new ArrayList<String>());
        }
        if (target.equals("sort_file"))
        {
            // Sorts review file "bibNN" on the fields of sortObj ("b,t:b,a": record type and field,
            // a fixed-field number, a variable-field tag or "@ N" the special field of row N of
            // [table spfld]), by their text, ignoring case; the file is then complete again.
            String name = Targets.nz(Targets.str(request, "name"));
            if (!name.matches("bib[0-9]+"))
                return Reply.error("No review file " + name);
            final List<String[]> keys = new ArrayList<String[]>();
            for (String spec : Targets.nz(Targets.str(request, "sortObj")).split(":"))
            {
                if (spec.contains(","))
                    keys.add(spec.split(",", 2));
            }
            if (keys.isEmpty())
                return Reply.error("No sort fields");
            List<String> records;
            try
            {
                records = server.soap.bool.records(Integer.parseInt(name.substring(3)));
            }
            catch (IllegalArgumentException e)
            {
                return Reply.error(e.getMessage());
            }
            records.sort(java.util.Comparator.comparing((String id) -> sortKey(id, keys)));
            server.soap.bool.sorted(Integer.parseInt(name.substring(3)));
            data.put("sorters", name, Targets.str(request, "sortObj"));
            return Reply.ok();
        }
        if (target.equals("sorter_get_info"))
        {
            // The sort fields a review file was last sorted on ([sorters] name=sortObj), none before.
            return Reply.ok().put("sortObj", data.setting("sorters", Targets.nz(Targets.str(request, "name")), ""));
        }
        if (target.equals("sorting_status"))
            return Reply.ok().put("result", "done");
        if (target.endsWith("multiselectgroups") || target.equals("get_tempmulti_group"))
            return multiselectGroups(session.username, target, request);
        if (target.equals("milpay_fisclose_clearhistfile"))
        {
            // The payment history kept for the fund records, [histfile N] payment= lines: cleared
            // (kept aside in [histfile N saved] when save_history is true); AcqFunds says whether clear.
            String acctunit = Targets.str(request, "acctunit") != null ? Targets.str(request, "acctunit")
                                                                        : String.valueOf(session.acctunit);
            String section = "histfile " + acctunit;
            List<String> payments = data.values(section, "payment");
            List<String> kept = new ArrayList<String>();
            for (String line : data.lines(section) != null ? data.lines(section) : new ArrayList<String>())
            {
                if (!line.startsWith("payment="))
                    kept.add(line);
            }
            if ("true".equals(Targets.str(request, "save_history")))
            {
                List<String> saved = new ArrayList<String>();
                if (data.lines(section + " saved") != null)
                    saved.addAll(data.lines(section + " saved"));
                for (String payment : payments)
                    saved.add("payment=" + payment);
                data.replace(section + " saved", saved);
            }
            data.replace(section, kept);
            return Reply.ok();
        }
        if (target.equals("getsession"))
        {
            // The invoices of a pay session ([payfiles N] payfile=session|login|mode|status|
            // suspended|invoice:lines,...), one row each: its number and line count, and the hidden
            // columns (by type) the summary reads to open it (record numbers are not kept: empty).
            String acctunit = Targets.str(request, "acctunit") != null ? Targets.str(request, "acctunit")
                                                                        : String.valueOf(session.acctunit);
            String id = Targets.nz(Targets.str(request, "session"));
            if (id.endsWith("prtclaim"))
                return claims().cancellations();
            for (String payfile : data.values("payfiles " + acctunit, "payfile"))
            {
                String[] t = payfile.split("\\|", -1);
                if (!t[0].equals(id))
                    continue;
                List<String> numbers = new ArrayList<String>();
                List<String> lines = new ArrayList<String>();
                List<String> empty = new ArrayList<String>();
                List<String> suspended = new ArrayList<String>();
                for (String invoice : t.length > 5 && t[5].length() > 0 ? t[5].split(",") : new String[0])
                {
                    String[] parts = invoice.split(":", 2);
                    numbers.add(parts[0]);
                    lines.add(parts.length > 1 ? parts[1] : "0");
                    empty.add("");
                    suspended.add(t.length > 4 && t[4].equals("y") ? "true" : "false");
                }
                return Reply.ok().put("names", "Invoice Number|Line Items|_hiddeninvnum|_recnum|_vouchernum|_suspend_line|_invoicenum")
                                 .put("coltypes", "text|text|_hiddeninvnum|_recnum|_vouchernum|_suspend_line|_invoicenum")
                                 .list("Invoice Number", numbers).list("Line Items", lines).list("_hiddeninvnum", numbers)
                                 .list("_recnum", empty).list("_vouchernum", empty).list("_suspend_line", suspended)
                                 .list("_invoicenum", empty);
            }
            return Reply.error("No pay session " + id);
        }
        if (target.equals("getusetaxrates"))
            return Reply.ok().list("rates", data.values("usetax", "rate"));
        if (target.equals("appget_summary"))
        {
            // The vendor shipments waiting to be imported ([apprev] approval=, netli= "number|date|
            // vendor|file"), the load profiles (profile= "name|suffix") and the most kept (max=).
            List<String> approvals = data.values("apprev", "approval");
            List<String> netli = data.values("apprev", "netli");
            return Reply.ok().list("appget_apps", approvals).list("appget_netli", netli)
                             .list("profiles", data.values("apprev", "profile"))
                             .put("total_shipments", approvals.size() + netli.size())
                             .put("max_shipments", data.setting("apprev", "max", "7"));
        }
        if (target.equals("processvendstat") || target.equals("vendstatentries") || target.equals("vendstatcleanup")
            || target.equals("updatevendors") || target.equals("getupdatestatus"))
            return vendorStatistics(session, target, request);
        if (target.equals("venstatgeterrors"))
        {
            // The errors of the vendor updates ([vendstaterrors] error=), from startindex to endindex.
            List<String> errors = data.values("vendstaterrors", "error");
            int start = Math.min(CentralServer.parseInt(Targets.str(request, "startindex"), 0), errors.size());
            int end = Math.max(start, Math.min(CentralServer.parseInt(Targets.str(request, "endindex"), 50), errors.size()));
            return Reply.ok().put("total", errors.size()).list("entries", errors.subList(start, end));
        }
        if (target.equals("venstatzeroerrors"))
        {
            data.remove("vendstaterrors");
            return Reply.ok();
        }
        if (target.startsWith("cat_") && (target.endsWith("search") || target.startsWith("cat_get")
                                          && !target.equals("cat_getstats") && !target.equals("cat_getfile") && !target.startsWith("cat_getmacro")))
        {
            Reply reply = globalUpdate(session.username, target, request);
            if (reply != null)
                return reply;
        }
        if (target.equals("range_set_state"))
        {
            // A Find over a record range (type ".x", start and stop without check digits), an index
            // range (type "index") or a review file (type "review", start "bibNN"); the scan then
            // gives each record in turn.
            String type = Targets.nz(Targets.str(request, "type"));
            String start = Targets.nz(Targets.str(request, "start"));
            String stop = Targets.nz(Targets.str(request, "stop"));
            List<String> records = new ArrayList<String>();
            if (type.equals("review"))
            {
                if (!start.matches("bib[0-9]+"))
                    return Reply.error("No review file " + start);
                try
                {
                    records.addAll(server.soap.bool.records(Integer.parseInt(start.substring(3))));
                }
                catch (IllegalArgumentException e)
                {
                    return Reply.error(e.getMessage());
                }
            }
            else if (type.startsWith(".") && type.length() == 2)
            {
                // A check digit typed after the seven digits is ignored.
                char rectype = type.charAt(1);
                int first = number(start.length() > 8 ? start.substring(0, 8) : start, rectype);
                String last8 = stop.length() > 0 && stop.charAt(0) != rectype ? rectype + stop : stop;
                int last = stop.length() > 0 ? number(last8.length() > 8 ? last8.substring(0, 8) : last8, rectype) : Integer.MAX_VALUE;
                if (first < 0 || last < first)
                    return Reply.error("Invalid record range " + start + "-" + stop);
                for (String id : data.records.keySet())
                {
                    int n = number(id, rectype);
                    if (n >= first && n <= last)
                        records.add(id);
                }
            }
            else if (type.equals("index") && start.length() > 1)
            {
                // An index range (start and stop: the index tag, then the heading): the records of
                // the type asked for whose field of that tag has a heading from start to stop (or
                // one that starts with stop), in record order.
                String tag = start.substring(0, 1);
                String from = start.substring(1).trim().toLowerCase();
                String to = stop.length() > 1 ? stop.substring(1).trim().toLowerCase() : from;
                String rectype = Targets.nz(Targets.str(request, "rectype"));
                for (Map.Entry<String, List<String>> e : data.records.entrySet())
                {
                    if (e.getValue() == null || !e.getKey().startsWith(rectype))
                        continue;
                    String heading = Targets.nz(Targets.varField(e.getValue(), tag)).toLowerCase();
                    if (heading.length() > 0 && heading.compareTo(from) >= 0 && (heading.compareTo(to) <= 0 || heading.startsWith(to)))
                        records.add(e.getKey());
                }
            }
            else
                return Reply.error("The central-server stand-in scans record ranges, indexes and review files, not " + type);
            scans.put(session.username, records);
            scanned.put(session.username, 0);
            modes.put(session.username, Targets.nz(Targets.str(request, "mode")));
            if (modes.get(session.username).equals("acquisitionclaimable"))
                claims().start(session.username);
            return Reply.ok().put("total", records.size());
        }
        if (target.equals("milstd_range_next_num"))
        {
            // The next record of the scan; every record of the range matches (no search terms),
            // but in Claim/Cancel only the orders that can be claimed are found ("0").
            List<String> records = scans.get(session.username);
            if (records == null)
                return Reply.error("No range is set");
            int next = scanned.get(session.username);
            Object jump = request.get("jumpto");
            if (jump != null)
                next = Math.max(0, CentralServer.parseInt(String.valueOf(jump), 1) - 1);
            if (next >= records.size())
                return Reply.ok().put("state", "done");
            scanned.put(session.username, next + 1);
            String id = records.get(next);
            // Rapid Update's scan takes its hits as "5" (records to update).
            String matched = "acquisitionclaimable".equals(modes.get(session.username)) ? claims().matched(session.username, id)
                : "rapidupdate".equals(modes.get(session.username)) ? "5" : "1";
            return Reply.ok().put("recnum", id).put("current", id).put("matched", matched)
                             .put("posId", String.valueOf(next + 1))
                             .put("state", next + 1 >= records.size() ? "done" : "scanning");
        }
        if (target.equals("milstd_range_close"))
        {
            scans.remove(session.username);
            scanned.remove(session.username);
            return Reply.ok();
        }
        return null;
    }

    /**
     * The e-journal holdings server's uploads ([case] enabled=, compression=): "info", then
     * "upload" in pieces (data, cnt; the first without an id gets one), then "save" with the MD5
     * checksum of all the pieces.
     */
    private Reply holdings(Map<String, Object> request)
    {
        String action = Targets.nz(Targets.str(request, "action"));
        if (action.equals("info"))
            return Reply.ok().put("enabled", data.setting("case", "enabled", "false"))
                             .put("compression", data.setting("case", "compression", ""));
        if (!"true".equals(data.setting("case", "enabled", "false")))
            return Reply.error("The holdings service is not enabled");
        String id = Targets.nz(Targets.str(request, "id"));
        if (action.equals("upload"))
        {
            byte[] bytes = Targets.nz(Targets.str(request, "data")).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            if (bytes.length != CentralServer.parseInt(Targets.str(request, "cnt"), -1))
                return Reply.error("Piece of " + bytes.length + " bytes, cnt " + Targets.str(request, "cnt"));
            if (id.length() == 0)
            {
                id = String.valueOf(uploads.size() + holdingsFiles.size() + 1);
                uploads.put(id, new java.io.ByteArrayOutputStream());
            }
            if (!uploads.containsKey(id))
                return Reply.error("No upload " + id);
            uploads.get(id).write(bytes, 0, bytes.length);
            return Reply.ok().put("id", id);
        }
        if (action.equals("save"))
        {
            java.io.ByteArrayOutputStream upload = uploads.get(id);
            if (upload == null)
                return Reply.error("No upload " + id);
            String checksum;
            try
            {
                checksum = String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(upload.toByteArray())));
            }
            catch (java.security.NoSuchAlgorithmException e)
            {
                return Reply.error(e.toString());
            }
            if (!checksum.equalsIgnoreCase(Targets.nz(Targets.str(request, "checksum"))))
                return Reply.error("Checksum " + Targets.str(request, "checksum") + " does not match the " + upload.size() + " bytes received");
            uploads.remove(id);
            holdingsFiles.add(id + "|" + Targets.nz(Targets.str(request, "affiliation")) + "|"
                              + Targets.nz(Targets.str(request, "compression")) + "|" + upload.size() + "|"
                              + Targets.nz(Targets.str(request, "release")));
            System.out.println("case: saved holdings file " + holdingsFiles.get(holdingsFiles.size() - 1));
            return Reply.ok();
        }
        return Reply.error("Unknown case action " + action);
    }

    /**
     * Global Update's search (cat_startsearch value=): "I" + field tag + text, the fields of that
     * tag that start with the text (an index; "i" the same, the browse after an index search found
     * nothing); or a record type (or R for a review file) + the
     * field tag shown + "F" + \001 + a range "first-last" (or the review file "bibNN"), the fields
     * of that tag in those records. The fields found are grouped by their text, each group
     * listing the records (entries) that hold it.
     */
    private Reply globalUpdate(String user, String target, Map<String, Object> request)
    {
        if (target.equals("cat_startsearch"))
        {
            String value = Targets.nz(Targets.str(request, "value"));
            int maxHits = CentralServer.parseInt(Targets.str(request, "maxhits"), -1);
            List<String> records = new ArrayList<String>();
            String tag;
            String text = null;
            if ((value.startsWith("I") || value.startsWith("i") && !(value.length() > 3 && value.charAt(3) == '\001')) && value.length() > 1)
            {
                tag = value.substring(1, 2);
                text = value.substring(2).toLowerCase();
                records.addAll(data.records.keySet());
            }
            else if (value.length() > 3 && value.charAt(3) == '\001')
            {
                tag = value.substring(1, 2);
                String range = value.substring(4);
                if (value.charAt(0) == 'R')
                {
                    if (!range.matches("bib[0-9]+"))
                        return Reply.error("No review file " + range);
                    records.addAll(server.soap.bool.records(Integer.parseInt(range.substring(3))));
                }
                else
                {
                    char rectype = value.charAt(0);
                    String[] ends = range.split("-", 2);
                    int first = number(rectype + ends[0], rectype);
                    int last = ends.length > 1 && ends[1].length() > 0 ? number(rectype + ends[1], rectype) : Integer.MAX_VALUE;
                    for (String id : data.records.keySet())
                    {
                        int n = number(id, rectype);
                        if (n >= first && n <= last)
                            records.add(id);
                    }
                }
            }
            else
                return Reply.error("The central-server stand-in cannot search " + value);
            // heading text -> marc tag and records
            Map<String, String[]> groups = new java.util.TreeMap<String, String[]>();
            int hits = 0;
            for (String id : records)
            {
                List<String> record = data.records.get(id);
                if (record == null)
                    continue;
                for (String line : record)
                {
                    String[] parts = line.split(":", 3);
                    if (parts.length < 3 || !parts[0].equals(tag))
                        continue;
                    boolean marc = parts[1].startsWith("-") && parts[2].length() > 5;
                    String heading = marc ? parts[2].substring(5).replaceAll("\\|[a-z0-9]", " ").trim() : parts[2];
                    if (text != null && !heading.toLowerCase().startsWith(text))
                        continue;
                    if (maxHits > 0 && hits >= maxHits)
                        break;
                    String[] group = groups.get(heading);
                    if (group == null)
                        groups.put(heading, group = new String[] { heading, marc ? parts[2].substring(0, 3) : "", "" });
                    group[2] += (group[2].length() > 0 ? "," : "") + id + ";" + tag + ";" + parts[2].length();
                    hits++;
                }
            }
            searches.put(user, new ArrayList<String[]>(groups.values()));
            return Reply.ok().put("hits", hits);
        }
        List<String[]> groups = searches.get(user);
        if (groups == null)
            return Reply.error("No search was started");
        if (target.equals("cat_pollsearch"))
            return Reply.ok().put("done", "true");
        String d = "\001";
        if (target.equals("cat_getsearch"))
        {
            int entries = 0;
            for (String[] group : groups)
                entries += group[2].split(",").length;
            return Reply.ok().put("groups", groups.size()).put("entries", entries);
        }
        if (target.equals("cat_getgroups"))
        {
            // index, record type and marc type characters + heading, marc flag, marc tag, entries
            List<String> lines = new ArrayList<String>();
            int start = CentralServer.parseInt(Targets.str(request, "rangestart"), 0);
            int end = Math.min(groups.size() - 1, CentralServer.parseInt(Targets.str(request, "rangeend"), 0));
            for (int i = start; i <= end; i++)
            {
                String[] group = groups.get(i);
                String[] entries = group[2].split(",");
                lines.add(i + d + entries[0].charAt(0) + (group[1].length() > 0 ? "m" : " ") + group[0] + d
                          + (group[1].length() > 0 ? 1 : 0) + d + (group[1].length() > 0 ? group[1] : "-") + d + entries.length);
            }
            return Reply.ok().list("groupnames", lines);
        }
        if (target.equals("cat_getentries"))
        {
            // index, name, record, marc type, field tag, field length, occurrence
            int g = CentralServer.parseInt(Targets.str(request, "groupindex"), -1);
            if (g < 0 || g >= groups.size())
                return Reply.error("No group " + g);
            String[] entries = groups.get(g)[2].split(",");
            List<String> lines = new ArrayList<String>();
            int start = CentralServer.parseInt(Targets.str(request, "rangestart"), 0);
            int end = Math.min(entries.length - 1, CentralServer.parseInt(Targets.str(request, "rangeend"), 0));
            for (int i = start; i <= end; i++)
            {
                String[] e = entries[i].split(";");
                lines.add(i + d + groups.get(g)[0] + d + e[0] + d + (groups.get(g)[1].length() > 0 ? "m" : " ")
                          + d + e[1] + d + e[2] + d + "1");
            }
            return Reply.ok().list("entries", lines);
        }
        if (target.equals("cat_getgrouprecids"))
        {
            // "group" (all its records) or "group,entry"; each record as "recid&tag&length&occurrence"
            List<String> ids = new ArrayList<String>();
            for (String spec : Targets.list(request, "groups"))
            {
                String[] parts = spec.split(",");
                int g = CentralServer.parseInt(parts[0], -1);
                if (g < 0 || g >= groups.size())
                    continue;
                String[] entries = groups.get(g)[2].split(",");
                for (int i = 0; i < entries.length; i++)
                {
                    if (parts.length == 1 || CentralServer.parseInt(parts[1], -1) == i)
                        ids.add(entries[i].replace(";", "&") + "&1");
                }
            }
            return Reply.ok().list("recids", ids);
        }
        return null;
    }

    /** The vendor statistics computed last (processvendstat), by login: one entry line a vendor. */
    private final Map<String, List<String>> vendorStats = new HashMap<String, List<String>>();

    /**
     * Vendor statistics over the orders of a range ("o1000020-1000030"), those created between
     * begindate and enddate when checkdate is true: for each vendor (the order's v field, named
     * in [ndx v]) its orders, copies (one an order), estimated prices (10) in cents, the orders
     * cancelled (status z) and their estimated prices, and the amounts paid on its orders
     * ([orderpayments]); the receipt, claim and delivery-time counts are 0, since the sample orders
     * record none.
     */
    private Reply vendorStatistics(Session session, String target, Map<String, Object> request)
    {
        String user = session.username;
        String filename = "vendstat." + user;
        if (target.equals("processvendstat"))
        {
            String range = Targets.nz(Targets.str(request, "range"));
            if (range.length() < 2 || range.charAt(0) != 'o')
                return Reply.error("Not an order range: " + range);
            String[] ends = range.substring(1).split("-", 2);
            int first = number("o" + ends[0], 'o');
            int last = ends.length > 1 && ends[1].length() > 0 ? number("o" + ends[1], 'o') : Integer.MAX_VALUE;
            boolean checkDate = "true".equals(Targets.str(request, "checkdate"));
            String begin = Targets.nz(Targets.str(request, "begindate"));
            String end = Targets.nz(Targets.str(request, "enddate"));
            Map<String, long[]> byVendor = new java.util.TreeMap<String, long[]>();
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                int n = number(e.getKey(), 'o');
                if (n < first || n > last || n < 0 || e.getValue() == null)
                    continue;
                String created = "";
                String vendor = null;
                long price = 0;
                boolean cancelled = false;
                for (String line : e.getValue())
                {
                    if (line.startsWith("83:"))
                        created = line.substring(3);
                    else if (line.startsWith("v:"))
                        vendor = line.split(":", 3)[2];
                    else if (line.startsWith("10:"))
                        price = Math.round(Double.parseDouble(line.substring(3)) * 100);
                    else if (line.equals("20:z"))
                        cancelled = true;
                }
                if (vendor == null || checkDate && (created.compareTo(begin) < 0 || created.compareTo(end) > 0))
                    continue;
                long[] sums = byVendor.get(vendor);
                if (sums == null)
                    byVendor.put(vendor, sums = new long[5]);
                sums[0]++;
                sums[1] += price;
                sums[2] += cancelled ? 1 : 0;
                sums[3] += cancelled ? price : 0;
                for (String[] payment : data.orderPayments(e.getKey()))
                    sums[4] += Long.parseLong(payment[4].trim());
            }
            List<String> entries = new ArrayList<String>();
            String d = "\002";
            for (Map.Entry<String, long[]> e : byVendor.entrySet())
            {
                String name = e.getKey();
                int address = 0;
                List<String> ndxLines = data.lines("ndx v");
                for (String ndx : ndxLines != null ? ndxLines : new ArrayList<String>())
                {
                    String[] t = ndx.split("\\|");
                    if (t[0].equals(e.getKey()) && t.length > 3)
                        name = t[3];
                }
                StringBuilder b = new StringBuilder(e.getKey()).append(d).append(name).append(d).append(address);
                long[] counts = { e.getValue()[0], e.getValue()[0], 0, 0, e.getValue()[2], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                  e.getValue()[1], e.getValue()[4], 0, e.getValue()[3] };
                for (long c : counts)
                    b.append(d).append(c);
                entries.add(b.toString());
            }
            vendorStats.put(user, entries);
            return Reply.ok().put("filename", filename);
        }
        List<String> entries = vendorStats.get(user);
        if (entries == null || !filename.equals(Targets.str(request, "filename")))
            return Reply.error("No vendor statistics file " + Targets.str(request, "filename"));
        if (target.equals("vendstatcleanup"))
        {
            // A finished run's statistics stay for Copy to Vendors; a cancelled run's go.
            if ("1".equals(Targets.str(request, "userCancel")))
                vendorStats.remove(user);
            return Reply.ok();
        }
        if (target.equals("updatevendors"))
            return updateVendors(session, entries, "1".equals(Targets.str(request, "initializeall")));
        if (target.equals("getupdatestatus"))
        {
            // The update runs whole when asked, so it is done by the first look.
            int[] counts = vendorUpdates.get(user);
            return counts == null ? Reply.error("No vendor update of " + filename)
                   : Reply.ok().put("status", "update done").put("vendorsupdated", counts[0]).put("vendorsbusied", counts[1]);
        }
        int start = CentralServer.parseInt(Targets.str(request, "startindex"), 0);
        int count = CentralServer.parseInt(Targets.str(request, "count"), 50);
        return Reply.ok().put("total", entries.size())
                         .list("entries", entries.subList(Math.min(start, entries.size()), Math.min(start + count, entries.size())));
    }

    /** The vendors updated and busied by each login's last Copy to Vendors. */
    private final Map<String, int[]> vendorUpdates = new HashMap<String, int[]>();

    /**
     * Copy to Vendors: each vendor's statistics (orders, copies ordered, receipts, copies received,
     * cancels, claims, claimed orders, estimated price and amount paid) are added to its vendor
     * record's statistics fields (fixed fields 620-628, [table fixfld]), or with Reset All Vendors
     * first set to zero on every vendor record. A vendor without a record, or whose record another
     * connection holds, is left and written to the error file ([vendstaterrors]).
     */
    private Reply updateVendors(Session session, List<String> entries, boolean reset)
    {
        int[] stats = { 3, 4, 5, 6, 7, 8, 9, 18, 19 };
        int[] counts = new int[2];
        if (reset)
        {
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                Session holder = data.locks.get(e.getKey());
                if (e.getKey().startsWith("v") && e.getValue() != null && (holder == null || holder == session))
                    for (int f = 0; f < stats.length; f++)
                        Data.set(e.getValue(), (620 + f) + ":", f < 7 ? "0" : "0.00");
            }
        }
        for (String entry : entries)
        {
            String[] t = entry.split("\002", -1);
            String id = null;
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
                if (e.getKey().startsWith("v") && e.getValue() != null && e.getValue().contains("c:1:" + t[0]))
                    id = e.getKey();
            Session holder = id == null ? null : data.locks.get(id);
            if (id == null || holder != null && holder != session)
            {
                if (id != null)
                    counts[1]++;
                if (data.lines("vendstaterrors") == null)
                    data.replace("vendstaterrors", new ArrayList<String>());
                data.lines("vendstaterrors").add("error=" + t[0]
                    + (id == null ? ": no vendor record, not updated" : ": vendor record " + id + " in use, not updated"));
                continue;
            }
            List<String> vendor = data.records.get(id);
            for (int f = 0; f < stats.length; f++)
            {
                // counts as numbers, the two amounts (627, 628) as money ("25.00")
                java.math.BigDecimal old = new java.math.BigDecimal(Targets.nz(Data.field(vendor, (620 + f) + ":")).isEmpty() ? "0" : Data.field(vendor, (620 + f) + ":"));
                java.math.BigDecimal add = new java.math.BigDecimal(t[stats[f]]).movePointLeft(f < 7 ? 0 : 2);
                Data.set(vendor, (620 + f) + ":", old.add(add).setScale(f < 7 ? 0 : 2).toPlainString());
            }
            counts[0]++;
        }
        vendorUpdates.put(session.username, counts);
        return Reply.ok();
    }

    /** The multiselection groups (name to "location|fund|copies" templates), and who has them locked. */
    private Map<String, List<String>> groups;
    private String groupsLockedBy;

    /**
     * Multiselection groups, from [multiselect] template=group|location|fund|copies, changed in
     * memory: listed (and locked for editing), one group by name, saved whole, closed.
     */
    private Reply multiselectGroups(String user, String target, Map<String, Object> request)
    {
        if (groups == null)
        {
            groups = new java.util.LinkedHashMap<String, List<String>>();
            for (String template : data.values("multiselect", "template"))
            {
                String[] t = template.split("\\|", 2);
                if (!groups.containsKey(t[0]))
                    groups.put(t[0], new ArrayList<String>());
                groups.get(t[0]).add(t.length > 1 ? t[1] : "");
            }
        }
        if (target.equals("getallmultiselectgroups"))
        {
            boolean locked = false;
            if ("true".equals(Targets.str(request, "lock")) && (groupsLockedBy == null || groupsLockedBy.equals(user)))
            {
                groupsLockedBy = user;
                locked = true;
            }
            Reply reply = Reply.ok().list("groups", new ArrayList<String>(groups.keySet())).put("locked", locked);
            for (Map.Entry<String, List<String>> e : groups.entrySet())
                reply.list(e.getKey(), e.getValue());
            return reply;
        }
        if (target.equals("get_tempmulti_group"))
        {
            String name = Targets.nz(Targets.str(request, "name"));
            if (!groups.containsKey(name))
                return Reply.error("No multiselection group " + name);
            return Reply.ok().list(name, groups.get(name));
        }
        if (target.equals("save_multiselectgroups"))
        {
            if (groupsLockedBy != null && !groupsLockedBy.equals(user))
                return Reply.error("The multiselection groups are being edited by " + groupsLockedBy);
            Map<String, List<String>> saved = new java.util.LinkedHashMap<String, List<String>>();
            for (String name : Targets.list(request, "group_names"))
                saved.put(name, new ArrayList<String>(Targets.list(request, name)));
            groups = saved;
            return Reply.ok();
        }
        if (target.equals("close_multiselectgroups"))
        {
            if (user != null && user.equals(groupsLockedBy))
                groupsLockedBy = null;
            return Reply.ok();
        }
        return null;
    }

    /** The text of a record's sort fields, those of its record type, joined; lower case. */
    private String sortKey(String id, List<String[]> keys)
    {
        StringBuilder key = new StringBuilder();
        List<String> record = data.records.get(id);
        for (String[] k : keys)
        {
            if (record == null || !id.startsWith(k[0]))
                continue;
            if (k[1].startsWith("@"))
            {
                // label|record types|field tag|MARC tag|length|repeat length|offset|...: the
                // positions of the field of that tag and MARC tag (after its two indicators).
                String[] sp = data.lines("table spfld").get(CentralServer.parseInt(k[1].substring(1).trim(), 0)).split("\\|", -1);
                String text = "";
                for (String line : record)
                {
                    String[] parts = line.split(":", 3);
                    if (parts[0].equals(sp[2]) && parts.length == 3 && parts[2].startsWith(sp[3]) && parts[2].length() > 5)
                        text = parts[2].substring(5);
                }
                int offset = Math.min(text.length(), CentralServer.parseInt(sp[6], 0));
                key.append(text.substring(offset, Math.min(text.length(), offset + CentralServer.parseInt(sp[4], 0)))).append('\001');
                continue;
            }
            boolean fixed = k[1].matches("[0-9]+");
            for (String line : record)
            {
                String[] parts = line.split(":", fixed ? 2 : 3);
                if (parts[0].equals(k[1]) && parts.length == (fixed ? 2 : 3))
                {
                    String text = parts[parts.length - 1];
                    if (!fixed && parts[1].startsWith("-") && text.length() > 5)
                        text = text.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
                    key.append(text.toLowerCase()).append('\001');
                    break;
                }
            }
        }
        return key.toString();
    }

    /** The number of a record id of the type ("o1000020"), or -1 for another type or no number. */
    private static int number(String id, char rectype)
    {
        if (id.length() < 2 || id.charAt(0) != rectype || !id.substring(1).matches("[0-9]+"))
            return -1;
        return Integer.parseInt(id.substring(1));
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (service.equals("iiiuser") && method.equals("getOptions"))
        {
            // The login's desktop options (option=code|value); the data keeps no category, so the
            // category filter takes them all.
            String name = (String) body.get("name");
            int i = 0;
            if (data.login(name) != null)
            {
                for (String option : data.values("login " + name, "option"))
                {
                    int index = option.indexOf('|');
                    reply.put("options." + i + ".code", index > 0 ? option.substring(0, index) : option);
                    reply.put("options." + i + ".value", index > 0 ? option.substring(index + 1) : "");
                    i++;
                }
            }
            reply.put("options.count", String.valueOf(i));
            return true;
        }
        if (service.equals("recordhash") && method.equals("getRecordRangesByRecordType"))
        {
            // The one range (accounting unit 0) of the record type's numbers in the data.
            com.taltalix.recordhash.message.DefaultRecordHashMarshaller marshaller =
                new com.taltalix.recordhash.message.DefaultRecordHashMarshaller();
            com.taltalix.record2.RecordType type = marshaller.unmarshal(Soap.messageBody(body), "recType",
                                                                        com.taltalix.record2.RecordType.class);
            List<com.taltalix.record2.RecordRange> ranges = new ArrayList<com.taltalix.record2.RecordRange>();
            int first = Integer.MAX_VALUE;
            int last = 0;
            for (String id : data.records.keySet())
            {
                int n = number(id, type.getCodeStr().charAt(0));
                if (n >= 0)
                {
                    first = Math.min(first, n);
                    last = Math.max(last, n);
                }
            }
            if (last > 0)
            {
                int max = CentralServer.parseInt(data.setting("system", "maxrecnum", "9999999"), 9999999);
                ranges.add(new com.taltalix.record2.RecordRange.Builder().forRecordType(type).forAccountingUnit(0)
                           .withStart(first).withLast(last).withMaximum(max).withSize(max - first + 1).build());
            }
            com.taltalix.service.message.MessageBody out = new com.taltalix.service.message.MessageBodyImpl() { };
            marshaller.marshalCollection(out, "ranges", ranges, com.taltalix.record2.RecordRange.class);
            Soap.copy(out, reply);
            return true;
        }
        return false;
    }
}
