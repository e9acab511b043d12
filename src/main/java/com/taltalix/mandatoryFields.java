package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.resources.Resource;
import com.taltalix.resources.ResourceManager;
import com.taltalix.util.iiitok;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
   This class contains the data found in the mandatory fields data file.
   It contains access methods to that data.
 */

public class mandatoryFields implements Resource
{
    /**
     * Handed to the ResourceManager by getInstance to load the single shared instance.
     */
    public static Resource.Proxy PROXY = new MandFieldsProxy();

    private static String DELIMITER = "|";
    private static String YES_CODE = "y";
    private static String NO_CODE = "n";

    private static mandatoryFields m_instance;

    private Hashtable m_hReqFields;
    private Hashtable m_hFieldTests;
    private mandatoryFileEntry[] mandFieldLines = null;
    private Vector m_vMandRectypes;
    private boolean m_bFileExists = false;
    private boolean m_bInvalidExpression = false;

    private mandatoryFields()
    {
	loadMandatoryFields();
    }

    /**
     * Loads through the ResourceManager with PROXY on first call only; later calls return the same
     * object.
     */
    public static mandatoryFields getInstance()
    {
	if(m_instance == null)
	{
	    m_instance =(mandatoryFields) ResourceManager.getInstance().load(PROXY);
	}
	return m_instance;
    }

    public boolean allowsCaching()
    {
	// getFile contacts the server and resets m_bFileExists as a side effect, so this also
	// refreshes fileExists().
	if ( getFile() != null )
	    return true;
	else
	    return false;
    }

    /**
       Returns whether or not the mandatory file exists.
       @return true if file exists. false otherwise
    */
    public boolean fileExists()
    {
	return m_bFileExists;
    }

    /**
       Determines if the argument is a mandatory record type.
       @param rectype record type to check
       @return True if the argument is a mandatory record type.
               False otherwise.
     */
    public boolean isMandatoryRectype(RecordType rectype)
    {
	// m_vMandRectypes is only assigned in parseFile, so this relies on a file having been parsed.
	return m_vMandRectypes.contains(rectype);
    }

    /**
       Forces a reload of the mandatory fields file.
     */

    public void reloadMandatoryFields()
    {
	loadMandatoryFields();
    }

    /**
       Returns the characters of the required fields for the given
       record type, in the document creation specifications.
       @return the characters of the required fields for the given
       record type, in the document creation specifications.
     */

    public String getRequiredFieldsForRectype(RecordType rectype)
    {
	// Result is the tags marked "y" for this type, in file order; lines a|b|y and a|c|y give "bc".
	String sYesTags = null;

	// The rectype must be one listed in the file, because the lookup result is used without a null
	// check.
	Hashtable h = (Hashtable) m_hReqFields.get(rectype);
	sYesTags = (String) h.get(YES_CODE);
	return sYesTags;
    }

    public String getNonRequiredFieldsForRectype(RecordType rectype)
    {
	String sNoTags = null;
	// Same lookup as the required case, but for tags marked "n"; the rectype must be listed in the
	// file.
	Hashtable h = (Hashtable) m_hReqFields.get(rectype);
	sNoTags =(String) h.get(NO_CODE);

	return sNoTags;
    }

    /**
       Given a tag for a record type, return true if a regular expression
       was not defined for it, if the defined expression is invalid, or if
       the field matches the existing regular expression for that tag.
       @param rectype The type of record that has the tag.
       @param tag The tag of the field whose regular expression is checked.
       @param sField The string to be compared to the given tag's regular expression.
       @return True if the given field is OK, as described above.
     */
    public boolean isFieldValid(RecordType rectype, char tag, String sField)
    {
	Pattern pattern   = null;
	// Cleared on every call so isInvalidExpression reports only the latest check.
	m_bInvalidExpression = false;
	Matcher  matcher   = null;
	Hashtable h = (Hashtable) m_hFieldTests.get(rectype);
	String regex = (String) h.get(String.valueOf(tag));
	if(regex != null)
	{
	    try
	    {
		pattern = Pattern.compile(regex);
	    }
	    catch(PatternSyntaxException e)
	    {
		iiilog.sysprint(e.getMessage(),true);
		m_bInvalidExpression = true;
		// An expression that does not compile is logged and the field is treated as valid.
		return true;
	    }

	    matcher = pattern.matcher(sField);
	    // matches() needs the whole field to fit the expression, not just a part of it.
	    return matcher.matches();
	}
	return true;
    }

    /**
       Returns whether or not the regex used during validation, if any,
       is a valid pattern.
     */

    public boolean isInvalidExpression()
    {
	return m_bInvalidExpression;
    }

    private static class MandFieldsProxy extends Resource.Proxy
    {
	/**
	 * "mandatory" names both the server datafile and the cached mandatory.ser.
	 */
	public String getLogicalName() { return "mandatory";}
	public String getLocalName()   { return "mandatory.ser";}

	public Resource download()
	{
	    return new mandatoryFields();
	}
    }

    /**
       Retrieves the list of mandatory entries from the datafile automatically.
       If it cannot be found the return value is null.
       @return List containing the mandatory fields file contents, or null
               if none found or error in retrieval process.
     */
    private List getFile()
    {
	// Cleared first so that a failed fetch also reports the file as missing.
	m_bFileExists = false;
	milproto.Request request = new milproto.Request("datafile");
	request.put("file", "mandatory");

	Map response = milproto.getDataConnection().sendGet(request);
	if ( response == null )
	    return null;
	String status = (String)response.get("status");
	// Only an "ok" status that also carries a "file" list counts as found.
	if ( status != null && status.equals("ok") )
	{
	    List file = (List)response.get("file");
	    if ( file == null )
		return null;
	    m_bFileExists = true;
	    return file;
	}
	return null;
    }

