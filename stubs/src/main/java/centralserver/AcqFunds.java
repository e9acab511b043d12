/*
 * Stand-in for the library's central server: acquisitions' fund activity report (each fund's
 * balances and the payments of the payment history file, as XML that the client turns into HTML
 * with the style sheet files/fundactivity.xsl), clearing the payment history, fund records read
 * by code or number, the funds data-service check, foreign currency rates and formats, the steps
 * of posting a pay session, and the printers a connection chooses (printer paths and the printer of
 * each connection, where the server's reports are written). Admin's Funds tree: the old funds (the
 * oldfund= rows of [fbalfile N]). Fiscal close: the export style sheet (files/exportfar.xsl), clearing
 * the funds for the new year, changing the funds of orders, and the fund adjustments saved until
 * they are posted ([adjust N], posted as the session .0adjust).
 */
package centralserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AcqFunds extends Part
{
    /** The printer each connection chose (setprinter): its name, a file path for a file printer. */
    private final Map<Session, String> printers = new HashMap<Session, String>();
    /** The lines of each connection's print job, until it is done. */
    private final Map<Session, List<String>> jobs = new HashMap<Session, List<String>>();

    AcqFunds(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String unit = String.valueOf(session.acctunit);
        if (target.equals("getoldfbal"))
        {
            String section = "fbalfile " + Targets.nz(Targets.str(request, "acctunit"));
            List<String> funds = data.values(section, "oldfund");
            Reply reply = Reply.ok().put("names", data.setting(section, "names", "")).put("coltypes", data.setting(section, "coltypes", ""))
                                    .put("rows", funds.size());
            for (int i = 0; i < funds.size(); i++)
                reply.list("row" + i, java.util.Arrays.asList(funds.get(i).split("\\|", -1)));
            return reply;
        }
        if (target.equals("getprinterpath"))
            return new Reply().put("status", "true").put("printerpath", printDir().getPath());
        if (target.equals("setprinter"))
        {
            printers.put(session, Targets.str(request, "name"));
            return Reply.ok();
        }
        if (target.equals("milstdndx_wrec") && Targets.nz(Targets.str(request, "rectype")).endsWith("fund"))
        {
            // A fund record (by code, padded or not, or by its number: its place in the balance file
            // from 1), from its balance-file line: code, external fund, money in cents, description.
            String section = (Targets.str(request, "rectype").equals("oldfund") ? "oldfbalfile " : "fbalfile ") + unit;
            List<String> funds = data.values(section, "fund");
            String code = Targets.str(request, "code") != null ? Targets.str(request, "code").trim() : null;
            for (int i = 0; i < funds.size(); i++)
            {
                String[] fund = funds.get(i).split("\\|", -1);
                if (code != null ? fund[0].equals(code) : String.valueOf(i + 1).equals(Targets.str(request, "recnum")))
                    return Reply.ok().put("recnum", i + 1).list("milrec_fldlist", fundRecord(unit, fund));
            }
            return Reply.error("Fund " + (code != null ? code : Targets.str(request, "recnum")) + " does not exist");
        }
        if ((target.equals("milstdndx_lockfile") || target.equals("milstdndx_unlockfile")) && "fund".equals(Targets.str(request, "rectype")))
        {
            // New Fund holds the fund file (the balance file, locked as fiscal close locks it) until
            // the new fund is saved or given up.
            Reply inUse = fundFileInUse(session, unit);
            if (inUse != null)
                return inUse;
            if (target.equals("milstdndx_lockfile"))
                data.fileLocks.put("fbal " + unit, session);
            else
                data.fileLocks.remove("fbal " + unit);
            return Reply.ok();
        }
        if (target.equals("milstdndx_unbusy") && "fund".equals(Targets.str(request, "rectype")))
            // A fund record is not held by itself (New Fund holds the whole file): nothing to free.
            return Reply.ok();
        if ((target.equals("milstdndx_update") || target.equals("milstdndx_newrec")) && "fund".equals(Targets.str(request, "rectype")))
            return saveFund(session, unit, target.equals("milstdndx_newrec"), request);
        if (target.startsWith("poststep"))
            return postStep(target.substring("poststep".length()), unit, Targets.str(request, "paynum"), request);
        if (target.equals("cancelposting") || target.equals("poststatus"))
            return Reply.ok();
        if (target.equals("remoteprint"))
        {
            // A print job on the connection's printer: title lines and rows (rowN, columns joined
            // by spaces), written to the printer's file when the job is done.
            List<String> job = jobs.get(session);
            if (job == null)
                jobs.put(session, job = new ArrayList<String>());
            job.addAll(Targets.list(request, "title"));
            int first = CentralServer.parseInt(Targets.str(request, "nextRow"), 0);
            for (int row = first; request.containsKey("row" + row); row++)
                job.add(String.join(" ", Targets.list(request, "row" + row)));
            if ("true".equals(Targets.str(request, "abort")))
                jobs.remove(session);
            else if ("true".equals(Targets.str(request, "done")))
                return print(session, jobs.remove(session), true);
            return Reply.ok();
        }
        if (target.equals("forcur_info"))
        {
            // The foreign currencies of the accounting unit and their rates, [forcur N]
            // currency=code|rate.
            List<String> codes = new ArrayList<String>();
            List<String> rates = new ArrayList<String>();
            for (String currency : data.values("forcur " + unit, "currency"))
            {
                String[] c = currency.split("\\|", -1);
                codes.add(c[0]);
                rates.add(c.length > 1 ? c[1] : "");
            }
            return Reply.ok().list("codes", codes).list("rates", rates);
        }
        if (target.equals("forcur_fmt"))
        {
            // How an amount in one of the accounting unit's foreign currencies is written: its code
            // (upper case) before it, two decimals.
            String code = Targets.nz(Targets.str(request, "code"));
            for (String currency : data.values("forcur " + Targets.nz(Targets.str(request, "acctunit")), "currency"))
            {
                if (currency.split("\\|", -1)[0].equalsIgnoreCase(code))
                    return Reply.ok().put("code", code).put("symbol", code.toUpperCase() + " ").put("decimal", ".")
                                     .put("separator", ",").put("precision", "2").put("prepend_symbol", "true");
            }
            return Reply.error("No foreign currency " + code);
        }
        if (target.equals("check_funds_ds"))
            // The funds data service answers when the accounting unit has a fund file.
            return data.values("fbalfile " + unit, "fund").isEmpty()
                   ? Reply.error("No fund file for accounting unit " + unit) : Reply.ok();
        if (target.equals("milacq_activity_xsl_url"))
            return Reply.ok().put("url", "http://" + CentralServer.HOST + ":" + server.dataPort + "/fundactivity.xsl");
        if (target.equals("milacq_exportfar_xsl_url"))
            return Reply.ok().put("url", "http://" + CentralServer.HOST + ":" + server.dataPort + "/exportfar.xsl");
        if (target.equals("milacq_activity_close"))
            return Reply.ok();
        if (target.equals("milpay_zerofund_data"))
            return zeroFunds(Targets.nz(Targets.str(request, "acctunit")), request);
        if (target.equals("milpay_realloc"))
            return realloc(Targets.nz(Targets.str(request, "acctunit")), request);
        if (target.equals("milacq_load_adjust_deltas"))
        {
            // The adjustments saved and not yet posted ([adjust N] delta=), and whether this
            // connection holds the adjustments (another connection that holds them keeps them).
            Session holder = data.fileLocks.get("adjust " + unit);
            if (holder == null)
                data.fileLocks.put("adjust " + unit, holder = session);
            return Reply.ok().put("payfiles_locked", holder == session ? "1" : "0")
                             .list("adjust_deltas", data.values("adjust " + unit, "delta"));
        }
        if (target.equals("milacq_adjust_add_fund_delta"))
        {
            List<String> pending = adjustments.get(session);
            if (pending == null)
                adjustments.put(session, pending = new ArrayList<String>());
            pending.addAll(Targets.list(request, "fund_deltas"));
            return Reply.ok();
        }
        if (target.equals("milacq_adjust_finish"))
        {
            // save_pay_file=1 keeps the connection's new adjustments with the saved ones.
            List<String> pending = adjustments.remove(session);
            if ("1".equals(Targets.str(request, "save_pay_file")) && pending != null)
            {
                List<String> saved = new ArrayList<String>(data.values("adjust " + unit, "delta"));
                saved.addAll(pending);
                saved.replaceAll(delta -> "delta=" + delta);
                data.replace("adjust " + unit, saved);
            }
            if (data.fileLocks.get("adjust " + unit) == session)
                data.fileLocks.remove("adjust " + unit);
            return Reply.ok();
        }
        if (target.equals("milacq_has_fund_activity"))
            return Reply.ok().put("has_activity", !payments(unit, Targets.str(request, "fund_code")).isEmpty());
        if (target.equals("milacq_histfile_is_clear"))
            return Reply.ok().put("histfile_is_clear", data.lines("histfile " + unit).isEmpty());
        if (target.equals("milacq_activity_clear"))
        {
            // The history is kept under [histfile N saved] when asked to save it.
            if ("true".equals(Targets.str(request, "save_history")))
                data.replace("histfile " + unit + " saved", new ArrayList<String>(data.lines("histfile " + unit)));
            data.replace("histfile " + unit, new ArrayList<String>());
            return Reply.ok();
        }
        if (target.equals("milacq_get_prevlast_vouchers"))
        {
            // The last voucher of the current file is the highest in its payment history; the rest
            // comes from [fundactivity N].
            int last = 0;
            for (String payment : data.values("histfile " + unit, "payment"))
                last = Math.max(last, Integer.parseInt(payment.split("\\|")[0]));
            String section = "fundactivity " + unit;
            return Reply.ok().put("prev_lien", data.setting(section, "prev_lien", "0"))
                             .put("prev_vouch", data.setting(section, "prev_vouch", "0"))
                             .put("last_lien", data.setting(section, "last_lien", "0"))
                             .put("last_vouch", String.valueOf(last));
        }
        if (target.equals("milacq_activity_report_xml"))
        {
            int start = Integer.parseInt(Targets.str(request, "fund_start"));
            int count = Integer.parseInt(Targets.str(request, "num_funds"));
            boolean all = "1".equals(Targets.str(request, "incl_noact"));
            List<String> funds = data.values("fbalfile " + unit, "fund");
            List<String> activities = new ArrayList<String>();
            List<String> offbals = new ArrayList<String>();
            int end = start;
            for (int i = Math.max(start, 0); i < funds.size() && i < start + count; i++)
            {
                end = i;
                String[] fund = funds.get(i).split("\\|", -1);
                List<String[]> paid = payments(unit, fund[0]);
                if (paid.isEmpty() && !all)
                    continue;
                activities.add(fundXml(fund, paid));
                if (!balanced(fund, paid))
                    offbals.add(fund[0]);
            }
            return Reply.ok().put("fund_start", start).put("fund_end", end)
                             .list("activities", activities).list("offbals", offbals);
        }
        if (target.equals("milacq_activity_print_report"))
        {
            int start = Integer.parseInt(Targets.str(request, "fund_start"));
            boolean all = "1".equals(Targets.str(request, "incl_noact"));
            List<String> funds = data.values("fbalfile " + unit, "fund");
            List<String> lines = new ArrayList<String>();
            lines.add("FUND ACTIVITY REPORT " + Targets.str(request, "header"));
            int printed = 0, offbal = 0;
            for (int i = 0; i < funds.size(); i++)
            {
                if (start >= 0 && i != start)
                    continue;
                String[] fund = funds.get(i).split("\\|", -1);
                List<String[]> paid = payments(unit, fund[0]);
                if (paid.isEmpty() && !all && start < 0)
                    continue;
                printed++;
                if (!balanced(fund, paid))
                    offbal++;
                lines.add("");
                lines.add(fund[0] + "  " + fund[2] + "  appropriation " + CentralServer.dollars(fund[3]) + "  expenditure "
                          + CentralServer.dollars(fund[4]) + "  encumbrance " + CentralServer.dollars(fund[5]));
                for (String[] p : paid)
                    lines.add("  voucher " + p[0] + "  invoice " + p[1] + "  paid " + p[4] + "  " + CentralServer.dollars(p[3]));
            }
            Reply reply = Reply.ok().put("off_bal", offbal).put("total_printed", printed);
            if ("local".equals(Targets.str(request, "printer")))
                return reply.list("prt_data", lines);
            Reply written = print(session, lines, false);
            return written.get("status").equals("ok") ? reply : written;
        }
        return null;
    }

    /**
     * Clears funds for the new fiscal year: each fund line "code|appropriation|expenditure|
     * encumbrance" (true to clear) sets those columns of the fund's [fbalfile N] line to 0;
     * zero_orders and zero_payments clear the year's order and payment counts of every fund;
     * copy_structure first keeps the funds as they were as the old funds (oldfund=), and
     * save_history their appropriations ([fbalfile N apphist] fund=code|appropriation).
     */
    private Reply zeroFunds(String unit, Map<String, Object> request)
    {
        String section = "fbalfile " + unit;
        List<String> lines = data.lines(section);
        if (lines == null)
            return Reply.error("No funds for accounting unit " + unit);
        List<String> types = java.util.Arrays.asList(data.setting(section, "coltypes", "").split("\\|"));
        Map<String, String[]> clear = new HashMap<String, String[]>();
        for (String fund : Targets.list(request, "funds"))
        {
            String[] f = fund.split("\\|", -1);
            clear.put(f[0].trim(), f);
        }
        if ("true".equals(Targets.str(request, "copy_structure")))
        {
            lines.removeIf(line -> line.startsWith("oldfund="));
            for (String fund : data.values(section, "fund"))
                lines.add("oldfund=" + fund);
        }
        if ("true".equals(Targets.str(request, "save_history")))
        {
            List<String> history = new ArrayList<String>();
            for (String fund : data.values(section, "fund"))
                history.add("fund=" + fund.split("\\|", -1)[0] + "|" + fund.split("\\|", -1)[types.indexOf("appro")]);
            data.replace(section + " apphist", history);
        }
        int zeroed = 0;
        for (int i = 0; i < lines.size(); i++)
        {
            if (!lines.get(i).startsWith("fund="))
                continue;
            String[] fund = lines.get(i).substring("fund=".length()).split("\\|", -1);
            String[] f = clear.get(fund[0]);
            String[] columns = { "appro", "expend", "lien", "tot_orders", "tot_payments" };
            for (int c = 0; c < columns.length; c++)
            {
                boolean zero = c < 3 ? f != null && f.length > c + 1 && "true".equals(f[c + 1])
                                     : "true".equals(Targets.str(request, c == 3 ? "zero_orders" : "zero_payments"));
                if (zero && !fund[types.indexOf(columns[c])].equals("0"))
                {
                    fund[types.indexOf(columns[c])] = "0";
                    zeroed++;
                }
            }
            lines.set(i, "fund=" + String.join("|", fund));
        }
        return Reply.ok().put("zeroed", zeroed);
    }

    /**
     * Change Funds in Orders: each fund line "old code|new code" (new empty: unchanged) gives the
     * orders of the range ("o1000020-1000050", empty: every order) whose fund (fixed field 12) is
     * the old code and whose status (20) is one of status_limit (empty: any) the new fund, and the
     * status status_change when given; an order paid in part ([orderpayments]) is left and listed
     * in partials unless is_change_partials. is_transfer moves the orders' encumbrance (estimated
     * price times copies) from the old fund to the new, is_copy the old fund's appropriation to the
     * new, both as fund adjustments ([adjust N]) that Adjust Funds shows.
     */
    private Reply realloc(String unit, Map<String, Object> request)
    {
        Map<String, String> newFund = new HashMap<String, String>();
        for (String fund : Targets.list(request, "funds"))
        {
            String[] f = fund.split("\\|", -1);
            if (f.length > 1 && f[1].trim().length() > 0)
                newFund.put(f[0].trim(), f[1].trim());
        }
        String[] range = Targets.nz(Targets.str(request, "range")).split("-", -1);
        int first = range[0].length() > 1 ? CentralServer.parseInt(range[0].substring(1), 0) : 0;
        int last = range.length > 1 && range[1].length() > 0 ? CentralServer.parseInt(range[1], 0) : Integer.MAX_VALUE;
        String limit = Targets.nz(Targets.str(request, "status_limit"));
        String change = Targets.nz(Targets.str(request, "status_change"));
        List<String> funds = data.values("fbalfile " + unit, "fund");
        List<String> codes = new ArrayList<String>();
        for (String fund : funds)
            codes.add(fund.split("\\|", -1)[0]);
        List<String> report = new ArrayList<String>();
        List<String> partials = new ArrayList<String>();
        List<String> deltas = new ArrayList<String>(data.values("adjust " + unit, "delta"));
        for (String id : new java.util.TreeSet<String>(data.records.keySet()))
        {
            List<String> order = data.records.get(id);
            String fund = Data.field(order, "12:");
            int number = id.startsWith("o") ? CentralServer.parseInt(id.substring(1), -1) : -1;
            if (number < first || number > last || fund == null || !newFund.containsKey(fund)
                || limit.length() > 0 && !limit.contains(Targets.nz(Data.field(order, "20:"))))
                continue;
            if (!data.orderPayments(id).isEmpty() && !"a".equals(Data.field(order, "20:")) && !"true".equals(Targets.str(request, "is_change_partials")))
            {
                partials.add(id);
                continue;
            }
            Data.set(order, "12:", newFund.get(fund));
            if (change.length() > 0)
                Data.set(order, "20:", change);
            report.add(id + AcqAndAdmin.checkDigit(id.substring(1)) + "  " + fund + " to " + newFund.get(fund));
            long encumbrance = Math.round(100 * Double.parseDouble(Targets.nz(Data.field(order, "10:")).trim().isEmpty() ? "0" : Data.field(order, "10:").trim()))
                               * CentralServer.parseInt(Targets.nz(Data.field(order, "05:")).trim(), 1);
            if ("true".equals(Targets.str(request, "is_transfer")) && codes.contains(newFund.get(fund)))
            {
                deltas.add((codes.indexOf(fund) + 1) + "|" + fund + "|2|9|0|" + -encumbrance + "|" + id);
                deltas.add((codes.indexOf(newFund.get(fund)) + 1) + "|" + newFund.get(fund) + "|2|9|0|" + encumbrance + "|" + id);
            }
        }
        if ("true".equals(Targets.str(request, "is_copy")))
        {
            for (Map.Entry<String, String> e : newFund.entrySet())
            {
                if (codes.contains(e.getKey()) && codes.contains(e.getValue()))
                    deltas.add((codes.indexOf(e.getValue()) + 1) + "|" + e.getValue() + "|0|8|"
                               + funds.get(codes.indexOf(e.getKey())).split("\\|", -1)[3] + "|0|" + e.getKey());
            }
        }
        deltas.replaceAll(delta -> "delta=" + delta);
        data.replace("adjust " + unit, deltas);
        return Reply.ok().list("realloc_details", report).list("partials", partials);
    }

    /** Writes (or adds) lines to the file of the connection's printer. */
    Reply print(Session session, List<String> lines, boolean append)
    {
        String file = printers.get(session);
        if (file == null)
            return Reply.error("No printer chosen");
        try (FileWriter out = new FileWriter(file.trim(), append))
        {
            for (String line : lines)
                out.write(line + "\n");
        }
        catch (IOException e)
        {
            return Reply.error("Cannot print to " + file + ": " + e.getMessage());
        }
        return Reply.ok();
    }

    /** The fund adjustments each connection has made (milacq_adjust_add_fund_delta), until it finishes. */
    private final Map<Session, List<String>> adjustments = new HashMap<Session, List<String>>();
    /** The pay sessions whose invoice register was printed (step 2b), until they are posted. */
    private final java.util.Set<String> invoiceRegisters = new java.util.HashSet<String>();
    /** The page heading of each pay session's registers, as steps 1 and 3a send it. */
    private final Map<String, String> headings = new HashMap<String, String>();

    /**
     * One step of posting a pay session ([payfiles N] payfile=session|initials|kind|status|
     * suspended|invoice:line items,...): each step reports the session's invoices; steps 1, 2a and
     * 3a print the encumbrance, invoice and fund registers under the page heading typed in (header,
     * sent with steps 1 and 3a),
     * from the session's invoices ([payinvoice SESSION INVOICE]); step 2b marks the invoice
     * register printed, so step 2a asks before printing it again (printanyways); step 6 (the
     * payment history) takes the session off the pay files, so it is posted once. The fund
     * adjustments saved ([adjust N]) are the session .0adjust: each step reports them, the fund
     * register (3a) also each adjusted fund's amounts before and after, and step 6 adds them to
     * the funds ([fbalfile N]) and clears them.
     */
    private Reply postStep(String step, String unit, String paynum, Map<String, Object> request)
    {
        String[] titles = { "1", "Encumbrance register", "2a", "Invoice register", "2b", "Invoice register",
                            "3a", "Fund update", "3b", "Fund update", "4", "Order update", "5", "Order update",
                            "6", "Payment history", "7", "Posting done" };
        String title = null;
        for (int i = 0; i < titles.length; i += 2)
        {
            if (titles[i].equals(step))
                title = titles[i + 1];
        }
        String session = null;
        List<String> payfiles = data.values("payfiles " + unit, "payfile");
        for (String payfile : payfiles)
        {
            if (payfile.split("\\|", -1)[0].equals(paynum))
                session = payfile;
        }
        List<String> deltas = data.values("adjust " + unit, "delta");
        boolean adjust = paynum.equals(".0adjust");
        if (adjust && !deltas.isEmpty())
            session = "";
        if (title == null)
            return null;
        if (session == null)
            return new Reply().put("status", "error").put("stepalreadydone", step.equals("7") ? "true" : "false")
                              .put("message", "Pay session " + paynum + " is not open");
        if (step.equals("2a") && invoiceRegisters.contains(paynum) && !"true".equals(Targets.str(request, "printanyways")))
            return new Reply().put("status", "error").put("stepalreadydone", "true")
                              .put("message", "The invoice register of session " + paynum + " is printed");
        List<String> messages = new ArrayList<String>();
        messages.add(title + " for session " + paynum);
        for (String item : adjust ? deltas : CentralServer.split(session.split("\\|", -1)[5]))
            messages.add(adjust ? adjustment(item.split("\\|", -1)) : "  invoice " + item.replace(":", ", line items: "));
        if (adjust && step.equals("3a"))
            messages.addAll(adjustedFunds(unit, deltas, false));
        if (step.equals("2b"))
            invoiceRegisters.add(paynum);
        if (step.equals("6"))
        {
            List<String> lines = new ArrayList<String>(data.lines("payfiles " + unit));
            lines.remove("payfile=" + session);
            data.replace("payfiles " + unit, lines);
            if (adjust)
            {
                adjustedFunds(unit, deltas, true);
                data.replace("adjust " + unit, new ArrayList<String>());
            }
            invoiceRegisters.remove(paynum);
            headings.remove(paynum);
        }
        if (Targets.str(request, "header") != null)
            headings.put(paynum, Targets.str(request, "header"));
        boolean register = step.equals("1") || step.equals("2a") || step.equals("3a");
        Reply reply = Reply.ok().put("title", title).put("completed", messages.size() - 1).list("messages", messages);
        if (register && adjust && Targets.nz(headings.get(paynum)).length() > 0)
            messages.add(0, headings.get(paynum));   // the registers of adjustments: their heading, then the messages
        return step.equals("2b") ? reply
            : reply.list("print", register && !adjust ? register(step, title, paynum, session, Targets.nz(headings.get(paynum))) : messages);
    }

    private static final String[] ADJUSTED = { "appropriation", "expenditure", "encumbrance" };
    private static final String[] COLUMNS = { "appro", "expend", "lien" };

    /** An adjustment's line: fund address|code|type (0-2)|subfund|amount|encumbrance|note. */
    private static String adjustment(String[] d)
    {
        return "  fund " + d[1].trim() + "  " + ADJUSTED[CentralServer.parseInt(d[2], 0)] + " "
               + CentralServer.dollars(amount(d)) + (d.length > 6 && d[6].length() > 0 ? "  " + d[6] : "");
    }

    /** The amount an adjustment adds to its column: an encumbrance (type 2) its own field, the others the amount. */
    private static String amount(String[] d)
    {
        return d[CentralServer.parseInt(d[2], 0) == 2 ? 5 : 4];
    }

    /**
     * Each adjusted fund's amount before and after the adjustments, and with save the funds'
     * lines of [fbalfile N] changed to them.
     */
    private List<String> adjustedFunds(String unit, List<String> deltas, boolean save)
    {
        List<String> lines = new ArrayList<String>(data.lines("fbalfile " + unit));
        List<String> types = java.util.Arrays.asList(data.setting("fbalfile " + unit, "coltypes", "").split("\\|"));
        List<String> report = new ArrayList<String>();
        for (int i = 0; i < lines.size(); i++)
        {
            if (!lines.get(i).startsWith("fund="))
                continue;
            String[] fund = lines.get(i).substring("fund=".length()).split("\\|", -1);
            for (int type = 0; type < 3; type++)
            {
                int column = types.indexOf(COLUMNS[type]);
                long before = Long.parseLong(fund[column]), after = before;
                for (String delta : deltas)
                {
                    String[] d = delta.split("\\|", -1);
                    if (d[1].trim().equals(fund[0]) && CentralServer.parseInt(d[2], 0) == type)
                        after += Long.parseLong(amount(d));
                }
                fund[column] = String.valueOf(after);
                if (after != before)
                    report.add("  fund " + fund[0] + "  " + ADJUSTED[type] + " " + CentralServer.dollars(before) + " to " + CentralServer.dollars(after));
            }
            lines.set(i, "fund=" + String.join("|", fund));
        }
        if (save)
            data.replace("fbalfile " + unit, lines);
        return report;
    }

    /**
     * A register of the session's invoices under the page heading: the encumbrance register (1) an
     * order line each, its fund, copies, the encumbrance it releases (the order's estimated price
     * 10 times the copies) and the amount paid; the invoice register (2a) each invoice with its
     * vendor, date, lines, subtotal, shipping, tax, discount and total; the fund register (3a) the
     * paid amounts and released encumbrances by fund; each with its totals.
     */
    private List<String> register(String step, String title, String paynum, String session, String header)
    {
        List<String> lines = new ArrayList<String>();
        if (header.length() > 0)
            lines.add(header);
        lines.add(title.toUpperCase() + "  session " + paynum);
        Map<String, long[]> byFund = new java.util.TreeMap<String, long[]>();
        long paidTotal = 0, releasedTotal = 0, grandTotal = 0;
        for (String invoice : CentralServer.split(session.split("\\|", -1)[5]))
        {
            String name = invoice.indexOf(':') < 0 ? invoice : invoice.substring(0, invoice.indexOf(':'));
            String section = "payinvoice " + paynum + " " + name;
            Map<String, String> head = data.settings(section);
            if (step.equals("2a"))
                lines.add("Invoice " + name + "  vendor " + Targets.nz(head.get("vendor")) + "  date " + Targets.nz(head.get("invoicedate")));
            long subtotal = 0;
            for (String line : data.values(section, "line"))
            {
                String[] l = line.split("\\|", -1);
                long paid = Long.parseLong(l[2].trim());
                int copies = CentralServer.parseInt(l[3], 1);
                long released = AcqAndAdmin.cents(Data.field(data.records.get(data.key(l[0])), "10:")) * copies;
                subtotal += paid;
                paidTotal += paid;
                releasedTotal += released;
                if (!byFund.containsKey(l[1]))
                    byFund.put(l[1], new long[2]);
                byFund.get(l[1])[0] += paid;
                byFund.get(l[1])[1] += released;
                if (step.equals("1"))
                    lines.add("  " + l[0] + "  fund " + l[1] + "  copies " + copies + "  encumbrance " + CentralServer.dollars(released)
                              + "  paid " + CentralServer.dollars(l[2].trim()));
                else if (step.equals("2a"))
                    lines.add("  " + l[0] + "  fund " + l[1] + "  copies " + copies + "  " + CentralServer.dollars(l[2].trim())
                              + (l.length > 4 && l[4].length() > 0 ? "  " + l[4] : ""));
            }
            long shipping = CentralServer.parseInt(head.get("shipping"), 0), tax = CentralServer.parseInt(head.get("tax"), 0);
            long discount = CentralServer.parseInt(head.get("discount"), 0), total = subtotal + shipping + tax - discount;
            grandTotal += total;
            if (step.equals("2a"))
                lines.add("  subtotal " + CentralServer.dollars(subtotal) + "  shipping " + CentralServer.dollars(shipping)
                          + "  tax " + CentralServer.dollars(tax) + "  discount " + CentralServer.dollars(discount)
                          + "  total " + CentralServer.dollars(total));
        }
        if (step.equals("3a"))
        {
            for (Map.Entry<String, long[]> fund : byFund.entrySet())
                lines.add("  fund " + fund.getKey() + "  paid " + CentralServer.dollars(fund.getValue()[0])
                          + "  encumbrance released " + CentralServer.dollars(fund.getValue()[1]));
        }
        lines.add(step.equals("2a") ? "TOTAL " + CentralServer.dollars(grandTotal)
                  : "TOTAL paid " + CentralServer.dollars(paidTotal) + "  encumbrance released " + CentralServer.dollars(releasedTotal));
        return lines;
    }

    /** The payments of the history file for one fund: voucher, invoice, fund, cents, date paid. */
    private List<String[]> payments(String unit, String fund)
    {
        List<String[]> paid = new ArrayList<String[]>();
        for (String payment : data.values("histfile " + unit, "payment"))
        {
            String[] p = payment.split("\\|", -1);
            if (p.length > 4 && p[2].equals(fund))
                paid.add(p);
        }
        return paid;
    }

    /** A fund is in balance when its payments do not exceed its expenditure. */
    private static boolean balanced(String[] fund, List<String[]> paid)
    {
        long sum = 0;
        for (String[] p : paid)
            sum += Long.parseLong(p[3]);
        return sum <= Long.parseLong(fund[4]);
    }

    /** One fund's activity: the balance before the payments, the payments and the balance now. */
    private static String fundXml(String[] fund, List<String[]> paid)
    {
        long sum = 0;
        StringBuilder pays = new StringBuilder();
        for (String[] p : paid)
        {
            sum += Long.parseLong(p[3]);
            pays.append("<payment voucher=\"").append(Soap.xml(p[0])).append("\" invoice=\"").append(Soap.xml(p[1]))
                .append("\" date=\"").append(Soap.xml(p[4])).append("\" amount=\"").append(CentralServer.dollars(p[3])).append("\"/>");
        }
        long expend = Long.parseLong(fund[4]);
        return "<fund code=\"" + Soap.xml(fund[0]) + "\" name=\"" + Soap.xml(fund[2]) + "\">"
               + "<prevbal appro=\"" + CentralServer.dollars(fund[3]) + "\" expend=\"" + CentralServer.dollars(expend - sum)
               + "\" encum=\"" + CentralServer.dollars(fund[5]) + "\"/>" + "<activity>" + pays + "</activity>"
               + "<curbal appro=\"" + CentralServer.dollars(fund[3]) + "\" expend=\"" + CentralServer.dollars(fund[4]) + "\" encum=\""
               + CentralServer.dollars(fund[5]) + "\"/></fund>";
    }

    /** The refusal while another connection holds the fund file (New Fund's lock), else null. */
    private Reply fundFileInUse(Session session, String unit)
    {
        Session holder = data.fileLocks.get("fbal " + unit);
        return holder != null && holder != session ? Reply.error("The fund file is in use by " + holder.username) : null;
    }

    /** A fund record's fields from its balance-file line: code, external fund, money, description (a plain text field). */
    private static List<String> fundFields(String[] fund)
    {
        List<String> fields = new ArrayList<String>();
        fields.add("610:" + fund[0]);
        fields.add("611:" + fund[1]);
        fields.add("612:" + CentralServer.dollars(fund[3]));
        fields.add("614:" + CentralServer.dollars(fund[4]));
        fields.add("616:" + CentralServer.dollars(fund[5]));
        fields.add("a:0:" + fund[2]);
        return fields;
    }

    /** A fund's record: its balance-file fields, then those the balance file has no column for (its name, n), kept by its code. */
    private List<String> fundRecord(String unit, String[] fund)
    {
        List<String> fields = fundFields(fund);
        fields.addAll(data.values("fundrec " + unit, fund[0]));
        return fields;
    }

    /**
     * A fund record saved from Admin > Funds (milstdndx_update, the fund of the record's number, or
     * of its code when it was opened by code; milstdndx_newrec, a new fund after the others): its fields (610 code, 611 external fund, a
     * description, 612, 614 and 616 the amounts) written to the columns of its [fbalfile N] line,
     * the amounts in cents; a new fund's other columns are 0 for money and counts, "-" for its codes,
     * else empty. Its other fields (its name, n) are kept in [fundrec N] as code=field lines.
     */
    private Reply saveFund(Session session, String unit, boolean isNew, Map<String, Object> request)
    {
        String section = "fbalfile " + unit;
        List<String> lines = data.lines(section);
        if (lines == null)
            return Reply.error("No funds for accounting unit " + unit);
        Reply inUse = fundFileInUse(session, unit);
        if (inUse != null)
            return inUse;
        List<String> types = java.util.Arrays.asList(data.setting(section, "coltypes", "").split("\\|"));
        int number = CentralServer.parseInt(Targets.nz(Targets.str(request, "recnum")).replaceAll("[^0-9]", ""), 0);
        // A fund opened by its code has the number 0: its line is the one of its code (field 610).
        String code = Data.field(Targets.list(request, "milrec_fldlist"), "610:");
        int at = -1;
        for (int i = 0, n = 0; i < lines.size() && !isNew; i++)
        {
            if (lines.get(i).startsWith("fund=") && (++n == number || number == 0 && code != null
                    && lines.get(i).substring("fund=".length()).split("\\|")[0].equals(code.trim())))
                at = i;
        }
        if (at < 0 && !isNew)
            return Reply.error("Fund " + Targets.str(request, "recnum") + " does not exist");
        String[] fund = isNew ? new String[types.size()] : lines.get(at).substring("fund=".length()).split("\\|", -1);
        for (int c = 0; isNew && c < fund.length; c++)
            fund[c] = types.get(c).matches("code[0-9]") ? "-" : types.get(c).matches("appro|expend|lien|subfund[0-9]|tot_.*|ship|discounts|warning") ? "0" : "";
        Map<String, String> columns = new HashMap<String, String>();
        String[] tags = { "610", "code", "611", "ext_fund", "a", "descrip", "612", "appro", "614", "expend", "616", "lien" };
        for (int t = 0; t < tags.length; t += 2)
            columns.put(tags[t], tags[t + 1]);
        List<String> others = new ArrayList<String>();
        for (String field : Targets.list(request, "milrec_fldlist"))
        {
            String[] f = field.split(":", 2);
            String column = columns.get(f[0]);
            if (column == null && f.length == 2)
                others.add(field);
            if (column == null || f.length < 2)
                continue;
            String value = f[0].equals("a") ? f[1].replaceFirst("^-?[0-9]+:", "") : f[1].trim();
            if (column.matches("appro|expend|lien"))
                value = String.valueOf(Math.round(100 * Double.parseDouble("0" + value.replaceAll("[^0-9.]", ""))) * (value.contains("-") ? -1 : 1));
            fund[types.indexOf(column)] = value;
        }
        if (isNew)
        {
            // The new fund goes after the current funds (before the old ones): its number is their count.
            int last = 0;
            for (int i = 0; i < lines.size(); i++)
            {
                if (lines.get(i).startsWith("fund="))
                    last = i + 1;
            }
            lines.add(last, "fund=" + String.join("|", fund));
            number = data.values(section, "fund").size();
            System.out.println("new fund " + fund[0] + " by " + session.username);
        }
        String was = isNew ? fund[0] : lines.get(at).substring("fund=".length()).split("\\|")[0];
        List<String> kept = new ArrayList<String>();
        for (String line : data.lines("fundrec " + unit) != null ? data.lines("fundrec " + unit) : new ArrayList<String>())
            if (!line.startsWith(was + "="))
                kept.add(line);
        for (String field : others)
            kept.add(fund[0] + "=" + field);
        data.replace("fundrec " + unit, kept);
        if (!isNew)
            lines.set(at, "fund=" + String.join("|", fund));
        List<String> fields = new ArrayList<String>();
        fields.add("@record_id=fund" + number);
        fields.addAll(fundRecord(unit, fund));
        return Reply.ok().put("recnum", number).list("milrec_fldlist", fields);
    }

    /** The folder the server's printers write to. */
    private static File printDir()
    {
        File dir = new File(System.getProperty("java.io.tmpdir"), "centralserver-print");
        dir.mkdirs();
        return dir;
    }
}
