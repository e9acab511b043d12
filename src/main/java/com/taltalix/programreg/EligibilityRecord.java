package com.taltalix.programreg;

import com.taltalix.BasicTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.defxparser;
import com.taltalix.genrecdata;
import com.taltalix.genrecnode;
import com.taltalix.genrecrow;
import com.taltalix.record.PatronRecord;
import com.taltalix.user;

import java.awt.Component;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * This class models an Eligibility record as defined in the
 * Eligibility defx file.  It also contains routines
 * for validating eligibility records.
 */

public class EligibilityRecord {

    /**
     * Callback through which validate reports a duplicate code.
     */
    public interface EligibilityRecordErrorHandler
    {
        void displayError(String message);
    }
	// constants that define the order of fields in 
	// the PrgmEligibility record.
	private static final int CODE		= 0;
	private static final int DESCRIPTION	= 1;
	private static final int PTYPE		= 2;
	private static final int PCODE1		= 3;
	private static final int PCODE2		= 4;
	private static final int PCODE3		= 5;
	private static final int PCODE4		= 6;
	private static final int AGENCY		= 7;
	private static final int AGE		= 8;
	private static final int HOME_LIB	= 9;

    // The EligibilityRecord will need to know about
    // its parent in order to display modal dialogs.
    private Component m_ParentComponent 	= null;

    // the following fields hold the data from the defx record 
    // that this class represents.
    // The defx record consists of these 10 fields:
    // Code - the code for the eligibility record
    private String m_Code 		= null;
    // Description - the description 
    // of the eligibility record
    private String m_Description 	= null;
    // Ptyperange - defines which patron types 
    // are eligible
    private String m_PTYPERange 		= null;
    // Pcode1range - defines which pcode1s 
    // are eligible
    private String m_PCODE1Range 		= null;
    // Pcode2range - defines which pcode2s 
    // are eligible
    private String m_PCODE2Range 		= null;
    // Pcode3range - defines which pcode3s 
    // are eligible
    private String m_PCODE3Range 		= null;
    // Pcode4range - defines which pcode4s 
    // are eligible
    private String m_PCODE4Range 		= null;
    // Agencyrange - defines which agencies 
    // are eligible
    private String m_AgencyRange 		= null;
    // Agerange - defines which ages are eligible
    private String m_AgeRange 		= null;
    // Homelibrary - defines which home libraries 
    // are eligible
    private List m_HomeLibList 		= null;

    // Member to flag when valid data entry is
    // retreived from defx.
    private boolean m_EntryFound 	= false;

    /**
     * Default constructor.
     */
    public EligibilityRecord() {
    }


