/*
 * Flattens a HoldView into one JSON object with a key per field, and rebuilds it through
 * HoldView.builder. Three id fields (recid, precid and checkoutPrecid) are carried as RecordKey
 * values in the JSON and converted back to ids with asId; all other fields are written as they
 * are. Reading tolerates missing keys by giving each field a default chosen by its type, so a
 * partial object still builds a HoldView.
 */
package com.taltalix.holdutil.ojm;

import com.google.common.base.Optional;
import com.taltalix.holdutil.HoldView;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordKey;

import java.util.Date;

/**
 * HoldViewTypeAdapter adapts an OJM Gson JsonElement to a HoldView bean.
 */

public class HoldViewTypeAdapter extends AbstractTypeAdapter<HoldView> {
	@Override
	protected void marshalTo(final HoldView input, final Serializer stream) {
		// A null recid is written as an explicit null, because a RecordKey is only built from a
		// non-null id. precid and checkoutPrecid follow the same rule.
		stream.add("recid", input.recid() == null ? null : new RecordKey(input.recid())); // JSON record compatible
		stream.add("precid", input.precid() == null ? null : new RecordKey(input.precid())); // JSON record compatible 
		stream.add("placed", input.placed());
		stream.add("nnb", input.nnb());
		stream.add("nna", input.nna());
		// status is written as plain text here, not through the HoldResultsStatus enum adapter,
		// and unmarshalFrom reads it back as a String.
		stream.add("status", input.status());
		stream.add("pickupLoc", input.pickupLoc());
		stream.add("note", input.note());
		stream.add("pickupDate", input.pickupDate());
		stream.add("onHoldshelfDate", input.onHoldshelfDate());
		stream.add("patronName", input.patronName());
		stream.add("patronEmail", input.patronEmail());
		stream.add("patronPhone", input.patronPhone());
		stream.add("itemLoc", input.itemLoc());
		stream.add("copy", input.copy());
		stream.add("callNum", input.callNum());
		stream.add("itemStat", input.itemStat());
		stream.add("duedate", input.duedate());
		stream.add("barcode", input.barcode());
		stream.add("volume", input.volume());
		stream.add("patronBarcode", input.patronBarcode());
		stream.add("checkedOut", input.checkedOut());
		stream.add("hourly", input.hourly());
		stream.add("renewals", input.renewals());
		stream.add("odLevel", input.odLevel());
		stream.add("inTransit", input.inTransit());
		stream.add("frozen", input.frozen());
		stream.add("odDate", input.odDate());
		stream.add("checkoutPrecid", input.checkoutPrecid() == null ? null : new RecordKey(input.checkoutPrecid())); // JSON record compatible
		stream.add("checkoutPatronName", input.checkoutPatronName());
		stream.add("checkoutPatronBarcode", input.checkoutPatronBarcode());
		// position, items and holds are read back as Integers that default to 0, so a stored 0 and
		// a missing value produce the same HoldView.
		stream.add("position", input.position());
		stream.add("items", input.items());
		stream.add("holds", input.holds());
		stream.add("title", input.title());
		stream.add("author", input.author());
	}

	@Override
	protected HoldView unmarshalFrom(final Deserializer stream) {
		// The three record keys are fetched into Optionals before the builder chain, so each can
		// be tested with isPresent and unwrapped with asId. An absent key gives a null id.
		final Optional<RecordKey> recidopt = stream.objectNamed("recid", RecordKey.class);
		final Optional<RecordKey> precidopt = stream.objectNamed("precid", RecordKey.class);
		final Optional<RecordKey> co_precidopt = stream.objectNamed("checkoutPrecid", RecordKey.class);

		// Defaults for missing keys depend on the type. Dates and Strings become null; the Integer
		// fields copy, renewals, odLevel, position, holds and items become 0; and inTransit,
		// frozen and hourly become false. For example, an object holding only {"copy":2} yields
		// copy 2, renewals 0, frozen false and a null title.
		return HoldView.builder()
				.withRecid(recidopt.isPresent() ? recidopt.get().asId() : null) // JSON record compatible
				.withPrecid(precidopt.isPresent() ? precidopt.get().asId() : null) // JSON record compatible
				.withPlaced(stream.objectNamed("placed", Date.class).orNull())
				.withNnb(stream.objectNamed("nnb", Date.class).orNull())
				.withNna(stream.objectNamed("nna", Date.class).orNull())
				.withStatus(stream.objectNamed("status", String.class).orNull())
				.withPickupLoc(stream.objectNamed("pickupLoc", String.class).orNull())
				.withNote(stream.objectNamed("note", String.class).orNull())
				.withPickupDate(stream.objectNamed("pickupDate", Date.class).orNull())
				.withOnHoldshelfDate(stream.objectNamed("onHoldshelfDate", Date.class).orNull())
				.withPatronName(stream.objectNamed("patronName", String.class).orNull())
				.withPatronEmail(stream.objectNamed("patronEmail", String.class).orNull())
				.withPatronPhone(stream.objectNamed("patronPhone", String.class).orNull())
				.withTitle(stream.objectNamed("title", String.class).orNull())
				.withAuthor(stream.objectNamed("author", String.class).orNull())
				.withItemLoc(stream.objectNamed("itemLoc", String.class).orNull())
				.withCopy(stream.objectNamed("copy", Integer.class).or(0))
				.withCallNum(stream.objectNamed("callNum", String.class).orNull())
				.withItemStat(stream.objectNamed("itemStat", String.class).orNull())
				.withDuedate(stream.objectNamed("duedate", Date.class).orNull())
				.withInTransit(stream.objectNamed("inTransit", Boolean.class).or(false))
				.withFrozen(stream.objectNamed("frozen", Boolean.class).or(false))
				.withBarcode(stream.objectNamed("barcode", String.class).orNull())
				.withCheckedOut(stream.objectNamed("checkedOut", Date.class).orNull())
				.withHourly(stream.objectNamed("hourly", Boolean.class).or(false))
				.withRenewals(stream.objectNamed("renewals", Integer.class).or(0))
				.withOdLevel(stream.objectNamed("odLevel", Integer.class).or(0))
				.withOdDate(stream.objectNamed("odDate", Date.class).orNull())
				.withCheckoutPrecid(co_precidopt.isPresent() ? co_precidopt.get().asId() : null) // JSON record compatible
				.withCheckoutPatronName(stream.objectNamed("checkoutPatronName", String.class).orNull())
				.withCheckoutPatronBarcode(stream.objectNamed("checkoutPatronBarcode", String.class).orNull())
				.withVolume(stream.objectNamed("volume", String.class).orNull())
				.withPatronBarcode(stream.objectNamed("patronBarcode", String.class).orNull())
				.withPosition(stream.objectNamed("position", Integer.class).or(0))
				.withHolds(stream.objectNamed("holds", Integer.class).or(0))
				.withItems(stream.objectNamed("items", Integer.class).or(0))
				.build();
	}
}
