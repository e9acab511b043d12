package com.taltalix.statistics;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal dialog for interrupting long-running tasks. The stop button and the
 * close button set the interrupted status of the {@link Task} worker.
 *
 * Dialog displays the progress of a Task as reported by the task from its
 * StatResultFile.
 */
public class AccumulationDialog extends JDialog
{
	private Task task;
	private JButton jButtonStop;
	private JLabel jLabel1;

	// shared by all dialogs; Task.updateCounts writes to it
	private static JTextField processedFld = new SierraJTextField();

	private GridBagLayout gridBagLayout1;
	private StatResultFile m_StatResultFile;
	private WindowListener windowListener;

	/**
	 * Paint the dialog according to the context of the owning frame.
	 * @param owningFrame
	 * @param sTitle
	 * @param sEndRange unused
	 */
	public AccumulationDialog(Frame owningFrame, String sTitle, String sEndRange)
	{
		super(owningFrame, sTitle, true);

		jLabel1 = new JLabel();

		gridBagLayout1 = new GridBagLayout();

		jInit();
	}

	/**
	 * Layout the dialog controller.
	 */
	private void jInit()
	{
		jButtonStop = computil.getJButton("&Stop Query");
		jButtonStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				endTask();
			}
		});

		JPanel contentPanel = new JPanel(new BorderLayout());

		// Replaces the BorderLayout passed to the constructor; the grid-bag constraints below
		// depend on it.
		contentPanel.setLayout(gridBagLayout1);


        jLabel1.setText(milstring.getInstance().getString(
				"# Records processed: "));
        processedFld.setEditable(false);
        processedFld.setHorizontalAlignment(SwingConstants.RIGHT);

        setContentPane( contentPanel );


		contentPanel.add(jLabel1,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(30, 30, 0, 10), 0, 0));

		contentPanel.add(processedFld,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 30), 50, 0));

		contentPanel.add(jButtonStop,
			new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(30, 0, 30, 0), 0, 0));

		// Closing the window must go through endTask so the running task is interrupted, not just
		// hidden.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		windowListener = new WindowAdapter() {
								public void windowClosing(WindowEvent event)
								{
									endTask();
								}
							};

		addWindowListener(windowListener);
	}

	/**
	 * Set the task to process. Assumes ownership of this task.
	 * A null task interrupts the current one if it has not completed.
	 *
	 * @param task the task to run
	 */
	public void setTask(Task task)
	{
		if (task == null)
		{
			if ((this.task != null) && !this.task.hasCompleted())
			{
				this.task.interrupt();
			}

			this.task = null;
		}
		else
		{
			this.task = task;
			// Lets the task hide this dialog itself when run() finishes without interruption.
			task.dialog = this;
		}
	}

	/**
	 * Start the task. Display the dialog if the task is still active.
	 */
	public void startTask()
	{
		if (task == null)
		{
			throw new NullPointerException("task is null");
		}

		// Started before show(), because show() blocks on a modal dialog until it is hidden.
		new Thread(task, "accumulation-dialog").start();

		if (getOwner() != null)
		{
			Dimension	ownerSize = getOwner().getSize();
			Dimension	dlgSize   = getSize();
			Point		p         = new Point((ownerSize.width  - dlgSize.width)  / 2,
											  (ownerSize.height - dlgSize.height) / 2);

			// Clamped so that a dialog larger than its owner is not placed above or to the left of
			// the owner.
			if (p.x < 0)
			{
				p.x = 0;
			}

			if (p.y < 0)
			{
				p.y = 0;
			}

			SwingUtilities.convertPointToScreen(p, getOwner());
			setLocation(p);
		}

		// A task that has already finished has nothing to show, so the dialog stays hidden.
		if (!task.hasCompleted())
		{
			show();
		}
	}

	/**
	 * Stop task. Hide this dialog.
	 */
	private void endTask()
	{
		// A completed task is not marked interrupted. Its hasCompleted result stays true.
		if ((task != null) && !task.hasCompleted())
		{
			task.interrupt();
		}

		setVisible(false);
	}

	/**
	 * Work that runs in the background while the dialog is shown.
	 */
	public abstract static class Task implements Runnable
	{
		private AccumulationDialog	dialog;
		protected boolean           interrupted	= false;
		protected boolean           complete	= false;
		/**
		 * Static, so it holds the last file passed by any task.
		 */
		static StatResultFile 	   m_oSRF;

		/**
		 * Queries the database. Each instance implements this
		 * method according to task specifics. Should repeatedly query the
		 * interrupted property.
		 */
		public abstract void doTask();

		/**
		 * Obtain an updated count from the given result file and display it.
		 * @param oSRF The result file from which to update the count in the dialog.
		 */
		public synchronized void updateCounts(StatResultFile oSRF)
		{
			m_oSRF = oSRF;

			// Skipped on the event thread and after interruption. The count is read before
			// updateCountsFromSQL runs.
			if (!SwingUtilities.isEventDispatchThread() && !isInterrupted())
			{
				// Captured in a final local so the later Swing update shows this value even if the
				// file changes.
				final String processed = String.valueOf(m_oSRF.get_iRecordsCompleted());

				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						processedFld.setText(processed);
					}
				}
				);
				m_oSRF.updateCountsFromSQL();
			}
		}

		/**
		 * Mark the task as interrupted. doTask() may be able to abort.
		 */
		public synchronized void interrupt()
		{
			interrupted = true;
		}

		/**
		 * Returns whether this task has been stopped.
		 *
		 * @return    boolean   true if the stop button or close button was pressed
		 */
		public synchronized boolean isInterrupted()
		{
			return interrupted;
		}

		/**
		 * Returns whether this task has completed.
		 *
		 * @return    boolean    true if run() finished without being interrupted
		 */
		public synchronized boolean hasCompleted()
		{
			return complete;
		}

		/**
		 * Do task wrapper. Handles termination activities.
		 */
		public void run()
		{
			// doTask must poll isInterrupted to stop early. interrupt() only sets the flag.
			try
			{
			doTask();
			}
			finally
			{
			synchronized (this)
			{
				// Wakes any thread waiting on this task's monitor, whether or not it was
				// interrupted.
				notifyAll();

				// An interrupted task never becomes complete and keeps its dialog reference.
				// endTask has already hidden the dialog.
				if (!interrupted)
				{
					complete = true;

					if (dialog != null)
					{
						final AccumulationDialog shownDialog = dialog;
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								shownDialog.setVisible(false);
							}
						}
						);
					}

					dialog = null;
				}
			}
			}
		}
	}
}
