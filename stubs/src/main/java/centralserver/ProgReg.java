/*
 * Stand-in for the library's central server: what the program registration desk of the unified
 * client sends. A scanned barcode brings up the patron whose barcode field (tag b) holds it (a record
 * number, the patron of that number); the patron's registrations are the registration (tag 3) and
 * waitlist (tag 4) fields of the section records (type s) whose subfield a links the patron, each
 * section under its program (type g).
 * Adding a registration appends such a field to the section (to its waitlist when asked),
 * cancelling one removes it and transferring one moves it to another section of the program; the
 * changes stay in memory. Register checks the patron's blocks (check_pblock, with pr_pblocks: those
 * of PatronLogsAndFtp). A section's tabs: its sessions (tag 2), the sections booked in its room
 * at a session's time, its attendance list, the program's sections to transfer to. The mail server
 * that sends a registration's confirmation and a broadcast to the registrants is a plain stand-in
 * that keeps what was sent ([sentmail]). Change Position moves a place up or down the section's
 * waitlist (change_order).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ProgReg extends Part
{
    ProgReg(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("scan_barcode") || target.equals("scan_viewonly_barcode"))
            return scan(session, Targets.nz(Targets.str(request, "barcode")).trim());
        if (target.equals("scan_viewonly_patron"))
        {
            String id = Targets.nz(Targets.str(request, "recnum")).trim().toLowerCase();
            if (id.startsWith("."))
                id = id.substring(1);
            if (id.length() > 8)
                id = id.substring(0, 8);
            return patronReply(session, id);
        }
        if (target.equals("regdesk_done"))
        {
            session.patron = null;
            return Reply.ok();
        }
        if (target.equals("get_registered"))
            return registered(session, "true".equals(Targets.str(request, "includepastsections")));
        if (target.equals("add_registration"))
            return add(session, request);
        if (target.equals("cancel_registration"))
            return cancel(session, request);
        if (target.equals("modify_entry"))
            return modify(session, request);
        if (target.equals("get_regwaitlist"))
            return regWaitList(recordId(Targets.str(request, "section")), "true".equals(Targets.str(request, "waitlist")), false);
        if (target.equals("getsectionregstatus"))
            return Reply.ok().put("sectionstatus", sectionStatus("s" + Targets.nz(Targets.str(request, "sectionId"))));
        if (target.equals("check_pblock"))
        {
            // Register with patron blocks checked (pr_pblocks): the patron's blocks, which the desk asks to override.
            List<String> blocks = PatronLogsAndFtp.blocks(data, recordId(Targets.str(request, "patron")));
            return blocks == null ? Reply.error("Patron " + Targets.str(request, "patron") + " not found") : Reply.ok().list("blocked", blocks);
        }
        if (target.equals("check_eligibility"))
            return eligibility(Targets.nz(Targets.str(request, "code")), recordId(Targets.str(request, "patron")));
        if (target.equals("get_max_multi_reg_info"))
            return multiRegLimits(recordId(Targets.str(request, "section")), recordId(Targets.str(request, "patron")));
        if (target.equals("get_record_last_updated"))
            return lastUpdated(Targets.str(request, "rectype") + Targets.str(request, "recnum"));
        if (target.equals("get_sessions"))
            return Reply.ok().list("sessions", sessions(recordId(Targets.str(request, "section"))));
        if (target.equals("check_room_conflict"))
            return roomConflict(data.kept("285", Targets.nz(Targets.str(request, "room"))), Targets.nz(Targets.str(request, "start_time")),
                                CentralServer.parseInt(Targets.str(request, "duration"), 0));
        if (target.equals("get_attendlist"))
            return regWaitList(recordId(Targets.str(request, "section")), false, true);
        if (target.equals("get_section_list"))
            return sectionList(recordId(Targets.str(request, "program")));
        if (target.equals("transfer_registration"))
            return transfer(request);
        if (target.equals("change_order"))
            return changeOrder(request);
        if (target.equals("send_reg_confirm_email") || target.equals("send_broadcast"))
            return mail(target, request);
        if (target.equals("get_payment_methods"))
            return Reply.ok().put("payment_method", "{" + data.setting("progreg", "payment_methods", "") + "}");
        return null;
    }

    /** The patron whose barcode (or record number) this is, or a refusal that names it. */
    private Reply scan(Session session, String barcode)
    {
        // A record number (".p10000112", as the desk sends a patron it has just created) is the patron's.
        if (barcode.startsWith(".p"))
            return patronReply(session, recordId(barcode));
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            if (e.getKey().startsWith("p") && barcode.length() > 0 && e.getValue() != null
                && barcode.equalsIgnoreCase(Targets.nz(subfieldless(e.getValue(), "b"))))
                return patronReply(session, e.getKey());
        }
        return error("Barcode " + barcode + " not found");
    }

    private Reply patronReply(Session session, String id)
    {
        List<String> fields = data.records.get(id);
        if (fields == null || !id.startsWith("p"))
            return error("Patron " + id + " not found");
        session.patron = id;
        // Manage Attendance adds a walk-in by the patron's name, record number and barcode.
        return Reply.ok().put("recnum", id).put("pat_name", Targets.nz(subfieldless(fields, "n"))).put("pat_recnum", id)
                         .put("barcode", Targets.nz(subfieldless(fields, "b"))).list("milrec_fldlist", Targets.recordLines(id, fields));
    }

    /**
     * The patron's registrations and waitlist places as a table by columns: program, section
     * location, first session, status (Registered, or the place on the waitlist), and the hidden
     * section record and registration date. Sections whose last session has passed are left out
     * unless past sections are asked for.
     */
    private Reply registered(Session session, boolean past)
    {
        if (session.patron == null)
            return error("No patron");
        String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        List<String> index = new ArrayList<String>(), programs = new ArrayList<String>(),
            locations = new ArrayList<String>(), dates = new ArrayList<String>(), statuses = new ArrayList<String>(),
            recnums = new ArrayList<String>(), regdates = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            if (!e.getKey().startsWith("s") || e.getValue() == null)
                continue;
            List<String> section = e.getValue();
            String first = null, last = null;
            for (String line : section)
            {
                if (line.startsWith("2:"))
                {
                    String start = subfield(line, 'a');
                    if (first == null || start.compareTo(first) < 0)
                        first = start;
                    if (last == null || start.compareTo(last) > 0)
                        last = start;
                }
            }
            if (!past && last != null && last.compareTo(today) < 0)
                continue;
            String program = null;
            for (String line : section)
            {
                if (line.startsWith("^:g"))
                    program = line.substring(2);
            }
            List<String> programRec = program != null ? data.records.get(program) : null;
            int waitPlace = 0;
            for (String line : section)
            {
                boolean wait = line.startsWith("4:");
                if (wait)
                    waitPlace++;
                if (!(line.startsWith("3:") || wait) || !session.patron.equals(subfield(line, 'a')))
                    continue;
                index.add(String.valueOf(index.size() + 1));
                programs.add(programRec != null ? Targets.nz(subfieldless(programRec, "n")) : Targets.nz(program));
                locations.add(description("285", Targets.nz(Data.field(section, "285:"))));
                dates.add(first != null ? first : "");
                statuses.add(wait ? String.valueOf(waitPlace) : "Registered");
                recnums.add(e.getKey());
                regdates.add(subfield(line, 'b'));
            }
        }
        // The columns are named as the desk names those of the rows it adds after a registration.
        return Reply.ok().put("names", "#|Program Name|Location|Start Date|Waitlist Position|Hidden Recnum|Hidden Date")
                         .put("coltypes", "index|program_name|location|calendar|waitlist|_recnum|_date")
                         .list("#", index).list("Program Name", programs).list("Location", locations)
                         .list("Start Date", dates).list("Waitlist Position", statuses)
                         .list("Hidden Recnum", recnums).list("Hidden Date", regdates);
    }

    /**
     * Registers the patron (the one sent, else the connection's) for the section, one field a
     * seat, on the waitlist when asked. Answers the registration dates and waitlist places.
     */
    private Reply add(Session session, Map<String, Object> request)
    {
        String sectionId = recordId(Targets.str(request, "section"));
        String patron = request.containsKey("patron") ? recordId(Targets.str(request, "patron")) : session.patron;
        List<String> section = data.records.get(sectionId);
        if (section == null || !sectionId.startsWith("s"))
            return error("Section " + sectionId + " not found");
        if (patron == null || data.records.get(patron) == null)
            return error("No patron");
        boolean wait = "true".equals(Targets.str(request, "waitlist"));
        int spots = Math.max(1, Integer.parseInt(Targets.nz(Targets.str(request, "spots")).length() > 0
                                                  ? Targets.str(request, "spots") : "1"));
        List<String> notes = Targets.list(request, "notes");
        List<String> dates = new ArrayList<String>(), places = new ArrayList<String>();
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (int i = 0; i < spots; i++)
        {
            // Each seat has its own registration date, a second apart, which tells them apart.
            String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now + i * 1000L));
            String note = notes != null && i < notes.size() ? notes.get(i) : "";
            section.add((wait ? "4" : "3") + ":0:|a" + patron + "|b" + date + (note.length() > 0 ? "|e" + note : ""));
            dates.add(date);
            int place = 0;
            for (String line : section)
            {
                if (line.startsWith("4:"))
                    place++;
            }
            places.add(wait ? String.valueOf(place) : "Registered");
        }
        System.out.println((wait ? "waitlisted " : "registered ") + patron + " for " + sectionId + " x" + spots);
        return Reply.ok().list("registered_date", dates).list("waitlist_position", places);
    }

    /** Removes the patron's registration (or waitlist place) of that date from the section. */
    private Reply cancel(Session session, Map<String, Object> request)
    {
        String sectionId = recordId(Targets.str(request, "section"));
        String patron = request.containsKey("patron") ? recordId(Targets.str(request, "patron")) : session.patron;
        String date = Targets.nz(Targets.str(request, "registered_date"));
        String tag = "true".equals(Targets.str(request, "waitlist")) ? "4:" : "3:";
        List<String> section = data.records.get(sectionId);
        if (section != null)
        {
            for (int i = 0; i < section.size(); i++)
            {
                String line = section.get(i);
                if (line.startsWith(tag) && subfield(line, 'a').equals(patron) && subfield(line, 'b').equals(date))
                {
                    section.remove(i);
                    System.out.println("cancelled " + patron + " from " + sectionId);
                    return Reply.ok();
                }
            }
        }
        List<String> messages = new ArrayList<String>();
        messages.add("No registration of " + patron + " in " + sectionId + " on " + date);
        return new Reply().put("status", "error").list("messages", messages).list("message", messages);
    }

    /**
     * Rewrites the payment and note of the patron's registration (or waitlist place) of that date:
     * paid date (c), amount paid (d), note (e), payment method (f) and payment note (g).
     */
    private Reply modify(Session session, Map<String, Object> request)
    {
        String sectionId = recordId(Targets.str(request, "section"));
        String patron = recordId(Targets.str(request, "patron"));
        String date = Targets.nz(Targets.str(request, "registered_date"));
        String tag = "true".equals(Targets.str(request, "waitlist")) ? "4" : "3";
        List<String> section = data.records.get(sectionId);
        if (section != null)
        {
            for (int i = 0; i < section.size(); i++)
            {
                String line = section.get(i);
                if (line.startsWith(tag + ":") && subfield(line, 'a').equals(patron) && subfield(line, 'b').equals(date))
                {
                    StringBuilder field = new StringBuilder(tag + ":0:|a" + patron + "|b" + date);
                    String[][] parts = { { "c", "paid_date" }, { "d", "amount_paid" }, { "e", "reg_note" },
                                         { "f", "payment_method" }, { "g", "payment_note" } };
                    for (String[] part : parts)
                    {
                        String value = Targets.nz(Targets.str(request, part[1]));
                        if (value.length() > 0 && !value.equals("null"))
                            field.append('|').append(part[0]).append(value);
                    }
                    section.set(i, field.toString());
                    System.out.println("modified " + patron + " in " + sectionId + ": " + field);
                    return Reply.ok();
                }
            }
        }
        return error("No registration of " + patron + " in " + sectionId + " on " + date);
    }

    /**
     * A section's registrations (or waitlist places), a row each: as the section's Register and
     * Waitlist tabs list them (the patron's name, barcode, e-mail and phone, the note, the date
     * registered, amount paid, payment method and note, paid date, and the patron's record), or as
     * Manage Attendance lists the registered (place, name, barcode, note, date registered, amount
     * paid, patron).
     */
    private Reply regWaitList(String sectionId, boolean wait, boolean attendance)
    {
        List<String> section = data.records.get(sectionId);
        if (section == null || !sectionId.startsWith("s"))
            return error("Section " + sectionId + " not found");
        Reply reply = Reply.ok();
        int total = 0;
        for (String line : section)
        {
            if (!line.startsWith(wait ? "4:" : "3:"))
                continue;
            String patron = subfield(line, 'a');
            List<String> fields = data.records.get(patron);
            List<String> row = new ArrayList<String>();
            if (attendance)
                row.add(String.valueOf(total + 1));
            for (String tag : attendance ? new String[] { "n", "b" } : new String[] { "n", "b", "z", "t" })
                row.add(fields != null ? Targets.nz(subfieldless(fields, tag)) : "");
            row.add(subfield(line, 'e'));
            row.add(subfield(line, 'b'));
            row.add(subfield(line, 'd').length() > 0 ? subfield(line, 'd') : "0");
            if (!attendance)
            {
                row.add(subfield(line, 'f'));
                row.add(subfield(line, 'g'));
                row.add(subfield(line, 'c'));
            }
            row.add(patron);
            reply.list("row" + total++, row);
        }
        return reply.put("total", String.valueOf(total));
    }

    /**
     * Whether a section takes registrations: noreg when its program takes none (fixed field 283
     * not t or m) or it has no sessions, regclosed when its status (286) is c, sectionfull when
     * its registrations fill its seats (288), else register.
     */
    private String sectionStatus(String sectionId)
    {
        List<String> section = data.records.get(recordId(sectionId));
        if (section == null)
            return "inactive";
        String program = null;
        int sessions = 0, registered = 0;
        for (String line : section)
        {
            if (line.startsWith("^:g"))
                program = line.substring(2);
            sessions += line.startsWith("2:") ? 1 : 0;
            registered += line.startsWith("3:") ? 1 : 0;
        }
        List<String> programRec = program != null ? data.records.get(program) : null;
        String possible = programRec != null ? Targets.nz(Data.field(programRec, "283:")) : "";
        if (!(possible.equals("t") || possible.equals("m")) || sessions == 0)
            return "noreg";
        if ("c".equals(Data.field(section, "286:")))
            return "regclosed";
        return registered >= CentralServer.parseInt(Data.field(section, "288:"), 0) ? "sectionfull" : "register";
    }

    /**
     * Whether the patron may enrol under the program's eligibility code: the code's row of the
     * Patron Eligibility table ([genrecfile eligibility]: code|description|patron types|PCODE1|
     * PCODE2|PCODE3|PCODE4|agency|age|home libraries, each a list of values and ranges, empty for
     * any) admits the patron whose fixed fields (47, 44, 45, 46, 126, 158, the age from 51's birth
     * date, 53) it holds; a code with no row admits all.
     */
    private Reply eligibility(String code, String patron)
    {
        List<String> fields = data.records.get(patron);
        String[] names = { "Patron type", "PCODE1", "PCODE2", "PCODE3", "PCODE4", "Agency", "Age", "Home library" };
        String born = Targets.nz(Data.field(fields, "51:"));
        String age = born.length() >= 8
            ? String.valueOf((Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) - CentralServer.parseInt(born.substring(0, 8), 0)) / 10000) : "";
        String[] values = { Data.field(fields, "47:"), Data.field(fields, "44:"), Data.field(fields, "45:"), Data.field(fields, "46:"),
                            Data.field(fields, "126:"), Data.field(fields, "158:"), age, Data.field(fields, "53:") };
        for (String line : data.lines("genrecfile eligibility") != null ? data.lines("genrecfile eligibility") : new ArrayList<String>())
        {
            String[] rule = java.util.Arrays.copyOf(line.split("\\|", -1), 10);
            if (!rule[0].equals(code))
                continue;
            List<String> reasons = new ArrayList<String>();
            for (int i = 0; i < names.length; i++)
            {
                if (!admits(Targets.nz(rule[i + 2]).trim(), Targets.nz(values[i]).trim()))
                    reasons.add(names[i] + " " + Targets.nz(values[i]).trim() + " is not eligible for " + code);
            }
            return reasons.isEmpty() ? Reply.ok() : new Reply().put("status", "blocked").list("block_reasons", reasons);
        }
        return Reply.ok();
    }

    /** Whether a list of values and ranges ("0,2", "18-65", "main,west") holds a value; an empty one holds all. */
    private static boolean admits(String list, String value)
    {
        if (list.isEmpty())
            return true;
        for (String part : list.split(","))
        {
            String[] range = part.trim().split("-", 2);
            int number = CentralServer.parseInt(value, -1);
            if (part.trim().equals(value) || range.length == 2 && number >= 0
                && CentralServer.parseInt(range[0], Integer.MAX_VALUE) <= number && number <= CentralServer.parseInt(range[1], -1))
                return true;
        }
        return false;
    }

    /**
     * How many more seats the patron may take in the section, smallest limit first: the seats a
     * patron may hold in one section ([progreg] multireg_section) less those the patron holds, and
     * the section's seats (288) not yet taken.
     */
    private Reply multiRegLimits(String sectionId, String patron)
    {
        List<String> section = data.records.get(sectionId);
        if (section == null)
            return error("Section " + sectionId + " not found");
        int mine = 0, taken = 0;
        for (String line : section)
        {
            taken += line.startsWith("3:") ? 1 : 0;
            mine += line.startsWith("3:") && subfield(line, 'a').equals(patron) ? 1 : 0;
        }
        int perPatron = Math.max(0, CentralServer.parseInt(data.setting("progreg", "multireg_section", "1"), 1) - mine);
        int free = Math.max(0, CentralServer.parseInt(Data.field(section, "288:"), 0) - taken);
        List<String> types = new ArrayList<String>(), values = new ArrayList<String>();
        types.add(perPatron <= free ? "multireg_section" : "max_waitlist");
        values.add(String.valueOf(Math.min(perPatron, free)));
        types.add(perPatron <= free ? "max_waitlist" : "multireg_section");
        values.add(String.valueOf(Math.max(perPatron, free)));
        return Reply.ok().list("limittypes", types).list("limitvalues", values);
    }

    /** A section's sessions (its fields 2: |a start, |b minutes), "start|minutes" each. */
    private List<String> sessions(String sectionId)
    {
        List<String> sessions = new ArrayList<String>();
        List<String> section = data.records.get(sectionId);
        for (String line : section != null ? section : new ArrayList<String>())
        {
            if (line.startsWith("2:"))
                sessions.add(subfield(line, 'a') + "|" + subfield(line, 'b'));
        }
        return sessions;
    }

    /**
     * The record numbers, comma-separated, of the sections in the room (fixed field 285) that are
     * not cancelled (286 c) and hold a session overlapping the time from start for the minutes.
     */
    private Reply roomConflict(String room, String start, int minutes)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        List<String> sections = new ArrayList<String>();
        try
        {
            long from = format.parse(start).getTime(), to = from + minutes * 60000L;
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
            {
                if (!e.getKey().startsWith("s") || e.getValue() == null || !room.equals(Data.field(e.getValue(), "285:"))
                    || "c".equals(Data.field(e.getValue(), "286:")))
                    continue;
                for (String session : sessions(e.getKey()))
                {
                    String[] s = session.split("\\|");
                    long begin = format.parse(s[0]).getTime();
                    if (begin < to && from < begin + CentralServer.parseInt(s[1], 0) * 60000L && !sections.contains(e.getKey().substring(1)))
                        sections.add(e.getKey().substring(1));
                }
            }
        }
        catch (java.text.ParseException e)
        {
            return error("Bad start time " + start);
        }
        return Reply.ok().put("conflict", String.join(",", sections));
    }

    /** A program's sections, a row each: the section, its location, seats left, waitlist length, first session, instructor (field 290). */
    private Reply sectionList(String programId)
    {
        Reply reply = Reply.ok();
        int rows = 0;
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            List<String> section = e.getValue();
            if (!e.getKey().startsWith("s") || section == null || !section.contains("^:" + programId))
                continue;
            int taken = 0, waiting = 0;
            String first = "";
            for (String line : section)
            {
                taken += line.startsWith("3:") ? 1 : 0;
                waiting += line.startsWith("4:") ? 1 : 0;
                if (line.startsWith("2:") && (first.isEmpty() || subfield(line, 'a').compareTo(first) < 0))
                    first = subfield(line, 'a');
            }
            List<String> row = new ArrayList<String>();
            row.add(e.getKey());
            row.add(description("285", Targets.nz(Data.field(section, "285:"))));
            row.add(String.valueOf(Math.max(0, CentralServer.parseInt(Data.field(section, "288:"), 0) - taken)));
            row.add(String.valueOf(waiting));
            row.add(first);
            row.add(Targets.nz(subfieldless(section, "290")));
            reply.list("row" + rows++, row);
        }
        return reply.put("rows", String.valueOf(rows));
    }

    /** Moves the patron's registration (or waitlist place) of that date to the new section, as a registration there. */
    private Reply transfer(Map<String, Object> request)
    {
        String from = recordId(Targets.str(request, "old_section")), to = recordId(Targets.str(request, "new_section"));
        String patron = recordId(Targets.str(request, "patron"));
        String date = Targets.nz(Targets.str(request, "registered_date"));
        String tag = "true".equals(Targets.str(request, "waitlist")) ? "4:" : "3:";
        List<String> old = data.records.get(from), target = data.records.get(to);
        if (old == null || target == null || !to.startsWith("s"))
            return error("Section " + (old == null ? from : to) + " not found");
        if ("sectionfull".equals(sectionStatus(to)))
            return new Reply().put("status", "error").list("messages", java.util.Collections.singletonList("Section " + to + " is full"));
        for (int i = 0; i < old.size(); i++)
        {
            String line = old.get(i);
            if (line.startsWith(tag) && subfield(line, 'a').equals(patron) && subfield(line, 'b').equals(date))
            {
                old.remove(i);
                target.add("3" + line.substring(1));
                System.out.println("transferred " + patron + " from " + from + " to " + to);
                return Reply.ok();
            }
        }
        return new Reply().put("status", "error").list("messages", java.util.Collections.singletonList("No registration of " + patron + " in " + from + " on " + date));
    }

    /** Moves the section's waitlist place old_index to new_index (both from 1), the places between closing up. */
    private Reply changeOrder(Map<String, Object> request)
    {
        String sectionId = recordId(Targets.str(request, "section"));
        List<String> section = data.records.get(sectionId);
        if (section == null || !sectionId.startsWith("s"))
            return error("Section " + sectionId + " not found");
        List<Integer> slots = new ArrayList<Integer>();
        List<String> waiting = new ArrayList<String>();
        for (int i = 0; i < section.size(); i++)
        {
            if (section.get(i).startsWith("4:"))
            {
                slots.add(i);
                waiting.add(section.get(i));
            }
        }
        int from = CentralServer.parseInt(Targets.str(request, "old_index"), 0), to = CentralServer.parseInt(Targets.str(request, "new_index"), 0);
        if (from < 1 || to < 1 || from > waiting.size() || to > waiting.size())
            return error("No waitlist place " + from + " or " + to + " in " + sectionId);
        waiting.add(to - 1, waiting.remove(from - 1));
        for (int i = 0; i < slots.size(); i++)
            section.set(slots.get(i), waiting.get(i));
        System.out.println("moved waitlist place " + from + " to " + to + " in " + sectionId);
        return Reply.ok();
    }

    /**
     * The mail server's plain stand-in: a registration's confirmation to the patron's e-mail
     * (field z), or a message broadcast to the addresses given, kept in [sentmail] as
     * "to|subject|text" lines.
     */
    private Reply mail(String target, Map<String, Object> request)
    {
        List<String> to = new ArrayList<String>();
        String subject, text;
        if (target.equals("send_broadcast"))
        {
            to.addAll(Targets.list(request, "email_addrs"));
            subject = Targets.nz(Targets.str(request, "subject"));
            text = Targets.nz(Targets.str(request, "message"));
        }
        else
        {
            List<String> patron = data.records.get(recordId(Targets.str(request, "patron")));
            String address = patron != null ? Targets.nz(subfieldless(patron, "z")) : "";
            if (address.isEmpty())
                return Reply.ok().put("err_msg", "The patron has no e-mail address; no confirmation sent");
            to.add(address);
            subject = "Registration confirmation";
            text = Targets.str(request, "reg_cnt") + " registered, " + Targets.str(request, "waitlist_cnt") + " waitlisted in "
                   + recordId(Targets.str(request, "section"));
        }
        if (to.isEmpty())
            return error("No addresses to send to");
        keepMail(data, to, subject, text);
        return Reply.ok();
    }

    /**
     * The mail server's plain stand-in, which the other parts' mail goes to as well: a message sent
     * to each address is kept in [sentmail] as a "to|subject|text" line (its lines joined by spaces).
     */
    static void keepMail(Data data, List<String> to, String subject, String text)
    {
        List<String> sent = data.lines("sentmail") != null ? new ArrayList<String>(data.lines("sentmail")) : new ArrayList<String>();
        for (String address : to)
            sent.add(address + "|" + subject + "|" + text.replace('\n', ' '));
        data.replace("sentmail", sent);
        System.out.println("mailed " + subject + " to " + to);
    }

    /** When the record was last updated (its fixed field 84), in seconds since 1970. */
    private Reply lastUpdated(String id)
    {
        List<String> fields = data.records.get(recordId(id));
        if (fields == null)
            return error("Record " + id + " not found");
        try
        {
            Date updated = new SimpleDateFormat("yyyyMMddHHmmss").parse(Targets.nz(Data.field(fields, "84:")));
            return Reply.ok().put("timestamp", String.valueOf(updated.getTime() / 1000));
        }
        catch (java.text.ParseException e)
        {
            return Reply.ok().put("timestamp", "0");
        }
    }

    /** A refusal whose message the desk shows line by line. */
    private static Reply error(String message)
    {
        List<String> lines = new ArrayList<String>();
        lines.add(message);
        return new Reply().put("status", "error").list("message", lines);
    }

    /** The record key of a record ID as the client writes it (".s1000040a" or "s1000040"). */
    private static String recordId(String id)
    {
        id = Targets.nz(id).trim().toLowerCase();
        if (id.startsWith("."))
            id = id.substring(1);
        return id.length() > 8 ? id.substring(0, 8) : id;
    }

    /** The contents of subfield code of a field line ("3:0:|ap1000010|b..."), or "". */
    private static String subfield(String line, char code)
    {
        for (String part : line.split("\\|"))
        {
            if (part.length() > 0 && part.charAt(0) == code && line.indexOf("|" + part) >= 0)
                return part.substring(1);
        }
        return "";
    }

    /** The text of the first variable field with the tag, with no subfield codes. */
    private static String subfieldless(List<String> fields, String tag)
    {
        for (String line : fields)
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals(tag))
            {
                String text = tokens[2];
                if (tokens[1].startsWith("-") && text.length() > 5)
                    text = text.substring(5);
                return text.replaceAll("\\|[a-z0-9]", " ").trim();
            }
        }
        return null;
    }

    /** The description of a fixed-field code ([fixcodes]), or the code. */
    private String description(String fixnum, String code)
    {
        for (String line : data.lines("fixcodes"))
        {
            String[] tokens = line.split("\\|", 3);
            if (tokens.length == 3 && tokens[0].equals(fixnum) && tokens[1].equals(code))
                return tokens[2];
        }
        return code;
    }
}
