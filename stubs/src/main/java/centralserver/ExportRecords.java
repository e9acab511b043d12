/*
 * Stand-in for the library's central server: the record editor's Tools > Export Record. The output
 * tables ([b2mtab]: file=name|tag prefixes the table leaves out) (b2m_getfilenames); a bib or
 * authority record written as one MARC 21 (ISO 2709) record through the chosen table, kept as a
 * server document (export_record); the document read back in hex pieces and deleted
 * (server_print_image).
 */
package centralserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExportRecords extends Part
{
    private final Map<String, byte[]> documents = new HashMap<String, byte[]>();
    private int next = 1;

    ExportRecords(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("b2m_getfilenames"))
        {
            List<String> names = new ArrayList<String>();
            for (String file : data.values("b2mtab", "file"))
                names.add(file.split("\\|", -1)[0]);
            return Reply.ok().list("filenames", names);
        }
        if (target.equals("export_record"))
        {
            String recnum = data.key(Targets.str(request, "recnum"));
            List<String> rec = data.records.get(recnum);
            if (rec == null || !(recnum.startsWith("b") || recnum.startsWith("a")))
                return Reply.error("No bib or authority record " + Targets.str(request, "recnum"));
            String dropped = null;
            for (String file : data.values("b2mtab", "file"))
            {
                String[] f = file.split("\\|", -1);
                if (f[0].substring(f[0].indexOf('.') + 1).equals(Targets.nz(Targets.str(request, "b2m_suf"))))
                    dropped = f.length > 1 ? f[1] : "";
            }
            if (dropped == null)
                return Reply.error("No output table b2mtab." + Targets.str(request, "b2m_suf"));
            String id = "export" + (next++) + ".exp";
            documents.put(id, marc(recnum, rec, dropped));
            return Reply.ok().put("temp_file", id);
        }
        if (target.equals("server_print_image"))
        {
            String id = Targets.nz(Targets.str(request, "id"));
            byte[] doc = documents.get(id);
            if (doc == null)
                return Reply.error("No server document " + id);
            if ("delete".equals(Targets.str(request, "command")))
            {
                documents.remove(id);
                return Reply.ok();
            }
            int start = Integer.parseInt(Targets.nz(Targets.str(request, "start")).isEmpty() ? "0" : Targets.str(request, "start"));
            int cnt = Integer.parseInt(Targets.nz(Targets.str(request, "cnt")).isEmpty() ? "0" : Targets.str(request, "cnt"));
            StringBuilder hex = new StringBuilder();
            for (int i = start; i < Math.min(doc.length, start + cnt); i++)
                hex.append(String.format("%02X", doc[i] & 0xff));
            return Reply.ok().put("total", doc.length).put("data", hex);
        }
        return null;
    }

    /** The record's MARC fields (tag, indicators, |x subfields) as one ISO 2709 record, leaving out the dropped tags. */
    private static byte[] marc(String recnum, List<String> rec, String dropped)
    {
        List<String> tags = new ArrayList<String>();
        List<byte[]> fields = new ArrayList<byte[]>();
        tags.add("001");
        fields.add(("." + recnum + "\u001e").getBytes(StandardCharsets.UTF_8));
        for (String line : rec)
        {
            String[] p = line.split(":", 3);
            if (p.length < 3 || !p[1].equals("-127") || p[2].length() < 3)
                continue;
            String tag = p[2].substring(0, 3);
            boolean drop = false;
            for (String prefix : dropped.split(","))
                drop |= !prefix.isEmpty() && tag.startsWith(prefix);
            if (drop)
                continue;
            String body = tag.compareTo("010") < 0 ? p[2].substring(3)
                : (p[2] + "  ").substring(3, 5) + p[2].substring(Math.min(5, p[2].length())).replace('|', '\u001f');
            tags.add(tag);
            fields.add((body + "\u001e").getBytes(StandardCharsets.UTF_8));
        }
        int base = 24 + 12 * tags.size() + 1;
        ByteArrayOutputStream dir = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (int i = 0; i < tags.size(); i++)
        {
            dir.writeBytes(String.format("%s%04d%05d", tags.get(i), fields.get(i).length, body.size()).getBytes(StandardCharsets.US_ASCII));
            body.writeBytes(fields.get(i));
        }
        dir.write(0x1e);
        body.write(0x1d);
        int total = 24 + dir.size() + body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(String.format("%05dn%cm a22%05d   4500", total, recnum.startsWith("a") ? 'z' : 'a', base)
                .getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(dir.toByteArray());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}
