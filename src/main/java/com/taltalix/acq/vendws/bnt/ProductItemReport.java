package com.taltalix.acq.vendws.bnt;

/**
 * The Report element of a product item: text (the availability report) kept as its value.
 */
public class ProductItemReport implements java.io.Serializable {

    private String _value;

    public ProductItemReport() {
    }

    public ProductItemReport(String _value) {
        this._value = _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
