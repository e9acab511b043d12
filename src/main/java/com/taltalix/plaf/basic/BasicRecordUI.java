/*
 * Provides the Swing text UI for a RecordEditorPane: it supplies one shared RecordEditorKit and a
 * RecordCaret, builds the view tree by mapping element names to view classes, and answers
 * questions about the views found at a document offset. create first asks the editor's own factory
 * and only falls back to its name table when that gives null. A _painted flag, cleared whenever
 * the model changes, makes the first paint after install or a model change either select
 * everything or move the caret to an editable offset. A UIManager listener is added in installUI
 * and removed in uninstallUI, so the two calls must come in pairs.
 */
package com.taltalix.plaf.basic;

import com.taltalix.RecordEditorPane;
import com.taltalix.computil;
import com.taltalix.editoptions;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.AddressField;
import com.taltalix.text.CellLabelView;
import com.taltalix.text.CodeCellView;
import com.taltalix.text.CodeLabelView;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupView;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.FormattedGlyphPainter;
import com.taltalix.text.FormattedLabelView;
import com.taltalix.text.GridCellView;
import com.taltalix.text.GridView;
import com.taltalix.text.LabelView;
import com.taltalix.text.LabelledElement;
import com.taltalix.text.LabelledGridView;
import com.taltalix.text.RecordCaret;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordEditorKit;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordView;
import com.taltalix.text.VarField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 *
 * A UI implementation for RecordEditorPane.
 *
 */

public class BasicRecordUI extends BasicTextUI {

    /**
     * One kit instance is shared by every BasicRecordUI and returned by getEditorKit whatever
     * component is passed.
     */
    private static final EditorKit defaultKit = new RecordEditorKit();

    public BasicRecordUI() {
    }

    public static ComponentUI createUI(JComponent c) {
        return new BasicRecordUI();
    }

    public void installUI(JComponent c) {
        // Other components are rejected before any installation because getEditor, and so
        // paintSafely and create, casts the component to RecordEditorPane without checking.
        if(!(c instanceof RecordEditorPane)) {
            throw new Error("BasicRecordUI needs RecordEditorPane");
	}
        super.installUI(c);
	_uiListener = new UIPropertyListener();
	UIManager.addPropertyChangeListener(_uiListener);
    }

    /**
     * The UIManager listener added by installUI, removed again by uninstallUI.
     */
    private UIPropertyListener _uiListener;

    protected void installDefaults() {
        super.installDefaults();
	JTextComponent c = getComponent();
	// Applied after super.installDefaults so the panel background replaces the EditorPane
	// background that the superclass installs.
	Color bg = UIManager.getColor("Panel.background");
	c.setBackground(bg);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
	// The listener registered itself with the defaults table in its constructor and installUI
	// registered it with UIManager, so both registrations are removed here.
	if (_uiListener != null) {
	    UIManager.removePropertyChangeListener(_uiListener);
	    UIManager.getDefaults().removePropertyChangeListener(_uiListener);
	    _uiListener = null;
	}
	// Reset so that a later installUI repeats the first-paint caret placement.
	_painted = false;
    }

    /**
     * Gets the name used as a key to look up properties through the
     * UIManager.  This is used as a prefix to all the standard
     * text properties.
     */
    protected String getPropertyPrefix() {
        return "EditorPane";
    }

    public RecordEditorPane getEditor() {
        return (RecordEditorPane) getComponent();
    }

    /**
     * Fetch the EditorKit for the UI.
     *
     * @param tc the JTextComponent
     * @return the editor capabilities
     * @see BasicTextUI#getEditorKit
     */
    public EditorKit getEditorKit(JTextComponent tc) {
	return defaultKit;
    }

    protected Caret createCaret() {
	return new BasicRecordCaret();
    }


    /**
     * Whether the editor has been painted since the model was last changed.
     */
    private boolean _painted = false;

    protected void modelChanged() {
        super.modelChanged();
	// Clearing the flag makes the next paintSafely place the caret again for the new model.
	_painted = false;
    }

