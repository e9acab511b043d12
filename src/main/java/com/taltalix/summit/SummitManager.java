/*
 * Remote operations on a node: listing file metadata by pattern, reading file byte ranges,
 * updating the sysopt file, and reporting the operating system.
 */
package com.taltalix.summit;

import java.io.IOException;
import java.util.List;

public interface SummitManager {

  public List<FileMetadata> getFileMetadata(String filePattern)
      throws IOException;

  public byte[] getContent(String absFilePath, int offset, int length)
      throws IOException;

  public Boolean updateSysoptFile(String remoteNodeName, String remoteFilePath)
      throws IOException;

  public Boolean updateSysoptFileWithContent(String content) throws IOException;

  public OperatingSystemSnapshot getOperatingSystemSnapshot();
}
