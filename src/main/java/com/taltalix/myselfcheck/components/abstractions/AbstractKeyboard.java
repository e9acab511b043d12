/*
 * Builds an on-screen keyboard panel whose image buttons type into a JTextField, for subclasses to
 * lay out. Subclasses make buttons through the create methods. Each create method registers the
 * button in a static map keyed by its value and attaches one of four shared listeners. Ordinary
 * keys append their character, enter fires the field's action event, correction deletes the last
 * character, and dummy only returns focus. Each listener does nothing while no field is set, and
 * otherwise hands focus back to the field on a later event-loop turn. Buttons show a darkened copy
 * of their icon while pressed, and refresh reloads the icon when the current language changes.
 */
package com.taltalix.myselfcheck.components.abstractions;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.BadLocationException;

public abstract class AbstractKeyboard extends CustomPanel {
 
 /**
  * Static, so every keyboard instance shares it, and a button created later with an equal value
  * replaces the earlier entry. Ordinary keys are keyed by Character objects and the others by the
  * strings ENTER, CORRECTION and DUMMY; a Character never equals a String, so the two kinds never
  * collide.
  */
 private static final Map<Object, KeyboardButton> buttonMap = new HashMap<Object, KeyboardButton>();

 /**
  * May be null; then reset and every button action return without doing anything.
  */
 private JTextField field;
 private Dimension buttonSize;

 private CustomButton enterButton;
 private CustomButton correctionButton;
 
 private OrdinaryButtonAction ordinaryButtonAction;
 private EnterButtonAction enterButtonAction;
 private CorrectionButtonAction correctionButtonAction;
 private DummyButtonAction dummyButtonAction;
 
 public AbstractKeyboard(JTextField field, Dimension buttonSize) {
  
  if (buttonSize == null)
   throw new IllegalArgumentException("buttonSize is null");
  
  this.field = field;
  // Stored as a copy, and getButtonSize returns another copy, so callers cannot change the size
  // held here.
  this.buttonSize = new Dimension(buttonSize);
  
  // One listener of each kind is shared by all buttons of that kind. The listeners read field only
  // when fired, so setTextField also takes effect for buttons already made.
  ordinaryButtonAction = new OrdinaryButtonAction();
  enterButtonAction = new EnterButtonAction();
  correctionButtonAction = new CorrectionButtonAction();
  dummyButtonAction = new DummyButtonAction();
  
 }

 public final void setTextField(JTextField field) {
  this.field = field;
 }
 
 public final JTextField getTextField() {
  return field;
 }
 
 public Dimension getButtonSize() {
  return new Dimension(buttonSize);
 }

 public final void reset() {
  if (field == null)
   return;
  field.setText("");
 }
 
 /**
  * Minimum, maximum and preferred size all resolve to getPreferredSize, so a layout manager cannot
  * stretch or shrink the keyboard.
  */
 public Dimension getMinimumSize() {
  return getPreferredSize();
 }

 public Dimension minimumSize() {
  return getPreferredSize();
 }
 
 public Dimension getMaximumSize() {
  return getPreferredSize();
 }
 
 public Dimension preferredSize() {
  return getPreferredSize();
 }
 
 /**
  * Copies this panel's foreground onto the button and registers it under value before returning,
  * so the get methods below can find it.
  */
 private KeyboardButton createButton(Preference iconPreference, Object value, Float scale) {
  KeyboardButton button = new KeyboardButton(iconPreference, value, scale);
  button.setForeground(getForeground());
  buttonMap.put(value, button);
  return button;
 }

 protected KeyboardButton createOrdinaryButton(Preference iconPreference, char value, Float scale) {
  KeyboardButton button = createButton(iconPreference, Character.valueOf(value), scale);  
  button.addActionListener(ordinaryButtonAction);  
  return button;
 }
 
 protected KeyboardButton createEnterButton(Preference iconPreference, Float scale) {
  KeyboardButton button = createButton(iconPreference, "ENTER", scale);
  button.addActionListener(enterButtonAction);
  return button;
 }
 
 protected KeyboardButton createCorrectionButton(Preference iconPreference, Float scale) {
  KeyboardButton button = createButton(iconPreference, "CORRECTION", scale);
  button.addActionListener(correctionButtonAction);
  return button;
 }
 
 protected KeyboardButton createDummyButton(Preference iconPreference, Float scale) {
  KeyboardButton button = createButton(iconPreference, "DUMMY", scale);
  button.addActionListener(dummyButtonAction);
  return button;
 }
 
