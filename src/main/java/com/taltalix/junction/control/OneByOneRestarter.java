/*
 * Drives restarts and unlocks of a junction's jcontainers from a loaded DarcConfig.
 * setDarcConfigFile must run first, because it sets the loader, the config file and the
 * TomcatStatus that the other methods depend on. Each target container becomes a runtomcat command
 * line, run directly when its host resolves to a local address or to nothing, and over ssh
 * otherwise. Every command goes through the private restartJContainer, which redlights the cluster
 * node, waits for live requests, runs the command asynchronously, then polls Tomcat status until
 * it answers or the timeout ends, and greenlights the node at the end. isRunning answers with a
 * single HTTP connect to the container's status URL.
 */
package com.taltalix.junction.control;

import com.google.common.util.concurrent.Uninterruptibles;
import com.taltalix.darcconv.DarcConfigFactory;
import com.taltalix.darcconv.DarcConfigParseException;
import com.taltalix.junction.JunctionController;
import com.taltalix.junction.balancer.Signallable;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.DarcConfigFacade;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;
import com.taltalix.junction.utils.IpUtils;
import com.taltalix.junction.utils.ParanoidSyserr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecuteResultHandler;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.log4j.Logger;

/**
 * Restarts tomcat nodes one at a time.
 * 
 * 1.) Disable the cluster node. (redlight)
 * 2.) Wait until all of the active requests have finished. 
 * 3.) Restart node. (runtomcat kill)
 * 4.) Wait for Tomcat to come online. (running state)
 * 5.) Enable the cluster node. (greenlight)
 * 6.) loop through all nodes by repeating steps 1-5. 
 */

public class OneByOneRestarter implements JunctionController {

	private static Logger logger = Logger.getLogger( OneByOneRestarter.class );
	
	/**
	 * Static, so the setting is shared by every instance in the JVM.
	 */
	private static boolean abortOnFailure = true;
	/**
	 * Resolved once at class load; a later change to the host's addresses is not seen.
	 */
	private static Set<String> localAddrs = IpUtils.getLocalhostIps();
	private static ParanoidSyserr syserr = ParanoidSyserr.newInstance("junction");
	
	private ConfigLoader loader;
	private TomcatStatus tomcatStatus;
	private File file;
	/**
	 * Seconds. It serves as the HTTP connect and read timeout and as the base of the wait computed
	 * in waitFor.
	 */
	private int timeout = TomcatStatus.getDefaultTimeout();
	/**
	 * Cleared when the balancer manager cannot be loaded. A junction or container with no cluster
	 * then stops being an error in restart, restartJContainer, unlockJContainer and isRunning.
	 */
	private boolean loadBalancerUp = true;
	private CommandLineFormatter cmdLineFormatter;
	
	public static boolean getAbortOnFailure() {
		return abortOnFailure;
	}

	public static void setAbortOnFailure(boolean b) {
		abortOnFailure = b;
	}
	
	public ConfigLoader getConfigLoader() {
		return loader;
	}
	
	public void setConfigLoader( ConfigLoader loader ) {
		this.loader = loader;
	}
	
	public TomcatStatus getTomcatStatus() {
		return tomcatStatus;
	}
	
	@Override
	public File getDarcConfigFile() {
		return file;
	}
	
