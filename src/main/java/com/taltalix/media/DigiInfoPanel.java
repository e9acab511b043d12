/*
 * A Swing panel that edits a digital library record: a title, a publisher code, six charge amounts
 * and an image viewer checkbox. The constructor creates the fields and lays them out with pack;
 * setField then binds them to a DigiField. It does so by sharing the record's title and publisher
 * documents and its checkbox model, and by copying the six amount documents into amount fields.
 * Listeners are detached while the record is loaded and reattached afterwards, so only later edits
 * reach doChanged. doChanged writes the amounts back as money strings and fires CHANGED. Printing
 * builds text lines in addPrintData and fires GET_BIB_PRINT_INFO with the line list before adding
 * the panel's own values.
 */
package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJTextField;
import com.taltalix.amountfield;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.iiipanel;
import com.taltalix.iiiutils;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.stacklayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

/**
 * panel to get access digital library settings.
 */

public class DigiInfoPanel
    extends iiipanel
    implements milprintable, DocumentListener, ItemListener, ChangeListener {

  /**
   * Used only by updateField, to report a BadLocationException raised while writing amounts back
   * to the record.
   */
  private static final Logger log = Logger.getLogger("com.taltalix.media.DigiInfoPanel");
  public static final String VERSION
      = "150@(#) DigiInfoPanel.java 151.1@(#) 6/24/02 00:33:33";

  /**
   * Event codes for fireIIIEvent: CHANGED is fired after each edit, and GET_BIB_PRINT_INFO hands
   * the print line list to listeners while addPrintData runs.
   */
  public static final int CHANGED = 1;
  public static final int GET_BIB_PRINT_INFO = 2;

  /**
   * Action map keys; only FOCUS_NEXT gets a keystroke (Enter) in addActions.
   */
  private static final String FOCUS_NEXT = "$focus_next";
  private static final String FOCUS_PREV = "$focus_prev";

  /**
   * Record being edited; stays null until setField, and because listeners are attached only in
   * setField, the event path into updateField runs only once it is set.
   */
  private DigiField m_Field;

  private JTextField m_TitleTF;
  private JTextField m_PublisherCodeTF;

  /**
   * Declared through SierraAmountField so the rest of the class works the same whichever concrete
   * field the constructor picks from AppContext.isWebSkin.
   */
  private SierraAmountField m_ViewFirstPageTF;
  private SierraAmountField m_ViewSubsPageTF;
  private SierraAmountField m_ViewWholeDocTF;
  private SierraAmountField m_PrintFirstPageTF;
  private SierraAmountField m_PrintSubsPageTF;
  private SierraAmountField m_PrintWholeDocTF;
  private JCheckBox m_UseViewerCB;

  /**
   * default constructor.
   */
  public DigiInfoPanel() {
    // One shared cap handed to setMaximumAmount on all six amount fields.
    money maxMoney = new money(99999999L);
    m_TitleTF = new SierraJTextField(25);
    m_PublisherCodeTF = new SierraJTextField();
    m_PublisherCodeTF.setHorizontalAlignment(JTextField.RIGHT);

    //Amount fields
    if (AppContext.isWebSkin()) {
      // Web skin amount fields; these move focus through their amount-entered listeners below, not
      // through key bindings.
      m_ViewFirstPageTF = new SWTextAmountField3();
      m_ViewSubsPageTF = new SWTextAmountField3();
      m_ViewWholeDocTF = new SWTextAmountField3();
      m_PrintFirstPageTF = new SWTextAmountField3();
      m_PrintSubsPageTF = new SWTextAmountField3();
      m_PrintWholeDocTF = new SWTextAmountField3();
    }
    else {
      //client version
      m_ViewFirstPageTF = new amountfield();
      m_ViewSubsPageTF = new amountfield();
      m_ViewWholeDocTF = new amountfield();
      m_PrintFirstPageTF = new amountfield();
      m_PrintSubsPageTF = new amountfield();
      m_PrintWholeDocTF = new amountfield();
    }

    m_ViewFirstPageTF.setMaximumAmount(maxMoney);
    m_ViewSubsPageTF.setMaximumAmount(maxMoney);
    m_ViewWholeDocTF.setMaximumAmount(maxMoney);
    m_PrintFirstPageTF.setMaximumAmount(maxMoney);
    m_PrintSubsPageTF.setMaximumAmount(maxMoney);
    m_PrintWholeDocTF.setMaximumAmount(maxMoney);

    m_UseViewerCB = new SierraJCheckBox();

    // Enter in the title and publisher code fields moves focus to the next component.
    addActions(m_TitleTF);
    addActions(m_PublisherCodeTF);

    // The casts hold because isWebSkin gave the same answer when the fields were created above;
    // each listener moves focus past its own field once an amount is entered.
    if (AppContext.isWebSkin()) {
      ((SWTextAmountField3) m_ViewFirstPageTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_ViewFirstPageTF.asComponent());
        }
      });
      ((SWTextAmountField3) m_ViewSubsPageTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_ViewSubsPageTF.asComponent());
        }
      });
      ((SWTextAmountField3) m_ViewWholeDocTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_ViewWholeDocTF.asComponent());
        }
      });
      ((SWTextAmountField3) m_PrintFirstPageTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_PrintFirstPageTF.asComponent());
        }
      });
      ((SWTextAmountField3) m_PrintSubsPageTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_PrintSubsPageTF.asComponent());
        }
      });
      ((SWTextAmountField3) m_PrintWholeDocTF).addAmountEnteredActionListener(
          new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          FocusManager.getCurrentManager()
              .focusNextComponent(m_PrintWholeDocTF.asComponent());
        }
      });

    }
    else {
      // Client amount fields are JTextFields, so they get the same Enter binding as the plain text
      // fields.
      addActions((amountfield) m_ViewFirstPageTF);
      addActions((amountfield) m_ViewSubsPageTF);
      addActions((amountfield) m_ViewWholeDocTF);
      addActions((amountfield) m_PrintFirstPageTF);
      addActions((amountfield) m_PrintSubsPageTF);
      addActions((amountfield) m_PrintWholeDocTF);
    }

    // Runs last because pack adds the fields created above to the panel.
    pack();
  }

  /**
   * add the focus navigation actions to the text field.
   */
  private void addActions(JTextField myTF) {
    // The Enter stroke is remapped in the field's focused input map, so Enter runs FocusNextAction
    // instead of the field's usual action.
    myTF.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                           FOCUS_NEXT);
    myTF.getActionMap().put(FOCUS_NEXT, new FocusNextAction());
    myTF.getActionMap().put(FOCUS_PREV, new FocusPreviousAction());
  }

  /**
   * Enables or disables the text fields contained in this panel.
   *
   * @param b A boolean value indicating whether or not the contained
   *          components are enabled. If false, the controls are
   *          disabled. If true, the controls are enabled.
   */
  public void setEnabled(boolean b) {
    // Enabling the panel also enables the checkbox unconditionally, overriding the viewer rule
    // that setField applied to it.
    m_TitleTF.setEnabled(b);
    m_PublisherCodeTF.setEnabled(b);
    m_PublisherCodeTF.setEnabled(b);
    m_ViewFirstPageTF.setEnabled(b);
    m_ViewSubsPageTF.setEnabled(b);
    m_ViewWholeDocTF.setEnabled(b);
    m_PrintFirstPageTF.setEnabled(b);
    m_PrintSubsPageTF.setEnabled(b);
    m_PrintWholeDocTF.setEnabled(b);
    m_UseViewerCB.setEnabled(b);
  }

  /**
   * request focus for this panel.
   */
  public void requestFocus() {
    // Selecting all the title text makes the first keystroke replace it.
    super.requestFocus();
    m_TitleTF.requestFocus();
    m_TitleTF.selectAll();
  }

  /**
   * pack up this panel.
   */
  public void pack() {
    JPanel myPanel;
    // The panel stacks its rows with a gap of 10; each row is its own sub-panel.
    setLayout(new stacklayout(10));
    setBorder(new EmptyBorder(20, 20, 20, 20));
    // Zero rows lets the grid grow as needed, and two columns put each label beside its field;
    // this one layout instance is reused by every amount row.
    GridLayout gridlay = new GridLayout(0, 2);

    myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    myPanel.add(computil.getJLabelFor("&Title", m_TitleTF));
    myPanel.add(m_TitleTF);
    add(myPanel);

    // The flag defaults to false; when false, the publisher code and amount fields are left off
    // the panel but are still bound by setField and printed by addPrintData.
    if (EOFactory.getEOBoolean("has_eresv", false)) {
      JPanel bpanel = new JPanel(new stacklayout(7));
      bpanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&1 Publisher Code", m_PublisherCodeTF));
      myPanel.add(m_PublisherCodeTF);
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&2 View First Page",
                                        m_ViewFirstPageTF.asComponent()));
      myPanel.add(m_ViewFirstPageTF.asComponent());
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&3 View Subs Page(s)",
                                        m_ViewSubsPageTF.asComponent()));
      myPanel.add(m_ViewSubsPageTF.asComponent());
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&4 View Whole Doc",
                                        m_ViewWholeDocTF.asComponent()));
      myPanel.add(m_ViewWholeDocTF.asComponent());
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&5 Print First Page",
                                        m_PrintFirstPageTF.asComponent()));
      myPanel.add(m_PrintFirstPageTF.asComponent());
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&6 Print Subs Page(s)",
                                        m_PrintSubsPageTF.asComponent()));
      myPanel.add(m_PrintSubsPageTF.asComponent());
      bpanel.add(myPanel);

      myPanel = new JPanel(gridlay);
      myPanel.add(computil.getJLabelFor("&7 Print Whole Doc",
                                        m_PrintWholeDocTF.asComponent()));
      myPanel.add(m_PrintWholeDocTF.asComponent());
      bpanel.add(myPanel);
      add(bpanel);
    }

    myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    myPanel.add(computil.getJLabelFor("Use Image Vie&wer", m_UseViewerCB));
    myPanel.add(m_UseViewerCB);
    add(myPanel);
  }

  /**
   * sets the digital library bean to the panel.
   */
  public void setField(DigiField f) {
    m_Field = f;

    // Detaching first keeps the loading below from calling doChanged, which would write back
    // half-loaded amounts and fire CHANGED, and stops the previous record's documents from
    // notifying this panel.
    removeListeners();
    // The text fields now edit the record's own documents, so typed title and publisher text needs
    // no copying back.
    m_TitleTF.setDocument(m_Field.getTitleDoc());
    m_PublisherCodeTF.setDocument(m_Field.getPublisherCodeDoc());

    // Reading from 0 to the full length takes the whole document text; for example, a length of 4
    // for "1.50" gives getText(0, 4) = "1.50", which money then parses.
    int eli = m_Field.getViewFirstDoc().getLength();
    try {
      m_ViewFirstPageTF.setAmount(new money(m_Field.getViewFirstDoc().getText(0, eli)));

      eli = m_Field.getViewSubsDoc().getLength();
      m_ViewSubsPageTF.setAmount(new money(m_Field.getViewSubsDoc().getText(0, eli)));

      eli = m_Field.getViewWholeDoc().getLength();
      m_ViewWholeDocTF.setAmount(new money(m_Field.getViewWholeDoc().getText(0, eli)));

      eli = m_Field.getPrintFirstDoc().getLength();
      m_PrintFirstPageTF.setAmount(new money(m_Field.getPrintFirstDoc().getText(0, eli)));

      eli = m_Field.getPrintSubsDoc().getLength();
      m_PrintSubsPageTF.setAmount(new money(m_Field.getPrintSubsDoc().getText(0, eli)));

      eli = m_Field.getPrintWholeDoc().getLength();
      m_PrintWholeDocTF.setAmount(new money(m_Field.getPrintWholeDoc().getText(0, eli)));

    }
    catch (javax.swing.text.BadLocationException ble) {}

    // Sharing the record's button model means the checked state lives in the record itself.
    m_UseViewerCB.setModel(m_Field.getUseViewerBM());

    // the viewer choice is enabled only if no type was selected, or if the
    // selected type makes the viewer optional and there is at most one object.
    boolean bEnableViewerCB = m_Field.getType()
        == null ? true : m_Field.getType().isViewerOptional()
        && m_Field.getObjCount() <= 1;

    // The ternary reads as type == null ? true : (optional && count <= 1); for example, an
    // optional-viewer type with 2 objects gives false, and the same type with 1 object gives true.
    m_UseViewerCB.setEnabled(bEnableViewerCB);

    // Listeners go back on only after all fields hold the new record's values, so later user edits
    // are what trigger doChanged.
    addListeners();
  }

  /**
   * prints this panel.
   */
  public boolean print() {
    // Returns the printer's result; PrintDoc wraps this panel as a milprintable.
    milprinter mp = milprinter.getStandardPrinter();
    mp.setParent(this);
    PrintDoc pdoc = new PrintDoc(this);
    pdoc.setCharacterMargin(1);
    return mp.print(pdoc);
  }

  /**
   * add print data.
   */
  public void addPrintData(List prtData) {
    // Lines go in order: date, blank, lines added by GET_BIB_PRINT_INFO listeners, an empty entry,
    // then the title, publisher code and charges.
    milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
    milprinter.addCenteredLine(" ", prtData);
    fireIIIEvent(GET_BIB_PRINT_INFO, prtData);
    // Added directly, not through a milprinter helper, as a plain empty line.
    prtData.add("");
    milprinter.addLeftJustifiedLine("Title: " + m_TitleTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("Publisher Code: " +
                                    m_PublisherCodeTF.getText(), prtData);
    milprinter.addCenteredLine(" ", prtData);
    milprinter.addCenteredLine(" ", prtData);
    milprinter.addLeftJustifiedLine("Charges", prtData);
    milprinter.addLeftJustifiedLine(" ", prtData);
    // Amounts print the text as the fields show it, not the money-normalized strings stored in the
    // record.
    milprinter.addLeftJustifiedLine("View First Page: " +
                                    m_ViewFirstPageTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("View Subsequent Page(s): " +
                                    m_ViewSubsPageTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("View Whole Document: " +
                                    m_ViewWholeDocTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("Print First Page: " +
                                    m_PrintFirstPageTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("Print Subsequent Page(s): " +
                                    m_PrintSubsPageTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("Print Whole Document: " +
                                    m_PrintWholeDocTF.getText(), prtData);
    milprinter.addLeftJustifiedLine("Use Applet Viewer: " +
                                    (m_UseViewerCB.isSelected() ? "Yes" : "No"),
                                    prtData);
  }

  /**
   * remove all the listeners.
   */
  private void removeListeners() {
    // The documents are the ones bound by the previous setField; on the first call they are the
    // fields' default documents, and Swing ignores removing a listener that was never added.
    m_TitleTF.getDocument().removeDocumentListener(this);
    m_PublisherCodeTF.getDocument().removeDocumentListener(this);
    m_ViewFirstPageTF.removeChangeListener(this);
    m_ViewSubsPageTF.removeChangeListener(this);
    m_ViewWholeDocTF.removeChangeListener(this);
    m_PrintFirstPageTF.removeChangeListener(this);
    m_PrintSubsPageTF.removeChangeListener(this);
    m_PrintWholeDocTF.removeChangeListener(this);
    m_UseViewerCB.removeItemListener(this);
  }//removeListeners()

  /**
   * add all the listeners.
   */
  private void addListeners() {
    // Listens on the record's documents, which the text fields now hold.
    m_TitleTF.getDocument().addDocumentListener(this);
    m_PublisherCodeTF.getDocument().addDocumentListener(this);
    m_ViewFirstPageTF.addChangeListener(this);
    m_ViewSubsPageTF.addChangeListener(this);
    m_ViewWholeDocTF.addChangeListener(this);
    m_PrintFirstPageTF.addChangeListener(this);
    m_PrintSubsPageTF.addChangeListener(this);
    m_PrintWholeDocTF.addChangeListener(this);
    m_UseViewerCB.addItemListener(this);
  }//addListeners()

  /**
   * do change.
   */
  public void doChanged() {
    // The record is updated before CHANGED fires, so receivers see current amounts.
    updateField();
    fireIIIEvent(CHANGED);
  }//doChanged()

  /**
   * update the digital library bean with the text in the form.
   */
  private void updateField() {
    // Each amount document is cleared and then refilled with the field's text passed through
    // money, so the record holds money's toString form. Title, publisher code and checkbox are not
    // copied because they share the record's documents and model. The panel has no listener on
    // these amount documents, so writing them does not re-enter doChanged.
    try {
      m_Field.getViewFirstDoc().remove(0, m_Field.getViewFirstDoc().getLength());
      m_Field.getViewFirstDoc().insertString(0, new money(
          m_ViewFirstPageTF.getText()).toString(), (javax.swing.text.AttributeSet) null);
      m_Field.getViewSubsDoc().remove(0, m_Field.getViewSubsDoc().getLength());
      m_Field.getViewSubsDoc().insertString(0, new money(
          m_ViewSubsPageTF.getText()).toString(), (javax.swing.text.AttributeSet) null);
      m_Field.getViewWholeDoc().remove(0, m_Field.getViewWholeDoc().getLength());
      m_Field.getViewWholeDoc().insertString(0, new money(
          m_ViewWholeDocTF.getText()).toString(), (javax.swing.text.AttributeSet) null);
      m_Field.getPrintFirstDoc().remove(0, m_Field.getPrintFirstDoc().getLength());
      m_Field.getPrintFirstDoc().insertString(0, new money(
          m_PrintFirstPageTF.getText()).toString(), (javax.swing.text.AttributeSet) null);
      m_Field.getPrintSubsDoc().remove(0, m_Field.getPrintSubsDoc().getLength());
      m_Field.getPrintSubsDoc().insertString(0, new money(
          m_PrintSubsPageTF.getText()).toString(), (javax.swing.text.AttributeSet) null);
      m_Field.getPrintWholeDoc().remove(0, m_Field.getPrintWholeDoc().getLength());
      m_Field.getPrintWholeDoc().insertString(0, new money(
          m_PrintWholeDocTF.getText()).toString(), (javax.swing.text.AttributeSet) null);

    }
    catch (javax.swing.text.BadLocationException e) {
      // Amounts after the failing one are not written in this pass.
      log.warning(e.getMessage());
    }
  }//updateField()

  /**
   * Gives notification that an attribute or set of attributes changed.
   */
  public void changedUpdate(javax.swing.event.DocumentEvent e) {
    // Every document event, attribute changes included, rewrites all amounts and fires CHANGED; an
    // edit that removes and then inserts text fires twice.
    doChanged();
  }

  /**
   * Gives notification that there was an insert into the document.
   */
  public void insertUpdate(javax.swing.event.DocumentEvent e) {
    doChanged();
  }

  /**
   * Gives notification that a portion of the document has been removed.
   */
  public void removeUpdate(javax.swing.event.DocumentEvent e) {
    doChanged();
  }

  /**
   * handle state change for the amount fields.
   */
  public void stateChanged(ChangeEvent e) {
    // Change events from the six amount fields.
    doChanged();
  }//stateChanged

  /**
   * handle state change for the checkbox.
   */
  public void itemStateChanged(ItemEvent e) {
    // The new checked state is already in the shared model, so this only needs to fire CHANGED.
    doChanged();
  }

  /**
   * action to select the next component in the panel.
   */
  protected class FocusNextAction
      extends AbstractAction {
    /**
     * The source is the bound text field; focus moves to the next component in traversal order,
     * and a source that is not a Component is ignored.
     */
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src instanceof Component) {
        FocusManager.getCurrentManager()
            .focusNextComponent( (Component) src);
      }
    }
  }

  /**
   * action to select the previous component.
   */
  protected class FocusPreviousAction
      extends AbstractAction {
    /**
     * Same as FocusNextAction but backwards; it is reachable only through the FOCUS_PREV action
     * map key.
     */
    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src instanceof Component) {
        FocusManager.getCurrentManager()
            .focusPreviousComponent( (Component) src);
      }
    }
  }

}
