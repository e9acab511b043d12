/*
 * Declares pile operations: find, create and delete a pile by name, count its members, page
 * through its record keys after a given key up to a limit, and add keys directly or through SQL.
 */
package com.taltalix.record2;

public interface RecordPileManager {

    public RecordPile pileNamed(String name);

    public int countFor(RecordPile pile);

    public Iterable<RecordKey> recordKeysAfter(RecordPile pile, RecordKey afterKey, Integer limit);

    public RecordPile newPile(String name);

    public void addRecordKeysTo(RecordPile desPile, Iterable<RecordKey> iterable);

    public void addUsingSql(RecordPile desPile, Runnable callback, String... sqls);

    public boolean deleteByName(String recordPile);

}
