/*
 * Holds a fixed-size list of numbered elements, each with display text and a type string, and
 * exposes the display texts as a Swing ListModel. Types are assigned through 0/1 selection arrays
 * or through comma-separated numbers and ranges such as "1-3,5", and are read back in the same
 * compact range form. The first type in the type vector, given to the constructor, is the default
 * that deselected elements fall back to. Display texts come from the PopModel for a fixnum, looked
 * up by index, and models can be copied or take over another model's elements.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.util.iiitok;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class TypedListModel
    implements ListModel
{
    /**
     * Index i holds element i; the length is fixed at construction.
     */
    private TypedListModelElement[] m_Array;
    /**
     * Holds every type assigned so far, in first-use order; entry 0 is the default type.
     */
    private Vector m_TypeVector;
    private boolean m_bHasLongDescriptions;

    private milstring          m_String = milstring.getInstance();

    public TypedListModel(int max, String sDefaultType, String sFixnum)
    {
        m_TypeVector = new Vector();
        m_TypeVector.add(sDefaultType);
        PopModel pm = getFixcodesPopModel(sFixnum);

        m_Array = new TypedListModelElement[max];
        TypedListModelElement tlme;
        String desc;
        for (int i = 0; i < max; i++)
        {
            // Descriptions are looked up with the index as a string key; an index without one
            // shows the bare number.
            desc = pm.getDescription(""+i);
            if (desc != null)
            {
                tlme = new TypedListModelElement(i+getSpaces(i)+desc, sDefaultType);
                // Set once any description has at least 15 characters; this loop never clears it.
                if (!m_bHasLongDescriptions && (desc.length()>=15))
                    m_bHasLongDescriptions = true;
            }
            else
                tlme = new TypedListModelElement(""+i, sDefaultType);
    
            m_Array[i] = tlme;
        }
    }

    private TypedListModel(TypedListModelElement[] Array, Vector TypeVector, boolean bHasLongDescriptions)
    {
        m_Array = Array;
        m_TypeVector = TypeVector;
        m_bHasLongDescriptions = bHasLongDescriptions;
    }

    public TypedListModel copy()
    {
        TypedListModelElement[] Array = new TypedListModelElement[m_Array.length];
        for (int i = 0; i < Array.length; i++)
            Array[i] = new TypedListModelElement(m_Array[i].getDisplayData(), m_Array[i].getTypeData());

        Vector TypeVector = (Vector) m_TypeVector.clone();

        boolean bhaslongdesc = m_bHasLongDescriptions;

        return new TypedListModel(Array, TypeVector, bhaslongdesc);
    }

    public void copy(TypedListModel tlm)
    {
        // Overwrites this model's elements in place by index; tlm must have no more elements than
        // this model.
        TypedListModelElement[] tlme = tlm.getTypedArray();
        for (int i = 0; i < tlme.length; i++)
        {
            m_Array[i].setDisplayData(tlme[i].getDisplayData());
            m_Array[i].setTypeData(tlme[i].getTypeData());
        }

        m_TypeVector = (Vector) tlm.getTypeVector().clone();
        m_bHasLongDescriptions = tlm.hasLongDescriptions();
    }

    private String getSpaces(int i)
    {
        // Pads the number so descriptions line up in a fixed-width font: 7 gets three spaces, 42
        // gets two and 123 gets one.
        if (i < 10)
            return "   ";
        else if (i < 100)
            return "  ";
        return " ";
    }

    private PopModel getFixcodesPopModel(String fixnum)
    {
        final PopModel m  = fixcodes.getInstance().getModel(fixnum);
        final DefaultPopModel model = new DefaultPopModel(m.size());
        for (Iterator iter = m.iterator(); iter.hasNext();)
            model.add((PopModel.Entry) iter.next());

        return model;
    }

    public boolean hasLongDescriptions()
    {
        return m_bHasLongDescriptions;
    }

    private Vector getTypeVector()
    {
        return m_TypeVector;
    }

    private TypedListModelElement[] getTypedArray()
    {
        return m_Array;
    }

    public int getSize()
    {
        return m_Array.length;
    }
    public Object getElementAt(int index)
    {
        return m_Array[index].getDisplayData();
    }

    /**
     * Listeners are never stored, so model changes fire no list events; a JList shows them only
     * when it repaints.
     */
    public void addListDataListener(ListDataListener l)
    {
        //do nothing
    }

    public void removeListDataListener(ListDataListener l)
    {
        //do nothing
    }

    public void setDataTypeElementAt(int index, String sType)
    {
        // A new type joins the vector, so getRangeStrings reports it.
        if (!m_TypeVector.contains(sType))
            m_TypeVector.add(sType);

        m_Array[index].setTypeData(sType);
    }

    public String getDataTypeElementAt(int index)
    {
        return m_Array[index].getTypeData();
    }

    // called from TypedListEditor when the JList is manipulated
    // by the selection model
    public void setDataTypeElements(int[] intArr, String sType)
    {
        if (!m_TypeVector.contains(sType))
            m_TypeVector.add(sType);

        for (int i = 0; i < m_Array.length; i++)
        {
            // For each index, an element of sType whose flag is 0 reverts to the default type, a
            // flag of 1 sets sType, and any other element keeps its type. intArr must be at least
            // as long as the model.
            if ((m_Array[i].getTypeData().equals(sType)) && (intArr[i] == 0))
                m_Array[i].setTypeData((String) m_TypeVector.get(0));
            else if (intArr[i] == 1)
                m_Array[i].setTypeData(sType);
        }
    }
    
    private void turnOnRange(int[] intArr, String sRange)
    {
        // Parses "start-end" inclusively: 2-4 turns on 2, 3 and 4, and indexes outside the model
        // are skipped.
        iiitok tok = new iiitok(sRange, "-");
        int nStart = Integer.parseInt(tok.nextToken());
        int nEnd = Integer.parseInt(tok.nextToken());
    
        for (int i = nStart; i < nEnd+1; i++)
        {
            if ((i >= 0) && (i < intArr.length))
                intArr[i] = 1;
        }
    }
    
    // sRange is a comma delimited string of numbers and range representations
    public void setDataTypeElements(String sRange, String sType)
    {
        int size = getSize();
        int[] intArr = new int[size];
        int i;
        // Set them all to zero first (equivalent of clearing all)
        for (i = 0; i < size; i++)
            intArr[i] = 0;
    
        // Now actually turn on this list
        String sToken = null;
        iiitok tok = new iiitok(sRange, ",");
        while (tok.hasMoreTokens())
        {
            // Tokens containing a hyphen go to turnOnRange; plain numbers out of range are
            // dropped, and non-numeric ones are ignored.
            sToken = tok.nextToken();
            if (sToken.indexOf("-") != -1)
            {
                turnOnRange(intArr, sToken);
                continue;
            }
    
            try
            {
                i = Integer.parseInt(sToken);
                if ((i < 0) || (i >= size));
                else
                {
                    intArr[i] = 1;
                }
            }
            catch (NumberFormatException e)
            {
                // ignore badly formatted entries
            }
        }
    
        // Because intArr was cleared first, any element of sType not named in sRange reverts to
        // the default type.
        setDataTypeElements(intArr, sType);
    }
    
    private String getRange(String sType, String sDelim, String sNone)
    {
        int size = m_Array.length;
        int sb_len, delm_len;
        StringBuffer sb = new StringBuffer();
        // Emits each element of sType that starts or ends a run. When the next two elements also
        // have sType, a hyphen is written and the next index is skipped, so the run's end is
        // written at the next boundary. For example, with sType at indexes 1, 2, 3 and 5 of six,
        // the loop writes "1-", "3, " and "5, ", giving "1-3, 5" after trimming. A run of two,
        // such as 1 and 2, comes out as "1, 2".
        for (int i = 0; i < size; i++)
            if (m_Array[i].getTypeData().equals(sType) &&
                (
                    (i==0) || (i==size-1) ||
                    ((i+1<size) && (!m_Array[i+1].getTypeData().equals(sType))) ||
                    ((i-1>=0) && (!m_Array[i-1].getTypeData().equals(sType)))
                )
               )
            {			
                // Append digit...
                sb.append(""+i);
    
                if ((i+2 < size) &&
                    m_Array[i+1].getTypeData().equals(sType) &&
                    m_Array[i+2].getTypeData().equals(sType))
                {
                    // second digit will match this...
                    sb.append("-");
                    i++;
                }
                else
                    sb.append(sDelim);
            }
    
        // Drops the trailing delimiter; an empty buffer yields sNone instead.
        if (sb.length() > sDelim.length())
        {
            sb_len = sb.length();
            delm_len = sDelim.length();
            if (sb.substring(sb_len - delm_len).equals(sDelim))
                sb.delete(sb_len - delm_len, sb_len);
            return sb.toString();
        }
    
        return sNone;
    }

    public String getRangeString(String sType)
    {
        // Readable form, using ", " and a localized none text; getProtoString gives the compact
        // form with "," and an empty string, which setDataTypeElements can parse back.
        return getRange(sType, ", ", m_String.getString("none"));
    }

    public String[] getRangeStrings()
    {
        int size = m_TypeVector.size();
        String[] strArr = new String[size];

        for (int i = 0; i < size; i++)
            strArr[i] = getRangeString((String) m_TypeVector.get(i));

        return strArr;
    }

    public String getProtoString(String sType)
    {
        return getRange(sType, ",", "");
    }

    private class TypedListModelElement
    {
        private String m_DisplayData;
        private String m_TypeData;

        public TypedListModelElement(String sDisplayData, String sType)
        {
            m_DisplayData = sDisplayData;
            m_TypeData = sType;
        }

        public String getDisplayData()
        {
            return m_DisplayData;
        }

        public void setDisplayData(String s)
        {
            m_DisplayData = s;
        }


        public String getTypeData()
        {
            return m_TypeData;
        }

        public void setTypeData(String s)
        {
            m_TypeData = s;
        }
    }

}
