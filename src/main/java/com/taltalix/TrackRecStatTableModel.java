/*
 * Table model for record history, where each row is one string of colon-separated fields: action
 * code, login and timestamp. These are shown as three read-only string columns. getActualValueAt
 * splits the row string on every call. It turns the action code into the localized UPDATED or
 * CREATED label and the timestamp into a date laid out by the site's date format, with a localized
 * month name.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.util.iiitok;

import java.util.Calendar;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class TrackRecStatTableModel extends BasicTableModel
{
    final static int ACTION_COL = 0;
    final static int USER_COL = 1;
    final static int DATE_COL = 2;
    /**
     * This gives three columns: action, login and date.
     */
    final static int TOTAL_COL = DATE_COL+1;
    final static String DELIM = ":";
    static milstring m_Milstring = milstring.getInstance();
    public final static String UPDATED = m_Milstring.getString("UPDATED");
    public final static String CREATED = m_Milstring.getString("CREATED");
    
    /**
     * Each element is one raw history line. The constructor and setModel replace null with an
     * empty vector, so row lookups never see a null vector.
     */
    private Vector /* of String */ m_vTable;
    private String m_DateFormat;
    
    public TrackRecStatTableModel(Vector vTable)
    {
        m_vTable = vTable;
        if (m_vTable == null)
            m_vTable = new Vector();
        
        envvariables envvar = new envvariables();
        
        // The letters m, d and y in this format decide the order of month, day and year. When the
        // setting is null, the default puts month first, then day, then year.
        m_DateFormat = envvar.getDateFmt();
        if (m_DateFormat == null)
            m_DateFormat = "mdymo-dy-yr";
    }

    public void setModel(Vector vTable)
    {
        m_vTable = vTable;
        if (m_vTable == null)
            m_vTable = new Vector();
        
        tableChanged();
    }

    /**
     * Signals that all rows and columns changed. getRowCount comes from BasicTableModel, and an
     * empty table gives the range 0 to -1.
     */
    public void tableChanged()
    {
        fireTableChanged(new TableModelEvent(
            this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS));
    }
    
    public int getActualRowCount()
    {
        return m_vTable.size();
    }

    public int getColumnCount()
    {
        return TOTAL_COL;
    }
    
    public String getColumnName(int column)
    {
        switch(column)
        {
            case ACTION_COL:            
                return m_Milstring.getString("Action");
            case USER_COL:
                return m_Milstring.getString("Login");
            case DATE_COL:
                return m_Milstring.getString("Date");
            default: 
                return "";
        }
    }
    
    public Object getTableRowLabel(int row){ return null;}
    public boolean isCellEditable(int row, int column){return false;}
    public void setValueAtActualCell(Object value, int row, int column){}
    public Class getColumnClass(int column){ return String.class;}
    public float getColumnWeight(int column){ return 1.0f; }
    /**
     * Returns the raw, unsplit history line for the row.
     */
    public String getRowAt(int row){ return (String)m_vTable.get(row); }

    public Object getActualValueAt(int row, int column)
    {
        String s = (String)m_vTable.get(row);
        Vector v = iiitok.split(s, DELIM);
        switch(column)
        {
            case ACTION_COL:
                if (v == null)
                    return "";
                // Only the code "U" maps to UPDATED; any other code shows as CREATED.
                String sAction = (String)v.get(column);
                if (sAction.equals("U"))
                    return UPDATED;
                else
                    return CREATED;
            case USER_COL:
                if (v == null)
                    return "";
                return (String)v.get(column);
            case DATE_COL:
                if (v == null)
                    return "";
                String sDate = (String)v.get(column);
                return getDate(sDate);
            default:
                return "";
        }
    }

    /**
     * Reads a timestamp whose first 12 characters are year (4), then month, day, hour and minute
     * (2 each); fewer characters make substring throw. The three date slots are filled by
     * position: slot i gets the month name if m sits at index i of the format, the day if d does,
     * or the year if y does. The default format therefore gives "MonthName DD YYYY at HH:MM", with
     * the word "at" localized.
     */
    private String getDate( String sDate )
    {
        StringBuffer sDispDate = new StringBuffer();
        char cDateSeparator = ' ';
        
        String sYr = sDate.substring(0, 4);
        String sMo = sDate.substring(4, 6);
        String sDy = sDate.substring(6, 8);
        String sHr = sDate.substring(8, 10);
        String sMin = sDate.substring(10, 12);

        // We want the full month name, not just a long number.
        int nMon = Integer.parseInt(sMo);
        String sMonName = m_Milstring.getString(getMonthName(nMon));
        
        int indexMo = m_DateFormat.indexOf('m');
        int indexDy = m_DateFormat.indexOf('d');
        int indexYr = m_DateFormat.indexOf('y');

        // Slots are separated by single spaces, and a slot whose index matches none of the three
        // letters gets only its separator.
        for (int i = 0; i < 3; i++)
        {
            if (i > 0) sDispDate.append( cDateSeparator );
            if (i == indexMo)
                sDispDate.append(sMonName);
            else if (i == indexDy)
                sDispDate.append(sDy);
            else if (i == indexYr)
                sDispDate.append(sYr);
        }
        // Possible substitution here for non English languages.
        String sTime = cDateSeparator+m_Milstring.getString("at")+cDateSeparator
                        +sHr+":"+ sMin;
        sDispDate.append(sTime);
        return sDispDate.toString();
    }
    
    /**
     * Calendar month constants start at 0, so the 1-based month is shifted down: 3 becomes 2,
     * which is MARCH and gives "March". Values outside 1 to 12 give "Unknown".
     */
    private String getMonthName( int nMon )
    {
        switch( nMon - 1 )
        {
            case Calendar.JANUARY :
                return "January";
            case Calendar.FEBRUARY :
                return "February";
            case Calendar.MARCH :
                return "March";
            case Calendar.APRIL :
                return "April";
            case Calendar.MAY :
                return "May";
            case Calendar.JUNE :
                return "June";
            case Calendar.JULY :
                return "July";
            case Calendar.AUGUST :
                return "August";
            case Calendar.SEPTEMBER :
                return "September";
            case Calendar.OCTOBER :
                return "October";
            case Calendar.NOVEMBER :
                return "November";
            case Calendar.DECEMBER :
                return "December";
            default:
                return "Unknown";
        }
    }
}
