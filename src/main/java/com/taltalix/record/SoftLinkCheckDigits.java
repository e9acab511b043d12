/*
 * Adds check digits to record keys embedded in soft-link fields when a record is loaded, and
 * strips them again before the record is updated. A lazily built singleton holds the soft-link tag
 * lookup, the record hash manager, the record ranges and an on/off flag; setters let tests swap
 * these parts. onLoad and beforeUpdate both check shouldModifyCheckDigits first, then call
 * changeCheckDigits, which reads each soft-link field's content, isolates the key after "SLK", and
 * rewrites that key in place. hasCheckDigit decides whether a key already carries a digit by
 * comparing its length with the base range end for its record type.
 */
package com.taltalix.record;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.taltalix.CreateListsModeImpl;
import com.taltalix.DeleteRecordsMode;
import com.taltalix.EOFactory;
import com.taltalix.ILSRangePanelMode;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.milcircmainpanel;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordRange;
import com.taltalix.recordhash.RecordHashManager;
import com.taltalix.recordhash.RecordRanges;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.SoftLinkTags;

import java.util.List;

import javax.swing.text.BadLocationException;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/** This class adds and removes check digits from the embedded links. 
 */
public class SoftLinkCheckDigits {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully populated
	 * object.
	 */
	private static volatile SoftLinkCheckDigits instance;
	
	private SoftLinkTags softLinkTags;
	
	private RecordHashManager hashManager;
	
	private RecordRanges ranges;
	
	/**
	 * Read from the add_erm_checkdigit setting, which defaults to true; when it is false, no key
	 * is ever changed.
	 */
	private boolean addERMCheckDigit;
	
	public static SoftLinkCheckDigits getInstance(){
		if(instance==null){
			synchronized (SoftLinkCheckDigits.class) {
				if(instance==null){
					// Fields are filled on a local object and assigned to instance only
					// afterwards, so other threads never see a half-built singleton.
					SoftLinkCheckDigits digits = new SoftLinkCheckDigits();
					digits.hashManager = BeanLoader.getRecordHashManager();
					digits.softLinkTags = EOFactory.getSoftLinkTags();
					List<RecordRange> rangeList = digits.hashManager.getRecordRanges();
					digits.ranges = RecordRanges.newInstance(rangeList);
					digits.addERMCheckDigit = EOFactory.getEOBoolean("add_erm_checkdigit", true);
					
					instance = digits;
				}
			}
		}
		Assert.notNull(instance);
		
		return instance;
	}
	
	@VisibleForTesting
	public static void setInstance(SoftLinkCheckDigits i){
		instance = i;
	}
	
	public void setRecordHashManager(RecordHashManager mgr){
		this.hashManager = mgr;
	}
	
	public void setSoftLinkTags(SoftLinkTags tags){
		this.softLinkTags = tags;
	}
	
	public void setRecordRanges(RecordRanges ranges){
		this.ranges = ranges;
	}
	
	/**
	 * Called when a record is loaded; beforeUpdate undoes this addition before the record is
	 * saved.
	 */
	public void onLoad(WorkRec record){
		if(shouldModifyCheckDigits())
			addCheckDigits(record);
	}
	
	protected void addCheckDigits(WorkRec record){
		changeCheckDigits(record, true);
	}
	
	public void beforeUpdate(WorkRec record){
		if(shouldModifyCheckDigits())
			removeCheckDigits(record);
	}
	
	protected void removeCheckDigits(WorkRec record){
		changeCheckDigits(record, false);
	}
	
	public boolean shouldModifyCheckDigits(){
		if(!addERMCheckDigit){
			return false;
		}
		
		// Keys are rewritten only in the three listed panel modes; any other current mode leaves
		// records untouched.
		if(!(milcircmainpanel.getCurrentMode() instanceof ILSRangePanelMode)
				&& !(milcircmainpanel.getCurrentMode() instanceof CreateListsModeImpl)
				&& !(milcircmainpanel.getCurrentMode() instanceof DeleteRecordsMode)){
			return false;
		}
		
		return true;
	}

