package com.taltalix;

import java.util.Calendar;
import java.util.Date;

import javax.swing.SpinnerDateModel;

/**
 * A subclass of the <CODE>SpinnerDateModel</CODE> class. Unlike the
 * <CODE>SpinnerDateModel</CODE> class however, this subclass allows the
 * associated date-time-spinner to leave the date fields in an
 * <I>empty state</I>. An <I>empty state</I>
 * exists when the date is uninitialized and a valid date has not been
 * set. In this model, a <CODE>null</CODE> date is interpreted as
 * an <I>empty state</I>; in that state the methods <CODE>getNextValue</CODE>
 * and <CODE>getPreviousValue</CODE> return the current date. Also note
 * that both the <CODE>getDate</CODE> and <CODE>getValue</CODE> methods
 * in this model return <CODE>null</CODE> until the value
 * has been set.
 */
class DateTimeSpinnerModel extends SpinnerDateModel
{
    // boolean data
    boolean isEmpty = true;
    
    /**
     * Default constructor. Constructs a model representing the current day, using the current time zone and locale.
     */
    public DateTimeSpinnerModel()
    {
        // The base class starts at the current time, but isEmpty stays true, so the model reads as
        // empty until setValue gets a non-null value.
        super();
    }//end DateTimeSpinnerModel()

    /**
     * Set the date values <I>without</I> modifying the time value
     * associated with the model.
     * @param value
     */
    public void setDateOnly(Date value)
    {
        // Null clears the model just as setValue(null) does.
        if (value != null)
        {
            if(!this.isEmpty)
            {
                Calendar c = Calendar.getInstance();
                Calendar    current = Calendar.getInstance();
                current.setTime(getDate());
                c.setTime(value);
                // Keeps the hour, minute and meridiem of the current value, so a value at 2:45 PM
                // moved to another day stays at 2:45 PM. Milliseconds are zeroed.
                c.set(Calendar.HOUR, current.get(Calendar.HOUR));
                c.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
                c.set(Calendar.AM_PM, current.get(Calendar.AM_PM));
                c.set(Calendar.MILLISECOND, 0);
                this.setValue(c.getTime());
            }
            else
            {
                Calendar c = Calendar.getInstance();
                c.setTime(value);

                // set the time to 4:00 AM
                c.set(Calendar.HOUR, 4);
                // An empty model has no time to keep, so it gets 4:00 AM, the same time the
                // clear-time key uses.
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.AM_PM, 0);
                c.set(Calendar.MILLISECOND, 0);
                this.setValue(c.getTime());
            }//end else
        }
        else
        {
            this.setValue(null);
        }//end else
    }//end setDateOnly(Date)

    /**
     * See class description for behavior.
     * @return
     */
    public Object getValue()
    {
        if(this.isEmpty)
        {
            return null;
        }
        else
        {
            return super.getValue();
        }//end else
    }//end getValue()

    /**
     * See class description for behavior.
     * @param value
     */
    public void setValue(Object value)
    {
        if (value != null)
        {
            // Leaving the empty state for the date the base still holds changes nothing in the
            // base, which then fires no event, so the event is fired here by hand.
            Object emptyDate = this.isEmpty ? super.getValue() : null;
            this.isEmpty = false;

            if(value instanceof Date)
            {
                super.setValue(value);
            }
            else if(value instanceof Calendar)
            {
                super.setValue(((Calendar)value).getTime());
            }//end else
            if ((emptyDate != null) && emptyDate.equals(super.getValue()))
            {
                this.fireStateChanged();
            }//end if
        }
        else
        {
            // SpinnerDateModel.setValue rejects null, so the empty state is only a flag while the
            // base keeps its last date. The change event is fired here by hand.
            this.isEmpty = true;
            this.fireStateChanged();
        }//end else
    }//end setValue(Object)
    
    /**
     * See class description for behavior.
     * @return
     */
    public Object getNextValue()
    {
        // While the model is empty the base still holds its stale date, so spinning starts from
        // now instead.
        if(this.isEmpty)
        {
            // the spinner should have the current date, not null
            return Calendar.getInstance().getTime();
        }
        else
        {
            return super.getNextValue();
        }//end else
    }//end getNextValue()
    
    /**
     * See class description for behavior.
     * @return
     */
    public Object getPreviousValue()
    {
        if(this.isEmpty)
        {
            // the spinner should have the current date, not null
            return Calendar.getInstance().getTime();
        }
        else
        {
            return super.getPreviousValue();
        }//end else
    }//end getPreviousValue()


    /**
     * See class description for behavior.
     * @return
     */
    public Date getDate()
    {
        // Hides the stale base date while the model is empty.
        if((!this.isEmpty) && (this.getValue() != null))
        {
            return super.getDate();
        }//end if
        return null;
    }//end getDate()
}//end DateTimeSpinnerModel
