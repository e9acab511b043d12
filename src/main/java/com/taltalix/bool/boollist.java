package com.taltalix.bool;

import com.google.common.collect.Maps;
import com.taltalix.FieldSpecList;
import com.taltalix.milproto;
import com.taltalix.record.RecordType;

import java.util.Map;

/**
 * This class provides all of the information for a given saved list for the standard lister
 */
public class boollist {

    /**
     * The starting record that the lister should start listing
     */
    private int m_startingRecord;

    /**
     * The ending record that the lister should stop listing
     */
    private int m_endingRecord;

    /**
     * Should the lister list the field label or the field name?
     */
    private boolean m_useFieldLabel = false;

    /**
     * Should the lister list one field per line, or let the server decide which fields to list per line?
     */
    private boolean m_oneFieldPerLine = true;

    /**
     * Should the lister use the list box form of listing?
     */
    private boolean m_listBox = false;

    /**
     * How many blank lines should be listed at the end of each item?
     */
    private int m_blankLines = 0;

    /**
     * Should the fixfld descriptions be used for all fld numbers in the list?
     */
    private boolean m_fixfldDescriptions = false;

    /**
     * Do we want a custom page heading for the list that will be placed on the header of each page?
     */
    private String m_pageHeading;

    /**
     * Should capitialization rules be fired for all listed items?
     */
    private boolean m_titleCaps = true;

    /**
     * Should each item be numbered in the list?
     */
    private boolean m_numberItems = false;

    /**
     * Should the generation of the list be done in the background instead of the current process?
     */
    private boolean isRunInBackground = false;

    /**
     * The number of characters per line; 0 by default.
     */
    private int m_nCharsPerLine;

    /**
     * The number of lines per page; 0 by default.
     */
    private int m_nLinesPerPage;

    /**
     * The field spec record values are stored here
     */
    private String m_fieldSpecListValue;

    /**
     * Paid field information sent to the server.
     */
    private String m_sPaidInfo;

    /**
     * Constructs a new saved list object with the default values.
     */
    public boollist() {
        // Delegates with record 0 and BIB, so the starting and ending records are both 0 and the
        // list box flag stays false.
        this(0, RecordType.BIB);
    }

    /**
     * Constructs a new saved list object with the default values; the parameter is ignored.
     *
     * @param str the boolean list file or record type.
     */
    public boollist(String str) {
        // The result is identical to the no-argument constructor, whatever the string holds.
        this(0, RecordType.BIB);
    }

    /**
     * Constructor that takes as parameters the record type and the current record you're on.
     * Checkin records use the list box form of listing.
     *
     * @param recno  the current record.
     * @param rectyp the record type.
     */
    public boollist(int recno, RecordType rectyp) {
        // Starting and ending are both set to recno, so a new list covers just that one record
        // until the range is changed.
        m_startingRecord = recno;
        m_endingRecord = recno;
        // Only CHECKIN turns the list box on; every other record type keeps the false default.
        if (rectyp == RecordType.CHECKIN) {
            m_listBox = true;
        }
    }

    /**
     * Returns the starting record.
     *
     * @return the value of the starting record.
     */
    public int getStartingRecord() {
        return m_startingRecord;
    }

    /**
     * Sets the starting record.
     *
     * @param s value to set the starting record to.
     */
    public void setStartingRecord(int s) {
        m_startingRecord = s;
    }

    /**
     * Returns the ending record.
     *
     * @return the value of the ending record.
     */
    public int getEndingRecord() {
        return m_endingRecord;
    }

    /**
     * Sets the ending record.
     *
     * @param s value to set the ending record to.
     */
    public void setEndingRecord(int s) {
        m_endingRecord = s;
    }

    /**
     * Returns the flag that determines if the full field label will be listed or the shortened field name.
     *
     * @return true if the full field label will be listed, false if the shortened field name should be listed.
     */
    public boolean getUseFieldLabel() {
        return m_useFieldLabel;
    }

    /**
     * Sets the flag that determines if the full field label will be listed.
     *
     * @param s value of true will set the flag so the full field document label will be listed, false will use the short field name.
     */
    public void setUseFieldLabel(boolean s) {
        m_useFieldLabel = s;
    }

    /**
     * Returns the flag that determines if one field per line will be used.
     *
     * @return true if one field per line should be used, false to allow server to look at fields and determine when to go to the next line.
     */
    public boolean getOneFieldPerLine() {
        return m_oneFieldPerLine;
    }

    /**
     * Sets the flag that determines if one field per line will be used.
     *
     * @param s true if there should only be one field per line and false if the server should look at the fields and determine when to
     *          go to the next line.
     */
    public void setOneFieldPerLine(boolean s) {
        m_oneFieldPerLine = s;
    }

