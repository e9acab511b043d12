package com.taltalix.scheduler.task.profile;

/**
 * LoadSUDOCProfileEditor - Profile component panel 
 * for an <i>Load SUDOC</i> task.
 * 
 */

public class LoadSUDOCProfileEditor extends LoadRecordProfileEditor {
	
}
