/*
 * Stand-in for the library's central server: the serial check-in card's box jobs. Claim One and
 * Claim All (milser_claim_box): the boxes of the saved card, each with its claim number, the order
 * and the note, kept in [serclaims] as recnum|card|box|claim|order|date|note. Print Labels and
 * Print Routing Slip for a box's copies (milser_print_labels; print_method 1 labels, 2 routing
 * slips, 0 both), and a routing slip as the XML that a routing-slip print template prints
 * (milser_get_routing_xml). These read the check-in record as the card sends it: the box is the
 * issue field (863..865) whose link subfield 8 ends in the box number from 1, its enumeration and
 * chronology shown with the captions of its pattern field (853..855, same link); the title is the
 * attached bib's; a copy's routees are the routing field 4 of that copy (|c copy, then |i routee
 * |a address |p priority each), in priority order, a patron routee by the patron's name. Labels
 * and slips are printed on the connection's printer (AcqFunds) and handed back for a printer of
 * the workstation. To Bindery's slip: the bind parameter files ([bindparam NAME]: field=label|source
 * lines, source one of title, issues, location, note, copy) (milser_bind_param), a slip block of
 * label and value rows a copy (milser_bindery_slip), its lines as edited (milser_bindery_format_print)
 * and printed (milser_bindery_slip_doprint); a bind file's line a copy, of the same fields
 * (milser_get_bind_line), written to a new bind file or added to one held while it is written
 * (milser_put_a_bind_file, milser_lock_bind_file, milser_append_to_a_bind_file, [bindfile NAME]).
 * Archive Card: the fields the new check-in record takes
 * ([serarchive], milser_archive_options). The claim box's e-claim vendors: the vendor code 2 values
 * (vendor fixed field 140) of vendors claimed electronically ([claimoptions] eclaim_codes,
 * milstd_claim_getclaimoptions), whose claim notes may be longer.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SerialCardBoxes extends Part
{
    SerialCardBoxes(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("milstd_claim_getclaimoptions"))
            return Reply.ok().put("eclaim_codes", data.setting("claimoptions", "eclaim_codes", ""));
        if (target.equals("milser_claim_box"))
            return claim(request);
        if (target.equals("milser_bindpr_slip") || target.equals("milser_bindpr_add_slip"))
            return pullSlip(session, target, request);
        if (target.equals("milser_bind_param") || target.startsWith("milser_bindery_slip") || target.equals("milser_bindery_format_print"))
            return bindery(session, target, request);
        if (target.equals("milser_get_bind_line"))
        {
            // A copy's line of the bind file: the values of the bind parameter file's fields, by "|".
            List<String> fields = data.values("bindparam " + Targets.str(request, "bindparam"), "field");
            List<String> checkin = data.records.get(data.key(Targets.str(request, "recnum")));
            if (fields.isEmpty())
                return Reply.error("No bind parameter file " + Targets.str(request, "bindparam"));
            if (checkin == null)
                return Reply.error("No check-in record " + Targets.str(request, "recnum"));
            List<String> values = new ArrayList<String>();
            for (String field : fields)
                values.add(bindValue(field, checkin, request, CentralServer.parseInt(Targets.str(request, "copy"), 1)));
            return Reply.ok().put("data", String.join("|", values));
        }
        if (target.equals("milser_lock_bind_file") || target.equals("milser_unlock_bind_file"))
        {
            // An existing bind file, held by one connection while a To Bindery adds to it.
            String file = "bindfile " + Targets.nz(Targets.str(request, "file"));
            if (data.lines(file) == null)
                return Reply.error("No bind file " + Targets.str(request, "file"));
            Session holder = data.fileLocks.get(file);
            if (holder != null && holder != session)
                return Reply.error("Bind file " + Targets.str(request, "file") + " is in use by " + holder.username);
            if (target.equals("milser_lock_bind_file"))
                data.fileLocks.put(file, session);
            else
                data.fileLocks.remove(file);
            return Reply.ok();
        }
        if (target.equals("milser_put_a_bind_file") || target.equals("milser_append_to_a_bind_file"))
        {
            // To Bindery's lines written as a new [bindfile NAME] or added to an existing one.
            String name = Targets.nz(Targets.str(request, "filename")).trim();
            List<String> lines = data.lines("bindfile " + name);
            if (name.isEmpty() || name.contains("/"))
                return Reply.error("Invalid bind file name " + name);
            if (target.equals("milser_put_a_bind_file") && lines != null)
                return Reply.error("Bind file " + name + " already exists");
            if (target.equals("milser_append_to_a_bind_file") && lines == null)
                return Reply.error("No bind file " + name);
            List<String> file = lines == null ? new ArrayList<String>() : new ArrayList<String>(lines);
            file.addAll(Targets.list(request, "data"));
            data.replace("bindfile " + name, file);
            return Reply.ok();
        }
        if (target.equals("milser_archive_options"))
            // Archive Card: the fixed fields not copied to the new check-in record, the variable-field tags
            // copied to it besides the card's (2), and those the card's record keeps ([serarchive]).
            return Reply.ok().put("copy_f_list", data.setting("serarchive", "copy_f_list", ""))
                             .put("copy_v_list", data.setting("serarchive", "copy_v_list", ""))
                             .put("archive_v_list", data.setting("serarchive", "archive_v_list", ""));
        boolean print = target.equals("milser_print_labels");
        if (!print && !target.equals("milser_get_routing_xml"))
            return null;
        List<String> checkin = request.containsKey("milrec_fldlist") ? Targets.list(request, "milrec_fldlist")
            : data.records.get(data.key(Targets.str(request, "recnum")));
        int box = CentralServer.parseInt(Targets.str(request, "box_num"), -1) + 1;
        String issue = null, pattern = null;
        for (String line : checkin != null ? checkin : new ArrayList<String>())
        {
            String field = line.startsWith("2:-") ? line.substring(line.indexOf(':', 2) + 1) : "";
            if (issue == null && field.matches("86[345]..\\|8\\d+\\." + box + "\\|.*"))
                issue = field;
        }
        if (issue == null)
            return Reply.error("No box " + box + " on the card of " + Targets.str(request, "recnum"));
        for (String line : checkin)
        {
            if (line.startsWith("2:-") && line.contains(":85" + issue.charAt(2)) && line.contains("|8" + sub(issue, '8').split("\\.")[0] + "|"))
                pattern = line.substring(line.indexOf(':', 2) + 1);
        }
        String title = title(checkin);
        StringBuilder enumeration = new StringBuilder();
        for (char c = 'a'; c <= 'm'; c++)
        {
            String caption = pattern != null ? sub(pattern, c) : null;
            if (sub(issue, c) != null)
                enumeration.append(enumeration.length() > 0 ? " " : "")
                    .append(caption != null && !caption.startsWith("(") ? caption : "").append(sub(issue, c));
        }
        int first = CentralServer.parseInt(Targets.str(request, "start_copy"), CentralServer.parseInt(Targets.str(request, "copy_num"), 1));
        int copies = CentralServer.parseInt(Targets.str(request, "num_copies"), 1);
        int method = CentralServer.parseInt(Targets.str(request, "print_method"), 1);
        List<String> labels = new ArrayList<String>(), slips = new ArrayList<String>(), xml = new ArrayList<String>();
        for (int copy = first; copy < first + copies; copy++)
        {
            labels.add(title);
            labels.add(enumeration + "  c." + copy);
            labels.add("");
            slips.add("ROUTING SLIP  " + title);
            slips.add(enumeration + "  c." + copy);
            xml.add("<routingslip><title>" + Soap.xml(title) + "</title><issue>" + Soap.xml(enumeration.toString()) + "</issue><copy>" + copy + "</copy>");
            for (String routee : routees(checkin, copy))
            {
                slips.add("  [ ] " + routee);
                xml.add("<routee>" + Soap.xml(routee) + "</routee>");
            }
            slips.add("");
            xml.add("</routingslip>");
        }
        if (!print)
            return Reply.ok().list("rsxml", xml);
        List<String> printed = new ArrayList<String>(method != 2 ? labels : slips);
        if (method == 0)
            printed.addAll(slips);
        server.print(session, printed, true);
        return Reply.ok().list("labels", method != 2 ? labels : new ArrayList<String>()).list("routingslip", slips);
    }

    private Reply claim(Map<String, Object> request)
    {
        String recnum = data.key(Targets.str(request, "recnum"));
        List<String> checkin = data.records.get(recnum);
        if (checkin == null)
            return Reply.error("No check-in record " + Targets.str(request, "recnum"));
        int card = CentralServer.parseInt(Targets.str(request, "card"), 0) + 1;
        List<String> boxes = Targets.list(request, "box"), claims = Targets.list(request, "claim");
        List<String> claimed = data.lines("serclaims") != null ? new ArrayList<String>(data.lines("serclaims")) : new ArrayList<String>();
        String date = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        for (int i = 0; i < boxes.size(); i++)
        {
            String link = "|8" + card + "." + (CentralServer.parseInt(boxes.get(i), -1) + 1) + "|";
            boolean onCard = false;
            for (String line : checkin)
                onCard |= line.startsWith("2:-") && line.contains(":86") && line.contains(link);
            if (!onCard)
                return Reply.error("Box " + link.substring(2, link.length() - 1) + " is not on the card of " + recnum);
            claimed.add("claim=" + recnum + "|" + card + "|" + boxes.get(i) + "|" + claims.get(i) + "|"
                + Targets.nz(Targets.str(request, "order_recnum")) + "|" + date + "|" + Targets.nz(Targets.str(request, "note")));
        }
        data.replace("serclaims", claimed);
        return Reply.ok();
    }

    /**
     * A pull slip of the issues to bind: title, location, each issue (enumeration, cover, status),
     * copies and note; printed now, or added to the queue ([pullslips]), which printing all of it
     * prints and empties.
     */
    private Reply pullSlip(Session session, String target, Map<String, Object> request)
    {
        List<String> checkin = data.records.get(data.key(Targets.str(request, "recnum")));
        if (checkin == null)
            return Reply.error("No check-in record " + Targets.str(request, "recnum"));
        List<String> slip = new ArrayList<String>();
        slip.add("PULL SLIP  " + title(checkin));
        slip.add("Location: " + Targets.nz(Data.field(checkin, "40:")) + "  from copy " + Targets.nz(Targets.str(request, "startcopy"))
            + ", " + Targets.nz(Targets.str(request, "totalcopies")) + " copies");
        for (String issue : Targets.list(request, "issues"))
            slip.add("  " + issue.replace('%', ' '));
        slip.add("Note: " + Targets.nz(Targets.str(request, "note")).trim());
        slip.add("");
        if (target.equals("milser_bindpr_add_slip"))
        {
            List<String> queue = data.lines("pullslips") != null ? new ArrayList<String>(data.lines("pullslips")) : new ArrayList<String>();
            queue.addAll(slip);
            if (!request.containsKey("prt_sort"))
            {
                data.replace("pullslips", queue);
                return Reply.ok();
            }
            data.replace("pullslips", new ArrayList<String>());
            slip = queue;
        }
        server.print(session, slip, true);
        return Reply.ok().list("pullslip", slip);
    }

    private Reply bindery(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("milser_bind_param"))
            return Reply.ok().list("params", data.names("bindparam")).put("lib_has_tag", "h");
        List<String> fields = data.values("bindparam " + Targets.str(request, "bindparam"), "field");
        if (target.equals("milser_bindery_slip_doprint"))
        {
            return server.print(session, Targets.list(request, "preview"), true);
        }
        if (fields.isEmpty())
            return Reply.error("No bind parameter file " + Targets.str(request, "bindparam"));
        int first = CentralServer.parseInt(Targets.str(request, "startcopy"), 1);
        int copies = CentralServer.parseInt(Targets.str(request, "totalcopies"), 1);
        List<String> labels = new ArrayList<String>(), values = new ArrayList<String>(), rows = new ArrayList<String>();
        if (target.equals("milser_bindery_format_print"))
        {
            List<String> sentLabels = Targets.list(request, "column1"), sentValues = Targets.list(request, "column2");
            for (int i = 0; i < sentLabels.size(); i++)
                labels.add(String.format("%-12s %s", sentLabels.get(i), i < sentValues.size() ? sentValues.get(i) : ""));
            return Reply.ok().list("binder_slip", labels);
        }
        List<String> checkin = data.records.get(data.key(Targets.str(request, "recnum")));
        if (checkin == null)
            return Reply.error("No check-in record " + Targets.str(request, "recnum"));
        for (int copy = first; copy < first + copies; copy++)
        {
            for (String field : fields)
            {
                labels.add(field.split("\\|", 2)[0]);
                values.add(bindValue(field, checkin, request, copy));
            }
            rows.add(String.valueOf(fields.size()));
        }
        return Reply.ok().list("column1", labels).list("column2", values).list("columnwidths", java.util.Arrays.asList("12", "40"))
            .list("num_in_slip", rows).put("num_in_sep_slip", "0");
    }

    /** A bind parameter field's value ("label|source") for a copy of the card's boxes. */
    private String bindValue(String field, List<String> checkin, Map<String, Object> request, int copy)
    {
        String[] f = field.split("\\|", 2);
        String source = f.length > 1 ? f[1] : "";
        return source.equals("title") ? title(checkin)
            : source.equals("issues") ? Targets.nz(Targets.str(request, "cover_start")) + " - " + Targets.nz(Targets.str(request, "cover_end"))
            : source.equals("location") ? Targets.nz(Data.field(checkin, "40:"))
            : source.equals("note") ? Targets.nz(Targets.str(request, "note"))
            : source.equals("copy") ? String.valueOf(copy) : "";
    }

    /** The routees of a copy: priority, then name (a patron's) or initials and address. */
    private List<String> routees(List<String> checkin, int copy)
    {
        TreeMap<String, String> routees = new TreeMap<String, String>();
        for (String line : checkin)
        {
            if (!line.startsWith("4:") || !String.valueOf(copy).equals(sub(line, 'c')))
                continue;
            String[] parts = line.split("\\|");
            for (int i = 2; i + 2 < parts.length; i += 3)
            {
                String id = parts[i].substring(1), address = parts[i + 1].substring(1), priority = parts[i + 2].substring(1);
                String name = Data.field(data.records.get("p" + id), "n:1:");
                routees.put(String.format("%5s %3d", priority, routees.size()), priority + ". " + (name != null ? name : id + " " + address).trim());
            }
        }
        return new ArrayList<String>(routees.values());
    }

    /** The title of the bib the check-in record is attached to, without MARC tag and subfield codes. */
    private String title(List<String> checkin)
    {
        String bib = Data.field(checkin, "^:b");
        String t = bib != null ? Data.field(data.records.get("b" + bib), "t:") : null;
        return t == null ? "" : t.substring(t.indexOf(':') + 1).replaceFirst("^\\d{3}..", "")
            .replaceAll("\\|[a-z0-9]", " ").replaceAll("[ /:;,.]+$", "").trim();
    }

    /** A subfield's content, or null. */
    static String sub(String field, char code)
    {
        String[] subfields = field.split("\\|");
        for (int i = 1; i < subfields.length; i++)
        {
            if (subfields[i].length() > 0 && subfields[i].charAt(0) == code)
                return subfields[i].substring(1);
        }
        return null;
    }
}
