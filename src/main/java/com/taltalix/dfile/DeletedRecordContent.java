/*
 * Holds a deleted record's info together with its serialized phrase index entries in a mutable
 * bean whose equality and hash code are based on both fields.
 */
package com.taltalix.dfile;

import com.google.common.base.Objects;

import java.util.List;

public class DeletedRecordContent{

	private RecordInfo recInfo;
	private List<SerializedPhraseIndexEntry> serializedPhraseIndexEntries;
	
	public RecordInfo getRecInfo() {
		return recInfo;
	}
	public void setRecInfo(RecordInfo recInfo) {
		this.recInfo = recInfo;
	}
	public List<SerializedPhraseIndexEntry> getSerializedPhraseIndexEntries() {
		return serializedPhraseIndexEntries;
	}
	public void setSerializedPhraseIndexEntries(
			List<SerializedPhraseIndexEntry> serializedPhraseIndexEntries) {
		this.serializedPhraseIndexEntries = serializedPhraseIndexEntries;
	} 
	
	@Override
	public boolean equals(Object obj){
		// A null argument fails the instanceof check and yields false. Fields are compared with
		// Guava's null-safe Objects.equal, so two instances with both fields null are equal.
		if(obj instanceof DeletedRecordContent){
			DeletedRecordContent toCompare = (DeletedRecordContent)obj;
			return Objects.equal(recInfo, toCompare.getRecInfo())
					&& Objects.equal(serializedPhraseIndexEntries, toCompare.getSerializedPhraseIndexEntries());
		}
		else{
			return false;
		}	
	}
	
	@Override
	public int hashCode(){
		// Hashes the same two fields that equals compares, so equal instances get equal hash
		// codes.
		return Objects.hashCode(recInfo, serializedPhraseIndexEntries);
	}
	
}
