/*
 * Plays the first girl's day-one event by giving her gifts, checks that it is stored as seen, and
 * replays it from title entry 2, where fire does nothing until then.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest {

    @Test
    public void aSeenEventIsStoredAndReplaysFromTheTitleWhileAnUnseenOneDoesNothing() throws Exception {
        Phone.titleEntry(2);
        Phone.waitFor(16, 5000);
        // With no event seen yet, fire leaves screen 16 as it is.
        Phone.press(Phone.FIRE);
        assertEquals(16, Phone.screen());

        // four gifts the first girl likes raise affection to 100, which opens her day-one event
        Phone.newGame();
        Phone.openShop();
        Phone.itemList();
        // Four shop purchases stock the gifts given below.
        for (int i = 0; i < 4; i++) {
            Phone.takeItem();
        }
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(10, 5000);
        for (int i = 0; i < 4; i++) {
            // Only the first visit walks left then up; the later ones open the same spot with no
            // moves.
            Phone.openLocation(i == 0 ? new int[] {Phone.LEFT, Phone.UP} : new int[0]);
            Phone.itemList();
            Phone.takeItem();
            Phone.fireUntil(10, 30);
            Phone.press(Phone.FIRE);
        }
        assertEquals(100, Phone.getInt("affection"));
        Phone.seen.clear();
        // Fire now opens the event scene.
        Phone.press(Phone.FIRE);
        assertEquals(11, Phone.screen());
        assertEquals(1, Phone.getInt("flashTimer"));
        Phone.fireUntil(10, 60);
        // The first byte of record 2 in store beach2 becomes 1 once the event has played.
        assertEquals(1, Phone.record("beach2", 2)[0]);

        Phone.titleEntry(2);
        Phone.waitFor(16, 5000);
        // Fire now replays the stored event, and playing it through returns to screen 16.
        Phone.press(Phone.FIRE);
        Phone.waitFor(11, 5000);
        Phone.fireUntil(16, 60);
    }
}
