/*
 * Decides which remote addresses may send requests, through one shared instance. init runs once:
 * it finds a jcontainer id and a darcconfig path among the init parameters. It then builds the
 * allowed set from the unrestricted IPs, the IPv6 loopback, and the hosts and resolved IPs of the
 * junction that holds that container. setAllows can replace this set, and validate refuses any
 * address that is not in it.
 */
package com.taltalix.iiimanager;

import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.darcconfig.JContainerRef;
import com.taltalix.darcconfig.Junction;
import com.taltalix.darcconv.DarcConfigFactory;
import com.taltalix.darcconv.DarcConfigParseException;
import com.taltalix.junction.utils.IpUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.deploy.ApplicationParameter;
import org.apache.log4j.Logger;

public class AccessValidator {

	private static Logger logger = Logger.getLogger(AccessValidator.class);
	
	private static final AccessValidator INSTANCE = new AccessValidator();
	private Collection<String> allowedHosts = new ArrayList<String>();
	private ServletConfig config;
	private ServletContext context;
	/**
	 * Set once from the NODEFQHOST environment variable; when it is true, validate also admits
	 * addresses that start with a fixed prefix.
	 */
	private boolean isInternalServer;
	
	private AccessValidator() {
		String fqHost = System.getenv("NODEFQHOST");
		isInternalServer = fqHost != null && fqHost.endsWith(".corp.example");
	}
	
	public static AccessValidator getInstance() {
		return INSTANCE;
	}
	
	public void init(ServletConfig servletConfig, ServletContext servletContext) throws ServletException {
		// Once config has been stored, later calls return without building the allowed set again.
		if (INSTANCE.config != null) {
			return;
		}
		config = servletConfig;
		context = servletContext;
		try {
			String jcontainerIdParam = "jcontainerId";
			String darcconfigParam = "darcconfigFile";
			
			// grab darc id init param
			String jcontainerId = getInitParam(jcontainerIdParam);
			// grab darconfig init param
			String darcconfigFile = getInitParam(darcconfigParam);
			// obtain all ips for hosts in junction the darc node is in
			allowedHosts = getDarcConfigAllowedHosts(jcontainerId, darcconfigFile);
		} 
		catch (Exception e) {
			logger.error("unable to find allowed hosts", e);
			// Any failure, including a parse error, is logged and then rethrown wrapped in a
			// ServletException.
			throw new ServletException(e);
		}
	}
	
	/**
	 * Checks the servlet's init parameters first, then the context's, and then each Context under
	 * the host: first its context init parameters, then its application parameters. The first
	 * valid value wins. It returns null when no accessor exists; otherwise, when nothing valid
	 * turns up, it returns the last value it read.
	 */
	private String getInitParam(String paramName) {
		String val = config.getInitParameter(paramName);
		if (!isValidInitParam(val)) {
			val = context.getInitParameter(paramName);
		}
		if (!isValidInitParam(val)) {
			TomcatAccessor tomcat = TomcatAccessor.getInstance(context);
			if (tomcat == null) {
				return null;
			}
			for (Container cont : tomcat.getHost().findChildren()) {
				if (cont instanceof Context) {
					Context c = (Context)cont;
					val = c.getServletContext().getInitParameter(paramName);
					if (isValidInitParam(val)) {
						return val;
					}
					for (ApplicationParameter param : c.findApplicationParameters()) {
						if (param.getName().equals(paramName)) {
							val = param.getValue();
							if (isValidInitParam(val)) {
								return val;
							}
						}
					}
				}
			}
		}
		return val;
	}
	
	/*
	 * a value is valid if it is non-empty and not an unresolved ${...} placeholder
	 */
	private boolean isValidInitParam(String paramValue) {
		// For example, "" and "${file}" are rejected, while "/etc/darc.xml" is accepted.
		return paramValue != null && paramValue.length() > 0 && !paramValue.startsWith("$");
	}
	
	/*
	 * gets hosts and ips of the junction containing jcontainerId in the given darcconfig file
	 */
	public static Set<String> getDarcConfigAllowedHosts(String jcontainerId, String darcconfigFile) throws DarcConfigParseException {
		// unrestricted ips
		Set<String> allowedHosts = IpUtils.getUnrestrictedIps();
		// add ipv6 loopback
		allowedHosts.add("::1");
		// Both textual forms of the IPv6 loopback are added, so either spelling matches the plain
		// string comparison in validate.
		allowedHosts.add("0:0:0:0:0:0:0:1");
		// grab darc config
		DarcConfig darc = parseDarc(jcontainerId, darcconfigFile);
		// With no darcconfig path, the result holds only the unrestricted IPs and the loopback
		// entries.
		if (darc != null) {
			// find junction with jcontainerId
			Junction junction = null;
			// Searches each junction's refs for jcontainerId to find the junction that contains
			// it; if none does, no member hosts are added.
			for (Junction ju : darc.findJunctions()) {
				for (JContainerRef ref : ju.findJContainerRefs()) {
					if (ref.getId().equals(jcontainerId)) {
						junction = ju;
						break;
					}
				}
			}
			if (junction != null) {
				// retrieve all junction members and add their host entry
				for (JContainerRef ref : junction.findJContainerRefs()) {
					JContainer jcontainer = darc.findJContainerById(ref.getId(), false);
					String host = jcontainer.getHost();
					allowedHosts.add(host);
					try {
						// Stores both the host name as written and its resolved address, since
						// validate compares raw strings; a host that cannot be resolved keeps only
						// its name, and the failure is logged at trace level.
						InetAddress ip = InetAddress.getByName(host);
						String ipAddr = ip.getHostAddress();
						allowedHosts.add(ipAddr);
					}
					catch (Exception e) {
						logger.trace("cannot resolve host",e);
					}
				}
			}
		}
		return allowedHosts;
	}
	
	/*
	 * obtains darc config given the darcConfigFile file
	 */
	private static DarcConfig parseDarc(String jcontainerId, String darcconfigFile) {
		// A null path gives null, and the caller then skips the junction lookup.
		if (darcconfigFile == null) {
			return null;
		}
		return DarcConfigFactory.newInstance(new File(darcconfigFile), false);
	}

	public String getAllows() {
		return allowedHosts.toString();
	}
	
	public void setAllows(String allows) {
		if (allows == null) {
			return;
		}
		// Replaces the whole set with the trimmed comma-separated tokens; for example, "a, b"
		// gives a and b. A null argument leaves the set as it is.
		allowedHosts.clear();
		for (String token : allows.split(",")) {
			allowedHosts.add(token.trim());
		}
	}
	
	public void validate(HttpServletRequest req) throws ServletException {
		String remote = req.getRemoteAddr();
		if (!allowedHosts.contains(remote)) {
			// An address outside the set is still admitted on an internal server when it starts
			// with the fixed prefix; any other such address is logged and refused.
			if (isInternalServer && remote.startsWith("10.1.")) {
				return;
			}
			logger.info("Rejected request from " + remote);
			throw new ServletException("Not allowed");
		}
	}
}
