/*
 * Models one entry in a digital item's history log (time, member, user, initials, type and value)
 * and stores it as an attachment. writeFields turns an entry into a single delimited text field,
 * and the private History list reverses this. Its parseFields strips the tag and occurrence prefix
 * of each stored field, and createAttachment rebuilds the entry from the remaining subfields. Type
 * lists the known transaction kinds, and Utils creates time-stamped entries and reads them back
 * from any Record's attachments.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.Attachment;
import com.taltalix.common.fields.AttachmentList;
import com.taltalix.common.fields.Attachments;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.mildataprotocol;
import com.taltalix.record.RecordID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//=======================================================================
// class DigitalItemTransaction

public
class    DigitalItemTransaction
implements Attachment
{
   ////////////////////////////////////////////////////////////////////
   // 
   // Field Tags and Constants
   //
   ////////////////////////////////////////////////////////////////////
   private String                  when;
   /**
    * Member is kept as text and turned into a RecordID only on demand by getMemberID.
    */
   private String                  member;
   private String                  username;
   private String                  initials;
   private Type                    type;
   /**
    * For STATUS_CHANGE entries this holds a DigitalItemRecord.Status. For any other type, a parsed
    * entry holds the raw string.
    */
   private Object                  value;

   /**
    * Each tag is written just before its subfield value; when is written as the untagged first
    * subfield.
    */
   private static final char WHEN_TAG     = 'a';
   private static final char MEMBER_TAG   = 'b';
   private static final char USERNAME_TAG = 'c';
   private static final char INITIALS_TAG = 'd';
   private static final char TYPE_TAG     = 'e';
   private static final char VALUE_TAG    = 'f';


   /**
    * The owning attachment set, as given through setAttachments.
    */
   private Attachments      m_attachments;

   ////////////////////////////////////////////////////////////////////
   //
   // Methods
   //
   ////////////////////////////////////////////////////////////////////
   
   //-----------------------------------------------------------------
   // method getWhen
   
   public String
   getWhen()
   {
      return when;
   }

   //-----------------------------------------------------------------
   // method setWhen
   
   public void
   setWhen(String s)
   {
      when = s;
   }

   //-----------------------------------------------------------------
   // method getMember

   public String
   getMember()
   {
      return member;
   }

   //-----------------------------------------------------------------
   // method setMember
   
   public void
   setMember(String s)
   {
      member = s;
   }
   
   //-----------------------------------------------------------------
   // method getUsername
   
   public String
   getUsername()
   {
      return username;
   }
   
   //-----------------------------------------------------------------
   // method setUsername
   
   public void
   setUsername(String s)
   {
      username = s;
   }
   
   //-----------------------------------------------------------------
   // method getInitials
   
   public String
   getInitials()
   {
      return initials;
   }
   
   //-----------------------------------------------------------------
   // method setInitials
   
   public void
   setInitials(String s)
   {
      initials = s;
   }
   
   //-----------------------------------------------------------------
   // method getType
   
   public Type
   getType()
   {
      return type;
   }
   
   //-----------------------------------------------------------------
   // method setType
   
   public void
   setType(Type t)
   {
      type = t;
   }

   //-----------------------------------------------------------------
   // method getValue
   
   public Object
   getValue()
   {
      return value;
   }
   
   //-----------------------------------------------------------------
   // method setValue
   
   public void
   setValue(Object obj)
   {
      value = obj;
   }
   
   //-----------------------------------------------------------------
   // method getMemberID

   public RecordID
   getMemberID(ApplicationContext appContext)
   {
      String s = getMember();
      // Null or empty member text yields null instead of an id.
      if (s != null && s.length() != 0) {
         return RecordID.Utils.createID(appContext, s);
      } else {
         return null;
      }
   } // end getMemberID

   ////////////////////////////////////////////////////////////////////
   //
   // Attachment Implementation
   //
   ////////////////////////////////////////////////////////////////////

   //---------------------------------------------
   // method getAttachmentType

   public Attachment.Type
   getAttachmentType()
   {
      // The tag of this fixed type starts each field written by writeFields.
      return Attachment.Type.TRANSACTION;
   } // end getAttachmentType

   //---------------------------------------------
   // method getAttachments

   public Attachments
   getAttachments()
   {
      return m_attachments;
   } // end getAttachments

   //---------------------------------------------
   // method setAttachments

   public void
   setAttachments(Attachments attachments)
   {
      m_attachments = attachments;
   } // end setAttachments

   //---------------------------------------------
   // method writeFields

   private static final char DELIMITER           = ':';
   /**
    * Separates the subfields after the prefix. History splits on it, so member, user, initials and
    * value text must not contain it, or the remainder would be read as another subfield.
    */
   private static final char SUBFIELD_DELIMITER  = '|';

   public void
   writeFields(  int   id
               , List  fldList
               )
   {
      // Builds "<tag>:<id>:<when>" followed by one tagged subfield for each non-null property, in
      // the order member, username, initials, type, value. Example: id 2, when W, username abc,
      // type STATUS_CHANGE and value REVIEWED give "<tag>:2:W|cabc|e1|fr".
      StringBuffer buf = new StringBuffer();

      //------------------------------------------
      // transaction control field

      buf.append( getAttachmentType().getTag());
      buf.append( DELIMITER);
      buf.append( id);
      buf.append( DELIMITER);

      //------------------------------------------
      // append transaction subfields


      buf.append( this.getWhen());

      if (this.getMember() != null) {
         buf.append( SUBFIELD_DELIMITER);
         buf.append( MEMBER_TAG);           
         buf.append( this.getMember());
      }

      if (this.getUsername() != null) {
         buf.append( SUBFIELD_DELIMITER);
         buf.append( USERNAME_TAG);           
         buf.append( this.getUsername());
      }

      if (this.getInitials() != null) {
         buf.append( SUBFIELD_DELIMITER);
         buf.append( INITIALS_TAG);           
         buf.append( this.getInitials());
      }

      // Type must be written before value: createAttachment reads subfields in order and decides
      // how to parse the value from the type already set.
      if (this.getType() != null) {
         buf.append( SUBFIELD_DELIMITER);
         buf.append( TYPE_TAG);           
         buf.append( this.getType().getCode());
      }

      if (this.getValue() != null) {
         buf.append( SUBFIELD_DELIMITER);
         buf.append( VALUE_TAG);
         // A status is written as its code so that getStatus can restore it; any other value uses
         // its string form.
         if (this.getValue() instanceof DigitalItemRecord.Status) {
            buf.append(((DigitalItemRecord.Status) this.getValue()).getCode());
         } else {
            buf.append( this.getValue());
         }
      }

      // Exactly one field is appended per entry; id becomes the occurrence number that parseFields
      // skips.
      fldList.add(buf.toString());
      return;
   }   // end writeFields

   //---------------------------------------------
   // method createAttachmentList

   public static AttachmentList
   createAttachmentList(Attachments attach)
   {
      // Returns the list that reads transactions back from stored fields.
      return new History(attach);
   }
   
   //---------------------------------------------
   // class History
   
   private static
   class    History
   extends  AttachmentList
   {
      //------------------------------------------
      // class History

      protected
      History(Attachments attach)
      {
         super(attach);
      }
   
      //------------------------------------------
      // methods of AttachmentList

      public Attachment.Type
      getType()
      {
         return Attachment.Type.TRANSACTION;
      }
   
      //------------------------------------------
      // base class overrides

      // Parse the transaction fields and interpret each as a transaction
      // attachment; fields without tag or occurrence number are skipped.
      protected List
      parseFields(List fldList)
      {
         // Example: "<tag>:4:W|cabc" has its "<tag>:4:" prefix removed, and "W|cabc" is passed on
         // to createAttachment.
         List  list = new ArrayList();
         String line;      // line from fldList
         int start;
         int end;
         int cnt = fldList.size();
         
         for (int x = 0; x < cnt; x++) {
            line = (String) fldList.get(x);
            start = 0;
            end = line.indexOf(DELIMITER, start);
            // A field missing either delimiter is reported and dropped, and the remaining fields
            // still parse.
            if (end < 0) {
                parseError("no tag specified in field " + x);
                continue;
            }
            start = end + 1;
            end = line.indexOf(DELIMITER, start);
            if (end < 0) {
                parseError("no occ. # specified in field " + x);
                continue;
            }
            // Only the first two delimiters are consumed, so any later colon stays in the payload.
            line = line.substring(end + 1);
            list.add(createAttachment(Collections.singletonList(line)));
         }
         return list;
      }
      
      private static void
      parseError(String message) {
         // Parse errors only go to standard error; callers see a shorter list, not an exception.
         System.err.println(   "DigitalItemTransaction.History.parseFields():"
                            +  message
                          );
      }

      // Does nothing; transactions write their own fields.
      protected void
      writeFields(  int   id
                 ,  List  data 
                 ,  List  fldList
                 )
      {
      }

      // Parse a single field and interpret it as a transaction.
      protected Attachment
      createAttachment(List data)
      {
         DigitalItemTransaction transaction = new DigitalItemTransaction();

         // The bar is escaped because split takes a regular expression, in which a bare bar means
         // alternation. Trailing empty subfields are discarded by split.
         String[] fields = ((String) data.get(0)).split("\\|");

         // fields[0] is the date
         transaction.setWhen(fields[0]);
         
         String sField;
         String sValue;
         // Subfields with no value after their tag are skipped. Unknown tags fall through the
         // switch without effect, so later subfields are still read.
         for (int x = 1; x < fields.length; x++) {
            sField = fields[x];
            if (sField.length() < 2) {
               continue;
            }
            sValue = sField.substring(1);
            switch (sField.charAt(0)) {
               case MEMBER_TAG    : transaction.setMember(sValue);             break;
               case USERNAME_TAG  : transaction.setUsername(sValue);           break;
               case INITIALS_TAG  : transaction.setInitials(sValue);           break;
               case TYPE_TAG      : transaction.setType(DigitalItemTransaction.Type.getType(sValue)); break;
               // This depends on the type subfield coming first. For code "1", getType returns the
               // shared STATUS_CHANGE, so the identity check holds.
               case VALUE_TAG     : if (transaction.getType() == STATUS_CHANGE) {
                                       transaction.setValue(DigitalItemRecord.Status.getStatus(sValue));
                                    } else {
                                       transaction.setValue(sValue);
                                    }
                                    break;
            }
         }
         
         return transaction;
      }
   }
   //-----------------------------------------------------------------
   // class Type

   // Transaction type.
   public static final Type STATUS_CHANGE = Type.STATUS_CHANGE;
   /**
    * Aliases so callers can write DigitalItemTransaction.STAFF_EDIT instead of naming the nested
    * class.
    */
   public static final Type METADATA_EDIT = Type.METADATA_EDIT;
   public static final Type STAFF_EDIT    = Type.STAFF_EDIT;

   public
   static
   class    Type
   {
      /**
       * The codes are what writeFields stores under the type tag; the descriptions appear only in
       * toString.
       */
      public final static Type STATUS_CHANGE = new Type("1", "status change");
      public final static Type METADATA_EDIT = new Type("2", "metadata edit");
      public final static Type STAFF_EDIT    = new Type("3", "staff edit");

      /**
       * Search table for getType; a new type must be listed here to be recognized.
       */
      final static Type[] ALL_TYPES =
      {
         STATUS_CHANGE, METADATA_EDIT, STAFF_EDIT
      };

      private String im_sCode;
      private String im_sDescription;

      private Type(String code, String description)
      {
         im_sCode = code;
         im_sDescription = description;
      } // end constructor

      //---------------------------------------------
      // method getType

      public static Type
      getType(String code)
      {
         // An unknown code gives a fresh Type described as "<unknown>", so the stored code
         // survives a round trip through getCode.
         for (int x = 0; x < ALL_TYPES.length; x++) {
            if (ALL_TYPES[x].getCode().equals(code)) {
               return ALL_TYPES[x];
            }
         }

         return new Type(code, "<unknown>");
      } // end getType

      //---------------------------------------------
      // method getCode

      public String
      getCode()
      {
         return im_sCode;
      } // end getCode

      //---------------------------------------------
      // method getDescription

      public String
      getDescription()
      {
         return im_sDescription;
      } // end getDescription

      //---------------------------------------------
      // method toString

      public String
      toString()
      {
         // Example: STAFF_EDIT prints "DigitalItemTransaction.Type[code=3,desc=staff edit]".
         StringBuffer buf = new StringBuffer();

         buf.append("DigitalItemTransaction.Type[");
         buf.append("code="); buf.append(getCode());        buf.append(',');
         buf.append("desc="); buf.append(getDescription());
         buf.append(']');

         return buf.toString();
      } // end toString

   } // end class Type

   ////////////////////////////////////////////////////////////////////
   //
   // Utilities
   //
   ////////////////////////////////////////////////////////////////////

   //=================================================================
   // class Utils

   public static final
   class    Utils
   {
      private Utils() {} // block instantiation

      private static String
      getNow(ApplicationContext appContext)
      {
         String sNow = null;

         // The timestamp is the "date" entry of the map from getTodaysDate; a missing entry leaves
         // when null.
         Map mDate = mildataprotocol.getTodaysDate(appContext);
         sNow = (String) mDate.get("date");

         return sNow;
      } // end getNow
      
      public static DigitalItemTransaction
      createTransaction(Type type)
      {
         // Uses the application context found in the registry.
         return createTransaction(ApplicationContext.Registry.lookup(), type);
      }
      
      public static DigitalItemTransaction
      createTransaction(   ApplicationContext   appContext
                        ,  Type                  type
                        )
      {
         // Only when and type are set here; member, user, initials and value are left to the
         // caller.
         DigitalItemTransaction transaction = new DigitalItemTransaction();
         transaction.setWhen(getNow(appContext));
         transaction.setType(type);
         return transaction;
      } // end createTransaction

      public static int
      getTransactionCount(Record rec)
      {
         int cnt = 0;
   
         // Counts the same way as DigitalItemRecord.getTransactionCount but works for any Record.
         Attachments attach = Attachments.getAttachments(rec.getData(), false);
         if (attach != null) {
            cnt = attach.size(Attachment.Type.TRANSACTION);
         }
   
         return cnt;
      } // end getTransactionCount
   
      public static DigitalItemTransaction
      getTransactionAt(Record rec, int pos)
      {
         DigitalItemTransaction 
            transaction = null;
   
         Attachments 
            attach = Attachments.getAttachments(rec.getData(), false);
         // Out-of-range positions, negatives included, return null.
         if (attach != null && pos >= 0 && pos < attach.size(Attachment.Type.TRANSACTION)) {
            transaction = (DigitalItemTransaction) attach.getAttachment(Attachment.Type.TRANSACTION, pos);
         }
         return transaction;
      } // end getTransactionAt

   }
   //end class Utils
}
//end class DigitalItemTransaction
//-----------------------------------------------------------------
//-----------------------------------------------------------------
//-----------------------------------------------------------------
