/*
 * Identifies a record by type, number, optional campus and optional code, and turns such ids to
 * and from text with a check digit. Text goes through Utils.createID, which splits a type prefix,
 * a digit run, an optional check character and an optional "@campus", then resolves the type and
 * parses the number. Whether a number belongs to the current account unit is decided against
 * HashRange objects. These are fetched from the server with a "getrecrange" request and cached per
 * ApplicationContext in the shared HASHLIMITS map. Listeners registered on an id are told when a
 * record number is assigned to it.
 */
package com.taltalix.record;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.AbstractStringsResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.resources.StringsResource;

import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class RecordID implements Cloneable, Comparable<RecordID>
{
    public static final String NCIP_ITEM_NAME = "NCIP";

    /**
     * Compared case-insensitively and after trimming by isNCIPItem.
     */
    private static final String NCIP_CAMPUS = "ncip";
    /**
     * A digit run longer than this is taken to end in a check digit, and createID drops its last
     * character; for "o1234567890" the ten digits become 123456789.
     */
    private static final int MAX_RECNUM_DIGITS = 9;

    private final RecordType m_RecordType;
    /**
     * Negative means a new, unsaved record (isNew), positive means an existing one, and zero is
     * neither.
     */
    private int m_nRecordNumber;
    /**
     * Never null, because the private constructor turns null into ""; a non-empty value marks the
     * id as virtual.
     */
    private final String m_sCampus;
    /**
     * Only the code constructor sets this; exists relies on it for NDX types, and equals and
     * hashCode include it.
     */
    private String m_sCode;
    /**
     * Starts true; the number constructor and the factories in Utils overwrite it with the result
     * of isWithinAcctunit.
     */
    private boolean m_bInAcctUnit = true;
    /**
     * One-way flag: setWithinScope can clear it but never set it back to true.
     */
    private boolean m_bInScope = true;

    /**
     * Created on the first addChangeListener and set back to null when the last listener is
     * removed, so fireStateChanged does nothing while no one listens.
     */
    protected EventListenerList listenerList = null;

    public RecordID(RecordType rectype, int recnum)
    {
        // Uses the registered application context, so building an ORDER, CHECKIN or LICENSE id
        // with a positive number may send a server request for its range.
        this(rectype, recnum, "");
        m_bInAcctUnit = Utils.isWithinAcctunit(null, rectype, recnum);
    }

    public RecordID(RecordType rectype, String code)
    {
        // The number stays 0, so such an id counts as existing only for NDX types that have a
        // non-null code; the account-unit flag keeps its default of true.
        this(rectype, 0, "");
        m_sCode = code;
    }

    private RecordID(RecordType rectype, int recnum, String campus)
    {
        m_RecordType = rectype;
        m_nRecordNumber = recnum;
        m_sCampus = campus != null ? campus : "";
    }

    public RecordType getRecordType()
    {
        return m_RecordType;
    }

    public int getRecordNumber()
    {
        return m_nRecordNumber;
    }

    public boolean isNew()
    {
        return getRecordNumber() < 0;
    }

    public boolean exists()
    {
        // A positive number is enough; with 0 or a negative number only an NDX id that carries a
        // code exists.
        if (getRecordNumber() > 0)
            return true;
        else if (RecordType.isNDX(getRecordType()))
            return getCode() != null;
        else
            return false;
    }

    public final void setRecordNumber(int recnum)
    {
        // The number may change only while it is 0 or negative, for example from -1 to 1234 once a
        // new record has been saved.
        if (m_nRecordNumber > 0)
            throw new IllegalStateException("cannot set record number; record already exists");

        m_nRecordNumber = recnum;
        // Listeners run after the field is updated, so they read the new number; the account-unit
        // flag is not recomputed here.
        fireStateChanged();
    }

    public char getCheckDigit()
    {
        return RecordID.getCheckDigit(getRecordNumber());
    }

    public String getCampus()
    {
        return m_sCampus;
    }

    public boolean isVirtual()
    {
        return getCampus().length() > 0;
    }

    public boolean isNCIPItem()
    {
        return getCampus().length() > 0 && getCampus().trim().equalsIgnoreCase(RecordID.NCIP_CAMPUS);
    }

    public String getCode()
    {
        return m_sCode;
    }

    public boolean isWithinAcctUnit()
    {
        return m_bInAcctUnit;
    }

    public boolean isWithinScope()
    {
        return m_bInScope;
    }

    public void setWithinScope(boolean b)
    {
        // Passing true is ignored; only a downgrade to false takes effect.
        if (!b)
            m_bInScope = b; // can be downgraded, not upgraded
    }

    @Override
    public int compareTo(RecordID obj)
    {
        // Ordering follows the toString text, so digits compare as characters rather than as
        // values: for the same type, 12 sorts before 9. The code and the check digit are not part
        // of the comparison.
        return toString().compareTo(obj.toString());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RecordID))
            return false;

        RecordID id = (RecordID) obj;

        // Record types are compared by reference, not with equals.
        if (getRecordType() != id.getRecordType())
            return false;

        if (getRecordNumber() != id.getRecordNumber())
            return false;

        if (!getCampus().equals(id.getCampus()))
            return false;

        // The codes are compared in a null-safe way: two null codes match, and a null code never
        // matches a non-null one.
        String code = getCode();
        if (code != null && !code.equals(id.getCode()))
            return false;

        if (code == null && id.getCode() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Sums the same parts that equals compares, so equal ids always have equal hashes.
        int hash = getRecordType().hashCode();
        hash += getRecordNumber();
        hash += getCampus().hashCode();
        if (getCode() != null)
            hash += getCode().hashCode();

        return hash;
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Gives the type, the number and "@campus" only when a campus is set; no check digit and
        // no leading '.' are added.
        buf.append(getRecordType());
        buf.append(getRecordNumber());
        if (getCampus().length() > 0)
        {
            buf.append('@');
            buf.append(getCampus());
        }

        return buf.toString();
    }

    public String getSimpleName()
    {
        // The check digit is appended even for virtual ids.
        return toString() + getCheckDigit();
    }

    public String getName()
    {
        return getName(ApplicationContext.Registry.lookup());
    }

    public String getName(ApplicationContext context)
    {
        StringBuffer buf = new StringBuffer();
        RecordType rectype = getRecordType();
        // There are three outcomes: a new id gives the localized "New <type>" (an empty string for
        // ILL); an id that does not exist gives a single space; any other id gives its type and
        // number, followed by "@campus" if it is virtual or by its check digit if its type is
        // standard.
        if (isNew())
        {
            if (!rectype.equals(RecordType.ILL))
            {
                buf.append(StringsResource.Utils.format(context, "New %0", new Object[] { RecordTypeResource.Utils.getDisplay(context, rectype) }));
            }
        }
        else if (!exists())
        {
            buf.append(" ");
        }
        else
        {
            buf.append(rectype);
            buf.append(getRecordNumber());

            if (isVirtual())
            {
                buf.append('@');
                buf.append(getCampus());
            }
            else if (RecordTypeResource.Utils.isStandard(context, rectype))
            {
                buf.append(getCheckDigit());
            }
        }

        return buf.toString();
    }

    /**
     * returns ".c1234567" for records, other formal name forms for other records.
     *
     * @return ".c1234567" style ids
     */
    public String getFormalName()
    {
        StringBuffer buf = new StringBuffer();
        // New ids give an empty string. An id with number 0 still gets ".<type>0", because isNew
        // only tests for a negative number.
        if (!isNew())
        {
            buf.append('.');
            buf.append(getRecordType());
            buf.append(getRecordNumber());

            if (isVirtual())
            {
                buf.append('@');
                buf.append(getCampus());
            }
            else
            {
                // check digit only for standard records within the valid range
                RecordID[] range = Utils.getValidRange(null, getRecordType());
                // The range comes from the registered context, so the first call for a type may
                // send a server request; if no range is known, no check digit is added.
                if (range != null && getRecordType() != null && getRecordType().isStandard() && range[0].m_nRecordNumber <= getRecordNumber() && getRecordNumber() <= range[1].getRecordNumber())
                    buf.append(getCheckDigit());
            }
        }

        return buf.toString();
    }

    @Override
    public Object clone()
    {
        // The copy is shallow, so it shares the original's listenerList object. The catch cannot
        // be reached, since this class implements Cloneable.
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            System.out.println("couldn't clone " + this + ": " + e);
        }
        return null;
    }

    public void addChangeListener(ChangeListener l)
    {
        if (listenerList == null)
            listenerList = new EventListenerList();

        // The same listener can be added more than once and will then be notified once for each
        // registration.
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        if (listenerList == null)
            return;

        listenerList.remove(ChangeListener.class, l);
        // Dropping the empty list lets fireStateChanged return at once.
        if (listenerList.getListenerCount() == 0)
            listenerList = null;
    }

    protected void fireStateChanged()
    {
        if (listenerList == null)
            return;

        // The array holds pairs of listener class and listener, which is why the loop steps by two
        // and reads the listener at i + 1.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                // A new event is built for each listener, with this id as its source.
                ChangeEvent e = new ChangeEvent(this);

                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
    }

    public static final RecordID getRecordID(String s)
    {
        // Parses text that has no check digit, with the account-unit check on, in the registered
        // context.
        return Utils.createID(null, s);
    }

    public static final RecordID getRecordID(String s, boolean hasCheckDigit, boolean checkLimits)
    {
        return Utils.createID(null, s, hasCheckDigit, checkLimits);
    }

    public static final RecordID getRecordID(String s, boolean checkLimits)
    {
        // The single flag drives both the check-digit handling and the limits check.
        return getRecordID(s, checkLimits, checkLimits);
    }

    public static RecordID getNDXRecordID(RecordType rectype, String sCode)
    {
        // The code is resolved to an index address, and that address becomes the record number;
        // the returned id does not store the code.
        int nAddr = ndxrec.getInstance(rectype).getNdxAddr(sCode);
        return new RecordID(rectype, nAddr);
    }

    public static boolean isValid(String s, boolean includeCheckDigit, StringBuffer errmsg)
    {
        RecordID recID;
        try
        {
            // Parsing already rejects a wrong explicit check digit. The check below covers inputs
            // where createID did not compare one, such as a trailing 'x'.
            recID = Utils.createID(null, s, includeCheckDigit, true);
        }
        catch (ParseException e)
        {
            errmsg.append(e.getMessage());
            return false;
        }

        if (includeCheckDigit)
        {
            char c = s.charAt(s.length() - 1);
            // A final 'a' is accepted as a wildcard. Otherwise the last character must match the
            // computed digit; for "o1234x", for example, it is valid only if 1234 yields 'x'.
            if (c == 'a' || recID.getCheckDigit() == c)
                return true;
            else
            {
                errmsg.append("Invalid check digit");
                return false;
            }
        }

        return true;
    }

    public static String isValid(String s, boolean includeCheckDigit)
    {
        RecordID recID;
        try
        {
            // Works like the StringBuffer overload, except that it returns the localized message,
            // and returns null to mean valid.
            recID = Utils.createID(null, s, includeCheckDigit, true);
        }
        catch (ParseException e)
        {
            return e.getLocalizedMessage();
        }

        if (includeCheckDigit)
        {
            char c = s.charAt(s.length() - 1);
            if (c == 'a' || recID.getCheckDigit() == c)
                return null;
            else
                return "Invalid check digit";
        }

        return null;
    }

    public static final char getCheckDigit(int recnum)
    {
        return RecordID.getCheckDigit(String.valueOf(recnum));
    }

    public static final char getCheckDigit(String recnum)
    {
        int len = recnum.length();
        int j = 0;

        for (int i = 0; i < len; i++)
            j += ((int) recnum.charAt(i) - 48) * (len + 1 - i);

        j %= 11;
        // A remainder of 10 cannot be shown as one digit, so it becomes 'x'.
        return j < 10 ? (char) (j + 48) : 'x';
    }

    /**
     * An unchecked exception that carries both a raw message and an optional localized one.
     */
    public static class ParseException extends RuntimeException
    {
        /** Localized exception message. */
        private String localMsg;

        public ParseException(String s)
        {
            super(s);
        }

        public ParseException(String s, Throwable t)
        {
            super(s, t);
        }

        @Override
        public String getLocalizedMessage()
        {
            // Falls back to the raw message when no localized text was set.
            return this.localMsg == null ? getMessage() : this.localMsg;
        }

        private void setLocalizedMessage(String s)
        {
            this.localMsg = s;
        }

        /**
         * Constructs an exception with raw and localized messages.
         * <p>
         * The localized message is formatted with StringsResource in the current application context.
         *
         * @param cause cause of exception; may be null
         * @param format format compatable with <code>StringsResource.Utils.format(String, Object...)</code>
         * @param args to be formated
         */
        public static ParseException newLocalizedException(Throwable cause, String format, Object... args)
        {
            // The message is formatted twice: the localized form for getLocalizedMessage and the
            // raw form for getMessage, so logs and users each get a suitable text.
            String localMsg = formatLocalMsg(format, args);
            String rawMsg = AbstractStringsResource.formatRaw(format, args);
            ParseException exp = new ParseException(rawMsg, cause);
            exp.localMsg = localMsg;

            return exp;
        }

        /**
         * Formats the message identified by the <code>format</code> argument in the current application context.
         * @param format format compatable with <code>StringsResource.Utils.format(String, Object...)</code>
         * @param args to be formated
         */
        private static String formatLocalMsg(String format, Object... args)
        {
            ApplicationContext context = ApplicationContext.Registry.lookup();
            return StringsResource.Utils.format(context, format, args);
        }
    }

    /**
     * Holds one or more sub-ranges of record numbers, each stored as {first, last, max}. A number
     * between first and last is contained; one between first and max could be contained. The
     * endpoint ids are built lazily, and maxHash is stored apart from the sub-ranges.
     */
    public static class HashRange
    {
        private final RecordType im_rectype;
        private final int[][] im_subRanges;
        private RecordID im_firstID;
        private RecordID im_lastID;
        private int im_maxHash;

        private HashRange(RecordType rectype, int[][] subRanges)
        {
            this.im_rectype = rectype;
            this.im_subRanges = subRanges;
        }

        /**
         * Always builds a single sub-range. If max is empty its third element stays 0, so
         * couldContainHash then matches no positive number.
         */
        private HashRange(RecordID firstID, RecordID lastID, String max)
        {
            this.im_rectype = firstID.getRecordType();

            final int[] subRange = new int[3];
            subRange[0] = firstID.getRecordNumber();
            subRange[1] = lastID.getRecordNumber();
            if (max != null && max.length() > 0)
                subRange[2] = Integer.parseInt(max);

            // The row allocated here is replaced by the three-element subRange on the next line.
            this.im_subRanges = new int[1][2];
            this.im_subRanges[0] = subRange;

            this.im_firstID = firstID;
            this.im_lastID = lastID;
        }

        private static HashRange create(RecordType rectype, String s)
        {
            // Expects text such as "100-199-250,400-499-600". Each comma-separated token must hold
            // three dash-separated integers, or parsing throws.
            final String[] tokens = s.split(",");
            final int[][] subRanges = new int[tokens.length][3];

            for (int i = 0; i < tokens.length; ++i)
            {
                subRanges[i] = new int[3];
                final int[] subRange = subRanges[i];
                final String[] ints = tokens[i].split("-");
                subRange[0] = Integer.parseInt(ints[0]);
                subRange[1] = Integer.parseInt(ints[1]);
                subRange[2] = Integer.parseInt(ints[2]);
            }

            return new HashRange(rectype, subRanges);
        }

        private static HashRange create(RecordID firstID, RecordID lastID, String max)
        {
            return new HashRange(firstID, lastID, max);
        }

        public RecordID getFirstID()
        {
            if (this.im_firstID == null)
            {
                // Uses the private constructor, so no account-unit lookup or server request
                // happens; the flag is forced to true.
                this.im_firstID = new RecordID(this.im_rectype, getFirstHash(), "");
                this.im_firstID.m_bInAcctUnit = true;
            }
            return this.im_firstID;
        }

        public RecordID getLastID()
        {
            if (this.im_lastID == null)
            {
                this.im_lastID = new RecordID(this.im_rectype, getLastHash(), "");
                this.im_lastID.m_bInAcctUnit = true;
            }
            return this.im_lastID;
        }

        public int getMaxHash()
        {
            return this.im_maxHash;
        }

        public void setMaxHash(int maxHash)
        {
            this.im_maxHash = maxHash;
        }

        public int getFirstHash()
        {
            return this.im_subRanges[0][0];
        }

        public int getLastHash()
        {
            // Takes the end of the last sub-range, which assumes the sub-ranges come in ascending
            // order.
            return this.im_subRanges[this.im_subRanges.length - 1][1];
        }

        public boolean containsHash(int hash)
        {
            boolean contains = false;

            for (int i = 0; i < this.im_subRanges.length; ++i)
            {
                final int[] subRange = this.im_subRanges[i];
                // Both bounds are inclusive. With "100-199-250", 150 is contained and 200 is not.
                if ((hash >= subRange[0]) && (hash <= subRange[1]))
                {
                    contains = true;
                    break;
                }
            }

            return contains;
        }

        public boolean couldContainHash(int hash)
        {
            boolean couldContain = false;

            for (int i = 0; i < this.im_subRanges.length; ++i)
            {
                final int[] subRange = this.im_subRanges[i];
                // Uses the max bound, so with "100-199-250" the number 200 could be contained;
                // isWithinAcctunit then refreshes the cache to find out.
                if ((hash >= subRange[0]) && (hash <= subRange[2]))
                {
                    couldContain = true;
                    break;
                }
            }

            return couldContain;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////

    public static class Utils
    {
        /**
         * Keys are held weakly, so a context's cached ranges can be discarded once the context
         * itself is no longer reachable; each value is a map from record type to range.
         */
        private static final Map<ApplicationContext, Map<RecordType, HashRange>> HASHLIMITS = newWeakHashMap();

        private Utils()
        {
        }

        /**
         * Creates a new initially empty map weakly keyed by <code>ApplicationContext</code>.
         * @param <K> the class of the map keys
         * @param <V> the class of the map values
         * @return a new, empty WeakHashMap
         */
        private static <K, V> WeakHashMap<K, V> newWeakHashMap()
        {
            return new WeakHashMap<K, V>();
        }

        /**
         * factory method to create id and compute in acctunit flag based on given recnum.
         */
        public static RecordID createID(ApplicationContext context, RecordType rectype, int recnum)
        {
            // Same as the public number constructor, but it checks the account unit against the
            // given context instead of the registered one.
            RecordID id = new RecordID(rectype, recnum, "");

            id.m_bInAcctUnit = isWithinAcctunit(context, rectype, recnum);
            return id;
        }

        /**
         * factory method to create id from string without check digit, with limits check.
         */
        public static RecordID createID(ApplicationContext context, String s)
        {
            return createID(context, s, false, true);
        }

        public static RecordID createID(ApplicationContext context, String s, boolean hasCheckDigit, boolean checkLimits)
        {
            if (s == null || s.length() == 0)
                throw new ParseException("String is null/empty");

            // The leading '.' written by getFormalName is removed, so formal names parse back into
            // ids.
            if (s.charAt(0) == '.')
                s = s.substring(1); // strip leading '.' of formal name
            int len = s.length();

            // 'a' is a sentinel meaning that no explicit check digit was found.
            char checkDigit = 'a';
            int index0 = -1, index1 = len;

            int i = 0;
            // index0 marks the first digit or '-', and index1 the first other character after it.
            // For "o1234567@main", index0 is 1 and index1 is 8. A trailing 'x' or 'a' there turns
            // off check-digit handling.
            for (; i < len; i++)
            {
                char c = s.charAt(i);
                if (index0 < 0 && (Character.isDigit(c) || c == '-'))
                    index0 = i;
                else if (index0 > -1 && !Character.isDigit(c) && c != '-')
                {
                    char tmp = Character.toLowerCase(c);
                    hasCheckDigit = hasCheckDigit && (tmp != 'x' && tmp != 'a');
                    index1 = i;
                    break;
                }
            }

            String campus = "";
            int index;

            // The campus is everything after the first '@'; a bare trailing '@' gives no campus.
            if ((index = s.indexOf('@')) > -1 && index + 1 < len)
                campus = s.substring(index + 1);

            // Without digits the whole string is treated as the type, and the empty number then
            // fails to parse, giving "Invalid number".
            if (index0 < 0)
                index0 = len;

            RecordType rectype;
            try
            {
                rectype = RecordType.getRecordType(s.substring(0, index0).intern());
            }
            catch (RecordType.UnknownRecordType e)
            {
                // The localized prefix and the raw message both end with the text of the
                // unknown-type error.
                final String localMsg = ParseException.formatLocalMsg("Unknown record type ");
                final ParseException parseExp = new ParseException("Unknown record type " + e.getMessage());
                parseExp.setLocalizedMessage(localMsg + " " + e.getMessage());

                throw parseExp;
            }

            // Truncating s also cuts off any "@campus" part, but the campus was already taken out
            // above.
            if (index1 - index0 > MAX_RECNUM_DIGITS)
            {
                // strip trailing digit in hopes that this is check digit
                s = s.substring(0, --index1);
                hasCheckDigit = false;
            }

            if (hasCheckDigit)
            {
                RecordID[] range = getValidRange(context, rectype);
                // A check digit is accepted only when a range is known and the digit run is longer
                // than the lower bound's digit count. With a bound of 1000000, for example, at
                // least eight digits are needed.
                if (range == null || index1 - index0 <= String.valueOf(range[0].getRecordNumber()).length())
                    throw ParseException.newLocalizedException(null, "Invalid check digit");

                // The final character of s is kept as the check digit, and index1 moves back by
                // one so that the parsed number leaves it out.
                checkDigit = s.charAt(s.length() - 1);
                s = s.substring(0, --index1);
            }

            int recnum = 0;

            try
            {
                recnum = Integer.parseInt(s.substring(index0, index1).intern());
            }
            catch (NumberFormatException e)
            {
                // Covers an empty digit run as well as numbers too large for an int.
                throw ParseException.newLocalizedException(e, "Invalid number in '%0'", s);
            }

            RecordID id = new RecordID(rectype, recnum, campus);

            if (hasCheckDigit)
            {
                char cd = id.getCheckDigit();
                // The comparison is skipped when the sentinel 'a' is still set.
                if (checkDigit != 'a' && cd != checkDigit)
                    throw ParseException.newLocalizedException(null, "Invalid check digit");
            }

            // Without limits the flag keeps its default of true.
            if (checkLimits)
                id.m_bInAcctUnit = isWithinAcctunit(context, rectype, recnum);

            return id;
        }

        private static Map<RecordType, HashRange> getHashLimits(ApplicationContext context)
        {
            // Inner maps are created lazily, one per context; the containsKey and remove pair also
            // replaces a key that is mapped to null.
            Map<RecordType, HashRange> limits = HASHLIMITS.get(context);
            if (limits == null)
            {
                limits = new Hashtable<RecordType, HashRange>(17);
                if (HASHLIMITS.containsKey(context))
                    HASHLIMITS.remove(context);
                HASHLIMITS.put(context, limits);
            }
            return limits;
        }

        /**
         * Clears the HASHLIMITS for the specified ApplicationContext. If <code>ApplicationContext</code> is
         * <code>null</code>, the HASHLIMITS for the current <code>ApplicationContext</code> in
         * <code>ApplicationContext.Registry</code> will be cleared.
         */
        public static void clearHashLimits(ApplicationContext context)
        {
            if (context == null)
            {
                context = ApplicationContext.Registry.lookup();
                if (context == null)
                    return;
            }

            // Empties the cache for every type in that context, so the next getHashRange for each
            // type asks the server again.
            getHashLimits(context).clear();
        }

        public static HashRange getHashRange(ApplicationContext context, RecordType rectype)
        {
            if (context == null)
            {
                context = ApplicationContext.Registry.lookup();
                if (context == null)
                    return null;
            }

            // NDX types have no hash range.
            if (RecordTypeResource.Utils.isNDX(context, rectype))
                return null;

            final Map<RecordType, HashRange> limits = getHashLimits(context);
            final Object obj = limits.get(rectype);
            if (obj instanceof HashRange)
                return (HashRange) obj;

            final Request req = new com.taltalix.connect.Request("getrecrange");
            req.put("rectype", rectype.getIdentifier());
            req.put("acctunit", context.getAcctunit());
            final Response response = context.sendDataRequest(req);

            HashRange range = null;
            // A failed response returns null and caches nothing, so the next call asks the server
            // again.
            if (response.statusOK())
            {
                final String sRange = response.getString("range", "");
                // The server either sends a full "range" string or sends separate first, last and
                // max values.
                if (sRange.length() > 0)
                    range = HashRange.create(rectype, sRange);
                else
                {
                    final String first = response.getString("first", "");
                    final String last = response.getString("last", "");
                    final String max = response.getString("max", "");
                    if (first.length() > 0 && last.length() > 0)
                    {
                        // The endpoints are parsed without the limits check. Otherwise createID
                        // would call isWithinAcctunit and so come back into getHashRange before
                        // this range is cached.
                        RecordID firstID = createID(context, first, false, false);
                        firstID.m_bInAcctUnit = true;
                        RecordID lastID = createID(context, last, false, false);
                        lastID.m_bInAcctUnit = true;
                        range = HashRange.create(firstID, lastID, max);
                    }
                }

                if (range != null)
                    limits.put(rectype, range);

                final String max = response.getString("max", "0");
                // A successful response that has neither form is treated as an error.
                if (range == null)
                    throw new IllegalStateException();
                // A max value that is not numeric throws NumberFormatException here, after the
                // range has already been cached.
                range.setMaxHash(Integer.valueOf(max).intValue());
            }

            return range;
        }

        /**
         * @return an array of two RecordIDs, the first is the lower range endpoint, the second the upper range
         *         endpoint; null if not yet known
         */
        public static RecordID[] getValidRange(ApplicationContext context, RecordType rectype)
        {
            HashRange range = getHashRange(context, rectype);
            if (range == null)
                return null;

            // The array is new on each call, but the two ids in it are the instances cached inside
            // the HashRange.
            RecordID[] recIDs = new RecordID[2];
            recIDs[0] = range.getFirstID();
            recIDs[1] = range.getLastID();

            return recIDs;
        }

        private static int stripCheckDigit(ApplicationContext context, RecordType rectype, int recnum)
        {
            if (recnum <= 0)
                return recnum;

            RecordID[] range = getValidRange(context, rectype);

            int rv = recnum;
            if (range != null)
            {
                // The digit counts come from the original number, so each condition below is
                // tested against the unstripped length.
                String sRecnum = String.valueOf(rv);
                String sMin = String.valueOf(range[0].getRecordNumber());
                String sMax = String.valueOf(range[1].getRecordNumber());

                // strip digit when recnum is one digit longer than the range bounds
                if (sRecnum.length() == sMax.length() + 1)
                    rv /= 10;
                // With bounds 100000 and 1999999, a seven-digit 1234567 becomes 123456; an
                // eight-digit number under the same bounds is divided only once, by the first
                // condition.
                if ((sMin.length() + 1 == sMax.length()) && (sRecnum.length() == sMin.length() + 1))
                    rv /= 10;
            }

            return rv;
        }

        /**
         * Uses the registered application context if context is null.
         */
        public static boolean isWithinAcctunit(ApplicationContext context, RecordType rectype, int recnum)
        {
            // New or unset numbers always count as inside.
            if (recnum <= 0)
                return true;

            boolean within = true;
            // Only these three types are checked; every other type is treated as inside, and so is
            // any number whose range is unknown.
            if (rectype == RecordType.ORDER || rectype == RecordType.CHECKIN || rectype == RecordType.LICENSE)
            {
                HashRange range = getHashRange(context, rectype);
                if (range != null && !range.containsHash(recnum))
                {
                    within = false;
                    if (range.couldContainHash(recnum)) // maybe range changed
                    {
                        // Clears the whole context's cache and fetches the range once more; the
                        // number counts as inside only if the new range contains it.
                        clearHashLimits(context);
                        range = getHashRange(context, rectype);
                        if (range != null && range.containsHash(recnum))
                            within = true;
                    }
                }
            }

            return within;
        }
    }
}
