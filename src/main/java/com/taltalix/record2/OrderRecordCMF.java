package com.taltalix.record2;

/**
 * Order location entry that adds a fund code; its setter returns OrderRecordCMF for chaining.
 */
public interface OrderRecordCMF extends LocationField<OrderRecord> {

    public String getFundCode();

    public OrderRecordCMF setFundCode( String value );

}
