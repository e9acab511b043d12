/*
 * Edits a list of web option files, each a row holding a file name, a display label and a port
 * list, and converts that list to and from the WEB_OPTIONS_FILEINFO option. The option value is a
 * run of entries such as "index.html:Home:80,2082;", split first on semicolons and then on colons.
 * The constructor only creates the bare components; getSettingsPanel lays them out once,
 * changeSettings replaces the rows from the options, and updateOptions writes them back. New rows
 * come from the Add form, existing rows are dropped by their own Remove button, and the editing
 * parts are hidden unless the current user holds the needed authorization.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

//
// This class manages the widgets in the Web Options Settings panel
//
public class WebOptionsSettingsPanel extends ScrollableIIIPanel implements ActionListener,
        MilSettingsPanel.Settings
{

    private static milstring         mString                 = milstring.getInstance();

    // Component sizes and default ports
    private static final int STD_COMPONENT_WIDTH    = 90, STD_COMPONENT_HEIGHT = 24,  SW_STD_COMPONENT_HEIGHT = 19;
    /**
     * Number of rows the scroll pane is sized to show at once; more rows make it scroll.
     */
    private static final int NBR_OF_ROWS_IN_SCROLL  = 3;
    /**
     * Value the port field is filled with when the form is built and after each successful Add.
     */
    private static final String PORT_DEFAULTS = "80,2082";
    
    /**
     * These labels are localized once when the class loads; the display label and ports labels
     * also serve as the names of each row's text fields, which updateOptions matches to tell them
     * apart.
     */
    private static final String LBL_WO_PORTS        = mString.getString("Ports");
    private static final String LBL_WO_FILENAME     = mString.getString("Filename");
    private static final String LBL_WO_DISPLAYLABEL = mString.getString("Display Label");
    private static final String LBL_WO_ADDFILE      = mString.getString("Add a File");
    private static final String LBL_WO_WEBOPTIONS   = mString.getString("Web Options");
    private static final String LBL_WO_REMOVE       = mString.getString("Remove");
    private static final String LBL_WO_ADD          = mString.getString("Add");
    private static final String LBL_WO_FILESETTINGS = mString.getString("File Settings");
    private static final String LBL_WO_MOREDATA     = mString.getString("Need more data");
    private static final String LBL_WO_MOREDATA_MSG = mString.getString("Both a port and a label must be provided before this entry will be added.");
                               
    private JPanel m_PanelInner;
    private JPanel mFileSettingsPanel;
    private JPanel mPanelAddFile;
    private JScrollPane mScrollPane;
    private JLabel mLabelPort;
    private JLabel mLabelDisplay;
    private JLabel mLabelSelectFile;
    private JTextField mTextFldDisplay;
    private JTextField mTextFldPort;
    private JComboBox mComboBoxFiles;
    private JButton mButtonAdd;

    private Dimension stdDimension;
    /**
     * Used instead of stdDimension when the web skin is active; the width is the same and only the
     * height differs, so columns still line up with the header.
     */
    private Dimension stdSWDimension = new Dimension(STD_COMPONENT_WIDTH, SW_STD_COMPONENT_HEIGHT); //skin specific size
    /**
     * Set at the end of createPanels so getSettingsPanel lays out the panel only once.
     */
    private boolean m_PanelCreated = false;

    private String mUserName;
    /**
     * Server file list, fetched once by getWWWFiles and then reused even if the fetch failed.
     */
    private Vector mAllFiles;
    /**
     * Cached pixel width for the file name column; zero means not yet measured.
     */
    private int mLenFilename = 0;

    private int iPanelCtr = 0;
    private DisPlayLabelVerifier mDisplayLabelverifier = new DisPlayLabelVerifier();
    
    /**
     * Only creates components; layout happens later in createPanels, so mScrollPane is still null
     * when setAuthorization first runs here.
     */
    public WebOptionsSettingsPanel(String userName)
    {
        mUserName = userName;
        this.disableVerticalScrollBar(false);
        
        // Listen for look and feel changes
        UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
        
        init();
        setAuthorization();
    }

    public void setAuthorization()
    {
        // Each part is null-checked because this runs before createPanels has built the scroll
        // pane; the labels are only touched under mPanelAddFile because init creates them
        // together.
        boolean enable = userCanAccess();

        if (mScrollPane != null)
            mScrollPane.setVisible(enable);

        if (mFileSettingsPanel != null)
            mFileSettingsPanel.setVisible(enable);

        if (mPanelAddFile != null)
        {
            mLabelPort.setVisible(enable);
            mLabelDisplay.setVisible(enable);
            mLabelSelectFile.setVisible(enable);
            mPanelAddFile.setVisible(enable);
        }

        if (m_PanelInner != null)
            m_PanelInner.setVisible(enable);
    }

    public boolean userCanAccess()
    {
        user theUser = user.getCurrentUser();
        // A missing current user counts as having no access.
        return theUser != null && theUser.hasAuthorization(32);
    }

    public boolean isAvailable()
    {
        return userCanAccess();
    }

    public String getSettingsTitle()
    {
        return LBL_WO_WEBOPTIONS;
    }

    public ScrollableIIIPanel getSettingsPanel()
    {
        // Nothing further to do if the panel is already created
        if (m_PanelCreated)
        {
            return this;
        }

        return createPanels();
    }

    //
    // Create the panel on which the AddFile panel will appear
    //
    public ScrollableIIIPanel createPanels()
    {
    	// removeAll clears this panel's own children before they are added in order: inner panel,
    	// scroll pane, then the Add form. init must have run first, since the inner panels are
    	// used without null checks.
    	removeAll();
    	setLayout(new stacklayout(3));
        this.setBorder(BorderFactory.createTitledBorder(LBL_WO_WEBOPTIONS));
                
        m_PanelInner.setLayout(new BorderLayout());
        add(m_PanelInner, null);

        // ----Use the h scroller ----------------------------------------------------

        createScrollComponent();

        // -- create the Add File panel ====================================
        
        mFileSettingsPanel.setLayout(new BoxLayout(mFileSettingsPanel,BoxLayout.Y_AXIS));
        
        // Add labels and box layout
        mPanelAddFile.setBorder(BorderFactory.createTitledBorder(LBL_WO_ADDFILE));
        mPanelAddFile.setLayout(new BoxLayout(mPanelAddFile, BoxLayout.Y_AXIS));
        
        // Labels
        createAddFileLabels();

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));

        // Already fetched and cached by now, because createScrollComponent measured file names
        // through getFileNameLengthForDisplay, which calls getWWWFiles.
        Vector items = getWWWFiles();
     
        mComboBoxFiles = new SierraJComboBox(items);

        p.add(mLabelSelectFile);
        p.add(mComboBoxFiles);
        mPanelAddFile.add(p);
        p = new JPanel(new FlowLayout(FlowLayout.LEADING));
        p.add(mLabelDisplay);
        // The cast is valid because init creates both text fields as SierraJTextField.
        if (AppContext.isWebSkin()) {
        	//on web use the skin font.
              mTextFldDisplay.setFont(((SierraJTextField)mTextFldDisplay).getSWTextFont(2));
              mTextFldDisplay.setPreferredSize(stdSWDimension);
        }
         else {
        	mTextFldDisplay.setPreferredSize(stdDimension);
         }
        mTextFldDisplay.setEnabled(true);
        mTextFldDisplay.setText("");
        // The verifier keeps focus in the field while the label holds any of / | ; :, and pressing
        // Enter in the field runs the same check.
        mTextFldDisplay.setInputVerifier(mDisplayLabelverifier);
        mTextFldDisplay.addActionListener(mDisplayLabelverifier);
        
        p.add(mTextFldDisplay);
        mPanelAddFile.add(p);
        p = new JPanel(new FlowLayout(FlowLayout.LEADING));
        p.add(mLabelPort);
        if (AppContext.isWebSkin()) {
        	mTextFldPort.setFont(((SierraJTextField)mTextFldPort).getSWTextFont(2));
            //on web use the skin font.
            mTextFldPort.setPreferredSize(stdSWDimension); 
          }
         else {
        	 mTextFldPort.setPreferredSize(stdDimension);
         }
        mTextFldPort.setEnabled(true); 
        mTextFldPort.setText(PORT_DEFAULTS);
        p.add(mTextFldPort);

        mPanelAddFile.add(p);
        mButtonAdd = computil.getJButton(LBL_WO_ADD);
        mButtonAdd.addActionListener(this);
        mPanelAddFile.add(mButtonAdd);

        add(mPanelAddFile, null);
        m_PanelCreated = true;
       
        return this;
    }

    public void changeSettings(loginOptions options)
    {
        // Old rows go first so that loading the same options twice does not duplicate them.
        removeFileSettingComponents();
        
        String fileInfo = options.getValue(OptionKey.WEB_OPTIONS_FILEINFO);
        
        iiitok tokens = new iiitok(fileInfo, ";");
        int cnt = tokens == null ? 0 : tokens.countTokens();
        
        while(tokens.hasMoreTokens())
        {
            String filename = null, displaylabel = null, ports = null, finfo = tokens.nextToken(); 
            iiitok ftoken = new iiitok(finfo, ":");
            int tokenCount = ftoken == null ? 0 : ftoken.countTokens();
            
            // A count other than five is only logged; the entry is still built from its first
            // three tokens, so an entry such as "a.html:A:80" yields file a.html, label A and
            // ports 80.
            if (tokenCount != 5) {
                WebOptionsPanel.debugPrint("WebOptionsSettings: houston, we have a problem " + tokenCount);
            }
            
            if (ftoken.hasMoreTokens()) 
                filename = ftoken.nextToken();
            else
                filename = null;
                
            if (ftoken.hasMoreTokens())
                displaylabel = ftoken.nextToken();
            else
                displaylabel = null;
                
            if (ftoken.hasMoreTokens())
                 ports = ftoken.nextToken();
            else
                ports = null;
            
            // An entry with fewer than three parts is logged and skipped instead of becoming a
            // row.
            if (filename != null && displaylabel != null && ports != null)
                mFileSettingsPanel.add(new FileSettingPanel(filename, displaylabel, ports));
            else 
                WebOptionsPanel.debugPrint("WebOptionsSettings change settings could not add " + filename + " " + displaylabel + " " + ports);
        }
    }

    public void updateOptions(loginOptions options)
    {
    	// The option is cleared first and only gets its final value after the loop.
    	options.putValue(OptionKey.WEB_OPTIONS_FILEINFO, "");
    	
    	Component c[] = mFileSettingsPanel.getComponents();
    	String fullFileOptions = "";
    	for (int i = 0; i < c.length; i++)
    	{
    		String filename = null, displaylabel = null, ports = null;
    		
            // Only row panels count; within a row the one JLabel is the file name, the two text
            // fields are told apart by the names FileSettingPanel gives them, and the Remove
            // button is ignored.
            if (c[i] instanceof FileSettingPanel)
            {
            	Component children[] = ((FileSettingPanel) c[i]).getComponents();
                for (int j = 0; j < children.length; j++) {
                	if (children[j] instanceof JLabel) {
                		filename = ((JLabel)children[j]).getText();
                	} else if (children[j] instanceof JTextField) {
                		if (((JTextField)children[j]).getName().equals(LBL_WO_DISPLAYLABEL)) {
                			displaylabel = ((JTextField)children[j]).getText();
                			
                		} else if (((JTextField)children[j]).getName().equals(LBL_WO_PORTS)) {
                			ports = ((JTextField)children[j]).getText();
                		}
                	} //end if - else
                
                } //end for j
            
            // A complete row appends one entry, so rows a.html/A/80 and b.html/B/2082 give
            // "a.html:A:80;b.html:B:2082;"; with no rows the option ends up as the empty string.
            if (filename != null && displaylabel != null && ports != null) 
            	fullFileOptions += filename + ":" + displaylabel + ":" + ports + ";";
            else 
            	WebOptionsPanel.debugPrint("WebOptionsSettings update options could not save " + filename + " " + displaylabel + " " + ports);
            } 
    	} //end for i
    	
    	options.putValue(OptionKey.WEB_OPTIONS_FILEINFO, fullFileOptions);
    }

    //
    // Implements action listener interface
    //
    public void actionPerformed(ActionEvent e)
    {
    	String cmd = e.getActionCommand();
    	// The command is compared with the localized Add label, so only the Add button is handled
    	// here.
    	if (cmd.equals(LBL_WO_ADD)) {
            // Both fields must be non-empty, and the ports may not hold ; or :, since those split
            // entries and fields in the stored option. The display label's characters are left to
            // its input verifier.
            if (mTextFldPort.getText().equals("") || mTextFldDisplay.getText().equals("")) {
    	        showDialogue(LBL_WO_MOREDATA, LBL_WO_MOREDATA_MSG);
    	    } else if (!mTextFldPort.getText().matches("[^;:]*")) {
    	        showDialogue(LBL_WO_PORTS, "The ports can't contain these special characters: \";:\"");
    	    } else {
                // The selected combo item is cast to String, matching the file names loaded by
                // getWWWFiles.
                FileSettingPanel fpanel = new WebOptionsSettingsPanel.FileSettingPanel((String)mComboBoxFiles.getSelectedItem(),
                                                                                       mTextFldDisplay.getText(),
                                                                                       mTextFldPort.getText());
                mFileSettingsPanel.add(fpanel);
    	        // The form is reset for the next entry and the panel relaid out so the new row
    	        // appears.
    	        mTextFldDisplay.setText ("");
    	        mTextFldPort.setText(PORT_DEFAULTS);
    	        revalidate();
    	        repaint();
    	    }
        } //end if
    } //end actionPerformed
    
    /**
     * Both strings pass through the localizer before a warning box is shown over this panel.
     */
    private void showDialogue (String title, String msg) {
        milstring ms = milstring.getInstance();
        milmsgbox dlg = new milmsgbox(ms.getString(title), milmsgbox.WARNING_DIALOG);
   	    dlg.addMessage(ms.getString(msg));
        dlg.showDialog(this);
    }

    ////////////////////////////////////////////////////////////////
    ////................. PRIVATE METHODS ........................////
    ////////////////////////////////////////////////////////////////
    private void init()
    {
        // Creates the components that setAuthorization and createPanels later use without null
        // checks; the scroll pane, combo box and Add button are made in createPanels instead.
        m_PanelInner =  new JPanel();
        mFileSettingsPanel = new JPanel();
        mPanelAddFile = new JPanel();
        mLabelSelectFile = new JLabel();
        mLabelPort = new JLabel();
        mLabelDisplay = new JLabel();
        mTextFldDisplay = new SierraJTextField();
        mTextFldPort = new SierraJTextField();
        stdDimension = new Dimension( STD_COMPONENT_WIDTH, STD_COMPONENT_HEIGHT);
    }
    
    private void removeFileSettingComponents()
    {
        if (mFileSettingsPanel != null)
        {
            // Works on a snapshot array from getComponents, so removing entries while looping does
            // not skip any.
            Component c[] = mFileSettingsPanel.getComponents();
            for (int i = 0; i < c.length; i++) 
            {
                if (c[i] instanceof FileSettingPanel) 
                {
                    mFileSettingsPanel.remove((FileSettingPanel)c[i]);
                }
            }
            iPanelCtr = 0;
        }
    }
    
    private void createAddFileLabels()
    {
    	////.............. Label for the file name selection ................

        if (mLabelSelectFile == null)
        {
            mLabelSelectFile = new JLabel();
        }

        mLabelSelectFile.setText(LBL_WO_FILENAME);
        // Labels get a height of 23, one less than the standard field height.
        mLabelSelectFile.setPreferredSize(new Dimension(  STD_COMPONENT_WIDTH,  STD_COMPONENT_HEIGHT-1));

    	////.............. Label for the display label text field .........................
        //
        if (mLabelDisplay== null)
        {
        	mLabelDisplay= new JLabel();
        }

        mLabelDisplay.setText( LBL_WO_DISPLAYLABEL );
        mLabelDisplay.setPreferredSize(new Dimension(  STD_COMPONENT_WIDTH ,   STD_COMPONENT_HEIGHT-1));

    	////.............. Label for the ports text field .....................................................

        if (mLabelPort == null)
        {
            mLabelPort = new JLabel();
        }

        mLabelPort.setText( LBL_WO_PORTS);
        mLabelPort.setPreferredSize(new Dimension(  STD_COMPONENT_WIDTH, STD_COMPONENT_HEIGHT-1));
    }
    
    private void createScrollComponent()
    {
        if (mFileSettingsPanel != null)
        {
        	// The file rows scroll inside this pane, with a header row of column titles above
        	// them.
        	mScrollPane = new JScrollPane(mFileSettingsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            mScrollPane.setColumnHeaderView(new WebOptionsSettingsPanel.FileSettingHeader());
            mScrollPane.setBorder(BorderFactory.createTitledBorder(LBL_WO_FILESETTINGS));
            FileSettingPanel fsp = new WebOptionsSettingsPanel.FileSettingPanel(" ", " ", " ");
            // A blank row is measured to size the pane: its width plus the pane's own width plus
            // 10, and three rows' height plus the pane's own height, so three rows fit before
            // scrolling.
            int width = fsp.getPreferredSize().width + mScrollPane.getPreferredSize().width + 10; //add a little padding
            int height = fsp.getPreferredSize().height * NBR_OF_ROWS_IN_SCROLL + mScrollPane.getPreferredSize().height;
            mScrollPane.setPreferredSize(new Dimension(width , height));
            add(mScrollPane, null);
        }
	}

    private Vector getWWWFiles() 
    {
        if (mAllFiles == null) 
        {
            // The vector is stored before the request is sent, so a failed request leaves it empty
            // and later calls never retry.
            mAllFiles = new Vector();
            
        	milproto.Request req = new milproto.Request("get_wwwoptions_files");
            if (req == null) 
            {
                WebOptionsPanel.debugPrint("WebOptionsSettings: failed with milproto request");
                return null;
            }

            Map response = milstdprotocol.sendRequest(req);
            
            String status = response != null ? (String)response.get("status") : null;
            // Only an "ok" status is used; a missing files entry is treated as an empty list.
            if (status != null && status.equals("ok"))
            {
                List files = (List)response.get("files");
                if (files == null)
                    files = Collections.EMPTY_LIST;
    
                  List<String> allFiles = new ArrayList<String>(files.size());
                  int cnt = files.size();
                  for (int i = 0; i < cnt; i++) {
                	  mAllFiles.add( (String)files.get(i));
                  }
                 
            } else {
                WebOptionsPanel.debugPrint("WebOptionsSettings: could not load " + (status!=null ? status : " null status"));
            }
        }
        return mAllFiles;
    }
    
    // Removes a file setting row from the file settings panel
    private void doRemoveAction(WebOptionsSettingsPanel.FileSettingPanel t)
    {
    	// revalidate and repaint on the outer panel make the removal visible.
    	mFileSettingsPanel.remove(t);
        revalidate();
        repaint();
    }
    
    /**
     * Returns the width, in a label's font, of the longest of the header label, the server file
     * names and the filenames in this user's saved options.
     */
    private int getFileNameLengthForDisplay()
    {
        // Measured only once; every row built later, including ones from the Add form, reuses the
        // cached width.
        if (mLenFilename == 0) {
            JLabel probe = new JLabel();
            java.awt.FontMetrics fm = probe.getFontMetrics(probe.getFont());
            // File names come from this user's cached options, not from the options last given to
            // changeSettings.
            loginOptions userOpt = optionscache.getInstance(mUserName);
            String fileInfo = userOpt.getValue(OptionKey.WEB_OPTIONS_FILEINFO);
            
            iiitok tokens = new iiitok(fileInfo, ";");
            while(tokens.hasMoreTokens())
            {
                String filename = null,  finfo = tokens.nextToken(); 
                iiitok ftoken = new iiitok(finfo, ":");
            
                if (ftoken.hasMoreTokens()) 
                   filename = ftoken.nextToken();
                else
                    filename = null;
                    
                if (filename != null && fm.stringWidth(filename) > mLenFilename) 
                    mLenFilename = fm.stringWidth(filename);
            } //end while loop
            
            Vector files = getWWWFiles();
            for (int i = 0; files != null && i < files.size(); i++) {
                String name = (String) files.get(i);
                if (name != null && fm.stringWidth(name) > mLenFilename)
                    mLenFilename = fm.stringWidth(name);
            }
            // The column title's own width is the minimum, so the column is never narrower than
            // its heading.
            if (fm.stringWidth(LBL_WO_FILENAME) > mLenFilename)
                mLenFilename = fm.stringWidth(LBL_WO_FILENAME);
        } //end if mLenfilename == 0
        
        return mLenFilename;
    }
    
    private class FileSettingPanel extends JPanel implements ActionListener
    {
        /**
         * Each row has its own verifier instance, with its own message and dialog guard.
         */
        private DisPlayLabelVerifier mDisplayLabelverifier = new DisPlayLabelVerifier();
    	
        public FileSettingPanel(String file, String display, String ports)
        {
            super(new FlowLayout(FlowLayout.LEADING));

              JLabel f = new JLabel(file);
              // The file name column uses the shared measured width so rows line up with the
              // header.
              f.setPreferredSize(new Dimension(getFileNameLengthForDisplay(), STD_COMPONENT_HEIGHT)); 
              f.setName(LBL_WO_FILENAME);
              add(f);
              
              JTextField d = new SierraJTextField();
              if (AppContext.isWebSkin()) {
                  //on web use the skin font.
                    d.setFont(((SierraJTextField)d).getSWTextFont(2));
                    d.setPreferredSize(stdSWDimension);
              }
               else {
                  d.setPreferredSize(stdDimension); 
               }
              
              d.setEnabled(true);
              d.setText(display);
              // These names are how updateOptions tells the display field from the ports field.
              d.setName(LBL_WO_DISPLAYLABEL);
              d.setInputVerifier(mDisplayLabelverifier);
              d.addActionListener(mDisplayLabelverifier);
              add(d);
              
              JTextField p = new SierraJTextField();
              if (AppContext.isWebSkin()) {
                    //on web use the skin font.
                    p.setFont(((SierraJTextField)p).getSWTextFont(2));
                    p.setPreferredSize(stdSWDimension); 
                }
                else {
                    p.setPreferredSize(stdDimension);  
                }
               
              p.setEnabled(true);
              // The ports field has no input verifier, unlike the display field.
              p.setText(ports);
              p.setName(LBL_WO_PORTS);
              add(p);
        
              JButton remove = computil.getJButton(LBL_WO_REMOVE);
              remove.addActionListener(this);
              add(remove);
              
        }
        
        public void actionPerformed(ActionEvent e) 
        {
            String cmd = e.getActionCommand();
            // Removes this row from the list; the change reaches the stored option only when
            // updateOptions next runs.
            if (cmd.equals(LBL_WO_REMOVE))
                doRemoveAction(this);
                
        } //end method
    } //end subclass
    
    private class FileSettingHeader extends JPanel
    {
        public FileSettingHeader()
        {
            super(new FlowLayout(FlowLayout.LEADING));
            JLabel f = new JLabel(LBL_WO_FILENAME); 
            // Uses the same widths as each row's columns so titles sit above their fields.
            f.setPreferredSize(new Dimension(getFileNameLengthForDisplay(), STD_COMPONENT_HEIGHT));
            add(f);
              
            JLabel d = new JLabel(LBL_WO_DISPLAYLABEL);
            d.setPreferredSize(stdDimension);
            add(d);
              
            JLabel p = new JLabel(LBL_WO_PORTS);
            p.setPreferredSize(stdDimension);
            add(p);
        }
    }
    
    private class DisPlayLabelVerifier extends InputVerifier implements ActionListener {
        String message = null;

        @Override
        public boolean shouldYieldFocus(JComponent input)
        {
            boolean inputOK = verify(input);
            if (inputOK)
                return true;

            // The verifier is detached while the error dialog shows so the focus change it causes
            // does not run this check again, then reattached; returning false keeps focus in the
            // field.
            input.setInputVerifier(null);
            // verify has just rewritten message, so the suffix does not pile up across failures.
            message = message + ".\nPlease try again.";
            showError(message, null, input);
            input.setInputVerifier(this);
            return false;
        }

        @Override
        public boolean verify(JComponent input)
        {
            if (input instanceof JTextField)
            {            
                // The whole text must avoid /, |, ; and :; empty text matches, and components that
                // are not text fields always pass.
                Pattern p = Pattern.compile("[^/|;:]*");    
                Matcher m = p.matcher(((JTextField)input).getText());
                
                boolean bInputValid = m.matches();
                
                if (!bInputValid)
                    message = "The display label can't contain these special characters: \"|/;:\"";
                
                return bInputValid;
            }
            
            return true;
        }

        private boolean im_bShowingError;

        /** Show an error dialog */
        private void showError(String message, Object[] args, JComponent input)
        {
            // Guards against a second dialog opening while one is already showing; the finally
            // block clears the flag even if showing fails.
            if (im_bShowingError)
            {
                return;
            }
            try
            {
                im_bShowingError = true;
                milmsgbox dlg = new milmsgbox("Invalid Display Label");
                milstring ms = milstring.getInstance();
                if (args != null)
                {
                    dlg.addMessage(ms.format(message, args));
                } else
                {
                    // Without arguments the message is looked up as a localization key as it
                    // stands.
                    dlg.addMessage(ms.getString(message));
                }
                dlg.showDialog(input);
            } finally
            {
                im_bShowingError = false;
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextField source = (JTextField) e.getSource();
            // Enter runs the same check as leaving the field; the result is ignored and the text
            // is selected so it can be retyped.
            shouldYieldFocus(source);
            source.selectAll();
        }
    }
}
