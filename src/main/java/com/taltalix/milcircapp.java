package com.taltalix;

/**
 * Main circ module applet
 *
 */
public class milcircapp extends iiiapplet
{

    /**
     * Creates the "main" panel.
     */
    protected milmainpanel createMainPanel () {
        return new SierraPanel();
    }

	public void init ()
    {
        // Parent setup runs first, and override is enabled for the user afterwards.
        super.init();
		user.allowsOverride(true);
    }

	public String getOptionSubkey ()
	{
		return "CIRC";
	}

	// Returns the manual's title anchor
    protected String getManualSection ()
    {
		return "circ";
    }
}
