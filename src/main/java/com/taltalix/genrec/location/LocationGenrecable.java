package com.taltalix.genrec.location;

import com.taltalix.AppContext;
import com.taltalix.branch.Location;
import com.taltalix.branch.LocationChange;
import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.genrec.DSGenrecUtil;
import com.taltalix.genrec.DSGenrecable;
import com.taltalix.genrec.LocationGenrecEntry;
import com.taltalix.genrec.LocationGenrecResult;
import com.taltalix.genrec.client.ClientLocationGenrecEntryManager;
import com.taltalix.genrecrule;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Genrec adapter for locations: it writes locations as lines of code|branchCodeNum|names|public,
 * parses edited lines back, and passes save, insert and delete to the location manager. All state
 * is static, so every instance shares the managers, the code table and the entry being edited.
 */
public class LocationGenrecable implements DSGenrecable {

	private static final int PAGE_SIZE = 500000;
	private static final int NUM_TRIES = 5;
	private static boolean m_bUsingPagingModel = false;
	private static final String m_delimiter = "|";
	private static final String m_locDelimiter = "\n";
	private static final String m_langDelimiter = String.valueOf((char)1);
	private static String m_emptyEntryString = null;
	
	private static ClientLocationGenrecEntryManager m_locationManager = null; 
	private static ClientBranchManager m_branchManager = null;
	private static Hashtable<String, ClientLocationGenrecEntryImpl> m_codeLocationTable;

	private static ClientLocationGenrecEntryImpl m_locationEntry;
	private static Date m_locationsRetrievedTime;
	
	private static List<LocationGenrecEntry> locationEntries = null;
	
	/**
	 * Constructor for the LocationGenrecable.
	 * 
	 * Keeps looking up the location and branch manager beans until both are found.
	 * While a lookup fails and attempts remain, the user is offered a retry; once the
	 * attempts are used up the data service error is shown.
	 */
	public LocationGenrecable(){
		int tries= 0;
		// Try to find multiple times
		while (m_locationManager== null || m_branchManager == null ){
			RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
			if( m_locationManager == null)
				m_locationManager = (ClientLocationGenrecEntryManager) beanFinder.findBeanByName("locationGenrecEntryManager");
			if( m_branchManager == null)
				m_branchManager = (ClientBranchManager) beanFinder.findBeanByName("branchManager");
			// An answer of 1 shows the data service error without counting an attempt; any other
			// answer counts as a retry. The loop only ends once both managers are found.
			if( (m_locationManager==null || m_branchManager ==null) && tries<NUM_TRIES){ //if the location or branch manager failed to initialize and the number of retries is not expired.
				int n= DSGenrecUtil.showRetryOption();
				if(n==1){
					DSGenrecUtil.showDataserviceError();
				}
				else
				{
					tries=tries+1;
				}
			}
			else if((m_locationManager==null || m_branchManager==null) && tries>=NUM_TRIES ){ // if the location manager or branch manager failed to initialize and we exceeded the number of attempts to initialize
				DSGenrecUtil.showDataserviceError();
			}
			if ( m_locationManager!=null && m_branchManager!=null ) { // the location and branch managers are initialized
				m_locationManager.setFailOnError(true); // must set FailOnError so that we can catch the remote exceptions not matter connection is lost or server is down due to any reason
				m_branchManager.setFailOnError(true);
			}
		} 
	}

