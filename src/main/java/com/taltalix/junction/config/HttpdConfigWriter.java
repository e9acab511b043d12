/*
 * Generates Apache httpd configuration from a loaded darc configuration. setDarcConfigFile must
 * run first, because it loads the config and builds the facade that configApache reads.
 * configApache then appends a balancer Include to httpd.conf and regenerates balancer.conf with
 * ProxyPass lines and one <Proxy> block per junction. It then rewrites vhost.conf RewriteRules
 * from jcontainer listener URLs to balancer URLs, and inserts the manager template with its Allow
 * lines. validate fills inverseMap while balancer.conf is being built, which detects a jcontainer
 * claimed by two junctions.
 */
package com.taltalix.junction.config;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.Httpd;
import com.taltalix.darcconfig.Junction;
import com.taltalix.darcconfig.Junction.StickyType;
import com.taltalix.darcconfig.Option;
import com.taltalix.darcconv.DarcConfigFactory;
import com.taltalix.darcconv.DarcConfigParseException;
import com.taltalix.junction.httpd.StatusMap;
import com.taltalix.junction.status.Fqdn;
import com.taltalix.junction.utils.IpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class HttpdConfigWriter {
	private File file;
	private String httpdId;
	private ConfigLoader configLoader;
	private DarcConfigFacade facade;

	/**
	 * Filled by validate with each jcontainer and the junction that claimed it. configApache
	 * clears it first, so a second run on the same instance does not report every jcontainer as a
	 * duplicate.
	 */
	private Map<JContainerFacade, JunctionFacade> inverseMap = Maps
			.newHashMap();

	HttpdConfigWriter(String httpdId) {
		this.httpdId = httpdId;
	}

	public static HttpdConfigWriter newInstance(String httpdId) {
		return new HttpdConfigWriter(httpdId);
	}

	public File getDarcConfigFile() {
		return file;
	}

	public void setDarcConfigFile(File darcconfig)
			throws DarcConfigParseException, IOException {
		// A null argument falls back to the factory's default file. configLoader and facade stay
		// null until this method succeeds, so configApache needs it to have run.
		if (darcconfig == null) {
			darcconfig = DarcConfigFactory.getDefaultFile();
		}
		this.file = darcconfig.getAbsoluteFile();

		configLoader = ConfigLoader.newInstance();
		configLoader.setInitBalancerManager(false);
		configLoader.load(file);

		DarcConfig config = configLoader.getDarcConfig();
		facade = DarcConfigFacade.newInstance(config, null);
	}

	public void configApache(File httpdConfDir) throws IOException {
		Preconditions.checkNotNull(httpdConfDir);
		Preconditions
				.checkArgument(httpdConfDir.isDirectory(), "Not a dir:%s",
						httpdConfDir);

		System.out.println("Httpd config dir: " + httpdConfDir.getAbsolutePath());

		// The order matters: httpd.conf is updated and balancer.conf is written before vhost.conf
		// is edited twice. addInnoBalancerManager re-reads the file after replaceRewriteRules has
		// written it, so it sees the rewritten rules.
		this.inverseMap.clear();

		includeBalancer(httpdConfDir);

		File balancerFile = new File(httpdConfDir, "balancer.conf");
		if (!balancerFile.exists()) {
			balancerFile.createNewFile();
		}

		List<String> balancerLines = buildBalancerConf();
		// writeLines replaces the whole file, so balancer.conf is regenerated from scratch on
		// every run. If validation throws while the lines are built, the file keeps its previous
		// or empty contents.
		FileUtils.writeLines(balancerFile, balancerLines);

		replaceRewriteRules(httpdConfDir);

		addInnoBalancerManager(httpdConfDir);

		System.out.println("Done");
	}

	private void replaceRewriteRules(File httpdConfDir) throws IOException {
		File vhost = new File(httpdConfDir, "vhost.conf");
		List<String> vhostLines = FileUtils.readLines(vhost);

		for (JunctionFacade junction : facade.getJunctionFacades()) {
			for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
				for (Context context : jcontainer.getContexts()) {
					String urlPath = context.getUrlPath();
					String junctionUrl = getJunctionURL(junction);

					for (URL url : jcontainer.getJContainerListeners()) {
						replaceRewriteRules(vhostLines, urlPath,
								url.toExternalForm(), junctionUrl);
					}
				}
			}
		}
		FileUtils.writeLines(vhost, vhostLines);
	}

	/**
	 * Builds the host list for the manager's Allow lines. It starts with local names and IPs, then
	 * adds each distinct non-blank jcontainer host resolved to every address's canonical name and
	 * IP. Hosts that do not resolve are printed and skipped.
	 */
	private Set<String> getJContainerAddresses() {
		Set<String> jcontainerHosts = Sets.newLinkedHashSet();
		List<JunctionFacade> junctions = configLoader
				.getDarcConfigFacade()
				.getJunctionFacades();
		for (JunctionFacade junction : junctions) {
			for (JContainerFacade jcontainer : junction.getJContainerFacades()) {
				String host = jcontainer.getJContainer().getHost().trim();
				if (host.length() > 0) {
					jcontainerHosts.add(host);
				}
			}
		}
		List<String> hosts = Lists.newArrayList();
		hosts.addAll(IpUtils.getLocalhostNamesAndIps());
		for (String host : jcontainerHosts) {
			try {
				InetAddress[] addresses = InetAddress.getAllByName(host);
				for (InetAddress addr : addresses) {
					hosts.add(addr.getCanonicalHostName());
					hosts.add(addr.getHostAddress());
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		// drop IPv6 addresses
		for (Iterator<String> it = hosts.iterator(); it.hasNext();) {
			if (it.next().contains(":")) {
				it.remove();
			}
		}

		// When the NODEFQHOST environment variable ends with the domain suffix, one fixed entry is
		// appended to the list.
		String fqdn = System.getenv("NODEFQHOST");
		if (fqdn != null && fqdn.endsWith(".corp.example")) {
			hosts.add("10.1");
		}

		// The LinkedHashSet removes duplicates, such as a host that is both local and a jcontainer
		// host, and keeps first-seen order.
		return new LinkedHashSet<String>(hosts);
	}

	/**
	 * Inserts the packaged manager template (with its # lines stripped) above each
	 * #INCLUDE_ACCESS_CONF marker, which is kept, unless vhost.conf already holds the template.
	 * It also adds an exclusion for the manager URI
	 * before server-status conditions.
	 */
	private void addInnoBalancerManager(File confDir) throws IOException {
		File vhost = new File(confDir, "vhost.conf");
		List<String> vhostLines = FileUtils.readLines(vhost);

		List<String> newVhostLines = Lists.newArrayList();

		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String resourceName = this.getClass().getPackage().getName()
				.replace(".", "/")
				+ "/httpd.manager.txt";
		InputStream stream = loader.getResourceAsStream(resourceName);
		Preconditions.checkState(stream != null);
		List<String> lines = IOUtils.readLines(stream);
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("#")) {
				lines.remove(i);
				// Stepping i back after a removal makes the loop re-examine the line that shifted
				// into this index. Without it, the second of two consecutive # lines would
				// survive.
				i--;
			}
		}
		String resource = Joiner.on("\n").join(lines);
		// The first uncommented template line acts as a marker. If vhost.conf already contains it,
		// the template is not inserted again, so repeated runs do not stack copies.
		String firstManagerLine = lines.isEmpty() ? "" : lines.get(0);
		IOUtils.closeQuietly(stream);

		resource = addAllowHosts(resource);

		String mgrRewrite = "	RewriteCond %{REQUEST_URI} !^/innovative-balancer-manager";
		for (int i = 0; i < vhostLines.size(); i++) {
			String line = vhostLines.get(i);
			String trimmedLine = line.trim();
			String newLastLine = newVhostLines.size() > 0 ? newVhostLines
					.get(newVhostLines.size() - 1) : "";
			// On a rerun, the exclusion written last time is copied into newVhostLines just before
			// the server-status RewriteCond. The check against the last output line therefore
			// stops a second copy from being added.
			if (trimmedLine.startsWith("RewriteCond")
					&& trimmedLine.contains("/innovative-server-status")
					&& !newLastLine.contains(mgrRewrite)) {
				newVhostLines.add(mgrRewrite);
			}
			if (trimmedLine.startsWith("#INCLUDE_ACCESS_CONF")
					&& !vhostLines.contains(firstManagerLine)) {
				// The whole template is added as one element with embedded newlines, and
				// writeLines writes it out verbatim as several lines.
				newVhostLines.add(resource);
			}
			newVhostLines.add(line);
		}
		FileUtils.writeLines(vhost, newVhostLines);
	}

	/**
	 * Replaces the {ALLOWS} placeholder with one tab-indented "Allow from <host>" line per host.
	 * getJContainerAddresses returns a new set, so adding the unrestricted IPs and the internal
	 * prefix to it changes nothing else.
	 */
	private String addAllowHosts(String resource) {
		Set<String> hosts = getJContainerAddresses();
		hosts.addAll(IpUtils.getUnrestrictedIps());
		if (isInternalComputer()) {
			hosts.add("10.");
		}
		List<String> allowHosts = Lists.newArrayList();
		for (String host : hosts) {
			allowHosts.add("	Allow from " + host);
		}
		return resource.replace("{ALLOWS}", Joiner.on("\n").join(allowHosts));
	}

	private boolean isInternalComputer() {
		return Fqdn.get().endsWith(".corp.example");
	}

	/**
	 * Finds each RewriteCond on REQUEST_URI whose text contains urlPath. From there it scans
	 * forward to the first RewriteRule containing ajpUrl and replaces every occurrence of ajpUrl
	 * in it with junctionUrl. Only that one rule per matching condition changes. A null or empty
	 * listener URL leaves the lines untouched.
	 */
	private void replaceRewriteRules(List<String> lines, String urlPath,
			String ajpUrl, String junctionUrl) {

		if (ajpUrl == null || ajpUrl.length() == 0) {
			return;
		}

		String test = "RewriteCond %{REQUEST_URI} ";
		int cnt = lines.size();
		for (int i = 0; i < cnt; i++) {
			String line = lines.get(i);
			String trimedLine = line.trim();

			if (trimedLine.startsWith(test) && trimedLine.contains(urlPath)) {
				for (int j = i; j < cnt; j++) {
					line = lines.get(j);
					trimedLine = line.trim();

					if (trimedLine.startsWith("RewriteRule")
							&& trimedLine.contains(ajpUrl)) {
						line = line.replace(ajpUrl, junctionUrl);
						lines.set(j, line);
						break;
					}
				}
			}

		}
	}

	/**
	 * Writes the fixed ProxyTimeout and ProxyRequests header, then each junction's block followed
	 * by a blank line. getProxies validates the junction first, so an inconsistent junction throws
	 * IllegalStateException before any line reaches the file.
	 */
	private List<String> buildBalancerConf() {
		final String proxyTimeout = "ProxyTimeout 300";
		final String proxyRequests = "ProxyRequests off";

		List<String> lines = Lists.newArrayList();
		lines.add(proxyTimeout);
		lines.add(proxyRequests);
		lines.add("");

		for (JunctionFacade junction : facade.getJunctionFacades()) {
			System.out.println("Building balancer configuration for " + junction);
			List<String> proxyLines = getProxies(junction);
			lines.addAll(proxyLines);
			lines.add("");
		}

		return lines;
	}

	private String getJunctionURL(JunctionFacade junction) {
		return "balancer://" + junction.getId();
	}

	private List<String> extractUrlPaths(List<Context> contexts) {
		List<String> urlPaths = Lists.newArrayList();
		for (Context c : contexts) {
			urlPaths.add(c.getUrlPath());
		}
		return urlPaths;
	}

	/**
	 * Enforces the rules the writer relies on. A junction needs at least one jcontainer, and each
	 * jcontainer must have the same number of contexts and the same URL paths in the same order as
	 * the first. Each also needs at least one listener and may belong to only one junction.
	 * ProxyPass lines are built from the first jcontainer only, which these checks make valid for
	 * all.
	 */
	private void validate(JunctionFacade junction) {
		List<JContainerFacade> jcontainers = junction.getJContainerFacades();
		Preconditions.checkState(jcontainers.size() > 0,
				"zero jcontainers found for %s", junction);

		// all jcontainers must have the same contexts and at least one listener
		List<Context> testContexts = junction.getJContainerFacades().get(0)
				.getContexts();
		List<String> testUrls = extractUrlPaths(testContexts);

		for (JContainerFacade jcontainer : jcontainers) {
			List<Context> contexts = jcontainer.getContexts();
			jcontainer.getJContainerListeners();
			List<String> urls = extractUrlPaths(contexts);

			int testSize = testContexts.size();
			int contextsSize = contexts.size();

			Preconditions.checkState(testSize == contextsSize,
					"unequal number of contexts in %s [%s vs %s]", junction,
					contextsSize, testSize);
			Preconditions.checkState(urls.equals(testUrls),
					"unequal context url paths in %s [%s vs %s]", junction,
					urls, testUrls);
			Preconditions
					.checkState(jcontainer.getJContainerListeners().size() > 0,
							"no jcontainer listeners in %s", jcontainer);
			Preconditions.checkState(!inverseMap.containsKey(jcontainer),
					"jcontainer %s belongs to more than one junction",
					jcontainer);
			inverseMap.put(jcontainer, junction);
		}

	}

	private List<String> getProxies(JunctionFacade junction) {
		List<String> lines = Lists.newArrayList();
		validate(junction);

		addProxyPass(junction, lines);

		return lines;
	}

	// ProxyPass lines, then
	// <Proxy ...>
	// BalancerMember per jcontainer
	// </Proxy>
	private void addProxyPass(JunctionFacade junction, List<String> lines) {
		List<JContainerFacade> jcontainers = junction.getJContainerFacades();
		if (jcontainers.size() > 0) {
			addProxyPassHeaders(lines, junction, jcontainers.get(0));
		}

		final String proxyOpenTag = "<Proxy %s>";
		final String proxyOpenTagLine = String.format(proxyOpenTag,
				getJunctionURL(junction));
		lines.add(proxyOpenTagLine);

		final String balancerMember = "\t BalancerMember %s %s";
		// Each BalancerMember uses only the jcontainer's first listener URL; validate has already
		// guaranteed that one exists.
		for (JContainerFacade jcontainer : jcontainers) {
			String proxyUrl = jcontainer.getJContainerListeners().get(0)
					.toExternalForm();
			String proxyOptions = getProxyPassOptions(junction, jcontainer);

			String balancerMemberLine = String.format(balancerMember, proxyUrl,
					proxyOptions);
			lines.add(balancerMemberLine);
		}

		final String proxyCloseTag = "</Proxy>";
		lines.add(proxyCloseTag);
	}

	/**
	 * Builds a space-separated key=value list in insertion order: route, loadfactor, keepalive,
	 * retry, status, then configured options. putAll keeps an existing key's position but replaces
	 * its value. Example: route n1 with defaults and status "" gives "route=n1 loadfactor=1
	 * keepalive=On retry=10", because addOption drops empty values.
	 */
	private String getProxyPassOptions(JunctionFacade junction,
			JContainerFacade jcontainer) {
		// Build this in an order Map so it is not ordered randomly
		LinkedHashMap<String, String> mapOptions = Maps.newLinkedHashMap();

		// defaults first, configured options override them afterwards
		String routeValue = findJvmRoute(junction, jcontainer);
		mapOptions.put("route", routeValue);
		mapOptions.put("loadfactor", "1");
		mapOptions.put("keepalive", "On");
		mapOptions.put("retry", "10");

		String loadfactor = trimToEmpty(jcontainer.getLoadfactor());
		if (loadfactor.length() > 0) {
			mapOptions.put("loadfactor", loadfactor);
		}

		String status = jcontainer.getJContainerRef().getStatus();
		status = StatusMap.getConfigStatus(status, status);
		status = trimToEmpty(status);
		// The status is mapped through StatusMap, and a restart status is written out as the
		// disabled status code.
		if (status.equals(StatusMap.getRestartStatusCode())) {
			status = StatusMap.getDisabledStatusCode();
		}
		mapOptions.put("status", status);

		mapOptions.putAll(getOptionsMap(junction, jcontainer));

		StringBuilder sb = new StringBuilder();
		for (Entry<String, String> entry : mapOptions.entrySet()) {
			addOption(sb, entry.getKey(), entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Jcontainer-ref options are merged first and junction options second. A key set in both ends
	 * up with the junction's value.
	 */
	private Map<String, String> getOptionsMap(JunctionFacade junction,
			JContainerFacade jcontainer) {
		Map<String, String> map = Maps.newLinkedHashMap();
		mergeOptions(map, jcontainer.getJContainerRef().getOptions());
		mergeOptions(map, junction.getJunction().getOptions());
		return map;
	}

	private void mergeOptions(Map<String, String> dst, List<Option> src) {
		for (Option opt : src) {
			dst.put(opt.getKey(), opt.getValue());
		}
	}

	/**
	 * The route is chosen in order: the trimmed jvmRoute if non-blank; otherwise the HTTP port
	 * when the sticky types include URL; otherwise the jcontainer id. Example: blank jvmRoute, URL
	 * stickiness and port 8080 give route 8080. A null port leaves the id in place.
	 */
	private String findJvmRoute(JunctionFacade junction,
			JContainerFacade jcontainer) {
		Set<Junction.StickyType> stickyTypes = findStickyTypes(junction);

		String routeValue = jcontainer.getId();

		String jvmRoute = jcontainer.getJContainer().getJvmRoute();
		jvmRoute = trimToNull(jvmRoute);

		if (jvmRoute == null
				&& stickyTypes.contains(Junction.StickyType.URL)) {
			jvmRoute = jcontainer.getJContainer().getHttpPort();
		}

		if (jvmRoute != null) {
			routeValue = jvmRoute;
		}
		return routeValue;
	}

	/**
	 * Null or blank values are skipped, and one space separates pairs. Example: ("a","1"), ("b","
	 * "), ("c","x") produce "a=1 c=x".
	 */
	private StringBuilder addOption(StringBuilder sb, String key, String val) {
		if (sb == null) {
			sb = new StringBuilder();
		}
		val = trimToEmpty(val);
		if (val.length() == 0) {
			return sb;
		}
		if (sb.length() > 0) {
			sb.append(" ");
		}
		sb.append(key).append("=").append(val);
		return sb;
	}

	private static String trimToEmpty(String val) {
		return val == null ? "" : val.trim();
	}

	private void addProxyPassHeaders(List<String> lines, JunctionFacade junction,
			JContainerFacade jContainerFacade) {
		String junctionUrl = getJunctionURL(junction);

		List<Context> contexts = jContainerFacade.getContexts();
		if (contexts == null || contexts.size() == 0) {
			return;
		}
		List<String> urlPaths = extractUrlPaths(contexts);
		if (urlPaths == null || urlPaths.size() == 0) {
			return;
		}

		Set<StickyType> stickyTypeSet = findStickyTypes(junction);
		checkStickType(stickyTypeSet);

		boolean isStateful = !stickyTypeSet.contains(StickyType.NONE);

		String stickySessionValue = findStickySessionValue(junction,
				stickyTypeSet);
		String stickySession = isStateful ? "stickysession="
				+ stickySessionValue : "";

		if (isStateful) {
			boolean addHeader = stickyTypeSet.contains(StickyType.HEADER);
			if (addHeader) {
				addSetHeaders(lines, urlPaths);
			}
		}

		boolean turnOnScolonpathdelim = stickyTypeSet
				.contains(StickyType.URL);
		if (turnOnScolonpathdelim) {
			Httpd httpd = configLoader.getDarcConfig().findHttpdById(httpdId,
					false);
			// Throws IllegalStateException when the httpd version is below the one needed for
			// scolonpathdelim.
			HttpdVersionChecker.checkScolonpathdelim(httpd);
		}
		for (String urlPath : urlPaths) {
			String proxyPassLine = String.format("ProxyPass %s %s %s%s",
					urlPath, junctionUrl, stickySession,
					turnOnScolonpathdelim ? " scolonpathdelim=On" : "");
			lines.add(proxyPassLine);
		}
	}

	/**
	 * An empty configured set defaults to HEADER plus COOKIES. Otherwise the junction's own set is
	 * returned, and callers here only read it.
	 */
	private static Set<StickyType> findStickyTypes(JunctionFacade junction) {
		Set<StickyType> stickyTypeSet = junction.getJunction().getStickyType();
		if (stickyTypeSet.isEmpty()) {
			stickyTypeSet = EnumSet.of(StickyType.HEADER,
					StickyType.COOKIES);
		}
		return stickyTypeSet;
	}

	private static void checkStickType(Set<StickyType> stickyTypeSet) {
		boolean containsHeaderAndUrl = stickyTypeSet
				.contains(StickyType.HEADER)
				&& stickyTypeSet.contains(StickyType.URL);
		// we do not support this scanario yet
		if (containsHeaderAndUrl) {
			RuntimeException exp = new IllegalArgumentException(
					"cannot set both header and url stickytypes");
			// The empty stack trace means only the message is shown when this propagates.
			exp.setStackTrace(new StackTraceElement[0]);
			throw exp;
		}
	}

	/**
	 * Returns the same value that the ProxyPass stickysession parameter uses, or an empty string
	 * when stickiness is NONE. It also throws for HEADER combined with URL.
	 */
	public static String evalStickySessionValue(JunctionFacade junction) {
		Set<StickyType> stickyTypeSet = findStickyTypes(junction);
		checkStickType(stickyTypeSet);

		boolean isStateful = !stickyTypeSet.contains(StickyType.NONE);

		String stickySessionValue = findStickySessionValue(junction,
				stickyTypeSet);
		String stickySession = isStateful ? stickySessionValue : "";
		return stickySession;
	}

	private static String findStickySessionValue(JunctionFacade junction,
			Set<StickyType> stickyTypeSet) {
		// The default is jcontainerId, and URL stickiness switches to JSESSIONID|jsessionid. A
		// non-blank configured value overrides both.
		String value = "jcontainerId";
		if (stickyTypeSet.contains(StickyType.URL)) {
			value = "JSESSIONID|jsessionid";
		}

		String darcValue = junction.getJunction().getStickySession();
		darcValue = trimToNull(darcValue);
		if (darcValue != null) {
			value = darcValue;
		}
		return value;
	}

	private void addSetHeaders(List<String> lines, List<String> urlPaths) {
		// %% gives a literal % for Apache's %{...}e syntax, and %s takes the path. The value is
		// "." plus the worker route, matching mod_proxy_balancer reading the route after the dot.
		String header = "Header add Set-Cookie \"jcontainerId=.%%{BALANCER_WORKER_ROUTE}e; path=%s\" env=BALANCER_ROUTE_CHANGED";
		for (String urlPath : urlPaths) {
			lines.add(String.format(header, urlPath));
		}
	}

	private void includeBalancer(File httpdConfDir) throws IOException {
		final String line1 = "# balancer ";
		final String line2 = "Include conf/balancer.conf";

		File httpdFile = new File(httpdConfDir, "httpd.conf");
		List<String> lines = FileUtils.readLines(httpdFile);

		// The Include is appended only if that exact line is absent, so repeated runs add it once.
		// The file is rewritten either way.
		if (!lines.contains(line2)) {
			lines.add("");
			lines.add(line1);
			lines.add(line2);
		}

		FileUtils.writeLines(httpdFile, lines);
	}

	private static String trimToNull(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.isEmpty() ? null : s;
	}
}
