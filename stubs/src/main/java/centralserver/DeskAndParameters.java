/*
 * Stand-in for the library's central server: the overdues (homeroom) report of Circulation's
 * Overdues Report mode (hrnotices*: the items past their due date, checked out to patrons with a
 * homeroom, in the patron field that the option odue_report names, by the patron's home location),
 * a bib's items for a hold, the holds on a record, and the hold checks and placing (the most holds
 * of [circeos] max_holds; a hold placed is added to the MySQL table holds.holdsplaced, and leaves it
 * when cancelled or filled),
 * and, on a DCB system, the agencies of the site ([dcbagencies]) and the check-in mode and agency
 * of each connection; whether a rental charge of the patron of check-out is still owed; a fine's
 * detail (getdetailfine, and getcheckindetailfine for the fine a check-in assessed).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class DeskAndParameters extends Part
{
    /** The overdues report prepared from the overdue items (hrnoticesprep start), and when. */
    private List<List<String>> prepared;
    private String preparedAt;
    /** The lines of the report processed so far: the server prepares one more each time it is asked. */
    private int processed;
    /** The rows of each connection's last report search (hrnoticessearch). */
    private final Map<Session, List<List<String>>> found = new WeakHashMap<Session, List<List<String>>>();

    /** The DCB check-in mode (dcb_real_checkin, dcb_virtual_checkin) and agency of each connection. */
    final Map<Session, String> dcbMode = new WeakHashMap<Session, String>();
    final Map<Session, String> dcbAgency = new WeakHashMap<Session, String>();

    /** Payment notes of fines, by patron record number and invoice ("1000010|1000123"). */
    private final Map<String, String> paymentNotes = new java.util.concurrent.ConcurrentHashMap<String, String>();

    DeskAndParameters(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("hrchecksharedmemory"))
            return Reply.ok().put("valid", "true");
        if (target.equals("hrnoticesstalenesschk"))
            return staleness(Reply.ok());
        if (target.equals("hrnoticesprep"))
        {
            String function = Targets.nz(Targets.str(request, "function"));
            if (function.equals("start"))
            {
                prepared = overdues();
                preparedAt = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                processed = 0;
                return Reply.ok().put("nbrlines", prepared.size());
            }
            if (function.equals("query"))
            {
                Reply reply = Reply.ok().put("nbrprocessed", processed);
                processed = Math.min(processed + 1, prepared != null ? prepared.size() : 0);
                return reply;
            }
            if (function.equals("cancel"))
                return Reply.ok();
            return Reply.error("hrnoticesprep: unknown function " + function);
        }
        if (target.equals("hrnoticesgetlocations"))
        {
            // code|description|homeroom|homeroom... for each location of the prepared report
            Map<String, List<String>> rooms = new LinkedHashMap<String, List<String>>();
            for (List<String> row : prepared != null ? prepared : new ArrayList<List<String>>())
            {
                List<String> list = rooms.get(row.get(0));
                if (list == null)
                    rooms.put(row.get(0), list = new ArrayList<String>());
                if (!list.contains(row.get(1)))
                    list.add(row.get(1));
            }
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, List<String>> e : rooms.entrySet())
                lines.add(e.getKey() + "|" + description("53", e.getKey()) + "|" + String.join("|", e.getValue()));
            return Reply.ok().list("locations", lines);
        }
        if (target.equals("hrnoticessearch"))
        {
            if (prepared == null)
                return Reply.error("No overdues report has been prepared");
            boolean allLocations = "true".equals(Targets.str(request, "all_locations"));
            boolean allRooms = "true".equals(Targets.str(request, "all_homerooms"));
            List<List<String>> rows = new ArrayList<List<String>>();
            for (List<String> row : prepared)
            {
                if ((allLocations || row.get(0).equals(Targets.str(request, "location")))
                    && (allLocations || allRooms || row.get(1).equals(Targets.str(request, "homeroom"))))
                    rows.add(row);
            }
            found.put(session, rows);
            boolean title = !"false".equals(data.eo("odue_report_title", null));
            return staleness(Reply.ok()).put("numentries", rows.size())
                .put("names", "Location|Homeroom|Patron ID|Patron Name|Barcode|" + (title ? "Title|" : "")
                              + "Due Date|Call Number|Item Price");
        }
        if (target.equals("hrnoticestablefill"))
        {
            List<List<String>> rows = found.get(session);
            if (rows == null)
                return Reply.error("No overdues report search");
            int start = Integer.parseInt(Targets.nz(Targets.str(request, "start")));
            int count = Integer.parseInt(Targets.nz(Targets.str(request, "numlines")));
            boolean title = !"false".equals(data.eo("odue_report_title", null));
            Reply reply = Reply.ok();
            for (int i = start; i < Math.min(rows.size(), start + count); i++)
            {
                List<String> row = new ArrayList<String>(rows.get(i));
                if (!title)
                    row.remove(5);
                reply.list("row" + i, row);
            }
            return reply;
        }
        if (target.equals("showholditemsum"))
        {
            // One row an attached item: location (its code, which a hold's limit location is
            // checked against), call number, status (its due date when it is checked out), the
            // holds on it, and whether it is at a location the login serves.
            String bib = Targets.nz(Targets.str(request, "_recnum")).replaceFirst("^\\.", "");
            if (!data.records.containsKey(bib) && bib.length() > 1)
                bib = bib.substring(0, bib.length() - 1);
            if (data.records.get(bib) == null)
                return Reply.error("No record " + Targets.str(request, "_recnum"));
            Map<String, String> login = data.login(session.username);
            List<String> served = java.util.Arrays.asList(Targets.nz(login != null ? login.get("locations") : "").split(","));
            // On a system with an ASRS, each item's _asrs state too, and the status column is the request's date.
            boolean asrs = "true".equals(data.setting("system", "asrs", "false"));
            List<List<String>> columns = Reply.columns(9);
            for (String line : data.records.get(bib))
            {
                List<String> item = line.startsWith("^:i") ? data.records.get(line.substring(2)) : null;
                if (item == null)
                    continue;
                String location = Targets.nz(value(item, "79:"));
                String due = value(item, "64:");
                int holds = 0;
                for (String hold : data.values("holds", "hold"))
                    holds += hold.split("\\|")[1].equals(line.substring(2)) ? 1 : 0;
                String[] row = { location, Targets.callNumber(item),
                                 due != null ? "DUE " + due.substring(4, 6) + "-" + due.substring(6, 8) + "-" + due.substring(2, 4)
                                             : description("88", Targets.nz(value(item, "88:"))),
                                 String.valueOf(holds), line.substring(2), String.valueOf(served.contains(location)), "true",
                                 text(item, "b:"), AsrsRequests.state(data, line.substring(2)) };
                Reply.add(columns, row);
            }
            String[] names = asrs ? new String[] { "LOCATION", "CALL #", "STATUS", "HOLDS", "_recnum", "_portloca", "_scope", "BARCODE", "_asrs" }
                                  : new String[] { "LOCATION", "CALL #", "STATUS", "HOLDS", "_recnum", "_portloca", "_scope", "BARCODE" };
            return Reply.table(names, asrs ? "location|callnum|date|holdcnt|_recnum|_portloca|_scope|barcode|_asrs"
                                           : "location|callnum|status|holdcnt|_recnum|_portloca|_scope|barcode", columns);
        }
        if (target.equals("viewholdsum"))
        {
            // The Bib-Level or Item-Level Holds tab of a record: one row a hold of [holds] on it, in
            // the order placed, with the patron, pickup location (its code, which Modify Holds
            // selects), dates and status. A hold is needed
            // from the date placed and picked up by its not-wanted-after date unless Modify Holds (or
            // the holdshelf) gave it other dates.
            String id = id(Targets.str(request, "_recnum"));
            if (id == null)
                return Reply.error("No record " + Targets.str(request, "_recnum"));
            String[] names = { "#", "PATRON", "PICKUP AT", "DATE PLACED", "NOT NEEDED BEFORE", "NOT WANTED AFTER", "PICKUP BY", "LIMIT TO",
                               "STATUS", "_patron", "_portloca", "NOTE" };
            List<List<String>> columns = Reply.columns(names.length);
            for (String hold : data.values("holds", "hold"))
            {
                String[] h = java.util.Arrays.copyOf(hold.split("\\|", -1), 10);
                if (!id.equals(h[1]))
                    continue;
                String[] row = { String.valueOf(columns.get(0).size() + 1), text(data.records.get(h[0]), "n:"), h[3],
                                 h[2], Targets.nz(h[8]).isEmpty() ? h[2] : h[8], h[4], Targets.nz(h[7]).isEmpty() ? h[4] : h[7],
                                 Targets.nz(h[9]), Targets.holdStatus(h[5]), h[0], h[3], Targets.nz(h[6]) };
                Reply.add(columns, row);
            }
            return Reply.table(names, "index|text|pickup|calendar1|calendar2|calendar3|calendar4|limloc|status|_patron|_portloca|holdnote", columns);
        }
        if (target.equals("getholdstatus"))
        {
            // An item's status (its due date when checked out) and the holds on it.
            String id = Targets.nz(Targets.str(request, "recnum")).replaceFirst("^\\.", "");
            if (!data.records.containsKey(id) && id.length() > 1)
                id = id.substring(0, id.length() - 1);
            List<String> item = data.records.get(id);
            if (item == null || !id.startsWith("i"))
                return Reply.error("No item " + Targets.str(request, "recnum"));
            String due = value(item, "64:");
            int holds = 0;
            for (String hold : data.values("holds", "hold"))
                holds += hold.split("\\|")[1].equals(id) ? 1 : 0;
            return Reply.ok().put("holdstatus", (due != null ? "DUE " + due.substring(4, 6) + "-" + due.substring(6, 8) + "-" + due.substring(2, 4)
                                                             : description("88", Targets.nz(value(item, "88:"))))
                                                + ", " + holds + (holds == 1 ? " hold" : " holds"));
        }
        if (target.equals("warncurrentalnottouched"))
        {
            // Closing the patron of check-out: "true" while a rental charge (charge type 7) on an item
            // circulated since the patron came up is still owed.
            boolean owed = false;
            for (String fine : data.values("fines", "fine"))
            {
                String[] t = fine.split("\\|", -1);
                owed |= t.length > 5 && t[0].equals(session.patron) && t[3].equals("7")
                        && session.currentItems.contains(t[2]) && CentralServer.parseInt(t[5], 0) > 0;
            }
            return Reply.ok().put("value", String.valueOf(owed));
        }
        if (target.equals("getdetailfine") || target.equals("getcheckindetailfine"))
        {
            // fine=patron|invoice|item|charge type|billed|owed|date: one label: value line each; the
            // charge may be adjusted ('$'), the billed amount is money ('#'), the amount owed a total ('=').
            // Check-in's View Fine asks the same of the fine its check-in assessed.
            String invoice = Targets.nz(Targets.str(request, "invoice"));
            for (String fine : data.values("fines", "fine"))
            {
                String[] t = fine.split("\\|", -1);
                if (!t[1].equals(invoice))
                    continue;
                List<String> item = data.records.get(t[2]);
                String bib = link(item, 'b');
                String[] types = { "", "Manual Charge", "Overdue", "Replacement" };
                List<String> lines = new ArrayList<String>();
                lines.add(" Invoice: " + t[1]);
                lines.add(" Item: " + text(item, "b:"));
                lines.add(" Title: " + text(bib != null ? data.records.get(bib) : null, "t:"));
                lines.add(" Assessed: " + t[6].substring(4, 6) + "-" + t[6].substring(6, 8) + "-" + t[6].substring(0, 4));
                int type = Integer.parseInt(t[3]);
                lines.add("$ " + (type > 0 && type < types.length ? types[type] : "Charge") + ": " + cents(t[4]));
                lines.add("# Amount Billed: " + cents(t[4]));
                lines.add("= Amount Owed: " + cents(t[5]));
                return Reply.ok().put("invoice", t[1]).list("detail_fine", lines);
            }
            return Reply.error("No fine " + invoice);
        }
        if (target.equals("getitemlocations"))
        {
            // The locations of the items a hold on the record may be filled by (the item, or the
            // items of a bibliographic record).
            String id = id(Targets.str(request, "_rec"));
            if (id == null)
                return Reply.error("No record " + Targets.str(request, "_rec"));
            List<String> locations = new ArrayList<String>();
            for (String line : id.startsWith("i") ? java.util.Collections.singletonList("^:" + id) : data.records.get(id))
            {
                String location = line.startsWith("^:i") && data.records.get(line.substring(2)) != null
                                  ? value(data.records.get(line.substring(2)), "79:") : null;
                if (location != null && !locations.contains(location))
                    locations.add(location);
            }
            return Reply.ok().list("itemlocations", locations);
        }
        if (target.equals("getdefaultpickup"))
        {
            // The patron's home library is where a hold is picked up.
            String patron = id(Targets.str(request, "_patron"));
            if (patron == null)
                return Reply.error("No patron " + Targets.str(request, "_patron"));
            return Reply.ok().put("location", Targets.nz(value(data.records.get(patron), "53:"))).put("homepickup", "false");
        }
        if (target.equals("checkmaxholds") || target.equals("patroncanhold") || target.equals("placehold"))
        {
            String patron = id(Targets.str(request, target.equals("checkmaxholds") ? "_recnum"
                                                    : target.equals("patroncanhold") ? "patron" : "_patron"));
            if (patron == null || !patron.startsWith("p"))
                return Reply.error("No patron record");
            int max = Integer.parseInt(data.setting("circeos", "max_holds", "50"));
            int count = 0;
            for (String hold : data.values("holds", "hold"))
                count += hold.startsWith(patron + "|") ? 1 : 0;
            if (count >= max)
                return Reply.error("The patron has the most holds allowed (" + max + ")");
            if (target.equals("checkmaxholds"))
                return Reply.ok().put("loan_rule_max", max - count).put("system_max", max - count);
            String record = id(Targets.str(request, target.equals("patroncanhold") ? "item" : "record"));
            if (record == null)
                return Reply.error("No record " + Targets.str(request, target.equals("patroncanhold") ? "item" : "record"));
            for (String hold : data.values("holds", "hold"))
            {
                if (hold.startsWith(patron + "|" + record + "|"))
                    return Reply.error("The patron already has a hold on " + record);
            }
            if (target.equals("patroncanhold"))
                return Reply.ok();
            String pickup = Targets.nz(Targets.str(request, "pickup")).trim();
            String notWanted = Targets.nz(Targets.str(request, "datenna")).trim();
            Date now = new Date();
            notWanted = notWanted.isEmpty() ? defaultNotWanted(data, now) : notWanted;
            String hold = patron + "|" + record + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(now)
                          + "|" + (pickup.isEmpty() ? Targets.nz(value(data.records.get(patron), "53:")) : pickup)
                          + "|" + notWanted + "|0|" + Targets.nz(Targets.str(request, "holdnote"))
                          + "||" + Targets.nz(Targets.str(request, "datennb")).trim() + "|" + Targets.nz(Targets.str(request, "limloc")).trim();
            data.lines("holds").add("hold=" + hold);
            holdPlaced(hold.split("\\|", -1));
            return Reply.ok();
        }
        if (target.equals("irdcb_local_agency_list"))
        {
            List<String> codes = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (String agency : data.values("dcbagencies", "agency"))
            {
                codes.add(agency.split("\\|", 2)[0]);
                names.add(agency.substring(agency.indexOf('|') + 1));
            }
            return Reply.ok().list("local_agency_codes", codes).list("local_agency_names", names);
        }
        if (target.equals("irdcb_login_agency") || target.equals("irdcb_checkin_mode"))
        {
            boolean login = target.equals("irdcb_login_agency");
            String value = Targets.nz(Targets.str(request, login ? "dcb_login_agency" : "dcb_checkin_mode"));
            if (login ? !data.values("dcbagencies", "agency").stream().anyMatch(a -> a.startsWith(value + "|"))
                      : !value.equals("dcb_real_checkin") && !value.equals("dcb_virtual_checkin"))
                return Reply.error((login ? "No agency " : "No check-in mode ") + value);
            (login ? dcbAgency : dcbMode).put(session, value);
            if (!login)
            {
                // Both DCB modes check items in with no patron present.
                session.checkinMode.clear();
                session.circMode = "checkin";
            }
            return Reply.ok();
        }
        return null;
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("fine") || !method.equals("getPaymentNote") && !method.equals("setPaymentNote"))
            return false;
        String key = body.get("recnum") + "|" + body.get("invoice");
        if (method.equals("setPaymentNote"))
            paymentNotes.put(key, Targets.nz((String) body.get("paymentnote")));
        else
            reply.put("paymentnote", paymentNotes.containsKey(key) ? paymentNotes.get(key) : "");
        return true;
    }

    /** Whether the report of today's overdues exists and whether the prepared report is up to date with it. */
    private Reply staleness(Reply reply)
    {
        List<List<String>> now = overdues();
        reply.put("reportexists", !now.isEmpty()).put("prepexists", prepared != null)
             .put("prepisgood", prepared != null && prepared.equals(now));
        return preparedAt != null ? reply.put("prepdate", preparedAt) : reply;
    }

    /**
     * The overdue items of patrons with a homeroom, by location and homeroom: location, homeroom,
     * patron, patron name, barcode, title, due date, call number, price.
     */
    private List<List<String>> overdues()
    {
        String roomTag = Targets.nz(data.eo("odue_report", null));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        List<List<String>> rows = new ArrayList<List<String>>();
        for (Map.Entry<String, List<String>> record : data.records.entrySet())
        {
            String due = value(record.getValue(), "64:");
            String patron = link(record.getValue(), 'p');
            if (roomTag.isEmpty() || !record.getKey().startsWith("i") || due == null || patron == null
                || due.compareTo(today) >= 0 || data.records.get(patron) == null)
                continue;
            List<String> patronRecord = data.records.get(patron);
            String room = text(patronRecord, roomTag + ":");
            if (room.isEmpty())
                continue;
            String bib = link(record.getValue(), 'b');
            List<String> row = new ArrayList<String>();
            row.add(Targets.nz(value(patronRecord, "53:")));
            row.add(room);
            row.add(patron);
            row.add(text(patronRecord, "n:"));
            row.add(text(record.getValue(), "b:"));
            row.add(text(bib != null ? data.records.get(bib) : null, "t:"));
            row.add(due.substring(4, 6) + "-" + due.substring(6, 8) + "-" + due.substring(0, 4));
            row.add(Targets.callNumber(record.getValue()));
            row.add(Targets.nz(value(record.getValue(), "62:")));
            rows.add(row);
        }
        rows.sort((a, b) -> (a.get(0) + "|" + a.get(1) + "|" + a.get(3)).compareTo(b.get(0) + "|" + b.get(1) + "|" + b.get(3)));
        return rows;
    }

    /**
     * A hold placed (patron|record|placed|pickup|not wanted after|status|note) as the server adds it to
     * the table holdsplaced of the MySQL database holds, which View Outstanding Holds lists: the hold's
     * type (0 bib, 1 item, 2 volume), record, title, patron, item and a status in the words the list
     * reads ("Bib hold, 2 attached items with 1 of 3 holds", "Item hold with 1 of 1 holds"). The
     * hold stands placed without the row where the database cannot be reached.
     */
    private void holdPlaced(String[] h)
    {
        List<String> patron = data.records.get(h[0]);
        List<String> held = data.records.get(h[1]);
        String bib = h[1].startsWith("b") ? h[1] : link(held, 'b');
        List<String> item = h[1].startsWith("i") ? held : null;
        int position = 0;
        for (String hold : data.values("holds", "hold"))
            position += hold.split("\\|")[1].equals(h[1]) ? 1 : 0;
        List<String> bibRecord = bib != null ? data.records.get(bib) : null;
        int items = 0;
        for (String line : bibRecord != null ? bibRecord : new ArrayList<String>())
            items += line.startsWith("^:i") ? 1 : 0;
        String status = h[1].startsWith("i") ? "Item hold with " + position + " of " + position + " holds"
                        : "Bib hold, " + (items == 0 ? "no attached items" : items == 1 ? "1 attached item" : items + " attached items")
                          + " with " + position + " of " + position + " holds";
        String title = text(bibRecord, "t:");
        String author = text(bibRecord, "a:");
        String name = text(patron, "n:");
        SimpleDateFormat dense = new SimpleDateFormat("yyyyMMddHHmmss");
        try (java.sql.Connection connection = PatronLogsAndFtp.mysql(data, "holds");
             java.sql.PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO holdsplaced (nHoldRecNumber, nPatronNumber, nHoldType, nBibRecnum, sHoldIndexRecnum, sItemLocation,"
                 + " sPickupLocation, sTitle, sNormTitle, sPatronName, sNormPatronName, timestampDatePlaced, timestampNNADate,"
                 + " sPatronPhone, sPatronEmail, sCallNum, sHoldPosition, sItemStatus, sHoldNote, sHoldStatus, sNormHoldStatus,"
                 + " sItemBarcode, nTotalAttachedItems, sLongTitle, sNormLongTitle, sLongAuthor, sNormLongAuthor, sMaterialType)"
                 + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"))
        {
            Object[] values = { Integer.valueOf(h[1].substring(1)), Integer.valueOf(h[0].substring(1)), "bij".indexOf(h[1].charAt(0)),
                                bib != null ? Integer.valueOf(bib.substring(1)) : null, bib, Targets.nz(value(item, "79:")), h[3],
                                title, title.toLowerCase(), name, name.toLowerCase(), new java.sql.Timestamp(dense.parse(h[2]).getTime()),
                                h[4].length() >= 8 ? new java.sql.Timestamp(dense.parse((h[4] + "000000").substring(0, 14)).getTime()) : null,
                                text(patron, "t:"), text(patron, "z:"), item != null ? Targets.callNumber(item) : "", String.valueOf(position),
                                item != null ? description("88", Targets.nz(value(item, "88:"))) : "", h[6], status, status.toLowerCase(),
                                text(item, "b:"), items, title, title.toLowerCase(), author, author.toLowerCase(),
                                // High-Demand Holds reads the bib's material type, fixed field 30 (29 where the option says so).
                                value(bibRecord, "29".equals(data.eo("fixfld_for_highdem", null)) ? "29:" : "30:") };
            for (int i = 0; i < values.length; i++)
                insert.setObject(i + 1, values[i]);
            insert.executeUpdate();
        }
        catch (java.sql.SQLException | java.text.ParseException e)
        {
            System.out.println("holdsplaced: " + e.getMessage());
        }
    }

    /** A hold of [holds] (its fields) no longer outstanding, cancelled or filled: gone from holds.holdsplaced. */
    static void holdGone(Data data, String[] h)
    {
        try (java.sql.Connection connection = PatronLogsAndFtp.mysql(data, "holds");
             java.sql.PreparedStatement delete = connection.prepareStatement(
                 "DELETE FROM holdsplaced WHERE nPatronNumber = ? AND nHoldRecNumber = ? AND timestampDatePlaced = ?"))
        {
            delete.setInt(1, Integer.parseInt(h[0].substring(1)));
            delete.setInt(2, Integer.parseInt(h[1].substring(1)));
            delete.setTimestamp(3, new java.sql.Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(h[2]).getTime()));
            delete.executeUpdate();
        }
        catch (java.sql.SQLException | java.text.ParseException e)
        {
            System.out.println("holdsplaced: " + e.getMessage());
        }
    }

    /** The ID of a record the data holds ("p1000010") from a request's form (".p10000103", "p1000010x"), or null. */
    private String id(String recnum)
    {
        String id = Targets.nz(recnum).trim().replaceFirst("^\\.", "");
        if (!data.records.containsKey(id) && id.length() > 1)
            id = id.substring(0, id.length() - 1);
        return data.records.get(id) != null ? id : null;
    }

    /** An amount in cents as money ("150" gives "1.50"). */
    private static String cents(String amount)
    {
        long c = Long.parseLong(amount.trim());
        return c / 100 + "." + String.format("%02d", c % 100);
    }

    /** The description of a fixed-field code ([fixcodes] fixnum|code|description), or the code. */
    private String description(String fixnum, String code)
    {
        for (String line : data.lines("fixcodes") != null ? data.lines("fixcodes") : new ArrayList<String>())
        {
            String[] t = line.split("\\|", 3);
            if (t.length == 3 && t[0].equals(fixnum) && t[1].equals(code))
                return t[2];
        }
        return code;
    }

    /** What follows prefix ("64:", "^:p") in a record's first line that starts with it, or null. */
    private static String value(List<String> record, String prefix)
    {
        for (String line : record != null ? record : new ArrayList<String>())
        {
            if (line.startsWith(prefix))
                return line.substring(prefix.length());
        }
        return null;
    }

    /** The record ID ("p1000010") of a record's first link to a record of a type, or null. */
    private static String link(List<String> record, char type)
    {
        String id = value(record, "^:" + type);
        return id != null ? type + id : null;
    }

    /** The text of a variable field ("n:"), without the occurrence, MARC tag, indicators and subfield codes. */
    private static String text(List<String> record, String tag)
    {
        String line = value(record, tag);
        if (line == null)
            return "";
        String text = line.substring(line.indexOf(':') + 1);
        if (line.startsWith("-") && text.length() > 5)
            text = text.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
        return text;
    }

    /**
     * The not-wanted-after date (yyyyMMdd235959) of a hold placed without one: the system's default
     * days from the date placed (circeos hold_nna_days).
     */
    static String defaultNotWanted(Data data, Date placed)
    {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(placed.getTime()
               + Integer.parseInt(data.setting("circeos", "hold_nna_days", "180")) * 86400000L)) + "235959";
    }
}
