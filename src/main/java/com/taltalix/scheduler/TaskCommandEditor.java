/*
 * Presents a job's command as a chosen task. setJob pulls a task ID out of a "runtask" command,
 * the label shows that task's name, and the Choose button opens a task chooser dialog. Once an ID
 * is known, getCommand rebuilds "runtask -n <id>" from it; without an ID the job's own command
 * passes through. Change listeners hear only when the dialog leaves a different ID than before.
 */
package com.taltalix.scheduler;

import com.taltalix.computil;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.scheduler.task.SchedulerTask;
import com.taltalix.scheduler.task.TaskChooserPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An editor for job commands representing tasks
 */
public class TaskCommandEditor extends iiipanel
	implements SchedulerCommandEditor, ActionListener
{
	private JLabel m_label;
	private JButton m_chooseBtn;
	private SchedulerJob m_job;
	private String m_sCommand;
	/**
	 * Task ID taken from the command or from the chooser; -1 means none, and getCommand then falls
	 * back to m_sCommand.
	 */
	private int m_nTaskID;
	private boolean m_bMarkChanges;
    
	public TaskCommandEditor() {
		super(new BorderLayout());
		m_bMarkChanges = true;
		m_label = new JLabel();
		m_label.setVerticalAlignment(SwingConstants.BOTTOM);
		m_chooseBtn = computil.getJButton("&Choose");
		m_chooseBtn.addActionListener(this);
		add(m_label, BorderLayout.CENTER);
		add(m_chooseBtn, BorderLayout.AFTER_LINE_ENDS);
	}
    
	public String getCommand() {
		// For ID 42 this yields "runtask -n 42"; with no ID it returns the stored command, which
		// is null when there is no job or the job has no command.
		return m_nTaskID > -1 ? "runtask -n " + m_nTaskID : m_sCommand;
	}
    
	public void setJob(SchedulerJob job) {
		m_job = job;
		m_sCommand = m_job != null ? m_job.getCommand() : null;
		// Reset first, so a job whose command has no parsable ID does not keep the previous job's
		// task.
		m_nTaskID = -1;
		if (m_sCommand != null && m_sCommand.startsWith("runtask "))
		{
			// extract the task ID from the "-n" option
			Pattern p = Pattern.compile("-n\\s*(\\d+)");
			// The pattern allows any spacing after -n, so "runtask -n 12" and "runtask -n12" both
			// give 12; only the first match is used.
			Matcher m = p.matcher(m_sCommand);
			if (m.find()) {
				String s = m.group(1);
				if (s != null && s.length() > 0) {
					try {
						// Digits beyond int range throw NumberFormatException, which is swallowed
						// and leaves the ID at -1.
						m_nTaskID = Integer.parseInt(s);
					}
					catch (NumberFormatException nfe) {}
				}
			}
		}
		updateView();
	}
    
	public SchedulerJob getJob() {
		return m_job;
	}
    
	public void setEditable(boolean b) {
		// Hiding as well as disabling leaves a read-only editor that shows just the label.
		m_chooseBtn.setEnabled(b);
		m_chooseBtn.setVisible(b);
	}
    
	public Component getEditorComponent() {
		return this;
	}
    
	private void updateView() {
		SchedulerJob job = getJob();
		if (job == null)
			m_label.setText("No job selected.");
		else if (m_nTaskID < 0)
			m_label.setText("<Choose task>");
		else {
			String taskName = null;
			try {
				// A lookup failure is only logged; the label then falls back to "<run task N>",
				// the same text used when the name is null.
				taskName = job.getDatabase().getTaskName(m_nTaskID);
			}
			catch (com.taltalix.scheduler.SchedulerDatabase.Exception e) {
				System.out.println("Couldn't find task name:" + e);
			}
			m_label.setText(taskName != null ? taskName : "<run task " + m_nTaskID + ">");
		}
	}
    
	public void actionPerformed(ActionEvent e) {
		SchedulerJob job = getJob();
		if (job == null)
			return;
		// Kept so the current task can be preselected when the dialog opens and so a change can be
		// detected afterwards.
		final int oldTaskID = m_nTaskID;
		final TaskChooserPanel chooser = new TaskChooserPanel(job.getDatabase(),
				job.getEnvironment());
		chooser.startPanel();
		final iiidialog dlg = iiidialog.createDialog(
				chooser, this, "Choose Task", true);
		// Entering the chooser and preselecting the old task wait until the window has opened.
		dlg.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				chooser.enter();
				if (oldTaskID > 0)
					chooser.setSelectedTaskByID(oldTaskID);
			}
		});
		chooser.setupActions(iiiactionmanager.getManager(chooser));
		chooser.registerEscape();
		dlg.pack();
		// Run by the chooser: stores the selected task's ID, keeping the old one if nothing is
		// selected, then hides the dialog.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SchedulerTask task = chooser.getSelectedTask();
				if (task != null)
					m_nTaskID = task.getID();
				if (dlg != null)
					dlg.setVisible(false);
			}
		};
		chooser.addActionListener(al);
		// The teardown and the change check below run after this call returns, so they see
		// whatever ID the action listener stored.
		dlg.setVisible(true);
		if (iiiactionmanager.hasManager(chooser))
			chooser.removeActions(iiiactionmanager.getManager(chooser));
		chooser.exit();
		dlg.dispose();
		// Only a different ID refreshes the label and notifies listeners; closing without a
		// selection, or choosing the same task, fires nothing.
		if (oldTaskID != m_nTaskID) {
			updateView();
			fireStateChanged();
		}
	}
    
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}
    
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}
    
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		ChangeEvent e = null;
		// The listener array holds class/listener pairs, so the loop steps by two from the end,
		// calling the last-added listener first and building one shared ChangeEvent only when a
		// ChangeListener is present.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (e == null)
					e = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(e);
			}
		}
	}
}
