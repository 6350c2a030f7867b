/*
 * Checks start-up on a fresh Phone.start. The canvas is a BeachCanvas, and store "beach2" holds an
 * 8-byte record 1 and a 21-byte record 2. The screens run 0 to 3 and wait at 3 until SOFT_LEFT
 * leads on through 4 to 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class StartTest {

    @Test
    public void phoneStartsTheCanvasAndItsStores() throws Exception {
        Phone.start();
        assertSame(BeachCanvas.class, Phone.current().getClass());
        assertEquals(8, Phone.record("beach2", 1).length);
        assertEquals(21, Phone.record("beach2", 2).length);
    }

    @Test
    public void startUpRunsLogoSplashSlidesSoundQuestionLoadingTitle() throws Exception {
        Phone.start();
        Phone.waitFor(3, 10000);
        assertEquals(Arrays.asList(0, 1, 2, 3), Phone.seen.subList(0, 4));
        // SOFT_LEFT answers the sound question at screen 3, so soundOn is true by the time screen
        // 5 arrives.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(5, 5000);
        assertTrue((Boolean) Phone.get("soundOn"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), Phone.seen);
    }
}
