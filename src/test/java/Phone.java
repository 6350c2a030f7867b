import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the game as the phone runs it: MicroEmulator's headless runner starts BeachMIDlet once
 * per test JVM, and the tests press keys on the current canvas and read its state.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BeachCanvas canvas;

    static synchronized BeachCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BeachMIDlet"});
            long end = System.currentTimeMillis() + 10000;
            while (current() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            canvas = (BeachCanvas) current();
        }
        return canvas;
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Starts the game if needed and brings it to the idle title menu, entry 0. */
    static BeachCanvas title() throws Exception {
        start();
        if (screen() < 3) {
            waitFor(3, 10000);
        }
        if (screen() == 3) {
            press(SOFT_RIGHT);
        } else {
            call("setPhase", 5);
        }
        waitFor(5, 5000);
        press(FIRE);
        set("menuIndex", 0);
        return canvas;
    }

    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        Thread.sleep(20);
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    static int screen() throws Exception {
        return ((Integer) get("currentScreen")).intValue();
    }

    static void waitFor(int screen, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + ", waited for " + screen);
            }
            Thread.sleep(20);
        }
        Thread.sleep(150);
    }

    static void ticks(int n) throws InterruptedException {
        Thread.sleep(n * 100L + 50);
    }

    static Field field(String name) throws Exception {
        Field f = canvas.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : canvas.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                synchronized (canvas) {
                    return m.invoke(canvas, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Paints the current screen into an offscreen image, as the phone would. */
    static Image paint() throws Exception {
        Image image = Image.createImage(240, 320);
        call("paint", image.getGraphics());
        return image;
    }

    static byte[] record(String store, int id) {
        return new SaveStore(store).readRecord(id);
    }
}
