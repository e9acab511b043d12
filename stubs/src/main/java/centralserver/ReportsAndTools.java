/*
 * Stand-in for the library's central server: the targets and SOAP operations of the circulation
 * reports, cataloguing headings reports, electronic-resource and connection tools,
 * answered from the same data.
 */
package centralserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.Set;
import java.util.List;
import java.util.Map;

import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.catmaint.CatmaintEntryBean;
import com.taltalix.catmaint.CatmaintLimit;
import com.taltalix.catmaint.message.CatmaintMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

/**
 * Answers the client's report and tool requests from the shared data, in two ways: answer() for
 * line targets and call() for SOAP service methods. answer() tries its own targets in turn, then
 * hands over to transferPaged() and offlineFiles(), each giving null for a target it does not
 * know, so that answer() can go on; call() returns false when a method is not its own. Some state
 * is held in memory only: overlap searches and paged-item views per session, the transfer log, the
 * batch logs, and the catmaint locks, views and deletions. A report on these must come after its
 * start, such as start_overlap_search before report_overlap, or view_paged_items before a query or
 * transfer.
 */
class ReportsAndTools extends Part
{
    ReportsAndTools(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("validate_user"))
        {
            // The initials and their password of a login: "yes" with its accounting unit and
            // location, and the connection works under those initials from then on.
            String initials = Targets.nz(Targets.str(request, "initials"));
            for (String name : data.names("login"))
            {
                Map<String, String> login = data.login(name);
                if (initials.length() > 0 && initials.equals(login.get("initials"))
                    && Targets.nz(Targets.str(request, "password")).equals(login.get("initpass")))
                {
                    session.initials = initials;
                    List<String> locations = CentralServer.split(login.get("locations"));
                    return new Reply().put("status", "yes").put("acctunit", Targets.nz(login.get("acctunit")))
                                      .put("portloca", locations.isEmpty() ? "" : locations.get(0));
                }
            }
            return new Reply().put("status", "no").put("message", "Invalid initials or password");
        }
        if (target.equals("holdshelfmap"))
        {
            // [holdshelfmap] hold-shelf label=pickup location codes: each label as a list.
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings("holdshelfmap").entrySet())
                reply.list(e.getKey(), CentralServer.split(e.getValue()));
            return reply;
        }
        Reply paged = transferPaged(session, target, request);
        if (paged != null)
            return paged;
        Reply offline = offlineFiles(session, target, request);
        if (offline != null)
            return offline;
        if (target.equals("get_resource_list"))
        {
            // [ermresources] resource=record number|name|title;title...
            List<String> items = new ArrayList<String>();
            for (String resource : data.values("ermresources", "resource"))
            {
                String[] tokens = resource.split("\\|", 3);
                items.add(tokens[0] + "|" + (tokens.length > 1 ? tokens[1] : tokens[0]));
            }
            return Reply.ok().list("affil_list", items);
        }
        if (target.equals("start_overlap_search"))
        {
            List<String> numbers = Targets.list(request, "resource_nums");
            if (numbers == null || numbers.size() < 2)
                return Reply.error("Choose at least two resources");
            overlapSearches.put(session, numbers);
            return Reply.ok();
        }
        if (target.equals("check_overlap_started"))
        {
            if (!overlapSearches.containsKey(session))
                return Reply.error("No overlap search started");
            return Reply.ok().put("done", "true");
        }
        if (target.equals("report_overlap"))
        {
            List<String> numbers = overlapSearches.get(session);
            if (numbers == null)
                return Reply.error("No overlap search started");
            return Reply.ok().list("overlaps", overlaps(numbers, Targets.nz(Targets.str(request, "duplicity"))));
        }
        if (target.equals("clear_overlap_search") || target.equals("cancel_overlap_search"))
        {
            overlapSearches.remove(session);
            return Reply.ok();
        }
        if (target.equals("getecomacct"))
        {
            // The e-commerce account of the patron's library ([ecomacct LOCATION]): the payment
            // driver and its gateway settings. The gateway itself stays out of reach (stubs).
            String patron = "p" + Targets.nz(Targets.str(request, "pnum"));
            if (data.records.get(patron) == null)
                return Reply.error("Patron " + patron + " not found");
            String library = Targets.nz(Targets.str(request, "libname")).trim();
            Map<String, String> account = data.settings("ecomacct " + library);
            if (account.isEmpty())
                return Reply.error("No e-commerce account for " + library);
            Reply reply = Reply.ok().put("program", Targets.nz(Targets.str(request, "program")));
            for (Map.Entry<String, String> e : account.entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }
        return null;
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (service.equals("iiiuser") && method.equals("getAllNonIndependentLimitedBriefUsers"))
        {
            // Every login of the data, by name and full name.
            int i = 0;
            for (String name : data.names("login"))
            {
                Map<String, String> login = data.login(name);
                reply.put("briefUsers." + i + ".name", name);
                reply.put("briefUsers." + i + ".fullName", Targets.nz(login.get("fullname")));
                i++;
            }
            reply.put("briefUsers.count", String.valueOf(i));
            return true;
        }
        if (service.equals("branch") && method.equals("getAllStatisticGroups"))
        {
            // statgroup=code number|location code|name ([statgroups])
            int i = 0;
            for (String group : data.values("statgroups", "statgroup"))
            {
                String[] tokens = group.split("\\|", 3);
                String prefix = "statisticGroups." + i;
                reply.put(prefix + ".codeNum", tokens[0]);
                reply.put(prefix + ".locationCode", tokens.length > 1 ? tokens[1] : "");
                List<String> languages = new ArrayList<String>();
                languages.add("eng");
                reply.put(prefix + ".names", languages);
                reply.put(prefix + ".names.eng", tokens.length > 2 ? tokens[2] : tokens[0]);
                i++;
            }
            reply.put("statisticGroups.count", String.valueOf(i));
            return true;
        }
        if (service.equals("fine") && (method.equals("purgeFinesPreview") || method.equals("purgeFines")))
            return purgeFines(method.equals("purgeFines"), body, reply);
        if (service.equals("notices") && method.equals("getTitlePagingReportsForLocationGroup"))
        {
            // [titlepaging] report=code number|location group|name|prepared (yyyyMMddHHmmss)
            List<com.taltalix.notices.TitlePagingReport> reports = new ArrayList<com.taltalix.notices.TitlePagingReport>();
            for (String line : data.values("titlepaging", "report"))
            {
                String[] t = line.split("\\|", 4);
                if (t.length < 4 || !t[1].equals(body.get("codeNum")))
                    continue;
                com.taltalix.notices.TitlePagingReportBase report = new com.taltalix.notices.TitlePagingReportBase();
                report.setCodeNum(Long.valueOf(t[0]));
                report.setLongname(t[2]);
                report.setPreparedDate(date(t[3]));
                reports.add(report);
            }
            MessageBody out = new MessageBodyImpl() { };
            new com.taltalix.notices.message.NoticesMarshaller().marshalCollection(out, "titlePagingReports", reports,
                com.taltalix.notices.TitlePagingReport.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("notices") && method.equals("getUnfilledTitlePagingReportPages"))
        {
            // [titlepaging] entry=report|bib|title|call number|patrons,...|item:scanned (yyyyMMddHHmmss
            // or empty),...; an entry that was marked processed is left out.
            List<com.taltalix.notices.TitlePagingReportEntry> entries = new ArrayList<com.taltalix.notices.TitlePagingReportEntry>();
            for (String line : data.values("titlepaging", "entry"))
            {
                String[] t = line.split("\\|", 6);
                if (t.length < 6 || !t[0].equals(body.get("codeNum")) || processedPages.contains(t[0] + "|" + t[1]))
                    continue;
                com.taltalix.notices.TitlePagingReportEntryBase entry = new com.taltalix.notices.TitlePagingReportEntryBase();
                entry.setRecordKey(RecordKey.parse(t[1]));
                entry.setTitle(t[2]);
                entry.setCallNumber(t[3]);
                entry.setSortIndex(entries.size());
                List<RecordKey> patrons = new ArrayList<RecordKey>();
                for (String patron : CentralServer.split(t[4]))
                    patrons.add(RecordKey.parse(patron));
                entry.setPatrons(patrons);
                List<com.taltalix.notices.TitlePagingReportItem> items = new ArrayList<com.taltalix.notices.TitlePagingReportItem>();
                for (String item : CentralServer.split(t[5]))
                {
                    String[] i = item.split(":", 2);
                    com.taltalix.notices.TitlePagingReportItemBase reportItem = new com.taltalix.notices.TitlePagingReportItemBase();
                    reportItem.setRecordKey(RecordKey.parse(i[0]));
                    reportItem.setDateScanned(i.length > 1 && i[1].length() > 0 ? date(i[1]) : null);
                    items.add(reportItem);
                }
                entry.setItems(items);
                entries.add(entry);
            }
            MessageBody out = new MessageBodyImpl() { };
            new com.taltalix.notices.message.NoticesMarshaller().marshalCollection(out, "titlePagingEntries", entries,
                com.taltalix.notices.TitlePagingReportEntry.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("notices") && method.equals("updateTitlePagingReportEntryProcessedStatus"))
        {
            Collection<RecordKey> keys = new com.taltalix.notices.message.NoticesMarshaller()
                .unmarshalCollection(messageBody(body), "entries", RecordKey.class);
            for (RecordKey key : keys)
            {
                String page = body.get("reportId") + "|" + key.toString();
                if ("true".equals(body.get("isProcessed")))
                    processedPages.add(page);
                else
                    processedPages.remove(page);
            }
            return true;
        }
        if (service.equals("ermservice") && method.equals("getReportDefinitions"))
        {
            // [ermreports] report=code|name|description|default from|default to (yyyyMMdd)
            List<com.taltalix.ermservice.ReportDefinition> reports = new ArrayList<com.taltalix.ermservice.ReportDefinition>();
            for (String line : data.values("ermreports", "report"))
            {
                String[] t = line.split("\\|", 5);
                reports.add(new com.taltalix.ermservice.ReportDefinitionBase(date(t[3] + "000000"), date(t[4] + "000000"), t[0], t[1], t[2]));
            }
            MessageBody out = new MessageBodyImpl() { };
            new com.taltalix.ermservice.message.ErmserviceMarshaller().marshalCollection(out, "reportdefinitions", reports,
                com.taltalix.ermservice.ReportDefinition.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("ermservice") && method.equals("getReport"))
        {
            // [ermusage] usage=report code|resource|month (yyyyMM)|count: a tab-separated table of
            // each resource's counts by month in the range, with the header first.
            String code = (String) body.get("reportcode");
            String from = new SimpleDateFormat("yyyyMM").format(new Date(Long.parseLong((String) body.get("fromdate"))));
            String to = new SimpleDateFormat("yyyyMM").format(new Date(Long.parseLong((String) body.get("todate"))));
            Set<String> months = new java.util.TreeSet<String>();
            Map<String, Map<String, String>> counts = new TreeMap<String, Map<String, String>>();
            for (String line : data.values("ermusage", "usage"))
            {
                String[] t = line.split("\\|", 4);
                if (t.length < 4 || !t[0].equals(code) || t[2].compareTo(from) < 0 || t[2].compareTo(to) > 0)
                    continue;
                months.add(t[2]);
                if (!counts.containsKey(t[1]))
                    counts.put(t[1], new HashMap<String, String>());
                counts.get(t[1]).put(t[2], t[3]);
            }
            List<String> entries = new ArrayList<String>();
            StringBuilder header = new StringBuilder("Resource");
            for (String month : months)
                header.append('\t').append(month.substring(0, 4)).append('-').append(month.substring(4));
            entries.add(header.append("\tTotal").toString());
            for (Map.Entry<String, Map<String, String>> resource : counts.entrySet())
            {
                StringBuilder row = new StringBuilder(resource.getKey());
                int total = 0;
                for (String month : months)
                {
                    String count = resource.getValue().get(month);
                    row.append('\t').append(count != null ? count : "0");
                    total += CentralServer.parseInt(count, 0);
                }
                entries.add(row.append('\t').append(total).toString());
            }
            MessageBody out = new MessageBodyImpl() { };
            new com.taltalix.ermservice.message.ErmserviceMarshaller().marshalCollection(out, "reportentries", entries, String.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("catmaint"))
            return catmaint(method, body, reply);
        return false;
    }

    /**
     * The headings-report store ([catmaint]): entry=id|condition code|index tag|heading|record|
     * statistic group|process time (yyyyMMddHHmmss)|program code|login|title|author|correct heading|
     * heading before|heading after|field (the rest of the line). Entries are
     * limited by the report's condition codes, programs, logins, statistic groups and dates;
     * viewed, locked and deleted entries are kept in memory.
     */
    private boolean catmaint(String method, Map<String, Object> body, Map<String, Object> reply)
    {
        CatmaintMarshaller marshaller = new CatmaintMarshaller();
        MessageBody in = messageBody(body);
        MessageBody out = new MessageBodyImpl() { };
        if (method.equals("removeInvalidEntries"))
            return true;
        if (method.equals("getIds") || method.equals("getCount") || method.equals("processQuery")
            || method.equals("getRecordKeys") || method.equals("getRecordKeysAt"))
        {
            CatmaintLimit limit = marshaller.unmarshal(in, "catmaintLimit", CatmaintLimit.class);
            List<CatmaintEntry> entries = new ArrayList<CatmaintEntry>();
            for (String line : data.values("catmaint", "entry"))
            {
                CatmaintEntry entry = entry(line);
                if (entry != null && !deleted.contains(entry.getId()) && matches(limit, entry))
                    entries.add(entry);
            }
            if (method.equals("getCount"))
            {
                reply.put("count", String.valueOf(entries.size()));
                return true;
            }
            if (method.equals("getIds"))
            {
                List<Long> ids = new ArrayList<Long>();
                for (CatmaintEntry entry : entries)
                    ids.add(entry.getId());
                marshaller.marshalCollection(out, "ids", ids, Long.class);
            }
            else
            {
                int start = CentralServer.parseInt((String) body.get(method.equals("getRecordKeysAt") ? "nOffset" : "nStart"), 0);
                int size = CentralServer.parseInt((String) body.get("nSize"), entries.size());
                if (method.equals("getRecordKeys"))
                    size = entries.size();
                List<CatmaintEntry> page = entries.subList(Math.min(start, entries.size()), Math.min(start + size, entries.size()));
                if (method.equals("processQuery"))
                    marshaller.marshalCollection(out, "entries", page, CatmaintEntry.class);
                else
                {
                    List<RecordKey> keys = new ArrayList<RecordKey>();
                    for (CatmaintEntry entry : page)
                        keys.add(entry.getRecordKey());
                    marshaller.marshalCollection(out, "recordKeys", keys, RecordKey.class);
                }
            }
            copy(out, reply);
            return true;
        }
        long id = CentralServer.parseInt((String) body.get("nId"), 0);
        if (method.equals("isLocked") || method.equals("isViewed"))
        {
            reply.put(method.equals("isLocked") ? "locked" : "viewed",
                      String.valueOf((method.equals("isLocked") ? locked : viewed).contains(id)));
            return true;
        }
        if (method.equals("lockEntry") || method.equals("unlockEntry"))
        {
            if (method.equals("lockEntry"))
                locked.add(id);
            else
                locked.remove(id);
            return true;
        }
        if (method.equals("setViewed"))
        {
            if ("true".equals(body.get("viewed")))
                viewed.add(id);
            else
                viewed.remove(id);
            return true;
        }
        if (method.equals("getViewedIds"))
        {
            marshaller.marshalCollection(out, "viewedIds", new ArrayList<Long>(viewed), Long.class);
            copy(out, reply);
            return true;
        }
        if (method.equals("deleteEntry"))
        {
            deleted.add(id);
            return true;
        }
        if (method.equals("batchDeleteEntriesByIds"))
        {
            deleted.addAll(marshaller.unmarshalCollection(in, "ids", Long.class));
            return true;
        }
        if (method.equals("deleteAllEntries"))
        {
            // Clear All Reports: every entry, whatever the report's limits.
            for (String line : data.values("catmaint", "entry"))
                deleted.add(Long.valueOf(line.split("\\|", 2)[0]));
            return true;
        }
        return false;
    }

    /**
     * Offline circulation files ([offlinefiles] rdy=name|transaction;transaction..., each
     * transaction a line of the offline circulation program's circ.dat, as File > Upload sends it:
     * "o:time:item barcode:patron barcode:due:statistics group" for a check-out, "r:..." the same
     * for a renewal, "i:time:item barcode:statistics group" for a check-in, time and due as
     * yyMMddHHmm, each barcode after a "b"): the files ready to process, and the message log that
     * processing writes (circbatch.err: each transaction with what became of it), listed as
     * "0 circbatch.err" (statistic group 0, the whole system).
     */
    private final Map<String, List<String>> batchLogs = new TreeMap<String, List<String>>();

    private Reply offlineFiles(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getrdyfiles"))
            return Reply.ok().list("value", new ArrayList<String>(readyFiles().keySet()));
        if (target.equals("getcircbatchfiles"))
        {
            List<String> names = new ArrayList<String>();
            for (String name : batchLogs.keySet())
                names.add("0 " + name);
            return Reply.ok().list("value", names);
        }
        if (target.equals("circbatchlogexists"))
            return Reply.ok().put("value", String.valueOf(batchLogs.size()));
        if (target.equals("getcircbatchcontent") || target.equals("deletecircbatchfile"))
        {
            String name = Targets.nz(Targets.str(request, target.equals("deletecircbatchfile") ? "file" : "circbatch_file"));
            Map<String, List<String>> readyFiles = readyFiles();
            Map<String, List<String>> files = readyFiles.containsKey(name) ? readyFiles : batchLogs;
            if (!files.containsKey(name))
                return Reply.error("No offline file " + name);
            if (target.equals("deletecircbatchfile"))
            {
                files.remove(name);
                keepReadyFiles(readyFiles);
                return Reply.ok();
            }
            return Reply.ok().list("value", files.get(name));
        }
        if (target.equals("processcircbatch"))
        {
            Map<String, List<String>> readyFiles = readyFiles();
            if (readyFiles.isEmpty())
                return Reply.error("There are no offline files to process.");
            // Each transaction is carried out as the desk does it, a check-in with its overdue
            // fine and its hold trap as the options ask; one whose patron or item is in use stays
            // in its file for a later run and counts in busies.
            boolean fines = "true".equals(Targets.str(request, "assess_fines"));
            boolean holds = "true".equals(Targets.str(request, "process_holds"));
            List<String> messages = new ArrayList<String>();
            int busies = 0;
            // Checked in as of today by a connection of their own: not dated back, waived or
            // warned of as this connection's desk check-ins are.
            Session offline = new Session();
            offline.username = session.username;
            for (Map.Entry<String, List<String>> file : readyFiles.entrySet())
            {
                List<String> busy = new ArrayList<String>();
                for (String transaction : file.getValue())
                {
                    String[] t = transaction.split(":", -1);
                    String item = t.length > 2 ? data.recordByBarcode(t[2].replaceFirst("^b", "")) : null;
                    String patron = t.length > 3 && !t[0].equals("i") ? data.recordByBarcode(t[3].replaceFirst("^b", "")) : null;
                    String line = file.getKey() + ": " + transaction + " - ";
                    if (item == null)
                        messages.add(line + "item barcode not found");
                    else if (!t[0].equals("i") && patron == null)
                        messages.add(line + "patron barcode not found");
                    else if (data.locks.containsKey(item) || (patron != null && data.locks.containsKey(patron)))
                    {
                        busy.add(transaction);
                        messages.add(line + "record in use, left for a later run");
                    }
                    else if (t[0].equals("o") || t[0].equals("r"))
                    {
                        // Due as the offline desk told the patron (yyMMddHHmm).
                        String due = t.length > 4 && t[4].length() == 10 ? "20" + t[4] + "00" : server.targets.loanDueDate(item, patron);
                        server.targets.lend(item, patron, due);
                        messages.add(line + item + (t[0].equals("o") ? " checked out to " : " renewed for ") + patron);
                    }
                    else if (t[0].equals("i"))
                    {
                        Reply trapped = server.targets.checkIn(offline, item, fines, holds);
                        messages.add(line + item + " checked in" + (trapped != null ? ", trapped for a hold" : ""));
                    }
                    else
                        messages.add(line + "unknown transaction " + t[0]);
                }
                file.setValue(busy);
                busies += busy.size();
            }
            keepReadyFiles(readyFiles);
            batchLogs.put("circbatch.err", messages);
            return Reply.ok().put("busies", String.valueOf(busies));
        }
        return null;
    }

    /** The offline files ready to process ([offlinefiles]), by name: their transactions. */
    private Map<String, List<String>> readyFiles()
    {
        Map<String, List<String>> readyFiles = new TreeMap<String, List<String>>();
        for (String file : data.values("offlinefiles", "rdy"))
        {
            String[] tokens = file.split("\\|", 2);
            readyFiles.put(tokens[0], new ArrayList<String>(java.util.Arrays.asList(tokens.length > 1 ? tokens[1].split(";") : new String[0])));
        }
        return readyFiles;
    }

    /** Keeps the offline files still to process in [offlinefiles]; an emptied file is gone. */
    private void keepReadyFiles(Map<String, List<String>> readyFiles)
    {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, List<String>> file : readyFiles.entrySet())
        {
            if (!file.getValue().isEmpty())
                lines.add("rdy=" + file.getKey() + "|" + String.join(";", file.getValue()));
        }
        data.replace("offlinefiles", lines);
    }

    /**
     * Transfer Paged Items ([pageditems] item=title|call number|location|item|copies|time paged
     * (seconds since 1970)|transfer-to location|transfer-to item|patron): the items paged at the
     * chosen locations more than page_hour_limit hours ago, each eligible (status 0) to move to
     * its transfer-to item, with the hours it has been paged; a transfer marks it transferred (2)
     * and logs it.
     */
    private final Map<Session, List<String[]>> pagedFound = new HashMap<Session, List<String[]>>();
    private final List<String[]> transferLog = new ArrayList<String[]>();

    private Reply transferPaged(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("miltranspage_init") || target.equals("miltranspage_cleanup")
            || target.equals("miltranspage_log_cleanup"))
            return Reply.ok();
        if (target.equals("miltranspage_close"))
        {
            pagedFound.remove(session);
            return Reply.ok();
        }
        if (target.equals("view_paged_items"))
        {
            // A location code (padded or not), "alllocs", or "current" (the locations the login serves).
            String location = Targets.nz(Targets.str(request, "sLocation")).trim();
            List<String> locations = location.equals("current") ? CentralServer.split(Targets.nz(data.login(session.username).get("locations")))
                : java.util.Arrays.asList(location);
            long limit = System.currentTimeMillis() / 1000
                - 3600L * CentralServer.parseInt(data.eo("page_hour_limit", session.program), 0);
            List<String[]> found = new ArrayList<String[]>();
            for (String item : data.values("pageditems", "item"))
            {
                String[] t = item.split("\\|", -1);
                if (t.length < 9 || Long.parseLong(t[5]) > limit
                    || (!location.equals("alllocs") && !locations.contains(t[2])))
                    continue;
                // The time paged goes out as the hours it has been paged.
                String hours = String.valueOf((System.currentTimeMillis() / 1000 - Long.parseLong(t[5])) / 3600);
                found.add(new String[] { t[0], t[1], t[2], t[3], t[4], hours, t[6], t[7], "0", t[8] });
            }
            pagedFound.put(session, found);
            return Reply.ok().put("total", String.valueOf(found.size()));
        }
        if (target.equals("query_paged_items") || target.equals("query_trans_items_log"))
        {
            boolean log = target.equals("query_trans_items_log");
            List<String[]> rows = log ? transferLog : pagedFound.get(session);
            if (rows == null)
                return Reply.error("No paged items viewed");
            Reply reply = Reply.ok();
            int end = Math.min(CentralServer.parseInt(Targets.str(request, "nEnd"), 0), rows.size());
            for (int i = CentralServer.parseInt(Targets.str(request, "nStart"), 0); i < end; i++)
                reply.list("row" + i, java.util.Arrays.asList(rows.get(i)).subList(0, log ? 8 : 9));
            return reply;
        }
        if (target.equals("transfer_paged_items"))
        {
            List<String[]> rows = pagedFound.get(session);
            if (rows == null)
                return Reply.error("No paged items viewed");
            List<String> status = new ArrayList<String>();
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            for (String index : Targets.list(request, "nIndexes"))
            {
                int i = CentralServer.parseInt(index, -1);
                if (i < 0 || i >= rows.size() || !rows.get(i)[8].equals("0"))
                {
                    status.add("5");
                    continue;
                }
                String[] row = rows.get(i);
                row[8] = "2";
                status.add("2");
                transferLog.add(new String[] { row[0], row[2], row[3], row[5], row[6], row[7], now, row[9] });
            }
            return Reply.ok().list("item_status", status);
        }
        if (target.equals("view_trans_items_log"))
            return Reply.ok().put("total", String.valueOf(transferLog.size()));
        if (target.equals("clear_trans_items_log"))
        {
            transferLog.clear();
            return Reply.ok();
        }
        return null;
    }

    /**
     * Globally Purge Charges: the charges of [fines] assessed before the date, owing less than the
     * amount, of the charge type, patron type, home library and patron range or review file asked
     * for; the preview counts them, the purge takes them away (in one batch), each to [finespaid]
     * as purged where it is asked to write to fines paid.
     */
    private boolean purgeFines(boolean purge, Map<String, Object> body, Map<String, Object> reply)
    {
        com.taltalix.fine.message.FineMarshaller marshaller = new com.taltalix.fine.message.FineMarshaller();
        com.taltalix.fine.FinePurgeCriteria criteria = marshaller.unmarshal(messageBody(body), "criteria",
                                                                            com.taltalix.fine.FinePurgeCriteria.class);
        com.taltalix.fine.FinePurgeSummary summary = new com.taltalix.fine.FinePurgeSummary();
        Set<String> patrons = new HashSet<String>();
        List<String> kept = new ArrayList<String>();
        for (String line : data.lines("fines"))
        {
            String[] f = line.startsWith("fine=") ? line.substring(5).split("\\|", -1) : null;
            if (f == null || f.length < 7 || !purgeable(criteria, f))
            {
                kept.add(line);
                continue;
            }
            summary.addFine(new java.math.BigDecimal(f[5]).movePointLeft(2));
            patrons.add(f[0]);
            if (purge && criteria.isWriteToFinesPaid())
                FinesPaidLog.write(data, "0", "", f, Long.parseLong(f[4]) - Long.parseLong(f[5]), 0, "6", "");
        }
        summary.setNumRecordsUpdated(patrons.size());
        if (purge)
        {
            data.replace("fines", kept);
            for (String patron : patrons)
                FinesPaidLog.owed(data, patron);
        }
        MessageBody out = new MessageBodyImpl() { };
        marshaller.marshal(out, "result", summary);
        copy(out, reply);
        return true;
    }

    private boolean purgeable(com.taltalix.fine.FinePurgeCriteria c, String[] fine)
    {
        List<String> patron = data.records.get(fine[0]);
        String number = fine[0].substring(1);
        if (c.getFinedBefore() != null && fine[6].compareTo(new SimpleDateFormat("yyyyMMddHHmmss").format(c.getFinedBefore())) >= 0)
            return false;
        if (c.getFineLessThan() != null && c.getFineLessThan().signum() > 0
            && new java.math.BigDecimal(fine[5]).movePointLeft(2).compareTo(c.getFineLessThan()) >= 0)
            return false;
        if (c.getFineType() != null && fine[3].charAt(0) != c.getFineType().charValue())
            return false;
        if (c.getPatronType() != null && (patron == null || !patron.contains("47:" + c.getPatronType())))
            return false;
        if (c.getPatronHomeLib() != null && c.getPatronHomeLib().trim().length() > 0
            && (patron == null || !patron.contains("53:" + c.getPatronHomeLib().trim())))
            return false;
        if (c.getBoolSearch() != null && !server.soap.bool.records(c.getBoolSearch()).contains(fine[0]))
            return false;
        String start = c.getPatronRecordStartRange();
        String end = c.getPatronRecordEndRange();
        if (start != null && start.length() > 0 && !start.startsWith("*") && number.compareTo(start.substring(0, Math.min(7, start.length()))) < 0)
            return false;
        return end == null || end.length() == 0 || end.startsWith("*") || number.compareTo(end.substring(0, Math.min(7, end.length()))) <= 0;
    }

    /** The resources of each connection's title-overlap search, by record number. */
    private final Map<Session, List<String>> overlapSearches = new HashMap<Session, List<String>>();

    /**
     * The titles of the chosen resources, each "title|Y|N..." (held by each resource, in the order
     * chosen): those held by two or more (any_overlap), by one (unique), by all (full_overlap) or
     * every title (all_titles).
     */
    private List<String> overlaps(List<String> numbers, String duplicity)
    {
        Map<String, Set<String>> holders = new TreeMap<String, Set<String>>();
        for (String resource : data.values("ermresources", "resource"))
        {
            String[] tokens = resource.split("\\|", 3);
            if (!numbers.contains(tokens[0]) || tokens.length < 3)
                continue;
            for (String title : tokens[2].split(";"))
            {
                if (!holders.containsKey(title))
                    holders.put(title, new HashSet<String>());
                holders.get(title).add(tokens[0]);
            }
        }
        List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, Set<String>> e : holders.entrySet())
        {
            int held = e.getValue().size();
            if ((duplicity.equals("unique") && held != 1) || (duplicity.equals("full_overlap") && held != numbers.size())
                || (duplicity.equals("any_overlap") && held < 2))
                continue;
            StringBuilder row = new StringBuilder(e.getKey());
            for (String number : numbers)
                row.append('|').append(e.getValue().contains(number) ? "Y" : "N");
            rows.add(row.toString());
        }
        return rows;
    }

    /** The title-paging entries marked processed, as "report|bib". */
    private final Set<String> processedPages = new HashSet<String>();

    private static Date date(String dense)
    {
        try
        {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(dense);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Not a date: " + dense);
        }
    }

    private final Set<Long> locked = new HashSet<Long>();
    private final Set<Long> viewed = new HashSet<Long>();
    private final Set<Long> deleted = new HashSet<Long>();

    private CatmaintEntry entry(String line)
    {
        String[] t = line.split("\\|", 15);
        if (t.length < 15)
            return null;
        Date time;
        try
        {
            time = new SimpleDateFormat("yyyyMMddHHmmss").parse(t[6]);
        }
        catch (ParseException e)
        {
            return null;
        }
        CatmaintEntryBean entry = new CatmaintEntryBean(CentralServer.parseInt(t[1], 0), t[2], t[3], RecordKey.parse(t[4]),
                                                        CentralServer.parseInt(t[5], 0), time, t[7], t[8]);
        entry.setTitle(t[9]);
        entry.setAuthor(t[10]);
        entry.setCorrectHeading(t[11]);
        entry.setIndexPrev(t[12]);
        entry.setIndexNext(t[13]);
        entry.setField(t[14]);
        try
        {
            java.lang.reflect.Field field = CatmaintEntryBean.class.getDeclaredField("id");
            field.setAccessible(true);
            field.set(entry, Long.valueOf(t[0]));
            field = CatmaintEntryBean.class.getDeclaredField("viewed");
            field.setAccessible(true);
            field.set(entry, viewed.contains(Long.valueOf(t[0])));
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
        return entry;
    }

    private static boolean matches(CatmaintLimit limit, CatmaintEntry entry)
    {
        if (limit == null)
            return true;
        if (!within(limit.getConditionCodes(), entry.getConditionCode())
            || !function(limit.getFunctions(), entry.getProgramCode())
            || !within(limit.getUsers(), entry.getUserName())
            || !within(limit.getGroups(), entry.getStatGroup()))
            return false;
        if (limit.getStart() != null && entry.getProcessTime().before(limit.getStart()))
            return false;
        return limit.getEnd() == null || !entry.getProcessTime().after(limit.getEnd());
    }

    /** A program code passes when it is listed, or when the list excludes others ("!code") but not it. */
    private static boolean function(Collection<String> codes, String code)
    {
        if (codes == null || codes.isEmpty() || codes.contains(code))
            return true;
        for (String c : codes)
        {
            if (c.startsWith("!"))
                return !codes.contains("!" + code);
        }
        return false;
    }

    /** An empty or absent list of a limit lets every value pass. */
    private static boolean within(Collection<?> values, Object value)
    {
        return values == null || values.isEmpty() || values.contains(value);
    }

    /** The request's entries as a message body, for the client's own marshallers. */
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

    /** A marshalled message body's entries into the reply. */
    private static void copy(MessageBody out, Map<String, Object> reply)
    {
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
    }
}
