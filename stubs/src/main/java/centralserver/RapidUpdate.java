/*
 * Stand-in for the library's central server: Rapid Update's change of a review file's records
 * (rapidup_updatereviewfile): each record of the list gets the command's fields ("field|value|
 * flag", a fixed-field number or a variable-field tag); a record that another connection holds
 * is left as it is and counted as busy. Update Individual Record checks the record number keyed
 * (rapidup_validateorder): a record that does not exist is refused, one that another connection
 * holds is busy, any other is held for this connection.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RapidUpdate extends Part
{
    RapidUpdate(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("rapidup_validateorder"))
        {
            String id = data.key(Targets.str(request, "ordernumber"));
            if (data.records.get(id) == null)
                return Reply.error("No record " + Targets.str(request, "ordernumber"));
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
                return Reply.ok().put("status", "busy");
            data.locks.put(id, session);
            return Reply.ok().put("recnum", id);
        }
        if (!target.equals("rapidup_updatereviewfile"))
            return null;
        List<String> busy = new ArrayList<String>();
        for (String id : Targets.list(request, "recordnumbers"))
        {
            List<String> fields = data.records.get(id);
            if (fields == null)
                continue;
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
            {
                busy.add(id);
                continue;
            }
            for (String change : Targets.list(request, "fieldsupdated"))
            {
                String[] parts = change.split("\\|", -1);
                boolean fixed = Character.isDigit(parts[0].charAt(0));
                String line = fixed ? parts[0] + ":" + parts[1] : parts[0] + ":1:" + parts[1];
                int at = -1;
                for (int i = 0; i < fields.size() && at < 0; i++)
                    if (fields.get(i).startsWith(parts[0] + ":"))
                        at = i;
                if (at >= 0)
                    fields.set(at, fixed ? line : fields.get(at).substring(0, fields.get(at).indexOf(':', parts[0].length() + 1) + 1) + parts[1]);
                else
                    fields.add(line);
            }
        }
        return Reply.ok().list("busyrecords", busy).put("couldnotupdate", String.valueOf(busy.size()));
    }
}
