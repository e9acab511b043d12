package com.taltalix.recordprofile;

/**
 * 	Implements Citation, but leaves the methods as abstract
 *		methods to be implemented in subclasses.
 */
public abstract class CitationBase implements Citation
{
	
}
