/*
 * Stand-in for the library's central server: the fines paid log that Circulation's Fines Paid
 * shows ([finespaid], one payment a line) through the fine service (the first date paid, the
 * payments selected by the criteria, sorted and paged, their count and summary, deleting them),
 * the payment types that name a payment's type (milstdprotogetpaymenttypes, [paymenttypes]), a
 * charge reinstated from it (reinstateFine, into [fines]), and the charges of [fines] paid or
 * waived at the desk (payfines), written to it where the system adds payments to it; a charge
 * added by hand on a patron's Fines tab (addcharge, at the location getchargedfltloc offers) and
 * a charge adjusted in View Fine (adjustfine; check-in's, adjustcheckinfine).
 */
package centralserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.fine.FinesPaidSort;
import com.taltalix.fine.message.FineMarshaller;
import com.taltalix.fine.stub.FinesPaidLimitCriteriaStub;
import com.taltalix.fine.stub.FinesPaidStub;
import com.taltalix.fine.stub.FinesPaidSummaryStub;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class FinesPaidLog extends Part
{
    FinesPaidLog(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("reinstateFine"))
        {
            // A paid or waived charge owed again (Fines Paid's Reinstate): a fine of [fines] for the
            // patron, under its old invoice, on the item that heads desc ("item&checkout&due&..."),
            // billed and owed the amounts sent (in cents).
            String patron = Targets.nz(Targets.str(request, "patronNum"));
            if (patron.isEmpty() || !data.records.containsKey("p" + patron))
                return Reply.error("No such patron: " + patron);
            long cents = 0;
            for (String amount : new String[] { "itemCharge", "processingFee", "billingFee" })
                cents += Long.parseLong(Targets.nz(Targets.str(request, amount)).isEmpty() ? "0" : Targets.str(request, amount));
            String item = Targets.nz(Targets.str(request, "desc")).split("&")[0];
            List<String> fines = data.lines("fines") != null ? data.lines("fines") : new ArrayList<String>();
            fines.add("fine=p" + patron + "|" + Targets.nz(Targets.str(request, "oldInvoice")) + "|" + (item.isEmpty() ? "" : "i" + item)
                      + "|" + Targets.nz(Targets.str(request, "chargeType")) + "|" + cents + "|" + cents + "|"
                      + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            data.replace("fines", fines);
            return Reply.ok();
        }
        if (target.equals("payfines"))
            return payFines(session, request);
        if (target.equals("getchargedfltloc"))
        {
            // Add Charge's default location: the first location the login serves.
            Map<String, String> login = data.login(session.username);
            return Reply.ok().put("location", login != null ? Targets.nz(login.get("locations")).split(",")[0] : "");
        }
        if (target.equals("addcharge"))
        {
            // A manual charge (type 1) of the patron up, on no item, billed and owed the amount,
            // under the next invoice number, with its reason and the location chosen.
            if (session.patron == null)
                return Reply.error("No patron has been selected");
            addFine(data, session.patron, "", 1, cents(Targets.nz(Targets.str(request, "amount"))),
                    Targets.nz(Targets.str(request, "reason")), Targets.nz(Targets.str(request, "location")).trim());
            return Reply.ok();
        }
        if (target.equals("adjustfine") || target.equals("adjustcheckinfine"))
        {
            // View Fine's adjusted charge (amount0, in cents; also check-in's View Fine): billed the
            // new amount, owing less (or more) by the change.
            List<String> fines = data.lines("fines") != null ? data.lines("fines") : new ArrayList<String>();
            for (int n = 0; n < fines.size(); n++)
            {
                String[] f = fines.get(n).replaceFirst("^fine=", "").split("\\|", -1);
                if (!fines.get(n).startsWith("fine=") || !f[1].equals(Targets.nz(Targets.str(request, "invoice"))))
                    continue;
                long billed = Long.parseLong(Targets.nz(Targets.str(request, "amount0")).isEmpty() ? f[4] : Targets.str(request, "amount0"));
                f[5] = String.valueOf(Math.max(0, Long.parseLong(f[5]) + billed - Long.parseLong(f[4])));
                f[4] = String.valueOf(billed);
                fines.set(n, "fine=" + String.join("|", f));
                data.replace("fines", fines);
                owed(data, f[0]);
                return Reply.ok();
            }
            return Reply.error("No fine " + Targets.str(request, "invoice"));
        }
        if (!target.equals("milstdprotogetpaymenttypes"))
            return null;
        // type=code|description
        List<String> codes = new ArrayList<String>();
        List<String> descriptions = new ArrayList<String>();
        for (String type : data.values("paymenttypes", "type"))
        {
            String[] t = type.split("\\|", 2);
            codes.add(t[0]);
            descriptions.add(t.length > 1 ? t[1] : t[0]);
        }
        return Reply.ok().list("codes", codes).list("descriptions", descriptions);
    }

    @Override
    synchronized boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("fine"))
            return false;
        FineMarshaller marshaller = new FineMarshaller();
        MessageBody out = new MessageBodyImpl() { };
        if (method.equals("getFinesPaidFirstDatePaid"))
        {
            Date first = null;
            for (FinesPaidStub paid : all())
            {
                if (first == null || paid.getPaidDate().before(first))
                    first = paid.getPaidDate();
            }
            if (first != null)
                marshaller.marshal(out, "firstFinePaidDate", first);
        }
        else if (method.equals("getSelectedFinesPaid"))
        {
            FinesPaidLimitCriteria criteria = criteria(marshaller, body);
            List<FinesPaidStub> rows = selected(criteria);
            FinesPaidSort sort = FinesPaidSort.findByCode((String) body.get("sort"));
            Comparator<FinesPaidStub> order = Comparator.comparing(p -> sortKey(p, sort));
            rows.sort("false".equals(body.get("ascending")) ? order.reversed() : order);
            int from = Math.min(rows.size(), criteria.getOffset() != null ? Math.max(0, criteria.getOffset()) : 0);
            int to = criteria.getPageSize() != null ? Math.min(rows.size(), from + criteria.getPageSize()) : rows.size();
            marshaller.marshalCollection(out, "finesPaid", rows.subList(from, to), FinesPaidStub.class);
        }
        else if (method.equals("getCountSelectedFinesPaid"))
            out.setInt("countSelectedFinesPaid", selected(criteria(marshaller, body)).size());
        else if (method.equals("getFinesPaidSummary"))
            marshaller.marshal(out, "summary", summary(selected(criteria(marshaller, body))));
        else if (method.equals("deleteSelectedFinesPaid"))
        {
            Set<Long> ids = new HashSet<Long>();
            for (FinesPaidStub paid : selected(criteria(marshaller, body)))
                ids.add(paid.getId());
            delete(ids);
            // No patron of the data is in the collection process: every selected payment goes.
            out.setInt("patronsNotDeleted", 0);
        }
        else if (method.equals("deleteFinesPaidById"))
        {
            Set<Long> ids = new HashSet<Long>();
            ids.add(Long.valueOf((String) body.get("id")));
            delete(ids);
        }
        else
            return false;
        Soap.copy(out, reply);
        return true;
    }

    /**
     * Collect Money and Waive Charges: the invoices of _invoice ("101|102") are paid in that order
     * out of the amount collected, or, with amount -1, each by its own amount ("101:patron:amount");
     * with waive=y what a charge still owes after that is waived. A charge that owes nothing more
     * leaves [fines]; the patron's MONEY OWED (fixed field 96) follows.
     */
    private Reply payFines(Session session, Map<String, Object> request)
    {
        String amount = Targets.nz(Targets.str(request, "amount"));
        long left = amount.equals("-1") ? 0 : cents(amount);
        boolean waive = "y".equals(Targets.str(request, "waive"));
        Map<String, String> login = data.login(session.username);
        List<String> fines = data.lines("fines") != null ? data.lines("fines") : new ArrayList<String>();
        for (String entry : Targets.nz(Targets.str(request, "_invoice")).split("\\|"))
        {
            String[] e = entry.split(":");
            for (int n = 0; n < fines.size(); n++)
            {
                String[] f = fines.get(n).replaceFirst("^fine=", "").split("\\|", -1);
                if (!fines.get(n).startsWith("fine=") || !f[1].equals(e[0]))
                    continue;
                long owed = Long.parseLong(f[5]);
                long paid = Math.min(owed, e.length > 2 ? cents(e[2]) : left);
                left -= e.length > 2 ? 0 : paid;
                long rest = waive ? 0 : owed - paid;
                if (rest == owed)
                    break;
                f[5] = String.valueOf(rest);
                if (rest == 0)
                    fines.remove(n);
                else
                    fines.set(n, "fine=" + String.join("|", f));
                if (Boolean.parseBoolean(data.eo("dp2_add2finespaid", null)))
                    write(data, login != null ? login.getOrDefault("statgroup", "0") : "0", Targets.str(request, "initials"), f,
                          Long.parseLong(f[4]) - owed, paid, waive && owed > paid ? "3" : rest == 0 ? "1" : "2",
                          Targets.nz(Targets.str(request, "paymentcode")).trim());
                owed(data, f[0]);
                break;
            }
        }
        data.replace("fines", fines);
        return Reply.ok().list("unpaid_invoices", new ArrayList<String>());
    }

    /** An amount as the client sends it ("$1.50", "0"), in cents. */
    private static long cents(String amount)
    {
        String digits = amount.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Adds a payment of a fine of [fines] (patron|invoice|item|charge type|billed|owed|assessed, in
     * cents) to [finespaid]: paid before, paid now, its payment status and type, the date paid and
     * the initials and statistics group; what it leaves owing counts as waived or purged.
     */
    static void write(Data data, String statgroup, String initials, String[] fine, long paidBefore, long paidNow, String status, String type)
    {
        List<String> lines = data.lines("finespaid") != null ? data.lines("finespaid") : new ArrayList<String>();
        long id = 0;
        for (String line : lines)
            id = Math.max(id, line.startsWith("paid=") ? Long.parseLong(line.substring(5, line.indexOf('|'))) : 0);
        List<String> item = data.records.get(fine[2]);
        String bib = field(item, "^:b");
        String title = subfield(field(data.records.get("b" + bib), "t:-127:"), 'a').replaceAll("\\s*/$", "");
        lines.add("paid=" + (id + 1) + "|" + fine[0] + "|" + fine[2] + "|" + fine[1] + "|" + fine[3] + "|" + (item == null && fine.length > 8 ? fine[8] : field(item, "79:"))
                  + "|" + fine[6] + "|" + CentralServer.dollars(Long.parseLong(fine[4])) + "|0.00|0.00|" + CentralServer.dollars(paidNow) + "|" + CentralServer.dollars(paidBefore)
                  + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|" + statgroup
                  + "|" + Targets.nz(initials) + "|" + status + "|" + type + "|" + title);
        data.replace("finespaid", lines);
    }

    /**
     * Adds a charge of the patron to [fines] under the next invoice number, billed and owed the
     * amount (cents), dated now, with its reason where it has one; the patron's money owed follows.
     * Returns the invoice.
     */
    static String addFine(Data data, String patron, String item, int type, long amount, String reason)
    {
        return addFine(data, patron, item, type, amount, reason, null);
    }

    /** The same, charged at a location (Add Charge's), which the Fines tab lists where the charge has no item. */
    static String addFine(Data data, String patron, String item, int type, long amount, String reason, String location)
    {
        long invoice = 0;
        for (String fine : data.values("fines", "fine"))
            invoice = Math.max(invoice, Long.parseLong(fine.split("\\|", -1)[1]));
        List<String> fines = data.lines("fines") != null ? data.lines("fines") : new ArrayList<String>();
        fines.add("fine=" + patron + "|" + (invoice + 1) + "|" + item + "|" + type + "|" + amount + "|" + amount + "|"
                  + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                  + (reason != null || location != null ? "|" + Targets.nz(reason) : "") + (location != null ? "|" + location : ""));
        data.replace("fines", fines);
        owed(data, patron);
        return String.valueOf(invoice + 1);
    }

    /** The patron's MONEY OWED (fixed field 96): what its fines of [fines] still owe. */
    static void owed(Data data, String patron)
    {
        long owed = 0;
        for (String fine : data.values("fines", "fine"))
            owed += fine.startsWith(patron + "|") ? Long.parseLong(fine.split("\\|", -1)[5]) : 0;
        if (data.records.get(patron) != null)
            Data.set(data.records.get(patron), "96:", CentralServer.dollars(owed));
    }

    private static FinesPaidLimitCriteria criteria(FineMarshaller marshaller, Map<String, Object> body)
    {
        FinesPaidLimitCriteria criteria = marshaller.unmarshal(Soap.messageBody(body), "criteria", FinesPaidLimitCriteriaStub.class);
        return criteria != null ? criteria : new FinesPaidLimitCriteriaStub();
    }

    /** The payments that meet the criteria: patron, dates paid, statistics group, initials, owning locations, invoice. */
    private List<FinesPaidStub> selected(FinesPaidLimitCriteria c)
    {
        List<FinesPaidStub> rows = new ArrayList<FinesPaidStub>();
        for (FinesPaidStub p : all())
        {
            // An absent patron key reads back as record number 0.
            if ((c.getPatronKey() != null && c.getPatronKey().getRecordNumber() > 0
                 && c.getPatronKey().getRecordNumber() != p.getPatronKey().getRecordNumber())
                || (c.getBeginDate() != null && p.getPaidDate().before(c.getBeginDate()))
                || (c.getEndDate() != null && p.getPaidDate().after(c.getEndDate()))
                || (c.getTtyNum() != null && c.getTtyNum() != p.getTtyNum())
                || (c.getOperatorName() != null && !c.getOperatorName().trim().equalsIgnoreCase(p.getOperatorName()))
                || (c.getInvoiceNum() != null && c.getInvoiceNum() != p.getInvoiceNum())
                || (c.getPaymentStatusCode() != null && !c.getPaymentStatusCode().equals(p.getPaymentStatusCode())))
                continue;
            // Codes that are valid name the locations to show; otherwise the locations to leave out.
            if (c.getChargeLocationCodes() != null && !c.getChargeLocationCodes().isEmpty()
                && c.getChargeLocationCodes().contains(p.getChargeLocationCode()) != c.getAreChargeLocationCodesValid())
                continue;
            rows.add(p);
        }
        return rows;
    }

    /** Paid amounts by kind of charge (overdue, replacement, the rest manual), and the amounts waived. */
    private static FinesPaidSummaryStub summary(List<FinesPaidStub> rows)
    {
        BigDecimal overdue = BigDecimal.ZERO.setScale(2), replacement = overdue, manual = overdue, waived = overdue;
        for (FinesPaidStub p : rows)
        {
            String status = p.getPaymentStatusCode();
            if (status.equals("3"))
                waived = waived.add(p.getDueAmt());
            else if (!status.equals("1") && !status.equals("2"))
                continue;
            else if ("26".indexOf(p.getChargeTypeCode()) >= 0)
                overdue = overdue.add(p.getPaidNowAmt());
            else if ("35".indexOf(p.getChargeTypeCode()) >= 0)
                replacement = replacement.add(p.getPaidNowAmt());
            else
                manual = manual.add(p.getPaidNowAmt());
        }
        FinesPaidSummaryStub summary = new FinesPaidSummaryStub();
        summary.setOverduePaidAmt(overdue);
        summary.setReplacementPaidAmt(replacement);
        summary.setManualPaidAmt(manual);
        summary.setTotalWaivedAmt(waived);
        return summary;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Comparable sortKey(FinesPaidStub p, FinesPaidSort sort)
    {
        switch (sort != null ? sort : FinesPaidSort.INDEX)
        {
            case OWNING_LOCATION: return p.getChargeLocationCode();
            case DATE_PAID: return p.getPaidDate();
            case INVOICE_NUMBER: return p.getInvoiceNum();
            case STAT_GROUP: return p.getTtyNum();
            case INITIALS: return p.getOperatorName();
            case CHARGE_TYPE: return p.getChargeTypeCode();
            case DESCRIPTION: return p.getDescription();
            case PATRON_NUMBER: return p.getPatronKey().getRecordNumber();
            default: return p.getId();
        }
    }

    private void delete(Set<Long> ids)
    {
        List<String> kept = new ArrayList<String>();
        for (String line : section())
        {
            if (!line.startsWith("paid=") || !ids.contains(Long.valueOf(line.substring(5, line.indexOf('|')))))
                kept.add(line);
        }
        data.replace("finespaid", kept);
    }

    private List<String> section()
    {
        return data.lines("finespaid") != null ? data.lines("finespaid") : new ArrayList<String>();
    }

    /**
     * Each payment of [finespaid]: paid=id|patron|item|invoice|charge type|owning location|assessed|
     * item charge|processing fee|billing fee|paid now|last paid|date paid|statistics group|initials|
     * payment status|payment type|description, with the patron's name and the item's barcode, call
     * number and author from their records.
     */
    private List<FinesPaidStub> all()
    {
        List<FinesPaidStub> rows = new ArrayList<FinesPaidStub>();
        for (String line : section())
        {
            if (!line.startsWith("paid="))
                continue;
            String[] f = line.substring(5).split("\\|", -1);
            FinesPaidStub p = new FinesPaidStub();
            p.setId(Long.valueOf(f[0]));
            p.setMysqlId(p.getId());
            p.setPatronKey(RecordKey.parse(f[1]));
            // A charge on no item (one added by hand) reads back as item record number 0.
            p.setItemKey(RecordKey.parse(f[2].isEmpty() ? "i0" : f[2]));
            p.setInvoiceNum(Integer.parseInt(f[3]));
            p.setOldInvoiceNum(p.getInvoiceNum());
            p.setTransactionId(p.getId().intValue());
            p.setChargeTypeCode(f[4]);
            p.setFineCreationMode(f[4].equals("1") ? "m" : "a");
            p.setPrintBillCode("-");
            p.setChargeLocationCode(f[5]);
            p.setFineAssessedDate(date(f[6]));
            p.setItemChargeAmt(new BigDecimal(f[7]));
            p.setProcessingFeeAmt(new BigDecimal(f[8]));
            p.setBillingFeeAmt(new BigDecimal(f[9]));
            p.setPaidNowAmt(new BigDecimal(f[10]));
            p.setLastPaidAmt(new BigDecimal(f[11]));
            p.setPaidDate(date(f[12]));
            p.setTimeWritten(p.getPaidDate());
            p.setTtyNum(Integer.parseInt(f[13]));
            p.setOperatorName(f[14]);
            p.setPaymentStatusCode(f[15]);
            p.setPaymentTypeCode(f[16]);
            p.setDescription(f[17]);
            p.setPaymentNote("");
            p.setTotalAmt(p.getItemChargeAmt().add(p.getProcessingFeeAmt()).add(p.getBillingFeeAmt()));
            p.setDueAmt(p.getTotalAmt().subtract(p.getPaidNowAmt()).subtract(p.getLastPaidAmt()).max(BigDecimal.ZERO));
            List<String> patron = data.records.get(f[1]);
            p.setPatronFullName(field(patron, "n:1:"));
            p.setPatronUniqueId(field(patron, "u:1:"));
            List<String> item = data.records.get(f[2]);
            p.setItemBarCode(field(item, "b:1:"));
            p.setItemCallNumber(item != null ? Targets.callNumber(item) : "");
            String bib = field(item, "^:b");
            p.setBibAuthor(subfield(field(data.records.get(bib.isEmpty() ? "" : "b" + bib), "a:-127:"), 'a'));
            rows.add(p);
        }
        return rows;
    }

    private static String field(List<String> record, String prefix)
    {
        return Targets.nz(Data.field(record, prefix));
    }

    /** A MARC subfield's text ("|aWelles, Orson,|d..." gives "Welles, Orson,"), or the whole text when it has none. */
    private static String subfield(String text, char code)
    {
        int at = text.indexOf("|" + code);
        if (at < 0)
            return text;
        int end = text.indexOf('|', at + 2);
        return text.substring(at + 2, end < 0 ? text.length() : end).trim();
    }

    private static Date date(String dense)
    {
        try
        {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(dense);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a date: " + dense);
        }
    }
}
