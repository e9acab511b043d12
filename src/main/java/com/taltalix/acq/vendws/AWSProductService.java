/*
 * Runs book searches against the AWSECommerceService SOAP port for the vendor search framework.
 * The ISBN and title queries each prefix their input ("isbn:" or "title:") into a power-search
 * string and hand it to doSearch. doSearch builds one Books request, calls the service and checks
 * for errors, then createResults wraps each returned item in an AWSProductResult. The price and
 * availability getters expect those result objects back, cast from Object.
 */
package com.taltalix.acq.vendws;

import com.amazon.soap.AWSECommerceService.AWSECommerceServiceLocator;
import com.amazon.soap.AWSECommerceService.AWSECommerceServicePortType;
import com.amazon.soap.AWSECommerceService.ItemSearchRequest;
import com.amazon.soap.AWSECommerceService._Errors_Error;
import com.amazon.soap.AWSECommerceService._Item;
import com.amazon.soap.AWSECommerceService._ItemSearch;
import com.amazon.soap.AWSECommerceService._ItemSearchResponse;
import com.amazon.soap.AWSECommerceService._Items;

import java.util.ArrayList;

public class AWSProductService extends VendWSSearch.QueryService {
  private AWSECommerceServiceLocator m_ServiceLocator;

  public AWSProductService(VendWSSearch.Param param) {
    super(param);
    m_ServiceLocator =
      new AWSECommerceServiceLocator();
  }

  public Object[] queryVendorByISBN(String isbn)  {
      return doSearch("isbn:" + isbn);
  }

  public Object[] queryVendorByTitle(String title) {
      return doSearch("title:" + title);
  }

  public String getEPrice(Object o) {
      return ((AWSProductResult)o).getPrice();
  }

  public String getAvailability(Object o) {
        return ((AWSProductResult)o).getAvailability();
  }

  private AWSProductResult[] doSearch(String sPowerSearch) {
      _ItemSearch srch = new _ItemSearch();
      srch.setAssociateTag("");
      // The subscription id is taken from the configured username.
      srch.setSubscriptionId(getParam().getUsername());

      ItemSearchRequest[] req = new ItemSearchRequest[1];
      req[0] = new ItemSearchRequest();
      req[0].setSearchIndex("Books");
      req[0].setPower(sPowerSearch);
      // These response groups supply the item attributes and offers that createResults reads.
      req[0].setResponseGroup(new String[]{"ItemAttributes", "OfferFull"});
      srch.setRequest(req);

      AWSECommerceServicePortType svc;
      _ItemSearchResponse resp = null;
      // Any exception from getting the port or making the call is printed and leaves resp null, so
      // the search returns null.
      try {
          svc = m_ServiceLocator.getAWSECommerceServicePort();
          resp = svc.itemSearch(srch);
      }
      catch(Exception e) {
          e.printStackTrace();
      }

      if(resp == null) return null;

      _Errors_Error error = null;
      // Request-level errors are checked before errors on the first Items element, and only the
      // first error found is reported.
      if(resp.getOperationRequest().getErrors() != null)
          error = resp.getOperationRequest().getErrors().getError()[0];
      else if(resp.getItems()[0].getRequest().getErrors() != null)
          error = resp.getItems()[0].getRequest().getErrors().getError()[0];


      if(error != null) {
        System.err.println(error.getCode() + " " + error.getMessage());
        return null;
      }

      return createResults(resp);

  }

  private AWSProductResult[] createResults(_ItemSearchResponse resp) {
      _Items[] items = resp.getItems();
      ArrayList list = new ArrayList();
      for(int i = 0; items != null && i < items.length; i++) {
           _Item[] item = items[i].getItem();
          for(int j = 0; item != null && j < item.length; j++) {
              _Item xitem = item[j];
              AWSProductResult res = new AWSProductResult();
              res.setItemAttribute(xitem.getItemAttributes());
              // Only the first offer is kept, and only when the total offer count is positive.
              int totalOffers = (int)xitem.getOffers().getTotalOffers().longValue();

              if(totalOffers > 0)
                  res.setOffer(xitem.getOffers().getOffer()[0]);
              list.add(res);
          }
      }

      // When no items came back, this returns null rather than an empty array.
      if(list.size() > 0) {
        AWSProductResult[] ret = new AWSProductResult[list.size()];
        return (AWSProductResult[])list.toArray(ret);
      }

      return null;

  }

}
