/*
 * Groups a row limit and flags for append, insert, edit, delete and move.
 */
package com.taltalix;

public class genrecpanelrule {
	
	int nMaxRows;
	boolean bCanAppend;
	boolean bCanInsert;
	boolean bCanEdit;
	boolean bCanDelete;
	boolean bCanMove;
	boolean bDeleteIf;
	int sZero;
}
