package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.xml.ICEXmlList;
import com.taltalix.milstring;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * returns formatted records for selected resource
 */
public class MFGetXMLSearchResultsAction extends MFAction {

	private static Logger mLog = Logger.getLogger(MFGetXMLSearchResultsAction.class.getName());

	/**
	 * Handles two actions for one resource. "getrecords" returns a page of formatted records and
	 * advances the navigator's record index. "getstatus" exposes the navigator status. A missing
	 * parameter, session map, navigator or result, or any other action, forwards to "errorfatal".
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
		HttpSession session = request.getSession(true);
		ServletContext application = servlet.getServletContext();
		String message = "";


		String sLanguage = (String)session.getAttribute("language");
		if (sLanguage == null)
			{
				sLanguage = "eng"; // default
			}
		milstring oneLangMilString = (milstring)application.getAttribute(sLanguage+"MilString");


		// get the target resource for this page of records
		String sResource = request.getParameter("resource");
		if (sResource == null)
			{
				message = "no target resource defined";
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
			}

	
	 	// get the action for this page of records
	 	
		String sAction = request.getParameter("action");
		if (sAction == null)
			{
				message = "no action defined for "+escapeHtml(sResource);
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
			}
			
		// get the map of page navigators for all resources
		
		Map mNavigators = (Map)session.getAttribute("mfnavigatormap");
		if (mNavigators == null)
			{
				message = "no navigator map for "+escapeHtml(sResource);
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
			}

		// get the map of results for all resources
		
		MFResultsMap mResults = (MFResultsMap)session.getAttribute("mfresultsmap");
		if (mResults == null)
			{
				message = "no results map for "+escapeHtml(sResource);
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
		}

		// get the page navigator for this resource
		MFPageNavigator nav = (MFPageNavigator)mNavigators.get(sResource);
		if ( nav == null )
			{
				message = "no page navigator for "+escapeHtml(sResource);
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
			}

		// get the result object for this resource
		MFResult mfResult = mResults.get(sResource);
		if ( mfResult == null )
			{
				message = "no result object found for "+sResource;
				mLog.error(message);
			 	request.setAttribute( "mferrmsg", message);
				return mapping.findForward("errorfatal");
			}
		
		if (sAction.equalsIgnoreCase("getrecords"))
			{
				// get the page limit for this resource
				Integer pageLimit = (Integer)session.getAttribute("pagelimit");	
				int nPageLimit = pageLimit.intValue();
		
				// get the start index for records to be retrieved
				int nStartIndex = getIntParameter("startindex",request);
		
				// -1 is taken as a missing start index, and paging then begins at record 1.
				if (nStartIndex == -1)
					{
						nStartIndex = 1;
					}

				// the number of the page of records we are on
				int nPageIndex = nStartIndex / nPageLimit + 1;

				int nEndIndex = getIntParameter("endindex",request);
				if (nEndIndex == -1)
					{
						// With no end index, the page ends at page index times page limit. Start
						// 11 with limit 10 gives end 20.
						nEndIndex = (nPageIndex * nPageLimit);
					}

				int nCount;
				if (nStartIndex == nEndIndex)
					{
						nCount = 1;
					}
				else
					{
						// The count is inclusive, so start 11 and end 20 give 10 records.
						nCount = ((nEndIndex - (nStartIndex - 1)));
					}

				// get the requested records
				ICEList vICEList = null;
				try
					{
						// Any exception while building the sub-list ends the request with
						// "errorfatal".
						vICEList = mfResult.getSubList(nStartIndex,nCount);
					}
				catch(Exception e)
					{
						message = e+" can't build record list for "+sResource;
						mLog.error(message);
			 			request.setAttribute( "mferrmsg", message);
						return mapping.findForward("errorfatal");
					}

				// read the LastRecordIndex attribute of the record list
				org.apache.crimson.tree.XmlDocument doc =
					((ICEXmlList)vICEList).getXmlDocument();
				org.w3c.dom.Element root = doc.getDocumentElement();

				// A LastRecordIndex of -1 marks the end of results and -2 a failed search, as
				// checked below.
				String sLastRecordIndex = root.getAttribute("LastRecordIndex");

				// default last index
				int nLastIndex = nav.getRecordIndex();

				if (vICEList.getHits() > 0)
					{
						nLastIndex = Integer.parseInt(sLastRecordIndex);

						if (nLastIndex == -1 || nLastIndex == -2)
							{
								if (nLastIndex == -1)
									{
										mLog.debug(sResource+" at EOF");
									}
								else
									{
										mLog.debug(sResource+" FAILED");
									}
									
								int nRecIndex = nav.getRecordIndex();
								int hits = vICEList.getHits();
								// On end of results or failure, the index advances by this page's
								// hits, capped at the hits received. For example, index 20 plus 10
								// hits with 25 received gives 25.
								int nNewRecordIndex = nRecIndex + hits;
								if (nNewRecordIndex >= mfResult.getHitsReceived())
									{
										nNewRecordIndex = mfResult.getHitsReceived();
									}
									
								// set new start index to be used for next page of records
								nav.setRecordIndex(nNewRecordIndex);
							}
						else
							{
								// set new start index to be used for next page of records
								nav.setRecordIndex(nLastIndex);
							}
						mLog.debug("(1) SET RECORD INDEX TO: "+nav.getRecordIndex()+" for "+sResource);
					}
				else
					{
						// On an empty page, a navigator already at -1 or -2 keeps that state.
						if (nLastIndex == -1 || nLastIndex == -2)
							{
								if (nLastIndex == -1)
									{
										mLog.debug(sResource+" at EOF");
									}
								else
									{
										mLog.debug(sResource+" FAILED");
									}
								// -1 means EOF, -2 means failure
								nav.setRecordIndex(nLastIndex);
								mLog.debug("(2) SET RECORD INDEX TO: "+nav.getRecordIndex()+" for "+sResource);
							}
					}
					
				// if at end of this page or end of search
				if ( (nav.getRecordIndex() >= nEndIndex) ||
					 (nav.getRecordIndex() == -2) ||
					 (nav.getRecordIndex() == -1)  )
					{
						// A page is done once the record index reaches the end index, or the
						// search has ended (-1) or failed (-2).
						nav.setPageDone(true);
					}

				// handle Z39 records
				if ( MFZ39RecordUtil.isZ39(vICEList) == true )
					{
						// Z39 record lists get their titles adjusted before display.
						MFZ39RecordUtil.tweakTitles(vICEList);
					}
					
				request.setAttribute("bAtEOF",new Boolean(mfResult.atEOF()));
				request.setAttribute("nRecordIndex",new Integer(nav.getRecordIndex()));
				request.setAttribute("mfrecords",vICEList);

				mLog.debug(sResource+":redirecting to displayxmlrecords");
				return mapping.findForward("displayxmlrecords");
			}
		else if (sAction.equalsIgnoreCase("getstatus"))
			{
				// indicate index for error message display
		   		request.setAttribute("nRecordIndex",new Integer(nav.getRecordIndex()));

				// indicate current query state
				request.setAttribute("mfresult",mfResult);

				// interpret search status for error message display
				request.setAttribute("sStatus",nav.getStatus());

				mLog.debug(sResource+":redirecting to displayxmlstatus");
				return mapping.findForward("displayxmlstatus");
			}

		message = "error: unknown action "+escapeHtml(sAction);
		mLog.error(message);
	 	request.setAttribute( "mferrmsg", message);
		return mapping.findForward("errorfatal");
	}
	
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String getVersion() {return("320.27");}

}
