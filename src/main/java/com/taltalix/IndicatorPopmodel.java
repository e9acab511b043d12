/*
 * Choice list for an indicator value, made of a "b" (blank) entry and the digits 0 to 9, eleven
 * entries in all. It can be preceded by a concept entry such as "<any>" or "<no change>", set
 * through setConcept.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;

public class IndicatorPopmodel extends DefaultPopModel
{
	public static final String VERSION = "150" + "%A% %G% %U%" ;

	public static final String CONCEPT_ANY = "<any>" ;
	public static final String CONCEPT_NO_CHANGE = "<no change>" ;

	private String m_sConcept ;

	public IndicatorPopmodel()
	{
		setEntries() ;
	}

	public void setConcept( String concept )
	{
		m_sConcept = concept ;
		changeVectorConcept() ;
	}

	private void setEntries()
	{
		clear() ;

		if ( m_sConcept != null )
		{
			add( new DefaultPopModel.Entry( getConceptCode(), "", m_sConcept ) ) ;
		}

		add( new DefaultPopModel.Entry( "b", "blank", "<b>" ) ) ;

		for ( int i = 0; i < 10; i++ )
		{
			add( new DefaultPopModel.Entry( String.valueOf( i ), "", String.valueOf( i ) ) ) ;
		}
	}

	private void changeVectorConcept()
	{

		// A size above 11 means a concept entry sits at index 0: setting null removes it, and a
		// new concept either replaces it or is inserted there.
		if ( m_sConcept == null )
		{
			if ( this.size() <= 11 )
			{
				return ;
			}
			else
			{
				remove( getEntry( 0 ) ) ;	// remove the concept component
			}
		}
		else if ( this.size() > 11 )
		{
			remove( getEntry( 0 ) ) ;
			add( 0, new DefaultPopModel.Entry( getConceptCode(), "", m_sConcept ) ) ;
		}
		else
		{
			add( 0, new DefaultPopModel.Entry( getConceptCode(), "", m_sConcept ) ) ;
		}
	}

	private String getConceptCode()
	{
		// Compared by reference, so only these constant objects map to "." and "=", and any other
		// concept gets an empty code.
		if ( m_sConcept == CONCEPT_ANY )
		{
			return "." ;
		}
		else if ( m_sConcept == CONCEPT_NO_CHANGE )
		{
			return "=" ;
		}
		else return "" ;
	}
}
