/*
 * Uploads files or streams to the server as blobs, computes an MD5 checksum, and turns the result
 * into DigitalItemBlob objects. It also saves or closes uploaded blobs and runs text and metadata
 * extraction. Each long operation is wrapped in a ProgressDialog.Task. The task is shown in a
 * ProgressDialog when the parent sits inside a Frame or Dialog; otherwise doTask and finishTask
 * run directly on the caller's thread. The caller reads the task's result or stored exception only
 * after that step returns.
 */
package com.taltalix.symposia;

import com.taltalix.DigiType;
import com.taltalix.ProgressDialog;
import com.taltalix.common.record.Record;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.EOUtils;
import com.taltalix.connect.RemoteByteStream;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Utility methods for Digitals
 */
public class BlobUtils {
	private BlobUtils() {
		// prevent instantiation
	}

	/**
	 * Returns null when the user cancels the file chooser or the upload does not complete. Throws
	 * UploadException when MD5 is unavailable or reading the file fails.
	 */
	static DigitalItemBlob uploadBlob(Component parent) throws DigitalItemBlob.UploadException {
		// upload a blob to the server
		// the UI is a ProgressDialog while the blob is uploaded
		// in the background

		BlobUploader uploader = new BlobUploader(parent);

		return uploader.upload();
	}


	/**
	 * Holds only the parent component, which is used to place the file chooser, error box and
	 * progress dialog.
	 */
	private static class BlobUploader {
		private Component im_parent;

		private BlobUploader(Component parent) {
			im_parent = parent;
		}

		private Component getParent() { return im_parent; }

		/**
		 * The order is: choose a file, upload it chunk by chunk while the digest is fed, check for
		 * an error, then check for completion, then build the blob. The error check comes first so
		 * that an I/O failure is reported to the caller rather than quietly discarded.
		 */
		private DigitalItemBlob upload() throws DigitalItemBlob.UploadException {
			File file = chooseFile();

			// A cancelled chooser returns before any request is sent, so nothing needs cleanup on
			// the server.
			if ( file == null )
				return null;

			// upload file to server

			MessageDigest digest = null;

			try {
				// The same MessageDigest instance is shared with the task, which updates it with
				// every chunk sent.
				digest = MessageDigest.getInstance("MD5");
			} catch ( NoSuchAlgorithmException e ) {
				throw new DigitalItemBlob.UploadException("MD5 not found", e);
			}

			ApplicationContext context = ApplicationContext.Registry.lookup();

			LoadFileTask task = new LoadFileTask(context, file, digest);
			ProgressDialog dlg = null;
	
			// If the parent has no Frame or Dialog ancestor, for example when it is not yet shown
			// in a window, no dialog is built and the upload runs inline.
			Window w = SwingUtilities.getWindowAncestor(getParent());

			if ( w instanceof Frame )
				dlg = new ProgressDialog((Frame)w, "Uploading", true);
			else if ( w instanceof Dialog )
				dlg = new ProgressDialog((Dialog)w, "Uploading", true);

			if ( dlg != null ) {
				dlg.setTask(task);
				dlg.pack();
				dlg.getValue();
			} else {
				task.doTask();
				task.finishTask();
			}

			if ( task.getException() != null )
				throw new DigitalItemBlob.UploadException("upload failed", task.getException());
			
			// An incomplete upload may already have chunks on the server under the returned id.
			// Closing it by that id discards them. The String overload is chosen because getID
			// returns a String.
			if ( !task.hasCompleted() ) {
				BlobUtils.deleteNewBlob(task.getID());
				return null;
			}

			// digest() finishes the hash and resets the MessageDigest, so these bytes must be
			// taken exactly once.
			byte[] digestBytes = task.getDigestBytes(); 

			// create DigitalItemBlob object

			DigitalItemBlob newBlob = new DigitalItemBlob();
		
			// Until saveNewBlob succeeds, the temporary server id also serves as the blob id.
			String serverID = task.getID();
			
			newBlob.setServerID(serverID);
			newBlob.setBlobID(serverID);
			newBlob.setFilename(file.getName());
			newBlob.setSourceFile(file.getName());
			
			// When no type matches the filename, the format stays unset, and canExtractText later
			// returns false for this blob.
			DigiType format = DigiType.getTypeByFilename(context, file.getName());

			if ( format != null )
				newBlob.setFormat(format.getType());

			// The size counts the bytes actually sent, which can differ from File.length if the
			// file changed during upload.
			newBlob.setFileSize(task.getFileSize());
			newBlob.setChecksum(BlobUtils.toHex(digestBytes));

			return newBlob;
		}

