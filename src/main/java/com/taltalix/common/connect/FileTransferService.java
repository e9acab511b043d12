package com.taltalix.common.connect;

import java.util.List;

public interface FileTransferService
{    
    /**
     * Retrieves a file from a remote machine
     * @param remote_file Source File
     * @param local_file_path Local File Destination
     */
	
    public List<String> getFileFromServer(String remote_file, String local_file_path, String reason);
}
