package com.taltalix.symposia.vocab;

/**
 * Interface for a term in a Vocabulary, with a name and code.
 */

public interface VocabTerm {

	/**
	 * Returns the vocabulary to which this term belongs.
	 */

	public abstract Vocabulary getVocabulary();

	/**
	 * Returns the short code associated with this term.
	 */

	public abstract String getCode();

	/**
	 * Returns the name of this vocabulary term.
	 */

	public abstract String getName();

	/**
	 * Returns the description of this vocabulary term.
	 */

	public abstract String getDesc();

	/**
	 * Returns the ID of this vocabulary term.
	 */

	public abstract int getID();
}
