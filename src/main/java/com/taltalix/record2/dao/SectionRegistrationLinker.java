package com.taltalix.record2.dao;

import com.google.common.collect.Sets;
import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.program.Payment;
import com.taltalix.record2.program.SectionRecordSession;
import com.taltalix.record2.program.SectionRegistrationSeat;
import com.taltalix.record2.program.dao.PaymentDao;
import com.taltalix.util.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Handles the non-trivial link processing of patron registrations onto section records.
 *
 */
public class SectionRegistrationLinker {
    // ------------------ Fields ---------------------------

    private RecordLinkDao m_linkDao;
    private PaymentDao paymentDao;
    /**
     * Read once at construction, so a later change to the setting takes effect only in a new
     * instance.
     */
    private final boolean autoUpdateCounts;

    private static final Logger logger = Logger.getLogger(SectionRegistrationLinker.class);

    // ------------------ Constructors ---------------------------

    public SectionRegistrationLinker(RecordLinkDao linkDao) {
        this.autoUpdateCounts = defineAutoUpdateCounts();
        this.m_linkDao = linkDao;
    }

    // ------------------ Public Instance Methods ---------------------------

    public void setPaymentDao(PaymentDao dao) {
        paymentDao = dao;
    }

    public boolean isAutoUpdateCounts() {
        return autoUpdateCounts;
    }

    // system property first, then environment variable, then service config (default true)
    private boolean defineAutoUpdateCounts() {
        // A system property wins once it is set, even when the environment variable is also set.
        // Boolean.getBoolean and Boolean.valueOf give true only for "true", ignoring case. With
        // neither set, service config decides, defaulting to true.
        final String key = "progreg_auto_count";
        if (System.getProperty(key) != null)
            return Boolean.getBoolean(key);
        if (System.getenv(key) != null)
            return Boolean.valueOf(System.getenv(key));
        return ServiceConfig.EOs.getBoolean(key, true);
    }

    /**
     * Update the section registrations on a particular section.
     * Each link that changes controls its own persistence.
     *
     * @param section - the SectionRecord the seats belong to.
     * @param curSeats - the current seats; if null, they are fetched from the database.
     * @param newLinks - the new set of zero or more seats; null is treated as empty.
     */
    public void setSectionRegistrationSeatsForSection(SectionRecord section, SortedSet<SectionRegistrationSeat> curSeats,
            SortedSet<SectionRegistrationSeat> newLinks) {
        if (newLinks == null)
            newLinks = Sets.newTreeSet();
        if (curSeats == null)
            curSeats = Sets.newTreeSet(m_linkDao.findSectionRegistrationsForSection(section));

        // Remove all the links which are in curLinks but not newLinks
        final Set<SectionRegistrationSeat> deletedRegs = Sets.difference(curSeats, newLinks);
        // A deleted seat's payment is deleted too, so setPaymentDao must have been called whenever
        // a removed seat carries a payment.
        for (SectionRegistrationSeat curSeat : deletedRegs) {
            // now check to see in the newLinks.
            if (!newLinks.contains(curSeat)) {
                // this link does not exist in the new list, but it used to, so delete it
                m_linkDao.deleteLink(curSeat);

                // delete the payment attached to the removed registration
                if (curSeat.getPayment() != null)
                    paymentDao.delete(curSeat.getPayment());
            }
        }

        final List<SectionRegistrationSeat> newRegSeats = Lists.newArrayList();

        // update any new seat assignments
        for (SectionRegistrationSeat newSeat : newLinks) {
            // When the ordering finds a match, tailSet(newSeat).first() returns the stored seat
            // that compares equal to newSeat.
            if (curSeats.contains(newSeat) && !deletedRegs.contains(newSeat)) {
                // the same key exists already, we need to update it, not create a new one
                SectionRegistrationSeat curSeat = curSeats.tailSet(newSeat).first();
                // Same instance: nothing to copy or persist, and the seat is not counted as newly
                // registered.
                if (curSeat == newSeat)
                    continue;

                // Captured before the flag is overwritten, so a move from waitlist to registered
                // can be detected.
                final boolean wasWaitlisted = !curSeat.isRegistered();

                // Update the curSeat, with particulars from newSeat
                curSeat.setRegistered(newSeat.isRegistered());
                curSeat.setSeatNote(newSeat.getSeatNote());
                curSeat.setRegDateStr(newSeat.getRegDateStr());
                curSeat.setDisplayOrder(newSeat.getDisplayOrder());

                final Payment curPayment = curSeat.getPayment();
                final Payment newPayment = newSeat.getPayment();
                // Merge rule: no current payment means adopt the new one, which may be null. With
                // both present, the new fields are copied into the existing row so it keeps its
                // identity. With only the current one, it is deleted and detached.
                if (curPayment == null) {
                    // Existing payment is null, so either the one that we have is valid, or there is no payment
                    curSeat.setPayment(newPayment);
                } else {
                    if (newPayment != null) {
                        // both not null, so update fields on the old one
                        curPayment.setAmountPaid(newPayment.getAmountPaid());
                        curPayment.setPatronId(newPayment.getPatronId());
                        curPayment.setPaymentDate(newPayment.getPaymentDate());
                        curPayment.setPaymentNote(newPayment.getPaymentNote());
                        curPayment.setPaymentTypeCode(newPayment.getPaymentTypeCode());
                    } else {
                        // newPayment is null, so the payment has been removed.
                        // Delete it and set the curSeat.m_payment to null
                        if (curSeat.getPayment() != null)
                            paymentDao.delete(curSeat.getPayment());
                        curSeat.setPayment(null);
                    }
                }
                // Only a waitlisted-to-registered change joins the increment list. A change from
                // registered to waitlisted enters neither list.
                if (wasWaitlisted && curSeat.isRegistered())
                    newRegSeats.add(newSeat);
                m_linkDao.persistLink(curSeat);
            } else {
                // no match in current registration set, this is actually a new one, add it
                newRegSeats.add(newSeat);
                m_linkDao.persistLink(newSeat);
            }
        }

        // Counts are adjusted only after all link changes have been made.
        if (autoUpdateCounts) {
            // update patron counts of patrons removed or added
            updatePatronRegCount(false, section, deletedRegs);
            updatePatronRegCount(true, section, newRegSeats);
        }
    }

