/*
 * Holds an editable copy of a LibraryCalendar entry, keeping the closed-day range as MonthDay
 * values and the open and close times as LocalTime. The constructor copies every field from a
 * source entry: it parses the closed dates from their string forms and reads the Date times in
 * UTC. The Date getters rebuild values anchored to 1980 in UTC, so a time that is read in and
 * written back keeps its clock value. The setters edit fields in place, and the two fixLocation
 * methods rewrite the location pattern between '*' wildcards for display and '%' wildcards for
 * storage.
 */
package com.taltalix.branch;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneOffset;
import java.util.Date;

public class LibraryCalendarStub implements LibraryCalendar
{

    private Long m_id;

    private String m_locationCodePattern;

    private int m_displayOrder;

    private boolean m_isClosed;

    private int m_dayOfWeek;

    private MonthDay m_daysClosedStartDay;

    private MonthDay m_daysClosedEndDay;

    private LocalTime m_localTimeOpen;

    private LocalTime m_localTimeClose;

    private int m_editableByRoleCodeNum;

    private String m_editableByLocationCode;

    public LibraryCalendarStub(LibraryCalendar lc)
    {
        initDataFrom(lc);
    }

    /**
     * With a null source nothing is copied, so the object fields stay null and the numbers and
     * flag stay 0 and false.
     */
    private void initDataFrom(LibraryCalendar lc)
    {
        if (lc != null)
        {
            this.m_id = lc.getId();
            this.m_locationCodePattern = lc.getLocationCodePattern();
            this.m_displayOrder = lc.getDisplayOrder();
            this.m_isClosed = lc.isClosed();
            this.m_dayOfWeek = lc.getDayOfWeek();
            this.m_editableByRoleCodeNum = lc.getEditableByRoleCodeNum();
            this.m_editableByLocationCode = lc.getEditableByLocationCode();

            this.m_daysClosedStartDay = null;
            // An empty string means no start day. Any other text must be in MonthDay's "--MM-dd"
            // form, or MonthDay.parse throws DateTimeParseException.
            if (!lc.getAbsoluteDateAsString().isEmpty())
                this.m_daysClosedStartDay = MonthDay.parse(lc.getAbsoluteDateAsString());

            this.m_daysClosedEndDay = null;
            if (!lc.getDaysClosedEndDateAsString().isEmpty())
                this.m_daysClosedEndDay = MonthDay.parse(lc
                    .getDaysClosedEndDateAsString());

            this.m_localTimeOpen = null;
            // Only the UTC time of day is kept and the date part is dropped, so a Date at
            // 1980-01-01T09:30Z becomes 09:30.
            if (lc.getTimeOpen() != null)
                this.m_localTimeOpen = LocalTime.from(LocalDateTime
                    .ofInstant(lc.getTimeOpen().toInstant(), ZoneOffset.UTC));

            this.m_localTimeClose = null;
            if (lc.getTimeClose() != null)
                this.m_localTimeClose = LocalTime.from(LocalDateTime
                    .ofInstant(lc.getTimeClose().toInstant(), ZoneOffset.UTC));
        }
    }

    /**
     * @return true if the day of week is in the range 0 to 6
     */
    public boolean isInfoTypeIsDayOfWeek()
    {
        boolean result = false;

        // Both bounds are inclusive, so 0 and 6 give true while -1 and 7 give false.
        if (getDayOfWeek() >= 0 && getDayOfWeek() <= 6)
            result = true;

        return result;
    }

    @Override
    public Long getId()
    {
        return m_id;
    }

    @Override
    public String getLocationCodePattern()
    {
        return m_locationCodePattern;
    }

    public void setLocationCodePattern(String locationCodePattern)
    {
        this.m_locationCodePattern = locationCodePattern;
    }

    @Override
    public int getDisplayOrder()
    {
        return m_displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.m_displayOrder = displayOrder;
    }

    @Override
    public boolean isClosed()
    {
        return m_isClosed;
    }

    public void setClosed(boolean closed)
    {
        m_isClosed = closed;
    }

    @Override
    public int getDayOfWeek()
    {
        return m_dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek)
    {
        this.m_dayOfWeek = dayOfWeek;
    }

    @Override
    public String getAbsoluteDateAsString()
    {
        // When there is no start day the result is the empty string, which is the case
        // initDataFrom treats as none. A copy made from this object therefore keeps the start day
        // null. Otherwise MonthDay.toString gives "--MM-dd", the form MonthDay.parse reads back.
        String result = "";

        if (getDaysClosedStartDay() != null)
            result = getDaysClosedStartDay().toString();

        return result;
    }

