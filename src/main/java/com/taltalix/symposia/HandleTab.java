package com.taltalix.symposia;

import com.taltalix.BrowserLauncher;
import com.taltalix.FormLayout;
import com.taltalix.SelectableLabel;
import com.taltalix.common.record.Record;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.eo;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milstring;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.handle.hdllib.AbstractResponse;
import net.handle.hdllib.Configuration;
import net.handle.hdllib.ErrorResponse;
import net.handle.hdllib.HandleException;
import net.handle.hdllib.HandleResolver;
import net.handle.hdllib.HandleValue;
import net.handle.hdllib.ResolutionRequest;
import net.handle.hdllib.ResolutionResponse;
import net.handle.hdllib.ResponseMessageCallback;
import net.handle.hdllib.SiteInfo;
import net.handle.hdllib.Util;

/**
 *	Shows handle registration status for a digital item.
 */
class HandleTab extends ILSTabPanel
{
	private SelectableLabel m_handleLbl;
	private URLViewer m_proxyUrlViewer;
	private URLViewer m_urlViewer;
	private URLViewer m_statusViewer;
	private ResolveProcess m_resolveProcess;
	/**
	 * Created and started at most once, by isAvailable under the class lock. It is never reset, so
	 * a failed site lookup is not retried.
	 */
	private static ResolveInit RESOLVE_INIT;

	/**
	 *	Creates a new handle tab.
	 */
	HandleTab()
	{
		setLayout(new BorderLayout());
		setTabTitle(milstring.getInstance().getString("Handle"));
	}	// HandleTab(
	
	private void initialize()
	{
		JPanel panel = new JPanel(new FormLayout());

		panel.add(computil.getJLabel("Handle:"));
		m_handleLbl = new SelectableLabel();
		panel.add(m_handleLbl);

		panel.add(computil.getJLabel("Cite:"));
		m_proxyUrlViewer = new URLViewer();
		panel.add(m_proxyUrlViewer.getComponent());

		panel.add(computil.getJLabel("URL:"));
		m_urlViewer = new URLViewer();
		panel.add(m_urlViewer.getComponent());

		panel.add(computil.getJLabel("Status:"));
		m_statusViewer = new URLViewer();
		panel.add(m_statusViewer.getComponent());

		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(panel, BorderLayout.CENTER);
	}	// initialize(
	
	/**
	 *	Returns true if Handle tab should be visible.
	 */
	static synchronized boolean isAvailable()
	{
		boolean enabled = eo.getEOBoolean("has_hdl", false);

		// The flag is read on every call, but the site-caching thread starts only the first time
		// the feature is seen enabled.
		if ( enabled && RESOLVE_INIT == null )
		{
			RESOLVE_INIT = new ResolveInit();
			new Thread(RESOLVE_INIT).start();
		}

		return enabled;
	}	// isAvailable(
	
	/**
	 *	Returns name that identifies the type of content displayed in this
	 *	tab panel.
	 */
	public tabpanel.Name getTabName()
	{
		return tabpanel.DIGITEM_HANDLE;
	}	// getTabName(

	/**
	 *	Invoked when this tab panel is about to be displayed.  The return
	 *	value indiciates whether the panel allows itself to be displayed.
	 *	The default implementation updates the panel using the record that
	 *	is returned by the method <code>getParentRecord()</code>.
	 *
	 *	@return		true if this tab panel allows itself to be displayed.
	 */
	public boolean enter()
	{
		// The constructor only sets the layout, so an empty panel means the form has not been
		// built yet. It is built on first entry and reused afterwards.
		if ( getComponentCount() == 0 ) 
			initialize();
			
		updateView();
		return true;
	}	// enter(

	/**
	 *	Invoked when this tab panel is about to be hidden to allow the
	 *	panel to perform cleanup operations.  This might include, for
	 *	example, updating the current record according to the contents
	 *	of the displayed form.
	 *
	 *	@return		true if this tab panel allows itself to be exited.
	 */
	public boolean exit()
	{
		return true;
	}	// exit(

