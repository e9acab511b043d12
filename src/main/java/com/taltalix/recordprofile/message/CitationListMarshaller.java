package com.taltalix.recordprofile.message;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.taltalix.recordprofile.Citation;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Marshalling support for the list-citations operation. The citations are carried as a
 * JSON string produced by a Gson instance configured with the adapters from {@link Marshalling}.
 *
 */
public class CitationListMarshaller extends ClassMarshallerAdapter<CitationList>
{
    /**
     * The Gson instance is built once, on first use, and shared across threads. Suppliers.memoize
     * makes that initialisation thread-safe.
     */
    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize(new Supplier<Gson>()
    {
        @Override
        public Gson get()
        {
            GsonBuilder builder = Marshalling.BUILDER.apply(new GsonBuilder());
            return builder.create();
        }
    });

    public CitationListMarshaller()
    {
        super(CitationList.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CitationList unmarshalClass(MessageBody body, String sName)
    {
        // Use our own gson object, as created above, to convert the response string into a list of
        // beans of the appropriate types.
        Type listType = new TypeToken<ArrayList<Citation>>(){}.getType();
        // An absent value defaults to "[]", giving an empty list. A blank string can still make
        // Gson return null, which the check below covers.
        Iterable<Citation> citations = gsonSupplier.get().fromJson(body.getString(sName, "[]"), listType);
        return new CitationList(citations != null ? citations : new ArrayList<Citation>());
    }

    @Override
    public void marshalClass(MessageBody body, String sName, CitationList citations)
    {
        // A null list writes nothing. Reading it back then falls to the "[]" default and yields an
        // empty list, not null.
        if (citations != null)
        {
            body.setString(sName, gsonSupplier.get().toJson(citations.citations()));
        }
    }
}
