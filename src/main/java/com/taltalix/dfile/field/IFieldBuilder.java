package com.taltalix.dfile.field;

import com.taltalix.record2.Record;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarFieldDelta;

/**
 * The VarFieldBuilder builds up a VarField from a delta update package.
 */
public interface IFieldBuilder {

   /**
    * Does the VarFieldBuilder know how to construct a var field for 
    * a specific type of record?
    * 
    * @param record Record to handle.
    * @return True if the handler knows how to handle this record type,
    * false otherwise.
    */
   boolean supportsRecord(Record record);
   
   /**
    * Returns the valid tags for a given fixfield group tag.
    * 
    * @return
    */
   TagSet supportedTags();
   
   /**
    * Callback that accepts every tag that has a value listed in a
    * static update. All valid tags are passed in with their subfield and
    * data.
    * 
    * @param tag
    * @param subfieldAndData
    */
   void acceptField(String tag, String subfieldAndData);

   /**
    * Callback which asks the builder to construct the VarField that is the 
    * delta difference given by vfd.
    * 
    * @param vfd Var field to construct
    * @return A string that is the complete field statement for the resulting field
    * or the empty string if the modification to the record results in the 
    * webcat field having no value (i.e. if the current var-field group is not 
    * set).
    */
   String deltaField(VarFieldDelta vfd);
   
   /**
    * Callback invoked after the update package is delivered. This can be
    * used, for example, to perform fixups on the web cat record, like
    * computing offsets.
    */
   void postDelta();
   
   /**
    * Completes processing.
    */
   void finish();
}
