/*
 * Registers Fiscal Close as a navigation mode. It builds a MilFisCloseMode panel, directly or
 * through a SwingWorker made by createLoader, and forwards the special operation and quit to that
 * panel. m_ModePanel must be set by buildPanel, the loader or setPanel before
 * performSpecialOperation or doQuit runs, since both call it directly. Availability is taken from
 * the has_funds setting.
 */
package com.taltalix;

/**
 *
 * The NavMode for the Fiscal Close panel.
 *
 */
public class FiscalCloseMode extends milmainpanel.NavModeImpl
{
	/**
	 * Null until buildPanel or setPanel runs.
	 */
	private com.taltalix.acq.MilFisCloseMode m_ModePanel;
	private final static String NAME = "Fiscal Close";
	/**
	 * Returned by getPanelName; the program mode set in performSpecialOperation uses
	 * FISCALCLOSE_PANEL instead.
	 */
	public final static String PANEL = "fiscal close panel";
	/**
	 * Null until createLoader is called, so getLoader returns null before then.
	 */
	private SwingWorker m_FiscalCloseLoader;
	
    public final static String FISCALCLOSE_PANEL = "FisClosePanel";

    // ---------------------------------------------------------------------------
	public FiscalCloseMode()
	// ---------------------------------------------------------------------------
	{
		// Hands the option key, the two '&'-marked labels and the untranslated NAME to the base
		// class.
		super(OptionKey.FISCALCLOSE_MODE, "&Fiscal Close", "&Fiscal Close", NAME);
	} // FiscalCloseMode

	//---------------------------------------------------------------------------
	public Object buildPanel()
	//---------------------------------------------------------------------------
	{
		m_ModePanel = new com.taltalix.acq.MilFisCloseMode();
		// The panel is started before authorization is applied, and is returned only after both
		// steps.
		m_ModePanel.startPanel();
		m_ModePanel.setAuthorization();
		return m_ModePanel;
	} // buildPanel

	//---------------------------------------------------------------------------
	public void createLoader()
	//---------------------------------------------------------------------------
	{
		m_FiscalCloseLoader = new SwingWorker() 
		{
			@Override
			public Object construct()
			{
				// Each run of the loader builds a new panel and replaces m_ModePanel.
				return FiscalCloseMode.this.buildPanel();
			}
		};
	} // createLoader
	
	//---------------------------------------------------------------------------
	public SwingWorker getLoader()
	//---------------------------------------------------------------------------
	{
		return m_FiscalCloseLoader;
	} // getLoader
	
	//---------------------------------------------------------------------------
	public String getName()
	//---------------------------------------------------------------------------
	{
		// Returns the raw name; toString gives the translated one.
		return NAME;
	} // getName
	
	//---------------------------------------------------------------------------
	public void setPanel(Object panel)
	//---------------------------------------------------------------------------
	{
		m_ModePanel = (com.taltalix.acq.MilFisCloseMode)panel;
	} // setPanel

	//---------------------------------------------------------------------------
	public com.taltalix.acq.MilFisCloseMode getPanel()
	//---------------------------------------------------------------------------
	{
		return m_ModePanel;
	} // getPanel

	//---------------------------------------------------------------------------
	public String getPanelName()
	//---------------------------------------------------------------------------
	{
		return PANEL;	
	} // getPanelName
 
	//---------------------------------------------------------------------------
	public String toString()
	//---------------------------------------------------------------------------
	{
		return milstring.getInstance().getString(NAME);
	} // toString
   
	//---------------------------------------------------------------------------
	public boolean hasSpecialOperation()
	//---------------------------------------------------------------------------
	{
		return true;
	} // hasSpecialOperation
	
	//---------------------------------------------------------------------------
	public void performSpecialOperation()
	//---------------------------------------------------------------------------
	{
    // The program mode is switched before the close begins.
    AppContext.getAppContext().setProgramMode(FISCALCLOSE_PANEL);
	  m_ModePanel.doFiscalClose();
	} // performSpecialOperation

	//---------------------------------------------------------------------------
   public boolean doQuit()
	//---------------------------------------------------------------------------
   {
      // Fireworks are shown at most once, because the flag is cleared right after.
      if (m_ModePanel.isShowFireworks() == true)
      {
         m_ModePanel.showFireworks();
      		m_ModePanel.setShowFireworks(false);
      } // if
      m_ModePanel.quit();
	   AppContext appContext = AppContext.getAppContext();
	   // Sets the mode AppContext already reports, re-applying it after the panel has quit.
	   appContext.setProgramMode(appContext.getProgramMode());
      // Quitting is never refused.
      return true;
   }
   
	//---------------------------------------------------------------------------
	public boolean isAvailable()
	//---------------------------------------------------------------------------
	{
		// Reads the has_funds setting, passing true as the second argument.
		return EOFactory.getEOBoolean("has_funds", true);
	}
	
} // class FiscalCloseMode
