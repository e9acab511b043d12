/*
 * Shows a modal-style form that fills one review file with record keys read from a text file the
 * user picks. run() builds a Panel, shows it in a dialog, and once show returns it releases the
 * review file's busy state and refreshes the manager panel. Inside the Panel, Choose File scans
 * the file with RecordKeyLineProcessor into the key list, capped at the review file's record
 * limit. Import then empties the review file and stores the listed keys, marking the file in
 * progress before the keys are added and complete after. The Import button is enabled only while
 * both a name and at least one key are present.
 */
package com.taltalix.bool;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.io.LineProcessor;
import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJPanel;
import com.taltalix.SierraJScrollPane;
import com.taltalix.SierraJTextField;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModelField;
import com.taltalix.editoptions;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.user;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ImportRecords implements Runnable
{
	private final boolmanagerPanel boolManagerPanel;
	private final boolfile file;
	
	static boolean isAvailable() {
		return true;
	}
	
	ImportRecords(boolmanagerPanel boolManagerPanel, boolfile file)
	{
		this.boolManagerPanel = boolManagerPanel;
		this.file = file;
	}
	
	/**
	 * Both steps after show() run whether the user imported or cancelled, so the review file is
	 * always released and redrawn.
	 */
	public void run()
	{
		final iiipanel panel = new Panel(file);
		final String dialogTitle = i18nFormat("Import Records (into review file #%0)", file.getIndex());
		final iiidialog dialog = iiidialog.createDialog(panel, boolManagerPanel, dialogTitle, true);
		dialog.pack();
		dialog.show();
		file.unbusy(boolManagerPanel);
		boolManagerPanel.updateNow(file);
	}
	
	/**
	 * Holds all the dialog's state: the name field, the record type selector and the list of keys
	 * that Import will store.
	 */
	private static class Panel extends iiipanel
	{
		private final boolfile reviewFile;
		private final SierraJTextField nameFld;
		private SierraPopComboBox rectypeSelector;
		private final JList recordKeyList;
		private final JButton importButton;
		
		private Panel(boolfile reviewFile)
		{
			super(new BorderLayout());
			this.reviewFile = reviewFile;
			final SierraJPanel contentPanel = new SierraJPanel(new GridBagLayout());
			final Insets insets = new Insets(3, 2, 3, 2);
			nameFld = new SierraJTextField(40);
			contentPanel.add(nameFld, new iiigbc(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			contentPanel.add(computil.getJLabelFor("Revie&w File Name: ", nameFld), new iiigbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
			// Must run before the next line, which reads the selector this call assigns.
			createRecordTypeSelector();
			contentPanel.add(rectypeSelector.asComponent(), new iiigbc(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			contentPanel.add(computil.getJLabelFor("Store Record T&ype:", rectypeSelector.asComponent()), new iiigbc(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
			contentPanel.add(buttonFor("Choose &File", new Runnable() {
				public void run() { importFile(); }
			}), new iiigbc(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
			contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			add(contentPanel, BorderLayout.NORTH);
			recordKeyList = new JList();
			recordKeyList.setVisibleRowCount(5);
			add(new SierraJScrollPane(recordKeyList), BorderLayout.CENTER);
			final SierraJPanel controlPanel = new SierraJPanel(new FlowLayout(FlowLayout.TRAILING));
			importButton = buttonFor("Import", new Runnable() {
				public void run() {
					importRecords();
					closeWindow();
				}
			});
			controlPanel.add(importButton);
			controlPanel.add(buttonFor("Cancel", new Runnable() {
				public void run() { closeWindow(); }
			}));
			add(controlPanel, BorderLayout.SOUTH);
			// Any edit to the name, including one that clears it, re-evaluates whether Import may
			// be pressed.
			nameFld.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) { updateImportEnabled(); }
				public void insertUpdate(DocumentEvent e) { updateImportEnabled(); }
				public void removeUpdate(DocumentEvent e) { updateImportEnabled(); }
			});
			// The new JList starts with an empty model, so this first call leaves Import disabled
			// until a file has supplied keys.
			updateImportEnabled();
		}
		
		/**
		 * Builds the selector from the primary record types, leaving out VOLUME, with entry 0
		 * selected at first.
		 */
		private void createRecordTypeSelector()
		{
			final DefaultPopModel rectypeModel = new DefaultPopModel();
			final Iterable<RecordType> rectypes = editoptions.sharedInstance().getPrimaryRecsList(true);
			for (RecordType rectype : rectypes) {
				if (rectype == RecordType.VOLUME) {
					continue;
				}
				rectypeModel.add(new RecordTypeEntry(rectype));
			}
			if (AppContext.isWebSkin()) {
				rectypeSelector = new SWPopComboBox();
			}
			else {
				rectypeSelector = new PopComboBox();
			}
			rectypeSelector.asComponent().setEditable(false);
			rectypeSelector.setDisplayMode(PopModelField.DESC);
			rectypeSelector.setPopModel(rectypeModel, 0);
		}
		
		private JButton buttonFor(/*I18N*/String label, final Runnable action)
		{
			final JButton button = computil.getJButton(label);
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) { action.run(); }
			});
			return button;
		}
		
		private void updateImportEnabled()
		{
			importButton.setEnabled(nameFld.getText().length() > 0
					&& recordKeyList.getModel().getSize() > 0);
		}
		
		/**
		 * With no usable record type it returns before any file dialog opens. Each successful read
		 * replaces the whole list, so keys from an earlier file are dropped, not merged. Any
		 * failure is printed to standard output and leaves the current list unchanged.
		 */
		private void importFile()
		{
			RecordType rectype = null;
			Object entry = null;
			if (AppContext.isWebSkin()) {
				rectype = RecordType.getRecordType(rectypeSelector.getSelectedCode());
			}
			else {
				// The desktop selector exposes the chosen entry object rather than a code, so the
				// record type comes from the RecordTypeEntry below.
				entry = ((PopComboBox)rectypeSelector).getSelectedEntry();
			}
			if (entry instanceof RecordTypeEntry) {
				rectype = ((RecordTypeEntry)entry).rectype;
			}
			if (rectype == null) {
				return;
			}
			try {
				File file = chooseFile(this);
				if (file != null) {
					final DefaultListModel listModel = new DefaultListModel();
					final Iterable<RecordKey> recordKeys =
						Files.readLines(file, Charsets.UTF_8, new RecordKeyLineProcessor(rectype));
					// Keys past getMaxRecords() are dropped without notice; with a limit of 3 and
					// 5 keys found, only the first 3 are listed.
					for (RecordKey recordKey : Iterables.limit(recordKeys, reviewFile.getMaxRecords())) {
						listModel.addElement(recordKey);
					}
					recordKeyList.setModel(listModel);
					// The list model was swapped, not edited, so the Import state is recomputed by
					// hand here.
					updateImportEnabled();
				}
			}
			catch (Throwable t) {
				System.out.println("Caught " + t);
				t.printStackTrace(System.out);
			}
		}
		
		/**
		 * Returns null when the user closes or cancels the chooser, which importFile treats as
		 * doing nothing.
		 */
		private File chooseFile(Component dialogOwner) throws Exception
		{
			final JFileChooser fileChooser = new SierraJFileChooser();
			fileChooser.setDialogTitle(i18nString("Select file"));
			fileChooser.setMultiSelectionEnabled(false);
			int selectedOption = fileChooser.showDialog(this, "Load");
			if (selectedOption == JFileChooser.APPROVE_OPTION) {
				return fileChooser.getSelectedFile();
			}
			return null;
		}
		
		/**
		 * Order matters: the review file is emptied and marked IN_PROGRESS before keys are added,
		 * then marked COMPLETE with the same name and the current user's initials.
		 */
		private void importRecords()
		{
			final BoolManager boolManager = boolmanagerPanel.getBoolManager();
			boolManager.emptyReviewFile(reviewFile.getIndex());
			boolManager.updateInformation(reviewFile.getIndex(), nameFld.getText(),
					user.getCurrentUser().getInitials(), ReviewFile.Status.IN_PROGRESS);
			final ListModel listModel = recordKeyList.getModel();
			final List<RecordKey> recordKeys = Lists.newArrayListWithCapacity(listModel.getSize());
			for (int i = 0, cnt = listModel.getSize(); i < cnt; i++) {
				recordKeys.add((RecordKey) listModel.getElementAt(i));
			}
			boolManager.addToBoolSet(reviewFile.getIndex(), recordKeys);
			boolManager.updateInformation(reviewFile.getIndex(), nameFld.getText(),
					user.getCurrentUser().getInitials(), ReviewFile.Status.COMPLETE);
			AppContext.reloadPage();
		}
		
		/**
		 * Only hides the enclosing window; run() continues once the dialog's show returns.
		 */
		private void closeWindow()
		{
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null) {
				window.setVisible(false);
			}
		}
	}
	
	private static class RecordTypeEntry extends DefaultPopModel.Entry
	{
		private final RecordType rectype;
		
		private RecordTypeEntry(RecordType rectype)
		{
			super(rectype.getIdentifier(), rectype.getDisplay());
			this.rectype = rectype;
		}
	}
	
	/**
	 * Builds the key pattern from the record type's hash range. The pattern is the type identifier
	 * followed by as many digits as the first and last hash have. For an identifier "b" with
	 * hashes 100000 and 9999999 the pattern is b(\d{6,7}). With no hash range both bounds are 0,
	 * giving \d{1}, and only hash 0 is kept.
	 */
	private static class RecordKeyLineProcessor implements LineProcessor<Iterable<RecordKey>>
	{
		private final RecordType recordType;
		private final int firstHash;
		private final int lastHash;
		private final Pattern recordKeyPattern;
		private final List<RecordKey> recordKeys = Lists.newArrayList();
		
		private RecordKeyLineProcessor(RecordType recordType)
		{
			this.recordType = recordType;
			final RecordID.HashRange hashRange = RecordID.Utils.getHashRange(null, recordType);
			firstHash = hashRange != null ? hashRange.getFirstHash() : 0;
			int firstHashLen = String.valueOf(firstHash).length();
			lastHash = hashRange != null ? hashRange.getLastHash() : 0;
			int lastHashLen = String.valueOf(lastHash).length();
			String recordKeyRegex = firstHashLen == lastHashLen
					? String.format("%s(\\d{%d})", recordType.getIdentifier(), firstHashLen)
					: String.format("%s(\\d{%d,%d})", recordType.getIdentifier(), firstHashLen, lastHashLen);
			recordKeyPattern = Pattern.compile(recordKeyRegex);
		}
		
		public Iterable<RecordKey> getResult()
		{
			return recordKeys;
		}
		
		/**
		 * Each line may yield several keys because find() scans the whole line. A digit run longer
		 * than the pattern allows is cut at the maximum length. Matches whose number falls outside
		 * the hash range are skipped, and duplicates are kept. Returning true makes the reader
		 * continue to the end of the file.
		 */
		public boolean processLine(String line)
		{
			final com.taltalix.record2.RecordType recordType2 = RecordBridge.convertRecordType(recordType);
			final Matcher m = recordKeyPattern.matcher(line);
			while (m.find()) {
				int hash = Integer.parseInt(m.group(1));
				if (hash >= firstHash && hash <= lastHash) {
					recordKeys.add(new RecordKey(recordType2, hash, ""));
				}
			}
			return true;
		}
	}
	
	private static String i18nString(String s)
	{
		return milstring.getInstance().getString(s);
	}
	
	private static String i18nFormat(String fmt, Object... args)
	{
		return milstring.getInstance().format(fmt, args);
	}
}
