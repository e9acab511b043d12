/*
 * Stand-in for the library's central server: a patron's logs that circulation shows and the
 * requests that go with them: the Teleforms call log (gettnspatronnotices, [tnslog]), the
 * cancelled-holds log (get_holds_cancel_log_v2, [holdscancellog]) and the checks of restoring a
 * cancelled hold and Add Holds (patronblocked: the patron's blocks, which interlibrary loan also asks,
 * offered to be overridden;
 * checkavailableitems: an item of the record on the shelf; DeskAndParameters places it), the postal register of check-out (set_galic_checkout_info,
 * print_galic_mailing_label, which also prints the label on the connection's printer, get_galic_postal_register_count, print_galic_postal_register
 * (on the connection's printer too),
 * clear_galic_postal_register) and the import of uploaded block files (importblocksfile:
 * [blocks TYPE]), and Notice History's list of notice runs (notices_show_sent_notices: the table
 * logging of the MySQL database notices, which the server's notice runs write and whose rows the
 * client counts itself; the login of [sqlconnection] mysql); and the FTP dialog's requests that the
 * server carries out for the client (ftp_*): the server's FTP state, its list of vendor hosts
 * ([ftphosts], with hosts added and deleted), whether it offers SFTP (no), and opening a
 * connection, which tries the host's FTP port and answers why no connection is made (also on the
 * dialog's console, check_jload_function_status of ftp_server). A host with an [ftpfiles HOST]
 * section is answered by the stand-in as that remote FTP server's plain stand-in: its login
 * (login=user:password) and files (NAME=record IDs, held as a MARC file of those records); a
 * file is fetched into the connection's Data Exchange folder and sent from it, and a file sent
 * stays on the remote host while the stand-in runs. Other hosts get no transfers.
 */
package centralserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PatronLogsAndFtp extends Part
{
    /** The tracking number and non-circulating item count of each connection's check-out. */
    private final Map<Session, String[]> postal = new HashMap<Session, String[]>();
    /** The files of each remote FTP host the stand-in stands in for, by name. */
    private final Map<String, Map<String, byte[]>> remoteHosts = new HashMap<String, Map<String, byte[]>>();
    /** Each connection's FTP host and local folder. */
    private final Map<Session, String[]> ftpConnections = new HashMap<Session, String[]>();
    /** The FTP console lines of each user's FTP connection. */
    private final Map<String, List<String>> consoles = new HashMap<String, List<String>>();

    PatronLogsAndFtp(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("gettnspatronnotices"))
            return teleforms(data.key(Targets.str(request, "precnum")));
        if (target.equals("get_holds_cancel_log_v2"))
            return cancelledHolds(data.key(Targets.str(request, "record")));
        if (target.equals("patronblocked"))
            return blockedOrOverridden(data.key(Targets.str(request, "patron")), Targets.list(request, "mesglist"));
        if (target.equals("checkavailableitems"))
        {
            // Whether an item of the held record is on the shelf (status -, not checked out).
            boolean available = false;
            for (List<String> item : data.items(data.key(Targets.str(request, "_recnum"))))
            {
                String status = Targets.nz(Data.field(item, "88:")).trim();
                available |= (status.isEmpty() || status.equals("-")) && Targets.nz(Data.field(item, "64:")).trim().isEmpty();
            }
            return Reply.ok().put("availableitems", String.valueOf(available));
        }
        if (target.equals("set_galic_checkout_info"))
        {
            postal.put(session, new String[] { Targets.nz(Targets.str(request, "tracking_number")),
                                               Targets.nz(Targets.str(request, "non_circulating_items")) });
            return Reply.ok();
        }
        if (target.equals("print_galic_mailing_label"))
        {
            // The parcel joins the postal register: patron, tracking number, items "barcode:due".
            String[] parcel = postal.remove(session);
            String patron = data.key(Targets.str(request, "patron"));
            String line = patron + "|" + name(patron) + "|" + (parcel != null ? parcel[0] : "") + "|"
                          + Targets.nz(Targets.str(request, "checked_out_items")) + "|"
                          + (parcel != null ? parcel[1] : "0") + "|" + Targets.nz(Targets.str(request, "itemlist"));
            List<String> register = new ArrayList<String>(register());
            register.add(line);
            data.replace("postalregister", register);
            // The mailing label, on the label printer the connection chose: name, address lines
            // (a, $ between), tracking number.
            List<String> label = new ArrayList<String>();
            label.add(name(patron));
            label.addAll(Arrays.asList(field(data.records.get(patron), "a").split("\\$")));
            label.add(parcel != null ? parcel[0] : "");
            return server.print(session, label, true);
        }
        if (target.equals("get_galic_postal_register_count"))
            return Reply.ok().put("count", register().size());
        if (target.equals("print_galic_postal_register"))
        {
            List<String> page = new ArrayList<String>();
            page.add("Postal register " + now());
            for (String line : register())
            {
                String[] p = line.split("\\|", -1);
                page.add(p[2] + "  " + p[1] + " (" + p[0] + ")  items: " + p[3] + " + " + p[4] + " not circulating  " + p[5]);
            }
            // on the printer the connection chose (the file printer: the file named)
            Reply printed = server.print(session, page, false);
            return printed.get("status").equals("ok") ? printed.put("count", register().size()) : printed;
        }
        if (target.equals("clear_galic_postal_register"))
        {
            data.replace("postalregister", new ArrayList<String>());
            return Reply.ok();
        }
        if (target.equals("notices_show_sent_notices"))
            return sentNotices(Targets.str(request, "sOrderByColumn"), "1".equals(Targets.str(request, "ascending")),
                               CentralServer.parseInt(Targets.str(request, "start"), 0),
                               CentralServer.parseInt(Targets.str(request, "numrows"), 0));
        if (target.equals("check_jload_function_status") && "ftp_server".equals(Targets.str(request, "name")))
        {
            // The console lines after the offset the dialog has read.
            List<String> console = console(session);
            int offset = Math.min(CentralServer.parseInt(Targets.str(request, "log_offset"), 0), console.size());
            return Reply.ok().put("log_offset", console.size())
                             .list("log_messages", new ArrayList<String>(console.subList(offset, console.size())));
        }
        if (target.startsWith("ftp_"))
            return ftp(session, target, request);
        if (target.equals("importblocksfile"))
            return importBlocks(Targets.nz(Targets.str(request, "type")), Targets.str(request, "file"));
        return null;
    }

    /**
     * Whether the patron is blocked: refused with the blocks, the record expired (fixed field 43
     * before today) or money owed (96) over the Max Fines of the patron's type in the patron
     * blocks table ([genrecfile pblocks]: patron type|max items|max fines in cents|max holds).
     */
    static Reply blocked(Data data, String patron)
    {
        List<String> blocks = blocks(data, patron);
        if (blocks == null)
            return Reply.error("Patron " + patron + " not found");
        return blocks.isEmpty() ? Reply.ok() : Reply.error(String.join("; ", blocks));
    }

    /**
     * patronblocked, as the warning exchange asks it: a blocked patron's blocks come as a message of
     * type OVERRIDE for a login that holds authorization 98 (Override patron blocks; n: a cancel
     * stops); answered with the overriding login's initials it is ok, left blank the block stands.
     */
    private Reply blockedOrOverridden(String patron, List<String> answers)
    {
        List<String> blocks = blocks(data, patron);
        if (blocks == null || blocks.isEmpty())
            return blocked(data, patron);
        if (answers.isEmpty())
            return new Reply().put("status", "warning").mesglist("1|OVERRIDE|98|n||" + String.join("\u0002", blocks));
        return answers.get(0).matches("1\\|.+") ? Reply.ok() : Reply.error(String.join("; ", blocks));
    }

    /** The patron's blocks (none: an empty list), as blocked tells them; null when there is no such patron. */
    static List<String> blocks(Data data, String patron)
    {
        List<String> fields = data.records.get(patron);
        if (fields == null || !patron.startsWith("p"))
            return null;
        List<String> blocks = new ArrayList<String>();
        String expires = Targets.nz(Data.field(fields, "43:"));
        if (expires.length() >= 8 && expires.substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0)
            blocks.add("Patron record expired " + expires.substring(4, 6) + "-" + expires.substring(6, 8) + "-" + expires.substring(2, 4));
        long owed = 0;
        try { owed = Math.round(Double.parseDouble(Targets.nz(Data.field(fields, "96:")).trim()) * 100); }
        catch (NumberFormatException e) { }
        for (String line : data.lines("genrecfile pblocks") != null ? data.lines("genrecfile pblocks") : new ArrayList<String>())
        {
            String[] t = line.split("\\|", -1);
            if (t.length > 2 && t[0].equals(Data.field(fields, "47:")) && owed > CentralServer.parseInt(t[2], Integer.MAX_VALUE))
                blocks.add(String.format("Patron owes $%.2f, more than the $%.2f allowed", owed / 100.0, CentralServer.parseInt(t[2], 0) / 100.0));
        }
        return blocks;
    }

    /**
     * The patron's Teleforms calls, [tnslog] call=patron|phone|date|message type (HP hold pickup,
     * OD overdue)|item|call status|last result|attempts|call ID, with the item's title, call
     * number and barcode.
     */
    private Reply teleforms(String patron)
    {
        if (!data.records.containsKey(patron))
            return Reply.error("Patron " + patron + " not found");
        Reply reply = Reply.ok();
        int total = 0;
        for (String line : data.values("tnslog", "call"))
        {
            String[] c = Arrays.copyOf(line.split("\\|", -1), 9);
            if (!patron.equals(c[0]))
                continue;
            List<String> item = data.records.get(c[4]);
            String title = item != null ? title(item) : "";
            reply.list("row" + total++, Arrays.asList(c[1], c[2], c[3], title, item != null ? Targets.callNumber(item) : "",
                       item != null ? field(item, "b") : "", c[5], c[6], c[7], c[8], c[4], title.toLowerCase()));
        }
        return reply.put("total", total);
    }

    /**
     * The patron's cancelled holds, [holdscancellog] hold=patron|record|date placed|date
     * cancelled|login|program|pickup location|not needed before|reason, in the row form of the
     * log (selected, dates, patron, title, barcode, login, program, result, sort title, record,
     * pickup, not needed before, limit to location, note).
     */
    private Reply cancelledHolds(String patron)
    {
        if (!data.records.containsKey(patron))
            return Reply.error("Patron " + patron + " not found");
        Reply reply = Reply.ok();
        int total = 0;
        for (String line : data.values("holdscancellog", "hold"))
        {
            String[] h = Arrays.copyOf(line.split("\\|", -1), 9);
            if (!patron.equals(h[0]))
                continue;
            List<String> held = data.records.get(h[1]);
            String title = held != null ? title(held) : "";
            String barcode = held != null && h[1].startsWith("i") ? field(held, "b") : "";
            reply.list("row" + total++, Arrays.asList("false", h[2], h[3], name(patron), title, barcode, h[4], h[5],
                       Targets.nz(h[8]), title.toLowerCase(), h[1], Targets.nz(h[6]), Targets.nz(h[7]), "", ""));
        }
        return reply.put("total", total);
    }

    /**
     * A page of the notice runs (date sent, notice type, location, location number, send method,
     * job name, count), ordered by the column asked for (one of the table's) or by date.
     */
    private Reply sentNotices(String column, boolean ascending, int start, int rows)
    {
        List<String> columns = Arrays.asList("timestampLastSuccessRun", "eNoticeType", "sLocation", "nPortloca",
                                             "eSendMethod", "sJobName", "nCount");
        String order = columns.contains(column) ? column : columns.get(0);
        try (Connection connection = mysql(data, "notices");
             PreparedStatement query = connection.prepareStatement("SELECT " + String.join(",", columns)
                 + " FROM logging ORDER BY " + order + (ascending ? "" : " DESC") + " LIMIT ?, ?"))
        {
            query.setInt(1, start);
            query.setInt(2, rows);
            Reply reply = Reply.ok();
            int total = 0;
            try (ResultSet result = query.executeQuery())
            {
                while (result.next())
                {
                    List<String> row = new ArrayList<String>();
                    java.sql.Timestamp sent = result.getTimestamp(1);
                    row.add(sent != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sent) : "");
                    for (int i = 2; i <= columns.size(); i++)
                        row.add(Targets.nz(result.getString(i)));
                    reply.list("row" + total++, row);
                }
            }
            return reply.put("total", total);
        }
        catch (SQLException e)
        {
            return Reply.error("Cannot read the notice history: " + e.getMessage());
        }
    }

    /** A connection to a database of the library's MySQL server, with the login of [sqlconnection] mysql. */
    static Connection mysql(Data data, String database) throws SQLException
    {
        String[] login = data.settings("sqlconnection").get("mysql").split(":");
        return DriverManager.getConnection("jdbc:mysql://" + login[0] + ":" + login[3] + "/" + database + "?useSSL=false", login[1], login[2]);
    }

    private Reply ftp(Session session, String target, Map<String, Object> request)
    {
        List<String> hosts = data.lines("ftphosts") != null ? data.lines("ftphosts") : new ArrayList<String>();
        if (target.equals("ftp_get_server_state"))
            return Reply.ok().put("ftp_pid", session.pid).put("ftp_status_filename", "ftp" + session.pid + ".status")
                             .put("ftp_console_filename", "ftp" + session.pid + ".console");
        if (target.equals("ftp_get_hosts"))
            return Reply.ok().list("hostlist", hosts);
        if (target.equals("ftp_sftp_available"))
            return Reply.ok().put("available", "false");
        if (target.equals("ftp_add_host") || target.equals("ftp_delete_hosts"))
        {
            List<String> changed = new ArrayList<String>(hosts);
            if (target.equals("ftp_add_host"))
            {
                String host = Targets.nz(Targets.str(request, "host")).trim();
                if (host.isEmpty())
                    return Reply.error("No host given");
                if (!changed.contains(host))
                    changed.add(host);
            }
            else
                changed.removeAll(Targets.list(request, "hosts"));
            data.replace("ftphosts", changed);
            return Reply.ok();
        }
        if (target.equals("ftp_open_connection"))
        {
            String host = Targets.nz(Targets.str(request, "host")).trim();
            String name = host.indexOf(' ') > 0 ? host.substring(0, host.indexOf(' ')) : host;
            Map<String, byte[]> remote = remoteHost(name);
            if (remote != null)
            {
                String login = Targets.nz(Targets.str(request, "user")) + ":" + Targets.nz(Targets.str(request, "password"));
                console(session).add("Connecting to " + name + " as " + Targets.nz(Targets.str(request, "user")));
                if (!login.equals(data.setting("ftpfiles " + name, "login", "")))
                {
                    console(session).add("530 Login incorrect");
                    return new Reply().put("status", "login_failed");
                }
                String local = Targets.nz(Targets.str(request, "local_dir")).replaceAll("/+$", "");
                ftpConnections.put(session, new String[] { name, local.substring(local.lastIndexOf('/') + 1) });
                console(session).add("230 User logged in");
                return listing(session);
            }
            String reason;
            try (Socket socket = new Socket())
            {
                socket.connect(new InetSocketAddress(name, 21), 3000);
                reason = name + " answers, but the central-server stand-in carries out no FTP transfers";
            }
            catch (IOException e)
            {
                reason = "Cannot connect to " + name + ": " + e;
            }
            console(session).add("Connecting to " + name + " as " + Targets.nz(Targets.str(request, "user")));
            console(session).add(reason);
            return Reply.error(reason);
        }
        if (target.equals("ftp_close_connection"))
        {
            ftpConnections.remove(session);
            return Reply.ok();
        }
        String[] connection = ftpConnections.get(session);
        if (connection == null)
            return target.equals("ftp_get_one_file") || target.equals("ftp_put_one_file") || target.startsWith("ftp_change_")
                   ? Reply.error("Not connected") : null;
        if (target.equals("ftp_change_local_dir") || target.equals("ftp_change_remote_dir"))
        {
            // Both sides are single folders: the Data Exchange folder and the host's one folder.
            String dir = Targets.nz(Targets.str(request, "dir"));
            return dir.isEmpty() || dir.equals("/") || dir.endsWith(connection[1]) ? listing(session) : Reply.error("No folder " + dir);
        }
        if (target.equals("ftp_get_one_file") || target.equals("ftp_put_one_file"))
        {
            Map<String, byte[]> remote = remoteHost(connection[0]);
            String local = connection[1] + "/" + Targets.nz(Targets.str(request, "local_file"));
            String name = Targets.nz(Targets.str(request, "remote_file"));
            byte[] content = target.equals("ftp_get_one_file") ? remote.get(name) : dataExchange().content(local);
            if (content == null)
                return Reply.error("550 " + (target.equals("ftp_get_one_file") ? name : local) + ": No such file");
            if (target.equals("ftp_get_one_file"))
                dataExchange().putFile(local, content);
            else
                remote.put(name, content);
            console(session).add("226 " + (target.equals("ftp_get_one_file") ? "Fetched " + name : "Sent " + local) + ", " + content.length + " bytes");
            return listing(session);
        }
        return null;
    }

    /** The files of the remote host the stand-in stands in for ([ftpfiles HOST]), or null for another host. */
    private Map<String, byte[]> remoteHost(String name)
    {
        Map<String, String> files = data.settings("ftpfiles " + name);
        if (files == null || files.isEmpty())
            return null;
        if (!remoteHosts.containsKey(name))
        {
            Map<String, byte[]> remote = new java.util.LinkedHashMap<String, byte[]>();
            for (Map.Entry<String, String> file : files.entrySet())
            {
                if (!file.getKey().equals("login"))
                    remote.put(file.getKey(), dataExchange().marcFile(Arrays.asList(file.getValue().split(","))));
            }
            remoteHosts.put(name, remote);
        }
        return remoteHosts.get(name);
    }

    /** The connection's folders and their files, as the FTP dialog reads them. */
    private Reply listing(Session session)
    {
        String[] connection = ftpConnections.get(session);
        List<String> remote = new ArrayList<String>();
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, byte[]> file : remoteHost(connection[0]).entrySet())
            remote.add(file.getKey() + "|false|" + file.getValue().length + "|" + now);
        List<String> local = dataExchange().ftpListing(connection[1]);
        return Reply.ok().put("local_dir", connection[1]).list("local_files", local != null ? local : new ArrayList<String>())
                         .put("remote_dir", "/").list("remote_files", remote);
    }

    private DataExchange dataExchange()
    {
        for (Part part : server.parts)
        {
            if (part instanceof DataExchange)
                return (DataExchange) part;
        }
        return null;
    }

    /** The FTP console of the session's user (its FTP connection is a session of its own). */
    private List<String> console(Session session)
    {
        List<String> console = consoles.get(session.username);
        if (console == null)
            consoles.put(session.username, console = new ArrayList<String>());
        return console;
    }

    /**
     * Imports an uploaded blocks file: one block a line, "code,patron type,limit" (commas, tabs
     * or spaces between), the code an item type number (itemtype) or a location code of
     * [portloca] list; the patron type 0-255 and the limit a number. Good lines replace
     * [blocks TYPE]; the others come back as errors.
     */
    private Reply importBlocks(String type, String name)
    {
        byte[] file = name != null ? server.savedFiles.get(name) : null;
        if (file == null)
            return Reply.error("No uploaded file " + name);
        List<String> blocks = new ArrayList<String>();
        List<String> errors = new ArrayList<String>();
        String[] lines = new String(file, StandardCharsets.ISO_8859_1).split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i].trim();
            if (line.isEmpty())
                continue;
            String[] b = line.split("\\s*[,\\t ]\\s*");
            boolean good = b.length == 3 && b[1].matches("\\d{1,3}") && Integer.parseInt(b[1]) < 256
                           && b[2].matches("\\d+")
                           && (type.equals("itemtype") ? b[0].matches("\\d{1,3}") : isLocation(b[0]));
            if (good)
                blocks.add(b[0] + "|" + b[1] + "|" + b[2]);
            else
                errors.add("Line " + (i + 1) + ": " + line);
        }
        data.replace("blocks " + type, blocks);
        return Reply.ok().put("import_cnt", blocks.size()).put("err_cnt", errors.size()).list("errors", errors);
    }

    private boolean isLocation(String code)
    {
        for (String list : data.values("portloca", "list"))
        {
            if (Arrays.asList(list.split(",")).contains(code))
                return true;
        }
        return false;
    }

    private List<String> register()
    {
        List<String> lines = data.lines("postalregister");
        return lines != null ? lines : new ArrayList<String>();
    }

    /** A patron's name (field n). */
    private String name(String patron)
    {
        List<String> fields = data.records.get(patron);
        return fields != null ? field(fields, "n") : "";
    }

    /** The title of a bibliographic record, or of an item's bibliographic record. */
    private String title(List<String> record)
    {
        for (String line : record)
        {
            if (line.startsWith("^:b") && data.records.get(line.substring(2)) != null)
                return title(data.records.get(line.substring(2)));
        }
        return field(record, "t");
    }

    /** The text of the first variable field with the tag, without MARC tag and subfield codes. */
    private static String field(List<String> fields, String tag)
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
        return "";
    }

    private static String now()
    {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
