/*
 * Provides a navigation mode that shows the coverage analysis panel, built through a SwingWorker.
 * createLoader must run before getLoader returns anything but null. The worker's construct calls
 * buildPanel, which takes the main frame from the application context, starts the panel and
 * applies authorization. setPanel installs the built panel, and doQuit quits it if one exists.
 */
package com.taltalix;

import com.taltalix.erm.CoverageAnalysisPanel;

public class CoverageAnalysisMode extends milmainpanel.NavModeImpl 
{
	  //vars
	  private CoverageAnalysisPanel m_ModePanel;	

	  private static final String NAME = "Coverage Analysis Mode";
	  public static final String PANEL = "coverage analysis panel";
	  private SwingWorker m_CoverageAnalysisLoader;
	  private milmainpanel m_MainPanel;
	    
	  
	//constructor	  
	  public CoverageAnalysisMode()
	  {
	      super(
	          OptionKey.COVERAGE_ANALYSIS_MODE,
	          "&Analysis", "&Analysis", "Coverage Analysis" );
	    }

	  public Object buildPanel()
	  {
	      m_MainPanel = AppContext.getAppContext().getMainPanel();
	      m_ModePanel = new CoverageAnalysisPanel(m_MainPanel.m_Frame);

	      m_ModePanel.startPanel();
	      m_ModePanel.setAuthorization();
	            
	      return m_ModePanel;
	  }

	  public void createLoader()
	  {
	      m_CoverageAnalysisLoader = new SwingWorker()
	            {
	                public Object construct ()
	                {
	                    return buildPanel();
	                }
	            };
	  }

	    public SwingWorker getLoader()
	    {
	        return m_CoverageAnalysisLoader;
	    }

	    public String getName()
	    {
	        return NAME;
	    }

	    public void setPanel(Object panel)
	    {
	        m_ModePanel = (CoverageAnalysisPanel ) panel;
	    }

	    public CoverageAnalysisPanel getPanel()
	    {

	        return m_ModePanel;
	    }



    public String getPanelName()
    {
        return PANEL;
    }
    public String toString()
    {
        return milstring.getInstance().getString( NAME );
    }
    
    /**
     * Always returns true, so quitting is never vetoed; a panel that was never built is skipped.
     */
    public boolean doQuit()
  	{
      if(m_ModePanel != null)
	  {
          m_ModePanel.quit();
      }
      return true;
  	}
	
	
}
