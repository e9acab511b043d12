/*
 * Stand-in for the library's central server: the cataloguing statistics of Reports > Session
 * Statistics (sessstats_*), computed from the records' created and updated dates: records
 * created, modified (updated after they were created) and deleted, per primary record type (the
 * rows of the report: [milrec_options] primary_recs, unset the client's bocaipr). Cumulative
 * statistics count the months from_date to to_date (yyyyMM...); the session's count the records
 * created and modified since the connection opened or its statistics were cleared
 * (sessstats_clear_session), and those deleted since they were first read or cleared. The users offered
 * are the logins with initials.
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class SessionStats extends Part
{
    /** Per session: when its statistics start, and the records deleted before then. */
    private final Map<Session, String> since = new HashMap<Session, String>();
    private final Map<Session, Set<String>> deletedBefore = new HashMap<Session, Set<String>>();

    SessionStats(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.startsWith("sessstats_"))
            return null;
        if (!since.containsKey(session) || target.equals("sessstats_clear_session"))
        {
            since.put(session, since.containsKey(session) ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) : session.opened);
            deletedBefore.put(session, deleted());
        }
        if (target.equals("sessstats_clear_session"))
            return Reply.ok();
        if (target.equals("sessstats_get_date_range"))
        {
            String from = "999999", to = "000000";
            for (List<String> fields : data.records.values())
            {
                for (String f : fields != null ? fields : new ArrayList<String>())
                {
                    if ((f.startsWith("83:") || f.startsWith("84:")) && f.length() >= 9)
                    {
                        from = min(from, f.substring(3, 9));
                        to = f.substring(3, 9).compareTo(to) > 0 ? f.substring(3, 9) : to;
                    }
                }
            }
            return Reply.ok().put("from_date", from).put("to_date", to);
        }
        if (target.equals("sessstats_get_initials"))
        {
            List<String> initials = new ArrayList<String>();
            for (String login : data.names("login"))
            {
                String i = data.login(login).get("initials");
                if (i != null && i.length() > 0)
                    initials.add(i + "|" + login);
            }
            return Reply.ok().list("initials", initials);
        }
        if (target.equals("sessstats_get_session_stats"))
            return stats(since.get(session), "99999999999999", deletedBefore.get(session));
        if (target.equals("sessstats_get_master_stats"))
        {
            String from = digits(Targets.str(request, "from_date"), "000000");
            String to = digits(Targets.str(request, "to_date"), "999999");
            if (from.compareTo(to) > 0)
                return Reply.error("The statistics' start month is after their end month");
            // whole months: from the first of the first to the end of the last
            return stats(from + "00000000", to + "99999999", null);
        }
        return null;
    }

    /** Counts "rectype:created:modified:deleted" per record type between the stamps. */
    private Reply stats(String from, String to, Set<String> deletedBefore)
    {
        Map<String, int[]> counts = new TreeMap<String, int[]>();
        String primary = data.setting("milrec_options", "primary_recs", "bocaipr");
        for (Map.Entry<String, List<String>> r : data.records.entrySet())
        {
            String type = r.getKey().substring(0, 1);
            if (!primary.contains(type))
                continue;
            int[] c = counts.computeIfAbsent(type, k -> new int[3]);
            if (r.getValue() == null)
            {
                if (deletedBefore != null && !deletedBefore.contains(r.getKey()))
                    c[2]++;
                continue;
            }
            String created = field(r.getValue(), "83"), updated = field(r.getValue(), "84");
            if (in(created, from, to))
                c[0]++;
            else if (in(updated, from, to))
                c[1]++;
        }
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, int[]> c : counts.entrySet())
            lines.add(c.getKey() + ":" + c.getValue()[0] + ":" + c.getValue()[1] + ":" + c.getValue()[2]);
        return Reply.ok().list("sessstats", lines);
    }

    private Set<String> deleted()
    {
        Set<String> deleted = new HashSet<String>();
        for (Map.Entry<String, List<String>> r : data.records.entrySet())
            if (r.getValue() == null)
                deleted.add(r.getKey());
        return deleted;
    }

    private static boolean in(String stamp, String from, String to)
    {
        return stamp.length() > 0 && stamp.compareTo(from) >= 0 && stamp.compareTo(to) <= 0;
    }

    private static String field(List<String> fields, String num)
    {
        for (String f : fields)
            if (f.startsWith(num + ":"))
                return f.substring(num.length() + 1);
        return "";
    }

    private static String min(String a, String b)
    {
        return a.compareTo(b) <= 0 ? a : b;
    }

    /** The year and month (yyyyMM) of a date's digits, or the default. */
    private static String digits(String date, String dflt)
    {
        String d = date == null ? "" : date.replaceAll("[^0-9]", "");
        return d.length() >= 6 ? d.substring(0, 6) : dflt;
    }
}
