/*
 * Stand-in for the library's central server: the targets that the unified client's modes, the
 * record editor's special fields and the settings send ([table spfld], [spflddefaults]), and the
 * notices that Circulation's Notices mode prepares ([notices]) and prints on the connection's printer,
 * e-mails to the patrons whose notice preference is e-mail (kept in [sentmail], see ProgReg) or, as
 * the telephone notification's plain stand-in, queues as calls to those whose preference is phone
 * (kept in [tnslog], which View > Teleforms lists).
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import com.taltalix.circ.MissingItem;
import com.taltalix.circ.message.CircMarshaller;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class ClientModes extends Part
{
    /** The notices each connection has prepared (notices_compile_init), one entry a line. */
    private final Map<Session, List<String>> notices = new WeakHashMap<Session, List<String>>();
    /** The entry each connection prints its notices from (notices_print_init). */
    private final Map<Session, Integer> printFrom = new WeakHashMap<Session, Integer>();
    /** The send method whose notices each connection last listed (notices_query), which it sends. */
    private final Map<Session, String> sendMethods = new WeakHashMap<Session, String>();
    /** Where in [sentmail] the e-mail of each connection's notices starts (its Emails tab). */
    private final Map<Session, Integer> mailedFrom = new WeakHashMap<Session, Integer>();
    /** What each connection's last send left unsent: its Records In Use, its Items Not Sent, the e-mail moved to print. */
    private final Map<Session, List<String>> busy = new WeakHashMap<Session, List<String>>();
    private final Map<Session, List<String>> notSent = new WeakHashMap<Session, List<String>>();
    private final Map<Session, List<String>> notMailed = new WeakHashMap<Session, List<String>>();
    /** Each notice type's heading and the line before its items, as printed (the e-mail's subject: the heading, for the patron). */
    private static final Map<String, String> HEADINGS = Map.ofEntries(
        Map.entry("odue", "OVERDUE NOTICE|The following items are overdue:"),
        Map.entry("prenotices", "COURTESY NOTICE|The following items are due soon:"),
        Map.entry("prcheckouts", "STATEMENT OF CHECKED-OUT ITEMS|The following items are checked out to you:"),
        Map.entry("pageslip", "PAGING SLIP|Page the following items for this patron's holds:"),
        Map.entry("itempagelist", "ITEM PAGING LIST|Page the following items for this patron's holds:"),
        Map.entry("bibpagelist", "TITLE PAGING LIST|Page the following items for this patron's holds:"),
        Map.entry("manualfines", "MANUAL CHARGES NOTICE|The following charges are owed:"),
        Map.entry("fines", "FINES NOTICE|The following fines are owed:"),
        Map.entry("bills", "BILL|The following items are billed:"),
        Map.entry("adjustments", "ADJUSTMENT NOTICE|The following charges have been adjusted:"),
        Map.entry("allbillsfines", "BILLS AND FINES NOTICE|The following charges are owed:"),
        Map.entry("prcharges", "STATEMENT OF CHARGES|The following charges are owed:"),
        Map.entry("failedtnsodue", "OVERDUE NOTICE|We could not reach you by phone. The following items are overdue:"),
        Map.entry("failedtnsholdpickup", "HOLD PICKUP NOTICE|We could not reach you by phone. The following items are ready for pickup:"));
    ClientModes(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("spfld"))
        {
            // The special (fixed-length) field layouts: label|record types|field tag|MARC tag|
            // lengths|offsets|type|validity|control tags|code table. One file for every MARC type.
            List<String> lines = data.lines("table spfld");
            if (lines == null)
                return Reply.error("No table spfld on the central-server stand-in");
            return Reply.ok().list("file", lines);
        }
        if (target.equals("get_spfld_defaults"))
        {
            // The default content of a special field: rectype|MARC tag|content.
            String prefix = Targets.str(request, "rectype") + "|" + Targets.str(request, "marctag") + "|";
            Reply reply = Reply.ok();
            List<String> lines = data.lines("spflddefaults");
            for (String line : lines != null ? lines : java.util.Collections.<String>emptyList())
            {
                if (line.startsWith(prefix))
                    reply.put("content", line.substring(prefix.length()));
            }
            return reply;
        }
        if (target.equals("coursereservesmode"))
        {
            // The connection's circulation works on course reserves from now on; nothing the
            // stand-in answers depends on it.
            return Reply.ok();
        }
        if (target.equals("usecount") || target.equals("usecountxfer") || target.equals("usecountdone"))
        {
            // Count Use starts (scanned, or transferred from a portable reader) and ends: the items
            // counted on this connection are forgotten.
            session.circMode = target.equals("usecountdone") ? null : "usecount";
            session.currentItems.clear();
            return Reply.ok();
        }
        if (target.equals("usecountincrementfld"))
        {
            // Scanned items count their use in this fixed field (93 internal use, 94 copy use...).
            session.circMode = "usecount:" + Targets.str(request, "usecountfld");
            return Reply.ok();
        }
        if (target.equals("getcurrentusecounts"))
        {
            // The items counted since Count Use started, with the count of the field in use.
            String fixnum = session.circMode != null && session.circMode.startsWith("usecount:")
                            ? session.circMode.substring("usecount:".length()) : "";
            List<String> barcodes = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            List<String> counts = new ArrayList<String>();
            List<String> recnums = new ArrayList<String>();
            for (String id : session.currentItems)
            {
                List<String> item = data.records.get(id);
                if (item == null)
                    continue;
                String bib = field(item, "^:b");
                barcodes.add(text(item, "b:"));
                titles.add(text(bib != null ? data.records.get(bib) : null, "t:"));
                counts.add(Targets.nz(field(item, fixnum + ":")));
                recnums.add(id);
            }
            return Reply.ok().put("names", "BARCODE|TITLE|COUNT|_recnum").put("coltypes", "barcode|title|count|_recnum")
                             .list("BARCODE", barcodes).list("TITLE", titles).list("COUNT", counts).list("_recnum", recnums);
        }
        if (target.equals("refreshwebapp"))
        {
            // The web applications that reread their files on request ([webapps] code:description).
            List<String> webapps = data.lines("webapps");
            webapps = webapps != null ? webapps : new ArrayList<String>();
            if ("list".equals(Targets.str(request, "method")))
                return Reply.ok().list("webapps", webapps);
            for (String webapp : webapps)
            {
                if (webapp.startsWith(Targets.str(request, "webapp") + ":"))
                    return Reply.ok().put("message", webapp.substring(webapp.indexOf(':') + 1) + " has reread its files.");
            }
            return Reply.error("No web application " + Targets.str(request, "webapp") + " on the central-server stand-in");
        }
        if (target.equals("get_wwwoption_file") || target.equals("update_wwwoption_file"))
        {
            // A web options file (files/FILE), one option a line; a saved file is kept in memory,
            // with the time it was saved.
            String file = Targets.nz(Targets.str(request, "file"));
            if (target.equals("update_wwwoption_file"))
            {
                data.replace("wwwoption " + file, new ArrayList<String>(Targets.list(request, "data")));
                server.savedTimes.put(file, System.currentTimeMillis());
                return Reply.ok().put("timestamp", server.fileTime(file));
            }
            List<String> lines = data.lines("wwwoption " + file);
            byte[] bytes = lines == null ? server.readFile(file) : null;
            if (lines == null && bytes == null)
                return Reply.error("No web options file " + file + " on the server");
            return Reply.ok().list("data", lines != null ? lines
                                   : java.util.Arrays.asList(new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\n")));
        }
        if (target.equals("pcc_putfiles"))
        {
            // The offline circulation program's files: its transactions (circ.dat) wait in
            // [offlinefiles] as a file of their own for Offline File Processing (pcMMDDHHMMSS.rdy),
            // its new patrons in [pccfile patron.dat].
            List<String> circ = Targets.list(request, "circdat");
            if (Targets.str(request, "circname") != null && !circ.isEmpty())
            {
                List<String> ready = data.lines("offlinefiles") != null ? new ArrayList<String>(data.lines("offlinefiles")) : new ArrayList<String>();
                String name = "pc" + new SimpleDateFormat("MMddHHmmss").format(new Date()) + ".rdy";
                ready.add("rdy=" + name + "|" + String.join(";", circ));
                data.replace("offlinefiles", ready);
                System.out.println("offline file " + name + ": " + circ.size() + " lines");
            }
            String name = Targets.str(request, "patname");
            if (name != null)
            {
                List<String> lines = data.lines("pccfile " + name);
                List<String> all = new ArrayList<String>(lines != null ? lines : new ArrayList<String>());
                all.addAll(Targets.list(request, "patrondat"));
                data.replace("pccfile " + name, all);
                System.out.println("offline file " + name + ": " + all.size() + " lines");
            }
            return Reply.ok();
        }
        if (target.equals("getfilelist"))
        {
            // The files of a server folder ([filelist FOLDER]) whose names match the pattern (* and ?).
            String pattern = Targets.nz(Targets.str(request, "pattern")).replace(".", "\\.").replace("*", ".*").replace("?", ".");
            List<String> names = new ArrayList<String>();
            List<String> files = data.lines("filelist " + Targets.str(request, "directory"));
            for (String name : files != null ? files : new ArrayList<String>())
            {
                if (name.matches(pattern))
                    names.add(name);
            }
            return Reply.ok().list("value", names);
        }
        if (target.startsWith("notices_") && !target.equals("notices_show_sent_notices"))
            return notices(session, target, request);
        return null;
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (service.equals("circ") && method.equals("checkMissingItems"))
        {
            // The items with status m (missing) at the location asked for: a location code, or
            // "alllocs". "N:served" (the locations the workstation serves) is every location here:
            // a data-service request does not say which login sends it.
            String location = (String) body.get("location");
            Set<String> locations = new LinkedHashSet<String>();
            for (String code : Targets.nz(location).split(","))
            {
                if (code.trim().length() > 0 && !code.trim().equals("alllocs") && !code.trim().endsWith(":served"))
                    locations.add(code.trim());
            }
            List<MissingItem> missing = new ArrayList<MissingItem>();
            for (Map.Entry<String, List<String>> record : data.records.entrySet())
            {
                if (record.getValue() == null)
                    continue;
                String status = field(record.getValue(), "88:");
                if (record.getKey().startsWith("i") && "m".equals(status)
                    && (locations.isEmpty() || locations.contains(field(record.getValue(), "79:"))))
                    missing.add(new MissingItem.Builder().forItem(key(record.getKey())).withStatus('m').withCurrentStatus("m").build());
            }
            MessageBody out = new MessageBodyImpl() { };
            new CircMarshaller().marshalCollection(out, "missingItems", missing, MissingItem.class);
            for (String key : out.getKeys())
                reply.put(key, out.getValue(key) instanceof List ? out.getValue(key) : String.valueOf(out.getValue(key)));
            return true;
        }
        if (service.equals("circ") && method.equals("clearMissingItems"))
        {
            // The missing status of each item is cleared: it is on the shelf again (status -).
            MessageBody in = new MessageBodyImpl() { };
            for (Map.Entry<String, Object> e : body.entrySet())
            {
                if (e.getValue() instanceof String)
                    in.setString(e.getKey(), (String) e.getValue());
            }
            for (RecordKey key : new CircMarshaller().unmarshalCollection(in, "itemKeys", RecordKey.class))
            {
                List<String> item = data.records.get(key.getRecordType().getCode() + "" + key.getRecordNumber());
                for (int i = 0; item != null && i < item.size(); i++)
                {
                    if (item.get(i).equals("88:m"))
                        item.set(i, "88:-");
                }
            }
            return true;
        }
        return false;
    }

    private static RecordKey key(String id)
    {
        return new RecordKey(RecordType.getByCode(id.charAt(0)), Integer.parseInt(id.substring(1)), "");
    }

    /**
     * The notices of the original protocol (version 0): each type is prepared from what it is
     * about (overdue, courtesy and checked-out statements from the items checked out, paging slips
     * and lists from the holds, fines, bills and statements of charges from [fines], unsuccessful
     * phone notices from [tnslog]), each to its patron, and listed, counted and sent from that list
     * by the patron's notice preference (fixed field 268): e-mailed (acknowledged to the patron's
     * address, z) when it is z and the patron has an address, an overdue notice phoned when it is p,
     * printed otherwise.
     */
    private Reply notices(Session session, String target, Map<String, Object> request)
    {
        List<String> prepared = notices.get(session);
        if (target.equals("notices_version") || target.equals("notices_guru") || target.equals("notices_init"))
        {
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings("notices").entrySet())
                reply.put(e.getKey(), e.getValue());
            // Phone notices are offered where the system sends notices by phone.
            return reply.put("offer_tns", "true".equals(data.eo("notices_by_phone", session.program)) ? "1" : "0");
        }
        if (target.equals("notices_compile_init"))
        {
            prepared = new ArrayList<String>();
            String type = Targets.nz(Targets.str(request, "eNoticeType"));
            String loc = Targets.nz(Targets.str(request, "sLocation")).trim();
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // Courtesy notices: the items due within the courtesy days ([notices] courtesy_days).
            String soon = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()
                          + 86400000L * CentralServer.parseInt(data.setting("notices", "courtesy_days", "0"), 0)));
            for (Map.Entry<String, List<String>> record : data.records.entrySet())
            {
                if (record.getValue() == null || !record.getKey().startsWith("i"))
                    continue;
                String due = Targets.nz(field(record.getValue(), "64:"));
                String patron = field(record.getValue(), "^:p");
                if (patron != null && (type.equals("odue") && due.length() > 0 && due.compareTo(today) < 0
                                       || type.equals("prenotices") && due.compareTo(today) >= 0 && due.compareTo(soon) < 0
                                       || type.equals("prcheckouts")))
                    notice(prepared, record.getKey(), patron, type, " ", " ");
            }
            // Paging slips and lists: each hold still wanted that an item on the shelf (not checked
            // out, status -) at the location chosen can fill, the held item or one of the held title's.
            for (String hold : type.equals("pageslip") || type.endsWith("pagelist") ? data.values("holds", "hold") : new ArrayList<String>())
            {
                String[] h = hold.split("\\|", -1);
                if (!h[5].equals("0") || h[4].length() > 0 && h[4].compareTo(today) < 0)
                    continue;
                for (Map.Entry<String, List<String>> item : data.records.entrySet())
                {
                    if (item.getValue() != null && (item.getKey().equals(h[1]) || h[1].equals(field(item.getValue(), "^:b")) && item.getKey().startsWith("i"))
                        && field(item.getValue(), "^:p") == null && "-".equals(field(item.getValue(), "88:"))
                        && (loc.equals("alllocs") || loc.equals("current") || Targets.nz(field(item.getValue(), "79:")).startsWith(loc)))
                    {
                        notice(prepared, item.getKey(), h[0], type, " ", " ");
                        break;
                    }
                }
            }
            // Fines, bills and statements of charges: the patrons' charges ([fines]) owing at least the
            // minimum: manual charges (1), bills for replacement (3), fines (the others), adjustments (those
            // owing less than billed).
            for (String fine : data.values("fines", "fine"))
            {
                String[] f = fine.split("\\|", -1);
                if (CentralServer.parseInt(f[5], 0) >= CentralServer.parseInt(Targets.nz(Targets.str(request, "nMinFineAmount")), 0)
                    && (type.equals("allbillsfines") || type.equals("prcharges") || type.equals("manualfines") && f[3].equals("1")
                        || type.equals("bills") && f[3].equals("3") || type.equals("fines") && !f[3].equals("1") && !f[3].equals("3")
                        || type.equals("adjustments") && !f[4].equals(f[5])))
                    notice(prepared, f[2], f[0], type, f[1], "$" + CentralServer.dollars(f[5]));
            }
            // Unsuccessful phone notices: the calls of the type (OD overdue, HP pickup) that failed ([tnslog]).
            for (String call : data.values("tnslog", "call"))
            {
                String[] c = call.split("\\|", -1);
                if (c[5].equals("Failed") && (type.equals("failedtnsodue") && c[3].equals("OD") || type.equals("failedtnsholdpickup") && c[3].equals("HP")))
                    notice(prepared, c[4], c[0], type, " ", " ");
            }
            notices.put(session, prepared);
            List<String> mail = data.lines("sentmail");
            mailedFrom.put(session, mail != null ? mail.size() : 0);
            return Reply.ok();
        }
        if (target.equals("notices_checked_out_circtext_choices"))
        {
            // The texts a Statement of Checked-out Items may print ([genrecfile circtext]): text|number.
            List<String> choices = new ArrayList<String>();
            for (String text : data.lines("genrecfile circtext") != null ? data.lines("genrecfile circtext") : new ArrayList<String>())
                choices.add(text.substring(text.indexOf('|') + 1) + "|" + text.substring(0, text.indexOf('|')));
            return Reply.ok().list("circtext_choices", choices);
        }
        if (prepared == null && !target.equals("notices_close") && !target.equals("notices_clear"))
            return Reply.error("No notices have been prepared");
        if (target.equals("notices_compile_poll"))
            return Reply.ok().put("count", prepared.size()).put("total", prepared.size());
        if (target.equals("notices_get_file_counts"))
        {
            // Of each send method, the items and the notices (one a patron).
            Reply reply = Reply.ok();
            for (String[] method : new String[][] { { "prt", "print" }, { "eml", "email" }, { "tel", "tns" }, { "sms", "sms" } })
            {
                Set<String> patrons = new LinkedHashSet<String>();
                for (String notice : byMethod(prepared, method[1]))
                    patrons.add(notice.split("\u0001")[2]);
                reply.put(method[0] + "_count", byMethod(prepared, method[1]).size()).put(method[0] + "_notices_count", patrons.size());
            }
            return reply.put("max_items_per_notice", data.setting("notices", "max_items_per_notice", "10"));
        }
        if (target.equals("notices_query"))
        {
            List<String> listed = byMethod(prepared, Targets.nz(Targets.str(request, "send_method")));
            sendMethods.put(session, Targets.str(request, "send_method"));
            int start = Integer.parseInt(Targets.str(request, "start_index"));
            int end = Math.min(Integer.parseInt(Targets.str(request, "end_index")), listed.size());
            return Reply.ok().put("total", listed.size())
                             .list("mesgs", start < end ? listed.subList(start, end) : new ArrayList<String>());
        }
        if (target.equals("notices_change_send"))
        {
            // Move To Print Queue: the notices of the send method go to print.
            String method = "\u0001" + Targets.str(request, "send_method");
            prepared.replaceAll(notice -> notice.endsWith(method) ? notice.substring(0, notice.length() - method.length()) + "\u0001print" : notice);
            return Reply.ok();
        }
        if (target.equals("notices_get_stat"))
        {
            List<String> lines = new ArrayList<String>();
            lines.add(prepared.size() + " notices prepared");
            return Reply.ok().list("mesgs", lines);
        }
        if (target.equals("notices_emailed_message") || target.equals("notices_busy_message")
            || target.equals("notices_not_printed_message"))
        {
            // The Emails tab: the notices e-mailed since they were prepared (id, subject,
            // address, text), as [sentmail] keeps them; Records In Use and Items Not Sent: what
            // the last send left.
            List<String> sent = target.equals("notices_busy_message") ? busy.get(session)
                                : target.equals("notices_not_printed_message") ? notSent.get(session) : new ArrayList<String>();
            List<String> mail = data.lines("sentmail");
            if (target.equals("notices_emailed_message") && mail != null)
            {
                for (String line : mail.subList(Math.min(mailedFrom.getOrDefault(session, 0), mail.size()), mail.size()))
                {
                    String[] m = line.split("\\|", 3);
                    if (m.length == 3 && HEADINGS.values().stream().anyMatch(h -> m[1].startsWith(subject(h.split("\\|")[0]))))
                        sent.add(sent.size() + "\u0001" + m[1] + "\u0001" + m[0] + "\u0001" + m[2]);
                }
            }
            if (sent == null)
                sent = new ArrayList<String>();
            int start = Integer.parseInt(Targets.str(request, "start_index"));
            int end = Math.min(Integer.parseInt(Targets.str(request, "end_index")), sent.size());
            return Reply.ok().put("total", sent.size()).list("mesgs", start < end ? sent.subList(start, end) : new ArrayList<String>());
        }
        if (target.equals("notices_email_not_sent"))
        {
            // The e-mail notices of patrons who had no address by then: moved to print.
            List<String> names = notMailed.remove(session);
            return names == null || names.isEmpty() ? Reply.ok()
                : Reply.ok().put("message", names.size() + " notice(s) could not be e-mailed (no address) and were moved to print: " + String.join(", ", names));
        }
        if (target.equals("notices_print_init"))
        {
            // Sending starts at the given entry (from 1) of the send method's notices; those before it
            // are not sent. The notices go to the connection's printer, each by e-mail to its
            // patron, or each item as a call to the patron's phone: one a patron, with the
            // patron's overdue items. A patron whose record is in use gets none (Records In Use,
            // Items Not Sent); one with no e-mail address by now gets it printed.
            String entries = Targets.str(request, "entries");
            printFrom.put(session, entries != null && entries.length() > 0 ? Integer.parseInt(entries) : 1);
            String method = method(session);
            List<String> sending = byMethod(prepared, method);
            Map<String, List<String>> byPatron = new java.util.LinkedHashMap<String, List<String>>();
            Map<String, List<String[]>> items = new java.util.HashMap<String, List<String[]>>();
            for (String notice : sending.subList(Math.min(printFrom.get(session) - 1, sending.size()), sending.size()))
            {
                String[] f = notice.split("\u0001", -1);
                if (!byPatron.containsKey(f[2]))
                {
                    String[] heading = HEADINGS.getOrDefault(f[3], HEADINGS.get("odue")).split("\\|");
                    byPatron.put(f[2], new ArrayList<String>(java.util.Arrays.asList(heading[0], f[6])));
                    byPatron.get(f[2]).addAll(java.util.Arrays.asList(text(data.records.get(f[2]), "a:").split("\\$")));
                    byPatron.get(f[2]).add(heading[1]);
                    items.put(f[2], new ArrayList<String[]>());
                }
                byPatron.get(f[2]).add("  " + f[7] + "  " + f[8] + "  " + f[9] + (f[11].isBlank() ? "" : "  " + f[5] + "  " + f[11]));
                items.get(f[2]).add(f);
            }
            busy.put(session, new ArrayList<String>());
            notSent.put(session, new ArrayList<String>());
            notMailed.put(session, new ArrayList<String>());
            List<String> calls = data.lines("tnslog") != null ? new ArrayList<String>(data.lines("tnslog")) : new ArrayList<String>();
            long callId = 0;
            for (String call : data.values("tnslog", "call"))
                callId = Math.max(callId, CentralServer.parseInt(call.substring(call.lastIndexOf('|') + 1), 0));
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, List<String>> notice : byPatron.entrySet())
            {
                String patron = notice.getKey();
                List<String> record = data.records.get(patron);
                String name = notice.getValue().get(1);
                if (data.locks.containsKey(patron))
                {
                    busy.get(session).add(busy.get(session).size() + "\u0001" + name + " (" + patron + "): record in use, notice not sent");
                    for (String[] f : items.get(patron))
                        notSent.get(session).add(notSent.get(session).size() + "\u0001" + f[6] + "\u0001" + f[7] + "\u0001" + f[8] + "\u0001" + f[9] + "\u0001Record in use");
                }
                else if (method.equals("email") && (record == null || field(record, "z:") == null))
                {
                    notMailed.get(session).add(name);
                    prepared.replaceAll(n -> n.split("\u0001")[2].equals(patron) && n.endsWith("\u0001email") ? n.substring(0, n.length() - "email".length()) + "print" : n);
                }
                else if (method.equals("email"))
                    ProgReg.keepMail(data, java.util.Collections.singletonList(text(record, "z:")), subject(notice.getValue().get(0)) + name, String.join(" / ", notice.getValue()));
                else if (method.equals("tns"))
                {
                    // Call=patron|phone|date|OD (overdue)|item|call status|last result|attempts|call ID.
                    for (String[] f : items.get(patron))
                        calls.add("call=" + patron + "|" + text(record, "t:") + "|" + now + "|OD|" + f[1] + "|Queued||0|" + ++callId);
                    System.out.println("notices: " + items.get(patron).size() + " call(s) to " + text(record, "t:") + " for " + name);
                }
                else
                {
                    lines.addAll(notice.getValue());
                    lines.add("");
                }
            }
            if (method.equals("tns"))
                data.replace("tnslog", calls);
            return !lines.isEmpty() ? server.print(session, lines, true) : Reply.ok();
        }
        if (target.equals("notices_print_poll"))
        {
            Integer from = printFrom.get(session);
            int sent = byMethod(prepared, method(session)).size();
            int left = notSent.containsKey(session) ? notSent.get(session).size() : 0;
            return Reply.ok().put("count", sent).put("total", sent)
                             .put("sent_count", Math.max(0, sent - (from != null ? from : 1) + 1 - left));
        }
        if (target.equals("notices_print_ok_init"))
        {
            // The sent notices are cleared.
            prepared.removeIf(notice -> notice.endsWith("\u0001" + method(session)));
            return Reply.ok().put("count", prepared.size()).put("total", prepared.size());
        }
        if (target.equals("notices_print_ok_poll"))
            return Reply.ok().put("count", prepared.size()).put("total", prepared.size());
        if (target.equals("notices_get_prepared_time"))
            return Reply.ok().put("time", "0");
        if (target.equals("notices_close") || target.equals("notices_clear"))
        {
            notices.remove(session);
            printFrom.remove(session);
            sendMethods.remove(session);
            mailedFrom.remove(session);
            busy.remove(session);
            notSent.remove(session);
            notMailed.remove(session);
            return Reply.ok();
        }
        return null;
    }

    /**
     * A notice prepared: the item, the patron it goes to, the type, the charge's invoice and amount
     * owed; sent by the patron's notice preference (fixed field 268), by phone only an overdue notice
     * (its call is queued as an overdue one, OD, as Teleforms tells calls: hold pickup or overdue),
     * paging slips and lists and unsuccessful phone notices printed.
     */
    private void notice(List<String> prepared, String item, String patron, String type, String invoice, String amount)
    {
        List<String> itemRecord = data.records.get(item) != null ? data.records.get(item) : new ArrayList<String>();
        List<String> patronRecord = data.records.get(patron);
        String bib = field(itemRecord, "^:b");
        List<String> bibRecord = bib != null ? data.records.get(bib) : null;
        String pref = patronRecord != null && !type.contains("page") && !type.startsWith("failedtns") ? Targets.nz(field(patronRecord, "268:")) : "";
        String method = pref.equals("z") && field(patronRecord, "z:") != null ? "email"
                        : pref.equals("p") && type.equals("odue") && field(patronRecord, "t:") != null ? "tns" : "print";
        // id, item, patron, type, text number, invoice, patron name, title, call number,
        // barcode, item status, amount owed, and the send method
        prepared.add(prepared.size() + "\u0001" + item + "\u0001" + patron + "\u0001" + type + "\u00010\u0001" + invoice + "\u0001"
                     + text(patronRecord, "n:") + "\u0001" + text(bibRecord, "t:") + "\u0001"
                     + (field(itemRecord, "c:") != null ? Targets.callNumber(itemRecord) : " ") + "\u0001" + text(itemRecord, "b:") + "\u0001"
                     + Targets.nz(field(itemRecord, "88:")) + "\u0001" + amount + "\u0001" + method);
    }

    /** The e-mail subject of a notice with the heading, before the patron's name ("Overdue notice for "). */
    private static String subject(String heading)
    {
        return heading.charAt(0) + heading.substring(1).toLowerCase() + " for ";
    }

    /** The send method whose notices the connection last listed, print before any. */
    private String method(Session session)
    {
        return sendMethods.containsKey(session) ? sendMethods.get(session) : "print";
    }

    /** The prepared notices of a send method, numbered from 0 as the client lists them. */
    private static List<String> byMethod(List<String> prepared, String method)
    {
        List<String> found = new ArrayList<String>();
        for (String notice : prepared)
        {
            if (notice.endsWith("\u0001" + method))
                found.add(found.size() + notice.substring(notice.indexOf('\u0001')));
        }
        return found;
    }

    /** The value of a record's first line that starts with prefix ("64:", "^:p"...), or null. */
    private static String field(List<String> record, String prefix)
    {
        for (String line : record)
        {
            if (line.startsWith(prefix))
                return line.substring(prefix.startsWith("^") ? 2 : prefix.length());
        }
        return null;
    }

    /** The text of a record's first variable field with the tag ("n:"...), without its occurrence. */
    private static String text(List<String> record, String tag)
    {
        String value = record != null ? field(record, tag) : null;
        if (value == null)
            return " ";
        value = value.substring(value.indexOf(':') + 1);
        // A MARC field: its indicators and subfield codes left out.
        if (value.length() > 5 && record.toString().contains(tag + "-"))
            value = value.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
        return value;
    }
}