    /**
     * The first closed day as a Date, anchored in 1980 UTC like the open and close times (1980 is
     * a leap year, so 29 February is kept); null when there is none.
     */
    @Override
    public Date getAbsoluteDate()
    {
        if (getDaysClosedStartDay() != null)
            return Date.from(getDaysClosedStartDay().atYear(1980).atStartOfDay(ZoneOffset.UTC)
                .toInstant());
        return null;
    }

    public MonthDay getDaysClosedStartDay()
    {
        return m_daysClosedStartDay;
    }

    public void setDaysClosedStartDay(MonthDay daysClosedStartDay)
    {
        this.m_daysClosedStartDay = daysClosedStartDay;
    }

    @Override
    public String getDaysClosedEndDateAsString()
    {
        String result = "";

        if (getDaysClosedEndDay() != null)
            result = getDaysClosedEndDay().toString();

        return result;
    }

    public MonthDay getDaysClosedEndDay()
    {
        return m_daysClosedEndDay;
    }

    public void setDaysClosedEndDay(MonthDay daysClosedEndDay)
    {
        this.m_daysClosedEndDay = daysClosedEndDay;
    }

    public LocalTime getLocalTimeOpen()
    {
        return m_localTimeOpen;
    }

    @Override
    public Date getTimeOpen()
    {
        if (getLocalTimeOpen() != null)
            return Date.from(getLocalTimeOpen().atDate(LocalDate.of(1980, 1, 1))
                .atZone(ZoneOffset.UTC).toInstant());
        return null;
    }

    @Override
    public Date getTimeClose()
    {
        if (getLocalTimeClose() != null)
            return Date.from(getLocalTimeClose()
                .atDate(LocalDate.of(1980, 1, 1)).atZone(ZoneOffset.UTC)
                .toInstant());
        return null;
    }

    public LocalTime getLocalTimeClose()
    {
        return m_localTimeClose;
    }

    @Override
    public int getEditableByRoleCodeNum()
    {
        return m_editableByRoleCodeNum;
    }

    public void setEditableByRoleCodeNum(int editableByRoleCodeNum)
    {
        this.m_editableByRoleCodeNum = editableByRoleCodeNum;
    }

    @Override
    public String getEditableByLocationCode()
    {
        return m_editableByLocationCode;
    }

    public void setEditableByLocationCode(String editableByLocationCode)
    {
        this.m_editableByLocationCode = editableByLocationCode;
    }

    /**
     * Normalizes the location code pattern for display: '%' wildcards become
     * '*', anything after the first '*' is dropped, and a lone "*" becomes
     * "?????".
     */
    public void fixLocationForView()
    {
        // The pattern must not be null, because trim is called on it directly.
        String lciLocCode = this.getLocationCodePattern();
        lciLocCode = lciLocCode.trim();
        lciLocCode = lciLocCode.replace('%', '*');
        // Example: " AB%CD " is trimmed and becomes "AB*CD", then it is cut just after the first
        // '*' to give "AB*". A bare "%" becomes "*" and is then replaced by "?????".
        int asteriskIndex = lciLocCode.indexOf('*');
        if (asteriskIndex > -1)
            lciLocCode = lciLocCode.substring(0, asteriskIndex + 1);
        if (lciLocCode.equals("*"))
            lciLocCode = "?????";

        this.setLocationCodePattern(lciLocCode);
    }

    /**
     * Normalizes the pattern as for display, then turns '*' wildcards back
     * into '%' for storage.
     */
    public void fixLocationForStorage()
    {
        // The view normalization runs first, so the stored form is already trimmed and truncated.
        // For example "AB%X" becomes "AB*" and then "AB%". A lone wildcard becomes "?????", which
        // has no '*' for the replace step to change.
        fixLocationForView();

        this.m_locationCodePattern = this.m_locationCodePattern.replace('*',
            '%');
    }

    /**
     * This uses the same UTC conversion as initDataFrom, so it agrees with the times held by
     * instances. A null date throws NullPointerException.
     */
    public static LocalTime getLocalTime(Date date)
    {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC)
            .toLocalTime();
    }

    /**
     * This takes a LocalTime directly, while getTimeOpen hands it back as a Date through the 1980
     * UTC anchoring.
     */
    public void setTimeOpen(LocalTime localTimeOpen)
    {
        this.m_localTimeOpen = localTimeOpen;
    }

    public void setTimeClose(LocalTime localTimeClose)
    {
        this.m_localTimeClose = localTimeClose;
    }
}
