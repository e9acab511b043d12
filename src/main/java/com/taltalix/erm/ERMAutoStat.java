/*
 * Loads monthly full-text usage counts from a journal report web service into per-resource title
 * statistics, then optionally runs a cost-per-use calculation. main opens the app and database
 * connections, reads the task lines and hands them with this object to ERMTaskManager. For a task,
 * startTask turns month offsets into a date range and widens a tracked year span. startProcess
 * then loads the provider's resources into m_resourceData, creates m_util and retrieves the report
 * with retries, passing this object as the report visitor. processEntry matches each reported
 * journal against those resources and imports its single-month ft_total counts, and doneTask runs
 * cost-per-use once over the accumulated year span and clears it.
 */
package com.taltalix.erm;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Request;
import com.taltalix.erm.sushi.ERMJournal;
import com.taltalix.erm.sushi.ERMReportVisitor;
import com.taltalix.erm.sushi.ERMRequests;
import com.taltalix.erm.sushi.ERMRetrieveJournalReport;
import com.taltalix.iiitok;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * ERM automatic statistics loading process
 */
public class ERMAutoStat implements ERMReportVisitor, ERMTask{
	/**
	 * Separates the fields of each resource record returned by getResourceList's proto call.
	 */
	private static final String FIELD_DELIMITER = "^";
	private static final int WEB_SERVICE_RETRIAL_TIMES = 3;
	/**
	 * Indexed by the number of failures so far, so the pauses between the three attempts are 1000
	 * ms and then 3000 ms.
	 */
	private static final int RETRIAL_SLEEP_TIME[] = {1000, 3000}; // retrial 2 times after 1 and 3 seconds
	private MilAppConnection 		m_appConn;
	private Connection 				m_dbConn;
	private ERMLogging				m_log;
	private ERMStatUtil 			m_util;
	private String					m_accessProvider=null;
	private String					m_affiliation=null;
	/**
	 * Maps a provider to an ArrayList of ResourceFields; startProcess replaces it on every call.
	 */
	private HashMap					m_resourceData=null;
	private ERMTaskEntry 			m_taskEntry;
	/**
	 * Zero means no task has set the span yet; startTask widens it and doneTask clears it.
	 */
	private int						m_minYear = 0;
	private int						m_maxYear = 0;
	
	
	/**
	 * Constructor
	 * @param appConn: mip connection
	 * @param dbConn: database connection
	 * @param log: logging utility
	 */
	public ERMAutoStat(MilAppConnection appConn, Connection dbConn, ERMLogging log) {
		// m_util and m_resourceData stay null until startProcess sets them, so processEntry
		// depends on startProcess having run first.
		m_appConn = appConn;
		m_dbConn =  dbConn;
		m_log = log;
		
	}
	
	/**
	 * Parsing a delimited string (by FIELD_DELIMITER) into ResourceFields 
	 * @param sDelimitedFields
	 * @return ResourceFields. Null if the input is empty
	 */
	private ResourceFields parseResourceRecord(String sDelimitedFields) {
	
		// A null or blank record yields null, which getResourceList skips.
		if ( sDelimitedFields==null || sDelimitedFields.trim().length()==0 ) return null;
		iiitok tok = new iiitok(sDelimitedFields, FIELD_DELIMITER);
		ResourceFields resFlds = new ResourceFields();
		
		// Fields are read in the order record id, provider, resource name, affiliation, and a
		// missing trailing field is left unset; for example "12^P1^T1" gives record id 12,
		// provider P1, name T1 and no affiliation.
		if ( tok.hasMoreTokens()) {
			resFlds.setRecordId( tok.nextToken() );
		}		
		if ( tok.hasMoreTokens()) {
			resFlds.setProvider(tok.nextToken() );
		}
		if ( tok.hasMoreTokens()) {
			resFlds.setResourceName (tok.nextToken() );
		}
		if ( tok.hasMoreTokens()) {
			resFlds.setAffiliation (tok.nextToken() );
		}
		
		return resFlds;
	}
	
