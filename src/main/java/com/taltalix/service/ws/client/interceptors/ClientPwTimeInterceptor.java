package com.taltalix.service.ws.client.interceptors;

import com.taltalix.security.PwGen;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.TimeClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * This class is used by WebService client to intercept any messages as they propagate toward the
 * middle tier. It checks if the user and password are set, if so, it sets the username and
 * password into the message body.
 * ClientPwTimeInterceptor allows a fixed username to be set with the password being generated
 * from the current hour as reported by the time client.<br><br>
 *
 * This class has two modes of operation -- fail on no password, and auto update password. Auto
 * update will enable continuous retrieval of the current time and regeneration of the
 * password.
 */
public class ClientPwTimeInterceptor
    implements ClientInterceptor
{
    public static final Logger logger = Logger.getLogger(ClientPwTimeInterceptor.class);

    /** the message body key name used to attach the username. */
    public static final String USERNAME = "username";

    /** the message body key name used to attach the password. */
    public static final String PASSWORD = "password";

    /** The date format used for generating the password */
    private DateFormat dateFormatter =  new SimpleDateFormat("yyyyMMddHH");


    /**  The shared client access id. */
    private String m_sUsername;

    /** The time server that will be used to set the current time for password generation. */
    private TimeClient m_timeClient;

    /**
     * The cached password. A null value indicates we've either never tried or failed to retrieve
     * one.
     */
    private volatile String m_sPassword = null;

    /** Turns on and off automatic update of the password. */
    private boolean m_bAutoUpdatePassword = true;

    /** If no password, fail on requests. */
    private boolean m_bFailOnNoPassword = false;

    /** Timer used to update password on a periodic basis. */
    private Timer updateTimer = null;

    /** Task use by the updateTimer.  */
    private UpdateTask updateTask = new UpdateTask();

    /** Default constructor that sets the default GMT formatter, to avoid time-zone errors. */
    public ClientPwTimeInterceptor()
    {
        // Formatting in GMT keeps the hour, and so the generated password, independent of the
        // client's local zone. The pattern gives ten digits at hour resolution, so the password
        // can change at most once per hour.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**  The shared client access id. */
    public void setUsername(String mSUsername)
    {
        m_sUsername = mSUsername;
    }

    /** The time server that will be used to set the current time for password generation. */
    public void setTimeClient(TimeClient timeClient)
    {
        m_timeClient = timeClient;
    }

    /**
     * Turns on and off automatic update of the password. This is true by default. Setting this to
     * true will cause a timed update to the password at 1/2 hour interval.
     */
    public void setAutoUpdatePassword(boolean flag)
    {
        m_bAutoUpdatePassword = flag;
    }

    /**
     * If no password, fail on requests. This will cause the exception from retrieving the
     * password to be rethrown when handling a request.
     */
    public void setFailOnNoPassword(boolean flag)
    {
        m_bFailOnNoPassword = flag;
    }

    /** Stops the automatic update of the password. */
    public void stopUpdatingPassword()
    {
        // The field is left non-null after cancelling, so handleRequest never starts another timer
        // on this instance.
        if ( updateTimer != null )
        {
            updateTimer.cancel();
        }
    }

    /**
     * Checks to see if the username and password have been set, if so, it encodes them into the
     * request prior to allowing the request through. If no password is cached yet, one is
     * retrieved first, waiting until it is available.
     *
     * @param request the request message
     * @return false if the username or password is not set or the request has no body,
     *         otherwise true
     */
    @Override
    public boolean handleRequest(Message request)
    {
        //always check if there is no password, can possibly be updated with the timer
        if ( m_sPassword == null )
        {
            try
            {
            	// A missing time client or a failed time lookup surfaces here as a
            	// RuntimeException.
            	_updatePass();
            }
            catch( RuntimeException e )
            {
                // The failure is rethrown only in fail-on-no-password mode and only if no password
                // was obtained. Otherwise the request carries on to the wait below.
                if ( m_bFailOnNoPassword && m_sPassword == null)
                {
                    logger.error("Was not able to retrieve password: " + e.getMessage());
                    throw e;
                }
            }

            if ( m_bAutoUpdatePassword )
            {
                synchronized ( this )
                {
                    if ( updateTimer == null )
                    {
                        // A daemon timer, so it does not keep the JVM alive. The first run starts at
                        // once; 1800000 ms is 30 minutes, so a new GMT hour is picked up within half
                        // an hour.
                        updateTimer = new Timer(true);
                        updateTimer.scheduleAtFixedRate( updateTask, new Date(), 1800000L );
                    }
                }
            }


            // Blocks, polling every 100 ms, until the timer task or another thread stores a
            // password. With auto update off nothing else here sets it, so there is no wait.
            while ( m_sPassword == null && m_bAutoUpdatePassword )
            {
                try
                {
                    Thread.currentThread().sleep(100L);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // Checked after the password work, so a missing username still causes a password retrieval
        // and may start the timer.
        if ( m_sUsername == null || m_sPassword == null )
        {
            logger.error("username and/or password is not set");
            return false;
        }

        MessageBody body = request.getBody();
        if (body == null)
        {
            logger.error("body is null");
            return false;
        }

        body.setString(USERNAME, m_sUsername);
        body.setString(PASSWORD, m_sPassword);

        return true;
    }

    /**
     * Runs on the calling thread and on the timer thread; each call replaces the cached password.
     */
    private synchronized void _updatePass()
    {
        Date now = m_timeClient.getTime();
        m_sPassword = PwGen.get( dateFormatter.format( now ) );
    }


    /** Simple class used by the timer mechanism to update the password. */
    private class UpdateTask extends TimerTask
    {
        @Override
        public void run()
        {
            try
            {
                _updatePass();
            }
            catch( RuntimeException e )
            {
                logger.error("Was not able to update password: " + e.getMessage());
            }
        }
    }
}
