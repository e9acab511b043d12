/*
 * Connects the service interface to the data-access objects and turns stored monthly usage counts
 * into line-per-row CSV reports. Most methods hand straight through to one DAO. The others run
 * multi-step flows: matching uploaded packages against stored ones by resource record number,
 * insert-or-update of usage rows keyed by month, and syncing a record's holdings against parsed
 * field strings. The report builders read usage rows in the order the DAO returns them. They walk
 * a Calendar cursor one month at a time from the start month to the end month, so every data row
 * has exactly one column per month in the header.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.ErmserviceManager;
import com.taltalix.ermservice.Package;
import com.taltalix.ermservice.PackageBase;
import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.PackageUsage;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.ermservice.ReportDefinitionBase;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.TitleUsage;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.ErmHoldingDao;
import com.taltalix.record2.dao.ErmHoldingImpl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Stateless apart from the injected DAOs, so each call depends only on its arguments and what the
 * DAOs return.
 */
public class PersistentErmserviceManager implements ErmserviceManager {

	static final Logger logger = Logger.getLogger(PersistentErmserviceManager.class);
	
	/**
	 * Each DAO is set once in the constructor and never reassigned, and no method checks them for
	 * null.
	 */
	private PackageDao m_packageDao;
	private PackageTitleMappingDao m_packageTitleMappingDao; 
	private PackageTitleUsageDao m_packageTitleUsageDao;
	private PackageTitleUsageViewDao m_packageTitleUsageViewDao;
	private TitleDao m_titleDao;
	private TitleUsageDao m_titleUsageDao;
	private PackageUsageDao m_packageUsageDao;
	private ErmHoldingDao m_ermHoldingDao;
	
	/**
	 * Takes every DAO it needs at construction and stores each one as given; a null DAO only fails
	 * when a method that uses it is called.
	 */
	public PersistentErmserviceManager(
			PackageDao packageDao,
			PackageTitleMappingDao packageTitleMappingDao,
			PackageTitleUsageDao packageTitleUsageDao,
			TitleDao titleDao,
			TitleUsageDao titleUsageDao,
			PackageTitleUsageViewDao packageTitleUsageViewDao,
			PackageUsageDao packageUsageDao,
			ErmHoldingDao ermHoldingDao	) {
		m_packageDao = packageDao;
		m_packageTitleMappingDao = packageTitleMappingDao;
		m_packageTitleUsageDao = packageTitleUsageDao;
		m_titleDao = titleDao;
		m_titleUsageDao = titleUsageDao;
		m_packageTitleUsageViewDao = packageTitleUsageViewDao;
		m_packageUsageDao = packageUsageDao;
		m_ermHoldingDao = ermHoldingDao;
	}
	
	@Override
	public List<Package> getAllPackages() {
		List<Package> packageSetList = m_packageDao.findAll();
		return packageSetList;
	}

	
	@Override
	public Package getPackageById(Long packageId) {
		Package res = m_packageDao.findById(packageId);

		// The ternary keeps the getters off a null result; a null title collection is logged as
		// "0" titles instead of failing.
		logger.debug(res == null ? "package " + packageId + " not found" : "package " 
				+ res.getName() + " found" + " resource affil = " + res.getAffiliation() 
				+ "access provider = " + res.getAccessProviderName() 
				+ "resource publisher = " + res.getPublisher() 
				+ "resource has " 
				+ (res.getTitles() == null ? "0" : res.getTitles().size()) + " titles");
		
		return res;
	}
	
	
	@Override
	public Package getPackageByRecordNumber(String resourceRecordNumber) {
		Package res = m_packageDao.findByRecordNumber(resourceRecordNumber);

		logger.debug(res == null ? "resource " + resourceRecordNumber + " not found" : "resource " 
				+ resourceRecordNumber + " found" + " resourceName = " + res.getName() 
				+ "resource affil = " + res.getAffiliation() 
				+ "access provider = " + res.getAccessProviderName() 
				+ "resource publisher = " + res.getPublisher() 
				+ "resource has " 
				+ (res.getTitles() == null ? "0" : res.getTitles().size()) + " titles");
				
		return res;
	}

