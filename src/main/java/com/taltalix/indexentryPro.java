package com.taltalix;

import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.browse2.NoHitEntryPro;
import com.taltalix.browse2.PhraseRules;
import com.taltalix.diac.DiacManager;
import com.taltalix.diac.dao.hibernate.DiacVarFieldFormatter;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.diac.stand.StandRule;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.util.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;

public class indexentryPro extends indexentry {
    private static Logger logger = Logger.getLogger(indexentryPro.class);
    public static interface Factory {
        public indexentryPro newEntry(PhraseIndexEntry phraseEntry,
                VarFieldData indexField, VarFieldData otherField, Citation citation,
                boolean useBriefDisplay);
        
        public NoHitEntryPro newNoHitEntry(String phrase);
    }
    
	public static final String delimiter = "\n";
	public static final String delimiterDot = " \u00b7 ";
	protected static final char TITLE_SFLD_CHAR = 't';

	private EventListenerList ll = 
		new EventListenerList();

	public static interface EntryLoadedListener extends EventListener {
		public void entryLoaded(indexentryPro entry);
	}

	protected ResourceModel model = null;
	private boolean m_bLoaded = false;
	private boolean m_bIsCompactEntryLoading = false;
	private String m_sGroupDisplay = null;
	private int m_nElemsInGrp = 0;
	private int m_nEntryNum = 0;
	private PhraseIndexEntry m_phraseEntry;
	protected String m_sTitle;
	private VarFieldData m_indexField;
	private String m_sIndexFieldDisplay;
	private boolean m_bIsSuppressed, m_bBriefDisplay;
	private java.util.Collection<String> linkedRecordKeys = new java.util.ArrayList<String>();
	private static DiacManager m_DiacManager = BeanLoader.getDiacManager();
    private static StandRule m_StandRule = BeanLoader.getStandRule();
	private CompactGroupPro m_CompactGroup;
	private int m_indexNum;

	/**
	 * A constructor to support browse search.
	 * 
	 * @param group
	 *            Position in which it (entry) remains in the containing group.
	 * @param data
	 *            List of alternating field tags and field descriptions.
	 * @param record
	 *            Record number for the entry.
	 * @param db
	 *            Database name.
	 */
	public indexentryPro(int group, List<String> data, String record,
                         String db) {
		super(group, data, record, db);

		model = ResourceModel.createModel();
		String recnum = super.getRecnum();
		if (recnum != null && recnum.startsWith(RecordType.BIB.getIdentifier())) {
			model.setRecord(new BibRecord(this, new RecordID(RecordType.BIB,
					recnum.substring(1))));
		}

	}
	
	public indexentryPro(String data, int group, int numentries) {
		super(data, group, numentries);
	}

	public indexentryPro(String recnum) {
		super(null, 0, 0);
		setRecnum(recnum);
	}

	public indexentryPro(Citation citation) {
		this(null, null, citation);
	}

	public indexentryPro(PhraseIndexEntry phraseEntry, VarFieldData indexField, Citation citation) {
		this(phraseEntry, indexField, citation, false);
	}
	
	public indexentryPro(PhraseIndexEntry phraseEntry, VarFieldData indexField, Citation citation, boolean parseLinkedRecords) {
		this(phraseEntry, indexField, citation, parseLinkedRecords, false);
	}
	
    public indexentryPro(PhraseIndexEntry phraseEntry, VarFieldData indexField, Citation citation,
                         boolean            parseLinkedRecords,
                         boolean            useBrief)
    {
    	super(null, 0, 0);
	    setUseBriefDisplay(useBrief);
	    m_phraseEntry = phraseEntry;
        Collection<Field> fields;
        
        if (citation == null) {
            //Some browse entries may have no citation
            fields = Collections.emptyList();
        } else {
	        setRecnum(citation.getRecordKey().toString());
	        fields = citation.getFields();
	        Collection<CitationGroup> groups = citation.getGroups();
	 
	        if (parseLinkedRecords && groups != null && !groups.isEmpty()) {
	            boolean b_firstBibRecAdded = false;
	            for (CitationGroup group : groups) {
	               Collection<Citation> citations = group.getCitations();
	               if (citations != null && !citations.isEmpty()){
	                   for (Citation cit : citations) {
	               		   com.taltalix.record2.RecordType recType = cit.getRecordKey().getRecordType();
	               		   if (recType == com.taltalix.record2.RecordType.BIB) {
	               			   if (b_firstBibRecAdded) 
	               			    // Only the first linked bib record is added
	               				   continue;
	               			   else
	               				   b_firstBibRecAdded = true;
	               		   }
	               		   getLinkedRecordKeys().add(cit.getRecordKey().toString());
	               		   fields.addAll(cit.getFields());
	                   }
	               }
	            }
	        }
        }
        
        logger.info("fields = " + fields);
        Map<String, String> hFields =  ProfileUtil.fieldsToMap(fields);
		m_indexField = indexField;
		loadAllFields(hFields, fields);
		loadFields(hFields);
	}

