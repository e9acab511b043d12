/*
 * Shows the details of one or more article requests in a dialog and prints them. addData turns
 * each request's field map into text twice: a plain version appended to a static buffer that every
 * instance shares for printing, and an HTML version appended to a builder the caller supplies.
 * showDialog puts that HTML into the detail component, reuses the dialog or builds a new one owned
 * by the parent's window, registers Print and Close actions and sizes the dialog by row count.
 * Closing through the action or the window's close button runs quit, which disables printing,
 * clears the status bar tray and removes the actions; only removePrintText clears the print
 * buffer.
 */
package com.taltalix.nr.view;

import com.taltalix.AppContext;
import com.taltalix.MilNRProtocol;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRPickupConfigInfo;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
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
import javax.swing.border.Border;

public class NRRequestDetailPanel extends iiipanel implements milprintable
{
   /**
    * Created lazily in setupActions and kept, so later showings reuse the same action objects.
    */
   private transient iiiaction m_CloseAction;
   private transient iiiaction m_PrintAction;

   /**
    * Null until the first showDialog. It is replaced whenever the parent's window differs from the
    * current owner.
    */
   private transient iiidialog m_Dialog;
   
   private final transient JScrollPane m_ScrollPane;
   private final transient JComponent m_DetailPanel;
   private final transient WindowListener m_WindowListener;

   /**
    * Static, so every instance appends to the same text. addData appends to it, addPrintData reads
    * it and removePrintText empties it.
    */
   private static final StringBuilder m_sbPrintText = new StringBuilder();
   private static final milstring m_String = milstring.getInstance();

   private static final String ARTICLE_REQUEST_DETAILS =
      m_String.getString("Article request details");
   private static final String CANCEL_NOTE             = 
      m_String.getString("CANCEL NOTE");
   private static final String CURRENT                 =
      m_String.getString("CURRENTLY PAGED AT");
   private static final String HTML_TERMINATION_LINE   = 
      "_____________________________<br>";
   private static final String LAST_UPDATE             =
      m_String.getString("LAST UPDATE");
   private static final String MED_REASON              = 
      m_String.getString("MEDIATION REASON");
   private static final String NOTPAGED                = 
      m_String.getString("Not Currently Paged");
   private static final String REQUEST_STATUS_INFO     = 
      m_String.getString("REQUEST STATUS INFORMATION");
   private static final String REQUEST_DETAILS         = "Request Details";
   private static final String STATUS                  = 
      m_String.getString("STATUS");
   private static final String SUPPLYING_INST          = 
      m_String.getString("FILLED BY");
   private static final String TERMINATION_LINE        =
      "_____________________________\n";
   
   public NRRequestDetailPanel()
   {
      setName(REQUEST_DETAILS);

      // The component type is fixed here. showDialog repeats the same isWebSkin check to choose
      // its cast.
      if (AppContext.isWebSkin())
      {
         m_DetailPanel = new JLabel();
      }
      else
      {
         final JEditorPane editorPane = new JEditorPane();
         editorPane.setEditable(false);
         editorPane.setContentType("text/html; charset=Unicode");
         m_DetailPanel = editorPane;
      }
      
      m_ScrollPane = new JScrollPane (m_DetailPanel);
      // Together with DO_NOTHING_ON_CLOSE in showDialog, this makes the close button hide the
      // dialog through quit instead of disposing it.
      m_WindowListener = new WindowAdapter()
      {
         @Override
         public void windowClosing(final WindowEvent e) 
         {
            quit();
         }
      };
   }

   public void addData(StringBuilder sbRequestText, 
                       EnumMap<MilNRProtocol.PAGE_INDEX, String> vData) 
   {
      // A null map adds nothing to either buffer.
      if (vData == null)
      {
         return;
      }
      
      // getText returns an empty string on a parse failure, and only the termination line is then
      // appended for that request.
      m_sbPrintText.append(getText(vData, false) + TERMINATION_LINE);
      sbRequestText.append(getText(vData, true) + HTML_TERMINATION_LINE);
   }

