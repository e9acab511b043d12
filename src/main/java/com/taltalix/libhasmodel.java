/*
 * Keeps two linked MARC fields of a CheckinRecord in step with a list of box models: a caption
 * field (tag y), whose subfields a, b, … hold enumeration level names and i, j, … cover dates, and
 * a chronology field (tag h), which holds ranges of those levels from the first box to the last.
 * The constructor runs loadFlds, which finds or inserts the caption and collects the chronology
 * fields that share its link number. getCurEnum then either extends the latest chronology field or
 * inserts a new one when seriesBroke finds a gap. The public getters and setters edit that chosen
 * field, splitting each subfield at its first dash into a start and an end value.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.util.Iterator;
import java.util.Vector;

class libhasmodel {
    
    /**
     * Subfield codes: 8 holds the link, enumeration level n uses the code n places after a, and
     * cover date n uses the code n places after i.
     */
    public static final char SFLD_LINK = '8';
    public static final char SFLD_BASE_ENUM = 'a';
    public static final char SFLD_BASE_CHRON = 'i';
    
    /**
     * Link of the caption; stays -1 until a caption is found, and createCaption takes its maximum
     * over existing captions starting from this value.
     */
    private int m_nLink = -1;
    private cardmodel m_CardModel;
    private VarField m_Caption;
    /**
     * Chronology field that the public getters and setters work on; set by getCurEnum, and also by
     * seriesBroke while it compares levels.
     */
    private VarField m_Chron;
    
    private CheckinRecord m_Checkin;
    /**
     * Box models in order; element 0 supplies the start values and the link model, the last
     * element supplies the end values.
     */
    Vector m_BoxModels;
    Vector m_Enums;
    public static final char FIELD_TAG = 'y';
    public static final String FIELD_TAG_STR = "y";
    public static final char CHRON_FIELD_TAG = 'h';
    public static final String CHRON_FIELD_TAG_STR = "h";
    
    /**
     * MARC tags that tell captions apart from chronology fields within the y and h fields.
     */
    int m_nCaptionMarcTag;
    int m_nEnumMarcTag;
    /** Creates a new instance of libhasmodel */
    public libhasmodel(CheckinRecord rec, Vector boxmodels, int CaptionTag, int EnumTag) {
	
	m_nCaptionMarcTag = CaptionTag;
	m_nEnumMarcTag = EnumTag;
	
	m_Checkin = rec;
	m_BoxModels = boxmodels;
	m_Enums = new Vector();
	m_CardModel = new cardmodel(m_Checkin);

	// Runs last because loadFlds reads m_Checkin, m_BoxModels and m_Enums, which are set above.
	loadFlds();
	
    }
    
    private void loadFlds()
    {
	m_Enums.clear();
	
	FieldSelector.VarFieldSelector sel = FieldSelector.getVarFields(FIELD_TAG_STR + CHRON_FIELD_TAG_STR);
	sel.setRecord(m_Checkin);
	
	while(sel.hasNext())
	{
	    VarField fld = (VarField)sel.next();
	    // A caption counts only if its enumeration subfields match the first box's link model; a
	    // later match replaces an earlier one and its link.
	    if(fld.getMARCTag() == m_nCaptionMarcTag && cardFormat(fld))
	    {
		m_Caption = fld;
		m_nLink = milserconst.parseLink(m_Caption);
	    }
	    if(fld.getMARCTag() == m_nEnumMarcTag && m_nLink == milserconst.parseLink(fld))
	    {
		m_Enums.add(fld);
	    }
	}
	sel.close();
	
	// With no matching caption, one is inserted and its link is read back, so the chronology field
	// built by getCurEnum carries the same link.
	if(m_Caption == null)
	{
	    createCaption();
	    m_nLink = milserconst.parseLink(m_Caption);
	}
	getCurEnum();
    }
