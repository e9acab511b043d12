/*
 * A bordered panel in which a fixed "." label precedes a text field where the user types a record
 * type character, a record number and a check digit. getRecordID parses and validates that text,
 * and setRecordID writes it back. m_selectedRectype remembers the current type character. Whenever
 * the type changes, the text field is rebuilt and re-laid out, and its action listeners are
 * carried over to the new field.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AnyRecordIDChooser;
import com.taltalix.recidfield;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SWRecordIDChooser extends JPanel
    implements AnyRecordIDChooser
{
    private String m_selectedRectype;
    private javax.swing.JTextField m_recIDfld;
    private recidfield.ChangeListener m_changeListener;
    
    public SWRecordIDChooser(java.util.List rectypes) {
        this.setLayout(new BorderLayout(0,0));        
        this.setBorder(BorderFactory.createLineBorder(java.awt.Color.LIGHT_GRAY,1));        
        this.setBackground(Color.WHITE);

        // The record type must be set before the field is built, because the new field's text
        // starts as m_selectedRectype.
        setRecordTypes (rectypes );
        setRecIDFldAndPack();
    }

    public RecordID getRecordID() {
        String typedItem = m_recIDfld.getText();
        if ( typedItem == null || typedItem.isEmpty()) {
            return null;
        }        
        // The leading "." makes the type the character at index 1, the number everything from
        // index 2 up to the last character, and the last character the check digit. For example,
        // "p1000003" gives type "p", number 100000 and check digit '3'.
        typedItem = "." + typedItem;
        RecordType  rectype  = null;
        try {
            rectype = RecordType.getRecordType(typedItem.substring(1,2));
        } catch (RecordType.UnknownRecordType e) {
            rectype = null;
        }
        
        int  recnum = -1;        
        try {
            // Text too short to hold a number, such as a lone type character, throws inside
            // substring. That leaves -1, and the method returns null before reading a check digit.
            recnum = Integer.parseInt(typedItem.substring(2,typedItem.length()-1));        
        } catch (Exception e) {
            recnum = -1;
        }
        
        RecordID recID= new RecordID (rectype, recnum);
        if ( recID.getRecordNumber() < 0 ) {
            return null;
        }
        
        char checkDigit = typedItem.charAt(typedItem.length()-1);
        // A typed 'a' skips the check digit comparison; any other character must equal the
        // computed check digit.
        if ( checkDigit != 'a' && recID.getCheckDigit() != checkDigit ) {
            return null;
        }
        
        return recID;
    }
    
    public void setRecordID(RecordID id)
    {
        if (id == null) { 
            m_recIDfld.setText("");
            return;
        }
        
        String rtypeID = id.getRecordType().getIdentifier();        
        // A new type character rebuilds the field so that its initial text follows the new type.
        if ( !rtypeID.equals(m_selectedRectype)) {
            m_selectedRectype = rtypeID;
            setRecIDFldAndPack();            
        }
        
        // Written without the leading dot, which the label already shows.
        m_recIDfld.setText (rtypeID + id.getRecordNumber() + id.getCheckDigit() );        
    }

    public void setRecIDFldAndPack() {
        
        // The old field's action listeners are copied to the new field, so registrations made
        // through addActionListener survive the rebuild. Its focus listener is not copied; a new
        // one is added below.
        javax.swing.JTextField oldFld = m_recIDfld;
        m_recIDfld = new javax.swing.JTextField();
        if (oldFld != null) {
            for (ActionListener l : oldFld.getActionListeners()) {
                m_recIDfld.addActionListener(l);
            }
        }
        m_recIDfld.setBorder(null);
        m_recIDfld.setText(m_selectedRectype);
        
        m_recIDfld.addFocusListener (new FocusListener() {
            // On leaving the field, its first character becomes the remembered type. An emptied
            // field keeps the previous type.
            public void focusLost(FocusEvent e) {
                String typed = m_recIDfld.getText();
                if (!typed.isEmpty()) {
                    m_selectedRectype = typed.substring ( 0 , 1 );    
                }
            }
            
            public void focusGained(FocusEvent e) {
                String typed = m_recIDfld.getText();
                // An emptied field is refilled with the type character on entry. The change
                // listener is then told whether the current text parses to a valid ID.
                if (typed.isEmpty()) {
                    m_recIDfld.setText(m_selectedRectype);
                }

                if ( m_changeListener != null ) {
                    m_changeListener.recordIDChanged (getRecordID() != null );
                }
            }
        });
        
        // Assemble it all        
        pack();
        revalidate();
        repaint();        
    }
    
    public JComponent asComponent() { return this; }
    public void requestFocus() { m_recIDfld.requestFocus();                          }
    public void selectAll() {}
    public void pack() {
        // All children are removed and re-added so the replaced text field takes the old one's
        // place. The minimum size is then pinned to the preferred size.
        removeAll();
        
        add ( new JLabel(".") , BorderLayout.LINE_START);        
        add ( m_recIDfld      , BorderLayout.CENTER);
        
        setMinimumSize (getPreferredSize());
    }

    public void setRecordTypes(java.util.List rectypes) {
        // Only the first list entry is used. An empty list throws IndexOutOfBoundsException.
        RecordType recType = (RecordType) rectypes.get(0);
        m_selectedRectype = recType.getIdentifier();
    }
    
    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addChangeListener(recidfield.ChangeListener l) {
        m_changeListener = l;
    }
    
    public void addActionListener(ActionListener l) {
        m_recIDfld.addActionListener(l);        
    }
}
