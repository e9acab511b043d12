/*
 * Stand-in for the library's central server: the interlibrary-loan request file that the request
 * queues (New, Pending, Cancelled, Filled, Returns) query. [illrequests] names the fields of a
 * request (fields=) and holds one request= line each, and the material types that may be requested
 * (material=code:name); a query is a list of rules
 * "bool|left parens|right parens|field number|op|value" (65 and, 79 or; op 0 equals, 1 has, 8 has
 * not) and sort rules "field number,a|d", answered with the asked fields of the matching requests,
 * row by row, in the asked rows. Field numbers are the client's own (milillreq.getFieldNum).
 */
package centralserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.taltalix.milillreq;

class IllRequests extends Part
{
    IllRequests(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("illpushsuggest3file"))
            // Requests suggested from the web are pushed to the file by the server; the stand-in
            // keeps none.
            return Reply.ok();
        if (target.equals("getillreqmaterial"))
            // The material types that may be requested: "code:name".
            return Reply.ok().list("requestable_material", data.values("illrequests", "material"));
        if (!target.equals("getillrequests"))
            return null;
        List<String> names = Arrays.asList(data.setting("illrequests", "fields", "key").split("\\|", -1));
        List<String[]> matches = new ArrayList<String[]>();
        for (String line : data.values("illrequests", "request"))
        {
            String[] req = line.split("\\|", -1);
            Boolean result = null;
            for (String rule : Targets.list(request, "query"))
            {
                String[] r = rule.split("\\|", -1);
                if (r.length < 6)
                    continue;
                int field = field(names, r[3]);
                String value = field >= 0 && field < req.length ? req[field] : "";
                boolean match = r[4].equals("0") ? value.equals(r[5])
                              : r[4].equals("1") ? value.contains(r[5])
                              : r[4].equals("8") ? !value.contains(r[5]) : true;
                result = result == null ? match : r[0].equals("79") ? (result || match) : (result && match);
            }
            if (result == null || result)
                matches.add(req);
        }
        for (final String rule : Targets.list(request, "sort"))
        {
            final int field = field(names, rule.split(",")[0]);
            final boolean down = rule.endsWith(",d");
            if (field >= 0)
                matches.sort((a, b) -> (down ? -1 : 1) * value(a, field).compareTo(value(b, field)));
        }
        List<String> fields = new ArrayList<String>(Arrays.asList("key", "edit_status"));
        for (String f : CentralServer.split(Targets.str(request, "fields")))
        {
            if (!fields.contains(f))
                fields.add(f);
        }
        Reply reply = Reply.ok().put("names", String.join("|", fields)).put("query_total", matches.size());
        int count = 0;
        for (String row : CentralServer.split(Targets.str(request, "rows")))
        {
            int n = CentralServer.parseInt(row, -1);
            if (n < 0 || n >= matches.size())
                continue;
            List<String> values = new ArrayList<String>();
            for (String f : fields)
            {
                int i = names.indexOf(f);
                values.add(i >= 0 && i < matches.get(n).length ? matches.get(n)[i] : "");
            }
            reply.list("row" + count++, values);
        }
        return reply.put("rows", count);
    }

    /** The place in the request lines of the field with this number, or -1. */
    private static int field(List<String> names, String number)
    {
        for (int i = 0; i < names.size(); i++)
        {
            if (String.valueOf(milillreq.getFieldNum(names.get(i))).equals(number))
                return i;
        }
        return -1;
    }

    private static String value(String[] req, int field)
    {
        return field < req.length ? req[field] : "";
    }
}
