/*
 * Maps record elements to Swing views by element name, so the element tree of a record becomes a
 * tree of grid, row, cell and label views. The pane's display mode (brief or full), the loaded
 * record's type and per-field view rights decide which view class is used and whether it is
 * hidden. For fixed-length field containers it also sets a border on each child element while
 * picking the container view. Names not handled, or handled only in some modes, produce a null
 * view.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.AddressField;
import com.taltalix.text.CellLabelView;
import com.taltalix.text.CodeCellView;
import com.taltalix.text.CodeLabelView;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupView;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.FixField;
import com.taltalix.text.FixFieldNumber;
import com.taltalix.text.FixFields;
import com.taltalix.text.FormattedGlyphPainter;
import com.taltalix.text.FormattedLabelView;
import com.taltalix.text.GridCellView;
import com.taltalix.text.GridView;
import com.taltalix.text.LabelView;
import com.taltalix.text.LabelledElement;
import com.taltalix.text.LabelledGridView;
import com.taltalix.text.LookupLocationField;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordView;
import com.taltalix.text.SierraAddressLineView;
import com.taltalix.text.SierraBriefAddressView;
import com.taltalix.text.VarField;

import java.awt.Color;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class SierraBriefRecordEditorPane extends RecordEditorPane {
    public SierraBriefRecordEditorPane() {
        super(true);
    }

    @Override
    public Color getBackground() {
        // Overriding the getter means a colour passed to setBackground is not what this method
        // reports; the pane always answers with the fixed brief-record colour.
        return SierraColor.BRIEF_RECORD_PANE_BACKGROUND;
    }

    @Override
    public View create(Element elem) {
        // Stays null for elements without a name and for any branch that assigns nothing, so
        // callers can receive null.
        View view = null;
        String name = elem.getName();
        if (name != null) {
            if (name.equals("record")) {
                view = new RecordView(elem);
            }
            else if (name.equals("fields")) {
                // Only a FieldGroup can be hidden here; any other element named "fields" always
                // gets a GridView.
                if ((elem instanceof FieldGroup)
                        && !((FieldGroup) elem).canView())
                    view = new RecordView.HiddenView(elem);
                else
                    view = new GridView(elem);
            }
            else if (name.equals("field")) {
                // Visibility defaults to true and only a VarField is checked against the shared
                // edit options, so other field elements always show their row.
                boolean visible = true;
                if (elem instanceof VarField) {
                    VarField fld = (VarField) elem;
                    visible = (editoptions.sharedInstance().canView(fld));
                }
                
                view = new GridView.RowView(elem, visible);
            } 
            else if (name.equals("row-element")) {
                view = new LabelledGridView.LabelledRowView(elem);
                
            }
            //view for the occurrence number
            else if (name.equals("occurrence_number")) 
                view = new LabelView(elem, false);
            else if (name.equals("field_group")) 
            {
                // Groups directly under FixFields get a FieldGroupView whatever the mode; other
                // groups get a labelled view only in brief display, and in full display the view
                // remains null.
                if(elem.getParentElement() instanceof FixFields){
                    view = new FieldGroupView(elem, false, true, true);
                }
                else{
                    if(this.isBriefDisplay())
                    {
                        FieldGroupView fgv = new FieldGroupView(elem, true, true, true);
                        fgv.setShowLabel(true);
                        view = fgv;

                    }   
                }

            }
            else if (this.isBriefDisplay() && name.equals("fixed_length_fields")) 
            {
                // brief display: every fixed-length cell gets an empty border
                view = new LabelledGridView(elem);
                // Sets a one-pixel empty border on each direct child, so brief display draws no
                // etched cell outlines whatever the child's type.
                for (int i = 0; i < ((RecordElement)elem).getElementCount(); i++)
                {
                    RecordConstants.setCellBorder((RecordElement) elem.getElement(i),BorderFactory.createEmptyBorder(1,1,1,1));
                }
            }
            // full display: fixed-length cell borders depend on the field type
            else if(name.equals("fixed_length_fields"))
            {
                // With no record loaded the full-display branch creates nothing and null is
                // returned.
                if(getRecord() != null)
                {
                    UIManager.getColor("Panel.background");
                    view = new LabelledGridView(elem);
                    ((LabelledGridView) view).setCanScroll(true);
                        
                    for (int i = 0; i < ((RecordElement)elem).getElementCount(); i++)
                    {   
                        // Tests run in order and the first match wins, so a FixFieldNumber or a
                        // non-editable LookupLocationField gets the empty border even if it would
                        // also match a later FixField test.
                        if((elem.getElement(i) instanceof FixFieldNumber)
                                || ((elem.getElement(i) instanceof LookupLocationField) && !((LookupLocationField)(elem.getElement(i))).isEditable()))
                        {
                            RecordConstants.setCellBorder((RecordElement) elem.getElement(i),BorderFactory.createEmptyBorder(1,1,1,1));
                        }
                        else if(elem.getElement(i) instanceof FixField)
                        {
                            // Editable-looking fixed fields and code fields get a lowered etched
                            // border; anything that matches no test falls through to the empty
                            // border at the end.
                            RecordConstants.setCellBorder((RecordElement) elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        }
                        else if(elem.getElement(i) instanceof FixCodeField)
                        {
                            RecordConstants.setCellBorder((RecordElement) elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        }
                        else if((elem.getElement(i) instanceof LookupLocationField) && ((FixField)(elem.getElement(i))).isEditable())
                        {
                            RecordConstants.setCellBorder((RecordElement) elem.getElement(i), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        }
                        else
                        {
                            RecordConstants.setCellBorder((RecordElement) elem.getElement(i), BorderFactory.createEmptyBorder(1,1,1,1));
                        }
                    }
                    
                }
            }
            else if (!name.equals("marc_tag") && !name.equals("marc_indicator")) {
                // Everything except marc_tag and marc_indicator is handled in this block; those
                // two go to the MARC display test at the end.
                if (name.equals("address_lines")) 
                {
                    WorkRec rec = (this.getRecord());
                    // The grid layout is used for ERM records only in brief display, but for
                    // VENDOR records in either mode; for example an ERM record in full display, or
                    // a record of any other type, gets a SierraBriefAddressView.
                    if(((this.isBriefDisplay() && (rec != null)) && (rec.getRecordType() == RecordType.ERM))
                            || ((rec != null) && (rec.getRecordType() == RecordType.VENDOR)))
                    {
                        // A LabelledGridView with the extra arguments 1 and true, unlike the
                        // single-argument form used for fixed-length fields.
                        view = new LabelledGridView(elem, 1, true);
                        
                    }
                    else
                        view = new SierraBriefAddressView(elem);
                }
                else if (name.equals("paragraph")) {
                    view = new GridCellView(elem);
                }

                //special collapsed fields
                else if (name.equals("special_collapsed")) {
                    // The false flag here, compared with the plain constructor used for
                    // paragraphs, is what separates collapsed special fields from ordinary
                    // paragraph cells.
                    view = new GridCellView(elem, false);
                }

                else if (name.equals("hidden_copies")) {
                    view = new LabelView(elem,false);
                }

                //special field array
                else if (name.equals("special_field_array")) {
                    // Cells in the array are spaced 2 apart and the grid may scroll, matching the
                    // scrolling set on full-display fixed-length grids.
                    LabelledGridView lgv = new LabelledGridView(elem);
                    lgv.setCellSpacing(2);
                    lgv.setCanScroll(true);
                    view = lgv;
                }

                else if (name.equals("fixcodefield")) {
                    view = new CodeCellView(elem);
                }

                else if (name.equals("fixcodefield_code")) {
                    // Code and description label visibility comes from static FixCodeField
                    // settings, so it applies to every code field at once rather than per element.
                    view = new CodeLabelView(elem, FixCodeField.isCodeVisible(), true);
                }

                else if (name.equals("fixcodefield_description")) {
                    view = new LabelView(elem, FixCodeField.isDescriptionVisible(), true);
                }

                else if (name.equals("hidden_content")) {
                    view = new LabelView(elem,false);
                }

                // the empty record label maps every point to offset 0
                else if (name.equals("EMPTY_RECORD")) {
                    // Returned at once instead of through view; the anonymous LabelView reports
                    // offset 0 for any point, so a click anywhere on the empty-record label puts
                    // the caret at the start.
                    return new LabelView(elem, true, true) {
                            @Override
                            public int viewToModel(float x, float y, Shape a, Position.Bias[] biasRet) {
                                return 0;
                            }
                        };
                }
                else if (elem instanceof LabelledElement) {
                    // Labelled elements are tested before address lines and plain attribute sets,
                    // so an element that is both uses the labelled cell view.
                    String label = ((LabelledElement) elem).getLabel();
                    view = new CellLabelView(elem, label, true, true);
                } else if (elem instanceof AddressField.Line) {
                    view = new SierraAddressLineView((AddressField.Line) elem, true, true);
                } else if (elem instanceof AttributeSet) {
                    // A formatter attached to the element's attributes selects a
                    // FormattedLabelView; without one a plain visible LabelView is used.
                    FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter((AttributeSet) elem);
                    if (formatter != null) {
                        view = new FormattedLabelView(elem, true, formatter, true);
                    } else {
                        view = new LabelView(elem, true, true);
                    }
                }
            }

            else {
                // MARC tags and indicators are shown, with a formatter if one is set, only when
                // the element's attributes enable MARC display; otherwise the label view is
                // created with the visibility flag false.
                if (RecordConstants.isShowMARC((AttributeSet) elem)) {
                    FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter((AttributeSet) elem);
                    if (formatter != null) {
                        view = new FormattedLabelView(elem, true, formatter, true);
                    } else {
                        view = new LabelView(elem, true, true);
                    }
                } else {
                    view = new LabelView(elem, false, true);
                }
            }
        }
        // Falls through for every branch except the empty-record label, which has already
        // returned.
        return view;
    }   
}
