package com.taltalix.recordprofile;

/**
 * sunclass of Citation
 */
public interface ItemCitation extends Citation {
	
}
