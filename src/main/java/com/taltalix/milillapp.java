package com.taltalix;

public class milillapp extends iiiapplet
{
	protected String getProgramName()
	{
		return "milcirc";
	}

	protected milmainpanel createMainPanel()
	{
		// The panel is created with "milill" while the program name stays "milcirc".
		return new milcircpanel("milill");
	}

	public String getOptionSubkey() { return "ILL"; }

	protected String getManualSection()
	{
		return "ill";
	}
}
