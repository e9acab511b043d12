/*
 * Stand-in for the library's central server: course reserves (the review files of a record type,
 * getreviewfiles, from Create Lists' files; a course's items, getcourseitems; the items of a range
 * or review file of courses whose reserve should change, getchangelist; changereservestatus and
 * clearcourserecord; the course list's addcourseitems, putbibonreserve (a bib's items), deletecourseitems,
 * delresvitemsforbib and movecourseitem; cloneresvrecs, new course records from a range's; getscannedarticles
 * and delscannedarticles, a range's bibs with scanned articles, the fields of the system option article_tag),
 * from the course records and [reserves] (item=course|item|status|until), with the changes held in memory;
 * whether a course the scanned-articles window opens is in use by another connection (getbusystatus).
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CourseReserves extends Part
{
    /** The course's end date (fixed field of a course record, which the client reads as CourseRecord.getEndDate). */
    private static final String ENDS = "91";

    private final List<String[]> reserves = new ArrayList<String[]>();

    CourseReserves(CentralServer server)
    {
        super(server);
        for (String line : data.values("reserves", "item"))
            reserves.add(line.split("\\|", -1));
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getbusystatus"))
        {
            Session holder = data.locks.get(data.key(Targets.str(request, "recnum")));
            return holder == null || holder == session ? Reply.ok()
                   : new Reply().put("status", "busy").put("message", "Record in use by " + holder.username);
        }
        if (target.equals("getreviewfiles"))
        {
            List<String> count = new ArrayList<String>(), type = new ArrayList<String>();
            List<String> name = new ArrayList<String>(), file = new ArrayList<String>();
            for (String[] f : server.soap.bool.filled())
            {
                count.add(f[3]);
                type.add(f[2]);
                name.add(f[1] != null ? f[1] : "Review file " + f[0]);
                file.add("bib" + f[0]);
            }
            return Reply.ok().list("Count", count).list("Hidden Rectype", type).list("Name", name)
                        .list("Hidden Filename", file);
        }
        if (target.equals("getcourseitems"))
        {
            String course = data.key(Targets.str(request, "recnum"));
            if (!data.records.containsKey(course))
                return Reply.error("No course record " + Targets.str(request, "recnum"));
            String[] names = { "TITLE", "CALL #", "BARCODE", "LOCATION", "I TYPE", "UNTIL", "STATUS", "_recnum", "_status" };
            List<List<String>> columns = Reply.columns(names.length);
            for (String[] r : reserves)
            {
                if (!r[0].equals(course))
                    continue;
                List<String> item = item(r[1]);
                Reply.add(columns, title(item), Targets.callNumber(item), field(item, "b:1:"), field(item, "79:"), field(item, "61:"),
                    r[3], r[2].equals("a") ? "Active" : "Inactive", r[1], r[2]);
            }
            return Reply.table(names, "title|callnum|barcode|location|text|calendar1|text|_recnum|_status", columns);
        }
        if (target.equals("getchangelist"))
        {
            List<String> courses = records(Targets.nz(Targets.str(request, "range")), "r");
            if (courses == null)
                return Reply.error("No course records in " + Targets.str(request, "range"));
            String status = Targets.nz(Targets.str(request, "status"));
            String after = Targets.nz(Targets.str(request, "afterdate"));
            String before = Targets.nz(Targets.str(request, "beforedate"));
            String[] names = { "COURSE", "TITLE", "BARCODE", "UNTIL", "_recnum", "_crecnum", "_status", "_calendar2" };
            List<List<String>> columns = Reply.columns(names.length);
            for (String[] r : reserves)
            {
                if (!courses.contains(r[0]) || !r[2].equals(status))
                    continue;
                if (after.length() > 0 && r[3].compareTo(after) < 0 || before.length() > 0 && r[3].compareTo(before) > 0)
                    continue;
                List<String> item = item(r[1]);
                Reply.add(columns, field(data.records.get(r[0]), "r:1:"), title(item), field(item, "b:1:"), r[3], r[1], r[0], r[2],
                    field(data.records.get(r[0]), ENDS + ":"));
            }
            // the list's table reads rows ("rows", then row0, row1...)
            Reply reply = Reply.ok().put("names", String.join("|", names))
                               .put("coltypes", "text|title|barcode|calendar1|_recnum|_crecnum|_status|_calendar2")
                               .put("rows", columns.get(0).size());
            for (int row = 0; row < columns.get(0).size(); row++)
            {
                List<String> values = new ArrayList<String>();
                for (List<String> column : columns)
                    values.add(column.get(row));
                reply.list("row" + row, values);
            }
            return reply;
        }
        if (target.equals("changereservestatus"))
        {
            String course = data.key(Targets.str(request, "course"));
            String item = data.key(Targets.str(request, "recnum"));
            String status = Targets.nz(Targets.str(request, "status"));
            if (!status.equals("a") && !status.equals("i"))
                return Reply.error("No reserve status " + status);
            for (String[] r : reserves)
            {
                if (!r[0].equals(course) || !r[1].equals(item))
                    continue;
                r[2] = status;
                String until = Targets.nz(Targets.str(request, "untildate"));
                if (until.length() > 0)
                    r[3] = until;
                List<String> fields = item(item);
                String location = Targets.nz(Targets.str(request, "location")).trim();
                String itype = Targets.nz(Targets.str(request, "itype")).trim();
                if (status.equals("a") && location.length() > 0)
                    Data.set(fields, "79:", location);
                if (status.equals("a") && itype.length() > 0)
                    Data.set(fields, "61:", itype);
                return Reply.ok();
            }
            return Reply.error(Targets.str(request, "recnum") + " is not on reserve for " + Targets.str(request, "course"));
        }
        if (target.equals("addcourseitems") || target.equals("putbibonreserve"))
        {
            String course = data.key(Targets.str(request, "course"));
            String recnum = data.key(Targets.str(request, "recnum"));
            if (!course.startsWith("r") || !data.records.containsKey(course))
                return Reply.error("No course record " + Targets.str(request, "course"));
            List<String> items = new ArrayList<String>();
            if (target.equals("addcourseitems") && recnum.startsWith("i") && data.records.containsKey(recnum))
                items.add(recnum);
            if (target.equals("putbibonreserve") && recnum.startsWith("b"))
                for (String id : data.records.keySet())
                    if (id.startsWith("i") && item(id).contains("^:" + recnum) && reserve(course, id) == null)
                        items.add(id);
            if (items.isEmpty())
                return Reply.error("No item to put on reserve for " + Targets.str(request, "recnum"));
            for (String item : items)
            {
                if (reserve(course, item) != null)
                    return Reply.error(item + " is already on reserve for " + Targets.str(request, "course"));
                reserves.add(new String[] { course, item, Targets.nz(Targets.str(request, "status")).equals("i") ? "i" : "a",
                                            Targets.nz(Targets.str(request, "untildate")) });
                String location = Targets.nz(Targets.str(request, "location")).trim();
                String itype = Targets.nz(Targets.str(request, "itype")).trim();
                if (location.length() > 0)
                    Data.set(item(item), "79:", location);
                if (itype.length() > 0)
                    Data.set(item(item), "61:", itype);
            }
            return Reply.ok();
        }
        if (target.equals("deletecourseitems") || target.equals("delresvitemsforbib"))
        {
            String course = data.key(Targets.str(request, "course"));
            List<String> messages = new ArrayList<String>();
            int removed = 0;
            for (String id : Targets.nz(Targets.str(request, "recnum")).split("\\|"))
            {
                String recnum = data.key(id);
                boolean found = false;
                for (int i = reserves.size() - 1; i >= 0; i--)
                {
                    String[] r = reserves.get(i);
                    if (r[0].equals(course) && (r[1].equals(recnum) || item(r[1]).contains("^:" + recnum)))
                    {
                        reserves.remove(i);
                        found = true;
                        removed++;
                    }
                }
                if (!found)
                    messages.add(id + " is not on reserve for " + Targets.str(request, "course"));
            }
            // the panel reports the removed count (okcount) and each failure (messages)
            Reply reply = messages.isEmpty() ? Reply.ok() : Reply.error(messages.get(0)).list("messages", messages);
            return reply.put("okcount", String.valueOf(removed));
        }
        if (target.equals("movecourseitem"))
        {
            String course = data.key(Targets.str(request, "course"));
            List<String[]> view = new ArrayList<String[]>();
            for (String id : Targets.list(request, "currentview"))
                view.add(reserve(course, data.key(id)));
            List<String[]> held = new ArrayList<String[]>();
            for (String[] r : reserves)
                if (r[0].equals(course))
                    held.add(r);
            if (!held.equals(view))
                return Reply.error("The course list of " + Targets.str(request, "course") + " has changed; reload it");
            if ("true".equals(Targets.str(request, "test")))
                return Reply.ok();
            List<String[]> moved = new ArrayList<String[]>();
            for (String index : Targets.nz(Targets.str(request, "moveItemIndexes")).split(","))
                moved.add(view.get(Integer.parseInt(index.trim())));
            view.removeAll(moved);
            int dest = Math.min(Integer.parseInt(Targets.nz(Targets.str(request, "destIndex"))), view.size());
            view.addAll(dest, moved);
            int at = 0;
            for (int i = 0; i < reserves.size(); i++)
                if (reserves.get(i)[0].equals(course))
                    reserves.set(i, view.get(at++));
            return Reply.ok();
        }
        if (target.equals("cloneresvrecs"))
        {
            List<String> courses = records(Targets.nz(Targets.str(request, "range")), "r");
            if (courses == null || courses.isEmpty())
                return Reply.error("No course records in " + Targets.str(request, "range"));
            List<String> clones = new ArrayList<String>();
            for (String course : courses)
            {
                // numbered as the server numbers a new record: after the highest of its type
                String clone = data.nextId("r");
                List<String> fields = new ArrayList<String>(data.records.get(course));
                String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                Data.set(fields, "83:", now);
                Data.set(fields, "84:", now);
                Data.set(fields, "85:", "1");
                Data.set(fields, "90:", Targets.nz(Targets.str(request, "begindate")));
                Data.set(fields, ENDS + ":", Targets.nz(Targets.str(request, "enddate")));
                for (int i = 1; i <= 3; i++)
                    Data.set(fields, (114 + i) + ":", Targets.nz(Targets.str(request, "ccode" + i)));
                data.records.put(clone, fields);
                // the course's items go on reserve for the clone, until its end
                for (String[] r : new ArrayList<String[]>(reserves))
                    if (r[0].equals(course))
                        reserves.add(new String[] { clone, r[1], r[2], Targets.nz(Targets.str(request, "enddate")) });
                clones.add(clone);
            }
            return Reply.ok().put("message", clones.size() + " course records cloned for " + Targets.str(request, "cloneyear")
                                             + ": " + String.join(", ", clones));
        }
        if (target.equals("getscannedarticles"))
        {
            List<String> bibs = records(Targets.nz(Targets.str(request, "range")), "b");
            if (bibs == null)
                return Reply.error("No bib records in " + Targets.str(request, "range"));
            String[] names = { "COURSES", "bib_recnum", "RECORD", "course_recnum", "AUTHOR", "TITLE", "ARTICLE" };
            List<List<String>> columns = Reply.columns(names.length);
            for (String bib : bibs)
            {
                List<String> fields = data.records.get(bib);
                List<String> articles = articles(fields);
                if (articles.isEmpty())
                    continue;
                List<String> courses = new ArrayList<String>();
                for (String[] r : reserves)
                    if (item(r[1]).contains("^:" + bib) && !courses.contains(r[0]))
                        courses.add(r[0]);
                String author = field(fields, "a:");
                Reply.add(columns, String.valueOf(courses.size()), bib, bib, String.join("|", courses),
                    author.replaceAll("^-?[0-9]+:[0-9 ]{5}", "").replaceAll("\\|[a-z0-9]", " ").trim(), bibTitle(fields),
                    String.join("; ", articles));
            }
            return Reply.table(names, "count|_recnum|text|_courses|author|title|text", columns);
        }
        if (target.equals("delscannedarticles"))
        {
            List<String> bibs = Targets.list(request, "bib_recid_list");
            boolean both = "true".equals(Targets.str(request, "delete_both"));
            List<String> messages = new ArrayList<String>(), removed = new ArrayList<String>();
            for (int i = 0; i < bibs.size(); i++)
            {
                String bib = data.key(bibs.get(i));
                List<String> fields = data.records.get(bib);
                if (fields == null || articles(fields).isEmpty())
                    messages.add(bibs.get(i) + " has no scanned article");
                else if (data.locks.get(bib) != null && data.locks.get(bib) != session)
                    messages.add(bibs.get(i) + " is in use by another login");
                else
                {
                    fields.removeIf(line -> article(line));
                    if (both)
                        for (String id : new ArrayList<String>(data.records.keySet()))
                            if (id.equals(bib) || id.startsWith("i") && item(id).contains("^:" + bib))
                            {
                                data.records.put(id, null);
                                reserves.removeIf(r -> r[1].equals(id));
                            }
                    removed.add(String.valueOf(i));
                }
            }
            // the panel lists the messages and takes each removed position of the list off its table
            return Reply.ok().list("message", messages).list("bibrec_removal_list", removed);
        }
        if (target.equals("clearcourserecord"))
        {
            data.locks.remove(data.key(Targets.str(request, "recnum")));
            return Reply.ok();
        }
        return null;
    }

    /** The reserve of an item for a course; null when it has none. */
    private String[] reserve(String course, String item)
    {
        for (String[] r : reserves)
            if (r[0].equals(course) && r[1].equals(item))
                return r;
        return null;
    }

    /** The records of a type in a range ("r1000080-1000081") or a review file ("bibN", "RbibN"); null when neither. */
    private List<String> records(String range, String type)
    {
        List<String> records = new ArrayList<String>();
        if (range.matches("R?bib[0-9]+"))
        {
            try
            {
                records.addAll(server.soap.bool.records(Integer.parseInt(range.substring(range.indexOf("bib") + 3))));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
            records.removeIf(id -> !id.startsWith(type) || data.records.get(id) == null);
            return records;
        }
        if (!range.matches(type + "[0-9]+-[0-9]+"))
            return null;
        long start = Long.parseLong(range.substring(1, range.indexOf('-')));
        long stop = Long.parseLong(range.substring(range.indexOf('-') + 1));
        for (String id : data.records.keySet())
        {
            if (id.matches(type + "[0-9]+") && data.records.get(id) != null && Long.parseLong(id.substring(1)) >= start
                && Long.parseLong(id.substring(1)) <= stop)
                records.add(id);
        }
        return records;
    }

    /** The system option article_tag: the field group tag and MARC tag of a bib's scanned articles ("y962"). */
    private String tag()
    {
        String tag = data.eo("article_tag", null);
        return tag != null && tag.length() >= 4 ? tag : "y962";
    }

    private boolean article(String line)
    {
        return line.matches(tag().charAt(0) + ":-?[0-9]+:" + tag().substring(1) + ".*");
    }

    /** The titles (subfield a) of a bib's scanned articles. */
    private List<String> articles(List<String> bib)
    {
        List<String> articles = new ArrayList<String>();
        for (String line : bib)
            if (article(line))
                articles.add(line.replaceAll("^.*?\\|a", "").replaceAll("\\|.*", "").trim());
        return articles;
    }

    private List<String> item(String id)
    {
        List<String> item = data.records.get(id);
        return item != null ? item : new ArrayList<String>();
    }

    private String title(List<String> item)
    {
        for (String line : item)
        {
            if (line.startsWith("^:b") && data.records.get(line.substring(2)) != null)
                return bibTitle(data.records.get(line.substring(2)));
        }
        return "";
    }

    private static String bibTitle(List<String> bib)
    {
        String t = field(bib, "t:");
        int at = t.indexOf(':');
        t = t.substring(at + 1);
        return (t.length() > 5 ? t.substring(5) : t).replaceAll("\\|[a-z0-9]", " ").replaceAll("[ /:]+$", "").trim();
    }

    private static String field(List<String> fields, String prefix)
    {
        return Targets.nz(Data.field(fields, prefix));
    }
}