    /**
     * Constructor retrieves a eligibility record
     * from defx using the code passed in.
     */	
    public EligibilityRecord(String In_Code) {
	// Scans every row of the eligibility defx. There is no break, so if several rows share the
	// code the last one wins. Any exception is printed and swallowed. Then, as with no match, only
	// m_Code is set, m_EntryFound stays false and the other fields stay null.
	defxparser defx_parser;
	genrecdata record_data;
	genrecrow current_row;
	try {
	    m_Code = In_Code;
	    defx_parser = new defxparser("eligibility", true);
	    record_data = defx_parser.getGenrecdata();
	    Vector rows = 
		record_data.getRootNode().getGenrecRows();
	    for (int i=0; i < rows.size(); i++) {
		current_row = (genrecrow)rows.elementAt(i);
		genrecnode current_node = 
		    current_row.getGenrecnode(CODE);
		String eligibilityCode = 
		    current_node.getLeafString();
		if (eligibilityCode.equals(In_Code)) {
		    m_EntryFound = true;
		    initializeMembers(current_row);
		}
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    System.err.println("Exception caught: "
			       + e.getMessage() );
	}
    }
    
	/**
	* Constructor retrieves a eligibility record
	* from defx using the code passed in.
	*/	
    public EligibilityRecord(String In_Code, 
			     Component In_ParentComponent) {
	// The lookup runs first. The parent component only enables the override dialog in
	// patronIsEligible.
	this(In_Code);
	m_ParentComponent = In_ParentComponent;
    }
    
    /**
     * Same lookup as the single-argument constructor, with the parser tied to the given
     * application context.
     */
    public EligibilityRecord(String code, ApplicationContext app)
    {
        try{
            m_Code = code;
            defxparser defx = new defxparser("eligibility", true, app);
            genrecdata data = defx.getGenrecdata();
            Vector rows = data.getRootNode().getGenrecRows();
            for(int i = 0; i < rows.size(); i++)
            {
                genrecrow entry = (genrecrow)rows.elementAt(i);
                genrecnode node = entry.getGenrecnode(CODE);
                String eligibilityCode = node.getLeafString();
                if(eligibilityCode.equals(code))
                {
                    m_EntryFound = true;
                    initializeMembers(entry);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("Exception caught: "
			       + e.getMessage() );
        }
    }

    /**
     * Determines whether the patron is eligible to enroll.
     * If the eligibility status is "ok" or missing,
     * then it returns true.  Otherwise, if a parent
     * component has been set, it will allow the user
     * to override blocks and it returns the results
     * of the override dialog.
     */
    public boolean patronIsEligible(PatronRecord In_PatronRec) {
	// A missing or "ok" status allows enrollment. Otherwise the block reasons are joined with ",
	// ", so ["ptype", "age"] gives "ptype, age". A non-ok status with no reasons still allows
	// enrollment.
	boolean allowEnrollment = true;
	Hashtable ht = MilProgRegProtocol.checkPatronEligibility(
								 m_Code, 
								 In_PatronRec.getRecordID());
	String sStatus = (String) ht.get("status");
	if ((sStatus != null) && 
	    (sStatus.compareTo("ok") != 0)) {
	    // patron is not eligible to enroll.
	    // get the block reasons
	    Vector vBlockReasons 	= (Vector) ht.get("block_reasons");
	    StringBuffer sbuf		= new StringBuffer();
	    if (vBlockReasons.size() >= 1)
		sbuf.append((String)vBlockReasons.elementAt(0));
	    for (int i = 1; i < vBlockReasons.size(); i++) {
		sbuf.append(", ");
		sbuf.append((String)vBlockReasons.elementAt(i));
	    }
	    if ((sbuf.length() > 0) && 
		(overrideNonEligibility(sbuf.toString()) == false)) {
		allowEnrollment = false;
	    }
	}

	return allowEnrollment;
    }

	/*
     * Ensures the eligibility code is unique in the table model.
     */
    public boolean validate(BasicTableModel model, int index, EligibilityRecordErrorHandler h)
    {
        // index is this entry's own row, excluded from the duplicate check.
        if( ! eligibilityUniqueName(model,index,m_Code))
        {
            h.displayError("'"+m_Code + "' is already in use as a code.  Please create another code for this entry.");
            return false;
        }
        return true;
    }

    /**
     * Extract the particular genrec node object from the
     * row of the eligibility record based on which field
     * is passed in.  The genrecnode object for the home
     * library field is a list, and the others are strings.
     */
    private void initializeMembers(genrecrow In_Row) {
	// Reads the fields in the order fixed by the constants above. Home libraries become a list;
	// null entries are skipped, and a missing sub-row vector gives an empty list.
	genrecnode current_node = null;
	current_node = In_Row.getGenrecnode(CODE);
	m_Code = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(DESCRIPTION);
	m_Description = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(PTYPE);
	m_PTYPERange = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(PCODE1);
	m_PCODE1Range = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(PCODE2);
	m_PCODE2Range = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(PCODE3);
	m_PCODE3Range = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(PCODE4);
	m_PCODE4Range = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(AGENCY);
	m_AgencyRange = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(AGE);
	m_AgeRange = current_node.getLeafString();
	current_node = In_Row.getGenrecnode(HOME_LIB);
	List homeLibList = new LinkedList();
	Vector v = current_node.getGenrecRows();
	genrecrow grow = null;
	genrecnode gn = null;
	if (v != null) {
	    for (int i = 0; i < v.size(); i++) {
		grow = (genrecrow)v.elementAt(i);
		gn   = grow.getGenrecnode(0);
		if (gn.getLeafString() != null)
		    homeLibList.add(gn.getLeafString());
	    }
	}
	m_HomeLibList = homeLibList;
    }


    /**
     * Checks to make sure the eligibility code that m_Code
     * holds is not being used by another entry in the list.
     * The index of the entry being modified is passed.
     */
    private boolean eligibilityUniqueName(BasicTableModel model,
					  int In_EntryIdx, String In_Code) {
	// Column 1 of the model holds the code. The first row with a null code ends the scan as
	// unique, so rows after it are never compared.
	String eligibilityCode = null;
	int codeCount = 0;
	for(int i = 0; i < model.getActualRowCount(); i++ ) {
	    eligibilityCode = (String)model.getActualValueAt(i,1);
	    if (eligibilityCode == null)
		return true;
	    if ((In_Code.equals(eligibilityCode)) && 
		(i != In_EntryIdx)) {
		codeCount++;
	    }
	}
	if (codeCount > 0) {
	    return false;
	}
	return true;
    }

    /**
     * Asks the current user to override the non-eligibility.
     * It allows for multiple reasons to be passed in (in the
     * event that the patron type is not eligible AND the
     * pcode1 is not eligible, for example).
     */
    private boolean overrideNonEligibility(String e) {
	// Without a parent component no dialog can be shown, so the block stands.
	if (m_ParentComponent == null)
	    return false;
	StringBuffer message = new StringBuffer(
						"Patron is not eligible for this program: ");
	message.append(e);
	user u = user.getCurrentUser();
	Vector v = new Vector(1);
	v.addElement(message.toString());
	// A non-null result from forceOverride means the user accepted the override.
	if (u.forceOverride(777, v, m_ParentComponent) != null)
	    return true;
	else 
	    return false;
    }

    private boolean isHomeLibListEmpty() {
	String loc = null;
	for (int i = m_HomeLibList.size() - 1 ; i >= 0; i--) {
	    loc = (String)m_HomeLibList.get(i);
	    if (loc.trim().length() > 0) 
		return false;
	}
	return true;
    }
}
