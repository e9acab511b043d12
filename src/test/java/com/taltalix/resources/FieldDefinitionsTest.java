/*
 * Answers the four field-definition requests with fixed lists through a test context, then looks
 * fields up in that context's fields resource: fixed fields by number, variable fields by record
 * type and tag letter. Each lookup key is an interface proxy whose every method returns the given
 * key, so a FieldSpec stands for a bare number or letter.
 */
package com.taltalix.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.TestContext;
import com.taltalix.record.RecordType;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** Field definitions from the fixfld / ndxfixfld / varfld / ndxvarfld replies (protocol.md §5). */
public class FieldDefinitionsTest
{
   private static <T> T spec(Class<T> type, final Object key)
   {
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
            (proxy, method, args) -> key));
   }

   private static FieldsResource.FixInfo fix(FieldsResource fields, int fixnum)
   {
      return fields.getInfo(spec(FieldSpec.Fix.class, fixnum));
   }

   private static FieldsResource.VarInfo var(FieldsResource fields, RecordType rectype, char tag)
   {
      return fields.getInfo(rectype, spec(FieldSpec.Var.class, tag));
   }

   private static TestContext server()
   {
      // The replies hold two fixed-field lists (fixfld, ndxfixfld) and two variable-field lists
      // (varfld, ndxvarfld), each between __listbegin__ and __listend__ with '|' between columns.
      return new TestContext()
            .reply("fixfld", "status=ok", "file=__listbegin__",
                  "30|LOCATION|0|1|\"|c|0|-|Bib location",
                  "05|CREATED|0|1|!|d|0|-|Created date",
                  "52|VCODE|0|1|+|c|0|-|Vendor code",
                  "__listend__")
            .reply("ndxfixfld", "status=ok", "list=__listbegin__", "90|FUNDCODE|fund|a|10|0|1", "__listend__")
            .reply("varfld", "status=ok", "file=__listbegin__",
                  "TITLE|t|-|245|Y|0|-|Title",
                  "NOTE|n|-|10|YNNNY|0|-|Note",
                  "__listend__")
            .reply("ndxvarfld", "status=ok", "list=__listbegin__", "VNAME|n|v|40|-|||0|-|Vendor name", "__listend__");
   }

   @Test
   public void fixedFieldsAreFoundByNumberWithTheirGroupTag()
   {
      FieldsResource fields = server().getFieldsResource();
      FieldsResource.FixInfo location = fix(fields, 30);
      assertEquals('"', location.getTag());
      assertEquals("Bib location", location.getName());
      assertEquals('!', fix(fields, 5).getTag());
      // Field 90 comes from the ndxfixfld list, so both fixed lists feed the same lookup by
      // number.
      assertEquals('a', fix(fields, 90).getType());
      // vendor ('+') fields only count where vendor records are standard
      assertNull(fix(fields, 52));
      // 31 is in neither list.
      assertNull(fix(fields, 31));
   }

   @Test
   public void varFieldsBelongToTheRecordTypesTheirFlagsName()
   {
      FieldsResource fields = server().getFieldsResource();
      assertEquals("245", var(fields, RecordType.BIB, 't').getMARCTag());
      // TITLE's flags are just "Y", so an order record has no field under 't'.
      assertNull(var(fields, RecordType.ORDER, 't'));
      // "YNNNY": bib and item; a short MARC tag is padded to three digits
      assertEquals("010", var(fields, RecordType.ITEM, 'n').getMARCTag());
      // The same letter 'n' gives Note for a bib and Vendor name for a vendor.
      assertEquals("Note", var(fields, RecordType.BIB, 'n').getName());
      // ndxvarfld lines go to their own (NDX) record type
      assertEquals("Vendor name", var(fields, RecordType.VENDOR, 'n').getName());
   }
}
