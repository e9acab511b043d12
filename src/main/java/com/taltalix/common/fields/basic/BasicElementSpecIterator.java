package com.taltalix.common.fields.basic;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterator;

import java.util.Iterator;

/**
 * {@link ElementSpecIterator} implementation that wraps an {@link Iterator}
 * over a collection of element specification objects.
 * 
 */
class BasicElementSpecIterator implements ElementSpecIterator
{
    private Iterator iterator;

    /**
     * Constructs an iterator.
     * 
     * @param iter
     *            the {@link Iterator} to wrap
     */
    BasicElementSpecIterator(Iterator iter)
    {
        this.iterator = iter;
    }

    /*
     * @see ElementSpecIterator#hasNext()
     */
    public boolean hasNext()
    {
        return this.iterator.hasNext();
    }

    /*
     * @see ElementSpecIterator#next()
     */
    public ElementSpec next()
    {
        // Each element is cast to ElementSpec. A wrapped iterator that yields anything else throws
        // ClassCastException. Running past the end throws the wrapped iterator's exception.
        return (ElementSpec)this.iterator.next();
    }
}
