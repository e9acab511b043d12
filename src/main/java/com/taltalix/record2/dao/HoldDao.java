package com.taltalix.record2.dao;

import com.taltalix.record2.Hold;
import com.taltalix.record2.HoldKey;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordToken;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Data access interface for the hold management domain model.
 */
public interface HoldDao
{

    Hold loadOrCreate(Record record, PatronRecord patron, Date neededByDate);
    /**
     * A hold is looked up by record, patron and needed-by date.
     */
    Hold load(Record record, PatronRecord patron, Date neededByDate);

    /**
     * Takes a record. The overload below takes a bib or item token instead.
     */
    List<Hold> list(Record record);

    /**
	 * List all holds on the specified record token. Token may be either a BibToken or ItemToken.
     */
    List<Hold> list(RecordToken token);

    void update(Hold hold);

    void replace(Hold hold);

    /**
     * Removes one hold. The token-based overloads remove many and return the count.
     */
    void delete(Hold hold);

    /**
     * Deletes all holds for the specified record and patron.
     * Either argument can be a wildcard, if desired.
     * @param recToken recToken of the record for which all holds are to be deleted
     * @param patToken recToken of the patron for which all holds are to be deleted
     * @return the number of holds deleted
     */
    public int delete(RecordToken recToken, RecordToken patToken);

    /**
     * The same as delete(RecordToken, RecordToken), restricted to the given hold ids.
     */
    public int delete(RecordToken record, RecordToken patron, Collection<Long> nHoldIds);

    /**
     * Find a {@link com.taltalix.record2.dao.HoldImpl} by its hold id.
     * @param nId hold id
     */
    public HoldImpl findById(Long nId);

    /**
     * Does any holds exist for a Item or Bib? Useful for checking whether a bib/item holds tab should be present.
     * @param itemOrBibKey Item or Bib RecordKey.
     * @return true to indicate Item or Bib has at least one hold.
     */
    public boolean hasHold(RecordKey itemOrBibKey);

    /**
     * List of all HoldKey for Bib or Item Hold by a PatronRecord
     * @param bibOrItemKey Bib/Item RecordKey.  If Bib, will also return all existing linked Item-Level Holds by the PatronRecord.
     * @param patronKey PatronRecord RecordKey
     * @return List of HoldKey, one per hold.
     */
    public List<HoldKey> getHolds(RecordKey bibOrItemKey, RecordKey patronKey);
    /**
     * Unlike the two-key form, this does not restrict the result to one patron.
     */
    public List<HoldKey> getHolds(RecordKey bibOrItemKey);
    /**
     * Batch form over several bib or item keys. The result is a Collection, so no order is
     * promised.
     */
    public Collection<HoldKey> getAllHoldsForRecordKeys(Collection<RecordKey> bibOrItemKeys);

    void flush();

}
