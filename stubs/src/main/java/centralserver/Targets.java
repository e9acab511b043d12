/*
 * Stand-in for the library's central server: answers the client's /MILPERM and /MILDATA targets
 * (start-up look-ups and the generic record commands) from the data it holds and changes.
 */
package centralserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class Targets
{
    private final CentralServer server;
    private final Data data;

    Targets(CentralServer server)
    {
        this.server = server;
        this.data = server.data;
    }

    /** Answers one request, dispatching on its target alone (the channel does not matter). */
    Reply answer(Session session, String path, Map<String, Object> request)
    {
        String target = str(request, "target");
        String origin = str(request, "_origin");
        if (session.username == null && origin != null)
        {
            // _origin is "<callerId>;<user>;<app>"
            String[] parts = origin.split(";");
            if (parts.length > 1 && parts[1].length() > 0)
                session.username = parts[1];
            if (parts.length > 2 && session.program == null)
                session.program = parts[2];
        }
        // A client's data requests name no program: that of its permanent connection (same caller).
        String caller = origin != null ? origin.split(";")[0] : "";
        if (session.program != null && str(request, "pid") != null)
            server.clientPrograms.put(caller, session.program);
        else if (session.program == null)
            session.clientProgram = server.clientPrograms.get(caller);
        synchronized (data)
        {
            Reply reply = answerTarget(session, target, request);
            if (reply == null)
            {
                String proto = str(request, "PROTO");
                String name = target + (proto != null ? " PROTO=" + proto : "");
                System.out.println("unknown target " + name + " (" + path + ")");
                reply = Reply.error("The central-server stand-in has no answer for target " + name);
            }
            return reply;
        }
    }

    private Reply answerTarget(Session session, String target, Map<String, Object> request)
    {
        if (target == null)
            return Reply.error("The request names no target");

        // Session and start-up
        if (target.equals("permconnect") || target.equals("keepalive"))
            return Reply.ok();
        if (target.equals("permdisconnect"))
            // The desk's "##disconnect": the server breaks the permanent connection after this reply.
            return Reply.ok();
        if (target.equals("properties"))
        {
            session.program = nz(str(request, "_appMode")).length() > 0 ? str(request, "_appMode") : session.program;
            return Reply.ok();
        }
        if (target.equals("logstarts"))
        {
            for (String line : list(request, "lines"))
                System.out.println("logstarts " + session.username + ": " + line);
            return Reply.ok();
        }
        if (target.equals("userinfo"))
        {
            Map<String, String> login = data.login(str(request, "user"));
            if (login == null)
                return Reply.error("No login " + str(request, "user"));
            Reply reply = Reply.ok();
            for (String key : new String[] { "statgroup", "language", "scope", "scopename", "kbdtimeout" })
            {
                if (login.get(key) != null)
                    reply.put(key, login.get(key));
            }
            return reply;
        }
        if (target.equals("libname"))
            return Reply.ok().put("value", data.setting("system", "libname", ""));
        if (target.equals("getill") && session.patron == null)
            return Reply.ok().put("value", data.setting("system", "ill", "false"));
        if (target.equals("gettodaysdate"))
        {
            Date now = new Date();
            return Reply.ok().put("date", new SimpleDateFormat("yyyyMMddHHmmss").format(now))
                             .put("timestamp", now.getTime() / 1000);
        }
        if (target.equals("moneyfmt"))
            return settingsReply("moneyfmt");
        if (target.equals("setCurrentSierraProgram"))
        {
            session.program = str(request, "gargv0");
            return Reply.ok();
        }
        if (target.equals("asrs_is_active"))
        {
            // An automated storage and retrieval system is active only when [system] asrs=true.
            if (!"true".equals(data.setting("system", "asrs", "false")))
                return new Reply().put("status", "inactive").put("message", "No automated storage system on this server");
            return Reply.ok();
        }
        if (target.equals("envvars"))
            return settingsReply("envvars");
        if (target.equals("sysinfo"))
            return str(request, "type") != null ? SymposiaTools.sysinfo(data, str(request, "type")) : settingsReply("sysinfo");
        if (target.equals("set_initials"))
        {
            session.initials = str(request, "initials");
            return Reply.ok();
        }
        if (target.equals("get_initials"))
            return Reply.ok().put("initials", nz(session.initials));
        if (target.equals("errlog") || target.equals("logsystemerr"))
        {
            // The client's error reports go to the server's log.
            StringBuilder buf = new StringBuilder(target + " " + session.username + ":");
            for (Map.Entry<String, Object> e : request.entrySet())
            {
                if (!e.getKey().equals("target") && !e.getKey().startsWith("_"))
                    buf.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            System.out.println(buf);
            return Reply.ok();
        }
        if (target.equals("genericlog"))
        {
            // A line for the log file dirname/filename: the date and the pid when asked, then the value.
            String delimiter = nz(str(request, "delimiter"));
            String pid = nz(str(request, "printpid"));
            StringBuilder buf = new StringBuilder("genericlog " + nz(str(request, "dirname")) + "/"
                                                  + nz(str(request, "filename")) + ": ");
            if ("true".equals(str(request, "printdate")))
                buf.append(new SimpleDateFormat("MM-dd-yy HH:mm:ss").format(new Date())).append(delimiter);
            if (pid.length() > 0 && !pid.equals("n"))
                buf.append("pid=").append(pid).append(delimiter);
            System.out.println(buf.append(nz(str(request, "value"))));
            return Reply.ok();
        }
        if (target.equals("aws_info"))
        {
            // Whether the web catalogue uses AVS or multilingual searches: [aws] enabled, searchType.
            if (data.lines("aws") == null)
                return Reply.error("No web search settings (aws) on the central-server stand-in");
            return settingsReply("aws");
        }
        if (target.equals("getprinters"))
            return tableReply("printers", "printerlist");
        if (target.equals("getauthfuncmap"))
            return tableReply("authfuncmap", "file");
        if (target.equals("milstd_genrec_getlanguages"))
        {
            // Languages are the codes of the language fixed field (fixnum 24) in [fixcodes].
            List<String> codes = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (String line : data.lines("fixcodes"))
            {
                String[] tokens = line.split("\\|", 3);
                if (tokens.length == 3 && tokens[0].equals("24"))
                {
                    codes.add(tokens[1]);
                    names.add(tokens[2]);
                }
            }
            return Reply.ok().list("iiilanglist", codes).list("longnamelanglist", names);
        }
        if (target.equals("getilloptions") || target.equals("getillacqtypes"))
        {
            // The options configure the request queues that the client offers whatever getill
            // says; a value with "|" goes as a list (a request type's menus, prompts, messages), and
            // so do an acquisition method's names, even one.
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings(target.equals("getilloptions") ? "illoptions" : "illacqtypes").entrySet())
            {
                if (e.getValue().contains("|") || e.getKey().endsWith("_names"))
                    reply.list(e.getKey(), java.util.Arrays.asList(e.getValue().split("\\|", -1)));
                else
                    reply.put(e.getKey(), e.getValue());
            }
            return reply;
        }

        // Options and resources
        if (target.equals("get_eo"))
        {
            String value = data.eo(str(request, "eo_name"), session.program);
            return Reply.ok().put("eo_value", value != null ? value : nz(str(request, "eo_default")));
        }
        if (target.equals("circeos"))
            return settingsReply("circeos");
        if (target.equals("cateos"))
            return settingsReply("cateos");
        if (target.equals("payeos"))
            return settingsReply("payeos");
        if (target.equals("milpac"))
        {
            Reply reply = milpac(str(request, "PROTO"), request);
            if (reply != null)
                return reply;
        }
        if (target.equals("get_jload_list"))
        {
            // [jload PREFIX] file=code:description:directory; the unique directories follow from them.
            List<String> files = new ArrayList<String>();
            List<String> dirs = new ArrayList<String>();
            for (String file : data.values("jload " + str(request, "jload_prefix"), "file"))
            {
                String[] tokens = file.split(":", 3);
                files.add(tokens[0] + ":" + (tokens.length > 1 ? tokens[1] : ""));
                if (tokens.length > 2 && !dirs.contains(tokens[2]))
                    dirs.add(tokens[2]);
            }
            return Reply.ok().list("files", files).list("unique_dirs", dirs);
        }
        if (target.equals("get_weboptions_groups"))
            return Reply.ok().list("groups", data.values("weboptions", "group"));
        if (target.equals("get_weboptions_rootmanual"))
            return Reply.ok().put("manrootpage", data.setting("weboptions", "manrootpage", ""));
        if (target.equals("get_sql_update_login"))
        {
            // [sqlconnection] dbname=host:username:password:port
            String connection = data.settings("sqlconnection").get(str(request, "dbname"));
            if (connection == null)
                return Reply.error("No SQL connection for database " + str(request, "dbname"));
            return Reply.ok().put("sqlconnection", connection);
        }
        if (target.equals("datafile"))
            return tableReply("datafile " + str(request, "file"), "file");
        if (target.equals("rectypes"))
            return tableReply("table rectypes", "file");
        if (target.equals("fixfld"))
        {
            // A content repository's program adds its record types' fixed fields ([table fixfld
            // symposia]: a collection's 21-24), which take the place of the library's of that number.
            List<String> lines = new ArrayList<String>(data.lines("table fixfld"));
            if (contentRepository(session))
                lines.addAll(data.lines("table fixfld symposia"));
            return Reply.ok().list("file", lines);
        }
        if (target.equals("ndxfixfld"))
            return tableReply("table ndxfixfld", "list");
        if (target.equals("varfld"))
        {
            // A content repository's program (its applet's is_symposia) reads the fields' record
            // types in the order of its own (u k d m): its table of [table varfld symposia].
            return tableReply(contentRepository(session) ? "table varfld symposia" : "table varfld", "file");
        }
        if (target.equals("ndxvarfld"))
            return tableReply("table ndxvarfld", "list");
        if (target.equals("mattypeicons"))
            return tableReply("table mattypeicons", "values");
        if (target.equals("indexlabel"))
            return tableReply("table indexlabel", "file");
        if (target.equals("get_unicodecharts"))
        {
            // The character-map charts ("name|first|last", hex) named in the user's language.
            String lang = nz(str(request, "lang"));
            if (data.lines("unicodecharts " + lang) == null)
                return Reply.error("No Unicode charts for language " + lang + " on the central-server stand-in");
            return tableReply("unicodecharts " + lang, "file");
        }
        if (target.equals("get_marc21characters"))
            return tableReply("marc21characters", "file");
        if (target.equals("get_iiidb"))
        {
            String iiidb = data.setting("system", "iiidb", null);
            if (iiidb == null)
                return Reply.error("No database directory (iiidb) on the central-server stand-in");
            return Reply.ok().put("iiidb", iiidb);
        }
        if (target.equals("milstd_getmultivardata"))
        {
            // [multivarfield] basefile=NAME, field=rectype|tag|value: each field's values follow
            // a "__rectypeandfield:rectype:tag" line, the fields in the order of their first value.
            String basefile = data.setting("multivarfield", "basefile", null);
            if (basefile == null)
                return Reply.error("No multi-value fields on the central-server stand-in");
            Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
            for (String field : data.values("multivarfield", "field"))
            {
                String[] tokens = field.split("\\|", 3);
                if (tokens.length < 3)
                    continue;
                String header = "__rectypeandfield:" + tokens[0] + ":" + tokens[1];
                if (!fields.containsKey(header))
                    fields.put(header, new ArrayList<String>());
                fields.get(header).add(tokens[2]);
            }
            List<String> lines = new ArrayList<String>();
            for (Map.Entry<String, List<String>> e : fields.entrySet())
            {
                lines.add(e.getKey());
                lines.addAll(e.getValue());
            }
            return Reply.ok().put("basefile", basefile).list("lines", lines);
        }
        if (target.equals("multilinefield"))
        {
            // [multilinefield] rectype|tag|delimiter|lines|label 1|...|label 6|collapse
            List<String> lines = data.lines("multilinefield");
            if (lines == null)
                return Reply.error("No multi-line fields on the central-server stand-in");
            Reply reply = Reply.ok().put("count", lines.size());
            for (int i = 0; i < lines.size(); i++)
                reply.list("entry" + i, java.util.Arrays.asList(lines.get(i).split("\\|", -1)));
            return reply;
        }
        if (target.equals("getfbalfile"))
        {
            // The funds of the accounting unit, [fbalfile N]: names= and coltypes= the columns,
            // fund= one row each (amounts in cents); oldfund= rows are the old funds, counted.
            String section = "fbalfile " + nz(str(request, "acctunit"));
            Map<String, String> columns = data.settings(section);
            if (columns.get("names") == null || columns.get("coltypes") == null)
                return Reply.error("No funds for accounting unit " + nz(str(request, "acctunit")));
            List<String> funds = data.values(section, "fund");
            Reply reply = Reply.ok().put("names", columns.get("names")).put("coltypes", columns.get("coltypes"))
                                    .put("rows", funds.size())
                                    .put("oldfundtotal", data.values(section, "oldfund").size());
            for (int i = 0; i < funds.size(); i++)
                reply.list("row" + i, java.util.Arrays.asList(funds.get(i).split("\\|", -1)));
            return reply;
        }
        if (target.equals("getrecrange"))
        {
            // The first and last record numbers of the type, and the largest number allowed.
            String rectype = nz(str(request, "rectype"));
            int[] range = recordRange(rectype);
            if (range == null)
                return Reply.error("No records of type " + rectype);
            return Reply.ok().put("first", rectype + range[0]).put("last", rectype + range[1])
                             .put("max", data.setting("system", "maxrecnum", "9999999"));
        }
        if (target.equals("milstd_range_init"))
        {
            // The range panels start with the first and last records of the type.
            String rectype = nz(str(request, "rectype"));
            int[] range = recordRange(rectype);
            if (range == null)
                return Reply.error("No records of type " + rectype);
            return Reply.ok().put("recmin", rectype + range[0]).put("recmax", rectype + range[1]);
        }
        if (target.equals("ndxcodes"))
        {
            // The codes of the index (NDX) records and their record numbers, "code,number": the
            // funds are the rows of the accounting unit's fund file, [fbalfile N], numbered from 1.
            String acctunit = nz(str(request, "acctunit"));
            List<String> funds = data.values("fbalfile " + acctunit, "fund");
            if (funds.isEmpty())
                return Reply.error("No index codes for accounting unit " + acctunit);
            List<String> pairs = new ArrayList<String>();
            for (int i = 0; i < funds.size(); i++)
                pairs.add(funds.get(i).split("\\|", 2)[0] + "," + (i + 1));
            return Reply.ok().put("ndxtypes", "fund").list("fund", pairs);
        }
        if (target.equals("getillcentral"))
            return Reply.ok().put("value", data.setting("system", "illcentral", ""));
        if (target.equals("nr_milopt_inst_type"))
            return Reply.ok().put("prompt", data.setting("system", "nr_insttype", "one"));
        if (target.equals("nr_request_mediateddata"))
        {
            // The article-request central server's settings, [nrcentral], with its pass and cancel
            // reasons (pass=, cancel= "id|menu order|text") and the requests waiting for
            // mediation (mediated= its fields joined by '|'), sent with the fields joined by ^B.
            Map<String, String> central = data.settings("nrcentral");
            if (central.isEmpty())
                return Reply.error("No article-request central server on the central-server stand-in");
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : central.entrySet())
            {
                if (!e.getKey().equals("pass") && !e.getKey().equals("cancel") && !e.getKey().equals("mediated")
                    && !e.getKey().equals("request") && !e.getKey().equals("local_inst"))
                    reply.put(e.getKey(), e.getValue());
            }
            String[] lists = { "pass", "cent_pass_reasons", "cancel", "cent_cancel_reasons",
                               "mediated", "nrcent_mediated_request_list" };
            for (int i = 0; i < lists.length; i += 2)
            {
                List<String> lines = new ArrayList<String>();
                for (String line : data.values("nrcentral", lists[i]))
                    lines.add(line.replace('|', '\u0002'));
                reply.list(lists[i + 1], lines);
            }
            return reply;
        }
        if (target.equals("nr_request_intransit"))
        {
            // The table of the central server's requests in transit, [nrcentral] request= lines
            // of the status "intransit", by column (the request id first, as check-in reads it).
            if (data.settings("nrcentral").isEmpty())
                return Reply.error("No article-request central server on the central-server stand-in");
            String[] columns = { "Request ID", "Journal Title", "Article Title", "Patron", "Last Action" };
            int[] fields = { 0, 4, 5, 8, 3 };
            List<List<String>> values = new ArrayList<List<String>>();
            for (int i = 0; i < columns.length; i++)
                values.add(new ArrayList<String>());
            for (String line : data.values("nrcentral", "request"))
            {
                String[] tokens = line.split("\\|", -1);
                if (tokens.length < 9 || !tokens[1].equals("intransit"))
                    continue;
                for (int i = 0; i < columns.length; i++)
                    values.get(i).add(tokens[fields[i]]);
            }
            Reply reply = Reply.ok().put("names", String.join("|", columns))
                                    .put("coltypes", "text|text|text|text|text");
            for (int i = 0; i < columns.length; i++)
                reply.list(columns[i], values.get(i));
            return reply;
        }
        if (target.equals("nr_database_info"))
            return nrStatistics(str(request, "stat_startdate"), str(request, "stat_enddate"));
        if (target.equals("getz39dbs"))
        {
            // Z39.50 databases "code~name"; innauth is the index of the authority database or -1.
            List<String> dbs = data.lines("z39dbs");
            if (dbs == null)
                dbs = new ArrayList<String>();
            String auth = data.setting("system", "z39authdb", "");
            int index = -1;
            for (int i = 0; i < dbs.size(); i++)
            {
                if (dbs.get(i).startsWith(auth + "~"))
                    index = i;
            }
            return Reply.ok().list("z39dblist", dbs).put("innauth", String.valueOf(index))
                             .put("innauthname", index >= 0 ? auth : "");
        }
        if (target.equals("fixcodes"))
            return fixcodes();
        if (target.equals("getstrings"))
        {
            List<String> strings = data.lines("strings " + str(request, "program"));
            if (strings == null)
                strings = data.lines("strings");
            return Reply.ok().list("strings", strings);
        }
        if (target.equals("resource_check"))
        {
            // The client asks for the versions of its cached resources at once, or for one's.
            List<String> versions = new ArrayList<String>();
            for (String name : list(request, "resources"))
                versions.add(resourceVersion(session, name));
            Reply reply = Reply.ok().list("versions", versions);
            return str(request, "resource") != null ? reply.put("version", resourceVersion(session, str(request, "resource"))) : reply;
        }
        if (target.equals("getoptionfile"))
        {
            String name = str(request, "value");
            List<String> file = data.savedOptionFiles.get(str(request, "username") + "/" + name);
            if (file == null)
                file = data.lines("optionfile " + name);
            if (file == null)
                return Reply.error("No option file " + name + " for " + str(request, "username"));
            return Reply.ok().list("file", file);
        }
        if (target.equals("getmilscooptions"))
        {
            // The self-check options file, as saveoptionfile stored it (the self check sends no
            // user name with either), else the library's.
            List<String> file = data.savedOptionFiles.get(str(request, "username") + "/milsco_options");
            if (file == null)
                file = data.lines("optionfile milsco_options");
            if (file == null)
                return Reply.error("No self-check options file milsco_options");
            return Reply.ok().list("file", file);
        }
        if (target.equals("getmilcameraopt"))
        {
            // Camera Options' cameras, as saveoptionfile stored them, else the library's.
            List<String> file = data.savedOptionFiles.get(str(request, "username") + "/milcameraopt");
            if (file == null)
                file = data.lines("optionfile milcameraopt");
            if (file == null)
                return Reply.error("No camera options file milcameraopt");
            return Reply.ok().list("file", file);
        }
        if (target.equals("myselfcheck_eos"))
        {
            // The system options the self-check program sees.
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.eos(session.program).entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }
        if (target.equals("myselfcheck_loadpreferences"))
        {
            // The self-check texts of a language: [myselfcheck preferences LANG].
            String language = nz(str(request, "language"));
            if (data.lines("myselfcheck preferences " + language) == null)
                return Reply.error("No self-check preferences for language " + language);
            return settingsReply("myselfcheck preferences " + language);
        }
        if (target.startsWith("myselfcheck_") || target.equals("getwarning") && "myselfcheck".equals(session.program))
        {
            Reply reply = selfCheck(session, target, request);
            if (reply != null)
                return reply;
        }
        if (target.equals("saveoptionfile"))
        {
            data.savedOptionFiles.put(str(request, "username") + "/" + str(request, "value"),
                                      new ArrayList<String>(list(request, "file")));
            return Reply.ok();
        }

        // File locks, held per connection until unlockfile or the end of the connection
        if (target.equals("lockfile"))
        {
            String name = nz(str(request, "filename"));
            Session holder = data.fileLocks.get(name);
            if (holder != null && holder != session)
                return new Reply().put("status", "busy").put("message", "File " + name + " is in use by " + holder.username);
            data.fileLocks.put(name, session);
            return Reply.ok();
        }
        if (target.equals("unlockfile"))
        {
            // Unlocking a file nobody holds is no error.
            String name = nz(str(request, "filename"));
            Session holder = data.fileLocks.get(name);
            if (holder != null && holder != session)
                return Reply.error("File " + name + " is locked by " + holder.username);
            data.fileLocks.remove(name);
            return Reply.ok();
        }

        // Files on the server (the files folder)
        if (target.equals("get_file"))
        {
            String name = str(request, "filepath");
            if (name == null)
                name = (str(request, "server_dirname") != null ? str(request, "server_dirname") + "/" : "")
                       + nz(str(request, "server_filename"));
            byte[] file = server.readFile(name);
            if (data.lines("webfile " + name) != null)
                file = String.join("\n", data.lines("webfile " + name)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            if (file == null && name.endsWith("/multilinefield") && data.lines("multilinefield") != null)
                file = String.join("\n", data.lines("multilinefield")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            List<String> status = new ArrayList<String>();
            if (file == null)
            {
                status.add("error");
                status.add("No file " + name + " on the server");
                return Reply.ok().list("open_status", status);
            }
            status.add("ok");
            List<String> lines = new ArrayList<String>();
            for (String line : new String(file, java.nio.charset.StandardCharsets.UTF_8).split("\r?\n"))
                lines.add(line);
            return Reply.ok().list("open_status", status).list("textfile", lines).list("end_status", status);
        }
        if (target.equals("get_file_timestamp"))
        {
            String name = nz(str(request, "filename"));
            if (server.readFile(name) == null)
                return Reply.error("No file " + name + " on the server");
            return Reply.ok().put("timestamp", server.fileTime(name));
        }
        if (target.equals("lookup_fileinfo"))
        {
            String name = nz(str(request, "filename"));
            if (server.readFile(name) == null)
                return Reply.error("No file " + name + " on the server");
            return Reply.ok().put("fullpath", data.setting("initapp", "mildir", "/mil/") + name);
        }
        if (target.equals("hasExpandedDataType"))
        {
            // Fixed fields whose values are stored in the expanded form: [system] expandedfixnums.
            List<String> expanded = CentralServer.split(data.setting("system", "expandedfixnums", ""));
            return Reply.ok().put("value", String.valueOf(expanded.contains(str(request, "fixnum"))));
        }

        // Record options
        if (target.equals("milrec_options"))
        {
            // The record options of the program, else those of every program.
            // The fields offered per record type (disp_code_fix, disp_code_var: "type=codes,...") and the
            // fields of a record type's brief display (fix_string, var_string; mix_string with an attached
            // record shown) and the fields checked for duplicates (dup_check) go as lists.
            Map<String, String> options = data.settings("milrec_options " + str(request, "gargv0"));
            String section = options.isEmpty() ? "milrec_options" : "milrec_options " + str(request, "gargv0");
            List<String> lists = Arrays.asList("disp_code_fix", "disp_code_var", "fix_string", "var_string", "mix_string", "dup_check");
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : data.settings(section).entrySet())
                if (!lists.contains(e.getKey()))
                    reply.put(e.getKey(), e.getValue());
            for (String key : lists)
                if (!data.values(section, key).isEmpty())
                    reply.list(key, data.values(section, key));
            return reply;
        }
        if (target.equals("milrec_ndxoptions"))
            return settingsReply("milrec_ndxoptions");
        if (target.equals("reclinkinfo"))
        {
            // reclinks=from type|to type|maximum links: "rectypes" names the from types, and
            // "<from type>maxlinks" lists "<to type>|<maximum>" for each.
            Map<String, List<String>> links = new LinkedHashMap<String, List<String>>();
            for (String line : data.values("reclinks", "link"))
            {
                String[] tokens = line.split("\\|", 3);
                if (tokens.length < 3)
                    continue;
                if (!links.containsKey(tokens[0]))
                    links.put(tokens[0], new ArrayList<String>());
                links.get(tokens[0]).add(tokens[1] + "|" + tokens[2]);
            }
            Reply reply = Reply.ok().put("rectypes", String.join("", links.keySet()));
            for (Map.Entry<String, List<String>> e : links.entrySet())
                reply.list(e.getKey() + "maxlinks", e.getValue());
            return reply;
        }

        // Digital collections
        if (target.equals("vocab"))
        {
            // The subject vocabulary is available only when the data holds one ([vocab]).
            String action = nz(str(request, "action"));
            boolean available = data.lines("vocab") != null;
            if (action.equals("isAvailable"))
                return Reply.ok().put("available", String.valueOf(available));
            if (!available)
                return Reply.error("No vocabulary database on the central-server stand-in");
            return SymposiaTools.vocab(data, action, request);
        }

        // Serials
        if (target.equals("milser_get_bind_file_list"))
        {
            // The bind files are the [bindfile NAME] sections, in the directory [bindfiles] path=;
            // their size in bytes, their date that of the data.
            String path = data.setting("bindfiles", "path", null);
            if (path == null)
                return Reply.error("No bind files directory on the central-server stand-in");
            List<String> names = data.names("bindfile");
            List<String> sizes = new ArrayList<String>();
            List<String> dates = new ArrayList<String>();
            String date = new SimpleDateFormat("MM-dd-yy HH:mm").format(new Date(data.loaded));
            for (String name : names)
            {
                int size = 0;
                for (String line : data.lines("bindfile " + name))
                    size += line.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 1;
                sizes.add(String.valueOf(size));
                dates.add(date);
            }
            return Reply.ok().put("path", path).list("names", names).list("sizes", sizes).list("dates", dates);
        }

        // Acquisitions
        if (target.equals("gethierfile"))
        {
            // [hierfile vendorhier] is the summary ("label|file name"), [hierfile NAME] one
            // hierarchy: a line with the file's label, then groups and ".vendor code" leaves, each
            // indented by tabs.
            String name = nz(str(request, "value"));
            List<String> file = data.lines("hierfile " + name);
            if (file == null)
                return Reply.error("No hierarchy file " + name);
            return Reply.ok().list("file", file);
        }
        if (target.equals("puthierfile"))
        {
            String name = nz(str(request, "value"));
            if (name.length() == 0)
                return Reply.error("The hierarchy file has no name");
            data.replace("hierfile " + name, list(request, "file"));
            return Reply.ok();
        }
        if (target.equals("chargeact_conf"))
        {
            // The charge-activity report settings, [chargeact].
            if (data.lines("chargeact") == null)
                return Reply.error("No charge-activity settings on the central-server stand-in");
            return settingsReply("chargeact");
        }
        if (target.equals("allacctnames"))
        {
            // The names of the accounting units, [acctunits] unit=name, in order (unit 1 first).
            return Reply.ok().list("names", data.values("acctunits", "unit"));
        }
        if (target.equals("fund"))
        {
            // The funds of the accounting unit as "code|description", from the code and descrip
            // columns of its [fbalfile N]; with a single accounting unit, unit 1 is unit 0.
            String acctunit = nz(str(request, "acctunit"));
            String section = "fbalfile " + acctunit;
            if (data.lines(section) == null && acctunit.equals("1") && data.values("acctunits", "unit").size() == 1)
                section = "fbalfile 0";
            List<String> coltypes = java.util.Arrays.asList(data.setting(section, "coltypes", "").split("\\|"));
            int code = coltypes.indexOf("code");
            int desc = coltypes.indexOf("descrip");
            if (data.lines(section) == null || code < 0 || desc < 0)
                return Reply.error("No funds for accounting unit " + acctunit);
            List<String> funds = new ArrayList<String>();
            for (String fund : data.values(section, "fund"))
            {
                String[] tokens = fund.split("\\|", -1);
                if (tokens.length > Math.max(code, desc))
                    funds.add(tokens[code] + "|" + tokens[desc]);
            }
            return Reply.ok().list("list", funds);
        }
        if (target.equals("clearworkreccacheperproto") || target.equals("milstd_claimpr_quit"))
        {
            // The stand-in keeps no record cache per protocol and no claim-printing state of a
            // connection: there is nothing to clear or end.
            return Reply.ok();
        }
        if (target.equals("get_ndx_count"))
        {
            // The records of an index (NDX) file: [ndxfiles] maps the file number to the record
            // type whose [ndx TYPE] lines are its records.
            String type = data.settings("ndxfiles").get(nz(str(request, "ndx_type")));
            if (type == null)
                return Reply.error("No index file number " + str(request, "ndx_type"));
            List<String> lines = data.lines("ndx " + type);
            return Reply.ok().put("count", lines != null ? lines.size() : 0);
        }
        if (target.equals("search_ndx_code") || target.equals("search_ndx_desc"))
            return searchNdx(request, target.equals("search_ndx_desc"));
        if (target.equals("cat_clear_gu_session"))
        {
            // Global update keeps no search or commands of a connection on the stand-in: there is
            // nothing to clear.
            return Reply.ok();
        }
        if (target.equals("getsessionlist"))
        {
            // The pay sessions (persistent pay files) of the accounting unit, [payfiles N]
            // payfile=session|initials|kind|status|suspended|invoice:line items,...: those of the
            // request's initials (or of no initials), opened in Invoices mode (kind i) or, with
            // NOTINVOICE=true, made outside it and awaiting acceptance (kind a). The invoices and line
            // items are counted from the invoice list.
            String acctunit = nz(str(request, "acctunit"));
            if (data.lines("payfiles " + acctunit) == null)
                return Reply.error("No pay sessions for accounting unit " + acctunit);
            String initials = nz(str(request, "initials"));
            String kind = "true".equals(str(request, "NOTINVOICE")) ? "a" : "i";
            List<String> sessions = new ArrayList<String>();
            List<String> invoices = new ArrayList<String>();
            List<String> lineItems = new ArrayList<String>();
            List<String> statuses = new ArrayList<String>();
            List<String> suspended = new ArrayList<String>();
            for (String payfile : data.values("payfiles " + acctunit, "payfile"))
            {
                String[] tokens = payfile.split("\\|", -1);
                if (tokens.length < 6 || !tokens[2].equals(kind)
                    || (tokens[1].length() > 0 && !tokens[1].equalsIgnoreCase(initials)))
                    continue;
                int items = 0;
                List<String> invoiceList = CentralServer.split(tokens[5]);
                for (String invoice : invoiceList)
                    items += CentralServer.parseInt(invoice.substring(invoice.indexOf(':') + 1), 0);
                sessions.add(tokens[0]);
                invoices.add(String.valueOf(invoiceList.size()));
                lineItems.add(String.valueOf(items));
                statuses.add(tokens[3]);
                suspended.add(tokens[4]);
            }
            // Columns by their headers (the session's is of the type "_session", hidden).
            return Reply.ok().put("names", "Session|Invoices|Line Items|Status|Suspended")
                             .put("coltypes", "_session|text|text|text|text")
                             .list("Session", sessions).list("Invoices", invoices).list("Line Items", lineItems)
                             .list("Status", statuses).list("Suspended", suspended);
        }
        if (target.equals("milpay_fisclose_init"))
        {
            // Fiscal close locks the funds and the payment history of the accounting unit (as file
            // locks, "fbal N" and "histfile N"); it cannot go on while a pay session is suspended.
            // yrs_fund_kept: [fisclose] years, the fiscal years the fund file keeps.
            String acctunit = nz(str(request, "acctunit"));
            Reply reply = Reply.ok();
            for (String file : new String[] { "fbal", "histfile" })
            {
                Session holder = data.fileLocks.get(file + " " + acctunit);
                boolean locked = holder == null || holder == session;
                if (locked)
                    data.fileLocks.put(file + " " + acctunit, session);
                reply.put(file, String.valueOf(locked));
            }
            boolean finished = true;
            for (String payfile : data.values("payfiles " + acctunit, "payfile"))
            {
                String[] tokens = payfile.split("\\|", -1);
                if (tokens.length > 4 && tokens[4].equals("y"))
                    finished = false;
            }
            return reply.put("payfile", String.valueOf(finished))
                        .put("yrs_fund_kept", data.setting("fisclose", "years", "1"));
        }
        if (target.equals("milpay_fisclose_end"))
        {
            String acctunit = nz(str(request, "acctunit"));
            for (String file : new String[] { "fbal", "histfile" })
            {
                if (data.fileLocks.get(file + " " + acctunit) == session)
                    data.fileLocks.remove(file + " " + acctunit);
            }
            return Reply.ok();
        }
        if (target.equals("whichsessionstopost"))
        {
            // The pay sessions of this connection's accounting unit opened in Invoices mode that
            // are not suspended, and the encumbrances (liens) waiting, [payfiles N] liens=.
            String acctunit = String.valueOf(session.acctunit);
            List<String> sessions = new ArrayList<String>();
            for (String payfile : data.values("payfiles " + acctunit, "payfile"))
            {
                String[] tokens = payfile.split("\\|", -1);
                if (tokens.length > 4 && tokens[2].equals("i") && !tokens[4].equals("y"))
                    sessions.add(tokens[0]);
            }
            return Reply.ok().list("sessions", sessions).put("liens", data.setting("payfiles " + acctunit, "liens", "0"));
        }
        if (target.equals("histfile_get_summary"))
        {
            // The payment history of each accounting unit ([histfile N] payment=voucher|invoice|
            // fund|amount in cents|date), or only the request's with oneUnit=true, one line a unit:
            // "unit|name|records|total encumbrances|vouchers". The encumbrances are the lien column
            // of the unit's [fbalfile N]; the name from [acctunits] (unit 1 first, and with one
            // unit it is unit 0 as well).
            String acctunit = nz(str(request, "acctunit"));
            List<String> names = data.values("acctunits", "unit");
            List<String> items = new ArrayList<String>();
            for (String name : data.names("histfile"))
            {
                if ("true".equals(str(request, "oneUnit")) && !name.equals(acctunit))
                    continue;
                int unit = CentralServer.parseInt(name, 0);
                String unitName = unit >= 1 && unit <= names.size() ? names.get(unit - 1)
                                : unit == 0 && names.size() == 1 ? names.get(0) : "Unit " + name;
                List<String> payments = data.values("histfile " + name, "payment");
                java.util.Set<String> vouchers = new java.util.LinkedHashSet<String>();
                for (String payment : payments)
                    vouchers.add(payment.split("\\|", 2)[0]);
                long liens = 0;
                int lien = java.util.Arrays.asList(data.setting("fbalfile " + name, "coltypes", "").split("\\|")).indexOf("lien");
                for (String fund : data.values("fbalfile " + name, "fund"))
                {
                    String[] tokens = fund.split("\\|", -1);
                    if (lien >= 0 && lien < tokens.length)
                        liens += CentralServer.parseInt(tokens[lien], 0);
                }
                items.add(name + "|" + unitName + "|" + payments.size() + "|" + money(liens) + "|" + vouchers.size());
            }
            if (items.isEmpty())
                return Reply.error("No payment history for accounting unit " + acctunit);
            return Reply.ok().list("items", items);
        }
        if (target.equals("milpay_fisclose_options"))
        {
            // The fiscal-close method of the accounting unit, else the library's.
            Map<String, String> options = data.settings("fisclose " + nz(str(request, "acctunit")));
            if (options.isEmpty())
                options = data.settings("fisclose");
            if (options.isEmpty())
                return Reply.error("No fiscal-close options on the central-server stand-in");
            Reply reply = Reply.ok();
            for (Map.Entry<String, String> e : options.entrySet())
                reply.put(e.getKey(), e.getValue());
            return reply;
        }

        // Circulation
        if (target.equals("checkoutmode"))
        {
            // The kind of check-out that follows on this connection.
            String mode = nz(str(request, "mode"));
            if (!mode.equals("checkout") && !mode.equals("ill") && !mode.equals("visiting"))
                return Reply.error("Unknown check-out mode " + mode);
            session.checkoutMode = mode;
            session.circMode = "checkout";
            return Reply.ok();
        }
        if (target.equals("renewmode"))
        {
            // Item barcodes scanned from now on renew the items.
            session.circMode = "renew";
            return Reply.ok();
        }
        if (target.equals("checkinmode"))
        {
            // The kind of check-in that follows on this connection, dated today until Backdate
            // chooses a day (the check-in screen shows today's date again).
            session.checkinMode.clear();
            session.backdate = null;
            for (String option : new String[] { "patronpresent", "printer", "unwanted", "depositcol" })
            {
                if ("yes".equals(str(request, option)))
                    session.checkinMode.add(option);
            }
            session.circMode = "checkin";
            return Reply.ok();
        }
        if (target.equals("clearcheckintable"))
        {
            session.checkedIn.clear();
            return Reply.ok();
        }
        if (target.equals("removeclretnotes"))
        {
            session.removeClaimsReturnedNotes = "true".equals(str(request, "value"));
            return Reply.ok();
        }
        if (target.equals("getcurrentitems"))
            return currentItems(session);
        if (target.equals("getcheckedinitems"))
            return checkedInItems(session);
        if (target.equals("renewitem"))
            return renewItem(session, request);
        if (target.equals("milcircproto_lockfinesregion") || target.equals("milcircproto_unlockfinesregion"))
        {
            // The fines of a patron are changed by one connection at a time; the lock is held
            // like a file lock, until it is unlocked or the connection ends.
            String name = "finesregion " + nz(str(request, "precid"));
            Session holder = data.fileLocks.get(name);
            if (holder != null && holder != session)
                return new Reply().put("status", "busy")
                                  .put("message", "The fines of " + str(request, "precid") + " are in use by " + holder.username);
            if (target.equals("milcircproto_lockfinesregion"))
                data.fileLocks.put(name, session);
            else
                data.fileLocks.remove(name);
            return Reply.ok();
        }
        if (target.equals("checkoutdone") || target.equals("checkindone") || target.equals("renewdone")
            || target.equals("myselfcheck_checkoutdone"))
        {
            // The end of a patron's transaction: the patron this connection busied is released.
            if (session.patron != null && data.locks.get(session.patron) == session)
                data.locks.remove(session.patron);
            session.patron = null;
            session.currentItems.clear();
            session.reuseDueDate = null;
            return Reply.ok().list("message", new ArrayList<String>());
        }
        if (target.equals("getcheckedout") || target.equals("getrecall") || target.equals("getodue"))
            return checkedOut(session, target);
        if (target.equals("gethold") || target.equals("holdsforpickup"))
            return holds(session, target.equals("holdsforpickup"));
        if (target.equals("getfine"))
            return fines(session);
        if (target.equals("editrecord"))
        {
            // Edit on the patron up: its record as it now stands, busied for the editor; refused
            // with no patron up or while another connection holds the record.
            if (session.patron == null || data.records.get(session.patron) == null)
                return Reply.error("No patron record is up");
            if (lockedByOther(session, session.patron))
                return Reply.error("Record " + session.patron + " is in use by " + data.locks.get(session.patron).username);
            data.locks.put(session.patron, session);
            return Reply.ok().list("milrec_fldlist", recordLines(session.patron, data.records.get(session.patron)));
        }
        if (target.equals("scanbarcode"))
            return scanBarcode(session, request, false);
        if (target.equals("proceedwithscanbarcode") && session.warnedScan != null)
        {
            // The operator's answer to a scan's warning: yes goes on with the scan, no leaves all as it was.
            Map<String, Object> scan = session.warnedScan;
            session.warnedScan = null;
            return "yes".equals(str(request, "value")) ? scanBarcode(session, scan, true) : Reply.ok();
        }
        if (target.equals("checkoutviewonly"))
        {
            // A patron picked in the desk's patron browse, viewed only: its record and barcode,
            // neither busied nor made the patron up.
            String id = data.key(str(request, "recnum"));
            List<String> fields = data.records.get(id);
            if (!id.startsWith("p") || fields == null)
                return Reply.error("No patron record " + str(request, "recnum"));
            return Reply.ok().put("recnum", id).put("barcode", nz(varField(fields, "b"))).list("milrec_fldlist", recordLines(id, fields));
        }
        if (target.equals("getwarning") && session.heldItem != null)
            return heldItemCheckout(session, request);

        // Records
        if (target.equals("milrec_read"))
            return readRecord(session, request);
        // a routing record (by staff initials) is saved and freed as the records of the catalogue are
        if (target.equals("milrec_update") || target.equals("milstdndx_update") && "rout".equals(str(request, "rectype")))
            return updateRecord(session, request, false);
        if (target.equals("milrec_partial_update"))
            return updateRecord(session, request, true);
        if (target.equals("milrec_newrec"))
            return newRecord(session, request);
        if (target.equals("milrec_delete"))
            return deleteRecord(session, request);
        if (target.equals("milrec_unbusy") || target.equals("milstdndx_unbusy") && "rout".equals(str(request, "rectype")))
            return unbusyRecord(session, request);
        if (target.equals("milrec_unbusy_records"))
        {
            // The records listed that this connection holds are freed (those others hold stay).
            for (String id : list(request, "recnums"))
                data.locks.remove(data.key(id), session);
            return Reply.ok();
        }
        if (target.equals("milrec_template"))
            return template(request);
        if (target.equals("milrec_template_list"))
            return templateList();

        for (Part part : server.parts)
        {
            Reply reply = part.answer(session, target, request);
            if (reply != null)
                return reply;
        }
        return null;
    }

    // ---- circulation -----------------------------------------------------------------------

    /**
     * The self-check kiosk (program myselfcheck) on the patron of this connection, as the desk's
     * targets keep it: the patron's blocks and scan, PIN, counts and tables, an item's look-up and
     * check-out (a check-out's warning: type 0, none, unless the item waits for another's hold), and
     * the item last checked out. The tables go by rows ("rows", then row0, row1...), as the kiosk
     * reads them. Null for a target it does not know.
     */
    private Reply selfCheck(Session session, String target, Map<String, Object> request)
    {
        // The kiosk sends every barcode as "b" barcode "|".
        String barcode = nz(str(request, "barcode")).trim().replaceAll("^b(.+)\\|$", "$1");
        String id = null;
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            if (e.getValue() != null && barcode.length() > 0 && barcode.equalsIgnoreCase(nz(varField(e.getValue(), "b"))))
                id = e.getKey();
        }
        List<String> patron = session.patron != null ? data.records.get(session.patron) : null;
        if (target.equals("myselfcheck_initialize"))
            // The due slip layout it sends is the login's options, which dueSlip reads.
            return Reply.ok();
        if (target.equals("myselfcheck_patronblocked"))
        {
            if (str(request, "barcode") == null)
                id = data.key(str(request, "prec_id"));
            return id == null || !id.startsWith("p") ? Reply.error("Barcode " + barcode + " not found") : PatronLogsAndFtp.blocked(data, id);
        }
        if (target.equals("myselfcheck_scanpatron"))
        {
            session.circMode = "checkout";
            session.checkoutMode = "checkout";
            Map<String, Object> scan = new java.util.HashMap<String, Object>(request);
            scan.put("barcode", barcode);
            return scanBarcode(session, scan, false);
        }
        if (target.equals("getwarning"))
            return session.heldItem != null ? null : new Reply().put("target", "getwarning").put("status", "done").put("type", "0");
        if (patron == null && target.matches("myselfcheck_(patronhaspinfield|validatepin|getpatroninfo|getcheckedoutitems"
                                             + "|getholds|getcharges|validatecheckoutitem|checkoutitem)"))
            return Reply.error("No patron has been selected");
        String pin = patron != null ? nz(varField(patron, "=")) : "";
        if (target.equals("myselfcheck_patronhaspinfield"))
            return Reply.ok().put("haspin", String.valueOf(pin.length() > 2));
        if (target.equals("myselfcheck_validatepin"))
            return Reply.ok().put("valid", String.valueOf(pin.length() > 2
                                  && jcrypt.Jcrypt.crypt(pin.substring(0, 2), nz(str(request, "pin"))).equals(pin)));
        if (target.equals("myselfcheck_getpatroninfo"))
        {
            Reply counts = new Reply();
            patronCounts(counts, session.patron);
            int renewable = 0;
            for (String item : data.itemsOf(session.patron))
                renewable += getField(data.records.get(item), "64") != null && !heldByOther(item, session.patron) ? 1 : 0;
            return Reply.ok().put("checked_out", counts.get("checkedoutcount")).put("nbr_renewable", renewable)
                             .put("overdue", counts.get("oduecount")).put("holds", counts.get("holdcount"))
                             .put("ready_for_pickup", counts.get("pickupcount")).put("homelib", nz(getField(patron, "53")).trim());
        }
        List<List<String>> rows = new ArrayList<List<String>>();
        if (target.equals("myselfcheck_getcheckedoutitems"))
        {
            for (String item : data.itemsOf(session.patron))
            {
                String due = getField(data.records.get(item), "64");
                if (due != null && due.length() >= 8)
                    rows.add(Arrays.asList(itemTitle(data.records.get(item)), due, item, nz(varField(data.records.get(item), "v")), due));
            }
            return rowTable("TITLE|DUE DATE|_recnum|_volume|_duedate", "title|calendar1|_recnum|_volume|_duedate", rows);
        }
        if (target.equals("myselfcheck_getholds"))
        {
            boolean cancel = "true".equals(data.eo("patron_can_canhold", null));
            for (String[] hold : patronLines("holds", "hold", session.patron, 10))
            {
                List<String> held = data.records.get(hold[1]);
                String title = held == null ? "" : hold[1].startsWith("b") ? titleOf(held) : itemTitle(held);
                List<String> row = new ArrayList<String>(Arrays.asList(title, holdStatus(hold[5]), "", hold[1]));
                if (cancel)
                    row.add(0, "false");
                rows.add(row);
            }
            return rowTable((cancel ? " |" : "") + "TITLE|STATUS|_volume|_recnum", (cancel ? "checkbox|" : "") + "title|status|_volume|_recnum", rows);
        }
        if (target.equals("myselfcheck_getcharges"))
        {
            for (String[] fine : patronLines("fines", "fine", session.patron, 9))
            {
                List<String> item = data.records.get(fine[2]);
                rows.add(Arrays.asList(item != null ? itemTitle(item) : fine[7], money(CentralServer.parseInt(fine[5], 0)),
                                       item != null ? nz(varField(item, "v")) : "", fine[1], fine[3]));
            }
            return rowTable("TITLE|AMT OWED|_volume|_invoice|_status", "title|amount|_volume|_invoice|status", rows);
        }
        List<String> item = id != null && id.startsWith("i") ? data.records.get(id) : null;
        if (target.equals("myselfcheck_gettitlecallnbr") || target.equals("myselfcheck_validatecheckoutitem")
            || target.equals("myselfcheck_checkoutitem"))
        {
            if (item == null)
                return Reply.error("Item " + barcode + " not found");
            String borrower = borrower(item);
            String due = nz(getField(item, "64"));
            if (target.equals("myselfcheck_gettitlecallnbr"))
                return Reply.ok().put("title", itemTitle(item)).put("callnbr", callNumber(item)).put("volume", nz(varField(item, "v")));
            if (target.equals("myselfcheck_validatecheckoutitem"))
                return (borrower != null && !borrower.equals(session.patron) ? Reply.error("Item " + barcode + " is checked out to another patron") : Reply.ok())
                    .put("patron_scanned", "false").put("co_by_patron", String.valueOf(session.patron.equals(borrower)))
                    .put("overdue", String.valueOf(borrower != null && due.compareTo(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())) < 0));
            // An item the patron has already (co_by_patron) is lent again: renewed.
            session.circMode = session.patron.equals(borrower) ? "renew" : "checkout";
            Reply refused = circulate(session, id, barcode);
            return refused != null ? refused : Reply.ok().put("recnum", id);
        }
        if (target.equals("myselfcheck_getiteminfo"))
        {
            if (session.currentItems.isEmpty())
                return Reply.error("No item has been checked out");
            id = session.currentItems.get(session.currentItems.size() - 1);
            item = data.records.get(id);
            String due = nz(getField(item, "64"));
            return Reply.ok().put("title", itemTitle(item)).put("volume", nz(varField(item, "v"))).put("duedate", due)
                             .put("dueslip_data", due.length() < 8 ? "" : dueSlip(session, item, shortDate(due))).put("barcode", nz(varField(item, "b")));
        }
        return null;
    }

    /** A table by rows: names, coltypes, rows, then row0, row1... */
    private static Reply rowTable(String names, String types, List<List<String>> rows)
    {
        Reply reply = Reply.ok().put("names", names).put("coltypes", types).put("rows", rows.size());
        for (int row = 0; row < rows.size(); row++)
            reply.list("row" + row, rows.get(row));
        return reply;
    }

    /**
     * The items checked out or renewed on this connection since its patron came up (getcurrentitems),
     * as a table by columns, each with its patron's record number and check digit (_precid, whose due slip it is); an item
     * checked in since then is left out.
     */
    private Reply currentItems(Session session)
    {
        List<String> barcodes = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> dueDates = new ArrayList<String>();
        List<String> denseDates = new ArrayList<String>();
        List<String> recnums = new ArrayList<String>();
        List<String> slips = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> patrons = new ArrayList<String>();
        for (String id : session.currentItems)
        {
            List<String> item = data.records.get(id);
            String due = item != null ? getField(item, "64") : null;
            if (item == null || borrower(item) == null || due == null || due.length() < 8)
                continue;
            barcodes.add(nz(varField(item, "b")));
            titles.add(itemTitle(item));
            dueDates.add(shortDate(due));
            denseDates.add(due);
            recnums.add(id);
            slips.add(dueSlip(session, item, dueDates.get(dueDates.size() - 1)));
            List<String> patron = data.records.get(borrower(item));
            names.add(patron != null ? nz(varField(patron, "n")) : "");
            patrons.add(borrower(item) + AcqAndAdmin.checkDigit(borrower(item).substring(1)));
        }
        return Reply.ok().put("names", "BARCODE|TITLE|DUE DATE|_duedate|_recnum|_dueslip_data|_patron_name|_precid")
                         .put("coltypes", "barcode|title|duedate|_duedate|_recnum|_dueslip_data|_patron_name|_precid")
                         .list("BARCODE", barcodes).list("TITLE", titles).list("DUE DATE", dueDates)
                         .list("_duedate", denseDates).list("_recnum", recnums).list("_dueslip_data", slips)
                         .list("_patron_name", names).list("_precid", patrons);
    }

    /**
     * An item's due slip lines, "label|value|...", in the order and widths of the login's due slip layout
     * (options DueslipVarfldsToDisplay and DueslipFixfldsToDisplay: rectype,field,order,width groups joined
     * by ':', the client's defaults where unset); the due date is the loan's (fixed field 64 here).
     */
    private String dueSlip(Session session, List<String> item, String due)
    {
        Map<String, String> options = new LinkedHashMap<String, String>();
        for (String option : data.values("login " + session.username, "option"))
            options.put(option.split("\\|", 2)[0], option.substring(option.indexOf('|') + 1));
        Map<String, String> labels = new LinkedHashMap<String, String>();
        String[] names = { "t", "Title", "a", "Author", "c", "Call Number", "b", "Barcode", "65", "Due Date", "v", "Volume",
                           "79", "Item Location", "58", "Copy No." };
        for (int n = 0; n < names.length; n += 2)
            labels.put(names[n], names[n + 1]);
        String link = Data.field(item, "^:b");
        List<String> bib = link != null ? data.records.get("b" + link) : null;
        java.util.TreeMap<Integer, String> lines = new java.util.TreeMap<Integer, String>();
        String varflds = options.get("DueslipVarfldsToDisplay"), fixflds = options.get("DueslipFixfldsToDisplay");
        for (String group : ((varflds != null ? varflds : "b,t,1,25:i,b,2,25") + ":" + (fixflds != null ? fixflds : "i,65,3,25")).split(":"))
        {
            String[] g = group.split(",");
            if (g.length < 4 || !labels.containsKey(g[1]))
                continue;
            List<String> record = g[0].equals("b") && bib != null ? bib : item;
            String value = g[1].equals("65") ? due : g[1].matches("[0-9]+") ? getField(record, g[1]) : varField(record, g[1]);
            int width = CentralServer.parseInt(g[3], 25);
            if (value != null && value.trim().length() > 0)
                lines.put(CentralServer.parseInt(g[2], 0), labels.get(g[1]) + "|" + (value.length() > width ? value.substring(0, width) : value));
        }
        return String.join("|", lines.values());
    }

    /**
     * The items checked in on this connection since the check-in table was last cleared, as a
     * table by columns: barcode, title, the patron who had the item (name, and number without its
     * 'p' in _patron), the item's location and the overdue fine its check-in assessed (what it
     * still owes, and its invoice in _invoice).
     */
    private Reply checkedInItems(Session session)
    {
        List<String> barcodes = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        List<String> locations = new ArrayList<String>();
        List<String> recnums = new ArrayList<String>();
        List<String> patrons = new ArrayList<String>();
        List<String> locationCodes = new ArrayList<String>();
        List<String> amounts = new ArrayList<String>();
        List<String> invoices = new ArrayList<String>();
        for (String entry : session.checkedIn)
        {
            String[] tokens = entry.split("\\|", 3);
            List<String> item = data.records.get(tokens[0]);
            if (item == null)
                continue;
            String patron = tokens.length > 1 ? tokens[1] : "";
            List<String> patronRecord = patron.length() > 0 ? data.records.get(patron) : null;
            barcodes.add(nz(varField(item, "b")));
            titles.add(itemTitle(item));
            names.add(patronRecord != null ? nz(varField(patronRecord, "n")) : "");
            locations.add(codeDescription("79", nz(getField(item, "79"))));
            recnums.add(tokens[0]);
            patrons.add(patron.length() > 0 ? patron.substring(1) : "");
            locationCodes.add(nz(getField(item, "79")));
            String invoice = tokens.length > 2 ? tokens[2] : "";
            long owed = 0;
            for (String[] fine : patronLines("fines", "fine", patron, 8))
                owed += fine[1].equals(invoice) ? CentralServer.parseInt(fine[5], 0) : 0;
            amounts.add(money(owed));
            invoices.add(invoice);
        }
        return Reply.ok().put("names", "BARCODE|TITLE|PATRON|LOCATION|FINE|_recnum|_title|_patron|_location|_invoice")
                         .put("coltypes", "barcode|title|names|location|amount|_recnum|_title|_patron|_location|_invoice")
                         .list("BARCODE", barcodes).list("TITLE", titles).list("PATRON", names)
                         .list("LOCATION", locations).list("FINE", amounts).list("_recnum", recnums).list("_title", titles)
                         .list("_patron", patrons).list("_location", locationCodes).list("_invoice", invoices);
    }

    /**
     * Renews an item checked out to the patron of this connection (renewitem): the new due date is
     * the one sent in date, else the loan rule's. The reply carries it in _duedate; a refusal has
     * a message and a shortmessage for the table's status column.
     */
    private Reply renewItem(Session session, Map<String, Object> request)
    {
        String id = nz(str(request, "_recnum")).trim().toLowerCase();
        if (id.length() == 0)
            id = recnum(request);
        List<String> item = data.records.get(id);
        if (item == null || !id.startsWith("i"))
            return Reply.error("Item " + id + " does not exist").put("shortmessage", "NOT FOUND");
        String borrower = borrower(item);
        if (borrower == null || (session.patron != null && !borrower.equals(session.patron)))
            return Reply.error("Item " + id + " is not checked out to this patron").put("shortmessage", "NOT CHECKED OUT");
        if (lockedByOther(session, id))
            return Reply.error("Item " + id + " is in use by " + data.locks.get(id).username).put("shortmessage", "IN USE");
        String date = nz(str(request, "date")).trim();
        String due = date.length() == 14 ? date : loanDueDate(id, borrower);
        lend(id, borrower, due);
        if (!session.currentItems.contains(id))
            session.currentItems.add(id);
        // with the item's due slip lines, for the slip the desk prints or e-mails
        return Reply.ok().put("recnum", id).put("_duedate", due).put("message", "RENEWED")
                    .put("dueslip_data", dueSlip(session, data.records.get(id), shortDate(due)));
    }

    /**
     * Checking in an overdue item assesses its overdue fine (charge type 2) on the patron who had
     * it: the days past its due date, when more than the grace days ([circeos] fine_grace_days),
     * times its loan rule's overdue fine, counted to the day it is checked in (yyyyMMdd: Check In's
     * Backdate; null for today). Returns the fine's invoice, "" when none.
     */
    private String overdueFine(String id, String patron, String checkedIn)
    {
        List<String> item = data.records.get(id);
        String due = getField(item, "64");
        long days = due == null ? 0 : java.time.temporal.ChronoUnit.DAYS.between(
            java.time.LocalDate.parse(due.substring(0, 8), java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
            checkedIn != null ? java.time.LocalDate.parse(checkedIn, java.time.format.DateTimeFormatter.BASIC_ISO_DATE) : java.time.LocalDate.now());
        long amount = days * data.loanRuleValue(data.loanRule(item, data.records.get(patron)), 4);
        if (days <= CentralServer.parseInt(data.setting("circeos", "fine_grace_days", "0"), 0) || amount <= 0)
            return "";
        return FinesPaidLog.addFine(data, patron, id, 2, amount, null);
    }

    /** The due date the item's loan rule gives it lent today to the patron: its loan days later, at 23:59. */
    String loanDueDate(String id, String patron)
    {
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DATE, data.loanDays(data.loanRule(data.records.get(id), data.records.get(patron))));
        return new SimpleDateFormat("yyyyMMdd").format(due.getTime()) + "235900";
    }

    /** The patron an item is checked out to (its patron link), or null. */
    private static String borrower(List<String> item)
    {
        for (String line : item)
        {
            if (line.startsWith("^:p"))
                return line.substring(2);
        }
        return null;
    }

    /** The title of an item's bibliographic record, or "". */
    private String itemTitle(List<String> item)
    {
        for (String line : item)
        {
            if (line.startsWith("^:b") && data.records.get(line.substring(2)) != null)
                return titleOf(data.records.get(line.substring(2)));
        }
        return "";
    }

    /**
     * Links an item to a patron with a due date (check-out, renewal), or takes away its patron
     * link and due date when the patron is null (check-in).
     */
    void lend(String id, String patron, String due)
    {
        List<String> old = data.records.get(id);
        List<String> fields = new ArrayList<String>();
        for (String line : old)
        {
            if (!line.startsWith("^:p") && !line.startsWith("64:"))
                fields.add(line);
        }
        if (patron != null)
        {
            setField(fields, "64", due);
            fields.add("^:" + patron);
        }
        stamp(fields, old);
        data.records.put(id, fields);
    }

    /**
     * What a scanned item barcode does in the mode of the connection: check-in takes the item back
     * from whoever had it; with a patron up, check-out lends it to the patron and renewal renews
     * it. Returns the error reply of a refusal, else null.
     */
    private Reply circulate(Session session, String id, String barcode)
    {
        List<String> item = data.records.get(id);
        String borrower = borrower(item);
        if (lockedByOther(session, id))
            return scanError("Item " + barcode + " is in use by " + data.locks.get(id).username);
        Reply virtual = InnReachItems.scanned(data, session, id);
        if (virtual != null)
            return virtual;
        if ("checkin".equals(session.circMode))
            return checkIn(session, id, true, true);
        if ("renew".equals(session.circMode))
        {
            if (borrower == null || (session.patron != null && !borrower.equals(session.patron)))
                return scanError("Item " + barcode + " is not checked out to " + (session.patron != null ? "this patron" : "anyone"));
            lend(id, borrower, loanDueDate(id, borrower));
            if (!session.currentItems.contains(id))
                session.currentItems.add(id);
            System.out.println("renewed " + id + " for " + borrower);
            return null;
        }
        if (session.circMode != null && session.circMode.startsWith("usecount:"))
        {
            // In-house use: the item's use-count field (usecountincrementfld) goes up by one.
            String fixnum = session.circMode.substring("usecount:".length());
            setField(item, fixnum, String.valueOf(CentralServer.parseInt(getField(item, fixnum), 0) + 1));
            if (!session.currentItems.contains(id))
                session.currentItems.add(id);
            return null;
        }
        if (session.patron == null)
            return null;
        if (borrower != null && !borrower.equals(session.patron))
            return scanError("Item " + barcode + " is checked out to another patron");
        if (borrower != null)
            return scanError("Item " + barcode + " is already checked out to this patron");
        // An item trapped for a hold fills the hold when its patron takes it; for another patron
        // the operator is asked first (getwarning).
        String hold = trappedHold(id);
        if (hold != null && !hold.startsWith(session.patron + "|"))
        {
            session.heldItem = id;
            return new Reply().put("status", "warning").put("recnum", id);
        }
        if (hold != null)
            endTrap(id, hold, true);
        checkOut(session, id);
        return null;
    }

    /**
     * Checks an item in as the desk does: the patron who had it is fined when it is overdue (with
     * fines), it is no longer lent, and a waiting hold traps it (with holds). Returns the hold's
     * warning reply, or null.
     */
    Reply checkIn(Session session, String id, boolean fines, boolean holds)
    {
        String borrower = borrower(data.records.get(id));
        String invoice = borrower != null && fines ? overdueFine(id, borrower, session.backdate) : "";
        if (invoice.length() > 0 && session.waiveCheckinFines != null)
        {
            // Waived as it is assessed, as Waive Charges waives a charge.
            Map<String, Object> waiver = new java.util.HashMap<String, Object>();
            waiver.put("_invoice", invoice);
            waiver.put("amount", "0");
            waiver.put("waive", "y");
            waiver.put("initials", session.waiveCheckinFines.isEmpty() ? nz(session.initials) : session.waiveCheckinFines);
            answerTarget(session, "payfines", waiver);
        }
        lend(id, null, null);
        session.checkedIn.add(id + "|" + nz(borrower) + "|" + invoice);
        System.out.println("checked in " + id + (borrower != null ? " from " + borrower : ""));
        return holds ? DeskJobs.trapHold(data, session, id) : null;
    }

    /**
     * Lends the item to the patron up, due on the date chosen for the patron's check-outs or by its
     * loan rule; a rental item charges the patron its rental charge.
     */
    void checkOut(Session session, String id)
    {
        lend(id, session.patron, session.reuseDueDate != null ? session.reuseDueDate : loanDueDate(id, session.patron));
        session.currentItems.add(id);
        long rental = rentalCharge(id);
        if (rental > 0)
            FinesPaidLog.addFine(data, session.patron, id, 7, rental, null);
        System.out.println("checked out " + id + " to " + session.patron);
    }

    /**
     * The hold of [holds] (its value) that an item is trapped for: the item is on the holdshelf or
     * in transit (status ! or t) and the hold, on the item or its bib, is no longer waiting. Null
     * when the item is trapped for none.
     */
    private String trappedHold(String id)
    {
        List<String> item = data.records.get(id);
        if (!"!".equals(getField(item, "88")) && !"t".equals(getField(item, "88")))
            return null;
        String bib = "b" + Data.field(item, "^:b");
        for (String hold : data.values("holds", "hold"))
        {
            String[] h = Arrays.copyOf(hold.split("\\|", -1), 6);
            if (!"0".equals(h[5]) && (id.equals(h[1]) || bib.equals(h[1])))
                return hold;
        }
        return null;
    }

    /**
     * Ends an item's trap for a hold: the hold is filled (gone from [holds]) or waits again
     * (status 0), and the item's status is available again.
     */
    private void endTrap(String id, String hold, boolean filled)
    {
        List<String> lines = new ArrayList<String>(data.lines("holds"));
        int at = lines.indexOf("hold=" + hold);
        String[] h = hold.split("\\|", -1);
        h[5] = "0";
        if (filled)
        {
            lines.remove(at);
            DeskAndParameters.holdGone(data, h);
        }
        else
            lines.set(at, "hold=" + String.join("|", h));
        data.replace("holds", lines);
        setField(data.records.get(id), "88", "-");
        System.out.println("hold of " + h[0] + " on " + h[1] + (filled ? " filled by check-out of " : " waits again, trapped item checked out: ") + id);
    }

    /**
     * The operator's answer about an item trapped for another patron's hold (getwarning): first
     * the question, then on "yes" the item is checked out to the patron up and the hold waits for
     * another item; any other answer checks nothing out.
     */
    private Reply heldItemCheckout(Session session, Map<String, Object> request)
    {
        String id = session.heldItem;
        String hold = trappedHold(id);
        String answer = str(request, "value");
        if (answer == null && hold != null)
        {
            String[] h = hold.split("\\|", -1);
            List<String> patron = data.records.get(h[0]);
            String name = patron != null ? nz(varField(patron, "n")) + " " + nz(varField(patron, "b")) : h[0];
            List<String> message = new ArrayList<String>();
            message.add(("!".equals(getField(data.records.get(id), "88")) ? "ON HOLDSHELF for " : "IN TRANSIT for ") + name);
            message.add("Check out to this patron anyway?");
            return new Reply().put("target", "getwarning").put("status", "ok").put("type", "yesorno")
                              .put("authenticate", "no").list("message", message);
        }
        session.heldItem = null;
        if (!"yes".equals(answer))
            return new Reply().put("target", "getwarning").put("status", "abort");
        if (hold != null)
            endTrap(id, hold, false);
        checkOut(session, id);
        return new Reply().put("target", "getwarning").put("status", "done");
    }

    /** Whether a patron other than the one given holds the item or its bib ([holds]). */
    private boolean heldByOther(String id, String patron)
    {
        String bib = "b" + Data.field(data.records.get(id), "^:b");
        for (String hold : data.values("holds", "hold"))
        {
            String[] h = hold.split("\\|", -1);
            if (!h[0].equals(patron) && (h[1].equals(id) || h[1].equals(bib)))
                return true;
        }
        return false;
    }

    /** A refused scan: the client shows the lines of the message list. */
    static Reply scanError(String message)
    {
        return new Reply().put("status", "error").list("message", java.util.Collections.singletonList(message));
    }

    /**
     * The items checked out to the patron of this connection, as a table by columns: a box to
     * select each, its row number (index, which the desk renumbers as items leave), barcode, title,
     * status (CLAIMS RETURNED for an item claimed returned, status z; OVERDUE when the due date has
     * passed), due date, call number and location (its description in
     * [fixcodes] 79), and the hidden record number, due date, status and whether the loan is hourly
     * (none is). Limited to those recalled (getrecall), only those another patron holds (a hold of
     * [holds] on the item or its bib); to the overdue ones (getodue).
     */
    private Reply checkedOut(Session session, String target)
    {
        if (session.patron == null)
            return Reply.error("No patron has been selected");
        List<String> boxes = new ArrayList<String>();
        List<String> indexes = new ArrayList<String>();
        List<String> barcodes = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> statuses = new ArrayList<String>();
        List<String> dueDates = new ArrayList<String>();
        List<String> callNumbers = new ArrayList<String>();
        List<String> locations = new ArrayList<String>();
        List<String> recnums = new ArrayList<String>();
        List<String> hourly = new ArrayList<String>();
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (String id : data.itemsOf(session.patron))
        {
            List<String> item = data.records.get(id);
            String due = getField(item, "64");
            if (due == null || due.length() < 8 || target.equals("getrecall") && !heldByOther(id, session.patron)
                || target.equals("getodue") && due.compareTo(now) >= 0)
                continue;
            boxes.add("");
            indexes.add(String.valueOf(boxes.size()));
            barcodes.add(nz(varField(item, "b")));
            String title = "";
            for (String line : item)
            {
                if (line.startsWith("^:b") && data.records.get(line.substring(2)) != null)
                    title = titleOf(data.records.get(line.substring(2)));
            }
            titles.add(title);
            statuses.add("z".equals(getField(item, "88")) ? "CLAIMS RETURNED" : due.compareTo(now) < 0 ? "OVERDUE" : "");
            hourly.add("false");
            dueDates.add(due);
            callNumbers.add(callNumber(item));
            locations.add(codeDescription("79", nz(getField(item, "79"))));
            recnums.add(id);
        }
        return Reply.ok().put("names", "RENEW|#|BARCODE|TITLE|STATUS|DUE DATE|CALL #|LOCATION|_recnum|_duedate|_status|_hourly")
                         .put("coltypes", "checkbox|index|barcode|title|status|calendar1|callno|location|_recnum|_duedate|_status|_hourly")
                         .list("RENEW", boxes).list("#", indexes).list("BARCODE", barcodes).list("TITLE", titles).list("STATUS", statuses)
                         .list("DUE DATE", dueDates).list("CALL #", callNumbers).list("LOCATION", locations)
                         .list("_recnum", recnums).list("_duedate", dueDates).list("_status", statuses).list("_hourly", hourly);
    }

    /**
     * The holds of the patron of this connection ([holds] hold=patron|record held|date placed|
     * pickup location|not wanted after|status|note|pickup by|not needed before|limit location), as a
     * table by columns: number, title, status, pickup location and not-wanted-after date, and the
     * hidden fields the Holds tab reads (its Modify Holds), the dates as a record's holds tab shows
     * them (not needed before: the date placed; pickup by: the not-wanted-after date, unless set). Status
     * codes: 0 on hold, t in transit, b, j or i ready for pickup. No patron, or none held: no rows.
     * Limited to those ready for pickup (holdsforpickup), only those.
     */
    private Reply holds(Session session, boolean readyOnly)
    {
        List<String> indexes = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> statuses = new ArrayList<String>();
        List<String> pickups = new ArrayList<String>();
        List<String> notWanted = new ArrayList<String>();
        List<String> recnums = new ArrayList<String>();
        List<String> patrons = new ArrayList<String>();
        List<String> placed = new ArrayList<String>();
        List<String> pickupCodes = new ArrayList<String>();
        List<String> notes = new ArrayList<String>();
        List<String> holdStatuses = new ArrayList<String>();
        List<String> cancelable = new ArrayList<String>();
        List<String> notNeeded = new ArrayList<String>();
        List<String> pickupBy = new ArrayList<String>();
        List<String> limits = new ArrayList<String>();
        for (String[] hold : patronLines("holds", "hold", session.patron, 10))
        {
            if (readyOnly && !holdStatus(hold[5]).startsWith("READY"))
                continue;
            List<String> held = data.records.get(hold[1]);
            indexes.add(String.valueOf(indexes.size() + 1));
            titles.add(held == null ? "" : hold[1].startsWith("b") ? titleOf(held) : itemTitle(held));
            statuses.add(holdStatus(hold[5]));
            pickups.add(codeDescription("79", hold[3]));
            notWanted.add(hold[4]);
            recnums.add(hold[1]);
            patrons.add(hold[0]);
            placed.add(hold[2]);
            pickupCodes.add(hold[3]);
            notes.add(hold[6]);
            holdStatuses.add(hold[5]);
            cancelable.add("true");
            notNeeded.add(hold[8].isEmpty() ? hold[2] : hold[8]);
            pickupBy.add(hold[7].isEmpty() ? hold[4] : hold[7]);
            limits.add(hold[9]);
        }
        return Reply.ok().put("names", "#|TITLE|STATUS|PICKUP AT|NOT WANTED AFTER|_recnum|_patron|_dateplaced|_pickup"
                                       + "|_datenna|_datennb|_datedpu|_limloc|_holdnote|_holdstatus|_cancelable")
                         .put("coltypes", "index|title|status|pickup|calendar1|_recnum|_patron|_dateplaced|_pickup"
                                          + "|_datenna|_datennb|_datedpu|_limloc|_holdnote|_holdstatus|_cancelable")
                         .list("#", indexes).list("TITLE", titles).list("STATUS", statuses).list("PICKUP AT", pickups)
                         .list("NOT WANTED AFTER", notWanted).list("_recnum", recnums).list("_patron", patrons)
                         .list("_dateplaced", placed).list("_pickup", pickupCodes).list("_datenna", notWanted)
                         .list("_datennb", notNeeded).list("_datedpu", pickupBy).list("_limloc", limits)
                         .list("_holdnote", notes).list("_holdstatus", holdStatuses).list("_cancelable", cancelable);
    }

    static String holdStatus(String code)
    {
        if (code.equals("b") || code.equals("j") || code.equals("i"))
            return "READY FOR PICKUP";
        if (code.equals("t"))
            return "IN TRANSIT";
        return "ON HOLD";
    }

    /**
     * The fines of the patron of this connection ([fines] fine=patron|invoice|item record|charge
     * type|amount billed|amount owed|date assessed|reason|location, amounts in cents), as a table by columns in the
     * order the Fines tab reads them: date, status, title (a charge on no item: its reason), location (the item's, or
     * the charge's), amount billed, amount owed,
     * then invoice, record number, title and charge type hidden. Charge types: 1 manual, 2 overdue,
     * 3 replacement. No patron, or no fines: no rows.
     */
    private Reply fines(Session session)
    {
        List<String> dates = new ArrayList<String>();
        List<String> statuses = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> locations = new ArrayList<String>();
        List<String> billed = new ArrayList<String>();
        List<String> owed = new ArrayList<String>();
        List<String> invoices = new ArrayList<String>();
        List<String> recnums = new ArrayList<String>();
        List<String> normTitles = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        for (String[] fine : patronLines("fines", "fine", session.patron, 9))
        {
            List<String> item = data.records.get(fine[2]);
            String type = fine[3];
            dates.add(fine[6]);
            statuses.add(type.equals("1") ? "MANUAL CHARGE" : type.equals("2") ? "OVERDUE" : type.equals("3") ? "REPLACEMENT" : "CHARGE");
            titles.add(item != null ? itemTitle(item) : fine[7]);
            locations.add(codeDescription("79", item != null ? nz(getField(item, "79")) : fine[8]));
            billed.add(money(CentralServer.parseInt(fine[4], 0)));
            owed.add(money(CentralServer.parseInt(fine[5], 0)));
            invoices.add(fine[1]);
            recnums.add(fine[2]);
            normTitles.add(item != null ? itemTitle(item).toLowerCase() : "");
            types.add(type);
        }
        return Reply.ok().put("names", "DATE|STATUS|TITLE|LOCATION|AMT BILLED|AMT OWED|_invoice|_recnum|_normtitle|_status")
                         .put("coltypes", "calendar1|status|title|location|amount|amount|_invoice|_recnum|_normtitle|_status")
                         .list("DATE", dates).list("STATUS", statuses).list("TITLE", titles).list("LOCATION", locations)
                         .list("AMT BILLED", billed).list("AMT OWED", owed).list("_invoice", invoices)
                         .list("_recnum", recnums).list("_normtitle", normTitles).list("_status", types);
    }

    /** The values of key in a section that belong to a patron (first field), split into n fields. */
    private List<String[]> patronLines(String section, String key, String patron, int n)
    {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : data.values(section, key))
        {
            String[] tokens = java.util.Arrays.copyOf(line.split("\\|", -1), n);
            for (int i = 0; i < n; i++)
                tokens[i] = nz(tokens[i]);
            if (patron != null && tokens[0].equals(patron))
                lines.add(tokens);
        }
        return lines;
    }

    /**
     * The counts the patron's tabs show, for the reply that brings a patron up: items checked out
     * and overdue, holds and those ready for pickup, the fines owed and the ILL requests.
     */
    private void patronCounts(Reply reply, String patron)
    {
        int checkedOut = 0;
        int overdue = 0;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (String id : data.itemsOf(patron))
        {
            String due = getField(data.records.get(id), "64");
            if (due == null)
                continue;
            checkedOut++;
            if (due.compareTo(now) < 0)
                overdue++;
        }
        int pickup = 0;
        List<String[]> holds = patronLines("holds", "hold", patron, 7);
        for (String[] hold : holds)
        {
            if (holdStatus(hold[5]).startsWith("READY"))
                pickup++;
        }
        long owed = 0;
        for (String[] fine : patronLines("fines", "fine", patron, 7))
            owed += CentralServer.parseInt(fine[5], 0);
        // the patron's interlibrary-loan requests (the ILL tab)
        int ills = IllRequests.ofPatron(data, patron).size();
        reply.put("checkedoutcount", checkedOut).put("oduecount", overdue)
             .put("holdcount", holds.size()).put("pickupcount", pickup).put("finecount", money(owed)).put("illcount", ills)
             .put("innreachcount", InnReachItems.count(data, patron)).put("bookingcount", Bookings.count(data, patron));
    }

    /**
     * Searches an index (NDX) file by code or by description (search_ndx_code, search_ndx_desc):
     * its [ndx TYPE] lines "code|record number|accounting unit|description" in the order of what
     * is searched; the chunk of chunk_size entries "code|description|record number" around the
     * first one at or after the search term, and in match_addr the place (from 1) of the one that
     * equals or starts with it, 0 when none does.
     */
    private Reply searchNdx(Map<String, Object> request, boolean byDesc)
    {
        String type = data.settings("ndxfiles").get(nz(str(request, "ndx_type")));
        if (type == null)
            return Reply.error("No index file number " + str(request, "ndx_type"));
        final int field = byDesc ? 3 : 0;
        List<String[]> entries = new ArrayList<String[]>();
        List<String> lines = data.lines("ndx " + type);
        for (String line : lines != null ? lines : new ArrayList<String>())
            entries.add(java.util.Arrays.copyOf(line.split("\\|", -1), 4));
        java.util.Collections.sort(entries, new java.util.Comparator<String[]>() {
            public int compare(String[] a, String[] b)
            {
                return nz(a[field]).compareToIgnoreCase(nz(b[field]));
            }
        });
        String term = nz(str(request, byDesc ? "ndx_desc" : "ndx_code")).toLowerCase();
        int chunk = Math.max(1, CentralServer.parseInt(str(request, "chunk_size"), 20));
        int at = 0;
        while (at < entries.size() && nz(entries.get(at)[field]).compareToIgnoreCase(term) < 0)
            at++;
        int match = at < entries.size() && nz(entries.get(at)[field]).toLowerCase().startsWith(term) ? at + 1 : 0;
        int first = Math.max(0, Math.min(at - chunk / 2, entries.size() - chunk));
        List<String> list = new ArrayList<String>();
        for (int i = first; i < entries.size() && list.size() < chunk; i++)
        {
            String[] entry = entries.get(i);
            list.add(nz(entry[0]) + "|" + nz(entry[3]) + "|" + nz(entry[1]));
        }
        return Reply.ok().put("count", entries.size()).put("match_addr", match).list(byDesc ? "desc_list" : "code_list", list);
    }

    /** An amount in cents in the form of [moneyfmt]: symbol, thousands separator, decimals. */
    private String money(long cents)
    {
        Map<String, String> fmt = data.settings("moneyfmt");
        int precision = CentralServer.parseInt(fmt.get("precision"), 2);
        long scale = (long) Math.pow(10, precision);
        String whole = String.format("%,d", Math.abs(cents) / scale).replace(",", nz(fmt.get("separator")));
        String fraction = precision > 0 ? nz(fmt.get("decimal"))
                          + String.format("%0" + precision + "d", Math.abs(cents) % scale) : "";
        return (cents < 0 ? "-" : "") + nz(fmt.get("symbol")) + whole + fraction;
    }

    /** The description of a code of a fixed field in [fixcodes], else the code. */
    String codeDescription(String fixnum, String code)
    {
        List<String> lines = data.lines("fixcodes");
        for (String line : lines != null ? lines : new ArrayList<String>())
        {
            String[] tokens = line.split("\\|", 3);
            if (tokens.length == 3 && tokens[0].equals(fixnum) && tokens[1].equals(code))
                return tokens[2];
        }
        return code;
    }

    /**
     * A scanned barcode: the patron or item record whose barcode field (tag b) holds it. A patron
     * becomes the patron of this connection, busied by it; an item (unless only looked up, getitem, or
     * scanned in SLS Collections) is circulated as the connection's mode says. The reply carries the record. A barcode no record
     * holds, or a refused item, is an error whose message is a list of lines. An item's warning
     * (scanWarning) comes first, unless the scan was answered already.
     */
    private Reply scanBarcode(Session session, Map<String, Object> request, boolean answered)
    {
        String barcode = nz(str(request, "barcode")).trim();
        boolean itemOnly = "true".equals(str(request, "getitem")) || "slscollections".equals(session.circMode);
        // A record number with its check digit (or 'a') after a '.' stands for the record's barcode.
        String keyed = barcode.startsWith(".") ? data.key(barcode) : null;
        // At Check Out with no patron up the desk asks for a patron: an item's barcode is no patron's.
        boolean patronOnly = !itemOnly && "checkout".equals(session.circMode) && "checkout".equals(session.checkoutMode) && session.patron == null;
        for (Map.Entry<String, List<String>> e : data.records.entrySet())
        {
            String id = e.getKey();
            List<String> fields = e.getValue();
            if (fields == null || !((id.startsWith("i") && !patronOnly) || (id.startsWith("p") && !itemOnly))
                || barcode.length() == 0 || !(barcode.equalsIgnoreCase(nz(varField(fields, "b"))) || id.equals(keyed)))
                continue;
            String warning = id.startsWith("i") && !answered ? scanWarning(session, request, id, keyed == null) : null;
            if (warning != null)
            {
                session.warnedScan = request;
                return Reply.ok().put(warning, "true");
            }
            if (id.startsWith("p"))
            {
                // The patron is read for update, so it is busied by this connection.
                if (lockedByOther(session, id))
                    return busy(id);
                data.locks.put(id, session);
                if (!id.equals(session.patron))
                    session.currentItems.clear();
                session.patron = id;
            }
            else if (!itemOnly)
            {
                // A check-in with the patron present and no patron up brings up the patron who had
                // the item, busied as a scanned patron is (its record goes with a hold's warning too);
                // an item that no patron has is refused there.
                String had = "checkin".equals(session.circMode) && session.checkinMode.contains("patronpresent")
                             && session.patron == null ? nz(borrower(fields)) : null;
                if ("".equals(had))
                    return scanError("Item " + barcode + " is not checked out");
                if (had != null && lockedByOther(session, had))
                    return busy(had);
                if (had != null)
                {
                    data.locks.put(had, session);
                    session.currentItems.clear();
                    session.patron = had;
                }
                // An ILL check-out (the desk asks for items only) lends to the patron up: none up, none to lend to.
                if ("checkout".equals(session.circMode) && "ill".equals(session.checkoutMode) && session.patron == null)
                    return scanError("No patron to check item " + barcode + " out to");
                // An item is checked out, checked in or renewed, as the connection's mode says.
                Reply refused = circulate(session, id, barcode);
                if (refused != null && had != null && "warning".equals(refused.get("status")))
                    patronCounts(refused.list("milrec_fldlist", recordLines(had, data.records.get(had))), had);
                if (refused != null)
                    return refused;
                fields = data.records.get(id);
            }
            // A check-in with the patron present and an ILL check-out set the patron up again (the
            // client reads the record of its reply as the patron's), so the reply carries the patron's record.
            String shown = id;
            if (id.startsWith("i") && !itemOnly && ("checkin".equals(session.circMode)
                && session.checkinMode.contains("patronpresent") || "checkout".equals(session.circMode)
                && "ill".equals(session.checkoutMode)) && session.patron != null
                && data.records.get(session.patron) != null)
            {
                shown = session.patron;
                fields = data.records.get(shown);
            }
            // SLS Collections' scans take the item's number with its check digit.
            Reply reply = Reply.ok().put("recnum", id + ("slscollections".equals(session.circMode) ? String.valueOf(AcqAndAdmin.checkDigit(id.substring(1))) : ""))
                .list("milrec_fldlist", recordLines(shown, fields));
            if (shown.startsWith("p"))
                patronCounts(reply, shown);
            return reply;
        }
        // At Check Out with no patron up the desk asks for a patron: a barcode no record has, of the
        // patrons' form (a patron's barcode of the data with its digits after the first as any
        // digits, as the offline desk tells a patron's barcode by its first digit), is a new patron's,
        // created on the fly where created_on_fly_fld's patron number is not negative; its value is
        // the barcode field's tag and the barcode. Otherwise (an item's, or a patron up) not found.
        String form = barcode.replaceAll("(?<=.)[0-9]", "9");
        if (patronOnly && keyed == null && barcode.length() > 0
            && CentralServer.parseInt((nz(data.eo("created_on_fly_fld", null)) + ":30:30").split(":")[1], 0) >= 0
            && data.records.entrySet().stream().anyMatch(e -> e.getKey().startsWith("p") && e.getValue() != null
                                                             && nz(varField(e.getValue(), "b")).replaceAll("(?<=.)[0-9]", "9").equals(form)))
            return new Reply().put("status", "patrononfly").put("value", "b" + barcode);
        return scanError("Barcode " + barcode + " not found");
    }

    /**
     * The warning an item's scan waits on for the operator's answer (proceedwithscanbarcode): its
     * barcode fails its check digit (barcode_checksum; a record number keyed, or validation turned
     * off, is not checked), or a rental item (one with a rental charge) is to be checked out. Null for none.
     */
    private String scanWarning(Session session, Map<String, Object> request, String id, boolean byBarcode)
    {
        String barcode = nz(str(request, "barcode")).trim();
        if (byBarcode && Boolean.parseBoolean(data.eo("barcode_checksum", null)) && !"true".equals(str(request, "no_barcode_validation"))
            && (!barcode.matches("[0-9]{2,}") || RecordEditorLookups.checkDigit(barcode.substring(0, barcode.length() - 1)) != barcode.charAt(barcode.length() - 1) - '0'))
            return "warn_bad_barcode";
        if (!"true".equals(str(request, "getitem")) && "checkout".equals(session.circMode) && session.patron != null
            && borrower(data.records.get(id)) == null && rentalCharge(id) > 0)
            return "warnrentalcharge";
        return null;
    }

    /** An item's rental charge: what its last rental charge (charge type 7) of [fines] billed, in cents; 0 for none. */
    private long rentalCharge(String id)
    {
        long amount = 0;
        for (String fine : data.values("fines", "fine"))
        {
            String[] t = fine.split("\\|", -1);
            if (t.length > 4 && t[2].equals(id) && t[3].equals("7"))
                amount = Long.parseLong(t[4]);
        }
        return amount;
    }

    /** A yyyyMMdd... date as the desk shows a due date: MM-dd-yy. */
    static String shortDate(String date)
    {
        return date.substring(4, 6) + "-" + date.substring(6, 8) + "-" + date.substring(2, 4);
    }

    /** A record as milrec_fldlist sends it: its ID (@record_id=), then its fields. */
    static List<String> recordLines(String id, List<String> fields)
    {
        List<String> lines = new ArrayList<String>();
        lines.add("@record_id=" + id);
        lines.addAll(fields);
        return lines;
    }

    /**
     * An item's call number (c) as the lists show it: a call number with subfields
     * ("|aDVD WEL|b0001") without their marks, as a MARC field's text is shown ("DVD WEL 0001").
     */
    static String callNumber(List<String> item)
    {
        return nz(varField(item, "c")).replaceAll("\\|[a-z0-9]", " ").trim();
    }

    /** The text of the first variable field with the tag, without MARC tag and subfield codes. */
    static String varField(List<String> fields, String tag)
    {
        for (String line : fields)
        {
            String[] tokens = line.split(":", 3);
            if (tokens.length == 3 && tokens[0].equals(tag))
            {
                String text = tokens[2];
                if (tokens[1].startsWith("-") && text.length() > 5)
                    text = text.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
                return text;
            }
        }
        return null;
    }

    static String titleOf(List<String> bib)
    {
        return nz(varField(bib, "t"));
    }

    // ---- records -------------------------------------------------------------------------

    /** The record ID as the data keys it: type letter and number, no check digit, leading '.' or campus (a virtual record's '@'). */
    private static String recnum(Map<String, Object> request)
    {
        String id = nz(str(request, "recnum")).trim().toLowerCase().replaceAll("@.*", "");
        if (id.startsWith("."))
            id = id.substring(1);
        return id;
    }

    private Reply busy(String id)
    {
        return Reply.busy(id, data.locks.get(id));
    }

    private boolean lockedByOther(Session session, String id)
    {
        Session holder = data.locks.get(id);
        return holder != null && holder != session;
    }

    private Reply readRecord(Session session, Map<String, Object> request)
    {
        String id = recnum(request);
        if (!data.records.containsKey(id))
            return Reply.error("Record " + id + " does not exist");
        List<String> fields = data.records.get(id);
        if (fields == null)
            return new Reply().put("status", "deleted").put("message", "Record " + id + " has been deleted");
        if (id.startsWith("p") && !id.equals(session.patron))
        {
            session.currentItems.clear();
            session.patron = id;
        }
        if ("w".equals(str(request, "op")))
        {
            if (lockedByOther(session, id))
                return busy(id);
            data.locks.put(id, session);
        }
        // The record carries one hold field (tag 8) a hold of [holds] on it, its elements each ended by
        // \001 as the client's HoldField reads them: patron and record numbers, date placed, not wanted
        // before (days), limit location, not wanted after, status, record type, pickup location, note.
        List<String> served = new ArrayList<String>(fields);
        for (String hold : data.values("holds", "hold"))
        {
            String[] h = java.util.Arrays.copyOf(hold.split("\\|", -1), 7);
            if (h[1].equals(id))
                served.add("8:" + Math.min(served.size() - fields.size() + 1, 127) + ":" + String.join("\001", h[0].substring(1),
                           h[1].substring(1), h[2], "", "", h[4], h[5], h[1].substring(0, 1), h[3], nz(h[6]), ""));
        }
        // A lent item carries its borrower's number (fixed field 66) from its patron link.
        String borrower = id.startsWith("i") ? borrower(fields) : null;
        if (borrower != null)
            served.add("66:" + borrower.substring(1));
        // A patron links to the items checked out to it: those that link to the patron.
        if (id.startsWith("p"))
        {
            served.removeIf(line -> line.startsWith("^:i"));
            for (String item : data.itemsOf(id))
                served.add("^:" + item);
        }
        return Reply.ok().list("milrec_fldlist", served);
    }

    private Reply updateRecord(Session session, Map<String, Object> request, boolean partial)
    {
        String id = recnum(request);
        List<String> fields = data.records.get(id);
        if (fields == null)
            return Reply.error("Record " + id + " does not exist");
        if (lockedByOther(session, id))
            return busy(id);

        List<String> sent = fieldLines(list(request, "milrec_fldlist"));
        List<String> updated;
        if (partial)
        {
            // Only the fields of one field group (tag) are replaced.
            String tag = nz(str(request, "tag"));
            updated = new ArrayList<String>();
            for (String line : fields)
            {
                if (!line.startsWith(tag + ":"))
                    updated.add(line);
            }
            updated.addAll(sent);
        }
        else
        {
            updated = sent;
        }
        stamp(updated, fields);
        data.records.put(id, updated);
        // A child-link record (item, order, check-in, digital item...) moved to other parents: the
        // parents it left no longer list it and those it joined do, as newRecord does for a new one.
        for (String line : "iocjld".indexOf(id.charAt(0)) >= 0 ? fields : new ArrayList<String>())
        {
            List<String> parent = line.startsWith("^:") && !updated.contains(line) ? data.records.get(line.substring(2)) : null;
            if (parent != null)
                parent.remove("^:" + id);
        }
        for (String line : "iocjld".indexOf(id.charAt(0)) >= 0 ? updated : new ArrayList<String>())
        {
            List<String> parent = line.startsWith("^:") ? data.records.get(line.substring(2)) : null;
            if (parent != null && !fields.contains(line) && !parent.contains("^:" + id))
                parent.add("^:" + id);
        }
        // A hold field (tag 8) the record carries that [holds] has on another record, the same patron's hold
        // placed on the same date (Transfer attached's selected holds), moves to this record.
        List<String> holds = data.lines("holds");
        for (String line : list(request, "milrec_fldlist"))
        {
            String[] e = line.startsWith("8:") ? line.substring(line.indexOf(':', 2) + 1).split("\001", -1) : new String[0];
            for (int i = 0; e.length > 2 && i < holds.size(); i++)
            {
                String[] h = holds.get(i).split("\\|", -1);
                if (h[0].equals("hold=p" + e[0]) && h[2].equals(e[2]) && !h[1].equals(id))
                    holds.set(i, holds.get(i).replaceFirst("\\|[^|]*", "|" + id));
            }
        }

        if (nz(str(request, "busystate")).startsWith("unbusy"))
            data.locks.remove(id);
        else if (!partial)
            data.locks.put(id, session);
        return Reply.ok().list("milrec_fldlist", updated);
    }

    private Reply newRecord(Session session, Map<String, Object> request)
    {
        String rectype = nz(str(request, "rectype"));
        if (rectype.length() == 0)
            rectype = recnum(request).substring(0, 1);
        String id = data.nextId(rectype);
        List<String> fields = fieldLines(list(request, "milrec_fldlist"));
        stamp(fields, null);
        data.records.put(id, fields);
        // The records the new one links to list it as well: for a child link (an item's, an order's
        // bib) the client writes only the new record and leaves its parent's side to the server.
        for (String line : fields)
        {
            List<String> parent = line.startsWith("^:") ? data.records.get(line.substring(2)) : null;
            if (parent != null && !parent.contains("^:" + id))
                parent.add("^:" + id);
        }
        // A record of an index file's type (a vendor, New Record's Vendor Record) joins its [ndx
        // TYPE] lines, "code|record number|accounting unit|name", where its code is looked up.
        List<String> ndx = data.settings("ndxfiles").containsValue(rectype) ? data.lines("ndx " + rectype) : null;
        if (ndx != null)
            ndx.add(nz(varField(fields, "c")).trim() + "|" + id.substring(rectype.length()) + "|0|" + nz(varField(fields, "t")));
        if (!nz(str(request, "busystate")).startsWith("unbusy"))
            data.locks.put(id, session);
        System.out.println("new record " + id + " by " + session.username);

        return Reply.ok().list("milrec_fldlist", recordLines(id, fields));
    }

    private Reply deleteRecord(Session session, Map<String, Object> request)
    {
        String id = recnum(request);
        if (data.records.get(id) == null)
            return Reply.error("Record " + id + " does not exist");
        if (lockedByOther(session, id))
            return busy(id);
        List<String> fields = data.records.put(id, null);
        data.locks.remove(id);
        System.out.println("deleted record " + id + " by " + session.username);
        // The linked records lose their link to it; a bib (resource, community, collection,
        // program) takes with it the attached records that no other record of its type holds.
        for (String line : fields)
        {
            List<String> linked = line.startsWith("^:") ? data.records.get(line.substring(2)) : null;
            if (linked != null && linked.remove("^:" + id) && "beukg".indexOf(id.charAt(0)) >= 0
                    && Data.field(linked, "^:" + id.charAt(0)) == null)
                deleteRecord(session, java.util.Collections.<String, Object>singletonMap("recnum", line.substring(2)));
        }
        return Reply.ok();
    }

    private Reply unbusyRecord(Session session, Map<String, Object> request)
    {
        String id = recnum(request);
        if (!data.records.containsKey(id))
            return Reply.error("Record " + id + " does not exist");
        if (nz(str(request, "busystate")).startsWith("unbusy") && data.locks.get(id) == session)
            data.locks.remove(id);
        // The reply names the state the record is left in, so that a record left busy is freed when it is closed.
        return Reply.ok().put("busystate", data.locks.get(id) == session ? "leavebusy" : "unbusy");
    }

    private Reply template(Map<String, Object> request)
    {
        String name = "template " + str(request, "rectype") + " " + str(request, "template");
        List<String> fields = data.lines(name);
        if (fields == null)
            return Reply.error("No template " + str(request, "template") + " for record type " + str(request, "rectype"));
        // Its description ([templatelabels]) comes with it, so that Edit, Save keeps it.
        String description = data.settings("templatelabels").get(name.substring("template ".length()));
        if (description != null)
        {
            fields = new ArrayList<String>(fields);
            fields.add(0, "@description=" + description);
        }
        return Reply.ok().list("milrec_fldlist", fields);
    }

    /**
     * The templates, one line a record type: the type, then "code|description" of each [template
     * TYPE CODE]; the description from [templatelabels] "TYPE CODE=description", else the code.
     */
    private Reply templateList()
    {
        Map<String, String> labels = data.settings("templatelabels");
        Map<String, StringBuilder> types = new LinkedHashMap<String, StringBuilder>();
        for (String name : data.names("template"))
        {
            String[] tokens = name.split(" ", 2);
            if (tokens.length < 2)
                continue;
            if (!types.containsKey(tokens[0]))
                types.put(tokens[0], new StringBuilder(tokens[0]));
            String label = labels.get(name);
            types.get(tokens[0]).append('|').append(tokens[1]).append('|')
                                .append(label != null && label.length() > 0 ? label : tokens[1]);
        }
        if (types.isEmpty())
            return Reply.error("No record templates on the central-server stand-in");
        List<String> lines = new ArrayList<String>();
        for (StringBuilder line : types.values())
            lines.add(line.toString());
        return Reply.ok().list("file", lines);
    }

    /** The first and last record numbers of a record type in the data, or null when it has none. */
    private int[] recordRange(String rectype)
    {
        int first = 0;
        int last = 0;
        for (String id : data.records.keySet())
        {
            if (!id.startsWith(rectype) || id.length() <= rectype.length())
                continue;
            int n = CentralServer.parseInt(id.substring(rectype.length()), 0);
            first = first == 0 ? n : Math.min(first, n);
            last = Math.max(last, n);
        }
        return first == 0 ? null : new int[] { first, last };
    }

    /** Releases the records a session busied, when its connection ends. */
    void releaseLocks(Session session)
    {
        synchronized (data)
        {
            for (Iterator<Session> i = data.locks.values().iterator(); i.hasNext();)
            {
                if (i.next() == session)
                    i.remove();
            }
            for (Iterator<Session> i = data.fileLocks.values().iterator(); i.hasNext();)
            {
                if (i.next() == session)
                    i.remove();
            }
        }
    }

    /**
     * The field lines of a sent record, without its "@name=value" properties, its hold fields (kept in [holds]) and an
     * item's borrower (fixed field 66, from its patron link).
     */
    private static List<String> fieldLines(List<String> lines)
    {
        List<String> fields = new ArrayList<String>();
        for (String line : lines)
        {
            if (!line.startsWith("@") && !line.startsWith("8:") && !line.startsWith("66:"))
                fields.add(line);
        }
        return fields;
    }

    /**
     * Sets the record-information fixed fields the server keeps (fixfld lines of group '!'
     * named CREATED, UPDATED and REVISIONS) from the record before the change (null for a new one),
     * and keeps its fixed fields as the data gives them (Data.kept: amounts without "$", codes unpadded).
     */
    void stamp(List<String> fields, List<String> old)
    {
        boolean created = old == null;
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        List<String> fixfld = data.lines("table fixfld");
        if (fixfld == null)
            return;
        for (String line : fixfld)
        {
            String[] tokens = line.split("\\|");
            if (getField(fields, tokens[0]) != null)
                setField(fields, tokens[0], Data.kept(tokens, getField(fields, tokens[0])));
            if (tokens.length < 5 || !tokens[4].equals("!"))
                continue;
            String name = tokens[1].toUpperCase();
            String fixnum = tokens[0];
            if (name.equals("UPDATED") || (created && name.equals("CREATED")))
                setField(fields, fixnum, now);
            else if (name.equals("CREATED") && getField(old, fixnum) != null)
                setField(fields, fixnum, getField(old, fixnum));
            else if (name.equals("REVISIONS"))
                setField(fields, fixnum, created ? "1" : String.valueOf(CentralServer.parseInt(getField(old, fixnum), 0) + 1));
        }
    }

    private static String getField(List<String> fields, String fixnum)
    {
        for (String line : fields)
        {
            if (line.startsWith(fixnum + ":"))
                return line.substring(fixnum.length() + 1);
        }
        return null;
    }

    private static void setField(List<String> fields, String fixnum, String value)
    {
        for (int i = 0; i < fields.size(); i++)
        {
            if (fields.get(i).startsWith(fixnum + ":"))
            {
                fields.set(i, fixnum + ":" + value);
                return;
            }
        }
        fields.add(fixnum + ":" + value);
    }

    // ---- local search (milpac) ------------------------------------------------------------

    /** The start-up sub-commands of the local search and its index search; null for one not known here. */
    private Reply milpac(String proto, Map<String, Object> request)
    {
        if ("SEARCH".equals(proto) || "IENTRY".equals(proto))
        {
            // An index search ("b31234000000029|": tag, then the text): the records with a field of
            // the tag that starts with the text (a MARC field's text as varField gives it: no tag,
            // indicators or subfield marks), each its own group; IENTRY lists them ("group|recnum").
            String key = nz(str(request, "SEARCH".equals(proto) ? "STRING" : "NAME"));
            String text = key.length() > 1 ? key.substring(1).replaceFirst("\\|.*", "").toLowerCase() : "";
            List<String> hits = new ArrayList<String>();
            for (Map.Entry<String, List<String>> e : data.records.entrySet())
                for (String line : e.getValue() != null && !text.isEmpty() ? e.getValue() : new ArrayList<String>())
                    if (line.startsWith(key.charAt(0) + ":") && line.split(":", 3).length == 3
                        && varField(Arrays.asList(line), line.substring(0, 1)).toLowerCase().startsWith(text) && !hits.contains(e.getKey()))
                        hits.add(e.getKey());
            if ("SEARCH".equals(proto))
                return Reply.ok().list("SEARCH", java.util.Collections.singletonList("COMPLETED|" + hits.size() + "|" + hits.size()));
            List<String> entries = new ArrayList<String>();
            for (int i = 0; i < hits.size(); i++)
                entries.add((i + 1) + "|" + hits.get(i));
            return Reply.ok().list("IENTRY", entries);
        }
        if ("HELLO".equals(proto))
            return Reply.ok().list("HELLO", java.util.Collections.singletonList("YES"));
        if ("SETXREF".equals(proto) || "SETKWSEARCH".equals(proto))
            return Reply.ok();
        if ("SEARCHTAGS".equals(proto))
        {
            // The indexes are the tags of [table indexlabel] ("record type|tag|singular|plural"),
            // each once, as "tag singular:plural|...".
            Map<String, String> tags = new LinkedHashMap<String, String>();
            List<String> lines = data.lines("table indexlabel");
            for (String line : lines != null ? lines : new ArrayList<String>())
            {
                String[] tokens = line.split("\\|", 4);
                if (tokens.length == 4 && !tags.containsKey(tokens[1]))
                    tags.put(tokens[1], tokens[1] + " " + tokens[2] + ":" + tokens[3]);
            }
            List<String> reply = new ArrayList<String>();
            if (!tags.isEmpty())
                reply.add(String.join("|", tags.values()));
            return Reply.ok().list("SEARCHTAGS", reply);
        }
        if ("ENTRYDISPLAY".equals(proto))
        {
            // [milpac] entrydisplay=tag,display,display...; one line, each entry ended by '|'.
            StringBuilder buf = new StringBuilder();
            for (String entry : data.values("milpac", "entrydisplay"))
                buf.append(entry).append('|');
            List<String> reply = new ArrayList<String>();
            if (buf.length() > 0)
                reply.add(buf.toString());
            return Reply.ok().list("ENTRYDISPLAY", reply);
        }
        if ("LIMLIST".equals(proto))
        {
            // A list limit's values: the line of [datafile lsearch] of the limit id (id|record type|
            // variable field|fixed field|rule|operator|menu file) names its menu file of "code:text"
            // lines; the count of them, then each text. A limit with no menu on a fixed field: no
            // values, then "fixnum:name" (the field's codes, under the limit's name).
            String id = nz(str(request, "ID"));
            List<String> values = new ArrayList<String>();
            for (String line : data.lines("datafile lsearch") != null ? data.lines("datafile lsearch") : new ArrayList<String>())
            {
                String[] t = Arrays.copyOf(line.split("\\|", -1), 7);
                if (!line.startsWith(id + "|") || id.isEmpty())
                    continue;
                List<String> menu = t[6] != null ? data.lines("datafile " + t[6]) : null;
                for (String item : menu != null ? menu : new ArrayList<String>())
                    if (!item.startsWith("+") && !item.startsWith("#"))
                        values.add(item.substring(item.indexOf(':') + 1));
                values.add(0, String.valueOf(values.size()));
                for (String tag : menu == null && !nz(t[3]).isEmpty() ? data.values("milpac", "limittag") : new ArrayList<String>())
                    if (tag.startsWith(id + ","))
                        values.add(t[3] + ":" + tag.substring(tag.lastIndexOf(',') + 1));
                break;
            }
            return values.isEmpty() ? Reply.error("No limit " + id + " in the data file lsearch")
                                    : Reply.ok().list("LIMLIST", values);
        }
        if ("LIMITTAGS".equals(proto))
        {
            // [milpac] limittag=id,type,record type,name; one line of them joined by '|'.
            return Reply.ok().list("LIMITTAGS",
                java.util.Collections.singletonList(String.join("|", data.values("milpac", "limittag"))));
        }
        return null;
    }

    // ---- tables --------------------------------------------------------------------------

    /** Whether the session's program (or, for a data request, its client's) is a content repository's (its applet's is_symposia). */
    private boolean contentRepository(Session session)
    {
        String program = session.program != null ? session.program : session.clientProgram;
        return "true".equals(data.setting("applet " + program, "is_symposia", null));
    }

    private Reply tableReply(String section, String key)
    {
        List<String> lines = data.lines(section);
        if (lines == null)
            return Reply.error("No " + section + " on the central-server stand-in");
        return Reply.ok().list(key, lines);
    }

    private Reply settingsReply(String section)
    {
        Reply reply = Reply.ok();
        for (Map.Entry<String, String> e : data.settings(section).entrySet())
            reply.put(e.getKey(), e.getValue());
        return reply;
    }

    /**
     * The requests that fetch each resource the client caches, by its name: "target" or
     * "target|key=value", space-separated. A MARC format file (marcfmt.EXT) is fetched by its
     * extension, an icon is a file.
     */
    private static final Map<String, String> RESOURCE_REQUESTS = Map.of("varflds", "varfld ndxvarfld",
        "fixflds", "fixfld ndxfixfld", "fixcodes", "fixcodes", "mattypeicons", "mattypeicons",
        "milstrings", "getstrings", "mandatory", "datafile|file=mandatory");

    /**
     * A resource's version: a checksum of what the stand-in sends for it, so the client fetches its
     * cached copy again once that changes; -1 (no version: fetched every time) for one it does not serve.
     */
    private String resourceVersion(Session session, String name)
    {
        String requests = name.startsWith("marcfmt.") ? "marcfmt|ext=" + name.substring(8) : RESOURCE_REQUESTS.get(name);
        byte[] file = requests == null ? server.readFile(name) : null;
        if (requests == null && file == null)
            return "-1";
        CRC32 crc = new CRC32();
        if (file != null)
            crc.update(file);
        for (String fetch : requests != null ? requests.split(" ") : new String[0])
        {
            String[] items = fetch.split("\\|");
            Map<String, Object> request = new LinkedHashMap<String, Object>();
            request.put("program", session.program);
            for (int i = 1; i < items.length; i++)
                request.put(items[i].substring(0, items[i].indexOf('=')), items[i].substring(items[i].indexOf('=') + 1));
            crc.update(answerTarget(session, items[0], request).toText().getBytes(StandardCharsets.UTF_8));
        }
        return String.valueOf(crc.getValue());
    }

    /** fixcodes: the "fixnum|code|description" lines grouped into codes and descriptions per fixnum (or its index file). */
    private Reply fixcodes()
    {
        Map<String, List<String>> codes = new LinkedHashMap<String, List<String>>();
        Map<String, List<String>> descs = new LinkedHashMap<String, List<String>>();
        List<String> lines = data.lines("fixcodes");
        if (lines != null)
        {
            for (String line : lines)
            {
                String[] tokens = line.split("\\|", 3);
                if (tokens.length < 3)
                    continue;
                if (!codes.containsKey(tokens[0]))
                {
                    codes.put(tokens[0], new ArrayList<String>());
                    descs.put(tokens[0], new ArrayList<String>());
                }
                codes.get(tokens[0]).add(tokens[1]);
                descs.get(tokens[0]).add(tokens[2]);
            }
        }
        // A vendor's Claim Cycle (fixed field 138): none (-) or a code of Claim Cycle Values
        // ([genrecfile claimcode] code|days|name), by its name.
        codes.put("138", new ArrayList<String>(Arrays.asList("-")));
        descs.put("138", new ArrayList<String>(Arrays.asList("")));
        for (String line : data.lines("genrecfile claimcode") != null ? data.lines("genrecfile claimcode") : new ArrayList<String>())
        {
            codes.get("138").add(line.split("\\|", -1)[0]);
            descs.get("138").add(line.split("\\|", -1)[2]);
        }
        // A multi field's (type m in [table fixfld]) codes, and a location field's (type n of the
        // locations' index, validity 1), are an index file's: the reply names the file (the field's
        // name), whose codes the client pads to the field's length, as it looks them up.
        Map<String, String> files = new LinkedHashMap<String, String>();
        List<String> fixfld = data.lines("table fixfld");
        for (String line : fixfld != null ? fixfld : new ArrayList<String>())
        {
            String[] tokens = line.split("\\|");
            if (tokens.length > 5 && (tokens[5].equals("m") || tokens[5].equals("n") && tokens[3].equals("1")))
                files.put(tokens[0], tokens[1].toLowerCase());
        }
        Reply reply = Reply.ok().put("fixnums", String.join(",", codes.keySet()));
        for (String fixnum : codes.keySet())
        {
            String file = files.getOrDefault(fixnum, fixnum);
            if (!file.equals(fixnum))
                reply.put(fixnum + "codes", file);
            reply.list(file + "codes", codes.get(fixnum));
            reply.list(file + "descs", descs.get(fixnum));
        }
        return reply;
    }

    // ---- request fields -----------------------------------------------------------------

    /**
     * The article-request statistics (nr_database_info) from [nrcentral]: the requests counted by
     * status (request= lines by their status, the mediated= lines as mediated); stats_total the
     * requests submitted in the range (all when no range is sent), stats_local_total those of the
     * library's own institution, local_inst; the start dates the earliest submissions.
     */
    private Reply nrStatistics(String start, String end)
    {
        Map<String, String> central = data.settings("nrcentral");
        if (central.isEmpty())
            return Reply.error("No article-request central server on the central-server stand-in");
        String localInst = nz(central.get("local_inst"));
        // status, submitted, institution of each request
        List<String[]> requests = new ArrayList<String[]>();
        for (String line : data.values("nrcentral", "request"))
        {
            String[] tokens = line.split("\\|", -1);
            if (tokens.length >= 9)
                requests.add(new String[] { tokens[1], tokens[2], tokens[7] });
        }
        for (String line : data.values("nrcentral", "mediated"))
        {
            String[] tokens = line.split("\\|", -1);
            if (tokens.length > 28)
                requests.add(new String[] { "mediated", tokens[5], tokens[28] });
        }
        String[] statuses = { "new", "paged", "intransit", "filled", "cancelled", "mediated", "to_llr" };
        int[] counts = new int[statuses.length];
        int total = 0, localTotal = 0;
        String first = null, localFirst = null;
        boolean range = start != null && start.length() > 0 && end != null && end.length() > 0;
        for (String[] r : requests)
        {
            int index = java.util.Arrays.asList(statuses).indexOf(r[0]);
            if (index >= 0)
                counts[index]++;
            boolean local = r[2].equals(localInst);
            if (first == null || r[1].compareTo(first) < 0)
                first = r[1];
            if (local && (localFirst == null || r[1].compareTo(localFirst) < 0))
                localFirst = r[1];
            if (!range || (r[1].compareTo(start) >= 0 && r[1].compareTo(end) <= 0))
            {
                total++;
                if (local)
                    localTotal++;
            }
        }
        String today = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        Reply reply = Reply.ok().put("stat_startdate", first != null ? first : today)
                                .put("stat_local_startdate", localFirst != null ? localFirst : first != null ? first : today)
                                .put("stats_total", total).put("stats_local_total", localTotal);
        for (int i = 0; i < statuses.length; i++)
            reply.put("requests_" + statuses[i], counts[i]);
        return reply;
    }

    static String str(Map<String, Object> request, String key)
    {
        Object value = request.get(key);
        return value instanceof String ? (String) value : null;
    }

    @SuppressWarnings("unchecked")
    static List<String> list(Map<String, Object> request, String key)
    {
        Object value = request.get(key);
        if (value instanceof List)
            return (List<String>) value;
        List<String> list = new ArrayList<String>();
        if (value instanceof String && ((String) value).length() > 0)
            list.add((String) value);
        return list;
    }

    static String nz(String s)
    {
        return s != null ? s : "";
    }
}
