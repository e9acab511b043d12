/*
 * Immutable FineCount built through the nested Builder, which copies its count and amount into a
 * new instance on each build.
 */
package com.taltalix.circ;

import java.math.BigDecimal;

public class FineCountImpl implements FineCount {
    private int count;
    private BigDecimal amount;
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    public static class Builder {
        private int count;
        /**
         * Unlike the count, amount defaults to null when it is never set, so a built instance can
         * report a null amount.
         */
        private BigDecimal amount;
        
        public FineCountImpl build() {
            FineCountImpl instance = new FineCountImpl();
            instance.count = count;
            instance.amount = amount;
            return instance;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder amount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }
    }
}
