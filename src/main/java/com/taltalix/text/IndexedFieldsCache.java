/*
 * Caches the indexed fields returned by the standard protocol for one record at a time and hands
 * them out per field tag in document order. getNextIndexedFields fetches and parses when the
 * record id changes. parseIndexedFields groups pipe-separated entries into per-tag lists of
 * occurrence lists, and processLinkedElem adds group lists with occurrence -1 that tie linked
 * fields together. Each call for a tag may advance a per-tag counter and removes the list it
 * returns, so callers must ask in field order and call resetCache before a second pass over the
 * same record. All state is static and guarded by lockObj.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.milstdprotocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class IndexedFieldsCache {
	private static String cachedRecordId;
	/**
	 * Per tag, lists in insertion order. Each inner list holds one occurrence's fields, or a group
	 * of linked fields marked with occurrence -1.
	 */
	private static HashMap<Character, ArrayList<ArrayList<IndexedField>>> parsedFields = null;
	/**
	 * Counts, per tag, the calls made while the head list had a real occurrence number, since the
	 * last parse.
	 */
	private static HashMap<Character, Integer> fieldOccurenceMap = null;
	private static HashMap<Integer, ArrayList<IndexedField>> linkMap = null;
	private static Pattern pattern = Pattern.compile("\\|");
	private static String click2SearchStr = null;
	private static Object lockObj = new Object();
	
	/**
	 * Clears the nested lists before dropping the maps, so the next getNextIndexedFields call
	 * refetches. The click2search string is kept.
	 */
	public static void resetCache() {
		synchronized(lockObj){
			if( parsedFields != null ){
				for( Map.Entry<Character, ArrayList<ArrayList<IndexedField>>> entry : parsedFields.entrySet() ){
					for( ArrayList<IndexedField> fields : entry.getValue() ){
						fields.clear();
					}
					entry.getValue().clear();
				}
				parsedFields.clear();
			}
			if( fieldOccurenceMap != null ){
				fieldOccurenceMap.clear();
			}
			if( linkMap != null ){
				linkMap.clear();
			}
			IndexedFieldsCache.fieldOccurenceMap = null;
			IndexedFieldsCache.linkMap = null;
			IndexedFieldsCache.cachedRecordId = null;
			IndexedFieldsCache.parsedFields = null;
		}
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList<IndexedField> getNextIndexedFields( String recordId, char fieldTag ) {
				
		synchronized(lockObj){
			
			// Read once. A record id is served only if its first character appears in this string
			// and it is longer than two characters after trimming.
			if (IndexedFieldsCache.click2SearchStr == null) {
				IndexedFieldsCache.click2SearchStr = EOFactory.getEOString("sda_click2search", "");
			}
			if( recordId == null || recordId.trim().length() <= 2 ){
				return null;
			}
			if (IndexedFieldsCache.click2SearchStr == null || IndexedFieldsCache.click2SearchStr.indexOf(recordId.charAt(0)) < 0){
				return null;
			}
	
			// Check whether the field records are already cached
			if( IndexedFieldsCache.cachedRecordId == null || !IndexedFieldsCache.cachedRecordId.equals( recordId ) || IndexedFieldsCache.parsedFields == null || IndexedFieldsCache.parsedFields.isEmpty() ){
				// A failed status clears only parsedFields, which makes the check below return
				// null. An ok status with an empty list has the same effect through
				// parseIndexedFields.
				Map response = milstdprotocol.getIndexedFields( recordId );
				
				String status = (String)response.get("status");
				if( status != null && status.equalsIgnoreCase("ok") ){
					IndexedFieldsCache.cachedRecordId = recordId; // cache record id for the records in memory
					parseIndexedFields( (List)response.get("indexed_fields") );
				} else{
					if( IndexedFieldsCache.parsedFields != null ){ // clear cached data, if no indexed fields are found for the record
						IndexedFieldsCache.parsedFields.clear();
						IndexedFieldsCache.parsedFields = null;
					}
				}
			}
	
			if( IndexedFieldsCache.parsedFields == null || IndexedFieldsCache.parsedFields.isEmpty() || IndexedFieldsCache.fieldOccurenceMap == null ){
				return null; // return null, if no indexed fields are found for the record or the field occurence map is not initialized
			}
	
			// field records are already there in memory, So return appropriate list of records
			ArrayList<ArrayList<IndexedField>> list = IndexedFieldsCache.parsedFields.get( fieldTag );
			if( list == null || list.isEmpty() ){
				return null;
			}
	
			ArrayList<IndexedField> fieldList = list.get(0);
			Integer currentOccr = IndexedFieldsCache.fieldOccurenceMap.get( fieldTag );
			if( currentOccr == null ){
				currentOccr = 0;
			}
			// Example: tag 'a' has occurrence lists 0 and 2. Call one sees counter 0 and returns
			// list 0; call two sees 1 and returns null; call three sees 2 and returns list 2. The
			// counter advances whether or not the occurrence matched.
			if( fieldList.get( 0 ).getOccurence() != -1 ){
				IndexedFieldsCache.fieldOccurenceMap.put( fieldTag, currentOccr + 1 );
			}
			if( fieldList.get( 0 ).getOccurence() != -1 ){
				if( currentOccr == fieldList.get( 0 ).getOccurence() ){ // return the record, if current occurence number is equals to the occurence number of indexed field
					return list.remove( 0 );
				} else{
					return null;
				}
			} else{
				// A group list at the head is returned on the next call for the tag without
				// advancing the counter.
				return list.remove( 0 );
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void parseIndexedFields( List indexedFields ) {
		synchronized(lockObj){
			// A null or empty list drops the parsed fields and leaves the other maps as they are.
			if( indexedFields == null || indexedFields.isEmpty() ){
				IndexedFieldsCache.parsedFields = null;
				return;
			}
	
			if( IndexedFieldsCache.parsedFields != null ){ // clear the previously cached parsed field map data
				IndexedFieldsCache.parsedFields.clear();
			}
			IndexedFieldsCache.parsedFields = new HashMap<Character, ArrayList<ArrayList<IndexedField>>>();
	
			if( IndexedFieldsCache.fieldOccurenceMap != null ){
				IndexedFieldsCache.fieldOccurenceMap.clear() ;
			}
			IndexedFieldsCache.fieldOccurenceMap = new HashMap<Character, Integer>();
	
			if( IndexedFieldsCache.linkMap != null ){
				IndexedFieldsCache.linkMap.clear() ;
			}
			IndexedFieldsCache.linkMap = new HashMap<Integer, ArrayList<IndexedField>>(); 
	
			// Each entry reads tag|occurrence|index|content with an optional fifth link part.
			// Entries with fewer than four parts are skipped.
			for( Object indexedField : indexedFields ){
				String[] elems = pattern.split( (CharSequence)indexedField );
				if( elems.length < 4 ){
					continue;
				}
				Character tag = elems[0].charAt( 0 );
				int occurence = Integer.parseInt( elems[1] );
				Character index = elems[2].charAt( 0 );
				String content = elems[3];
				String link = elems.length > 4 ? elems[4] : null;
	
				AtomicBoolean linkParent = new AtomicBoolean( false );
				AtomicInteger linkNum = new AtomicInteger( 0 );
				boolean hasLink = IndexedFieldsCache.parseLinkStr( link, linkParent, linkNum );
	
				ArrayList<ArrayList<IndexedField>> list = IndexedFieldsCache.parsedFields.get( tag );
				if( list == null ){
					list = new ArrayList<ArrayList<IndexedField>>();
					IndexedFieldsCache.parsedFields.put( tag, list );
				}
	
				ArrayList<IndexedField> indexFieldList = list.isEmpty() ? null : list.get( list.size() - 1 );
				if( indexFieldList != null && indexFieldList.isEmpty() ){
					list.remove( indexFieldList );
					indexFieldList = null;
				}
				// Consecutive entries with the same tag and occurrence share a list: "a|0|t|X",
				// "a|0|s|Y", "a|1|t|Z" give [[X, Y], [Z]] for tag 'a'.
				if( indexFieldList == null || indexFieldList.get( 0 ).getOccurence() != occurence ){ // start a new list for the record with different occurence number
					indexFieldList = new ArrayList<IndexedField>();
					list.add( indexFieldList );
				}
	
				IndexedField indexElem = null;
				if( hasLink ){
					indexElem = new IndexedField( tag, occurence, index, content, linkParent.get(), linkNum.get() );
					indexFieldList.add( indexElem );
					// The field is added to its own list before link processing, so a group list
					// appended by processLinkedElem for a parent lands right after the parent's
					// list.
					IndexedFieldsCache.processLinkedElem( indexElem );
				} else{
					indexElem = new IndexedField( tag, occurence, index, content );
					indexFieldList.add( indexElem );
				}
			}
		}
	} 

	/**
	 * Keeps, per link number, either the parent or the non-parent fields seen so far. Non-parents
	 * that arrive before their parent are collected. When the parent arrives, they become a group
	 * list with the parent's tag, and the entry is reset to the parent. A non-parent arriving
	 * after its parent is copied into a group list placed right after the parent's occurrence
	 * list, reusing one already there. A second parent with the same number is ignored.
	 */
	private static void processLinkedElem( IndexedField elem ) { // Group list (should be returned as a single action with single link) should be created  for the linked data
		if( !elem.hasLink() ){
			return;
		}

		if( IndexedFieldsCache.linkMap == null ){
			IndexedFieldsCache.linkMap = new HashMap<Integer, ArrayList<IndexedField>>();
		}

		ArrayList<IndexedField> linkedElemList = IndexedFieldsCache.linkMap.get( elem.getLinkNum() );
		if( linkedElemList == null ){
			linkedElemList = new ArrayList<IndexedField>();
			linkedElemList.add( elem );
			IndexedFieldsCache.linkMap.put( elem.getLinkNum(), linkedElemList );
		} else if( !elem.isLinkParent() && !linkedElemList.get( 0 ).isLinkParent() ){
			linkedElemList.add( elem );
		} else if( elem.isLinkParent() && linkedElemList.get( 0 ).isLinkParent() ){
			return;
		} else if( !elem.isLinkParent() ){
			IndexedField linkedElem = linkedElemList.get( 0 );
			ArrayList<ArrayList<IndexedField>> list = IndexedFieldsCache.parsedFields.get( linkedElem.getTag() );
			int i = 0;
			for( ArrayList<IndexedField> list2 : list ){
				if( list2.get( 0 ).getOccurence() == linkedElem.getOccurence() ){
					ArrayList<IndexedField> indexFieldList;
					if( list.size() > i + 1 && list.get( i + 1 ).get( 0 ).getOccurence() == -1 ){ // If group list is already there, use it and avoid creating multiple lists for each record of group list
						indexFieldList = list.get( i + 1 );
					} else{
						indexFieldList = new ArrayList<IndexedField>();
						list.add( i + 1, indexFieldList );
					}
					IndexedField link = new IndexedField( linkedElem.getTag(), -1, elem.getIndex(), elem.getContent() );
					indexFieldList.add( link );
					break;
				}
				++i;
			}
		} else{
			ArrayList<ArrayList<IndexedField>> list = IndexedFieldsCache.parsedFields.get( elem.getTag() );
			ArrayList<IndexedField> indexFieldList = new ArrayList<IndexedField>();
			for( IndexedField linkedElem : linkedElemList ){
				IndexedField link = new IndexedField( elem.getTag(), -1, linkedElem.getIndex(), linkedElem.getContent() );
				indexFieldList.add( link );
			}
			list.add( indexFieldList );
			linkedElemList = new ArrayList<IndexedField>();
			linkedElemList.add( elem );
			IndexedFieldsCache.linkMap.put( elem.getLinkNum(), linkedElemList );
		}
	}

	/**
	 * Parses a link such as "880-03/r". The part before the last '-' is the type, where 880 marks
	 * a parent, and the digits right after the '-' give the number, here 3. Returns false when
	 * there is no '-', when '-' comes first, when the type is non-numeric or when no digits
	 * follow; linkParent may already be set in the last case.
	 */
	private static boolean parseLinkStr( String link, AtomicBoolean linkParent, AtomicInteger linkNum ) {
		if( link == null ){
			return false;
		}
		int index = link.lastIndexOf( '-' );
		if( index <= 0 ){
			return false;
		}
		try{
			Integer linkType = Integer.parseInt( link.substring( 0, index ) );
			linkParent.set( linkType == 880 ); // linked parent has 880 as the link type
			++index;
		} catch( Exception e ){
			return false;
		}

		int last = index;
		for( ; last < link.length(); ++last ){
			if( !Character.isDigit( link.charAt( last ) ) ){
				break;
			}
		}
		if( last > index ){
			try{
				linkNum.set( Integer.parseInt( link.substring( index, last ) ) );
				return true;
			} catch( Exception e ){
				return false;
			}
		} else{
			return false;
		}
	}
}
