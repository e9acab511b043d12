/*
 * Provides a Legal Deposit navigation mode whose panel is built on demand. createLoader wraps
 * buildPanel in a SwingWorker, and buildPanel creates the panel, starts it and applies
 * authorization before returning it. The mode is offered only when the has_legal_deposit setting
 * is true, which defaults to false.
 */
package com.taltalix;

public class legaldepositmode extends milmainpanel.NavModeImpl
{

  private legalDepositPanel m_LegalDepositPanel;
  private static final String NAME = "Legal Deposit";
  /**
   * Evaluates to "legal deposit panel".
   */
  public  static final String PANEL = NAME.toLowerCase() + " panel";
  private SwingWorker m_LegalDepositLoader;

  public legaldepositmode( )
  {
    super(OptionKey.LEGAL_DEPOSIT_MODE_CAT, "&" + NAME, "&" + NAME, "&" + NAME );
  }

  @Override
  public Object buildPanel()
  {
    m_LegalDepositPanel = new legalDepositPanel();
    m_LegalDepositPanel.startPanel();
    m_LegalDepositPanel.setAuthorization();
    return m_LegalDepositPanel;
  }

  @Override
  public void createLoader()
  {
    m_LegalDepositLoader = new SwingWorker()
    {
      @Override
      public Object construct() { return legaldepositmode.this.buildPanel(); }
    };
  }
  @Override
  public boolean isAvailable() { return EOFactory.getEOBoolean( "has_legal_deposit", false ); }
  @Override
  public SwingWorker getLoader() { return m_LegalDepositLoader; }

  @Override
  public String getName()
  {
    return NAME;
  }

  @Override
  public void setPanel( Object panel )
  {
    m_LegalDepositPanel = (legalDepositPanel)panel;
  }

  @Override
  public legalDepositPanel getPanel()
  {
    return m_LegalDepositPanel;
  }

  @Override
  public String getPanelName()
  {
    return PANEL;
  }

  @Override
  public boolean doQuit()
  {
    // Quitting always reports success; the panel is asked to quit only once it has been built or
    // set.
    if (m_LegalDepositPanel != null)
    {
      m_LegalDepositPanel.quit();
    }
    return true;
  }

 @Override
 public String toString() { return milstring.getInstance().getString( NAME ); }
}
