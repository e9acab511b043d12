package com.taltalix;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Hierarchical data structure read from definition file;
 * contains information for a particular genrecpanel.
 */
public class genrecdata
{
	// file names
	private String sFileNameString = null;
	private String sDefxNameString = null;

	// column labels for the viewer table
	private String sColumnLabel1 = null;
	private String sColumnLabel2 = null;

	// heading for the tool bar buttons
	private String sToolBarHeader = null;

	private String sPreCommand = null;
	private String sPostCommand = null;
	private String sLogCommand = null;

	// argument to the pre-command
	private String sPreCommandArgument = null;

	// root genrecnode
	private genrecnode gnRoot = null;

	// root genrecpanelrule
	private genrecpanelrule gprRoot = null;

	/**
	 * Starts as the shared immutable empty list, so nothing may be added to it before
	 * setSupportedLanguages replaces it.
	 */
	private List m_supportedLanguages = Collections.EMPTY_LIST;
	private String			m_sDelimiter;
	private String			m_sCirctextLength;
	private String			m_sIndexType;
	private Vector			m_vIndexVector;
	private Hashtable		m_hIndexTable;
	private String			m_sFileType;
	private int				m_nFileType = 0;
	private int				m_nArrayRange = 0;
	private boolean			m_bIsMenuType = false;
	private boolean			m_bOperations = false;

	private	boolean			m_bCanAppend = true;
	private	boolean			m_bCanAdd = false;
	private	boolean			m_bCanDelete = false;
	private	boolean			m_bCanCopy = true;
	private	boolean			m_bCanMove = false;
	private	boolean			m_bCanDeleteEqZero = false;
	private	boolean			m_bCanSearch = false;
	private String			m_sRecsNoChange;
	private	String			m_sDSFilename;

	private boolean			m_bUsingPagingModel = false;

	private int				m_nAvailableRangeStart = -1;
	private int				m_nAvailableRangeEnd = -1;
	
	private boolean			m_bAllowReadWithoutLocking = false;

	public void setDSFilename( String name) {
		m_sDSFilename = name;
	}
	public String getDSFilename() {
		return m_sDSFilename;
	}
	public void setRecsNoChange( String list) {
		m_sRecsNoChange = list;
	}
	public String getRecsNoChange() {
		return m_sRecsNoChange;
	}

	public void setSupportedLanguages(List langs) {
		m_supportedLanguages = langs;
	}
	public List getSupportedLanguages() {
		return m_supportedLanguages;
	}
	public void setDelimiter( String d) {
		m_sDelimiter = d;
	}
	public String getDelimiter() {
		return m_sDelimiter;
	}
	public void setCirctextDisplayLength(String length) {
		m_sCirctextLength = length;
	}
	public String getCirctextDisplayLength() {
		return m_sCirctextLength;
	}
	public void setArrayRange( int range) {
		m_nArrayRange = range;
	}
	public int getArrayRange() {
		return m_nArrayRange;
	}
	public void setIndexType( String sParam) {
		m_sIndexType = sParam;
	}

	public String getIndexType() {
		return m_sIndexType;
	}

    public void setIndexVector(Vector v)
    {
        m_vIndexVector = v;
    }

	public Vector getIndexVector()
	{
        return m_vIndexVector;
    }

    public void setIndexTable( Hashtable ht)
    {
        m_hIndexTable = ht;
    }

	public Hashtable getIndexTable() {
        return m_hIndexTable;
	}

	public void setMaxLineAllowed( String sParam) {
		// This does not reset the cached m_nFileType, so a value computed earlier keeps being
		// returned.
		m_sFileType = sParam;
	}

