/*
 * Holds a hold status response table for one item record along with its creation time, and later
 * classifies it against a requested record ID.
 */
package com.taltalix;

import com.taltalix.record.RecordID;

import java.util.Date;
import java.util.Hashtable;

public class HoldStatusResponse
{
   public static final int VALID_RESP = 1;
   public static final int WRONG_RESP = 2;
   public static final int EXPIRED_RESP = 3;
    
   private final int RESPONSE_EXPIRATION_TIME = 5000; // 5 seconds
   
   private final Hashtable response;
   private final RecordID itemRecID;
   private final Date timestamp;
   
   public HoldStatusResponse(RecordID recid, Hashtable resp)
   {
      itemRecID = recid;
      response = resp;
      timestamp = new Date();
   }
   
   public int ValidateHoldStatusResponse(RecordID recID)
   {
      // Age is checked before the record ID, so a response older than 5000 milliseconds is expired
      // even for the matching item; one checked 6000 ms after creation returns EXPIRED_RESP.
      if( timestamp.getTime() + RESPONSE_EXPIRATION_TIME < (new Date()).getTime() ) {
         return EXPIRED_RESP;
      }
      else if( itemRecID != recID ) {
         return WRONG_RESP;
      }
      else {
         return VALID_RESP;
      }
   }
   
   public Hashtable getResponse() 
   {
      return response;
   }
 
}
