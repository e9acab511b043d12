package com.taltalix;

import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 *
 * This is a modal Dialog for displaying messages together with an image or an
 * animation (a Vector of frames driven by an AnimatorApplicationTimer).
 * It can optionally show a Cancel button; an OK button can be shown later with
 * showOkButton().
 *
 * Listeners added with addActionListener receive an ActionEvent with the id
 * CANCEL_DANCING_BEAR and this dialog as source when a button closes the dialog.
 *
 */
public class DancingBearDialog {

	/** the event id that is fired when a button closes the dialog */
    public static int CANCEL_DANCING_BEAR = 47;

	/** message panel which holds the labels */
    private JPanel m_MessagePanel;
	/** the buttons on the dialog */
    private JButton m_CancelButton, m_OkButton;
	/** the main dialog */
    private JDialog m_Dialog;
	/** timer for the image */
    private AnimatorApplicationTimer m_AnimationTimer;
	/** animated image icon */
    private JLabel m_Image;
	/** messages for the dialog */
    private Vector m_Messages;
	/** has cancel button flag */
    private boolean m_bHasCancelButton;
	/** set once the constructor has finished building the dialog **/
    private boolean m_bIsInitialized = false;

    private EventListenerList m_ListenerList;

	/** action listeners for the buttons*/
    private ActionListener m_CancelListener, m_OkListener;

	/**if a GIF was used to set the icon or a vector of frames for a timer**/
    private boolean m_bAnimatedGif;
	/**
	 *   ctor that takes an IconProxy
	 *   @param c JComponent - the component to make the dialog modal over
	 *   @param proxy IconProxy - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 *
	 *   @see com.taltalix.resources.IconProxy
	 */
    public DancingBearDialog(JComponent c, IconProxy proxy, String[] text, String title, boolean bHasCancel) {
      this(getDialogForComponent(c, title), proxy, text, bHasCancel);
    }

	/**
	 *   ctor that takes an Icon (image)
	 *   @param c JComponent - the component to make the dialog modal over
	 *   @param icon Icon - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */
    public DancingBearDialog(JComponent c, Icon icon, String[] text, String title, boolean bHasCancel) {
        this(getDialogForComponent(c, title), icon, null, text, bHasCancel);
    }

	/**
	 *   ctor that takes a vector of Icons (frames for an AnimationTimer gif)
	 *   @param c JComponent - the component to make the dialog modal over
	 *   @param vIcon Vector - the frames for the animation
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */

    public DancingBearDialog(JComponent c, Vector vIcon, String[] text, String title, boolean bHasCancel) {
        this(getDialogForComponent(c, title), null, vIcon, text, bHasCancel);
    }
	/**
	 *   ctor that takes an IconProxy
	 *   @param frame Frame - the parent frame for the modal dialog
	 *   @param proxy IconProxy - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 *
	 *   @see com.taltalix.resources.IconProxy
	 */
    public DancingBearDialog(Frame frame, IconProxy proxy, String[] text, String title, boolean bHasCancel) {
      this(getDialogForFrame(frame, title), proxy, text, bHasCancel);
    }	
	/**
	 *   ctor that takes an Icon (image)
	 *   @param frame Frame - the parent frame for the modal dialog
	 *   @param icon Icon - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */

    public DancingBearDialog(Frame frame, Icon icon, String[] text, String title, boolean bHasCancel) {
        this(getDialogForFrame(frame, title), icon, null, text, bHasCancel);
    }

	/**
	 *   ctor that takes a vector of Icons (frames for an AnimationTimer gif)
	 *   @param frame Frame - the parent frame for the modal dialog
	 *   @param vIcons Vector - the frames for the animation
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */

    public DancingBearDialog(Frame frame, Vector vIcons, String[] text, String title, boolean bHasCancel) {
        this(getDialogForFrame(frame, title), null, vIcons, text, bHasCancel);
    }

