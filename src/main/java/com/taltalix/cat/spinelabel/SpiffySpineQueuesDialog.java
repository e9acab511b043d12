/*
 * Shows a modal window holding a single SpiffySpineQueuesPanel above a Close button. Either
 * constructor builds the layout through init, which runs the form-built initComponents and then
 * localizes the button. reload passes through to the panel so a caller can refresh the view before
 * showing it. centerDisplay shrinks the window to the usable screen area and centers it. The Close
 * button only hides the window, so a caller that keeps the instance can show it again.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.computil;
import com.taltalix.milstring;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog for viewing the multiple spine label queues
 */
public class SpiffySpineQueuesDialog extends JDialog {

    public SpiffySpineQueuesDialog(Frame parent) {
        // The final true argument makes the dialog modal, so setVisible(true) blocks its caller
        // until the dialog is hidden.
        super(parent, milstring.getInstance().getString("View Spine Label Queues"), true);
        init();
    }

    public SpiffySpineQueuesDialog(JDialog parent) {
        super(parent, milstring.getInstance().getString("View Spine Label Queues"), true);
        init();
    }// end constructor

    private void init(){
        // The localized text and tooltip must be set after initComponents, because initComponents
        // creates closeBtn and gives it a fixed "Close" label that these calls then overwrite.
        initComponents();
        closeBtn.setText(milstring.getInstance().getString("Close"));
        closeBtn.setToolTipText(milstring.getInstance().getString("Stop reviewing queues of labels"));
        // Making closeBtn the default button lets Enter close the dialog.
        getRootPane().setDefaultButton(closeBtn);
        computil.registerEscape(jPanel1);
    }// end init

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        buttonPnl = new JPanel();
        closeBtn = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPanel1.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.2;
        gridBagConstraints1.weighty = 0.2;
        getContentPane().add(jPanel1, gridBagConstraints1);

        buttonPnl.setLayout(new GridBagLayout());

        // This must run after jPanel1 is created, because it places the queues panel inside
        // jPanel1.
        addQueuesPanel();

        closeBtn.setMnemonic('c');
        closeBtn.setText("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 11, 0);
        buttonPnl.add(closeBtn, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        getContentPane().add(buttonPnl, gridBagConstraints1);

        pack();
    }// end initComponents()//GEN-END:initComponents

    private void closeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        // Only hides the window, unlike the window's own close box, which disposes it.
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed
    // </editor-fold>

    // ************************ members ************************
    private SpiffySpineQueuesPanel qPanel;
    private JPanel buttonPnl;
    private JButton closeBtn;
    private javax.swing.JPanel jPanel1;

    // ************************// end members ************************

    /**
     * @param args the command line arguments
     */
    public static void main(final String args[]) {
       // Builds and shows the dialog on the event dispatch thread, where Swing components are
       // meant to be created.
       EventQueue.invokeLater(new Runnable() {
            public void run() {
                SpiffySpineQueuesDialog dialog = new SpiffySpineQueuesDialog(new JFrame());
                // As View Spine Label Queues shows it: a tab for each queue that holds labels, in
                // place of the form's sample tab.
                dialog.reload();
                dialog.setVisible(true);
            }
        });
    }// end main

    // ************************ public ************************
    public void reload(){
        // qPanel is created in addQueuesPanel during construction, so this check only matters if
        // reload is reached before that.
        if (qPanel != null){
            qPanel.reload();
        }
    }// end reload

    // ************************ private ************************
    // creates the queues panel if needed and places it in jPanel1
    private void addQueuesPanel(){
        // The null check keeps one panel instance if this is ever called again.
        if (qPanel == null){
            qPanel = new SpiffySpineQueuesPanel();
        }
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.2;
        gbc.weighty = 0.2;
        getContentPane().add(jPanel1, gbc);

        jPanel1.add(qPanel, gbc);
    }// end addQueuesPanel

    protected void centerDisplay(){

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();

        GraphicsConfiguration graphicsConfig = GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration();

        // The insets give the space taken by task bars on each screen edge, which is subtracted to
        // get the usable area.
        Insets insets = toolkit.getScreenInsets(graphicsConfig);

        // width and height of screen minus task bars
        dim = new Dimension(dim.width - (insets.left + insets.right),
                dim.height - (insets.top + insets.bottom));

        // width and height of this
        Dimension size = getSize();
        // A window larger than the usable area is cut down to fit, so the centering offsets below
        // never go negative.
        if (size.width > dim.width || size.height > dim.height) {
            size.width = Math.min(size.width, dim.width);
            size.height = Math.min(size.height, dim.height);
            setSize(size);
        }
        // For example, a 1920x1080 screen with a 40-pixel bottom bar gives a 1920x1040 area, and
        // an 800x600 dialog is placed at (560, 220).
        setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
    }// end centerDisplay

}// end class SpiffySpineQueuesDialog
