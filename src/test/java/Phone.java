import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Drives the game as the phone runs it: MicroEmulator's headless runner starts BeachMIDlet once
 * per test JVM, and the tests press keys on the current canvas and read its state.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BeachCanvas canvas;
    /** Each screen the canvas has shown since the start, in order, repeats folded. */
    static final List<Integer> seen = Collections.synchronizedList(new ArrayList<Integer>());

    static synchronized BeachCanvas start() throws Exception {
        if (canvas == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    if (text != null && text.startsWith("MIDlet requests")) {
                        requests.add(text.substring(text.indexOf(':') + 1).trim());
                    }
                }
            });
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BeachMIDlet"});
            long end = System.currentTimeMillis() + 10000;
            while (current() == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            canvas = (BeachCanvas) current();
            Thread sampler = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            int s = screen();
                            if (seen.isEmpty() || seen.get(seen.size() - 1).intValue() != s) {
                                seen.add(Integer.valueOf(s));
                            }
                            Thread.sleep(5);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            sampler.setDaemon(true);
            sampler.start();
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

    /** Sends a key through the display's event queue, as the phone's keypad does. */
    static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        settle();
    }

    /** Waits until the display has handled every event queued so far. */
    static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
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

    /** True while the canvas's tick loop still runs; an exception in run() ends it. */
    static boolean running() {
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().equals("BeachCanvas") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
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

    static int[] pixels() throws Exception {
        int[] rgb = new int[240 * 320];
        paint().getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * Plays on as a player keen to get on would, until the given screen shows: fire advances text
     * and scenes, the right soft key closes the map's notice, and loading and day-change screens
     * are waited out.
     */
    static void fireUntil(int target, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (screen() != target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen() + ", pressed fire towards " + target);
            }
            if (screen() == 4 || screen() == 14) {
                Thread.sleep(100);
            } else {
                press(screen() == 10 && (Boolean) get("awaitingChoice") ? SOFT_RIGHT : FIRE);
                Thread.sleep(30);
            }
        }
        Thread.sleep(150);
    }

    /** In a scene, presses fire until line n (from 0) is being typed. */
    static void fireUntilLine(int n) throws Exception {
        while (getInt("animFrame") < n) {
            press(FIRE);
        }
    }

    static void waitUntil(String field, int value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (getInt(field) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(field + " is " + getInt(field) + ", waited for " + value);
            }
            Thread.sleep(20);
        }
    }

    /** Opens the girl carousel from the title, through the opening text where it shows. */
    static void girlScreen() throws Exception {
        titleEntry(0);
        fireUntil(9, 20);
        if ((Boolean) get("inDialog")) {
            // a dialog left open by an earlier game is closed as the player would close it
            press(SOFT_RIGHT);
        }
    }

    /** Starts a new game with the girl the carousel offers first and plays its opening to the map. */
    static void newGame() throws Exception {
        girlScreen();
        press(FIRE);
        waitUntil("actionTimer", 0);
        press(DOWN);
        press(FIRE);
        fireUntil(10, 30);
    }

    /**
     * On the map, closes the day's notice if one shows, walks with the given keys and opens that
     * location, playing any event scene there, until its menu shows.
     */
    static void openLocation(int... moves) throws Exception {
        if ((Boolean) get("awaitingChoice")) {
            press(SOFT_RIGHT);
        }
        keys(moves);
        for (int i = 0; i < 5 && !(screen() == 10 && (Boolean) get("inDialog")); i++) {
            press(FIRE);
            if (screen() != 10) {
                fireUntil(10, 30);
            }
        }
        waitUntil("actionTimer", 0);
    }

    static void keys(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** From anywhere on the map, walks to the shop (location 1) and opens its menu. */
    static void openShop() throws Exception {
        int[][] routes = {{RIGHT}, {}, {UP}, {UP, RIGHT}, {RIGHT, UP, RIGHT}, {DOWN, RIGHT}};
        while (true) {
            if ((Boolean) get("awaitingChoice")) {
                press(SOFT_RIGHT);
            }
            openLocation(routes[getInt("menuIndex")]);
            if (getInt("episode") == 2) {
                return;
            }
            press(SOFT_RIGHT);
        }
    }

    /**
     * Opens mini-game n (0 to 7) from the title's mini-game list. Unlocking is the story's work;
     * here the unlock the store would hold from earlier play is set first.
     */
    static void miniGame(int n) throws Exception {
        title();
        ((byte[]) get("unlockBytes"))[n] = 1;
        titleEntry(1);
        waitFor(50, 5000);
        if ((Boolean) get("inDialog")) {
            // a dialog left open by an earlier game is closed as the player would close it
            press(SOFT_RIGHT);
        }
        press(DOWN, n);
        press(FIRE);
        if (n == 1 || n == 2) {
            // these two first ask which girl's picture to play with
            press(FIRE);
        }
        waitFor(60 + n, 5000);
    }

    /** Advances the game's text and hint page until play begins. */
    static void toPlay() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!(getInt("dialogLine") == 2 && !(Boolean) get("inDialog"))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("overlay state " + getInt("dialogLine"));
            }
            int state = getInt("dialogLine");
            if (state == 0 || state == 4 || state == -1 && getInt("frameCounter") > 19) {
                press(FIRE);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the overlay to reach the given state after play. */
    static void waitOverlay(int state, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (getInt("dialogLine") != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("overlay state " + getInt("dialogLine") + ", waited for " + state);
            }
            Thread.sleep(20);
        }
    }

    /** Opens the item list of the location menu: the shop's goods, or the gifts held. */
    static void itemList() throws Exception {
        menuEntry(1);
        waitFor(13, 5000);
    }

    /** In the item list, buys or gives the selected item: fire, then yes in the prompt. */
    static void takeItem() throws Exception {
        keys(FIRE, LEFT, FIRE);
    }

    /** In an open location menu, picks entry n. */
    static void menuEntry(int n) throws Exception {
        press(DOWN, n);
        press(FIRE);
    }

    /** From the title, moves down to entry n and confirms it. */
    static void titleEntry(int n) throws Exception {
        title();
        press(DOWN, n);
        press(FIRE);
    }

    /** The URLs the MIDlet has asked the phone to open. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static boolean midletEnded() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof BeachMIDlet);
    }

    static boolean musicPlays() throws Exception {
        Player player = (Player) get("player");
        return player != null && player.getState() == Player.STARTED;
    }

    static byte[] record(String store, int id) {
        return new SaveStore(store).readRecord(id);
    }
}
