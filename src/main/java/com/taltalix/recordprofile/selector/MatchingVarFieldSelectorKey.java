/*
 * Selector key that pairs a VarFieldMatcher with a formatter for any record type, and fixes its
 * data string once at construction.
 */
package com.taltalix.recordprofile.selector;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldMatcher;

public class MatchingVarFieldSelectorKey extends SelectorKey
  {
     private final VarFieldMatcher matcher;
     private final Function<VarFieldData, String> formatter;
     private final String data;

     public MatchingVarFieldSelectorKey(RecordType recordType,
			                             String code,
			                             VarFieldMatcher matcher,
			                             Function<VarFieldData, String> formatter)
       {
          super(recordType, code);

          // The null check runs before the data string is built, so a missing matcher fails with
          // IllegalArgumentException rather than NullPointerException.
          Preconditions.checkArgument(matcher != null, "matcher must be specified");
          this.matcher = matcher;
          
          Preconditions.checkArgument(formatter != null, "formatter must be specified");
          this.formatter = formatter;
          
          // Joins the matcher's tags with commas, then adds a bar and its MARC tag start: tags a
          // and b with start 6 give a,b|6.
          this.data = Joiner.on(',').join(this.matcher.tags()) + '|' + matcher.marcTagStart();
          
       }

     @Override
     public String getData()
       {
    	   return data;
       }

     /**
      * Return the matcher for this selector key
      */
     public VarFieldMatcher matcher()
       {
    	  return this.matcher;
       }
     
     public String format(VarFieldData field)
       {
          return formatter.apply(field);
       }
  }
