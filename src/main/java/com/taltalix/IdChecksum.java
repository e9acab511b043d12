package com.taltalix;

import com.taltalix.util.iiitok;

//A class to provide a single point of access to the id checksum
//setting configured through the id_checksum EO.

public class IdChecksum
{
	//The singleton instance of this class
	private static IdChecksum m_Instance ;
	
	//All of the type values for this class
	private static final int IDCHECKSUM_TYPE_NONE = 0 ;
	private static final int IDCHECKSUM_TYPE_FINNID = 1 ;
	
	//All of the eo related definitions for this class
	private static final String IDCHECKSUM_FINNID = "finnid" ;
	private static final String IDCHECKSUM_EO_DELIM = ":" ;
	
	//The object's members
	private static int m_nIdChecksumType = 0;
	/**
	 * These static members are filled from the instance constructor, so they hold parsed values
	 * only after getInstance has run.
	 */
	private static char m_cIdChecksumVarFld ;

	/************************************************************
	 * A private constructor for this singleton class.		    *
	 ************************************************************/
	private IdChecksum()
	{
		//Parse the given EO at construction
		String sIdChecksum = EOFactory.getEOString("id_checksum","") ;
		parseEoValue(sIdChecksum) ;
	}

	/************************************************************
	 * The public access to the singleton instance				*
	 ************************************************************/
	public static IdChecksum getInstance()
	{
		// Created on the first call, which reads the EO once. Later changes to the EO are not
		// seen.
		if ( null == m_Instance )
			m_Instance = new IdChecksum() ;
		return m_Instance ;
	}

	/************************************************************
	 * Get and process the EO Value to determine whether the	*
	 * EO is active and how it is to be configured.				*
	 ************************************************************/
	private void parseEoValue( String sIdChecksum )
	{
		// The expected form is "tag:type", e.g. "a:finnid" sets var field tag 'a' and the FINNID
		// type. Tokens after the second are ignored.
		iiitok tokens = new iiitok(sIdChecksum, IDCHECKSUM_EO_DELIM) ;
		int i = 0 ;
		int len = 0 ;
		while ( tokens.hasMoreTokens() )
		{
			//Parse out the next EO token
			String s = tokens.nextToken() ;
			// If the first token is not exactly one character, parsing stops with the type left at
			// NONE. If the tokenizer yields an empty type token, parsing stops with the tag set
			// but the type still NONE.
			len = s.length() ;

			//The first parameter token is the VarField tag
			if (i == 0)
			{
				//The variable field tag must be a single character
				if (len != 1)
					return;
				else
					m_cIdChecksumVarFld = s.charAt( 0 ) ;
			}
			//The second parameter token is the checksum type
			else if (i == 1)
			{
				//If there is a checksum type name, get the type
				if (len == 0)
					return ;
				else
				{
					// An unrecognised type name yields TYPE_NONE, so isActive stays false.
					m_nIdChecksumType = getTypeFromEo( s ) ;
				}
			}
			
			//Increment the token counter
			++i ;
		}
	}

	/************************************************************
	 * Determine which value constant the given phrase of the	*
	 * parameter matches.  Currently only the Finnish checksum	*
	 * type is defined.											*
	 ************************************************************/
	private int getTypeFromEo( String s )
	{
		if ( s.equals( IDCHECKSUM_FINNID ) )
			return IDCHECKSUM_TYPE_FINNID ;
		
		return IDCHECKSUM_TYPE_NONE ;
	}

	/************************************************************
	 * Indication of whether id checksum validation is enabled.	*
	 ************************************************************/
	public boolean isActive()
	{
		// Only a recognised type enables checking. A tag on its own does not.
		return m_nIdChecksumType != IDCHECKSUM_TYPE_NONE ;
	}
	
	public char getVarFldTag()
	{
		return m_cIdChecksumVarFld ;
	}
	
	/************************************************************
	 * Get the title to use in the dialog to inform the user    *
	 * any invalid ids were found.								*
	 ************************************************************/
	public String getValidationDialogTitle()
	{
		switch (m_nIdChecksumType)
		{
			case IDCHECKSUM_TYPE_FINNID:
				return "Invalid Finnish Personal Identity Code(s)" ;
		}
		// An empty title is returned whenever checking is inactive.
		return "" ;
	}
	
	/************************************************************
	 * Get the message template reporting an invalid id.		*
	 ************************************************************/
	public String getIsInvalidText()
	{
		switch (m_nIdChecksumType)
		{
			case IDCHECKSUM_TYPE_FINNID:
				// %0 marks where the id goes in the message.
				return "Finnish Personal Identity Code %0 is invalid" ;
		}
		return "" ;
	}

}
