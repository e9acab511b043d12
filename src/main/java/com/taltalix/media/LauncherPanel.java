/*
 * Shows a digital object's file type, then either its size or its URL on a swapped card, and a
 * button that opens the object's URL through BrowserLauncher. The constructor builds the fields
 * and the launch listener, then calls pack, which lays out three rows and creates the card layout
 * that setObject relies on. After a non-null setObject, the panel holds either a DigiObj or a
 * thumbnail, with the other reference set to null. Clicking the URL button relinks whichever one
 * is held through DigiUtilities.doLink and posts OBJECT_CHANGED.
 */
package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.BrowserLauncher;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
Panel that shows the file type and size or URL of a digital object and
launches it in its associated application
*/
public class LauncherPanel extends iiipanel implements ActionListener {
  /**
  ID posted when new object is linked
  */
  public static final int OBJECT_CHANGED = 100;
  
  // Card names
  private static final String URL_CARD	= "$url";
  private static final String SIZE_CARD	= "$size";

  private JTextField im_fileTypeTf;
  private JTextField im_sizeTf;
  private JButton im_urlBtn;
  private JButton im_LaunchBtn;
  
  /**
   * Enter pressed while any descendant of this panel has focus is mapped to this key, whose action
   * clicks the launch button.
   */
  private static final String HANDLE_ENTER = "$handle_enter";
  // Registers enter key
  protected class HandleEnterAction extends javax.swing.AbstractAction {
    public void actionPerformed(ActionEvent e) {
      im_LaunchBtn.doClick();
    }
  }
  
  private DigiObj im_digiObj;
  private DigiField.I_Thumbnail im_digiThumb;
  private java.awt.CardLayout im_Card;
  private JPanel im_CardPanel;
  private String im_sMode;

