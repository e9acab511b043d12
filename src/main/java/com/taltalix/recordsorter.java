/*
 * Orders the variable-length fields of a record for sorting and insertion, acting as a Comparator
 * over FieldSpec.Var objects. Callers build an instance through setRecordType, which takes a
 * per-record-type precedence Sorter from a shared static cache or builds one. They may then record
 * the list's original order and hand the instance to Collections.sort. compare chains several
 * rules: null and '_' handling, type-specific tag rules, MARC tag groups, field-group precedence,
 * sessions, original position, then occurrence number. When the call-number-order setting is on,
 * prepareForSort or prepareForEditableSort must stamp sort tags on the fields first, so that
 * compareMarcTags reads those tags instead of the real ones.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.HoldField;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.TransferableField;
import com.taltalix.text.VarField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class recordsorter implements Comparator {
    /**
     * Shared cache of field-group Sorters keyed by RecordType, filled lazily by setRecordType and
     * emptied per type by clearCache.
     */
    private static Map m_FieldGroupSorters = new Hashtable();
    private Sorter           m_FieldGroupSort;
    private RecordType       m_RecType;
    private static String CALLNUM_SAVE_ORDER = "callnum_saveorder";
    private static String CALLNUM_SAVE_TAGS = "callnum_savetags";
    private static final FieldSpec.MARC FLD_SPEC =
	FieldSpecFactory.getMARC('2', 950);
	
    /**
     * Read once when the class loads, so changing the setting needs a reload; it switches on
     * sort-tag use in compareMarcTags and in both prepare methods.
     */
    private static boolean bSaveCallNumberOrder = EOFactory.getEOBoolean(CALLNUM_SAVE_ORDER,false);
    private static String m_sCallNumberSaveTags = EOFactory.getEOString(CALLNUM_SAVE_TAGS,"");
    /**
     * Decides which call-number fields get the shared sort tag, using the tag list read just
     * above.
     */
    private static MARCMatcher m_oMARCMatcher = new MARCMatcher(m_sCallNumberSaveTags);


    /**************** public methods ****************/

    public recordsorter() {}

    public recordsorter(RecordType rectype) {
        setRecordType(rectype);
    }
    
    public static boolean isSaveCallNumberOrder()
    {
    	return bSaveCallNumberOrder;
    }

    public static void sortTags(List fldspecs,
			        List tagorder) {
        // Uses a Sorter built from the given specs, so tags are ranked by their position in
        // tagorder; tags not in the list get precedence -1 and sort first.
        Collections.sort(fldspecs, new Sorter(tagorder));
    }

    public static void clearCache(RecordType rectype) {
        // The next setRecordType for this type rebuilds the Sorter from the current field
        // definitions.
        m_FieldGroupSorters.remove(rectype);
    }

    public static void sortVarFields(RecordType rectype,
				     List flds) {
        recordsorter sorter  = new recordsorter();
	sorter.setRecordType(rectype);
	// Snapshots the list before sorting, so compare can fall back to each field's position in the
	// unsorted input.
	sorter.setOriginalOrder(flds);
	Collections.sort(flds, sorter);
    }
    
    /**
     * Returns false at the first adjacent pair where the earlier field compares greater than the
     * later one; an empty record counts as sorted, and every return path closes the selector.
     */
    public static boolean isSorted(RecordDocument doc) {

    	recordsorter sorter = new recordsorter();
    	sorter.setRecordType(doc.getRecordType());

        FieldSelector.VarFieldSelector sel =
			        FieldSelector.getVarFields();
        sel.setDocument(doc);
        if (!sel.hasNext()) {
            sel.close();
            return true;
        }

        List fields = sel.getVarFields(doc);
	    // Sort tags must be stamped before comparing, or call-number fields would be judged by
	    // their real MARC tags and could look out of order.
	    fields = prepareForEditableSort(fields);
        sorter.setOriginalOrder(fields);
        
        Iterator it = fields.iterator();
        VarField lastFld = (VarField)it.next();
        VarField fld;

        while(it.hasNext()) {
            fld = (VarField)it.next();
            if(sorter.compare(lastFld, fld)>0) {
               sel.close();
               return false;
            } else {
              lastFld = fld;
            }
        }
        sel.close();
        return true;
    }

    /**
     * Finds the field a new field with fldSpec would follow: the last field in document order that
     * does not compare greater than fldSpec.
     */
    public static VarField getPreviousField(RecordDocument doc,
                                            FieldSpec.Var fldSpec) {
        recordsorter sorter = new recordsorter(doc.getRecordType());
        VarField prevFld = null;

	FieldSelector sel = FieldSelector.getVarFields();
        sel.setDocument(doc);
        
        while(sel.hasNext()) {
            VarField fld = (VarField)sel.next();
            if(sorter.compare(fld, fldSpec)>0) {
                break;
            } else {
                prevFld = fld;
            }
        }
        sel.close();

        if(prevFld==null) {
            // field is supposed to come before first variable-length
            // field so get the last control field
            sel = FieldSelector.getVarFixFields();
            sel.setDocument(doc);
            while(sel.hasNext()) prevFld = (VarField)sel.next();
            sel.close();
        }
        return prevFld;
    }
    
    // for checkin records the last variable-length field is always returned
    public static VarField getPreviousField(RecordDocument doc,
        FieldSpec.Var fldSpec, boolean isCheckin){
            recordsorter sorter = new recordsorter(doc.getRecordType());
        VarField prevFld = null;
    
        FieldSelector sel = FieldSelector.getVarFields();
        sel.setDocument(doc);
        
        while(sel.hasNext()) {
            VarField fld = (VarField)sel.next();
            if(!isCheckin&&(sorter.compare(fld, fldSpec)>0)) {
                break;
            } else {
                prevFld = fld;
            }
        }
        sel.close();
    
        if(prevFld==null) {
            // field is supposed to come before first variable-length
            // field so get the last control field
            sel = FieldSelector.getVarFixFields();
            sel.setDocument(doc);
            while(sel.hasNext()) prevFld = (VarField)sel.next();
            sel.close();
        }
        return prevFld;
    }

    /***************** private methods *****************/

    private synchronized void setRecordType(RecordType rectype) {
        m_RecType = rectype;
        // A cache hit reuses the shared Sorter; on a miss a new one is built and stored for later
        // instances of this record type.
        m_FieldGroupSort = (Sorter)m_FieldGroupSorters.get(rectype);
        if(m_FieldGroupSort==null) {
            m_FieldGroupSort = createFieldGroupSort(rectype);
            m_FieldGroupSorters.put(rectype, m_FieldGroupSort);
        }
    }

    private List originalOrder;

    private synchronized void setOriginalOrder(List l)
    {
	// A copy, so later changes to the caller's list (including the sort itself) do not shift the
	// stored positions.
	originalOrder = new ArrayList(l);
    }
    
    /*
     * prepareForSort() - Assigns sort tags to the fields and returns them in a new list, as preparation for Collections.sort()
     */
    public static List prepareForSort(List fields)
    {
	// With the setting off, the same list object comes back with no fields changed.
	if (!bSaveCallNumberOrder)
	{
	    return fields;
	}
	else
	{
	    // iSortTag stores MARC tag of the first call number field, we will assign that tag value for all call number fields.
	    int iSortTag = -1;
	    // First pass: the first 'c' MARC field with a tag below 300 sets iSortTag; if there is
	    // none, it stays -1. Example: fields 090c, 050c, 245 give iSortTag 90.
	    for (Iterator it = fields.iterator(); it.hasNext();)
	    {
		Object obj = it.next();
		if (obj instanceof TransferableField)
		{
		    TransferableField fld = (TransferableField)obj;
		    if (fld.getTag() == 'c' && fld.isMARC())
		    {
		    	// we have a call number field, check if we hit a new iSortTag
		    	if (fld.getMARCTag() < 300 && iSortTag < 0)
	    		{
	    		    // found one, remember it
	    		    iSortTag = fld.getMARCTag();
	    		}
		    }
		}
	    }

	    // Now we will clean previously assigned iSortTag value and re-do the assignment
	    ArrayList prepFields = new ArrayList();
	    // Second pass mutates the fields in place and copies them, still in input order, into a
	    // new list. In the example, 090c and 050c that the matcher accepts both get sort tag 90,
	    // compare equal in compareMarcTags and keep their input order; 245 keeps 245.
	    for (Iterator it = fields.iterator(); it.hasNext();)
	    {
		Object obj = it.next();
		if (obj instanceof TransferableField)
		{
		    TransferableField fld = (TransferableField)obj;
		    if (fld.isMARC())
		    {
			if (fld.getTag() == 'c' && m_oMARCMatcher.matches(fld))
			{
			    fld.setMARCSortTag(iSortTag);
			    fld.setIsSortable(m_oMARCMatcher.matches(fld));
			}
			else
			{
			    // the field is not a call number field, assign sort tag to regular MARC tag
			    fld.setMARCSortTag(fld.getMARCTag());
			}
		    }
			prepFields.add(fld);
		} else {
		    prepFields.add(obj);
		}
	    }

	    return prepFields;
	}
    }

    /**
     * Same two passes as prepareForSort, but only MARCField instances are examined or stamped,
     * with no isMARC check; all other objects pass through unchanged.
     */
    public static List prepareForEditableSort(List fields)
    {
	if (!bSaveCallNumberOrder)
	{
	    return fields;
	}
	else
	{
	    int iSortTag = -1;
	    for (Iterator it = fields.iterator(); it.hasNext();)
	    {
			Object obj = it.next();
			if (obj instanceof MARCField)
			{
			    MARCField fld = (MARCField)obj;
				if (fld.getTag() == 'c' && fld.getMARCTag() < 300 && iSortTag < 0)
				{
				    // found one, remember it
				    iSortTag = fld.getMARCTag();
				}
			}
	    }

		ArrayList prepFields = new ArrayList();
	    for (Iterator it = fields.iterator(); it.hasNext();)
	    {
			Object obj = it.next();
			if (obj instanceof MARCField)
			{
			    MARCField fld = (MARCField)obj;
			    if (fld.getTag() == 'c' && m_oMARCMatcher.matches(fld))
			    {
					fld.setIsSortable(true);
					fld.setMARCSortTag(iSortTag);
			    }
			    else 
			    {
			    	fld.setMARCSortTag(fld.getMARCTag());
			    }
			    prepFields.add(fld);
			} 
			else
			{
			    prepFields.add(obj);
			}
	    }
	    
	    return prepFields;
	}
    }

    /**
     * Precedence follows the order in which varflds lists the type's entries, keyed by each tag's
     * first character; with no entries every tag gets -1 and the Sorter ranks all fields equal.
     */
    private static Sorter createFieldGroupSort(RecordType rectype) {
        Sorter s = new Sorter(Collections.EMPTY_LIST);
	Collection entries = varflds.getInstance().getEntries(rectype);
        if(entries!=null) {
            Iterator iter = entries.iterator();
	    while(iter.hasNext()) {
	        varflds.Entry ent = (varflds.Entry)iter.next();
		s.addIdentifier(ent.getTag());
	    }
	}
	return s;
    }

    /*
     * Required by java.util.Comparator 
     */
    public int compare(Object obj1, Object obj2) {
	boolean bDB = false;
	FieldSpec.Var spec1 = null;
	FieldSpec.Var spec2 = null;

	if (obj1 instanceof FieldSpec.Var)
	{
	    spec1 = (FieldSpec.Var)obj1;
	}
	
	if (obj2 instanceof FieldSpec.Var)
	{
	    spec2 = (FieldSpec.Var)obj2;
	}
	if (spec1 != null && spec2 != null &&
		((spec1.getContent().startsWith("|81.39|a48|b7-9|i2004|j07/09") || spec1.getContent().startsWith("|81.40|a48|b10-12|i2004|j10/12")) ||
		(spec2.getContent().startsWith("|81.39|a48|b7-9|i2004|j07/09") || spec2.getContent().startsWith("|81.40|a48|b10-12|i2004|j10/12")))) bDB = true;

	if (bDB)
	{
		System.out.println("comparing...:\n spec1: " + spec1.getMARCTag() + "(" + spec1.getOccNumber() + ")" + spec1.getContent() +
					"\n spec2: " + spec2.getMARCTag() + "(" + spec2.getOccNumber() + ")" + spec2.getContent());
	}
        if (spec1==null) {
            return (spec2==null ? 0 : 1);
        } else if (spec2==null) {
            return -1;
        } else if (spec1.getTag()=='_') {
            return -1;
        } else if (spec2.getTag()=='_') {
            return 1;
        }
        int n;

        // For these record types, fields tagged '1' come before '2', which come before all other
        // tags.
        if (m_RecType==RecordType.ORDER  ||
            m_RecType==RecordType.BIB    ||
            m_RecType==RecordType.PATRON ||
            m_RecType==RecordType.PROGRAM) {

          if ((n=compareFundsAndLocations(spec1,spec2))!=0)
            return n;

        }

        int n1;
        // Checkin records use their own '1'/'2' ordering, which also ranks the FLD_SPEC MARC tag
        // first among '2' fields.
        if (m_RecType==RecordType.CHECKIN) {
            if ((n1=compareHoldingFields(spec1,spec2))!=0) {
                if (bDB)
                {
                	System.out.println("after compareHoldingFields(), returning n: " + n1);
                }
                return n1;
            }
        }
        
        int n2;

        if ((n2=compareMarcTags(spec1,spec2))!=0) {
        	if (bDB)
        	{
        		System.out.println("after compareMarcTags(), returning n: " + n2);
        	}
            return n2;
        }
        
        if ((n2=compareFieldGroupTags(spec1,spec2))!=0) {
        	if (bDB)
        	{
        		System.out.println("after compareFieldGroupTags(), returning n: " + n2);
        	}
            return n2;
        }

        // Sessions are compared only when both fields are tagged '2'.
        if (m_RecType==RecordType.SECTION && spec1.getTag()=='2' && spec2.getTag()=='2') {
            if ((n2=compareSessionFields(spec1,spec2))!=0)
                return n2;
        }

	// Fields missing from the snapshot get size+1, so they follow every listed field and tie with
	// each other, leaving the occurrence number to decide.
	if (originalOrder != null)
	{
	    int ord1 = originalOrder.indexOf(spec1);
	    int ord2 = originalOrder.indexOf(spec2);
	     if (bDB)
	     {
	     	System.out.println("ord1 : " + ord1 + ", ord2: " + ord2);
	     }
	    if (ord1 == -1) ord1 = originalOrder.size()+1;
	    if (ord2 == -1) ord2 = originalOrder.size()+1;
	    if (ord1 != ord2) return ord1-ord2;
	}

	return spec1.getOccNumber() - spec2.getOccNumber();
    }

    /**
     * Only tags '1' and '2' are ranked; two different tags that are both neither of these compare
     * 0 and go on to the later rules.
     */
    private int compareFundsAndLocations(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        char tag1 = spec1.getTag();
        char tag2 = spec2.getTag();
        if (tag1==tag2)
	    return 0;

        if (tag1=='1')
	    return -1;
        else if(tag2=='1')
	    return 1;
        else if (tag1=='2')
	    return -1;
        else if(tag2=='2')
	    return 1;
        else
	    return 0;
    }

    /**
     * Both '1' gives 0; '1' beats everything; among two '2' fields the FLD_SPEC MARC tag comes
     * first and any other pair ties; a '2' field sorts after any field that is neither '1' nor
     * '2'.
     */
    private int compareHoldingFields(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        char tag1 = spec1.getTag();
        char tag2 = spec2.getTag();
        if (tag1=='1' && tag2=='1')
	    return 0;

        if (tag1=='1')
	    return -1;
        else if(tag2=='1')
	    return 1;
        else if (tag1=='2' && tag2=='2') {
	    int mtag1 = spec1.getMARCTag();
	    int mtag2 = spec2.getMARCTag();
	    if(mtag1==mtag2)
		return 0;
	    if(mtag1==FLD_SPEC.getMARCTag())
		return -1;
	    else if(mtag2==FLD_SPEC.getMARCTag())
		return 1;
	    else
		return 0;
        }
        else if(tag1=='2')
	    return 1;
        else if (tag2=='2')
	    return -1;
        else
	    return 0;
    }

    /**
     * When neither field is MARC the result is 0. Tags from 300 up compare only by hundreds: 345
     * and 390 both become 300 and tie, while 245 against 250 gives -5. Otherwise a MARC field
     * sorts before a non-MARC one.
     */
    private int compareMarcTags(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        boolean marc1 = spec1.isMARC();
        boolean marc2 = spec2.isMARC();

        if (!marc1 && !marc2) {
            return 0;
        }
        //	tags of 300 and above are compared by their hundreds group
        int mtag1 = spec1.getMARCTag();
        
    	int mtag2 = spec2.getMARCTag();
        // Sort tags stamped by the prepare methods replace the real tags, which is what lets
        // call-number fields with different tags tie here.
        if (bSaveCallNumberOrder)
        {
        	if (spec1 instanceof FieldSpec.Sortable)
        	{
        		mtag1 = ((FieldSpec.Sortable)spec1).getMARCSortTag();
        	}

        	if (spec2 instanceof FieldSpec.Sortable)
        	{
        		mtag2 = ((FieldSpec.Sortable)spec2).getMARCSortTag();
        	}        	
        }
        if (mtag1 >= 300) mtag1 -= (mtag1 % 100);

        if (mtag2 >= 300) mtag2 -= (mtag2 % 100);

        if (mtag1==mtag2) return 0;

        if (marc1 && !marc2) return -1;

        else if (!marc1 && marc2) return 1;

        else return (mtag1-mtag2);
    }

    private int compareNatural(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        return (spec1.getOccNumber()-spec2.getOccNumber());
    }
    private int compareFieldGroupTags(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        return m_FieldGroupSort.compare(spec1, spec2);
    }
    private int compareSessionFields(FieldSpec.Var spec1, FieldSpec.Var spec2) {
        // Ordering of the two field contents is left entirely to MilProgUtil.compareSessions.
        return MilProgUtil.compareSessions(spec1.getContent(), spec2.getContent());
    }

    /**
     * Ranks fields by a map from tag character to integer precedence; unmapped tags get -1.
     */
    private static class Sorter implements Comparator {

	private Map m_Precedences = null;

	private Sorter(List identifiers) {
	    m_Precedences = new Hashtable(2*identifiers.size()+1);
	    int len = identifiers.size();
	    for(int i=0; i<len; i++) {
              FieldSpec.Var spec =
		(FieldSpec.Var)identifiers.get(i);
	      m_Precedences.put(new Character(spec.getTag()),
				new Integer(i));
	    }
	}

	private void addIdentifier(String idStr) {
	    // The next precedence is the current map size. Adding a character that is already present
	    // replaces its rank, e.g. with 'a'→0 and 'b'→1, adding "a" sets 'a' to 2; an empty idStr
	    // throws from charAt.
	    int i = m_Precedences.size();
	    m_Precedences.put(new Character(idStr.charAt(0)),
			      new Integer(i));
	}

    /*
     * Required by java.util.Comparator 
     */
	public int compare(Object a, Object b) {
            FieldSpec.Var spec1 = (FieldSpec.Var)a;
            FieldSpec.Var spec2 = (FieldSpec.Var)b;
            // Tags with the same rank fall to the tie-breaks below; any other equal-rank pair
            // returns 0 and leaves the decision to the outer compare.
            int n = getPrecedence(spec1)-getPrecedence(spec2);
            if(n==0 && spec1.getTag()=='0') {
                // circulation fields have the same relative
                // position, but we want them to be sorted in
                // reverse order by occurrence number.
                n = spec2.getOccNumber()-spec1.getOccNumber();
            }
            else if(n==0 && spec1 instanceof HoldField && spec2 instanceof HoldField) {
                // holds are ordered by the date they were placed
                HoldField hold1 = (HoldField)spec1;
                HoldField hold2 = (HoldField)spec2;
                // Placed dates must parse as longs, or NumberFormatException escapes the sort;
                // smaller values come first.
                long time1 = Long.parseLong(hold1.getPlacedDate());
                long time2 = Long.parseLong(hold2.getPlacedDate());
                n = Long.compare(time1, time2);
            }
            return n;
	}
	
        private int getPrecedence(FieldSpec.Var spec) {
            int result = -1;
            Character c = new Character(spec.getTag());
            Integer i = (Integer)m_Precedences.get(c);
            if(i!=null) result = i.intValue();
	    return result;
	}
    }
}
