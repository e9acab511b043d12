package com.taltalix;

public class milillapp extends iiiapplet
{
	protected String getProgramName()
	{
		return "milcirc";
	}

	protected milmainpanel createMainPanel()
	{
		// The panel starts in the "milill" program mode while the program name stays "milcirc".
		AppContext.getAppContext().setProgramMode("milill");
		return new SierraPanel();
	}

	public String getOptionSubkey() { return "ILL"; }

	protected String getManualSection()
	{
		return "ill";
	}
}
