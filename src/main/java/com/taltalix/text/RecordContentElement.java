package com.taltalix.text;

import java.util.Enumeration;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Element implementation representing record content within a RecordDocument.
 *
 */
public class RecordContentElement extends RecordElement {

    /**
     * Name of all content elements
     */
    public static final String Name = "content";

    /**
     * Position which marks the beginning of this element
     */
    private transient Position startPos;

    /**
     * Position which marks the ending offset of this element
     */
    private transient Position endPos;


    /**
     * Creates a content element with the specified start and end offsets
     *
     * @param parent parent element
     * @param offs0 starting offset
     * @param offs1 ending offset
     */
    public RecordContentElement(RecordElement parent, int offs0, int offs1) {

        super(parent);

        try {

            RecordDocument doc = getRecordDocument();

            // Positions move with insertions and removals before them, so the element's range
            // follows later edits without being reset.
            startPos = doc.createPosition(offs0);
            endPos = doc.createPosition(offs1);

        } catch (BadLocationException e) {

            startPos = null;
            endPos = null;

            // BadLocationException is turned into an unchecked Error, so the constructor declares
            // no checked exception.
            throw new Error("Can't create Position references");
        }

    }


    /**
     * For internal use only.  Sets the range to which this element applies
     * @param startOffs starting offset
     * @param endOffs ending offset
     * @return UndoableEdit representing this change
     * @exception Error thrown if the Position references can't be recreated
     */
    UndoableEdit setRange(int startOffs, int endOffs) {

        super.setRange(startOffs, endOffs);

        // Read the old offsets before the Positions are replaced below; read afterwards, both
        // pairs in the edit would hold the new range and undo would restore nothing. For example,
        // an element at 4,12 given setRange(10, 25) records 4,12 as old and 10,25 as new.
        int offs0 = getStartOffset();
        int offs1 = getEndOffset();

        try {

            RecordDocument doc = getRecordDocument();

            startPos = doc.createPosition(startOffs);
            endPos = doc.createPosition(endOffs);

            // The edit stores plain offsets, not Position objects, so undo and redo create fresh
            // Positions at those numbers. They are only right if the document text matches what it
            // was when this edit was made.
            return new SetRangeEdit(this, offs0, offs1, startOffs, endOffs);

        } catch (BadLocationException e) {

            startPos = null;
            endPos = null;

            throw new Error("can't recreate Position references");
        }

    }


    /**
     * Returns a String representing this instance, for debugging purposes only.
     * @return String describing instance
     */
    public String toString() {

        return "RecordContentElement(" + getName() + ") " + getStartOffset() + "," +
                getEndOffset();
    }


    /**
     * Returns the name of this element type
     * @return name
     */
    public String getName() {

        return Name;
    }


    /**
     * Returns the document offset at which the element begins
     * @return offset
     */
    public int getStartOffset() {

        return startPos.getOffset();
    }


    /**
     * Returns the document offset at which the element ends
     * @return offset
     */
    public int getEndOffset() {

        return endPos.getOffset();
    }


    /**
     * Content elements have no children, therefore return 0
     * @return 0 elements
     */
    public int getElementCount() {

        return 0;
    }


    /**
     * Always returns null since content elements have no children
     * @param index index
     * @return null
     */
    public Element getElement(int index) {

        return null;
    }


    /**
     * Always returns -1 since content elements have no children
     * @param offs offset
     * @return -1
     */
    public int getElementIndex(int offs) {

        return -1;
    }


    /**
     * Content elements are always leaf nodes, therefore return true
     * @return true
     */
    public boolean isLeaf() {

        return true;
    }


    /**
     * Always returns null since content elements have no children
     * @return null
     */
    public Enumeration children() {

        return null;
    }



    /**
     * UndoableEdit used to update the content element when existing
     * content is modified
     */
    protected static class SetRangeEdit extends AbstractUndoableEdit implements
            DocumentEvent.ElementChange {

        /** Element that was edited */
        private RecordContentElement elem;

        /** Old and New offsets of start and end position */
        private int[][] offsets = new int[2][2];


        /**
         * Creates record document edit
         */
        private SetRangeEdit(RecordContentElement elem, int oldOffs0, int oldOffs1,
                int newOffs0, int newOffs1) {

            this.elem = elem;

            // Row 0 holds the old start and end offsets and row 1 the new ones. Undo reads row 0
            // and redo reads row 1.
            offsets[0][0] = oldOffs0;
            offsets[0][1] = oldOffs1;

            offsets[1][0] = newOffs0;
            offsets[1][1] = newOffs1;
        }


        /**
         * Returns the underlying Element
         * @return underlying element
         */
        public Element getElement() {

            return elem;
        }


        /**
         * Always returns 0
         * @return 0
         */
        public int getIndex() {

            return 0;
        }


        /**
         * Always returns empty array
         * @return new Element[0]
         */
        public Element[] getChildrenRemoved() {

            // A range change adds or removes no children, since content elements are leaves.
            return new Element[0];
        }


        /**
         * Always returns empty array
         * @return new Element[0]
         */
        public Element[] getChildrenAdded() {

            return new Element[0];
        }


        /**
         * Performs redo on edit
         * @exception CannotRedoException thrown if redo can not be performed
         */
        public void redo() throws CannotRedoException {

            // The superclass check runs first, so when redo is not allowed it throws before the
            // positions are touched.
            super.redo();

            try {

                Document doc = elem.getDocument();

                elem.startPos = doc.createPosition(offsets[1][0]);
                elem.endPos = doc.createPosition(offsets[1][1]);

            } catch (BadLocationException e) {

                // BadLocationException is reported as the exception undo managers expect from a
                // failed redo.
                throw new CannotRedoException();
            }

        }


        /**
         * Performs undo on edit
         * @exception CannotUndoException thrown if undo can not be performed
         */
        public void undo() throws CannotUndoException {

            // The superclass check runs first, so when undo is not allowed it throws before the
            // positions are touched.
            super.undo();

            try {

                Document doc = elem.getDocument();

                elem.startPos = doc.createPosition(offsets[0][0]);
                elem.endPos = doc.createPosition(offsets[0][1]);

            } catch (BadLocationException e) {

                throw new CannotUndoException();
            }

        }


    }
}