   @Override
   public void addPrintData(List prtData)
   {
      // Output starts with the title and the current date. It is followed by one left-justified
      // line for each newline-separated line of the shared buffer.
      String[] sAry = m_sbPrintText.toString().split("\n");
      
      prtData.add(ARTICLE_REQUEST_DETAILS);
      prtData.add(new Date().toString());

      for (String s : sAry)
      {
         milprinter.addLeftJustifiedLine(s, prtData);
      }
   }

   /**
    * Writes the sections in a fixed order: receiving info, status info, paging list, bibliographic
    * info and notes. In HTML mode the text opens with a font tag that matches the panel's font,
    * and line breaks are <br> instead of \n. NRShared.setHTMLMode gets the same flag before the
    * other NRShared helpers write into sText.
    */
   private String getText(EnumMap<MilNRProtocol.PAGE_INDEX, String> vData,
                          boolean bFormatAsHTML)
   {
      final Font fnt = getFont();
      final String sHtmlFont = "<font Face=\"" + fnt.getName() + 
                         "\" style=\"font-size:" + fnt.getSize() + "pt\"" + ">";
      final String sNl = bFormatAsHTML ? "<br>" : "\n";
      final StringBuilder sText = bFormatAsHTML ? new StringBuilder(sHtmlFont) :
                                                  new StringBuilder();
      
      NRShared.setHTMLMode(fnt, bFormatAsHTML);
      NRShared.startDetailDisplay(sText, vData, true);
      NRShared.addLabel(sText, NRShared.REQ_RECEIVING_INFO);
      sText.append(NRShared.PICKUP_LOC + ": " + 
                   NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.PICKUPLOCID) +
                   sNl);

