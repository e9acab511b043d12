/*
 * Stand-in for the library's central server: the bool (Create Lists) data service, its review
 * files and saved searches, from the [bool] section of the data, with the client's changes held
 * in memory.
 */
package centralserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import com.taltalix.bool.BoolEntry;
import com.taltalix.bool.BoolStatus;
import com.taltalix.bool.BoolStatusImpl;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.bool.domain.QueryVisitor;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.bool.message.Marshalling;
import com.taltalix.bool.message.ReviewFileBridge;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageUtils;

/**
 * The data: {@code capacity=} the records a review file holds at most; {@code maxsearches=} how
 * many searches may be saved (0: saving searches is off); {@code file=id|name|owner|user|status
 * code|record ids, comma-separated} one review file each, ids 1 to N in order (the client takes an
 * id as a position); {@code search=name|record type|range} a saved search without query terms.
 * Bodies go through the client's own bool marshaller, so review files and saved searches travel
 * in the form the client reads.
 */
public class Bool
{
    private static class File
    {
        int id;
        String name;
        String owner;
        String user;
        ReviewFile.Status status = ReviewFile.Status.EMPTY;
        long modified;
        ReviewFileDefinition definition;
        List<String> records = new ArrayList<String>();
        List<String> deleted = new ArrayList<String>();
        String sortDefinition;
        String listDefinition;
        String exportDefinition;
    }

    private final Data data;
    /** The phrase index that an index range ("Iaausten,aausten") is read from. */
    private final PhraseIndex index;
    private final Marshaller marshaller = Marshalling.newMarshaller();
    private final List<File> files = new ArrayList<File>();
    private final List<SavedSearch> searches = new ArrayList<SavedSearch>();
    private final int capacity;
    private final int maxSearches;
    /** The review file whose entries the review window last read (0: none). */
    private int reviewed;

    Bool(Data data, PhraseIndex index)
    {
        this.data = data;
        this.index = index;
        capacity = CentralServer.parseInt(data.setting("bool", "capacity", "0"), 0);
        maxSearches = CentralServer.parseInt(data.setting("bool", "maxsearches", "0"), 0);
        long now = System.currentTimeMillis();
        for (String line : data.values("bool", "file"))
        {
            String[] tokens = line.split("\\|", -1);
            File file = new File();
            file.id = CentralServer.parseInt(tokens[0], 0);
            file.name = token(tokens, 1);
            file.owner = token(tokens, 2);
            file.user = token(tokens, 3);
            String code = token(tokens, 4);
            if (code != null)
                file.status = ReviewFileBridge.statusForCode.apply(code.charAt(0));
            file.records.addAll(CentralServer.split(token(tokens, 5)));
            if (!file.records.isEmpty())
                file.definition = ReviewFileDefinition.builder()
                    .retrievingRecordsOfType(RecordType.getByCode(file.records.get(0).charAt(0))).build();
            file.modified = file.status == ReviewFile.Status.EMPTY ? 0 : now;
            files.add(file);
        }
        for (String line : data.values("bool", "search"))
        {
            String[] tokens = line.split("\\|", -1);
            SavedSearch.Builder builder = SavedSearch.builder().named(tokens[0]);
            if (token(tokens, 1) != null)
                builder.retrievingRecordsOfType(RecordType.getByCode(tokens[1].charAt(0)))
                       .belongingToRange(token(tokens, 2));
            searches.add(builder.build());
        }
    }

