/*
 * Adds a username and a time-derived password to the body of each outgoing message. An inner
 * TimerTask takes the time from a TimeClient, formats it to the GMT hour and passes it to
 * milstdprotocol.doHash. The result is shared with request threads through a volatile field. The
 * first request starts the timer and also computes the password synchronously, so it exists before
 * it is used.
 */
package com.taltalix.millennium_ws_client;

import com.google.common.base.Preconditions;
import com.taltalix.AppContext;
import com.taltalix.milstdprotocol;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.TimeClient;
import com.taltalix.service.ws.client.interceptors.ClientInterceptor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Client {@link ClientInterceptor} for adding server based password to a message before sending.
 */
public class ClientServerPwInterceptor implements ClientInterceptor
{

    public static final Logger logger = Logger.getLogger(ClientServerPwInterceptor.class);

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    private final String username;
    private final UpdateTask updateTask;
    private Timer updateTimer = null;

    public ClientServerPwInterceptor(String username, TimeClient timeClient)
    {
        Preconditions.checkArgument(username != null, "username must be specified");
        this.username = username;
        this.updateTask = new UpdateTask(timeClient);
    }

    private class UpdateTask extends TimerTask
    {
        private final TimeClient timeClient;
        private final DateFormat dateFormatter;
        /**
         * Written by the timer thread and read by request threads, hence volatile; it stays null
         * until a run sets it.
         */
        private volatile String password;

        private UpdateTask(TimeClient timeClient)
        {
            Preconditions.checkArgument(timeClient != null, "time client must be specified");
            this.timeClient = timeClient;

            // Ten digits of year, month, day and hour in GMT, so the formatted input, and with it
            // the password, changes once per hour whatever the local time zone is.
            dateFormatter = new SimpleDateFormat("yyyyMMddHH");
            dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        @Override
        public void run()
        {
            if (logger.isDebugEnabled())
                logger.debug("retrieving password...");

            Date now = timeClient.getTime();

            // With an initialized AppContext the password is derived here and stored in the system
            // cache. Otherwise the token last stored in that cache is reused, and with no cache
            // the previous password is kept.
            if (AppContext.isInitialized())
            {
                password = milstdprotocol.doHash(dateFormatter.format(now));

                if (AppContext.getSystemCache() != null)
                    AppContext.getSystemCache().setAccessToken(password);
            }
            else if (AppContext.getSystemCache() != null)
            {
                password = AppContext.getSystemCache().getAccessToken();
            }
            if (password == null)
                logger.error("failed to retrieve password", new RuntimeException());
        }

        private String getPassword()
        {
          return password;
        }
    }

    @Override
    public boolean handleRequest(Message request)
    {
        ensureTimerStarted();
        String password = this.updateTask.getPassword();
        // Returns false without touching the body when no password is available yet or the message
        // has no body.
        if (password == null)
        {
            logger.error("could not retrieve password", new RuntimeException());
            return false;
        }
        
        
        MessageBody body = request.getBody();
        if (body == null) {
            logger.error("body is null");
            return false;
        }
        body.setString(USERNAME, this.username);
        body.setString(PASSWORD, password);
        
        return true;
    }

    /**
     * Synchronized so that concurrent first requests start only one timer.
     */
    private synchronized void ensureTimerStarted()
    {
        if (updateTimer == null)
        {
            updateTask.run();

            // daemon thread, run and update password every 30 minutes.
            updateTimer = new Timer(true);
            // Starting at the current time makes the task run again at once on the daemon thread
            // and then every 1,800,000 ms (30 minutes), so the password refreshes twice within
            // each hourly change.
            updateTimer.scheduleAtFixedRate(updateTask, new Date(), 1_800_000L);
        }
    }
}
