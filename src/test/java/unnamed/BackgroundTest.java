package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.Host.*;

import org.junit.Test;

/**
 * Job 10: every 60 s the next of the three backgrounds fades in, wrapping to the first.
 */
public class BackgroundTest {

    /** Lets a minute pass and paints until the fade ends; returns a background pixel. */
    private static int nextBackground(MainScreen s) throws Exception {
        set(s, "backgroundChangeTime", Long.valueOf(System.currentTimeMillis() - 61000));
        frame(s);
        int during = pixel(frame(s), 5, 40);
        for (int i = 0; i < 5; i++) {
            frame(s);
        }
        assertEquals(Boolean.FALSE, get(s, "fadingBackground"));
        int after = pixel(frame(s), 5, 40);
        assertNotEquals(after, during);
        return after;
    }

    @Test
    public void backgroundsTurnEveryMinuteAndWrap() throws Exception {
        MainScreen s = menu();
        int first = pixel(frame(s), 5, 40);
        int second = nextBackground(s);
        assertNotEquals(first, second);
        assertEquals(Integer.valueOf(1), get(s, "backgroundIndex"));
        int third = nextBackground(s);
        assertNotEquals(second, third);
        assertEquals(first, nextBackground(s));
        assertEquals(Integer.valueOf(0), get(s, "backgroundIndex"));
    }
}
