/*
 * Lists the dimensions a record history query can filter or sort by, each pairing a display label
 * with the class a filter value for it is expected to have.
 */
package com.taltalix.record.history;

import com.taltalix.record2.RecordKey;
import com.taltalix.sky.common.query.DateRange;
import com.taltalix.sky.common.query.Dimension;

public enum RecordHistoryDimension
implements Dimension {
	RECORD( "Record", RecordKey.class ),
	TYPE( "Type", String.class ),
	FIELD( "Field", String.class ),
	MARC( "Marc", String.class ),
	AFTER( "After", String.class ),
	BEFORE( "Before", String.class ),
	USER( "User", String.class ),
	STATGROUP( "StatGroup", String.class ),
	FUNCTION( "Function", String.class ),
	PROCESS( "Process", String.class ),
	/**
	 * Filters on this dimension take a DateRange, not a single Date.
	 */
	OCCURRED( "Occurred", DateRange.class ),
	TAG( "Tag", Character.class ),
	OCC_NUM("Occ. #", Integer.class);

	private final String label;
	private final Class filterClass;

	RecordHistoryDimension( String label, Class filterClass ) {
		this.label = label;
		this.filterClass = filterClass;
	}

	/**
	 * The lower-cased constant name, e.g. OCC_NUM gives "occ_num" and STATGROUP gives "statgroup".
	 */
	public String id() {return this.name().toLowerCase();}

	public String label() {return this.label;}

	@Override
	public Class filterClass() {return this.filterClass;}
}
