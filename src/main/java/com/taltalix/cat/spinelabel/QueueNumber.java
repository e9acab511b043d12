/*
 * Nine queue constants, Q1 to Q9, each holding its name and its number from 1 to 9, with values()
 * listing them in that order.
 */
package com.taltalix.cat.spinelabel;

/**
 * A typesafe enumeration for SpiffySpine printing queues.
 */
public class QueueNumber {
    
    private final String qName;
    private final int qnum;
    
    /**
     * Private, so Q1 to Q9 are the only instances.
     */
    private QueueNumber(String name, int qnum) {
        this.qName = name;
        this.qnum = qnum;
    }
    
    public static final QueueNumber Q1 = new QueueNumber("Q1", 1);
    public static final QueueNumber Q2 = new QueueNumber("Q2", 2);
    public static final QueueNumber Q3 = new QueueNumber("Q3", 3);
    public static final QueueNumber Q4 = new QueueNumber("Q4", 4);
    public static final QueueNumber Q5 = new QueueNumber("Q5", 5);
    public static final QueueNumber Q6 = new QueueNumber("Q6", 6);
    public static final QueueNumber Q7 = new QueueNumber("Q7", 7);
    public static final QueueNumber Q8 = new QueueNumber("Q8", 8);
    public static final QueueNumber Q9 = new QueueNumber("Q9", 9);
    
    private static final QueueNumber[] values = { 
    	QueueNumber.Q1, 
		QueueNumber.Q2, 
		QueueNumber.Q3, 
		QueueNumber.Q4, 
		QueueNumber.Q5, 
		QueueNumber.Q6, 
		QueueNumber.Q7, 
		QueueNumber.Q8, 
		QueueNumber.Q9 
	};
    
    public String toString() {
        return this.qName;
    }
    
    /**
     * Returns the shared array itself, so a write into it is seen by every caller.
     */
    public static QueueNumber[] values() {
        return values;
    }
    
    public int getInt() {
        return this.qnum;
    }
    
	public String getNumString() {
		// Drops the leading character of the name, so Q7 gives "7"; this relies on every name
		// being Q followed by its number.
		return this.toString().substring(1);
	}
            
}
