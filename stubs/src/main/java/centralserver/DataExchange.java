/*
 * Stand-in for the library's central server: the load types of Data Exchange and Web Master and
 * their server folders. A load type's process file ([jloadfile CODE.xml], its XML lines) names the
 * folder and the file kinds it takes; a folder's files are [jloaddir NAME] lines
 * "name:size in bytes:yyyy MM dd H m s:kind" (the time as the client reads it; kind f, d or s for a
 * file, folder or special file); a function that every
 * load type offers (view, edit, copy, rename, remove) is [jloadfunction NAME], its XML lines.
 */
package centralserver;

import java.util.List;
import java.util.Map;

class DataExchange extends Part
{
    DataExchange(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String mildir = data.setting("initapp", "mildir", "/mil/");
        if (target.equals("get_jload_file"))
        {
            String name = Targets.nz(Targets.str(request, "jloadfilename"));
            List<String> xml = data.lines("jloadfile " + name);
            if (xml == null)
                return Reply.error("No load type file " + name + " on the server");
            // The folder is the one the load type's list line names ([jload PREFIX] code:description:folder).
            String code = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name;
            String folder = code;
            for (String kind : data.names("jload"))
            {
                for (String file : data.values("jload " + kind, "file"))
                {
                    String[] tokens = file.split(":", 3);
                    if (tokens[0].equals(code) && tokens.length > 2)
                        folder = tokens[2];
                }
            }
            return Reply.ok().list("xmlfile", xml).put("dirFullPath", mildir + "jload/" + folder);
        }
        if (target.equals("retrieve_jload_function"))
        {
            String name = Targets.nz(Targets.str(request, "jload_command_name"));
            List<String> xml = data.lines("jloadfunction " + name);
            if (xml == null)
                return Reply.ok().put("XMLParsingError", "No function " + name + " on the server");
            return Reply.ok().list("xmlfile", xml);
        }
        if (target.equals("get_jload_file_entries"))
        {
            String dir = Targets.nz(Targets.str(request, "jload_directory"));
            while (dir.endsWith("/"))
                dir = dir.substring(0, dir.length() - 1);
            String folder = dir.substring(dir.lastIndexOf('/') + 1);
            List<String> entries = data.lines("jloaddir " + folder);
            if (entries == null)
                return Reply.error("No folder " + dir + " on the server");
            String only = Targets.str(request, "jload_filename");
            List<String> found = new java.util.ArrayList<String>();
            for (String entry : entries)
            {
                if (only == null || entry.startsWith(only + ":"))
                    found.add(entry);
            }
            String fullPath = dir.startsWith("/") ? dir : mildir + "jload/" + folder;
            return Reply.ok().list("entries", found).put("full_path", fullPath + "/");
        }
        return null;
    }
}
