/*
 * Stand-in for the library's central server: acquisitions' Claim/Cancel, print file, invoices,
 * voucher output and Batch Cancel Orders, and Administration's load tables.
 * - Claim/Cancel: a Find (range_set_state mode "acquisitionclaimable", answered by AcqLists)
 *   finds the orders that can be claimed (order status, fixed field 20, one of [acqclaims]
 *   claimable=); the operator claims one (a new claim code in field 04) or cancels it (status z)
 *   (processcheckreason, generatenewclaimcode, putprintfile; Update Claim, updateclaim, queues no
 *   letter); acqclaimtotals counts, of the orders this Find found, those claimed and cancelled.
 *   Claim All (milser_check_claimables mode acquisitionclaimable, its status, milser_do_claim_all)
 *   claims the orders of a range or review file that a Find would find. Serials' Claim All (any
 *   other mode) counts the late boxes of the cards of the check-in records in the range, and
 *   claims them when confirmed.
 * - An order opened shows its vendor's messages (get_record_message, [ordermessages]).
 * - The invoices of a pay session: header, totals and lines ([payinvoice SESSION INVOICE]), and
 *   the copies of an order paid on them (getpaidcopiestot); what the invoice records have paid on
 *   an order (getprevamtpaid) and those that already have an invoice number (check_inv_dup).
 * - A pay session locked for a connection and an expenditure entered in it as it is made (an
 *   interlibrary loan acquire's, lock_session, send_lineitem_direct, unlock_session).
 * - Claims and cancellations are queued as letters in ClaimPrinting's [claimpr
 *   ACQUISITIONCLAIMPRINTING] (on paper, P), which Print Claims lists.
 * - The login's add-items report ([additemsreport USER]), deleted when the program exits
 *   (deladditemsreport).
 * - The voucher output file of Output Vouchers (chargeact_outputvoucher, chargeact_getfilestatus;
 *   with a banner page, chargeact_exportvoucher), saved on the PC (chargeact_senddatafile), and
 *   Print Voucher's vouchers (chargeact_printvoucher).
 * - Batch Cancel Orders' cancellations upon vendor notification, into the claim-and-cancel session:
 *   the cancellations of that queue.
 * - Load tables: [loadtables] table= "extension|record type|description", each table's lines in
 *   [datafile m2btab.EXTENSION]; the record editor reads their names and lines too
 *   (m2b_getfilenames, m2b_getfile).
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AcqAndAdmin extends Part
{
    AcqAndAdmin(CentralServer server)
    {
        super(server);
    }

    /** By login: the orders its last Claim/Cancel Find found, and of those the claimed and cancelled. */
    private final Map<String, Set<String>> found = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> claimed = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> cancelled = new HashMap<String, Set<String>>();

    /** By login: the orders (or serials' boxes, "record|field") a Claim All found, until it is confirmed or stopped. */
    private final Map<String, List<String>> claimAll = new HashMap<String, List<String>>();

    /** The voucher output file last written (chargeact_outputvoucher), and when. */
    private String voucherFile;
    private String voucherFileDate;

    /** When each load table was last saved (yyyyMMddHHmmss), by extension. */
    private final Map<String, String> saved = new HashMap<String, String>();

    /** A Claim/Cancel Find starts: nothing found, claimed or cancelled yet. */
    void start(String user)
    {
        found.put(user, new LinkedHashSet<String>());
        claimed.put(user, new LinkedHashSet<String>());
        cancelled.put(user, new LinkedHashSet<String>());
    }

    /** The Find's answer for one order: "0" (found) when it can be claimed, else "1". */
    String matched(String user, String id)
    {
        if (!claimable(id))
            return "1";
        if (!found.containsKey(user))
            start(user);
        found.get(user).add(id);
        return "0";
    }

    private boolean claimable(String id)
    {
        List<String> order = id.startsWith("o") ? data.records.get(id) : null;
        return order != null && data.values("acqclaims", "claimable").contains(Targets.nz(Data.field(order, "20:")));
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String user = session.username;
        if (target.equals("deladditemsreport"))
        {
            // The login's add-items report, deleted when the program exits.
            data.remove("additemsreport " + user);
            return Reply.ok();
        }
        if (target.equals("processcheckreason"))
        {
            String id = Targets.nz(Targets.str(request, "ordernumber"));
            if (!claimable(id))
                return Reply.ok().put("claimstatus", "cannotclaim")
                                 .put("message", "Order " + id + " is not on order and cannot be claimed or cancelled.");
            return Reply.ok().put("claimstatus", "ok");
        }
        if (target.equals("generatenewclaimcode"))
        {
            // Claim codes go a, b, c... with each claim sent; the note tells which claim it is.
            String old = Targets.nz(Targets.str(request, "oldclaimcode")).trim();
            int sent = old.length() == 1 && old.charAt(0) >= 'a' && old.charAt(0) < 'z' ? old.charAt(0) - 'a' + 1 : 0;
            return Reply.ok().put("newclaimcode", String.valueOf((char) ('a' + sent)))
                             .put("newclaimnote", String.valueOf(sent + 1));
        }
        if (target.equals("putprintfile") || target.equals("updateclaim"))
        {
            // A claim (new claim code) or cancellation (z) written to the order; putprintfile
            // also queues its letter in the print file, updateclaim (Update Claim) does not.
            String id = Targets.nz(Targets.str(request, "ordernumber"));
            String status = Targets.nz(Targets.str(request, "status"));
            List<String> order = id.startsWith("o") ? data.records.get(id) : null;
            if (order == null || status.length() != 1)
                return Reply.error("No order " + id + " to claim or cancel");
            if (!claimable(id))
                return Reply.error("Order " + id + " is not on order");
            boolean cancel = status.equals("z");
            Data.set(order, cancel ? "20:" : "04:", status);
            order.add("n:1:" + Targets.nz(Targets.str(request, "claimnote")).trim() + " "
                      + new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date()));
            if (target.equals("putprintfile"))
                queue(id, cancel ? "0" : "1");
            if (found.containsKey(user) && found.get(user).contains(id))
            {
                (cancel ? claimed : cancelled).get(user).remove(id);
                (cancel ? cancelled : claimed).get(user).add(id);
            }
            return Reply.ok();
        }
        if (target.equals("milser_check_claimables") && "acquisitionclaimable".equals(Targets.str(request, "mode")))
        {
            // Claim All over a range (type "range", start and stop without check digits) or a
            // review file (type "review", start "bibNN"): the orders there that a Find would find.
            String type = Targets.nz(Targets.str(request, "type"));
            String start = Targets.nz(Targets.str(request, "start"));
            List<String> ids = new ArrayList<String>();
            if (type.equals("review") && start.matches("bib[0-9]+"))
                ids.addAll(server.soap.bool.records(Integer.parseInt(start.substring(3))));
            else if (type.equals("range") && start.matches("o[0-9]{7}"))
            {
                String stop = Targets.nz(Targets.str(request, "stop"));
                for (String id : data.records.keySet())
                {
                    if (id.matches("o[0-9]{7}") && id.compareTo(start) >= 0 && (!stop.matches("o[0-9]{7}") || id.compareTo(stop) <= 0))
                        ids.add(id);
                }
            }
            else
                return Reply.error("Claim All takes a range of orders or a review file, not " + type + " " + start);
            List<String> claimables = new ArrayList<String>();
            for (String id : ids)
            {
                if (claimable(id))
                    claimables.add(id);
            }
            claimAll.put(user, claimables);
            return Reply.ok();
        }
        if (target.equals("milser_check_claimables"))
            return serialClaimables(user, request);
        if (target.equals("milser_check_claimables_status"))
        {
            if (!claimAll.containsKey(user))
                return Reply.error("No Claim All is running");
            return Reply.ok().put("result", "done").put("claimables", String.valueOf(claimAll.get(user).size()));
        }
        if (target.equals("milser_stop_check_claimables"))
        {
            claimAll.remove(user);
            return Reply.ok();
        }
        if (target.equals("milser_do_claim_all"))
        {
            // Each order claimed as the record editor's Claim does: the next claim code, the
            // note, its letter in the print queue; each serial box as the card's Claim does: one
            // claim more, dated today.
            List<String> found = claimAll.remove(user);
            if (found == null)
                return Reply.error("No Claim All is running");
            String[] today = new java.text.SimpleDateFormat("yyyy|MM|dd").format(new java.util.Date()).split("\\|");
            for (String id : found)
            {
                if (!id.startsWith("o"))
                {
                    String[] box = id.split("\\|", 2);
                    List<String> checkin = data.records.get(box[0]);
                    checkin.set(checkin.indexOf(box[1]), box[1].replaceAll("\\|[2ijk][^|]*", "") + "|2"
                        + (CentralServer.parseInt(SerialCardBoxes.sub(box[1], '2'), 0) + 1) + "|i" + today[0] + "|j" + today[1] + "|k" + today[2]);
                    continue;
                }
                List<String> order = data.records.get(id);
                String old = Targets.nz(Data.field(order, "04:")).trim();
                int sent = old.length() == 1 && old.charAt(0) >= 'a' && old.charAt(0) < 'z' ? old.charAt(0) - 'a' + 1 : 0;
                Data.set(order, "04:", String.valueOf((char) ('a' + sent)));
                order.add("n:1:claim" + (sent + 1) + " was sent " + new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date()));
                queue(id, "1");
            }
            return Reply.ok().put("claimed", found.size());
        }
        if (target.equals("acqclaimtotals"))
        {
            if (!found.containsKey(user))
                return Reply.error("No Claim/Cancel Find was run");
            return Reply.ok().put("claimed", String.valueOf(claimed.get(user).size()))
                             .put("cancelled", String.valueOf(cancelled.get(user).size()));
        }
        if (target.equals("getpaidcopiestot"))
        {
            // The copies of an order paid on the pay sessions' invoices.
            String order = data.key(Targets.str(request, "recnum"));
            if (data.records.get(order) == null)
                return Reply.error("No order " + Targets.str(request, "recnum"));
            int copies = 0;
            for (String invoice : data.names("payinvoice"))
                for (String line : data.values("payinvoice " + invoice, "line"))
                    if (line.startsWith(order + "|"))
                        copies += CentralServer.parseInt(line.split("\\|", -1)[3], 1);
            return Reply.ok().put("copiespaid", copies);
        }
        if (target.equals("getprevamtpaid"))
        {
            // What the invoice records' lines (l: |a order, |b paid in cents) have paid on an order.
            String order = data.key(Targets.str(request, "recnum"));
            if (data.records.get(order) == null)
                return Reply.error("No order " + Targets.str(request, "recnum"));
            int paid = 0;
            for (Map.Entry<String, List<String>> r : data.records.entrySet())
                for (String f : r.getKey().startsWith("n") ? r.getValue() : new ArrayList<String>())
                    if (f.startsWith("l:") && f.contains("|a" + order + "|"))
                        paid += CentralServer.parseInt(f.replaceAll(".*\\|b([0-9]*).*", "$1"), 0);
            return Reply.ok().put("prevamtpaid", paid);
        }
        if (target.equals("check_inv_dup"))
        {
            // The invoice records that already have this invoice number (field n).
            List<String> dups = new ArrayList<String>();
            for (Map.Entry<String, List<String>> r : data.records.entrySet())
            {
                String number = r.getKey().startsWith("n") ? Data.field(r.getValue(), "n:") : null;
                if (number != null && number.substring(number.indexOf(':') + 1).equalsIgnoreCase(Targets.str(request, "inum")))
                    dups.add(r.getKey());
            }
            return dups.isEmpty() ? Reply.ok() : Reply.ok().list("dup_invs", dups);
        }
        if (target.equals("milpay_loadGlobals") || target.equals("milpay_getLineItems"))
            return invoice(session, target, request);
        if (target.equals("chargeact_outputvoucher"))
            return outputVouchers(request);
        if (target.equals("chargeact_exportvoucher"))
            return exportVouchers(request);
        if (target.equals("chargeact_printvoucher"))
            return printVouchers(request);
        if (target.equals("chargeact_senddatafile"))
        {
            // The voucher output file for the PC, each line of it in hex.
            if (voucherFile == null)
                return Reply.error("No voucher file " + data.setting("chargeact", "output_filename", "") + " has been output");
            List<String> lines = new ArrayList<String>();
            for (String line : voucherFile.split("(?<=\n)"))
            {
                StringBuilder hex = new StringBuilder();
                for (byte b : line.getBytes(java.nio.charset.StandardCharsets.UTF_8))
                    hex.append(String.format("%02X", b));
                lines.add(hex.toString());
            }
            return Reply.ok().list("file", lines);
        }
        if (target.equals("chargeact_getfilestatus"))
        {
            // The voucher output file ([chargeact] output_filename) last written, its time and size.
            if (voucherFile == null)
                return Reply.error("No voucher file " + data.setting("chargeact", "output_filename", "") + " has been output");
            return Reply.ok().put("date", voucherFileDate).put("size", String.valueOf(voucherFile.length()));
        }
        if (target.equals("quitfromsummary"))
            return Reply.ok();
        if (target.equals("lockselectedpayfile"))
        {
            // The pay session that cancellations go to, locked for this connection.
            String file = "payfile " + Targets.nz(Targets.str(request, "payfile"));
            Session holder = data.fileLocks.get(file);
            if (holder != null && holder != session)
                return Reply.error("Pay session " + Targets.str(request, "payfile") + " is in use by " + holder.username);
            data.fileLocks.put(file, session);
            return Reply.ok();
        }
        if (target.equals("lock_session") || target.equals("unlock_session") || target.equals("send_lineitem_direct"))
            return directLine(session, target, request);
        if (target.equals("canceluponvendornotification"))
        {
            // Batch Cancel Orders without letters: the order cancelled (status z, the reason and
            // date as a note) and entered in the claim-and-cancel pay session.
            String id = Targets.nz(Targets.str(request, "ordernumber")).replaceFirst("^\\.", "");
            id = id.length() > 8 ? id.substring(0, 8) : id;
            List<String> order = id.startsWith("o") ? data.records.get(id) : null;
            if (order == null)
                return Reply.error("No order " + Targets.str(request, "ordernumber"));
            if ("z".equals(Data.field(order, "20:")))
                return Reply.error("This Order has already been cancelled");
            Data.set(order, "20:", "z");
            order.add("n:1:" + Targets.nz(Targets.str(request, "note")) + " " + Targets.nz(Targets.str(request, "cancellationdate")));
            queue(id, "0");
            return Reply.ok();
        }
        if (target.equals("get_record_message"))
        {
            // The messages shown on opening an order: those of its vendor ([ordermessages]
            // message= "vendor|text"); none, no list.
            List<String> order = data.records.get(Targets.nz(Targets.str(request, "record")));
            if (order == null)
                return Reply.error("No record " + Targets.str(request, "record"));
            String vendor = null;
            for (String line : order)
            {
                if (line.startsWith("v:"))
                    vendor = line.substring(line.indexOf(':', 2) + 1);
            }
            List<String> messages = new ArrayList<String>();
            for (String message : data.values("ordermessages", "message"))
            {
                if (message.startsWith(vendor + "|"))
                    messages.add(message.substring(vendor.length() + 1));
            }
            return messages.isEmpty() ? Reply.ok() : Reply.ok().list("messages", messages);
        }
        if (target.equals("m2b_getfiles"))
        {
            // "m2btab.EXTENSION,record type,last saved,description", as LoadTableManager reads them.
            List<String> files = new ArrayList<String>();
            for (String table : data.values("loadtables", "table"))
            {
                String[] t = table.split("\\|", 3);
                if (t.length == 3 && data.lines("datafile m2btab." + t[0]) != null)
                    files.add("m2btab." + t[0] + "," + t[1] + "," + (saved.containsKey(t[0]) ? saved.get(t[0]) : timestamp(data.loaded)) + "," + t[2]);
            }
            return Reply.ok().list("files", files);
        }
        if (target.equals("m2b_getfilenames"))
        {
            // The names of the tables ("m2btab.EXTENSION") that the record editor may derive a new
            // field's tag from; m2b_getfile gives one's lines.
            List<String> names = new ArrayList<String>();
            for (String name : data.names("datafile"))
            {
                if (name.startsWith("m2btab."))
                    names.add(name);
            }
            return Reply.ok().list("filenames", names);
        }
        if (target.equals("m2b_getfile"))
        {
            List<String> lines = data.lines("datafile m2btab." + Targets.nz(Targets.str(request, "suffix")));
            return lines != null ? Reply.ok().list("file", lines) : Reply.error("No table m2btab." + Targets.str(request, "suffix"));
        }
        if (target.equals("m2b_putfile"))
        {
            // Saves a table's lines; "stale" when it changed since the client read it (originalContent).
            String section = "datafile m2btab." + Targets.nz(Targets.str(request, "suffix"));
            List<String> content = Targets.list(request, "content");
            List<String> original = Targets.list(request, "originalContent");
            if (content == null)
                return Reply.error("No content for " + section);
            List<String> current = data.lines(section);
            if (current != null && original != null && !nonEmpty(original).equals(nonEmpty(current)))
                return Reply.ok().put("status", "stale");
            data.replace(section, new ArrayList<String>(content));
            saved.put(section.substring("datafile m2btab.".length()), timestamp(System.currentTimeMillis()));
            return Reply.ok();
        }
        return null;
    }

    /**
     * An invoice of a pay session ([payinvoice SESSION INVOICE]: vendor, invoicedate, shipping,
     * tax, discount, line= "order|fund|paid|copies|note", amounts in cents): its header and totals
     * (milpay_loadGlobals), or its lines as PayfileInvoice parses them, with each order's title
     * and estimated price (milpay_getLineItems).
     */
    private Reply invoice(Session session, String target, Map<String, Object> request)
    {
        String section = "payinvoice " + Targets.nz(Targets.str(request, "session")) + " "
                         + Targets.nz(Targets.str(request, "invoicenum"));
        if (data.lines(section) == null)
            return Reply.error("No invoice " + Targets.str(request, "invoicenum") + " in pay session " + Targets.str(request, "session"));
        long paid = 0;
        long listPrices = 0;
        List<String> items = new ArrayList<String>();
        for (String line : data.values(section, "line"))
        {
            String[] t = line.split("\\|", -1);
            // an interlibrary loan's expenditure (xill) has no order
            List<String> order = t[0].equals("xill") ? new ArrayList<String>() : data.records.get(t[0]);
            if (order == null)
                return Reply.error("Invoice line of order " + t[0] + ", which does not exist");
            int copies = CentralServer.parseInt(t[3], 1);
            long price = cents(Data.field(order, "10:")) * copies;
            paid += Long.parseLong(t[2]);
            listPrices += price;
            String title = title(order);
            String vendor = vendor(order);
            items.add(String.join("\002", t[0] + checkDigit(t[0].substring(1)), title, t[1], t[2], String.valueOf(price), String.valueOf(copies),
                                  t.length > 4 ? t[4] : "", "0", "", vendor, "false", ""));
        }
        if (target.equals("milpay_getLineItems"))
            return Reply.ok().list("lineitems", items);
        long shipping = Long.parseLong(data.setting(section, "shipping", "0"));
        long tax = Long.parseLong(data.setting(section, "tax", "0"));
        long discount = Long.parseLong(data.setting(section, "discount", "0"));
        return Reply.ok().put("invoicenum", Targets.str(request, "invoicenum"))
                         .put("vendor", data.setting(section, "vendor", ""))
                         .put("invoicedate", data.setting(section, "invoicedate", ""))
                         .put("maxitems", data.setting("payinvoices", "maxitems", "500"))
                         .put("subtotal", String.valueOf(paid)).put("shipping", String.valueOf(shipping))
                         .put("tax", String.valueOf(tax)).put("discount", String.valueOf(discount))
                         .put("totamt", String.valueOf(paid + shipping + tax - discount))
                         .put("listpricetotal", String.valueOf(listPrices));
    }

    /** The check digit that follows a record number: its digits weighted from the right by 2, 3..., mod 11 (10 is x). */
    static char checkDigit(String digits)
    {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++)
            sum += (digits.charAt(i) - '0') * (digits.length() + 1 - i);
        return sum % 11 < 10 ? (char) ('0' + sum % 11) : 'x';
    }

    /**
     * The claim-and-cancel pay session (getsession ".0prtclaim", asked through AcqLists): a row
     * for each cancellation queued in [claimpr ACQUISITIONCLAIMPRINTING], the order's number (no
     * type letter) as its seventh column (the columns before it, which this client does not read, "-").
     */
    Reply cancellations()
    {
        Reply reply = Reply.ok();
        int rows = 0;
        for (String entry : data.values("claimpr ACQUISITIONCLAIMPRINTING", "entry"))
        {
            String[] e = entry.split("\\|", -1);
            if (e.length > 2 && e[2].equals("0") && e[0].length() > 1)
                reply.list("row" + rows++, java.util.Arrays.asList("-", "-", "-", "-", "-", "-", e[0].substring(1)));
        }
        return reply.put("rows", String.valueOf(rows));
    }

    /** A claim (1) or cancellation (0) letter queued on paper for Print Claims (ClaimPrinting's queue). */
    private void queue(String id, String flag)
    {
        List<String> queue = data.lines("claimpr ACQUISITIONCLAIMPRINTING");
        if (queue != null)
            queue.add("entry=" + id + "|P|" + flag);
    }

    /**
     * Serials' Claim All: the boxes of the cards of the check-in records in the range that the card
     * shows late: expected (E) or partly arrived (P) (subfield 1 of the box's field 963..965), their
     * date (subfields i, j, k) more than the claim days of their card (subfield 5 of its field
     * 953..955 of the same link, subfield 8) before today.
     */
    private Reply serialClaimables(String user, Map<String, Object> request)
    {
        String type = Targets.nz(Targets.str(request, "type"));
        long start = number(Targets.str(request, "start"));
        long stop = number(Targets.str(request, "stop"));
        if (type.equals("range") && (start < 0 || stop < start))
            return Reply.error("Invalid range " + Targets.nz(Targets.str(request, "start")) + " to "
                               + Targets.nz(Targets.str(request, "stop")));
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, List<String>> r : data.records.entrySet())
        {
            long n = number(r.getKey());
            if (!r.getKey().startsWith("c") || r.getValue() == null || type.equals("range") && (n < start || n > stop))
                continue;
            for (String box : r.getValue())
            {
                String status = SerialCardBoxes.sub(box, '1');
                if (!box.matches("2:-?\\d+:96[345].*") || !"E".equals(status) && !"P".equals(status) || SerialCardBoxes.sub(box, 'i') == null)
                    continue;
                int days = 0;
                for (String card : r.getValue())
                    if (card.matches("2:-?\\d+:95" + box.charAt(box.indexOf(":96") + 3) + ".*")
                        && Targets.nz(SerialCardBoxes.sub(box, '8')).startsWith(SerialCardBoxes.sub(card, '8') + "."))
                        days = CentralServer.parseInt(SerialCardBoxes.sub(card, '5'), 0);
                java.util.Calendar due = new java.util.GregorianCalendar(CentralServer.parseInt(SerialCardBoxes.sub(box, 'i'), 0),
                    CentralServer.parseInt(SerialCardBoxes.sub(box, 'j'), 1) - 1, CentralServer.parseInt(SerialCardBoxes.sub(box, 'k'), 1));
                due.add(java.util.Calendar.DAY_OF_MONTH, days);
                if (new java.text.SimpleDateFormat("yyyyMMdd").format(due.getTime()).compareTo(today) < 0)
                    found.add(r.getKey() + "|" + box);
            }
        }
        claimAll.put(user, found);
        return Reply.ok();
    }

    /** The number of a record number such as c1000030 (a leading "." or type letter dropped), or -1. */
    private static long number(String recnum)
    {
        String digits = Targets.nz(recnum).replaceAll("[^0-9]", "");
        try { return Long.parseLong(digits.length() > 7 ? digits.substring(0, 7) : digits); }
        catch (NumberFormatException e) { return -1; }
    }

    private String vendor(List<String> order)
    {
        for (String f : order)
        {
            if (f.startsWith("v:"))
                return f.substring(f.indexOf(':', 2) + 1);
        }
        return "";
    }

    /** The title of the bibliographic record an order is linked to. */
    private String title(List<String> order)
    {
        for (String f : order)
        {
            if (f.startsWith("^:") && data.records.get(f.substring(2)) != null)
            {
                for (String b : data.records.get(f.substring(2)))
                {
                    if (b.startsWith("t:"))
                        return b.substring(b.indexOf('|') + 2).replaceAll("\\|.", " ").replaceAll("[ /]+$", "");
                }
            }
        }
        return "";
    }

    /**
     * Output Vouchers: for each accounting unit (acctunits, with start and stop records, from 1,
     * as histfile_get_summary counts them), the payments with a voucher of those records of its
     * [histfile N] (payment= "voucher|invoice|fund|amount|date"), with doencum each fund's
     * encumbrance and with doappr its appropriation ([fbalfile N]), written as the output file;
     * "printedfile" counts per unit "vouchers,encumbrances,liens,appropriations" (liens:
     * [payfiles N] liens=).
     */
    /**
     * Output Vouchers with a banner page ([chargeact] banner_output): the payments of the
     * vouchers of voucherrange ("12,15-20") in every unit's [histfile N], written as the output
     * file (override) or added to it; "printedfile" one line a voucher.
     */
    private Reply exportVouchers(Map<String, Object> request)
    {
        java.util.TreeMap<Integer, List<String>> vouchers = vouchers(Targets.str(request, "voucherrange"));
        if (vouchers == null)
            return Reply.error("Invalid voucher range " + Targets.str(request, "voucherrange"));
        if (vouchers.isEmpty())
            return Reply.error("No vouchers in the range " + Targets.str(request, "voucherrange"));
        StringBuilder file = new StringBuilder(voucherFile == null || "true".equals(Targets.str(request, "override")) ? "" : voucherFile);
        List<String> printed = new ArrayList<String>();
        for (Map.Entry<Integer, List<String>> voucher : vouchers.entrySet())
        {
            long total = 0;
            for (String payment : voucher.getValue())
            {
                file.append("V|").append(payment).append('\n');
                total += CentralServer.parseInt(payment.split("\\|", -1)[4], 0);
            }
            printed.add("Voucher " + voucher.getKey() + ": " + voucher.getValue().size() + " payments, " + CentralServer.dollars(total));
        }
        voucherFile = file.toString();
        voucherFileDate = timestamp(System.currentTimeMillis());
        return Reply.ok().list("printedfile", printed);
    }

    /**
     * Print Vouchers: the records from start to stop (from 1) of the payment history file of the
     * first unit, as the summary's first row counts them ([histfile N]), a page (begun by
     * <PAGEBREAK>) a voucher under the heading: its invoice, date and total, with printDetail
     * (Detailed invoices report) each payment's fund and amount; a record without a voucher
     * (charge) number only with printNoCharge.
     */
    private Reply printVouchers(Map<String, Object> request)
    {
        List<String> units = data.names("histfile");
        List<String> payments = units.isEmpty() ? new ArrayList<String>() : data.values("histfile " + units.get(0), "payment");
        int start = CentralServer.parseInt(Targets.str(request, "start"), -1);
        int stop = CentralServer.parseInt(Targets.str(request, "stop"), -1);
        if (start < 1 || stop < start || stop > payments.size())
            return Reply.error("Invalid record range " + Targets.str(request, "start") + "-" + Targets.str(request, "stop"));
        java.util.LinkedHashMap<String, List<String[]>> vouchers = new java.util.LinkedHashMap<String, List<String[]>>();
        for (String payment : payments.subList(start - 1, stop))
        {
            String[] t = payment.split("\\|", -1);
            if (t[0].isEmpty() && !"true".equals(Targets.str(request, "printNoCharge")))
                continue;
            if (!vouchers.containsKey(t[0]))
                vouchers.put(t[0], new ArrayList<String[]>());
            vouchers.get(t[0]).add(t);
        }
        List<String> printed = new ArrayList<String>();
        for (Map.Entry<String, List<String[]>> voucher : vouchers.entrySet())
        {
            String[] first = voucher.getValue().get(0);
            printed.add("<PAGEBREAK>");
            printed.add(Targets.nz(Targets.str(request, "heading")));
            printed.add("Voucher " + voucher.getKey() + "   Invoice " + first[1] + "   Date " + first[4]);
            long total = 0;
            for (String[] t : voucher.getValue())
            {
                total += CentralServer.parseInt(t[3], 0);
                if ("true".equals(Targets.str(request, "printDetail")))
                    printed.add(String.format("  %-12s %12s", t[2], CentralServer.dollars(CentralServer.parseInt(t[3], 0))));
            }
            printed.add(String.format("  %-12s %12s", "Total", CentralServer.dollars(total)));
        }
        return printed.isEmpty() ? Reply.ok() : Reply.ok().list("printedfile", printed);
    }

    /** The payments ("unit|voucher|invoice|fund|amount|date") of each voucher of a range "12,15-20"; null if it is no range. */
    private java.util.TreeMap<Integer, List<String>> vouchers(String range)
    {
        java.util.TreeMap<Integer, List<String>> vouchers = new java.util.TreeMap<Integer, List<String>>();
        if (range == null || !range.matches("[0-9]+(-[0-9]+)?([,|][0-9]+(-[0-9]+)?)*"))
            return null;
        for (String part : range.split("[,|]"))
        {
            String[] ends = part.split("-");
            int start = CentralServer.parseInt(ends[0], -1), stop = CentralServer.parseInt(ends[ends.length - 1], -1);
            if (stop < start)
                return null;
            for (String unit : data.names("histfile"))
            {
                for (String payment : data.values("histfile " + unit, "payment"))
                {
                    int voucher = CentralServer.parseInt(payment.substring(0, payment.indexOf('|')), -1);
                    if (voucher >= start && voucher <= stop)
                    {
                        if (!vouchers.containsKey(voucher))
                            vouchers.put(voucher, new ArrayList<String>());
                        vouchers.get(voucher).add(unit + "|" + payment);
                    }
                }
            }
        }
        return vouchers;
    }

    private Reply outputVouchers(Map<String, Object> request)
    {
        List<String> units = Targets.list(request, "acctunits");
        List<String> starts = Targets.list(request, "start");
        List<String> stops = Targets.list(request, "stop");
        if (units == null || starts == null || stops == null || units.size() != starts.size() || units.size() != stops.size())
            return Reply.error("Give a start and a stop voucher for each accounting unit");
        StringBuilder file = new StringBuilder();
        List<String> counts = new ArrayList<String>();
        for (int u = 0; u < units.size(); u++)
        {
            int start = CentralServer.parseInt(starts.get(u), -1);
            int stop = CentralServer.parseInt(stops.get(u), -1);
            List<String> payments = data.values("histfile " + units.get(u), "payment");
            if (start < 1 || stop < start || stop > payments.size())
                return Reply.error("Invalid record range " + starts.get(u) + "-" + stops.get(u));
            java.util.Set<String> vouchers = new java.util.TreeSet<String>();
            for (String payment : payments.subList(start - 1, stop))
            {
                int voucher = CentralServer.parseInt(payment.substring(0, payment.indexOf('|')), -1);
                if (voucher >= 0)
                {
                    vouchers.add(String.valueOf(voucher));
                    file.append("V|").append(units.get(u)).append('|').append(payment).append('\n');
                }
            }
            int encumbrances = 0;
            int appropriations = 0;
            for (String fund : data.values("fbalfile " + units.get(u), "fund"))
            {
                String[] t = fund.split("\\|", -1);
                if ("true".equals(Targets.str(request, "doencum")) && !t[5].equals("0"))
                {
                    encumbrances++;
                    file.append("E|").append(units.get(u)).append('|').append(t[0]).append('|').append(t[5]).append('\n');
                }
                if ("true".equals(Targets.str(request, "doappr")) && !t[3].equals("0"))
                {
                    appropriations++;
                    file.append("A|").append(units.get(u)).append('|').append(t[0]).append('|').append(t[3]).append('\n');
                }
            }
            counts.add(vouchers.size() + "," + encumbrances + "," + data.setting("payfiles " + units.get(u), "liens", "0") + "," + appropriations);
        }
        voucherFile = file.toString();
        voucherFileDate = timestamp(System.currentTimeMillis());
        return Reply.ok().list("printedfile", counts);
    }

    /** "25.00" as 2500. */
    static long cents(String amount)
    {
        return amount == null ? 0 : new java.math.BigDecimal(amount).movePointRight(2).longValue();
    }

    private static String timestamp(long millis)
    {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(millis));
    }

    /** The lines that the data file keeps (it skips empty ones). */
    private static List<String> nonEmpty(List<String> lines)
    {
        List<String> kept = new ArrayList<String>();
        for (String line : lines)
        {
            if (line.length() > 0)
                kept.add(line);
        }
        return kept;
    }

    /**
     * A pay session held by this connection (lock_session, unlock_session; the session of
     * [payfiles N] by its name, the suffix) and an expenditure entered in it as it is made
     * (send_lineitem_direct: an interlibrary loan's, order xill): a line "record|fund|paid|1|note"
     * of its invoice numbered by the staff's initials ([payinvoice SESSION INVOICE], dated today),
     * on a fund of the fund file.
     */
    private Reply directLine(Session session, String target, Map<String, Object> request)
    {
        String payfile = Targets.nz(Targets.str(request, "suffix"));
        List<String> payfiles = data.lines("payfiles " + session.acctunit);
        int at = -1;
        for (int i = 0; payfiles != null && i < payfiles.size(); i++)
            if (payfiles.get(i).startsWith("payfile=" + payfile + "|"))
                at = i;
        if (at < 0)
            return Reply.error("No pay session " + payfile);
        Session holder = data.fileLocks.get("payfile " + payfile);
        if (holder != null && holder != session)
            return Reply.error("Pay session " + payfile + " is in use by " + holder.username);
        if (target.equals("lock_session"))
        {
            data.fileLocks.put("payfile " + payfile, session);
            return Reply.ok();
        }
        if (target.equals("unlock_session"))
        {
            data.fileLocks.remove("payfile " + payfile);
            return Reply.ok();
        }
        if (holder == null)
            return Reply.error("Pay session " + payfile + " is not locked");
        String fund = Targets.nz(Targets.str(request, "fund")).trim();
        if (!data.values("fbalfile " + session.acctunit, "fund").stream().anyMatch(line -> line.startsWith(fund + "|")))
            return Reply.error("No fund " + fund);
        String number = Targets.nz(Targets.str(request, "invnum"));
        // the amount in cents
        String paid = Targets.nz(Targets.str(request, "expend")).replaceAll("[^0-9-]", "");
        String section = "payinvoice " + payfile + " " + number;
        if (data.lines(section) == null)
        {
            List<String> invoice = new ArrayList<String>();
            invoice.add("vendor=" + Targets.nz(Targets.str(request, "vendor")));
            invoice.add("invoicedate=" + new java.text.SimpleDateFormat("MM-dd-yyyy").format(new java.util.Date()));
            invoice.add("shipping=0");
            invoice.add("tax=0");
            invoice.add("discount=0");
            data.replace(section, invoice);
        }
        data.lines(section).add("line=" + Targets.nz(Targets.str(request, "recnum")) + "|" + fund + "|"
                                + (paid.isEmpty() ? "0" : paid) + "|1|" + Targets.nz(Targets.str(request, "note")));
        int lines = data.values(section, "line").size();
        String line = payfiles.get(at).replaceAll("([|,])" + java.util.regex.Pattern.quote(number) + ":\\d+", "$1").replaceAll(",$|(\\|),", "$1");
        payfiles.set(at, line + (line.endsWith("|") ? "" : ",") + number + ":" + lines);
        return Reply.ok();
    }
}
