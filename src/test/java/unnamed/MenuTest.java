/*
 * Checks the root carousel by sampling the colour at the screen's centre after each move. The
 * three constants are the expected centre pixels of the three items. Keys and a tap near the right
 * edge move the carousel. Opening a submenu with the left soft key and leaving it with the right
 * one must restore the title, the exit label and the entry that was opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import org.junit.Test;

/**
 * Jobs 3 and 4: the carousel moves and wraps, submenus open and back returns to the entry opened.
 */
public class MenuTest {

    private static final int ARTICLES = 0xC08030, ONLINE = 0x3080C0, EXIT = 0xC03030;

    private static int icon(MainScreen s) {
        return pixel(frame(s), s.getWidth() / 2, s.getHeight() / 2);
    }

    @Test
    public void carouselMovesBothWaysAndWraps() throws Exception {
        MainScreen s = menu();
        assertEquals(ONLINE, icon(s));
        key(s, RIGHT);
        assertEquals(ARTICLES, icon(s));
        key(s, LEFT);
        key(s, LEFT);
        assertEquals(EXIT, icon(s));
        // After two LEFT presses the exit item, the last one, is centred. A tap three pixels from
        // the right edge then acts like RIGHT and wraps to the online item, the first.
        s.pointerPressed(s.getWidth() - 3, s.getHeight() / 2);
        frame(s);
        s.pointerReleased(s.getWidth() - 3, s.getHeight() / 2);
        settle(s);
        assertEquals(ONLINE, icon(s));
        assertTrue(((String) get(s, "clockText")).matches("\\d+:\\d\\d:\\d\\d"));
    }

    @Test
    public void submenuOpensAndBackReturnsToTheOpenedEntry() throws Exception {
        MainScreen s = menu();
        key(s, RIGHT);
        key(s, SOFT_LEFT);
        assertEquals("Статьи", get(s, "title"));
        assertEquals("НАЗАД", ((String[]) get(s, "softKeyLabels"))[1]);
        key(s, RIGHT);
        key(s, SOFT_RIGHT);
        assertEquals("Infinity", get(s, "title"));
        assertEquals("ВЫХОД", ((String[]) get(s, "softKeyLabels"))[1]);
        // Back must land on index 2, the Статьи entry that was opened, not on the index chosen
        // inside the submenu.
        assertEquals(Integer.valueOf(2), get(s, "currentIndex"));
        assertEquals(ARTICLES, icon(s));
    }
}
