package com.taltalix.record2.program.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.GenericDaoHibernate;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.dao.SectionRecordSessionImpl;
import com.taltalix.record2.program.dao.SessionDao;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;

/**
 * Provides Hibernate O/R access to session records
 */
public class SessionDaoHibernate extends GenericDaoHibernate<SectionRecordSession, Long> implements
    SessionDao
{
    /**
     * The implementation class is returned so named queries and criteria use the mapped entity.
     */
    public Class<?> getPersistentClass()
    {
        return SectionRecordSessionImpl.class;
    }

    /**
     * Extracts all session items that match the specified range of dates and scope
     * 
     * @param searchCriteria - criteria
     * @param recordIds - ids
     * @return - list of session events that match the cut
     */
    public List<SectionRecordSession> findCalendarEvents( CalendarSearchCriteria searchCriteria,
                                                          List<Long> recordIds )
    {
        String queryName = SectionRecordSessionImpl.class.getName();
        // An empty id list selects the query variants that have no recordIds parameter. A true
        // suppression flag selects the Unsuppressed variants.
        if ( recordIds.isEmpty() )
        {
            if ( searchCriteria.getSuppressionFlag() )
            {
                queryName += ".findUnsuppressedCalendarEvents";
            }
            else
            {
                queryName += ".findCalendarEvents";
            }
        }
        else
        {
            if ( searchCriteria.getSuppressionFlag() )
            {
                queryName += ".findUnsuppressedCalendarEventsByRecordId";
            }
            else
            {
                queryName += ".findCalendarEventsByRecordId";
            }
        }
        // Each name is the entity class name plus a suffix, so the named query must be mapped
        // under exactly that name.
        Query query = getSession().getNamedQuery( queryName );
        query.setParameter( "startDate", searchCriteria.getStartDate() ).setParameter( "endDate",
            searchCriteria.getEndDate() );
        
        // recordIds is bound only for the ById variants, which are the only ones that declare it.
        if ( !recordIds.isEmpty() )
        {
            query.setParameterList( "recordIds", recordIds );            
        }
        return query.list();
    }

    /**
     * @param searchCriteria - criteria
     * @return The list of record ids according to the scope and the start and end date in the searchCriteria.
     */
    @SuppressWarnings( "unchecked" )
    public List<Long> findRecordIdsByScopeAndDate( CalendarSearchCriteria searchCriteria )
    {
        Query query =
            getSession().getNamedQuery(
                SectionRecordSessionImpl.class.getName() + ".findRecordIdsByScopeAndDate" );
        query.setParameter( "startDate", searchCriteria.getStartDate() ).setParameter( "endDate",
            searchCriteria.getEndDate() ).setParameter( "scope", searchCriteria.getScope() );
        // The named query returns the ids as BigInteger. longValue keeps only the low 64 bits.
        List<BigInteger> recordIds = (List<BigInteger>) query.list();
        List<Long> ids = new ArrayList<Long>();
        for (BigInteger bigInteger : recordIds) {
            ids.add(bigInteger.longValue());
        }
        
        return ids;
    }
}
