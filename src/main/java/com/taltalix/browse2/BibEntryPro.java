/*
 * Holds the browse and print data for one bibliographic index row. The data comes from a map of
 * named values and a collection of profile fields, both passed to loadAllFields. That method sets
 * titles, author, counts and flags, and feeds location, ISXN and call-number fields into add
 * methods. These build delimited strings that keep only a few values. It then gives the resource
 * model either a cleaned ISXN or a BibRecord built from the record number. Home location codes
 * from login are moved into a sorted block at the front of the location code and name strings, and
 * getBrowsePrintData reads all these strings back as print columns.
 */
package com.taltalix.browse2;

import com.taltalix.BehaviorConstantResourceModel;
import com.taltalix.ResourceModel;
import com.taltalix.SimpleResourceModel;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.login;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.Field;
import com.taltalix.text.RTLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BibEntryPro extends indexentryPro implements MatTypeRenderable {

	private static Logger logger = Logger.getLogger(BibEntryPro.class);

	private String m_sTitle;

	private String m_sBestTitle;

	private String m_sUniformTitle;

	private String m_sPrintUniformTitle;

	/**
	 * Sort title field given at construction; only getTitleField reads its subfields, while the
	 * superclass receives the other field.
	 */
	private VarFieldData m_sortTitleField;

	private String m_sAuthor;

	/**
	 * Home location codes, fetched at most once per entry by loadAllFields; while null,
	 * addLocation treats every code as non-home.
	 */
	private Collection<String> m_TopLocationCodes = null;
	
	/**
	 * Location codes joined with ", ", with home codes kept as a sorted block at the front; built
	 * only by addLocation.
	 */
	private StringBuilder m_sLocationCodes;
	
	/**
	 * Home codes seen so far, kept sorted; its text form is rewritten into the front block of
	 * m_sLocationCodes each time one is added.
	 */
	private List<String> m_lSortedTopLocationCodes;
	
	private StringBuilder m_sLocationNames;
	
	private List<String> m_lSortedTopLocationNames;
	

	/**
	 * Counts locations other than "multi"; from the second one on, addLocation appends a separator
	 * first.
	 */
	private int m_iLocationCount = 0;

	private int m_iCallNumberCount = 0;

	private String m_sCallNumber;

	private int m_iISXNCount = 0;

	private String m_sISXNs;

	private String m_sISXN;

	private String m_sMaterialType;
	
	private String m_sPublicationDate;
	
	private int m_links;
	
	private int m_orders;
	
	private int m_holdings;
	
	private int m_available;

	private int m_nBibHoldCount;

	private static final Pattern BIB_8XX_PAT = Pattern.compile("8..");

	/**
	 * Separates ISXNs, call numbers and the parts of a print row, and joins an 8xx subfield t to
	 * the superclass sort string.
	 */
	public static final String delimiter = " \u00b7 ";
	
	private static final int MAX_LOCATIONS_FOR_SCREEN = 5;//显示的最大馆藏地编码个数	
	
	private static final int MAX_LOCATIONS_FOR_PRINT = 10;//打印的最大馆藏地编码个数
	
	private static final String m_ptypeDelimiter = ",";
	
	/**
	 * Both lengths include the trailing ", " of the front block, so that addLocation can replace
	 * exactly that span when another home location arrives.
	 */
	private int m_iLengthOfTopLocCodes = 0; //前置馆代码位数
	private int m_iLengthOfTopLocNames = 0; //前置馆名称位数
	
	private StringBuilder m_sLocationCodesForPrint;
	private List<String> m_lSortedTopLocationCodesForPrint;
	private int m_iLocationCountForPrint = 0;
	private int m_iLengthOfTopLocsForPrint = 0; //前置馆代码位数：用于打印
	
	/**
	 * The index field goes to the superclass, and the sort title field is kept here for
	 * getTitleField.
	 */
	public BibEntryPro(PhraseIndexEntry entry, VarFieldData sField, VarFieldData tField, Citation citation, boolean usebrief) {
		super( entry, sField, citation, false, usebrief);
		m_sortTitleField = tField;
	}
	
	@Override
	public void loadAllFields( Map<String,String> hFields, Collection<Field> fields) {
		if(logger.isDebugEnabled()) {}
		String title = hFields.get( "title" );
		if (title != null) {
			// ltr is inherited; for right-to-left display the title is passed through the RTL
			// special-character check before it is stored.
			if(!ltr) {
				setBestTitle(RTLUtils.checkSpecialChar4RTL(title));
			}else {
				setBestTitle(title);
			}
		}
		
		String uniformTitle = hFields.get( "uniformtitle" );
		// A "tag=…:" prefix is stripped before comparing, and a uniform title equal to the title,
		// ignoring case, is dropped; e.g. "tag=t:Hamlet" with title "Macbeth" sets both uniform
		// titles to "Hamlet", but with title "hamlet" neither is set. A null title never matches.
		if( uniformTitle != null && !uniformTitle.substring(uniformTitle.startsWith("tag=") ? uniformTitle.indexOf(":")+1 : 0).equalsIgnoreCase( title )) {
			if(uniformTitle.startsWith("tag=t")) {
				setPrintUniformTitle(uniformTitle.substring(uniformTitle.indexOf(":")+1));
			}
			if(uniformTitle.startsWith("tag=")) {
								uniformTitle = uniformTitle.substring(uniformTitle.indexOf(":")+1);
			}
			if(ltr) {
				setUniformTitle( uniformTitle );
			}else {
				setUniformTitle(RTLUtils.checkSpecialChar4RTL(uniformTitle));
			}
		}

		String bibHolds = hFields.get( "bibholdCount" );
		try {
			// A missing or non-numeric count makes parseInt throw, and the catch stores 0.
			setBibHoldCount( Integer.parseInt( bibHolds ) );
		} catch( Exception e ) {
			setBibHoldCount( 0 );
		}
		
		String author = hFields.get( "author" );
		if( author != null ) {
			setAuthor( author );
		}	
		
		// Home codes are fetched once per entry. If the fetch fails, the value stays null and
		// no location is treated as a home location.
		if(m_TopLocationCodes==null){
				try {
					m_TopLocationCodes=login.instance().getHomeLocationCodes();
				}catch(Exception e) {
					System.out.println("ex is "+e.getMessage());
				}
		}
		
		// addLocation adds to these lists without a null check, so they must exist and start
		// empty, with the front-block lengths at zero, before the field loop runs.
		if(m_lSortedTopLocationCodes ==null) {
			m_lSortedTopLocationCodes = new ArrayList<String>();
		}else {
			m_lSortedTopLocationCodes.clear();
		}
		
		if(m_lSortedTopLocationNames ==null) {
			m_lSortedTopLocationNames = new ArrayList<String>();
		}else {
			m_lSortedTopLocationNames.clear();
		}
		
		if(m_lSortedTopLocationCodesForPrint ==null) {
			m_lSortedTopLocationCodesForPrint = new ArrayList<String>();
		}else {
			m_lSortedTopLocationCodesForPrint.clear();
		}
		m_iLengthOfTopLocCodes = 0;//前置馆代码位数
		m_iLengthOfTopLocNames = 0;//前置馆名称位数
		m_iLengthOfTopLocsForPrint = 0;//提供打印的前置馆代码位数
		
		for( Field field : fields ) {
			if( field.getCode() != null && field.getCode().equalsIgnoreCase( "location" ) ) {
				addLocation( field.getData() );
				
			} else if( field.getCode() != null && field.getCode().equalsIgnoreCase( "isxns" ) ) {
				addISXNs( field.getData() );
			}else if( field.getCode() != null && field.getCode().equalsIgnoreCase( "isxn" ) ) {
				addISXNs( field.getData());
			}else if( field.getCode() != null && field.getCode().equalsIgnoreCase( "callnum" ) ) {
				addCallNumber( field.getData() );
			}
		}
		
		//只有ISXN和CallNumber数量少于4的时候，才在遍历一遍
		if(m_iISXNCount < 4 || m_iCallNumberCount < 4){
			// Second pass over the "_n" variants. It runs when either count is below 4, so ISXNs
			// may still be offered after they are full; addISXNs then only counts them.
			for( Field field : fields ) {
				if( field.getCode() != null && field.getCode().equalsIgnoreCase( "isxns_n" ) ) {
					addISXNs( field.getData() );
				}else if( field.getCode() != null && field.getCode().equalsIgnoreCase( "callnum_n" ) ) {
					addCallNumber( field.getData() );
				}
			}
		}

		if( hFields.get("mattype") != null ) {
			setMaterialType( hFields.get("mattype") );
		}
		
		// The literal text "null" is treated the same as a missing year.
		if( hFields.get("pubyear") != null && !hFields.get("pubyear").equalsIgnoreCase("null") ) {
			setPublicationDate(  hFields.get("pubyear") );
		}
		
		
		
		// parseBoolean gives false for null or for any text other than "true" in any case.
		this.setIsSuppressed( Boolean.parseBoolean(hFields.get("is_suppressed")) );
		
		String sItemLinks = hFields.get( "bibitemLinks" );
		if( sItemLinks != null ) {
			setItemLinks( Integer.parseInt(sItemLinks) );
		}
		
		String sOrderLinks = hFields.get( "biborderLinks" );
		if( sOrderLinks != null ) {
			setOrderLinks( Integer.parseInt( sOrderLinks) );
		}
		
		String sHoldingLinks = hFields.get( "bibholdingLinks" );
		if( sHoldingLinks != null ) {
			setHoldingLinks( Integer.parseInt(sHoldingLinks) );
		}
		
		// Only the exact text "true" sets one available item; any other value leaves the count
		// unchanged.
		if("true".equals(hFields.get( "available"))){
			setAvailableItems( 1 );
		}


		model = ResourceModel.createModel( );
		String recordNum = super.getRecnum();
		if ( model instanceof SimpleResourceModel || model instanceof BehaviorConstantResourceModel) { 
			// NOTE ONLY execute for ResourceModel construct: Simple and BehaviorConstant
			String isxn = hFields.get("isxn");
			if (isxn != null) {
				// Keeps the leading run of digits, '-', spaces and X/x. For "0-306-40615-2 (pbk.)"
				// the scan stops at '(' (i = 14), the entry gets "0-306-40615-2" and the model
				// gets "0306406152".
				int i = 0; 
				for (i = 0; i < isxn.length(); i++)
					if (!(Character.isDigit(isxn.charAt(i)) || isxn.charAt(i) == '-' 
						|| isxn.charAt(i) == ' ' || isxn.charAt(i) == 'X' || isxn.charAt(i) == 'x'))
						break;
				isxn = isxn.substring(0, i).trim(); // strips out the invalid chars and all chars after
				setISXN(isxn);
				model.setISXN(isxn.replaceAll("-", "").replaceAll( " ", ""));
			}
		} else {
			BibRecord rec = null;
			// record number starts with a type prefix character
			RecordID id = new RecordID(RecordType.BIB, Integer.valueOf(recordNum.substring(1)).intValue());
			if (id != null)  rec = new BibRecord(this, id);
			if ( rec != null )  model.setRecord(rec);
		}
		// Called last, so the entry is marked loaded only after the model has been set up.
		setLoaded( );
	}

	public void setBestTitle( String bestTitle ) {
		m_sBestTitle = bestTitle;
	}

	public String getBestTitle( ) {
		return m_sBestTitle;
	}
	
	/**
	 * If the phrase index tag is 'a' and the index field's MARC tag is 8xx, extract subfield 't' from the index field
	 * and prefix it to the superclass title sort string. Otherwise, use the superclass title sort string.
	 */
	@Override
	public String formatTitleSortString() {
		PhraseIndexEntry phraseEntry = getPhraseEntry();
		String sTitleSortString = "";
		if (phraseEntry != null) {
			String sIndexTag = phraseEntry.getIndexTag();
			if (CompactFieldsRenderer.validString(sIndexTag) && "a".equals(sIndexTag)) {
				VarFieldData vData = getIndexField();
				if (vData != null) {
					String sContent = vData.getContent();
					if (CompactFieldsRenderer.validString(sContent)) {
						String sMARCTag = vData.getMarcTag();
						if (CompactFieldsRenderer.validString(sMARCTag) && BIB_8XX_PAT.matcher(sMARCTag).matches()) {
							// 8xx VarFields of type x.Field
							sTitleSortString = VarFieldFormatter.getSubField(sContent, 't');
							if (CompactFieldsRenderer.validString(sTitleSortString)) {
								String sSuperString = super.formatTitleSortString();
								if (CompactFieldsRenderer.validString(sSuperString)) {
									// E.g. subfield t "Collected works" and superclass string
									// "Smith, John" give "Collected works · Smith, John"; if the
									// superclass string is empty, the subfield alone is kept.
									sTitleSortString = sTitleSortString + delimiter + sSuperString;
								}
							}
						}
					}
				}
			}
		}
		// Falls back to the superclass string when the tag is not 'a', the MARC tag is not 8xx, or
		// subfield t is empty.
		return CompactFieldsRenderer.validString(sTitleSortString) ? sTitleSortString : super.formatTitleSortString();
    }

	/**
	 * Returns the title, taken from the sort title field when one was given, otherwise the best title.
	 * The result is computed once and cached.
	 * @return A String that returns the best title.
	 */
	@Override
	public String getTitleField() {
		if ( m_sTitle == null) { 
			m_sTitle = m_sBestTitle;
			if( m_sortTitleField != null ) {
				
				// A 't'-tagged 245 field uses subfields a, b, g, h, n and p; 'a' or 'b' tags use
				// subfield t only; any other field uses every lowercase letter except w.
				if (m_sortTitleField.getTag() == 't' && m_sortTitleField.getMarcTag() != null && m_sortTitleField.getMarcTag().equals("245")) {
					m_sTitle = VarFieldFormatter.getSubFields(m_sortTitleField.getContent(), "abghnp", true );
				} else if (m_sortTitleField.getTag() == 'b' || m_sortTitleField.getTag() == 'a' ) {
						m_sTitle = VarFieldFormatter.getSubFields( m_sortTitleField.getContent(), "t", true );
				} else {
					m_sTitle = VarFieldFormatter.getSubFields(m_sortTitleField.getContent(), "abcdefghijklmnopqrstuvxyz", true );
				} 
			}
			m_sTitle = _trimFieldContent(m_sTitle);
		}
		// The cache holds the left-to-right form; the RTL conversion is applied again on every
		// call.
		if( ltr ) {
			return m_sTitle;
		}else {
			return RTLUtils.checkSpecialChar4RTL(m_sTitle);
		}
	}
    
    
    
	@Override
	public void loadFields(Map<String,String> hFields) { // fields are loaded by loadAllFields()
	}

	public VarFieldData getSortTitleField() {
		return m_sortTitleField;
	}

	public String getISXN() {
		return m_sISXN;
	}

	public void setISXN( String isxn ) {
		m_sISXN = isxn;
	}

	public String getISXNs( ) {
		return m_sISXNs;
	}

	public void addISXNs( String isxn ) {
		if( m_sISXNs == null ) {
			m_sISXNs = "";
		}

		// Null is ignored without counting. Duplicates are found by substring search on the joined
		// text, so "123" is also skipped after "0123".
		if( isxn == null || m_sISXNs.indexOf( isxn ) != -1 ) {
			return;
		}
		// The first three values are joined with delimiter plus a space, and the fourth adds " ·
		// ..." instead of itself. Later values only raise the count, so A, B, C, D, E give "A ·  B
		// ·  C ·  ...".
		m_iISXNCount++;
		if( m_iISXNCount == 4 ) {
			m_sISXNs += ( delimiter + " ..." );
		} else if( m_iISXNCount < 4 ) {
			if( m_iISXNCount > 1 ) {
				m_sISXNs += delimiter + " ";
			}
			m_sISXNs += isxn;
		}
	}

	@Override
	public String getMaterialType() {
		return m_sMaterialType;
	}

	public void setMaterialType( String matType ) {
		m_sMaterialType = matType;
	}

	public String getCallNumber( ) {
		return m_sCallNumber;
	}

	public void addCallNumber( String callNumber ) {
		if( m_sCallNumber == null ) {
			m_sCallNumber = "";

		}
		// Unlike addISXNs, there is no duplicate check: every call counts toward the cap of three
		// plus the "..." marker.
		m_iCallNumberCount++;
		if( m_iCallNumberCount == 4 ) {
			m_sCallNumber += ( delimiter + " ..." );

		} else if( m_iCallNumberCount < 4 ) {
			if( m_iCallNumberCount > 1 ) {
				m_sCallNumber += delimiter + " ";
			}
			m_sCallNumber += callNumber;
		}
	}
	
	@Override
	public String getPublicationDate( ) {
		return m_sPublicationDate;
	}
	
	public void  setPublicationDate(String date){
		m_sPublicationDate=date;
		 
	}
	
	public String getLocation( ) {
		return m_sLocationCodes  == null ? "" :  m_sLocationCodes.toString();   
	}
	
	public String getLocationForPrint( ) {
		if(m_sLocationCodes == null) {
			return "";
		}
		// Splits on ","; fewer than ten parts are returned unchanged. Otherwise the first ten,
		// trimmed, are rejoined with ", ", and the two deleteCharAt calls remove the last ", "; 12
		// codes give the first 10.
		String[] locsForPrint = m_sLocationCodes.toString().split(m_ptypeDelimiter);
		if(locsForPrint.length < MAX_LOCATIONS_FOR_PRINT) {
			return m_sLocationCodes.toString();
		}
		StringBuilder maxedOutLocsForPrint = new StringBuilder();
		for(int i= 0; i < MAX_LOCATIONS_FOR_PRINT; i++) {
			maxedOutLocsForPrint.append(locsForPrint[i].trim());
			maxedOutLocsForPrint.append(", ");
		}
		maxedOutLocsForPrint.deleteCharAt(maxedOutLocsForPrint.length()-1);
		maxedOutLocsForPrint.deleteCharAt(maxedOutLocsForPrint.length()-1);

		return maxedOutLocsForPrint.toString();
	}
	
	
	public String getLocationNames( ) {
		if(m_sLocationNames == null) {
			return "";
		}
		
		// Same capping as getLocationForPrint, but at five names; exactly five names are rebuilt
		// into the same five.
		String[] array = m_sLocationNames.toString().split(m_ptypeDelimiter);
		if(array.length < MAX_LOCATIONS_FOR_SCREEN) {
			return m_sLocationNames.toString();
		}
		
		StringBuilder sb = new StringBuilder();
		for(int i= 0; i < MAX_LOCATIONS_FOR_SCREEN; i++) {
			sb.append(array[i].trim());
			sb.append(", ");
		}
		
		sb.deleteCharAt(sb.length()-1);
		sb.deleteCharAt(sb.length()-1);

		return sb.toString();
	}

	/**
	 * Requires a non-null location, and requires loadAllFields to have set
	 * the sorted lists. "multi" is skipped without counting.
	 */
	public void addLocation( String location ) {
		boolean homeLocation = false;
		
		// "multi" is not shown as a location
		if(location.equalsIgnoreCase("multi")){
			return;
		}
		
		if (m_sLocationCodes == null) {
			m_sLocationCodes = new StringBuilder();
		}
		
		if (m_sLocationNames == null) {
			m_sLocationNames = new StringBuilder();
		}
		
		// Every location after the first appends ", " first, even a home one. For a home one, the
		// two characters at the end are then removed instead.
		m_iLocationCount++;
		if( m_iLocationCount > 1 ) {
			m_sLocationCodes.append(m_ptypeDelimiter +" ");
			m_sLocationNames.append(m_ptypeDelimiter+" ");
		}
		

		if( m_TopLocationCodes != null && m_TopLocationCodes.contains( location ) ) {
			// home locations are kept sorted at the front of the list
			m_lSortedTopLocationCodes.add(location);
			Collections.sort(m_lSortedTopLocationCodes);
			// List.toString gives "[a0, h1]", and removing the brackets leaves "a0, h1". Trace:
			// codes "x, " plus home "a0", with existing block "h1, ", become "a0, h1, x, ", then
			// "a0, h1, x" after trimming.
			String top = m_lSortedTopLocationCodes.toString().replaceAll( "\\[|\\]", "" );
			top = top + m_ptypeDelimiter + " ";
			
			if (m_iLengthOfTopLocCodes == 0) {
				m_sLocationCodes.insert(0, top);
			}else {
				m_sLocationCodes.replace(0, m_iLengthOfTopLocCodes, top);
			}
			m_iLengthOfTopLocCodes= top.length();
			
			m_sLocationCodes.deleteCharAt(m_sLocationCodes.length()-1);
			m_sLocationCodes.deleteCharAt(m_sLocationCodes.length()-1);
			homeLocation=true;
		} else {
			m_sLocationCodes.append( location );
		}
		
		// The description comes from code table "79". A home location without a description is
		// appended at the end of the names, not into the front block.
		String disp  =fixcodes.getInstance().getDescription( "79", location );
		if (disp==null || disp.trim().length() == 0) {
			m_sLocationNames.append( location );
		}else{
			String trimmedDisp = disp.trim();
			if( homeLocation ) {
				m_lSortedTopLocationNames.add(trimmedDisp);
				Collections.sort(m_lSortedTopLocationNames);
				String top = m_lSortedTopLocationNames.toString().replaceAll( "\\[|\\]", "" );
				top = top + m_ptypeDelimiter + " ";
				
				if (m_iLengthOfTopLocNames == 0) {
					m_sLocationNames.insert(0, top);
				}else {
					m_sLocationNames.replace(0, m_iLengthOfTopLocNames, top);
				}
				
				m_iLengthOfTopLocNames= top.length();
				
				m_sLocationNames.deleteCharAt(m_sLocationNames.length()-1);
				m_sLocationNames.deleteCharAt(m_sLocationNames.length()-1);
			}else{
				m_sLocationNames.append( trimmedDisp );
			}
		}
	}

	public int getItemLinks(){
		return m_links;
	}
	
	public void setItemLinks( int links ){
		m_links = links;
	}
	
	public int getOrderLinks(){
		return m_orders;
	}
	
	public void setOrderLinks( int orders ){
		m_orders = orders;
	}
	
	public int getHoldLinks(){
		return m_holdings;
	}
	
	public void setHoldingLinks( int holdings ){
		m_holdings = holdings;
	}

	public void setBibHoldCount( int bibhold ) {
		m_nBibHoldCount = bibhold;
	}
	
	public int getBibHoldCount() {
		return m_nBibHoldCount;
	}
	
	public void setUniformTitle(String uniformTitle) {
		m_sUniformTitle = uniformTitle;
	}
	
	public String getUniformTitle() {
		return m_sUniformTitle;
	}
	
	public String getPrintUniformTitle() {
		return m_sPrintUniformTitle;
	}
	
	public void setPrintUniformTitle(String printUniformTitle) {
		m_sPrintUniformTitle = printUniformTitle;
	}
	
	public void setAuthor(String author) {
		m_sAuthor=author;
	}
	
	public String getAuthor() {
		return m_sAuthor;
	}
	
	public int getAvailableItems(){
		return m_available;
	}
	
	public void setAvailableItems( int items ){
		m_available = items;
	}

	@Override
	public String getBrowsePrintData(int row, int column) {
		StringBuilder sCombinedFields = new StringBuilder();
		// Column 0 gives the 1-based row number, e.g. row 0 gives "1."; column 1 the joined
		// fields; column 3 the record key; any other column an empty string.
		if( column == 0 ){
			return String.valueOf( row+1 ) + ".";
		} else if( column == 1 ){
			sCombinedFields.append( getBestTitle() );
			
			if(this.getPrintUniformTitle() != null){
				sCombinedFields.append(delimiter);
				sCombinedFields.append( getPrintUniformTitle());		
			}

			
			if( getAuthor() != null ){
				sCombinedFields.append(delimiter);
				sCombinedFields.append( getAuthor() );
			}
			if( getCallNumber() != null ){
				sCombinedFields.append(delimiter);
				sCombinedFields.append( getCallNumber() );
			}
			if( getISXNs() != null && getISXNs().length() > 0 ){
				sCombinedFields.append(delimiter);
				sCombinedFields.append( getISXNs() );
			}
			// getLocation never returns null; only the literal "none" is left out.
			if( ( getLocation() != null ) && !( getLocation().equals( "none" ) ) ) {
				sCombinedFields.append(delimiter);
				// Uses the print list of at most ten codes, and describes each from code table
				// "26". Codes without a description are skipped, but the delimiter has already
				// been added.
				String[] mLocationCodes = getLocationForPrint().toString().split(m_ptypeDelimiter);//把多余的代码截断
				int locationsNum = 0;
				String codeDes = null;

				for(String sLocationCode : mLocationCodes){
					codeDes = fixcodes.getInstance().getDescription( "26", sLocationCode.trim());
					if(codeDes != null){
						if(locationsNum > 0){
					  	    sCombinedFields.append(", ");
						}
						sCombinedFields.append(codeDes.trim());		
						locationsNum++;
					}	
				}	
			}
		}else if( column == 3){
			// Public form of the record key plus a trailing space.
			return new RecordKey(getRecnum()).toPublicString() + " ";
		}
		
		return sCombinedFields.toString();
	}
	
	@Override
	public String toString(){
		return "recnum="+getRecnum()+", "+super.toString();
	}
}
