/*
 * Stand-in for the library's central server: the index (NDX) records that Vendors opens
 * (milstdndx_wrec of a vendor, by record number or by code), read from the [record vN] sections
 * of the data; funds are AcqFunds' own. A code's record number (ndx_code_to_addr) is its line's
 * in the index file ([ndxfiles] number=type, [ndx TYPE] code|record number|...), 0 when none has it.
 * The claim codes a vendor's claim cycle takes (milstdndx_claimcodes): Claim Cycle Values' codes.
 * A vendor's invoices (vendor.getInvoiceDataList), from the invoice records ([record nN]).
 */
package centralserver;

import java.util.List;
import java.util.Map;

class VendorRecords extends Part
{
    VendorRecords(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("ndx_code_to_addr"))
        {
            String ndx = data.settings("ndxfiles").get(Targets.nz(Targets.str(request, "ndx_type")));
            List<String> lines = ndx != null ? data.lines("ndx " + ndx) : null;
            String addr = "0";
            for (String line : lines != null ? lines : new java.util.ArrayList<String>())
                if (line.split("\\|")[0].equals(Targets.nz(Targets.str(request, "ndx_code")).trim()))
                    addr = line.split("\\|")[1];
            return Reply.ok().put("addr", addr);
        }
        if (target.equals("milstdndx_claimcodes"))
        {
            // The claim cycle codes a vendor's claim cycle (fixed field 138) may take: the codes of
            // Claim Cycle Values ([genrecfile claimcode] code|days|name).
            List<String> codes = new java.util.ArrayList<String>();
            for (String line : data.lines("genrecfile claimcode") != null ? data.lines("genrecfile claimcode") : new java.util.ArrayList<String>())
                codes.add(line.split("\\|")[0]);
            return Reply.ok().list("claimcodes", codes);
        }
        String type = Targets.nz(Targets.str(request, "rectype"));
        if (!target.equals("milstdndx_wrec") || type.endsWith("fund"))
            return null;
        String code = Targets.str(request, "code");
        String id = type + Targets.nz(Targets.str(request, "recnum"));
        if (code != null)
        {
            // by code: the record of the type whose code field (c) holds it
            id = null;
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
                if (e.getKey().startsWith(type) && e.getValue() != null && e.getValue().contains("c:1:" + code))
                    id = e.getKey();
        }
        List<String> fields = id != null ? data.records.get(id) : null;
        if (fields == null)
            return Reply.error((type.equals("v") ? "Vendor " : "Record ") + (code != null ? code : id) + " does not exist");
        return Reply.ok().put("recnum", id.substring(type.length())).list("milrec_fldlist", fields);
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("vendor") || !method.equals("getInvoiceDataList"))
            return false;
        // Vendors' Invoices tab: the invoice records whose vendor (v: |a code) is the vendor
        // record's code, "vendor code|invoice record's hash|invoice number (n)|paid date (129)|
        // invoice date (128)|voucher|line items (l fields)|total in cents (t: |g)"; the voucher is
        // the one paying the invoice in the accounting unit's payment history ([histfile N]).
        List<String> vendor = data.records.get(Targets.nz((String) body.get("vendorNum")));
        String code = vendor != null ? Soap.profileField(vendor, "c") : null;
        List<String> rows = new java.util.ArrayList<String>();
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            String invoiceVendor = e.getKey().startsWith("n") ? Soap.profileField(e.getValue(), "v") : null;
            if (code == null || invoiceVendor == null || !code.equals(SerialCardBoxes.sub(invoiceVendor, 'a')))
                continue;
            String number = Targets.nz(Soap.profileField(e.getValue(), "n"));
            String voucher = "";
            for (String payment : data.values("histfile " + Targets.nz((String) body.get("acctunit")), "payment"))
            {
                String[] p = payment.split("\\|", -1);
                if (voucher.isEmpty() && p.length > 1 && p[1].equals(number))
                    voucher = p[0];
            }
            int lines = 0;
            for (String field : e.getValue())
                lines += field.startsWith("l:") ? 1 : 0;
            String total = Soap.profileField(e.getValue(), "t");
            long hash = new com.taltalix.record2.RecordKey(com.taltalix.record2.RecordType.getByCode('n'),
                                                           CentralServer.parseInt(e.getKey().substring(1), 0), "").getRecordHash();
            rows.add(code + "|" + hash + "|" + number + "|" + Targets.nz(Soap.profileField(e.getValue(), "129")) + "|"
                     + Targets.nz(Soap.profileField(e.getValue(), "128")) + "|" + voucher + "|" + lines + "|"
                     + Targets.nz(total != null ? SerialCardBoxes.sub(total, 'g') : null));
        }
        com.taltalix.service.message.MessageBody out = new com.taltalix.service.message.MessageBodyImpl() { };
        new com.taltalix.vendor.message.VendorMarshaller().marshalCollection(out, "dataList", rows, String.class);
        Soap.copy(out, reply);
        return true;
    }
}
