/*
 * Stand-in for the library's central server and the ARTEmail document-supply service it sends
 * interlibrary-loan requests to. Acquire by ARTEmail shows the request in the service's form, its
 * elements named by the request type's prompts ([artemailmapping] map=ELEMENT=prompt lines,
 * getillartemailmapping), and appends it to the ARTEmail file ([artemailfile], illartemailfileappend; a
 * new file takes the customer code). Admin > Send ARTEmail Requests sends that file to the service
 * (illartemailsendfile), which keeps each request sent ([artemailsent] request=index|voucher|date|text,
 * the text's lines joined by "\n") and empties the file. The ARTEmail Requests queue lists the requests
 * sent (ill_get_artemail_requests), shows one (ill_review_artemail_request) and sends one again
 * (ill_repeat_artemail_request: kept as sent again today); entering it drops the requests sent more
 * than [illoptions] artemail_keep_days (30) days ago (ill_remove_old_artemail_requests).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ArtEmailRequests extends Part
{
    ArtEmailRequests(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getillartemailmapping"))
            return data.lines("artemailmapping") == null ? Reply.error("No ARTEmail mapping")
                   : Reply.ok().list("file", data.values("artemailmapping", "map"));
        if (target.equals("illartemailfileappend"))
        {
            String body = Targets.nz(Targets.str(request, "body"));
            if (body.trim().length() == 0)
                return Reply.error("No ARTEmail request to append");
            if ("yes".equals(Targets.str(request, "new")) || data.lines("artemailfile") == null)
                data.replace("artemailfile", Arrays.asList("custcode=" + Targets.nz(Targets.str(request, "cust_code"))));
            data.lines("artemailfile").add("request=" + body.replace("\r", "").replace("\n", "\\n"));
            return Reply.ok();
        }
        if (target.equals("illartemailsendfile"))
        {
            List<String> file = data.values("artemailfile", "request");
            if (file.isEmpty())
                return Reply.error("The ARTEmail file holds no requests");
            if (data.lines("artemailsent") == null)
                data.replace("artemailsent", new ArrayList<String>());
            List<String> sent = data.lines("artemailsent");
            String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            for (String text : file)
                sent.add("request=" + (last(sent) + 1) + "|" + voucher(text) + "|" + today + "|" + text);
            data.lines("artemailfile").removeIf(line -> line.startsWith("request="));
            return Reply.ok();
        }
        if (target.equals("ill_get_artemail_requests"))
        {
            List<String> rows = new ArrayList<String>();
            for (String line : data.values("artemailsent", "request"))
                rows.addAll(Arrays.asList(line.split("\\|", 4)).subList(0, 3));
            return Reply.ok().list("data", rows);
        }
        if (target.equals("ill_review_artemail_request") || target.equals("ill_repeat_artemail_request"))
        {
            String index = Targets.nz(Targets.str(request, "index"));
            for (String line : data.values("artemailsent", "request"))
            {
                String[] r = line.split("\\|", 4);
                if (!r[0].equals(index))
                    continue;
                if (target.equals("ill_review_artemail_request"))
                    return Reply.ok().list("data", Arrays.asList(r[3].split("\\\\n", -1)));
                List<String> sent = data.lines("artemailsent");
                sent.add("request=" + (last(sent) + 1) + "|" + r[1] + "|"
                         + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|" + r[3]);
                return Reply.ok();
            }
            return Reply.error("No ARTEmail request " + index);
        }
        if (target.equals("ill_remove_old_artemail_requests"))
        {
            Calendar since = Calendar.getInstance();
            since.add(Calendar.DATE, -CentralServer.parseInt(data.setting("illoptions", "artemail_keep_days", "30"), 30));
            String oldest = new SimpleDateFormat("yyyyMMddHHmmss").format(since.getTime());
            if (data.lines("artemailsent") != null)
                data.lines("artemailsent").removeIf(line -> line.startsWith("request=") && line.split("\\|", 4)[2].compareTo(oldest) < 0);
            return Reply.ok();
        }
        if (target.equals("ill_dispose_artemail_requests"))
            // The queue's requests are read afresh each time; nothing is held for the session.
            return Reply.ok();
        return null;
    }

    /** The highest index of the requests sent (-1 when none: the first is 0, which the queue shows as 1). */
    private static int last(List<String> sent)
    {
        int last = -1;
        for (String line : sent)
            if (line.startsWith("request="))
                last = Math.max(last, CentralServer.parseInt(line.substring(8).split("\\|", 2)[0], 0));
        return last;
    }

    /** A request's voucher: its first line's first word after the transaction code (TX or TXRZ, e.g. TXAB12345 S). */
    private static String voucher(String text)
    {
        return text.split("\\\\n", 2)[0].trim().replaceFirst("^TX(RZ)?", "").split("\\s+")[0];
    }
}