	/**
	 *   ctor that takes an IconProxy.  This one is for use with a Dialog
	 *   @param dialog Dialog - the parent dialog for the modal dialog
	 *   @param proxy IconProxy - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 *
	 *   @see com.taltalix.resources.IconProxy
	 */
    public DancingBearDialog(Dialog dialog, IconProxy proxy, String[] text, String title, boolean bHasCancel) {
      this(new JDialog(dialog, title, true), proxy, text, bHasCancel);
    }	
	/**
	 *   ctor that takes an Icon (image)
	 *   @param dialog Dialog - the parent dialog for the modal dialog
	 *   @param icon Icon - the icon for the image
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */

    public DancingBearDialog(Dialog dialog, Icon icon, String[] text, String title, boolean bHasCancel) {
        this(new JDialog(dialog, title, true), icon, null, text, bHasCancel);
    }

	/**
	 *   ctor that takes a vector of Icons (frames for an AnimationTimer gif)
	 *   @param dialog Dialog - the parent dialog for the modal dialog
	 *   @param vIcon Vector - the frames for the animation
	 *   @param text String[] - the text that messages should be displayed to the user
	 *   @param title String - the title of the dialog window
	 *   @param bHasCancel boolean - has the dialog window got a cancel button
	 */

    public DancingBearDialog(Dialog dialog, Vector vIcon, String[] text, String title, boolean bHasCancel) {
        this(new JDialog(dialog, title, true), null, vIcon, text, bHasCancel);
    }

