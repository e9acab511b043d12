/*
 * Builds a dialog panel for editing a check-in record's holdings field. The constructor picks the
 * last field matching the given tags and, from it, chooses one of two modes. In MARC mode, box
 * models are grouped by link type 853, 854 or 855, and each group gets its own libhaslink tab. In
 * non-MARC mode, a single styled text pane holds the field's content. pack lays out the chosen
 * mode, and showDialog does not call it. Submit either confirms each link or writes the text back
 * into the field, then tells registered listeners SUBMIT_ACTION, while Cancel sends QUIT_ACTION.
 */
package com.taltalix;

import com.taltalix.record.CheckinRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;

public class editlibhas extends iiipanel implements ActionListener, ChangeListener {
    private JButton m_Submit;
    private JButton m_Cancel;
    private JButton m_LeftButton;
    private JButton m_RightButton;
    public iiitabpane m_TabPane;
    private VarField m_VarFld;
    private CheckinRecord m_Checkin;
    private iiidialog m_Dialog;
    private Frame m_Parent;

    private static milstring m_String = milstring.getInstance();
    
    private iiitextfield m_HoldingText;
    private JLabel m_HoldingLabel;
    JTextPane m_TextPane;
    JScrollPane m_ScrollPane;
    DefaultStyledDocument m_Document;
    StyleContext m_StyleContext;
    SimpleAttributeSet m_AttributeSet;
    Vector m_NonMarcHFlds;

    
    Vector m_BoxModels;
    boolean m_bMarc;  // holds true if marc 
    /**
     * Each link stays null when no box model of its type exists, and the rest of the class reads
     * null as "no such tab".
     */
    libhaslink m_BBULink;
    libhaslink m_SuppLink;
    libhaslink m_IndexLink;
    
    
    /**
     * The order matters: getH_Fld sets m_bMarc, which the branch below tests, and m_StyleContext
     * must exist before prepNonMarc builds its document on it.
     */
    public editlibhas(CheckinRecord rec,Vector boxmodels, String tags, Frame parent) {
	m_Checkin = rec;
	m_Parent = parent;
	m_BoxModels = boxmodels;

	m_Submit = addButton("Submit");
	m_Cancel = addButton("Cancel");
	m_TabPane = new iiitabpane();
	m_TabPane.addChangeListener(this);
	
	m_Dialog = new iiidialog(m_Parent);
	m_Dialog.setTitle(m_String.getString("Edit Lib_Has Field"));

	m_HoldingLabel =new JLabel();
	m_HoldingText = new iiitextfield();
	m_LeftButton = new JButton("<");
	m_RightButton = new JButton(">");

	m_NonMarcHFlds = new Vector();
	
	m_VarFld = getH_Fld(tags);
	
	m_AttributeSet = new SimpleAttributeSet();
	m_StyleContext = new StyleContext();
	if (m_bMarc) {
	    prepMarc();
	}
	else {
	    prepNonMarc();
	}
	
    }


    /**
     * Passes an empty box model vector, so in MARC mode no links are built and packMarc adds no
     * tabs.
     */
    public editlibhas(CheckinRecord rec, String tags, Frame parent) {
	this(rec, new Vector(), tags, parent);
    }