		/**
		 * An unreadable selection shows an error and calls this method again, so the user is
		 * re-prompted until a readable file is chosen or the chooser is cancelled.
		 */
		private File chooseFile() {
			// prompt user with dialog; return selected file or null
			// TODO: set working directory
			// TODO: specify file filter

			File file = null;

			milstring ms = milstring.getInstance();
			JFileChooser chooser = new JFileChooser();

			chooser.setMultiSelectionEnabled(false);
			chooser.setDialogTitle(ms.getString("Choose file"));

			if ( file != null ) {
				chooser.setSelectedFile(file);
			}

			int result = chooser.showDialog(getParent(), ms.getString("Choose"));

			if ( result != JFileChooser.APPROVE_OPTION )
				return null;

			file = chooser.getSelectedFile();

			if ( !file.canRead() ) {
				milmsgbox dlg = new milmsgbox("Error");

				dlg.addMessage(ms.getString("Cannot read file."));
				dlg.addMessage(ms.getString("Please choose another file."));
				dlg.showDialog(getParent());
				return chooseFile();
			}

			return file;
		}

		/**
		 * Sends the file in chunks inside a progress task and records the server id, the byte
		 * count and any IOException for upload() to inspect afterward.
		 */
		private static class LoadFileTask extends ProgressDialog.Task {
			private JLabel im_label;
			ApplicationContext im_context;
			private File im_file;
			private MessageDigest im_digest;
			private String im_sID;
			private long im_lFileSize;
			private IOException im_exception;

			private LoadFileTask(ApplicationContext context, File file, MessageDigest digest) {
				im_context = context;
				im_file = file;
				im_digest = digest;
			}

			private String getID() { return im_sID; }
			private IOException getException() { return im_exception; }
			private long getFileSize() { return im_lFileSize; }
			/**
			 * Each call finishes and resets the shared digest, so a second call would return the
			 * hash of empty input.
			 */
			private byte[] getDigestBytes() { return im_digest.digest(); }

			public Component getComponent() {
				if ( im_label == null )
					im_label = computil.getJLabel("Uploading file to server...");

				return im_label;
			}

			/**
			 * Only IOException is caught and stored; upload() rethrows it wrapped in
			 * UploadException.
			 */
			public void doTask() {
				try {
					uploadFile();
				} catch ( IOException e ) {
					im_exception = e;
				}
			}

			/**
			 * The file is read in 10000-byte chunks. For a 25000-byte file this gives chunks of
			 * 10000, 10000 and 5000 bytes. The last chunk is copied into a 5000-byte array so the
			 * digest and the request never see stale bytes left in the buffer. The progress value
			 * and im_lFileSize both end at 25000.
			 */
			private void uploadFile() throws IOException {
				byte[] bytes = new byte[10000];
				int nBytes;

				InputStream in = new FileInputStream(im_file);
				im_sID = null;
				im_lFileSize = 0;

				try {
					// The loop stops at end of file or once the task is interrupted. The stream is
					// closed in either case by the finally block.
					while ( (nBytes = in.read(bytes)) > 0 && ! isInterrupted() ) {
						byte[] sendBytes;

						if ( nBytes == bytes.length )
							sendBytes = bytes;
						else {
							sendBytes = new byte[nBytes];
							System.arraycopy(bytes, 0, sendBytes, 0, nBytes);
						}
		
						im_digest.update(sendBytes);

						Request req = new Request("blob");

						req.put("action", "upload");
						// The first request sends an empty id; the server answers with the id that
						// groups all later chunks of the same blob.
						req.put("id", im_sID != null ? im_sID : "");
						req.putBin("data", sendBytes);
						req.put("cnt", sendBytes.length);
		
						Response response = im_context.sendRequest(req);

						// Only the first response's id is kept. If that response has no id, "" is
						// stored, and "" is then sent with every later chunk.
						if ( im_sID == null )
							im_sID = response.getString("id", "");

						incrementValue(sendBytes.length);
						im_lFileSize += sendBytes.length;
					}
				} finally {
					in.close();
				}
			}

			/**
			 * The file length sets the progress bar's range, and incrementValue advances it by
			 * each chunk's size.
			 */
			public int getMaximumValue() {
				return (int) im_file.length();
			}
		}
	}

