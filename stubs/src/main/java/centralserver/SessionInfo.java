/*
 * Stand-in for the library's central server: what a session asks about the server itself. The
 * name of the session's accounting unit (Help > About: [acctunits], unit 1 first; with one unit it
 * is also unit 0), the server's clock in seconds (unix_tstamp_absolute), the system option groups
 * (get_eogroups: [eogroups] group=number|description), a system option of the session's program
 * (mildata_eo: the [eo] line of the program, else of every program; an unset option has no value),
 * a shared file of the server (shared: [shared NAME]), and the restart of the web server after Web
 * Options saves a file: the web server is a plain stand-in that keeps each restart asked of it
 * ([wwwrestarts] file|label|ports|time).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SessionInfo extends Part
{
    SessionInfo(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getacctunitname"))
        {
            List<String> units = data.values("acctunits", "unit");
            int unit = CentralServer.parseInt(Targets.str(request, "acctunit"), -1);
            if (unit == 0 && units.size() == 1)
                unit = 1;
            if (unit < 1 || unit > units.size())
                return Reply.error("No accounting unit " + Targets.str(request, "acctunit"));
            return Reply.ok().put("acctname", units.get(unit - 1));
        }
        if (target.equals("unix_tstamp_absolute"))
            return Reply.ok().put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        if (target.equals("get_eogroups"))
            return Reply.ok().list("eogroups", data.values("eogroups", "group"));
        if (target.equals("mildata_eo"))
        {
            String value = data.eo(Targets.nz(Targets.str(request, "eo_name")), session.program);
            return value != null ? Reply.ok().put("eo_value", value) : Reply.ok();
        }
        if (target.equals("shared"))
        {
            List<String> file = data.lines("shared " + Targets.nz(Targets.str(request, "file")));
            return file != null ? Reply.ok().list("file", file) : Reply.error("No shared file " + Targets.str(request, "file"));
        }
        if (target.equals("restart_wwwoption"))
        {
            String file = Targets.nz(Targets.str(request, "file"));
            if (!data.values("wwwoptions", "file").contains(file))
                return Reply.error("No web options file " + file + " to restart the web server with");
            List<String> restarts = data.lines("wwwrestarts") != null ? new ArrayList<String>(data.lines("wwwrestarts")) : new ArrayList<String>();
            restarts.add(file + "|" + Targets.nz(Targets.str(request, "label")) + "|" + Targets.nz(Targets.str(request, "ports")) + "|"
                         + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            data.replace("wwwrestarts", restarts);
            System.out.println("web server restarted with " + file + " on ports " + Targets.str(request, "ports"));
            return Reply.ok();
        }
        return null;
    }
}
