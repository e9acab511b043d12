package com.taltalix.dfile;

import com.google.common.base.Objects;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.RecordKey;

/**
 * A class that encapsulates all outputs of the phrase indexer.
 * <br><br>
 *
 * Phrase indices are associated with a single record, and have zero 
 * or one parent bibliographic record.
 *
 */
public class SerializedPhraseIndexEntry {

   /**
    * Both keys come from the phrase index entry, the parent from its linked bib record key.
    */
   private RecordKey recordKey;
   private RecordKey parentRecordKey;
   private String serializedString;
   
   /**
    * No-arg constructor.
    */
   public SerializedPhraseIndexEntry() {
   }
   
   /**
    * Constructor which takes in a PhraseIndexEntry and serializes it
    */
   public SerializedPhraseIndexEntry(PhraseIndexEntry pie) {
      // The string is built once here. Later setter calls on the keys or the string never
      // re-serialize, so the keys and the string can disagree.
      recordKey = pie.getRecordKey();
      parentRecordKey = pie.getLinkedBibRecordKey();
      serializedString = serialize(pie);
   }
   
   /**
    * Serializes phrase index entry as follows:
    * indexTag:type1:type2:type3:fieldGroupTag:occurrence:isPermuted:entry:
    * insertTitle:phraseRuleCodeNum:operator:subfieldList:originalContent:
    * insertTitleTag:insertTitleOccurrence:
    * 
    * Where the output of isPermuted is "t" for true, and "f" for false.
    *
    * @param pie
    * @return Serialized string.
    */
   protected String serialize(PhraseIndexEntry pie) {
      // Printable ASCII, 32 to 126, prints as a space and the character, so 'A' gives " A". Any
      // other value prints as two-digit lowercase hex, so 200 gives "c8".
      String formattedType2 = "  ";
      if (pie.getType2() > 31 && pie.getType2() < 127) {
         formattedType2 = String.format(" %c", pie.getType2());
      } else {
         formattedType2 = String.format("%2x", pie.getType2());
      }
      // The order must follow the layout in the method comment. Every value, the last included,
      // ends with ':'. type3 and insertTitleTag need char values, and phraseRuleCodeNum and
      // insertTitleOccurence need integral ones.
      return String.format("%s:%2x:%s:%c:%s:%d:%s:%s:%s:%d:%s:%s:%s:%c:%d:",
                pie.getIndexTag(),
                pie.getType1(),
                formattedType2,
                pie.getType3(),
                pie.getFieldGroupTag(),
                pie.getOccurrence(),
                pie.isPermuted()?"t":"f",
                pie.getEntry(),
                pie.getInsertTitle(),
                pie.getPhraseRuleCodeNum(),
                pie.getOperator(),
                pie.getSubfieldList(),
                pie.getOriginalContent(),
                pie.getInsertTitleTag(),
                pie.getInsertTitleOccurence()); 
   }
   
   public RecordKey getRecordKey() {
      return recordKey;
   }
   
   public void setRecordKey(RecordKey recordKey) {
      this.recordKey = recordKey;
   }
   
   public RecordKey getParentRecordKey() {
      return parentRecordKey;
   }
   
   public void setParentRecordKey(RecordKey parentRecordKey) {
      this.parentRecordKey = parentRecordKey;
   }
   
   public String getSerializedString() {
      return serializedString;
   }
   
   public void setSerializedString(String serializedString) {
      this.serializedString = serializedString;
   }
   
   @Override
   public boolean equals(Object o) {
      if (o instanceof SerializedPhraseIndexEntry) {
         SerializedPhraseIndexEntry that = (SerializedPhraseIndexEntry)o;
         return Objects.equal(recordKey, that.getRecordKey())
                && Objects.equal(parentRecordKey, that.getParentRecordKey())
                && Objects.equal(serializedString, that.getSerializedString());
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(recordKey, parentRecordKey, serializedString);
   }
}
