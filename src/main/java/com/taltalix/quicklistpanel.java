package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *   Prompts the user for the name of a quick list to create
 *   and the funds to select
 */
public class quicklistpanel extends iiipanel
    implements ActionListener, KeyListener {

    /**
     *   Indicates whether the panel has been packed
     */
    private boolean            m_bPacked = false;


    /**
     *   The label for the fund.
     */
    private JLabel m_FundLabel;

    private JLabel m_QuickListNameLabel;

    private JTextField m_QuickListNameField;



    /**
     *   The fund list
     */
    private iiisearchlist m_FundList;

    /**
     *   Inserts the selected fund.
     */
    private JButton m_Ok;
    /**
     *   The done button that closes the panel.
     */
    private JButton m_Cancel;

    /**
     *   The current group name
     */
    private String m_sGroupName = "";
    /**
     *   The current root
     */
    private hiernode m_CurrentRoot = null;
    /**
     *   The list of listeners
     */
    private Vector m_ListenerList = null;

    /**
     *   Is this panel being used for making a quick list?
     */
    private boolean m_bQuickList = false;
    /**
     *   Builds the fund list and buttons, plus the name field when
     *   making a quick list.
     */
    public quicklistpanel(Vector vCode, Vector vDesc, boolean bQuickList) {
        m_ListenerList = new Vector();

        m_FundList = new iiisearchlist(10,0);
        m_FundList.setSortData(true);
        // The list is sorted as it is loaded.
        m_FundList.setDataVectors(vCode,vDesc,true);

        m_FundLabel = computil.getJLabelFor("Enter Fund Name", m_FundList);
        // Only the Insert button, Enter and a double-click send a fund on.
        m_FundList.setFocusLostFireAction(false);
        m_FundList.addActionListener(this);
        m_FundList.setSelectNearestEntry(true);

        m_Ok = computil.getJButton("&Insert");
        m_Cancel = computil.getJButton("Done");

        m_Ok.addActionListener(this);
        m_Cancel.addActionListener(this);
        m_bQuickList = bQuickList;
        // The name field and its label exist only in quick-list mode. Every later use is guarded
        // by m_bQuickList, so it is never touched when null.
        if (m_bQuickList) {
            m_QuickListNameField = new SierraJTextField(20);
            m_QuickListNameLabel = computil.getJLabelFor("Enter Quick List Name",m_QuickListNameField);
            m_QuickListNameField.addKeyListener(this);
        }

    }
    /**
     *   Start the panel.  It does this with ONE method call
     *   that then does everything else.
     */
    public void startPanel() {
        // The constructor adds no components, so this has to run before the panel is shown.
        pack();
    }
    /**
     Lays out the components of this panel.
     */
    public void pack() {
        boolean isWebSkin = AppContext.isWebSkin();
        // Row 0 holds the optional name, row 1 the fund list, row 2 the buttons. Only the list
        // takes extra vertical space.
        setLayout(new GridBagLayout());
        if (m_bQuickList) {
            add(m_QuickListNameLabel,
                new iiigbc(0, 0, 1, 1, 0, 0,
                           GridBagConstraints.NORTHWEST,
                           GridBagConstraints.NONE,
                           new Insets(0,0,0,isWebSkin?4:1),0,0));
            add(m_QuickListNameField,
                new iiigbc(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                           GridBagConstraints.HORIZONTAL));
        }
        add(m_FundLabel,
            new iiigbc(0, 1, 1, 1, 0, 0,
                   GridBagConstraints.NORTHWEST,
                   GridBagConstraints.NONE,
                   new Insets(0,0,0,isWebSkin?4:1),0,0));
        add(m_FundList,
            new iiigbc(1, 1, 1, 1, 1, 1.0, GridBagConstraints.NORTHWEST,
                       GridBagConstraints.BOTH));

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(m_Ok);
      buttonPanel.add(m_Cancel);
      // The button panel spans both columns.
      add(buttonPanel,
        new iiigbc(0,2,2,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL));
      m_bPacked = true;
    }
    /**
     *   Requests focus on the first field in this panel
     */
    public void requestFocus() {
        if (m_bQuickList)
            m_QuickListNameField.requestFocus();
        else
            m_FundList.requestFocus();
    }
    /**
     *   @return   the cancel button
     */
    public JButton getCancelButton() {
        return m_Cancel;
    }
    /**
     *   Preset the quick list name
     */
    public void setQuickListName(String sName) {
        if (m_bQuickList)
            m_QuickListNameField.setText(sName);
    }

    //--------------------------------------------------------------------------
    //  Event Handling
    //--------------------------------------------------------------------------

    /**
     *   React to button pushes, etc.
     */
    public void actionPerformed(ActionEvent e) {

        // The Insert button, Enter in the list and a double-click all take the same path.
        if (e.getSource()==m_Ok || (e.getSource()==m_FundList && (e.getActionCommand().equals("enterpressed") || e.getActionCommand().equals("listdoubleclicked")))) {
            // Only an exactly empty name is refused; a name of spaces passes.
            if (m_bQuickList && m_QuickListNameField.getText().equals("")) {
                milmsgbox m = new milmsgbox();
                m.addObjElement(computil.getJLabel("You must enter a name for your quicklist"));
                m.showDialog(this);
                return;
            }
            String sFund = m_FundList.getText();
            // The text is read before the list is cleared, so the next entry starts empty.
            m_FundList.clear();
            // Event 4 carries the fund text; Done sends event 5 with none.
            fireEvent(new hierevent(this,4,sFund));
        } else if (e.getSource()==m_Cancel) {
            fireEvent(new hierevent(this,5));
        }
    }
    /**
     *   @return   the list name in the textfield
     */
    public String getListName() {
        if (m_bQuickList) {
            return m_QuickListNameField.getText();
        } else {
            // Returns an empty string outside quick-list mode.
            return new String();
        }
    }

    //--------------------------------------------------------------------------
    //  Event Handling
    //--------------------------------------------------------------------------
    /**
     *   Adds a listener for stuff that happens to this panel.
     *   @param   l  listener
     */
    public void addHierEventListener(hiereventlistener l) {
        m_ListenerList.add(l);
    }
    /**
     *   Removes a listener for stuff that happens to this panel.
     *   @param   l  listener
     */
    public void removeHierEventListener(hiereventlistener l) {
        m_ListenerList.remove(l);
    }
    /**
     *   Fires an event to notify the listeners.
     *   @param   e   event object to fire
     */
    private void fireEvent(hierevent e) {
        hiereventlistener hel = null;
        // Listeners are called in the order they were added.
        for (int i=0; i<m_ListenerList.size(); i++) {
            hel = (hiereventlistener) m_ListenerList.elementAt(i);
            hel.hiereventAction(e);
        }
    }
    /**
     *   React to key pressed
     */
    public void keyPressed(KeyEvent e) {

    }
    /**
     *   React to key typed
     */
    public void keyTyped(KeyEvent e) {

    }
    /**
     *   React to key released
     */
    public void keyReleased(KeyEvent e) {
        // Enter in the name field moves focus to the fund list and inserts nothing.
        if (m_bQuickList && e.getSource()==m_QuickListNameField && e.getKeyCode()==KeyEvent.VK_ENTER) {
            m_FundList.requestFocus();
        }
    }
}
