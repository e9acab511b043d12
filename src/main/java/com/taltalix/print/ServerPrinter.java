package com.taltalix.print;

import com.taltalix.computil;
import com.taltalix.milprinter;
import com.taltalix.milprogresspanel;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.progressdlgevent;
import com.taltalix.progressdlglistener;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class represents a print device that is managed by the server.  This means that
 * the actual printing of the data can only be done by the server so all data
 * is sent to the server for processing.  Depending upon the size of the print job,
 * the data could be broken up into chunks that are sent as separate requests.
 */

public class ServerPrinter extends Printer implements progressdlglistener
{
	/********
	******** instance members
	********/
	
	private boolean m_bRightJustified;
	/**
	 * Column indexes of the right-justified columns of the document being printed, stored as
	 * strings. This is null while that document reports no justified column.
	 */
	private List		m_rightJustify;
	private boolean m_bHtmlAllowed;
	/**
	 * The cancel listener sets this and the worker thread reads it between chunks. monitorPrint
	 * clears it before each chunked job.
	 */
	private boolean	m_bInterrupted;
	private milprogresspanel	m_progressPanel;
	private JDialog		m_progressDlg;
	private String		m_printerHost;
	private String		m_printerPort;
		
	protected ServerPrinter(int nID, String sServerID, String sDeviceType, String sDescription, String sUserType,
			int nMaxColumns, int nMaxLines, String sPrinterID)
	{
		super(nID, sServerID, sDeviceType, sDescription, sUserType, nMaxColumns, nMaxLines, sPrinterID);
	}

	// devName is expected in the form host:port
	protected ServerPrinter(int nID, String sServerID, String sDeviceType, String sDescription, String sUserType,
			int nMaxColumns, int nMaxLines, String sPrinterID, String devName)
	{
		super(nID, sServerID, sDeviceType, sDescription, sUserType, nMaxColumns, nMaxLines, sPrinterID);
		// Host and port stay null unless devName splits into at least two pieces. For example,
		// "lp1:9100" gives host "lp1" and port "9100". Any further pieces are ignored.
		if ((devName != null) && !devName.equals(""))
		{
			List elems = iiitok.split(devName, ":"); 
			if (elems.size() > 1)
			{
				m_printerHost = (String)elems.get(0);
				m_printerPort = (String)elems.get(1);
			}
		}
	}
		
	public String getPrinterHost()
	{
		return m_printerHost;
	}
	
	public String getPrinterPort()
	{
		return m_printerPort;
	}
	
	
	/**
	 * Returns <CODE>true</CODE> if this printer exists on the local terminal.
	 *
	 * @return		are we local?
	 * @see	Printer#isLocal()
	 * @see	Printer#print(milprinter, Doc)
	 */
	 
	public boolean isLocal()
	{
		return false;
	}

		
	/**
	 * Send a remote print request.
	 * This method packs a milprotocol request with printer information and sends it to
	 * the remote server unless there is a lot of data in which case the data is sent
	 * to the server in multiple pieces and the printing status is displayed to the client.
	 *
	 * @param mp	 a reference to the milprinter instance
	 * @param doc  the data to be printed
	 * @return	true if the remote print request was (apparently) successful.
	 * @see	com.taltalix.milstdprotocol#sendRequest(milproto.Request)
	 * @see #fillRequest(milproto.Request, List, int, int)
	 * @see Printer#isLocal()
	 * @see Printer#print(milprinter, Doc)
	 */
	 
