/*
 * Builds SELECT and COUNT queries on the holdsplaced table from the column names in
 * HoldsPlacedSQLRec and runs them through the inherited doQuery. Every query uses one WHERE
 * builder, which combines an optional hold-type or on-shelf condition, a date-placed upper bound,
 * a substring match on a chosen field and a pickup-location list, joined with AND.
 * getViewHoldsData turns each returned row into a HoldsPlacedSQLRec and keeps only the valid ones.
 * The count methods return the COUNT(*) value. SQL errors are printed, not thrown, and the methods
 * fall back to an empty list, 0 or -1.
 */
package com.taltalix.circ.holdsplaced;

import com.taltalix.MySQLUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ViewHoldsPlacedUtil reads holdsplaced table information from the SQL DB
 * for display/use.
 */

public class ViewHoldsPlacedUtil extends MySQLUtil {

	/**
	 * HOLDSDB_NAME is the database name handed to doQuery; HOLDSDB_HOLDSPLACED is the table named
	 * in FROM.
	 */
	private static final String HOLDSDB_NAME = "holds";
	private static final String HOLDSDB_HOLDSPLACED = "holdsplaced";

	/**
	 * Values 0 to 2 match the hold type stored in the table and used by HoldsPlacedSQLRec;
	 * NONE_VOLUME_LEVEL is only a filter value, selecting every type except 2.
	 */
	public static final int BIB_LEVEL = 0;
    public static final int ITEM_LEVEL = 1;
	public static final int VOLUME_LEVEL = 2;
    public static final int NONE_VOLUME_LEVEL = 3;

	/**
	 * The list ends with ITEMBARCODE and no trailing comma; HoldsPlacedSQLRec reads columns by
	 * name, so their order here does not matter.
	 */
	private static String getSQLTableFields() {
		StringBuffer sb = new StringBuffer(256);

		sb.append(HoldsPlacedSQLRec.KEY).append(",");
		sb.append(HoldsPlacedSQLRec.HOLDRECNUM).append(",");
		sb.append(HoldsPlacedSQLRec.PRECNUM).append(",");
		sb.append(HoldsPlacedSQLRec.HOLDTYPE).append(",");
		sb.append(HoldsPlacedSQLRec.ITEM_LOC).append(",");
		sb.append(HoldsPlacedSQLRec.PICKUP_LOC).append(",");
		sb.append(HoldsPlacedSQLRec.TITLE).append(",");
		sb.append(HoldsPlacedSQLRec.PATNAME).append(",");
		sb.append(HoldsPlacedSQLRec.DATE_PLACED).append(",");
		sb.append(HoldsPlacedSQLRec.NNA_DATE).append(",");
		sb.append(HoldsPlacedSQLRec.NNB_DATE).append(",");
		sb.append(HoldsPlacedSQLRec.PATPHONE).append(",");
		sb.append(HoldsPlacedSQLRec.PATEMAIL).append(",");
		sb.append(HoldsPlacedSQLRec.CALLNUM).append(",");
		sb.append(HoldsPlacedSQLRec.HOLDPOS).append(",");
		sb.append(HoldsPlacedSQLRec.ITEMSTAT).append(",");
		sb.append(HoldsPlacedSQLRec.HOLDNOTE).append(",");
		sb.append(HoldsPlacedSQLRec.HOLDSTATUS).append(",");
        sb.append(HoldsPlacedSQLRec.VOLUME_INFO).append(",");
        sb.append(HoldsPlacedSQLRec.ITEMBARCODE);

		return sb.toString();
	}


	/**
	 * Passing -1 and false means no hold-type condition and no on-shelf condition.
	 */
	private static String getHoldsPlacedSQLWhere(String sDenseDatePlaced, String sLocation,
                   String sLimitToText, String sLimitToFieldName) {
		return getHoldsPlacedSQLWhere( sDenseDatePlaced, sLocation, sLimitToText, sLimitToFieldName, -1, false);
	}


