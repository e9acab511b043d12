package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldGroupSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Visitor used to verify the contents of a document.
 */
public class RecordVerifier extends RecordElementVisitor {

    /**
     * Result returned when no result is pending.
     */
    private static final Result EMPTY_RESULT = new Result();

  // possible values for Failure.getType()

    public static final int GENERIC = 0;
    /**
     * Failure type codes. Message reports GENERIC and each other failure class has its own;
     * InvalidPhoneNumber keeps INVALID_CONTENT and differs only by class.
     */
    public static final int INVALID_TAG = 1;
    public static final int INVALID_DATE = 2;
    public static final int INVALID_STATUS = 3;
    public static final int INVALID_CONTENT = 4;

    /** 
     * Result of visiting the current field.
     */
    private Result result;

    /**
     * Set the record to be verified.
     */
    public void setRecord(WorkRec rec) {
        // Verification runs over the record's document.
        setRecordDocument(rec.getDocument());
    }

    /**
     * Set the record document to be verified.
     */
    public void setRecordDocument(AbstractRecordDocument doc) {
        RecordElement root = doc.getDefaultRecordRootElement();
        // Only primes the visitor with the root's field groups. Nothing is verified until
        // nextResult advances it.
        root.startVisitor(this);
    }

    /**
     * Advances the visitor if possible and returns the pending result,
     * or an empty result if there is none.
     *
     * @return the verifier's result
     */
    public Result nextResult() {
        // Takes at most one step of the traversal per call.
        if (hasNext()) {
            next();
        }
        // Hands off and clears the pending result, so failures from later visits go into a fresh
        // one. A returned Result may still be empty when the visits found nothing, so check
        // isEmpty.
        if (result != null) {
            Result r = result;
            result = null;
            return r;
        } else {
            // Shared static instance, returned when no visit happened since the last call. Callers
            // must not add failures to it.
            return EMPTY_RESULT;
        }
    }

    /**
     * Verifies the results of the specified element.
     * Subclasses may override to do some custom verification without
     * having to override either visit or the FieldSpec visit methods.
     *
     * @param elem  the element to verify
     * @param result  the result object to store failures in
     *
     * @return true if verification failed
     */
    protected boolean verifyFailed(RecordElement elem, Result result) {
        // A true return means failure, matching RecordElement.verify.
        return elem.verify(result);
    }

    /**
     * Called for each operation handled by the visitor.
     * Calls the verify method in the RecordElement.
     */
    public void visit(ElementSpec elem) {
        // Created lazily and reused for every visit until nextResult hands it off, so one Result
        // can gather failures from several elements.
        if (result == null) {
            result = new Result();
        }
        // Every visited spec must be a RecordElement, or the cast throws.
        if (verifyFailed((RecordElement)elem, result)) {
            foundElement(elem);
        }
    }

    /**
     * Visit the field group itself, if it is an element, then its contents.
     */
    public void visitFieldGroup(FieldGroupSpec group) {
        // The group itself is verified before its contents. Groups that are not ElementSpecs are
        // only traversed.
        if (group instanceof ElementSpec) {
            visit((ElementSpec)group);
        }

        super.visitFieldGroup(group);
    }

    public void visitVarField(FieldSpec.Var vfld) {
        // Every var field spec must be a VarField.
        VarField fld = (VarField)vfld;

	/*
	 * Invalid field content is not reported for system-generated
	 * or Z39 fields.
	 */
	if (fld.isSystemGenerated() || fld instanceof Z39Field) {
	    // Returning here skips both the field's own verify and its children.
	    return;
	}

        // skip editable fields too short to hold content
        int fldLen = fld.getText().length();
        // Editable fields are skipped when shorter than 8 chars for MARC or 3 otherwise, measured
        // without the trailing separator. Non-editable short fields are still verified.
        if(fld.isEditable() && ((fld.isMARC() && fldLen < 8) || (!fld.isMARC() && fldLen < 3))){
            return;
        }

        // The field is verified before its children are started.
        visit(fld);
        fld.startVisitor(this);
    }

    public void visitFixField(FieldSpec.Fix ffld) {
        // Fixed fields have no children to start.
        visit(ffld);
    }

  //////////////////////////////
  // nested classes
  //////////////////////////////

    /**
     * Stores the result of an invocation of the RecordVerifier.
     */
    public static class Result {

        /**
         * Failures keep insertion order.
         */
        private List failures = new ArrayList(3);

        /** Returns true if there are no failures. */
        public boolean isEmpty() {
            return failures.isEmpty();
        }

        /** Adds a failure to the result. */
        public void addFailure(Failure failure) {
            failures.add(failure);
        }

        /** Returns an iterator over the failures. */
        public Iterator getFailures() {
            return failures.iterator();
        }

