package com.taltalix.revfile;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.resources.StringsResource;
import com.taltalix.tagext.TableTagModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

/**
 * Table model for rev file listings that can add a leading checkbox column and build the sort
 * links for the column headers and the detail link for each row.
 */
public class RevFileTableTagModel extends TableTagModel {
    /**
     * Gets the table data as a Vector.
     * @return The table data as a Vector.
     */
    public Vector getDataVector() {
        return dataVector;
    }

    /**
     * Sets the table data as a Vector.
     * @param dataVec The table data as a Vector.
     */
    public void setDataVector(Vector dataVec) {
        this.dataVector = dataVec;
    }
    
    /**
     * Get the record numbers.
     * @return The record numbers.
     */
    public String[] getRecordNumbers() { return this.recordNumbers; }
    
    /**
     * Set the record numbers.
     * @param recordNums The record numbers.
     */
    public void setRecordNumbers(String recordNums[]) {
        this.recordNumbers = recordNums;
    }
    
     /**
      * Get the Revfile description.
      * @return The Revfile description
      */   
    public String getRevfDesc() { return this.RevfDesc; }
    
    /**
     * Set the Revfile description.
     * @param desc The Revfile description.
     */
    public void setRevfDesc(String desc) {
        this.RevfDesc = desc;
    }
    
    
    /**
     * Get the hidden column IDs.
     * @return The hidden column IDs.
     */
     public List getHiddenColumnIDs() { 
         return this.hiddenColIDs;
     }
    
    /**
     * Set the hidden column IDs.
     * @param hiddenIDs The hidden column IDs.
     */
    public void setHiddenColumnIDs(List hiddenIDs) {
        this.hiddenColIDs = hiddenIDs;
    }
    
    /**
     * Inserts a new first column into the display table holding a checkbox
     * for each row, whose value is the row's record number.
     */
    public void setCheckboxCol() {
        // Every column moves one place to the right, and column 0 becomes the checkbox. The record
        // numbers must have at least one entry per row, the header specs must be as long as the
        // headers, and each row must have at least as many cells as there are headers.
        Object[][] origData = getTableData();
        String[] recnums = getRecordNumbers();
        String[] origHeads = getColumnHeaders();
        String[] origHeadSpecs = getColumnHeaderSpecs();
                
        int cols = origHeads.length;
        int rows = origData.length;
        String[] newHeads = new String[cols + 1];
        String[] newHeadSpecs = new String[cols + 1];
        Object[][] newData = new Object[rows][cols + 1];
        newHeads[0] = "";
        // A null spec gives the checkbox column no sort key. Its header text is empty.
        newHeadSpecs[0] = null;
        for (int i = 1; i < cols + 1; i++) {
            newHeads[i] = origHeads[i - 1];
            newHeadSpecs[i] = origHeadSpecs[i - 1];
        }
        for (int i = 0; i < rows; i++) {
            // The record number goes inside a double-quoted attribute, so it is HTML-escaped. A
            // quote in it would otherwise end the value early. For example, a"b becomes a&quot;b.
            newData[i][0] = "<input type=\"checkbox\" name=\"ids\" value=\"" +
                    htmlEscape(recnums[i]) + "\">";
            for (int j = 1; j < cols + 1; j++) {
               newData[i][j] = origData[i][j - 1];
            }
        }
        setColumnHeaders(newHeads);
        setColumnHeaderSpecs(newHeadSpecs);
        setTableData(newData);
    }
    
