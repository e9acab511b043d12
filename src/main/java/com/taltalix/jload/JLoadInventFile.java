/*
 * Defines an inventory-transfer file type whose working directory is built from a database path
 * the server reports, or a fixed default if it reports none, and which accepts only files whose
 * base name starts with a fixed prefix, ignoring case.
 */
package com.taltalix.jload;

import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

class JLoadInventFile extends JLoadFile {
	private static milstring milString = milstring.getInstance();
	
	static final String INVENTORY_UPLOAD_ID_KEY = "Transfer Inventory Files";
	private static final MessageKey INVENTORY_UPLOAD_ID = new MessageKey(INVENTORY_UPLOAD_ID_KEY);
	private static final String CONVERTED_FILE_BEGINNING = "rdi";
	private static final String DEFAULT_IIIDB_PATH = "/iiidb";
	private static final String RDI_FILE_FOLDER = "circbatch";
	
	private String iiidbPath = DEFAULT_IIIDB_PATH;
	
	JLoadInventFile() {
		super("jload.invent", milString.getMessage(INVENTORY_UPLOAD_ID).value(), null);
		
		String serverIiiDbPath = milstdprotocol.getIIIDBFromServer();
		// The server value replaces the default only when it is non-null.
		if (serverIiiDbPath != null) {
			iiidbPath = serverIiiDbPath;
		}
	}
	
	@Override
	protected void init() throws JLoadParseException {
		// Repeated calls do nothing once commands exists, so the directory and entries are built
		// only once.
		if (commands != null) {
			return;
		}

		commands = new ArrayList();
		// With the default path this gives "/iiidb/circbatch/"; it is assigned before initEntries
		// runs.
		directory = iiidbPath + "/" + RDI_FILE_FOLDER + "/";

		initEntries();
	}
	
	@Override
	public boolean acceptsFilename(String filename) {
		// Only the base name is checked, so "/tmp/RDI001" passes but "rdi/x.txt" is judged on
		// "x.txt" and fails.
		return FilenameUtils.getName(filename).toLowerCase().startsWith(CONVERTED_FILE_BEGINNING);
	}
}
// for custom "{" emacs
// Local Variables:
// mode: java
// c-basic-offset: 2
// tab-width: 2
// End:
