/*
 * Loads the list of special files from the protocol layer into a static vector that all instances
 * share, and offers indexed access and removal. Each construction clears and refills that vector,
 * so every instance sees the latest load.
 */
package com.taltalix.bool;

import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

class boolspecial {
	static Vector vBoolSpecialFiles = new Vector();

	boolspecial() {
		initBoolspecial();
	}

	private void initBoolspecial() {

		vBoolSpecialFiles.removeAllElements();
		
		Hashtable ht = milstdprotocol.getBoolSpecFilesList();
		Vector vFiles = (Vector)ht.get("files");
		// A missing or non-numeric count becomes zero and leaves the list empty; otherwise the
		// loop reads exactly that many entries from the files vector.
		String sCount = (String)ht.get("count");
		int count = 0;
		
		try {
			count = Integer.parseInt( sCount );
		} catch (NumberFormatException e) {
			System.err.println("boolspecial file has no entries");
			count = 0;
		}
		
		for( int i=0; i<count; i++ ) {
			vBoolSpecialFiles.addElement(new boolspecialfile((String) vFiles.elementAt(i)));
		}
	}

	public int getCount() {
		return (vBoolSpecialFiles.size());
	}

	public boolspecialfile getFile(int nIndex) {
		return ((boolspecialfile) vBoolSpecialFiles.elementAt(nIndex));
	}

	public boolean canDeleteAfterCopy(int nIndex) {
		boolspecialfile file = (boolspecialfile) vBoolSpecialFiles.elementAt(nIndex);
		return (file.getCanDeleteAfterCopy());
	}

	public void removeFile(Component parent, int nIndex) {
		// Prints the current thread's stack trace to standard error on every removal.
		Thread.currentThread().dumpStack();
		Hashtable ht = milstdprotocol.removeBoolSpecFile(nIndex);

		// Only a status of exactly "ok" counts as success; any other status shows the error text
		// in a dialog. The local vector is not changed in either case.
		if (((String) ht.get("status")).equals("ok")) {
		} else {
			milstring milString = milstring.getInstance();
			String errmsg = (String) ht.get("error");
			milmsgbox warning = new milmsgbox(milString.getString("Error"));
			warning.addMessage("Cannot delete file : " + errmsg);
			warning.showDialog(parent);
		}
	}
}
