/*
 * Modal dialog that hosts a StatOrdersDerivedColPanel for one result file. The constructor stores
 * the instance in the static m_Dialog, so showDialog must follow construction; it sizes and places
 * the latest dialog, adds a closing handler that calls the panel's cleanup, and shows it.
 */
package com.taltalix.statistics;

import com.taltalix.SierraImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JList;

public class StatDerivedColDlg extends JDialog {

   private static JDialog m_Dialog;
   private JList list;
   private StatResultFile m_StatResultFile;
   static StatOrdersDerivedColPanel m_Panel;

   StatDerivedColDlg( Frame owner, StatResultFile statResultFile, int iNumCols, boolean bCollectionRpt, String sTitle) {
      super(owner, sTitle, true);
      m_StatResultFile = statResultFile;
      setMillenniumIcon(this);
      m_Panel = new StatOrdersDerivedColPanel(m_StatResultFile, bCollectionRpt, iNumCols);
      m_Panel.gainFocus();

      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      m_Panel.setJDialog(this);
      this.setContentPane(m_Panel);
      m_Dialog = this;
   }


   /**
    * A container that is not a Frame has its parent cast to Frame, so for this dialog the icon
    * goes on the owner frame; a parent of any other type throws ClassCastException.
    */
   public static void setMillenniumIcon(Container c) {
    Frame frame;
      if (c instanceof Frame)
         frame = (Frame) c;
      else
         frame = ((Frame) c.getParent());
    frame.setIconImage(SierraImage.getInstance().getImage(0, "sierra_small.png"));
   }


   public static void showDialog(Component comp) {
      m_Dialog.setSize(550,325);
      m_Dialog.setLocationRelativeTo(comp);

      // registered before the modal dialog is shown, so closing it runs the cleanup
      m_Dialog.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            m_Panel.cleanup();
         }
      });
      m_Dialog.setVisible(true);
 }

}
