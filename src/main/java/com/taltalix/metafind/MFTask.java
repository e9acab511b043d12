/*
 * Turns string payloads from a search task into updates on an MFResult. Each payload is parsed
 * into a list by the list factory. A status payload sets the status message, the status code and a
 * one-time hit estimate from its first record. A record payload copies each record into the result
 * with a creation time stamp. The instruction ID and the module start and end flags are read
 * through package-level getters.
 */
package com.taltalix.metafind;

import com.edulib.ice.util.data.ICEDataException;
import com.edulib.ice.util.data.ICEInvalidListException;
import com.edulib.ice.util.data.ICEList;
import com.edulib.ice.util.data.ICEListFactory;
import com.edulib.ice.util.data.ICERecord;
import com.edulib.ice.util.data.xml.ICEXmlListFactory;
import com.edulib.ice.util.net.ICEConnect;
import com.edulib.muse.iii.message.MuseIIIOutputFactory;
import com.edulib.muse.iii.message.xml.MuseIIIXmlOutputFactory;

import org.apache.log4j.Logger;

public class MFTask {
   ICEConnect m_ICEConnect;
   //output factories
   MuseIIIOutputFactory m_MuseIIIOutputFactory = new MuseIIIXmlOutputFactory();
   ICEListFactory m_ListFactory = new ICEXmlListFactory();

   protected String m_sInstructionID = null;
   protected boolean m_bGotModuleEnd = false;
   protected boolean m_bGotModuleStart = false;

   private final static Logger mLog = Logger.getLogger(MFTask.class.getName());
   ICEConnect getICEConnect() {
      return m_ICEConnect;
   }

   boolean gotModuleStart() {
      return m_bGotModuleStart;
   }
   boolean gotModuleEnd() {
      return m_bGotModuleEnd;
   }
   String getInstructionID() {
      return m_sInstructionID;
   }

   /**
    * Only logs the total; the result is left unchanged.
    */
   protected void addCountToBean(MFResult result, String sData) {
      mLog.debug("adding total to bean: " + sData);
   }

   /**
    * Uses only the first record of the list; a payload that cannot be parsed into a list is logged
    * and ignored.
    */
   protected void addStatusToBean(MFResult result, String sData) {
      ICEList list = null;
      try {
         list = m_ListFactory.createList(sData);
      }catch(ICEInvalidListException e) {
         mLog.error("addStatusToBean " + e);
         return;
      }
      try {
         ICERecord record = list.getFirstRecord();
         String sMessage = record.getField("message");
         if(sMessage != null) {
            mLog.debug(sMessage);
            result.setStatusMessage(sMessage);
         }
         // -1 stands for an absent status field, which keeps the estimate branch below from
         // running.
         int nStatus = -1;
         String sStatus = record.getField("status");
         if(sStatus != null) {
            // A non-numeric status is not caught here; parseInt throws NumberFormatException out
            // of the method.
            nStatus = Integer.parseInt(sStatus);
            result.setStatus(nStatus);
         }
         if(nStatus == 100 || nStatus == 80) {
            String sEstimate = record.getField("estimate");
            if(sEstimate != null && sEstimate.length() > 0){
               int nEstimate = Integer.parseInt(record.getField("estimate"));
               // The first estimate wins: with status 80, estimate "250" and a result estimate of
               // 0, the estimate becomes 250, and a later estimate of 300 is ignored.
               if(result.getEstimate() == 0) {
                  result.setEstimate(nEstimate);
               }
            }
         }
      }
      catch(ICEDataException e) {
         mLog.error("addStatusToBean " + e.getMessage());
      }
   }

   /**
    * Logs each field name and its value for the record at debug level.
    */
   public static void printRecordFields(ICERecord record){
   	String[] s = record.getFieldNames();
	for (int j=0;j<s.length;j++){
		String sFieldName = s[j];
		mLog.debug("fieldName: " + sFieldName);
		mLog.debug("fieldValue: " + record.getField(sFieldName));
	}
   }

   protected void addRecordToBean(MFResult result, String sData) {
      ICEList list = null;
      try {
         list = m_ListFactory.createList(sData);
      }catch(ICEInvalidListException e) {
         mLog.error("addRecordToBean " + e);
         return;
      }

      mLog.debug(result.getResource() + "->got "  + list.getHits() + " records");

      // List records are numbered from 1, so index i maps to record i+1; with 3 hits, records 1, 2
      // and 3 are read.
      for(int i=0;i<list.getHits();i++) {
         try {
            ICERecord record = list.getRecord(i+1);
		
            long lTime = System.currentTimeMillis();
            String sTime = Long.toString(lTime);
            // Stamps each record with the current time in milliseconds, as a decimal string,
            // before it is added.
            record.setDateCreated(sTime);

            result.addRecord(record);
         }
         catch(ICEDataException e) {
            mLog.error("addRecordToBean " + e.getMessage());
         }
      }
   }

  public static String getVersion() { return "320.12"; }

}