    /**
     * Returns the flag that determines if the listbox option will be used.
     *
     * @return true to use the listbox technique when listing the record.
     */
    public boolean getUseListBox() {
        return m_listBox;
    }

    /**
     * Sets the flag that determines if the listbox option will be used.
     *
     * @param s true to set the flag to use the listbox technique when listing the record.
     */
    public void setUseListBox(boolean s) {
        m_listBox = s;
    }

    /**
     * Returns how many blank lines to leave at the end of the listed item before the next record.
     *
     * @return how many blank lines will be left
     */
    public int getBlankLines() {
        return m_blankLines;
    }

    /**
     * Sets how many blank lines to leave at the end of the listed item before the next record.
     *
     * @param s how many blank lines will be left at the end of the record when it's listed.
     */
    public void setBlankLines(int s) {
        m_blankLines = s;
    }

    /**
     * Returns the flag that determines if fixfld descriptions will be uses to describe the fields.
     *
     * @return true to use fixflds.
     */
    public boolean getFixfldDescriptions() {
        return m_fixfldDescriptions;
    }

    /**
     * Sets the flag that determines if fixfld descriptions will be used to describe the fields.
     *
     * @param s true to use fixflds.
     */
    public void setFixfldDescriptions(boolean s) {
        m_fixfldDescriptions = s;
    }

    /**
     * Returns the custom page heading.
     *
     * @return the page heading.
     */
    public String getPageHeading() {
        return m_pageHeading;
    }

    /**
     * Sets the page heading to your own custom page heading.
     *
     * @param s value to set the page heading to.
     */
    public void setPageHeading(String s) {
        m_pageHeading = s;
    }

    /**
     * Returns the flag that determines if the capitalization rules will be fired for each item listed.
     *
     * @return true if the capitalization rules will be be used.
     */
    public boolean getTitleCaps() {
        return m_titleCaps;
    }

    /**
     * Sets the flag that determines if the capitalization rules will be fired for each item listed.
     *
     * @param s true to use the capitalization rules.
     */
    public void setTitleCaps(boolean s) {
        m_titleCaps = s;
    }

    /**
     * Returns the flag that determines if each item will be numbered.
     *
     * @return true if each item should be numbered.
     */
    public boolean getNumberItems() {
        return m_numberItems;
    }

    /**
     * Sets the flag that determines if each item will be numbered.
     *
     * @param s true to number each item.
     */
    public void setNumberItems(boolean s) {
        m_numberItems = s;
    }


    /**
     * Returns the state of the "run in background" flag.
     *
     * @return true if the job should run in the background, false otherwise.
     */
    public boolean isRunInBackground() {
        return isRunInBackground;
    }


    /**
     * Set the state of the "run in background" flag.
     *
     * @param value - true if the job should run in the background, false otherwise.
     */
    public void setRunInBackground(boolean value) {
        this.isRunInBackground = value;
    }


    /**
     * Returns characters per line.  Default value of 0.
     *
     * @return the characters per line.
     */
    public int getCharsPerLine() {
        return m_nCharsPerLine;
    }

    /**
     * Sets the characters per line.
     *
     * @param s set the characters per line.
     */
    public void setCharsPerLine(int s) {
        m_nCharsPerLine = s;
    }

    /**
     * Returns the lines per page.  Default value of 0.
     *
     * @return lines per page
     */
    public int getLinesPerPage() {
        return m_nLinesPerPage;
    }

    /**
     * Sets the lines per page.
     *
     * @param s value to set lines per page to.
     */
    public void setLinesPerPage(int s) {
        m_nLinesPerPage = s;
    }

    /**
     * Returns the value for the field spec list.
     *
     * @return the value of the field spec list.
     */
    public String getFieldSpecListValue() {
        return m_fieldSpecListValue;
    }

    /**
     * Sets the value for the field spec list.
     *
     * @param s value for the field spec list.
     */
    public void setFieldSpecListValue(String s) {
        m_fieldSpecListValue = s;
    }

    /**
     * Returns information that might be accounting related.
     *
     * @return information that might be accounting related.
     */
    public String getPaidInfo() {
        return m_sPaidInfo;
    }

    /**
     * Sets the value of information that might be accounting related.
     *
     * @param s info that might be accouting related.
     */
    public void setPaidInfo(String s) {
        m_sPaidInfo = s;
    }

