/*
 * Decides whether a table row passes a ship-to location and days-in-transit filter, where column 4
 * holds the location (also checked against the cell before it) and column 5 the days. Callers
 * choose one of three modes: a single column set by setLimitingCol with values from setShipToLoc
 * or setDaysInTransit, several columns from setMultipleLimits, or none after setUnFilter.
 */
package com.taltalix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class ShipShelfTableFilter
    implements tablemodelfilter {

    private String m_ShipToLoc;
    private String m_DaysInTransit;
    /**
     * While this is -1, isValidRow uses the map, or accepts every row when the map is also null.
     */
    private int m_Col = -1;/*Correct way to say no column filter*/
    private HashMap m_HashMap;

    public boolean isValidRow(miltablemodel model, Vector rowVector) {
        String daysInTransit = new String();
        String shipToLoc = new String();
        String longname = new String();
        // The single-column mode takes priority, so a map set at the same time is ignored.
        if (m_Col != -1){ // Filtering on one column specified in m_Col or none if the value is -1
            if (rowVector == null)
                return false;
            daysInTransit = (String) rowVector.elementAt(m_Col);
            shipToLoc = (String) rowVector.elementAt(m_Col - 1);
            longname = (String) rowVector.elementAt(m_Col);
            // Prefix match: a location of "NY" passes a cell of "NYC" in either column 3 or column
            // 4.
            if ((m_Col == 4) && ((shipToLoc.startsWith(m_ShipToLoc)) ||
                                 (longname.startsWith(m_ShipToLoc))))
                return true;
            if ((m_Col == 5) && (daysInTransit.equals(m_DaysInTransit)))
                return true;
            // Any single column other than 4 or 5 rejects every row.
            return false;
        }
        else if (m_HashMap != null){ //Filtering on multiple columns
            Set setOfKeys = m_HashMap.keySet();
            Iterator iterator = setOfKeys.iterator();
            Integer column;
            // Both start true, so a check whose column is absent from the map passes.
            boolean locOK = true, daysOK = true;

            while(iterator.hasNext()){

                column = (Integer) iterator.next();
                daysInTransit = (String) rowVector.elementAt(column);
                shipToLoc = (String) rowVector.elementAt(column - 1);
                longname = (String) rowVector.elementAt(column);

                switch(column){
                    case 4:
                        // Exact equality here, unlike the prefix test of the single-column mode.
                        if((shipToLoc.equals((String) m_HashMap.get(column))) ||
                           (longname.equals((String) m_HashMap.get(column))))
                            locOK = true;
                        else
                            locOK = false;
                        break;
                    case 5:
                        if((daysInTransit.equals((String) m_HashMap.get(column))))
                            daysOK = true;
                        else
                            daysOK = false;
                        break;
                }
                
            }
            if(locOK && daysOK)
                return true;
            else
                return false;
        }
        // No filter set, so every row is accepted.
        return true;
    }
    /**
     * The location and days strings stay stored, so a later setLimitingCol reuses them.
     */
    public void setUnFilter() {
        m_Col = -1;
        m_HashMap = null;
    }
    public void setShipToLoc(String shiptoloc) {
        m_ShipToLoc = shiptoloc;
    }

    public void setDaysInTransit(String days) {
        m_DaysInTransit = days;
    }

    public void setLimitingCol(int col){
        m_Col = col;
    }

    /**
     * Keys are Integer column indexes and values are the Strings their cells must equal.
     */
    public void setMultipleLimits(HashMap hashMap){
        m_HashMap = hashMap;
    }
}