	/**
	 * ctor for IconProxy
	 * @see #DancingBearDialog(javax.swing.JComponent,com.taltalix.resources.IconProxy,java.lang.String[],java.lang.String,boolean) DancingBearDialog
	 */
    private DancingBearDialog(JDialog dialog, IconProxy proxy, String[] text, boolean bHasCancel){
      this(dialog, ResourceManager.getInstance().getIcon(proxy), null, text, bHasCancel);
    }
	/**
	 * ctor for Icon and/or Vector of Icon's
	 * @see #DancingBearDialog(javax.swing.JComponent,javax.swing.Icon,java.lang.String[],java.lang.String,boolean) DancingBearDialog
	 */
    private DancingBearDialog(JDialog dialog, Icon icon, Vector vImages, String[] text, boolean bHasCancel) {
        // A frames Vector with no Icon builds the animation timer; any other mix, including both
        // null, builds a label. So m_bAnimatedGif is true when m_Image is used and false when
        // m_AnimationTimer is used.
        if (icon == null && vImages != null){//make an animation timer, rather than an image
            m_bAnimatedGif = false;
            // The animation starts here, before the dialog is shown, and is stopped only by
            // closeDialog.
            m_AnimationTimer = new AnimatorApplicationTimer(8, vImages);
            m_AnimationTimer.startAnimation();
        }
        else{
            m_bAnimatedGif = true;
            m_Image = new JLabel(icon);
        }
        m_ListenerList = new EventListenerList();
        m_bHasCancelButton = bHasCancel;
        // create the messages
        m_Messages = new Vector(text.length);
        for (int i = 0; i < text.length; i++)
            m_Messages.add(new JLabel(text[i]));

        // getMessagePanel reads m_Messages, so it must run after the labels are built.
        m_MessagePanel = getMessagePanel();
        m_CancelButton = computil.getJButton("Cancel");

        m_CancelListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
                // Both buttons fire the same id with this dialog as source, so listeners cannot
                // tell OK from Cancel by the event. Listeners run before the dialog closes.
                fireActionEvent(new ActionEvent(DancingBearDialog.this, CANCEL_DANCING_BEAR, null));
                closeDialog();
            }
        };
        m_CancelButton.addActionListener(m_CancelListener);
        m_OkButton = computil.getJButton("&OK");
        m_OkListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireActionEvent(new ActionEvent(DancingBearDialog.this, CANCEL_DANCING_BEAR,null));
                closeDialog();
            }
        };
        m_OkButton.addActionListener(m_OkListener);
        m_Dialog = dialog;
        // The window close box does nothing; only closeDialog, reached through a button or a
        // direct call, closes the dialog.
        m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // The content pane needs the image or timer, the message panel and both buttons, so it is
        // built last.
        m_Dialog.setContentPane(createContentPane());
        // pack comes before centerDialog because centering uses the packed size.
        m_Dialog.pack();
        centerDialog(m_Dialog);
        m_bIsInitialized = true;
    }


    /**
     * Sets the content pane's preferred size and packs to it. The dialog is not re-centred
     * afterwards.
     */
    public void setPreferredSize(Dimension size) {
        ((JComponent)m_Dialog.getContentPane()).setPreferredSize(size);
        m_Dialog.setSize(size);
        m_Dialog.pack();
    }
	/**
	 *  add an ActionListener to this class.
	 *  @see java.awt.event.ActionListener ActionListener
	 **/

	public void addActionListener(ActionListener l) {
	  m_ListenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
	  m_ListenerList.remove(ActionListener.class, l);
	}

    /**
     * The dialog is modal, so setVisible blocks until it is hidden; this always returns 1. The
     * main panel timeout stays suspended until closeDialog resumes it, so hiding the dialog any
     * other way leaves it suspended.
     */
    public int showDialog(){
      //dont timeout the mainpanel while this dialog is on the screen
      AppContext.getAppContext().getMainPanel().suspendTimeout(true);
      m_Dialog.setVisible(true);
      return 1;
    }

    public JDialog getJDialog(){ return m_Dialog; }

    /**
     * Stops the timer only on the frames path, then removes the default button listeners. After
     * this the buttons no longer fire events or close anything.
     */
    public void closeDialog(){
        if (!m_bAnimatedGif)
          m_AnimationTimer.stopAnimation();
        m_Dialog.setVisible(false);
        m_Dialog.dispose();
        m_CancelButton.removeActionListener(m_CancelListener);
        m_OkButton.removeActionListener(m_OkListener);
      //resume normal function of mainpanel now that dialog is gone
      AppContext.getAppContext().getMainPanel().suspendTimeout(false);
    }

    /**
     * After this Cancel neither notifies listeners nor closes the dialog. A listener added with
     * addCancelActionListener has to call closeDialog itself.
     */
    public void removeCancelButtonDefaultAction(){
        m_CancelButton.removeActionListener(m_CancelListener);
    }
    /**
     * Listeners added here are not removed by closeDialog.
     */
    public void addCancelActionListener(ActionListener l){
      m_CancelButton.addActionListener(l);
    }
    public void hideCancelButton(){ m_CancelButton.setVisible(false); }

    /**
     * The Cancel and OK buttons are shown one at a time; each show method hides the other button.
     */
    public void showCancelButton(){
      m_OkButton.setVisible(false);
      m_CancelButton.setVisible(true);
    }

    public void showOkButton(){
      m_CancelButton.setVisible(false);
      m_OkButton.setVisible(true);
    }

    public void hideOkButton(){ m_OkButton.setVisible(false); }

    /**
     * Replaces every label with one per entry of newText, which must not be null. The dialog is
     * not re-packed, so its size does not change.
     */
    public void changeDialogText(String[] newText){
        m_MessagePanel.removeAll();
        m_Messages = new Vector(newText.length);
        for (int i = 0; i < newText.length; i++){
            m_Messages.addElement(new JLabel(newText[i]));
            m_MessagePanel.add((JLabel)m_Messages.elementAt(i));
        }
        m_MessagePanel.revalidate();
    }
/**
 *  used for changing the image in a DancingBear that has a GIF linked to
 *  it.
 *  @param icon Icon changes the image to the param Icon <br>
 *                               This should called after the construction of the object
 **/
    public void changeImage(Icon icon){
      // Works only on the single-Icon path; on the frames path m_Image is null.
      m_Image.setIcon(icon);
    }
