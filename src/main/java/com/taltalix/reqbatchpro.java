/*
 * Runs one request operation over a list of requests on a background thread and reports each
 * result in a non-modal status dialog. processRequests creates the operation from the factory and
 * shows the dialog through invokeAndWait. For each request it loads the request and runs the
 * operation, then copies the operation's status stack into the result table on the event thread
 * and scrolls the view. The loop ends when the list runs out, the operation reports cancellation,
 * or stopThread sets the stop flag. display(false) tears the dialog down and resets the list,
 * index and flags for the next batch.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs ill request operations repetitively.
 * @see reqoperation
 */
public class reqbatchpro
	extends iiipanel
{
	/////////////////////////////////////////////////////////////////////////
	// CLASS MEMBERS
	/////////////////////////////////////////////////////////////////////////

	public static final String CLOSE = "reqbatchpro_close";
	/**
	 * Action keys shared by the toolbar order, the menus and removeActions.
	 */
	public static final String SUSPEND_PROCESSING = "suspend_processing";
	public static final String SHOW_DETAILS = "show_details";
	public static final String CANCEL_PROCESSING = "cancel_processing";

    /////////////////////////////////////////////////////////////////////////
    // MEMBERS
    /////////////////////////////////////////////////////////////////////////

	private iiiaction m_CloseAction;
	private iiiaction m_SuspendProcessingAction;
	/**
	 * Enabled only while a batch thread is running; it calls stopThread.
	 */
	private iiiaction m_CancelProcessingAction;

/**
 * A list of milillreq objects to run some operation on.
 */
	private List m_RequestList = null;

	private Map m_MessageMap;

/**
 * Remember our place in the process.
 */
	private int m_nProcessingIndex = 0;

/**
 * Remember if we've been cancelled.  Cancellation is determined
 * by the running reqoperation.
 */
	private boolean m_bCancelled = false;
	/**
	 * Set by stopThread and checked before each request, so the current request finishes before
	 * the loop exits; display(false) clears it.
	 */
	private boolean m_bStopped = false;
	private boolean m_bPaused = false;
	/**
	 * Guards pack so the scroll pane and table are added only once per panel.
	 */
	private boolean m_bIsPacked = false;
	/**
	 * True from the worker's start to its end; window closing and Close also clear it.
	 */
	private boolean m_bIsRunning = false;

	private JScrollPane m_ScrollPane = null;

	/**
	 * Built lazily by initializeDialog and set to null by display(false), so the next batch gets a
	 * new dialog.
	 */
	private iiidialog m_Dialog = null;
	private OperationUpdater m_UpdateRunnable;
	private reqoperationstatustable m_ResultTable;

	private WindowHandler m_WindowHandler;

	/**
	 * Non-null while a batch thread exists; stopThread acts only when it is set.
	 */
	private iiithread m_Thread;

	/////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	/////////////////////////////////////////////////////////////////////////
	public reqbatchpro()
	{
		// Builds the table, window handler and actions once per panel; the dialog is built later,
		// when first needed.
		init();
	}

	private void init()
	{
		m_ResultTable = new reqoperationstatustable();
		m_ResultTable.showAll(true);

		m_WindowHandler = new WindowHandler();
		initializeActions();
	}

	private void initializeDialog()
	{
		// Pack is guarded by its own flag, so it is checked even when a dialog already exists.
		if( !m_bIsPacked )
			pack();

		// An existing dialog keeps its toolbar and work panel; only a new one is set up below.
		if( m_Dialog != null )
			return;

		m_Dialog = getDialog();
		m_Dialog.setModal(false);
		m_Dialog.setTitle(milstring.getInstance().
			getString("Operation Status Manager"));
		m_Dialog.setToolbar(getToolbar());
		m_Dialog.setWorkPanel(this);
		// The window's close box does nothing by itself; WindowHandler runs display(false)
		// instead.
		m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_Dialog.pack();
	}

	private iiidialog getDialog()
	{
		iiidialog d = null;
		// Parents the dialog on the topmost window: a Frame or JDialog as given, or the top-level
		// frame when there is none. Any other kind of component leaves d null. The modal flag
		// passed here is overridden by setModal(false) in initializeDialog.
		Component comp = windowstack.getInstance().getTopComponent();

		if( comp == null )
			d = new iiidialog(getTopLevelFrame(), "", true);
		else if( comp instanceof Frame )
			d = new iiidialog((Frame)comp, "", true);
		else if( comp instanceof JDialog )
			d = new iiidialog("", (JDialog)comp, true);

		return(d);
	}

	public void initializeDisplay()
	{
		setLayout(new BorderLayout());
		m_ScrollPane = new JScrollPane(m_ResultTable);
		add(m_ScrollPane, BorderLayout.CENTER);
		// Shows "Initializing" until a request list is held.
		statusbar.getStatusBar(this).setResultsTray(getTotalString());
	}

	public void pack()
	{
		if( m_bIsPacked )
			return;

		m_bIsPacked = true;
		initializeDisplay();
	}

	public iiitoolbar getToolbar()
	{
		iiitoolbar tb = new iiitoolbar();
		Vector toolbarOrder = new Vector(5);

		toolbarOrder.add(SUSPEND_PROCESSING);
		toolbarOrder.add(CANCEL_PROCESSING);
		toolbarOrder.add(CLOSE);

		tb.setOrder(toolbarOrder);

		return(tb);
	}

	private void initializeActions()
	{
		m_CloseAction = new CloseAction();
		m_SuspendProcessingAction = new SuspendProcessingAction();
		m_CancelProcessingAction = new CancelProcessingAction();
	}

	/**
	 * With 3 of 10 requests done this yields "3 Requests of 10 Processed"; with no list it yields
	 * "Initializing".
	 */
	private String getTotalString()
	{
		milstring m = milstring.getInstance();

		if( m_RequestList != null )
		{
			Object[] params = {String.valueOf(m_nProcessingIndex),
				String.valueOf(m_RequestList.size())};

			return(m.format("%0 Requests of %1 Processed", params));
		}

		return(m.getString("Initializing"));
	}

	public void display(boolean bIsVisible)
	{
		initializeDialog();
		iiiactionmanager am = iiiactionmanager.getManager(m_Dialog);

		if( bIsVisible )
		{
			setupActions(am);
			m_Dialog.addWindowListener(m_WindowHandler);
			m_Dialog.pack();
			statusbar.registerStatusBarOwner(this);
		}
		else
		{
			m_Dialog.setVisible(false);
			m_Dialog.removeWindowListener(m_WindowHandler);

			// Clearing the list lets the next processRequests take a new one; while a list is
			// held, processRequests reruns that list.
			m_RequestList = null;
			m_bStopped = false;
			m_bCancelled = false;
			m_bPaused = false;
			m_Dialog = null;
			m_nProcessingIndex = 0;
			statusbar.getStatusBar(this).setResultsTray(getTotalString());
			statusbar.unregisterStatusBarOwner(this);
			removeActions(am);
		}
	}

	public void prepareForGc()
	{
		m_Dialog.dispose();
		removeAll();
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		initializeDialog();
		createFileMenu(actionMgr);
		createOptionsMenu(actionMgr);
	}

	private void createFileMenu(iiiactionmanager actionMgr)
	{
		Vector order = new Vector(5);
		order.addElement(CLOSE);

		// The File menu holds only Close.
		actionMgr.createMenu(iiiactionmanager.FILE_MENU, order);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
	}

	private void createOptionsMenu(iiiactionmanager actionMgr)
	{
		Vector order = new Vector(5);
		order.addElement(SUSPEND_PROCESSING);
		order.addElement(CANCEL_PROCESSING);

		// Both keys are ordered in the Options menu, but only the Stop action is added to it.
		actionMgr.createMenu("&Options", order);
		actionMgr.add("&Options", m_CancelProcessingAction, true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);
		actionMgr.remove(CLOSE);
		actionMgr.remove(SUSPEND_PROCESSING);
		actionMgr.remove(CANCEL_PROCESSING);
	}

	public boolean isRunning()
	{
		return(m_bIsRunning);
	}

	/**
	 * This method DOES allow batch processing.
	 */
	public void processRequests(List requests, int nOperationType,
		boolean bPerformPatronSort)
	{
		// A null or empty list starts no dialog and no thread.
		if( requests == null || requests.size() == 0 )
			return;

		// The list is sorted in place, and only when it is first taken; a later call while a list
		// is held ignores its new list and its sort flag.
		if( m_RequestList == null )
		{
			m_RequestList = requests;

			if( bPerformPatronSort )
				Collections.sort(m_RequestList, new PatronSort());
		}

		// A fresh updater for each batch; the worker sets it to null when done.
		m_UpdateRunnable = new OperationUpdater();
		Runnable displayRunnable = new Runnable()
		{
			public void run()
			{
				display(true);
			}
		};

		initializeDialog();
		m_ResultTable.clear();
		m_nProcessingIndex = 0;

		m_Thread = new iiithread("batch processing thread")
		{
			public void run()
			{
				m_bIsRunning = true;

				try
				{
					// Blocks the worker until display(true) has run on the event thread; failures
					// are ignored and processing goes on.
					SwingUtilities.invokeAndWait(displayRunnable);
				}
				catch( Exception e )
				{
					// no work
				}

				Iterator iter = m_RequestList.iterator();
				milillreq r = null;
				// One operation instance serves the whole batch and is set to batch mode before
				// the first request.
				reqoperation reqop =
					reqoperationfactory.getInstance().createOperation(nOperationType);
				//turn on batch mode for the operation
				reqop.isBatch(true);
				if(reqop instanceof reqacquire)
					{
					   reqacquire reqacq = (reqacquire) reqop; 
					   // An acquire operation is told the total, e.g. 10 for a list of 10.
					   reqacq.setActualCount(m_RequestList.size());


					}
				reqop.useCircScannedPatron(false);
				reqop.addBatchDialog(m_Dialog);

				while( !m_bCancelled && !m_bStopped && iter.hasNext() )
				{
					r = (milillreq)iter.next();

					// Post-increment: an acquire gets the index before counting, 0 for the first
					// request, while m_nProcessingIndex becomes the number handled so far.
					if(reqop instanceof reqacquire)
						((reqacquire)reqop).setCount(m_nProcessingIndex++);
					else
						m_nProcessingIndex++;
					r.load();

					// For an acquire batch only requests with illtype "4" are run; e.g. illtype
					// "1" shows the invalid message and run is skipped for that request.
					if( (reqop instanceof reqacquire &&
						nOperationType == reqoperation.REQ_ACQUIRE) &&
							!r.getFieldValue("illtype").equals("4") )
					{
						((reqacquire)reqop).showInvalidMessage(r);
					}
					else
					{
						reqop.run(r);
					}

					// Cancellation is decided by the operation and checked by the loop before the
					// next request.
					m_bCancelled = reqop.isCancelled();

					// get reqop's Stack of reqoperationmesg objects
					// and load into updaterunnable (to load in model)
					m_UpdateRunnable.setRequest(r);
					// invokeAndWait makes the table row for this request get written before the
					// operation runs again and replaces its status.
					m_UpdateRunnable.setOperation(reqop);

					try
					{
						SwingUtilities.invokeAndWait(m_UpdateRunnable);
					}
					catch( Exception e )
					{
						// nothing to do
					}

					try
					{
						// Scrolling is queued without waiting, after the table update above.
						SwingUtilities.invokeLater(new ViewPortScroller());
					}
					catch( Exception e )
					{
						// nothing to do
					}
				}

				// Resets the operation once the loop ends, whether it ran to the end, was
				// cancelled or was stopped.
				reqop.reset();
				reqop = null;
				r = null;
				m_UpdateRunnable = null;
				// Dropping the reference makes later stopThread calls do nothing.
				synchronized(this)
				{
					m_Thread = null;
				}

				// Restores the buttons: Stop off, Close on.
				m_CancelProcessingAction.setEnabled(false);
				m_CloseAction.setEnabled(true);
				m_bIsRunning = false;
			}
		};

		// Before start: Stop on, Close off, dialog busy; the first update clears the busy state.
		m_CancelProcessingAction.setEnabled(true);
		m_CloseAction.setEnabled(false);
		m_Dialog.setBusy(true);
		m_Thread.start();
	}

	/**
	 * Interrupts the thread and sets the flag; the loop sees the flag before its next request.
	 */
	public synchronized void stopThread()
	{
		if( m_Thread != null )
		{
			m_Thread.interrupt();
			m_bStopped = true;
		}
	}

	/**
	 * Closing the window runs the same teardown as Close.
	 */
	class WindowHandler
		extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			display(false);
			m_bIsRunning = false;
		}
	}

	/**
	 * Runs on the event thread, called with invokeAndWait from the worker after each request.
	 */
	class OperationUpdater
		implements Runnable
	{
		private milillreq im_Request;
		private reqoperationmesg im_Mesg;
		private reqoperation m_Op;

		public void setRequest(milillreq request)
		{
			im_Request = request;
		}

		public void setMessage(reqoperationmesg mesg)
		{
			im_Mesg = mesg;
		}

		public void setOperation(reqoperation op)
		{
			m_Op = op;
		}

		public void run()
		{
			// The table row is keyed by the request and filled from the operation's status stack.
			m_ResultTable.set(im_Request, m_Op.status());
			statusbar.getStatusBar(reqbatchpro.this)
				.setResultsTray(getTotalString());

			// Busy is cleared after every update, not only at the end.
			m_Dialog.setBusy(false);
		}
	}

	private class ViewPortScroller
		implements Runnable
	{
		public void run()
		{
			// Scrolls only when the vertical scrollbar is showing.
			if( m_ScrollPane != null &&
				m_ScrollPane.getVerticalScrollBar().isShowing() )
			{
				Point current = m_ScrollPane.getViewport().getViewPosition();
				// Targets one row past the last; e.g. 5 rows of height 16 give y = 6 * 16 = 96.
				int nRowCount = m_ResultTable.getRowCount() + 1;
				Point newPosition = new Point(current.x,
					nRowCount * m_ResultTable.getRowHeight());

				m_ScrollPane.getViewport().setViewPosition(newPosition);
			}
		}
	}

	/**
	 * Orders requests by patron ID compared as strings, so "10" sorts before "9"; a non-milillreq
	 * pair compares as equal.
	 */
	static class PatronSort
		implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			String sRecId1;
			String sRecId2;

			try
			{
				milillreq request1 = (milillreq)obj1;
				milillreq request2 = (milillreq)obj2;

				sRecId1 = milillreq.getPatronID(request1).toString();
				sRecId2 = milillreq.getPatronID(request2).toString();
			}
			catch( ClassCastException cce )
			{
				return(0);
			}

			return(sRecId1.compareTo(sRecId2));
		}
	}


	/**
	 * Tears down the dialog and clears the running flag, like closing the window.
	 */
	protected class CloseAction
		extends iiiaction
	{
		protected CloseAction()
		{
			super(reqbatchpro.CLOSE, "Close", null, null,
				"close_file.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			display(false);
			m_bIsRunning = false;
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	/////////////////////////////////////////////////////////////////////////
	private void showDetailsForOneRequest(int nIndex)
	{
	}

	/**
	 * Its action flips m_bPaused on each use.
	 */
	protected class SuspendProcessingAction
		extends iiiaction
	{
		protected SuspendProcessingAction()
		{
			super(SUSPEND_PROCESSING, "Pause", null, null,
				"cancel.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			m_bPaused = !m_bPaused;
		}
	}

	/**
	 * Its action calls stopThread.
	 */
	protected class CancelProcessingAction
		extends iiiaction
	{
		protected CancelProcessingAction()
		{
			super(CANCEL_PROCESSING, "Stop", null, null,
				"cancel.png");
		}

		public void actionPerformed(ActionEvent e)
		{
			stopThread();
		}
	}
}
