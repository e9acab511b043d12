/*
 * Defines the Symposia authorization function IDs and a factory that names them and gives their
 * password levels. Symposia IDs start above SYMPOSIA_OFFSET, and each ID minus the offset indexes
 * the local name table and is the value passed to the base factory. Some Symposia IDs are paired
 * with lower shared function IDs in a two-way map built in the constructor. Name and password
 * lookups consult that map first, then the base factory, then the local table.
 */
package com.taltalix.symposia;

import com.taltalix.security.authfunc;
import com.taltalix.record.RecordType;

import java.util.HashMap;
import java.util.Map;

/* package */ final class SymposiaAuthFunc
{
	/**
	 * A Symposia ID equals this offset plus its index; for example, 1075 maps to index 51.
	 */
	private static final int SYMPOSIA_OFFSET = 1024;

	/**
	 * These private IDs exist only to be paired with lower shared IDs in fillSharedIDs.
	 */
	private static final int SYMPOSIA_LOGIN_MANAGER                = 1025;
	private static final int SYMPOSIA_PASSWORDS_AND_AUTHORIZATIONS = 1026;
	private static final int SYMPOSIA_SAVE_SETTINGS                = 1027;
	private static final int SYMPOSIA_WEB_MASTER                   = 1028;
	static final int         SYSTEM_INFO                           = 1029;
	private static final int SYMPOSIA_VIEW_URLCHECK                = 1030;
	private static final int SYMPOSIA_EDIT_URLBLOCK                = 1031;
	private static final int SYMPOSIA_FREE_RECORDS_IN_USE          = 1053;

	/**
	 * Each record type has a block of 50 IDs: communities from 1075, collections from 1125,
	 * digital items from 1175 and members from 1275. Each block has a gap at base plus two.
	 */
	static final int VIEW_COMMUNITY           = 1075;
	static final int CREATE_COMMUNITY         = 1076;
	static final int EDIT_COMMUNITY           = 1078;
	static final int DELETE_COMMUNITY         = 1079;
	static final int MANAGE_COMMUNITY_ROLES   = 1080;
	static final int MOVE_TO_COMMUNITY        = 1081;
	static final int VIEW_COLLECTION          = 1125;
	static final int CREATE_COLLECTION        = 1126;
	static final int EDIT_COLLECTION          = 1128;
	static final int DELETE_COLLECTION        = 1129;
	static final int MANAGE_COLLECTION_ROLES  = 1130;
	static final int ADD_TO_COMMUNITY         = 1131;
	static final int REMOVE_FROM_COMMUNITY    = 1132;
	static final int VIEW_DIGITEM             = 1175;
	static final int CREATE_DIGITEM           = 1176;
	static final int EDIT_DIGITEM             = 1178;
	static final int DELETE_DIGITEM           = 1179;
	static final int MOVE_TO_COLLECTION       = 1180;
	static final int CREATE_BLOB              = 1225;
	static final int EDIT_BLOB                = 1226;
	static final int LAUNCH_PASSWORDED_BLOB   = 1227;
	static final int EXPORT_PASSWORDED_BLOB   = 1228;
	static final int DELETE_BLOB              = 1229;
	static final int ACCESS_BLOB_TEXT         = 1230;
	static final int CHANGE_ITEM_PASSWORD     = 1234;
	static final int VIEW_ITEM_PASSWORD       = 1235;
	static final int VIEW_MEMBER              = 1275;
	static final int CREATE_MEMBER            = 1276;
	static final int EDIT_MEMBER              = 1278;
	static final int DELETE_MEMBER            = 1279;

	/*
	 * Function factory for Symposia authorization functions.  Symposia
	 * function IDs are offset by SYMPOSIA_OFFSET; IDs below 800 are mapped to
	 * their shared Symposia equivalents.
	 */
	static class SymposiaFunctionFactory
		extends authfunc.DefaultFactory
	{
		/**
		 * Both IDs of a pair are keys to the same {authfuncID, symposiaID} array, so one map
		 * serves lookups in both directions.
		 */
		private Map sharedIDs = new HashMap();

		/**
		 * Indexed by Symposia ID minus SYMPOSIA_OFFSET and filled in fillNames; unnamed slots stay
		 * null.
		 */
		private String[] symposiaNames;

		SymposiaFunctionFactory()
		{
			fillSharedIDs();
		}

		public int getIDOffset()
		{
			return SYMPOSIA_OFFSET;
		}

		/**
		 * Returns one below the type's VIEW constant; for example, COLLECTION gives 1124. Any
		 * other record type gives -1.
		 */
		public int getRecordTypeIDOffset(RecordType rectype)
		{
			if (rectype == RecordType.COMMUNITY)
				return (VIEW_COMMUNITY - 1);
			else if (rectype == RecordType.COLLECTION)
				return (VIEW_COLLECTION - 1);
			else if (rectype == RecordType.DIGITEM)
				return (VIEW_DIGITEM - 1);
			else if (rectype == RecordType.MEMBER)
				return (VIEW_MEMBER - 1);
			else
				return -1;
		}

		/**
		 * A low ID is first swapped for its paired Symposia ID, and an unpaired one gets level 0.
		 * For example, 176 becomes 1027, and the base level for index 3 is returned. IDs from 800
		 * to 1023 give -1.
		 */
		public int getPasswordLevel(int id)
		{
			if (id < 800)
			{
				id = convertToSymposiaID(id);
				if (id < 0)
					return 0;
			}
			if (id < SYMPOSIA_OFFSET)
				return -1;
			else
				return super.getPasswordLevel(id - SYMPOSIA_OFFSET);
		}

		public String getFunctionName(int id)
		{
			if (id == 0)
				return "<no authorization required>";
			if (id < 0)
				return "<authorization not allowed>";

			// A paired ID is named by its shared function; for example, 1025 resolves through 187
			// to the base name for 187. A paired low ID maps to itself.
			int authfuncID = convertToAuthFuncID(id);
			if (authfuncID > -1)
				return super.getFunctionName(authfuncID);

			// Unpaired IDs below the offset have no name.
			if (id < SYMPOSIA_OFFSET)
				return null;
			else
			{
				id -= SYMPOSIA_OFFSET;

				// The base factory's mapped ID wins over the local table. An index past the table,
				// such as 1900 minus 1024 giving 876, returns null.
				authfunc.FunctionFactory.StringID sid = getMappedID(id);
				if (sid != null)				
					return sid.getString();
				else
					return ((id < symposiaNames.length)
						? symposiaNames[id] : null);
			}
		}

		protected void fillNames()
		{
			// Base names are filled first, and the Symposia names are then kept in a separate
			// table.
			super.fillNames();

			// 801 slots cover Symposia IDs 1024 through 1824.
			final int NUM_IDS = 801;
			symposiaNames = new String[NUM_IDS];

			putName(SYSTEM_INFO, "view information about the system");

			putName(VIEW_COMMUNITY, "view Community records");
			putName(CREATE_COMMUNITY, "create Community records");
			putName(EDIT_COMMUNITY, "update Community records");
			putName(DELETE_COMMUNITY, "delete Community records");
			putName(MANAGE_COMMUNITY_ROLES,
				"manage roles for a community");
			putName(MOVE_TO_COMMUNITY, "move a community to another community");

			putName(VIEW_COLLECTION, "view Collection records");
			putName(CREATE_COLLECTION, "create Collection records");
			putName(EDIT_COLLECTION, "update Collection records");
			putName(DELETE_COLLECTION, "delete Collection records");
			putName(MANAGE_COLLECTION_ROLES,
				"manage roles for a collection");
			putName(ADD_TO_COMMUNITY, "add a collection to a community");
			putName(REMOVE_FROM_COMMUNITY,
				"remove a collection from a community");

			putName(VIEW_DIGITEM, "view Digital Item records");
			putName(CREATE_DIGITEM, "create Digital Item records");
			putName(EDIT_DIGITEM, "update Digital Item records");
			putName(DELETE_DIGITEM, "delete Digital Item records");
			putName(MOVE_TO_COLLECTION, "move to another collection");
			putName(CREATE_BLOB, "create a Digital Object");
			putName(EDIT_BLOB, "update a Digital Object");
			putName(LAUNCH_PASSWORDED_BLOB,
				"launch a password-protected Digital Object");
			putName(EXPORT_PASSWORDED_BLOB,
				"export a password-protected Digital Object");
			putName(DELETE_BLOB, "delete a Digital Object");
			putName(ACCESS_BLOB_TEXT, "access associated text");
			putName(CHANGE_ITEM_PASSWORD,
				"change a Digital Item's password");
			putName(VIEW_ITEM_PASSWORD,
				"view a Digital Item's password");

			putName(VIEW_MEMBER, "view Member records");
			putName(CREATE_MEMBER, "create Member records");
			putName(EDIT_MEMBER, "update Member records");
			putName(DELETE_MEMBER, "delete Member records");
		}

		private void putName(int id, String name)
		{
			// Requires id between 1024 and 1824 and symposiaNames already allocated, so it is only
			// usable in fillNames after the array is created.
			symposiaNames[id - SYMPOSIA_OFFSET] = name;
		}

		private void fillSharedIDs()
		{
			associateIDs(187, SYMPOSIA_LOGIN_MANAGER);
			associateIDs(30,
				SYMPOSIA_PASSWORDS_AND_AUTHORIZATIONS);
			associateIDs(176, SYMPOSIA_SAVE_SETTINGS);
			associateIDs(560, SYMPOSIA_WEB_MASTER);
			associateIDs(302, SYMPOSIA_VIEW_URLCHECK);
			associateIDs(201, SYMPOSIA_EDIT_URLBLOCK);
			associateIDs(29,
				SYMPOSIA_FREE_RECORDS_IN_USE);
		}

		private void associateIDs(int authfuncID, int symposiaID)
		{
			int[] pair = new int[] { authfuncID, symposiaID };
			// Integer keys compare by value in a HashMap, so a lookup with a fresh Integer finds
			// the pair.
			sharedIDs.put(new Integer(authfuncID), pair);
			sharedIDs.put(new Integer(symposiaID), pair);
		}

		private int convertToAuthFuncID(int symposiaID)
		{
			int[] pair = (int[])sharedIDs.get(new Integer(symposiaID));
			// Returns -1 when the ID has no pair.
			return (pair != null ? pair[0] : -1);
		}

		private int convertToSymposiaID(int authfuncID)
		{
			int[] pair = (int[])sharedIDs.get(new Integer(authfuncID));
			return (pair != null ? pair[1] : -1);
		}
	}
}
