/*
 * Resolves named image files on the classpath into AWT images. It picks the directory from an
 * image category and the current skin, and prefers a right-to-left variant when the default
 * orientation is not left-to-right. getImage builds the path from the category and getSkin,
 * findResource turns it into a URL, and Toolkit produces the Image, with null returned when any
 * step fails. The static loadImage and loadImageIcon go through the shared instance from
 * getInstance and turn that null into an IllegalArgumentException.
 */
package com.taltalix;

import com.google.common.annotations.VisibleForTesting;

import java.awt.ComponentOrientation;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SierraImage
{
    /**
     * Shared instance, created on the first getInstance call; setInstance can replace it, for
     * example with a subclass overriding the protected getSkin or getDefaultComponentOrientation.
     */
    private static SierraImage m_SierraImage = null;

    /**
     * Category ids accepted by getImage; they must keep the same values as the ordinals of
     * ImageType, because loadImage passes ordinal() straight through as the id.
     */
    public static final int MISC = 0;
    public static final int TOOLBAR_STANARD = 1;
    public static final int TOOLBAR_ROLLOVER = 2;

    private static final String TB_STANDARD_PACKAGE = "/com/taltalix/images/tb_icons/standard/";
    private static final String TB_ROLLOVER_PACKAGE = "/com/taltalix/images/tb_icons/rollover/";
    private static final String MISC_PACKAGE = "/com/taltalix/images/misc/";

    private static final String TB_STANDARD_PACKAGE_CALM = "/com/taltalix/images/tb_icons_calm/standard/";
    private static final String TB_ROLLOVER_PACKAGE_CALM = "/com/taltalix/images/tb_icons_calm/rollover/";
    private static final String MISC_PACKAGE_CALM = "/com/taltalix/images/misc_calm/";

    private static final Logger logger = Logger.getLogger(SierraImage.class);
    
    public static SierraImage getInstance()
    {
        if (m_SierraImage == null)
            m_SierraImage = new SierraImage();

        return m_SierraImage;
    }
    
    @VisibleForTesting
    static void setInstance(SierraImage instance) {
        m_SierraImage = instance;
    }

    public Image getImage(int packageId, String imageName)
    {
        String packageName = null;
        // Skin 1 selects the standard directories and skin 2 the calm ones; any other skin, or a
        // packageId outside 0 to 2, leaves packageName null and the method returns null without
        // logging. Example: skin 2, TOOLBAR_ROLLOVER and "open.gif" give
        // "/com/taltalix/images/tb_icons_calm/rollover/open.gif".
        if (getSkin() == 1)
        {
            switch (packageId)
            {
                case MISC:
                    packageName = MISC_PACKAGE;
                    break;
                case TOOLBAR_STANARD:
                    packageName = TB_STANDARD_PACKAGE;
                    break;
                case TOOLBAR_ROLLOVER:
                    packageName = TB_ROLLOVER_PACKAGE;
                    break;
            }
        }
        else if (getSkin() == 2)
        {
            switch (packageId)
            {
                case MISC:
                    packageName = MISC_PACKAGE_CALM;
                    break;
                case TOOLBAR_STANARD:
                    packageName = TB_STANDARD_PACKAGE_CALM;
                    break;
                case TOOLBAR_ROLLOVER:
                    packageName = TB_ROLLOVER_PACKAGE_CALM;
                    break;
            }
        }

        if (packageName == null)
            return null;

        URL resource = findResource(packageName + imageName);
        if (resource == null)
        {
            logger.error("Can't find the resource: " + packageName
                    + imageName);
            return null;
        }
        else
            return Toolkit.getDefaultToolkit().getImage(
                    resource);
    }

    protected int getSkin() {
        return SierraGUIUtils.getSkin();
    }

    /**
     * For right-to-left, "/com/taltalix/images/misc/arrow.gif" is first tried as
     * "/com/taltalix/images/misc/arrow_rtl.gif"; if that is absent, the plain path is used.
     */
    private URL findResource(String path) {
        if (!getDefaultComponentOrientation().isLeftToRight()) {
            String ext = StringUtils.substringAfterLast(path, ".");
            String name = StringUtils.substringBeforeLast(path, ".");
            String rtlPath = String.format("%s_rtl.%s", name, ext);
            
            URL rtlResource = getClass().getResource(rtlPath);
            if (rtlResource != null) {
                return rtlResource;
            }
        }
        
        // The leading slash in every path makes Class.getResource resolve it from the classpath
        // root rather than from this class's package.
        return getClass().getResource(path);
    }

    protected ComponentOrientation getDefaultComponentOrientation() {
        return computil.getDefaultComponentOrientation();
    }
	/**
	 * Declaration order fixes the ordinals 0, 1 and 2 that loadImage uses as getImage package ids,
	 * so reordering or inserting constants changes which directory is searched.
	 */
	public static enum ImageType {
		MISC, TOOLBAR_STANARD, TOOLBAR_ROLLOVER
	}

    /**
     * Turns the null from getImage (unknown skin, unknown category or missing file) into an
     * IllegalArgumentException naming the type and image.
     */
    public static Image loadImage(ImageType type, String name) {
        int packageId = type.ordinal();
        Image image = getInstance().getImage(packageId, name);
        if (image == null) {
            String msg = String.format("cannot find image for"
                + " type=%s name=%s", type, name);
            throw new IllegalArgumentException(msg);
        }

        return image;
    }

    public static ImageIcon loadImageIcon(ImageType type, String name) {
        Image image = loadImage(type, name);
        return new ImageIcon(image);
    }
}
