/*
 * Holds the settings for one export (context, record type, field list with its table model, three
 * delimiters and a maximum field length) and reports changes to property listeners. Each setter
 * compares the old and new value and fires a property change only when they differ; the delimiter
 * setters ignore null. The nested Delimiter class holds either a numeric code or a single
 * character and converts it to and from the stored string and a display string.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.FieldSpecList;
import com.taltalix.FieldSpecTableModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class BoolExportModel
{
    private ApplicationContext m_context;
    private RecordType m_rectype;
    private FieldSpecList m_fieldList;
    private FieldSpecTableModel m_tableModel;
    
    private Delimiter m_fieldDelimiter;
    private Delimiter m_textQualifier;
    private Delimiter m_repeatDelimiter;
    /**
     * Set to 0 by the constructor.
     */
    private int m_nMaxFieldLen;
    
    /**
     * Created by the first addPropertyChangeListener call; until then the fire methods do nothing.
     */
    private PropertyChangeSupport m_propertySupport;
    
    public
    BoolExportModel(ApplicationContext context, RecordType rectype, FieldSpecList fieldList)
    {
        m_context = context;
        m_rectype = rectype;
        m_fieldList = fieldList;
        
        // Old values are null here, so each setter assigns its value; with no listeners yet,
        // nothing is fired.
        setFieldDelimiter(new Delimiter(','));
        setTextQualifier(new Delimiter('"'));
        setRepeatDelimiter(new Delimiter(';'));
        setMaxFieldLength(0);

        // The table model is given the same field list and record type that this model holds.
        m_tableModel = new FieldSpecTableModel(m_fieldList, true, m_rectype);
    }
    
    public ApplicationContext
    getApplicationContext()
    {
        return m_context;
    }
    
    public RecordType
    getRecordType()
    {
        return m_rectype;
    }
    
    public FieldSpecList
    getFieldList()
    {
        return m_fieldList;
    }
    
    public FieldSpecTableModel
    getTableModel()
    {
        return m_tableModel;
    }
    
    public Delimiter
    getFieldDelimiter()
    {
        return m_fieldDelimiter;
    }
    
    public void
    setFieldDelimiter(Delimiter d)
    {
        Delimiter oldDelimiter = getFieldDelimiter();
        // A null argument keeps the previous value and fires no event.
        if ( null != d)
        {
            m_fieldDelimiter = d;
            // equals compares both the code and the character, and returns false for null, so the
            // first call always fires.
            if (!m_fieldDelimiter.equals(oldDelimiter))
            {
                firePropertyChange("fieldDelimiter", oldDelimiter, m_fieldDelimiter);
            }
        }
    }

    public Delimiter
    getTextQualifier()
    {
        return m_textQualifier;
    }

    public void
    setTextQualifier(Delimiter d)
    {
        Delimiter oldQualifier = getTextQualifier();
        if ( null != d)
        {
            m_textQualifier = d;
            if (!m_textQualifier.equals(oldQualifier))
            {
                firePropertyChange("textQualifier", oldQualifier, m_textQualifier);
            }
        }
    }
    
    public Delimiter
    getRepeatDelimiter()
    {
        return m_repeatDelimiter;
    }

    public void
    setRepeatDelimiter(Delimiter d)
    {
        Delimiter oldDelimiter = getRepeatDelimiter();
        if ( null != d)
        {
            m_repeatDelimiter = d;
            if (!m_repeatDelimiter.equals(oldDelimiter))
            {
                firePropertyChange("repeatDelimiter", oldDelimiter, m_repeatDelimiter);
            }
        }
    }
    
    public int
    getMaxFieldLength()
    {
        return m_nMaxFieldLen;
    }
    
    public void
    setMaxFieldLength(int n)
    {
        int oldLength = getMaxFieldLength();
        m_nMaxFieldLen = n;
        if (m_nMaxFieldLen != oldLength)
        {
            // Uses the int overload, so old and new lengths are passed as ints.
            firePropertyChange("maxFieldLen", oldLength, m_nMaxFieldLen);
        }
    }
    
    /**
     * A delimiter set by one constructor leaves the other value 0; the no-argument constructor
     * leaves both 0.
     */
    public static class Delimiter
    {
        private int intValue;
        private char charValue;

        public
        Delimiter() {}
        
        public
        Delimiter(int value)
        {
            intValue = value;
        }
        
        public
        Delimiter(char value)
        {
            charValue = value;
        }
        
        public int
        getIntValue()
        {
            return intValue;
        }
        
        public char
        getCharValue()
        {
            return charValue;
        }
    
        public boolean
        equals(Object o)
        {
            if (o instanceof Delimiter)
            {
                Delimiter delim = (Delimiter)o;
                return (delim.getIntValue() == getIntValue()) &&
                    (delim.getCharValue() == getCharValue());
            }
            else
            {
                return false;
            }
        }
        
        public static Delimiter
        parse(String s)
        {
            Delimiter d = null;
            
            if ( null != s && s.length() > 0)
            {
                char first = s.charAt(0);
                // "C" followed by more text reads the rest as a number, e.g. "C9" gives code 9 and
                // "Cx" gives code 0; "C" alone becomes the character 'C'.
                if (first == 'C' && s.length() > 1)
                {
                    try
                    {
                        d = new Delimiter(Integer.parseInt(s.substring(1)));
                    }
                    catch (NumberFormatException e)
                    {
                        d = new Delimiter(0);
                    }
                }
                else
                {
                    // Only the first character is kept, e.g. ";;" gives ';'.
                    d = new Delimiter(first);
                }
            }
            else
            {
                // Null or empty input gives code 0, which formats the same as no delimiter.
                d = new Delimiter(0);
            }
            
            return d;
        }
        
        public String
        format(boolean user)
        {
            String s;
            
            // The code wins over the character: code 9 formats as "<9>" for display and "C9" for
            // storage.
            if (intValue > 0)
            {
                if (user)
                {
                    s = "<" + intValue + ">";
                }
                else
                {
                    s = "C" + intValue;
                }
            }
            else if (charValue > 0)
            {
                s = String.valueOf(charValue);
            }
            else
            {
                s = user ? "<none>" : "";
            }
            
            return s;
        }
    }

    
    public void
    addPropertyChangeListener(PropertyChangeListener l)
    {
        // Created lazily, so a model that never has a listener never allocates the support object.
        if (null == m_propertySupport)
        {
            m_propertySupport = new PropertyChangeSupport(this);
        }

        m_propertySupport.addPropertyChangeListener(l);
    }

    public void
    removePropertyChangeListener(
        PropertyChangeListener l)
    {
        // Removing before any listener was added does nothing.
        if (null != m_propertySupport)
        {
            m_propertySupport.removePropertyChangeListener(l);
        }
    }
    
    protected void
    firePropertyChange(String name, Object o1, Object o2)
    {
        if (null != m_propertySupport)
        {
            m_propertySupport.firePropertyChange(name, o1, o2);
        }
    }
    
    protected void
    firePropertyChange(String name, int n1, int n2)
    {
        if ( null != m_propertySupport)
        {
            m_propertySupport.firePropertyChange(name, n1, n2);
        }
    }
    
}
