/*
 * Stand-in for the library's central server: the web pages and settings files that the metasearch
 * page and map generators write on the server (write_file: a file's lines under its folder), kept
 * in memory as [webfile PATH] sections, which get_file then reads back.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WebFiles extends Part
{
    WebFiles(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("write_file"))
            return null;
        String path = Targets.str(request, "filepath");
        if (path == null)
            path = Targets.nz(Targets.str(request, "server_fileinfo_lookup")) + Targets.nz(Targets.str(request, "server_filename"));
        List<String> status = new ArrayList<String>();
        if (path.length() == 0 || path.endsWith("/"))
        {
            status.add("error");
            status.add("No file name to write on the server");
            return new Reply().list("status", status);
        }
        // each item of the list may hold several lines
        List<String> lines = new ArrayList<String>();
        for (String item : Targets.list(request, "filelines"))
        {
            for (String line : item.split("\r?\n", -1))
                lines.add(line);
        }
        while (!lines.isEmpty() && lines.get(lines.size() - 1).length() == 0)
            lines.remove(lines.size() - 1);
        data.replace("webfile " + path, lines);
        status.add("ok");
        return new Reply().list("status", status);
    }
}
