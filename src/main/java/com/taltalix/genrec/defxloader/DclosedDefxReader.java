/*
 * Runs the backend read of the days-closed definition and then patches the lines. It rewrites
 * every line starting with I=F, splices a descriptor block for the range end field in after the
 * second E line, and appends a DSNAME line when no @= line exists.
 */
package com.taltalix.genrec.defxloader;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.genrec.libcal.DClosedGenrecable;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.ListIterator;

class DclosedDefxReader extends BackendDefxReader {

	DclosedDefxReader(ApplicationContext app, String defx) {
		super(app, defx);
	}

	@Override
	public void read() throws FileNotFoundException {
		super.read();

		final String[] daysClosedRangeEndFieldDescriptor = {
				"B",
				"P=20",
				"N=" + DClosedGenrecable.END_RANGE_FIELD_NAME,
				"T=T",
				"S=6",
				"*=0",
				"F=D",
	            "E"
	        };

		int eCount = 0;

		List<String> content = getDefxFileContent();
		ListIterator<String> iter = content.listIterator();
		// Lines added through iter.add sit before the cursor, so the loop never revisits them and
		// the block's own E is not counted as a third.
		while (iter.hasNext()) {
			String line = iter.next();
			if (line.startsWith("I=F")) {
				iter.set("I=F\"1,2,3\"");
			}

			if (line.trim().equalsIgnoreCase("E")) {
				if (++eCount == 2) {
					for (String lineToInsert : daysClosedRangeEndFieldDescriptor) {
						iter.add(lineToInsert);
					}
				}
			}
		}

		if (content.stream().noneMatch(s -> s.startsWith("@="))) {
			content.add("@=DSNAME:" + DClosedGenrecable.DFILE_NAME);
		}
	}
}
