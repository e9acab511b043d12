/*
 * Wraps a stored digital item: it reads and writes the title and password variable fields, and
 * exposes the item's blobs and transaction log through the record's Attachments. Before the first
 * insert, create looks up the parent collection through getParentCollection to choose a starting
 * Status. changeStatus then writes the status code and change date and appends a STATUS_CHANGE
 * transaction. Before each save, update appends a STAFF_EDIT transaction. Status codes are plain
 * strings kept in fixed fields, and Status.getStatus maps them back to the shared constants.
 */
package com.taltalix.symposia;

import com.taltalix.AppContext;
import com.taltalix.common.fields.Attachment;
import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.datefield;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.user;

import java.util.List;

//=======================================================================
// class DigitalItemRecord

public
class    DigitalItemRecord
extends  WorkRec.Parent
{
   //---------------------------------------------
   // field constants

   // 041 submitter
   // 042 status code
   // 043 date of last status change
   public static final FieldSpec.Fix SUBMITTER_FLD     = FieldSpecFactory.getFix(41);
   public static final FieldSpec.Fix STATUS_FLD        = FieldSpecFactory.getFix(42);
   public static final FieldSpec.Fix STATUS_CHANGE_FLD = FieldSpecFactory.getFix(43);

   /**
    * Tags used with FieldUtils to find the title and password variable fields; both are chars, so
    * the password tag is the digit character, not the number one.
    */
   private static final char TITLE_TAG    = 't';
   private static final char PASSWORD_TAG = '1'; // chr(49)

   //---------------------------------------------
   // class DigitalItemRecord

   public
   DigitalItemRecord(  Object   creator
                     , RecordID recordID
                     )
   {
      super(creator, recordID);
   } // end constructor

   //---------------------------------------------
   // base-class overrides

   // called before inserting this rec into the data-store
   public synchronized 
   RecordStatus create(RecordBusyState busystate)
   {
      // This default stays when the item has no parent collection or when the collection requires
      // review.
      Status     status   = Status.SUBMITTED;
      RecordID   parentID = getParentCollection();

      // determine correct status from collection record
      if (parentID.getRecordNumber() > 0) {
         CollectionRecord collection;
         collection = (CollectionRecord) 
                       RecordManager.Utils.openRead( getManager()
                                                   , this
                                                   , parentID
                                                   );
         if (!collection.itemsRequireReview()) {
            status = Status.REVIEWED;
            if (!collection.itemsRequirePublish()) {
               status = Status.PUBLISHED;
            }
         }
         // The collection is only needed for its two flags, so it is closed as soon as the status
         // is decided.
         collection.close();
      }

      // set the status and add a status-change transaction
      String username  = AppContext.getAppContext().getLogin();
      String initials  = user.toDisplay(user.getCurrentUser().getInitials());
      changeStatus(status, username, initials);

      return super.create(busystate);
   }

   // called before updating data in the data-store
   public synchronized 
   RecordStatus update(RecordBusyState busystate)
   {
      // add a transaction
      DigitalItemTransaction 
         transaction = DigitalItemTransaction.Utils.createTransaction(DigitalItemTransaction.STAFF_EDIT);
      // Each save adds one more STAFF_EDIT entry carrying who made the edit; createTransaction
      // supplies its time and type.
      String username = AppContext.getAppContext().getLogin();
      String initials = user.toDisplay(user.getCurrentUser().getInitials());
      transaction.setUsername(username);
      transaction.setInitials(initials);
      // The one-argument form is used when adding; the read methods use the form with false and
      // check the result for null.
      Attachments attach = Attachments.getAttachments(getData());
      attach.addAttachment(transaction);

      return super.update(busystate);
   } // end update

   //---------------------------------------------

   public RecordID
   getParentCollection()
   {
      // Only the COLLECTION link at index 0 counts. A missing link becomes a COLLECTION id with
      // record number 0, which create treats as no parent, so this never returns null.
      RecordID id = LinkUtils.getLink(this, 0, RecordType.COLLECTION);
      if (id == null) {
         id = new RecordID(RecordType.COLLECTION, 0);
      }
      return id;
   } // end getParentCollection

   ////////////////////////////////////////////////////////////////////
   // 
   // Item Title Access
   //
   ////////////////////////////////////////////////////////////////////

   //-----------------------------------------------------------------
   // method canDelete

   public boolean canDelete(List errmsg) {
      // Deletion is always allowed, and errmsg is left untouched.
      return true;
   } //end canDelete

   //-----------------------------------------------------------------
   // method getItemTitle

   public String
   getItemTitle()
   {
      String  sTitle = null;

      // A missing title field yields null rather than an empty string.
      VarField title = FieldUtils.getVarField(this, TITLE_TAG);
      if (title != null) {
         sTitle = title.getContent();
      }

      return sTitle;
   } // end getItemTitle

   ////////////////////////////////////////////////////////////////////
   // 
   // Item Password Access
   //
   ////////////////////////////////////////////////////////////////////

   //-----------------------------------------------------------------
   // method getPassword

   public String
   getPassword()
   {
      String  sPassword = null;

      // A missing field yields null; hasPassword also treats empty content as no password.
      VarField password = FieldUtils.getVarField(this, PASSWORD_TAG);
      if (password != null) {
         sPassword = password.getContent();
      }

      return sPassword;
   } // end getPassword

   //-----------------------------------------------------------------
   // method setPassword

   public void
   setPassword(String sPassword)
   {
      VarField password = FieldUtils.getVarField(this, PASSWORD_TAG);

      // A null or empty password removes the field, so no empty password field is kept. A
      // non-empty one replaces the content of the existing field or inserts a new field.
      if (sPassword != null && sPassword.length() > 0) {
         if (password != null) {
            FieldUtils.setContent(password, sPassword);
         } else {
            FieldUtils.insertField(this, FieldSpecFactory.getVar(PASSWORD_TAG, sPassword));
         }
      } else {
         if (password != null) {
            FieldUtils.removeField(password);
         }
      }
   } // end setPassword

   //-----------------------------------------------------------------
   // method hasPassword

   public boolean
   hasPassword()
   {
      String sPassword = getPassword();
      return (sPassword != null && sPassword.length() > 0);
   } // hasPassword

   ////////////////////////////////////////////////////////////////////
   // 
   // Item Blob Access
   //
   ////////////////////////////////////////////////////////////////////

   //-----------------------------------------------------------------
   // method getBlobCount

   public int
   getBlobCount()
   {
      int cnt = 0;

      // Only BLOB attachments are counted; a record with no attachment set reports 0.
      Attachments attach = Attachments.getAttachments(getData(), false);
      if (attach != null) {
         cnt = attach.size(Attachment.Type.BLOB);
      }

      return cnt;
   } // end getBlobCount

   //-----------------------------------------------------------------
   // method getBlobAt

   public DigitalItemBlob
   getBlobAt(int pos)
   {
      DigitalItemBlob blob = null;

      Attachments attach = Attachments.getAttachments(getData(), false);
      // pos indexes BLOB attachments only, since the bound uses the BLOB count. Negative or
      // too-large positions return null instead of throwing.
      if (attach != null && pos >= 0 && pos < attach.size(Attachment.Type.BLOB)) {
         blob = (DigitalItemBlob) attach.getAttachment(Attachment.Type.BLOB, pos);
      }
      return blob;
   } // getBlobAt

   //-----------------------------------------------------------------
   // method getBlob

   public DigitalItemBlob
   getBlob()
   {
      // Returns the first blob, or null when the item has none.
      return getBlobAt(0);
   } // getBlob

   //-----------------------------------------------------------------
   // method addBlob

   public void
   addBlob(DigitalItemBlob blob)
   {
      Attachments attach = Attachments.getAttachments(getData());
      attach.addAttachment(blob);
   } // addBlob

   //-----------------------------------------------------------------
   // method removeBlob

   public boolean
   removeBlob(DigitalItemBlob blob)
   {
      boolean rc = false;

      Attachments attach = Attachments.getAttachments(getData(), false);
      // The result is true whenever the record has an attachment set, whether or not blob was
      // among its attachments.
      if (attach != null) {
         attach.removeAttachment(blob);
         rc = true;
      }
      return rc;
   } // end removeBlob

   ////////////////////////////////////////////////////////////////////
   // 
   // Transaction Access
   //
   ////////////////////////////////////////////////////////////////////

   //-----------------------------------------------------------------
   // method getTransactionCount

   public int
   getTransactionCount()
   {
      int cnt = 0;

      // Counts only TRANSACTION attachments, the log filled by create, update and changeStatus; it
      // is 0 when there is no attachment set.
      Attachments attach = Attachments.getAttachments(getData(), false);
      if (attach != null) {
         cnt = attach.size(Attachment.Type.TRANSACTION);
      }

      return cnt;
   } // end getTransactionCount

   //-----------------------------------------------------------------
   // method getTransactionAt

   public DigitalItemTransaction
   getTransactionAt(int pos)
   {
      DigitalItemTransaction transaction = null;

      Attachments attach = Attachments.getAttachments(getData(), false);
      // pos indexes transactions only; out-of-range positions return null.
      if (attach != null && pos >= 0 && pos < attach.size(Attachment.Type.TRANSACTION)) {
         transaction = (DigitalItemTransaction) attach.getAttachment(Attachment.Type.TRANSACTION, pos);
      }
      return transaction;
   } // getTransactionAt

   //-----------------------------------------------------------------
   // method changeStatus

   public void
   changeStatus(  Status status
               ,  String username
               ,  String initials)
   {
      // Without a status field nothing changes: the change date and the transaction are skipped as
      // well.
      FixField fld = FieldUtils.getFixField(this, STATUS_FLD);
      if (fld == null) return;
      FieldUtils.setContent(fld, status.getCode());

      // The change date is set only if its field exists, but the transaction is added either way.
      fld = FieldUtils.getFixField(this, STATUS_CHANGE_FLD);
      if (fld != null) {
         FieldUtils.setData(fld, datefield.getDateFromServer());
      }

      DigitalItemTransaction 
         transaction = DigitalItemTransaction.Utils.createTransaction(DigitalItemTransaction.STATUS_CHANGE);
      transaction.setUsername(username);
      transaction.setInitials(initials);
      // The Status object itself is stored. DigitalItemTransaction.writeFields writes its code,
      // and parsing maps that code back through getStatus.
      transaction.setValue(status);
      Attachments attach = Attachments.getAttachments(getData());
      attach.addAttachment(transaction);
   } // end changeStatus

   //-----------------------------------------------------------------
   // class Status

   // Status change type.
   public
   static
   class    Status
   {
      /**
       * These codes are what the status field holds; each must be unique so that getStatus returns
       * the right constant.
       */
      public static final Status SUBMITTED          = new Status("s");
      public static final Status REVIEWED           = new Status("r");
      public static final Status PUBLISHED          = new Status("p");
      public static final Status REVIEWER_REJECTED  = new Status("j");
      public static final Status PUBLISHER_REJECTED = new Status("k");
      public static final Status REMOVED            = new Status("x");

      /**
       * This is the lookup table for getStatus. A new constant must be listed here too, or its
       * code maps to a fresh instance that is not shared.
       */
      private static final 
      Status[] ALL_STATUSES = {  SUBMITTED
                              ,  REVIEWED
                              ,  PUBLISHED
                              ,  REVIEWER_REJECTED
                              ,  PUBLISHER_REJECTED
                              ,  REMOVED
                              };

      private String im_sCode;

      private Status(String code)
      {
         im_sCode = code;
      } // end constructor

      public String
      getCode()
      {
         return im_sCode;
      } // end getCode

      public static Status
      getStatus(String code)
      {
         // Unknown codes, null included, yield a new Status carrying that code, so the result is
         // never null but fails == comparisons against the constants. Example: "r" returns
         // REVIEWED, while "z" returns a new Status with code "z".
         Status rc = null;
         for (int x = 0; x < ALL_STATUSES.length; x++) {
            if (ALL_STATUSES[x].getCode().equals(code)) {
               rc = ALL_STATUSES[x];
               break;
            }
         }
         if (null == rc) {
            rc = new Status(code);
         }
         return rc;
      } // end getStatus

   } // end class Status

}
//end class DigitalItemRecord
//-----------------------------------------------------------------
//-----------------------------------------------------------------
//-----------------------------------------------------------------
