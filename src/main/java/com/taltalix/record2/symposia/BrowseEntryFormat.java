/*
 * Stores, per record type, a string of fields for browse entries, keeping them in a map under
 * "d_fields", "k_fields" and "u_fields" for digital items, collections and communities. Types are
 * matched by comparing their character codes, and any other type has no entry. The map is created
 * on first write, so reads before any write return null.
 */
package com.taltalix.record2.symposia;

import com.taltalix.record2.RecordType;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The field lists to render for browse entries of each record type
 * (digital item, collection, community).
 */
public class BrowseEntryFormat implements Serializable
{
    private HashMap<String,String> map; // Field lists keyed by record type

     public String getFieldsForType(RecordType type )
     {
         char code = type.getCode();

         if ( map == null) { return null; }

         if( code == RecordType.DIGITEM.getCode() )
         {
             return map.get("d_fields");
         }
         if( code == RecordType.COLLECTION.getCode() )
         {
             return map.get("k_fields");
         }
         if( code == RecordType.COMMUNITY.getCode() )
         {
             return map.get("u_fields");
         }

        return null;

    }

    public void setFieldListForType( RecordType type, String fields )
    {
         char code = type.getCode();

         // If there is no hashmap yet, create one.
         if ( map == null) { map = new HashMap<String,String>() ; }


         // For a type outside the three, the map is still created but nothing is stored.
         if( code == RecordType.DIGITEM.getCode() )
         {
             map.put("d_fields",fields);
         }
         if( code == RecordType.COLLECTION.getCode() )
         {
             map.put("k_fields",fields);
         }
         if( code == RecordType.COMMUNITY.getCode() )
         {
             map.put("u_fields",fields);
         }
    }

    public void setFieldListForType( RecordType type, char[] fields )
    {
        // The characters are copied into a String, so later changes to the array do not affect the
        // stored list.
        setFieldListForType( type, new String( fields ) );
    }

    @Override
    public String toString()
    {
        // Each list follows its letter directly, giving e.g. field_list=dnull when no digital item
        // list is set.
        StringBuffer tmp_buff = new StringBuffer();

        tmp_buff.append(getClass().getName());
        tmp_buff.append('[');
        tmp_buff.append("field_list=d");
        tmp_buff.append(  getFieldsForType(RecordType.DIGITEM) );
        tmp_buff.append(',');
        tmp_buff.append("field_list=k");
        tmp_buff.append(  getFieldsForType(RecordType.COLLECTION) );
        tmp_buff.append(',');
        tmp_buff.append("field_list=u");
        tmp_buff.append(  getFieldsForType(RecordType.COMMUNITY) );
        tmp_buff.append(']');

        return(tmp_buff.toString());

    }

   private static final long serialVersionUID = 1029384756L;

}
