package com.taltalix.bool;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.iiicachedtablemodel;
import com.taltalix.milstring;
import com.taltalix.record2.RecordType;
import com.taltalix.security.MagicInitials;
import com.taltalix.user;
import com.taltalix.util.RecordBridge;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BoolFileTableModel extends iiicachedtablemodel {

    private static Logger logger = Logger.getLogger(BoolFileTableModel.class);

    public static milstring m_String = milstring.getInstance();
    public static final String INDEX = m_String.getString("File");
    public static final String CURRENT_NUMBER_RECORDS = m_String.getString("Current Records");
    public static final String MAX_RECORDS = m_String.getString("Max Records");
    public static final String RECORD_TYPE = m_String.getString("Type");
    public static final String STATUS = m_String.getString("Status");
    public static final String INITIALS = m_String.getString("Login");
    public static final String CREATED = m_String.getString("Created [date/time]");
    public static final String NAME = m_String.getString("Name");

    public static final String sALL =
        m_String.getString("All");
    public static final String sCOMPLETE =
        m_String.getString("Complete");
    public static final String sIN_PROCESS =
        m_String.getString("In Progress");
    public static final String sEMPTY =
        m_String.getString("Empty ").trim();
    public static final String sLIMITED =
        m_String.getString("Limited");


    public static final String[] ORDERED_CAPTIONS =
    {
        INDEX,
        NAME,
        CURRENT_NUMBER_RECORDS,
        MAX_RECORDS,
        RECORD_TYPE,
        STATUS,
        INITIALS,
        CREATED
    };

    private static final int DATE_FIELD_INDEX = 7;
    public static final int NORMAL_MODE = 10;
    public static final int SPECIAL_MODE = 11;

    public static final char OWNER_INDICATOR = 1;
    public static final char SYSTEM_INDICATOR = 2;



    // Static values that match the index of the REVIEW_LIMIT_STATE_STRINGS
    // display names for the boolsrch/review file status limiting combo
    public static final int ALL           = 0;
    public static final int COMPLETE      = 1;
    public static final int IN_PROCESS    = 2;
    public static final int EMPTY         = 3;
    public static final int LIMITED         = 4;


    static public final String [] REVIEW_LIMIT_STATE_STRINGS =
    {
        sALL,
        sCOMPLETE,
        sIN_PROCESS,
        sEMPTY,
        sLIMITED

    };
    static public final String [] REVIEW_LIMIT_STATE_STRINGS_PREDP2 =
    {
        sALL,
        sCOMPLETE,
        sIN_PROCESS,
        sEMPTY

    };



    static public String [] getLimitStateStrings() {
        if(boolmanagerPanel.DP2_BOOLSRCH)
            return REVIEW_LIMIT_STATE_STRINGS;
        else
            return REVIEW_LIMIT_STATE_STRINGS_PREDP2;

    }



    public static final int ALL_MODE = 0;

    public static final String STATUS_COMPLETE_DISPLAY =
    m_String.getString("complete");
    public static final String STATUS_IN_PROCESS_DISPLAY =
        m_String.getString("in process");
    public static final String STATUS_EMPTY_DISPLAY =
        m_String.getString("empty");

    int STATUS_FIELD = 3;

    public BoolFileTableModel(int mode) {
        super(5000);
    }

    public BoolFileTableModel() {
        this(NORMAL_MODE);
    }
    public void setLimitMode(int mode) {
        if(mode == ALL_MODE) {
            showAll();
            fireTableDataChanged();
            return;
        }

        System.out.println(
            "\t\tREVIEW_LIMIT_STATE_STRINGS[mode].toLowerCase()" +
            getLimitStateStrings()[mode].toLowerCase());

        Vector<String> limitValues = new Vector<String>();

        String limitValue = getLimitStateStrings()[mode];
        limitValue = limitValue.toLowerCase(Locale.ENGLISH);
        limitValues.add(limitValue);
        if (mode == IN_PROCESS) {
            limitValues.add(m_String.getString("suspended"));
        }
        // limited: both the current user's initials and the status must match
        if (mode == LIMITED) {

            limitValues.add(m_String.getString("empty"));

            user thisUser = user.getCurrentUser();
            String sInitials = thisUser.getInitials();
            String[] asInitials =
            {
                sInitials,
                OWNER_INDICATOR + sInitials,
                SYSTEM_INDICATOR + sInitials
            };
            setShowCondition(
                    new String[]{INITIALS, STATUS},
                    new List<?>[]{
                        Arrays.asList(asInitials),
                        limitValues});

        } else{
            setShowCondition(STATUS, limitValues);
        }
        fireTableDataChanged();
    }
    public Vector<String> getDataFromServer(
        int startTable,
        int endExclusiveTable,
        String timeStamp)
    {
        Date dateFrom = null;
        if (timeStamp != null) {
            try {
                dateFrom = new Date(Long.parseLong(timeStamp));
            } catch(Exception pe) {
                System.out.println("invalid date = " + pe.getMessage());
                logger.warn("invalid date = " + timeStamp, pe);
            }
        }
        long maxModified = 0L;
        Vector<String> v = new Vector<String>();
        Iterable<ReviewFile> files = ReviewFileServiceMethods.allFilesModifiedSince(
                dateFrom, startTable, endExclusiveTable + 1);

        for (ReviewFile file : files) {
            v.add(toModelString(file));
            maxModified = Math.max(maxModified, file.modifiedTimestamp());
        }

        if (maxModified > 0L) {
            m_sTimeLastUpdated = String.valueOf(maxModified + 1L);
        }
        return v;
    }

    protected void updateInfo(int nRow) {
        if (nRow == -1) {
            return;
        }
        boolfile bfile = (boolfile)getDataAtRow(nRow);
        ReviewFile file = ReviewFileServiceMethods.fileForId(
                bfile.getIndex()).get();
        Vector<String> vInfo = new Vector<String>();
        vInfo.add(toModelString(file));
        setDataAtIndex(vInfo, nRow, nRow);
        int tableRow = getRelativeRow(nRow);
        if (tableRow >= 0 && tableRow < getRowCount()) {
            fireTableRowsUpdated(tableRow, tableRow);
        }
    }

    private static final String SEPARATOR = "\u0002";
    private BoolDateFormatter formatter = BoolDateFormatter.forServerTimeZone();

    private String toModelString(ReviewFile file) {
        List<Object> elements = Lists.newArrayListWithCapacity(10);
        elements.add(file.id());
        elements.add(String.format("bib%02d", file.id()));
        elements.add(file.name().or(""));
        elements.add(file.owner().or(""));
        elements.add(file.size());
        elements.add(file.capacity());
        RecordType storeType = file.recordType().orNull();
        elements.add(storeType != null ? RecordBridge.convertRecord2Type(storeType).toString() : "");
        elements.add(convertStatus(file.status()));
        elements.add(file.user().or(""));
        long modified = file.status() != ReviewFile.Status.EMPTY ? file.modifiedTimestamp() : 0;
        elements.add(modified > 0 ?  formatter.format(new Date(modified)) : "");
        return Joiner.on(SEPARATOR).join(elements);
    }

    private String convertStatus(ReviewFile.Status s) {
        String status;
        switch (s) {
            case EMPTY:
                status = "empty";
                break;
            case IN_PROGRESS:
                status = "in progress";
                break;
            case COMPLETE:
                status = "complete";
                break;
            case SORTING:
                status = "sorting";
                break;
            case LISTING:
                status = "listing";
                break;
            case ERROR:
                status = "error";
                break;
            default:
                status = "unknown";
                break;
        }
        return status;
    }

    protected void setDataAtIndex(Vector v, int beginIndexInclusive,
            int endIndexExclusive)
    {
        boolfile TempBool = new boolfile();
        for (int i = 0; i< v.size(); i++) {
            String sData = (String)v.elementAt(i);
            TempBool.parseData(sData);
            if(m_Data.elementAt(TempBool.getIndex() - 1) == null) {
                boolfile NewBool = new boolfile(sData);
                m_Data.setElementAt(NewBool, NewBool.getIndex()-1);
            } else if(TempBool.getIndex() > 0) {
                boolfile currentBool =
                    (boolfile)m_Data.elementAt(TempBool.getIndex() - 1);
                currentBool.copy(TempBool);
            }
        }
    }



    public int getCountFromServer() {
        int nCount = ReviewFileServiceMethods.fileCount();
        LOAD_INCREMENT = nCount;
        return nCount;
    }

    public static int toInt(
        String s)
    {
        int i = 0;

        try {
            i = (new Integer(s)).intValue();
        }
        catch( NumberFormatException e ) {
            Thread.dumpStack();
            System.err.println( e );
        }

        return i;
    }

    public Class<?> getColumnClass(int Column) {
        if ((Column == 2) || (Column == 3)) {
            return Integer.class;
        } else {
            return String.class;
        }

    }

    public Object getFieldDataFromObject(
                    Object o,
                    String captionString)
    {
        if (o == null) {
            return null;
        }

        boolfile b = (boolfile)o;

        if(captionString.equals(INDEX)) {
            return new Integer(b.getIndex());
        }

        if(captionString.equals(NAME)) {
            return b.getName();
        }

        if(captionString.equals(CURRENT_NUMBER_RECORDS)) {
            return new Integer(b.getCurrentNumberRecords());
        }

        if(captionString.equals(MAX_RECORDS)) {
            return new Integer(b.getMaxRecords());
        }

        if(captionString.equals(RECORD_TYPE)) {
            return b.getRecordType();
        }

        if(captionString.equals(STATUS)) {

            return m_String.getString(b.getStatus());
        }

        if(captionString.equals(INITIALS)) {
            String sInitials = null;
            if (boolfile.usePassword()) {
                String sOwner = b.getOwner();
                if (sOwner != null && sOwner.length() > 0) {
                    if (MagicInitials.isMagicUserForDisplayTest(sOwner)) {
                        sOwner = user.getMagicInitialsName();
                    }
                    sInitials = OWNER_INDICATOR + sOwner;
                }
            }
            if (sInitials == null) {
                sInitials = b.getInitials();
                if (MagicInitials.isMagicUserForDisplayTest(sInitials)) {
                    sInitials = SYSTEM_INDICATOR + user.getMagicInitialsName();
                }
            }
            return sInitials;
        }

        if(captionString.equals(CREATED)) {
            return b.getCreated();
        }

        return null;
    }

    public String[] getOrderedCaptions() {
        return ORDERED_CAPTIONS;
    } /* getOrderedCaptions */



    public int getExpectedNumberObjects()
    {
        return getCountFromServer();
    }


    public Vector<String> createData(
            int startTable, int endExclusiveTable, String timeStamp)
    {
        return getDataFromServer(startTable, endExclusiveTable, timeStamp);
    }

    public int getWeight(
                String captionString)
    {
        if(captionString.equals(NAME)) {
            return 9;
        }

        if(captionString.equals(INDEX)) {
            return 2;
        }

        if(captionString.equals(CURRENT_NUMBER_RECORDS)) {
            return 4;
        }

        if(captionString.equals(MAX_RECORDS)) {
            return 4;
        }

        if(captionString.equals(RECORD_TYPE)) {
            return 2;
        }

        if(captionString.equals(STATUS)) {
            return 3;
        }

        if(captionString.equals(INITIALS)) {
            return 2;
        }

        if(captionString.equals(CREATED)) {
            return 5;
        }

        return 2;
    }

    /**
     Returns the row of the search review file in the table model or -1 if the
     review file is not in the table model.
     @param bfile The boolfile to be found in the table model.
     @return Returns the row of the search review file in the table model or -1
     if the review file is not in the table model.
    */
    public int findReviewFile(boolfile bfile) {
        int modelIndex = -1;
       int cnt = getActualRowCount();
        for (int row = 0; row < cnt; row++) {
            if (getDataAtRow(row) == bfile) {
                modelIndex = row;
                break;
            }
        }
        return modelIndex;
    }

    public int getDisplayRowForIndex(
        int index)
    {
        if (m_ShowMap == null) {
            return -1;
        }

        int max = m_ShowMap.size();

        for (int i=0; i < max; i++) {
            Integer value = m_ShowMap.elementAt(i);

            if (value != null) {
                if (index == value.intValue() + 1) {
                    return i;
                }
            }
        }

        return -1;
    }
    
    // The creation date column of boolfile rows is compared by date;
    // everything else goes to super.compare().
    public int compare(Object o1, Object o2, int fieldIndex) {
        if (fieldIndex == DATE_FIELD_INDEX
                && o1 instanceof boolfile && o2 instanceof boolfile) {
            Date d1 = ((boolfile)o1).getCreatedDate();
            Date d2 = ((boolfile)o2).getCreatedDate();

            if (d1 == null ) {
                return d2 == null ? 0 : -1;
            }
            if (d2 == null) {
                return 1;
            }
            return d1.compareTo(d2);
        } else {
            return super.compare(o1, o2, fieldIndex);
        }
    }
}
