package com.taltalix.iiimanager.client;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.io.InputSupplier;
import com.google.common.util.concurrent.Uninterruptibles;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.iiimanager.IIIManager;
import com.taltalix.iiimanager.SignalUtil;
import com.taltalix.junction.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * on the client side for interacting with {@link IIIManager} instance on the server side.
 * 
 * <p>
 * 
 * the traffic to {@link IIIManager} can be delivered through 2 mechanisms:
 * 
 * <ul>
 * <li>http</li>
 * <li>signal</li>
 * </ul>
 * 
 * {@link IIIManager#getStatus()} and {@link IIIManager#sleep()} are sent via http.
 * {@link IIIManager#wakeUp()} is sent via the signal and falls back to http if that fails.
 * 
 */
public class IIIManagerClient implements IIIManager {

  private static final String BASE_URL_PATH = "/" + IIIManager.class.getSimpleName().toLowerCase();
  /**
   * Set only by newWakeUpClient, and the signal path needs it, so on a client from newInstance
   * wakeUp always ends on the HTTP fallback.
   */
  private JContainer jcontainer;
  private String host;
  private int port;
  private AuthProvider auth;
  /**
   * Null silences progress messages; HTTP errors are then printed to System.err instead.
   */
  private PrintStream ps = System.out;

  private IIIManagerClient() {
  }

  public static IIIManager newInstance(String host, int port) throws IOException {
    IIIManagerClient client = new IIIManagerClient();
    client.auth = AuthProvider.getInstance();
    client.host = host;
    client.port = port;
    return client;
  }

  /**
   * create a {@link IIIManager} for operations: {@link #sleep()} and {@link #wakeUp()}
   * 
   * @param jcontainer
   * @throws IOException
   */
  public static IIIManager newWakeUpClient(JContainer jcontainer) throws IOException {
    IIIManagerClient client = new IIIManagerClient();
    client.jcontainer = jcontainer;
    client.auth = AuthProvider.getInstance();
    client.host = jcontainer.getHost();
    // parseInt throws NumberFormatException if the configured HTTP port is not a plain integer.
    client.port = Integer.parseInt(jcontainer.getHttpPort());
    return client;
  }

  /**
   * if not explicitly set, {@link AuthProvider#getInstance()} is used by default
   */
  public AuthProvider getAuthProvider() {
    return auth;
  }

  /**
   * overwrite the default {@link AuthProvider#getInstance()}
   * 
   * @param provider
   */
  public void setAuthProvider(AuthProvider provider) {
    this.auth = provider;
  }

  /**
   * for verbose message output from this client
   */
  public PrintStream getPrintStream() {
    return ps;
  }

  /**
   * for verbose message output from this client
   * 
   * @param ps
   */
  public void setPrintStream(PrintStream ps) {
    this.ps = ps;
  }

  /**
   * operation to IIIManager
   * 
   */
  @Override
  public void sleep() {
    sendHttpRequest(getCaller());
  }

  /**
   * operation to IIIManager
   * 
   */
  @Override
  public void wakeUp() {
    try {
      // Both getCaller calls in this method return "wakeUp", since the frame above getCaller is
      // this method in either branch.
      sendSignal(getCaller());
    } catch (Exception e) {
      e.printStackTrace();
      if (ps != null) {
        ps.println("falling back to http request");
      }
      sendHttpRequest(getCaller());
    }
  }

  /**
   * operation to IIIManager
   * 
   */
  @Override
  public String getStatus() {
    // A failed request yields an empty list, so null comes back; otherwise the text after the
    // first colon of the first line containing "OK" is returned, e.g. "getStatus:OK" gives "OK".
    for (String s : sendHttpRequest(getCaller())) {
      if (s.contains("OK")) {
        return s.split(":", 2)[1];
      }
    }
    return null;
  }

  private String getCaller() {
    // Index 0 is getStackTrace, 1 is getCaller and 2 is the public operation, so getCaller must be
    // called directly from that operation for the name to be right.
    StackTraceElement[] st = Thread.currentThread().getStackTrace();
    return st[2].getMethodName();
  }

  private List<String> sendHttpRequest(String op) {
    if (ps != null) {
      ps.println("Sending request: /" + op);
    }
    StringBuilder sb = new StringBuilder();
    sb.append("http://").append(host);
    if (port != 80) {
      sb.append(":").append(port);
    }
    sb.append(BASE_URL_PATH).append("/");
    sb.append(op);

    try {
      URL url = new URL(sb.toString());
      URLConnection conn = url.openConnection();

      if (requiresAuth()) {
        String property = auth.getUsername() + ":" + auth.getPassword();
        String encoding = Base64Coder.encodeString(property);
        conn.setRequestProperty("Authorization", "Basic " + encoding);
      }

      List<String> lines = readLines(conn.getInputStream());

      conn.getInputStream().close();

      if (ps != null) {
        ps.println("Received response: " + lines);
      }
      return lines;
    } catch (Exception e) {
      e.printStackTrace(ps == null ? System.err : ps);
      return Collections.emptyList();
    }
  }

  private boolean requiresAuth() {
    return false;
  }

  /**
   * Reads the whole stream into memory, then decodes it as UTF-8 and splits it into lines without
   * their terminators.
   */
  private List<String> readLines(InputStream stream) throws IOException {
    byte[] data = ByteStreams.toByteArray(stream);
    InputSupplier<ByteArrayInputStream> bais = ByteStreams.newInputStreamSupplier(data);
    InputSupplier<InputStreamReader> isr = CharStreams.newReaderSupplier(bais, Charsets.UTF_8);
    return CharStreams.readLines(isr);
  }

  /**
   * The operation file must exist before the signal is raised. It is deleted in finally whatever
   * the outcome, with one retry after 200 ms if the first delete fails.
   */
  private void sendSignal(String op) {
    String basePath = getBasePath();

    File opFile = writeOperation(basePath, op);
    try {
      raiseSignal(op);
      waitForReply(opFile, op);
    } finally {
      boolean deleted = opFile.delete();
      if (!deleted) {
        Uninterruptibles.sleepUninterruptibly(200, TimeUnit.MILLISECONDS);
        opFile.delete();
      }
    }

  }

  /**
   * Polls every 200 ms for up to 5 seconds, about 25 reads. A read error or timeout throws
   * RuntimeException, which sends wakeUp to its HTTP fallback.
   */
  private void waitForReply(File opFile, String op) {
    long timeOut = TimeUnit.SECONDS.toMillis(5);
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < timeOut) {
      try {
        String content = Files.toString(opFile, Charsets.UTF_8);
        if (content.contains("OK")) {
          if (ps != null) {
            ps.printf("Received response: [%s:OK]%n", op);
          }
          return;
        }
      } catch (IOException e) {
        throw new RuntimeException("unable to read " + opFile);
      }
      Uninterruptibles.sleepUninterruptibly(200, TimeUnit.MILLISECONDS);
    }
    throw new RuntimeException("no reply from " + jcontainer.getId());
  }

  private void raiseSignal(String op) {
    ProcInfo procInfo = findPid();

    // runProcess later gets this command split on single spaces, so the signal name and pid must
    // not contain spaces.
    String killCmd = String.format("kill -%s %s", SignalUtil.getSignalName(), procInfo.pid);

    boolean sameUser = procInfo.userName.equals(System.getProperty("user.name"));
    if (!sameUser) {
      killCmd = "x " + killCmd;
    }

    if (ps != null) {
      ps.println("Sending signal: " + op);
    }
    runProcess(killCmd.split(" "));
  }

  /**
   * Takes the first ps line containing the base path and reads the owner and pid from its first
   * two columns. No match throws IllegalArgumentException, and a non-numeric pid throws
   * NumberFormatException.
   */
  private ProcInfo findPid() {
    String basePath = getBasePath();

    String ps = "ps";
    String psArg = "-ewf";

    if (SystemUtils.IS_OS_SOLARIS || SystemUtils.IS_OS_SUN_OS) {
      ps = "/usr/ucb/ps";
      psArg = "auxww";
    }

    List<String> output = runProcess(ps, psArg);
    Splitter splitter = Splitter.on(" ").trimResults().omitEmptyStrings();
    for (String line : output) {
      if (!line.contains(basePath)) {
        continue;
      }
      // the first two columns are the user name and the pid

      Iterator<String> it = splitter.split(line).iterator();
      String userName = it.next();
      String pidString = it.next();
      int pid = Integer.parseInt(pidString);
      return new ProcInfo(userName, pid);
    }

    throw new IllegalArgumentException("cannot find process with basePath=" + basePath);
  }

  private static class ProcInfo {
    public final int pid;
    public final String userName;

    public ProcInfo(String userName, int pid) {
      this.pid = pid;
      this.userName = userName;
    }
  }

  /**
   * Creates parent directories and writes op as UTF-8. Read and write permission is granted to all
   * users both before and after the write, because the file may only come into existence during
   * the write.
   */
  private File writeOperation(String basePath, String op) {
    File file = SignalUtil.getClientSideLocation(basePath);

    file.getParentFile().mkdirs();
    file.setWritable(true, false);
    file.setReadable(true, false);

    try {
      Files.write(op, file, Charsets.UTF_8);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    file.setWritable(true, false);
    file.setReadable(true, false);

    return file;
  }

  private String getBasePath() {
    String basePath = jcontainer.getBasePath();
    // For example "/opt/j1/" becomes "/opt/j1", so the ps match and the file location do not
    // depend on a trailing separator.
    basePath = StringUtils.stripEnd(basePath, "/\\"); // trim trailing slash
    return basePath;

  }

  /**
   * Merges stderr into stdout, closes stdin and reads all output before finishProcess waits in
   * finally. An exception thrown there for a non-zero exit replaces the return, so a failed kill
   * also triggers the wakeUp fallback.
   */
  private List<String> runProcess(String... cmds) {
    String readableCmd = Arrays.toString(cmds);

    ProcessBuilder pb = new ProcessBuilder(cmds);
    pb.redirectErrorStream(true);

    Process p = null;
    try {
      p = pb.start();

      org.apache.commons.io.IOUtils.closeQuietly(p.getOutputStream()); // not using p.getOutputStream()
      Closeables.closeQuietly(p.getErrorStream()); // redirectErrorStream() applied

      // read output and return it
      List<String> lines = readLines(p.getInputStream());
      Closeables.closeQuietly(p.getInputStream());
      return lines;
    } catch (IOException e) {
      throw new RuntimeException("unable to run '" + readableCmd + "'", e);
    } finally {
      finishProcess(readableCmd, p);
    }
  }

  // waits for the process; a non-zero exit code is an error, an interrupted wait destroys it
  private void finishProcess(String readableCmd, Process p) {
    if (p != null) {
      int n = Integer.MIN_VALUE;
      try {
        n = p.waitFor();

        if (n != 0) {
          throw new RuntimeException("exit code:" + n + " for " + readableCmd);
        }
      } catch (InterruptedException ignore) {
      }
      if (n == Integer.MIN_VALUE) {
        p.destroy();
      }
    }
  }
}
