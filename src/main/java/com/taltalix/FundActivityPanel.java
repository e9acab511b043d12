/*
 * Shows a fund activity report as HTML that fills in while it loads, and lets the user page
 * through it, print it, export it and, after printing a full report, clear the payment history. A
 * WorkerThread asks milpayprotocol for fund reports as XML and turns each one into HTML with an
 * XSL Transformer. It appends the bytes to a CustomByteArrayInputStream, and a PageLoader thread
 * feeds that stream into the editor's Document; the loader's reads block until more bytes arrive
 * or the worker is stopped or replaced. Page objects form a doubly linked list, and Previous/Next
 * restart the worker at another page's start. m_nCurrentFund of -1 means the all-funds report with
 * its toolbar; any other value limits the report to one fund.
 */
package com.taltalix;

import com.taltalix.acq.MilFisCloseMode;
import com.taltalix.print.PrintDoc;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class FundActivityPanel
	extends iiipanel
	implements ActionListener,
		Printable,
		MilFisCloseMode.TabPanel
{
	/**
	 * Tag passed with every debug message to iiilog.
	 */
	private final static String  EVENT_TYPE = "FundActivityPanel";

	// actions for this panel
	public final static String   ACTN_CLOSE    = "&Close";
	public final static String   ACTN_PRINT    = "&Print";
	public final static String   ACTN_EXPORT   = "&Export";
	/**
	 * The stream is seeded with HTML_HEADER, and doWork appends HTML_END when the worker finishes,
	 * so the reader sees a closed document.
	 */
	public final static String   HTML_HEADER   = "<html><body>";
	public final static String   HTML_END      = "</body></html>";

	/**
	 * Static, so shared by every instance; setupChunkSize overwrites it from the user option
	 * (default 50) before each report, so 25 only holds until then. A page is split off once its
	 * report count reaches this value.
	 */
	public static int FUND_PAGE_SIZE = 25;

  /**
   * Caps each bulk read so the editor receives the growing HTML in pieces of at most 500 bytes.
   */
  private final static int READ_CHUNK_SIZE = 500;
  /**
   * Milliseconds each stream read pauses before it looks for data.
   */
  private final static long READ_SLEEP_TIME = 5;

	/**
	 * Selectors for getXSLTransformer: the export XSL or the on-screen activity XSL.
	 */
	private static final int EXPORTFAR_XSL = 0;
	private static final int ACTIVITY_XSL = 1;


	private JEditorPane     	m_HtmlPanel = new JEditorPane();
	private iiiaction       	m_PrintAction = null;
	private iiiaction       	m_CloseAction = null;
	private iiiaction      		m_ExportAction = null;
	private JCheckBox       	m_InclNoActCheck;
	private JTextField      	m_HeaderFld;
	private JButton         	m_StartBtn;
	private JButton         	m_StopBtn;
	private JPanel          	m_ToolbarPanel;

	private WorkerThread    	m_Thread;
	/**
	 * Size of m_OffBalFunds, shown by updateStatusBar after each batch.
	 */
	private int             	m_nOffBalCount;
	/**
	 * Index of the single fund being reported, or -1 for the all-funds report.
	 */
	private int									m_nCurrentFund;
	/**
	 * Built on the first worker run and reused; setStrings refreshes its parameters when Start is
	 * pressed.
	 */
	private Transformer     	m_Transformer;
	/**
	 * Export transformer, built on the first export and reused.
	 */
	private Transformer 	    m_FarTransform;
	private statusbar         m_StatusBar;
	private iiipanel          m_PrevNext;
	private JButton           m_PrevBtn;
	private JButton           m_NextBtn;
	/**
	 * Distinct out-of-balance entries gathered across batches; cleared by startActivity.
	 */
	private List              m_OffBalFunds;
	/**
	 * Set once the history file has been cleared, and also when a report finds nothing to show.
	 */
	private boolean						  m_bHistFileCleared;
	/**
	 * Page on display; a worker stops once its own load page is no longer this one.
	 */
	private Page              m_CurrentPage;
	/**
	 * Loader for the current stream; the next worker joins it before starting its own.
	 */
	private PageLoader        m_pl;
	
	/**
	 * Raw XML strings for export, refilled by getAllXMLData.
	 */
	private List			        m_xmlData;
	private ExportModel       m_farEM;


	/**
	 * Builds the components only; pack lays them out and setupChunkSize replaces the Previous/Next
	 * labels.
	 */
	public FundActivityPanel()
	{
		// UTF-8 matches the encoding appendHTMLContent uses for the bytes it writes.
		m_HtmlPanel.setContentType("text/html; charset=UTF-8");
		m_HtmlPanel.putClientProperty("charset","UTF8");

		m_HtmlPanel.setEditable(false);
		m_HeaderFld = new SierraJTextField(10);

		m_StartBtn  = addButton("&Start", Double.valueOf(0.0));
		m_StopBtn   = addButton("St&op", Double.valueOf(0.0));

		m_InclNoActCheck = new SierraJCheckBox(
			milstring.getInstance().getString("Show &all"));
		m_InclNoActCheck.setToolTipText(
			milstring.getInstance().getString(
			"Select this to include funds that have had no transactions"));

		m_ToolbarPanel = new JPanel();

		m_PrevNext = new iiipanel();
		m_OffBalFunds = new Vector();

		m_PrevBtn = addButton("P&revious 50");
		m_NextBtn = addButton("&Next 50");
	}

	private JButton addButton(String name)
	{
		return addButton(name, null);
	}
	
	/**
	 * A null factor selects computil's default button; every button reports to this panel, and
	 * actionPerformed tells them apart by event source.
	 */
	private JButton addButton(String name, Double truncationFactor)
	{
		JButton button = truncationFactor == null ? 
			computil.getJButton(name) : computil.getJButton(name, truncationFactor.doubleValue());
		button.addActionListener(this);
		return button;
	}

	public boolean getHistfileCleared()
	{
		return m_bHistFileCleared;
	}

	/**
	 * Reads the per-user chunk size, default 50, into the static page size and relabels the paging
	 * buttons; a value of 30 gives "Previous 30" and "Next 30".
	 */
	private void setupChunkSize()
	{
		loginOptions opts = optionscache.getInstance(
			login.instance().getUsername());
		FUND_PAGE_SIZE = opts.getIntValue(OptionKey.FUND_ACTIVITY_CHUNKSIZE,50);
		
		debug("setupChunkSize: fund activity chunksize: [" +FUND_PAGE_SIZE+ "]");
		
		String text = milstring.getInstance().getString("Previous " + FUND_PAGE_SIZE);
		m_PrevBtn.setText(text);
		m_PrevBtn.setToolTipText(text);

		text = milstring.getInstance().getString("Next " + FUND_PAGE_SIZE);
		m_NextBtn.setText(text);
		m_NextBtn.setToolTipText(text);
	}
	/**
	 * Resets state for a new report. With -1 the toolbar is shown and nothing loads until Start;
	 * with a fund index the worker starts at once for that fund.
	 */
	public void startActivity(int nFundIndex, String fundCode)
	{
		setupChunkSize();

		m_OffBalFunds.clear();
		m_StatusBar = statusbar.getStatusBar(this);
		m_PrevNext.setVisible(false);
		if (m_StatusBar != null)
		{
			m_StatusBar.setResultsTray(null);
			m_StatusBar.setMessageTray(null);
		}
		m_bHistFileCleared = false;

		m_ToolbarPanel.setVisible(nFundIndex == -1);

		m_nCurrentFund = nFundIndex;

		// A single fund with no activity clears the document, disables printing and returns before
		// any worker is made; this check needs a status bar and a fund code.
		if (m_StatusBar != null && fundCode != null && nFundIndex > -1)
		{
			if (! milpayprotocol.getInstance().fundHasActivity(fundCode))
			{
				try
				{
					m_HtmlPanel.getDocument().remove(0,m_HtmlPanel.getDocument().getLength());
				}

				catch (Exception e)
				{
					System.out.println("html document removal error");
				}
				m_StatusBar.setMessageTray(
					milstring.getInstance().getString("No new payment history to report"));
				if (m_PrintAction != null)
					m_PrintAction.setEnabled(false);
				return;
			}
		}

		// Reinstalling the pane's own kit gives it a fresh default document before the header is
		// written.
		m_HtmlPanel.setEditorKit(m_HtmlPanel.getEditorKit());
		m_HtmlPanel.setText(HTML_HEADER);
		m_HeaderFld.setText("");

		m_HtmlPanel.requestFocus();
		m_nOffBalCount = 0;
		debug("startActivity: creating worker thread");

		m_Thread = new WorkerThread();

		// The first page begins at the given index; with -1 that value is passed as the first
		// start and replaced by the fund_start the server reports.
		m_CurrentPage = new Page();
		m_CurrentPage.start = m_nCurrentFund;

		if (m_nCurrentFund != -1)
		{
			m_Thread.im_LoadPage = m_CurrentPage;
			m_Thread.start();
		}
		else
			m_HeaderFld.requestFocus();
	}

	/**
	 * Toolbar goes north, the scrolling HTML in the center and the Previous/Next bar south;
	 * removeAll first clears this panel's children before they are added again.
	 */
	public void pack()
	{
		removeAll();

		JPanel p = m_ToolbarPanel;
		p.add(computil.getJLabelFor("Report Hea&der", m_HeaderFld));
		p.add(m_HeaderFld);
		p.add(m_InclNoActCheck);
		p.add(m_StartBtn);
		p.add(m_StopBtn);

		setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(m_HtmlPanel,
		                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


		m_PrevNext.setLayout(new GridLayout(1, 2));
		m_PrevNext.add(m_PrevBtn);
		m_PrevNext.add(m_NextBtn);

		add(p, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		add(m_PrevNext, BorderLayout.SOUTH);
	}

	/**
	 * The three actions are created once and added to the Tools menu on every call; Close only
	 * fires "QUIT" to this panel's listeners.
	 */
	public void setupActions()
	{
		iiiactionmanager actionMgr;

		actionMgr = iiiactionmanager.getManager(this);

		actionMgr.createMenu("&Tools");

		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction(
				ACTN_PRINT, ACTN_PRINT, ACTN_PRINT, "Print",
				"print.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					doPrint();
				}
			};
		}

		actionMgr.add("&Tools", m_PrintAction, true);

		if (m_ExportAction == null)
		{
			m_ExportAction = new iiiaction(
				ACTN_EXPORT, ACTN_EXPORT, ACTN_EXPORT, "Export",
				"export.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					doExport();
				}
			};
		}
		actionMgr.add("&Tools", m_ExportAction, true);

		if (m_CloseAction == null)
		{
			m_CloseAction = new iiiaction(
				ACTN_CLOSE, ACTN_CLOSE, ACTN_CLOSE, "Close",
				"close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					fireActionEvent("QUIT");
				}
			};
		}

		actionMgr.add("&Tools", m_CloseAction, true);
	}

	public void removeActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		actionMgr.removeMenu("&Tools");
		actionMgr.remove(ACTN_CLOSE);
		actionMgr.remove(ACTN_PRINT);
		actionMgr.remove(ACTN_EXPORT);
	}

	/**
	 * Raising the stop flag makes the stream reads return -1 and the worker's loop exit, and join
	 * waits for it. The activity is then closed on the server and the trays cleared; the method
	 * returns true.
	 */
	public boolean doQuit()
	{
		if (m_Thread != null)
		{
			m_Thread.im_StopFlag = true;

			try
			{
				m_Thread.join();
			}

			catch (Exception e)
			{
				debug("exception thrown waiting for worker thread to die");
			}
			m_Thread = null;
		}

		milpayprotocol.getInstance().closeActivity();

		if (m_StatusBar != null)
		{
			m_StatusBar.setResultsTray(null);
			m_StatusBar.setMessageTray(null);
		}
		removeActions();

		return true;
	}

	/**
	 * Returns early if the printer dialog is cancelled. For a local printer the server hands back
	 * the lines in "prt_data" and they are printed here; otherwise the last argument false has the
	 * server print. Both paths read the off_bal and total_printed counts.
	 */
	private void doPrint()
	{
		String offBalCnt = null;
		String totalPrinted = null;
		milprinter printer = milprinter.getStandardPrinter();

		if (!printer.select(true, true))
			return;


		if (printer.isLocalPrinter())
		{
			final Map m = milpayprotocol.getInstance().printActivityReport(m_nCurrentFund, m_HeaderFld.getText(), m_InclNoActCheck.isSelected(), true);

			final List l = (List) m.get("prt_data");
			PrintDoc doc = new PrintDoc(
				new milprintable()
			{
				public void addPrintData(List prtData)
				{
					prtData.addAll(l);
				}
			});


			doc.useSectionSeparator(false);
			doc.setCenterLines(false);
			printer.print(doc);

			offBalCnt    = (String) m.get("off_bal");
			totalPrinted = (String) m.get("total_printed");
		}

		else if (printer.isPrinterSet())
		{
		  final Map m = milpayprotocol.getInstance().printActivityReport(m_nCurrentFund, m_HeaderFld.getText(), m_InclNoActCheck.isSelected(), false);
		  offBalCnt    = (String) m.get("off_bal");
			totalPrinted = (String) m.get("total_printed");
		}

		// Only the all-funds report offers to clear the payment history after printing.
		if (m_nCurrentFund == -1)
		{
			clearHistFile(offBalCnt, totalPrinted);
		}
	}
	
	/**
	 * Collects every activity as XML for export, reusing the list, through a ProgressDialog task.
	 */
	private List getAllXMLData()
	{
		if (m_xmlData == null)
			m_xmlData = new Vector(750);
		else
			m_xmlData.clear();
		
		ProgressDialog.Task pdt = new ProgressDialog.Task()
		{
			JLabel im_label;
			public int getMaximumValue()
			{return 10;}
			
			public Component getComponent()
			{
				if (im_label == null)
				{
					im_label = computil.getJLabel("Getting activities");
				}
				return im_label;
			}
			
			// All funds are fetched 750 at a time from index 0, or one fund at a time from
			// m_nCurrentFund. The loop goes on while fund_end exceeds fund_start: a reply of
			// 0..749 moves i to 750, and a reply with equal start and end ends the loop after
			// adding its list.
			public void doTask()
			{
				int i = 0;
				Map m = null;
				int block = 750;
				if ( m_nCurrentFund != -1)
				{
					i = m_nCurrentFund;
					block = 1;
				}

				int start = 0;
				int end = 0;
				do
				{
					m = milpayprotocol.getInstance().getActivityFundReports(i,
						block, true);
					List l = (List)m.get("activities");
					start = Integer.parseInt((String)m.get("fund_start"));
					end = Integer.parseInt((String)m.get("fund_end"));
					i = i + block;
					if (l != null)
					{
						System.out.println("Added " + l.size() + " funds");
						m_xmlData.addAll(l);
					}
				}
				while (end > start);
			}
		};
		
		milstring mString = milstring.getInstance();
    ProgressDialog pd = new ProgressDialog(getTopLevelFrame(),mString.getString("Getting activities"),false);
    pd.setIndeterminate(true);
    pd.setTask(pdt);
    pd.setSize(400,80);
    pd.getValue();
    pdt = null;
    pd = null;
		
		return m_xmlData;
	}

	/**
	 * Gathers all XML, builds the export transformer once and reuses one ExportModel, handing it
	 * the new data before ExportDialog produces the output.
	 */
	private void doExport()
	{
		milstring mString = milstring.getInstance();
		String sTitle = mString.getString("Select an export method");
		
		
		m_xmlData = getAllXMLData();

		if (m_FarTransform == null)
			m_FarTransform = getXSLTransformer(EXPORTFAR_XSL);

		if (m_farEM == null)
			m_farEM = new ExportModel(m_xmlData);
		else
			m_farEM.setData(m_xmlData);

		ExportDialog ed = new ExportDialog(new com.taltalix.resources.MessageKey(sTitle),m_farEM);
		ed.showDialog(this);
	}
	
	/**
	 * Paging and Start first stop the running worker and join it, so only one worker writes to the
	 * stream; the new worker then replaces m_Thread, and the old stream returns -1.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_PrevBtn || e.getSource() == m_NextBtn)
		{

			if (m_Thread != null && m_Thread.isAlive())
			{
				m_Thread.im_StopFlag = true;

				try
				{
					m_Thread.join();
				}

				catch (InterruptedException ie)
				{
					debug("actionPerformed: exception waiting for worker thread to die");
				}
			}

			// The target page's size is reset to 0 because reloading counts its reports again from
			// its start.
			if (e.getSource() == m_PrevBtn)
				m_CurrentPage = m_CurrentPage.previous;
			else
				m_CurrentPage = m_CurrentPage.next;

			debug("actionPerformed: re-creating and starting worker thread");
			m_Thread = new WorkerThread();
			m_CurrentPage.size = 0;
			m_Thread.im_LoadPage = m_CurrentPage;
			m_Thread.start();

			refreshPrevNextPanel();
		}

		else if (e.getSource() == m_StartBtn)
		{
			// Start re-reads the chunk size, shows the lien/voucher summary and pushes the current
			// header text into the transformer's title before loading again; on the first run the
			// transformer does not exist yet and run() sets its strings when it builds it.
			setupChunkSize();

			if (m_Thread != null && m_Thread.isAlive())
			{
				m_Thread.im_StopFlag = true;

				try
				{
					m_Thread.join();
				}

				catch (InterruptedException ie)
				{
				}
			}

			if (m_StatusBar != null)
			{
				m_StatusBar.setResultsTray(null);
				m_StatusBar.setMessageTray(null);
			}

			displayLienVouchers();
			
			if (m_Transformer != null)
			{
				setStrings(m_Transformer);
			}

			debug("actionPerformed: re-creating and starting worker thread");
			m_Thread = new WorkerThread();
			if (m_CurrentPage != null)
			{
				m_CurrentPage.size = 0;
			}
			m_Thread.im_LoadPage = m_CurrentPage;
			m_Thread.start();
		}

		else if (e.getSource() == m_StopBtn)
		{
			if (m_Thread != null)
			{
				debug("actionPerformed: setting worker thread stop flag");
				m_Thread.im_StopFlag = true;
			}
		}

		// Wakes any thread waiting on the current PageLoader's monitor.
		if (m_pl != null)
		{
			synchronized (m_pl)
			{
				m_pl.notifyAll();
			}
		}
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * EventListenerList stores class/listener pairs, so the walk steps back two slots at a time
	 * and notifies the newest listener first.
	 */
	protected void fireActionEvent(String sAction)
	{
		ActionEvent actionEvent;

		actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
		                              sAction);

		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length-2; i>=0; i-=2)
		{
			if (listeners[i]==ActionListener.class)
			{
				((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
			}
		}
	}

	/**
	 * Shows the previous and current balance file's last encumbrance and voucher, one "value
	 * label" line each, in a read-only text area.
	 */
	private void displayLienVouchers()
	{
		milstring mString = milstring.getInstance();
		Map m = milpayprotocol.getInstance().getPrevLastVouchers();

		String prevLien = (String)m.get("prev_lien");
		String lastLien = (String)m.get("last_lien");
		String prevVouch = (String)m.get("prev_vouch");
		String lastVouch = (String)m.get("last_vouch");

		JTextArea text = new JTextArea();
		
		String Info  = prevLien + " " + 
			mString.getString("Last encumbrance in previous balance file")+'\n';
  	Info += prevVouch + " " + 	
  		mString.getString("Last voucher in previous balance file")+'\n';
  	Info += lastLien + " " + 
  		mString.getString("Last encumbrance in current balance file")+'\n';
  	Info += lastVouch + " " + 
  		mString.getString("Last voucher in current balance file")+'\n';
  	
  	text.setText(Info);
  	text.setEditable(false);
  	
  	milmsgbox dlg = new milmsgbox("Activity Summary", milmsgbox.PLAIN_DIALOG);
		dlg.addObjElement(text);
		JButton btn = dlg.addOptButton("&OK");
		dlg.setInitFocusElement(btn);
		dlg.showDialog(this);
	}

	/**
	 * The bar appears only when there is more than one page; each button is enabled only if a page
	 * lies in its direction.
	 */
	private void refreshPrevNextPanel()
	{
		m_PrevNext.setVisible(m_CurrentPage.next != null || m_CurrentPage.previous != null);

		m_PrevBtn.setEnabled(m_CurrentPage.previous != null);
		m_NextBtn.setEnabled(m_CurrentPage.next != null);
	}

	/**
	 * True when the main panel's current mode is a FiscalCloseMode.
	 */
	private boolean isFiscalCloseMode()
	{
		AppContext.getAppContext().getProgramMode();
		boolean bMode = milcircmainpanel.getCurrentMode() instanceof FiscalCloseMode;
		
		return (bMode);
	}
	
	/**
	 * Reads the save_apphist option.
	 * @return flag to specify whether appropriations should be saved on fiscal close.
	 */
	private boolean isSaveAppHist()
	{
		boolean m_bSaveApproHistoryEO = 
			EOFactory.getEOBoolean("save_apphist", false);
		return (m_bSaveApproHistoryEO);
	}

	/**
	 * After an all-funds print, asks the user to confirm the printout and optionally clear the
	 * payment history.
	 */
	private void clearHistFile(final String offBalCnt, final String printCnt)
	{
		final JCheckBox printOK = computil.getJCheckbox("Printout &is OK");
		final JCheckBox clearHist = computil.getJCheckbox("&Clear payment history");
		final JCheckBox leaveApp = computil.getJCheckbox("&Leave appropriations");
		final boolean bShowLeaveApp = isFiscalCloseMode() && isSaveAppHist();
		leaveApp.setToolTipText(milstring.getInstance().getString(
			"Determines whether appropriation transactions will be left in the payment history file"));
		clearHist.setEnabled(false);
		leaveApp.setEnabled(false);
		// "Clear payment history" is enabled only when the printout is confirmed, no fund is out
		// of balance and something was printed: with off_bal "0" and total_printed "12" it enables
		// once printOK is ticked.
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				clearHist.setEnabled(printOK.isSelected() &&
					offBalCnt.equals("0") && !printCnt.equals("0"));
				// Unticking printOK also unticks clearHist, and in fiscal close mode leaveApp
				// follows clearHist the same way.
				if(!printOK.isSelected()) clearHist.setSelected(false);
				if(bShowLeaveApp)
				{
					if(!clearHist.isSelected()) leaveApp.setSelected(false);
					leaveApp.setEnabled(clearHist.isSelected());
				}
			}
		};
		printOK.addActionListener(al);

		milmsgbox dlg = new milmsgbox("Printing Complete", milmsgbox.PLAIN_DIALOG);
  	dlg.addObjElement(printOK);
  	// An out-of-balance count such as "3" shows only a message, and a printed count of "0" shows
  	// "no new activity", so in those cases no clear option is offered.
  	if (!offBalCnt.equals("0"))
  		dlg.addObjElement(new JLabel(offBalCnt+" funds out of balance."));
  	else if (printCnt.equals("0"))
  	{
  		dlg.addObjElement(new JLabel(
	  		"There was no new activity to print"));
  	}
  	else
  	{
  		dlg.addObjElement(clearHist);
  		if (bShowLeaveApp)
  		{
  			clearHist.addActionListener(al);
  			iiipanel p = new iiipanel();
  			p.setLayout(new FlowLayout(FlowLayout.CENTER));
  			p.add(leaveApp);
  			dlg.addObjElement(p);
  		}
  		
  	}
  	
	dlg.addOptButton("&OK");
	dlg.setInitFocusElement(printOK);
	dlg.showDialog(this);

  	// Checkbox state is read once showDialog returns.
  	if (clearHist.isSelected())
  	{
  		// In fiscal close mode with save_apphist, the user's leaveApp choice decides; outside
  		// fiscal close mode save_apphist alone forces saving; with save_apphist off nothing is
  		// saved.
  		boolean bSaveApp = false;
  		if (bShowLeaveApp)
  		{
  			bSaveApp = leaveApp.isSelected();
  		}
  		if (!isFiscalCloseMode() && isSaveAppHist())
  		{
  			bSaveApp = true;
  		}

  		boolean ret = milpayprotocol.getInstance().clearHistfile(bSaveApp);
  		// On success the report is blanked, the status bar says whether appropriations were kept,
  		// and the cleared flag is set for getHistfileCleared.
  		if(ret)
  		{
  			m_HtmlPanel.setText("");
		  	String sMessage;
		  	if (bSaveApp)
		  	{
		  		sMessage = milstring.getInstance().getString(
		  			"Payment history file cleared, appropriations saved");
		  	}
		  	else
		  	{
		  		sMessage = milstring.getInstance().getString(
		  			"Payment history file cleared");
		  	}
	  		m_StatusBar.setMessageTray(sMessage);
				m_bHistFileCleared = true;
  		}
  		else
  		{
  			String Error = milstring.getInstance().getString("Payment history file not cleared");
  			
  			m_StatusBar.setMessageTray(Error);  			
   		 }
  	}
}

	/**
	 * This sets all the text which is displayed on the html page.
	 */
	private void setStrings(Transformer transformer)
	{
		milstring mString = milstring.getInstance();
		transformer.setParameter("title", mString.getString("FUND ACTIVITY REPORT")+" "+m_HeaderFld.getText());
		transformer.setParameter("prevbal", mString.getString("PREVIOUS BALANCE"));
		transformer.setParameter("appro",mString.getString("Appropriation"));
		transformer.setParameter("expen",mString.getString("Expenditure"));
		transformer.setParameter("encum",mString.getString("Encumbrance"));
		transformer.setParameter("current", mString.getString("CURRENT ACTIVITY"));
		transformer.setParameter("curbal", mString.getString("CURRENT BALANCE"));
		transformer.setParameter("ytod", mString.getString("Year to-date"));
		transformer.setParameter("ytod_payments_avg", mString.getString("payments made year-to-date average"));
		transformer.setParameter("above_payments_avg", mString.getString("payments listed above, average"));
		transformer.setParameter("ytod_encums_avg", mString.getString("encumbrances listed, average"));
		transformer.setParameter("ytod_encums_total", mString.getString("new encumbrances listed above total"));
		transformer.setParameter("and_average", mString.getString("and average"));
		transformer.setParameter("ytod_cancels_total", mString.getString("cancellations listed above total"));
		transformer.setParameter("ponum", mString.getString("PONUM"));
		transformer.setParameter("bib_title", mString.getString("TITLE"));
		transformer.setParameter("login_title", mString.getString("LOGIN"));
		transformer.setParameter("subtotal", mString.getString("SUBTOTAL"));
		transformer.setParameter("exp_subfund", mString.getString("Expenditures by subfunds"));
		transformer.setParameter("error",mString.getString("ERROR"));
		transformer.setParameter("old_bal_plus", mString.getString("OLD BAL + ACTIVITY"));
	}

	/**
	 * Uses List.contains, so duplicates are judged by equals and the cost grows with both list
	 * sizes.
	 */
	private void appendUnique(List dest, List from)
	{
		for (int i=0; i<from.size(); i++)
		{
			Object o = from.get(i);

			if (!dest.contains(o))
			{
				dest.add(o);
			}
		}
	}

	/**
	 * Fetches the XSL from a URL the server supplies. Any failure prints the URL and trace and
	 * returns null, so m_Transformer stays null and the next worker run tries again; the stream is
	 * closed in every case.
	 */
	private Transformer getXSLTransformer(int xslType)
	{
		// Use a Source as a URL
		String sURL;

		if (xslType == EXPORTFAR_XSL)
			sURL = milpayprotocol.getInstance().getExportFarXslUrl();
		else
			sURL = milpayprotocol.getInstance().getFundActivityXslUrl();

		TransformerFactory tFactory = null;
		Transformer transformer = null;
		Source xslSource = null;
		InputStream xslIn = null;

		try
	  {
	    tFactory = TransformerFactory.newInstance();
		  updateStatusBar("Loading");
		  xslIn = new URL(sURL).openStream();
	  	xslSource = new StreamSource(xslIn);
		  transformer = tFactory.newTransformer(xslSource);
		  setStrings(transformer);
		}
		catch (Exception e)
		{
			System.out.println(sURL);
			e.printStackTrace();
		}
		finally
		{
			if (xslIn != null)
			{
				try
				{
					xslIn.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}

		return (transformer);
	}
	
	private void debug(String msg)
	{
		iiilog.sysprint_abbr(this,EVENT_TYPE,msg);
	}

	/**
	 * Appends the out-of-balance count to the message: "Loading..." with 2 gives "Loading... 2 Out
	 * of balance". A single-fund report with none drops the suffix.
	 */
	private void updateStatusBar(String msg)
	{
		if (m_StatusBar != null)
		{
			String status = " " + m_nOffBalCount + " " +
			milstring.getInstance().getString("Out of balance");


			if (m_nCurrentFund != -1 && m_nOffBalCount == 0)
			{
				status = "";
			}

			m_StatusBar.setResultsTray(msg + status);



		}
	}

	/**
	 * Fetches, transforms and appends one page of the report; im_StopFlag is volatile because the
	 * event thread sets it.
	 */
	private class WorkerThread
		extends Thread
	{
		volatile boolean im_StopFlag = false;
		/**
		 * Last fund index reported with status "ok"; the next batch starts one past it.
		 */
		int     im_nEndFund;
		/**
		 * Page being filled; it can move past m_CurrentPage when getFundRepXMLProto splits off a
		 * new page.
		 */
		Page    im_LoadPage;

		private WorkerThread()
		{
			super("Activity XSL Handler");
			// Priority 2 is below Thread.NORM_PRIORITY (5), leaving the event thread more CPU
			// while a report builds.
			setPriority(2);
		}

		/**
		 * Writes UTF-8 bytes into the loader's stream, then notifies this worker's monitor, which
		 * is where an empty stream's read is waiting.
		 */
		private void appendHTMLContent(String str)
		{
			try
			{
				((CustomByteArrayInputStream)m_pl.in).append(str.getBytes("UTF8"));
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			synchronized (this)
			{
				notify();
			}
		}

		private void setBusyCursor()
		{
			Cursor busyCursor = new Cursor(Cursor.WAIT_CURSOR);
			m_HtmlPanel.setCursor(busyCursor);
		}

		private void unsetBusyCursor()
		{
			Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
			m_HtmlPanel.setCursor(defaultCursor);
		}

		/**
		 * The previous loader is joined first; its stream returns -1 once m_Thread has changed, so
		 * it ends. Only then is the document cleared and a new stream, seeded with HTML_HEADER,
		 * handed to a new PageLoader.
		 */
		public void run()
		{
			if (m_pl != null && m_pl.isAlive())
			{
				try
				{
					m_pl.join();
				}
				catch (InterruptedException ie)
				{
				}
			}

			if (m_Transformer == null)
			{
				setBusyCursor();
				m_Transformer = getXSLTransformer(ACTIVITY_XSL);
				unsetBusyCursor();
			}

			m_HtmlPanel.setText("");
			
			Document doc = m_HtmlPanel.getDocument();
			InputStream in = new CustomByteArrayInputStream(HTML_HEADER.getBytes(), this);

			m_pl = new PageLoader(doc, in);
			m_pl.start();

			try
			{
				doWork();
			}

			finally
			{
				unsetBusyCursor();
			}
		}

		/**
		 * Requests five funds at a time from the page start. The loop ends on an empty reply, when
		 * the load page splits, after one batch in single-fund mode, or when stopped. Example: a
		 * batch ending at fund 4 makes the next request start at 5.
		 */
		private void doWork()
		{
			int ind = m_CurrentPage.start;

			while (true)
			{
				List l = getFundRepXMLProto(ind, 5);

				if (l == null || l.size() == 0)
				{
					debug("list is null: break from doWork");
					break;
				}
				if (im_LoadPage != m_CurrentPage)
				{
					debug("load page is _not_ current: break from doWork");
					break;
				}
				debug("load page is current page: transform and render");
				transformAndRender(l);

				updateStatusBar(milstring.getInstance().getString("Loading..."));

				ind = im_nEndFund + 1;

				if (m_nCurrentFund != -1 || im_StopFlag)
					break;
			}

			// Closing tags go out whether the loop ended normally or was stopped.
			appendHTMLContent(HTML_END);

			if (m_PrintAction != null)
				m_PrintAction.setEnabled(true);

			// Nothing loaded on the first page and no stop means there is no activity: print is
			// disabled and the report counts as cleared.
			if (!im_StopFlag && m_CurrentPage.size == 0 &&
			        m_CurrentPage.previous == null && m_StatusBar != null)
			{
				m_StatusBar.setMessageTray(
				  milstring.getInstance().getString("No new payment history to report"));
				m_bHistFileCleared = true;
				if (m_PrintAction != null)
					m_PrintAction.setEnabled(false);
			}

			else if (!im_StopFlag && im_LoadPage.next == null && m_StatusBar != null)
				m_StatusBar.setMessageTray(
					milstring.getInstance().getString("Fund Activity Report in progress."));

				// This runs whichever branch above was taken, labelling a stopped report as
				// partial and otherwise clearing the results message to the bare count.
				if (im_StopFlag)
					updateStatusBar(milstring.getInstance().getString("Partial Report -- "));
				else
					updateStatusBar("");
		}

		/**
		 * All reports of the batch are transformed into one buffer and appended at once; "&euro"
		 * is rewritten to the numeric reference "&#8364".
		 */
		private void transformAndRender(List l)
		{
			String str = "";
			StringWriter sw = new StringWriter();
			StreamSource ss = new StreamSource();
			setBusyCursor();
			for (int i = 0; i < l.size(); ++i)
			{
				str = (String) l.get(i);
				ss.setReader(new StringReader(str));
				try
				{
					m_Transformer.transform(ss, new StreamResult(sw));
				}
				catch (Exception e)
				{
					System.out.println(str);
					System.out.println(sw.toString());
					e.printStackTrace();
				}
				if (im_StopFlag)
					break;
			}
			
			appendHTMLContent(sw.toString().replaceAll("&euro","&#8364"));
			try
			{
				// The pause grows as the page fills: a page holding 20 reports sleeps 205 ms after
				// each batch.
				sleep(5 + 10 * im_LoadPage.size);
			}
			catch (Exception e)
			{}
			unsetBusyCursor();
		}

		/**
		 * Single-fund mode forces one fund per request and includes funds with no activity.
		 */
		private List getFundRepXMLProto(int startFund, int cnt)
		{			
			boolean bInclNoAct = m_InclNoActCheck.isSelected();

			debug("StartFund " + startFund);

			if (m_nCurrentFund != -1)
			{
				cnt = 1;
				bInclNoAct = true;
			}

			
			Map m = milpayprotocol.getInstance().getActivityFundReports(startFund, cnt, bInclNoAct);
			List l = (List)m.get("activities");

			// A full page that receives more data starts a new linked page. The batch's reports
			// are counted to the new page and its start is taken from fund_start; doWork then sees
			// the page change and stops without rendering them, so Next reloads from that start.
			if (im_LoadPage.size >= FUND_PAGE_SIZE && l != null && l.size() > 0)
			{
				Page p = im_LoadPage;
				im_LoadPage = new Page();
				im_LoadPage.previous = p;
				p.next = im_LoadPage;

				refreshPrevNextPanel();
			}

			// On a non-"ok" status the previous end index is kept.
			if (m.get("status").equals("ok"))
			{
				im_nEndFund = Integer.parseInt((String)m.get("fund_end") );
			}

			// Only a page's first batch sets its start.
			if (im_LoadPage.start == -1)
				im_LoadPage.start = Integer.parseInt((String)m.get("fund_start") );

			im_LoadPage.end = im_nEndFund;

			appendUnique(m_OffBalFunds, (List)m.get("offbals"));
			m_nOffBalCount = m_OffBalFunds.size();

			if (l != null)
				im_LoadPage.size += l.size();

			return l;
		}
	}

	/**
	 * One screen of the report: fund index range and number of reports loaded, linked both ways.
	 * start stays -1 until a reply supplies fund_start.
	 */
	private class Page
	{
		int start = -1;
		int end;
		int size;
		Page previous;
		Page next;

		public String toString()
		{
			return "" + start + ' ' + end + ' ' + size;
		}
	}

	/**
	 * Growable byte buffer between the worker, which appends, and the PageLoader, which reads; any
	 * read returns -1 once its worker is no longer m_Thread or has been stopped, which ends
	 * JEditorPane.read.
	 */
	private class CustomByteArrayInputStream
		extends ByteArrayInputStream
	{
		WorkerThread XSLWorker;

		public CustomByteArrayInputStream(byte[] b, WorkerThread t)
		{
			super(b);
			XSLWorker = t;
		}

    		// reads a single byte
		public int read()
		{
			if (XSLWorker != m_Thread || XSLWorker.im_StopFlag)
			{
				debug("1 read: returning -1");
				return -1;
			}

			debug(" 1 read: pos [" + pos + " count: [" +count + "]");

			// The short pause waits on the reading thread's own monitor; an interrupt ends the
			// stream.
			try
			{
				synchronized (Thread.currentThread())
				{
					Thread.currentThread().wait(READ_SLEEP_TIME);
				}
			}

			catch (InterruptedException e)
			{
				debug("1: interrupted exception");
				return -1;
			}
			// wait for the worker to append more content
			while (pos >= count)
			{
				if (XSLWorker != m_Thread || XSLWorker.im_StopFlag || !XSLWorker.isAlive()
				        || XSLWorker.im_LoadPage != m_CurrentPage)
					return -1;

				try
				{
					synchronized (XSLWorker)
					{
						debug(" 2: XSLWorker.wait");
						XSLWorker.wait(300);
						debug(" 2: done waiting");
					}
				}

				catch (InterruptedException ie)
				{
				}
			}

			return super.read();
		}

  		/**
  		 * Same waiting rules as read(), then at most READ_CHUNK_SIZE bytes: a request for 8192
  		 * gets 500.
  		 */
  		public int read(byte[] b, int off, int len)
		{
			if (XSLWorker != m_Thread || XSLWorker.im_StopFlag)
			{
				debug("2 read: returning -1");
				return -1;
			}

			debug(" 2 read: pos [" + pos + " count: [" +count + "]");

			try
			{
				synchronized (Thread.currentThread())
				{
					Thread.currentThread().wait(READ_SLEEP_TIME);
				}
			}

			catch (InterruptedException e)
			{
				debug("2: interrupted exception");
				return -1;
			}

			// wait for the worker to append more content
			while (pos >= count)
			{
				if (XSLWorker != m_Thread || XSLWorker.im_StopFlag || !XSLWorker.isAlive()
				        || XSLWorker.im_LoadPage != m_CurrentPage)
					return -1;

				try
				{
					synchronized (XSLWorker)
					{
						debug(" 2: XSLWorker.wait");
						XSLWorker.wait(300);
						debug(" 2: done waiting");
					}
				}

				catch (InterruptedException ie)
				{
				}
			}
			// Bulk reads are capped at READ_CHUNK_SIZE bytes per call.
			int chunkSize = (len < READ_CHUNK_SIZE ? len : READ_CHUNK_SIZE);
			return super.read(b, off, chunkSize);
		}

		/**
		 * Keeps only unread bytes plus the new ones. With count 100 and pos 80, appending 30 bytes
		 * leaves a 50-byte buffer with pos 0 and count 50. A mark sitting at the old read position
		 * moves with it.
		 */
		synchronized void append(byte[] b)
		{
			byte[] old = buf;
			int oldpos = pos;
			buf = new byte[count - pos + b.length];
			System.arraycopy(old, pos, buf, 0, count - pos);
			System.arraycopy(b, 0, buf, count - pos, b.length);
			count = buf.length;
			pos = 0;
			if (mark == oldpos)
				mark = pos;
		}

		/**
		 * A stale or stopped stream reports nothing available.
		 */
		public synchronized int available()
		{
			return (XSLWorker != m_Thread || XSLWorker.im_StopFlag ? 0 : super.available());
		}
	}

	/**
	 * Runs JEditorPane.read on its own thread because the read blocks until the stream returns -1.
	 */
	class PageLoader
		extends Thread
	{
		InputStream in;
		Document doc;

		PageLoader(Document doc, InputStream in)
		{
			this.in = in;
			this.doc = doc;
		}

		public void run()
		{
			try
			{
				m_HtmlPanel.read(in, doc);
			}

			catch (IOException ioe)
			{
				UIManager.getLookAndFeel().provideErrorFeedback(m_HtmlPanel);
			}

			catch (Exception exc)
			{
				UIManager.getLookAndFeel().provideErrorFeedback(m_HtmlPanel);
				// Other exceptions give error feedback and skip the completion message.
				return;
			}
			// Runs when the reader returns, whether the stream ended normally, was cut short, or
			// failed with an I/O error.
			if (m_StatusBar != null)
				m_StatusBar.setMessageTray(
					milstring.getInstance().getString("Fund Activity Report complete"));

		}
	}
	
	/**
	 * Adapts the collected XML list to the export framework; it offers Excel, or CSVFile under the
	 * web skin.
	 */
	private class ExportModel 
		extends AbstractExportModel
	{
  		private List im_Data;
  		private Vector im_vResults;
  			
		protected ExportModel(List xmlData)
		{
			super(null);
			im_Data = xmlData;
		}
		
		public boolean isOutputMethodSupported(String sToken)
		{
			String sSupported = "Excel";
			
			if(AppContext.isWebSkin())
				sSupported = "CSVFile";
			return(checkSupportedMethod(sSupported, sToken));
		}
		
		protected int getNumberOfTitleRows()
		{
			// The single title row is the header line from getStringOfExportNames.
			return 1;
		}
		
		/**
		 * Runs an ExportTask under a progress dialog to fill the result vector, sized at ten
		 * entries per XML string, then releases the task's references and returns the vector.
		 */
		protected Vector getDelimitedOutput(Frame frame, boolean bVecOfV, 
			String sDelimiter,String sTitle)
		{
			milstring mString = milstring.getInstance();
			im_vResults = new Vector(im_Data.size() * 10);
			ExportTask d_task = new ExportTask(bVecOfV,sDelimiter,sTitle, 
				im_Data, im_vResults);
	    		
	    	ProgressDialog d = new ProgressDialog(frame, 
	    				      mString.getString("Assembling output file ... "),false);
	    	d.setTask(d_task);
	    	d.setSize(400,80);
	    	d.getValue();
	    	d_task.clear();
	    	d_task = null;
	    	d = null;
	    	return(im_vResults);
		}
		
		public void setData(List xmlData)
		{
			im_Data = xmlData;
		}
    		
    		public void clear()
    		{
    			im_Data = null;
    			im_vResults = null;
    		}
	}
	
	/**
	 * Turns each XML string into delimited lines with the export transformer, advancing the
	 * progress by one per string up to im_numFunds.
	 */
	private class ExportTask
		extends ProgressDialog.Task
	{
		private boolean im_bVecOfV;
		private String im_sDelimiter;
		private JLabel im_JLabel;
		private List im_Data;
		private Vector im_output;
		private int im_numFunds;
		
		private ExportTask(boolean bVecOfV,String sDelimiter,String sTitle, 
			List xmlData, Vector results)
		{
			im_bVecOfV = bVecOfV;
			im_sDelimiter = sDelimiter;
			im_JLabel = computil.getJLabel(sTitle);
			
			im_Data = xmlData;
			im_output = results;
			im_numFunds = im_Data.size();
		}
		
		public int getMaximumValue()
		{
			return im_numFunds;
		}
	  	
	  	public Component getComponent()
	  	{
	  		return im_JLabel;
	  	}
	
		public void doTask()
		{
			// The column header line goes first.
			im_output.add(getStringOfExportNames(im_sDelimiter));

			String str = "";
			StringWriter sw = new StringWriter();
			StreamSource ss = new StreamSource();
			for (int i = 0; i < im_numFunds; ++i)
	  		{
	  			str = (String) im_Data.get(i);
				ss.setReader(new StringReader(str));
				try
				{
					m_FarTransform.transform(ss, new StreamResult(sw));
				}
				catch (Exception e)
				{
					System.out.println(str);
					System.out.println(sw.toString());
					e.printStackTrace();
				}

		  	String s = sw.toString();
	  		// StringTokenizer skips empty lines, so every token has at least one character for the
	  		// trailing check; "X;Y;" becomes "X;Y".
	  		StringTokenizer st = new StringTokenizer(s,"\n");
	
	  		while(st.hasMoreTokens())
	  		{
	  			String buf = st.nextToken();
	  			// drop the trailing character unless the line ends with a quote
	  			if(buf.charAt(buf.length() - 1) != '"')
	  				im_output.add(buf.substring(0,buf.length() -1));
	  			else
	  				im_output.add(buf);
	  		}
	  		// A fresh writer per string keeps the next split from seeing this string's lines
	  		// again.
	  		sw = new StringWriter();
	  		incrementValue(1);
	  	}
	  	
		str = null;
		sw = null;
		ss = null;
	}
		
	/**
	 * Eleven column names, each followed by the delimiter, including the last.
	 */
	public String getStringOfExportNames(String delim)
    {
        StringBuffer sb = new StringBuffer(1024);
        milstring mString = milstring.getInstance();

        //append the names of the columns.
        sb.append(mString.getString("Fund Code")).append(delim);
        sb.append(mString.getString("Fund Name")).append(delim);
        sb.append(mString.getString("Date")).append(delim);
        sb.append(mString.getString("Type")).append(delim);
        sb.append(mString.getString("Voucher/Encum#")).append(delim);
        sb.append(mString.getString("Order Rec#")).append(delim);
        sb.append(mString.getString("Title")).append(delim);
        sb.append(mString.getString("Appro")).append(delim);
        sb.append(mString.getString("Exp")).append(delim);
        sb.append(mString.getString("Enc")).append(delim);
        sb.append(mString.getString("Login")).append(delim);

        return sb.toString();
    }

    /**
     * Drops the task's references to the data and output list.
     */
    public void clear()
    {
    	im_Data = null;
			im_output = null;
    }
	}
	
	/**
	 * To implement Printable
	 */
	public int print (Graphics g,
		                PageFormat pf,
		                int pageIndex)
	throws PrinterException
	{
		// Scales the panel to the page width and slices it by page height. A panel 800 wide and
		// 3000 high on a 400 by 600 imageable area gives scale 0.5 and ceil(1500/600) = 3 pages;
		// page 1 shifts up 600 before scaling.
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.black);
		
		Dimension d = m_HtmlPanel.getSize();
		
		double panelWidth = d.width;  // Width of panel
		double panelHeight = d.height;             // Height of panel
		double pageHeight = pf.getImageableHeight();
		double pageWidth = pf.getImageableWidth();
		
		double scale = pageWidth/panelWidth;
		int totalNumPages = (int)Math.ceil(scale*panelHeight/pageHeight);
		
		// Make sure not printing too many pages
		if(pageIndex >= totalNumPages)
			return NO_SUCH_PAGE;
		
		// Shift Graphic to line up with beginning of print-imageable region
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// Shift Graphic to line up with beginning of next page to print
		g2.translate(0f,-pageIndex*pageHeight);
		
		// Scale the page so the width fits...
		g2.scale(scale,scale);
		
		m_HtmlPanel.paint(g2);
		
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Entering the tab removes the Close action, and leaving it does nothing.
	 */
	public void enterTab()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.remove(ACTN_CLOSE);
	}
	public void exitTab()
	{
		
	}


}
