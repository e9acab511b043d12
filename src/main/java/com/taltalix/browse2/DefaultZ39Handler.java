/*
 * Builds a work record from a list of Z39 field strings and fires it to the parent browser as a
 * record event. createRecord reads the record type from the "@record_id=" field, then stamps the
 * document with the update type, record number, suffix, server and database names held by the
 * setters, plus flags derived from the parent's browse mode. recordAction answers the edit
 * window's events: some IDs save the new record through RecordUtils and hand it back to the
 * parent, others only tear down. cleanup drops the parent reference, so the setters and
 * createRecord must run before that.
 */
package com.taltalix.browse2;

import com.taltalix.browse;
import com.taltalix.editrec;
import com.taltalix.iiidialog;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.util.List;

public class DefaultZ39Handler
   implements recordlistener, Z39Handler
{
   private browse im_Parent    = null;
   private iiidialog      im_Dialog = null;
   private editrec            im_NewRec = null;
   private boolean            im_bUpdateTypeOCLC = false;
   private String             im_sRecnum = "";
   private String             im_sSuffix;
   private String             im_sServerName = "";
   private String             im_sDbName = "";
   
   public DefaultZ39Handler( browse parent )
   {
      im_Parent = parent;
   }
   
   @Override
   public void processZ39Record( List<String> fields, browse parent )
   {
      // The event is raised on the parent passed in, but createRecord builds the record and reads
      // the mode from the parent given to the constructor.
      recordevent evt = new recordevent(parent, 0,
                                        (WorkRec)null,
                                        createRecord(fields));
      parent.fireRecordEvent(evt);
   }
   
   public WorkRec createRecord(List<String> fields)
   {
      String  sRectype  = "";
      String  sTarget   = "@record_id=";
      String  sFf30     = "30:";
      boolean targetFlag = false;
      boolean ff30Flag = false;
      
      
      // The scan stops as soon as both a record-id field and a "30:" field have been seen. For
      // example, in ["@record_id=b1", "30: x ", "40:y"] it stops at index 1 and never looks at
      // "40:y".
      for (int i = 0; i < fields.size(); i++) {
         if (fields.get(i).startsWith(sTarget)) {
            // Only the single character after the prefix is taken, so "@record_id=b123" gives "b".
            // The field must carry at least one character after the prefix, or substring throws.
            sRectype = fields.get(i).substring(sTarget.length(),
                                               sTarget.length() + 1);
            targetFlag = true;
         }
         if (fields.get(i).startsWith(sFf30)) { 
        	 // The trimmed value is written back into the caller's list, which therefore must be
        	 // modifiable. The trimmed list is what getWorkRec later receives.
        	 fields.set(i, fields.get(i).trim());
        	 ff30Flag = true;
         }
         if(targetFlag && ff30Flag) {
        	 break;
         }
      }
      
      WorkRec workrec = 
         RecordUtils.getWorkRec(im_Parent, RecordType.getRecordType(sRectype), fields,WorkRec.Op.WRITE);
      
      Boolean uptype = new Boolean(im_bUpdateTypeOCLC);
      
      // remote_mode is true only in REMOTE mode, and innauth_mode is true in either INNAUTH or
      // INNVIEW mode.
      BrowseMode currentMode = im_Parent.getMode(); 
      Boolean remote_mode = new Boolean(currentMode == BrowseMode.REMOTE);
      Boolean innauth_mode = new Boolean(currentMode == BrowseMode.INNAUTH || currentMode == BrowseMode.INNVIEW);
      
      workrec.getDocument().putProperty("update_type", uptype);
      workrec.getDocument().putProperty("z39recnum", im_sRecnum);
      workrec.getDocument().putProperty("z39suffix", im_sSuffix);
      workrec.getDocument().putProperty("remote_mode", remote_mode);
      workrec.getDocument().putProperty("innauth_mode", innauth_mode);
      workrec.getDocument().putProperty("server_name", im_sServerName);
      workrec.getDocument().putProperty("database_name", im_sDbName);
            
      return workrec;
   }
   
   @Override
   public void recordAction( recordevent e )
   {
      // IDs 0, 7 and 26 save and then clean up, IDs 4 and 27 only clean up, and any other ID is
      // ignored with the handler left intact.
      switch(e.getID())
      {
         case 0:
         case 7:
         case 26:
         {
            WorkRec rec = im_NewRec.getRecord();
            if ( rec != null ) {
               rec.setBusyState( WorkRec.BusyState.LEAVEBUSY );
               // The record goes back to the parent only when RecordUtils.createRecord returns 0;
               // either way, cleanup follows.
               if ( RecordUtils.createRecord( rec, im_Parent ) == 0 ) {
                  im_Parent.useZ39Record( rec, true );
               }
            }
            cleanup();
            break;
         }
         case 4:
         case 27:
         {
            cleanup();
            break;
         }
      }
   }
   
   private void cleanup()
   {
      if ( im_NewRec != null ) {
         im_NewRec.removeRecordListener(this);
         im_NewRec.prepareForGc();
      }
      if ( im_Dialog != null ) {
         im_Dialog.setVisible( false );
         im_Dialog.removeWindowListener(im_NewRec);
         im_Dialog.clear();
      }
      
      im_NewRec = null;
      im_Dialog = null;
      // Once the parent is nulled, this handler cannot build further records, because createRecord
      // calls getMode on the stored parent.
      im_Parent = null;
   }
   
   @Override
   public void setUpdateType(boolean b)
   {
      im_bUpdateTypeOCLC = b;
   }

   @Override
   public void setRecnum(String recnum)
   {
      im_sRecnum = recnum;
   }
   
   @Override
   public void setSuffix(String s)
   {
      im_sSuffix = s;
   }
   
   @Override
   public void setServerName(String serverName)
   {
      im_sServerName = serverName;
   }
   
   @Override
   public void setDatabaseName(String dbName)
   {
      im_sDbName = dbName;
   }
}
