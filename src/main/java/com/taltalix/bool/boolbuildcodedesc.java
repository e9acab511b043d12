/*
 * Supplies the code/description lists behind the boolean search builder's pick lists: record
 * types, field specs, AND/OR operators, card status, box status and true/false. Callers reach it
 * through one eagerly created shared instance. The operator, card, box and boolean models are
 * built on first request and kept in static fields, so every later call returns that same object.
 * The record-type model is instead rebuilt on each call, picked by the target record type's
 * identifier. The field-spec model comes from a memoized supplier that tests can swap out.
 */
package com.taltalix.bool;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.fldspecpopmodel;
import com.taltalix.milserconst;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.rectypepopmodel;

public class boolbuildcodedesc {

    /**
     * Created when the class loads, so getInstance needs no null check or locking.
     */
    private final static boolbuildcodedesc m_Instance = new boolbuildcodedesc();
    /**
     * These code strings go unchanged to the rectypepopmodel constructor, one per target record
     * type.
     */
    private final static String BIB_REC_TYPES = "boic";
    private final static String RES_REC_TYPES = "eol";
    private final static String PROG_REC_TYPES = "s";
    /**
     * Overwritten on every call to getRectypePopModel(String), so it holds only the most recently
     * built model.
     */
    private static rectypepopmodel m_RectypePopModel;
    /**
     * Memoize means the first get() builds fldspecpopmodel(0) and every later get() returns that
     * same instance.
     */
    private static Supplier<fldspecpopmodel> fldSpecPopModelSupplier = Suppliers
            .memoize(new Supplier<fldspecpopmodel>() {

                @Override
                public fldspecpopmodel get() {
                    return new fldspecpopmodel(0);
                }
            });

    @VisibleForTesting
    static void supplyFldSpecPopModelUsing(Supplier<fldspecpopmodel> supplier) {
        // The field is static, so the new supplier serves every later getFldSpecPopModel call on
        // the shared instance. It is not wrapped in memoize here, so it only caches if the given
        // supplier does.
        boolbuildcodedesc.fldSpecPopModelSupplier = supplier;
    }

    private static PopModel m_BoolOpPopModel;

    // the PopModel for card status
    private static PopModel m_cardStatusModel;

    // the PopModel for true and false
    private static PopModel m_booleanModel;

    // the PopModel for box status
    private static PopModel m_boxStatusModel;

    // singleton reference
    public static boolbuildcodedesc getInstance() {
        return m_Instance;
    }

    // private constructor to prevent external instantiation
    private boolbuildcodedesc() {
    }

    public rectypepopmodel getRectypePopModel() {
        // defaults to the bib record type
        return getRectypePopModel(RecordType.BIB.getIdentifier());
    }

    /**
     * sRectype must be non-null because equals is called on it. An ERM identifier gives the
     * RES_REC_TYPES model with soft links for check-in ("1") and order ("2"). A program identifier
     * gives PROG_REC_TYPES. Any other value, unknown ones included, falls through to
     * BIB_REC_TYPES.
     */
    public rectypepopmodel getRectypePopModel(final String sRectype) {

        // record types are hardcoded per target rectype
        if (sRectype.equals(RecordType.ERM.getIdentifier())) {
            m_RectypePopModel = new rectypepopmodel(RES_REC_TYPES);
            TargetType tType;
            String sID;
            String sDisplay;
            tType = TargetType.getSoftLink(RecordType.CHECKIN);
            sID = tType.getID();
            sDisplay = tType.getRawDisplay();
            m_RectypePopModel.addSoftLinks(sID, sDisplay, "1");
            tType = TargetType.getSoftLink(RecordType.ORDER);
            sID = tType.getID();
            sDisplay = tType.getRawDisplay();
            m_RectypePopModel.addSoftLinks(sID, sDisplay, "2");
        } else if (sRectype.equals(RecordType.PROGRAM.getIdentifier())) {
            m_RectypePopModel = new rectypepopmodel(PROG_REC_TYPES);
        } else {
            m_RectypePopModel = new rectypepopmodel(BIB_REC_TYPES);
        }
        return m_RectypePopModel;
    }

    public fldspecpopmodel getFldSpecPopModel() {
        return fldSpecPopModelSupplier.get();
    }

