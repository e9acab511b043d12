package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 * Single shared mapper for ICECore.xml, created lazily by the first getInstance call.
 */
public class MFICECoreMap extends MFICECoreMapXML
{
	private static Logger mLog = Logger.getLogger(MFICECoreMap.class.getName());
	private static MFICECoreMap mInstance = null;
	private int mTimeout = -1;
	
/**
<br>[private] [instance] <b>MFICECoreMap()</b>
<br>default constructor for ICECore.xml
@return none
*/

	private MFICECoreMap()
		{
			// The path is the ICE_HOME system property plus "/ICECore.xml". If the property is
			// unset, the path begins with "null".
			this(System.getProperty("ICE_HOME")+"/"+"ICECore.xml",true); // default ICECore.xml
		}

/**
<br>[private] [instance] <b>MFICECoreMap(filename)</b>
<br>constructor for ICECore.xml
@param  String filename
@return none
*/
	private MFICECoreMap(String filename)
		{
			this(filename,true);
		}

/**
<br>[private] [instance] <b>MFICECoreMap(filename,fromDisk)</b>
<br>constructor for ICECore.xml
@param  String filename
@param  boolean fromDisk
@return none
*/
	private MFICECoreMap(String filename,boolean fromDisk)
		{
			mFullFileName = filename;
			mFromDisk = fromDisk;

			String xml = null;
			// fromDisk selects the reader, and both read without line feeds. If no contents come
			// back, the error is logged and nothing is parsed.
			if (mFromDisk == true)
				{
					xml = MFFileUtil.
							getFileContentsAsStringFromDisk(mFullFileName,
															false); // no LF
				}
			else
				{
					xml = MFFileUtil.
							getFileContentsAsString(mFullFileName, 
													false); // no LF
				}
			if (xml != null)
				{
					setXML(xml);
					parseXML();
				}
			else
				{
					mLog.error(mFullFileName+" not found");
				}
		}


/**
<br>[synch.] [static] <b>getInstance()</b>
<br>class instance factory, defaults to ICECore.xml mapper
@return MFICECoreMap: lastest ICECore.xml mapper
*/

	public static synchronized MFICECoreMap getInstance()
		{
			if (mInstance == null)
				{
					mInstance = new MFICECoreMap();
				}
			
			return(mInstance);
		}

/**
<br>[synch.] [static] <b>getInstance(fileName)</b>
<br>class instance factory
@param  String fileName
@return MFICECoreMap: existing instance or one for the requested file
*/

	public static synchronized MFICECoreMap getInstance(String fileName)
		{
			return (getInstance(fileName,true));
		}

/**
<br>[synch.] [static] <b>getInstance(fileName,fromDisk)</b>
<br>class instance factory
@param  String fileName
@param  boolean fromDisk
@return MFICECoreMap: existing instance or one for the requested file
*/

	public static synchronized MFICECoreMap getInstance(String fileName, boolean fromDisk)
		{
			// Once an instance exists, fileName and fromDisk are ignored and the existing instance
			// is returned.
			if (mInstance == null)
				{
					mInstance = new MFICECoreMap(fileName, fromDisk);
				}
			
			return(mInstance);
		}

	public static String getVersion() {return("320.5");}

/**
<br>[public] <b>getContents()</b>
<br>returns xml value of file contents.
@return  String: of contents of file if successful or null otherwise
*/

	public String getContents()
		{
			return(getXML());
		}

/**
	[instance] <b>getTimeoutInterval()</b>
	returns timeout interval for servlet (in seconds)
@return int
*/
	public int getTimeoutInterval()
		{
			// Computed on first use and cached. Milliseconds become seconds by integer division,
			// so 1800000 gives 1800 and 999 gives 0. A negative interval is not cached and is
			// recomputed on each call.
			if ( mTimeout < 0)
				{
					int interval = getInactiveInterval(); // in milleseconds
					mTimeout = interval/1000;
				}
			return(mTimeout);
		}
	
}