	private void changeCheckDigits(WorkRec record, boolean add){
		List<String> contentList =  getSoftLinkContents(record);
		// i tracks the field's position so that replaceContent can fetch the same field from a
		// fresh getSoftLinks list, which relies on both lists having the same order.
		int i = -1;
		for(String content : contentList){
			i++;
			// For content "xSLKb1234567|z" the key text becomes "b1234567"; keys of three
			// characters or fewer are skipped.
			String keyString = StringUtils.substringAfter(content,"SLK");
			if(keyString.contains("|")){
				keyString = StringUtils.substringBefore(keyString, "|");
			}
			
			if(keyString.length()<=3){
				continue;
			}
			
			RecordKey recordKey = newRecordKey(keyString);
			
			boolean hasCheckDigit = hasCheckDigit(recordKey);
			
			if(add){
				// A key ending in 'a' or 'x' is rewritten even when its number already passes the
				// check-digit test.
				if(hasCheckDigit && !endsWith(keyString,"a","x")){
					continue;
				}
				
				String newKeyString = recordKey.toPublicString();
				replaceContent(record, i, keyString, newKeyString);
			}else{
				// Removal drops the final character, whether that is a computed digit or a
				// trailing 'a' or 'x'.
				if(!hasCheckDigit && !endsWith(keyString,"a","x")){
					continue;
				}
				
				String newKeyString = removeLastChar(keyString);
				replaceContent(record, i, keyString, newKeyString);
			}
		}
	}
	
	private boolean endsWith(String data, String... search){
		for(String s : search){
			if(data.endsWith(s)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Strips one trailing 'a' or 'x' so that only the remaining text is parsed into the key.
	 */
	public RecordKey newRecordKey(String s){
		if(s.endsWith("a")){
			s = StringUtils.substringBeforeLast(s,"a");
		}else if(s.endsWith("x")){
			s = StringUtils.substringBeforeLast(s, "x");
		}
		
		return new RecordKey(s);
	}
	
	protected List<String> getSoftLinkContents(WorkRec record){
		Character slkTag = softLinkTags.getSoftLinkTag(record.getRecordType());
		if(slkTag==null){
			return Lists.newArrayList();
		}
		List<VarField> varFields = getSoftLinks(record);
		List<String> contentList = Lists.newArrayList();
		for(VarField v : varFields){
			contentList.add(v.getContent());
		}
		
		return contentList;
	}
	
	protected void replaceContent(WorkRec record, int i, String searchString, String replacement){
		VarField varField =	getSoftLinks(record).get(i);
		String content = varField.getContent();
		// Replaces every occurrence of the old key text in the field, then resets the subfield
		// text; a BadLocationException is rethrown unchecked.
		String newContent = StringUtils.replace(content, searchString, replacement);
		try {
			varField.getSubfields().setText(newContent);
		} catch (BadLocationException e) {
			throw Throwables.propagate(e);
		}
	}
	
	private List<VarField> getSoftLinks(WorkRec record){
		Character slkTag = softLinkTags.getSoftLinkTag(record.getRecordType());
		if(slkTag==null){
			return Lists.newArrayList();
		}
		
		return FieldUtils.getVarFields(record, FieldSpecFactory.getVar(slkTag));
	}
	
	private String removeLastChar(String newKeyString){
		return newKeyString.substring(0, newKeyString.length()-1); 
	}
    
    public boolean hasCheckDigit(RecordKey recordKey){
    	int end = getBaseRangeEnd(recordKey.getRecordType());
    	
    	String endString = String.valueOf(end);
    	
    	int num = recordKey.getRecordNumber();
    	
    	String numString = String.valueOf(num); 
    	
    	// A number one digit longer than the base range end is taken to end in a check digit. With
    	// end 999999 and number 1234567, the digit for 123456 is computed and compared with the
    	// final '7'. Any other length returns false.
    	if((numString.length()-1)==endString.length()){
    		int shortNum = Integer.parseInt(removeLastChar(numString));
    		char checkDigit = RecordID.getCheckDigit(shortNum);
    		
    		return numString.endsWith(String.valueOf(checkDigit));
    	}

    	return false;
    }
    
    public boolean isInRange(RecordKey recordKey){
    	// A RANGE_MAX result triggers one reload of ranges from the hash manager and a second
    	// check; the reloaded ranges replace the shared field for later calls.
    	RecordRanges.RangeResult result = ranges.checkRange(recordKey, 0);
    	if(result==RecordRanges.RangeResult.RANGE_MAX){
    		// we may have stale range data here, let's go get the updated ranges.
    		List<RecordRange> rangeList = hashManager.getRecordRanges();
			ranges = RecordRanges.newInstance(rangeList);
			
			result = ranges.checkRange(recordKey, 0);
    	}
    	
		return (result==RecordRanges.RangeResult.RANGE_OK || result==RecordRanges.RangeResult.RANGE_BETWEEN);
    }
    
    /**
     * Only the base range's end is used; its digit count sets the key length that hasCheckDigit
     * expects.
     */
    protected int getBaseRangeEnd(com.taltalix.record2.RecordType recordType){
		RecordRange range = ranges.getBaseRange(recordType);
		return range.getEnd();
	}
}
