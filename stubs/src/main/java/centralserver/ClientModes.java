/*
 * Stand-in for the library's central server: the targets that the unified client's modes, the
 * record editor's special fields and the settings send ([table spfld], [spflddefaults]).
 */
package centralserver;

import java.util.List;
import java.util.Map;

class ClientModes extends Part
{
    ClientModes(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("spfld"))
        {
            // The special (fixed-length) field layouts: label|record types|field tag|MARC tag|
            // lengths|offsets|type|validity|control tags|code table. One file for every MARC type.
            List<String> lines = data.lines("table spfld");
            if (lines == null)
                return Reply.error("No table spfld on the central-server stand-in");
            return Reply.ok().list("file", lines);
        }
        if (target.equals("get_spfld_defaults"))
        {
            // The default content of a special field: rectype|MARC tag|content.
            String prefix = Targets.str(request, "rectype") + "|" + Targets.str(request, "marctag") + "|";
            Reply reply = Reply.ok();
            List<String> lines = data.lines("spflddefaults");
            for (String line : lines != null ? lines : java.util.Collections.<String>emptyList())
            {
                if (line.startsWith(prefix))
                    reply.put("content", line.substring(prefix.length()));
            }
            return reply;
        }
        return null;
    }
}
