package com.taltalix;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record2.RecordType;
import com.taltalix.resources.MessageKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.VerticalLayout;

public class BatchCheckinPanel extends iiipanel implements traversable {
	
	private final JPanel workPanel = new JPanel(new BorderLayout());
	private final JPanel waitPanel = new JPanel(new VerticalLayout());
	private DefaultComboBoxModel<ComboBoxEntry<ReviewFile>> reviewFileComboModel = new DefaultComboBoxModel<>();
	private DefaultComboBoxModel<ComboBoxEntry<NoticeMessage>> noticeMessageComboModel = new DefaultComboBoxModel<>();
	private JComboBox reviewFileSelector = new JComboBox<>(reviewFileComboModel);
	private JComboBox noticeMessageSelector = new JComboBox<>(noticeMessageComboModel);
	private JButton startBtn;
	private JButton cancelBtn;
	private final ResultDisplay resultDisplay = new ResultDisplay();
	
	private javax.swing.SwingWorker<Model, Object> modelLoader;
	private javax.swing.SwingWorker<JsonObject, JsonObject> progressTracker;
	
	
	private static class Model {
		
		private Iterable<ReviewFile> reviewFiles;
		private Iterable<NoticeMessage> noticeMessages;
		
		private Model(Iterable<ReviewFile> reviewFiles, Iterable<NoticeMessage> noticeMessages) {
			this.reviewFiles = reviewFiles;
			this.noticeMessages = noticeMessages;
		}
		
	}
	
	
	@Override
	public void pack() {
		setLayout(new BorderLayout());
		
		JPanel formPanel = new JPanel(new FormLayout());
		
		reviewFileSelector = new JComboBox<>(reviewFileComboModel);
		formPanel.add(computil.getJLabel("Review file:"));
		formPanel.add(reviewFileSelector);
		
		JButton viewNoticeMessage = computil.getJButton("View &Notice");
		noticeMessageSelector = new JComboBox<>(noticeMessageComboModel);
		noticeMessageSelector.addActionListener(e ->
			viewNoticeMessage.setEnabled(ComboBoxEntry.<NoticeMessage>selectedIn(noticeMessageSelector).filter(x -> x.id() > 0).isPresent())
		);
		viewNoticeMessage.addActionListener(e -> ComboBoxEntry.<NoticeMessage>selectedIn(noticeMessageSelector).ifPresent(message -> message.displayFor(this)));
		formPanel.add(computil.getJLabel("Hold cancellation notice:"));
		JPanel noticeRow = new JPanel(new BorderLayout());
		noticeRow.add(noticeMessageSelector, "Center");
		noticeRow.add(viewNoticeMessage, "After");
		formPanel.add(noticeRow);
		
		startBtn = computil.getJButton("P&rocess");
		startBtn.addActionListener(e -> startProcessing());
		cancelBtn = computil.getJButton("Cancel");
		cancelBtn.addActionListener(e -> {
			if (progressTracker != null)
				progressTracker.cancel(false);
			startBtn.setEnabled(true);
			cancelBtn.setVisible(false);
		});
		cancelBtn.setVisible(false);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(startBtn);
		buttonPanel.add(cancelBtn);
		formPanel.add(buttonPanel, FormLayout.SPAN);
		
		workPanel.add(formPanel, "North");
		workPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		waitPanel.add(computil.getJLabel("Loading data ..."));
		waitPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		waitPanel.add(progressBar);
	}
	
	
	@Override
	public void setupActions(iiiactionmanager actionMgr) {
		actionMgr.add(iiiactionmanager.FILE_MENU, resultDisplay.printAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, resultDisplay.clearAction, true);
	}


