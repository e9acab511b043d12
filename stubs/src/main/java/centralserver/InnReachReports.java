/*
 * Stand-in for the library's central server: the resource-sharing "too long" reports of
 * circulation (Circulation's resource-sharing menu > Reports, olp_report_* and olp_request_*). A report is
 * compiled per connection from the site's resource-sharing transactions ([innreach] of
 * data-innreach.txt) and the records they name: those of its kind whose state began at least
 * min_days ago (an institutional overdue: whose item's due date is min_days to max_days past,
 * limited to a patron home library). The client then pages, sorts, details, removes (the
 * transaction goes) and prints (to the printer the connection chose) its entries, and closes it.
 * Also the server's environment variables (getenv, from [env], which the eo service's getEnv reads
 * too; get_all_env_vars, all of them as NAME=value lines, which the web apps read at start): on a
 * resource-sharing system ILLCENTRAL names its central servers, colon-separated, whose agency maps
 * Admin > Parameters' resource-sharing menu offers.
 */
package centralserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InnReachReports extends Part
{
    private static final String[] KINDS = { "olp_report_overdues", "overdue", "olp_report_paged_too_long", "paged",
        "olp_report_returned_too_long", "returned", "olp_report_requested_too_long", "requested",
        "olp_report_in_transit_too_long", "intransit", "olp_report_received_too_long", "received" };
    /** The fields of an entry, in the order the client reads them (\u0001 between them). */
    private static final int ITEM = 0, PATRON = 1, TITLE = 3, BARCODE = 4, CALLNUM = 5, LOC = 6, DUE = 11,
        HOMELIB = 14, UPDATED = 16;

    /** Each connection's report: its entries as field arrays, the last the transaction line each came from. */
    private final Map<Session, List<String[]>> reports = new HashMap<Session, List<String[]>>();

    InnReachReports(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getenv"))
        {
            String value = data.settings("env").get(Targets.str(request, "name"));
            return value != null ? Reply.ok().put("value", value) : Reply.ok();
        }
        if (target.equals("get_all_env_vars"))
            return Reply.ok().list("envvars", data.lines("env"));
        for (int i = 0; i < KINDS.length; i += 2)
        {
            if (target.equals(KINDS[i]))
                return compile(session, KINDS[i + 1], request);
        }
        if (target.equals("olp_request_DCB_login_locations"))
        {
            List<String> agencies = new ArrayList<String>();
            for (String agency : data.values("dcbagencies", "agency"))
                agencies.add(agency.replace('|', '\u0002'));
            return Reply.ok().list("agency_login_locations", agencies);
        }
        if (!target.startsWith("olp_request_"))
            return null;
        List<String[]> report = reports.get(session);
        if (target.equals("olp_request_close_report"))
        {
            reports.remove(session);
            return Reply.ok();
        }
        if (report == null)
            return Reply.error("No report compiled");
        if (target.equals("olp_request_refresh"))
        {
            int start = Math.max(CentralServer.parseInt(Targets.str(request, "nStart"), 0), 0);
            int end = Math.min(CentralServer.parseInt(Targets.str(request, "nEnd"), -1), report.size() - 1);
            List<String> entries = new ArrayList<String>();
            for (int i = start; i <= end; i++)
                entries.add(wire(report.get(i)));
            return Reply.ok().list("report_entries", entries);
        }
        if (target.equals("olp_request_details"))
        {
            int entry = CentralServer.parseInt(Targets.str(request, "entry"), -1);
            if (entry < 0 || entry >= report.size())
                return Reply.error("No entry " + entry);
            return Reply.ok().list("report_entries", Collections.singletonList(wire(report.get(entry))));
        }
        if (target.equals("olp_request_sort"))
        {
            sort(report, Targets.str(request, "sort_mode"), !"false".equals(Targets.str(request, "is_ascending"))
                                                         && !"0".equals(Targets.str(request, "is_ascending")));
            return Reply.ok().put("totals", report.size());
        }
        if (target.equals("olp_request_remove"))
        {
            // The entries go from the report and their transactions from the data.
            List<String> problems = new ArrayList<String>();
            List<String[]> gone = new ArrayList<String[]>();
            for (String index : Targets.list(request, "remove_list"))
            {
                int i = CentralServer.parseInt(index, -1);
                if (i < 0 || i >= report.size())
                    problems.add("No entry " + index);
                else
                    gone.add(report.get(i));
            }
            List<String> lines = new ArrayList<String>(data.lines("innreach"));
            for (String[] entry : gone)
            {
                report.remove(entry);
                lines.remove("request=" + entry[entry.length - 1]);
            }
            data.replace("innreach", lines);
            Reply reply = Reply.ok().put("total", report.size());
            return problems.isEmpty() ? reply : reply.list("removal_status", problems);
        }
        if (target.equals("olp_request_print"))
        {
            List<String> page = new ArrayList<String>();
            for (String[] entry : report)
                page.add(entry[BARCODE] + "  " + entry[TITLE] + "  " + entry[CALLNUM] + "  " + entry[PATRON] + " " + entry[13]
                         + "  " + entry[UPDATED] + " " + entry[DUE]);
            // On the printer the connection chose (setprinter, as AcqFunds keeps it).
            return server.print(session, page, false);
        }
        return null;
    }

    /** request=report|item|patron|date the state began|central code|central status */
    private Reply compile(Session session, String kind, Map<String, Object> request)
    {
        int minDays = CentralServer.parseInt(Targets.str(request, "min_days"), 0);
        int maxDays = CentralServer.parseInt(Targets.str(request, "max_days"), Integer.MAX_VALUE);
        // limit_to_ploc: a location, "current" for the login's locations, "alllocs" (or none) for all.
        String agency = Targets.nz(Targets.str(request, "limit_to_ploc"));
        Map<String, String> login = data.login(session.username);
        List<String> homes = agency.equals("current") && login != null && Targets.nz(login.get("locations")).length() > 0
                             ? Arrays.asList(login.get("locations").split(",")) : agency.equals("current") || agency.equals("alllocs")
                             || agency.length() == 0 ? null : Collections.singletonList(agency);
        List<String[]> report = new ArrayList<String[]>();
        for (String line : data.values("innreach", "request"))
        {
            String[] p = line.split("\\|", -1);
            List<String> item = data.records.get(p[1]);
            List<String> patron = data.records.get(p[2]);
            if (!p[0].equals(kind) || item == null || patron == null)
                continue;
            String due = Targets.nz(field(item, "64"));
            long days = daysSince(kind.equals("overdue") ? due : p[3]);
            if (days < minDays || (kind.equals("overdue") && days > maxDays))
                continue;
            String home = Targets.nz(field(patron, "53"));
            if (homes != null && !homes.contains(home))
                continue;
            List<String> bib = data.records.get(link(item, "b"));
            String loc = Targets.nz(field(item, "79"));
            report.add(new String[] { p[1], p[2], "", bib != null ? Targets.nz(field(bib, "t")) : "",
                Targets.nz(field(item, "b")), Targets.nz(field(item, "c")), loc, place(loc), p[5], Targets.nz(field(item, "88")), "",
                due, "", Targets.nz(field(patron, "n")), home, place(home), p[3], p[4], "", "0", p[5], "", line });
        }
        reports.put(session, report);
        sort(report, Targets.str(request, "sort_mode"), true);
        return Reply.ok().put("totals", report.size());
    }

    /** An entry as the client reads it: its fields without the transaction line. */
    private static String wire(String[] entry)
    {
        return String.join("\u0001", Arrays.copyOf(entry, entry.length - 1));
    }

    private static void sort(List<String[]> report, String mode, boolean ascending)
    {
        final int[] keys;
        if ("location_and_call_number".equals(mode))
            keys = new int[] { LOC, CALLNUM };
        else if ("home_library_and_pname".equals(mode))
            keys = new int[] { HOMELIB, 13 };
        else
        {
            int key = "record_id".equals(mode) ? PATRON : "barcode".equals(mode) ? BARCODE : "call_number".equals(mode) ? CALLNUM
                      : "title".equals(mode) ? TITLE : "item_location".equals(mode) ? LOC : "home_library".equals(mode) ? HOMELIB
                      : "due_date".equals(mode) ? DUE : "update_date".equals(mode) ? UPDATED : -1;
            if (key < 0)
                return;
            keys = new int[] { key };
        }
        Comparator<String[]> order = (a, b) -> {
            for (int key : keys)
            {
                int c = a[key].compareToIgnoreCase(b[key]);
                if (c != 0)
                    return c;
            }
            return 0;
        };
        report.sort(ascending ? order : order.reversed());
    }

    /** Whole days from a yyyyMMddHHmmss date to now (0 when there is none). */
    private static long daysSince(String date)
    {
        try
        {
            return (System.currentTimeMillis() - new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime()) / 86400000L;
        }
        catch (ParseException e)
        {
            return 0;
        }
    }

    /** The name of a location ([fixcodes] of field 79), or the code. */
    private String place(String code)
    {
        for (String line : data.lines("fixcodes") != null ? data.lines("fixcodes") : new ArrayList<String>())
        {
            String[] p = line.split("\\|", 3);
            if (p.length == 3 && p[0].equals("79") && p[1].equals(code))
                return p[2];
        }
        return code;
    }

    /** A fixed field's value, or a variable field's text without MARC tag and subfield codes. */
    private static String field(List<String> fields, String tag)
    {
        for (String line : fields)
        {
            String[] t = line.split(":", 3);
            if (t.length == 2 && t[0].equals(tag))
                return t[1];
            if (t.length == 3 && t[0].equals(tag))
                return t[1].startsWith("-") && t[2].length() > 5 ? t[2].substring(5).replaceAll("\\|[a-z0-9]", " ").trim()
                       : t[2].replaceAll("\\|[a-z0-9]", " ").trim();
        }
        return null;
    }

    private static String link(List<String> fields, String type)
    {
        for (String line : fields)
        {
            if (line.startsWith("^:" + type))
                return line.substring(2);
        }
        return null;
    }
}
