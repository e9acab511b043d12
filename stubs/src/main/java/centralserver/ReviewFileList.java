/*
 * Stand-in for the library's central server: the old review-file list (bool_revfile_list) that
 * Delete Records reads for the review file it works on, the files from start to stop as the bool
 * service holds them (reviewfiles, one line a file), and the log of a deletion run
 * (delete_record_prepare starts it, delete_record_log adds the records deleted). The range tool's
 * variant of the list (forrangetool) is not known here and answers so.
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
        if (!target.equals("bool_revfile_list"))
            return null;
        if (Targets.str(request, "forrangetool") != null)
            return Reply.error("unknown target bool_revfile_list forrangetool");
        int start = CentralServer.parseInt(Targets.str(request, "start"), 1);
        int stop = CentralServer.parseInt(Targets.str(request, "stop"), start);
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
