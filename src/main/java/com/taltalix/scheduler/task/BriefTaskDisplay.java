/*
 * Shows either a "No task selected." card or the name, type and email addresses of one task.
 * setTask fills the labels only for a non-null task and then picks a card by name. pack builds and
 * adds both cards when the panel still has no children, so later calls add nothing.
 */
package com.taltalix.scheduler.task;

import com.taltalix.CardPanel;
import com.taltalix.FormLayout;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

class BriefTaskDisplay extends iiipanel
{
	private static final String TASK_CARD = "task";
	private static final String BLANK_CARD = "blank";
	private CardPanel m_cardPanel;
	private JLabel m_nameLbl;
	private JLabel m_typeLbl;
	private JLabel m_emailLbl;

	BriefTaskDisplay() {
		super(new BorderLayout());
		m_cardPanel = new CardPanel();
		m_nameLbl = new JLabel();
		m_typeLbl = new JLabel();
		m_emailLbl = new JLabel();
		setTask(null);
	}

	void setTask(SchedulerTask task) {
		if (task != null) {
			m_nameLbl.setText(task.getName());
			m_typeLbl.setText(task.getType().getName());
			m_emailLbl.setText(task.getEmailAddresses());
		}
		// A null task leaves the labels' old text in place; the blank card simply hides it.
		m_cardPanel.showCard(task != null ? TASK_CARD : BLANK_CARD);
	}

	public void pack() {
		if (getComponentCount() == 0) {
			JPanel blankPanel = new JPanel(new BorderLayout());
			blankPanel.add(computil.getJLabel("No task selected."),
					BorderLayout.CENTER);
			m_cardPanel.add(blankPanel, BLANK_CARD);
			JPanel taskPanel = new JPanel(new FormLayout());
			taskPanel.add(computil.getJLabel("Name"));
			taskPanel.add(m_nameLbl);
			taskPanel.add(computil.getJLabel("Type"));
			taskPanel.add(m_typeLbl);
			taskPanel.add(computil.getJLabel("Email Addresses"));
			taskPanel.add(m_emailLbl);
			m_cardPanel.add(taskPanel, TASK_CARD);
			add(m_cardPanel, BorderLayout.CENTER);
		}
	}
}
