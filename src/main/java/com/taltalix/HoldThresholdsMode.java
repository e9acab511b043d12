/*
 * Circulation navigation mode for the high-demand holds panel, offered only when the boolean
 * option "dp2007_puralertcon" is on. createLoader must run before getLoader returns a worker; the
 * worker's construct builds the panel, sets its authorization and captures the application's main
 * panel. performSpecialOperation relies on that build, since it uses both the mode panel and the
 * main panel, while setPanel replaces only the mode panel. Entering the mode requires the
 * permission set from getPermissionsListToEnter.
 */
package com.taltalix;

import com.taltalix.circ.holdthresholds.HoldThresholdsPanel;
import com.taltalix.security.authfunc;

import java.util.HashSet;

public class HoldThresholdsMode extends milmainpanel.NavModeImpl
{
   private HoldThresholdsPanel m_ModePanel;
    private static final String NAME="High-Demand Holds";
    public static final String PANEL="hold threshold panel";
   private SwingWorker m_HoldThresholdLoader;
   private HashSet<authfunc> m_AuthList;
   milcircmainpanel       m_MainPanel;
   
   public HoldThresholdsMode()
   {
      super(OptionKey.HOLD_THRESHOLDS_MODE, "High-Demand H&olds", NAME, NAME);
   }

   public Object buildPanel()
   {
      m_ModePanel = new HoldThresholdsPanel();
      m_ModePanel.setAuthorization();
      m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
      return m_ModePanel;
   }

   public void createLoader()
   {
      m_HoldThresholdLoader = new SwingWorker()
      {
         public Object construct()
         {
            return buildPanel();
         }
      };
   }

   public SwingWorker getLoader()
   {
      return m_HoldThresholdLoader;
   }

   public String getName()
   {
      return NAME;
   }

   public void setPanel(Object panel)
   {
      m_ModePanel = (HoldThresholdsPanel)panel;
   }

   public HoldThresholdsPanel getPanel()
   {
      return m_ModePanel;
   }

   public String getPanelName()
   {
      return PANEL;
   }

   public boolean isAvailable()
   {
       return EOFactory.getEOBoolean("dp2007_puralertcon", false);
   }

   public String toString()
   {
      return milstring.getInstance().getString(NAME);
   }

   public HashSet<authfunc> getPermissionsListToEnter()
   {
      if (m_AuthList == null) {
         m_AuthList = new HashSet<authfunc>(1);
         // Built on the first call with the single authfunc 317, and the same set is returned
         // afterwards.
         m_AuthList.add(authfunc.getFunction(317));
      }
      return m_AuthList;
   }

   public boolean authorizationRequiredToEnter()
   {
      return true;
   }

   public boolean hasSpecialOperation()
   {
      return true;
   }

   public void performSpecialOperation()
   {
      m_ModePanel.clear();
      // The card shown is named by the mode panel's own name, not by PANEL.
      m_MainPanel.showCard(m_ModePanel.getName());
      m_ModePanel.requestFocus();
      m_MainPanel.revalidate();
      m_MainPanel.repaint();
   }
   
   public void clear()
   {
      // Does nothing until a panel has been built or set.
      if (m_ModePanel == null) return;
      m_ModePanel.clear();
   }
   public void refresh()
   {
      clear();
   }
}
