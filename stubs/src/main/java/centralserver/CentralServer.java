/*
 * Stand-in for the library's central server: answers the launcher (INITAPP, LOGIN, SENDAPPLET,
 * jar and file requests), the client's /MILPERM and /MILDATA requests in the raw milproto framing,
 * HTTP file GETs and the SOAP data-service calls, from the data it holds and changes in memory.
 *
 * Start: java -cp target/classes:$(cat target/classpath.txt) centralserver.CentralServer
 *            [port=2000] [dataport=4600] [data=FILE] [dataservice=URL]
 * The client runs with -Dcom.taltalix.milproto.http=false (raw framing on the data port too).
 */
package centralserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.zip.Inflater;

public class CentralServer
{
    static final String HOST = "127.0.0.1";

    final int port;
    final int dataPort;
    final Data data;
    /** Folder of the files served over HTTP, or null to serve them from the classpath. */
    final File filesDir;
    /** Files written to the server while it runs (uploads, imported print templates), by name. */
    final Map<String, byte[]> savedFiles = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    /** When a file was saved while the server runs (a web options file), by name. */
    final Map<String, Long> savedTimes = new java.util.concurrent.ConcurrentHashMap<String, Long>();
    final Targets targets;
    final Soap soap;
    /** The groups of targets and operations kept in files of their own (see Part). */
    final List<Part> parts = new ArrayList<Part>();
    /** Hands SOAP messages on to the data service (dataservice=URL), or null. */
    DataServiceRelay dataService;
    /** The secure data port (SecureData), named in the INITAPP reply; 0 when there is none. */
    int securePort;
    private final Random random = new Random();

    /** Launcher sessions by pid, for reconnects. */
    final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
    /** The program of each client (its requests' _origin caller), as its permanent connection tells. */
    final Map<String, String> clientPrograms = new java.util.concurrent.ConcurrentHashMap<String, String>();

    public CentralServer(int port, int dataPort, Data data, File filesDir)
    {
        this.port = port;
        this.dataPort = dataPort;
        this.data = data;
        this.filesDir = filesDir;
        this.targets = new Targets(this);
        this.soap = new Soap(this);
        parts.add(new WebApps(this));
        parts.add(new DeskJobs(this));
        parts.add(new DeskLoansAndSchedule(this));
        parts.add(new ClientModes(this));
        parts.add(new ReportsAndTools(this));
        parts.add(new AcqFunds(this));
        parts.add(new AcqLists(this));
        parts.add(new RangeFind(this));
        parts.add(new ArticleRequests(this));
        parts.add(new PhraseIndex(this));
        parts.add(new ProgReg(this));
        parts.add(new ContentRepository(this));
        parts.add(new IllRequests(this));
        parts.add(new CommsLog(this));
        parts.add(new DataExchange(this));
        parts.add(new PrintTemplates(this));
        parts.add(new RecordViews(this));
        parts.add(new MainWindowJobs(this));
        parts.add(new ArtEmailRequests(this));
        parts.add(new AcqAndAdmin(this));
        parts.add(new PatronLogsAndFtp(this));
        parts.add(new WebFiles(this));
        parts.add(new RunningNumberRequests(this));
        parts.add(new ClaimPrinting(this));
        parts.add(new SessionStats(this));
        parts.add(new SelectionLists(this));
        parts.add(new ImportInvoices(this));
        parts.add(new ForeignCurrency(this));
        parts.add(new LoginOptions(this));
        parts.add(new DeskAndParameters(this));
        parts.add(new InnReachReports(this));
        parts.add(new InnReachItems(this));
        parts.add(new VendorRecords(this));
        parts.add(new RapidUpdate(this));
        parts.add(new MergePatrons(this));
        parts.add(new SessionInfo(this));
        parts.add(new ListRecords(this));
        parts.add(new SavedFormats(this));
        parts.add(new AdminUpdates(this));
        parts.add(new SpineLabels(this));
        parts.add(new SymposiaTools(this));
        parts.add(new ErmResourceTabs(this));
        parts.add(new AdminMenuJobs(this));
        parts.add(new HeadingsVerification(this));
        parts.add(new AsrsRequests(this));
        parts.add(new SerialRouting(this));
        parts.add(new VendorMessageTable(this));
        parts.add(new FundAmounts(this));
        parts.add(new CourseReserves(this));
        parts.add(new FinesPaidLog(this));
        parts.add(new ItemHistory(this));
        parts.add(new ReviewFileList(this));
        parts.add(new RecordEditorLookups(this));
        parts.add(new ChangeEprice(this));
        parts.add(new ExportRecords(this));
        parts.add(new LinkableItems(this));
        parts.add(new Romanize(this));
        parts.add(new Scoping(this));
        parts.add(new GlobalUpdateMacros(this));
        parts.add(new SerialCardBoxes(this));
        parts.add(new HoldUpdates(this));
        parts.add(new LostItems(this));
        parts.add(new RemoteCatalogue(this));
        parts.add(new SchoolCollections(this));
        parts.add(new Recommendations(this));
        parts.add(new ErmCoverage(this));
        parts.add(new VendorAttributes(this));
        parts.add(new Bookings(this));
    }

