package com.taltalix.ils;

import com.taltalix.common.Constants;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.PopModel;
import com.taltalix.editoptions;
import com.taltalix.fixcodes;
import com.taltalix.flddisp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * ILSUtils consolidates useful methods applicable to all
 * ILS work forms.  
 */
public final class ILSUtils {

    // --- Constructor ---

    /**
     * Prevents instantiation.
     */
    private ILSUtils() {
    }

    // --- Citation Methods (for Printing) ---

    /**
     * Adds line name/value pairs to set of fields to print.
     *
     * @param brec          the bib record
     * @param prtData       the set of data to print
     */
    static public void addBibFieldsToPrint( BibRecord brec, List prtData) {

        if (brec == null) {
            return;
        }

        editoptions editOpts = editoptions.sharedInstance();
        // Bib printing uses the brief var display for the record's type and has no child record.
        List specs = editOpts.getBriefVarDisplay( brec.getRecordType());
        addFieldsToPrint( brec, specs, null, null, prtData);
    }

    // --- Field Methods (for Printing) ---

    /**
     * Adds line name/value pairs to set of fields to print.
     *
     * @param parentRec     the primary record
     * @param parentSpecs   set of var field specs to display for primary
     * @param childRec      the secondary record
     * @param childSpecs    set of var field specs to display for secondary
     * @param prtData       the set of data to print
     */
    static public void addFieldsToPrint( WorkRec parentRec,    List parentSpecs,
                                         WorkRec childRec,     List childSpecs,
                                         List    prtData) {

        // A null parent adds nothing, not even child fields. parentSpecs is iterated unchecked, so
        // it must not be null, while childSpecs may be.
        if (parentRec == null) {
            return;
        }

        FieldSpec.Var spec;
        Iterator i = parentSpecs.iterator();
        while (i.hasNext()) {
            spec = (FieldSpec.Var)i.next();
            addFieldToPrint( parentRec, spec, prtData);
        }

        // Child fields are added only when both the child record and its specs are present.
        if (childRec == null || childSpecs == null) {
            return;
        }

        i = childSpecs.iterator();
        while (i.hasNext()) {
            spec = (FieldSpec.Var)i.next();
            addFieldToPrint( childRec, spec, prtData);
        }
    }

    /**
     * Adds a field of a certain set spec to the set of fields to print.
     *
     * @param rec           the record holding the field to print
     * @param spec          the field to print based on spec
     * @param prtData       the set of data to print
     */
    static private void addFieldToPrint( WorkRec rec, FieldSpec.Var spec, List prtData) {

         FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields( spec);
         selector.setRecord( rec);

         int i = 0;
         // Each matched field becomes a two-element row of label and cleaned text, and i counts
         // the rows added.
         for (; selector.hasNext(); ++i) {
             VarField fld = (VarField)selector.next();

             Vector v = new Vector( 2);
             v.add( fld.getLabel());
             v.add( flddisp.clean( fld));
             prtData.add( v);
         }
         selector.close();

         // The fixed-field fallback applies only when no var field matched.
         if (i > 0) {
             return;
         }

         // no var fields matched; fall back to a fixed field (e.g. location)
         FixField ffld = null;
         // Tag '1' falls back to the location fixed field for the record's type. Tag '2' is used
         // only on ORDER records, with fixed field "12". Any other tag adds nothing.
         if (spec.getTag() == '1') {
             FieldSpec.Fix fixSpec = FieldSpecFactory.getFix( Constants.getLocationFld( rec.getRecordType()));
             ffld = FieldUtils.getFixField( rec, fixSpec);
         }
         else if (spec.getTag() == '2' && rec.getRecordType() == RecordType.ORDER) {
             FieldSpec.Fix fixSpec = FieldSpecFactory.getFix( "12");
             ffld = FieldUtils.getFixField( rec, fixSpec);
         }

         if (ffld != null) {
             Vector v = new Vector( 2);
             v.add( ffld.getLabel());

             // The row value is the field content, followed by a space and the description when
             // one is found; for example, content "abc" with description "Main" gives "abc Main".
             StringBuffer buf = new StringBuffer();
             buf.append( ffld.getContent());


             if (FixCodeField.isDescriptionVisible() && FixCodeField.isDescriptionVisible()) {
                 // The description is looked up by the field's content. No model, or a null
                 // description, leaves the content alone.
                 PopModel model = fixcodes.getInstance().getModel( ffld.getFixnumStr());
                 if (model != null) {
                     String desc = model.getDescription( buf.toString());
                    if (desc != null) {
                     buf.append( ' ');            
                     buf.append( desc);
                    }
                 }
             }

             v.add( buf.toString());
             prtData.add( v);
          }
    }

}
