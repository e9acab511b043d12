/*
 * Stand-in for the library's central server: two jobs of the unified client's Admin menu. The
 * password policy file of Admin > Parameters > Security > Password Policies (get_passpolicy,
 * update_passpolicy; [passpolicy]), saved only by the connection that holds its file lock
 * (lockfile passpolicy). Install Latest Translation Files (updtrans start, poll, finish): the
 * site's translation files ([translations] lang|file|installed version|latest version) are each
 * brought to their latest version, one log line a file, and the job's log is read by its name.
 */
package centralserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AdminUpdates extends Part
{
    /** The logs of the translation jobs started, by the file name given to the client. */
    private final Map<String, List<String>> logs = new HashMap<String, List<String>>();

    AdminUpdates(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("get_passpolicy"))
        {
            if (data.lines("passpolicy") == null)
                return Reply.error("No password policy file (passpolicy) on the central-server stand-in");
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings("passpolicy").entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }
        if (target.equals("update_passpolicy"))
        {
            if (data.fileLocks.get("passpolicy") != session)
                return Reply.error("The password policy file is not locked for this connection (lockfile passpolicy)");
            Map<String, String> policy = data.settings("passpolicy");
            for (String key : policy.keySet())
            {
                String value = Targets.str(request, key);
                if (value != null)
                    data.put("passpolicy", key, value);
            }
            return Reply.ok();
        }
        if (!target.equals("updtrans"))
            return null;
        String action = Targets.nz(Targets.str(request, "action"));
        if (action.equals("start"))
        {
            List<String> log = new ArrayList<String>();
            List<String> files = data.lines("translations");
            if (files == null || files.isEmpty())
                log.add("Failure: the server holds no translation files");
            else
            {
                List<String> installed = new ArrayList<String>();
                for (String line : files)
                {
                    String[] f = line.split("\\|", -1);
                    if (f.length < 4)
                    {
                        installed.add(line);
                        continue;
                    }
                    if (f[2].equals(f[3]))
                        log.add(f[1] + " (" + f[0] + ") " + f[3] + " is up to date");
                    else
                        log.add("Installed " + f[1] + " (" + f[0] + ") " + f[3] + ", was " + f[2]);
                    installed.add(f[0] + "|" + f[1] + "|" + f[3] + "|" + f[3]);
                }
                data.replace("translations", installed);
                log.add("Success");
            }
            String name = "updtrans." + session.username + "." + (logs.size() + 1) + ".log";
            logs.put(name, log);
            return Reply.ok().put("filename", name);
        }
        List<String> log = logs.get(Targets.nz(Targets.str(request, "filename")));
        if (log == null)
            return Reply.error("No translation job log " + Targets.str(request, "filename"));
        if (action.equals("poll"))
            return Reply.ok().list("file", log);
        if (action.equals("finish"))
        {
            logs.remove(Targets.str(request, "filename"));
            return Reply.ok();
        }
        return Reply.error("updtrans: unknown action " + action);
    }
}