 /**
  * Returns null when nothing was registered under value; a char argument boxes to the matching
  * Character key, but a one-character String finds nothing.
  */
 protected KeyboardButton getOrdinaryButton(Object value) {
  return buttonMap.get(value);
 }

 protected KeyboardButton getEnterButton() {
  return buttonMap.get("ENTER");
 }

 protected KeyboardButton getCorrectionButton() {
  return buttonMap.get("CORRECTION");
 }
 
 /**
  * Requires createDummyButton to have run first, since otherwise get returns null and the clone
  * call throws a NullPointerException. The copy comes straight from the constructor, so it is not
  * put in buttonMap and gets no DummyButtonAction listener.
  */
 protected KeyboardButton getDummyButtonClone() {
  return (KeyboardButton)buttonMap.get("DUMMY").clone();
 }
 
 public class KeyboardButton extends CustomButton {
  
  private Object value;
  /**
   * False until the first refresh, which forces the icon to load on that call.
   */
  private boolean inited = false;
  /**
   * Language seen at the last icon load; refresh reloads the icon when the current language
   * differs.
   */
  private String sCurrentLanguage_save = Preference.getCurrentLanguage();
  /**
   * grayImgIcon is the pressed look, built lazily from the icon and cleared whenever refresh
   * reloads imgIcon.
   */
  private ImageIcon imgIcon = null, grayImgIcon = null;
  /**
   * When non-null, refresh multiplies the icon's width and height by this factor.
   */
  private Float scale = null;
  
  public KeyboardButton(Preference iconPreference, Object value) {
   super(iconPreference);
   this.value = value;
   setBorderPainted(false);
   setOpaque(false);
   init();
  }
  
  public KeyboardButton(Preference iconPreference, Object value, Float scale) {
   super(iconPreference);
   this.value = value;
   this.scale = scale;
   setBorderPainted(false);
   setOpaque(false);
   init();
  }
  
  protected void init() {
   
   setBorderPainted(false);
   
   // The basic UI with pressed painting suppressed; the pressed look comes from swapping in the
   // gray icon instead.
   setUI(new BasicButtonUI() {
    @Override
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
     // DO NOT paint pressed state
    }
   });
   
   setFocusPainted(false);
   
   addMouseListener(new MouseAdapter() {
    @Override
    public void mousePressed( MouseEvent e ) {
     if (isEnabled()){
      // Builds the gray icon once from the icon currently shown and reuses it on later presses.
      // The cast expects an ImageIcon, which refresh installs.
      if (grayImgIcon == null) {
       AbstractButton b = (AbstractButton)e.getComponent();
       ImageIcon ig = (ImageIcon) b.getIcon();
       BufferedImage img = createBufferedImage(ig.getImage(), b);
       grayImgIcon = new ImageIcon(grayOutImage(img));
      }
      setIcon(grayImgIcon);
     }
    }
    
    @Override
    public void mouseReleased( MouseEvent e ) {
     // Puts the normal icon back. When the release point is not within the button, focus moves to
     // the nearest focusable ancestor instead.
     if (isEnabled()){
      Point point = e.getPoint(); 
      Rectangle bounds = new Rectangle(getSize());
      if (!bounds.contains(point)) {
       Component c = findFocusableAncestor(KeyboardButton.this);
       if (c != null)
        c.requestFocusInWindow();
      }
      setIcon(imgIcon);
     }
    }
   });
  }

  /**
   * Walks up the parent chain from c and returns the first focusable container, or null when there
   * is none.
   */
  private Component findFocusableAncestor(Component c) {
   Container parent = c.getParent();
   while (parent != null) {
    if (parent.isFocusable())
     return parent;
    parent = parent.getParent();
   }
   return null;
  }
  
