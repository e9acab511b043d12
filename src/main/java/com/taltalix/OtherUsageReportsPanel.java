/*
 * A tab panel for exporting usage statistics: the user picks a report from the definitions that
 * ERMStatUtil loads, picks a from and to month and year, and presses Export. The constructor
 * builds the data proxy, the input fields, the export listener, the report dropdown and then the
 * layout, in that order. The dropdown index, reportName and presetFields all map an index to a
 * report through the iteration order of reportDefMap.keySet(). enter() loads the definitions and
 * selects the first report on first use, and quit() clears them. Export fetches the report as one
 * string, writes it to a temporary CSV file and opens or downloads that file.
 */
package com.taltalix;

import com.taltalix.erm.ERMStatUtil;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.sql.DataSourceSupplier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

public class OtherUsageReportsPanel extends tabpanel {

	private JButton m_exportButton;
	private milstring m_String;
	private SierraJComboBox m_FromMonthComboBox;
	private SierraJComboBox m_ToMonthComboBox;
	private SierraJComboBox m_ReportComboBox;
	private SierraJFormattedTextField m_FromYearField;
	private SierraJFormattedTextField m_ToYearField;
	private SierraJTextArea m_ReportDescription;
	/**
	 * Text of the titled border around the date and export area.
	 */
	private String tableName;
	/**
	 * Key in reportDefMap of the selected report, passed to getERMStatReportResult on export. It
	 * is null until enter() or a combo selection sets it, and quit() resets it to null.
	 */
	private String reportName;
	private SierraJLabel labelFrom;
	private SierraJLabel labelTo;
	private SierraJLabel labelMonth;
	private SierraJLabel labelYear;
	private ERMStatUtil m_DataProxy;
	/**
	 * Report key to definition. The order of its keys fixes both the combo order and how a combo
	 * index is turned back into a key.
	 */
	private HashMap<String, ReportDefinition> reportDefMap;
	/**
	 * When true, the right panel mirrors its label and button anchors.
	 */
	private boolean isRTL;
	/**
	 * Stays false until enter() first selects and presets the first report. After that it stays
	 * true, so later entries keep the user's selection.
	 */
	private boolean firstTime = false;

