/*
 * Checks that exit asks first, and that right soft on the prompt ends the MIDlet without opening
 * any URL.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksThenEndsTheMidletOnRightSoft() throws Exception {
        Phone.titleEntry(7);
        Phone.waitFor(68, 5000);
        // Left soft on screen 68 backs out to the title menu, screen 5.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(5, 5000);
        Phone.titleEntry(7);
        Phone.waitFor(68, 5000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(69, 5000);
        assertFalse(Phone.midletEnded());
        // Right soft on the prompt is the key that ends the MIDlet.
        Phone.press(Phone.SOFT_RIGHT);
        Thread.sleep(300);
        assertTrue(Phone.midletEnded());
        assertTrue(Phone.requests.isEmpty());
    }
}
