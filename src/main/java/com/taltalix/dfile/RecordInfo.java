/*
 * Carries the result of fetching one record: its id, a map of fixed fields, field group tags,
 * serialized field, link and property lists, a hash result, two lock flags and an error code.
 * Callers in the package either use a public constructor that sets most fields at once, or start
 * from newInstance or newError and chain the protected setters that return this. toString and
 * toShortString render the state for logs, and equals and hashCode both cover all ten fields.
 */
package com.taltalix.dfile;

import com.google.common.base.Objects;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.recordhash.legacy.GetHashResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A class to encapsulate all getrecord components in a single object.
 */
public class RecordInfo
{
   private RecordId recordId;
   /**
    * Starts as an immutable empty map, so until a setter or constructor replaces it, putting
    * entries into the map returned by the getter throws UnsupportedOperationException.
    */
   private Map < RecordPropertyId, String > serializedFixFields =
    Collections.< RecordPropertyId , String > emptyMap();
   
   private String fieldGroupTags;
   /**
    * Also immutable by default, whereas the link and property lists below start as mutable
    * ArrayLists.
    */
   private List<String> serializedFields = 
      Collections.<String> emptyList();
   private List<String> serializedLinks = 
      new ArrayList<String>();
   private List<String> serializedProps = new ArrayList<String>();
   private GetHashResult gethashResult;
   /**
    * Both lock flags default to false, are set only through the public setters, and still take
    * part in equals and hashCode.
    */
   @Deprecated private boolean wasLocked;
   @Deprecated private boolean isLocked;
   private DfileManager.ErrorCodes errorCode;

   /**
    * Leaves every field but the id at its default, so an instance made here has empty fields,
    * links and props and a null error code.
    */
   protected RecordInfo(RecordId id) {
      recordId = id;
   }
   
   /**
    * Builds a record that carries only an id and an error code, by chaining setErrorCode onto
    * newInstance.
    */
   protected static RecordInfo newError(RecordId recordId, DfileManager.ErrorCodes errorCode) {
      return newInstance(recordId).setErrorCode(errorCode);
   }

   /**
    * Create a record info object. All of the parameters are allowed to be null. If either of
    * serializedFields or serializedProps is null, it will be skipped.
    * @param recordId
    * @param serializedFixFields
    * @param fieldGroupTags
    * @param serializedFields
    * @param serializedProps
    * @param errorCode
    */
   public RecordInfo(RecordId recordId, Map< RecordPropertyId, String > serializedFixFields,
      String fieldGroupTags, List<String> serializedFields,
      List<String> serializedProps, DfileManager.ErrorCodes errorCode) {
      // Passing null for links makes the seven-argument constructor keep its default empty list.
      this(recordId, serializedFixFields, fieldGroupTags,
         serializedFields, serializedProps, null, errorCode);
   }

   /**
    * Create a record info object. All of the parameters are allowed to be null. If either of
    * serializedFields or serializedProps is null, it will be skipped.
    * @param recordId
    * @param serializedFixFields
    * @param fieldGroupTags
    * @param serializedFields
    * @param serializedProps
    * @param serializedLinks
    * @param errorCode
    */
   public RecordInfo(RecordId recordId, Map< RecordPropertyId, String > serializedFixFields,
      String fieldGroupTags, List<String> serializedFields,
      List<String> serializedProps, List<String> serializedLinks, DfileManager.ErrorCodes errorCode)
   {
     // Every argument except the links list is stored as given, so a null fields or props list
     // stays null; printList in toString tolerates that.
     this.recordId = recordId;
     this.serializedFixFields = serializedFixFields;
     this.fieldGroupTags = fieldGroupTags;
     this.serializedFields = serializedFields;
     this.serializedProps = serializedProps;

     // A null serializedLinks keeps the default empty list
     if (serializedLinks != null) {
        this.serializedLinks = serializedLinks;
     }

     this.errorCode = errorCode;
   }

   protected static RecordInfo newInstance(RecordId recordId) {
      return new RecordInfo(recordId);
   }

   public RecordId getRecordId() {
      return recordId;
   }

   /**
    * Setters here return this so calls can be chained, as newError does with setErrorCode; the
    * setters for the hash result and the two lock flags are public and return nothing.
    */
   protected RecordInfo setRecordId(RecordId recId) {
      this.recordId = recId;

      return this;
   }
   
   public Map < RecordPropertyId, String > getSerializedFixFields() {
      return serializedFixFields;
   }
   
   protected RecordInfo setSerializedFixFields(Map < RecordPropertyId, 
         String > fixFields) {
      this.serializedFixFields = fixFields;
   
      return this;
   }
   
   public String getFieldGroupTags() {
      return fieldGroupTags;
   }
   
