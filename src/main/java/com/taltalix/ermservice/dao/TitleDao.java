/*
 * Declares data access for Title records: lookups by id, exact title or title/publisher/platform,
 * plus insert, a boolean update and bulk deletion of unmapped titles.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.dataservice.dao.GenericDao;
import com.taltalix.ermservice.Title;

public interface TitleDao extends GenericDao<Title, Long>
{
    Title findTitleById( Long id );
    Title findByTitle(String title);
    int deleteAllUnmappedTitles();
    Title findTitleByKey(String title, String publisher, String platform);
    Title findTitleByTitlePublisher(String title, String publisher, String platform);
    Long insertTitle( Title title );
    boolean updateTitle( Title title );
}
