/*
 * Command-line tool that runs one author-index phrase search without a display and prints the
 * hits. main sets up the environment and starts the client. The constructor wires a
 * PhraseDataLoader to a browse table model limited to bibliographic records. searchFor loads the
 * count, then the entries, and waits for the loader to finish. It then prints the rows on the
 * Swing event thread and exits.
 */
package com.taltalix.tool;

import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.NoHitEntryPro;
import com.taltalix.browse2.PhraseDataLoader;
import com.taltalix.computil;
import com.taltalix.indexentryPro;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.recordprofile.Citation;

import java.awt.ComponentOrientation;

import javax.swing.SwingUtilities;

public class PhraseSearchTool
{
	private final PhraseDataLoader loader;
	private final BasicBrowseTableModel model;

	public static void main(String[] args)
		throws Exception
	{
		// Headless mode and the tool flag are set before the client starts, so no display is
		// needed.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("com.taltalix.tool", "true");
		System.setProperty("iiiloader.port", "2000");
		computil.setDefaultComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		try {
			// args[0] is the search term, searched in the author index (index tag a) as the
			// client's author search does; a missing argument throws, is printed, and exits with
			// status 1. The other arguments (ip=, port=, mildata_port=, username=, password=) give
			// the launcher's context, whose server tells the tool where the data service is.
			com.taltalix.mildebug.iiistart(args);
			new PhraseSearchTool().searchFor("a" + args[0]);
		} catch (Throwable t) {
			System.out.println(t);
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	private PhraseSearchTool() {
		loader = new PhraseDataLoader();
		// Each entry is built from the phrase entry, its first field and the citation; the second
		// field is dropped and false is passed for the remaining flag.
		loader.useEntryFactory(new indexentryPro.Factory() {
				public indexentryPro newEntry(PhraseIndexEntry phraseEntry,
						VarFieldData sField, VarFieldData tField,
						Citation citation, boolean useBrief)
				{
					return new indexentryPro(phraseEntry, sField, citation, false,
							useBrief);
				}

				public NoHitEntryPro newNoHitEntry(String sSearch)
					{ return new NoHitEntryPro(sSearch); }
			});


		model = new BasicBrowseTableModel();
		// Only bibliographic records are searched.
		model.setRecordTypes(new RecordType[] { RecordType.BIB });
	}


	private void searchFor(String target)
		throws Exception
	{
		model.setSearchTerm(target);
		// The count is loaded before the entries; loading may continue after loadEntries returns,
		// hence the polling below.
		loader.loadCount(model);
		loader.loadEntries(model, false);
		// Polls every 250 ms until the loader reports it is done; an interrupt only ends one sleep
		// early.
		while (!loader.isDone())
		{
			System.out.println("waiting for loader to be done...");
			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {}
		}
		// The model is read on the Swing event thread, and System.exit(0) there ends the process
		// once all rows are printed.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					System.out.format("Found %d entries:%n",
							model.getActualRowCount());
					for (int i = 0; i < model.getActualRowCount(); i++) {
						PhraseIndexEntry entry = model.getEntry(i).getPhraseEntry();
						// A row with no phrase entry is printed as a placeholder line.
						if (entry != null)
							System.out.format("[%2d] %s = %s%n",
									i, entry.getRecordKey(), entry.getEntry());
						else
							System.out.format("[%2d] YOUR ENTRY WOULD BE HERE%n", i);
					}
					System.exit(0);
				}
			});
	}
}
