/*
 * A popup that edits one fixed field of a record. It uses either a single-field editor card or a
 * combined table card for fields that can hold several values. Both cards sit in a card panel.
 * doEdit picks the card, wraps this panel in a dialog owned by the parent's window and reads
 * m_bEditValue once show() returns; clear() then detaches the button listeners. In automated mode,
 * startAutomatedEdit walks an iterator of field numbers: each OK leaves the dialog open and fires
 * recordDataChanged, and AutoEditListener loads the next field through setField until the iterator
 * runs out. For two field numbers an alternate-currency combo drives the money formatter and the
 * OK handler.
 */
package com.taltalix;

import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.common.Constants;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.sierraweb.ui.FieldEditor;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.sierraweb.ui.SWFixFieldContent;
import com.taltalix.sierraweb.ui.SWRecordEditorFixField;
import com.taltalix.sierraweb.ui.SelectedOnPaint;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.CopiesField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.undo.AbstractUndoableEdit;

public class fixfldpopupeditor extends iiipanel implements ActionListener
{
  /**
   * Card names. setField and doEdit compare them with ==, which works only because both card
   * builders return these very constants.
   */
  private static final String EDIT = "edit";
  private static final String MULTI = "multi";

  private CardPanel m_cardPanel;
  private Component m_Parent;
  private combinedmultifldeditor m_MultiEditor;
  private String m_sOkBtnText, m_sCancelBtnText;
  private JLabel m_AltCurrencyLabel;
  private combobox m_AltCurrencyBox;
  private JLabel m_FieldLabel;
  private FieldEditor m_FieldEditor;
  private iiidialog m_Dialog;
  /**
   * Recomputed by isAltcurrencyFld for each single-field edit; it controls the currency row's
   * visibility and whether setupAltCurrency does anything.
   */
  private boolean m_bCanUseAltCurrency = false;
  /**
   * Result of an edit: OK handlers set it true, Cancel sets it false, and doEdit/doMultiFldEdit
   * return it after the dialog closes.
   */
  private boolean m_bEditValue;
  private JButton m_OKBtn;
  private JButton m_CancelBtn;
  /**
   * Kept so clear() and the multi-editor setup can later remove exactly these listeners from their
   * buttons.
   */
  private ActionListener m_OKAction, m_CancelAction;
  /**
   * When true, OK handlers keep the dialog open so the next field can be loaded into it.
   */
  private boolean m_bAutomatedEdit = false;
  /**
   * Built once and reused; getEditComponent empties and refills it on every call.
   */
  private iiipanel m_EditPanel;
  private static final int m_nDialogMinWidth = 200;

  public fixfldpopupeditor(Component c)
  {
    super(new BorderLayout());
    m_Parent = c;
    m_sOkBtnText = "&OK";
    m_sCancelBtnText = "&Cancel";
    if (AppContext.isWebSkin())
    {
      m_FieldEditor = new SWFieldEditor();
      ((SWFieldEditor) m_FieldEditor).setAllowPopupMenu(true);
    }
    else
      m_FieldEditor = new FieldEditorPane();
    // Lets the editor's "submit" and "cancel" actions press the OK and Cancel buttons through
    // actionPerformed.
    m_FieldEditor.addActionListener(this);

    // The preferred size follows only the visible card, so pack() sizes the dialog to the current
    // editor rather than the largest card.
    m_cardPanel = new CardPanel()
    {
      public Dimension getPreferredSize()
      {
        Component c = getVisibleCard();
        return (c != null ? c.getPreferredSize() : super.getPreferredSize());
      }
    };
    add(m_cardPanel, BorderLayout.CENTER);
    // Resets the shared timeout flag, which doEdit checks after its dialog closes to force a false
    // result.
    TimedOut.setSessionHasTimedOut(false);
  }

  protected EventListenerList listenerList = new EventListenerList();

  public void setOkButtonText(String s)
  {
    m_sOkBtnText = s;
  }

  public void setCancelButtonText(String sText)
  {
    m_sCancelBtnText = sText;
  }

