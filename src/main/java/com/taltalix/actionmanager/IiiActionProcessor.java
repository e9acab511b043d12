/*
 * Callback that performs some work for a given iiiaction.
 */
package com.taltalix.actionmanager;

import com.taltalix.iiiaction;

public interface IiiActionProcessor {
    public void work(iiiaction action);
}
