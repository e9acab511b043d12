/*
 * Stand-in for the library's central server: the lists that Admin > Options (the login manager)
 * offers: the agencies of the article-request network's tab (nr_agency_list: the local
 * institution of [nrcentral] and the agencies its requests name, for items and patrons alike);
 * DeskAndParameters lists the DCB local agencies of the circulation tab.
 */
package centralserver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LoginOptions extends Part
{
    LoginOptions(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("nr_agency_list"))
        {
            String type = Targets.nz(Targets.str(request, "type"));
            if (!type.equals("item_type") && !type.equals("patron_type"))
                return Reply.error("No agency list of type " + type);
            Set<String> agencies = new LinkedHashSet<String>();
            agencies.add(data.setting("nrcentral", "local_inst", ""));
            for (String line : data.values("nrcentral", "request"))
            {
                String[] r = line.split("\\|", -1);
                if (r.length > 7 && r[7].length() > 0)
                    agencies.add(r[7]);
            }
            agencies.remove("");
            return Reply.ok().list("agency_list", agencies);
        }
        return null;
    }
}