	/**
	 * The result is cached in m_nFileType, and 0 means not yet computed, so a result of 0 is
	 * parsed again on every call. Requires setMaxLineAllowed to have been called first.
	 */
	public int getMaxLineAllowed() {
		int nNameIndex;
		if ( m_nFileType != 0) {
			return m_nFileType;
		}
		try {
			// try to get simple integer
			m_nFileType = Integer.parseInt( m_sFileType);
			return m_nFileType;
		} catch (NumberFormatException e) {
			// the data is probably of the form
			// XXX( ... )XXX
			System.out.println( "File type is not a number.");
			// An '@' marks an EO reference. "@(NAME)" reads NAME, and "@(NAME(5))" reads NAME with
			// a default of 5.
			nNameIndex = m_sFileType.indexOf( '@');
			if ( nNameIndex != -1)
			{
				// we probably have an EO;
				// this method assumes, that if there is an EO,
				// the rest of the fields following the EO
				// has a default value
				
				int nStartIndex = m_sFileType.indexOf( '(');
				int nSprIndex = m_sFileType.lastIndexOf( '(');

				// A single '(' means no default follows the name.
				if ( nStartIndex == nSprIndex)
					nSprIndex = -1;

				// The first ')' ends both the name and the default, so in "@(NAME(5))" the default
				// text is "5".
				int nLastIndex = m_sFileType.indexOf( ')');
				String fEO = null;
				String fDefault = null;

				// see if there is a second open parenthesis
				if ( nSprIndex == -1)
					fEO = m_sFileType.substring( nStartIndex + 1,
										nLastIndex);
				else // is an EO with default
					fEO = m_sFileType.substring( nStartIndex + 1,
										nSprIndex);

				m_nFileType = EOFactory.getEOInt( fEO, 0);

				// An EO lookup of zero falls back to the default when one was given.
				if ( 0 == m_nFileType)
				{
					if ( nSprIndex == -1)
					{
						System.out.println( "The " + fEO + " EO is not set " +
											" - use default value of zero");
						return 0;
					}
					else
					{

						try
						{
							fDefault = m_sFileType.substring( nSprIndex + 1,
												nLastIndex);
							m_nFileType = Integer.parseInt( fDefault);
							// The default is returned plus one, so "5" gives 6, while an EO value
							// is returned unchanged.
							m_nFileType++;
							return m_nFileType;
						}
						catch( NumberFormatException e2)
						{
						}
					}
				}
				else
				{
					// if it gets here, the EO is valid, so no more
					// parsing necessary
					return m_nFileType;
				}	
			}
			else
				return parseForNumber( m_sFileType);
				
		}
		// Reached only when the default text does not parse as an integer.
		return 0;
	}

	/**
	 * Strips trailing characters one at a time until a number parses, and sets the menu flag as a
	 * side effect.
	 */
	private int parseForNumber( String fileType)
	{
		int nLength = fileType.length();
		int nPos = fileType.indexOf( '-');

		// The text left of '-' only decides the menu flag. The right side is returned plus one, so
		// "0-25" gives 26 and marks a menu type. A leading '-' such as "-5" skips this branch and
		// parses as -5.
		if ( nPos > 0)
		{
			String sLeft = fileType.substring( 0, nPos);
			String sRight = fileType.substring( nPos + 1, nLength);

			if ( sLeft.equals( "0"))
				m_bIsMenuType = true;
				
			try { 
				m_nFileType = Integer.parseInt( sRight);
				m_nFileType++;
				return m_nFileType;
			}
			catch ( NumberFormatException nfe)
			{
				// see if you can get a number...
			}
			
			// Retries with the last character dropped, so "0-25x" becomes "0-25" and gives 26.
			nLength--;
			String sNewFileType = fileType.substring( 0, nLength);
			return parseForNumber( sNewFileType);
		}

		// no "-" found...
		try
		{
			m_nFileType = Integer.parseInt( fileType);
			return m_nFileType;
		}
		catch( NumberFormatException e2)
		{
		}

		// Without a '-', "40ab" is trimmed to "40" and returns 40 with no increment.
		if ( nLength == 0)
			return 0;
		nLength--;
		String sNewFileType = fileType.substring( 0, nLength);
		return parseForNumber( sNewFileType);
	}

	/**
	 * The result depends on the flag set by parseForNumber, so it can change after
	 * getMaxLineAllowed runs. The file type must be set, and the index type too when the file type
	 * is numeric.
	 */
	public boolean isMenuType()
	{
		boolean bIsNum = true;
		int i = 0;

		if ( m_bIsMenuType)
			return true;

		while ( i < m_sFileType.length())
		{
			if ( Character.isDigit( m_sFileType.charAt( i)))
			{
				i++;
				continue; 
			}
			else
			{
				// A '-' after leading digits keeps bIsNum true, so "5-10" falls through to the
				// index-type check.
				if ( m_sFileType.charAt( i) == '-')
				{
					// determine whether the first character is a zero
					if ( m_sFileType.charAt( 0) == '0')
						return true;
				}
				else
					bIsNum = false;

				break;
			}
		}

		// a purely numeric type with an "F" index type is a menu file
		if ( bIsNum && m_sIndexType.startsWith( "F"))
		{
			return true;	
		}

		return false;
	}

	public boolean isNDXType() {
		String it = getIndexType();
		return (it!=null && it.startsWith("N"));
	}

	/**
	 * setFileNameString: sets filename string.
	 * @param val is the filename string.
	 */
	public void setFileNameString(String val)
	{
		sFileNameString = val;
	}

	/**
	 * setDefxNameString: sets the defx name.
	 * @param val is the "defx" filename string.
	 */
	public void setDefxNameString(String val)
	{
		sDefxNameString = val;
	}

	/**
	 * getFileNameString: gets the filename.
	 */
	public String getFileNameString()
	{
		return sFileNameString;
	}

	/**
	 * getDefxNameString getter for the defx filename.
	 * @return defx filename.
	 */
	public String getDefxNameString()
	{
		return sDefxNameString;
	}

