/*
 * Shows a brief view of a community record, optionally next to a SymposiaAncestry panel in a split
 * pane that is stacked or side by side. updateView rebuilds the layout for each record. It leaves
 * out the ancestry for a null record or a member record without a selected record. For a member
 * record, it traces the record stored in its "selected_record" property.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.Record;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JSplitPane;

class SymposiaBriefDisplay
	extends BriefDisplay
{
	private JSplitPane m_splitPane;
	private SymposiaAncestry m_ancestry;

	private boolean m_bShowAncestry = true;
	/**
	 * Read only when the split pane is first built, so changing it afterwards has no effect.
	 */
	private boolean m_bVerticalSplit;

	SymposiaBriefDisplay()
	{
		super(RecordType.COMMUNITY, true);
	}

	public void setVerticalSplit(boolean b)
	{
		m_bVerticalSplit = b;
	}

	public void pack()
	{
		// The layout is rebuilt from scratch on each call, while the ancestry panel and split pane
		// are created once and reused.
		removeAll();
		if (m_bShowAncestry)
		{
			if (m_ancestry == null)
			{
				m_ancestry = new SymposiaAncestry();
				m_ancestry.startPanel();
			}

			if (m_splitPane == null)
			{
				m_splitPane = new JSplitPane(
					(m_bVerticalSplit
						? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT),
					true,
					getDisplayRec(),
					m_ancestry);
			}
			else
				m_splitPane.setLeftComponent(getDisplayRec());

			add(m_splitPane, BorderLayout.CENTER);
			// Gives the record view 66.6% of any extra space when the split pane is resized.
			m_splitPane.setResizeWeight(0.666);
		}
		else
			add(getDisplayRec(), BorderLayout.CENTER);

		revalidate();
		portionSize();
	}

	public void portionSize()
	{
		getDisplayRec().setPreferredSize(new Dimension(410, 100));
	}

	protected void updateView(Record rec)
	{
		if (rec == null
			|| ((rec instanceof MemberRecord)
				&& rec.getData().getProperty("selected_record") == null))
		{
			// Hides the ancestry only for this pack and then restores the flag, so the next record
			// with ancestry shows it again.
			boolean b = m_bShowAncestry;
			m_bShowAncestry = false;
			pack();
			m_bShowAncestry = b;
		}
		else
		{
			pack();
			if (m_bShowAncestry && (m_ancestry != null))
			{
				Record ancRec = rec;
				if (rec instanceof MemberRecord)
				{
					Object value = rec.getData().getProperty("selected_record");
					ancRec = (value instanceof Record ? (Record)value : null);
				}

				m_ancestry.setRecord(ancRec);
			}
		}
	}
}
