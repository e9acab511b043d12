package com.taltalix.erm.counter;

import com.taltalix.erm.MonthlyCount;
import com.taltalix.erm.ResourceStat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.niso.schemas.counter3_0.DateRange;
import org.niso.schemas.counter3_0.Identifier;
import org.niso.schemas.counter3_0.IdentifierType;
import org.niso.schemas.counter3_0.Metric;
import org.niso.schemas.counter3_0.MetricType;
import org.niso.schemas.counter3_0.PerformanceCounter;
import org.niso.schemas.counter3_0.Report;
import org.niso.schemas.counter3_0.ReportItem;
import org.niso.schemas.counter3_0.Reports;
import org.niso.schemas.counter3_0.ReportsDocument;

/**
 * Class to parse the raw counter statistics XML file.
 */
public class Counter3_0 {

    /**
     * Adds resource stats to List from POJO data structure.
     *
     * @param statList - the List of ResourceStats to which to add
     * @param itemArray - the POJO data structure of parsed XML
     */
    private void addResourceStatsToListFromItemArray(List<ResourceStat> statList, ReportItem[] itemArray) {
        // Each report item becomes one ResourceStat. It is added to statList before its counts are
        // filled in.
        for (ReportItem item: itemArray) {
            String title = item.getItemName();

            String issn1 = "";
            String issn2 = "";
            Identifier[] identArray = item.getItemIdentifierArray();
            for (Identifier ident: identArray) {
                // Type 2 sets issn1 and type 1 sets issn2. A later identifier of the same type
                // overwrites an earlier one, and a type that is absent leaves its field as "".
                if (ident.getType() == IdentifierType.Enum.forInt(2)) {
                    issn1 = ident.getValue();
                } else if (ident.getType() == IdentifierType.Enum.forInt(1)) {
                    issn2 = ident.getValue();
                }
            }

            ResourceStat stat = new ResourceStat(title, issn1, issn2);
            statList.add(stat);

            Metric[] metrArray = item.getItemPerformanceArray();
            int count;
            for (Metric metr: metrArray) {
                // Reset for each period. Only FT_TOTAL instances set it; other metric types are
                // skipped.
                count = 0;

                DateRange range = metr.getPeriod();
                Calendar begin = range.getBegin();
                Calendar end = range.getEnd();

                PerformanceCounter[] instArray = metr.getInstanceArray();
                for (PerformanceCounter ctr: instArray) {

                    if (ctr.getMetricType().equals(MetricType.FT_TOTAL)) {
                        count = ctr.getCount().intValue();
                        // A second FT_TOTAL for a begin date the stat already holds is printed and
                        // dropped, so the first count for that date is kept.
                        if (stat.isDuplicated(begin)) {
                            System.out.println("... count with duplicated key ..."
                                               + begin + " - " + end + ": " + count);
                        }
                        else {
                            // TODO: Have ResourceStat use date ranges instead
                            // of single begin dates?
                            stat.addCount(new MonthlyCount(begin, end, count, null));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns List<ResourceStats> from the filename of the raw XML data.
     *
     * @param filename - the name of the file to parse
     * @return the List of ResourceStats parsed from the raw XML
     */
    private List<ResourceStat> getResourceStatsFromFilename(String filename) {
        Reports reps = null;
        List<ResourceStat> statList = new ArrayList<ResourceStat>();

        try {
            // Any failure to read or parse the file is printed and leaves reps null, so the result
            // is an empty list, never null.
            reps = ReportsDocument.Factory.parse(new File(filename)).getReports();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (reps != null) {
            Report[] repArray = reps.getReportArray();
            for (Report rep: repArray) {
                Report.Customer[] custArray = rep.getCustomerArray();
                for (Report.Customer cust: custArray) {
                    addResourceStatsToListFromItemArray(statList, cust.getReportItemsArray());
                }
            }
        }

        return statList;
    }

    /**
     * Returns a List of ResourceStats parsed from the COUNTER statistics
     * report XML file.
     * @param filename
     * The path of the XML file that needs to be parsed.
     * @return
     * The list of the collected stat data
     */
    public static List<ResourceStat> parseFile(String filename) {
        // A new instance per call; the class keeps no fields between files.
        return (new Counter3_0()).getResourceStatsFromFilename(filename);
    }

    /*
     * For testing purposes.
     */
    public static void main(String[] args) {
        String filename = "C:\\work\\sample\\erm\\Jan-July2012_statistic_2.xml";
        List<ResourceStat> statList = new ArrayList<ResourceStat>();
        // parseFile never returns null, so addAll needs no check.
        statList.addAll(Counter3_0.parseFile(filename));
        for (ResourceStat stat: statList) {
            List<MonthlyCount> cntList = stat.getStatList();
            System.out.printf("----------\nTitle: %s\nPrint ISSN: %s\nOnline ISSN: %s\n\n",
                              stat.getTitle(), stat.getISSN1(), stat.getISSN2());
            for (MonthlyCount cnt: cntList) {
                System.out.printf("Period: %s to %s\nCount: %d\n\n",
                                  cnt.getBegin().toString(), cnt.getEnd().toString(), cnt.getCount());
            }
        }
        System.out.println("Done.");
    }
}
