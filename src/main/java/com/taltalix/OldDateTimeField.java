package com.taltalix;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A Component that can be used to display or get a date and time.
 *
 * @see datefield
 * @see com.taltalix.TimeField
 */
public class OldDateTimeField extends JPanel implements DocumentListener,
    FocusListener
{
    private datefield m_DateField   = new datefield();
    private TimeField m_TimeField   = new TimeField();

    // validate state of time stamp as a whole
    // on creation it will be empty
    private boolean m_bValid = false;

    // ChangeListeners
    private ArrayList changeListeners = null;
    private ArrayList focusListeners = null;


    public OldDateTimeField()
    {
        super();

        // avoid inconsistent fonts
        m_TimeField.setFont(m_DateField.getFont());

        m_DateField.setBorder(BorderFactory.createLineBorder(Color.black));
        m_TimeField.setBorder(BorderFactory.createLineBorder(Color.black));

        // Runs after the font and borders are set, because pack fixes each field's minimum size
        // from its preferred size at that moment.
        pack();

        // listen for changes
        m_DateField.getDocument().addDocumentListener(this);
        m_TimeField.getDocument().addDocumentListener(this);
        m_DateField.addFocusListener(this);
        m_TimeField.addFocusListener(this);
    }


    public void setDateDocument(Document doc)
    {
        m_DateField.setDocument(doc);
    }


    public void setTimeDocument(Document doc)
    {
        m_TimeField.setDocument(doc);
    }


    public Document getDateDocument()
    {
        return m_DateField.getDocument();
    }


    public Document getTimeDocument()
    {
        return m_TimeField.getDocument();
    }


    public void setDateRange(Calendar disabledBeforeCal,
        Calendar disabledAfterCal)
    {
        m_DateField.setDateRange(disabledBeforeCal, disabledAfterCal);
    }


    /**
     * Add an object to listen for changes in the state of the
     * date and time fields.
     */
    public void addChangeListener(ChangeListener listener)
    {
        if(listener == null)
            return;

        // Created on first add; the fire and focus methods return early while it is null.
        if (changeListeners ==  null)
            changeListeners = new ArrayList();

        changeListeners.add(listener);
    }

    /**
     * Remove a change listener.
     */
    public void removeChangeListener(ChangeListener listener)
    {
        if(listener == null || changeListeners == null)
            return;

        changeListeners.remove(listener);
    }


    /**
     * Add an object to be notified when this object gains or loses focus.
     */
    public void addFocusListener(FocusListener listener)
    {
        // Listeners kept here hear focus changes of the date and time fields, re-sent with this
        // panel as source, not focus changes of the panel itself.
        if(listener == null)
            return;

        if (focusListeners ==  null)
            focusListeners = new ArrayList();

        focusListeners.add(listener);
    }


    /**
     * Remove a focus listener.
     */
    public void removeFocusListener(FocusListener listener)
    {
        if(listener == null || focusListeners == null)
            return;

        focusListeners.remove(listener);
    }


    /**
     * Fire change events to any listeners.
     */
    private void fireChangeEvent(Object source)
    {
        if (changeListeners == null)
            return;

        ChangeEvent e = new ChangeEvent(source);

        // notify changeListeners in reverse order of addition
        final int size = changeListeners.size();
        for (int i = size - 1; i >= 0; i--)
        {
            ChangeListener listener = (ChangeListener)changeListeners.get(i);
            listener.stateChanged(e);
        }
    }


    private void pack()
    {
        // don't center anything
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        // components
        add(m_DateField);
        add(m_TimeField);

        // don't let the components resize
        m_DateField.setMinimumSize(m_DateField.getPreferredSize());
        m_TimeField.setMinimumSize(m_TimeField.getPreferredSize());
    }


    /**
     * A non-empty value must have at least six characters, since its last six are compared with
     * "040000" to decide whether the time is shown. Null or empty leaves both fields unchanged.
     */
    public void setTimestamp(String milDenseTime)
    {
        if (milDenseTime == null || milDenseTime.length() == 0)
            return;

        Calendar cal = datefield.milDenseTimeToCalendar(milDenseTime);
        m_DateField.setDate(cal);

        // leave the time field blank if time is 04:00:00
        if (!milDenseTime.substring(milDenseTime.length() - 6).equals("040000"))
            m_TimeField.setTime(cal);
        else
            m_TimeField.setText("");
    }


    /**
     * Calendar.HOUR is on a 12-hour clock, so AM_PM is checked too: 4:00:00 PM has HOUR 4 and
     * AM_PM 1 and still fills the time field. At exactly 4:00:00 AM the time field is blanked.
     */
    public void setTimestamp(Calendar timestamp)
    {
        if (timestamp == null)
            return;

        m_DateField.setDate(timestamp);

        // leave the time field blank if time is 4:00AM
        if (timestamp.get(Calendar.HOUR) != 4
            || timestamp.get(Calendar.MINUTE) != 0
            || timestamp.get(Calendar.SECOND) != 0
            || timestamp.get(Calendar.AM_PM) != 0)
            m_TimeField.setTime(timestamp);
        else
            m_TimeField.setText("");
    }


    /**
     * Returns a dense forced mil time stamp
     */
    public String getTimestamp()
    {
        Calendar cal =
            datefield.milDenseTimeToCalendar(m_DateField.getText());

        // An unparsable date text gives null no matter what the time field holds.
        if (cal == null)
            return null;

        m_TimeField.getTime(cal);

        return datefield.calendarToMilDenseTime(cal);
    }


    public void setEditable(boolean editable)
    {
        m_DateField.setEditable(editable);
        m_TimeField.setEditable(editable);

        if (editable)
        {
            m_DateField.setBorder(BorderFactory.createLineBorder(Color.black));
            m_TimeField.setBorder(BorderFactory.createLineBorder(Color.black));
        }
        else
        {
            m_DateField.setBorder(BorderFactory.createEmptyBorder());
            m_TimeField.setBorder(BorderFactory.createEmptyBorder());
        }
    }


    /**
     * setEditable always sets both fields together, so the date field stands for both.
     */
    public boolean getEditable()
    {
        return m_DateField.isEditable();
    }


    /**
     * Reports the timestamp's validity (Swing's layout validity stays with isValid); false until
     * the first edit of either document.
     */
    public boolean isTimestampValid()
    {
        return m_bValid;
    }


    public boolean hasFocus()
    {
        return super.hasFocus()
            || m_DateField.hasFocus()
            || m_TimeField.hasFocus();
    }


    public void requestFocus()
    {
        m_DateField.requestFocus();
    }


// Document Listener Implementation
//////////////////////////////////////////////////////////////////////////////

    public void changedUpdate(DocumentEvent e)
    {
    }


    public void insertUpdate(DocumentEvent e)
    {
        // Insertions and removals are handled alike.
        removeUpdate(e);
    }


    public void removeUpdate(DocumentEvent e)
    {
        // Validity is recomputed from the combined date and time on every edit, and change
        // listeners are notified of each edit whether or not the result is valid.
        m_bValid = datefield.milDenseTimeToCalendar(getTimestamp()) != null;

        fireChangeEvent(this);
    }
//////////////////////////////////////////////////////////////////////////////


// FocusListener Implementation
//////////////////////////////////////////////////////////////////////////////

    public void focusGained(FocusEvent e)
    {
        if(focusListeners ==  null)
            return;

        // make a new event that replaces the source with this object
        FocusEvent newEvent = new FocusEvent(this, e.getID(),
                e.isTemporary(), e.getOppositeComponent());

        // notify focusListeners in reverse order of addition
        final int size = focusListeners.size();
        for (int i = size - 1; i >= 0; i--)
        {
            FocusListener listener = (FocusListener)focusListeners.get(i);
            listener.focusGained(newEvent);
        }
    }


    public void focusLost(FocusEvent e)
    {
        // see comments in focusGained, above
        if(focusListeners ==  null)
            return;

        FocusEvent newEvent = new FocusEvent(this, e.getID(), e.isTemporary(),
            e.getOppositeComponent());

        final int size = focusListeners.size();
        for (int i = size - 1; i >= 0; i--)
        {
            FocusListener listener = (FocusListener)focusListeners.get(i);
            listener.focusLost(newEvent);
        }
    }
}
