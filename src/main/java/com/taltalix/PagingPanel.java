/*
 * Lays out a row of paging controls for a table (first, previous, a page-number combo, next, last
 * and a rows-per-page combo) and drives a PagingTableModel from them. setModel wires every control
 * to the given model. The navigation buttons go through setPage, which selects a number in the
 * page combo; that combo's action listener is what actually calls the model's setPage. A listener
 * on the model rebuilds the page numbers and button states whenever the table changes. The page
 * combo uses its own list model that numbers pages from 1, and a key manager that joins quickly
 * typed digits into one page number.
 */
package com.taltalix;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This class is a panel with buttons for paging of JTable
 *
 */
public class PagingPanel extends JPanel
{
    /**
     * The four arrow buttons and the page combo are enabled and disabled together by the helpers
     * below, according to where the current page sits in the page list.
     */
    private JButton firstPageButton = computil.getJButton(" << ");
    private JButton leftPageButton = computil.getJButton(" < ");
    private JComboBox pageList;
    private JButton rightPageButton = computil.getJButton(" > ");
    private JButton lastPageButton = computil.getJButton(" >> ");
    private JLabel rowsPerPageLabel;
    private JComboBox rowsPerPageList;
    /**
     * Kept together with modelListener so the next setModel call can detach that listener from
     * this model.
     */
    private PagingTableModel pagedModel;
    private TableModelListener modelListener;

