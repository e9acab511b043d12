/*
 * Reads the library-hours definition from the backend and, when no line starts with @=, appends
 * @=DSNAME:libhours so the content names its dataset.
 */
package com.taltalix.genrec.defxloader;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.genrec.libcal.HOpenGenrecable;

import java.io.FileNotFoundException;
import java.util.List;

class LibhoursDefxReader extends BackendDefxReader {

	LibhoursDefxReader(ApplicationContext app, String defx) {
		super(app, defx);
	}

	@Override
	public void read() throws FileNotFoundException {
		super.read();

		List<String> content = getDefxFileContent();
		if (content.stream().noneMatch(s -> s.startsWith("@="))) {
			content.add("@=DSNAME:" + HOpenGenrecable.DFILE_NAME);
		}
	}
}
