/*
 * Shows the report's preview model in a table, below a button that asks the report panel to
 * process updates, and prints that table preceded by today's date. prepareForView binds the table
 * to the report's preview model, asking the panel to create one first when the report has none.
 */
package com.taltalix.urldb.report;

import com.taltalix.iiiaction;
import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.tabpanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class URLDBPreviewTab
	extends URLDBReportPanel.ReportTab
	implements milprintable
{
	private URLDBTable m_table;
	private Action m_processUpdatesActn;

	URLDBPreviewTab()
	{
		// Starts on the empty model until prepareForView supplies the report's; column 2 is set as
		// the record column and columns 3 and 4 as URL columns.
		m_table = new URLDBTable(URLDBReportPreviewModel.EMPTY_MODEL);
		m_table.setRecordColumn(2);
		m_table.setURLColumns(new int[] { 3, 4 });
	}
	
	public tabpanel.Name getTabName()
	{
		return URLDBReportPanel.PREVIEW_TAB;
	}

	public String getName()
	{
		return "Preview";
	}

	protected void prepareForView()
	{
		URLDBReportPreviewModel previewModel = getReport().getPreviewModel();

		if (previewModel != null)
		{
			// Rebinds only when the model instance differs, avoiding a needless setModel call.
			if (previewModel != m_table.getModel())
			{
				m_table.setModel(previewModel);
			}
		}
		else
		{
			getReportPanel().createPreviewModel();
			m_table.setModel(getReport().getPreviewModel());
		}
	}
		
	public void pack()
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JButton(getProcessUpdatesAction()), BorderLayout.LINE_END);
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(p, BorderLayout.NORTH);

		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/**
	 * Adds a centred date line and a blank line before the table's own print rows.
	 */
	public void addPrintData(List prtData)
	{
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		milprinter.addCenteredLine(" ", prtData);

		m_table.addPrintData(prtData);
	}

	private Action getProcessUpdatesAction()
	{
		if (m_processUpdatesActn == null)
		{
			m_processUpdatesActn = new ProcessUpdatesAction();
		}

		return m_processUpdatesActn;
	}

	private class ProcessUpdatesAction
		extends iiiaction
	{
		private ProcessUpdatesAction()
		{
			super("_processUpdates", "&Process");
		}

		public void actionPerformed(ActionEvent e)
		{
			getReportPanel().processUpdates();
		}
	}
}
