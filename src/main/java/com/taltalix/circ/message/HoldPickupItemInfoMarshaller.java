/*
 * Converts a HomePickupItemInfo to and from flat message body entries whose keys add a suffix to
 * the given name. For example, name "hold" gives "hold.loc", "hold.status", "hold.itype",
 * "hold.homePickup" and "hold.circable".
 */
package com.taltalix.circ.message;

import com.taltalix.circ.HomePickupItemInfo;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class HoldPickupItemInfoMarshaller extends ClassMarshallerBase<HomePickupItemInfo> 
{
	public HoldPickupItemInfoMarshaller()
	{
		super(HomePickupItemInfo.class);
	}

    @Override
	public HomePickupItemInfo unmarshalClass(MessageBody body, String name) throws MessageException 
	{
		// itype and homePickup are unboxed, so they must arrive as non-null values, while circable
		// is passed through boxed.
		return new HomePickupItemInfo.Builder()
			.withLocation(unmarshal(body, name+".loc", String.class))
			.withStatus(unmarshal(body, name+".status", String.class))
			.withItype(unmarshal(body, name+".itype", Integer.class).intValue())
			.withHomePickup(unmarshal(body, name+".homePickup", Boolean.class).booleanValue())
			.withCircable(unmarshal(body, name+".circable", Boolean.class))
			.build();
	}

    @Override
	public void marshalClass(MessageBody body, String name, HomePickupItemInfo hpii) throws MessageException
	{
		marshal(body, name+".loc", hpii.loc());
		marshal(body, name+".status", hpii.status());
		marshal(body, name+".itype", hpii.itype());
		marshal(body, name+".homePickup", hpii.homePickup());
		// circable is an Optional, and when it is empty no ".circable" entry is written.
		if (hpii.circable().isPresent())
			marshal(body, name+".circable", hpii.circable().get());
	}
}