	public boolean print(milprinter mp, Doc doc)
	{
		// Only a PrintDoc carries the row lists, so any other Doc is refused without contacting
		// the server.
		if (!(doc instanceof PrintDoc))
			return false;
			
		m_bRightJustified = PrintUtilities.isRightJustified(doc, false);
		int	justCnt = PrintUtilities.getJustifiedColumnCount(doc);
		m_rightJustify = null;
		if (justCnt > 0)
		{
			m_rightJustify = new ArrayList(justCnt);
			for (int i = 0; i < justCnt; ++i)
			{
				if (PrintUtilities.isRightJustified(doc, i))
					m_rightJustify.add(String.valueOf(i));
			}
		}
		m_bHtmlAllowed = PrintUtilities.isHtmlAllowed(doc, false);

		// Each data set in the document is sent as its own remoteprint job.
		PrintDoc pd = (PrintDoc)doc;
		int cnt = pd.getDataCount();
		for (int i = 0; i < cnt; ++i)
		{
			List prtData = pd.getUnformattedData(i);
			milproto.Request req = new milproto.Request("remoteprint");
			// Leading String entries are removed as title lines. Row numbers sent afterwards count
			// from the first entry left.
			Vector title = new Vector();
			// Get the title out of the data structure
			while ((prtData.size() > 0) && (prtData.get(0) instanceof String))
				title.add(prtData.remove(0));
			if (title.size() > 0)
				req.put("title", title);
			if (PrintUtilities.getPageNumbering(doc, true))
				req.put("printPageNum", "true");
			int charMargin = PrintUtilities.getCharacterMargin(doc, 1);
			// 1 is the default passed in, so fixedMargin is sent only when the document asks for a
			// different margin.
			if (charMargin != 1)
				req.put("fixedMargin", String.valueOf(charMargin));
			// Now do the rest of the data
			int rowCnt = prtData.size();
			req.put("numRows", String.valueOf(rowCnt));
			// Fewer than 100 rows go in one request on the calling thread. Larger jobs go in
			// 100-row chunks from a background thread while a modal progress dialog blocks this
			// call.
			if (rowCnt < 100)
				sendPrint(prtData, req);
			else
			{
				Runnable r = new PrintRunnable(prtData, 100, req);
				monitorPrint(r, mp.getParent());
			}
		}
		return true;
	}
	
	/**
	 * All rows go in one request starting at row 0. The justification and HTML settings follow in
	 * a separate request that also marks the job done.
	 */
	private void sendPrint(List prtData, milproto.Request req)
	{
		req.put("nextRow", 0);
		fillRequest(req, prtData, 0, prtData.size());
		milstdprotocol.sendRequest(req);

		milproto.Request doneReq = new milproto.Request("remoteprint");
		doneReq.put("rightJustified", m_bRightJustified);
		if (m_rightJustify != null)
			doneReq.put("rightJustify", m_rightJustify);
		doneReq.put("htmlAllowed", m_bHtmlAllowed);
		doneReq.put("done", true);
		milstdprotocol.sendRequest(doneReq);
	}
	
	/**
	 * Sends rows in fixed-size chunks, updates the progress panel, and ends with a done or abort
	 * request.
	 */
	private class PrintRunnable implements Runnable
	{
		private List	im_prtData;
		private int		im_nChunkSize;
		private milproto.Request	im_initReq;
		
		private PrintRunnable(List prtData, int chunkSize, milproto.Request initReq)
		{
			im_prtData = prtData;
			im_nChunkSize = chunkSize;
			im_initReq = initReq;
		}
		
		public void run()
		{	
			milproto.Request req = im_initReq;
			// start of -1 marks the first pass. That pass reuses the initial request, which
			// already holds the title and numRows, and carries no nextRow. Later passes get a new
			// request with nextRow set.
			int start = -1;
			int end = -1;
			int total = im_prtData.size();
			// Cancellation is seen only between chunks, so a request already being sent still
			// completes.
			while ((end < total) && !m_bInterrupted)
			{
				if (start < 0)
					start = 0;
				else
				{
					req = new milproto.Request("remoteprint");
					start += im_nChunkSize;
					req.put("nextRow", start);
				}
				// For 250 rows in chunks of 100, the ranges are [0,100), [100,200) and [200,250).
				// The loop ends once end reaches total.
				end = Math.min(start + im_nChunkSize, total);
				fillRequest(req, im_prtData, start, end);
				milstdprotocol.sendRequest(req);
				// Integer percent of rows sent so far. For the 250-row example this gives 40, 80
				// and 100.
				m_progressPanel.setValue(100 * end / total);
			}
			milproto.Request doneReq = new milproto.Request("remoteprint");
			// A cancelled job sends only the abort flag, without the formatting settings.
			if (m_bInterrupted)
				doneReq.put("abort", true);
			else
			{
				doneReq.put("rightJustified", m_bRightJustified);
				if (m_rightJustify != null)
					doneReq.put("rightJustify", m_rightJustify);
				doneReq.put("htmlAllowed", m_bHtmlAllowed);
				doneReq.put("done", true);
			}
			milstdprotocol.sendRequest(doneReq);
			// Hiding the modal dialog lets monitorPrint's setVisible(true) call return.
			m_progressDlg.setVisible(false);
		}
	}
	