	@Override
	public void setDarcConfigFile(File darcconfig) throws DarcConfigParseException, IOException {
		
		// Stored before loading, because addKillCommand and addUnlockCommand compare it with the
		// default file to decide on the -f argument.
		file = darcconfig;
		try {
			loader = ConfigLoader.newInstance();
			loader.load(darcconfig);
		}
		catch ( Exception e ) {
			// A failure whose message mentions the balancer manager path is retried with a fresh
			// loader that skips balancer init. From then on the facades have no manager, so
			// clusters and cluster nodes are null.
			if ( e.getMessage() != null && e.getMessage().contains("/innovative-balancer-manager") ) {
				loadBalancerUp = false;
				loader = ConfigLoader.newInstance();
				loader.setInitBalancerManager(false);
				loader.load(darcconfig);
			}
			else {
				// Any other failure is rethrown as its own type, so callers see the declared
				// checked exceptions unwrapped.
				if ( e instanceof DarcConfigParseException ) {
					throw (DarcConfigParseException)e;
				}
				else if ( e instanceof IOException ) {
					throw (IOException)e;
				}
				else {
					throw (RuntimeException)e;
				}
			}
		}
		// Only reached when a load succeeded, so a failed call leaves tomcatStatus as it was.
		this.tomcatStatus = TomcatStatus.newInstance();
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Stored in seconds, like the default; for example, 30000 MILLISECONDS becomes 30.
	 */
	public void setTimeout(int timeout, TimeUnit unit) {
		this.timeout = (int)unit.toSeconds(timeout);
	}
	
	public void setCommandLineFormatter( CommandLineFormatter fmt ) {
		this.cmdLineFormatter = fmt;
	}
	
	@Override
	public boolean restart(String junctionId) throws Exception {
		DarcConfigFacade darcconfig = loader.getDarcConfigFacade();
		JunctionFacade junction = darcconfig.getJunctionFacade(junctionId);
		if (junction == null) {
			logger.error("Could not find junction id: " + junctionId);
			return false;
		}
		// A missing cluster is fatal only while the balancer is believed to be up.
		if (junction.getCluster() == null && this.loadBalancerUp) {
			logger.error("Could not find cluster id: " + junctionId);
			return false;
		}
		logger.info("Restarting junction: " + junctionId);
		boolean ok = true;
		for ( JContainerFacade jcontainer : junction.getJContainerFacades() ) {
			String host = jcontainer.getJContainer().getHost();
			String ip = IpUtils.getHostAddressQuietly(host);
			// A host that fails to resolve is handled as local and restarted without ssh.
			if ( ip == null || localAddrs.contains(ip) ) {
				// &= keeps ok false after the first failure. With abortOnFailure off, the
				// remaining containers are still restarted and the method returns false.
				ok &= this.restartLocalJContainer(jcontainer);
			}
			else {
				ok &= this.restartRemoteJContainer(jcontainer);
			}
			// With abortOnFailure on, containers after the failing one are left untouched.
			if ( ok == false && abortOnFailure ) {
				abort(jcontainer);
				return false;
			}
		}
		logger.info("Restarted junction: " + junctionId);
		return ok;
	}
	
	
	@Override
	public boolean restartJContainer(String junctionId, String jContainerId) throws Exception {
		DarcConfigFacade darcconfig = loader.getDarcConfigFacade();
		JunctionFacade junction = darcconfig.getJunctionFacade(junctionId);
		if (junction == null) {
			logger.error("Could not find junction id: " + junctionId);
			return false;
		}
		if (junction.getCluster() == null && this.loadBalancerUp) {
			logger.error("Could not find cluster id: " + junctionId);
			return false;
		}
		logger.info("Restarting jcontainer " + jContainerId + " in junction: " + junctionId);
		// Starts false, so an id that matches no container yields false. If several match, the
		// last one's result is returned.
		boolean ok = false;
		for ( JContainerFacade jcontainer : junction.getJContainerFacades() ) {
			if ( jcontainer.getId().equals( jContainerId ) ) {
				String host = jcontainer.getJContainer().getHost();
				String ip = IpUtils.getHostAddressQuietly(host);
				if ( ip == null || localAddrs.contains(ip) ) {
					ok = this.restartLocalJContainer(jcontainer);
				}
				else {
					ok = this.restartRemoteJContainer(jcontainer);
				}
				if ( ok == false && abortOnFailure ) {
					abort(jcontainer);
					return false;
				}
			}
		}
		logger.info("Restarted junction: " + junctionId);
		return ok;
	}
	
	@Override
	public boolean unlockJContainer(String junctionId, String jContainerId) throws Exception {
		DarcConfigFacade darcconfig = loader.getDarcConfigFacade();
		JunctionFacade junction = darcconfig.getJunctionFacade(junctionId);
		if (junction == null) {
			logger.error("Could not find junction id: " + junctionId);
			return false;
		}
		if (junction.getCluster() == null && this.loadBalancerUp) {
			logger.error("Could not find cluster id: " + junctionId);
			return false;
		}
		logger.info("Unlocking jcontainer " + jContainerId + " in junction: " + junctionId);
		// Same lookup and result rules as restartJContainer; only the runtomcat subcommand
		// differs.
		boolean ok = false;
		for ( JContainerFacade jcontainer : junction.getJContainerFacades() ) {
			if ( jcontainer.getId().equals( jContainerId ) ) {
				String host = jcontainer.getJContainer().getHost();
				String ip = IpUtils.getHostAddressQuietly(host);
				if ( ip == null || localAddrs.contains(ip) ) {
					ok = this.unlockLocalJContainer(jcontainer);
				}
				else {
					ok = this.unlockRemoteJContainer(jcontainer);
				}
				if ( ok == false && abortOnFailure ) {
					abort(jcontainer);
					return false;
				}
			}
		}
		logger.info("Restarted junction: " + junctionId);
		return ok;
	}

	private void abort(JContainerFacade jcontainer) {
		try {
			syserr.println("unable to restart tomcat (id=" + jcontainer.getId() + "). check junction and tomcat logs");
		} catch ( IOException e ) {
			logger.error(e);
		}
	}
	
	/**
	 * Runs runtomcat on the container's host through ssh, with the same arguments a local restart
	 * would use.
	 */
	private boolean restartRemoteJContainer( JContainerFacade jcontainer ) throws Exception {
		CommandLine cmdLine = new CommandLine("ssh");
		cmdLine.addArgument("appuser@"+jcontainer.getJContainer().getHost());
		cmdLine.addArgument("runtomcat");
		this.addKillCommand(cmdLine, jcontainer);
		return restartJContainer(jcontainer, cmdLine);
	}
	
	private boolean restartLocalJContainer( JContainerFacade jcontainer ) throws Exception {
		CommandLine cmdLine = new CommandLine("runtomcat");
		this.addKillCommand(cmdLine, jcontainer);
		return restartJContainer(jcontainer, cmdLine);
	}

	private boolean unlockLocalJContainer( JContainerFacade jcontainer ) throws Exception {
		CommandLine cmdLine = new CommandLine("runtomcat");
		this.addUnlockCommand(cmdLine, jcontainer);
		return restartJContainer(jcontainer, cmdLine);
	}

	private boolean unlockRemoteJContainer( JContainerFacade jcontainer ) throws Exception {
		CommandLine cmdLine = new CommandLine("ssh");
		cmdLine.addArgument("appuser@"+jcontainer.getJContainer().getHost());
		cmdLine.addArgument("runtomcat");
		this.addUnlockCommand(cmdLine, jcontainer);
		return restartJContainer(jcontainer, cmdLine);
	}

	/**
	 * Appends [-f <absolute config path>] -n <id> kill. For the default config file only -n <id>
	 * kill is added, so the remote runtomcat falls back to its own default.
	 */
	private void addKillCommand(CommandLine cmdLine, JContainerFacade jcontainer) {
		if ( file.equals(DarcConfigFactory.getDefaultFile()) == false ) {
			cmdLine.addArgument("-f");
			cmdLine.addArgument(file.getAbsolutePath());
		}
		
		cmdLine.addArgument("-n");
		cmdLine.addArgument(jcontainer.getId());
		cmdLine.addArgument("kill");
	}

	/**
	 * Same arguments as addKillCommand, ending in unlock instead of kill.
	 */
	private void addUnlockCommand(CommandLine cmdLine, JContainerFacade jcontainer) {
		if ( file.equals(DarcConfigFactory.getDefaultFile()) == false ) {
			cmdLine.addArgument("-f");
			cmdLine.addArgument(file.getAbsolutePath());
		}
		
		cmdLine.addArgument("-n");
		cmdLine.addArgument(jcontainer.getId());
		cmdLine.addArgument("unlock");
	}

	/**
	 * Shared by restarts and unlocks. sig is assigned before redlight is called, so greenlight is
	 * still attempted in the finally block even when redlight threw. A node that could not be
	 * disabled is only logged, and the command runs anyway.
	 */
	private boolean restartJContainer( JContainerFacade jcontainer, CommandLine cmdLine ) throws Exception {
		String id = jcontainer.getId();
		Signallable sig = null;
		if ( jcontainer.getClusterNode() == null ) {
			if ( loadBalancerUp ) {
				logger.error("Could not find cluser: " + id);
			}
		}
		else {
			try {
				sig = (Signallable)jcontainer.getClusterNode();
				sig.redlight();
			} 
			catch ( IOException e ) {
				logger.error("could not disable cluster node: " + id);
			}
		}
		RestartAid.waitForLiveRequestsIfNeeded(jcontainer);
		if ( cmdLineFormatter != null ) {
			// The formatter's output goes to stdout only when a formatter has been set.
			System.out.println(cmdLineFormatter.format(cmdLine));
		}
		try {
			logger.info("Running " + cmdLine);
			return exec(jcontainer, cmdLine);
		}
		finally {
			try {
				if ( sig != null ) {
					sig.greenlight();
				}
			}
			catch ( IOException e ) {
				logger.error("could not enable cluster node: " + id);
			}
		}
	}
	
	/**
	 * Starts the command asynchronously and returns true only when waitFor sees Tomcat answer in
	 * time. Failing to launch is logged and returns false. The output of the process is captured
	 * in memory and logged to a separate restarter logger once the wait is over.
	 */
	private boolean exec(JContainerFacade jcontainer, CommandLine cmdLine) throws Exception {

		DefaultExecuteResultHandler resultHandler = new DefaultExecuteResultHandler();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		Executor executor = new DefaultExecutor();
		// Exit codes 0 and 73 both count as normal completion; any other code is reported as an
		// exception on the result handler.
		executor.setExitValues( new int[]{ 0, 73 } ); 
		executor.setStreamHandler(new PumpStreamHandler(stream) );
		// With an infinite timeout the watchdog never kills on its own; it is only there so a
		// still-running process can be destroyed below.
		ExecuteWatchdog watchdog = new ExecuteWatchdog(ExecuteWatchdog.INFINITE_TIMEOUT);
		executor.setWatchdog(watchdog);
		try {
			executor.execute(cmdLine, null, resultHandler);
		}
		catch ( Exception e ) {
			logger.error("error executing cmd line:" + cmdLine, e);
			return false;
		}
		
		boolean b;
		try {
			b = waitFor(jcontainer, resultHandler);
		}
		finally {
			// Reached both on return and on an exception from waitFor, so a process still running
			// after the wait is killed.
			if ( !resultHandler.hasResult() ) {
				watchdog.destroyProcess();
			}
		}

		Logger.getLogger( "com.taltalix.junction.restarter" ).info(stream.toString());
		
		return b;
	}
		
	/**
	 * Polls every 200 ms and prints a dot on each pass. Status is queried only after the process
	 * has finished, so the kill or unlock must complete within the window. A status exception is
	 * kept and retried. If the window runs out after one, the last exception is thrown; otherwise
	 * a warning is logged and false is returned.
	 */
	private boolean waitFor(JContainerFacade jcontainer, DefaultExecuteResultHandler resultHandler ) throws Exception {
		String waitMsg = String.format("Waiting for %s to come online (timeout=%d sec)",jcontainer.getId(),getTimeout());

		logger.info(waitMsg);
		long now = System.currentTimeMillis();

		Exception statusException = null;
		
		/*
		 * 	The context number is a proxy for how long we expect
		 * 	the node to take to come back online: the timeout is
		 * 	multiplied by one for every five contexts, at least once.
		 */
		int numContexts = jcontainer.getContexts().size();
		// Example: timeout 30 with 12 contexts gives 12/5 = 2, so the window is 60 s; with 3
		// contexts, 3/5 = 0 is raised to 1, giving 30 s.
		long contextAddition = Math.max(1, numContexts/5);
		
		long timeoutInMilli = TimeUnit.SECONDS.toMillis(timeout*contextAddition);
		
		while (System.currentTimeMillis() - now < timeoutInMilli) {
			
			System.out.print(".");
			Uninterruptibles.sleepUninterruptibly(200, TimeUnit.MILLISECONDS);
			
			if ( resultHandler != null ) {
				if ( resultHandler.hasResult() ) {
					if ( resultHandler.getException() != null ) {
						logger.error("error occured during kill process", resultHandler.getException());
					}
					// Nulling the handler marks the process as finished, so later passes go
					// straight to status checks.
					resultHandler = null;
				}
			}
			
			if ( resultHandler == null ) {
				Object status = getTomcatStatus(jcontainer);
				if ( status instanceof Exception ) {
					statusException = (Exception)status;
					// Keeps polling, since Tomcat may still be starting and refusing connections.
					continue;
				}
				else if ( status != null ){
					statusException = null;
					System.out.println();
					return true;
				}
			}	
		}
		
		System.out.println();
		
		String errMsg = "Could not retrieve tomcat status for " + jcontainer.getId();
		
		if ( statusException != null ) {
			logger.error(errMsg, statusException);
			throw statusException;
		}
		else {
			logger.warn(errMsg);
		}
		return false;
	}

	/**
	 * Returns an IOException as a value rather than throwing it, so waitFor can retry. A container
	 * with no contexts always yields null, which never counts as online, so its wait always runs
	 * to the timeout.
	 */
	private Object getTomcatStatus(JContainerFacade jcontainer) {
		try {
			tomcatStatus.setTimeout( timeout );
			if ( jcontainer.getContexts().size() <= 0 ) {
				return null;
			}
			return tomcatStatus.list( jcontainer );
		}
		catch ( IOException e ) {
			return e;
		}
	}

    /*
     * isRunning returns true if the jcontainer is up and running.
     */
    public boolean isRunning(String junctionId, String jContainerId) throws Exception {

        DarcConfigFacade darcconfig = loader.getDarcConfigFacade();

        // Without a junction id, the container is looked up across the whole config instead of
        // within one junction.
        if (junctionId == null) {
            return isRunning(jContainerId, darcconfig);
        }

        JunctionFacade junction = darcconfig.getJunctionFacade(junctionId);
        if (junction == null) {
            throw new Exception("Could not find junction id '" + junctionId + "'");
        }else if (junction.getCluster() == null && this.loadBalancerUp) {
            throw new Exception("Could not find cluster for junction id '" + junctionId + "'");
        }

        boolean isRunning = false;
        boolean foundId = false;

        // Every matching container is probed, and the last probe decides the result.
        for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
            if (jcontainer.getId().equals(jContainerId)) {
                isRunning = isRunning(jcontainer);
                foundId = true;
            }
        }

        if (foundId == false) {
            throw new Exception("Could not find jContainer id '" + jContainerId + "' in junction '" + junctionId + "'.");
        }

        return isRunning;
    }

    /**
     * The lookup passes false, and its result goes straight to the probe.
     */
    private boolean isRunning(String jContainerId, DarcConfigFacade darcConfig) throws Exception {

        JContainerFacade jContainer = darcConfig.getJContainerFacade(jContainerId, false);

        return isRunning(jContainer);
    }

    /**
     * Counts as running as soon as a TCP or HTTP connect succeeds; no response code or body is
     * read. Both the connect and the read timeout use the configured timeout, so 30 seconds
     * becomes 30000 ms. Any IOException means not running and is logged only at debug level.
     */
    private boolean isRunning(JContainerFacade jcontainer) throws Exception {

        URL url = tomcatStatus.buildUrl(jcontainer);
        boolean isRunning = false;

        try {
            URLConnection urlConnection = url.openConnection();
            int timeoutMillis = (int)TimeUnit.SECONDS.toMillis(this.timeout);
            urlConnection.setReadTimeout(timeoutMillis);
            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.connect();

            isRunning = true;
            if (urlConnection instanceof HttpURLConnection) {
                ((HttpURLConnection) urlConnection).disconnect();
            }
        } catch (IOException ioe) {
            isRunning = false;
            logger.debug(ioe.getMessage(), ioe);
        }

        return isRunning;
    }

}
