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
        if (target.equals("get_physical_output_template_info"))
        {
            // The template of the output type and family with those attributes.
            for (String[] t : templates())
            {
                if (t[0].equals(Targets.str(request, "output_type")) && t[1].equals(Targets.str(request, "template_family_name"))
                    && t[3].equals(Targets.str(request, "language")) && t[4].equalsIgnoreCase(Targets.nz(Targets.str(request, "disposition_type")))
                    && t[5].equals(Targets.str(request, "paper_type")))
                    return Reply.ok().put("physical_template_name", t[2]).put("description", t[7]).put("language", t[3])
                                     .put("disposition_type", t[4]).put("paper_type", t[5]).put("is_default", t[6]);
            }
            return Reply.error("No " + Targets.str(request, "output_type") + " template "
                               + Targets.str(request, "template_family_name") + " with those attributes");
        }
        if (target.equals("importfile"))
            return importFile(request);
        if (target.equals("add_physical_template"))
            return add(request);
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

    private void save(List<String[]> templates)
    {
        List<String> lines = new ArrayList<String>();
        lines.add("path=" + data.setting("printtemplates", "path", "/printtemplates"));
        for (String[] each : templates)
            lines.add("template=" + String.join("|", each));
        data.replace("printtemplates", lines);
    }

    /**
     * An upload (Import): each request's bytes are added to the file it names (a new upload/N
     * on the first), which is answered; unlink=true removes it.
     */
    private Reply importFile(Map<String, Object> request)
    {
        String file = Targets.str(request, "file");
        if ("true".equals(Targets.str(request, "unlink")))
        {
            if (file != null)
                server.savedFiles.remove(file);
            return Reply.ok();
        }
        if (file == null)
            file = "upload/" + (server.savedFiles.size() + 1) + "-" + System.nanoTime();
        Object bytes = request.get("data");
        byte[] chunk = bytes instanceof byte[] ? (byte[]) bytes
                       : Targets.nz(Targets.str(request, "data")).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] before = server.savedFiles.getOrDefault(file, new byte[0]);
        byte[] joined = java.util.Arrays.copyOf(before, before.length + chunk.length);
        System.arraycopy(chunk, 0, joined, before.length, chunk.length);
        server.savedFiles.put(file, joined);
        return Reply.ok().put("file", file);
    }

    /**
     * Import's second step: the uploaded zip becomes the file of a template of the output type
     * (under default for a family starting with _, else custom, named as the client names it),
     * which the type's templates list; one with the same family and attributes is replaced.
     */
    private Reply add(Map<String, Object> request)
    {
        byte[] zip = server.readFile(Targets.nz(Targets.str(request, "server_path_to_zip_file")));
        if (zip == null)
            return Reply.error("No uploaded file " + Targets.str(request, "server_path_to_zip_file"));
        String[] t = { Targets.nz(Targets.str(request, "output_type")), Targets.nz(Targets.str(request, "template_family_name")),
                       Targets.nz(Targets.str(request, "physical_template_name")), Targets.nz(Targets.str(request, "language")),
                       Targets.nz(Targets.str(request, "disposition_type")), Targets.nz(Targets.str(request, "paper_type")),
                       Targets.nz(Targets.str(request, "is_default")), Targets.nz(Targets.str(request, "description")) };
        String name = t[3].equals("NONE") && t[4].equals("ANY") && t[5].equals("ANY") && !t[6].equals("true")
            ? t[1] + ".zip" : t[1] + "_" + t[3] + "_" + t[4] + "_" + t[5] + "_" + t[6] + ".zip";
        server.savedFiles.put(data.setting("printtemplates", "path", "/printtemplates").substring(1) + "/" + t[0]
                              + (t[1].startsWith("_") ? "/default/" : "/custom/") + name, zip);
        List<String[]> templates = templates();
        templates.removeIf(o -> o[0].equals(t[0]) && o[1].equals(t[1]) && o[3].equals(t[3]) && o[4].equals(t[4]) && o[5].equals(t[5]));
        templates.add(t);
        save(templates);
        System.out.println("imported print template " + t[1] + " of " + t[0]);
        return Reply.ok();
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
            save(templates);
            System.out.println((delete ? "deleted" : "changed") + " print template " + family + " of " + type);
            return Reply.ok();
        }
        return Reply.error("No " + type + " template " + family + " with those attributes");
    }
}