  /**
   * Blocks until the image has fully loaded, because its width and height size the copy. An
   * interruption is ignored and the copy proceeds. The image is then drawn into a new ARGB buffer
   * of the same size.
   */
  private BufferedImage createBufferedImage(Image imageIn, Component comp){
   MediaTracker mt = new MediaTracker(comp);
   mt.addImage(imageIn, 0);
   try { mt.waitForID(0); } catch (InterruptedException ie) {}
    // Copy the image to a buffered image
   BufferedImage bufferedImageOut = new BufferedImage(imageIn.getWidth(null),
    imageIn.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics g = bufferedImageOut.getGraphics();
    g.drawImage(imageIn, 0, 0, null);
    g.dispose();
   return bufferedImageOut;
  }
  
  private Image grayOutImage(BufferedImage image){
   // Divides each of the three low colour bytes by 1.5, truncating, and keeps the alpha byte; a
   // pixel whose whole value is zero is returned unchanged. For 0xFF9060C0 the bytes 192, 96 and
   // 144 become 128, 64 and 96, giving 0xFF604080.
   ImageFilter filter = new RGBImageFilter(){
    
    @Override
    public final int filterRGB(int x, int y, int rgb){
     if (rgb != 0){
      int color1 = rgb & 0xFF;
      int color2 = (rgb & 0xFF00) >> 8;
      int color3 = (rgb & 0xFF0000) >> 16;
      // The arithmetic shift can make this negative, but shifting it left by 24 again restores the
      // same top byte.
      int color4 = (rgb & 0xFF000000) >> 24;
      color1 /= 1.5;
      color2 /= 1.5;
      color3 /= 1.5;
      rgb = color1 | (color2 << 8) | (color3 << 16) | (color4 << 24);
     }
     return rgb;
    }
   };
   ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
   return Toolkit.getDefaultToolkit().createImage(ip); 
  }

  public Object getValue() {
   return value;
  }
  
  /**
   * Builds a fresh button with the same icon preference, value and scale; the foreground and
   * action listener added by createButton are not carried over.
   */
  public Object clone() {
   KeyboardButton clone = new KeyboardButton(getIconPreference(), getValue(), this.scale);
   return clone;
  }

  public void refresh() {
   
   setBackground(new Color(0, 0, 0, 0));
   
   // Reloads only on the first call or after the language changes, so repeated refreshes reuse the
   // loaded icon.
   if (!inited || !Preference.getCurrentLanguage().equals(sCurrentLanguage_save)) {

    imgIcon = (ImageIcon)getIconPreference().getIconValue();
    if (null != imgIcon && null != this.scale) {
     // With scale 0.5, a 120 by 80 icon becomes 60 by 40; the int casts drop fractional pixels.
     int width = (int)(imgIcon.getImage().getWidth(this) * this.scale);
     int height = (int)(imgIcon.getImage().getHeight(this) * this.scale);
     imgIcon = new ImageIcon(imgIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
    
    inited = true;
    // Cleared so the next press builds its gray icon from the newly loaded image.
    grayImgIcon = null;
    sCurrentLanguage_save = Preference.getCurrentLanguage();
   }
   
   setIcon(imgIcon);
   
  }
  
  protected void paintComponent( Graphics g ) {
   super.paintComponent(g);
  }
  
 }
 
 private class OrdinaryButtonAction implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   if (field == null)
    return;
   String text = field.getText();
   
   KeyboardButton button = (KeyboardButton)e.getSource();
   
   int caret = field.getDocument().getLength();
   String cat = "" + button.getValue();
   try {
    // Inserts at the document's end, so keys always append whatever the caret position. A
    // BadLocationException is swallowed and the text stays unchanged.
    field.getDocument().insertString(text.length(), cat, null);
   } 
   catch (BadLocationException ie) {
   }
   
   Runnable r = new Runnable() {
    public void run() {
     field.requestFocusInWindow();
    }
   };
   // Deferred with invokeLater, so the focus request runs after this click's event handling
   // returns.
   SwingUtilities.invokeLater(r);
  }
 }

 private class EnterButtonAction implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   if (field == null)
    return;
   Runnable r = new Runnable() {
    public void run() {
     // postActionEvent notifies the field's action listeners as if Enter had been pressed in it,
     // and focus then returns to the field.
     field.postActionEvent();
     field.requestFocusInWindow();
    }
   };
   SwingUtilities.invokeLater(r);
  }
 }
 
 private class CorrectionButtonAction implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   if (field == null)
    return;
   String text = field.getText();
   // Removes the last character only when there is one; an empty field is left as is.
   if (text.length() > 0) {
    try {
     field.getDocument().remove(text.length() - 1, 1);
    } 
    catch (BadLocationException ie) {
    }
   }
   Runnable r = new Runnable() {
    public void run() {
     field.requestFocusInWindow();
    }
   };
   SwingUtilities.invokeLater(r);
  }
 }
 
 private class DummyButtonAction implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   if (field == null)
    return;
   Runnable r = new Runnable() {
    public void run() {
     field.requestFocusInWindow();
    }
   };
   SwingUtilities.invokeLater(r);
  }
 }

}
