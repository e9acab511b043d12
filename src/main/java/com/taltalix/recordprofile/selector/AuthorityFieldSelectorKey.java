/*
 * Selector key for authority records that pairs an AuthorityFieldMatcher with a formatter, which
 * turns a matched field into text. Both are required.
 */
package com.taltalix.recordprofile.selector;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.taltalix.record2.AuthorityFieldMatcher;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;

public class AuthorityFieldSelectorKey extends SelectorKey
  {
     private final AuthorityFieldMatcher matcher;
     private final Function<VarFieldData, String> formatter;

     public AuthorityFieldSelectorKey(String code,
			                             AuthorityFieldMatcher matcher,
			                             Function<VarFieldData, String> formatter)
       {
    	  super(RecordType.AUTHORITY, code);

          // checkArgument throws IllegalArgumentException with this message when matcher or
          // formatter is null, so a key is never built with either missing.
          Preconditions.checkArgument(matcher != null, "matcher must be specified");
          this.matcher = matcher;

          Preconditions.checkArgument(formatter != null, "formatter must be specified");
          this.formatter = formatter;
       }

     @Override
     public String getData()
       {
    	   // Joins the matcher's MARC and UNIMARC tags with a bar: tags 100 and 200 give 100|200,
    	   // and a null tag prints as null.
    	   return String.format("%s|%s", matcher.marcTag(), matcher.unimarcTag());
       }

     /**
      * Return the matcher for this selector key
      */
     public AuthorityFieldMatcher matcher()
       {
    	  return this.matcher;
       }

     public String format(VarFieldData field)
       {
          return formatter.apply(field);
       }
  }
