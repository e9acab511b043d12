/*
 * Sorts a search field code, for a given record type, into one of the Type categories and works
 * out its one-character fixed-field type. typeFor runs a chain of typeIs tests in a fixed order
 * and returns the first match. Several of these tests parse the code as a numeric BoolField
 * through asBoolField, and one asks the soft-link tags. fixTypeFor uses the BoolField maps first
 * and otherwise asks fixflds. Both that lookup and the soft-link tags source are static fields
 * that tests can replace, and passing null resets them.
 */
package com.taltalix.bool;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.taltalix.EOFactory;
import com.taltalix.branch.Location;
import com.taltalix.fixflds;
import com.taltalix.record.RecordType;
import com.taltalix.record2.RecordKey;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.SoftLinkTags;

import java.math.BigDecimal;
import java.util.Date;

public class Targets
{
   @VisibleForTesting
   static void setFixfldsTypeLookup(final Function<String, Character> f)
   {
      // Passing null restores the default, which calls fixflds.getType.
      fixfldsTypeLookup = (f != null) ? f : defaultFixfldsTypeLookup;
   }

   @VisibleForTesting
   static void supplySoftLinkTagsUsing(final Supplier<SoftLinkTags> s)
   {
      // Null restores the default memoized source, which calls EOFactory.getSoftLinkTags only on
      // first use.
      softLinkTagsSupplier = (s != null) ? s : defaultSoftLinkTagsSupplier;
   }

   public static Type typeFor(final RecordType rectype, final String field)
   {
      // The first matching test decides the type, so the order of the tests matters.

      if (typeIsCourseId(rectype, field))
      {
         // Earlier tests shadow later ones. For an ITEM, field "6" is also a single digit that
         // typeIsSpecial would accept, but COURSE_ID is returned first. A SECTION field "3"
         // likewise gives SECTION_SOFTLINK, not SPECIAL.
         return Type.COURSE_ID;
      }
      else if (typeIsSectionSoftLink(rectype, field))
      {
         return Type.SECTION_SOFTLINK;
      }
      else if (typeIsSoftLink(rectype, field))
      {
         return Type.SOFTLINK;
      }
      else if (typeIsSeasonCoverDate(field))
      {
         // C_COVER_DATE_SEASON maps to 'v', which typeIsDate also accepts, so this test must come
         // before the date test for the field to get SEASON_COVER_DATE.
         return Type.SEASON_COVER_DATE;
      }
      else if (typeIsSpecial(rectype, field))
      {
         return Type.SPECIAL;
      }
      else if (typeIsLinkedRecord(field))
      {
         return Type.LINKED_RECORD;
      }
      else if (typeIsBoolean(field))
      {
         return Type.BOOLEAN;
      }
      else if (typeIsSaveItemNumber(field))
      {
         return Type.SAVE_ITEM_NUMBER;
      }
      else if (typeIsSaveItem(field))
      {
         return Type.SAVE_ITEM;
      }
      else if (typeIsDate(field))
      {
         return Type.DATE;
      }
      else
      {
         return Type.OTHER;
      }
   }

   /**
    * True when the code names a BoolField whose field class is RecordKey, or is one of the three
    * literal codes below.
    */
   public static boolean typeIsRecordId(final String field)
   {
      final Optional<BoolField> ifBoolField = asBoolField(field);
      return (ifBoolField.isPresent() && (ifBoolField.get().getFieldClass() == RecordKey.class))
          || "81".equals(field)
          || "66".equals(field)
          || "67".equals(field);
   }

   public static boolean typeIsCourseId(final RecordType rectype, final String field)
   {
      return (rectype == RecordType.ITEM) && String.valueOf('6').equals(field);
   }

   public static boolean typeIsSectionSoftLink(final RecordType rectype, final String field)
   {
      // The length check comes first, so a null field gives false before charAt is reached.
      return (rectype == RecordType.SECTION)
          && (Strings.nullToEmpty(field).length() == 1)
          && ((field.charAt(0) == '\u0034') || (field.charAt(0) == '\u0033')); // '4', '3'
   }

   public static boolean typeIsSoftLink(final RecordType rectype, final String field)
   {
      // Only CHECKIN and ORDER fields qualify. SoftLinkTags decides from the first character of
      // the record type identifier and of the field, and it is asked only after the cheaper checks
      // pass.
      return ((rectype == RecordType.CHECKIN) || (rectype == RecordType.ORDER))
          && (Strings.nullToEmpty(field).length() > 0)
          && (softLinkTagsSupplier.get()).isSoftLinkTag(rectype.getIdentifier().charAt(0), field.charAt(0));
   }

   public static boolean typeIsSeasonCoverDate(final String field)
   {
      return asBoolField(field).orNull() == BoolField.C_COVER_DATE_SEASON;
   }

   public static boolean typeIsSpecial(final RecordType rectype, final String field)
   {
      boolean result = false;
      // Any one-character digit code counts, so "7" is special while "12" or "a" are not.
      if (Strings.nullToEmpty(field).length() == 1 && Character.isDigit(field.charAt(0)))
      {
         result = true;
         if (rectype == RecordType.ORDER && field.charAt(0) == '\u0033')  // '3'
         {
            // Field 3 of an order record is not treated as special.
            result = false;
         }
      }
      return result;
   }

   public static boolean typeIsLinkedRecord(final String field)
   {
      return "^".equals(field);
   }

   public static boolean typeIsBoolean(final String field)
   {
      // Codes shorter than four characters are never parsed, so "12" is not Boolean even if
      // BoolField code 12 has a Boolean class.
      Optional<BoolField> ifBoolField = Optional.<BoolField>absent();
      if (Strings.nullToEmpty(field).length() >= 4)
      {
         ifBoolField = asBoolField(field);
      }
      return ifBoolField.isPresent() && (ifBoolField.get().getFieldClass() == Boolean.class);
   }