	@Override
	public Package getPackageByKey(String packageName, String accessProviderName, String platform, String publisher) {
		Package res = m_packageDao.findByKey(packageName, accessProviderName, platform, publisher);

		logger.debug(res == null ? "resource " + packageName + " not found" : "resource " 
				+ packageName + " found" + " resourceName = " + res.getName() 
				+ "resource affil = " + res.getAffiliation() 
				+ "access provider = " + res.getAccessProviderName() 
				+ "resource publisher = " + res.getPublisher() 
				+ "resource has " 
				+ (res.getTitles() == null ? "0" : res.getTitles().size()) + " titles");
				
		return res;
	}

	
	@Override
	public int deleteAllUnmappedPackages() {
		return m_packageDao.deleteAllUnmappedPackages();
	}

	@Override
	public int deleteAllUnmappedTitles() {
		return m_titleDao.deleteAllUnmappedTitles();
	}

	// Completely replace current package table with current contents of uploaded package tabs
	@Override
	public void uploadAllPackages(Set<Package> packageSet) {
		// Keyed by resource record number, so if two uploaded packages share a number only one of
		// them survives in the map.
		Map<String, Package> packageMap = new HashMap<String, Package>();
		// Build packageMap
		for (Package curPackage : packageSet)
			packageMap.put(curPackage.getResourceRecordNumber(), curPackage);

		// Each stored package either claims its uploaded match out of the map or is deleted.
		// Whatever is left in the map afterwards has no stored counterpart.
		List<Package> existingPackages = m_packageDao.findAll();
		for (Package existingPackage : existingPackages) {
			// Find package that matches existing package
			Package packageToUpdate = packageMap.remove(existingPackage.getResourceRecordNumber());
			if (packageToUpdate == null) {// Delete unmatched packages
				m_packageDao.delete(existingPackage);
			} else {
				((PackageBase) existingPackage).update(packageToUpdate);
					m_packageDao.persist(existingPackage);
			}
		}
		// New records are persisted
		for (Package currPackage : packageMap.values()) {
			// New rows start from a fresh PackageBase filled from the uploaded package, not from
			// the uploaded instance itself.
			PackageBase packageToPersist = new PackageBase();
			packageToPersist.update(currPackage);
			m_packageDao.persist(packageToPersist);
		}
	}

	@Override
	public int deleteUsageByResourceRecordNumber(String resourceRecordNumber, Date fromDate, Date toDate) {
		return m_packageTitleUsageDao.deleteUsageByResourceRecordNumber(resourceRecordNumber, fromDate, toDate);
	}

	@Override
	public int deleteAllUnusedMappings(String resourceRecordNumber) {
		return m_packageTitleMappingDao.deleteAllUnusedMappings(resourceRecordNumber);
	}

	@Override
	public void updateResourcePeriod(String recordNumber, String newRange) {
		m_packageDao.updateResourcePeriod(recordNumber, newRange);
	}

	@Override
	public List<PackageTitleUsageView> getAllByResourceRecordNumberAndDate(String recordNumber, Date startDate,
			Date endDate) {
		return m_packageTitleUsageViewDao.findByResourceRecordNumberAndDate(recordNumber, startDate, endDate);
	}

	@Override
	public void updatePackage(Package updPackage) {
		m_packageDao.updatePackage(updPackage);
	}

	@Override
	public Title getTitleByKey(String issn1, String issn2, String title) {
		return m_titleDao.findTitleByKey(issn1, issn2, title);
	}

	@Override
	public Title getTitleByTitlePublisher(String title, String publisher, String platform) {
		return m_titleDao.findTitleByTitlePublisher(title, publisher, platform);
	}

	@Override
	public Title getTitleById(Long titleId) {
		return m_titleDao.findTitleById(titleId);
	}

	@Override
	public Long insertTitle(Title newTitle) {
		return m_titleDao.insertTitle(newTitle);
	}

	@Override
	public boolean updateTitle(Title newTitle) {
		return m_titleDao.updateTitle(newTitle);
	}

	@Override
	public Long insertPackageTitleMapping(Long packageId, Long titleId) {
		return m_packageTitleMappingDao.insertPackageTitleMapping(packageId, titleId);
	}

	@Override
	public PackageTitleMapping getPackageTitleMapping(Long packageId, Long titleId) {
		return m_packageTitleMappingDao.findByPackageIdTitleId(packageId, titleId);
	}

