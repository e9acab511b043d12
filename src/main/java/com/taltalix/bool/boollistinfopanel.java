/*
 * Wraps a ListerPanel editor around one boollistinfo and connects it to a boolsavelist. updateView
 * pushes the info's list into the editor, and getBoolInfo pulls the editor's current values back
 * into the info before returning it, so every save reads what the user has entered. The saver asks
 * this panel for the info through getBoolInfo and reports back as an event; events with id 0 are
 * re-sent to this panel's own listeners. pack must run before the editor is shown, since only pack
 * adds it to the panel.
 */
package com.taltalix.bool;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class boollistinfopanel extends iiipanel
    implements ActionListener,ItemListener,iiieventlistener
{
    private static final String CHECKIN_CARD_CODE = "cc";

    /**
     * The editor holding the working values; it is created in the constructor and started before
     * the first updateView.
     */
    private ListerPanel m_BoolListEditorPanel;

    private boolsavelist m_BoolSaveList;
    /**
     * Never null after construction: a null argument is replaced with an empty info that the
     * editor shares.
     */
    private boollistinfo m_BoolInfo;    

    public boollistinfopanel( boollistinfo listInfo)
    {
        this( listInfo, true);
    }

    public boollistinfopanel( boollistinfo listInfo, boolean showAllFields)
    {
        super( new BorderLayout());
        m_BoolInfo = listInfo;
        if (m_BoolInfo != null)
        {
            // With a null info the editor gets an empty info, which m_BoolInfo also keeps.
            m_BoolListEditorPanel = new ListerPanel( m_BoolInfo, showAllFields);
        }
        else
        {
            m_BoolInfo = new boollistinfo();
            m_BoolListEditorPanel = new ListerPanel( m_BoolInfo, showAllFields);
        }
        m_BoolListEditorPanel.startPanel();

        // Saves take this panel's edited info; the saver's save event is passed on through
        // processiiievent.
        m_BoolSaveList = new boolsavelist( new boolsavelist.ListEditor() {
            public boollistinfo getListInfo() { return getBoolInfo(); }
            public void changeListOnTable( boollist list) { }
        }, null, this);
        m_BoolSaveList.addiiieventlistener( this);

        // Loads the info's list into the editor, or an empty boollist when there is none.
        updateView();
    }

    /**
     * Syncs from the editor first, so the returned info is this panel's own object with its list
     * replaced by the editor's current values.
     */
    public boollistinfo getBoolInfo()
    {
        updateModel();
        return m_BoolInfo;
    }

    public void setInfo( boollistinfo listInfo)
    {
        setInfo( listInfo, false);
    }
    
    public void setInfo( boollistinfo listInfo, boolean bAllowEmptyRectype)
    {
        // A null argument is ignored; otherwise only its list is taken, and the held info's name,
        // record type and template flag stay as they were.
        if ( listInfo == null) return;
        m_BoolInfo.setList( listInfo.getList());
        updateView();
    }

    public void setLastRecord( RecordID lastID)
    {
    }

    public void save()
    {
        System.out.println( "save " + getBoolInfo());
        // The saver gets a clone built with getList().clone() rather than the panel's own info
        // object; getBoolInfo runs twice here, and each call re-reads the editor.
        m_BoolSaveList.save( ( boollistinfo)getBoolInfo().clone());
    }

    public void saveAs()
    {
        System.out.println( "save as " + getBoolInfo());
        m_BoolSaveList.saveAs( ( boollistinfo)getBoolInfo().clone());
    }

    public void pack()
    {
        JPanel p = new JPanel();
        JPanel rectypePanel = new JPanel( new BorderLayout());
        rectypePanel.add( p, BorderLayout.NORTH);
        rectypePanel.setBorder( BorderFactory.createEmptyBorder( /*top*/ 0, /*left*/ 5, /*bottom*/ 0, /*right*/ 0));

        // Only the editor is added to this panel, so nothing shows until pack has been called.
        add( m_BoolListEditorPanel, BorderLayout.CENTER);
    }

    public void setEditable(boolean b)
    {
        m_BoolListEditorPanel.setEditable( b);
    }

    public void requestFocus()
    {
        super.requestFocus();
    }

    private void updateView()
    {
        if (m_BoolInfo == null || m_BoolInfo.getList() == null)
        {
            m_BoolListEditorPanel.updateValues( new boollist());
        }
        else
        {
            // The editor gets the list through boollist.newInstance rather than the info's own
            // list object.
            boollistinfo info = boollistinfo.newInstance(m_BoolInfo);
            boollist list = boollist.newInstance( info.getList());
            m_BoolListEditorPanel.updateValues( list);
        }
    }

    private void updateModel()
    {
        // Replaces the held list with whatever the editor returns; nothing is merged.
        boollist list = m_BoolListEditorPanel.getCurrentValues();
        m_BoolInfo.setList( list);
    }

    public ListerPanel getListerPanel()
    {
        return m_BoolListEditorPanel;
    }

    public void actionPerformed( ActionEvent e)
    {
    }

    public void itemStateChanged( ItemEvent e)
    {
    }

    public void addiiieventlistener( iiieventlistener l)
    {
        listenerList.add( iiieventlistener.class, l);
    }

    public void removeiiieventlistener( iiieventlistener l)
    {
        listenerList.remove( iiieventlistener.class, l);
    }

    protected void fireAction( int nID, Object data)
    {
        iiievent e = null;
        // Walks the Swing listener array from the end in type and listener pairs, so listeners
        // added last hear first; the event is built once, and only when a matching listener
        // exists.
        Object[] listeners = listenerList.getListenerList();
        for ( int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if ( listeners[i] == iiieventlistener.class)
            {
                if ( e == null)
                    e = new iiievent( this, nID, data, null);

                iiieventlistener l = (iiieventlistener)listeners[i+1];
                l.processiiievent( e);
            }
        }
    }

    public void processiiievent( iiievent e)
    {
        // Only id 0 is forwarded, with the same id and data but this panel as the source; other
        // ids stop here.
        if ( e.getId() == 0)
        {
            fireAction( e.getId(), e.getData());
        }
    }

    /**
     * A popup entry tied to a record type; the second constructor uses an explicit code and
     * description and marks the entry as allowing card search.
     */
    private static class RectypeEntry extends DefaultPopModel.Entry
    {
        private RecordType im_rectype;
        private boolean im_bAllowsCardSearch;

        private RectypeEntry( RecordType rectype)
        {
            super( rectype.getIdentifier(), rectype.getDisplay());
            im_rectype = rectype;
        }
        
        private RectypeEntry( RecordType rectype, String code, String desc)
        {
            super( code, desc);
            im_rectype = rectype;
            im_bAllowsCardSearch = true;
        }
    }
}
