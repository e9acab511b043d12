package com.taltalix;

/**
 * PrinterInfoWorker updates the printer information in the background.
 */
class PrinterInfoWorker extends SwingWorker
{

    private final milmainpanel panel;


    PrinterInfoWorker(final milmainpanel panel)
    {
        this.panel = panel;
    }


    /**
     * Always returns Boolean.TRUE. Only the printer info update matters.
     */
    public Object construct()
    {
        milprinter.updatePrinterInfo();
        return Boolean.TRUE;
    }
}
