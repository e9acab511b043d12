/*
 * Paints one shared panel with a watermark image centred in it, unless the web skin is active, in
 * which case nothing is painted, not even the background.
 */
package com.taltalix;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

public class WatermarkPanel extends JPanel {
    private static WatermarkPanel wp = new WatermarkPanel();

    private final Image watermark = SierraImage.getInstance().getImage(0,"sierra_watermark.png");
    
    private WatermarkPanel() {       
    }
    
    public static WatermarkPanel getWatermarkPanel(){
        return wp;
    }
    
    @Override
    public void paintComponent(Graphics g) {
    	if (!AppContext.isWebSkin()) {
	        super.paintComponent(g);
	        if (watermark != null && isVisible()) {
	            Graphics2D g2d = (Graphics2D) g;
	         
	            int height = getHeight();
	            int width = getWidth();
	            int imgHeight = watermark.getHeight(this);
	            int imgWidth = watermark.getWidth(this);
	            
	            // Centring offsets: an 800-wide panel with a 200-wide image puts the image at
	            // x=300.
	            g2d.drawImage(watermark, (width - imgWidth)/2, (height - imgHeight)/2, this);
	        }
    	}
    	
    }
}
