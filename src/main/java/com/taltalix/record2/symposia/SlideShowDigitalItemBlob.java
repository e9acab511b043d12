/*
 * Contract for a blob placed in a slide show, with adjustable order.
 */
package com.taltalix.record2.symposia;

public interface SlideShowDigitalItemBlob {
    public SlideShow getSlideShow();
    
    public DigitalItemBlob getBlob();

    public int getOrder();

    public void setOrder(int order);

    public Long getId();
}
