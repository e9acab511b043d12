/*
 * Stand-in for the library's central server: the record-number ranges of the records it holds
 * (recordhash.getRecordRanges), which the range panels offer; AcqLists runs their find process.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordType;
import com.taltalix.recordhash.message.DefaultRecordHashMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

/**
 * Answers only recordhash.getRecordRanges: groups held record ids by first character, spans each
 * group's lowest to highest numeric suffix (unparsable ones skipped), caps them with the maxrecnum
 * setting, and marshals the ranges into the reply, non-list values as strings.
 */
class RangeFind extends Part
{
    RangeFind(CentralServer server)
    {
        super(server);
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

}
