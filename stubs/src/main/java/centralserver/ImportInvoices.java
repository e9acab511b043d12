/*
 * Stand-in for the library's central server: Import Invoices' shipments. The shipment files wait in
 * the server folder apprev under the server's mildir (apprev_get_appdir; Data Exchange's files, a
 * shipment's records are [jloadmarc apprev/FILE]). Processing a shipment (appget_process) reads its
 * records: with the duplicate check a record whose bib the catalogue holds (its 001) gets the new
 * order, otherwise the bib is loaded anew; each order (status o, the vendor and order date given)
 * links its bib. Test Process only reports what it would do. The reports of the last run of each
 * shipment (summary, report, error log and load log) are listed and sent (appget_reports,
 * appget_send_reports) until deleted; a shipment deleted (appget_delete) leaves [apprev].
 */
package centralserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ImportInvoices extends Part
{
    /** The reports of each shipment processed: summary, report, errlog, m2blog. */
    private final Map<String, Map<String, List<String>>> reports = new LinkedHashMap<String, Map<String, List<String>>>();

    ImportInvoices(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("apprev_get_appdir"))
            return Reply.ok().put("appdir", dir()).put("inprocess", dir() + "/inprocess");
        if (target.equals("appget_process"))
        {
            boolean test = "true".equals(Targets.str(request, "test_only"));
            List<String> files = Targets.list(request, "ap_files");
            for (String file : files)
            {
                if (data.lines("jloadmarc apprev/" + file) == null)
                    return Reply.error("No shipment file " + dir() + "/" + file);
            }
            for (String file : files)
                reports.put(file, process(file, request, test));
            return Reply.ok().list("processed", test ? new ArrayList<String>() : files);
        }
        if (target.equals("appget_reports"))
            return Reply.ok().list("ap_files", new ArrayList<String>(reports.keySet()));
        if (target.equals("appget_send_reports"))
        {
            Map<String, List<String>> shipment = reports.get(Targets.str(request, "ap_file"));
            if (shipment == null)
                return Reply.error("No reports of " + Targets.str(request, "ap_file"));
            Reply reply = Reply.ok();
            for (Map.Entry<String, List<String>> e : shipment.entrySet())
                reply.list(e.getKey(), e.getValue());
            return reply;
        }
        if (target.equals("appget_del_app_reports") || target.equals("appget_delete"))
        {
            List<String> apprev = data.lines("apprev");
            for (String file : Targets.list(request, "shipments"))
            {
                reports.remove(file);
                if (target.equals("appget_delete") && apprev != null)
                    apprev.removeIf(line -> line.matches("(approval|netli)=.*\\|" + java.util.regex.Pattern.quote(file)));
            }
            return Reply.ok();
        }
        return null;
    }

    /** The server folder the shipment files wait in. */
    private String dir()
    {
        return data.setting("initapp", "mildir", "/mil/") + "apprev";
    }

    /** Processes (or, test, only reports) the records of one shipment file. */
    private Map<String, List<String>> process(String file, Map<String, Object> request, boolean test)
    {
        boolean dupcheck = "true".equals(Targets.str(request, "dupcheck"));
        String vendor = Targets.nz(Targets.str(request, "vendor"));
        String date = Targets.nz(Targets.str(request, "order_date"));
        String profile = Targets.nz(Targets.str(request, "profile"));
        List<String> report = new ArrayList<String>(), errlog = new ArrayList<String>();
        int matched = 0, loaded = 0;
        for (String id : data.lines("jloadmarc apprev/" + file))
        {
            List<String> bib = data.records.get(id);
            if (bib == null)
            {
                errlog.add(file + "|" + id + "|1|Record unreadable, not loaded");
                continue;
            }
            String target = dupcheck ? id : test ? "new bib" : data.nextId("b");
            if (dupcheck)
                matched++;
            else
                loaded++;
            String order = test ? "new order" : data.nextId("o");
            if (!test)
            {
                if (!dupcheck)
                {
                    List<String> copy = new ArrayList<String>(bib);
                    copy.removeIf(line -> line.startsWith("^:"));
                    data.records.put(target, copy);
                }
                List<String> fields = new ArrayList<String>();
                fields.add("20:o");
                fields.add("13:" + date);
                fields.add("v:1:" + vendor);
                fields.add("^:" + target);
                data.records.put(order, fields);
                data.records.get(target).add("^:" + order);
            }
            report.add(id + "  " + Targets.titleOf(bib) + "  " + (dupcheck ? "matched " : "loaded as ") + target + ", " + order
                       + " for " + vendor + " " + date);
        }
        List<String> summary = new ArrayList<String>();
        summary.add((test ? "Test process of " : "Processed ") + file);
        summary.add("Records read: " + (matched + loaded + errlog.size()));
        summary.add("Bibs matched: " + matched);
        summary.add("Bibs loaded: " + loaded);
        summary.add("Orders " + (test ? "to create: " : "created: ") + (matched + loaded));
        summary.add("Records rejected: " + errlog.size());
        List<String> m2blog = new ArrayList<String>();
        m2blog.add(profile.length() > 0 ? "Load table m2btab." + profile
                   : "Templates " + Targets.str(request, "bib_template") + ", " + Targets.str(request, "order_template"));
        Map<String, List<String>> shipment = new LinkedHashMap<String, List<String>>();
        shipment.put("summary", summary);
        shipment.put("report", report);
        shipment.put("errlog", errlog);
        shipment.put("m2blog", m2blog);
        return shipment;
    }
}