	/**
	 * Insert-or-update keyed by package, month and count type; the result is the existing row's id
	 * or the id of the newly inserted row.
	 */
	@Override
	public Long insertPackageUsage(Long packageId, Date usageMonth, String countType, int count, BigDecimal cost) {
		// Normalize to the first day of the month
		Date useMo = getDateMonthOnly(usageMonth);
		// Looks up with the normalized month, so any day or time within the same month finds the
		// same row.
		PackageUsage oldPU = m_packageUsageDao.findByPackageMonthAndType(packageId, useMo, countType);
		if (oldPU != null) {
			oldPU.setUsageCount(count);
			oldPU.setCost(cost);
			m_packageUsageDao.updatePackageUsage(oldPU);
			return oldPU.getId();
		} else {
			// Inserts with the same first-of-month date used for the lookup, which keeps later
			// lookups for this month matching this row.
			return m_packageUsageDao.insertPackageUsage(packageId, getDateMonthOnly(usageMonth), countType, count,
					cost);
		}
	}

	/**
	 * Same insert-or-update as for package usage, keyed by title, first-of-month date and count
	 * type.
	 */
	@Override
	public Long insertTitleUsage(Long titleId, Date usageMonth, String countType, int count, BigDecimal cost) {
		// Normalize to the first day of the month
		Date useMo = getDateMonthOnly(usageMonth);
		TitleUsage oldTU = m_titleUsageDao.findByTitleMonthAndType(titleId, useMo, countType);
		if (oldTU != null) {
			oldTU.setUsageCount(count);
			oldTU.setCost(cost);
			m_titleUsageDao.updateTitleUsage(oldTU);
			return oldTU.getId();
		} else {
			return m_titleUsageDao.insertTitleUsage(titleId, getDateMonthOnly(usageMonth), countType, count, cost);
		}
	}

	
	
	
	/**
	 * Builds one definition per report in enum order (DB1, BR1, BR2), each with a suggested date
	 * range taken from the stored usage.
	 */
	@Override
	public List<ReportDefinition> getReportDefinitions() {
		Date fromDateDefault = null;
		Date toDateDefault = null;
		List<ReportDefinition> repDefs = new ArrayList<ReportDefinition>();
		// fromDateDefault and toDateDefault are declared outside the loop, so a report whose code
		// matches neither branch would keep the previous report's dates.
		for (int i = 0; i < ReportDefinitionsEnum.values().length; i++) {
			if (ReportDefinitionsEnum.values()[i].getReportCode()
					.equals(ReportDefinitionsEnum.BR1.getReportCode()) || 
					ReportDefinitionsEnum.values()[i].getReportCode()
					.equals(ReportDefinitionsEnum.BR2.getReportCode())) {
				// The book reports take their suggested range from title usage, while DB1 takes it
				// from package usage.
				fromDateDefault = m_titleUsageDao.getDefaultFromDate();
				toDateDefault = m_titleUsageDao.getDefaultToDate();
			}
			if (ReportDefinitionsEnum.values()[i].getReportCode()
					.equals(ReportDefinitionsEnum.DB1.getReportCode())) {
				fromDateDefault = m_packageUsageDao.getDefaultFromDate();
				toDateDefault = m_packageUsageDao.getDefaultToDate();
				
			}
			// When the DAO has no date, for example with no usage stored yet, the current moment
			// is used instead.
			if (fromDateDefault == null) fromDateDefault = new Date(); // If there aren't any reports, use current date
			if (toDateDefault == null) toDateDefault = new Date();

			repDefs.add(new ReportDefinitionBase(fromDateDefault, toDateDefault, 
					ReportDefinitionsEnum.values()[i].getReportCode(),
					ReportDefinitionsEnum.values()[i].getReportName(), 
					ReportDefinitionsEnum.values()[i].getReportDesc()));

		}
		return repDefs;
	}

	// BR1, BR2, OR DB1
	@Override
	public List<String> getReport(String reportCode, Date fromDate, Date toDate) {
       // reportCode must be non-null because equals is called on it; a code other than DB1, BR1 or
       // BR2 returns null, not a list.
       if (reportCode.equals(ReportDefinitionsEnum.DB1.getReportCode()))
           return getDB1Report(fromDate, toDate);
       else if (reportCode.equals(ReportDefinitionsEnum.BR1.getReportCode()) ||
    		   reportCode.equals(ReportDefinitionsEnum.BR2.getReportCode()) )
           return getBRReport(fromDate, toDate, reportCode);
       else return null;
	}
	
