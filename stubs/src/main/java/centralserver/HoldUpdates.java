/*
 * Stand-in for the library's central server: the changes to holds ([holds] hold=patron|record
 * held|date placed|pickup location|not wanted after|status|note|pickup by|not needed before|limit location) that a patron's Holds tab and a
 * record's holds tabs send: a hold cancelled (cancelhold: gone from [holds], logged in
 * [holdscancellog]), modified (modifyhold: pickup location, not-wanted-after date, note, not-needed-before date, limit location), moved
 * in its record's queue (changeholdorder) or to another record (transferholds), and the
 * pickup-by date of one on the holdshelf (getpickupdate; modifyhold changes it); a lost item's holds removed (removeholds); the records Add
 * Holds busied, freed when it closes (clearholdsum). With multi-bib holds (multi_bibhold), a
 * bib's hold cancelled or modified leaves its patron's record busy for the connection, which
 * frees the patrons it changed when it is done (milrec_unbusy_records).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class HoldUpdates extends Part
{
    HoldUpdates(CentralServer server)
    {
        super(server);
    }

    /** A hold gone from [holds], logged in [holdscancellog] with the reason. */
    private void cancel(Session session, String hold, String reason)
    {
        data.lines("holds").remove("hold=" + hold);
        String[] h = java.util.Arrays.copyOf(hold.split("\\|", -1), 7);
        List<String> log = data.lines("holdscancellog") != null ? data.lines("holdscancellog") : new ArrayList<String>();
        log.add("hold=" + h[0] + "|" + h[1] + "|" + h[2] + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|"
                + session.username + "|" + Targets.nz(session.program) + "|" + h[3] + "||" + reason);
        data.replace("holdscancellog", log);
        DeskAndParameters.holdGone(data, h);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("cancelhold"))
        {
            // The hold placed on the date on the record, of the patron named (a record's holds
            // tabs) or of the patron up (a patron's Holds tab).
            String patron = Targets.str(request, "_patron") != null ? data.key(Targets.str(request, "_patron")) : session.patron;
            String hold = hold(patron, data.key(Targets.str(request, "_recnum")), Targets.nz(Targets.str(request, "date")));
            if (hold == null)
                return Reply.error("No hold of " + patron + " placed " + Targets.str(request, "date") + " on " + Targets.str(request, "_recnum"));
            String[] h = hold.split("\\|", -1);
            cancel(session, hold, "Cancelled by staff");
            busyPatron(session, h);
            System.out.println("hold of " + patron + " on " + h[1] + " cancelled");
            return Reply.ok();
        }
        if (target.equals("modifyhold"))
        {
            // Modify Holds: the hold's pickup location, not-wanted-after date, note, not-needed-before
            // date and limit location as sent.
            String hold = hold(data.key(Targets.str(request, "_patron")), data.key(Targets.str(request, "_recnum")),
                               Targets.nz(Targets.str(request, "dateplaced")));
            if (hold == null)
                return Reply.error("No hold of " + Targets.str(request, "_patron") + " placed " + Targets.str(request, "dateplaced")
                                   + " on " + Targets.str(request, "_recnum"));
            String[] parts = hold.split("\\|", -1);
            String[] h = java.util.Arrays.copyOf(parts, Math.max(10, parts.length));
            // A blank pickup location (none chosen) leaves the hold's.
            h[3] = Targets.nz(Targets.str(request, "pickup")).trim().length() > 0 ? Targets.str(request, "pickup").trim() : h[3];
            // A not-wanted-after date cleared gets the system's default, as a hold placed without one.
            String notWanted = Targets.str(request, "datenna");
            h[4] = notWanted == null ? h[4] : notWanted.trim().isEmpty() ? DeskAndParameters.defaultNotWanted(data, new java.util.Date()) : notWanted.trim();
            h[6] = Targets.str(request, "holdnote") != null ? Targets.str(request, "holdnote") : Targets.nz(h[6]);
            // A hold on the holdshelf keeps the pickup-by date it is given (datedpu).
            h[7] = Targets.nz(h[7]).length() > 0 && Targets.nz(Targets.str(request, "datedpu")).trim().length() > 0
                   ? Targets.str(request, "datedpu").trim() : Targets.nz(h[7]);
            h[8] = Targets.str(request, "datennb") != null ? Targets.str(request, "datennb").trim() : Targets.nz(h[8]);
            h[9] = Targets.str(request, "limloc") != null ? Targets.str(request, "limloc").trim() : Targets.nz(h[9]);
            List<String> lines = data.lines("holds");
            lines.set(lines.indexOf("hold=" + hold), "hold=" + String.join("|", h));
            busyPatron(session, h);
            return Reply.ok();
        }
        if (target.equals("getpickupdate"))
        {
            // The date a hold on the holdshelf waits until (its pickup-by date); none for a hold
            // that is not on the holdshelf. The patron and the record held come as numbers
            // without their type letters (the record's with its check digit).
            String patron = data.key("p" + Targets.nz(Targets.str(request, "_patron")));
            String number = Targets.nz(Targets.str(request, "_recnum")).trim();
            for (String hold : data.values("holds", "hold"))
            {
                String[] h = hold.split("\\|", -1);
                String held = h[1].substring(1);
                if (h[0].equals(patron) && h.length > 7
                    && (number.equals(held) || number.length() == held.length() + 1 && number.startsWith(held)))
                    return Reply.ok().put("pickupdate", h[7]);
            }
            return Reply.ok().put("pickupdate", "");
        }
        if (target.equals("changeholdorder"))
        {
            // Change Priority: the record's hold at place "from" (1 for the first placed) moves
            // to place "to"; the record's other holds keep their order.
            String record = data.key(Targets.str(request, "_recnum"));
            List<String> lines = data.lines("holds");
            List<Integer> places = new ArrayList<Integer>();
            for (int i = 0; i < lines.size(); i++)
            {
                if (lines.get(i).startsWith("hold=") && record.equals(lines.get(i).split("\\|", -1)[1]))
                    places.add(i);
            }
            int from = CentralServer.parseInt(Targets.str(request, "from"), 0) - 1;
            int to = CentralServer.parseInt(Targets.str(request, "to"), 0) - 1;
            if (from < 0 || to < 0 || from >= places.size() || to >= places.size())
                return Reply.error("No hold at place " + (from + 1) + " or " + (to + 1) + " on " + record);
            List<String> queue = new ArrayList<String>();
            for (int place : places)
                queue.add(lines.get(place));
            queue.add(to, queue.remove(from));
            for (int i = 0; i < places.size(); i++)
                lines.set(places.get(i), queue.get(i));
            return Reply.ok();
        }
        if (target.equals("transferholds"))
        {
            // Transfer Holds: each hold of the list ("patronId=p...,placedTime=...") on one record
            // is moved to the other; with no list (an item summary's Transfer Holds), all of the
            // record's holds.
            String from = data.key(Targets.str(request, "from"));
            String to = data.key(Targets.str(request, "to"));
            if (data.records.get(to) == null)
                return Reply.error("No record " + Targets.str(request, "to"));
            List<String> lines = data.lines("holds");
            List<String> listed = Targets.list(request, "holdlist");
            int moved = 0;
            for (String entry : !listed.isEmpty() ? listed : data.values("holds", "hold"))
            {
                String hold = !listed.isEmpty()
                    ? hold(data.key(entry.replaceAll(".*patronId=([^,]*).*", "$1")), from, entry.replaceAll(".*placedTime=([^,]*).*", "$1"))
                    : entry.split("\\|", -1)[1].equals(from) ? entry : null;
                if (hold == null)
                    continue;
                String[] h = hold.split("\\|", -1);
                h[1] = to;
                lines.set(lines.indexOf("hold=" + hold), "hold=" + String.join("|", h));
                moved++;
            }
            if (moved == 0)
                return Reply.error("No holds were transferred");
            return Reply.ok();
        }
        if (target.equals("removeholds"))
        {
            // Lost Items' Remove Holds: the holds on the item go, logged as cancelled.
            String record = data.key(Targets.str(request, "recnum"));
            for (String hold : new ArrayList<String>(data.values("holds", "hold")))
            {
                if (hold.split("\\|", -1)[1].equals(record))
                    cancel(session, hold, "Item lost");
            }
            return Reply.ok();
        }
        if (target.equals("clearholdsum"))
        {
            // Add Holds is done: the records of the types named ("b,i") that this connection
            // busied are free again.
            List<String> types = java.util.Arrays.asList(Targets.nz(Targets.str(request, "rectypes")).split(","));
            data.locks.entrySet().removeIf(e -> e.getValue() == session && types.contains(e.getKey().substring(0, 1)));
            return Reply.ok();
        }
        return null;
    }

    /** A multi-bib hold's patron (a hold on a bib, with multi_bibhold) stays busy for the connection that changed it. */
    private void busyPatron(Session session, String[] hold)
    {
        if (hold[1].startsWith("b") && "true".equals(data.eo("multi_bibhold", null)))
            data.locks.putIfAbsent(hold[0], session);
    }

    /** The hold (its value in [holds]) of the patron on the record placed on the date, or null. */
    private String hold(String patron, String record, String placed)
    {
        for (String hold : data.values("holds", "hold"))
        {
            if (hold.startsWith(patron + "|" + record + "|" + placed + "|"))
                return hold;
        }
        return null;
    }
}
