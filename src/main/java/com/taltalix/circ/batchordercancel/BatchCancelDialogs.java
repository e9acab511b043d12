/*
 * Builds the modal dialogs for batch order cancellation. One dialog chooses between a shared
 * reason and date or a separate one per record. Another enters a reason and date. A third is a
 * wait dialog with an indeterminate progress bar and no title-bar close button.
 * getCancellerParameters runs the choice dialog and, only for the shared option, follows with the
 * reason form. A null from either step makes the whole call return null. Per-record prompts use
 * chooseReasonAndDateForItem, which shares the form code. The form temporarily changes the static
 * datefield refresh interval and restores it before returning.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.Component;
import java.awt.Container;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Dialogs that open for batch cancel operation
 */
class BatchCancelDialogs {
  private static final milstring m_String = milstring.getInstance();
  private static final MessageKey MSG_REASON = new MessageKey("Reason");
  /**
   * The %0 placeholder is filled with the record id when the per-record form adds this line.
   */
  private static final MessageKey MSG_ORDER_RECORD = new MessageKey("Order record %0");
  // max length of the cancellation reason
  private static final int MAX_CANCELLATION_MSG_LEN = 78;

  /**
   * Only static members are used, so no instance is ever created.
   */
  private BatchCancelDialogs() {
  }

  /**
   * Records whether the user picked a single reason and date for the whole batch or one per order.
   */
  enum CancellerParametersType {
    USE_COMMON_REASON_AND_DATE,
    USE_INDIVIDUAL_REASON_AND_DATE
  }

  /**
   * reasonAndDate is filled only in the shared mode. It stays null in the individual mode, and
   * also when the panel builds these parameters itself with a null type for printing.
   */
  static class CancellerParameters {
    final CancellerParametersType parametersType;
    final OrderCanceller.OrderCancellerStrategy strategy;
    ReasonAndDate reasonAndDate;

    CancellerParameters(CancellerParametersType parametersType, OrderCanceller.OrderCancellerStrategy strategy) {
      this.parametersType = parametersType;
      this.strategy = strategy;
    }
  }

  /**
   * @return null if the user cancelled implicitly or explicitly
   */
  static CancellerParameters getCancellerParameters(Component parentComponent) {
    CancellerParameters result = null;
    CancellerParametersType parametersType = chooseOneOrMultipleReasons(parentComponent);

    if (parametersType != null) {
      // The strategy is fixed to WITHOUT_PRINT; the print path in the panel builds its parameters
      // directly and does not call this method.
      result = new CancellerParameters(parametersType, OrderCanceller.OrderCancellerStrategy.WITHOUT_PRINT);
      if (parametersType == CancellerParametersType.USE_COMMON_REASON_AND_DATE) {
        result.reasonAndDate = chooseReasonAndDate(parentComponent);

        // Backing out of the reason form discards the mode choice as well, so the caller sees the
        // same null as when the first dialog is dismissed.
        if (result.reasonAndDate == null) {
          result = null;
        }
      }
    }
    return result;
  }

  /**
   * Returns null when the dialog gives a negative index, COMMON for index 0 and INDIVIDUAL for any
   * other index; for example, 1 maps to individual reasons.
   */
  private static CancellerParametersType chooseOneOrMultipleReasons(Component parentComponent) {
    MsgBox msgbox = new MsgBox(new MessageKey(""), 3);

    Vector<String> msgs = new Vector<String>();
    msgs.add(m_String.getMessage(new MessageKey("One reason and cancel date for all orders")).value());
    msgs.add(m_String.getMessage(new MessageKey("Separate reasons and dates")).value());

    msgbox.addItemsToList(msgs, 0);
    msgbox.addMessage(new MessageKey("Would you like to enter one reason for all orders?"));
    // prevent explicit cancel
    msgbox.removeCancelButton();
    // index 0 - one reason for all orders, otherwise each record gets its own reason and date
    int dialogResult = (Integer) msgbox.showDialog(parentComponent);
    CancellerParametersType result = null;

    if (dialogResult > -1) {
      boolean isSingleReasonAndDate = (dialogResult == 0);

      if (isSingleReasonAndDate) {
        result = CancellerParametersType.USE_COMMON_REASON_AND_DATE;
      }
      else {
        result = CancellerParametersType.USE_INDIVIDUAL_REASON_AND_DATE;
      }
    }
    return result;
  }

  /**
   * Per-record form: the first line shows the record id through the %0 placeholder, and the second
   * line shows the item name as raw text, not as a message key.
   */
  static ReasonAndDate chooseReasonAndDateForItem(Component parentComponent, String itemName, String recordId) {
    return chooseReasonAndDateImpl(parentComponent, MSG_ORDER_RECORD, itemName, recordId);
  }

  private static ReasonAndDate chooseReasonAndDate(Component parentComponent) {
    // Shared form: only the "Reason" heading is shown, with no record line.
    return chooseReasonAndDateImpl(parentComponent, MSG_REASON, null, null);
  }

