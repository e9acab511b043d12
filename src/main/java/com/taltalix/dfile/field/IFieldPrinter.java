package com.taltalix.dfile.field;

import com.taltalix.record2.Record;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarField;

import java.util.List;

/**
 * Interface for all var field printers. VarFields may need to be printed in 
 * a specific fashion, such as removing some or all undoubled parentheses. 
 * Classes implementing this interface should be register with the 
 * FieldIoFactory. 
 *
 */
public interface IFieldPrinter {

   /**
    * Does this class know how to handle the needed record type?
    * 
    * @param record Record to handle
    * @return True if the formatter knows how to handle the record,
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
    * Takes the given list of VarFields and formats them per customer requirements.
    * 
    * @param vFields VarFields to format.
    */
   void printFields(List<VarField> vFields);
   
}
