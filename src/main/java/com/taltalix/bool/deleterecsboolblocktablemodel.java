/*
 * Table model that loads the records of a review file from the server in pages and shows each as a
 * row with an index, a record name and a title. The cached base model calls createData for a slice
 * of rows. That fetches the record strings for the slice, wraps each in a boolblock, asks the
 * server for one summary field per record type and stores the row number and title in each block.
 * The row count is fetched once, in the constructor. Adding and deleting send the change to the
 * server first and touch the local rows only if the status is ok.
 */
package com.taltalix.bool;

import com.taltalix.iiicachedtablemodel;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class deleterecsboolblocktablemodel extends iiicachedtablemodel{
	public static final String INDEX = "    ";
	public static final String RECORD_NUMBER = milstring.getInstance().getString("Record");
	public static final String RECORD_SUMMARY = milstring.getInstance().getString("Description");
	public static final String[] ORDERED_CAPTIONS =
			{ INDEX, RECORD_NUMBER, RECORD_SUMMARY };
	private int m_nRecords;
	private boolfile m_BoolFile;
	public deleterecsboolblocktablemodel(boolfile boolFile){
		java.lang.Thread.currentThread().dumpStack();
		m_BoolFile=boolFile;
		// This call must come after m_BoolFile is assigned, because getCountFromServer returns 0
		// for a null file.
		super.setNumberObjects(getCountFromServer());
	}
	public Vector getDataFromServer(int startTable,int endExclusiveTable,String timeStamp) {
		@SuppressWarnings("unused")
		String[][] summaries = new String[endExclusiveTable - startTable][];
		// Table rows are zero-based and end-exclusive, while the server range is one-based and
		// inclusive: startTable 0 and endExclusiveTable 10 become server records 1 to 10, which
		// are table rows 0 to 9.
		int serverStartInclusive = startTable + 1;
		int serverStopInclusive = endExclusiveTable + 1 - 1;
		List sRecIDs=milstdprotocol.listReviewFileRecords(m_BoolFile, serverStartInclusive, serverStopInclusive);
        if(sRecIDs!=null){
        	int index = 0;
			//returned sRecIDs is a list of String, convert to blocks and record ID strings
        	Vector blocks = new Vector(sRecIDs.size());
        	// blocks and recIDs are filled in the same order, so one rowIndex addresses both in
        	// the loop below.
        	Vector recIDs = new Vector(sRecIDs.size());
        	Iterator recIter = sRecIDs.iterator();
            while (recIter.hasNext()){
            	boolblock b = new boolblock((String) recIter.next());
            	blocks.add(b);
            	recIDs.add(b.getRecordID().toString());
            }
            // Each record type maps to a one-element list naming the field the server returns as
            // the summary; BIB, ORDER, CHECKIN, ITEM and LICENSE share the same list instance.
            Map response,tagMap = new HashMap(5);
            List tags = Collections.singletonList("@t");
            tagMap.put(RecordType.BIB, tags);
            tagMap.put(RecordType.ORDER, tags);
            tagMap.put(RecordType.CHECKIN, tags);
            tagMap.put(RecordType.ITEM, tags);
            tagMap.put(RecordType.AUTHORITY, Collections.singletonList("@t"));
            tagMap.put(RecordType.COURSE, Collections.singletonList("r"));
            tagMap.put(RecordType.PATRON, Collections.singletonList("n"));
            tagMap.put(RecordType.VENDOR, Collections.singletonList(String.valueOf('t')));
            tagMap.put(RecordType.ERM, Collections.singletonList("t"));
            tagMap.put(RecordType.LICENSE, tags);
            tagMap.put(RecordType.INVOICE, Collections.singletonList("n"));
            tagMap.put(RecordType.PROGRAM, Collections.singletonList(String.valueOf('n')));
            tagMap.put(RecordType.SECTION, Collections.singletonList("@n"));
            response = milstdprotocol.getRecordSummary(recIDs, tagMap);
            // rowNumber holds the absolute table row, so each block's index matches its place in
            // the whole table. A record with an empty summary keeps no title.
            for (int rowIndex = 0, rowNumber = startTable; rowIndex < recIDs.size(); ++rowIndex, ++rowNumber) {
	            boolblock b;
            	String reckey = (String) recIDs.elementAt(rowIndex);
                // The response is keyed by the same ID strings that were sent in recIDs.
                Vector recdata = (Vector)response.get(reckey);
                b = (boolblock) blocks.get(rowIndex);
                b.setIndex(rowNumber);
                if (recdata.size()>0){
                	b.setBibTitle((String) recdata.elementAt(0));
                }
            }
            return blocks;
        }else{
        	// A null list yields an empty Vector rather than null, so the slice simply has no
        	// blocks.
        	String msg="deleterecsboolblocktablemodel:getDataFromServer did not receive an ok status from the server";
        	System.out.println(msg);
        	com.taltalix.iiilog.sysprint(msg);
        	return new Vector();
        }
	}
	public int getCountFromServer() {
		if ( m_BoolFile == null ) return 0;
		int cnt = milstdprotocol.getReviewFileRecordCount(m_BoolFile);
		// A negative count marks a failed request; it is logged and treated as an empty table.
		if(cnt<0){
        	String msg=this.getClass().getName()+"getReviewFileRecordCount did not receive an ok status from the server";
        	System.err.println(msg);
        	com.taltalix.iiilog.sysprint(msg);
			return 0;
		}
		return cnt;
	}
  /**
   * Send add record request to server
   * @param rec record to add
   * @param parent component for the error dialog, or null for none
   * @return true if successful
   */
  public boolean sendAddBoolRecordToServer(RecordID rec,Component parent) {
	  // The range is the record type followed directly by the record number, joined as a string.
	  String sRange=""+rec.getRecordType()+rec.getRecordNumber();
	  Map response=milstdprotocol.addRecordsToReviewFile(m_BoolFile, sRange);
	  String status=(String)response.get("status");
	  // Only the exact status "ok" counts as success; a missing status is a failure.
	  if(status!=null&&status.equals("ok")){
		  return true;
	  }
	  // With a null parent, a failure shows no dialog and is reported only by the false return.
	  if(parent!=null){
		  String message=(String)response.get("message");
		  reportError(parent,message);
	  }
	  return false;
  }
  public boolean sendDeleteBoolBlockToServer(String sRange,Component parent) {
	  Map response=milstdprotocol.removeRecordsFromReviewFile(m_BoolFile, sRange);
	  String status=(String)response.get("status");
	  if(status!=null&&status.equals("ok")){
		  return true;
	  }
	  if(parent!=null){
		  String message=(String)response.get("message");
		  reportError(parent,message);
	  }
	  return false;
  }
	public void addRow(RecordID rec,Component parent) {
		if (this.sendAddBoolRecordToServer(rec,parent)){
			addNewRow();
		  }
	}
	public void deleteRow(int[] rows,Component parent) {
		int[] dataIndexes = new int[rows.length];
		for(int i=0;i<rows.length;i++){
			// Each view row is mapped to its data index and then raised by 1 to match the
			// one-based server numbering used in getDataFromServer.
			dataIndexes[i]=getIndexForRow(rows[i])+1;
		}
		String sRanges=convertToRange(dataIndexes);
		if (sendDeleteBoolBlockToServer(sRanges,parent)){
			// Local rows are removed only after the server accepts the delete, so the cache stays
			// in step with the file.
			super.deleteRow(rows);
		}
	}
	public static String convertToRange(int[] rows)
	{
		  // An empty array returns "" before rows[0] is read.
		  StringBuffer RangeBuffer = new StringBuffer();
		 // special case
		  if ( rows.length == 0 ) return "";

		  int start, end;
		  // This sorts the caller's array in place.
		  java.util.Arrays.sort( rows );
		  start = end = rows[ 0 ];
		  RangeBuffer.append(start);
		  // Runs of consecutive numbers collapse to a dash: [5,1,2,3,7,8] sorts to [1,2,3,5,7,8]
		  // and gives "1-3,5,7-8".
		  for( int i = 1; i < rows.length; i++ )
		  {
			  end++;
			  if ( end != rows[ i ] )
			  {
				  	if (start!=end-1){
				  		RangeBuffer.append('-');
				  		RangeBuffer.append(end-1);
				  	}
				  	RangeBuffer.append(',');
				  	RangeBuffer.append(rows[ i ]);
				  	start = end = rows[ i ];
			  }
		  }
		  // This closes the last run; a lone final value leaves start equal to end and gets no
		  // dash.
		  if (start!=end){
		      RangeBuffer.append('-');
		      RangeBuffer.append(end);
		  }

		  return RangeBuffer.toString();
	}
    @Override
	public Object getFieldDataFromObject(Object o,String captionString) {
		boolblock b = (boolblock) o;
		if ( captionString.equals(INDEX) )
			return new String(""+(b.getIndex()+1));
		if ( captionString.equals(RECORD_NUMBER) )
			return b.getRecordID().getName();
		if ( captionString.equals(RECORD_SUMMARY) )
			return b.getBibTitle();
		return null;
	}
    @Override
	public Class getColumnClass(int col) {
		return String.class;
	}
    @Override
	public String[] getOrderedCaptions(){
		return ORDERED_CAPTIONS;
	}
    @Override
	public int getExpectedNumberObjects() {
		return 0;
	}
    @Override
	public Vector createData(int startTable,int endExclusiveTable,String timeStamp) { return getDataFromServer(startTable, endExclusiveTable, timeStamp); }
    @Override
	public int[] getIndexesNeedingRefresh() { return null; }
    @Override
	public int getWeight(String captionString) {
		// The weights are 2, 8 and 24 for index, record and description, and any other caption
		// falls back to 2.
		if ( captionString.equals(INDEX) )
			return 2;
		if ( captionString.equals(RECORD_NUMBER) )
			return 8;
		if ( captionString.equals(RECORD_SUMMARY) )
			return 24;
		return 2;
	}
	
	protected void reportError(Component parent,String sMessage){
		 milstring ms = milstring.getInstance();
		 milmsgbox msgbox=new milmsgbox(ms.getString("WARNING"));
		 // The server's message is itself passed through milstring.getString before it is shown.
		 msgbox.addMessage(ms.getString(sMessage));
		 msgbox.showDialog(parent);
	  }
}
