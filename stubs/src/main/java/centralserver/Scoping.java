/*
 * Stand-in for the library's central server: the scoping screens' notices to the back end. Saving
 * a scoping rule (cat_scoping_rule_changed) names the revision the data service's scope service
 * made for the change, which this stand-in keeps as waiting to be re-scoped; the history asks the
 * back end to re-scope the waiting revisions' records (cat_rescope_piles) and is answered with them.
 * This stand-in holds no scopes of records, so the revisions stay waiting (and Started).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Scoping extends Part
{
    private final List<String> waiting = new ArrayList<String>();

    Scoping(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("cat_scoping_rule_changed"))
        {
            String revision = Targets.str(request, "revision.id");
            if (revision == null || revision.isEmpty())
                return Reply.error("No revision");
            synchronized (waiting)
            {
                if (!waiting.contains(revision))
                    waiting.add(revision);
            }
            return Reply.ok().put("revision.id", revision);
        }
        if (target.equals("cat_rescope_piles"))
        {
            synchronized (waiting)
            {
                return Reply.ok().list("revisions", new ArrayList<String>(waiting));
            }
        }
        return null;
    }
}
