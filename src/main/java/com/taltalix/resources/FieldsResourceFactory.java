package com.taltalix.resources;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.SystemType;
import com.taltalix.record.RecordType;
import com.taltalix.util.OrderedMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The factory used to generate a FieldsResource.
 */
public final class FieldsResourceFactory
{
	/**
	 * The VarInfo creator that is used by default.
	 */
	public static class DefaultVarInfoCreator implements VarInfoCreator
	{
		/**
		 * Passes false so the line is parsed as a standard varfld entry.
		 */
		public FieldsResource.VarInfo createVarInfo(String sLine)
		{
			VarInfoImpl info = new VarInfoImpl();
			info.initialize(sLine, false);
			return info;
		}
		
		/**
		 * Passes true so the line is parsed as an ndxvarfld entry.
		 */
		public FieldsResource.VarInfo createVarNDXInfo(String sLine)
		{
			VarInfoImpl info = new VarInfoImpl();
			info.initialize(sLine, true);
			return info;
		}
	}
	
	/**
	 * The FixInfo creator that is used by default.
	 */
	public static class DefaultFixInfoCreator implements FixInfoCreator
	{
		/**
		 * Passes false, so FixInfoImpl reads the fixfld column layout.
		 */
		public FieldsResource.FixInfo createFixInfo(String sLine)
		{
			FixInfoImpl info = new FixInfoImpl();
			info.initialize(sLine, false);
			return info;
		}
		
		/**
		 * Passes true, so FixInfoImpl reads the ndxfixfld layout with its record type, type and
		 * length columns.
		 */
		public FieldsResource.FixInfo createFixNDXInfo(String sLine)
		{
			FixInfoImpl info = new FixInfoImpl();
			info.initialize(sLine, true);
			return info;
		}
	}
	
// --- factory methods ---------------------------------------------------
	
	/**
	 * Downloads fixfld and ndxfixfld and places the information from these
	 * collectively into the appropriate internal data structures.  Each
	 * data structure varies with regard to the lookup that is used.
	 *
	 * @param context The ApplicationContext to query for fix information.
	 * @param entries The Map of fix field information.
	 * @param tagEntries The Map of basic fix field tag lookups.
	 * @param creator The creator object used to create fix field instances.
	 * @return True when the information was able to be downloaded from the
	 *     server.
	 */
	public static boolean loadFixInfo(ApplicationContext context,
			Map entries,
			Map tagEntries,
			FixInfoCreator creator)
	{
		// Read once. Fixfld entries tagged '+' are kept only when vendor records are standard in
		// this context.
		boolean vendorRecords = RecordTypeResource.Utils.isStandard(context,
					RecordType.VENDOR);
		
		Request req = null;
		Response fixfldResponse = null;
		Response ndxfixfldResponse = null;
		List fixfldList = null;
		List ndxfixfldList = null;
		
		// Up to three attempts. Both requests are resent each time, so both lists must arrive in
		// the same attempt.
		for (int retries=0; retries<3; retries++)
		{
			req = new Request("fixfld");
			fixfldResponse = context.sendDataRequest(req);
			
			req = new Request("ndxfixfld");
			req.put("acctunit",context.getAcctunit());
			ndxfixfldResponse = context.sendDataRequest(req);
			
			if (fixfldResponse != null && ndxfixfldResponse != null)
			{
				fixfldList = fixfldResponse.getList("file");
				ndxfixfldList = ndxfixfldResponse.getList("list");
				if (fixfldList != null && ndxfixfldList != null)
				{
					break;
				}
			}
		}
		
		// After three failed attempts the maps are left untouched and false is returned.
		if (fixfldList == null || ndxfixfldList == null)
		{
			return false;
		}
		
		String fixnum;
		FieldsResource.FixInfo info = null;
		
		Iterator iter = fixfldList.iterator();
		while (iter.hasNext())
		{
			info = creator.createFixInfo((String)iter.next());
			
			if (!vendorRecords && info.getTag() == '+') continue;
			
			// A repeated fixnum replaces the earlier entry here, while tagEntries keeps every
			// accepted line.
			entries.put(info.getNum(), info);
			// A tag of 0 means no tag was parsed, so the entry is reachable only by fixnum.
			if (info.getTag() > 0)
			{
				// Tag keys are single-character strings, so callers look them up with String keys.
				String tag = String.valueOf(info.getTag()).intern();
				List infoList = (List) tagEntries.get(tag);
				if (infoList == null)
				{
					infoList = new Vector(20);
					tagEntries.put(tag, infoList);
				}
				infoList.add(info);
			}
		}
		
		iter = ndxfixfldList.iterator();
		while (iter.hasNext())
		{
			info = creator.createFixNDXInfo((String)iter.next());
			
			fixnum = info.getNum();
			// An NDX line for a fixnum already present only adds its record type to that entry. It
			// is not listed under a tag again.
			if (entries.containsKey(fixnum) && info instanceof FixInfoImpl)
			{
				FieldsResource.FixInfo origInfo = (FieldsResource.FixInfo) entries.get(fixnum);
				if (origInfo instanceof FixInfoImpl)
				{
					((FixInfoImpl) origInfo).addRecordType((FixInfoImpl) info);
					continue;
				}
				else
				{
					// An existing entry that is not a FixInfoImpl cannot be merged, so the NDX
					// entry replaces it and is indexed by tag below.
					entries.put(fixnum, info);
				}
			}
			else
			{
				entries.put(fixnum,info);
			}
			
			if (info.getTag() > 0)
			{
				String tag = String.valueOf(info.getTag()).intern();
				List infoList = (List) tagEntries.get(tag);
				if (infoList == null)
				{
					infoList = new Vector(20);
					tagEntries.put(tag, infoList);
				}
				infoList.add(info);
			}
		}
		
		return true;
	}
	
