/*
 * Defines a fixed set of weblog entry categories as shared static instances. Each carries a
 * one-letter type code, an optional record-type letter and a quoted display string. Callers map a
 * RecordType to an instance with getType, then use getTypeLimit and getDisplayField to build SQL
 * against type_table.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.record.RecordType;

public class SymWeblogType {
		
		public static SymWeblogType COMMUNITY = new SymWeblogType("Community", "R", "u",
				"Data");

		public static SymWeblogType COLLECTION = new SymWeblogType("Collection", "R", "k",
				"Data");

		public static SymWeblogType ITEM = new SymWeblogType("Item", "R", "d", "Data");

		public static SymWeblogType BLOB = new SymWeblogType("Object", "B", null, "Data");

		public static SymWeblogType STATIC = new SymWeblogType("Static", "P", null,
				"Data");

		public static SymWeblogType SEARCH = new SymWeblogType("Search", "S", null,
				"Data");

		public static SymWeblogType ALL = new SymWeblogType("Total", "A", null, "Data");

		/**
		 * SEARCH comes before STATIC here, unlike the declaration order, and ALL comes last.
		 */
		public static SymWeblogType[] ORDERED_TYPES = { COMMUNITY, COLLECTION, ITEM,
				BLOB, SEARCH, STATIC, ALL };

		private String im_sName;

		private String im_sID;

		private String im_sRectype;

		private String im_sDisplay;
		
		/**
		 * Only community, collection and digital-item record types map to an instance; any other
		 * yields null.
		 */
		public static SymWeblogType getType(RecordType recType) {
			if(recType.equals(RecordType.COMMUNITY))
				return COMMUNITY;
			if(recType.equals(RecordType.COLLECTION))
				return COLLECTION;
			if(recType.equals(RecordType.DIGITEM))
				return ITEM;

			return null;
		}

		public SymWeblogType(String sName, String sID, String sRectype, String sDisplay) {
			im_sName = sName;
			im_sID = sID;
			im_sRectype = sRectype;
			// The renderer class is looked up by name on the first construction and cached in
			// weblogRendererClass. For COMMUNITY this gives
			// 'Data:com.taltalix.symposia.weblog.SymWeblogTable$WeblogRenderer', single quotes
			// included.
			im_sDisplay = "'" + sDisplay + ":" + (weblogRendererClass == null ? (weblogRendererClass = classForName("com.taltalix.symposia.weblog.SymWeblogTable$WeblogRenderer")) : weblogRendererClass).getName() + "'";
		}

		public String getDisplay() {
			return im_sDisplay;
		}

		public boolean isRecord() {
			return im_sID.equals("R");
		}

		/**
		 * For ITEM this yields "AND type_table.sRectype = 'd' AND type_table.sType = 'R' ". For
		 * BLOB it yields only the sType clause with 'B'.
		 */
		public String getTypeLimit() {
			if (isRecord())
				return "AND type_table.sRectype = '" + getRectype() + "' "
						+ "AND type_table.sType = '" + getID() + "' ";
			if(getID().equals("A")) //Don't want to have 'AND type_table.sType = ..." for all
				return "";
			return "AND type_table.sType = '" + getID() + "' ";
		}

		public String getDisplayField() {
			if (isRecord())
				return "sRecID";
			return "sData";
		}

		public String getName() {
			return im_sName;
		}

		public String getRectype() {
			return im_sRectype;
		}

		public String getID() {
			return im_sID;
		}

		public String toString() {
			return im_sName;
		}

		static private Class weblogRendererClass;

		static Class classForName(String className) {

			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// Rethrows the checked failure as an Error, so the constructor, and with it static
				// initialization, needs no throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		

}
