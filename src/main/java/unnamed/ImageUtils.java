/*
 * Pixel helpers for MIDP images. Each one reads every ARGB pixel with getRGB, builds a new array
 * and returns a new image made with createRGBImage, so the source image is not changed.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** Set of utilities, helping with some common image operations.
 *
 */
public final class ImageUtils {
    static {
        System.gc();
    }
    
    /** Quick and dirty image scaling. */
    public static Image scale(Image source, int width, int height) {
        int size = source.getWidth() * source.getHeight();
        int[] inArr = new int[size];
        source.getRGB(
            inArr,
            0,
            source.getWidth(),
            0,
            0,
            source.getWidth(),
            source.getHeight()
        );
        size = width * height;
        int[] outArr = new int[size];

        for(int y = 0; y < height; y++) {
            // Nearest-neighbour sampling: output pixel (x, y) copies source pixel (x*srcW/width,
            // y*srcH/height), with integer truncation. When a 100 pixel wide image is halved,
            // output column 1 reads source column 2.
            int yOffset = y * source.getHeight() / height;
            for(int x = 0; x < width; x++) {
                outArr[width * y + x] = inArr[
                    yOffset * source.getWidth() + x * source.getWidth() / width
                ];
            }
        }
        return Image.createRGBImage(
            outArr,
            width,
            height,
            true
        );
    }
    
    public static Image fadeAlpha(Image i, int startAlpha, int step) {
        int w = i.getWidth();
        int h = i.getHeight();
        int[] rgb = new int[w * h];
        i.getRGB(rgb,0,w,0,0,w,h);
        int rowAlpha = startAlpha;
        for(int y = 0; y < h; y++) {
            // Alpha drops before the row is written, so row 0 already gets startAlpha - step. It
            // never goes below 0, but nothing caps it at the top.
            rowAlpha -= step;
            if(rowAlpha <= 0) {
                rowAlpha = 0;
            }
            for(int x = 0; x < w; x++) {
                // The unsigned shift keeps alpha within 0..255 even for opaque pixels, whose int
                // value is negative.
                int alpha = (rgb[y * w + x] >>> 24);
                int red = (rgb[y * w + x] >> 16) & 0xff;
                int green = (rgb[y * w + x] >> 8) & 0xff;
                int blue = (rgb[y * w + x]) & 0xff;
                if(alpha == 0xff) {
                    alpha = rowAlpha;
                } else if(alpha != 0x00) {
                    // Partly transparent pixels keep their own transparency on top of the row
                    // value: alpha 200 with a row alpha of 90 gives 90 - 55 = 35. Fully
                    // transparent pixels stay 0.
                    alpha = (rowAlpha - (255 - alpha)) > 0 ? (rowAlpha - (255 - alpha)) : 0;
                }
                rgb[y * w + x] = alpha << 24 | red << 16 | green << 8 | blue;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
    
    public static Image setAlpha(Image i, int newAlpha) {
        // Clamped to 0..255 so the value fits the alpha byte. Pixels are then treated as in
        // fadeAlpha, but with one alpha for every row.
        if(newAlpha < 0) {
            newAlpha = 0;
        } else if(newAlpha > 255) {
            newAlpha = 255;
        }
        int w = i.getWidth();
        int h = i.getHeight();
        int[] rgb = new int[w * h];
        i.getRGB(rgb,0,w,0,0,w,h);
        for(int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                int alpha = (rgb[y * w + x] >>> 24);
                int red = (rgb[y * w + x] >> 16) & 0xff;
                int green = (rgb[y * w + x] >> 8) & 0xff;
                int blue = (rgb[y * w + x]) & 0xff;
                if(alpha == 0xff) {
                    alpha = newAlpha;
                } else if(alpha != 0x00) {
                    alpha = (newAlpha - (255 - alpha)) > 0 ? (newAlpha - (255 - alpha)) : 0;
                }
                rgb[y * w + x] = alpha << 24 | red << 16 | green << 8 | blue;
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
    
    public static Image flipVertical(Image i) {
        int w = i.getWidth();
        int h = i.getHeight();
        int[] rgb = new int[w * h];
        i.getRGB(rgb,0,w,0,0,w,h);
        int[] rgb2 = new int[w * h];
        for(int y2 = 0; y2 < h; y2++) {
            // Output row y2 takes input row h - 1 - y2; for h = 4, output row 0 is input row 3.
            int y = h - y2 - 1;
            for(int x = 0; x < w; x++) {
                rgb2[y2 * w + x] = rgb[y * w + x];
            }
        }
        return Image.createRGBImage(rgb2, w, h, true);
    }
    
}
