/*
 * Wraps a PaginatedJList in a panel with a navigation bar below it (first, previous, page-number
 * field, next, last) and keeps the list's paging model, the field and the button states in step.
 * The buttons and the field's "value" property send page numbers onward. List data events, resizes
 * and showing all re-derive rows per page from the list height, then refresh the field text, page
 * count and button enabling. The bar is built during construction before setPage(1), because
 * setPage forwards to the page-number panel that createControlBar creates.
 */
package com.taltalix.paging;

import com.taltalix.computil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PaginatedListJPanel extends JPanel {
    private JButton first;
    private JButton prev;
    private JButton next;
    private JButton last;
    private PageNumbersPanel pageNumbersPanel;
    private PaginatedJList list;

    /**
     * The order matters here: add(createControlBar()) assigns pageNumbersPanel, so calling
     * setPage(1) any earlier would dereference a null panel.
     */
    public PaginatedListJPanel(PaginatedJList list) {
        this.list = list;
        setLayout(new BorderLayout());
        add(this.list, BorderLayout.CENTER);
        add(createControlBar(), BorderLayout.SOUTH);
        setPage(1);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // updateParamenters runs the rows-per-page computation again; that second call
                // returns early when the value has not changed since the first one.
                updateRowsPerPage();
                updateParamenters();
                setPage(list.getModel().getCurrentPage());
            }

            public void componentShown(ComponentEvent e) {
                updateRowsPerPage();
                updateParamenters();
                setPage(list.getModel().getCurrentPage());
            }
        });
    }

    private JPanel createControlBar() {
        pageNumbersPanel = new PageNumbersPanel(list.getModel().getLastPageNumber());
        // Fires when the field commits a value. A null value is treated as page 1. After
        // model.setPage, the field text is rewritten from the model, so it shows whatever page the
        // model settled on rather than the raw entry.
        pageNumbersPanel.getPageNumberTextField().addPropertyChangeListener("value", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                pageNumbersPanel.getPageNumberTextField().transferFocus();
                PaginatedModel model = list.getModel();
                Object newValue = e.getNewValue();
                int value = 1;
                if (newValue != null) {
                    value = ((Number) e.getNewValue()).intValue();
                }
                model.setPage(value);
                updateNumberTextFieldValue(model.getCurrentPage());
                updateButtonsVisibility();
            }
        });
        first = computil.getJButton(" << ");
        first.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(1);
            }
        });
        first.setFocusable(false);
        prev = computil.getJButton(" < ");
        prev.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The neighbour page goes through the model's verifyPage, so the model decides
                // which page is actually accepted.
                setPage(list.getModel().verifyPage(list.getModel().getCurrentPage() - 1));
            }
        });
        prev.setFocusable(false);
        next = computil.getJButton(" > ");
        next.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(list.getModel().verifyPage(list.getModel().getCurrentPage() + 1));
            }
        });
        next.setFocusable(false);
        last = computil.getJButton(" >> ");
        last.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(list.getModel().getLastPageNumber());
            }
        });
        last.setFocusable(false);

        // Any change to the model's data refreshes the field text, rows per page, page count and
        // buttons.
        list.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                updateParamenters();
            }

            public void intervalRemoved(ListDataEvent e) {
                updateParamenters();
            }

            public void contentsChanged(ListDataEvent e) {
                updateParamenters();
            }
        });
        // Each control gets gridx RELATIVE on row 0, so they line up left to right in add order,
        // with 20-pixel gaps on both sides of the page-number panel.
        JPanel bar = new JPanel(new GridBagLayout());
        bar.add(first, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 4), 0, 0));
        bar.add(prev, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 4, 5, 0), 0, 0));
        bar.add(pageNumbersPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 20, 5, 20), 0, 0));
        bar.add(next, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 4), 0, 0));
        bar.add(last, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 4, 5, 5), 0, 0));
        return bar;
    }

    /**
     * Only forwards to the page-number panel; the list model is not touched directly here.
     */
    public void setPage(int page) {
        pageNumbersPanel.setPage(page);
    }

    private void updateAmountOfPages() {
        int lastPageNumber = list.getModel().getLastPageNumber();
        pageNumbersPanel.setAmountOfPages(lastPageNumber);
    }

    /**
     * With a single page everything is disabled. Otherwise the back buttons need current > 1 and
     * the forward buttons need current < count. Example: page 3 of 3 enables first and prev and
     * disables next and last. The count is read from the panel, not the model, so
     * updateAmountOfPages has to run before this.
     */
    private void updateButtonsVisibility() {
        int currentPage = list.getModel().getCurrentPage();
        int amountOfPages = pageNumbersPanel.getAmountOfPages();
        boolean enabled = 1 != amountOfPages;
        boolean canGoFrw = currentPage < amountOfPages;
        boolean canGoBck = currentPage > 1;
        first.setEnabled(enabled && canGoBck);
        prev.setEnabled(enabled && canGoBck);
        pageNumbersPanel.setEnabled(enabled);
        next.setEnabled(enabled && canGoFrw);
        last.setEnabled(enabled && canGoFrw);
    }
    /**
     * Rows per page is the list height divided by the first cell's height using integer division:
     * a 205-pixel list with 20-pixel rows gives 10. With no first cell (an empty list) nothing
     * changes. When the result is 0, as with a list shorter than one row, the visible row count is
     * used instead.
     */
    private void updateRowsPerPage() {
        Rectangle firstCell = list.getCellBounds(0, 0);
        if (firstCell == null) {
            return;
        }
        int rowHeight = firstCell.height;
        int listHeight = list.getHeight();
        int currentRowsPerPage = list.getModel().getRowsPerPage();
        int rowsPerPage = listHeight / rowHeight;
        if (currentRowsPerPage == rowsPerPage) {
            return;
        }
        int visible = list.getVisibleRowCount();
        list.getModel().setRowsPerPage(rowsPerPage > 0 ? rowsPerPage : visible);
    }

    private void updateNumberTextFieldValue(int currentPage) {
        pageNumbersPanel.getPageNumberTextField().setText(String.valueOf(currentPage));
    }

    /**
     * The order matters because updateButtonsVisibility reads the page count that
     * updateAmountOfPages has just pushed into the panel.
     */
    private void updateParamenters() {
        updateNumberTextFieldValue(list.getModel().getCurrentPage());
        updateRowsPerPage();
        updateAmountOfPages();
        updateButtonsVisibility();
    }
}
