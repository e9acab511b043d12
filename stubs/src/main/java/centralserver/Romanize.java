/*
 * Stand-in for the library's central server: the record editor's Romanize > Create 880s
 * (mil_romanize). Each field of the record sent that holds Chinese characters is written in pinyin
 * ([romanize py] character=syllable, the syllables of a run of characters joined by spaces) and gets
 * an 880 field (field group y) with the characters, the two linked by subfield 6 (TAG-NN / 880-NN).
 * Ctrl+K and Ctrl+Y convert one field between readings and characters ([kanji] reading=characters:
 * mil_do_kanji, mil_do_yomi).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Romanize extends Part
{
    Romanize(CentralServer server)
    {
        super(server);
    }

    private static boolean cjk(char c)
    {
        return c >= '\u4e00' && c <= '\u9fff';
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("mil_do_kanji") || target.equals("mil_do_yomi"))
        {
            // The field sent (one of the record's fields), its text with each reading of [kanji]
            // (reading=characters) written in its characters, or (yomi) each characters in their
            // reading; a text with no entry leaves the record as it was.
            String field = Targets.nz(Targets.str(request, "field"));
            String[] parts = field.split(":", 3);
            if (parts.length < 3 || parts[2].length() < 5)
                return Reply.error("No variable field " + field);
            String text = parts[2].substring(5);
            for (Map.Entry<String, String> e : data.settings("kanji").entrySet())
                text = target.equals("mil_do_kanji") ? text.replace(e.getKey(), e.getValue()) : text.replace(e.getValue(), e.getKey());
            List<String> fields = new ArrayList<String>(Targets.list(request, "milrec_fldlist"));
            int i = fields.indexOf(field);
            if (i >= 0)
                fields.set(i, parts[0] + ":" + parts[1] + ":" + parts[2].substring(0, 5) + text);
            return Reply.ok().list("milrec_fldlist", fields);
        }
        if (!target.equals("mil_romanize"))
            return null;
        Map<String, String> pinyin = data.settings("romanize py");
        List<String> fields = new ArrayList<String>();
        List<String> linked = new ArrayList<String>();
        for (String line : Targets.list(request, "milrec_fldlist"))
        {
            // a variable field: group:occurrence:TAG+indicators|subfields
            String[] parts = line.split(":", 3);
            boolean chinese = false;
            if (parts.length == 3 && parts[2].length() > 5 && !parts[2].startsWith("880") && parts[2].indexOf("|6") < 0)
                for (char c : parts[2].toCharArray())
                    chinese |= cjk(c);
            if (!chinese)
            {
                fields.add(line);
                continue;
            }
            String tag = parts[2].substring(0, 3), index = String.format("%02d", linked.size() + 1);
            String text = parts[2].substring(5);
            StringBuilder roman = new StringBuilder();
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                if (!cjk(c))
                {
                    roman.append(c);
                    continue;
                }
                String syllable = pinyin.get(String.valueOf(c));
                if (syllable == null)
                    return Reply.error("No romanization for " + c);
                if (i > 0 && cjk(text.charAt(i - 1)))
                    roman.append(' ');
                roman.append(syllable);
            }
            fields.add(parts[0] + ":" + parts[1] + ":" + parts[2].substring(0, 5) + "|6880-" + index + roman);
            linked.add("y:" + parts[1] + ":880" + parts[2].substring(3, 5) + "|6" + tag + "-" + index + text);
        }
        fields.addAll(linked);
        return Reply.ok().list("milrec_fldlist", fields);
    }
}
