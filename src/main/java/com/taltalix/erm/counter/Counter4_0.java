/*
 * Loads a usage report through generated schema binding classes, either wrapped in a report
 * response or as a bare reports document, and flattens it into ResourceStat objects. Parsing walks
 * reports, then customers, then report items. For each item, its identifiers fill two identifier
 * fields, and each FT_TOTAL instance becomes a MonthlyCount for its period. main parses one fixed
 * sample file and prints each title with its periods and counts.
 */
package com.taltalix.erm.counter;

import com.taltalix.erm.MonthlyCount;
import com.taltalix.erm.ResourceStat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.niso.schemas.counter.DateRange;
import org.niso.schemas.counter.Identifier;
import org.niso.schemas.counter.IdentifierType;
import org.niso.schemas.counter.Metric;
import org.niso.schemas.counter.MetricType;
import org.niso.schemas.counter.PerformanceCounter;
import org.niso.schemas.counter.Report;
import org.niso.schemas.counter.ReportItem;
import org.niso.schemas.counter.Reports;
import org.niso.schemas.counter.ReportsDocument;
import org.niso.schemas.sushi.counter.ReportResponseDocument;

public class Counter4_0 {

   /**
    * Each item yields one stat, and it is added to the list before its counts, so it is kept even
    * when it ends up with none.
    */
   private void addResourceStatsToListFromItemArray(List<ResourceStat> statList, ReportItem[]itemArr) {
      for(ReportItem item: itemArr){
         String title = item.getItemName();
         // default to empty string
         String issn1 = "";
         String issn2 = "";
         Identifier[] identArr = item.getItemIdentifierArray();
         for(Identifier ident: identArr) {
            // Types are compared by their enum int codes: 2 fills issn1, 1 fills issn2, and any
            // other type is ignored.
            if(ident.getType() == IdentifierType.Enum.forInt(2)){
               issn1 = ident.getValue();
            } else if(ident.getType() == IdentifierType.Enum.forInt(1)) {
               issn2 = ident.getValue();
            }
         }
         ResourceStat stat = new ResourceStat(title, issn1, issn2);
         statList.add(stat);
         Metric[] metrArr = item.getItemPerformanceArray();
         for(Metric metr: metrArr){
            int count = 0;
            DateRange range = metr.getPeriod();
            Calendar begin = range.getBegin();
            Calendar end = range.getEnd();
            PerformanceCounter[] ctrArr = metr.getInstanceArray();
            for(PerformanceCounter ctr: ctrArr) {
               // Only FT_TOTAL instances are counted. A period whose begin isDuplicated reports as
               // already recorded for this stat is printed to stdout and skipped, so the first
               // count stored for that begin date is kept.
               if(ctr.getMetricType().equals(MetricType.FT_TOTAL)) {
                  count = ctr.getCount().intValue();
                  if(stat.isDuplicated(begin)) {
                     System.out.println("... count with duplicated key ..."+begin+" - "+end+": "+count);
                  } else {
                     stat.addCount(new MonthlyCount(begin, end, count, null));
                  }
               }
            }
         }
      }
   }

   /**
    * Any parse failure is printed and leaves reps null, so the result is then an empty list rather
    * than null.
    */
   private List<ResourceStat> getResourceStatsFromFilename(String filename, boolean bReportReponse) {
      Reports reps = null;
      List<ResourceStat> statList = new ArrayList<ResourceStat>();
      try {
         if(bReportReponse) {
            // With bReportReponse true, the report is expected inside a report response element.
            reps = ReportResponseDocument.Factory.parse(new File(filename)).getReportResponse().getReport();
         } else {
            reps = ReportsDocument.Factory.parse(new File(filename)).getReports();
         }
      } catch(Exception e){
         e.printStackTrace();
      }
      if(reps != null) {
         Report[] repArr = reps.getReportArray();
         for(Report rep: repArr) {
            Report.Customer[] custArr = rep.getCustomerArray();
            for(Report.Customer cust: custArr){
               addResourceStatsToListFromItemArray(statList, cust.getReportItemsArray());
            }
         }
      }
      return statList;
   }

   public static List<ResourceStat> parseFile(String filename, boolean bReportReponse) {
      // A new instance is made for each call because the helpers are instance methods, yet they
      // keep no state.
      return new Counter4_0().getResourceStatsFromFilename(filename, bReportReponse);
   }

   public static void main (String[] args){
      String filename = "C:\\work\\sample\\erm\\Jan-July2012_statistic_2.xml";
      List<ResourceStat> statList = new ArrayList<ResourceStat>();
      // Parses the file as a bare reports document, not as a report response.
      statList.addAll(parseFile(filename, false));
      for(ResourceStat stat: statList) {
         List<MonthlyCount> cntList = stat.getStatList();
         System.out.printf("----------\nTitle: %s\nPrint ISSN: %s\nOnline ISSN: %s\n\n", stat.getTitle(), stat.getISSN1(), stat.getISSN2());
         for(MonthlyCount cnt: cntList) {
            System.out.printf("Period: %s to %s\nCount: %d\n\n", cnt.getBegin().toString(), cnt.getEnd().toString(), cnt.getCount());
         }
      }
      System.out.println("Done.");
   }
}
