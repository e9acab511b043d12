/*
 * Stand-in for the library's central server: the record editor's Verify Heading (Ctrl+G on a field,
 * fld2normstr): the field's heading as its index holds it, the index tag that the rules of
 * [phraserules] give its field and MARC tag followed by its text, normalized as PhraseIndex
 * normalizes its entries; the browse of that index then lists the headings around it.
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
}
