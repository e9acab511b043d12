package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.money;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.util.iiitok;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.CharUtils;

/**
 * Loads a defx definition into a genrecdata tree, loads its data file or a paged data source, and
 * writes rows back in the file's delimited format.
 */
public class defxparser
{
    
    private static final String EDITABLE_BY_ADMIN = "9998"; // Security value that signifies editable by the sys admin.
    private static final String EDITABLE_BY_ALL = "9999";

    private String  m_messagePosition   = null;
    private Vector  m_fileList          = null;
    private boolean m_multipleDataFiles = false;
    private String  m_datafileStatus    = null;
    private boolean m_bUseTax       = false;
    private boolean m_bNewLine      = true;
    private Vector  m_defx          = null;
    private Vector  m_file          = null;
    private boolean m_readOnly          = true;  //Start off assuming read only
    private genrecdata m_gn             = null;
    private static final String DEFX_KEY = "defx";
    private static final String DATA_KEY = "data";
    private static final String NAME_KEY = "defx";
    private static final String STATUS   = "status";
    
    private static String CTRL_A = "\001"; // Used by internationalization where
    private static String CTRL_B = "\002"; // additional fields are delimited by ctrl-a, and values are separated by ctrl-b.
    
    public static milstring m_String = milstring.getInstance();
    
    private static final boolean DEBUG = true;
    public static void p(String out)
    {
	if (DEBUG)
	    System.out.println(out);
    }
    
    private defxparser() {}
    
    /**
     * 
     * @param defx    The defx file name. For example "d.v050".
     * @param readOnly  Is the data file open only for viewing?
     * @param app     An instance of ApplicationContext.
     * @exception FileNotFoundException If defx or data files cannot be opened.
     * @exception parsefailedexception If there is an error parsing the data 
     */
    public defxparser(String defx, boolean readOnly, ApplicationContext app)
    throws FileNotFoundException, parsefailedexception
    {
	// loadDefx must run before parseDefx, which reads m_defx. When the server lists several data
	// files, data parsing is left to the caller, who calls parseData.
	m_readOnly = readOnly;
	loadDefx(app, defx);
	m_gn = parseDefx(defx);
	if (m_fileList != null)
	    m_multipleDataFiles = true;
	else
	    parseData(m_readOnly, app, -1);
    }
    
    /**
     * 
     * @param defx    The defx file name. For example "d.v050".
     * @param readOnly  Is the data file open only for viewing?
     * @exception FileNotFoundException If defx or data files cannot be opened.
     * @exception parsefailedexception  If there is an error parsing the data 
     */
    public defxparser(String defx, boolean readOnly)
    throws FileNotFoundException, parsefailedexception
    {
	m_readOnly = readOnly;
	loadDefx(null, defx);
	m_gn = parseDefx(defx);
	if (m_fileList != null)
	    m_multipleDataFiles = true;
	else
	    parseData(m_readOnly, null, -1);
    }

    /**
     * @param defx the name of the defx file to get meta data on the data 
     * file. The file does not get parsed so further processing will be 
     * required to use this class to parse the file.
     * @throws FileNotFoundException if defx cannot be found.
     */
    public defxparser(String defx) throws FileNotFoundException
    {
	loadDefx(null, defx);
	m_gn = parseDefx(defx);
	if (m_fileList != null)
	    m_multipleDataFiles = true;
    }

    public void clearData()
    {
        m_defx = null;
        m_file = null;
        m_fileList = null;
    }
    
    public genrecdata getGenrecdata() { return m_gn; }
    public boolean hasMultipleDataFiles() { return m_multipleDataFiles; }
    public Vector getFileList() { return m_fileList; }
    /**
     * Must be set before export or getSaveData, because it changes how rows are formatted.
     */
    public void setUseTax( boolean b ) { m_bUseTax = b; }

    public boolean isDataFileBusy()
    {
        if ((m_datafileStatus != null) && (m_datafileStatus.equals("busy")))
            return true;
        else
            return false;
    }

    /**
     * Constructors pass offset -1.
     */
    public void parseData(boolean readOnly, ApplicationContext app, int offset)
    throws FileNotFoundException, parsefailedexception
    {
        parseData(readOnly, app, offset, null);
    }
    
    public void parseData(boolean readOnly, ApplicationContext app, int offset, String script_args)
    throws FileNotFoundException, parsefailedexception
    {
	m_readOnly = readOnly;
	// A paged data source replaces the file request, so m_file is not loaded on this path. A null
	// canSaveRowNumber leaves the defx add and move flags as they were.
	DSGenrecable dsg = DSGenrecUtil.getDSGenrecable(m_gn.getDSFilename());
	if (dsg != null)
	{
            // Start using record pagination.
            m_nPageSize = dsg.getPageSize();
            genrecparser gp = new genrecparser(dsg, m_gn, offset);
            gp.parse();
            Boolean canSaveRowNumber = dsg.canSaveRowNumber();
            if (canSaveRowNumber != null) {
                // Setting this flag to false will make the rows associated with this defx file 'untouchable'.
                m_gn.setCanAdd(canSaveRowNumber);
                m_gn.setCanMove(canSaveRowNumber);
            }
	}
	else
	{
            // The data must be loaded first, because the message position comes from that
            // response.
            loadData(m_readOnly, app, script_args);
            m_gn.setCirctextDisplayLength(m_messagePosition);
            genrecparser gp = new genrecparser(m_file, m_gn);
            gp.parse();
	}
	if (m_file != null)
	{
	    p("In defx parser size of m_file 1 is " + m_file.size());
	    p("In defx parser size of m_file 2 is " + m_file.size());
	    p("In defx parser size of m_file 3 is " + m_gn.getRootNode().getGenrecRows().size());
	}
    }
    