    /**
     * One of the Bean setter methods. This method adds the links to the sort
     * column headers, and builds the detail link for each record, appending
     * the index of the record to the URL string.
     * @param revfName The name of the rev file.
     * @param sSortSpec The sort specification.
     * @param con The connection used to format messages.
     */
    public void setLinks(String revfName, String sSortSpec, MilAppConnection con){
        // Add the header links, then the table links.
        int rows = getTableData().length;
        // The column count is read from row 0, so the table needs at least one row.
        int cols = getTableData()[0].length;
        
        // Build the string array containing all of the links for the column header. 
        // Before doing this, check whether the string array containing the column 
        // header specs had been previously initialized.
        if(getColumnHeaderSpecs() != null) {
            String[] headerSpecs = getColumnHeaderSpecs();
            String[] headerLinks = new String[cols];
            String sortSpec;
            String origSort = this.getSortedColumn();
            // The loop starts at 1, so headerLinks[0] stays null. After setCheckboxCol, column 0
            // is the checkbox column, whose spec is null.
            for(int nCol = 1; nCol < cols; nCol++) {
                sortSpec = headerSpecs[nCol];
                // Clicking the sorted column reverses its order. If the current sort is "title",
                // the title header links to "-title". If it is "-title", the link goes to "title".
                // Other columns link to their plain spec.
                if(origSort != null) {
                    if (origSort.startsWith("-")
                            && origSort.substring(1).equals(sortSpec)) {
                        sortSpec = origSort.substring(1);
                    } else if (origSort.equals(sortSpec)) {
                        sortSpec = new StringBuffer("-").append(origSort).toString();
                    }
                }
                // The current start index is sent as offset, so a re-sort keeps the same page
                // position.
                headerLinks[nCol] = 
                        new StringBuffer("revFileContent.do?revfile=")
                            .append(urlEncode(revfName))
                            .append("&offset=").append(this.getStartIndex())
                           .append("&sort=").append(urlEncode(sortSpec)).toString();
            } 
            this.setColumnHeaderLinks (headerLinks);
        }

        // Generate the string array containing all the links for each item. 
        String[][] linkData = new String[rows][cols];
        // Row indexes continue from the start index. With a start of 50, the third row gets
        // index=52.
        int nIndex = this.getStartIndex();
        
        // Initialize all of the links to the empty string. This would include all 
        // the rows in the column containing the detail link.
        for(int nRow = 0; nRow < rows; nRow++) {
            for(int nCol = 0; nCol < cols; nCol++) {
                // Every cell starts as an empty string, so only linkCol ends up with a link.
                linkData[nRow][nCol] = "";
            }
        }
    
        // Define the column in which the links appear.
        int linkCol = 1;

        // Set up the common substring for the parameters of the links for
        // each item in the table. Add on the index of the record and the
        // record number for the item when looping through the rows.
        String sSubParams = 
	        new StringBuffer("&revfile=").append(urlEncode(revfName))
                .append("&offset=").append(this.getStartIndex()).toString();
        // Sort is added only when non-empty, so a blank sort spec adds no sort parameter.
        if(sSortSpec != null && sSortSpec.length() > 0) {
            sSubParams = 
                sSubParams.concat(new StringBuffer("&sort=")
                        .append(urlEncode(sSortSpec)).toString());
        } 

        // Finish building the string array, which contains all of the links, for
        // each item in the table.
        for(int nRow = 0; nRow < rows; nRow++) {
	    String recnum = urlEncode(getRecordNumbers()[nRow]);

            String sParams = 
                new StringBuffer("record=").append(recnum).append("&index=")
                .append(nIndex).append(sSubParams).toString(); 
            
            linkData[nRow][linkCol] = 
                new StringBuffer("getFundLocCopyForm.do?").append(sParams).toString();
            // An empty link cell would leave a link with no visible text. The cell is filled in
            // place with the formatted header name, for example "No Title" for a header "Title".
            if(getTableData()[nRow][linkCol] == null || 
                    getTableData()[nRow][linkCol].toString().length() == 0) {
                getTableData()[nRow][linkCol] =
		    StringsResource.Utils.format(con, "No %0", 
                    new Object [] {  getColumnHeaders()[linkCol] } );
            }
            nIndex++;
        }
        this.setTableDataLinks(linkData);            
    }   
    