	private void updateView()
	{
		String handle = "";
		String proxyUrl = "";
		String url = "";
		String status = "";

		Record rec = getParentRecord();

		if ( rec != null )
		{
			Request req = new Request("handle");
			req.put("record", rec.getRecordID().toString());

			ApplicationContext context
					= ApplicationContext.Registry.lookup();
			Response response = context.sendRequest(req);
			handle = response.getString("handle", "");

			if ( handle.length() > 0 )
				proxyUrl = "http://hdl.handle.net/" + handle;
			url = response.getString("url", "");

			// A resolution starts only for a non-empty handle, when none is pending or the
			// record's handle differs.
			// Re-entering for the same handle while one runs reuses it, and its result later
			// replaces the status set below.
			if ( (handle.length() > 0)
					&& ((m_resolveProcess == null)
					|| !(m_resolveProcess.im_handle.equals(handle) )) )
			{
				m_resolveProcess = new ResolveProcess(handle, url);
				new Thread(m_resolveProcess).start();
			}

			if ( handle.length() > 0 )
				status = milstring.getInstance().getString("Resolving...");
		}

		m_handleLbl.setText(handle);
		m_proxyUrlViewer.setContent(proxyUrl);
		m_urlViewer.setContent(url);
		m_statusViewer.setContent(status);
	}	// updateView(


	/**
	 *	Displays a URL string in hyperlinked form.
	 */
	private static class URLViewer implements HyperlinkListener
	{
		private JEditorPane im_viewer;

		private URLViewer()
		{
			im_viewer = new JEditorPane();
			im_viewer.setEditable(false);
			im_viewer.setContentType("text/html");
			im_viewer.setBackground(
					UIManager.getColor("Panel.background"));
			im_viewer.addHyperlinkListener(this);
		}	// URLViewer(

		private Component getComponent()
		{
			return im_viewer;
		}	// getComponent(