/**
 *  changes the AnimationTimer's display images.
 *  @param vImages Vector of Icons for the AnimationTimer to display <br>
 *                               This should called after the construction of the object
 **/
    public void changeImage(Vector vImages){
      // On the single-Icon path there is no timer, so this returns without doing anything.
      if (m_bAnimatedGif) return;
      m_AnimationTimer.setIcons(vImages);
    }

    /**
     * The frames of the default progress animation: the spinning progress image.
     */
    public static Vector getDefaultImageVector(){
      Vector vImages = new Vector(1);
      vImages.add(new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_spinning.gif")));
      return vImages;
    }

    public boolean isInitialized(){ return m_bIsInitialized; }
/**
 *  fire the action event to the listeners
 **/
    private void fireActionEvent(ActionEvent e) {
      Object[] listeners = m_ListenerList.getListenerList();
      // EventListenerList stores pairs of class and listener, so the loop walks down two at a time
      // and the last listener added is called first. With three listeners the array has length 6
      // and the class entries are at 4, 2, 0.
      for (int i = listeners.length-2; i>=0; i-=2) {
        if (listeners[i]==ActionListener.class) {
          ((ActionListener)listeners[i+1]).actionPerformed(e);
        }
      }
    }
	/** creates the panel for the gui **/
    private JPanel createContentPane() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        if (m_bAnimatedGif){
          // The 10-pixel empty right border separates the image from the messages.
          m_Image.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
          panel.add(m_Image, BorderLayout.WEST);
        }
        else{
          m_AnimationTimer.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
          panel.add(m_AnimationTimer, BorderLayout.WEST);
        }
        panel.add(m_MessagePanel, BorderLayout.CENTER);
        panel.add(getButtonPanel(), BorderLayout.SOUTH);
        return panel;
    }
	/** creates the panel for the labels **/
    private JPanel getMessagePanel(){
      JPanel panel = new JPanel();
      // Zero rows with one column puts one message per row for any number of messages.
      panel.setLayout(new GridLayout(0,1));
      int nMessageCount = m_Messages.size();
      for (int i = 0; i < nMessageCount;i++)
        panel.add((JLabel)m_Messages.elementAt(i));
      return panel;
    }
	/** creates the panel for the buttons **/
    private JPanel getButtonPanel(){
      JPanel panel = new JPanel();
      panel.add(m_OkButton);
      // OK always starts hidden and Cancel follows the constructor flag. Both are in the panel, so
      // the show and hide methods only toggle visibility.
      m_OkButton.setVisible(false);
      panel.add(m_CancelButton);
      if (m_bHasCancelButton) m_CancelButton.setVisible(true);
      else m_CancelButton.setVisible(false);
      return panel;
    }

    /**
     * c must lie inside a Frame or a Dialog. A component with no window ancestor also gets the
     * exception.
     */
    private static JDialog getDialogForComponent(JComponent c, String sTitle) {
      Window w = SwingUtilities.getWindowAncestor(c);
      JDialog dialog;
      if (w instanceof Frame) {
        dialog = new JDialog((Frame)w, sTitle, true);
      }
      else if (w instanceof Dialog) {
        dialog = new JDialog((Dialog)w, sTitle, true);
      }
      else throw new IllegalArgumentException(
          "component " + c + " does not belong to Frame or Dialog");
      return dialog;
    }

    private static JDialog getDialogForFrame(Frame frame, String sTitle) {
        JDialog dialog = new JDialog(frame, sTitle, true);
        return dialog;
      }
    private static void centerDialog(JDialog dialog) {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres on the screen, not on the owner. A 1920x1080 screen and a 400x200 dialog give
        // (760, 440).
        dialog.setLocation((dim.width - dialog.getSize().width)/2, (dim.height - dialog.getSize().height)/2);
    }


    public static void main(String[] args){

        JFrame frame = new JFrame("test");
        frame.setLocation(new Point(300,200));
        frame.setSize(new Dimension(600,400));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
            String[] text = {"line one","line two","line three", "four", "five", "six"};
            Icon image = new ImageIcon("c:\\dancingbear.gif");

        final DancingBearDialog dbd = new DancingBearDialog(frame, image,text,"the title", true);
        dbd.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if (e.getID() == DancingBearDialog.CANCEL_DANCING_BEAR && e.getSource() == dbd){
                    System.out.println("the source of the event is " + e.getSource());
                }
            }
        });
        Thread t2 = new Thread(){
            public void run(){
                try { Thread.sleep(3000);} catch (Exception e){}
                // After 3 seconds, the text and buttons are changed on the event thread.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        String[] buf = {"a", "b", "c", "d"};
                        dbd.changeDialogText(buf);
                        dbd.showOkButton();
                    }
                });
            }
        };
        t2.start();
        // Blocks until a button closes the dialog; exit follows.
        dbd.showDialog();
        System.exit(0);
  }
}