  public void setAutomatedEdit(boolean b)
  {
    m_bAutomatedEdit = b;
  }

  /**
   * Disposing the dialog lets the show() call inside doEdit return, ending the automated chain.
   */
  public void endAutomatedEdit()
  {
    setAutomatedEdit(false);
    if (m_Dialog != null)
      m_Dialog.dispose();
  }

  /**
   * The iterator must hold at least one field number, because next() is called unconditionally.
   * The listener is registered before doEdit so each OK press advances to the next field. The
   * return value is that of the single doEdit call covering the whole chain.
   */
  public boolean startAutomatedEdit(RecordDocument doc,
    Iterator fixnums)
  {
    setAutomatedEdit(true);
    setOkButtonText("&Next");
    setCancelButtonText("&Cancel New Record Creation");
    String first = (String)fixnums.next();
    editorlistener el = new AutoEditListener(doc, fixnums, first);
    addEditorListener(el);
    FixField firstFld =
      FieldUtils.getFixField(doc, FieldSpecFactory.getFix(first));
    boolean success = doEdit(firstFld);
    removeEditorListener(el);
    setAutomatedEdit(false);
    return success;
  }

  private class AutoEditListener implements editorlistener
  {
    private RecordDocument doc;
    private Iterator fixnums;
    /**
     * True while no multi field has been shown; it lets the first multi number in the sequence be
     * edited.
     */
    private boolean nonMulti;

    private AutoEditListener(RecordDocument doc,
      Iterator fixnums, String first)
    {
      this.doc = doc;
      this.fixnums = fixnums;
      nonMulti = !isMulti(first);
    }

    /**
     * Numbers "12" and "02" always count as multi, and "05" counts only when the document already
     * contains multi data.
     */
    private boolean isMulti(String sFixnum)
    {
      return "12".equals(sFixnum) || "02".equals(sFixnum)
        || ("05".equals(sFixnum)
        && FieldUtils.containsMulti(doc));
    }

    /**
     * Runs after each OK. A multi number is shown only if no multi field has been shown yet or it
     * is the last one; otherwise it is skipped. Example: starting at a plain field with
     * "02","12","30" left, the first OK shows "02" and clears nonMulti. The next OK skips "12" and
     * shows "30". The hasNext check inside the loop keeps the following next() call from running
     * past the end.
     */
    public void recordDataChanged()
    {
      if (fixnums.hasNext())
      {
        String nextFixnum;
        for (nextFixnum = (String)fixnums.next();
             isMulti(nextFixnum);
             nextFixnum = (String)fixnums.next())
          if (nonMulti || !fixnums.hasNext())
          {
            nonMulti = false;
            break;
          }
        FixField nextFld = FieldUtils.getFixField(doc,
          FieldSpecFactory.getFix(nextFixnum));
        fixfldpopupeditor.this.setField(nextFld);
        if (AppContext.isWebSkin())
          selectLater();
      }
      else
        endAutomatedEdit();
    }
  }

