/*
 * Stand-in for the library's central server: the record editor's running numbers (Assign Running
 * Numbers, Predict Ranganathan Number), for the fields that the system option running_numbers
 * configures. A field's standard part is its text without the running number's subfield (or,
 * with no subfield, without a trailing number), lower case and with its punctuation gone; the next
 * number is one past the largest that the records of the asked types give a field of the same tag
 * and standard part, and a number exists when such a field carries it.
 */
package centralserver;

import java.util.List;
import java.util.Locale;
import java.util.Map;

class RunningNumberRequests extends Part
{
    RunningNumberRequests(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("runnum_next_number") && !target.equals("runnum_exists"))
            return null;
        String types = Targets.nz(Targets.str(request, "rectypes"));
        String tag = Targets.nz(Targets.str(request, "tag"));
        String mtag = Targets.nz(Targets.str(request, "mtag"));
        char sfld = Targets.nz(Targets.str(request, "sfld")).length() > 0 ? Targets.str(request, "sfld").charAt(0) : ' ';
        String field = Targets.nz(Targets.str(request, "field"));
        boolean question = field.endsWith("?");
        String stand = standard(content(question ? field.substring(0, field.length() - 1) : field), sfld);
        String self = id(Targets.str(request, "recnum"));
        int largest = 0;
        String holder = null;
        int asked = CentralServer.parseInt(Targets.str(request, "runner"), -1);
        for (Map.Entry<String, List<String>> record : data.records.entrySet())
        {
            if (record.getValue() == null || types.indexOf(record.getKey().charAt(0)) < 0 || record.getKey().equals(self))
                continue;
            for (String line : record.getValue())
            {
                String[] parts = line.split(":", 3);
                if (parts.length < 3 || !tag.contains(parts[0]) || !marcTag(parts[2]).startsWith(mtag.equals("0") ? "" : mtag)
                    || !standard(content(line), sfld).equals(stand))
                    continue;
                int number = number(content(line), sfld);
                largest = Math.max(largest, number);
                if (number == asked && holder == null)
                    holder = record.getKey();
            }
        }
        if (target.equals("runnum_exists"))
            return holder != null ? Reply.ok().put("recnum", holder) : Reply.ok();
        Reply reply = Reply.ok().put("stand_fld", stand + (question ? "?" : ""));
        return "false".equals(Targets.str(request, "search")) ? reply : reply.put("runner", String.valueOf(largest + 1));
    }

    /** A field line's data after its tag, occurrence, MARC tag and indicators. */
    private static String content(String line)
    {
        String data = line.substring(line.indexOf(':', line.indexOf(':') + 1) + 1);
        return marcTag(data).isEmpty() ? data : data.substring(data.indexOf('|'));
    }

    private static String marcTag(String data)
    {
        return data.matches("[0-9]{3}.. *\\|.*") ? data.substring(0, 3) : "";
    }

    /** The running number's subfield (or the trailing number), or ""; a field without one is "". */
    private static String runner(String content, char sfld)
    {
        if (sfld == ' ')
            return content.replaceAll("^.*?;?([0-9]*)$", "$1");
        int at = content.indexOf("|" + sfld);
        if (at < 0)
            return "";
        int end = content.indexOf('|', at + 2);
        return content.substring(at + 2, end < 0 ? content.length() : end);
    }

    private static int number(String content, char sfld)
    {
        return CentralServer.parseInt(runner(content, sfld).trim(), 0);
    }

    private static String standard(String content, char sfld)
    {
        String rest;
        if (sfld == ' ')
            rest = content.replaceAll(";?[0-9]*$", "");
        else
        {
            int at = content.indexOf("|" + sfld);
            int end = at < 0 ? -1 : content.indexOf('|', at + 2);
            rest = at < 0 ? content : content.substring(0, at) + (end < 0 ? "" : content.substring(end));
        }
        return rest.replaceAll("\\|[a-z0-9]", " ").toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** The record key of a record ID as the client writes it (".i10000045" or "i1000004"). */
    private static String id(String id)
    {
        id = Targets.nz(id).trim().toLowerCase(Locale.ENGLISH);
        if (id.startsWith("."))
            id = id.substring(1);
        return id.length() > 8 ? id.substring(0, 8) : id;
    }
}
