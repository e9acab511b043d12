/*
 * Admin variant of the delete-records mode. buildPanel takes the shared panel from
 * DeleteRecordModePanelFactory and refreshes its authorization on every build. The loader wraps
 * that call.
 */
package com.taltalix;

public class DeleteRecordsModeAdmin
	extends DeleteRecordsMode
{
	private SwingWorker m_DeleteRecsLoader;
	private deleterecspanel m_DeleteRecsPanel;

	public DeleteRecordsModeAdmin()
	{
		super(OptionKey.DELETE_RECS_MODE_ADMIN, "Delete Records (&1)", "Delete Records (&1)", "Delete Records");

	}

	public Object buildPanel()
	{
		m_DeleteRecsPanel = DeleteRecordModePanelFactory.getInstance();
		m_DeleteRecsPanel.setAuthorization();
		return m_DeleteRecsPanel;
	}

	public void createLoader()
	{
		m_DeleteRecsLoader = new SwingWorker()
		{
			public Object construct()
			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader()
	{
		return m_DeleteRecsLoader;
	}

	public void setPanel(Object result)
	{
		m_DeleteRecsPanel = (deleterecspanel)result;
	}

	public deleterecspanel getPanel()
	{
		return m_DeleteRecsPanel;
	}

	public boolean isAvailable()
	{
		// Shown only when the dp2_mil_deleterecs option is set; it defaults to false.
		return EOFactory.getEOBoolean("dp2_mil_deleterecs", false);
	}

}
