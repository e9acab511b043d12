package com.taltalix;

import java.util.Vector;

/**
 * Row filter for miltablemodel: each candidate row arrives as a Vector, and returning false keeps
 * it out.
 */
public interface tablemodelfilter
{
	//***************************************************************************
	// HEADER: isValidRow
	//
	// RESPONSE: This routine lets the user regulate which rows make it into the
	//			 table.
	//	ARGS: model is the table vtableModel.
	//		  rowsentence is the row that is in question.
	//
	// RETURNS: A boolean if the row is valid.
	//
	// PURPOSE: This routine simply lets user regulate which rows make it into
	//			the table.
	//***************************************************************************
	boolean isValidRow( miltablemodel model, Vector rowsentence );
};
