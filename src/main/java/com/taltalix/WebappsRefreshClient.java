package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks the server to have a web application reread its files (options, strings, forms) after
 * they were changed in Web Master. The web applications that can be refreshed come from the
 * server ("refreshwebapp" with method "list": a list "webapps" of "code:description" entries);
 * each gets a RefreshAction, which sends "refreshwebapp" with method "refresh" and the
 * application's code, and shows the server's answer.
 */
public class WebappsRefreshClient
{
	private static final String REFRESH_TARGET = "refreshwebapp";
	private static final int WEB_MASTER_AUTH = 560;

	private WebappsRefreshClient()
	{
	}

	/**
	 * Returns one RefreshAction per web application the server can refresh; an empty list if
	 * there is none or the server does not answer.
	 *
	 * @param parent the component whose window shows the answers
	 */
	public static List getRefreshActions(Component parent)
	{
		List actions = new ArrayList();
		milproto.Request req = new milproto.Request(REFRESH_TARGET);
		req.put("method", "list");
		Map response = new milproto(1).sendGet(req);
		if (response == null || !"ok".equals(response.get("status")))
			return actions;
		Object list = response.get("webapps");
		if (!(list instanceof List))
			return actions;
		for (Iterator i = ((List) list).iterator(); i.hasNext(); )
		{
			String entry = String.valueOf(i.next());
			int colon = entry.indexOf(':');
			String code = (colon < 0) ? entry : entry.substring(0, colon);
			String description = (colon < 0) ? entry : entry.substring(colon + 1);
			if (code.length() > 0)
				actions.add(new RefreshAction(parent, code, description));
		}
		return actions;
	}

	/**
	 * Refreshes one web application. Enabled for users with the Web Master authorization.
	 */
	public static class RefreshAction extends iiiaction
	{
		private final Component m_parent;
		private final String m_sCode;

		RefreshAction(Component parent, String code, String description)
		{
			super("Refresh_" + code, description, description, "Refresh " + description);
			m_parent = parent;
			m_sCode = code;
		}

		public void updateEnabled()
		{
			user currentUser = user.getCurrentUser();
			setEnabled(currentUser != null && currentUser.hasAuthorization(WEB_MASTER_AUTH));
		}

		public void actionPerformed(ActionEvent e)
		{
			milproto.Request req = new milproto.Request(REFRESH_TARGET);
			req.put("method", "refresh");
			req.put("webapp", m_sCode);
			Map response = new milproto(1).sendGet(req);
			String title = (String) getValue(NAME);
			if (response == null)
			{
				milmsgbox.doWarning(m_parent, title, "The server did not refresh " + title + ".");
				return;
			}
			Object message = response.get("message");
			if ("ok".equals(response.get("status")))
				milmsgbox.doWarning(m_parent, title, message != null ? message.toString() : title + ": done.");
			else
				milmsgbox.doWarning(m_parent, title, message != null ? message.toString() : "The server did not refresh " + title + ".");
		}
	}
}