    private static String getHoldsPlacedSQLWhere( String sDenseDatePlaced,
            String sLocation, String sLimitToText, String sLimitToFieldName, int nHoldType) {

        return getHoldsPlacedSQLWhere( sDenseDatePlaced, sLocation, sLimitToText,
            sLimitToFieldName, nHoldType, false);
    }


    /**
     * At most one of the hold-type and on-shelf conditions is used, and the hold type wins; any
     * nHoldType other than 1, 2 or 3, including -1 and BIB_LEVEL, adds no type condition.
     */
    private static String getHoldsPlacedSQLWhere( String sDenseDatePlaced,
            String sLocation, String sLimitToText, String sLimitToFieldName, int nHoldType, boolean bOnlyShelf) {

        // With no date, location or limit text, the result is either a lone type or shelf
        // condition or "", so the query then runs unfiltered.
        if((sDenseDatePlaced == null || sDenseDatePlaced.trim().length() == 0) && sLocation == null && sLimitToText == null) {
            String s = " WHERE ";
            if (nHoldType == VOLUME_LEVEL) {
                s += HoldsPlacedSQLRec.HOLDTYPE + " = "+ VOLUME_LEVEL ;
                return s;
            } else if (nHoldType == ITEM_LEVEL) {
                s += HoldsPlacedSQLRec.HOLDTYPE + " = 1";
                return s;
            } else if (nHoldType == NONE_VOLUME_LEVEL) {
                s += HoldsPlacedSQLRec.HOLDTYPE + " != 2";
                return s;
            } else if (bOnlyShelf) {
                s +=  HoldsPlacedSQLRec.ONHOLDSHELF + " = 1";
                return s;
            } else {
                return "";
            }
        }
        
        // Tracks whether a condition has already been written, so the next one is preceded by "
        // AND ".
        boolean bNeedsAnd = false;
        StringBuffer sb = new StringBuffer(1024);
        sb.append (" WHERE ");

        if (nHoldType == VOLUME_LEVEL) {
            sb.append(HoldsPlacedSQLRec.HOLDTYPE);
            sb.append(" = ").append(VOLUME_LEVEL);
            bNeedsAnd = true;
        } else if (nHoldType == ITEM_LEVEL) {
            sb.append(HoldsPlacedSQLRec.HOLDTYPE);
            sb.append(" = 1");
            bNeedsAnd = true;
        } else if (nHoldType == NONE_VOLUME_LEVEL) {
            sb.append(HoldsPlacedSQLRec.HOLDTYPE);
            sb.append(" != 2");
            bNeedsAnd = true;
        } else if (bOnlyShelf) {
            sb.append(HoldsPlacedSQLRec.ONHOLDSHELF);
            sb.append(" = 1");
            bNeedsAnd = true;
        }

        if (sDenseDatePlaced != null && sDenseDatePlaced.trim().length()!=0) {
            if (bNeedsAnd) {
                sb.append(" AND ");
            }

            // The date text is placed into the SQL unquoted, so it is compared as a number against
            // the stored dense timestamp.
            sb.append(HoldsPlacedSQLRec.DATE_PLACED).append(" <= ");
            sb.append(sDenseDatePlaced);
            bNeedsAnd = true;
        }

        if (sLimitToText != null && sLimitToText.length() > 0 && sLimitToFieldName != null) {
            if (bNeedsAnd) {
                sb.append(" AND ");
            }

            // INSTR returns 0 when the text is not found, so this keeps rows whose field contains
            // the text; sLimitToText is inserted as given, so the caller must pass it as an SQL
            // literal with its own quotes.
            sb.append("INSTR( ");
            sb.append(sLimitToFieldName).append(", ");
            sb.append(sLimitToText).append(" ) != 0");
            bNeedsAnd = true;
        }

        if(sLocation != null) {
            if(bNeedsAnd) {
                sb.append(" AND ");
            }
            // The location limit always applies to the pickup-location column.
            sb.append(buildLocationLimitStr(sLocation, HoldsPlacedSQLRec.PICKUP_LOC));
            bNeedsAnd = true;
        }

        return sb.toString();
    }