    //Parse the defx file and place the information in the genrecdata
    //structure.
    public genrecdata parseDefx(String defx)
    {
        // Returns the tree already built. Repeat calls, including calls after clearData, do not
        // read m_defx again.
        if (m_gn != null) {
            return m_gn;
        }
        
	m_gn = new genrecdata();
	m_gn.setDefxNameString(defx);
	m_gn.setRootNode(new genrecnode());
	m_gn.setRootPanelRule(new genrecpanelrule());
	
	//Note the defx should not have duplicate entries for the special 
	//rows for information like maxlineallowed, columnlabel etc.
	int size = m_defx.size();
	p("size of defx file is "+ size);
	
	// This map will hold the special (non block related)
	// information like file name, headers etc.
	Map commands = new LinkedHashMap();
	
	int index = 0;
	DSGenrecable dsg = null;
	boolean ds_inited = false;
        
	while(index < size)
	{
	    p("index = "+index);
	    String token = ((String)m_defx.get(index)).trim();
	    if(token.length() == 0){
		index++;
		continue;
	    }
	    
	    if(token.equals("B"))
	    {
		// Entries collected before a block are applied first, so a "@" data source name is known
		// when the lookup below runs.
		if(!commands.isEmpty()){
		    // Complete parsing of special entries.
		    parseCommands(commands);
		}
                
                // The data source is looked up at most once. ds_inited stops a retry even when the
                // first lookup returned null.
                if( m_gn.getDSFilename() != null &&
		    m_gn.getDSFilename().length() > 0 &&
		    dsg == null &&
                    !ds_inited) {
		    
                    dsg = DSGenrecUtil.getDSGenrecable(m_gn.getDSFilename());
                    ds_inited = true;
                }
		
		// Start processing block elements.
		index++;
		p("Found block begin, index = "+index);
		//start new block.
		genrecrule rule = new genrecrule();
		m_gn.getRootNode().addGenrecrule(rule);
		
		Vector v = m_gn.getRootNode().getGenrecRows();
		if(v == null){
		    v = new Vector();
		    m_gn.getRootNode().setGenrecRows(v);
		}
        
		// complete processing of block.
		genrecnode node = new genrecnode();
		genrecrow row = null;
		// All top-level blocks add their node to the root's first row and their rule to the root's
		// rules. Node i of that row therefore pairs with rule i, which processRowVector and
		// getChangedData rely on.
		if(v.size() < 1){
		    row = new genrecrow();
		    v.add(row);
		} else{
		    row = (genrecrow) v.get(0);
		}
		row.addGenrecnode(node);
		
                index = processBlock(index, node, rule);
		if(dsg != null){
		    dsg.redefineGenrecRules(rule);
		}
                
		p("Found block end, index = "+index);
	    } else {
		// look for special entries.
		String data = "";
		int comment = token.indexOf("/*");
		if (comment > 2)
		    data = token.substring(2, comment).trim();
		else
		    data = token.substring(2).trim();
                
		commands.put(token.substring(0, 1), data);
		index++;
	    }
	}
	if(!commands.isEmpty()){
	    // Complete parsing of special entries.
	    parseCommands(commands);
	}
	
	p("Parsing complete!");
	
        //###Diagnostics on m_gn
	p("Number of columns at top level are " + m_gn.getRootNode().getGenrecRules().size());
	Vector v = m_gn.getRootNode().getGenrecRows();
	p("Number of rows created during parsing are " + v.size());
	p("Diagnostics complete");
	
	return m_gn;
    }


    private void parseCommands(Map commands)
    {
        
	Set keys = commands.keySet();
	Iterator i = keys.iterator();
	while(i.hasNext())
	{
	    Object key = (String) i.next();
	    String data = (String) commands.get(key);
	    
	    if(key.equals("H")){
		m_gn.setToolBarHeader(data);
		p("Found header "+data);
	    }
	    else if(key.equals("N")){
		m_gn.setFileNameString(data);
		p("Found data file name: "+data);
	    }
	    else if(key.equals("T")){
		m_gn.setColumnLabel1(data);
		p("Found column label - 1st row "+data);
	    }
	    else if(key.equals("$")){
		m_gn.setColumnLabel2(data);
		p("Found column label - 2nd row "+data);
	    }
	    else if(key.equals("D")){
		parseDelimiter(data);
		p("Found delimiter "+data);
	    }
	    else if(key.equals("O")){
		parseOperationsAllowed(data);
	    }
	    else if(key.equals("G")){
		parseLogCommand(data);
	    }
	    else if(key.equals("A")){
		parsePreCommand(data);
	    }
	    else if(key.equals("Z")){
		parsePostCommand(data);
	    }
	    else if(key.equals("F")){
		parseFileType(data);
	    }
	    else if(key.equals("R")){
		// "R" depends on maxLineAllowed, which "F" sets. Map order follows the file, so "R" may be
		// reached before "F"; "F" is applied here first.
		String fileType = (String) commands.get("F");
		if(fileType != null)
		    parseFileType(fileType);
		parseRecordSize(data);
	    }
	    else if(key.equals("I")){
		parseIndexType(data);
	    }
	    else if(key.equals("X")){
		m_gn.setRecsNoChange(data);
	    }
	    else if(key.equals("@")){
		//Data source file name, taken from after the ':'
		parseDSFilename(data);
	    }
	}
	// Cleared so entries applied before one block are not applied again before the next.
	commands.clear();
    }

    /**
     * A value containing a backslash is decoded from position 0. "\t" becomes a tab. Otherwise the
     * digits after the first character are read as a decimal character code, so "\9" also gives a
     * tab. Non-numeric codes are kept unchanged.
     */
    private void parseDelimiter(String data)
    {
	String delimiter = data;
	if(delimiter != null)
	{
	    //Check for a back slash "\"
	    int index = delimiter.indexOf('\\');
	    if(index > -1){
		//Check if it is regular character "t" or a special character.
		try {
		    char c = (char) ((delimiter.charAt(1) == 't') ? '\t' 
                                         : Integer.parseInt(delimiter.substring(1)));
		    //Decode it into character.
		    delimiter = Character.toString(c);
		} catch(NumberFormatException e) {
		    //Cannot do anything with it. Just leave as it is.
		}
	    }
	}
	m_gn.setDelimiter(delimiter);
    }

