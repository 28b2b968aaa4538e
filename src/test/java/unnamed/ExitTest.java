/*
 * Checks that both ways out of the root menu end the MIDlet. One is the right soft key; the other
 * is FIRE on the entry reached by one LEFT press from the start.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 4 and 8: ВЫХОД at the root and the exit item both end the MIDlet.
 */
public class ExitTest {

    private static void assertEnds(MainScreen s, int code) throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        s.keyPressed(code);
        // Polls for up to about three seconds, because the MIDlet ends on another thread and only
        // then does the host report a different current MIDlet.
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void exitAtTheRootEndsTheMidlet() throws Exception {
        assertEnds(menu(), SOFT_RIGHT);
    }

    @Test
    public void exitItemEndsTheMidlet() throws Exception {
        MainScreen s = menu();
        key(s, LEFT);
        assertEnds(s, FIRE);
    }
}
