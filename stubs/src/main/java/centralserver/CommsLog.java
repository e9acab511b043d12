/*
 * Stand-in for the library's central server: the client's upload of its message timings (the
 * About box's diagnostic info, logcomms), written to the server's log like its error reports.
 */
package centralserver;

import java.util.Map;

class CommsLog extends Part
{
    CommsLog(CentralServer server)
    {
        super(server);
    }

    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("logcomms"))
            return null;
        for (String line : Targets.list(request, "lines"))
            System.out.println("logcomms " + session.username + ": " + line);
        return Reply.ok();
    }
}
