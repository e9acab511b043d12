/*
 * Combines an upper panel of EPS entries and a lower shipment panel in a vertical split pane, and
 * shows them in a dialog. The upper panel reports to this panel through processiiievent: a loaded
 * entry is passed to the shipment panel, and an unloaded one closes the shipment. showDialog
 * builds the dialog, lays out the panes, then calls setupActions, which reloads the EPS data and
 * adds the print action to the file menu; quit removes that action and closes the shipment.
 * Printing gathers the EPS rows, three blank rows and the shipment rows into one list.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.print.PrintDoc;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public class ECheckinPanel extends iiipanel
   implements iiieventlistener, milprintable
{
   private iiidialog m_Dialog;
   private EPSPanel m_EPSPanel = new EPSPanel();
   private ShipmentPanel m_ShipmentPanel;

   private iiiaction m_PrintActn;

   public ECheckinPanel()
   {
      // Registering here, before any pack or dialog, means processiiievent receives every event
      // the EPS panel raises for the life of this panel.
      m_EPSPanel.addiiieventlistener(this);
      m_ShipmentPanel = new ShipmentPanel();
   }

   public void pack()
   {
      // Clearing first lets pack run more than once without stacking a second split pane over the
      // first.
      removeAll();

      m_EPSPanel.pack();
      m_ShipmentPanel.pack();

      JSplitPane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
                                              m_EPSPanel, m_ShipmentPanel);
      // The upper EPS pane starts 190 pixels tall, and the shipment pane gets the rest of the
      // height.
      splitPane.setDividerLocation(190);

      this.setLayout(new GridBagLayout());
      // Weights of 1.0 in both directions with BOTH fill make the split pane take all the space
      // this panel gets.
      add(splitPane, new iiigbc(0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.NORTHWEST,
                                GridBagConstraints.BOTH));
   }

   public void processiiievent(iiievent e)
   {
      // Events from any other source, and ids other than 0 and 1, are ignored.
      if (e.getSource() == m_EPSPanel)
      {
         // id 0: shipment loaded, id 1: shipment unloaded
         if (e.getId() == 0)
            m_ShipmentPanel.setShipment((EPS)e.getData());
         else if (e.getId() == 1)
         {
            // The null check skips closeShipment when nothing has been loaded yet.
            if (m_ShipmentPanel.getCurrentShipment() != null)
               m_ShipmentPanel.closeShipment();
         }
      }
   }

   public void quit()
   {
      // The print action is removed before the shipment is closed, so it leaves the menu even
      // though closeShipment runs last.
      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      this.removeActions(actionMgr);

      m_ShipmentPanel.closeShipment();
   }

   public void setAuthorization()
   {
      m_EPSPanel.setAuthorization();
      m_ShipmentPanel.setAuthorization();
   }

   public void setupActions(iiiactionmanager actionMgr)
   {
      // setupActions runs on each showDialog, so the EPS list is read again every time the dialog
      // opens.
      m_EPSPanel.reloadEPS();

      actionMgr.add(iiiactionmanager.FILE_MENU, getPrintAction(), true);
   }

   public void removeActions(iiiactionmanager actionMgr)
   {
      // With a null manager nothing is removed and the call does nothing.
      if (actionMgr != null)
      {
         actionMgr.remove( getPrintAction() );
      }
   }

   public boolean print()
   {
      milprinter printer = milprinter.getStandardPrinter();
      printer.setParent(this);

      // PrintDoc gets this panel, which implements milprintable, as the source of the document.
      PrintDoc doc = new PrintDoc(this);
      doc.setCharacterMargin(1);

      return (printer.print(doc));
   }

   public void addPrintData(List prtData)
   {
      m_EPSPanel.addPrintData(prtData);

      // One shared Vector holding a single empty string is added three times, which gives three
      // blank rows between the EPS and shipment sections.
      Vector v = new Vector();
      v.add("");
      prtData.add(v);
      prtData.add(v);
      prtData.add(v);

      m_ShipmentPanel.addPrintData(prtData);
   }

   // ----------------------
   // - iiiaction methods -
   // ----------------------

   private iiiaction getPrintAction()
   {
      // The action is built once and cached, so the instance removeActions passes to remove is the
      // same one setupActions added.
      if (m_PrintActn == null)
      {
         m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)",
                                     "Print", "Print (Standard Printer)",
                                     "print.png")
                       {
                          public void actionPerformed(ActionEvent e)
                          {
                             // Calls print on the enclosing panel, since a plain this here would
                             // be the anonymous action.
                             ECheckinPanel.this.print();
                          }
                       };
      }

      return (m_PrintActn);
   }

   public void showDialog(Component parent)
   {
      String sDialogTitle = milstring.getInstance().getString("Modify Records");
      m_Dialog = new iiidialog(this,
                               JOptionPane.getFrameForComponent( parent ),
                               sDialogTitle, true);
      // A toolbar is set only when the dialog has none, so one it already has is kept.
      if (m_Dialog.getToolbar() == null)
         m_Dialog.setToolbar( new iiitoolbar() );

      this.pack();

      // With DO_NOTHING_ON_CLOSE, the window's close button does not close the dialog by itself.
      m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      m_Dialog.setIiipanel(this);
      m_Dialog.setSize(700,500);

      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      this.setupActions(actionMgr);

      // The dialog is disposed and the field is cleared once show returns, so the next showDialog
      // builds a new dialog.
      m_Dialog.show();
      m_Dialog.dispose();

      m_Dialog = null;
   }
}