    /**
     * Positional Y/N flags. Missing positions default differently. Append is on when the string is
     * empty. Copy is on when there are fewer than four flags. Every other flag is off. Example:
     * "YYN" allows append, add and copy, but not delete, move, delete-when-zero or search.
     */
    private void parseOperationsAllowed(String data)
    {
	int nSize = data.length();
        
	m_gn.setOperations(true);
        
	m_gn.setCanAppend(nSize == 0 || data.charAt(0) == 'Y');
	m_gn.setCanAdd(nSize > 1 && data.charAt(1) == 'Y');
	m_gn.setCanDelete(nSize > 2 && data.charAt(2) == 'Y');
        
	m_gn.setCanCopy(nSize < 4 || data.charAt(3) == 'Y');
	m_gn.setCanMove(nSize > 4 && data.charAt(4) == 'Y');
        
	m_gn.setCanDeleteEqZero(nSize > 5 && data.charAt(5) == 'Y');
	m_gn.setCanSearch(nSize > 6 && data.charAt(6) == 'Y');
    }

    private void parseLogCommand(String data)
    {
	m_gn.setLogCommand(data);
    }

    private void parsePreCommand(String data)
    {
	m_gn.setPreCommand(data);
	p("Found pre command "+data);
    }

    /**
     * Any post command containing "mainmenu" is dropped, leaving the previous post command in
     * place.
     */
    private void parsePostCommand(String data)
    {
	/* Ignore post commands that run mainmenu. */
	if (data.indexOf("mainmenu") < 0) {
	    m_gn.setPostCommand(data);
	    p("Found post command " + data);
	}
    }

    private void parseFileType(String data)
    {
	m_gn.setMaxLineAllowed(data);
    }

    /**
     * Applies only when maxLineAllowed is 1. "1.5" or "1..5" gives 5 - 1 + 1 = 5, and "8" gives 8.
     * A value starting with '.' or any unparsable number gives 0.
     */
    private void parseRecordSize(String data)
    {
	if(m_gn.getMaxLineAllowed() == 1) {
	    int start = data.indexOf(".");
	    int end = data.lastIndexOf(".");
	    if(start > 0) {
		String startNum = data.substring(0,start);
		String endNum = data.substring(end+1);
		try {
		    m_gn.setArrayRange((Integer.parseInt(endNum) - Integer.parseInt(startNum)) + 1);
		} catch(NumberFormatException e) {
		    m_gn.setArrayRange(0);
		    System.out.println("R= in defx file does not contain a parsable integer.");
		}
	    } else {
		try {
		    m_gn.setArrayRange(Integer.parseInt(data));
		} catch(NumberFormatException e) {
		    m_gn.setArrayRange(0);
		    System.out.println("R= in defx file does not contain a parsable integer.");
		}
	    }
	}
    }

    /**
     * circtext always indexes column "2". Without quotes, a leading F, T or N is dropped and only
     * the first comma-separated entry is used. For example, "F3,4" gives "3". Inside quotes, "n"
     * adds a column, "n:w" also records width w, and "a-b" adds a through b. For example, "1,3-5"
     * gives 1, 3, 4, 5.
     */
    private void parseIndexType(String data)
    {
	    Vector colVector = new Vector();
	    Hashtable ht = new Hashtable();
	    int startQuotes = data.indexOf('"');
	    int endQuotes = data.lastIndexOf('"');
	    m_gn.setIndexType(data);
	    if (m_gn.getDefxNameString().equals("circtext")) {
		colVector.add("2");
	    } else if(startQuotes < 0) {
		if (data.startsWith("F")||data.startsWith("T")||data.startsWith("N")) {
		    data = data.substring(1, data.length());
		}
		StringTokenizer st = new StringTokenizer(data, ",");
		String tok = null;
		if (st.hasMoreTokens()) {
		    tok = st.nextToken();
		    if (tok.length() == 0) {
			tok = st.nextToken();
		    }
		    colVector.add(tok);
		} else {
		    colVector.add(data.substring(0, data.length()));
		}
	    } else {
		String list = data.substring(startQuotes + 1, endQuotes);

		StringTokenizer st = new StringTokenizer(list, ",");

		while (st.hasMoreTokens()) {
		    String colNum = st.nextToken();
		    
		    //Check for ranges and array limits by using ':'
		    int colon = colNum.indexOf(":");
		    int dash = colNum.indexOf("-");
		    String column = null;
		    String width = null;
		    //Check the character '-' to see if the column is a
		    //range of columns
		    if(dash > 0) {
		        int begin = 0;
		        int end = 0;
		        int lastColon = colNum.lastIndexOf(":");
		        //Check for ':' and '-' to see if we have a column
		        //range with a array limit
                    
		        if((colon > 0) && (colon < dash)) {
			    column = colNum.substring(0,colon);
			    width = colNum.substring(colon + 1,dash);
			    ht.put(column, width);
			    colVector.add(column);
                        
			    begin = Integer.parseInt(column.substring(0, colon));
			    begin ++;
		        }
		        if(lastColon > dash) {
			    column = colNum.substring(dash + 1, lastColon);
			    width = colNum.substring(lastColon + 1,
						     colNum.length());
			    ht.put(column, width);
			    colVector.add(column);
			    end = Integer.parseInt(column) - 1;
		        }
                    
		        if(begin == 0)
			    begin = Integer.parseInt(colNum.substring(0,dash));
		        if(end == 0)
			    end = Integer.parseInt(colNum.substring(dash + 1,
								    colNum.length()));
                    
		        for(; begin <= end; begin ++)
			    colVector.add(String.valueOf(begin));
		    } 
		    else if(colon > 0) {
		        column = colNum.substring(0,colon);
		        width = colNum.substring(colon + 1,colNum.length());
		        ht.put(column, width);
		        colVector.add(column);
		    } 
		    else {
		        colVector.add(colNum);
		    }
		}
	    }
        // Replaces any earlier index columns and widths rather than merging.
        m_gn.setIndexVector(colVector); ///so complete new assignment..
        m_gn.setIndexTable(ht);
	}