    private void loadMandatoryFields()
    {
	List file = getFile();
	// With no file, tables from any earlier load are kept as they were.
	if ( file == null )
	    return;
	parseFile(file);
    }

    private void parseFile(List file)
    {
	String sLine;
	iiitok tokens;
	char tag,
	req;
	char rectype;
	String testExpr;

	m_vMandRectypes = new Vector();

	// The entry array holds only non-comment lines; 10 lines with 2 comments give 8 entries.
	int nCommentLine = determineFileSize(file);
	mandatoryFileEntry[] entries =
	    new mandatoryFileEntry[file.size() - nCommentLine];

	for(int i=0,k=0; i<file.size(); i++)
	{
	    sLine = (String) file.get(i);
	    // Every line must have at least one character. A '#' first character marks a comment.
	    if(sLine.charAt(0) != '#')
	    {
		tokens  = new iiitok(sLine, DELIMITER);
		// Fields are separated by "|" as rectype|tag|req[|expression], and only the first
		// character of the first three is used.
		rectype = tokens.nextToken().charAt(0);
		tag     = tokens.nextToken().charAt(0);
		req     = tokens.nextToken().charAt(0);

		testExpr = "";
		if(tokens.countTokens() != 7)
		    testExpr = tokens.nextToken();
		entries[k] = new mandatoryFileEntry(rectype, tag, req, testExpr);
		// Lines for one record type are expected to be contiguous. A type that reappears after
		// another one is added to the list again.
		if(k == 0 || (entries[k].getRectype() != entries[k-1].getRectype()))
		    m_vMandRectypes.add(RecordType.getRecordType(String.valueOf(rectype)));
		k++;
	    }
	}
	// mandFieldLines must be set before the two builders below, which read it.
	mandFieldLines = entries;
	createReqFields();
	createTestLists();
    }

    /**
     * Counts comment lines only; parseFile subtracts this count from the line total.
     */
    private int determineFileSize(List file)
    {
	int nTotal = 0;
	String sLine;

	for(int nLine = 0; nLine < file.size(); nLine++)
	{
	    sLine = (String) file.get(nLine);
	    if(sLine.charAt(0) == '#')
		nTotal = nTotal+1;
	}
	return nTotal;
    }

    /**
     * Builds, per record type, a table from tag (as a one-character String) to its expression. A
     * later line for the same tag replaces an earlier one.
     */
    private void createTestLists()
    {
	int size = m_vMandRectypes.size();
	m_hFieldTests = new Hashtable(size);

	for(int i = 0; i < size; i++)
	{
	    Hashtable hashEntry = new Hashtable();
	    RecordType rtype = (RecordType) m_vMandRectypes.elementAt(i);
	    for(int j = 0; j< mandFieldLines.length; j++)
	    {
		// Record types are compared by identity.
		if(rtype == mandFieldLines[j].getRectype())
		{
		    if(mandFieldLines[j].getTestExpr() != null)
		    {
			hashEntry.put(String.valueOf(mandFieldLines[j].getTag()),mandFieldLines[j].getTestExpr());
		    }
		}
	    }
	    m_hFieldTests.put(rtype,hashEntry);
	}
    }


    /**
     * Each record type maps to a table with keys "y" and "n". Each key holds its concatenated
     * tags, and the value is empty when no tag has that code.
     */
    private void createReqFields()
    {
	int size = m_vMandRectypes.size();
	m_hReqFields = new Hashtable(size);
	Hashtable hashEntry;

	for(int i = 0; i < size; i++)
	{
	    hashEntry = new Hashtable(2);
	    RecordType rtype = (RecordType) m_vMandRectypes.elementAt(i);
	    String sYesEntries = getYesTagsForRectype(rtype);
	    String sNoEntries = getNoTagsForRectype(rtype);

	    hashEntry.put(YES_CODE,sYesEntries);
	    hashEntry.put(NO_CODE, sNoEntries);
	    m_hReqFields.put(rtype,hashEntry);
	}
    }

    private String getYesTagsForRectype(RecordType rectype)
    {
	String sCurEntry = "";
	for(int i = 0; i < mandFieldLines.length; i++)
	{

	    boolean rtest = rectype == mandFieldLines[i].getRectype();
	    boolean vtest = String.valueOf(mandFieldLines[i].getReq()) == YES_CODE;

	    if(rectype == mandFieldLines[i].getRectype() && String.valueOf(mandFieldLines[i].getReq()).equals(YES_CODE))
		sCurEntry = sCurEntry+ String.valueOf(mandFieldLines[i].getTag());
	}
	return sCurEntry;
    }

    private String getNoTagsForRectype(RecordType rectype)
    {
	String sCurEntry = "";
	for(int i = 0; i < mandFieldLines.length; i++)
	{
	    if(rectype == mandFieldLines[i].getRectype() && String.valueOf(mandFieldLines[i].getReq()).equals(NO_CODE))
		sCurEntry = sCurEntry+ String.valueOf(mandFieldLines[i].getTag());
	}
	return sCurEntry;
    }

    /**
     * One parsed, non-comment line of the file; the rectype char is resolved to a RecordType when
     * the entry is built.
     */
    protected class mandatoryFileEntry implements Serializable
    {
	private RecordType rectype;
	private char tag;
	private char req;
	private String testExpr;

	public mandatoryFileEntry(char rectype, char tag, char req, String testExpr)
	{
	    this.rectype = RecordType.getRecordType(String.valueOf(rectype));
	    this.tag = tag;
	    this.req = req;
	    this.testExpr = testExpr;
	}
	public RecordType getRectype(){return rectype;}
	public char getTag(){return tag;}
	public char getReq(){return req;}
	public String getTestExpr(){return testExpr;}
    }


}//end of mandatoryFields class
