/*
 * Wraps course-reserve server requests: each public method packs its arguments into key/value
 * pairs under a fixed target name and posts them through the one milproto shared by every
 * instance. Most calls go through updateRecord, which resends a request while the server answers
 * with warnings; both changeStatus methods, freeRecord and deleteScannedArticles post once with no
 * such loop. Several query methods check the reply's status and hand back either the full reply
 * table or only its message value. A parent component may be set beforehand to own the warning
 * prompts; otherwise the main panel of the application context is used.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.awt.Component;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public
class
      milresvprotocol
{
/**
 * Request keys and target names sent to the server; the target constants pick the server action
 * and the others name fields within a request.
 */
private static final String	RECNUM				= "recnum";
private static final String	COURSE				= "course";
private static final String	LOCATION			= "location";
private static final String	ITYPE				= "itype";
private static final String	CALLNUM				= "callno";
private static final String	STATUS				= "status";
private static final String	UNTILDATE			= "untildate";
private static final String	RANGE				= "range";
private static final String	AFTERDATE			= "afterdate";
private static final String	BEFOREDATE			= "beforedate";
private static final String	AUTHOR				= "author";
private static final String	START				= "start";
private static final String	STOP				= "stop";
private static final String	TYPE				= "type";
private static final String	RONPR				= "ronpr";
private static final String	BEGINDATE			= "begindate";
private static final String	ENDDATE				= "enddate";
private static final String	CCODE1				= "ccode1";
private static final String	CCODE2				= "ccode2";
private static final String	CCODE3				= "ccode3";
private static final String	CLONEYEAR			= "cloneyear";
private static final String	GETCOURSEITEMS		= "getcourseitems";
private static final String	ADDCOURSEITEMS		= "addcourseitems";
private static final String	DELETECOURSEITEMS	= "deletecourseitems";
private static final String	CHANGERESERVESTATUS
      = "changereservestatus";
private static final String	CLEARCOURSERECORD
      = "clearcourserecord";
private static final String	GETCHANGELIST		= "getchangelist";
private static final String	GETSCANNEDARTICLES
      = "getscannedarticles";
private static final String	DELSCANNEDARTICLES
      = "delscannedarticles";
private static final String	DELRESVITEMSFORBIB
      = "delresvitemsforbib";
private static final String	PUTBIBONRESERVE     = "putbibonreserve";
private static final String	INSERTACTIVATIONSTATUS = "invertactivationstatus";
private static final String MOVECOURSEITEM		= "movecourseitem";
private static final String CLONERESVRECS		= "cloneresvrecs";

/**
 * Owner of the warning prompts in updateRecord; null means the application's main panel is used
 * instead.
 */
private Component m_MessageParentComponent = null;

/**
 * Static, so one protocol object carries the requests of every instance of this class.
 */
public static final milproto m_Milproto = new milproto(1);


public Hashtable updateRecord( String target, String data[][] )
{
	return	updateRecord( target, data, (Object[][])null, false );
}

public Hashtable updateRecord( String target, String data[][],
							   Object vectorData[][] )
{
	return	updateRecord( target, data, vectorData, false );
}

/**
 * Each data row is a key/value pair, row[0] the key and row[1] the value; with skipNullData true,
 * rows whose value is null are left out of the first request. vectorData rows pair a String key
 * with a Vector value and are added after the plain pairs. Returns the reply table of the last
 * request sent.
 */