  /**
  Creates Launcher panel          
  */
  public LauncherPanel() {
    im_fileTypeTf = new SierraJTextField(10);
    im_fileTypeTf.setOpaque(false);
    im_fileTypeTf.setEditable(false);
    im_fileTypeTf.setBorder(null);
    im_sizeTf = new SierraJTextField(10);
    im_sizeTf.setEditable(false);
    im_sizeTf.setOpaque(false);
    im_sizeTf.setBorder(null);
    im_urlBtn = new JButton();
    im_urlBtn.setBackground(javax.swing.UIManager.getColor("TextField.background"));
    im_urlBtn.addActionListener(this);
    // Register enter key
    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
      javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), HANDLE_ENTER);
    getActionMap().put(HANDLE_ENTER, new HandleEnterAction());
    im_LaunchBtn = computil.getJButton("&Launch Associated Application");
    im_LaunchBtn.addActionListener(new ActionListener() {
        @Override
      public void actionPerformed(ActionEvent e) {
        try {
          // A held DigiObj wins over a thumbnail; with neither held the URL is null and nothing is
          // launched.
          URL url = im_digiObj != null ?
            im_digiObj.getURL() : (im_digiThumb != null ?
              im_digiThumb.getURL() : null);
          if (url != null) {
            String sOS = System.getProperty("os.name");
            String sURL;
            if (sOS.startsWith("Windows") &&
              sOS.contains("98") &&
              url.getProtocol().equals("file")) {
              sURL = "file:/" + url.getFile();
            } else {
              sURL = url.toString();
            }// Else
            // Remote URL
            if (AppContext.isWebSkin() && url.getProtocol().equals("file")) {
              // For the web skin, a local file is served from the server instead: a path such as
              // "/x/temp/a.png" keeps only its part from the last "temp", giving the server URL
              // plus "/temp/a.png".
              String urlPath = url.getPath();
              sURL = com.creamtec.ajaxswing.core.ClientAgent.getCurrentInstance().
                getInitData().getServerURL() + "/" +
                urlPath.substring(urlPath.lastIndexOf("temp"));
            } // if (AppContext.isWebSkin() && url.getProtocol().equals("file"))
            System.out.println("launching url = " + sURL);
            BrowserLauncher.openURL(sURL);
          }
        } catch (IOException ioe) {
          System.out.println("failed to launch app");
        }
      }
    });
    
    // pack creates im_Card and im_CardPanel, so setObject only works once this has run.
    pack();
  }
  
  /**
   * Null and objects of any other type are ignored and leave the panel unchanged.
   */
  public void setObject(Object obj) {
    // Should be DigiObj or Thumbnail
    if (obj == null)
      return;

    // A thumbnail always shows the URL card and leaves the file type field holding its previous
    // text.
    if (obj instanceof DigiField.I_Thumbnail) {
      im_digiThumb = (DigiField.I_Thumbnail)obj;
      im_digiObj = null;
      im_sMode = URL_CARD;
      im_Card.show(im_CardPanel, URL_CARD);
      im_urlBtn.setText(im_digiThumb.getURL().toString());
    } else if (obj instanceof DigiObj) { // DigiObj
      im_digiObj = (DigiObj)obj;
      im_digiThumb = null;
      im_fileTypeTf.setText(im_digiObj.getType().getName());
      if (im_digiObj.getType().isLink()) {
        im_sMode	= URL_CARD;
        im_Card.show(im_CardPanel, URL_CARD);
        im_urlBtn.setText(im_digiObj.getURL().toString());
      } else {
        im_sMode	= SIZE_CARD;
        im_Card.show(im_CardPanel, SIZE_CARD);
        // Shows the byte length of the local file at the URL's path; File.length gives 0 when that
        // file does not exist.
        im_sizeTf.setText(String.valueOf(new File(im_digiObj.getURL().getPath()).
          length()));
      }// Else (DigiObj is file)
    }// (obj instanceof DigiObj)
  }// setObject

  /**
  Creates panel components
  */
  @Override
  public void pack() {
    // Clearing first lets pack run again without stacking duplicate rows, but each run replaces
    // the card layout and card panel fields.
    removeAll();
    setLayout(new GridLayout(3,1));
    setBorder(new EmptyBorder(150, 50, 150, 50));
    FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
    JPanel p;

    // First row
    p = new JPanel(layout);
    p.add(new JLabel("FileType: "));
    p.add(im_fileTypeTf);
    add(p);

    // Middle row
    im_Card = new java.awt.CardLayout();
    im_CardPanel = new JPanel(im_Card);
    p = new JPanel(layout);
    p.add(new JLabel("Size: "));
    p.add(im_sizeTf);
    // SIZE_CARD is added first, so CardLayout shows it until setObject switches cards.
    im_CardPanel.add(SIZE_CARD, p);
    p = new JPanel(layout);
    p.add(new JLabel("URL: "));
    p.add(im_urlBtn);
    im_CardPanel.add(URL_CARD, p);
    add(im_CardPanel);

    // Last row
    p = new JPanel(layout);
    p.add(im_LaunchBtn);
    add(p);
  }// pack

    @Override
  public void actionPerformed(ActionEvent e) {
    // A DigiObj is relinked with its parent and a thumbnail with a null parent; a null result from
    // doLink means no new link, so nothing is updated and no event is posted.
    if (im_digiObj != null) {
      DigiObj digiObj = DigiUtilities.doLink(this, im_digiObj.getParent(),
        im_digiObj.getURL().toString());
      if (digiObj == null)
        return;

      im_digiObj.setURL(digiObj.getURL());
      im_urlBtn.setText(digiObj.getURL().toString());
      fireIIIEvent(OBJECT_CHANGED);
    } else if (im_digiThumb != null) {
      DigiObj digiObj = DigiUtilities.doLink(this, null,
        im_digiThumb.getURL().toString());
      if (digiObj == null)
        return;

      im_digiThumb.setURL(digiObj.getURL());
      im_urlBtn.setText(digiObj.getURL().toString());
      fireIIIEvent(OBJECT_CHANGED);
    }
  }// actionPerformed
}
