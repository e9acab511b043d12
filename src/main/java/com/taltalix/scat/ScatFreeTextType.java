/*
 * Two free-text kinds, exchanged as one-letter lowercase codes.
 */
package com.taltalix.scat;

import com.taltalix.service.message.Convertable;

public enum ScatFreeTextType implements Convertable<ScatFreeTextType> {
	MATCH,
	RANGE;

	public ScatFreeTextType deconvert(String code) {
		if (code == null)
			return null;
		else if ("m".equals(code))
			return MATCH;
		else if ("r".equals(code))
			return RANGE;
		else
			return valueOf(code);
	}

	public String convert() {
		// MATCH gives "m" and RANGE "r", which deconvert maps back; deconvert also accepts full
		// names through valueOf.
		return name().substring(0, 1).toLowerCase();
	}
}
