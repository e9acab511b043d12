package com.taltalix.paging;

import com.taltalix.computil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

/**
 * A panel that plugs into a {@link PaginatedTableModel} providing a series of
 * navigation buttons allowing the user to move around in the pages that compose
 * the model's data.
 * <p>
 * This panel has a number of JButtons for first, back, forward and last action,
 * a field for typing the page to display and a list of page numbers that can be
 * selected to display the page on that number. In addition to that it also has
 * a JComboBox that will allow the user to choose the number of rows to be
 * displayed per page.
 * </p>
 */
@SuppressWarnings("serial")
public class PagingPanel extends JPanel {

    /**
     * The logger for this class.
     */
    private static final Logger LOG = Logger.getLogger(PagingPanel.class);

    // The navigation buttons.
    private JButton firstPageButton = computil.getJButton(" << ");
    private JButton leftPageButton;
    private PageNumbersPanel pageNumbersPanel;
    private JButton rightPageButton;
    private JButton lastPageButton;
    private JLabel rowsPerPageLabel;
    private JComboBox rowsPerPageList;
    private PaginatedTableModel currentModel;
    private TableModelListener modelListener;
    private PropertyChangeListener pageValueListener;
    private ItemListener rowsPerPageListener;

    /**
     * Creates a new paging panel, linking it to the given table model.
     * 
     * @param model A paginated table model.
     */
    public PagingPanel(PaginatedTableModel model) {
        // The no-argument constructor builds and lays out the child components; setModel must run
        // after it because it attaches listeners to those components.
        this();
        setModel(model);
    }