        /**
         * Returns a string representation of this result.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.Result[");
            buf.append(failures.size());
            buf.append(" failures]");
            Iterator i = getFailures();
            while (i.hasNext()) {
                buf.append("  ");
                buf.append(i.next());
            }
            return buf.toString();
        }

    } // Result

    /**
     * Represents a single result from the RecordVerifier.
     * A RecordVerifier.Message is a failure type that contains a simple
     * message and offsets to highlight the failure.
     */
    public static class Message implements Failure {

        private RecordElement element;
        private int startOffset;
        private int endOffset;
        private List messages;

        /**
         * Create a failure message.
         */
        public Message(RecordElement elem, String message) {
            // Unlike the other failure types, keeps the element's full end offset instead of
            // subtracting 1.
            this(elem, elem.getStartOffset(), elem.getEndOffset(), message);
        }

        /**
         * Create a failure message.
         */
        public Message(RecordElement elem, int startOffset, int endOffset, String message) {
            this.element = elem;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            // Mutable and returned as is by getReason, so messages added later are visible to
            // anyone holding the list.
            messages = new ArrayList();
            messages.add(message);
        }

        /**
         * Add another string to the message's list.
         */
        public void addMessage(String message) {
            messages.add(message);
        }

        /** Returns GENERIC. */
        public int getType() { return GENERIC; }

        /** Returns the element that failed. */
        public RecordElement getElement() {
            return element;
        }

        /** Returns the start offset. */
        public int getStartOffset() {
            return startOffset;
        }

        /** Returns the end offset. */
        public int getEndOffset() {
            return endOffset;
        }

        /** Returns the message. */
        public List getReason() {
            return messages;
        }

        /**
         * Returns the string representation of this failure.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.Message[");
            buf.append(getElement());
            buf.append('[');
            buf.append(getStartOffset());
            buf.append(',');
            buf.append(getEndOffset());
            buf.append(']');
            buf.append(",'");
            buf.append(getReason());
            buf.append("']");
            return buf.toString();
        }

    } // Message

    /**
     * Represents a single result from the RecordVerifier.
     * The invalid tag failure is used when a field group tag
     * is invalid.
     */
    public static class InvalidTag implements Failure {

        private FieldGroupTag tag;
        private VarField field;
        private List reason;

        /**
         * Create an invalid tag failure.
         */
        public InvalidTag(FieldGroupTag tag, VarField field) {
            this.tag = tag;
            this.field = field;
            // Built once from the tag's text at construction; later edits to the tag do not change
            // it. The list is immutable.
            this.reason = Collections.singletonList(milstring.getInstance().format("Field group tag '%0' is invalid.", tag.getText()));
        }

        /** Returns the tag element. */
        public FieldGroupTag getTagElement() {
            return tag;
        }

        /** Returns INVALID_TAG. */
        public int getType() { return INVALID_TAG; }

        /** Returns the tag element. */
        public RecordElement getElement() {
            return getTagElement();
        }

        /** Returns field's start offset. */
        public int getStartOffset() {
            // The highlight covers the whole field, not just the tag.
            return field.getStartOffset();
        }

        /** Returns field's end offset. */
        public int getEndOffset() {
            // One less than the field's end offset, as in every failure but Message. Example: a
            // field ending at 31 reports 30.
            return field.getEndOffset() - 1;
        }

        /** Returns the reason text. */
        public List getReason() {
            return reason;
        }

        /**
         * Returns the string representation of this failure.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.InvalidTag[");
            buf.append(getElement());
            buf.append('[');
            buf.append(getStartOffset());
            buf.append(',');
            buf.append(getEndOffset());
            buf.append(']');
            buf.append(",'");
            buf.append(getReason());
            buf.append("']");
            return buf.toString();
        }

    } // InvalidTag

    /**
     * Represents a single result from the RecordVerifier.
     * The invalid date failure is used when a fixed field
     * holds an invalid date.
     */
    public static class InvalidDate implements Failure {

        private FixField field;
        private List reason;

        /**
         * Create an invalid date failure.
         */
        public InvalidDate(FixField field) {
            this.field = field;
            // The label is captured once at construction.
            this.reason = Collections.singletonList(milstring.getInstance().format("%0 date is invalid.", field.getLabel()));
        }

        /** Returns INVALID_DATE. */
        public int getType() { return INVALID_DATE; }

        /** Returns the field element. */
        public FixField getFixField() {
            return field;
        }

        /** Returns the date element. */
        public RecordElement getElement() {
            return getFixField();
        }

        /** Returns field's start offset. */
        public int getStartOffset() {
            return field.getStartOffset();
        }

        /** Returns field's end offset. */
        public int getEndOffset() {
            return field.getEndOffset() - 1;
        }

        /** Returns the failure reason. */
        public List getReason() {
            return reason;
        }

