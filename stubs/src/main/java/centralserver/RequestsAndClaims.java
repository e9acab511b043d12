/*
 * Stand-in for the library's central server: what the interlibrary-loan request editor and the
 * serials Claim All send. The editor takes a lock id (getilllockid), reads requests by key with or
 * without that lock (getillrequestsbykeys: a request locked by another lock comes back read-only)
 * and gives its locks back (unlockillrequests); the requests are those of [illrequests].
 * Claim All counts the expected issues of the check-in records in the range ([serboxes]) whose
 * expected date lies more than the claim days before today, and claims them when confirmed.
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RequestsAndClaims extends Part
{
    private int lastLock = 0;
    /** Request key to the lock id that holds it. */
    private final Map<String, String> requestLocks = new HashMap<String, String>();
    /** Per session: the [serboxes] lines that Claim All found claimable, until done or stopped. */
    private final Map<Session, List<String>> claimables = new HashMap<Session, List<String>>();

    RequestsAndClaims(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getilllockid"))
            return Reply.ok().put("lockid", String.valueOf(++lastLock));
        if (target.equals("getillrequestsbykeys"))
            return requestsByKeys(Targets.nz(Targets.str(request, "lock")), request);
        if (target.equals("unlockillrequests"))
        {
            String lock = Targets.nz(Targets.str(request, "lock"));
            List<String> stati = new ArrayList<String>();
            for (String key : CentralServer.split(Targets.str(request, "keys")))
                stati.add(lock.equals(requestLocks.get(key)) && requestLocks.remove(key) != null ? "ok" : "not locked");
            return Reply.ok().put("key_stati", String.join(",", stati));
        }
        if (target.equals("milser_check_claimables"))
            return checkClaimables(session, request);
        if (target.equals("milser_check_claimables_status"))
        {
            List<String> found = claimables.get(session);
            if (found == null)
                return Reply.error("No Claim All is running");
            return Reply.ok().put("result", "done").put("claimables", found.size());
        }
        if (target.equals("milser_stop_check_claimables"))
        {
            claimables.remove(session);
            return Reply.ok();
        }
        if (target.equals("milser_do_claim_all"))
        {
            List<String> found = claimables.remove(session);
            if (found == null)
                return Reply.error("No Claim All is running");
            List<String> boxes = new ArrayList<String>();
            for (String line : data.values("serboxes", "box"))
            {
                String[] box = line.split("\\|", -1);
                boxes.add("box=" + (found.contains(line) ? box[0] + "|" + box[1] + "|" + box[2] + "|C" : line));
            }
            List<String> section = new ArrayList<String>();
            section.add("claimdays=" + data.setting("serboxes", "claimdays", "0"));
            section.addAll(boxes);
            data.replace("serboxes", section);
            return Reply.ok().put("claimed", found.size());
        }
        return null;
    }

    /** The requests of the keys with the asked fields (key and edit_status first), one row each. */
    private Reply requestsByKeys(String lock, Map<String, Object> request)
    {
        List<String> names = Arrays.asList(data.setting("illrequests", "fields", "key").split("\\|", -1));
        List<String> fields = new ArrayList<String>(Arrays.asList("key", "edit_status"));
        for (String f : CentralServer.split(Targets.str(request, "fields")))
        {
            if (!fields.contains(f))
                fields.add(f);
        }
        Reply reply = Reply.ok().put("names", String.join("|", fields));
        int count = 0;
        for (String key : CentralServer.split(Targets.str(request, "keys")))
        {
            for (String line : data.values("illrequests", "request"))
            {
                String[] req = line.split("\\|", -1);
                if (!req[0].equals(key))
                    continue;
                String holder = requestLocks.get(key);
                String status = "r";
                if (lock.length() > 0 && (holder == null || holder.equals(lock)))
                {
                    requestLocks.put(key, lock);
                    status = "e";
                }
                List<String> values = new ArrayList<String>();
                for (String f : fields)
                {
                    int i = names.indexOf(f);
                    values.add(f.equals("edit_status") ? status : i >= 0 && i < req.length ? req[i] : "");
                }
                reply.list("row" + count++, values);
            }
        }
        return reply.put("rows", count).put("query_total", count);
    }

    /**
     * Claim All's search: the expected boxes (box=record|issue|expected yyyyMMdd|E) of the
     * check-in records in the range (all records for a review file or other search) that are
     * overdue by more than the claim days.
     */
    private Reply checkClaimables(Session session, Map<String, Object> request)
    {
        String type = Targets.nz(Targets.str(request, "type"));
        long start = number(Targets.str(request, "start"));
        long stop = number(Targets.str(request, "stop"));
        if (type.equals("range") && (start < 0 || stop < start))
            return Reply.error("Invalid range " + Targets.nz(Targets.str(request, "start")) + " to "
                               + Targets.nz(Targets.str(request, "stop")));
        long days = CentralServer.parseInt(data.setting("serboxes", "claimdays", "0"), 0);
        String latest = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L));
        List<String> found = new ArrayList<String>();
        for (String line : data.values("serboxes", "box"))
        {
            String[] box = line.split("\\|", -1);
            if (box.length < 4 || !box[3].equals("E") || box[2].compareTo(latest) >= 0)
                continue;
            long n = number(box[0]);
            if (type.equals("range") && (n < start || n > stop))
                continue;
            found.add(line);
        }
        claimables.put(session, found);
        return Reply.ok();
    }

    /** The number of a record number such as c1000030 (a leading "." or type letter dropped), or -1. */
    private static long number(String recnum)
    {
        String digits = Targets.nz(recnum).replaceAll("[^0-9]", "");
        try { return Long.parseLong(digits.length() > 7 ? digits.substring(0, 7) : digits); }
        catch (NumberFormatException e) { return -1; }
    }
}
