package com.taltalix.record2;

/**
 * LinkmaintManager works with baseRecords to propagate internal inheritance
 * fields down to the child records.
 * 
 * methods are available to keep child records up-to-date with their parent
 * records.
 * 
 */
public interface LinkmaintManager {

    /**
     * Fetches the base record corresponding to the given base key. Updates the
     * internal inheritance of all its item and order records.
     * 
     * @return true if all children are updated
     * 
     * @param bKey
     *            a RecordKey
     */
    boolean updateBibLocations( RecordKey bKey );

    /**
     * Updates the internal inheritance of all item and order records which are
     * children of the given base record.
     * 
     * <br>
     * Caveat: Assumes given base is up-to-date. If not, use the RecordKey
     * version of updateBibLocations
     * 
     * @see #updateBibLocations(RecordKey)
     * @param bRec
     *            a BibRecord
     * @return true if all children are updated
     */
    boolean updateBibLocations( BibRecord bRec );

    /**
     * Updates the volume/itemData of attached item records for program record
     * of key
     * 
     * @param pKey
     *            a RecordKey for an existing record on the db
     */
    boolean updateProgramLocations( RecordKey pKey );

    /**
     * Updates the volume/itemData of attached item records for given program
     * record
     * 
     * @param prog
     *            a program record
     */
    boolean updateProgramLocations( ProgramRecord prog );

}