    /**
     * Box models whose link type is not 853, 854 or 855 are dropped and get no tab.
     */
    private void prepMarc() {
	int i;
	int cnt = m_BoxModels.size();
	Vector vBBUs = new Vector();
	Vector vIndx = new Vector();
	Vector vSuppl = new Vector();
	boxmodel bm;

	// Divide models into BBUs, index, suppliment
	for (i=0; i < cnt; i++) {
	    bm = (boxmodel)m_BoxModels.elementAt(i);
	    if (bm.getLinkModel().getType() == 853)
		vBBUs.addElement(bm);
	    else if (bm.getLinkModel().getType() == 854)
		vSuppl.addElement(bm);
	    else if (bm.getLinkModel().getType() == 855)
		vIndx.addElement(bm);
	}

	//Each libhaslink handles a different tab
	if (vBBUs.size() > 0) {
	    // A link is only built for a nonempty group, so an empty group leaves its field null.
	    m_BBULink = new libhaslink(m_Checkin, vBBUs);
	}
	if (vSuppl.size() > 0) {
	    m_SuppLink = new libhaslink(m_Checkin, vSuppl);
	}
	if (vIndx.size() > 0) {
	    m_IndexLink = new libhaslink(m_Checkin, vIndx);
	}
    }
    private void prepNonMarc() {
	m_Document = new DefaultStyledDocument(m_StyleContext);
	m_TextPane = new JTextPane();
	m_TextPane = new JTextPane(m_Document);
	// Both scrollbars are turned off, so the pane shows only what fits the space the layout gives
	// it.
	m_ScrollPane = new JScrollPane(m_TextPane,
				       ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	// The field's content is appended to the new, empty document, so the pane opens showing the
	// stored text.
	if (m_VarFld != null && m_bMarc == false) 	
	    setText(m_VarFld.getContent());
	
    }

   /**
    * When several fields match the tags, the last one wins; for example, with three matches the
    * third is returned and its isMARC flag sets the mode. With no match, it returns null and
    * defaults to MARC mode.
    */
   private VarField getH_Fld(String tags) {
	VarField hfld=null;
	// Get all the local Hfields
	FieldSelector.VarFieldSelector sel =
	    FieldSelector.getVarFields(tags); 
	List flds = sel.getVarFields(m_Checkin);
	
	if (!flds.isEmpty()) {
	    hfld = (VarField)flds.get(flds.size()-1);
	    m_bMarc=hfld.isMARC();
	}
	else {
	    m_bMarc = true;  //Default to marc
	}
	return hfld;

    }
    
    /**
     * Appends at the document's end rather than replacing its content; a BadLocationException is
     * only printed to standard error.
     */
    public void setText(String s) {
        try {
            m_Document.insertString(m_Document.getLength(), s, m_AttributeSet);
        } catch (BadLocationException e) {
            System.err.println("Internal error: " + e);
        }
    }

    private JButton addButton(String name) {
	JButton button = new JButton(m_String.getString(name));
	button.addActionListener(this);
	return button;
    }

    /**
     * Copies the text pane's content into the field before returning it. It relies on m_Document,
     * which only prepNonMarc creates.
     */
    public VarField getVarFld() {
	FieldUtils.setContent(m_VarFld, getText());
	return m_VarFld;
    }

    

    /**
     * Submit becomes the default button, so Enter submits. The Rectangle(450, 350) constructor
     * gives a 450 by 350 size at origin 0,0.
     */
    public void showDialog() {
	m_Dialog.setIiipanel(this);
	m_Dialog.getRootPane().setDefaultButton(m_Submit);
	m_Dialog.setBounds(new Rectangle(450, 350));
	m_Dialog.requestFocus();
	m_Dialog.show();
    }

    /**
     * Maps the selected tab to a label, assuming tabs were added in the Issues, Supplements,
     * Indexs order. For example, with only Supplements and Indexs, index 0 becomes 1 and reads
     * Supplement, and index 1 becomes 2 and reads Index. With Issues and Indexs only, index 1
     * reads Index because m_SuppLink is null.
     */
    public void stateChanged(ChangeEvent e) {
	e.getSource();
	int nIdx = m_TabPane.getModel().getSelectedIndex();
	// Without an issues tab, shift the index so it lines up with the labels below.
	if (m_BBULink == null && nIdx >= 0)
	    nIdx++;
	if (nIdx == 0) {
	    m_HoldingLabel.setText("Issues Holding");
	}
	else if (nIdx == 1 && m_SuppLink != null) {
	    m_HoldingLabel.setText("Supplement Holding");
	}
	else {
	    m_HoldingLabel.setText("Index Holding");
	}
	
    }
    /**
     * Returns null if reading the document fails.
     */
    public String getText() {
        String s=null;
        try {
            s = m_Document.getText(0, m_Document.getLength());
        } catch (BadLocationException e) {
            System.err.println("Internal error: " + e);
        }
	return s;
    }

    private void packMarc() {
	//Buttons go in this simple panel at the bottom
	JPanel p1 = new JPanel();
	p1.add(m_Submit);
	p1.add(m_Cancel);

	//Upper part goes into gridbaglayout panel
	JPanel p2 = new JPanel(new GridBagLayout());
	// Starts on the issues label, which matches what stateChanged shows for the first tab.
	m_HoldingLabel.setText("Issues Holding");
	p2.add(m_HoldingLabel, new iiigbc(0,0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
	p2.add(m_HoldingText, new iiigbc(1,0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
	p2.add(m_LeftButton, new iiigbc(0,1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
	p2.add(m_RightButton, new iiigbc(1,1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));
	
	// Add panels to their tabs
	
	m_TabPane.removeAll();
	if (m_BBULink != null) {
	    m_BBULink.startPanel();
	    m_TabPane.addTab("Issues", null, m_BBULink);
	}
	if (m_SuppLink != null) {
	    m_SuppLink.startPanel();
	    m_TabPane.addTab("Supplements", null, m_SuppLink);
	}
	if (m_IndexLink != null) {
	    m_IndexLink.startPanel();
	    m_TabPane.addTab("Indexs", null, m_IndexLink);
	}
	setLayout(new java.awt.BorderLayout());
	add(p2, BorderLayout.NORTH);
	add(m_TabPane, BorderLayout.CENTER);
	add(p1, BorderLayout.SOUTH);
    }
    
    public void pack() {

	if (m_bMarc) {
	    packMarc();
	}
	else {
	    //Buttons go in this simple panel at the bottom
	    JPanel p = new JPanel();
	    p.add(m_Submit);
	    p.add(m_Cancel);
	    //Middle part goes into gridbaglayout panel
	    JPanel p2 = new JPanel();
	    p2.setLayout(new GridBagLayout());
	    // The field's name labels the pane. m_VarFld is non-null here, because non-MARC mode is
	    // only chosen when a field was found.
	    p2.add(new JLabel(m_VarFld.getName()), new iiigbc(0, 0,
					      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
	    p2.add(m_ScrollPane, new iiigbc(1, 0,
					     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH));
	    setLayout(new BorderLayout());
	    add(p2, BorderLayout.CENTER);
	    add(p, BorderLayout.SOUTH);
	}
	
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == m_Submit) {
	    // In MARC mode each existing link confirms its own data; there is no single field to
	    // update.
	    if (m_bMarc) {
		if (m_BBULink != null)
		    m_BBULink.confirmSubmit();
		if (m_SuppLink != null)
		    m_SuppLink.confirmSubmit();
		if (m_IndexLink != null)
		    m_IndexLink.confirmSubmit();
	    }
	    else {  // Nonmarc only has 1 field
		getVarFld(); // Update the VarFld from the text pane
	    }
	    // Fired only after the links or the field are updated, so listeners see the submitted
	    // data.
	    fireActionEvent("SUBMIT_ACTION");
	}
	if (e.getSource() == m_Cancel) {
	    fireActionEvent("QUIT_ACTION");
	}
    }

    /**
     * listenerList stores pairs of class and listener. Walking back from the end in steps of two
     * notifies the most recently added ActionListener first.
     */
    protected void fireActionEvent(String sAction) {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_FIRST,
                sAction);
        
        // Get listeners 
        Object[] listeners = listenerList.getListenerList();
        
        // Notify listeners  
        // Listeners list == [Listener class][Listener instance]...
        
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Only entries registered under ActionListener.class are called; any other listener
            // types in the shared list are skipped.
            if (listeners[i] == ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }        
    }

    
    /**
     * Add an ActionListener.
     *
     * @param l ActionListener to add
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    
    /**
     * Remove an ActionListener.
     *
     * @param l ActionListener to remove
     */
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }    

}
