package com.taltalix.text;

import com.taltalix.datefield;
import com.taltalix.record2.RecordPropertyId;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import javax.swing.text.Segment;

/**
 * Defines basic date validation for values in the configured
 * date layout.
 */
public class DateValidator extends Validator
{
  // Shared instances for date, timestamp and date/time values.
  private static Validator DATE_VALIDATOR = new DateValidator(0);
  /**
   * Type 1 accepts 13 characters including time but uses the date-only formatter. Type 2 also
   * shows the time.
   */
  private static Validator TIMESTAMP_VALIDATOR = new DateValidator(1);
  private static Validator DATETIME_VALIDATOR = new DateValidator(2);

  private int m_nMaxLength;
  private boolean m_bIncludeTime, m_bShowTime;
  private int m_nYearOffset = -1;

  public static Validator getDateValidator()
  {
    return DATE_VALIDATOR;
  }

  public static Validator getTimestampValidator()
  {
    return TIMESTAMP_VALIDATOR;
  }

  public static Validator getDateTimeValidator()
  {
    return DATETIME_VALIDATOR;
  }

    private static ExpDateValidator EXPDATE_VALIDATOR;

    /**
     * Only one expiry validator is kept. Asking with a different daysBefore replaces it.
     */
    public static Validator getExpDateValidator(int daysBefore)
    {
        if(EXPDATE_VALIDATOR != null &&
                daysBefore != EXPDATE_VALIDATOR.getDaysBefore())
        {
            EXPDATE_VALIDATOR = null;   // drop if different than new parms
        }

        if( EXPDATE_VALIDATOR == null )	// create if not already done
            EXPDATE_VALIDATOR = new ExpDateValidator(daysBefore);

        return EXPDATE_VALIDATOR;
    }

    /**
     * This parses as a date only and returns null for empty or unparsable text.
     */
    public static Calendar getExpDateAsCalendar(javax.swing.text.Segment
                                                expdateSegment)
    {
        DateFormatter f = DateFormatter.getDefaultFormat(false);
        Calendar cal = null;
        try {
            cal = f.getCalendar(expdateSegment);
        }
        catch(DateFormatter.DateParseException dfle){}
        return cal;
    }

    public static long daysPastToday(Calendar end) {

        // The server date is cloned because it is normalised to midnight below. The end calendar
        // passed in is changed in place.
        Calendar TODAY = (Calendar)datefield.getDateFromServer().clone(); //get todays date

        TODAY.set(Calendar.HOUR_OF_DAY,0);  //set the time to start of day to remove time considerations
        TODAY.set(Calendar.MINUTE,0);
        TODAY.set(Calendar.SECOND,0);
        TODAY.set(Calendar.MILLISECOND,0);

        end.set(Calendar.HOUR_OF_DAY,0);  //set the time to start of day to remove time considerations
        end.set(Calendar.MINUTE,0);
        end.set(Calendar.SECOND,0);
        end.set(Calendar.MILLISECOND,0);
        long timeDiff = end.getTimeInMillis() - TODAY.getTimeInMillis();    // get difference
        // Rounded to the nearest whole day so daylight-saving shifts do not lose a day. A negative result means end is before today.
        return Math.round((double)timeDiff / TimeUnit.DAYS.toMillis(1));
    }

  private DateValidator(int type)
  {
    m_nMaxLength  = (type > 0) ? 13 : 8;
    m_bIncludeTime = (type > 0);
    m_bShowTime = (type == 2);  // timestamp without time is really just date
  }

  /**
   * Returns the position in the buffer where the
   * year value appears.
   */
  private int getYearOffset()
  {
    // If not already initialized, find out the offset
    // where the year value is stored.
    if (m_nYearOffset < 0) {
      DateFormatter f = (DateFormatter) getFormatter(null);
      // Raw date digits are in 2-digit groups apart from the year, so the year starts at 0, 2 or
      // 4.
      m_nYearOffset = 2 * f.getYearPosition();
    }

    return m_nYearOffset;
  }


  public boolean segmentIsValid(Segment txt)
  {
    // Make sure the length of the value is correct.
    if (txt.count > m_nMaxLength) return false;

    char []chars = txt.array;
    int offset   = txt.offset;
    int len      = txt.count;

    // If this value includes time information, ignore
    // the last character when checking for numeric values.

    if (m_bIncludeTime && len >= 13) {
      // Raw index 12 is the AM/PM character. It is checked against the first letter of each marker
      // and then left out of the digit check.
      char am_pm = chars[offset + 12];
      if (am_pm != DateFormatter.m_AM.charAt(0) &&
          am_pm != DateFormatter.m_PM.charAt(0)) {
        return false;
      }

      len--;
    }

    for (int i = offset, end = offset + len; i < end; ++i)
      if (!Character.isDigit(chars[i]))
        return false;

    return true;
  }


