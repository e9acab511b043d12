package com.taltalix;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *	The box labels class hold the list of labels and the string equivalents
 *	to the label values.  This class is designed to be a singleton class, to  
 *	instantate the list in memory once.
 */
public class boxlabels {

	/**
	 *	Constants
	 */
	public static final char LATE_CODE		= 'l';		
	public static final char CLAIMED_CODE	= 'c';
	
	/**
	 *	Private data
	 */
	private Vector m_statusDesc;				// list of status description
	private Vector m_statusCode;				// list of status code

	private static boxlabels m_instance = null;		// "this" instance of class
	private Vector	m_statusDescToList;
	private	Vector	m_statusCodeToList;

	/**
	 *	Private constructor
	 */
	private boxlabels() 
	{
			// request file from server
		List rslt = milfileprotocol.getFileFromServer(null, "boxlabels", null);
		
		if(rslt != null) {
			List entries = null;
			// The first element is a status list: "ok" or an error, then an error message.
			List status_list = (List) rslt.get(0);
			// parse result
			String status = (String)status_list.get(0);
			if(status.equals("ok")) {

				entries = (List) rslt.get(1);

				// load boxlabels entries into the vectors
				m_statusDesc = new Vector();
				m_statusCode = new Vector();
				m_statusCodeToList = new Vector();
				m_statusDescToList = new Vector();

				Iterator it = entries.iterator();
				String statusLabel;
				String userLabel;
                                int index;

				while(it.hasNext()) {
					String line = (String)it.next();
					// Each line holds a code, a default label, and a user label after the last
					// '|'.
					index = line.lastIndexOf("|");
					// "$" lines add the late or claimed code, but not to the ...ToList vectors, so
					// the getters list only ordinary codes.
					if ('$' == line.charAt(0)) {
						// special character - map to late or claimed
						if (line.charAt(1) == 'L')
							m_statusCode.addElement(LATE_CODE + "");
						else if (line.charAt(1) == 'C')
							m_statusCode.addElement( CLAIMED_CODE + "" );
						statusLabel = line.substring(3, index);
					}
					else {
						// An ordinary code is the first character of the line.
						m_statusCode.addElement("" + line.charAt(0));
						m_statusCodeToList.addElement("" + line.charAt(0));
						statusLabel = line.substring(2, index);
					}
                                        
                                        // a user-defined label overrides the default one
                                        userLabel = line.substring(index+1);
                                        // A non-empty user label replaces the default one.
                                        if(userLabel!=null && userLabel.length() > 0)
                                        {
                                            statusLabel = userLabel;
                                        }
                                         
					m_statusDesc.addElement( statusLabel );
					if ('$' != line.charAt(0))
					{
						m_statusDescToList.addElement( statusLabel );
					}
						
				}
		    }
		    else {
				// this is some server error
				String msg = "Error retrieving boxlabels file: ";
				Object ob = status_list.get(1);
				if (ob instanceof String)
					msg = msg + (String)ob;
				else
					msg = msg + "could not retrieve error message string either.";
				System.out.println(">>>>>>>>>>>>>>>>>>>>>\n" + msg + "\n");
				initDefaultLabels();
			}
		}
		else {
			// no reply from server
			initDefaultLabels();
		}
	}

	/** The default box values. */
	private void initDefaultLabels() {
		milserconst ms_constant = new milserconst();
		// The ...ToList vectors are the same objects here, so the late and claimed entries
		// added below also appear in the getters' lists.
		m_statusCode = m_statusCodeToList = ms_constant.getBoxStatusCodeVector();
		m_statusDesc = m_statusDescToList = ms_constant.getBoxStatusDescVector();
		// add the late and claimed statuses
		m_statusCode.addElement(LATE_CODE + "");
		m_statusDesc.addElement( milserconst.BOX_STATUS_LATE_STR);
		m_statusCode.addElement(CLAIMED_CODE + "");
		m_statusDesc.addElement(milserconst.BOX_STATUS_CLAIMED_STR);
	}

	/**
	 * Synchronized so the file is fetched only once, even when first calls overlap.
	 */
	public static synchronized  boxlabels getInstance()
	{
		if (m_instance == null) 
		{
			m_instance = new boxlabels();
		}
		
		return m_instance;
	}

	/**
	 * isValidBoxStatus 
	 * @param statusCode
	 * accepts a single character and compares with elements in a vector object
	 * returns a boolean
	 */
	public boolean isValidBoxStatus( char statusCode ) {
		int leng = m_statusCode.size();
		for (int i=0;i<leng;i++){
			if ( statusCode == ((String)(m_statusCode).elementAt(i)).charAt(0) )
				return true;
		}
		return false;		// no match
	}
	/**
	 * isValidBoxStatus 
	 * @param statusStr
	 * accepts a status description and compares with elements in a vector object
	 * returns a boolean
	 */
	public boolean isValidBoxStatus( String statusStr ) {
		int leng = m_statusDesc.size();
		for (int i=0;i<leng;i++){
			if ( statusStr.equals((String)(m_statusDesc).elementAt(i)) )
				return true;
		}
		return false;		// no match
	}

	
	/**
	 *	accessor
	 *	get the status code Vector
	 */
	public Vector getBoxStatusCodeVector()
	{
		return m_statusCodeToList;
	}
	/**
	 *	accessor
	 *	get the status description Vector
	 */
	public Vector getBoxStatusDescVector()
	{
		return m_statusDescToList;
	}

	/**
	 *
	 *	get the status string requested by the status code
	 */
	public String getStatusStr(char statusCode)
	{
		// The index found among the codes is used in the descriptions, so both vectors must stay
		// in the same order.
		int index = getStatusCodeIndex( statusCode);
		if (index >= 0 && index < m_statusDesc.size())
			return (String)m_statusDesc.elementAt( index );
		// An unknown code gives the blank status string.
		return milserconst.BOX_STATUS_BLANK_STR;
	}
	/**
	 *	accessor method
	 *	get the index into the Vector of status description given the 
	 *	status code
	 *	@return -1 if not found
	 */
	private int getStatusCodeIndex(char statusCode)
	{
		if (m_statusCode != null 
			&& m_statusCode.size() != 0 
			&& m_statusDesc != null 
			&& m_statusDesc.size() !=0)
		{
		int leng = m_statusCode.size();
			for (int i=0;i<leng;i++){
				if ( statusCode == ((String)(m_statusCode).elementAt(i)).charAt(0) )
						return i;
			}
			return -1;		// no match
		}
		else 
			return -1;
	}
	
}
