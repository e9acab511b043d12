package com.taltalix.dfile;

import com.google.common.base.Optional;

/**
 * Result codes of the DeletedRecordManager service.
 * Codes are looked up by ordinal, so new codes have to be added before UNKNOWN_ERR.
 */
public enum DeletedRecordResult {
	
	SUCCESSFULLY_RESTORED_RECORDS, //0
	SUCCESSFULLY_PURGED_OLD_RECORDS, //1
	SUCCESSFULLY_PERSISTED_RECORD, //2
	MISSING_LINKED_RECORD_ERR, //3
	MISSING_DELTED_LINKED_RECORD_ERR, //4
	RECORD_NOT_FOUND_ERR, //5
	UNABLE_TO_PERSIST_RECORD_ERR, //6
	UNABLE_TO_PURGE_ALL_REQUESTED_RECORDS_ERR, //7
	NOTHING_TO_PURGE_WITH_THE_GIVEN_LIMITS, //8
	UNKNOWN_ERR; //9
	
	 public static DeletedRecordResult getEnum(int value)
	{
		 for ( DeletedRecordResult drr : DeletedRecordResult.values() )
		        if ( drr.ordinal() == value )
		            return drr;
		        
		 return UNKNOWN_ERR;
	}
	 
	 public Boolean isSuccessful() {
		 return !this.name().endsWith("_ERR"); 
	 }
	
	 public static Boolean isSuccessful(DeletedRecordResult drr) {
		 return Optional.fromNullable(drr).or(UNKNOWN_ERR).isSuccessful();
	 }
}
