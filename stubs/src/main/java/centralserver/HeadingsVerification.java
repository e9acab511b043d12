/*
 * Stand-in for the library's central server: the record editor's Verify Heading (Ctrl+G on a field,
 * fld2normstr): the field's heading as its index holds it, the index tag that the rules of
 * [phraserules] give its field and MARC tag followed by its text, normalized as PhraseIndex
 * normalizes its entries; the browse of that index then lists the headings around it. Verify
 * Record Headings (verify_headings): each field of the record sent that an index holds, marked "X"
 * when no other record holds its heading in that index (a heading to check), unmarked when one does;
 * the codes' meanings (verificationcodes) are the RecordEditorLookups part's. A record's indexed
 * fields (get_indexed_fields, the click-to-search links of a bib's header, sda_click2search): each
 * field an index holds, by tag and occurrence, with its index tag and text. The record editor's
 * duplicate check (dupcheck, on the fields of the record options' dup_check): another record of the
 * type whose field of the tag has the same heading is a duplicate, found in the field's index.
 * Browse's Duplicates (pseudo_dupcheck): a search whose heading two records hold in its index.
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
        if (target.equals("get_indexed_fields"))
            return indexedFields(data.key(Targets.nz(Targets.str(request, "brecnum"))));
        if (target.equals("dupcheck"))
            return duplicate(request);
        if (target.equals("pseudo_dupcheck"))
            return duplicates(request);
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
        for (String[] field : indexed(rectype.charAt(0), fields))
            verified.add(field[0] + ":" + field[1] + ":" + (holder(rectype.charAt(0), self, field[2], heading(field[3])) != null ? "" : "X"));
        return Reply.ok().list("verified_headings", verified);
    }

    /** "tag|occurrence|index tag|text" for each field of the record that an index holds. */
    private Reply indexedFields(String id)
    {
        java.util.List<String> fields = data.records.get(id);
        if (fields == null)
            return Reply.error("Record " + id + " does not exist");
        java.util.List<String> indexed = new java.util.ArrayList<String>();
        for (String[] field : indexed(id.charAt(0), fields))
        {
            if (!text(field[3]).isEmpty())
                indexed.add(field[0] + "|" + field[1] + "|" + field[2] + "|" + text(field[3]));
        }
        return Reply.ok().list("indexed_fields", indexed);
    }

    /** A duplicate of the field sent: another record of its type that holds its heading in the field's index, which is the key. */
    private Reply duplicate(Map<String, Object> request)
    {
        String[] field = Targets.nz(Targets.str(request, "field")).split(":", 3);
        String self = data.key(Targets.nz(Targets.str(request, "recnum")));
        if (field.length < 3 || self.isEmpty())
            return Reply.error("No field to check");
        String indexTag = indexTag(self.charAt(0), field[0], field[2]);
        String heading = heading(field[2]);
        if (indexTag == null || heading.isEmpty() || holder(self.charAt(0), self, indexTag, heading) == null)
            return Reply.ok();
        return new Reply().put("status", "true").put("key", indexTag + heading);
    }

    /**
     * Browse's Duplicates: the search (index tag and text) is a duplicate when two records of the
     * record type sent hold its heading in that index; the key is the heading to browse.
     */
    private Reply duplicates(Map<String, Object> request)
    {
        String value = Targets.nz(Targets.str(request, "value"));
        String recid = Targets.nz(Targets.str(request, "recid"));
        if (value.length() < 2 || recid.isEmpty())
            return Reply.error("No search to check");
        String indexTag = value.substring(0, 1);
        String heading = heading(value.substring(1));
        String first = holder(recid.charAt(0), "", indexTag, heading);
        if (heading.isEmpty() || first == null || holder(recid.charAt(0), first, indexTag, heading) == null)
            return new Reply().put("status", "false");
        return new Reply().put("status", "true").put("key", indexTag + heading);
    }

    /**
     * The indexed fields of a record's field lines: tag, occurrence (among the fields of its tag),
     * index tag, content.
     */
    private java.util.List<String[]> indexed(char rectype, java.util.List<String> fields)
    {
        java.util.List<String[]> indexed = new java.util.ArrayList<String[]>();
        Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
        for (String line : fields)
        {
            String[] parts = line.split(":", 3);
            if (parts.length < 3 || parts[0].length() != 1 || !Character.isLetter(parts[0].charAt(0)))
                continue;
            int index = counts.containsKey(parts[0]) ? counts.get(parts[0]) : 0;
            counts.put(parts[0], index + 1);
            String indexTag = indexTag(rectype, parts[0], parts[2]);
            if (indexTag != null)
                indexed.add(new String[] { parts[0], String.valueOf(index), indexTag, parts[2] });
        }
        return indexed;
    }

    /** Another record of the type (not self) that holds the heading in the index, or null. */
    private String holder(char rectype, String self, String indexTag, String heading)
    {
        for (Map.Entry<String, java.util.List<String>> record : data.records.entrySet())
        {
            if (record.getValue() == null || record.getKey().equals(self) || record.getKey().charAt(0) != rectype)
                continue;
            for (String[] field : indexed(rectype, record.getValue()))
            {
                if (field[2].equals(indexTag) && heading.equals(heading(field[3])))
                    return record.getKey();
            }
        }
        return null;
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

    /** A field's heading as the index holds it: its text, punctuation gone, lower case. */
    private static String heading(String content)
    {
        return text(content).toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** A field's text: without the MARC tag and indicators (before its first subfield), its subfield marks spaces. */
    private static String text(String content)
    {
        String text = content.matches("\\d{3}..\\|.*") ? content.substring(5) : content;
        return text.replaceAll("\\|[a-z0-9]", " ").trim();
    }
}
