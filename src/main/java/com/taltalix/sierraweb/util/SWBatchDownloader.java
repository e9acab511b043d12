/*
 * Collects the files of one batch in a private temporary directory and, when finished, lets the
 * user save them. Callers write their files into the directory returned by getDir and then call
 * finishDownload once. An empty directory is deleted without asking, a single file is copied to
 * the chosen target, and two or more entries are packed into one zip archive. After a save the
 * directory is removed, but when the user cancels the dialog it stays in place.
 */
package com.taltalix.sierraweb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

public class SWBatchDownloader {

	private String batchName;

	private File tmpDir;

	public SWBatchDownloader (String batchName) {
		super();
		this.batchName = batchName;
		try {
			// createTempFile only reserves a unique name; deleting that file and calling mkdir
			// turns the same path into a directory. If any step throws, the trace is printed and
			// tmpDir may not point at a usable directory.
			tmpDir = File.createTempFile(batchName, ".dir");
			tmpDir.delete();
			tmpDir.mkdir();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File getDir() {
		return this.tmpDir;
	}

	public boolean finishDownload () throws IOException {
		File[] fList = this.tmpDir.listFiles();
		if (fList.length == 0) {
			// ...delete empty dir and proceed back to the GUI...
			FileUtils.deleteDirectory(this.tmpDir);
			return false;
		}
		else if (fList.length == 1) {
			// Ask where to save data...
			JFileChooser chooser = new JFileChooser();
			// The single file's own temporary name is offered as the default save name.
			chooser.setSelectedFile(new File(fList[0].getName()));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(null)) {
				// Copy the single file and delete tmpDir...
				FileOutputStream fos = new FileOutputStream(chooser.getSelectedFile());
				FileUtils.copyFile(fList[0], fos);
				fos.close();
				FileUtils.deleteDirectory(this.tmpDir);
				return true;
			}
			else {
				// On cancel the temporary directory and its files are kept, so the batch is not
				// lost.
				return false;
			}
		}
		else {
			// Ask where to save data...
			JFileChooser chooser = new JFileChooser();
			// The batch name is proposed as it is, with no ".zip" suffix added.
			chooser.setSelectedFile(new File(this.batchName));
			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(null)) {
				// Write out zip file and delete tmpDir...
				FileOutputStream fos = new FileOutputStream(chooser.getSelectedFile());
				ZipOutputStream zos = new ZipOutputStream(fos);
				for (File f : fList) {
					// Only top-level files are archived, each under its bare name; subdirectories
					// and their contents are skipped.
					if (!f.isDirectory()) {
						ZipEntry e = new ZipEntry(f.getName());
						zos.putNextEntry(e);
						FileUtils.copyFile(f, zos);
						zos.closeEntry();
					}
				}
				zos.close();
				FileUtils.deleteDirectory(this.tmpDir);
				return true;
			}
			else {
				return false;
			}
		}
	}

}