	@Override
	public void removeActions(iiiactionmanager actionMgr) {
		actionMgr.remove(resultDisplay.printAction);
		actionMgr.remove(resultDisplay.clearAction);
	}
	
	
	@Override
	public boolean enter() {
		if (modelLoader != null)
			modelLoader.cancel(true);
		modelLoader = new javax.swing.SwingWorker<Model, Object>() {
			@Override
			protected Model doInBackground() {
				Iterable<ReviewFile> reviewFiles = ReviewFileServiceMethods.allFilesThat(file ->
					file.size() > 0 &&
					file.status() != ReviewFile.Status.IN_PROGRESS &&
					file.recordType().orNull() == RecordType.ITEM
				);
				List<NoticeMessage> noticeMessages = new ArrayList<>();
				noticeMessages.add(new NoticeMessage(0, milstring.getInstance().getString("<none>"), ""));
				try {
					NoticeMessage.extractFrom(new defxparser("circtext", true).getGenrecdata(), noticeMessages);
				} catch (Throwable err) {
					System.err.println("Failed to parse circtext file: " + err);
					// keep only the "<none>" entry
					noticeMessages.subList(1, noticeMessages.size()).clear();
				}
				return new Model(reviewFiles, noticeMessages);
			}
			
			@Override
			protected void done() {
				try {
					Model model = get();
					
					reviewFileComboModel.removeAllElements();
					for (ReviewFile reviewFile : model.reviewFiles) {
						reviewFileComboModel.addElement(new ComboBoxEntry<>(reviewFile, String.format("%d. %s (%d)", reviewFile.id(), reviewFile.name().or(""), reviewFile.size())));
					}
					noticeMessageComboModel.removeAllElements();
					for (NoticeMessage noticeMessage : model.noticeMessages) {
						noticeMessageComboModel.addElement(new ComboBoxEntry<>(noticeMessage, noticeMessage.name()));
					}
					noticeMessageSelector.setSelectedIndex(0);
					
					showWorkPanel();
				} catch (Exception e) {
					System.err.println("Failed to retrieve data for batch check-in: " + e);
					if (!isCancelled()) {
						showWorkPanel();
					}
				}
			}
		};
		resultDisplay.removeFrom(workPanel);
		remove(workPanel);
		add(waitPanel, "Center");
		revalidate();
		repaint();
		if (AppContext.isWebSkin()) {
			AppContext.changeUpdateInterval(true);
			AppContext.getExecutor().submit(modelLoader);
		} else {
			modelLoader.execute();
		}
		return true;
	}
	
	private void showWorkPanel() {
		remove(waitPanel);
		add(workPanel, "Center");
		revalidate();
		repaint();
		if (AppContext.isWebSkin()) {
			AppContext.changeUpdateInterval(false);
			AppContext.refreshBrowser();
		}
	}
	
	
	@Override
	public boolean exit() {
		if (progressTracker != null && !progressTracker.isDone()) {
			milmsgbox dlg = new milmsgbox(new MessageKey("Still Processing"), 0);
			dlg.addMessage(new MessageKey("The batch check-in process is still running."));
			dlg.addMessage(new MessageKey("Cancel the process before exiting this function."));
			dlg.showDialog(this);
			return false;
		}
		return true;
	}
	
	
	private void startProcessing() {
		Optional<ReviewFile> ifReviewFile = ComboBoxEntry.selectedIn(reviewFileSelector);
		Optional<NoticeMessage> ifNoticeMessage = ComboBoxEntry.<NoticeMessage>selectedIn(noticeMessageSelector).filter(x -> x.id() > 0);
		if (confirmProcess(ifReviewFile, ifNoticeMessage)) {
			Request req = new Request("invoke_batch_checkin");
			req.put("reviewFile", ifReviewFile.map(ReviewFile::id).orElse(0).intValue());
			req.put("noticeMessage", ifNoticeMessage.map(NoticeMessage::id).orElse(0).intValue());
			Response response = ApplicationContext.Registry.lookup().sendRequest(req);
			String logFile = response.getString("logFile", "");
			String progressFile = response.getString("progressFile", "");
			String progress = response.getString("progress", "{}");
			Integer pid = null;
			try {
				JsonObject result = new JsonParser().parse(progress).getAsJsonObject();
				if (result.has("pid"))
					pid = result.getAsJsonPrimitive("pid").getAsInt();
			} catch (Exception e) {
				System.err.println("Failed to parse progress '" + progress + "': " + e);
			}
			if (pid != null && !progressFile.isEmpty()) {
				progressTracker = new ProgressTracker(pid, progressFile);
				JPanel resultPanel = resultDisplay.panel();
				resultDisplay.reset(logFile);
				workPanel.add(resultPanel, "Center");
				revalidate();
				repaint();
				if (AppContext.isWebSkin()) {
					AppContext.changeUpdateInterval(true);
					AppContext.getExecutor().submit(progressTracker);
				} else {
					progressTracker.execute();
				}
			}
		}
	}
	
	
	private boolean confirmProcess(Optional<ReviewFile> ifReviewFile, Optional<NoticeMessage> ifNoticeMessage) {
		milmsgbox dlg = new milmsgbox(new MessageKey("Check In Items?"), 1);
		JPanel panel = new JPanel(new VerticalLayout());
		milstring ms = milstring.getInstance();
		ifReviewFile.ifPresent(file -> panel.add(new SelectableLabel(ms.format("Review file: %0 (%1)", file.name().or("???"), file.size()))));
		panel.add(Box.createVerticalStrut(5));
		panel.add(new SelectableLabel(ms.getString("Items in this review file WILL BE CHECKED IN no matter what statuses or data they might contain.")));
		panel.add(new SelectableLabel(ms.getString("All the bookings, holds, and reserves will be removed.")));
		if (ifNoticeMessage.isPresent())
			panel.add(new SelectableLabel(ms.format("Hold cancellation notices will be generated using the \"%0\" message.", ifNoticeMessage.map(NoticeMessage::name).orElse("???"))));
		else
			panel.add(new SelectableLabel(ms.getString("Hold cancellation notices will NOT be generated.")));
		panel.add(new SelectableLabel(ms.getString("Fines and bills in the Patron record will NOT be updated.")));
		panel.add(Box.createVerticalStrut(5));
		panel.add(new SelectableLabel(ms.getString("Are you ABSOLUTELY CERTAIN you want to check in these items?")));
		dlg.addObjElement(panel);
		return (Integer) dlg.showDialog(this) == 0;
	}
	
	
	private class ProgressTracker extends javax.swing.SwingWorker<JsonObject, JsonObject> {
		
