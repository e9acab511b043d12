/*
 * Turns FTP operations into named requests sent over a lazily opened permanent server connection,
 * and maps the replies to states or booleans. Replies that change directories or listings are
 * passed back to FTPConnection.update or clear. A separate status channel reads the server's
 * status and console logs, carrying a log offset between calls for each stream. Its error handler
 * turns a failed connection into the unchecked SocketException that FTPConnection catches, and
 * cancel silences that handler's logging.
 */
package com.taltalix.ftp;

import com.taltalix.connect.ServerConnection;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FTPProtocol {
	// Set only once a connection object was created; closeUrlSocket clears it so that the next
	// request builds a fresh connection and error handler.
	private boolean m_bProtoInitted;
	private milproto m_Proto;
	private FTPErrorHandler m_ErrorHandler;

	// Filled by initServerStateInfo; each is null if the server omitted its key.
	private String m_sPID;
	private String m_sStatusFilename;
	private String m_sConsoleFilename;
	// The two offsets track the status and console streams separately, so polling one does not
	// skip messages in the other.
	private String m_sLogOffset;
	private String m_sConsoleLogOffset;
	private static int m_iConsoleEventID;

	// Synchronized, so requests from the polling threads and the caller never interleave on the
	// connection.
	private synchronized Map sendRequest(milproto.Request req) {
		if (!m_bProtoInitted) {
			FTPErrorHandler errorHandler = new FTPErrorHandler();
			m_Proto = milproto.createFtpPermanentConnection("milftp", errorHandler);
			if (m_Proto != null) {
				// The flag is set before initServerStateInfo, whose own sendRequest call then
				// skips initialisation instead of recursing.
				m_bProtoInitted = true;
				m_ErrorHandler = errorHandler;
				initServerStateInfo();
			}
		}

		Map response = m_Proto != null
			? m_Proto.send(milproto.POST, req)
			: null;

		// An empty map replaces a missing response, so callers can call get freely and a missing
		// "status" counts as failure.
		return response != null ? response : Collections.EMPTY_MAP;
	}

	private static class FTPErrorHandler extends milproto.DefaultErrorHandler {
		private boolean im_bIgnore;
		private boolean isIgnore() { return im_bIgnore; }
		private void setIgnore(boolean b) { im_bIgnore = b; }

		public void logError(String msg) {
			if (!isIgnore()) super.logError(msg);
		}
		public void logError(ServerConnection.Messages messages) {
			if (!isIgnore()) super.logError(messages);
		}
		public void logMessage(String msg) {
			if (!isIgnore()) super.logMessage(msg);
		}
		public void logMessages(ServerConnection.Messages messages) {
			if (!isIgnore()) super.logMessages(messages);
		}
		public void connectionFailed(boolean persistent,
				ServerConnection.Messages messages) {
			// Converts a connection failure into an unchecked exception that unwinds through the
			// milproto call into the caller.
			throw new SocketException("Fatal error occurred.");
		}
	}

	static class SocketException extends RuntimeException {
		SocketException(String message) {
			super(message);
		}
	}

	void cancel() {
		// Only silences further logging for the current handler; any pending request still runs.
		if (m_ErrorHandler != null) m_ErrorHandler.setIgnore(true);
	}

	public void closeUrlSocket() {
		// m_Proto is kept, but the cleared flag makes the next sendRequest replace it.
		m_bProtoInitted = false;
		if (m_Proto != null) {
			m_Proto.closeUrlSocket();
		}
	}

	private void initServerStateInfo(){
		milproto.Request req = new milproto.Request("ftp_get_server_state");
		Map map = sendRequest(req);
		m_sPID = (String)map.get("ftp_pid");
		m_sStatusFilename = (String)map.get("ftp_status_filename");
		m_sConsoleFilename = (String)map.get("ftp_console_filename");
	}

	public String getStatusFilename(){
		return m_sStatusFilename;
	}


	public String getConsoleFilename(){
		return m_sConsoleFilename;
	}

	public String getPID(){
		return m_sPID;
	}

	public FTP.TransferStatusEvent getFTPStatus() {
		try {
			Map map;
			HashMap extras = new HashMap();
			extras.put("status_filename", m_sStatusFilename);
			extras.put("status", "do_not_determine_status");
			map = milstdprotocol.checkJLoadFunctionStatus("ftp_server", m_sPID,
				 m_sConsoleFilename, m_sLogOffset, extras);
			// The offset returned by the server is stored so that the next poll continues where
			// this one ended.
			m_sLogOffset = (String) map.get("log_offset");

			String s = (String)map.get("current_status");

			FTP.TransferStatusEvent e = new FTP.TransferStatusEvent(s);
			return e;
		} catch (Exception e){
			return null;
		}
	}

	public FTP.ConsoleEvent getFTPConsoleEvent(){
		String s;

		try {
			Map map;
			HashMap extras = new HashMap();
			extras.put("status_filename", m_sStatusFilename);
			extras.put("status", "do_not_determine_status");
			map = milstdprotocol.checkJLoadFunctionStatus("ftp_server", m_sPID,
				 m_sConsoleFilename, m_sConsoleLogOffset, extras);
			m_sConsoleLogOffset = (String) map.get("log_offset");

			s = (String)map.get("current_status");
			Vector v = (Vector) map.get("log_messages");
			StringBuffer sb = new StringBuffer();

			if (v != null) {
				// Each log message is followed by a newline, so two messages give "a\nb\n".
				for (int i=0; i < v.size(); i++) {
					sb.append((String)v.get(i));
					sb.append("\n");
				}
			}

			FTP.ConsoleEvent e = new FTP.ConsoleEvent(sb.toString());
			return e;
		} catch (Exception e){
			return null;
		}
	}

	public List getFTPHosts() {
		milproto.Request req = new milproto.Request("ftp_get_hosts");
		Map response = sendRequest(req);

		List l = (List) response.get("hostlist");
		if (l == null)
			return Collections.EMPTY_LIST;

		ArrayList hosts = new ArrayList(l.size());
		int cnt = l.size();
		for (int i=0; i < cnt; i++) {
			String s = (String) l.get(i);
			// Empty host entries are skipped.
			if (s.length() > 0) {
				hosts.add(new FTP.Host(s));
			}
		}

		return hosts;
	}

	public boolean getSFTPAvailable() {
		milproto.Request req = new milproto.Request("ftp_sftp_available");
		Map response = sendRequest(req);

                String s = (String) response.get("available");
		// Only the exact string "true" means SFTP is available; a missing key gives false.
		if (s != null &&
				s.equals("true")){
			return true;
		}
		return false;
	}

	public void addFTPHost(FTP.Host host) {
		milproto.Request req = new milproto.Request("ftp_add_host");
		req.put("host", host.getID());
		sendRequest(req);
	}

	public void deleteFTPHosts(FTP.Host[] hosts) {
		milproto.Request req = new milproto.Request("ftp_delete_hosts");

		// Only the host IDs are sent; an empty array sends an empty list.
		List l = new ArrayList(hosts.length);
		for (int i=0; i < hosts.length; i++) {
			l.add(hosts[i].getID());
		}
		req.put("hosts", l);
		sendRequest(req);
	}

	public FTP.State openConnection(FTP.Host host, String sUser, String sPassword,
			String sAccount, boolean bSecureTransfer,
			FTPConnection conn) {
		// reset the log -> don't show stuff from last time
		m_sConsoleLogOffset = "";

		milproto.Request req = new milproto.Request("ftp_open_connection");

		req.put("host", host.getID());
		req.put("user", sUser);
		req.put("password", sPassword);
		req.put("secureTransfer", bSecureTransfer);

		if (sAccount != null)
			req.put("acct", sAccount);

		// The starting local directory is sent only when it is non-empty.
		if (conn.m_sStartLocalDir.length() > 0) 	{
			req.put("local_dir", conn.m_sStartLocalDir);
		}

		Map response = sendRequest(req);

		FTP.State state = FTP.State.ERROR;
		String sStatus = (String) response.get("status");

		if (sStatus != null) {
			if (sStatus.equals("ok"))
				state = FTP.State.CONNECTED;
			else if (sStatus.equals("login_failed"))
				state = FTP.State.LOGIN_NEEDED;
		}
		// The response is applied whatever its status, so even a failed login can refresh any
		// directory or listing keys it carries.
		conn.update(response);
		if ((!conn.getStartRemoteDir().equals("")) && (state == FTP.State.CONNECTED)) {
			// Runs only after a successful login; its result is ignored, so the state stays
			// CONNECTED even if the change fails.
			changeRemoteDir(new FTP.File(conn.getStartRemoteDir(), true, ""), conn);
		}
		return state;
	}

	public boolean closeConnection(FTPConnection conn) {
		boolean success;
		milproto.Request req = new milproto.Request("ftp_close_connection");
		Map response = sendRequest(req);
		String sStatus = (String) response.get("status");
		success = sStatus != null && sStatus.equals("ok");
		// Cached state is cleared only on "ok", but the socket below is closed either way.
		if (success)
			conn.clear(response);

		closeUrlSocket();
		return success;
	}

	public boolean changeLocalDir(FTP.File dir, FTPConnection conn) {
		boolean success;
		milproto.Request req = new milproto.Request("ftp_change_local_dir");
		// The path is the plain concatenation, so a parent directory "/home/" and the name "docs"
		// give "/home/docs".
		req.put("dir", dir.getParentDirectory() + dir.getName());
		Map response = sendRequest(req);
		String sStatus = (String) response.get("status");
		success = sStatus != null && sStatus.equals("ok");
		if (success)
			conn.update(response);
		return success;
	}

	public boolean changeRemoteDir(FTP.File dir, FTPConnection conn) {
		boolean success;
		milproto.Request req = new milproto.Request("ftp_change_remote_dir");
		req.put("dir", dir.getParentDirectory() + dir.getName());
		Map response = sendRequest(req);
		String sStatus = (String) response.get("status");
		success = sStatus != null && sStatus.equals("ok");
		if (success)
			conn.update(response);
		return success;
	}

	public boolean transferOneFile(FTP.Direction direction,
			FTP.TransferType type, FTP.FilePair pair, FTPConnection conn) {
		boolean success;
		milproto.Request req = new milproto.Request(
			direction == FTP.GET ? "ftp_get_one_file" : "ftp_put_one_file");
		req.put("file_type", type.getServerID());
		// Only the names of the pair's files are sent, without their parent directories.
		req.put("local_file", pair.getLocalFile().getName());
		req.put("remote_file", pair.getRemoteFile().getName());
		Map response = sendRequest(req);
		String sStatus = (String) response.get("status");
		success = sStatus != null && sStatus.equals("ok");
		if (success)
			conn.update(response);
		return success;
	}
}
