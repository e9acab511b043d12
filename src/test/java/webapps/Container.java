package webapps;

import centralserver.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.taltalix.connect.ApplicationContext;

import org.apache.catalina.ServerFactory;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Catalina;

/**
 * For tests: the web apps in Tomcat as the README starts them (catalina.base src/main/webapp),
 * against the central-server stand-in, all on free loopback ports, until close().
 */
public class Container implements AutoCloseable
{
    public final StandIn standIn;
    public final int port;
    private final Catalina catalina;
    private final Process process;
    /** The client's application context before the web apps registered theirs (one a JVM). */
    private final ApplicationContext clientContext = ApplicationContext.Registry.lookup();

    public Container() throws Exception
    {
        this(true);
    }

    /**
     * The stand-in, and Tomcat on a free port: in this JVM, or else started as the README starts it,
     * in a process of its own with FILEINFO, IIIDB and the native library stand-in (built here),
     * for the apps that read the server's files.
     */
    public Container(boolean inThisJvm) throws Exception
    {
        standIn = new StandIn();
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        if (!inThisJvm)
        {
            catalina = null;
            process = startReadmeCommand();
            return;
        }
        process = null;
        System.setProperty("catalina.base", "src/main/webapp");
        System.setProperty("tomcat.port", String.valueOf(port));
        System.setProperty("centralserver.port", String.valueOf(standIn.port));
        System.setProperty("centralserver.dataport", String.valueOf(standIn.dataPort));
        System.setProperty("java.security.auth.login.config", "src/main/webapp/conf/jaas.config");
        catalina = new Catalina();
        catalina.setAwait(false);
        catalina.setUseShutdownHook(false);
        catalina.load();
        catalina.start();
    }

    private Process startReadmeCommand() throws Exception
    {
        String javaHome = System.getProperty("java.home");
        new File("target/native").mkdirs();
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
                                         "-I" + javaHome + "/include/linux", "-o", "target/native/libiiinative.so",
                                         "stubs/src/main/c/iiinative.c").inheritIO().start();
        if (gcc.waitFor() != 0)
            throw new IOException("gcc could not build the native library stand-in");
        ProcessBuilder readme = new ProcessBuilder(javaHome + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Djava.library.path=target/native", "-Dcatalina.base=src/main/webapp", "-Dtomcat.port=" + port,
            "-Dcentralserver.port=" + standIn.port, "-Dcentralserver.dataport=" + standIn.dataPort,
            "-Djava.security.auth.login.config=src/main/webapp/conf/jaas.config",
            "org.apache.catalina.startup.Catalina", "start");
        readme.environment().put("FILEINFO", "src/main/webapp/conf/iiidb/FILEINFO");
        readme.environment().put("IIIDB", "src/main/webapp/conf/iiidb");
        readme.environment().put("TMPDIR", "target");
        readme.redirectErrorStream(true).redirectOutput(new File("target/tomcat-" + port + ".log"));
        Process tomcat = readme.start();
        for (int i = 0; i < 300; i++)
        {
            try (Socket s = new Socket("127.0.0.1", port))
            {
                return tomcat;
            }
            catch (IOException notYet)
            {
                Thread.sleep(100);
            }
        }
        tomcat.destroyForcibly();
        throw new IOException("Tomcat did not start; see target/tomcat-" + port + ".log");
    }

    /** The reply to a request: its status and then its body, as text. */
    public String get(String path) throws IOException
    {
        return send("GET", path, null, null, null);
    }

    /** Sends a request (a POST when body is not null) with the given cookie and Referer. */
    public String send(String method, String path, String body, String cookie, String referer) throws IOException
    {
        return send(method, path, "application/x-www-form-urlencoded", body, cookie, referer);
    }

    /** Sends a request with a body of the given content type. */
    public String send(String method, String path, String contentType, String body, String cookie, String referer) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        if (cookie != null)
            conn.setRequestProperty("Cookie", cookie);
        if (referer != null)
            conn.setRequestProperty("Referer", referer);
        if (body != null)
        {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null)
        {
            in.transferTo(bytes);
            in.close();
        }
        String headers = "";
        for (String name : new String[] { "Location", "Expires" })
        {
            if (conn.getHeaderField(name) != null)
                headers += name + ": " + conn.getHeaderField(name) + "\n";
        }
        for (String c : conn.getHeaderFields().getOrDefault("Set-Cookie", java.util.Collections.<String>emptyList()))
            headers += "Set-Cookie: " + c + "\n";
        return status + "\n" + headers + bytes.toString(StandardCharsets.UTF_8);
    }

    public void close() throws Exception
    {
        try
        {
            if (catalina != null)
                catalina.stop();
        }
        catch (RuntimeException e)
        {
            // Tomcat 6's leak checks on stopping a web app reach into JDK fields that Java 17
            // keeps closed; the connectors are stopped all the same.
            for (Connector connector : ServerFactory.getServer().findServices()[0].findConnectors())
                connector.stop();
        }
        if (process != null)
            process.destroyForcibly().waitFor(); // the container manager takes SIGTERM as its own signal
        standIn.close();
        ApplicationContext.Registry.register(clientContext);
    }
}