  /**
   * Returns whether lengths for this validator
   * defined by the offset side are fixed.
   */
  public boolean hasFixedLength()
  {
    return true;
  }


  /**
   * Returns the formatter to be used for data handled
   * by this validator.
   */
  public FormattedGlyphPainter.Formatter getFormatter(RecordElement elem)
  {
    return DateFormatter.getDefaultFormat(m_bShowTime);
  }


  /**
   * Returns true if the requested replacement should be allowed;
   * otherwise, the request should be ignored and false returned.
   */
  public boolean canReplace(RecordElement elem, ReplaceRequest req)
  {
    if (req.userInitiated && elem.isEditable() && req.str.length() == 1)
    {
      char c = Character.toUpperCase(req.str.charAt(0));
      if( c == 'T' )
      {
        // T fills in the server date and rejects the keystroke itself.
        FieldUtils.setData(elem, datefield.getDateFromServer());
        req.rejected = true;
        return false;
      }
      else if( c == 'C' )
      {
        ElementEditor edit = new FixField.DateEditor(elem, m_bShowTime);
        req.setAuxiliaryEditor(edit);
        return false;
      }
      else if (c == 'B')
      { // blank
        req.offset = elem.getStartOffset();
        // The blank covers from the element start up to, but not including, the element's final
        // position.
        req.length = elem.getEndOffset() - req.offset - 1;
        req.str = "";
        req.adjusted = true;
        return true;
      }
      else if ((c == DateFormatter.m_AM.charAt(0) ||
                c == DateFormatter.m_PM.charAt(0)) && m_bIncludeTime &&
               (req.offset - elem.getStartOffset() == 12))
      {
        req.str = String.valueOf(c);
        req.adjusted = true;
        return true;
      }
      else
        autoComplete(elem, req);
    }

    return super.canReplace(elem, req);
  }

  /**
   * Attempts to turn the request into a auto-completed version of the replace
   * request.  For example, when the user types the year value in 2 digits,
   * it can be assumed they intend the value to be 2000+yy.
   */
  final void autoComplete(RecordElement elem, ReplaceRequest req)
  {
    if( !isAutoCompleteElem(elem) )
      return;

    // This applies only to overwrite, or to an insert with nothing selected.
    if( req.overwrite || req.length == 0 )
    {
      int pos = req.offset - elem.getStartOffset();

      int yearOffset = getYearOffset();
      // Typing the last digit before the year appends "20", pre-filling the century.
      if ((pos + 1) == yearOffset) {
        req.str += "20";
        req.adjusted = true;
      }
      else if (pos == yearOffset)
      {
        // Typing the first year digit appends a second digit: '1' becomes "19", and any other
        // digit is followed by '0'.
        if (req.str.charAt(0) == '1')
          req.str += "9";
        else
          req.str += "0";
        req.adjusted = true;
      }
    }
  }

  private boolean isAutoCompleteElem(RecordElement elem)
  {
    if (elem instanceof FixField)
    {
      FixField fixFld = (FixField)elem;
      // Birth dates are never auto-completed.
      if( fixFld.getFixnum() == RecordPropertyId.P_BIRTH_DATE.getFixnum() )
        return false;
    }

    return true;
  }


    private static class ExpDateValidator extends DateValidator
    {
        private int daysBefore;
        private ExpDateValidator(int daysBefore)
        {
            // The expiry validator uses type 1, so 13 characters are accepted, but only the date
            // part is parsed.
            super(1);
            this.daysBefore = daysBefore;
        }

        public int getDaysBefore() { return daysBefore;}

        public boolean segmentIsValid(javax.swing.text.Segment txt)
        {
            boolean isValid = false;
            if(super.segmentIsValid(txt))
            {
                Calendar c = DateValidator.getExpDateAsCalendar(txt);
                if(c != null) {
                    long daysToExpire = DateValidator.daysPastToday(c);
                    // The entry is valid only when it parses and lies strictly more than
                    // daysBefore whole days after today.
                    if(daysToExpire > daysBefore)
                        isValid = true;
                }

            }
            return isValid;
        }
    }
}