	public OtherUsageReportsPanel() {
		isRTL = !computil.getDefaultComponentOrientation().isLeftToRight();
		m_String = milstring.getInstance();

		// Twelve localized labels, so a combo index runs from 0 to 11. This matches Calendar month
		// numbering, which lets the index go straight into Calendar.set and come back from
		// Calendar.MONTH.
		String[] months = { m_String.getString("Jan"),
				m_String.getString("Feb"), m_String.getString("Mar"),
				m_String.getString("Apr"), m_String.getString("May"),
				m_String.getString("Jun"), m_String.getString("Jul"),
				m_String.getString("Aug"), m_String.getString("Sep"),
				m_String.getString("Oct"), m_String.getString("Nov"),
				m_String.getString("Dec") };
		// The two boolean flags are read with defaults of true and false when unset.
		m_DataProxy = new ERMStatUtil(
				BeanLoader.getErmserviceManager(), 
				EOFactory.getEOBoolean("erm_use_mysql", true),
				EOFactory.getEOBoolean("erm_use_postgres", false));
		m_DataProxy.setDataSource(DataSourceSupplier.get().dataSourceFor("ERM"));
		m_FromMonthComboBox = new SierraJComboBox(months);
		m_ToMonthComboBox = new SierraJComboBox(months);
		m_ReportDescription = new SierraJTextArea();
		// The mask "####" takes exactly four digit positions. An untouched field reads back as
		// four spaces, which the export listener checks for.
		m_FromYearField = new SierraJFormattedTextField(createFormatter("####"));
		m_ToYearField = new SierraJFormattedTextField(createFormatter("####"));
		tableName = m_String.getString("Export Statistics");
		labelFrom = new SierraJLabel(m_String.getString("From"));
		labelTo = new SierraJLabel(m_String.getString("To"));
		labelMonth = new SierraJLabel(m_String.getString("Month"));
		labelYear = new SierraJLabel(m_String.getString("Year"));
		m_exportButton = computil.getJButton("Export");
		m_exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A blank year field (four spaces) is treated as 1970. For example, "2022" parses
				// to 2022.
				int fromYear = Integer.parseInt(m_FromYearField.getText()
						.equals("    ") ? "1970" : m_FromYearField.getText());
				int fromMonth = m_FromMonthComboBox.getSelectedIndex();
				int toYear = Integer.parseInt(m_ToYearField.getText().equals("    ")? "1970" : m_ToYearField.getText());
				int toMonth = m_ToMonthComboBox.getSelectedIndex();

				// Each date is the first day of the chosen month. set() leaves the time-of-day
				// fields at the current clock time. For example, Mar and 2022 give 1 March 2022,
				// and the same Calendar is then reused for the to date.
				Calendar c = new GregorianCalendar();
				c.set(fromYear, fromMonth, 1);
				Date fromDate = c.getTime();
				c.set(toYear, toMonth, 1);
				Date toDate = c.getTime();

				// The whole report arrives as one string. It goes into a one-element Vector, so
				// the file holds that string followed by one newline.
				String reportStr = m_DataProxy.getERMStatReportResult(
							reportName, fromDate, toDate);
				
				Vector v = new Vector();
				v.add(reportStr);
				String sFile = writeTempExcelFile(v);
				// An error is shown only when the open step returns false. A successful launch or
				// download prompt stays silent.
				if (!openExcelFile(sFile))
					showError( m_String.getString("The operating system was unable to open") + " " + sFile);				
			}
		});


		// The combo must exist before initializeGui(), because the left panel adds
		// m_ReportComboBox.
		setupReportDropDown();

		initializeGui();
	}

	/**
	 * Fetches the definitions and fills the combo with display names. Selecting an item updates
	 * the description and reportName.
	 */
	private void setupReportDropDown() {

		// Now get the collection of report definitions for the combo box
		reportDefMap = m_DataProxy.getERMStatReportDefinitions();
		
		// The array is sized to the key count, and the loop fills it in keySet().toArray() order.
		// That makes combo index i show the name of key i, which the listener and presetFields
		// rely on.
		Object[] reports = new Object[reportDefMap.keySet()
				.toArray().length];
		int i = 0;

		for (Object r : reportDefMap.keySet().toArray()) {
			reports[i] = reportDefMap.get(r).getReportName();
			i++;
		}

		m_ReportComboBox = new SierraJComboBox(reports);
		m_ReportComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {

				// only react to the selection, not the deselection
				if (event.getStateChange() == ItemEvent.SELECTED) {
					SierraJComboBox combo1 = (SierraJComboBox) event
							.getSource();
					int index = combo1.getSelectedIndex();
					// Passing true updates just the description, so changing reports keeps the
					// dates the user has entered.
					presetFields(index, true);
					reportName = (String) reportDefMap.keySet()
							.toArray()[index];
				}
			}
		});

	}

	/**
	 * Finds the definition at the given combo index through key order and shows its description.
	 * With setReportDescriptionOnly false, it also loads the default from and to dates. For
	 * example, a default from date of 15 July 2021 selects month index 6 and sets the year text to
	 * "2021". A null date leaves its fields unchanged.
	 */
	private void presetFields(int index, boolean setReportDescriptionOnly) {

		ReportDefinition rd = reportDefMap.get(reportDefMap
				.keySet().toArray()[index]);

		if (rd != null) {

			m_ReportDescription.setText(rd.getReportDesc());
			
			if (!setReportDescriptionOnly) 
			{
				// One Calendar serves both dates, since setTime replaces its whole value each
				// time.
				Calendar myCal = new GregorianCalendar();
				Date date = rd.getDefaultFromDate();
				if(date != null){
					myCal.setTime(date);
					m_FromMonthComboBox.setSelectedIndex(myCal.get(Calendar.MONTH));
					m_FromYearField.setText(Integer.toString(myCal.get(Calendar.YEAR)));				
				}
				
				date = rd.getDefaultToDate();
				if(date != null){
					myCal.setTime(date);
					m_ToMonthComboBox.setSelectedIndex(myCal.get(Calendar.MONTH));
					m_ToYearField.setText(Integer.toString(myCal.get(Calendar.YEAR)));
				}
			}
		}

	}

	private void initializeGui()
	{ // build the physical layout
		// A fixed prototype value sizes both month combos the same, whatever the localized month
		// names are.
		m_ToMonthComboBox.setPrototypeDisplayValue("XXXXXXXXXXXX");
		m_FromMonthComboBox.setPrototypeDisplayValue("XXXXXXXXXXXX");
		setLayout(new BorderLayout(10,10));
		
		JPanel mainPanel = new JPanel(new GridBagLayout());

		JPanel leftPanel = createDropdownListPanel();
		JPanel rightPanel = createRightPanel();

		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.NONE;
		c.weightx = .5;
		c.gridx = 0;
		c.gridy = 0;
		// c is reused, so this 30-pixel top inset and the 0.5 weight also apply to the right panel
		// added next.
		c.insets = new Insets(30, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTH;
		mainPanel.add(leftPanel, c);

		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTH;

		mainPanel.add(rightPanel, c);

		add(mainPanel, BorderLayout.NORTH);

	}

	/**
	 * Builds a grid with 3 columns and 4 rows: the Month and Year headers, the From row, the To
	 * row, and the Export button under the year column.
	 */
	private JPanel createRightPanel() {

		JPanel rightPanel = new JPanel(new BorderLayout(10,10));

		JPanel tablePanel = new JPanel(new GridBagLayout());
		// Both year fields take the From field's preferred size plus 100 pixels in width, so they
		// match.
		Dimension d = m_FromYearField.getPreferredSize();
		m_FromYearField.setPreferredSize(new Dimension(d.width + 100,
				d.height));
		m_ToYearField
				.setPreferredSize(new Dimension(d.width + 100, d.height));

		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.NONE;
		c.weightx = .5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 60, 0, 0);
		// An empty label in the top-left cell, with a 60-pixel left inset, takes the place of a
		// header above the From and To labels. The inset is then reset so that later cells do not
		// inherit it.
		tablePanel.add(new JLabel(""), c);
		c.insets = new Insets(0, 0, 0, 0);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 0;
		// Headers lean toward the start of the reading direction, and the From and To labels and
		// the button toward the end.
		if (isRTL) {
			c.anchor = GridBagConstraints.EAST;
		} else {
			c.anchor = GridBagConstraints.WEST;
		}

		tablePanel.add(labelMonth, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.gridx = 2;
		c.gridy = 0;
		if (isRTL) {
			c.anchor = GridBagConstraints.EAST;
		} else {
			c.anchor = GridBagConstraints.WEST;
		}

		tablePanel.add(labelYear, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = .5;
		c.gridx = 0;
		c.gridy = 1;
		// ipadx is never reset, so every later cell also gets 5 pixels of extra width. Cells that
		// set no anchor, such as the month combos and year fields, keep the anchor of the label
		// before them.
		c.ipadx = 5;
		if (isRTL) {

			c.anchor = GridBagConstraints.WEST;
		} else {
			c.anchor = GridBagConstraints.EAST;
		}
		tablePanel.add(labelFrom, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 1;
		tablePanel.add(m_FromMonthComboBox, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 2;
		c.gridy = 1;
		tablePanel.add(m_FromYearField, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 2;
		c.ipadx = 5;
		if (isRTL) {
			c.anchor = GridBagConstraints.WEST;
		} else {
			c.anchor = GridBagConstraints.EAST;
		}
		tablePanel.add(labelTo, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 2;
		tablePanel.add(m_ToMonthComboBox, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 2;
		c.gridy = 2;
		tablePanel.add(m_ToYearField, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.gridx = 2;
		c.gridy = 3;
		if (isRTL) {
			c.anchor = GridBagConstraints.WEST;
		} else {
			c.anchor = GridBagConstraints.EAST;
		}

		tablePanel.add(m_exportButton, c);

		rightPanel.setBorder(BorderFactory.createTitledBorder(tableName));

		// Placing the grid EAST keeps it at its preferred size at the right edge of the titled
		// panel.
		rightPanel.add(tablePanel, BorderLayout.EAST);

		return rightPanel;

	}

	private JPanel createDropdownListPanel() {
		
		/*
		 * changes to make SierraJTextArea look like a label
		 */
		m_ReportDescription.setColumns(20);
		m_ReportDescription.setLineWrap(true);
		m_ReportDescription.setRows(5);
		m_ReportDescription.setWrapStyleWord(true);
		// The disabled text colour is black, so setEnabled(false) below keeps the description
		// readable rather than greyed out. Setting editable to false, opaque to false and an empty
		// border removes the look of a text area.
		m_ReportDescription.setDisabledTextColor(Color.BLACK);
		m_ReportDescription.setEditable(false);
		m_ReportDescription.setOpaque(false);
		m_ReportDescription.setBorder(BorderFactory.createEmptyBorder());

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = .5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(0, 20, 0, 50);
		c.anchor = GridBagConstraints.WEST;
		panel.add(m_ReportComboBox, c);

		c.fill = GridBagConstraints.NONE;
		c.weightx = .7;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0, 20, 0, 20);
		c.anchor = GridBagConstraints.WEST;
		panel.add(m_ReportDescription, c);
		// The background is copied from this panel so the read-only text area blends in.
		m_ReportDescription.setBackground(getBackground());
		m_ReportDescription.setEnabled(false);

		return panel;
	}

	public tabpanel.Name getTabName() {
		return tabpanel.OTHER_USAGE_REPORTS;
	}

	/**
	 * Always returns true. If quit() cleared the map, it is fetched again here.
	 */
	public boolean enter()
	{
        if (reportDefMap == null ) {
            reportDefMap = m_DataProxy.getERMStatReportDefinitions();
       }
		
		if (!firstTime) {
			// sync with the selected report
			m_ReportComboBox.setSelectedIndex(0);
			reportName = (String) reportDefMap.keySet()
					.toArray()[0];

			presetFields(0, false);
			firstTime = true;
		} else if (reportName == null) {
			// sync with the report still selected
			reportName = (String) reportDefMap.keySet()
					.toArray()[m_ReportComboBox.getSelectedIndex()];
		}
		return true;
	}

	public boolean quit()
	{
		// Clearing the map makes enter() fetch it again. firstTime stays set, so on re-entry
		// enter() takes reportName from the report still selected.
		reportDefMap = null;
		reportName = null;
		// exit() always returns true, so quit() always allows leaving.
		return exit();
	}

	public boolean exit() {

		return true;
	}

	/**
	 * Shows an error message dialog
	 */
	private void showError(String error_message) {
		// Builds an "Error" message box holding the one message and shows it over this panel.
		milmsgbox msgbox = new milmsgbox("Error");
		msgbox.addMessage(error_message);
		msgbox.showDialog(this);
	}

	/**
	 * Creates a temporary file named "otherusagereports…csv", writes each Vector element as its
	 * own line and returns the file's canonical path. Any exception gives null.
	 */
	private String writeTempExcelFile(Vector vOut) {
		FileWriter fWriter = null;
		try {
			File file = null;
			File file1 = file;
			// Create temp file.
			file = File.createTempFile("otherusagereports", ".csv");

			if (file == null)
				return null;

			fWriter = new FileWriter(file);
			BufferedWriter writer = new BufferedWriter(fWriter);
			Enumeration enumer = vOut.elements();
			while (enumer.hasMoreElements()) {
				String sOut = (String) enumer.nextElement();
				writer.write(sOut);
				writer.newLine();
			}

			String sRet = file.getCanonicalPath();
			writer.flush();
			writer.close();
			file = null;
			return sRet;
		} catch (Exception e) {
			return null;
		} finally {
			// writer.close() has already closed fWriter on success. Closing it again in finally
			// has no effect then, and it releases the file if writing failed partway.
			if (fWriter != null) {
				try {
					fWriter.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Under the web skin it hands the file to the download prompt and returns true without
	 * launching anything. Otherwise it picks a command from os.name: "start … /e" for the listed
	 * old Windows names, "open" on Mac, "soffice" on Linux, and "cmd /C" with the quoted path on
	 * every other system.
	 */
	private boolean openExcelFile(String sFile) {
		String sOsName = System.getProperty("os.name");
		if (AppContext.isWebSkin()) {
			AppContext.getDownloadHandler().promptToDownload(this, "Exporting Reports",
					"otherusagereports", "csv", ",", new File(sFile));
			return true;
		}

		String sExec;
		if (sOsName.equals("Windows 98") || sOsName.equals("Windows95")
				|| sOsName.equals("Windows ME"))
			sExec = "start " + "\"" + sFile + "\"  /e";
		else if (sOsName.indexOf("Mac OS") > -1)
			sExec = "open " + "\"" + sFile + "\"";
		else if (sOsName.indexOf("Linux") > -1)
			sExec = "soffice \"" + sFile + "\"";
		else
			sExec = "cmd /C " + "\"" + sFile + "\"";
		try {
			// On Mac and Linux the argument array passes the path as one argument, so spaces need
			// no quoting and sExec is not used. The result is true once the process starts; the
			// opened program's outcome is not checked.
			if (sOsName.indexOf("Mac OS") > -1) {
				String[] saMac = { "open", sFile };

				Runtime.getRuntime().exec(saMac);
			} else if (sOsName.indexOf("Linux") > -1) {
				String[] saLinux = { "soffice", sFile };

				Runtime.getRuntime().exec(saLinux);
			} else
				Runtime.getRuntime().exec(sExec);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void disableUI() {
		m_ReportComboBox.setEnabled(false);
		m_FromYearField.setEnabled(false);
		m_ToYearField.setEnabled(false);
		m_FromMonthComboBox.setEnabled(false);
		m_ToMonthComboBox.setEnabled(false);
		m_exportButton.setEnabled(false);
	}

	private void enableUI() {
		m_ReportComboBox.setEnabled(true);
		m_FromYearField.setEnabled(true);
		m_ToYearField.setEnabled(true);
		m_FromMonthComboBox.setEnabled(true);
		m_ToMonthComboBox.setEnabled(true);
		m_exportButton.setEnabled(true);
	}

	/**
	 * An invalid mask prints the message and ends the JVM with status -1. The mask "####" used
	 * here is valid, so a formatter is returned.
	 */
	private MaskFormatter createFormatter(String s) {
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(s);
		} catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

}
