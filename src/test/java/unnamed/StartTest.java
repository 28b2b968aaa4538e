package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Host.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 1: the producer logo, then the app logo, then the sound prompt.
 */
public class StartTest {

    @Test
    public void showsBothLogosThenTheSoundPrompt() throws Exception {
        MainScreen s = start();
        int cx = s.getWidth() / 2, cy = s.getHeight() / 2;
        assertEquals(0x804020, pixel(frame(s), cx, cy));
        s.splashStartTime -= 2000;
        assertEquals(0x3060C0, pixel(frame(s), cx, cy));
        s.splashStartTime -= 2000;
        frame(s);
        assertEquals(Integer.valueOf(1), get(s, "state"));
        assertEquals("ЗВУКОВЫЕ ОПЦИИ", get(s, "title"));
        String[] soft = (String[]) get(s, "softKeyLabels");
        assertEquals("ДА", soft[0]);
        assertEquals("НЕТ", soft[1]);
        Image img = frame(s);
        int fontPixels = 0;
        for (int x = 0; x < s.getWidth(); x++) {
            for (int y = 0; y < 12; y++) {
                if (pixel(img, x, y) == 0xFFDC78) {
                    fontPixels++;
                }
            }
        }
        assertEquals(true, fontPixels > 50);
    }
}