    public static void main(String[] args) throws Exception
    {
        int port = 2000;
        int dataPort = 4600;
        String dataFile = null;
        String dataServiceUrl = null;
        int securePort = 0;
        String keystore = null;
        for (String arg : args)
        {
            if (arg.startsWith("port="))
                port = Integer.parseInt(arg.substring(5));
            else if (arg.startsWith("dataport="))
                dataPort = Integer.parseInt(arg.substring(9));
            else if (arg.startsWith("data="))
                dataFile = arg.substring(5);
            else if (arg.startsWith("dataservice="))
                dataServiceUrl = arg.substring(12);
            else if (arg.startsWith("secureport="))
                securePort = Integer.parseInt(arg.substring(11));
            else if (arg.startsWith("keystore="))
                keystore = arg.substring(9);
            else
            {
                System.err.println("usage: CentralServer [port=2000] [dataport=4600] [data=FILE] [dataservice=URL] [secureport=P keystore=FILE]");
                System.exit(2);
            }
        }

        Data data;
        File filesDir = null;
        if (dataFile != null)
        {
            File file = new File(dataFile).getAbsoluteFile();
            InputStream in = new FileInputStream(file);
            try { data = Data.load(in, HOST, port, dataPort); }
            finally { in.close(); }
            filesDir = new File(file.getParentFile(), "files");
        }
        else
        {
            InputStream in = CentralServer.class.getResourceAsStream("/centralserver/data.txt");
            if (in == null)
            {
                System.err.println("centralserver/data.txt is not on the classpath; give data=FILE");
                System.exit(2);
            }
            try { data = Data.load(in, HOST, port, dataPort); }
            finally { in.close(); }
        }

        CentralServer server = new CentralServer(port, dataPort, data, filesDir);
        if (dataServiceUrl != null)
            server.dataService = new DataServiceRelay(dataServiceUrl, data);
        server.listen(port);
        if (dataPort != port)
            server.listen(dataPort);
        if (securePort > 0 && keystore != null)
        {
            SecureData.listen(server, securePort, keystore);
            server.securePort = securePort;
        }
        System.out.println("CentralServer: launcher and PERM on " + HOST + ":" + port
                           + ", DATA, files and SOAP on " + HOST + ":" + dataPort
                           + ", data " + (dataFile != null ? dataFile : "centralserver/data.txt"));
    }

