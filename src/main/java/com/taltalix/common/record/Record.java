package com.taltalix.common.record;

import com.taltalix.common.fields.RecordData;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

/**
 * A Record represents a particular instance to a Record. A Record has
 * the following properties:
 * <ul>
 * <li><code>RecordID</code>
 * <li><code>RecordType</code>
 * <li><code>RecordNumber</code>
 * <li><code>RecordOp</code>
 * <li><code>RecordData</code> reference (proxy)
 * </ul>
 * These properties are made available through the use of abstract accessor
 * methods. This allows specialized implementations to dynamically derive
 * instance data.
 * <p>
 * See <code>RecordLoader</code> for more details about loading.
 */
public interface Record
{
    /**
     * Returns the <code>RecordManager</code> this record is attached to.
     */
    public RecordManager getManager();

    /**
     * Returns the loader for this Record. If load hasn't been called yet
     * then it will get the loader from the manager.
     *
     * @return The loader for this record or null if not open for load
     */
    public RecordLoader getLoader();

    /**
     * Returns the <code>RecordID</code> for this record.
     *
     * @see RecordID
     */
    public RecordID getRecordID();

    /**
     * Returns the <code>RecordType</code> for this record.
     *
     * @see RecordType
     */
    public RecordType getRecordType();

    /**
     * Returns the <code>RecordNumber</code> for this record.
     * NOTE: It is recommended clients use getRecordId() and not key offright when
     *       possible because if it was just read from a subscriber it's key off
     *       right will be -1 while the recordid will be correct.
     */
    public int getRecordNumber();

    /**
     * Returns the <code>RecordOp</code> for this record.
     *
     * @see RecordOp
     */
    public RecordOp getOpcode();

    /**
     * Returns the <code>RecordData</code> for this record. A null
     * value indicates the data hasn't been loaded. Used primarily
     * by the loader.
     *
     * @return The data for this record or null if not available
     * @see RecordData
     */
    public RecordData getData();

    /**
     * Returns the status for this record.
     */
    public RecordStatus getStatus();

    /**
     * Returns the type of status for this record.
     */
    public RecordStatus.Type getStatusType();

    /**
     * Returns true if this instance's data has been loaded.
     */
    public boolean isLoaded();

    /**
     * Returns true if this record has been locked because it is in the process
     * of being committed or already has been (committed and waiting to be
     * sent)
     */
    public boolean isLocked();

    /**
     * Free any resources and finalize this record
     */
    public void close();
}//interface Record
