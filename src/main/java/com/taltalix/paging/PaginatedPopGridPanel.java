/*
 * Shows components in a grid with a fixed number of columns, COUNT_PER_PAGE per page, backed by a
 * PaginatedPopGridModel. Components given to add go into the model, and on each page change the
 * grid is rebuilt from the model's current-page slice. createControlPanel must be called before
 * add or any navigation, because both use the buttons and page-number panel it creates. The caller
 * places the returned bar.
 */
package com.taltalix.paging;

import com.taltalix.AppContext;
import com.taltalix.computil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXPanel;

public class PaginatedPopGridPanel extends JXPanel {
    public static final int COUNT_PER_PAGE = 20;
    private JButton first;
    private JButton prev;
    private JButton next;
    private JButton last;
    private PageNumbersPanel pageNumbersPanel;
    private PaginatedPopGridModel paginatedPopGridModel;
    /**
     * Inner panel that holds the current page's components; each paint is followed by
     * AppContext.fixPopPanel on this panel.
     */
    private JXPanel gridPanel = new JXPanel() {
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            AppContext.fixPopPanel(this);
        }
    };

    /**
     * GridLayout(0, columns) fixes the column count and lets the rows grow. The two-argument add
     * used here is not the overridden add(Component), so gridPanel does not enter the model.
     */
    public PaginatedPopGridPanel(int columns) {
        paginatedPopGridModel = new PaginatedPopGridModel(COUNT_PER_PAGE);
        this.setLayout(new BorderLayout());
        gridPanel.setLayout(new GridLayout(0, columns));
        this.add(gridPanel, BorderLayout.CENTER);
    }

    public Component createControlPanel() {
        first = computil.getJButton(" << ");
        first.setFocusable(false);
        first.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(1);
            }
        });
        prev = computil.getJButton(" < ");
        prev.setFocusable(false);
        prev.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The neighbour is passed unclamped; the model's setPage clamps out-of-range
                // values.
                setPage(paginatedPopGridModel.getCurrentPage() - 1);
            }
        });
        next = computil.getJButton(" > ");
        next.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(paginatedPopGridModel.getCurrentPage() + 1);
            }
        });
        next.setFocusable(false);
        last = computil.getJButton(" >> ");
        last.setFocusable(false);
        last.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setPage(paginatedPopGridModel.getLastPageNumber());
            }
        });
        // The initial 10 is replaced by the model's page count on every add.
        pageNumbersPanel = new PageNumbersPanel(10);
        // A null value means page 1. Afterwards the field text is reset from the model, so a
        // clamped entry shows the page actually reached.
        pageNumbersPanel.getPageNumberTextField().addPropertyChangeListener("value", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                pageNumbersPanel.getPageNumberTextField().transferFocus();
                Object newValue = e.getNewValue();
                int value = 1;
                if (newValue != null) {
                    value = ((Number) newValue).intValue();
                }
                setPage(value);
                ((JTextField) e.getSource()).setText(String.valueOf(paginatedPopGridModel.getCurrentPage()));
            }
        });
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
     * The early return compares the raw request before clamping. On page 3 of 3, entering 7 passes
     * the check, clamps to 3, and rebuilds the same page.
     */
    private void setPage(int page) {
        if (page == paginatedPopGridModel.getCurrentPage()) {
            return;
        }
        paginatedPopGridModel.setPage(page);
        pageNumbersPanel.setPage(paginatedPopGridModel.getCurrentPage());

        List<Component> currentPageComponents = paginatedPopGridModel.getCurrentPageComponents();
        updateComponentsOnGridPanel(currentPageComponents);
        updateButtonsVisibility();
    }

    /**
     * removeAll and re-adding need revalidate to lay out the new children, and repaint to draw
     * them.
     */
    private void updateComponentsOnGridPanel(List<Component> components) {
        gridPanel.removeAll();
        for (Component component : components) {
            gridPanel.add(component);
        }
        gridPanel.revalidate();
        gridPanel.repaint();
    }

    /**
     * Same rule as the list panel, but the page count comes straight from the model: with one page
     * everything is disabled, back needs current > 1, and forward needs current < last.
     */
    private void updateButtonsVisibility() {
        int currentPage = paginatedPopGridModel.getCurrentPage();
        int lastPageNumber = paginatedPopGridModel.getLastPageNumber();
        boolean enabled = 1 != lastPageNumber;
        boolean canGoFrw = currentPage < lastPageNumber;
        boolean canGoBck = currentPage > 1;
        first.setEnabled(enabled && canGoBck);
        prev.setEnabled(enabled && canGoBck);
        pageNumbersPanel.setEnabled(enabled);
        next.setEnabled(enabled && canGoFrw);
        last.setEnabled(enabled && canGoFrw);
    }


    /**
     * Stores the component in the model, then refreshes the page count and buttons. It goes into
     * the visible grid directly only while the total fits in one page, so with 20 per page the
     * 21st and later components appear only after navigating. Returns comp either way.
     */
    @Override
    public Component add(Component comp) {
        paginatedPopGridModel.addComponent(comp);
        pageNumbersPanel.setAmountOfPages(paginatedPopGridModel.getLastPageNumber());
        updateButtonsVisibility();
        if (paginatedPopGridModel.isLessThanOnePage()) {
            return gridPanel.add(comp);
        }
        return comp;
    }
}