	public String toGenrecString(int offset) {
		//pagingModel here. Pagination model is used whenever there are large 
		//amount of data entries which needs to be loaded entirely onto
		//genrec. E.g.offset =0 to last entry.
		if (offset < 0)
		{
			offset = 0;
		}
		System.out.println("Getting location list as genrec String");
		m_locationsRetrievedTime= m_locationManager.getLastModified();
		System.out.println("lastModified: " + m_locationsRetrievedTime);
		int entriesCount = m_locationManager.getGenrecEntriesCount();
		System.out.println("entriesCount: " + entriesCount);
		// Paging applies only above PAGE_SIZE entries. The offset is then pulled back so the page
		// ends at the last entry, e.g. 600000 entries with offset 300000 gives offset 100000.
		if (entriesCount > PAGE_SIZE)
		{				
			// Nothing here sets this back to false, so later calls keep paging.
			m_bUsingPagingModel = true;
			if (offset + PAGE_SIZE > entriesCount) 
				offset = entriesCount - PAGE_SIZE;
		}

		StringBuffer m_genrecBuf = new StringBuffer();
		// fetch the page of entries starting at offset
		List<LocationGenrecEntry> locationEntries = m_locationManager.getGenrecEntriesByCodeRange(null,null,PAGE_SIZE,offset);
		
		// Use a hash table for faster look up time
		if (m_codeLocationTable != null)
			m_codeLocationTable.clear();

		// Maps trimmed location codes to copies of the entries; toDSObject, save, insert, delete
		// and isStaleData look entries up here.
		m_codeLocationTable = new Hashtable<String, ClientLocationGenrecEntryImpl>();
		System.out.println("locationEntries " + locationEntries.size() + " entries");

		// One line is written per entry in the whole count, and indexes outside the fetched page
		// get an empty entry, so a line's index matches the entry position.
		for(int i =0; i < entriesCount; i++){ //Go through each entry
			LocationGenrecEntry locationEntry = null;
			
			if (i==0 && offset > 0)
			{
				// With an offset, line 0 still holds the very first location, fetched on its own.
				List<LocationGenrecEntry> firstLoc = m_locationManager.getGenrecEntriesByCodeRange(null, null, 1, 0);
				locationEntry = firstLoc.remove(0);
			}
			
			// Without paging every index takes the next fetched entry; with paging only indexes in
			// [offset, offset + PAGE_SIZE) do.
			if ((i >= offset && i < (offset + PAGE_SIZE)) || !m_bUsingPagingModel)
				locationEntry = locationEntries.remove(0);
				
			if (locationEntry != null){
				Location loc = locationEntry.getLocation();
				// The line carries the code padded to five characters, but the table key is the
				// trimmed code, which toDSObject matches after trimming the first field.
				String code = fiveCharacterCode(loc.getCode());
				// Get all other int values such as branch codes
				m_codeLocationTable.put(loc.getCode().trim(), new ClientLocationGenrecEntryImpl(locationEntry));  //extra trimming just to be sure
				int branchCodeNum = loc.getBranchCodeNum();
				Map<String, String> locNames = loc.getNames();
				
				m_genrecBuf.append(code); //Code
				m_genrecBuf.append(m_delimiter);
				m_genrecBuf.append(branchCodeNum); //int for Branch Code
				m_genrecBuf.append(m_delimiter);
				
				// Removing "eng" keeps the English name out of the langCode=name list that
				// follows. If there is no English name, an empty name is written.
				String defaultLangName = locNames.remove("eng");
				// English name first
				m_genrecBuf.append(defaultLangName == null ? "" : defaultLangName);				
				
				// Append names for other languages as langCode=name
				if(!locNames.isEmpty()){
					// Other names follow the English one as langCode=name, separated by character
					// 1 with no trailing separator; toDSObject splits them on the same character.
					m_genrecBuf.append(m_langDelimiter);
					Set<String> keys = locNames.keySet();
					Iterator<String> iter = keys.iterator();
					while (iter.hasNext()){
						String langCode = iter.next();
						m_genrecBuf.append(langCode);
						m_genrecBuf.append("=");
						m_genrecBuf.append(locNames.get(langCode));
						if(iter.hasNext()){
							m_genrecBuf.append(m_langDelimiter);
						}
					}
				}
				
				m_genrecBuf.append(m_delimiter);
				// public flag
				m_genrecBuf.append(loc.isPublic());
				m_genrecBuf.append(m_locDelimiter);
			} else { //add empty entry to pad 
				m_genrecBuf.append(getEmtyEntry());
			}
		}		
		locationEntries.clear();
		locationEntries = null;
		return m_genrecBuf.toString();
	}