	/**
	 * setColumnLabel1: set the column label for the viewer window.
	 * @param val is the label.
	 */
	public void setColumnLabel1( String val)
	{
		sColumnLabel1 = val;
	}

	/**
	 * setColumnLabel2: set the column label for the viewer window.
	 * @param val is the label for the second column.
	 */
	public void setColumnLabel2( String val)
	{
		sColumnLabel2 = val;
	}

	public String getColumnLabel1()
	{
		return sColumnLabel1;
	}

	public String getColumnLabel2()
	{
		return sColumnLabel2;
	}

	public void setToolBarHeader( String val)
	{
		sToolBarHeader = val;
	}

	public String getToolBarHeader()
	{
		return sToolBarHeader;
	}

	/**
	 * setPostCommand: setter for the postdisplay command.
	 * @param val is the post display command.
	 */
	public void setPostCommand( String val)
	{
		sPostCommand = val;
	}

	/**
	 * getPostCommand: getter for the postdisplay command.
	 */
	public String getPostCommand()
	{
		return sPostCommand;
	}

	/**
	 * setPreCommand: setter for the precommand.
	 * @param val is the precommand.
	 */
	public void setPreCommand( String val)
	{
		sPreCommand = val;
	}

	/**
	 * getPreCommand: getter for the precommand.
	 */
	public String getPreCommand()
	{
		return sPreCommand;
	}

	/**
	 * setPreCmdArg: setter for the precommand argument.
	 * @param val is the precommand argument.
	 */
	public void setPreCmdArg( String val)
	{
		sPreCommandArgument = val;
	}

	/**
	 * getPreCmdArg: getter for the precommand argument.
	 */
	public String getPreCmdArg()
	{
		return sPreCommandArgument;
	}

	public void setLogCommand( String val)
	{
		sLogCommand = val;
	}

	public String getLogCommand()
	{
		return sLogCommand;
	}

	/**
	 * setRootNode: sets the root genrecnode.
	 * @param val is the root node.
	 */
	public void setRootNode( genrecnode val)
	{
		gnRoot = val;
	}

	/**
	 * getRootNode:  return the root node.
	 */
	public genrecnode getRootNode()
	{
		return gnRoot;
	}

	/**
	 * setRootPanelRule: set the root panel rule.
	 * @param val is the panel rule.
	 */
	public void setRootPanelRule( genrecpanelrule val)
	{
		gprRoot = val;
	}

	/**
	 * getRootPanelRule: getter for the root panel rule.
	 */
	public genrecpanelrule getRootPanelRule()
	{
		return gprRoot;
	}
	public void setOperations( boolean b) {
		m_bOperations = b;
	}
	public boolean getOperations() {
		return m_bOperations;
	}

	public void setCanAppend( boolean bCanAppend) {
		m_bCanAppend = bCanAppend;
	}
	public void setCanAdd( boolean bCanAdd) {
		m_bCanAdd = bCanAdd;
	}
	public void setCanDelete( boolean bCanDelete) {
		m_bCanDelete = bCanDelete;
	}
	public void setCanCopy( boolean bCanCopy) {
		m_bCanCopy = bCanCopy;
	}
	public void setCanMove( boolean bCanMove) {
		m_bCanMove = bCanMove;
	}
	public void setCanDeleteEqZero( boolean bCanDeleteEqZero) {
		m_bCanDeleteEqZero = bCanDeleteEqZero;
	}
	public void setCanSearch( boolean bCanSearch) {
		m_bCanSearch = bCanSearch;
	}

	public boolean isCanAppend() {
		return m_bCanAppend;
	}
	public boolean isCanAdd() {
		return m_bCanAdd;
	}
	public boolean isCanDelete() {
		return m_bCanDelete;
	}
	public boolean isCanCopy() {
		return m_bCanCopy;
	}
	public boolean isCanMove() {
		return m_bCanMove;
	}
	public boolean isCanDeleteEqZero() {
		return m_bCanDeleteEqZero;
	}
	public boolean isCanSearch() {
		return m_bCanSearch;
	}

	public void setUsingPagingModel(boolean userPagingModel) {
		m_bUsingPagingModel = userPagingModel;
	}
	public boolean isUsingPagingModel() {
		return m_bUsingPagingModel;
	}

	public void setAvailableRange(int start, int end) {

		m_nAvailableRangeStart = start;
		m_nAvailableRangeEnd = end;
			
	}
	
	public boolean isIndexAvailable(int index) {

		// Index 0 is always available, and otherwise the range is inclusive. With the default
		// range of -1 to -1, only 0 and -1 pass.
		if (index == 0) {
			return true;
		}

		if (index >= m_nAvailableRangeStart &&
		    index <= m_nAvailableRangeEnd) {
			return true;
		}

		return false;
		
	}
	
	public int getAvailableRangeStart() {
		return m_nAvailableRangeStart;
	}
	public int getAvailableRangeEnd() {
		return m_nAvailableRangeEnd;
	}

}
