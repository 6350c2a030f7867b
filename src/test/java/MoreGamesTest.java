/*
 * Checks that title entry 3 asks the phone to open one URL and ends the MIDlet at once, with no
 * prompt first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensThePortalAndEndsTheMidlet() throws Exception {
        Phone.titleEntry(3);
        Thread.sleep(300);
        assertEquals(Arrays.asList("http://portal.example/spchannel.do?url=http://games.example/wap/s.do?j=3channel"),
                Phone.requests);
        assertTrue(Phone.midletEnded());
    }
}
