/*
 * Offers a file to the user through a dialog and, when Download is pressed, moves the file to a
 * name built from a base name and an extension. Under AjaxSwing the target comes from a
 * Downloader; otherwise the file is opened in the local browser by URL. preparationStarted creates
 * the label and button that preparationCompleted and preparationFailed later update on the event
 * thread, so those two calls must follow it. The setters return this so defaults can be chained.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.BrowserLauncher;
import com.taltalix.milmsgbox;
import com.taltalix.transferfiles.PCDownload;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

public class SWDownloadHandler {
	private JLabel exportFileMsg;
	private JButton exportFileButton;
	private JButton cancelButton;
	
	/**
	 * preparationStarted returns true only when the dialog result equals this value.
	 */
	private final int DOWNLOAD = 0;
	private String defaultDelimiter = "";
	private String defaultTitle = "Export";
	
	public SWDownloadHandler setDefaultDelimiter(String defaultDelimiter) {
		this.defaultDelimiter = defaultDelimiter;
		return this;
	}
	
	public SWDownloadHandler setDefaultTitle(String defaultTitle) {
		this.defaultTitle = defaultTitle;
		return this;
	}
	
	/**
	 * Under AjaxSwing the file is created in the client's temp directory and registered in the
	 * client's temp file list; otherwise the system temp directory is used. In both cases the file
	 * is deleted when the JVM exits.
	 */
	public File createTempFile(String prefix, String suffix) throws IOException {
		File tempFile;
		if (AjaxSwingManager.isAjaxSwingRunning()) {
			tempFile = File.createTempFile(prefix, suffix, new File(ClientAgent.getCurrentInstance().getInitData().getTempDirPath()));
			ClientAgent.getCurrentInstance().getTempFiles().add(tempFile.getCanonicalPath());
		} else {
			tempFile = File.createTempFile(prefix, suffix);
		}
		tempFile.deleteOnExit();
		return tempFile;
	}
	
	public void promptToDownload(JComponent parentPanel, String dialogTitle, String baseName,
								  String extension, String delimiter, File exportFileToDownload) {
		// Passing no download means the file is already complete, so the dialog opens ready with
		// Download enabled.
		downloadStarted(parentPanel, null, dialogTitle, baseName, extension, delimiter, exportFileToDownload);
	}
	
	public boolean preparationStarted(final Component parentPanel, boolean waitForDownload, String dialogTitle, final String baseName,
								   final String extension, final String delimiter, final Object exportFileToDownload, boolean wantCancelOption) {
		if (dialogTitle == null) {
			dialogTitle = defaultTitle;
		}
		final milmsgbox exportFileDialog = new milmsgbox(dialogTitle, milmsgbox.PLAIN_DIALOG);
		exportFileMsg = new JLabel("Preparing file for download...");
		exportFileDialog.addObjElement(exportFileMsg);
		exportFileButton = exportFileDialog.addOptButton("Download");
		if (wantCancelOption) {
			cancelButton = exportFileDialog.addOptButton("Cancel");
		}
		// While waiting, Download stays disabled until preparationCompleted enables it.
		if (!waitForDownload) {
			exportFileMsg.setText("Ready to download.");
		} else {
			exportFileButton.setEnabled(false);
		}
		
		exportFileDialog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equalsIgnoreCase("Download")) {
					browserDownload(exportFileToDownload, baseName, extension, delimiter);
				}
			}
		});
		
		Object action = exportFileDialog.showDialog(parentPanel);
		
		if (((Integer)action).intValue() == DOWNLOAD) {
			return true;
		}
		return false;
	}
	
	public void downloadStarted(JComponent parentPanel, PCDownload download, String dialogTitle, final String baseName,
								   final String extension, final String delimiter, final File exportFileToDownload) {
		// A non-null download is waited on and handed over as the object to fetch; otherwise the
		// file itself is passed. No Cancel option is offered.
		preparationStarted(parentPanel, download != null, dialogTitle, baseName,
				extension, delimiter, download == null ? exportFileToDownload : download, false);
	}
	
	public void preparationCompleted() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				exportFileMsg.setText("Ready to download.");
				exportFileButton.setEnabled(true);
				if (AjaxSwingManager.isAjaxSwingRunning()) {
					ClientAgent.getCurrentInstance().setUpdateBrowser(true);
				}
			}
		});
	}

	public void preparationFailed() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				exportFileMsg.setText("Failed to prepare file.");
				if (AjaxSwingManager.isAjaxSwingRunning()) {
					ClientAgent.getCurrentInstance().setUpdateBrowser(true);
				}
			}
		});
	}
	
	/**
	 * Any object that is not a PCDownload must be a File.
	 */
	public void browserDownload(Object f, String baseName, String extension, String delimiter) {
		if (f instanceof PCDownload) {
			browserDownload((PCDownload)f, baseName, extension, delimiter);
		} else {
			browserDownload((File)f, baseName, extension, delimiter);
		}
	}
	
	@SuppressWarnings("resource")
	private void browserDownload(PCDownload f, String baseName, String extension, String delimiter) {
		browserDownload(f.getFile(), baseName, extension, delimiter);
	}

	private void browserDownload(File f, String baseName, String extension, String delimiter) {
		// A null delimiter takes the default. A comma forces csv, a null extension becomes txt,
		// and an empty extension adds no dot. For example, base name "report" with extension "txt"
		// and delimiter "," gives "report.csv".
		if (delimiter == null) {
			delimiter = defaultDelimiter;
		}
		String sExtension = extension;
		String sDelimiter = delimiter;
		if (sDelimiter.equals(",")) {
			sExtension = "csv";
		}

		if (sExtension == null) {
			sExtension = "txt";
		}
		
		StringBuilder filename = new StringBuilder();
		filename.append(baseName);
		if (!sExtension.isEmpty()) {
			filename.append(".");
			filename.append(sExtension);
		}
		// This is a relative name, so outside AjaxSwing it resolves against the working directory.
		File tf = new File(filename.toString());
		
		@SuppressWarnings("resource")
		File newDownloadFile;
		if (AjaxSwingManager.isAjaxSwingRunning()) {
			newDownloadFile = new Downloader().prepareToDownload(tf);
		} else {
			newDownloadFile = tf;
		}
		
		if (newDownloadFile != null) {
			try {
				// delete returns false when nothing exists at the target, and in that case the
				// rename is skipped and the copy path runs. After a copy the source file is
				// removed.
				boolean success = newDownloadFile.delete() && f.renameTo(newDownloadFile);
				if (!success) {
					FileUtils.copyFile(f, newDownloadFile);
					f.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// After a failed copy the target is removed and no browser is opened.
				newDownloadFile.delete();
				return;
			}
		}

		if (newDownloadFile != null) {
			newDownloadFile.deleteOnExit();
		}
		
		if (!AjaxSwingManager.isAjaxSwingRunning()) {
			try {
				String url = newDownloadFile.toURL().toString();
				BrowserLauncher.openURL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