	public Icon loadBookJacketIcon() {
		ResourceModel model = getModel();
		return (model == null ? null : model.getBookJacketIcon());
	}

	public String formatTitleSortString() {
		String sTitleString = getTitleField();
		if (sTitleString == null || sTitleString.equalsIgnoreCase("null")
				|| sTitleString.trim().isEmpty()) {
			sTitleString = "";
		}
		return sTitleString;
	}

	/**
	 * Retrieves the keys of the records linked to this entry's citation.
	 * @return A collection of record keys as strings.
	 */
	public java.util.Collection<String> getLinkedRecordKeys() {
		return linkedRecordKeys;
	}
	
	/**
	 * A field whose contents are the basis for this entry's
	 * index.
	 * @return The indexed varfield.
	 * @see PhraseIndexEntry#getOperator()
	 */
	public VarFieldData getIndexField(){
		return m_indexField;
	}

	/**
	 * Builds and returns the display
	 * string for this entry's index.
	 * @param sSearch The index tag followed by the search term.
	 * @param bApplyMaps Whether to match the phrase entry instead of the
	 * standardized search term (only if the field isMarc)
	 * @return The display string, with a trailing '/' removed.
	 */
	public String getIndexFieldDisplay(String sSearch, boolean bApplyMaps){
		if (m_sIndexFieldDisplay == null || m_sIndexFieldDisplay.isEmpty()){
			if (m_indexField == null)
				m_sIndexFieldDisplay = "";
			else if (m_phraseEntry.isPermuted()){
				if (m_phraseEntry.getOriginalContent() != null && 
					!m_phraseEntry.getOriginalContent().isEmpty()){
					m_sIndexFieldDisplay = m_phraseEntry.getOriginalContent();
				}
				else
					m_sIndexFieldDisplay = WordUtils.capitalize(
							m_phraseEntry.getEntry());
			}
			else
				m_sIndexFieldDisplay = !m_indexField.isMarc() ? 
					m_indexField.getContent() : 
					getMARCIndexFieldDisplay(sSearch, bApplyMaps);
			m_sIndexFieldDisplay = _trimFieldContent(m_sIndexFieldDisplay);
		}
		return m_sIndexFieldDisplay;
	}

	private String getMARCIndexFieldDisplay(String sSearch, boolean bApplyMaps){
		ArrayList<PhraseRule> ruleList = PhraseRules.getRulesByVarfield(
				m_indexField);
		//Get the index's tag and the index term
		String sIndexTag = sSearch.substring(0, 1),
			   sSearchTerm = sSearch.substring(1);
		PhraseRule matchingRule = findMatchingRule(ruleList);
		return matchingRule != null && matchingRule.getOperation() != null ?
			findSubfieldToDisplay(matchingRule, sSearchTerm, 
					sIndexTag, bApplyMaps) : 
			//Could not find a relevant rule == use the default subfields
			VarFieldFormatter.getSubFields(m_indexField.getContent(), 
					"4h", false);
	}
	
	private PhraseRule findMatchingRule(ArrayList<PhraseRule> ruleList){
		PhraseRule matchingRule = null;
		if (ruleList != null){
			if (ruleList.size() == 1)//easy
				matchingRule = ruleList.get(0);
			else{
				//Grab the relevant entry's subfield list and operator
				String sLp = m_phraseEntry.getSubfieldList(),//sfields
					   sOp = m_phraseEntry.getOperator();
				
				if (sLp != null && sOp != null){
					//Now take each rule and try to find one that matches the
					//entry's settings
					for (PhraseRule rule : ruleList){
						String slr = rule.getSubFieldList();;
						Character opr = rule.getOperation();
						if (slr == null || opr == null) continue; 
					
						if (slr.equals(sLp) &&
							opr.equals(sOp.charAt(0)) &&
							rule.getRuleNum() == m_phraseEntry.getPhraseRuleCodeNum()){
							matchingRule = rule;
							break;
						}					
					}
				}
			}
		}
		return matchingRule;
	}
	
	private RuleId getRuleId(PhraseRule rule){
		RuleId ruleId = null;
		try {
			ruleId = RuleId.valueOf("Rule" + rule.getRuleNum());
		} catch (IllegalArgumentException iae) {
			logger.debug("Using Rule1 because rule " +  rule.getRuleNum() + " was not found");
			ruleId = RuleId.Rule1;
		}
		return ruleId;
	}
	
