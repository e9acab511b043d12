/*
 * Serves HTTP commands, chosen by the request path info, that put the delegate manager to sleep,
 * wake it, report its status, or list the host's contexts together with encoded container state.
 * init must run first, because it supplies the delegate manager, the access validator, the
 * TomcatAccessor registered in the servlet context, the Tomcat host and the state reader. Every
 * request goes through the validator before any command runs. sleep, wakeUp and getStatus pass
 * straight through to the delegate that init obtained.
 */
package com.taltalix.iiimanager;

import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.iiimanager.monitor.JContainerStateReader;
import com.taltalix.iiimanager.monitor.JContainerStateReader.ReadOptions;
import com.taltalix.junction.utils.RequestCounts;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.log4j.Logger;

/**
 * Exposes a IIIManager to clients over http.
 * <p/>
 * Accepts the following GET parameters - none are required:<ul>
 * <li> findStuckThreads - attempt to locate (possbibly) stuck threads, defaults to false.
 * <li> readServletStates - read state for Servlets, defaults to false.
 * <li> readContextStates - read state for Contexts, defaults to true, set to false to disable.
 * </ul>
 */
public class IIIManagerServlet extends HttpServlet implements IIIManager {

   /**
    * Parsed to an int in init for the state reader and printed in the init log and the info
    * output, so it must stay a numeric string or init fails with NumberFormatException.
    */
   private static final String VER = "5";
   private Logger logger = Logger.getLogger(getClass());
   private TomcatAccessor tomcat;
   private Host host;
   private IIIManager cat;
   private AccessValidator validator = AccessValidator.getInstance();
   /**
    * Matched by exact, case-sensitive equality through List.contains, so "/Status" is an unknown
    * command.
    */
   private List<String> sleepStatus = Arrays.asList("/status", "/getStatus", "/sleepStatus", "/sleepstatus", "/getSleepStatus");
   private JContainerStateReader stateReader;
   /**
    * Read once per servlet instance; any value of the variable turns on readable output for every
    * request.
    */
   private boolean humanReadable = System.getenv("iiimanager.human") != null;

   /**
    * The manager is checked before the validator is initialised, and the TomcatAccessor must
    * already have published itself into this servlet context, or init throws ServletException.
    */
   @Override
   public void init(final ServletConfig config) throws ServletException {
      super.init(config);
      this.cat = IIIManagerInstaller.getIIIManager();
      if (this.cat == null) {
         throw new ServletException("no iii manager");
      }
      validator.init(config, getServletContext());
      tomcat = TomcatAccessor.getInstance(getServletContext());
      if (tomcat == null) {
         throw new ServletException("no tomcat accessor");
      }
      host = tomcat.getHost();
      int version = Integer.parseInt(VER);
      stateReader = JContainerStateReader.buildInstance(host, cat, version);
      logger.info(new StringBuilder().append("initialized ")
              .append(getClass().getSimpleName())
              .append(" ver=")
              .append(VER)
              .toString()
      );
   }

   public IIIManager getCat() {
      return cat;
   }

   public void setCat(IIIManager cat) {
      this.cat = cat;
   }

   public AccessValidator getValidator() {
      return validator;
   }

   public void setValidator(AccessValidator validator) {
      this.validator = validator;
   }

