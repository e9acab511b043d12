/*
 * Stand-in for the library's central server: what the client asks when it shows or opens a
 * record: the summary rows of a list of records (milrec_recsummary, one list of field texts a
 * record, in the order of the tags asked for its type), whether a bibliographic record is
 * suppressed from display ([suppressed]) and the MARC format file of a record type ([marcfmt EXT]).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RecordViews extends Part
{
    RecordViews(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("milrec_recsummary"))
        {
            Reply reply = Reply.ok();
            for (String recnum : Targets.list(request, "reclist"))
            {
                List<String> fields = data.records.get(data.key(recnum));
                List<String> tags = Targets.list(request, recnum.substring(0, 1) + "tags");
                List<String> row = new ArrayList<String>();
                for (String tag : tags)
                    row.add(fields != null ? Targets.nz(field(fields, tag)) : "");
                reply.list(recnum, row);
            }
            return reply;
        }
        if (target.equals("isDisplaySuppressed"))
        {
            List<String> suppressed = data.lines("suppressed");
            String id = data.key(Targets.nz(Targets.str(request, "recnum")));
            return Reply.ok().put("suppress_display", suppressed != null && suppressed.contains(id));
        }
        if (target.equals("marcfmt"))
        {
            List<String> file = data.lines("marcfmt " + Targets.nz(Targets.str(request, "ext")));
            if (file == null)
                return Reply.error("No MARC format file for " + Targets.str(request, "ext"));
            return Reply.ok().list("file", file);
        }
        return null;
    }

    /**
     * A summary column: a fixed field's value (a tag of digits), the title (@t), or the text of
     * the first variable field with the tag, without MARC tag, indicators and subfield codes.
     */
    private String field(List<String> fields, String tag)
    {
        if (tag.equals("@t"))
        {
            for (String line : fields)
            {
                if (line.startsWith("^:b") && data.records.get(line.substring(2)) != null)
                    return field(data.records.get(line.substring(2)), "t");
            }
            return field(fields, "t");
        }
        for (String line : fields)
        {
            String[] tokens = line.split(":", 3);
            if (tag.length() > 0 && Character.isDigit(tag.charAt(0)))
            {
                if (tokens.length >= 2 && tokens[0].equals(tag))
                    return line.substring(tag.length() + 1);
            }
            else if (tokens.length == 3 && tokens[0].equals(tag))
            {
                String text = tokens[2];
                if (tokens[1].startsWith("-") && text.length() > 5)
                    text = text.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
                return text;
            }
        }
        return null;
    }
}
