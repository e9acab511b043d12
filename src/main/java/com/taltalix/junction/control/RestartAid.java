/*
 * Asks the container's manager over HTTP to hold the shutdown until in-flight requests finish,
 * unless the external option turns this step off or the container hosts a data-service style
 * context. waitForLiveRequestsIfNeeded makes those two checks and then calls startFinalCountDown.
 * That method builds the manager URL from the container's host and HTTP port, reads the whole
 * reply and logs the outcome. No failure reaches the caller, so the shutdown goes on in every
 * case.
 */
package com.taltalix.junction.control;

import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.server.util.ExternalOptions;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Before a container is shut down, asks its manager (finalCountDown command)
 * to wait for live requests to finish. A missing "success:true" in the
 * answer is logged and the shutdown continues anyway.
 */
public class RestartAid {
	private static final Logger logger = Logger.getLogger(RestartAid.class);

	private static final ExternalOptions EOs = new ExternalOptions("junction");
	/**
	 * Read once at class load and defaulting to true, so the wait runs unless the option is set to
	 * false.
	 */
	private static final boolean isEoEnabled = EOs.getBoolean("ds_aid_lifecycle", true);

	private RestartAid(ConfigLoader configLoader) {
	}

	public static void waitForLiveRequestsIfNeeded(JContainerFacade jcontainer) {
		if (!isEoEnabled) {
			return;
		}
		// Only containers with none of the three listed app types get the countdown; one matching
		// context among many is enough to skip it.
		if (!isDsContainer(jcontainer)) {
			startFinalCountDown(jcontainer);
		}
	}

	private static boolean isDsContainer(JContainerFacade jcontainer) {
		for (Context context : jcontainer.getContexts()) {
			final String appType = context.getAppType();
			// The comparison ignores case, so "DataService" also matches; a null app type never
			// matches.
			if ("darc".equalsIgnoreCase(appType) ||
					"dataservice".equalsIgnoreCase(appType) ||
					"dataservice-ws".equalsIgnoreCase(appType)) {
				return true;
			}
		}
		return false;
	}

	public static void startFinalCountDown(JContainerFacade jcontainer) {
		final long timeout = TimeUnit.SECONDS.toMillis(5);
		logger.info("Waiting for live requests to finish");
		boolean ok = false;
		InputStream in = null;
		try{
			URL url = getCountDownUrl(jcontainer.getJContainer());
			URLConnection uconn = url.openConnection();
			// Only the read is bounded, to 5000 ms; no connect timeout is set here.
			uconn.setReadTimeout((int) timeout);
			in = uconn.getInputStream();
			String resultBody = IOUtils.toString(in, "UTF-8");
			resultBody = StringUtils.trimToEmpty(resultBody);
			// This returns before ok is checked, so this reply produces no warning.
			if (resultBody.contains("unknown command")) {
				// the manager does not support this command; nothing to wait for
				return;
			}
			ok = resultBody.contains("success:true");
		}catch(Exception e){
			logger.warn("error while waiting for requests to finish: " + e.getClass().getName() + ":" + e.getMessage());
			logger.trace("error while waiting for requests to finish", e);
		}finally{
			IOUtils.closeQuietly(in);
		}
		if (!ok) {
			logger.warn("Live requests remain; continuing with shutdown");
		}
	}

	private static URL getCountDownUrl(JContainer jcontainer) {
		final String urlString = String.format("http://%s:%s/%s",
				jcontainer.getHost(), jcontainer.getHttpPort(),
				"iiimanager/finalCountDown?app=junction");
		try {
			return new URL(urlString);
		} catch (MalformedURLException e) {
			throw new IllegalStateException("cannot create countdown url", e);
		}
	}

}
