package com.taltalix.collectionagency;

import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

/**
 * A patron entry in a collection agency report. CollectionAgencyManager returns pages of these
 * from the new and update report calls and from sendNew, and accepts them in bulk through
 * uploadColagencyPatrons, which answers with the patron keys it did not take.
 */
public interface ColagencyPatron
{

    /**
     * @return the unique internal ID
     */
    Long getId();

    /**
     * @return the unique patron ID
     */
    RecordKey getPatronKey();

    /**
     * @return the time the patron was removed
     */
    Date getTimeRemoved();

    /**
     * @return patron report status
     */
    ColagencyStatus getStatus();

    /**
     * @return report run started time
     */
    Date getTimeReportLastRun();

    /**
     * @return full name of patron
     */
    String getFullName();

    /**
     * @return patron phone number (notice preferrence)
     */
    String getPhone();

    /**
     * @return the total item cost amount
     */
    BigDecimal getTotalItemCostAmt();

    /**
     * @return the first fine timestamp
     */
    Date getFirstFineDate();

    /**
     * @return the patron's barcode
     */
    String getBarCode();

    /**
     * The patron ptype
     *
     * @return the ptype
     */
    Short getPtype();

    /**
     * The 2 character code for the patron's Home Library
     *
     * @return the Home Library code
     */
    String getHomeLibrary();

    /**
     * This collection can support multiple formatted strings delineating
     * bill transactions. A report writer can chose to write these in a
     * grid format.
     * <p/>
     * Format:
     * <pre>
     * PATRON_PRIV|amount owed|amount due|comment
     * </pre>
     *
     * @return the transactions
     */
    Collection<String> getFines();

    /**
     * Collection of key/value pairs to customize report content
     *
     * @return the report fields
     */
    Collection<ColagencyPatronField> getReportFields();

    BigDecimal getReturnedBilledMaterial();

    BigDecimal getChargesPaidAmt();

    BigDecimal getChargesWaivedAmt();

    BigDecimal getNewChargesAmt();

    BigDecimal getSysRemovedAmt();

    BigDecimal getOwedAmt();

    /**
     * ID of the criteria this patron entry belongs to, as passed to getCriteriaById.
     */
    Long getCritId();

    Long getPatronRecordMetadataId();

}