	/**
	 * Asks the server to make a temporary upload permanent, sending the checksum with it. On
	 * success the blob takes the returned blobID and its server id is cleared. The saveText step
	 * runs whenever a text id is set, even if the save failed. Only the save response is returned;
	 * the saveText outcome is recorded in hasText.
	 */
	public static Response saveNewBlob(DigitalItemBlob blob) {
		if ( !blob.isNew() ) {
			// if blob was already saved, return response appropriate for success
			// (unusual but possible if we fail while saving a series of blobs)

			Response okResponse = new Response();
			okResponse.put("status", "ok");

			return okResponse;
		}

		Request req = new Request("blob");
	
		req.put("action", "save");
		req.put("id", blob.getServerID());
		req.put("checksum", blob.getChecksum());

		// Uses the context of the blob's attachments, unlike the delete path, which looks up the
		// registry context.
		ApplicationContext context = blob.getAttachments().getApplicationContext();

		Response response = context.sendRequest(req);

		if ( response.statusOK() ) {
			// the saved blob gets its permanent id; it is no longer new
			String blobID = response.getString("blobID", "");

			blob.setBlobID(blobID);
			blob.setServerID(null);
		} 

		// if we already created text, assign the text to the saved blob

		if ( blob.getTextID() != null ) {
			// The text is linked using getBlobID, which after a successful save is the permanent
			// id.
			Request req2 = new Request("blob");

			req2.put("action", "saveText");
			req2.put("id", blob.getBlobID());
			req2.put("filename", blob.getTextID());

			Response response2 = context.sendRequest(req2);

			if ( response2.statusOK() )
				blob.setHasText(true);
			else
				blob.setHasText(false);
		}

		return response;
	}

	/**
	 * Closes a temporary upload that was never saved. A blob that is no longer new gets a locally
	 * built "ok" response without any request.
	 */
	static Response deleteNewBlob(DigitalItemBlob blob) {
		if ( !blob.isNew() ) {
			// if old blob, return appropriate response for success
			// (unusual but possible if we fail while closing a series of blobs)

			Response okResponse = new Response();
			okResponse.put("status", "ok");

			return okResponse;
		}

		return deleteNewBlob(blob.getServerID());
	}

	/**
	 * Sends a "close" action that passes the temporary upload id under the "filename" key.
	 */
	private static Response deleteNewBlob(String sID) {
		Request req = new Request("blob");
	
		req.put("action", "close");
		req.put("filename", sID);

		ApplicationContext context = ApplicationContext.Registry.lookup();

		return context.sendRequest(req);
	}

	/**
	 * Turns each byte into two lowercase hex digits. For byte 0x3c, the high nibble 0x30 gives
	 * "30", whose first character is "3", and the low nibble 0xc gives "c", so the result is "3c".
	 * A zero high nibble gives "0", so every byte yields exactly two characters. A 16-byte MD5
	 * becomes 32 characters. Null or empty input returns null.
	 */
	private static String toHex(byte[] bytes) {
		// convert bytes to hex; assume big-endian

		if ( bytes == null || bytes.length == 0 )
			return null;
		
		StringBuffer result = new StringBuffer();

		for ( int i = 0; i < bytes.length; i++ ) {
			int nLowByte = bytes[i] & 0x0f;
			int nHighByte = bytes[i] & 0xf0; 

			result.append(Integer.toHexString(nHighByte).substring(0, 1));
			result.append(Integer.toHexString(nLowByte));
		}

		return result.toString();
	}

	/**
	 * Unlike uploadBlob, this reports nSize as given rather than counting the bytes sent. It has
	 * no cancel path, and the stream is left open for the caller to close.
	 */
	public static DigitalItemBlob uploadBlobNoUI(ApplicationContext appContext, InputStream inStream,
		String sFileName, int nSize) throws java.io.IOException {
		// upload an input stream without using user interface elements 
		
		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch ( java.security.NoSuchAlgorithmException e ) {
			throw new DigitalItemBlob.UploadException("MD5 not found", e);
		}

		// An empty stream sends no request and yields a null id, while the checksum is still the
		// MD5 of zero bytes.
		String sID = uploadFile(appContext, digest, inStream);

		// create DigitalItemBlob object

		DigitalItemBlob newBlob = new DigitalItemBlob();
		
		newBlob.setServerID(sID);
		newBlob.setBlobID(sID);
		newBlob.setFilename(sFileName);
		newBlob.setSourceFile(sFileName);
		
		DigiType format = DigiType.getTypeByFilename(appContext, sFileName);

		if ( format != null )
			newBlob.setFormat(format.getType());

		newBlob.setFileSize(nSize);
		newBlob.setChecksum(toHex(digest.digest()));

		return newBlob;
	}

