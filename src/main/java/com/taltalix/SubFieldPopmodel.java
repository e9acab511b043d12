/*
 * Fills a popup model with 37 entries: the "|" delimiter itself, then each letter a to z and digit
 * 0 to 9, each inserting "|" followed by that character.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;

/**
 * This popup menu model is used for subfield delimiters.
 */

public class SubFieldPopmodel extends DefaultPopModel
{
   private static final String SUBFLD_DELIM = "|";

   public SubFieldPopmodel()
   {
      super();
      setEntries();
   }

   private void setEntries()
   {
      // Clearing first keeps the list at 37 entries rather than appending a second set.
      clear();

      add(new DefaultPopModel.Entry(SUBFLD_DELIM, "\t\t", SUBFLD_DELIM));
      for(char i='a';i<='z';i++)
      {
         add(new DefaultPopModel.Entry(String.valueOf(i), "", SUBFLD_DELIM + String.valueOf(i)));
      }
      for(int i=0;i<10;i++)
      {
         add(new DefaultPopModel.Entry(String.valueOf(i), "", SUBFLD_DELIM + String.valueOf(i)));
      }
	}
}