	/**
	 * Retrieve resource list for the access provider
	 * @param accessProvider: access provider
	 * @param affiliation: affiliation name
	 * @return null if errors occur, otherwise the lists of resources keyed by provider
	 */
	private HashMap getResourceList(String accessProvider, String affiliation) {
		HashMap rtnResourceList = new HashMap();
		Vector v;
		// Get all resources under this access provider
		v = ERMMilAppConnProto.getResourceList(m_appConn, accessProvider, affiliation);
		// A null or empty reply is treated as an error, and startProcess then returns false
		// without calling the web service.
		if ( v==null || v.size()==0 ) {
			
			m_log.logMessage("ERMAutoStat-getResourceList()", "milerm_get_resources proto returns error");
			return null;
		}
		String[] result =  new String[v.size()];
		
		// Parse resource and build resource list
		for ( int i=0; i<v.size(); i++ ) {
			// Unparsable blank records are dropped, so the map holds only records with at least
			// some fields.
			ResourceFields resourceFld = parseResourceRecord ((String)v.elementAt(i) );
			if ( resourceFld != null) {
				// Keyed by provider; resources sharing a provider are kept together in one list.
				ArrayList alSame = (ArrayList)rtnResourceList.get(resourceFld.getProvider());
				if ( alSame == null ) {
					alSame = new ArrayList();
					rtnResourceList.put(resourceFld.getProvider(), alSame);
				}
				alSame.add(resourceFld);
			}
		}
		return rtnResourceList;
	}
	
	/**
	 * Get the coverage database name
	 * @return coverage database name; null if it cannot be retrieved
	 */
	private String getCoverageDBName() {
		// With a blank affiliation the name comes from the covdbname entry of the envvars request;
		// otherwise it is built from the affiliation, so "east" gives COVERAGE_EAST.
		if ( m_affiliation==null || m_affiliation.trim().length()==0 ) {
			Request req;
			Map response;
				
			req = new Request("envvars");
			response = m_appConn.sendRequest(req);
			String sStatus = (String)response.get("status");
			// A missing or "error" status returns null, which processEntry logs and then stops on.
			if (sStatus==null || sStatus.equals("error") ) {
				System.out.println( "Cannot get envvars" );
				m_log.logMessage("ERMAutoStat-getCoverageDBName()", "envvars proto returns error");
				return null;
			}
			String sDBName = (String)response.get("covdbname");
			return sDBName;
		}
		else {
			return new StringBuffer("COVERAGE_").append(m_affiliation.toUpperCase()).toString();			
		}
	}
	
	/**
	 * Get all resource fields data by certain title/issn/dbname
	 * @param sTitle
	 * @param sIssn1
	 * @param util
	 * @param dbName
	 * @return records list with title=sTitle; Null if no such resource can be found
	 */
	private ArrayList getResource(String  sTitle, String sIssn1, ERMStatUtil util, String dbName) {
		// The title is normalized through the app connection before the ISSN/title lookup.
		sTitle = ERMMilAppConnProto.normalizeTitle(m_appConn, sTitle);
		ArrayList alResources = new  ArrayList();		
		
		
		ArrayList alResource = util.findResourceByIssnTitle(sTitle, sIssn1, dbName);
			
		// keep only the resources loaded for this access provider
		for ( int i=0; alResource!=null && i<alResource.size(); i++ ) {
			// Returned providers are looked up as keys of m_resourceData, which getResourceList keys
			// by provider, so only resources loaded for the current access provider survive.
			if ( m_resourceData.containsKey( (String)alResource.get(i) ) ) {
				alResources.addAll( (ArrayList)m_resourceData.get( (String)alResource.get(i) ) );				
			}
		}
		// An empty match returns null so processEntry can log the journal and skip it.
		if ( alResources.size()==0 ) return null;
		return alResources;
		
	}

	
	/**
	 * Compares the calendar month and year of two yyyy-MM-dd strings; a string that does not parse
	 * throws out to processEntry. Day 1 and day 31 of one month give true, while the last day of
	 * one month and the first of the next give false, as does the same month in different years.
	 */
	private boolean isSameMonthAndYear(String sStartDate, String sEndDate) throws Exception {
		 String sDateFormat;
		 SimpleDateFormat formatter;
		 
		 sDateFormat = "yyyy-MM-dd";
		 formatter = new SimpleDateFormat(sDateFormat);

		 java.util.Date startDate = null;
		 java.util.Date endDate = null;
		 startDate = formatter.parse(sStartDate);
		 endDate = formatter.parse(sEndDate);
		 
		
		 if ( startDate==null || endDate==null ) {
		 	throw new Exception("Not well formatted date (" + sStartDate + "-" + sEndDate +")" );
		 }
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(startDate);
		 
		 int startMonth, startYear, endMonth, endYear;
		 startMonth = cal.get(Calendar.MONTH);
		 startYear = cal.get(Calendar.YEAR);		 
		 cal.setTime(endDate);
		 endMonth = cal.get(Calendar.MONTH);
		 endYear = cal.get(Calendar.YEAR);
		 
		 return (startMonth==endMonth && startYear==endYear);
	}
	
