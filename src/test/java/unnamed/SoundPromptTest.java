/*
 * Answers the sound prompt both ways and checks the result by reflection, down to the emulator
 * player's MIDI sequencer. FIRE answers yes and must leave a running player, loop count -1 and the
 * root menu in state 2. A tap at the bottom right answers no and must leave no player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

/**
 * Job 2: yes starts the looping menu music and opens the root menu; no opens it silently.
 */
public class SoundPromptTest {

    @Test
    public void yesStartsLoopingMusicAndOpensTheMenu() throws Exception {
        MainScreen s = prompt();
        s.keyPressed(FIRE);
        Player player = (Player) get(s, "player");
        assertTrue(((Sequencer) get(player, "sequencer")).isRunning());
        assertEquals(Integer.valueOf(-1), get(player, "iLoopCount"));
        assertEquals(Integer.valueOf(2), get(s, "state"));
        assertEquals("Infinity", get(s, "title"));
        // Closes the player so its looping music does not go on playing into later tests.
        player.close();
    }

    @Test
    public void touchOnNoOpensTheMenuSilently() throws Exception {
        MainScreen s = prompt();
        s.pointerPressed(s.getWidth() - 5, s.getHeight() - 3);
        assertNull(get(s, "player"));
        assertEquals(Integer.valueOf(2), get(s, "state"));
        assertEquals("ВЫХОД", ((String[]) get(s, "softKeyLabels"))[1]);
    }
}
