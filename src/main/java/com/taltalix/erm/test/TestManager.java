/*
 * Manual driver with no assertions that loads a Spring context from the classpath and fetches the
 * clientErmserviceManager bean. It then runs through the manager in order: it lists report
 * definitions, prints the DB1 and BR1 reports for one year's range and BR2 for the next. It then
 * passes the same manager to ERMStatUtil and ERMCostPerUse to fetch resource stats, a resource
 * list and title statistics and to export title stats. It ends by inserting a sample title and a
 * resource stat.
 */
package com.taltalix.erm.test;

import com.taltalix.erm.ERMCostPerUse;
import com.taltalix.erm.ERMStatUtil;
import com.taltalix.ermservice.ErmserviceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestManager {
    public static void main(String[] args) {

        Logger loggerSpring = Logger.getLogger("org.springframework");
        loggerSpring.setLevel(Level.INFO);

        AbstractApplicationContext appCtx = new ClassPathXmlApplicationContext("com/taltalix/erm/test/applicationContext.xml");
        ErmserviceManager ermMgr = (ErmserviceManager)appCtx.getBean("clientErmserviceManager");

        // The check only prints a message and execution goes on, so a null bean fails at the next
        // call.
        if (ermMgr == null) {
            System.out.println("Could not get ErmserviceManager bean");
        }

        ermMgr.getReportDefinitions();

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date fromDate = dt.parse("2013-01-01");
            Date toDate = dt.parse("2013-12-01");
            // Each string in the returned list is printed on its own line; the DB1 and BR1 lists
            // are used without a null check.
            List<String> rep = ermMgr.getReport("DB1", fromDate, toDate);
            int i;
            for (i=0; i < rep.size(); i++ ) {
                System.out.println(rep.get(i));
            }
            rep = ermMgr.getReport("BR1", fromDate, toDate);
            for (i=0; i < rep.size(); i++ ) {
                System.out.println(rep.get(i));
            }
            fromDate = dt.parse("2014-01-01");
            toDate = dt.parse("2014-12-01");
            rep = ermMgr.getReport("BR2", fromDate, toDate);
            // For BR2 a null list is allowed and then nothing is printed.
            if (rep != null) {
                for (i=0; i < rep.size(); i++ ) {
                    System.out.println(rep.get(i));
                }
            }
        } catch (ParseException exp) {

        }

        ERMStatUtil ermStat = new ERMStatUtil(ermMgr, true, false);
        ermStat.getResourceStatsInDense("e1000008");

        ERMCostPerUse ermCost = new ERMCostPerUse(null, null, ermMgr, true, false);
        ermCost.getResourceList();

        // from and to stay null, while the Calendar arguments carry the range to exportTitleStats.
        String from = null;
        String to = null;
        Calendar calSt = Calendar.getInstance();
        // Calendar months are zero-based, so a month argument of 1 selects February, not January.
        // Hour, minute and second keep the values taken from getInstance.
        calSt.set(2011,1,1);
        Calendar calEn = Calendar.getInstance();
        calEn.set(2013,1,1);
        ermStat.getResourceStatTitles("e1000008");
        ermStat.exportTitleStats("e1000008", from, to, calSt, calEn);

        ermStat.insertTitle("book1", "issn1", "issn2", "book about nothing");
        ermStat.insertResourceStat("e1000008", "Academic Search Elite", "com.ebscohost:afh", "20070101000000-20111201000000", null, null);

    }
}