	private String findSubfieldToDisplay(PhraseRule matchingRule,
				 	String sSearchTerm, String sIndexTag, boolean bUseIndexEntry){
		String sDisplayString;
		RuleId ruleId = getRuleId(matchingRule);
		String sEntryToMatch = bUseIndexEntry ? m_phraseEntry.getEntry() :
	 	  m_StandRule.standText(ruleId, sSearchTerm, sIndexTag);
		sDisplayString = DiacVarFieldFormatter.getMatchingSubFields(
				m_indexField.getContent(),
				matchingRule.getSubFieldList(), PhraseRules.isKeep(matchingRule), 
				sEntryToMatch, matchingRule.getOperation(), 
				m_DiacManager, m_StandRule, ruleId, bUseIndexEntry);
		return sDisplayString;
	}
	
	protected String _trimFieldContent(String content) {

		if (content != null && content.length() > 0) {
			int nLength = content.length();

			if (content.charAt(nLength - 1) == '/') {
				content = content.substring(0, nLength - 1).trim();
			}
		}
		return content;
	}

	public PhraseIndexEntry getPhraseEntry() {
		return m_phraseEntry;
	}

	public void setPhraseEntry(PhraseIndexEntry entry) {
		m_phraseEntry = entry;
	}
	
	/*
	 *  This function returns the INDEX FIELD
	 * order of preference:
	 * 1.  if patron phrase, return original content
	 * 2.  the index field display
	 * 3.  the phrase entry, unless it contains '{'
	 * 4.  the index field display matched against the phrase entry
	 */
	public String getIndexField(String sSearchTerm) {
		String indexField = "";
		if (m_phraseEntry == null) {
			return indexField;
		}

		RecordKey rk = m_phraseEntry.getRecordKey();
		if (rk == null) {
			return indexField;
		}

		if (com.taltalix.record2.RecordType.PATRON == rk.getRecordType() ) {
			 indexField = m_phraseEntry.getOriginalContent();
			 if (StringUtils.isNotEmpty( indexField)) {
				return indexField;
			}
		}

		
		indexField = getIndexFieldDisplay(sSearchTerm,false);
		if (StringUtils.isNotEmpty(indexField))
			return indexField;
		
		indexField = m_phraseEntry.getEntry();
		if ((indexField != null) && (!indexField.contains("{"))) {
			return indexField;
		}
	    String s = getIndexFieldDisplay(sSearchTerm,true);
	    if (StringUtils.isNotEmpty(s))
	    	return s;
		return indexField;
	}

	//Does nothing here; for derived classes
	public void loadFields(Map<String, String> hFields) {
	}

	//Does nothing here; for derived classes
	public void loadAllFields(Map<String, String> hFields, 
		Collection<Field> fields) {
	}

	/*
	 * Does nothing; raw entry data is not parsed by this class.
	 */
	public void parseDataForEntry(String data, int group, int numentries) {
	}

	public String getEntryDisplay() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbDispGroup = new StringBuilder();
		int j = 0;
		boolean check_next_same_tag_field = false;
		String save_tag = "";

		if (super.getAuthEntry() != null) {
			if (getGroupDisplay() != null) {
				sbDispGroup.append(getGroupDisplay());
				sbDispGroup.append(delimiter);
				sb.append(sbDispGroup.toString());
			}
			sb.append(super.getAuthEntry());
			return sb.toString();
		}

