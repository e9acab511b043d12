/*
 * Holds the date filter inputs and the paging controls for a record history search, and owns one
 * RecordHistoryQuery that it changes in place. query() resets the filters and reapplies the fixed
 * type and process filters, plus a date range when a picker has a value. The paging buttons and
 * page field change the query offset and hand that same query to the Callback. The caller reports
 * each result count through updateTotal, which computes the page count, clamps the page and
 * refreshes the labels and buttons. The page is held 0-based and shown 1-based.
 */
package com.taltalix.record.history.ui;

import com.taltalix.DateTimeField;
import com.taltalix.record.history.RecordHistoryDimension;
import com.taltalix.record.history.RecordHistoryQuery;
import com.taltalix.sky.common.query.DateRange;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QueryForm {
  
  /**
   * Used both as the query's row count and to turn a page number into an offset, so the two stay
   * in step.
   */
  private static final int PAGE_SIZE = 25;
  
  private final Callback callback;
  private final RecordHistoryQuery query;
  private int total;
  /**
   * 0-based, while pageFld shows page + 1.
   */
  private int page;
  private int totalPages;
  
  private DateTimeField occurredStartChooser;
  private DateTimeField occurredEndChooser;
  private JPanel filterForm;
  private AbstractButton nextBtn;
  private AbstractButton prevBtn;
  private PageField pageFld;
  private JLabel totalPageLbl;
  private JLabel totalLbl;
  private JPanel pager;
  
  public QueryForm(Callback callback) {
    this.callback = callback;
    
    // initial query
    query = new RecordHistoryQuery();
    query.count(PAGE_SIZE);
      
    initializeComponents();
    layoutComponents();
  }
  
  protected void initializeComponents() {
    occurredStartChooser = new DateTimeField();
    occurredEndChooser = new DateTimeField();
    nextBtn = new JButton(new AbstractAction("->") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // updatePage moves the offset and notifies the callback but does not refresh the labels;
        // they change only when the caller next calls updateTotal.
        int nextPage = page + 1;
        if (nextPage < totalPages) {
          updatePage(nextPage);
        }
      }
    });
    prevBtn = new JButton(new AbstractAction("<-") {

      @Override
      public void actionPerformed(ActionEvent e) {
        if (page > 0) {
          updatePage(page-1);
        }
      }
      
    });
    pageFld = new PageField();
    totalPageLbl = new JLabel(" ");
    totalLbl = new JLabel(" ");
  }
  
  protected void layoutComponents() {
    filterForm = new JPanel(new FlowLayout(FlowLayout.LEFT));
    filterForm.add(new JLabel("Starting at:"));
    filterForm.add(occurredStartChooser);
    filterForm.add(Box.createHorizontalStrut(10));
    filterForm.add(new JLabel("Ending at:"));
    filterForm.add(occurredEndChooser);
    
    // build the paging controls
    pager = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pager.add(prevBtn);
    pager.add(new JLabel("Page"));
    pager.add(pageFld);
    pager.add(new JLabel("of"));
    pager.add(totalPageLbl);
    pager.add(new JLabel("pages"));
    pager.add(nextBtn);
    pager.add(Box.createHorizontalStrut(10));
    pager.add(totalLbl);
    pager.add(new JLabel("total requests"));
  }

  RecordHistoryQuery query() {
    // Cleared first so repeated calls do not pile up filters. The offset and count set by paging
    // are kept.
    query.clearFilters();

    query.filterBy(RecordHistoryDimension.TYPE, "varfield", "properties", "location");
    query.filterBy(RecordHistoryDimension.PROCESS, "sierra", "sda");

    // apply timestamp filters
    Calendar occurredStart = occurredStartChooser.getTimestamp().toCalendar();
    Calendar occurredEnd = occurredEndChooser.getTimestamp().toCalendar();
    // Either bound may be missing, which gives an open-ended range. When both are missing no date
    // filter is added.
    if (occurredStart != null || occurredEnd != null) {
      query.filterBy(RecordHistoryDimension.OCCURRED, DateRange.builder()
          .startingAt(occurredStart != null ? occurredStart.getTime() : null)
          .endingAt(occurredEnd != null ? occurredEnd.getTime() : null)
          .build());
    }
    return query;
  }
  
  Component filterComponent() {
    return filterForm;
  }
  
  Component pagerComponent() {
    return pager;
  }
  
  void updateTotal(int total) {
    this.total = total;
    // This is ceiling division. For example, total 51 with count 25 gives 51/25 = 2, and since
    // 2*25 = 50 < 51 the result is 3 pages. Total 0 gives 0 pages.
    totalPages = total / query.count();
    if (totalPages * query.count() < total) {
      totalPages++;
    }  
    
    // check/set bounds
    page = Math.max(0, page);
    // The current page is clamped to the last page when the total shrinks. With 0 pages it ends at
    // -1, so the field shows 0 and both buttons are disabled.
    if (page >= totalPages) {
      page = totalPages - 1;
    }
    
    refreshDisplay();
  }

  
  private void refreshDisplay() {
    totalPageLbl.setText(String.valueOf(totalPages));
    pageFld.setValue(page+1);
    // Disabling the buttons at the ends matches the range guards in their actions.
    prevBtn.setEnabled(page > 0);
    nextBtn.setEnabled(page + 1 < totalPages);
    totalLbl.setText(String.valueOf(total));
  }
  
  private void updatePage(int n) {
    page = n;
    // Offset is page times PAGE_SIZE, e.g. page 2 starts at row 50.
    query.offset(page * PAGE_SIZE);
    notifyCallbackThatQueryChanged();
  }
  
  private void notifyCallbackThatQueryChanged() {
    if (callback != null) {
      callback.queryUpdated(query);
    }
  }
  
  /**
   * Receives the shared query object itself after each page change, not a copy.
   */
  interface Callback {
    void queryUpdated(final RecordHistoryQuery query);
  }
    
  private class PageField extends JFormattedTextField {
    
    private PageField() {
      // Starting with an Integer value makes getValue return a Number, which valueAsInt relies on.
      super(1);
      setColumns(2);
      setHorizontalAlignment(JFormattedTextField.RIGHT);
    }
    
    protected int valueAsInt() {
      return ((Number) getValue()).intValue();
    }

    @Override
    public void commitEdit() throws ParseException {
      // If the parent commitEdit throws ParseException, the page is left unchanged. A parsed value
      // outside 1..totalPages is put back to the value held before the edit.
      int before = valueAsInt();
      super.commitEdit();
      int after = valueAsInt();
      if (after > 0 && after <= totalPages) {
        updatePage(after-1); // change to 0-index for page number
      } else {
        // revert
        setValue(before);
      }
    }
    
  }


}