		private void setContent(String content)
		{
			// Null or empty content clears the pane. A resolution that found no URL value leaves
			// its result null and so blanks the status.
			if ( (content != null) && (content.length() > 0) )
			{
				StringBuffer buf = new StringBuffer();
				buf.append("<html><body>");

				// handle URLs that contain a prefix before the URL (e.g.,
				// ':error:The handle does not exist')
				int index = content.indexOf("http:");
				if ( index != 0 )
				{
					if ( index < 0 )
						buf.append(content);
					else
						buf.append(content.substring(0, index));

					content = (index > 0)
							? content.substring(index) : "";
				}

				if ( content.length() > 0 )
				{
					buf.append("<a href=\"");
					buf.append(content);
					buf.append("\">");
					buf.append(content);
					buf.append("</a>");
					buf.append("</body></html>");
				}

				im_viewer.setText(buf.toString());
			}
			else
			{
				im_viewer.setText("");
			}
		}	// setContent(

		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			HyperlinkEvent.EventType type = e.getEventType();
			// Only a click opens the browser; hover events are ignored and launch failures are
			// only logged.
			if ( type == HyperlinkEvent.EventType.ACTIVATED )
			{
				try
				{
					URL url = e.getURL();
					if ( url != null )
						BrowserLauncher.openURL(url.toString());
				}
				catch ( Throwable t )
				{
					t.printStackTrace();
				}
			}
		}	// hyperlinkUpdate(
	}	// class URLViewer


	/**
	 *	Resolves a handle in a separate thread and updates the view's
	 *	status label when it's done.  If the original handle changes on
	 *	the UI thread, this thread will deliver its handle resolution
	 *	result to nobody and die.
	 */
	private class ResolveProcess implements Runnable, ResponseMessageCallback
	{
		private String im_handle;
		private String im_url;
		private String im_result;

		private ResolveProcess(String handle, String url)
		{
			im_handle = handle;
			im_url = url;
			im_result = null;
		}	// ResolveProcess(

		public void run()
		{
			try
			{
				resolveHandle();
			}
			catch ( HandleException e )
			{
				System.out.println("Couldn't resolve "
						+ im_handle + ":" + e);
				e.printStackTrace(System.out);
				// A failure becomes the status text, so the user sees the exception rather than a
				// lasting "Resolving...".
				im_result = e.toString();
			}

			SwingUtilities.invokeLater(
					new Runnable()
					{
						public void run()
						{
							// Runs on the event thread. The result is shown only if the label
							// still holds this handle, so a result for a record the user has left
							// is dropped.
							if ( m_handleLbl.getText().equals(im_handle) )
								m_statusViewer.setContent(im_result);

							// Clearing the reference lets the next updateView start a fresh
							// resolution, even for the same handle.
							if ( m_resolveProcess == ResolveProcess.this )
								m_resolveProcess = null;
						}
					});
		}	// run(

		private void resolveHandle() throws HandleException
		{
			HandleResolver resolver = new HandleResolver();
			resolver.setPreferredProtocols(new int[] { 1, 2 });
			resolver.traceMessages = true;

			milstring ms = milstring.getInstance();
			AbstractResponse response = resolver.processRequest(
					new ResolutionRequest(
								Util.encodeString(im_handle),
								null,
								new int[] { 1 },
								null),
					this);

			// Not-found becomes a status message. Any other error is thrown and ends up as the
			// exception text set in run.
			if ( response instanceof ErrorResponse )
			{
				// 100: handle not found
				if ( response.responseCode == 100 )
				{
					im_result = ms.getString("Not Registered");
				}
				else
				{
					String msg = Util.decodeString(((ErrorResponse)response).message);
					throw new HandleException(response.responseCode, msg);
				}
			}
			else
			{
				HandleValue[] values = ((ResolutionResponse) response).getHandleValues();
				// Only the first value is examined. When it is missing or not of type URL the
				// result stays null.
				if ( (values != null) && (values.length > 0) )
				{
					// TODO: how many URLs could be associated with a handle?
					// where should I look for it?
					HandleValue value = values[0];
					if ( "URL".equals(value.getTypeAsString()) )
					{
						String url = value.getDataAsString();
						// Compared with the URL stored on the server. A match reads Registered;
						// otherwise the resolved URL is shown.
						if ( url.equals(im_url) )
							im_result = ms.getString("Registered");
						else
							im_result = ms.format(
									"Registered as %0", new Object[] { url });
					}
				}
			}
		}	// resolveHandle(

		/**
		 * Progress messages are only logged.
		 */
		public void handleResponse(AbstractResponse message)
		{
			System.out.println("RECEIVED " + message);
		}	// handleResponse(
	}	// class ResolveProcess


	/**
	 *	ResolveInit enables cached resolution.
	 */
	private static class ResolveInit implements Runnable
	{
		private boolean im_finished = false;

		/**
		 *	Initializes the site cache and then dies.
		 */
		public void run()
		{
			try
			{
				cacheSites();
			}
			catch ( HandleException e )
			{
				// Failure is only logged. RESOLVE_INIT stays set, so caching is not attempted
				// again.
				System.err.println("ResolveInit:Caught exception:" + e);
			}
			im_finished = true;
		}	// run(

		/**
		 *	Resolves a handle, looking for valid test and home sites that
		 *	can be used to speed up later look ups.
		 */
		private void cacheSites() throws HandleException
		{
			// With no naming authority configured, no sites are cached.
			String namingAuth = eo.getEOString("hdl_authority", "");
			if ( namingAuth.length() > 0 )
			{
				// An authority of 1234 gives 1234/test. This handle serves only to locate the
				// authority's sites.
				String handle = namingAuth + "/test";

				ResolutionRequest req = new ResolutionRequest(
						Util.encodeString(handle),
						null, null,
						null);

				HandleResolver resolver = new HandleResolver();
				resolver.setPreferredProtocols(new int[] { 1, 2 });
				resolver.traceMessages = true;

				SiteInfo[] localSites = resolver.findLocalSites(req);
				if ( localSites != null )
				{
					System.out.println(">>> handle resolution using "
							+ localSites.length
							+ " local sites");

					Configuration config = Configuration.defaultConfiguration();
					config.setResolutionMethod(1);
					// Applies to the shared default configuration, not to one particular resolver.
					config.setCacheSites(localSites);
				}
			}
		}	// cacheSites(
	}	// class ResolveInit

}
