package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import net.melrenor.infinity.main.Infinity;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host, as a phone runs it, and reaches
 * into the MainScreen it shows.
 */
final class Host {

    /** Key codes of MicroEmulator's default device. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
        SOFT_RIGHT = -7, STAR = 42;

    private static Infinity midlet;

    private Host() {
    }

    /**
     * Starts the MIDlet in the host on first use or after it ended; later calls start it again,
     * so each test gets the screen that startApp makes.
     */
    static synchronized MainScreen start() throws Exception {
        Object before = null;
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            Headless.main(new String[] {"--appclassloader", "system", Infinity.class.getName()});
            midlet = (Infinity) MIDletBridge.getCurrentMIDlet();
        } else {
            before = midlet.getDisplay().getCurrent();
            midlet.startApp();
        }
        MainScreen screen = (MainScreen) await(before);
        // The test paints the frames itself: with another screen shown, the render loop's
        // repaints no longer race with it.
        midlet.getDisplay().setCurrent(new Form(""));
        await(screen);
        return screen;
    }

    /** Waits until the display, which changes on its own event thread, shows a new screen. */
    private static Displayable await(Object before) throws Exception {
        for (int i = 0; i < 500 && midlet.getDisplay().getCurrent() == before; i++) {
            Thread.sleep(10);
        }
        return midlet.getDisplay().getCurrent();
    }

    /** Starts the MIDlet with both splash times passed, reaching the sound prompt. */
    static MainScreen prompt() throws Exception {
        MainScreen s = start();
        s.splashStartTime = 0;
        frame(s);
        return s;
    }

    /** Starts the MIDlet and answers the sound prompt with no, reaching the root menu. */
    static MainScreen menu() throws Exception {
        MainScreen s = prompt();
        s.keyPressed(SOFT_RIGHT);
        s.keyReleased(SOFT_RIGHT);
        return s;
    }

    /** Paints one frame as the render loop does and returns it. */
    static Image frame(MainScreen s) {
        Image img = Image.createImage(s.getWidth(), s.getHeight());
        s.paint(img.getGraphics());
        return img;
    }

    /** Paints frames until the carousel stops moving. */
    static void settle(MainScreen s) throws Exception {
        for (int i = 0; i < 50 && ((Carousel) get(s, "menuWidget")).isScrolling(); i++) {
            frame(s);
        }
    }

    /** Presses and releases a key, with one frame between. */
    static void key(MainScreen s, int code) throws Exception {
        s.keyPressed(code);
        frame(s);
        s.keyReleased(code);
        settle(s);
    }

    /** Returns the RGB value of one pixel of a frame. */
    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
