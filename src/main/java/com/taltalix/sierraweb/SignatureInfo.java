package com.taltalix.sierraweb;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature captured on the browser's signature canvas, as the browser sends it (JSON): the
 * drawn image as a data URL ("data:image/png;base64,...") and the strokes drawn, which are handed
 * back to the canvas to show the signature again.
 */
public class SignatureInfo {

	/** The image of the signature as a data URL; empty when nothing has been signed. */
	public String dataURL = "";

	/** The strokes as the browser recorded them, kept as it sent them. */
	public List<Object> clicks = new ArrayList<Object>();

	public SignatureInfo() {
	}
}