		if (!(m_Fields == null || m_Fields.size() == 0)) {
			if (getGroupDisplay() != null) {
				sbDispGroup.append(getGroupDisplay());
				sbDispGroup.append(delimiter);
				sb.append(sbDispGroup.toString());
			}
			for (int i = 0; i < m_Fields.size(); ++i) {
				String tag;
				check_next_same_tag_field = false;
				if ((tag = m_Fields.get(i)) != null) {
					if (tag.equals(save_tag)) {
						check_next_same_tag_field = true;
					}
					save_tag = tag;
					if (i > 0)
						sb.append(delimiter);
					if (check_next_same_tag_field)
						j++;
					Vector<String> vFields = 
						new Vector<String>(m_Fields);
					j = vFields.indexOf(tag.trim(), j);
					if (j < 0)
						sb.append(' ');
					else {
						String value = m_FieldsDescs.get(j);
						sb.append(value);
					}
				}
			}
			return sb.toString().replace('$', ' ')
					.replace('\u0000', ' ').trim();
		} else
			return "";
	}
	
	/////////////////////////////////////////////////////////////////////
	// Sets the value of the group display for group display in the
	// browse list.
	//
	// @Param String - value to set to group display variable.
	/////////////////////////////////////////////////////////////////////
	public void setGroupDisplay(String sDisplayString) {
		m_sGroupDisplay = sDisplayString;
	}

	/////////////////////////////////////////////////////////////////////
	// Gets the value of the group display for group display in the
	// browse list.
	//
	// @return String or null
	/////////////////////////////////////////////////////////////////////
	public String getGroupDisplay() {
		/*
		 * if group number is set, returns group display from group number
		 * information.
		 * Format is:
		 * Term (x of y)
		 */
		if (m_sGroupDisplay == null)
			return null;
		else {
			StringBuilder sbDispGroup = new StringBuilder();
			sbDispGroup.append(m_sGroupDisplay);
			if ((getNumberOfElement() != 0) && (getEntryNumber() != 0)) {
				sbDispGroup.append(" ").append(
						milstring.getInstance().getString(
								"(" + getEntryNumber() + " of "
										+ getNumberOfElement() + ")"));
			}
			return sbDispGroup.toString();
		}
	}

	/////////////////////////////////////////////////////////////////////
	// Sets total number of saved elements for this group type, irrespective
	// of position.
	//
	// @param int nElemNum - number of elements in the group
	/////////////////////////////////////////////////////////////////////
	public void setNumberOfElements(int nElemNum) {
		m_nElemsInGrp = nElemNum;
	}

	/////////////////////////////////////////////////////////////////////
	// Gets total number of saved elements for this group type, irrespective
	// of position.
	//
	/////////////////////////////////////////////////////////////////////
	public int getNumberOfElement() {
		return m_nElemsInGrp;
	}

	/////////////////////////////////////////////////////////////////////
	// Sets position in the entire group, irreespective of the type of
	// group and the array in which this group belongs.
	//
	/////////////////////////////////////////////////////////////////////
	public void setEntryNumber(int nEntryNum) {
		m_nEntryNum = nEntryNum;
	}

	/////////////////////////////////////////////////////////////////////
	// Gets the position in en entire group, itn which this group appears
	// irrespective of hierarchy
	//
	/////////////////////////////////////////////////////////////////////
	public int getEntryNumber() {
		return m_nEntryNum;
	}
	/////////////////////////////////////////////////////////////////////
	// Sets the index number to the group in which this entry belongs
	//
	/////////////////////////////////////////////////////////////////////
	public void setIndexNumber(int nIndexNum) {
		m_indexNum = nIndexNum;
	}

	/////////////////////////////////////////////////////////////////////
	// Gets the index number to the group in which this entry belongs
	//
	/////////////////////////////////////////////////////////////////////
	public int getIndexNumber() {
		return m_indexNum;
	}

	public void addField(String tag, String value) {
		m_Fields.add(tag);
		m_FieldsDescs.add(value);
	}

	public ResourceModel getModel() {
		return model;
	}

	public final void setLoaded() {
		ThreadUtils.invokeInEDT(new Runnable() {

			public void run() {
				m_bLoaded = true;
				fireEntryLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return m_bLoaded;
	}

	public boolean isCompactEntryLoading() {
		return m_bIsCompactEntryLoading;
	}

	public void setIsCompactEntryLoading(boolean b) {
		m_bIsCompactEntryLoading = b;
	}

	public String getTitleField() {
		return m_sTitle;
	}

	public void setTitleField(String title) {
		m_sTitle = title;
	}

	public void setIsSuppressed(boolean suppressed) {
		m_bIsSuppressed = suppressed;
	}

	public boolean getIsSuppressed() {
		return m_bIsSuppressed;
	}

	public void setUseBriefDisplay(boolean useBrief) {
	    m_bBriefDisplay = useBrief;
	}
	
	public boolean isUseBriefDisplay() {
		return m_bBriefDisplay;
	}

	public void setCompactGroup(CompactGroupPro group) {
		m_CompactGroup = group;
	}

	public CompactGroupPro getCompactGroup() {
		return m_CompactGroup;
	}
	
	protected void appendPrintData(StringBuilder buffer, String sep, 
			String... printData) {
		if (buffer == null || printData == null || printData.length == 0) {
			return;
		}
		boolean first = true;
		for (String str : printData) {
			if (str == null || str.isEmpty()) {
				continue;
			}
			if (first) {
				first = false;
			} else {
				buffer.append(sep);
			}
			buffer.append(str);
		}
	}
	
    public String getBrowsePrintData(int row, int column) {
    	return null;
    }
    
	public void addEntryLoadedListener(EntryLoadedListener l) {
		ll.add(EntryLoadedListener.class, l);
	}
	
	public void removeEntryLoadedListener(EntryLoadedListener l) {
		ll.remove(EntryLoadedListener.class, l);
	}
	
	private void fireEntryLoaded() {
		for (EntryLoadedListener l : 
			ll.getListeners(EntryLoadedListener.class)) {
			l.entryLoaded(this);
		}
	}
}
