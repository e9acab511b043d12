/*
 * Registers one bean marshaller that pairs StatisticGroup with StatisticGroupStub over the
 * codeNum, locationCode and names properties, with no defaults added.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.StatisticGroup;
import com.taltalix.branch.StatisticGroupStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class StatisticGroupMarshaller extends DefaultMarshaller {
    public StatisticGroupMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller
                .createWithStub(StatisticGroup.class, StatisticGroupStub.class, "codeNum", "locationCode", "names");
        addMarshaller(marshaller);
    }
}
