/*
 * Converts interlibrary-loan requests (milillreq) to ILL WorkRec records and back again, mapping
 * each field id to either a numeric fixed-field code or a one-character var-field tag. The static
 * maps, the comma-list client strings and the note tag are shared by every method and are filled
 * only through initializeConversion, which only convertToWorkrec calls, so convertToMillreq and
 * fieldIdsToTags rely on an earlier convertToWorkrec having built them. Fixed fields are
 * registered once, while var fields are rebuilt whenever the request type or the new-request flag
 * changes. Both conversions walk the same ordered list of field ids from getVisualFieldIterator.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class illreqtoworkrec {
    /**
     * Set to the note field's tag by setVarFldMap and used as the key for the multiline delimiter
     * in both directions; it stays a space until the first var-field build.
     */
    public static char m_IllNoteTag = (char) 32; // instantiate with space.
    /**
     * Set after the fixed fields are registered and never cleared in this class, so fixed-field
     * registration runs at most once.
     */
    protected static boolean m_bFixInitted = false;
    protected static boolean m_bVarInitted = false;
    /**
     * The new-request state the current var-field set was built for; initializeConversion compares
     * it with each call's flag.
     */
    protected static boolean m_bIsNewReq = false;
    protected static editoptions m_EditOpts = editoptions.sharedInstance();

    // used to maintain clientstrings for ill record.
    protected static String m_FixString = "";
    /**
     * Comma-terminated list of every var tag registered by setVarFld, e.g. "a,b,...,l," for a new
     * request whose fields all have display text.
     */
    protected static String m_VarString = "";
    /**
     * setFixFldMap marks only fld_status editable, so after initialization this holds just
     * "1017,".
     */
    protected static String m_DispCodeFixString = "";
    protected static String m_DispCodeVarString = "";
    
    /**
     * Filled lazily by initializeFieldVisualSet; its order is also the order of entries in the
     * WorkRec field list.
     */
    private static Vector m_FieldVisualSet; // stores the ids of the fields in the ill record, in display order.
    /**
     * Compared case-sensitively with the request type, which convertToWorkrec upper-cases before
     * passing it in.
     */
    private static String m_sReqtype = "";
    
    /**
     * Treats the request as existing, so empty var fields are left out and the sname and holdings
     * tags are built.
     */
    public static WorkRec convertToWorkrec(milillreq request) {
        return convertToWorkrec(request, false);
    }
    
    public static WorkRec convertToWorkrec(milillreq request, boolean bNewReq) {
        
        mililloptions.getInstance();
        // The request must carry an mtype field, since its value is dereferenced here; the
        // upper-cased type selects var-field display texts and forces a rebuild when it changes.
        String sReqType = request.getField("mtype").toString().toUpperCase();
        
        // Has to run before the loop, because the two maps it fills decide which branch each field
        // id takes.
        initializeConversion(sReqType, bNewReq);
        
        // Reverse lookup from fix number to field id, used after the record is built to decide
        // editability per fixed field.
        Map fnumToFieldID = new Hashtable();
        List fields = new Vector(30);
        StringBuffer buf = new StringBuffer();
        
        Iterator itr = illreqtoworkrec.getVisualFieldIterator();
        
        while(itr.hasNext()) {
            String sFieldId = (String) itr.next();
            milillreqfield f = request.getField(sFieldId);
            buf.setLength(0);
            
            // Fixed fields become "number:value", e.g. "1012:1998" for pubyear; the mapping is
            // recorded even when the request lacks the field.
            if(m_StaticFieldMap.get(sFieldId) != null) { // fix fields
                String FNum = (String) m_StaticFieldMap.get(sFieldId);
                fnumToFieldID.put(FNum, sFieldId);
                
                if(f != null) {
                        buf.append(FNum);
                        buf.append(':');
                        // A date field holding "0" is written with an empty value, giving e.g.
                        // "1003:".
                        if (f.isDate() && f.getFieldValue().equals ("0")) {
                            buf.append("");
                        } else {
                            buf.append(f.getFieldValue());
                        }
                        fields.add(buf.toString());
                }
                
            } else if (m_EditableFieldMap.get(sFieldId) != null) { // varfields.
                String sTag = (String) m_EditableFieldMap.get(sFieldId);
                
                // New requests write every present var field even when empty; existing requests
                // skip empty ones.
                if (f != null && (bNewReq || f.toString().length() > 0)) {
                    String sData = f.toString();
                    
                    if(sFieldId.equals("note")) { // delimit the note field.
                        // Each delimited piece of the note becomes its own occurrence numbered
                        // from 0, e.g. two lines give "l:0:first" and "l:1:second";
                        // StringTokenizer drops empty pieces, so an empty note writes nothing.
                        StringTokenizer st = new StringTokenizer(sData, multilinefield.getDelimiter(RecordType.ILL, m_IllNoteTag) + "");
                        int i = 0;
                        while(st.hasMoreElements()) {
                            buf.append(sTag);
                            buf.append(":" + i++ + ":");
                            buf.append(st.nextElement());
                            fields.add(buf.toString());
                            buf.setLength(0);
                        }
                    } else {
                        buf.append(sTag);
                        buf.append(":0:");
                        // In case of IIO related fields, only write out
                        // the actual IIO data, without field name
                        if ((sFieldId.equals("fld_other1")
                          || (sFieldId.equals("fld_other2")))
                          && (sData.startsWith("ISBN")
                          || (sData.startsWith("ISSN")))) {
                            // "ISBN 0123" is stored as "0123"; a bare prefix leaves nothing, and
                            // continue then skips the field entirely, with the buffer cleared at
                            // the top of the next pass.
                            String iioData = sData.substring(4).trim();
                            if (iioData.length() > 0) {
                                buf.append(iioData);
                            } else {
                                continue;
                            }
                        } else {
                            buf.append(sData);
                        }
                        fields.add(buf.toString());
                    }
                }
            }
        }
        
        // build the work record from the collected fields,
        // then mark which fix fields are editable.
        WorkRec rec = RecordUtils.getWorkRec("illreqtoworkrec", RecordType.ILL, fields, WorkRec.Op.WRITE);
        
        // Fixed fields may be editable only on a new request or on a request that is locked and
        // not stale.
        boolean bEditable = bNewReq || (request.isLocked() && !request.isStale());
        
        FieldSelector.FixFieldSelector fixfields = FieldSelector.getFixFields();
        fixfields.setRecord(rec);
        
        while (fixfields.hasNext()) {
            FixField fld = (FixField) fixfields.next();
            
            if (bEditable) {
                String sFieldId = (String) fnumToFieldID.get(fld.getFixnumStr());
                // Apart from fld_needby on an illtype "4" request, fld_status is the only mapped
                // fixed field named here, so every other field is set read-only.
                if (sFieldId.equals("patron_reqtd_cnt") || sFieldId.equals("fld_status")
                || (request.getFieldValue ("illtype").equals ("4") && sFieldId.equals ("fld_needby"))) { 
                    fld.setEditable(true);
                } else {
                    fld.setEditable(false);
                }
            } else {
                fld.setEditable(false);
            }
        }
        return rec;
    }
    
    // Return String (ISSN or ISBN or OCLC) or an empty string
    // if not appropriate for the given Request Type
    private static String containsIIO(String menuOtherText) {
        // Checks ISSN, then ISBN, then OCLC, so the first match in that order wins; the trailing
        // space lets the result be prepended directly.
        if (menuOtherText.indexOf("ISSN") != -1) {
            return "ISSN ";
        }
        if (menuOtherText.indexOf("ISBN") != -1) {
            return "ISBN ";
        }
        if (menuOtherText.indexOf("OCLC") != -1) {
            return "OCLC ";
        }
        return "";
    }
    
    /**
     * Example: menu text "ISBN", data "0123456789" gives "ISBN 0123456789"; data "ISBN 0123" is
     * unchanged, as is data of four characters or fewer.
     */
    private static String doIIOPrepends(String menuOtherText, String recordOtherText) {
        String sPrepend = containsIIO(menuOtherText);

        if ( sPrepend.length() > 0
          && recordOtherText.length() > 4
          && !recordOtherText.substring(0, 4).equals(sPrepend.substring(0, 4))) {
            return sPrepend + recordOtherText;
        }
        return recordOtherText;
    }
            
    /**
     * Copies each mapped field of the record back into req, walking the display order, and returns
     * the same req object.
     */
    public static milillreq convertToMillreq(WorkRec rec, milillreq req) {
        Iterator itr = getVisualFieldIterator();
        String sFixNum;
        FixField f;
        VarField vfld;
        String sData;
        int nOtherFieldsCount = 0;
        milillreqtype reqtype = null;
        
        // The request type is read first, from the first character of the mtype fixed field, which
        // must therefore be non-empty; it sets how many "other" fields may get an identifier
        // prefix.
        if((sFixNum = (String) m_StaticFieldMap.get("mtype")) != null) {
            f = FieldUtils.getFixField(rec, FieldSpecFactory.getFix(sFixNum));
            if(f != null) {
                sData = f.getContent();
                mililloptions options = mililloptions.getInstance();
                reqtype = options.getReqtype(sData.substring(0, 1));
                if(reqtype != null) {
                    nOtherFieldsCount = reqtype.getOtherPromptCount();
                }
            }
            f = null;
        }
        
        Object obj = null;
        while(itr.hasNext()) {
            String sFieldId = (String) itr.next();
            if((sFixNum = (String) m_StaticFieldMap.get(sFieldId)) != null) { // fix fields.
                // When the record lacks this fixed field, the request keeps its previous value.
                f = FieldUtils.getFixField(rec, FieldSpecFactory.getFix(sFixNum));
                if(f != null) {
                    sData = f.getContent();
                    obj = FieldUtils.getData(f);
                    // Calendar data is stored as a MilDenseTimestamp string; non-Calendar data of
                    // fixed-field type 12 or 14 is cleared, and anything else is copied as its raw
                    // content.
                    if(obj != null && obj instanceof Calendar) {
                        req.setFieldValue(sFieldId, new MilDenseTimestamp((Calendar) obj).toString());
                    } else {
                        int nDataType = fixflds.getDataType (sFixNum);
                        if (nDataType == 12 || nDataType == 14) {
                            req.setFieldValue (sFieldId, "");
                        } else {
                            req.setFieldValue(sFieldId, sData);
                        }
                    }
                    obj = null;
                }
            } else if(m_EditableFieldMap.get(sFieldId) != null) { // var fields
                String sTag = (String) m_EditableFieldMap.get(sFieldId);
                // Only the first occurrence is fetched here; for notes it just confirms that at
                // least one exists.
                vfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar(sTag));
                if(vfld != null) {
                    sData = vfld.getContent();
                        
                    if(sFieldId.equals("note")) {
                        StringBuffer buf = new StringBuffer();
                        // Joins every note occurrence with the multiline delimiter, undoing the
                        // split done in convertToWorkrec.
                        FieldSelector.VarFieldSelector notes = FieldSelector.getVarFields(sTag);
                        notes.setRecord(rec);
                        while(notes.hasNext()) {
                            vfld = (VarField) notes.next();
                            if(buf.length() > 0) {
                                buf.append(multilinefield.getDelimiter(RecordType.ILL, m_IllNoteTag));
                            }
                            buf.append(vfld.getContent());
                        }
                        sData = buf.toString();
                    } else if (reqtype != null) {
                        // fld_other1 needs at least one prompt, fld_other2 at least two, and
                        // fld_other3 exactly three before the prefix is restored.
                        if (nOtherFieldsCount >= 1 && sFieldId.equals("fld_other1")) {
                            sData = doIIOPrepends(reqtype.getText("fld_other1"), sData);
                        } else if (nOtherFieldsCount >= 2 && sFieldId.equals("fld_other2")) {
                        sData = doIIOPrepends(reqtype.getText("fld_other2"), sData);
                        } else if (nOtherFieldsCount == 3 && sFieldId.equals("fld_other3")) {
                        sData = doIIOPrepends(reqtype.getText("fld_other3"), sData);
                        }
                    }
                    req.setFieldValue(sFieldId, sData.trim());
                } else {
                    // the request may not contain this field.
                    if(req.getField(sFieldId) != null) {
                        req.setFieldValue(sFieldId, "");
                    }
                }
            }
        }
        return req;
    }
  
    // translates the ids of the fields into strings of the pertinent fixfield
    // numbers and varfield tags. This method handles returning the strings.
    public static String[] fieldIdsToTags(List fields) {
        String fixstring = "";
        String varstring = "";
        String[] strArray = new String[2];
        for(int i = 0; i < fields.size(); i++) {
            if(m_StaticFieldMap.get(fields.get(i)) != null) {
                fixstring += (String) m_StaticFieldMap.get(fields.get(i)) + ",";
            } else if(m_EditableFieldMap.get(fields.get(i)) != null) {
                varstring += (String) m_EditableFieldMap.get(fields.get(i)) + ",";
            }
        }
        strArray[0] = fixstring;
        strArray[1] = varstring;
        return strArray;
    }
    
    private static void initializeFieldVisualSet() {
        // Built on first use: the nineteen fixed-field ids come first, then the fourteen var-field
        // ids.
        if(m_FieldVisualSet == null) {
            m_FieldVisualSet = new Vector(34);
            m_FieldVisualSet.add("date_req");
            m_FieldVisualSet.add("date_pro");
            m_FieldVisualSet.add("date_fil");
            m_FieldVisualSet.add("date_can");
            m_FieldVisualSet.add("fld_needby");
            m_FieldVisualSet.add("need2retby");
            m_FieldVisualSet.add("returnedon");
            m_FieldVisualSet.add("followupon");
            m_FieldVisualSet.add("hrecnum");
            m_FieldVisualSet.add("hcampus");
            m_FieldVisualSet.add("term");
            m_FieldVisualSet.add("supnum");
            m_FieldVisualSet.add("pubyear");
            m_FieldVisualSet.add("copyright");
            m_FieldVisualSet.add("numpages");
            m_FieldVisualSet.add("mtype");
            m_FieldVisualSet.add("method");
            m_FieldVisualSet.add("fld_status");
            m_FieldVisualSet.add("cost");
            
            m_FieldVisualSet.add("fld_author");
            m_FieldVisualSet.add("fld_title");
            m_FieldVisualSet.add("fld_pubinfo1");
            m_FieldVisualSet.add("fld_pubinfo2");
            m_FieldVisualSet.add("fld_pubinfo3");
            m_FieldVisualSet.add("fld_pubinfo4");
            m_FieldVisualSet.add("fld_pubinfo5");
            m_FieldVisualSet.add("fld_other1");
            m_FieldVisualSet.add("fld_other2");
            m_FieldVisualSet.add("fld_other3");
            m_FieldVisualSet.add("fld_place");
            m_FieldVisualSet.add("note");
            m_FieldVisualSet.add("fld_sname");
            m_FieldVisualSet.add("fld_holdings");
        }
    }
    
    /** returns an iterator of the field ids for the visual representation of what
     * fields in an ill request are displayed.
     */
    public static Iterator getVisualFieldIterator() {
        // The iterator runs over the shared Vector, so calling its remove would alter the list for
        // every later caller.
        initializeFieldVisualSet();
        return m_FieldVisualSet.iterator();
    }
    
    private static void initializeConversion (String sReqtype, boolean bNewReq) {
        // the fix fields are set up once; the var fields are rebuilt
        // whenever the request type or the new-request state changes.
        
        if (!m_bFixInitted) {
            // Cleared because setFixFldMap rebuilds it, before the lists are handed to
            // editoptions.
            m_DispCodeFixString = "";
            // A null request is fine because setFixField never reads its request argument.
            setFixFldMap(null);            
            m_EditOpts.appendFixString(RecordType.ILL, m_FixString);
            m_EditOpts.appendDispCodeFixString(RecordType.ILL, m_DispCodeFixString);
            m_bFixInitted = true;
        }
        
        // A rebuild happens on the first call, or when the new-request flag or the request type
        // differs from the last build.
        if (!m_bVarInitted || bNewReq != m_bIsNewReq || !m_sReqtype.equals (sReqtype)) {
            // get rid of all existing fields.
            varflds vflds = varflds.getInstance ();
            // Drops the previous tags from the map, the varflds registry, editoptions and the ILL
            // sort cache so that tags from an earlier type do not remain.
            if (m_bVarInitted) {
                m_DispCodeVarString = "";
                m_VarString = "";
                m_EditableFieldMap.clear();
                vflds.removeEntries (RecordType.ILL); 
                m_EditOpts.removeClientStrings (RecordType.ILL);
                recordsorter.clearCache (RecordType.ILL);
            }
            // Has to be stored before setVarFldMap, which reads it to decide whether to add sname
            // and holdings.
            m_bIsNewReq = bNewReq;
            setVarFldMap(null, sReqtype);
            m_sReqtype = sReqtype;
            m_EditOpts.appendClientStrings (RecordType.ILL, m_VarString, m_DispCodeVarString);
           
            m_bVarInitted = true;
        }
    }
    
    /**
     * Field id to fix-number string; filled once and never cleared.
     */
    private static Map m_StaticFieldMap = new Hashtable();
    /**
     * Field id to one-character tag string; cleared and refilled on each var-field rebuild.
     */
    private static Map m_EditableFieldMap = new Hashtable();
    
    private static void setFixFldMap (milillreq request) {
        // Numbers follow call order rather than display order, so followupon gets 1018 even though
        // it is displayed after returnedon (1007).
        int fnum = 1001;
        setFixField ("date_req", request, fnum++, 40, false, "h"); 
        setFixField("date_pro", request, fnum++, 40, false, "h");
        setFixField("date_fil", request, fnum++, 40, false, "d");
        setFixField("date_can", request, fnum++, 40, false, "d");
        setFixField("fld_needby", request, fnum++, 50, false, "d");
        setFixField("need2retby", request, fnum++, 50, false, "d");
        setFixField("returnedon", request, fnum++, 50, false, "d");
        setFixField("hrecnum", request, fnum++, 40, false);
        setFixField("hcampus", request, fnum++, 40, false);
        setFixField("term", request, fnum++, 40, false);
        setFixField("supnum", request, fnum++, 40, false);
        setFixField("pubyear", request, fnum++, 40, false);
        setFixField("copyright", request, fnum++, 50, false);
        setFixField("numpages", request, fnum++, 40, false);
        setFixField("mtype", request, fnum++, 20, false, "s");
        setFixField("method", request, fnum++, 50, false, "s");
        setFixField("fld_status", request, fnum++, 50);
        setFixField ("followupon", request, fnum++, 50, false, "d");
        setFixField("cost", request, fnum++, 50, false);
    }
    
    private static void setFixField(String sFieldId, milillreq request, int nFixNum, int nSize) {
        setFixField(sFieldId, request, nFixNum, nSize, true);
    }
    
    private static void setFixField(String sFieldId, milillreq request, int nFixNum, int nSize, boolean bEditable) {
        setFixField (sFieldId, request, nFixNum, nSize, bEditable, "n");
    }
    
    /**
     * Registers info such as "1001|" + display name + "|" + RecordType.ILL + "|h|40"; the two
     * shorter overloads default to editable and to type "n".
     */
    private static void setFixField(String sFieldId, milillreq request, int nFixNum, int nSize, boolean bEditable, String sType) {
        mililloptions m = mililloptions.getInstance();
        String sName = m.getColumnDisplayText(sFieldId);
        m_StaticFieldMap.put(sFieldId, nFixNum + "");
        String sFixInfo = nFixNum + "|" + sName + "|" + RecordType.ILL + "|" + sType + "|" + nSize;
        fixflds.getInstance().addFixfld(sFixInfo);
        m_FixString += nFixNum + ",";
        if (bEditable) {
            m_DispCodeFixString += nFixNum + ",";
        }
    }

    private static void setVarFld(String sFieldId, milillreq request, char cTag, int nSize, String sReqtype) {
        setVarFld(sFieldId, request, cTag, nSize, true, sReqtype);
    }
    
    /**
     * A field whose display text is empty for this request type is not mapped or registered, so
     * both conversions ignore it, although the caller still uses up its tag.
     */
    private static void setVarFld(String sFieldId, milillreq request, char cTag, int nSize, boolean bEditable, String sReqtype) {
        mililloptions m = mililloptions.getInstance();
        String sName = m.getDisplayText(sReqtype, sFieldId);
        if (sName.length() > 0) {
            m_EditableFieldMap.put (sFieldId, cTag + "");
            String sVarInfo = sName + "|" + cTag + "|" + RecordType.ILL + "|" + nSize;
            varflds.getInstance().addVarfld(sVarInfo);
            m_VarString += cTag + ",";
            if (bEditable) {
                m_DispCodeVarString += cTag + ",";
            }
        }
    }

    /**
     * Tags are fixed by position: a to k for the eleven fields, l for the note, then m and n for
     * sname and holdings on existing requests.
     */
    private static void setVarFldMap (milillreq request, String sReqtype) {
        // var field tags are assigned in sequence starting at 'a'.

        char cTag = 'a';

        char authorTag = cTag;
        cTag++;
        setVarFld("fld_author", request, authorTag, 500, sReqtype);
        
        char titleTag = cTag;
        cTag++;
        setVarFld("fld_title", request, titleTag, 500, sReqtype);
        
        char pubinfo1Tag = cTag;
        cTag++;
        setVarFld("fld_pubinfo1", request, pubinfo1Tag, 500, sReqtype);
        
        char pubinfo2Tag = cTag;
        cTag++;
        setVarFld("fld_pubinfo2", request, pubinfo2Tag, 500, sReqtype);
        
        char pubinfo3Tag = cTag;
        cTag++;
        setVarFld("fld_pubinfo3", request, pubinfo3Tag, 500, sReqtype);
        
        char pubinfo4Tag = cTag;
        cTag++;
        setVarFld("fld_pubinfo4", request, pubinfo4Tag, 500, sReqtype);
        
        char pubinfo5Tag = cTag;
        cTag++;
        setVarFld("fld_pubinfo5", request, pubinfo5Tag, 500, sReqtype);
        
        char placeTag = cTag;
        cTag++;
        setVarFld("fld_place", request, placeTag, 500, sReqtype);
        
        char other1Tag = cTag;
        cTag++;
        setVarFld("fld_other1", request, other1Tag, 500, sReqtype);
        
        char other2Tag = cTag;
        cTag++;
        setVarFld("fld_other2", request, other2Tag, 500, sReqtype);
        
        char other3Tag = cTag;
        cTag++;
        setVarFld("fld_other3", request, other3Tag, 500, sReqtype);
        
        // cTag is not advanced until after this call, so noteTag below equals the tag just
        // registered.
        setVarFld("note", request, cTag, 1000, sReqtype);
        char noteTag = cTag;
        cTag++;
 
        // add this note field to multilinefield.
        m_IllNoteTag = noteTag;
        // Registers the note tag as multiline only once, with (char) 2 as the added entry's value.
        if (!multilinefield.isMultiLineField (RecordType.ILL, m_IllNoteTag)) { 
            multilinefield.addEntry (RecordType.ILL, m_IllNoteTag, (char) 2);
        }
        
        // Sender name and holdings are added only for existing requests, and both are registered
        // as non-editable.
        if (!m_bIsNewReq) {
            char snameTag = cTag;
            cTag++;
            setVarFld("fld_sname", request, snameTag, 500, false, sReqtype);
 
            char holdingsTag = cTag;
            cTag++;
            setVarFld("fld_holdings", request, holdingsTag, 1000, false, sReqtype);
        }
    }

    /**
     * Each pass rescans from the start and replaces the first remaining cFrom, so the loop ends
     * once none are left.
     */
    private static String replaceChar(String sIn, char cFrom, char cTo) {
        StringBuffer sBuf = new StringBuffer(sIn);
        int index = 0;
        while((index = sBuf.toString().indexOf(cFrom)) != -1) {
            sBuf.setCharAt(index, cTo);
        }
        return sBuf.toString();
    }
}