public Hashtable updateRecord( String target, String data[][],
							   Object vectorData[][], boolean skipNullData )
{
	milproto.Request	request = new milproto.Request(target);
	int					cnt = data.length;

	for( int i = 0; i < cnt; i++)
	{
		if( !skipNullData || data[i][1] != null )
		{
			request.put(data[i][0], data[i][1]);
		}
	}

	if (	vectorData != null	)
	{
		for(	int i=0; i < vectorData.length; i++)
		{
			String		vectorStringTarget = (String) vectorData[i][0];
			request.put(vectorStringTarget, (Vector) vectorData[i][1]);
		}
	}

	Hashtable			ht = (Hashtable) m_Milproto.sendPost(request);

	// Keep resending while the server answers with warnings the user accepts
	while (true)
	{
		// Expects every reply to hold a status string; any status other than warning ends the loop
		// and that reply is returned as is.
		String	sStatus = (String) ht.get("status");

		if (sStatus.compareTo("warning") != 0)
			return	ht;

		// A warning reply with no message list leaves nothing to prompt, so the loop stops and the
		// reply is logged and returned below.
		Vector	v = (Vector) ht.get("mesglist");

		if (v == null)
			break;

		int	cnt2 = v.size();

		// Shows each warning in turn under the chosen parent, stopping at the first one whose
		// canContinue is false; the whole list is still sent with the next request.
		for (int i=0; i < cnt2; i++)
		{
			mesglist m = (mesglist) v.elementAt(i);

			m.promptMessage((	m_MessageParentComponent == null )
							?	AppContext.getAppContext().getMainPanel()
							:	m_MessageParentComponent			);

			if (!m.canContinue())
				break;
		}
		// The request is rebuilt from the original pairs and vectors, then carries the prompted
		// message list back to the server.
		request =	new milproto.Request(target);

		for (int i=0; i < cnt; i++)
		{
			request.put(data[i][0], data[i][1]);
		}
		if (	vectorData != null	)
		{
			for(	int i=0; i < vectorData.length; i++)
			{
				request.put((String) vectorData[i][0], (Vector) vectorData[i][1]);
			}
		}
		request.setMessageList(v);
		ht = (Hashtable) m_Milproto.sendPost(request);
	}
	// Reached only through the break above, when a warning came without a message list.
	iiilog.sysprint( this, "response to target="+target+" "+
			"invalid, status=warning;mesglist=null" );
	return	ht;
}

/**
 * The course and item records go as their string forms; every value, null or not, is put in the
 * request.
 */
public Hashtable addItems( RecordID courseID,
						   RecordID itemID,
						   String location,
						   String itype,
						   String changeCallno,
						   String status,
						   String untilDate )
{
	String	data[][] = {
			{	COURSE,		courseID.toString()		},
			{	RECNUM,		itemID.toString()		},
			{	LOCATION,	location				},
			{	ITYPE,		itype					},
			{	CALLNUM,	changeCallno			},
			{	STATUS,		status					},
			{	UNTILDATE,	untilDate				}		};

	return	updateRecord( ADDCOURSEITEMS, data );
}

/**
 * sItemList is sent as given under the recnum key, next to the course record number.
 */
public Hashtable deleteItems( RecordID courseID, String sItemList )
{
	String	data[][] = {
			{	COURSE,		courseID.toString()		},
			{	RECNUM,		sItemList				}		};

	return	updateRecord( DELETECOURSEITEMS, data );
}

public Hashtable changeStatus( RecordID courseID,
							   String sRecnum,
							   String location,
							   String itype,
							   String changeCallno,
							   String status,
							   String untilDate )
{
	return changeStatus(courseID, sRecnum, location, itype, changeCallno,
		status, untilDate, false);
}

/**
 * Posts once with no warning loop, so a warning reply comes back to the caller unanswered.
 * unbusyImmediately travels as the text true or false.
 */
public Hashtable changeStatus( RecordID courseID,
							   String sRecnum,
							   String location,
							   String itype,
							   String changeCallno,
							   String status,
							   String untilDate,
							   boolean unbusyImmediately )
{
	String unbusyImmediatelyValue = (unbusyImmediately ? "true" : "false");
	String	data[][] = {
			{	COURSE,		courseID.toString()		},
			{	RECNUM,		sRecnum					},
			{	LOCATION,	location				},
			{	ITYPE,		itype					},
			{	CALLNUM,	changeCallno			},
			{	STATUS,		status					},
			{	UNTILDATE,	untilDate				},
			{	"unbusy_immediately",	unbusyImmediatelyValue },
		};
	String target = CHANGERESERVESTATUS;
	milproto.Request	request = new milproto.Request(target);
	int cnt = data.length;
	for( int i = 0; i < cnt; i++)
	{
		request.put(data[i][0], data[i][1]);
	}
	return (Hashtable)m_Milproto.sendPost(request);
}

