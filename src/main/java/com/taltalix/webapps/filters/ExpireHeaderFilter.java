package com.taltalix.webapps.filters;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * An instance of this class sets the HTTP 'Expires' header for all files of the
 * types specified by a web.xml init-param. This allows the static files to
 * be cached.<br>
 * <br>
 * 
 * Default behavior is to process all '.css' and '.js' files, with a ten-minute
 * expiration header if the minutes init-param is missing or doesn't parse.
 * An init-param option is also available for whether file access
 * is logged or not.
 */
public class ExpireHeaderFilter implements Filter
{
    private static String PARAM_EXPIRE_AFTER_MINUTES = "EXPIRE_AFTER_MINUTES";
    private static String PARAM_LOG_FILES = "LOG_FILES_PROCESSED";
    private static String PARAM_FILES_TYPES_TO_PROCESS = "FILES_TYPES_TO_PROCESS";

    private FilterConfig m_filterConfig = null;
    private int m_iMinutes2Add = 0;
    private boolean m_bLog = true;
    private Vector m_vTypes;

    public void init(FilterConfig filterConfig) throws ServletException
    {
        m_filterConfig = filterConfig;

        try
        {
            // fetch the minutes; a failure falls back to the default below
            String sMins = m_filterConfig.getInitParameter(ExpireHeaderFilter.PARAM_EXPIRE_AFTER_MINUTES);

            // logging is on only when the init-param starts with 't'
            String sLog = m_filterConfig.getInitParameter(ExpireHeaderFilter.PARAM_LOG_FILES);
            // The check is case-sensitive, so "true" enables logging and "True" does not.
            m_bLog = ((sLog != null) && sLog.startsWith("t"));

            // A missing init-param reaches parseInt as null, which also throws
            // NumberFormatException, so it gets the 10-minute default too. The log flag above is
            // read first, so the parse failure is printed only when logging is on.
            m_iMinutes2Add = Integer.parseInt(sMins);

            if (this.m_bLog)
            {
                System.out.println("ExpireHeaderFilter: " + ExpireHeaderFilter.PARAM_EXPIRE_AFTER_MINUTES
                    + " init-param parsed as: " + this.m_iMinutes2Add + " minutes");
            }
        }
        catch(NumberFormatException e)
        { // just provide a default, that's okay
            if (m_bLog)
            {
                System.out.println("ExpireHeaderFilter: init-param " + ExpireHeaderFilter.PARAM_EXPIRE_AFTER_MINUTES
                    + " didn't parse: " + e);
                System.out.flush();
            }

            m_iMinutes2Add = 10;
        }

        String sTypes = m_filterConfig.getInitParameter(PARAM_FILES_TYPES_TO_PROCESS);

        // missing then default
        if (sTypes == null)
            sTypes = ".css|.js";

        // StringTokenizer skips empty tokens, so ".css||.js" yields just ".css" and ".js".
        StringTokenizer tokens = new StringTokenizer(sTypes, "|");

        m_vTypes = new Vector();

        while(tokens.hasMoreTokens())
        {
            m_vTypes.add(tokens.nextToken());
        }

        if (this.m_bLog)
        {
            System.out.println("ExpireHeaderFilter: init-param FILES_TYPES_TO_PROCESS = " + sTypes);
            System.out.flush();
        }
    }

    public void destroy()
    {
        m_filterConfig = null;
    }

    public void doFilter(ServletRequest servletReq, ServletResponse servletResp, FilterChain filterChain) throws IOException,
        ServletException
    {
        boolean bFoundMatch = false;
        final HttpServletRequest request = (HttpServletRequest)servletReq;

        // getServletPath returns the path after stripping out the context
        String sPath = request.getServletPath();

        for(int i = 0; i < m_vTypes.size(); ++i)
        {
            // This is a case-sensitive suffix match, so ".js" covers "/a/x.min.js" but not
            // "/a/X.JS".
            if (sPath.endsWith((String)m_vTypes.elementAt(i)))
            {
                bFoundMatch = true;
                break;
            }
        }

        if(!bFoundMatch)
        {
            if (m_bLog)
            {
                System.out.println("ExpireHeaderFilter: Skipping file '" + sPath + "'");
                System.out.flush();
            }

            filterChain.doFilter(servletReq, servletResp); // no header changes
            return;
        }

        if (m_bLog)
        {
            System.out.println("ExpireHeaderFilter: Processing file '" + sPath + "'");
            System.out.flush();
        }

        // The real writer is taken before the chain runs. Downstream output goes only into the
        // wrapper's buffer, so the Expires header can still be set before any body is written.
        final PrintWriter out = servletResp.getWriter();
        final CharResponseWrapper wrapper = new CharResponseWrapper(
            (HttpServletResponse)servletResp);
        filterChain.doFilter(servletReq, wrapper);

        String sExpire = createExpiresHeader(m_iMinutes2Add);
        // This delegates to the real response, which nothing has committed yet.
        wrapper.setHeader("Expires", sExpire);

        out.write(wrapper.toString());
        out.close();
    }

    /**
     * Creates a date string of the current date and time plus the given
     * number of minutes, formatted for an 'Expires' header.
     * 
     * @param iSomeMinutesToAdd The number of minutes to add to the current date to
     * generate the expiration date.
     * 
     * @return The formatted expiration date.
     */
    private String createExpiresHeader(int iSomeMinutesToAdd)
    {
        // SimpleDateFormat is not thread-safe, so a new one per call avoids sharing it across
        // concurrent requests. Locale.US keeps the day and month names in English whatever the
        // server's locale. The time zone is GMT, as HTTP dates require. With 10 minutes, the header
        // shows now plus 10 minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.MINUTE, iSomeMinutesToAdd);

        long millis = cal.getTimeInMillis();
        Date d = new Date(millis);

        return sdf.format(d);
    }

    // collects the downstream output so the header can be set before it is written
    private class CharResponseWrapper extends HttpServletResponseWrapper
    {
        private CharArrayWriter output = new CharArrayWriter();

        public String toString()
        {
            return output.toString();
        }

        public CharResponseWrapper(HttpServletResponse response)
        {
            super(response);
        }

        public PrintWriter getWriter()
        {
            // Every writer wraps the same buffer directly, with no extra buffering, so toString
            // sees all the text without a flush.
            return new PrintWriter(output);
        }
    }
}
