/*
 * Provides Swing editors for the "ftp" element of a task profile: FTPParamsEditor edits connection
 * settings, and GetFilesEditor chooses between a single file name and a pattern under a "getFiles"
 * child. Each editor's updateView copies profile attributes into its widgets. stopEditing writes
 * the widget values back as attributes. Text insertions and removals, combo and checkbox actions,
 * and radio item changes all call fireStateChanged so listeners hear of edits. The
 * "secure_ftp_default" setting decides both the secure checkbox's default value and whether the
 * checkbox may be changed.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.EOFactory;
import com.taltalix.FormLayout;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdom.Element;

class FTPParamsEditor extends TaskProfileEditor 
	implements DocumentListener, ActionListener
{	
	private iiipanel						m_panel;
    private JTextField			   			m_hostEditor;
    private JTextField			   			m_usernameEditor;
    private JPasswordField		   			m_passwordEditor;
    private JTextField						m_remoteDirEditor;
    private JComboBox                 		m_transferType;
    private JCheckBox 						m_secureTransferCheckBox;
    /**
     * Compared only against "on" and "alwayson"; any other value, including the "off" fallback,
     * acts as off.
     */
    private String 							secureFTPDefaultEO;
    /**
     * Order matters: index 0, "binary", is the fallback every reset path selects.
     */
    private String[] 						ftpTransferType =
    	new String[] { "binary", "ascii" };

    FTPParamsEditor()
    {
    	// Read once per editor instance, so later changes to the setting are not seen by this
    	// editor.
    	secureFTPDefaultEO =
    		EOFactory.getEOString( "secure_ftp_default", "off" );
    	
    	m_hostEditor = new SierraJTextField(10); 
    	// Every text field shares this editor as its document listener, so typing in any of them
    	// reaches insertUpdate or removeUpdate.
    	m_hostEditor.getDocument().addDocumentListener(this);
    	
    	m_usernameEditor = new SierraJTextField(10);
    	m_usernameEditor.getDocument().addDocumentListener(this);
    	
    	m_passwordEditor = new JPasswordField(10);
    	m_passwordEditor.getDocument().addDocumentListener(this);  
  	
    	m_remoteDirEditor = new SierraJTextField(10);
    	m_remoteDirEditor.getDocument().addDocumentListener(this);  	
    	
    	m_transferType = new SierraJComboBox();	 	
	    for ( int i = 0; i < ftpTransferType.length; i++ )
	        m_transferType.addItem(ftpTransferType[i]);
	    // The action listener is added only after the items are filled in, so populating the combo
	    // never fires fireStateChanged.
	    m_transferType.setSelectedIndex(0);
	    m_transferType.addActionListener( this );
	    
	    m_secureTransferCheckBox = new SierraJCheckBox();
	    m_secureTransferCheckBox.addActionListener( this );		    
	    // Under "alwayson" the checkbox starts disabled; updateView may enable it again for a
	    // specific profile.
	    m_secureTransferCheckBox.setEnabled( !secureFTPDefaultEO.equals( "alwayson" ) );
    }

    protected void updateView()
    {
    	TaskProfile profile = getProfile();
	    if (profile != null) {
	        // This uses the two-argument lookup, unlike stopEditing, which gives up when
	        // getElement("ftp") returns null.
	        Element ftpElem = profile.getElement("ftp", true);
	        // setText on these fields fires document events, so loading a profile also triggers
	        // fireStateChanged.
	        setHost( TaskProfile.Utils.getAttributeValue(ftpElem, "host", ""));
	        setUsername( TaskProfile.Utils.getAttributeValue(ftpElem, "username", ""));
	        setPassword( TaskProfile.Utils.getAttributeValue(ftpElem, "password", ""));
	        setRemoteDir( TaskProfile.Utils.getAttributeValue(ftpElem, "remoteDir", ""));
	        // A missing attribute yields "", which matches no item, so setTransferType falls back
	        // to "binary".
	        setTransferType( TaskProfile.Utils.getAttributeValue(ftpElem, "transferType", ""));
	        
	        String def = "false";
	        // default to true if secure_ftp_default is "on" or "alwayson"
	        if ( secureFTPDefaultEO.equals( "on" ) || secureFTPDefaultEO.equals( "alwayson" ) )
	        	def = "true";
	        
	        // Example: with the setting "on" and no "secure" attribute, def and st are "true" and
	        // the box is checked; with the setting "off", st is "false".
	        String st = TaskProfile.Utils.getAttributeValue(ftpElem, "secure", def );
	        // a profile saved with secure = "false" while secure_ftp_default is
	        // "alwayson" keeps the checkbox enabled so it can be changed; any other
	        // profile disables it again
	        if ( secureFTPDefaultEO.equals( "alwayson" ) )
        		m_secureTransferCheckBox.setEnabled( st.equals( "false" ) );
	        
	        // an empty attribute falls back to the default
	        if ( st.equals( "" ) )
	        	st = def;

	        // Only an exact "true" checks the box.
	        setSecureTransfer( st );	  
	    }
	    else {
	        setHost("");
	        setUsername("");
	        setPassword("");
	        setRemoteDir("");
	        // Index 0 is selected directly here instead of going through setTransferType.
	        m_transferType.setSelectedIndex(0);
	        // keep secureTransfer checked if the default is "on" or "alwayson"
	        if ( secureFTPDefaultEO.equals( "alwayson" ) || secureFTPDefaultEO.equals( "on" ) )
	        	m_secureTransferCheckBox.setSelected(true);
	        else
	        	m_secureTransferCheckBox.setSelected(false);
	              
	    }    	
    }

    public void setEditable(boolean b) 
    {
        m_hostEditor.setEditable(b);
        m_usernameEditor.setEditable(b);
        m_passwordEditor.setEditable(b);
        m_remoteDirEditor.setEditable(b);
        // The combo never accepts free text; only its enabled state follows b, so the value always
        // stays one of the two listed types.
        m_transferType.setEditable(false);
        m_transferType.setEnabled(b);
        // we don't want to allow this to be edited if
        // security default is "alwayson"
        if ( !secureFTPDefaultEO.equals( "alwayson" ) )
        	m_secureTransferCheckBox.setEnabled(b);
    }

    public Component getEditorComponent()
    {
        // The panel is built lazily on first request and reused afterwards.
        if (m_panel == null)
            buildPanel();
        return m_panel;
    }

    public boolean stopEditing()
    {    
        TaskProfile profile = getProfile();
        if (profile == null) return true;

        // With no "ftp" element nothing is saved, yet true is still returned, so editing is never
        // blocked.
        Element ftpElem = profile.getElement("ftp");
        if (ftpElem == null) return true;

        TaskProfile.Utils.setAttribute(ftpElem, "host", getHost());
        TaskProfile.Utils.setAttribute(ftpElem, "username", getUsername());
        TaskProfile.Utils.setAttribute(ftpElem, "password", getPassword());
        TaskProfile.Utils.setAttribute(ftpElem, "remoteDir", getRemoteDir());
        TaskProfile.Utils.setAttribute(ftpElem, "transferType", getTransferType());
        TaskProfile.Utils.setAttribute(ftpElem, "secure", getSecureTransfer() );
		           
        return true;
    }

    public String getHost()
    {    	
        return  m_hostEditor.getText();
    }
    
    public void setHost(String s)
    {
        m_hostEditor.setText(s);
    }
    
    public String getUsername()
    {
        return m_usernameEditor.getText();
    }
    
    public void setUsername(String s)
    {
        m_usernameEditor.setText(s);
    }
    
    public String getPassword()
    {
        // JPasswordField hands back a char array, which is turned into a String so it can be
        // stored like the other attributes.
        char[] chars = m_passwordEditor.getPassword();
        return new String(chars);
    }
    
    public void setPassword(String s)
    {
        m_passwordEditor.setText(s);
    }
    
    public String getRemoteDir()
    {
        return m_remoteDirEditor.getText();
    }
    
    public void setRemoteDir(String s)
    {
        m_remoteDirEditor.setText(s);
    }
    
    public String getTransferType()
    {
        // The constructor selects index 0 and every setter selects a valid index, so a selected
        // item is present here.
        return m_transferType.getSelectedItem().toString();
    }
    
    public void setTransferType(String s)
    {
        // null and unknown values both end up on index 0.
        if (s == null) {
            m_transferType.setSelectedIndex(0);
            return;
        }
        
        // Example: "ascii" matches at i = 1 and selects it; "ASCII" matches nothing because equals
        // is case-sensitive, so index stays -1 and "binary" is chosen.
        int index = -1;
        int cnt = m_transferType.getItemCount();
        for (int i = 0; i < cnt; i++) {
            String ftpTransferType = (String)m_transferType.getItemAt(i);
            if (s.equals(ftpTransferType)) {
                index = i;
                break;
            }
        }
        
        if (index > -1)
            m_transferType.setSelectedIndex(index);
        else	//We had an invalid Transfer Type set -- force to default
            m_transferType.setSelectedIndex(0);

    }
    
    public boolean getSecureTransfer()
    {
        return m_secureTransferCheckBox.isSelected();
    }

    public void setSecureTransfer( String b )
    {
    	// Any string other than "true", such as "false", "" or "yes", leaves the box unchecked.
    	if ( b.equals( "true" ) )
    		m_secureTransferCheckBox.setSelected(true);
    	else
    		m_secureTransferCheckBox.setSelected(false);
    }  
    
    /**
     * Labels and fields are added in pairs, so FormLayout places each label beside its editor.
     * Rebuilding first empties an existing panel so components are not added twice.
     */
    private synchronized void buildPanel()
    {
        if (m_panel == null) m_panel = new iiipanel(new FormLayout());
        else m_panel.removeAll();

        m_panel.add(computil.getJLabel("Host"));
        m_panel.add(m_hostEditor);

        m_panel.add(computil.getJLabel("Username"));
        m_panel.add(m_usernameEditor);

        m_panel.add(computil.getJLabel("Password"));
        m_panel.add(m_passwordEditor);

        m_panel.add(computil.getJLabel("Remote Directory"));
        m_panel.add(m_remoteDirEditor);

        m_panel.add(computil.getJLabel("Transfer Type"));
        m_panel.add(m_transferType);
	    
        m_panel.add(computil.getJLabel("Secure Transfer"));
        m_panel.add(m_secureTransferCheckBox);
        
    }

    /**
     * changedUpdate is left empty because attribute changes do not alter the text.
     */
    public void insertUpdate( DocumentEvent e )  { fireStateChanged(); }
    public void removeUpdate( DocumentEvent e )  { fireStateChanged(); }
    public void changedUpdate( DocumentEvent e ) { }

    /**
     * Listen for changes from the ComboBox and the CheckBox.
     */
    public void actionPerformed(ActionEvent e)
    {
        fireStateChanged();
    }

    /**
     * Keeps exactly one of the "name" and "pattern" attributes on the "getFiles" element,
     * following which radio button is selected, and saves on every radio switch as well as in
     * stopEditing.
     */
    static class GetFilesEditor extends TaskProfileEditor
        implements DocumentListener, ItemListener
    {
        private iiipanel        im_panel;
        private JRadioButton    im_filenameBtn;
        private JTextField      im_filenameEditor;
        private JRadioButton    im_patternBtn;
        private JTextField      im_patternEditor;

        GetFilesEditor()
        {
            // The group makes the two radio buttons mutually exclusive.
            ButtonGroup group = new ButtonGroup();

            im_filenameBtn = computil.getJRadioButton("Filename");
            im_filenameBtn.addItemListener(this);
            group.add(im_filenameBtn);
            im_filenameEditor = new SierraJTextField(10);
            im_filenameEditor.getDocument().addDocumentListener(this);

            im_patternBtn = computil.getJRadioButton("Pattern");
            im_patternBtn.addItemListener(this);
            group.add(im_patternBtn);
            im_patternEditor = new SierraJTextField(10);
            im_patternEditor.getDocument().addDocumentListener(this);	    
        }

        protected void updateView()
        {
            // Both values stay null when there is no profile or no "getFiles" child, which leads
            // to filename mode with an empty pattern.
            String sFilename = null;
            String sPattern = null;

            TaskProfile profile = getProfile();
            if (profile != null) {
                Element ftpElem = profile.getElement("ftp", true);
                Element elem = ftpElem.getChild("getFiles");
                if (elem != null) {
                    sFilename = TaskProfile.Utils.
                        getAttributeValue(elem, "name", null);
                    sPattern = TaskProfile.Utils.
                        getAttributeValue(elem, "pattern", null);
                }
            }

            // A pattern takes precedence, so if both attributes exist the name is not shown.
            if (sPattern != null) {
                im_patternBtn.setSelected(true);
                im_filenameEditor.setText("");
                im_patternEditor.setText(sPattern);
            }
            else {
                // Selecting a radio button fires itemStateChanged, which sets which field is
                // enabled and saves to the profile before the texts below are set.
                im_filenameBtn.setSelected(true);
                im_filenameEditor.setText(sFilename);
                im_patternEditor.setText("");
            }
        }

        public void setEditable(boolean b)
        {
            im_filenameBtn.setEnabled(b);
            im_filenameEditor.setEditable(b);
            im_patternBtn.setEnabled(b);
            im_patternEditor.setEditable(b);
        }

        public Component getEditorComponent()
        {
            if (im_panel == null)
                buildPanel();
            return im_panel;
        }

        public boolean stopEditing()
        {
            return updateProfile();
        }

	/**
	 * Creates "getFiles" under the existing "ftp" element when it is absent. Removing the unused
	 * attribute keeps the element unambiguous for updateView.
	 */
	private boolean updateProfile()
	{
	    TaskProfile profile = getProfile();
	    if (profile == null) return true;

	    Element ftpElem = profile.getElement("ftp");
	    if (ftpElem == null) return true;

	    Element elem = ftpElem.getChild("getFiles");
	    if (elem == null) {
	        elem = new Element("getFiles");
	        ftpElem.addContent(elem);
	    }

	    // Example: in filename mode with "a.txt" typed, any "pattern" is removed and name="a.txt"
	    // is written.
	    if (isFilename()) {
	        elem.removeAttribute("pattern");
	        profile.setAttribute(elem, "name", getFilename());
	    }
	    else {
	        elem.removeAttribute("name");
	        profile.setAttribute(elem, "pattern", getPattern());
	    }

	    return true;
	}

        public boolean isFilename() {
            return im_filenameBtn.isSelected();
        }

        public String getFilename() {
            return im_filenameEditor.getText();
        }

        public void setFilename(String s) {
            im_filenameEditor.setText(s);
        }

        public String getPattern() {
            return im_patternEditor.getText();
        }

        public void setPattern(String s) {
            im_patternEditor.setText(s);
        }

        private synchronized void buildPanel()
        {
            // Same lazy rebuild as the outer editor: reuse and clear an existing panel, otherwise
            // create one.
            if (im_panel == null) im_panel = new iiipanel(new FormLayout());
            else im_panel.removeAll();

            im_panel.add(im_filenameBtn);
            im_panel.add(im_filenameEditor);
	    
            im_panel.add(im_patternBtn);
            im_panel.add(im_patternEditor);
	    
        }

        public void insertUpdate( DocumentEvent e )  { fireStateChanged(); }
        public void removeUpdate( DocumentEvent e )  { fireStateChanged(); }
        public void changedUpdate( DocumentEvent e ) { }
        /**
         * Switching buttons fires for the deselected button and for the selected one, so the
         * profile is saved and listeners are notified twice for each switch.
         */
        public void itemStateChanged(ItemEvent e)
        {
            boolean isFilename = isFilename();
            // Only the field that matches the chosen mode can be used; the other is disabled.
            im_filenameEditor.setEnabled(isFilename);
            im_patternEditor.setEnabled(!isFilename);

            updateProfile();
            fireStateChanged();
        }
    }

}
