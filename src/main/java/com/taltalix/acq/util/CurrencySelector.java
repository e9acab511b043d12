/*
 * Combines a currency code pop-up and an exchange-rate text field into one bordered field, placed
 * side by side in a SpringLayout that follows the default component orientation. Choosing a code
 * (event id 1) shows the rate field for a non-local currency or hides it for a local one, then
 * tells the ActionListeners with command "SELECT". Typing in or deleting from the rate field tells
 * them with "RATE CHANGE". getSelectedCurrency writes the typed rate into the looked-up currency.
 * Wherever the code sets the rate text itself, it first detaches the document listener, so only
 * user edits report rate changes; pack must run before the field is shown.
 */
package com.taltalix.acq.util;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.currency;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.filter;
import com.taltalix.forcurinfo;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class CurrencySelector extends iiipanel implements iiieventlistener, DocumentListener
{
    /**
     * Every ActionEvent fired here uses this id; the command string tells the two kinds of event
     * apart.
     */
    private static final int ITEM_ENTER = 1000;

    private static final String CODE_SELECTED = "SELECT";
    private static final String RATE_CHANGED = "RATE CHANGE";

    /**
     * Used both as the most digits on each side of the decimal point and as the most characters in
     * the whole rate.
     */
    private static int MAX_RATE_LENGTH = 14;
    /**
     * The total preferred width (180 for the web skin, 100 otherwise); the rate field takes half
     * of it when shown.
     */
    private static final int PREFERRED_LEN = (AppContext.isWebSkin())?180:100;

    protected static boolean ltr;

    EventListenerList m_listenerList = new EventListenerList();

    private SierraPopField m_CodeSelector;
    private iiitextfield m_TextField;


    static
    {
        // Whether the default orientation is left to right
        if (computil.getDefaultComponentOrientation().isLeftToRight())
            ltr = true;
        else
            ltr = false;
    }
    public CurrencySelector(PopModel currencyMap)
    {
        // The web skin uses an SWPopField that hides the description once a code is chosen;
        // otherwise a plain PopField is used.
        if(AppContext.isWebSkin())
        {
            m_CodeSelector = new SWPopField(currencyMap);
            ((SWPopField)m_CodeSelector).getSWPopComboBox().enableHideDescAfterSelected();
        }
        else
        {
            m_CodeSelector = new PopField(currencyMap);
        }

        m_CodeSelector.addiiieventlistener(this);
        m_CodeSelector.setManagingFocus(false);
        m_CodeSelector.setUseBorder(false);
        m_CodeSelector.setPopFieldBorder(BorderFactory.createEmptyBorder());
        m_TextField = new iiitextfield();
        // The cast requires the text field's document to be an iiidefaultstyleddocument;
        // myTextFilter holds the rate text to the numeric pattern.
        iiidefaultstyleddocument doc = (iiidefaultstyleddocument)m_TextField.getDocument();
        doc.setFilter(new myTextFilter());
        doc.addDocumentListener(this);
        m_TextField.setBorder(BorderFactory.createEmptyBorder());
        // Matching the text field's background makes the selector and field read as one box inside
        // the line border set in pack.
        this.setBackground(m_TextField.getBackground());
    }

    public void pack()
    {
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
        removeAll();
        SpringLayout layout = new SpringLayout();
        Dimension size = m_TextField.getPreferredSize();
        size.width = PREFERRED_LEN;
        // The extra 2 pixels leave room for the 1-pixel line border at the top and bottom.
        size.height += 2;
        setPreferredSize(size);

        if (ltr)
        {
	        // Left to right, the selector starts at the left edge and the rate field runs from
	        // half the width (50 of 100) to the right edge.
	        layout.putConstraint(SpringLayout.WEST, m_CodeSelector.asComponent(), 1, SpringLayout.WEST, this);
	        layout.putConstraint(SpringLayout.NORTH, m_CodeSelector.asComponent(), 0, SpringLayout.NORTH, this);
	
	        layout.putConstraint(SpringLayout.EAST, m_TextField, 1, SpringLayout.EAST, this);
	        layout.putConstraint(SpringLayout.WEST, m_TextField, PREFERRED_LEN / 2, SpringLayout.WEST, this);
	        layout.putConstraint(SpringLayout.NORTH, m_TextField, 0, SpringLayout.NORTH, this);
        }
        else
        {
	        // Right to left, the selector sits at the right edge and the rate field at the left,
	        // taking its own preferred width.
	        layout.putConstraint(SpringLayout.EAST, m_CodeSelector.asComponent(), 1, SpringLayout.EAST, this);
	        layout.putConstraint(SpringLayout.NORTH, m_CodeSelector.asComponent(), 0, SpringLayout.NORTH, this);
	
	        layout.putConstraint(SpringLayout.WEST, m_TextField, 1, SpringLayout.WEST, this);
	        layout.putConstraint(SpringLayout.NORTH, m_TextField, 0, SpringLayout.NORTH, this);
        }

        this.setLayout(layout);
        add(m_CodeSelector.asComponent());
        add(m_TextField);
        // Called last so that the rate field's visibility and text match the code already
        // selected.
        setRateField();
    }

    public void requestFocus()
    {
        m_CodeSelector.asComponent().requestFocus();
    }

    public currency getSelectedCurrency()
    {
        // Returns null for an unknown code; for a non-local currency this also stores the typed
        // rate text in the returned object.
        String sCode = m_CodeSelector.getSelectedCode();
        currency cur = forcurinfo.getInstance().getCurrency(sCode);

        if(cur != null && !cur.isLocal())
            cur.setCurrencyRate(m_TextField.getText());

        return cur;
    }
    public void setSelectedCurrency(currency cur)
    {
        // cur must not be null, and the listener is detached so that setting the text fires no
        // RATE CHANGE.
        String sCode = cur.getCode();
        m_CodeSelector.setSelectedCode(sCode);
        m_TextField.getDocument().removeDocumentListener(this);
        if(cur.isLocal())
        {
            toggleTextVisible(false);
            m_TextField.setText("");
        }
        else
        {
            toggleTextVisible(true);
            m_TextField.setText(cur.getRateStr());
        }
        m_TextField.getDocument().addDocumentListener(this);
    }

    public void setEnabled(boolean bValue)
    {
        // Stores the entered rate in the selected currency
        getSelectedCurrency();
        super.setEnabled(bValue);
        m_CodeSelector.asComponent().setEnabled(bValue);
        m_TextField.setEnabled(bValue);
    }

    /**
     * When the field is shown the selector takes half the width, otherwise all of it; with the web
     * skin that is 90 or 180 pixels.
     */
    private void toggleTextVisible(boolean bValue)
    {
        Dimension size = m_TextField.getPreferredSize();
        if(bValue)
            size.width = PREFERRED_LEN / 2;
        else
            size.width = PREFERRED_LEN;
        m_CodeSelector.asComponent().setPreferredSize(size);
        m_TextField.setVisible(bValue);
    }

    private void setRateField()
    {
        // An unknown or local currency hides and empties the field after moving focus away from
        // it. Otherwise the rate text comes from the selected entry's description, not from the
        // currency's own rate string.
        currency cur = forcurinfo.getInstance().getCurrency(m_CodeSelector.getSelectedCode());
        m_TextField.getDocument().removeDocumentListener(this);
        if(cur == null || cur.isLocal())
        {
            m_TextField.transferFocus();
            toggleTextVisible(false);
            m_TextField.setText("");
        }
        else
        {
            toggleTextVisible(true);
            PopModel.Entry entry = m_CodeSelector.getSelectedEntry();
            m_TextField.setText(entry.getDescription());
            if (isEnabled())
                m_TextField.requestFocus();
        }
        m_TextField.getDocument().addDocumentListener(this);
    }

    private void notifyRateChanged()
    {
        fireAction(ITEM_ENTER, RATE_CHANGED);
    }
    public void processiiievent(iiievent e)
    {
        // Id 1: an entry was selected in the code selector
        if(e.getId() == 1)
        {
            setRateField();
            // setRateField runs first, so listeners see the rate field already updated for the new
            // code.
            fireAction(ITEM_ENTER, CODE_SELECTED);
        }
    }
    public void addActionListener(ActionListener l)
    {
        m_listenerList.add(ActionListener.class, l);
    }
    public void removeActionListener(ActionListener l)
    {
        m_listenerList.remove(ActionListener.class, l);
    }
    protected void fireAction(int id, String command)
    {
        fireAction(new ActionEvent(this, id, command));
    }
    public void fireAction(ActionEvent e)
    {
        // The array holds class and listener pairs, hence the step of 2 and the listener at i+1.
        Object[] listeners = m_listenerList.getListenerList();
        // Process the action listeners last to first
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ActionListener.class)
            {
				ActionListener l = (ActionListener)listeners[i+1];
				l.actionPerformed(e);
            }
        }
    }
    public void changedUpdate(DocumentEvent e)
    {
    }
    /**
     * An insertion and a removal each fire their own RATE CHANGE event.
     */
    public void insertUpdate(DocumentEvent e)
    {
        notifyRateChanged();
    }
    public void removeUpdate(DocumentEvent e)
    {
        notifyRateChanged();
    }

    /**
     * Accepts up to 14 digits, one optional dot and up to 14 more digits, as long as the whole
     * text is at most 14 characters. "123.45" passes and "1.2.3" fails the pattern. Fifteen digits
     * match the pattern (as 14 plus 1 with no dot) but fail the length check.
     */
    private class myTextFilter implements filter
    {
        Pattern im_Pattern;
        myTextFilter()
        {
            String regex="[0-9]{0,"+MAX_RATE_LENGTH+"}\\.{0,1}[0-9]{0,"+MAX_RATE_LENGTH+"}";
            im_Pattern = Pattern.compile(regex);
        }
        public boolean isValid(Object newString)
        {
            if(newString!=null)
            {
                Matcher temp;
                temp = im_Pattern.matcher((String)newString);
                if(temp.matches())
                    return (((String)newString).length()<=MAX_RATE_LENGTH); //return true if string length is not
                                                             //more than the maxlen.
                else
                    return false;
            }
            else
            {
                // A null value always passes the filter.
                return true;
            }

        }
    }
}
