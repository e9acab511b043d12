package com.taltalix;

import com.taltalix.jload.JLoadPanel;

/** DataExchangeModeImpl is the parent class for the Data Exchange modes.
	it sets up the command string and the menu option,
	Data Exchange,  for them. <B>NAME</B> is "Data Exchange".
  @see DataExchangeModeAdmin
*/
public abstract class DataExchangeModeImpl extends milmainpanel.NavModeImpl {

	public final static String NAME = "Data Exchange";

	public DataExchangeModeImpl(OptionKey key, String sActionID, String sActionName, String sDesc) {
	super(key, sActionID, sActionName, sDesc);
	}

	public abstract Object buildPanel();

	public abstract void createLoader();

	public abstract SwingWorker getLoader();

	public String getName(){
    return DataExchangeModeImpl.NAME;
  }
	public abstract JLoadPanel getPanel();

	public abstract String getPanelName();

    /**
     * These overrides only forward to the superclass.
     */
    public String getActionID(){return super.getActionID();}

    public String getActionName(){ return super.getActionName();}

    public String getDescription() { return super.getDescription();}

    public OptionKey getOptionKey() {return super.getOptionKey();}

    public String getParentMenu(){ return super.getParentMenu();}

    /**
     * The base mode reports itself unavailable; DataExchangeModeAdmin overrides this to return
     * true.
     */
    public boolean isAvailable() { return false;}

    public boolean isEnabled() {return super.isEnabled();}

    public void setParentMenu(String sMenu) { super.setParentMenu(sMenu);}

    public boolean getFrameRequired() { return true;}

	/**
	 * getName returns NAME itself, while toString returns the milstring lookup of NAME.
	 */
	public String toString(){
		return milstring.getInstance().getString(DataExchangeModeImpl.NAME);
	}

}