    /**
     * Example: "'a,b'" starts with a quote, so the outer quotes are stripped and it gives
     * "(sPickupLocation != '' AND sPickupLocation IN( 'a','b' ))"; "a,b" gives the same with NOT
     * IN, which excludes those locations. Either way, rows with an empty pickup location are left
     * out. The string must be non-empty, because charAt(0) is read first.
     */
    private static String buildLocationLimitStr(String sLimitLocStr, String sHoldsPlacedTableField) {

        StringBuffer sb = new StringBuffer(512);
        boolean bExcludeLocs = sLimitLocStr.charAt(0) != '\'';

        sb.append("(");
        sb.append(sHoldsPlacedTableField);
        sb.append(" != '' AND ");
        sb.append(sHoldsPlacedTableField);
        if(bExcludeLocs) {
            sb.append(" NOT");
        }
        sb.append(" IN").append("( ");
        if(!bExcludeLocs) { // use all but the last and first single quotes
            int nLen = sLimitLocStr.length();
            sLimitLocStr = sLimitLocStr.substring(1, nLen-1);
        }

        StringBuffer sbLocList = new StringBuffer(512);
        String sArr[] = sLimitLocStr.split(",");
        for(int i = 0; i < sArr.length; i++) {
            sbLocList.append('\'');
            sbLocList.append(sArr[i]);
            sbLocList.append('\'');

            if(i+1 < sArr.length) {
                sbLocList.append(',');
            }
        }
        sb.append(sbLocList.toString()).append(" )");
        sb.append(")");
        return sb.toString();
    }
  
    /**
     * Used when no sort column is given: sorts by the normalized hold status, then by the
     * normalized title.
     */
    private static String getDefaultSQLOrder() {
		StringBuffer sb = new StringBuffer(64);

		sb.append(" ORDER BY ");
		sb.append(HoldsPlacedSQLRec.NORM_HOLDSTATUS).append(",");
		sb.append(HoldsPlacedSQLRec.NORM_TITLE);

		return sb.toString();
	}

    /**
     * Example: startIndex 20, numRows 10 and a null order column give "SELECT ... FROM
     * holdsplaced<where> ORDER BY sNormHoldStatus,sNormTitle LIMIT 20, 10;". orderByColumn is
     * inserted as given.
     */
    private static String getViewHoldsSQL(int startIndex, int numRows,
            String orderByColumn, boolean ascending, String sDenseDatePlaced, String sLocation,
            String sLimitToText, String sLimitToFieldName) {

		StringBuffer sb = new StringBuffer(1024);

		sb.append("SELECT ").append(getSQLTableFields());
		sb.append(" FROM ").append(HOLDSDB_HOLDSPLACED);
		sb.append(getHoldsPlacedSQLWhere( sDenseDatePlaced, sLocation,
                sLimitToText, sLimitToFieldName));

		if (orderByColumn != null) {
			sb.append(" ORDER BY " + orderByColumn);
			if (!ascending)
				sb.append(" DESC");
		} else
			sb.append(getDefaultSQLOrder());

		// In MySQL's "LIMIT offset, count" form; a negative startIndex returns every matching row.
		if (startIndex >= 0) {
			sb.append(" LIMIT ").append(startIndex);
			sb.append(", ").append(numRows);
		}

		sb.append(";");
		return sb.toString();
	}


    /**
     * Returns at most numRows records, and fewer when rows are dropped as invalid. An empty list
     * means there were no rows or the query failed. numRows also sets the list's starting
     * capacity, so it must not be negative.
     */
    public static List getViewHoldsData(int startIndex, int numRows,
        String orderByColumn, boolean ascending, String sDenseDatePlaced,
        String sLocation, String sLimitToText, String sLimitToFieldName) {

		List list = new ArrayList(numRows);
		ResultSet rSet = null;

		try {
			rSet = doQuery(HOLDSDB_NAME, getViewHoldsSQL(startIndex,
					numRows, orderByColumn, ascending, sDenseDatePlaced,
                    sLocation, sLimitToText, sLimitToFieldName));
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		}
		if (rSet == null)
			return list;

		try {
			// first() moves to the first row and returns false when the result is empty; the
			// do-while then reads every row in order.
			if (!rSet.first())
				return list;
			do {
				// A SQLException here or in next() ends the loop, and the records built so far are
				// still returned.
				HoldsPlacedSQLRec hpRec = new HoldsPlacedSQLRec(rSet);
				if(hpRec.getValidity() == true) {
					list.add(hpRec);
				}
			} while (rSet.next());
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		}

		return list;
	}


