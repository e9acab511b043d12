/*
 * Stand-in for the library's central server: the record editor's Verify Heading (Ctrl+G on a field,
 * fld2normstr): the field's heading as its index holds it, the index tag that the rules of
 * [phraserules] give its field and MARC tag followed by its text, normalized as PhraseIndex
 * normalizes its entries; the browse of that index then lists the headings around it. Verify
 * Record Headings (verify_headings): each field of the record sent that an index holds, marked "X"
 * when no other record holds its heading in that index (a heading to check), unmarked when one does;
 * the codes' meanings (verificationcodes) are the RecordEditorLookups part's.
 */
package centralserver;

import java.util.Locale;
import java.util.Map;

class HeadingsVerification extends Part
{
    HeadingsVerification(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("verify_headings"))
            return verify(request);
        if (!target.equals("fld2normstr"))
            return null;
        String field = Targets.nz(Targets.str(request, "fld_str"));
        String recnum = Targets.nz(Targets.str(request, "recnum"));
        String marc = Targets.nz(Targets.str(request, "marc_str"));
        String marcTag = marc.length() >= 3 ? marc.substring(0, 3) : "";
        if (field.length() < 2 || recnum.isEmpty())
            return Reply.error("No field to normalize");
        for (String line : data.values("phraserules", "rule"))
        {
            String[] t = java.util.Arrays.copyOf(line.split("\\|", -1), 10);
            if (t[0].isEmpty() || t[0].charAt(0) != recnum.charAt(0) || !t[1].equals(field.substring(0, 1))
                || !marcTag.matches(t[2].isEmpty() ? ".*" : t[2]))
                continue;
            String text = field.substring(1).replaceAll("\\|[a-z0-9]", " ").toLowerCase(Locale.ENGLISH)
                .replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
            return Reply.ok().put("normstr", t[5] + text);
        }
        return Reply.error("The field is not indexed");
    }

    /** "tag:index:code" for each indexed field of the record sent (index: among the fields of its tag). */
    private Reply verify(Map<String, Object> request)
    {
        java.util.List<String> fields = Targets.list(request, "milrec_fldlist");
        String rectype = Targets.nz(Targets.str(request, "rectype"));
        if (fields == null || rectype.isEmpty())
            return Reply.error("No record to verify");
        String self = data.key(Targets.nz(Targets.str(request, "recnum")));
        java.util.List<String> verified = new java.util.ArrayList<String>();
        Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
        for (String line : fields)
        {
            String[] parts = line.split(":", 3);
            if (parts.length < 3 || parts[0].length() != 1 || !Character.isLetter(parts[0].charAt(0)))
                continue;
            int index = counts.containsKey(parts[0]) ? counts.get(parts[0]) : 0;
            counts.put(parts[0], index + 1);
            String indexTag = indexTag(rectype.charAt(0), parts[0], parts[2]);
            if (indexTag == null)
                continue;
            String heading = heading(parts[2]);
            boolean held = false;
            for (Map.Entry<String, java.util.List<String>> record : data.records.entrySet())
            {
                if (record.getValue() == null || record.getKey().equals(self) || record.getKey().charAt(0) != rectype.charAt(0))
                    continue;
                for (String other : record.getValue())
                {
                    String[] o = other.split(":", 3);
                    held |= o.length == 3 && o[0].length() == 1 && Character.isLetter(o[0].charAt(0))
                            && indexTag.equals(indexTag(rectype.charAt(0), o[0], o[2])) && heading.equals(heading(o[2]));
                }
            }
            verified.add(parts[0] + ":" + index + ":" + (held ? "" : "X"));
        }
        return Reply.ok().list("verified_headings", verified);
    }

    /** The index tag that the rules of [phraserules] give a field, or null when none indexes it. */
    private String indexTag(char rectype, String tag, String content)
    {
        String marcTag = content.matches("\\d{3}.*") ? content.substring(0, 3) : "";
        for (String line : data.values("phraserules", "rule"))
        {
            String[] t = java.util.Arrays.copyOf(line.split("\\|", -1), 10);
            if (!t[0].isEmpty() && t[0].charAt(0) == rectype && t[1].equals(tag)
                && marcTag.matches(t[2].isEmpty() ? ".*" : t[2]))
                return t[5];
        }
        return null;
    }

    /** A field's heading as the index holds it: its text, subfield marks and punctuation gone, lower case. */
    private static String heading(String content)
    {
        String text = content.matches("\\d{3}.*") && content.length() >= 5 ? content.substring(5) : content;
        return text.replaceAll("\\|[a-z0-9]", " ").toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
