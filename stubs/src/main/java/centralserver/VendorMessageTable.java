/*
 * Stand-in for the library's central server: the vendor message table of Admin > Parameters >
 * Acquisitions > Vendor Messages (a system whose vendors are records, vendor_is_iiirecord). The
 * codes and their messages ([vendmesg] code|message) are read (vendmesg_load), writable by the
 * connection that opens them first until it closes them (vendmesg_save: codes deleted, codes
 * changed or added with their messages; vendmesg_close), read-only for the others.
 */
package centralserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VendorMessageTable extends Part
{
    private static final String LOCK = "vendmesg";

    VendorMessageTable(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.startsWith("vendmesg_"))
            return null;
        synchronized (data.fileLocks)
        {
            Session holder = data.fileLocks.get(LOCK);
            if (target.equals("vendmesg_load"))
            {
                if (holder == null)
                    data.fileLocks.put(LOCK, holder = session);
                Map<String, String> table = table();
                return Reply.ok().put("mode", holder == session ? "write" : "read")
                                 .list("codes", new ArrayList<String>(table.keySet()))
                                 .list("messages", new ArrayList<String>(table.values()));
            }
            if (target.equals("vendmesg_close"))
            {
                if (holder == session)
                    data.fileLocks.remove(LOCK);
                return Reply.ok();
            }
            if (!target.equals("vendmesg_save"))
                return null;
            if (holder != session)
                return Reply.error("The vendor message table is open for writing in another session");
            Map<String, String> table = table();
            for (Object code : list(request.get("deleted")))
                table.remove(String.valueOf(code).trim());
            List<Object> codes = list(request.get("changed_codes"));
            List<Object> messages = list(request.get("changed_mesg"));
            if (codes.size() != messages.size())
                return Reply.error("Each changed vendor message code needs its message");
            for (int i = 0; i < codes.size(); i++)
            {
                String code = String.valueOf(codes.get(i)).trim();
                if (code.isEmpty() || code.length() > 3 || code.contains("|"))
                    return Reply.error("Vendor message code \"" + code + "\" is not 1 to 3 characters");
                table.put(code, String.valueOf(messages.get(i)));
            }
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, String> e : table.entrySet())
                lines.add(e.getKey() + "|" + e.getValue());
            data.replace("vendmesg", lines);
            return Reply.ok();
        }
    }

    /** The table as it stands, code to message, in file order. */
    private Map<String, String> table()
    {
        Map<String, String> table = new LinkedHashMap<String, String>();
        List<String> lines = data.lines("vendmesg");
        for (String line : lines != null ? lines : new ArrayList<String>())
        {
            int bar = line.indexOf('|');
            if (bar > 0)
                table.put(line.substring(0, bar), line.substring(bar + 1));
        }
        return table;
    }

    private static List<Object> list(Object value)
    {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof List)
            list.addAll((List<?>)value);
        else if (value != null)
            list.add(value);
        return list;
    }
}
