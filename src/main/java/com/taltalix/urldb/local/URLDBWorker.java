package com.taltalix.urldb.local;

import com.taltalix.urldb.URLDBEntry;
import com.taltalix.urldb.URLDBResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes a chunk of URLs in the URLDBChecker. This implementation requests each URL and
 * reads the response headers.
 */
class URLDBWorker implements Runnable
{
    private URLDBChecker m_owner;
    private int m_nID;
    private List m_entries;
    private List m_responses;
    private int m_nDelay;
    
    /**
     * entries must be non-null. One response is produced per entry, in entry order.
     */
    URLDBWorker(URLDBChecker owner, int id, List entries)
    {
        m_owner = owner;
        m_nID = id;
        m_entries = entries;
        m_responses = new ArrayList(m_entries.size());
    }
    
    //------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------

    public int getID() { return m_nID; }
    /**
     * Read by the checker only after setFinished, when no more responses are added.
     */
    public List getResponses() { return m_responses; }
    public void setDelay(int n) { m_nDelay = n; }

    //------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------

    /**
     * Requests a URL and retrieves the response.
     * 
     * @param entry  URL entry to check
     * @return the response that results
     */
    private URLDBResponse visitEntry(URLDBEntry entry)
    {
        URLDBResponse response = new URLDBResponse(entry);
        String sURL = response.getURL();

        // Open URL
        URL url = null;
        try
        {
            url = new URL(sURL);
        }
        catch(MalformedURLException ex)
        {
            response.setType(URLDBResponse.MALFORMED_URL);
        }

        if(url == null)return response;
        URLConnection conn = null;

        try
        {
            conn = url.openConnection();
        }
        catch(IOException ex)
        {
            response.setType(URLDBResponse.URL_EXCEPTION);
        }

        if(conn == null)return response;
        conn.setUseCaches(false);

        // Parse response headers
        for(int i = 0; true; ++i)
        {
            // For an HTTP connection, index 0 is the status line with a null key. Indexes run
            // until both key and value are null. Reading the headers performs the request.
            String name = conn.getHeaderFieldKey(i);
            String value = conn.getHeaderField(i);
            
            if(name == null && value == null)break;
            
            if(name == null)
            {
                // The status line has no key and holds the HTTP response code
                if(value == null)continue;
                
                String sCode;
                // e.g. "HTTP/1.1 404 Not Found" splits so that values[1] is "404". A line with a
                // single token is skipped.
                String values[] = value.split("\\s+");
                if(values.length > 1) sCode = values[1];
                else continue;
                
                int code;
                try
                {
                    code = Integer.parseInt(sCode);
                    response.setType(URLDBResponse.Type.getType(code));
                } 
                catch(NumberFormatException ex)
                {
                    response.setType(URLDBResponse.INVALID_HTTP_RESPONSE);
                }
            }
            else if(name.equals("Location"))
            {
                // Recorded because redirects are not followed.
                if(value != null)response.setLocation(value);
            }
        }

        if(conn instanceof HttpURLConnection)((HttpURLConnection)conn).disconnect();

        // Set type if no HTTP response code was found
        if(response.getType().getID() < 0)
        {
            response.setType(URLDBResponse.INVALID_HTTP_RESPONSE);
        }

        return response;
    }
    
    //------------------------------------------------------------------
    // Thread methods
    //------------------------------------------------------------------

    public void run()
    {
        int cnt = m_entries.size();
        for(int i = 0; i < cnt; ++i)
        {
            // Visit each site and accumulate responses
            URLDBEntry entry = (URLDBEntry)m_entries.get(i);
            m_responses.add(visitEntry(entry));
            
            // Sleep between requests if a delay is configured
            if(m_nDelay > 0)
            {
                try
                {
                    // In milliseconds: a workerDelay of 500 gives at least half a second between
                    // requests, including after the last one.
                    Thread.sleep(m_nDelay);
                }
                catch(InterruptedException ex)
                {
                    // Interrupted
                }
            }
        }
        
        // Must be the last step, because the checker reads the responses as soon as it is
        // notified.
        m_owner.setFinished(this);
    }
}
