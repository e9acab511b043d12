/*
 * Renders each list row as one reusable panel showing either separate code and description labels
 * or a single combined label, chosen once per class by the application's web-skin setting.
 * getListCellRendererComponent fills the labels from a PopModel entry, from a SelectableItem or
 * the entry it wraps, or from any other value's string form, then applies the list's colours, font
 * and focus border. The nested layout sets the first label at the left with a width of at least
 * firstPreferredWidth and gives the second the rest; under right-to-left orientation the order is
 * mirrored. Orientation and skin are read once in static initializers and shared by every instance
 * and by the layout.
 */
package com.taltalix.core;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.sierraweb.ui.SelectableItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class PopListCellRenderer extends JPanel implements ListCellRenderer {
    public static final String VERSION = "150%A% %G% %U%";

    /**
     * Set once at class load from computil's default orientation; both the renderer and
     * CodeDescLayout read it, so a later orientation change is not picked up.
     */
    private static boolean ltr;
    static {
        if(computil.getDefaultComponentOrientation().isLeftToRight()) {
            ltr = true;
        }
        else {
            ltr = false;
        }
    }


    /**
     * Shared by all instances; gives unfocused cells a one-pixel empty inset in place of the
     * look-and-feel focus border.
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    private JLabel codeLabel;
    private JLabel descLabel;

    /**
     * Evaluated once at class load; it decides which labels are added to the panel, laid out and
     * enabled.
     */
    private static boolean isWebSkin = AppContext.isWebSkin();
    private JLabel combinedLabel;
    
    /**
     * When true the code leads the description in the combined text and in getFirstPreferredWidth.
     */
    private boolean codeFirst;

    public PopListCellRenderer(boolean codeFirst) {
        // The layout gets the same flag and inverts it for right-to-left orientation.
        super(new CodeDescLayout(codeFirst));
        this.codeFirst = codeFirst;
        
        codeLabel = new JLabel();
        codeLabel.setOpaque(true); //do we need this?
        descLabel = new JLabel();
        descLabel.setOpaque(true); //do we need this?

        combinedLabel = new JLabel();
        combinedLabel.setOpaque(true);

        // The strings passed to add are the constraints CodeDescLayout.addLayoutComponent keys on;
        // labels not added are still filled each render but never shown.
        if(isWebSkin) {
            add(combinedLabel, "combined");
        }
        else {
            add(codeLabel, "code");
            add(descLabel, "desc");
        }
    }

    /**
     * A value of -1 sets no minimum, since layoutContainer takes the larger of this and the first
     * label's preferred width; a caller can give one width to every row so the first column keeps
     * the same width.
     */
    private int firstPreferredWidth = -1;
    /**
     * Reports the preferred width of the separate label for the leading field, not the stored
     * minimum, so it reflects the text set by the most recent render call.
     */
    public int getFirstPreferredWidth() {
        Dimension d = codeFirst ? codeLabel.getPreferredSize() : descLabel.getPreferredSize();
        return d.width;
    }
    public void setFirstPreferredWidth(int width) {
        firstPreferredWidth = width;
    }//setFirstPreferredWidth

    /**
     * The text the combined label shows for an entry: code and description (in the renderer's
     * order) separated by two spaces.
     */
    public String getCombinedString(PopModel.Entry entry) {
        // With view code "A1" and description "Apple", codeFirst gives "A1  Apple" and otherwise
        // "Apple  A1".
        return codeFirst ? entry.getViewCode() + "  " + entry.getDescription()
                         : entry.getDescription() + "  " + entry.getViewCode();
    }

    /**
     * Fills the code and description labels for the given value
     * and returns this panel.
     */
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus) {
        // All three labels are configured on every call, so whichever set is shown gets the
        // current selection colours and list font.
        configureLabel(codeLabel, list, isSelected);
        configureLabel(descLabel, list, isSelected);
        configureLabel(combinedLabel, list, isSelected);

        if(value instanceof PopModel.Entry) {
            PopModel.Entry entry = (PopModel.Entry) value;
            codeLabel.setText(entry.getViewCode());
            descLabel.setText(entry.getDescription());
            if(isWebSkin) {
                if(codeFirst) {
                    combinedLabel.setText(entry.getViewCode()+"  "+entry.getDescription());
                }
                else {
                    combinedLabel.setText(entry.getDescription()+"  "+entry.getViewCode());
                }
            }
        }
        else if(value instanceof SelectableItem) {
            // A SelectableItem wrapping a PopModel.Entry shows the entry's code and description;
            // any other SelectableItem shows its own code and label.
            Object entry = ((SelectableItem)value).getEntry();
            if(entry != null && entry instanceof PopModel.Entry) {
                codeLabel.setText(((PopModel.Entry) entry).getViewCode());
                descLabel.setText(((PopModel.Entry) entry).getDescription());
                if(isWebSkin) {
                    if(codeFirst) {
                        combinedLabel.setText(((PopModel.Entry) entry).getViewCode()+"  "+((PopModel.Entry) entry).getDescription());
                    }
                    else {
                        combinedLabel.setText(((PopModel.Entry) entry).getDescription()+"  "+((PopModel.Entry) entry).getViewCode());
                    }
                }
            }
            else {
                descLabel.setText(((SelectableItem)value).getLabel());
                codeLabel.setText(((SelectableItem)value).getCode());
                if(isWebSkin) {
                    if(codeFirst) {
                        combinedLabel.setText(((SelectableItem)value).getCode()+"  "+((SelectableItem)value).getLabel());
                    }
                    else {
                        combinedLabel.setText(((SelectableItem)value).getLabel()+"  "+((SelectableItem)value).getCode());
                    }
                }
            }
        }
        // Show simple value
        else {
            // Other values show the same string in both labels, while the combined label is
            // blanked, so under the web skin such a row shows no text.
            codeLabel.setText(value == null ? "" : value.toString());
            descLabel.setText(value == null ? "" : value.toString());
            combinedLabel.setText("");
        }

        //Set background color
        if (isSelected) {
            setBackground(list.getSelectionBackground());
        } else {
            setBackground(list.getBackground());
        }

        // The focus border comes from the look and feel's "List.focusCellHighlightBorder" entry.
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        // The same panel is returned for every row, so every per-row setting must be reapplied
        // here; configureLabel's font reset, for example, undoes the italic that displayWatermark
        // applies.
        return this;
    }//getListCellRendererComponent

    /**
     * The list is made non-opaque too; the combined label is changed only under the web skin.
     */
    public void makeTransparent(final JList list) {
        list.setOpaque(false);
        codeLabel.setOpaque(false);
        descLabel.setOpaque(false);
        if(isWebSkin) {
            combinedLabel.setOpaque(false);
        }
    }//makeTransparent

    /**
     * Acts on the text from the last render, and the next render call restores it; under the web
     * skin the combined label is left holding only the code.
     */
    public void hideDescription() {
        descLabel.setText("");
        if(isWebSkin) {
            combinedLabel.setText(codeLabel.getText());
        }
    }//hideDescription

    /**
     * Fills only labels that are empty and sets them in italics; the next render replaces that
     * font with the list's font again.
     */
    public void displayWatermark(String desc) {
        if(descLabel.getText().isEmpty()) {
          descLabel.setText(desc);
          descLabel.setFont(descLabel.getFont().deriveFont(Font.ITALIC));
        }

        if(isWebSkin) {
            if(combinedLabel.getText().isEmpty()) {
                combinedLabel.setText(desc);
                combinedLabel.setFont(combinedLabel.getFont().deriveFont(Font.ITALIC));
            }
        }
    }//displayWatermark
    
    /**
     * Copies the list's orientation, enabled state and font, and its selection or normal colours,
     * onto one label.
     */
    private static void configureLabel(JLabel label, JList list, boolean isSelected) {
        label.setComponentOrientation(list.getComponentOrientation());
        if (isSelected) {
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
        }
        else {
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
        }
        label.setEnabled(list.isEnabled());
        label.setFont(list.getFont());
    }//configureLabel
    
    /**
     * Only the labels that are actually displayed for the current skin follow the panel's enabled
     * state.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        if(isWebSkin) {
            combinedLabel.setEnabled(enabled);
        }
        else {
            codeLabel.setEnabled(enabled);
            descLabel.setEnabled(enabled);
        }
    }//setEnabled
    
    /**
     * Places at most two children in a single row, keeping references to them under the names
     * "code", "desc" and "combined".
     */
    private static class CodeDescLayout implements LayoutManager {
        private Component code;
        private Component desc;
        private Component combined;
        private int hgap = 5;
        private boolean codeFirst;

        /**
         * Inverting the flag for right-to-left makes the code land on the right (for example,
         * codeFirst true gives first = desc on the left, second = code on the right), so it still
         * leads in reading order.
         */
        private CodeDescLayout(boolean codeFirst) {
            if(ltr) {
                this.codeFirst = codeFirst;
            }
            else {
                this.codeFirst = !codeFirst;
            }
        }
        
        /**
         * Under the web skin the combined label is first only for left-to-right; for right-to-left
         * this returns null and getSecond supplies it instead.
         */
        protected Component getFirst() {
            if(!isWebSkin) {
                return codeFirst ? code : desc;
            }
            if(ltr) {
                return combined;
            }
            return null;
        }//getFirst
        
        protected Component getSecond() {
            if(!isWebSkin) {
                return codeFirst ? desc : code;
            }
            if(!ltr) {
                return combined;
            }
            return null;
        }//getSecond
        
        /**
         * Names other than the three known ones are ignored, leaving that component unplaced.
         */
        public void addLayoutComponent(String name, Component comp) {
            if("code".equals(name)) {
                code = comp;
            }
            else if("desc".equals(name)) {
                desc = comp;
            }
            else if("combined".equals(name)) {
                combined = comp;
            }
        }//addLayoutComponent

        public void removeLayoutComponent(Component comp) {
                if(comp == code) {
                        code = null;
                }
                else if(comp == desc) {
                        desc = null;
                }
        }//removeLayoutComponent

        public void layoutContainer(Container parent) {
            Component c;
            Dimension d;
            int w;
            // The tree lock is held, as AWT layout managers do, so the child list cannot change
            // during layout.
            synchronized(parent.getTreeLock()) {
                Insets insets = parent.getInsets();
                int top = insets.top;
                int bottom = parent.getHeight() - insets.bottom;
                int left = insets.left;
                int right = parent.getWidth() - insets.right;

                if(ltr) {
                    if ((c = getFirst()) != null) {
                        c.setSize(c.getWidth(), bottom-top);
                        d = c.getPreferredSize();

                        // Example: a preferred width of 40, a firstPreferredWidth of 60 and a left
                        // inset of 1 give bounds x=1, width=60, and the second label then starts
                        // at x=66.
                        w = Math.max(d.width, ((PopListCellRenderer)parent).firstPreferredWidth);

                        c.setBounds(left, top, w, bottom-top);
                        left += w + hgap;
                    }
                    else {
                        System.out.println(">>> (c = getFirst()) is null");
                    }
                    if ((c = getSecond()) != null) {
                        c.setSize(c.getWidth(), bottom-top);
                        d = c.getPreferredSize();
                        // The second component stretches from just after the gap to the right
                        // inset, whatever its preferred width.
                        c.setBounds(left, top, right-left, bottom-top);
                    }
                }
                else {
                    // Right-to-left: the second component gets its preferred width at the right
                    // edge and the first fills the rest; for a width of 200 with insets of 1 and a
                    // second width of 50, the second spans 149 to 199 and the first spans 1 to
                    // 144.
                    if ((c = getSecond()) != null) {
                        c.setSize(c.getWidth(), bottom-top);
                        d = c.getPreferredSize();
                        c.setBounds(right-d.width, top, d.width, bottom-top);
                        right = right-d.width-hgap;
                    }

                    if ((c = getFirst()) != null) {
                        c.setSize(c.getWidth(), bottom-top);
                        d = c.getPreferredSize();

                        w = Math.max(d.width, ((PopListCellRenderer)parent).firstPreferredWidth);
                        c.setBounds(left, top, right-left, bottom-top);
                    }
                }
            }//synchronized
        }//layoutContainer

        /**
         * The minimum size is the same as the preferred size.
         */
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }//minimumLayoutSize

        /**
         * The size is the sum of the preferred widths, plus hgap only when a first component
         * exists, and the tallest height, plus the insets; for example 40 + 5 + 100 + 1 + 1 = 147,
         * and firstPreferredWidth does not count here.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Dimension dim = null;
            Component c;
            Dimension d;
            synchronized(parent.getTreeLock()) {
                dim = new Dimension(0,0);
                if ((c = getFirst()) != null) {
                    d = c.getPreferredSize();
                    dim.width += d.width + hgap;
                    dim.height = Math.max(d.height, dim.height);
                }
                if ((c = getSecond()) != null) {
                    d = c.getPreferredSize();
                    dim.width += d.width;
                    dim.height = Math.max(d.height, dim.height);
                }
                Insets insets = parent.getInsets();
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
            return dim;
        }//preferredLayoutSize
    }//class CodeDescLayout

}//PopListCellRenderer
