/*
 * A batch check-in navigation mode that builds and starts a BatchCheckinPanel, either directly or
 * through a SwingWorker made by createLoader. Entering the mode is gated by one permission code.
 * The panel field is shared by buildPanel, setPanel, doPreShowCardOperations and doQuit, and the
 * last two accept it being null.
 */
package com.taltalix;

import com.taltalix.resources.MessageKey;

public class BatchCheckinMode extends milmainpanel.NavModeImpl
{
	private SwingWorker loader;
	private static final String NAME = "Batch Check-In";
	public static final String PANEL = "batch checkin admin panel";
	private BatchCheckinPanel panel;

	public BatchCheckinMode()
	{
		super(OptionKey.BATCH_CHECKIN_MODE, new MessageKey("&Batch Check-In"),
			new MessageKey("&Batch Check-In"), new MessageKey("Batch Check-In"));
	}

	@Override
	public Object buildPanel()
	{
		panel = new BatchCheckinPanel();
		// The panel is started before any caller receives it.
		panel.startPanel();
		return panel;
	}

	@Override
	public void createLoader()
	{
		loader = new SwingWorker()
		{
			public Object construct()
			{
				// The worker's result is the started panel, and the panel field is set as a side
				// effect.
				return buildPanel();
			}
		};
	}

	@Override
	public SwingWorker getLoader()
	{
		return loader;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	// inherit
	public void setPanel(Object panel)
	{
		// Any object that is not a BatchCheckinPanel throws ClassCastException here.
		this.panel = (BatchCheckinPanel) panel;
	}

	@Override
	public BatchCheckinPanel getPanel()
	{
		return panel;
	}

	@Override
	public String getPanelName()
	{
		return PANEL;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	public boolean authorizationRequiredToEnter()
	{
		return true;
	}

	public void setPermissions()
	{
		// One code is passed: the char ';' widened to int.
		addAuth(new int[]{(int)';'});
	}

	@Override
	public boolean hasPreShowCardOperations()
	{
		return true;
	}

	@Override
	public void doPreShowCardOperations()
	{
		// Skipping a null panel lets this run before the panel has been built.
		if (panel != null)
			panel.enter();
	}

	public boolean doQuit()
	{
		// With no panel, quitting is allowed; otherwise the panel's exit result decides.
		return panel != null ? panel.exit() : true;
	}

	public String toString()
	{
		return milstring.getInstance().getString( NAME );
	}
}