        /**
         * Returns the string representation of this failure.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.InvalidDate[");
            buf.append(getElement());
            buf.append('[');
            buf.append(getStartOffset());
            buf.append(',');
            buf.append(getEndOffset());
            buf.append(']');
            buf.append(",'");
            buf.append(getReason());
            buf.append("']");
            return buf.toString();
        }

    } // InvalidDate

    /**
     * Represents a single result from the RecordVerifier.
     * The invalid status failure is used when the text of a
     * fixed field is not a valid status code.
     */
    public static class InvalidStatus implements Failure {

        private FixCodeField field;
        private FixField code;
        private List reason;

        /**
         * Create an invalid status failure.
         */
        public InvalidStatus(FixCodeField field, FixField code) {
            this.field = field;
            this.code = code;
            // The message names the code's text, but the offsets come from the enclosing field.
            this.reason = Collections.singletonList(milstring.getInstance().format("Status '%0' is invalid.", code.getText()));
        }

        /** Returns the status code element. */
        public FixField getCodeElement() {
            return code;
        }

        /** Returns INVALID_STATUS. */
        public int getType() { return INVALID_STATUS; }

        /** Returns the status code element. */
        public RecordElement getElement() {
            return getCodeElement();
        }

        /** Returns the offset of the start of the field. */
        public int getStartOffset() {
            return field.getStartOffset();
        }

        /** Returns the offset of the end of the field. */
        public int getEndOffset() {
            return field.getEndOffset() - 1;
        }

        /** Returns the failure reason. */
        public List getReason() {
            return reason;
        }

        /**
         * Returns the string representation of this failure.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.InvalidStatus[");
            buf.append(getElement());
            buf.append('[');
            buf.append(getStartOffset());
            buf.append(',');
            buf.append(getEndOffset());
            buf.append(']');
            buf.append(",'");
            buf.append(getReason());
            buf.append("']");
            return buf.toString();
        }

    } // InvalidStatus

    /**
     * Represents a single result from the RecordVerifier.
     * The invalid content failure is used when a variable field
     * has invalid content.
     */
    public static class InvalidContent implements Failure {

        private VarField field;
        private List reason;

        /**
         * Create an invalid content failure.
         */
        public InvalidContent(VarField field) {
            this.field = field;
            this.reason = Collections.singletonList(milstring.getInstance().format("%0 is invalid.", field.getLabel()));
        }

        /**
         * Lets subclasses supply their own reasons. The list is stored as given, not copied.
         */
        protected InvalidContent(VarField field, List reason) {
            this.field = field;
            this.reason = reason;
        }

        /** Returns INVALID_CONTENT. */
        public int getType() { return INVALID_CONTENT; }

        /** Returns the field element. */
        public RecordElement getElement() {
            return field;
        }

        /** Returns the offset of the start of the field. */
        public int getStartOffset() {
            return field.getStartOffset();
        }

        /** Returns the offset of the end of the field. */
        public int getEndOffset() {
            return field.getEndOffset() - 1;
        }

        /** Returns the failure reason. */
        public List getReason() {
            return reason;
        }

        /**
         * Returns the string representation of this failure.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("RecordVerifier.InvalidContent[");
            buf.append(getElement());
            buf.append('[');
            buf.append(getStartOffset());
            buf.append(',');
            buf.append(getEndOffset());
            buf.append(']');
            buf.append(",'");
            buf.append(getReason());
            buf.append("']");
            return buf.toString();
        }

    } // InvalidContent

    /**
     * Represents a single result from the RecordVerifier.
     * The invalid phone number failure is used when a VarField contains
     * an invalid phone number.
     */
    public static class InvalidPhoneNumber extends InvalidContent {

        /**
         * Create an invalid phone number failure.
         */
        public InvalidPhoneNumber(VarField field, List reason) {
            // getType still returns INVALID_CONTENT.
            super(field, reason);
        }

    } // InvalidPhoneNumber

    /**
     * Implemented by classes that handle record verifier failures.
     */
    public static interface Handler {

        /**
         * Returns true to ignore the specified failure.
         */
        public boolean ignore(Failure failure);

        /** Returns true if the specified failure can be corrected or fixed automatically. */
        public boolean canCorrect(Failure failure);

        /** Correct the failure in the record document automatically and return true if successful. */
	public boolean correct(Failure failure);

        /** Interactively display the specified failure. */
        public void displayVerifyFailure(Failure failure);

    } // Handler

    /**
     * Implemented by classes that represent failures.
     */
    public static interface Failure {

        /** Returns one of the failure type constants in RecordVerifier. */
        public int getType();

        /** Returns the element that failed. */
        public RecordElement getElement();

        /** Returns the start offset. */
        public int getStartOffset();

        /** Returns the end offset. */
        public int getEndOffset();

        /** Returns the failure reason. */
        public List getReason();

    } // Failure

} // RecordVerifier
