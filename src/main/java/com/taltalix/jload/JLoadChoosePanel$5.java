/*
 * Thread that switches a progress dialog to determinate mode, attaches a task to it, packs it and
 * then calls getValue on it.
 */
package com.taltalix.jload;

import com.taltalix.ProgressDialog;

  class JLoadChoosePanel$5 extends Thread
  {

		private final ProgressDialog pdialog;
		private final ProgressDialog.Task task;
		private final JLoadChoosePanel.PCDownloadAction pcDownloadAction;

    /**
     * The dialog and task are only stored here; nothing touches the dialog until the thread is
     * started.
     */
    JLoadChoosePanel$5(JLoadChoosePanel.PCDownloadAction pcDownloadAction, String name, ProgressDialog pdialog, ProgressDialog.Task task) {
    	super(name);
    	this.pcDownloadAction = pcDownloadAction;
      this.pdialog = pdialog;
      this.task = task;
    }

    public void run()
    {
      pdialog.setIndeterminate(false);
      pdialog.setTask(task);
      pdialog.pack();
      pdialog.getValue();
    }
  }
