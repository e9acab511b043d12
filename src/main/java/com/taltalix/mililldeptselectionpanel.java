/*
 * Shows the departments from the application options in one list and the campuses of the
 * highlighted department in a second list, and keeps a committed department that is null when all
 * departments apply. Highlighting a department only swaps the campus list's model. The committed
 * value changes through the Select and All buttons, which update the header label and notify
 * registered ChangeListeners, or through setSelectedDepartment, which updates the label but
 * notifies no one. pack must be called to lay the components out, since the constructor only
 * creates and wires them.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class mililldeptselectionpanel
    extends tabpanel
    implements ActionListener, ListSelectionListener
{
    /**
     * Built once per instance from the localized "Departments" string and returned unchanged by
     * getTabName.
     */
    private Name name = new Name( milstring.getInstance().getString( "Departments" ) );

    private JList m_Departments;
    private JList m_Campuses;
    private JButton m_SelectBtn;
    private JButton m_AllBtn;
    /**
     * Created at declaration so the constructor can set its text before either list exists.
     */
    private JLabel m_SelectedDepartmentLabel = new JLabel( "" );

    /**
     * The committed selection, where null means all departments; the header label text is always
     * derived from it.
     */
    private mililldepartment m_SelectedDepartment;

    /**
     * Put into the campus list whenever no department is highlighted, so the previous department's
     * campuses do not stay visible.
     */
    private DefaultListModel m_BlankListModel;

    /**
     *  Normal constructor
     */
    public mililldeptselectionpanel()
    {
        // Runs while m_SelectedDepartment is still null, so the label starts with the localized
        // "All Departments" text.
        setSelectedDepartmentLabel();

        mililloptions m = mililloptions.getInstance();
        // The departments are copied into a Vector when the panel is built, so the list keeps the
        // departments present at that moment.
        Vector departments = new Vector( m.getAllDepartments() );
        m_Departments = new JList( departments );
        m_Departments.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);
        // Only the department list is observed; selecting a campus changes no state in this panel.
        m_Departments.addListSelectionListener( this );

        m_Campuses = new JList();
        m_Campuses.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        m_BlankListModel = new DefaultListModel();

        m_SelectBtn = computil.getJButton( "Select" );
        m_SelectBtn.addActionListener( this );

        m_AllBtn = computil.getJButton( "All" );
        m_AllBtn.addActionListener( this );
    }

    public void pack()
    {
        setLayout( new GridBagLayout() );

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.insets.top = 5;
        c.insets.left = 5;
        c.insets.bottom = 0;
        c.insets.right = 5;
        add( m_SelectedDepartmentLabel, c );

        // RELATIVE makes the Departments heading the next-to-last cell of its row, so the Campuses
        // heading beside it ends the row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.right = 10;
        JLabel deptLabel = computil.getJLabel( "Departments", 0.0d );
        add( deptLabel, c );

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.right = 5;
        JLabel campusLabel = computil.getJLabel( "Campuses" );
        add( campusLabel, c );

        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.top = 0;
        c.insets.right = 10;
        c.fill = GridBagConstraints.BOTH;
        // Both list scroll panes take all extra space, while the headings and buttons keep their
        // preferred height because their weights are zero.
        c.weightx = 1.0d;
        c.weighty = 1.0d;
        JScrollPane sp1 = new JScrollPane( m_Departments );
        sp1.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        add( sp1, c );

        c.gridwidth = GridBagConstraints.REMAINDER;
        // RELATIVE height makes the campus pane the next-to-last row of its column, which leaves
        // the final row for the button box.
        c.gridheight = GridBagConstraints.RELATIVE;
        c.insets.right = 5;
        JScrollPane sp2 = new JScrollPane( m_Campuses );
        sp2.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
        add( sp2, c );

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0d;
        c.weighty = 0d;
        c.insets.top = 5;
        c.insets.bottom = 5;
        Box btnBox = Box.createHorizontalBox();
        // The glue pushes the All and Select buttons to the right edge.
        btnBox.add( Box.createHorizontalGlue() );
        btnBox.add( m_AllBtn );
        btnBox.add( m_SelectBtn );
        add( btnBox, c );
    }

    /**
     *
     * Used to tell this mililldeptselectionpanel which department is the current
     * selection.
     *
     * @param d - the department that is currently selected
     */
    public void setSelectedDepartment( mililldepartment d )
    {
        if ( d != null )
        {
            // Passing the department that is already highlighted leaves the campus selection
            // alone. A different department is highlighted, scrolled into view and has its campus
            // selection cleared, and the new highlight triggers valueChanged, which loads its
            // campuses.
            if ( !d.equals( m_Departments.getSelectedValue() ) )
            {
                m_Departments.setSelectedValue( d, true );
                m_Campuses.getSelectionModel().clearSelection();
            }
        }
        else
        {
            // For null, clearing the department selection fires valueChanged, which puts the blank
            // model into the campus list.
            m_Departments.getSelectionModel().clearSelection();
            m_Campuses.getSelectionModel().clearSelection();
        }

        // The new value is stored and shown without calling fireChange, so ChangeListeners do not
        // hear about changes made this way.
        m_SelectedDepartment = d;
        setSelectedDepartmentLabel();
    }

    /**
     *
     * Used to get the current user selected department.  When a new department is
     * chosen this gets set to the new department.
     */
    public mililldepartment getSelectedDepartment()
    {
           return m_SelectedDepartment;
    }

    private void setSelectedDepartmentLabel()
    {
        Object[] params = { "" };

        if ( m_SelectedDepartment != null )
        {
            params[0] = m_SelectedDepartment.toString();
        }
        else
        {
            params[0] = milstring.getInstance().getString(
                "All Departments" );
        }

        // params[0] supplies either the department's toString or the localized all-departments
        // text to the %0 placeholder of the format template.
        m_SelectedDepartmentLabel.setText(
            milstring.getInstance().format(
                "Current selection:  %0", params ) );
    }

    public void addChangeListener( ChangeListener listener )
    {
        // Null listeners are ignored on both add and remove.
        if ( listener != null )
        {
            listenerList.add( ChangeListener.class, listener );
        }
    }

    public void removeChangeListener( ChangeListener listener )
    {
        if ( listener != null )
        {
            listenerList.remove( ChangeListener.class, listener );
        }
    }

    private void fireChange()
    {
        ChangeEvent e = new ChangeEvent(this );
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class/listener pairs, so i steps by two starting from the last
        // pair, and later-added listeners are notified first. Every event names this panel as its
        // source.
        for ( int i = listeners.length - 2; i >= 0; i -=2 )
        {
            if ( listeners[i] == ChangeListener.class )
            {
                ChangeListener c = (ChangeListener)listeners[i+1];
                c.stateChanged( e );
            }
        }
    }

    //
    //  tabpanel implementation
    //
    public Name getTabName()
    {
        return name;
    }

    public boolean enter()
    {
        // Neither enter nor exit ever refuses; both return true.
        return true;
    }

    public boolean exit()
    {
        return true;
    }


    //
    //  ListSelectionListener implementation
    //
    public void valueChanged( ListSelectionEvent e )
    {
        // Intermediate events sent while the user is still dragging are skipped, so the campus
        // model changes once per final selection.
        if ( e.getValueIsAdjusting() )
        {
            return;
        }

        mililldepartment d =
            (mililldepartment)m_Departments.getSelectedValue();
        if ( d != null )
        {
            // The department object itself serves as the campus list's ListModel.
            m_Campuses.setModel( d );
        }
        else
        {
            m_Campuses.setModel( m_BlankListModel );
        }
    }

    //
    //  ActionListener
    //
    public void actionPerformed( ActionEvent e )
    {
        // Select commits whatever department is highlighted. With nothing highlighted that value
        // is null, the same committed value All produces, but here the list selections are not
        // cleared.
        if ( e.getSource() == m_SelectBtn )
        {
            m_SelectedDepartment =
                (mililldepartment)m_Departments.getSelectedValue();
            setSelectedDepartmentLabel();
            fireChange();
        }
        else if ( e.getSource() == m_AllBtn )
        {
            // All clears the committed value and both list selections; clearing the department
            // list makes valueChanged fall back to the blank campus model.
            m_SelectedDepartment = null;
            m_Departments.getSelectionModel().clearSelection();
            m_Campuses.getSelectionModel().clearSelection();
            setSelectedDepartmentLabel();
            fireChange();
        }
    }
}