	/**
	 * Runs r under a modal progress dialog. This does not return until the worker or a cancel
	 * hides the dialog.
	 */
	private void monitorPrint(Runnable r, Component parent)
	{
		m_bInterrupted = false;
		m_progressDlg = new ThreadDialog(JOptionPane.getFrameForComponent(parent),
										(milstring.getInstance()).getString("Printing"),
										true,
										r);

		// The panel is created once and reused by later jobs. Its text and 0-100 range are reset
		// on every call.
		if (m_progressPanel == null)
		{
			m_progressPanel = new milprogresspanel();
			m_progressPanel.showCancel(true);
			m_progressPanel.pack();				
		}
		m_progressPanel.setText((milstring.getInstance()).getString("Sending data to server to print"));
		m_progressPanel.setMinimum(0);
		m_progressPanel.setMaximum(100);
		m_progressPanel.setValue(0);
		m_progressPanel.addProgressDlgListener(this);
		m_progressDlg.getContentPane().add(m_progressPanel);
		m_progressDlg.pack();
		m_progressDlg.setSize(400, 150);
		computil.centerWindow(m_progressDlg);
		m_progressDlg.setVisible(true);
	}

	/**
	 * Rows are stored under "row" plus their absolute index, so a second chunk uses row100 to
	 * row199. A String row becomes a one-cell list. Row lists are changed in place. Entries of any
	 * other type are skipped, which leaves that row key unset.
	 */
	private static void fillRequest(milproto.Request req, List prtData, int start, int end)
	{
		// One buffer serves every nested cell, so it is cleared before each join.
		StringBuffer tmpBuf = new StringBuffer(256);
		for (int nRow = start; nRow < end; ++nRow)
		{
			Object rowObj = prtData.get(nRow);
			List	row;
			if (rowObj instanceof String)
			{
				row = new ArrayList(1);
				row.add(rowObj);
			}
			else if (rowObj instanceof List)
			{
				row = (List)rowObj;
				// We always send the row members separated by space. Compound lines
				// will be stored as List objects and must be merged into the format expected
				// by milprotocol
				int colCnt = row.size();
				for (int col = 0; col < colCnt; ++col)
				{
					// A nested list is joined with single spaces. A null or empty cell becomes "
					// ", so every column still carries a value.
					Object cell = row.get(col);
					if (cell instanceof List)
					{
						tmpBuf.setLength(0);
						List list = (List)cell;
						int cnt = list.size();
						for (int i = 0; i < cnt; ++i)
						{
							if (i > 0)
								tmpBuf.append(' ');
							tmpBuf.append(list.get(i).toString());
						}
						row.set(col, tmpBuf.toString());
					}
					else if ((cell == null) || (cell.toString().length() == 0))
						row.set(col, " ");
				}
			}
			else
				continue;
			req.put("row" + nRow, row);
		}
	}
	
	/**
	 * Starts its runnable on a daemon thread just before the modal show blocks. The work then runs
	 * while the dialog waits, and it does not keep the JVM alive.
	 */
	private static class ThreadDialog extends JDialog
	{
		private Runnable im_runnable;
		
		private ThreadDialog(Frame f, String title, boolean modal, Runnable runnable)
		{
			super(f, title, modal);
			im_runnable = runnable;
		}
		
		public void show()
		{
			Thread t = new Thread(im_runnable);
			t.setDaemon(true);
			t.start();
			super.show();
		}
	}
	
	//**************************
	// Implements progressdlglistener interface
	//**************************
	public void progressdlgAction(progressdlgevent e)
	{
		// 1 is the cancel action of the progress panel
		if (e.getID() == 1)
		{
			// Hiding the dialog releases monitorPrint at once. The worker sees the flag at its
			// next chunk boundary and sends an abort request.
			m_progressPanel.interrupt();
			m_progressDlg.setVisible(false);
			m_bInterrupted = true;
		}
	}
}