	/**
	 * Report visitor callback that receives a batch of journals. It looks up the coverage database
	 * name once per batch and returns early when that name or the journal array is missing.
	 */
	public void processEntry(ERMJournal[] journal) throws Exception{
		ERMRequests[] 		requests;
		ArrayList 			alResources;
		ResourceFields 		resFlds;
		boolean  			bHasValidEntry = false;
		
		if ( journal==null ) {
			m_log.logMessage("ERMAutoStat-processEntry()", "retrieved journal array is null");
			return;
		}		
		String dbName = getCoverageDBName();
		if ( dbName==null || dbName.trim().length()==0 ) {
			m_log.logMessage("ERMAutoStat-processEntry()", "Cannot get the coverage DB name");
			return;
		}
		
		for ( int i=0; journal!=null && i<journal.length; i++) {
			requests = journal[i].getRequests();
			
			// A one-element array because importTitleStats takes an array; it collects every
			// qualifying monthly count for this journal.
			ResourceStat resStat[] = new ResourceStat[1];
			resStat[0] = new ResourceStat(journal[i].getName(), journal[i].getPrint_issn(), journal[i].getOnline_issn() );
			
			// retrieve loaded resource by issn/title
			alResources = getResource(journal[i].getName(), journal[i].getPrint_issn(), m_util, dbName);
			if ( alResources==null ) { 				
				m_log.logMessage("ERMAutoStat-processEntry()", new StringBuffer("No resource found for :").append(journal[i].getName())
																					  .append(" | ").append(journal[i].getPrint_issn()).toString() );	
				continue;
			}
			
			
			// A null requests array skips the loop, leaving bHasValidEntry false so nothing is
			// imported for this journal.
			for ( int j=0; requests!=null && j<requests.length; j++ ) {
				
				// for monthly data and in the same month (i.e. start/end in the same month)
				if ( requests[j].getType().getValue().equals("ft_total") &&
				   	 isSameMonthAndYear( requests[j].getStart(), requests[j].getEnd() ) ) {
				   	bHasValidEntry = true;
					m_log.logMessage(new StringBuffer("--->").append(journal[i].getName())
														.append(" | ").append(journal[i].getPrint_issn()).
												   append(" | ").append(requests[j].getStart()).append(" | ")
												  .append(requests[j].getEnd()).append(" | ").append(requests[j].getValue())
												  .append(" | ").append(requests[j].getType()).toString());
					
					// get start and end dates
					 String sDateFormat = "yyyy-MM-dd";
					 SimpleDateFormat formatter = new SimpleDateFormat(sDateFormat);

					 java.util.Date startDate = null;
					 java.util.Date endDate = null;
					 startDate = formatter.parse(requests[j].getStart());
					 endDate = formatter.parse(requests[j].getEnd());
					 Calendar startCal = Calendar.getInstance();
					 startCal.setTime(startDate);
					 Calendar endCal = Calendar.getInstance();
					 endCal.setTime(endDate);
					 
				    int rqtValue;
					rqtValue =0;
					// A non-numeric value is logged and recorded as a count of 0 rather than
					// skipped.
					try {
							rqtValue = Integer.parseInt( requests[j].getValue() );
					} catch( Exception eNum ) {
						m_log.logMessage("ERMAutoStat-processEntry()", new StringBuffer("Invalid usage data for ").append(requests[j].getStart()).append(" - ")
											.
											append(requests[j].getEnd()).append(" = ")
											.append(requests[j].getValue()).toString() ); 
					}

					
					//update ResourceStat
					 ResourceStat.MonthlyCount monCount = new ResourceStat.MonthlyCount(startCal, endCal, rqtValue);
					 resStat[0].addCount(monCount);
				}
			}
			
			// for each of the resource title, add this journal usage to it
			for ( int k=0; bHasValidEntry && k<alResources.size(); k++) {
				resFlds = (ResourceFields)alResources.get(k);				
				m_util.importTitleStats( resFlds.getRecordId(), resFlds.getResourceName(), resFlds.getProvider(), resStat);
			}
			// Reset so the next journal's import depends only on its own requests.
			bHasValidEntry = false;
		}
	}
	