    /**
     * Creates a new saved list object from the information in the saved list passed in as a parameter.
     *
     * @param pList is the saved list used to create a new saved list from.
     * @return a new saved list object populated with the information from the passed in list.
     */
    public static boollist newInstance(boollist pList) {

        // Starts from the default constructor and then overwrites every field, so no default leaks
        // through. A field added to this class must also be added here, in clone, createValueMap,
        // populateBoolListWithServerResponse and convertBoolListToServer. A null pList throws
        // NullPointerException at the first getter.
        boollist cList = new boollist();

        cList.m_startingRecord = pList.getStartingRecord();
        cList.m_endingRecord = pList.getEndingRecord();
        cList.m_useFieldLabel = pList.getUseFieldLabel();
        cList.m_oneFieldPerLine = pList.getOneFieldPerLine();
        cList.m_listBox = pList.getUseListBox();
        cList.m_blankLines = pList.getBlankLines();
        cList.m_fixfldDescriptions = pList.getFixfldDescriptions();
        cList.m_pageHeading = pList.getPageHeading();
        cList.m_titleCaps = pList.getTitleCaps();
        cList.m_numberItems = pList.getNumberItems();
        cList.m_nCharsPerLine = pList.getCharsPerLine();
        cList.m_nLinesPerPage = pList.getLinesPerPage();
        cList.m_sPaidInfo = pList.getPaidInfo();
        cList.m_fieldSpecListValue = pList.getFieldSpecListValue();
        cList.isRunInBackground = pList.isRunInBackground();

        return cList;
    }

    /**
     * Clones the saved list object.
     *
     * @return a clone of the saved list object.
     */
    @Override
    public Object clone() {
        // Builds the copy through the constructor rather than super.clone(), so this field list
        // has to be kept in step with newInstance. The String fields are shared, which is harmless
        // because Java strings are immutable.
        boollist cList = new boollist();

        cList.m_startingRecord = this.getStartingRecord();
        cList.m_endingRecord = this.getEndingRecord();
        cList.m_useFieldLabel = this.getUseFieldLabel();
        cList.m_oneFieldPerLine = this.getOneFieldPerLine();
        cList.m_listBox = this.getUseListBox();
        cList.m_blankLines = this.getBlankLines();
        cList.m_fixfldDescriptions = this.getFixfldDescriptions();
        cList.m_pageHeading = this.getPageHeading();
        cList.m_titleCaps = this.getTitleCaps();
        cList.m_numberItems = this.getNumberItems();
        cList.m_nCharsPerLine = this.getCharsPerLine();
        cList.m_nLinesPerPage = this.getLinesPerPage();
        cList.m_sPaidInfo = this.getPaidInfo();
        cList.m_fieldSpecListValue = this.getFieldSpecListValue();
        cList.isRunInBackground = this.isRunInBackground();

        return cList;

    }

