/*
 * Stand-in for the library's central server: the old review-file list (bool_revfile_list) that
 * Delete Records reads for the review file it works on, the files from start to stop (all with no
 * start) as the bool service holds them (reviewfiles, one line a file), and the log of a deletion run
 * (delete_record_prepare starts it, delete_record_log adds the records deleted). The range tool's
 * variant of the list (forrangetool) is not known here and answers so. Create Lists' Copy also
 * offers the server's special files ([boolspecial] file=name|description|CAN_DELETE or not|record
 * ids): listed (boolspec_files_list), copied into a review file (copyBoolSpecial) and removed
 * (boolspec_remove_file).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReviewFileList extends Part
{
    ReviewFileList(CentralServer server)
    {
        super(server);
    }

    /** The records the last deletion run logged. */
    final List<String> deletionLog = new ArrayList<String>();

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("delete_record_prepare"))
        {
            synchronized (deletionLog) { deletionLog.clear(); }
            return Reply.ok();
        }
        if (target.equals("delete_record_log"))
        {
            String message = Targets.str(request, "message");
            if (message == null)
                return Reply.error("delete_record_log: no message");
            synchronized (deletionLog) { deletionLog.addAll(java.util.Arrays.asList(message.trim().split("\\n"))); }
            return Reply.ok().put("int", String.valueOf(deletionLog.size()));
        }
        List<String> special = data.values("boolspecial", "file");
        if (target.equals("boolspec_files_list"))
        {
            // index|file name|description|delete flag|count
            List<String> files = new ArrayList<String>();
            for (int i = 0; i < special.size(); i++)
            {
                String[] t = special.get(i).split("\\|", -1);
                files.add(i + "|" + t[0] + "|" + t[1] + "|" + t[2] + "|" + CentralServer.split(t[3]).size());
            }
            return Reply.ok().put("count", String.valueOf(files.size())).list("files", files);
        }
        int index = CentralServer.parseInt(Targets.str(request, target.equals("copyBoolSpecial") ? "nFrom" : "filenumber"), -1);
        if ((target.equals("copyBoolSpecial") || target.equals("boolspec_remove_file")) && (index < 0 || index >= special.size()))
            return Reply.error("No special file " + index);
        if (target.equals("copyBoolSpecial"))
        {
            int to = CentralServer.parseInt(Targets.str(request, "nTo"), 0);
            return server.soap.bool.add(to, CentralServer.split(special.get(index).split("\\|", -1)[3]))
                   ? Reply.ok() : Reply.error("No review file " + to);
        }
        if (target.equals("boolspec_remove_file"))
        {
            List<String> lines = new ArrayList<String>(data.lines("boolspecial"));
            lines.remove("file=" + special.get(index));
            data.replace("boolspecial", lines);
            return Reply.ok();
        }
        if (!target.equals("bool_revfile_list"))
            return null;
        if (Targets.str(request, "forrangetool") != null)
            return Reply.error("unknown target bool_revfile_list forrangetool");
        int start = CentralServer.parseInt(Targets.str(request, "start"), 1);
        // With no start, every review file (as the review-file choosers ask for it).
        int stop = CentralServer.parseInt(Targets.str(request, "stop"),
                                          Targets.str(request, "start") == null ? server.soap.bool.count() : start);
        List<String> lines = new ArrayList<String>();
        for (int id = start; id <= stop; id++)
        {
            String line = server.soap.bool.listLine(id);
            if (line != null)
                lines.add(line);
        }
        if (lines.isEmpty())
            return Reply.error("No review file " + start + (stop != start ? " to " + stop : ""));
        return Reply.ok().list("reviewfiles", lines);
    }
}