  /**
   * The form holds a reason field limited to 78 characters, then a labelled date field. A result
   * is returned only when the dialog reports 0; any other result gives null.
   */
  private static ReasonAndDate chooseReasonAndDateImpl(Component parentComponent, MessageKey msgLine1, String msgLine2,
                                                       String recordId) {
    MsgBox msgbox = new MsgBox(new MessageKey("Reason for Cancellation"), 9);

    if (msgLine2 == null) {
      msgbox.addMessage(msgLine1);
    }
    else {
      msgbox.addMessage(msgLine1, recordId);
      msgbox.addMessageRaw(msgLine2);
    }

    iiitextfield orderCancellationReason = new iiitextfield();
    orderCancellationReason.setMaxLength(MAX_CANCELLATION_MSG_LEN);
    orderCancellationReason.setCaretPosition(0);
    msgbox.addObjElement(orderCancellationReason);

    // add date
    msgbox.addObjElement(computil.getJLabel("&Cancel Date"));
    datefield cancellationDateField = new datefield();
    msgbox.addObjElement(cancellationDateField);
    msgbox.setInitFocusElement(orderCancellationReason);
    msgbox.setDialogType(5);
    msgbox.setMessageType(JOptionPane.PLAIN_MESSAGE);
    // secondsToRefreshDate is a static value shared by every datefield, so it is saved here and
    // restored after the dialog in both outcomes.
    int savedSecondsToRefreshDate = datefield.secondsToRefreshDate;
    // keep the date field from refreshing while the dialog is open
    datefield.secondsToRefreshDate = 2 * 60 * 60;
    int dialogResult = (Integer) msgbox.showDialog(parentComponent);
    ReasonAndDate result = null;

    if (dialogResult == 0) {
      Calendar cancellationDate = cancellationDateField.getDate();

      // An empty date field falls back to the last calendar datefield received from the server.
      if (cancellationDate == null) {
        cancellationDate = datefield.lastServerCalendar;
      }
      // The reason text is taken as entered, so an empty reason is accepted.
      result = new ReasonAndDate(orderCancellationReason.getText(), cancellationDate);
    }
    datefield.secondsToRefreshDate = savedSecondsToRefreshDate;
    return result;
  }
  /**
   * Holds the date as display text. The text is produced by a temporary datefield, and any
   * exception while formatting is swallowed, which leaves an empty string.
   */
  static class ReasonAndDate {
    public final String reason;
    public final String date;

    ReasonAndDate(String reason, Calendar calendar) {
      this.reason = reason;
      String tmpdate = "";
      datefield cancellationDate = new datefield();
      try {
        cancellationDate.setDate(calendar);
        tmpdate = cancellationDate.getText();
      }
      catch (Exception e) {
      }
      // A null text from the field is also stored as an empty string, so date is never null.
      this.date = tmpdate != null ? tmpdate : "";
    }
  }

  /**
   * milmsgbox wrapper that allows to hide the cancel button
   */
  private static class MsgBox extends milmsgbox {
    MsgBox(MessageKey titleKey, int type) {
      super(titleKey, type);
    }

    /**
     * Removes the first button whose action command is "escape" and detaches this dialog as its
     * listener. The break is required: removing from the list inside a for-each loop would throw
     * ConcurrentModificationException on the next step.
     */
    void removeCancelButton() {
      for (AbstractButton currBtn : (Vector<AbstractButton>) optButtons) {
        if ("escape".equals(currBtn.getActionCommand())) {
          currBtn.removeActionListener(this);
          optButtons.remove(currBtn);
          break;
        }
      }
    }
  }

  // removes the title pane close button from the component tree
  static void removeCloseButton(Component c) {
  
    // A button is checked but its children are not searched; other containers are searched
    // recursively through a copy of their child array, so removing a child does not disturb the
    // walk.
    if (c instanceof AbstractButton) {
      String accn = c.getAccessibleContext().getAccessibleName();
      Container p = c.getParent();
      String cname = p.getClass().getName();
  
      // The button is removed only when its accessible name is "Close" and its parent is the Mint
      // title pane; other buttons named "Close" stay.
      if ("Close".equals(accn) &
          "com.jtattoo.plaf.mint.MintTitlePane".equals(cname)) {
        c.getParent().remove(c);
      }
    }
    else if (c instanceof Container) {
      Component[] comps = ((Container) c).getComponents();
      for (Component comp : comps) {
        removeCloseButton(comp);
      }
    }
  }
  
  /**
   * Strips the title-bar close button inside isOffline, so the removal runs against the dialog's
   * root pane whenever milmsgbox calls that method.
   */
  static milmsgbox createUnclosableWaitDialog(MessageKey title, MessageKey message) {
    milmsgbox waitDialog = new milmsgbox(title, milmsgbox.PLAIN_DIALOG) {
      @Override
      public boolean isOffline() {
        BatchCancelDialogs.removeCloseButton(dialog.getRootPane());
        return super.isOffline();
      }
    };

    waitDialog.addMessage(message);

    JProgressBar progressBar = new javax.swing.JProgressBar();
    progressBar.setIndeterminate(true);
    waitDialog.addObjElement(progressBar);

    JButton button = computil.buttonBuilder().forKey(milmsgbox.Buttons.CANCEL).withoutTruncation().build();
    // The "escape" command is the one removeCancelButton looks for, and the button stays so the
    // user can still cancel the wait.
    button.setActionCommand("escape");
    waitDialog.addOptButton(button);
    return waitDialog;
  }
}