//Create a caption field from the enum levels and cover dates
//of the first box's link model.
    private void createCaption()
    {
	boxmodel bm = (boxmodel)m_BoxModels.get(0);
	linkmodel lm = bm.getLinkModel();
	
	FieldSelector.VarFieldSelector sel = FieldSelector.getVarFields(FIELD_TAG_STR);
	sel.setRecord(m_Checkin);
	while(sel.hasNext())
	{
	    VarField fld = (VarField)sel.next();
	    if(fld.getMARCTag() == m_nCaptionMarcTag)
		m_nLink = Math.max(m_nLink, milserconst.parseLink(fld));
	}
	sel.close();
	// One above the highest existing caption link; with no caption-tag fields, -1 becomes 0 and
	// the written link text is 1.
	m_nLink++;
	
	StringBuffer buf = new StringBuffer();
	buf.append('|');
	buf.append(SFLD_LINK);
	buf.append(String.valueOf(m_nLink + 1));
	
	
	int cnt = lm.getEnumLevelCount();
	// With two levels and one cover date the text takes the form |8<link>|a<level 0>|b<level
	// 1>|i<date 0>.
	for(int i = 0;i < cnt;i++)
	{
	    buf.append('|');
	    buf.append((char)(SFLD_BASE_ENUM + i));
	    buf.append(lm.getEnumLevel(i));
	}
	int cnt1 = lm.getCoverDateCount();
	for(int i = 0;i < cnt1;i++)
	{
	    buf.append('|');
	    buf.append((char)(SFLD_BASE_CHRON + i));
	    buf.append(lm.getCoverDate(i));
	}
	FieldSpec.Var fldSpec = FieldSpecFactory.getMARC(FIELD_TAG, m_nCaptionMarcTag, ' ', ' ',buf.toString());
	m_Caption = FieldUtils.insertField(m_Checkin, fldSpec);
    }
//Get the current enumeration. If the latest enumeration
//is not for the latest volume, break the series
    private VarField getCurEnum()
    {
	int nSeq = -1;
	VarField fld = null;
	
	// Keeps the field with the highest parsed link value, and ties keep the first one; an empty
	// m_Enums leaves nSeq at -1, so a new field gets sequence 0.
	Iterator i = m_Enums.iterator();
	while(i.hasNext())
	{
	    VarField f = (VarField)i.next();
	    Subfield sfld = FieldUtils.getSubfield(f,SFLD_LINK);
	    int x = milserconst.parseInt(sfld.getContent(), 1) - 1;
	    if(x > nSeq)
	    {
		nSeq = x;
		fld = f;
	    }
	}
	// seriesBroke runs only when a field was found; if it returns false it has already pointed
	// m_Chron at that field and moved its end levels forward.
	if(fld == null || seriesBroke(fld))
	{
	    m_Chron = buildChron(nSeq+1);
	    fillCoverDates(true);

	}
	else
	{
	    m_Chron = fld;
	    fillCoverDates(false);
	}
	return m_Chron;
    }