/**
 * sort is sent as true or false text; returns null unless the reply status is exactly ok.
 */
public Hashtable getCourseItems( RecordID course, boolean sort )
{
	String	data[][] = {
			{	"recnum",	course.toString()	},
			{	"sort",		String.valueOf(sort) }	};

	Hashtable	ht = updateRecord( GETCOURSEITEMS, data );

	String	status = (String) ht.get("status");

	if (!status.equals("ok"))
  return null;
	else
  return	ht;
}

/**
 * active is sent under the status key. On a status other than ok the reply's message value is
 * returned instead of the table, so callers must check the result's type.
 */
public Object getResvList( String range,
						   String active,
						   String afterdate,
						   String beforedate )
{
	String	data[][] = {
			{	RANGE,		range				},
			{	STATUS,		active				},
			{	AFTERDATE,	afterdate			},
			{	BEFOREDATE,	beforedate			}	};

	Hashtable	ht = updateRecord( GETCHANGELIST, data );

	String		status = (String) ht.get("status");

	if (!status.equals("ok"))
  return	ht.get("message");
	else
  return	ht;
}

/**
 * Opposite of getResvList: an ok reply yields only its message value, while any other status
 * returns the whole reply table.
 */
public Object cloneresvrecs(
	String range,
	String begindate,
	String enddate,
	String ccode1,
	String ccode2,
	String ccode3,
	String cloneyear
)
{
	String	data[][] = {
			{	RANGE,		range				},
			{	BEGINDATE,	begindate			},
			{	ENDDATE,	enddate				},
			{	CCODE1,		ccode1				},
			{	CCODE2,		ccode2				},
			{	CCODE3,		ccode3				},
			{	CLONEYEAR,	cloneyear			}
	};

	Hashtable	ht = updateRecord( CLONERESVRECS, data );

	String		status = (String) ht.get("status");

	if (status.equals("ok"))
	{
		return ht.get("message");
	}
	else
	{
		return	ht;
	}
}

/**
 * Single post with no warning handling; the course record number is the only field.
 */
public Hashtable freeRecord( RecordID course )
{
	milproto.Request	request
		= new milproto.Request(CLEARCOURSERECORD);
	request.put(RECNUM, course.toString());
	return	(Hashtable) m_Milproto.sendPost(request);
}

/**
 * The reply fields names and coltypes arrive as |-separated text and are replaced in the table by
 * Vectors of their parts, so a|b|c becomes [a, b, c]; StringTokenizer drops empty parts, so a||b
 * gives [a, b]. Each string in course_recnum is split the same way, giving a Vector of Vectors. A
 * non-ok status returns the message value instead.
 */
public Object getScannedArticles( String range )
{
	String	data[][] = {
			{	RANGE,	range	}	};

	Hashtable	ht = updateRecord( GETSCANNEDARTICLES, data );

	String status = (String)ht.get( "status" );

	if( !status.equals("ok") )
		return ht.get("message");

	String		names = (String)ht.get( "names" );
	Vector		v = new Vector();
	StringTokenizer st = new StringTokenizer( names, "|" );

	while( st.hasMoreTokens() )
		v.addElement( st.nextToken() );

	ht.put( "names", v );

	String		coltypes = (String)ht.get( "coltypes" );

	v = new Vector();
	st = new StringTokenizer( coltypes, "|" );

	while( st.hasMoreTokens() )
		v.addElement( st.nextToken() );

	ht.put( "coltypes", v );

	Vector		oldV = (Vector)ht.get( "course_recnum" );
	Vector		newV = new Vector();
	Enumeration	list = oldV.elements();

	while( list.hasMoreElements() )
	{
		String	s = (String)list.nextElement();
		StringTokenizer stk = new StringTokenizer( s, "|" );

		v = new Vector();

		while( stk.hasMoreTokens() )
			v.addElement( stk.nextToken() );

		newV.addElement( v );
	}
	ht.put( "course_recnum", newV );
	return	ht;
}

