/*
 * Stand-in for the library's central server: the Admin menu's Free Records In Use and Change
 * Password. A record is busy while a connection holds it (the record locks that record reads for
 * writing take); checkbusy tells who holds it, frees it when asked and lists the records it links
 * to. The user service's updatePassword changes a login's password= line, which the launcher's
 * LOGIN and verifyPassword then check. Help > Manual's getToken: the token of the initials and the
 * key the client sends (MD5 of both, in hex), which the manual's sign-in URL carries.
 */
package centralserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AdminMenuJobs extends Part
{
    AdminMenuJobs(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("checkbusy"))
            return null;
        String id = data.key(Targets.nz(Targets.str(request, "rectype")) + Targets.nz(Targets.str(request, "recnum")));
        if (data.records.get(id) == null)
            return Reply.error("Record " + id + " does not exist");
        Session holder = data.locks.get(id);
        List<String> holders = new ArrayList<String>();
        if (holder != null)
            holders.add("In use by " + holder.username);
        boolean freed = holder != null && "true".equals(Targets.str(request, "clear"));
        if (freed)
            data.locks.remove(id);
        List<String> attached = new ArrayList<String>();
        if ("true".equals(Targets.str(request, "check_links")))
            for (String line : data.records.get(id))
                if (line.startsWith("^:"))
                    attached.add(line.substring(2).trim());
        return Reply.ok()
            .put("busy_status", "Record " + id + (freed ? " was freed" : holder != null ? " is in use" : " is not in use"))
            .list("busyhash_status", holders).put("is_busy", holder != null && !freed)
            .put("can_free", holder != null && !freed).put("was_freed", freed).list("attached", attached);
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (service.equals("iiiuser") && method.equals("getToken"))
        {
            reply.put("token", CentralServer.md5((body.get("userName") + "|" + body.get("key")).getBytes(StandardCharsets.UTF_8)));
            return true;
        }
        if (!method.equals("updatePassword"))
            return false;
        String name = (String) body.get("usrName");
        if (data.login(name) == null)
            throw new IllegalArgumentException("No login " + name);
        data.put("login " + name, "password", String.valueOf(body.get("userPwd")));
        return true;
    }
}
