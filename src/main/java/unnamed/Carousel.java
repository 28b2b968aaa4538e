/*
 * Draws a horizontal icon carousel, with a fading mirror image under each icon and a label below,
 * and animates a slide to the next or previous item. loadImages builds the arrays that
 * drawCarousel reads, so it has to run before the first draw. startTransition sets a direction
 * flag. Each later drawCarousel call moves the slide one step and clears the flag when it ends,
 * which isScrolling reports. The index given to drawCarousel is one-based; the arrays are
 * zero-based.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple image carousel.
 */
public final class Carousel {

    /**
     * Screen dimensions.
     */
    private int screenWidth, screenHeight;
    
    /**
     * List of icon labels.
     */
    private String labels[];
    /**
     * Icon count.
     */
    private int count;
    /**
     * Label font.
     */
    private BitmapFont font;
    /**
     * Icon and its reflection images.
     */
    private Image icons[], reflections[];
    
    /**
     * Scroll next/previous in progress?
     */
    public boolean scrollingNext = false;
    public boolean scrollingPrev = false;
    
    /* Tween steps and other */
    private int offset = 0, step;
    
    /**
     * Constructs an icon carousel.
     * @param m Screen the carousel is drawn on
     * @param ls Labels
     * @param f Font
     */
    public Carousel(MainScreen m, String[] ls, BitmapFont f) {
        // labels and the image arrays are read with the same index, so the filename array passed
        // to loadImages needs the same length as the labels; count comes from the labels.
        labels = ls; font = f; count = ls.length;
        screenWidth = m.getWidth(); screenHeight = m.getHeight();
        // Starting move per frame; the same value is restored whenever a slide finishes.
        step = screenWidth / 8;
    }
    
    /**
     * Draw carousel.
     * @param g Graphics
     * @param index Current item index
     */
    public final void drawCarousel(Graphics g, int index) {
        // At rest only the current item is drawn, centred; index 1 means array element 0.
        if(!scrollingNext && !scrollingPrev) {
            g.drawImage(
                icons[index - 1],
                screenWidth / 2,
                screenHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER
            );
            // Both images are vertically centred, so putting the reflection's centre one icon
            // height lower makes it begin where the icon ends, since flipping keeps the height.
            g.drawImage(
                reflections[index - 1],
                screenWidth / 2,
                screenHeight / 2 + icons[index - 1].getHeight(),
                Graphics.VCENTER | Graphics.HCENTER
            );
            // Centred horizontally; the top of the text sits 15 pixels plus one font height above
            // the bottom edge.
            font.drawString(
                g,
                labels[index - 1],
                screenWidth / 2 - font.stringWidth(labels[index - 1]) / 2,
                screenHeight - 15 - font.getHeight()
            );
        } else if(scrollingNext) {
            // Because index is one-based, index itself is the zero-based position of the following
            // item, and the last item wraps to 0. With count 5, index 3 gives 3 and index 5 gives
            // 0.
            int nextIndex = index != count ? index : 0;
            g.drawImage(
                icons[nextIndex],
                screenWidth / 2 + offset + icons[nextIndex].getWidth() / 2,
                screenHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                icons[index - 1],
                offset ,
                screenHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                reflections[nextIndex],
                screenWidth / 2 + offset + reflections[nextIndex].getWidth() / 2,
                screenHeight / 2 + icons[nextIndex].getHeight(),
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                reflections[index - 1],
                offset,
                screenHeight / 2 + icons[index - 1].getHeight(),
                Graphics.VCENTER | Graphics.HCENTER
            );
            
            font.drawString(
                g,
                labels[nextIndex],
                screenWidth / 2 + offset,
                screenHeight - 15 - font.getHeight()
            );
            font.drawString(
                g,
                labels[index - 1],
                offset - font.stringWidth(labels[index - 1]) / 2,
                screenHeight - 15 - font.getHeight()
            );
            offset += step;

            // Step shrinks by 5 per frame down to a floor of 2, so the slide slows. On a 240 pixel
            // wide screen step starts at 30 and offset goes 30, 55, 75, 90, 100, 105, then by 2 up
            // to 121, ending on the 14th call.
            step -= 5;
            if(step <= 2) step = 2;
            // Half the screen width ends the slide. offset and step are reset here because both
            // directions share them.
            if(offset >= screenWidth / 2) {
                scrollingNext = false;
                offset = 0;
                step = screenWidth / 8;
            }
        } else if(scrollingPrev) {
            // Zero-based position of the previous item, index - 2, wrapping to the last element
            // when index is 1. With count 5, index 1 gives 4.
            int prevIndex = (index - 2) >= 0 ? (index - 2) : (count - 1);
            g.drawImage(
		icons[prevIndex],
                screenWidth / 2 - offset - (icons[prevIndex].getWidth() / 2),
                screenHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                reflections[prevIndex],
                screenWidth / 2 - offset - (reflections[prevIndex].getWidth() / 2),
                screenHeight / 2 + icons[prevIndex].getHeight(),
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                icons[index - 1],
                screenWidth - offset,
                screenHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER
            );
            g.drawImage(
                reflections[index - 1],
                screenWidth - offset,
                screenHeight / 2 + icons[index - 1].getHeight(),
                Graphics.VCENTER | Graphics.HCENTER
            );
            
            font.drawString(
                g,
                labels[prevIndex],
                screenWidth / 2 - font.stringWidth(labels[prevIndex]) - offset,
                screenHeight - 15 - font.getHeight()
            );
            font.drawString(
                g,
                labels[index - 1],
                screenWidth - offset - font.stringWidth(labels[index - 1]) / 2,
                screenHeight - 15 - font.getHeight()
            );
            offset += step;

            step -= 5;
            if(step <= 2) step = 2;
            if(offset >= screenWidth / 2) {
                scrollingPrev = false;
                offset = 0;
                step = screenWidth / 8;
            }
        }
    }
    
    /**
     * Start transition animation/step counter for the next or previous scroll.
     * @param s Scroll direction (1 previous, 2 next)
     */
    public final void startTransition(int s) {
        // Only 1 and 2 set a flag; other values do nothing. Neither case clears the other flag, so
        // both can be set; drawCarousel then plays the next slide first and the previous one after
        // it.
        switch(s) {
            case 2:
                scrollingNext = true;
                break;
            case 1:
                scrollingPrev = true;
                break;
        }
    }
    
    /**
     * Tests if carousel is scrolling.
     * @return <code>true</code> if carousel is scrolling
     */
    public final boolean isScrolling() {
        if(scrollingPrev || scrollingNext) return true;
        else return false;
    }
    
    /**
     * Load images with specified filenames.
     * @param files Filenames
     * @param folder Folder prepended to each filename
     * @throws IOException If an image can't be loaded
     */
    public final void loadImages(String[] files, String folder) throws IOException {
        icons = new Image[files.length];
        reflections = new Image[files.length];
        for(int i = 0; i < files.length; i++) {
            icons[i] = Image.createImage(folder + files[i]);
            // The icon is flipped top to bottom, then faded. Opaque rows start at alpha 95 and
            // lose 5 per row, so from the 20th row on they are fully transparent.
            reflections[i] = ImageUtils.fadeAlpha(
                ImageUtils.flipVertical(icons[i]),
                100,
                5
            );
        }
    }

}
