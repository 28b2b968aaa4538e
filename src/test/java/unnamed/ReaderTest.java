/*
 * Opens articles from the Статьи submenu and inspects MainScreen's private reader fields by
 * reflection. These are the wrapped lines, the placed images, the title and scrollY, which is 0 at
 * the top and grows more negative going down. Every case is built from the root menu by key
 * presses, and frames are painted by hand, so eased scrolling only advances as frames are painted.
 * The tests cover wrapping, fallbacks, title cutting, line, page and end keys, auto-scroll, held
 * keys, dragging and the scrollbar.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs 5 and 6: articles open wrapped to the screen, and the reader keys scroll them.
 */
public class ReaderTest {

    /** Opens the n-th article of the Статьи submenu and paints its first frame. */
    static MainScreen article(int n) throws Exception {
        // RIGHT then FIRE enters the second root item, Статьи. Each extra RIGHT moves to the next
        // article before the final FIRE opens it.
        MainScreen s = menu();
        key(s, RIGHT);
        key(s, FIRE);
        for (int i = 1; i < n; i++) {
            key(s, RIGHT);
        }
        key(s, FIRE);
        frame(s);
        return s;
    }

    static String[] lines(MainScreen s) throws Exception {
        return (String[]) get(s, "lines");
    }

    static int scrollY(MainScreen s) throws Exception {
        return ((Integer) get(s, "scrollY")).intValue();
    }

    /** Paints frames until the eased scroll ends. */
    static void ease(MainScreen s) throws Exception {
        // Twelve frames are taken as enough for every eased scroll in these tests to reach its
        // target.
        for (int i = 0; i < 12; i++) {
            frame(s);
        }
    }

