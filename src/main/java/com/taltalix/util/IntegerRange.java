/*
 * Parses a comma-separated list of integers and dash ranges into a singly linked chain of nodes.
 * Each node holds one inclusive min..max segment and a pointer to the rest of the list. The
 * constructor splits at the first comma and builds the remainder recursively, so node order
 * follows the string, and add appends more nodes at the tail. Every query walks the chain from the
 * head. Unparsable segments are marked invalid instead of throwing, except for the head segment
 * built by newRangeIterator.
 */
package com.taltalix.util;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;

/**
 * This class, when molded via a String, can define a range of integers. It can also tell if a specified integer
 * belongs to this range or not. This class can also generate a string of ranges.
 * Following are some examples,
 *
 * <blockquote><code>
 * 1,2,3,4,5,2 contains(2) returns true
 * <br>
 * 1,2,3,4,5 contains(10) returns false
 * <br>
 * 2-7,10,11,12,13 contains(2) returns true
 * <br>
 * 2-7,10,11,12,13 contains(8) returns false
 * <br>
 * 1 contains (0) returns false
 * 1 contains (1) returns true
 * 1,2 contains (0) returns false
 * </code></blockquote>
 *
 */
public class IntegerRange implements Serializable
{
    private int min;
    /**
     * With min defaulting to 0, a node that is empty or failed to parse covers no values, because
     * 0 <= i <= -1 never holds.
     */
    private int max = -1;
    
    private boolean m_isRangeEmpty = false;
    private boolean m_isValid = true;
    /**
     * When true, a parse failure rethrows the NumberFormatException. Only this node uses the flag;
     * the nodes after the first comma are built with it false.
     */
    private final boolean raiseException;
    
    private IntegerRange next = null;
    
    
    public IntegerRange(String range)
    {
        this(range, false);
    }
    
    
    private IntegerRange(String range, final boolean raiseExp)
    {
        this.raiseException = raiseExp;
        if (range.length() == 0)
        {
            setIsRangeEmpty(true);
            this.m_isValid = true;
            this.next = null;
            return;
        }
        else
        {
            setIsRangeEmpty(false);
        }
        
        // "1,5-7" keeps "1" here and hands "5-7" to a new tail node. Commas inside the tail are
        // split the same way, one node per segment.
        int index = range.indexOf(',');
        if (index > -1)
        {
            next = new IntegerRange(range.substring(index+1));
            range = range.substring(0, index);
        }
        
        
        // The first dash separates the bounds, so "2-7" gives min 2 and max 7. A leading minus, as
        // in "-3", leaves an empty head, which fails to parse and marks the node invalid.
        index = range.indexOf('-');
        // indexOf never returns more than the string's length, so end is always range.length().
        int end = range.indexOf(',') > range.length() ? range.indexOf(',') : range.length();
        
        if (index > -1)
        {
            try
            {
                String head = range.substring(0,index);
                String tail = range.substring(index+1,end);
                min = Integer.parseInt(head.trim());
                max = Integer.parseInt(tail.trim());
            }
            catch (final NumberFormatException e)
            {
                m_isValid = false;
                if (raiseException)
                    throw e;
            }
        }
        else
        {
            try
            {
                min = max = Integer.parseInt(range.substring(0,end).trim());
            }
            catch (final NumberFormatException e)
            {
                m_isValid = false;
                if (raiseException)
                    throw e;
            }
        }
        
    }
    
    
    /**
     * Walks to the last node and links a newly parsed chain there. Its segments go after the
     * existing ones, in string order.
     */
    public void add(String sRange) {
    	if (next!= null) {
    		next.add(sRange);
    		return;
    	} else {
    		next = new IntegerRange(sRange);
    	}
    }
    
    
    /**
     * Checks this node's bounds first and then recurses down the chain. A reversed segment such as
     * "7-2" matches nothing.
     */
    public boolean contains(int i)
    {
        boolean result = true;
        
        result = i >= min && i <= max;
        
        if (!result && next!= null)
            result = next.contains(i);
        
        
        return result;
    }
    
    
    
