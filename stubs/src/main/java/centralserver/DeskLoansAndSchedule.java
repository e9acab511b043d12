/*
 * Stand-in for the library's central server: the circulation desk's changes to a patron's loans
 * and items (a checked-out item's due date changed, alterduedate; the due date chosen for items
 * just checked out, setduedate, which with "use this date" also holds for the patron's next
 * check-outs; an item claimed returned, claimreturned: item status z and the patron's count of
 * claims returned, fixed field 50; an item marked damaged, changestatus: the status item_damaged_sts names; a check-out
 * message added to an item, insertcheckoutmsg: its message field m) and the library's schedule
 * that the desk's date prompts and calendars read: the days a location is closed
 * ([genrecfile dclosed]: location|MM-DD-YYYY|reason; getcloseddays, by month over the coming year;
 * commoncloseddays: the days every location is closed) and hours open ([genrecfile libhours]:
 * the earliest opening and latest closing time, earliestopentime and latestclosetime; whether a
 * location is open at a time, libopenat; a booking calendar's week of open slots,
 * getweekclosedtable); the date check-ins are dated back to
 * (setbackdate), check-ins' fines waived (checkinfineoptions), due-slip printing turned on (enablePrinting), a
 * due slip's data for a print template (get_dueslip_data) or e-mailed (print_due_slip), Count Use - Patron (usecountpatron)
 * and a text of circulation notices (getcirctext); a homebound patron's rating sheet of the items
 * checked out (printratingsheet, [ratingsheet]); Visitor Check-Out's campuses ([visitingcampus]
 * campus=code|name|scan prompt|checkpin|ncip: getohiolinkcampus, getverifypatron, setcampus);
 * and the patrons linked
 * into a family (Linked Patrons: getfamrecsum, addfamrec, delfamrec, delfamgroup, and the items
 * checked out to those chosen, getlistedpatroncheckouts), each member's record linking to the
 * others (^:p).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DeskLoansAndSchedule extends Part
{
    DeskLoansAndSchedule(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("alterduedate"))
        {
            // A checked-out item's new due date (date, dense), sent back in _duedate.
            String id = data.key(Targets.str(request, "_recnum"));
            String due = Targets.nz(Targets.str(request, "date")).trim();
            List<String> item = data.records.get(id);
            if (item == null || Data.field(item, "^:p") == null)
                return Reply.error("Item " + id + " is not checked out").put("shortmessage", "NOT CHECKED OUT");
            if (due.length() != 14)
                return Reply.error("Due date " + due + " is not a date").put("shortmessage", "BAD DATE");
            Data.set(item, "64:", due);
            return Reply.ok().put("_duedate", due);
        }
        if (target.equals("setduedate"))
        {
            // The due date chosen for items just checked out: date (yyyyMMdd) and, for hourly
            // loans, time (HHmm); reuse=y keeps it for the patron's next check-outs.
            String date = Targets.nz(Targets.str(request, "date")).trim();
            if (date.length() != 8)
                return Reply.error("Due date " + date + " is not a date");
            String due = date + ("y".equals(Targets.str(request, "hourly")) ? Targets.nz(Targets.str(request, "time")) + "00" : "235900");
            for (String recid : Targets.list(request, "recid"))
            {
                List<String> item = data.records.get(data.key(recid));
                if (item != null && Data.field(item, "^:p") != null)
                    Data.set(item, "64:", due);
            }
            session.reuseDueDate = "y".equals(Targets.str(request, "reuse")) ? due : null;
            return Reply.ok();
        }
        if (target.equals("claimreturned"))
        {
            // The item stays on the patron's record, marked claimed returned (status z); the
            // patron's count of claims returned (fixed field 50) goes up by one.
            String id = data.key(Targets.str(request, "_recnum"));
            List<String> item = data.records.get(id);
            if (item == null || Data.field(item, "^:p") == null)
                return Reply.error("Item " + id + " is not checked out");
            List<String> patron = data.records.get("p" + Data.field(item, "^:p"));
            Data.set(item, "88:", "z");
            if (patron != null)
                Data.set(patron, "50:", String.valueOf(CentralServer.parseInt(Data.field(patron, "50:"), 0) + 1));
            return Reply.ok().put("_status", "CLAIMS RETURNED");
        }
        if (target.equals("changestatus"))
        {
            // An item marked damaged: the status the option item_damaged_sts names.
            List<String> item = data.records.get(data.key(Targets.str(request, "recid")));
            if (item == null)
                return Reply.error("Item " + Targets.str(request, "recid") + " does not exist");
            Data.set(item, "88:", Targets.nz(data.eo("item_damaged_sts", null)));
            return Reply.ok();
        }
        if (target.equals("insertcheckoutmsg"))
        {
            // A message for the item's next check-out: its message field (m).
            List<String> item = data.records.get(data.key(Targets.str(request, "recnum")));
            String message = Targets.nz(Targets.str(request, "message")).trim();
            if (item == null || message.isEmpty())
                return Reply.error("No item record selected");
            item.add("m:1:" + message);
            return Reply.ok();
        }
        if (target.equals("getfamrecsum"))
        {
            // The patrons linked to the patron (_recnum) into a family, the patron among them (none
            // when it is linked to no one): each member's record links to every other member (^:p).
            List<String> group = family(data.key(Targets.str(request, "_recnum")));
            if (group.size() < 2)
                group.clear();
            List<String> indexes = new ArrayList<String>(), names = new ArrayList<String>(), barcodes = new ArrayList<String>();
            for (String id : group)
            {
                indexes.add(String.valueOf(indexes.size() + 1));
                names.add(Targets.nz(Targets.varField(data.records.get(id), "n")));
                barcodes.add(Targets.nz(Targets.varField(data.records.get(id), "b")));
            }
            return Reply.ok().put("names", "#|NAME|BARCODE|_recnum").put("coltypes", "index|names|barcode|_recnum")
                             .list("#", indexes).list("NAME", names).list("BARCODE", barcodes).list("_recnum", group)
                             .put("famcount", String.valueOf(group.size()));
        }
        if (target.equals("addfamrec"))
        {
            // Links a patron (_recnum2) into the family of another (_recnum1).
            String first = data.key(Targets.str(request, "_recnum1")), second = data.key(Targets.str(request, "_recnum2"));
            if (!first.startsWith("p") || !second.startsWith("p") || data.records.get(first) == null || data.records.get(second) == null)
                return Reply.error("Only patron records can be linked");
            List<String> group = family(first);
            if (group.contains(second) || !family(second).equals(java.util.Collections.singletonList(second)))
                return Reply.error("Patron " + second + " is already linked to a family");
            for (String member : group)
            {
                data.records.get(member).add("^:" + second);
                data.records.get(second).add("^:" + member);
            }
            return Reply.ok();
        }
        if (target.equals("delfamrec"))
        {
            // Unlinks one patron (_recnum) from its family.
            String id = data.key(Targets.str(request, "_recnum"));
            List<String> group = family(id);
            if (group.size() < 2)
                return Reply.error("Patron " + id + " is not linked to a family");
            for (String member : group)
                unlink(member, group);
            group.remove(id);
            for (String member : group)
                for (String other : group)
                    if (!other.equals(member))
                        data.records.get(member).add("^:" + other);
            return Reply.ok();
        }
        if (target.equals("delfamgroup"))
        {
            // Unlinks the whole family of the patron up at the desk.
            List<String> group = family(Targets.nz(session.patron));
            if (group.size() < 2)
                return Reply.error("The patron is not linked to a family");
            for (String member : group)
                unlink(member, group);
            return Reply.ok().put("message", group.size() + " linked patrons were unlinked.");
        }
        if (target.equals("getlistedpatroncheckouts"))
        {
            // The items checked out to the patrons listed (View Checkouts of linked patrons).
            List<String> indexes = new ArrayList<String>(), names = new ArrayList<String>(), barcodes = new ArrayList<String>();
            List<String> titles = new ArrayList<String>(), callNumbers = new ArrayList<String>(), locations = new ArrayList<String>();
            List<String> dueDates = new ArrayList<String>();
            for (String patron : Targets.list(request, "patrons"))
            {
                String id = data.key(patron);
                for (String checkedOut : data.itemsOf(id))
                {
                    List<String> item = data.records.get(checkedOut);
                    if (Data.field(item, "64:") == null)
                        continue;
                    indexes.add(String.valueOf(indexes.size() + 1));
                    names.add(Targets.nz(Targets.varField(data.records.get(id), "n")));
                    barcodes.add(Targets.nz(Targets.varField(item, "b")));
                    List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
                    titles.add(bib != null ? Targets.titleOf(bib) : "");
                    callNumbers.add(Targets.callNumber(item));
                    locations.add(server.targets.codeDescription("79", Targets.nz(Data.field(item, "79:"))));
                    dueDates.add(Data.field(item, "64:"));
                }
            }
            return Reply.ok().put("names", "#|PATRON|BARCODE|TITLE|CALL #|LOCATION|DUE DATE")
                             .put("coltypes", "index|names|barcode|title|callno|location|calendar1")
                             .list("#", indexes).list("PATRON", names).list("BARCODE", barcodes).list("TITLE", titles)
                             .list("CALL #", callNumbers).list("LOCATION", locations).list("DUE DATE", dueDates);
        }
        if (target.equals("getcloseddays"))
        {
            // The days closed at the item's location (or the location sent) over the coming year,
            // by month: mon1..mon12, each a list of days of the month.
            String location = Targets.str(request, "location");
            if (location == null)
            {
                List<String> item = data.records.get(data.key(Targets.str(request, "recnum")));
                location = item != null ? Targets.nz(Data.field(item, "79:")) : "";
            }
            Calendar today = today(), last = today();
            last.add(Calendar.YEAR, 1);
            List<Set<String>> months = new ArrayList<Set<String>>();
            for (int m = 0; m < 12; m++)
                months.add(new LinkedHashSet<String>());
            for (String[] closed : closedDays())
            {
                Calendar day = day(closed[1]);
                if (closed[0].equals(location.trim()) && day != null && !day.before(today) && day.before(last))
                    months.get(day.get(Calendar.MONTH)).add(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            }
            Reply reply = Reply.ok().put("hourly", "no");
            for (int m = 0; m < 12; m++)
                reply.put("mon" + (m + 1), String.join(",", months.get(m)));
            return reply;
        }
        if (target.equals("commoncloseddays"))
        {
            // The days (month * 100 + day) that every location of the days-closed table is closed.
            List<String[]> rows = closedDays();
            Set<String> locations = new LinkedHashSet<String>();
            for (String[] closed : rows)
                locations.add(closed[0]);
            List<String> common = new ArrayList<String>();
            for (String[] closed : rows)
            {
                Calendar day = day(closed[1]);
                String mmdd = day != null ? String.valueOf((day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH)) : null;
                int at = 0;
                for (String[] other : rows)
                    at += other[1].equals(closed[1]) ? 1 : 0;
                if (mmdd != null && at == locations.size() && !common.contains(mmdd))
                    common.add(mmdd);
            }
            return Reply.ok().list("days_closed", common);
        }
        if (target.equals("earliestopentime") || target.equals("latestclosetime"))
        {
            // The hours open of a location (of every location, none sent; [genrecfile libhours]:
            // location|day|opens|closes, hhmm): the earliest it opens or the latest it closes;
            // blank where it has no hours.
            boolean opens = target.equals("earliestopentime");
            String location = Targets.nz(Targets.str(request, "location")).trim();
            Integer time = null;
            for (String[] hours : rows("genrecfile libhours", 4))
                if (location.isEmpty() || hours[0].equals(location))
                {
                    int t = CentralServer.parseInt(hours[opens ? 2 : 3], opens ? 2400 : 0);
                    time = time == null ? t : opens ? Math.min(time, t) : Math.max(time, t);
                }
            return Reply.ok().put(opens ? "open" : "close", time != null ? String.valueOf(time) : "");
        }
        if (target.equals("libopenat"))
        {
            // Whether a location (any location, none sent) is open at a time (timestamp, dense); a
            // booking's end (flag BookToTimestamp) may fall on the closing time.
            Calendar at = dense(Targets.str(request, "timestamp"));
            if (at == null)
                return Reply.error("Time " + Targets.str(request, "timestamp") + " is not a date");
            return Reply.ok().put("open", String.valueOf(openAt(Targets.nz(Targets.str(request, "location")).trim(), at,
                                                                 "BookToTimestamp".equals(Targets.str(request, "flag")))));
        }
        if (target.equals("getweekclosedtable"))
        {
            // A booking calendar's slots: from start_date, nbr_days days, each day from first_hour
            // to last_hour in slots of minutes_interval; row N holds a flag a day, true where the
            // location is open as the slot begins.
            Calendar start = dense(Targets.str(request, "start_date"));
            int first = CentralServer.parseInt(Targets.str(request, "first_hour"), 0);
            int last = CentralServer.parseInt(Targets.str(request, "last_hour"), 24);
            int interval = Math.max(1, CentralServer.parseInt(Targets.str(request, "minutes_interval"), 60));
            int days = CentralServer.parseInt(Targets.str(request, "nbr_days"), 7);
            if (start == null)
                return Reply.error("Start " + Targets.str(request, "start_date") + " is not a date");
            String location = Targets.nz(Targets.str(request, "location")).trim();
            Reply reply = Reply.ok();
            for (int row = 0; row < (last - first) * 60 / interval; row++)
            {
                List<String> open = new ArrayList<String>();
                for (int d = 0; d < days; d++)
                {
                    Calendar slot = (Calendar) start.clone();
                    slot.set(Calendar.HOUR_OF_DAY, 0);
                    slot.set(Calendar.MINUTE, 0);
                    slot.add(Calendar.DATE, d);
                    slot.add(Calendar.MINUTE, first * 60 + row * interval);
                    open.add(String.valueOf(openAt(location, slot, false)));
                }
                reply.list("row" + row, open);
            }
            return reply;
        }
        if (target.equals("getohiolinkcampus"))
        {
            // Visitor Check-Out: the campuses of the network whose patrons may borrow here.
            List<String> codes = new ArrayList<String>(), names = new ArrayList<String>();
            for (String campus : data.values("visitingcampus", "campus"))
            {
                codes.add(campus.split("\\|", -1)[0]);
                names.add(campus.split("\\|", -1)[1]);
            }
            return Reply.ok().list("campuscode", codes).list("campusname", names);
        }
        if (target.equals("getverifypatron"))
        {
            // How a campus's patrons are asked for and checked: the scan prompt, whether a PIN is
            // asked (checkpin 1) and whether the campus is reached by NCIP.
            for (String campus : data.values("visitingcampus", "campus"))
            {
                String[] c = java.util.Arrays.copyOf(campus.split("\\|", -1), 5);
                if (c[0].equals(Targets.str(request, "campus")))
                    return Reply.ok().put("prompt", Targets.nz(c[2])).put("checkpin", Targets.nz(c[3])).put("ncip", Targets.nz(c[4]));
            }
            return Reply.error("No campus " + Targets.str(request, "campus"));
        }
        if (target.equals("setcampus"))
            // The campus whose patron the connection checks out to next: the stand-in's patrons
            // are all its own, so nothing changes.
            return Reply.ok();
        if (target.equals("printratingsheet"))
        {
            // A homebound patron's rating sheet of the items just checked out: the header (the
            // library's name and address lines 0-6, patron, date, heading, instructions of
            // [ratingsheet]), then a row of column names and a row an item.
            List<String> patron = data.records.get(data.key(Targets.str(request, "patron")));
            if (patron == null)
                return Reply.error("No patron " + Targets.str(request, "patron"));
            List<String> header = new ArrayList<String>();
            header.add(data.setting("system", "libname", ""));
            for (int i = 1; i < 7; i++)
                header.add(data.setting("ratingsheet", "address" + i, ""));
            header.add("Patron: " + Targets.nz(Targets.varField(patron, "n")));
            header.add("Date: " + new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
            header.add(data.setting("ratingsheet", "heading", ""));
            header.add(data.setting("ratingsheet", "instructions", ""));
            Reply reply = Reply.ok().list("header", header).list("row0", java.util.Arrays.asList("Title", "Author", "Barcode", "Rating"));
            int row = 1;
            for (String id : Targets.list(request, "items"))
            {
                List<String> item = data.records.get(data.key(id));
                List<String> bib = item != null ? data.records.get("b" + Data.field(item, "^:b")) : null;
                if (item == null)
                    continue;
                reply.list("row" + row++, java.util.Arrays.asList(bib != null ? Targets.titleOf(bib) : "", bib != null ? Targets.nz(Targets.varField(bib, "a")) : "",
                                                                  Targets.nz(Targets.varField(item, "b")), "1 2 3 4 5"));
            }
            return reply;
        }
        if (target.equals("getcirctext"))
        {
            // A text of circulation notices by its number ([genrecfile circtext]: number|text),
            // e.g. the instructions the Overdues Report prints (system option msg_odreport).
            String number = Targets.nz(Targets.str(request, "textnbr"));
            for (String[] text : rows("genrecfile circtext", 2))
            {
                if (text[0].equals(number))
                    return Reply.ok().list("circtext", java.util.Collections.singletonList(text[1]));
            }
            return Reply.error("No text " + number + " in Text of Circulation Notices");
        }
        if (target.equals("setbackdate"))
        {
            // The date (yyyyMMdd) the connection's check-ins are dated back to; not after today.
            String date = Targets.nz(Targets.str(request, "date")).trim();
            if (date.length() != 8 || date.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0)
                return Reply.error("Backdate " + date + " is not a day up to today");
            session.backdate = date;
            return Reply.ok();
        }
        if (target.equals("checkinfineoptions"))
        {
            // Check In's "Waive charges on items being checked in": value waive (with the initials
            // of the staff who allowed it, when not the login's) or add (charged again).
            String value = Targets.nz(Targets.str(request, "value"));
            if (!value.equals("waive") && !value.equals("add"))
                return Reply.error("Unknown check-in fine option " + value);
            session.waiveCheckinFines = value.equals("waive") ? Targets.nz(Targets.str(request, "initials")) : null;
            return Reply.ok();
        }
        if (target.equals("enablePrinting"))
            // The connection prints due slips from now on (1 graphical, 0 character printing): the
            // client prints them, so nothing changes here.
            return Reply.ok();
        if (target.equals("get_dueslip_data") || target.equals("print_due_slip"))
            return dueSlip(target, request);
        if (target.equals("usecountpatron"))
        {
            // Count Use - Photocopies by Patron: the items scanned next, for the patron brought up,
            // count their photocopies as copy use (fixed field 94) and are not checked out; those
            // counted before are forgotten.
            session.circMode = "usecount:94";
            session.currentItems.clear();
            return Reply.ok();
        }
        return null;
    }

    /** A patron and the patrons its record links to (its family), the patron first. */
    private List<String> family(String patron)
    {
        List<String> group = new ArrayList<String>();
        List<String> record = data.records.get(patron);
        if (record == null || !patron.startsWith("p"))
            return group;
        group.add(patron);
        for (String line : record)
        {
            if (line.startsWith("^:p") && data.records.get(line.substring(2)) != null && !group.contains(line.substring(2)))
                group.add(line.substring(2));
        }
        return group;
    }

    /** Takes away a patron's links to the patrons of a group. */
    private void unlink(String patron, List<String> group)
    {
        for (String member : group)
            data.records.get(patron).remove("^:" + member);
    }

    /** The days-closed table's rows: location, MM-DD-YYYY, reason. */
    private List<String[]> closedDays()
    {
        return rows("genrecfile dclosed", 3);
    }

    private List<String[]> rows(String section, int columns)
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : data.lines(section) != null ? data.lines(section) : new ArrayList<String>())
        {
            String[] row = line.split("\\|", -1);
            for (int i = 0; i < row.length; i++)
                row[i] = row[i].trim();
            if (row.length >= columns)
                rows.add(row);
        }
        return rows;
    }

    /**
     * Whether a location is open at a time: not on one of its days closed and, where it has hours,
     * within those of the day of the week (from its opening to its closing time; with end, after
     * its opening up to its closing time). A location without hours is open on its other days;
     * with no location, whether any location of the two tables is (all are, with none there).
     */
    private boolean openAt(String location, Calendar at, boolean end)
    {
        List<String[]> hours = rows("genrecfile libhours", 4);
        if (location.isEmpty())
        {
            Set<String> locations = new LinkedHashSet<String>();
            for (String[] row : hours)
                locations.add(row[0]);
            for (String[] closed : closedDays())
                locations.add(closed[0]);
            for (String each : locations)
                if (openAt(each, at, end))
                    return true;
            return locations.isEmpty();
        }
        String date = new SimpleDateFormat("MM-dd-yyyy").format(at.getTime());
        for (String[] closed : closedDays())
            if (closed[0].equals(location) && closed[1].equals(date))
                return false;
        String weekday = new SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(at.getTime()).toLowerCase();
        int time = at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE);
        boolean any = false;
        for (String[] row : hours)
        {
            if (!row[0].equals(location))
                continue;
            any = true;
            int opens = CentralServer.parseInt(row[2], 0), closes = CentralServer.parseInt(row[3], 2400);
            if (row[1].equalsIgnoreCase(weekday) && (end ? opens < time && time <= closes : opens <= time && time < closes))
                return true;
        }
        return !any;
    }

    /** A dense time (yyyyMMddHHmmss), or null. */
    static Calendar dense(String time)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setLenient(false);
            Calendar at = Calendar.getInstance();
            at.setTime(format.parse(Targets.nz(time).trim()));
            return at;
        }
        catch (java.text.ParseException e)
        {
            return null;
        }
    }

    /** A date of the days-closed table (MM-DD-YYYY), or null. */
    private static Calendar day(String date)
    {
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            format.setLenient(false);
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(date.trim()));
            return day;
        }
        catch (java.text.ParseException e)
        {
            return null;
        }
    }

    private static Calendar today()
    {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * A patron's due slip through a print template (the desk's Due Slip: Print or Email): the
     * patron (precid) and the items the request lists (itemBarcodeN, titleN, duedateN, N up to
     * slip_count), the patron and the library as its common fields and an item a row.
     * get_dueslip_data hands them to the workstation's template; print_due_slip e-mails the slip
     * (disposition email_patron) to the address given, else the patron's (field z).
     */
    private Reply dueSlip(String target, Map<String, Object> request)
    {
        String precid = Targets.nz(Targets.str(request, "precid"));
        List<String> patron = data.records.get(data.key(precid));
        if (patron == null || !data.key(precid).startsWith("p"))
            return Reply.error("No patron record " + precid);
        String name = Targets.nz(Data.field(patron, "n:1:"));
        List<String> common = new ArrayList<String>();
        common.add("p_name=" + name);
        common.add("p_barcode=" + Targets.nz(Data.field(patron, "b:1:")));
        common.add("library_name=" + data.setting("system", "libname", ""));
        common.add("print_date=" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()));
        Reply reply = Reply.ok().put("patron_lang", "eng").list("common_fields", common);
        int count = CentralServer.parseInt(Targets.str(request, "slip_count"), 0);
        StringBuilder text = new StringBuilder("Items checked out to " + name + ":");
        for (int i = 0; i < count; i++)
        {
            String due = Targets.nz(Targets.str(request, "duedate" + i)).trim();
            if (due.matches("[0-9]{14}"))
                due = due.substring(4, 6) + "-" + due.substring(6, 8) + "-" + due.substring(0, 4);
            List<String> row = new ArrayList<String>();
            row.add("i_barcode=" + Targets.nz(Targets.str(request, "itemBarcode" + i)));
            row.add("b_title=" + Targets.nz(Targets.str(request, "title" + i)));
            row.add("due_date=" + due);
            reply.list("row_" + i, row);
            text.append(" ").append(Targets.nz(Targets.str(request, "title" + i))).append(" (")
                .append(Targets.nz(Targets.str(request, "itemBarcode" + i))).append("), due ").append(due).append(";");
        }
        reply.put("row_count", String.valueOf(count));
        if (target.equals("get_dueslip_data"))
            return reply;
        if (!"email_patron".equals(Targets.str(request, "disposition")))
            return Reply.error("A due slip is printed on the workstation's printer");
        String address = Targets.nz(Targets.str(request, "email_addr")).trim();
        if (address.isEmpty())
            address = Targets.nz(Data.field(patron, "z:1:")).trim();
        if (address.isEmpty())
            return Reply.error(name + " has no e-mail address");
        ProgReg.keepMail(data, java.util.Collections.singletonList(address), "Due slip", text.toString());
        return Reply.ok();
    }
}