   protected RecordInfo setFieldGroupTags(String tags) {
      this.fieldGroupTags = tags;

      return this;
   }

   public List<String> getSerializedFields() {
      return serializedFields;
   }
   
   protected RecordInfo setSerializedFields(List<String> varFields) {
      this.serializedFields = varFields;

      return this;
   }

   public List<String> getSerializedLinks() {
      return serializedLinks;
   }
   
   protected RecordInfo setSerializedLinks(List<String> links) {
      this.serializedLinks = links;

      return this;
   }

   public List<String> getSerializedProps() {
      return serializedProps;
   }

   protected RecordInfo setSerializedProps(List<String> props) {
      this.serializedProps = props;

      return this;
   }
   
   public GetHashResult getGetHashResult() {
      return gethashResult;
   }
   
   public void setGetHashResult(GetHashResult result) {
      gethashResult = result;
   }
   
   public DfileManager.ErrorCodes getErrorCode() {
      return errorCode;
   }
   
   protected RecordInfo setErrorCode(DfileManager.ErrorCodes err) {
      errorCode = err;
      
      return this;
   }
   
   @Deprecated
   public boolean isLocked() { 
      return isLocked; 
   }
   
   public void setLocked(boolean locked) { 
      this.isLocked = locked; 
   }

   @Deprecated
   public boolean wasLocked() { 
      return wasLocked; 
   }
   
   public void setWasLocked(boolean locked) { 
      this.wasLocked = locked; 
   }

   /**
    * Full dump of the status, record id and all serialized content.
    */
   @Override
   public String toString() {
      // With a null error code the header reads "[Status=null]" and the error string is skipped;
      // otherwise it reads "[Status=<code>:<error string>]". The id, props, fixed fields map,
      // fields and links then follow, each after a newline and tab, with each list in square
      // brackets.
      StringBuilder sb = new StringBuilder(300);
      sb.append(RecordInfo.class.getName());
      sb.append("[Status=");
      sb.append(errorCode);
      if (errorCode != null) {
         sb.append(":");
         sb.append(errorCode.getErrorString());
      }
      
      sb.append("]\n\t");
      sb.append(recordId);
      
      sb.append("\n\t[");
      printList(sb, serializedProps);
      sb.append("]");
                  
      sb.append("\n\t");
      sb.append(serializedFixFields);
      
      sb.append("\n\t[");
      printList(sb, serializedFields);
      sb.append("]");

      sb.append("\n\t[");
      printList(sb, serializedLinks);
      sb.append("]");

      return sb.toString();
   }
   
   /**
    * Writes nothing for a null or empty list and puts a comma, newline, tab and space only between
    * items, so a list of "a" and "b" becomes "a,\n\t b" with no trailing separator.
    */
   private static void printList(StringBuilder sb, List<String> list) {
      for (int i = 0; list != null && i < list.size(); i++) {
         sb.append(list.get(i));
         if (i + 1 < list.size()) {
            sb.append(",\n\t ");
         }
      }
   }
   
   /**
    * Like toString, but only prints the status and the record id.
    */
   public String toShortString() {
      StringBuilder sb = new StringBuilder(300);
      sb.append(RecordInfo.class.getName());
      sb.append("[Status=");
      sb.append(errorCode);
      if (errorCode != null) {
         sb.append(":");
         sb.append(errorCode.getErrorString());
      }
      
      sb.append("]\n\t");
      sb.append(recordId);
      
      return sb.toString();
   }

   @Override
   public boolean equals(Object o) {
      // Compares each field with the other object's getters through a null-safe equality, so two
      // nulls match; lists match only with the same items in the same order.
      if (o instanceof RecordInfo) {
         RecordInfo that = (RecordInfo)o;
         return Objects.equal(recordId, that.getRecordId())
            && Objects.equal(serializedFixFields, that.getSerializedFixFields())
            && Objects.equal(fieldGroupTags, that.getFieldGroupTags())
            && Objects.equal(serializedFields, that.getSerializedFields())
            && Objects.equal(serializedLinks, that.getSerializedLinks())
            && Objects.equal(serializedProps, that.getSerializedProps())
            && Objects.equal(gethashResult, that.getGetHashResult())
            && wasLocked == that.wasLocked()
            && isLocked == that.isLocked()
            && Objects.equal(errorCode, that.getErrorCode());
      }
      else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Hashes the same ten fields as equals; since the getters hand out the stored lists and map,
      // changing their contents changes the hash of an instance that may already sit in a
      // hash-based collection.
      return Objects.hashCode(recordId, serializedFixFields, fieldGroupTags,
         serializedFields, serializedLinks, serializedProps, gethashResult,
         wasLocked, isLocked, errorCode);
   }
}
