package com.taltalix.collectionagency;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/**
 * Collection agency report criteria.
 */
public interface ColagencyCriteria
{

    /**
     * @return the criteria ID
     */
    Long getId();

    /**
     * @return the criteria name
     */
    String getName();

    /**
     * The patron ptypes to be selected.
     *
     * @return the selected ptypes
     */
    Set<ColagencyCriteriaPtype> getPtypes();

    /**
     * The Home Libraries to be selected, each holding the ID of the branch.
     * This should be a 2 character value for each branch (2 characters per branch)
     * <p/>
     * If this collection is null or empty, it is assumed that all possible
     * Home Libraries on the system are selected.
     *
     * @return the selected Home Libraries
     */
    Set<ColagencyCriteriaHomeLibrary> getHomeLibrary();

    /**
     * Owed amount is the
     * <pre>
     *     SUM(Charges)
     *   - SUM(MONEY, WAIVED, CARD)
     * </pre>
     *
     * @return minimum owed amount
     */
    BigDecimal getMinimumOwedAmt();

    /**
     * <pre>
     * Date range will do one of two things depending on the setting of the
     * useRelativeDate setting. If set to true (1), then the date range will
     * be used as relative date range. In this case the first date is the first of
     * the contained month. The second date is the last day of the contained month.
     *
     * The date range is contained either in MM / YY ( i.e. March of 2005 is 03 / 05 ) or
     * MM / YYYY format. ( i.e. March 2005 is 03 / 2005 ).
     *
     * If the setting of useRelativeDate is false (0) then the date range will be
     * treated as a literal date. In this case, the date is contained in the in
     * MM / DD / YY ( i.e. March 5, 2005 is 03 / 05 / 05  ) or MM / DD / YYYY
     * format ( i.e. March 5, 2005 is 03 / 05 / 2005 ).
     * </pre>
     *
     * @return the useRelativeDate value
     */
    boolean getUseRelativeDate();

    /**
     * The relative start date range.
     *
     * @return the relative start date range.
     */
    String getRelativeStartDate();

    /**
     * The relative end date range.
     *
     * @return the relative end date range.
     */
    String getRelativeEndDate();

    /**
     * The start date range for this criteria.
     *
     * @return the start date.
     */
    Date getStartDate();

    /**
     * The end date range for this criteria. It will add 23 hours, 59 minutes
     * and 58 seconds to this date before using it to determine patron
     * remove from the criteria.
     *
     * @return the end date.
     */
    Date getEndDate();

    /**
     * <pre>
     * The grace period, in days, to apply.
     *
     * Define two variables Grace (days) and TodaysDate (day/month/year).
     * Calculate TodaysDate - Grace days ... use this as the new TodaysDate.
     *
     * Example:
     *
     * Today's date is 06/01/20XX. Assume 30 day grace period. New Date is
     * 5/2/20XX.
     *
     * Patron owes $10.00 on a Horizon card of ONLY material cost, and has a
     * due date of 06/01/20XX. In this case, the totalFines is 0. Thus, they
     * are not marked for removal from the report.
     *
     * If the due date were 01/01/20XX by itself, the patron would be added to
     * the report since the fine is not less than replacement cost.
     * </pre>
     *
     * @return the grace period
     */
    int getGracePeriod();

    /**
     * Total charges amount determines eligibility of being
     * removed from the report.
     *
     * @return amount to remove this patron
     */
    BigDecimal getRemoveIfLessThanAmt();

    /**
     * Agency fee amount is the percent in Coll Agency Fee (active past in
     * the delinquent table) divided by 100. (payment echo)
     * <p/>
     * This will be applied to the patron fines (the actual total fines, not
     * any modifications made by this report query) before any payments are
     * made.  The value must be greater than zero.
     *
     * @return agency fee
     */
    BigDecimal getAgencyFeeAmt();

    /**
     * The agency email source address.
     *
     * @return the email address
     */
    String getEmailSource();

    /**
     * The agency email address.
     *
     * @return the email address
     */
    String getEmailTo();

    /**
     * The agency email cc address.
     *
     * @return the email address
     */
    String getEmailCc();

    /**
     * The agency email subject.
     *
     * @return the email subject
     */
    String getEmailSubject();

    /**
     * Return true if new patrons can be automatically submitted.
     *
     * @return true if new patrons can be automatically submitted.
     */
    boolean getAutoNewSubmission();

    /**
     * <pre>
     * How should the update records be handled. Sending the email (this is the
     * default), submitting them to the acollect sftp site, or if they should
     * be bypassed entirely.
     * </pre>
     *
     * @return how updates should be handled
     */
    String getAutoUpdateSubmission();

    /**
     * Is a bill required for delinquent to include a patron.
     *
     * @return if a bill is required for delinquent inclusion
     */
    boolean getRequireBill();

}
