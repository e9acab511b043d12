package com.taltalix;

import java.util.List;

/**
 * Implementers add one formatted string per print line.
 */
public interface milprintable
{
   /**
    * 
    * @param v object is expected to be a string for one line
    * of the print buffer string formattted to line up with the column list
    */
   public void addPrintData(List v);
}
