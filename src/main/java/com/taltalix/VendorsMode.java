package com.taltalix;

/**
 * Mode for vendors. Each subsystem creates a subclass of this and places its
 * vendor-sybsytem-specific functionality in the subclass.
 *
 */
public abstract class VendorsMode extends milmainpanel.NavModeImpl
{
    /**
     * NAME is returned untranslated. toString gives the translated label shown to users.
     */
    private static final String NAME = "Vendors";
    /**
     * Changing this value changes the name stored with saved configuration.
     */
    public static final String PANEL = "VendorPanel Pro";

    
    /**
     * Constructor.
     * 
     * @param key
     * @param sActionID
     * @param sActionName
     * @param sDesc
     */
    public VendorsMode(OptionKey key, String sActionID, String sActionName, String sDesc)
    {
        // All four values are passed through unchanged.
        super(key, sActionID, sActionName, sDesc);
    }

    
    /**
     * Build the panel for this mode.
     * Called from swingworker construction method
     *
     * @return the newly built vendhierpanel
     */
    public abstract Object buildPanel();

    /**
     * Create the SwingWorker. Does not start the loader
     * Call getLoader to start the loader
     */
    public abstract void createLoader();

    /**
     * @return the SwingWorker that is loading the panel
     */
    public abstract SwingWorker getLoader();

    /**
     * @return the name of the search mode
     */
    public String getName()
    {
        return NAME;
    }

    /**
     * Set the panel for this mode.
     * Called from swingworker after construction complete.
     *
     * @param panel Object returned from buildPanel.  Can be vendhierpanel
     * or other object to notify mode panel is ready..
     */
    public abstract void setPanel(Object panel);

    /**
     * Gets the main mode panel currently being displayed.  The type of
     * iiipanel is returned to give the caller a chance to determine if the
     * panel has been constructed yet, since the vendhierpanel construction
     * happens in the SwingWorker construct() method.
     *
     * @return The main mode panel currently being displayed.  Null
     * is returned if vendhierpanel has not been loaded yet.
     */
    public abstract iiipanel getPanel();

    /**
     * Performs any necessary actions to permit quitting out of this mode.
     * Gives the current mode panel an opportunity to disconnect global
     * table listeners and other cleanup actions.
     *
     * @return true if opeartion succeeded, else false.
     */
    public abstract boolean doQuit();

    /**
     * Gets the mode panel name.
     *
     * @return The mode panel name.  Used for saving configuration.
     */
    public String getPanelName()
    {
        return PANEL;
    }


    /**
     * Get the mode name that is triggered by the option button.
     *
     * @return The descriptive mode name.
     */
    public String toString()
    {
        return milstring.getInstance().getString("Vendors");
    }


    /**
     * Used to indicate whether this mode has an operation that should be
     * run when this mode is selected from the options menu.
     *
     * @return true if this mode has an operation to be performed from the
     * options menu, else false, indicating that only search needs to be done.
     */
    public boolean hasSpecialOperation()
    {
        // Always true, so every subclass is asked to run performSpecialOperation when the mode is
        // picked from the options menu.
        return true;
    }


    /**
     * Gets the special operation, if any.  If hasSpecialOperation returns
     * true, then this method should be implemented with the desired operation.
     */
    public abstract void performSpecialOperation();
}
