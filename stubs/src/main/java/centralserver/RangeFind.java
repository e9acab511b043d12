/*
 * Stand-in for the library's central server: the range panels' find process. A connection sets
 * the range it works through (range_set_state: a range of record numbers of one type), and then
 * takes the records of that range the stand-in holds one at a time (milstd_range_next_num); and the
 * record-number ranges of the records it holds (recordhash.getRecordRanges).
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.message.DefaultRecordHashMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class RangeFind extends Part
{
    /** The records of the range each connection set that it has not taken yet. */
    private final Map<Session, List<String>> ranges = new HashMap<Session, List<String>>();
    /** How many records of the range each connection has taken. */
    private final Map<Session, Integer> taken = new HashMap<Session, Integer>();

    RangeFind(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("range_set_state"))
        {
            String type = Targets.str(request, "type");
            String start = Targets.str(request, "start");
            String stop = Targets.str(request, "stop");
            List<String> found = new ArrayList<String>();
            if ("range".equals(type) || (type != null && type.startsWith(".")))
            {
                // A range of record numbers, "o10000203" to "o10000306" (a check digit is ignored):
                // both ends of one type, the start not after the stop.
                int from = number(start), to = number(stop);
                if (from < 0 || to < from || start.charAt(0) != stop.charAt(0))
                    return Reply.error("Invalid range " + start + " - " + stop);
                for (int n = from; n <= to; n++)
                {
                    String id = start.charAt(0) + String.valueOf(n);
                    if (data.records.get(id) != null)
                        found.add(id);
                }
            }
            ranges.put(session, found);
            taken.put(session, 0);
            return Reply.ok();
        }
        if (target.equals("milstd_range_next_num"))
        {
            List<String> left = ranges.get(session);
            if (left == null)
                return Reply.error("No range was set");
            if (left.isEmpty())
                return Reply.ok().put("state", "done").put("current", taken.get(session)).put("matched", taken.get(session));
            int n = taken.get(session) + 1;
            taken.put(session, n);
            return Reply.ok().put("state", left.size() == 1 ? "done" : "searching").put("recnum", left.remove(0))
                             .put("current", n).put("matched", n).put("posId", n);
        }
        return null;
    }

    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("recordhash") || !method.equals("getRecordRanges"))
            return false;
        // One range a record type, from its lowest record number to its highest.
        Map<Character, int[]> bounds = new TreeMap<Character, int[]>();
        for (String id : data.records.keySet())
        {
            int n = CentralServer.parseInt(id.substring(1), -1);
            int[] b = bounds.get(id.charAt(0));
            if (n < 0)
                continue;
            if (b == null)
                bounds.put(id.charAt(0), new int[] { n, n });
            else
                bounds.put(id.charAt(0), new int[] { Math.min(b[0], n), Math.max(b[1], n) });
        }
        List<RecordRange> ranges = new ArrayList<RecordRange>();
        int max = CentralServer.parseInt(data.setting("system", "maxrecnum", "9999999"), 9999999);
        for (Map.Entry<Character, int[]> e : bounds.entrySet())
            ranges.add(new RecordRange.Builder().forRecordType(RecordType.getByCode(e.getKey()))
                           .withStart(e.getValue()[0]).withLast(e.getValue()[1]).withMaximum(max)
                           .withSize(e.getValue()[1] - e.getValue()[0] + 1).build());
        MessageBody out = new MessageBodyImpl() { };
        new DefaultRecordHashMarshaller().marshalCollection(out, "ranges", ranges, RecordRange.class);
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
        return true;
    }

    /** The number of a record number with or without its check digit ("o10000203" gives 1000020), or -1. */
    private static int number(String recnum)
    {
        if (recnum == null || recnum.length() < 8)
            return -1;
        return CentralServer.parseInt(recnum.substring(1, 8), -1);
    }
}
