/*
 * Lays out a single column with a logo on top and four buttons below it: check-out, check-in,
 * renew and patron registration. Each button sends its own action command to actionPerformed. That
 * method turns the command into a pccircevent carrying a code from 1 to 4 and passes it to every
 * registered pccirclistener. Listeners are kept in the JPanel's inherited listenerList through
 * addPccircListener and removePccircListener.
 */
package com.taltalix;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class pccbuttonsjpanel extends JPanel implements ActionListener {

  private JLabel logojlabel;
  private JButton checkoutjbutton;
  private JButton checkinjbutton;
  private JButton renewjbutton;
  private JButton patronregjbutton;

  public pccbuttonsjpanel() {

    super();

    // GridLayout(0,1) gives one column with as many equal-height rows as components, so the logo
    // row is as tall as each button.
    setLayout(new GridLayout(0,1));

    checkoutjbutton = new JButton(pccirc.m_String.getString("Check-Out"));
    checkinjbutton = new JButton(pccirc.m_String.getString("Check-In"));
    renewjbutton = new JButton(pccirc.m_String.getString("Renew"));
    // Putting the caption inside html tags lets the longer text wrap within the button.
    patronregjbutton = new JButton("<html>" + pccirc.m_String.getString("Patron Registration") + "</html>");

    //Logo at the top of the button column.
    logojlabel = new JLabel(new ImageIcon(SierraImage.getInstance().getImage(0,"sierra_logo.png")));
    
    add(logojlabel);

    //Add the buttons to the pccbuttonsjpanel.
    add(checkoutjbutton);
    add(checkinjbutton);
    add(renewjbutton);
    add(patronregjbutton);

    checkoutjbutton.addActionListener(this);
    checkoutjbutton.setActionCommand("checkout");
    checkinjbutton.addActionListener(this);
    checkinjbutton.setActionCommand("checkin");
    renewjbutton.addActionListener(this);
    renewjbutton.setActionCommand("renew");
    patronregjbutton.addActionListener(this);
    patronregjbutton.setActionCommand("patronreg");
  }

  protected void firePccircEvent(pccircevent e) {

    Object[] listeners = listenerList.getListenerList();

    // listenerList stores class and listener pairs side by side, so stepping back by two from the
    // last pair visits each listener, newest registration first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == pccirclistener.class) {
        ((pccirclistener)listeners[i+1]).pccircAction(e);
      }
    }
  }

  public void addPccircListener(pccirclistener l) {
    listenerList.add(pccirclistener.class, l);
  }

  public void removePccircListener(pccirclistener l) {
    listenerList.remove(pccirclistener.class, l);
  }

  public void actionPerformed(ActionEvent e) {

    String actioncommand = e.getActionCommand();

    // Codes follow the button order: checkout 1, checkin 2, renew 3, patronreg 4. An unrecognised
    // command fires nothing.
    if(actioncommand == "checkout") {
      firePccircEvent(new pccircevent(this, 1));
    } else if(actioncommand == "checkin") {
      firePccircEvent(new pccircevent(this, 2));
    } else if(actioncommand == "renew") {
      firePccircEvent(new pccircevent(this, 3));
    } else if(actioncommand == "patronreg") {
      firePccircEvent(new pccircevent(this, 4));
    }
  }

  public void switchToButton(String whichbutton) {

  }

  public void prepareForGc() {
  }
}
