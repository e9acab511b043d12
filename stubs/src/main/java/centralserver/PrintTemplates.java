/*
 * Stand-in for the library's central server: the print templates the Settings dialog's Print
 * Templates tab manages. The templates of each output type are the [printtemplates] lines
 * "template=output type|family|physical template|language|disposition|paper size|default|description";
 * the tab lists them (lookup_templates), renames a family, deletes a physical template and changes
 * a template's attributes, in memory. The templates' files are under the folder path= of the
 * files, by output type and default or custom, each template's a folder (its manifest.xml and
 * report) that goes out zipped.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PrintTemplates extends Part
{
    PrintTemplates(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("lookup_templates"))
        {
            String type = Targets.nz(Targets.str(request, "output_type"));
            List<String> templates = new ArrayList<String>();
            for (String[] t : templates())
            {
                if (t[0].equals(type))
                    templates.add(String.join("|", java.util.Arrays.copyOfRange(t, 1, t.length)));
            }
            return Reply.ok().list("templates", templates);
        }
        if (target.equals("get_output_template_path"))
            return Reply.ok().put("path", data.setting("printtemplates", "path", "/printtemplates"));
        if (target.equals("densetime"))
        {
            // A template file's time, digest and size, which the client's template cache checks.
            String value = Targets.nz(Targets.str(request, "value"));
            byte[] file = server.readFile(value);
            if (file == null)
                return Reply.error("No file " + value);
            return Reply.ok().put("densetime", server.fileTime(value)).put("digest", CentralServer.md5(file))
                             .put("size", String.valueOf(file.length));
        }
        if (target.equals("rename_template_family_name"))
            return change(request, Targets.str(request, "old_template_family_name"), "language", "disposition_type",
                          "paper_type", "is_default", false);
        if (target.equals("delete_physical_template"))
            return change(request, Targets.str(request, "template_family_name"), "language", "disposition_type",
                          "paper_type", "is_default", true);
        if (target.equals("modify_template_attributes"))
            return change(request, Targets.str(request, "template_family_name"), "old_language",
                          "old_disposition_type", "old_paper_type", "old_is_default", false);
        return null;
    }

    /** The template lines, each split into its eight fields. */
    private List<String[]> templates()
    {
        List<String[]> templates = new ArrayList<String[]>();
        for (String value : data.values("printtemplates", "template"))
        {
            String[] t = value.split("\\|", -1);
            if (t.length == 8)
                templates.add(t);
        }
        return templates;
    }

    /**
     * Finds the template of the output type and family with the attributes the request names
     * (under the given keys) and renames it, deletes it or gives it the new attributes.
     */
    private Reply change(Map<String, Object> request, String family, String languageKey, String dispositionKey,
                         String paperKey, String defaultKey, boolean delete)
    {
        String type = Targets.nz(Targets.str(request, "output_type"));
        List<String[]> templates = templates();
        for (int i = 0; i < templates.size(); i++)
        {
            String[] t = templates.get(i);
            if (!(t[0].equals(type) && t[1].equals(family) && t[3].equals(Targets.nz(Targets.str(request, languageKey)))
                  && t[4].equalsIgnoreCase(Targets.nz(Targets.str(request, dispositionKey)))
                  && t[5].equals(Targets.nz(Targets.str(request, paperKey)))))
                continue;
            if (delete)
                templates.remove(i);
            else if (request.containsKey("new_template_family_name"))
            {
                t[1] = Targets.str(request, "new_template_family_name");
                t[7] = Targets.nz(Targets.str(request, "new_description"));
            }
            else
            {
                t[3] = Targets.nz(Targets.str(request, "new_language"));
                t[4] = Targets.nz(Targets.str(request, "new_disposition_type"));
                t[5] = Targets.nz(Targets.str(request, "new_paper_type"));
                t[6] = Targets.nz(Targets.str(request, "new_is_default"));
            }
            List<String> lines = new ArrayList<String>();
            for (String[] each : templates)
                lines.add("template=" + String.join("|", each));
            data.replace("printtemplates", lines);
            System.out.println((delete ? "deleted" : "changed") + " print template " + family + " of " + type);
            return Reply.ok();
        }
        return Reply.error("No " + type + " template " + family + " with those attributes");
    }
}
