/*
 * Stand-in for the library's central server: what the interlibrary-loan request editor sends. The editor takes a lock id (getilllockid), reads requests by key with or
 * without that lock (getillrequestsbykeys: a request locked by another lock comes back read-only)
 * and gives its locks back (unlockillrequests), and saves them (putillrequests); the requests are
 * those of [illrequests]. Entering a request checks the patron's blocks (illcheckpblock) and names its
 * requester by a patron field (illverifypatroninfo). Its actions: acquire checks the loan rule, e-mails
 * the supplier a message of [illcirctext] (kept by ProgReg's mail server stand-in, [sentmail], as ISO ILL
 * messages by e-mail are) and makes the request's records under its lock (a title
 * record, its item and the patron's hold on the item, and the request's processed date); receive checks and readies the patron's hold on
 * the request's record ([holds]), gives that item the received barcode and gives the loan rule of its
 * item; a return to the supplier tells whether that item is checked out; a cancellation removes the
 * hold and those records; the client saves the request's new queue (illtype).
 * The acquisition methods' settings are those of [illacq METHOD] (an ISO partner's by its index).
 * A remote record's 948 exported into a request names its libraries by their SAN file codes (getilllibinfo).
 * Admin > Free ILL Requests frees the requests held under other sessions' locks and names them. The
 * Filled and Cancelled queues' Delete removes requests (deleteillrequests). Reports > Link
 * Maintenance shows the server's link-maintenance log ([linkmaint] line=), which Clear empties.
 * The Initials Manager lists the staff initials (the initials of the logins, and those added here
 * as [initials X] sections) with their authorization levels (initauth, ranges such as 1-5,30),
 * and each level's name ([passfunctions] level|name) with the initials that hold it; saving,
 * removing and toggling a level change those sections; the funds and locations that initials
 * may prefer (get_init_scope) are saved with them (initfunds, locations).
 * Admin > Options (the login manager) asks whether patrons are linked into families
 * (hasfamilyrecords: a patron record linked to another patron); LoginOptions lists its agencies.
 * Admin > Parameters' tables: a table's definition (milstd_genrec_getdefx, [defx NAME]; a line
 * column=name|type|size is one column's block) names its data file, whose lines are [genrecfile
 * NAME], else the server data file [datafile NAME] or file NAME that other jobs read, or a
 * multi-value field's list (basefile_RECTYPE_TAG: its values, [multivarfield] field=; the lists
 * share [defx multivarfield], which names them all); saving
 * replaces them (milstd_genrec_savedata), and a read-write open holds the data file until
 * milstd_genrec_unlockdata. Patron Eligibility opens only while nobody else holds the fixed-length
 * codes (milstd_genrec_checkFixcodesFile).
 * Settings saves a login's changed options (updateUsrDesktopOptions, code|value) into its
 * "option=" lines, which getUserOptions then gives.
 */
package centralserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MainWindowJobs extends Part
{
    private int lastLock = 0;
    /** Request key to the lock id that holds it. */
    private final Map<String, String> requestLocks = new HashMap<String, String>();
    /** Lock id to the session that took it. */
    private final Map<String, Session> lockSessions = new HashMap<String, Session>();
    /** The items made for requests (illcreaterecs), each linked to the title record made with it. */
    private final java.util.Set<String> made = new java.util.HashSet<String>();

    MainWindowJobs(CentralServer server)
    {
        super(server);
    }

    @Override
    synchronized Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("getilllockid"))
        {
            lockSessions.put(String.valueOf(++lastLock), session);
            return Reply.ok().put("lockid", String.valueOf(lastLock));
        }
        if (target.equals("get_linkmaint_report"))
            // Administration's Link Maintenance report: the lines of [linkmaint] (none once cleared).
            return Reply.ok().list("file", data.values("linkmaint", "line"));
        if (target.equals("clear_linkmaint_report"))
        {
            List<String> lines = data.lines("linkmaint");
            if (lines != null)
                lines.removeIf(line -> line.startsWith("line="));
            return Reply.ok();
        }
        if (target.equals("unlockoldilllocks"))
        {
            // Admin > Free ILL Requests: the requests held under other sessions' locks are freed, and
            // named in a message (type 1, a warning: the client shows a reply's messages only when not ok).
            List<String> freed = new ArrayList<String>();
            for (java.util.Iterator<Map.Entry<String, String>> it = requestLocks.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, String> held = it.next();
                Session holder = lockSessions.get(held.getValue());
                if (holder != session)
                {
                    freed.add("Request " + held.getKey() + " freed (held by " + (holder != null ? holder.username : "a session gone") + ").");
                    it.remove();
                }
            }
            return (freed.isEmpty() ? Reply.ok() : new Reply().put("status", "warning").put("type", "1").list("mesg", freed))
                   .put("freed", String.valueOf(freed.size()));
        }
        if (target.equals("getillrequestsbykeys"))
            return requestsByKeys(Targets.nz(Targets.str(request, "lock")), request);
        if (target.equals("putillrequests"))
            return putRequests(Targets.nz(Targets.str(request, "lock")), request);
        if (target.equals("unlockillrequests"))
        {
            String lock = Targets.nz(Targets.str(request, "lock"));
            List<String> stati = new ArrayList<String>();
            for (String key : CentralServer.split(Targets.str(request, "keys")))
                stati.add(lock.equals(requestLocks.get(key)) && requestLocks.remove(key) != null ? "ok" : "not locked");
            return Reply.ok().put("key_stati", String.join(",", stati));
        }
        if (target.equals("deleteillrequests"))
        {
            // The Filled and Cancelled queues' Delete: each request named goes from [illrequests], but
            // not one that another lock holds.
            String lock = Targets.nz(Targets.str(request, "lock"));
            List<String> stati = new ArrayList<String>();
            for (String key : CentralServer.split(Targets.str(request, "keys")))
            {
                String holder = requestLocks.get(key);
                if (request(key) == null)
                    stati.add("no such request");
                else if (holder != null && !holder.equals(lock))
                    stati.add("in use");
                else
                {
                    data.lines("illrequests").removeIf(line -> line.startsWith("request=" + key + "|"));
                    requestLocks.remove(key);
                    stati.add("ok");
                }
            }
            return Reply.ok().put("key_stati", String.join(",", stati));
        }
        if (target.equals("illcheckpblock"))
            // Whether the patron entering a request is blocked (PatronLogsAndFtp's patron blocks).
            return PatronLogsAndFtp.blocked(data, data.key(Targets.str(request, "recid")));
        if (target.equals("illverifypatroninfo"))
            // The patron field a new request names its requester by ([illoptions] patron_id_tag; the barcode, b).
            return Reply.ok().put("patron_id_tag", data.setting("illoptions", "patron_id_tag", "b"));
        if (target.equals("illcheckloanrule"))
            // A request of [illrequests] may be acquired; another key names no request.
            return request(Targets.nz(Targets.str(request, "key"))) != null ? Reply.ok()
                   : Reply.error("No request " + Targets.str(request, "key"));
        if (target.equals("getilllibinfo"))
        {
            // A remote record's 948 exported into a request (Use Remote Record): the libraries it
            // names by their codes of the Library SAN File ([genrecfile libid] code|SAN|library).
            String fldinfo = Targets.nz(Targets.str(request, "fldinfo"));
            List<String> libraries = new ArrayList<String>();
            for (String word : fldinfo.toLowerCase().split("[^a-z0-9]+"))
                for (String line : data.lines("genrecfile libid") != null ? data.lines("genrecfile libid") : new ArrayList<String>())
                    if (line.split("\\|")[0].equals(word))
                        libraries.add(line.split("\\|")[2] + " (SAN " + line.split("\\|")[1] + ")");
            if (libraries.isEmpty())
                return Reply.error("No library of the SAN file in " + fldinfo);
            return Reply.ok().put("libinfo", String.join("; ", libraries));
        }
        if (target.equals("illexpendacqpayfile"))
            // The pay file that acquiring a request expends on ([illoptions] payfile; none by default).
            return Reply.ok().put("payfile", data.setting("illoptions", "payfile", ""));
        if (target.equals("illsendemail") || target.equals("illcreaterecs") || target.startsWith("illisoemail")
            || target.equals("illoclcacquire") || target.equals("illisoacquire"))
        {
            // An e-mail goes to an address for a request of [illrequests]; its patron's and
            // title's records, and an ISO ILL request or message by e-mail (to the partner's address,
            // a message without one to [illacq isoemail 0]'s), are made only under the lock that holds the request.
            // The bibliographic network's ILL service and an ISO ILL partner (illoclcacquire, illisoacquire) are
            // plain stand-ins: the request sent to the host named is kept ([illnetwork] key=method|host|port|symbols|authorization).
            String key = Targets.nz(Targets.str(request, "key"));
            if (request(key) == null)
                return Reply.error("No request " + key);
            if (target.equals("illsendemail"))
            {
                // The whole message goes to the mail server's stand-in ([sentmail]).
                String to = Targets.nz(Targets.str(request, "mail_to"));
                if (to.length() == 0)
                    return Reply.error("No address to send request " + key + " to");
                ProgReg.keepMail(data, Arrays.asList(to), "Interlibrary loan: " + field(key, "fld_title"),
                                 String.join("\n", Targets.list(request, "email_text")));
                return Reply.ok().put("mail_to", to);
            }
            if (target.startsWith("illisoemail") && Targets.nz(Targets.str(request, "addr")).length() == 0
                && (target.endsWith("acquire") || data.setting("illacq isoemail 0", "isoemail_addr", "").length() == 0))
                return Reply.error("No ISO ILL e-mail address to send request " + key + " to");
            if ((target.equals("illoclcacquire") || target.equals("illisoacquire")) && Targets.nz(Targets.str(request, "addr")).length() == 0)
                return Reply.error("No host to send request " + key + " to");
            if (!Targets.nz(Targets.str(request, "lock")).equals(requestLocks.get(key)))
                return Reply.error("Request " + key + " is not locked");
            if (target.equals("illoclcacquire") || target.equals("illisoacquire"))
                data.put("illnetwork", key, String.join("|", target.equals("illoclcacquire") ? "oclc" : "iso",
                    Targets.nz(Targets.str(request, "addr")), Targets.nz(Targets.str(request, "port")),
                    Targets.nz(Targets.str(request, target.equals("illoclcacquire") ? "isym" : "requester")),
                    Targets.nz(Targets.str(request, target.equals("illoclcacquire") ? "oclc_type" : "responder")),
                    Targets.nz(Targets.str(request, "auth"))));
            if (target.equals("illisoacquire"))
                // The partner sent to is the request's supplier.
                setFields(key, "fld_sname", Targets.nz(Targets.str(request, "name")));
            if (target.equals("illcreaterecs"))
                createRecords(key, Targets.nz(Targets.str(request, "recid")));
            else if (target.equals("illisoemailacquire"))
                // The partner sent to is the request's supplier (as read back after Request Again).
                setFields(key, "fld_sname", Targets.nz(Targets.str(request, "name")));
            if (target.startsWith("illisoemail"))
                isoMail(key, request);
            return Reply.ok().put("recid", Targets.str(request, "recid"));
        }
        if (target.equals("getillcancelenums"))
        {
            // The codes a cancellation writes for its reason ([illoptions] cncl_*).
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings("illoptions").entrySet())
            {
                if (e.getKey().startsWith("cncl_"))
                    reply.put(e.getKey(), e.getValue());
            }
            return reply;
        }
        if (target.equals("illcheckholdsforreturn") || target.equals("illupdateholdinfo") || target.equals("illsupreturnholdscheck")
            || target.equals("illenqueuecancel") || target.equals("illdeleterecs"))
        {
            // The patron's hold on the request's record (hrecid, type and number @campus) in
            // [holds]; receiving the item sets it ready for pickup (status i) and gives the item
            // made for the request its barcode, a return to the supplier or a cancellation removes
            // the hold, and illdeleterecs the records made for the request too (a request not yet
            // acquired has none).
            String record = Targets.nz(Targets.str(request, "hrecid")).split("@", -1)[0];
            String patron = Targets.nz(Targets.str(request, target.equals("illdeleterecs") ? "recid" : "patron_recid"));
            if (target.equals("illdeleterecs") && made.remove(record))
            {
                for (String line : data.records.get(record))
                {
                    if (line.startsWith("^:b"))
                        data.records.put(line.substring(2), null);
                }
                data.records.put(record, null);
            }
            List<String> holds = data.lines("holds");
            for (int n = 0; n < holds.size(); n++)
            {
                String[] h = holds.get(n).substring(holds.get(n).indexOf('=') + 1).split("\\|", -1);
                if (!holds.get(n).startsWith("hold=") || !h[0].equals(patron) || !h[1].equals(record))
                    continue;
                // the request's item: the held record, or the first item attached to it
                List<List<String>> items = data.items(record);
                List<String> item = items.isEmpty() ? null : items.get(0);
                if (target.equals("illcheckholdsforreturn"))
                    // the loan rule the item is lent to the patron under (-1: none)
                    return Reply.ok().put("loanrule", String.valueOf(data.loanRule(item, data.records.get(patron))))
                                     .put("pickup_textnum", data.setting("illoptions", "pickup_textnum", "0"));
                if (target.equals("illsupreturnholdscheck"))
                    // Returned to the supplier: the patron's own hold, its item checked out (a due date) or not.
                    return Reply.ok().put("has_duedate", Targets.nz(Data.field(item, "64:")).trim().isEmpty() ? "0" : "1");
                if (!target.equals("illupdateholdinfo"))
                {
                    // A cancelled request's hold (and its records) go.
                    holds.remove(n);
                    return Reply.ok();
                }
                h[5] = "i";
                holds.set(n, "hold=" + String.join("|", h));
                if (made.contains(record) && Targets.nz(Targets.str(request, "barcode")).length() > 0)
                    Data.set(data.records.get(record), "b:1:", Targets.str(request, "barcode"));
                return Reply.ok();
            }
            return target.equals("illdeleterecs") ? Reply.ok() : Reply.error("No hold of " + patron + " on " + record);
        }
        if (target.equals("milcache_clear"))
            // Received requests' virtual records are freed from the server's cache; the stand-in caches none.
            return Reply.ok();
        if (target.equals("getilloclcacqdata") || target.equals("getillartemailacqdata") || target.equals("getillisoacqdata")
            || target.equals("getillisoemailacqdata"))
        {
            // An acquisition method's settings ([illacq oclc], [illacq iso N], [illacq isoemail N]);
            // ARTEmail's login is kept nowhere, so the client asks for it.
            String method = target.substring(6, target.length() - 7);
            String index = Targets.str(request, method.equals("iso") ? "isohost" : "isoemail");
            Map<String, String> settings = data.settings("illacq " + method + (method.startsWith("iso") ? " " + index : ""));
            if (settings.isEmpty() && !method.equals("artemail"))
                return Reply.error("No " + method + " acquisition settings " + Targets.nz(index));
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : settings.entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }
        if (target.equals("illartemailvoucherformat"))
            // The form of ARTEmail voucher numbers ([illoptions] voucher_format: 0 open, 2 AB12345, 3 ABC12345).
            return Reply.ok().put("format", data.setting("illoptions", "voucher_format", "2"));
        if (target.equals("getillcirctextmesgchoices"))
        {
            // The messages of [illcirctext] (id|name|y for a cancellation), cancellations only when asked.
            List<String> menu = new ArrayList<String>();
            for (String m : data.values("illcirctext", "message"))
            {
                String[] f = m.split("\\|", -1);
                if (!f[2].equals("y") || Targets.str(request, "cancel") != null)
                    menu.add(f[0] + "|" + f[1]);
            }
            return Reply.ok().list("circtext_menu", menu);
        }
        if (target.equals("getillcirctextmesg"))
        {
            // A message's lines (text=id|line).
            List<String> lines = new ArrayList<String>();
            for (String t : data.values("illcirctext", "text"))
            {
                if (t.startsWith(Targets.str(request, "circtext_num") + "|"))
                    lines.add(t.substring(t.indexOf('|') + 1));
            }
            return lines.isEmpty() ? Reply.error("No message " + Targets.str(request, "circtext_num")) : Reply.ok().list("circtext", lines);
        }
        if (target.equals("getillnoncirctextmesg"))
        {
            // The header names the request's title and requester; the footer is [illcirctext]'s.
            String[] req = request(Targets.nz(Targets.str(request, "key")));
            if (req == null)
                return Reply.error("No request " + Targets.str(request, "key"));
            List<String> names = fieldNames();
            return Reply.ok().list("header", Arrays.asList("Request " + req[0] + ": " + req[names.indexOf("fld_title")],
                                                           "For " + req[names.indexOf("patron_name")]))
                   .list("footer", data.values("illcirctext", "footer"));
        }
        if (target.equals("milpassword_open"))
            return initialsReply();
        if (target.equals("milpasspgm_level_open") || target.equals("getAuthfuncNames"))
            return levelsReply(target.equals("getAuthfuncNames"));
        if (target.equals("save_init_pass"))
        {
            String initials = Targets.nz(Targets.str(request, "initials")).trim();
            String section = initialsSection(initials);
            if (initials.length() == 0 || (section == null) != "1".equals(Targets.str(request, "newinitials")))
                return Reply.error(initials.length() == 0 ? "No initials given" : "Initials " + initials + (section == null ? " do not exist" : " already exist"));
            if (section == null)
                section = "initials " + initials;
            data.put(section, "initials", initials);
            data.put(section, "fullname", Targets.nz(Targets.str(request, "fullname")));
            data.put(section, "portloca", Targets.nz(Targets.str(request, "portloca")));
            data.put(section, "acctunit", Targets.nz(Targets.str(request, "acctunit")));
            data.put(section, "initauth", String.join(",", CentralServer.split(Targets.str(request, "authorizations"))));
            data.put(section, "initfunds", String.join(",", CentralServer.split(Targets.str(request, "funds"))));
            data.put(section, "locations", String.join(",", CentralServer.split(Targets.str(request, "locs"))));
            // Edit Initials sends a password only when one is typed (new initials, Change Password): only a new one is kept and dated
            String password = Targets.nz(Targets.str(request, "password"));
            if (password.length() > 0 && !password.equals(data.settings(section).get("initpass")))
            {
                data.put(section, "initpass", password);
                data.put(section, "passworddate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            }
            return Reply.ok();
        }
        if (target.equals("get_init_scope"))
        {
            // The funds (the accounting unit's [fbalfile N]) or order locations (fixed field 02's
            // [fixcodes]) that initials may be given as preferred: "code,name,code", the code kept.
            List<String> codes = new ArrayList<String>();
            if (Targets.str(request, "funds") != null)
            {
                for (String line : data.values("fbalfile " + Targets.nz(Targets.str(request, "acctunit")), "fund"))
                {
                    String[] fund = line.split("\\|");
                    codes.add(fund[0] + "," + fund[2] + "," + fund[0]);
                }
            }
            else
            {
                for (String line : data.lines("fixcodes"))
                {
                    String[] code = line.split("\\|");
                    if (code[0].equals("02"))
                        codes.add(code[1] + "," + code[2] + "," + code[1]);
                }
            }
            return Reply.ok().list("codes", codes);
        }
        if (target.equals("remove_init_pass"))
        {
            String section = initialsSection(Targets.nz(Targets.str(request, "initials")).trim());
            if (section == null)
                return Reply.error("No initials " + Targets.str(request, "initials"));
            data.put(section, "initials", "");
            return Reply.ok();
        }
        if (target.equals("toggle_authorization"))
        {
            String level = String.valueOf(CentralServer.parseInt(Targets.str(request, "function_level"), 0));
            for (String initials : Targets.list(request, "initials"))
            {
                String section = initialsSection(initials);
                if (section == null)
                    continue;
                List<Integer> levels = levels(data.settings(section).get("initauth"));
                List<String> held = new ArrayList<String>();
                boolean had = false;
                for (Integer n : levels)
                {
                    if (String.valueOf(n).equals(level))
                        had = true;
                    else
                        held.add(String.valueOf(n));
                }
                if (!had)
                    held.add(level);
                data.put(section, "initauth", String.join(",", held));
            }
            return Reply.ok();
        }
        if (target.equals("flush_init_pass") || target.equals("milpassword_close"))
            return Reply.ok();
        if (target.equals("milstd_genrec_getdefx"))
        {
            String name = Targets.nz(Targets.str(request, "defx_file_name"));
            if (data.lines("defx " + name) == null)
                return Reply.error("No table definition " + name);
            List<String> defx = new ArrayList<String>();
            for (String line : data.lines("defx " + name))
            {
                // column=name|type|size: one column's block
                String[] c = line.startsWith("column=") ? line.substring(7).split("\\|") : null;
                if (c != null)
                    defx.addAll(java.util.Arrays.asList("B", "N=" + c[0], "T=" + c[1], "S=" + c[2], "M=YYY", "E"));
                else
                    defx.add(line);
            }
            if (!name.equals("multivarfield"))
                return Reply.ok().list("defx_file", defx);
            // The multi-value fields' lists share this definition: their data files, one a field.
            List<String> files = new ArrayList<String>();
            String basefile = data.setting("multivarfield", "basefile", null);
            for (String field : data.values("multivarfield", "field"))
            {
                String[] tokens = field.split("\\|", 3);
                if (basefile != null && tokens.length == 3 && !files.contains(basefile + "_" + tokens[0] + "_" + tokens[1]))
                    files.add(basefile + "_" + tokens[0] + "_" + tokens[1]);
            }
            return Reply.ok().list("defx_file", defx).list("list_of_data_files", files);
        }
        if (target.equals("milstd_genrec_getdata"))
        {
            String file = Targets.nz(Targets.str(request, "data_file_name"));
            List<String> lines = genrecFile(file);
            if (lines == null)
                return Reply.error("No data file " + file);
            if (!"true".equals(Targets.str(request, "read_only")))
            {
                Session holder = data.fileLocks.get("genrec " + file);
                if (holder != null && holder != session)
                    return Reply.error("File " + file + " is in use by " + holder.username);
                data.fileLocks.put("genrec " + file, session);
            }
            return Reply.ok().list("data_file", lines);
        }
        if (target.equals("milstd_genrec_savedata"))
        {
            String file = Targets.nz(Targets.str(request, "file_name"));
            if (data.fileLocks.get("genrec " + file) != session)
                return Reply.error("File " + file + " is not open for editing");
            List<String> lines = new ArrayList<String>();
            for (String line : Targets.list(request, "data_file"))
                lines.add(line.replace("\n", "").replace("\r", ""));
            String[] field = multivarField(file);
            if (field != null)
            {
                // The list's values, as milstd_getmultivardata gives them to the record editor.
                List<String> kept = new ArrayList<String>();
                for (String line : data.lines("multivarfield"))
                    if (!line.startsWith("field=" + field[0] + "|" + field[1] + "|"))
                        kept.add(line);
                for (String line : lines)
                    kept.add("field=" + field[0] + "|" + field[1] + "|" + line);
                data.replace("multivarfield", kept);
            }
            else if (data.lines("genrecfile " + file) == null && server.readFile(file) != null)
                server.savedFiles.put(file, (String.join("\n", lines) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            else
                data.replace((data.lines("genrecfile " + file) == null && data.lines("datafile " + file) != null
                    ? "datafile " : "genrecfile ") + file, lines);
            return Reply.ok();
        }
        if (target.equals("milstd_genrec_unlockdata"))
        {
            String file = Targets.nz(Targets.str(request, "file_name"));
            if (data.fileLocks.get("genrec " + file) == session)
                data.fileLocks.remove("genrec " + file);
            return Reply.ok();
        }
        if (target.equals("milstd_genrec_logchanges"))
            return Reply.ok();
        if (target.equals("milstd_genrec_checkFixcodesFile"))
        {
            // Patron Eligibility's codes are fixed-length codes: not while another holds that table.
            Session holder = data.fileLocks.get("fixcodes");
            if (holder != null && holder != session)
                return Reply.error("Fixed-length Codes are being edited by " + holder.username);
            return Reply.ok();
        }
        // Search / Holds asks once whether the library has a priority table ([libpriority]) for its holds.
        if (target.equals("haslibpriority"))
            return Reply.ok().put("libpriority", String.valueOf(data.lines("libpriority") != null));
        if (target.equals("hasfamilyrecords"))
        {
            boolean family = false;
            for (Map.Entry<String, List<String>> record : data.records.entrySet())
            {
                if (record.getKey().startsWith("p") && record.getValue() != null)
                    for (String field : record.getValue())
                        family |= field.startsWith("^:p");
            }
            return Reply.ok().put("family_records", String.valueOf(family));
        }
        return null;
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!method.equals("updateUsrDesktopOptions"))
            return false;
        List<String> lines = data.lines("login " + body.get("usrName"));
        if (lines == null)
        {
            reply.put("result", "false");
            return true;
        }
        List<String> options = new ArrayList<String>();
        if (body.get("userDesktopOptions") instanceof List)
            for (Object o : (List<?>) body.get("userDesktopOptions"))
                options.add(String.valueOf(o));
        for (int i = 0; i < CentralServer.parseInt((String) body.get("userDesktopOptions.count"), 0); i++)
            options.add(Targets.nz((String) body.get("userDesktopOptions." + i)));
        for (String option : options)
        {
            String code = option.indexOf('|') > 0 ? option.substring(0, option.indexOf('|')) : option;
            int at = lines.size();
            for (int n = 0; n < lines.size(); n++)
            {
                if (lines.get(n).startsWith("option=" + code + "|") || lines.get(n).equals("option=" + code))
                    at = n;
            }
            if (at < lines.size())
                lines.set(at, "option=" + option);
            else
                lines.add("option=" + option);
        }
        reply.put("result", "true");
        return true;
    }

    /**
     * Saves requests: row N's fields come as "N" + field id. An existing request (its key) is
     * written only under the lock that holds it, and only the fields [illrequests] keeps; a new
     * one (new=1) gets the next key and stays locked for the editor that wrote it.
     */
    private Reply putRequests(String lock, Map<String, Object> request)
    {
        List<String> names = fieldNames();
        // A field the client sends that the request lines lack yet is added to them (fields=).
        for (String f : CentralServer.split(Targets.str(request, "fields")))
        {
            if (!names.contains(f) && request.get("0" + f) != null)
                names.add(f);
        }
        data.put("illrequests", "fields", String.join("|", names));
        List<String> lines = data.lines("illrequests");
        List<String> stati = new ArrayList<String>();
        for (int row = 0; row < CentralServer.parseInt(Targets.str(request, "rows"), 0); row++)
        {
            String key = Targets.nz(Targets.str(request, row + "key"));
            int at = -1;
            int last = 0;
            for (int n = 0; n < lines.size(); n++)
            {
                if (!lines.get(n).startsWith("request="))
                    continue;
                String lineKey = lines.get(n).substring("request=".length()).split("\\|", -1)[0];
                last = Math.max(last, CentralServer.parseInt(lineKey, 0));
                if (lineKey.equals(key))
                    at = n;
            }
            boolean isNew = "1".equals(Targets.str(request, "new"));
            if (isNew)
                key = String.valueOf(last + 1);
            else if (at < 0 || lock.length() == 0 || !lock.equals(requestLocks.get(key)))
            {
                stati.add(at < 0 ? "no such request" : "not locked");
                continue;
            }
            String[] old = at >= 0 ? lines.get(at).substring("request=".length()).split("\\|", -1) : new String[0];
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < names.size(); i++)
            {
                Object sent = request.get(row + names.get(i));
                values.add(names.get(i).equals("key") ? key : names.get(i).equals("edit_status") ? "0"
                           : sent != null ? String.valueOf(sent) : i < old.length ? old[i] : "");
            }
            if (isNew)
            {
                lines.add("request=" + String.join("|", values));
                requestLocks.put(key, lock);
                stati.add("ok " + key);
            }
            else
            {
                lines.set(at, "request=" + String.join("|", values));
                stati.add("ok");
            }
        }
        return Reply.ok().put("key_stati", String.join(",", stati));
    }

    /**
     * Makes a request's records: its title record (the request's title and author), an item of
     * it at the patron's home library, which the received item's barcode is given to, and the
     * patron's hold on that item, which the request then names (hrectype, hrecnum).
     */
    private void createRecords(String key, String patron)
    {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String home = field(key, "patron_homelib");
        String bib = data.nextId("b");
        List<String> title = new ArrayList<String>(Arrays.asList("83:" + stamp, "84:" + stamp, "t:-127:245  |a" + field(key, "fld_title")));
        if (field(key, "fld_author").length() > 0)
            title.add("a:-127:100  |a" + field(key, "fld_author"));
        data.records.put(bib, title);
        String item = data.nextId("i");
        // the item of the request type's item template ([illoptions] MTYPE_itemplate), so a loan rule takes its item type
        List<String> fields = new ArrayList<String>(Arrays.asList("83:" + stamp, "84:" + stamp, "79:" + home, "88:-", "^:" + bib));
        String template = "template i " + data.setting("illoptions", field(key, "mtype") + "_itemplate", "default");
        for (String line : data.lines(template) != null ? data.lines(template) : new ArrayList<String>())
        {
            if (Data.field(fields, line.substring(0, line.indexOf(':') + 1)) == null)
                fields.add(line);
        }
        data.records.put(item, fields);
        title.add("^:" + item);
        made.add(item);
        data.lines("holds").add("hold=" + patron + "|" + item + "|" + stamp + "|" + home + "|"
                                + DeskAndParameters.defaultNotWanted(data, new Date()) + "|0|");
        // made when the request is first sent, by whatever method: its processed date
        setFields(key, "hrectype", "i", "hrecnum", item.substring(1), "hcampus", "", "date_pro", stamp);
    }

    /**
     * An ISO ILL message by e-mail, kept by the mail server's stand-in: the request (acquire) or
     * the message of its type (mesg_type: 6 Cancel, 8 Received, 10 Returned, 15 Lost), from the
     * requester to the responder named, to the partner's address or else [illacq isoemail 0]'s.
     */
    private void isoMail(String key, Map<String, Object> request)
    {
        Map<String, String> partner = data.settings("illacq isoemail 0");
        boolean named = Targets.nz(Targets.str(request, "addr")).length() > 0;
        String type = Targets.nz(Targets.str(request, "mesg_type"));
        String name = type.length() == 0 ? "ILL-Request" : type.equals("6") ? "Cancel" : type.equals("8") ? "Received"
                      : type.equals("10") ? "Returned" : type.equals("15") ? "Lost" : "Message " + type;
        String requester = named ? Targets.nz(Targets.str(request, "requester")) : partner.get("isoemail_requester");
        String responder = named ? Targets.nz(Targets.str(request, "responder")) : partner.get("isoemail_responder");
        ProgReg.keepMail(data, Arrays.asList(named ? Targets.str(request, "addr") : partner.get("isoemail_addr")),
            "ISO ILL " + name + " " + key, String.join("\n", name, "Transaction: " + key, "Requester: " + requester,
            "Responder: " + responder, "Title: " + field(key, "fld_title")));
    }

    /** The names of the request fields of [illrequests] (fields=, key first), in the order of the request lines. */
    private List<String> fieldNames()
    {
        return new ArrayList<String>(Arrays.asList(data.setting("illrequests", "fields", "key").split("\\|", -1)));
    }

    /** A field of the request with this key in [illrequests] ("" when it has none). */
    private String field(String key, String name)
    {
        String[] req = request(key);
        int i = fieldNames().indexOf(name);
        return req != null && i >= 0 && i < req.length ? req[i] : "";
    }

    /** Sets fields (name, value, name, value...) of the request with this key in [illrequests]. */
    private void setFields(String key, String... fields)
    {
        List<String> names = fieldNames();
        List<String> lines = data.lines("illrequests");
        for (int n = 0; n < lines.size(); n++)
        {
            List<String> req = new ArrayList<String>(Arrays.asList(lines.get(n).substring(lines.get(n).indexOf('=') + 1).split("\\|", -1)));
            if (!lines.get(n).startsWith("request=") || !req.get(0).equals(key))
                continue;
            for (int f = 0; f < fields.length; f += 2)
            {
                if (!names.contains(fields[f]))
                    names.add(fields[f]);
                while (req.size() < names.size())
                    req.add("");
                req.set(names.indexOf(fields[f]), fields[f + 1]);
            }
            lines.set(n, "request=" + String.join("|", req));
        }
        data.put("illrequests", "fields", String.join("|", names));
    }

    /** The fields of the request with this key in [illrequests], or null. */
    private String[] request(String key)
    {
        for (String line : data.values("illrequests", "request"))
        {
            if (line.split("\\|", -1)[0].equals(key))
                return line.split("\\|", -1);
        }
        return null;
    }

    /** The requests of the keys with the asked fields (key and edit_status first), one row each. */
    private Reply requestsByKeys(String lock, Map<String, Object> request)
    {
        List<String> names = fieldNames();
        List<String> fields = new ArrayList<String>(Arrays.asList("key", "edit_status"));
        for (String f : CentralServer.split(Targets.str(request, "fields")))
        {
            if (!fields.contains(f))
                fields.add(f);
        }
        Reply reply = Reply.ok().put("names", String.join("|", fields));
        int count = 0;
        for (String key : CentralServer.split(Targets.str(request, "keys")))
        {
            for (String line : data.values("illrequests", "request"))
            {
                String[] req = line.split("\\|", -1);
                if (!req[0].equals(key))
                    continue;
                String holder = requestLocks.get(key);
                String status = "r";
                if (lock.length() > 0 && (holder == null || holder.equals(lock)))
                {
                    requestLocks.put(key, lock);
                    status = "e";
                }
                List<String> values = new ArrayList<String>();
                for (String f : fields)
                {
                    int i = names.indexOf(f);
                    values.add(f.equals("edit_status") ? status : i >= 0 && i < req.length ? req[i] : "");
                }
                reply.list("row" + count++, values);
            }
        }
        return reply.put("rows", count).put("query_total", count);
    }

    /** The section of the staff initials, or null. */
    private String initialsSection(String initials)
    {
        for (String section : initialsSections())
        {
            if (initials.length() > 0 && initials.equals(data.settings(section).get("initials")))
                return section;
        }
        return null;
    }

    private List<String> initialsSections()
    {
        List<String> sections = new ArrayList<String>();
        for (String kind : new String[] { "login", "initials" })
        {
            for (String name : data.names(kind))
            {
                String initials = data.settings(kind + " " + name).get("initials");
                if (initials != null && initials.length() > 0)
                    sections.add(kind + " " + name);
            }
        }
        return sections;
    }

    /** The authorization levels of a list such as "1-5,30". */
    private static List<Integer> levels(String ranges)
    {
        List<Integer> levels = new ArrayList<Integer>();
        for (String token : CentralServer.split(ranges))
        {
            String[] ends = token.split("-");
            int from = CentralServer.parseInt(ends[0], -1);
            int to = ends.length > 1 ? CentralServer.parseInt(ends[1], -1) : from;
            for (int n = from; n >= 0 && n <= to; n++)
                levels.add(n);
        }
        return levels;
    }

    /** milpassword_open: the initials in parallel lists. */
    private Reply initialsReply()
    {
        List<String> initials = new ArrayList<String>(), names = new ArrayList<String>(), locas = new ArrayList<String>(),
            units = new ArrayList<String>(), dates = new ArrayList<String>(), auths = new ArrayList<String>(),
            funds = new ArrayList<String>(), locs = new ArrayList<String>();
        for (String section : initialsSections())
        {
            Map<String, String> s = data.settings(section);
            initials.add(s.get("initials"));
            names.add(Targets.nz(s.get("fullname")));
            locas.add(s.containsKey("portloca") ? s.get("portloca") : "0");
            units.add(s.containsKey("acctunit") ? s.get("acctunit") : "0");
            dates.add(Targets.nz(s.get("passworddate")));
            auths.add(Targets.nz(s.get("initauth")));
            funds.add(Targets.nz(s.get("initfunds")));
            locs.add(Targets.nz(s.get("locations")));
        }
        return Reply.ok().put("minpasslength", data.setting("passfunctions", "minpasslength", "4"))
            .list("initials", initials).list("fullnames", names).list("portlocas", locas).list("acctunits", units)
            .list("timestamps", dates).list("authorizations", auths).list("funds", funds).list("locs", locs);
    }

    /**
     * milpasspgm_level_open: one line a level from 1 up, "name|initials holding it"; getAuthfuncNames
     * (Edit Initials' function lists): the names alone, up to the last level the data names (the
     * client names the levels past it).
     */
    private Reply levelsReply(boolean namesOnly)
    {
        Map<Integer, String> names = new HashMap<Integer, String>();
        int max = 0;
        for (String line : data.values("passfunctions", "level"))
        {
            String[] t = line.split("\\|", 2);
            int n = CentralServer.parseInt(t[0], 0);
            names.put(n, t.length > 1 ? t[1] : "");
            max = Math.max(max, n);
        }
        int named = max;
        List<String> sections = initialsSections();
        for (String section : sections)
        {
            for (Integer n : levels(data.settings(section).get("initauth")))
                max = Math.max(max, n);
        }
        List<String> lines = new ArrayList<String>();
        for (int n = 1; n <= (namesOnly ? named : max); n++)
        {
            List<String> holders = new ArrayList<String>();
            for (String section : sections)
            {
                if (levels(data.settings(section).get("initauth")).contains(n))
                    holders.add(data.settings(section).get("initials"));
            }
            lines.add(Targets.nz(names.get(n)) + (namesOnly ? "" : "|" + String.join(",", holders)));
        }
        return Reply.ok().list(namesOnly ? "names" : "passpgmlevel", lines);
    }

    /**
     * A parameter table's data file: its [genrecfile FILE] lines, else the server data file
     * [datafile FILE] or file FILE that other jobs read, or null.
     */
    private List<String> genrecFile(String file)
    {
        if (data.lines("genrecfile " + file) != null)
            return data.lines("genrecfile " + file);
        if (data.lines("datafile " + file) != null)
            return data.lines("datafile " + file);
        String[] field = multivarField(file);
        if (field != null)
        {
            List<String> values = new ArrayList<String>();
            for (String value : data.values("multivarfield", "field"))
                if (value.startsWith(field[0] + "|" + field[1] + "|"))
                    values.add(value.substring(field[0].length() + field[1].length() + 2));
            return values;
        }
        byte[] bytes = server.readFile(file);
        return bytes == null ? null
            : new ArrayList<String>(java.util.Arrays.asList(new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\r?\n")));
    }

    /**
     * The record type and field tag of a multi-value field's list, a data file named
     * basefile_RECTYPE_TAG ([multivarfield] basefile=), or null for any other file.
     */
    private String[] multivarField(String file)
    {
        String basefile = data.setting("multivarfield", "basefile", null);
        if (basefile == null || !file.startsWith(basefile + "_"))
            return null;
        String[] field = file.substring(basefile.length() + 1).split("_", 2);
        return field.length == 2 ? field : null;
    }
}
