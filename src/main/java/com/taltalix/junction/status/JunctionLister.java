/*
 * Produces a console status report of junctions and their jcontainers, or, through
 * getJunctionStatus, only the gathered status. list first checks the requested id and reads each
 * targeted jcontainer directly into a shared JunctionStatus. Depending on the ListMode, it then
 * merges refreshed singleton tomcats and runs context checks on the junctioned containers. For a
 * full listing it switches console log layouts to bare messages, prints one table per junction and
 * then a table of singleton tomcats, each built in a StringWriter and logged as a single message.
 * A config loader, singleton reader and context checker must be injected before list is called.
 */
package com.taltalix.junction.status;

import com.taltalix.darcconfig.Junction;
import com.taltalix.iiimanager.monitor.ContextState;
import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.junction.ConsoleLogger;
import com.taltalix.junction.JunctionId;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.DarcConfigFacade;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;
import com.taltalix.junction.tomcat.ContainerCheckResult;
import com.taltalix.junction.tomcat.ContextCheckResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;

public class JunctionLister {
	
	private final ConsoleLogger logger = ConsoleLogger.get();

	
	private ConfigLoader configLoader;
	/**
	 * Accumulates states across the read, check and print steps; getJunctionStatus returns this
	 * same object.
	 */
	private JunctionStatus status = new JunctionStatus();
	/**
	 * When true, list stops after gathering and checking and the singleton refresh is skipped, so
	 * the status holds only junctioned containers.
	 */
	private boolean selectiveListing;
	private ListMode mode = ListMode.NORMAL;
	private JunctionId junctionId;
	private SingletonReader serviceReader;
	private ServiceContextChecker contextChecker;
	
	/**
	 * Rebuilt by listJunction and listSingletons before each table, because finishList closes pw
	 * after logging it.
	 */
	private StringWriter writer;
	private PrintWriter pw;  // pw writes to writer

	
	public JunctionLister (JunctionId junctionId, ListMode listMode) {
		
		this.mode = listMode;
		this.junctionId = junctionId;
	}
	
	
	/**
	 * Leaves junctionId null and mode NORMAL; newPrototype uses it, and getJunctionStatus sets
	 * both before listing.
	 */
	private JunctionLister () {
			
	}
	
	
	public void setConfigLoader (ConfigLoader l) {
		this.configLoader = l;
	}
	
	
	public void setSingletonReader (SingletonReader r) {
	
		this.serviceReader = r;
	}
	
	
	public void setServiceContextChecker (ServiceContextChecker checker) {
		this.contextChecker = checker;
	}
	
	
	public static JunctionLister newPrototype() {
		
		return new JunctionLister();
	}
	
	
	/**
	 * Reuses the prototype by overwriting its mode and id and forcing selective listing, so
	 * nothing is printed and the returned status is the prototype's own object as filled by list.
	 */
	public static JunctionStatus getJunctionStatus(JunctionLister prototype, JunctionId id, ListMode mode) {
		
		prototype.mode = mode;
		prototype.junctionId = id;
		prototype.selectiveListing = true;
		
		prototype.list();
		
		return prototype.status;
	}
	
	
	public void list () {
		
		// Fails fast with IllegalArgumentException on an unknown id, before any container is read.
		this.verifyJunctionId();
		this.readContainers(junctionId, false);
		this.checkContainers(junctionId);
		
		if (this.selectiveListing) return;
		
		// Only full listings strip the console patterns down to the message, so the tables print
		// without log prefixes.
		this.changeLayout();
		
		logger.info();
		logger.info();
		
		// With the all-junction id, every configured junction with a non-null id gets its own
		// table; in either branch the singleton table is printed once, after the junction tables.
		if (this.allJunction(junctionId)) {
			
			List<Junction> junctions = this.configLoader.getDarcConfig().findJunctions();
			if (junctions.isEmpty()) logger.info("no junctions found");
			for (Junction junction : junctions) {
				String id = junction.getId();
				if (id != null) this.listJunction(new JunctionId(id));
			}
			this.listSingletons();
		}
		else {
			this.listJunction(junctionId);
			this.listSingletons();
		}
	}


