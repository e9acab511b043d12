/*
 * Builds and drives the Page Setup tab of the print dialog: a media-size combo with a custom-size
 * button that is shown only for one entry, four orientation choices and four millimetre margin
 * fields. serviceChanged fills these controls from the current print service and attributes, and
 * the constructor calls it once so the tab opens filled. save reads the controls back into a
 * PrintRequestAttributeSet: orientation, a changed media size, a Margin default on the service
 * and, when it differs from the current one, a recomputed MediaPrintableArea. MediaSizeNameItem
 * wraps each MediaSizeName so the combo shows a readable label but compares entries by size name.
 */
package com.taltalix.print.dialog;

import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print.PrintServiceProxy;
import com.taltalix.print.attribute.CustomPage;
import com.taltalix.print.attribute.Margin;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Tab that edits media size, orientation and margins, and listens to both its size combo and its
 * custom-size button.
 */
class PageSetupPrintTab extends PrintTab implements ActionListener
{
   private JComboBox m_sizeCombo;
   private JButton m_customSizeBtn; 

   private EnumSetting m_portrait;
   private EnumSetting m_landscape;
   private EnumSetting m_revPortrait;
   private EnumSetting m_revLandscape;

   private JTextField m_leftMarginFld;
   private JTextField m_rightMarginFld;
   private JTextField m_topMarginFld;
   private JTextField m_bottomMarginFld;

   PageSetupPrintTab(PrintDialog.Model model)
   {
      super(model);
      setLayout(new BorderLayout());

      milstring strings = milstring.getInstance();

      JPanel mediaPanel = new JPanel(new stacklayout(5));
      m_sizeCombo = new SierraJComboBox();
      m_sizeCombo.addActionListener(this);

      Box box = new Box(BoxLayout.LINE_AXIS);
      box.add(computil.getJLabel("Size:"));
      box.add(Box.createHorizontalStrut(5));
      box.add(m_sizeCombo);
      mediaPanel.add(box);

      m_customSizeBtn = computil.getJButton("Custom");
      m_customSizeBtn.addActionListener(this);
      JPanel customPanel = new JPanel(new BorderLayout());
      customPanel.add(m_customSizeBtn, BorderLayout.LINE_END);
      mediaPanel.add(customPanel);
      // The button stays hidden until actionPerformed sees MediaSizeName.A picked in the combo.
      m_customSizeBtn.setVisible(false); // initially !
      
      mediaPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(strings.getString("Media")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      add(mediaPanel, BorderLayout.NORTH);

      JPanel orientPanel = new JPanel(new stacklayout(5));
      m_portrait = new EnumSetting("Portrait", OrientationRequested.PORTRAIT);
      m_landscape = new EnumSetting("Landscape", OrientationRequested.LANDSCAPE);
      m_revPortrait = new EnumSetting("Reverse Portrait", OrientationRequested.REVERSE_PORTRAIT);
      m_revLandscape = new EnumSetting("Reverse Landscape", OrientationRequested.REVERSE_LANDSCAPE);

      // All four orientation controls share one group, so choosing one clears the others.
      ButtonGroup group = new ButtonGroup();
      group.add(m_portrait.getControl());
      group.add(m_landscape.getControl());
      group.add(m_revPortrait.getControl());
      group.add(m_revLandscape.getControl());

      orientPanel.add(m_portrait.getControl());
      orientPanel.add(m_landscape.getControl());
      orientPanel.add(m_revPortrait.getControl());
      orientPanel.add(m_revLandscape.getControl());

      orientPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(strings.getString("Orientation")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      JPanel marginPanel = new JPanel(new GridLayout(2, 2));

      m_leftMarginFld = new SierraJTextField(4);
      m_rightMarginFld = new SierraJTextField(4);
      m_topMarginFld = new SierraJTextField(4);
      m_bottomMarginFld = new SierraJTextField(4);

      JPanel p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("left (mm)"));
      p.add(m_leftMarginFld);
      marginPanel.add(p);

      p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("right (mm)"));
      p.add(m_rightMarginFld);
      marginPanel.add(p);

      p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("top (mm)"));
      p.add(m_topMarginFld);
      marginPanel.add(p);

