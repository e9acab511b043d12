/*
 * Checks the deployed contexts of one jcontainer by fetching each one's status page through the
 * httpd front end, and attaches a ContextCheckResult to its ContextState. doCheck works out the
 * httpd base URLs once. For each context state that matches a darcconfig context, it runs
 * checkOneContext, which builds the status URI, picks an HTTP client, adds a sticky-session cookie
 * when a junction is given, sends the request and validates the response and cookies. Sierra WS
 * contexts then go to SierraWsChecker, which calls back into checkOneContext with a cloned state.
 * Configured contexts that have no deployed state are added as errors at the end. The HTTP client
 * and the last sent cookie are instance state carried from one check to the next.
 */
package com.taltalix.junction.status;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.Httpd;
import com.taltalix.darcconfig.JContainerListener;
import com.taltalix.darcconfig.Listen;
import com.taltalix.iiimanager.monitor.ContextState;
import com.taltalix.iiimanager.monitor.JContainerState;
import com.taltalix.junction.ConsoleLogger;
import com.taltalix.junction.config.ConfigLoader;
import com.taltalix.junction.config.DarcConfigFacade;
import com.taltalix.junction.config.HttpdConfigWriter;
import com.taltalix.junction.config.JContainerFacade;
import com.taltalix.junction.config.JunctionFacade;
import com.taltalix.junction.httpd.StatusEnum;
import com.taltalix.junction.tomcat.ContextCheckResult;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public class ServiceContextChecker {
    /**
     * Init parameter holding a context's status path: either relative to the context path or an
     * absolute http/https URL. It is package visible so SierraWsChecker can override it on a
     * cloned state.
     */
    static final String STATUS_URL = "iii.status_url";
    /**
     * Init parameter holding text the status page must contain; when it is absent or empty, any
     * non-empty 200 response passes.
     */
    private static final String STATUS_KEYWORD = "iii.status_keyword";
    /**
     * Context paths that checkOneContext skips: they get no attachment and stay in the unchecked
     * list, but being deployed they are never reported as undeployed.
     */
    private final List<String> ignoredContexts = Lists.newArrayList(
            "/manager", "/host-manager", "/iiimanager");
    private final ConsoleLogger console = ConsoleLogger.get();
    private final ConfigLoader configLoader;
    /**
     * Must be set before checking a jcontainer that has a Sierra WS context, since doCheck calls
     * it without a null test.
     */
    private SierraWsChecker sierraChecker;
    /**
     * Shared by every check this instance runs; it starts strict and is replaced by
     * switchClientIfNeeded when the SSL mode has to change.
     */
    private HttpClient httpclient = HttpClient.newStrictClient();
    /**
     * The cookie added by the latest prepareCookies; validateCookies compares by identity to tell
     * it apart from cookies the response stored.
     */
    private Cookie sentCookie;
    
    public ServiceContextChecker(ConfigLoader configLoader) {
        this.configLoader = configLoader;
    }
    
    public void setSierraWsChecker(SierraWsChecker sierraChecker) {
        this.sierraChecker = sierraChecker;
    }

    /**
     * Singletons have no junction, so no sticky-session cookie is sent or validated and the log
     * lines read 'checking singleton'.
     */
    public void checkSingleton(
            JContainerFacade jcontainer,
            JContainerState state) {
        check(null, jcontainer, state);
    }
    
    public void check(
            JunctionFacade junction, 
            JContainerFacade jcontainer, 
            JContainerState jcontainerState) {
        doCheck(new Params(junction, jcontainer, jcontainerState));
    }
    
    private void doCheck(Params p) {
        
        // Null when no httpd listener references the jcontainer or its ports cannot be parsed;
        // each context then gets a 'no httpd url' result.
        UrlPair urlPair = getHttpdUrls(p.jcontainer);
        // Starts as every configured context; checked ones are removed, and only the rest can
        // become undeployed errors.
        List<Context> uncheckedContexts = Lists.newArrayList(p.jcontainer.getContexts());
        List<Context> deployedContexts = Lists.newArrayList();
        
        for(ContextState contextState: p.jcontainerState.getContextStates()) {
            
            Context context = findContext(contextState);
            // A state with no darcconfig counterpart is skipped after findContext logs a warning,
            // so it gets no attachment.
            if (context == null) continue;
            // checkOneContext and the Sierra check both read the context from Params, so it must
            // be set before either runs.
            p.currentContext = context;

            deployedContexts.add(context);
            
            boolean wasChecked = checkOneContext(p, urlPair, contextState);
            if (wasChecked) {
                uncheckedContexts.remove(context);
            }

            // Runs after the usual check so SierraWsChecker can read the URI that check recorded
            // in the attachment.
            if (ContextTypes.isSierraWs(context)) {
                sierraChecker.check(this, p, urlPair, contextState);
            }            
        }
        
        // A context is flagged only when it is both unchecked and not deployed; deployed contexts
        // that returned false, such as ignored ones, are left alone.
        addUndeployedContexts(p, uncheckedContexts, deployedContexts);
    }
    
    private ContextCheckResult newNoHttpdUrlError(Context c) {
        ContextCheckResult checkResult = ContextCheckResult.unavailResult();
        checkResult.getMessages().add("no httpd url");
        return checkResult;
    }

    private void addUndeployedContexts(
            Params p, List<Context> uncheckedContexts, Collection<Context> deployedContexts) {
        
        for(Context context: uncheckedContexts) {
            if (!deployedContexts.contains(context)) {
                // The new state copies id and context path from the config so it lists like a
                // deployed one, with status 'in error' and an 'undeployed?' message.
                ContextState state = newContextState(context);
                ContextCheckResult checkResult = ContextCheckResult.unavailResult();
                checkResult.getMessages().add("undeployed?");
                state.setAttachment(checkResult);
                state.setStatus("in error");
                p.jcontainerState.addContextState(state);
            }
        }
    }
    
    private ContextState newContextState(Context c) {
        ContextState state = new ContextState();
        state.setId(c.getId());
        state.setContextPath(c.getUrlPath());
        return state;
    }

    /**
     * Returns true when the context had no httpd URL, when the request failed, or when the check
     * completed. Returns false when the context is ignored, already in error, has no status path
     * or has an unbuildable URI. Every path except the ignored one leaves a ContextCheckResult on
     * the state.
     */
    boolean checkOneContext(
            Params p,
            UrlPair httpdUrls,
            ContextState contextState) {
        
        Context context = p.currentContext;
        
        if (ignoredContexts.contains(contextState.getContextPath())) {
            return false;
        }        
        
        // Tested before the status path, so even contexts without a status URL get this error.
        if (httpdUrls == null || httpdUrls.httpUrl == null) {
            contextState.setAttachment(newNoHttpdUrlError(context));
            return true;
        }
        
        StatusEnum contextStatus = ContextCheckResult.getContextStatus(contextState);        
        // Contexts the container already reports as failed are not requested; they get a plain
        // unavailable result and a 'not checking' log line.
        if (contextStatus.isOneOf(StatusEnum.CONTAINER_ERROR, StatusEnum.IN_ERROR)) {
            logBeforeRequest(p, contextState, null);
            contextState.setAttachment(ContextCheckResult.unavailResult());            
            return false;
        }
        
        String statusPath = getStatusUrlPath(contextState);

        // A context with no status URL gets the unsupported result rather than an error.
        if (StringUtils.isEmpty(statusPath)) {
            contextState.setAttachment(ContextCheckResult.newUnsupportedResult());
            return false;
        }
        
        URI checkUri = getFinalUri(httpdUrls, contextState, statusPath);
        // A null URI means getFinalUri has already attached an unavailable result.
        if (checkUri == null) return false;
        boolean wasChecked = true;
        
        // Cookies are cleared after any client switch, so leftovers from the previous context's
        // request cannot count in validateCookies.
        switchClientIfNeeded(context);
        httpclient.clearCookies();
        HttpGet httpget = new HttpGet(checkUri);
        // Adds the sticky-session cookie only when a junction is given; for singletons sentCookie
        // keeps its old value, but validateCookies never reads it then.
        prepareCookies(p.junction, p.jcontainer);
        logBeforeRequest(p, contextState, checkUri);
        
        String statusKeyword = getStatusKeyword(contextState);
        try {
            // Throws on a transport failure, a non-200 code, empty content or a missing keyword;
            // each of these ends in logRequestFailure with a false result holding the exception
            // message.
            makeRequest(httpget, statusKeyword);
        }
        catch (Exception e) {
            logRequestFailure(p, contextState, checkUri, e);
            return wasChecked;
        }
        
        // Cookie validation runs only after a successful request, and the result also records the
        // URI so SierraWsChecker can compare endpoints.
        ContextCheckResult result = validateCookies(p.junction, p.jcontainer);
        result.setCheckedUri(checkUri);
        contextState.setAttachment(result);
        return wasChecked;
    }
    
    private String getStatusKeyword(ContextState contextState) {
        return contextState.getInitParams().get(STATUS_KEYWORD);
    }

    private String getStatusUrlPath(ContextState contextState) {
        return contextState.getInitParams().get(STATUS_URL);
    }

    private void logRequestFailure(Params p, ContextState contextState, URI uri, Throwable e) {
        // Falls back to the context path when the state has no id; the string concatenation turns
        // a null path into 'null' instead of failing.
        String id = Objects.firstNonNull(contextState.getId(), ""+contextState.getContextPath());
        String note = createLogRequestNote(p);
        // The word 'at' is dropped only when there is neither a URI nor a junction, and with no
        // URI the location is left blank.
        String msg = String.format("unable to access context %s in %s %s %s %s",
                id, p.jcontainer.getId(),
                uri == null && p.junction == null ? "" : "at",
                uri == null ? "" : uri,
                note);
        console.error(msg, e);
        ContextCheckResult result = new ContextCheckResult(false, e.getMessage());
        contextState.setAttachment(result);        
    }
    
    private String createLogRequestNote(Params p) {
        List<String> notes = Lists.newArrayList();
        // The joiner skips null entries: a junction plus the addendum 'darc' gives '(cookied,
        // darc)', and neither gives an empty string.
        notes.add(p.junction == null ? null : "cookied");
        notes.add(p.addendum);
        String note = Joiner.on(", ").skipNulls().join(notes);
        if (!note.isEmpty()) note = String.format("(%s)", note);
        return note;
    }

    /**
     * Returns null after attaching an unavailable result when the URI cannot be built, for example
     * from a malformed status path or a state whose context cannot be found.
     */
    private URI getFinalUri(UrlPair httpdUrls, ContextState contextState, String statusPath) {
        URI uri = null;
        try {
            uri = buildFinalUri(httpdUrls, contextState, statusPath);
        } catch (Exception e) {
            console.error("unable to build final url", e);
            contextState.setAttachment(ContextCheckResult.unavailResult());
        } 
        return uri;
    }

    private void logBeforeRequest(
            Params p,
            ContextState contextState,
            URI uri) {
        
        JunctionFacade junction = p.junction;
        JContainerState jcontainerState = p.jcontainerState;
        
        String msg = null;
        
        String prefix = "";
        String suffix = "";
        
        // A null URI marks the already-in-error call from checkOneContext; the message then gets
        // the 'not ' prefix and goes to the error log.
        boolean alreadyInError = uri == null;
        
        if (alreadyInError) {
            prefix = "not ";
            suffix = ". already in error";
        }
        
        if (junction == null) {
            msg = String.format("%schecking singleton %s -> %s%s", prefix,
                jcontainerState.getId(), contextState.getId(), suffix);
        } else {
            msg = String.format("%schecking %s -> %s -> %s%s", prefix,
                junction.getId(), jcontainerState.getId(), contextState.getId(), suffix);
        }
        console.info();
        if (alreadyInError) {
            console.error(msg);
        } else {
            console.info(msg);
            String note = createLogRequestNote(p);
            console.info("fetching " + uri + " " + note);
        }
    }

    private Context findContext(ContextState contextState) {
        String id = contextState.getId();
        // Looks up by the state's id only; the context path appears just in the warning.
        Context context = configLoader.getDarcConfig().findContextById(id, false);
        if (context == null) {
            console.warn("unable to find darcconfig context for context with path " + 
                contextState.getContextPath());    
        }
        return context;
    }
    
    private UrlPair getHttpdUrls(JContainerFacade jcontainer) {
        UrlPair httpdUrls = null;
        try {
            httpdUrls = buildHttpdUris(jcontainer);            
        } catch (Exception e) {
            String msg = "unable to determine httpd url for " + jcontainer.getId();
            console.error(msg, e);
        } 
        return httpdUrls;
    }



    /**
     * Base URLs of the httpd listener in front of a jcontainer, both with path '/'. A port equal
     * to the scheme default is stored as -1 and left out of the URL.
     */
    static class UrlPair {
        public final URL httpUrl;
        public final URL secureUrl;
        public UrlPair(URL httpUrl, URL secureUrl) {
            this.httpUrl = httpUrl;
            this.secureUrl = secureUrl;
        }
    }

    private URI buildFinalUri(
            UrlPair httpdUrls,
            ContextState state,
            String statusPath)
        throws Exception {
        
        Context context = findContext(state);
        // The context's secure flag chooses which base URL a relative status path is appended to.
        boolean isSecure = Boolean.valueOf(context.getSecure());
        
        if (statusPath.startsWith("http://") || statusPath.startsWith("https://")) {
            // absolute status path is used as is
            return new URI(statusPath).normalize();
        } else {
            URL httpdUrl = httpdUrls.httpUrl;
            if (isSecure) httpdUrl = httpdUrls.secureUrl;                
            // Plain concatenation adds no separator, so the status path carries its own; for
            // example '/app' plus '/status' gives a path ending in '/app/status'.
            String urlString = httpdUrl.toExternalForm() + state.getContextPath() + statusPath;
            return new URL(urlString).toURI().normalize();
        }
    }

    /**
     * Succeeds with no message when there is no junction or no sticky-session name. Otherwise the
     * part after the first dot of each counted cookie with the sticky name must equal the
     * jcontainer id, and exactly one such cookie must count.
     */
    private ContextCheckResult validateCookies(
            JunctionFacade junction, 
            JContainerFacade jcontainer) {
        
        String cookieName = getCookieName(junction);
        if (cookieName == null) return new ContextCheckResult(true, (String) null);
        
        List<Cookie> cookies = httpclient.getCookieStore().getCookies();
        
        int numMatched = 0;
        String cookieValue = jcontainer.getId();
        // The cookie sent counts only while the response stored none of that name.
        boolean answered = false;
        for(Cookie cookie: cookies) {
            if (cookie != sentCookie && cookieName.equals(cookie.getName())) answered = true;
        }
        for(Cookie cookie: cookies) {
            // Example with jcontainer 'jc1': a stored 'XYZ.jc1' from the response replaces the
            // sent '.jc1' and gives one match. With no response cookie, the sent '.jc1' itself
            // matches. A stored 'XYZ.jc2' fails at once.
            if (answered && cookie == sentCookie) continue;
            if (cookieName.equals(cookie.getName())) {
                // strip the part before the first dot
                String actualCookieValue = StringUtils.substringAfter(cookie.getValue(), ".");
                // The first mismatch ends the check with a failure result.
                if (!cookieValue.equals(actualCookieValue)) { 
                    String msg = String.format("unmatched %s response. expected='%s' actual='%s'", 
                            cookieName, cookieValue, actualCookieValue);
                    console.error(msg);
                    return new ContextCheckResult(false, msg);
                }
                numMatched++;                   
            }
        }

        String msg = null;
        // Zero matches fail with this message, and so do several response cookies that all match.
        if (numMatched != 1) {
            msg = String.format("no matching %s cookie. expected='%s'", cookieName, cookieValue);
            console.error(msg);
        }
        return new ContextCheckResult(numMatched == 1, msg);
    }
    
    private void prepareCookies(
            JunctionFacade junction,
            JContainerFacade jcontainer) {
        String cookieName = getCookieName(junction);
        if (cookieName == null) return;
        
        // The value is '.' plus the jcontainer id, so validateCookies reads the id back from it
        // when the response stores no cookie of that name.
        String cookieValue = "." + jcontainer.getId();
        BasicClientCookie newCookie = new BasicClientCookie(cookieName, cookieValue);
        sentCookie = newCookie;
        httpclient.addCookie(newCookie);
    }
    
    private String getCookieName(JunctionFacade junction) {
        if (junction == null) return null;
        
        // A missing or empty sticky-session name logs an error and turns off cookie handling for
        // this check.
        String cookieName = HttpdConfigWriter.evalStickySessionValue(junction);
        if (cookieName == null || cookieName.isEmpty()) {
            String msg = "no sticky session name for " + junction.getId();
            console.error(msg);
            return null;
        }
        return cookieName;
    }

    private void makeRequest(HttpGet httpget, String statusKeyword)
            throws Exception {

        HttpResponse responseBody = httpclient.execute(httpget);
        int returnCode = responseBody.getStatusLine().getStatusCode();
        
        // Only 200 passes; any other code throws after the body is consumed so the connection can
        // be released.
        if (returnCode == 200) {
            HttpEntity entity = responseBody.getEntity();            
            InputStream stream = entity.getContent();
            String content;
            try {
                // Decoded with the platform default charset before the emptiness and keyword
                // tests.
                content = IOUtils.toString(stream);
            } finally {
                stream.close();
            }
            console.trace(content);
            if (content.isEmpty()) {
                throw new IllegalStateException("empty content from " + httpget.getURI());
            }            
            if (statusKeyword != null && !statusKeyword.isEmpty()) {
                if (!content.contains(statusKeyword)) {
                    throw new IllegalStateException(
                            "response does not contain keyword '"+ statusKeyword + "'");
                }
            }
            
            return;
        }
        EntityUtils.consumeQuietly(responseBody.getEntity());
        String msg = String.format("unexpected response code %s from %s", returnCode, httpget.getURI());
        throw new IllegalStateException(msg);
    }

    
    private UrlPair buildHttpdUris(JContainerFacade jcontainer) throws MalformedURLException {
        DarcConfigFacade darcconfig = configLoader.getDarcConfigFacade();
        String jcontainerId = jcontainer.getId();
        
        // The first listen, in httpd then listen order, that has a listener referencing the
        // jcontainer id decides both URLs.
        for(Httpd httpd: darcconfig.getDarcConfig().findHttpds()) {
            for(Listen listen: httpd.findListens()) {
                JContainerListener jlisten = listen.findJContainerListenerByRefId(jcontainerId);
                if (jlisten != null) {
                    String host = listen.getServerName();
                    // Only the https URL swaps 'localhost' for the machine's FQDN; the http URL
                    // keeps the configured host name.
                    String fqdn = "localhost".equals(host) ? Fqdn.get() : host;
                    int httpPort = parsePort(listen.getPort(), 80, "http port");
                    int securePort = parsePort(listen.getSecurePort(), 443, "https port");
                    URL httpUri = new URL("http", host, httpPort, "/");
                    URL secureUri = new URL("https", fqdn, securePort, "/");
                    return new UrlPair(httpUri, secureUri);
                }
            }
        }
        // Caught by getHttpdUrls, which logs it and returns null.
        throw new IllegalStateException("no httpd listener for " + jcontainerId);
    }
        
    /**
     * Example: '8080' with default 80 gives 8080, and '80' gives -1. A null or non-numeric input
     * logs and throws IllegalStateException, which getHttpdUrls turns into a null pair.
     */
    private int parsePort(String input, int dflt, String msg) {
        try {
            int port = Integer.parseInt(input);
            // the default port becomes -1 so the url leaves it out
            return port == dflt ? -1 : port;            
        } catch (Exception e) {
            msg = "unable to parse " + msg;
            console.error(msg);
            throw new IllegalStateException(msg);    
        }
    }

    /**
     * When strict SSL is requested, a non-strict client is always replaced by a strict one.
     * Otherwise a strict client is replaced only when a dataservice context comes up, and the
     * non-strict client then stays for later contexts until strict mode is requested again.
     */
    private void switchClientIfNeeded(Context c) {
        
        if (ServiceCheckOptions.isStrictSsl()) {
            if (!httpclient.isStrictClient()) {
                httpclient.shutdown();
                httpclient = HttpClient.newStrictClient();
            }
        }
        else {
            if (httpclient.isStrictClient()) {        
                boolean isStrictContext = isSslStrictContext(c);            
                if (!isStrictContext) {
                    httpclient.shutdown();
                    httpclient = HttpClient.newNaiveClient();
                }
            }
        }   
    }

    
    private boolean isSslStrictContext(Context c) {
        if (ContextTypes.isDataserviceContext(c)) return false;
        return true;     
    }
    
    /**
     * Per-jcontainer check parameters shared with SierraWsChecker. doCheck sets currentContext for
     * each context, and addendum is set only while the Sierra check runs.
     */
    static class Params {
        public final JunctionFacade junction; //can be null for singletons
        public final JContainerFacade jcontainer;
        public final JContainerState jcontainerState;
        public Context currentContext;
        public String addendum;
        public Params(JunctionFacade junction, JContainerFacade jcontainer,
                JContainerState jcontainerState) {
            this.junction = junction;
            this.jcontainer = jcontainer;
            this.jcontainerState = jcontainerState;
        }
    }
}