		private final Integer pid;
		private final String progressFile;
		
		private ProgressTracker(Integer pid, String progressFile) {
			this.pid = pid;
			this.progressFile = progressFile;
		}
		
		@Override
		public JsonObject doInBackground() {
			boolean sentInterrupt = false;
			JsonObject result = null;
			for (;;) {
				if (isCancelled() && !sentInterrupt) {
					Request req = new Request("cancel_batch_checkin");
					req.put("task_pid", String.valueOf(pid));
					ApplicationContext.Registry.lookup().sendRequest(req);
					sentInterrupt = true;
				}
				Request req = new Request("batch_checkin_progress");
				req.put("task_pid", pid.intValue());
				req.put("progressFile", progressFile);
				Response response = ApplicationContext.Registry.lookup().sendRequest(req);
				String progress = response.getString("progress", "{}");
				try {
					result = new JsonParser().parse(progress).getAsJsonObject();
					if (result.has("completed"))
						break;
					if (result.has("itemCount"))
						publish(result);
				} catch (Exception e) {
					System.err.println("Failed to parse progress '" + progress + "': " + e);
				}
				if (response.containsKey("died"))
					break;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) { }
			}
			return result;
		}
		
		@Override
		protected void process(List<JsonObject> results) {
			if (results.isEmpty())
				return;
			JsonObject result = results.get(results.size() - 1);
			resultDisplay.updateFrom(result);
		}
		