      final String sPickupKey = 
                         NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.PICKUPKEYID);

      // The pickup key must parse as an int. If it does not, the stack trace is printed and
      // everything built so far is thrown away by returning an empty string.
      try
      {
         // The pickup table is refreshed before every lookup of receiving methods.
         NRPickupConfigInfo.updateTable();
         NRPickupConfigInfo.addReceivingMethods(sText, Integer.parseInt(sPickupKey),
                                                bFormatAsHTML);
      }
      catch (NumberFormatException n)
      {
         n.printStackTrace();
         return "";
      }
      
      sText.append(NRSystemConfigInfo.CENT_ARIEL_IP_ADDRESS + ": " + 
                   NRSystemConfigInfo.getCentArielIPAddress() + sNl +
                   NRSystemConfigInfo.CENT_ARIEL_PNAME + ": " + 
                   NRSystemConfigInfo.getCentArielPatronName() + sNl);

      NRShared.addLabel(sText, REQUEST_STATUS_INFO);
      
      String sMedReason = 
             NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.MEDSTATEID);

      // The mediation reason line is written only when the trimmed value is non-empty.
      if (!sMedReason.isEmpty())
      {
         sText.append(MED_REASON + ": " + sMedReason + sNl);
      }
      
      sText.append(LAST_UPDATE + ": " + 
                   NRShared.doTrim(vData, 
                                   MilNRProtocol.PAGE_INDEX.LASTACTIONID) + sNl +
                   STATUS + ": " + 
                   NRShared.doTrim(vData, 
                     MilNRProtocol.PAGE_INDEX.PAGEDSTATEID) + " " + 
                   NRShared.doTrim(vData, 
                     MilNRProtocol.PAGE_INDEX.DELIVERYID) + sNl);

      int nPagedPos;
      
      try
      {
         // The trimmed value is parsed. A missing or non-numeric position also empties the
         // whole text.
         nPagedPos = 
            Integer.parseInt(NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.CURRENTPAGEDPOS));
      }
      catch (NumberFormatException n)
      {
         n.printStackTrace();
         return "";
      }
      
      final String sCurrent = 
                    NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.CURRENTPAGEDID);

      // A negative position means the request is no longer being paged, so the current id is shown
      // as the supplying institution. Zero or more shows the current id, or NOTPAGED when that id
      // is empty.
      if (nPagedPos < 0)
      {
         sText.append(SUPPLYING_INST + ": " + sCurrent);
      }
      else
      {
         sText.append(CURRENT + ": " + 
                      (sCurrent.isEmpty() ? NOTPAGED : sCurrent));
      }

      sText.append(sNl);
      
      // The parsed position is passed on so that the matching entry in the paging list is
      // highlighted.
      setPagingList(sText, nPagedPos, bFormatAsHTML);
      NRShared.formatBibInfo(sText, vData);
      NRShared.addRow(sText, NRShared.STAFFNOTE, 
                      NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.STAFFNOTEID));
      NRShared.addRow(sText, CANCEL_NOTE, 
                      NRShared.doTrim(vData, MilNRProtocol.PAGE_INDEX.CANCELNOTEID));
      NRShared.addRow(sText, NRShared.REQUEST_URL, 
                      NRShared.doTrim(vData, 
                      MilNRProtocol.PAGE_INDEX.REQUESTURLID));
      return sText.toString();
   }

   @Override
   public void pack()
   {
      final Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
      final Border innerBorder = BorderFactory.createEtchedBorder();
      // The outer 10-pixel line border is drawn in the panel's own background colour, so it reads
      // as a margin. Inside it sit an etched border and 3 pixels of left padding.
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getBackground(), 10),
              BorderFactory.createCompoundBorder(innerBorder, emptyBorder)));
   	 
   	setLayout(new BorderLayout());
   	add (m_ScrollPane, BorderLayout.CENTER);
   }

   @Override
   public boolean print()
   {
      // The standard printer is set to its own current printer before printing. The method returns
      // true whether or not printing succeeds.
      milprinter.getStandardPrinter().setPrinter(milprinter.getStandardPrinter().
                                                 getPrinter());
      milprinter.getStandardPrinter().print(new PrintDoc(this));
      return true;
   }

   public void printTable()
   {
      print();
   }

   public void quit()
   {
      resetPanel();
      m_Dialog.setVisible(false);
   }
   
   @Override
   public void removeActions(iiiactionmanager actionMgr)
   {
      // These names match the ids given to the two actions in setupActions.
      actionMgr.remove("Clear");
      actionMgr.remove("PrintTable");
      super.removeActions(actionMgr);
   }
   
   public void removePrintText()
   {
      m_sbPrintText.delete(0, m_sbPrintText.length());
   }
   
   public void resetPanel()
   {
      // This relies on setupActions having already created m_PrintAction.
      m_PrintAction.setEnabled(false);
      statusbar.getStatusBar(this).setResultsTray("");
      removeActions(iiiactionmanager.getManager(this));
   }
   
   /**
    * Writes the paging list only when the protocol returns a non-null, non-empty list. Each entry
    * is cut to its first five characters. Positions are 1-based: entry i is highlighted when
    * nCurrentPagedPos equals i + 1, so a position of zero or less highlights nothing.
    */
   private void setPagingList(StringBuilder sText, int nCurrentPagedPos, 
                              boolean bFormatAsHtml)
   {
      final List<String> vPagedLocations = MilNRProtocol.milnrGetPagingList();
      final int nSize = vPagedLocations == null ? 0 : vPagedLocations.size();
      // The highlight is two points larger than the panel font, red and heavy.
      final String htmlRed = "<font style=\"font-size:" + 
                             (getFont().getSize() + 2) + "pt;" + 
                             "color:red;font-weight:900\">";
   
      if (nSize > 0)
      {
         int i = 0;
         // Each entry takes about seven characters: five for the name plus ", ". For a
         // 10-character label, (80 - 10 - 6) / 7 = 9 entries fit on the first line.
         final int nFirstBreak = (80 - NRShared.PAGEDLIST.length() - 6) / 7;
         sText.append(NRShared.PAGEDLIST + ": ");

         for (String str : vPagedLocations)
         {
            String sInst = str.substring(0, 5);

            if (nCurrentPagedPos == i + 1)
            {
               sText.append(bFormatAsHtml ? 
                  htmlRed + "&gt;&gt;" + sInst + "&lt;&lt;" + "</font>" : 
                  ">>" + sInst + "<<");
            }
            else
            {
               sText.append(sInst);
            }

            // Commas go between entries only, with none after the last.
            if (i < nSize - 1)
            {
               sText.append(", ");
            }

            // wrap after the first line, then after every ten entries
            if ((i == nFirstBreak - 1) || ((i > nFirstBreak) && 
                (((i - nFirstBreak) % 10) == 0)))
            {
               // There is no break after the final entry, so the list does not end with an empty
               // indented line.
               if (i != nSize - 1)
               {
                  sText.append(bFormatAsHtml ? "<br>&nbsp;&nbsp;&nbsp;&nbsp;" : 
                               "\n  ");
               }
            }

            i++;
         }

         sText.append(bFormatAsHtml ? "<br>" : "\n");
      }
   }

   @Override
   public void setupActions(iiiactionmanager actionMgr)
   {
      // Actions are built only once, but they are added and enabled again on every call, which
      // undoes what resetPanel did.
      if (m_CloseAction == null)
      {
         m_CloseAction = new iiiaction("Clear", "&Close", "Close", "Close",
                                       "close_file.png")
         {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
               quit();
            }
         };
      }
      
      if (m_PrintAction == null)
      {
         m_PrintAction = new iiiaction("PrintTable", "&Print (Standard Printer)",
           "Print", "Print (Standard Printer )", "print.png")
         {
            @Override
            public void actionPerformed(final ActionEvent evt)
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
   
   public void showDialog(String sRequestText, final Component parent,
                          final int nRowCount)
   {
      if (AppContext.isWebSkin()) 
      {
         final JLabel label = (JLabel) m_DetailPanel;
         label.setText(sRequestText);
      }
      else
      {
         final JEditorPane editorPane = (JEditorPane) m_DetailPanel;
         editorPane.setText(sRequestText);
         // Moving the caret to the start scrolls new text back to the top.
         editorPane.setCaretPosition(0);
      }
        
      m_DetailPanel.revalidate();
      m_DetailPanel.repaint();
      
      // The dialog is rebuilt only when the parent's window differs from the current dialog's
      // owner.
      final Window lastWindow = m_Dialog == null ? null : m_Dialog.getOwner();
      Window w = SwingUtilities.getWindowAncestor(parent);

      if (w == null)
      {
         // When the parent is not inside any window, JOptionPane's shared root frame becomes the
         // owner.
         w = JOptionPane.getRootFrame();
      }

      if (!w.equals(lastWindow))
      {
         // The old dialog's listener is removed and the dialog disposed before it is replaced, so
         // it stops calling quit.
         if (m_Dialog != null)
         {
            m_Dialog.removeWindowListener(m_WindowListener);
            m_Dialog.dispose();
         }
         
         final String sTitle = m_String.getString(REQUEST_DETAILS);

         if (w instanceof Frame)
         {
            m_Dialog = new iiidialog((Frame) w, sTitle, true);
         }
         else if (w instanceof JDialog)
         {
            m_Dialog = new iiidialog(sTitle, (JDialog) w, true);
         }
         else
         {
            // An owner that is neither a Frame nor a JDialog leaves the method without showing
            // anything.
            return;
         }
   
         m_Dialog.addWindowListener(m_WindowListener);
         m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
         
         startPanel();
         
         m_Dialog.setWorkPanel(this);
         m_Dialog.setLocationRelativeTo(w);
      }

      final iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      setupActions(actionMgr);

      m_Dialog.pack();

      // size dialog box
      int nDialogHeight = nRowCount * (getFont().getSize() > 14 ? 800 : 600); 

      if (nDialogHeight > 2000)
      {
         nDialogHeight = 2000;
      }
      
      // The fixed size set here replaces the size that pack chose.
      m_Dialog.setSize(640, nDialogHeight);
      m_Dialog.show();
   }
}
