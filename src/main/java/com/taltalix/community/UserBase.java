package com.taltalix.community;

import java.io.Serializable;

/**
 * basic implementation of User.
 */
public abstract class UserBase implements User, Serializable {

    /**
     * Unique identification.
     */
    protected Long id;

    /**
     * user number.
     */
    protected int userNumber;

    /**
     * No-arg constructor.
     */
    protected UserBase() {
    }

    /**
     * Create a new <code>User</code> instance.
     * 
     * @param userNumber User number.
     */
    protected UserBase(final int userNumber) {
        this.userNumber = userNumber;
    }

    @Override
    public int getUserNumber() {
        return userNumber;
    }

    /**
     * Test the specified object for equality. User is equal to another object if the provided object is a User object
     * of the same class, and their user numbers are the same.
     * 
     * @return <code>true</code> if the object is equivalent to this.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        // Requires the same runtime class, so users of two different subclasses with one user
        // number are not equal. RatingBase equality inherits this through its user check.
        if (obj instanceof User && obj.getClass().equals(this.getClass())) {
            User user = (User) obj;
            return this.getUserNumber() == user.getUserNumber();
        }
        return false;
    }

    /**
     * Base equals and hashCode on the user number.
     * 
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // The user number itself is the hash, consistent with equals. The no-arg constructor
        // leaves it 0.
        return this.getUserNumber();
    }

    /**
     * Create a human-readable string of this object.
     * 
     * @return String representation.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        buf.append("[");
        buf.append("userNumber=");
        buf.append(this.getUserNumber());
        buf.append("]");
        return buf.toString();
    }
}