	/**
	 * Start the auto loading process for the journal report
	 * @param accessProvider: access provider  
	 * @param startDate: start import data for this date's usage
	 * @param endDate: end import data for this date's usage
	 * @return true if the report was retrieved successfully
	 */
	public boolean startProcess(String accessProvider, String affiliation, Date startDate, Date endDate 
								, String wsdlURL, String customerId){
		// Resources are loaded before any web service call so processEntry can filter matches to
		// this provider.
		m_resourceData = getResourceList(accessProvider, affiliation) ;
		if ( m_resourceData==null || m_resourceData.size()==0 ) {
			m_log.logMessage("ERMAutoStat-startProcess()", 
							 new StringBuffer("Cannot get resources for access provider - ")
							 .append(accessProvider).toString() );
			return false;
		}
		int retrialTimes = WEB_SERVICE_RETRIAL_TIMES;
		boolean bSuccess = false;
		int retrial = 0;
		// Up to three attempts, each with a new retriever and ERMStatUtil on the same database
		// connection. Success is the first attempt where retrieveJournal1Report returns without
		// throwing, which also ends the loop.
		for ( int i=WEB_SERVICE_RETRIAL_TIMES; !bSuccess && i>0; i--) {
			ERMRetrieveJournalReport jReport = new ERMRetrieveJournalReport(wsdlURL, customerId, customerId);
			m_util = new ERMStatUtil();
			m_util.setConnection(m_dbConn);	
			jReport.setReportVistor(this);
			try {
				jReport.retrieveJournal1Report(startDate, endDate);
				bSuccess = true;
			} catch (Exception eReport) {
				bSuccess = false;
				System.out.println(eReport);
				m_log.logMessage("ERMAutoStat-startProcess()", 
						 new StringBuffer("Attempt ").append(WEB_SERVICE_RETRIAL_TIMES-i+1).append(" : ")
						 .append(System.getProperty("line.separator"))
						 .append(eReport).toString() );
				try {
					Thread.sleep(RETRIAL_SLEEP_TIME[retrial++]);
					System.out.println("retrial " + retrial );
				} catch (Exception eSleep) {}
				continue;
			}
		}
		
		return bSuccess;
	}
	
	public static void usage() {
		String classpath;
		classpath = "<classpath>";
		System.err.println("Usage: java -classpath " + classpath + " -Dlog=file -Ddirect=true AutoStat <host>:<port>:<username>:<password>[:<initials>:<initpass>]");
		System.exit(1);
	}

	/**
	 * Set the task entry parameter
	 */
	public void setParam(ERMTaskEntry taskEntry) {
		m_taskEntry = taskEntry;
	}

	public void doneTask() {
		// Cost-per-use runs only when some startTask recorded both ends of the year span.
		if ( !(m_minYear==0 || m_maxYear==0) ) {
			calculateCostPerUse(m_minYear, m_maxYear);
		}
		// prevent later call for lack of additional data loading
		m_maxYear = 0;
		m_minYear = 0;
	}
	
