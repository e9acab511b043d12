/*
 * Builds the list of review files for a combo box, keeping only complete files of order records,
 * while a progress dialog without a close button is shown. The ProgressDialog task calls
 * doInBackground and stores its list in result. start shows the dialog and then passes result to
 * the listener as the source of a READY_COMMAND event.
 */
package com.taltalix.circ.batchordercancel;

import com.taltalix.AppContext;
import com.taltalix.ProgressDialog;
import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.record2.RecordType;
import com.taltalix.resources.MessageKey;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

class ReviewFilesLoaderTask {

  static final String READY_COMMAND = "comboDataReady";
  private static final milstring milString = milstring.getInstance();
  private static final String EMPTY_NAME_PLACEHOLDER =
      milString.getMessage(new MessageKey("empty name")).value();

  private final ActionListener listener;
  /**
   * Set by the task's doTask and read by start after the dialog's getValue call.
   */
  private List<ReviewFileComboHolder> result;
  

  ReviewFilesLoaderTask(ActionListener listener) {
    this.listener = listener;
  }

  private final ProgressDialog.Task task = new ProgressDialog.Task() {
    @Override
    public int getMaximumValue() {
      return 10;
    }

    @Override
    public Component getComponent() {
      return computil.getJLabel("Please wait ...");
    }

    @Override
    public void doTask() {
      // Stores into the outer field because doTask returns nothing.
      result = ReviewFilesLoaderTask.this.doInBackground();
    }
  };

  public void start(Frame topLevelFrame) {
    ProgressDialog waitDialog = new ProgressDialog(topLevelFrame, "Loading review files list", false);
    waitDialog.setIndeterminate(true);
    waitDialog.setTask(task);
    waitDialog.pack();
    BatchCancelDialogs.removeCloseButton(waitDialog);
    waitDialog.getValue();
    if (AppContext.isWebSkin()) {
      AppContext.refreshBrowser();
    }
    listener.actionPerformed(new ActionEvent(result, 0, READY_COMMAND));
  }


  public List<ReviewFileComboHolder> doInBackground() {
    final List<ReviewFileComboHolder> reviewFileList = new ArrayList<ReviewFileComboHolder>();
    for (ReviewFile reviewFile : ReviewFileServiceMethods.allFiles()) {
      // orNull turns an absent record type into null, which never equals ORDER, so such files are
      // left out.
      if (RecordType.ORDER.equals(reviewFile.recordType().orNull())
          && ReviewFile.Status.COMPLETE.equals(reviewFile.status())) {
        reviewFileList.add(new ReviewFileComboHolder(reviewFile));
      }
    }
    return reviewFileList;
  }


  /**
   * Wraps a review file so the combo box shows its name, while the file itself stays reachable
   * through the field.
   */
  static class ReviewFileComboHolder {
    final ReviewFile reviewFile;


    ReviewFileComboHolder(ReviewFile reviewFile) {
      this.reviewFile = reviewFile;
    }


    @Override
    public String toString() {
      // A file whose name is absent is shown with the localized "empty name" text.
      return reviewFile.name().or(EMPTY_NAME_PLACEHOLDER);
    }
  }

}
