/*
 * In-memory, serializable Branch whose names are kept in a map from language code to name.
 */
package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BranchStub extends BranchBase implements Serializable {

    private Map<String, String> names;

    public BranchStub(Long id, int codeNum, Map<String, String>names, String address, String emailSource, String emailReplyTo) {
        super();
        // A codeNum of -1 falls back to the id, e.g. id 42L with codeNum -1 gives 42. In that case
        // id must be non-null.
        super.codeNum = (codeNum != -1 ? codeNum : id.intValue());
        // The names map is kept by reference, so setName and setNames write into the caller's map.
        this.names = names;
        // A null address or e-mail value is stored as an empty string.
        super.address = (address == null ? "" : address);
        super.emailReplyTo = (emailReplyTo == null ? "" : emailReplyTo);
        super.emailSource = (emailSource == null ? "" : emailSource);
    }

    /**
     * This constructor leaves names null, so setNames must run before getName or setName.
     */
    public BranchStub(int codeNum) {
        super();
        super.codeNum = codeNum;
    }

    @Override
    public Map<String, String> getNames() {
        return names;
    }

    @Override
    public String getName(IIILanguage lang) {
        return names.get(lang.getCode());
    }

    public void setNames(Map<String, String> names) {
        if (this.names == null) {
            this.names = new HashMap<>();
        }
        // Merges into the existing map rather than replacing it, so languages missing from the
        // argument keep their old names.
        this.names.putAll(names);
    }

    @Override
    public void setName(IIILanguage lang, String name) {
        names.put(lang.getCode(), name);
    }

    @Override
	public void setAddressLatitude(String latitude) {
		super.addressLatitude = latitude;
	}
    
    @Override
	public void setAddressLongitude(String longitude) {
		super.addressLongitude = longitude;
	}

}
