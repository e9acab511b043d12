/*
 * Builds a settings page of three titled groups (one fund adjustment checkbox, three fiscal close
 * checkboxes, and a label plus spinner for the fund activity page size) stacked vertically.
 * changeSettings copies stored option strings into the widgets and updateOptions writes the
 * widgets back under the same five OptionKey keys, so the two round-trip each other. Checkbox
 * options are stored as the strings "true"/"false", and only an exact "true" checks a box.
 * getSettingsTitle and getSettingsPanel expose the page through MilSettingsPanel.Settings.
 */
package com.taltalix.acq;

import com.taltalix.FundActivityPanel;
import com.taltalix.MilSettingsPanel;
import com.taltalix.OptionKey;
import com.taltalix.ScrollableIIIPanel;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 *  Settings for the Fund tab
 *  @see MilSettingsPanel
 */
public class FundSettingsPanel extends ScrollableIIIPanel
  implements MilSettingsPanel.Settings {

  private JCheckBox m_ShowAdjustWidget;
  private JCheckBox m_FiscloseMilstat;
  private JCheckBox m_FiscloseManage;
  private JCheckBox m_FiscloseVenStat;
  private JSpinner  m_FundActivityChunk;
  private JLabel    m_FundChunkLabel;

  /**
   *  Constructs a FundSettingsPanel object
   */
  public FundSettingsPanel() {
    disableVerticalScrollBar(false);

    m_ShowAdjustWidget = computil.getJCheckbox("&Display Form Tool in Fund Adjustment");

    m_FiscloseMilstat  = computil.getJCheckbox("Do S&tatistics in Fiscal Close");
    m_FiscloseManage   = computil.getJCheckbox("Do &Management Report in Fiscal Close");

    m_FiscloseVenStat  = computil.getJCheckbox("Do &Vendor Statistics in Fiscal Close");

    JPanel optionsForFundAdjustment = new JPanel();
    optionsForFundAdjustment.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Options For Fund Adjustment")));
    optionsForFundAdjustment.setLayout(new GridBagLayout());

    optionsForFundAdjustment.add( m_ShowAdjustWidget,
        new iiigbc( 0, 0, 18, 2 ) );

    JPanel optionsForFiscalClose = new JPanel();
    optionsForFiscalClose.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Options For Fiscal Close")));
    optionsForFiscalClose.setLayout(new GridBagLayout());

    optionsForFiscalClose.add( m_FiscloseMilstat,
        new iiigbc( 0, 0, 18, 2 ) );

    optionsForFiscalClose.add( m_FiscloseManage,
        new iiigbc( 0, 1, 18, 2 ) );

    optionsForFiscalClose.add( m_FiscloseVenStat,
        new iiigbc( 0, 2, 18, 2 ) );

    // Starts at FundActivityPanel.FUND_PAGE_SIZE, bounded to 1..100 and stepping by 5 (for example
    // 10 goes to 15 on an up click). SpinnerNumberModel's constructor throws
    // IllegalArgumentException if that start value falls outside 1..100.
    m_FundActivityChunk = new JSpinner(new SpinnerNumberModel(FundActivityPanel.FUND_PAGE_SIZE, 1, 100, 5));
    m_FundChunkLabel    = computil.getJLabel("Number of funds to load per page");

    JPanel optionsForFundActivityReport = new JPanel();
    optionsForFundActivityReport.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Options For Fund Activity Report")));
    optionsForFundActivityReport.setLayout(new GridBagLayout());

    // The label sits in grid column 0 and the spinner in column 1 of the same row.
    optionsForFundActivityReport.add( m_FundChunkLabel,
        new iiigbc( 0, 0, 18, 2 ) );

    optionsForFundActivityReport.add( m_FundActivityChunk,
        new iiigbc( 1, 0, 18, 2 ) );

    setLayout( new stacklayout( 2 ) );

    add( optionsForFundAdjustment );
    add( optionsForFiscalClose );
    add( optionsForFundActivityReport );
  }

  public String getSettingsTitle() {
    return milstring.getInstance().getString("Funds");
  }

  public ScrollableIIIPanel getSettingsPanel() {
    return this;
  }

  /**
   * Each checkbox option defaults to "true" when absent, so the boxes start checked. Any other
   * stored text, such as "TRUE" or "yes", leaves a box unchecked.
   */
  public void changeSettings( loginOptions prefList ) {
    String str;

    str = prefList.getValue(OptionKey.DISPLAY_FUND_ADJUST_WIDGET, "true");
    m_ShowAdjustWidget.setSelected(str.equals("true"));

    str = prefList.getValue(OptionKey.FISCAL_CLOSE_DO_MILSTAT, "true");
    m_FiscloseMilstat.setSelected(str.equals("true"));

    str = prefList.getValue(OptionKey.FISCAL_CLOSE_DO_MANAGE, "true");
    m_FiscloseManage.setSelected(str.equals("true"));

    str = prefList.getValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, "true");
    m_FiscloseVenStat.setSelected(str.equals("true"));

    // The default page size serves twice: as the fallback passed to getValue and as the value kept
    // when parsing fails.
    Integer fundsPerPage = new Integer(FundActivityPanel.FUND_PAGE_SIZE);
    str = prefList.getValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, fundsPerPage.toString());

    if (str != null && str.length() != 0) {
      // A non-numeric stored value such as "abc" throws here; it is caught and logged, and the
      // spinner keeps FUND_PAGE_SIZE.
      try {
        fundsPerPage = new Integer(str);
      } catch (Exception e) {
        System.out.println( "got exception in FundSettingsPanel retrieving fund activity chunk size" );
      }
    }

    ((SpinnerNumberModel)m_FundActivityChunk.getModel()).setValue(fundsPerPage);
  }

  /**
   * Writes all five keys every time, whether or not the user changed them.
   */
  public void updateOptions( loginOptions prefList ) {

    String str;

    str =  m_ShowAdjustWidget.isSelected() ? "true" : "false";
    prefList.putValue(OptionKey.DISPLAY_FUND_ADJUST_WIDGET, str);

    str =  m_FiscloseMilstat.isSelected() ? "true" : "false";
    prefList.putValue(OptionKey.FISCAL_CLOSE_DO_MILSTAT, str);

    str =  m_FiscloseManage.isSelected() ? "true" : "false";
    prefList.putValue(OptionKey.FISCAL_CLOSE_DO_MANAGE, str);

    str =  m_FiscloseVenStat.isSelected() ? "true" : "false";
    prefList.putValue(OptionKey.FISCAL_CLOSE_DO_VENSTAT, str);

    // The spinner's current value is written as a plain decimal string, for example "25", which is
    // the form changeSettings parses back.
    Number n = ((SpinnerNumberModel)m_FundActivityChunk.getModel()).getNumber();

    int chunksize = n.intValue();

    prefList.putValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE, String.valueOf(chunksize));
  }
}
