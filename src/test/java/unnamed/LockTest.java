/*
 * Drives the key lock through MainScreen's key and pointer handlers, backdating its private
 * timestamps by reflection instead of waiting. A lock made by holding * must block carousel keys
 * and show the lock image and clock, and a second hold must undo it. A shorter hold does nothing.
 * In the reader, old release and star times let painted frames lock the screen, and a vertical
 * drag unlocks it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Host.*;

import org.junit.Test;

/**
 * Job 9: holding * locks and unlocks; the reader locks itself when idle and unlocks by a drag.
 */
public class LockTest {

    private static final int LOCK_IMAGE = 0xB0B0B0;

    /** Holds * as a phone does: a press, then repeats until the lock time has passed. */
    private static void holdStar(MainScreen s) throws Exception {
        s.keyPressed(STAR);
        s.keyRepeated(STAR);
        set(s, "starPressTime", Long.valueOf(System.currentTimeMillis() - 1500));
        s.keyRepeated(STAR);
        s.keyReleased(STAR);
    }

    private static Object locked(MainScreen s) throws Exception {
        return get(s, "locked");
    }

    @Test
    public void holdingStarLocksIgnoresKeysAndUnlocks() throws Exception {
        MainScreen s = menu();
        holdStar(s);
        assertEquals(Boolean.TRUE, locked(s));
        key(s, RIGHT);
        // RIGHT while locked must leave currentIndex at 1, where the root menu starts; after
        // unlocking, the same key reaches 2.
        assertEquals(Integer.valueOf(1), get(s, "currentIndex"));
        assertEquals(LOCK_IMAGE, pixel(frame(s), s.getWidth() / 2, s.getHeight() / 2));
        assertEquals(true, ((String) get(s, "clockText")).matches("\\d+:\\d\\d:\\d\\d"));
        holdStar(s);
        assertEquals(Boolean.FALSE, locked(s));
        key(s, RIGHT);
        assertEquals(Integer.valueOf(2), get(s, "currentIndex"));
    }

    @Test
    public void aShortHoldDoesNotLock() throws Exception {
        MainScreen s = menu();
        s.keyPressed(STAR);
        set(s, "starPressTime", Long.valueOf(System.currentTimeMillis() - 1000));
        s.keyRepeated(STAR);
        assertEquals(Boolean.FALSE, locked(s));
    }

    @Test
    public void idleReaderLocksItselfAndADragUnlocks() throws Exception {
        MainScreen s = ReaderTest.article(1);
        frame(s);
        assertEquals(Boolean.FALSE, locked(s));
        set(s, "lastReleaseTime", Long.valueOf(System.currentTimeMillis() - 30000));
        frame(s);
        set(s, "starPressTime", Long.valueOf(System.currentTimeMillis() - 1500));
        frame(s);
        assertEquals(Boolean.TRUE, locked(s));
        int y = s.getHeight() / 2 - 5;
        s.pointerPressed(s.getWidth() / 2, y);
        // A 45-pixel downward drag starting just above the middle is expected to unlock the
        // reader.
        s.pointerDragged(s.getWidth() / 2, y + 45);
        assertEquals(Boolean.FALSE, locked(s));
    }
}
