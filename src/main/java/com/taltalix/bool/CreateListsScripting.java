/*
 * Loads ReviewFile definitions from a JSON file the user picks, using a Gson-backed marshaller.
 * The feature is switched on by an environment value. Every failure, including a cancelled
 * chooser, yields an empty immutable list, and any Throwable is printed to standard output instead
 * of being thrown.
 */
package com.taltalix.bool;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;
import com.taltalix.SierraJFileChooser;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.ojm.Marshalling;
import com.taltalix.common.Environment;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.Result;
import com.taltalix.ojm.gson.GsonMarshaller;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A set of methods used to support Create Lists 2.0 scripting.
 */
class CreateListsScripting implements Marshalling {

	private static final Environment env = Environment.DEFAULT;

	static boolean isAvailable() {
		// Only the exact value "true" enables the feature. A missing value falls back to "false".
		return env.value("create_lists_2_0").or("false").equals("true");
	}

	/**
	 * BUILDER is inherited through the Marshalling interface this class implements.
	 */
	private static final Marshaller marshaller = GsonMarshaller.buildUsing(BUILDER);

	static Iterable<ReviewFile> reviewFiles(final Component dialogOwner) {
		// This empty default is returned when the user cancels or when anything throws.
		Iterable<ReviewFile> reviewFiles = ImmutableList.of();
		try {
			final File file = chooseFile(dialogOwner);
			if (file != null) {
				reviewFiles = reviewFilesFrom(file);
			}
		} catch (final Throwable t) {
			System.out.println("Caught " + t);
			t.printStackTrace(System.out);
		}
		return reviewFiles;
	}

	private static File chooseFile(final Component dialogOwner) throws Exception {
		final JFileChooser fileChooser = new SierraJFileChooser();
		fileChooser.setDialogTitle("Select file containing review file definition");
		fileChooser.setMultiSelectionEnabled(false);
		final int selectedOption = fileChooser.showDialog(dialogOwner, "Process");
		// Any choice other than approval, such as cancel or a dialog error, returns null.
		if (selectedOption == JFileChooser.APPROVE_OPTION)
			return fileChooser.getSelectedFile();
		return null;
	}

	static Iterable<ReviewFile> reviewFilesFrom(final File file) {
		Iterable<ReviewFile> reviewFiles = ImmutableList.of();
		// The file is read as UTF-8, and try-with-resources closes the reader. A null unmarshal
		// result leaves the empty list in place.
		try (final BufferedReader reader = Files.newReader(file, Charsets.UTF_8)) {
			final Result result = marshaller.unmarshalFrom(reader);
			if (result != null) {
				reviewFiles = result.asListOf(ReviewFile.class);
			}
		} catch (final Throwable t) {
			System.out.println("Caught " + t);
			t.printStackTrace(System.out);
		}
		return reviewFiles;
	}

}
