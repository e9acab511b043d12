/*
 * A settings panel that offers only the print-templates tab, and only when PrintTemplatesGuiUtils
 * allows it, opening on that tab in every mode. updateOptions loads the cached login options for
 * the stored username, passes them to that tab's panel, and returns its result.
 */
package com.taltalix;

import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;

public class milmyselfchecksettingspanel extends MilSettingsPanel {

  public milmyselfchecksettingspanel(final String sUsername) {
    super(sUsername);
  }

  protected boolean createTab(final MilSettingsPanel.Tab tab) {
    if (tab == MilSettingsPanel.PRINT_TEMPLATES_TAB) {
      return PrintTemplatesGuiUtils.canShowPrintTemplatesTab();
    }
    else {
      return false;
    }
  }

  public MilSettingsPanel.Tab getInitialTab(final int nMode) {
    return MilSettingsPanel.PRINT_TEMPLATES_TAB;
  }

  public boolean updateOptions() {
    final loginOptions options = optionscache.getInstance(m_sUsername);
    final PrintTemplatesSettingsPanel myselfcheckPanel =
        (PrintTemplatesSettingsPanel) MilSettingsPanel.PRINT_TEMPLATES_TAB.im_settings;
    if (myselfcheckPanel.updateMyselfcheckOptions(options)) {
      return true;
    }
    else {
      return false;
    }
  }
}
