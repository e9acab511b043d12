/*
 * Arranges a set of application frames on the screen as a cascade or as horizontal or vertical
 * tiles. Each public entry point keeps only the non-null, visible frames (cascades also put the
 * root frame first) and picks a LocationSizeProducer. It hands both to processFrames, which asks
 * the producer for a location and size for each list index and applies them frame by frame. A null
 * location or size from a producer leaves that property of the frame unchanged. Only the cascade
 * producer reports a right-border limit, which trims frame widths when the web skin is active.
 */
package com.taltalix;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class WindowTileUtils {


    private static Logger logger = Logger.getLogger(WindowTileUtils.class);

    /**
     * Cascades the root frame, when it is visible, followed by the visible given frames, and
     * reloads the page through AppContext only after every frame has been placed.
     */
    public static void showCascade(iiiframe[] aFrames) {
        List<FrameHolder> framesToProcess = prepareFramesList(aFrames, true);
        processFrames(framesToProcess, cascadeLocationProducer);
        
        AppContext.reloadPage();
    }


    /**
     * Runs exactly the same steps as showCascade, so the two methods behave identically.
     */
    public static void showCascadeAll(iiiframe[] aFrames) {
        List<FrameHolder> framesToProcess = prepareFramesList(aFrames, true);
        processFrames(framesToProcess, cascadeLocationProducer);

        AppContext.reloadPage();
    }


    public static void showTileHorizontally(iiiframe[] aFrames) {
        List<FrameHolder> framesToProcess = prepareFramesList(aFrames, false);
        // The producer divides the screen by this count, so it must equal the number of frames
        // actually processed; an empty list never calls the producer, so a count of zero is never
        // divided by.
        int frameCountToTile = framesToProcess.size();
        
        LocationSizeProducer horizontalTileLocationProducer = new HorizontalTileLocationProducer(frameCountToTile);
        processFrames(framesToProcess, horizontalTileLocationProducer);
    }

    
    public static void showTileVertically(iiiframe[] aFrames) {
        List<FrameHolder> framesToProcess = prepareFramesList(aFrames, false);
        int frameCountToTile = framesToProcess.size();

        LocationSizeProducer verticalTileLocationProducer = new VerticalTileLocationProducer(frameCountToTile);
        processFrames(framesToProcess, verticalTileLocationProducer);
    }

    
    /**
     * Makes new list of frames to process
     * 
     * @param aFrames   initial array of frames
     * @param withRootFrame   if TRUE - add root frame to a result
     * 
     * @return   newly created list of frames
     */
    private static List<FrameHolder> prepareFramesList(iiiframe[] aFrames, boolean withRootFrame) {
        List<FrameHolder> result = new ArrayList<FrameHolder>(0);

        // The root frame is added first so it gets step 0, which is the cascade slot at (0,0).
        if (withRootFrame) {
            iiiframe rootFrame = WindowUtils.getRootFrame();
            if (rootFrame != null && rootFrame.isVisible()) {
                result.add(new FrameHolder(rootFrame, true));
            }
        }
        // A null aFrames array throws NullPointerException here; null or hidden entries are
        // skipped rather than shown.
        for (iiiframe currFrame : aFrames) {
            if (currFrame != null && currFrame.isVisible()) {
                result.add(new FrameHolder(currFrame, false));
            }
        }
        
        return result;
    }


    /**
     * stepCounter is the position in the filtered list, not in the caller's array, so hidden
     * frames leave no gaps in the layout.
     */
    private static void processFrames(List<FrameHolder> frameHolders, LocationSizeProducer locationProducer) {
        int stepCounter = 0;
        for (FrameHolder currFrameHolder : frameHolders) {
            Point newLocation = locationProducer.getLocation(stepCounter);
            Dimension newSize = locationProducer.getSize(stepCounter);


            // Zero means no limit; of the producers here only the cascade one returns a positive
            // value, and only under the web skin.
            int maxPosOfRightBorder = locationProducer.getRightBorderRestriction();

            // The root frame is exempt from trimming, so it keeps the full cascade size.
            if (maxPosOfRightBorder > 0 && AppContext.isWebSkin() && !currFrameHolder.isRootFrame) {
                Map.Entry<Point, Dimension> widthRestrictionResult = applyWidthRestriction(maxPosOfRightBorder, currFrameHolder.frame, newSize, newLocation);
                newLocation = widthRestrictionResult.getKey();
                newSize = widthRestrictionResult.getValue();
            }

            processFrame(currFrameHolder, newLocation, newSize);
            stepCounter++;
        }
    }


    /**
     * Raises and shows the frame before it is resized; a null size or location leaves that
     * property as it was.
     */
    private static void processFrame(FrameHolder frameHolder, Point newLocation, Dimension newSize) {
        iiiframe frame = frameHolder.frame;

        frame.toFront();
        frame.setVisible(true);
        // The maximized state is cleared before setSize and setLocation run; the root frame keeps
        // its state.
        if (!frameHolder.isRootFrame) {
            // clear frame MAXIMIZE state
            checkAndClearMaximizedFlag(frame);
        }
        frame.requestFocus();

        if(newSize != null)
            frame.setSize(newSize);
        if(newLocation != null)
            frame.setLocation(newLocation);

        // Invalidate followed by validate forces a fresh layout of the frame's contents at the new
        // size before the repaint.
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }
    

    private static void checkAndClearMaximizedFlag(Frame frame) {
        // Acts only when both the window-max and avoid-maximize options are set.
        if (MultiWinOptions.isWindowMax() && MultiWinOptions.isAvoidMaximize()) {
            int extState = frame.getExtendedState();
            // Masking with ICONIFIED keeps only the iconified bit: MAXIMIZED_BOTH (6) becomes 0,
            // which is NORMAL, and ICONIFIED|MAXIMIZED_BOTH (7) becomes 1, so a minimized frame
            // stays minimized.
            extState &= Frame.ICONIFIED;
            frame.setExtendedState(extState);
        }
    }


    /**
     * Takes the frame's prospective left edge and width, using the proposed values when present
     * and the frame's current ones otherwise, and shrinks the width so the right edge lands on
     * maxPosOfRightBorder. Example: border 1910, x 66 and width 1920 give 1986 > 1910, so the
     * width becomes 1844.
     */
    private static Map.Entry<Point, Dimension> applyWidthRestriction(int maxPosOfRightBorder, Frame currFrame, Dimension newSize, Point newLocation) {
        logger.debug("_____________________________________" + currFrame.getTitle());

        logger.debug("maxPosOfRightBorder =" + maxPosOfRightBorder);

        int x = currFrame.getLocation().x;

        logger.debug("x = " + x);

        if(newLocation != null) {
            x = newLocation.x;
            logger.debug("updated x = "+ x);
        }

        int w = currFrame.getSize().width;

        logger.debug("width = " + w);

        if (newSize != null) {
            w = newSize.width;
            logger.debug("updated width = " + w);
        }

        int maxW = maxPosOfRightBorder - x;
        logger.debug("maxW =" + (maxPosOfRightBorder - x));

        if((x + w) > (maxPosOfRightBorder)){
            logger.debug(">");
            // Starts from the current size so the height is kept when no new size was proposed;
            // getSize returns a new Dimension, so editing it does not change the frame.
            Dimension resultSize = currFrame.getSize();
            resultSize.width = maxW;
            if(newSize != null) {
                resultSize.height = newSize.height;
            }
            Point resultLocation = currFrame.getLocation();
            if (newLocation != null) {
                resultLocation = newLocation;
            }
            logger.debug("new dim width=" + resultSize.width);
            return new AbstractMap.SimpleImmutableEntry<Point, Dimension>(resultLocation, resultSize);
        }

        // Within the limit the proposed values pass through unchanged, nulls included, and
        // processFrame then skips the null ones.
        return new AbstractMap.SimpleImmutableEntry<Point, Dimension>(newLocation, newSize);
    }


    /* ================= Cascade LocationSizeProducer ================= */

    private final static LocationSizeProducer cascadeLocationProducer = new LocationSizeProducer(0) {
        
        @Override
        Point getLocation(int stepCounter) {
            // Each step moves 22 pixels right and down: step 0 sits at (0,0) and step 3 at
            // (66,66).
            return new Point(stepCounter * 22, stepCounter * 22);
        }


        @Override
        Dimension getSize(int stepCounter) {
            // With window-max on, every cascaded frame gets the full screen width and the screen
            // height less 20; otherwise null keeps each frame's own size.
            if (MultiWinOptions.isWindowMax()) {
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                return new Dimension(dim.width, dim.height - 20);
            } else {
                return null;
            }
        }


        @Override
        int getRightBorderRestriction() {
            // Under the web skin, frames may not reach past 10 pixels short of the screen's right
            // edge; 0 turns the check off in processFrames.
            int result = 0;
            if (AppContext.isWebSkin()) {
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                result = dim.width - 10;
            }
            return result;
        }
    };
    
    /* ================= ^^^ Cascade LocationSizeProducer ^^^ ================= */
    
    
    /* ================= Horizontal Tile LocationSizeProducer ================= */

    static class HorizontalTileLocationProducer extends LocationSizeProducer {

        HorizontalTileLocationProducer(int frameCountToTile) {
            super(frameCountToTile);
        }

        @Override
        Point getLocation(int stepCounter) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Frames stack as full-width rows: on a 1080-pixel-high screen with 3 frames the tops
            // are 0, 360 and 720, each 360 high.
            return new Point(0, dim.height * stepCounter / frameCountToTile);
        }


        @Override
        Dimension getSize(int stepCounter) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            return new Dimension(dim.width, dim.height / frameCountToTile);
        }
    }

    /* ================= ^^^ Horizontal Tile LocationSizeProducer ^^^ ================= */
    
    
    /* ================= Vertical Tile LocationSizeProducer ================= */

    static class VerticalTileLocationProducer extends LocationSizeProducer {

        VerticalTileLocationProducer(int frameCountToTile) {
            super(frameCountToTile);
        }

        @Override
        Point getLocation(int stepCounter) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Point newLocation = null;
            // Up to three frames become side-by-side columns: a 1920-pixel-wide screen with 3
            // frames gives x 0, 640 and 1280, each 640 wide.
            if (frameCountToTile <= 3) {
                newLocation = new Point(dim.width * stepCounter / frameCountToTile, 0);
            } else if (frameCountToTile == 4) {
                // Four frames form a 2x2 grid, filled down the left column first and then the
                // right one.
                Point[] points = {
                    new Point(0, 0),
                    new Point(0, dim.height / 2),
                    new Point(dim.width / 2, 0),
                    new Point(dim.width / 2, dim.height / 2)
                };
                if (stepCounter < 4) newLocation = points[stepCounter];
            } else if (frameCountToTile == 5) {
                // Five frames place two half-height frames on the left and three third-height
                // frames on the right; on 1920x1080, step 3 sits at (960,360) with size 960x360.
                Point[] points = {
                    new Point(0, 0),
                    new Point(0, dim.height / 2),
                    new Point(dim.width / 2, 0),
                    new Point(dim.width / 2, dim.height / 3),
                    new Point(dim.width / 2, dim.height * 2 / 3)
                };
                if (stepCounter < 5) newLocation = points[stepCounter];
            }
            // With more than five frames both location and size stay null, so the frames are only
            // raised and focused in place.
            return newLocation;
        }


        @Override
        Dimension getSize(int stepCounter) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension newDimension = null;
            if (frameCountToTile <= 3) {
                newDimension = new Dimension(dim.width / frameCountToTile, dim.height);
            } else if (frameCountToTile == 4) {
                newDimension = new Dimension(dim.width / 2, dim.height / 2);
            } else if (frameCountToTile == 5) {
                if (stepCounter <= 1) {
                    newDimension = new Dimension(dim.width / 2, dim.height / 2);
                } else {
                    newDimension = new Dimension(dim.width / 2, dim.height / 3);
                }
            }
            return newDimension;
        }
    }

    /* ================= ^^^ Vertical Tile LocationSizeProducer ^^^ ================= */


    private abstract static class LocationSizeProducer {

        /**
         * Number of frames being laid out, fixed at construction; the cascade producer passes 0
         * and never reads it.
         */
        final int frameCountToTile;


        LocationSizeProducer(int frameCountToTile) {
            this.frameCountToTile = frameCountToTile;
        }
        

        /**
         * The defaults mean keep the current value: a null location, a null size, and a right
         * border of 0, which disables width trimming.
         */
        Point getLocation(int stepCounter) {
            return null;
        }


        Dimension getSize(int stepCounter) {
            return null;
        }


        int getRightBorderRestriction() {
            return 0;
        }
    }


    static final class FrameHolder {
        /**
         * Marks the root frame, which is exempt from maximize clearing and width trimming.
         */
        final boolean isRootFrame;
        final iiiframe frame;

        FrameHolder(iiiframe frame, boolean isRootFrame) {
            this.frame = frame;
            this.isRootFrame = isRootFrame;
        }
    }
}
