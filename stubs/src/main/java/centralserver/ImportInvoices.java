/*
 * Stand-in for the library's central server: Import Invoices' shipments. The shipment files wait in
 * the server folder apprev under the server's mildir (apprev_get_appdir; Data Exchange's files, a
 * shipment's records are [jloadmarc apprev/FILE]). Processing a shipment (appget_process) reads its
 * records: with the duplicate check a record whose bib the catalogue holds (its 001) gets the new
 * order, otherwise the bib is loaded anew; each order (status o, the vendor and order date given)
 * links its bib. Test Process only reports what it would do. The reports of the last run of each
 * shipment (summary, report, error log and load log) are listed and sent (appget_reports,
 * appget_send_reports) until deleted; a shipment deleted (appget_delete) leaves [apprev].
 * A vendor's MARC file sent from the PC (Get Shipment's Browse, appget_savefile) becomes a shipment
 * of its own, its records read from the file (a record whose 001 names a bib of the catalogue
 * matches it).
 * Accept/Reject: the vendor invoices awaiting acceptance ([apprevinvoice FILE]: vendor,
 * invoicenum, invoicedate, line= "order|fund|location|note|price|tax|service|action|list price",
 * amounts in cents, action 0 accept, 1 reject, 2 skip) are listed with the other invoices of the
 * same number, held by the connection that selects one for a pay session until it closes it, saved
 * as edited and processed: the accepted lines go into the pay session as its invoice
 * ([payinvoice SESSION INVOICE], converted from a foreign currency at the rate given), rejected
 * ones are dropped, skipped ones stay awaiting. Update ID writes the vendor IDs an invoice gives
 * into its orders (venid_fld), reported as venid.msg.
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

    /** The invoice files awaiting acceptance that a connection holds, with the pay session chosen. */
    private final Map<String, Session> holders = new java.util.HashMap<String, Session>();
    private final Map<String, String> sessions = new java.util.HashMap<String, String>();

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
                if (records(file) == null)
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
        if (target.equals("appget_savefile"))
            return saveFile(request);
        if (java.util.Arrays.asList("apprev_get_invoices", "apprev_close_paysession", "get_mapprev_expanded_order", "apprev_delete_invoices",
                                    "apprev_select_paysession", "apprev_getinvoice_items", "apprev_save_invoice", "apprev_process_invoice",
                                    "apprev_update_venid").contains(target))
            return acceptReject(session, target, request);
        return null;
    }

    private Reply acceptReject(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("apprev_get_invoices"))
        {
            List<String> invoices = new ArrayList<String>();
            int items = 0;
            for (String file : data.names("apprevinvoice"))
            {
                String number = data.setting("apprevinvoice " + file, "invoicenum", "");
                List<String> dups = new ArrayList<String>();
                for (String other : data.names("apprevinvoice"))
                {
                    if (!other.equals(file) && number.equals(data.setting("apprevinvoice " + other, "invoicenum", "")))
                        dups.add(other);
                }
                for (Map.Entry<String, List<String>> e : data.records.entrySet())
                {
                    if (e.getKey().startsWith("n") && number.equals(Data.field(e.getValue(), "n:1:")))
                        dups.add(e.getKey());
                }
                int count = data.values("apprevinvoice " + file, "line").size();
                items += count;
                invoices.add(file + "|" + data.setting("apprevinvoice " + file, "vendor", "") + "|" + number + "|" + count + "|"
                             + data.setting("apprevinvoice " + file, "invoicedate", "") + "|" + String.join(", ", dups));
            }
            return Reply.ok().list("invoices", invoices).put("total_inv", invoices.size()).put("total_items", items)
                             .put("max_invoices", data.setting("apprev", "max_invoices", "100"))
                             .put("max_items", data.setting("apprev", "max_items", "1000"));
        }
        if (target.equals("apprev_close_paysession"))
        {
            holders.values().removeIf(holder -> holder == session);
            return Reply.ok();
        }
        if (target.equals("get_mapprev_expanded_order"))
        {
            List<String> rows = new ArrayList<String>();
            for (String recnum : Targets.list(request, "recnums"))
            {
                List<String> order = data.records.get("o" + recnum);
                if (order == null)
                    continue;
                String bib = Targets.nz(Data.field(order, "^:"));
                rows.add(String.join("\002", "o" + recnum, bib, Targets.titleOf(data.records.get(bib)),
                                     Targets.nz(Data.field(order, "v:1:")), Targets.nz(Data.field(order, "12:")),
                                     Targets.nz(Data.field(order, "02:")), Targets.nz(Data.field(order, "10:")),
                                     Targets.nz(Data.field(order, "20:"))));
            }
            List<String> headers = java.util.Arrays.asList("order record", "bib record", "title", "vendor", "fund", "location",
                                                           "estimated price", "status");
            return Reply.ok().list("column_headers", headers).list("table_data", rows);
        }
        List<String> files = target.equals("apprev_delete_invoices") || target.equals("apprev_update_venid") ? Targets.list(request, "inv_files")
                             : java.util.Collections.singletonList(Targets.nz(Targets.str(request, target.equals("apprev_save_invoice") ? "filename" : "inv_file")));
        for (String file : files)
        {
            if (data.lines("apprevinvoice " + file) == null)
                return Reply.error("No invoice awaiting acceptance " + file);
            Session holder = holders.get(file);
            if (holder != null && holder != session)
                return Reply.error("Invoice " + file + " is in use");
        }
        String file = files.isEmpty() ? "" : files.get(0);
        String section = "apprevinvoice " + file;
        if (target.equals("apprev_delete_invoices"))
        {
            for (String f : files)
                data.remove("apprevinvoice " + f);
            return Reply.ok();
        }
        if (target.equals("apprev_update_venid"))
            return updateVenid(session, files);
        if (target.equals("apprev_select_paysession"))
        {
            String payfile = Targets.nz(Targets.str(request, "session"));
            boolean found = false;
            for (String line : data.values("payfiles " + session.acctunit, "payfile"))
                found |= line.startsWith(payfile + "|") && line.split("\\|", -1)[2].equals("a");
            if (!found)
                return Reply.error("No pay session " + payfile + " awaiting acceptance");
            holders.put(file, session);
            sessions.put(file, payfile);
            return Reply.ok();
        }
        if (target.equals("apprev_getinvoice_items"))
        {
            Reply reply = new Reply().put("status", holders.get(file) == session ? "ok" : "locked")
                                     .put("invoice_num", data.setting(section, "invoicenum", ""))
                                     .put("invoice_date", data.setting(section, "invoicedate", ""))
                                     .put("vendor", data.setting(section, "vendor", "")).put("is_serial_inv", "0");
            List<String> items = new ArrayList<String>();
            for (String line : data.values(section, "line"))
            {
                String[] t = line.split("\\|", -1);
                List<String> order = data.records.get(t[0]);
                String type = order == null ? "-" : Targets.nz(Data.field(order, "15:"));
                String status = order == null ? "-" : Targets.nz(Data.field(order, "20:"));
                List<String> paid = new ArrayList<String>();
                for (String name : data.names("payinvoice"))
                {
                    for (String pay : data.values("payinvoice " + name, "line"))
                    {
                        String[] p = pay.split("\\|", -1);
                        // The invoice date (mm-dd-yyyy) as a dense timestamp.
                        String date = data.setting("payinvoice " + name, "invoicedate", "").replaceAll("(\\d\\d)-(\\d\\d)-(\\d{4})", "$3$1$2000000");
                        if (p[0].equals(t[0]))
                            paid.add(date + "|" + date + "|" + name.substring(name.indexOf(' ') + 1) + "|" + p[2] + "|0|" + p[4]);
                    }
                }
                reply.list("oldpaid" + items.size(), paid);
                items.add(t[0].substring(1) + "|" + (order == null ? "" : Targets.titleOf(data.records.get(Data.field(order, "^:"))))
                          + "|" + t[1] + "|" + t[2] + "|" + t[3] + "|" + t[4] + "|" + t[5] + "|" + t[6] + "|"
                          + (type.isEmpty() ? "-" : type) + "|" + t[7] + "|" + (order == null ? "*" : " ") + "|"
                          + (status.isEmpty() ? "-" : status) + "| | |" + t[8]);
            }
            return reply.list("inv_items", items);
        }
        if (holders.get(file) != session)
            return Reply.error("Invoice " + file + " is not selected for a pay session");
        if (target.equals("apprev_save_invoice"))
        {
            // The lines as the client sends them: order number|title|fund|location|note|price|tax|
            // service|order type|action|list price.
            List<String> lines = new ArrayList<String>();
            for (String item : Targets.list(request, "inv_items"))
            {
                String[] t = item.split("\\|", -1);
                lines.add("o" + t[0] + "|" + t[2] + "|" + t[3] + "|" + t[4] + "|" + t[5] + "|" + t[6] + "|" + t[7] + "|" + t[9] + "|" + t[10]);
            }
            data.put(section, "invoicedate", Targets.nz(Targets.str(request, "invoice_date")));
            data.lines(section).removeIf(line -> line.startsWith("line="));
            for (String line : lines)
                data.lines(section).add("line=" + line);
            return Reply.ok();
        }
        if (target.equals("apprev_process_invoice"))
        {
            String payfile = sessions.get(file);
            String number = data.setting(section, "invoicenum", "");
            java.math.BigDecimal rate = Targets.nz(Targets.str(request, "forcur_rate")).isEmpty() ? java.math.BigDecimal.ONE
                                        : new java.math.BigDecimal(Targets.str(request, "forcur_rate"));
            List<String> log = new ArrayList<String>();
            List<String> paid = new ArrayList<String>();
            List<String> skipped = new ArrayList<String>();
            long tax = 0;
            long shipping = 0;
            for (String line : data.values(section, "line"))
            {
                String[] t = line.split("\\|", -1);
                if (t[7].equals("2"))
                {
                    skipped.add("line=" + line);
                    log.add(t[0] + " skipped, still awaiting acceptance");
                    continue;
                }
                if (t[7].equals("1"))
                {
                    log.add(t[0] + " rejected");
                    continue;
                }
                long price = new java.math.BigDecimal(t[4]).divide(rate, 0, java.math.RoundingMode.HALF_UP).longValue();
                tax += new java.math.BigDecimal(t[5]).divide(rate, 0, java.math.RoundingMode.HALF_UP).longValue();
                shipping += new java.math.BigDecimal(t[6]).divide(rate, 0, java.math.RoundingMode.HALF_UP).longValue();
                paid.add("line=" + t[0] + "|" + t[1] + "|" + price + "|1|" + t[3]);
                log.add(t[0] + " accepted, " + price + " paid on fund " + t[1]);
            }
            if (!paid.isEmpty())
            {
                List<String> invoice = new ArrayList<String>();
                invoice.add("vendor=" + data.setting(section, "vendor", ""));
                invoice.add("invoicedate=" + data.setting(section, "invoicedate", ""));
                invoice.add("shipping=" + shipping);
                invoice.add("tax=" + tax);
                invoice.add("discount=0");
                invoice.addAll(paid);
                data.replace("payinvoice " + payfile + " " + number, invoice);
                log.add("Invoice " + number + " added to pay session " + payfile + " with " + paid.size() + " line items");
            }
            List<String> payfiles = data.lines("payfiles " + session.acctunit);
            for (int i = 0; payfiles != null && i < payfiles.size(); i++)
            {
                if (payfiles.get(i).startsWith("payfile=" + payfile + "|"))
                {
                    String line = payfiles.get(i).replaceAll("([|,])" + java.util.regex.Pattern.quote(number) + ":\\d+", "$1")
                                                  .replaceAll(",$|(\\|),", "$1");
                    if (!paid.isEmpty())
                        line += (line.endsWith("|") ? "" : ",") + number + ":" + paid.size();
                    payfiles.set(i, line);
                }
            }
            if (skipped.isEmpty())
            {
                data.remove(section);
                holders.remove(file);
            }
            else
            {
                data.lines(section).removeIf(line -> line.startsWith("line="));
                data.lines(section).addAll(skipped);
            }
            return Reply.ok().list("msglogs", log);
        }
        return null;
    }

    /**
     * Update ID: each order of the invoices chosen takes the vendor's ID of its title that the
     * invoice gives (venid= "order|ID") into the order field that venid_fld names; the run is
     * reported as venid.msg among the shipments' reports, an order the invoice gives no ID for in
     * its error log.
     */
    private Reply updateVenid(Session session, List<String> files)
    {
        if (files.isEmpty())
            return Reply.error("No invoice chosen");
        String tag = Targets.nz(data.eo("venid_fld", session.program));
        List<String> summary = new ArrayList<String>(), report = new ArrayList<String>(), errlog = new ArrayList<String>();
        for (String file : files)
        {
            Map<String, String> ids = new java.util.HashMap<String, String>();
            for (String venid : data.values("apprevinvoice " + file, "venid"))
                ids.put(venid.substring(0, venid.indexOf('|')), venid.substring(venid.indexOf('|') + 1));
            for (String line : data.values("apprevinvoice " + file, "line"))
            {
                String order = line.substring(0, line.indexOf('|'));
                if (ids.get(order) == null || data.records.get(order) == null)
                    errlog.add(file + "|" + order + "|1|No vendor ID on the invoice, not updated");
                else
                {
                    Data.set(data.records.get(order), tag + ":1:", ids.get(order));
                    report.add(order + "  vendor ID " + ids.get(order) + " (" + file + ")");
                }
            }
        }
        summary.add("Vendor IDs updated from " + String.join(", ", files));
        summary.add("Orders updated: " + report.size());
        summary.add("Orders not updated: " + errlog.size());
        Map<String, List<String>> run = new LinkedHashMap<String, List<String>>();
        run.put("summary", summary);
        run.put("report", report);
        run.put("errlog", errlog);
        reports.put("venid.msg", run);
        return Reply.ok();
    }

    /** The files the PC is sending (appget_savefile), by their path, until they become shipments. */
    private final Map<String, java.io.ByteArrayOutputStream> sent = new java.util.HashMap<String, java.io.ByteArrayOutputStream>();
    /** The MARC files sent from the PC that wait as shipments, by file name. */
    private final Map<String, byte[]> uploaded = new java.util.HashMap<String, byte[]>();

    /**
     * Get Shipment's Browse: a vendor's file sent from the PC, piece by piece (the first piece
     * starts it, append adds the others), then made a shipment (do_proc): a MARC file of an
     * approval plan or e-books waits in the shipments' folder ([apprev] approval= or netli=, the
     * next shipment number, today, the vendor). Serials and EDIFACT invoice files are not taken.
     */
    private Reply saveFile(Map<String, Object> request)
    {
        List<String> paths = Targets.list(request, "filenames");
        if (paths == null || paths.isEmpty())
            return Reply.error("No file named");
        if (!"true".equals(Targets.str(request, "do_proc")))
        {
            if (!"true".equals(Targets.str(request, "append")) || !sent.containsKey(paths.get(0)))
                sent.put(paths.get(0), new java.io.ByteArrayOutputStream());
            sent.get(paths.get(0)).writeBytes(Targets.nz(Targets.str(request, "file")).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            return Reply.ok();
        }
        String type = Targets.nz(Targets.str(request, "file_type"));
        if (!type.equals("app") && !type.equals("netli"))
            return Reply.error("Only MARC shipment files are taken, not " + type + " invoice files");
        for (String path : paths)
        {
            if (!sent.containsKey(path))
                return Reply.error("No file " + path + " on the server");
        }
        int last = 0;
        for (String line : data.lines("apprev"))
            if (line.matches("(approval|netli)=SHP\\d+\\|.*"))
                last = Math.max(last, Integer.parseInt(line.substring(line.indexOf("SHP") + 3, line.indexOf('|'))));
        for (String path : paths)
        {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] content = sent.remove(path).toByteArray();
            uploaded.put(name, content);
            for (Part part : server.parts)
                if (part instanceof DataExchange)
                    ((DataExchange) part).putFile(dir() + "/" + name, content);
            data.lines("apprev").add((type.equals("app") ? "approval=" : "netli=") + String.format("SHP%04d", ++last) + "|"
                                     + new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date()) + "|"
                                     + Targets.nz(Targets.str(request, "vendor")) + "|" + name);
        }
        return Reply.ok();
    }

    /**
     * A shipment's records by their ID ([jloadmarc apprev/FILE]; a file sent from the PC: each
     * record's 001, else its place), or null when there is no such shipment.
     */
    private Map<String, List<String>> records(String file)
    {
        Map<String, List<String>> records = new LinkedHashMap<String, List<String>>();
        List<String> ids = data.lines("jloadmarc apprev/" + file);
        if (ids != null)
        {
            for (String id : ids)
                records.put(id, data.records.get(id));
            return records;
        }
        if (!uploaded.containsKey(file))
            return null;
        for (String record : new String(uploaded.get(file), java.nio.charset.StandardCharsets.ISO_8859_1).split("\u001d"))
        {
            if (record.length() < 24)
                continue;
            List<String> fields = new ArrayList<String>();
            String id = DataExchange.fields(record, fields);
            records.put(id != null ? id : "record " + (records.size() + 1), fields);
        }
        return records;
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
        for (Map.Entry<String, List<String>> record : records(file).entrySet())
        {
            String id = record.getKey();
            List<String> bib = record.getValue();
            if (bib == null)
            {
                errlog.add(file + "|" + id + "|1|Record unreadable, not loaded");
                continue;
            }
            boolean match = dupcheck && data.records.containsKey(id);
            String target = match ? id : test ? "new bib" : data.nextId("b");
            if (match)
                matched++;
            else
                loaded++;
            String order = test ? "new order" : data.nextId("o");
            if (!test)
            {
                if (!match)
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
            report.add(id + "  " + Targets.titleOf(bib) + "  " + (match ? "matched " : "loaded as ") + target + ", " + order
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