	/**
	 * The file name is the text between the first and second ':'. For example, "ds:cntryfile"
	 * gives "cntryfile". The value must contain a ':' or the second nextToken throws.
	 */
	private void parseDSFilename(String data)
	{
	    StringTokenizer tok = new StringTokenizer(data, ":");
	    if(tok.hasMoreTokens())
	    {
		tok.nextToken();
		String filename = tok.nextToken();
		m_gn.setDSFilename(filename);
	    }
	}

	/**
	 * Parses lines up to the matching "E" into parentRule, recursing on nested "B" lines. It
	 * returns the index just past the "E", or the list size if there is none. A node stays a leaf
	 * only if it contains no nested block. Unlike the top level, blank lines are not skipped.
	 * Every line here must be "B", "E" or at least two characters long, or substring(2) throws.
	 */
	private int processBlock(int index, genrecnode parentNode, genrecrule parentRule)
	{
	    String token = null;
	    String data = null;
	    
	    p("Came in the beginning");
	    int size = m_defx.size();
            int comment = -1;
    
	    parentNode.setLeaf(true);
	    
	    while(index < size)
	    {
                token = ((String) m_defx.elementAt(index)).trim();
		
		// log token data.
                p("Line " + index + ": " + token);
		
		if(token.equals("B"))
		{
		    parentNode.setLeaf(false);
		    p("Found sub level block begin");
		    
		    // this indicates start of new block so increment the index & and recurse.
		    index++;
		    p("Found block begin, index = "+index);
		    genrecrule rule = new genrecrule();
		    parentNode.addGenrecrule(rule);
		    
		    Vector v = parentNode.getGenrecRows();
		    if(v == null){
			v = new Vector();
			parentNode.setGenrecRows(v);
		    }
                    
		    // complete processing of block.
		    genrecnode node = new genrecnode();
		    
		    genrecrow row = null;
		    if(v.size() < 1){
			row = new genrecrow();
			v.addElement(row);
		    }else{
			row = (genrecrow) v.elementAt(0);
		    }
		    row.addGenrecnode(node);
                    
                    index = processBlock(index, node, rule);
                    
		    p("Found block end, index = "+index);
		    continue;
		}
		else if(token.equals("E"))
		{
		    p("Found block end with an E");
		    //increment the index and then break.
		    index++;
		    break;
		}
		else
		{
		    // look for key=value entries.
		    comment = token.indexOf("/*");
                    
		    // Values here are not trimmed, except where trim is called below.
		    if (comment != -1 && comment > 2)
			data = token.substring(2, comment);
		    else
			data = token.substring(2);
		    
		    if(token.startsWith("T="))
		    {
			// The first character is the data type and the rest is the format. An
			// internationalized field loads the list of supported languages.
			parentRule.setDataType(data.charAt(0));
			parentRule.setDataFormat(data.substring(1, data.length()));
			if (parentRule.shouldInternationalize())
			    m_gn.setSupportedLanguages(Language.getLanguages());
		    }
		    else if (token.startsWith("O="))
                    {
                        int nSize = data.length();
                        parentRule.setCanAppend(nSize == 0 || data.charAt(0) == 'Y');
                        parentRule.setCanAdd(nSize > 1 && data.charAt(1) == 'Y');
                        parentRule.setCanDelete(nSize > 2 && data.charAt(2) == 'Y');
                        parentRule.setCanCopy(nSize < 4 || data.charAt(3) == 'Y');
                        parentRule.setCanMove(nSize > 4 && data.charAt(4) == 'Y');
                        parentRule.setCanDeleteEqZero(nSize > 5 && data.charAt(5) == 'Y');
                        parentRule.setCanSearch(nSize > 6 && data.charAt(6) == 'Y');
		    }
                    else if(token.startsWith("S="))
                    {
			if(data.charAt(0) == '@'){
			    Vector split1 = iiitok.split(data, "(");
			    String eoString = (String)split1.elementAt(1);
			    String def = (String)split1.elementAt(2);
			    Vector split2 = iiitok.split(def, ")");
			    int byteSize = 0;
			    String arithmetic = null;
			    try
			    {
				// The byte size comes from the EO value. The number written before ')' is used
				// when that value is not configured or does not parse as an integer.
				byteSize = Integer.parseInt(EOFactory.getEO(eoString,"l",(String)split2.elementAt(0)));
			    }
			    catch (NumberFormatException e)
			    {
				byteSize = Integer.parseInt((String)split2.elementAt(0));
			    }
			    
			    if(split2.size() == 2){
				arithmetic = (String)split2.elementAt(1);
			    }
			    else if(split2.size() == 3){
				arithmetic = (String)split2.elementAt(2);
			    }
			    // The operand is the text after the first occurrence of the operator in the whole
			    // entry. '/' is integer division.
			    if(arithmetic != null && arithmetic.length() > 0){
				Vector split3 = null;
				Integer num = null;
				char ch = arithmetic.toCharArray()[0];
				switch (ch){
				case '+':
				    split3 = iiitok.split(data, "+");
				    num = new Integer((String)split3.elementAt(1));
				    byteSize = byteSize + num.intValue();
				    break;
				case '-':
				    split3 = iiitok.split(data, "-");
				    num = new Integer((String)split3.elementAt(1));
				    byteSize = byteSize - num.intValue();
				    break;
				case '*':
				    split3 = iiitok.split(data, "*");
				    num = new Integer((String)split3.elementAt(1));
				    byteSize = byteSize * num.intValue();
				    break;
				case '/':
				    split3 = iiitok.split(data, "/");
				    num = new Integer((String)split3.elementAt(1));
				    byteSize = byteSize/num.intValue();
				    break;
				default:
				    break;
				}
			    }
			    parentRule.setByteSize(byteSize);
			}
			else{
			    parentRule.setByteSize(Integer.parseInt((data.trim())));
			}
                    }
                    else if(token.startsWith("N="))
                    {
			p("Name is "+data);
			parentRule.setName(data);
                    }
                    else if(token.startsWith("R="))
                    {
		//Handle the special case where the R= line in the
		//defx file is of the form "1.5" which defines a range
			int start = data.indexOf(".");
			int end = data.lastIndexOf(".");
			if(start > 0) {
			    String startNum = data.substring(0,start);
			    String endNum = data.substring(end+1);
                        parentRule.setArrayRange(Integer.parseInt(endNum)
                                                 -Integer.parseInt(startNum)+1);
			} else {
			    parentRule.setArrayRange(Integer.parseInt(data));
			}
                    }
                    else if(token.startsWith("D="))
                    {
			p("D= "+data);
			parentRule.setDefaultValue(data);
                    }
                    else if(token.startsWith("X="))
                    {
			parentRule.setEditorObject(data.trim());
                    }
                    else if(token.startsWith("M="))
                    {
			// Positional flags after "M=": create, edit, display, delete restriction. At least two
			// flags are needed. Display is set only when a third flag exists. A fourth flag other
			// than Y gives restriction 'N'. A later G= line can override display.
			if("Y".equalsIgnoreCase(token.substring(2,3)))
			{
			    p("M=Y.");
			    parentRule.setCanCreate(true);
			}
			else if("N".equalsIgnoreCase(token.substring(2,3)))
			{
			    p("M=N.");
			    parentRule.setCanCreate(false);
			}
			else
			{
			    p("Parsing error! "+token);
			}
			//second flag sets whether the field can be edited.
			if("Y".equalsIgnoreCase(token.substring(3,4)))
			    parentRule.setCanEdit(true);
			else if("N".equalsIgnoreCase(token.substring(3,4)))
			    parentRule.setCanEdit(false);
			else
			    p("Parsing error! "+token);

			// The third flag sets the display of this field,
			// the fourth the delete restriction.
			if(token.substring(2).length() > 2) {
			    if("Y".equalsIgnoreCase(token.substring(4,5)))
				parentRule.setDisplay(true);
			    else
				parentRule.setDisplay(false);
                        
			    if(token.substring(2).length() > 3 && "Y".equalsIgnoreCase(token.substring(5,6)))
				parentRule.setDeleteRestriction('Y');
			    else
				parentRule.setDeleteRestriction('N');
			}
                    }
                    else if(token.startsWith("F=")) {
			// U or C forces upper case, and L or D forces lower case. Any other value leaves the
			// case setting unchanged.
			if("U".equalsIgnoreCase(data) || "C".equalsIgnoreCase(data))
			    parentRule.setForceCase('U');
			if("L".equalsIgnoreCase(data) || "D".equalsIgnoreCase(data))
			    parentRule.setForceCase('L');
                    }
		    // Valid character string. Key=V
		    else if(token.startsWith("V="))
		    {
			parentRule.setValidString(data);
		    }
		    else if(token.startsWith("G=")) {
		        // Test if this field is displayed.
		        if (data.length() > 0 && data.charAt(0) == '@') {
			    Vector split1 = iiitok.split(data, "(");
			    String eoString = (String)split1.elementAt(1);
			    String def = (String)split1.elementAt(2);
			    Vector split2 = iiitok.split(def, ")");
			    String deflt = (String)split2.elementAt(0);
			    boolean display = EOFactory.getEOBoolean(eoString, deflt.equals("true"));
			    parentRule.setDisplay(display);
		        }
		    }
		    else if(token.startsWith("J=")) 
		    {
		        //This key marks whether this field is a toggle
		        String value = token.substring(2,token.length());
		        if(value.equalsIgnoreCase("Y"))
			    parentRule.setIsToggle(true);
		        else
			    parentRule.setIsToggle(false);
		    } 
		    else if(token.startsWith("K=")) 
		    {
		        //This key has the name of a toggle this field belongs to
		        String toggleField = token.substring(2,token.length());
		        parentRule.setHideIfToggle(toggleField);
		    } 
		    else if(token.startsWith("I=")) 
		    {
		        //This key has the name of a toggle this field belongs to
		        String toggleField = token.substring(2,token.length());
		        parentRule.setShowIfToggle(toggleField);
		    } 
		    else if(token.startsWith("H=")) 
		    {
		        //This key has the name of a toggle this field belongs to
		        String toggleField = token.substring(2,token.length());
		        parentRule.setSuppressIfToggle(toggleField);
		    }
		}
		index++;
	    }
	    return index;
	}

