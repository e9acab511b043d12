package com.taltalix.fine;

import java.util.Date;

/**
 * Class to pass data to reprint screen (search results page & modal individual selections page)
 */
public interface ReprintBill {

   /**
    * Same getters as ReprintBillWithInvoices, without the set of invoice numbers.
    */
   public Long getBillId();
   public Integer getPatronRecnum();
   public String getDispositionType();
   public String getNoticeType();
   public String getJobName();
   public String getLocation();
   public Date getDateSent();
   public String getEncodedBill();
}
