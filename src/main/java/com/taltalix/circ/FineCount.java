/*
 * Read-only fine summary: a count of fines and a BigDecimal amount.
 */
package com.taltalix.circ;

import java.math.BigDecimal;

public interface FineCount {
    int getCount();
    BigDecimal getAmount();
}