	private void loadDefx(ApplicationContext app, String defx) throws FileNotFoundException
	{
	    // colagency is read from a bundled classpath resource instead of the server. Each line
	    // keeps a "\n", which trim removes during parsing. Read errors are only printed, so m_defx
	    // may hold fewer lines than the file has.
	    if (defx.equals("colagency") &&
                DSGenrecUtil.isDSGenrecable(defx))
	    {
            m_defx = new Vector();
            try {
                BufferedReader in = 
                    new BufferedReader(new InputStreamReader(
                                           getClass().getResourceAsStream("/com/taltalix/genrec/d.colagency.txt")));
                if (in == null) {
                    System.out.println("Failed to read d.colagency...");
                    return;
                }
                String s = null;
                while ((s = in.readLine()) != null)
                    m_defx.add(s+"\n");
                in.close();
            } catch (Exception ex) {
                System.out.println("Failed to read d.colagency...");
            }
            return;
	    }

	    Request req = new Request("milstd_genrec_getdefx");
	    req.put("defx_file_name", defx);

  	    // A null context falls back to the registry lookup.
  	    if (app == null) app = ApplicationContext.Registry.lookup();

	    Map response = app.sendRequest(req); // send the request to the server

	    String sStatus = (String)response.get(STATUS);
	    // Any status other than "ok" throws FileNotFoundException. A non-null data file list makes
	    // the constructors skip parsing data.
	    if (sStatus != null && sStatus.compareTo("ok") == 0) {
		m_fileList = (Vector)response.get("list_of_data_files");
		Vector v = (Vector) response.get("defx_file");
		p("****DEFX FILE****");
		if (v != null) {
		    for (int i = 0; i < v.size(); i++) {
			p((String)v.elementAt(i));
		    }
		} else {
		    p("Defx file is null");
		}
		m_defx = v;
	    } else {
		p("Error is " + (String)response.get("message"));
		throw new FileNotFoundException();
	    }
	}