    /**
     * Creates a hash map from the given boollist instance.
     *
     * @param boollist the saved list whose values are put into the map.
     * @return the map, or <code>null</code> if the parameter is <code>null</code>.
     */
    public static Map<String, String> createValueMap(boollist boollist) {

        // Ensure the parameter is not null.
        if (boollist == null) {
            // A null list gives a null map rather than an empty one.
            return null;
        }
        // Create a map.
        Map<String, String> map = Maps.newHashMap();

        // Populate the map.
        map.put(ListerPanel.StartingRecord.getStaticServerKey(), Integer.toString(boollist.getStartingRecord()));
        // Numbers and flags are written as decimal text and "true"/"false", which is the form
        // populateBoolListWithServerResponse parses back with parseInt and parseBoolean.
        map.put(ListerPanel.EndingRecord.getStaticServerKey(), Integer.toString(boollist.getEndingRecord()));
        map.put(ListerPanel.UseFieldLabel.getStaticServerKey(), Boolean.toString(boollist.getUseFieldLabel()));
        map.put(ListerPanel.OneFieldPerLine.getStaticServerKey(), Boolean.toString(boollist.getOneFieldPerLine()));
        map.put(ListerPanel.ListBox.getStaticServerKey(), Boolean.toString(boollist.getUseListBox()));
        map.put(ListerPanel.BlankLines.getStaticServerKey(), Integer.toString(boollist.getBlankLines()));
        map.put(ListerPanel.FixfldDescriptions.getStaticServerKey(),
                Boolean.toString(boollist.getFixfldDescriptions()));
        // A null page heading is stored as a null value under its key, which a HashMap allows.
        map.put(ListerPanel.PageHeading.getStaticServerKey(), boollist.getPageHeading());
        map.put(ListerPanel.TitleCaps.getStaticServerKey(), Boolean.toString(boollist.getTitleCaps()));
        map.put(ListerPanel.NumberItems.getStaticServerKey(), Boolean.toString(boollist.getNumberItems()));
        // Run in background takes its key from an instance of RunInBackground rather than a static
        // key.
        map.put((new ListerPanel.RunInBackground()).getServerKey(), Boolean.toString(boollist.isRunInBackground));

        // Chars per line and lines per page are only written when above 0, so the 0 default leaves
        // the key out of the map entirely. Paid info is likewise left out when null.
        if (boollist.getCharsPerLine() > 0)
            map.put("charsperline", Integer.toString(boollist.getCharsPerLine()));
        if (boollist.getLinesPerPage() > 0)
            map.put("linesperpage", Integer.toString(boollist.getLinesPerPage()));
        if (boollist.getPaidInfo() != null)
            map.put("paid_info", boollist.getPaidInfo());

        //handle the list spec here

        if (boollist.getFieldSpecListValue() != null) {
            // The empty "listerspec" entry marks that a spec is present, and it is written even
            // when the spec is an empty string. The spec is a colon-separated list of
            // "rectype,field" pairs. For example, "a,1:b,2" gives ls_rectype0=a, ls_field0=1,
            // ls_rectype1=b and ls_field1=2.
            map.put("listerspec", "");
            String fieldSpecValue = boollist.getFieldSpecListValue();
            if ((fieldSpecValue != null) && (!fieldSpecValue.equals(""))) {
                // split drops trailing empty segments. An empty segment in the middle is skipped
                // and uses no index, so "a,1::b,2" writes indexes 0 and 1.
                String[] values = fieldSpecValue.split(":");
                int n = 0;
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != null && !values[i].equals("")) {
                        // Every non-empty segment must contain a comma, or pairedValues[1] throws
                        // ArrayIndexOutOfBoundsException. Any text after a second comma is
                        // dropped.
                        String[] pairedValues = values[i].split(",");
                        map.put("ls_rectype" + String.valueOf(n), pairedValues[0]);
                        map.put("ls_field" + String.valueOf(n), pairedValues[1]);
                        n++;
                    }
                }
            }
        }

        return map;
    }

    /**
     * Populates the boollist instance with a server response.
     */
    public static boollist populateBoolListWithServerResponse(java.util.Map<String, Object> response,
                                                              boollist boollist) {

        // If either argument is null, this returns null and changes nothing.
        if (response == null || boollist == null) return null;

        // Every value read from the response must be a String, or the cast throws
        // ClassCastException. A missing key leaves the current value unchanged. Non-numeric text
        // in a number field throws NumberFormatException from parseInt.
        String startingRec = (String) response.get(ListerPanel.StartingRecord.getStaticServerKey());
        if (startingRec != null) {
            boollist.setStartingRecord(Integer.parseInt(startingRec));
        }

        String endingRec = (String) response.get(ListerPanel.EndingRecord.getStaticServerKey());
        if (endingRec != null) {
            boollist.setEndingRecord(Integer.parseInt(endingRec));
        }

        String useFieldLabel = (String) response.get(ListerPanel.UseFieldLabel.getStaticServerKey());
        if (useFieldLabel != null) {
            boollist.setUseFieldLabel(Boolean.parseBoolean(useFieldLabel));
        }

        String oneFieldPerLine = (String) response.get(ListerPanel.OneFieldPerLine.getStaticServerKey().toString());

        if (oneFieldPerLine != null) {
            boollist.setOneFieldPerLine(Boolean.parseBoolean(oneFieldPerLine));
        }

        String listBox = (String) response.get(ListerPanel.ListBox.getStaticServerKey());
        if (listBox != null) {
            boollist.setUseListBox(Boolean.parseBoolean(listBox));
        }

        String blankLines = (String) response.get(ListerPanel.BlankLines.getStaticServerKey());
        if (blankLines != null) {
            boollist.setBlankLines(Integer.parseInt(blankLines));
        }

        String fixfldDesc = (String) response.get(ListerPanel.FixfldDescriptions.getStaticServerKey());
        if (fixfldDesc != null) {
            boollist.setFixfldDescriptions(Boolean.parseBoolean(fixfldDesc));
        }

        String pageHeading = (String) response.get(ListerPanel.PageHeading.getStaticServerKey());
        if (pageHeading != null) {
            boollist.setPageHeading(pageHeading);
        }

        String titleCaps = (String) response.get(ListerPanel.TitleCaps.getStaticServerKey());
        if (titleCaps != null) {
            boollist.setTitleCaps(Boolean.parseBoolean(titleCaps));
        }

        String numberItems = (String) response.get(ListerPanel.NumberItems.getStaticServerKey());
        if (numberItems != null) {
            boollist.setNumberItems(Boolean.parseBoolean(numberItems));
        }

        String runInBackground = (String) response.get((new ListerPanel.RunInBackground()).getServerKey());
        // Unlike the other flags, this one is set even when its key is absent.
        // Boolean.parseBoolean(null) is false, so a missing key clears the flag.
        boollist.isRunInBackground = Boolean.parseBoolean(runInBackground);

        // Chars per line and lines per page keep whatever the list already held when their keys
        // are absent.
        String charsPerLine = (String) response.get("charsperline");
        if (charsPerLine != null) {
            boollist.setCharsPerLine(Integer.parseInt(charsPerLine));
        }
        String linesPerPage = (String) response.get("linesperpage");
        if (linesPerPage != null) {
            boollist.setLinesPerPage(Integer.parseInt(linesPerPage));
        }
        String paidInfo = (String) response.get("paid_info");
        if (paidInfo != null) {
            boollist.setPaidInfo(paidInfo);
        }


        // The spec is only rebuilt when the "listerspec" marker is present. The pairs are read
        // from index 0 upward and stop at the first index missing either key. Pairs ls_rectype0=a,
        // ls_field0=1, ls_rectype1=b, ls_field1=2 rebuild "a,1:b,2".
        String fldSpec = (String) response.get("listerspec");
        if (fldSpec != null) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; response.containsKey("ls_rectype" + i) && response.containsKey("ls_field" + i); i++) {
                if (i > 0) buf.append(":");
                // The rectype is appended as an Object through its toString, while the field value
                // is cast to String.
                buf.append(response.get("ls_rectype" + String.valueOf(i)));
                buf.append(",");
                buf.append((String) response.get("ls_field" + String.valueOf(i)));
            }
            // If no pairs are found the buffer stays empty, and the list keeps its previous spec
            // rather than being cleared.
            if (buf.length() > 0) {
                boollist.setFieldSpecListValue(buf.toString());
            }
        }

        return boollist;
    }

    /**
     * Puts the values of the saved list into the server request.
     *
     * @return the request, or <code>null</code> if either parameter is <code>null</code>.
     */
    public static milproto.Request
    convertBoolListToServer(milproto.Request req, boollist list) {

        // Reports to stderr and returns null if either the request or the list is null.
        if (req == null || list == null) {
            System.err.println("converting list: list is null");
            return null;
        }

        // These values go into the request as int and boolean values, not as the text form used by
        // createValueMap.
        req.put(ListerPanel.StartingRecord.getStaticServerKey(), list.getStartingRecord());
        req.put(ListerPanel.EndingRecord.getStaticServerKey(), list.getEndingRecord());
        req.put(ListerPanel.UseFieldLabel.getStaticServerKey(), list.getUseFieldLabel());
        req.put(ListerPanel.OneFieldPerLine.getStaticServerKey(), list.getOneFieldPerLine());
        req.put(ListerPanel.ListBox.getStaticServerKey(), list.getUseListBox());
        req.put(ListerPanel.BlankLines.getStaticServerKey(), list.getBlankLines());
        req.put(ListerPanel.FixfldDescriptions.getStaticServerKey(), list.getFixfldDescriptions());
        req.put(ListerPanel.PageHeading.getStaticServerKey(), list.getPageHeading());
        req.put(ListerPanel.TitleCaps.getStaticServerKey(), list.getTitleCaps());
        req.put(ListerPanel.NumberItems.getStaticServerKey(), list.getNumberItems());
        req.put((new ListerPanel.RunInBackground()).getServerKey(), list.isRunInBackground);


        // As in createValueMap, a line or page size of 0 or less is not sent at all.
        if (list.getCharsPerLine() > 0)
            req.put("charsperline", list.getCharsPerLine());
        if (list.getLinesPerPage() > 0)
            req.put("linesperpage", list.getLinesPerPage());
        // The spec is only sent when it is non-empty. The empty "listerspec" entry goes in first,
        // and then FieldSpecList writes the parsed pairs into the request.
        if (list.getFieldSpecListValue() != null && !list.getFieldSpecListValue().isEmpty()) {
            req.put("listerspec", "");
            FieldSpecList fldSpec =
                    new FieldSpecList(list.getFieldSpecListValue());
            fldSpec.store(req);
        }
        // Paid info is sent only when it is neither null nor empty.
        if (list.getPaidInfo() != null && !list.getPaidInfo().isEmpty())
            req.put("paid_fld_info", list.getPaidInfo());

        return req;
    }


}
