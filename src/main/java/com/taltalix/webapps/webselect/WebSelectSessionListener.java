/*
 * Closes a MilApp connection whenever the session attribute "milappConnection" is removed or
 * replaced, which includes the unbinding done when a session is invalidated. Before closing, it
 * sends a "webselect_finish" request to the server. Failures are logged at debug level and never
 * reach the container. Session creation, session destruction and attribute additions are ignored.
 */
package com.taltalix.webapps.webselect;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.webapps.logon.IIILoginModule;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

public final class WebSelectSessionListener implements HttpSessionListener,
		HttpSessionAttributeListener
{

	private static Logger log = Logger.getLogger(IIILoginModule.class);

	public void sessionCreated(final HttpSessionEvent event)
	{
		// NOP

	}

	public void sessionDestroyed(final HttpSessionEvent event)
	{
		// NOP

	} // End sessionDestroyed()

	public void attributeAdded(final HttpSessionBindingEvent event)
	{
		// NOP

	}

	public void attributeRemoved(final HttpSessionBindingEvent event)
	{
		// Other attribute names pass through untouched.
		if (event.getName().equals("milappConnection"))
		{
			try
			{
				closeConnection((MilAppConnection) event.getValue());
			} catch (Exception e)
			{
				log
						.debug("WebSelectSessionListener:attributeRemoved:Exception::"+ e.getMessage(),e.getCause());
			}
		}

	}

	public void attributeReplaced(final HttpSessionBindingEvent event)
	{
		if (event.getName().equals("milappConnection"))
		{
			try
			{
				// For a replacement, getValue returns the old value, so the superseded connection
				// is closed and not the new one.
				closeConnection((MilAppConnection) event.getValue());
			} catch (Exception e)
			{
				log
						.debug("WebSelectSessionListener:attributeReplaced:Exception::"+ e.getMessage(),e.getCause());
			}
		}

	}

	private void closeConnection(final MilAppConnection conn)
	{
		if (conn == null) {
			return;
		}
		try
		{
			// Tells the server the session is finishing; a failure here is logged and does not
			// stop the close.
			conn.sendRequest(new Request("webselect_finish"));
		} catch (Exception e)
		{
			log
					.debug("WebSelectSessionListener:closeConnection:Exception::"+ e.getMessage(),e.getCause());
		}
		finally
		{
			// Runs even when the finish request fails; an exception from close itself propagates
			// to the caller's catch.
			conn.close();
		}

	}

}