    /** Puts records into a review file (a report the server writes into it); false when there is no such file. */
    boolean add(int id, List<String> records)
    {
        for (File file : files)
        {
            if (file.id == id)
            {
                takeType(file, records);
                file.records.addAll(records);
                file.modified = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    /** An empty file takes the type of the records it is given. */
    private static void takeType(File file, List<String> records)
    {
        if (file.records.isEmpty() && !records.isEmpty())
            file.definition = ReviewFileDefinition.builder()
                .retrievingRecordsOfType(RecordType.getByCode(records.get(0).charAt(0))).build();
    }

    /** Review file id is complete again (a sort that the server carried out on it has ended). */
    void sorted(int id)
    {
        File file = file(id);
        file.status = ReviewFile.Status.COMPLETE;
        touch(file);
    }

    private static String token(String[] tokens, int i)
    {
        return i < tokens.length && tokens[i].length() > 0 ? tokens[i] : null;
    }

    /** Fills the reply of one operation; false when the operation is not known here. */
    boolean call(String method, MessageBody in, MessageBody out)
    {
        // ---- review files
        if (method.equals("fileCount") || method.equals("getBoolCount"))
        {
            out.setInt("count", files.size());
            return true;
        }
        if (method.equals("getMaxBoolInfoId"))
        {
            int max = 0;
            for (File file : files)
                max = Math.max(max, file.id);
            out.setInt("maxBoolInfoId", max);
            return true;
        }
        if (method.equals("fileForId"))
        {
            File file = file(in.getInt("id", 0));
            marshaller.marshal(out, "file", reviewFile(file), ReviewFile.class);
            return true;
        }
        if (method.equals("allFiles") || method.equals("allFilesModifiedSince"))
        {
            // Files changed at or after the date (all when there is none); with start and end,
            // only those whose 0-based position lies in [start, end).
            Date since = method.equals("allFiles") ? null : marshaller.unmarshal(in, "date", Date.class);
            int start = in.getInt("start", 0);
            int end = in.getInt("end", Integer.MAX_VALUE);
            List<ReviewFile> result = new ArrayList<ReviewFile>();
            for (int i = Math.max(start, 0); i < files.size() && i < end; i++)
            {
                File file = files.get(i);
                if (since == null || file.modified >= since.getTime())
                    result.add(reviewFile(file));
            }
            marshaller.marshalCollection(out, "files", result, ReviewFile.class);
            return true;
        }
        if (method.equals("setInfo"))
        {
            // A name or user the client leaves out stays as it was.
            File file = file(in.getInt("nCodeNum", 0));
            String name = in.getString("sName", null);
            if (name != null)
                file.name = name;
            String user = in.getString("sUsername", null);
            if (user != null)
                file.user = user;
            String code = in.getString("cStatusCode", "");
            ReviewFile.Status status = code.length() > 0 ? ReviewFileBridge.statusForCode.apply(code.charAt(0)) : null;
            if (status != null)
                file.status = status;
            touch(file);
            return true;
        }
        if (method.equals("setOwner"))
        {
            File file = file(in.getInt("nCodeNum", 0));
            file.owner = emptyToNull(in.getString("sName", null));
            touch(file);
            return true;
        }
        if (method.equals("setSorterInfo") || method.equals("setListerInfo") || method.equals("setListExportInfo"))
        {
            File file = file(in.getInt("nCodeNum", 0));
            String value = emptyToNull(MessageUtils.convertCntrlFromXml(in.getString("s" + method.substring(3), null)));
            if (method.equals("setSorterInfo"))
                file.sortDefinition = value;
            else if (method.equals("setListerInfo"))
                file.listDefinition = value;
            else
                file.exportDefinition = value;
            touch(file);
            return true;
        }
        if (method.equals("assignRecordsTo") || method.equals("resumeAssigningRecordsTo"))
        {
            // The file's records become those its definition selects; a file sent without a
            // definition is emptied (and takes the name it carries).
            ReviewFile sent = marshaller.unmarshal(in, "file", ReviewFile.class);
            File file = file(sent.id());
            BoolStatus status = assign(file, sent);
            marshaller.marshal(out, "status", status, BoolStatus.class);
            return true;
        }
        if (method.equals("pollStoreMatchesStatus"))
        {
            // Searches finish within the assign call, so a poll finds the file's state.
            File file = file(in.getInt("codeNum", 0));
            BoolStatus status = file.status == ReviewFile.Status.ERROR
                ? BoolStatusImpl.getError("The search for review file " + file.id + " failed")
                : BoolStatusImpl.COMPLETE;
            marshaller.marshal(out, "status", status, BoolStatus.class);
            return true;
        }
        if (method.equals("findRecordsMatching"))
        {
            ReviewFileDefinition definition = marshaller.unmarshal(in, "definition", ReviewFileDefinition.class);
            final List<String> matches = select(definition);
            // A browse index's search (one field that [boolfields] maps) lists its records sorted by that field.
            final String[] tag = new String[1];
            if (definition.query().isPresent())
                definition.query().get().accept(new QueryVisitor.BaseAdapter<Void>()
                {
                    protected void reset() { }
                    protected Void result() { return null; }
                    public void targetVisited(TargetSpec target)
                    {
                        if (target.type() == TargetSpec.Type.ID)
                            tag[0] = data.setting("boolfields", String.valueOf(target.discriminatorAs(Integer.class)), null);
                    }
                });
            if (tag[0] != null)
                matches.sort((a, b) -> content(data.records.get(a), tag[0]).compareToIgnoreCase(content(data.records.get(b), tag[0])));
            int pos = in.getInt("pos", 0);
            int count = in.getInt("count", matches.size());
            if (pos < 0)
                pos = Math.max(0, matches.size() + pos);
            marshaller.marshalCollection(out, "keys", keys(matches, pos, count), RecordKey.class);
            return true;
        }
        if (method.equals("getRecordCount"))
        {
            out.setInt("recordCount", file(in.getInt("nCodeNum", 0)).records.size());
            return true;
        }
        if (method.equals("getRecordKeys"))
        {
            File file = file(in.getInt("codeNum", 0));
            marshaller.marshalCollection(out, "recordKeys",
                keys(file.records, in.getInt("start", 0), in.getInt("count", file.records.size())), RecordKey.class);
            return true;
        }
        if (method.equals("getEntries") || method.equals("getDeletedEntries"))
        {
            File file = file(in.getInt("nCodeNum", 0));
            reviewed = file.id;
            List<String> records = method.equals("getEntries") ? file.records : file.deleted;
            int start = Math.max(0, in.getInt("nStart", 0));
            int count = in.getInt("nCount", records.size());
            List<BoolEntry> entries = new ArrayList<BoolEntry>();
            for (int i = start; i < records.size() && i < start + count; i++)
                entries.add(entry(i + 1, records.get(i)));
            marshaller.marshalCollection(out, method.equals("getEntries") ? "entries" : "delentries",
                                         entries, BoolEntry.class);
            return true;
        }
        if (method.equals("addToBoolSet") || method.equals("removeFromBoolSet") || method.equals("restoreFromBoolSet")
            || method.equals("getMatchingRecordKeys"))
        {
            File file = file(in.getInt("nCodeNum", 0));
            List<String> sent = ids(marshaller.unmarshalCollection(in, "recordKeys", RecordKey.class));
            if (method.equals("getMatchingRecordKeys"))
            {
                List<String> matching = new ArrayList<String>(sent);
                matching.retainAll(file.records);
                marshaller.marshalCollection(out, "recordKeys", keys(matching, 0, matching.size()), RecordKey.class);
                return true;
            }
            if (method.equals("addToBoolSet"))
            {
                takeType(file, sent);
                for (String id : sent)
                {
                    if (capacity > 0 && file.records.size() >= capacity)
                        throw new IllegalStateException("Review file " + file.id + " is full (" + capacity + " records)");
                    file.records.add(id);
                }
            }
            else if (method.equals("removeFromBoolSet"))
            {
                for (String id : sent)
                {
                    if (file.records.remove(id))
                        file.deleted.add(id);
                }
            }
            else
            {
                for (String id : sent)
                {
                    if (file.deleted.remove(id))
                        file.records.add(id);
                }
            }
            touch(file);
            return true;
        }
        if (method.equals("removeBoolEntries") || method.equals("restoreBoolEntries"))
        {
            // The review window's Remove and Restore: entries of the file's records (or of those removed).
            File file = file(in.getInt("codeNum", 0));
            boolean remove = method.equals("removeBoolEntries");
            for (BoolEntry entry : marshaller.unmarshalCollection(in, remove ? "boolEntries" : "restoredBoolEntries", BoolEntry.class))
            {
                String id = ids(java.util.Collections.singleton(entry.getRecordKey())).get(0);
                if ((remove ? file.records : file.deleted).remove(id))
                    (remove ? file.deleted : file.records).add(id);
            }
            touch(file);
            return true;
        }
        if (method.equals("removeDuplicates"))
        {
            File file = file(in.getInt("nCodeNum", 0));
            List<String> unique = new ArrayList<String>(new LinkedHashSet<String>(file.records));
            file.records.clear();
            file.records.addAll(unique);
            touch(file);
            return true;
        }
        if (method.equals("removeDeleted") || method.equals("deleteFromBoolSet") && reviewed > 0)
        {
            // deleteFromBoolSet: the review window closes, and the records it removed from the
            // file it read are deleted for good.
            File file = file(method.equals("removeDeleted") ? in.getInt("nCodeNum", 0) : reviewed);
            file.deleted.clear();
            touch(file);
            reviewed = 0;
            return true;
        }
        if (method.equals("deleteFromBoolSet"))
            return true;
        if (method.equals("sortOnReviewFileSortOrder"))
        {
            // A file searched over a sorted review file takes that file's order (a record it lacks goes last).
            final List<String> order = file(in.getInt("origRevFileNum", 0)).records;
            File file = file(in.getInt("codeNum", 0));
            file.records.sort(java.util.Comparator.comparingInt((String id) -> order.contains(id) ? order.indexOf(id) : order.size()));
            touch(file);
            return true;
        }
        if (method.equals("copyBoolSet"))
        {
            // The copy takes the records and definitions of the source; the name format, when
            // given, has %s for the source's name.
            File from = file(in.getInt("nFrom", 0));
            File to = file(in.getInt("nTo", 0));
            String format = in.getString("nameFormat", null);
            to.name = format != null ? String.format(format.contains("%s") ? format : format + "%s",
                                                     from.name != null ? from.name : "") : from.name;
            to.definition = from.definition;
            to.records = new ArrayList<String>(from.records);
            to.deleted = new ArrayList<String>();
            to.sortDefinition = from.sortDefinition;
            to.listDefinition = from.listDefinition;
            to.exportDefinition = from.exportDefinition;
            to.status = from.status;
            touch(to);
            return true;
        }

        // ---- saved searches
        if (method.equals("savedSearchFeatures"))
        {
            out.setBoolean("available", maxSearches > 0);
            out.setInt("maximum", maxSearches);
            return true;
        }
        if (method.equals("savedSearchCount"))
        {
            out.setInt("count", searches.size());
            return true;
        }
        if (method.equals("savedSearchList"))
        {
            int offset = Math.max(0, in.getInt("offset", 0));
            int count = in.getInt("count", searches.size());
            List<SavedSearch> result = new ArrayList<SavedSearch>();
            for (int i = offset; i < searches.size() && i < offset + count; i++)
                result.add(searches.get(i));
            marshaller.marshalCollection(out, "savedSearches", result, SavedSearch.class);
            return true;
        }
        if (method.equals("savedSearchListNames"))
        {
            List<String> names = new ArrayList<String>();
            for (SavedSearch search : searches)
                names.add(search.name());
            marshaller.marshalCollection(out, "names", names, String.class);
            return true;
        }
        if (method.equals("savedSearchFindByName"))
        {
            int i = search(in.getString("name", ""));
            if (i >= 0)
                marshaller.marshal(out, "savedSearch", searches.get(i), SavedSearch.class);
            return true;
        }
        if (method.equals("savedSearchUpdate"))
        {
            // Replaces the search of that name, else adds it while there is room.
            SavedSearch search = marshaller.unmarshal(in, "savedSearch", SavedSearch.class);
            int i = search(search.name());
            if (i >= 0)
                searches.set(i, search);
            else if (searches.size() < maxSearches)
                searches.add(search);
            else
                return true;
            marshaller.marshal(out, "savedSearch", search, SavedSearch.class);
            return true;
        }
        if (method.equals("savedSearchDeleteByName"))
        {
            int i = search(in.getString("name", ""));
            if (i >= 0)
                searches.remove(i);
            out.setBoolean("deleted", i >= 0);
            return true;
        }
        return false;
    }

    /** The record ids of review file id (for range scans over a review file). */
    List<String> records(int id)
    {
        return file(id).records;
    }

    /** Each review file that holds records: id, name, type letter of its records, count. */
    List<String[]> filled()
    {
        List<String[]> list = new ArrayList<String[]>();
        for (File file : files)
            if (!file.records.isEmpty())
                list.add(new String[] { String.valueOf(file.id), file.name, file.records.get(0).substring(0, 1),
                                        String.valueOf(file.records.size()) });
        return list;
    }

    /** Review file id's list (or, with export, export) definition as the client set it. */
    String listDefinition(int id, boolean export)
    {
        return export ? file(id).exportDefinition : file(id).listDefinition;
    }

    /**
     * Review file id as the old review-file list (bool_revfile_list) gives it, fields joined by
     * \u0002: number, file name, name, owner, records, capacity, record type (a space when none),
     * status, initials, created; null when there is no such file.
     */
    String listLine(int id)
    {
        for (File f : files)
        {
            if (f.id != id)
                continue;
            String type = f.definition != null ? String.valueOf(f.definition.recordType().getCode()) : " ";
            Character code = ReviewFileBridge.codeForStatus.apply(f.status);
            String d = "\u0002";
            return f.id + d + "rev" + f.id + d + (f.name == null ? "" : f.name) + d + (f.user == null ? "" : f.user) + d
                + f.records.size() + d + capacity + d + type + d + (code == null ? "" : code) + d + d;
        }
        return null;
    }

    /** How many review files there are (their ids run from 1). */
    int count()
    {
        return files.size();
    }

    private File file(int id)
    {
        for (File file : files)
        {
            if (file.id == id)
                return file;
        }
        throw new IllegalArgumentException("No review file " + id + " (the files are 1 to " + files.size() + ")");
    }

    private int search(String name)
    {
        for (int i = 0; i < searches.size(); i++)
        {
            if (searches.get(i).name().equals(name))
                return i;
        }
        return -1;
    }

    private static void touch(File file)
    {
        file.modified = Math.max(System.currentTimeMillis(), file.modified + 1);
    }

    private static String emptyToNull(String s)
    {
        return s != null && s.length() > 0 ? s : null;
    }

    private ReviewFile reviewFile(File file)
    {
        return ReviewFile.builder()
            .forId(file.id)
            .withCapacity(capacity)
            .withStatus(file.status)
            .modifiedAt(file.modified)
            .named(file.name)
            .definedBy(file.definition)
            .withSize(file.records.size())
            .usedBy(file.user)
            .ownedBy(file.owner)
            .sortingDefinedBy(file.sortDefinition)
            .listingDefinedBy(file.listDefinition)
            .exportingDefinedBy(file.exportDefinition)
            .build();
    }

    private BoolStatus assign(File file, ReviewFile sent)
    {
        file.name = sent.name().orNull();
        file.deleted = new ArrayList<String>();
        touch(file);
        if (!sent.definition().isPresent())
        {
            file.definition = null;
            file.records = new ArrayList<String>();
            file.status = ReviewFile.Status.EMPTY;
            return BoolStatusImpl.COMPLETE;
        }
        ReviewFileDefinition definition = sent.definition().get();
        List<String> selected;
        try
        {
            selected = select(definition);
        }
        catch (IllegalArgumentException e)
        {
            file.status = ReviewFile.Status.ERROR;
            return BoolStatusImpl.getError(e.getMessage());
        }
        if (definition.hasFlag(ReviewFileDefinition.Flag.APPEND) && file.definition != null)
            selected.addAll(0, file.records);
        if (capacity > 0 && selected.size() > capacity)
        {
            file.status = ReviewFile.Status.ERROR;
            return BoolStatusImpl.getError("Review file " + file.id + " holds at most " + capacity + " records");
        }
        file.definition = definition;
        file.records = selected;
        file.status = ReviewFile.Status.COMPLETE;
        return BoolStatusImpl.COMPLETE;
    }

    /**
     * The records of the definition's type in its range: "b1000001-b1000009" (first and last),
     * "B<n>" or "Rbib<n>" (the records of review file n, in its order), "I" and an index tag
     * with the first and last entry ("Iaausten,aausten": the records with an author entry
     * from austen to austen..., or the records of the type linked to them), or every record of
     * the type when there is none.
     */
    private List<String> select(ReviewFileDefinition definition)
    {
        List<String> selected = new ArrayList<String>();
        if (definition == null || definition.recordType() == null)
            return selected;
        String type = definition.recordType().getCodeStr();
        String range = definition.range().or("").trim();
        if (range.startsWith("B") || range.startsWith("Rbib") || range.startsWith("I") && range.contains(","))
        {
            List<String> records = new ArrayList<String>();
            if (range.startsWith("I"))
            {
                String[] ends = range.substring(1).split(",", 2);
                for (String id : index.recordsBetween(ends[0].substring(0, 1), ends[0].substring(1), ends[1].substring(1)))
                {
                    if (!id.startsWith(type))
                        for (String line : data.records.get(id))
                            if (line.startsWith("^:" + type))
                                records.add(line.substring(2));
                    records.add(id);
                }
            }
            else
                records = file(CentralServer.parseInt(range.replaceAll("[^0-9]", ""), 0)).records;
            for (String id : records)
            {
                if (id.startsWith(type) && !selected.contains(id)
                    && (!definition.query().isPresent() || new Match(id).visit(definition.query().get())))
                    selected.add(id);
            }
            return selected;
        }
        int first = 0;
        int last = Integer.MAX_VALUE;
        if (range.length() > 0 && Character.isLowerCase(range.charAt(0)))
        {
            String[] ends = range.split("[-\\s,]+");
            first = number(ends[0]);
            last = ends.length > 1 ? number(ends[1]) : first;
        }
        for (java.util.Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            String id = e.getKey();
            if (e.getValue() == null || !id.startsWith(type) || id.length() <= type.length())
                continue;
            int n = CentralServer.parseInt(id.substring(type.length()), -1);
            if (n >= first && n <= last && (!definition.query().isPresent() || new Match(id).visit(definition.query().get())))
                selected.add(id);
        }
        return selected;
    }

    /**
     * Whether a record passes a query: its terms joined left to right by and/or, a group first.
     * A term's target is a field of the record, or of the records of another type linked to it:
     * a fixed field (ID: its number, or the field that [boolfields] maps the id to, e.g. 66001=t
     * for Best Title) or a variable field (FIELD: its tag, or a MARC tag); it passes when one of
     * those fields does. Other targets and operators are refused with the reason.
     */
    private class Match extends QueryVisitor.BaseAdapter<Boolean>
    {
        private final String id;
        private TargetSpec target;
        /** Per open group: its value so far (null before its first term) and whether "and" comes next. */
        private final java.util.Deque<Object[]> groups = new java.util.ArrayDeque<Object[]>();

        Match(String id)
        {
            this.id = id;
        }

        protected void reset()
        {
            groups.clear();
            groups.push(new Object[] { null, Boolean.TRUE });
        }

        protected Boolean result()
        {
            return groups.peek()[0] == null || (Boolean) groups.peek()[0];
        }

        public void targetVisited(TargetSpec t) { target = t; }
        public void andVisited() { groups.peek()[1] = Boolean.TRUE; }
        public void orVisited() { groups.peek()[1] = Boolean.FALSE; }
        public void groupStarted() { groups.push(new Object[] { null, Boolean.TRUE }); }
        public void groupEnded()
        {
            boolean inner = result();
            groups.pop();
            join(inner);
        }

        public void termVisited(Term term)
        {
            // a fixed field's operands as the server keeps the field (a location chosen from the
            // client's list comes padded, "main ")
            if (target != null && target.type() == TargetSpec.Type.ID)
            {
                String n = String.valueOf(target.discriminatorAs(Integer.class));
                List<String> operands = new ArrayList<String>();
                for (String operand : term.operands())
                    operands.add(data.kept(data.setting("boolfields", n, n), operand));
                term = Term.builder().usingOperator(term.operator()).withOperands(operands).build();
            }
            boolean passes = false;
            for (String value : values(target))
                passes |= passes(value, term);
            if (term.operator() == Operator.NOT_EXISTS)
                passes = values(target).isEmpty();
            join(passes);
        }

        private void join(boolean value)
        {
            Object[] group = groups.peek();
            group[0] = group[0] == null ? value : (Boolean) group[1] ? (Boolean) group[0] && value : (Boolean) group[0] || value;
        }

        /** The texts of the target's fields in this record, or in the records of the target's type linked to it. */
        private List<String> values(TargetSpec target)
        {
            if (target == null)
                throw new IllegalArgumentException("A search condition names no field");
            String tag;
            String marc = null;
            if (target.type() == TargetSpec.Type.ID)
            {
                Integer n = target.discriminatorAs(Integer.class);
                tag = data.setting("boolfields", String.valueOf(n), String.valueOf(n));
            }
            else if (target.type() == TargetSpec.Type.FIELD && target.discriminatorAs(FieldSpec.class).marcTag().isPresent())
            {
                tag = null;
                marc = target.discriminatorAs(FieldSpec.class).marcTag().get();
            }
            else if (target.type() == TargetSpec.Type.FIELD && target.discriminatorAs(FieldSpec.class).tag().isPresent())
                tag = String.valueOf(target.discriminatorAs(FieldSpec.class).tag().get());
            else
                throw new IllegalArgumentException("The central-server stand-in searches fixed and variable fields; it does not"
                                                   + " search a " + target.type() + " target");
            String type = target.record() != null ? target.record().type().getCodeStr() : id.substring(0, 1);
            List<String> records = new ArrayList<String>();
            if (id.startsWith(type))
                records.add(id);
            else
                for (String line : data.records.get(id))
                    if (line.startsWith("^:" + type))
                        records.add(line.substring(2));
            List<String> values = new ArrayList<String>();
            for (String record : records)
                for (String line : data.records.get(record) != null ? data.records.get(record) : new ArrayList<String>())
                {
                    String[] tokens = line.split(":", 3);
                    if (tag != null && Character.isDigit(tag.charAt(0)) && tokens[0].equals(tag))
                        values.add(line.substring(tag.length() + 1));
                    else if (tokens.length == 3 && (tag != null ? tokens[0].equals(tag) : tokens[2].startsWith(marc)))
                        values.add(tokens[1].startsWith("-") && tokens[2].length() > 5
                                   ? tokens[2].substring(5).replaceAll("\\|[a-z0-9]", " ").trim() : tokens[2]);
                }
            return values;
        }
    }

    /** The content of a record's field: "tag:occurrence:text" or "number:value" lines; "" when it has none. */
    private static String content(List<String> record, String tag)
    {
        for (String line : record)
        {
            if (line.startsWith(tag + ":"))
            {
                String rest = line.substring(tag.length() + 1);
                return Character.isDigit(tag.charAt(0)) ? rest : rest.substring(rest.indexOf(':') + 1);
            }
        }
        return "";
    }

    /** Whether a field's content passes a term (has, starts or ends with, equals, is before, after or between its operands). */
    private static boolean passes(String value, Term term)
    {
        java.util.Iterator<String> operands = term.operands().iterator();
        String operand = operands.hasNext() ? operands.next() : "";
        String other = operands.hasNext() ? operands.next() : operand;
        boolean exact = term.operator().isExact();
        String v = exact ? value : value.toLowerCase();
        String o = exact ? operand : operand.toLowerCase();
        int order = value.compareToIgnoreCase(operand);
        switch (term.operator())
        {
            case HAS: case HAS_EXACT: return v.contains(o);
            case STARTS_WITH: case STARTS_WITH_EXACT: return v.startsWith(o);
            case ENDS_WITH: case ENDS_WITH_EXACT: return v.endsWith(o);
            case EQUALS: return order == 0;
            case NOT_EQUAL: return order != 0;
            case LESS_THAN: return order < 0;
            case LESS_THAN_OR_EQUAL: return order <= 0;
            case GREATER_THAN: return order > 0;
            case GREATER_THAN_OR_EQUAL: return order >= 0;
            case BETWEEN: return order >= 0 && value.compareToIgnoreCase(other) <= 0;
            case NOT_WITHIN: return order < 0 || value.compareToIgnoreCase(other) > 0;
            case EXISTS: case NOT_EXISTS: return true;
            default:
                throw new IllegalArgumentException("The central-server stand-in does not evaluate the condition "
                                                   + term.operator().name().toLowerCase().replace('_', ' '));
        }
    }

    /** The record number of "b1000001", ".b10000012" (with check digit) or "1000001". */
    private static int number(String id)
    {
        String digits = id.replaceAll("^\\.?[a-z]", "");
        if (digits.length() == 8)
            digits = digits.substring(0, 7);
        return CentralServer.parseInt(digits, 0);
    }

    private static List<RecordKey> keys(List<String> ids, int start, int count)
    {
        List<RecordKey> keys = new ArrayList<RecordKey>();
        for (int i = Math.max(0, start); i < ids.size() && i < start + count; i++)
            keys.add(new RecordKey(ids.get(i)));
        return keys;
    }

    private static List<String> ids(Collection<RecordKey> keys)
    {
        List<String> ids = new ArrayList<String>();
        if (keys != null)
        {
            for (RecordKey key : keys)
                ids.add(key.getRecordType().getCodeStr() + key.getRecordNumber());
        }
        return ids;
    }

    private static BoolEntry entry(final long id, final String record)
    {
        return new BoolEntry()
        {
            public Long getId() { return id; }
            public RecordKey getRecordKey() { return new RecordKey(record); }
            public int getOccurrence() { return 0; }
            public String getFieldKey() { return ""; }
        };
    }
}