  /**
   * Builds the combined editor lazily and adds it to the cards once. It loads the record type's
   * location field, plus the fund field "12" when the document has one. It then installs fresh OK
   * and Cancel handlers, removing the previous Cancel handler first so repeated automated steps do
   * not stack listeners.
   */
  private String getMultiFldEditComponent(FixField ffld)
  {
    if (m_MultiEditor == null)
    {
      m_MultiEditor = new combinedmultifldeditor();
      m_cardPanel.add(MULTI, m_MultiEditor);
    }
    RecordDocument doc = ffld.getRecordDocument();
    if (doc != null)
    {
      String sLocFixnum = Constants.getLocationFld(
        doc.getRecordType());
      FixField locationFld =
        FieldUtils.getFixField(doc,
        FieldSpecFactory.getFix(sLocFixnum));
      FixField fundFld = FieldUtils.getFixField(doc,
        FieldSpecFactory.getFix("12"));
      if (fundFld == null)
        m_MultiEditor.setField(locationFld);
      else
        m_MultiEditor.setFields(locationFld, fundFld);
      m_MultiEditor.setEnableNone(false);
      m_MultiEditor.startPanel();
      m_MultiEditor.startEditingOnTable();
    }

    m_MultiEditor.setOKBtnText(m_sOkBtnText);
    m_MultiEditor.setCancelBtnText(m_sCancelBtnText);
    m_MultiEditor.enableButtons();

    // The empty trailing row is removed and cell editing is stopped before updateData, so the
    // value still being typed into the table is included.
    m_OKAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (!m_MultiEditor.isLastRowFilled())
          m_MultiEditor.removeEmptyRow();
        m_MultiEditor.getTable().stopEditing();
        m_MultiEditor.updateData();
        m_Parent.repaint();
        m_bEditValue = true;
        if (!m_bAutomatedEdit)
          m_Dialog.dispose();
        // Copied because fireRecordDataChanged may reach endAutomatedEdit, which clears
        // m_bAutomatedEdit; the copy keeps the later checks tied to the mode at click time.
        boolean bAutomatedEdit = m_bAutomatedEdit;
        FixField fundField = m_MultiEditor.getFundField();
        if (bAutomatedEdit && FinanceUtil.isFinanceField(fundField))
        {
          AbstractRecordDocument doc = (AbstractRecordDocument)
            fundField.getRecordDocument();
          FinanceUtil.updateFinanceFields(m_Parent, doc);
        }
        fireRecordDataChanged();
        if ((!bAutomatedEdit) && (m_Dialog != null))
          m_Dialog.dispose();
      }
    };
    m_MultiEditor.setOKActionListener(m_OKAction);
    JButton cancelBtn = m_MultiEditor.getCancelButton();
    if (m_CancelAction != null)
      cancelBtn.removeActionListener(m_CancelAction);
    m_CancelAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_bEditValue = false;
        m_Dialog.dispose();
      }
    };
    cancelBtn.addActionListener(m_CancelAction);
    return MULTI;
  }

  /**
   * Returns false without showing anything when the parent's window is neither a Frame nor a
   * JDialog.
   */
  public boolean doMultiFldEdit(FixField ffld)
  {
    String panelName = getMultiFldEditComponent(ffld);
    Component c = SwingUtilities.getWindowAncestor(m_Parent);
    if (c instanceof java.awt.Frame)
      m_Dialog = new iiidialog(this,
        (java.awt.Frame)c, true);
    else if (c instanceof JDialog)
      m_Dialog = new iiidialog((JDialog)c, this, "", true);
    else
      return false;
    m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // The close box is routed through the Cancel button, so closing the window follows the same
    // path as Cancel. Focus is moved off the table first.
    m_Dialog.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          if (m_MultiEditor != null)
          {
            FocusManager focusManager =
              FocusManager.getCurrentManager();
            if (focusManager != null)
              focusManager.focusNextComponent(m_MultiEditor.getTable());
            m_MultiEditor.getCancelButton().doClick();
          }
        }
      });
    m_Dialog.setTitle(
      milstring.getInstance().getString("Edit Data"));
    m_cardPanel.showCard(panelName);
    m_Dialog.pack();
    m_Dialog.setResizable(true);
    m_Dialog.show();

    // clear() detaches the listeners and discards the editor, so the next multi edit builds a
    // fresh editor.
    boolean bRet = (m_MultiEditor != null) && m_bEditValue;
    clear();
    return bRet;
  }

  /**
   * Detaches the OK and Cancel handlers from whichever card was used, discards the multi editor
   * and drops the dialog. The single-field panel is kept for reuse.
   */
  private void clear()
  {
    if (m_MultiEditor != null)
    {
      m_MultiEditor.removeOKActionListener();
      m_MultiEditor.getCancelButton().removeActionListener(
        m_CancelAction);
      m_MultiEditor.cleanup();
      m_cardPanel.remove(m_MultiEditor);
      m_MultiEditor = null;
    }
    if (m_OKBtn != null)
    {
      m_OKBtn.removeActionListener(m_OKAction);
      m_OKBtn = null;
    }
    m_OKAction = null;
    if (m_CancelBtn != null)
    {
      m_CancelBtn.removeActionListener(m_CancelAction);
      m_CancelBtn = null;
    }
    m_CancelAction = null;
    m_Dialog = null;
  }

  public void selectAllInEditor()
  {
    m_FieldEditor.selectAllForOverwrite();
  }

  /**
   * Used to switch fields while a dialog is already open. Without a dialog it builds the card but
   * does not show or resize anything.
   */
  public void setField(FixField ffld)
  {
    String panelName = null;
    if (ffld != null)
    {
      if (FieldUtils.canBeMulti(ffld))
        panelName = getMultiFldEditComponent(ffld);
      else
        panelName = getEditComponent(ffld);
    }
    if ((panelName != null) && (m_Dialog != null))
    {
      m_cardPanel.showCard(panelName);

      // Identity comparison with the constant returned by getMultiFldEditComponent.
      if (panelName == MULTI)
        m_MultiEditor.requestFocus();
      else
        m_FieldEditor.asComponent().requestFocus();
      // The minimum-width adjustment applies only to the single-field card.
      ensureDialogSize(panelName == EDIT);
      selectAllInEditor();
    }
  }

  /**
   * Multi-capable fields, and copies fields in a document that contains multi data, go to the
   * table editor. Every other field gets the single-field editor.
   */
  public boolean doEdit(FixField ffld)
  {
    if (FieldUtils.canBeMulti(ffld) || (ffld instanceof CopiesField
      && FieldUtils.containsMulti(ffld.getRecordDocument())))
      return doMultiFldEdit(ffld);
    else
    {
      String panelName = getEditComponent(ffld);

      Component c = SwingUtilities.getWindowAncestor(m_Parent);
      if (c instanceof java.awt.Frame)
        m_Dialog = new iiidialog(this, (java.awt.Frame)c, true);
      else if (c instanceof JDialog)
        m_Dialog = new iiidialog((JDialog)c, this, "", true);
      else
        return false;
      m_Dialog.setTitle(
        milstring.getInstance().getString("Edit Data"));
      m_cardPanel.showCard(panelName);
      m_Dialog.pack();
      m_FieldEditor.selectAllForOverwrite();
      m_Dialog.setResizable(true);
      ensureDialogSize(panelName == EDIT);
      if (AppContext.isWebSkin())
        selectLater();
      else
        m_FieldEditor.asComponent().requestFocusInWindow();
      // Reset just before showing, so closing the dialog without OK returns false.
      m_bEditValue = false;
      m_Dialog.show();

      clear();
      // A session timeout during the edit overrides any OK, and the flag is cleared for the next
      // edit.
      if (TimedOut.sessionHasTimedOut())
      {
        TimedOut.setSessionHasTimedOut(false);
        m_bEditValue = false;
      }
      return m_bEditValue;
    }
  }

  /**
   * Two nested invokeLater calls put the work behind events already queued and behind the events
   * those queue, so it runs after the dialog has settled. It then focuses the editor and, for the
   * web-skin editor, asks the current field's text component to select its contents on paint. Each
   * missing piece along that chain ends the work early.
   */
  private void selectLater()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            m_FieldEditor.asComponent().requestFocusInWindow();
            if (!(m_FieldEditor instanceof SWFieldEditor))
              return;
            Map<RecordElement, SWRecordEditorFixField> fixFields =
              ((SWFieldEditor)m_FieldEditor).getFixFields();
            if (fixFields == null)
              return;
            SWRecordEditorFixField editorFixField
              = fixFields.get(m_FieldEditor.getField());
            if (editorFixField == null)
              return;
            SWFixFieldContent contentComponent
              = editorFixField.getContentComponent();
            if (contentComponent == null)
              return;
            JComponent jComponent = contentComponent.asComponent();
            if (jComponent instanceof SelectedOnPaint)
            {
              SelectedOnPaint text = (SelectedOnPaint)jComponent;
              text.selectOnPaint(2);
            }
          }
        });
      }
    });
  }

  private String getEditComponent(FixField ffld)
  {
    m_FieldEditor.setField(ffld);
    // Captured before setupAltCurrency, which may overwrite the field data from the 'x' variable
    // field.
    String sOrigValue = ffld.getContent();

    m_bCanUseAltCurrency = isAltcurrencyFld(ffld);
    alternatecurrencyselector acs = new alternatecurrencyselector();

    // Cleared and rebuilt on every call, so labels, buttons and listeners from the previous field
    // do not linger.
    if (m_EditPanel == null)
      m_EditPanel = new iiipanel(new BorderLayout());
    else
      m_EditPanel.removeAll();

    JPanel p = new JPanel(new GridBagLayout());

    // The currency row is built every time and simply hidden when the field does not allow an
    // alternate currency.
    m_AltCurrencyLabel = computil.getJLabel("Currency");
    m_AltCurrencyBox
      = alternatecurrencyselector.getAltCurrencyComboBox(true);
    setupAltCurrency(m_AltCurrencyBox);

    p.add(m_AltCurrencyLabel,
      new iiigbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets(2, 0, 3, 3), 0, 0));
    p.add(m_AltCurrencyBox,
      new iiigbc(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
      GridBagConstraints.NONE, new Insets(2, 0, 3, 3), 0, 0));
    m_FieldLabel = new JLabel(ffld.getLabel());
    p.add(m_FieldLabel,
      new iiigbc(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
      GridBagConstraints.NONE, new Insets(2, 0, 3, 3), 0, 0));
    JScrollPane sp;
    sp = new JScrollPane(m_FieldEditor.asComponent(),
       ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Only the editor cell has weight, so it takes all extra space. Its scroll pane never shows
    // scrollbars.
    p.add(sp,
      new iiigbc(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
      GridBagConstraints.BOTH, new Insets(0, 3, 3, 0), 0, 0));
    p.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    m_EditPanel.add(p, BorderLayout.CENTER);

    m_AltCurrencyLabel.setVisible(m_bCanUseAltCurrency);
    m_AltCurrencyBox.setVisible(m_bCanUseAltCurrency);
    m_FieldLabel.setText(ffld.getLabel());

    m_OKBtn = computil.getJButton(m_sOkBtnText);
    m_CancelBtn = computil.getJButton(m_sCancelBtnText);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(m_OKBtn);
    buttonPanel.add(m_CancelBtn);

    m_EditPanel.add(buttonPanel, BorderLayout.SOUTH);

    m_OKAction = new SubmitHandler(ffld, sOrigValue, acs,
      m_AltCurrencyBox);
    m_OKBtn.addActionListener(m_OKAction);
    m_CancelAction = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_bEditValue = false;
        m_Dialog.dispose();
      }
    };
    m_CancelBtn.addActionListener(m_CancelAction);

    // Adding under the same name again keeps the EDIT card pointing at this panel.
    m_cardPanel.add(EDIT, m_EditPanel);

    return EDIT;
  }

  /**
   * Sets the height to the preferred height. For the single-field card narrower than 200 pixels,
   * it widens the editor by the shortfall. Example: editor 100 and label 50 give 100 + 50 + 12 =
   * 162, so the diff is 38, the editor becomes 138 wide and the dialog 200. The 12 matches the
   * label's right inset 3, the scroll pane's left inset 3 and the panel's 3-pixel border on each
   * side.
   */
  private void ensureDialogSize(boolean bIsEditComponent)
  {
    m_Dialog.pack();
    Dimension size = m_Dialog.getSize();
    size.height = m_Dialog.getPreferredSize().height;
    if (bIsEditComponent && (size.width < m_nDialogMinWidth))
    {
      Dimension edDim = m_FieldEditor.asComponent().getSize();
      Dimension labDim = m_FieldLabel.getSize();
      int diff = (edDim.width + labDim.width + 12 < m_nDialogMinWidth
                  ? m_nDialogMinWidth - edDim.width - labDim.width - 12 : 0);
      if (diff > 0)
        edDim.width += diff;
      m_FieldEditor.asComponent().setPreferredSize(edDim);
      m_FieldEditor.asComponent().invalidate();
      m_FieldEditor.asComponent().repaint();
      size.width = m_nDialogMinWidth;
      m_Dialog.setSize(size);
      m_Dialog.invalidate();
      m_Dialog.repaint();
      m_Dialog.pack();
    }
    else
      m_Dialog.setSize(size);
  }

  public void addEditorListener(editorlistener l)
  {
    listenerList.add(editorlistener.class, l);
  }

  public void removeEditorListener(editorlistener l)
  {
    listenerList.remove(editorlistener.class, l);
  }

  /**
   * Walks the array from the end, so the most recently added listener is notified first.
   */
  private void fireRecordDataChanged()
  {
    Object[] listeners = listenerList.getListenerList();
    // Each listener occupies two elements - the first is the listener
    // class and the second is the listener instance
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == editorlistener.class)
        ((editorlistener)listeners[i + 1]).recordDataChanged();
    }
  }

  /**
   * A null command counts as submit, and unknown commands are ignored. The buttons exist only
   * after getEditComponent, so on the multi card these commands do nothing.
   */
  public void actionPerformed(ActionEvent e)
  {
    String sCommand = e.getActionCommand();
    if (sCommand == null || sCommand.equals("submit"))
    {
      if (m_OKBtn != null)
        m_OKBtn.doClick();
    }
    else if (sCommand.equals("cancel"))
    {
      if (m_CancelBtn != null)
        m_CancelBtn.doClick();
    }
  }

  /**
   * After this the instance can no longer edit, since the field editor is gone.
   */
  public void prepareForGc()
  {
    if (m_FieldEditor != null)
    {
      m_FieldEditor.removeActionListener(this);
      m_FieldEditor.setField(null);
      m_FieldEditor = null;
    }
    if (m_EditPanel != null)
    {
      m_EditPanel.removeAll();
      m_EditPanel = null;
    }
  }

  /**
   * True only when the want_cur_conversion option is on and the field number is "10" or "34".
   */
  public static boolean isAltcurrencyFld(FixField ffld)
  {
    String sFixnum = ffld.getFixnumStr();
    return (EOFactory.getEOBoolean("want_cur_conversion", false)
      && (sFixnum.equals("10") || sFixnum.equals("34")));
  }

  /**
   * Does nothing unless alternate currency is allowed. If the 'x' variable field carries a code
   * plus an amount, it selects that code, installs its formatter and writes the parsed amount into
   * the field. Otherwise it selects "Local Currency" with no formatter.
   */
  private void setupAltCurrency(combobox cb)
  {
    if (!m_bCanUseAltCurrency)
      return;
    FixField ffld = (FixField)m_FieldEditor.getField();
    RecordDocument doc = m_FieldEditor.getTargetDocument();
    boolean usingAltCurrency = false;
    VarField xfld = FieldUtils.getVarField(doc,
      FieldSpecFactory.getVar('x'));
    if (xfld != null)
    {
      String sAltCurr = xfld.getContent();
      // the currency code is the leading three characters
      int nIndex = 3;
      // The field is used only when it holds more than the three-character code, e.g. "XYZ12.50"
      // gives code "XYZ". The rest after the code is then parsed as the amount.
      if (sAltCurr.length() > nIndex)
      {
        String sCode = sAltCurr.substring(0, nIndex);
        cb.setCode(sCode);
        MoneyFormatter fmt = forcurinfo.getMoneyFormatter(sCode);
        m_FieldEditor.setMoneyFormatter(fmt);
        FieldUtils.setData(ffld,
          new money(MoneyFormatter.parse(sAltCurr.substring(nIndex))));
        ffld = (FixField)m_FieldEditor.getField();
        usingAltCurrency = true;
      }
    }
    if (!usingAltCurrency)
    {
      cb.setCode("Local Currency");
      m_FieldEditor.setMoneyFormatter(null);
    }
    // A combo item such as "ABC Some name" yields code "ABC"; "Local Currency" clears the
    // formatter. The text is reselected so the next keystroke overwrites it.
    cb.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        String item = ((combobox)e.getSource()).getText();
        MoneyFormatter fmt = null;
        if (!item.equals("Local Currency"))
        {
          String code = item;
          int i = code.indexOf(" ");
          if (i > -1)
            code = code.substring(0, i);
          fmt = forcurinfo.getMoneyFormatter(code);
        }
        m_FieldEditor.setMoneyFormatter(fmt);
        selectAllInEditor();
      }
    });
  }

  /**
   * OK handler for the single-field card; it also sets the result and notifies listeners.
   */
  private class SubmitHandler implements ActionListener
  {
    private FixField ffld;
    private String sOrigValue;
    private alternatecurrencyselector acs;
    private combobox cb;

    private SubmitHandler(FixField ffld, String sOrigValue,
      alternatecurrencyselector acs, combobox cb)
    {
      this.ffld = ffld;
      this.sOrigValue = sOrigValue;
      this.acs = acs;
      this.cb = cb;
    }

    public void actionPerformed(ActionEvent e)
    {
      if (!m_bAutomatedEdit)
        m_Dialog.dispose();
      else
        m_FieldEditor.asComponent().requestFocus();
      // Read from the editor rather than the constructor argument. The finance branch separately
      // looks up the document's own field, so both values reach updateFinanceFields.
      FixField ffld = (FixField)m_FieldEditor.getField();
      RecordDocument doc = m_FieldEditor.getTargetDocument();
      doc.getRecordID();

      AbstractUndoableEdit undoEdit = null;
      // Field "10" is a money amount. It is sent with the selected currency to FinanceUtil instead
      // of being written back by m_FieldEditor.update().
      if (ffld.getFixnumStr().equals("10"))
      {
        money value = (money)FieldUtils.getData(ffld);
        currency cur;
        String altCurrencyCode = null;
        String altCurrencyItem = cb.getCode();
        // Any item containing "Local Currency" maps to a default currency. Otherwise the code is
        // the text before the first space, or the whole item when it has no space or is at most
        // three characters long.
        if (altCurrencyItem.indexOf("Local Currency") < 0)
        {
          // When the item has a space and is longer than three characters, everything before the
          // first space is taken as the code.
          if (altCurrencyItem.indexOf(" ") > -1
            && altCurrencyItem.length() > 3)
          {
            altCurrencyCode = altCurrencyItem.
              substring(0, altCurrencyItem.indexOf(" "));
          }
          else
          {
            altCurrencyCode = altCurrencyItem;
          }
          cur = forcurinfo.getInstance().getCurrency(altCurrencyCode);
        }
        else
          cur = new currency();
        // Only in automated mode does FinanceUtil get the parent component and a true flag.
        if (m_bAutomatedEdit)
          FinanceUtil.changeEpriceWithForeignAmount(
            m_Parent, (AbstractRecordDocument)doc, value, cur, true);
        else
          FinanceUtil.changeEpriceWithForeignAmount(
            null, (AbstractRecordDocument)doc, value, cur, false);
      }
      else if (m_bAutomatedEdit && FinanceUtil.isFinanceField(ffld))
      {
        FixField origField = FieldUtils.getFixField(doc,
          FieldSpecFactory.getFix(ffld.getFixnumStr()));
        FinanceUtil.updateFinanceFields(m_Parent, origField,
          ffld.getContent(), origField.getContent());
      }
      else
        m_FieldEditor.update();
      m_Parent.repaint();
      // Set before notifying, so a listener that ends the automated chain leaves the result true.
      m_bEditValue = true;
      fireRecordDataChanged();
    }
  }
}