	private void loadData(boolean readOnly, ApplicationContext app)
	throws FileNotFoundException
	{
	    loadData(readOnly, app, null);
	}
	
	private void loadData(boolean readOnly, ApplicationContext app, String preCmdArg)
	throws FileNotFoundException
	{
	    Request req = new Request("milstd_genrec_getdata");
	    req.put("defx_file_name", m_gn.getDefxNameString());
	    req.put("data_file_name", m_gn.getFileNameString());
	    req.put("read_only", readOnly ? "true" : "false");

            // The argument is added after a space, and only when a pre-command exists. Without a
            // pre-command, no "preprocess_cmd" is sent.
            String preCmd = m_gn.getPreCommand();
            if (preCmd != null && !preCmd.isEmpty()) {
                if (preCmdArg != null && !preCmdArg.isEmpty()) {
                    preCmd += " " + preCmdArg;
                }
                req.put("preprocess_cmd", preCmd);
            }

	    if (app == null) app = ApplicationContext.Registry.lookup();

	    Map response = app.sendRequest(req); // send the request to the server

	    String sStatus = (String)response.get(STATUS);
	    if (sStatus != null && sStatus.compareTo("ok") == 0) {
		Vector v = (Vector) response.get("data_file");
		p("****DATA FILE****");
		if (v != null) {
		    for (int i = 0; i < v.size(); i++) {
			p((String)v.elementAt(i));
		    }
		} else {
		    p("Data file is null");
		}
		p("********");
		m_file = v;
		m_messagePosition = (String)response.get("message_position");
		
	    } else {
		p("Error is " + (String)response.get("message"));
		throw new FileNotFoundException((String) response.get("message"));
	    }
	}

      
      private Vector getFormattedContentFromRow(genrecrow row)
      {
        Vector rows = null;
        if (row != null)
        {
            rows = new Vector();
            rows.add(row);
        }
	else
        {
            rows = m_gn.getRootNode().getGenrecRows();
        }
        
        // use a buffer for string concat
        final StringBuilder buf = new StringBuilder();
        m_bNewLine = true;
        Vector content = processRowVector(buf, rows, m_gn.getRootNode().getGenrecRules(), true, false);

        // buf holds only the first row's text, because processRowVector switches to a fresh
        // builder per row. So a menu-type file whose first row serializes to nothing gets an extra
        // "\n" entry.
        if( m_gn.isMenuType() 
                && buf.toString().length() == 0) {
            content.add( "\n" );
        } else if (m_bUseTax) {
                String s = (content.elementAt(0)).toString();
                Vector vUnFormattedData = iiitok.split(s, m_gn.getDelimiter());

		BigDecimal bigDec = null;
                String sVal = null;
                String sBuf = "";
		int nMax = 8;
		int nTotal = vUnFormattedData.size();
		if (nTotal > nMax) {  // make sure we don't do more than 8
		    nTotal = nMax;    // number values
		}
                for (int i = 0; i < nTotal; i++) {
                    try {
                        bigDec = new BigDecimal((String)vUnFormattedData.get( i ));
                        sVal = bigDec.movePointRight(2).toBigInteger().toString();
                    } catch (NumberFormatException e) {
                        // A single non-numeric value makes the whole result null, and getSaveData
                        // and getDataFromRow pass that null on.
                        return null;
                    }
                    if (sVal != null) {
                        sBuf = sBuf.concat(sVal + m_gn.getDelimiter());
                    }
                    else {
                        sBuf = sBuf.concat( "0" + m_gn.getDelimiter());
                    }
                }
		for (int j = nTotal; j < nMax; j++) {
		    sBuf = sBuf.concat( "0" + m_gn.getDelimiter());
		}
                content.clear();
                content.add(sBuf);
        }
        return content;
    }
    
      private Vector getFormattedContent()
      {
          return getFormattedContentFromRow(null);
      }
    
      public void export(BufferedWriter writer) throws IOException
      {
	  List data = getFormattedContent();
	  int cnt = data.size();
	  for (int i=0; i < cnt; i++)
	      writer.write((String)data.get(i));
      }
    
  /**
   * Returns four parallel vectors: 1-based entry numbers, field names, old values and new values.
   * It returns null when nothing changed. Only the root's direct nodes are checked, paired with
   * rule i.
   */
  public Vector getChangedData()
  {
    Vector entries = new Vector();
    List rows = m_gn.getRootNode().getGenrecRows();
    List rules = m_gn.getRootNode().getGenrecRules();

    /* Collect the changed fields as four parallel lists: entry numbers,
     * field names, old values and new values.
     */
    Vector fieldNames = new Vector();
    Vector oldValues = new Vector();  //membership is dependent on the above
    Vector newValues = new Vector();  //membership is dependent on the above
    Vector changedData = new Vector();  //membership is dependent on the above

    int rowCnt = rows.size();
    for (int r=0; r < rowCnt; r++)
    {
        genrecrow row = (genrecrow)rows.get(r);
        List nodes = row.getGenrecnodes();
        int nodeCnt = nodes.size();
        for (int i=0; i < nodeCnt; i++)
        {
            genrecrule rule = (genrecrule)rules.get(i);
            genrecnode node = (genrecnode)nodes.get(i);
            if (node.getOldLeafString() != null)
            {
                entries.add(String.valueOf(r+1)); //the entry number as a String
                fieldNames.add(rule.getName().trim());
                oldValues.add(node.getOldLeafString());
                newValues.add(node.getLeafString());

            }
        }
    }

        changedData.add(entries);
        changedData.add(fieldNames);
        changedData.add(oldValues);
        changedData.add(newValues);
    if (entries.isEmpty()) {
          return null;
    }
    return changedData;
  }
    
