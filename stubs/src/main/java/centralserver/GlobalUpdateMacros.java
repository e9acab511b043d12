/*
 * Stand-in for the library's central server: Global Update's command macros (Command input, File >
 * Load (Server), Save (Server), Save As (Server)): the macro names (cat_getmacronames), a macro's
 * field operations (cat_getmacro) and a macro saved under its name (cat_saverecopmacro), kept as
 * [recopmacro NAME] sections, one operation a line, its tokens joined by "^A" (sent joined by
 * CTRL-A, as the client writes them).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GlobalUpdateMacros extends Part
{
    private static final String SEPARATOR = "\001";

    GlobalUpdateMacros(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        String name = Targets.nz(Targets.str(request, "recopname"));
        if (target.equals("cat_getmacronames"))
            return Reply.ok().put("recopnames", String.join(SEPARATOR, data.names("recopmacro")));
        if (target.equals("cat_getmacro"))
        {
            List<String> lines = data.lines("recopmacro " + name);
            if (lines == null)
                return Reply.error("No macro " + name);
            List<String> fldops = new ArrayList<String>();
            for (String line : lines)
                fldops.add(line.replace("^A", SEPARATOR));
            return Reply.ok().list("fldops", fldops);
        }
        if (target.equals("cat_saverecopmacro"))
        {
            if (name.length() == 0)
                return Reply.error("No macro name");
            List<String> lines = new ArrayList<String>();
            for (String fldop : Targets.list(request, "fldops"))
                lines.add(fldop.replace(SEPARATOR, "^A"));
            data.replace("recopmacro " + name, lines);
            return Reply.ok();
        }
        return null;
    }
}
