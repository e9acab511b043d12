/*
 * Builds due slip print data from the due slip panel's table model under a fixed "Test Patron"
 * label, after first selecting a local printer and saving it in the printer preferences when the
 * selection succeeds.
 */
package com.taltalix;

import com.taltalix.print.PrinterPrefs;

import java.util.List;

class milcircmanagerpanel$1 implements milprintable {
    private final milprinter printer;
    private final milcircmanagerpanel.DueSlipPanel dueSlipPanel;

    milcircmanagerpanel$1(milcircmanagerpanel.DueSlipPanel dueSlipPanel, milprinter printer) {
      this.dueSlipPanel = dueSlipPanel;
      this.printer = printer;
    }

    public void addPrintData(List data) {
      if(printer.isLocalPrinter()) {
        if(printer.getPrinter().select(printer, null, true)) {
          // The printer is saved only when select returns true.
          PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
        }
      }

      // The column mode is read after printer selection, so it reflects the printer just chosen.
      boolean fortyColumnPrinting = printer.isFortyColumnPrinting();

      DueSlipTableModel tm = (DueSlipTableModel) dueSlipPanel.manager.m_DueSlipTable.getModel();
      DueSlip.buildDueSlip(data, "Test Patron", tm.getDueSlipPrintingData(), fortyColumnPrinting, true, true);
    }
  }