	private String getEmtyEntry()
	{
		// Built once and cached as "|-1||" plus newline: empty code, branch number -1, no names
		// and no public flag.
		if (m_emptyEntryString == null)
		{
			StringBuffer entryBuffer = new StringBuffer();
			String code = "";
			
			entryBuffer.append(code);
			entryBuffer.append(m_delimiter);
			entryBuffer.append(-1);
			entryBuffer.append(m_delimiter);
			entryBuffer.append(m_delimiter);
			entryBuffer.append(m_locDelimiter);
			
			m_emptyEntryString = entryBuffer.toString();
		} 
		
		return m_emptyEntryString;

	}

	public void toDSObject(String line, int index, boolean newEntry)
	{
		System.out.println( "index: " + index + " line: " + line);
		// String.split drops trailing empty fields, so an empty names or public field at the end
		// of the line counts as absent.
		String[] elements = line.split("\\|");
		for(String ele : elements)
			System.out.println("delimited to: " + ele);
		
		try{
			ClientLocationImpl location = null;
			int branchCodeNum;
			
			if(elements.length > 0)
			{
				// A loaded code reuses that entry's location, so edits change it in place. An
				// unknown code starts from a new ClientLocationImpl, and m_locationEntry stays
				// null.
				m_locationEntry = m_codeLocationTable.get(elements[0].trim());
				if ((m_locationEntry != null) && (m_locationEntry.getLocation() != null))
				{
					location = (ClientLocationImpl) m_locationEntry.getLocation();
				} 
				else
				{
					location = new ClientLocationImpl();					
				}
				location.setCode(elements[0].trim());
			}
			
			if(elements.length > 1)
			{
				// A non-numeric branch field is logged and stored as -1.
				branchCodeNum = -1;
				try{
					branchCodeNum = Integer.parseInt(elements[1]);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
				location.setBranchCodeNum(branchCodeNum);
			}
			
			
			if(elements.length > 2)
			{
				// Names are replaced, not merged. A part with no "=" after its first character is
				// taken as the English name; otherwise it is split into langCode and name.
				location.getNames().clear();
				String[] names = elements[2].split(m_langDelimiter);
				
				for (int i=0; i < names.length; i++)
				{
					String[] tokens = null;
					
					if (names[i].indexOf("=") > 0)
						tokens = names[i].split("=", 2);
					
					if (tokens == null)
						location.setName("eng", names[i]);
					else
						location.setName(tokens[0], tokens[1]);
				}
			}
			else
			{
				location.setName("eng", "");
			}
			if(elements.length > 3)
			{
				boolean isPublic = false;
				try	{
					// Any value other than "true", ignoring case, gives false.
					isPublic = Boolean.parseBoolean(elements[3].trim());
				} 
				catch(NumberFormatException e)				
				{
					e.printStackTrace();
				}
				location.setPublic(isPublic);
			}
			// Null here means the code was not in the table. The new entry is stamped with the
			// retrieval time.
			if (m_locationEntry == null) // if he adds a new entry
			{
				m_locationEntry = new ClientLocationGenrecEntryImpl(location, m_locationsRetrievedTime);
			}
			else
			{
				m_locationEntry.setLocation(location);
			}
		} catch(Exception e){ //the genrec string couldn't be parsed into a ClientLocationImpl
			System.out.println("location string to object failed");
			e.printStackTrace();
		}
	}

	/**
	 * On status 0 the table entry is replaced by the server's copy found by code, so its
	 * last-modified time reflects the save.
	 */
	public int save(boolean newEntry, boolean force){
		if(newEntry != true)
		{			
			LocationGenrecResult saveResult = m_locationManager.persistGenrecEntry(m_locationEntry, force);
			if ((saveResult != null) && (saveResult.getStatus() == 0))
			{
				Location loc = m_locationEntry.getLocation();
				LocationGenrecEntry locEntry = m_locationManager.findGenrecEntryByCode(m_locationEntry.getCode());
				if (locEntry != null)
					m_codeLocationTable.put(loc.getCode(), new ClientLocationGenrecEntryImpl(locEntry));
			}
			return DSGenrecUtil.genrecResultToGenrecableResult (saveResult);				
		} 
		else // if new entry
		{
			return insertEntry(-1, force);
		}
	}

	public int delete(boolean force)
	{
		// On status 0 the code is dropped from the table, so isStaleData then treats it as
		// missing.
		LocationGenrecResult deletionResut = m_locationManager.deleteGenrecEntry(m_locationEntry, force);
		if(deletionResut != null && deletionResut.getStatus() == 0)
		{
			Location loc = m_locationEntry.getLocation();
			m_codeLocationTable.remove(loc.getCode());
		}

		return DSGenrecUtil.genrecResultToGenrecableResult(deletionResut);
	}
	
	public boolean canSaveAllEntries(){
		return false;
	}
	
	public Boolean canSaveRowNumber(){
		return null;
	}
	
	public int copyEntry(int fromIndex, int toIndex){
		return 0;
	}
	
	/**
	 * index is not used. m_locationEntry is passed as both arguments, and on status 0 the table is
	 * refreshed as in save.
	 */
	public int insertEntry(int index, boolean force){ // insert entry only
		LocationGenrecResult insertionResult = m_locationManager.insertGenrecEntry(m_locationEntry,m_locationEntry,force);
		if ((insertionResult != null) && (insertionResult.getStatus() == 0))
		{
			Location loc = m_locationEntry.getLocation();
			LocationGenrecEntry locEntry = m_locationManager.findGenrecEntryByCode(m_locationEntry.getCode());
			if (locEntry != null)
				m_codeLocationTable .put(loc.getCode(), new ClientLocationGenrecEntryImpl(locEntry));
		}
		return DSGenrecUtil.genrecResultToGenrecableResult(insertionResult);
	}
	
	public int moveEntry(int fromIndex, int toIndex){
		return 0;
	}
	
	public void redefineGenrecRules(genrecrule rule){
	}
	
	public boolean mustEditCopy(){
		return false;
	}
	
	public boolean refreshOnOperation(){
		return false;
	}
	
	public int saveAllEnries(){
		return 0;
	}

	/**
	 * Takes in a string and makes sure that it is 5 character length, appends trailing spaces
	 * @param code, a location code user input
	 * @return 5 character length string
	 */
	private String fiveCharacterCode(String code)
	{	
		// Pads with trailing spaces to at least five characters, e.g. "ab" becomes "ab   ". Longer
		// codes are returned unchanged.
		if (code == null) 
			return "     ";
		for (; code.length() < 5; code= code + " ")
			;
		return code;
	}
	
	public boolean isUsingPagingModel() 
	{
		return m_bUsingPagingModel;
	}
	
	public int getPageSize() 
	{	
		return PAGE_SIZE;
	}
	
	/**
	 * Checks whether the loaded location data is stale.
	 * 1.Get all changes after m_locationsRetrievedTime (most recent time of loading).
	 * 2.Skip changes to a code already seen and changes not after m_locationsRetrievedTime.
	 * 3.Return true if a change concerns a location missing from the table (and is not a deletion),
	 * or was made after the respective entry was loaded.
	 * 4.Otherwise move m_locationsRetrievedTime to the time of the first later change.
	 * 
	 * @return a boolean.
	 */
	public boolean isStaleData()
	{
		Date lastChanged = null;
		List<LocationChange> locationChanges = m_branchManager.getLocationChangesAfterTime(m_locationsRetrievedTime);
		System.out.println("Locations Last Retrieved Time: " + m_locationsRetrievedTime);
		System.out.println("locationChanges size: " + locationChanges.size());
		if ((locationChanges != null) && (!locationChanges.isEmpty()))
		{
			Hashtable<String, String> codeTable= new Hashtable<String, String>();
			for (LocationChange locationChange : locationChanges)
			{
				String locationCode = locationChange.getLocationCode();
				System.out.println("locationChange CODE: " + locationChange.getLocationCode() + " DESC: " + locationChange.getDescription() + " AT: " + locationChange.getChangeTime());
				// Only the first change listed for each code is examined.
				if (codeTable.contains(locationCode)) continue;
				codeTable.put(locationCode,locationCode);
				Date locationChangeTime = locationChange.getChangeTime();
				if(locationChangeTime.before(m_locationsRetrievedTime) || locationChangeTime.equals(m_locationsRetrievedTime))
				{
					 System.out.println("This change is not after retrieved time");
					continue;
				}
				// Keeps the time of the first change past the retrieval time. If nothing turns out
				// stale, the retrieval time moves to it.
				if (lastChanged == null) lastChanged = locationChangeTime;
				ClientLocationGenrecEntryImpl locGenrecEntry = m_codeLocationTable.get(locationChange.getLocationCode());
				// The entry does not exist in the current location table and the change is not a deletion
				if (locGenrecEntry == null && locationChange.getDescription().indexOf("delete")<0)
				{
					System.out.println("something is deleted");
					return true; // Should refresh
				}

				// A change to a loaded code is stale if it is newer than that entry's
				// last-modified time.
				if (locGenrecEntry != null && locationChangeTime.after(locGenrecEntry.getLastModified()))
				{
					System.out.println("this entry detemines stale data");
					return true;
				}
			}
		}

		if (lastChanged!=null) m_locationsRetrievedTime = lastChanged;
		return false;
	}
	
	public List<String> getChangesOnEntry()
	{		
		List<LocationChange> locationChanges = m_branchManager.getLocationChangesOnLocation(m_locationEntry.getLocation(), 10, -1);
		ArrayList<String> changes = new ArrayList<String>();
		for (LocationChange locationChange : locationChanges)
		{
			Date locationChangeTime = locationChange.getChangeTime();
			// The break stops at the first change not newer than the entry, so changes are
			// expected newest first.
			if (locationChangeTime.after(m_locationEntry.getLastModified()))
				changes.add(locationChange.getDescription());
			else
				break; // All the information further back is irrelevant
		}

		return changes;
	}
	
	public void getLocationInfo(List<String> codes, List<String> desc)
	{
		// The lightweight list is fetched once and kept until clearCachedLocationEntries.
		if (locationEntries == null)
		{
			try
			{
				locationEntries = m_locationManager.getLightweightGenrecEntries();
			}
			catch (Exception e)
			{
				DSGenrecUtil.showDataserviceError();
				return;
			}
			if (locationEntries == null)
				return;
		}
		String lang = AppContext.getAppContext().getLanguage();
		for (LocationGenrecEntry locEntry: locationEntries)
		{
			Location location = locEntry.getLocation();
			codes.add(location.getCode());
			Map<String,String> langs= location.getNames();
			// Uses the name in the application language, falling back to English when that name is
			// missing or blank. With no names map the description is "".
			String sysName = langs == null? null: langs.get(lang);
			String engName = langs == null?"":langs.get("eng");	
			desc.add(sysName==null||sysName.trim().length()==0?engName:sysName);
		}	
	}
	
	
	/**
	 * Gets the time that all the LocationGenrecEntries were retrieved.
	 * @return the retrieval time, fetched from the location manager if not yet known
	 */
	public Date getLocationRetrievedTime()
	{
		// Stays null if it was never set and the lookup fails.
		if (m_locationsRetrievedTime == null)
		{
			try
			{
				m_locationsRetrievedTime = m_locationManager.getLastModified();
			}
			catch (Exception e)
			{
				DSGenrecUtil.showDataserviceError();
			}
		}

		return m_locationsRetrievedTime;
	}
	
	/**
	 * Method that retrieves the last time location data is changed.
	 * @return a date representing the last time location data was modified.
	 */
	public Date getLocationLastModifiedTime()
	{
		Date lastModifiedTime = null;
		try
		{
			lastModifiedTime = m_locationManager.getLastModified();
		}
		catch (Exception e)
		{
			DSGenrecUtil.showDataserviceError();
		}
		
		return lastModifiedTime;
	}
	
	public void clearCachedLocationEntries()
	{
		if (locationEntries != null)
		{
			locationEntries.clear();
			locationEntries = null;
		}
	}
	
}
