package com.taltalix.scheduler.task.profile;

/**
 * LoadMARCProfileEditor - Profile component panel 
 * for an <i>Load MARC</i> task.
 * 
 */

public class LoadMARCProfileEditor extends LoadRecordProfileEditor {
	
	/**
	 * Runs after the superclass constructor has created the import editor, so hiding the
	 * review-file option here is possible.
	 */
	public LoadMARCProfileEditor(){
		this.setIsShowCreateReviewFile(false);
	}
}
