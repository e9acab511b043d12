/*
 * Stand-in for the library's central server: what the circulation desk, the character map and
 * the settings pages of the unified client send beyond the built-in targets. A check-in that
 * fills a waiting hold (the item is trapped for the patron: on the holdshelf, or in transit to
 * the pickup location, where checked in again it goes on the holdshelf) and the warning
 * exchange (getwarning) that tells the operator, unless the connection checks in without filling holds (checkinnoholdsmode), with the hold-shelf or
 * transit slip that the desk prints (printerdata) and the desk's server files (getcircfile: files/NAME, the
 * transit slip's templates boldslip.xml); the flush
 * of check-in transactions; batch check-in of a review file; the homebound patron report; the login's locations (portloca)
 * and a location group by its port number (milstdproto_getuser_portloca, [branch]), and whether it
 * holds a location (milstd_loc_is_in_portloca)
 * and the expired holds that Clear Holdshelf lists and clears; the outstanding holds that View Outstanding Holds
 * lists (outstandingholds, without the holds database: dp1_holdsdb false); whether the system stores Unicode
 * and its diacritics table; for the Settings dialog, the facet display settings of the facet
 * lookup service and the web options files.
 */
package centralserver;

import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.message.FacetLookupMarshaller;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class DeskJobs extends Part
{
    /** The connections that check in without filling holds (checkinnoholdsmode). */
    private static final java.util.Set<Session> noHolds = java.util.Collections.newSetFromMap(new WeakHashMap<Session, Boolean>());

    /** The hold message each connection still has to show (getwarning), by connection. */
    private static final Map<Session, List<String>> pendingWarnings = new WeakHashMap<Session, List<String>>();

    /** The slip to print with that message: its kind, then its name=value lines, by connection. */
    private static final Map<Session, List<String>> pendingSlips = new WeakHashMap<Session, List<String>>();

    DeskJobs(CentralServer server)
    {
        super(server);
    }

    /**
     * Called when an item is checked in: the first hold on the item or its bib that is still
     * waiting (status 0), still wanted (its not-wanted-after date not passed), needed (its
     * not-needed-before date come) and not limited to another location is filled by it.
     * The hold becomes ready for pickup (i) when the item is at the pickup location, else in
     * transit (t), and the item's status (88) says the same
     * (! on holdshelf, t in transit). An item in transit (t) arrives for its hold in transit: checked in at
     * the pickup location (the location of the login's statistics group, [statgroups]) it goes on the
     * holdshelf, elsewhere it stays in transit. Returns the warning reply that starts the exchange, or null
     * when no hold waits.
     */
    static Reply trapHold(Data data, Session session, String item)
    {
        synchronized (noHolds)
        {
            if (noHolds.contains(session))
                return null;
        }
        List<String> fields = data.records.get(item);
        List<String> holds = data.lines("holds");
        if (fields == null || holds == null)
            return null;
        String bib = null;
        for (String line : fields)
        {
            if (line.startsWith("^:b"))
                bib = line.substring(2);
        }
        String location = Targets.nz(Data.field(fields, "79:"));
        boolean transit = "t".equals(Data.field(fields, "88:"));
        List<String> lines = new ArrayList<String>(holds);
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        for (int i = 0; i < lines.size(); i++)
        {
            if (!lines.get(i).startsWith("hold="))
                continue;
            String[] hold = lines.get(i).substring(5).split("\\|", -1);
            // A waiting hold whose not-wanted-after date has passed or not-needed-before date is to come is filled
            // by no item; one limited to a location by no item of another. An item in transit takes a hold in transit.
            if (hold.length < 6 || !hold[5].equals(transit ? "t" : "0") || !(hold[1].equals(item) || hold[1].equals(bib))
                || !transit && (hold[4].length() >= 8 && hold[4].substring(0, 8).compareTo(today) < 0
                || hold.length > 8 && hold[8].length() >= 8 && hold[8].substring(0, 8).compareTo(today) > 0
                || hold.length > 9 && hold[9].length() > 0 && !hold[9].equals(location)))
                continue;
            boolean here = transit ? hold[3].trim().equals(deskLocation(data, session)) : hold[3].equals(location);
            hold[5] = here ? "i" : "t";
            // On the holdshelf it waits to be picked up by today and its location's days in Time
            // to Holdshelf ([genrecfile time2hold] location|days): its pickup-by date.
            List<String> days = data.lines("genrecfile time2hold");
            for (String row : here && days != null ? days : new ArrayList<String>())
            {
                if (row.startsWith(hold[3] + "|"))
                {
                    java.util.Calendar by = java.util.Calendar.getInstance();
                    by.add(java.util.Calendar.DATE, CentralServer.parseInt(row.split("\\|")[1], 0));
                    hold = java.util.Arrays.copyOf(hold, Math.max(8, hold.length));
                    hold[7] = new java.text.SimpleDateFormat("yyyyMMdd").format(by.getTime()) + "235959";
                }
            }
            lines.set(i, "hold=" + String.join("|", hold));
            data.replace("holds", lines);
            for (int f = 0; f < fields.size(); f++)
            {
                if (fields.get(f).startsWith("88:"))
                    fields.set(f, "88:" + (here ? "!" : "t"));
            }
            List<String> patron = data.records.get(hold[0]);
            String name = patron != null ? Targets.nz(varField(patron, "n")) : hold[0];
            String barcode = patron != null ? Targets.nz(varField(patron, "b")) : "";
            String pickup = description(data, "79", hold[3]);
            List<String> message = new ArrayList<String>();
            message.add(here ? "HOLD for " + name + " " + barcode : "IN TRANSIT to " + pickup);
            message.add(here ? "Place the item on the holdshelf; pick up at " + pickup
                             : "Send the item to " + pickup + " for " + name + " " + barcode);
            // The slip the desk's receipt printer prints with the message: a hold-shelf slip, or
            // a transit slip (printerdata name=value lines).
            List<String> slip = new ArrayList<String>();
            slip.add(here ? "holdshelfslip" : "transitslip");
            List<String> bibFields = bib != null ? data.records.get(bib) : null;
            slip.add("v_b_title=" + slipText(bibFields, "t"));
            slip.add("v_b_author=" + slipText(bibFields, "a"));
            slip.add("v_b_call_num=" + slipText(fields, "c"));
            slip.add("v_i_barcode=" + Targets.nz(varField(fields, "b")));
            slip.add("f_i_loc_s=" + location);
            slip.add("v_p_name=" + name);
            slip.add("v_p_barcode=" + barcode);
            slip.add("hold_pickup_loc=" + pickup);
            slip.add("checkin_date=" + new java.text.SimpleDateFormat("MM-dd-yyyy HH:mm").format(new java.util.Date()));
            slip.add("login_stat_group=" + session.username);
            slip.add("f_i_itemstat_short=" + (here ? "!" : "t"));
            slip.add("f_i_itemstat=" + (here ? "ON HOLDSHELF" : "IN TRANSIT"));
            slip.add("transit_dest=" + pickup);
            slip.add("transit_message=" + message.get(1));
            synchronized (pendingWarnings)
            {
                pendingWarnings.put(session, message);
                pendingSlips.put(session, slip);
            }
            System.out.println("hold of " + hold[0] + " on " + hold[1] + " filled by " + item + (here ? "" : ", in transit"));
            return new Reply().put("status", "warning").put("recnum", item);
        }
        return null;
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getwarning"))
        {
            // The first call shows the pending message (an OK box); the answer to it ends the
            // exchange.
            List<String> message;
            List<String> slip;
            synchronized (pendingWarnings)
            {
                message = Targets.str(request, "value") == null ? pendingWarnings.get(session) : null;
                slip = message != null ? pendingSlips.get(session) : null;
                pendingWarnings.remove(session);
                pendingSlips.remove(session);
            }
            if (message == null)
                return new Reply().put("target", "getwarning").put("status", "done");
            Reply reply = new Reply().put("target", "getwarning").put("status", "ok").put("type", "ok")
                                     .put("authenticate", "no").list("message", message);
            if (slip != null)
                reply.put("printer", "yes").put(slip.get(0), "true").list("printerdata", slip.subList(1, slip.size()));
            return reply;
        }
        if (target.equals("milstdproto_getuser_portloca"))
        {
            // A location group by its port number ([branch] locationgroup=number|location codes|name).
            String[] g = locationGroup(Targets.str(request, "portlocaID"));
            if (g != null)
                return Reply.ok().put("desc", g[2]).put("type", "v").list("list", java.util.Arrays.asList(g[1].split(",")));
            return Reply.error("No location group " + Targets.str(request, "portlocaID"));
        }
        if (target.equals("milstd_loc_is_in_portloca"))
        {
            // Whether a location group ([branch]) holds the location: "true" or "false" as status.
            // The administrators' entries (ADMIN, 9998) are edited by those who serve every location.
            String[] g = locationGroup(Targets.str(request, "portlocaID"));
            boolean holds = "9998".equals(Targets.str(request, "portlocaID"))
                            || g != null && java.util.Arrays.asList(g[1].split(",")).contains(Targets.nz(Targets.str(request, "locationCode")).trim());
            return new Reply().put("status", String.valueOf(holds));
        }
        if (target.equals("getcircfile"))
        {
            // A file of the server's circulation files (files/NAME), one line each.
            byte[] file = server.readFile(Targets.nz(Targets.str(request, "filename")));
            if (file == null)
                return Reply.error("No circulation file " + Targets.str(request, "filename") + " on the server");
            return Reply.ok().list("lines", java.util.Arrays.asList(new String(file, StandardCharsets.UTF_8).split("\r?\n")));
        }
        if (target.equals("getportloca"))
        {
            // The locations the login serves ([login] locations=code,code...), all of them when
            // it names none; named as the location group of those locations ([branch]), if any.
            Map<String, String> login = data.login(session.username);
            String codes = login != null ? Targets.nz(login.get("locations")) : "";
            if (codes.length() == 0)
                return Reply.ok().put("desc", "All locations").put("type", "a").list("list", new ArrayList<String>());
            List<String> list = java.util.Arrays.asList(codes.split(","));
            for (String group : data.values("branch", "locationgroup"))
            {
                String[] g = group.split("\\|", 3);
                if (g.length == 3 && g[1].equals(codes))
                    return Reply.ok().put("desc", g[2]).put("type", "v").list("list", list);
            }
            List<String> names = new ArrayList<String>();
            for (String code : list)
                names.add(description(data, "79", code));
            return Reply.ok().put("desc", String.join(", ", names)).put("type", "v").list("list", list);
        }
        if (target.equals("viewexpiredholds") || target.equals("clearexpiredholds"))
            return expiredHolds(session, request, target.equals("clearexpiredholds"));
        if (target.equals("outstandingholds"))
            return outstandingHolds(session, request);
        if (target.equals("gethomebndrptlimits") || target.equals("createhomebndrpt"))
            return homebound(request, target.equals("createhomebndrpt"));
        if (target.equals("invoke_batch_checkin"))
            return batchCheckin(session, request);
        if (target.equals("batch_checkin_progress"))
        {
            // The batch ran when it was invoked: its progress is its result.
            String[] run = batches.get(Targets.nz(Targets.str(request, "progressFile")));
            if (run == null)
                return Reply.ok().put("died", "true");
            return Reply.ok().put("progress", run[0]);
        }
        if (target.equals("batch_checkin_results"))
        {
            String[] run = batches.get(Targets.nz(Targets.str(request, "logFile")));
            if (run == null)
                return Reply.error("No batch check-in log " + Targets.str(request, "logFile"));
            return Reply.ok().list("file", java.util.Arrays.asList(run[1].split("\n")));
        }
        if (target.equals("cancel_batch_checkin"))
            return Reply.ok();
        if (target.equals("checkinnoholdsmode"))
        {
            // Check-In (Do Not Fulfill Holds): items checked in from now on fill no hold.
            synchronized (noHolds)
            {
                if ("yes".equals(Targets.str(request, "checkinnoholds")))
                    noHolds.add(session);
                else
                    noHolds.remove(session);
            }
            return Reply.ok();
        }
        if (target.equals("checkinflush"))
        {
            // Check-ins are written when the item is scanned, so none waits to be flushed.
            return Reply.ok().put("count", session.checkedIn.size());
        }
        if (target.equals("get_wwwoptions_files"))
            return Reply.ok().list("files", data.values("wwwoptions", "file"));
        if (target.equals("get_store_unicode"))
            return Reply.ok().put("store_unicode", data.setting("system", "store_unicode", "false"));
        if (target.equals("get_diacutf8"))
        {
            // The diacritics table: each character the system stores, with the length of its
            // UTF-8 form.
            List<String> file = new ArrayList<String>();
            for (String line : data.values("diacutf8", "chars"))
            {
                for (int i = 0; i < line.length(); )
                {
                    int c = line.codePointAt(i);
                    String s = new String(Character.toChars(c));
                    if (!Character.isWhitespace(c))
                        file.add(s + "|" + s.getBytes(StandardCharsets.UTF_8).length);
                    i += Character.charCount(c);
                }
            }
            if (file.isEmpty())
                return Reply.error("No diacritics table on this server");
            return Reply.ok().list("file", file);
        }
        return null;
    }

    /**
     * The homebound patron report: the items checked out to homebound patrons (patron type, fixed
     * field 47, in the system option home_patron_type), each checked out on its due date less its
     * loan rule's days. gethomebndrptlimits gives the first and last such check-out dates;
     * createhomebndrpt puts the items checked out between start_date and end_date (of one patron
     * when patron is given) into the review file named by filename (its number after three
     * letters). A rating limits them to items rated at least that at check-in, which the data
     * records for none.
     */
    private Reply homebound(Map<String, Object> request, boolean create)
    {
        String range = Targets.nz(data.eo("home_patron_type", null));
        com.taltalix.util.IntegerRange ptypes = new com.taltalix.util.IntegerRange(range);
        String patron = Targets.nz(Targets.str(request, "patron")).toLowerCase().replace(".", "");
        String start = Targets.nz(Targets.str(request, "start_date"));
        String end = Targets.nz(Targets.str(request, "end_date"));
        boolean rated = Targets.str(request, "rating") != null;
        String first = null, last = null;
        List<String> found = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            List<String> item = e.getValue();
            String due = item != null && e.getKey().startsWith("i") ? Data.field(item, "64:") : null;
            String borrower = null;
            for (String f : item != null ? item : new ArrayList<String>())
                if (f.startsWith("^:p"))
                    borrower = f.substring(2);
            List<String> p = borrower != null ? data.records.get(borrower) : null;
            if (due == null || due.length() < 8 || p == null
                || !ptypes.contains(CentralServer.parseInt(Targets.nz(Data.field(p, "47:")), -1)))
                continue;
            java.util.Calendar out = java.util.Calendar.getInstance();
            try { out.setTime(new java.text.SimpleDateFormat("yyyyMMdd").parse(due.substring(0, 8))); }
            catch (java.text.ParseException x) { continue; }
            out.add(java.util.Calendar.DATE, -data.loanDays(data.loanRule(item, p)));
            String date = new java.text.SimpleDateFormat("yyyyMMdd").format(out.getTime()) + "000000";
            first = first == null || date.compareTo(first) < 0 ? date : first;
            last = last == null || date.compareTo(last) > 0 ? date : last;
            if (date.substring(0, 8).compareTo(start.length() >= 8 ? start.substring(0, 8) : "") >= 0
                && (end.length() < 8 || date.substring(0, 8).compareTo(end.substring(0, 8)) <= 0)
                && (patron.length() == 0 || patron.startsWith(borrower)) && !rated)
                found.add(e.getKey());
        }
        if (!create)
        {
            if (first == null)
                return Reply.error("No homebound patron has items checked out");
            return Reply.ok().put("first", first).put("last", last);
        }
        String filename = Targets.nz(Targets.str(request, "filename"));
        int id = filename.length() > 3 ? CentralServer.parseInt(filename.substring(3), 0) : 0;
        if (!server.soap.bool.add(id, found))
            return Reply.error("No review file " + filename);
        System.out.println("homebound report: " + found.size() + " item(s) into review file " + id);
        return Reply.ok().put("count", found.size());
    }

    /** Each batch check-in run by its progress and log file names: its progress (JSON) and its log. */
    private final Map<String, String[]> batches = new java.util.HashMap<String, String[]>();

    /**
     * Batch check-in of the items of a review file: each item is checked in whatever its status,
     * and the holds on it are removed. The run is done at once; its progress and log are kept
     * under the file names the reply gives.
     */
    private Reply batchCheckin(Session session, Map<String, Object> request)
    {
        int id = CentralServer.parseInt(Targets.str(request, "reviewFile"), 0);
        List<String> records;
        try
        {
            records = new ArrayList<String>(server.soap.bool.records(id));
        }
        catch (IllegalArgumentException e)
        {
            return Reply.error("No review file " + id);
        }
        int items = 0, checkedIn = 0, last = 0;
        StringBuilder log = new StringBuilder("Batch check-in of review file " + id + "\n");
        for (String record : records)
        {
            List<String> fields = data.records.get(record);
            if (!record.startsWith("i") || fields == null)
                continue;
            items++;
            last = CentralServer.parseInt(record.substring(1), 0);
            String borrower = null;
            for (String f : fields)
                if (f.startsWith("^:p"))
                    borrower = f.substring(2);
            fields.removeIf(f -> f.startsWith("^:p") || f.startsWith("64:"));
            List<String> holds = data.lines("holds");
            if (holds != null)
            {
                List<String> kept = new ArrayList<String>();
                for (String line : holds)
                    if (!line.startsWith("hold=") || !line.substring(5).split("\\|", -1)[1].equals(record))
                        kept.add(line);
                data.replace("holds", kept);
            }
            if (borrower != null)
                checkedIn++;
            log.append(record).append(borrower != null ? " checked in from " + borrower : " was not checked out").append("\n");
        }
        String name = "batchcheckin." + session.pid + "." + batches.size();
        String progress = "{\"pid\":" + session.pid + ",\"currentItem\":" + last + ",\"itemCount\":" + items
                          + ",\"checkinCount\":" + checkedIn + ",\"completed\":true}";
        batches.put(name + ".progress", new String[] { progress, log.toString() });
        batches.put(name + ".log", new String[] { progress, log.toString() });
        System.out.println("batch check-in of review file " + id + ": " + checkedIn + " of " + items + " item(s) checked in");
        return Reply.ok().put("logFile", name + ".log").put("progressFile", name + ".progress")
                         .put("progress", "{\"pid\":" + session.pid + "}");
    }

    /**
     * The holds that have expired (choice x, or b for both): waiting holds (status 0) whose
     * not-wanted-after date has passed; and those whose pickup time has run out on the holdshelf
     * (choice s, or b): holds ready for pickup (b, j, i) past their pickup-by date (or that date). limloc limits them to a
     * pickup location (padded or not; blank for all, "portloca" for those the login serves). Viewing lists them; clearing also removes them, and an item
     * taken off the holdshelf goes back on the shelf (status -). Each row says what happened:
     * 9 hold expired, 10 pickup time expired when viewed; 1 hold cleared, 2 cleared from the
     * holdshelf when cleared. Its dates and status read as the holds tab shows them, the holdshelf it is on
     * is its pickup location's (none off the holdshelf), and it goes in transit nowhere (none).
     */
    private Reply expiredHolds(Session session, Map<String, Object> request, boolean clear)
    {
        String choice = Targets.nz(Targets.str(request, "choice"));
        String limloc = Targets.nz(Targets.str(request, "limloc")).trim();
        String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
        String[] columns = { "pname", "_patron", "_phone", "title", "callno", "barcode", "_holddate", "_expireddate",
                             "_holdshelf", "_intransit", "_pickup", "_status", "_result" };
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int c = 0; c < columns.length; c++)
            rows.add(new ArrayList<String>());
        int expired = 0, shelf = 0;
        List<String> kept = new ArrayList<String>();
        List<String> holds = data.lines("holds");
        // "portloca": the locations the login serves.
        Map<String, String> login = data.login(session.username);
        List<String> served = java.util.Arrays.asList(login != null ? Targets.nz(login.get("locations")).split(",") : new String[0]);
        for (String line : holds != null ? holds : new ArrayList<String>())
        {
            String[] hold = line.startsWith("hold=") ? line.substring(5).split("\\|", -1) : null;
            boolean onShelf = hold != null && hold.length > 5 && hold[5].length() == 1 && "bji".contains(hold[5]);
            boolean waiting = hold != null && hold.length > 5 && hold[5].equals("0");
            // On the holdshelf, the pickup-by date where it has one.
            String until = onShelf && hold.length > 7 && hold[7].length() > 0 ? hold[7] : hold != null ? hold[4] : "";
            boolean taken = hold != null && until.length() > 0 && until.compareTo(now) < 0
                && (limloc.length() == 0 || limloc.equals(hold[3]) || (limloc.equals("portloca") && served.contains(hold[3])))
                && ((waiting && !choice.equals("s")) || (onShelf && !choice.equals("x")));
            if (!taken)
            {
                kept.add(line);
                continue;
            }
            List<String> patron = data.records.get(hold[0]);
            List<String> held = data.records.get(hold[1]);
            String item = hold[1].startsWith("i") ? hold[1] : null;
            if (onShelf && held != null && hold[1].startsWith("b"))
            {
                for (String f : held)
                {
                    List<String> i = f.startsWith("^:i") ? data.records.get(f.substring(2)) : null;
                    if (i != null && "!".equals(Data.field(i, "88:")))
                        item = f.substring(2);
                }
            }
            List<String> itemFields = item != null ? data.records.get(item) : null;
            String bib = hold[1];
            if (itemFields != null)
                for (String f : itemFields)
                    if (f.startsWith("^:b"))
                        bib = f.substring(2);
            List<String> bibFields = data.records.get(bib);
            String[] values = {
                patron != null ? Targets.nz(varField(patron, "n")) : hold[0], hold[0],
                patron != null ? Targets.nz(varField(patron, "t")) : "",
                bibFields != null ? Targets.nz(title(bibFields)) : "",
                itemFields != null ? Targets.callNumber(itemFields) : "",
                itemFields != null ? Targets.nz(varField(itemFields, "b")) : "",
                shownDate(hold[2]), shownDate(hold[4]), onShelf ? description(data, "79", hold[3]) : "", "",
                description(data, "79", hold[3]), Targets.holdStatus(hold[5]),
                String.valueOf(clear ? (onShelf ? 2 : 1) : (onShelf ? 10 : 9)) };
            for (int c = 0; c < columns.length; c++)
                rows.get(c).add(values[c]);
            if (onShelf)
                shelf++;
            else
                expired++;
            if (clear && onShelf && itemFields != null)
            {
                for (int f = 0; f < itemFields.size(); f++)
                    if (itemFields.get(f).startsWith("88:"))
                        itemFields.set(f, "88:-");
            }
        }
        if (clear)
        {
            data.replace("holds", kept);
            System.out.println("cleared " + expired + " expired hold(s) and " + shelf + " from the holdshelf");
        }
        Reply reply = Reply.ok().put("names", "PATRON|_patron|_phone|TITLE|CALL #|BARCODE|_holddate|_expireddate"
                                              + "|_holdshelf|_intransit|PICKUP AT|_status|_result")
                                .put("coltypes", String.join("|", columns));
        String[] names = { "PATRON", "_patron", "_phone", "TITLE", "CALL #", "BARCODE", "_holddate", "_expireddate",
                           "_holdshelf", "_intransit", "PICKUP AT", "_status", "_result" };
        for (int c = 0; c < columns.length; c++)
            reply.list(names[c], rows.get(c));
        return reply.put("expiredholdcount", expired).put("hshelfcount", clear ? 0 : shelf).put("xshelfcount", clear ? shelf : 0)
                    .put("checkincount", 0).put("newptncount", 0).put("intrancount", 0).put("busycount", 0)
                    .put("timestamp", shownDate(now)).put("message", "");
    }

    /**
     * The holds of [holds] placed before holddate (dense), limited by limloc as Clear Holdshelf's are, sorted
     * by sort_key (calendar1, pname, title, location, status) in sort_order (A or D): their counts (on the
     * holdshelf, on bibs, on items) and the rows start to start + entries, each "row" + its number: date placed,
     * patron (name, barcode), title (call number, barcode of an item), pickup location and not-wanted-after date,
     * status and the hold's note. A search_str gives as first the first row that holds it (-1 for none).
     * Each state (open, poll, run) reads the holds afresh, so the report is ready at once.
     */
    private Reply outstandingHolds(Session session, Map<String, Object> request)
    {
        String limloc = Targets.nz(Targets.str(request, "limloc")).trim();
        String before = Targets.nz(Targets.str(request, "holddate"));
        String key = Targets.nz(Targets.str(request, "sort_key"));
        String search = Targets.nz(Targets.str(request, "search_str")).toLowerCase();
        Map<String, String> login = data.login(session.username);
        List<String> served = java.util.Arrays.asList(login != null ? Targets.nz(login.get("locations")).split(",") : new String[0]);
        List<String[]> rows = new ArrayList<String[]>();
        int shelf = 0, bibs = 0, items = 0;
        List<String> holds = data.lines("holds");
        for (String line : holds != null ? holds : new ArrayList<String>())
        {
            String[] hold = line.startsWith("hold=") ? line.substring(5).split("\\|", -1) : null;
            if (hold == null || hold.length < 7 || (before.length() > 0 && hold[2].compareTo(before) >= 0)
                || !(limloc.length() == 0 || limloc.equals(hold[3]) || (limloc.equals("portloca") && served.contains(hold[3]))))
                continue;
            List<String> patron = data.records.get(hold[0]);
            List<String> held = data.records.get(hold[1]);
            String bib = hold[1];
            if (held != null && hold[1].startsWith("i"))
                for (String f : held)
                    if (f.startsWith("^:b"))
                        bib = f.substring(2);
            List<String> bibFields = data.records.get(bib);
            String desc = bibFields != null ? Targets.nz(title(bibFields)) : hold[1];
            if (held != null && hold[1].startsWith("i"))
                desc += "\u0001" + Targets.callNumber(held) + "\u0001" + Targets.nz(varField(held, "b"));
            rows.add(new String[] { hold[2],
                (patron != null ? Targets.nz(varField(patron, "n")) + "\u0001" + Targets.nz(varField(patron, "b")) : hold[0]),
                desc, description(data, "79", hold[3]) + "\u0001" + shownDate(hold[4]), Targets.holdStatus(hold[5]), hold[6] });
            if (hold[5].length() == 1 && "bji".contains(hold[5]))
                shelf++;
            if (hold[1].startsWith("b"))
                bibs++;
            else if (hold[1].startsWith("i"))
                items++;
        }
        int column = java.util.Arrays.asList("calendar1", "pname", "title", "location", "status").indexOf(key);
        if (column >= 0)
        {
            java.util.Comparator<String[]> order = java.util.Comparator.comparing((String[] r) -> r[column].toLowerCase());
            rows.sort("D".equals(Targets.str(request, "sort_order")) ? order.reversed() : order);
        }
        int start = Integer.parseInt(Targets.str(request, "start"));
        int end = Math.min(rows.size(), start + Integer.parseInt(Targets.str(request, "entries")));
        int first = start;
        if (search.length() > 0)
        {
            first = -1;
            for (int r = 0; r < rows.size() && first < 0; r++)
                if (String.join("\u0001", rows.get(r)).toLowerCase().contains(search))
                    first = r;
        }
        Reply reply = Reply.ok().put("currtime", shownDate(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())))
                                .put("total", rows.size()).put("first", first).put("last", end).put("holdcount", rows.size())
                                .put("shelfcount", shelf).put("bibcount", bibs).put("itemcount", items);
        for (int r = start; r < end; r++)
            reply.list("row" + r, java.util.Arrays.asList(rows.get(r)));
        return reply;
    }

    /**
     * A date (yyyyMMddHHmmss) as the client's date columns show it: day, month and year in the order and
     * with the delimiter of the system's date format ([envvars] datefmt), then the time on a 12-hour clock.
     */
    private String shownDate(String date)
    {
        java.util.Date d = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(date, new java.text.ParsePosition(0));
        String format = data.setting("envvars", "datefmt", "mdymo-da-yy");
        StringBuilder pattern = new StringBuilder();
        for (char c : format.substring(0, 3).toCharArray())
            pattern.append(pattern.length() > 0 ? "'" + format.charAt(5) + "'" : "").append(c == 'y' ? "yyyy" : c == 'm' ? "MM" : "dd");
        return d == null ? date : new java.text.SimpleDateFormat(pattern + " hh:mma", java.util.Locale.US).format(d);
    }

    /** The title of a bib (tag t), without its MARC subfield codes. */
    private static String title(List<String> bib)
    {
        for (String line : bib)
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals("t"))
                return tokens[1].startsWith("-") && tokens[2].length() > 5
                       ? tokens[2].substring(5).replaceAll("\\|[a-z0-9]", " ").trim() : tokens[2];
        }
        return null;
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("facetlookup"))
            return false;
        FacetLookupMarshaller marshaller = new FacetLookupMarshaller();
        if (method.equals("getAllFacetTypes"))
        {
            // [facets] facet=name|displayed|expanded|default order|customized order|customized
            List<FacetTypeDTO> facets = new ArrayList<FacetTypeDTO>();
            for (String line : data.values("facets", "facet"))
            {
                String[] t = java.util.Arrays.copyOf(line.split("\\|", -1), 6);
                facets.add(new FacetTypeStub(t[0], "true".equals(t[1]), "true".equals(t[2]),
                                             CentralServer.parseInt(t[3], 0), CentralServer.parseInt(t[4], 0),
                                             "true".equals(t[5])));
            }
            MessageBody out = new MessageBodyImpl() { };
            marshaller.marshalCollection(out, "allFacetTypes", facets, FacetTypeDTO.class);
            copy(out, reply);
            return true;
        }
        if (method.equals("updateFacetTypes"))
        {
            // The facets sent take the place of those held.
            Collection<FacetTypeDTO> facets = marshaller.unmarshalCollection(messageBody(body), "facetTypes", FacetTypeDTO.class);
            List<String> lines = new ArrayList<String>();
            for (FacetTypeDTO f : facets != null ? facets : new ArrayList<FacetTypeDTO>())
                lines.add("facet=" + f.getDefaultName() + "|" + f.isDisplayed() + "|" + f.isExpanded() + "|"
                          + f.getDefaultOrder() + "|" + f.getCustomizedOrder() + "|" + f.isCustomized());
            data.replace("facets", lines);
            return true;
        }
        return false;
    }

    /** The location of the login's statistics group ([login] statgroup, [statgroups] statgroup=number|location|name), or "". */
    private static String deskLocation(Data data, Session session)
    {
        Map<String, String> login = data.login(session.username);
        for (String group : data.values("statgroups", "statgroup"))
        {
            String[] g = group.split("\\|", -1);
            if (login != null && g.length > 1 && g[0].equals(login.get("statgroup")))
                return g[1].trim();
        }
        return "";
    }

    /** The location group ([branch] locationgroup=number|location codes|name) of a port number, or null. */
    private String[] locationGroup(String number)
    {
        for (String group : data.values("branch", "locationgroup"))
        {
            String[] g = group.split("\\|", 3);
            if (g.length == 3 && g[0].equals(number))
                return g;
        }
        return null;
    }

    /** A variable field's text for a slip: a MARC field without its tag, indicators and subfield codes. */
    static String slipText(List<String> fields, String tag)
    {
        for (String line : fields != null ? fields : new ArrayList<String>())
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals(tag))
            {
                String value = tokens[1].startsWith("-") && tokens[2].length() > 5 ? tokens[2].substring(5) : tokens[2];
                return value.replaceAll("\\|[a-z0-9]", " ").replaceAll(" +", " ").trim();
            }
        }
        return "";
    }

    /** The text of the first variable field with the tag ("tag:occurrence:text"). */
    private static String varField(List<String> fields, String tag)
    {
        for (String line : fields)
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals(tag) && !tokens[1].startsWith("-"))
                return tokens[2];
        }
        return null;
    }

    private static String description(Data data, String fixnum, String code)
    {
        List<String> lines = data.lines("fixcodes");
        for (String line : lines != null ? lines : new ArrayList<String>())
        {
            String[] tokens = line.split("\\|", 3);
            if (tokens.length == 3 && tokens[0].equals(fixnum) && tokens[1].equals(code))
                return tokens[2];
        }
        return code;
    }

    @SuppressWarnings("unchecked")
    private static MessageBody messageBody(Map<String, Object> body)
    {
        MessageBody in = new MessageBodyImpl() { };
        for (Map.Entry<String, Object> e : body.entrySet())
        {
            if (e.getValue() instanceof List)
                in.setStrings(e.getKey(), (List<String>) e.getValue());
            else
                in.setString(e.getKey(), (String) e.getValue());
        }
        return in;
    }

    private static void copy(MessageBody out, Map<String, Object> reply)
    {
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
    }
}