  /**
   * Rebuilds m_file from the current tree. The returned list is a read-only view of m_file.
   */
  public List getSaveData()
  {
      m_file = getFormattedContent();
      if (m_file == null)
          return null;
      
      /* Country files show garbage values if more than 3 non-ASCII characters are present.
       */
      if(getGenrecdata().getDSFilename() != null){
          if(getGenrecdata().getDSFilename().equalsIgnoreCase("cntryfile")){
              String str;
              int vecIndex,numOfUniChars,index;
	      
              for (vecIndex=0; vecIndex<m_file.size(); vecIndex++){
                  str =(String)m_file.get(vecIndex);
                  numOfUniChars = 0;
                  if(str.length() > 0){
                      for(index=0;index<str.length();index++){
                          if(!CharUtils.isAscii( str.charAt( index ))){
                              numOfUniChars++;
                          }
                      }
                      if(numOfUniChars > 3){
                          m_file.remove( vecIndex );
                          m_file.add( vecIndex, str.substring( 0, Math.min( 7, str.length() ) ) );
                      }
                  }
              }
          }
      }
      
      p("defxparser.getSaveData:");
      p("File for saving:\n****\n"+m_gn.getFileNameString() + "\n****\n");
      int cnt = m_file.size();
      for (int i=0; i < cnt; i++)
          p((String)m_file.get(i));
      
      return Collections.unmodifiableList(m_file);
  }
	
  /**
   * Returns the list of genrec rule titles for a GenrecWindow.
   * These labels are to be written as the column headers in a CSV (comma
   * separated value file).
   * The first element of the returned list is a blank string.  It corresponds to
   * the row number in the GenrecWindow.
   * @return the list of genrecrule titles.
   */		 
  public List<String> getGenrecRuleTitlesPreparedForCsvFile()
  {
      List<genrecrule> genrecRules = new ArrayList<genrecrule>(
	  m_gn.getRootNode().getGenrecRules()); 
      List<String> labels = new ArrayList<String>();
      labels.add("");
      for(genrecrule genrecRule:genrecRules) {
	  labels.add(m_String.getString(genrecRule.getName()));
      }
      return Collections.unmodifiableList(labels); 
  }
    
  public List getDataFromRow(genrecrow row)
  {
    Vector rows = getFormattedContentFromRow(row);
    if (rows == null)
      return null;
    return Collections.unmodifiableList(rows);
  }
    
  /**
   * Serializes rows depth first. At the top level (eraseTrailingDelimiter true), each row becomes
   * one string with its last main delimiter removed. Nested calls append into the parent's
   * builder, separating values with an inner separator, and return an empty vector. For a given
   * row, node i is read with rule i, so a row's nodes and the rules must be parallel lists.
   * Delimiters are treated as one character, since only one character is ever deleted.
   */
  private Vector processRowVector(StringBuilder data, List rows, List rules,
                  boolean eraseTrailingDelimiter, boolean useInnerDelimiter)
  {
      
      Vector v = new Vector();
      int rowCnt = rows.size();
      for (int r=0; r < rowCnt; r++ )
      {
          genrecrow row = (genrecrow)rows.get(r);
          List nodes = row.getGenrecnodes();
          if (row.isDeleted())
          {
              data.append("xxxxxxxxxx");
              nodes = Collections.EMPTY_LIST;  //don't emit the fields of a deleted row
          }
          int nodeCnt = nodes.size();
          for (int i=0; i < nodeCnt; i++)
          {
              genrecrule rule = (genrecrule)rules.get(i);
              genrecnode node = (genrecnode)nodes.get(i);
              if (node.getLeaf())
              {
                  //### for fields with Int or Ext Strings, save the tables
                  if ( rule.shouldInternationalize() )
                  {
                      Map map = node.getInternationalStringTable();
                      if ( doInternationalStrings( m_gn.getSupportedLanguages(), data, map))
                      {
                          if (useInnerDelimiter) {
                            if (m_gn.getDefxNameString().equals("holdshelfmap")) {
                              data.append(",");
                            } else {
                              if (m_gn.getDefxNameString().equals("circtext") || //for Ext strings
                                  m_gn.getDefxNameString().equals("fixcodes") ||
                                  m_gn.getDefxNameString().equals("mattype") ||
                                  m_gn.getDefxNameString().equals("programalert"))
                                data.append("|");
                              else
                                data.append( CTRL_B );
                            }
                          } else
                              data.append(m_gn.getDelimiter());
                      }
                      else
                      {
                          data.append(m_gn.getDelimiter());
                      }
                  }
                  else if (node.getLeafString() != null)
                  {
                      if (!m_bNewLine)
                      {
                          // When a leaf follows a nested block, the last character in the buffer
                          // is the nested block's inner separator. It is replaced by the main
                          // delimiter. Example with delimiter ",": "a|b|" becomes "a|b," before
                          // the next value is appended.
                          if (!useInnerDelimiter) {
                              if (!data.toString().endsWith(m_gn.getDelimiter())) {
                                  data.deleteCharAt( data.length()-1 );
                                  data.append( m_gn.getDelimiter() );
                              }
                          }
                      }

                      if (rule.getDataType() == 36) {
                        if (m_gn.getIndexType().startsWith("F")) {
                            money m = new money(node.getLeafString());
		            data.append(m.toUnformattedString()); // without the $.
                        } else
                            data.append(node.getLeafString());  //append money
                      } else {
                          if( rule.shouldConvertDollarSign() ) {
                              // This rewrites the node itself, not just the output, so the node
                              // keeps '$' in place of newlines after saving.
                              node.setLeafString( node.getLeafString().replace( '\n', '$' ));
                          }
                          data.append(node.getLeafString()); //append any other string
                      }

                      m_bNewLine = false;

                      if (useInnerDelimiter) {
                          if (m_gn.getDefxNameString().equals("holdshelfmap")) {
                              if (node.getLeafString().length() != 0) {
                                  data.append(",");
                              }
                          } else
                              if (m_gn.getDefxNameString().equals("circtext") || //for Ext strings
                                  m_bUseTax || 
    			          m_gn.getDefxNameString().equals("fixcodes") ||
                                  m_gn.getDefxNameString().equals("mattype") ||
    			          m_gn.getDefxNameString().equals("programalert"))
                                data.append("|");
                              else
                                data.append(CTRL_B);
                      } else
                          data.append(m_gn.getDelimiter());
                  }
                  else // getLeafString returned null
                  {
                      data.append(m_gn.getDelimiter());
                  }
              }
              else // leaf is FALSE
              {
                  List innerRows = node.getGenrecRows();
                  // A block with no rows is written as a single delimiter.
                  if (innerRows.size() == 0) {
                      data.append(m_gn.getDelimiter()); //represent a NULL node
                  } else {
                      // Set before recursing so the first nested leaf does not replace the
                      // character before it.
                      m_bNewLine = true;
                      //### the returned vector is ignored; this is a depth first scan
                      processRowVector(data, innerRows, node.getGenrecRules(), false, true);
                  }
              }
          }

          // Now we either append another line with another call (same row), or append to the resultant vector.
          if (eraseTrailingDelimiter)
          {
              // Only one trailing delimiter is removed. For holdshelfmap, a trailing ',' is
              // removed instead.
              if (data.toString().endsWith(m_gn.getDelimiter()))
	      {
                  data.deleteCharAt( data.length()-1 ); // remove the trailing delimiter
	      }
	      else if (m_gn.getDefxNameString().equals("holdshelfmap"))
	      {
                  if (data.charAt( data.length()-1 ) == ',')
                      data.deleteCharAt( data.length()-1 );
              }
              v.add(data.toString());
              // The builder is swapped locally after each row. The caller's buffer therefore keeps
              // only the first row's text.
              data = new StringBuilder();
          }
          // Identity check on the root row list. The line-start flag is reset between root rows
          // but not after the last one.
          if ((m_gn.getRootNode().getGenrecRows() == rows) && (r != rowCnt-1)) {
              //Oh  well just treat everything as a new line.
              m_bNewLine = true;
          }
      }
      return v;
  }