    /**
     * The char overload turns the code into a one-character string, so 'F' is stored as the code
     * "F".
     */
    private static void addEntry(DefaultPopModel m, char code, String desc) {
        String s = String.valueOf(code);
        m.add(new DefaultPopModel.Entry(s, desc));
    }

    private static void addEntry(DefaultPopModel m, String code, String desc) {
        m.add(new DefaultPopModel.Entry(code, desc));
    }

    private static void addEntry(DefaultPopModel m, boolterm.Operator op) {
        m.add(new DefaultPopModel.Entry(op.getID(), op.getDisplay()));
    }

    /**
     * it is a pop model of bool operators.
     */
    public PopModel getOpPopModel() {
        // The model is built once, so the AND/OR texts read from milstring on that first call are
        // the ones kept for good.
        if (m_BoolOpPopModel == null) {
            milstring ms = milstring.getInstance();
            DefaultPopModel m = new DefaultPopModel(2);
            addEntry(m, "A", ms.getString("AND"));
            addEntry(m, "O", ms.getString("OR"));
            m_BoolOpPopModel = m;
        }

        return m_BoolOpPopModel;
    }

    /**
     * returns the PopModel for the card status.
     */
    public PopModel getCardStatusModel() {
        if (m_cardStatusModel == null) {
            milstring ms = milstring.getInstance();
            DefaultPopModel m = new DefaultPopModel(7);
            // Entries keep the order they are added in, which fixes their order in the model.
            addEntry(m, 'F', milserconst.CARD_STATUS_FILLED_STR);
            addEntry(m, 'C', milserconst.CARD_STATUS_CURRENT_STR);
            addEntry(m, 'I', milserconst.CARD_STATUS_INCOMPLETE_STR);
            addEntry(m, 'U', milserconst.CARD_STATUS_UNUSED_STR);

            m_cardStatusModel = m;
        }

        return m_cardStatusModel;

    } // end of getCardStatusModel()

    public PopModel getBooleanModel() {
        if (m_booleanModel == null) {
            // Unlike the others, this model stores the same literal text as both code and
            // description.
            m_booleanModel = new DefaultPopModel();
            m_booleanModel.add(new DefaultPopModel.Entry("true", "true"));
            m_booleanModel.add(new DefaultPopModel.Entry("false", "false"));
        }
        return m_booleanModel;
    }

    /**
     * returns the PopModel for the box status.
     */
    public PopModel getBoxStatusModel() {
        // Twelve single-letter codes are added. Each maps to a milserconst display string.
        if (m_boxStatusModel == null) {
            milstring ms = milstring.getInstance();
            DefaultPopModel m = new DefaultPopModel(17);
            addEntry(m, 'E', milserconst.BOX_STATUS_EXPECTED_STR);
            addEntry(m, 'A', milserconst.BOX_STATUS_ARRIVED_STR);
            addEntry(m, 'P', milserconst.BOX_STATUS_PARTIAL_STR);
            addEntry(m, 'M', milserconst.BOX_STATUS_MISSING_STR);
            addEntry(m, 'B', milserconst.BOX_STATUS_BOUND_STR);
            addEntry(m, 'T', milserconst.BOX_STATUS_TO_BIND_STR);
            addEntry(m, 'S', milserconst.BOX_STATUS_BIND_PREP_STR);
            addEntry(m, 'R', milserconst.BOX_STATUS_REMOVED_STR);
            addEntry(m, 'N', milserconst.BOX_STATUS_BLANK_STR);
            addEntry(m, 'O', milserconst.BOX_STATUS_OUT_OF_PRINT_STR);
            addEntry(m, 'U', milserconst.BOX_STATUS_UNAVAILABLE_STR);
            addEntry(m, 'L', milserconst.BOX_STATUS_NOT_PUBLISHED_STR);

            m_boxStatusModel = m;
        }

        return m_boxStatusModel;

    } // end of getBoxStatusModel()

    /**
     * Wraps one DefaultPopModel. add returns the builder so calls can be chained, and finish hands
     * back that same model object, so an add after finish still changes it.
     */
    private static class PopModelBuilder {
        private DefaultPopModel popModel;

        public PopModelBuilder(int n) {
            popModel = new DefaultPopModel(n);
        }

        public PopModelBuilder add(boolterm.Operator op) {
            addEntry(popModel, op);
            return this;
        }

        public PopModel finish() {
            return popModel;
        }
    }

}