    /**
     * One of the Bean setter methods. This method adds the links to the sort
     * column headers, and builds the detail link for each record, appending
     * the index of the record to the URL string.
     * @param revfName The name of the rev file.
     * @param sURLSearch The search in URL format.
     * @param sSortSpec The sort specification.
     * @param con The connection used to format messages.
     */
    public void setLinks(String revfName, String sURLSearch, String sSortSpec, MilAppConnection con) {
        // Add the header links, then the table links.
        int rows = getTableData().length;
        int cols = getTableData()[0].length;
        
        // Build the string array containing all of the links for the column header. 
        // Before doing this, check whether the string array containing the column 
        // header specs had been previously initialized.
        if(getColumnHeaderSpecs() != null) {
            String[] headerSpecs = getColumnHeaderSpecs();
            String[] headerLinks = new String[cols];
            String sortSpec;
            String origSort = this.getSortedColumn();
            for(int nCol = 1; nCol < cols; nCol++) {
                sortSpec = headerSpecs[nCol];
                if(origSort != null) {
                    if (origSort.startsWith("-")
                            && origSort.substring(1).equals(sortSpec)) {
                        sortSpec = origSort.substring(1);
                    } else if (origSort.equals(sortSpec)) {
                        sortSpec = new StringBuffer("-").append(origSort).toString();
                    }
                }
                // Same toggling as the other overload, but it targets the search action.
                // sURLSearch is appended without encoding, unlike the other values.
                headerLinks[nCol] = 
                        new StringBuffer("getSelListSearch.do?revfile=")
                            .append(urlEncode(revfName))
                            .append("&srch=").append(sURLSearch)
                            .append("&offset=").append(this.getStartIndex())
                            .append("&sort=").append(urlEncode(sortSpec)).toString();
            } 
            this.setColumnHeaderLinks (headerLinks);
        }

        // Generate the string array containing all the links for each item. 
        String[][] linkData = new String[rows][cols];
        int nIndex = this.getStartIndex();
        
        // Initialize all of the links to the empty string. This would include all 
        // the rows in the column containing the detail link.
        for(int nRow = 0; nRow < rows; nRow++) {
            for(int nCol = 0; nCol < cols; nCol++) {
                linkData[nRow][nCol] = "";
            }
        }
    
        // Define the column in which the links appear.
        int linkCol = 1;

        // Set up the common substring for the parameters of the links for
        // each item in the table. Add on the index of the record and the
        // record number for the item when looping through the rows.
        String sSubParams = 
	        new StringBuffer("&revfile=").append(urlEncode(revfName))
                .append("&srch=").append(sURLSearch).toString();
        if(sSortSpec != null && sSortSpec.length() > 0) {
            sSubParams = 
                sSubParams.concat(new StringBuffer("&sort=")
                        .append(urlEncode(sSortSpec)).toString());
        } 

        // Finish building the string array, which contains all of the links, for
        // each item in the table.
        for(int nRow = 0; nRow < rows; nRow++) {
	    String recnum = urlEncode(getRecordNumbers()[nRow]);

            String sParams = 
                new StringBuffer("record=").append(recnum).append("&index=")
                .append(nIndex).append(sSubParams).toString(); 
            
            linkData[nRow][linkCol] = 
                new StringBuffer("getFundLocCopyForm.do?").append(sParams).toString();
            if(getTableData()[nRow][linkCol] == null || 
                    getTableData()[nRow][linkCol].toString().length() == 0) {
                getTableData()[nRow][linkCol] =
		    StringsResource.Utils.format(con, "No %0", 
                    new Object [] {  getColumnHeaders()[linkCol] } );
            }
            nIndex++;
        }
        this.setTableDataLinks(linkData);            
    }   
    
    /**
     * Form-encodes a value as UTF-8: "a b&c" becomes "a+b%26c". Null comes back as null, which
     * StringBuffer.append writes as "null". Every Java platform must support UTF-8, so the catch
     * should not be reached.
     */
    private static String urlEncode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * Replaces the five characters that are special in HTML text and quoted attributes, for
     * example <b> becomes &lt;b&gt;. Null comes back as null, which string concatenation writes as
     * "null".
     */
    private static String htmlEscape(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private String RevfDesc;
    private String[] recordNumbers;
    private List hiddenColIDs;
    Vector dataVector;
}
