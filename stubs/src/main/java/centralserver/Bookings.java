/*
 * Stand-in for the library's central server: materials bookings ([bookings] booking=item|patron|
 * booked from|booked to|event|note|date made|pickup type|delivery location). Add Event and Book Item
 * ask for a patron's events (getevents), whether an item may be booked (checkbookable: an item whose
 * loan rule lends it), an item's summary row (eventitemsummary), an item of a bib free for the period
 * at the location the booking is limited to (bookgetavailable) and the default end of a booking
 * (defaultbooktodate: the start plus the item's loan days); Save Bookings books it (addbookings,
 * refused when the item is booked for the time or the patron has max_bookings_patron bookings, daily
 * or weekly repeats booked as well); bookings are cancelled (cancelbookings), shown on the booking
 * calendar (getallbookings), on the patron's Bookings tab (getbooking) and in Bookings Event
 * Maintenance (getinfoforevents), those that have ended are dropped when a bookings mode opens
 * (expirebookings), and a lost or damaged item's are removed (removebookings).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Bookings extends Part
{
    Bookings(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getevents"))
        {
            // The events of the patron's bookings, once each.
            List<String> events = new ArrayList<String>();
            String patron = data.key(Targets.str(request, "patron"));
            for (String[] b : bookings())
            {
                if (b[1].equals(patron) && !b[4].isEmpty() && !events.contains(b[4]))
                    events.add(b[4]);
            }
            return Reply.ok().list("events", events);
        }
        if (target.equals("checkbookable"))
        {
            List<String> item = data.records.get(data.key(Targets.str(request, "recnum")));
            List<String> patron = data.records.get(data.key(Targets.str(request, "patron")));
            if (item == null || !data.key(Targets.str(request, "recnum")).startsWith("i") || patron == null)
                return Reply.error("No such item or patron");
            if (data.loanDays(data.loanRule(item, patron)) <= 0)
                return Reply.error("Its loan rule does not lend it");
            return Reply.ok();
        }
        if (target.equals("eventitemsummary"))
        {
            String id = data.key(Targets.str(request, "recnum"));
            List<String> item = data.records.get(id);
            if (item == null)
                return Reply.error("No item " + id);
            List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
            List<String> row = new ArrayList<String>();
            row.add(id);
            row.add(Targets.titleOf(bib != null ? bib : new ArrayList<String>()));
            row.add(Targets.nz(Targets.varField(item, "c")));
            row.add(Targets.nz(Data.field(item, "b:1:")));
            row.add(server.targets.codeDescription("88", Targets.nz(Data.field(item, "88:"))));
            return Reply.ok().list("row0", row);
        }
        if (target.equals("bookgetavailable"))
        {
            // The first item of the bib, not among those excluded, at the location the booking is
            // limited to (limitloca), that its loan rule lends and that is not booked for the time asked.
            List<String> bib = data.records.get(data.key(Targets.str(request, "recnum")));
            List<String> patron = data.records.get(data.key(Targets.str(request, "patron")));
            if (bib == null)
                return Reply.error("No such record " + Targets.str(request, "recnum"));
            List<String> exclude = new ArrayList<String>();
            for (String id : Targets.list(request, "exclude"))
                exclude.add(data.key(id));
            String limit = Targets.nz(Targets.str(request, "limitloca")).trim();
            for (String line : bib)
            {
                String id = line.startsWith("^:i") ? line.substring(2) : null;
                if (id != null && !exclude.contains(id) && (limit.isEmpty() || limit.equals(Targets.nz(Data.field(data.records.get(id), "79:")).trim()))
                    && data.loanDays(data.loanRule(data.records.get(id), patron)) > 0
                    && booked(id, Targets.nz(Targets.str(request, "bookfrom")), Targets.nz(Targets.str(request, "bookto"))) == null)
                    return Reply.ok().put("recnum", id);
            }
            return Reply.ok();
        }
        if (target.equals("defaultbooktodate"))
        {
            List<String> item = data.records.get(data.key(Targets.str(request, "irecid")));
            Calendar to = DeskLoansAndSchedule.dense(Targets.str(request, "bookfrom"));
            if (item == null || to == null)
                return Reply.error("No item or time to book from");
            to.add(Calendar.DATE, data.loanDays(data.loanRule(item, data.records.get(data.key(Targets.str(request, "precid"))))));
            return Reply.ok().put("bookto", format(to));
        }
        if (target.equals("addbookings"))
            return add(request);
        if (target.equals("cancelbookings"))
        {
            // Each item's booking from its time; those not found are named in messages. An empty
            // list (after a cancel, to free the records it left busy) cancels nothing.
            List<String> items = Targets.list(request, "record_list");
            List<String> from = Targets.list(request, "bookfrom_list");
            List<String> messages = new ArrayList<String>();
            List<String> lines = data.lines("bookings");
            for (int i = 0; i < items.size(); i++)
            {
                String found = null;
                for (String[] b : bookings())
                {
                    if (b[0].equals(data.key(items.get(i))) && i < from.size() && b[2].equals(from.get(i)))
                        found = "booking=" + String.join("|", b);
                }
                if (found == null)
                    messages.add(items.get(i) + ": no booking from " + (i < from.size() ? from.get(i) : ""));
                else
                    lines.remove(found);
            }
            Reply reply = Reply.ok();
            return messages.isEmpty() ? reply : reply.list("messages", messages);
        }
        if (target.equals("getallbookings"))
        {
            // One list a booking: item, from, to; an item with none is listed alone.
            Reply reply = Reply.ok();
            int n = 0;
            for (String id : Targets.list(request, "recnum_list"))
            {
                List<String> only = new ArrayList<String>();
                only.add(id);
                for (String[] b : bookings())
                {
                    if (b[0].equals(data.key(id)))
                    {
                        List<String> entry = new ArrayList<String>();
                        entry.add(id);
                        entry.add(b[2]);
                        entry.add(b[3]);
                        reply.list("booking" + n++, entry);
                        only = null;
                    }
                }
                if (only != null)
                    reply.list("booking" + n++, only);
            }
            return reply;
        }
        if (target.equals("getbooking"))
        {
            // The bookings of the patron up, with how many more the patron may make.
            String[] names = { "TITLE", "CALL #", "BARCODE", "BOOKED FROM", "BOOKED TO", "EVENT", "_recnum", "_fromtime", "_totime",
                               "_booknote", "_bookpicktype", "_booklocation", "_bookdate", "_location" };
            List<List<String>> columns = Reply.columns(names.length);
            int count = 0;
            for (String[] b : bookings())
            {
                if (!b[1].equals(session.patron))
                    continue;
                List<String> item = data.records.get(b[0]) != null ? data.records.get(b[0]) : new ArrayList<String>();
                List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
                Reply.add(columns, Targets.titleOf(bib != null ? bib : new ArrayList<String>()), Targets.nz(Targets.varField(item, "c")),
                          Targets.nz(Data.field(item, "b:1:")), shown(b[2]), shown(b[3]), b[4], b[0], b[2], b[3], b[5], b[7], b[8], b[6],
                          Targets.nz(Data.field(item, "79:")));
                count++;
            }
            int max = CentralServer.parseInt(data.setting("bookings", "max_bookings_patron", "0"), 0);
            return Reply.table(names, "title|callno|barcode|bookfrom|bookto|event|_recnum|_fromtime|_totime|_booknote|_bookpicktype|"
                               + "_booklocation|_bookdate|_location", columns)
                        .put("bookings_remaining", Math.max(0, max - count)).put("max_bookings_patron", max)
                        .put("max_bookings_item", data.setting("bookings", "max_bookings_item", "0"));
        }
        if (target.equals("getinfoforevents"))
        {
            // Bookings Event Maintenance: the bookings made for an event, each one's keys ending in its index.
            Reply reply = Reply.ok();
            int n = 0;
            for (String[] b : bookings())
            {
                if (b[4].isEmpty())
                    continue;
                List<String> item = data.records.get(b[0]) != null ? data.records.get(b[0]) : new ArrayList<String>();
                List<String> patron = data.records.get(b[1]) != null ? data.records.get(b[1]) : new ArrayList<String>();
                List<String> bib = data.records.get("b" + Data.field(item, "^:b"));
                reply.put("event" + n, b[4]).put("patron" + n, Targets.nz(Targets.varField(patron, "n"))).put("patronnum" + n, b[1].substring(1))
                     .put("bookfrom" + n, b[2]).put("bookto" + n, b[3]).put("callnum" + n, Targets.nz(Targets.varField(item, "c")))
                     .put("title" + n, Targets.titleOf(bib != null ? bib : new ArrayList<String>())).put("barcode" + n, Targets.nz(Data.field(item, "b:1:")))
                     .put("itemloc" + n, Targets.nz(Data.field(item, "79:")).trim()).put("pickuptype" + n, b[7]).put("delivery" + n, b[8])
                     .put("itemstatus" + n, server.targets.codeDescription("88", Targets.nz(Data.field(item, "88:"))))
                     .put("bookingnote" + n, b[5]).put("itemnum" + n, b[0].substring(1)).put("bookdate" + n, b[6]);
                n++;
            }
            return reply;
        }
        if (target.equals("expirebookings"))
        {
            // The bookings that have ended are gone.
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            for (String[] b : bookings())
            {
                if (b[3].compareTo(now) < 0)
                    data.lines("bookings").remove("booking=" + String.join("|", b));
            }
            return Reply.ok();
        }
        if (target.equals("removebookings"))
        {
            String id = data.key(Targets.str(request, "recnum"));
            for (String[] b : bookings())
            {
                if (b[0].equals(id))
                    data.lines("bookings").remove("booking=" + String.join("|", b));
            }
            return Reply.ok();
        }
        return null;
    }

    /** addbookings: the item booked for the patron from bookfrom to bookto, and its daily or weekly repeats. */
    private Reply add(Map<String, Object> request)
    {
        String item = data.key(Targets.str(request, "recnum"));
        String patron = data.key(Targets.str(request, "patron"));
        Calendar from = DeskLoansAndSchedule.dense(Targets.str(request, "bookfrom"));
        Calendar to = DeskLoansAndSchedule.dense(Targets.str(request, "bookto"));
        if (data.records.get(item) == null || data.records.get(patron) == null || from == null || to == null)
            return Reply.error("No item, patron or time to book");
        if (!to.after(from))
            return Reply.error("The booking ends before it begins");
        String type = Targets.nz(Targets.str(request, "booktype"));
        int times = type.equals("daily") || type.equals("weekly") ? Math.max(1, CentralServer.parseInt(Targets.str(request, "bookfreq"), 1)) : 1;
        int max = CentralServer.parseInt(data.setting("bookings", "max_bookings_patron", "0"), 0);
        int count = 0;
        for (String[] b : bookings())
            count += b[1].equals(patron) ? 1 : 0;
        if (max > 0 && count + times > max)
            return Reply.error("The patron may have no more than " + max + " bookings");
        List<String> made = new ArrayList<String>();
        for (int i = 0; i < times; i++)
        {
            String[] b = booked(item, format(from), format(to));
            if (b != null)
                return Reply.error("Item " + item + " is booked from " + shown(b[2]) + " to " + shown(b[3]));
            made.add("booking=" + item + "|" + patron + "|" + format(from) + "|" + format(to) + "|" + Targets.nz(Targets.str(request, "eventname"))
                     + "|" + Targets.nz(Targets.str(request, "booknote")) + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|"
                     + Targets.nz(Targets.str(request, "bookpickuptype")) + "|" + Targets.nz(Targets.str(request, "booklocation")));
            from.add(Calendar.DATE, type.equals("weekly") ? 7 : 1);
            to.add(Calendar.DATE, type.equals("weekly") ? 7 : 1);
        }
        data.lines("bookings").addAll(made);
        System.out.println("booked " + item + " for " + patron + " " + made.size() + " time(s)");
        return Reply.ok();
    }

    /** The patron's bookings (the count on a patron's Bookings tab). */
    static int count(Data data, String patron)
    {
        return (int) data.values("bookings", "booking").stream().filter(b -> b.split("\\|", -1)[1].equals(patron)).count();
    }

    /** The bookings of [bookings], their fields filled to nine. */
    private List<String[]> bookings()
    {
        List<String[]> list = new ArrayList<String[]>();
        for (String line : data.values("bookings", "booking"))
            list.add(java.util.Arrays.copyOf(line.split("\\|", -1), 9));
        for (String[] b : list)
        {
            for (int i = 0; i < b.length; i++)
                b[i] = Targets.nz(b[i]);
        }
        return list;
    }

    /** The item's booking that overlaps from..to, or null. */
    private String[] booked(String item, String from, String to)
    {
        for (String[] b : bookings())
        {
            if (b[0].equals(item) && b[2].compareTo(to) < 0 && from.compareTo(b[3]) < 0)
                return b;
        }
        return null;
    }

    private static String format(Calendar c)
    {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(c.getTime());
    }

    /** A time as the tables show it: mm-dd-yy hh:mm. */
    private static String shown(String dense)
    {
        return dense.length() < 12 ? dense : Targets.shortDate(dense) + " " + dense.substring(8, 10) + ":" + dense.substring(10, 12);
    }
}
