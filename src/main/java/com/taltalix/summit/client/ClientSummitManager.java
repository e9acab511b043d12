/*
 * Client-side SummitManager that forwards each call as a remote request named "summit." plus the
 * method name. Each method calls a recording proxy with placeholder arguments only to obtain the
 * interface Method. It then passes the real arguments to sendRequest and casts the unmarshalled
 * reply to the declared return type.
 */
package com.taltalix.summit.client;

import com.taltalix.summit.FileMetadata;
import com.taltalix.summit.OperatingSystemSnapshot;
import com.taltalix.summit.SummitManager;
import com.taltalix.util.MethodRecorder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class ClientSummitManager extends SummitClientBase
    implements SummitManager {
	/**
	 * Recording proxy of the interface; its return values are used only as input to
	 * MethodRecorder.getMethod.
	 */
	private SummitManager mock = MethodRecorder.newInstance(SummitManager.class);

	public ClientSummitManager() {
		super("summit");
	}
	@SuppressWarnings("unchecked")
	public List<FileMetadata> getFileMetadata(String filePattern) throws IOException {
		Method m = MethodRecorder.getMethod(mock.getFileMetadata(null));
		return (List<FileMetadata>) sendRequest(m, filePattern);
	}
	public byte[] getContent(String absFilePath, int offset, int length) throws IOException {
		Method m = MethodRecorder.getMethod(mock.getContent(null, -1, -1));
		return (byte[]) sendRequest(m, absFilePath, offset, length);
	}
  public Boolean updateSysoptFile(String remoteNodeName, String remoteFilePath)
      throws IOException {
    Method m = MethodRecorder.getMethod(mock.updateSysoptFile(null, null));
    return (Boolean) sendRequest(m, remoteNodeName, remoteFilePath);
  }

  public Boolean updateSysoptFileWithContent(String content) throws IOException {
    Method m = MethodRecorder.getMethod(mock.updateSysoptFileWithContent(null));
    return (Boolean) sendRequest(m, content);
  }

  /**
   * Not forwarded to the remote side; every call throws UnsupportedOperationException.
   */
  public OperatingSystemSnapshot getOperatingSystemSnapshot() {
    throw new UnsupportedOperationException();
  }
}
