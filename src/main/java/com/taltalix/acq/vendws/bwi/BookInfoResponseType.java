package com.taltalix.acq.vendws.bwi;

/**
 * Answer of GetBookInfoByISBN (bean): its status (starting with "Error" when the lookup failed)
 * and the book information found.
 */
public class BookInfoResponseType implements java.io.Serializable {

    private String status;
    private BookInfoType bookInfo;

    public BookInfoResponseType() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BookInfoType getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(BookInfoType bookInfo) {
        this.bookInfo = bookInfo;
    }
}