	private void verifyJunctionId() {
		
		// A null id, like the all-junction id, passes without a lookup.
		if (!this.junctionId.isAllJunction()) {
			String stringId = this.junctionId.getId();
			if (stringId != null) {
				DarcConfigFacade darcconfig = this.configLoader.getDarcConfigFacade();
				JunctionFacade junction = darcconfig.getJunctionFacade(stringId);
				if (junction == null) throw new IllegalArgumentException("no junction with id " + stringId);
			}
		}
	}
	
	
	private String getFormat() {
		
		// Four left-aligned, tab-separated columns: name padded to 30, status to 10, and both
		// counts to 8; shared by the header, apache, tomcat and context rows.
		return "%-30s\t%-10s\t%-8s\t%-8s%n";
	}
	
	
	/**
	 * selfCall marks recursion from the all-junction branch, where one summary line replaces the
	 * per-junction reading messages.
	 */
	private void readContainers (JunctionId targetJunction, boolean selfCall) {
		
		DarcConfigFacade darc = this.configLoader.getDarcConfigFacade();
		if (this.allJunction(targetJunction)) {
			
			List<JunctionFacade> junctions = darc.getJunctionFacades();
			if (!junctions.isEmpty()) {
				int numTomcats = this.totalNumTomcats(junctions);
				int numJunctions = junctions.size();
				// Example: 2 junctions holding 3 and 1 jcontainers log "reading 4 jcontainers in 2
				// junctions".
				String msg = String.format("reading %d jcontainer%s in %d junction%s", 
						numTomcats, this.plural(numTomcats), numJunctions, this.plural(numJunctions));
				logger.info(msg);
			}
			for (JunctionFacade junction : junctions) {
				String id = junction.getId();
				if (id != null && !id.isEmpty()) {
					this.readContainers(new JunctionId(id), true);
				}
			}
		}
		else {
			
			if (!selfCall) logger.info("reading ", targetJunction);
			JunctionFacade junction = darc.getJunctionFacade(targetJunction.getId());
			if (junction == null) return;
			
			List<JContainerFacade> jcontainers = junction.getJContainerFacades();
			for (JContainerFacade jcontainer : jcontainers) {
				
				// A JunctionId without a jcontainer id selects all containers of the junction;
				// otherwise only the container whose id matches is read.
				boolean shouldProcess = (targetJunction.getJContainerId() == null)
						|| (targetJunction.getJContainerId().equals(jcontainer.getId()));
				if (!shouldProcess) continue;
				
				JContainerState state = this.readJContainer(jcontainer);
				// A null read is not stored; the later getState call then supplies an in-error
				// placeholder.
				if (state != null) {
					this.status.setState(junction, jcontainer, state);
				}
			}
		}
	}
	
	
	private void checkContainers (JunctionId junctionId) {
	

		// BRIEF refreshes singletons without checking them and runs no context checks. NORMAL and
		// VERBOSE do the same work here and differ only in how much printTomcatStats shows.
		switch (this.mode) {
			
			case BRIEF:
				// brief mode doesn't check contexts
				refreshSingletonContainers(false);
				break;
			case NORMAL:
				refreshSingletonContainers(true);
				checkJunctionedContainers(junctionId);
				break;
			case VERBOSE:
				refreshSingletonContainers(true);
				checkJunctionedContainers(junctionId);
				break;				
			default:
				throw new IllegalStateException();
		}
	}
	
	
	private void refreshSingletonContainers(boolean check) {
		
		if (this.selectiveListing) return;
		
		// Singleton states are merged into the shared status under the null junction key and
		// overwrite entries for the same containers.
		JunctionStatus singletonStatus = this.serviceReader.refreshSingletonTomcats(check);
		this.status.copyFrom(singletonStatus);
	}
	
	
	private void checkJunctionedContainers (JunctionId junctionId) {
		
		if (this.allJunction(junctionId)) {
			
			for (Junction junction : this.configLoader.getDarcConfig().findJunctions()) {
				
				JunctionId newId = new JunctionId(junction.getId());
				this.checkJunctionedContainers(newId);
			}
			return;
		}
		
		DarcConfigFacade darcconfig = this.configLoader.getDarcConfigFacade();
		JunctionFacade junction = darcconfig.getJunctionFacade(junctionId.getId());
		if (junction == null) {
			this.logger.error("no junction with id "+ junctionId.getId());
			return;
		}
		
		for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
			
			// getState creates an in-error placeholder for any container that readContainers did
			// not store, so such containers are passed to the checker as well.
			JContainerState jcontainerState = status.getState(junction, jcontainer);
			if (jcontainerState == null) continue;
			
			this.contextChecker.check(junction, jcontainer, jcontainerState);
		}
	}
	
	
	private String plural (int n) {
		
		// Any count up to 1, including 0, stays singular.
		return n > 1 ? "s" : "";
	}
	
	
	private int totalNumTomcats (List<JunctionFacade> junctions) {
		
		int sum = 0;
		for (JunctionFacade f : junctions) {
			sum += f.getJContainerFacades().size();
		}
		return sum;
	}
	
	
	private JContainerState readJContainer (JContainerFacade jcontainer) {
		
		// A new SingletonReader is built for each container, separate from the injected
		// serviceReader.
		return new SingletonReader(this.configLoader).readTomcatDirectly(jcontainer);	
	}
	
	
	private boolean allJunction (JunctionId junctionId) {
		
		return junctionId.isAllJunction();
	}
	
	
	private void listJunction (JunctionId junctionId) {
		
		// initialize writer and pw
		writer = new StringWriter();
		pw = new PrintWriter(writer, true);
		
		DarcConfigFacade darcconfig = this.configLoader.getDarcConfigFacade();
		JunctionFacade junction = darcconfig.getJunctionFacade(junctionId.getId());
		
		if (junction == null) {
			
			pw.printf("no junction with id '%s'%n", junctionId);
			finishList();
			return; // no junction found
		}

		// Computed before printing so that, if any node deviates, every header of this junction
		// shows its load factor.
		boolean lfSkewed = this.isLoadFactorSkewed(junction);
		
		printBar("=");
		
		pw.printf("=%2s%s%s%n", " ", "list for ", junction.getJunction().getId());
		pw.printf(this.getFormat(), "=  <name>", "<status>", "<num_reqs>", "<num_errs>");
		
		List<JContainerFacade> jcontainers = junction.getJContainerFacades();
		int i = 1;
		for (JContainerFacade jcontainer : jcontainers) {
			String header = formatContainerHeader(lfSkewed, jcontainer);
			if (i > 1) pw.println();
			pw.printf("#%d %s%n", i++, header);
			printApacheStats(jcontainer);
			// -1 tells printTomcatStats this is a junctioned container, so the row is labelled
			// tomcat and its contexts are indented by 7.
			printTomcatStats (junction, jcontainer, -1);
		}
		finishList();
	}


	private void printBar(String sep) {
		pw.println(StringUtils.repeat(sep, 35));
	}


	private String formatContainerHeader(boolean lfSkewed, JContainerFacade container) {
		
		ClusterNode node = container.getClusterNode();
		String id = container.getId();
		if (lfSkewed) {
			// A missing cluster node shows as lf=-1.
			int loadFactor = node == null ? -1 : node.getLoadfactor();
			id = String.format("%s (lf=%d)", id, loadFactor);
		}
		
		return id;
	}
	

	private String prefixed (String s) {
		
		return prefixed(s, 5);
	}
	
	
	private String prefixed (String s, int n) {
		
		// Prepends n spaces, e.g. prefixed("apache") gives five spaces followed by apache.
		return StringUtils.rightPad("", n) + s;
	}
	

	private void printApacheStats(JContainerFacade jcontainer) {

		ClusterNode node = jcontainer.getClusterNode();
		// Without a cluster node the row reads "read error" with count -1; the error column is
		// always a dash.
		String status = node == null ? "read error" : node.getStatus();
		int count = node == null ? -1 : node.getServiceCount();
		
		String format = this.getFormat();
		pw.printf(format, this.prefixed("apache"), status, count, "-");
	}

	
	private void printTomcatStats(JunctionFacade junction, JContainerFacade jcontainer, int singletonIndex) {
		
		JContainerState state = this.status.getState(junction, jcontainer);
		
		String name = this.prefixed("tomcat");
		int indent = 7;
		String format = this.getFormat();

		// A null junction marks a singleton: its state comes from the singleton map, the row is
		// named by running index and id, and contexts are indented by 5.
		if (junction == null) {
			state = this.status.getSingletonState(jcontainer);
			name = String.format("#%d %s", singletonIndex, jcontainer.getId());
			indent = 5;
		}
		
		String containerStatus = this.inferContainerStatus(state);
		// Containers that could not be read print -1 for both counts and never list contexts.
		if (state.isInError()) {
			
			pw.printf(format, name, containerStatus, "-1", "-1");
		}
		else {

			// Any status other than ok lists every context even outside VERBOSE, so the failing
			// one appears.
			boolean hasErrorContext = !"ok".equals(containerStatus);
			pw.printf(format, name, containerStatus, 
					state.getTotalRequestCount(), state.getTotalErrorCount());

			if (this.mode == ListMode.VERBOSE || hasErrorContext) {

				for (ContextState contextState : state.getContextStates()) {

					this.printContextState(contextState, indent);
				}
			}			
		}
	}
	
	
	private void listSingletons() {
	
		Collection<JContainerFacade> singletons = this.status.getSingletons();
		// No table, not even a header, is printed when there are no singletons.
		if (singletons.isEmpty()) return;
		
		// initialize writer
		writer = new StringWriter();
		pw = new PrintWriter(writer, true);
		
		printBar("-");
		
		pw.printf("-%2s%s%n", " ", "list for singleton tomcats");
		pw.printf(this.getFormat(), "-  <name>", "<status>", "<num_reqs>", "<num_errs>");


		int i = 1;
		for (JContainerFacade jcontainer : singletons) {
			// Indices start at 1 and are passed as singletonIndex to label each row.
			this.printTomcatStats(null, jcontainer, i++);
		}
		
		finishList();
	} 
	
	
	private void printContextState (ContextState contextState, int indent) {
		
		String path = this.prefixed(contextState.getContextPath(), indent);
		String contextStatus = this.getContextStatus(contextState);
		
		pw.printf(this.getFormat(), path, contextStatus, 
				contextState.getRequestStats().getRequestCount(), contextState.getRequestStats().getErrorCount());
	}
	
	
	private String getContextStatus(ContextState contextState) {
		
		return ContextCheckResult.getContextStatus(contextState).getDescription();
	}
	
	
	private String inferContainerStatus(JContainerState state) {
		
		return ContainerCheckResult.getJContainerStatus(state);
	}
	
	
	/**
	 * Compares each load factor with an equal share of 100. With 4 containers the expected value
	 * is 25: lf 30 deviates by 5/25 = 0.20, which is not above the limit, while lf 31 gives 0.24
	 * and marks the junction skewed. A missing node also counts as skewed.
	 */
	private boolean isLoadFactorSkewed(JunctionFacade junction) {
		
		List<JContainerFacade> jcontainers = junction.getJContainerFacades();
		if (jcontainers.isEmpty()) return false;
		
		double errorLimit = 0.20;  // relative deviation
		double expectedLoadFactor = 1.0 / jcontainers.size() * 100.0; 
		
		for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
			
			ClusterNode node = jcontainer.getClusterNode();
			if (node == null) return true;
			
			int loadFactor = node.getLoadfactor();
			double error = Math.abs(loadFactor - expectedLoadFactor) / expectedLoadFactor;
			if (error > errorLimit) return true;
		}
		
		return false;
	}
	
	
	/**
	 * Closes pw, so the next table needs fresh writers; the whole table goes out as one log
	 * message.
	 */
	private void finishList() {
		pw.flush();
		pw.close();
		logger.info(writer.toString());
	}

	
	/**
	 * Sets every console appender that has a pattern layout to message plus newline; the layout
	 * objects keep this pattern after list returns.
	 */
	@SuppressWarnings("unchecked")
	private void changeLayout() {

		Enumeration<Appender> enu = logger.getLog4J().getAllAppenders();
		while(enu.hasMoreElements()) {
			
			Appender appender = enu.nextElement();
			Layout layout = appender.getLayout();
			
			if (appender instanceof ConsoleAppender && layout instanceof PatternLayout) {
				PatternLayout pattern = (PatternLayout) layout;
				pattern.setConversionPattern("%m%n");
			}
		}

	}
}