   /**
    * A null path info becomes "", which falls through to "unknown command:". The sleep, wake,
    * status and countdown branches end with "command:result", where result stays "OK" except for
    * status, so "/sleep" prints "/sleep:OK". The list, info and status_info branches return early
    * without that line.
    */
   protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
      validator.validate(req);
      String command = req.getPathInfo();
      PrintWriter pw = resp.getWriter();
      String result = "OK";
      command = command == null ? "" : command;
      logger.info("Processing command:" + command);
      if (sleepStatus.contains(command)) {
         result = getStatus();
      } else if ("/sleep".equals(command)) {
         sleep();
      } else if ("/wakeUp".equals(command) || "/wakeup".equals(command)) {
         wakeUp();
      } else if ("/list".equals(command)) {
         list(pw);
         return;
      } else if ("/info".equals(command)) {
         list(pw);
         listInfo(req, pw);
         return;
      } else if (command.startsWith("/status_info")) {
         list(pw);
         listInfo(req, pw);
         return;
      } else if (command.startsWith("/finalCountDown")) {
         // Prints its own "success:" line, then falls through to the final "command:OK" line as
         // well.
         startCountDown(pw);
      } else {
         pw.println("unknown command:" + command);
         return;
      }
      pw.println(command + ":" + result);
   }

   /**
    * Absent or empty gives 1, which passes the version > 0 check in listInfo. A non-numeric value
    * throws NumberFormatException out of the request.
    */
   private int getRequestVersion(final HttpServletRequest req) {
      String v = req.getParameter("version");
      if ((null == v) || (v.isEmpty())) {
         return 1;
      }
      return Integer.parseInt(v);
   }

   /**
    * Synchronized on the servlet, so concurrent countdown requests run one at a time.
    */
   private synchronized void startCountDown(final PrintWriter pw) {
      boolean isOk = (new RequestCounts().countDownToOne());
      pw.println("success:" + isOk);
   }

   @Override
   public void sleep() {
      logger.info("Sleeping");
      cat.sleep();
   }

   @Override
   public void wakeUp() {
      logger.info("Waking up");
      cat.wakeUp();
   }

   @Override
   public String getStatus() {
      return cat.getStatus();
   }

   /**
    * Writes one line per child container as path:status:sessions:docBase. For example, a root
    * context with an empty path, 3 sessions and docBase "ROOT" prints "/:<status>:3:ROOT". The
    * session manager is consulted only when the context is available; otherwise the count is 0.
    */
   private void list(PrintWriter writer) {
      writer.println("listing " + host.getName());
      Container[] contexts = host.findChildren();
      for (int i = 0; i < contexts.length; i++) {
         Context context = (Context) contexts[i];
         String displayPath = context.getPath();
         if (displayPath.equals("")) {
            displayPath = "/";
         }
         String format = "%s:%s:%s:%s";
         boolean avail = context.getAvailable();
         String status = stateReader.getContextStatus(context);
         int numSessions = avail ? context.getManager().findSessions().length : 0;
         writer.println(String.format(format, displayPath, status, numSessions, context.getDocBase()));
      }
   }

   private boolean isPrintHumanReadable(final HttpServletRequest req) {
      return humanReadable || getBooleanParam(req, "humanReadable");
   }

   private boolean getBooleanParam(final HttpServletRequest req, final String k) {
      String param = req.getParameter(k);
      // True only for "true" in any letter case; null or any other text is false.
      return Boolean.valueOf(param);
   }

   /**
    * If the state read fails, the error is logged and rethrown as ServletException before the
    * "==info==" header is written. freeHeap is the JVM's currently free memory, not its maximum. A
    * version of 0 or below omits the encoded state, the readable state and the ver line.
    */
   private void listInfo(final HttpServletRequest req, final PrintWriter writer) throws ServletException {
      Set<ReadOptions> options = buildReadOptions(req);
      JContainerState containerState = null;
      try {
         containerState = stateReader.readState(options);
      } catch (final Exception e) {
         logger.error("unable to read container state", e);
         throw new ServletException(e);
      }
      long reqCount = containerState.getTotalRequestCount();
      writer.println("==info==");
      writer.println("requestCount=" + reqCount);
      writer.println("activeRequestCount=" + containerState.getActiveRequestCount());
      writer.println("freeHeap=" + Runtime.getRuntime().freeMemory());
      int version = getRequestVersion(req);
      if (version > 0) {
         String contextStateEncoded = JContainerState.marshal(containerState);
         writer.println("containerState=" + contextStateEncoded);
         if (isPrintHumanReadable(req)) {
            writer.println("readableContainerState=" + containerState);
         }
         writer.println("ver=" + VER);
      }
   }

   /**
    * Context states are read by default and dropped only when the parameter is present and not
    * "true". For example, readContextStates=false or =no removes them, while an absent parameter
    * or =TRUE keeps them.
    */
   private Set<ReadOptions> buildReadOptions(final HttpServletRequest req) {
      Set<ReadOptions> options = EnumSet.noneOf(ReadOptions.class);
      options.add(ReadOptions.READ_CONTEXT_STATES);
      if (getBooleanParam(req, "findStuckThreads")) {
         options.add(ReadOptions.FIND_STUCK_THREADS);
      }
      if (getBooleanParam(req, "readServletStates")) {
         options.add(ReadOptions.READ_SERVLET_STATES);
      }
      String readContextStatesKey = "readContextStates";
      if (req.getParameter(readContextStatesKey) != null && !getBooleanParam(req, readContextStatesKey)) {
         options.remove(ReadOptions.READ_CONTEXT_STATES);
      }
      return options;
   }
}
