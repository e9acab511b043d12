/*
 * Base for definition readers: subclasses fill files and defxContent in read(), and getDefxReader
 * picks the subclass for a definition name. Until read() runs, defxContent is null and files is an
 * empty list.
 */
package com.taltalix.genrec.defxloader;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.genrec.libcal.DClosedGenrecable;
import com.taltalix.genrec.libcal.HOpenGenrecable;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;

public abstract class DefxReader {

	protected List<String> files = Collections.emptyList();
	protected List<String> defxContent;

	public abstract void read() throws FileNotFoundException;
	
	public List<String> getFiles() {
		return files;
	}

	public List<String> getDefxFileContent() {
		return defxContent;
	}

	public static DefxReader getDefxReader(ApplicationContext app, String defx) {
		// defx must not be null. colagency comes from a bundled resource, and dclosed and libhours
		// come from backend readers that patch the result, each only when
		// DSGenrecUtil.isDSGenrecable accepts the name; other names use a plain BackendDefxReader.
		if (defx.equals("colagency") &&
				DSGenrecUtil.isDSGenrecable(defx)) {
			return new DefxResourceReader("/com/taltalix/genrec/d.colagency.txt");
		} else if (defx.equals(DClosedGenrecable.DFILE_NAME) &&
				DSGenrecUtil.isDSGenrecable(defx)) {
			return new DclosedDefxReader(app, defx);
		} else if (defx.equals(HOpenGenrecable.DFILE_NAME) &&
				DSGenrecUtil.isDSGenrecable(defx)) {
			return new LibhoursDefxReader(app, defx);
		}
		return new BackendDefxReader(app, defx);
	}

}