  /**
   * Returns a row as a string list to be written in a CSV file.  This 
   * code is very similar to the code in processRowVector, but it operates
   * on only one line.
   * @param row the row whose fields will be returned as a List of String.
   * @return A List of String that contains the genrecnode values.
   */
  public List<String> getRowAsList(genrecrow row)
  {
      // This is only meant to be used on loanrule data.
      if(!m_gn.getDefxNameString().equals("loanrule")) return null;
      
      if (row != null) {

	  List<genrecnode> nodes = new ArrayList<genrecnode>(row.getGenrecnodes());
	  List<genrecrule> rules = new ArrayList<genrecrule>(m_gn.getRootNode().getGenrecRules());

          List<String> listWithData = new ArrayList<String>();

	  PortlocaList portlocaList = PortlocaList.getInstance();

          if (row.isDeleted()) {
              listWithData.add("xxxxxxxxxx");
              nodes = Collections.EMPTY_LIST;  //don't emit the fields of a deleted row
          }

	  for (int i=0; i < nodes.size(); i++)
	  {
	      genrecrule rule = rules.get(i);
	      genrecnode node = nodes.get(i);
	      if (node.getLeaf() && node.getLeafString() != null) // the last part allows fixed fields
	      {
                  if ((rule.getDataType() == 36) && (m_gn.getIndexType().startsWith("F"))) {
		      money m = new money(node.getLeafString());
                      listWithData.add(m.toString());
                  }
		  else if (rule.getEditorObject().equals("Security") && !node.getLeafString().isEmpty() )
		  {
		      // Any Security code other than the two constants must be numeric, or parseInt
		      // throws.
		      if (node.getLeafString().equals( EDITABLE_BY_ADMIN ))
			  listWithData.add("ADMIN");
		      else if (node.getLeafString().equals( EDITABLE_BY_ALL ))
			  listWithData.add("ALL");
		      else
			  listWithData.add( portlocaList.getEntry( Integer.parseInt( node.getLeafString())).getDescription());
		  }
                  else {
                      listWithData.add(node.getLeafString()); //append any other string
                  }
	      }
	  }
          return Collections.unmodifiableList(listWithData);
      }
      return null; 
  }

    //Populates the data buffer with the international string data
    //from all the fields.
  public static boolean doInternationalStrings(List langs,StringBuilder data, Map map)
  {
    boolean returnVal = false;
    String sCompValue = new String();
    StringBuffer lineBuffer = new StringBuffer("");
    for (int c = 0; c < langs.size(); c++)
    {
        Language lang = (Language)langs.get(c);
        String code = lang.getCode();
        String value = (String)map.get(code);
        if (value != null)
        {
            if (!code.equalsIgnoreCase("eng"))
            {
                lineBuffer.append(CTRL_A);
                lineBuffer.append(code);
                lineBuffer.append("=");
                lineBuffer.append(value);
            }
            else
            {
                lineBuffer.insert( 0, value );
                sCompValue = value;
            }
            returnVal = true;
        }
    }
    if (returnVal)
      data.append(lineBuffer);
    return returnVal;
  }

    /**
     * If the user does not have write access to the relevant data files the
     * data will be displayed in a read-only format without permitting changes.
     * @return true if data should be displayed in a read-only mode.
     */
    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    /**
     *  If pagination is used then this indicates the page size.  The value -1 indicates no 
     *  pagination is used.
     *  @return The page size.
     */
    public int getPageSize()
    {
        return m_nPageSize;
    }
    
    /**
     * Stays -1 unless parseData finds a paged data source.
     */
    private int m_nPageSize = -1;
}
