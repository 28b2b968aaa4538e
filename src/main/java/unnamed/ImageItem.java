package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image placed in an article's text, with the vertical span it takes there.
 */
public final class ImageItem {
    
    /**
     * Image.
     */
    public final Image image;
    
    /**
     * Top of the image in pixels from the text's start.
     */
    public final int top;
    
    /**
     * Bottom of the image in pixels from the text's start.
     */
    public final int bottom;
    
    /**
     * Constructs an image item.
     * @param i Image
     * @param t Top in pixels
     * @param h Height in pixels
     */
    public ImageItem(Image i, int t, int h) {
        image = i;
        top = t;
        bottom = t + h;
    }
    
}
