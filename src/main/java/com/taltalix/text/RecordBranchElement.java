/*
 * Keeps an ordered, growable array of child record elements and answers Swing Element queries over
 * them, so its text span runs from the first child's start to the last child's end. Offset lookups
 * use a binary search seeded by the index of the previous hit. replace splices children by index,
 * and replace requests go to the child at the request offset. The inner iterator walks the same
 * array and stops with ConcurrentModificationException once the child count changes under it.
 */
package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;

import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.text.Element;

public class RecordBranchElement extends RecordElement
    implements ElementSpecIterable {

    /**
     * Only the first nchildren slots are live; the rest is spare capacity that replace grows by
     * doubling.
     */
    private RecordElement[] children;
    private int nchildren;
    /**
     * Index found by the previous getElementIndex call, or -1 before any lookup; it is only a
     * search hint and is range-checked before use.
     */
    private int lastIndex;


    /**
     *  Creates a composite element that can contain other elements.
     * @param parent the parent element
     */
    public RecordBranchElement(RecordElement parent) {
        super(parent);
        initializeVars();
    }

    public RecordBranchElement(RecordDocument document) {
        super(document);
        initializeVars();
    }

    /**
     * Starts with room for one child and no cached hit; both constructors call it because the
     * fields have no initializers.
     */
    private void initializeVars() {
        children = new RecordElement[1];
        nchildren = 0;
        lastIndex = -1;
    }

    public String toString() {
        return "RecordBranchElement("+getName() + ") " + getStartOffset() + "," + getEndOffset();
    }

    @Override
    public String getName() {
        return "paragraph";
    }

    /**
     * The span is derived from the children, so this method and getEndOffset need at least one
     * child to be present.
     */
    @Override
    public int getStartOffset() {
        return children[0].getStartOffset();
    }

    @Override
    public int getEndOffset() {
        Element child = children[nchildren - 1];
        return child.getEndOffset();
    }

    @Override
    public int getElementCount() {
        return nchildren;
    }

    @Override
    public Element getElement(int index) {
        return index < nchildren ? children[index] : null;
    }

    @Override
    public int getElementIndex(int offs) {
        // An empty branch answers index 0 rather than -1.
        if (nchildren == 0) {
            return 0;
        }
        // Offsets at or past the end clamp to the last child instead of searching.
        if (offs >= getEndOffset()) {
            return nchildren - 1;
        }
        int lower = 0;
        int upper = nchildren - 1;
        int mid = 0;
        int startOffset = getStartOffset();
        int endOffset;

        // Try the cached hit first; a miss still narrows the range. With children [0,5), [5,10),
        // [10,15), a hint of 1 and offs 12, lower becomes 1 and the loop then finds child 2.
        if ((lastIndex >= lower) && (lastIndex <= upper)) {
            Element lastHit = children[lastIndex];
            startOffset = lastHit.getStartOffset();
            endOffset = lastHit.getEndOffset();
            if ((offs >= startOffset) && (offs < endOffset)) {
                return lastIndex;
            } else if (offs < startOffset) {
                upper = lastIndex;
            } else {
                lower = lastIndex;
            }
        }
        while (lower <= upper) {
            mid = lower + ((upper - lower) / 2);
            Element elem = children[mid];
            startOffset = elem.getStartOffset();
            endOffset = elem.getEndOffset();
            if ((offs >= startOffset) && (offs < endOffset)) {
                lastIndex = mid;
                return mid;
            } else if (offs < startOffset) {
                upper = mid - 1;
            } else {
                lower = mid + 1;
            }
        }
        // No child contains offs, so the last probed child decides: an offset before its start
        // gives mid, otherwise the slot after it.
        int index;
        if (offs < startOffset) {
            index = mid;
        } else {
            index = mid + 1;
        }
        lastIndex = index;
        return index;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public Enumeration children() {
        // An empty branch yields null, not an empty enumeration; otherwise the enumeration runs
        // over a Vector snapshot.
        if (nchildren == 0) {
            return null;
        }

        Vector<RecordElement> v = new Vector<>(nchildren);

        for (int i = 0; i < nchildren; i++) {
            v.add(children[i]);
        }

        return v.elements();
    }

    /*
     * Can Replace in Document
    */
    public boolean canReplace(ReplaceRequest req) {
        // The child that getElementIndex picks for the request offset makes the decision.
        int index=getElementIndex(req.offset);
        RecordElement child=(RecordElement) getElement(index);
        return child.canReplace(req);
    }

    /**
     * offs and len count children, not characters: len children from index offs are swapped for
     * elems. With capacity 1, no children and replace(0, 0, [a]), delta is 1, and 0 + 1 >= 1 grows
     * the array to max(2, 1) = 2.
     */
    public void replace(int offs, int len, Element[] elems) {
        int delta = elems.length - len;
        int src = offs + len;
        int nmove = nchildren - src;
        int dest = src + delta;
        if ((nchildren + delta) >= children.length) {
            RecordElement[] tmp = new RecordElement[Math.max(2 * children.length, nchildren + delta)];

            System.arraycopy(children, 0, tmp, 0, offs);
            System.arraycopy(elems, 0, tmp, offs, elems.length);
            System.arraycopy(children, src, tmp, dest, nmove);
            children = tmp;
        } else {
            // The tail moves first so that elems cannot overwrite children that still have to
            // shift; arraycopy handles the overlap.
            System.arraycopy(children, src, children, dest, nmove);
            System.arraycopy(elems, 0, children, offs, elems.length);
        }
        nchildren += delta;
    }

    public ElementSpecIterator iterator() {
        return new ChildIterator();
    }

    /*
     * Iterator
    */
    protected class ChildIterator implements ElementSpecIterator {

        private int im_Cursor = 0;
        private int im_LastIndex = -1;
        /**
         * Child count captured when the iterator is created; any replace that changes nchildren
         * makes the next call to next throw.
         */
        private int im_ExpectedChildCount=nchildren;

        /**
         * Checks to see whether there is at least one more
         * Element object to be iterated over.
         *
         * @return true if at least one more Element object
         *    exists in this iterator that can be returned,
         *    otherwise false
         */
        public boolean hasNext() {
            return im_Cursor != nchildren;
        }

        /**
         * Gets the next Element object. A NoSuchElementException
         * is thrown if there is not one more Element in the iterator.
         *
         * @return Object in the iterator refering to
         *    a new Element
         */
        public ElementSpec next() {
            try {
                // The element is read before the count check and before the cursor advances, so an
                // index past the array goes to the handler below.
                final ElementSpec next = children[im_Cursor];
                checkForComodification();
                im_LastIndex = im_Cursor++;
                return next;
            } catch (ArrayIndexOutOfBoundsException e) {
                // don't communicate cursor to programmer
                checkForComodification();
                throw new java.util.NoSuchElementException();
            }
        }

        /**
         * Checks the comodification of collection.
         */
        private final void checkForComodification() {
            if (nchildren != im_ExpectedChildCount) {
                throw new java.util.ConcurrentModificationException();
            }
        }
    };
}