    /**
     * Creates a new paging panel, though its set model still needs to be called
     * before it can be considered ready to be used.
     */
    @SuppressWarnings("unchecked")
    public PagingPanel() {
        // The buttons and the combo box cannot take focus, so clicking them leaves keyboard focus
        // where it was.
        firstPageButton.setFocusable(false);
        leftPageButton = computil.getJButton(" < ");
        leftPageButton.setFocusable(false);
        rightPageButton = computil.getJButton(" > ");
        rightPageButton.setFocusable(false);
        lastPageButton = computil.getJButton(" >> ");
        lastPageButton.setFocusable(false);
        pageNumbersPanel = new PageNumbersPanel();
        rowsPerPageLabel = new JLabel("Rows per page");
        rowsPerPageList = new JComboBox();
        rowsPerPageList.setFocusable(false);
        // Every child sits in row 0 and RELATIVE puts each one after the previous, so the order of
        // the add calls is the left-to-right order on screen.
        setLayout(new GridBagLayout());
        // Building this panel.
        add(
                firstPageButton,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 4), 0, 0));
        add(
                leftPageButton,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 4, 5, 0), 0, 0));
        // The 20-pixel side insets keep the page numbers apart from the arrow buttons on either
        // side.
        add(
                pageNumbersPanel,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 20, 5, 20), 0, 0));
        add(
                rightPageButton,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 0, 5, 4), 0, 0));
        add(
                lastPageButton,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 4, 5, 0), 0, 0));
        // The 50-pixel left inset separates the rows-per-page controls from the navigation group.
        add(
                rowsPerPageLabel,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 50, 5, 3), 0, 0));
        add(
                rowsPerPageList,
                new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 3, 5, 5), 0, 0));
    }

    /**
     * Associates this panel to a model.
     * 
     * @param model The new model to be associated with this panel.
     */
    public void setModel(final PaginatedTableModel model) {
        // Paging is switched on rather than refused, because this panel only makes sense over a
        // paged model. A null model throws NullPointerException here, before any listener is
        // touched.
        if (!model.isPagingEnabled()) {
            model.enablePaging();
            LOG.info("Paging was set to enabled in the model "
                    + model.getClass().getName());
        }
        // Listeners are cleared before new ones are added, so calling setModel again does not
        // leave the previous model's handlers on the buttons and the text field. Every listener on
        // those components is removed, including ones added elsewhere.
        removeAllListeners();
        // Adding the listeners to the buttons to navigate between pages.
        firstPageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Pages are numbered from 1. Button navigation goes through this panel's setPage,
                // which drives the page numbers panel and not the model directly.
                setPage(1);
            }
        });
        leftPageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(model.verifyPage(model.getCurrentPage() - 1));
            }
        });
        rightPageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(model.verifyPage(model.getCurrentPage() + 1));
            }
        });
        lastPageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(model.getLastPageNumber());
            }
        });
        // Adding a listener to the text field.
        pageNumbersPanel.getPageNumberTextField().addPropertyChangeListener(
                "value", pageValueListener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        // If the page numbers panel has focus, move the focus
                        // away using transferFocus.
                        if (pageNumbersPanel.getPageNumberTextField().isFocusOwner()) {
                            pageNumbersPanel.getPageNumberTextField()
                                    .transferFocus();
                        }
                        // If the user erases all the text in the field, assume
                        // the page number is set to 1.
                        Object newValue = e.getNewValue();
                        int value = 1;
                        if (newValue != null) {
                            // Any Number is accepted and truncated by intValue, for example 2.7
                            // becomes page 2.
                            value = ((Number) e.getNewValue()).intValue();
                        }
                        // The field and the buttons are refreshed from the model's current page,
                        // not from value, so they show the page the model actually settled on.
                        model.setPage(value);
                        updateNumberTextFieldValue(model.getCurrentPage());
                        updateButtonsVisibility(model.getCurrentPage());
                    }
                });
        // Adding a listener to the list.
        rowsPerPageList.addItemListener(rowsPerPageListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo box fires DESELECTED for the old item and SELECTED for the new one.
                // Reacting only to SELECTED handles each change once.
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED
                        && e.getStateChange() == ItemEvent.SELECTED) {
                    // The items come from getRowsPerPageArray and must be Integers, or this cast
                    // fails.
                    model.setRowsPerPage(((Integer) ((JComboBox) e.getSource())
                            .getSelectedItem()).intValue());
                    updateNumberTextFieldValue(model.getCurrentPage());
                    // A new rows-per-page changes the page count, so the page numbers are rebuilt
                    // before jumping back to page 1.
                    updatePageNumbers(model.getLastPageNumber());
                    setPage(1);
                }
            }
        });
        // Adding a table model listener to the model so that things can be
        // in sync when the model is changed.
        if (currentModel != null) {
            currentModel.removeTableModelListener(modelListener);
        }
        currentModel = model;
        model.addTableModelListener(modelListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                updateNumberTextFieldValue(model.getCurrentPage());
                updatePageNumbers(model.getLastPageNumber());
                updateButtonsVisibility(model.getCurrentPage());
            }
        });
        // This runs after the item listener is attached. If the model's rows-per-page differs from
        // the combo's first entry, setSelectedItem fires that listener, which also resets to page
        // 1.
        rowsPerPageList.setModel(new DefaultComboBoxModel(
                model.getRowsPerPageArray()));
        rowsPerPageList.setSelectedItem(model.getRowsPerPage());
        // This is the initial sync; the table-model listener keeps these in step after that.
        updatePageNumbers(model.getLastPageNumber());
        updateNumberTextFieldValue(model.getCurrentPage());
        updateButtonsVisibility(model.getCurrentPage());
    }

    /**
     * Removes the listeners added to this panel's children.
     */
    private void removeAllListeners() {
        for (ActionListener l : firstPageButton.getActionListeners()) {
            firstPageButton.removeActionListener(l);
        }
        for (ActionListener l : leftPageButton.getActionListeners()) {
            leftPageButton.removeActionListener(l);
        }
        for (ActionListener l : rightPageButton.getActionListeners()) {
            rightPageButton.removeActionListener(l);
        }
        for (ActionListener l : lastPageButton.getActionListeners()) {
            lastPageButton.removeActionListener(l);
        }
        JTextField field = pageNumbersPanel.getPageNumberTextField();
        field.removePropertyChangeListener("value", pageValueListener);
        for (ActionListener l : rowsPerPageList.getActionListeners()) {
            rowsPerPageList.removeActionListener(l);
        }
        rowsPerPageList.removeItemListener(rowsPerPageListener);
    }

    /**
     * Sets the current page to the given value.
     * 
     * @param pageNumber The page number to go to.
     */
    public void setPage(int pageNumber) {
        // This only moves the page numbers panel; the model is not changed here directly.
        pageNumbersPanel.setPage(pageNumber);
    }

    /**
     * Updates the visibility of the navigation buttons based on the given
     * number.
     * 
     * @param pageNumber The current page number.
     */
    private void updateButtonsVisibility(int pageNumber) {
        // Example: with 5 pages on page 1, first and back are disabled while forward and last are
        // enabled. With exactly 1 page, every button and the numbers panel are disabled.
        int pageCount = pageNumbersPanel.getAmountOfPages();
        boolean enabled = 1 != pageCount;
        boolean canGoFrw = pageNumber < pageCount;
        boolean canGoBck = pageNumber > 1;
        firstPageButton.setEnabled(enabled && canGoBck);
        leftPageButton.setEnabled(enabled && canGoBck);
        pageNumbersPanel.setEnabled(enabled);
        rightPageButton.setEnabled(enabled && canGoFrw);
        lastPageButton.setEnabled(enabled && canGoFrw);
    }

    /**
     * Updates the amount of page numbers to be displayed.
     * 
     * @param amountOfPages The amount of pages.
     */
    public void updatePageNumbers(int amountOfPages) {
        pageNumbersPanel.setAmountOfPages(amountOfPages);
    }

    /**
     * Updates the value on the text field displaying the current page.
     * 
     * @param currentPage The current page.
     */
    private void updateNumberTextFieldValue(int currentPage) {
        // Only the displayed text is set here; the page is passed as a decimal string.
        pageNumbersPanel.getPageNumberTextField().setText(
                String.valueOf(currentPage));
    }
}
