/*
 * Runs a second status check for a Sierra WS context through the data service URI, unless the
 * usual check already reached the same scheme, host and port. The context state is cloned by
 * serialization and its status URL overridden, so checkOneContext works on the copy and the
 * original state and its attachment stay as they were. Params.addendum is 'darc' during the call
 * to tag the log lines, and it is cleared afterwards even if the check throws.
 */
package com.taltalix.junction.status;

import com.taltalix.iiimanager.monitor.ContextState;
import com.taltalix.junction.ConsoleLogger;
import com.taltalix.junction.Environment;
import com.taltalix.junction.tomcat.ContextCheckResult;

import java.net.URI;

import org.apache.commons.lang.SerializationUtils;

public class SierraWsChecker {
    
    private DataServiceUriFinder dsUriFinder;
    private ConsoleLogger logger = ConsoleLogger.get();

    public SierraWsChecker(DataServiceUriFinder dsUriFinder) {
        this.dsUriFinder = dsUriFinder;
    }

    public void check(
            ServiceContextChecker contextChecker, 
            ServiceContextChecker.Params p, 
            ServiceContextChecker.UrlPair urlPair, 
            ContextState contextState) {
        
        URI sierraWsUri = dsUriFinder.find();
                       
        // With no data service URI there is nothing to check; the check_via_darc environment flag
        // skips the same-endpoint comparison.
        if (!shouldCheckViaDarcUrl(sierraWsUri, contextState)) return;
        
        String finalCheckUri = createDarcStatusPath(sierraWsUri, contextState);
        
        ContextState clonedState = (ContextState)SerializationUtils.clone(contextState);
        clonedState.addInitParam(ServiceContextChecker.STATUS_URL, finalCheckUri);
        p.addendum = "darc";
        
        try {
            contextChecker.checkOneContext(p, urlPair, clonedState);
        } finally {
            p.addendum = null;
        }
    }

    private String createDarcStatusPath(URI sierraWsUri, ContextState c) {
        String usualStatusPath = c.getInitParams().get(ServiceContextChecker.STATUS_URL);
        return sierraWsUri.toString() + "/" + usualStatusPath;
    }

    private boolean shouldCheckViaDarcUrl(URI sierraWsUri, ContextState contextState) {
        
        if (sierraWsUri == null) return false;
        if (forceDarcCheck()) return true;
        
        boolean shouldCheckViaDarcUrl = true;
        
        URI usualCheckUri = getUsualCheckUri(contextState);
        // The comparison needs a URI recorded by a completed usual check; without one the darc
        // check runs.
        if (usualCheckUri != null) {
            String usualHost = usualCheckUri.getHost();
            if (usualHost.equals("localhost"))
                usualHost = Fqdn.get();
            
            if (sameSchemeHostPort(sierraWsUri, usualCheckUri, usualHost))
                shouldCheckViaDarcUrl = false;
        }            
        if (!shouldCheckViaDarcUrl) {
            logger.info("skipping check via darc url. already checked");
            return false;
        }       
        return true;
    }
    
    /**
     * Ports compare as stored, so an omitted default port (-1) differs from the same port written
     * out.
     */
    private boolean sameSchemeHostPort(URI sierraUri, URI usualUri, String usualHost) {
        return sierraUri.getScheme().equals(usualUri.getScheme()) &&
                sierraUri.getHost().equals(usualHost) &&
                sierraUri.getPort() == usualUri.getPort();
    }
    
    private boolean forceDarcCheck() {
        return Environment.getBoolean("check_via_darc");
    }

    private URI getUsualCheckUri(ContextState contextState) {
        Object attachment = contextState.getAttachment();
        if (attachment instanceof ContextCheckResult) {
            ContextCheckResult usualCheckResult = (ContextCheckResult)attachment;
            URI uri = usualCheckResult.getCheckedUri();
            return uri == null ? null : uri.normalize();
        } else {
            return null;
        }
    }
}
