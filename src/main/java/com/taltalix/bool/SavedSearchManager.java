/*
 * Contract for storing saved searches: availability and maximum-count settings, paged listing,
 * lookup by name, update and delete, with each changing call returning a boolean.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.SavedSearch;

public interface SavedSearchManager {
    boolean available();

    boolean setAvailable(boolean availability);

    boolean supportsEnhancedQueries();

    int count();

    int maximum();

    boolean setMaximum(int max);

    Iterable<SavedSearch> list(int startIndex, int endIndex);

    Iterable<String> listNames();

    Optional<SavedSearch> findByName(String name);

    boolean update(SavedSearch search);

    boolean delete(SavedSearch search);
}
