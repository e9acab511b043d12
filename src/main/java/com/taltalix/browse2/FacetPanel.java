/*
 * Builds the vertical column of collapsible facet boxes shown beside browse results, reading facet
 * lists and active facet limits from the shared table model. refresh rebuilds the column: it sorts
 * the model's facet lists by customized or default order, drops facets that are not in the enabled
 * set or have no entries, and adds one FacetBox per remaining list, each holding one EntryNode
 * action per entry. The set of enabled facet IDs is fetched once on a background executor and
 * shared by every panel through a static memoized supplier, and refresh waits on that fetch.
 * Clicking an entry toggles its limit in the model, cancels any running load and asks the parent
 * browse to reload. SierraTaskPaneUI decides how each entry is drawn: a panel of labels under the
 * web skin, a hand-painted hyperlink otherwise.
 */
package com.taltalix.browse2;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraImage;
import com.taltalix.browse;
import com.taltalix.computil;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.facetlookup.FacetLimitImpl;
import com.taltalix.facetlookup.FacetList;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;
import com.taltalix.suite.apps.encore.FacetId;
import com.taltalix.suite2.Suite2Lookup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;
import org.jdesktop.swingx.plaf.windows.WindowsClassicTaskPaneUI;

/**
 * Panel for facet box display.
 *
 */
public class FacetPanel extends JXTaskPaneContainer {

    /**
     * Enabled facets are retrieved from the server in the background.
     */
    public static Supplier<Future<Set<FacetId>>> EnabledFacetsSupplier =
            Suppliers.memoize(new Supplier<Future<Set<FacetId>>>() {
                @Override
                public Future<Set<FacetId>> get() {
                    // Suppliers.memoize runs this submission at most once, on the first get(), and
                    // every later get() returns the same Future; a failed lookup is therefore not
                    // retried, and each later getEnabledFacets call falls back to the empty set.
                    return AppContext.getExecutor().submit(new Callable<Set<FacetId>>() {
                        @Override
                        public Set<FacetId> call() {
                            // The bean lookup and FacetId.enabledSDAFacets run on the executor
                            // thread, so the caller that triggers the supplier does not do the
                            // lookup itself.
                            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
                            Suite2Lookup suite2Lookup = (Suite2Lookup) beanFinder.findBeanByName("suite2Lookup");

                            return FacetId.enabledSDAFacets(suite2Lookup);
                        }
                    });
                }
            });
    private static Logger logger = Logger.getLogger(FacetPanel.class);
    public final static milstring m_String =
            milstring.getInstance();
    /**
     * True until refresh adds at least one FacetBox; reset by clear and at the start of each
     * refresh.
     */
    private boolean m_bEmpty = true;
    private BasicBrowseTableModel m_model;
    private browse m_parent;
    /**
     * Localized lazily on the first setLoading call and reused afterwards.
     */
    private String m_sLoadingString = null;

    /**
     * Keeps the parent browse, used to hide the facet pane and to trigger reloads, and the model
     * that supplies facet lists and active limits; VerticalLayout with a zero gap stacks the boxes
     * with no spacing.
     */
    public FacetPanel(browse parentBrowse, BasicBrowseTableModel model) {
        super();
        m_parent = parentBrowse;
        m_model = model;
        setUIDefaults();
        this.setLayout(new VerticalLayout(0));
    }

