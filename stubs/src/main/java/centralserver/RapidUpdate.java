/*
 * Stand-in for the library's central server: Rapid Update's change of a review file's records
 * (rapidup_updatereviewfile): each record of the list gets the command's fields ("field|value|
 * flag", a fixed-field number or a variable-field tag; a location changed from old locations, flag
 * m, only where it holds one of them); a record that another connection holds is left as it is and
 * counted as busy; each record is answered with its status (Processed, Busy), which History lists.
 * Update Due Date's command (field 65, MM-DD-YYYY) changes a checked-out item's due date (the
 * loan's, 64); an item not checked out is left and answered "Not checked out".
 * Update Individual Record: the record keyed (an item also by
 * its barcode, find_item_by_barcode) is checked and held for the connection (rapidup_validateorder;
 * "busy" when another holds it), the command's fields are written into it (rapidup_sendrecorddata)
 * and it is let go (rapidup_freerecord).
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

    /** The record each connection's Update Individual Record holds. */
    private final Map<Session, String> held = new java.util.WeakHashMap<Session, String>();

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("find_item_by_barcode"))
        {
            String id = data.recordByBarcode(Targets.nz(Targets.str(request, "barcode")).trim());
            return id != null && id.startsWith("i") ? Reply.ok().put("recnum", id)
                   : Reply.error("No item found with barcode " + Targets.str(request, "barcode") + ".");
        }
        if (target.equals("rapidup_validateorder"))
        {
            String id = data.key(Targets.str(request, "ordernumber"));
            if (data.records.get(id) == null)
                return Reply.error("No record " + id);
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
                return new Reply().put("status", "busy");
            data.locks.put(id, session);
            held.put(session, id);
            return Reply.ok();
        }
        if (target.equals("rapidup_sendrecorddata"))
        {
            String id = held.get(session);
            if (id == null || data.records.get(id) == null)
                return Reply.error("No record to update");
            change(data.records.get(id), request);
            return Reply.ok();
        }
        if (target.equals("rapidup_freerecord"))
        {
            String id = data.key(Targets.str(request, "recordnumber"));
            if (data.locks.get(id) == session)
                data.locks.remove(id);
            held.remove(session);
            return Reply.ok();
        }
        if (!target.equals("rapidup_updatereviewfile"))
            return null;
        // Each record of the list as History lists it: "record|Processed", "record|Busy" or
        // "record|Not checked out".
        List<String> statuses = new ArrayList<String>();
        int busy = 0;
        boolean dueDate = false;
        for (String change : Targets.list(request, "fieldsupdated"))
            dueDate |= change.startsWith("65|");
        for (String number : Targets.list(request, "recordnumbers"))
        {
            String id = data.key(number);
            List<String> fields = data.records.get(id);
            if (fields == null)
                continue;
            Session holder = data.locks.get(id);
            if (holder != null && holder != session)
            {
                statuses.add(number + "|Busy");
                busy++;
                continue;
            }
            // Update Due Date (65): an item not checked out has no due date to extend
            if (dueDate && Data.field(fields, "^:p") == null)
            {
                statuses.add(number + "|Not checked out");
                busy++;
                continue;
            }
            change(fields, request);
            statuses.add(number + "|Processed");
        }
        return Reply.ok().list("busyrecords", statuses).put("couldnotupdate", String.valueOf(busy));
    }

    /**
     * Writes the command's fields ("field|value|flag") into a record. A location changed from
     * chosen old locations (flag m) takes the new location (newlocation) where the record's field
     * holds one of the old ones (multilocaitons), and stays otherwise; the codes come as the client's
     * location lists hold them, padded to five characters. A fixed field is kept as a record editor's
     * save keeps it (Data.kept: a location unpadded).
     */
    private void change(List<String> fields, Map<String, Object> request)
    {
        for (String change : Targets.list(request, "fieldsupdated"))
        {
            String[] parts = change.split("\\|", -1);
            if (parts.length > 2 && parts[2].equals("m"))
            {
                boolean old = false;
                for (String code : Targets.list(request, "multilocaitons"))
                    old |= code.trim().equals(Data.field(fields, parts[0] + ":"));
                if (old)
                    Data.set(fields, parts[0] + ":", Targets.nz(Targets.str(request, "newlocation")).trim());
                continue;
            }
            if (parts[0].equals("65"))
            {
                // an item's due date (MM-DD-YYYY) is its loan's, kept in 64 (yyyyMMdd and the loan's time)
                String[] mdy = parts[1].trim().split("-");
                String due = Targets.nz(Data.field(fields, "64:"));
                if (Data.field(fields, "^:p") != null)
                    Data.set(fields, "64:", mdy[2] + mdy[0] + mdy[1] + (due.length() == 14 ? due.substring(8) : "235900"));
                continue;
            }
            boolean fixed = Character.isDigit(parts[0].charAt(0));
            String line = fixed ? parts[0] + ":" + data.kept(parts[0], parts[1]) : parts[0] + ":1:" + parts[1];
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
}
