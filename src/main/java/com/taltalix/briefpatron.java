/*
 * Shows the current patron record in a Swing panel as a short field list, with an optional photo
 * button and signature. The constructor reads the login options into a view mode, then builds a
 * briefrecordpanel whose field specs come from getDisplayFields, showing a static placeholder
 * record while no patron is set. setRecord and setRecordFields swap in a patron, release the
 * previous one (close plus fines-region unlock), pass its email to the receipt printer, fire
 * record events and restart the brief panel. Photos load on a background thread that is replaced
 * on each change, and all instances share a static lock and thread field. Button clicks capture a
 * camera photo or a signature and send it to registered camera listeners.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.PopModel;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class briefpatron extends iiipanel implements ActionListener,enableable
{
    /**
     * Values of fixed field 54 that mean there is no message: content of exactly one space or one
     * hyphen is skipped by both doViewMessage and getMessageCount.
     */
    private final static String PMESSAGE_CODE_SPACE="\u0020";
    private final static String PMESSAGE_CODE_HYPHEN="-";

    /**
     * Static, so all instances share it, and every initBriefRecord call replaces it with a new
     * placeholder that holds the displayed fields.
     */
    private static PatronRecord m_EmptyPatron;
    private PatronRecord m_Patron;
    
    /**
     * Guards reads and writes of m_Patron, so getRecord can return it without waiting on the panel
     * monitor held by the synchronized setters.
     */
    private Object lockObj = new Object();
    
    private   briefrecordpanel m_BriefRecord=null;
    private boolean m_bShowPhoto;
    private boolean m_bShowSignature;
    private JButton m_ImageButton;
    private JButton m_SignatureButton;
    private boolean m_bPacked=false;
    /**
     * Set once in the constructor, and adds fixed field 126 to the brief and brief-address views
     * when true.
     */
    private boolean m_bShowPCODE4=false;
    /**
     * Constructor flag, and the photo is shown only when both this and the user's photo option are
     * true.
     */
    private boolean m_bPatronImages=false;
    private JLabel m_SignatureDate;

    //Flags to indicate how much data to display
    public static final int PATRON_VIEW_BRIEF=0;
    public static final int PATRON_VIEW_BRIEF_ADDRESS=1;
    public static final int PATRON_VIEW_FULL=2;
    private int m_nView=PATRON_VIEW_BRIEF;
    /**
     * pack compares this with m_nView and rebuilds the field specs only when the view has changed
     * since the last layout.
     */
    private int m_nPreviousView=PATRON_VIEW_BRIEF; // Find out if view has changed

    /**
     * Static caches, loaded on first use and then shared by every instance.
     */
    private static ImageIcon m_DefaultPatronImage=null;
    private static ImageIcon m_DefaultSignature=null;
    public static milstring m_String = milstring.getInstance();
    /**
     * Set by setAttemptPatronFinesRegionLocking, and then writable loads in setRecordFields try to
     * lock the patron's fines region.
     */
    private boolean attemptPatronFinesRegionLocking=false;
    /**
     * Records whether the lock was obtained, so releasePatron unlocks only a region this panel
     * holds.
     */
    private boolean isPatronFinesRegionLocked=false;


    private static org.apache.log4j.Logger logger=org.apache.log4j.Logger.getLogger(briefpatron.class);

    public briefpatron()
    {
      this (true);
    }
    /**
     * Order matters: m_bPatronImages feeds determineView's photo flag, and both the view and
     * m_bShowPCODE4 must be set before initBriefRecord asks getDisplayFields for specs.
     */
    public briefpatron (boolean bHasPatronImagesOption)
    {
            m_sPanelName = "briefpatron";

            m_bPatronImages = bHasPatronImagesOption;

            determineView();
            try
            {
                 // pcode4 needs pcode4_max above zero and the division set for fixed field 126's
                 // number, and a NumberFormatException leaves the flag false.
                 m_bShowPCODE4 = EOFactory.getEOInt("pcode4_max",0)>0   // pcode4 shown if the option is set
                                && fixflds.isDivisionSet (""+FieldSpecFactory.getFix("126").getFixnum());
            }
            catch (NumberFormatException nfe)
            {
            }
            m_nPreviousView = m_nView;// Save the view type - for detecting if user has changed it
            //Patron photo
            m_ImageButton = new JButton();
            m_ImageButton.addActionListener(this);

            //Patron signature
            m_SignatureButton = new JButton();
            m_SignatureButton.addActionListener(this);
            m_SignatureDate = new JLabel();

            initBriefRecord();
    }

    private void initBriefRecord()
    {

        // The new brief layout is used only when the use_new_brief option (default true) is on and
        // the view is not the full view.
        boolean use_new_brief = 
            EOFactory.getEOBoolean ("use_new_brief", true) && m_nView != PATRON_VIEW_FULL;
        m_BriefRecord=new briefrecordpanel (use_new_brief);

        List specs = getDisplayFields();
        m_BriefRecord.setBriefDisplay(specs);
        
        // Empty PatronRecord displayed when no patron record is set
        m_EmptyPatron = (PatronRecord)WorkRec.getRecord(this,RecordType.PATRON);

        // Insert the displayed fields so the empty record shows them
        FieldUtils.insertFields(m_EmptyPatron,specs);
        m_BriefRecord.setRecord(m_EmptyPatron);

        // Restarts the brief panel so the placeholder record set just above is displayed.
        m_BriefRecord.startPanel();
    }

    /**
     * A null option leaves m_nView as it was, and any unrecognised string falls back to the brief
     * view. The signature is shown only when the user option is on and the has_signature setting
     * is a non-empty string. It is public, so a later call can change m_nView, and the next pack
     * then rebuilds the fields.
     */
    public void determineView()
    {
        loginOptions options = optionscache.getInstance();
        String sView = options.getValue(OptionKey.PATRON_VIEW);

        if (sView != null)
           if (sView.equals("BriefAddress"))
               m_nView = PATRON_VIEW_BRIEF_ADDRESS;
           else if (sView.equals("Full"))
               m_nView = PATRON_VIEW_FULL;
           else
               m_nView = PATRON_VIEW_BRIEF;

       m_bShowPhoto = options.getBooleanValue(OptionKey.PATRON_PHOTO) && m_bPatronImages;
       m_bShowSignature = options.getBooleanValue(OptionKey.PATRON_SIGNATURE) && (EOFactory.getEOString("has_signature", "").compareTo("")!= 0);   
    }

    // Set the patron's email in optional receipt printer info
    private void setPrinterStuff(PatronRecord prec)
    {
        // Falls back to "NONE" when there is no record, no email field or empty email content, so
        // the printer never receives null.
        String sAddress = null;
        if (prec != null)
        {
            VarField emailFld = prec.getEmailField();
            if (emailFld != null)
                    sAddress = emailFld.getContent();
        }
        if (sAddress == null || sAddress.length() == 0)
                sAddress = "NONE";

        milprinter.getReceiptPrinter().setEmailPatronAddress(sAddress);
    }

    public void setAttemptPatronFinesRegionLocking()
    {
        attemptPatronFinesRegionLocking=true;
    }
    
    /**
     * A loaded current patron is released only when the new record is null or has a different
     * record ID, so setting the same patron again keeps it open. A null record restores the
     * placeholder, clears the photo (starting a default-photo load) and the signature, packs on
     * the first null only, and fires record event code 12. A non-null record fires code 3 and then
     * calls enableObject.
     */
    public synchronized void setRecord(PatronRecord prec)
    {
        // Release our current patron that was read
        if (m_Patron != null && m_Patron.isLoaded()) 
        {
            if (prec == null || !prec.getRecordID().equals(m_Patron.getRecordID()))
            {
                releasePatron();
            }
        }
        
        synchronized(lockObj)
        {
          m_Patron=prec;
        }

        // Passes the argument, not m_Patron, although both hold the same value at this point.
        setPrinterStuff(prec);
        
        m_BriefRecord.setRecord(m_Patron!=null?m_Patron:m_EmptyPatron);
        if(prec==null)
        {
            setPhotoComponent((String)null);
            setSignatureComponent(null,null);
            // m_bPacked limits this initial layout to the first time no patron is shown.
            if(!m_bPacked) 
            {
                pack();
                m_bPacked=true;
            } 
            fireRecordEvent(new recordevent(this, 12));
        }
        else
        {
            fireRecordEvent(new recordevent(this, 3));
            enableObject();
        }
        m_BriefRecord.startPanel();
    }

    // Set the Patron Record from the passed Fields collection
    public synchronized void setRecordFields(List fields, boolean bViewOnly)
    {
        // A null field list clears the patron: listeners get event code 12 first, then any loaded
        // record is released and m_Patron becomes null instead of a placeholder.
        if(fields==null)
        {
            fireRecordEvent(new recordevent(this, 12));
            if ( m_Patron != null && m_Patron.isLoaded())
                releasePatron();
            synchronized(lockObj)
            {
              m_Patron=null;// Don't create a dummy Record to replace the old one in case of failure
            }
            setPhotoComponent((String)null);
            setSignatureComponent(null,null);
            if(!m_bPacked) 
            {
                pack();
                m_bPacked=true;
            } 
        }
        else
        {
            PatronRecord prec;
            // View-only requests build the work record with the READ operation, and editing
            // requests use WRITE.
            if ( bViewOnly )
              prec=(PatronRecord)RecordUtils.getWorkRec(this,fields,WorkRec.Op.READ);         
            else
              prec=(PatronRecord)RecordUtils.getWorkRec(this,fields,WorkRec.Op.WRITE);
            
            // In dual pane mode, if we are replacing a record that was already read, release it now!
            if ( m_Patron != null && m_Patron.isLoaded())
                releasePatron();
            
            synchronized(lockObj)
            {
              m_Patron=prec;
            }            

            // Try to read the record
            m_Patron.load();
            
            // Lock the fines region only for a writable load when locking was requested and no
            // lock is held, and keep the result so releasePatron can unlock the region later.
            if ( !bViewOnly && attemptPatronFinesRegionLocking && !isPatronFinesRegionLocked)
            {
               isPatronFinesRegionLocked=milcircmainpanel.m_Protocol.lockFinesRegion(m_Patron.getRecordID());
            }
            
             fireRecordEvent(new recordevent(this, 3));
             enableObject();            
        }
        // A null patron here can only come from the null-fields branch, so the placeholder is
        // shown.
        m_BriefRecord.setRecord(m_Patron!=null?m_Patron:m_EmptyPatron);
        setPrinterStuff(m_Patron);
        m_BriefRecord.startPanel();
    }

    public PatronRecord getRecord()
    {
        synchronized(lockObj)
        {
          return m_Patron;
        }
    }

    /**
    * Attaches a listener for camera events.
    */
    public void addMilCameraListener( milcameralistener l )
    {
        listenerList.add( milcameralistener.class, l );
    }

    /**
    * Removes a camera listener.
    */
    public void removemilCameraListener( milcameralistener l )
    {
        listenerList.remove( milcameralistener.class, l );
    }

    /**
    * Notifies all listeners of a event.
    */
    protected void fireCameraEvent( milcameraevent e )
    {
        milcameralistener listener=null;


        // Swing's listener list stores pairs of class and listener, so stepping backward by two
        // visits listeners from the most recently added to the first.
        Object[] camListeners = listenerList.getListenerList();

        // Iterate through our listeners.
        for ( int i = camListeners.length - 2; i >= 0; i -= 2 )
        {
            if ( camListeners[ i ] == milcameralistener.class )
            {
                //The message is meant for this listener.
                listener=(milcameralistener)camListeners[i+1];
                listener.milcameraAction( e );
            }
        }
    }

    /** Shows the picture in the patron images button.
    */
    public void showPicture(String sUrl)
    {
        setPhotoComponent(sUrl);
    }

    /**
     * Checks the thread's interrupt status before parsing, after parsing and after loading, and
     * returns null at the first check that finds it set, so a superseded loader stops early. An
     * icon that is not fully loaded (MediaTracker.COMPLETE) gives null, and a complete one is
     * scaled to the image button. A ClassCastException prints a trace and returns the icon built
     * so far.
     */
    private ImageIcon loadPatronImage(String sUrl)
    {
        System.out.println("loading Image");
        //issue an HTTP GET to load the image
        if ( Thread.interrupted() ) return null;
        
        URL url;
        try
        {
          url = new URL(sUrl);
        }
        catch(MalformedURLException e)
        {
           System.out.println("bad Url requested");
           iiilog.sysprint("briefpatron:loadPatronImaghe:badURL"+sUrl);
           return null;
        }

        if ( Thread.interrupted() ) return null;

        ImageIcon imageIcon = null;

        try
        {
          imageIcon=new ImageIcon(url,sUrl);
          if ( imageIcon.getImageLoadStatus() == MediaTracker.COMPLETE ) 
          {
             imageIcon.setImage(camera.scaleImage(imageIcon.getImage(),m_ImageButton));
          }
          else return null;
       }
       catch (ClassCastException e)
       {
          (new Exception("Quinn's ClassCastException trap invoked.  Stack trace is:")).printStackTrace();
       }

      if ( Thread.interrupted() ) return null;
      
      return imageIcon;
    }
    
    // Show the default patron photo
    private void useDefaultPhoto()
    {
        if ( m_DefaultPatronImage == null )  // It is expensive, get it only once!
        {
          AppContext appContext = AppContext.getAppContext();

          String url_base="http://"+appContext.getServerIP()+":"+appContext.getDataPort();    
          if ( appContext.getSecureDataPort().isPresent() )
           url_base="https://"+appContext.getServerIP()+":"+appContext.getSecureDataPort().get();

          String sUrl = url_base + ( appContext.getDataUrlContext()==null?"":appContext.getDataUrlContext()) +
                        "/target=mil&value=circpix/dfltpatron.gif";

          m_DefaultPatronImage = loadPatronImage(sUrl);
        }

        // Let's not flicker under any circumstances!
        synchronized(lock)
        {
           if ( Thread.interrupted() ) return;
           if ( m_DefaultPatronImage != null ) {
             // A zero-sized icon is logged rather than shown, and the button keeps its current
             // image.
             if ( m_DefaultPatronImage.getIconHeight()<1 || m_DefaultPatronImage.getIconWidth()<1 )
               iiilog.sysprint("Unable to load the default patron photo dfltpatron.gif from mil/circpix");
             else {
               m_ImageButton.setIcon(m_DefaultPatronImage);
              }
           }
        }
    }

    /**
     * Static, so the loader threads of every instance take the same lock.
     */
    private static Object lock=new Object();

    /**
     * Does nothing unless photos are shown. Each call interrupts the previous loader if it is
     * alive and starts a new thread, so network timeouts never block the caller. A null URL loads
     * the default photo instead of a patron image.
     */
    private void setPhotoComponent(String sUrl)
    {
      if (!m_bShowPhoto)
         return;
         
      // Interrupt previous PatronImageLoadingThread if still running
      synchronized(lock)
      {
        if (thread != null && thread.isAlive())
        {
          thread.interrupt(); // There is no guarantee that we are not in-between tests here!
          thread = null;
        }
      }
         
      // Load the image in a separate thread so network timeouts don't block the caller
      thread = new Thread("PatronImageLoadingThread")
      { 
        public void run()
        {
          if ( sUrl != null ) 
          {
            ImageIcon image = loadPatronImage(sUrl);
            
            synchronized(lock)
            {
              // Checked under the lock: a loader that was superseded while downloading skips
              // setting its icon, so an older image cannot overwrite a newer one.
              if ( Thread.interrupted() ) return;
              if ( image != null )
                m_ImageButton.setIcon(image);
            }
          }
          else // We're back to dfltpatron.gif image. (Initial image is not set) 
          { 
            useDefaultPhoto();
          }
        }
      };
      thread.start();
    }

 
    /**
     * Static, so a new load from any instance interrupts the previous loader of any other
     * instance.
     */
    private static Thread thread=null;  

    public void showSignature(String sUrl,String sDate)
    {
        setSignatureComponent(sUrl,sDate);
    }

    public void setSignatureDate(String sDate)
    {
        m_SignatureDate.setText(datefield.format(sDate,true));
    }

    /**
     * Unlike loadPatronImage, this checks neither load status nor interrupts. Flushing the image
     * before scaling discards cached pixel data, so the image is rebuilt from its source.
     */
    private ImageIcon loadSignature(String sUrl, URL url) {
        System.out.println("loading Image");
        //issue an HTTP GET to load the image
        ImageIcon imageIcon = null;

        try {
            imageIcon=new ImageIcon(url, sUrl);

            // Flush any cached image data before scaling
            imageIcon.getImage().flush();


            imageIcon.setImage(SignatureCapture.scaleImage(imageIcon.getImage(),m_SignatureButton));

        } catch (ClassCastException e) {
            (new Exception("Quinn's ClassCastException trap invoked.  Stack trace is:")).printStackTrace();
        }

        return imageIcon;
    }

    /**
     * Builds the default signature URL through AppContext.deriveUrlFromString from the data
     * context and a fixed path, caches the result in a static field, and clears the signature date
     * label.
     */
    private void useDefaultSignature() {

        if ( m_DefaultSignature == null ) {
            AppContext appContext = AppContext.getAppContext();

            String path = (appContext.getDataUrlContext() == null ? "" :
                appContext.getDataUrlContext()) + "/target=mil&value=circpix/dfltsignature.gif";
            try {
                URL url= AppContext.deriveUrlFromString(appContext,path);
                m_DefaultSignature = loadSignature(url.toString(), url);
            }
            catch(MalformedURLException e)
            {
                System.out.println("bad Url requested");
                iiilog.sysprint("briefpatron:loadSignature:badURL: "+path);
            }
        }

        if ( m_DefaultSignature.getIconHeight()<1 || m_DefaultSignature.getIconWidth()<1 )
            iiilog.sysprint("Unable to load the default signature dfltsignature.gif from mil/circpix");
        else
            m_SignatureButton.setIcon(m_DefaultSignature);

        m_SignatureDate.setText("");
    }


    /**
     * Does nothing unless signatures are shown, and passes a null date whenever the URL is null,
     * so no date appears without an image.
     */
    private void setSignatureComponent(String sUrl,String sDate)
    {
        if (!m_bShowSignature)
           return;
           
        if(m_BriefRecord != null)
            m_BriefRecord.setSignature(sUrl, sUrl==null?null:sDate);
    }

    /**
     * The brief-address view lists var tags n, b, a, t, x and then fixed fields 47, optionally
     * 126, 95 and 43. The default brief view is the same without a and t. The full view replaces
     * the list with the specs built from the custom patron view option.
     */
    private List getDisplayFields()
    {
        List specs = new Vector();
        switch (m_nView)
        {
             case PATRON_VIEW_BRIEF_ADDRESS:
                  specs.add (getVarSpec('n'));
                  specs.add (getVarSpec('b'));
                  specs.add (getVarSpec('a'));
                  specs.add (getVarSpec('t'));
                  specs.add (getVarSpec('x'));
                  specs.add (FieldSpecFactory.getFix("47"));
                  if (m_bShowPCODE4)
                    specs.add (FieldSpecFactory.getFix("126"));
                  specs.add (FieldSpecFactory.getFix("95"));
                  specs.add (FieldSpecFactory.getFix("43"));
              break;
            case PATRON_VIEW_FULL:
                loginOptions options = optionscache.getInstance();
                String sCustomView = options.getValue(OptionKey.CUSTOM_PATRON_VIEW);
                specs = PatronDisplaySettingsPanel.getPatronDisplaySpecs (sCustomView);
                break;
            default:
                specs.add (getVarSpec('n'));
                specs.add (getVarSpec('b'));
                specs.add (getVarSpec('x'));
                specs.add (FieldSpecFactory.getFix("47"));
                if (m_bShowPCODE4)
                   specs.add (FieldSpecFactory.getFix("126"));
                specs.add (FieldSpecFactory.getFix("95"));
                specs.add (FieldSpecFactory.getFix("43"));
        }
        return specs;
    }
    
    // Required to pick up multi-line fields as multi-line
    private FieldSpec.Var getVarSpec (char tag)
    {
        // A multi-line field gets a template of lines minus one delimiters, so 3 default lines
        // with delimiter '$' give "$$". One or fewer lines gives an empty template.
        if (multilinefield.isMultiLineField(RecordType.PATRON, tag))
        {
            int lines = multilinefield.getDefaultLines(RecordType.PATRON, tag);
            char delim = multilinefield.getDelimiter(RecordType.PATRON, tag);
            StringBuffer buf = new StringBuffer(lines);
            for (int i = 1; i < lines; i++)
                buf.append(delim);
            return FieldSpecFactory.getVar(tag, buf.toString());
        }
        else
            return FieldSpecFactory.getVar(tag);
    }

    /**
     * The brief record fills the centre, and the photo button goes on the east edge with a 5-pixel
     * left gap. With no patron, the default photo is loaded here on the calling thread.
     */
    private void layout(iiipanel p)
    {
        m_BriefRecord.startPanel();
        JPanel leftPanel = new JPanel( new BorderLayout() );
        leftPanel.add(m_BriefRecord, BorderLayout.CENTER);

        p.add(leftPanel,BorderLayout.CENTER);


        if (m_bShowPhoto)
        {
                m_ImageButton.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));
                if (m_Patron == null)
                    useDefaultPhoto();
                p.add(m_ImageButton, BorderLayout.EAST);
        }
    }

    /**
     * Removes every child and lays the panel out again. The field specs are rebuilt only when
     * determineView has changed the view since the last pack.
     */
    public void pack()
    {
        removeAll();
        setLayout(new BorderLayout());
        if( m_nPreviousView != m_nView ) // If view altered, clear & rebuild patron display
        {
            m_BriefRecord.setBriefDisplay(getDisplayFields());
            m_nPreviousView = m_nView;
        }
        layout(this);
    }

    /**
     * Returns without a dialog when there is no patron or the current user lacks authorization for
     * function 94. That function uses the view_patron_passwd_lvl level when the level is zero or
     * higher, and its default level otherwise. The dialog lists the description of the fixed field
     * 54 code followed by the text of each message var field.
     */
    public void doViewMessage()
    {
        if (m_Patron == null)
            return;
            
        int nViewPatronInCheckout = milcircmainpanel.getAuthorizedFunction("view_patron_passwd_lvl").getLevel();
        authfunc viewPatronFunc=null;
        
        if(nViewPatronInCheckout >= 0)
            viewPatronFunc=authfunc.getFunction(94, nViewPatronInCheckout);
        else
            viewPatronFunc=authfunc.getFunction(94);
        viewPatronFunc.setName("view Patron messages");
        user u = user.getCurrentUser();
        if (u.getAuthorization(viewPatronFunc, this) == null) 
            return;
        
        String sName = "";
        if (m_Patron!=null)
            sName=m_Patron.getName();
        milmsgbox d = new milmsgbox(m_String.format("Messages For %0",sName), 0);
        JPanel msgPanel=new JPanel();       
        Box box=Box.createVerticalBox();
        msgPanel.add(box);
        FieldSpec.Fix spec = FieldSpecFactory.getFix("54");
        FixField ffld = FieldUtils.getFixField(m_Patron, spec);
        String data="";
        if(ffld != null)
            data=ffld.getContent();
        if ((data.length() > 0) && !data.equals(PMESSAGE_CODE_SPACE) && !data.equals(PMESSAGE_CODE_HYPHEN))
        {
            PopModel model = fixcodes.getInstance().getModel("54");
            
            String sDesc = model.getDescription(ffld.getContent());
            box.add(new JLabel(sDesc));
        }
        // Add operator and variable messages to the alert window

            FieldSelector messages =  PatronRecord.getMessageFieldSelector();
            messages.setRecord(m_Patron);
            while (messages.hasNext())
            {
                VarField messageFld = (VarField)messages.next();
            
                box.add(new JLabel(messageFld.getSubfields().getText()));
            }
            messages.close();
        
        // The viewport is capped at 500 by 300 pixels, so a 640 by 120 panel is shown at 500 by
        // 120, and the scroll pane handles the rest.
        int preferredWidth=msgPanel.getPreferredSize().width;
        if(preferredWidth > 500)
            preferredWidth=500;
        int preferredHeight=msgPanel.getPreferredSize().height;
        if(preferredHeight > 300)
            preferredHeight=300;
        JScrollPane scrollPane=new JScrollPane(msgPanel);
        scrollPane.getViewport().setPreferredSize(new Dimension(preferredWidth,preferredHeight));
        scrollPane.getViewport().setMinimumSize(new Dimension(preferredWidth,preferredHeight));
        d.addObjElement(scrollPane);
        
        d.showDialog(this);
    }

    public boolean showPhotoChecked()
    {
        return m_bShowPhoto;
    }
    
    /**
     * Clicks do nothing while no patron is loaded. A photo click takes a picture with the
     * available camera, fires camera event code 1 with the bytes, the record ID and "local", and
     * then shows the image. A signature click needs an active capture device and fires code 3
     * tagged "signature", even if building the preview icon failed.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_ImageButton)
        {
            if (m_Patron != null) 
            {
                camera aCamera= milcameraopt.getInstance().getAvailableCamera();
                if (aCamera!=null)
                {
                    byte [] bytes=aCamera.takePicture(this);
                    if ( bytes != null)
                    {
                        ImageIcon imgIcon = aCamera.getImage();
                        fireCameraEvent(new milcameraevent(this, 1,bytes,
                                        m_Patron.getRecordID().toString(), "local"));
                        
                        if (imgIcon != null)
                            m_ImageButton.setIcon(imgIcon);
                    }
                }
            }
        }
        else if (e.getSource() == m_SignatureButton) {
            if (m_Patron != null) {
                final SignatureCapture signatureCapture= SignatureCapture.getInstance();
                if (!signatureCapture.isActive())
                {
                    return;
                }
                byte [] bytes=signatureCapture.captureSignature(this);

                if ( bytes != null) {
                    ImageIcon imgIcon=null;
                    try {
                        imgIcon = new ImageIcon(bytes,"New Signature");
                        imgIcon.setImage(SignatureCapture.scaleImage(imgIcon.getImage(),m_SignatureButton));
                        if (imgIcon != null)
                            m_SignatureButton.setIcon(imgIcon);
                    } catch (ClassCastException ce) {
                        (new Exception("briefpatron:ClassCastException stack trace:")).printStackTrace();
                    }
                    fireCameraEvent(new milcameraevent(this, 3,bytes,
                        m_Patron.getRecordID().toString(), "signature"));
                }
            }
        }
    }
    public synchronized void startPanel()
    {
        super.startPanel();
    }

    /**
     * Counts one for a meaningful fixed field 54 code plus one per message var field, so a field
     * 54 of "-" with two message fields gives 2.
     */
    public int getMessageCount()
    {
      if (m_Patron == null)
            return 0;

      int msgcnt=0;
      String data;
      FieldSpec.Fix spec = FieldSpecFactory.getFix("54");
      FixField ffld = FieldUtils.getFixField(m_Patron, spec);
      if(ffld != null){
        data=ffld.getContent();
        if ((data.length() > 0) && !data.equals(PMESSAGE_CODE_SPACE) && !data.equals(PMESSAGE_CODE_HYPHEN))
        {
           msgcnt++;
        }
      }

      FieldSelector messages =  PatronRecord.getMessageFieldSelector();
      messages.setRecord(m_Patron);
      while (messages.hasNext())
      {
         msgcnt++;
         messages.next();
      }
      messages.close();
      return msgcnt;
    }
    /**
     * Fires record event code 12 when no patron is set and code 3 otherwise, the same codes that
     * setRecord uses.
     */
    public void enableObject()
    {
        if(m_Patron == null)
            fireRecordEvent(new recordevent(this, 12));
        else
            fireRecordEvent(new recordevent(this, 3));
    }
    /**
     * Fires record event code 4 to listeners.
     */
    public void disableObject()
    {
        fireRecordEvent(new recordevent(this,4));
    }

    /**
     * Closes the current patron and releases its fines-region lock, by the patron's record ID,
     * after close and before m_Patron is replaced.
     */
    private void releasePatron()
    {
        m_Patron.close();
        if (isPatronFinesRegionLocked)
        {
            milcircmainpanel.m_Protocol.unlockFinesRegion(m_Patron.getRecordID());
            // Clearing the flag lets a later writable load in setRecordFields acquire a lock for
            // the next patron.
            isPatronFinesRegionLocked=false;
        }
    }

    /**
     * Releases the current patron and clears it under lockObj, so getRecord returns null
     * afterward.
     */
    public void prepareForGc()
    {
        super.prepareForGc();
        m_ImageButton = null;
        if (m_Patron != null)
        {
          releasePatron();
          synchronized(lockObj)
          {
            m_Patron = null;
          }
        }
    }
    // For views only
    public boolean isViewOnly() {
        // No patron counts as view-only, and otherwise the record is view-only when it is not
        // locked.
        return (m_Patron == null)?true:!m_Patron.isLocked();
    }
    // View-only condition for the current patron, only when it is not null
    public boolean isShowViewOnlyMsg() {
        // Unlike isViewOnly, this returns false when there is no patron.
        return (m_Patron == null)?false:!m_Patron.isLocked();
    }  
}
