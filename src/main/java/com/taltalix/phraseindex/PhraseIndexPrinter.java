/*
 * Writes phrase index entries as a fixed-width table to a PrintStream, with System.out as the
 * default.
 */
package com.taltalix.phraseindex;

import java.io.PrintStream;
import java.util.List;

public class PhraseIndexPrinter {

    public static void print(List<? extends PhraseIndexEntry> entries) {
        print(entries, System.out);
    }

    public static void print(List<? extends PhraseIndexEntry> entries, java.io.PrintStream out) {
        int i = 0;

        out.println("Entries");
        for (PhraseIndexEntry e : entries) {
            // Prints type2 twice, in hex and as a character, and cuts the entry to 48 characters;
            // a 60-character entry shows its first 48 followed by "...".
            out.format("%3d  %02x %02x(%c) %2s %-12s%-2s%-48.48s%s\n", i++, e.getType1(), e.getType2(), e.getType2(), e.getType3(), e.getRecordKey(), e.getIndexTag(),
                    e.getEntry(), (e.getEntry().length() > 48 ? "..." : ""));
        }
        out.println("");
    }
}
