/*
 * Holds one typed value for an exported cell and renders it as text, empty when null;
 * fromStringVec wraps strings as StringCell objects in input order.
 */
package com.taltalix.statistics;

import java.util.Vector;

public abstract class ExportableCell<E>
{
    E data;
    public ExportableCell(E _data)
    {
        data = _data;
    }

    @Override
    public String toString()
    {
        if ( data != null ) return data.toString();
        else return "";
    }
    /**
     * An empty input vector gives an empty output vector.
     */
    public static Vector<ExportableCell> fromStringVec(Vector<String> input)
    {
        Vector<ExportableCell> output =  new Vector<ExportableCell>();
        for(String str : input)
        {
            output.add(new StringCell(str));
        }
        return output;
    }

    protected E getData()
    {
        return data;
    }
}
