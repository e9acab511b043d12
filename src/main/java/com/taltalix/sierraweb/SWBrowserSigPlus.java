/*
 * White Swing panel used as a browser signature canvas. Each paint registers it with AppContext,
 * and signature data arrives as a SignatureInfo. getImageBytes decodes the image from that
 * SignatureInfo's base64 data URL.
 */
package com.taltalix.sierraweb;

import com.taltalix.AppContext;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import org.apache.commons.codec.binary.Base64;

public class SWBrowserSigPlus extends JPanel {
	private boolean active = true;
	private SignatureInfo sigInfo;
	
	public SWBrowserSigPlus() {
		this.setBackground(Color.white);
	}

	@Override
	public void paint (Graphics g) {
		super.paint(g);
		// Registration happens on every repaint, not just once.
		AppContext.addSignatureCanvas(this);
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive (boolean flag) {
		this.active = flag;
	}
	
	public void setSigInfo(SignatureInfo sigInfo) {
		this.sigInfo = sigInfo;
	}
	
	public SignatureInfo getSigInfo() {
		return sigInfo;
	}
	
	public void clear() {
		sigInfo = new SignatureInfo();
	}

	public void turnOff() {
	}

	public byte[] getImageBytes() {
		// Decode the base64 payload of the signature's data URL
		String encodingPrefix = "base64,";
		// Decoding starts just after the first "base64," in the data URL, so sigInfo must be set
		// before this is called.
		int contentStartIndex = sigInfo.dataURL.indexOf(encodingPrefix) + encodingPrefix.length();
		byte[] imageBytes = Base64.decodeBase64(sigInfo.dataURL.substring(contentStartIndex));
		return imageBytes;
	}	
}
