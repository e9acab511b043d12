package com.taltalix.acq.vendws.ingram;

/**
 * Answer of the Ingram SearchRequestTypes1234 operation (bean).
 */
public class SearchRequestTypes1234Response implements java.io.Serializable {

    private SearchRequestTypes1234ResponseSearchRequestTypes1234Result searchRequestTypes1234Result;

    public SearchRequestTypes1234Response() {
    }

    public SearchRequestTypes1234ResponseSearchRequestTypes1234Result getSearchRequestTypes1234Result() {
        return searchRequestTypes1234Result;
    }

    public void setSearchRequestTypes1234Result(
            SearchRequestTypes1234ResponseSearchRequestTypes1234Result searchRequestTypes1234Result) {
        this.searchRequestTypes1234Result = searchRequestTypes1234Result;
    }
}
