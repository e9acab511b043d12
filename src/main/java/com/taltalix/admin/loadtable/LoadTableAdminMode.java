/*
 * Navigation mode that builds the load-table card panel, either directly or through a SwingWorker
 * loader, and passes the mode's show and quit events on to that panel. It requires authorization
 * and declares its permission grouping and codes in setPermissions.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.OptionKey;
import com.taltalix.SwingWorker;
import com.taltalix.milmainpanel;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.security.authfunc;

public class LoadTableAdminMode extends milmainpanel.NavModeImpl {

	private static final String NAME = "Load Tables";

	public static final String PANEL = "load table admin panel";

	private SwingWorker loader;
	private LoadTableCardPanel panel;

	public LoadTableAdminMode()
	{
		super(OptionKey.LOAD_TABLE_ADMIN_MODE,
			new MessageKey("&" + NAME), new MessageKey("&" + NAME),
			new MessageKey(NAME));
	}

	/**
	 * Creates the panel and calls startPanel on it before returning it, and the loader built by
	 * createLoader calls this same method.
	 */
	public Object buildPanel()
	{
		panel = new LoadTableCardPanel();
		panel.startPanel();
		return panel;
	}

	public void createLoader()
	{
		loader = new SwingWorker() {
			public Object construct()
			{
				return LoadTableAdminMode.this.buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return loader;
	}

	public String getName() {
		return NAME;
	}

	public void setPanel (Object panel)
	{
		// The cast fails unless the object is a LoadTableCardPanel, such as the one buildPanel
		// returns.
		this.panel = (LoadTableCardPanel)panel;
	}

	public LoadTableCardPanel getPanel()
	{
		return panel;
	}

	public String getPanelName()
	{
		return PANEL;
	}

	public boolean hasPreShowCardOperations()
	{
		return true;
	}

	public void doPreShowCardOperations()
	{
		// Does nothing until a panel has been built or set.
		if (panel != null) {
			panel.enter();
		}
	}

	public boolean doQuit()
	{
		// With no panel, quitting is allowed. Otherwise the panel's exit result decides.
		return (panel != null)? panel.exit(): true;
	}

	public boolean authorizationRequiredToEnter()
	{
		return true;
	}

	public void setPermissions()
	{
		addGrouping(authfunc.Grouping.ONE);
		addAuth(new int[] {
			710, 711
		});
	}

	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}
}
