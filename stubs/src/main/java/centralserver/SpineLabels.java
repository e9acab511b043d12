/*
 * Stand-in for the library's central server: monographic (spine) labels of the record window's
 * Print Monographic Label and Queue Monographic Label to Print. The label layouts of the two
 * formats ([monolabel]: sheet= and continuous= lines, max_lines, null_lines, spine_col, gap_col,
 * label_col, can_print) (monolabel_info); an item's label (edit_monolabel, batlab_edit_labels):
 * the call number one word a line in the spine column, the bib's author and title and the
 * item's barcode in the label column, then the blank lines between labels; the edited labels
 * printed on the connection's printer (batlab_printedit_labels); the labels of items, or a test
 * label (each line's spine and label columns filled with X), printed there (batlab_print_labels:
 * Edit Labels' Test Print, Create Lists' label printing); items queued for printing
 * (queue_monolabel, [monolabelqueue]); the accounting unit's name that a print-template label
 * prints (cat_getfile).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SpineLabels extends Part
{
    SpineLabels(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("monolabel_info"))
        {
            if (data.lines("monolabel") == null)
                return Reply.error("No label layouts (monolabel) on the central-server stand-in");
            return Reply.ok().list("sheet", data.values("monolabel", "sheet"))
                             .list("continuous", data.values("monolabel", "continuous"));
        }
        if (target.equals("edit_monolabel"))
        {
            List<String> label = label(Targets.str(request, "irecnum"), format(request));
            if (label == null)
                return Reply.error("No item " + Targets.str(request, "irecnum"));
            return Reply.ok().list("labels", label);
        }
        if (target.equals("batlab_edit_labels"))
        {
            List<String> labels = new ArrayList<String>(), bad = new ArrayList<String>();
            for (String item : Targets.list(request, "items"))
            {
                List<String> label = label(item, format(request));
                if (label == null)
                    bad.add(item);
                else
                    labels.addAll(label);
            }
            return Reply.ok().list("labels", labels).list("baditems", bad);
        }
        if (target.equals("batlab_print_labels"))
        {
            Map<String, String> layout = format(request);
            List<String> labels = new ArrayList<String>();
            if (Targets.str(request, "test") != null)
            {
                String line = "X".repeat(CentralServer.parseInt(layout.get("spine_col"), 10))
                    + " ".repeat(CentralServer.parseInt(layout.get("gap_col"), 2))
                    + "X".repeat(CentralServer.parseInt(layout.get("label_col"), 30));
                for (int i = 0; i < CentralServer.parseInt(layout.get("max_lines"), 6); i++)
                    labels.add(line);
                for (int i = 0; i < CentralServer.parseInt(layout.get("null_lines"), 0); i++)
                    labels.add("");
            }
            for (String item : Targets.list(request, "items"))
            {
                List<String> label = label(item, layout);
                if (label == null)
                    return Reply.error("No item " + item);
                labels.addAll(label);
            }
            return server.print(session, labels, true);
        }
        if (target.equals("batlab_printedit_labels"))
        {
            return server.print(session, Targets.list(request, "labels"), true);
        }
        if (target.equals("cat_getfile"))
        {
            // A file of the server's accounting-unit folders that a label prints: "acctN//acctname",
            // the unit's name ([acctunits], unit 1 first; with one unit it is also unit 0).
            String name = Targets.nz(Targets.str(request, "filename"));
            List<String> units = data.values("acctunits", "unit");
            int unit = name.matches("acct[0-9]+//acctname") ? CentralServer.parseInt(name.substring(4, name.indexOf('/')), 0) : -1;
            if (unit == 0 && units.size() == 1)
                unit = 1;
            if (unit < 1 || unit > units.size())
                return Reply.error("No file " + name);
            return Reply.ok().list("file", java.util.Collections.singletonList(units.get(unit - 1)));
        }
        if (target.equals("queue_monolabel"))
        {
            List<String> queue = data.lines("monolabelqueue") != null
                ? new ArrayList<String>(data.lines("monolabelqueue")) : new ArrayList<String>();
            for (String item : Targets.list(request, "recnum_list"))
            {
                if (!data.records.containsKey(data.key(item)) || !data.key(item).startsWith("i"))
                    return Reply.error("No item " + item);
                if (!queue.contains(data.key(item)))
                    queue.add(data.key(item));
            }
            data.replace("monolabelqueue", queue);
            return Reply.ok();
        }
        return null;
    }

    /** The layout values of a format ("sheet" or "continuous"). */
    private Map<String, String> format(Map<String, Object> request)
    {
        String name = "sheet".equals(Targets.str(request, "format")) ? "sheet" : "continuous";
        Map<String, String> layout = new java.util.HashMap<String, String>();
        for (String line : data.values("monolabel", name))
        {
            int eq = line.indexOf('=');
            if (eq > 0)
                layout.put(line.substring(0, eq), line.substring(eq + 1));
        }
        return layout;
    }

    /** An item's label lines, or null when the data holds no such item. */
    private List<String> label(String item, Map<String, String> layout)
    {
        List<String> fields = data.records.get(data.key(item));
        if (fields == null || !data.key(item).startsWith("i"))
            return null;
        String bib = "";
        for (String f : fields)
            bib = bib.isEmpty() && f.startsWith("^:b") ? f.substring(2) : bib;
        List<String> bibFields = data.records.get(data.key(bib));
        String[] spine = field(fields, "c").split("\\s+");
        String[] right = { field(bibFields, "a"), field(bibFields, "t"), field(fields, "b") };
        int lines = CentralServer.parseInt(layout.get("max_lines"), 6);
        int spineCols = CentralServer.parseInt(layout.get("spine_col"), 10);
        int labelCols = CentralServer.parseInt(layout.get("label_col"), 30);
        String gap = " ".repeat(CentralServer.parseInt(layout.get("gap_col"), 2));
        List<String> label = new ArrayList<String>();
        for (int i = 0; i < lines; i++)
        {
            String left = i < spine.length ? spine[i] : "";
            String text = i < right.length ? right[i] : "";
            left = left.length() > spineCols ? left.substring(0, spineCols) : left;
            text = text.length() > labelCols ? text.substring(0, labelCols) : text;
            label.add((left + " ".repeat(spineCols - left.length()) + gap + text).replaceAll("\\s+$", ""));
        }
        for (int i = 0; i < CentralServer.parseInt(layout.get("null_lines"), 0); i++)
            label.add("");
        return label;
    }

    /** A variable field's text (the first of its tag), its subfield marks taken out. */
    private static String field(List<String> fields, String tag)
    {
        for (String f : fields != null ? fields : new ArrayList<String>())
        {
            String[] parts = f.split(":", 3);
            if (parts.length == 3 && parts[0].equals(tag))
            {
                String text = parts[2].indexOf('|') >= 0 ? parts[2].substring(parts[2].indexOf('|')) : parts[2];
                return text.replaceAll("\\|.", " ").trim();
            }
        }
        return "";
    }
}
