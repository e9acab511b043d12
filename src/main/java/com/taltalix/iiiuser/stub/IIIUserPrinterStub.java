/*
 * Serializable pairing of an id with a printer code number, printed as that number.
 */
package com.taltalix.iiiuser.stub;

import com.taltalix.iiiuser.IIIUserPrinter;

import java.io.Serializable;

public class IIIUserPrinterStub implements IIIUserPrinter, Serializable {
	private Integer id;
	private Integer printerCodeNum;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public Integer getPrinterCodeNum() {
		return printerCodeNum;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setPrinterCodeNum(Integer printerCodeNum) {
		this.printerCodeNum = printerCodeNum;
	}
	
	/**
	 * Throws NullPointerException until setPrinterCodeNum has been given a non-null value.
	 */
	@Override
	public String toString() {
		return getPrinterCodeNum().toString();
	}
}
