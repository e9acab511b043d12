/*
 * Stand-in for the library's central server: the phrase (heading) index service that every
 * keyword and phrase search of the client asks (phraseindex: its rules, match counts, matches,
 * phrase groups and the fields behind the matches), built from the stand-in's records by the
 * rules of [phraserules]. An entry is a field's text, lower case, with its punctuation gone.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetEntryBase;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetListBase;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.phraseindex.PhraseVarFieldData;
import com.taltalix.phraseindex.message.PhraseIndexMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldData;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class PhraseIndex extends Part
{
    PhraseIndex(CentralServer server)
    {
        super(server);
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("phraseindex"))
            return false;
        PhraseIndexMarshaller marshaller = new PhraseIndexMarshaller();
        MessageBody in = messageBody(body);
        MessageBody out = new MessageBodyImpl() { };
        if (method.equals("getAllPhraseRules"))
            marshaller.marshalCollection(out, "phraseRules", rules(), PhraseRule.class);
        else if (method.equals("getMatchCountLimited") || method.equals("getMatchCount"))
        {
            // A target ending in '|' is an exact search (the target alone), else a prefix.
            String target = Targets.nz(Targets.str(body, "target"));
            List<Entry> found = target.endsWith("|")
                ? matches(in, marshaller, target.substring(0, target.length() - 1), target.substring(0, target.length() - 1))
                : matches(in, marshaller, target, target + "~");
            List<String> groups = new ArrayList<String>();
            for (Entry e : found)
            {
                if (!groups.contains(e.entry))
                    groups.add(e.entry);
            }
            out.setInt("count", found.size());
            out.setInt("groupCount", groups.size());
        }
        else if (method.equals("getMatchesLimited"))
        {
            String target = Targets.nz(Targets.str(body, "target"));
            String end = Targets.str(body, "endTarget");
            int offset = CentralServer.parseInt(Targets.str(body, "offset"), 0);
            int size = CentralServer.parseInt(Targets.str(body, "pagesize"), 0);
            List<Entry> all = matches(in, marshaller, "", "~");
            marshaller.marshalCollection(out, "phrases", page(all, target, end, offset, size), PhraseIndexEntry.class);
        }
        else if (method.equals("getFacetCountsLimited"))
        {
            // The phrase groups (distinct entries) from the target on (or before it, for a
            // negative offset), each with its number of entries.
            String target = Targets.nz(Targets.str(body, "target"));
            int offset = CentralServer.parseInt(Targets.str(body, "offset"), 0);
            int size = CentralServer.parseInt(Targets.str(body, "pagesize"), 0);
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            Map<String, String> names = new LinkedHashMap<String, String>();
            for (Entry e : matches(in, marshaller, "", "~"))
            {
                counts.merge(e.entry, 1, Integer::sum);
                names.putIfAbsent(e.entry, e.content().replaceAll("\\|[a-z0-9]", " ").trim());
            }
            List<Entry> groups = new ArrayList<Entry>();
            for (String group : counts.keySet())
                groups.add(new Entry(null, group, null, 0));
            List<FacetEntry> entries = new ArrayList<FacetEntry>();
            for (Entry group : page(groups, target, Targets.str(body, "end"), offset, size))
                entries.add(new FacetEntryBase(group.entry, names.get(group.entry), counts.get(group.entry)));
            FacetList list = new FacetListBase(FacetType.PHRASE);
            list.setEntries(entries);
            List<FacetList> lists = new ArrayList<FacetList>();
            lists.add(list);
            marshaller.marshalCollection(out, "counts", lists, FacetList.class);
        }
        else if (method.equals("getVarFieldDataForEntries") || method.equals("getInsertTitleFieldsForEntries"))
        {
            // The field each entry was made from (no inserted titles: the rules insert none).
            List<PhraseVarFieldData> fields = new ArrayList<PhraseVarFieldData>();
            Collection<PhraseIndexEntry> entries = marshaller.unmarshalCollection(in, "entries", PhraseIndexEntry.class);
            if (method.equals("getVarFieldDataForEntries"))
            {
                for (PhraseIndexEntry asked : entries != null ? entries : new ArrayList<PhraseIndexEntry>())
                {
                    for (Entry e : index())
                    {
                        if (e.key.equals(asked.getRecordKey()) && e.occurrence == asked.getOccurrence()
                            && e.tag.equals(asked.getFieldGroupTag()))
                        {
                            fields.add(new FieldOfEntry(e, asked));
                            break;
                        }
                    }
                }
            }
            marshaller.marshalCollection(out, "fields", fields, PhraseVarFieldData.class);
        }
        else if (method.equals("getRuleNumber"))
        {
            // The rule number of the record type's first rule with the index tag; -1 when none has it.
            RecordType type = marshaller.unmarshal(in, "rectype", RecordType.class);
            int number = -1;
            for (PhraseRule rule : rules())
            {
                if (number == -1 && rule.getRecordType() == type && rule.getPhraseTypeCode().equals(in.getString("indexTag", "")))
                    number = rule.getRuleNum();
            }
            out.setInt("result", number);
        }
        else
            return false;
        copy(out, reply);
        return true;
    }

    // ---- the index ----

    /** One entry: a record's field under an index tag. */
    private final class Entry implements PhraseIndexEntry
    {
        final RecordKey key;
        final String entry;
        final String tag;
        final String indexTag;
        final String line;
        final int occurrence;
        final RecordKey bib;

        Entry(RecordKey key, String entry, String line, int occurrence)
        {
            this(key, entry, line, occurrence, null, null, null);
        }

        Entry(RecordKey key, String entry, String line, int occurrence, String tag, String indexTag, RecordKey bib)
        {
            this.key = key;
            this.entry = entry;
            this.line = line;
            this.occurrence = occurrence;
            this.tag = tag;
            this.indexTag = indexTag;
            this.bib = bib;
        }

        public RecordKey getRecordKey() { return key; }
        public String getIndexTag() { return indexTag; }
        public String getFieldGroupTag() { return tag; }
        public int getOccurrence() { return occurrence; }
        public boolean isPermuted() { return false; }
        public int getType1() { return 0; }
        public int getType2() { return 0; }
        public char getType3() { return ' '; }
        public String getEntry() { return entry; }
        public String getInsertTitle() { return ""; }
        public RecordKey getLinkedBibRecordKey() { return bib; }
        public String getVarFldEntry() { return content(); }
        public int getPhraseRuleCodeNum() { return 1; }
        public String getSubfieldList() { return ""; }
        public String getOriginalContent() { return content(); }
        public String getOperator() { return ""; }
        public int getInsertTitleOccurence() { return 0; }
        public char getInsertTitleTag() { return ' '; }

        /** The field's data after its MARC tag and indicators. */
        String content()
        {
            String data = line.substring(line.indexOf(':', line.indexOf(':') + 1) + 1);
            return data.matches("[0-9]{3}.. *\\|.*") ? data.substring(data.indexOf('|')) : data;
        }

        String marcTag()
        {
            String data = line.substring(line.indexOf(':', line.indexOf(':') + 1) + 1);
            return data.matches("[0-9]{3}.. *\\|.*") ? data.substring(0, 3) : "";
        }
    }

    /** The field behind an entry, as the client's VarFieldData. */
    private static final class FieldOfEntry implements PhraseVarFieldData
    {
        private final Entry entry;
        private final PhraseIndexEntry asked;

        FieldOfEntry(Entry entry, PhraseIndexEntry asked)
        {
            this.entry = entry;
            this.asked = asked;
        }

        public PhraseIndexEntry getPhraseEntry() { return asked; }

        public VarFieldData getVarFieldData()
        {
            final String data = entry.line.substring(entry.line.indexOf(':', entry.line.indexOf(':') + 1) + 1);
            final boolean marc = !entry.marcTag().isEmpty();
            return new VarFieldData()
            {
                public Long getId() { return Long.valueOf(entry.occurrence); }
                public RecordKey getRecordKey() { return entry.key; }
                public int getPosition() { return entry.occurrence; }
                public char getTag() { return entry.tag.charAt(0); }
                public boolean isMarc() { return marc; }
                public String getMarcTag() { return entry.marcTag(); }
                public char getMarcIndicator1() { return marc ? data.charAt(3) : ' '; }
                public char getMarcIndicator2() { return marc ? data.charAt(4) : ' '; }
                public String getContent() { return entry.content(); }
                public VarField asVarField() { return null; }
            };
        }
    }

    /**
     * [phraserules] rule= lines: record type|field tag|MARC tag pattern (a regular expression,
     * empty for any)|operation|subfields|index tag|rule number|continue|comment|display order.
     */
    private List<PhraseRule> rules()
    {
        List<PhraseRule> rules = new ArrayList<PhraseRule>();
        for (String line : data.values("phraserules", "rule"))
        {
            final String[] t = java.util.Arrays.copyOf(line.split("\\|", -1), 10);
            rules.add(new PhraseRule()
            {
                public RecordType getRecordType() { return RecordType.getByCode(t[0].charAt(0)); }
                public String getVarFieldTypeCode() { return t[1]; }
                public String getMarcTagPattern() { return t[2]; }
                public Character getOperation() { return t[3].isEmpty() ? ' ' : t[3].charAt(0); }
                public String getSubFieldList() { return t[4]; }
                public String getPhraseTypeCode() { return t[5]; }
                public int getRuleNum() { return CentralServer.parseInt(t[6], 1); }
                public boolean isContinue() { return "true".equals(t[7]); }
                public String getComment() { return Targets.nz(t[8]); }
                public int getDisplayOrder() { return CentralServer.parseInt(t[9], 0); }
            });
        }
        return rules;
    }

    /** Every entry of every record by the rules, sorted by entry and record. */
    private List<Entry> index()
    {
        List<Entry> entries = new ArrayList<Entry>();
        List<PhraseRule> rules = rules();
        for (Map.Entry<String, List<String>> record : data.records.entrySet())
        {
            // a routing record (rout...) is found by its initials (milstdrout_initial), not by an index
            if (record.getValue() == null || record.getKey().startsWith("rout"))
                continue;
            RecordKey key = RecordKey.parse(record.getKey());
            RecordKey bib = null;
            for (String line : record.getValue())
            {
                if (line.startsWith("^:b"))
                    bib = RecordKey.parse(line.substring(2));
            }
            int occurrence = 0;
            for (String line : record.getValue())
            {
                occurrence++;
                String[] parts = line.split(":", 3);
                if (parts.length < 3 || parts[0].length() != 1 || Character.isDigit(parts[0].charAt(0)) || parts[0].equals("^"))
                    continue;
                for (PhraseRule rule : rules)
                {
                    Entry probe = new Entry(key, "", line, occurrence);
                    if (rule.getRecordType() != key.getRecordType() || !rule.getVarFieldTypeCode().equals(parts[0])
                        || !probe.marcTag().matches(rule.getMarcTagPattern().isEmpty() ? ".*" : rule.getMarcTagPattern()))
                        continue;
                    String text = normalize(probe.content().replaceAll("\\|[a-z0-9]", " "));
                    entries.add(new Entry(key, text, line, occurrence, parts[0], rule.getPhraseTypeCode(),
                                          key.getRecordType() == RecordType.BIB ? key : bib));
                }
            }
        }
        entries.sort((a, b) -> a.entry.equals(b.entry) ? a.key.toString().compareTo(b.key.toString())
                                                       : a.entry.compareTo(b.entry));
        return entries;
    }

    /**
     * The records (ids, "b1000001") with an entry of the index tag from start to stop (an entry
     * that stop begins counts too), in the index's order; each once.
     */
    List<String> recordsBetween(String indexTag, String start, String stop)
    {
        List<String> records = new ArrayList<String>();
        for (Entry e : index())
        {
            String id = e.key.getRecordType().getCodeStr() + e.key.getRecordNumber();
            if (e.indexTag.equals(indexTag) && e.entry.compareTo(start) >= 0
                && (e.entry.compareTo(stop) <= 0 || e.entry.startsWith(stop)) && !records.contains(id))
                records.add(id);
        }
        return records;
    }

    private static String normalize(String text)
    {
        return text.toLowerCase(Locale.ENGLISH).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /**
     * The entries of the index tag between target and end (both as given: the client sends them
     * normalized, a prefix search ending in '~'), of the record types and phrase group asked for.
     */
    private List<Entry> matches(MessageBody in, PhraseIndexMarshaller marshaller, String target, String end)
    {
        String indexTag = in.getString("indexTag", "");
        Collection<RecordType> types = marshaller.unmarshalCollection(in, "recordTypes", RecordType.class);
        Collection<FacetLimit> limits = marshaller.unmarshalCollection(in, "limits", FacetLimit.class);
        String phrase = null;
        for (FacetLimit limit : limits != null ? limits : new ArrayList<FacetLimit>())
        {
            if (limit.getFacetType() == FacetType.PHRASE)
                phrase = limit.getCode();
        }
        Collection<PhraseLimit> phraseLimits = marshaller.unmarshalCollection(in, "phraseLimits", PhraseLimit.class);
        List<Entry> found = new ArrayList<Entry>();
        for (Entry e : index())
        {
            if (!e.indexTag.equals(indexTag) || (types != null && !types.isEmpty() && !types.contains(e.key.getRecordType()))
                || (phrase != null && !phrase.equals(e.entry))
                || !passes(data.records.get(e.key.getRecordType().getCodeStr() + e.key.getRecordNumber()), phraseLimits))
                continue;
            if (e.entry.compareTo(Targets.nz(target)) >= 0 && e.entry.compareTo(end) <= 0)
                found.add(e);
        }
        return found;
    }

    /**
     * Whether a record passes the search limits (LimitsPanel's): a fixed field (type: its number),
     * a variable field (type "T" and its tag) or the year of publication (type F1: date 1 of the
     * 008, else the imprint's first year) equal to (=), holding (h) or between (w; an empty end
     * is open) the targets; the limits of other types (suppression, scope...) pass every record.
     */
    private static boolean passes(List<String> record, Collection<PhraseLimit> limits)
    {
        for (PhraseLimit limit : limits != null ? limits : new ArrayList<PhraseLimit>())
        {
            String type = Targets.nz(limit.getType());
            if (!type.matches("[0-9]+|T.|F1"))
                continue;
            String value = type.equals("F1") ? year(record) : type.startsWith("T") ? Targets.varField(record, type.substring(1))
                : Data.field(record, type + ":");
            String v = Targets.nz(value).toLowerCase(Locale.ENGLISH);
            String t1 = Targets.nz(limit.getTarget1()).trim().toLowerCase(Locale.ENGLISH);
            String t2 = Targets.nz(limit.getTarget2()).trim().toLowerCase(Locale.ENGLISH);
            boolean ok = "h".equals(limit.getOperator()) ? v.contains(t1)
                : "w".equals(limit.getOperator()) ? v.length() > 0 && (t1.isEmpty() || v.compareTo(t1) >= 0)
                                                    && (t2.isEmpty() || v.compareTo(t2) <= 0)
                : v.equals(t1);
            if (!ok)
                return false;
        }
        return true;
    }

    /** A bib's year of publication: date 1 of its 008, else the first year in its imprint (p); null for none. */
    private static String year(List<String> record)
    {
        for (String line : record)
            if (line.matches("y:-?[0-9]+:008 .{11}.*"))
                return line.replaceFirst("y:-?[0-9]+:008 .{8}", "").substring(0, 4);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9]{4}").matcher(Targets.nz(Targets.varField(record, "p")));
        return m.find() ? m.group() : null;
    }

    /**
     * A page of sorted entries: from the target on, skipping offset of them, up to end; for a
     * negative offset, the -offset entries just before the target.
     */
    private static List<Entry> page(List<Entry> all, String target, String end, int offset, int size)
    {
        int first = 0;
        while (first < all.size() && all.get(first).entry.compareTo(target) < 0)
            first++;
        List<Entry> page = new ArrayList<Entry>();
        int from = offset < 0 ? Math.max(0, first + offset) : first + offset;
        int to = offset < 0 ? first : all.size();
        for (int i = from; i < to && page.size() < size; i++)
        {
            if (offset >= 0 && end != null && !end.equals("~") && all.get(i).entry.compareTo(end) > 0)
                break;
            page.add(all.get(i));
        }
        return page;
    }

    @SuppressWarnings("unchecked")
    private static MessageBody messageBody(Map<String, Object> body)
    {
        MessageBody in = new MessageBodyImpl() { };
        for (Map.Entry<String, Object> e : body.entrySet())
        {
            if (e.getValue() instanceof List)
                in.setStrings(e.getKey(), (List<String>) e.getValue());
            else
                in.setString(e.getKey(), (String) e.getValue());
        }
        return in;
    }

    private static void copy(MessageBody out, Map<String, Object> reply)
    {
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
    }
}
