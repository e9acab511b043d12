/*
 * Links one user to one function, with an Integer id of its own.
 */
package com.taltalix.iiiuser;

import com.taltalix.iiienv.Function;

public interface IIIUserFunction {
    
    Integer getId();
    IIIUser getUser();
    Function getFunction();
}
