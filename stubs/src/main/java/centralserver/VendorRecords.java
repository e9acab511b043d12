/*
 * Stand-in for the library's central server: the index (NDX) records that Vendors opens
 * (milstdndx_wrec of a vendor, by record number or by code), read from the [record vN] sections
 * of the data; funds are AcqFunds' own. A code's record number (ndx_code_to_addr) is its line's
 * in the index file ([ndxfiles] number=type, [ndx TYPE] code|record number|...), 0 when none has it.
 * The claim codes a vendor's claim cycle takes (milstdndx_claimcodes): Claim Cycle Values' codes.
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
}