    void listen(int listenPort) throws IOException
    {
        final ServerSocket serverSocket = new ServerSocket(listenPort, 50, InetAddress.getByName(HOST));
        Thread acceptor = new Thread("accept " + listenPort)
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        final Socket socket = serverSocket.accept();
                        new Thread("conn " + socket.getPort())
                        {
                            public void run() { serve(socket); }
                        }.start();
                    }
                    catch (IOException e)
                    {
                        System.err.println("accept: " + e);
                    }
                }
            }
        };
        acceptor.start();
    }

    /**
     * Serves one connection. The last token of each request line tells the kind of request:
     * "HTTP/1.x" for launcher, file and SOAP requests, "H" or "HC" for milproto. A launcher socket
     * that logged in stays open and carries the client's permanent connection afterwards.
     */
    void serve(Socket socket)
    {
        Session session = new Session();
        try
        {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true)
            {
                String requestLine = readLine(in);
                if (requestLine == null)
                    break;
                if (requestLine.trim().length() == 0)
                    continue;

                String[] parts = requestLine.trim().split(" ");
                if (parts.length < 2)
                {
                    System.err.println("bad request line: " + requestLine);
                    break;
                }
                String method = parts[0];
                String path = parts[1];
                String kind = parts[parts.length - 1];

                Map<String, String> headers = new LinkedHashMap<String, String>();
                String line;
                while ((line = readLine(in)) != null && line.length() > 0)
                {
                    int index = line.indexOf(':');
                    if (index > 0)
                        headers.put(line.substring(0, index).trim().toLowerCase(), line.substring(index + 1).trim());
                }

                byte[] body = new byte[0];
                boolean compressed = false;
                int rawLength = 0;
                String contentLength = headers.get("content-length");
                if (contentLength != null)
                {
                    int slash = contentLength.indexOf('/');
                    if (slash > 0)
                    {
                        compressed = true;
                        rawLength = Integer.parseInt(contentLength.substring(slash + 1));
                        contentLength = contentLength.substring(0, slash);
                    }
                    body = readBytes(in, Integer.parseInt(contentLength.trim()));
                }

                if (kind.equals("H") || kind.equals("HC"))
                {
                    if (compressed)
                        body = inflate(body, rawLength);
                    Map<String, Object> request = method.equals("GET")
                        ? Milproto.parseGet(path)
                        : Milproto.parsePost(body);
                    Reply reply = targets.answer(session, path, request);
                    writeText(out, reply.toText());
                    if ("permdisconnect".equals(request.get("target")))
                        break;
                }
                else if (kind.startsWith("HTTP/"))
                {
                    if (!http(session, method, path, headers, body, out))
                        break;
                }
                else
                {
                    System.err.println("unknown request kind: " + requestLine);
                    break;
                }
            }
        }
        catch (SocketException e)
        {
            // the client went away
        }
        catch (IOException e)
        {
            System.err.println(session + ": " + e);
        }
        finally
        {
            targets.releaseLocks(session);
            try { socket.close(); } catch (IOException e) { }
        }
    }

    /**
     * Answers an HTTP-style request. Returns true when the connection stays open (a launcher
     * socket after LOGIN or SENDAPPLET), false when it is closed after the reply.
     */
    private boolean http(Session session, String method, String path, Map<String, String> headers,
                         byte[] body, OutputStream out) throws IOException
    {
        if (path.startsWith("http://"))
        {
            int index = path.indexOf('/', "http://".length());
            path = index > 0 ? path.substring(index) : "/";
        }

        if (path.equals("/INITAPP"))
        {
            Reply reply = new Reply();
            reply.put("status", "ok");
            for (Map.Entry<String, String> e : data.settings("initapp").entrySet())
                reply.put(e.getKey(), e.getValue());
            if (securePort > 0)
                reply.put("secure_data_port", String.valueOf(securePort));
            writeText(out, reply.toText());
            return false;
        }
        if (path.equals("/LOGIN") && method.equals("POST"))
        {
            Reply reply = login(session, Milproto.parseLauncherPost(body));
            // The launcher reads one more line after end= on a socket it keeps.
            writeText(out, reply.toText() + "\n");
            return true;
        }
        if (path.startsWith("/SENDAPPLET"))
        {
            writeText(out, sendApplet(session));
            return true;
        }
        if (path.startsWith("/target=keepalive"))
        {
            writeText(out, "begin=\nstatus=ok\nend=\n\n");
            return true;
        }
        if (path.contains("/MILDATA") || path.contains("/MILPERM"))
        {
            // milproto over real HTTP (the client's HTTP sender for DATA): same fields, same reply lines.
            Map<String, Object> request = method.equals("GET") ? Milproto.parseGet(path) : Milproto.parsePost(body);
            writeHttp(out, 200, "text/plain; charset=UTF-8", targets.answer(session, path, request).toText().getBytes(StandardCharsets.UTF_8));
            return false;
        }
        if (method.equals("POST") && (path.endsWith("/message") || path.endsWith("/message/")))
        {
            if (dataService != null && dataService.handOn(body, headers, out))
                return false;
            soap.answer(body, out);
            return false;
        }
        if (method.equals("GET") && path.startsWith("/target="))
        {
            Map<String, String> args = new LinkedHashMap<String, String>();
            for (String item : path.substring(1).split("&"))
            {
                int index = item.indexOf('=');
                if (index > 0)
                    args.put(item.substring(0, index), Milproto.decode(item.substring(index + 1)));
            }
            String target = args.get("target");
            String value = args.get("value");
            byte[] file = value != null ? readFile(value) : null;
            if (file == null)
            {
                writeHttp(out, 404, "text/plain", ("no file " + value + "\n").getBytes(StandardCharsets.UTF_8));
            }
            else if (target.equals("densetime"))
            {
                StringBuilder buf = new StringBuilder("begin=\n");
                buf.append("densetime=").append(fileTime(value)).append('\n');
                if ("true".equals(args.get("digest")))
                    buf.append("digest=").append(md5(file)).append('\n');
                buf.append("size=").append(file.length).append('\n');
                buf.append("end=\n");
                writeHttp(out, 200, "text/plain", buf.toString().getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                writeHttp(out, 200, contentType(value), file);
            }
            return false;
        }
        if (method.equals("GET"))
        {
            byte[] file = readFile(path);
            if (file == null)
                writeHttp(out, 404, "text/plain", ("no file " + path + "\n").getBytes(StandardCharsets.UTF_8));
            else
                writeHttp(out, 200, contentType(path), file);
            return false;
        }
        writeHttp(out, 404, "text/plain", ("unknown request " + method + " " + path + "\n").getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /**
     * /LOGIN: checks the user name and password (and initials and their password when the login
     * has initials) against the [login NAME] sections. A reconnect names the pid and the password
     * given in SENDAPPLET instead. On success this socket is the one SENDAPPLET and the permanent
     * connection use (url port 0).
     */
    Reply login(Session session, Map<String, String> args)
    {
        Reply reply = new Reply();
        String pid = args.get("reconnect_pid");
        if (pid != null && pid.length() > 0)
        {
            Session old;
            synchronized (sessions)
            {
                old = sessions.get(Integer.valueOf(pid.trim()));
            }
            if (old == null || !old.reconnectPassword.equals(args.get("reconnect_password")))
            {
                reply.put("status", "error");
                reply.put("error", "ERR_FATAL");
                return reply;
            }
            session.username = old.username;
            session.program = old.program;
            session.pid = old.pid;
            session.reconnectPassword = old.reconnectPassword;
            session.acctunit = old.acctunit;
            reply.put("status", "ok");
            reply.put("url", "http://" + HOST + ":0/SENDAPPLET");
            return reply;
        }

        String username = args.get("username");
        Map<String, String> login = data.login(username);
        if (login == null || !Objects.equals(login.get("password"), args.get("password")))
        {
            // The launcher asks again and, on a second failure, shows
            // "Incorrect username and password".
            reply.put("status", "error");
            reply.put("error", "ERR_USERNAME");
            return reply;
        }
        String initials = login.get("initials");
        if (initials != null && initials.length() > 0
            && !(initials.equals(args.get("initials")) && Objects.equals(login.get("initpass"), args.get("initpass"))))
        {
            reply.put("status", "error");
            reply.put("error", "ERR_INITIALS");
            return reply;
        }

        String program = args.get("program");
        List<String> programs = split(login.get("programs"));
        if (program == null || program.length() == 0)
            program = programs.isEmpty() ? "sierra" : programs.get(0);
        // An FTP connection (ftp=true, program milftp) is the logged-in client's second
        // connection for the server's FTP transfers, not a program of its own.
        boolean ftp = "true".equals(args.get("ftp"));
        if (!ftp && !program.equals("miltoolbar") && !programs.contains(program))
        {
            reply.put("status", "fail");
            reply.put("reason", username + " may not use " + program);
            return reply;
        }
        if (!ftp && !data.settings("programs").containsKey(program))
        {
            reply.put("status", "fail");
            reply.put("reason", "No program " + program + " on this server");
            return reply;
        }

        session.username = username;
        session.program = program;
        session.acctunit = parseInt(login.get("acctunit"), 0);
        String acctunit = args.get("acctunit");
        if (acctunit != null && parseInt(acctunit, 0) > 0)
            session.acctunit = parseInt(acctunit, 0);
        session.pid = Session.nextPid();
        session.reconnectPassword = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        synchronized (sessions)
        {
            sessions.put(Integer.valueOf(session.pid), session);
        }
        System.out.println("LOGIN " + username + " program " + program + " pid " + session.pid);

        reply.put("status", "ok");
        reply.put("url", "http://" + HOST + ":0/SENDAPPLET");
        reply.put("launchapp", program);
        return reply;
    }

    /** /SENDAPPLET: the page that names the applet of the logged-in program and its parameters. */
    String sendApplet(Session session)
    {
        StringBuilder buf = new StringBuilder();
        buf.append("<HTML>\n<BODY>\n");
        if (session.username == null)
        {
            buf.append("Not logged in\n</BODY>\n</HTML>\n");
            return buf.toString();
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("code", data.settings("programs").get(session.program));
        params.put("gargv0", session.program);
        params.put("ipPort", HOST + ":" + port);
        params.put("mildata_port", String.valueOf(dataPort));
        params.put("pid", String.valueOf(session.pid));
        params.put("reconnect_password", session.reconnectPassword);
        params.put("username", session.username);
        params.put("acctunit", String.valueOf(session.acctunit));
        if (securePort > 0)
        {
            // The connection library reads secure_data_port, the applet mildata_secure(_port).
            params.put("secure_data_port", String.valueOf(securePort));
            params.put("mildata_secure", "true");
            params.put("mildata_secure_port", String.valueOf(securePort));
        }
        for (Map.Entry<String, String> e : data.settings("applet").entrySet())
            params.put(e.getKey(), e.getValue());
        // and those of the program's own server ([applet PROGRAM]), e.g. the content repository's
        for (Map.Entry<String, String> e : data.settings("applet " + session.program).entrySet())
            params.put(e.getKey(), e.getValue());

        buf.append("<EMBED");
        for (Map.Entry<String, String> e : params.entrySet())
        {
            // The launcher cannot take an empty value.
            if (e.getValue() != null && e.getValue().length() > 0)
                buf.append("\n  ").append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
        buf.append(">\n</BODY>\n</HTML>\n");
        return buf.toString();
    }

    /** A file of the files folder (or classpath folder centralserver/files), or null. */
    byte[] readFile(String name)
    {
        String mildir = data.setting("initapp", "mildir", "/mil/");
        if (name.startsWith(mildir))
            name = name.substring(mildir.length());
        while (name.startsWith("/"))
            name = name.substring(1);
        if (name.length() == 0 || name.contains(".."))
            return null;
        if (savedFiles.containsKey(name))
            return savedFiles.get(name);
        try
        {
            InputStream in;
            java.net.URL folder = filesDir != null ? new File(filesDir, name.replaceAll("\\.zip$", "")).toURI().toURL()
                : CentralServer.class.getResource("/centralserver/files/" + name.replaceAll("\\.zip$", ""));
            if (name.endsWith(".zip") && folder != null && "file".equals(folder.getProtocol()))
            {
                // A zip that is a folder of files here (a print template's files) goes out zipped.
                File[] files = new File(folder.toURI()).listFiles();
                if (files == null)
                    return null;
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes))
                {
                    for (File file : files)
                    {
                        zip.putNextEntry(new java.util.zip.ZipEntry(file.getName()));
                        zip.write(java.nio.file.Files.readAllBytes(file.toPath()));
                    }
                }
                return bytes.toByteArray();
            }
            if (filesDir != null)
            {
                File file = new File(filesDir, name);
                if (!file.isFile())
                    return null;
                in = new FileInputStream(file);
            }
            else
            {
                in = CentralServer.class.getResourceAsStream("/centralserver/files/" + name);
                if (in == null)
                    return null;
            }
            try { return readAll(in); }
            finally { in.close(); }
        }
        catch (IOException | java.net.URISyntaxException e)
        {
            return null;
        }
    }

    /** Prints the lines on the printer the connection chose (setprinter, as AcqFunds keeps it). */
    Reply print(Session session, List<String> lines, boolean append)
    {
        for (Part part : parts)
        {
            if (part instanceof AcqFunds)
                return ((AcqFunds) part).print(session, lines, append);
        }
        return Reply.ok();
    }

    /** The time a file was last changed (saved here, or the file's own), yyyyMMddHHmmss. */
    String fileTime(String name)
    {
        String path = name.startsWith("/") ? name.substring(1) : name;
        Long time = savedTimes.get(name);
        if (time == null && !savedFiles.containsKey(path))
        {
            try
            {
                java.net.URL url = filesDir != null ? new File(filesDir, path).toURI().toURL()
                    : CentralServer.class.getResource("/centralserver/files/" + path);
                long modified = url != null ? url.openConnection().getLastModified() : 0;
                time = modified > 0 ? Long.valueOf(modified) : null;
            }
            catch (IOException e)
            {
            }
        }
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time != null ? time : System.currentTimeMillis()));
    }

    private static String contentType(String name)
    {
        String lower = name.toLowerCase();
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".au")) return "audio/basic";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".jar")) return "application/java-archive";
        if (lower.endsWith(".txt") || lower.endsWith(".html")) return "text/plain";
        return "application/octet-stream";
    }

    static String md5(byte[] bytes)
    {
        try
        {
            StringBuilder buf = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                buf.append(String.format("%02x", b & 0xff));
            return buf.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    static List<String> split(String list)
    {
        List<String> items = new ArrayList<String>();
        if (list != null)
        {
            for (String item : list.split(","))
            {
                if (item.trim().length() > 0)
                    items.add(item.trim());
            }
        }
        return items;
    }

    static int parseInt(String s, int dflt)
    {
        try { return Integer.parseInt(s.trim()); }
        catch (Exception e) { return dflt; }
    }

    /** An amount in cents as dollars (1234 -> "12.34"). */
    static String dollars(long cents)
    {
        return java.math.BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** An amount in cents given as text as dollars (not a number: 0). */
    static String dollars(String cents)
    {
        try { return dollars(Long.parseLong(cents.trim())); }
        catch (Exception e) { return dollars(0); }
    }

    private static void writeText(OutputStream out, String text) throws IOException
    {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    static void writeHttp(OutputStream out, int status, String type, byte[] body) throws IOException
    {
        String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
            + "Content-Type: " + type + "\r\n"
            + "Content-Length: " + body.length + "\r\n"
            + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One line of bytes up to '\n' (a '\r' before it is dropped), as ISO-8859-1; null at EOF. */
    static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            buf.write(c);
        if (c == -1 && buf.size() == 0)
            return null;
        String line = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    static byte[] readBytes(InputStream in, int n) throws IOException
    {
        byte[] bytes = new byte[n];
        int off = 0;
        while (off < n)
        {
            int count = in.read(bytes, off, n - off);
            if (count < 0)
                break;
            off += count;
        }
        return bytes;
    }

    static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0)
            buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static byte[] inflate(byte[] body, int rawLength) throws IOException
    {
        // The compressed body is followed by the two newlines the length counts.
        Inflater inflater = new Inflater();
        inflater.setInput(body, 0, Math.max(0, body.length - 2));
        byte[] raw = new byte[rawLength];
        try
        {
            int n = inflater.inflate(raw);
            byte[] result = new byte[n];
            System.arraycopy(raw, 0, result, 0, n);
            return result;
        }
        catch (java.util.zip.DataFormatException e)
        {
            throw new IOException("bad compressed request: " + e.getMessage());
        }
    }
}
