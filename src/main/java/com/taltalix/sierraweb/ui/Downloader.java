package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.core.ClientAgent;

import java.io.File;

import javax.swing.JFileChooser;

public class Downloader {


	/**
	 * Opens a JFileChooser so the user can select the name and location for the downloaded file,
	 * then allows the client to download the file. 
	 * @param downloadFile File to be downloaded by the client, also used as a guess for the user's selection.
	 * @return null if the user cancels, otherwise a java.io.File for the selection.
	 */
	public File prepareToDownload(File downloadFile) {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(downloadFile);
		// Any result other than approve, including closing the dialog, counts as cancel and
		// returns null.
		if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(null)) {
			// cancelled!
			return null;
		}
		
		// user selected, allow the client to download the file
		ClientAgent.getCurrentInstance().allowDownload(downloadFile.getName());
		
		// The download is allowed under the original file's name even if the user picked another
		// name; the selection is only returned.
		return chooser.getSelectedFile();
	}

}