    /**
     * Constructor
     */
    public PagingPanel(final PagingTableModel model, final JTable table)
    {
        // The page combo starts with zero pages and gets its real count from updatePageNumbers
        // once a model is set.
        this.pageList = new JComboBox(new PagesComboBoxModel(0));
        this.pageList.setKeySelectionManager(new KeyPageSelectionManager());
        this.rowsPerPageLabel = new JLabel("Rows per page: ");
        this.rowsPerPageList = new JComboBox();
        setLayout(new GridBagLayout());

        // All controls share row 0 and are placed left to right in the order added, since the
        // later ones use RELATIVE as their x position.
        this.add(firstPageButton, new GridBagConstraints(
            0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        this.add(leftPageButton, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        this.add(pageList, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        this.add(rightPageButton, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        this.add(lastPageButton, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        // The 50-pixel left inset sets the rows-per-page group apart from the navigation controls.
        this.add(rowsPerPageLabel, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(5, 50, 5, 5), 0, 0));

        this.add(rowsPerPageList, new GridBagConstraints(
            GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

        // Runs last because setModel touches every control created above.
        setModel(model, table);
    }

    /**
     * Constructor
     */
    public PagingPanel(final PagingTableModel model)
    {
        // With no table, page changes clear no row selection.
        this(model, null);
    }

    /**
     * Set model table and listeners on paging buttons
     * @param model
     * @param table
     */
    public void setModel(final PagingTableModel model, final JTable table)
    {
        // Each setModel call adds fresh listeners, so without this removal a second call would
        // leave every control driving both the old and the new model.
        removeAllListeners();
        if (this.pagedModel != null)
        {
            this.pagedModel.removeTableModelListener(this.modelListener);
        }

        this.firstPageButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    setPage(1);
                };
            });

        this.leftPageButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // The model's verifyPage decides the target page, so stepping before the first
                    // page is left to the model.
                    setPage(model.verifyPage(model.getCurrentPage() - 1));
                }
            });

        this.rightPageButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    setPage(model.verifyPage(model.getCurrentPage() + 1));
                }
            });

        this.lastPageButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    setPage(model.getLastPageNumber());
                }
            });

        // Every selection in the page combo arrives here, including those made by setPage, so this
        // is where the model's page actually changes. The table's selection is cleared first
        // because its rows will belong to another page.
        this.pageList.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    if (table != null)
                    {
                        table.clearSelection();
                    }

                    Object selectedItem = ((JComboBox) e.getSource()).getSelectedItem();
                    // The page list model returns null while it has no pages, and then there is no
                    // page to load.
                    if (selectedItem == null)
                    {
                        return;
                    }

                    model.setPage((Integer) selectedItem);
                    setButtonsVisibility(model.getCurrentPage());
                }
            });

        this.rowsPerPageList.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    // A new rows-per-page value changes the page count, so the page numbers are
                    // rebuilt before page 1 is selected; otherwise the selection would be checked
                    // against the old list.
                    model.setRowsPerPage((Integer) ((JComboBox) e.getSource()).getSelectedItem());
                    updatePageNumbers(model.getLastPageNumber());
                    setPage(1);
                }
            });

        // A data change may change the number of pages, so the page list and button states are
        // refreshed from the model.
        this.modelListener = new TableModelListener()
            {
                @Override
                public void tableChanged(final TableModelEvent e)
                {
                    updatePageNumbers(model.getLastPageNumber());
                    setButtonsVisibility(model.getCurrentPage());
                }
            };
        model.addTableModelListener(this.modelListener);
        this.pagedModel = model;

        // The listeners are already attached, so selecting the model's value here, when it is one
        // of the offered entries, fires the rows-per-page listener, which pushes it to the model
        // and moves to page 1.
        this.rowsPerPageList.setModel(new DefaultComboBoxModel(model.getRowsPerPageArray()));
        this.rowsPerPageList.setSelectedItem(model.getRowsPerPage());

        // With no rows there are no pages to offer, so every control is switched off instead.
        if (model.getRowCount() > 0)
        {
            updatePageNumbers(model.getLastPageNumber());
        }
        else
        {
            disableAllButtons();
        }
    }

    /**
     * Removes all listeners
     */
    private void removeAllListeners()
    {
        // Only action listeners on the controls are removed here; the model listener sits on the
        // model and is removed in setModel.
        for (ActionListener l : this.firstPageButton.getActionListeners())
        {
            this.firstPageButton.removeActionListener(l);
        }

        for (ActionListener l : this.leftPageButton.getActionListeners())
        {
            this.leftPageButton.removeActionListener(l);
        }

        for (ActionListener l : this.rightPageButton.getActionListeners())
        {
            this.rightPageButton.removeActionListener(l);
        }

        for (ActionListener l : this.lastPageButton.getActionListeners())
        {
            this.lastPageButton.removeActionListener(l);
        }

        for (ActionListener l : this.pageList.getActionListeners())
        {
            this.pageList.removeActionListener(l);
        }

        for (ActionListener l : this.rowsPerPageList.getActionListeners())
        {
            this.rowsPerPageList.removeActionListener(l);
        }
    }

    /**
     * Set number of page
     * @param page
     */
    public void setPage(final int page)
    {
        // JComboBox ignores a value that is not in its list; for a listed page it fires the
        // combo's action listener, which updates the model, and the buttons are then set for the
        // requested page.
        this.pageList.setSelectedItem(page);
        setButtonsVisibility(page);
    }

    /**
     * @param page
     */
    private void setButtonsVisibility(final int page)
    {
        // With a single page nothing can move, so even the page combo is disabled. Otherwise the
        // page's position decides: with 5 pages, page 1 disables first and previous, page 5
        // disables next and last, and pages 2 to 4 enable everything.
        if (1 == this.pageList.getItemCount())
        {
            // disable all buttons
            disableAllButtons();
            return;
        }
        if (page == 1)
        {
            //disable Left buttons
            enableAllButtons();
            // The enableAllButtons call just before this undoes state left by an earlier page,
            // such as disabled right buttons, before the left side is switched off.
            disableLeftButtons();
        }

        else if (page == this.pageList.getItemCount())
        {
            //disable right buttons
            enableAllButtons();
            disableRightButtons();
        }
        else
        {
            //enable all buttons
            enableAllButtons();
        }
    }

    /**
     * Updates list of numbers
     * @param lastPage
     */
    public void updatePageNumbers(final int lastPage)
    {
        ((PagesComboBoxModel) this.pageList.getModel()).setNumberOfPages(lastPage);
        updatePageListWidth();
    }

    /**
     * Disables buttons that moves left
     */
    private void disableLeftButtons()
    {
        this.pageList.setEnabled(true);
        this.firstPageButton.setEnabled(false);
        this.leftPageButton.setEnabled(false);
    }

    /**
     * Disables buttons that moves right
     */
    private void disableRightButtons()
    {
        this.pageList.setEnabled(true);
        this.lastPageButton.setEnabled(false);
        this.rightPageButton.setEnabled(false);
    }

    /**
     * Enables all buttons
     */
    private void enableAllButtons()
    {
        this.firstPageButton.setEnabled(true);
        this.leftPageButton.setEnabled(true);
        this.pageList.setEnabled(true);
        this.rightPageButton.setEnabled(true);
        this.lastPageButton.setEnabled(true);
    }

    /**
     * Disables all buttons
     */
    private void disableAllButtons()
    {
        this.firstPageButton.setEnabled(false);
        this.leftPageButton.setEnabled(false);
        this.pageList.setEnabled(false);
        this.rightPageButton.setEnabled(false);
        this.lastPageButton.setEnabled(false);
    }

    /**
     * Set size of page list panel
     */
    private void updatePageListWidth()
    {
        if (this.pageList != null)
        {
            // Below 100 pages the combo is sized for three digits; from 100 on it is sized by the
            // count's own digits, so 1234 pages gives the width of "1234".
            if (this.pageList.getItemCount() < 100)
            {
                this.pageList.setPrototypeDisplayValue("000");
            }
            else
            {
                this.pageList.setPrototypeDisplayValue(String.valueOf(this.pageList.getItemCount()));
            }
        }
    }

    /**
     * Model for number of page list
     */
    private class PagesComboBoxModel extends AbstractListModel implements ComboBoxModel
    {
        /**
         * Items are the page numbers 1 to numberOfPages; a count of zero or less is stored as -1.
         */
        private int numberOfPages;
        private int selectedPage = 1;

        public PagesComboBoxModel(final int numberOfPages)
        {
            setNumberOfPages(numberOfPages);
        }

        @Override
        public Object getSelectedItem()
        {
            // No page is selected while there are no pages, which the page combo's listener checks
            // for.
            return (this.numberOfPages > 0) ? this.selectedPage : null;
        }

        @Override
        public void setSelectedItem(final Object anObject)
        {
            // The value is parsed from its text, so Integer and numeric String selections both
            // work; non-numeric text throws NumberFormatException, and a page outside
            // 1..numberOfPages throws the exception below.
            int pageNumber = Integer.parseInt(anObject.toString());
            if (pageNumber < 1 || pageNumber > this.numberOfPages)
            {
                throw new IndexOutOfBoundsException("Can't find page with this number: " + pageNumber);
            }

            this.selectedPage = pageNumber;
            // The range -1..-1 signals a change of selection rather than of the list entries.
            fireContentsChanged(this, -1, -1);
        }

        @Override
        public int getSize()
        {
            return this.numberOfPages;
        }

        @Override
        public Object getElementAt(final int index)
        {
            // Position 0 shows page 1, so an index and its page number always differ by one.
            return index + 1;
        }

        public void setNumberOfPages(final int numberOfPages)
        {
            if (this.numberOfPages != numberOfPages)
            {
                this.numberOfPages = (numberOfPages > 0) ? numberOfPages : -1;
                // The selection is pulled back into the new range: page 7 with a new count of 5
                // becomes page 5, and with a count of 0 it becomes page 1.
                if (this.selectedPage > numberOfPages)
                {
                    this.selectedPage = Math.max(numberOfPages, 1);
                }
            }

            // The change event is sent even when the count is unchanged.
            fireContentsChanged(this, 0, numberOfPages - 1);
        }
    }

    /**
     * Lets the user jump to a page by typing its number while the page combo has focus.
     */
    private class KeyPageSelectionManager implements JComboBox.KeySelectionManager
    {
        long lastTime = 0;
        /**
         * Digits typed less than this many milliseconds apart join into one number.
         */
        long timeFactor = 1000; //1 sec
        private String typedPageNumber = "0";

        @Override
        public int selectionForKey(final char aKey, final ComboBoxModel aModel)
        {
            long time = System.currentTimeMillis();
            if (aKey >= '0' && aKey <= '9')
            {
                // With 25 pages, typing 1 then 2 within a second gives 12 and returns index 11;
                // typing 3 right after gives 123, which is clamped to page 25 and restarts the
                // digits.
                if (time - this.lastTime < this.timeFactor)
                {
                    typedPageNumber += aKey;
                }
                else
                {
                    typedPageNumber = String.valueOf(aKey);
                }
                int newPageNumber = Integer.parseInt(typedPageNumber);
                if (newPageNumber > aModel.getSize())
                {
                    newPageNumber = aModel.getSize();
                    typedPageNumber = "0";
                }
                else if (newPageNumber == 0)
                {
                    // A lone 0 maps to page 1.
                    newPageNumber = 1;
                }
                this.lastTime = time;
                return newPageNumber - 1;
            }
            // A non-digit key keeps the current selection, or the first entry when nothing is
            // selected.
            Object selectedItem = aModel.getSelectedItem();
            if (selectedItem != null)
            {
                return Integer.parseInt(selectedItem.toString()) - 1;
            }
            return 0;
        }
    }
}