	/**
	 * Writes the DB1 report as CSV lines: five header lines, then a column header line, then one
	 * row per package and usage type. Each row holds the month counts, with the period total
	 * inserted after the fixed fields once the row is finished.
	 */
	private List<String> getDB1Report(Date fromDate, Date toDate) {
		    int perTotal = 0;
	        List<String> reportEntries = new ArrayList<String>();
	        // A package can appear in several usage rows, one per type and month, so each package
	        // is fetched once and reused.
	        HashMap<Long,Package> packageMap = new HashMap<Long,Package>(); // Maintain a cache because we may end up getting the same package multiple times

	        // Compared before normalizing, so a from date later in the same month as the to date
	        // still gets this message back instead of a report.
	        if (fromDate.compareTo(toDate) > 0) {
	        	reportEntries.add("From date must be before to date");
		        return reportEntries;
	        }
	        // Need to clear out time for all reports
	        fromDate = getDateMonthOnly(fromDate);
	        toDate = getDateMonthOnly(toDate);

	        List<PackageUsage> usageList = m_packageUsageDao.findAllPackageUsageByRange(fromDate, toDate);
	        
	        // Report headers
	        reportEntries.add(ReportDefinitionsEnum.DB1.getReportName() + "," + ReportDefinitionsEnum.DB1.getReportDesc());
	        reportEntries.add("Period covered by Report:");
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        reportEntries.add(dateFormat.format(fromDate) + " to " + dateFormat.format(toDate));
	        reportEntries.add("Date run:");
	        reportEntries.add(dateFormat.format(new Date()));
	        
	        // Build data headers
	        StringBuffer headers = new StringBuffer("Database,Publisher,Platform,User Activity,Reporting Period Total");
	        
	        // The do-while always writes at least one month column. A range from March to May
	        // gives the columns Mar, Apr and May, stopping once the cursor passes the normalized
	        // to date.
	        Calendar currMon = Calendar.getInstance();
	        currMon.setTime(fromDate);
	        do {
	        	SimpleDateFormat monFormat = new SimpleDateFormat("MMM yyyy");
	        	headers.append("," + monFormat.format(currMon.getTime()));
	        	currMon.add(Calendar.MONTH, 1);
	        } while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate));

	        reportEntries.add(headers.toString());
	        
	        // A row ends when the package or the usage type changes, so the loop expects the usage
	        // list grouped by package, then by type, and ordered by month within each group.
	        Package lastPackage = null;
	        String lastUsageType = null;
	        Iterator<PackageUsage> nextUsage = usageList.iterator();
	        // currMon now holds date of next expected usage entry
	        currMon.setTime(fromDate);
	        StringBuffer thisLine = new StringBuffer(); // Building one line of the report
	        int totalLoc = 0;
	        // currMon is the month the next count column stands for; it only moves forward within
	        // a row.
	        while (nextUsage.hasNext()) {
	        	PackageUsage currUsage = nextUsage.next();
	        	Package currPackage = packageMap.get(currUsage.getPackageId());
	        	if (currPackage == null) {
	        		currPackage = m_packageDao.findById(currUsage.getPackageId());
	        		packageMap.put(currUsage.getPackageId(), currPackage);
	        	}
	        	// We're starting a new package, flush anything remaining from the last one
	        	if (lastPackage == null || !currPackage.equals(lastPackage)) {
	        		if (lastPackage != null) { // If not first time
	        			// finish out this line
	        			while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate) ) {
	        				thisLine.append(",0");
	        				currMon.add(Calendar.MONTH, 1);
	        			}
	        			// Put in the total
	        			thisLine.insert(totalLoc, "," + perTotal);
	        			perTotal = 0;
	        			totalLoc = 0;
	        			// and write line
	        			reportEntries.add(thisLine.toString());
	        			currMon.setTime(fromDate);
	        			thisLine = new StringBuffer();
	        		}
	        		lastPackage = currPackage;
	        		lastUsageType = null;
	        	}
	        	// We're starting a new usage type, flush the line of the last one
	        	if (lastUsageType == null || !currUsage.getUsageType().equals(lastUsageType) ) {
   		        	if (lastUsageType != null) { // If not first time
	    		        // finish out this line
	    		        while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate)) {
	    		        	thisLine.append(",0");
	    		        	currMon.add(Calendar.MONTH, 1);
	    		        }
	        			thisLine.insert(totalLoc, "," + perTotal);
	        			perTotal = 0;
	        			totalLoc = 0;
	    		        // and write line
	    		        reportEntries.add(thisLine.toString());
	    		        currMon.setTime(fromDate);
	    		        thisLine = new StringBuffer();
   		        	}
   		        	// and begin new
   			        thisLine.append(quoteString(currPackage.getName()) + "," + quoteString(currPackage.getPublisher()) + "," + 
	    		        quoteString(currPackage.getPlatform()) + "," + getStatDesc(currUsage.getUsageType()));
   			        lastUsageType = currUsage.getUsageType();
	        		// totalLoc marks where the period total goes, right after the fixed fields,
	        		// because the total is only known after all months are written.
	        		totalLoc = thisLine.length();
	        		// totalLoc now holds point at which we should insert total
	        	}
	        	
	        	// Now write as many zeros as we need to catch up to current position in file
	        	while ((currMon.getTime().before(toDate) || 
	        			currMon.getTime().equals(toDate)) && currMon.getTime().before(currUsage.getUsageMonth())) {
	        		thisLine.append(",0");
	        		currMon.add(Calendar.MONTH, 1);
	        	}

	        	// Only a usage whose month equals the cursor is written. A second entry for a
	        	// month already written, or one before fromDate, is skipped and counted in no
	        	// total.
	        	if (currUsage.getUsageMonth().compareTo(currMon.getTime()) == 0) {
	        			thisLine.append("," + currUsage.getUsageCount());
	            		perTotal += currUsage.getUsageCount();
	        			currMon.add(Calendar.MONTH, 1);
	        	}
	        }
	        // Flush the last line
	        if (lastPackage != null) {
	        	// The final row never meets a package change, so it is padded and totaled here;
	        	// with no usage at all, only the header lines are returned.
	        	while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate)) {
	        		thisLine.append(",0");
	        		currMon.add(Calendar.MONTH, 1);
	        	}
	        	// Example: with three months and counts 5, 0 and 7, the row
	        	// "name","pub","plat",desc,5,0,7 becomes "name","pub","plat",desc,12,5,0,7.
	        	thisLine.insert(totalLoc, "," + perTotal);
	        	reportEntries.add(thisLine.toString());
	        }
	        return reportEntries;
	}
	
	/**
	 * Wraps the value in double quotes so a comma inside it stays within one CSV field; a null
	 * value becomes the text null inside the quotes.
	 */
	private String quoteString(String string) {
		return "\"" + string + "\"";
	}
	
	/**
	 * Writes BR1 or BR2 as CSV: one row per title with its month counts and period total. A "Total
	 * for all Titles" row with per-month sums is placed just after the column header line.
	 */
	private List<String> getBRReport(Date fromDate, Date toDate, String reportCode) {
		int perTotal = 0;
		List<String> reportEntries = new ArrayList<String>();
		HashMap<Long,Title> titleMap = new HashMap<Long,Title>();
		HashMap<Date,Integer> monthTotal = new HashMap<Date,Integer>();
		
		// Same guard as DB1: the raw dates are compared before they are reduced to their month.
		if (fromDate.compareTo(toDate) > 0) {
			reportEntries.add("From date must be before to date");
			return reportEntries;
		}
		// Need to clear out time for all reports
		fromDate = getDateMonthOnly(fromDate);
		toDate = getDateMonthOnly(toDate);
		List<TitleUsage> usageList = null;
		// BR1 reads full-text request counts and BR2 reads section counts; the report code also
		// picks the name and description shown in the first line.
		ReportDefinitionsEnum currRep = ReportDefinitionsEnum.BR1;
		if (reportCode.equals(ReportDefinitionsEnum.BR1.getReportCode()))
			usageList = m_titleUsageDao.findAllTitleUsageByRangeAndType(fromDate, toDate, ReportStatTypesEnum.ft_total.getTypeCode());
		else if (reportCode.equals(ReportDefinitionsEnum.BR2.getReportCode())) {
			usageList = m_titleUsageDao.findAllTitleUsageByRangeAndType(fromDate, toDate, ReportStatTypesEnum.sectioned_html.getTypeCode());
			currRep = ReportDefinitionsEnum.BR2;
		}
		
		// Report headers
		reportEntries.add(currRep.getReportName() + "," + currRep.getReportDesc());
		reportEntries.add("Period covered by Report:");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		reportEntries.add(dateFormat.format(fromDate) + " to " + dateFormat.format(toDate));
		reportEntries.add("Date run:");
		reportEntries.add(dateFormat.format(new Date()));
		
		// Build fixed data headers
		StringBuffer headers = new StringBuffer(",Publisher,Platform,Book DOI,Proprietary Identifier,ISBN,eISBN,Reporting Period Total");
		// Month header columns are built exactly as in DB1, one per month from the start month
		// through the end month.
		Calendar currMon = Calendar.getInstance();
        currMon.setTime(fromDate);
        do {
        	SimpleDateFormat monFormat = new SimpleDateFormat("MMM yyyy");
        	headers.append("," + monFormat.format(currMon.getTime()));
        	currMon.add(Calendar.MONTH, 1);
        } while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate));
        reportEntries.add(headers.toString());
        
        // The summary totals line goes right after the headers
        int totalIndex = reportEntries.size();
        // totalIndex, taken just above, is the list position right after the column headers; the
        // summary row is inserted there at the end, ahead of the title rows.
        Title lastTitle = null;
        Iterator<TitleUsage> nextUsage = usageList.iterator();
        // currMon now holds date of next expected usage entry
        currMon.setTime(fromDate);
        StringBuffer thisLine = new StringBuffer(); // Building one line of the report
        int totalLoc = 0; // Where to put total for Title
        while (nextUsage.hasNext()) {
        	TitleUsage currUsage = nextUsage.next();
        	Title currTitle = titleMap.get(currUsage.getTitleId());
        	if (currTitle == null) {
        		currTitle = m_titleDao.findTitleById(currUsage.getTitleId());
        		titleMap.put(currUsage.getTitleId(), currTitle);
        	}
        	// We're starting a new title, flush anything remaining from the last one
        	if (lastTitle == null || !currTitle.equals(lastTitle)) {
        		// A change of title closes the open row: it pads the remaining months with zeros,
        		// inserts the row's total and writes the row. Titles are looked up through
        		// titleMap, so each title is fetched once.
        		if (lastTitle != null) { // If not first time
        			// finish out this line
        			while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate) ) {
        				thisLine.append(",0");
        				currMon.add(Calendar.MONTH, 1);
        			}
        			// Put in the total
        			thisLine.insert(totalLoc, "," + perTotal);
        			perTotal = 0;
        			totalLoc = 0;
        			// and write line
        			reportEntries.add(thisLine.toString());
        			currMon.setTime(fromDate);
        			thisLine = new StringBuffer();
        		}
        		
    			lastTitle = currTitle;
    			// Write fixed fields for this title
	        	thisLine.append(quoteString(currTitle.getTitle()) + "," + quoteString(currTitle.getPublisher()) + "," + 
		        		quoteString(currTitle.getPlatform()) + "," +
		        		currTitle.getDoi() + "," + currTitle.getProprietaryId());
				// The first identifier column holds ISBN1, or ISSN1 when there is no ISBN1, or is
				// left empty. The second column follows the same rule with ISBN2 and ISSN2, so
				// each row always has seven fixed fields.
				if (currTitle.getIsbn1() != null && currTitle.getIsbn1().length() > 0)
					thisLine.append("," + quoteString(currTitle.getIsbn1()));
				else if (currTitle.getIssn1() != null && currTitle.getIssn1().length() > 0)
					thisLine.append("," + quoteString(currTitle.getIssn1()));
				else thisLine.append(",");
				if (currTitle.getIsbn2() != null && currTitle.getIsbn2().length() > 0)
					thisLine.append("," + quoteString(currTitle.getIsbn2()));
				else if (currTitle.getIssn2() != null && currTitle.getIssn2().length() > 0)
					thisLine.append("," + quoteString(currTitle.getIssn2()));
				else thisLine.append(",");
        		// The period total is inserted at this offset later, between the second identifier
        		// and the first month count.
        		totalLoc = thisLine.length();
	        		// totalLoc now holds point at which we should insert total
	        	}
	        	
	        	// Now write as many zeros as we need to catch up to current position in file
	        	while ((currMon.getTime().before(toDate) || 
	        			currMon.getTime().equals(toDate)) && currMon.getTime().before(currUsage.getUsageMonth())) {
	        		thisLine.append(",0");
	        		currMon.add(Calendar.MONTH, 1);
	        	}

	        	// A written count also goes into monthTotal, keyed by the first-of-month Date. The
	        	// summary loop steps through the same normalized dates, so the keys match.
	        	if (currUsage.getUsageMonth().compareTo(currMon.getTime()) == 0) {
	        			thisLine.append("," + currUsage.getUsageCount());
	            		perTotal += currUsage.getUsageCount();
	            		// sum total for each month for summary
	            		monthTotal.put(currMon.getTime(), monthTotal.get(currMon.getTime()) == null ? currUsage.getUsageCount() : 
	            			monthTotal.get(currMon.getTime())+currUsage.getUsageCount());
	        			currMon.add(Calendar.MONTH, 1);
	        	}
	     }
	        // Flush the last line
	        if (lastTitle != null) {
	        	while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate)) {
	        		thisLine.append(",0");
	        		currMon.add(Calendar.MONTH, 1);
	        	}
	        	thisLine.insert(totalLoc, "," + perTotal);
	        	reportEntries.add(thisLine.toString());
	        }
	        
	    // Now build summary report
        thisLine = new StringBuffer("Total for all Titles,,,,,,,");
        // The label plus seven commas gives eight fields, and the total is inserted without a
        // leading comma so it fills the eighth, "Reporting Period Total" column.
        totalLoc = thisLine.length();
        perTotal = 0;
        currMon.setTime(fromDate);
        do {
        	// Months with no usage for any title have no entry in monthTotal and show 0.
        	Integer currTotal = monthTotal.get(currMon.getTime()) == null ? 0 : monthTotal.get(currMon.getTime());
    		thisLine.append("," + currTotal.toString());
    		perTotal += currTotal;
        	currMon.add(Calendar.MONTH, 1);
        } while (currMon.getTime().before(toDate) || currMon.getTime().equals(toDate));
		thisLine.insert(totalLoc, perTotal);
		// Example: two titles with Mar counts 3 and 4 and Apr counts 0 and 2 give the summary row
		// Total for all Titles,,,,,,,9,7,2.
		reportEntries.add(totalIndex, thisLine.toString() );

	    return reportEntries;
	}
	
	/**
	 * Reduces a date to midnight on the first day of its month in the default time zone; for
	 * example, the 17th of a month at 14:25 becomes the 1st of that month at 00:00:00.000.
	 */
	private Date getDateMonthOnly(Date theDate) {
		Calendar theCal = Calendar.getInstance();
		theCal.setTime(theDate);
		theCal.set(Calendar.HOUR_OF_DAY, 0);
		theCal.set(Calendar.MINUTE, 0);
		theCal.set(Calendar.SECOND, 0);
		theCal.set(Calendar.MILLISECOND, 0);
		theCal.set(Calendar.DAY_OF_MONTH, 1);
		return theCal.getTime();
	}
		
	@Override
	public List<PackageUsage> getPackageUsageByRange(Date fromDate, Date toDate) {
		return m_packageUsageDao.findAllPackageUsageByRange(fromDate, toDate);
	}

	/**
	 * Reports true if at least one insert or update returned a non-null id; an empty collection
	 * gives false.
	 */
	@Override
	public boolean insertPackageUsages(Collection<PackageUsage> packages) {
		boolean modified = false;
		for (PackageUsage pack : packages) {
			if (insertPackageUsage(pack.getPackageId(), pack.getUsageMonth(), pack.getUsageType(),
					pack.getUsageCount(), pack.getCost()) != null) {
				modified = true;
			}
		}
		return modified;
	}
	
	@Override
	public Long insertPackageTitleUsage(Long mappingId, Date usage_month, int count, BigDecimal cost) {
		return m_packageTitleUsageDao.insertPackageTitleUsage(mappingId, usage_month, count, cost);
	}

	@Override
	public Long insertPackage(String name, String accessProviderName, String platform, String publisher) {
		return m_packageDao.insertPackage(name, accessProviderName, platform, publisher);
	}

	@Override
	public boolean updatePackageTitleUsageCost(Long packageTitleId, Date usageMonth, BigDecimal cost) {
		return m_packageTitleUsageDao.updatePackageTitleUsageCost(packageTitleId, usageMonth, cost);
	}

	/**
	 * Brings the stored holdings of one record in line with the given field strings: new fields
	 * are persisted, matching ones are kept, and stored ones that match no field are removed.
	 */
	@Override
	public void updateHoldingsForRecord(RecordKey recordKey, Collection<String> fields) {
		Collection<ErmHoldingImpl> oldFields = m_ermHoldingDao.getHoldingsFor(recordKey);
		for (String sField : fields) {
			// Field format: type;occ;tag;ind1;ind2:content
			sField.split(":");
			// Splits only at the first colon, so the content may itself contain colons. A field
			// with no colon makes substring throw, since indexOf returns -1.
			int nSplit = sField.indexOf(":");
			String[] aMetadata = sField.substring(0, nSplit).split(";");
			String sContent = sField.substring(nSplit + 1);
			// Example: "v;2;020;a;b:abc:def" gives type 'v', occ 2, tag "020", ind1 'a', ind2 'b'
			// and content "abc:def"; a non-numeric occ throws NumberFormatException.
			char fieldTypeCode = aMetadata[0].charAt(0);
			int occ = Integer.parseInt(aMetadata[1]);
			String marcTag = aMetadata[2];
			char ind1 = aMetadata[3].charAt(0);
			char ind2 = aMetadata[4].charAt(0);
			ErmHoldingImpl ermHolding = new ErmHoldingImpl.Builder()
				.holdingRecordKey(recordKey)
				.fieldTypeCode(fieldTypeCode)
				.marcTag(marcTag)
				.ind1(ind1)
				.ind2(ind2)
				.occ(occ)
				.content(sContent)
			.build();
			// Matching relies on ErmHoldingImpl equality. A matched holding is taken out of
			// oldFields so the cleanup loop below leaves it in place.
			if (oldFields.contains(ermHolding)) {
				oldFields.remove(ermHolding);
			} else {
				m_ermHoldingDao.persist(ermHolding);
			}
		}
		//remove holdings that no longer refer to source record
		for (ErmHoldingImpl oldField : oldFields) {
			// Anything still in oldFields matched none of the given fields. With an empty fields
			// collection, every stored holding of the record is removed.
			m_ermHoldingDao.remove(oldField);
		}
		
	}
	
	/**
	 * Holds the code, display name and description of each supported report. The codes are what
	 * getReport and getReportDefinitions compare against.
	 */
	public static enum ReportDefinitionsEnum {
		DB1("DB1", "Database Report - DB1",
				"Database Report 1 (DB1) - Total Searches by Month and Database"),
		BR1("BR1", "Book Report - BR1",
				"Book Report 1 (BR1) - Number of Successful Title Requests by Month and Title"),
		BR2("BR2", "Book Report - BR2",
				"Book Report 2 (BR2) - Number of Successful Section Requests by Month and Title");

		private String reportCode;
		private String reportName;
		private String reportDesc;

		ReportDefinitionsEnum(String reportCode, String reportName,
				String reportDesc) {
			this.reportCode = reportCode;
			this.reportName = reportName;
			this.reportDesc = reportDesc;
		}

		public String getReportCode() {
			return reportCode;
		}

		public String getReportName() {
			return reportName;
		}

		public String getReportDesc() {
			return reportDesc;
		}
	}
	
	/**
	 * Maps a usage type code to its display text for the DB1 activity column; an unknown code is
	 * shown as the code itself.
	 */
	private String getStatDesc(String typeCode) {
		for (int i = 0; i < ReportStatTypesEnum.values().length; i++) {
			if (ReportStatTypesEnum.values()[i].getTypeCode().equals(typeCode)) 
				return ReportStatTypesEnum.values()[i].getTypeDesc();
		}
		return typeCode;
	}
	
	/**
	 * Each constant pairs the usage type code stored with usage rows with the label shown in
	 * reports. BR1 and BR2 select their rows by the ft_total and sectioned_html codes.
	 */
	public static enum ReportStatTypesEnum {
		search_reg("search_reg", "Regular Searches"),
		search_fed("search_fed", "Searches-federated and automated"),
		result_click("result_click", "Result Clicks"),
		record_view("record_view", "Record Views"),
		ft_total("ft_total","Full Text Request"),
		sectioned_html("sectioned_html", "BR2 Section");

		private String typeCode;
		private String typeDesc;

		ReportStatTypesEnum(String typeCode, String typeDesc) {
			this.typeCode = typeCode;
			this.typeDesc = typeDesc;
		}

		public String getTypeCode() {
			return typeCode;
		}

		public void setTypeCode(String typeCode) {
			this.typeCode = typeCode;
		}

		public String getTypeDesc() {
			return typeDesc;
		}

		public void setTypeDesc(String typeDesc) {
			this.typeDesc = typeDesc;
		}
	}


}
