/*
 * Selector key that adds an int data type, stored as given; OVERDUE_COUNT is the one constant
 * defined for it.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class CircInfoSelectorKey extends SelectorKey
  {
	 public static final int	OVERDUE_COUNT	= 1;
	 private int dataType = -1;

	 public CircInfoSelectorKey(RecordType type, String sCode, int dataType)
	   {
		 super(type, sCode);
		 this.dataType = dataType;
	   }

	 public int getDataType()
	   {
		 return this.dataType;
	   }

  }
