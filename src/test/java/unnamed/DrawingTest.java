/*
 * Exercises the drawing helpers on images made inside the emulator host. ColorParser is checked on
 * hex and named colours, ImageUtils on scaling, flipping and alpha changes, and BitmapFont on its
 * metrics and glyph drawing. Host.start runs once before all tests, so every image is created
 * while the MIDlet is running in the host.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ColorParser, ImageUtils and BitmapFont, on the host's own images.
 */
public class DrawingTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.start();
    }

    /**
     * Reads every pixel of the image into one ARGB array, row by row, with the scanline length
     * equal to the width.
     */
    private static int[] pixels(Image i) {
        int[] rgb = new int[i.getWidth() * i.getHeight()];
        i.getRGB(rgb, 0, i.getWidth(), 0, 0, i.getWidth(), i.getHeight());
        return rgb;
    }

    @Test
    public void colorsParseFromHexAndNames() {
        assertEquals(0xFF8800, ColorParser.parseColor("#f80"));
        assertEquals(0x123456, ColorParser.parseColor("#123456"));
        assertEquals(0xFF0000, ColorParser.parseColor(" Red "));
        // An unknown name such as beige gives the same result as black, which has its alpha byte
        // set to FF. The hex and red results carry no alpha byte.
        assertEquals(0xFF000000, ColorParser.parseColor("black"));
        assertEquals(0xFF000000, ColorParser.parseColor("beige"));
    }

    @Test
    public void imagesScaleFlipAndFade() {
        int r = 0xFFFF0000, b = 0xFF0000FF;
        Image src = Image.createRGBImage(new int[] {r, b}, 2, 1, true);
        // Scaling 2x1 to 4x2 repeats each source pixel twice across and each row twice down.
        assertArrayEquals(new int[] {r, r, b, b, r, r, b, b}, pixels(ImageUtils.scale(src, 4, 2)));
        Image column = Image.createRGBImage(new int[] {r, b}, 1, 2, true);
        assertArrayEquals(new int[] {b, r}, pixels(ImageUtils.flipVertical(column)));
        int[] tall = new int[20];
        java.util.Arrays.fill(tall, r);
        tall[1] = 0xC8FF0000;
        // fadeAlpha runs over a 20-pixel column with 100 and 5. The first opaque row is expected
        // at alpha 95, the second, which starts at 0xC8, at 35, and the last row at 0. setAlpha
        // with 400 is expected to leave alpha at 255.
        int[] faded = pixels(ImageUtils.fadeAlpha(Image.createRGBImage(tall, 1, 20, true), 100, 5));
        assertEquals(95, faded[0] >>> 24);
        assertEquals(90 - 55, faded[1] >>> 24);
        assertEquals(0, faded[19] >>> 24);
        assertEquals(255, pixels(ImageUtils.setAlpha(src, 400))[0] >>> 24);
    }

    @Test
    public void bitmapFontMapsCyrillicAndDrawsOnlyItsGlyph() {
        BitmapFont font = new BitmapFont("/res/system/fonts/main");
        assertEquals(12, font.getHeight());
        assertEquals(3, font.charWidth(' '));
        int w = font.charWidth('Ш');
        assertTrue(w > 3 && w <= 12);
        assertEquals(w + font.charWidth('a'), font.stringWidth("Шa"));
        Image img = Image.createImage(24, 12);
        Graphics g = img.getGraphics();
        // The four arguments must lead to pure red, since the loop below counts only pixels whose
        // RGB is 0xFF0000.
        font.setColor(255, 255, 0, 0);
        font.drawString(g, "Ш", 0, 0);
        int[] rgb = pixels(img);
        int red = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFF0000) {
                red++;
                // Every red pixel must lie within the glyph's width from the left edge, so nothing
                // is drawn past it. More than ten red pixels must exist, so the glyph was really
                // drawn.
                assertTrue(i % 24 < w);
            }
        }
        assertTrue(red > 10);
    }
}
