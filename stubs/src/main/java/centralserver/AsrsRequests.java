/*
 * Stand-in for the library's central server: its bridge to an automated storage and retrieval
 * system (ASRS), on a system that has one ([system] asrs=true, data-asrs.txt): the pickup locations
 * it delivers to (asrs_pickup_loc, [asrs] pickup=code|name), an item requested for a patron
 * (asrs_request_item: the item must be stored in it, [asrs] location=code, and not requested yet),
 * and the service log of a patron's or an item's requests (asrs_mine_serv_log, [asrslog]
 * log=item|patron|pickup|date, one line a request). The holds screen's _asrs state of an item
 * (DeskAndParameters' showholditemsum) is state(): 0 not stored, 1 requested, 2 can be requested.
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class AsrsRequests extends Part
{
    AsrsRequests(CentralServer server)
    {
        super(server);
    }

    static String state(Data data, String item)
    {
        for (String log : data.values("asrslog", "log"))
        {
            if (log.split("\\|")[0].equals(item))
                return "1";
        }
        String location = Data.field(data.records.get(item), "79:");
        return location != null && data.values("asrs", "location").contains(location) ? "2" : "0";
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("asrs_pickup_loc"))
        {
            List<String> codes = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (String pickup : data.values("asrs", "pickup"))
            {
                codes.add(pickup.split("\\|", 2)[0]);
                names.add(pickup.split("\\|", 2)[1]);
            }
            return Reply.ok().list("locations", codes).list("longname", names);
        }
        if (target.equals("asrs_request_item"))
        {
            String item = "i" + Targets.nz(Targets.str(request, "item"));
            String patron = "p" + Targets.nz(Targets.str(request, "patron"));
            String pickup = Targets.nz(Targets.str(request, "pickup_loc"));
            if (!data.records.containsKey(item) || !data.records.containsKey(patron))
                return Reply.error("No such item or patron: " + item + ", " + patron);
            boolean known = false;
            for (String p : data.values("asrs", "pickup"))
                known |= p.split("\\|", 2)[0].equals(pickup);
            if (!known)
                return Reply.error("Unknown ASRS pickup location " + pickup);
            String state = state(data, item);
            if (!state.equals("2"))
                return Reply.error(state.equals("1") ? "The item has already been requested from the ASRS"
                                                     : "The item is not stored in the ASRS");
            List<String> lines = data.lines("asrslog") != null ? data.lines("asrslog") : new ArrayList<String>();
            lines.add("log=" + item + "|" + patron + "|" + pickup + "|" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            data.replace("asrslog", lines);
            return Reply.ok();
        }
        if (target.equals("asrs_mine_serv_log"))
        {
            // The requests of the patron or of the item with that barcode, one line each.
            String patronBarcode = Targets.str(request, "patron_barcode");
            String barcode = patronBarcode != null ? patronBarcode : Targets.nz(Targets.str(request, "item_barcode"));
            List<String> found = new ArrayList<String>();
            for (String log : data.values("asrslog", "log"))
            {
                String[] t = log.split("\\|");
                List<String> item = data.records.get(t[0]);
                List<String> patron = data.records.get(t[1]);
                if (!barcode.equals(barcode(patronBarcode != null ? patron : item)))
                    continue;
                found.add(t[3].substring(0, 4) + "-" + t[3].substring(4, 6) + "-" + t[3].substring(6, 8) + " "
                          + t[3].substring(8, 10) + ":" + t[3].substring(10, 12) + " item " + barcode(item) + " ("
                          + t[0] + ") requested for patron " + barcode(patron) + ", pickup at " + t[2]);
            }
            return Reply.ok().list("data", found);
        }
        return null;
    }

    private static String barcode(List<String> record)
    {
        String line = Data.field(record, "b:");
        return line != null ? line.substring(line.indexOf(':') + 1) : "";
    }
}
