/*
 * Adds nothing of its own and reuses BibMarshaller's constructor setup unchanged.
 */
package com.taltalix.bib.message;

public class Marshaller extends BibMarshaller {
}
