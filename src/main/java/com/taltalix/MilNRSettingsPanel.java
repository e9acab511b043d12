package com.taltalix;

public class MilNRSettingsPanel extends MilSettingsPanel
{
   /**
    * Creates a settings panel.
    *
    * @param sUserName A String representing the username to use.
    */
   public MilNRSettingsPanel(String sUserName)
   {
      super(sUserName);
   }

   /**
    * Determines which "tabs" (sections) get displayed in this panel.
    */
   protected boolean createTab(final Tab tab)
   {
      // Only display the items listed below:
      if ((tab == WINDOWS_TAB) || (tab == NR_TAB))
      {
         // Tabs are compared by reference, so only these two tab objects are shown and every other
         // tab is hidden.
         return true;
      }
      else
      {
         return false;
      }
   }
}
