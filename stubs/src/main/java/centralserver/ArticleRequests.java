/*
 * Stand-in for the library's central server: the article-request program's targets that reach the
 * article-request central server (paged requests to process and print, check-in of requests in
 * transit, a patron's requests to view and cancel, the pickup locations, the requests waiting for
 * mediation submitted, sent to the local library's loans or cancelled, the statistics: borrowing
 * and lending totals, the journal titles copied, the request-detail file), answered from the
 * stand-in's data: [nrcentral] request= lines (id|status|created|last action|journal|article|
 * author|institution|patron), [nrrequest ID] the fields of one request, [nrpatrons] the patrons and
 * [nrpickup] the pickup locations.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ArticleRequests extends Part
{
    private static final String CTRL_A = "\u0001";
    private static final String CTRL_B = "\u0002";

    /** The statuses of a request that its patron may still cancel. */
    private static final List<String> CANCELLABLE = Arrays.asList("new", "paged");

    ArticleRequests(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.startsWith("nr_") && !target.equals("getcampusname"))
            return null;
        if (target.equals("getcampusname"))
            return Reply.ok().put("value", data.setting("nrcentral", "local_inst", ""));
        if (target.equals("nr_pickup_config"))
            return pickupConfig();
        if (target.equals("nr_request_pageddata"))
            return pagedData();
        if (target.equals("nr_process_paged_requests"))
            return processPaged(Targets.nz(Targets.str(request, "sData")));
        if (target.equals("nr_update_staff_note"))
            return update(Targets.str(request, "requestid"), "staffnote", Targets.nz(Targets.str(request, "staff_note")));
        if (target.equals("nr_query_print_status"))
        {
            List<String> statuses = new ArrayList<String>();
            for (String id : Targets.list(request, "nrcent_query_print_list"))
                statuses.add(id + ":" + data.setting("nrrequest " + id, "printed", "0"));
            return Reply.ok().list("nrcent_query_print_status", statuses);
        }
        if (target.equals("nr_update_print_status"))
        {
            for (String id : Targets.list(request, "update_paged_print_entries"))
            {
                if (line(id) == null)
                    return Reply.error("No article request " + id);
                data.put("nrrequest " + id, "printed", "1");
            }
            return Reply.ok();
        }
        if (target.equals("nr_pageslip_copyright"))
        {
            Reply reply = Reply.ok();
            List<String> lines = data.values("nrpageslip", "copyright");
            for (int i = 0; i < lines.size(); i++)
                reply.put("line" + i, lines.get(i));
            return reply;
        }
        if (target.equals("nr_bib_info") || target.equals("nr_checkin_info"))
            return recordInfo((target.equals("nr_bib_info") ? "b" : "c") + Targets.nz(Targets.str(request, "recnum")));
        if (target.equals("nr_checkin_status"))
            return Reply.ok().put("checkin_status", checkinStatus(Targets.str(request, "requestid")));
        if (target.equals("nr_checkin_request"))
        {
            String id = Targets.str(request, "requestid");
            String status = checkinStatus(id);
            if (status.equals("REQUEST_NOT_FOUND"))
                return Reply.error("No article request " + id);
            if (!status.equals("PROCEED_WITH_CHECKIN"))
                return new Reply().put("status", "advisory").put("message", status);
            setStatus(id, "filled");
            data.put("nrrequest " + id, "delivery_method", Targets.nz(Targets.str(request, "delivery_method")));
            return Reply.ok();
        }
        if (target.equals("nr_intransit_details") || target.equals("nr_request_view"))
        {
            String id = Targets.str(request, target.equals("nr_request_view") ? "recid" : "requestid");
            String[] tokens = line(id);
            if (tokens == null)
                return Reply.error("No article request " + id);
            return details(tokens);
        }
        if (target.equals("nr_request_patrons"))
            return findPatrons(request);
        if (target.equals("nr_patron_requests"))
            return patronRequests(Targets.nz(Targets.str(request, "requesterid")));
        if (target.equals("nr_cancel_patron_request"))
        {
            int processed = 0;
            for (String id : Targets.list(request, "nr_cancel_list"))
            {
                String[] tokens = line(id);
                if (tokens != null && CANCELLABLE.contains(tokens[1]))
                {
                    setStatus(id, "cancelled");
                    data.put("nrrequest " + id, "cancelnote", Targets.nz(Targets.str(request, "cancel_note")));
                    processed++;
                }
            }
            return Reply.ok().put("processed", processed);
        }
        if (target.equals("nr_submit") || target.equals("nr_to_llr"))
        {
            boolean submit = target.equals("nr_submit");
            int processed = 0;
            for (String id : Targets.list(request, submit ? "submit_list" : "llr_list"))
                processed += mediate(id, submit ? "new" : "to_llr") ? 1 : 0;
            return Reply.ok().put("processed", processed);
        }
        if (target.equals("nr_med_to_llr") || target.equals("nr_cancel_mediated_request")
            || target.equals("nr_update_mediated_request"))
        {
            // the request's fields as the editor sends them, its id first
            String[] info = Targets.nz(Targets.str(request, "request_info")).split(CTRL_B, -1);
            String id = info[0];
            String[] t = mediated(id);
            if (t != null && info.length >= EDITED.length)
            {
                // the editor's fields into the request's, as saved
                List<String> lines = data.lines("nrcentral");
                int at = lines.indexOf("mediated=" + String.join("|", t));
                for (int i = 1; i < EDITED.length; i++)
                {
                    if (EDITED[i] > 0)
                        t[EDITED[i]] = info[i].replace('|', ' ');
                }
                lines.set(at, "mediated=" + String.join("|", t));
            }
            if ("true".equals(Targets.str(request, "save_only")) && t != null)
                return Reply.ok().put("paged", 0);
            String status = target.equals("nr_med_to_llr") ? "to_llr"
                            : target.equals("nr_cancel_mediated_request") ? "cancelled" : "new";
            if (!mediate(id, status))
                return Reply.error("No article request " + id + " waiting for mediation");
            if (status.equals("cancelled"))
                data.put("nrrequest " + id, "cancelnote", Targets.nz(Targets.str(request, "cancel_note")));
            return Reply.ok().put("paged", 0);
        }
        if (target.equals("nr_get_first_stat_date"))
        {
            // the earliest submission, of the requests and of those waiting for mediation
            List<String> dates = new ArrayList<String>();
            for (String[] t : requests(null, null))
                dates.add(t[2]);
            for (String line : data.values("nrcentral", "mediated"))
                dates.add(line.split("\\|", -1)[5]);
            String first = dates.isEmpty() ? null : java.util.Collections.min(dates);
            return first == null ? Reply.error("No article requests") : Reply.ok().put("first_stat_date", first);
        }
        if (target.equals("nr_stat_totals"))
            return statTotals(requests(Targets.str(request, "startdate"), Targets.str(request, "enddate")));
        if (target.equals("nr_copyright_info"))
            return copyrightInfo(request);
        if (target.equals("nr_create_statfile"))
        {
            // the requests of the range (this library's, or all) as a file of delimited lines
            String delimiter = Targets.nz(Targets.str(request, "delimiter"));
            boolean mine = !"all".equals(Targets.str(request, "location"));
            List<String> rows = new ArrayList<String>();
            for (String[] t : requests(Targets.str(request, "stat_startdate"), Targets.str(request, "stat_enddate")))
            {
                if (mine && !t[7].equals(data.setting("nrcentral", "local_inst", "")))
                    continue;
                String separator = delimiter.length() > 0 ? delimiter : ",";
                for (int i = 0; i < t.length; i++)
                    t[i] = t[i].contains(separator) ? "\"" + t[i] + "\"" : t[i];
                rows.add(String.join(separator, t));
            }
            String path = data.setting("initapp", "mildir", "/mil/") + "tmp/nrstat" + (++statFiles) + "."
                          + Targets.nz(Targets.str(request, "filetype"));
            dataExchange().putFile(path, (String.join("\n", rows) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Reply.ok().put("statfile_name", path).put("statfile_lines", rows.size());
        }
        if (target.equals("nr_delete_statfile"))
        {
            String path = Targets.nz(Targets.str(request, "statfile_name"));
            return dataExchange().removeFile(path) ? Reply.ok() : Reply.error("No statistics file " + path);
        }
        if (target.equals("nr_inst_item") || target.equals("nr_inst_patron"))
        {
            // the supplying or requesting agency of this client: an institution the central server knows
            String inst = Targets.nz(Targets.str(request, "inst"));
            List<String> known = new ArrayList<String>();
            known.add(data.setting("nrcentral", "local_inst", ""));
            for (String line : data.values("nrpatrons", "patron"))
                known.add(line.split("\\|", -1)[2]);
            if (inst.isEmpty() || !known.contains(inst))
                return Reply.error("No article-request institution " + inst);
            return Reply.ok();
        }
        if (target.equals("nr_has_llr"))
            return Reply.ok().put("has_llr", data.setting("nrcentral", "has_llr", "false"));
        if (target.equals("nr_patron_email"))
        {
            String precnum = Targets.nz(Targets.str(request, "precnum"));
            for (String line : data.values("nrpatrons", "patron"))
            {
                if (line.startsWith(precnum + "|"))
                    return Reply.ok().put("patron_email", line.split("\\|", -1)[4]);
            }
            return Reply.error("No article-request patron " + precnum);
        }
        return null;
    }

    // ---- the statistics ----

    private int statFiles;

    private DataExchange dataExchange()
    {
        for (Part part : server.parts)
        {
            if (part instanceof DataExchange)
                return (DataExchange) part;
        }
        throw new IllegalStateException("no DataExchange part");
    }

    /** The request= lines submitted in the range (yyyyMMddHHmmss, either end may be missing). */
    private List<String[]> requests(String start, String end)
    {
        List<String[]> found = new ArrayList<String[]>();
        for (String line : data.values("nrcentral", "request"))
        {
            String[] t = line.split("\\|", -1);
            if (t.length >= 9 && (start == null || start.isEmpty() || t[2].compareTo(start) >= 0)
                && (end == null || end.isEmpty() || t[2].compareTo(end) <= 0))
                found.add(t);
        }
        return found;
    }

    private static long days(String from, String to)
    {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        try
        {
            return (format.parse(to).getTime() - format.parse(from).getTime()) / 86400000L;
        }
        catch (java.text.ParseException e)
        {
            return 0;
        }
    }

    /**
     * Borrowing: the requests of this library's patrons by outcome, and the average days from
     * submission to filling; lending: the other libraries' requests paged to this library.
     */
    private Reply statTotals(List<String[]> requests)
    {
        String local = data.setting("nrcentral", "local_inst", "");
        int[] borrowing = new int[5];
        int[] lending = new int[3];
        long fillDays = 0, lendDays = 0;
        for (String[] t : requests)
        {
            boolean filled = t[1].equals("filled") || t[1].equals("intransit");
            if (t[7].equals(local))
            {
                borrowing[0]++;
                if (filled)
                {
                    borrowing[1]++;
                    fillDays += days(t[2], t[3]);
                }
                borrowing[2] += t[1].equals("cancelled") ? 1 : 0;
                borrowing[3] += t[1].equals("new") || t[1].equals("paged") ? 1 : 0;
                borrowing[4] += t[1].equals("to_llr") ? 1 : 0;
            }
            else if (Arrays.asList(data.setting("nrrequest " + t[0], "pagedlist", "").split(";")).contains(local))
            {
                lending[0]++;
                if (filled)
                {
                    lending[1]++;
                    lendDays += days(t[2], t[3]);
                }
                lending[2] += t[1].equals("cancelled") ? 1 : 0;
            }
        }
        return Reply.ok().put("borrowing_requests_initiated", borrowing[0]).put("borrowing_requests_filled", borrowing[1])
                .put("borrowing_requests_cancelled", borrowing[2]).put("borrowing_requests_unfilled", borrowing[3])
                .put("borrowing_requests_to_llr", borrowing[4])
                .put("borrowing_avg_fill_time", borrowing[1] == 0 ? 0 : fillDays / borrowing[1])
                .put("lending_requests_initiated", lending[0]).put("lending_requests_filled", lending[1])
                .put("lending_requests_unfilled", lending[2])
                .put("lending_turnaround_time", lending[1] == 0 ? 0 : lendDays / lending[1]);
    }

    /**
     * The articles delivered (filled or in transit) in the range, of the agency's patrons when one
     * is given: journal title, ISSN, EISSN, year, start and end page, sorted on the column asked
     * for, rows start to stop (from 1).
     */
    private Reply copyrightInfo(Map<String, Object> request)
    {
        String agency = Targets.nz(Targets.str(request, "inst"));
        String[] keys = { "title", "issn", "eissn", "year", "start_page", "end_page" };
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] t : requests(Targets.str(request, "startdate"), Targets.str(request, "enddate")))
        {
            if ((t[1].equals("filled") || t[1].equals("intransit")) && (agency.isEmpty() || t[7].equals(agency)))
            {
                String section = "nrrequest " + t[0];
                rows.add(new String[] { t[4], data.setting(section, "issn", ""), data.setting(section, "eissn", ""),
                        data.setting(section, "year", ""), data.setting(section, "startpage", ""),
                        data.setting(section, "endpage", "") });
            }
        }
        final int column = Math.max(0, Arrays.asList(keys).indexOf(Targets.nz(Targets.str(request, "sortkey"))));
        rows.sort((a, b) -> a[column].compareTo(b[column]));
        if ("DESC".equals(Targets.str(request, "sortorder")))
            java.util.Collections.reverse(rows);
        int from = Math.max(1, CentralServer.parseInt(Targets.str(request, "start"), 1));
        int to = Math.min(rows.size(), CentralServer.parseInt(Targets.str(request, "stop"), rows.size()));
        List<String> shown = new ArrayList<String>();
        for (int i = from; i <= to; i++)
            shown.add(String.join(CTRL_B, rows.get(i - 1)));
        return Reply.ok().put("count", rows.size()).list("copyright_data", shown);
    }

    // ---- the requests ----

    /** Where each field the mediation editor sends (request_info) goes in a mediated= line (0: not kept). */
    private static final int[] EDITED = { 0, 1, 7, 8, 0, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29 };

    /** The mediated= line of a request waiting for mediation, split into its fields, or null. */
    private String[] mediated(String id)
    {
        for (String line : data.values("nrcentral", "mediated"))
        {
            if (line.startsWith(id + "|"))
                return line.split("\\|", -1);
        }
        return null;
    }

    /**
     * Ends the mediation of a request: its mediated= line becomes a request= line of the status
     * (submitted, to the local library's loans or cancelled); false when none waits.
     */
    private boolean mediate(String id, String status)
    {
        String[] t = mediated(id);
        if (t == null || t.length < 34)
            return false;
        List<String> lines = data.lines("nrcentral");
        lines.remove("mediated=" + String.join("|", t));
        String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        lines.add("request=" + String.join("|", id, status, t[5], now, t[7], t[8], t[10], t[28], t[33]));
        return true;
    }

    /** The request= line of a request id, split into its fields, or null. */
    private String[] line(String id)
    {
        for (String line : data.values("nrcentral", "request"))
        {
            String[] tokens = line.split("\\|", -1);
            if (tokens.length >= 9 && tokens[0].equals(id))
                return tokens;
        }
        return null;
    }

    private void setStatus(String id, String status)
    {
        List<String> lines = data.lines("nrcentral");
        for (int i = 0; i < lines.size(); i++)
        {
            String[] tokens = lines.get(i).split("\\|", -1);
            if (lines.get(i).startsWith("request=" + id + "|"))
            {
                tokens[1] = status;
                tokens[3] = Targets.nz(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
                lines.set(i, String.join("|", tokens));
            }
        }
    }

    private Reply update(String id, String key, String value)
    {
        if (line(id) == null)
            return Reply.error("No article request " + id);
        data.put("nrrequest " + id, key, value);
        return Reply.ok();
    }

    /** The patron of a request line ([nrpatrons] by name): requesterid|precnum|pinst|plang|pemail|pname|pid|pillid|cptype. */
    private String[] patron(String name)
    {
        for (String line : data.values("nrpatrons", "patron"))
        {
            String[] tokens = line.split("\\|", -1);
            if (tokens[5].equals(name))
                return tokens;
        }
        return new String[] { "", "0", "", "", "", name, "", "", "" };
    }

    /** The paged requests, one line of fields joined by ^B each, with the central server's settings. */
    private Reply pagedData()
    {
        Map<String, String> central = data.settings("nrcentral");
        if (central.isEmpty())
            return Reply.error("No article-request central server on the central-server stand-in");
        boolean coden = release(central.get("cent_release")) >= 550;
        List<String> paged = new ArrayList<String>();
        for (String line : data.values("nrcentral", "request"))
        {
            String[] t = line.split("\\|", -1);
            if (t.length < 9 || !t[1].equals("paged"))
                continue;
            Map<String, String> r = data.settings("nrrequest " + t[0]);
            String[] p = patron(t[8]);
            List<String> f = new ArrayList<String>(Arrays.asList(
                t[0], get(r, "pagedid"), t[3], get(r, "records").replace(',', CTRL_A.charAt(0)),
                get(r, "patpref"), t[4], t[5], t[6], get(r, "year"), get(r, "month"), get(r, "day"),
                get(r, "volume"), get(r, "issue"), get(r, "number"), get(r, "quarter"), get(r, "season"),
                get(r, "startpage"), get(r, "endpage"), get(r, "staffnote"), get(r, "comment"),
                get(r, "pickupkey"), p[1], p[2], p[4], central.get("local_inst"), get(r, "printed"),
                pagedList(get(r, "pagedlist"), get(r, "current")), get(r, "current"),
                String.valueOf(get(r, "pagedlist").split(";").length), get(r, "issn"), get(r, "eissn"),
                p[8], get(r, "citationsource"), get(r, "passhistory")));
            if (coden)
                f.add(get(r, "coden"));
            paged.add(String.join(CTRL_B, f));
        }
        Reply reply = Reply.ok();
        for (String key : new String[] { "page_slip_header", "cent_release", "central_name", "med_to_llr", "applies_usage_rules" })
            reply.put(key, Targets.nz(central.get(key)));
        reply.list("cent_pass_reasons", reasons("pass")).list("cent_cancel_reasons", reasons("cancel"));
        return reply.list("nrcent_pageddata_list", paged);
    }

    /** The paged locations "a;b;c" as the paging list shows them, ^A before the current one (1 for the first). */
    private static String pagedList(String locations, String current)
    {
        String[] codes = locations.split(";");
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < codes.length; i++)
        {
            if (i > 0)
                buf.append(", ");
            if (String.valueOf(i + 1).equals(current))
                buf.append(CTRL_A);
            buf.append(String.format("%-5s", codes[i]));
        }
        return buf.toString();
    }

    private List<String> reasons(String key)
    {
        List<String> lines = new ArrayList<String>();
        for (String line : data.values("nrcentral", key))
            lines.add(line.replace('|', CTRL_B.charAt(0)));
        return lines;
    }

    private static int release(String release)
    {
        try { return Integer.parseInt(Targets.nz(release)); }
        catch (NumberFormatException e) { return 0; }
    }

    private static String get(Map<String, String> map, String key)
    {
        return Targets.nz(map.get(key));
    }

    /**
     * A paged request processed: "id^Bpaged id^Baction^Bnote^Breason text^Breason id". Filled
     * (local, electronic, mail) it goes in transit to its pickup location; passed, back to the
     * central server as new for the next lender; cancelled, cancelled.
     */
    private Reply processPaged(String sData)
    {
        String[] f = sData.split(CTRL_B, -1);
        String[] tokens = f.length >= 3 ? line(f[0]) : null;
        if (tokens == null || !tokens[1].equals("paged"))
            return Reply.error("No paged article request " + (f.length > 0 ? f[0] : ""));
        if (!f[1].equals(data.setting("nrrequest " + f[0], "pagedid", "")))
            return Reply.error("Article request " + f[0] + " is not paged here as " + f[1]);
        String action = f[2];
        if (f.length > 3)
            data.put("nrrequest " + f[0], "staffnote", f[3]);
        if (action.equals("NR_CANCEL"))
        {
            setStatus(f[0], "cancelled");
            data.put("nrrequest " + f[0], "cancelnote", f.length > 4 ? f[4] : "");
        }
        else if (action.equals("NR_PASS"))
        {
            setStatus(f[0], "new");
            String history = data.setting("nrrequest " + f[0], "passhistory", "");
            data.put("nrrequest " + f[0], "passhistory", history + (f.length > 4 ? f[4] : ""));
        }
        else
        {
            setStatus(f[0], "intransit");
            data.put("nrrequest " + f[0], "delivery_method", action);
        }
        return Reply.ok();
    }

    /** Bib (nr_bib_info) or checkin (nr_checkin_info) record of a paged location: holdings, branch, call number (its first item's). */
    private Reply recordInfo(String id)
    {
        List<String> record = data.records.get(id);
        if (record == null)
            return Reply.error("No record " + id);
        String branch = "";
        String callnum = "";
        int items = 0;
        for (String field : record)
        {
            if (field.startsWith("26:") || field.startsWith("79:"))
                branch = field.substring(3);
            if (field.startsWith("^:i"))
            {
                items++;
                if (callnum.isEmpty())
                    callnum = Targets.callNumber(data.records.getOrDefault(field.substring(2), new ArrayList<String>()));
            }
        }
        for (String group : data.values("branch", "locationgroup"))
        {
            String[] g = group.split("\\|", -1);
            if (g[1].equals(branch))
                branch = g[2];
        }
        return Reply.ok().put("holdings", items + (items == 1 ? " item" : " items")).put("branchname", branch)
                         .put("callnum", callnum);
    }

    /** PROCEED_WITH_CHECKIN for a request in transit to this institution, else why not. */
    private String checkinStatus(String id)
    {
        String[] tokens = line(id);
        if (tokens == null)
            return "REQUEST_NOT_FOUND";
        if (!tokens[1].equals("intransit"))
            return "REQUEST_NOT_IN_TRANSIT";
        if (!tokens[7].equals(data.setting("nrcentral", "local_inst", "")))
            return "REQUEST_NOT_IN_SCOPE";
        return "PROCEED_WITH_CHECKIN";
    }

    /** One request's fields by the names the client reads, its paged locations (5-character codes) as pagedlist. */
    private Reply details(String[] t)
    {
        Map<String, String> r = data.settings("nrrequest " + t[0]);
        String[] p = patron(t[8]);
        Reply reply = Reply.ok().put("requestid", t[0]).put("journaltitle", t[4]).put("articletitle", t[5])
                                .put("author", t[6]).put("lastactiondate", t[3]).put("pagedstate", t[1])
                                .put("precnum", p[1]).put("pinst", p[2]).put("pemail", p[4]).put("cptype", p[8]);
        for (Map.Entry<String, String> e : r.entrySet())
        {
            if (!e.getKey().equals("pagedlist") && !e.getKey().equals("records"))
                reply.put(e.getKey(), e.getValue());
        }
        List<String> paged = new ArrayList<String>();
        for (String location : get(r, "pagedlist").split(";"))
        {
            if (!location.isEmpty())
                paged.add(String.format("%-5s", location));
        }
        return reply.list("pagedlist", paged);
    }

    // ---- patrons ----

    /** Patrons by name (its start), barcode, e-mail or one of their request ids. */
    private Reply findPatrons(Map<String, Object> request)
    {
        String[][] keys = { { "pname", "5" }, { "patronid", "6" }, { "email", "4" }, { "requestid", "" } };
        for (String[] key : keys)
        {
            String value = Targets.str(request, key[0]);
            if (value == null)
                continue;
            List<String> found = new ArrayList<String>();
            for (String line : data.values("nrpatrons", "patron"))
            {
                String[] p = line.split("\\|", -1);
                boolean match;
                if (key[1].isEmpty())
                {
                    String[] r = line(value.trim());
                    match = r != null && r[8].equals(p[5]);
                }
                else if (key[0].equals("pname"))
                    match = p[5].toLowerCase().startsWith(value.trim().toLowerCase());
                else
                    match = p[Integer.parseInt(key[1])].equalsIgnoreCase(value.trim());
                if (match && !value.trim().isEmpty())
                    found.add(line.replace("|", CTRL_B));
            }
            return Reply.ok().list("patronlist", found);
        }
        return Reply.error("No patron search key");
    }

    /** A patron's requests: id, status, date requested, article, journal, cancellable (1/0). */
    private Reply patronRequests(String requesterId)
    {
        String name = null;
        for (String line : data.values("nrpatrons", "patron"))
        {
            if (line.startsWith(requesterId + "|"))
                name = line.split("\\|", -1)[5];
        }
        if (name == null)
            return Reply.error("No article-request patron " + requesterId);
        List<String> requests = new ArrayList<String>();
        for (String line : data.values("nrcentral", "request"))
        {
            String[] t = line.split("\\|", -1);
            if (t.length >= 9 && t[8].equals(name))
                requests.add(String.join(CTRL_B, t[0], t[1], t[2], t[5], t[4], CANCELLABLE.contains(t[1]) ? "1" : "0"));
        }
        return Reply.ok().list("requestlist", requests);
    }

    /** The pickup locations as a table: key, name, preferred method (an index) and each method's address. */
    private Reply pickupConfig()
    {
        String[] columns = { "key", "name", "preferred", "address", "fax", "email", "arielip", "odysseyip" };
        List<List<String>> values = new ArrayList<List<String>>();
        for (int i = 0; i < columns.length; i++)
            values.add(new ArrayList<String>());
        for (String line : data.values("nrpickup", "pickup"))
        {
            String[] tokens = line.split("\\|", -1);
            for (int i = 0; i < columns.length; i++)
                values.get(i).add(i < tokens.length ? tokens[i] : "");
        }
        Reply reply = Reply.ok().put("names", String.join("|", columns))
                                .put("coltypes", "text|text|text|text|text|text|text|text");
        for (int i = 0; i < columns.length; i++)
            reply.list(columns[i], values.get(i));
        return reply;
    }
}
