/*
 * Keeps one client-side FTP session backed by a single protocol object shared by all instances. It
 * opens and closes the session, changes local and remote directories, and transfers file pairs.
 * The protocol feeds each server response back through update or clear, which refresh the cached
 * directories and filtered, sorted listings that the getters return. Open, close, directory
 * changes and transfers each start a console-polling thread and stop it in a finally block;
 * transfers also poll transfer status. A protocol SocketException marks the session closed, drops
 * the socket and is rethrown wrapped in FTPConnectionException.
 */
package com.taltalix.ftp;

import com.taltalix.datefield;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FTPConnection {
	// Host and credentials are passed unchanged to openConnection on every open(); the account is
	// sent only when it is non-null.
	private FTP.Host m_host;
	private String m_sUser;
	private String m_sPassword;
	private String m_sAccount;
	private boolean m_bSecureTransfer;

	// Gates every directory and listing getter; it is set from the results of open and close and
	// cleared on any socket failure.
	private boolean m_bIsOpen;

	// Static, so every FTPConnection sends through the same protocol object; it is created lazily
	// and replaced by closeUrlSocket.
	private static FTPProtocol m_FTPProtocol;

	// Package-private because FTPProtocol.openConnection reads it directly; an empty value means
	// no starting local directory is sent.
	String m_sStartLocalDir = "";
	String m_sLocalDir;
	private FTP.File[] m_localFiles;
	private FTP.File.Filter m_localFilter;
	// GET records local file to remote file, and PUT records remote file to local file, so each
	// map is keyed by the destination side.
	private HashMap m_localTransferredFiles;
	private HashMap m_remoteTransferredFiles;

	// When non-empty, openConnection changes to this remote directory after a successful login.
	private String m_sStartRemoteDir = "";
	private String m_sRemoteHomeDir = "";
	private String m_sRemoteDir;
	private String m_sLocalHomeDir = "";
	private FTP.File[] m_remoteFiles;
	// Reset to true by initializeState; update only ever sets it to false.
	private boolean m_bRemoteFileListAvailable;
	private FTP.File.Filter m_remoteFilter;

	private final static int POLL_PERIOD = 500;	// milli-seconds per poll.
	// The loop tests this flag only after sleeping and queuing a check, so a thread always
	// schedules one more check after the flag is set.
	private boolean m_bStopTransferThread = false;

	private String m_sLogOffset = "0";

	private final static int CONSOLE_POLL_PERIOD = 5000;  // milli-seconds per console poll.
	private boolean m_bStopConsoleThread = false;

	private EventListenerList transferEventListenerList = new EventListenerList();
	private FTP.ConsoleListener m_consoleListener;

	public FTPConnection(FTP.Host host, String sUser, String sPassword,
			boolean bSecureTransfer) {
		m_host = host;
		m_sUser = sUser;
		m_sPassword = sPassword;
		m_bSecureTransfer = bSecureTransfer;

		// Fills in empty strings, empty listings and empty maps, so the getters never return null
		// before the first response.
		initializeState();
	}

	private static FTPProtocol getFTPProtocol() {
		if (m_FTPProtocol == null)
			m_FTPProtocol = new FTPProtocol();

		return m_FTPProtocol;
	}

	public void setAccount(String sAccount) {
		m_sAccount = sAccount;
	}

	public void setStartLocalDir(String sDir) {
		// A null argument is ignored and the previous value, initially "", is kept.
		if (sDir != null)
			m_sStartLocalDir = sDir;
	}

	public void setStartRemoteDir(String sDir) {
		if (sDir != null)
			m_sStartRemoteDir = sDir;
	}

	public void setLocalFileFilter(FTP.File.Filter filter) {
		m_localFilter = filter;
	}

	public void setRemoteFileFilter(FTP.File.Filter filter) {
		m_remoteFilter = filter;
	}

	public boolean isOpen() {
		return m_bIsOpen;
	}

	public FTP.Host getHost() {
		return m_host;
	}

	public FTP.State open() throws FTPConnectionException {
		// Returns at once without contacting the server, and without starting the console thread.
		if (isOpen())
                    return FTP.State.CONNECTED;

		// Missing credentials report LOGIN_NEEDED without sending any request.
		if (m_sUser == null || m_sPassword == null)
                    return FTP.State.LOGIN_NEEDED;

		FTP.State state;
		try {
			startConsoleEventThread();
			state = getFTPProtocol().openConnection(m_host, m_sUser,
				m_sPassword, m_sAccount, m_bSecureTransfer, this);
		} catch (FTPProtocol.SocketException e) {
			// A transport failure leaves the session closed and the shared socket dropped before
			// the wrapped exception propagates.
			m_bIsOpen = false;
			getFTPProtocol().closeUrlSocket();
			throw new FTPConnectionException("Error during openConnection", e);
		} finally {
			stopConsoleEventThread();
		}

		// This must be set before the home directories are read, because getLocalDir and
		// getRemoteDir return "" while the session is closed.
		m_bIsOpen = state == FTP.State.CONNECTED;

		if (m_bIsOpen) {
			m_sLocalHomeDir = getLocalDir();
			m_sRemoteHomeDir = getRemoteDir();
		}

		return state;
	}

	public FTP.State close() throws FTPConnectionException {
		try {
			startConsoleEventThread();
			// closeConnection always closes the socket, so the session stays marked open only when
			// the server did not answer "ok".
			m_bIsOpen = !getFTPProtocol().closeConnection(this);
		} catch (FTPProtocol.SocketException e) {
			m_bIsOpen = false;
			getFTPProtocol().closeUrlSocket();
			throw new FTPConnectionException("Error during closeConnection", e);
		} finally {
			stopConsoleEventThread();
		}

		return m_bIsOpen ? FTP.State.CONNECTED : FTP.State.DISCONNECTED;
	}

	void cancel() {
		// Does nothing if no protocol object exists yet, rather than creating one just to cancel
		// it.
		if (m_FTPProtocol != null)
			m_FTPProtocol.cancel();
	}

	public void closeUrlSocket() {
		// Drop the connection at once, even in the middle of a transfer;
		// a fresh protocol object replaces the one being closed.
		try {
			m_bIsOpen = false;
			// The old object is closed only after its replacement is installed, and any
			// SocketException from closing it is swallowed.
			FTPProtocol killproto = getFTPProtocol();
			m_FTPProtocol = new FTPProtocol();
			killproto.closeUrlSocket();
		} catch (FTPProtocol.SocketException e) {}
	}

	// Returns the process Id of the ftp server on the backend
	// or null if not known yet
	public static String getPID() {
		return getFTPProtocol().getPID();
	}

	// Like the other static helpers, this creates the shared protocol object if needed and goes
	// through its permanent connection.
	public static List getFTPHosts() {
		return getFTPProtocol().getFTPHosts();
	}

	public static void addFTPHost(FTP.Host host) {
		getFTPProtocol().addFTPHost(host);
	}

	public static boolean getSFTPAvailable() {
		return getFTPProtocol().getSFTPAvailable();
	}

	public static void deleteFTPHosts(FTP.Host[] hosts) {
		getFTPProtocol().deleteFTPHosts(hosts);
	}

	public String getLocalDir() {
		// The directory getters return "" while the session is closed, whatever was cached.
		return isOpen() ? m_sLocalDir : "";
	}

	public String getLocalHomeDir() {
		return isOpen() ? m_sLocalHomeDir : "";
	}

	public String getRemoteDir() {
		return isOpen() ? m_sRemoteDir : "";
	}

	public String getRemoteHomeDir() {
		return isOpen() ? m_sRemoteHomeDir : "";
	}

	public String getStartRemoteDir() {
		return m_sStartRemoteDir;
	}

	public FTP.File[] getLocalFiles() {
		// A closed session reports the shared empty list instead of a stale listing.
		return isOpen() ? m_localFiles : FTP.EMPTY_FILE_LIST;
	}

	public boolean isLocalFileATransferredFile(FTP.File file) {
		return m_localTransferredFiles.containsKey(file);
	}

	public FTP.File[] getRemoteFiles() {
		return isOpen() ? m_remoteFiles : FTP.EMPTY_FILE_LIST;
	}

	public boolean isRemoteFileListAvailable() {
		return m_bRemoteFileListAvailable;
	}

	public boolean isRemoteFileATransferredFile(FTP.File file) {
		return m_remoteTransferredFiles.containsKey(file);
	}

	public int getNumberFilesTransferred() {
		// Counts distinct keys, so sending the same file twice adds only one; both maps are
		// emptied by initializeState.
		return m_remoteTransferredFiles.size() + m_localTransferredFiles.size();
	}

	public boolean changeLocalDir(FTP.File file) throws FTPConnectionException {
		try {
			startConsoleEventThread();
			// A closed session returns false but still starts and stops the console thread.
			return isOpen() ? getFTPProtocol().changeLocalDir(file, this) : false;
		} catch (FTPProtocol.SocketException e) {
			m_bIsOpen = false;
			getFTPProtocol().closeUrlSocket();
			throw new FTPConnectionException("Error during changeLocalDir", e);
		} finally {
			stopConsoleEventThread();
		}
	}

	public boolean changeRemoteDir(FTP.File file) throws FTPConnectionException {
		try {
			startConsoleEventThread();
			return isOpen() ? getFTPProtocol().changeRemoteDir(file, this) : false;
		} catch (FTPProtocol.SocketException e) {
			m_bIsOpen = false;
			getFTPProtocol().closeUrlSocket();
			throw new FTPConnectionException("Error during changeRemoteDir", e);
		} finally {
			stopConsoleEventThread();
		}
	}

	// Sends one request per pair in order and returns only the pairs the server answered "ok" to,
	// recording each in the matching transferred-files map.
	public FTP.FilePair[] transferFiles(FTP.Direction direction, FTP.TransferType fileType,
			FTP.FilePair[] pairs) throws FTPConnectionException {
		if (!isOpen())
			return new FTP.FilePair[0];

		FTP.FilePair[] sentPairs = new FTP.FilePair[0];

		try {
			startConsoleEventThread();
			startTransferEventThread();

			Vector vPairs = new Vector();
			try {
				for (int i=0; i < pairs.length; i++) {
					FTP.FilePair pair = pairs[i];
					// Each success also runs update with the response, which can refresh both
					// listings mid-batch.
					if (getFTPProtocol().transferOneFile(direction, fileType,
										pair, this)) {
						vPairs.add(pair);
						if (direction == FTP.GET)
							m_localTransferredFiles.put(pair.getLocalFile(),
										pair.getRemoteFile());
						else
							m_remoteTransferredFiles.put(pair.getRemoteFile(),
										pair.getLocalFile());
					}
				}
			} catch (FTPProtocol.SocketException e) {
				// Pairs already sent stay in the transferred-files maps, but the exception
				// discards the list of them.
				m_bIsOpen = false;
				getFTPProtocol().closeUrlSocket();
				throw new FTPConnectionException("Error during transferFiles", e);
			}

			// The finally block still stops both polling threads on this early return.
			if (vPairs.isEmpty())
				return new FTP.FilePair[0];

			sentPairs = new FTP.FilePair[vPairs.size()];
			vPairs.copyInto(sentPairs);
		} finally {
			stopTransferEventThread();
			stopConsoleEventThread();
		}
		return sentPairs;
	}

	private void initializeState() {
		m_sRemoteDir = "";
		m_sLocalDir = "";
		m_localFiles = m_remoteFiles = FTP.EMPTY_FILE_LIST;
		m_localTransferredFiles = new HashMap();
		m_remoteTransferredFiles = new HashMap();
		m_bRemoteFileListAvailable = true;
	}

	// The response is ignored; every cached value is reset.
	void clear(Map response) {
		initializeState();
	}

	// Only keys present in the response overwrite state; absent keys keep their previous values.
	// Each directory is stored before its listing so the listing is tagged with it, even before
	// open() marks the connection open.
	void update(Map response) {
		String s = (String) response.get("local_dir");
		if (s != null)
			m_sLocalDir = s;
		List l = (List) response.get("local_files");
		if (l != null)
			m_localFiles = convertFileList(l, m_localFilter, m_sLocalDir);

		s = (String) response.get("remote_dir");
		if (s != null)
			m_sRemoteDir = s;
		l = (List) response.get("remote_files");
		if (l != null)
			m_remoteFiles = convertFileList(l, m_remoteFilter, m_sRemoteDir);

		s = (String) response.get("remote_file_list_error");
		// Only the exact string "true" marks the remote listing as unavailable.
		if ((s != null) && (s.equals("true")))
			m_bRemoteFileListAvailable = false;
	}

	// Splits each server entry into fields, turns the seconds-based time into milliseconds, falls
	// back to parsing the text date when that time is zero, applies the filter and sorts by
	// FTP.File's natural order; null or empty input returns the shared empty list.
	private static FTP.File[] convertFileList(List l, FTP.File.Filter filter, String directory) {
		if (l == null || l.isEmpty())
			return FTP.EMPTY_FILE_LIST;

		int cnt = l.size();
		Vector v = new Vector(cnt);
		// The formats are tried in this order and the first one that parses wins.
		ArrayList formats = new ArrayList();
		formats.add(new SimpleDateFormat("MMM d h:m"));
		formats.add(new SimpleDateFormat("MMM d  yyyy"));
		formats.add(new SimpleDateFormat("MMM d yyyy"));
		formats.add(new SimpleDateFormat("MM-dd-yy  hh:mma"));

		long size;
		for (int i=0; i < cnt; i++) {
			String s = (String) l.get(i);

			// Each entry is "name|isDir|size|modSeconds[|modText]"
			String [] split = s.split("\\|");
			String name = split[0];
			// Only the flag value "1" marks a directory; any other value is a file.
			boolean dir = split[1].equals("1");
			long mod;
			try {
				size = Long.parseLong(split[2]);
				mod = Long.parseLong(split[3]);
				// Seconds to milliseconds, so "1700000000" becomes 1700000000000.
				mod *= 1000;
			} catch (NumberFormatException e) {
				// A non-numeric size or time sets both to zero, which forces the text-date
				// fallback when a fifth field exists.
				size = 0;
				mod = 0;
			}


			String modstr = "";
			if (split.length == 5){
				modstr = split[4].trim();
			}

			// The text date is used only when no numeric time was obtained and the text is
			// non-blank.
			if ((mod ==0) && !modstr.equals("")){
				Date d = null;
				int j=0;
				while (j<formats.size()){
					try{

						DateFormat df = (DateFormat)formats.get(j);

						d = df.parse(modstr);
						mod = d.getTime();
					} catch (ParseException e){
						// A failed format moves to the next; if all four fail, d stays null.
						j++;
						continue;
					}
					break;
				}

				if (d!=null){
					GregorianCalendar gc = new GregorianCalendar();
					gc.setTime(d);
					if (gc.get(Calendar.YEAR) == 1970){
						/* Listings without a year parse as 1970; use the current
						 * year, or last year if the month is still to come. */
						Calendar cc = new GregorianCalendar();
						cc.setTimeInMillis(System.currentTimeMillis());
						// With the current month March (index 2) and a listed month November
						// (index 10), 2 >= 10 is false, so the previous year is used.
						if (cc.get(Calendar.MONTH) >= gc.get(Calendar.MONTH)){
							gc.set(Calendar.YEAR, cc.get(Calendar.YEAR));
						}
						else{
							gc.set(Calendar.YEAR, cc.get(Calendar.YEAR)-1);
						}
						mod = gc.getTimeInMillis();
					}

					// The text is reformatted whenever a date parsed, including dates that carried
					// a year.
					modstr = datefield.format(gc, true);
				}
				else{
					System.out.println("Date Exchange:FTP:Unable to parse " + modstr);
				}
			}

			// Every entry is tagged with the directory the listing belongs to.
			FTP.File f = new FTP.File(name, dir, size, mod, modstr, directory);

			if ((filter == null) || (filter.accept(f))){
				v.add(f);
			}
		}

		// Sorting happens after filtering, so rejected entries never reach the comparison.
		Collections.sort(v);

		FTP.File[] files = new FTP.File[v.size()];
		v.copyInto(files);
		return files;
	}

	private void startTransferEventThread() {
		m_bStopTransferThread = false;

		// Each start creates a new thread; every thread reads the same stop flag, and the check
		// itself runs on the Swing event thread.
		new Thread() {
			public void run() {
				do {
					try {
						Thread.sleep(POLL_PERIOD);
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								checkTransferStatus();
							}
						});
					} catch (InterruptedException ex) {
						System.out.println("JLoadFile.execute interrupted exception");
					}
				} while (!m_bStopTransferThread);
			}
		}.start();
	}

	// Synchronized so overlapping checks queued from more than one thread do not run at once; a
	// null status fires nothing.
	synchronized private void checkTransferStatus() {
		FTP.TransferStatusEvent e = getFTPProtocol().getFTPStatus();

		if (e != null){
			fireTransferStatusEvent(e);
		}
	}

	private void stopTransferEventThread() {
		m_bStopTransferThread = true;
	}

	protected void fireTransferStatusEvent(FTP.TransferStatusEvent e) {
		EventListener[] listeners = transferEventListenerList
				.getListeners(FTP.TransferStatusEventListener.class);
		// Listeners are notified in reverse order of registration.
		for (int i = listeners.length - 1; i >= 0; i--) {
			FTP.TransferStatusEventListener l = (FTP.TransferStatusEventListener) listeners[i];
			l.transferStatusEvent(e);
		}
	}

	public void addTransferStatusEventListener(FTP.TransferStatusEventListener l) {
		transferEventListenerList.add(FTP.TransferStatusEventListener.class, l);
	}

	public void removeTransferStatusEventListener(FTP.TransferStatusEventListener l) {
		transferEventListenerList.remove(FTP.TransferStatusEventListener.class, l);
	}

	private void startConsoleEventThread(){
		m_bStopConsoleThread = false;

		new Thread() {
			public void run() {
				do {
					try {
						// Every operation gets at least one console check, queued after the first
						// five-second sleep, even if it finishes earlier.
						Thread.sleep(CONSOLE_POLL_PERIOD);
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								checkConsole();
							}
						});
					} catch (InterruptedException ex) {
						System.out.println("JLoadFile.console event thread exception");
					}
				} while (!m_bStopConsoleThread);
			}
		}.start();
	}

	synchronized private void checkConsole(){
		FTP.ConsoleEvent e = getFTPProtocol().getFTPConsoleEvent();

		if (e != null){
			fireConsoleEvent(e);
		}
	}

	private void stopConsoleEventThread(){
		m_bStopConsoleThread = true;
	}

	public void addConsoleListener(FTP.ConsoleListener l){
		// Only one console listener is kept; adding a second replaces the first.
		m_consoleListener = l;
	}

	public void removeConsoleListener(FTP.ConsoleListener l){
		// A listener other than the current one is ignored.
		if (m_consoleListener == l)
			m_consoleListener = null;
	}

	private void fireConsoleEvent(FTP.ConsoleEvent e){
		if (m_consoleListener != null)
			m_consoleListener.appendToConsole(e);
	}

	// An inner, non-static class, so creating one needs an enclosing FTPConnection instance.
	public class FTPConnectionException extends Exception {
		public FTPConnectionException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
