/*
 * Builds a Swing form for choosing headings report limits: report types, locations, logins,
 * programs, statistics groups, an entry date range and a CAT DATE checkbox. Each list chooser
 * starts with an empty chosen side (model A) and a sorted list of every candidate (model B), and
 * clear restores that state. The Process action turns the current choices into a HeadingsLimit and
 * fires it on the PROCESS channel, while Clear All fires CLEARALL with no data. addPrintData
 * writes the same choices out as text lines for printing.
 */
package com.taltalix.headrpt;

import com.google.common.collect.Lists;
import com.taltalix.AnyDatefield;
import com.taltalix.CheckboxChooserPanel;
import com.taltalix.EOFactory;
import com.taltalix.ListChooserPanel;
import com.taltalix.LocationEditor;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordType;
import com.taltalix.stacklayout;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

 public class HeadingsChooserPanel extends iiipanel implements milprintable {
	public static final milstring ms = milstring.getInstance();


	// Channel ids of the events fired by this panel
	public static final int PROCESS = 1;
	public static final int CLEARALL = 2;

	private CheckboxChooserPanel m_typeChooserPanel;

	private ListChooserPanel m_locationChooserPanel;
	private ListChooserPanel m_userChooserPanel;
	private ListChooserPanel m_functionChooserPanel;
	private ListChooserPanel m_groupChooserPanel;
	private JCheckBox m_catDateCb;
	private AnyDatefield m_dateStart;
	private AnyDatefield m_dateEnd;

	private iiiaction m_ProcessActn = new ProcessAction();
	private iiiaction m_ClearAllActn = new ClearAllAction();


	public HeadingsChooserPanel() {
		Border border = BorderFactory.createEtchedBorder();
		// The type chooser starts with every type checked, which getLimits reads as no type limit.
		m_typeChooserPanel = new CheckboxChooserPanel(HeadingsReportEntry.getTypesModel(), 0,1,  true);

		m_typeChooserPanel.selectAll();

		// Model A starts empty and model B holds every bib location sorted by code; what the user
		// moves into A becomes the location limit.
		m_locationChooserPanel = new ListChooserPanel(getSortedModel(), getSortedModel(new LocationEditor.LocationModel(RecordType.BIB, false)));
		m_locationChooserPanel.setTitleA("Limit to these &Locations:");
		m_locationChooserPanel.setBorder(border);
		// An empty model A shows the translated "All" text, which matches getLimits sending an
		// empty location list.
		m_locationChooserPanel.setEmptyTextA(ms.getString("All"));

		m_userChooserPanel = new ListChooserPanel(getSortedModel(), getSortedModel(HeadingsReportEntry.getUsersModel()));
		m_userChooserPanel.setTitleA("Limit to these Logi&ns:");
		m_userChooserPanel.setBorder(border);
		m_userChooserPanel.setEmptyTextA(ms.getString("All"));

		m_functionChooserPanel = new ListChooserPanel(getSortedModel(), getSortedModel(HeadingsReportEntry.getFunctionsModel()), 30, false);
		m_functionChooserPanel.setTitleA("L&imit to these Programs:");
		m_functionChooserPanel.setBorder(border);
		m_functionChooserPanel.setEmptyTextA(ms.getString("All"));

		// Statistics groups are sorted numerically (bAlpha false) because their codes are later
		// parsed as integers by HeadingsLimit.setGroupStrings.
		m_groupChooserPanel = new ListChooserPanel(getSortedModel(new DefaultPopModel(1), false), getSortedModel(HeadingsReportEntry.getGroupsModel(), false));
		m_groupChooserPanel.setTitleA("Limit to these &Statistics:");
		m_groupChooserPanel.setBorder(border);
		m_groupChooserPanel.setEmptyTextA(ms.getString("All"));

		m_catDateCb = computil.getJCheckbox("E&xclude records without a CAT DATE");
		m_catDateCb.setBorder(border);
		// The checkbox's starting state comes from the catinfo_cdateonly setting and defaults to
		// unchecked.
		m_catDateCb.setSelected(EOFactory.getEOBoolean("catinfo_cdateonly", false));


		m_dateStart = datefield.getInstance();
		m_dateEnd = datefield.getInstance();

		// pack adds the components to the layout, so it has to run after every chooser and field
		// above has been created.
		pack();
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		m_ProcessActn.setEnabled(enable);
		// Clear All is enabled only while the panel is enabled and the current user holds
		// authorization 305, the same check setupActions uses before putting it in the menu.
		if (m_ClearAllActn != null)
			m_ClearAllActn.setEnabled(enable && user.getCurrentUser().hasAuthorization(305));
	}

	public void clear() {
		// Each chooser is reset by installing freshly built models rather than moving entries
		// back; the dates and the checkbox keep their values.
		m_typeChooserPanel.selectAll();

		m_locationChooserPanel.setModelA(getSortedModel());
		m_locationChooserPanel.setModelB(getSortedModel(new LocationEditor.LocationModel(RecordType.BIB, false)));

		m_userChooserPanel.setModelA(getSortedModel());
		m_userChooserPanel.setModelB(getSortedModel(HeadingsReportEntry.getUsersModel()));

		m_functionChooserPanel.setModelA(getSortedModel());
		m_functionChooserPanel.setModelB(getSortedModel(HeadingsReportEntry.getFunctionsModel()));

		m_groupChooserPanel.setModelA(getSortedModel(new DefaultPopModel(1), false));
		m_groupChooserPanel.setModelB(getSortedModel(HeadingsReportEntry.getGroupsModel(), false));
	}

	public void setupActions(iiiactionmanager actionMgr) {
		actionMgr.createMenu("&Tools");
		actionMgr.add("&Tools", m_ProcessActn, true);

		if (user.getCurrentUser().hasAuthorization(305)) {
			actionMgr.createMenu(iiiactionmanager.REPORTS_MENU);
			actionMgr.add(iiiactionmanager.REPORTS_MENU, m_ClearAllActn, true);
		}
		// The window's CloseWindow action is disabled while this panel's actions are installed.
		actionMgr.setEnabled("CloseWindow", false);

	}

	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(m_ProcessActn);
		if (m_ClearAllActn != null)
			actionMgr.remove(m_ClearAllActn);


	}

	public void pack() {
		setLayout(new BorderLayout());


		Border etchedBorder = BorderFactory.createEtchedBorder();
		Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

		JPanel west = new JPanel(new BorderLayout());
		JPanel northwest = new JPanel(new BorderLayout());
		JLabel label = computil.getJLabelFor("&Report Type", m_typeChooserPanel);
		label.setBorder(emptyBorder);
		northwest.add(label, BorderLayout.NORTH);
		northwest.add(m_typeChooserPanel, BorderLayout.CENTER);

		northwest.setBorder(etchedBorder);
		west.add(northwest);

		JPanel southwest = new JPanel(new stacklayout(5));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(m_catDateCb);
		panel.setBorder(etchedBorder);
		southwest.add(panel);

		// A 3 by 2 grid; the heading row is padded with an empty label so that the From and To
		// labels line up with their date fields.
		JPanel southsouthwest = new JPanel(new GridLayout(3, 2));
		southsouthwest.setBorder(etchedBorder);
		label = computil.getJLabel("Entry Date Range");
		label.setBorder(emptyBorder);
		southsouthwest.add(label);
		southsouthwest.add(new JLabel(""));

		label = computil.getJLabelFor("Fro&m:", m_dateStart.asComponent());
		label.setBorder(emptyBorder);
		southsouthwest.add(label);
		southsouthwest.add(m_dateStart.asComponent());

		label = computil.getJLabelFor("T&o:", m_dateEnd.asComponent(), 0.0);
		label.setBorder(emptyBorder);
		southsouthwest.add(label);
		southsouthwest.add(m_dateEnd.asComponent());

		southwest.add(southsouthwest);
		west.add(southwest, BorderLayout.SOUTH);

		// BEFORE_LINE_BEGINS puts the west column at the leading edge, which is the left side in
		// left-to-right locales.
		add(west, BorderLayout.BEFORE_LINE_BEGINS);
		// The four list choosers share the center equally in one column.
		JPanel listPanels = new JPanel(new GridLayout(4, 1));
		listPanels.add(m_locationChooserPanel);
		listPanels.add(m_userChooserPanel);
		listPanels.add(m_functionChooserPanel);
		listPanels.add(m_groupChooserPanel);
		add(listPanels, BorderLayout.CENTER);
	}

	private void doProcess() {
		// Listeners on the PROCESS channel receive a new HeadingsLimit built from the current
		// choices.
		fireIIIEvent(PROCESS, getLimits());
	}

	private void doClearAll() {
		fireIIIEvent(CLEARALL);
	}

	/**
	 * Prints the current report parameters with the standard printer
	 */
	public boolean print() {
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		return printer.print(doc);
	}


	private List<String> copyOfModelACodes(ListChooserPanel p) {
		// Lists.newArrayList copies the chosen codes into a new list, so the limit holds its own
		// list rather than the model's.
		return Lists.newArrayList(p.getModelA().codes());
	}

	private HeadingsLimit getLimits() {
		HeadingsLimit headingsLimit = new HeadingsLimit();

		// Types stay null when every type is checked; the other lists are always set, and are
		// empty when nothing was chosen.
		if (!m_typeChooserPanel.isAllSelected()) {
			headingsLimit.setTypes(m_typeChooserPanel.getSelected());
		}

		headingsLimit.setLocations(copyOfModelACodes(m_locationChooserPanel));
		headingsLimit.setFunctions(copyOfModelACodes(m_functionChooserPanel));
		headingsLimit.setUsers(copyOfModelACodes(m_userChooserPanel));
		headingsLimit.setGroupStrings(copyOfModelACodes(m_groupChooserPanel));

		// An empty date field leaves the start or end date null.
		Calendar dateStart = m_dateStart.getDate();
		if (dateStart != null) {
			headingsLimit.setStartDate(dateStart.getTime());
		}

		Calendar dateEnd = m_dateEnd.getDate();
		if (dateEnd != null) {
			headingsLimit.setEndDate(dateEnd.getTime());
		}

		headingsLimit.setShowOnlyCatDate(m_catDateCb.isSelected());


		System.out.println(headingsLimit);
		return headingsLimit;
	}


	/**
	 * Adds a title followed by the model entries, one per line,
	 * to the printable doc
	 */
	private void addPrintIterData(String sTitle, Iterator<PopModel.Entry> iter, List<String> prtData) {
		// With an empty model the section is the title, "No Limit" and a blank line; otherwise
		// there is one "viewCode description" line per chosen entry before the blank line.
		prtData.add(ms.getString(sTitle));
		if (!iter.hasNext()) {
			milprinter.addLeftJustifiedLine(ms.getString("No Limit"), prtData);
		} else {
			while (iter.hasNext()) {
				PopModel.Entry entry = iter.next();
				milprinter.addLeftJustifiedLine(entry.getViewCode() + " " + entry.getDescription(), prtData);
			}
		}
		prtData.add("");

	}

	public void addPrintData(List data) {
		// The caller must pass a list of strings, since every line added here is a String.
		List<String> prtData = (List<String>)data;
		milprinter.addLeftJustifiedLine(ms.getString("Headings Report Parameters"), prtData);
		prtData.add("");
		prtData.add("");
		milprinter.addLeftJustifiedLine(ms.getString("Report Type(s)"), prtData);
		List<String> types = m_typeChooserPanel.getSelectedFullDesc();
		// A null or empty type selection is printed as "All".
		if (types != null && types.size() > 0) {

			for (Iterator<String> iter = types.iterator(); iter.hasNext();) {
				milprinter.addLeftJustifiedLine(iter.next().toString(), prtData);
			}
		} else {
			milprinter.addLeftJustifiedLine(ms.getString("All"), prtData);
		}

		prtData.add("");
		if (m_catDateCb.isSelected()) {
			milprinter.addLeftJustifiedLine(ms.getString("Exclude records without a CAT DATE"), prtData);
			prtData.add("");
		}

		milprinter.addLeftJustifiedLine(ms.getString("Entry Date Range"), prtData);
		Calendar cal = m_dateStart.getDate();
		// An unset date prints as an empty value after "From:" or "To:"; a set date uses the
		// default locale's date format.
		milprinter.addLeftJustifiedLine(ms.format("From: %0", cal != null ? DateFormat.getDateInstance().format(cal.getTime()) : ""), prtData);
		cal = m_dateEnd.getDate();
		milprinter.addLeftJustifiedLine(ms.format("To: %0", cal != null ? DateFormat.getDateInstance().format(cal.getTime()) : ""), prtData);
		prtData.add("");

		// Sections follow the on-screen order of the choosers, each printed from its chosen side
		// only.
		addPrintIterData("Locations", m_locationChooserPanel.getModelA().iterator(), prtData);
		addPrintIterData("Users", m_userChooserPanel.getModelA().iterator(), prtData);
		addPrintIterData("Programs", m_functionChooserPanel.getModelA().iterator(), prtData);
		addPrintIterData("Statistics Groups", m_groupChooserPanel.getModelA().iterator(), prtData);

	}

	private class ProcessAction extends iiiaction {
		public ProcessAction() {
			super("Process", "&Create", "Create", "Create", "create.png");
		}

		public void actionPerformed(ActionEvent e) {
			doProcess();
		}
	}

	private class ClearAllAction extends iiiaction {
		public ClearAllAction() {
			super("ClearAll", "Clear &All Reports", "Clear All", "Clear All Reports", "clear.png");
		}

		public void actionPerformed(ActionEvent e) {
			doClearAll();
		}
	}

	/**
	 * Gives an empty sorted model, used as the initial chosen side of the choosers.
	 */
	public SortedPopModel getSortedModel() {
		return getSortedModel(new DefaultPopModel(1), true);
	}

	public SortedPopModel getSortedModel(PopModel model) {
		return getSortedModel(model, true);
	}

	/**
	 * Inserts the entries of model one by one, so the result follows SortedPopModel.add's order
	 * whatever the source order is.
	 */
	public SortedPopModel getSortedModel(PopModel model, boolean bAlpha) {
		SortedPopModel newModel = new SortedPopModel(bAlpha);
		for (Iterator<PopModel.Entry> iter = model.iterator(); iter.hasNext();) {
			newModel.add(iter.next());
		}
		return newModel;
	}
	/**
	 * Keeps entries ordered by lowercased code as they are inserted, comparing codes either as
	 * text or as integers.
	 */
	public class SortedPopModel extends DefaultPopModel {
		private boolean im_bAlpha;

		public SortedPopModel( boolean bAlpha) {
			super();
			im_bAlpha = bAlpha;
		}


		public void add(PopModel.Entry obj) {
			// Insertion sort: for codes ["b","d"] and new code "c", index 0 compares "b" to "c"
			// (not greater), index 1 finds "d" greater, so "c" goes in at 1. Equal codes are never
			// greater, so a new entry lands after existing equal ones.
			String sNewCode =  obj.getCode().toLowerCase();
			for (int i = 0; i < size(); i++) {
				String sCode =  getEntry(i).getCode().toLowerCase();
				if (compare(sCode  ,  sNewCode) > 0) {
					super.add(i, obj);
					return;
				}
			}
			super.add(obj);
		}
		/**
		 * Compares codes alphabetically, or numerically when not alphabetic
		 * */
		public int compare(String first, String second) {
			if (im_bAlpha) {
				return first.compareTo(second);
			} else {
				try {
					return Integer.valueOf(first).compareTo(Integer.valueOf(second));
				} catch (Exception e) {
					System.out.println("a = " + first + " b = " + second);
					return 1;
				}
			}

		}
	}

}