	/**
	 * Downloads varfld and ndxvarfld and places the information from these
	 * collectively into the appropriate internal data structures.  Each
	 * data structure varies with regard to the lookup that is used.
	 *
	 * @param context The ApplicationContext to query for variable field
	 *    information.
	 * @param entries The Map of variable field information.
	 * @param creator The creator object used to create variable field info instances.
	 * @return Always true.
	 */
	public static boolean loadVarInfo(ApplicationContext context,
			Map entries,
			VarInfoCreator creator)
	{
		SystemType systemType = context.getSystemType();
		
		FieldsResource.VarInfo info = null;
		
		// load standard variable fields
		Request req = new Request("varfld");
		// A missing list skips that section, and the method still returns true.
		Response response = context.sendDataRequest(req);
		List<String> list = response == null ? null : response.getList("file");
		if (list != null)
		{
			Iterator  iter = list.iterator();
			while (iter.hasNext())
			{
				info = creator.createVarInfo((String)iter.next());
				addVarInfo(systemType, entries, info);
			}
		}
		
		// load NDX variable fields
		req = new Request("ndxvarfld");
		req.put("acctunit",context.getAcctunit());
		response = context.sendDataRequest(req);
		list = response == null ? null : response.getList("list");
		if (list != null)
		{
			Iterator  iter = list.iterator();
			while (iter.hasNext())
			{
				info = creator.createVarNDXInfo((String)iter.next());
				addVarInfo(systemType, entries, info);
			}
		}
		
		return true;
	}
	
