/*
 * Stand-in for the library's central server: the claim and purchase-order queues of Send Claims
 * (serials), Print Claims (acquisitions) and Print/Send Orders (milstd_claimpr_*, the e-mail
 * sending milstd_milpay_send_po_*, the printing of the list's entries to the printer the connection
 * chose, as AcqFunds keeps it). [claimpr MODE] (mode SERIALSCLAIMPRINTING,
 * ACQUISITIONCLAIMPRINTING or PRINTPOS) holds the queue's formats (format=code2|text|tagflag|method,
 * no tagflag for PRINTPOS) and entries (entry=record|code2|...: for a serial claim
 * issue|claim number|copies|cover date|note, for an acquisitions claim 1 to claim or 0 to cancel).
 * Title, vendor, location, order date, type and number are taken from the record, its bib and the
 * bib's order (an order's number with its check digit); a format's prompt counts its entries. The list is filtered by code2, vendors and
 * locations; deleting, moving to print and sending work on the list last fetched. Claim/Cancel
 * (AcqAndAdmin) queues its claims and cancellations here.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ClaimPrinting extends Part
{
    /** Per session: the queue's mode, and the code2, vendors and locations last fetched. */
    private final Map<Session, String[]> lists = new HashMap<Session, String[]>();
    /** Per session: the entries (server indexes) named for sending. */
    private final Map<Session, List<Integer>> sending = new HashMap<Session, List<Integer>>();
    /** Per session: the print job's copies and claim note flag, and its lines. */
    private final Map<Session, String[]> printing = new HashMap<Session, String[]>();
    private final Map<Session, List<String>> printed = new HashMap<Session, List<String>>();

    ClaimPrinting(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.startsWith("milstd_claimpr_") && !target.startsWith("milstd_milpay_send_po_"))
            return null;
        String[] list = lists.get(session);
        String mode = Targets.str(request, "mode");
        if (target.equals("milstd_claimpr_init"))
        {
            if (data.lines("claimpr " + mode) == null)
                return Reply.error("No claims or orders are queued for " + mode);
            lists.put(session, new String[] { mode, "P", "", "" });
            return formats(mode);
        }
        if (list == null)
            return Reply.error("The claim printing session is not started (milstd_claimpr_init)");
        if (target.equals("milstd_claimpr_getentries"))
        {
            list = new String[] { list[0], Targets.nz(Targets.str(request, "code2")),
                Targets.nz(Targets.str(request, "vendors")), Targets.nz(Targets.str(request, "locations")) };
            lists.put(session, list);
            List<String[]> entries = entries(list);
            int start = CentralServer.parseInt(Targets.str(request, "start_index"), 0);
            int end = Math.min(entries.size(), CentralServer.parseInt(Targets.str(request, "end_index"), entries.size()));
            List<String> lines = new ArrayList<String>();
            for (int i = start; i < end; i++)
                lines.add(i + "|" + line(list[0], entries.get(i)));
            return formats(list[0]).put("total", entries.size()).list("entries", lines);
        }
        if (target.equals("milstd_claimpr_delentries") || target.equals("milstd_claimpr_movetoprint"))
        {
            List<String[]> entries = entries(list);
            String which = Targets.nz(Targets.str(request, "indexlist"));
            List<String> chosen = which.equals("ALL") || target.endsWith("movetoprint") ? null : CentralServer.split(which);
            List<String> queue = new ArrayList<String>();
            for (String line : data.lines("claimpr " + list[0]))
            {
                int i = indexOf(entries, line);
                boolean picked = i >= 0 && (chosen == null || chosen.contains(String.valueOf(i)));
                if (picked && target.endsWith("movetoprint"))
                    queue.add(line.replaceFirst("^(entry=[^|]*)\\|[^|]*", "$1|P"));
                else if (!picked)
                    queue.add(line);
            }
            data.replace("claimpr " + list[0], queue);
            return formats(list[0]);
        }
        if (target.equals("milstd_claimpr_print_init"))
        {
            printing.put(session, new String[] { Targets.nz(Targets.str(request, "num_copies")), Targets.nz(Targets.str(request, "claim_note")) });
            printed.put(session, new ArrayList<String>());
            return Reply.ok();
        }
        if (target.equals("milstd_claimpr_print"))
        {
            // One form an entry and copy: the claim (or order), its record, title, issue and vendor; a
            // purchase order takes no claim note.
            List<String[]> entries = entries(list);
            int i = CentralServer.parseInt(Targets.str(request, "start_index"), -1);
            if (!printing.containsKey(session) || i < 0 || i >= entries.size())
                return Reply.error("No entry " + Targets.str(request, "start_index") + " to print");
            String[] job = printing.get(session);
            String[] e = entries.get(i);
            for (int copy = 0; copy < Math.max(1, CentralServer.parseInt(job[0], 1)); copy++)
            {
                if (job[1].equals("1") && !list[0].equals("PRINTPOS"))
                    printed.get(session).add("CLAIM");
                String what = list[0].equals("SERIALSCLAIMPRINTING") ? at(e, 2)
                            : list[0].equals("PRINTPOS") ? "" : at(e, 2).equals("1") ? "claim" : "cancel";
                printed.get(session).add(e[0] + "  " + title(e[0]) + "  " + what);
                printed.get(session).add("Vendor " + vendor(e[0]) + ", location " + location(e[0]));
                printed.get(session).add("");
            }
            return Reply.ok();
        }
        if (target.equals("milstd_claimpr_print_quit"))
        {
            printing.remove(session);
            List<String> lines = printed.remove(session);
            return lines != null ? server.print(session, lines, true) : Reply.ok();
        }
        if (target.equals("milstd_milpay_send_po_init"))
        {
            sending.put(session, new ArrayList<Integer>());
            return Reply.ok();
        }
        if (target.equals("milstd_milpay_send_po_entry"))
        {
            int i = CentralServer.parseInt(Targets.str(request, "curr_index"), -1);
            if (i < 0 || i >= entries(list).size() || !sending.containsKey(session))
                return Reply.error("No entry " + Targets.str(request, "curr_index") + " to send");
            sending.get(session).add(i);
            return Reply.ok();
        }
        if (target.equals("milstd_milpay_send_po_entries"))
        {
            // Each entry goes to its vendor by e-mail, as the vendor's record addresses it.
            List<String[]> entries = entries(list);
            List<Integer> picked = sending.containsKey(session) ? sending.get(session) : new ArrayList<Integer>();
            if (picked.isEmpty())
                for (int i = 0; i < entries.size(); i++)
                    picked.add(i);
            List<String> messages = new ArrayList<String>();
            for (int i : picked)
            {
                String[] e = entries.get(i);
                String vendor = vendor(e[0]);
                messages.add((list[0].equals("PRINTPOS") ? "Order " : "Claim for ") + e[0] + " sent to " + vendor);
                System.out.println("claimpr: e-mail to vendor " + vendor + ": " + e[0] + " (" + title(e[0]) + ")");
            }
            return Reply.ok().put("total", picked.size()).list("message", messages);
        }
        if (target.equals("milstd_milpay_send_po_quit"))
        {
            sending.remove(session);
            return Reply.ok();
        }
        return null;
    }

    /** The queue's formats, each prompting with the number of its entries. */
    private Reply formats(String mode)
    {
        List<String> formats = new ArrayList<String>();
        int n = 1;
        for (String format : data.values("claimpr " + mode, "format"))
        {
            String[] f = format.split("\\|", -1);
            int count = entries(new String[] { mode, f[0], "", "" }).size();
            formats.add(n++ + "|" + f[0] + "|" + count + " " + f[1] + "|"
                + String.join("|", Arrays.copyOfRange(f, 2, f.length)) + "|" + count);
        }
        return Reply.ok().list("formats", formats);
    }

    /** The queue's entries of the list's code2, vendors and locations, as record|code2|... fields. */
    private List<String[]> entries(String[] list)
    {
        List<String[]> entries = new ArrayList<String[]>();
        for (String entry : data.values("claimpr " + list[0], "entry"))
        {
            String[] e = entry.split("\\|", -1);
            if (e.length > 1 && e[1].equals(list[1]) && limit(list[2], vendor(e[0])) && limit(list[3], location(e[0])))
                entries.add(e);
        }
        return entries;
    }

    private int indexOf(List<String[]> entries, String line)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            if (line.equals("entry=" + String.join("|", entries.get(i))))
                return i;
        }
        return -1;
    }

    private static boolean limit(String limit, String value)
    {
        return limit.trim().length() == 0 || limit.equalsIgnoreCase("ALL")
            || Arrays.asList(limit.trim().split("[,\\s]+")).contains(value);
    }

    /** One entry's line after its index, in the field order of the queue's mode. */
    private String line(String mode, String[] e)
    {
        String rec = e[0];
        String order = order(rec);
        if (mode.equals("SERIALSCLAIMPRINTING"))
            return String.join("|", title(rec), vendor(rec), location(rec), rec, "",
                at(e, 2), at(e, 3), at(e, 4), order, at(e, 5), at(e, 6));
        List<String> o = data.records.get(order);
        String created = o != null ? fix(o, "83") : "";
        String date = created.length() >= 8 ? created.substring(4, 6) + "-" + created.substring(6, 8) + "-" + created.substring(0, 4) : "";
        String number = order.length() > 1 ? order + AcqAndAdmin.checkDigit(order.substring(1)) : order;
        String line = String.join("|", title(rec), vendor(rec), location(rec), date, o != null ? fix(o, "15") : "", number);
        return mode.equals("ACQUISITIONCLAIMPRINTING") ? line + "|" + at(e, 2) : line + "|";
    }

    private static String at(String[] e, int i)
    {
        return i < e.length ? e[i] : "";
    }

    /** The order record itself, or the first order attached to the record's bib. */
    private String order(String rec)
    {
        if (rec.startsWith("o"))
            return rec;
        String bib = link(rec);
        for (Map.Entry<String, List<String>> r : data.records.entrySet())
        {
            if (r.getKey().startsWith("o") && r.getValue() != null && r.getValue().contains("^:" + bib))
                return r.getKey();
        }
        return "";
    }

    private String vendor(String rec)
    {
        List<String> o = data.records.get(order(rec));
        return o != null ? var(o, "v") : "";
    }

    private String location(String rec)
    {
        List<String> r = data.records.get(rec);
        return r == null ? "" : rec.startsWith("c") ? fix(r, "39") : fix(r, "02");
    }

    private String title(String rec)
    {
        List<String> bib = data.records.get(link(rec));
        String t = bib != null ? var(bib, "t") : "";
        // MARC text: "24510|aPride and prejudice /|cJane Austen." gives the subfields' text.
        return t.indexOf('|') >= 0 ? t.substring(t.indexOf('|') + 2).replaceAll("\\|.", " ").trim() : t;
    }

    private String link(String rec)
    {
        List<String> r = data.records.get(rec);
        return r != null ? fix(r, "^") : "";
    }

    private static String fix(List<String> fields, String num)
    {
        for (String f : fields)
        {
            if (f.startsWith(num + ":"))
                return f.substring(num.length() + 1);
        }
        return "";
    }

    /** A variable field's text ("v:1:acme" gives "acme"). */
    private static String var(List<String> fields, String tag)
    {
        String v = fix(fields, tag);
        return v.indexOf(':') >= 0 ? v.substring(v.indexOf(':') + 1) : v;
    }
}
