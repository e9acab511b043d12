package com.taltalix.community;

/**
 * User object.
 */

public interface User {
    /**
     * Returns the user number of the user.
     * 
     * @return User number.
     */
    int getUserNumber();

    /*
     * Note: Any future additions to the above list should use getter style names.
     */
}
