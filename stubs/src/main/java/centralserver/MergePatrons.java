/*
 * Stand-in for the library's central server: Merge Patrons (mergepatrons). "merge" checks that the
 * source and destination are two patron records of the data and asks first (dupbibholds) when both
 * hold the same title, unless told whether to drop the source's duplicate holds; "update" then moves
 * the source's checked-out items (the items linked to it), holds ([holds]) and fines ([fines]) to
 * the destination and removes the source record; "clear" forgets a merge not yet updated.
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MergePatrons extends Part
{
    /** Per session, the merge checked by "merge": source, destination and whether duplicate holds go. */
    private final Map<Session, String[]> pending = new HashMap<Session, String[]>();

    MergePatrons(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("mergepatrons"))
            return null;
        String action = Targets.nz(Targets.str(request, "action"));
        if (action.equals("clear"))
        {
            pending.remove(session);
            return Reply.ok();
        }
        String source = data.key(Targets.str(request, "source"));
        String destination = data.key(Targets.str(request, "destination"));
        if (action.equals("merge"))
        {
            for (String id : new String[] { source, destination })
            {
                if (!id.startsWith("p") || !data.records.containsKey(id))
                    return Reply.error(id + " is not a patron record");
            }
            if (source.equals(destination))
                return Reply.error("Destination and source record are the same");
            String drop = Targets.str(request, "deletedupbibholds");
            if (drop == null && !duplicates(source, destination).isEmpty())
                return new Reply().put("status", "dupbibholds");
            pending.put(session, new String[] { source, destination, String.valueOf("true".equals(drop)) });
            return Reply.ok();
        }
        if (!action.equals("update"))
            return Reply.error("Unknown merge action " + action);
        String[] merge = pending.remove(session);
        if (merge == null || !merge[0].equals(source) || !merge[1].equals(destination))
            return Reply.error("Merge " + source + " into " + destination + " was not checked");
        List<String> duplicates = duplicates(source, destination);
        List<String> holds = data.lines("holds");
        for (int n = holds != null ? holds.size() - 1 : -1; n >= 0; n--)
        {
            String[] h = holds.get(n).split("=", 2);
            String[] f = h.length == 2 ? h[1].split("\\|", -1) : new String[0];
            if (!h[0].equals("hold") || !f[0].equals(source))
                continue;
            if (merge[2].equals("true") && duplicates.contains(f[1]))
                holds.remove(n);
            else
                holds.set(n, "hold=" + destination + holds.get(n).substring(("hold=" + source).length()));
        }
        List<String> fines = data.lines("fines");
        for (int n = 0; fines != null && n < fines.size(); n++)
        {
            if (fines.get(n).startsWith("fine=" + source + "|"))
                fines.set(n, "fine=" + destination + fines.get(n).substring(("fine=" + source).length()));
        }
        FinesPaidLog.owed(data, destination);
        for (List<String> record : data.records.values())
        {
            // checked-out items (and other records) linked to the source are linked to the destination
            if (record != null)
                record.replaceAll(line -> line.equals("^:" + source) ? "^:" + destination : line);
        }
        data.records.remove(source);
        return Reply.ok();
    }

    /** The titles that both patrons hold. */
    private List<String> duplicates(String source, String destination)
    {
        List<String> held = new ArrayList<String>();
        List<String> both = new ArrayList<String>();
        List<String> holds = data.lines("holds");
        for (String patron : new String[] { destination, source })
        {
            for (String line : holds != null ? holds : new ArrayList<String>())
            {
                String[] f = line.startsWith("hold=") ? line.substring(5).split("\\|", -1) : new String[] { "" };
                if (!f[0].equals(patron))
                    continue;
                if (patron.equals(destination))
                    held.add(f[1]);
                else if (held.contains(f[1]))
                    both.add(f[1]);
            }
        }
        return both;
    }
}
