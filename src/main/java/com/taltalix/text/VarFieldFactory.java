/*
 * Chooses the concrete VarField type for a span of document text, and builds the subfields element
 * for a field. getField reads two characters at the field start: the second is the tag, and the
 * first decides whether the field is treated as MARC. Fields not created by the user first go
 * through a switch on tag and record type; then soft-link, order, invoice, patron and section
 * rules apply, MARC fields are narrowed by the three-digit MARC tag that follows, and a plain
 * VarField is the fallback. createSubfields picks list, e-mail, phone-number or plain subfields
 * from the field's record type and tag.
 */
package com.taltalix.text;

import com.taltalix.EOFactory;
import com.taltalix.multilinefield;
import com.taltalix.multivarfield;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.util.SoftLinkTags;

import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

final class VarFieldFactory
{
    /**
     * Fetched once when the class loads and shared by all calls.
     */
    private static final SoftLinkTags softLinkTags = EOFactory.getSoftLinkTags();
    
    private VarFieldFactory() {}

    static VarField getField(RecordElement parent, int offs0, int offs1, boolean user)
    {
        RecordDocument doc = parent.getRecordDocument();
        RecordType rectype = doc.getRecordType(); 
        Segment txt = new Segment();
        try
        {
            doc.getText(offs0, 2, txt);
        }
        catch (BadLocationException e)
        {
            txt.count = 0;
        }
        // When the two characters cannot be read, the tag is '?'.
        char tag = txt.count > 1 ? txt.array[txt.offset+1] : '?';

        // Only fields not created by the user get these special types; user-created fields skip
        // straight to the later rules.
        if (!user)
        {
            switch (tag)
            {
            case '_':
                return new LeaderField(parent, offs0, offs1);
            case 'M':
                return new Z39Field(parent, offs0, offs1);
            case '0':
                if (rectype == RecordType.ORDER)
                {
                    return new PaidField(parent, offs0, offs1);
                }
                break;
            case '8':
                if (rectype == RecordType.BIB ||
                    rectype == RecordType.ITEM ||
                    rectype == RecordType.PATRON)
                {
                    return new HoldField(parent, offs0, offs1);
                }
                break;
            case '1':
                if (rectype == RecordType.BIB ||
                    rectype == RecordType.ORDER ||
                    rectype == RecordType.CHECKIN ||
                    rectype == RecordType.PROGRAM)
                {
                    return new MultiField(parent, offs0, offs1);
                }
                break;
            case '4':
                if (rectype == RecordType.ORDER)
                {
                    return new SupplementEpriceField(parent, offs0, offs1, user);
                }
                break;
            case '2':
                if (rectype == RecordType.ORDER)
                {
                    return new MultiField(parent, offs0, offs1);
                }
                break;
            case 'i':
                if (rectype == RecordType.ROUTING)
                {
                    return new NewRecordField(parent, offs0, offs1);
                }
                break;
            case ';':
                if (rectype == RecordType.VOLUME)
                {
                    return new VolumeItemField(parent, offs0, offs1);
                }
                break;
            // Code field applies for the Contact record types as well as the Vendor record type.
            case 'c':
                if (rectype == RecordType.VENDOR ||
                    rectype == RecordType.CONTACT)
                {
                    return new VendorCodeField(parent, offs0, offs1);
                }
                break;
            case '7':
                if (rectype == RecordType.ITEM)
                    return new SaveItemField(parent, offs0, offs1);
                break;

            case '=':
                
                if (rectype == RecordType.PATRON || rectype == RecordType.MEMBER) 
                {
                    return new PINField(parent, offs0, offs1);
                }                

                break;
                
            default:
                break;
            }

            // '!' or the record type's own tag character gives the fixed-fields element.
            if (tag == '!' || tag == rectype.getTag())
                return new FixFields(parent, offs0, offs1);
        }

        // soft-linked tags of order and checkin records
        if ((rectype == RecordType.ORDER || rectype == RecordType.CHECKIN) && softLinkTags.isSoftLinkTag(rectype, tag))
            return new SoftLinkField(parent, offs0, offs1);

	// ISBN fields and REC COPIES fields for order records.
	if (rectype == RecordType.ORDER)
	{
		// Order records check the ISBN and copies tags; an order field matching neither continues
		// to the MARC checks.
		if (tag == OrderISBNField.getOrderISBNTag())
			return new OrderISBNField(parent, offs0, offs1);
		else if (tag == RecCopiesField.getRecCopiesFieldTag())
			return new RecCopiesField(parent, offs0, offs1);
	}
        else if (rectype == RecordType.INVOICE)
        {
            if ((tag == 'f')
               || (tag == 't')
               || (tag == 'l')
               || (tag == 'u')
               || (tag == 'g')
               || (tag == 'v'))
                return new SubfieldContainerField(parent, offs0, offs1, user);
        }
	else
        if (tag == '=')
	{
		if (rectype == RecordType.PATRON || rectype == RecordType.MEMBER) 
		{
			return new PINField(parent, offs0, offs1);
		}
	}

        else
        if (rectype == RecordType.SECTION)
        {
            if ((tag == '2') || (tag == '3') || (tag == '4'))
                return new SubfieldContainerField(parent, offs0, offs1, user);
        }

        // Text that could not be read counts as MARC, as does a first character with bit 0x80 set.
        boolean isMARC = (txt.count == 0 || (txt.array[txt.offset] & 0x80) > 0);
        // Non-MARC fields with a multi-line tag for the record type become address fields.
        if (!isMARC && multilinefield.isMultiLineField(rectype, tag))
        {
            return new AddressField(parent, offs0, offs1, user);
        }
        else
        if (isMARC)
        {
            txt.count = 0;
            try
            {
                // The three characters after the first two hold the numeric MARC tag; 0 means it
                // could not be read.
                doc.getText(offs0+2, 3, txt);
            }
            catch (BadLocationException e)
            {
                txt.count = 0;
            }
            int mtag = txt.count > 0 ? MARCTag.getMARC(txt) : 0;
            if (mtag > 0)
            {
                // For bibliographic and authority records the special-field lookup needs a
                // positive MARC type from the document; other record types pass 0 and are always
                // looked up.
                boolean checkMARCType =
                    rectype == RecordType.BIB ||
                    rectype == RecordType.AUTHORITY;
                char cMARCType = checkMARCType ? FieldUtils.getMARCType(doc) : 0;
                if (!checkMARCType || cMARCType > 0)
                {
                    if (FieldUtils.isSpecialField(rectype, cMARCType, mtag))
                    {
                        return new SpecialField(parent, offs0, offs1, user);
                    }
                }
                // Article and holdings-item types are only given to fields not created by the
                // user.
                if (!user && rectype == RecordType.BIB && ArticleField.isArticleField(tag, mtag))
                {
                    return new ArticleField(parent, offs0, offs1);
                }
                if (!user && rectype == RecordType.CHECKIN && tag == ';' && HoldingsItemField.isItemField(mtag))
                {
                    return new HoldingsItemField(parent, offs0, offs1);
                }
            }
            return new MARCField(parent, offs0, offs1, user);
        }
        else
        {
            return new VarField(parent, offs0, offs1, user);
        }
    }

