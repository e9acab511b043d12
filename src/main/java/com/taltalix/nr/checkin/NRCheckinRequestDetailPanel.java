/*
 * Shows one article request's details in a modal dialog and prints them. showDialog builds or
 * reuses a dialog owned by the caller's window, installs this panel in it and registers Print and
 * Close actions. setData renders the request fields as HTML into a label or a read-only editor
 * pane, while addPrintData renders the same fields as plain text lines for the standard printer.
 * quit, reached from the Close action and from the window-closing listener, removes the actions
 * and hides the dialog.
 */
package com.taltalix.nr.checkin;

import com.taltalix.AppContext;
import com.taltalix.MilNRProtocol;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRShared;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class NRCheckinRequestDetailPanel extends iiipanel
      implements milprintable
{
   private transient iiiaction m_CloseAction;
   private transient iiiaction m_PrintAction;
   private transient iiidialog m_Dialog;
   /**
    * Holds the last non-null map given to setData; addPrintData reads it, so setData must run
    * before printing.
    */
   private transient EnumMap<MilNRProtocol.PAGE_INDEX, String> m_vData;

   /**
    * Created once in the constructor and moved from dialog to dialog in showDialog, so closing any
    * of them goes through quit.
    */
   private final transient WindowListener m_WindowListener;
   private final transient JScrollPane m_ScrollPane;
   private final transient JComponent m_DetailPanel;

   private static final milstring m_String = milstring.getInstance();
   private static final String AMPS_CLOSE = "&Close";
   private static final String AMPS_PRINT_STANDARD = "&Print (Standard Printer)";
   private static final String ARTICLE_REQUEST_DETAILS = m_String.getString("Article request details");
   private static final String CLOSE = "Close";
   private static final String DATE_SUPPLIED = m_String.getString("DATE SUPPLIED");
   private static final String DELIVERY_INFO = m_String.getString("DELIVERY INFORMATION");
   private static final String NL = "\n";
   private static final String REQUEST_DETAILS = m_String.getString("Request Details");
   private static final String PRINT = "Print";
   private static final String PRINT_STANDARD = "Print (Standard Printer)";
   private static final String SUPPLY_INFO = m_String.getString("SUPPLY INFORMATION");
   private static final String SUPPLY_METHOD = m_String.getString("SUPPLY METHOD");

   public NRCheckinRequestDetailPanel()
   {
      super();
      setName(REQUEST_DETAILS);

      // setData repeats this same web-skin check to cast m_DetailPanel back to a JLabel or
      // JEditorPane, so both checks must stay in step.
      if (AppContext.isWebSkin())
      {
         m_DetailPanel = new JLabel();
      }
      else
      {
         JEditorPane editorPane = new JEditorPane();
         editorPane.setEditable(false);
         editorPane.setContentType("text/html; charset=Unicode");
         m_DetailPanel = editorPane;
      }

      m_ScrollPane = new JScrollPane(m_DetailPanel);
      m_WindowListener = new WindowAdapter() {

         @Override
         public void windowClosing(WindowEvent e)
         {
            quit();
         }
      };
   }

   @Override
   public void addPrintData(List prtData)
   {
      Date rightNow = new Date();
      // With false, getText joins the fields with newlines, so splitting on NL yields one printed
      // line per field line, after a title line and the current date and time.
      String sText = getText(m_vData, false);
      String[] sLines = sText.split(NL);

      prtData.add(ARTICLE_REQUEST_DETAILS);
      prtData.add(rightNow.toString());

      for (String sLine : sLines)
      {
         milprinter.addLeftJustifiedLine(sLine, prtData);
      }
   }

   private String getText(EnumMap<MilNRProtocol.PAGE_INDEX, String> vData,
         boolean bFormatAsHTML)
   {
      Font fnt = getFont();
      // Copies the panel font into an inline font tag so the HTML matches the panel; for example,
      // a 12-point font gives font-size:12pt.
      String sHtmlFont =
            "<font Face=" + '\"' + fnt.getName() + '\"' + " style=" + '\"'
                  + "font-size:" + fnt.getSize() + "pt" + '\"' + '>';
      String sNl = bFormatAsHTML ? "<br>" : NL;
      StringBuilder sText =
            bFormatAsHTML ? new StringBuilder("<html><body " + "style=" + '\"'
                  + "font-weight:500" + '\"' + '>' + sHtmlFont)
                  : new StringBuilder();

      // NRShared is given the font and mode before any helper appends, so its labels and rows use
      // the same line breaks as sNl.
      NRShared.setHTMLMode(fnt, bFormatAsHTML);
      NRShared.startDetailDisplay(sText, vData, false);

      NRShared.addLabel(sText, SUPPLY_INFO);
      // The supply method is followed by a space before the line break; either value comes back
      // from doTrim with its field key.
      sText.append(DATE_SUPPLIED + ": "
            + NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.LASTACTIONID) + sNl
            + SUPPLY_METHOD + ": "
            + NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.PAGEDSTATEID)
            + " "
            + sNl);

      NRShared.addLabel(sText, DELIVERY_INFO);
      NRShared.addRow(sText, NRShared.PICKUP_LOC,
            NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.PICKUPLOCID));
      sText.append(NRShared.PICKUP_PREF + ": "
            + NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.PATRONPREFID)
            + sNl);

      NRShared.formatBibInfo(sText, vData);
      NRShared.addRow(sText, NRShared.STAFFNOTE,
            NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.STAFFNOTEID));

      return sText.toString();
   }

   @Override
   public void pack()
   {
      // Builds, from the outside in, a 10-pixel line border in the background colour, an etched
      // border, and a 3-pixel left inset.
      Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
      Border innerBorder = BorderFactory.createEtchedBorder();

      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10),
              BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));

      setLayout(new BorderLayout());
      // The scroll pane fills the centre, so the detail view takes the whole panel.
      super.add(m_ScrollPane, "Center");
   }

   @Override
   public boolean print()
   {
      // Sets the standard printer to its own current printer before printing; PrintDoc wraps this
      // panel, which supplies its lines through addPrintData.
      milprinter.getStandardPrinter()
            .setPrinter(milprinter.getStandardPrinter().getPrinter());
      PrintDoc pd = new PrintDoc(this);
      milprinter.getStandardPrinter().print(pd);
      // Reports true whatever happens inside the print call.
      return true;
   }

   public void printTable()
   {
      print();
   }

   public void quit()
   {
      resetPanel();
      // m_Dialog is hidden, not disposed, so showDialog can reuse it while the owner window stays
      // the same.
      m_Dialog.setVisible(false);
   }

   @Override
   public void removeActions(iiiactionmanager actionMgr)
   {
      actionMgr.remove("Clear");
      actionMgr.remove("PrintTable");
      super.removeActions(actionMgr);
   }

   public void resetPanel()
   {
      // Print is disabled here and enabled again only by setupActions.
      m_PrintAction.setEnabled(false);

      statusbar.getStatusBar(this).setResultsTray("");

      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      removeActions(actionMgr);
   }

   public void setData(EnumMap<MilNRProtocol.PAGE_INDEX, String> vData)
   {
      // A null map is ignored, leaving the previous data and display in place.
      if (vData != null)
      {
         m_vData = vData;
         if (AppContext.isWebSkin())
         {
            JLabel label = (JLabel) m_DetailPanel;
            label.setText(getText(vData, true));
         }
         else
         {
            JEditorPane editorPane = (JEditorPane) m_DetailPanel;
            editorPane.setText(getText(vData, true));
            // Moving the caret to 0 scrolls the new text back to its top.
            editorPane.setCaretPosition(0);
         }

         m_DetailPanel.revalidate();
         m_DetailPanel.repaint();
      }
   }

   @Override
   public void setupActions(iiiactionmanager actionMgr)
   {
      // Both actions are created once and reused; each call adds them to the File menu again and
      // enables them.
      if (m_CloseAction == null)
      {
         m_CloseAction =
               new iiiaction("Clear", AMPS_CLOSE, CLOSE, CLOSE, "close_file.png")
               {
                  @Override
                  public void actionPerformed(ActionEvent e)
                  {
                     quit();
                  }
               };
      }
      
      if (m_PrintAction == null)
      {
         m_PrintAction =
               new iiiaction("PrintTable", AMPS_PRINT_STANDARD, PRINT, PRINT_STANDARD,
                     "print.png")
               {
                  @Override
                  public void actionPerformed(ActionEvent e)
                  {
                     printTable();
                  }
               };
      }

      actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
      actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);

      m_CloseAction.setEnabled(true);
      m_PrintAction.setEnabled(true);

      super.setupActions(actionMgr);
   }

   public void showDialog(Component parent)
   {
      // The dialog is rebuilt only when the owner window differs from the previous owner; the old
      // dialog first loses its listener and is disposed.
      Window lastWindow =
            m_Dialog == null ? null : m_Dialog.getOwner();
      Window w = SwingUtilities.getWindowAncestor(parent);
      // A parent with no window ancestor falls back to the shared root frame.
      if (w == null) w = JOptionPane.getRootFrame();
      
      if (!w.equals(lastWindow))
      {
         if (m_Dialog != null)
         {
            m_Dialog.removeWindowListener(m_WindowListener);
            m_Dialog.dispose();
         }

         if (w instanceof Frame)
         {
            m_Dialog = new iiidialog((Frame) w, REQUEST_DETAILS, true);
         }
         else if (w instanceof JDialog)
         {
            m_Dialog = new iiidialog(REQUEST_DETAILS, (JDialog) w, true);
         }
         else
         {
            // An owner that is neither a Frame nor a JDialog leaves the method without showing
            // anything.
            return;
         }

         m_Dialog.addWindowListener(m_WindowListener);
         // Closing the window does nothing by default, so only the listener's call to quit hides
         // the dialog.
         m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
         startPanel();
         m_Dialog.setWorkPanel(this);
         m_Dialog.setLocationRelativeTo(w);
      }
      
      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      setupActions(actionMgr);

      m_Dialog.pack();
      // Fonts larger than 14 points get an 800-pixel height, smaller ones 600; the width is always
      // 640, so a 16-point font gives 640 by 800.
      int nHeight = getFont().getSize() > 14 ? 800 : 600;
      m_Dialog.setSize(640, nHeight);
      m_Dialog.show();
   }
}
