/*
 * Shows ArticleReach request statistics for a chosen date range and location scope, and exports
 * them as a downloadable file. Each change to a date field or location radio button calls
 * updateRequest. That call runs RawStatisticsTask to fetch an AR_STATS-keyed map from
 * MilNRProtocol.getStatInfo, fills in blank dates, then rebuilds the report panel through
 * setStatInfo. setStatInfo also stores the downloadable count and the totals text, which doExport
 * later passes to the NRExportPanel dialog. After the dialog closes, a background thread downloads
 * the server file, opens or hands it off, and then deletes the server copy. m_sLocation ("my" or
 * "all") is shared by the fetch, the report and the export.
 */
package com.taltalix.nr.stat;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.NRExportPanel;
import com.taltalix.statusbar;
import com.taltalix.transferfiles.PCDownload;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NRStatPanel extends NRAbstractPanel implements ActionListener,
        ChangeListener {

	public enum AR_STATS {
		// The data is expected in this order; the total count is checked against values().
		NR_DATE_BEGIN, NR_DATE_START,
		
		NR_DOWNLOAD_TOTAL, 
		
		NR_NEW, NR_PAGED, NR_TRANSIT, NR_FILLED, NR_CANCELLED, NR_MEDIATED, NR_LLR,
		
		// Total number of requests in the database.
		NR_DB_TOTAL;
		
		/**
		 * Covers the six constants from NR_PAGED through NR_LLR in declaration order, skipping
		 * NR_NEW. setStatInfo walks this set so the values line up with the paged, transit,
		 * filled, cancelled, mediated and ILL labels in column1.
		 */
		protected static final EnumSet<AR_STATS> 	AR_INTS = EnumSet.range(NR_PAGED, NR_LLR);
		/**
		 * Holds the nine count constants from NR_DOWNLOAD_TOTAL to NR_DB_TOTAL and leaves out the
		 * two date entries. It is used to seed AR_NULL_DATA with "0" values.
		 */
		protected static final EnumSet<AR_STATS> 	AR_TOTALS = EnumSet.range(NR_DOWNLOAD_TOTAL, NR_DB_TOTAL);
		/**
		 * Shared fallback map, filled on the first RawStatisticsTask construction and returned by
		 * getData whenever the server reply is incomplete. It has no date entries.
		 */
		protected static final EnumMap<AR_STATS, String> 	
													AR_NULL_DATA = new EnumMap<AR_STATS, String>(AR_STATS.class);
	}
	
	/**
	 * Export model whose output choices are limited to Excel, CSV and tab-delimited files. The
	 * rows themselves come from the server file, not from this model.
	 */
	private static class NRExportModel extends AbstractExportModel {

		protected NRExportModel() {
			super(null);
		}

		/**
		 * Not used; returns null.
		 */
		@Override
		protected Vector<String> getDelimitedOutput(Frame frame,
				boolean bVecOfV, String sDelimiter, String sTitle) {
			return null;
		}

		/**
		 * Not used; returns 0.
		 */
		@Override
		public int getNumberOfTitleRows() {
			return 0;
		}

		@Override
		public boolean isOutputMethodSupported(String sToken) {
			return checkSupportedMethod("Excel|CSVFile|TabbedFile", sToken);
		}
	}

	private static final milstring m_string = milstring.getInstance();

	private static final String ALL = "A&ll Locations";
	private static final String ALL_ID = "all";
	private static final String ALL_LOCA = m_string.getString("All Locations");
	private static final String AMPS_CANCEL = "&Cancel";

	private static final String AMPS_MY = "&My Location";
	private static final String ARTICLEREACH = m_string
			.getString("ArticleReach");

	private static final String COULD_NOT_DELETE = "MilNRProtocol: could not delete server tmp file: ";
	/**
	 * Read once when the class loads. setStatInfo uses it to format the dates in the totals label.
	 */
	private static final String DATEFMT = (new envvariables()).getDateFmt();
	private static final String DB_STATUS = m_string
			.getString("Database Status"); // database total
	private static final String END_DATE = "End Date";
	/**
	 * HHMMSS text that getStatDateStr writes over the time part of the end date, so the whole last
	 * day falls inside the range.
	 */
	private static final String END_TIME = "235959";
	private static final String EXPORT = "E&XPORT";
	private static final String EXPORT_ERR = m_string
			.getString("Select an export method");
	private static final String EXPORT_TITLE = m_string
		.getString("Error downloading file from server");
	private static final String FAILED_TO_DELETE = "Failed to delete partially downloaded file: %s";
	private static final String FAILED_TO_GET_PATH = "Failed to get path of file ";
	private static final String FILL_RATE = m_string.getString("Fill Rate");

	private static final String INVALID_DATE_RANGE = m_string
			.getString("Invalid date range.");
	private static final String MY_ID = "my";

	// Thread name for PCDownload statistics operations.
	private static final String NR_STATS = "NR Statistics: PCDownload stat file";
	private static final String SPECIFY_FROM_TO = m_string
			.getString("Please specify \"from\" and \"to\" dates.");

	private static final String START_DATE = "Start Date";
	/**
	 * HHMMSS text used as the time part of the start date.
	 */
	private static final String START_TIME = "000001";
	private static final String STAT = m_string
			.getString("Statistics Download");
	private static final String TOTAL_CANCELLEDREQUESTS = m_string.getString("Total number of cancelled requests");
	private static final String TOTAL_DBREQUESTS = m_string.getString("Total number of requests in database");
	private static final String TOTAL_ENTRIES = m_string
			.getString("%s total %s ArticleReach entries from %s through %s");
	private static final String TOTAL_FILLEDREQUESTS = m_string.getString("Total number of filled requests");
	private static final String TOTAL_LLREQUESTS = m_string.getString("Total number of requests sent to ILL");
	private static final String TOTAL_MEDREQUESTS = m_string.getString("Total number of mediated requests");
	private static final String TOTAL_PAGEDREQUESTS = m_string.getString("Total number of paged requests");

	private static final String TOTAL_TRANSITREQUESTS = m_string.getString("Total number of requests in transit to patrons");
	private static final String WARNING = m_string.getString("Warning");
	
	private static final int MILDENSE_LEN = 14;
	
	/**
	 * Returns the date as a mildense string with the time set to one second
	 * before midnight.
	 * @param end 
	 * @return String the date with the end time
	 */
	protected static String getEndDate(AnyDatefield end) {
		return getStatDateStr(end.getDate(), END_TIME);
	}

	protected static String getExportErr() {
		return EXPORT_ERR;
	}
	
	/** 
	 * Returns the date as a mildense string with the time set to 00:00:01.
	 * @param start
	 * @return String (mildense)
	 */
	protected static String getStartDate(AnyDatefield start) {
		return getStatDateStr(start.getDate(), START_TIME);
	}

	/**
	 * Returns a mildense string version of the date and time passed.
	 * @param statDate
	 * @param sHHMMSS
	 * @return String (optionally blank)
	 */
	private static String getStatDateStr(Calendar statDate, String sHHMMSS) {
		if (statDate == null)
			return "";
		// The dense string starts with 8 date characters. For a 14-character string, replace(8,
		// 13, ...) swaps five characters for six, leaving the old last character as a 15th.
		// setLength(14) then drops that extra character, keeping the date plus the new HHMMSS.
		StringBuffer sDenseTime = new StringBuffer((new MilDenseTimestamp(statDate)).toString());
		sDenseTime.replace(8, 13, sHHMMSS); // reset the time portion of the string
		sDenseTime.setLength(14); // trim the leftover characters off the end of the string
		return sDenseTime.toString();
	}

	protected static String getWarning() {
		return WARNING;
	}

	private final transient JButton m_Export;

	private final transient JRadioButton m_AllLocations;
	private final transient JRadioButton m_MyLocation = computil.getJRadioButton(AMPS_MY);
	/**
	 * Either MY_ID or ALL_ID. It is sent to the server in doTask and passed to NRExportPanel, and
	 * setStatInfo compares it case-insensitively to pick the radio label.
	 */
	private transient String m_sLocation;

	private final transient AnyDatefield m_End;
	private final transient AnyDatefield m_Start;
	private transient NamedAction m_ExportAction;

	/**
	 * Set from NR_DOWNLOAD_TOTAL by each setStatInfo call and passed to the export panel.
	 */
	private transient int m_nCurrentDownloadableEntries;
	
	/**
	 * Set once the date fields' allowed range has been limited on the first updateRequest, so
	 * later calls keep that range.
	 */
	private transient boolean m_bEarliestSet;

	private final transient JPanel m_Report;
	private final transient JLabel m_TotalsLabel;

	public NRStatPanel() {
		m_MyLocation.addActionListener(this);

		m_AllLocations = computil.getJRadioButton(ALL);
		m_AllLocations.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(m_MyLocation);
		group.add(m_AllLocations);
		// setSelected does not fire ActionEvents, so no statistics fetch happens during
		// construction. m_sLocation is set directly to match the selection.
		m_MyLocation.setSelected(true);
		m_sLocation = MY_ID;

		if (AppContext.isWebSkin()) 
			m_Start = new SWdatefield(3, true);
		else {
			m_Start = new datefield();
			((datefield) m_Start).setColumns(7);
		}
		// The change listener is attached only after this blank text is set, so stateChanged never
		// sees this initial value.
		m_Start.setText(datefield.getBlankDate());
		m_Start.addChangeListener(this);

		if (AppContext.isWebSkin()) 
			m_End = new SWdatefield(3, true);
		else {
			m_End = new datefield();
			((datefield) m_End).setColumns(7);
		}
		m_End.setText(datefield.getBlankDate());
		m_End.addChangeListener(this);

		m_TotalsLabel = new JLabel(" ");

		// Create export button and listener
		m_Export = computil.getJButton(EXPORT);
		m_Export.addActionListener(this);

		m_Report = new JPanel();

		m_Report
				.setBorder(new TitledBorder(DB_STATUS + " (" + ALL_LOCA + ")"));

		// Makes Tab cycle only within this panel, in the order given by
		// RawStatsFocusTraversalPolicy.
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new RawStatsFocusTraversalPolicy());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// After an export, focus goes back to the start date field.
		if (source.equals(m_Export)) {
			doExport();
			requestFocus();
		} else if (source.equals(m_MyLocation)) {
			// Radio buttons also fire on clicks that leave them selected. The check runs a fetch
			// only for the button that is now selected.
			if (m_MyLocation.isSelected()) {
				m_sLocation = MY_ID;
				updateRequest();
			}
		} else if (source.equals(m_AllLocations)) {
			if (m_AllLocations.isSelected()) {
				m_sLocation = ALL_ID;
				updateRequest();
			}
		}
	}

	/**
	 * If the client cancelled a save (e.g., during client download), delete
	 * any partially downloaded file. Return true if cancelled.
	 * @param download
	 * @return boolean
	 */
	protected boolean deleteClientFileIfCancelled(PCDownload download) {
		// Returns true on cancellation even if the delete fails. A failed delete is only logged to
		// the system log and stderr.
		if (download.wasCancelled()) {
			File file = download.getFile();
			if (!file.delete()) {
				String msg = String.format(FAILED_TO_DELETE, file);
				iiilog.sysprint(msg);
				System.err.println(msg);
			}
			return true;
		}
		return false;
	}

	protected void doExport() {
		// Refreshing first makes m_nCurrentDownloadableEntries and the totals label match the
		// current dates and location. It also fills blank dates with server defaults before they
		// are checked.
		updateRequest();
		Calendar fromDate = m_Start.getDate();
		Calendar toDate = m_End.getDate();
		if (fromDate == null || toDate == null) {
			milmsgbox.doWarning(this, ARTICLEREACH, SPECIFY_FROM_TO);
			return;
		} else if (toDate.before(fromDate)) {
			milmsgbox.doWarning(this, ARTICLEREACH, INVALID_DATE_RANGE);
			return;
		}
		doExport(m_nCurrentDownloadableEntries);
	}

	/**
	 * @param nCurrentDowloadableEntries number of entries available for download
	 */
	private void doExport(int nCurrentDowloadableEntries) {
		// Only the all-locations scope needs authorization 704. A null result ends the export
		// without any further message.
		if (m_AllLocations.isSelected()) {
			user theUser = user.getCurrentUser();
			if (theUser.getAuthorization(704, this) == null)
				return;
		}
		// Create the file options panel.
		final NRExportPanel panel = new NRExportPanel(new NRExportModel(),
				m_sLocation, getStartDate(m_Start), getEndDate(m_End),
				nCurrentDowloadableEntries);
		milmsgbox m = new milmsgbox(EXPORT_TITLE, milmsgbox.PLAIN_DIALOG);
		// The dialog shows the totals text built by the last setStatInfo call.
		m.addMessage(m_TotalsLabel.getText(), m_TotalsLabel.getText().length());
		m.addObjElement(panel);
		JButton jButtonCancel = m.addOptButton(AMPS_CANCEL);
		panel.setCancelButton(jButtonCancel);
		// Show the export panel in a modal dialog.
		m.showDialog(this);
		final String serverFileName = panel.getStatFilePath();
		final PCDownload download = new PCDownload(this, serverFileName);
		if (serverFileName != null) {
			// Downloads should be spun off in a separate thread.
			Thread thread = new Thread(NR_STATS) {
				@Override
				public void run() {
					if (download.download()) {
						Thread dthread = download.getDownloadThread();
						// wait until download thread finish
						while (!download.underway() || dthread.isAlive())
							try {
								Thread.sleep(300);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						boolean bCancelled = deleteClientFileIfCancelled(download);
						String sClientFile = null;
						File file = download.getFile();
						if (file != null && file.exists())
							try {
								sClientFile = file.getCanonicalPath();
							} catch (IOException e) {
								iiilog.sysprint(FAILED_TO_GET_PATH
										+ file.toString());
							}
						// A cancelled download opens nothing. A missing client file or path shows
						// the export-method warning. Otherwise the AjaxSwing web client is told
						// the download finished, or the file is opened locally through
						// execCommand.
						if (bCancelled) {
							// The user cancelled the download; there is nothing to open.
						} else if (sClientFile == null) {
							milmsgbox.doWarning(panel, getWarning(),
									getExportErr());
						} else {
							if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
								panel.downloadCompleted();
							else
								panel.execCommand(sClientFile);
						}
					}

					// Delete the temporary statistics file on the server.
					if (!MilNRProtocol.deleteStatisticsFile(serverFileName)) { 
						iiilog.sysprint(COULD_NOT_DELETE + serverFileName);
						System.err.println(COULD_NOT_DELETE + serverFileName);
					}
				} // end of run()
			};
			thread.start();
			// Runs on the calling thread right after the worker starts, so it works alongside the
			// download thread.
			panel.downloadStarted(this, download);
		} // end if temp file != null
	}

	protected JRadioButton getAllLocations() {
		return m_AllLocations;
	}

	@Override
	public Component getDefaultFocusComponent() {
		return m_Start.asComponent();
	}

	protected AnyDatefield getEnd() {
		return m_End;
	}

	protected JButton getExport() {
		return m_Export;
	}

	protected JRadioButton getMyLocation() {
		return m_MyLocation;
	}

	protected String getsLocation() {
		return m_sLocation;
	}

	protected AnyDatefield getStart() {
		return m_Start;
	}

	@Override
	public void pack() {
		JPanel top = new JPanel(new GridBagLayout());
		top.setLayout(new GridBagLayout());

		// Three rows of two cells: the two location buttons, the start label and field, then the
		// end label and field.
		GridLayout g = new GridLayout(3, 2);
		g.setHgap(10);
		g.setVgap(5);
		JPanel form = new JPanel(g);
		form.setBorder(new TitledBorder(STAT));

		form.add(m_MyLocation);
		form.add(m_AllLocations);

		JPanel jStart = new JPanel(new GridBagLayout());
		JLabel StartLabel = new JLabel(START_DATE);
		StartLabel.setLabelFor(m_Start.asComponent());
		jStart.add(StartLabel, new iiigbc(1, 3, 1, 1, 0.5, 0, GridBagConstraints.WEST, 0, new Insets(0, 4, 0, 0), 0, 0));
		form.add(jStart);
		form.add(m_Start.asComponent());

		JPanel jEnd = new JPanel(new GridBagLayout());
		JLabel EndLabel = new JLabel(END_DATE);
		EndLabel.setLabelFor(m_End.asComponent());
		jEnd.add(EndLabel, new iiigbc(1, 3, 1, 1, 0.5, 0, GridBagConstraints.WEST, 0, new Insets(0, 4, 0, 0), 0, 0));
		form.add(jEnd);
		form.add(m_End.asComponent());

		top.add(form, new iiigbc(1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL));
		
		// The 350-pixel strut in column 2 keeps the top area at least that wide.
		top.add(Box.createHorizontalStrut(350), new iiigbc(2, 1, 1, 1, 1, 1, 
			GridBagConstraints.NORTH,
			GridBagConstraints.HORIZONTAL));
		
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(m_Export);
		top.add(buttonPanel, new iiigbc(1, 2, 1, 1, 1, 0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));

		setLayout(new BorderLayout());

		// The controls sit above the report. Resize weight 0 gives extra height to m_Report, and
		// the 1-pixel divider makes the split barely visible.
		iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
				false, top, m_Report);
		splitPane.setResizeWeight(0);
		splitPane.setDividerSize(1);

		add(splitPane, BorderLayout.WEST);
	}

	@Override
	public boolean quit() {
		// The panel never blocks closing.
		return (true);
	}

	@Override
	public void removeActions(iiiactionmanager actionMgr) {
		// Removes the action that setupActions registers.
		actionMgr.remove(m_ExportAction);
	}

	@Override
	public void requestFocus() {
		m_Start.asComponent().requestFocus();
	}

	/**
	 * Takes the stat map info and lays it out in the report panel.
	 * @param vData statistics map
	 */
	private void setStatInfo(EnumMap<AR_STATS, String> vData) {
		
		// A blank date field is shown as "0" in the totals label.
		String sEDate = "0";
		String sSDate = "0";
		String sDBTotal = vData.get(AR_STATS.NR_DB_TOTAL);
		String sDLTotal = vData.get(AR_STATS.NR_DOWNLOAD_TOTAL);
		JRadioButton rb = (m_sLocation.equalsIgnoreCase(ALL_ID) ? m_AllLocations 
																: m_MyLocation);
		String sLocation = rb.getText();

		// Throws NumberFormatException if the download total is not an integer string. The value
		// is kept for the next export.
		m_nCurrentDownloadableEntries = Integer.parseInt(sDLTotal);
		String date;
		if (!m_Start.isDateBlank()) {
			date = new MilDenseTimestamp(m_Start.getDate())
					.toIIIFormat(DATEFMT);
			sSDate = date;
		}
		if (!m_End.isDateBlank()) {
			date = new MilDenseTimestamp(m_End.getDate()).toIIIFormat(DATEFMT);
			sEDate = date;
		}

		m_TotalsLabel.setText(String.format(TOTAL_ENTRIES, sDLTotal, sLocation,
			sSDate, sEDate));

		// Blank labels between the entries give column1 15 rows (8 texts, 7 spacers). column2 also
		// has 15 rows: DB total, six spacer-value pairs, a spacer and the fill rate, so each value
		// lines up with its label.
		JPanel column1 = new JPanel();
		column1.setLayout(new BoxLayout(column1, BoxLayout.Y_AXIS));
		column1.setPreferredSize(new Dimension(380, 300));
		column1.add(new JLabel(TOTAL_DBREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_PAGEDREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_TRANSITREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_FILLEDREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_CANCELLEDREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_MEDREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(TOTAL_LLREQUESTS));
		column1.add(new JLabel(" "));
		column1.add(new JLabel(FILL_RATE));
		
		JPanel column2 = new JPanel();
		column2.setLayout(new BoxLayout(column2, BoxLayout.Y_AXIS));
		column2.add(new JLabel(sDBTotal, SwingConstants.RIGHT)); 	// Database Total

		for (AR_STATS as : AR_STATS.AR_INTS) {
			column2.add(new JLabel(" "));
			column2.add(new JLabel(vData.get(as), SwingConstants.RIGHT));
		}
		
		column2.add(new JLabel(" "));
		// The rate is filled requests as a percentage of the database total, not the download
		// total. For example, 25 filled out of 200 gives 2500 / 200 = 12.5, shown as "12.50%". A
		// zero total shows "0.00%".
		double dFilled = Integer.parseInt(vData.get(AR_STATS.NR_FILLED)) * 100;
		double dDBTotal = Integer.parseInt(sDBTotal);
		double dFillRate = (dDBTotal == 0) ? 0 : dFilled / dDBTotal; // avoid DBZ
		DecimalFormat df = new DecimalFormat("0.00");
		column2.add(new JLabel(df.format(dFillRate) + "%", SwingConstants.RIGHT));

		// The report is rebuilt from scratch on each refresh. Struts added without constraints get
		// GridBagLayout defaults, and revalidate/repaint make the new contents visible.
		m_Report.removeAll();
		m_Report.setLayout(new GridBagLayout());

		iiigbc c = new iiigbc(1, 2, 1, 1, 1, 0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weighty = 1.0;
		c.weightx = 1.0;
		m_Report.add(Box.createVerticalStrut(15));
		m_Report.add(column1, c);
		m_Report.add(Box.createHorizontalStrut(0));
		c.gridx = 2;
		m_Report.add(column2, c);
		m_Report.add(Box.createHorizontalStrut(340));
		m_Report.revalidate();
		m_Report.repaint();
	}

	@Override
	public void setupActions(iiiactionmanager actionMgr) {
		// The action is created only once and reused, so removeActions can take out the same
		// instance that was added.
		if (m_ExportAction == null) {
			m_ExportAction = new iiiaction("E&xport ArticleReach Statistics",
					"E&xport ArticleReach Statistics", "E&xport",
					"Export ArticleReach Statistics", "export.png") {

				@Override
				public void actionPerformed(ActionEvent e) {
					doExport();
				}
			};
		}
		actionMgr.add("&Tools", m_ExportAction, true);
		// Loads the statistics whenever the panel's actions are installed, then clears the status
		// bar's results tray.
		updateRequest();
		statusbar.getStatusBar(this).setResultsTray(null);
	}

	/**
	 * Startdate and enddate listeners
	 * @param e ChangeEvent
	 */
    @Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();

		// Any change to either date field triggers a new fetch and report rebuild.
		if (source.equals(m_Start) || source.equals(m_End))
			updateRequest();
	}

	/**
	 * Updates raw stat values. This must be done whenever a new date (start
	 * or end date) is chosen.
	 */
	public void updateRequest() {
		RawStatisticsTask rst = new RawStatisticsTask();
		// The focus owner is saved before the task dialog runs and restored afterwards only in the
		// web skin.
		Component previousFocus = 
			AppContext.getAppContext().getMainPanel().m_Frame.getFocusOwner();
		NRShared.setDialogTask(getTopLevelFrame(), rst);
		if (AppContext.isWebSkin() && previousFocus != null)
			previousFocus.requestFocus();
		// Reads the task result right after setDialogTask returns, so doTask must already have
		// run. On the first call both dates are blank, so the request carries empty date strings.
		EnumMap<AR_STATS, String> vData = rst.getData();
		// The server date is cloned so that subtracting a day does not change the calendar
		// datefield returns.
		Calendar yesterday = (Calendar) datefield.getDateFromServer().clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// On the first fetch only, both fields are limited to the span from the earliest record
		// date (NR_DATE_BEGIN) through yesterday.
		if (!m_bEarliestSet) {
			MilDenseTimestamp mdts = new MilDenseTimestamp(
					vData.get(AR_STATS.NR_DATE_BEGIN));
			m_Start.setDateRange(mdts.toCalendar(), yesterday);
			m_End.setDateRange(mdts.toCalendar(), yesterday);
			m_bEarliestSet = true;
		}
		// A blank start takes the server-provided NR_DATE_START, and a blank end takes yesterday.
		if (m_Start.isDateBlank()) {
			MilDenseTimestamp mdts = new MilDenseTimestamp(
					vData.get(AR_STATS.NR_DATE_START));
			m_Start.setDate(mdts.toCalendar());
		}
		if (m_End.isDateBlank()) {
			m_End.setDate(yesterday);
		}
		setStatInfo(vData);
	}

	/**
	 * Single-step task that fetches the statistics map for the panel's current dates and location.
	 * It reads m_Start, m_End and m_sLocation from the enclosing panel when doTask runs.
	 */
	protected class RawStatisticsTask extends ProgressDialog.Task {
		private transient EnumMap<AR_STATS, String> m_vData;
		private final transient String SERVER_ERR = computil.m_String
				.getString("Statistics: Could not access the central server.");
		private static final String UPLOADING = "Uploading database information...";

		protected RawStatisticsTask() {
			// Fills the shared zero map only while it is empty, so later tasks reuse it as it is.
			if (AR_STATS.AR_NULL_DATA.isEmpty())
				for (AR_STATS as : AR_STATS.AR_TOTALS)
					AR_STATS.AR_NULL_DATA.put(as, "0");
		}

		@Override
		public void doTask() {
			m_vData = MilNRProtocol.getStatInfo(getStartDate(m_Start),
					getEndDate(m_End), m_sLocation);
		}

		@Override
		public Component getComponent() {
			return computil.getJLabel(UPLOADING);
		}

		public EnumMap<AR_STATS, String> getData() {
			// A reply without exactly one entry per AR_STATS constant (11) is treated as a server
			// failure. The user is warned, the protocol is marked as failed to connect, and the
			// all-zero fallback map is returned.
			if (m_vData.size() != AR_STATS.values().length) {
				milmsgbox.doWarning(NRStatPanel.this, getWarning(), SERVER_ERR);
				MilNRProtocol.setFailToConnect(true);
				return AR_STATS.AR_NULL_DATA;
			}
			return m_vData;
		}

		@Override
		public int getMaximumValue() {
			// One unit of progress, matching the single server call in doTask.
			return 1;
		}
	} // end of raw statistics task


	/**
	 * Forward order is start, end, Export, My Location, All Locations, then back to start.
	 * Backward order is start to All Locations, Export to end, My Location to Export, and All
	 * Locations to My Location. Any other component, including the end field going backward, leads
	 * to the start field. Date fields are matched through hasFocus(c) instead of equals, and
	 * asComponentToFocus supplies their focus target.
	 */
	protected class RawStatsFocusTraversalPolicy extends FocusTraversalPolicy {

		@Override
		public Component getComponentAfter(Container nsp, Component c) {
			if (m_Start.hasFocus(c))
				return m_End.asComponentToFocus();
			if (m_End.hasFocus(c))
				return m_Export;
			if (c.equals(m_Export))
				return m_MyLocation;
			if (c.equals(m_MyLocation))
				return m_AllLocations;
			return m_Start.asComponentToFocus();
		}

		@Override
		public Component getComponentBefore(Container nsp, Component c) {
			if (m_Start.hasFocus(c))
				return m_AllLocations;
			if (c.equals(m_Export))
				return m_End.asComponentToFocus();
			if (c.equals(m_MyLocation))
				return m_Export;
			if (c.equals(m_AllLocations))
				return m_MyLocation;
			return m_Start.asComponentToFocus();
		}

		@Override
		public Component getDefaultComponent(Container nsp) {
			return m_Start.asComponentToFocus();
		}

		@Override
		public Component getFirstComponent(Container nsp) {
			return m_Start.asComponentToFocus();
		}

		@Override
		public Component getInitialComponent(Window win) {
			return m_Start.asComponentToFocus();
		}

		@Override
		public Component getLastComponent(Container nsp) {
			// Export counts as the last component, although forward traversal continues on to the
			// two radio buttons.
			return m_Export;
		}
	} // end of inner class RawStatsFocusTraversalPolicy

}