	/**
	 * Adds a variable field info object to the per record type maps of
	 * variable field information.
	 *
	 * @param systemType The current system type.
	 * @param entries The Map of varible field information.
	 * @param info The info object to add to the map.
	 */
	public static void addVarInfo(SystemType systemType, Map entries, FieldsResource.VarInfo info)
	{
		// NDX entries go only under their own record type; the rectypes flags are not read.
		if (info.isNDX())
		{
			addVarInfo(entries, info.getNDXType(), info);
		}
		else
		{
			// Positional flags: a 'Y' at index i files the entry under the i-th record type below.
			// For example, "YNNNY" on a non-CONTENT_PRO system gives BIB and ITEM. Shorter strings
			// leave the later types out.
			String s = info.getRectypes();
			int len = s.length();

			// --- determine by system type ---
			if (systemType == SystemType.CONTENT_PRO)
			{
				// CONTENT_PRO reads only the first four positions.
				if (len>0 && s.charAt(0) == 'Y') addVarInfo(entries, RecordType.COMMUNITY, info);
				if (len>1 && s.charAt(1) == 'Y') addVarInfo(entries, RecordType.COLLECTION, info);
				if (len>2 && s.charAt(2) == 'Y') addVarInfo(entries, RecordType.DIGITEM, info);
				if (len>3 && s.charAt(3) == 'Y') addVarInfo(entries, RecordType.MEMBER, info);
			}
			else // TODO: what should we do when we don't know?
			{
				// Every other system type uses this fifteen-position layout.
				if (len>0 && s.charAt(0) == 'Y') addVarInfo(entries, RecordType.BIB,       info);
				if (len>1 && s.charAt(1) == 'Y') addVarInfo(entries, RecordType.ORDER,     info);
				if (len>2 && s.charAt(2) == 'Y') addVarInfo(entries, RecordType.CHECKIN,   info);
				if (len>3 && s.charAt(3) == 'Y') addVarInfo(entries, RecordType.AUTHORITY, info);
				if (len>4 && s.charAt(4) == 'Y') addVarInfo(entries, RecordType.ITEM,      info);
				if (len>5 && s.charAt(5) == 'Y') addVarInfo(entries, RecordType.PATRON,    info);
				if (len>6 && s.charAt(6) == 'Y') addVarInfo(entries, RecordType.COURSE,    info);
				if (len>7 && s.charAt(7) == 'Y') addVarInfo(entries, RecordType.INVOICE,   info);
				if (len>8 && s.charAt(8) == 'Y') addVarInfo(entries, RecordType.VENDOR,    info);
	
				if (len>9 && s.charAt(9) == 'Y') addVarInfo(entries, RecordType.ERM,     info);
				if (len>10 && s.charAt(10) == 'Y') addVarInfo(entries, RecordType.LICENSE, info);
				if (len>11 && s.charAt(11) == 'Y') addVarInfo(entries, RecordType.CONTACT, info);
				if (len>12 && s.charAt(12) == 'Y') addVarInfo(entries, RecordType.PROGRAM, info);
				
				if (len>13 && s.charAt(13) == 'Y') addVarInfo(entries, RecordType.SECTION, info);
				if (len>14 && s.charAt(14) == 'Y') addVarInfo(entries, RecordType.VOLUME, info);
			}
		}
	}
	
	private static void addVarInfo(Map entries, RecordType rectype, FieldsResource.VarInfo info)
	{
		// Each per-record-type map is created on first use.
		Map map =
			(Map) entries.get(rectype);
		if (map == null)
		{
			map = new OrderedMap(37);
			entries.put(rectype, map);
		}
		// Keyed by tag, so a later entry with the same tag replaces the earlier one for that
		// record type.
		map.put(info.getTag(), info);
	}
	
// --- inner classes -----------------------------------------------------
	
	/**
	 * The interface for the creation of classes that implement
	 * FieldsResource.VarInfo.
	 */
	public interface VarInfoCreator
	{
		/**
		 * @param sLine The downloaded information for varfld.
		 * @return The VarInfo object.
		 */
		public FieldsResource.VarInfo createVarInfo(String sLine);
		
		/**
		 * @param sLine The downloaded information for ndxvarfld.
		 * @return The VarInfo object.
		 */
		public FieldsResource.VarInfo createVarNDXInfo(String sLine);
	}
	
	/**
	 * The interface for the creation of classes that implement
	 * the FieldsResource.FixInfo interface.
	 */
	public interface FixInfoCreator
	{
		/**
		 * @param sLine The downloaded information for fixfld.
		 * @return The FixInfo object.
		 */
		public FieldsResource.FixInfo createFixInfo(String sLine);
		
		/**
		 * @param sLine The downloaded information for ndxfixfld.
		 * @return The FixInfo object.
		 */
		public FieldsResource.FixInfo createFixNDXInfo(String sLine);
	}
}
