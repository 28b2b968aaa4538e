package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font drawing class.
 */
public final class BitmapFont {

    /**
     * fontImage and pixBuffer are static and shared by every instance, so loading one font
     * replaces them for all. metrics stays per instance.
     */
    private static Image fontImage = null;
    /**
     * Three bytes per glyph from the .dat file: x position low byte, x position high byte, then
     * width. Bytes 0 and 1 are also read as the glyph height and the spacing flag.
     */
    private byte[] metrics = new byte[3*256];
    /**
     * Alpha 0, so text drawn before setColor is invisible.
     */
    private int color = 0x00000000; // Default color
    private int glHeight;
    private int additionalSpace = 0;
    /**
     * Pixel buffer
     */
    private static int pixBuffer[];
    
    /**
     * Creates font.
     * @param name filename
     */
    public BitmapFont(String name) {
        load(name);
    }
    
    /**
     * Set font drawing color.
     * @param alpha ALPHA
     * @param red RED
     * @param green GREEN
     * @param blue BLUE
     */
    public final void setColor(int alpha, int red, int green, int blue) {
        if(alpha > 255) {
            setColor(alpha - 255, red, green, blue);
        } else if(red > 255) {
            setColor(alpha, red - 255, green, blue);
        } else if(green > 255) {
            setColor(alpha, red, green - 255, blue);
        } else if(blue > 255) {
            setColor(alpha, red, green, blue - 255);
        } else {
            this.color = alpha << 24 | red << 16 | green << 8 | blue;
        }
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        int offsetX = x, offsetY = y;
        for(int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int width = 0;
            if(fontImage!=null) {
                // U+0400 and U+0450 map to 0xA7 and 0xB7, and other characters above U+0400 drop
                // by 848. Subtracting 32 starts the table at space, so U+0410 becomes 0xC0, which
                // is glyph 160. Characters below space give a negative index and throw.
                char mapped = (ch == '\u0400' ? '\u00a7' : (ch == '\u0450' ? '\u00b7' : ch));
                int glyph = (mapped>'\u0400'? mapped-848: mapped)-32;
                int glyphX = ((metrics[glyph*3 +1] & 0xff) <<8) + (metrics[glyph*3]
                    & 0xff);
                int glyphWidth = metrics[glyph*3+2] + additionalSpace;
                // Copies glyphWidth columns starting two pixels left of the glyph's x position.
                // pixBuffer holds glHeight * glHeight ints, so glyphWidth must not exceed glHeight.
                fontImage.getRGB(pixBuffer,0,glyphWidth,glyphX-2,0,glyphWidth,glHeight);
                for (int j = 0; j < pixBuffer.length;j++) {
                    // Source alpha is dropped. Pure black pixels take the draw color; all others
                    // get alpha 0, so only the black glyph shape shows.
                    int p = pixBuffer[j] & 0x00FFFFFF;
                    if(p==0) p=color; 
                    pixBuffer[j]=p;
                }
                g.drawRGB(pixBuffer,0,glyphWidth,offsetX,offsetY,glyphWidth,glHeight,true);
                width = glyphWidth;
                // A space advances by a quarter of the glyph height rather than its drawn width,
                // e.g. 4 for a 16-pixel font.
                if(ch == 32) width = glHeight >> 2;
            }
            offsetX = offsetX + width;
        }
    }
    /**
     * Return width of the specified character
     * if on font.
     * @param c Character
     * @return Width of the specified character
     */
    public final int charWidth(char c) {
        int width = 0;
        if(fontImage != null) {
            char mapped = c == '\u0400' ? '\u00a7' : (c == '\u0450' ? '\u00b7' : c);
            char code = mapped > '\u0400' ? (char) (mapped - 848) : mapped;
            width = metrics[(code - 32) * 3 + 2] + additionalSpace;
            // A space advances by a quarter of the glyph height, as in drawString.
            if(c == 32) width = glHeight >> 2;
        }
        return width;
    }
    /**
     * Return width of string.
     * @param s A String
     */
    public final int stringWidth(String s) {
        int result = 0;
        for(int i = 0; i < s.length(); i++) {
            result += charWidth(s.charAt(i));
        }
        return result;
    }
    
    public final int getHeight() {
        return metrics[0];
    }
    
    public final void reload(String name) {
        load(name);
    }
    
    private void load(String name) {
        try {
            fontImage = Image.createImage(name+".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream is = getClass().getResourceAsStream(name+".dat");
        try {
            int read = 0;
            int n;
            while ((n = is.read(metrics,read,metrics.length-read))>0) read += n;
            is.close();

                 glHeight = metrics[0];
                 // Flag 1 widens every glyph by a quarter of its height, e.g. 4 pixels for a
                 // 16-pixel font.
                 if(metrics[1]==1)
                   additionalSpace=glHeight/4;

        } catch (Exception e) {
         System.out.println("Exception: "+e.toString());
        }
        // Sized for a square cell of glHeight, which bounds the glyph width drawString can copy.
        pixBuffer = new int[glHeight*glHeight] ;
    }

}
