/*
 * Runs offline circulation batch processing and lets the user view and delete offline (.rdy) files
 * and log files, all from one Swing panel. pack builds a row of three sub-panels above a shared
 * read-only summary area: one for processing parameters, one for offline files and one for log
 * files. Each sub-panel writes into that area and records the displayed file name through
 * setFileInSummary, which the Delete File button then reads. A document listener on the summary
 * text enables and disables the Print and Close actions, so setupActions must have created them
 * before the summary text changes.
 */
package com.taltalix.circ.batchprocess;

import com.taltalix.EOFactory;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BatchProcessingPanel extends iiipanel implements ActionListener, DocumentListener, milprintable
{
	/**
	 * Shared by all instances; used both for getString lookups and for %0-style formatting of
	 * user-facing text.
	 */
	private static milstring m_String = milstring.getInstance();
	private static String m_panelName = "Offline File Processing";

	private iiiaction m_PrintActn;	
	private iiiaction m_CloseActn;

	/**
	 * Guards pack so the components are built and the listeners attached only once.
	 */
	private boolean m_bPacked;

	/**
	 * Name of the file whose content the summary shows, or null until a View or Process All Files
	 * click sets it; the delete handler uses it.
	 */
	private String m_fileInSummary;

	private JPanel		m_upperPanel;
	private ParametersPanel	m_parametersPanel;
	private RDYPanel		m_rdyPanel;
	private CircbatchPanel	m_circbatchPanel;

	private JPanel		m_summaryPanel;
	private JTextArea		m_summaryArea;
	private JButton		m_deleteFile;

	/**
	 * Constructor for BatchProcessingPanel.
	 */
	public BatchProcessingPanel()
	{
		super(new BorderLayout());
	}

	/* (non-Javadoc)
	* @see com.taltalix.iiipanel#getName()
	*/
	public String getName()
	{
		return m_panelName;
	}

	/* (non-Javadoc)
	* @see com.taltalix.iiipanel#pack()
	*/
	public void pack()
	{
		// A repeated pack call returns here, so the listeners below are never registered twice.
		if (m_bPacked)
			return;

		m_bPacked = true;
		this.add(getUpperPanel(), BorderLayout.NORTH);
		this.add(getSummaryPanel(), BorderLayout.CENTER);

		// Must come after getSummaryPanel, which creates m_summaryArea; before that the field is
		// null.
		m_summaryArea.getDocument().addDocumentListener(this);
		m_deleteFile.addActionListener(this);

		m_deleteFile.setEnabled(true);
	}			

	/* (non-Javadoc)
	* @see com.taltalix.iiipanel#setupActions(com.taltalix.iiiactionmanager)
	*/
	public void setupActions(iiiactionmanager actionMgr)
	{
		// Created once and reused, so each setupActions and removeActions cycle adds and removes
		// the same action object.
		if (m_PrintActn == null)
		{
			m_PrintActn = new iiiaction("PrintTable", "&Print Report (Standard Printer)",
										"Print", "Print Report (Standard Printer)", "print.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					doPrint();
				}
			};

			// Ctrl+P triggers the print action.
			m_PrintActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		// Enabled only if the summary already has text; insertUpdate enables it once text arrives.
		boolean hasText = m_summaryArea != null && m_summaryArea.getText().length() > 0;
		m_PrintActn.setEnabled(hasText);

		if (m_CloseActn == null)
		{
			m_CloseActn = new iiiaction("Clear", "&Close",
										"Close", "Close", "close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					clearArea();
				}
			};
			// Alt+Q triggers Close, which only empties the summary area.
			m_CloseActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
		// Uses the same rule as Print: it is enabled only when the summary already holds text.
		m_CloseActn.setEnabled(hasText);
	}

	/* (non-Javadoc)
	* @see com.taltalix.iiipanel#removeActions(com.taltalix.iiiactionmanager)
	*/
	public void removeActions(iiiactionmanager actionMgr)
	{
		// The null checks let removeActions run safely before setupActions has ever created the
		// actions.
		if (m_PrintActn != null)
			actionMgr.remove(m_PrintActn);
		if (m_CloseActn != null)
			actionMgr.remove(m_CloseActn);
	}

	/* (non-Javadoc)
	* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	*/
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		// Only the Delete File button is routed here; each sub-panel handles its own buttons.
		if (src == m_deleteFile)
		{
			// Nothing has been viewed or processed yet, so there is no file to delete.
			if (getFileInSummary() == null)
			{
				return;
			}
			milmsgbox dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
			dlg.addMessage(m_String.format("Are you sure you want to delete file %0?", getFileInSummary()));
			Integer retVal = (Integer) dlg.showDialog(this);
			// A negative dialog result counts as refusal; any other value goes ahead with the
			// delete.
			if (retVal.intValue() < 0)
			{
				return;
			}

			// clearArea leaves m_fileInSummary unchanged, so the name is still available to the
			// branches below.
			clearArea();

			// Names ending in ".rdy" come from the offline file list and are deleted under
			// their shown name; any other name is a log file that must be mapped to its real
			// file first.
			if (getFileInSummary().endsWith(".rdy"))
			{
				milcircmainpanel.getMilcircProto().deleteCircbatchFile(getFileInSummary());
				// Reloads the offline list so the deleted name disappears and View is disabled if
				// the list is now empty.
				m_rdyPanel.refreshCombobox();
			}
			else
			{
				String file = getFileInSummary();
				// For example, the display name "3 ..." maps to "/msgfiles/circbatch.err.3".
				String realFileName = convertToRealName(file);
				milcircmainpanel.getMilcircProto().deleteCircbatchFile(realFileName);
				m_circbatchPanel.refreshCombobox();
			}
		}

	}

	/* (non-Javadoc)
	* @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	*/
	public void changedUpdate(DocumentEvent e)
	{
	}

	/* (non-Javadoc)
	* @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	*/
	public void insertUpdate(DocumentEvent e)
	{
		// Any insertion enables both actions; the text length is not checked here.
		if (m_summaryArea.getText() != null)
		{
			m_PrintActn.setEnabled(true);
			m_CloseActn.setEnabled(true);
		}
	}

	/* (non-Javadoc)
	* @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	*/
	public void removeUpdate(DocumentEvent e)
	{
		// A removal disables the actions only if it leaves the area empty, as clearArea's
		// setText("") does.
		if (m_summaryArea.getText() == null || m_summaryArea.getText().length() == 0)
		{
			m_PrintActn.setEnabled(false);
			m_CloseActn.setEnabled(false);
		}
	}

	/* (non-Javadoc)
	* @see com.taltalix.milprintable#addPrintData(java.util.List)
	*/
	public void addPrintData(List data)
	{
		// The printed report has a title, the current time and two blank entries, followed by one
		// entry per summary line.
		data.add(m_String.getString("Sierra Offline File Processing"));
		data.add(Calendar.getInstance().getTime().toString());
		data.add("\n");
		data.add("\n");

		// split drops trailing empty strings, so the newline appended after the last line adds no
		// blank entry at the end.
		String[] textArray = m_summaryArea.getText().split("\n");
		for (int i = 0; i < textArray.length; i++)
		{
			data.add(textArray[i]);
		}
	}

	/***********************************************
	 * Public methods
	 ***********************************************/
	public void clearArea()
	{
		// When the area held text, this fires removeUpdate, which disables Print and Close.
		m_summaryArea.setText("");
	}
	
	/**
	 * Re-queries the server for both file lists, for example after a processing run creates new
	 * log files.
	 */
	public void refresh()
	{
		m_rdyPanel.refreshCombobox();
		m_circbatchPanel.refreshCombobox();
	}



	/***********************************************
	 * PRIVATE STUFF
	 ***********************************************/

	private JPanel getUpperPanel()
	{
		// Each sub-panel's constructor builds its controls, and the two list panels fetch their
		// file lists from the server at that point.
		m_parametersPanel = new ParametersPanel();
		m_parametersPanel.startPanel();
		m_parametersPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("Set Parameters")),
										BorderFactory.createEmptyBorder(5,5,5,5)));

		m_rdyPanel = new RDYPanel();
		m_rdyPanel.startPanel();
		m_rdyPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("View Offline Files")),
										BorderFactory.createEmptyBorder(5,5,5,5)));

		m_circbatchPanel = new CircbatchPanel();
		m_circbatchPanel.startPanel();
		m_circbatchPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("View Log Files")),
										BorderFactory.createEmptyBorder(5,5,5,5)));

		// One row of three equal-width columns: parameters, offline files, log files.
		m_upperPanel = new JPanel(new GridLayout(1,3));
		m_upperPanel.add(m_parametersPanel);
		m_upperPanel.add(m_rdyPanel);
		m_upperPanel.add(m_circbatchPanel);

		return m_upperPanel;
	}

	private JPanel getSummaryPanel()
	{
		m_summaryArea = new JTextArea();
		// Read-only, so the summary changes only through the code in this class.
		m_summaryArea.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(m_summaryArea);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(m_String.getString("Summary")),
										BorderFactory.createEmptyBorder(5,5,5,5)));

		m_deleteFile = computil.getJButton("Delete File");

		m_summaryPanel = new JPanel(new GridBagLayout());
		// The scroll pane takes all extra space (weights 1,1, fill BOTH); the button sits beneath
		// it at its natural size.
		m_summaryPanel.add(scrollPane, new iiigbc(0,0,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH));
		m_summaryPanel.add(m_deleteFile, new iiigbc(0,1,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));


		return m_summaryPanel;
	}

	private String getFileInSummary()
	{
		return m_fileInSummary;
	}

	private void setFileInSummary(String s)
	{
		m_fileInSummary = s;
	}

	private void doPrint()
	{
		milprinter.getStandardPrinter().print(this);
	}

	/**
	 * Treats the text before the first space as a status number. For example, "0 ..." gives
	 * "circbatch.err", "12 ..." gives "/msgfiles/circbatch.err.12", and a name without a space is
	 * returned unchanged.
	 */
	private String convertToRealName(String filename)
	{
		int statNumIndex = filename.indexOf(" ");
		if (statNumIndex < 0)
		{
			return filename;
		}
		String statNum = filename.substring(0,statNumIndex);
		
		if (statNum.equals("0"))
		{
			return "circbatch.err";
		}
		else
		{
			return "/msgfiles/circbatch.err." + statNum;
		}
	}


	/***********************************************
	 * INNER CLASSES
	 ***********************************************/
	private class ParametersPanel extends iiipanel implements ActionListener
	{
		private static final String FINES_ASSESSED = "Assess Fines";
		private static final String HOLDS_PROCESSED = "Process Holds";
		private static final String WAIVE_BILLED_ITEM_CHARGES = "Waive Billed Item Charges";
		private static final String REDUCE_BILLED_ITEM_CHARGES = "Reduce Billed Item Charges";
		private static final String START = "Process All Files";

		/**
		 * Read once per panel with 'a' as the default; 'r' preselects Reduce, and any other value
		 * preselects Waive.
		 */
		private char im_billedItemAct = EOFactory.getEOChar("co_billed_item_act", 'a');

		private JCheckBox im_finesAssessed;
		private JCheckBox im_holdsProcessed;

		private JPanel im_radioButtonPanel;
		private ButtonGroup im_radioButtonGroup;
		private JRadioButton im_billsWaived;
		private JRadioButton im_billsReduced;

		private JButton im_start;

		private boolean im_bPacked = false;

		public ParametersPanel()
		{
			init();
		}

		private void init()
		{
			im_finesAssessed = computil.getJCheckbox(FINES_ASSESSED);
			im_finesAssessed.setSelected(true);
			im_holdsProcessed = computil.getJCheckbox(HOLDS_PROCESSED);
			im_holdsProcessed.setSelected(true);

			im_radioButtonPanel = new JPanel(new GridLayout(2, 1));
			im_radioButtonPanel.setBorder(BorderFactory.createEmptyBorder( 5, 0, 0, 0 ));
			im_radioButtonGroup = new ButtonGroup();
			im_billsWaived = computil.getJRadioButton(WAIVE_BILLED_ITEM_CHARGES);
			im_billsReduced = computil.getJRadioButton(REDUCE_BILLED_ITEM_CHARGES);
			if (im_billedItemAct == 'r')
				im_billsReduced.setSelected(true);
			else
				im_billsWaived.setSelected(true);
			// Grouping the two radio buttons makes them mutually exclusive, so exactly one stays
			// selected.
			im_radioButtonGroup.add(im_billsWaived);
			im_radioButtonGroup.add(im_billsReduced);
			im_radioButtonPanel.add(im_billsWaived);
			im_radioButtonPanel.add(im_billsReduced);

			im_start = computil.getJButton(START);

		}

		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;

			setLayout(new GridBagLayout());

			add(im_finesAssessed, new iiigbc(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(20,10,0,0),0,0));
			add(im_holdsProcessed, new iiigbc(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(10,10,0,0),0,0));
			add(im_radioButtonPanel, new iiigbc(0,2,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,10,0,10),0,0));

			// gridy 5 puts the start button below the three option rows, with rows 3 and 4 left
			// empty.
			add(im_start, new iiigbc(0,5,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

			im_start.addActionListener(this);
		}	
		
		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();

			if (src == im_start)
			{
				clearArea();
				// Set before the run so Delete afterwards targets "circbatch.err";
				// convertToRealName returns that name unchanged because it has no space.
				setFileInSummary("circbatch.err");

				// Only the Waive state is sent; because the radio buttons are grouped, false means
				// Reduce is selected.
				Hashtable ht = milcircmainpanel.getMilcircProto().processCircBatch(assessFines(), processHolds(), waiveBilledItemCharges());
				// A null status shows nothing. "ok" fills the summary, refreshes both lists and
				// checks for busy records. Any other status shows the server's message.
				String status = (String) ht.get("status");
				if (status != null)
				{
					if (status.equals("ok"))
					{
						clearArea();
						m_summaryArea.append(m_String.getString("Done processing all files.\nThere are messages to display.\nSelect the log file you would like to view from the dropdown."));
						refresh();
						String busies = (String) ht.get("busies");
						// "busies" must be a decimal integer string; a null or non-numeric value
						// makes Integer.valueOf throw.
						Integer num = Integer.valueOf(busies);
						if (num.intValue() > 0)
						{
							milmsgbox dlg = new milmsgbox(milmsgbox.WARNING_DIALOG);
							dlg.addMessage(m_String.getString("Record(s) in use by system. Please re-run this program at a later time to process the busy record(s)."));
							dlg.showDialog(BatchProcessingPanel.this);
						}
					}
					else
					{
						String message = (String)ht.get("message");
						milmsgbox dlg = new milmsgbox("Message");
						// The server's message is used as the lookup key for the displayed text.
						dlg.addMessage(m_String.getString(message));
						dlg.showDialog(BatchProcessingPanel.this);
					}
				}
			}
		}

		public boolean assessFines()
		{
			return im_finesAssessed.isSelected();
		}

		public boolean processHolds()
		{
			return im_holdsProcessed.isSelected();
		}

		public boolean waiveBilledItemCharges()
		{
			return im_billsWaived.isSelected();
		}

		public boolean reduceBilledItemCharges()
		{
			return im_billsReduced.isSelected();
		}

	}

	private class RDYPanel extends iiipanel implements ActionListener
	{
		private static final String VIEW = "View";
		private JButton im_view;
		private JComboBox im_combobox;
		private boolean im_bPacked = false;
		private String im_rdyFileOnView;

		public RDYPanel()
		{
			init();
		}

		private void init()
		{
			// Stays false when the server returns null or an empty vector, so View starts disabled
			// and a View click never reads an empty list.
			boolean comboboxHasStuff = false;

			im_combobox = new SierraJComboBox();
			im_combobox.setEditable(false);
			Vector v = milcircmainpanel.getMilcircProto().getRdyFiles();
			if (v != null)
			{
				for (Iterator it = v.iterator(); it.hasNext(); )
				{
					String item = (String)it.next();
					im_combobox.addItem(item);
					comboboxHasStuff = true;
				}
			}

			im_view = computil.getJButton(VIEW);

			if (comboboxHasStuff)
			{
				im_view.setEnabled(true);
			}
			else
			{
				im_view.setEnabled(false);
			}
		}

		/**
		 * Repeats init's loading, but first removes the old items so the list matches the server's
		 * current files.
		 */
		public void refreshCombobox()
		{
			boolean comboboxHasStuff = false;

			im_combobox.removeAllItems();
			Vector v = milcircmainpanel.getMilcircProto().getRdyFiles();
			if (v != null)
			{
				for (Iterator it = v.iterator(); it.hasNext(); )
				{
					String item = (String)it.next();
					im_combobox.addItem(item);
					comboboxHasStuff = true;
				}
			}

			if (comboboxHasStuff)
			{
				im_view.setEnabled(true);
			}
			else
			{
				im_view.setEnabled(false);
			}
		}

		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;

			setLayout(new GridBagLayout());

			add(im_combobox, new iiigbc(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(30,10,0,10),0,0));
			add(im_view, new iiigbc(0,1,1,1,0,1,GridBagConstraints.SOUTH,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

			// The listener is attached in pack, so View does nothing until the panel has been
			// packed.
			im_view.addActionListener(this);
		}	

		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();

			if (src == im_view)
			{
				clearArea();

				String rdyFile = (String) im_combobox.getSelectedItem();
				// Recorded before the content fetch, so Delete can target this file even if the
				// fetch returns null.
				setFileInSummary(rdyFile);

				// Offline file names are passed to the server as shown, with no name conversion.
				Vector v = milcircmainpanel.getMilcircProto().getContentOfCircbatchFile(rdyFile);

				if (v != null)
				{
					Iterator it = v.iterator();
					// The summary starts with the file name and a blank line, then one line per
					// content entry; addPrintData later splits it back into lines.
					m_summaryArea.append(rdyFile);
					m_summaryArea.append("\n");
					m_summaryArea.append("\n");

					while (it.hasNext())
					{
						String line = (String)it.next();
						m_summaryArea.append(line);
						m_summaryArea.append("\n");
					}
				}
			}
		}
	}

	private class CircbatchPanel extends iiipanel implements ActionListener
	{
		private static final String VIEW = "View";
		private JButton im_view;
		private JComboBox im_combobox;
		private boolean im_bPacked = false;
		private String im_circbatchFileOnView;

		public CircbatchPanel()
		{
			init();
		}

		private void init()
		{
			boolean comboboxHasStuff = false;
			im_combobox = new SierraJComboBox();
			im_combobox.setEditable(false);
			// Fetches the log file list, whose display names may carry a leading status number
			// that convertToRealName maps to a real path.
			Vector v = milcircmainpanel.getMilcircProto().getCircbatchFiles();
			if (v != null)
			{
				for (Iterator it = v.iterator(); it.hasNext(); )
				{
					String item = (String)it.next();
					im_combobox.addItem(item);
					comboboxHasStuff = true;
				}
			}

			im_view = computil.getJButton(VIEW);

			if (comboboxHasStuff)
			{
				im_view.setEnabled(true);
			}
			else
			{
				im_view.setEnabled(false);
			}
		}

		/**
		 * Same pattern as the offline list: clear the items, reload from the server, and enable
		 * View only if at least one item arrived.
		 */
		public void refreshCombobox()
		{
			boolean comboboxHasStuff = false;

			im_combobox.removeAllItems();
			Vector v = milcircmainpanel.getMilcircProto().getCircbatchFiles();
			if (v != null)
			{
				for (Iterator it = v.iterator(); it.hasNext(); )
				{
					String item = (String)it.next();
					im_combobox.addItem(item);
					comboboxHasStuff = true;
				}
			}

			if (comboboxHasStuff)
			{
				im_view.setEnabled(true);
			}
			else
			{
				im_view.setEnabled(false);
			}
		}

		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked = true;

			setLayout(new GridBagLayout());

			add(im_combobox, new iiigbc(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(30,10,0,10),0,0));
			add(im_view, new iiigbc(0,1,1,1,0,1,GridBagConstraints.SOUTH,GridBagConstraints.NONE, new Insets(5,5,5,5),0,0));

			// The listener is attached only here, so View responds only after pack.
			im_view.addActionListener(this);
		}	

		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();

			if (src == im_view)
			{
				clearArea();

				String circbatchFile = (String) im_combobox.getSelectedItem();
				// Stores the displayed name rather than the real path; the delete handler converts
				// it again.
				setFileInSummary(circbatchFile);

				// The server is queried by the real path, while the summary header below shows the
				// displayed name.
				String realFileName = convertToRealName(circbatchFile);

				Vector v = milcircmainpanel.getMilcircProto().getContentOfCircbatchFile(realFileName);
				// When the server returns null, the summary stays empty but the displayed name is
				// still recorded for Delete.
				if (v != null)
				{
					Iterator it = v.iterator();
					m_summaryArea.append(circbatchFile);
					m_summaryArea.append("\n");
					m_summaryArea.append("\n");

					while (it.hasNext())
					{
						String line = (String)it.next();
						m_summaryArea.append(line);
						m_summaryArea.append("\n");
					}
				}
			}
		}
	}

}