/* Fill in cover dates in libhas based on those in boxmodels. bStart is true if
 * the start cover dates should be filled in as well as the end cover dates.
 */
    private void fillCoverDates(boolean bStart)
    {
	boxmodel bm;

	if(bStart)
	{
		System.out.println("***FILLING start Cover Date");
	    bm = (boxmodel)m_BoxModels.get(0);
	    // Only cover-date levels that the caption defines get a value, and start values come from
	    // the first box.
	    for(int i=0;i<bm.getLinkModel().getCoverDateCount();i++)
	    {
		char c = (char)(SFLD_BASE_CHRON + i);
		if(FieldUtils.getSubfield(m_Caption, c) != null)
		    setStartCover(i, bm.getCoverDate(i));
	    }
	}
	// End values come from the last box; with a single box the end matches the start, and
	// setEndCover leaves a matching single value unchanged.
	bm = (boxmodel)m_BoxModels.lastElement();
	for(int i=0;i<bm.getLinkModel().getCoverDateCount();i++)
	{
	    char c = (char)(SFLD_BASE_CHRON + i);
	    if(FieldUtils.getSubfield(m_Caption, c) != null)
		setEndCover(i, bm.getCoverDate(i));
	}

    }
    /**
     * Tests whether the first box follows on from fld's end levels. Example: end a3 b12, limit of
     * b 12, first box a4 b1: level 0 is one behind, and level 1 is at its limit while the box
     * restarts at 1, so the series is not broken. End a3 b6 with box a3 b7 is also unbroken.
     */
    private boolean seriesBroke(VarField fld)
    {
	m_Chron = fld;
	boolean sameVol = true;
	boxmodel bm = (boxmodel)m_BoxModels.get(0);
	String end = getEndEnumLevel(0);
	int cnt = getEnumLevelCount();
	for(int i = 0;i < cnt; i++)
	{
	    end = getEndEnumLevel(i);
	    if(sameVol)
	    {	
		// Equal upper levels mean the same unit; a level one behind means the box starts the next
		// unit, and from then on every lower level must wrap.
		if(milserconst.parseInt(end, 0) == milserconst.parseInt(bm.getEnumLevel(i), 0))
		    continue;
		if(milserconst.parseInt(end, 0) == milserconst.parseInt(bm.getEnumLevel(i), 0) - 1)
		    {
		    sameVol = false;
		    continue;
		    }
		return true;
	    }
	    else
	    {
		// Below the advanced level, the old end must equal the level limit and the box must
		// restart at 1; anything else breaks the series.
		if(end.equals(bm.getLinkModel().getEnumLevelLimit(i)))
		{
		    if(bm.getEnumLevel(i).equals("1"))
			continue;
		    return true;
		}
		return true;
	    }
	}
	// Unbroken: the last box's levels become the field's new end values, while its start values
	// stay as they are.
	bm = (boxmodel)m_BoxModels.get(m_BoxModels.size()-1);

//Even for the same volume, get the latest enum values and use these
	cnt = getEnumLevelCount();
	for(int i = 0;i < cnt; i++)
	{
	    setEndEnumLevel(i, bm.getEnumLevel(i));
	}
	return false;

    }
    private VarField buildChron(int seq)
    {
	StringBuffer buf = new StringBuffer();
	buf.append('|');
	buf.append(SFLD_LINK);
	// Link text is the caption's link plus a dot and the one-based sequence, so m_nLink 2 and seq
	// 0 give |83.1.
	buf.append(String.valueOf(m_nLink+1));
	buf.append('.');
	buf.append(String.valueOf(seq+1));
	
	int ind = m_BoxModels.size() -1;
	int cnt = getEnumLevelCount();
	for(int i = 0;i < cnt; i++)
	{
//Get the first enumeration level
	    String from = ((boxmodel)m_BoxModels.get(0)).getEnumLevel(i);
//Get the last enumeration level
	    String to = ((boxmodel)m_BoxModels.get(ind)).getEnumLevel(i);
	    // Example: first box 5 and 1, last box 5 and 4 give |a5|b1-4; only level 0 collapses, so
	    // equal lower levels still form ranges such as 3-3.
	    String sSubfld = from + "-" +to;

//If the first level does not change, use a single value instead of a range
	    if (i == 0)
	    {
		if(from.equals(to))
		    sSubfld = from;
	    }

	    buf.append('|');
	    buf.append((char)(SFLD_BASE_ENUM + i));
	    buf.append(sSubfld);
	}
	// No cover-date subfields are written here; fillCoverDates adds them afterwards.
	FieldSpec.Var fldSpec = FieldSpecFactory.getMARC(CHRON_FIELD_TAG, m_nEnumMarcTag, ' ', ' ',buf.toString());
	return FieldUtils.insertField(m_Checkin, fldSpec);
    }
    


    /**
     * Text before the first dash, or the whole value when there is no dash, so 3-7 gives 3; a
     * missing or empty subfield gives an empty string.
     */
    public String getStartEnumLevel(int nLevel)
    {
	char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	
	if((sfld == null) || (sfld.getContent().length() == 0))
	    return "";
	String s = sfld.getContent();
	if(s.indexOf("-") >=0)
	{
	    return s.substring(0,s.indexOf("-"));
	}
	return s;
    }
    /**
     * Text after the first dash, so 3-7 gives 7 and a single 3 gives 3.
     */
    public String getEndEnumLevel(int nLevel)
    {
	char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	
	if((sfld == null) || (sfld.getContent().length() == 0))
	    return "";
	String s = sfld.getContent();
	if(s.indexOf("-") >=0)
	{
	    return s.substring(s.indexOf("-")+1);
	}
	return s;
	
    }
    /**
     * Replaces only the part before the dash and keeps any end value; a missing subfield is not
     * added.
     */
    public void setStartEnumLevel(int nLevel, String sLevel)
    {
	char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	if(sfld == null)
	    return;
	
	String s = sfld.getContent();
	if(s.indexOf("-") < 0)
	    FieldUtils.setContent(sfld, sLevel);
	else
	    FieldUtils.setContent(sfld, sLevel + s.substring(s.indexOf("-")));
    }
    /**
     * A single value becomes a range only if the new end differs, so setting 3 on 3 keeps 3 and
     * setting 5 gives 3-5; an existing range gets its end replaced.
     */
    public void setEndEnumLevel(int nLevel, String sLevel)
    {
	char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	if(sfld == null)
	    return;
	
	String s = sfld.getContent();
	if(s.indexOf("-") < 0)
	{
	    if(!s.equals(sLevel))
		FieldUtils.setContent(sfld, s + "-" + sLevel);
	}
	else
	    FieldUtils.setContent(sfld, s.substring(0, s.indexOf("-") + 1) + sLevel);
    }
    
    
    
    /**
     * Unlike the enumeration getters, returns null when the subfield is missing, which
     * getCoverDateCount uses to stop counting.
     */
    public String getStartCover(int nLevel)
    {
	char cTag = (char)(SFLD_BASE_CHRON + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	if (sfld == null)
	    return null;
	String s = sfld.getContent();
	if(s.indexOf("-") >= 0)
	{
	    return s.substring(0,s.indexOf("-"));
	}
	return s;
    }
    public String getEndCover(int nLevel)
    {
	char cTag = (char)(SFLD_BASE_CHRON + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	if (sfld == null)
	    return null;
	String s = sfld.getContent();
	if(s.indexOf("-") >= 0)
	{
	    return s.substring(s.indexOf("-")+1);
	}
	return s;
	
    }
    
    /**
     * Adds the subfield when it is missing; otherwise replaces the part before the dash and keeps
     * any end value.
     */
    public void setStartCover(int nLevel, String sLevel)
    {
	char cTag = (char)(SFLD_BASE_CHRON + nLevel);
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	
	if(sfld == null)
	{
	 FieldUtils.addSubfield(m_Chron, cTag, sLevel);
	}
	else
	{
	    String s = sfld.getContent();
	    int endInd = s.indexOf("-");
	    FieldUtils.setContent(sfld, sLevel + (endInd<0?"":s.substring(s.indexOf("-"))));
	}
    }
    /**
     * Follows the same range rules as setEndEnumLevel, except that a missing subfield is added
     * holding only the new value.
     */
    public void setEndCover(int nLevel, String sLevel)
    {
	char cTag = (char)(SFLD_BASE_CHRON + nLevel);
	System.out.println("***END cover " + nLevel + " " + cTag + " " + sLevel );
	Subfield sfld = FieldUtils.getSubfield(m_Chron,cTag);
	if(sfld == null)
	{
	    FieldUtils.addSubfield(m_Chron, cTag, sLevel);
	    return;
	}
	    String s = sfld.getContent();
	    if(s.indexOf("-") < 0)
	    {
		if(!s.equals(sLevel))
		    FieldUtils.setContent(sfld, s + "-" + sLevel);
	    }
	    else
		FieldUtils.setContent(sfld, s.substring(0, s.indexOf("-") + 1) + sLevel);
    }


    public int getCoverDateCount()
    {
	// Counts consecutive start covers from code i and stops at the first missing or empty one,
	// never going above 5.
	for(int i = 0;i < 5; i++)
	{
	    String sValue = getStartCover(i);
	    if(sValue == null)
		return i;
	    if(sValue.length() == 0)
		return i;
	}
	return 5;
    }
	
    public int getEnumLevelCount()
    {

	// Throws on an empty m_BoxModels, as do the other reads of element 0.
	boxmodel bm = (boxmodel)m_BoxModels.elementAt(0);
	return bm.getLinkModel().getEnumLevelCount();
    }
	
    
    public String getCaptionLevel(int nLevel)
    {
	String s = "";
	char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + nLevel);
	// Reads the caption, not m_Chron; returns an empty string when the level has no subfield.
	Subfield sfld = FieldUtils.getSubfield(m_Caption,cTag);
	if(sfld != null)
	    s = sfld.getContent();
	return s;
    }
    
    
    public String getNote()
    {
	Subfield sfld = FieldUtils.getSubfield(m_Chron,'z');
	if(sfld != null)
	    return sfld.getContent();
	return "";
    }

    public void setNote(String sNote)
    {
	// Adds subfield z to the chronology field on first use; otherwise overwrites it.
	Subfield sfld = FieldUtils.getSubfield(m_Chron,'z');
	if(sfld == null)
	    FieldUtils.addSubfield(m_Chron,'z', sNote);
	else
	    FieldUtils.setContent(sfld, sNote);
    }

    public void prepareForGc() {
	
    }
    
    /**
     * Matches when each enumeration subfield exists and equals the link model's level text
     * exactly; other subfields are ignored, and a model with no levels matches any field.
     */
    private boolean cardFormat(VarField fld)
    {
	boxmodel bm = (boxmodel)m_BoxModels.get(0);
	int cnt = bm.getLinkModel().getEnumLevelCount();
	for(int i = 0;i < cnt; i++)
	{
	    char cTag = (char)(libhasmodel.SFLD_BASE_ENUM + i);
	    Subfield sfld = FieldUtils.getSubfield(fld,cTag);
	    if(sfld == null)
		return false;
	    String s = sfld.getContent();
	    if(!bm.getLinkModel().getEnumLevel(i).equals(s))
		return false;
	}
	return true;
    }
    
/** for debugging */
    public void dumpLibHas()
    {
	System.out.println("********EditLibHas***********");
	System.out.println(m_Caption.getText());
	System.out.println(m_Chron.toString());
    }
}