/**
 * Arrays.asList wraps the array as a fixed-size list view, sent as one value; bDelBoth goes as
 * true or false text.
 */
public Hashtable deleteScannedArticles( String	recidList[],
										boolean	bDelBoth			)
{
	milproto.Request	request = new milproto.Request( DELSCANNEDARTICLES );
	List				recids	= Arrays.asList( recidList );
	request.put( "bib_recid_list", recids );
	request.put( "delete_both", bDelBoth ? "true" : "false" );
	return (Hashtable)m_Milproto.sendPost( request );
}

public Hashtable deleteItemsOnReserveForBib( RecordID	course,
											 String		bib	)
{
	String	data[][] = {
			{	COURSE,		course.toString()	},
			{	RECNUM,		bib					}	};

	return	updateRecord( DELRESVITEMSFORBIB, data );
}

/**
 * Same fields as addItems with the bib record in place of the item, plus ronpr.
 */
public Hashtable putBibOnReserve( RecordID	courseID,
								  RecordID	bibID,
								  String	location,
								  String	itype,
								  String	changeCallno,
								  String	status,
								  String	untilDate,
								  String	ronpr )
{
	String	data[][] = {
			{	COURSE,		courseID.toString()		},
			{	RECNUM,		bibID.toString()		},
			{	LOCATION,	location				},
			{	ITYPE,		itype					},
			{	CALLNUM,	changeCallno			},
			{	STATUS,		status					},
			{	UNTILDATE,	untilDate				},
			{	RONPR,		ronpr					}		};

	return updateRecord( PUTBIBONRESERVE, data );
}

/**
 * Joins indexes with commas: for {3, 5, 7} the loop writes 3, and 5, and the final append adds 7,
 * giving 3,5,7. An empty array leaves the text empty, since the loop bound is -1 and the last
 * append is skipped. The client's current item list goes as a vector field named currentview.
 */
public Hashtable
       moveCourseItems( RecordID courseID,
						  int[]		indexes,
						  int		destIndex,
						  Vector	clientViewOfCourseItems	)
{
	Object	obj[][] = new Object[1][2];
	obj[0][0] = "currentview";
	obj[0][1] = clientViewOfCourseItems;

	StringBuffer	buffer = new StringBuffer();
	int				i = 0;

	for( i = 0; i < indexes.length - 1; i++ )
		buffer.append(indexes[i]).append(',');

	if( indexes.length > 0 )
		buffer.append(indexes[i]);

	String	data[][] = {
			{	"course",			courseID.toString()	},
			{	"moveItemIndexes",	buffer.toString()	},
			{	"destIndex",		destIndex+""		}	};

	return	updateRecord( MOVECOURSEITEM, data, obj );
}

/**
 * Same target as moveCourseItems but with test set to true and no indexes, sending only the
 * client's item list.
 */
public Hashtable
       verifyClientCourseView( RecordID	courseID,
                               Vector	clientViewOfCourseItems	)
{
	Object	obj[][] = new Object[1][2];

	obj[0][0] = "currentview";
	obj[0][1] = clientViewOfCourseItems;

	String	data[][] = {
			{	"course",		courseID.toString()	},
			{	"test",			"true"				}	};

	return	updateRecord( MOVECOURSEITEM, data, obj );
}

/**
 * Applies to later updateRecord prompts; pass null to fall back to the main panel.
 */
public void setMessageParentComponent( Component parent )
{
	m_MessageParentComponent = parent;
}
}