   public static boolean typeIsSaveItemNumber(final String field)
   {
      final BoolField bf = asBoolField(field).orNull();
      return (bf == BoolField.I_SAVE_ITEM_CHECKOUT_TOTAL) || (bf == BoolField.I_SAVE_ITEM_ITYPE);
   }

   public static boolean typeIsSaveItem(final String field)
   {
      return asBoolField(field).orNull() == BoolField.I_SAVE_ITEM_LOCATION;
   }

   /**
    * Parses the code as a decimal integer and looks it up with BoolField.getByCode. Null,
    * non-numeric text such as "^", or a null from getByCode all give absent.
    */
   public static Optional<BoolField> asBoolField(final String field)
   {
      BoolField value = null;
      if (field != null)
      {
         try
         {
            value = BoolField.getByCode(Integer.parseInt(field));
         }
         catch (final NumberFormatException ignored)
         {
         }
      }

      return Optional.fromNullable(value);
   }

   public static boolean typeIsDate(final String field)
   {
      // Per typesByClass, Date and MilDenseTimestamp fields give 'h' and so count as dates here.
      final char type = fixTypeFor(field);
      return (type == 'd') || (type == 't') || (type == 'h')
                                      || (type == 'v');
   }

   public static char fixTypeFor(final String field)
   {
      final String fieldId = Strings.nullToEmpty(field);
      // Null, empty and one-character codes have no fixed type.
      if (fieldId.length() < 2)
      {
         return '\0';
      }
      else if ((fieldId.length() >= 4) && (fieldId.charAt(0) != '!'))
      {
         // Only codes of four or more characters not starting with '!' are tried as BoolFields.
         // One that doesn't parse stops here with '\0' and never reaches fixflds.
         final Optional<BoolField> ifBoolField = asBoolField(field);
         if (!ifBoolField.isPresent())
         {
            return '\0';
         }

         final BoolField bf = ifBoolField.get();
         Character type;
         // The per-field map comes before the per-class map, so C_COVER_DATE_SEASON gets 'v'
         // whatever its class maps to. Boolean and String map to '\0', which is a non-null
         // Character, so those fields return '\0' and skip fixflds.
         if ((type = typesByField.get(bf)) != null)
         {
            return type;
         }
         if ((type = typesByClass.get(bf.getFieldClass())) != null)
         {
            return type;
         }
         // Otherwise fall back to the fixflds lookup below.
      }

      // Fields starting with 'P' have no fixed field type.
      if (fieldId.charAt(0) == 'P')
      {
         return '\0';
      }

      // Reached by two- and three-character codes, codes starting with '!', and BoolFields with no
      // entry in either map; for example "12" comes straight here.
      return fixfldsTypeLookup.apply(fieldId);
   }


   /**
    * One value per typeIs test used by typeFor, plus OTHER when none matches.
    */
   public enum Type
   {
      BOOLEAN, DATE, COURSE_ID, LINKED_RECORD, SAVE_ITEM, SAVE_ITEM_NUMBER, SEASON_COVER_DATE,
      SECTION_SOFTLINK, SOFTLINK, SPECIAL, OTHER
   }


   private static final Function<String, Character> defaultFixfldsTypeLookup  = new Function<String, Character>()
                                                                              {
                                                                                 @Override
                                                                                 public Character apply(final String s)
                                                                                 {
                                                                                    return fixflds.getType(s);
                                                                                 }
                                                                              };
   /**
    * Not final, so setFixfldsTypeLookup can swap it.
    */
   private static Function<String, Character>       fixfldsTypeLookup         = defaultFixfldsTypeLookup;

   private static final Supplier<SoftLinkTags>       defaultSoftLinkTagsSupplier
                                                                              = Suppliers.memoize(new Supplier<SoftLinkTags>()
                                                                              {
                                                                                 @Override
                                                                                 public SoftLinkTags get()
                                                                                 {
                                                                                    return EOFactory.getSoftLinkTags();
                                                                                 }
                                                                              });
   /**
    * Not final, so supplySoftLinkTagsUsing can swap it.
    */
   private static Supplier<SoftLinkTags>            softLinkTagsSupplier      = defaultSoftLinkTagsSupplier;

   /**
    * Fixed types for single fields, checked before typesByClass.
    */
   private static ImmutableMap<BoolField, Character> typesByField             = ImmutableMap.<BoolField, Character>
                                                                                                  builder()
                                                                              .put(BoolField.C_BOX_STATUS,        'c')
                                                                              .put(BoolField.C_COVER_DATE_SEASON, 'v')
                                                                              .put(BoolField.C_CARD_STATUS,       's')
                                                                              .put(BoolField.O_PAID_DATE,         'd')
                                                                              .put(BoolField.O_PAID_INVOICE_DATE, 'd')
                                                                              .build();

   /**
    * Fallback fixed type by the BoolField's field class. An entry of '\0' still ends the lookup.
    */
   private static ImmutableMap<Class<?>,Character>  typesByClass             = ImmutableMap.<Class<?>, Character>
                                                                                                  builder()
                                                                              .put(BigDecimal.class,       '$')
                                                                              .put(Boolean.class,          '\0')
                                                                              .put(Date.class,             'h')
                                                                              .put(Location.class,         'n')
                                                                              .put(MilDenseTimestamp.class,'h')
                                                                              .put(RecordKey.class,        '.')
                                                                              .put(String.class,           '\0')
                                                                              .build();

}
