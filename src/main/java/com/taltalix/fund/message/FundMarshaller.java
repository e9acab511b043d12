/*
 * Registers marshallers for the fund types in the constructor, on top of what DefaultMarshaller
 * already provides, so a new instance is ready as soon as it is built. Four types are registered
 * with a stub class and an explicit list of property names. AccountingUnit and AcctUnitInitParam
 * are instead registered from the bean class alone, with collection properties added.
 */
package com.taltalix.fund.message;

import com.taltalix.fund.AccountingUnit;
import com.taltalix.fund.AcctUnitInitParam;
import com.taltalix.fund.ExternalFund;
import com.taltalix.fund.ExternalFundStub;
import com.taltalix.fund.Fund;
import com.taltalix.fund.FundStub;
import com.taltalix.fund.FundSummary;
import com.taltalix.fund.FundSummaryStub;
import com.taltalix.fund.FundTypeSummary;
import com.taltalix.fund.FundTypeSummaryStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class FundMarshaller extends DefaultMarshaller {
    public FundMarshaller() {
        super();

        // The strings name the properties handled for each type. ExternalFund lists only three:
        // acctunit, codeNum and names.
        addMarshaller(
                BeanMarshaller.createWithStub(
                        ExternalFund.class, ExternalFundStub.class,
                        "acctunit", "codeNum", "names"));
        // Fund has the longest list, twelve names, including externalFundNum, the three userCode
        // fields and the names, note1s and note2s lists.
        addMarshaller(
                BeanMarshaller.createWithStub(
                        Fund.class, FundStub.class,
                        "codeNum", "acctunit", "code",
                        "discountPercentage", "warningPercentage",
                        "externalFundNum", "userCode1",
                        "userCode2", "userCode3",
                        "names", "note1s", "note2s"));
        addMarshaller(
                BeanMarshaller.createWithStub(
                        FundSummary.class, FundSummaryStub.class,
                        "acctunit", "appropriation", "codeNum",
                        "encumberance", "expenditure", "numOrders",
                        "numPayments", "subfundAmts"));
        // FundTypeSummary carries only the two last-number counters.
        addMarshaller(
                BeanMarshaller.createWithStub(
                        FundTypeSummary.class, FundTypeSummaryStub.class,
                        "lastLienNum", "lastVoucherNum"));
        // Here create is used rather than createWithStub, and addCollectionProperties is chained
        // on the returned marshaller instead of naming properties one by one.
        addMarshaller(
                BeanMarshaller.create(AccountingUnit.class).
                        addCollectionProperties());
        addMarshaller(
                BeanMarshaller.create(AcctUnitInitParam.class).
                        addCollectionProperties());
    }
}
