/*
 * Checks that the left soft key on the exit prompt asks the phone to open one URL and ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class ExitLinkTest {

    @Test
    public void theExitScreensLeftSoftKeyOpensThePortalAndEndsTheMidlet() throws Exception {
        Phone.titleEntry(7);
        Phone.waitFor(68, 5000);
        // Right soft on screen 68 brings up the exit prompt, screen 69.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(69, 5000);
        Phone.press(Phone.SOFT_LEFT);
        // The pause gives the URL request time to reach the listener.
        Thread.sleep(300);
        assertEquals(Arrays.asList("http://portal.example/spchannel.do?url=http://games.example/wap/s.do?j=3channel"),
                Phone.requests);
        assertTrue(Phone.midletEnded());
    }
}
