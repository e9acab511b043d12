package com.taltalix;

import com.taltalix.circ.CircManager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.resources.MessageKey;

/**
* MissingItems mode.
*/
public class MissingItemsMode extends milmainpanel.NavModeImpl
{
	/** 
	* Name of the mode.
	*/	
	private static final String NAME = "Missing Items";
	/** 
	* Name of the card panel.
	*/
	public static final String PANEL = "missing items admin panel";

	/**
	* Worker that builds the panel.
	*/
	private SwingWorker loader;
	/**
	* MissingItemsPanel.
	*/
	private MissingItemsPanel panel;
	
	public MissingItemsMode()
	{
		super(OptionKey.MISSING_ITEMS_MODE, new MessageKey("&Missing Items"), new MessageKey("&Missing Items"), new MessageKey("Missing Items"));
	}

	/**
	* Build MissingItemsPanel.
	* @return Object returns MissingItemsPanel.
	*/	
	public Object buildPanel()
	{
		RetrieveMillenniumWSBean beanLoader = new RetrieveMillenniumWSBean();
		
		panel = new MissingItemsPanel(
				(CircManager) beanLoader.findBeanByName("circManager"),
				(RecordProfileManager) beanLoader.findBeanByName("recordprofileManager"));
		panel.startPanel();

		return panel;
	}
	
	/**
	* Create Loader.
	*/	
	public void createLoader()
	{
		loader = new SwingWorker()
			{
				public Object construct()
				{
					return buildPanel();
				}
			};
	}
	
	/**
	* Get Loader.
	* @return SwingWorker returns Loader.
	*/	
	public SwingWorker getLoader()
	{
		return loader;
	}
	
	/** 
	* Get mode name.
	* @return String returns mode name.
	*/	
	public String getName()
	{
		return NAME;
	}
	
	/** 
	* Set Panel.
	*/		
	public void setPanel(Object panel)
	{
		this.panel = (MissingItemsPanel) panel;
	}
	
	/** 
	* Get MissingItemsPanel.
	* @return MissingItemsPanel returns panel.
	*/	
	public MissingItemsPanel getPanel()
	{
		return panel;
	}
	
	/** 
	* Get PanelName.
	* @return String returns Panel name.
	*/	
	public String getPanelName()
	{
		return PANEL;
	}
	
	/** 
	* Checks the availability of MissingItemsPanel.
	* @return boolean returns true if available.
	*/
	public boolean isAvailable()
	{
		return true;
	}
	
	/** 
	* Checks if authorization is required.
	* @return boolean returns true if authorization is required, otherwise false.
	*/
	public boolean authorizationRequiredToEnter()
	{
		return false;
	}
	
	/** 
	* Check pre show card operations.
	* @return boolean returns true if exist, otherwise false.
	*/
	public boolean hasPreShowCardOperations()
	{
		return true;
	}
	
	/** 
	* Do pre show card operations.
	*/
	public void doPreShowCardOperations()
	{
		if (this.panel != null)
		{
			this.panel.enter();
		}
	}
	
	/**
	* Do Quit operation.
	* @return boolean returns true if successful, otherwise false.
	*/
	public boolean doQuit()
	{
		return this.panel != null ? this.panel.exit() : true;
	}
	
	/** 
	* Get mode name as string.
	* @return String returns mode name.
	*/
	public String toString()
	{
		return milstring.getInstance().getString(NAME);
	}
}