    /**
     * Counts with the same filters as getViewHoldsData, before validity filtering, so volume-level
     * rows are counted even when the data method would drop them. Returns -1 when no result set
     * comes back and 0 when the count cannot be read.
     */
    public static int getViewHoldsSize( String sDenseDatePlaced,
            String sLocation, String sLimitToText, String sLimitToFieldName) {

		StringBuffer sb = new StringBuffer(1024);

		sb.append("SELECT COUNT(*) ");
		sb.append(" FROM ").append(HOLDSDB_HOLDSPLACED);
		sb.append(getHoldsPlacedSQLWhere( sDenseDatePlaced, sLocation,
                sLimitToText, sLimitToFieldName));
		sb.append(";");

		ResultSet rSet = null;
		try {
			rSet = doQuery(HOLDSDB_NAME, sb.toString());
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		}
		if (rSet == null)
			return -1;

		try {
			if (rSet.first()) {
				return rSet.getInt(1);
			} else
				return 0;
		} catch(SQLException E) {
			System.out.println("getHoldsPlacedSize:  can't get count");
			E.printStackTrace();
			return 0;
		}
	}

    /**
     * Same as getViewHoldsSize, with an extra hold-type filter; nHoldType 3 counts every type
     * except volume-level.
     */
    public static int getViewHoldsCount(String sDenseDatePlaced, String sLocation,
            String sLimitToText, String sLimitToFieldName, int nHoldType) {
        StringBuffer sb = new StringBuffer(1024);

        sb.append("SELECT COUNT(*) ");
        sb.append(" FROM ").append(HOLDSDB_HOLDSPLACED);
        sb.append(getHoldsPlacedSQLWhere(sDenseDatePlaced, sLocation, sLimitToText,
                sLimitToFieldName, nHoldType));
        sb.append(";");

        ResultSet rSet = null;

        try {
            rSet = doQuery(HOLDSDB_NAME, sb.toString());
        } catch(SQLException e) {
            e.printStackTrace(System.err);
        }

        if(rSet == null) {
            return -1;
        }

        try {
            if(rSet.first()) {
                return rSet.getInt(1);
            }
            else
                return 0;
        } catch(SQLException E) {
            System.out.println("getViewHoldsCount: can't get count");
            E.printStackTrace();
            return 0;
        }
    }

    /**
     * Counts only rows flagged as on the hold shelf. Unlike the other two counts, it returns 0
     * rather than -1 when no result set comes back.
     */
    public static int getViewHoldsShelfCount( String sDenseDatePlaced, String sLocation,
            String sLimitToText, String sLimitToFieldName) {
		StringBuffer sb = new StringBuffer(1024);

		sb.append("SELECT COUNT(*) ");
		sb.append(" FROM ").append(HOLDSDB_HOLDSPLACED);
		sb.append(getHoldsPlacedSQLWhere(sDenseDatePlaced, sLocation, sLimitToText,
                sLimitToFieldName, -1, true));
		sb.append(";");

		ResultSet rSet = null;
		try {
			rSet = doQuery(HOLDSDB_NAME, sb.toString());
		} catch(SQLException e) {
			e.printStackTrace(System.err);
		}
		if(rSet == null) {
            return 0;
        }

		try {
			if(rSet.first()) {
				return rSet.getInt(1);
			} else
				return 0;
		} catch(SQLException E) {
			System.out.println("getViewHoldsShelfCount: can't get count");
			E.printStackTrace();
			return 0;
		}
	}
}