    @Test
    public void articleIsWrappedWithItsImageAndTagsCut() throws Exception {
        MainScreen s = article(1);
        assertEquals("space", get(s, "title"));
        assertEquals("НАЗАД", ((String[]) get(s, "softKeyLabels"))[1]);
        String[] lines = lines(s);
        assertEquals("", lines[0]);
        assertEquals("Бесконечный космос", lines[1]);
        Font font = (Font) get(s, "font");
        int imageLine = -1;
        // Each line must fit within the screen width less two pixels and keep no ~ or < from the
        // source text.
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= s.getWidth() - 2);
            assertFalse(lines[i].indexOf('~') >= 0 || lines[i].indexOf('<') >= 0);
            // The first line starting with Планеты marks where the text resumes after the image.
            if (imageLine < 0 && lines[i].startsWith("Планеты")) {
                imageLine = i;
            }
        }
        ImageItem[] images = (ImageItem[]) get(s, "imageItems");
        assertEquals(1, images.length);
        // the text flows on below the image
        assertEquals(images[0].top + 60, images[0].bottom);
        // Line i is taken to start at i times (font height + 2). So with a 60-pixel image, that
        // line must start at or below the image's bottom.
        assertTrue(imageLine * (font.getHeight() + 2) >= images[0].bottom);
    }

    @Test
    public void otherArticlesFallBackToInfThenToTheErrorText() throws Exception {
        MainScreen s = article(2);
        assertEquals("history", get(s, "title"));
        assertEquals("Книгопечатание", lines(s)[0]);
        s = article(3);
        assertEquals("Произошла ошибка!", lines(s)[0]);
    }

    @Test
    public void titleWiderThanTheScreenIsCutInTheHeader() throws Exception {
        MainScreen s = article(1);
        set(s, "title", "Очень длинный заголовок статьи");
        frame(s);
        String title = (String) get(s, "title");
        assertTrue(title.endsWith("..."));
        // Painting a frame replaces the long title with a cut one ending in "...". The cut title
        // is measured with the bitmap header font, not the article font.
        assertTrue(((BitmapFont) get(s, "textRenderer")).stringWidth(title) < s.getWidth());
    }

    @Test
    public void keysScrollAndBackReturnsToTheSameLevel() throws Exception {
        MainScreen s = article(1);
        key(s, DOWN);
        ease(s);
        // One DOWN moves 21 pixels and one RIGHT a further 220, reaching -241. LEFT and UP then
        // undo these steps in turn.
        assertEquals(-21, scrollY(s));
        key(s, RIGHT);
        ease(s);
        assertEquals(-241, scrollY(s));
        key(s, LEFT);
        ease(s);
        assertEquals(-21, scrollY(s));
        key(s, UP);
        ease(s);
        assertEquals(0, scrollY(s));
        // The right soft key is pressed by hand with one frame between. It must leave the article
        // for state 2, with the submenu title and the opened entry, index 1.
        s.keyPressed(SOFT_RIGHT);
        frame(s);
        s.keyReleased(SOFT_RIGHT);
        assertEquals(Integer.valueOf(2), get(s, "state"));
        assertEquals("Статьи", get(s, "title"));
        assertEquals(Integer.valueOf(1), get(s, "currentIndex"));
        // the other back key code, -11, also lets the next article stay open
        key(s, FIRE);
        // After key code -11 the state is back to 2, so it acts like the right soft key. A further
        // FIRE then reopens the article in state 3.
        key(s, -11);
        assertEquals(Integer.valueOf(2), get(s, "state"));
        key(s, FIRE);
        frame(s);
        assertEquals(Integer.valueOf(3), get(s, "state"));
    }

    @Test
    public void scrollStopsAtTheTopAndTheEnd() throws Exception {
        MainScreen s = article(1);
        key(s, UP);
        ease(s);
        assertEquals(0, scrollY(s));
        // Key 7 must reach the end within one frame, and key 1 must return scrollY to 0. RIGHT
        // past the end must leave scrollY unchanged.
        key(s, '7');
        frame(s);
        int end = scrollY(s);
        // The end must lie more than 100 pixels down, which needs the article to be that much
        // taller than the screen.
        assertTrue(end < -100);
        key(s, RIGHT);
        ease(s);
        assertEquals(end, scrollY(s));
        key(s, '1');
        assertEquals(0, scrollY(s));
    }

    @Test
    public void fireAutoScrollsAndUpDownChangeItsSpeed() throws Exception {
        MainScreen s = article(1);
        // After FIRE, each painted frame lowers scrollY by 1. DOWN raises the step to 2, and two
        // UP presses bring it back to 1.
        key(s, FIRE);
        int y = scrollY(s);
        frame(s);
        assertEquals(y - 1, scrollY(s));
        key(s, DOWN);
        y = scrollY(s);
        frame(s);
        assertEquals(y - 2, scrollY(s));
        key(s, UP);
        key(s, UP);
        y = scrollY(s);
        frame(s);
        assertEquals(y - 1, scrollY(s));
        // Key 7 during auto-scroll is expected to turn it off within two frames.
        key(s, '7');
        frame(s);
        frame(s);
        assertEquals(Boolean.FALSE, get(s, "autoScroll"));
    }

    @Test
    public void heldKeysDragAndTheScrollbar() throws Exception {
        MainScreen s = article(1);
        s.keyPressed(DOWN);
        s.keyRepeated(DOWN);
        ease(s);
        s.keyReleased(DOWN);
        int held = scrollY(s);
        // A held DOWN over twelve frames must scroll past -121, much farther than the single
        // 21-pixel step of one press.
        assertTrue(held < -21 - 10 * 10);
        Image shown = frame(s);
        set(s, "lastReleaseTime", Long.valueOf(0));
        set(s, "lastRepeatTime", Long.valueOf(0));
        Image hidden = frame(s);
        boolean thumb = false;
        for (int y = 0; y < s.getHeight(); y++) {
            thumb |= pixel(shown, s.getWidth() - 3, y) != pixel(hidden, s.getWidth() - 3, y);
        }
        assertTrue(thumb);
        // A 50-pixel upward drag must move the text 21 pixels further down, the same as one DOWN
        // press.
        s.pointerPressed(50, 150);
        s.pointerDragged(50, 100);
        frame(s);
        s.pointerReleased(50, 100);
        ease(s);
        assertEquals(held - 21, scrollY(s));
    }
}
