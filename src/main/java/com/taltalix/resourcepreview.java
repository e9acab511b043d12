package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
    This class defines the panel to be used when a user selects a resource.
    This panel will show the resource selected, and then allow the user to
    preview it before making the final selection.
*/
public class resourcepreview extends iiipanel
    implements ListSelectionListener, ActionListener {

    private JList m_List;
    private JButton m_SelectBtn, m_CancelBtn, m_ImportBtn;
    private JPanel m_Preview;
    private resource m_AResource;
    private DefaultListModel m_Resources;
    private Hashtable m_Cache;
    private milproto m_Milproto;
    private boolean m_bIsPacked = false;
    private static milstring m_String = milstring.getInstance();
    /*
        This constructor takes a list of resource objects to be used in
        displaying and selecting the resources available.
    */
    public resourcepreview(Vector resources) {
        m_Resources = new DefaultListModel();
        // The list always starts with a "(none)" entry, so index 0 exists even when resources is
        // null or empty. reset() relies on that.
        m_Resources.addElement(new resource("", "(none)") {});
        if (resources != null) {
            Enumeration e = resources.elements();
            while (e.hasMoreElements())
                m_Resources.addElement(e.nextElement());
        }
        m_Cache = new Hashtable();
    }
    /*
        This method builds the components of the panel, adds them, and
        registers itself as a listener where needed.
    */
    public void pack() {
        // A second call returns at once, so the components are built and added only once.
        if (m_bIsPacked)
            return;
        else
            m_bIsPacked = true;
        //
        //  build the components
        //
        m_List = new JList(m_Resources);
        m_List.setVisibleRowCount(7);
        // Every settled selection updates m_AResource and switches the preview card. m_List exists
        // only after pack(), so addResource() and reset() need pack() to have run first.
        m_List.addListSelectionListener(this);
        JScrollPane sp = new JScrollPane(m_List);
        //
        //  build the preview panel
        //
        JPanel p = new JPanel(new GridLayout(1, 1));
        p.add(new JLabel(m_String.getString("Select a Resource"), JLabel.CENTER));
        m_Preview = new JPanel(new CardLayout());
        // This is the first card added, so CardLayout shows it until a selection switches to
        // another card.
        m_Preview.add("messagepanel", p);
		m_Preview.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        //
        //  build the upper panel
        //
        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(sp, BorderLayout.WEST);
        p1.add(m_Preview, BorderLayout.CENTER);
        p1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        //
        //  build the button panel
        //
		m_SelectBtn = computil.getJButton("Select");
        m_SelectBtn.setActionCommand("select");
        m_SelectBtn.addActionListener(this);
        m_CancelBtn = computil.getJButton("Cancel");
        m_CancelBtn.setActionCommand("cancel");
        m_CancelBtn.addActionListener(this);
        m_ImportBtn = computil.getJButton("Import");
        m_ImportBtn.setActionCommand("import");
        m_ImportBtn.addActionListener(this);
        iiipanel btnPanel = new iiipanel(new FlowLayout());
        btnPanel.add(m_SelectBtn);
        btnPanel.add(m_CancelBtn);
        btnPanel.add(m_ImportBtn);
        //
        //  layout the panel
        //
        setLayout(new BorderLayout());
        add(p1, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);
    }
    /*
        This method allows the designer to add additional resources such as
        those added though an import operation.
    */
    public void addResource(resource aResource) {
        m_Resources.addElement(aResource);
        revalidate();
        repaint();
        // Selecting the new entry fires valueChanged, which loads the resource and builds its
        // preview card.
        m_List.setSelectedValue(aResource, true);
    }
    /*
        This method allows the user to add resource-specific preview panels. The
        previews can be anything from strings to a content specific JPanel which
        would not be appropriate here.
    */
    public void addResourcePreviewPanel(String sKey, Object preview) {
        JPanel p = new JPanel(new BorderLayout());
        if (preview instanceof String)
            p.add(new JLabel((String)preview, JLabel.CENTER));
        else if  (preview instanceof ImageIcon) {
            ImageIcon icon = (ImageIcon)preview;
            // An icon larger than 50 pixels in either dimension is scaled to exactly 50 x 50,
            // without keeping its aspect ratio. For example, 200 x 100 becomes 50 x 50. The passed
            // icon itself is changed through setImage.
            if (icon.getIconWidth() > 50 || icon.getIconHeight() > 50) {
                resourceutil util = resourceutil.getInstance();
                icon.setImage(util.scaleImage(icon.getImage(), 50, 50));
            }
            p.add(new JLabel(icon));
        }
        else if (preview instanceof JPanel)
            p.add((JPanel)preview);
        // A null preview, or one of any other type, adds nothing. In that case no card is cached
        // or registered under sKey.
        if (p.getComponentCount() > 0) {
            // The cache and the cards share the filename as key. valueChanged checks the cache so
            // it does not add a second card under the same name.
            m_Cache.put(sKey, p);
            m_Preview.add(sKey, p);
        }
    }
    /*
        This method returns the selected resource.
    */
    public resource getResource() {
        return m_AResource;
    }
    /*
        This method resets the dialog for the next time
        it is used.
    */
    public void reset() {
        // Selecting index 0 makes getResource() return the "(none)" entry afterwards, not null.
        m_List.setSelectedIndex(0);
    }
    /*
        This method allows the user to add an action listener to this dialog.
        This will allow the dialog to communicate with the master dialog.
    */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    /*
        This method allows the user to remove an action listener from this
        dialog.
    */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    /*
        This method allows the dialog to notify the master dialog that a
        selection has been made.
    */
    private void fireAction(String sAction) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners  = listenerList.getListenerList();
        // listenerList holds (class, listener) pairs. Stepping back by two from the end calls the
        // most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ActionListener l = (ActionListener) listeners[i+1];
                l.actionPerformed(e);
            }
        }
    }

    public void prepareForGc() {
    }

    /*
        Implementation of ListSelectionListener.
    */
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are ignored. Only the settled
        // selection loads a resource.
        if (e.getValueIsAdjusting())
            return;
        m_AResource = (resource)m_List.getSelectedValue();
        if (m_AResource == null)
            return;
        // This runs on every settled selection, including resources whose preview is already
        // cached.
        m_AResource.loadResource();
        JPanel p = (JPanel)m_Cache.get(m_AResource.getFilename());
        if (p == null)
            addResourcePreviewPanel(m_AResource.getFilename(), m_AResource.getPreview());
        CardLayout layout = (CardLayout)m_Preview.getLayout();
        // If no card was registered for this filename, show() finds no match and the previous card
        // stays visible.
        layout.show(m_Preview, m_AResource.getFilename());
    }
    /*
        Implementation of ActionListener
    */
    public void actionPerformed(ActionEvent e) {
        // The button commands "select", "cancel" and "import" are passed straight on to the
        // registered listeners. This panel takes no action on them itself.
        fireAction(e.getActionCommand());
    }
}
