/*
 * Stand-in for the library's central server: the items of a bib that the record editor's Link
 * Existing Items may attach to a holdings or volume record (holdings_get_linkable_items: of the
 * items the client names, those that no holdings record holds; volume_get_linkable_items: of the
 * bib's items, those that no volume record holds), from the records' links.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LinkableItems extends Part
{
    LinkableItems(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        boolean holdings = target.equals("holdings_get_linkable_items");
        if (!holdings && !target.equals("volume_get_linkable_items"))
            return null;
        String bib = data.key(Targets.str(request, "recnum"));
        List<String> bibLines = data.records.get(bib);
        if (bibLines == null)
            return Reply.error("no record " + Targets.nz(Targets.str(request, "recnum")));
        List<String> candidates = new ArrayList<String>();
        if (holdings)
            for (String item : Targets.list(request, "items"))
                candidates.add(data.key(item));
        else
            for (String line : bibLines)
                if (line.startsWith("^:i"))
                    candidates.add(line.substring(2));
        String held = holdings ? "^:c" : "^:j";
        List<String> items = new ArrayList<String>();
        for (String item : candidates)
        {
            List<String> lines = data.records.get(item);
            if (lines == null || !lines.contains("^:" + bib))
                continue;
            boolean free = true;
            for (String line : lines)
                if (line.startsWith(held))
                    free = false;
            if (free)
                items.add(item);
        }
        return Reply.ok().list("items", items);
    }
}