    protected void paintSafely(Graphics g) {
        super.paintSafely(g);

	// Runs after the views have been painted, so the offset checks below see a built view tree.
	if(!_painted) {
	    //Selection will be done by the cell at the caret position.
	    //So send the caret to an editable position within the editor.
	    RecordEditorPane editor=getEditor();

	    if(editor.initiallySelectAll()) {
	        editor.selectAll();
	    } else {
	        int pos=editor.getCaretPosition();
	        if(!isEditable(editor, pos)) {
                    // getEditableStart gives -1 when there is no editable offset; in that case the
                    // caret stays where it was.
                    pos=editor.getEditableStart();
	            if(pos>-1) {
                        if (editor.isEditable()) {
		            boolean overwrite=editor.forcesOverwrite(pos);
		            editor.setOverwriting(overwrite, false);
                        }
                        editor.setCaretPosition(pos);
                    }
                }
            }
            // Set even when no editable offset was found, so the placement is tried once per model
            // and not on every repaint.
            _painted = true;
        }

    }

    public static class BasicRecordCaret extends RecordCaret implements UIResource {
    }


    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
	Object newValue = e.getNewValue();
	// A new property value that is an AbstractRecordDocument, such as a replaced document,
	// rebuilds the views through modelChanged whenever adjustBidi returns true; this also clears
	// _painted.
	if (newValue instanceof AbstractRecordDocument) {
	    AbstractRecordDocument doc = (AbstractRecordDocument) newValue;
	    if (doc.adjustBidi()) {
	        modelChanged();
	    }
	}
    }

    public View create(Element elem) {
        //Use the Registered ElementFactory whenever possible
	View view = getEditor().create(elem);
	// The names below are checked only when the editor's factory gave no view; an element whose
	// name matches no branch and is not an AttributeSet ends with a null view.
	if(view==null) {
	    String name = elem.getName();
            if (name.equals("record")) {
		view = new RecordView(elem);
	    }
            else if (name.equals("fields")) {
                // A FieldGroup that reports it cannot be viewed gets a hidden view in place of a
                // grid.
                if (elem instanceof FieldGroup && !((FieldGroup)elem).canView()) {
		    view = new RecordView.HiddenView(elem);
                } else {
		    view = new GridView(elem);
                }
            }
            else if (name.equals("field")) {
                // Only a VarField has its visibility decided by the shared editoptions; every
                // other field row is visible.
                boolean visible = true;
                if (elem instanceof VarField) {
                    VarField fld = (VarField) elem;
                    visible = editoptions.sharedInstance().canView(fld);
                }
		view = new GridView.RowView(elem, visible);
	    }
	    else if (name.equals("row-element")) {
		view = new LabelledGridView.LabelledRowView(elem);
	    }
            else if (name.equals("occurrence_number")) {
                view = new LabelView(elem, false);
            }
            else if (name.equals("field_group")) {
	        FieldGroupView fgv=new FieldGroupView(elem);
		RecordConstants.FieldGroupDisplayType type=RecordConstants.getFieldGroupDisplay((AttributeSet)elem);
                boolean showMARC = RecordConstants.isShowMARC((AttributeSet)elem);
                boolean showMARCfg = RecordConstants.isShowMARCFieldGroup((AttributeSet)elem);
                // The group is hidden when MARC is shown, MARC field groups are not, and the
                // parent is a MARC VarField.
                if (showMARC && showMARCfg == false) {
                    Element parent = elem.getParentElement();
                    if (parent instanceof VarField && ((VarField)parent).isMARC()) {
                        fgv.setVisible(false);
                    }
                }
		// The group label is shown only for the ShowFieldGroupLabel display type; the view's own
		// default holds otherwise.
		if(type==RecordConstants.ShowFieldGroupLabel) {
	            fgv.setShowLabel(true);
		}
		view=fgv;
	    }
            else if (name.equals("marc_tag")
                    || name.equals("marc_indicator")) {
                // With MARC shown, a formatter from the attributes selects a FormattedLabelView;
                // with MARC not shown, the tag or indicator gets a LabelView built with false.
                if (RecordConstants.isShowMARC((AttributeSet)elem)) {
                    FormattedGlyphPainter.Formatter formatter =
                        RecordConstants.getFormatter((AttributeSet)elem);
                    if (formatter != null) {
                        view = new FormattedLabelView(elem, true, formatter);
                    }
                    else {
                        view = new LabelView(elem, true);
                    }
                }
                else {
                    view = new LabelView(elem, false);
                }
            }
            else if(name.equals("fixed_length_fields")) {
                LabelledGridView lgv=new LabelledGridView(elem);
                if(name.equals("fixed_length_fields")) {
		    lgv.setCanScroll(true);
		}
		view=lgv;
            }
            else if (name.equals("special_field_array")) {
                LabelledGridView lgv = new LabelledGridView(elem);
                lgv.setCellSpacing(2);
                lgv.setCanScroll(true);
                view = lgv;
            }
            else if (name.equals("address_lines")) {
                //We need to layout the fields vertically - one per row
                view = new LabelledGridView(elem, 1);
            }
            else if (name.equals("paragraph")) {
                view = new GridCellView(elem);
            }
            else if (name.equals("special_collapsed")) {
                view = new GridCellView(elem, false);
            }
            else if (name.equals("hidden_copies")) {
                view = new LabelView(elem, false);
            }
            else if (name.equals("hidden_content")) {
                view = new LabelView(elem, false);
            }
            else if (name.equals("fixcodefield")) {
                view = new CodeCellView(elem);
            }
            else if (name.equals("fixcodefield_code")) {
                view = new CodeLabelView(elem, FixCodeField.isCodeVisible());
            }
            else if (name.equals("fixcodefield_description")) {
                view = new LabelView(elem, FixCodeField.isDescriptionVisible());
            }
            else if (name.equals("EMPTY_RECORD")) {
                // Returned at once; viewToModel gives offset 0 for every point, so a click
                // anywhere in an empty record puts the caret at the start.
                return new LabelView(elem) {
                    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
                        return 0;
                    }
                };
            }
            else {
                if (elem instanceof LabelledElement) {
                    String label=((LabelledElement)elem).getLabel();
                    view = new CellLabelView(elem, label, true);
                }
                else if (elem instanceof AddressField.Line) {
                    // The line's delimiter is copied into a final local so the anonymous LabelView
                    // compares characters against that one char.
                    final char delim = ((AddressField.Line)elem).getDelimiter();
                    view = new LabelView(elem, true) {
                        protected boolean isDelimiter(char c) {
                            return c == delim;
                        }
                    };
                }
                else if (elem instanceof AttributeSet) {
                    FormattedGlyphPainter.Formatter formatter;
                    formatter = RecordConstants.getFormatter((AttributeSet)elem);
                    if (formatter != null) {
                        view = new FormattedLabelView(elem, true, formatter);
                    }
                    else {
                        view = new LabelView(elem, true);
                    }
                }
	    }
	}
	return view;
    }

    /** Re-initializes the current view. */
    public void resetView() {
      // Calls the superclass directly, so the views are rebuilt but _painted keeps its value and
      // the caret is not placed again.
      super.modelChanged();
    }

    public View getView(JTextComponent tc, int offs) {
        Position.Bias bias = Position.Bias.Forward;
	View view = getRootView(tc);
	// Descends with forward bias from the root, taking the child that holds offs at each level
	// until it reaches a leaf; a negative child index below the root gives null.
	int index = view.getViewIndex(offs, bias);
	view = view.getView(index);
	while(view!=null && view.getViewCount()>0) {
	    index=view.getViewIndex(offs, bias);
	    if(index>=0) {
		view = view.getView(index);
	    } else {
	 	view = null;
	    }
	}
	return view;
    }

    public boolean isShowing(JTextComponent tc, int offs) {
	Position.Bias bias = Position.Bias.Forward;
	View view = getRootView(tc);
	int index = view.getViewIndex(offs, bias);
	view = view.getView(index);
	// Every view on the path from the root to the leaf at offs must be visible; the walk ends with
	// true at a leaf or where no child holds the offset.
	while (view != null) {
	    if(!view.isVisible()) return false;

	    if (view.getViewCount() > 0) {
	        index = view.getViewIndex(offs, bias);
		if(index>=0) {
		    view = view.getView(index);
		} else {
		    break;
		}
	    } else {
	        break;
	    }

	}
	 return true;
    }

    public boolean isEditable(JTextComponent tc, int offs) {
	Position.Bias bias = Position.Bias.Forward;
	View view = getRootView(tc);
	int index = view.getViewIndex(offs, bias);
	view = view.getView(index);
	// Every view on the path must be visible and backed by an editable RecordElement; unlike
	// isShowing, a missing child index gives false.
	while (view != null) {
	    if (view.isVisible() && isEditable(view)) {

		if (view.getViewCount() > 0) {
		    index = view.getViewIndex(offs, bias);
		    if (index >= 0) {
			view = view.getView(index);
		    } else {
			return false;
		    }
		} else {
		    break;
		}

	    } else {
		return false;
	    }
        }
	return true;
    }

    /** Utility routine to determine if a view or its element is editable. */
    private static boolean isEditable(View v) {

	if(v==null) return false;

	Element e=v.getElement();

	// An element that is not a RecordElement counts as not editable, so any plain container on the
	// path makes the whole offset non-editable.
	if(e instanceof RecordElement) {
	    return ((RecordElement)e).isEditable();

	}
	return false;
    }

    /**
     * Gets the offset of the start of the field which occurs at the
     * supplied offset. This returns -1 if there is no current field, or
     * the field has no visible part.
     *
     * @param offs The offset in the document. It is expected that
     * 		this will be within the editable range of the
     * 		component.
     * @return offset of the start of the first visible part of the field.
     */
    public int getFieldStart(JTextComponent tc, int offs) {
        Position.Bias bias = Position.Bias.Forward;
	View view = getRootView(tc);
	int index = view.getViewIndex(offs, bias);
	view = view.getView(index);
	// Descent stops at the first GridView.RowView, which create builds for each "field" element,
	// or at the first invisible view.
	while(view!=null && view.isVisible() && view.getViewCount()>0) {
	    index=view.getViewIndex(offs, bias);
	    if(index>=0) {
		view = view.getView(index);
		if (view instanceof GridView.RowView) break;
	    } else {
		break;
	    }
	}
	if (!(view instanceof GridView.RowView)) {
	    return -1;
	}

	//Go through the children in reading order and skip over those
	//that are not visible
	boolean ltr=computil.isLeftToRight(tc);
	// Children are scanned in reading order: for three children, left to right gives i = 0, 1, 2
	// and right to left gives i = 2, 1, 0, stopping at end = -1.
	int start=ltr ? 0:view.getViewCount()-1;
	int end=ltr ? view.getViewCount():-1;
	int incr=ltr ? 1:-1;

	for(int i=start; i!=end; i+=incr) {
	    View v = view.getView(i);
	    if (v.isVisible()) {
	        return v.getStartOffset();
	    }
	}
	return -1;
    }

    public int getFirstTraversablePosition(JTextComponent tc) {
        View view=getRootView(tc);
	return getFirstTraversablePosition(view);
    }
    private static int getFirstTraversablePosition(View view) {
        // -1 can only come from the root, since the recursion enters only children already found
        // traversable.
        if (isTraversable(view) == false) return -1;
	int cnt=view.getViewCount();
	for(int i=0; i<cnt; i++) {
	    View child=view.getView(i);
	    if( isTraversable(child) ) {
		return getFirstTraversablePosition(child);
	    }
	}
	// No traversable child, so the view's own start is the first position.
	return view.getStartOffset();
    }

    public int getLastTraversablePosition(JTextComponent tc) {
        View view=getRootView(tc);
	return getLastTraversablePosition(view);
    }

    private static int getLastTraversablePosition(View view) {
        if (isTraversable(view) == false) return -1;
	int cnt=view.getViewCount();
	for(int i=cnt-1; i>=0; i--) {
	    View child=view.getView(i);
	    if( isTraversable(child) ) {
		return getLastTraversablePosition(child);
	    }
	}
	// End offsets are exclusive, so the last position inside the view is one before its end.
	return view.getEndOffset()-1;
    }

    private static boolean isTraversable(View view) {
        if (view.isVisible() == false) {
           return false;
        }

	Element elem=view.getElement();
	// A view is traversable when it is visible and its element is not a RecordElement that reports
	// itself non-traversable; visible views of other elements always pass.
	return !( (elem instanceof RecordElement) && !((RecordElement)elem).isTraversable() );
    }

    /**
     * Keeps itself registered with the UIManager defaults, re-registering
     * when the look and feel changes.
     */
    private class UIPropertyListener implements PropertyChangeListener {
        private UIPropertyListener() {
            // Registering here, in addition to installUI's registration with UIManager, is why
            // uninstallUI removes the listener from both.
            UIManager.getDefaults().addPropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (propertyName.equals("lookandfeel")) {
                // UIManager.getDefaults is called again at this point, so the listener moves to
                // whatever defaults table is current after the change.
                UIManager.getDefaults().removePropertyChangeListener(this);
                UIManager.getDefaults().addPropertyChangeListener(this);
            }
        }
    }

}