    static RecordElement createSubfields(VarField fld, int offs0, int offs1)
    {
        // Needs the field's tag already loaded, which loadChildren ensures by creating the tag
        // first.
        RecordType rectype = fld.getRecordType();
        char tag = fld.getTag();
        multivarfield.Entry entry = multivarfield.getEntry(rectype, tag);
        // A multi-field entry for this record type and tag takes precedence over the patron rules.
        if (entry != null)
        {
            return new ListSubfields(fld, offs0, offs1, entry);
        }
        else
	{
		if (rectype == RecordType.PATRON)
		{
			if (PatronRecord.isEmailField(fld)) 
			{
				return new PlainSubfields(fld, offs0, offs1, HyperLinkContainerElement.getEmailParser());
			}
			else
			if (PatronRecord.isPhoneNumberField(fld)) 
			{
				int digits = PatronRecord.getPhoneDigits();
				PhoneNumberContent phoneNumber = new PhoneNumberContent(fld, offs0, offs1);
				// The digit count is set only when it is positive; otherwise PhoneNumberContent
				// keeps its own default.
				if (digits > 0) 
				{ 
					phoneNumber.setDigits(digits); 
				}
				return phoneNumber;
			}
		}
	}

	// Every remaining case, including patron fields that are neither e-mail nor phone, gets plain
	// subfields.
	return new PlainSubfields(fld, offs0, offs1);
    }
}
