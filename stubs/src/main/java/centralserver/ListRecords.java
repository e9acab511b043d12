/*
 * Stand-in for the library's central server: Create Lists' List Records (lister_run, lister_poll,
 * lister_kill): the records of a review file ("bibNN") listed with the fields of the file's list
 * definition (the one the client set through the bool service's setListerInfo, "key:value!..."),
 * from its starting to its ending record, under the page heading, numbered, field labels and
 * blank lines as the definition asks; the list is printed on the connection's printer (AcqFunds),
 * or, where the client prints it itself (and for an export, with its export definition), handed
 * back by lister_poll as printimage. Export Records' data-service read of the same fields
 * (recordprofile.getCitationsBySelector): each record's fields named by the selector ("bt:a", a
 * field of a linked record as "^bt"), coded by their column, those of linked records as groups.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.FieldImpl;
import com.taltalix.recordprofile.message.RecordProfileMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class ListRecords extends Part
{
    private static final String TYPES = "bocaiprnv";

    /** The lines of each connection's last list that its client prints itself. */
    private final Map<Session, List<String>> images = new HashMap<Session, List<String>>();

    ListRecords(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("lister_poll"))
        {
            List<String> image = images.remove(session);
            Reply reply = new Reply().put("status", "done").put("progress", "Listing complete");
            return image != null ? reply.list("printimage", image) : reply;
        }
        if (target.equals("lister_kill"))
        {
            images.remove(session);
            return Reply.ok();
        }
        if (!target.equals("lister_run"))
            return null;
        String name = Targets.nz(Targets.str(request, "name"));
        if (!name.matches("bib[0-9]+"))
            return Reply.error("No review file " + name);
        int id = Integer.parseInt(name.substring(3));
        List<String> records;
        String definition;
        try
        {
            records = server.soap.bool.records(id);
            definition = server.soap.bool.listDefinition(id, request.containsKey("export"));
        }
        catch (IllegalArgumentException e)
        {
            return Reply.error(e.getMessage());
        }
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (String setting : Targets.nz(definition).split("!"))
        {
            int colon = setting.indexOf(':');
            if (colon > 0)
                settings.put(setting.substring(0, colon), setting.substring(colon + 1));
        }
        List<String[]> fields = new ArrayList<String[]>();
        for (int i = 0; settings.containsKey("ls_field" + i); i++)
        {
            if (settings.get("ls_field" + i).length() > 0)
                fields.add(new String[] { settings.get("ls_rectype" + i), settings.get("ls_field" + i) });
        }
        if (fields.isEmpty())
            return Reply.error("No fields to list for review file " + id);
        int first = Math.max(1, CentralServer.parseInt(settings.get("startingrecord"), 1));
        int last = Math.min(records.size(), CentralServer.parseInt(settings.get("endingrecord"), records.size()));
        if (first > last)
            return Reply.error("No records to list in review file " + id + " from " + first + " to " + last);
        List<String> lines = new ArrayList<String>();
        if (Targets.nz(settings.get("pageheading")).trim().length() > 0)
        {
            lines.add(settings.get("pageheading").trim());
            lines.add("");
        }
        for (int n = first; n <= last; n++)
        {
            String id0 = records.get(n - 1);
            List<String> values = new ArrayList<String>();
            for (String[] field : fields)
            {
                String value = value(id0, field[0], field[1], yes(settings.get("titleinallcaps")));
                if (value == null)
                    continue;
                values.add(yes(settings.get("labelsforvarfields")) ? label(field[0], field[1]) + ": " + value : value);
            }
            String number = yes(settings.get("numberitems")) ? n + " " : "";
            if (yes(settings.get("eachvarfieldonnewline")))
            {
                lines.add(number + id0);
                for (String value : values)
                    lines.add("  " + value);
            }
            else
                lines.add(number + id0 + "  " + String.join("  ", values));
            for (int b = CentralServer.parseInt(settings.get("blanklinesbetweenrecords"), 0); b > 0; b--)
                lines.add("");
        }
        if (request.containsKey("export"))
            images.put(session, lines);
        if (!request.containsKey("export") && !"ok".equals(server.print(session, lines, false).get("status")))
            images.put(session, lines);
        return Reply.ok();
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("recordprofile") || !method.equals("getCitationsBySelector"))
            return false;
        RecordProfileMarshaller marshaller = new RecordProfileMarshaller();
        Collection<RecordKey> keys = marshaller.unmarshalCollection(Soap.messageBody(body), "recordKeys", RecordKey.class);
        String selector = Targets.nz((String) body.get("selector"));
        String[] specs = selector.length() > 1 ? selector.substring(1).split(":") : new String[0];
        List<Citation> citations = new ArrayList<Citation>();
        for (RecordKey key : keys != null ? keys : new ArrayList<RecordKey>())
        {
            String id = key.getRecordType().getCode() + "" + key.getRecordNumber();
            List<Field> own = new ArrayList<Field>();
            List<CitationGroup> groups = new ArrayList<CitationGroup>();
            for (int column = 0; column < specs.length; column++)
            {
                boolean linked = specs[column].startsWith("^") && specs[column].length() > 2;
                String type = linked ? specs[column].substring(1, 2) : String.valueOf(key.getRecordType().getCode());
                String field = linked ? specs[column].substring(2) : specs[column];
                String value = value(id, type, field, false);
                if (value == null)
                    continue;
                Field found = new FieldImpl(String.valueOf(column), value);
                if (!linked)
                {
                    own.add(found);
                    continue;
                }
                RecordType recordType = RecordType.getByCode(type.charAt(0));
                String to = linked(id, type);
                Citation child = new Soap.ProfileCitation(new RecordKey(recordType, CentralServer.parseInt(to.substring(1), 0), ""),
                                                          Collections.singletonList(found),
                                                          new ArrayList<CitationGroup>());
                groups.add(new CitationGroup() {
                    public RecordType getRecordType() { return recordType; }
                    public Collection<Citation> getCitations() { return Collections.singletonList(child); }
                });
            }
            citations.add(new Soap.ProfileCitation(key, own, groups));
        }
        MessageBody out = new MessageBodyImpl() { };
        marshaller.marshal(out, "cit", new Soap.ProfileCitations(citations), CitationResponse.class);
        Soap.copy(out, reply);
        return true;
    }

    /**
     * A field of a record of the file, or of the record it links to of the field's type: a
     * fixed-field number, a variable-field tag, or "all" for every field.
     */
    private String value(String id, String rectype, String field, boolean titleCaps)
    {
        List<String> record = data.records.get(linked(id, rectype));
        if (record == null)
            return null;
        if (field.equals("all"))
            return String.join(" | ", record);
        String value = Soap.profileField(record, field);
        if (value != null && titleCaps && field.equals("t") && "b".equals(rectype))
            value = value.toUpperCase(Locale.ENGLISH);
        return value;
    }

    /** The record of type rectype that record id links to ("^:" line), or id itself of that type. */
    private String linked(String id, String rectype)
    {
        if (rectype == null || rectype.length() != 1 || id.charAt(0) == rectype.charAt(0))
            return id;
        String linked = null;
        for (String line : data.records.get(id) != null ? data.records.get(id) : new ArrayList<String>())
        {
            if (line.startsWith("^:" + rectype))
                linked = line.substring(2);
        }
        return linked;
    }

    /** A field's name: [table fixfld] for a fixed field, [table varfld] for a tag of the type. */
    private String label(String rectype, String field)
    {
        boolean fixed = field.matches("[0-9]+");
        List<String> table = data.lines(fixed ? "table fixfld" : "table varfld");
        int type = rectype != null && rectype.length() == 1 ? TYPES.indexOf(rectype.charAt(0)) : -1;
        for (String line : table != null ? table : new ArrayList<String>())
        {
            String[] t = line.split("\\|");
            if (fixed && t.length > 1 && CentralServer.parseInt(t[0], -1) == CentralServer.parseInt(field, -2))
                return t[1];
            if (!fixed && t.length > 4 && t[1].equals(field) && type >= 0
                && (t[4].length() > type ? t[4].charAt(type) == 'Y' : type == 0 && t[4].equals("Y")))
                return t[0];
        }
        return field;
    }

    private static boolean yes(String value)
    {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("y"));
    }
}