    @Override
    public String toString()
    {
        // Every node prints as "min-max,", so a single value 4 prints as "4-4," and the text ends
        // with a newline.
        String s = min + "-" + max + ",";
        
        if (next!= null)
            return s+next.toString();
        else
            return s+"\n";
    }
    
    
    public BitSet getBitSet() {
    	// The initial size comes only from the head node's max. BitSet grows as needed for later
    	// segments.
    	BitSet bs = new BitSet(Math.max(max, 0));
    	IntegerRange curIntegerRange = this;
    	while (curIntegerRange != null) {
    		for (int j = curIntegerRange.getMin(); j<= curIntegerRange.getMax(); j++) {
    			if (contains(j))
    				bs.set(j);
    		}
    		curIntegerRange = curIntegerRange.next;
    	}
    	return bs;
    }
    
    
    /**
     * Generates an SQL condition for the given column out of this range, joining
     * single values with "=" and ranges with "BETWEEN ... AND ...", all combined by OR.
     * 
     *  @param columnName Name of the column in the database one is dealing with
     */
    
    
    public String generateSQLStatement(String columnName) {
    	StringBuffer sb = new StringBuffer(200);
    	boolean firstTime = true;
    	IntegerRange curIntegerRange = this;
    	
    	while (curIntegerRange != null) {
    		// Empty and invalid nodes are skipped. Input "1, 10-20, 50" with column c yields "c=1
    		// OR c BETWEEN 10 AND 20 OR c=50", and an empty string yields "".
    		if (!curIntegerRange.isRangeEmpty() && curIntegerRange.m_isValid) {
    			if (curIntegerRange.getMin() == curIntegerRange.getMax()) {
    				if (firstTime) {
    					sb.append(columnName).append("=").append(curIntegerRange.getMin());
    					firstTime = false;
    				}  else {
    					sb.append(" OR ").append(columnName).append("=").append(curIntegerRange.getMin());
    				}
    			} else {
    				if (firstTime) {
        				sb.append(columnName).append(" BETWEEN ").append(curIntegerRange.getMin()).append(" AND ").append(curIntegerRange.getMax());
        				firstTime = false;
    				} else {
        				sb.append(" OR ").append(columnName).append(" BETWEEN ").append(curIntegerRange.getMin()).append(" AND ").append(curIntegerRange.getMax());
    				} 
    			}
    		}
    		curIntegerRange = curIntegerRange.next;
    	}
    	return sb.toString();
    }
    
    
    public static void main(String[] args) {
    	IntegerRange ir = new IntegerRange("");
        System.out.println(ir.generateSQLStatement("patronType"));
    	ir = new IntegerRange("10000");
        System.out.println( ir.generateSQLStatement("patronType"));
    	ir = new IntegerRange("1-9");
        System.out.println( ir.generateSQLStatement("patronType"));
    	ir = new IntegerRange("10,20,30");
        System.out.println( ir.generateSQLStatement("patronType"));
    	ir = new IntegerRange("50,20,30");
        System.out.println( ir.generateSQLStatement("patronType"));
    	ir = new IntegerRange("10-20,30");
        System.out.println( ir.generateSQLStatement("patronType")); 
    	ir = new IntegerRange("1, 10-20, 50");
        System.out.println( ir.generateSQLStatement("patronType"));
        
        System.out.println(new IntegerRange("1, 10aa20, 50").isValid());
        System.out.println(new IntegerRange("1, 10aa20, 50").isRangeEmpty());
        
        System.out.println(new IntegerRange("").isValid());
        System.out.println(new IntegerRange("").isRangeEmpty());
    }


    public boolean isRangeEmpty()
    {
        return m_isRangeEmpty;
    }


    private void setIsRangeEmpty(boolean b)
    {
        m_isRangeEmpty = b;
    }
    
    
    public int getMin() {
    	return min;
    }
    
    
    public int getMax() {
    	return max;
    }
    
    
	public boolean isValid()
    {
    	IntegerRange ir = this;
    	
    	while (ir != null)
    	{
    		// An empty node comes only from an empty string, which has no next node. Returning
    		// here therefore ends the walk at the tail, as in "1,".
    		if (ir.isRangeEmpty())
    			return true; // Empty strings are always valid
    		if (!ir.m_isValid)
    			return false;
    		ir = ir.next;
    	}
    	return true;
    }

	/**
	 * Returns an {@link Iterator} for integer values. The iterator iterates over each value in every
	 * range from left to right and in ascending order within each range.
	 */
	public Iterator<Integer> iterator()
	{
		return new Iterator<Integer>()
		{
			// The cursor is a copy of the bounds, so iterating leaves the nodes unchanged and the
			// range can be iterated again.
			int curMin = min;
			int curMax = max;
			IntegerRange curRange = IntegerRange.this;

			@Override
			public boolean hasNext()
			{
				// When the current segment is used up, this moves to the next node and tests it
				// recursively, skipping segments that hold no values. For "1-2,5" it yields 1, 2,
				// 5.
				if (curMin <= curMax)
					return true;
				else if (curRange.next != null)
				{
					curRange = curRange.next;
					curMin = curRange.min;
					curMax = curRange.max;
					return hasNext();
				}
				else
					return false;
			}


			@Override
			public Integer next()
			{
				// Moving to the next segment happens only in hasNext. hasNext must therefore be
				// called before each next, or values past the segment's max are returned.
				return curMin++;
			}


			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}


	public static Iterator<Integer> newRangeIterator(final String rangeStr)
	{
		
		return new Iterator<Integer>()
		{
			// This chain is private to the iterator. next consumes it by incrementing each node's
			// min, and it follows the same hasNext-before-next rule.
			private IntegerRange curRange = new IntegerRange(rangeStr,true);
	

			@Override
			public boolean hasNext()
			{
				if (curRange.min <= curRange.max)
					return true;
				else if (curRange.next != null)
				{
					curRange = curRange.next;
					return hasNext();
				}
				else
					return false;
			}


			@Override
			public Integer next()
			{
				return curRange.min++;
			}


			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}
}