	/**
	 * Uses the same chunk protocol as LoadFileTask.uploadFile, but without interruption checks or
	 * progress updates.
	 */
	private static String uploadFile(ApplicationContext appContext, MessageDigest digest, InputStream inStream)
		throws java.io.IOException {
		// upload a file and return the id

		String sID = null;
		byte[] bytes = new byte[10000];
		int nBytes;

		while ( (nBytes = inStream.read(bytes)) > 0 ) {
			byte[] sendBytes;

			if ( nBytes == bytes.length )
				sendBytes = bytes;
			else {
				sendBytes = new byte[nBytes];
				System.arraycopy(bytes, 0, sendBytes, 0, nBytes);
			}
	
			digest.update(sendBytes);

			Request req = new Request("blob");

			req.put("action", "upload");
			req.put("id", sID != null ? sID : "");
			req.putBin("data", sendBytes);
			req.put("cnt", sendBytes.length);
	
			Response response = appContext.sendRequest(req);

			if ( sID == null )
				sID = response.getString("id", "");
		}

		return sID;
	}

	/**
	 * The setting defaults to false when it is absent.
	 */
	static boolean isExtractTextAvailable(ApplicationContext context) {
		// return true if text extraction is available
		// based on the has_extract_text setting

		return EOUtils.getBoolean(context, "has_extract_text", false);
	}

	/**
	 * Only the exact uppercase format strings "DOC" and "PDF" qualify.
	 */
	static boolean canExtractText(DigitalItemBlob blob) {
		// return true if we can extract text from the blob

		if ( blob == null )
			return false;

		String format = blob.getFormat();

		return format != null && (format.equals("DOC") || format.equals("PDF"));
	}

	/**
	 * Both the server-side setting and the blob's format must allow extraction before an extractor
	 * is returned.
	 */
	static BlobTextExtractor getTextExtractor(ApplicationContext context, DigitalItemBlob blob) {
		// return algorithm object to extract text from blob;
		// if text extraction is unavailable, or we can't extract text
		// from this blob, return null

		BlobTextExtractor extractor = null;

		if ( isExtractTextAvailable(context) && canExtractText(blob) ) {
			// single algorithm
			extractor = new RemoteTextExtractor();
		}
	
		return extractor;
	}

	/**
	 * Runs the extractor on the caller's thread with no dialog. An existing text id is replaced
	 * only when the extractor returns a non-null one.
	 */
	public static boolean extractText(ApplicationContext context, DigitalItemBlob blob) {
		// assign a textID to blob containing its text;
		// return true if successful

		boolean result = false;

		BlobTextExtractor textExtractor = getTextExtractor(context, blob);

		if ( textExtractor != null ) {
			String textID = textExtractor.extractText(context, blob);

			if ( textID != null ) {
				blob.setTextID(textID);
				result = true;
			}
		}

		return result;
	}


	/**
	 * Returns silently when extraction is unavailable for this blob. A null result from the
	 * extractor leaves the blob's current text id unchanged.
	 */
	static void extractText(DigitalItemBlob blob, Component parent) {
		ApplicationContext context = ApplicationContext.Registry.lookup();
		BlobTextExtractor extractor = getTextExtractor(context, blob);

		if ( extractor == null )
			return;

		// set up a task, display it in a progress dialog

		ExtractTextTask task = new ExtractTextTask(extractor, context, blob);
		ProgressDialog dlg = null;

		Window w = SwingUtilities.getWindowAncestor(parent);

		if ( w instanceof Frame )
			dlg = new ProgressDialog((Frame)w, "Extracting", false);
		else if ( w instanceof Dialog )
			dlg = new ProgressDialog((Dialog)w, "Extracting", false);

		if ( dlg != null ) {
			dlg.setTask(task);
			dlg.setIndeterminate(true);
			dlg.pack();
			dlg.getValue();
		} else {
			task.doTask();
			task.finishTask();
		}

		String textID = task.getTextID();

		if ( textID != null )
			blob.setTextID(textID);
	}

