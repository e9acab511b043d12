package com.taltalix.record2.dao;

/** Post-processing actions to run after a record is deleted. */
public enum PostProcessAction  {
	/**
	 * The only action; postDeleteRecord's switch handles just this value.
	 */
	LINKMAINT
}