    /**
     * Replaces whatever is shown with a single placeholder pane that paints a title-colored band
     * like a facet box header, with the loading text below it; the next refresh or clear removes
     * it.
     */
    public void setLoading() {
        removeAll();
        if (m_sLoadingString == null) {
            m_sLoadingString = m_String.getString("Loading facets...");
        }

        JTextPane m_textpane = new JTextPane() {

            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;

                g2d.setColor(SierraColor.TASKPANE_TITLE_BACKGROUND_COLOR);
                g2d.fillRect(0, 0, getWidth(), SierraGUIUtils.TASKPANE_TITLE_HEIGHT - 1);
                int hPadding = getWidth();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                FontRenderContext frc =
                        new FontRenderContext(null, false, false);
                // Bold and one point larger than the pane's font; for a 12-point font and title
                // height H the text starts at x 11 with its baseline at 13 + H + 10, below the
                // band.
                Font font = new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()+1);
                g2d.setFont(font);

                Rectangle2D r = font.getStringBounds(m_sLoadingString, frc);
                int xMargin = font.getSize()-2;
                g2d.drawString(m_sLoadingString, xMargin, font.getSize() + SierraGUIUtils.TASKPANE_TITLE_HEIGHT+ 10);
            }
        };
        // getSize is the panel's size at this moment, so a panel that has not been laid out yet
        // yields 0x0 as the placeholder's preferred size.
        Dimension d = getSize();
        m_textpane.setPreferredSize(d);
        m_textpane.setMinimumSize(d);
        add(m_textpane);
        // validate lays out the new child right away, because the children changed after
        // removeAll.
        validate();
    }
    
    /**
     * Border and insets are forced empty so facet boxes reach the panel's edges.
     */
    public Border getBorder() {
    	return null;
    }
    
    public java.awt.Insets getInsets() {
    	return new java.awt.Insets(0, 0 ,0 ,0);
    }

    /**
     * Paints the container with a plain matte of the application background in place of the
     * container's default background painter.
     */
    public void setUIDefaults() {
         setBackground(SierraColor.BACKGROUND_COLOR);
         MattePainter p = new MattePainter(SierraColor.BACKGROUND_COLOR);
        setBackgroundPainter(p);
    }

    /**
     * Reported non-opaque so Swing paints whatever lies behind the panel.
     */
    public boolean isOpaque() {
        return false;
    }

    /**
     * Emptiness here means the model has no facet lists at all, which differs from m_bEmpty: a
     * model whose lists were all filtered out is not empty by this test.
     */
    public boolean isEmpty() {
        return (m_model.getFacetLists() == null);
    }

    public void clear() {
        this.removeAll();
        m_bEmpty = true;
    }

    /**
     * Rebuilds every box from the model; through isFacetEnabled it waits on the enabled-facet
     * fetch, so a call made before the background lookup finishes blocks until it does.
     */
    public void refresh() {
        removeAll();
        m_bEmpty = true;
        Collection<FacetList> lFacetList = m_model.getFacetLists();

        if (lFacetList != null) {
            // The copy is sorted, so the model's own collection keeps its order.
            List<FacetList> sortedFacetList = new ArrayList<FacetList>(lFacetList);
            // Both comparators sort ascending, and Collections.sort is stable, so ties keep the
            // model's iteration order; for example, orders 3, 1, 2 give boxes in the order 1, 2,
            // 3.
            if (m_model.isFacetsCustomized()) {
                Collections.sort(sortedFacetList, new Comparator<FacetList>() {
                    public int compare(FacetList o1, FacetList o2) {
                        return Integer.valueOf(o1.getFacetStub().getCustomizedOrder()).compareTo(Integer.valueOf(o2.getFacetStub().getCustomizedOrder()));
                    }
                });
            } else {
                Collections.sort(sortedFacetList, new Comparator<FacetList>() {
                    public int compare(FacetList o1, FacetList o2) {
                        return Integer.valueOf(o1.getFacetStub().getDefaultOrder()).compareTo(Integer.valueOf(o2.getFacetStub().getDefaultOrder()));
                    }
                });
            }

            for (FacetList facetList : sortedFacetList) {
                FacetType facetType = facetList.getType();

                // Check enabled status of this facet. Ignore if not enabled.
                // Don't add empty facets.
                if (isFacetEnabled(facetType) && !facetList.getEntries().isEmpty()) {
                    this.add(new FacetBox(m_model, facetList));
                    m_bEmpty = false;
                }
            }
            // The whole pane is hidden only when nothing was shown and the list count equals the
            // model's initial size; if the counts differ, the empty panel stays visible.
            if(m_bEmpty && sortedFacetList.size() == m_model.getInitSize()){
            	m_parent.hideFacetPane();
            }
        }
        validate();
    }

    /**
     * @param facetType FacetType
     * @return true if this facet is enabled.
     */
    boolean isFacetEnabled(FacetType facetType) {
        // Matching is by FacetId, so facet types sharing an ID share one enabled state; when the
        // fetch fails the set is empty and every facet counts as disabled.
        return getEnabledFacets().contains(facetType.getFacetId());
    }

    /**
     * Returns a set of enabled facet IDs, waiting for the background fetch to finish.
     * If it can't be fetched, an empty set is returned.
     * @return a Set of FacetIds.
     */
    private Set<FacetId> getEnabledFacets() {
        Set<FacetId> facetIds = ImmutableSet.of();
        try {
            // Future.get blocks the calling thread until the lookup completes; an
            // ExecutionException from a failed lookup or an InterruptedException lands in the
            // catch below and only logs.
            facetIds = EnabledFacetsSupplier.get().get();
        } catch (Exception e) {
            logger.error("failed to get enabled facets: " + e);
        }

        return facetIds;
    }

    /**
     * One collapsible pane per facet list, titled with the localized facet name and holding one
     * EntryNode action per entry in the list's order.
     */
    class FacetBox extends JXTaskPane {

        /**
         * Each box keeps its own UI delegate instance so updateUI can reinstall it after a
         * look-and-feel change.
         */
        private SierraTaskPaneUI sierraTaskPaneUI = new SierraTaskPaneUI();

        public FacetBox(BasicBrowseTableModel model, FacetList facetList) {
            super();
            this.setUI(sierraTaskPaneUI);
            // Writes the global task pane background default, which affects every task pane
            // created afterwards, not just this one.
            UIManager.put("TaskPane.background", SierraColor.TASKPANE_BACKGROUND_COLOR_LIGHT);
            setComponentOrientation(computil.getDefaultComponentOrientation());

            FacetType facetType = facetList.getType();
            // The stub's expanded flag applies only to customized facets; otherwise the pane keeps
            // JXTaskPane's default state.
            if (model.isFacetsCustomized()) {
                setCollapsed(!facetList.getFacetStub().isExpanded());
            }
            setTitle(milstring.getInstance().getString(facetType.getName()));
            for (FacetEntry entry : facetList.getEntries()) {
                EntryNode node = new EntryNode(model, facetType, entry);
                // An entry is marked selected when a matching limit is already active, so its row
                // is drawn with a check mark or checkbox.
                if (_isSelected(model, facetType, entry)) {
                    node.setSelected(true);
                }
                this.add(node);
            }

            if (AppContext.isWebSkin()) {
                this.setAnimated(false);
            }
        }

        /**
         * Linear scan of the model's active limits that must match both facet type and entry code;
         * a limit with the same code under another type does not count. It runs once per entry, so
         * building a box costs entries times limits.
         */
        private boolean _isSelected(BasicBrowseTableModel model, FacetType type,
                FacetEntry entry) {
            Collection<FacetLimit> limits = model.getFacetLimits();

            for (FacetLimit limit : limits) {
                if (limit.getFacetType().equals(type)
                        && limit.getCode().equals(entry.getCode())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Swing calls updateUI on look-and-feel changes; reinstalling sierraTaskPaneUI keeps the
         * custom rendering in place of the look-and-feel default.
         */
        public void updateUI() {
            super.updateUI();
            this.setUI(sierraTaskPaneUI);
        }
    }

    /**
     * Action wrapping one facet entry; its NAME is the display text plus the count, and firing it
     * toggles the matching facet limit and reloads results.
     */
    class EntryNode
            extends AbstractAction {

        private BasicBrowseTableModel im_model;
        private FacetType im_type;
        private FacetEntry im_entry;
        private String im_displayName;
        private String im_entryCount;
        private boolean im_selected = false;

        public EntryNode(
                BasicBrowseTableModel model,
                FacetType facetType,
                FacetEntry entry) {
            im_model = model;
            im_entry = entry;
            im_type = facetType;
            // The count is formatted to text once, at construction.
            im_entryCount = Integer.toString(im_entry.getCount());
            setDisplayName();
        }

        /**
         * Falls back in order: the entry's display name, then a client-side translation for the
         * two client-localized types, then the entry code when the name is blank. Example: display
         * name Books with count 12 gives NAME "Books 12".
         */
        private void setDisplayName() {
            im_displayName = im_entry.getDisplayName();
            if(displayNameNotInternationalizedOnServer()){
                im_displayName = m_String.getString(im_displayName);
            }
            if (StringUtils.isBlank(im_displayName)) {
                im_displayName = im_entry.getCode();
            }
            putValue(Action.NAME, im_displayName + " " + im_entryCount);
        }

    /**
     * Facet types whose display names are localized on the client.
     *
     * @return true if the display name must be localized here
     */
    private boolean displayNameNotInternationalizedOnServer() {
        return im_type == FacetType.AVAILABILITY || im_type == FacetType.WORDS_IN;
    }

        /**
         * Only affects drawing; it neither adds nor removes a limit in the model.
         */
        public void setSelected(boolean selected) {
            im_selected = selected;
        }

        public boolean getSelected() {
            return im_selected;
        }

        public String getDisplayName() {
            return im_displayName;
        }

        public String getEntryCount() {
            return im_entryCount;
        }

        /**
         * The event argument is not read, which lets SWHyperLink pass null.
         */
        public void actionPerformed(ActionEvent ae) {
            // create facet limit
            FacetLimit facetLimit = new FacetLimitImpl(im_type, im_entry.getCode());

            // The limit is newly built, so contains matches by equals, not by identity; an
            // existing equal limit is removed, otherwise this one is added.
            if (im_model.getFacetLimits().contains(facetLimit)) {
                im_model.removeFacetLimit(facetLimit);
            } else {
                im_model.addFacetLimit(facetLimit);
            }
            // Existing rows are cleared and any loader still running is cancelled before
            // reloadModel, so the reload starts from empty data under the new limits.
            im_model.clearData();

            logger.info("Search for facet");
            if (im_model.getLoader() != null) {
                im_model.getLoader().cancel();
            }
            m_parent.reloadModel();
        }
    }

    /**
     * Task pane delegate that writes Sierra colors into the global UIManager task pane defaults
     * when constructed, fixes the title height, draws its own border, title and arrow, and turns
     * each EntryNode into the row component that matches the current skin.
     */
    public class SierraTaskPaneUI
            extends WindowsClassicTaskPaneUI {

        public SierraTaskPaneUI() {
            setUIDefaults();
        }

        /**
         * These are UIManager writes, so the colors apply to every task pane created later in the
         * application.
         */
        private void setUIDefaults() {
            UIManager.put("TaskPane.background", SierraColor.TASKPANE_BACKGROUND_COLOR_LIGHT);
            UIManager.put("TaskPane.titleForeground", SierraColor.TASKPANE_TITLE_LABEL_COLOR);
            UIManager.put("TaskPane.titleBackgroundGradientStart", SierraColor.TASKPANE_TITLE_BACKGROUND_COLOR);
            UIManager.put("TaskPane.titleBackgroundGradientEnd", SierraColor.TASKPANE_TITLE_BACKGROUND_COLOR);
            UIManager.put("TaskPane.titleOver", SierraColor.TASKPANE_TITLE_BACKGROUND_COLOR);
        }

        protected Border createPaneBorder() {
            return new ClassicPaneBorder();
        }

        protected int getTitleHeight(Component j) {
            return SierraGUIUtils.TASKPANE_TITLE_HEIGHT;
        }

        /**
         * Every action is cast to EntryNode, so only EntryNode actions may be added to a pane
         * using this UI; any other action fails with ClassCastException.
         */
        public Component createAction(Action action) {
            if (AppContext.isWebSkin()) {
                SWHyperLink button = new SWHyperLink((EntryNode) action);
                return button;
            }

            SierraHyperLink button =
                    new SierraHyperLink((EntryNode) action);
            // Strips the button chrome so only the custom paintComponent output shows.
            button.setOpaque(false);
            button.setBorder(null);
            button.setBorderPainted(false);
            button.setFocusPainted(true);
            button.setForeground(SierraColor.TASKPANE_LABEL_TITLE_COLOR);
            return button;
        }

        /**
         * Web-skin entry row: a checkbox image shown only when selected, then the name on the
         * leading side and the count on the trailing side, mirrored for right-to-left orientation.
         */
        class SWHyperLink
                extends JPanel {

            public SWHyperLink(final EntryNode action) {
                super(new BorderLayout(0, 0));

                setOpaque(false);
                setBorder(null);
                // Orientation is read once here; a later orientation change does not move the
                // parts.
                boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();
                JLabel checkbox = new JLabel();
                // When the image cannot be loaded, the label simply has no icon and only an error
                // is logged.
                try {
                    ImageIcon icon = new ImageIcon(com.taltalix.SierraImage.getInstance().getImage(0, "checkbox.png"));
                    checkbox.setIcon(icon);
                } catch (NullPointerException e) {
                    logger.error("Problem loading image checkbox.png");
                }

                checkbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
                // Visibility is set once from the node's selection at build time.
                checkbox.setVisible(action.getSelected());
                if (isLTR) {
                    add(checkbox, BorderLayout.BEFORE_LINE_BEGINS);
                } else {
                    add(checkbox, BorderLayout.AFTER_LINE_ENDS);
                }

                JPanel entryPanel = new JPanel(new BorderLayout(0, 0));
                entryPanel.setOpaque(false);
                entryPanel.setBorder(null);
                add(entryPanel, BorderLayout.CENTER);

                // forward events to the action
                addMouseListener(new MouseAdapter() {

                    public void mouseClicked(MouseEvent e) {
                        action.actionPerformed(null);
                    }
                });

                // Add facet value string
                JLabel label = new JLabel(action.getDisplayName()) {

                    // Passes overflow, ellipsis and 75% width style settings through
                    // AppContext.setStyle before each normal label paint, to cut long names under
                    // the web skin.
                    public void paintComponent(Graphics g) {
                    	AppContext.setStyle(this, ".htmlString", "overflow", "hidden");
                    	AppContext.setStyle(this, ".htmlString", "text-overflow", "ellipsis");
                        AppContext.setStyle(this, ".htmlString", "width", "75%");
                        super.paintComponent(g);
                    }
                };
                label.setComponentOrientation(computil.getDefaultComponentOrientation());
                Font font = new Font(label.getFont().getFontName(), Font.BOLD, getFont().getSize());
                label.setForeground(SierraColor.TASKPANE_LABEL_TITLE_COLOR);
                if (isLTR) {
                    label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                    entryPanel.add(label, BorderLayout.BEFORE_LINE_BEGINS);
                } else {
                    label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
                    entryPanel.add(label, BorderLayout.AFTER_LINE_ENDS);
                }

                // Add facet value string count
                label = new JLabel(action.getEntryCount()) {

                    // The count's text is right-aligned only in left-to-right orientation.
                    public void paintComponent(Graphics g) {
                    	if(isLTR) {
                            AppContext.setStyle(this, ".htmlString", "text-align", "right");
                    	}
                        super.paintComponent(g);
                    }
                };
                label.setComponentOrientation(computil.getDefaultComponentOrientation());
                font = new Font(label.getFont().getFontName(), Font.BOLD, getFont().getSize());
                label.setForeground(SierraColor.TASKPANE_LABEL_VALUE_COLOR);
                if (isLTR) {
                    label.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
                    label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
                    entryPanel.add(label, BorderLayout.AFTER_LINE_ENDS);
                } else {
                    label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
                    entryPanel.add(label, BorderLayout.BEFORE_LINE_BEGINS);
                }
            }
        }

        /**
         * Desktop entry row painted by hand: an optional check box at the leading edge, a title
         * cut with an ellipsis to stay at least 10 pixels clear of the count, and the count flush
         * with the trailing edge.
         */
        class SierraHyperLink
                extends JXHyperlink {

            private String titleLabel;
            private String valueLabel;
            private EntryNode node;

            public SierraHyperLink(EntryNode action) {
                super(action);
                setComponentOrientation(computil.getDefaultComponentOrientation());
                // Name and count are copied at construction; selection is read from the node on
                // every paint.
                node = action;
                titleLabel = action.getDisplayName();
                valueLabel = action.getEntryCount();
            }

            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g;
                boolean isLTR =
                        this.getComponentOrientation().isLeftToRight();

                int height = getHeight();
                int width = getWidth();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                FontRenderContext frc =
                        new FontRenderContext(null, false, false);

                Font font = new Font(getFont().getFontName(), Font.BOLD, getFont().getSize());

                g2d.setFont(font);

                Rectangle2D r = getFont().getStringBounds(titleLabel, frc);

                // Centers the text vertically: height 20 and text height 14 give yMargin 3, and
                // the baseline is the font size plus yMargin.
                float yMargin = (float) (height - r.getHeight()) / 2.f;
                float xMargin = 0.f;

                // A selected entry gets a filled rounded square whose side equals the component
                // height at the leading edge, with a white X whose strokes are three adjacent
                // lines each for thickness.
                if (node.getSelected()) {
                    g2d.setColor(SierraColor.TASKPANE_LABEL_VALUE_COLOR);
                    if (isLTR) {
                        g2d.fillRoundRect(0, 0, height, height, height / 4, height / 4);
                    } else {
                        g2d.fillRoundRect(width - height, 0, height, height, height / 4, height / 4);
                    }

                    g2d.setColor(new Color(255, 255, 255));
                    if (isLTR) {
                        g2d.drawLine(3, 4, height - 5, height - 4);
                        g2d.drawLine(3, 3, height - 4, height - 4);
                        g2d.drawLine(4, 3, height - 4, height - 5);

                        g2d.drawLine(3, height - 5, height - 4, 4);
                        g2d.drawLine(3, height - 4, height - 4, 3);
                        g2d.drawLine(4, height - 4, height - 5, 3);
                    } else {
                        g2d.drawLine(width - height + 3, 4, width - 5, height - 4);
                        g2d.drawLine(width - height + 3, 3, width - 4, height - 4);
                        g2d.drawLine(width - height + 4, 3, width - 4, height - 5);

                        g2d.drawLine(width - height + 3, height - 5, width - 4, 4);
                        g2d.drawLine(width - height + 3, height - 4, width - 4, 3);
                        g2d.drawLine(width - height + 4, height - 4, width - 5, 3);
                    }
                    // Moves the title past the box plus 4 pixels: height 20 gives xMargin 24.
                    xMargin += height + 4;
                }

                r = getFont().getStringBounds(valueLabel, frc);
                // The count is right-aligned: width 200 and count width 18 put it at x 182.
                float value_xMargin = (float) (width - r.getWidth());

                r = getFont().getStringBounds(titleLabel, frc);
                String paintingTitle = titleLabel;
                // shorten the title so it doesn't run into the count
                boolean shinked = false;
                // The first measure is of the full title, so a title that fits is drawn untouched;
                // otherwise each pass drops two characters and re-measures with the ellipsis until
                // the title is narrower than value_xMargin minus 10 minus xMargin, or one
                // character or less remains. With xMargin 24 and value_xMargin 182 that limit is
                // 148.
                while ((xMargin + r.getWidth()) >= (value_xMargin - 10.f) && paintingTitle.length() > 1) {
                    paintingTitle =
                            paintingTitle.substring(0, paintingTitle.length() - 2);
                    shinked = true;
                    r = getFont().getStringBounds(paintingTitle + "...", frc);
                }

                if (shinked) {
                    paintingTitle += "...";
                }

                // In right-to-left orientation the count sits at x 0 and the title is
                // right-aligned, ending xMargin short of the right edge so it clears the check box
                // drawn there.
                if (isLTR) {
                    g2d.setColor(SierraColor.TASKPANE_LABEL_TITLE_COLOR);
                    g2d.drawString(paintingTitle,
                            xMargin, getFont().getSize() + yMargin);
                    g2d.setColor(SierraColor.TASKPANE_LABEL_VALUE_COLOR);
                    g2d.drawString(valueLabel, value_xMargin,
                            getFont().getSize() + yMargin);
                } else {
                    g2d.setColor(SierraColor.TASKPANE_LABEL_VALUE_COLOR);
                    g2d.drawString(valueLabel, 0,
                            getFont().getSize() + yMargin);
                    float titleWidth = (float) r.getWidth();
                    g2d.setColor(SierraColor.TASKPANE_LABEL_TITLE_COLOR);
                    g2d.drawString(paintingTitle,
                            width - titleWidth - xMargin, getFont().getSize() + yMargin);
                }
            }
        }

        /**
         * Pane border that replaces the title background, title text and expand control painting
         * with flat Sierra colors and an arrow icon.
         */
        class ClassicPaneBorder
                extends BasicTaskPaneUI.PaneBorder {

            ClassicPaneBorder() {
                // The qualified super call is needed because PaneBorder is an inner class of
                // BasicTaskPaneUI; it binds this border to the enclosing SierraTaskPaneUI
                // instance.
                SierraTaskPaneUI.this.super();
            }

            /**
             * Special panes keep the inherited special color and others get the flat title color,
             * filled one pixel short of the title height.
             */
            protected void paintTitleBackground(JXTaskPane group, Graphics g) {
                // set to default color
                if (group.isSpecial()) {
                    g.setColor(specialTitleBackground);
                } else {
                    g.setColor(SierraColor.TASKPANE_TITLE_BACKGROUND_COLOR);
                }

                g.fillRect(0, 0,
                        group.getWidth(),
                        getTitleHeight(group) - 1);
            }

            protected void paintTitle(JXTaskPane group, Graphics g,
                    Color textColor, int x, int y, int width, int height) {
                // configureLabel prepares the inherited label from the group; its color is then
                // overridden, so every title uses the same color regardless of textColor.
                configureLabel(group);

                label.setForeground(SierraColor.TASKPANE_TITLE_LABEL_COLOR);

                // Translating moves the label's origin to the title area; the reverse translate
                // restores the Graphics for the rest of the border painting.
                g.translate(x, y);

                label.setBounds(0, 0, width, height);
                label.paint(g);

                g.translate(-x, -y);
            }

            protected void paintExpandedControls(JXTaskPane group, Graphics g,
                    int x, int y, int width, int height) {
                // Expanded-control painting delegates to the arrow, so both states draw one
                // centered icon.
                paintArrowControls(group, g, x, y, width, height);
            }

            protected void paintArrowControls(JXTaskPane group, Graphics g,
                    int x, int y, int width, int height) {
                TaskPaneArrowIcon arrow;

                // Collapsed panes get the downward-pointing arrow, expanded ones the
                // upward-pointing arrow.
                if (group.isCollapsed()) {
                    arrow = new TaskPaneArrowIcon(false);
                } else {
                    arrow = new TaskPaneArrowIcon(true);
                }
                // Centers the 10x5 icon: an area of width 30 and height 20 at 0,0 gives arrowX 10
                // and arrowY 8.
                int arrowX = x + ((width / 2) - (arrow.getIconWidth() / 2));
                int arrowY = y + ((height / 2) - (arrow.getIconHeight() / 2));

                arrow.paintIcon(group, g, arrowX, arrowY);
            }
        }
    }

    /**
     * Fixed 10 by 5 triangle drawn as five horizontal lines, each 2 pixels shorter than the one
     * before and inset by 1 pixel per row.
     */
    public class TaskPaneArrowIcon
            implements Icon,
            Serializable {

        boolean up = true;

        public TaskPaneArrowIcon(boolean up) {
            this.up = up;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            JComponent component = (JComponent) c;
            int iconWidth = getIconWidth();

            g.translate(x, y);
            g.setColor(SierraColor.TASKPANE_TITLE_ICON_COLOR);

            // For width 10 the lines span x 0-9, 1-8, 2-7, 3-6 and 4-5; with up false the widest
            // row is at the top, so the triangle points down.
            if (!up) {
                g.drawLine(0, 0, iconWidth - 1, 0);
                g.drawLine(1, 1, 1 + (iconWidth - 3), 1);
                g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
                g.drawLine(3, 3, 3 + (iconWidth - 7), 3);
                g.drawLine(4, 4, 4 + (iconWidth - 9), 4);
            } else {
                g.drawLine(0, 4, iconWidth - 1, 4);
                g.drawLine(1, 3, 1 + (iconWidth - 3), 3);
                g.drawLine(2, 2, 2 + (iconWidth - 5), 2);
                g.drawLine(3, 1, 3 + (iconWidth - 7), 1);
                g.drawLine(4, 0, 4 + (iconWidth - 9), 0);
            }

            g.translate(-x, -y);
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 5;
        }
    }
}
