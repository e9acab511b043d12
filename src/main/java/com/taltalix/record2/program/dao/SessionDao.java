package com.taltalix.record2.program.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.record2.program.CalendarSearchCriteria;
import com.taltalix.record2.program.SectionRecordSession;

import java.util.List;

/**
 * Data access for section sessions keyed by Long id.
 */
public interface SessionDao extends GenericDao<SectionRecordSession, Long>
{

   /**
    * Takes calendar search criteria together with a list of record ids.
    */
   public abstract List<SectionRecordSession> findCalendarEvents(
        final CalendarSearchCriteria criteria,
        final List<Long> recordIds);

   /**
    * Returns the identifiers of records matching the scope fields and dates set for the specified searchCriteria.
    *
    * @return IDs of the records.
    */
    public abstract List<Long> findRecordIdsByScopeAndDate(
           final CalendarSearchCriteria searchCriteria);

}