      p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("bottom (mm)"));
      p.add(m_bottomMarginFld);
      marginPanel.add(p);

      marginPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(strings.getString("Margins")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      p = new JPanel(new GridLayout(1, 2));
      p.add(orientPanel);
      p.add(marginPanel);

      add(p, BorderLayout.CENTER);

      // Runs last, after every control exists, because serviceChanged writes to all of them.
      serviceChanged(getService());
   }

   @Override
   public String getTabName()
   {
      return "Page Setup";
   }

   @Override
   public void serviceChanged(PrintService service)
   {
      Vector sizeNames = new Vector();
      Object values = this.getSupportedValues(Media.class);
      // When the service reports no Object[] of Media values, the combo gets an empty model.
      if(values instanceof Object[])
      {
         boolean addCustom = false;
         Object[] media = (Object[])values;
         for(int i=0; i<media.length; i++)
         {
            Object o = media[i];
            // Only MediaSizeName entries are listed; other Media kinds in the array are skipped.
            if(o instanceof MediaSizeName)
            {
               MediaSizeName msn = (MediaSizeName)o;
               sizeNames.add(new MediaSizeNameItem(msn));
               
               // If any supported name contains "Fanfold", MediaSizeName.A is added once at the
               // end of the list, labelled "Custom Size" by MediaSizeNameItem.
               if(!addCustom && msn.toString().indexOf("Fanfold") > -1)
               {
                  addCustom = true;
               }
            }
         }

         if(addCustom)
            sizeNames.add(new MediaSizeNameItem(MediaSizeName.A));
      }

      // The listener is detached while the model is swapped, so any event the swap raises is not
      // handled by actionPerformed.
      m_sizeCombo.removeActionListener(this);
      m_sizeCombo.setModel(new DefaultComboBoxModel(sizeNames));
      m_sizeCombo.addActionListener(this);

      Attribute attr = getAttribute(Media.class); 
      if(attr instanceof MediaSizeName)
      {
         MediaSizeName sizeName = (MediaSizeName)attr;
         // JComboBox matches this new item against the list with equals, which compares size
         // names, so for iso-a4 it selects the existing iso-a4 entry; a name not in the list
         // leaves the selection unchanged.
         m_sizeCombo.setSelectedItem(new MediaSizeNameItem(sizeName));
      }

      m_portrait.update();
      m_landscape.update();
      m_revPortrait.update();
      m_revLandscape.update();

      float left, top, right, bottom;
      MediaPrintableArea mpa =
        (MediaPrintableArea)getAttributes().get(MediaPrintableArea.class);
      // A printable area takes priority over a Margin attribute when both exist.
      if(mpa != null)
      {
         PrintRequestAttribute media = (PrintRequestAttribute)getAttribute(Media.class);
         MediaSize size = getMediaSize(media);
         float[] dim = size.getSize(MediaSize.MM);
         float[] area = mpa.getPrintableArea(MediaPrintableArea.MM);
   
         // Margins are what lies outside the area. Example: A4 is 210 x 297 mm; an area at x 20, y
         // 15, size 170 x 260 gives left 20, top 15, right 210 - 170 - 20 = 20 and bottom 297 -
         // 260 - 15 = 22. A negative result is clamped to 0.
         left = area[0];
         top = area[1];
         right = Math.max(0, dim[0] - area[2] - left);
         bottom = Math.max(0, dim[1] - area[3] - top);
      }
      else
      {
         Margin margin = (Margin)getAttribute(Margin.class);
         if(margin != null)
         {
            top = (float)margin.getTop();
            left = (float)margin.getLeft();
            bottom = (float)margin.getBottom();
            right = (float)margin.getRight();
         }
         else
         {
            // With neither attribute present, every side defaults to 25.4 mm.
            right = bottom = left = top = 25.4f;
         }
      }

      m_topMarginFld.setText(String.valueOf(top));
      m_leftMarginFld.setText(String.valueOf(left));
      m_bottomMarginFld.setText(String.valueOf(bottom));
      m_rightMarginFld.setText(String.valueOf(right));
   }

   @Override
   protected void save(PrintRequestAttributeSet pras)
   {
      m_portrait.save(pras);
      m_landscape.save(pras);
      m_revPortrait.save(pras);
      m_revLandscape.save(pras);

      // Starts from the current media; getMediaSize falls back to an 8 x 11 inch page when it
      // cannot resolve one.
      PrintRequestAttribute media = (PrintRequestAttribute)getAttribute(Media.class);
      MediaSize size = getMediaSize(media);
      Object item = m_sizeCombo.getSelectedItem();
      if(item instanceof MediaSizeNameItem)
      {
         MediaSizeName name = ((MediaSizeNameItem)item).im_sizeName;
         MediaSize newSize = MediaSize.getMediaSizeForName(name);
         // The selected name is stored only when its size differs from the current one, or when no
         // MediaSize is known for it; size and media then follow the new choice.
         if(newSize == null || !newSize.equals(size))
         {
            pras.add(name);
            size = getMediaSize(name);
            media = name;
         }
      }

      // Each margin is parsed the same way: unparsable or negative text falls back to 25.4 and the
      // field is rewritten to show it. Zero is accepted.
      float left = 25.4f;
      try
      {
         left = Float.parseFloat(m_leftMarginFld.getText());
      }
      catch(NumberFormatException e) 
      {
         m_leftMarginFld.setText("25.4");
      }
      
      if(left < 0)
      {
         left = 25.4f;
         m_leftMarginFld.setText("25.4");
      }

      float right = 25.4f;
      try
      {
         right = Float.parseFloat(m_rightMarginFld.getText());
      }
      catch(NumberFormatException e) 
      {
         m_rightMarginFld.setText("25.4");
      }
      
      if(right < 0)
      {
         right = 25.4f;
         m_rightMarginFld.setText("25.4");
      }

      float top = 25.4f;
      try
      {
         top = Float.parseFloat(m_topMarginFld.getText());
      }
      catch(NumberFormatException e) 
      {
         m_topMarginFld.setText("25.4");
      }

      if(top < 0)
      {
         top = 25.4f;
         m_topMarginFld.setText("25.4");
      }

      float bottom = 25.4f;
      try
      {
         bottom = Float.parseFloat(m_bottomMarginFld.getText());
      }
      catch(NumberFormatException e) 
      {
         m_bottomMarginFld.setText("25.4");
      }
      
      if(bottom < 0)
      {
         bottom = 25.4f;
         m_bottomMarginFld.setText("25.4");
      }

      // The cast requires the dialog's service to be a PrintServiceProxy; the Margin is stored
      // there as a default rather than in pras.
      PrintServiceProxy service = (PrintServiceProxy)getService();
      service.setDefaultRequestAttribute(new Margin(top, left, bottom, right));

      // With no media, getMediaPrintableArea returns null and no printable area is written.
      MediaPrintableArea mpa = getMediaPrintableArea(media);
      if(mpa != null)
      {
         float[] dim = size.getSize(MediaSize.MM);
         float[] area = mpa.getPrintableArea(MediaPrintableArea.MM);

         // The origin is moved in to at least the margin; an origin past the page edge resets to
         // 25.4 mm.
         area[0] = Math.max(area[0], left);
         if(area[0] > dim[0])
         {
            area[0] = 25.4f;
         }

         area[1] = Math.max(area[1], top);
         if(area[1] > dim[1])
         {
            area[1] = 25.4f;
         }

         // Width and height are the page minus both margins, never below 0.125 mm. Example: a
         // 215.9 x 279.4 mm page with 25.4 mm margins and a device origin of 6.35 mm gives origin
         // 25.4, 25.4 and size 165.1 x 228.6.
         area[2] = Math.max(.125f, dim[0] - (left + right));
         area[3] = Math.max(.125f, dim[1] - (top + bottom));
   
         mpa = new MediaPrintableArea(area[0], area[1], area[2], area[3],
           MediaPrintableArea.MM);

         MediaPrintableArea mpa2 =
           (MediaPrintableArea)getAttribute(MediaPrintableArea.class);

         // The area, and the media it belongs to, are added only when they differ from the area
         // already in the attributes.
         if(!mpa.equals(mpa2))
         {
            pras.add(mpa);
         
            // Media is added to the job only when the printable area changed
            pras.add(media); 
         } 
      }
   }

   /**
    * Resolves a MediaSize from either a MediaSize or a MediaSizeName, returning an 8 x 11 inch
    * size when neither applies or the name has no registered size, so callers never get null.
    */
   private MediaSize getMediaSize(PrintRequestAttribute media)
   {
      MediaSize size = null;

      if(media instanceof MediaSize)
         size = (MediaSize)media;
      else if(media instanceof MediaSizeName)
         size = MediaSize.getMediaSizeForName((MediaSizeName)media);

      if(size == null)
         size = new MediaSize(8, 11, MediaSize.INCH);

      return size;
   }

   /**
    * Asks the service which printable area it supports for this one media value. A single value is
    * used directly; for an array the first entry is used, and an empty array or any other result
    * gives null.
    */
   private MediaPrintableArea getMediaPrintableArea(PrintRequestAttribute media)
   {
      if(media == null)
         return null;

      MediaPrintableArea mpa = null;

      PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
      attrs.add(media);
      PrintService service = getService();
      Object values =
        service.getSupportedAttributeValues(MediaPrintableArea.class, null, attrs);
      if(values instanceof MediaPrintableArea)
      {
         mpa = (MediaPrintableArea)values;
      }
      else if(values instanceof MediaPrintableArea[])
      {
         MediaPrintableArea[] mpaa = (MediaPrintableArea[])values;
         if(mpaa.length > 0)
            mpa = mpaa[0];
      }

      return mpa;
   }

   /**
    * The button opens the custom-size dialog; a combo change shows the button only while
    * MediaSizeName.A is selected.
    */
   public void actionPerformed(ActionEvent e)
   {
      Object source = e.getSource();
      if(source == m_customSizeBtn)
         selectCustomSize();
      else if(source == m_sizeCombo)
      {
         Object item = m_sizeCombo.getSelectedItem();
         if(item instanceof MediaSizeNameItem)
         {
            MediaSizeName name = ((MediaSizeNameItem)item).im_sizeName;
            m_customSizeBtn.setVisible(MediaSizeName.A.equals(name));
         }
      }
   }

   /**
    * Shows a width and height dialog in millimetres and, on OK, builds a CustomPage from the
    * entered values.
    */
   private void selectCustomSize()
   {
      milmsgbox dlg = new milmsgbox("Select Custom Size", milmsgbox.PLAIN_DIALOG);
      JPanel customPanel = new JPanel(new GridLayout(2,1));
      JTextField widthFld = new SierraJTextField(4);
      JTextField heightFld = new SierraJTextField(4);

      // The fields are prefilled only when the size registered for MediaSizeName.A is a
      // CustomPage; otherwise they start empty.
      MediaSize size = MediaSize.getMediaSizeForName(MediaSizeName.A);
      if(size instanceof CustomPage)
      {
         CustomPage customPage = (CustomPage)size;
         float x = customPage.getX(MediaSize.MM);
         float y = customPage.getY(MediaSize.MM);

         widthFld.setText(String.valueOf(x));
         heightFld.setText(String.valueOf(y));
      }

      JPanel p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("width (mm)"));
      p.add(widthFld);
      customPanel.add(p);
      p = new JPanel(new stacklayout(5));
      p.add(computil.getJLabel("height (mm)"));
      p.add(heightFld);
      customPanel.add(p);
      dlg.addObjElement(customPanel);

      dlg.addOptButton("&OK");
      dlg.addOptButton("&Cancel");

      Integer response = (Integer)dlg.showDialog(this);
      // Response 0 is the first button added, "&OK"; any other response leaves everything as it
      // was.
      if(response.intValue() == 0)
      {
         // Unparsable or negative input falls back to 101.6 x 76.2 mm and the field is rewritten;
         // zero is accepted.
         float width = 101.6f;
         try
         {
            width = Float.parseFloat(widthFld.getText());
         }
         catch(NumberFormatException e) 
         {
            widthFld.setText("101.6");
         }
         
         if(width < 0)
         {
            width = 101.6f;
            widthFld.setText("101.6");
         }

         float height = 76.2f;
         try
         {
            height = Float.parseFloat(heightFld.getText());
         }
         catch(NumberFormatException e) 
         {
            heightFld.setText("76.2");
         }
         
         if(height < 0)
         {
            height = 76.2f;
            heightFld.setText("76.2");
         }

         new CustomPage(width, height, MediaSize.MM);
      }
   }
   
   /**
    * Combo entry pairing a MediaSizeName with its display label; equality and hashing use only the
    * name.
    */
   private static class MediaSizeNameItem
   {
      /**
       * Maps a MediaSizeName's toString key to a readable label; a name with no entry is shown by
       * its raw key.
       */
      private static Map DESCS = new HashMap();
      static
      {
         DESCS.put("iso-a0", "A0 (ISO/DIN & JIS)");
         DESCS.put("iso-a1", "A1 (ISO/DIN & JIS)");
         DESCS.put("iso-a2", "A2 (ISO/DIN & JIS)");
         DESCS.put("iso-a3", "A3 (ISO/DIN & JIS)");
         DESCS.put("iso-a4", "A4 (ISO/DIN & JIS)");
         DESCS.put("iso-a5", "A5 (ISO/DIN & JIS)");
         DESCS.put("iso-a6", "A6 (ISO/DIN & JIS)");
         DESCS.put("iso-a7", "A7 (ISO/DIN & JIS)");
         DESCS.put("iso-a8", "A8 (ISO/DIN & JIS)");
         DESCS.put("iso-a9", "A9 (ISO/DIN & JIS)");
         DESCS.put("iso-a10", "A10 (ISO/DIN & JIS)");
         DESCS.put("iso-b0", "B0 (ISO/DIN)");
         DESCS.put("iso-b1", "B1 (ISO/DIN)");
         DESCS.put("iso-b2", "B2 (ISO/DIN)");
         DESCS.put("iso-b3", "B3 (ISO/DIN)");
         DESCS.put("iso-b4", "B4 (ISO/DIN)");
         DESCS.put("iso-b5", "B5 (ISO/DIN)");
         DESCS.put("iso-b6", "B6 (ISO/DIN)");
         DESCS.put("iso-b7", "B7 (ISO/DIN)");
         DESCS.put("iso-b8", "B8 (ISO/DIN)");
         DESCS.put("iso-b9", "B9 (ISO/DIN)");
         DESCS.put("iso-b10", "B10 (ISO/DIN)");
         DESCS.put("jis-b0", "B0 (JIS)");
         DESCS.put("jis-b1", "B1 (JIS)");
         DESCS.put("jis-b2", "B2 (JIS)");
         DESCS.put("jis-b3", "B3 (JIS)");
         DESCS.put("jis-b4", "B4 (JIS)");
         DESCS.put("jis-b5", "B5 (JIS)");
         DESCS.put("jis-b6", "B6 (JIS)");
         DESCS.put("jis-b7", "B7 (JIS)");
         DESCS.put("jis-b8", "B8 (JIS)");
         DESCS.put("jis-b9", "B9 (JIS)");
         DESCS.put("jis-b10", "B10 (JIS)");
         DESCS.put("iso-c0", "C0 (ISO/DIN)");
         DESCS.put("iso-c1", "C1 (ISO/DIN)");
         DESCS.put("iso-c2", "C2 (ISO/DIN)");
         DESCS.put("iso-c3", "C3 (ISO/DIN)");
         DESCS.put("iso-c4", "C4 (ISO/DIN)");
         DESCS.put("iso-c5", "C5 (ISO/DIN)");
         DESCS.put("iso-c6", "C6 (ISO/DIN)");
         
         DESCS.put("na-letter", "Letter");
         DESCS.put("na-legal", "Legal");
         DESCS.put("executive", "Executive");
         DESCS.put("ledger", "Ledger");
         DESCS.put("tabloid", "Tabloid");
         DESCS.put("invoice", "Invoice");
         DESCS.put("folio", "Folio");
         DESCS.put("quarto", "Quarto");

         DESCS.put("japanese-postcard", "Postcard (JIS)");
         DESCS.put("oufuko-postcard", "Double Postcard (JIS)");

         DESCS.put("a", "Engineering A");
         DESCS.put("b", "Engineering B");
         DESCS.put("c", "Engineering C");
         DESCS.put("d", "Engineering D");
         DESCS.put("e", "Engineering E");

         DESCS.put("iso-designated-long", "ISO Designated Long");

         DESCS.put("italian-envelope", "Italy Envelope");
         DESCS.put("monarch-envelope", "Monarch Envelope");
         DESCS.put("personal-envelope", "Personal Envelope");
         DESCS.put("na-number-9-envelope", "No. 9 Envelope");
         DESCS.put("na-number-10-envelope", "No. 10 Envelope");
         DESCS.put("na-number-11-envelope", "No. 11 Envelope");
         DESCS.put("na-number-12-envelope", "No. 12 Envelope");
         DESCS.put("na-number-14-envelope", "No. 14 Envelope");
         DESCS.put("na-6x9-envelope", "6x9 Envelope");
         DESCS.put("na-7x9-envelope", "7x9 Envelope");
         DESCS.put("na-9x11-envelope", "9x11 Envelope");
         DESCS.put("na-9x12-envelope", "9x12 Envelope");
         DESCS.put("na-10x13-envelope", "10x13 Envelope");
         DESCS.put("na-10x14-envelope", "10x14 Envelope");
         DESCS.put("na-10x15-envelope", "10x15 Envelope");
         
         DESCS.put("na-5x7", "5\" x 7\" Paper");
         DESCS.put("na-8x10", "8\" x 10\" Paper");
      }

      private MediaSizeName im_sizeName;
      private String im_description;
      
      private MediaSizeNameItem(MediaSizeName sizeName)
      {
         im_sizeName = sizeName;

         String s = im_sizeName.toString();
         String desc = (String)DESCS.get(s);
         im_description = desc != null ? desc : s;
         // MediaSizeName.A is always labelled "Custom Size", overriding the "Engineering A" label
         // from the map.
         if(im_sizeName.equals(MediaSizeName.A))
            im_description = "Custom Size";
      }

      /**
       * Hashing by the wrapped name keeps hashCode consistent with equals, so two items for one
       * name are interchangeable.
       */
      public int hashCode()
      {
         return im_sizeName.hashCode();
      }

      /**
       * Two items are equal when they wrap equal size names, whatever their labels; this is what
       * lets serviceChanged select an entry with a freshly built item.
       */
      public boolean equals(Object o)
      {
         if(!(o instanceof MediaSizeNameItem))
            return false;

         MediaSizeName sizeName = ((MediaSizeNameItem)o).im_sizeName;

         return im_sizeName.equals(sizeName);
      }

      /**
       * The combo renders entries through toString, so this label is what the user sees.
       */
      public String toString()
      {
         return im_description;
      }
   }
}
