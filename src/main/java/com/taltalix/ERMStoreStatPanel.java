/*
 * Gives a record tab for usage statistics of the parent record: the user can import a report file
 * into the statistics store, export a month range as a CSV spreadsheet, or delete a month range.
 * The constructor builds the data proxy and the eight year/month fields, and pack lays them out
 * for either text direction. updateView and updateStatusBar fetch the stored range as dense
 * timestamps. setRangeInStatusBar parses that range into m_CurrentRange, which verifyRange checks
 * before any delete. Import runs on a worker thread behind a modal progress dialog and posts UI
 * work back to the event thread, while export writes a temporary CSV and opens it with an OS
 * command.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.money;
import com.taltalix.erm.ERMCostStat;
import com.taltalix.erm.ERMStatUtil;
import com.taltalix.erm.MonthlyCount;
import com.taltalix.erm.ResourceStat;
import com.taltalix.erm.counter.Counter2_0;
import com.taltalix.erm.counter.Counter4_0;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.WorkRec;
import com.taltalix.sql.DataSourceSupplier;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.w3c.dom.Document;

/**
 * Listens to its own three buttons; actionPerformed tells them apart by event source.
 */
public class ERMStoreStatPanel extends RecordTabPanel
	implements ActionListener
{

    private static final String SAX_PARSER = "org.apache.xerces.parsers.SAXParser";
    private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
	public ERMStoreStatPanel(ILSModel model)
	{
		// The two option flags choose the database backend settings handed to ERMStatUtil, with
		// defaults of true for the first and false for the second. The proxy reads from the data
		// source named "ERM".
		m_DataProxy = new ERMStatUtil(BeanLoader.getErmserviceManager(),EOFactory.getEOBoolean("erm_use_mysql",true),EOFactory.getEOBoolean("erm_use_postgres",false));
		m_DataProxy.setDataSource(DataSourceSupplier.get().dataSourceFor("ERM"));
		// Two slots: [0] is the start and [1] is the end of the stored range, both filled by
		// setRangeInStatusBar.
		m_CurrentRange = new Calendar[2];
		char dateFmt[] = (new envvariables()).getDateFmt().toCharArray();
		m_ImportBtn = computil.getJButton("&Import");
		m_ImportBtn.addActionListener(this);
		m_ExportBtn = computil.getJButton("&Export");
		m_ExportBtn.addActionListener(this);
		m_DeleteBtn = computil.getJButton("&Delete");
		m_DeleteBtn.addActionListener(this);
		m_ExportFromYr = new milsercoverfield(3);
		m_ExportFromMon = new milsercoverfield(1);
		m_ExportToYr = new milsercoverfield(3);
		m_ExportToMon = new milsercoverfield(1);
		m_DeleteFromYr = new milsercoverfield(3);
		m_DeleteFromMon = new milsercoverfield(1);
		m_DeleteToYr = new milsercoverfield(3);
		m_DeleteToMon = new milsercoverfield(1);
		// order the year and month columns as in the configured date format
		int mf = 0;
		// Only the first three characters of the date format are read, so the format must have at
		// least three. Each 'm' or 'y' takes the next free column. For "mdy", month gets 0 and
		// year gets 1; for "ymd", year gets 0 and month gets 1. A format without one of the
		// letters leaves that column at its default of 0.
		for(int i = 0; i < 3; i++)
			switch(dateFmt[i])
			{
			case 109: // 'm'
				m_MonthColumn = mf++;
				break;

			case 121: // 'y'
				m_YearColumn = mf++;
				break;
			}

		// The tab title is looked up through milstring for localisation, and the model is set
		// last, after every field exists.
		setSierraTabTitle(milstring.getInstance().getString("Usage Statistics"));
		setModel(model);
	}

	/**
	 * Rebuilds the whole layout on each call, because removeAll drops what an earlier call added;
	 * enter calls it every time the tab is entered. In left-to-right order the export group comes
	 * first and the delete group second, and in right-to-left order the two are swapped.
	 */
	public void pack()
	{
		removeAll();
		BorderLayout layout = new BorderLayout();
		setLayout(layout);
		JPanel northPanel = new JPanel(new FlowLayout());
		JPanel centerPanel = new JPanel(new GridBagLayout());
		boolean bLtr = computil.getDefaultComponentOrientation().isLeftToRight();
		JPanel compPanel = new JPanel(new GridBagLayout());
		// In left-to-right order, column 0 holds the From/To labels, so the year and month columns
		// shift right by one. With year column 1 and month column 0, the year field lands in grid
		// column 2 and the month field in column 1.
		int colDelta = bLtr ? 1 : 0;
		int y = 0;
		JLabel label;
		if(bLtr)
		{
			label = computil.getJLabel(milstring.getInstance().getString("Year"));
			compPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Export Statistics") + " (JR1)"));
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(label, new iiigbc(colDelta + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			label = computil.getJLabel(milstring.getInstance().getString("Month"));
			compPanel.add(label, new iiigbc(colDelta + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("From"));
			compPanel.add(label, new iiigbc(0, y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
			compPanel.add(m_ExportFromYr, new iiigbc(colDelta + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_ExportFromMon, new iiigbc(colDelta + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("To"));
			compPanel.add(label, new iiigbc(0, y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
			compPanel.add(m_ExportToYr, new iiigbc(colDelta + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_ExportToMon, new iiigbc(colDelta + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(1, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(m_ExportBtn, new iiigbc(2, y, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
			// In left-to-right order the import border is set here; the right-to-left branch sets
			// it near the end with right-justified text.
			northPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Import Statistics")));
		} else
		{
			TitledBorder brd = BorderFactory.createTitledBorder(milstring.getInstance().getString("Delete Statistics"));
			// Right-to-left titles sit at the right edge.
			brd.setTitleJustification(TitledBorder.RIGHT);
			compPanel.setBorder(brd);
			// Right to left, year controls sit in m_MonthColumn and month controls in
			// m_YearColumn, which mirrors the two columns. The From/To labels go in the column
			// after both fields.
			compPanel.add(Box.createRigidArea(new Dimension(20, 5)), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
			label = computil.getJLabel(milstring.getInstance().getString("Year"));
			compPanel.add(label, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			label = computil.getJLabel(milstring.getInstance().getString("Month"));
			compPanel.add(label, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			y++;
			compPanel.add(m_DeleteFromYr, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_DeleteFromMon, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			label = computil.getJLabel(milstring.getInstance().getString("From"));
			compPanel.add(label, new iiigbc(1 + Math.max(m_MonthColumn, m_YearColumn), y, 1, 1, 0.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
			y++;
			compPanel.add(m_DeleteToYr, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_DeleteToMon, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			label = computil.getJLabel(milstring.getInstance().getString("To"));
			compPanel.add(label, new iiigbc(1 + Math.max(m_MonthColumn, m_YearColumn), y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
			y++;
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(1, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(m_DeleteBtn, new iiigbc(0, y, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
		}
		// The import button sits between two fixed 60x40 spacers. The panel is wrapped in a plain
		// JPanel, whose default FlowLayout keeps it at its preferred width instead of letting the
		// North slot stretch it.
		northPanel.add(Box.createRigidArea(new Dimension(60, 40)));
		northPanel.add(m_ImportBtn);
		northPanel.add(Box.createRigidArea(new Dimension(60, 40)));
		JPanel pan = new JPanel();
		pan.add(northPanel);
		add(pan, "North");
		// The first group takes grid column 0 and the second takes column 2, each weighted 0.45,
		// with a 0.1-weight glue column between them.
		centerPanel.add(compPanel, new iiigbc(0, 0, 1, 3, 0.45D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		centerPanel.add(Box.createHorizontalGlue(), new iiigbc(1, 0, 1, 1, 0.1D, 1.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
		// A fresh panel holds the second group; y restarts at 0 so its rows line up with the first
		// group.
		compPanel = new JPanel(new GridBagLayout());
		y = 0;
		if(bLtr)
		{
			compPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Delete Statistics")));
			compPanel.add(Box.createRigidArea(new Dimension(20, 5)), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			label = computil.getJLabel(milstring.getInstance().getString("Year"));
			compPanel.add(label, new iiigbc(1 + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			label = computil.getJLabel(milstring.getInstance().getString("Month"));
			compPanel.add(label, new iiigbc(1 + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("From"));
			compPanel.add(label, new iiigbc(0, y, 1, 1, 0.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
			compPanel.add(m_DeleteFromYr, new iiigbc(1 + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_DeleteFromMon, new iiigbc(1 + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("To"));
			compPanel.add(label, new iiigbc(0, y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
			compPanel.add(m_DeleteToYr, new iiigbc(1 + m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_DeleteToMon, new iiigbc(1 + m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			y++;
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(0, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(1, y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			compPanel.add(m_DeleteBtn, new iiigbc(2, y, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.NONE));
		} else
		{
			TitledBorder brd = BorderFactory.createTitledBorder(milstring.getInstance().getString("Export Statistics") + " (JR1)");
			brd.setTitleJustification(TitledBorder.RIGHT);
			compPanel.setBorder(brd);
			label = computil.getJLabel(milstring.getInstance().getString("Year"));
			compPanel.add(label, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			
			label = computil.getJLabel(milstring.getInstance().getString("Month"));
			compPanel.add(label, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(Box.createHorizontalGlue(), new iiigbc(1 + Math.max(m_MonthColumn, m_YearColumn), y, 1, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.NONE));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("From"));
			compPanel.add(m_ExportFromYr, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_ExportFromMon, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(label, new iiigbc(1 + Math.max(m_MonthColumn, m_YearColumn), y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
			y++;
			label = computil.getJLabel(milstring.getInstance().getString("To"));
			compPanel.add(m_ExportToYr, new iiigbc(m_MonthColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(m_ExportToMon, new iiigbc(m_YearColumn, y, 1, 1, 1.3D, 0.0D, bLtr ? GridBagConstraints.EAST : GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL));
			compPanel.add(label, new iiigbc(1 + Math.max(m_MonthColumn, m_YearColumn), y, 1, 1, 0.0D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
			y++;
			compPanel.add(m_ExportBtn, new iiigbc(0, y, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.NONE));
			brd = BorderFactory.createTitledBorder(milstring.getInstance().getString("Import Statistics"));
			brd.setTitleJustification(TitledBorder.RIGHT);
			northPanel.setBorder(brd);
		}
		centerPanel.add(compPanel, new iiigbc(2, 0, GridBagConstraints.REMAINDER, 3, 0.45D, 1.0D, bLtr ? GridBagConstraints.WEST : GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		centerPanel.add(Box.createVerticalGlue(), new iiigbc(0, 1, GridBagConstraints.REMAINDER, 1, 1.0D, 0.5D, bLtr ? GridBagConstraints.CENTER : GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
		add(centerPanel, "Center");
	}

	public tabpanel.Name getTabName()
	{
		return tabpanel.ERM_STORESTAT;
	}

	public void updateTitle(Object obj)
	{
	}

	/**
	 * Needs a parent record, unlike updateStatusBar. The stored range is shown in the status bar,
	 * which also refreshes m_CurrentRange, and then the same range is written into the export
	 * fields as their default.
	 */
	public void updateView()
	{
		String recnum = getParentRecord().getRecordID().toString();
		String range = m_DataProxy.getResourceStatsInDense(recnum);
		setRangeInStatusBar(range);
		setExportRange(range);
	}

	/**
	 * pack runs before the fields are cleared, and all eight fields are emptied so values typed
	 * for an earlier record are not carried over; super.enter is called last.
	 */
	public boolean enter()
	{
		pack();
		m_ExportFromYr.setText("");
		m_ExportFromMon.setText("");
		m_ExportToYr.setText("");
		m_ExportToMon.setText("");
		m_DeleteFromYr.setText("");
		m_DeleteFromMon.setText("");
		m_DeleteToYr.setText("");
		m_DeleteToMon.setText("");
		return super.enter();
	}

	/**
	 * Passing null resets m_CurrentRange and replaces the status text with "no info"; the method
	 * always returns true without calling the superclass.
	 */
	public boolean exit()
	{
		setRangeInStatusBar(null);
		return true;
	}

	/**
	 * A missing parent record yields a null record number, which is handed to the proxy as is.
	 * Unlike updateView, this leaves the export fields alone, and it returns true whatever the
	 * superclass returns.
	 */
	public boolean updateStatusBar(boolean was_find_enabled, boolean has_more)
	{
		super.updateStatusBar(was_find_enabled, has_more);
		String recnum = getParentRecord() != null ? getParentRecord().getRecordID().toString() : null;
		String range = m_DataProxy.getResourceStatsInDense(recnum);
		setRangeInStatusBar(range);
		return true;
	}

	/**
	 * For delete and export, each year/month pair becomes a dense timestamp; for example, year
	 * "2021" with month "3" becomes "20210301000000". If any of the four fields is empty, the
	 * input-error dialog is shown and nothing else runs. Only the fields' emptiness is checked
	 * here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == m_DeleteBtn)
		{
			String from = makeDensetime(m_DeleteFromYr.getText(), m_DeleteFromMon.getText());
			String to = makeDensetime(m_DeleteToYr.getText(), m_DeleteToMon.getText());
			if(from == null || to == null)
			{
				showInputError();
				return;
			}
			doDelete(from, to);
		}
		if(e.getSource() == m_ImportBtn)
			doImport();
		if(e.getSource() == m_ExportBtn)
		{
			String from = makeDensetime(m_ExportFromYr.getText(), m_ExportFromMon.getText());
			String to = makeDensetime(m_ExportToYr.getText(), m_ExportToMon.getText());
			if(from == null || to == null)
			{
				showInputError();
				return;
			}
			doExport(from, to);
		}
	}

	private boolean verifyRange(ResourceStat stat)
	{
		int count = stat.getStatList().size();
		Calendar from = stat.getStatList().get(0).getBegin();
		Calendar to = stat.getStatList().get(count - 1).getBegin();
		return verifyRange((Calendar)from.clone(), (Calendar)to.clone());
	}

	/**
	 * A delete range is accepted only if its end equals the stored end or its start equals the
	 * stored start, so deletions trim the stored range from one edge. With a stored range of Jan
	 * 2020 to Dec 2021, Jan–Jun 2020 passes on the start while Mar–Jun 2020 is refused.
	 * Calendar.equals returns false against a null slot, so an unknown range always gets the
	 * warning.
	 */
	private boolean verifyRange(Calendar from, Calendar to)
	{
		String warnString = milstring.getInstance().getString("Invalid delete range");
		String rangeStr = milstring.getInstance().format("%0 to %1", datefield.format(from, false, false), datefield.format(to, false, false));
		if(to.equals(m_CurrentRange[1]) || from.equals(m_CurrentRange[0]))
			return true;
		milmsgbox msgBox = new milmsgbox("Invalid Range", milmsgbox.WARNING_DIALOG);
		msgBox.addMessage(warnString);
		msgBox.addMessage(rangeStr);
		msgBox.showDialog(this);
		return false;
	}

	/**
	 * A chooser result of 0 is JFileChooser.APPROVE_OPTION; cancelling does nothing. A new
	 * progress dialog is created for each import and kept in m_PrgDialog so the worker's finally
	 * block can close it.
	 */
	private void doImport()
	{
		final List lStats = null;
		JFileChooser chooser = new SierraJFileChooser();
		int result = chooser.showOpenDialog(this);
		if(result == 0)
		{
			File file = chooser.getSelectedFile();
			iiipanel panel = new iiipanel(new BorderLayout());
			String title = milstring.getInstance().getString("Processing");
			m_PrgDialog = iiidialog.createDialog(panel, this, title, true);
			final File fFile = file;
			// The import runs on its own thread, and the modal dialog is hidden on the event thread
			// once importFile returns or fails.
			Runnable run = new Runnable() {

				public void run()
				{
					try
					{
						ERMStoreStatPanel.this.importFile(fFile);
					}
					finally
					{
						SwingUtilities.invokeLater(new Runnable() {

							public void run()
							{
								m_PrgDialog.setVisible(false);
								m_PrgDialog.dispose();
							}
						});
					}
				}
			};
			JLabel label = new JLabel(title);
			panel.add(label, "North");
			JProgressBar progressBar = new JProgressBar();
			progressBar.setIndeterminate(true);
			panel.add(progressBar, "Center");
			// The user cannot dismiss the progress dialog while the import runs.
			m_PrgDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			m_PrgDialog.setLocationRelativeTo(this);
			m_PrgDialog.pack();
			(new Thread(run)).start();
			m_PrgDialog.setVisible(true);
		}
	}

	/**
	 * The ERM_DB login option is the affiliation only when either consortium flag is on; otherwise
	 * null is passed to the import.
	 */
	private String getAffiliation()
	{
		boolean bHasErmConsort = EOFactory.getEOBoolean("has_ermconsort", false);
		boolean bHasWebConsort = EOFactory.getEOBoolean("has_webconsort", false);
		if(bHasErmConsort || bHasWebConsort)
		{
			loginOptions managerOpts = optionscache.getInstance();
			String db = managerOpts.getValue(OptionKey.ERM_DB);
			return db;
		} else
		{
			return null;
		}
	}

	/**
	 * Reads the content of fixed field "206" from the parent record; importFile turns it into a
	 * display name through the application context.
	 */
	private String getAccessProvider()
	{
		WorkRec.Parent erec = getParentRecord();
		FixField accessProvider = FieldUtils.getFixField(erec, FieldSpecFactory.getFix("206"));
		return accessProvider.getContent();
	}

	/**
	 * Sends a "get_access_provider_name" request through the registered application context. A
	 * missing status counts as "error", and any status other than "ok" gives null, which still
	 * goes to importTitleStats.
	 */
	private String getAccessProviderName(String sAccessProvider)
	{
		Request req = new Request("get_access_provider_name");
		req.put("access_provider", sAccessProvider);
		ApplicationContext context = com.taltalix.connect.ApplicationContext.Registry.lookup();
		Response response = context.sendRequest(req);
		String status = response.getString("status", "error");
		if(status.equals("ok"))
		{
			String sAccessProviderName = response.getString("access_provider", null);
			return sAccessProviderName;
		} else
		{
			return null;
		}
	}
	
	/**
	 * Parses the file with external entities, XInclude and entity expansion turned off, then reads
	 * the Version attribute of /Reports/Report. XPath string evaluation gives "" when nothing
	 * matches, so it then tries any Report under a ReportResponse document element and sets
	 * bReportResponse only if that finds a version. Any exception gives "", which importFile sends
	 * to the older parser.
	 */
	private String getCounterVersion(String filename, MutableBoolean bReportResponse)
    {
        Document doc = null;
        String version = null;
        DocumentBuilderFactory domFactory = null;
        domFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder builder = null;

        try
        {
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            domFactory.setXIncludeAware(false);
            domFactory.setExpandEntityReferences(false);
            builder = domFactory.newDocumentBuilder();
            doc = builder.parse(filename);

            XPath xpath = XPathFactory.newInstance().newXPath();
            XPathExpression expr = xpath.compile("/Reports/Report/@Version");
            version = expr.evaluate(doc);
            if (version.isEmpty())
            {
            	expr = xpath.compile("ReportResponse//Report/@Version");
            	version = expr.evaluate(doc);
            	if (!version.isEmpty())
            	{
            		bReportResponse.setValue(true);
            	}
            }
        }
        catch (Exception e)
        {
        	version = "";
        	System.out.println("File " + filename + " contains url path that no longer can be reached");
        }
        return version;
    }
	
	/**
	 * Runs on the import worker thread, so every dialog and status update it causes is posted with
	 * invokeLater. Version "3" or "4" selects Counter4_0, told whether the ReportResponse wrapper
	 * was found; any other value, including "", selects Counter2_0. An IOException leaves lStats
	 * null, which takes the error path below.
	 */
	private void importFile(File file)
	{
		List lStats = null;
		try
		{
			MutableBoolean bReportResponse = new MutableBoolean(false);
			String v = getCounterVersion(file.getCanonicalPath(), bReportResponse);
			if (v.equals("3") || v.equals("4"))
			{
			  lStats = Counter4_0.parseFile(file.getCanonicalPath(), bReportResponse.booleanValue());
			}
			else
			{
				lStats = Counter2_0.parseFile(file.getCanonicalPath());
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		// Null and empty parser results are handled the same way: one data-error dialog, and
		// nothing is sent to the proxy.
		if(lStats == null || lStats.isEmpty())
		{
			System.out.println("*** import file has NO data or is NOT in correct format.");
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					showDataError("Import file has no data or is not in the correct format.");
				}
			});
		} else
		{
			// The record ID, title, resource ID and access provider are read from the parent
			// record here on the worker thread. The provider name lookup is a request that returns
			// before the import call.
			String recnum = getParentRecord().getRecordID().toString();
			String resName = getResourceName();
			String resId = getResourceId();
			ResourceStat stats[] = new ResourceStat[lStats.size()];
			// The list is copied into a presized ResourceStat array, so each parsed element has to
			// be a ResourceStat.
			stats = (ResourceStat[])lStats.toArray(stats);
			String sAccessProvider = getAccessProvider();
			String sAccessProviderName = getAccessProviderName(sAccessProvider);
			if(!m_DataProxy.importTitleStats(recnum, resName, resId, stats, getAffiliation(), sAccessProviderName, true))
			{
				Runnable task = new Runnable() {

					public void run()
					{
						showDataError();
					}

				};
				SwingUtilities.invokeLater(task);
			}
		}
		// Queued after both success and failure, so the status bar and m_CurrentRange show the
		// stored range after any import attempt.
		SwingUtilities.invokeLater(new Runnable() {

			public void run()
			{
				updateStatusBar(false, false);
			}
		});
	}

	/**
	 * The tag is the first character after the first "e=" in the option value. With the default
	 * "c=p:e=p", "e=" is at index 4, the substring from 6 is "p", and the tag is 'p'. The text
	 * after "e=" must not be empty. A spec without "e=", or a record without that field, gives "".
	 */
	private String getResourceId()
	{
		String tagSpec = EOFactory.getEOString("resourceid_tag", "c=p:e=p");
		String sTag = null;
		int eqIndex = tagSpec.indexOf("e=");
		if(eqIndex > -1)
			sTag = tagSpec.substring(eqIndex + 2);
		if(sTag != null)
		{
			VarField fld = FieldUtils.getVarField(getParentRecord(), FieldSpecFactory.getVar(sTag.charAt(0)));
			if(fld != null)
				return flddisp.clean(fld);
		}
		return "";
	}

	/**
	 * Uses variable field 't' of the parent record, cleaned for display; a missing field gives ""
	 * rather than null.
	 */
	private String getResourceName()
	{
		VarField fld = FieldUtils.getVarField(getParentRecord(), FieldSpecFactory.getVar('t'));
		if(fld != null)
			return flddisp.clean(fld);
		else
			return "";
	}

	/**
	 * Returns null when either part is null or empty, which callers treat as invalid input. A
	 * one-character month gets a leading zero, and the day "01" and a zero time are appended:
	 * ("2021", "3") gives "20210301000000". The digits and the month range are not checked here.
	 */
	private String makeDensetime(String yr, String month)
	{
		if(yr == null || yr.length() == 0 || month == null || month.length() == 0)
		{
			return null;
		} else
		{
			if(month.length() < 2)
				month = "0" + month;
			return (yr + month) + "01000000";
		}
	}

	/**
	 * Used for empty year or month fields in both the delete and export groups.
	 */
	private void showInputError()
	{
		milmsgbox msgBox = new milmsgbox("Invalid Range", milmsgbox.WARNING_DIALOG);
		msgBox.addMessage("Invalid range for this operation.");
		msgBox.addMessage("Please check the input and try again.");
		msgBox.showDialog(this);
	}

	private void showDataError()
	{
		showDataError("");
	}

	/**
	 * The generic line is always shown; the extra line appears only for a non-null, non-empty
	 * message, so the no-argument form shows the generic line alone.
	 */
	private void showDataError(String message)
	{
		milmsgbox msgBox = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
		msgBox.addMessage("Error ocurred while performing this operation.");
		if(message != null && message.length() > 0)
			msgBox.addMessage(message);
		msgBox.showDialog(this);
	}
	
	/**
	 * The dense strings are turned back into Calendars only for verifyRange; the proxy receives
	 * the dense strings. A refused range deletes nothing and skips the refresh. After a delete
	 * attempt the status bar refresh re-reads the range, so the next delete is checked against the
	 * new edges.
	 */
	private void doDelete(String fromDense, String toDense) 
	{
		String recnum = getParentRecord().getRecordID().toString();
        if(verifyRange(new MilDenseTimestamp(fromDense).toCalendar(), new MilDenseTimestamp(toDense).toCalendar()))
        {
            boolean res = m_DataProxy.deleteTitleStats(recnum, fromDense, toDense);
            if(!res)
            	showDataError();
            updateStatusBar(false, false);
        }		
	}

	private void doExport(String fromDense, String toDense)
    {
		String recnum = getParentRecord().getRecordID().toString();

		// Both calendars start at the current time and are passed to exportTitleStats. Whatever
		// they hold when it returns becomes the first and last header month in writeCSV.
		Calendar minDate = (Calendar)Calendar.getInstance().clone();
		Calendar maxDate = (Calendar)Calendar.getInstance().clone();
        List l = m_DataProxy.exportTitleStats(recnum, fromDense, toDense, minDate, maxDate);
        HashMap annualCosts = null;
        // Annual cost columns are fetched only when the "has_acq" option is on; otherwise writeCSV
        // gets null and leaves them out.
        if (EOFactory.getEOBoolean("has_acq", false))
        {
        	annualCosts = m_DataProxy.exportAnnualCost(recnum, fromDense, toDense);
        }
        // A null list and a failed write both show the data-error dialog. The result of
        // openInSpreadSheet is ignored, so a failed launch shows nothing.
        String path = (l == null) ? null : writeCSV(l, annualCosts, minDate, maxDate);
        if(path == null)
            showDataError();
        else
            openInSpreadSheet(path);
    }
	
	// Builds the per-year cost/usage summary lines; also fills the detail header columns and totals row
	private String buildExportHeaderTotal(HashMap annualCosts, StringBuffer sbDetailHeader, StringBuffer sbTotals, ArrayList alYears)
	{
		// annualCosts maps a year string to a map from Integer title IDs to ERMCostStat. The year
		// keys are sorted as strings, which keeps four-digit years in order. Each year is added to
		// alYears before the empty check, and getAnnualCostUageByIndex skips empty years the same
		// way, so the row cells stay aligned with sbDetailHeader.
		if ((annualCosts == null) || annualCosts.size() == 0)
		{
			return null;
		}
		StringBuffer sbHeader = new StringBuffer("");
		sbHeader.append(milstring.getInstance().getString("Number of Successful Full-Text Article Requests by Month and Journal"));
		sbHeader.append(System.getProperty("line.separator"));
		Calendar cal = Calendar.getInstance();
		String currentYear = String.valueOf(cal.get(Calendar.YEAR));
		ArrayList keyArray = new ArrayList(annualCosts.keySet());
		Collections.sort(keyArray);
		for (int k = 0; k < keyArray.size(); k++)
		{
			String strYear = (String)keyArray.get(k);
			alYears.add(strYear);
			int totalCount = 0;
			double totalCost = 0.0;
			double costPerUse = 0.0;
			HashMap hsYearUsage = (HashMap)(annualCosts.get(strYear));
			ArrayList alUsageState = new ArrayList(hsYearUsage.keySet());
			if (alUsageState == null || alUsageState.size() == 0)
			{
				continue;
			}
			
			// Each year with data adds two detail columns, cost per use and use count, in the same
			// order that the row cells and the totals row use.
			sbDetailHeader.append("," + strYear + " " + milstring.getInstance().getString("CPU"));
			sbDetailHeader.append("," + strYear + " " + milstring.getInstance().getString("Use"));
			for (int i = 0; i < alUsageState.size(); i++)
			{
				ERMCostStat stateUnit = (ERMCostStat)(hsYearUsage.get((Integer)alUsageState.get(i)));
				totalCount += stateUnit.getUsageCount();
				totalCost += stateUnit.getCost();
			}
			// Cost per use is total cost divided by total uses, or -1 when there were no uses.
			// Costs of 30.00 and 20.00 over 10 and 15 uses give 50.00 / 25 = 2.0.
			if (totalCount != 0)
			{
				costPerUse = totalCost / (double)totalCount;
			}
			else
			{
				costPerUse = -1.0;
			}
			String sPreFix;
			// "Year-to-Date" marks the year that matches the system clock's current year; every
			// other year is "Jan-Dec".
			if (currentYear.equals(strYear))
			{
				sPreFix = milstring.getInstance().getString("Year-to-Date");
			}
			else 
			{
				sPreFix = milstring.getInstance().getString("Jan-Dec");
			}
			// Amounts are multiplied by 100 and truncated to a long before money formats them, so
			// 1.999 becomes 199. The CPU and Cost lines are quoted, so a comma in the formatted
			// amount would stay inside one cell.
			money mny = new money((long) (costPerUse * 100.0));
			sbHeader.append("\"" + sPreFix + " " + strYear + " " + milstring.getInstance().getString("CPU") + ": " + mny.toString() + "\"");
			sbHeader.append(System.getProperty("line.separator"));
			mny.setValue((long) (totalCost * 100.0));
			sbHeader.append("\"" + sPreFix + " " + strYear + " " + milstring.getInstance().getString("Cost") + ": " + mny.toString() + "\"");
			sbHeader.append(System.getProperty("line.separator"));
			sbHeader.append(sPreFix + " " + strYear + " " + milstring.getInstance().getString("Usage") + ": " + totalCount);
			sbHeader.append(System.getProperty("line.separator"));
			mny.setValue((long) (costPerUse * 100.0));
			// The totals row gets this year's cost per use and use count, matching the two detail
			// columns added above.
			sbTotals.append(",\"" + mny.toString() + "\"");
			sbTotals.append("," + totalCount);
		}
		return sbHeader.toString();
	}
	
	/**
	 * For each year in alYears with data, two cells are added: the cost per use and use count of
	 * the ERMCostStat keyed by the title ID, or two empty cells if the title has none that year.
	 * Cost per use comes from the stat itself rather than being recomputed.
	 */
	private String getAnnualCostUageByIndex(int idx, HashMap annualCosts, ArrayList alYears)
	{
		StringBuffer sbAnnualCostUsage = new StringBuffer("");
		for (int k = 0; k < alYears.size(); k++)
		{
			String strYear = (String)alYears.get(k);
			HashMap hsUsageState = (HashMap)(annualCosts.get(strYear));
			if (hsUsageState == null || hsUsageState.size() == 0)
			{
				continue;
			}
			ERMCostStat stateUnit = (ERMCostStat)(hsUsageState.get(new Integer(idx)));
			if (stateUnit != null)
			{
				money mny = new money((long) (stateUnit.getCostPerUse() * 100.0));
				sbAnnualCostUsage.append(",\"" + mny.toString() + "\"");
				sbAnnualCostUsage.append("," + stateUnit.getUsageCount());
			}
			else
			{
				sbAnnualCostUsage.append(",,");
			}
		}
		return sbAnnualCostUsage.toString();
	}
	
	/**
	 * Counts the months from minMon to maxMon inclusive by stepping one month at a time past
	 * maxMon: 1 Jan 2021 to 1 Mar 2021 gives Jan, Feb and Mar, so the count is 3. If minMon is
	 * after maxMon, null is returned and writeCSV gives up. For "eng", month names use the US
	 * locale; otherwise they use the default locale.
	 */
	private Date[] buildMonthHeader(Calendar minMon, Calendar maxMon,  StringBuffer sbMonHeader)
	{
		String lang = AppContext.getAppContext().getLanguage();
		SimpleDateFormat formatter;
		if (lang.equals("eng")) 
    	{
    		formatter = new SimpleDateFormat("yyyy-MMM", Locale.US);
    	}
    	else 
    	{
    		formatter = new SimpleDateFormat("yyyy-MMM");
    	}
    	Calendar calTemp = Calendar.getInstance();
    	calTemp.setTime(minMon.getTime());
    	int count = 0;
    	while (calTemp.before(maxMon) || calTemp.equals(maxMon))
    	{
    		calTemp.add(Calendar.MONTH, 1);
    		count++;
    	}
    	if (count == 0)
    	{
    		return null;
    	}
    	calTemp.setTime(minMon.getTime());
    	Date dates[] = new Date[count];
    	for (int i = 0; i < count; i++)
    	{
    		// Each header date is a copy taken at the month step from minMon; buildMonthUsageRow
    		// matches counts against these exact instants. Header cells read like ",2021-Jan".
    		dates[i] = new Date(calTemp.getTime().getTime());
    		sbMonHeader.append("," + formatter.format(dates[i]));
    		calTemp.add(Calendar.MONTH, 1);
    	}
    	return dates;
	}
	
	/**
	 * lCounts must be sorted by begin date, because k only moves forward. Header months earlier
	 * than a count's begin each get an empty cell, and the count goes in column k and is added to
	 * the row total and colTotals[k]. With header Jan, Feb, Mar and counts Feb=5, Mar=2, the row
	 * is ",,5,2" with a total of 7. Counts after the last header month are dropped, and the rest
	 * of the row is padded with empty cells.
	 */
	private String buildMonthUsageRow(List lCounts, Date[] monHeaderDate, int[] colTotals, StringBuffer sbTotal)
	{
		StringBuffer sbTemp = new StringBuffer("");
		int k = 0;
		int total = 0;
		for (int i = 0; i < lCounts.size(); i++)
		{
    		MonthlyCount cnt = (MonthlyCount)lCounts.get(i);
    		Calendar calTemp = cnt.getBegin();
			while (k < monHeaderDate.length && (monHeaderDate[k].compareTo(calTemp.getTime()) < 0))
			{
				k++;
				sbTemp.append(",");
			}
			if (k < monHeaderDate.length)
			{
				sbTemp.append("," + cnt.getCount());
				total += cnt.getCount();
				colTotals[k] += cnt.getCount();
				k++;
			}
		}
		for (int j = k; j < monHeaderDate.length; j++)
		{
			sbTemp.append(",");
		}
		sbTotal.append(String.valueOf(total));
		return sbTemp.toString();
	}

	/**
	 * Quotes a CSV cell and doubles each inner quote, so He said "hi" becomes "He said ""hi""".
	 * Null gives an empty, unquoted cell.
	 */
	private String addDoubleQuotes(String str)
	{
		if (str == null)
		{
			return "";
		}
		StringBuffer sbTemp = new StringBuffer("");
		sbTemp.append("\"");
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) != '"')
			{
				sbTemp.append(str.charAt(i));
			}
			else
			{
				sbTemp.append("\"\"");
			}
		}
		sbTemp.append("\"");
		return sbTemp.toString();
	}
	
	/**
	 * Writes the cell as a spreadsheet formula, such as ="0028-0836", so the ISSN text is shown as
	 * written instead of being read as a number or date. Null gives an empty cell.
	 */
	private String addDoubleQuotesForISSN(String str)
	{
		if (str == null)
		{
			return "";
		}
		StringBuffer sbTemp = new StringBuffer("");
		sbTemp.append("=");
		sbTemp.append(addDoubleQuotes(str));		
		return sbTemp.toString();
	}
 
    /**
     * Writes the CSV as follows: an optional cost summary block, then the column header, one row
     * per ResourceStat, and a final Totals row. It returns the temp file's canonical path, or null
     * on any exception or when no header months exist. The file is written in the platform default
     * charset through FileWriter.
     */
    private String writeCSV(List resourceStats, HashMap annualCosts, Calendar minMon, Calendar maxMon)
    {
    	String totalStr = milstring.getInstance().getString("Totals");
        int idx = 0;

        
    	StringBuffer sbMonHeader = new StringBuffer("");
        Date[] monHeaderDate = null;
        if ((monHeaderDate = buildMonthHeader(minMon, maxMon, sbMonHeader)) == null)
    	{
    		System.out.println("No data to be display between " + minMon.getTime() + " and " + maxMon.getTime());
    		return null;
    	}
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM");
    	FileWriter fWriter = null;
    	try
        {
    		File file = File.createTempFile("storestat", ".csv");
            fWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fWriter);
            StringBuffer buf = new StringBuffer();
            StringBuffer sbDetailHeader = new StringBuffer("");
            StringBuffer sbTotals = new StringBuffer("");
            ArrayList alYears = new ArrayList();
            if (annualCosts != null)
            {
            	String sHeader = buildExportHeaderTotal(annualCosts, sbDetailHeader, sbTotals, alYears);
            	if (sHeader != null)
            	{
            		writer.write(sHeader);
            		writer.newLine();
            	}
            }
            
            // The detail header and the month header each begin their cells with a comma, so they
            // follow the three fixed columns directly.
            buf.append("Title,");
            buf.append("ISSN1,");
            buf.append("Online ISSN");
            buf.append(sbDetailHeader.toString());
            buf.append(sbMonHeader.toString());
            buf.append(',');
            buf.append(totalStr);
            writer.write(buf.toString());
            writer.newLine();
            buf.setLength(0);
            // One running total per header month; buildMonthUsageRow adds into it row by row for
            // the final Totals row.
            int[] colTotals = new int[monHeaderDate.length];
            for(Iterator iter = resourceStats.iterator(); iter.hasNext();)
            {
            	int total = 0;
                ResourceStat stat = (ResourceStat)iter.next();
                buf.append(addDoubleQuotes(stat.getTitle()) + ',');
                buf.append(addDoubleQuotesForISSN(stat.getISSN1()) + ',');
                buf.append(addDoubleQuotesForISSN(stat.getISSN2()));
                if (annualCosts != null)
                {
                	String strAnnualCostUsage = getAnnualCostUageByIndex(stat.getResourceTitleId(), annualCosts, alYears);
                	if (strAnnualCostUsage != null)
                	{
                		buf.append(strAnnualCostUsage);
                	}
                }

                List lCounts = stat.getStatList();
                StringBuffer sbTotal = new StringBuffer("");
            	String strLine = buildMonthUsageRow(lCounts, monHeaderDate, colTotals, sbTotal);
                if (strLine != null)
                {
                	buf.append(strLine);
                }
                buf.append(',');
                buf.append(sbTotal.toString());
                writer.write(buf.toString());
                writer.newLine();
                buf.setLength(0);
                idx++;
            }
            // "Totals" fills the title column, and the two commas leave the ISSN columns empty, so
            // the yearly and monthly totals line up with their headers.
            buf.append(totalStr + ",,");
            if (annualCosts != null)
            {
            	buf.append(sbTotals.toString());
            }
            for (int i = 0; i < monHeaderDate.length; i++)
            {
            	buf.append(',');
            	buf.append(colTotals[i]);
            }
            writer.write(buf.toString());
            writer.newLine();
            writer.flush();
            writer.close();
            return file.getCanonicalPath();
        }
        catch(Exception e)
        {
        	System.out.println(e);
            return null;
        }
        finally
        {
            // Closes the underlying FileWriter even when an exception skipped writer.close.
            if(fWriter != null)
            {
                try
                {
                    fWriter.close();
                }
                catch(IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Chooses the launch command from os.name. The Windows 98/95/ME names use "start ... /e", Mac
     * OS uses "open", Linux uses "soffice", and any other name goes through "cmd /C", which opens
     * the file with its associated program. It returns true as soon as a process starts, without
     * waiting, and false if exec throws.
     */
    private boolean openInSpreadSheet(String filename)
    {
        String sOsName = System.getProperty("os.name");
        String sExec;
        if(sOsName.equals("Windows 98") || sOsName.equals("Windows95") || sOsName.equals("Windows ME"))
            sExec = "start \"" + filename + "\"  /e";
        else
        if(sOsName.indexOf("Mac OS") > -1)
            sExec = "open \"" + filename + "\"";
        else
        if(sOsName.indexOf("Linux") > -1)
            sExec = "soffice \"" + filename + "\"";
        else
            sExec = "cmd /C \"" + filename + "\"";
        try
        {
            // On Mac and Linux the path is passed as a separate argument, so spaces in it are not split.
            if(sOsName.indexOf("Mac OS") > -1)
            {
                String saMac[] = {
                    "open", filename
                };
                Runtime.getRuntime().exec(saMac);
            } else
            if(sOsName.indexOf("Linux") > -1)
            {
                String saLinux[] = {
                    "soffice", filename
                };
                Runtime.getRuntime().exec(saLinux);
            } else
            {
                Runtime.getRuntime().exec(sExec);
            }
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Both slots are cleared first, so a stale range can never satisfy verifyRange. The range text
     * is split on "-": two tokens set both slots and show "from to to", and one token sets only
     * the start slot. Null shows "no info" and the record ID when there is one. If no status bar
     * is found, the message is dropped but the slots are still updated.
     */
    private void setRangeInStatusBar(String range) {
        StringBuffer buf = new StringBuffer(milstring.getInstance().getString("Current statistics:"));
        buf.append(' ');
        m_CurrentRange[1] = m_CurrentRange[0] = null;
        if(range != null)
        {
            iiitok toks = new iiitok(range, "-");
            String s1 = (toks.hasMoreTokens() ? toks.nextToken() : null);
            String s2 = (toks.hasMoreTokens() ? toks.nextToken() : null);
            if(s1 != null && s2 != null)
            {
                Calendar from = (new MilDenseTimestamp(s1)).toCalendar();
                Calendar to = (new MilDenseTimestamp(s2)).toCalendar();
                String str = milstring.getInstance().format("%0 to %1", datefield.format(from, false, false), datefield.format(to, false, false));
                m_CurrentRange[0] = from;
                m_CurrentRange[1] = to;
                buf.append(str);
            } else
            if(s1 != null)
            {
                Calendar from = (new MilDenseTimestamp(s1)).toCalendar();
                String str = datefield.format(from, false, false);
                buf.append(str);
                m_CurrentRange[0] = from;
            }
        } else {
            buf.append("no info");
            if(getParentRecord() != null)
                buf.append(" for " + getParentRecord().getRecordID().toString());
        }
        statusbar bar = statusbar.getStatusBar(this);
        if(bar != null)
            bar.setMessageTray(buf.toString());
    }

    /**
     * Calendar field 1 is YEAR and field 2 is the zero-based MONTH, so March (2) becomes "3". A
     * null range leaves the fields untouched, and a single token fills only the From fields.
     */
    private void setExportRange(String range) {
        if(range != null)
        {
            iiitok toks = new iiitok(range, "-");
            String s1 = (toks.hasMoreTokens() ? toks.nextToken() : null);
            String s2 = (toks.hasMoreTokens() ? toks.nextToken() : null);
            if(s1 != null)
            {
                Calendar from = (new MilDenseTimestamp(s1)).toCalendar();
                m_ExportFromYr.setText(String.valueOf(from.get(1)));
                m_ExportFromMon.setText(String.valueOf(from.get(2) + 1));
            }
            if(s2 != null)
            {
                Calendar to = (new MilDenseTimestamp(s2)).toCalendar();
                m_ExportToYr.setText(String.valueOf(to.get(1)));
                m_ExportToMon.setText(String.valueOf(to.get(2) + 1));
            }
        }
    }

    private JButton m_ImportBtn;
    private JButton m_ExportBtn;
    private JButton m_DeleteBtn;
    /**
     * Holds the dialog of the latest import; it is set before the worker starts and read by the
     * worker's hide task.
     */
    private iiidialog m_PrgDialog;
    private milsercoverfield m_ExportFromYr;
    private milsercoverfield m_ExportFromMon;
    private milsercoverfield m_ExportToYr;
    private milsercoverfield m_ExportToMon;
    private milsercoverfield m_DeleteFromYr;
    private milsercoverfield m_DeleteFromMon;
    private milsercoverfield m_DeleteToYr;
    private milsercoverfield m_DeleteToMon;
    /**
     * Grid columns 0 or 1 chosen in the constructor from the date format; pack places the year and
     * month controls by them.
     */
    private int m_MonthColumn;
    private int m_YearColumn;
    private ERMStatUtil m_DataProxy;
    /**
     * Stored range as [start, end]: written by setRangeInStatusBar and read by verifyRange, with a
     * null slot meaning that edge is unknown.
     */
    private Calendar m_CurrentRange[];

}