	/**
	 * The text id from extraction is not stored on the blob; it is only used to open a
	 * RemoteByteStream, which has setDeleteOnClose(true) applied.
	 */
	static InputStream extractTextStream(DigitalItemBlob blob, Component parent) throws java.io.IOException {
		// extract the text of blob, return an InputStream object
		// for the text (or null if unable to extract)

		ApplicationContext context = ApplicationContext.Registry.lookup();
		BlobTextExtractor extractor = getTextExtractor(context, blob);

		if ( extractor == null )
			return null;

		// set up a task (the same task as for DigitalItemBlob, but we don't
		// attach the text to the blob)

		ExtractTextTask task = new ExtractTextTask(extractor, context, blob);
		ProgressDialog dlg = null;

		Window w = SwingUtilities.getWindowAncestor(parent);

		if ( w instanceof Frame )
			dlg = new ProgressDialog((Frame)w, "Extracting", false);
		else if ( w instanceof Dialog )
			dlg = new ProgressDialog((Dialog)w, "Extracting", false);

		if ( dlg != null ) {
			dlg.setTask(task);
			dlg.setIndeterminate(true);
			dlg.pack();
			dlg.getValue();
		} else {
			task.doTask();
			task.finishTask();
		}

		String textID = task.getTextID();

		if ( textID != null ) {
			RemoteByteStream rbs = new RemoteByteStream(context, textID);

			rbs.setDeleteOnClose(true);

			return rbs;
		} else
			return null;
	}

	/**
	 * Runs one extractor call as a progress task and holds the resulting text id, which is null if
	 * extraction yields nothing.
	 */
	private static class ExtractTextTask extends ProgressDialog.Task {
		private JLabel im_label;
		private BlobTextExtractor im_extractor;
		private ApplicationContext im_context;
		private DigitalItemBlob im_blob;
		private String im_sTextID;

		private ExtractTextTask(BlobTextExtractor extractor, ApplicationContext context,
				DigitalItemBlob blob) {
			im_extractor = extractor;
			im_context = context;
			im_blob = blob;
		}

		private String getTextID() { return im_sTextID; }

		public Component getComponent() {
			if ( im_label == null )
				im_label = computil.getJLabel("Extracting text...");

			return im_label;
		}

		public void doTask() {
			im_sTextID = im_extractor.extractText(im_context, im_blob);
		}

		public int getMaximumValue() {
			return Integer.MAX_VALUE;
				// progress is shown as indeterminate
		}
	}


	/**
	 * No availability check is done here; the caller supplies the extractor. An ExtractException
	 * thrown inside the task is rethrown after the dialog or the inline run finishes.
	 */
	static void extractMetadata(BlobMetadataExtractor extractor, Record rec, DigitalItemBlob blob,
		Component parent) throws DigitalItemBlob.ExtractException {
		ExtractMetadataTask task = new ExtractMetadataTask(extractor, rec, blob);
		ProgressDialog dlg = null;

		Window w = SwingUtilities.getWindowAncestor(parent);

		if ( w instanceof Frame )
			dlg = new ProgressDialog((Frame)w, "Extracting", false);
		else if ( w instanceof Dialog )
			dlg = new ProgressDialog((Dialog)w, "Extracting", false);

		if ( dlg != null ) {
			dlg.setTask(task);
			dlg.setIndeterminate(true);
			dlg.pack();
			dlg.getValue();
		} else {
			task.doTask();
			task.finishTask();
		}

		if ( task.getException() != null )
			throw task.getException();
	}

	private static class ExtractMetadataTask extends ProgressDialog.Task {
		private JLabel im_label;
		private BlobMetadataExtractor im_extractor;
		private Record im_rec;
		private DigitalItemBlob im_blob;
		private DigitalItemBlob.ExtractException im_exception;

		private ExtractMetadataTask(BlobMetadataExtractor extractor, Record rec,
				DigitalItemBlob blob) {
			im_extractor = extractor;
			im_rec = rec;
			im_blob = blob;
		}

		private DigitalItemBlob.ExtractException getException() { return im_exception; }

		public Component getComponent() {
			if ( im_label == null )
				im_label = computil.getJLabel("Extracting metadata...");

			return im_label;
		}

		/**
		 * Only ExtractException is captured for extractMetadata to rethrow; other exceptions are
		 * not caught here.
		 */
		public void doTask() {
			try {
				extractMetadata();
			} catch ( DigitalItemBlob.ExtractException e ) {
				im_exception = e;
			}
		}

		private void extractMetadata() throws DigitalItemBlob.ExtractException {
			im_extractor.extractMetadata(im_rec, im_blob);
		}

		public int getMaximumValue() {
			return Integer.MAX_VALUE;
				// progress is shown as indeterminate
		}
	}
}
