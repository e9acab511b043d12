package com.taltalix;

import com.taltalix.jload.JLoadPanel;

import javax.swing.JPanel;

/** DataExchangeModeAdmin is the admin Data Exchange mode.  It builds
	a JLoadPanel for the frame it is given and supplies the loader
	that constructs that panel.
  @see DataExchangeModeImpl
*/
public class DataExchangeModeAdmin extends DataExchangeModeImpl {

	private JLoadPanel m_JLoadPanel;
	private SwingWorker m_JLoadLoader;
	public final static String PANEL = "data exchange panel admin";
  private JPanel m_Frame;

	public DataExchangeModeAdmin() {
	  super(OptionKey.RWRECS_MODE_ADMIN, "&Data Exchange", "&Data Exchange", "Data Exchange");
    }

	public Object buildPanel() {

		// setFrame must be called before this runs; otherwise the panel is given null.
		m_JLoadPanel = new JLoadPanel(m_Frame);
    m_JLoadPanel.startPanel();
    m_JLoadPanel.setAuthorization();
    return (m_JLoadPanel);
	}

	public void createLoader() {
		// This only creates the worker. buildPanel runs when the worker's construct runs.
		m_JLoadLoader = new SwingWorker(){
			 public Object construct(){
				return (DataExchangeModeAdmin.this.buildPanel());
		}
		};
	}

	public JLoadPanel getPanel() {return m_JLoadPanel;}

	public void setPanel(Object panel) {m_JLoadPanel = (JLoadPanel)panel;}

	public SwingWorker getLoader() {return  m_JLoadLoader;}

	  public String getPanelName() {return PANEL;}
    public void setFrame(JPanel frame) {m_Frame = frame;}
    public boolean isAvailable() {return true;}

    /**
     * Needs a panel from buildPanel or setPanel first. The method always reports that quitting may
     * go ahead.
     */
    public boolean doQuit() {m_JLoadPanel.removeActions(); return true;}
}