	/**
	 * Builds the range from whole months relative to the current month, records its years, and
	 * runs startProcess for the current task entry set by setParam.
	 */
	public void startTask() {
			
		// create start date		
		Calendar cal = Calendar.getInstance();
		Calendar fromDate = (Calendar) cal.clone();
		// With fromMonthBack 2 and a run in month 3 of year Y, the start becomes Y-1-01; a run in
		// month 1 moves back into month 11 of year Y-1.
		fromDate.add( Calendar.MONTH, m_taskEntry.getFromMonthBack() * -1 );
		String sStartDate = new StringBuffer()
								.append( fromDate.get(Calendar.YEAR) )
								.append("-")
								.append( fromDate.get(Calendar.MONTH)+1 )
								.append("-").append("01").toString();

		// create end date
		Calendar toDate = (Calendar) cal.clone();
		toDate.add( Calendar.MONTH, m_taskEntry.getToMonthBack() * -1);
		// getActualMaximum makes the end the last day of that month, so toMonthBack 1 in month 3
		// gives Y-2-28 or Y-2-29 in a leap year.
		String sEndDate = new StringBuffer()
								.append( toDate.get(Calendar.YEAR) )
								.append("-")
								.append( toDate.get(Calendar.MONTH)+1 )
								.append("-").append( toDate.getActualMaximum(Calendar.DAY_OF_MONTH)).toString();

		// The span only widens across tasks, so doneTask covers every year any task touched.
		if ( m_minYear==0 || m_minYear > fromDate.get(Calendar.YEAR)) {
			m_minYear = fromDate.get(Calendar.YEAR);
		}
		if ( m_maxYear==0 || m_maxYear < toDate.get(Calendar.YEAR)) {
			m_maxYear = toDate.get(Calendar.YEAR);
		}
		
		String sDateFormat = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(sDateFormat);
		Date startDate = null;
		java.util.Date endDate = null;

		// The built strings carry an unpadded month such as 1, which the yyyy-MM-dd pattern still
		// parses.
		try {
			startDate=formatter.parse(sStartDate);
			endDate=formatter.parse(sEndDate);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		ERMLogging log = ERMLogging.getInstance();
		
		log.logMessage(new StringBuffer("<AutoStat> for ")
							.append(m_taskEntry.getStatProvider())
							.append(m_taskEntry.getAffiliationName()==null ? " ": new StringBuffer(" [Affl:")
							.append(m_taskEntry.getAffiliationName())
							.append("]").toString())
						.append("from ")
						.append(formatter.format(startDate))
						.append(" to ")
						.append(formatter.format(endDate)).toString());
		log.logMessage("<AutoStat> start...");
		
		// start to process
		 boolean bRet = startProcess(m_taskEntry.getStatProvider(), 
					   						  m_taskEntry.getAffiliationName(), 
					   						  startDate, 
					   						  endDate, 
					   						  m_taskEntry.getWSDLURL(), 
					   						  m_taskEntry.getCustomerId());
		 
		 log.logMessage(new StringBuffer("<AutoStat> end with return value : ").append(bRet).toString());
		 if ( !bRet ) {
		 	ERMLogging.getInstance().logMessage("<AutoStat> doesn't get any data back from web service, no need to run CPU");
		 	return;		/// no need to calculate CPU for no new data loaded
		 }
	}
	
	public void calculateCostPerUse(int startYear, int endYear) {
		// Runs only when ERMMilAppConnProto.getEO answers "true" for has_acq.
		if ( ERMMilAppConnProto.getEO(m_appConn, "has_acq", "b", "false").equals("true") ) {
			ERMLogging.getInstance().logMessage(new StringBuffer("<CPU> started at ").append(new Date().toString()).toString());
			ERMLogging.getInstance().logMessage(new StringBuffer("<CPU> range from ").append(startYear).append(" to ").append(endYear).toString());
		 	ERMCostPerUse cpu = new ERMCostPerUse(m_appConn, m_dbConn);
		 	cpu.calculateCostPerUse(startYear, endYear);
			ERMLogging.getInstance().logMessage(new StringBuffer("<CPU> ended at ").append(new Date().toString()).toString());
		}
	}
	
	
	/**
	 * Each line holds, in order, stat provider, customer id, affiliation, day of month, months
	 * back for the start, months back for the end, and WSDL URL, split by the caller's delimiter.
	 * Missing trailing fields stay null and then fail validation.
	 */
	public ArrayList getTaskEntries(Vector taskEntries, String delimiter) {
		ArrayList	al = new ArrayList();
		String line = null;
		String statProvider=null;
		String customerId=null;
		String customerName=null;
		String wsdlURL=null;
		String dayOfMonth=null;
		String fromMonthBack=null;
		String toMonthBack=null;
		String affiliationName=null;
		
		for ( int i=0; i<taskEntries.size(); i++) {
			iiitok st = new iiitok((String)taskEntries.elementAt(i), delimiter);
			statProvider = null;
			customerId = null;
			affiliationName = null;
			dayOfMonth = null;
			fromMonthBack = null;
			toMonthBack = null;
			wsdlURL = null;
			if ( st.hasMoreTokens() ) {
				statProvider = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				customerId = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				affiliationName = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				dayOfMonth = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				fromMonthBack = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				toMonthBack = st.nextToken();
			}
			if ( st.hasMoreTokens() ) {
				wsdlURL = st.nextToken();
			}
			
			StringBuffer sbErr = new StringBuffer("");
			// Valid entries are safe to pass to Integer.parseInt because validation has already
			// parsed the same three strings; invalid ones are logged with their error tags and
			// dropped.
			if  ( isValidTaskEntry(statProvider, customerId, customerName, wsdlURL, dayOfMonth, fromMonthBack, toMonthBack, sbErr) ) { 
				al.add(new ERMTaskEntry(statProvider, customerId, customerName, wsdlURL, 
										Integer.parseInt(dayOfMonth), Integer.parseInt(fromMonthBack), Integer.parseInt(toMonthBack ), 
										affiliationName));
			}
			else {
				m_log.logMessage("ERMAutoStat-getTaskEntries()", new StringBuffer("invalid task entry - ").append(sbErr.toString()).toString());
			}
		}
		
		return al;
	}
	
	public boolean isEmptyString(String str) {
		return ( str==null || str.trim().length()==0 );
	}

	/**
	 * Appends a tag for every failed check to sbError and is valid only if nothing was appended.
	 * Blank provider and customer id give "[StatProvider][CustomerID]".
	 */
	public boolean isValidTaskEntry(String statProvider, String customerId, String customerName, String wsdlURL,
					String dayOfMonth, String fromMonthBack, String toMonthBack, StringBuffer sbError) {
		if ( isEmptyString(statProvider) ) { 
			sbError.append("[StatProvider]");
		}
		if ( isEmptyString(customerId) ) { 
			sbError.append("[CustomerID]");
		}
		if ( isEmptyString(wsdlURL) ) { 
			sbError.append("[WSDL_URL]");
		}
		int num;
		try {
			num = Integer.parseInt(dayOfMonth);
			// Day of month must be from 1 to 31; for example 0 or 32 add "[dayOfMonth]".
			if ( num<=0 || num > 31) {
				sbError.append("[dayOfMonth]");
			}
			// The two offsets are only checked for being integers, not for their range.
			num = Integer.parseInt(fromMonthBack);
			num = Integer.parseInt(toMonthBack);
		} catch (Exception e) {
			// Any parse failure adds one combined tag; when dayOfMonth fails, the offsets are not
			// parsed at all.
			sbError.append("[dayOfMonth]/[fromMonthBack]/[toMonthBack]");
			System.out.println(sbError.toString() +  e);
		}	
	
		if ( sbError.length()==0 ) return true;
		return false;
	}
	
	/**
	 * Expects args[0] as colon-separated host, port, user and password, optionally followed by two
	 * more credentials. The log system property sets the log file (default ./erm.log), and
	 * direct=true selects a direct connection.
	 */
	public static void main(String[] args) throws Exception{

		
		MilAppConnection appConn = null;
		Connection dbConn = null;
		
		// usage exits the process with status 1, so execution never continues past it.
		if ( args==null || args.length < 1 ) {
			usage();
		}
		

		
		String   	sDatabaseName, sDirectConn, sLogFile;
		String[]	tokens;
		boolean		bDirectConn;
		
		sDirectConn = System.getProperty("direct");
		sLogFile = System.getProperty("log", "./erm.log");
		ERMLogging logging = ERMLogging.getInstance(sLogFile);	/* Logging Utility */
		bDirectConn = (sDirectConn != null) && sDirectConn.equals("true");
		tokens = args[0].split(":");
		if (tokens.length < 4) {
			usage();
		}
		
		// The extra credentials are used only when six or more tokens are present; with exactly
		// five, the fifth is ignored.
		if(tokens.length > 5){
			appConn = MilAppConnectionHelper.getMilAppConnect(tokens[0], tokens[1],  tokens[2], tokens[3], tokens[4], tokens[5], bDirectConn);
		}else {
			appConn = MilAppConnectionHelper.getMilAppConnect(tokens[0], tokens[1],  tokens[2], tokens[3], null, null, bDirectConn);
		}
		
		sDatabaseName = MilAppConnectionHelper.getCovDBName(appConn);		
		dbConn = MilAppConnectionHelper.getDatabaseConnection(appConn, sDatabaseName);
		
		
		// Exits with status 1 when either connection is missing, reporting the app connection
		// first.
		if ( appConn==null || dbConn==null ) {
			if ( appConn==null ) {
				System.out.println("Milproto Connect error, program exits!");
			}
			else {
				System.out.println("Database connection failed, program exits");
			}
			System.exit(1);
		}
		ERMAutoStat autoStat = new ERMAutoStat(appConn, dbConn, logging);
		
		Vector vTasks = ERMMilAppConnProto.getGenrecTask(appConn);
		
		// An empty task list is logged and thrown, ending the run before any task starts.
		if ( vTasks==null || vTasks.size()==0 ) {
			logging.logMessage("ERMAutoStat-getGenrecTask()", "autostat genrec file has nothing in it");
			throw new Exception("autostat genrec file has nothing in it");
		} 
		
		ERMTaskManager taskManager = new ERMTaskManager(vTasks, autoStat);
		taskManager.startTasks();
		
		// The database connection is closed before the app connection, and close failures are
		// ignored.
		try {
			if ( dbConn != null ) {
				dbConn.close();
			}
			if ( appConn != null ) {
				appConn.close();
			}
		} catch (Exception e) {
			
		}
		
		return;
	}
	
}
