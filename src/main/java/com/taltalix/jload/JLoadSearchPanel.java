/*
 * Provides a Swing panel for searching the file opened by a view command and inspecting the
 * matching records. The constructor copies input settings from the view command into a separate
 * search command, builds the form, two result tables over one shared model and three record tabs,
 * and registers the panel for the search command's status events. executeSearch turns the form
 * fields into a regular expression, stores it as the command's SearchMap value and runs the
 * command through a command dialog. commandStatusChanged parses the event's newline-separated
 * messages into Entry rows and appends them to the model. Selecting a row loads that block into
 * the shared RecordModel and redraws the tab for the current view format.
 */
package com.taltalix.jload;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.CardPanel;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJLabel;
import com.taltalix.SierraJTextArea;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.table.MultilineTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;
import javax.swing.text.StyledDocument;

/**
 * Acts as the selection listener for both result tables and as the status listener for the search
 * command, so both kinds of event come back to this object.
 */
public class JLoadSearchPanel
	extends iiipanel
	implements ListSelectionListener, JLoadCommand.CommandStatusListener
{
	//---------------------------------------------------------------
	//                 class variables
	//---------------------------------------------------------------

	public static final milstring m_String = milstring.getInstance();

	//---------------------------------------------------------------
	//                 instance variables
	//---------------------------------------------------------------

	private JLoadPanel				jloadPanel;
	/**
	 * Command this panel was opened from; its directory locates the search command and the
	 * file-size entry, and its InputFile, InputUnblocked and WilsonFormat values are copied into
	 * searchCommand.
	 */
	private JLoadCommand			viewCommand;		//used by JLoadViewPanel
	/**
	 * Loaded by name from the view command's directory; executeSearch writes the expression into
	 * its SearchMap value, and the close action clears it.
	 */
	private JLoadCommand			searchCommand;		//used by JLoadSearchPanel

	private JTextArea					hexTextArea;
	private JTextArea					vhexTextArea;
	private JTextPane					plainTextPane;		//plain format
	private JTextArea					justTextArea;		//not used
	/**
	 * Built from viewCommand; its view format decides which of the three tab components
	 * updateRecordView fills.
	 */
	private JLoadViewPanel.RecordModel	recordModel;		//for all formats

	private iiitabpane						tabbedPane;
	private JLabel						fileLabel;			//displays input file w/ size
	private iiitextfield						tagTextField;		//MARC field tag
	private iiitextfield						tagInd1;					//not used
	private iiitextfield						tagInd2;					//not used
	private JTextField					tagSubField;		//MARC sub-field tag
	private iiitextfield						searchField;		//chars to search for
	private JCheckBox					matchBeginningXBox;	//match at start of field
	private JCheckBox					matchCaseXBox;		//case sensitive search
	/**
	 * Also decides which result table is visible and which table valueChanged reads the selected
	 * row from.
	 */
	private JCheckBox					wrapFieldData;		//wrap results table

	/**
	 * One model shared by both result tables, so both show the same rows in the same sort order.
	 */
	private	JLoadSearchTableModel		searchTableModel;	//searchResults data
	private ResultTable					searchResults;		//only field data wrapped
	private ResultTable					searchResultsUnwrapped;	//unwrapped result data
	/**
	 * Holds one scroll pane per result table under the card names "Wrapped" and "Unwrapped"; code
	 * elsewhere casts getVisibleCard to JScrollPane.
	 */
	private CardPanel					cardPanel;			//cards wrapping tables
	private iiiaction						printResultsAction;	// Print search results
	private iiiaction						printRecordAction;	// Print selected record
	private iiiaction						closeAction;		// Close
	private iiiaction						characterMapAction;

	//We only do the actual record display after the panel is painted
	//the first time.
	private boolean					updateRecordViewOncePainted = false;

	/**
	 * Kept so updateRecordView can reapply component orientation to the two hex scroll panes on
	 * each refresh.
	 */
	private JScrollPane m_spHex;
	private JScrollPane m_spVHex;



	//---------------------------------------------------------------
	//                  constants
	//---------------------------------------------------------------

	private static final String INDEX =
		m_String.getString("Result");
	/**
	 * Column header texts, looked up through m_String and returned by getColumnName.
	 */
	private static final String BLOCK =
		m_String.getString("Block");
	private static final String FIELD_DATA =
		m_String.getString("Field Data");

	//column indices
	private static final int INDEX_COL   = 0;
	/**
	 * INDEX_COL shows a 1-based result number, BLOCK_COL the block parsed from the search output,
	 * FIELD_DATA_COL the matched field text; ResultTable also uses these to pick renderers.
	 */
	private static final int BLOCK_COL   = 1;
	private static final int FIELD_DATA_COL = 2;

	//layout percentages
	private static final float INDEX_WT   = 0.1f;	//index column width
	/**
	 * Returned by getColumnWeight; the three weights sum to 1.0.
	 */
	private static final float BLOCK_WT   = 0.1f;	//block column width
	private static final float FIELD_DATA_WT = 0.8f;	//field data column width

	/**
	 * Equals 3, the column count reported by getColumnCount.
	 */
	private static final int MAX_COLUMN = FIELD_DATA_COL + 1; //max column index + 1

	//---------------------------------------------------------------
	//                  public methods
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	/**
	 * JLoadSearchPanel constructor.
	 */
	//---------------------------------------------------------------
	public JLoadSearchPanel(JLoadCommand viewCommand,
							JLoadPanel jloadPanel)
	{
		// Orientation is applied to the panel before any child is built.
		computil.applyComponentOrientation (this);
		this.jloadPanel   = jloadPanel;
		this.viewCommand  = viewCommand;

		//recordModel is used by all view formats
		recordModel = new JLoadViewPanel.RecordModel(viewCommand);
		recordModel.clear();

		//create search command from view command
		try
		{
			// Looked up by name in the view command's directory; on a parse failure the
			// constructor returns here, so the form is never built and no status listener is
			// registered.
			searchCommand = JLoadCommand.getJLoadCommand(
				"util.marcview.search", null, viewCommand.getDirectory());
		}
		catch (JLoadFile.JLoadParseException e)
		{
			//not internationalized as the command should exist
			System.out.println(e.getMessage());
			return;
		}

		//set InputFile based on marcview InputFile
		JLoadXValue xval  = viewCommand.getXValue("InputFile");
		// InputFile is copied without null checks, so both commands must define it; the two values
		// below are copied only when both commands define them.
		JLoadXValue sxval = searchCommand.getXValue("InputFile");
		sxval.setValue(xval.getValue());

		//set InputUnblocked based on marcview InputUnblocked
		xval  = viewCommand.getXValue("InputUnblocked");
		sxval = searchCommand.getXValue("InputUnblocked");
		if (xval != null && sxval != null)
			sxval.setValue(xval.getValue());

		//set WilsonFormat based on marcview WilsonFormat
		xval  = viewCommand.getXValue("WilsonFormat");
		sxval = searchCommand.getXValue("WilsonFormat");
		if (xval != null && sxval != null)
			sxval.setValue(xval.getValue());

		// The model must exist before pack, which passes it to both ResultTable instances.
		searchTableModel = new JLoadSearchTableModel();

		// Components are built first, then the listener is attached, then updateRecordView fills
		// the file label and the plain tab.
		pack();
		searchCommand.addCommandStatusListener(this);
		updateRecordView();
	}

	/**
	 * Builds a read-only monospaced area with 5-pixel padding, so hex columns line up under the
	 * monospaced ruler header.
	 */
	private JTextArea createTextArea()
	{
		JTextArea textArea = new SierraJTextArea();

		textArea.setEditable (false);

		Font f = textArea.getFont();
		textArea.setFont(new Font("monospaced", f.getStyle(), f.getSize()));

		EmptyBorder e = new EmptyBorder (5,5,5,5);
		textArea.setBorder(e);

		return textArea;
	}

	/**
	 * Scrolls a 1x1 rectangle two pixels above the bottom of the view into sight, which moves the
	 * scroll bar to its end so freshly appended result rows are visible.
	 */
	private void scrollScrollPaneToEnd(JScrollPane sp)
	{
		//Make sure scroll bar is at the end.

		JViewport jv = sp.getViewport();
		Dimension d = jv.getViewSize();
		Rectangle r = new Rectangle (0, d.height - 2, 1, 1);
		jv.scrollRectToVisible(r);
	}

	//---------------------------------------------------------------
	/**
	 * Sets up the record view tabs.
	 */
	//---------------------------------------------------------------
	private void constructTabs()
	{
		// Tabs are added in the order plain, hex, verified hex; the change listener below depends
		// on these being indices 0, 1 and 2.
		plainTextPane = JLoadViewPanel.createTextPane();

		hexTextArea  = createTextArea();
		vhexTextArea = createTextArea();

		tabbedPane = new iiitabpane();
		tabbedPane.addTab(m_String.getString("Plain"),
						  new JScrollPane(plainTextPane));

		m_spHex = new JScrollPane (hexTextArea);

		computil.applyComponentOrientation (m_spHex);

		// The column header is a viewport holding a monospaced ruler label, so the ruler scrolls
		// sideways together with the hex text.
		JViewport jv = new JViewport();

		boolean l2r = computil.isLeftToRight (this);
		String hs;

		// Left-to-right layouts pad the ruler with seven spaces on the left; right-to-left layouts
		// use the reversed ruler and put the padding on the right.
		if (l2r)
			hs = "       "+
				m_String.getString("1...5...10....5...20....5...30....5...40....5...50....5...60....5...70");
		else
			hs = m_String.getString("70...5...60....5...50....5...40....5...30....5...20....5...10....5...1") + 
				"       ";

		JLabel jl = new SierraJLabel (hs);

		EmptyBorder e = new EmptyBorder (0,5,0,0);
		jl.setBorder (e);

		Font f = jl.getFont();
		jl.setFont(new Font("monospaced", f.getStyle(), f.getSize()));

		jv.setView(jl);
		m_spHex.setColumnHeader (jv);


		tabbedPane.addTab(m_String.getString("Hex"), m_spHex);

		m_spVHex = new JScrollPane (vhexTextArea);

		computil.applyComponentOrientation (m_spVHex);
		jv = new JViewport();
		// A second label and viewport are made for the verified-hex pane because a Swing component
		// can have only one parent; it reuses font f from the first label.
		jl = new SierraJLabel (hs);
		e  = new EmptyBorder (0,5,0,0);
		jl.setBorder(e);
		jl.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		jv.setView(jl);

		tabbedPane.addTab (m_String.getString("Verified Hex"), m_spVHex);

		m_spVHex.setColumnHeader (jv);

		//register listener to apply appropriate format to recordModel
		tabbedPane.addChangeListener(new ChangeListener()
		{
			// Maps the selected tab index to a view format and redraws; an index outside 0 to 2
			// leaves the format unchanged.
			public void stateChanged(ChangeEvent e)
			{
				busyCursor();

				switch(tabbedPane.getSelectedIndex())
				{
					case 0:
						recordModel.setViewFormat("plain");
						break;
					case 1:
						recordModel.setViewFormat("hex");
						break;
					case 2:
						recordModel.setViewFormat("verified_hex");
						break;
				}

				updateRecordView();
				unbusyCursor();
			}
		});
	}

	//---------------------------------------------------------------
	//                   private methods
	//---------------------------------------------------------------

	private String getSearchExpression()
	{
		// Builds the regular expression handed to the search command: an anchored tag, then an
		// optional subfield part, then the search text, with case folding done by the pattern
		// itself.
		String      tag = tagTextField.getText();
		String 		sf  = tagSubField.getText().trim();
		String      sch = searchField.getText();
		boolean     mbeg = matchBeginningXBox.isSelected();
		boolean     mcase = matchCaseXBox.isSelected();
		StringBuffer sb = new StringBuffer();

		// Example: tag "245", subfield "a", text "cat", both boxes unchecked gives
		// ^245.*\|a[^\|]*(c|C)(a|A)(t|T).
		sb.append("^");
		sb.append(tag);

		//Exceptional case where we ignore MARC sub field info.
		if (tag.startsWith("00")) 
		{
			sb.append(".*");
		}
		else 
		{
			// Adds a bar followed by the trimmed subfield code, or "." to accept any subfield code
			// when the field is blank.
			if (sf != null)
			{
				sb.append(".*\\|");
				if (sf != null && !sf.equals(""))
					sb.append(sf);
				else
					sb.append(".");

				// Unchecked, any run of non-bar characters may come before the search text, which
				// keeps the match inside the same subfield; checked, the text must follow the
				// subfield code directly.
				if (!mbeg)
					sb.append("[^\\|]*");
			}
		}
		
		// An empty search string adds nothing, so the expression matches any field with the given
		// tag and subfield.
		if (sch != null && !sch.equals(""))
		{
			//perl regular expressions are case sensitive
			if (!mcase)
			{
				char[] cs = sch.toCharArray();
				for (int i = 0; i < cs.length; i++)
				{
					Character low = new Character(Character.toLowerCase(cs[i]));
					Character up  = new Character(Character.toUpperCase(cs[i]));

					//special convention strings and other characters,
					//can't be separated so we arbitrarily pick upper case
					if (low.compareTo(up) == 0)
					{
						sb.append(up);
						continue;
					}

					sb.append("(").append(low).append("|").append(up).append(")");
				}
			}
			else
				sb.append(sch);
		}

		return sb.toString();
	}


	//---------------------------------------------------------------
	/**
	 * Method called on search button press or enter in a search field.
	 */
	//---------------------------------------------------------------
	public void executeSearch()
	{
		// Old rows are cleared first; the new rows do not come back from this method but arrive
		// later through commandStatusChanged.
		searchTableModel.clear();

		String se = getSearchExpression();

		if (se == null)
			return;

		// The search command must define SearchMap; the expression is stored there before the
		// dialog runs the command.
		JLoadXValue xval = searchCommand.getXValue("SearchMap");

		//pushed search expression into jload operation
		xval.setValue(se);

		// The dialog is given this panel as its parent; results reach the table through the status
		// listener registered in the constructor.
		JLoadCommand.CommandDialog cd =
			new JLoadCommand.CommandDialog(searchCommand, this);

		try
		{
			cd.executeCommand();
		}
		catch (JLoadCommand.InvalidCommandException e)
		{
			// A command that cannot run is reported on the console and to the user, and the
			// results table stays empty.
			System.out.println(e.getMessage());
			milmsgbox.doWarning(this, "Message", e.getMessage());
		}
	}

	//---------------------------------------------------------------
	/**
	 * Method called during execution and used to display search
	 * results into searchResultsPane.
	 */
	//---------------------------------------------------------------
	public void commandStatusChanged(JLoadCommand.CommandStatusChangedEvent ce)
	{
		// Each message line is read as comma-plus-space separated fields: line, offset, block,
		// then field data; e.g. "3, 120, 7, 245 |aTitle" yields block 7 and field data "245
		// |aTitle".
		StringTokenizer st = new StringTokenizer((String)ce.getMessages(), "\n");
		ArrayList es = new ArrayList();

		while (st.hasMoreTokens())
		{
			String s = st.nextToken();

			int i = s.indexOf (",");
			// A line with fewer than three commas is skipped; a non-numeric number field throws
			// NumberFormatException out of this method.
			if (i == -1) continue;
			int line = Integer.parseInt (s.substring (0, i));

			int j = s.indexOf (",", i + 1);
			if (j == -1) continue;
			int offset = Integer.parseInt (s.substring (i + 2, j));

			i = s.indexOf (",", j + 1);
			if (i == -1) continue;
			int block = Integer.parseInt (s.substring (j + 2, i));

			// Field data is the rest of the line, so it may itself contain commas.
			String fieldD = s.substring (i + 2);

			// Only the block and field data are stored in the row.
			Entry e = new Entry (block, fieldD);
			es.add(e);
		}

		//Add search table list and fire events
		searchTableModel.add (es);
		scrollScrollPaneToEnd ((JScrollPane)cardPanel.getVisibleCard());
	}

	//---------------------------------------------------------------
	/**
	 * Method called when user selects a row in the results
	 * table.
	 */
	//---------------------------------------------------------------
	public void valueChanged(ListSelectionEvent e)
	{
		// The row is read from whichever table is currently shown; both share the model, so the
		// index means the same row in either.
		boolean wrap = wrapFieldData.isSelected();
		int i;

		if (wrap)
			i = searchResults.getSelectedRow();
		else
			i = searchResultsUnwrapped.getSelectedRow();

		// Clearing the selection empties the record view.
		if (i == -1)			//no row selected
		{
			recordModel.clear();
			updateRecordView();
		}
		else
		{
			// getEntry reads through the sorted list when one exists, so the entry matches the row
			// the user sees.
			Entry entry = searchTableModel.getEntry(i);
			if (entry != null)
			{
				busyCursor();
				// In "marc" format the block is used as a start block; in any other format it is
				// passed to setRecord.
				if (recordModel.getFormat().equals("marc"))
					recordModel.setStartBlock(entry.getBlock());
				else
					recordModel.setRecord(entry.getBlock());
				updateRecordView();
				unbusyCursor();
			}
		}
	}

	/**
	 * Keeps the top visible row and the selected row when switching between the wrapped and
	 * unwrapped tables, whose row heights differ.
	 */
	private void swapWrapAndUnwrappedTables ()
	{
		boolean wrap = wrapFieldData.isSelected();
		if (wrap)
		{
			JScrollPane sp = (JScrollPane)cardPanel.getVisibleCard();
			// Finds the row at the top-left of the table being hidden, then that row's rectangle
			// in the table about to be shown.
			int r = searchResultsUnwrapped.rowAtPoint(sp.getViewport().getViewPosition());
			Rectangle rect = searchResults.getCellRect(r, 0, true);

			// The selection is copied before the card switch; since wrapFieldData already reflects
			// the new state, valueChanged reads the new table's selection.
			int s = searchResultsUnwrapped.getSelectedRow();
			if (s != -1)
			{
				searchResults.clearSelection();
				searchResults.addRowSelectionInterval(s, s);
			}

			cardPanel.showCard ("Wrapped");
			sp = (JScrollPane)cardPanel.getVisibleCard();
			// Scrolls the newly shown table so the same row sits at the top.
			sp.getViewport().setViewPosition(new Point ((int)rect.getX(), (int)rect.getY()));
		}
		else
		{
			JScrollPane sp = (JScrollPane)cardPanel.getVisibleCard();
			int r = searchResults.rowAtPoint(sp.getViewport().getViewPosition());
			Rectangle rect = searchResultsUnwrapped.getCellRect(r, 0, true);

			int s = searchResults.getSelectedRow();

			if (s != -1)
			{
				searchResultsUnwrapped.clearSelection();
				searchResultsUnwrapped.addRowSelectionInterval(s, s);
			}


			cardPanel.showCard ("Unwrapped");
			sp = (JScrollPane)cardPanel.getVisibleCard();
			sp.getViewport().setViewPosition(new Point ((int)rect.getX(), (int)rect.getY()));
		}
	}

	//---------------------------------------------------------------
	//                   protected methods
	//---------------------------------------------------------------
	//---------------------------------------------------------------
	/**
	 * Builds the search form, result tables and record view tabs.
	 */
	//---------------------------------------------------------------
	public void pack()
	{
		// One action serves Enter in the three text fields and the search button.
		AbstractAction searchAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				executeSearch();
			}
		};

		setLayout(new BorderLayout());
		fileLabel       = new JLabel ("    ");
		tagTextField = new iiitextfield(10);
		tagTextField.addActionListener(searchAction);

		MaskFormatter mf = null;

		try
		{
			// The mask "* " accepts one character of any kind followed by a literal space, with
			// space as placeholder, so the field holds a single subfield code; getSearchExpression
			// trims the trailing space.
			mf = new MaskFormatter ("* ");
			mf.setCommitsOnValidEdit (true);
			mf.setPlaceholderCharacter(' ');
		}
		catch (ParseException e)
		{
			// If the mask fails to parse, mf stays null and the field is built with no formatter.
			System.out.println ("caught an mask formatter parse exception");;
			System.out.println(e.getMessage());
		}

		tagSubField = new JFormattedTextField (mf);
		tagSubField.addActionListener(searchAction);

		searchField     = new iiitextfield(10);
		searchField.addActionListener(searchAction);

		// The panel and its text fields are switched to a monospaced font at the current style and
		// size.
		Font f = getFont();

		setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		searchField.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		tagTextField.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		tagSubField.setFont (new Font("monospaced", f.getStyle(), f.getSize()));


		matchBeginningXBox = new SierraJCheckBox();
		matchCaseXBox   = new SierraJCheckBox();

		wrapFieldData = new SierraJCheckBox();

		// The wrapping table gets the multiline renderer for field data; both tables report
		// selections to this panel.
		searchResults = new ResultTable(searchTableModel, true);
		searchResults.setRowSelectionAllowed(true);
		searchResults.setColumnSelectionAllowed(false);
		searchResults.getSelectionModel().addListSelectionListener(this);

		searchResultsUnwrapped = new ResultTable(searchTableModel, false);
		searchResultsUnwrapped.setRowSelectionAllowed(true);
		searchResultsUnwrapped.setColumnSelectionAllowed(false);
		searchResultsUnwrapped.getSelectionModel().addListSelectionListener(this);

		// The form is a grid: labels in column 0 and values in column 1, with a second label and
		// value pair in columns 2 and 3, over three rows.
		GridBagLayout gridbag = new GridBagLayout();
		JPanel        fm      = new JPanel (gridbag);

		computil.applyComponentOrientation (fm);

		GridBagConstraints labelConst = new GridBagConstraints();
		GridBagConstraints valConst   = new GridBagConstraints();

		labelConst.anchor = GridBagConstraints.LINE_START;
		labelConst.gridx  = 0;
		labelConst.ipadx  = 5;
		labelConst.ipady  = 0;

		valConst.anchor    = GridBagConstraints.LINE_START;
		valConst.gridx    = 1;
		valConst.ipadx    = 5;
		valConst.ipady    = 0;

		JLabel lab = computil.getJLabel ("Search Filename");

		fm.add(lab);
		gridbag.setConstraints(lab, labelConst);

		// The file label spans four columns; the width is set back to 1 right after because the
		// same constraints object is reused for later components.
		fm.add(fileLabel);

		//setConstraints and relevant methods in GridBagLayout are implemented
		//to make a copy of the constraints, so we'll just reuse constants over
		//and over again.
		valConst.gridwidth = 4;
		gridbag.setConstraints(fileLabel, valConst);
		valConst.gridwidth = 1;

		// The tag field, the sub-field label and the sub-field share one panel in the value
		// column.
		JPanel jp = new JPanel();
		jp.add(tagTextField);
		jp.add(computil.getJLabelFor("     S&ub-Field", tagSubField));
		jp.add(tagSubField);  

		fm.add(jp);
		labelConst.gridy = 1;
		valConst.gridy   = 1;

		lab = computil.getJLabelFor("&MARC Tag and Indicators", tagTextField);

		fm.add(lab);
		gridbag.setConstraints(lab, labelConst);

		fm.add(jp);
		gridbag.setConstraints(jp, valConst);
		labelConst.gridx = 2;
		valConst.gridx   = 3;


		jp = new JPanel();
		jp.add(computil.getJLabelFor("Se&arch String", searchField));
		jp.add(searchField);
		fm.add(jp);
		gridbag.setConstraints(jp, labelConst);

		jp = new JPanel();
		jp.add(matchCaseXBox);
		jp.add(computil.getJLabelFor("Mat&ch Case", matchCaseXBox));
		fm.add(jp);
		gridbag.setConstraints(jp, valConst);

		jp = new JPanel();
		jp.add(wrapFieldData);
		jp.add(computil.getJLabelFor("&Wrap Field Data", wrapFieldData));
		fm.add(jp);
		// The wrap box sits on the third row in column 1.
		valConst.gridx = 1;  
		valConst.gridwidth = 1;
		valConst.gridy = 2;
		gridbag.setConstraints(jp, valConst);
		// Toggling the box swaps the visible result table.
		wrapFieldData.addActionListener (new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				swapWrapAndUnwrappedTables();
			}
		});

		jp = new JPanel();
		jp.add(matchBeginningXBox);
		jp.add(computil.getJLabelFor("Match &Beginning of Sub-Field", matchBeginningXBox));
		fm.add(jp);
		valConst.gridx = 2;
		// The match-beginning box starts at column 2 on the third row and spans three columns.
		valConst.gridwidth = 3;  valConst.gridy = 2;
		gridbag.setConstraints(jp, valConst);

		JButton searchButton = computil.getJButton ("&Search");
		searchButton.addActionListener(searchAction);
		fm.add(searchButton);
		labelConst.gridx = 0;
		labelConst.gridy = 2;
		gridbag.setConstraints(searchButton, labelConst);

		// A blank label pads column 2 of the first row.
		labelConst.gridx = 2;
		labelConst.gridy = 0;
		JLabel jl = new JLabel ("        ");
		fm.add (jl);
		gridbag.setConstraints(jl, labelConst);

		// A leading FlowLayout keeps the form at its preferred size at the leading edge instead of
		// stretching it across the top.
		jp = new JPanel ( new FlowLayout(FlowLayout.LEADING));
		jp.add(fm);
		add(jp, BorderLayout.NORTH);
		// constructTabs must run before the split pane is built because it creates tabbedPane.
		constructTabs();

		cardPanel = new CardPanel();
		JScrollPane sp = new JScrollPane (searchResults);
		computil.applyComponentOrientation (sp);
		// Both result scroll panes disable horizontal scrolling; the unwrapped card is shown
		// first, matching the unchecked wrap box.
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		cardPanel.add(sp, "Wrapped");

		sp = new JScrollPane (searchResultsUnwrapped);
		computil.applyComponentOrientation (sp);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		cardPanel.add(sp, "Unwrapped");

		cardPanel.showCard ("Unwrapped");

		JSplitPane split = new JSplitPane (JSplitPane.VERTICAL_SPLIT, cardPanel, tabbedPane);
		computil.applyComponentOrientation (split);

		// A resize weight of .25 gives the result tables a quarter of any extra height and the
		// record tabs the rest.
		split.setResizeWeight (.25);
		add (split, BorderLayout.CENTER);
	}

	public void paint (Graphics g)
	{
		//the document tabs need a graphics context, so set them up on first paint
		if (updateRecordViewOncePainted == false)
		{
			// If no graphics context or plain text pane exists yet, the flag stays false and
			// set-up is tried again on the next paint.
			Graphics2D g2d = (Graphics2D)getGraphics();
			if (plainTextPane != null && g2d != null)
			{
				updateRecordViewOncePainted = true;

				StyledDocument doc = plainTextPane.getStyledDocument();
				// After the document tabs are built, updateRecordView reloads the record text so
				// it is shown with them.
				JLoadViewPanel.constructDocTabs(this, doc, g2d);
			
				updateRecordView();
			}
		}

		super.paint(g);
	}

	private void updateRecordView()
	{
		// Stays empty when the manager has no entry for the file, so the label shows only the
		// name.
		String sz = "";

		//getting file size
		JLoadManager.Entry entry = JLoadManager.getJLoadManager().
				getJLoadFileEntry(viewCommand.getDirectory(),
				recordModel.getFilename());

		if (entry != null)
		{
			Object[] args = new Object[1];
			args[0]       = entry.getByteSize();
			// Example: a size of 1234567 formats as " (1,234,567 bytes)".
			String f      = " ({0, number,#,###,### bytes})";
			sz            = MessageFormat.format(f,args);
		}

		//This may fail if running under windows and a backslash is used in the filename.
		String abrvName = recordModel.getFilename();
		// Keeps the text after the last "/"; when there is no "/", lastIndexOf gives -1 and the
		// whole name is kept.
		int i = abrvName.lastIndexOf("/");
		abrvName = abrvName.substring(i+1);

		fileLabel.setText("  " + abrvName + sz);

		computil.applyComponentOrientation (m_spVHex);
		computil.applyComponentOrientation (m_spHex);

		// Only the component for the current format is refreshed; the others keep older text until
		// their tab is chosen, which triggers a refresh through the change listener, and caret 0
		// returns the view to the top.
		if (recordModel.getViewFormat().equals("plain"))
		{
			plainTextPane.setText(recordModel.getText());
			plainTextPane.setCaretPosition(0);
		}
		else if (recordModel.getViewFormat().equals("hex"))
		{
			hexTextArea.setText(recordModel.getText());
			hexTextArea.setCaretPosition(0);
		}
		else if (recordModel.getViewFormat().equals("verified_hex"))
		{
			vhexTextArea.setText(recordModel.getText());
			vhexTextArea.setCaretPosition(0);
		}

	}

	public void startPanel()
	{
		// Rebuilds the form, tables and tabs through pack.
		pack();
	}

	private void doPrintResults()
	{
		// One header row plus one Vector per model row; e.g. two results give an array of length
		// 3.
		Vector [] table = new Vector [searchTableModel.getRowCount() + 1];

		table [0] = new Vector();
		table [0].add (searchTableModel.getColumnName(0));
		table [0].add (searchTableModel.getColumnName(1));
		table [0].add (searchTableModel.getColumnName(2));

		for (int i = 0; i < table.length - 1; i++)
		{
			table [i+1] = new Vector();
			table [i+1].add (searchTableModel.getValueAt (i, 0));
			table [i+1].add (searchTableModel.getValueAt (i, 1));
			table [i+1].add (searchTableModel.getValueAt (i, 2));
		}

		// Printed content is a filename line, a "Search Results:" heading, then each row Vector in
		// table order.
		milprintable mp = new milprintable()
		{
			public void addPrintData (List prtData)
			{
				milprinter.addLeftJustifiedLine 
					(m_String.getString("Filename:") + "  " +
					fileLabel.getText(), prtData);
				prtData.add (m_String.getString("Search Results:"));

				for (int i = 0; i < table.length; i++)
					prtData.add (table[i]);
			}
		};

		milprinter.getStandardPrinter().print (new PrintDoc (mp), true);
	}

	private void doPrintRecord()
	{
		milprintable mp = new milprintable()
		{
			public void addPrintData (List prtData)
			{
				milprinter.addLeftJustifiedLine
					(m_String.getString("Filename:") + "  " +
					fileLabel.getText(), prtData);
				// The record text is split into lines with tabs turned into spaces;
				// StringTokenizer skips empty tokens, so blank lines are not printed.
				StringTokenizer st = new StringTokenizer (
					recordModel.getText(), "\n");
				while (st.hasMoreTokens())
				{
					String s = st.nextToken();
					milprinter.addLeftJustifiedLine (s.replace('\t', ' '), prtData);
				}
			}
		};

		milprinter.getStandardPrinter().print (new PrintDoc (mp), true);
	}

	public void setupActions (iiiactionmanager actionMgr)
	{
		String n = "Close";
		String d = "&Close";
		// Closing clears the search command and pops this panel's card from jloadPanel; Alt+Q is
		// bound as its accelerator.
		closeAction = new iiiaction ("JLoadSearchClose",  d, n, null,
			"close_file.png")
		{
			public void actionPerformed  (ActionEvent e)
			{
				//clear the search command vector
				searchCommand.clear();
				jloadPanel.popCard();
			}
		};
		closeAction.putValue (iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_Q, KeyEvent.ALT_MASK));

		n = "Results";
		d = "&Print Results (Standard Printer)";
		printResultsAction = new iiiaction ("JLoadViewPrintResults", d, n, d,
			"print.png")
		{
			public void actionPerformed  (ActionEvent e)
			{
				doPrintResults();
			}
		};

		n = "Record";
		d = "P&rint Selected Record (Standard Printer)";
		printRecordAction = new iiiaction ("JLoadViewPrintRecord", d, n, d,
			"print.png")
		{
			public void actionPerformed  (ActionEvent e)
			{
				doPrintRecord();
			}
		};

		Vector searchMenu = new Vector();
		searchMenu.addElement ("Separator");
		searchMenu.addElement (printResultsAction.getID());
		searchMenu.addElement (printRecordAction.getID());
		searchMenu.addElement (closeAction.getID());
		// All three actions are registered in the file menu through the action manager.
		actionMgr.add (iiiactionmanager.FILE_MENU, printResultsAction, true);
		actionMgr.add (iiiactionmanager.FILE_MENU, printRecordAction, true);
		actionMgr.add (iiiactionmanager.FILE_MENU, closeAction, true);
	}

	public void removeActions (iiiactionmanager actionMgr)
	{
		// The close action is removed by its ID string, which must match the ID given when
		// closeAction is built; the print actions are removed by reference.
		actionMgr.remove ("JLoadSearchClose");
		actionMgr.remove (printResultsAction);
		actionMgr.remove (printRecordAction);
	}


	//---------------------------------------------------------------
	//                   local classes
	//---------------------------------------------------------------
	class Entry
	{
		/**
		 * One result row: the block number and matched field text, both fixed at construction.
		 */
		private String fieldData;
		private Integer block;

		Entry (int block, String fieldData)
		{
			this.block       = new Integer(block);
			this.fieldData   = fieldData;
		}

		public Integer getBlock()
		{
			return block;
		}

		public String getFieldData()
		{
			return fieldData;
		}
	}

	class SortedEntry
	{
		/**
		 * Holds the 1-based arrival position, so the Result column keeps each row's arrival number
		 * after sorting.
		 */
		Integer row;
		Entry   entry;

		SortedEntry (int row, Entry entry)
		{
			this.entry = entry;

			//Offset row number by one, because table model
			//indexes at 0 not 1

			this.row = new Integer (row + 1);
		}
	}

	class JLoadSearchTableModel extends BasicTableModel
	{
		/**
		 * entries keeps rows in arrival order; sortedEntries is null until the first sort and from
		 * then on is the order used for display.
		 */
		private ArrayList entries = new ArrayList();
		private ArrayList sortedEntries;

		public JLoadSearchTableModel()
		{
		}

		/**
		 * Once sorted, a new row is appended unsorted at the end of the sorted list as well.
		 */
		public synchronized void add (Entry e)
		{
			entries.add (e);
			if (sortedEntries != null)
				sortedEntries.add (new SortedEntry (entries.size() - 1, e));

			//Now tell the table about the added row.
			fireTableRowsInserted (entries.size() - 1, entries.size() - 1);
		}

		public synchronized void add (ArrayList es)
		{
			// Example: with 5 rows, adding 3 gives i=5 and j=8, so rows 5 to 7 are reported as
			// inserted.
			int i =  entries.size();
			entries.addAll (es);
			int j =  entries.size();
			if (sortedEntries != null)
				for (int k = i; k < j; k++)
					sortedEntries.add (new SortedEntry (k, (Entry)entries.get (k)));
			fireTableRowsInserted (i, j - 1);
		}

		/**
		 * Dropping the sort list means the next search shows rows in arrival order until sorted
		 * again.
		 */
		public synchronized void clear()
		{
			//reset sorted table
			sortedEntries = null;

			int s = entries.size();
			entries = new ArrayList();
			fireTableDataChanged();
		}

		public int getColumnCount()
		{
			return MAX_COLUMN;
		}

		public int getActualRowCount()
		{
			return entries.size();
		}

		public Entry getEntry (int row)
		{
			// An index at or past the row count returns null instead of throwing.
			if (row >= entries.size())
				return null;

			if (sortedEntries != null)
			{
				SortedEntry se = (SortedEntry)sortedEntries.get (row);
				return se.entry;
			}
			else
				return (Entry)entries.get (row);
		}

		/**
		 * Sorted, INDEX_COL returns the stored arrival number; unsorted, it returns row+1, e.g.
		 * blocks [7,3,9] sorted ascending by block show Result 2, 1, 3.
		 */
		public synchronized Object getActualValueAt (int row, int col)
		{
			Entry e;

			if (sortedEntries != null)
			{
				if (row >= sortedEntries.size())
					return null;

				SortedEntry se = (SortedEntry)sortedEntries.get (row);

				if (col == INDEX_COL)
					return se.row;
				else
					e = se.entry;
			}
			else
			{
				if (col == INDEX_COL)
					return new Integer (row + 1);	//array indexes from 0, lists index from 1

				e = (Entry)entries.get (row);
			}

			switch (col)
			{
				case BLOCK_COL:
					return e.getBlock();
				case FIELD_DATA_COL:
					return e.getFieldData();
				default:
					return " ";
			}
		}

		/**
		 * Compares Integer values for the result and block columns and Strings for field data; a
		 * descending sort swaps the two operands.
		 */
		class EntryComparator implements Comparator
		{
			int column;
			boolean ascending;

			EntryComparator (int column, boolean ascending)
			{
				this.column    = column;
				this.ascending = ascending;
			}

			Comparable getObj (Object o)
			{
				SortedEntry se = (SortedEntry)o;

				switch (column)
				{
					case INDEX_COL:
						return se.row;

					case BLOCK_COL:
						return se.entry.getBlock();

					case FIELD_DATA_COL:
						return se.entry.getFieldData();
				}

				// Any other column compares as equal empty strings.
				return "";
			}

			public int compare (Object o1, Object o2)
			{
				Comparable cobj1 = getObj (o1);
				Comparable cobj2 = getObj (o2);

				if (ascending)
					return cobj1.compareTo (cobj2);

				return cobj2.compareTo (cobj1);
			}

			/**
			 * Two comparators are equal when they sort on the same column, whatever the direction.
			 */
			public boolean equals (Object obj)
			{
				if (obj instanceof EntryComparator)
				{
					if (((EntryComparator)obj).column == column)
						return true;
				}

				return false;
			}
		}

		/**
		 * On the first call the sort list is built from the current rows, then sorted in place;
		 * Collections.sort is stable, so ties keep their prior order.
		 */
		protected synchronized boolean sortModel(int column, boolean ascending)
		{
			if (sortedEntries == null)
			{
				//create the sorted entries
				sortedEntries = new ArrayList();

				for (int i = 0; i < entries.size(); i++)
					sortedEntries.add (new SortedEntry (i, (Entry)entries.get (i)));
			}

			Comparator cmp = new EntryComparator (column, ascending);

			Collections.sort (sortedEntries, cmp);

			return true;
		}

		public String getColumnName(int col)
		{
			switch (col)
			{
				case INDEX_COL:
					return INDEX;
				case BLOCK_COL:
					return BLOCK;
				case FIELD_DATA_COL:
					return FIELD_DATA;
			}

			return " ";
		}

		//-----------------------------------------------------------
		//                     BasicTableModel overrides
		//-----------------------------------------------------------

		public Class getColumnClass(int col)
		{
			// The result and block columns are typed as Integer.
			if ((col == INDEX_COL) || (col == BLOCK_COL))
				return Integer.class;

			return String.class;
		}

		public float getColumnWeight (int col)
		{
			switch (col)
			{
				case INDEX_COL: return INDEX_WT;
				case BLOCK_COL: return BLOCK_WT;
				case FIELD_DATA_COL:return FIELD_DATA_WT;
			}

			// An unknown column gets a weight of 0.3f.
			return 0.3f;
		}
	}

	private class ResultTable extends BasicTable
	{
		/**
		 * Each table has its own renderers; the multiline renderer is used only when wrap is true.
		 */
		NumberRenderer	m_NumberRenderer = new NumberRenderer();
		JLoadSearchTableModel model;
		MultilineTableCellRenderer mlRenderer = new MultilineTableCellRenderer();
		boolean wrap;

		public ResultTable(JLoadSearchTableModel newModel, boolean wrap)
		{
			super(newModel);
			model = newModel;
		    this.wrap = wrap;
			Font f = getFont();
			setFont(new Font("monospaced", f.getStyle(), f.getSize()));
			mlRenderer.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		}

		/**
		 * Number columns use NumberRenderer; field data uses the multiline renderer only in the
		 * wrapping table, otherwise the default renderer.
		 */
		public TableCellRenderer getCellRenderer (int row, int column)
		{
			if ((column == INDEX_COL) || (column == BLOCK_COL))
				return m_NumberRenderer;
		else if ((column == FIELD_DATA_COL) && wrap)
				return mlRenderer;
			return super.getCellRenderer (row, column);
		}
	}
}
