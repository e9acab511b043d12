/*
 * Swing panel for one JLoadCommand. The constructor sorts the command's XValues by a fixed name
 * table, splits them into main-section, debug-section and print lists, and registers the panel for
 * XValue and status events; pack then builds fields, an output-message area and buttons. Each
 * XValue change reruns updateAllXValuesSet to enable or disable the buttons. Execute and Test
 * validate the command, clear the output and run it through a CommandDialog; status events append
 * text to the capped output area and update the status bar. setupActions installs Print and Close
 * actions, which removeActions takes out again.
 */
package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JLoadCommandPanel extends iiipanel implements
		JLoadXValue.XValueListener, JLoadCommand.CommandStatusListener {
	/** String resources */
	public static final milstring m_String = milstring.getInstance();

	/**
	 * Character cap for the output area. After each status update commandStatusChanged cuts the
	 * oldest text, so 1,000,050 characters loses the first 50.
	 */
	public static final int MAX_DOC_LENGTH = 1000000;

	/**
	 * Each entry is a row, which getComponents casts to an ArrayList of one or two Components.
	 */
	private ArrayList xvalueComponents;
	/**
	 * Rows for XValues that were already set at construction, other than InputFile and OutputFile;
	 * only shown when debug is true.
	 */
	private ArrayList xvalueDebugComponents;
	/**
	 * Holds the XValues themselves, not their components, with the same membership as
	 * xvalueComponents; doPrint reads it.
	 */
	private ArrayList xvaluePrint;
	private JLoadPanel jloadPanel;
	private JLoadCommand command;
	private String process;

	private JButton showCommandButton;
	private JButton executeCommandButton;
	private JButton testCommandButton;
	private DancingBearDialog processDialog;
	private JTextArea statusMessages;

	/**
	 * When true, getButtonPanel adds a Show Command button and getXValueJPanel adds a section
	 * listing the already-set values.
	 */
	private boolean debug = false;

	/**
	 * This field is not null if the command has an XValue with the name of
	 * 'TrainingMode'. In this case, we will have to add a 'Test' button. Note
	 * that when the XValue's value is true at startup the execute button is
	 * never enabled.
	 */
	private JLoadXValue trainingModeXValue = null;

	/** Set to true only if training mode is set to true at startup */
	private boolean neverEnableExecute = false;

	/**
	 * Sort keys by XValue name for sortXValues; all keys are single letters a to q, so listed
	 * names come before unlisted ones, which get 'zzz' plus their label.
	 */
	private static HashMap sortHash = new HashMap();

	private iiiaction closeAction;
	private iiiaction printAction;

	static {
		sortHash.put("InputFile", "a");
		sortHash.put("OutputFile", "b");
		sortHash.put("Range", "c");
		sortHash.put("M2BTabSuffix", "d");
		sortHash.put("StartBlock", "e");
		sortHash.put("StopBlock", "f");
		sortHash.put("StartRecord", "g");
		sortHash.put("NumInputRecs", "h");
		sortHash.put("ErrCount", "i");
		sortHash.put("CreateElectricTransferLabelj", "j");
		sortHash.put("CreateElectricTransferLabel0", "k");
		sortHash.put("CreateElectricTransferLabel1", "l");
		sortHash.put("CreateElectricTransferLabel2", "m");
		sortHash.put("CreateElectricTransferLabel3", "n");
		sortHash.put("CreateElectricTransferLabel4", "o");
		sortHash.put("CreateElectricTransferLabel5", "p");
		sortHash.put("CreateElectricTransferLabel6", "q");
	}

	public JLoadCommandPanel(String process, JLoadCommand command,
			JLoadPanel jloadPanel) {
		super();

		this.jloadPanel = jloadPanel;
		this.command = command;
		this.process = process;

		// sortXValues sorts a copy, so the command's own list keeps its order.
		ArrayList xvalues = sortXValues(command.getXValues());

		computil.applyComponentOrientation(this);

		xvalueComponents = new ArrayList();
		xvalueDebugComponents = new ArrayList();
		xvaluePrint = new ArrayList();
		for (int i = 0; i < xvalues.size(); i++) {
			JLoadXValue xval = (JLoadXValue) xvalues.get(i);
			// TrainingMode never gets a field row; it only adds the Test button and, when 'true'
			// at construction, keeps Execute disabled for the life of the panel.
			if (xval.getName().equals("TrainingMode")) {
				// getButtonPanel will show a 'Test' button if a training
				// mode XValue is present
				trainingModeXValue = xval;
				if (trainingModeXValue.getValue().equals("true")) {
					neverEnableExecute = true;
				}
			} else {
				// Unset values go to the main section and the print list, and so do InputFile and
				// OutputFile even when set; every other set value goes only to the debug list.
				if (!xval.isValueSet()
						|| xval.getName().equals("InputFile")
						|| xval.getName().equals("OutputFile")) {
					xvalueComponents.add(xval.getComponent());
					xvaluePrint.add(xval);
				} else {
					xvalueDebugComponents.add(xval.getComponent());
				}
			}
		}
		command.addXValueListener(this);
		command.addCommandStatusListener(this);

		// Must come after the lists and trainingModeXValue are filled, since getXValueJPanel and
		// getButtonPanel read them.
		pack();
	}

	// called when any XValue of this command changes state
	public void XValueChanged(JLoadXValue.XValueChangedEvent e) {
		updateAllXValuesSet();
	}

	// enables or disables the buttons depending on whether all values are populated
	private void updateAllXValuesSet() {
		boolean allSet = true;

		// Show and Test simply follow the populated state. Execute is turned off whenever a value
		// is missing, but is turned on only if training mode was not 'true' at construction.
		if (command.areAllValuesPopulated()) {
			// Show and Test exist only in debug or training mode, hence the null checks;
			// executeCommandButton is always created by getButtonPanel, so pack must have run
			// first.
			if (showCommandButton != null) {
				showCommandButton.setEnabled(true);
			}
			if (testCommandButton != null) {
				testCommandButton.setEnabled(true);
			}
			if (!neverEnableExecute) {
				executeCommandButton.setEnabled(true);
			}
		} else {
			if (showCommandButton != null) {
				showCommandButton.setEnabled(false);
			}
			if (testCommandButton != null) {
				testCommandButton.setEnabled(false);
			}
			executeCommandButton.setEnabled(false);
		}
	}

	private void init() {
	}

	/**
	 * Stores the new buttons in fields, so updateAllXValuesSet works on whichever buttons this
	 * call created.
	 */
	private JPanel getButtonPanel() {
		JPanel cbox = new JPanel(new FlowLayout(FlowLayout.CENTER));

		if (debug) {
			showCommandButton = new JButton(m_String
					.getString("Show Command"));
			showCommandButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showCommand();
				}
			});
			cbox.add(showCommandButton);
		}

		if (trainingModeXValue != null) {
			testCommandButton = computil.getJButton("Te&st");
			testCommandButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The value is set back to 'false' as soon as executeCommand returns,
					// including when validation fails inside it, because executeCommand catches
					// InvalidCommandException.
					if (trainingModeXValue.getValue().equals("false")) {
						// We have to change the training mode setting from
						// false to true, execute the command, and then change
						// it back to false
						trainingModeXValue.setValue("true");
						executeCommand();
						trainingModeXValue.setValue("false");
					} else {
						// We can just execute it
						executeCommand();
					}
				}
			});
			cbox.add(testCommandButton);
		}

		if (command.getName().startsWith("load.")) {
			executeCommandButton = computil.getJButton("&Load");
		} else if (command.getName().contains("prep.batchintab")) {
			executeCommandButton = computil.getJButton("&Save");
		} else {
			executeCommandButton = computil.getJButton("&Start");
		}

		executeCommandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				executeCommand();
			}
		});
		cbox.add(executeCommandButton);

		// Applied here too, so a panel in 'true' training mode never shows Execute enabled, even
		// before the first updateAllXValuesSet.
		if (neverEnableExecute) {
			executeCommandButton.setEnabled(false);
		}

		return cbox;
	}

	/**
	 * Builds the whole layout, then calls updateAllXValuesSet so the button states match the
	 * values from the start.
	 */
	public void pack() {
		setLayout(new BorderLayout());

		JPanel xvaluespanel = getXValueJPanel();
		computil.applyComponentOrientation(xvaluespanel);

		statusMessages = new JTextArea();
		TitledBorder titb = new javax.swing.border.TitledBorder(
				new javax.swing.border.EtchedBorder(),
				m_String.getString("Output Messages"));
		statusMessages.setEditable(false);
		if (com.taltalix.AppContext.isWebSkin())
			statusMessages.putClientProperty("ajaxswing.shouldRenderInput",
					true);
		statusMessages.setBorder(new EmptyBorder(5, 5, 5, 5));
		Font f = statusMessages.getFont();
		// Keeps the current style and size but switches to the monospaced family.
		statusMessages.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		JScrollPane sp = new JScrollPane(statusMessages);
		computil.applyComponentOrientation(sp);
		
		sp.setBorder(titb);
		
		// Batch tab preparation commands get one vertically scrolling panel placed WEST with
		// horizontal scrolling off; other commands place the three parts straight into this panel.
		if (command.getName().contains("prep.batchintab")) {
			JPanel cmdPanel = new JPanel();
			computil.applyComponentOrientation(cmdPanel);
			cmdPanel.setLayout(new BorderLayout());
				cmdPanel.add(xvaluespanel, BorderLayout.NORTH);
				cmdPanel.add(sp, BorderLayout.CENTER);
				cmdPanel.add(getButtonPanel(), BorderLayout.SOUTH);
				
			JScrollPane cmdPanelsp = new JScrollPane(cmdPanel,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			add(cmdPanelsp, BorderLayout.WEST);
		} else {
			add(xvaluespanel, BorderLayout.NORTH);
				add(sp, BorderLayout.CENTER);
				add(getButtonPanel(), BorderLayout.SOUTH);
		}
		updateAllXValuesSet();
	}

	/**
	 * Shows the substituted command text. A range error returns without any message. An overwrite
	 * error asks the user, and on yes marks that XValue as permitted and runs the whole method
	 * again. Any other error is shown as a warning.
	 */
	private void showCommand() {
		try {
			String subCommand = command.getSubstitutedCommand();
			milmsgbox.doWarning(this, "Message", subCommand);
		} catch (JLoadCommand.InvalidCommandException e) {
			if (e.getCause() instanceof JLoadXValue.InvalidRangeException) {
				return;
			} else if (e.getCause() instanceof JLoadXValue.InvalidFileOverwriteException) {
				JLoadXValue xval = ((JLoadXValue.InvalidFileOverwriteException) e
						.getCause()).getSource();
				String m = xval.getValue()
						+ " "
						+ m_String
								.getString("already exists.\nAre you sure you want to overwrite it?");
				boolean isYes = milmsgbox.doYesNo(this, "Overwrite File", m);
				if (isYes) {
					xval.setUserPermitsOverwrite(true);
					showCommand();
				}
			} else {
				milmsgbox.doWarning(this, "Message", e.getMessage());
			}
		}
	}

	/**
	 * Validation comes first, so a rejected command leaves the previous output untouched; the area
	 * is cleared only just before CommandDialog runs. Errors are handled like in showCommand, with
	 * a retry of executeCommand after an overwrite is allowed.
	 */
	private void executeCommand() {
		try {
			command.validate();
			Document doc = statusMessages.getDocument();
			try {
				doc.remove(0, doc.getLength());
			} catch (javax.swing.text.BadLocationException e) {
				// too bad, just print a nice 'this should never happen'
				// message on console
				System.out
						.println("JLoadCommandPanel: caught a bad location exception while clearing the status field");
			}
			JLoadCommand.CommandDialog cd = new JLoadCommand.CommandDialog(
					command, this);
			cd.executeCommand();
		} catch (JLoadCommand.InvalidCommandException e) {
			if (e.getCause() instanceof JLoadXValue.InvalidRangeException) {
				return;
			} else if (e.getCause() instanceof JLoadXValue.InvalidFileOverwriteException) {
				JLoadXValue xval = ((JLoadXValue.InvalidFileOverwriteException) e
						.getCause()).getSource();
				String m = xval.getValue()
						+ " "
						+ m_String
								.getString("already exists.\nAre you sure you want to overwrite it?");
				boolean isYes = milmsgbox.doYesNo(this, "Overwrite File", m);
				if (isYes) {
					xval.setUserPermitsOverwrite(true);
					executeCommand();
				}
			} else {
				milmsgbox.doWarning(this, "Message", e.getMessage());
			}
		}
	}

	/*
	 * This is implementing the JLoadCommand's CommandStatusListener - it is
	 * called by JLoadCommand when a status update is ready. A status update
	 * consists of a status message and the id of the event
	 */
	public void commandStatusChanged(JLoadCommand.CommandStatusChangedEvent ce) {
		String maxDotString = "..........";
		int maxDotStringLen = maxDotString.length();
		Document doc = statusMessages.getDocument();
		try {
			String messages = (String) ce.getMessages();

			int lenPos = doc.getLength();

			if (messages.equals(".")) {
				// Remove the last 10 characters if they are all dots before
				// adding the next dot
				if (lenPos > (maxDotStringLen - 1)
						&& doc.getText(lenPos - maxDotStringLen,
								maxDotStringLen).equals(maxDotString)) {
					doc.remove(lenPos - maxDotStringLen, maxDotStringLen);
				}

			} else {
				// if it's not dot then remove all of the preceding dots
				while (lenPos > 0
						&& doc.getText(lenPos - 1, 1).equals(".")) {
					doc.remove(lenPos - 1, 1);
					lenPos = doc.getLength();
				}

			}

			if (messages.length() > 0) {
				doc.insertString(doc.getLength(), messages, null);
			}
			// Trimming from the front keeps the newest output once the cap is passed.
			if (doc.getLength() > MAX_DOC_LENGTH) {
				int i = doc.getLength() - MAX_DOC_LENGTH;
				doc.remove(0, i);
			}
		} catch (javax.swing.text.BadLocationException e) {
			// too bad, just print a nice 'this should never happen' message on
			// console
			System.out
					.println("JLoadCommandPanel: caught a bad location exception while updating the status field");
		}
		statusbar sbar = statusbar.getStatusBar(this);
		String stateString = "";
		// The three status IDs map to Running, Cancelling and Completed, and any other ID sets the
		// results tray to empty. Only cancelling and completion call suspendTimeout(false).
		if (ce.getID() == JLoadCommand.COMMAND_RUNNING) {
			stateString = m_String.getString("Running");
		} else if (ce.getID() == JLoadCommand.COMMAND_CANCELLING) {
			stateString = m_String.getString("Cancelling");
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);
		} else if (ce.getID() == JLoadCommand.COMMAND_COMPLETED) {
			stateString = m_String.getString("Completed");
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);
		}
		// The message tray is updated from the current progress for every event, whatever its ID.
		sbar.setMessageTray(ce.getCurrentProgress().getBriefMessage());
		sbar.setResultsTray(stateString);
	}

	private JPanel getXValueJPanel() {
		// This method returns a jpanel populated with all necessary XValues
		if (debug) {
			// In debug mode, the upper part holds the XValues not set yet,
			// and the lower part lists the values already set, which may be
			// interesting for debugging purposes

			JPanel rp = new JPanel(new BorderLayout());
			computil.applyComponentOrientation(rp);

			// getComponents puts the Process and Function rows ahead of the XValue rows, so in
			// debug mode both sections repeat them.
			JPanel panel = getComponents(xvalueComponents);
			JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEADING));
			jp.add(panel);
			rp.add(BorderLayout.NORTH, jp);

			JPanel debugPanel = getComponents(xvalueDebugComponents);
			jp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			jp.add(debugPanel);
			jp.setBorder(new TitledBorder("Debug Information"));
			rp.add(BorderLayout.SOUTH, jp);

			return rp;
		} else {
			// In non-debug mode, there's no need for a debug section
			JPanel panel = getComponents(xvalueComponents);
			computil.applyComponentOrientation(panel);
			JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEADING));
			computil.applyComponentOrientation(jp);
			jp.add(panel);
			return jp;
		}
	}

	/**
	 * Example: InputFile maps to 'a' and an unlisted value labelled 'Bar' becomes 'zzzBar', so
	 * InputFile comes first; two unlisted values sort by label. Collections.sort is stable, so
	 * equal keys keep the order of the input list.
	 */
	private ArrayList sortXValues(ArrayList xvalues) {
		ArrayList tmp = new ArrayList(xvalues);
		Comparator cmp = new Comparator() {
			public int compare(Object first, Object second) {
				JLoadXValue xa = (JLoadXValue) first;
				JLoadXValue xb = (JLoadXValue) second;
				String sa = (String) sortHash.get(xa.getName());
				String sb = (String) sortHash.get(xb.getName());
				if (sa == null) {
					sa = "zzz" + xa.getLabel();
				}
				if (sb == null) {
					sb = "zzz" + xb.getLabel();
				}
				return sa.compareTo(sb);
			}

			public boolean equals(Object o) {
				System.out.println("what does comparator equals mean in this context?");
				return true;
			}
		};
		Collections.sort(tmp, cmp);
		return tmp;
	}

	/**
	 * Grid row 0 holds Process and row 1 holds Function; list entry i goes to row i+2. A two-item
	 * row puts its label in column 0 and its value in column 1. Any other row places only its
	 * first component across both columns, and gridwidth is reset to 1 for the rows after it.
	 * GridBagLayout.setConstraints copies the constraints, so one object can be reused and changed
	 * between calls, and it may be called after add.
	 */
	private JPanel getComponents(ArrayList comps) {
		JLabel lab;
		GridBagLayout gridbag = new GridBagLayout();
		JPanel panel = new JPanel(gridbag);
		computil.applyComponentOrientation(panel);
		GridBagConstraints labelConst = new GridBagConstraints();
		GridBagConstraints valConst = new GridBagConstraints();

		labelConst.anchor = GridBagConstraints.LINE_START;
		labelConst.gridx = 0;
		labelConst.ipadx = 5;
		labelConst.ipady = 5;
		valConst.anchor = GridBagConstraints.LINE_START;
		valConst.gridx = 1;
		valConst.ipadx = 5;
		valConst.ipady = 5;

		lab = computil.getJLabel("Process");
		panel.add(lab);
		gridbag.setConstraints(lab, labelConst);
		lab = new JLabel(process);
		gridbag.setConstraints(lab, valConst);
		panel.add(lab);

		lab = computil.getJLabel("Function");
		panel.add(lab);
		labelConst.gridy = 1;
		valConst.gridy = 1;
		gridbag.setConstraints(lab, labelConst);
		// The printed report in doPrint uses getDescription as it stands, without this removal.
		lab = new JLabel(milstring.removeMnemonicIndicator(command.getDescription()));
		panel.add(lab);
		gridbag.setConstraints(lab, valConst);

		for (int i = 0; i < comps.size(); i++) {
			labelConst.gridy = i + 2;
			valConst.gridy = i + 2;
			ArrayList row = (ArrayList) comps.get(i);
			if (row.size() == 2) {
				gridbag.setConstraints((Component) row.get(0), labelConst);
				gridbag.setConstraints((Component) row.get(1), valConst);
				panel.add((Component) row.get(0));
				panel.add((Component) row.get(1));
			} else {
				labelConst.gridwidth = 2;
				gridbag.setConstraints((Component) row.get(0), labelConst);
				labelConst.gridwidth = 1;
				panel.add((Component) row.get(0));
			}
		}

		JPanel jp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jp.add(panel);

		return jp;
	}

	/**
	 * Returns null both when getManager throws IllegalArgumentException and when it finds no
	 * manager.
	 */
	private iiiactionmanager getActionManager() {
		iiiactionmanager actionMgr = null;

		try {
			actionMgr = iiiactionmanager.getManager(this);
		} catch (IllegalArgumentException e) {
			// We don't care - this should never happen.
		}

		if (actionMgr == null) {
			// If there is no actionmanager parent, we can't do anything, so
			// just return.
			return null;
		}

		return actionMgr;
	}

	/**
	 * Row 0 is the Name/Value header, row 1 the process, row 2 the function, then one row per
	 * print XValue; two XValues give five rows.
	 */
	private void doPrint() {
		ArrayList xvalues = sortXValues(xvaluePrint);
		Vector[] table = new Vector[xvalues.size() + 3];
		table[0] = new Vector(); // this is the command param table
		table[1] = new Vector(); // this is the process description row
		table[2] = new Vector(); // this is the function (command) description
									// row
		table[0].add(m_String.getString("Name")); // first row has Name/Value as column
											// heads
		table[0].add(m_String.getString("Value"));
		table[1].add(m_String.getString("Process"));
		table[1].add(process);
		table[2].add(m_String.getString("Function"));
		table[2].add(command.getDescription());
		for (int i = 0; i < xvalues.size(); i++) {
			JLoadXValue xval = (JLoadXValue) xvalues.get(i);
			table[i + 3] = new Vector(); // xvalue table starts at index 3
			table[i + 3].add(xval.getName()); // first value has xvalue name
			table[i + 3].add(xval.getPrintValue());
		}

		milprintable mp = new milprintable() {
			public void addPrintData(List prtData) {
				for (int i = 0; i < table.length; i++) {
					prtData.add(table[i]);
				}
				prtData.add(m_String.getString("Output Messages:")); // add the output
																// messages header
				StringTokenizer st = new StringTokenizer(statusMessages
						.getText(), "\n");
				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					milprinter.addLeftJustifiedLine(s.replace('\t', ' '),
							prtData);
				}
			}
		};

		milprinter.getStandardPrinter().print(new PrintDoc(mp), true);
	}

	/**
	 * Both action names end with the command's brief name, which lets removeActions find the Close
	 * action by name. Close clears the command and pops the card (Alt+Q); Print runs doPrint
	 * (Ctrl+P); Print is added to the File menu before Close.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		closeAction = new iiiaction("JLoadCommandClose_"
				+ command.getBriefName(), "&Close", "Close", "Close",
				"close_file.png") {
			public void actionPerformed(ActionEvent e) {
				command.clear();
				jloadPanel.popCard();
			}
		};

		closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
				KeyEvent.VK_Q, ActionEvent.ALT_MASK));

		printAction = new iiiaction("JLoadCommandPrint_"
				+ command.getBriefName(), "&Print (Standard Printer)", "Print",
				"Print (Standard Printer)", "print.png") {
			public void actionPerformed(ActionEvent e) {
				doPrint();
			}
		};

		printAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
				KeyEvent.VK_P, ActionEvent.CTRL_MASK));

		actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
	}

	/**
	 * printAction is removed as an object, so setupActions must have run first; Close is removed
	 * by its name.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(printAction);
		actionMgr.remove("JLoadCommandClose_" + command.getBriefName());
	}

	public void setAuthorization() {
		user.getCurrentUser();
	}

	public void setEnabled(boolean bEnabled) {
		super.setEnabled(bEnabled);
	}
}