    /**
     * Update the current reg. count and total reg. count properties on patrons who have had registration added or removed.
     */
    private void updatePatronRegCount(boolean increment, SectionRecord section, Collection<SectionRegistrationSeat> regs) {
        final int sign = increment ? 1 : -1; // sign to apply to the counts
        final Set<PatronRecord> patrons = Sets.newHashSet();

        for (SectionRegistrationSeat reg : regs) {
            final PatronRecord patron = reg.getChild();
            // Each patron is handled once because counts are taken over the whole collection.
            // Doing it again for a repeat seat would apply that patron's counts twice.
            if (patrons.contains(patron))
                continue; // skip repeat registrations of same patron
            patrons.add(patron);
            // iterate over current client instance regs to see if this patron has them
            final int[] counts = ProgRegUtil.calculatePatronRegCounts(patron, section, regs);
            // add the count to the running totals
            final int curReg = counts[0];
            final int totalReg = counts[1];
            // A missing property reads as 0. Example: current count 1, removing 2 current seats
            // gives 1 - 2 = -1, which is stored as 0.
            int existingCurReg = patron.getRecordProperty(RecordPropertyId.P_CUR_REGIST, 0);
            existingCurReg = addInt(existingCurReg, sign * curReg);
            patron.setRecordProperty(RecordPropertyId.P_CUR_REGIST, existingCurReg);
            int existingTotalReg = patron.getRecordProperty(RecordPropertyId.P_TOT_REGIST, 0);
            existingTotalReg = addInt(existingTotalReg, sign * totalReg);
            patron.setRecordProperty(RecordPropertyId.P_TOT_REGIST, existingTotalReg);

        }
    }

    private int addInt(int a, int b) {
        final int rv = a + b;
        return rv < 0 ? 0 : rv; // don't return negative values
    }

    public static class ProgRegUtil {
        // ------------------ Constructors ---------------------------
        private ProgRegUtil() {
        }

        // ------------------ Public Static Methods ---------------------------

        /**
         * Return an array of timestamps relevant parts of the section timeline:
         * index 0 = start time of earliest session
         * index 1 = start time of latest session
         * index 2 = latest end time of any session
         * Returns null if no session of the section has a start date.
         */
        public static long[] getSectionTimestamps(SectionRecord section) {
            // 0 marks "no value seen yet" for each running value.
            long earliestTs = 0;
            long latestTs = 0;
            long ts = 0;
            long lastSessionStartTs = 0;
            boolean ok = false;
            for (SectionRecordSession s : section.getSessions()) {
                final Date startDate = s.getStartDate();
                // Sessions without a start date are skipped. If every session lacks one, null is
                // returned.
                if (startDate == null)
                    continue;
                ts = startDate.getTime();

                final int durationMin = s.getDurationMinutes();
                ok = true;
                if (earliestTs == 0 || ts < earliestTs)
                    earliestTs = ts;
                if (lastSessionStartTs == 0 || ts > lastSessionStartTs)
                    lastSessionStartTs = ts;

                // calculate end time of this session
                ts = ts + TimeUnit.MINUTES.toMillis(durationMin);
                if (latestTs == 0 || ts > latestTs)
                    latestTs = ts;
            }
            if (ok)
                return new long[] { earliestTs, lastSessionStartTs, latestTs };
            else
                return null;
        }

        /**
         * Calculate and return the current and total registration counts for a particular patron.
         *
         * @param particularPatron
         *            the patron to calculate current and total reg. counts.
         * @param section
         *            the section for which the patron has (or had) regs.
         * @param regs
         *            all of the registrations for that section before/after the current op.
         * @return an array [current, total] of int values indicating the patron's reg. counts.
         */
        public static int[] calculatePatronRegCounts(PatronRecord particularPatron, SectionRecord section,
                Collection<SectionRegistrationSeat> regs) {
            int curReg = 0;
            int totalReg = 0;
            boolean isCurrentSection = false;
            // current timestamp to determine if the section is "currently" in progress
            final long now = System.currentTimeMillis();

            final long[] sessionTimes = getSectionTimestamps(section);
            if (sessionTimes == null) {
                // No dated sessions, so counts cannot be calculated for it.
                final String msg =
                        String.format("skipped patron %s reg counts calculation for section %s",
                                particularPatron.getRecord2Key(),
                                section.getRecord2Key());
                logger.info(msg);
                // Returns [0, 0], so callers change no counts.
                return new int[] { curReg, totalReg };
            }
            // the section is current if its last session has not ended yet
            if (sessionTimes[2] >= now)
                isCurrentSection = true;
             // now walk thru the registrations
             for (SectionRegistrationSeat reg : regs) {
                if (!reg.isRegistered())
                    continue; // waitlisted regs dont count
                // Matches by PatronRecord.equals against each seat's child patron.
                if (particularPatron.equals(reg.getChild())) {
                    totalReg++;
                    if (isCurrentSection)
                        curReg++;
                 }
            } // end iterating over section regs
            return new int[] { curReg, totalReg };
        }

    }
}
