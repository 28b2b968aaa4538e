/*
 * Follows startup from the two splash logos to the sound prompt. splashStartTime is moved back 2 s
 * at a time instead of waiting, and the logos are told apart by the pixel at the screen's centre.
 * The prompt must show in state 1 with its title, the ДА and НЕТ soft labels and font-coloured
 * pixels in the top 12 rows. The second test builds a fresh MainScreen through a loader whose
 * resource streams give at most one byte a read, and expects its font metrics to match.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.Host.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import net.melrenor.infinity.main.Infinity;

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
        // Each 2000 ms taken off the start time moves on one splash step. The frame painted after
        // the second step reaches the prompt.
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
            // The top 12 rows match the bitmap font's 12-pixel height. More than 50 pixels of the
            // font colour must appear there for the title to count as drawn.
            for (int y = 0; y < 12; y++) {
                if (pixel(img, x, y) == 0xFFDC78) {
                    fontPixels++;
                }
            }
        }
        assertEquals(true, fontPixels > 50);
    }

    /**
     * Loads the unnamed classes anew, with resource streams that give one byte a read, as a
     * phone's compressed archive may give less than asked.
     */
    private static ClassLoader inPieces() {
        return new ClassLoader(StartTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only classes of this package are defined anew, so MainScreen and the package
                // classes it uses get this loader and its piecemeal streams. Library classes stay
                // shared with the parent loader.
                if (!name.startsWith("unnamed.")) {
                    return super.loadClass(name, resolve);
                }
                // Holds the per-name lock and checks findLoadedClass first, since defineClass
                // fails when one loader defines the same name twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) {
                        return c;
                    }
                    // Class bytes come from the parent's stream, not through the override below.
                    // So only the resources that the loaded code opens itself arrive in pieces.
                    try (InputStream in = getParent().getResourceAsStream(
                            name.replace('.', '/') + ".class")) {
                        byte[] b = in.readAllBytes();
                        return defineClass(name, b, 0, b.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Capping every bulk read at one byte means any code that expects a full
                        // buffer from a single read gets only part of it.
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
    }

    @Test
    public void logoAndFontThatArriveInPiecesLoadWhole() throws Exception {
        MainScreen s = start();
        // A null Infinity is passed, so the constructor must load its font without a MIDlet. start
        // runs first so that the host is already up.
        Object pieces = inPieces().loadClass(MainScreen.class.getName())
            .getConstructor(Infinity.class).newInstance((Object) null);
        // Equal metrics arrays show that the one-byte reads still filled the whole array.
        assertArrayEquals((byte[]) get(get(s, "textRenderer"), "metrics"),
            (byte[]) get(get(pieces, "textRenderer"), "metrics"));
    }
}