		@Override
		protected void done() {
			if (!isCancelled()) {
				try {
					resultDisplay.updateFrom(get());
				} catch (Exception e) {
					System.err.println("Failed to finish tracking progress: " + e);
				}
			}
			resultDisplay.finished();
			startBtn.setEnabled(true);
			if (AppContext.isWebSkin()) {
				AppContext.changeUpdateInterval(false);
				AppContext.refreshBrowser();
			}
		}
		
	}
	
	
	private class ResultDisplay implements milprintable {
		
		private JPanel panel;
		private JLabel currentItemLabel;
		private JLabel processingLabel;
		private JLabel finishedLabel;
		private SelectableLabel currentItemDisplay;
		private SelectableLabel itemCountDisplay;
		private JLabel checkinCountLabel;
		private SelectableLabel checkinCountDisplay;
		private JScrollPane resultPane;
		private JTextArea resultArea;
		private JButton viewBtn;
		private transient String logFile;
		
		private final iiiaction printAction = new PrintAction();
		private final iiiaction clearAction = new ClearAction();
		
		
		public void removeFrom(JPanel container) {
			if (panel != null)
				container.remove(panel);
		}
		
		
		public JPanel panel() {
			if (panel == null)
				buildPanel();
			return panel;
		}
		
		
		private void buildPanel() {
			panel = new JPanel(new BorderLayout());
			
			JPanel progressPanel = new JPanel(new FormLayout());
			
			JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
			processingLabel = computil.getJLabel("Processing");
			processingLabel.setFont(new Font(processingLabel.getFont().getName(), Font.BOLD, processingLabel.getFont().getSize() * 3 / 2));
			titlePanel.add(processingLabel);
			finishedLabel = computil.getJLabel("Items Processed");
			finishedLabel.setFont(new Font(finishedLabel.getFont().getName(), Font.BOLD, finishedLabel.getFont().getSize() * 3 / 2));
			finishedLabel.setVisible(false);
			titlePanel.add(finishedLabel);
			progressPanel.add(titlePanel, FormLayout.SPAN);
			
			currentItemDisplay = new SelectableLabel();
			currentItemLabel = computil.getJLabel("Current item:");
			progressPanel.add(currentItemLabel);
			progressPanel.add(currentItemDisplay);
			itemCountDisplay = new SelectableLabel();
			progressPanel.add(computil.getJLabel("Item count:"));
			progressPanel.add(itemCountDisplay);
			checkinCountLabel = computil.getJLabel("Item(s) checked in:");
			checkinCountDisplay = new SelectableLabel();
			progressPanel.add(checkinCountLabel);
			progressPanel.add(checkinCountDisplay);
			
			viewBtn = computil.getJButton("Vie&w Results");
			viewBtn.addActionListener(e -> {
				Request req = new Request("batch_checkin_results");
				req.put("logFile", logFile);
				Response response = ApplicationContext.Registry.lookup().sendRequest(req);
				resultArea.setText(Optional.ofNullable(response.getList("file")).map(
					lines -> String.join("\n", lines)
				).orElse(""));
				resultArea.setCaretPosition(0);
				resultPane.setVisible(true);
				printAction.setEnabled(true);
				BatchCheckinPanel.this.revalidate();
				BatchCheckinPanel.this.repaint();
			});
			viewBtn.setVisible(false);
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(viewBtn);
			progressPanel.add(buttonPanel, FormLayout.SPAN);
			
			panel.add(progressPanel, "First");
			
			resultArea = new JTextArea();
			resultArea.setEditable(false);
			resultPane = new JScrollPane(resultArea);
			resultPane.setVisible(false);
			panel.add(resultPane, "Center");
		}
		
		
		public void reset(String logFile) {
			this.logFile = logFile;
			panel.setVisible(true);
			currentItemDisplay.setText("");
			itemCountDisplay.setText("");
			checkinCountLabel.setVisible(false);
			checkinCountDisplay.setText("");
			checkinCountDisplay.setVisible(false);
			cancelBtn.setVisible(false);
			startBtn.setEnabled(true);
			viewBtn.setVisible(false);
			resultPane.setVisible(false);
			printAction.setEnabled(false);
			clearAction.setEnabled(false);
		}
		
		
		public void updateFrom(JsonObject result) {
			if (result.has("currentItem")) {
				int currentItem = result.getAsJsonPrimitive("currentItem").getAsInt();
				currentItemDisplay.setText(String.format("i%d", currentItem));
			}
			if (result.has("itemCount")) {
				int itemCount = result.getAsJsonPrimitive("itemCount").getAsInt();
				itemCountDisplay.setText(String.valueOf(itemCount));
			}
			if (result.has("checkinCount")) {
				int checkinCount = result.getAsJsonPrimitive("checkinCount").getAsInt();
				checkinCountDisplay.setText(String.valueOf(checkinCount));
				checkinCountLabel.setVisible(true);
				checkinCountDisplay.setVisible(true);
			}
			if (!result.has("completed")) {
				cancelBtn.setVisible(true);
				clearAction.setEnabled(true);
				startBtn.setEnabled(false);
				processingLabel.setVisible(true);
				finishedLabel.setVisible(false);
				currentItemLabel.setVisible(true);
				currentItemDisplay.setVisible(true);
			}
			revalidate();
			repaint();
		}
		
		
		public void finished() {
			cancelBtn.setVisible(false);
			viewBtn.setVisible(true);
			viewBtn.setEnabled(true);
			clearAction.setEnabled(true);
			startBtn.setEnabled(true);
			processingLabel.setVisible(false);
			finishedLabel.setVisible(true);
			currentItemLabel.setVisible(false);
			currentItemDisplay.setVisible(false);
			revalidate();
			repaint();
		}
		
		
		@Override
		public void addPrintData(List prtData) {
			Optional.ofNullable(resultArea).map(x -> x.getText().split("\n")).ifPresent(lines -> {
				for (String line : lines)
					prtData.add(Arrays.asList(new String[] {line}));
			});
		}
		
		
		private class PrintAction extends iiiaction {
			
			public PrintAction() {
				super("PrintTable", PRINT_STD, PRINT_NO_MNEMONIC, PRINT_STD_NO_MNEMONIC, "print.png");
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl P"));
				setEnabled(false);
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
				milprinter.getStandardPrinter().print(ResultDisplay.this);
			}
			
		}
		
		
		private class ClearAction extends iiiaction {
			
			public ClearAction() {
				super("Clear", CLOSE, CLOSE_NO_MNEMONIC, "close_file.png");
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
				setEnabled(false);
			}
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setEnabled(false);
				if (progressTracker != null)
					progressTracker.cancel(false);
				ResultDisplay.this.reset(null);
				ResultDisplay.this.panel.setVisible(false);
				BatchCheckinPanel.this.revalidate();
				BatchCheckinPanel.this.repaint();
			}
			
		}
		
	}
	
	
	private static class NoticeMessage {
		
		private final int id;
		private final String name;
		private final String content;
		
		
		private NoticeMessage(int id, String name, String content) {
			this.id = id;
			this.name = name;
			this.content = content;
		}
		
		
		public int id() {
			return id;
		}
		
		
		public String name() {
			return name;
		}
		
		
		public void displayFor(Component dialogOwner) {
			milmsgbox dlg = new milmsgbox(new MessageKey("Hold Cancellation Notice"), 5);
			JPanel p = new JPanel(new BorderLayout());
			p.add(new JLabel(name), "First");
			JTextArea contentViewer = new JTextArea(content.split("\n").length, 50);
			contentViewer.setEditable(false);
			contentViewer.setText(content);
			contentViewer.setCaretPosition(0);
			p.add(new JScrollPane(contentViewer), "Center");
			dlg.addObjElement(p);
			dlg.addOptButton(milmsgbox.Buttons.OK);
			dlg.showDialog(dialogOwner);
		}
		
		
		private static void extractFrom(genrecdata circtext, List<NoticeMessage> messages) {
			circtext.getRootNode().forEachRow((rowId, row) ->
				row.nodeAt(1).flatMap(genrecnode::ifLeafString).filter(
					noticeType -> noticeType.contains("drop hold")
				).ifPresent(noticeType -> {
					String content = row.nodeAt(2).map(
						contentNode -> contentNode.rows().map(
							contentRow -> contentRow.nodes().findFirst().flatMap(genrecnode::ifLeafString).map(
								(String line) -> i18nFor(line)
							)
						).filter(Optional::isPresent).map(Optional::get).collect(
							Collectors.joining("\n")
						)
					).orElse("");
					messages.add(new NoticeMessage(rowId.intValue() + 1, i18nFor(noticeType), content));
				})
			);
		}
		
	}
	
	
	private static String i18nFor(String s) {
		String[] translations = s.split("\u0001");
		if (translations.length == 1)
			return translations[0];
		String englishTranslation = null;
		for (String langTranslation : translations) {
			String[] pair = langTranslation.split("=", 2);
			String lang = pair.length == 2 ? pair[0] : "eng";
			String translation = pair.length == 2 ? pair[1] : pair[0];
			if (lang.equals(currentLanguage.get()))
				return translation;
			if (lang.equals("eng"))
				englishTranslation = translation;
		}
		return englishTranslation;
	}
	
	
	private static final Supplier<String> currentLanguage = new Supplier<String>() {
		
		private String language;
		
		@Override
		public String get() {
			if (language == null)
				language = ApplicationContext.Registry.lookup().getLanguage();
			return language;
		}
		
	};
	
	
	private static class ComboBoxEntry<T> {
		
		private final T delegate;
		private final String label;
		
		
		protected ComboBoxEntry(T delegate, String label) {
			this.delegate = delegate;
			this.label = label;
		}
		
		
		private T delegate() {
			return delegate;
		}
		
		
		@Override
		public String toString() {
			return label;
		}
		
		
		private static <V> Optional<V> selectedIn(JComboBox comboBox) {
			return Optional.ofNullable((ComboBoxEntry) comboBox.getSelectedItem()).map(
				entry -> (V) entry.delegate()
			);
		}
		
	}
	
}
